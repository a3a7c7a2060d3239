/*
 * Shows one customer's details loaded from the server and lets the user edit the billing address,
 * telephones, contact fields and shipping addresses, then either sends a customer update and moves
 * to the order summary or saves the cart as a quotation. onCreate reads the launch extras, finds
 * the views, wires the listeners and starts the detail request. When that response arrives, the
 * customer model is bound into the views. The billing address spinners then fill as a province,
 * district, sub-district and postal chain, where each selection loads the next level. The
 * customerInfoModel field is the shared working state: phone rows, the shipping address selection
 * and the image slots are changed on it and then redrawn from it, while static ShareData fields
 * carry the customer and cart to other screens. A mode extra of 2 makes the whole form read-only,
 * and a ShippingAddressEvent from EventBus triggers a refetch of the address list.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Dialog;
import android.app.ProgressDialog;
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

public class CustomerInfoActivity extends BaseOnActivity {

    ImageView ivBack, ivCheckSCGID, ivStep, ivCamera;
    TextView tvTopicAddressError;
    TextView tvMenuCustomer;
    Button btnCheckSCGId, btnNext, btnSave, btnAddImage, btnAddAddress, btnAddAddressShipping;
    InputFieldView edtIdHouse, edtMoo, edtRoad, edtReference;
    EditTextCustom edtSearch, edtTel, edtEmail, edtFax, edtNote, edtLineId;
    View vRootMapImage;
    Spinner spnProvince, spnDistrict, spnSubDistrict, spnIdPost;
    /**
     * Request code for gallery picks. onActivityResult matches it alongside the literal 235 used
     * for the camera intent, and both codes end in processUpload.
     */
    private static final int PICK_IMAGE_ID = 234;
    /**
     * Loaders for the four address spinners. Each is created only inside its own load method, and
     * district and lower levels only once the level above fires its selection callback. They stay
     * null until the detail response has been bound, yet getRequest and the shipping-address
     * button read their codes, names and data.
     */
    GetDataMaster getProvince, getDistrict, getSubDistrict, getZipCode;
    RadioGroup rdGroup;
    TextView tvIdCustomer, tvName, tvErrorReference, tvErrorTel;
    LinearLayout llTel, llTypeLogistic, llRootTel, llAddress, llMapImage;
    ProgressDialog pDialog;
    /**
     * Customer chosen on the previous screen, parsed from the customerInfo extra. Its GUID, code
     * and channel code form the detail request, so it must be present before initialValue runs.
     */
    SearchCustomerModel searchCustomModel;
    /**
     * Working copy of the customer from the detail response, replaced on every refetch. It is null
     * until that response arrives; the two address buttons return early in that case.
     */
    CustomerInfoModel customerInfoModel;
    /**
     * Stays -1 unless the launching intent carried a mode extra. The value 2 disables every form
     * control in initialStage and also changes how blindInfo and blindDataShippingAddress draw the
     * radio buttons and address rows.
     */
    int stageInformation = -1;
    PopupMenu popupMenu;
    ImageButton ivAddTel;
    /**
     * Last image returned by the camera or gallery. Each new result replaces it, and getBase64
     * encodes it as PNG for the upload request.
     */
    Bitmap bmp;
    Dialog dlgSave;
    Dialog dialogTypeCustom;
    Dialog dialogTypeImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_info);

        // Guarded by isRegistered because EventBus rejects a second registration of the same
        // subscriber. onDestroy unregisters it.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Tablets are locked to landscape. On phones, every cart product's isOnClick flag is
        // cleared before the screen is locked to portrait.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                ShareData.cartModel.arLstProductModel.get(i).isOnClick = false;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The mode extra sets stageInformation, and customerInfo holds a SearchCustomerModel as
        // JSON. Both are optional, but without customerInfo the detail request in initialValue
        // cannot be built.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("mode"))
                stageInformation = b.getInt("mode");
            if (b.containsKey("customerInfo")) {
                searchCustomModel =  (new Gson()).fromJson(b.getString("customerInfo"), SearchCustomerModel.class);
            }
        }

        // Order matters: initial finds the views and applies the read-only state, initialEvent
        // attaches listeners to those views, and initialValue starts the network load whose
        // callback fills them.
        initial();
        initialEvent();
        initialValue(false);
    }

    /**
     * Looks up every view, creates the shared progress dialog and leaves both action buttons
     * enabled. It ends with initialStage, which needs all of these references already assigned.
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

        // Caps the reference field at 13 characters, gives it a numeric keyboard and the Done
        // action, and sets the text InputFieldView shows when showError is called.
        InputFilter[] fArray = {new InputFilter.LengthFilter(13)};
        edtReference.getEditText().setFilters(fArray);

        edtReference.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        edtReference.setErrorText("กรุณากรอกข้อมูลให้ครบ");

        tvIdCustomer = (TextView) findViewById(R.id.tvIdCustomer);
        tvMenuCustomer = findViewById(R.id.tvMenuCustomer);
        tvName = (TextView) findViewById(R.id.tvName);
        tvErrorReference = (TextView) findViewById(R.id.tvErrorReference);
        tvErrorTel = (TextView) findViewById(R.id.tvErrorTel);
        tvTopicAddressError = findViewById(R.id.tvTopicAddressError);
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

        initialStage();
    }

    private void initialStage() {
        // In mode 2, every editable field, both ID-type radios, the four spinners and the address
        // and image containers are disabled, and the add buttons are hidden. The spinner and
        // search field backgrounds are removed, and the radios lose their button drawable with 31
        // px left padding.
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

            setDisable(rdGroup.findViewById(R.id.rd1));
            setDisable(rdGroup.findViewById(R.id.rd2));

            RadioButton rd = (RadioButton) findViewById(R.id.rd1);
            rd.setButtonDrawable(android.R.color.transparent);
            rd.setPadding(31, 0, 0, 0);

            rd = (RadioButton) findViewById(R.id.rd2);
            rd.setButtonDrawable(android.R.color.transparent);
            rd.setPadding(31, 0, 0, 0);

            spnProvince.setBackground(null);
            spnDistrict.setBackground(null);
            spnSubDistrict.setBackground(null);
            spnIdPost.setBackground(null);
            setDisable(spnProvince);
            setDisable(spnDistrict);
            setDisable(spnSubDistrict);
            setDisable(spnIdPost);

            // setEnabled on a LinearLayout changes only the container, not its children. The
            // address rows get their own disabled state in blindDataShippingAddress.
            setDisable(llAddress);
            setDisable(llMapImage);

            // The phone entry row and the ID check button use GONE and take no space, while the
            // add buttons use INVISIBLE and keep their space in the layout.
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
     * Attaches every click and text listener. All views must already be found by initial, and
     * handlers that touch customerInfoModel depend on the detail response having arrived.
     */
    private void initialEvent() {
        // On tablets the logistic-type block is hidden and the step image is switched. The null
        // checks let a layout without these views pass without failing.
        if (isTablet()) {
            if(llTypeLogistic != null)
                llTypeLogistic.setVisibility(View.GONE);

            if(ivStep != null)
                ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_2));
        }

        btnCheckSCGId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSCGID();
            }
        });
        // Keeps the ID check button enabled only while the ID field has text. blindInfo applies
        // the same rule once when the data loads.
        edtSearch.addTextChangedListener(textWatcher);

        // Next validates first, then processUpdateCustomer posts the update and opens the order
        // summary on success. isValidate may append the typed phone number to the model, so it
        // must run before getRequest builds the telephone list.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidate()) {
                    processUpdateCustomer(1);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save asks for confirmation in a dialog sized to 80% of the screen width, for
                // example 864 px on a 1080 px screen. Confirming publishes the working model to
                // ShareData.customerModel before processSavePreOrder submits; cancelling only
                // closes the dialog.
                if (isValidate()) {
                    dlgSave = new Dialog(CustomerInfoActivity.this,R.style.dialog_theme);
                    dlgSave.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dlgSave.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dlgSave.getWindow().setLayout((int) (0.80 * getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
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

        // On API 21 and newer the customer menu is a PopupMenu handled by onMenuCustomer. Older
        // devices get an equivalent dialog whose two entries repeat the same tablet and phone
        // branches.
        tvMenuCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    popupMenu = new PopupMenu(CustomerInfoActivity.this, view);
                    popupMenu.setOnDismissListener(new OnDismissListener());
                    popupMenu.setOnMenuItemClickListener(new onMenuCustomer());
                    popupMenu.inflate(R.menu.customer_menu);
                    popupMenu.show();
                } else {
                    dialogTypeCustom = new Dialog(CustomerInfoActivity.this);
                    dialogTypeCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogTypeCustom.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogTypeCustom.setCanceledOnTouchOutside(true);
                    dialogTypeCustom.setContentView(R.layout.popup_type_customer);
                    dialogTypeCustom.show();

                    TextView menuNewCustomer = dialogTypeCustom.findViewById(R.id.menuNewCustomer);
                    menuNewCustomer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tablets open the create form in a dialog. Phones post close events
                            // for the search, search-result and create screens, then start the
                            // create screen as a new activity.
                            if (isTablet()) {
                                showDialogCreateCustomer();
                            } else {
                                EventBus.getDefault().post(new CloseCustomerSearchEvent());
                                EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                                EventBus.getDefault().post(new CloseCustomerCreateEvent());
                                Intent goCusCreData = new Intent(CustomerInfoActivity.this, CustomerInfoSCGFamilyActivity.class);
                                startActivity(goCusCreData);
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
                                Intent goCusCreData = new Intent(CustomerInfoActivity.this, CustomerSearchActivity.class);
                                startActivity(goCusCreData);
                            }
                        }
                    });
                }
            }
        });

        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Images belong to the selected shipping address. getCurrentShippingAddress
                // returns null when the list has entries but none is selected, which shows the
                // address error; when the list itself is null it returns a blank model and the
                // flow continues.
                ShippingAddressesModel model = getCurrentShippingAddress();
                if (model == null) {
                    toastMessage("กรุณาเลือกที่อยู่จัดส่ง");
                    tvTopicAddressError.setVisibility(View.VISIBLE);
                    return;
                } else {
                    tvTopicAddressError.setVisibility(View.GONE);
                }
                // The flag is false only when all three image slots are filled, which blocks a
                // fourth image. Example: Image1 and Image2 set with Image3 empty gives true and
                // opens the picker; all three set gives false and shows a toast.
                boolean isAddImageSuccess = !TextUtils.isEmpty(model.Image1) && !TextUtils.isEmpty(model.Image2) && !TextUtils.isEmpty(model.Image3) ? false : true;
                if (!isAddImageSuccess) {
                    toastMessage("ไม่สามารถเพิ่มรูปภาพได้");
                } else {

                    // API 21 and newer use a PopupMenu handled by OnMenuItemClickListener, and
                    // older devices get a dialog with the same two choices. Either way the result
                    // returns to onActivityResult with code 235 for the camera or PICK_IMAGE_ID
                    // for the gallery.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        popupMenu = new PopupMenu(CustomerInfoActivity.this, view);
                        popupMenu.setOnDismissListener(new OnDismissListener());
                        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener());
                        popupMenu.inflate(R.menu.profile_menu);
                        popupMenu.show();
                    } else {
                        dialogTypeImage = new Dialog(CustomerInfoActivity.this);
                        dialogTypeImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogTypeImage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogTypeImage.setCanceledOnTouchOutside(true);
                        dialogTypeImage.setContentView(R.layout.popup_type_image);

                        TextView tvTL = dialogTypeImage.findViewById(R.id.tvTakePicture);
                        tvTL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent chooserIntent = ImagePicker.getStartTakePhoto(CustomerInfoActivity.this);
                                startActivityForResult(chooserIntent, 235);

                                dialogTypeImage.dismiss();
                            }
                        });
                        TextView tvG = dialogTypeImage.findViewById(R.id.tvGallery);
                        tvG.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent chooserIntent = ImagePicker.getPickImageIntent(CustomerInfoActivity.this);
                                startActivityForResult(chooserIntent, PICK_IMAGE_ID);
                                dialogTypeImage.dismiss();
                            }
                        });

                        dialogTypeImage.show();
                    }
                }
            }
        });


        ivAddTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number needs at least 10 characters to be added. Shorter or empty input shows
                // the phone error under the field and adds nothing.
                if (TextUtils.isEmpty(edtTel.getText().toString()) || edtTel.getText().length() < 10) {
                    tvErrorTel.setText("กรุณาระบุเบอร์โทรศัพท์ให้ถูกต้อง");
                    tvErrorTel.setVisibility(View.VISIBLE);
                    return;
                }

                // The number is appended to the model's list and the whole list is redrawn. This
                // path does not check for duplicates, unlike the append inside isValidate.
                TelephoneModel model = new TelephoneModel();
                model.Value = edtTel.getText().toString();
                customerInfoModel.telephoneModel.add(model);
                blindDataTel();
                tvErrorTel.setVisibility(View.GONE);


                Toast.makeText(BaseOnActivity.getInstance(), "เพิ่มเบอร์โทรศัพท์ สำเร็จ", Toast.LENGTH_SHORT).show();
            }
        });

        btnAddAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address editor with mode 0, passing the customer GUID and code.
                if (customerInfoModel == null) return;
                Intent intent = new Intent(CustomerInfoActivity.this, CreateAddressActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("customerGUID", customerInfoModel.customerGUID);
                intent.putExtra("customerCode", customerInfoModel.customerCode);
                startActivity(intent);
            }
        });

        btnAddAddressShipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customerInfoModel == null) return;
                // Pre-fills a new shipping address from the billing address: each field comes from
                // billingAddressModel when non-empty, and otherwise from what the form currently
                // shows. For the four location IDs, the fallback uses the spinner's selected
                // position as an index into its loader's data, so the loaders must exist and the
                // positions must match their list order.
                ShippingAddressesModel  shippingAddressesModel = new ShippingAddressesModel();
                if (TextUtils.isEmpty(customerInfoModel.name)) {
                    shippingAddressesModel.ContactName = tvName.getText().toString();
                } else {
                    shippingAddressesModel.ContactName = customerInfoModel.name;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.ProvinceId)) {
                    int selectProvincePosition = spnProvince.getSelectedItemPosition();
                    shippingAddressesModel.ProvinceId = getProvince.getAllData().get(selectProvincePosition).getAsString(getProvince.KEY_ID);
                } else {
                    shippingAddressesModel.ProvinceId = customerInfoModel.billingAddressModel.ProvinceId;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.DistrictID)) {
                    int selectDistrictPosition = spnDistrict.getSelectedItemPosition();
                    shippingAddressesModel.DistrictID = getDistrict.getAllData().get(selectDistrictPosition).getAsString(getDistrict.KEY_ID);
                } else {
                    shippingAddressesModel.DistrictID = customerInfoModel.billingAddressModel.DistrictID;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.SubDistrictID)) {
                    int selectSubDistrictPosition = spnSubDistrict.getSelectedItemPosition();
                    shippingAddressesModel.SubDistrictID = getSubDistrict.getAllData().get(selectSubDistrictPosition).getAsString(getSubDistrict.KEY_ID);
                } else {
                    shippingAddressesModel.SubDistrictID = customerInfoModel.billingAddressModel.SubDistrictID;
                }

                if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.PostalId)) {
                    int selectIdPostPosition = spnIdPost.getSelectedItemPosition();
                    shippingAddressesModel.PostalId = getZipCode.getAllData().get(selectIdPostPosition).getAsString(getZipCode.KEY_ID);
                } else {
                    shippingAddressesModel.PostalId = customerInfoModel.billingAddressModel.PostalId;
                }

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

                // Only the first stored phone number is copied. With an empty list, Telephone
                // stays unset.
                if (customerInfoModel.telephoneModel.size() > 0) {
                    shippingAddressesModel.Telephone = customerInfoModel.telephoneModel.get(0).Value;
                }

                // The draft goes to the editor as JSON, together with mode 3 and the customer
                // GUID.
                Gson gson = new Gson();
                String shippingAddressesModelString = gson.toJson(shippingAddressesModel);

                Intent intent = new Intent(CustomerInfoActivity.this, CreateAddressActivity.class);
                intent.putExtra("mode", 3);
                intent.putExtra("shippingAddressesModel", shippingAddressesModelString );
                intent.putExtra("customerGUID", customerInfoModel.customerGUID);
                startActivity(intent);
            }
        });

        // The back arrow shares onBackPressed, so both routes store the form into the cart before
        // returning to the main tab.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private class OnDismissListener implements PopupMenu.OnDismissListener {
        @Override
        public void onDismiss(PopupMenu popupMenu) {
        }
    }

    /**
     * Handles the customer PopupMenu. It returns true for the two known item IDs, so the menu
     * treats them as consumed, and false for any other ID.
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
                        Intent goCusCreData = new Intent(CustomerInfoActivity.this, CustomerInfoSCGFamilyActivity.class);
                        startActivity(goCusCreData);
                    }

                    return true;
                case R.id.menuSearchCustomer:
                    if (isTablet()) {
                        showDialogSearchCustomer();
                    } else {
                        EventBus.getDefault().post(new CloseCustomerSearchEvent());
                        EventBus.getDefault().post(new CloseSearchCustomerResultEvent());
                        Intent goCusCreData = new Intent(CustomerInfoActivity.this, CustomerSearchActivity.class);
                        startActivity(goCusCreData);
                    }

                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Checks the form, shows a message for each failure and returns true only if every check
     * passes. Most failures just clear result, so several toasts can appear at once; a missing
     * address selection returns at once. Each failing view is brought into view with
     * requestChildFocus on its parent.
     */
    private boolean isValidate() {
        boolean result = true;
        if (TextUtils.isEmpty(edtIdHouse.getEditText().getText().toString())) {
            View view = edtIdHouse.getEditText();
            view.getParent().requestChildFocus(view, view);
            edtIdHouse.showError();
            result = false;
        }
        // A spinner fails when nothing is selected, or when the selected item is still the
        // placeholder text its GetDataMaster was constructed with.
        if (spnProvince.getSelectedItem() == null) {
            View view = spnProvince;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก จังหวัด");
            result = false;
        } else if (spnProvince.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnProvince;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก จังหวัด");
            result = false;
        }

        if (spnDistrict.getSelectedItem() == null) {
            View view = spnDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
            result = false;
        } else if (spnDistrict.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก อำเภอ/เขต ");
            result = false;
        }
        if (spnSubDistrict.getSelectedItem() == null) {
            View view = spnSubDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
            result = false;
        } else if (spnSubDistrict.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnSubDistrict;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก ตำบล/แขวง ");
            result = false;
        }
        if (spnIdPost.getSelectedItem() == null) {
            View view = spnIdPost;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
            result = false;
        } else if (spnIdPost.getSelectedItem().toString().equals("กรุณาเลือก")) {
            View view = spnIdPost;
            view.getParent().requestChildFocus(view, view);
            toastMessage("กรุณาเลือก รหัสไปรษณีย์ ");
            result = false;
        }

        // The phone rule depends on the typed length. 1 to 9 characters fail only when no number
        // is stored. 10 or more are appended to the stored list unless already present. An empty
        // field fails only when the list is empty. Example: "0812" typed with one stored number
        // passes, and fails with none stored.
        if(edtTel.getText().toString().length() > 0 && edtTel.getText().toString().length()<10) {
            if(customerInfoModel.telephoneModel == null || customerInfoModel.telephoneModel.size() <= 0) {
                View view = edtTel;
                view.getParent().requestChildFocus(view, view);
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                result = false;
            }
        } else if(edtTel.getText().toString().length() >= 10) {

            // Any exception while appending is swallowed, so this branch never changes result.
            try {
                // add the typed number unless it is already in the list
                if (customerInfoModel.telephoneModel == null)
                    customerInfoModel.telephoneModel = new ArrayList<TelephoneModel>();
                boolean isTelAndroid = false;
                for(int i = 0; i < customerInfoModel.telephoneModel.size(); i++){
                    if(customerInfoModel.telephoneModel.get(i).Value.equals(edtTel.getText().toString())) {
                        isTelAndroid = true;
                    }
                }
                if (!isTelAndroid) {
                    TelephoneModel model = new TelephoneModel();
                    model.Value = edtTel.getText().toString();
                    customerInfoModel.telephoneModel.add(model);
                }

            } catch (Exception err) {
            }
        } else {
            if (customerInfoModel.telephoneModel == null || customerInfoModel.telephoneModel.size() <= 0) {
                View view = edtTel;
                view.getParent().requestChildFocus(view, view);
                toastMessage("กรุณากรอก เบอร์โทรศัพท์");
                result = false;
            }
        }

        // A null shipping list, an empty list, or a list with nothing selected each fail and show
        // the address error text. An empty list runs the selection loop zero times, so it also
        // reaches the early return false below.
        if (customerInfoModel.shippingAddressesModel == null) {
            toastMessage("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
            tvTopicAddressError.setText("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
            tvTopicAddressError.setVisibility(View.VISIBLE);
            View tv = findViewById(R.id.tvTopicAddress);
            tvTopicAddressError.getParent().requestChildFocus(tvTopicAddressError, tvTopicAddressError);
            result = false;
        } else {
            if (customerInfoModel.shippingAddressesModel.size() <= 0) {
                toastMessage("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
                View tv = findViewById(R.id.tvTopicAddress);
                tvTopicAddressError.getParent().requestChildFocus(tvTopicAddressError, tvTopicAddressError);
                tvTopicAddressError.setText("กรุณา สร้างที่อยู่ในการจัดส่งสินค้า");
                tvTopicAddressError.setVisibility(View.VISIBLE);
                result = false;
            }
            int selectedPosition = -1;
            for(int i = 0 ; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                    selectedPosition = i;
                    break;
                }
            }
            // Returns false directly, skipping the final return.
            if (selectedPosition == -1) {
                toastMessage("กรุณา เลือกที่อยู่ในการจัดส่งสินค้า");
                View tv = findViewById(R.id.tvTopicAddress);
                tvTopicAddressError.getParent().requestChildFocus(tvTopicAddressError, tvTopicAddressError);
                tvTopicAddressError.setText("กรุณา เลือกที่อยู่ในการจัดส่งสินค้า");
                tvTopicAddressError.setVisibility(View.VISIBLE);
                return false;
            }
        }

        return result;
    }

    /**
     * super finishes the activity first, but the rest still runs. It marks hasCustomer, stores a
     * CustomerInfoModel parsed with Gson from getRequest's JSON into the cart, and restarts
     * TabMainMenuActivity on the cart tab. CLEAR_TOP removes activities above an existing instance
     * of it in the task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        ShareData.hasCustomer = true;
        JSONObject jRequest = getRequest();
        ShareData.cartModel.customerInfoModel = (new Gson()).fromJson(jRequest.toString(), CustomerInfoModel.class);

        Intent intent = new Intent(this, TabMainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tab", "TAB_CART");
        startActivity(intent);
    }

    /**
     * Posts the detail request for searchCustomModel without a progress dialog. isUpdate true,
     * used after a ShippingAddressEvent, redraws only the shipping address list and leaves the
     * other views as they are; false binds every section. If searchCustomModel is null, the first
     * put throws and the catch only logs, so no request is sent.
     */
    private void initialValue(final boolean isUpdate) {
        try {
            btnSave.setText("บันทึก" + getMenuByTypeUser(-2));
            btnSave.setVisibility(View.VISIBLE);
            btnNext.setText("ดำเนินการต่อ");

            if (ShareData.hasCustomer) {
                tvMenuCustomer.setVisibility(View.VISIBLE);
            } else {
                tvMenuCustomer.setVisibility(View.VISIBLE);
            }

            final JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerGUID", searchCustomModel.GUID);
            jRequest.put("CustCode", searchCustomModel.code);
            jRequest.put("Channel", searchCustomModel.channelCode);
            // The dealer GUID comes from shared state, so ShareData.relatedDealersModel must be
            // set before this screen loads.
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);



            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = jRequest;
            params.url = ApiHelper.URL_CUSTOMER_DETAIL;
            params.isShowDialog = false;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String key) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {
                    Gson gson = new Gson();
                    customerInfoModel = gson.fromJson(jResponse.toString(), CustomerInfoModel.class);
                    // The response replaces the working model each time. The search result's
                    // channel code is copied onto it, and processUpdateCustomer later carries it
                    // onto the cart model.
                    customerInfoModel.channel = searchCustomModel.channelCode;
                    if (isUpdate) {
                        blindDataShippingAddress();
                    } else {
                        // blindDataBillingAddress ends by starting the province loader, which
                        // cascades through the other three spinners as selections arrive.
                        blindDataShippingAddress();
                        blindInfo();
                        blindDataTel();
                        blindDataBillingAddress();
                        blindDataImageMap();
                    }
                }

                @Override
                public void onFail(JSONObject response) {

                }
            }).doPostRequest(params);
        } catch (Exception err) {
            Log.e("", "" + err.toString());
        }
    }

    /**
     * Publishes the model to ShareData.customerModel and copies its fields into the form. ID type
     * "C" checks rd1 and "T" checks rd2; in read-only mode the other option is hidden instead. Any
     * other idType, or null, leaves the group as it is.
     */
    private void blindInfo() {
        ShareData.customerModel = customerInfoModel;

        tvName.setText(customerInfoModel.name);
        tvIdCustomer.setText("รหัสลูกค้า " + customerInfoModel.customerCode);

        if (customerInfoModel.idType != null) {
            if (customerInfoModel.idType.equals("C")) {
                if (stageInformation == 2)
                    rdGroup.findViewById(R.id.rd2).setVisibility(View.GONE);
                else
                    rdGroup.check(R.id.rd1);
            } else if (customerInfoModel.idType.equals("T")) {
                if (stageInformation == 2)
                    rdGroup.findViewById(R.id.rd1).setVisibility(View.GONE);
                else
                    rdGroup.check(R.id.rd2);
            }
        }

        edtReference.getEditText().setText(customerInfoModel.idValue);
        edtLineId.setText(customerInfoModel.LineId);
        edtEmail.setText(customerInfoModel.email);
        edtFax.setText(customerInfoModel.fax);

        edtNote.setText(customerInfoModel.Remark);
        edtSearch.setText(customerInfoModel.scg_id);

        // Outside read-only mode, the ID check button starts enabled only when an ID was loaded,
        // the same rule textWatcher applies to later edits.
        if (stageInformation != 2) {
            if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                setDisable(btnCheckSCGId);
            } else {
                setActive(btnCheckSCGId);
            }
        }
    }

    /**
     * Sends the typed ID to URL_CHECK_MEMBER_ID while pDialog is showing. Every callback and the
     * outer catch dismiss the dialog, and only onSuccess shows the check mark; other outcomes
     * leave the icon as it was.
     */
    private void checkSCGID() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", edtSearch.getText().toString());
            final ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CHECK_MEMBER_ID;
            params.jRequest = jRequest;
            params.isShowDialog = false;

            pDialog.show();
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {
                    pDialog.dismiss();
                }

                @Override
                public void onSuccess(String key) {
                    pDialog.dismiss();
                }

                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        ivCheckSCGID.setVisibility(View.VISIBLE);
                    } catch (Exception err) {
                        ivCheckSCGID.setVisibility(View.GONE);
                        Log.e("", "ex = " + err.toString());
                    }

                    pDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject response) {
                    pDialog.dismiss();
                }
            }).doPostRequest(params);
        } catch (Exception err) {
            pDialog.dismiss();
        }
    }

    /**
     * Starts the cascade: the province loader fills spnProvince from URL_GET_PROVINCE, given the
     * billing ProvinceId through setCode. Each selection calls getDistrict with the chosen value,
     * and the pattern repeats one level down until getZipCode, whose listener does nothing. A new
     * province selection rebuilds the district loader and so every level below it.
     */
    private void getProvince() {
        getProvince = new GetDataMaster("กรุณาเลือก", this, spnProvince, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String key, String value) {
                getDistrict(value);
            }
        });
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_PROVINCE;
        getProvince.setCode(customerInfoModel.billingAddressModel.ProvinceId);
        getProvince.setApiParam(params);
    }

    private void getDistrict(String proviceId) {

        getDistrict = new GetDataMaster("กรุณาเลือก", this, spnDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String key, String value) {
                getSubDistrict(value);
            }
        });
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", proviceId);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_DISTRICTS;
            params.jRequest = jRequest;
            // Without a stored district ID, the province ID passed in is given to setCode;
            // otherwise the stored district ID is used. getSubDistrict and getZipCode follow the
            // same rule with their own IDs.
            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.DistrictID)) {
                getDistrict.setCode(proviceId);
            } else {
                getDistrict.setCode(customerInfoModel.billingAddressModel.DistrictID);
            }
            getDistrict.setApiParam(params);
        } catch (Exception err) {
            Log.e("getDistrict","ex = " + err.toString());
        }
    }

    private void getSubDistrict(String districtId) {
        getSubDistrict = new GetDataMaster("กรุณาเลือก", this, spnSubDistrict, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String key, String value) {
                getZipCode(value);
            }
        });
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", districtId);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_SUB_DISTRICTS;
            params.jRequest = jRequest;

            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.SubDistrictID)) {
                getSubDistrict.setCode(districtId);
            } else {
                getSubDistrict.setCode(customerInfoModel.billingAddressModel.SubDistrictID);
            }

            getSubDistrict.setApiParam(params);
        } catch (Exception err) {
            Log.e("getSubDistrict","ex = " + err.toString());
        }
    }

    private void getZipCode(String subDistrictId) {
        getZipCode = new GetDataMaster("กรุณาเลือก", this, spnIdPost, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String key, String value) {
            }
        });
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", subDistrictId);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_POSTAL;
            params.jRequest = jRequest;
            if (TextUtils.isEmpty(customerInfoModel.billingAddressModel.PostalId)) {
                getZipCode.setCode(subDistrictId);
            } else {
                getZipCode.setCode(customerInfoModel.billingAddressModel.PostalId);
            }
            getZipCode.setApiParam(params);
        } catch (Exception err) {
        }
    }

    /**
     * Rebuilds the phone rows from scratch: clears llTel, then inflates one disabled row per
     * non-empty number, with the label shown and the row's add button hidden. Empty values are
     * skipped but stay in the model; a null list leaves the container empty.
     */
    private void blindDataTel() {
        llTel.removeAllViews();
        if(customerInfoModel.telephoneModel == null) return;

        for (int i = 0; i < customerInfoModel.telephoneModel.size(); i++) {
            if (!TextUtils.isEmpty(customerInfoModel.telephoneModel.get(i).Value)) {
                View v = getLayoutInflater().inflate(R.layout.item_tel, null);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.topMargin = 10;
                v.setLayoutParams(param);
                EditTextCustom edtTel = (EditTextCustom) v.findViewById(R.id.edtTel);
                edtTel.setText(customerInfoModel.telephoneModel.get(i).Value);
                edtTel.setEnabled(false);
                TextView tvTel = (TextView) v.findViewById(R.id.tvTel);
                tvTel.setVisibility(View.VISIBLE);
                ImageButton ivAddTel = (ImageButton) v.findViewById(R.id.ivAddTel);
                ivAddTel.setVisibility(View.GONE);
                llTel.addView(v);
            }
        }
    }

    /**
     * Fills house number, building and street, then starts the province cascade. That cascade
     * reads billingAddressModel for setCode at every level, so it must be non-null.
     */
    private void blindDataBillingAddress() {
        edtIdHouse.getEditText().setText(customerInfoModel.billingAddressModel.HouseNo);
        edtMoo.getEditText().setText(customerInfoModel.billingAddressModel.Building);
        edtRoad.getEditText().setText(customerInfoModel.billingAddressModel.Street);
        getProvince();
    }

    /**
     * Redraws one row per shipping address. Each radio sits in its own inflated row rather than a
     * RadioGroup, so exclusivity is kept by hand. A click clears IsSelected on every address, sets
     * it on the index stored in the tag, and redraws both the list and the images.
     */
    private void blindDataShippingAddress() {
        llAddress.removeAllViews();
        if(customerInfoModel.shippingAddressesModel == null) return;

        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            String caption = customerInfoModel.shippingAddressesModel.get(i).ContactName + "\n"
                    + customerInfoModel.shippingAddressesModel.get(i).HouseNo + " "
                    + customerInfoModel.shippingAddressesModel.get(i).BuildingNo + " "
                    + customerInfoModel.shippingAddressesModel.get(i).Street + " "
                    + customerInfoModel.shippingAddressesModel.get(i).SubDistrictName + " "
                    + customerInfoModel.shippingAddressesModel.get(i).DistrictName + " "
                    + customerInfoModel.shippingAddressesModel.get(i).ProvinceName+ " "
                    + customerInfoModel.shippingAddressesModel.get(i).PostCode;
            View v = getLayoutInflater().inflate(R.layout.item_address, null);
            RadioButton rd1 = (RadioButton) v.findViewById(R.id.rd1);
            rd1.setTag(i);
            // Null parts become the text "null" during concatenation, and replace strips them.
            // Example: HouseNo "12", BuildingNo null and Street "Main" give "12 null Main", shown
            // as "12  Main".
            rd1.setText(caption.replace("null",""));

            rd1.setChecked(customerInfoModel.shippingAddressesModel.get(i).IsSelected);

            rd1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int selectItem = Integer.valueOf(view.getTag().toString());
                    for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                        customerInfoModel.shippingAddressesModel.get(i).IsSelected = false;
                    }
                    customerInfoModel.shippingAddressesModel.get(selectItem).IsSelected = true;
                    llMapImage.removeAllViews();
                    blindDataShippingAddress();
                    blindDataImageMap();
                }
            });

            ImageView iv = (ImageView) v.findViewById(R.id.ivEdit);
            iv.setTag(i);
            // Read-only mode disables the radio and hides the edit icon while keeping its space.
            if (stageInformation == 2) {
                rd1.setEnabled(false);
                iv.setVisibility(View.INVISIBLE);
            } else {
                rd1.setEnabled(true);
                iv.setVisibility(View.VISIBLE);
            }
            // Edit sends the address at the tagged index to CreateAddressActivity as JSON, with
            // mode 1 and the customer GUID.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null) {
                        int index = Integer.valueOf(view.getTag().toString());
                        Intent intent = new Intent(CustomerInfoActivity.this, CreateAddressActivity.class);
                        Gson gson = new Gson();
                        String json = gson.toJson(customerInfoModel.shippingAddressesModel.get(index));
                        intent.putExtra("mode", 1);
                        intent.putExtra("shippingAddressesModel", json);
                        intent.putExtra("customerGUID", customerInfoModel.customerGUID);
                        startActivity(intent);
                    }
                }
            });
            llAddress.addView(v);
        }
    }

    /**
     * Returns the index of the first address with IsSelected set, or -1 when none is. The list
     * must be non-null.
     */
    private int getSelectedShipping() {
        int indexSelected = -1;
        for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
            if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                indexSelected = i;
                break;
            }
        }
        return indexSelected;
    }

    /**
     * Shows up to three thumbnails for the selected address and returns whether it could render.
     * False comes from a null list, or from no selection with a toast; true is returned even when
     * every slot is empty. Slots are read in order from Image1 to Image3 with "null" text removed,
     * and blanks are skipped, so [url, "", url] yields two thumbnails.
     */
    private boolean blindDataImageMap() {
        if(customerInfoModel.shippingAddressesModel == null) return false;

        int selectedShipping = getSelectedShipping();
        if (selectedShipping < 0) {
            toastMessage("กรุณาเลือก ที่อยู่สำหรับจัดส่ง");
            return false;
        }

        String Image1 = customerInfoModel.shippingAddressesModel.get(selectedShipping).Image1.replace("null","");
        String Image2 = customerInfoModel.shippingAddressesModel.get(selectedShipping).Image2.replace("null","");
        String Image3 = customerInfoModel.shippingAddressesModel.get(selectedShipping).Image3.replace("null","");
        ArrayList<String> listImage = new ArrayList<String>();
        listImage.clear();
        if (!TextUtils.isEmpty(Image1))
            listImage.add(Image1);
        if (!TextUtils.isEmpty(Image2))
            listImage.add(Image2);
        if (!TextUtils.isEmpty(Image3))
            listImage.add(Image3);

        // Clearing before adding keeps repeated calls from stacking duplicate thumbnails.
        llMapImage.removeAllViews();
        for (int i = 0; i < listImage.size(); i++) {
            blindMapImage(listImage.get(i));
        }

        return true;
    }

    /**
     * Adds one thumbnail view to llMapImage and loads it through PicassoTrustAll.download. Tapping
     * the image opens activityZoomPic with the URL under url_report; the remove area asks for
     * confirmation first, in a dialog sized to 80% of the screen width.
     */
    private void blindMapImage(final String url) {
        final View vRootMapImage = getLayoutInflater().inflate(R.layout.item_camera, null);
        final LinearLayout llRemove = (LinearLayout) vRootMapImage.findViewById(R.id.llRemove);
        final ImageView iv = (ImageView) vRootMapImage.findViewById(R.id.ivMapImage);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomerInfoActivity.this, activityZoomPic.class);
                intent.putExtra("url_report", url);
                startActivity(intent);
            }
        });
        PicassoTrustAll.download(this, url, iv);
        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child index is read when remove is tapped, not when the view is built, so it
                // reflects rows removed in the meantime.
                final int index = llMapImage.indexOfChild(vRootMapImage);
                final Dialog dialog = new Dialog(CustomerInfoActivity.this,R.style.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout((int) (0.80 * getScreenWidth()), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);

                TextView tvDetail = (TextView) dialog.findViewById(R.id.tvMessage);
                TextView tvTitle = (TextView) dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);

                tvDetail.setText("คุณต้องการจะลบรูป ใช่หรือไม่?");
                tvTitle.setVisibility(View.GONE);
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedIndex = getSelectedShipping();
                        // When no address is selected, confirming does nothing and the dialog
                        // stays open.
                        if(selectedIndex >= 0) {
                            ShippingAddressesModel model = customerInfoModel.shippingAddressesModel.get(selectedIndex);
                            String imageUrl = "";
                            String CustomerAddressGUID = "";
                            // The displayed URL had "null" stripped, so each slot is compared in
                            // stripped form and the raw slot value is what gets sent. If several
                            // slots match, the last match wins; if none match, both strings stay
                            // empty and the request still goes out.
                            if (url.equals(model.Image1.replace("null",""))) {
                                imageUrl = model.Image1;
                                CustomerAddressGUID = model.AddressGUID;
                            }
                            if (url.equals(model.Image2.replace("null",""))) {
                                imageUrl = model.Image2;
                                CustomerAddressGUID = model.AddressGUID;
                            }
                            if (url.equals(model.Image3.replace("null",""))) {
                                imageUrl = model.Image3;
                                CustomerAddressGUID = model.AddressGUID;
                            }
                            processRemoveImage(CustomerAddressGUID, imageUrl, index);
                            dialog.dismiss();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        llMapImage.addView(vRootMapImage);
    }


    /**
     * Posts the address GUID and image URL to URL_REMOVE_IMAGE. On success, every slot of the
     * selected address equal to the URL echoed in the response is set to "" and the thumbnails are
     * redrawn. onFail and any parse error change nothing.
     */
    private void processRemoveImage(String CustomerAddressGUID, final String imageUrl, final int index) {
        try {

            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerAddressGUID", CustomerAddressGUID);
            jRequest.put("ImageUrl", imageUrl);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = jRequest;
            params.url = ApiHelper.URL_REMOVE_IMAGE;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String key) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        // Slots are matched against the URL from the response, not the one sent,
                        // and the address is the one selected when the response is handled.
                        String ImageUrl = jResponse.getString("ImageUrl");
                        int i = getSelectedShipping();
                        if (customerInfoModel.shippingAddressesModel.get(i).Image1.equals(ImageUrl)) {
                            customerInfoModel.shippingAddressesModel.get(i).Image1 = "";
                        }

                        if (customerInfoModel.shippingAddressesModel.get(i).Image2.equals(ImageUrl)) {
                            customerInfoModel.shippingAddressesModel.get(i).Image2 = "";
                        }

                        if (customerInfoModel.shippingAddressesModel.get(i).Image3.equals(ImageUrl)) {
                            customerInfoModel.shippingAddressesModel.get(i).Image3 = "";
                        }
                        toastMessage("ลบรูป สำเร็จ");
                        llMapImage.removeAllViews();
                        blindDataImageMap();
                    } catch (Exception err) {
                    }
                }

                @Override
                public void onFail(JSONObject response) {

                }
            }).doPostRequest(params);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the update payload from the model plus the current form values; onBackPressed also
     * uses it. IdType is added only when one of the two radios is checked. Each stored non-empty
     * phone is sent with IsUpdatable and IsDefault both true.
     */
    private JSONObject getRequest() {
        JSONObject jRequest = new JSONObject();
        try {

            jRequest.put("CustomerGUID", customerInfoModel.customerGUID);
            jRequest.put("CustomerCode", customerInfoModel.customerCode);
            jRequest.put("SCGID", edtSearch.getText().toString());
            jRequest.put("Name", customerInfoModel.name);

            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);


            if (rdGroup.getCheckedRadioButtonId() == R.id.rd1) {
                jRequest.put("IdType", "C");
            } else if (rdGroup.getCheckedRadioButtonId() == R.id.rd2) {
                jRequest.put("IdType", "T");
            }

            jRequest.put("IdValue", edtReference.getEditText().getText().toString());
            JSONArray jTels = new JSONArray();
            for(int i = 0 ; i < customerInfoModel.telephoneModel.size(); i++) {
                TelephoneModel model = customerInfoModel.telephoneModel.get(i);
                if (!TextUtils.isEmpty(model.Value)) {
                    JSONObject jTel = new JSONObject();
                    jTel.put("Value", model.Value);
                    jTel.put("RecordGUID", model.RecordGUID);
                    jTel.put("IsUpdatable", true);
                    jTel.put("IsDefault", true);
                    jTels.put(jTel);
                }
            }
            jRequest.put("TelephoneList", jTels);
            jRequest.put("Fax", edtFax.getText().toString());
            jRequest.put("Email", edtEmail.getText().toString());
            jRequest.put("LineId", edtLineId.getText().toString());

            jRequest.put("Remark", edtNote.getText());

            String shippingAddressGUID = "";
            for (int i = 0; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                    shippingAddressGUID = customerInfoModel.shippingAddressesModel.get(i).AddressGUID;
                    // The first selected address supplies SelectedShippingAddressGUID, which stays
                    // empty if none is selected. As a side effect, that address is stored in
                    // ShareData.shippingAddressesModel.
                    ShareData.shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(i);
                    break;
                }
            }

            jRequest.put("SelectedShippingAddressGUID", shippingAddressGUID);

            // The billing address has its own try. If any of the four loaders is still null, the
            // error is logged and BillingAddress is left out while the keys already put remain. An
            // exception in the outer block likewise returns whatever was put before it.
            try {
                JSONObject jBillingAddressModel = new JSONObject();
                jBillingAddressModel.put("HouseNo", edtIdHouse.getEditText().getText().toString());
                jBillingAddressModel.put("Building", edtMoo.getEditText().getText().toString());
                jBillingAddressModel.put("Street", edtRoad.getEditText().getText().toString());

                jBillingAddressModel.put("ProvinceId", getProvince.getCode());
                jBillingAddressModel.put("ProvinceName", getProvince.getName());

                jBillingAddressModel.put("DistrictId", getDistrict.getCode());
                jBillingAddressModel.put("DistrictName", getDistrict.getName());

                jBillingAddressModel.put("SubDistrictId", getSubDistrict.getCode());
                jBillingAddressModel.put("SubDistrictName", getSubDistrict.getName());

                jBillingAddressModel.put("PostalId", getZipCode.getCode());
                jBillingAddressModel.put("PostalName", getZipCode.getName());


                jRequest.put("BillingAddress", jBillingAddressModel);
            } catch (Exception err) {
                Log.e("", "BillingAddress ex =" + err.toString());
            }
        } catch (Exception err) {
            Log.e("","" + err.toString());
        }

        return jRequest;
    }
    /**
     * Sends getRequest to URL_UPDATE_CUSTOMER. On success the response becomes the cart's customer
     * model, keeps the local channel, is mirrored into ShareData.customerModel, and
     * SummarizeOrderActivity opens with a one-line billing address and a nameClass extra naming
     * this screen.
     */
    private void processUpdateCustomer(int nextOrSave) {
        try {
            JSONObject jRequest = getRequest();

            final ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_UPDATE_CUSTOMER;
            params.jRequest = jRequest;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String key) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {

                    // Parts are joined with single spaces in the order house, building, road,
                    // sub-district, district, province, postal. Example: "12", "A", "Main" and
                    // names S, D, P, Z give "12 A Main S D P Z".
                    String BillingAddress = edtIdHouse.getEditText().getText().toString() + " " +
                            edtMoo.getEditText().getText().toString()  + " " +
                            edtRoad.getEditText().getText().toString()  + " " +
                            getSubDistrict.getName() + " " +
                            getDistrict.getName() + " " +
                            getProvince.getName() + " " +
                            getZipCode.getName();

                    Gson gson = new Gson();
                    ShareData.cartModel.customerInfoModel = gson.fromJson(jResponse.toString(), CustomerInfoModel.class);
                    ShareData.cartModel.customerInfoModel.channel = customerInfoModel.channel;
                    ShareData.customerModel = ShareData.cartModel.customerInfoModel;

                    Intent intent = new Intent(CustomerInfoActivity.this, SummarizeOrderActivity.class);
                    ShareData.hasCustomer = true;
                    intent.putExtra("tab", "");
                    intent.putExtra("nameClass", "CustomerInfoActivity");
                    intent.putExtra("cartModel", "");
                    intent.putExtra("customerInfo", customerInfoModel);
                    intent.putExtra("BillingAddress", BillingAddress);
                    startActivity(intent);
                    Log.e(getClass().getName() + "-->next -->channel", "ShareData.customerModel.channel = " + ShareData.customerModel.channel);
                }

                @Override
                public void onFail(final JSONObject jResponse) {
                    // The popup is posted to the main looper so it is built on the UI thread,
                    // whichever thread onFail runs on; a response without message is ignored.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                utils.createPopup(CustomerInfoActivity.this, jResponse.getString("message"),  "");
                            } catch (Exception err){

                            }
                        }
                    });
                }
            }).doPostRequest(params);
        } catch (Exception err) {
        }
    }

    /**
     * Saving as a quotation is delegated to BaseOnActivity.submit with argument 0. The completion
     * callback here is empty, so this screen's views do not change afterwards.
     */
    private void processSavePreOrder() {
        submit(0, new BaseOnActivity.onClickSubmit() {
            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * Refetches the customer with isUpdate true, which redraws only the shipping address list. It
     * then hides the address error and shows a success toast.
     */
    @Subscribe
    public void onEvent(ShippingAddressEvent event) {
        initialValue(true);
        tvTopicAddressError.setVisibility(View.GONE);
        Toast.makeText(CustomerInfoActivity.this, "เพิ่มที่อยู่ใหม่ " + getResources().getString(R.string.success),
                Toast.LENGTH_SHORT).show();
    }



    @Subscribe
    public void onEvent(CloseCustomerInfoEvent event) {
    }



    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {


            // Enables the ID check button while the field has text and disables it when empty; the
            // other two callbacks do nothing.
            if (edtSearch.getText().toString().length() > 0) {
                setActive(btnCheckSCGId);
            } else {
                setDisable(btnCheckSCGId);
            }
        }
    };

    /**
     * Unregisters from EventBus so no events reach the destroyed activity, and dismisses pDialog
     * and the create or search dialog before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this))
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

    /**
     * Offers the same two choices as the older-device dialog: the camera with request code 235, or
     * the gallery with PICK_IMAGE_ID.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menuTakePicture:
                    Intent chooserIntent = ImagePicker.getStartTakePhoto(CustomerInfoActivity.this);
                    startActivityForResult(chooserIntent, 235);

                    return true;
                case R.id.menuAlbum:
                    chooserIntent = ImagePicker.getPickImageIntent(CustomerInfoActivity.this);
                    startActivityForResult(chooserIntent, PICK_IMAGE_ID);

                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Compresses bmp to PNG bytes, then encodes them as Base64 with NO_WRAP so the string has no
     * line breaks inside the JSON. Returns "" when no bitmap is held.
     */
    private String getBase64() {
        String base64 = "";
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            base64 = android.util.Base64.encodeToString(imageBytes, android.util.Base64.NO_WRAP);
        }
        return base64;
    }

    /**
     * A result other than RESULT_OK returns early, which also skips super for unknown codes. Both
     * image codes decode the result into bmp and upload it; other codes fall through to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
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

    /**
     * Needs at least one shipping address, otherwise it shows a toast and returns. It uploads bmp
     * for the first selected address, or with a blank new model when none is selected, sending the
     * PNG as Base64 together with ParentDealerGUID.
     */
    private void processUpload() {
        try {
            ShippingAddressesModel shipping = new ShippingAddressesModel();
            if (customerInfoModel.shippingAddressesModel == null) {
                toastMessage("กรุณาสร้างที่อยู่ในการจัดส่ง");
                return;
            } else if (customerInfoModel.shippingAddressesModel.size() <= 0) {
                toastMessage("กรุณาสร้างที่อยู่ในการจัดส่ง");
                return;
            } else {

                for(int i = 0 ; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                    if (customerInfoModel.shippingAddressesModel.get(i).IsSelected) {
                        shipping = customerInfoModel.shippingAddressesModel.get(i);
                        break;
                    }
                }
            }
            JSONObject jRequest = new JSONObject();
            jRequest.put("CustomerAddressGUID", shipping.AddressGUID);
            jRequest.put("ImageContent", getBase64());
            jRequest.put("ImageExtension", ".png");
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_UPLOAD_IMAGE;
            params.jRequest = jRequest;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String key) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        String CustomerAddressGUID = jResponse.getString("CustomerAddressGUID");
                        String ImageUrl = jResponse.getString("ImageUrl");
                        // put the new image into the first free slot of the matching address
                        for(int i = 0 ; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                            ShippingAddressesModel model = customerInfoModel.shippingAddressesModel.get(i);
                            if (model.AddressGUID.equals(CustomerAddressGUID)) {
                                if (TextUtils.isEmpty(model.Image1)) {
                                    model.Image1 = ImageUrl;
                                } else if (TextUtils.isEmpty(model.Image2)) {
                                    model.Image2 = ImageUrl;
                                } else if (TextUtils.isEmpty(model.Image3)) {
                                    model.Image3 = ImageUrl;
                                }
                                customerInfoModel.shippingAddressesModel.set(i,model);
                                break;
                            }
                        }
                        llMapImage.removeAllViews();
                        // The success toast appears only when blindDataImageMap could render, so a
                        // null list or a missing selection shows no message.
                        if(blindDataImageMap() ) {
                            String caption = "เพิ่มรูป" + getResources().getString(R.string.success);
                            Toast.makeText(CustomerInfoActivity.this, caption,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception err){
                        Log.e("processUpload", "response ex = " + err.toString());
                    }
                }

                @Override
                public void onFail(JSONObject response) {

                }
            }).doPostRequest(params);

        } catch (Exception err) {
            Log.e("processUpload", "ex = " + err.toString());
        }
    }

    /**
     * Has three outcomes: a blank new model when the list is null, the first selected address, or
     * null when the list exists but nothing is selected. The add-image handler treats only null as
     * a missing address.
     */
    private ShippingAddressesModel getCurrentShippingAddress() {
        if (customerInfoModel.shippingAddressesModel == null) {
            return new ShippingAddressesModel();
        } else {
            for(int i = 0 ; i < customerInfoModel.shippingAddressesModel.size(); i++) {
                if (customerInfoModel.shippingAddressesModel.get(i).IsSelected)
                    return customerInfoModel.shippingAddressesModel.get(i);
            }
            return null;
        }
    }


    /**
     * Holds whichever of the create or search dialogs was opened last, and onDestroy dismisses it.
     * createCustomer is the form embedded in the create dialog, read by isValidateCreateCustomer
     * and getRequestCreateCustomer.
     */
    Dialog dialog;
    CreateCustomer createCustomer;
    /**
     * Embeds a CreateCustomer form in a cancelable dialog. Save runs isValidateCreateCustomer and
     * then processCreateCustomer, swallowing any exception from it; the back icon only dismisses
     * the dialog.
     */
    private void showDialogCreateCustomer() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_new_customer);
        dialog.setCancelable(true);

        createCustomer = new CreateCustomer(this, null);
        LinearLayout llRoot = (LinearLayout) dialog.findViewById(R.id.llRoot);
        llRoot.addView(createCustomer.getLayout());

        LinearLayout llContainerSave = (LinearLayout) dialog.findViewById(R.id.llContainerSave);
        llContainerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidateCreateCustomer(createCustomer)) {
                    try {
                        processCreateCustomer();
                    } catch (Exception err){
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
     * Embeds SearchCustomer in a dialog and ties pDialog to its search progress. Selecting or
     * inspecting a result starts another CustomerInfoActivity with that customer as JSON and no
     * mode extra, so the new screen stays editable.
     */
    private void showDialogSearchCustomer() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_customer_search);
        dialog.setCancelable(true);
        SearchCustomer searchCustomer = new SearchCustomer(this, new SearchCustomer.SearchCustomerListener() {
            @Override
            public void onCreateCustomer() {
                pDialog.dismiss();
                Intent goCusCreData = new Intent(CustomerInfoActivity.this, CustomerInfoSCGFamilyActivity.class);
                startActivity(goCusCreData);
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
                Intent intent = new Intent(CustomerInfoActivity.this, CustomerInfoActivity.class);
                Gson gson = new Gson();
                intent.putExtra("customerInfo", gson.toJson(model));
                startActivity(intent);

            }

            @Override
            public void onInfoCustomer(SearchCustomerModel model) {
                pDialog.dismiss();
                Intent intent = new Intent(CustomerInfoActivity.this, CustomerInfoActivity.class);
                intent.putExtra("customerInfo", new Gson().toJson(model));
                startActivity(intent);

            }
        });
        LinearLayout llRoot = (LinearLayout) dialog.findViewById(R.id.llRoot);
        llRoot.addView(searchCustomer.getLayout());
        dialog.show();
    }
    /**
     * Mirrors isValidate for the create form, but also requires name and reference, and counts
     * phones in the jTelephone JSON array. 10 or more typed characters call addTypedTelephone.
     * Spinners fail only on the placeholder text; null selections are not checked here.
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
        if(createCustomer.edtTel.getText().toString().length() > 0 && createCustomer.edtTel.getText().toString().length()<10) {
            if(createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์ให้ครบ");
                isValidate = false;
            }
        } else if(createCustomer.edtTel.getText().toString().length() >= 10) {
            try {
                createCustomer.addTypedTelephone();
            } catch (Exception e) {
            }
        } else {
            if (createCustomer.jTelephone == null || createCustomer.jTelephone.length() <= 0) {
                toastMessage("กรุณากรอก เบอร์โทรศัพท์");
                isValidate = false;
            }
        }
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
     * Posts the new customer; a null payload from getRequestCreateCustomer stops before any
     * request. On tablets, success finishes this screen and opens a new CustomerInfoActivity for
     * the returned GUID and code with mode 0, which is editable since only 2 is read-only. Phones
     * get no follow-up here.
     */
    private void processCreateCustomer() {
        try {
            final ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CREATE_CUSTOMER;
            params.jRequest = getRequestCreateCustomer();
            if (params.jRequest == null) {
                return;
            }
            params.isShowToastSuccess = true;
            params.isShowDialog = false;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(String key) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {
                    if (isTablet()) {
                        try {
                            String CustomerGUID = jResponse.getString("CustomerGUID");
                            String CustomerCode = jResponse.getString("CustomerCode");
                            SearchCustomerModel model = new SearchCustomerModel();
                            model.GUID = CustomerGUID;
                            model.code = CustomerCode;
                            model.channel = "";

                            CustomerInfoActivity.this.finish();
                            String customerStr  = (new Gson()).toJson(model);
                            Intent intent = new Intent(CustomerInfoActivity.this, CustomerInfoActivity.class);
                            intent.putExtra("customerInfo", customerStr);
                            intent.putExtra("mode", 0);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        } catch (Exception ex) {
                            Log("ex = " + ex.toString());
                        }

                    }
                }

                @Override
                public void onFail(JSONObject response) {

                }
            }).doPostRequest(params);
        } catch (Exception err) {
        }
    }
    /**
     * Location IDs are read by spinner position from each loader's data list, as in the shipping
     * draft. Any exception, including an out-of-range position, makes the method return null, so
     * processCreateCustomer sends nothing.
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

            JSONObject jBillingAddress = new JSONObject();
            jBillingAddress.put("HouseNo", createCustomer.edtIdHouse.getEditText().getText().toString());
            jBillingAddress.put("Building", createCustomer.edtMoo.getEditText().getText().toString());
            jBillingAddress.put("Street", createCustomer.edtStreet.getEditText().getText().toString());
            int selectProvincePosition = createCustomer.spnProvince.getSelectedItemPosition();
            jBillingAddress.put("ProvinceId", createCustomer.getProvince.getAllData().get(selectProvincePosition).getAsString(createCustomer.getProvince.KEY_ID));
            int selectDistrictPosition = createCustomer.spnDistricts.getSelectedItemPosition();
            jBillingAddress.put("DistrictId", createCustomer.getDistrict.getAllData().get(selectDistrictPosition).getAsString(createCustomer.getDistrict.KEY_ID));
            int selectSubDistrictPosition = createCustomer.spnSubDistricts.getSelectedItemPosition();
            jBillingAddress.put("SubDistrictId", createCustomer.getSubDistrict.getAllData().get(selectSubDistrictPosition).getAsString(createCustomer.getSubDistrict.KEY_ID));
            int selectIdPostPosition = createCustomer.spnIdPost.getSelectedItemPosition();
            jBillingAddress.put("PostalId",  createCustomer.getZipCode.getAllData().get(selectIdPostPosition).getAsString(createCustomer.getZipCode.KEY_ID));

            // The phone array is sent as CreateCustomer built it, including any number
            // addTypedTelephone appended during validation.
            jRequest.put("TelephoneList", createCustomer.jTelephone);
            jRequest.put("Fax", createCustomer.edtFax.getText().toString());
            jRequest.put("Email", createCustomer.edtEmail.getText().toString());
            jRequest.put("LineId", createCustomer.edtLineId.getText().toString());
            jRequest.put("BillingAddress", jBillingAddress);

            jRequest.put("Remark", createCustomer.edtNote.getText());

            return jRequest;
        } catch (Exception ex) {

        }
        return null;
    }
}
