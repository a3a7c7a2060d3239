/*
 * Hosts a customer-creation form built by CreateCustomerSCGFamily, checks its fields, posts them
 * as JSON to the create-customer endpoint, and on success opens CustomerInfoActivity for the new
 * customer. onCreate attaches the form's layout under llRoot and then wires the save and back
 * buttons. A save click runs isValidate, and only if that passes does processCreateCustomer build
 * the body with getRequest and send it through ApiManager. The activity stays registered on the
 * default EventBus from onCreate to onDestroy, so a CloseCustomerCreateEvent posted elsewhere
 * closes it.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.CloseCustomerCreateEvent;
import fenvolix.com.android.EventBusCustom.CloseCustomerInfoEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.model.SearchCustomerModel;
import fenvolix.com.android.object.CreateCustomerSCGFamily;

public class CustomerCreateSCGFamilyActivity extends BaseOnActivity {
    LinearLayout llContinerSave;
    /**
     * Form helper that owns the input widgets, the address spinners, their lookup data and the
     * jTelephone list; it is created once in onCreate and read by both validation and request
     * building.
     */
    CreateCustomerSCGFamily createCustomer;
    ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer_scg_family);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        createCustomer = new CreateCustomerSCGFamily(this, null);

        LinearLayout llRoot = findViewById(R.id.llRoot);
        llRoot.addView(createCustomer.getLayout());

        // initial must run before initialEvent, which sets listeners on the two views it looks up.
        initial();
        initialEvent();
    }

    private void initial() {
        ivBack = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        llContinerSave = findViewById(R.id.llContainerSave);
    }

    private void initialEvent() {
        llContinerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, nothing is sent; the user only sees the error markers and
                // toasts.
                if (isValidate()) {
                    processCreateCustomer();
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
     * Asks only the immediate parent to give focus to the view; a scrolling parent typically
     * brings the focused child on screen.
     */
    private void scrollToView(final View view) {
        ViewParent parent = view.getParent();
        parent.requestChildFocus(view, view);
    }

    /**
     * Every check runs even after one fails, so all bad fields get marked. Each failure also
     * scrolls, so the last failing field in check order ends up focused. The result is true only
     * when no check failed.
     */
    private boolean isValidate() {
        boolean isValidate = true;

        if (TextUtils.isEmpty(createCustomer.edtIdHouse.getEditText().getText().toString())) {
            createCustomer.edtIdHouse.showError();
            scrollToView(createCustomer.edtIdHouse.getEditText());
            isValidate = false;
        }

        if (TextUtils.isEmpty(createCustomer.edtName.getEditText().getText().toString().toString())) {
            createCustomer.edtName.showError();
            scrollToView(createCustomer.edtName.getEditText());
            isValidate = false;
        }

        if (TextUtils.isEmpty(createCustomer.edtReference.getEditText().getText().toString())) {
            createCustomer.edtReference.showError();
            scrollToView(createCustomer.edtReference.getEditText());
            isValidate = false;
        }


        // The phone rule depends on the length of the typed text. With 1 to 9 characters it fails
        // only if jTelephone holds no earlier entries. With 10 or more characters, jTelephone is
        // replaced by the typed number. When the field is empty it fails unless jTelephone already
        // has entries. Example: "081234" with an empty list toasts and fails; "0812345678" passes
        // and leaves a one-entry list.
        if (createCustomer.edtTel.getEditText().getText().toString().length() > 0 && createCustomer.edtTel.getEditText().getText().toString().length() < 10) {

            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                scrollToView(createCustomer.edtTel);
                isValidate = false;
            }
        } else if (createCustomer.edtTel.getEditText().getText().toString().length() >= 10) {
            try {


                // One phone field: the list holds just the number typed now.
                createCustomer.jTelephone = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("Value", createCustomer.edtTel.getEditText().getText().toString());
                createCustomer.jTelephone.put(json);
            } catch (Exception ex) {

            }
        } else {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์");
                scrollToView(createCustomer.edtTel);
                isValidate = false;
            }
        }

        // Each address spinner fails when the text of its selected item equals the placeholder
        // string. getSelectedItem must return an item, so each spinner needs at least one entry.
        if (createCustomer.spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก จังหวัด");
            scrollToView(createCustomer.spnProvince);
            isValidate = false;
        }

        if (createCustomer.spnDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
            scrollToView(createCustomer.spnDistricts);
            isValidate = false;
        }

        if (createCustomer.spnSubDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
            scrollToView(createCustomer.spnSubDistricts);
            isValidate = false;
        }

        if (createCustomer.spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
            scrollToView(createCustomer.spnIdPost);
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * Builds the create-customer body from the form. Any exception, such as a selected position
     * outside a lookup list, makes it return null.
     */
    private JSONObject getRequest() {
        JSONObject jRequest = null;
        try {
            jRequest = new JSONObject();

            jRequest.put("Name", createCustomer.edtName.getEditText().getText().toString());

            // The first radio button maps to "C" and the second to "T"; if neither is checked,
            // IdType is left out.
            if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jRequest.put("IdType", "C");
            } else if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jRequest.put("IdType", "T");
            }

            jRequest.put("IdValue", createCustomer.edtReference.getEditText().getText().toString());

            JSONObject jBillingAddress = new JSONObject();
            jBillingAddress.put("HouseNo", createCustomer.edtIdHouse.getEditText().getText().toString());
            jBillingAddress.put("Building", createCustomer.edtMoo.getEditText().getText().toString());
            jBillingAddress.put("Street", createCustomer.edtStreet.getEditText().getText().toString());

            // The spinner position indexes straight into the lookup list from getAllData, so the
            // spinner's items must line up one-to-one with that list.
            int posProvince = createCustomer.spnProvince.getSelectedItemPosition();
            ContentValues conProvince = createCustomer.getProvince.getAllData().get(posProvince);
            jBillingAddress.put("ProvinceId", conProvince.getAsString("ID"));

            int posDistrict = createCustomer.spnDistricts.getSelectedItemPosition();
            ContentValues conDistrict = createCustomer.getDistrict.getAllData().get(posDistrict);
            jBillingAddress.put("DistrictId", conDistrict.getAsString("ID"));

            int posSubDistrict = createCustomer.spnSubDistricts.getSelectedItemPosition();
            ContentValues conSubDistrict = createCustomer.getSubDistrict.getAllData().get(posSubDistrict);
            jBillingAddress.put("SubDistrictId", conSubDistrict.getAsString("ID"));

            int posZipCode = createCustomer.spnIdPost.getSelectedItemPosition();
            ContentValues conZipCode = createCustomer.getZipCode.getAllData().get(posZipCode);
            jBillingAddress.put("PostalId", conZipCode.getAsString("ID"));

            // jTelephone is sent as isValidate last left it, and isValidate rewrites it when ten
            // or more characters are typed, so this must run after validation.
            jRequest.put("TelephoneList", createCustomer.jTelephone);
            jRequest.put("Fax", createCustomer.edtFax.getText().toString());
            jRequest.put("Email", createCustomer.edtEmail.getText().toString());
            jRequest.put("LineId", createCustomer.edtLineId.getText().toString());
            jRequest.put("BillingAddress", jBillingAddress);
            jRequest.put("Remark", createCustomer.edtNote.getText());

        } catch (Exception ex) {
            return null;
        }
        return jRequest;
    }

    /**
     * Sends the request with a success toast, no dialog and isFinishActivity set. If getRequest
     * returned null, it returns without any request or message.
     */
    private void processCreateCustomer() {
        try {
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_CREATE_CUSTOMER;
            apiMangerParams.jRequest = getRequest();
            if (apiMangerParams.jRequest == null) {
                return;
            }
            apiMangerParams.isShowToastSuccess = true;
            apiMangerParams.isShowDialog = false;
            apiMangerParams.isFinishActivity = true;
            ApiManager apiManager = new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jData) {
                    if (isTablet()) {
                        try {
                            String customerGuid = jData.getString("CustomerGUID");
                            String customerCode = jData.getString("CustomerCode");
                            SearchCustomerModel searchCustomerModel = new SearchCustomerModel();
                            searchCustomerModel.GUID = customerGuid;
                            searchCustomerModel.code = customerCode;
                            searchCustomerModel.channel = "";
                            String strModel = new Gson().toJson(searchCustomerModel);
                            Intent in = new Intent(CustomerCreateSCGFamilyActivity.this, CustomerInfoActivity.class);
                            in.putExtra("customerInfo", strModel);
                            in.putExtra("mode", 0);
                            in.putExtra("mode", 0);
                            startActivity(in);
                            finish();
                        } catch (Exception e) {
                            Log("ex = " + e.toString());
                        }
                    } else {
                        try {
                            String customerGuid = jData.getString("CustomerGUID");
                            String customerCode = jData.getString("CustomerCode");
                            SearchCustomerModel searchCustomerModel = new SearchCustomerModel();
                            searchCustomerModel.GUID = customerGuid;
                            searchCustomerModel.code = customerCode;
                            searchCustomerModel.channel = "";
                            // Posted before the new info screen starts, so subscribers to this
                            // event handle it first.
                            EventBus.getDefault().post(new CloseCustomerInfoEvent());
                            String strModel = new Gson().toJson(searchCustomerModel);
                            Intent in = new Intent(CustomerCreateSCGFamilyActivity.this, CustomerInfoActivity.class);
                            in.putExtra("customerInfo", strModel);
                            in.putExtra("mode", 0);
                            in.putExtra("mode", 0);
                            startActivity(in);
                            finish();
                        } catch (Exception e) {
                            Log("ex = " + e.toString());
                        }
                    }
                }

                // The string, failure and view-update callbacks do nothing here; after a failed
                // create, the form stays as it was.
                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onFail(JSONObject jData) {

                }

                @Override
                public void onUpdateView(JSONObject jData) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(CloseCustomerCreateEvent event) {
        finish();
    }
}
