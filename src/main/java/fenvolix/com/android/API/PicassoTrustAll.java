/*
 * Loads server images into ImageViews through one lazily built Picasso instance backed by an
 * OkHttp downloader. Each loader method turns a server-relative path into a full URL and encodes
 * only its last segment through getEncodeUrl. The getInstance variants put "/Service" after
 * ApiHelper.URL and leave a failed load blank. The download variants use ApiHelper.URL directly
 * and show place_holder on error. Load failures are logged through the Picasso listener.
 */
package fenvolix.com.android.API;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import fenvolix.com.android.R;

public class PicassoTrustAll {
    /**
     * Shared by every caller; it is set only inside the constructor.
     */
    private static Picasso mInstance;


    public interface DownloadImageListener {
        void onComplete(Bitmap bitmap);
    }


    /**
     * Calling the constructor is how mInstance gets assigned; the object it builds is not kept.
     */
    private PicassoTrustAll(Context context) {
        // uses the platform's default certificate and hostname checks
        OkHttpClient client = new OkHttpClient();
        Picasso.Builder builder = new Picasso.Builder(context);
        mInstance = builder.downloader(
                new OkHttpDownloader(client)).listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                Log.e("PICASSO", "Picasso exception = " + e.toString());
            }
        }).build();
    }

    public static Picasso getInstance(Context context, String strImageUrl,
                                      final ImageView imgTarget, final DownloadImageListener downloadImageListener) {
        // The instance is built once, on first use.
        if (mInstance == null) {
            new PicassoTrustAll(context);
        }
        // Every "null" substring is removed, not only a whole "null" path, so "null" becomes ""
        // and "img/nullcat.png" becomes "img/cat.png".
        strImageUrl = TextUtils.isEmpty(strImageUrl) ? "" : strImageUrl.replace("null", "");
        // A leading slash is kept as the separator, so "/img/a.png" gives URL +
        // "/Service/img/a.png", and "img/a.png" gets the same result through the else branch.
        if (strImageUrl.length() > 0 && strImageUrl.charAt(0) == '/') {
            strImageUrl = ApiHelper.URL + "/Service" + strImageUrl;
        } else {
            strImageUrl = ApiHelper.URL + "/Service/" + strImageUrl;
        }
        String strEncode = getEncodeUrl(strImageUrl);
        mInstance.load(strEncode).into(imgTarget, new Callback() {
            @Override
            public void onSuccess() {
                // The bitmap is handed over only when a listener was given and the view holds a
                // BitmapDrawable; on error nothing is reported.
                if (downloadImageListener != null && imgTarget.getDrawable() instanceof BitmapDrawable) {
                    downloadImageListener.onComplete(((BitmapDrawable) imgTarget.getDrawable()).getBitmap());
                }
            }

            @Override
            public void onError() {
            }
        });
        return mInstance;
    }

    public static Picasso getInstance(Context context, String strImageUrl,
                                      final ImageView imgTarget) {
        if (mInstance == null) {
            new PicassoTrustAll(context);
        }
        strImageUrl = TextUtils.isEmpty(strImageUrl) ? "" : strImageUrl.replace("null", "");
        if (strImageUrl.length() > 0 && strImageUrl.charAt(0) == '/') {
            strImageUrl = ApiHelper.URL + "/Service" + strImageUrl;
        } else {
            strImageUrl = ApiHelper.URL + "/Service/" + strImageUrl;
        }
        String strEncode = getEncodeUrl(strImageUrl);
        mInstance.load(strEncode).into(imgTarget);
        return mInstance;
    }

    /**
     * Differs from getInstance only in its URL prefix and the place_holder image on error;
     * "/img/a.png" gives URL + "/img/a.png".
     */
    public static Picasso download(Context context, String strImageUrl,
                                   final ImageView imgTarget) {
        if (mInstance == null) {
            new PicassoTrustAll(context);
        }
        strImageUrl = TextUtils.isEmpty(strImageUrl) ? "" : strImageUrl.replace("null", "");
        if (strImageUrl.length() > 0 && strImageUrl.charAt(0) == '/') {
            strImageUrl = ApiHelper.URL + strImageUrl;

        } else {
            strImageUrl = ApiHelper.URL + "/" + strImageUrl;
        }

        String strEncode = getEncodeUrl(strImageUrl);
        mInstance.load(strEncode).error(R.drawable.place_holder).into(imgTarget);
        return mInstance;
    }

    /**
     * Builds the URL and loads it the same way as the three-argument download.
     */
    public static Picasso download(Context context, String strImageUrl,
                                   final ImageView imgTarget, DownloadImageListener downloadImageListener) {
        if (mInstance == null) {
            new PicassoTrustAll(context);
        }
        strImageUrl = TextUtils.isEmpty(strImageUrl) ? "" : strImageUrl.replace("null", "");
        if (strImageUrl.length() > 0 && strImageUrl.charAt(0) == '/') {
            strImageUrl = ApiHelper.URL + strImageUrl;

        } else {
            strImageUrl = ApiHelper.URL + "/" + strImageUrl;
        }

        String strEncode = getEncodeUrl(strImageUrl);
        mInstance.load(strEncode).error(R.drawable.place_holder).into(imgTarget);
        return mInstance;
    }


    /**
     * Only the text after the last slash is encoded, with "+" turned into "%20": ".../img/my
     * photo.jpg" becomes ".../img/my%20photo.jpg". A URL ending in "/" loses that slash, because
     * split drops the trailing empty part. If the encoding is not supported, it returns "".
     */
    private static String getEncodeUrl(String strImageUrl) {
        try {
            String arr[] = strImageUrl.split("/");
            String strImage = arr[arr.length - 1];
            String strEncode = URLEncoder.encode(strImage, "utf-8").replace("+",
                    "%20");
            strImageUrl = strImageUrl.substring(0, strImageUrl.lastIndexOf(strImage));
            strEncode = strImageUrl + strEncode;
            return strEncode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
