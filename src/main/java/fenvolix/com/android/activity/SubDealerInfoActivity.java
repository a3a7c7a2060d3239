/*
 * Shows one sub-dealer customer's details before checkout and lets the user pick and illustrate a
 * shipping address. onCreate reads a serialized SearchCustomerModel from the intent, and
 * initialValue posts it to the customer-detail endpoint. The response becomes customerInfoModel,
 * which the blind* methods render into read-only fields, a telephone list, a billing address and
 * one radio row per shipping address. The IsSelected flags on those addresses decide which address
 * receives uploaded or removed map images, which address passes validation, and which GUID goes
 * into the update request. Next posts that request and opens the order summary; Save confirms and
 * then submits through the base class. Most handlers share customerInfoModel and the static
 * ShareData models, and assume the detail response has already arrived.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.CloseCustomerCreateEvent;
import fenvolix.com.android.EventBusCustom.CloseCustomerInfoEvent;
import fenvolix.com.android.EventBusCustom.CloseCustomerSearchEvent;
import fenvolix.com.android.EventBusCustom.CloseSearchCustomerResultEvent;
import fenvolix.com.android.EventBusCustom.ShippingAddressEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.SearchCustomerModel;
import fenvolix.com.android.model.ShippingAddressesModel;
import fenvolix.com.android.model.TelephoneModel;
import fenvolix.com.android.object.CreateCustomer;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ImagePicker;
import fenvolix.com.android.object.SearchCustomer;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Registered with EventBus from onCreate until onDestroy, so a ShippingAddressEvent posted while
 * it is alive reloads the customer from the server.
 */
public class SubDealerInfoActivity extends BaseOnActivity {

    EditTextCustom edtSearch, edtFax, edtEmail, edtLineId, edtNote;
    InputFieldView edtIdHouse, edtMoo, edtRoad, edtReference;
    LinearLayout llRootAddress, llAddress, llTel, llRootTel, llNote,llMapImage,llTypeLogistic;

    EditTextCustom edtTel;

    RadioGroup rdGroup;

    TextView tvProvince, tvAmpure, tvTambon, tvIdPost;
    TextView tvTopicAddressError;
    Button btnCheckSCGId, btnNext, btnSave;
    Button btnAddAddress,btnAddAddressShipping,btnAddImage;
    ProgressDialog pDialog, progressDialog;
    Switch swAddAddress;
    ImageButton ivAddTel;

    Spinner spnProvince, spnDistrict, spnSubDistrict, spnIdPost;
    /**
     * Lookup helpers bound to the four address spinners. The shipping-address prefill reads the
     * selected row's "ID" from them when a billing ID is empty, so a row index must match its
     * spinner position.
     */
    GetDataMaster getProvince, getDistrict, getSubDistrict, getZipCode;

    /**
     * Stays null until the detail request succeeds. It is replaced on every reload, and blindInfo
     * also publishes it as ShareData.customerModel, so both names point to the same object.
     */
    CustomerInfoModel customerInfoModel;

    ImageView ivBack, ivCheckSCGID;
    Dialog dialog,dlgSave,dialogTypeImage,dialogTypeCustom;

    /**
     * Starts at -1 and becomes 1 when the intent has a "mode" key. A value of 2 makes the address
     * radios and id-type group read-only in blindInfo and blindDataShippingAddress.
     */
    int stageInformation = -1;
    ImageView ivStep;
    /**
     * Holds the last bitmap returned by the camera or the gallery. getBase64 encodes it for
     * processUpload.
     */
    Bitmap bmp;
    /**
     * Request code for the gallery picker. Camera captures use the literal 235, and
     * onActivityResult dispatches on both.
     */
    private static final int PICK_IMAGE_ID = 234;

    TextView tvIdCustomer,tvMenuCustomer,tvName,tvErrorReference,tvErrorTel;

    /**
     * Parsed from the "customerInfo" extra. initialValue reads GUID, code and channelCode from it,
     * so without this extra no detail request is sent.
     */
    SearchCustomerModel searchCustomModel;
    CreateCustomer createCustomer;

    PopupWindow popupWindow;
    PopupMenu popupMenu;
    View vRootMapImage;

    /**
     * The order of steps matters. Views are bound in initial before listeners are attached in
     * initialEvent, and both happen before initialValue starts the network call whose callback
     * writes into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_dealer_info);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // On phones, clears the isOnClick flag on every product in the shared cart before the
            // portrait layout is used.
            for(int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                ShareData.cartModel.arLstProductModel.get(i).isOnClick = false;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the presence of the key counts, not its value. processCreateCustomer passes
            // mode 0, and that still sets stageInformation to 1.
            if (bundle.containsKey("mode")) {
                stageInformation = 1;
            }
            if (bundle.containsKey("customerInfo")) {
                searchCustomModel = new Gson().fromJson(bundle.getString("customerInfo"), SearchCustomerModel.class);
            }
        }
        initial();
        initialEvent();
        initialValue(false);
    }

    /**
     * Binds every view once, configures the 13-digit reference field, and then drops into
     * initialStage to make the page read-only.
     */
    private void initial() {
        ivCheckSCGID = findViewById(R.id.ivCheckSCGID);

        ivAddTel = findViewById(R.id.ivAddTel);
        edtTel = findViewById(R.id.edtTel);
        btnNext = findViewById(R.id.btnNext);
        btnSave = findViewById(R.id.btnSave);
        // The save label joins fixed text with whatever the base class getMenuByTypeUser(-2)
        // returns for the current user type.
        btnSave.setText("บันทึก"+getMenuByTypeUser(-2));
        btnNext.setText("ดำเนินการต่อ");
        pDialog = new ProgressDialog(this);
        rdGroup = findViewById(R.id.rdGroup);
        btnNext.setEnabled(true);
        btnSave.setEnabled(true);


        tvProvince = findViewById(R.id.tvProvince);
        tvAmpure = findViewById(R.id.tvAmphure);
        tvTambon = findViewById(R.id.tvTambon);
        tvIdPost = findViewById(R.id.tvIdPost);

        btnAddImage = findViewById(R.id.btnAddImage);
        btnCheckSCGId = findViewById(R.id.btnCheckSCGId);
        btnAddAddress = findViewById(R.id.btnAddAddress);
        btnAddAddressShipping = findViewById(R.id.btnAddAddressShipping);
        edtSearch = findViewById(R.id.edtSearch);
        edtFax = findViewById(R.id.edtFax);
        edtEmail = findViewById(R.id.edtEmail);
        edtLineId = findViewById(R.id.edtLineId);
        edtNote = findViewById(R.id.edtNote);

        edtIdHouse = findViewById(R.id.edtIdHouse);
        edtMoo = findViewById(R.id.edtMoo);
        edtRoad = findViewById(R.id.edtRoad);
        edtReference = findViewById(R.id.edtReference);
        llNote = findViewById(R.id.llNote);
        llNote.setVisibility(View.GONE);

        // A LengthFilter of 13 drops any character typed past the thirteenth. Together with the
        // number input type and the done action, this shapes the reference field as a fixed-length
        // numeric id.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(13);
        edtReference.getEditText().setFilters(FilterArray);
        edtReference.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        edtReference.getEditText().setBackground(null);
        edtReference.setErrorText("กรุณากรอกข้อมูลให้ครบ");

        tvIdCustomer = findViewById(R.id.tvIdCustomer);
        tvMenuCustomer = findViewById(R.id.tvMenuCustomer);
        tvName = findViewById(R.id.tvName);
        tvErrorReference = findViewById(R.id.tvErrorReference);
        tvErrorTel = findViewById(R.id.tvErrorTel);
        tvTopicAddressError = findViewById(R.id.tvTopicAddressError);
        tvTopicAddressError.setVisibility(View.GONE);
        swAddAddress = findViewById(R.id.swAddAddress);

        spnProvince = findViewById(R.id.spnProvince);
        spnDistrict = findViewById(R.id.spnAmphure);
        spnSubDistrict = findViewById(R.id.spnTambon);
        spnIdPost = findViewById(R.id.spnIdPost);

        llRootAddress = findViewById(R.id.llRootAddressShipping);
        llMapImage = findViewById(R.id.llMapImage);

        llAddress = findViewById(R.id.llAddress);
        llTel = findViewById(R.id.llTel);
        llTypeLogistic = findViewById(R.id.llTypeLogistic);
        llRootTel = findViewById(R.id.llRootTel);
        ivStep = findViewById(R.id.ivStep);
        ivBack = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        initialStage();
    }

