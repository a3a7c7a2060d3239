/*
 * Shows a popup whose title, message and action-button label come from a JSON string passed in
 * through setValue, and reports the user's choice to an EventListener. initial() reads the JSON
 * once, from onCreate, so setValue must be called before the dialog is first shown; later values
 * do not reach the views. onStart sizes the window from the host screen, so the context must be an
 * Activity that is also a BaseOnActivity.
 */
package fenvolix.com.android.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;

public class DialogAdditionalInfo extends Dialog {
    String TAG = getClass().getName();
    private Activity activity;
    private TextView tvTitle, tvMessage;
    private Button btnViewPurchase, btnCancel;
    EventListener listener;

    /**
     * Starts empty. An empty string makes the JSONObject constructor in initial() throw; the
     * exception is caught and logged, and the layout keeps its own texts.
     */
    private String response = "";

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public DialogAdditionalInfo(Context context,EventListener listener) {
        super(context);
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_additional_info);
        initial();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Phones get 80% of each screen dimension and tablets 60%. For example, a 1080-pixel-wide
        // screen gives an 864 px window on a phone and a 648 px window on a tablet.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8);
        if (((BaseOnActivity) activity).isTablet()) {
            width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.6);
            height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6);
        }
        getWindow().setLayout(width, height);
    }

    private void initial(){
        btnViewPurchase = (Button) findViewById(R.id.btnViewPurchase);
        btnViewPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here. The listener receives the dialog and the raw
                // response, so it can dismiss the dialog and act on the data.
                if (listener != null)
                    listener.onClickViewPurchase(DialogAdditionalInfo.this,response);
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickCancel(DialogAdditionalInfo.this);
                    dismiss();
                }
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTopic);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnViewPurchase = (Button) findViewById(R.id.btnViewPurchase);

        //get response
        try{
            JSONObject jObj = new JSONObject(response);
            // If the SOAdditionalInfo key is missing, the views are left as they are. If any of
            // the three fields is missing, getString throws before any setText runs, so none of
            // the texts change.
            if(jObj.has("SOAdditionalInfo")){
                JSONObject jInfo = jObj.getJSONObject("SOAdditionalInfo");
                String title = jInfo.getString("PopUpTitle");
                String text = jInfo.getString("PopUptext");
                String button = jInfo.getString("PopUpButtonText");
                tvTitle.setText(title);
                tvMessage.setText(text);
                btnViewPurchase.setText(button);
            }
        }catch (Exception ex){
            Log.e("DialogAdditionalInfo","initial()-->ex = " + ex.toString());
        }
    }

    public void setValue(String response){
        this.response = response;
    }

    public void setListener(Activity activity,EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface EventListener {
        void onClickViewPurchase(Dialog dialog,String response);
        void onClickCancel(Dialog dialog);
    }


}
