/*
 * Order transaction row whose getIssuedDatetime reformats ModifiedAt for display.
 */
package fenvolix.com.android.model;

import android.text.TextUtils;

import fenvolix.com.android.object.utils;

public class OrderTransactionList {
    public String Status;
    public String PI_SO_Number ="";
    public String PI_Type="";
    public String ModifiedAt="";


    /**
     * Null or empty gives an empty string; otherwise the value must hold a T followed by time
     * text, and a date with two dashes, or indexing throws.
     */
    public String getIssuedDatetime() {
        if (!TextUtils.isEmpty(ModifiedAt)) {
            String[] sp = ModifiedAt.split("T");

            String date = sp[0];
            String time = sp[1];

            String[] spSlash = date.split("-");

            // YYYY-MM-DD becomes DD-MM-YYYY before the Thai formatting.
            date = spSlash[2] + "-" + spSlash[1] + "-" + spSlash[0];

            String thaiDate = utils.getThaiDateFormat(date);

            return thaiDate + " " + time;
        }

        return "";
    }
}
