/*
 * Collects a rejection reason for one sales order and posts it to the reject-sales-order endpoint
 * through ApiManager. The order GUID comes from setValue. The Reject button checks that the remark
 * is non-empty, builds a JSON body with the GUID and the reason, and on success hands the GUID
 * returned by the server to the EventListener before dismissing. A failed request only logs and
 * dismisses, so the listener is not called. The window takes 80% of the display on phones and 60%
 * on tablets.
 */
package fenvolix.com.android.Dialog;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.SaleInfoModel;

public class DialogReject extends Dialog {
    String TAG = getClass().getName();
    EventListener listener;
    private Button btnReject, btnCancel;
    private EditText edtRemark;
    private TextView tvTitle;
    /**
     * Defaults to an empty string, which is sent as is if setValue is never called before Reject.
     */
    private String SaleOrderGUID = "";
    private Activity activity;
    private ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();


    public DialogReject(Context context, EventListener listener) {
        super(context);
        // The context must be an Activity; onStart also casts it to BaseOnActivity.
        activity = (Activity) context;
        this.listener = listener;
    }

    public interface EventListener {
        public void onClickReject(Dialog dialog, String SaleOrderGuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_reject);
        initial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, a 1080x2340 display gives an 864x1872 window, or 648x1404 on a tablet.
        int maxWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels) * 0.8);
        int maxHeight = (int) ((activity.getResources().getDisplayMetrics().heightPixels) * 0.8);

        if (((BaseOnActivity) activity).isTablet()) {
            maxWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels) * 0.6);
            maxHeight = (int) ((activity.getResources().getDisplayMetrics().heightPixels) * 0.6);
        }
        this.getWindow().setLayout(maxWidth, maxHeight);
    }

    private void processReject() {
        try {
            // TextUtils.isEmpty only rejects a zero-length text, so a remark made only of spaces
            // passes and is sent.
            if (TextUtils.isEmpty(edtRemark.getText().toString())) {
                edtRemark.setError("กรุณากรอกเหตุผล");
                return;
            } else {
                // Clears any error left from an earlier empty attempt once text is present.
                edtRemark.setError(null);
            }

            JSONObject jRequest = new JSONObject();
            jRequest.put("SalesOrderGUID", SaleOrderGUID);
            jRequest.put("Reason", edtRemark.getText().toString());
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = jRequest;
            params.url = ApiHelper.URL_REJECT_SALES_ORDER;
            // Only the JSONObject success variant is handled for this request; the string variant
            // and onUpdateView do nothing.
            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // With no listener the dialog stays open even after a successful reject.
                    if (listener != null) {
                        try {
                            // Uses the GUID from the response, not the field; if the key is
                            // missing, getString throws and the error is logged, and the dialog
                            // stays open without notifying.
                            String saleOrderGuid = response.getString("SalesOrderGUID");
                            listener.onClickReject(DialogReject.this, saleOrderGuid);
                            dismiss();
                        } catch (Exception ex) {
                            Log.e(TAG + "-->response", "ex = " + ex.toString());
                        }
                    }
                }

                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFail(JSONObject error) {
                    Log.e(TAG + "-->response", "onFail = " + error.toString());
                    // Closes the dialog without calling the listener, so the caller sees no result
                    // for a failed reject.
                    dismiss();
                }

                @Override
                public void onUpdateView(JSONObject response) {

                }
            }).doPostRequest(params);
        } catch (Exception e) {
            // Catches failures from building the JSON body or starting the request; nothing is
            // sent and the dialog stays open.
            Log.e(TAG + "processApprove", "ex = " + e.toString());
        }
    }

    private void initial() {
        // processReject reads edtRemark, so this binding must run in onCreate before any click.
        edtRemark = findViewById(R.id.edtRemark);
        btnReject = (Button) findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processReject();
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Must be called before the user presses Reject, since processReject reads the field at click
     * time.
     */
    public void setValue(String SaleOrderGUID) {
        this.SaleOrderGUID = SaleOrderGUID;
    }

    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
