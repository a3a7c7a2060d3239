/*
 * Payment record: a double amount, date and time strings, bank, remark and attachment image, each
 * empty or zero by default.
 */
package fenvolix.com.android.model;

public class PaymentDetailModel {
    public double Amount = 0;
    public String Date = "";
    public String Time = "";
    public String BankName = "";
    public String Remark = "";
    public String AttachmentImg = "";
}
