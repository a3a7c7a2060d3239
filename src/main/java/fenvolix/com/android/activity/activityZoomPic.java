/*
 * Shows one image, downloaded from the URL in the extra "url_report", in a TouchImageView. The
 * download starts only after the view's first layout pass, and the back icon closes the screen.
 */
package fenvolix.com.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.TouchImageView;

public class activityZoomPic extends BaseOnActivity {

    public final String TOPIC = "topic";

    private ImageView ivReport = null;

    private ImageView ivBack = null;

    private String url = "";

    private int idDrawable = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_display_report);
        // The field is typed ImageView, but the cast requires the layout's ivReport to be a
        // TouchImageView.
        ivReport = (TouchImageView) findViewById(R.id.ivReport);
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("url_report")) {
                url = data.getString("url_report");
            }
        }

        // Waits until the image view has been laid out before downloading. The listener removes
        // itself on the first callback, so the download starts only once.
        ivReport.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivReport.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initialValue();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initialValue() {

        // When no "url_report" was passed, url stays empty and nothing is loaded.
        if (!TextUtils.isEmpty(url))
            PicassoTrustAll.download(this, url, ivReport);
    }
}
