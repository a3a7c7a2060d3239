/*
 * Quotation identifiers, number, type and creation time as strings, null until set.
 */
package fenvolix.com.android.model;

public class QuotationInfoModel {
    public String QuotationGUID;
    public String QuotationNumber;
    public String QuotationType;
    public String CreatedDatetime;
}
