/*
 * Integer totals for one bill, plus a payment type string and a bill-discount flag; all start at
 * zero, empty or false.
 */
package fenvolix.com.android.model;

public class BillModel {
    public int resultPriceProduct = 0;
    public int resultDiscount = 0;
    public int resultLogistic = 0;
    public int allPrice = 0;
    public int resultVat = 0;
    public int resultFinalPrice = 0;
    public String typePayment = "";
    public boolean bDiscountBill = false;
}
