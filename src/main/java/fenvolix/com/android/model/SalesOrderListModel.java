/*
 * One row of a sales order search result, with a formatter that turns its issue timestamp into
 * display text.
 */
package fenvolix.com.android.model;

import android.text.TextUtils;

import fenvolix.com.android.object.utils;

public class SalesOrderListModel {
    public String SalesOrderGUID;
    public String SalesOrderNumber;
    public String SalesOrderName;
    public String IssuedDatetime;
    /**
     * Splits IssuedDatetime at "T", turns the yyyy-MM-dd part into dd-MM-yyyy for
     * utils.getThaiDateFormat, and appends the time on a new line. Empty input returns "", and so
     * does any exception from a malformed value, such as one without "T".
     */
    public String getIssuedDatetime() {
        if(!TextUtils.isEmpty(IssuedDatetime)){
            try{
                String[] date = IssuedDatetime.split("T");
                String dateD = date[0];
                String dateT = date[1];
                String[] convD = dateD.split("-");
                String DConv  = convD[2]+"-"+convD[1]+"-"+convD[0];
                String d =utils.getThaiDateFormat(DConv);
                return d + "\n" + dateT;
            }catch (Exception ex){
                return "";
            }

        }else {
            return "";
        }
    }
    public void setIssuedDatetime(String IssuedDatetime) {
        this.IssuedDatetime = IssuedDatetime;
    }
    public double NetAmount;
    public String SaleOrderStatus;
    public String SaleOrderStatusText;
}
