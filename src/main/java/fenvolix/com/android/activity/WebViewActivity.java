/*
 * Opens a web page whose URL and title are read from JSON passed in an extra. The "data" extra
 * uses ButtonURL and ButtonURLTitle, and the "data_popup" extra uses PopUpButtonURL and
 * PopUpButtonURLTitle, both inside the object SOAdditionalInfo. Any JSON error closes the
 * activity. Links tapped inside the page load in the same WebView, and a page loads only when a
 * network is available.
 */
package fenvolix.com.android.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;

public class WebViewActivity extends BaseOnActivity {
    WebView myWebView = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){
            // "data" is checked first, so it wins when both extras are present. With neither, no
            // page is loaded.
            if(mBundle.containsKey("data")){
               String data = mBundle.getString("data");
               bindDataFromButton(data);
            }else if(mBundle.containsKey("data_popup")){
                String data = mBundle.getString("data_popup");
                bindDataFromPopup(data);
            }
        }

        ImageView ivBack = (ImageView)findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        if(ivBack != null){
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * For example, {"SOAdditionalInfo":{"ButtonURL":"u","ButtonURLTitle":"Help"}} loads "u" and
     * sets the header to "Help". Without SOAdditionalInfo, getJSONObject throws and the activity
     * finishes.
     */
    private void bindDataFromButton(String data){
        try {
            JSONObject mObj = new JSONObject(data);
            JSONObject mObjAditionInfo = mObj.getJSONObject("SOAdditionalInfo");
            // Each key is optional on its own. Without ButtonURL, no page loads, but the title can
            // still be set.
            if(mObjAditionInfo.has("ButtonURL"))
                initial(mObjAditionInfo.getString("ButtonURL"));
            if(mObjAditionInfo.has("ButtonURLTitle"))
                ((TextView)findViewById(R.id.tvNavigator)).setText(mObjAditionInfo.getString("ButtonURLTitle"));
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Same flow as bindDataFromButton, reading the PopUp-prefixed keys instead.
     */
    private void bindDataFromPopup(String data){
        try {
            JSONObject mObj = new JSONObject(data);
            JSONObject mObjAditionInfo = mObj.getJSONObject("SOAdditionalInfo");
            if(mObjAditionInfo.has("PopUpButtonURL"))
                initial(mObjAditionInfo.getString("PopUpButtonURL"));
            if(mObjAditionInfo.has("PopUpButtonURLTitle"))
                ((TextView)findViewById(R.id.tvNavigator)).setText(mObjAditionInfo.getString("PopUpButtonURLTitle"));
        }catch (Exception ex){
            finish();
        }
    }
    private void initial(String url){
        // The WebView is looked up only here, so myWebView stays null unless a URL key was found.
        myWebView = (WebView) findViewById(R.id.webView);
        myWebView.setWebViewClient(new MyBrowser());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        loadWebsite(url);
    }

    /**
     * When no network is connected or connecting, the WebView is hidden and no request is made.
     */
    private void loadWebsite(String url) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            myWebView.loadUrl(url);
        } else {
            myWebView.setVisibility(View.GONE);
        }
    }


    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
