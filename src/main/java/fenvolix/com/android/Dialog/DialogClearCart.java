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

import java.util.ArrayList;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.SaleInfoModel;

public class DialogClearCart extends Dialog {
    String TAG = getClass().getName();
    private Activity activity;
    private TextView tvTitle;
    private EditText edtRemark;
    private Button btnOk, btnCancel;
    EventListener listener;

    private String SaleOrderGUID = "";
    private ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<SaleInfoModel>();

    /**
     * The context is cast to Activity here and to BaseOnActivity in onStart, so both casts must
     * succeed.
     */
    public DialogClearCart(Context context,EventListener listener) {
        super(context);
        this.activity = (Activity) context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_clear_cart);
        initial();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Windows take 80% of each screen dimension on phones and 60% on tablets; for example, 720
        // px of width becomes 576 px or 432 px.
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
                // Both buttons call the listener first and then dismiss, so a listener must be set
                // before either button is pressed.
                listener.onClickOk(DialogClearCart.this);
                dismiss();
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCancel(DialogClearCart.this);
                dismiss();
            }
        });
    }

    /**
     * Stores the sale-order GUID from the caller; the field stays empty until this is called.
     */
    public void setValue(String SOGUID){
        this.SaleOrderGUID = SOGUID;
    }

    public void setListener(Activity activity,EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface EventListener {
        void onClickOk(Dialog dialog);
        void onClickCancel(Dialog dialog);
    }
}
