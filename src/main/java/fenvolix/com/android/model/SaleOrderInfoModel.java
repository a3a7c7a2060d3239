/*
 * Holds one sale order's number, status, rejection and payment details, the flags that decide
 * which buttons show, and a formatter that turns its creation timestamp into display text.
 */
package fenvolix.com.android.model;

import android.text.TextUtils;

import fenvolix.com.android.object.utils;

public class SaleOrderInfoModel {

    public String SaleOrderGUID = "";
    public String SaleOrderNumber = "";
    public String CreatedDatetime = "";
    public String SaleOrderStatus = "";
    public String SaleOrderStatusText = "";
    public String RejectReason = "";
    public String PaymentStatus = "";
    public boolean ReProcessFlag = false;

    public boolean ShowPaymentButton = false;

    public boolean ShowApproveRejectButton = false;
    public String ApproveMessage = "";
    public String SalesOrderType = "";


    /**
     * Splits CreatedDatetime at "T", reorders the yyyy-MM-dd part to dd-MM-yyyy for
     * utils.getThaiDateFormat, and puts the time part on a second line. An empty value gives "". A
     * value with no "T" or fewer than two dashes throws, because nothing here catches the
     * exception.
     */
    public String getIssuedDatetime() {
        if (!TextUtils.isEmpty(CreatedDatetime)) {
            String[] date = CreatedDatetime.split("T");
            String dateD = date[0];
            String dateT = date[1];
            String[] convD = dateD.split("-");
            String DConv = convD[2] + "-" + convD[1] + "-" + convD[0];
            String d = utils.getThaiDateFormat(DConv);
            return d + "\n" + dateT;
        } else {
            return "";
        }
    }
}
