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

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;

public class DialogAlertDealer extends Dialog {
    private Button btnOk;
    String TAG = getClass().getName();
    private Activity activity;
    EventListener listener;

    public DialogAlertDealer(Context context, EventListener listener) {
        super(context);
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_aler_dealer);
        initial();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Phones get 80% of each dimension and tablets 60%; for example, a 1920-pixel-tall phone
        // screen gives a 1536 px tall window.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8);
        if (((BaseOnActivity) activity).isTablet()) {
            width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.6);
            height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6);
        }
        getWindow().setLayout(width, height);
    }

    private void initial(){
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before OK is pressed, because it is called directly here,
                // before dismiss() closes the dialog.
                listener.onClickOk(DialogAlertDealer.this);
                dismiss();
            }
        });
    }

    /**
     * Replaces both the activity used for sizing and the listener. The change applies to the next
     * onStart and the next click.
     */
    public void setListener(Activity activity,EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface EventListener {
        void onClickOk(Dialog dialog);
        void onClickCancel(Dialog dialog);
    }

}