    /**
     * Puts the screen into display mode. Contact, address and reference inputs are disabled, the
     * phone-entry row and the check button are hidden, and btnAddImage is made INVISIBLE so it
     * keeps its layout space until checkedChangeListener shows it.
     */
    private void initialStage() {
        edtSearch.setBackground(null);
        setDisable(edtSearch);
        setDisable(edtFax);
        setDisable(edtEmail);
        setDisable(edtLineId);
        setDisable(edtNote);
        setDisable(edtTel);
        setDisable(edtIdHouse.getEditText());
        setDisable(edtMoo.getEditText());
        setDisable(edtReference.getEditText());
        spnProvince.setBackground(null);
        spnDistrict.setBackground(null);
        spnSubDistrict.setBackground(null);
        spnIdPost.setBackground(null);
        setDisable(spnProvince);
        setDisable(spnDistrict);
        setDisable(spnSubDistrict);
        setDisable(spnIdPost);
        llRootTel.setVisibility(View.GONE);
        btnCheckSCGId.setVisibility(View.GONE);
        btnAddImage.setVisibility(View.INVISIBLE);
        ivAddTel.setVisibility(View.INVISIBLE);
        ivAddTel.setFocusable(true);
        ivAddTel.setFocusableInTouchMode(true);
    }

    /**
     * setEnable and setDisable only toggle View.setEnabled. They keep the stage code readable
     * across EditText, spinner and button targets.
     */
    private void setEnable(View view) {
        view.setEnabled(true);
    }

    private void setDisable(View view) {
        view.setEnabled(false);
    }

