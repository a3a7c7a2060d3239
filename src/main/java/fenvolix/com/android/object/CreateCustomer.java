/*
 * Builds the add-customer profile form from layout_add_profile_customer and keeps its input views
 * public so the caller can read them. The constructor runs initial, which finds the views, then
 * initialValue, which starts the address chain with the province spinner, then initialEvent, which
 * wires the telephone button and the radio group; the last two steps use views that initial sets.
 * The address spinners form a cascade: a province selection builds the district loader, a district
 * builds the sub-district loader, and a sub-district builds the postal loader. Telephone numbers
 * collect in jTelephone as objects with a Value key, and bindDataTel shows them as read-only rows.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.content.ContentValues;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.customView.InputFieldView;
import fenvolix.com.android.model.SCGFamilyMemberModel;

public class CreateCustomer {
    View vRoot;
    View vRootTel;

    public EditTextCustom edtTel;
    public EditTextCustom edtFax;
    public EditTextCustom edtEmail;
    public EditTextCustom edtLineId;
    public InputFieldView edtName;
    public InputFieldView edtIdHouse;
    public InputFieldView edtMoo;
    public InputFieldView edtStreet;
    public InputFieldView edtReference;
    public EditTextCustom edtSearch;
    public EditTextCustom edtNote;

    LinearLayout llTel;
    TextView tvTel;
    ImageView ivAddTel;

    public Spinner spnProvince;
    public Spinner spnSubDistricts;
    public Spinner spnDistricts;
    public Spinner spnIdPost;

    public RadioGroup rdGroup;
    /**
     * Telephone numbers gathered so far, each stored as {"Value": number}; the add button and
     * addTypedTelephone fill it, and bindDataTel renders it.
     */
    public JSONArray jTelephone;
    TextView tvErrorReference;
    TextView tvErrorTel;

    /**
     * One loader per address level; each lower level is replaced by a new instance every time its
     * parent spinner reports a selection.
     */
    public GetDataMaster getProvince;
    public GetDataMaster getDistrict;
    public GetDataMaster getSubDistrict;
    public GetDataMaster getZipCode;
    Context context;
    SCGFamilyMemberModel model;






    /**
     * context must be a BaseOnActivity, because several methods cast it to that type.
     */
    public CreateCustomer(Context context, SCGFamilyMemberModel model) {
        this.context = context;
        this.model = model;
        initial();
        initialValue();
        initialEvent();
    }

    /**
     * Returns the form root inflated in initial; it is inflated with no parent, so the caller must
     * add it to a container.
     */
    public View getLayout(){
        return vRoot;
    }
    private void initial(){
        vRoot = LayoutInflater.from(context).inflate(R.layout.layout_add_profile_customer, null);

        vRootTel = ((BaseOnActivity)context).getLayoutInflater().inflate(R.layout.item_tel, llTel, false);
        tvTel = (TextView) vRootTel.findViewById(R.id.tvTel);
        tvTel.setVisibility(View.GONE);


        spnProvince = (Spinner) vRoot.findViewById(R.id.spnProvince);
        spnDistricts = (Spinner) vRoot.findViewById(R.id.spnAmphure);
        spnSubDistricts = (Spinner) vRoot.findViewById(R.id.spnTambon);
        spnIdPost = (Spinner) vRoot.findViewById(R.id.spnIdPost);

        ivAddTel = (ImageView) vRoot.findViewById(R.id.ivAddTel);
        llTel = (LinearLayout) vRoot.findViewById(R.id.llTel);
        edtTel = (EditTextCustom) vRoot.findViewById(R.id.edtTel);
        edtFax = (EditTextCustom) vRoot.findViewById(R.id.edtFax);
        edtEmail = (EditTextCustom) vRoot.findViewById(R.id.edtEmail);
        edtLineId = (EditTextCustom) vRoot.findViewById(R.id.edtLineId);

        edtName = (InputFieldView) vRoot.findViewById(R.id.edtName);
        edtName.setHintText("\u0e0a\u0e37\u0e48\u0e2d-\u0e19\u0e32\u0e21\u0e2a\u0e01\u0e38\u0e25 / \u0e0a\u0e37\u0e48\u0e2d\u0e1a\u0e23\u0e34\u0e29\u0e31\u0e17");
        edtName.setErrorText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25");
        edtIdHouse = (InputFieldView) vRoot.findViewById(R.id.edtIdHouse);
        edtIdHouse.setHintText("\u0e1a\u0e49\u0e32\u0e19\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48");
        edtIdHouse.setErrorText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25");
        edtMoo = (InputFieldView) vRoot.findViewById(R.id.edtMoo);
        edtMoo.setHintText("\u0e2d\u0e32\u0e04\u0e32\u0e23/\u0e2b\u0e21\u0e39\u0e48");
        edtMoo.setErrorText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25");
        edtStreet = (InputFieldView) vRoot.findViewById(R.id.edtStreet);
        edtStreet.setHintText("\u0e0b\u0e2d\u0e22/\u0e16\u0e19\u0e19");
        edtStreet.setErrorText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25");
        edtReference = (InputFieldView) vRoot.findViewById(R.id.edtReference);
        edtReference.setErrorText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25");
        edtReference.setHintText("\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25");
        // The reference field takes at most 13 characters, uses a numeric input type and shows a
        // done action on the keyboard; the radio listener sets the same limit again when rd1 is
        // chosen.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(13);
        edtReference.getEditText().setFilters(filterArray);
        edtReference.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtReference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Runs after the earlier setErrorText on edtReference, so it is the last error text set on
        // that field.
        edtReference.setErrorText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e43\u0e2b\u0e49\u0e04\u0e23\u0e1a");

        edtNote = (EditTextCustom) vRoot.findViewById(R.id.edtNote);
        rdGroup = (RadioGroup) vRoot.findViewById(R.id.rdGroup);


        // Starts empty for each new form.
        jTelephone = new JSONArray();

        /*Error*/
        tvErrorReference = (TextView) vRoot.findViewById(R.id.tvErrorReference);
        tvErrorTel = (TextView) vRoot.findViewById(R.id.tvErrorTel);
    }
    /**
     * Only the province list is requested at construction; the lower levels are built later by
     * selection callbacks.
     */
    private void initialValue(){
        getProvince();
    }
    //Get Province
    private void getProvince(){
        // The first argument is the placeholder label that the lower levels compare item names
        // against; the listener passes the selected province's code down to getDistrict.
        getProvince = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context,spnProvince, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String value,String code) {
                getDistrict(code);
            }
        });
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_PROVINCE;
        getProvince.setApiParam(params);
        getProvince.setCode("");
    }
    /*Get District*/
    private void getDistrict(String provinceID){
        getDistrict = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context,spnDistricts, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String value,String code) {
                getSubDistrict(code);
            }
        });

        // Any exception in this block, such as a JSON error or a missing item value, is swallowed;
        // if it comes before setApiParam, the new loader is left without API params.
        try
        {
            JSONObject jKey = new JSONObject();
            jKey.put("value", provinceID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_DISTRICTS;
            params.jRequest = jKey;
            // If the province spinner still shows the placeholder label, the district loader gets
            // an empty code; otherwise it gets the ID of the selected province item.
            final String name = getProvince.getItemValue().getAsString("Name");
            if(name.equals("กรุณาเลือก")){
                getDistrict.setCode("");
            }else{
                getDistrict.setCode(getProvince.getItemValue().getAsString("ID"));
            }


            getDistrict.setApiParam(params);
        }catch (Exception e){

        }

    }
    /*Get SubDistrict*/
    private void getSubDistrict(String provinceID){
        // provinceID here carries the selected district's code, passed by the listener in
        // getDistrict. Sub-districts are requested with {"value": provinceID}, and this loader's
        // code follows the district spinner through the same placeholder check.
        getSubDistrict = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context,spnSubDistricts, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String value,String code) {
                getZipCode(code);
            }
        });

        try
        {
            JSONObject jKey = new JSONObject();
            jKey.put("value", provinceID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_SUB_DISTRICTS;
            params.jRequest = jKey;

            final String name = getDistrict.getItemValue().getAsString("Name");
            if(name.equals("กรุณาเลือก")){
                getSubDistrict.setCode("");
            }else{
                getSubDistrict.setCode(getDistrict.getItemValue().getAsString("ID"));
            }
            getSubDistrict.setApiParam(params);
        }catch (Exception e){

        }

    }

    /*Get ZipCode*/
    private void getZipCode(String subDistrictID){
        // Last level of the cascade: its listener does nothing, so choosing a postal code triggers
        // no further load.
        getZipCode = new GetDataMaster("กรุณาเลือก", (BaseOnActivity) context,spnIdPost, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String value,String code) {

            }
        });

        // Postal codes are requested with the selected sub-district's code, and the loader's code
        // follows the sub-district spinner through the same placeholder check as above.
        try
        {
            JSONObject jKey = new JSONObject();
            jKey.put("value", subDistrictID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_POSTAL;
            params.jRequest = jKey;

            final String name = getSubDistrict.getItemValue().getAsString("Name");
            if(name.equals("กรุณาเลือก")){
                getZipCode.setCode("");
            }else{
                getZipCode.setCode(getSubDistrict.getItemValue().getAsString("ID"));
            }
            getZipCode.setApiParam(params);
        }catch (Exception e){

        }

    }



    private void initialEvent(){
        ivAddTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Numbers shorter than 10 characters are refused with the error label; for example
                // 9 digits show the error and 10 digits pass. This path does not look for
                // duplicates, unlike addTypedTelephone.
                if(TextUtils.isEmpty(edtTel.getText().toString()) || edtTel.getText().length() < 10){
                    tvErrorTel.setText("\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e30\u0e1a\u0e38\u0e40\u0e1a\u0e2d\u0e23\u0e4c\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e43\u0e2b\u0e49\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07");
                    tvErrorTel.setVisibility(View.VISIBLE);
                }else{
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.put("Value",edtTel.getText().toString());
                        // The number is stored before bindDataTel so that the rebuilt rows include
                        // it, and the input is cleared only after that.
                        jTelephone.put(jObject);
                        bindDataTel();
                        edtTel.setText("");
                        tvErrorTel.setVisibility(View.GONE);
                        Toast.makeText(BaseOnActivity.getInstance(), "เพิ่มเบอร์โทรศัพท์ สำเร็จ", Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        ((BaseOnActivity)context).toastMessage(e.toString());
                    }

                }


            }
        });

        // clearCheck runs before the listener is set, so it does not clear the reference text or
        // change its input settings.
        rdGroup.clearCheck();
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rd1 sets the 13-character limit again, and the other branch keeps the filters
                // already set, which include the limit from initial. Both branches clear the text,
                // so a value typed under one choice is not kept under the other.
                if (checkedId == R.id.rd1) {
                    InputFilter[] fArray = new InputFilter[1];
                    fArray[0] = new InputFilter.LengthFilter(13);
                    edtReference.getEditText().setFilters(fArray);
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
     * Adds the typed number to jTelephone unless an equal Value is already there, so a form
     * checked twice still sends it once.
     */
    public void addTypedTelephone() throws JSONException {
        // Compares the typed text with each stored Value in a linear scan; for example, with
        // entries A and B, typing B returns with no change and typing C appends a third entry.
        // Unlike the add button, this method makes no length check. It does not refresh the rows,
        // so bindDataTel must be called to show the new entry.
        String tel = edtTel.getText().toString();
        for (int i = 0; i < jTelephone.length(); i++) {
            JSONObject jTel = jTelephone.optJSONObject(i);
            if (jTel != null && tel.equals(jTel.optString("Value"))) {
                return;
            }
        }
        JSONObject jObj = new JSONObject();
        jObj.put("Value", tel);
        jTelephone.put(jObj);
    }

    private void bindDataTel(){
        try{
            // Clears every row and rebuilds them all from jTelephone, so the rows match the array
            // in order.
            llTel.removeAllViews();
            for(int i = 0  ; i < jTelephone.length() ; i++){

                // Each number needs its own row view; a view can only have one parent
                vRootTel = ((BaseOnActivity)context).getLayoutInflater().inflate(R.layout.item_tel, llTel, false);

                // Each row spans the width of llTel with a top margin of 10 pixels, since
                // LayoutParams values are in pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin= 10;

                vRootTel.setLayoutParams(params);
                // These locals shadow the fields of the same name, so the form's own edtTel, tvTel
                // and ivAddTel are left unchanged. The row's copy is disabled so it only displays
                // the number, and its add icon is hidden.
                EditTextCustom edtTel = (EditTextCustom) vRootTel.findViewById(R.id.edtTel);
                edtTel.setText(jTelephone.getJSONObject(i).getString("Value"));
                edtTel.setEnabled(false);


                TextView tvTel = (TextView) vRootTel.findViewById(R.id.tvTel);
                tvTel.setVisibility(View.VISIBLE);

                ImageView ivAddTel = (ImageView) vRootTel.findViewById(R.id.ivAddTel);
                ivAddTel.setVisibility(View.GONE);

                // The field vRootTel is left pointing at the last row added.
                llTel.addView(vRootTel);
            }

        }catch (Exception e){
            ((BaseOnActivity)context).toastMessage(e.toString());
        }
    }


}
