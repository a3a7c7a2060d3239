package fenvolix.com.android.object;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fenvolix.com.android.R;
import fenvolix.com.android.adapter.HightLight;

/**
 * Shared helpers: money text ("1,234.50", read back by the convertCurrency methods), dates shown
 * in Thai with the Buddhist-era year, spinner adapters, the one-button popup and device facts.
 * Dates are always formatted with Locale.US, so the Gregorian calendar and Western digits are used
 * whatever the device locale is.
 */
public class utils {

    private static final String[] THAI_MONTHS = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.",
            "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};

    /**
     * Reads money text such as "1,234.50" or "125.00"; the decimals are kept despite the name.
     * Empty or unreadable text gives 0.
     */
    public static float convertCurrencyToInteger(String currency) {
        return convertCurrencyToFloat(currency);
    }

    public static float convertCurrencyToFloat(String currency) {
        if (TextUtils.isEmpty(currency)) {
            return 0;
        }
        try {
            return Float.parseFloat(currency.replace(",", "").trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /**
     * Two decimals with grouped thousands: 1234.5 gives "1,234.50".
     */
    public static String convertToCurrency(double value) {
        DecimalFormat formatter = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
        return formatter.format(value);
    }

    /**
     * "dd-MM-yyyy" (Gregorian) to Thai text with the Buddhist-era year: "05-01-2024" gives
     * "5 ม.ค. 2567". Text that is not in that form is returned unchanged.
     */
    public static String getThaiDateFormat(String date) {
        try {
            String[] parts = date.split("-");
            int day = Integer.parseInt(parts[0].trim());
            int month = Integer.parseInt(parts[1].trim());
            int year = Integer.parseInt(parts[2].trim());
            return day + " " + THAI_MONTHS[month - 1] + " " + (year + 543);
        } catch (Exception ex) {
            return date;
        }
    }

    /**
     * The moment as "dd-MM-yyyy HH:mm:ss", for logs.
     */
    public static String getDate(long timeMillis) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }

    /**
     * Today in Thai text, as getThaiDateFormat shows it.
     */
    public static String getCurrentDate() {
        return getThaiDateFormat(getCurrentDate("dd-MM-yyyy"));
    }

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static long getCurrentDateTime() {
        return System.currentTimeMillis();
    }

    /**
     * Spinner adapter with left-aligned rows that highlights the selected row.
     */
    public static HightLight getAdapter(Spinner spinner, String[] data) {
        return new HightLight(getActivity(spinner.getContext()), R.layout.spinner_item_bg_tranparent, data, spinner);
    }

    /**
     * As getAdapter, with centred text in the spinner and its drop-down rows.
     */
    public static HightLight getAdapterAlignCenter(Spinner spinner, String[] data) {
        return new HightLight(getActivity(spinner.getContext()), R.layout.spinner_item_textview_center, data, spinner, HightLight.GRAVITY_CENTER);
    }

    /**
     * HightLight needs the Activity; a spinner inside a Dialog or a themed view holds a wrapper
     * around it.
     */
    private static Context getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    public static void createPopup(Context context, String message, String title) {
        createPopup(context, message, title, "ตกลง", null, true);
    }

    public static void createPopup(Context context, String message, String title, String textConfirm, DialogInterface.OnClickListener listener) {
        createPopup(context, message, title, textConfirm, listener, true);
    }

    /**
     * Shows dialog_alert with the message, the title (hidden when empty) and one confirm button.
     * The button closes the dialog and then calls the listener, if any, with BUTTON_POSITIVE.
     */
    public static void createPopup(Context context, String message, String title, String textConfirm, final DialogInterface.OnClickListener listener, boolean cancelable) {
        final Dialog dialog = new Dialog(context, R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_alert);
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(cancelable);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);

        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        tvCancel.setVisibility(View.GONE);
        tvConfirm.setText(textConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.show();
    }

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
