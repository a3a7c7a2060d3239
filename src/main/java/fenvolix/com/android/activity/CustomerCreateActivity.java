/*
 * Loads one customer's details from the server and lets the user review or edit contact data,
 * billing address, telephone numbers and shipping addresses, then either continue to the order
 * summary or save the cart. onCreate reads the "mode" and "customerInfo" extras, binds views and
 * fires initialValue, whose response becomes customerInfoModel, the state that the handlers read
 * and mutate in place. The billing address spinners fill through a chain of GetDataMaster loaders
 * in which each selection creates the next level. The selected shipping address owns up to three
 * map images, which are uploaded or removed through the API and redrawn from the model. Next and
 * Save both run isValidate first: Next posts getRequest as an update and opens
 * SummarizeOrderActivity, while Save confirms and calls submit.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class CustomerCreateActivity extends BaseOnActivity {

    /**
     * Stays -1 when the intent carries no "mode" extra. The value 2 puts the screen into read-only
     * mode, checked in initialStage, blindInfo and blindDataShippingAddress; every other value
     * leaves the fields editable.
     */
    int stageInformation = -1;
    // LinearLayout
    LinearLayout llTypeLogistic;
    LinearLayout llAddress;
    LinearLayout llTel;
    LinearLayout llMapImage;
    LinearLayout llRootTel;
    TextView tvIdCustomer;
    TextView tvMenuCustomer;
    TextView tvName;
    EditTextCustom edtLineId;
    EditTextCustom edtEmail;
    EditTextCustom edtFax;
    EditTextCustom edtNote;
    RadioGroup rdGroup;
    Button btnSave;
    Button btnNext;
    Button btnCheckSCGId;
    EditTextCustom edtSearch;
    PopupMenu popupMenu;
    PopupWindow popupWindow;
    ImageView ivCamera, ivBack;
    Button btnAddAddressShipping;
    GetDataMaster getProvince;
    GetDataMaster getDistrict;
    GetDataMaster getZipCode;
    GetDataMaster getSubDistrict;
    Spinner spnProvince;
    Spinner spnDistrict;
    Spinner spnSubDistrict;
    Spinner spnIdPost;
    Dialog dialog;
    Dialog dialogTypeCustom;
    Dialog dialogTypeImage;
    InputFieldView edtIdHouse;
    InputFieldView edtMoo;
    InputFieldView edtRoad;
    InputFieldView edtReference;
    /**
     * Null until the detail request started in initialValue succeeds, and replaced as a whole on
     * every later reload. Only the two add-address handlers check it for null; the other handlers
     * expect the load to have finished.
     */
    CustomerInfoModel customerInfoModel;
    /**
     * Parsed from the "customerInfo" JSON extra. initialValue reads its GUID, code and
     * channelCode, so a missing extra leaves it null and the detail request is never sent.
     */
    SearchCustomerModel searchCustomModel;
    CreateCustomer createCustomer;
    Button btnAddImage;
    ProgressDialog pDialog;
    View vRootMapImage;
    /**
     * Request code for the gallery pick. The camera uses the literal 235, and onActivityResult
     * treats both codes the same way.
     */
    private static final int PICK_IMAGE_ID = 234;

    EditTextCustom edtTel;
    ImageButton ivAddTel;
    Button btnAddAddress;
    TextView tvErrorReference;
    TextView tvErrorTel;
    TextView tvTopicAddressError;


    //---setup text watcher---//
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            if (edtSearch.getText().toString().length() > 0) {
                setActive(btnCheckSCGId);
            } else {
                setDisable(btnCheckSCGId);
            }

        }
    };

    /**
     * Held in a field so the confirm and cancel listeners built inside the Save handler can
     * dismiss it. A new dialog is created on every Save click that passes validation.
     */
    Dialog dlgSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);
        // EventBus throws if the same subscriber registers twice, so registration is guarded. The
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // isTablet comes from the base activity; tablets are locked to landscape and phones to
        // portrait.
        if (isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // "mode" is read as an int and "customerInfo" as the JSON of a SearchCustomerModel. Either
        // key may be absent: stageInformation then stays -1 and searchCustomModel stays null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("mode")) {
                stageInformation = bundle.getInt("mode");
            }

            if (bundle.containsKey("customerInfo")) {
                String data = bundle.getString("customerInfo");
                Gson gson = new Gson();
                searchCustomModel = gson.fromJson(data, SearchCustomerModel.class);
            }
        }

        // The order matters. initial binds every view and then applies initialStage, initialEvent
        // attaches listeners to those views, and initialValue(false) starts the asynchronous load
        // whose callback binds all sections.
        initial();
        initialEvent();
        initialValue(false);
    }

    ImageView ivStep;

    /**
     * Binds every view field. The reference field is limited to 13 characters, uses a number
     * keyboard and shows a Done action. setFilters replaces any filters the custom view had
     * already set on that EditText.
     */
    private void initial() {
        ivCheckSCGID = (ImageView) findViewById(R.id.ivCheckSCGID);
        ivAddTel = (ImageButton) findViewById(R.id.ivAddTel);
        edtTel = (EditTextCustom) findViewById(R.id.edtTel);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSave = (Button) findViewById(R.id.btnSave);
        pDialog = new ProgressDialog(this);
        btnNext.setEnabled(true);
        btnSave.setEnabled(true);
        btnAddImage = (Button) findViewById(R.id.btnAddImage);
        btnCheckSCGId = (Button) findViewById(R.id.btnCheckSCGId);
        btnAddAddress = (Button) findViewById(R.id.btnAddAddress);
        btnAddAddressShipping = (Button) findViewById(R.id.btnAddAddressShipping);

        edtSearch = (EditTextCustom) findViewById(R.id.edtSearch);
        edtFax = (EditTextCustom) findViewById(R.id.edtFax);
        edtEmail = (EditTextCustom) findViewById(R.id.edtEmail);
        edtLineId = (EditTextCustom) findViewById(R.id.edtLineId);
        edtNote = (EditTextCustom) findViewById(R.id.edtNote);
        edtIdHouse = (InputFieldView) findViewById(R.id.edtIdHouse);
        edtMoo = (InputFieldView) findViewById(R.id.edtMoo);
        edtRoad = (InputFieldView) findViewById(R.id.edtRoad);
        edtReference = (InputFieldView) findViewById(R.id.edtReference);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(13);
        edtReference.getEditText().setFilters(FilterArray);
        edtReference.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        edtReference.setErrorText("กรุณากรอกข้อมูลให้ครบ");

        tvIdCustomer = (TextView) findViewById(R.id.tvIdCustomer);
        tvMenuCustomer = (TextView) findViewById(R.id.tvMenuCustomer);
        tvName = (TextView) findViewById(R.id.tvName);

        tvErrorReference = (TextView) findViewById(R.id.tvErrorReference);
        tvErrorTel = (TextView) findViewById(R.id.tvErrorTel);
        tvTopicAddressError = (TextView) findViewById(R.id.tvTopicAddressError);
        // Hidden until validation, an image add without a selected address, or a rebind reports an
        // address problem.
        tvTopicAddressError.setVisibility(View.GONE);

        rdGroup = (RadioGroup) findViewById(R.id.rdGroup);

        spnProvince = (Spinner) findViewById(R.id.spnProvince);
        spnDistrict = (Spinner) findViewById(R.id.spnAmphure);
        spnSubDistrict = (Spinner) findViewById(R.id.spnTambon);
        spnIdPost = (Spinner) findViewById(R.id.spnIdPost);

        llMapImage = (LinearLayout) findViewById(R.id.llMapImage);
        llAddress = (LinearLayout) findViewById(R.id.llAddress);
        llTel = (LinearLayout) findViewById(R.id.llTel);
        llTypeLogistic = (LinearLayout) findViewById(R.id.llTypeLogistic);
        llRootTel = (LinearLayout) findViewById(R.id.llRootTel);

        ivStep = (ImageView) findViewById(R.id.ivStep);
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);

        // Called last because it disables views bound above; running it earlier would hit
        // unassigned fields.
        initialStage();
    }

    /**
     * Only mode 2 changes anything here. It disables every input, strips backgrounds from the
     * search field and spinners, and hides the radio circles with a transparent drawable plus 31
     * px left padding so the labels keep their offset. It also hides the telephone entry row and
     * the add buttons.
     */
    private void initialStage() {
        if (stageInformation == 2) {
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
            setDisable(edtRoad.getEditText());
            setDisable((Button) rdGroup.findViewById(R.id.rd1));
            setDisable((Button) rdGroup.findViewById(R.id.rd2));

            RadioButton rb = (RadioButton) findViewById(R.id.rd1);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setPadding(31, 0, 0, 0);

            RadioButton rb2 = (RadioButton) findViewById(R.id.rd2);
            rb2.setButtonDrawable(android.R.color.transparent);
            rb2.setPadding(31, 0, 0, 0);

            spnProvince.setBackground(null);
            spnDistrict.setBackground(null);
            spnSubDistrict.setBackground(null);
            spnIdPost.setBackground(null);

            setDisable(spnProvince);
            setDisable(spnDistrict);
            setDisable(spnSubDistrict);
            setDisable(spnIdPost);

            setDisable(llAddress);
            setDisable(llMapImage);

            // Only the entry row is hidden; blindDataTel still lists the stored numbers inside
            // llTel.
            llRootTel.setVisibility(View.GONE);

            btnCheckSCGId.setVisibility(View.GONE);
            btnAddAddress.setVisibility(View.INVISIBLE);
            btnAddImage.setVisibility(View.INVISIBLE);

            ivAddTel.setVisibility(View.INVISIBLE);
            ivAddTel.setFocusable(true);
            ivAddTel.setFocusableInTouchMode(true);
        }
    }

    private void setEnable(View view) {
        view.setEnabled(true);
    }

    private void setDisable(View view) {
        view.setEnabled(false);
    }

    /**
     * Attaches every click handler. On tablets it also hides the logistic section and shows the
     * second step image; the null checks allow layouts that lack those views.
     */
    private void initialEvent() {
        if (isTablet()) {
            if (llTypeLogistic != null)
                llTypeLogistic.setVisibility(View.GONE);
            if (ivStep != null)
                ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_2));
        }

        btnCheckSCGId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSCGID();
            }
        });

        edtSearch.addTextChangedListener(textWatcher);

        // isValidate can append the typed telephone number to customerInfoModel.telephoneModel, so
        // it must run before processUpdateCustomer builds its request from that list.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    processUpdateCustomer(1);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    // The confirmation dialog is sized to 80% of the screen width, for example 864
                    // px on a 1080 px wide screen, with its height wrapping its content.
                    dlgSave = new Dialog(CustomerCreateActivity.this, R.style.dialog_theme);
                    dlgSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlgSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Window window = dlgSave.getWindow();
                    window.setLayout((int) (getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                    dlgSave.setContentView(R.layout.dialog_alert);

                    TextView tvConfirm = (TextView) dlgSave.findViewById(R.id.tvConfirm);
                    TextView tvCancel = (TextView) dlgSave.findViewById(R.id.tvCancel);
                    TextView tvTitle = (TextView) dlgSave.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                    TextView tvMessage = (TextView) dlgSave.findViewById(R.id.tvMessage);

                    tvTitle.setText("ยืนยันการบันทึกใบเสนอราคา");
                    tvMessage.setText("ต้องการบันทึกข้อมูลในตะกร้าเป็นใบเสนอราคาหรือไม่ ?");

                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared customer model is set before processSavePreOrder so that
                            // submit sees the customer currently shown here.
                            ShareData.customerModel = customerInfoModel;
                            processSavePreOrder();
                            dlgSave.dismiss();

                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlgSave.dismiss();
                        }
                    });

                    dlgSave.show();
                }
            }
        });

        tvMenuCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 21 and later a PopupMenu inflates customer_menu and onMenuCustomer
                // handles it. Older devices get the popup_type_customer dialog with the same two
                // actions. Tablets open the flows as in-place dialogs, while phones post close
                // events and start a separate activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    popupMenu = new PopupMenu(CustomerCreateActivity.this, v);
                    popupMenu.setOnDismissListener(new OnDismissListener());
                    popupMenu.setOnMenuItemClickListener(new onMenuCustomer());
                    popupMenu.inflate(R.menu.customer_menu);

                    popupMenu.show();
                } else {
                    dialogTypeCustom = new Dialog(CustomerCreateActivity.this);
                    dialogTypeCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogTypeCustom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogTypeCustom.setCanceledOnTouchOutside(true);
                    dialogTypeCustom.setContentView(R.layout.popup_type_customer);
                    dialogTypeCustom.show();

                    TextView tvNewCustomer = (TextView) dialogTypeCustom.findViewById(R.id.menuNewCustomer);
                    tvNewCustomer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isTablet()) {
                                showDialogCreateCustomer();
                            } else {
                                // This class subscribes to none of these three events. The search
                                // path below posts only the first two before starting its
                                // activity.
                                EventBus.getDefault().post(new CloseCustomerSearchEvent());
                                EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                                EventBus.getDefault().post(new CloseCustomerCreateEvent());

                                Intent intent = new Intent(CustomerCreateActivity.this, CustomerInfoSCGFamilyActivity.class);
                                startActivity(intent);
                            }
                        }
                    });

                    TextView tvSearchCustomer = (TextView) dialogTypeCustom.findViewById(R.id.menuSearchCustomer);
                    tvSearchCustomer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isTablet()) {
                                showDialogSearchCustomer();
                            } else {
                                EventBus.getDefault().post(new CloseCustomerSearchEvent());
                                EventBus.getDefault().post(new CloseSearchCustomerResultEvent());

                                Intent intent = new Intent(CustomerCreateActivity.this, CustomerSearchActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }

            }
        });

        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentShippingAddress returns null when the list exists but nothing is
                // selected, which is refused here. It returns a fresh empty model when the list
                // itself is null, which passes this check.
                ShippingAddressesModel shippingAddressesModel = getCurrentShippingAddress();
                if (shippingAddressesModel == null) {
                    toastMessage("กรุณาเลือกที่อยู่จัดส่ง");
                    tvTopicAddressError.setVisibility(View.VISIBLE);
                    return;
                } else {
                    tvTopicAddressError.setVisibility(View.GONE);
                }

                // at most three map images per address
                boolean isMock = TextUtils.isEmpty(shippingAddressesModel.Image1) || TextUtils.isEmpty(shippingAddressesModel.Image2) || TextUtils.isEmpty(shippingAddressesModel.Image3);

                // TextUtils.isEmpty counts null as empty. For example, with Image1 and Image2 set
                // and Image3 empty the picker opens; with all three set the add is refused.
                if (isMock == false) {
                    toastMessage("ไม่สามารถเพิ่มรูปภาพได้");
                    return;
                }

                // Both picker choices end in onActivityResult, which hands the bitmap to
                // processUpload: gallery uses PICK_IMAGE_ID and camera uses 235. The menu path
                // goes through OnMenuItemClickListener and the older path through
                // popup_type_image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    popupMenu = new PopupMenu(CustomerCreateActivity.this, v);
                    popupMenu.setOnDismissListener(new OnDismissListener());
                    popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                    popupMenu.inflate(R.menu.profile_menu);

                    popupMenu.show();
                } else {
                    dialogTypeImage = new Dialog(CustomerCreateActivity.this);
                    dialogTypeImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogTypeImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogTypeImage.setCanceledOnTouchOutside(true);
                    dialogTypeImage.setContentView(R.layout.popup_type_image);


                    TextView tvTakePicture = (TextView) dialogTypeImage.findViewById(R.id.tvTakePicture);
                    tvTakePicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImagePicker.getStartTakePhoto(CustomerCreateActivity.this);
                            startActivityForResult(intent, 235);

                            dialogTypeImage.dismiss();
                        }
                    });

                    TextView tvGallery = (TextView) dialogTypeImage.findViewById(R.id.tvGallery);
                    tvGallery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ImagePicker.getPickImageIntent(CustomerCreateActivity.this);
                            startActivityForResult(intent, PICK_IMAGE_ID);

                            dialogTypeImage.dismiss();
                        }
                    });

                    dialogTypeImage.show();
                }

            }
        });

        ivAddTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number needs at least 10 characters. For example "081234567" (9 characters)
                // shows the error, and a 10-character entry is appended.
                if (TextUtils.isEmpty(edtTel.getText().toString()) || edtTel.getText().length() < 10) {
                    tvErrorTel.setText("กรุณาระบุเบอร์โทรศัพท์ให้ถูกต้อง");
                    tvErrorTel.setVisibility(View.VISIBLE);
                    return;
                }

                TelephoneModel telephoneModel = new TelephoneModel();
                telephoneModel.Value = edtTel.getText().toString();
                // Unlike the append in isValidate, this one does not look for an equal Value
                // first. blindDataTel then rebuilds the whole list view from the model.
                customerInfoModel.telephoneModel.add(telephoneModel);
                blindDataTel();
                tvErrorTel.setVisibility(View.GONE);

                Toast.makeText(getInstance(), "เพิ่มเบอร์โทรศัพท์ สำเร็จ", Toast.LENGTH_SHORT).show();
            }
        });

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add buttons do nothing until the detail request has filled
                // customerInfoModel.
                if (customerInfoModel == null) return;
                // Opens the address editor in mode 0 for this customer.
                // onEvent(ShippingAddressEvent) reloads the shipping list when that event is
                // posted.
                Intent intent = new Intent(CustomerCreateActivity.this, CreateAddressActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("customerGUID", customerInfoModel.customerGUID);
                intent.putExtra("customerCode", customerInfoModel.customerCode);
                startActivity(intent);
            }
        });

        // Prefills a new shipping address from the billing data. Each field comes from
        // billingAddressModel when non-empty, otherwise from the matching spinner or input on
        // screen. The result goes to CreateAddressActivity in mode 3 as JSON.
        btnAddAddressShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerInfoModel == null) return;
                ShippingAddressesModel shippingAddressesModel = new ShippingAddressesModel();
                if (TextUtils.isEmpty(customerInfoModel.name)) {
                    shippingAddressesModel.ContactName = tvName.getText().toString();
                } else {
                    shippingAddressesModel.ContactName = customerInfoModel.name;
                }

                // The fallback indexes the loader's getAllData() with the spinner's selected
                // position, so the loader list must line up with the spinner items. For example,
                // position 3 reads the "ID" of the fourth entry. It also needs getProvince, and in
                // the later blocks each deeper loader, to exist already.
                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.ProvinceId)) {
                    int position = spnProvince.getSelectedItemPosition();
                    ContentValues cv = (ContentValues) getProvince.getAllData().get(position);
                    shippingAddressesModel.ProvinceId = cv.getAsString("ID");
                } else {
                    shippingAddressesModel.ProvinceId = customerInfoModel.billingAddressModel.ProvinceId;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.DistrictID)) {
                    int position = spnDistrict.getSelectedItemPosition();
                    ContentValues cv = (ContentValues) getDistrict.getAllData().get(position);
                    shippingAddressesModel.DistrictID = cv.getAsString("ID");
                } else {
                    shippingAddressesModel.DistrictID = customerInfoModel.billingAddressModel.DistrictID;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.SubDistrictID)) {
                    int position = spnSubDistrict.getSelectedItemPosition();
                    ContentValues cv = (ContentValues) getSubDistrict.getAllData().get(position);
                    shippingAddressesModel.SubDistrictID = cv.getAsString("ID");
                } else {
                    shippingAddressesModel.SubDistrictID = customerInfoModel.billingAddressModel.SubDistrictID;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.PostalId)) {
                    int position = spnIdPost.getSelectedItemPosition();
                    ContentValues cv = (ContentValues) getZipCode.getAllData().get(position);
                    shippingAddressesModel.PostalId = cv.getAsString("ID");
                } else {
                    shippingAddressesModel.PostalId = customerInfoModel.billingAddressModel.PostalId;
                }

                // The "Building" value is held on screen by edtMoo, which is why it feeds
                // BuildingNo.
                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.Building)) {
                    shippingAddressesModel.BuildingNo = edtMoo.getEditText().getText().toString();
                } else {
                    shippingAddressesModel.BuildingNo = customerInfoModel.billingAddressModel.Building;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.Street)) {
                    shippingAddressesModel.Street = edtRoad.getEditText().getText().toString();
                } else {
                    shippingAddressesModel.Street = customerInfoModel.billingAddressModel.Street;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.HouseNo)) {
                    shippingAddressesModel.HouseNo = edtIdHouse.getEditText().getText().toString();
                } else {
                    shippingAddressesModel.HouseNo = customerInfoModel.billingAddressModel.HouseNo;
                }

                // Only the first stored number is copied; with an empty list the Telephone field
                // is left unset.
                if (customerInfoModel.telephoneModel.size() > 0){
                    shippingAddressesModel.Telephone = customerInfoModel.telephoneModel.get(0).Value;
                }


                Gson gson = new Gson();
                String shipData = gson.toJson(shippingAddressesModel);

                Intent intent = new Intent(CustomerCreateActivity.this, CreateAddressActivity.class);
                intent.putExtra("mode", 3);
                intent.putExtra("shippingAddressesModel", shipData);
                intent.putExtra("customerGUID", customerInfoModel.customerGUID);
                startActivity(intent);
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
     * Runs every check and accumulates the outcome, except the shipping checks, which can return
     * early. Each failing field asks its parent to bring it into focus, so the last failing field
     * wins the scroll, and several toasts may queue. A typed number of 10 or more characters is
     * also added to the model as a side effect.
     */
    private boolean isValidate() {
        boolean isValidate = true;

        if (TextUtils.isEmpty(edtIdHouse.getEditText().getText().toString())) {
            View view = edtIdHouse.getEditText();
            view.getParent().requestChildFocus(view, view);
            edtIdHouse.showError();
            isValidate = false;
        }

        // A spinner with no selected item and one still showing the placeholder text are treated
        // the same.
        if (spnProvince.getSelectedItem() == null) {
            View view = spnProvince;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "จังหวัด");
            isValidate = false;
        } else if (spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnProvince;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "จังหวัด");
            isValidate = false;
        }

        if (spnDistrict.getSelectedItem() == null) {
            View view = spnDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "อำเภอ/เขต ");
            isValidate = false;
        } else if (spnDistrict.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "อำเภอ/เขต ");
            isValidate = false;
        }

        if (spnSubDistrict.getSelectedItem() == null) {
            View view = spnSubDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "ตำบล/แขวง ");
            isValidate = false;
        } else if (spnSubDistrict.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnSubDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "ตำบล/แขวง ");
            isValidate = false;
        }

        if (spnIdPost.getSelectedItem() == null) {
            View view = spnIdPost;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "รหัสไปรษณีย์ ");
            isValidate = false;
        } else if (spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnIdPost;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก " + "รหัสไปรษณีย์ ");
            isValidate = false;
        }

        // Rules for the typed number: 1 to 9 characters fail only when no number is stored; 10 or
        // more are appended unless an equal Value exists; an empty field fails only when the list
        // is null or empty. For example "0812" with one stored number passes.
        if (edtTel.getText().toString().length() > 0 && edtTel.getText().toString().length() < 10) {
            if (customerInfoModel.telephoneModel == null || customerInfoModel.telephoneModel.size() <= 0) {
                View view = edtTel;
                view.getParent().requestChildFocus(view, view);
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                isValidate = false;
            }
        } else if (edtTel.getText().toString().length() >= 10) {
            // Any exception while scanning or appending, such as a null Value, is swallowed and
            // does not fail validation.
            try {
                if (customerInfoModel.telephoneModel == null) customerInfoModel.telephoneModel = new ArrayList<TelephoneModel>();
                boolean isExist = false;
                for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
                    if (customerInfoModel.telephoneModel.get(i).Value.equals(edtTel.getText().toString())) {
                        isExist = true;
                    }
                }

                if (!isExist) {
                    TelephoneModel telephoneModel = new TelephoneModel();
                    telephoneModel.Value = edtTel.getText().toString();

                    customerInfoModel.telephoneModel.add(telephoneModel);
                }
            } catch (Exception ex) {

            }
        } else if (customerInfoModel.telephoneModel == null || customerInfoModel.telephoneModel.size() <= 0) {
            View view = edtTel;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณากรอก เบอร์โทรศัพท์");
            isValidate = false;
        }

        // A null list returns false at once. An empty list sets the message, then finds no
        // selection and also returns false. A non-empty list without any IsSelected entry returns
        // false too.
        if (customerInfoModel.shippingAddressesModel != null) {
            if (customerInfoModel.shippingAddressesModel.size() <= 0) {
                toastMessage("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
                findViewById(R.id.tvTopicAddress);
                View view = tvTopicAddressError;
                view.getParent().requestChildFocus(view, view);
                tvTopicAddressError.setText("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
                tvTopicAddressError.setVisibility(View.VISIBLE);
                isValidate = false;
            }

            boolean hasSelected = false;
            for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                ShippingAddressesModel shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                if (shippingAddressesModel.IsSelected) {
                    hasSelected = true;
                    break;
                }
            }

            if (hasSelected == false) {
                toastMessage("กรุณา เลือกที่อยู่ในการจัดส่งสินค้า");
                findViewById(R.id.tvTopicAddress);
                View view = tvTopicAddressError;
                view.getParent().requestChildFocus(view, view);
                tvTopicAddressError.setText("กรุณา เลือกที่อยู่ในการจัดส่งสินค้า");
                tvTopicAddressError.setVisibility(View.VISIBLE);
                return false;
            }
        } else {
            toastMessage("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
            tvTopicAddressError.setText("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
            tvTopicAddressError.setVisibility(View.VISIBLE);
            findViewById(R.id.tvTopicAddress);
            View view = tvTopicAddressError;
            view.getParent().requestChildFocus(view, view);
            return false;
        }

        return isValidate;
    }

    /**
     * super.onBackPressed finishes this activity first. The current screen is then serialized
     * through getRequest into a CustomerInfoModel for the cart, and the app jumps to the cart tab.
     * Gson fills only the model fields whose names match the request keys. CLEAR_TOP removes
     * activities above an existing TabMainMenuActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ShareData.hasCustomer = true;
        JSONObject jRequest = getRequest();
        ShareData.cartModel.customerInfoModel = new Gson().fromJson(jRequest.toString(), CustomerInfoModel.class);
        Intent intent = new Intent(CustomerCreateActivity.this, TabMainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", "TAB_CART");
        startActivity(intent);
    }

    /**
     * Posts the customer-detail request built from searchCustomModel and the dealer in ShareData.
     * On success it replaces customerInfoModel completely, so in-memory changes such as numbers
     * added with ivAddTel or image slot edits give way to the server copy. With isUpdate true only
     * the shipping list is redrawn and the on-screen fields keep what they show.
     */
    private void initialValue(final boolean isUpdate) {
        try {
            // getMenuByTypeUser comes from the base activity; its text for -2 is appended to the
            // Save label.
            btnSave.setText("บันทึก" + getMenuByTypeUser(-2));
            btnSave.setVisibility(View.VISIBLE);
            btnNext.setText("ดำเนินการต่อ");

            if (ShareData.hasCustomer) {
                tvMenuCustomer.setVisibility(View.VISIBLE);
            } else {
                tvMenuCustomer.setVisibility(View.VISIBLE);
            }

            // create request
            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerGUID", searchCustomModel.GUID);
            jRequest.put("CustCode", searchCustomModel.code);
            jRequest.put("Channel", searchCustomModel.channelCode);
            // ShareData.relatedDealersModel must be set before this screen opens, otherwise
            // building the request throws and the catch below only logs it.
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            // create api parameter
            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.jRequest = jRequest;
            apiParam.url = ApiHelper.URL_CUSTOMER_DETAIL;
            apiParam.isShowDialog = false;
            // fire api
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    Gson gson = new Gson();
                    customerInfoModel = gson.fromJson(jResponse.toString(), CustomerInfoModel.class);
                    // The channel comes from the search result rather than from the detail
                    // response.
                    customerInfoModel.channel = searchCustomModel.channelCode;

                    // view
                    if (isUpdate) {
                        blindDataShippingAddress();
                    } else {
                        // The shipping list is bound before blindDataImageMap, which looks for the
                        // selected address. blindDataBillingAddress starts the province loader
                        // chain.
                        blindDataShippingAddress();
                        blindInfo();
                        blindDataTel();
                        blindDataBillingAddress();
                        blindDataImageMap();

                    }

                }

                @Override
                public void onSuccess(String jResponse) {

                }

                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiParam);

        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }

    }

    /**
     * Publishes the model to ShareData.customerModel and fills the header and contact fields.
     * idType "C" checks rd1 and "T" checks rd2; in mode 2 the other option is hidden instead. Any
     * other value leaves the group unchecked, and getRequest then omits IdType.
     */
    private void blindInfo() {
        ShareData.customerModel = customerInfoModel;

        tvName.setText(customerInfoModel.name);
        tvIdCustomer.setText("รหัสลูกค้า " + customerInfoModel.customerCode);
        if (customerInfoModel.idType != null) {
            if (customerInfoModel.idType.equals("C")) {
                if (stageInformation == 2) {
                    rdGroup.findViewById(R.id.rd2).setVisibility(View.GONE);
                } else {
                    rdGroup.check(R.id.rd1);
                }
            } else if (customerInfoModel.idType.equals("T")) {
                if (stageInformation == 2) {
                    rdGroup.findViewById(R.id.rd1).setVisibility(View.GONE);
                } else {
                    rdGroup.check(R.id.rd2);
                }
            }
        }

        edtReference.getEditText().setText(customerInfoModel.idValue);
        edtLineId.setText(customerInfoModel.LineId);
        edtEmail.setText(customerInfoModel.email);
        edtFax.setText(customerInfoModel.fax);
        edtNote.setText(customerInfoModel.Remark);

        // setText fires textWatcher, which already toggles btnCheckSCGId; outside mode 2 the block
        // below applies the same rule explicitly.
        edtSearch.setText(customerInfoModel.scg_id);

        if (stageInformation != 2) {
            if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                setDisable(btnCheckSCGId);
            } else {
                setActive(btnCheckSCGId);
            }
        }
    }

    ImageView ivCheckSCGID;

    /**
     * Posts the text of edtSearch. A JSON success shows the ivCheckSCGID mark. Every callback and
     * the catch dismiss the progress dialog; the failure paths leave the mark's visibility as it
     * was.
     */
    private void checkSCGID() {
        try {
            // create request
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", edtSearch.getText().toString());

            // create api parameter
            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_CHECK_SCGID;
            apiParam.jRequest = jRequest;
            apiParam.isShowDialog = false;
            pDialog.show();
            // fire api
            new ApiManager(CustomerCreateActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        ivCheckSCGID.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ivCheckSCGID.setVisibility(View.GONE);
                        Log.e("", "ex = " + ex.toString());
                    }

                    pDialog.dismiss();
                }

                @Override
                public void onSuccess(String jResponse) {
                    pDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject jResponse) {
                    pDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject jResponse) {
                    pDialog.dismiss();
                }
            }).doPostRequest(apiParam);

        } catch (Exception ex) {
            pDialog.dismiss();
        }
    }

    /**
     * First link of the address chain. The loader fills spnProvince with the placeholder as its
     * prompt, and each selection calls getDistrict with the chosen code. Its request has no body.
     * setCode gets the stored billing ProvinceId before setApiParam, the same order all four
     * loaders use.
     */
    private void getProvince() {
        getProvince = new GetDataMaster("กรุณาเลือก", CustomerCreateActivity.this, spnProvince, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String name, String code) {
                getDistrict(code);
            }
        });
        ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
        apiParam.url = ApiHelper.URL_GET_PROVINCE;

        getProvince.setCode(customerInfoModel.billingAddressModel.ProvinceId);
        getProvince.setApiParam(apiParam);
    }

    /**
     * Rebuilt from scratch on every province selection, replacing the previous district loader.
     * The body is {"value": provinceId}. When the billing DistrictID is empty, the province id
     * itself is handed to setCode; otherwise the stored DistrictID is used even after the user
     * picks another province.
     */
    private void getDistrict(String ProvicniId) {
        getDistrict = new GetDataMaster("กรุณาเลือก", CustomerCreateActivity.this, spnDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String name, String code) {
                getSubDistrict(code);
            }
        });
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", ProvicniId);

            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_GET_DISTRICTS;
            apiParam.jRequest = jRequest;

            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.DistrictID)) {
                getDistrict.setCode(ProvicniId);
            } else {
                getDistrict.setCode(customerInfoModel.billingAddressModel.DistrictID);
            }
            getDistrict.setApiParam(apiParam);
        } catch (Exception ex) {
            Log.e("getDistrict", "ex = " + ex.toString());
        }
    }

    /**
     * Same pattern one level down. A subdistrict selection calls getZipCode, and setCode falls
     * back to the district id when the billing SubDistrictID is empty.
     */
    private void getSubDistrict(String districtId) {
        getSubDistrict = new GetDataMaster("กรุณาเลือก", CustomerCreateActivity.this, spnSubDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String name, String code) {
                getZipCode(code);
            }
        });
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", districtId);

            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_GET_SUB_DISTRICTS;
            apiParam.jRequest = jRequest;

            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.SubDistrictID)) {
                getSubDistrict.setCode(districtId);
            } else {
                getSubDistrict.setCode(customerInfoModel.billingAddressModel.SubDistrictID);
            }

            getSubDistrict.setApiParam(apiParam);

        } catch (Exception ex) {
            Log.e("getSubDistrict", "ex = " + ex.toString());
        }
    }

    /**
     * Last link of the chain: its selection listener does nothing, so choosing a postal code
     * triggers no further request. Exceptions while building the request are ignored.
     */
    private void getZipCode(String SubDistrictId) {
        getZipCode = new GetDataMaster("กรุณาเลือก", CustomerCreateActivity.this, spnIdPost, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String name, String code) {

            }
        });
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", SubDistrictId);

            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_GET_POSTAL;
            apiParam.jRequest = jRequest;

            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.PostalId)) {
                getZipCode.setCode(SubDistrictId);
            } else {
                getZipCode.setCode(customerInfoModel.billingAddressModel.PostalId);
            }

            getZipCode.setApiParam(apiParam);
        } catch (Exception ex) {

        }
    }

    /**
     * Rebuilds llTel from the model on every call, skipping entries whose Value is empty. Each row
     * is read-only, with its label shown and its own add button hidden. The local edtTel and
     * ivAddTel refer to the inflated row, not to the fields of the same name.
     */
    private void blindDataTel() {
        llTel.removeAllViews();
        if (customerInfoModel.telephoneModel == null) {
            return;
        }

        for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
            if (!TextUtils.isEmpty(customerInfoModel.telephoneModel.get(i).Value)) {
                View viewTel = getLayoutInflater().inflate(R.layout.item_tel, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = 10;
                viewTel.setLayoutParams(lp);

                EditTextCustom edtTel = (EditTextCustom) viewTel.findViewById(R.id.edtTel);
                edtTel.setText(customerInfoModel.telephoneModel.get(i).Value);
                edtTel.setEnabled(false);

                TextView tvTel = (TextView) viewTel.findViewById(R.id.tvTel);
                tvTel.setVisibility(View.VISIBLE);

                ImageButton ivAddTel = (ImageButton) viewTel.findViewById(R.id.ivAddTel);
                ivAddTel.setVisibility(View.GONE);
                llTel.addView(viewTel);
            }
        }
    }

    /**
     * edtMoo holds the Building value. getProvince runs last because the spinner chain reads
     * billingAddressModel for its preset codes.
     */
    private void blindDataBillingAddress() {
        edtIdHouse.getEditText().setText(customerInfoModel.billingAddressModel.HouseNo);
        edtMoo.getEditText().setText(customerInfoModel.billingAddressModel.Building);
        edtRoad.getEditText().setText(customerInfoModel.billingAddressModel.Street);

        getProvince();
    }

    // ------- setup address -------//
    private void blindDataShippingAddress() {
        llAddress.removeAllViews();
        if (customerInfoModel.shippingAddressesModel == null) {
            return;
        }

        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            String Address = customerInfoModel.shippingAddressesModel.get(i).ContactName + "\n" +
                    customerInfoModel.shippingAddressesModel.get(i).HouseNo + " " +
                    customerInfoModel.shippingAddressesModel.get(i).BuildingNo + " " +
                    customerInfoModel.shippingAddressesModel.get(i).Street + " " +
                    customerInfoModel.shippingAddressesModel.get(i).SubDistrictName + " " +
                    customerInfoModel.shippingAddressesModel.get(i).DistrictName + " " +
                    customerInfoModel.shippingAddressesModel.get(i).ProvinceName + " " +
                    customerInfoModel.shippingAddressesModel.get(i).PostCode;


            View viewAddress = getLayoutInflater().inflate(R.layout.item_address, null);
            RadioButton rdAddress1 = (RadioButton) viewAddress.findViewById(R.id.rd1);
            rdAddress1.setTag(i);
            rdAddress1.setText(Address.replace("null", ""));
            rdAddress1.setChecked(customerInfoModel.shippingAddressesModel.get(i).IsSelected);
            rdAddress1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the row's list index, set when the row was built.
                    int index = Integer.valueOf(v.getTag().toString());
                    for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                        customerInfoModel.shippingAddressesModel.get(i).IsSelected = false;
                    }

                    // Clearing every flag and then setting one keeps exactly one address selected.
                    // The list and thumbnails are rebuilt from the model so they match the new
                    // choice.
                    customerInfoModel.shippingAddressesModel.get(index).IsSelected = true;

                    llMapImage.removeAllViews();
                    blindDataShippingAddress();
                    blindDataImageMap();
                }
            });

            ImageView ivEdit = (ImageView) viewAddress.findViewById(R.id.ivEdit);
            ivEdit.setTag(i);
            // Read-only mode blocks changing the selection and hides the edit icon; the stored
            // IsSelected state is still shown.
            if (stageInformation == 2) {
                rdAddress1.setEnabled(false);
                ivEdit.setVisibility(View.INVISIBLE);
            } else {
                rdAddress1.setEnabled(true);
                ivEdit.setVisibility(View.VISIBLE);
            }
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the address editor in mode 1 with the tapped address as JSON.
                    if (v.getTag() != null) {
                        int position = Integer.valueOf(v.getTag().toString());
                        Intent intent = new Intent(CustomerCreateActivity.this, CreateAddressActivity.class);

                        ShippingAddressesModel shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(position);

                        Gson gson = new Gson();
                        String ShipData = gson.toJson(shippingAddressesModel);

                        intent.putExtra("mode", 1);
                        intent.putExtra("shippingAddressesModel", ShipData);
                        intent.putExtra("customerGUID", customerInfoModel.customerGUID);
                        startActivity(intent);
                    }
                }
            });
            llAddress.addView(viewAddress);
        }
    }

    /**
     * Returns the index of the first address with IsSelected, or -1 when none is selected. The
     * list must be non-null here.
     */
    private int getSelectedShipping() {
        int selectedIndex = -1;
        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                selectedIndex = i;
                return selectedIndex;
            }
        }

        return selectedIndex;
    }

    /**
     * Returns false with no thumbnails drawn when the list is null or nothing is selected, the
     * latter with a toast. Image1 to Image3 must be non-null because replace is called on them.
     * For example, Image1 "", Image2 "a" and Image3 "b" produce thumbnails "a" at child 0 and "b"
     * at child 1.
     */
    private boolean blindDataImageMap() {
        if (customerInfoModel.shippingAddressesModel == null) {
            return false;
        }

        int indexShipping = getSelectedShipping();
        if (indexShipping < 0) {
            toastMessage("กรุณาเลือก ที่อยู่สำหรับจัดส่ง");
            return false;
        }

        String image1 = customerInfoModel.shippingAddressesModel.get(indexShipping).Image1.replace("null", "");
        String image2 = customerInfoModel.shippingAddressesModel.get(indexShipping).Image2.replace("null", "");
        String image3 = customerInfoModel.shippingAddressesModel.get(indexShipping).Image3.replace("null", "");

        ArrayList<String> arr = new ArrayList<>();
        arr.clear();

        if (!TextUtils.isEmpty(image1))
            arr.add(image1);

        if (!TextUtils.isEmpty(image2))
            arr.add(image2);

        if (!TextUtils.isEmpty(image3))
            arr.add(image3);

        llMapImage.removeAllViews();
        for (int i = 0; i < arr.size(); i++) {
            blindMapImage(arr.get(i));
        }

        return true;
    }

    /**
     * Adds one thumbnail for url: tapping the image opens activityZoomPic with it, and the remove
     * area asks before calling processRemoveImage. PicassoTrustAll loads the picture into the
     * view.
     */
    private void blindMapImage(final String url) {
        final View vRootMapImage = getLayoutInflater().inflate(R.layout.item_camera, null);
        LinearLayout llRemove = (LinearLayout) vRootMapImage.findViewById(R.id.llRemove);
        ImageView ivMapImage = (ImageView) vRootMapImage.findViewById(R.id.ivMapImage);
        ivMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerCreateActivity.this, activityZoomPic.class);
                intent.putExtra("url_report", url);
                startActivity(intent);
            }
        });

        PicassoTrustAll.download(CustomerCreateActivity.this, url, ivMapImage);
        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask dialog
                final int index = llMapImage.indexOfChild(vRootMapImage);
                final Dialog dialog = new Dialog(CustomerCreateActivity.this, R.style.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                window.setLayout((int) (getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);

                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvTitle = (TextView) dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);

                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                tvMessage.setText("คุณต้องการจะลบรูป ใช่หรือไม่?");
                tvTitle.setVisibility(View.GONE);


                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is looked up again on confirm; with no selection nothing is
                        // sent and the dialog stays open. blindDataImageMap adds at most three
                        // thumbnails, so index is 0, 1 or 2.
                        int index1 = getSelectedShipping();
                        if (index1 >= 0) {
                            ShippingAddressesModel shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(index1);

                            String addressGUID = "";
                            String image = "";
                            // Child positions 0, 1 and 2 are the shown thumbnails; each sends the
                            // URL it was bound with.
                            if (index == 0) {
                                image = url;
                                addressGUID = shippingAddressesModel.AddressGUID;
                            }
                            if (index == 1) {
                                image = url;
                                addressGUID = shippingAddressesModel.AddressGUID;
                            }
                            if (index == 2) {
                                image = url;
                                addressGUID = shippingAddressesModel.AddressGUID;
                            }

                            processRemoveImage(addressGUID, image, index);
                            dialog.dismiss();
                        }
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        llMapImage.addView(vRootMapImage);
    }

    // ---------- remove image ----------//
    private void processRemoveImage(String addressGUID, String imageUrl, final int index) {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerAddressGUID", addressGUID);
            jRequest.put("ImageUrl", imageUrl);

            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.jRequest = jRequest;
            apiParam.url = ApiHelper.URL_REMOVE_IMAGE;
            new ApiManager(CustomerCreateActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        String ImageUrl = jResponse.getString("ImageUrl");
                        int selectedShippingIndex = getSelectedShipping();

                        if (customerInfoModel.shippingAddressesModel.get(selectedShippingIndex).Image1.equals(ImageUrl)) {
                            customerInfoModel.shippingAddressesModel.get(selectedShippingIndex).Image1 = "";
                        }

                        if (customerInfoModel.shippingAddressesModel.get(selectedShippingIndex).Image2.equals(ImageUrl)) {
                            customerInfoModel.shippingAddressesModel.get(selectedShippingIndex).Image2 = "";
                        }

                        if (customerInfoModel.shippingAddressesModel.get(selectedShippingIndex).Image3.equals(ImageUrl)) {
                            customerInfoModel.shippingAddressesModel.get(selectedShippingIndex).Image3 = "";
                        }

                        toastMessage("ลบรูป " + "สำเร็จ");
                        llMapImage.removeAllViews();
                        blindDataImageMap();
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onSuccess(String jResponse) {

                }

                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiParam);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds the update body from the model and the screen. Every non-empty number is sent with
     * IsUpdatable and IsDefault both true. The selected shipping GUID is sent and that address is
     * also published to ShareData.shippingAddressesModel. If a loader in the chain is still null,
     * the inner catch drops only BillingAddress; the outer catch returns whatever was filled so
     * far.
     */
    private JSONObject getRequest() {
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("CustomerGUID", customerInfoModel.customerGUID);
            jRequest.put("CustomerCode", customerInfoModel.customerCode);
            jRequest.put("SCGID", customerInfoModel.scg_id);
            jRequest.put("Name", customerInfoModel.name);
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            // With neither radio checked, IdType is left out of the request.
            if (rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jRequest.put("IdType", "C");
            } else if (rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jRequest.put("IdType", "T");
            }

            jRequest.put("IdValue", edtReference.getEditText().getText().toString());
            // data telephone
            JSONArray arrTel = new JSONArray();
            for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
                TelephoneModel telephoneModel = customerInfoModel.telephoneModel.get(i);
                if (!TextUtils.isEmpty(telephoneModel.Value)) {
                    JSONObject jTel = new JSONObject();
                    jTel.put("Value", telephoneModel.Value);
                    jTel.put("RecordGUID", telephoneModel.RecordGUID);
                    jTel.put("IsUpdatable", true);
                    jTel.put("IsDefault", true);
                    arrTel.put(jTel);
                }
            }

            jRequest.put("TelephoneList", arrTel);
            jRequest.put("Fax", edtFax.getText().toString());
            jRequest.put("Email", edtEmail.getText().toString());
            jRequest.put("LineId", edtLineId.getText().toString());
            jRequest.put("Remark", edtNote.getText());

            // ---set addresskey to billing--//
            String addressKey = "";
            for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                    addressKey = customerInfoModel.shippingAddressesModel.get(i).AddressGUID;
                    ShareData.shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                    break;
                }
            }

            jRequest.put("SelectedShippingAddressGUID", addressKey);

            // billing address information
            try {
                JSONObject jAddress = new JSONObject();
                jAddress.put("HouseNo", edtIdHouse.getEditText().getText().toString());
                jAddress.put("Building", edtMoo.getEditText().getText().toString());
                jAddress.put("Street", edtRoad.getEditText().getText().toString());
                jAddress.put("ProvinceId", getProvince.getCode());
                jAddress.put("ProvinceName", getProvince.getName());
                jAddress.put("DistrictId", getDistrict.getCode());
                jAddress.put("DistrictName", getDistrict.getName());
                jAddress.put("SubDistrictId", getSubDistrict.getCode());
                jAddress.put("SubDistrictName", getSubDistrict.getName());
                jAddress.put("PostalId", getZipCode.getCode());
                jAddress.put("PostalName", getZipCode.getName());
                jRequest.put("BillingAddress", jAddress);
            } catch (Exception ex) {
                Log.e("", "BillingAddress ex =" + ex.toString());
            }

        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }
        return jRequest;
    }

    /**
     * Posts getRequest to the update endpoint. On success the response becomes the cart's customer
     * model with the channel copied over, and SummarizeOrderActivity opens with a billing address
     * line built from the screen. The "customerInfo" extra passes the whole model object, which
     * that putExtra overload accepts only for Serializable or Parcelable types.
     */
    private void processUpdateCustomer(int stage) {

        try {
            // create json request
            JSONObject jRequest = getRequest();

            // create api param
            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_UPDATE_CUSTOMER;
            apiParam.jRequest = jRequest;

            // fire api
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    final String addressInfo = edtIdHouse.getEditText().getText().toString() + " "
                            + edtMoo.getEditText().getText().toString() + " " + edtRoad.getEditText().getText().toString()
                            + " " + getSubDistrict.getName() + " " + getDistrict.getName() + " " + getProvince.getName() + " "
                            + getZipCode.getName();

                    Gson gson = new Gson();
                    ShareData.cartModel.customerInfoModel = gson.fromJson(jResponse.toString(), CustomerInfoModel.class);
                    ShareData.cartModel.customerInfoModel.channel = customerInfoModel.channel;
                    ShareData.customerModel = ShareData.cartModel.customerInfoModel;

                    Intent intent = new Intent(CustomerCreateActivity.this, SummarizeOrderActivity.class);
                    ShareData.hasCustomer = true;
                    intent.putExtra("tab", "");
                    intent.putExtra("nameClass", "CustomerInfoActivity");
                    intent.putExtra("cartModel", "");
                    intent.putExtra("customerInfo", customerInfoModel);
                    intent.putExtra("BillingAddress", addressInfo);
                    startActivity(intent);
                    Log.e(getClass().getName() + "-->next -->channel", "ShareData.customerModel.channel = " + ShareData.customerModel.channel);
                }

                @Override
                public void onSuccess(String jResponse) {

                }

                @Override
                public void onFail(final JSONObject jResponse) {
                    // The popup is posted to the main looper so it can be shown even when the
                    // callback arrives on another thread. A response without "message" shows
                    // nothing.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                utils.createPopup(CustomerCreateActivity.this, jResponse.getString("message"), "");
                            } catch (Exception eex) {

                            }
                        }
                    });
                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiParam);
        } catch (Exception ex) {

        }
    }

    /**
     * submit comes from the base activity and is called with 0; its completion callback does
     * nothing here.
     */
    private void processSavePreOrder() {
        submit(0, new onClickSubmit() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads with isUpdate true, so only the shipping list is redrawn. The toast appears at once,
     * before the reload finishes. Subscribers use EventBus's default posting-thread delivery, so
     * the event must be posted on the main thread for these view changes to be valid.
     */
    @Subscribe
    public void onEvent(ShippingAddressEvent event) {
        initialValue(true);

        tvTopicAddressError.setVisibility(View.GONE);
        Toast.makeText(CustomerCreateActivity.this, "เพิ่มที่อยู่ใหม่ " + getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onEvent(CloseCustomerInfoEvent event) {

    }

    /**
     * Unregisters from EventBus and dismisses the progress dialog and the tablet dialog held in
     * dialog, nulling both fields.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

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

    private class OnDismissListener implements PopupMenu.OnDismissListener {

        @Override
        public void onDismiss(PopupMenu menu) {

        }

    }

    /**
     * Holds the last picked image between onActivityResult and getBase64, which processUpload
     * calls.
     */
    Bitmap bmp;

    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Gallery uses PICK_IMAGE_ID and camera uses 235, matching the older dialog path.
            switch (item.getItemId()) {
                case R.id.menuAlbum:
                    Intent intent = ImagePicker.getPickImageIntent(CustomerCreateActivity.this);
                    startActivityForResult(intent, PICK_IMAGE_ID);
                    return true;
                case R.id.menuTakePicture:
                    Intent intentCamera = ImagePicker.getStartTakePhoto(CustomerCreateActivity.this);
                    startActivityForResult(intentCamera, 235);
                    return true;
            }
            return false;
        }
    }

    /**
     * Encodes bmp as PNG, which is lossless, so the quality value of 100 has no effect. Base64
     * uses NO_WRAP so the JSON value has no line breaks. Returns an empty string when no bitmap
     * was picked.
     */
    private String getBase64() {
        String img = "";
        if (bmp != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            img = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
        return img;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick or any other result code is dropped
        // without reaching super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_ID:
                    bmp = ImagePicker.getImageFromResult(CustomerCreateActivity.this, resultCode, data);
                    processUpload();
                    break;
                // photo taken with the camera
                case 235:
                    bmp = ImagePicker.getImageFromResult(CustomerCreateActivity.this, resultCode, data);
                    processUpload();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Needs a non-empty shipping list. It sends the selected address's GUID, or, with no
     * selection, the GUID of a fresh empty model. On success it finds the address by the returned
     * GUID and fills its first empty slot: with Image1 set and Image2 empty, Image2 takes the URL.
     * With all three full, the URL is not stored.
     */
    private void processUpload() {
        try {

            ShippingAddressesModel shippingAddressesModel = new ShippingAddressesModel();
            if (customerInfoModel.shippingAddressesModel == null) {
                toastMessage("กรุณาสร้างที่อยู่ในการจัดส่ง");
                return;
            } else {
                if (customerInfoModel.shippingAddressesModel.size() <= 0) {
                    toastMessage("กรุณาสร้างที่อยู่ในการจัดส่ง");
                    return;
                }
            }

            for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                    shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                    break;
                }
            }

            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerAddressGUID", shippingAddressesModel.AddressGUID);
            jRequest.put("ImageContent", getBase64());
            jRequest.put("ImageExtension", ".png");
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_UPLOAD_IMAGE;
            apiParam.jRequest = jRequest;

            new ApiManager(CustomerCreateActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        String addressGUID = jResponse.getString("CustomerAddressGUID");
                        String imageUrl = jResponse.getString("ImageUrl");
                        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                            ShippingAddressesModel shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                            // AddressGUID must be non-null for each address scanned before the
                            // match, or the loop throws and the catch logs it.
                            if (!shippingAddressesModel.AddressGUID.equals(addressGUID)) {
                                continue;
                            }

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

                        llMapImage.removeAllViews();
                        boolean isSuccess = blindDataImageMap();
                        // The success toast appears only when the redraw found a selected address.
                        if (isSuccess) {
                            String message = "เพิ่มรูป" + getResources().getString(R.string.success);
                            Toast.makeText(CustomerCreateActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        Log.e("processUpload", "response ex = " + ex.toString());
                    }
                }

                @Override
                public void onSuccess(String jResponse) {

                }

                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiParam);
        } catch (Exception ex) {
            Log.e("processUpload", "ex = " + ex.toString());
        }
    }

    /**
     * Returns a new empty model when the list is null, the selected address when there is one, and
     * null when the list has no selection. btnAddImage treats only null as "no address chosen".
     */
    private ShippingAddressesModel getCurrentShippingAddress() {
        if (customerInfoModel.shippingAddressesModel == null) {
            return new ShippingAddressesModel();

        } else {
            for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                ShippingAddressesModel shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                if (shippingAddressesModel.IsSelected) {
                    return shippingAddressesModel;
                }
            }
        }

        return null;
    }


    /**
     * Tablet-only create flow: the CreateCustomer layout is placed into a dialog whose save area
     * validates the form and then calls processCreateCustomer. The dialog is kept in the dialog
     * field so onDestroy can dismiss it.
     */
    private void showDialogCreateCustomer() {
        dialog = new Dialog(CustomerCreateActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_new_customer);
        dialog.setCancelable(true);

        createCustomer = new CreateCustomer(this, null);
        LinearLayout llRoot = ((LinearLayout) dialog.findViewById(R.id.llRoot));
        llRoot.addView(createCustomer.getLayout());

        LinearLayout llContainerSave = ((LinearLayout) dialog.findViewById(R.id.llContainerSave));
        llContainerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidateCreateCustomer(createCustomer)) {
                    try {
                        processCreateCustomer();
                    } catch (Exception ex) {

                    }
                }
            }
        });

        ImageView ivBack = (ImageView) dialog.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Tablet-only search flow: SearchCustomer callbacks drive the progress dialog. Choosing a
     * customer, or asking for their info, starts a new instance of this activity with that
     * customer's JSON and no mode, so it opens editable.
     */
    private void showDialogSearchCustomer() {
        dialog = new Dialog(CustomerCreateActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_customer_search);
        dialog.setCancelable(true);

        SearchCustomer searchCustomer = new SearchCustomer(CustomerCreateActivity.this, new SearchCustomer.SearchCustomerListener() {
            @Override
            public void onCreateCustomer() {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerCreateActivity.this, CustomerInfoSCGFamilyActivity.class);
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
            public void onSelectedCustomer(SearchCustomerModel searchCustomerModel) {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerCreateActivity.this, CustomerCreateActivity.class);
                String data = new Gson().toJson(searchCustomerModel);
                intent.putExtra("customerInfo", data);
                startActivity(intent);
            }

            @Override
            public void onInfoCustomer(SearchCustomerModel searchCustomerModel) {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerCreateActivity.this, CustomerCreateActivity.class);
                intent.putExtra("customerInfo", new Gson().toJson(searchCustomerModel));
                startActivity(intent);
            }
        });

        LinearLayout llRoot = ((LinearLayout) dialog.findViewById(R.id.llRoot));
        llRoot.addView(searchCustomer.getLayout());

        dialog.show();

    }

    /**
     * Uses the same phone rules as isValidate, but on the JSONArray in CreateCustomer; ten or more
     * characters are appended to jTelephone unless an equal Value is already there. The spinners
     * are compared with the placeholder text only, so each one must have an item selected.
     */
    private boolean isValidateCreateCustomer(CreateCustomer createCustomer) {
        boolean isValidate = true;

        if (TextUtils.isEmpty(createCustomer.edtIdHouse.getEditText().getText().toString())) {
            createCustomer.edtIdHouse.showError();
            isValidate = false;
        }

        if (TextUtils.isEmpty(createCustomer.edtName.getEditText().getText().toString())) {
            createCustomer.edtName.showError();
            isValidate = false;
        }

        if (TextUtils.isEmpty(createCustomer.edtReference.getEditText().getText().toString())) {
            createCustomer.edtReference.showError();
            isValidate = false;
        }

        if (createCustomer.edtTel.getText().toString().length() > 0 && createCustomer.edtTel.getText().toString().length() < 10) {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                isValidate = false;
            }
        } else if (createCustomer.edtTel.getText().toString().length() >= 10) {
            try {
                // Any failure while adding the typed number is ignored and does not fail
                // validation.
                createCustomer.addTypedTelephone();
            } catch (Exception ex) {

            }
        } else if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
            toastMessage("กรุณากรอก เบอร์โทรศัพท์");
            isValidate = false;
        }


        if (createCustomer.spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก " + "จังหวัด");
            isValidate = false;
        }

        if (createCustomer.spnDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก " + "อำเภอ/เขต ");
            isValidate = false;
        }

        if (createCustomer.spnSubDistricts.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก " + "ตำบล/แขวง ");
            isValidate = false;
        }

        if (createCustomer.spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            toastMessage("กรุณาเลือก " + "รหัสไปรษณีย์ ");
            isValidate = false;
        }

        return isValidate;
    }

    /**
     * A null request, meaning building it failed, aborts without a message. On success ApiManager
     * shows its own toast. Only on tablets is this screen finished and reopened for the new
     * customer, using the returned GUID and code with mode 0; on phones nothing more happens.
     */
    private void processCreateCustomer() {
        try {
            ApiManager.ApiMangerParams apiParam = new ApiManager.ApiMangerParams();
            apiParam.url = ApiHelper.URL_CREATE_CUSTOMER;
            apiParam.jRequest = getRequestCreateCustomer();
            if (apiParam.jRequest == null) {
                return;
            }
            apiParam.isShowToastSuccess = true;
            apiParam.isShowDialog = false;

            new ApiManager(CustomerCreateActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    if (isTablet()) {
                        try {
                            String CustomerGUID = jResponse.getString("CustomerGUID");
                            String CustomerCode = jResponse.getString("CustomerCode");

                            SearchCustomerModel searchCustomerModel = new SearchCustomerModel();
                            searchCustomerModel.GUID = CustomerGUID;
                            searchCustomerModel.code = CustomerCode;
                            searchCustomerModel.channel = "";

                            finish();
                            String data = new Gson().toJson(searchCustomerModel);
                            Intent intent = new Intent(CustomerCreateActivity.this, CustomerCreateActivity.class);
                            intent.putExtra("customerInfo", data);
                            intent.putExtra("mode", 0);
                            intent.putExtra("mode", 0);
                            startActivity(intent);

                        } catch (Exception ex) {
                            Log("ex = " + ex.toString());
                        }
                    }
                }

                @Override
                public void onSuccess(String jResponse) {

                }

                @Override
                public void onFail(JSONObject jResponse) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            }).doPostRequest(apiParam);
        } catch (Exception ex) {

        }
    }

    /**
     * Ids are read from each CreateCustomer loader's getAllData() at the spinner's selected
     * position, so those lists must line up with the spinner items. Any exception, including a bad
     * cast or index, returns null. TelephoneList is the form's JSONArray as it stands.
     */
    private JSONObject getRequestCreateCustomer() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("Name", createCustomer.edtName.getEditText().getText().toString());

            if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jRequest.put("IdType", "C");
            } else if (createCustomer.rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jRequest.put("IdType", "T");
            }

            jRequest.put("IdValue", createCustomer.edtReference.getEditText().getText().toString());

            // billing address information
            JSONObject jAddress = new JSONObject();
            jAddress.put("HouseNo", createCustomer.edtIdHouse.getEditText().getText().toString());
            jAddress.put("Building", createCustomer.edtMoo.getEditText().getText().toString());
            jAddress.put("Street", createCustomer.edtStreet.getEditText().getText().toString());
            {
                int position = createCustomer.spnProvince.getSelectedItemPosition();
                ContentValues cv = (ContentValues) createCustomer.getProvince.getAllData().get(position);
                jAddress.put("ProvinceId", cv.getAsString("ID"));
            }
            {
                int position = createCustomer.spnDistricts.getSelectedItemPosition();
                ContentValues cv = (ContentValues) createCustomer.getDistrict.getAllData().get(position);
                jAddress.put("DistrictId", cv.getAsString("ID"));
            }

            {
                int position = createCustomer.spnSubDistricts.getSelectedItemPosition();
                ContentValues cv = (ContentValues) createCustomer.getSubDistrict.getAllData().get(position);
                jAddress.put("SubDistrictId", cv.getAsString("ID"));
            }
            {
                int position = createCustomer.spnIdPost.getSelectedItemPosition();
                ContentValues cv = (ContentValues) createCustomer.getZipCode.getAllData().get(position);
                jAddress.put("PostalId", cv.getAsString("ID"));
            }

            jRequest.put("TelephoneList", createCustomer.jTelephone);
            jRequest.put("Fax", createCustomer.edtFax.getText().toString());
            jRequest.put("Email", createCustomer.edtEmail.getText().toString());
            jRequest.put("LineId", createCustomer.edtLineId.getText().toString());
            jRequest.put("BillingAddress", jAddress);
            jRequest.put("Remark", createCustomer.edtNote.getText());

            return jRequest;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Handles the customer_menu items with the same two actions as the dialog used before API 21:
     * tablets open in-place dialogs, and phones post close events and start an activity.
     */
    private class onMenuCustomer implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuNewCustomer:
                    if (isTablet()) {
                        showDialogCreateCustomer();
                    } else {
                        EventBus.getDefault().post(new CloseCustomerSearchEvent());
                        EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                        EventBus.getDefault().post(new CloseCustomerCreateEvent());

                        Intent intent = new Intent(CustomerCreateActivity.this, CustomerInfoSCGFamilyActivity.class);
                        startActivity(intent);
                    }
                    return true;

                case R.id.menuSearchCustomer:
                    if (isTablet()) {
                        showDialogSearchCustomer();
                    } else {
                        EventBus.getDefault().post(new CloseCustomerSearchEvent());
                        EventBus.getDefault().post(new CloseSearchCustomerResultEvent());

                        Intent intent = new Intent(CustomerCreateActivity.this, CustomerSearchActivity.class);
                        startActivity(intent);
                    }
                    return true;
            }
            return false;
        }
    }
}
