/*
 * Plays web content, including HTML5 video, from the URL in the extra "url" and closes when that
 * extra is absent. The WebView gets JavaScript, a client that copies the page title into the
 * activity title, and MyChrome. MyChrome shows full-screen video by placing the page's custom view
 * over the window and records the UI visibility and orientation so it can restore them on exit. A
 * page loads only when a network is connected or connecting. Otherwise the WebView is hidden.
 */
package fenvolix.com.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import fenvolix.com.android.R;

public class VdoWebViewActivity  extends AppCompatActivity {
    private WebView myWebView;
    private ImageView ivClose;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdo_web_view);
        myWebView = (WebView) findViewById(R.id.webView);

        Bundle mBundle = getIntent().getExtras();

        // Both the extras and the "url" key are required. Without either, the activity closes.
        if(mBundle != null){
            if(mBundle.containsKey("url")){
                String url  = mBundle.getString("url");
                initial(url);
            }else
                finish();
        }else
            finish();

        // finish() only schedules closing, so this code still runs and wires the close icon even
        // when no URL was given.
        ivClose = (ImageView)findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * After each page finishes loading, its title becomes the activity title.
     */
    class Browser_home extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            VdoWebViewActivity.this.setTitle(view.getTitle());
            super.onPageFinished(view, url);
        }
    }


    /**
     * The clients and settings are applied before loadWebsite so the first request already uses
     * them.
     */
    private void initial(String url) {
        myWebView.setWebViewClient(new Browser_home());
        myWebView.setWebChromeClient(new MyChrome());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        loadWebsite(url);
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network. In that case, or when the
     * network is not connecting, the WebView is hidden and nothing retries the load.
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

    /**
     * Holds the full-screen video state between onShowCustomView and onHideCustomView. mCustomView
     * is non-null exactly while a custom view is shown.
     */
    private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalSystemUiVisibility;
        private int mOriginalOrientation;

        MyChrome() {}

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A poster is supplied only while a custom view is showing. It is decoded from a fixed
            // numeric resource id.
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Reverses onShowCustomView: it removes the view, restores the saved UI flags and
         * orientation, then notifies and clears the callback.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A show request while one view is already showing hides the current one instead of
            // replacing it.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // These values are saved before anything changes so onHideCustomView can put them
            // back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            // Applies a fixed set of system UI flags for the full-screen display.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
