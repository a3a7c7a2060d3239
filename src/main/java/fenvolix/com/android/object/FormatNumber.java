/*
 * Static helpers that format numbers with DecimalFormat grouping. format and formatNum always show
 * two decimals, so 1234567.5 becomes "1,234,567.50", and formatNumInt shows none, so 1234567
 * becomes "1,234,567".
 */
package fenvolix.com.android.object;

import android.content.Context;

import java.text.DecimalFormat;

public class FormatNumber {

    public static String format(Context context, Double amount) {
        String amountFmt;
        // The "0.00" tail forces two fraction digits, so 0.5 gives "0.50". The default half-even
        // rounding turns 0.125 into "0.12".
        DecimalFormat formatter = new DecimalFormat("###,###,###,##0.00");
        amountFmt = formatter.format(amount);
        return amountFmt;
    }

    public static String formatNum(Context context, double amount) {
        String amountFmt;
        DecimalFormat formatter = new DecimalFormat("###,###,###,##0.00");
        amountFmt = formatter.format(amount);
        return amountFmt;
    }

    public static String formatNumInt(Context context, Integer amount) {
        String amountFmt;
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        amountFmt = formatter.format(amount);
        return amountFmt;
    }

}
