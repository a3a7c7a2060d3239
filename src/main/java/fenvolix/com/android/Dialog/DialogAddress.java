package fenvolix.com.android.Dialog;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.CallApi.CalculateSCGDeliveryCostResponse;
import fenvolix.com.android.R;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;

public class DialogAddress extends Dialog {

    /**
     * Must also be a BaseOnActivity, because onStart casts it to check for a tablet.
     */
    Activity activity;
    Spinner spnProvince, spnDistrict, spnSubDistrict, spnIdPost;
    Button btnConfirm;
    GetDataMaster getProvince, getDistrict, getSubDistrict, getZipCode;
    TextView tvCostDelivery;
    EventListener listener;
    /**
     * Each flag stays true until its level is first built. That way the dealer's stored ID is used
     * only on the first build of the district, sub-district and postal-code levels.
     */
    boolean isCreateDistrict = true, isCreateSubDistrict = true, isCreatePostal = true;
    DeliveryCostModel deliveryCostModel;
    RelatedDealersModel relatedDealersModel;
    String dealerGUID = "", productGUID = "";
    int amount = 0;
    String transporationCode = "";

    public DialogAddress(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.layout_address);
        // This is read at create time, so the shared dealer model must be set before the dialog is
        // first shown. getProvince reads its ProvinceId directly, so it must not be null here.
        this.relatedDealersModel = ShareData.relatedDealersModel;
        initial();
    }

    private void initial() {
        tvCostDelivery = (TextView) findViewById(R.id.tvCostDelivery);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deliveryCostModel stays null until a cost response arrives. It is set back to
                // null when the province, district or sub-district changes; a postal-code pick
                // only clears the cost text.
                if (listener != null) {
                    listener.onClickConfirm(deliveryCostModel);
                }
            }
        });
        spnProvince = (Spinner) findViewById(R.id.spnProvince);
        spnDistrict = (Spinner) findViewById(R.id.spnAmphure);
        spnSubDistrict = (Spinner) findViewById(R.id.spnTambon);
        spnIdPost = (Spinner) findViewById(R.id.spnIdPost);
        getProvince();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Phones get 90% of the width and height. Tablets get 50% of the width and 70% of the
        // height; for example, a 1200×1920 tablet screen gives a 600×1344 window.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.9);
        if (((BaseOnActivity) activity).isTablet()) {
            width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.5);
            height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.7);
        }
        getWindow().setLayout(width, height);
    }

    public interface EventListener {
        void onClickConfirm(DeliveryCostModel deliveryCostModel);
    }

    public void setValue(String dealerGUID, String productGUID, int amount, String transporationCode) {
        this.dealerGUID = dealerGUID;
        this.productGUID = productGUID;
        this.amount = amount;
        this.transporationCode = transporationCode;
    }

    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    //get province
    private void getProvince() {
        getProvince = new GetDataMaster("กรุณาเลือก", activity, spnProvince, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String text, String code) {
                // A new province rebuilds the district level from scratch and drops the old cost,
                // because that cost no longer matches the address.
                getDistrict(code);
                resetCostDelivery();
                deliveryCostModel = null;
            }
        });
        // The province list is fetched with only a URL and no request body, unlike the lower
        // levels.
        getProvince.setCode(relatedDealersModel.ProvinceId);
        String url = ApiHelper.URL_GET_PROVINCE;
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = url;
        getProvince.setApiParam(params);
    }

    //get district
    private void getDistrict(String code) {
        getDistrict = new GetDataMaster("กรุณาเลือก", activity, spnDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String text, String code) {
                getSubDistrict(code);
                resetCostDelivery();
                deliveryCostModel = null;
            }
        });
        try {
            // On the first build, the level is seeded with the dealer's DistrictId. On later
            // builds, it takes the ID value of the province spinner's selected item.
            if (isCreateDistrict) {
                if (relatedDealersModel != null) {
                    getDistrict.setCode(relatedDealersModel.DistrictId);
                }
                isCreateDistrict = false;
            } else {
                getDistrict.setCode(getProvince.getItemValue().getAsString("ID"));
            }
            // The parent code is sent under the key value. The sub-district and postal-code
            // requests use the same shape.
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", code);
            String url = ApiHelper.URL_GET_DISTRICTS;
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = url;
            params.jRequest = jRequest;
            getDistrict.setApiParam(params);
        } catch (Exception e) {
            Log.e("DialogAddress", "getDistrict-->ex = " + e.toString());
        }
    }

    //get subDistrict
    private void getSubDistrict(String code) {
        getSubDistrict = new GetDataMaster("กรุณาเลือก", activity, spnSubDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String text, String code) {
                getZipCode(code);
                resetCostDelivery();
                deliveryCostModel = null;
            }
        });
        try {
            // Follows the same first-build rule as getDistrict, using the dealer's SubDistrictId
            // first and the district spinner's selected item after that.
            if (isCreateSubDistrict) {
                if (relatedDealersModel != null) {
                    getSubDistrict.setCode(relatedDealersModel.SubDistrictId);
                }
                isCreateSubDistrict = false;
            } else {
                getSubDistrict.setCode(getDistrict.getItemValue().getAsString("ID"));
            }
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", code);
            String url = ApiHelper.URL_GET_SUB_DISTRICTS;
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = url;
            params.jRequest = jRequest;
            getSubDistrict.setApiParam(params);
        } catch (Exception e) {
            Log.e("DialogAddress", "getSubDistrict-->ex = " + e.toString());
        }
    }

    private void getZipCode(String code) {
        // The prompt text is used only when no sub-district code was given. With a code, the
        // spinner starts with an empty initial text.
        String initText = "";
        if (TextUtils.isEmpty(code)) {
            initText = "กรุณาเลือก";
        }
        getZipCode = new GetDataMaster(initText, activity, spnIdPost, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String text, String code) {
                resetCostDelivery();
            }
        });
        try {
            if (isCreatePostal) {
                if (relatedDealersModel != null) {
                    getZipCode.setCode(relatedDealersModel.PostalCode);
                }
                isCreatePostal = false;
            } else {
                getZipCode.setCode(getSubDistrict.getItemValue().getAsString("ID"));
            }
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", code);
            String url = ApiHelper.URL_GET_POSTAL;
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = url;
            params.jRequest = jRequest;
            getZipCode.setApiParam(params);
            // The cost request runs when the postal list finishes downloading. So a new cost is
            // fetched each time a sub-district is chosen, using the codes all four levels hold at
            // that moment.
            getZipCode.setDownloadListener(new GetDataMaster.DownloadedListener() {
                @Override
                public void onSuccess(String[] response) {
                    try {
                        JSONObject jRequest = new JSONObject();
                        jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
                        jRequest.put("ProvinceID", getProvince.getCode());
                        jRequest.put("DistrictID", getDistrict.getCode());
                        jRequest.put("SubDistrictID", getSubDistrict.getCode());
                        jRequest.put("PostalID", getZipCode.getCode());
                        JSONArray jListProducts = new JSONArray();
                        // Only cart items whose ShippingPointCode equals 03, ignoring case, go
                        // into ProductList. If none match, the request is sent with an empty
                        // array.
                        for (ProductModel productModel : ShareData.cartModel.arLstProductModel) {
                            if (productModel.ShippingPointCode.equalsIgnoreCase("03")) {
                                JSONObject jProduct = new JSONObject();
                                jProduct.put("ProductGUID", productModel.productGUID);
                                jProduct.put("Quantity", productModel.amount);
                                jProduct.put("TransporationCode", productModel.ShippingPointCode);
                                jListProducts.put(jProduct);
                            }
                        }
                        jRequest.put("ProductList", jListProducts);
                        String url = ApiHelper.URL_CALCULATE_DELIVERY_COST;
                        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
                        params.jRequest = jRequest;
                        params.url = url;
                        BaseOnActivity.getInstance().Log("jRequest = " + jRequest);
                        new CalculateSCGDeliveryCostResponse(activity, params, new CalculateSCGDeliveryCostResponse.ResponseApi() {
                            @Override
                            public void onPrepare() {
                            }

                            @Override
                            public void onResponse(DeliveryCostModel deliveryCostModel) {
                                // A null result leaves deliveryCostModel unchanged; after an
                                // address change, that value is null.
                                if (deliveryCostModel != null) {
                                    DialogAddress.this.deliveryCostModel = deliveryCostModel;
                                    DialogAddress.this.deliveryCostModel.TotalDeliveryCost = deliveryCostModel.TotalDeliveryCost;
                                    // The address codes are copied onto the result so the listener
                                    // gets the address along with the cost. PostalCode is the
                                    // postal spinner's displayed text, not its code.
                                    DialogAddress.this.deliveryCostModel.ProvinceID = getProvince.getCode();
                                    DialogAddress.this.deliveryCostModel.SubDistrictID = getSubDistrict.getCode();
                                    DialogAddress.this.deliveryCostModel.DistrictID = getDistrict.getCode();
                                    DialogAddress.this.deliveryCostModel.PostalID = getZipCode.getCode();
                                    DialogAddress.this.deliveryCostModel.PostalCode = spnIdPost.getSelectedItem().toString();
                                    // The total is formatted by FormatNumber and shown with the
                                    // baht suffix.
                                    String calCul = FormatNumber.formatNum(activity, deliveryCostModel.TotalDeliveryCost);
                                    tvCostDelivery.setText(calCul + " บาท");
                                }
                            }
                        });
                    } catch (Exception e) {
                        Log.e("DialogAddress", "setDownloadListener-->ex = " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("DialogAddress", "getZipCode-->ex = " + e.toString());
        }
    }

    /**
     * invalidate() asks the TextView to redraw with the cleared text.
     */
    private void resetCostDelivery() {
        tvCostDelivery.setText("");
        tvCostDelivery.invalidate();
    }
}
