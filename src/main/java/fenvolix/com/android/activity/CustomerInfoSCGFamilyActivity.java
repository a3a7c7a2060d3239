/*
 * Shows a customer-creation form built by CreateCustomerSCGFamily, checks its fields and posts a
 * new customer to the create-customer API. onCreate reads an optional JSON extra into an
 * SCGFamilyMemberModel, passes it to the form object and wires the save and back controls. Saving
 * runs isValidate and then processCreateCustomer, which builds the body with getRequest.
 * isValidate also fills the form's jTelephone list that getRequest sends, so it must run first. On
 * success the activity opens CustomerInfoActivity for the new customer and finishes; it also
 * finishes when a CloseCustomerCreateEvent is posted on EventBus.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import fenvolix.com.android.model.SCGFamilyMemberModel;
import fenvolix.com.android.model.SearchCustomerModel;
import fenvolix.com.android.object.CreateCustomerSCGFamily;

public class CustomerInfoSCGFamilyActivity extends BaseOnActivity {
    /**
     * Form object that owns every input widget, the telephone list and the lookup tables behind
     * the address spinners; validation and request building both read it.
     */
    CreateCustomerSCGFamily createCustomer;
    ImageView ivBack;
    LinearLayout llContinerSave;
    /**
     * Stays null when the intent carries no "customerInfo" extra, and is passed to the form
     * constructor either way.
     */
    SCGFamilyMemberModel customerInfoModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);

        // EventBus throws if the same subscriber registers twice, so registration is guarded; it
        // is paired with the unregister in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("customerInfo")) {
            String bundleString = b.getString("customerInfo");
            // The extra is a JSON string, parsed here with Gson.
            customerInfoModel = new Gson().fromJson(bundleString, SCGFamilyMemberModel.class);
        }

        Log(String.valueOf(customerInfoModel));

        // The form's layout is built and attached inside llRoot before any field lookups or
        // validation can touch its widgets.
        createCustomer = new CreateCustomerSCGFamily(this, customerInfoModel);
        LinearLayout llRoot = (LinearLayout) findViewById(R.id.llRoot);
        llRoot.addView(createCustomer.getLayout());
        // initial must run before initialEvent, because the listeners are set on the views it
        // looks up and would hit null otherwise.
        initial();
        initialEvent();
    }

    private void initial() {
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        llContinerSave = (LinearLayout) findViewById(R.id.llContainerSave);
    }

    private void initialEvent() {
        llContinerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void scrollToView(View view) {
        // Asks the parent to give the view focus, which a scrolling parent handles by bringing the
        // view into sight.
        view.getParent().requestChildFocus(view, view);
    }

    private boolean isValidate() {
        // No check returns early, so every empty field shows its error in one pass. Each failure
        // calls scrollToView in turn, so the view from the last failing check is the one requested
        // last.
        boolean isValid = true;
        if (TextUtils.isEmpty(createCustomer.edtIdHouse.getEditText().getText().toString())) {
            createCustomer.edtIdHouse.showError();
            scrollToView(createCustomer.edtIdHouse.getEditText());
            isValid = false;
        }
        if (TextUtils.isEmpty(createCustomer.edtName.getEditText().getText().toString())) {
            createCustomer.edtName.showError();
            scrollToView(createCustomer.edtName.getEditText());
            isValid = false;
        }
        if (TextUtils.isEmpty(createCustomer.edtReference.getEditText().getText().toString())) {
            createCustomer.edtReference.showError();
            scrollToView(createCustomer.edtReference.getEditText());
            isValid = false;
        }
        Log("edtTel = " + createCustomer.edtTel.getEditText().getText().toString());

        Log("edtTel = " + createCustomer.edtTel.getEditText().getText().toString());
        Log("edtTel = " + createCustomer.edtEmail.getText().toString());
        // Phone rules by typed length: 1 to 9 characters fails only when jTelephone is empty; 10
        // or more replaces the list; 0 characters fails only when jTelephone is empty.
        if (createCustomer.edtTel.getEditText().getText().toString().length() > 0 && createCustomer.edtTel.getEditText().getText().toString().length() < 10) {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                createCustomer.edtTel.showError();
                scrollToView(createCustomer.edtTel);
                isValid = false;
            }
        } else if (createCustomer.edtTel.getEditText().getText().toString().length() >= 10) {
            // Example: typing "0812345678" (10 characters) leaves jTelephone as
            // [{"Value":"0812345678"}]. A JSON error here is swallowed and validation still
            // passes.
            try {
                // One phone field: the list holds just the number typed now.
                createCustomer.jTelephone = new JSONArray();
                JSONObject jPhone = new JSONObject();
                jPhone.put("Value", createCustomer.edtTel.getEditText().getText().toString());
                createCustomer.jTelephone.put(jPhone);
            } catch (Exception e) {
            }
        } else {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์");
                createCustomer.edtTel.showError();
                scrollToView(createCustomer.edtTel);
                isValid = false;
            }
        }

        // Each spinner is rejected while its selected item is still the prompt entry, matched as a
        // literal string.
        if (createCustomer.spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก จังหวัด");
            scrollToView(createCustomer.spnProvince);
            isValid = false;
        }
        if (createCustomer.spnDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
            scrollToView(createCustomer.spnDistricts);
            isValid = false;
        }
        if (createCustomer.spnSubDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
            scrollToView(createCustomer.spnSubDistricts);
            isValid = false;
        }
        if (createCustomer.spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
            scrollToView(createCustomer.spnIdPost);
            isValid = false;
        }
        return isValid;
    }

    private JSONObject getRequest() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("Name", createCustomer.edtName.getEditText().getText().toString());
            // IdType is "C" for rd1 and "T" for rd2; with neither checked the key is left out.
            if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jRequest.put("IdType", "C");
            } else if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jRequest.put("IdType", "T");
            }
            jRequest.put("IdValue", createCustomer.edtReference.getEditText().getText().toString());

            JSONObject jAddress = new JSONObject();
            jAddress.put("HouseNo", createCustomer.edtIdHouse.getEditText().getText().toString());
            jAddress.put("Building", createCustomer.edtMoo.getEditText().getText().toString());
            jAddress.put("Street", createCustomer.edtStreet.getEditText().getText().toString());
            // The spinner position is used directly as an index into the matching getAllData list,
            // so spinner order and list order must line up or the wrong ID is sent.
            int iProvincePosition = createCustomer.spnProvince.getSelectedItemPosition();
            ContentValues cvProvince = createCustomer.getProvince.getAllData().get(iProvincePosition);
            jAddress.put("ProvinceId", cvProvince.getAsString(createCustomer.getProvince.ID));
            int iDistrictsPosition = createCustomer.spnDistricts.getSelectedItemPosition();
            ContentValues cvDistricts = createCustomer.getDistrict.getAllData().get(iDistrictsPosition);
            jAddress.put("DistrictId", cvDistricts.getAsString(createCustomer.getDistrict.ID));
            int iSubDistrictPosition = createCustomer.spnSubDistricts.getSelectedItemPosition();
            ContentValues cvSubDistricts = createCustomer.getSubDistrict.getAllData().get(iSubDistrictPosition);
            jAddress.put("SubDistrictId", cvSubDistricts.getAsString(createCustomer.getSubDistrict.ID));
            int iPostalPosition = createCustomer.spnIdPost.getSelectedItemPosition();
            ContentValues cvPostal = createCustomer.getZipCode.getAllData().get(iPostalPosition);
            jAddress.put("PostalId", cvPostal.getAsString(createCustomer.getZipCode.ID));
            // Relies on isValidate having just filled jTelephone with the current number.
            jRequest.put("TelephoneList", createCustomer.jTelephone);
            jRequest.put("Fax", createCustomer.edtFax.getText().toString());
            jRequest.put("Email", createCustomer.edtEmail.getText().toString());
            jRequest.put("LineId", createCustomer.edtLineId.getText().toString());
            jRequest.put("BillingAddress", jAddress);
            jRequest.put("Remark", createCustomer.edtNote.getText());
            return jRequest;
        } catch (Exception e) {
            Log("ex = " + e.toString());
        }
        return null;
    }

    private void processCreateCustomer() {
        try {
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CREATE_CUSTOMER;
            params.jRequest = getRequest();
            // A null body stops here without sending, and the user gets no message.
            if (params.jRequest == null) {
                return;
            }
            // These flags are read by ApiManager during the post.
            params.isShowToastSuccess = true;
            params.isShowDialog = false;
            params.isFinishActivity = true;
            ApiManager m = new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onSuccess(JSONObject jObject) {
                    // Both branches build the same model from CustomerGUID and CustomerCode. The
                    // phone branch also posts CloseCustomerInfoEvent first, so any open info
                    // screen subscribed to it closes before the new one opens.
                    if (isTablet()) {
                        try {
                            // A missing key throws JSONException, which is logged in the catch
                            // below, and no navigation happens.
                            String customerGUID = jObject.getString("CustomerGUID");
                            String customerCode = jObject.getString("CustomerCode");

                            SearchCustomerModel customerInfoModel = new SearchCustomerModel();
                            customerInfoModel.GUID = customerGUID;
                            customerInfoModel.code = customerCode;
                            // Channel is sent as an empty string because the create response gives
                            // none.
                            customerInfoModel.channel = "";
                            Gson gson = new Gson();
                            String bundleString = gson.toJson(customerInfoModel);

                            Intent intent = new Intent(CustomerInfoSCGFamilyActivity.this, CustomerInfoActivity.class);
                            // Uses the same "customerInfo" key this activity reads, but the value
                            // is a serialized SearchCustomerModel.
                            intent.putExtra("customerInfo", bundleString);
                            intent.putExtra("mode", 0);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                            // Finishing removes the form from the back stack, so Back from the new
                            // screen does not return to it.
                            finish();

                        } catch (Exception e) {
                            Log("ex = " + e.toString());
                        }
                    } else {
                        try {
                            String customerGUID = jObject.getString("CustomerGUID");
                            String customerCode = jObject.getString("CustomerCode");

                            SearchCustomerModel customerInfoModel = new SearchCustomerModel();
                            customerInfoModel.GUID = customerGUID;
                            customerInfoModel.code = customerCode;
                            customerInfoModel.channel = "";
                            // Posted before the new activity starts, so the new screen is not
                            // closed by this event.
                            EventBus.getDefault().post(new CloseCustomerInfoEvent());
                            Gson gson = new Gson();
                            String bundleString = gson.toJson(customerInfoModel);

                            Intent intent = new Intent(CustomerInfoSCGFamilyActivity.this, CustomerInfoActivity.class);
                            intent.putExtra("customerInfo", bundleString);
                            intent.putExtra("mode", 0);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            Log("ex = " + e.toString());
                        }
                    }
                }

                @Override
                public void onFail(JSONObject jObject) {

                }

                @Override
                public void onUpdateView(JSONObject jObject) {

                }
            });
            // Errors while setting up or starting the request are swallowed by the empty catch
            // below.
            m.doPostRequest(params);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this activity after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(CloseCustomerCreateEvent event) {
        finish();
    }
}
