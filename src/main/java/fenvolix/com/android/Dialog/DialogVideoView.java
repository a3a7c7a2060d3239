/*
 * Shows a video feed page inside a dialog's WebView and lets the user subscribe to that feed. On
 * creation it rebuilds the feed model from JSON stored in shared preferences under
 * "vdo_subscription", then binds views, since view setup reads that model throughout. A click on
 * the subscription area posts a request. A reply carrying a message switches the button to its
 * subscribed state and starts a second request that refreshes the stored model. The chrome client
 * handles fullscreen video by laying the page's own view over the dialog's decor view, then
 * restoring system UI flags and orientation when it ends.
 */
package fenvolix.com.android.Dialog;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseApplication;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.CheckVdeFeedResponse;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.VdoWebViewActivity;
import fenvolix.com.android.model.CheckVDOFeedModel;
import fenvolix.com.android.object.GetLocationHelper;
import fenvolix.com.android.object.ShareData;

public class DialogVideoView extends Dialog {
    /**
     * Uses the runtime class name, so every log line from this dialog is tagged with the fully
     * qualified class name.
     */
    String TAG = getClass().getName();
    EventListener listener;
    private ImageView ivClose, ivStatusSubscription, ivMarkerRight, ivMarkerLeft;
    private TextView tvFullScreen, tvSubscription;
    private LinearLayout llSubscription;
    private WebView myWebView;
    private CheckVDOFeedModel checkVDOFeedModel;
    private Activity activity;
    private int width = 0, height = 0;
    private boolean IsAlreadySubscript = false;

