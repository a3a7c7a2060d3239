/*
 * Builds the form view for adding or editing an SCG family member and, when a model is given,
 * fills it with that member's stored values. The constructor looks up and configures the widgets,
 * starts the address cascade at the province spinner, and then sets the radio choice and mobile
 * number. Each address level is a GetDataMaster whose selection listener builds the next level:
 * province feeds getDistrict, district feeds getSubDistrict, and sub-district feeds getZipCode.
 * The first getZipCode call writes the model's remaining text fields through bindView. The widgets
 * are public fields, so code outside this class can read what was entered.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.content.ContentValues;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.model.SCGFamilyMemberModel;

public class CreateCustomerSCGFamily {
    Context context;
    SCGFamilyMemberModel model;
    View vRoot;
    LinearLayout llTel;
    View vRootTel;
    public TextView tvTel;
    public Spinner spnProvince, spnDistricts, spnSubDistricts, spnIdPost;
    public EditTextCustom edtLineId;
    public EditTextCustom edtFax;
    public EditTextCustom edtEmail;
    public EditTextCustom edtSearch;
    public InputFieldView edtReference;
    public InputFieldView edtName;
    public InputFieldView edtTel;
    public InputFieldView edtIdHouse;
    public InputFieldView edtMoo;
    public InputFieldView edtStreet;
    public RadioGroup rdGroup;
    public EditTextCustom edtNote;
    public GetDataMaster getProvince, getDistrict, getSubDistrict, getZipCode;
    public TextView tvErrorTel;
    public TextView tvErrorReference;
    public JSONArray jTelephone;
    /**
     * Turns true on the first getZipCode pass. It stays true for the life of this object, so
     * bindView can run at most once.
     */
    private boolean viewBound = false;


    /**
     * The order is required. initial() must run first, because initialValue and initialEvent use
     * the spinners, fields and radio group that it looks up. A null model gives a blank form.
     */
    public CreateCustomerSCGFamily(Context context, SCGFamilyMemberModel model) {
        this.context = context;
        this.model = model;
        initial();
        initialValue();
        initialEvent();
    }

    /**
     * Returns the root inflated in initial(). It was inflated with no parent, so the caller has to
     * add it to a container.
     */
    public View getLayout() {
        return vRoot;
    }

    private void initial() {
        // With a null parent, the XML root's layout params are not applied until the view is
        // attached somewhere.
        vRoot = LayoutInflater.from(context).inflate(R.layout.layout_add_profile_customer_scg_family, null);
        // One phone row is inflated once and later reused by blindDataTel. Its label starts
        // hidden.
        vRootTel = ((BaseOnActivity) context).getLayoutInflater().inflate(R.layout.item_tel, llTel, false);
        tvTel = vRootTel.findViewById(R.id.tvTel);
        tvTel.setVisibility(View.GONE);
        spnProvince = vRoot.findViewById(R.id.spnProvince);
        spnDistricts = vRoot.findViewById(R.id.spnAmphure);
        spnSubDistricts = vRoot.findViewById(R.id.spnTambon);
        spnIdPost = vRoot.findViewById(R.id.spnIdPost);
        llTel = vRoot.findViewById(R.id.llTel);
        edtFax = vRoot.findViewById(R.id.edtFax);
        edtEmail = vRoot.findViewById(R.id.edtEmail);
        edtLineId = vRoot.findViewById(R.id.edtLineId);
        edtName = vRoot.findViewById(R.id.edtName);
        edtName.setHintText("ชื่อ-นามสกุล / ชื่อบริษัท");
        edtName.setErrorText("กรุณากรอกข้อมูล");
        edtTel = vRoot.findViewById(R.id.edtTelSCGFamily);
        edtTel.setHintText("เบอร์โทรศัพท์");
        edtTel.setErrorText("กรุณากรอก เบอร์โทรศัพท์");
        edtIdHouse = vRoot.findViewById(R.id.edtIdHouse);
        edtIdHouse.setHintText("บ้านเลขที่");
        edtIdHouse.setErrorText("กรุณากรอกข้อมูล");
        edtMoo = vRoot.findViewById(R.id.edtMoo);
        edtMoo.setHintText("อาคาร/หมู่");
        edtMoo.setErrorText("กรุณากรอกข้อมูล");
        edtStreet = vRoot.findViewById(R.id.edtStreet);
        edtStreet.setHintText("ซอย/ถนน");
        edtStreet.setErrorText("กรุณากรอกข้อมูล");
        edtReference = vRoot.findViewById(R.id.edtReference);
        edtReference.setErrorText("กรุณากรอกข้อมูล");
        edtReference.setHintText("กรอกข้อมูล");

        // The reference field starts as numeric entry of at most 13 characters with a Done key,
        // which matches what the rd1 branch in initialEvent reapplies.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(13);
        edtReference.getEditText().setFilters(FilterArray);
        edtReference.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces the error text set a few steps above, so this is the text edtReference uses.
        edtReference.setErrorText("กรุณากรอกข้อมูลให้ครบ");
        edtNote = vRoot.findViewById(R.id.edtNote);
        rdGroup = vRoot.findViewById(R.id.rdGroup);
        jTelephone = new JSONArray();
        tvErrorReference = vRoot.findViewById(R.id.tvErrorReference);
        tvErrorTel = vRoot.findViewById(R.id.tvErrorTel);
    }

    private void initialValue() {
        getProvince();
    }

    /**
     * Starts the cascade. The province list comes from URL_GET_PROVINCE with no request body, and
     * whenever the spinner reports a selection, that id is passed to getDistrict.
     */
    private void getProvince() {
        getProvince = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context, spnProvince, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String title, String id) {
                getDistrict(id);
            }
        });
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_PROVINCE;
        getProvince.setApiParam(params);
        // A code is passed only in edit mode, so a new form leaves the province unset.
        if (model != null) {
            getProvince.setCode(model.BillingProvinceId);
        }
    }

    /**
     * Builds a fresh district level for the given province id, replacing any earlier getDistrict
     * object. The id is sent to URL_GET_DISTRICTS as {"value": id}.
     */
    private void getDistrict(String id) {
        getDistrict = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context, spnDistricts, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String title, String id) {
                getSubDistrict(id);
            }
        });
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", id);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_DISTRICTS;
            params.jRequest = jsonObject;
            // The province row counts as unselected when its Name equals the title string passed
            // as GetDataMaster's first argument, and in that case the district code is emptied.
            // Otherwise a new form passes the province row's ID, while edit mode passes the stored
            // district id.
            if (getProvince.getItemValue().getAsString("Name").equals("กรุณาเลือก")) {
                getDistrict.setCode("");
            } else {
                if (model == null) {
                    getDistrict.setCode(getProvince.getItemValue().getAsString("ID"));
                } else {
                    getDistrict.setCode(model.BillingDistrictId);
                }
            }
            getDistrict.setApiParam(params);
        } catch (Exception e) {
            BaseOnActivity.getInstance().Log(e.toString());
        }
    }


    /**
     * Same pattern one level down: the district id goes to URL_GET_SUB_DISTRICTS, and each
     * sub-district selection rebuilds the postal level.
     */
    private void getSubDistrict(String id) {
        getSubDistrict = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context, spnSubDistricts, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String title, String id) {
                getZipCode(id);
            }
        });
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", id);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_SUB_DISTRICTS;
            params.jRequest = jsonObject;
            // The placeholder check is made on the district row. In edit mode the stored
            // sub-district id is used.
            if (getDistrict.getItemValue().getAsString("Name").equals("กรุณาเลือก")) {
                getSubDistrict.setCode("");
            } else {
                if (model == null) {
                    getSubDistrict.setCode(getDistrict.getItemValue().getAsString("ID"));
                } else {
                    getSubDistrict.setCode(model.BillingSubDistrictId);
                }
            }
            getSubDistrict.setApiParam(params);
        } catch (Exception e) {
            BaseOnActivity.getInstance().Log(e.toString());
        }
    }

    /**
     * This is the last level, so its listener does nothing. bindView runs from here, which means
     * the model's text values are written into the fields the first time a sub-district is
     * selected.
     */
    private void getZipCode(String id) {
        getZipCode = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context, spnIdPost, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String title, String id) {
            }
        });
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", id);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_POSTAL;
            params.jRequest = jsonObject;
            // The placeholder check is made on the sub-district row. In edit mode the stored
            // postal id is used.
            if (getSubDistrict.getItemValue().getAsString("Name").equals("กรุณาเลือก")) {
                getZipCode.setCode("");
            } else {
                if (model == null) {
                    getZipCode.setCode(getSubDistrict.getItemValue().getAsString("ID"));
                } else {
                    getZipCode.setCode(model.BillingPostalId);
                }
            }
            getZipCode.setApiParam(params);
            // bindView runs after setApiParam, and only on the first pass. Without the flag, every
            // later sub-district change would overwrite the user's edits with the model's stored
            // text.
            if (!viewBound) {
                viewBound = true;
                bindView();
            }
        } catch (Exception e) {
            BaseOnActivity.getInstance().Log(e.toString());
        }
    }

    private void initialEvent() {
        // No option is checked for a new form. In edit mode, rd1 is checked when IsCityzenID is
        // true and rd2 otherwise.
        rdGroup.clearCheck();
        if (model != null) {
            if (model.IsCityzenID == true) {
                rdGroup.check(R.id.rd1);
            } else {
                rdGroup.check(R.id.rd2);
            }
        }
        if (model != null) {
            edtTel.getEditText().setText(model.Mobile);
        }

        // The listener is attached after the preset check, so that preset does not empty the
        // reference field. Any later change empties it: rd1 reapplies the 13-character numeric
        // limit, and the other branch keeps whatever filter is already set, which is that same
        // limit from initial().
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rd1) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(13);
                    edtReference.getEditText().setFilters(FilterArray);
                    edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    edtReference.getEditText().setText("");
                } else {
                    edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    edtReference.getEditText().setText("");
                }
            }
        });
    }

    /**
     * Clears llTel and then, for each entry in jTelephone, adds the shared vRootTel row showing
     * that entry's "Value" string. The row is read-only, with its label shown and its add icon
     * hidden.
     */
    private void blindDataTel() {
        try {
            llTel.removeAllViews();
            for (int i = 0; i < jTelephone.length(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 10;
                vRootTel.setLayoutParams(layoutParams);
                EditTextCustom edtTel = vRootTel.findViewById(R.id.edtTel);
                edtTel.setText(jTelephone.getJSONObject(i).getString("Value"));
                edtTel.setEnabled(false);
                TextView tvTel = vRootTel.findViewById(R.id.tvTel);
                tvTel.setVisibility(View.VISIBLE);
                ImageView ivAddTel = vRootTel.findViewById(R.id.ivAddTel);
                ivAddTel.setVisibility(View.GONE);
                llTel.addView(vRootTel);
            }
        } catch (Exception e) {
            ((BaseOnActivity) context).toastMessage(e.toString());
        }
    }

    /**
     * Hides the note field in every case. With a model, it copies the stored reference, address,
     * name, email, fax and LINE id into their fields; the mobile number and radio choice were
     * already set in initialEvent.
     */
    private void bindView() {
        edtNote.setVisibility(View.GONE);
        if (model != null) {
            edtReference.getEditText().setText(model.CityzenOrTaxId);
            edtIdHouse.getEditText().setText(model.BillingHouseNo);
            edtMoo.getEditText().setText(model.BillingBuilding);
            edtName.getEditText().setText(model.NameAndSurname);
            edtStreet.getEditText().setText(model.BillingStreet);
            edtEmail.setText(model.Email);
            edtFax.setText(model.Fax);
            edtLineId.setText(model.LineID);
            edtNote.setText("");
        }
    }
}
