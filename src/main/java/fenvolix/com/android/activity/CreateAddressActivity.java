/*
 * Runs a screen that creates or edits a customer shipping address. Intent extras pick a mode. In
 * modes 1 and 3 they also carry a JSON ShippingAddressesModel that prefills the text fields and
 * the location codes. Four GetDataMaster-backed spinners form a chain: choosing a province builds
 * the district loader, a district builds the sub-district loader, and a sub-district builds the
 * postal loader, each sending the parent's selected value as the request "value". Saving validates
 * the form, posts it as JSON, and on success posts a ShippingAddressEvent on the default EventBus
 * before finishing.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.ShippingAddressEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ShippingAddressesModel;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;

public class CreateAddressActivity extends BaseOnActivity {
    /**
     * Stays -1 when the intent has no "mode" extra. Mode 0 reads customerGUID and customerCode;
     * modes 1 and 3 parse a saved address. Only mode 1 sends AddressGUID when saving.
     */
    int mode = -1;

    // value
    String customerGUID;
    /**
     * Set only in mode 0. In other modes it is null, and Android's JSONObject.put with a null
     * value removes the key, so CustomerCode is left out of the save request.
     */
    String customerCode;
    String addressGUID;


    /**
     * Each loader is replaced by a new instance whenever its parent spinner's selection changes,
     * so processUpdate reads codes from the most recent chain.
     */
    GetDataMaster getProvince;
    GetDataMaster getDistrict;
    GetDataMaster getSubDistrict;
    GetDataMaster getZipCode;

    // on the first load outside create mode, preselect the saved address values
    boolean isCreateDistrict = true;
    boolean isCreateSubDistrict = true;
    boolean isCreatePostal = true;

    /**
     * Raw JSON extra, kept so onSaveInstanceState can store it under the same key it was read
     * from.
     */
    String model;
    ShippingAddressesModel shippingAddressesModel;

    // widget
    TextView tvNavigator;
    TextView tvTopic;
    TextView tvErrorName;
    TextView tvErrorIdHouse;
    TextView tvErrorRoad;
    TextView tvErrorTel;
    EditTextCustom edtName;
    EditTextCustom edtIdHouse;
    EditTextCustom edtRoad;
    EditTextCustom edtTel;
    EditTextCustom edtBuilding;
    Spinner spnProvince;
    Spinner spnDistrict;
    Spinner spnSubDistrict;
    Spinner spnIdPost;
    LinearLayout llContainerSave;
    ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);

        // Extras are parsed before initial() because getProvince, which initial() calls, reads
        // shippingAddressesModel to preselect the saved province.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("mode")) {
                mode = bundle.getInt("mode");
                if (bundle.getInt("mode") == 0) {
                    customerGUID = bundle.getString("customerGUID");
                    customerCode = bundle.getString("customerCode");
                } else if (bundle.getInt("mode") == 1 || bundle.getInt("mode") == 3) {
                    model = bundle.getString("shippingAddressesModel");
                    customerGUID = bundle.getString("customerGUID");
                    // Non-null only in modes 1 and 3. The setCode branches below check it before
                    // reading saved IDs.
                    shippingAddressesModel = new Gson().fromJson(model, ShippingAddressesModel.class);
                    addressGUID = shippingAddressesModel.AddressGUID;
                }
            }


        }

        // initial() binds views and starts the province loader, initialEvent() needs
        // llContainerSave and ivBack already bound, and initialValue() writes into the bound edit
        // texts.
        initial();
        initialEvent();
        initialValue();

    }

    private void initial() {
        llContainerSave = (LinearLayout) findViewById(R.id.llContainerSave);
        tvNavigator = (TextView) findViewById(R.id.tvNavigator);
        tvTopic = (TextView) findViewById(R.id.tvTopic);
        tvErrorRoad = (TextView) findViewById(R.id.tvErrorRoad);
        tvErrorIdHouse = (TextView) findViewById(R.id.tvErrorIdHouse);
        tvErrorName = (TextView) findViewById(R.id.tvErrorName);
        tvErrorTel = (TextView) findViewById(R.id.tvErrorTel);
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);

        edtIdHouse = (EditTextCustom) findViewById(R.id.edtIdHouse);
        edtRoad = (EditTextCustom) findViewById(R.id.edtRoad);
        edtBuilding = (EditTextCustom) findViewById(R.id.edtBuilding);
        edtName = (EditTextCustom) findViewById(R.id.edtName);
        edtTel = (EditTextCustom) findViewById(R.id.edtTel);

        spnProvince = (Spinner) findViewById(R.id.spnProvince);
        spnDistrict = (Spinner) findViewById(R.id.spnAmphure);
        spnSubDistrict = (Spinner) findViewById(R.id.spnTambon);
        spnIdPost = (Spinner) findViewById(R.id.spnIdPost);

        // call api zone
        getProvince();
    }

    /**
     * Top of the cascade. The province listener passes the selected value to getDistrict, so the
     * district list is rebuilt on every province selection. The saved ProvinceId is applied
     * whenever a model exists, with no first-load flag.
     */
    private void getProvince() {
        getProvince = new GetDataMaster("กรุณาเลือก", this, spnProvince, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String guid, String value) {
                getDistrict(value);
            }

        });

        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_PROVINCE;

        if (shippingAddressesModel != null) {
            getProvince.setCode(shippingAddressesModel.ProvinceId);
        }

        getProvince.setApiParam(apiMangerParams);
    }


    private void getDistrict(String provinceCode) {

        getDistrict = new GetDataMaster("กรุณาเลือก", this, spnDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String guid, String value) {
                getSubDistrict(value);
            }

        });

        // If a put or a getItemValue lookup throws, the empty catch skips setApiParam, and the
        // district loader gets no request parameters.
        try {
            JSONObject js = new JSONObject();
            js.put("value", provinceCode);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_DISTRICTS;
            apiMangerParams.jRequest = js;



            // Mode 0 takes the code from the province's selected item: "" when its "Name" equals
            // the label string, otherwise its "ID". Other modes: when editing, the first call,
            // triggered by restoring the saved province, finds isCreateDistrict true and uses the
            // saved DistrictID. A later province change finds the flag false and uses the province
            // item's "ID".
            if (mode == 0) {

                if (getProvince.getItemValue().getAsString("Name").equals("กรุณาเลือก")) {
                    getDistrict.setCode("");
                } else {
                    getDistrict.setCode(getProvince.getItemValue().getAsString("ID"));
                }

            } else {
                if (isCreateDistrict) {
                    if (shippingAddressesModel != null){
                        getDistrict.setCode(shippingAddressesModel.DistrictID);
                    }
                    isCreateDistrict = false;
                } else {
                    getDistrict.setCode(getProvince.getItemValue().getAsString("ID"));
                }
            }

            getDistrict.setApiParam(apiMangerParams);

        } catch (Exception e) {

        }

    }

    /**
     * Same pattern one level down. The selected district value becomes the request "value", and
     * choosing a sub-district triggers getZipCode.
     */
    private void getSubDistrict(String districtCode) {
        getSubDistrict = new GetDataMaster("กรุณาเลือก", this, spnSubDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String guid, String value) {
                getZipCode(value);
            }
        });

        try {
            JSONObject js = new JSONObject();
            js.put("value", districtCode);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_SUB_DISTRICTS;
            apiMangerParams.jRequest = js;


            if (mode == 0) {

                if (getDistrict.getItemValue().getAsString("Name").equals("กรุณาเลือก")) {
                    getSubDistrict.setCode("");
                } else {
                    getSubDistrict.setCode(getDistrict.getItemValue().getAsString("ID"));
                }
            } else {
                // The first call outside mode 0 uses the saved SubDistrictID and clears the flag.
                // Later district changes fall through to the district item's "ID".
                if (isCreateSubDistrict) {
                    if (shippingAddressesModel != null) {
                        getSubDistrict.setCode(shippingAddressesModel.SubDistrictID);
                    }
                    isCreateSubDistrict = false;
                } else {
                    getSubDistrict.setCode(getDistrict.getItemValue().getAsString("ID"));
                }
            }






            getSubDistrict.setApiParam(apiMangerParams);

        } catch (Exception e) {

        }
    }

    /**
     * Last level of the chain, so its listener does nothing. The postal code is read later through
     * getZipCode.getCode().
     */
    private void getZipCode(String idx) {
        getZipCode = new GetDataMaster("กรุณาเลือก", this, spnIdPost, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String guid, String value) {
            }
        });

        try {
            JSONObject js = new JSONObject();
            js.put("value", idx);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_POSTAL;
            apiMangerParams.jRequest = js;




            if (mode == 0) {
                if (getSubDistrict.getItemValue().getAsString("Name").equals("กรุณาเลือก")) {

                    getZipCode.setCode("");
                } else {
                    getZipCode.setCode(getSubDistrict.getItemValue().getAsString("ID"));
                }

            } else {
                // The saved PostalId is preselected once. After that, the sub-district item's "ID"
                // is used.
                if (isCreatePostal) {
                    if (shippingAddressesModel != null) {
                        getZipCode.setCode(shippingAddressesModel.PostalId);
                    }
                    isCreatePostal = false;
                } else {
                    getZipCode.setCode(getSubDistrict.getItemValue().getAsString("ID"));
                }
            }

            getZipCode.setApiParam(apiMangerParams);

        } catch (Exception e) {

        }
    }

    private void initialEvent() {
        // Saving only proceeds when every validation check passes.
        llContainerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isValidate()) {
                    processUpdate();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Asks v's direct parent to treat v as its focused child. When that parent is a ScrollView,
     * this scrolls v into view.
     */
    private void scrollToView(View v) {
        v.getParent().requestChildFocus(v, v);
    }

    private boolean isValidate() {
        // Every check runs even after one fails, so all errors and toasts show at once. Each
        // failure scrolls again, so the last failing field in check order ends up in view.
        boolean isCopy = true;
        // Only the name and house-number error labels are reset here. tvErrorRoad and tvErrorTel
        // are not changed by this method.
        tvErrorName.setVisibility(View.GONE);
        tvErrorIdHouse.setVisibility(View.GONE);
        if (TextUtils.isEmpty(edtName.getText().toString())) {
            tvErrorName.setVisibility(View.VISIBLE);
            isCopy = false;
            scrollToView(edtName);
        }

        if (TextUtils.isEmpty(edtIdHouse.getText().toString())) {
            tvErrorIdHouse.setVisibility(View.VISIBLE);
            isCopy = false;
            scrollToView(edtIdHouse);
        }

        // Spinner checks compare the selected item's text with the loaders' label string and
        // report through a toast, since spinners have no error TextView.
        if (spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            isCopy = false;
            toastMessage("กรุณาเลือก จังหวัด");
            scrollToView(spnProvince);
        }

        if (spnDistrict.getSelectedItem().toString().equals("กรุณาเลือก")) {
            isCopy = false;
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
            scrollToView(spnDistrict);
        }

        if (spnSubDistrict.getSelectedItem().toString().equals("กรุณาเลือก")) {
            isCopy = false;
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
            scrollToView(spnSubDistrict);
        }


        if (spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            isCopy = false;
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
            scrollToView(spnIdPost);
        }

        return isCopy;
    }

    private void processUpdate() {

        try {
            JSONObject js = new JSONObject();

            // Mode 1 alone includes AddressGUID. isPrompPlus() chooses between the shared dealer's
            // ShippingGUID and the parsed model's AddressGUID.
            if (mode == 1) {
                if (isPrompPlus()) {
                    js.put("AddressGUID", ShareData.relatedDealersModel.ShippingGUID);
                } else {
                    js.put("AddressGUID", shippingAddressesModel.AddressGUID);
                }
            }


            js.put("CustomerName", edtName.getText().toString());
            js.put("HouseNo", edtIdHouse.getText().toString());
            js.put("Building", edtBuilding.getText().toString());
            js.put("Street", edtRoad.getText().toString());
            // Codes come from the loader instances last created by the cascade, so they match the
            // current spinner selections.
            js.put("ProvinceId", getProvince.getCode());
            js.put("DistrictId", getDistrict.getCode());
            js.put("SubDistrictId", getSubDistrict.getCode());
            js.put("PostalId", getZipCode.getCode());
            js.put("CustomerCode", customerCode);
            js.put("Telephone", edtTel.getText().toString());
            js.put("Latitude", "");
            js.put("Longitude", "");
            // Requires ShareData.relatedDealersModel to be set. If it is null, the exception lands
            // in the empty catch and no request is sent.
            js.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            // A null or empty GUID is sent as "" so the key is always present. Putting null would
            // remove it.
            if (TextUtils.isEmpty(customerGUID)) {
                js.put("CustomerGUID", "");
            } else {
                js.put("CustomerGUID", customerGUID);
            }


            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_UPDATE_CUSTOMER_SHIPPING_ADDRESS;
            apiMangerParams.isShowToastSuccess = true;
            apiMangerParams.jRequest = js;
            apiMangerParams.isShowDialog = false;
            // isFinishActivity is set here, and onSuccess also calls finish() after posting the
            // event.
            apiMangerParams.isFinishActivity = true;

            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The event flag is true only in mode 0. In that mode shippingAddressesModel
                    // is null, so the event carries a null model.
                    if (mode == 0) {
                        EventBus.getDefault().post(new ShippingAddressEvent(shippingAddressesModel, true));
                    } else {
                        EventBus.getDefault().post(new ShippingAddressEvent(shippingAddressesModel, false));
                    }
                    finish();
                }

                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFail(JSONObject response) {

                }

                @Override
                public void onUpdateView(JSONObject response) {

                }
            }).doPostRequest(apiMangerParams);

        } catch (Exception e) {

        }


    }

    /**
     * Mode 0 sets only the titles. Mode 3 and the remaining modes copy five text fields from the
     * parsed model. Spinner values are preselected separately through setCode in the cascade.
     */
    private void initialValue() {
        if (mode == 0) {
            tvNavigator.setText("สร้างที่อยู่ใหม่");
            tvTopic.setText("สร้างที่อยู่ใหม่");
        } else if (mode == 3) {
            tvNavigator.setText("สร้างที่อยู่ใหม่");
            tvTopic.setText("สร้างที่อยู่ใหม่");

            edtIdHouse.setText(shippingAddressesModel.HouseNo);
            edtRoad.setText(shippingAddressesModel.Street);
            edtBuilding.setText(shippingAddressesModel.BuildingNo);
            edtName.setText(shippingAddressesModel.ContactName);
            edtTel.setText(shippingAddressesModel.Telephone);

        } else {
            tvNavigator.setText("แก้ไขที่อยู่");
            tvTopic.setText("แก้ไขที่อยู่");

            edtIdHouse.setText(shippingAddressesModel.HouseNo);
            edtRoad.setText(shippingAddressesModel.Street);
            edtBuilding.setText(shippingAddressesModel.BuildingNo);
            edtName.setText(shippingAddressesModel.ContactName);
            edtTel.setText(shippingAddressesModel.Telephone);
        }
    }


    /**
     * Stores the same keys the intent extras use. onCreate reads its values from getIntent(), not
     * from savedInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("shippingAddressesModel", model);
        outState.putString("customerGUID", customerGUID);
    }

    /**
     * Adds nothing beyond the default restore.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }


}