    /**
     * Attaches every click and change listener. Several of these listeners dereference
     * customerInfoModel, so their effects depend on the detail response having arrived.
     */
    private void initialEvent() {

        // On tablets the logistics-type row is hidden, and the step indicator image is picked by
        // isPrompPlus: one drawable for that mode and another otherwise.
        if (isTablet()) {
            if (llTypeLogistic != null) {
                llTypeLogistic.setVisibility(View.GONE);
            }

            if (ivStep != null) {
                if (isPrompPlus())
                    ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_sub_2));
                else
                    ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_2));
            } else {
                if (isPrompPlus())
                    ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_sub_2));
                else
                    ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_2));
            }
        }

        btnCheckSCGId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSCGID();
            }
        });

        edtSearch.addTextChangedListener(textWatcher);
        // Next runs isValidate first. Only a customer with at least one shipping address and one
        // selected address goes on to processUpdateCustomer.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (isValidate()) {
                    BaseOnActivity.getInstance().Log("valid");
                    processUpdateCustomer(1);
                } else {
                    BaseOnActivity.getInstance().Log("not valid");
                }
            }
        });

        swAddAddress.setOnCheckedChangeListener(checkedChangeListener);

        // Save uses the same validation, then asks for confirmation in a dialog before anything is
        // submitted.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValidate()) {
                    dlgSave = new Dialog(SubDealerInfoActivity.this, R.style.dialog_theme);
                    dlgSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlgSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    if (dlgSave.getWindow() != null) {
                        // The dialog width is 80% of the screen width, truncated to an int. For
                        // example, a 1080 px wide screen gives 864 px, and the height wraps its
                        // content.
                        dlgSave.getWindow().setLayout((int) ((getScreenWidth()*0.80)), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    dlgSave.setContentView(R.layout.dialog_alert);

                    TextView tvConfirm = dlgSave.findViewById(R.id.tvConfirm);
                    TextView tvCancel = dlgSave.findViewById(R.id.tvCancel);
                    TextView tvTitle = dlgSave.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                    TextView tvMessage = dlgSave.findViewById(R.id.tvMessage);

                    tvTitle.setText("ยืนยันการบันทึกใบเสนอราคา");
                    tvMessage.setText("ต้องการบันทึกข้อมูลในตะกร้าเป็นใบเสนอราคาหรือไม่ ?");

                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Publishes the current model to ShareData.customerModel before
                            // processSavePreOrder hands off to the base class submit.
                            ShareData.customerModel = customerInfoModel;
                            processSavePreOrder();

                            dlgSave.dismiss();
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dlgSave.dismiss();
                        }
                    });
                    dlgSave.show();

                }

            }
        });

        // Offers search-customer and new-customer actions. API 21 and above get a PopupMenu
        // handled by onMenuCustomer, and older versions get a dialog with the same two choices.
        tvMenuCustomer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= 21) {
                    popupMenu = new PopupMenu(SubDealerInfoActivity.this, view);
                    popupMenu.setOnDismissListener(new OnDismissListener());
                    popupMenu.setOnMenuItemClickListener(new onMenuCustomer());
                    popupMenu.inflate(R.menu.customer_menu);
                    popupMenu.show();
                } else {
                    dialogTypeCustom = new Dialog(SubDealerInfoActivity.this);
                    dialogTypeCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogTypeCustom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogTypeCustom.setCanceledOnTouchOutside(true);
                    dialogTypeCustom.setContentView(R.layout.popup_type_customer);
                    dialogTypeCustom.show();


                    TextView menuNewCustomer = dialogTypeCustom.findViewById(R.id.menuNewCustomer);
                    menuNewCustomer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tablets show the create form in a dialog over this screen. Phones
                            // first post close events to the other customer screens and then start
                            // the create activity.
                            if (isTablet()) {
                                showDialogCreateCustomer();
                            } else {
                                EventBus.getDefault().post(new CloseCustomerSearchEvent());
                                EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                                EventBus.getDefault().post(new CloseCustomerCreateEvent());
                                Intent intent = new Intent(SubDealerInfoActivity.this, CustomerInfoSCGFamilyActivity.class);
                                startActivity(intent);
                            }
                        }
                    });


                    TextView menuSearchCustomer = dialogTypeCustom.findViewById(R.id.menuSearchCustomer);
                    menuSearchCustomer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isTablet()) {
                                showDialogSearchCustomer();
                            } else {
                                EventBus.getDefault().post(new CloseCustomerSearchEvent());
                                EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                                Intent intent = new Intent(SubDealerInfoActivity.this, CustomerSearchActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }

            }
        });

        // Adding an image needs a selected shipping address, and that address must have a free
        // image slot.
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {

                // When the address list itself is null, getCurrentShippingAddress returns a fresh
                // empty model instead of null. That passes this check, and all three slots then
                // count as empty.
                ShippingAddressesModel shippingAddressesModel = getCurrentShippingAddress();
                if (shippingAddressesModel == null) {
                    toastMessage("กรุณาเลือกที่อยู่จัดส่ง");
                    tvTopicAddressError.setVisibility(View.VISIBLE);
                    return;
                }
                tvTopicAddressError.setVisibility(View.GONE);
                // Adding is allowed while any of the three slots is empty. For example, with
                // Image1 and Image2 set and Image3 empty it is allowed, and with all three set the
                // toast is shown instead.
                boolean isEnableAddImage = (TextUtils.isEmpty(shippingAddressesModel.Image1)
                        || (TextUtils.isEmpty(shippingAddressesModel.Image2))
                        || (TextUtils.isEmpty(shippingAddressesModel.Image3)));
                if (isEnableAddImage) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        popupMenu = new PopupMenu(SubDealerInfoActivity.this, view);
                        popupMenu.setOnDismissListener(new OnDismissListener());
                        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                        popupMenu.inflate(R.menu.profile_menu);
                        popupMenu.show();
                    } else {

                        dialogTypeImage = new Dialog(SubDealerInfoActivity.this);
                        dialogTypeImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogTypeImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogTypeImage.setCanceledOnTouchOutside(true);
                        dialogTypeImage.setContentView(R.layout.popup_type_image);

                        TextView tvTakePicture = dialogTypeImage.findViewById(R.id.tvTakePicture);
                        tvTakePicture.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("RestrictedApi")
                            @Override
                            public void onClick(View view) {

                                Intent intent = ImagePicker.getStartTakePhoto(SubDealerInfoActivity.this);
                                // Request code 235 marks a camera capture. onActivityResult treats
                                // it like PICK_IMAGE_ID and uploads the result.
                                startActivityForResult(intent, 235);
                                dialogTypeImage.dismiss();
                            }
                        });

                        TextView tvGallery = dialogTypeImage.findViewById(R.id.tvGallery);
                        tvGallery.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("RestrictedApi")
                            @Override
                            public void onClick(View view) {

                                Intent intent = ImagePicker.getPickImageIntent(SubDealerInfoActivity.this);
                                startActivityForResult(intent, PICK_IMAGE_ID);
                                dialogTypeImage.dismiss();
                            }
                        });
                        dialogTypeImage.show();
                    }

                } else {
                    toastMessage("ไม่สามารถเพิ่มรูปภาพได้");
                }


            }


        });

        // Appends the typed number to the in-memory telephone list and re-renders the list.
        // Nothing is sent to the server here; the number only goes out in getRequest.
        ivAddTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The number must have at least 10 characters. A 9-character entry shows the
                // inline error and leaves the list unchanged.
                if (!TextUtils.isEmpty(edtTel.getText().toString()) && (edtTel.getText().length() >= 10)) {
                    TelephoneModel telephoneModel = new TelephoneModel();

                    telephoneModel.Value = edtTel.getText().toString();

                    customerInfoModel.telephoneModel.add(telephoneModel);

                    blindDataTel();
                    tvErrorTel.setVisibility(View.GONE);
                    Toast.makeText(getInstance(), "เพิ่มเบอร์โทรศัพท์ สำเร็จ", Toast.LENGTH_SHORT).show();
                } else {
                    tvErrorTel.setText("กรุณาระบุเบอร์โทรศัพท์ให้ถูกต้อง");
                    tvErrorTel.setVisibility(View.VISIBLE);
                }

            }
        });

        // Opens the address editor in mode 0 for a new address of this customer. The press is
        // ignored until the detail response has arrived.
        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customerInfoModel == null) return;
                Intent intent = new Intent(SubDealerInfoActivity.this, CreateAddressActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("customerGUID",customerInfoModel.customerGUID);
                intent.putExtra("customerCode",customerInfoModel.customerCode);
                startActivity(intent);
            }
        });

        // Prefills a new shipping address from the billing address and opens the editor in mode 3.
        // Each field uses the billing value when it is present and falls back to the current input
        // or spinner otherwise.
        btnAddAddressShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerInfoModel == null) return;
                ShippingAddressesModel shippingAddressesModel = new ShippingAddressesModel();

                if(TextUtils.isEmpty(customerInfoModel.name)) {
                    shippingAddressesModel.ContactName = tvName.getText().toString();
                } else {
                    shippingAddressesModel.ContactName = customerInfoModel.name;
                }

                // The fallback turns the spinner position into a row of the province lookup and
                // takes its "ID". The district, sub-district and postal branches below do the same
                // with their own lookup helpers.
                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.ProvinceId)) {
                    int provinceId = spnProvince.getSelectedItemPosition();
                    ContentValues contentValues = (ContentValues) getProvince.getAllData().get(provinceId);
                    shippingAddressesModel.ProvinceId = contentValues.getAsString("ID");
                } else {
                    shippingAddressesModel.ProvinceId = customerInfoModel.billingAddressModel.ProvinceId;
                }

                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.DistrictID)) {
                    int districtId = spnDistrict.getSelectedItemPosition();
                    ContentValues contentValuesDistrict = (ContentValues) getDistrict.getAllData().get(districtId);
                    shippingAddressesModel.DistrictID = contentValuesDistrict.getAsString("ID");
                } else {
                    shippingAddressesModel.DistrictID = customerInfoModel.billingAddressModel.DistrictID;
                }

                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.SubDistrictID) ) {
                    int subDistrictId = spnSubDistrict.getSelectedItemPosition();
                    ContentValues contentValuesSubDistrict = (ContentValues) getSubDistrict.getAllData().get(subDistrictId);
                    shippingAddressesModel.SubDistrictID = contentValuesSubDistrict.getAsString("ID");
                } else {
                    shippingAddressesModel.SubDistrictID = customerInfoModel.billingAddressModel.SubDistrictID;
                }


                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.PostalId) ) {
                    int zipCodeId = spnIdPost.getSelectedItemPosition();
                    ContentValues contentValuesZipCode = (ContentValues) getZipCode.getAllData().get(zipCodeId);
                    shippingAddressesModel.PostalId = contentValuesZipCode.getAsString("ID");
                } else {
                    shippingAddressesModel.PostalId = customerInfoModel.billingAddressModel.PostalId;
                }

                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.Building)) {
                    shippingAddressesModel.BuildingNo = edtMoo.getEditText().getText().toString();
                } else {
                    shippingAddressesModel.BuildingNo = customerInfoModel.billingAddressModel.Building;
                }

                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.Street)) {
                    shippingAddressesModel.Street = edtRoad.getEditText().getText().toString();
                } else {
                    shippingAddressesModel.Street = customerInfoModel.billingAddressModel.Street;
                }

                if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.HouseNo)) {
                    shippingAddressesModel.HouseNo = edtIdHouse.getEditText().getText().toString();
                } else {
                    shippingAddressesModel.HouseNo = customerInfoModel.billingAddressModel.HouseNo;
                }

                // Only the first telephone in the list becomes the contact number of the new
                // address.
                if(customerInfoModel.telephoneModel.size() > 0) {
                    shippingAddressesModel.Telephone = customerInfoModel.telephoneModel.get(0).Value;
                }


                String value = new Gson().toJson(shippingAddressesModel);



                Intent intent = new Intent(SubDealerInfoActivity.this, CreateAddressActivity.class);
                intent.putExtra("mode",3);
                intent.putExtra("shippingAddressesModel",value);
                intent.putExtra("customerGUID",customerInfoModel.customerGUID);
                startActivity(intent);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns true only when the address list is non-null and non-empty and at least one address
     * is flagged IsSelected. Each failure shows a toast and scrolls the error label into view.
     */
    private boolean isValidate() {
        if (customerInfoModel == null) {
            return false;
        }

        if (customerInfoModel.shippingAddressesModel != null) {
            boolean isAddress = false;
            boolean isSelected = false;
            // Both checks run even after the first fails. With an empty list the loop finds
            // nothing, so the select message replaces the create message. With one unselected
            // address, isAddress is true and isSelected is false, so the result is false.
            if (customerInfoModel.shippingAddressesModel.size() <= 0) {
                toastMessage("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");

                findViewById(R.id.tvTopicAddress);
                // Asks the label's parent to give it focus, which scrolls an enclosing scroll
                // container to the error.
                tvTopicAddressError.getParent().requestChildFocus(tvTopicAddressError, tvTopicAddressError);
                String text = "กรุณา สร้างที่อยู่ในการจัดส่งสินค้า";
                tvTopicAddressError.setText(text);
                tvTopicAddressError.setVisibility(View.VISIBLE);
            } else {
                isAddress = true;
            }

            boolean isDefaultAddress = false;
            for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                boolean blSelectedGUID = customerInfoModel.shippingAddressesModel.get(i).IsSelected;
                if (blSelectedGUID) {
                    isDefaultAddress = true;
                    break;
                }
            }
            if (!isDefaultAddress) {
                toastMessage("กรุณา เลือกที่อยู่ในการจัดส่งสินค้า");
                findViewById(R.id.tvTopicAddress);
                tvTopicAddressError.getParent().requestChildFocus(tvTopicAddressError, tvTopicAddressError);
                String text = "กรุณา เลือกที่อยู่ในการจัดส่งสินค้า";
                tvTopicAddressError.setText(text);
                tvTopicAddressError.setVisibility(View.VISIBLE);
            } else {
                isSelected = true;
            }

            return isAddress && isSelected;
        } else {
            toastMessage("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
            String text = "กรุณา สร้างที่อยู่ในการจัดส่งสินค้า";
            tvTopicAddressError.setText(text);
            tvTopicAddressError.setVisibility(View.VISIBLE);

            findViewById(R.id.tvTopicAddress);
            tvTopicAddressError.getParent().requestChildFocus(tvTopicAddressError, tvTopicAddressError);

        }
        return false;
    }

    /**
     * super.onBackPressed runs first and finishes this screen. Then the current form is
     * snapshotted through getRequest into the cart's customer model, and the main tab activity is
     * brought forward on its cart tab with CLEAR_TOP.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ShareData.hasCustomer = true;
        JSONObject jRequest = getRequest();
        ShareData.cartModel.customerInfoModel = new Gson().fromJson(jRequest.toString(), CustomerInfoModel.class);
        Intent intent = new Intent(SubDealerInfoActivity.this, TabMainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "TAB_CART");
        startActivity(intent);

    }

    /**
     * Fetches the customer detail for searchCustomModel under the current parent dealer. If the
     * intent carried no customerInfo, reading searchCustomModel throws; the exception is caught
     * and logged and no request is made.
     */
    private void initialValue(boolean isReload) {
        try {
            btnSave.setVisibility(View.VISIBLE);

            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerGUID", searchCustomModel.GUID);
            jRequest.put("CustCode", searchCustomModel.code);
            jRequest.put("Channel", searchCustomModel.channelCode);
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.url = ApiHelper.URL_CUSTOMER_DETAIL;
            apiMangerParams.isShowDialog = false;

            new ApiManager(this, new ApiManager.ApiManagerListener() {
                public void onFail(JSONObject jResponse) {

                }

                public void onUpdateView(JSONObject jResponse) {

                }

                public void onSuccess(String jResponse) {

                }

                public void onSuccess(JSONObject jResponse) {
                    BaseOnActivity.getInstance().Log("----start----");
                    Gson gson = new Gson();

                    // Each success replaces the whole model, so local edits such as added phones
                    // or the selected address are lost on reload.
                    customerInfoModel = gson.fromJson(jResponse.toString(), CustomerInfoModel.class);
                    customerInfoModel.channel = searchCustomModel.channelCode;
                    // Shipping addresses are rendered before the images because blindDataImageMap
                    // reads the IsSelected flags that the address list displays.
                    blindDataShippingAddress();
                    blindInfo();
                    blindDataTel();
                    blindDataBillingAddress();
                    blindDataImageMap();
                    BaseOnActivity.getInstance().Log("----end----");
                    // If the switch was unchecked, this fires checkedChangeListener, which copies
                    // isExitBilling into the shared models and redraws the images.
                    swAddAddress.setChecked(true);
                }


            }).doPostRequest(apiMangerParams);


        } catch (Exception e) {
            Log.e("", "" + e.toString());
        }
    }

    /**
     * Fills the identity and contact views and hides the parent row of each empty optional field.
     * Note that ShareData.customerModel becomes the same object as customerInfoModel here.
     */
    private void blindInfo() {
        ShareData.customerModel = customerInfoModel;
        tvName.setText(customerInfoModel.name);
        edtFax.setText(customerInfoModel.fax);
        edtEmail.setText(customerInfoModel.email);
        edtLineId.setText(customerInfoModel.LineId);
        if(TextUtils.isEmpty(customerInfoModel.customerCode)) {
            ViewGroup viewGroupParent = (ViewGroup) tvIdCustomer.getParent();
            viewGroupParent.setVisibility(View.GONE);
        } else {
            tvIdCustomer.setText("รหัสลูกค้า "+customerInfoModel.customerCode);
            ViewGroup viewGroupParent = (ViewGroup) tvIdCustomer.getParent();
            viewGroupParent.setVisibility(View.VISIBLE);
        }
        // An idType of "C" checks rd1 and "T" checks rd2. In stage 2 the other radio is hidden and
        // the group is disabled; any other idType leaves the group untouched.
        if (customerInfoModel.idType != null) {
            if (customerInfoModel.idType.equals("C")) {

                if (stageInformation == 2) {
                    rdGroup.findViewById(R.id.rd2).setVisibility(View.GONE);

                    rdGroup.check(R.id.rd1);
                    rdGroup.setEnabled(false);
                } else {
                    rdGroup.check(R.id.rd1);
                }
            } else if (customerInfoModel.idType.equals("T")) {
                if (stageInformation == 2) {
                    rdGroup.findViewById(R.id.rd1).setVisibility(View.GONE);
                    rdGroup.check(R.id.rd2);

                    rdGroup.setEnabled(false);
                } else {
                    rdGroup.check(R.id.rd2);
                }
            }
        }

        if(TextUtils.isEmpty(customerInfoModel.idValue)) {
            ViewGroup viewGroupIdValue = (ViewGroup) edtReference.getEditText().getParent();
            viewGroupIdValue.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroupIdValue = (ViewGroup) edtReference.getEditText().getParent();
            viewGroupIdValue.setVisibility(View.VISIBLE);
            edtReference.getEditText().setText(customerInfoModel.idValue);
            edtReference.getEditText().setBackground(null);
        }

        if(TextUtils.isEmpty(customerInfoModel.Remark)) {
            ViewGroup viewGroupParent = (ViewGroup) edtNote.getParent();
            viewGroupParent.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroupParent = (ViewGroup) edtNote.getParent();
            viewGroupParent.setVisibility(View.VISIBLE);
            edtNote.setText(customerInfoModel.Remark);
        }

    }


    /**
     * Enables btnCheckSCGId while the search field has at least one character and disables it when
     * the field is cleared.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (edtSearch.getText().toString().length() > 0) {
                setActive(btnCheckSCGId);
            } else {
                setDisable(btnCheckSCGId);
            }
        }
    };

    /**
     * Writes the switch state into three models: the cart's customer, ShareData.customerModel and
     * the local model. All three must be non-null when the switch changes.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            ShareData.cartModel.customerInfoModel.isExitBilling = b;
            ShareData.customerModel.isExitBilling = b;
            customerInfoModel.isExitBilling = b;
            // When checked, the shipping address section is hidden. In both states the image
            // button becomes visible.
            if (b) {
                btnAddImage.setVisibility(View.VISIBLE);
                llRootAddress.setVisibility(View.GONE);
            } else {
                btnAddImage.setVisibility(View.VISIBLE);
                llRootAddress.setVisibility(View.VISIBLE);
            }
            // The image source depends on isExitBilling, so the thumbnails are rebuilt after each
            // toggle.
            blindDataImageMap();
        }
    };

    /**
     * Posts the search text to the check endpoint behind pDialog. Success shows the check icon,
     * and every callback path dismisses the dialog.
     */
    private void checkSCGID() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", edtSearch.getText().toString());

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_CHECK_SCGID;
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.isShowDialog = false;
            pDialog.show();
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                public void onFail(JSONObject jResponse) {
                    pDialog.dismiss();
                }

                public void onUpdateView(JSONObject jResponse) {
                    pDialog.dismiss();
                }

                public void onSuccess(String jResponse) {
                    pDialog.dismiss();
                }

                public void onSuccess(JSONObject jResponse) {

                    try {
                        ivCheckSCGID.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        ivCheckSCGID.setVisibility(View.GONE);
                        Log.e("", "ex = " + e.toString());
                    }
                    pDialog.dismiss();
                }

            }).doPostRequest(apiMangerParams);

        } catch (Exception e) {
            pDialog.dismiss();
        }
    }


    /**
     * Creates a province lookup bound to spnProvince with the placeholder entry, preselects the
     * billing ProvinceId, and hands it the province request.
     */
    private void getProvince() {
        getProvince = new GetDataMaster("กรุณาเลือก", this, spnProvince, new GetDataMaster.ItemSelectedListener() {

            @Override
            public void onSelectedItem(String id, String name) {

            }
        });

        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_PROVINCE;
        getProvince.setCode(customerInfoModel.billingAddressModel.ProvinceId);
        getProvince.setApiParam(apiMangerParams);
    }

    /**
     * When the billing address has no DistrictID, the province id itself is passed to setCode as
     * the preselection.
     */
    private void getDistrict(String provinceId) {
        getDistrict = new GetDataMaster("กรุณาเลือก", this, spnDistrict, new GetDataMaster.ItemSelectedListener() {

            @Override
            public void onSelectedItem(String id, String name) {

            }
        });

        try {

            JSONObject jObj = new JSONObject();
            jObj.put("value", provinceId);
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_DISTRICTS;
            apiMangerParams.jRequest = jObj;
            if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.DistrictID)) {
                getDistrict.setCode(provinceId);
            } else {
                getDistrict.setCode(customerInfoModel.billingAddressModel.DistrictID);
            }

            getDistrict.setApiParam(apiMangerParams);
        } catch (Exception e) {
            Log.e("getDistrict", "ex = " + e.toString());
        }
    }

    /**
     * Same pattern one level down: the district id is sent as "value", and the billing
     * SubDistrictID is preselected when present.
     */
    private void getSubDistrict(String districtId) {
        getSubDistrict = new GetDataMaster("กรุณาเลือก", this, spnSubDistrict, new GetDataMaster.ItemSelectedListener() {

            @Override
            public void onSelectedItem(String id, String name) {

            }
        });
        try {

            JSONObject jObj = new JSONObject();
            jObj.put("value", districtId);
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_SUB_DISTRICTS;
            apiMangerParams.jRequest = jObj;
            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.SubDistrictID)) {
                getSubDistrict.setCode(districtId);
            } else {
                getSubDistrict.setCode(customerInfoModel.billingAddressModel.SubDistrictID);
            }


            getSubDistrict.setApiParam(apiMangerParams);
        } catch (Exception e) {
            Log.e("getSubDistrict", "ex = " + e.toString());
        }
    }

    /**
     * Loads postal codes for the sub-district. The billing PostalId is preselected when present,
     * otherwise the sub-district id is passed to setCode.
     */
    private void getZipCode(String subDistrictId) {
        getZipCode = new GetDataMaster("กรุณาเลือก", this, spnIdPost, new GetDataMaster.ItemSelectedListener() {

            @Override
            public void onSelectedItem(String id, String name) {

            }
        });
        try {

            JSONObject jObj = new JSONObject();
            jObj.put("value", subDistrictId);
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_POSTAL;
            apiMangerParams.jRequest = jObj;
            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.PostalId)) {
                getZipCode.setCode(subDistrictId);

            } else {
                getZipCode.setCode(customerInfoModel.billingAddressModel.PostalId);
            }

            getZipCode.setApiParam(apiMangerParams);
        } catch (Exception e) {
        }
    }

    /**
     * Clears llTel and inflates one disabled row per telephone entry with a non-empty value. For
     * example, a list with one empty value and two numbers yields two rows.
     */
    private void blindDataTel() {
        llTel.removeAllViews();

        if (customerInfoModel.telephoneModel == null) {
            return;
        }

        for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
            if (TextUtils.isEmpty(customerInfoModel.telephoneModel.get(i).Value))
                continue;

            View view = getLayoutInflater().inflate(R.layout.item_tel, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10 is a raw int and so is in pixels, not dp.
            layoutParams.topMargin = 10;
            view.setLayoutParams(layoutParams);

            EditTextCustom edtTel = view.findViewById(R.id.edtTel);
            edtTel.setText(customerInfoModel.telephoneModel.get(i).Value);
            edtTel.setEnabled(false);

            TextView tvTel = view.findViewById(R.id.tvTel);
            tvTel.setVisibility(View.VISIBLE);

            ImageButton ivAddTel = view.findViewById(R.id.ivAddTel);
            ivAddTel.setVisibility(View.GONE);

            llTel.addView(view);
        }
    }

    /**
     * Shows house number, building and street only when non-empty, hiding their parent rows
     * otherwise. The four area names are set directly, and billingAddressModel must be non-null.
     */
    private void blindDataBillingAddress() {
        if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.HouseNo)) {
            ViewGroup viewGroupParent = (ViewGroup) edtIdHouse.getParent();
            viewGroupParent.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroupParent = (ViewGroup) edtIdHouse.getParent();
            viewGroupParent.setVisibility(View.VISIBLE);
            edtIdHouse.getEditText().setText(customerInfoModel.billingAddressModel.HouseNo);
        }

        if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.Building)) {
            ViewGroup viewGroupParent = (ViewGroup) edtMoo.getParent();
            viewGroupParent.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroupParent = (ViewGroup) edtMoo.getParent();
            viewGroupParent.setVisibility(View.VISIBLE);
            edtMoo.getEditText().setText(customerInfoModel.billingAddressModel.Building);
        }

        if(TextUtils.isEmpty(customerInfoModel.billingAddressModel.Street)) {
            ViewGroup viewGroupParent = (ViewGroup) edtRoad.getParent();
            viewGroupParent.setVisibility(View.GONE);
        } else {
            ViewGroup viewGroupParent = (ViewGroup) edtRoad.getParent();
            viewGroupParent.setVisibility(View.VISIBLE);
            edtRoad.getEditText().setText(customerInfoModel.billingAddressModel.Street);
        }


        tvProvince.setText(customerInfoModel.billingAddressModel.ProvinceName);
        tvAmpure.setText(customerInfoModel.billingAddressModel.DistrictName);
        tvTambon.setText(customerInfoModel.billingAddressModel.SubDistrictName);
        tvIdPost.setText(customerInfoModel.billingAddressModel.PostalName);

    }

    /**
     * Rebuilds the shipping address list from scratch. A null list hides the whole section, while
     * an empty list keeps it visible with no rows.
     */
    private void blindDataShippingAddress() {
        llAddress.removeAllViews();

        if (customerInfoModel.shippingAddressesModel == null) {
            LinearLayout llRootAddress = (LinearLayout) llAddress.getParent();
            llRootAddress.setVisibility(View.GONE);
            return;
        } else {
            LinearLayout llRootAddress = (LinearLayout) llAddress.getParent();
            llRootAddress.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            // A null field concatenates as the text "null", which the replace below strips. The
            // same replace also removes "null" if it appears inside real address text.
            String address = customerInfoModel.shippingAddressesModel.get(i).ContactName + "\n"
                    + customerInfoModel.shippingAddressesModel.get(i).HouseNo + " "
                    + customerInfoModel.shippingAddressesModel.get(i).BuildingNo + " "
                    + customerInfoModel.shippingAddressesModel.get(i).Street + " "
                    + customerInfoModel.shippingAddressesModel.get(i).SubDistrictName + " "
                    + customerInfoModel.shippingAddressesModel.get(i).DistrictName + " "
                    + customerInfoModel.shippingAddressesModel.get(i).ProvinceName + " "
                    + customerInfoModel.shippingAddressesModel.get(i).PostCode;

            View view = getLayoutInflater().inflate(R.layout.item_address, null);

            RadioButton rd1 = view.findViewById(R.id.rd1);
            // The row index is kept in the tag, so the click handlers can find their address in
            // the model list.
            rd1.setTag(i);

            rd1.setText(address.replace("null", ""));
            rd1.setChecked(customerInfoModel.shippingAddressesModel.get(i).IsSelected);
            rd1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The radios do not share a RadioGroup, so exclusivity is enforced in the
                    // model: every IsSelected is cleared, the tapped one is set, and the list and
                    // images are redrawn.
                    int index = Integer.valueOf(view.getTag().toString());
                    for(int j = 0; j < customerInfoModel.shippingAddressesModel.size(); j++) {
                        customerInfoModel.shippingAddressesModel.get(j).IsSelected = false;
                    }

                    customerInfoModel.shippingAddressesModel.get(index).IsSelected = true;
                    llMapImage.removeAllViews();
                    blindDataShippingAddress();
                    blindDataImageMap();
                }
            });

            ImageView ivEdit = view.findViewById(R.id.ivEdit);
            ivEdit.setTag(i);

            // In stage 2 the radio is disabled and the edit icon hidden. In every other stage both
            // stay active.
            if (stageInformation == 2) {
                rd1.setEnabled(false);
                ivEdit.setVisibility(View.INVISIBLE);
            } else {
                rd1.setEnabled(true);
                ivEdit.setVisibility(View.VISIBLE);
            }

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the address editor in mode 1 with the tapped address serialized as
                    // JSON.
                    if(view.getTag() != null) {
                        int index = Integer.valueOf(view.getTag().toString());

                        Intent intent = new Intent(SubDealerInfoActivity.this, CreateAddressActivity.class);
                        String value = new Gson().toJson(customerInfoModel.shippingAddressesModel.get(index));
                        intent.putExtra("mode", 1);
                        intent.putExtra("shippingAddressesModel", value);
                        intent.putExtra("customerGUID",customerInfoModel.customerGUID);
                        startActivity(intent);
                    }

                }
            });

            llAddress.addView(view);
        }

    }

    /**
     * Returns the index of the first address flagged IsSelected, or -1 when none is. The list must
     * be non-null.
     */
    private int getSelectedShipping() {
        int i = 0;
        for(i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            if(customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the address whose AddressGUID equals the dealer's ShippingGUID, ignoring case, or
     * returns null.
     */
    private ShippingAddressesModel getImageExitBilling() {
        ShippingAddressesModel model = null;
        for(int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            if(customerInfoModel.shippingAddressesModel.get(i).AddressGUID
            .equalsIgnoreCase(ShareData.relatedDealersModel.ShippingGUID)) {
                return customerInfoModel.shippingAddressesModel.get(i);
            }
        }
        return model;
    }

    /**
     * Chooses the image source and draws one thumbnail per non-empty URL. The source is the
     * dealer's shipping address when isPrompPlus and isExitBilling are both true, and the selected
     * address otherwise. Returns false when there is no source.
     */
    private boolean blindDataImageMap() {
        int index = 0;
        String imageContent = "";
        String imgApprove = "";
        String imgDisapp = "";
        if(isPrompPlus() && customerInfoModel.isExitBilling) {
            ShippingAddressesModel model = getImageExitBilling();
            if(model == null) {
                llMapImage.removeAllViews();
                return false;
            } else {
                // The replace turns a stored "null" into an empty string, so that slot gets no
                // tile. For example, Image1 "u1", Image2 "" and Image3 "null" give a single
                // thumbnail.
                imageContent = model.Image1.replace("null", "");
                imgApprove = model.Image2.replace("null", "");
                imgDisapp = model.Image3.replace("null", "");
            }
        } else {
            if(customerInfoModel.shippingAddressesModel == null) {
                llMapImage.removeAllViews();
                return false;
            }
            index = getSelectedShipping();
            // With no selected address this returns false after a toast but leaves the existing
            // thumbnails in place.
            if(index < 0)  {
                toastMessage("กรุณาเลือก ที่อยู่สำหรับจัดส่ง");
                return false;
            }

            imageContent = customerInfoModel.shippingAddressesModel.get(index).Image1.replace("null", "");
            imgApprove = customerInfoModel.shippingAddressesModel.get(index).Image2.replace("null", "");
            imgDisapp = customerInfoModel.shippingAddressesModel.get(index).Image3.replace("null", "");

        }


        ArrayList<String> arImage = new ArrayList<String>();
        arImage.clear();
        if(!TextUtils.isEmpty(imageContent))
            arImage.add(imageContent);
        if(!TextUtils.isEmpty(imgApprove))
            arImage.add(imgApprove);
        if(!TextUtils.isEmpty(imgDisapp))
            arImage.add(imgDisapp);

        llMapImage.removeAllViews();

        for(int i=0; i < arImage.size(); i++) {
            blindMapImage(arImage.get(i));
        }

        return true;

    }

    /**
     * Adds one tile to llMapImage. Tapping the image opens it zoomed, and tapping the remove area
     * asks for confirmation before deleting it on the server.
     */
    private void blindMapImage(final String imageUrl) {
        View vRootMapImage = getLayoutInflater().inflate(R.layout.item_camera,null);
        final LinearLayout linearLayout = vRootMapImage.findViewById(R.id.llRemove);

        final ImageView mapImage = vRootMapImage.findViewById(R.id.ivMapImage);
        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubDealerInfoActivity.this, activityZoomPic.class);
                intent.putExtra("url_report", imageUrl);
                startActivity(intent);
            }
        });
        // PicassoTrustAll.download loads the image URL into the tile's ImageView.
        PicassoTrustAll.download(SubDealerInfoActivity.this,imageUrl,mapImage);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects the tile's current place
                // among llMapImage's children.
                final int index = llMapImage.indexOfChild(vRootMapImage);
                final Dialog dlg = new Dialog(SubDealerInfoActivity.this, R.style.dialog_theme);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dlg.getWindow().setLayout((int) (getScreenWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                dlg.setContentView(R.layout.dialog_alert);

                TextView tvMessage = dlg.findViewById(R.id.tvMessage);
                // The title view of the shared alert layout is reused only to be hidden.
                TextView tvLableCancel = dlg.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                TextView tvLableOk = dlg.findViewById(R.id.tvConfirm);
                TextView tvHide = dlg.findViewById(R.id.tvCancel);
                tvMessage.setText("คุณต้องการจะลบรูป ใช่หรือไม่?");
                tvLableCancel.setVisibility(View.GONE);
                tvLableOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uri = "", addressGuid = "";

                        int addressIndex = getSelectedShipping();
                        // Removal needs a selected address even in exit-billing mode. Without one
                        // the button does nothing and the dialog stays open.
                        if(addressIndex < 0) {
                            return;
                        } else {
                            // In exit-billing mode the GUID comes from the address matched by
                            // getImageExitBilling. Otherwise it is
                            // ShareData.relatedDealersModel.ShippingGUID.
                            boolean isImageExitBiling = isPrompPlus()&&customerInfoModel.isExitBilling;
                            if(isImageExitBiling) {
                                ShippingAddressesModel model = getImageExitBilling();
                                if(model != null) {
                                    addressGuid = model.AddressGUID;

                                    uri = imageUrl;

                                }
                            } else {
                                ShippingAddressesModel model = customerInfoModel.shippingAddressesModel.get(addressIndex);
                                addressGuid = ShareData.relatedDealersModel.ShippingGUID;

                                uri = imageUrl;
                            }
                        }

                        processRemoveImage(addressGuid, uri, index);
                        dlg.dismiss();
                    }
                });

                tvHide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dlg.dismiss();
                    }
                });
                dlg.show();

            }
        });
        llMapImage.addView(vRootMapImage);
    }

    /**
     * Linear search by AddressGUID, ignoring case. Returns -1 when no address matches.
     */
    private int getIndexByShippingAddress(String shippingGuid) {

        int index = -1, i =0;
        for(i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            if(customerInfoModel.shippingAddressesModel.get(i).AddressGUID
                    .equalsIgnoreCase(shippingGuid)) {
                return i;
            }
        }

        return index;
    }
    /**
     * Posts the address GUID and image URL for deletion. On success it clears every slot of the
     * affected address that equals the URL echoed back as "ImageUrl", then redraws the thumbnails.
     */
    private void processRemoveImage(String addressGuid, String uri, final int index) {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerAddressGUID", addressGuid);
            jRequest.put("ImageUrl", uri);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.url = ApiHelper.URL_REMOVE_IMAGE;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                public void onFail(JSONObject jResponse) {

                }

                public void onUpdateView(JSONObject jResponse) {

                }

                public void onSuccess(String jResponse) {

                }

                public void onSuccess(JSONObject jResponse) {

                    try {
                        int addressIndex;
                        String uri = jResponse.getString("ImageUrl");
                        // The address to update is chosen the same way as in blindDataImageMap. If
                        // getImageExitBilling finds nothing, the exception is swallowed and the
                        // thumbnails are not redrawn.
                        if(isPrompPlus() && customerInfoModel.isExitBilling) {
                            ShippingAddressesModel model = getImageExitBilling();
                            addressIndex = getIndexByShippingAddress(model.AddressGUID);
                        } else {
                            addressIndex = getSelectedShipping();
                        }
                        if(addressIndex > -1) {
                            if (customerInfoModel.shippingAddressesModel.get(addressIndex).Image1.equals( uri)) {
                                customerInfoModel.shippingAddressesModel.get(addressIndex).Image1 = "";
                            }
                            if (customerInfoModel.shippingAddressesModel.get(addressIndex).Image2.equals( uri)) {
                                customerInfoModel.shippingAddressesModel.get(addressIndex).Image2 = "";
                            }
                            if (customerInfoModel.shippingAddressesModel.get(addressIndex).Image3.equals( uri)) {
                                customerInfoModel.shippingAddressesModel.get(addressIndex).Image3 = "";
                            }
                            toastMessage("ลบรูป สำเร็จ");
                        }
                        llMapImage.removeAllViews();
                        blindDataImageMap();
                    } catch (Exception e) {

                    }
                }


            }).doPostRequest(apiMangerParams);
        } catch (Exception e) {

        }
    }

    /**
     * Builds the customer update payload. Identity fields come from the model, contact and house
     * fields from the views, and BillingAddress mixes edited text with the model's area ids and
     * names.
     */
    private JSONObject getRequest() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("CustomerGUID", customerInfoModel.customerGUID);
            jObj.put("CustomerCode", customerInfoModel.customerCode);
            jObj.put("SCGID", customerInfoModel.scg_id);
            jObj.put("Name", customerInfoModel.name);
            jObj.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            jObj.put("IdValue", edtReference.getEditText().getText().toString());


            JSONArray jTelArr = new JSONArray();
            // Empty phone values are skipped, and each kept number is sent with IsUpdatable and
            // IsDefault both true.
            for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
                TelephoneModel telephoneModel = customerInfoModel.telephoneModel.get(i);
                if (TextUtils.isEmpty(telephoneModel.Value)) {
                    continue;
                }

                JSONObject jTel = new JSONObject();
                jTel.put("Value", telephoneModel.Value);
                jTel.put("RecordGUID", telephoneModel.RecordGUID);
                jTel.put("IsUpdatable", true);
                jTel.put("IsDefault", true);
                jTelArr.put(jTel);
            }
            jObj.put("TelephoneList", jTelArr);
            jObj.put("Fax", edtFax.getText().toString());
            jObj.put("Email", edtEmail.getText().toString());
            jObj.put("LineId", edtLineId.getText().toString());
            jObj.put("Remark", edtNote.getText());


            String addressGUID = "";
            // In exit-billing mode the dealer's ShippingGUID is sent. Otherwise the first selected
            // address is sent and also stored as ShareData.shippingAddressesModel; with none
            // selected the GUID stays "".
            if (isPrompPlus() && customerInfoModel.isExitBilling) {
                addressGUID = ShareData.relatedDealersModel.ShippingGUID;

            } else {
                boolean blSelectedGUID;

                for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                    blSelectedGUID = customerInfoModel.shippingAddressesModel.get(i).IsSelected;
                    if (blSelectedGUID) {
                        addressGUID = customerInfoModel.shippingAddressesModel.get(i).AddressGUID;
                        ShareData.shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                        break;
                    }
                }
            }


            jObj.put("SelectedShippingAddressGUID", addressGUID);

            // The inner try means a billing error only drops BillingAddress. Any other error is
            // logged and the partly filled object is still returned.
            try {
                JSONObject jBilling = new JSONObject();
                jBilling.put("HouseNo", edtIdHouse.getEditText().getText().toString());
                jBilling.put("Building", edtMoo.getEditText().getText().toString());
                jBilling.put("Street", edtRoad.getEditText().getText().toString());
                jBilling.put("ProvinceId", customerInfoModel.billingAddressModel.ProvinceId);
                jBilling.put("ProvinceName", customerInfoModel.billingAddressModel.ProvinceName);
                jBilling.put("DistrictId", customerInfoModel.billingAddressModel.DistrictID);
                jBilling.put("DistrictName", customerInfoModel.billingAddressModel.DistrictName);
                jBilling.put("SubDistrictId", customerInfoModel.billingAddressModel.SubDistrictID);
                jBilling.put("SubDistrictName", customerInfoModel.billingAddressModel.SubDistrictName);
                jBilling.put("PostalId", customerInfoModel.billingAddressModel.PostalId);
                jBilling.put("PostalName", customerInfoModel.billingAddressModel.PostalName);

                jObj.put("BillingAddress", jBilling);
            } catch (Exception e) {
                Log.e("", "BillingAddress ex =" + e.toString());
            }

        } catch (Exception e) {
            Log.e("", "" + e.toString());
        }

        return jObj;
    }

    /**
     * Posts getRequest to the update endpoint. Failure shows the server's "message" in a popup,
     * and success stores the response as the cart customer and opens the order summary.
     */
    private void processUpdateCustomer(int action) {
        try {
            JSONObject request = getRequest();

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_UPDATE_CUSTOMER;
            apiMangerParams.jRequest = request;
            BaseOnActivity.getInstance().Log("start call processUpdateCustomer");
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                public void onFail(final JSONObject jResponse) {
                    BaseOnActivity.getInstance().Log(jResponse.toString());

                    // Show the popup on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                utils.createPopup(SubDealerInfoActivity.this, jResponse.getString("message"), "");
                            } catch (Exception ex) {

                            }
                        }
                    });


                }

                public void onUpdateView(JSONObject jResponse) {

                }

                public void onSuccess(String jResponse) {
                    BaseOnActivity.getInstance().Log(jResponse);
                }

                @Override
                public void onSuccess(JSONObject jResponse) {
                    BaseOnActivity.getInstance().Log(jResponse.toString());
                    // Joins house, building, street, sub-district, district, province and postal
                    // name with single spaces. For example, "12", "", "Main" gives "12  Main …",
                    // with a double space where the building is empty.
                    String addressBilling = edtIdHouse.getEditText().getText().toString() + " "
                            + edtMoo.getEditText().getText().toString() + " "
                            + edtRoad.getEditText().getText().toString() + " "
                            + customerInfoModel.billingAddressModel.SubDistrictName + " "
                            + customerInfoModel.billingAddressModel.DistrictName + " "
                            + customerInfoModel.billingAddressModel.ProvinceName + " "
                            + customerInfoModel.billingAddressModel.PostalName;
                    Gson gson = new Gson();
                    // The cart model is parsed from the server response, then channel, switch
                    // state and the billing text are copied onto it, because these are local
                    // values.
                    ShareData.cartModel.customerInfoModel = gson.fromJson(jResponse.toString(), CustomerInfoModel.class);
                    ShareData.cartModel.customerInfoModel.channel = customerInfoModel.channel;
                    ShareData.cartModel.customerInfoModel.isExitBilling = swAddAddress.isChecked();
                    ShareData.cartModel.customerInfoModel.address = addressBilling;
                    BaseOnActivity.getInstance().Log("convert address success");
                    ShareData.customerModel = ShareData.cartModel.customerInfoModel;
                    Intent intent = new Intent(SubDealerInfoActivity.this, SummarizeOrderActivity.class);
                    ShareData.hasCustomer = true;
                    intent.putExtra("tab", "");
                    intent.putExtra("nameClass", "CustomerInfoActivity");
                    intent.putExtra("cartModel", "");
                    intent.putExtra("customerInfo", customerInfoModel);
                    intent.putExtra("BillingAddress", addressBilling);
                    BaseOnActivity.getInstance().Log("put extra success");
                    // This reassigns ShareData.customerModel to the local model. It replaces the
                    // cart-model assignment made a few lines earlier, so later readers see the
                    // local object with the switch state and address set.
                    ShareData.customerModel = customerInfoModel;
                    ShareData.customerModel.isExitBilling = swAddAddress.isChecked();
                    ShareData.customerModel.address = addressBilling;
                    BaseOnActivity.getInstance().Log("start activity");
                    startActivity(intent);

                    Log.e((getClass().getName()+"-->next -->channel"), "ShareData.customerModel.channel = "+ ShareData.customerModel.channel);
                }
            }).doPostRequest(apiMangerParams);
        } catch (Exception e) {
            BaseOnActivity.getInstance().Log(e.toString());
        }
    }

    /**
     * Delegates to the base class submit with 0 and an empty completion callback.
     */
    private void processSavePreOrder() {
        submit(0, new onClickSubmit() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads the full customer detail so a newly created or edited address appears, then clears
     * the address error.
     */
    @Subscribe
    public void onEvent(ShippingAddressEvent event) {
        initialValue(true);
        tvTopicAddressError.setVisibility(View.GONE);
        Toast.makeText(SubDealerInfoActivity.this, "เพิ่มที่อยู่ใหม่ " + getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onEvent(CloseCustomerInfoEvent event) {
    }



    /**
     * Unregisters from EventBus and dismisses the progress and create/search dialogs so they are
     * not left attached to a destroyed window.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroy();
    }

    /**
     * Encodes bmp as PNG, where the quality argument has no effect because PNG is lossless, then
     * Base64 with NO_WRAP so there are no line breaks. Returns "" when no bitmap is held.
     */
    private String getBase64() {
        String encodedImage = "";
        if (bmp != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
        return encodedImage;
    }

    /**
     * The PopupMenu version of the camera and gallery choices. Unlike the dialog path, it skips a
     * null intent and adds URI read and write grant flags.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuTakePicture:
                    Intent intent = ImagePicker.getStartTakePhoto(SubDealerInfoActivity.this);
                    if (intent != null) {

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        startActivityForResult(intent, 235);
                    }
                    return true;

                case R.id.menuAlbum:
                    Intent intent1 = ImagePicker.getPickImageIntent(SubDealerInfoActivity.this);
                    if (intent1 != null) {

                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        startActivityForResult(intent1, PICK_IMAGE_ID);
                    }
                    return true;

                default:
                    return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled picker, or any other result code, skips even the
        // super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_ID:
                    bmp = ImagePicker.getImageFromResult(this, resultCode, data);
                    processUpload();

                    break;
                case 235:
                    bmp = ImagePicker.getImageFromResult(this, resultCode, data);
                    processUpload();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Uploads bmp to one address. With ShareData.customerModel.isExitBilling it uses the dealer's
     * ShippingGUID, otherwise the first selected address; if none is selected, the empty model's
     * AddressGUID is sent.
     */
    private void processUpload() {
        try {
            ShippingAddressesModel shippingAddress = new ShippingAddressesModel();
            JSONObject jRequest = new JSONObject();
            if (ShareData.customerModel.isExitBilling) {

                jRequest.put("CustomerAddressGUID", ShareData.relatedDealersModel.ShippingGUID);
            } else {

                if (customerInfoModel.shippingAddressesModel == null) {
                    toastMessage("กรุณาสร้างที่อยู่ในการจัดส่ง");
                    return;
                }
                if (customerInfoModel.shippingAddressesModel.size() <= 0) {
                    toastMessage("กรุณาสร้างที่อยู่ในการจัดส่ง");
                    return;
                }

                for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {

                    if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                        shippingAddress = customerInfoModel.shippingAddressesModel.get(i);
                        break;
                    }
                }
                jRequest.put("CustomerAddressGUID", shippingAddress.AddressGUID);
            }

            jRequest.put("ImageContent", getBase64());
            jRequest.put("ImageExtension", ".png");
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_UPLOAD_IMAGE;
            params.jRequest = jRequest;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                public void onSuccess(String jResponse) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {

                    try {
                        // The response GUID selects the address, and the URL goes into its first
                        // empty slot. With Image1 set and Image2 empty it lands in Image2; with
                        // all three filled nothing changes.
                        String shippingGuid = jResponse.getString("CustomerAddressGUID");
                        String imageUrl = jResponse.getString("ImageUrl");
                        boolean isSaveSuccess = true;
                        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                            ShippingAddressesModel shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                            if (shippingAddressesModel.AddressGUID.equals(shippingGuid)) {
                                if (TextUtils.isEmpty(shippingAddressesModel.Image1)) {
                                    shippingAddressesModel.Image1 = imageUrl;
                                } else if (TextUtils.isEmpty(shippingAddressesModel.Image2)) {
                                    shippingAddressesModel.Image2 = imageUrl;
                                } else if (TextUtils.isEmpty(shippingAddressesModel.Image3)) {
                                    shippingAddressesModel.Image3 = imageUrl;
                                }
                                customerInfoModel.shippingAddressesModel.set(i, shippingAddressesModel);
                                break;
                            }
                        }
                        llMapImage.removeAllViews();
                        // The success toast appears only when blindDataImageMap finds an image
                        // source and redraws.
                        if(isSaveSuccess) {
                            isSaveSuccess = blindDataImageMap();
                            if(isSaveSuccess) {
                                String text = "เพิ่มรูป" + getResources().getString(R.string.success);
                                Toast.makeText(SubDealerInfoActivity.this, text, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("processUpload", "response ex = " + e.toString());
                    }
                }


            }).doPostRequest(params);


        } catch (Exception e) {
            Log.e("processUpload", "ex = " + e.toString());
        }
    }

    /**
     * Returns the first selected address, null when none is selected, or a new empty model when
     * the list is null.
     */
    private ShippingAddressesModel getCurrentShippingAddress() {
        if (customerInfoModel.shippingAddressesModel == null) {
            return new ShippingAddressesModel();
        }

        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                return customerInfoModel.shippingAddressesModel.get(i);
            }
        }

        return null;
    }

    /**
     * Handles the customer PopupMenu. Search opens a dialog on tablets or closes older screens and
     * starts the search activity on phones; new customer does the same with the create flow.
     */
    private class onMenuCustomer implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.menuSearchCustomer:
                    if (isTablet()) {
                        showDialogSearchCustomer();
                    } else {
                        EventBus.getDefault().post(new CloseCustomerSearchEvent());
                        EventBus.getDefault().post(new CloseSearchCustomerResultEvent());

                        Intent intent = new Intent(SubDealerInfoActivity.this, CustomerSearchActivity.class);
                        startActivity(intent);
                    }
                    return true;
                case R.id.menuNewCustomer:
                    if (isTablet()) {
                        showDialogCreateCustomer();
                    } else {
                        EventBus.getDefault().post(new CloseCustomerSearchEvent());
                        EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                        EventBus.getDefault().post(new CloseCustomerCreateEvent());
                        Intent intent = new Intent(SubDealerInfoActivity.this, CustomerInfoSCGFamilyActivity.class);
                        startActivity(intent);
                    }
                    return true;
                default:
                    return false;

            }

        }
    }

    /**
     * Hosts a CreateCustomer form inside a dialog stored in the dialog field. Save runs
     * isValidateCreateCustomer and, only on success, processCreateCustomer, which reads the
     * createCustomer field.
     */
    private void showDialogCreateCustomer() {
        dialog = new Dialog(SubDealerInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_new_customer);
        dialog.setCancelable(true);

        createCustomer = new CreateCustomer(SubDealerInfoActivity.this, null);
        LinearLayout linearLayout = dialog.findViewById(R.id.llRoot);
        linearLayout.addView(createCustomer.getLayout());

        LinearLayout llContainerSave = dialog.findViewById(R.id.llContainerSave);
        llContainerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidateCreateCustomer(createCustomer)) {
                    try {
                        processCreateCustomer();
                    } catch (Exception e) {

                    }

                }
            }
        });

        ImageView ivBack = dialog.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Hosts a SearchCustomer view in a dialog and drives pDialog from its callbacks. Picking or
     * opening a result starts a new instance of this activity with that customer serialized as
     * "customerInfo".
     */
    private void showDialogSearchCustomer() {
        dialog = new Dialog(SubDealerInfoActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.activity_customer_search);
        dialog.setCancelable(true);


        SearchCustomer searchCustomer = new SearchCustomer(SubDealerInfoActivity.this, new SearchCustomer.SearchCustomerListener() {
            @Override
            public void onCreateCustomer() {
                pDialog.dismiss();
                Intent intent = new Intent(SubDealerInfoActivity.this, CustomerInfoSCGFamilyActivity.class);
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
            public void onSelectedCustomer(SearchCustomerModel customerModel) {
                pDialog.dismiss();
                Intent intent = new Intent(SubDealerInfoActivity.this, SubDealerInfoActivity.class);
                String value = new Gson().toJson(customerModel);
                intent.putExtra("customerInfo",value);
                startActivity(intent);

            }

            @Override
            public void onInfoCustomer(SearchCustomerModel customerModel) {
                pDialog.dismiss();
                Intent intent = new Intent(SubDealerInfoActivity.this, SubDealerInfoActivity.class);
                intent.putExtra("customerInfo",new Gson().toJson(customerModel));
                startActivity(intent);
            }
        });
        LinearLayout linearLayout = dialog.findViewById(R.id.llRoot);
        linearLayout.addView(searchCustomer.getLayout());

        dialog.show();

    }

    /**
     * Every check runs so that all errors are shown at once. Only the house number check can set
     * the result to true; the later checks can only clear it.
     */
    private boolean isValidateCreateCustomer(CreateCustomer createCustomer) {
        boolean isValidate = false;

        boolean isNotNull = (!TextUtils.isEmpty(createCustomer.edtIdHouse.getEditText().getText().toString()));
        if (!isNotNull) {
            createCustomer.edtIdHouse.showError();
            isValidate = false;
        } else {
            isValidate = true;
        }

        isNotNull = (!TextUtils.isEmpty(createCustomer.edtName.getEditText().getText().toString()));
        if (!isNotNull) {
            createCustomer.edtName.showError();
            isValidate = false;
        }


        isNotNull = (!TextUtils.isEmpty(createCustomer.edtReference.getEditText().getText().toString()));
        if (!isNotNull) {
            createCustomer.edtReference.showError();
            isValidate = false;
        }

        // Telephone rules: 1 to 9 typed characters need an already added number, 10 or more are
        // added via addTypedTelephone, and an empty field also needs an added number.
        if (createCustomer.edtTel.getText().toString().length() > 0 && createCustomer.edtTel.getText().toString().length() < 10) {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                isValidate = false;
            }
        } else if (createCustomer.edtTel.getText().toString().length() >= 10) {
            try {
                createCustomer.addTypedTelephone();
            } catch (Exception ex) {

            }
        } else {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์");
                isValidate = false;
            }
        }


        // Each spinner fails while its selected item still shows the placeholder entry that the
        // lookup helpers insert first.
        String preCondition = createCustomer.spnProvince.getSelectedItem().toString();
        String post = "กรุณาเลือก";
        if (preCondition.equals(post)) {
            isValidate = false;
            toastMessage("กรุณาเลือก จังหวัด");
        }

        preCondition = createCustomer.spnDistricts.getSelectedItem().toString();
        post = "กรุณาเลือก";
        if (preCondition.equals(post)) {
            isValidate = false;
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
        }

        preCondition = createCustomer.spnSubDistricts.getSelectedItem().toString();
        post = "กรุณาเลือก";
        if (preCondition.equals(post)) {
            isValidate = false;
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
        }

        preCondition = createCustomer.spnIdPost.getSelectedItem().toString();
        post = "กรุณาเลือก";
        if (preCondition.equals(post)) {
            isValidate = false;
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
        }
        return isValidate;
    }

    /**
     * Posts the new-customer request. On tablets, success finishes this screen and starts a fresh
     * instance for the returned GUID and code, with an empty channel and a "mode" extra.
     */
    private void processCreateCustomer() {
        try {

            // CreateCustomer Api & response customer guid
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CREATE_CUSTOMER;
            params.jRequest = getRequestCreateCustomer();
            params.isShowToastSuccess = true;
            params.isShowDialog = false;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                public void onSuccess(String jResponse) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {

                    // Create Customer Successful
                    if (isTablet()) {

                        try {
                            String customerGuid = jResponse.getString("CustomerGUID");
                            String customerCode = jResponse.getString("CustomerCode");

                            SearchCustomerModel searchCustomerModel = new SearchCustomerModel();
                            searchCustomerModel.GUID = customerGuid;
                            searchCustomerModel.code = customerCode;
                            searchCustomerModel.channel = "";
                            finish();
                            String obj = new Gson().toJson(searchCustomerModel);
                            Intent intent = new Intent(SubDealerInfoActivity.this, SubDealerInfoActivity.class);
                            intent.putExtra("customerInfo", obj);
                            intent.putExtra("mode", 0);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log("ex = "+e.toString());
                        }
                    }
                }


            }).doPostRequest(params);

        } catch (Exception ex) {

        }
    }

    /**
     * Returns null if any step throws, for example when a lookup has no row at the selected
     * spinner position. IdType is set only when rd1 or rd2 is checked.
     */
    private JSONObject getRequestCreateCustomer() {
        JSONObject jRequest = null;
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("Name", createCustomer.edtName.getEditText().getText().toString());

            if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jObj.put("IdType", "C");
            } else if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jObj.put("IdType", "T");
            }

            jObj.put("IdValue", createCustomer.edtReference.getEditText().getText().toString());


            JSONObject jBilling = new JSONObject();
            jBilling.put("HouseNo", createCustomer.edtIdHouse.getEditText().getText().toString());
            jBilling.put("Building", createCustomer.edtMoo.getEditText().getText().toString());
            jBilling.put("Street", createCustomer.edtStreet.getEditText().getText().toString());

            // Each area id is the "ID" of the lookup row at the spinner's selected position, so
            // the lookup rows must line up with the spinner entries.
            int provinceId = createCustomer.spnProvince.getSelectedItemPosition();
            ContentValues contentValues = (ContentValues) createCustomer.getProvince.getAllData().get(provinceId);
            jBilling.put("ProvinceId", contentValues.getAsString("ID"));

            int districtId = createCustomer.spnDistricts.getSelectedItemPosition();
            ContentValues contentValuesDistrict = (ContentValues) createCustomer.getDistrict.getAllData().get(districtId);
            jBilling.put("DistrictId", contentValuesDistrict.getAsString("ID"));

            int subDistrictId = createCustomer.spnSubDistricts.getSelectedItemPosition();
            ContentValues contentValuesSubDistrict = (ContentValues) createCustomer.getSubDistrict.getAllData().get(subDistrictId);
            jBilling.put("SubDistrictId", contentValuesSubDistrict.getAsString("ID"));

            int zipCodeId = createCustomer.spnIdPost.getSelectedItemPosition();
            ContentValues contentValuesZipCode = (ContentValues) createCustomer.getZipCode.getAllData().get(zipCodeId);
            jBilling.put("PostalId", contentValuesZipCode.getAsString("ID"));

            jObj.put("TelephoneList", createCustomer.jTelephone);
            jObj.put("Fax", createCustomer.edtFax.getText().toString());
            jObj.put("Email", createCustomer.edtEmail.getText().toString());
            jObj.put("LineId", createCustomer.edtLineId.getText().toString());

            jObj.put("BillingAddress", jBilling);
            jObj.put("Remark", createCustomer.edtNote.getText());
            jRequest = jObj;
        } catch (Exception ex) {

        }

        return jRequest;
    }

    /**
     * Dismiss listener for both PopupMenus; it takes no action when a menu closes.
     */
    private class OnDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {


        }

    }


}
