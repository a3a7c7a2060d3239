/*
 * Runs the customer step of an order flow. The user either finds an existing customer or registers
 * a new one, and the chosen customer is serialized to JSON with Gson and passed to
 * CustomerInfoActivity. When isTablet() is true, search and create open as Dialogs that host views
 * built by helper classes; otherwise the same actions start separate activities. Creating a
 * customer goes through isValidate, then processCreateCustomer, which builds its body with
 * getRequest and posts it through ApiManager. One ProgressDialog, made in initial, is shared by
 * the search listeners, and onDestroy dismisses it along with any open dialog.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.gson.Gson;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.AlertDialogCustom;
import fenvolix.com.android.model.SCGFamilyMemberModel;
import fenvolix.com.android.model.SearchCustomerModel;
import fenvolix.com.android.object.CreateCustomer;
import fenvolix.com.android.object.SearchCustomer;
import fenvolix.com.android.object.SearchCustomerSCGFamily;
import fenvolix.com.android.object.ShareData;

public class CustomerMenuActivity extends BaseOnActivity {
    Button btnSearchCustomer, btnCreateCustomer, btnNext, btnSave;
    ImageView ivBack, ivStep;
    PopupMenu popupMenu;
    /**
     * Both dialogs are rebuilt on every open. Both search dialogs store into the same
     * dialogSearchCustomer field, so it holds whichever search dialog was opened last, and
     * onDestroy dismisses only that one.
     */
    Dialog dialogSearchCustomer, dialogCreateCustomer;
    /**
     * Set only by showDialogCreateCustomer, and read by isValidate's caller and by getRequest.
     * While it is still null, getRequest's catch turns the failure into a null request, and
     * processCreateCustomer then sends nothing.
     */
    CreateCustomer createCustomer;
    TextView tvMenuCustomer;

    LinearLayout llTypeLogistic, llMenu;
    /**
     * Shared progress indicator. Search listeners show it on onSearching and dismiss it when a
     * result comes back; onDestroy dismisses it and clears the field.
     */
    ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_menu);
        // Clears the isOnClick flag on every product in the shared cart each time this screen is
        // created, so the cart enters this step with no product flagged.
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ShareData.cartModel.arLstProductModel.get(i).isOnClick = false;
        }
        // Order matters: initialEvent and initialValue use the view fields that initial looks up.
        initial();
        initialEvent();
        initialValue();
    }

    private void initial() {
        btnSearchCustomer = (Button) findViewById(R.id.btnSearchCustomer);
        btnCreateCustomer = (Button) findViewById(R.id.btnNewCustomer);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSave = (Button) findViewById(R.id.btnSave);
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        tvMenuCustomer = (TextView) findViewById(R.id.tvMenuCustomer);

        ivStep = (ImageView) findViewById(R.id.ivStep);
        llTypeLogistic = (LinearLayout) findViewById(R.id.llTypeLogistic);
        llMenu = (LinearLayout) findViewById(R.id.llMenu);

        pDialog = new ProgressDialog(this);

    }

    private void initialEvent() {
        // Only the back icon is null-checked. If it is missing, no back handler is set, while the
        // buttons and tvMenuCustomer are used without a check.
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }


        // The new-customer button opens the member search first, not the create form: a dialog on
        // tablets, CustomerSearchSCGFamilyActivity otherwise. The create form is reached through
        // the popup menu.
        btnCreateCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTablet()) {
                    showDialogSearchSCGFamily();
                } else {
                    Intent intent = new Intent(CustomerMenuActivity.this, CustomerSearchSCGFamilyActivity.class);
                    startActivity(intent);
                }
            }
        });


        btnSearchCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isTablet()) {
                    showDialogSearchCustomer();
                } else {
                    Intent intent = new Intent(CustomerMenuActivity.this, CustomerSearchActivity.class);
                    startActivity(intent);
                }


            }
        });

        tvMenuCustomer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new PopupMenu is built on each tap and anchored at the tapped view; item
                // choices are handled by onMenuCustomer.
                popupMenu = new PopupMenu(CustomerMenuActivity.this, view);
                popupMenu.setOnDismissListener(new OnDismissListener());
                popupMenu.setOnMenuItemClickListener(new onMenuCustomer());
                popupMenu.inflate(R.menu.customer_menu);
                popupMenu.show();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting to the main looper defers building the confirmation dialog until the
                // click handler has returned. Only onConfirm continues, to processSavePreOrder;
                // cancelling does nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogCustom alertDialog = new AlertDialogCustom(CustomerMenuActivity.this, CustomerMenuActivity.this, new AlertDialogCustom.onRespondListener() {
                            @Override
                            public void onConfirm() {
                                processSavePreOrder();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        alertDialog.setCancelable(true);
                        alertDialog.show();
                    }
                });

            }
        });

    }

    /**
     * Returning true marks the popup item as handled. Any id other than the two known ones returns
     * false, which leaves the event to other handlers.
     */
    private class onMenuCustomer implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // On tablets this is the only call to showDialogCreateCustomer; other devices go
                // to CustomerInfoSCGFamilyActivity instead.
                case R.id.menuNewCustomer:
                    if (isTablet()) {
                        showDialogCreateCustomer();
                    } else {
                        Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoSCGFamilyActivity.class);
                        startActivity(intent);
                    }

                    return true;
                case R.id.menuSearchCustomer:
                    if (isTablet()) {
                        showDialogSearchCustomer();
                    } else {
                        Intent intent = new Intent(CustomerMenuActivity.this, CustomerSearchActivity.class);
                        startActivity(intent);
                    }
                    return true;
                default:
                    return false;
            }

        }
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    /**
     * Tablet-only changes: shows the step-2 image and hides the logistic-type and menu rows. Each
     * view is null-checked, so a layout without it is simply skipped. Other devices keep the
     * layout's defaults.
     */
    private void initialValue() {
        if (isTablet()) {
            if (ivStep != null) {
                ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_2));
            }


            if (llTypeLogistic != null) {
                llTypeLogistic.setVisibility(View.GONE);
            }

            if (llMenu != null) {
                llMenu.setVisibility(View.GONE);
            }


        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing so no window outlives the activity, then nulls each
        // reference.
        super.onDestroy();
        if (dialogSearchCustomer != null) {
            dialogSearchCustomer.dismiss();
            dialogSearchCustomer = null;
        }


        if (dialogCreateCustomer != null) {
            dialogCreateCustomer.dismiss();
            dialogCreateCustomer = null;
        }


        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    private void showDialogSearchSCGFamily() {
        // Writes to the shared dialogSearchCustomer field. The back-icon listener below reads that
        // field when tapped, so it dismisses whichever search dialog the field holds at that
        // moment.
        dialogSearchCustomer = new Dialog(CustomerMenuActivity.this);
        dialogSearchCustomer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSearchCustomer.setContentView(R.layout.activity_customer_search);
        dialogSearchCustomer.setCancelable(true);
        TextView tvNavigator = (TextView) dialogSearchCustomer.findViewById(R.id.tvNavigator);
        tvNavigator.setText("ค้นหาจากสมาชิก SCG Family");

        ImageView ivBack = (ImageView) dialogSearchCustomer.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSearchCustomer.dismiss();
            }
        });

        // The listener drives pDialog: onSearching shows it, and every other callback dismisses it
        // before acting.
        SearchCustomerSCGFamily searchCustomer = new SearchCustomerSCGFamily(CustomerMenuActivity.this,
                new SearchCustomerSCGFamily.SearchCustomerListener() {
                    @Override
                    public void onCreateCustomer() {
                        pDialog.dismiss();
                        Intent intent = new Intent(CustomerMenuActivity.this, CustomerCreateSCGFamilyActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onSearching() {
                        pDialog.show();
                    }

                    @Override
                    public void onFound() {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onNotFound() {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSelectedCustomer(SCGFamilyMemberModel model) {
                        pDialog.dismiss();
                        Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoActivity.class);

                        Gson gson = new Gson();
                        // CustomerInfoActivity receives this JSON with mode 1.
                        String info = gson.toJson(model);

                        intent.putExtra("mode",1);
                        intent.putExtra("customerInfo", info);
                        startActivity(intent);

                    }

                    // Handled exactly like onSelectedCustomer: same target activity, same JSON
                    // extra, same mode 1.
                    @Override
                    public void onInfoCustomer(SCGFamilyMemberModel model) {
                        pDialog.dismiss();
                        Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoActivity.class);

                        Gson gson = new Gson();
                        String info = gson.toJson(model);

                        intent.putExtra("mode",1);
                        intent.putExtra("customerInfo", info);
                        startActivity(intent);
                    }
                });
        // The helper's view is added into the dialog layout's llRoot container. The dialog is
        // shown only after the view is attached.
        LinearLayout llRoot = ((LinearLayout) dialogSearchCustomer.findViewById(R.id.llRoot));
        llRoot.addView(searchCustomer.getLayout());

        dialogSearchCustomer.show();
    }


    private void showDialogSearchCustomer() {
        dialogSearchCustomer = new Dialog(CustomerMenuActivity.this);
        dialogSearchCustomer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSearchCustomer.setContentView(R.layout.activity_customer_search);
        dialogSearchCustomer.setCancelable(true);
        TextView tvNavigator = (TextView) dialogSearchCustomer.findViewById(R.id.tvNavigator);
        tvNavigator.setText("ค้นหารายชื่อลูกค้า");

        ImageView ivBack = (ImageView) dialogSearchCustomer.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSearchCustomer.dismiss();
            }
        });

        // This listener sends its results without a mode extra, unlike the member search, which
        // sends mode 1.
        SearchCustomer searchCustomer = new SearchCustomer(CustomerMenuActivity.this, new SearchCustomer.SearchCustomerListener() {
            @Override
            public void onCreateCustomer() {
                pDialog.dismiss();
                // Here onCreateCustomer opens CustomerInfoSCGFamilyActivity. That is the same
                // target the menu's new-customer item uses on non-tablet devices.
                Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoSCGFamilyActivity.class);
                startActivity(intent);
            }

            @Override
            public void onSearching() {
                pDialog.show();
            }

            @Override
            public void onFound() {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }


            @Override
            public void onSelectedCustomer(SearchCustomerModel model) {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoActivity.class);

                Gson gson = new Gson();
                String info = gson.toJson(model);

                intent.putExtra("customerInfo", info);

                startActivity(intent);

            }

            @Override
            public void onInfoCustomer(SearchCustomerModel model) {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoActivity.class);
                intent.putExtra("customerInfo", new Gson().toJson(model));
                startActivity(intent);
            }
        });
        LinearLayout llRoot = ((LinearLayout) dialogSearchCustomer.findViewById(R.id.llRoot));
        llRoot.addView(searchCustomer.getLayout());

        dialogSearchCustomer.show();
    }

    private void showDialogCreateCustomer() {
        // Built fresh on each open. A new CreateCustomer replaces the field each time, and
        // isValidate and getRequest read whichever instance is current.
        dialogCreateCustomer = new Dialog(CustomerMenuActivity.this);
        dialogCreateCustomer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCreateCustomer.setContentView(R.layout.activity_new_customer);
        dialogCreateCustomer.setCancelable(true);

        createCustomer = new CreateCustomer(this, null);
        LinearLayout llRoot = ((LinearLayout) dialogCreateCustomer.findViewById(R.id.llRoot));
        llRoot.addView(createCustomer.getLayout());

        LinearLayout llContainerSave = (LinearLayout) dialogCreateCustomer.findViewById(R.id.llContainerSave);
        llContainerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save runs only after isValidate passes. Any exception from processCreateCustomer
                // is caught and dropped, so the dialog stays open.
                if (isValidate(createCustomer)) {
                    try {
                        processCreateCustomer();
                    } catch (Exception e) {

                    }

                }
            }
        });

        // This ivBack is the dialog's own view; the local variable hides the activity field of the
        // same name.
        ImageView ivBack = (ImageView) dialogCreateCustomer.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCreateCustomer.dismiss();
            }
        });

        dialogCreateCustomer.show();
    }

    private boolean isValidate(CreateCustomer createCustomer) {
        // Every check runs even after one fails, so all empty fields show their errors together.
        // The flag is set back to true only by the first check, so any later failure keeps the
        // result false.
        boolean isValidate = true;

        if (TextUtils.isEmpty(createCustomer.edtIdHouse.getEditText().getText().toString())) {
            createCustomer.edtIdHouse.showError();
            isValidate = false;
        } else {
            isValidate = true;
        }
        if (TextUtils.isEmpty(createCustomer.edtName.getEditText().getText().toString())) {
            createCustomer.edtName.showError();
            isValidate = false;
        }
        if (TextUtils.isEmpty(createCustomer.edtReference.getEditText().getText().toString())) {
            createCustomer.edtReference.showError();
            isValidate = false;
        }

        if (TextUtils.isEmpty(createCustomer.edtName.getEditText().getText().toString())) {
            createCustomer.edtName.showError();
            isValidate = false;
        }

        // Telephone rules, by text length. 1 to 9 characters is rejected unless jTelephone already
        // holds an entry. 10 or more characters is appended to jTelephone as {"Value": text}.
        // Empty text is rejected unless jTelephone holds an entry. For example, "0812345678" (10
        // characters) is appended. A number already in jTelephone is not appended again.
        if (createCustomer.edtTel.getText().toString().length() > 0 && createCustomer.edtTel.getText().toString().length() < 10) {

            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {

                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                isValidate = false;
            }
        } else if (createCustomer.edtTel.getText().toString().length() >= 10) {
            // A number of 10 or more characters is stored into jTelephone as a side effect of
            // validation, even if a later check fails. getRequest then sends that list.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Value", createCustomer.edtTel.getText().toString());
                boolean isAdded = false;
                for (int i = 0; i < createCustomer.jTelephone.length(); i++) {
                    JSONObject jTel = createCustomer.jTelephone.optJSONObject(i);
                    if (jTel != null && createCustomer.edtTel.getText().toString().equals(jTel.optString("Value"))) {
                        isAdded = true;
                        break;
                    }
                }
                if (!isAdded) {
                    createCustomer.jTelephone.put(jsonObject);
                }

            } catch (Exception e) {

            }

        } else {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์");
                isValidate = false;
            }
        }

        // Each address spinner fails when the text of its selected item equals the literal
        // compared here. Every failing spinner calls toastMessage with its own text.
        if (createCustomer.spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก จังหวัด");
            isValidate = false;
        }
        if (createCustomer.spnDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
            isValidate = false;
        }
        if (createCustomer.spnSubDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
            isValidate = false;
        }
        if (createCustomer.spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
            isValidate = false;
        }


        return isValidate;
    }

    /**
     * Builds the create-customer body from the current createCustomer form. IdType is C for rd1
     * and T for rd2, and it is left out when neither is checked. Any exception makes this method
     * return null, which processCreateCustomer treats as do-not-send.
     */
    private JSONObject getRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Name", createCustomer.edtName.getEditText().getText().toString());

            if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jsonObject.put("IdType", "C");
            } else if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jsonObject.put("IdType", "T");
            }
            jsonObject.put("IdValue", createCustomer.edtReference.getEditText().getText().toString());

            JSONObject jBillingAddress = new JSONObject();

            jBillingAddress.put("HouseNo", createCustomer.edtIdHouse.getEditText().getText().toString());
            jBillingAddress.put("Building", createCustomer.edtMoo.getEditText().getText().toString());
            jBillingAddress.put("Street", createCustomer.edtStreet.getEditText().getText().toString());
            // Spinner positions index straight into each lookup's getAllData list, so the spinner
            // and that list must hold the same rows in the same order. For example, province
            // position 3 reads row 3's ID column. An out-of-range position throws, and the method
            // returns null.
            int position = createCustomer.spnProvince.getSelectedItemPosition();
            ContentValues province = createCustomer.getProvince.getAllData().get((position));
            jBillingAddress.put("ProvinceId", province.getAsString(createCustomer.getProvince.ID));
            position = createCustomer.spnDistricts.getSelectedItemPosition();
            ContentValues district = createCustomer.getDistrict.getAllData().get((position));
            jBillingAddress.put("DistrictId", district.getAsString(createCustomer.getDistrict.ID));
            position = createCustomer.spnSubDistricts.getSelectedItemPosition();
            ContentValues sub = createCustomer.getSubDistrict.getAllData().get((position));
            jBillingAddress.put("SubDistrictId", sub.getAsString(createCustomer.getSubDistrict.ID));
            position = createCustomer.spnIdPost.getSelectedItemPosition();
            ContentValues zipCode = createCustomer.getZipCode.getAllData().get((position));
            jBillingAddress.put("PostalId", zipCode.getAsString(createCustomer.getZipCode.ID));


            // The list sent is the same JSONArray that isValidate may have just extended with the
            // typed number.
            jsonObject.put("TelephoneList", createCustomer.jTelephone);
            jsonObject.put("Fax", createCustomer.edtFax.getText().toString());
            jsonObject.put("Email", createCustomer.edtEmail.getText().toString());
            jsonObject.put("LineId", createCustomer.edtLineId.getText().toString());
            jsonObject.put("BillingAddress", jBillingAddress);
            jsonObject.put("Remark", createCustomer.edtNote.getText());

            return jsonObject;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Posts getRequest's body to URL_CREATE_CUSTOMER with the success toast on and the progress
     * dialog off. Only onSuccess(JSONObject) acts on the response.
     */
    private void processCreateCustomer() {

        try {
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_CREATE_CUSTOMER;
            JSONObject jsonObject = getRequest();
            apiMangerParams.jRequest = jsonObject;
            // A null body means getRequest hit an exception; returning here sends no request.
            if (apiMangerParams.jRequest == null) {
                return;
            }
            apiMangerParams.isShowToastSuccess = true;
            apiMangerParams.isShowDialog = false;

            ApiManager apiManager = new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jObj) {


                    // Only tablets act on success, since the create dialog opens only there. The
                    // response's CustomerGUID and CustomerCode are wrapped in a
                    // SearchCustomerModel with an empty channel and passed on with mode 0.
                    if (isTablet()) {
                        try {
                            String customerGUID = jObj.getString("CustomerGUID");
                            String customerCode = jObj.getString("CustomerCode");

                            SearchCustomerModel model = new SearchCustomerModel();
                            model.GUID = customerGUID;
                            model.code = customerCode;
                            model.channel = "";
                            Gson gson = new Gson();
                            String info = gson.toJson(model);

                            Intent intent = new Intent(CustomerMenuActivity.this, CustomerInfoActivity.class);
                            intent.putExtra("customerInfo", info);
                            intent.putExtra("mode", 0);

                            intent.putExtra("mode",0);
                            startActivity(intent);

                            // finish() closes this screen, so going back from CustomerInfoActivity
                            // does not return here. If getString finds no such key it throws
                            // before this line, and the exception is only logged, leaving this
                            // screen open.
                            finish();
                        } catch (Exception e) {
                            Log("ex = " + e.toString());
                        }
                    }
                }

                @Override
                public void onSuccess(String strResponse) {

                }

                @Override
                public void onFail(JSONObject jObj) {
                }

                @Override
                public void onUpdateView(JSONObject jObj) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {

        }


    }

    private void processSavePreOrder() {
    }


}
