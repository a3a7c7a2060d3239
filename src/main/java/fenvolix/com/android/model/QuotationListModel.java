/*
 * Quotation list row whose getIssuedDatetime formats IssuedDatetime for display over two lines.
 */
package fenvolix.com.android.model;

import android.text.TextUtils;

import fenvolix.com.android.object.utils;

public class QuotationListModel {
    public String QuotationName;
    public String IssuedDatetime;
    public String QuotationNumber;
    public String DealerName;
    public float NetAmount;
    public String QuotationGUID;

    /**
     * Splits at T, reorders YYYY-MM-DD to DD-MM-YYYY for utils.getThaiDateFormat, then adds a
     * newline and the time; null or empty gives an empty string.
     */
    public String getIssuedDatetime() {

        if (!TextUtils.isEmpty(IssuedDatetime)) {

            String[] sp = IssuedDatetime.split("T");

            String date = sp[0];
            String time = sp[1];

            String[] spSlash = date.split("-");

            date = spSlash[2] + "-" + spSlash[1] + "-" + spSlash[0];

            String thaiDate = utils.getThaiDateFormat(date);

            return thaiDate + "\n" + time;
        }

        return "";
    }
}
