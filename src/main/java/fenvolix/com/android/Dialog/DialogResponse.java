/*
 * Shows a message dialog: the caller sets the text with setValue before show, onCreate puts it
 * into the response view, and the OK button dismisses the dialog. onStart sizes the window to a
 * fraction of the screen using the activity taken from the constructor or from setListener.
 */
package fenvolix.com.android.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;

public class DialogResponse extends Dialog {

    String TAG = getClass().getName();
    private Activity activity;
    private TextView tvResponse;
    private EditText edtRemark;
    private Button btnOk;
    EventListener listener;
    private String message = "";

    /**
     * Context is cast to Activity here and to BaseOnActivity in onStart, so it must be an activity
     * of both types.
     */
    public DialogResponse(Context context, EventListener listener) {
        super(context);
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_response);
        initial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Takes 80% of the screen, or 60% on tablets: a 1080 x 1920 phone gives 864 x 1536.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.80);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.80);
        if (((BaseOnActivity) activity).isTablet()){
            width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.60);
            height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.60);
        }

        getWindow().setLayout(width, height);
    }

    private void initial(){
        tvResponse = (TextView) findViewById(R.id.tvResponse);
        // Message is read only when the dialog is first created, so setValue after the first show
        // does not change the text on screen.
        tvResponse.setText(message);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setValue(String message){
        this.message = message;
    }

    /**
     * Replaces the activity and listener passed to the constructor; onStart uses the new activity
     * for sizing.
     */
    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface EventListener {
        void onClickAccept(Dialog dialog);
    }
}