    /**
     * The context must be an Activity; any other Context makes this cast throw ClassCastException.
     */
    public DialogVideoView(Context context, EventListener listener) {
        super(context);
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_video);
        // setValue must run before initial(), because initial() dereferences checkVDOFeedModel; if
        // the preference holds no JSON, Gson yields null and view setup fails.
        setValue();
        initial();
    }

    /**
     * Builds the subscription request from the stored model, the saved user and the selected
     * dealer, then posts it without success toasts or failure dialogs from ApiManager, handling
     * both outcomes itself.
     */
    private void processSubscription() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("VDOFeedGUID", checkVDOFeedModel.VDOFeedGUID);
            jRequest.put("Username", SharePreferenceManager.getData("user"));
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            BaseOnActivity.getInstance().Log("getLatitude = "+GetLocationHelper.getInstance(activity).getCurrentLatLng().getLatitude()+" , getLongitude = "+GetLocationHelper.getInstance(activity).getCurrentLatLng().getLongitude());
            // Coordinates are sent only when the model asks for position (value 1); otherwise both
            // keys are still sent, with empty strings, so the request always has the same fields.
            if (checkVDOFeedModel.IsSubscriptionWithPosition == 1){
                jRequest.put("CheckinLongitude",  ""+GetLocationHelper.getInstance(activity).getCurrentLatLng().getLongitude());
                jRequest.put("CheckinLatitude", ""+GetLocationHelper.getInstance(activity).getCurrentLatLng().getLatitude());
            }else{
                jRequest.put("CheckinLongitude",  "");
                jRequest.put("CheckinLatitude", "");
            }
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = jRequest;
            params.isShowToastSuccess = false;
            params.isShowDialogFail = false;
            params.url = ApiHelper.URL_SUBSCRIPTION_VDO_FEED;
            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String response) {
                    // Nothing happens on success unless a listener was supplied; the listener is
                    // only tested for null here, not called.
                    if (listener != null) {
                        try {
                            JSONObject jResponse = new JSONObject(response);
                            if (jResponse.has("message")) {
                                // checkVdoFeed is asynchronous, so the button shows the server
                                // message at once while the stored model is refreshed afterwards.
                                checkVdoFeed();
                                String message = jResponse.getString("message");
                                buttonSubscribed(message);
                            } else {
                                // A reply without a "message" field, or one that fails to parse,
                                // closes this dialog instead of updating the button.
                                dismiss();
                            }
                        } catch (final Exception e) {
                            dismiss();
                            Log.e(TAG + "-->response", "ex = " + e.toString());
                        }
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onFail(final JSONObject jResponse) {
                    Log.e(TAG + "-->response", "onFail = " + jResponse.toString());
                    // The handling runs through runOnUiThread because it builds and shows a
                    // dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                try {
                                    if (jResponse.has("message")) {
                                        String message = jResponse.getString("message");
                                        // The server's error text appears in a separate response
                                        // dialog; its accept button closes only that dialog, so
                                        // the video dialog stays open.
                                        Dialog dialog = new DialogResponse(activity, new DialogResponse.EventListener() {
                                            @Override
                                            public void onClickAccept(final Dialog dialog) {
                                                dialog.dismiss();

                                            }
                                        });
                                        ((DialogResponse) dialog).setValue(message);
                                        dialog.show();
                                    } else {
                                        dismiss();
                                    }
                                } catch (final Exception e) {
                                    dismiss();
                                    Log.e(TAG + "-->response", "ex = " + e.toString());
                                }
                            }
                        }
                    });
                }
            }).doPostRequest(params);
        } catch (Exception ex) {
            Log.e(TAG + "processApprove", "ex = " + ex.toString());
        }
    }


    /**
     * Switches the subscription area to its subscribed look and disables it, so later clicks no
     * longer reach its click listener.
     */
    private void buttonSubscribed(String message) {
        // Context.getDrawable exists from API 21; older releases fall back to
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivStatusSubscription.setImageDrawable(activity.getDrawable(R.drawable.ico_vdosubsuccess));
            llSubscription.setBackground(activity.getDrawable(R.drawable.shape_button_subscribed));
        } else {
            ivStatusSubscription.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_vdosubsuccess));
            llSubscription.setBackground(activity.getResources().getDrawable(R.drawable.shape_button_subscribed));
        }
        tvSubscription.setTextColor(activity.getResources().getColor(R.color.red));
        tvSubscription.setText(message);
        llSubscription.setEnabled(false);
    }

    /**
     * Reverse of buttonSubscribed: restores the round style and white text and re-enables clicks.
     */
    private void buttonSubscribe(String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ivStatusSubscription.setImageDrawable(activity.getDrawable(R.drawable.ico_confirm_reward));
            llSubscription.setBackground(activity.getDrawable(R.drawable.shape_button_round));
        } else {
            ivStatusSubscription.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_confirm_reward));
            llSubscription.setBackground(activity.getResources().getDrawable(R.drawable.shape_button_round));
        }
        tvSubscription.setTextColor(activity.getResources().getColor(R.color.white));
        tvSubscription.setText(message);
        llSubscription.setEnabled(true);
    }

    /**
     * Finds and wires every view. llSubscription and ivStatusSubscription must be bound before the
     * subscribe-state call at the end, which styles both.
     */
    private void initial() {
        tvFullScreen = (TextView) findViewById(R.id.tvFullScreen);
        tvFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs a "view" event and opens the same feed URL in a full activity; loadWebsite
                // also logs "view" when it starts loading.
                BaseOnActivity.getInstance().tracker(checkVDOFeedModel.VDOFeedGUID , "VDOFEED", "view");
                Intent intent = new Intent(activity, VdoWebViewActivity.class);
                intent.putExtra("url", checkVDOFeedModel.VDOFeedURL);
                activity.startActivity(intent);
            }
        });

        tvSubscription = (TextView) findViewById(R.id.tvSubscription);
        // This text is set again with the same value by buttonSubscribe or buttonSubscribed at the
        // end of this method.
        tvSubscription.setText(checkVDOFeedModel.SubscriptionText);

        llSubscription = (LinearLayout) findViewById(R.id.llSubscription);
        llSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored value of zero or below starts a request. The stored model is not
                // updated by the success path until the refresh returns, so that path relies on
                // buttonSubscribed disabling the area.
                if (checkVDOFeedModel.IsAlreadySubscript <= 0) {
                    processSubscription();
                    BaseOnActivity.getInstance().tracker(checkVDOFeedModel.VDOFeedGUID , "VDOFEED", "subscribe");
                }
            }
        });

        ivMarkerLeft = (ImageView) findViewById(R.id.ivMarkerLeft);
        ivMarkerRight = (ImageView) findViewById(R.id.ivMarkerRight);
        // MULTIPLY tints both marker images toward the black80 color while keeping their shapes.
        ivMarkerRight.setColorFilter(ContextCompat.getColor(activity, R.color.black80), PorterDuff.Mode.MULTIPLY);
        ivMarkerLeft.setColorFilter(ContextCompat.getColor(activity, R.color.black80), PorterDuff.Mode.MULTIPLY);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ivStatusSubscription = (ImageView) findViewById(R.id.ivStatusSubscription);

        // Only the value 1 shows the subscription area; any other value hides it without keeping
        // its space.
        if (checkVDOFeedModel.IsShowSubscriptionButton == 1){
            llSubscription.setVisibility(View.VISIBLE);
        }else{
            llSubscription.setVisibility(View.GONE);
        }

        myWebView = (WebView) findViewById(R.id.webView);
        // Calls the String overload, which configures the WebView and starts the load.
        initial(checkVDOFeedModel.VDOFeedURL);

        // Exactly 0 gives the active subscribe style. Any other value, negatives included, gives
        // the disabled subscribed style, even though the click check above accepts negatives.
        if (checkVDOFeedModel.IsAlreadySubscript == 0){
            buttonSubscribe(checkVDOFeedModel.SubscriptionText);
        }else{
            buttonSubscribed(checkVDOFeedModel.SubscriptionText);
        }

    }


    /**
     * Replaces the model with whatever JSON is stored now. After a refresh this updates only the
     * field, not views already bound.
     */
    private void setValue() {
        String jVDOSubscript = SharePreferenceManager.getData("vdo_subscription");
        Gson gson = new Gson();
        checkVDOFeedModel =  gson.fromJson(jVDOSubscript,CheckVDOFeedModel.class);
    }

    /**
     * Replaces both the activity and the listener. That activity is then used for drawables,
     * location lookups, response dialogs and starting the fullscreen activity.
     */
    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void initial(String url) {
        //WebViewClient
        myWebView.setWebViewClient(new Browser_home());

        //WebChromeClient
        myWebView.setWebChromeClient(new MyChrome());
        // Wide viewport plus overview mode make the page lay out at its own width and scale down
        // to fit the view.
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        loadWebsite(url);
    }


    /**
     * Reads the active network through the application context. With no connection, or one not
     * connecting, the WebView is hidden and nothing is loaded or tracked.
     */
    private void loadWebsite(String url) {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            BaseOnActivity.getInstance().tracker(checkVDOFeedModel.VDOFeedGUID , "VDOFEED", "view");
            myWebView.loadUrl(url);
        } else {
            myWebView.setVisibility(View.GONE);
        }

    }

    class Browser_home extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // Copies the loaded page's title into the dialog's title each time a page finishes.
            setTitle(view.getTitle());
            super.onPageFinished(view, url);
        }
    }

    /**
     * Holds the fullscreen state between onShowCustomView and onHideCustomView: the view being
     * shown, its callback, and the UI flags and orientation to restore.
     */
    private class MyChrome extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        /**
         * Returns no poster while no fullscreen view is showing; otherwise decodes a bitmap from
         * app resources by its numeric id.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView in order: detaches the view, restores saved UI flags and
         * orientation, then tells the WebView through the stored callback. It expects a show to
         * have stored that callback first.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            BaseOnActivity.getInstance().setRequestedOrientation(this.mOriginalOrientation);

            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second show request while one is active only hides the current view; the new view
            // and its callback are not used.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current flags and orientation are captured before anything is changed, so
            // onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            // Orientation is read from the BaseOnActivity singleton, not from this dialog's
            // activity field, and is restored on that same object.
            this.mOriginalOrientation = BaseOnActivity.getInstance().getRequestedOrientation();

            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI visibility flags; the previous value saved above is
            // what onHideCustomView restores.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Asks the server for the current feed state for this user and dealer, without a progress
     * dialog. Exceptions while building the request are only logged.
     */
    private void checkVdoFeed() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("Username", SharePreferenceManager.getData("user"));
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CHECK_VDO_FEED;
            params.isShowDialog = false;
            params.jRequest = jRequest;

            new CheckVdeFeedResponse(activity, params, new CheckVdeFeedResponse.ResponseApi() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onResponse(final CheckVDOFeedModel model) {
                    // Saves the returned model as JSON under the key setValue reads, then reloads
                    // it into the field; this runs on the UI thread after the response.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharePreferenceManager.save("vdo_subscription", new Gson().toJson(model));
                            setValue();
                        }
                    });
                }

            });
        } catch (Exception ex) {
            BaseOnActivity.getInstance().Log("ex = " + ex.toString());
        }
    }

    /**
     * Callback type this dialog holds, taking the dialog and a message; in this class it is only
     * tested for null before handling responses.
     */
    public interface EventListener {
        void onSubscriptionSuccess(Dialog dialog, String msg);
    }

}
