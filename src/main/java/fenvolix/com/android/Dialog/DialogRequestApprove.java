/*
 * Lets a user pick a salesperson and approve a sales order with that choice. On creation it binds
 * the title, buttons and spinner, then requests the sales list from the prompt-sales-list
 * endpoint. It parses the JSON array with Gson into SaleInfoModel objects and turns them into
 * label strings for the spinner. Confirm posts the order GUID with the SaleGUID at the spinner's
 * selected position to the approve endpoint. On success it passes the returned order GUID to the
 * EventListener and dismisses. The window takes 80% of the display on phones and 60% on tablets.
 */
package fenvolix.com.android.Dialog;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.utils;

public class DialogRequestApprove extends Dialog {
    String TAG = getClass().getName();
    EventListener listener;
    private Button btnConfirm, btnCancel;
    private Spinner spnSale;
    private TextView tvTitle;
    private String nameDealer = "";
    private String SaleOrderGUID = "";
    private String message = "";
    private Activity activity;
    /**
     * Filled asynchronously by getGetDealerSellerList; spinner positions index straight into this
     * list, so both must stay in the same order.
     */
    private ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();
    private GetDataMaster getSale;

    public DialogRequestApprove(Context context, EventListener listener) {
        super(context);
        // The context must be an Activity; onStart also casts it to BaseOnActivity.
        activity = (Activity) context;
        this.listener = listener;
    }

    public interface EventListener {
        public void onClickConfirm(Dialog dialog, String SaleOrderGuid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_request_approve);
        initial();
        // Runs after initial because the list callback fills spnSale, which must already be bound.
        getGetDealerSellerList();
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

    private void processApprove() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("SalesOrderGUID", SaleOrderGUID);
            // If the list has not loaded or nothing is selected, the position is out of range and
            // get throws. The outer catch then logs the error and no request is sent.
            jRequest.put("SaleGUID", arLstSaleInfo.get(spnSale.getSelectedItemPosition()).SaleGUID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = jRequest;
            params.url = ApiHelper.URL_APPROVE_SALES_ORDER;
            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // With no listener the dialog stays open even after a successful approval.
                    if (listener != null) {
                        try {
                            // Uses the GUID from the response; a missing key throws, the error is
                            // logged, and the dialog stays open without notifying.
                            String saleOrderGuid = response.getString("SalesOrderGUID");
                            listener.onClickConfirm(DialogRequestApprove.this, saleOrderGuid);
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
                    // Closes the dialog without calling the listener, so a failed approval yields
                    // no result to the caller.
                    dismiss();
                }

                @Override
                public void onUpdateView(JSONObject response) {

                }
            }).doPostRequest(params);
        } catch (Exception e) {
            Log.e(TAG + "processApprove", "ex = " + e.toString());
        }
    }

    private void initial() {
        tvTitle = (TextView) findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
        // Replaces the placeholder "xxx" in the layout's title text with a fixed label.
        tvTitle.setText(tvTitle.getText().toString().replace("xxx", "ร้านวัสดุก่อสร้าง"));
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processApprove();
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Bound empty here; it gets its adapter only once the sales list response arrives.
        spnSale = (Spinner) findViewById(R.id.spnSale);
    }

    public void setValue(String nameDealer, String SaleOrderGUID, String message) {
        this.nameDealer = nameDealer;
        this.SaleOrderGUID = SaleOrderGUID;
        this.message = message;
    }

    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private void initialValue() {
        // Rebuilds the adapter from the current arLstSaleInfo, so spinner position i maps to
        // arLstSaleInfo index i.
        spnSale.setAdapter(utils.getAdapter(spnSale, convertSales()));
    }

    private void getGetDealerSellerList() {
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_PROMPT_SALES_LIST;
        // The request is made with isShowDialog set to false, unlike the approve call, which
        // leaves the field untouched.
        params.isShowDialog = false;
        // Only the string success variant is handled; on failure nothing happens and the spinner
        // stays empty, so Confirm cannot send a request.
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parsing into a JSONArray first makes a non-array response throw here; that
                    // error is logged and the spinner is left unfilled.
                    JSONArray jResponseData = new JSONArray(response);
                    arLstSaleInfo = convertToModel(jResponseData.toString());
                    initialValue();
                } catch (Exception ex) {
                    Log.e(TAG + "-->getGetDealerSellerList", "ex = " + ex.toString());
                }
            }

            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void onFail(JSONObject error) {

            }

            @Override
            public void onUpdateView(JSONObject response) {

            }
        }).doPostRequest(params);
    }

    /**
     * Returns the empty list created at the start if Gson throws, so a bad payload yields no
     * spinner entries.
     */
    private ArrayList<SaleInfoModel> convertToModel(String strData) {
        ArrayList<SaleInfoModel> arListData = new ArrayList<>();
        try {
            Type listType;
            listType = new TypeToken<List<SaleInfoModel>>() {
            }.getType();
            arListData = new Gson().fromJson(strData, listType);
        } catch (Exception ex) {
            Log.e("", " ex = " + ex.toString());
        }
        return arListData;
    }

    /**
     * Builds one label per salesperson in list order. For example, SaleName "A", SaleLastName "B"
     * and SaleEmployeeId "7" give "A B - " followed by a fixed label and " 7"; an empty list gives
     * an empty array.
     */
    public String[] convertSales() {
        String[] strLst = new String[arLstSaleInfo.size()];
        for (int i = 0; i < arLstSaleInfo.size(); i++) {
            strLst[i] = arLstSaleInfo.get(i).SaleName + " " + arLstSaleInfo.get(i).SaleLastName + " - รหัสพนักงาน " + arLstSaleInfo.get(i).SaleEmployeeId;
        }
        return strLst;
    }
}
