/*
 * Lets the user request a product for sale by choosing one of the near-match products or a
 * free-text line. onCreate reads a JSON string holding productList and searchCriteria.keyword from
 * the intent. initialValue parses it into arLstProduct, an id-to-name map and the starting
 * keyword. bindProduct rebuilds the radio rows from that state each time productGUID changes. Send
 * posts Remark, ProductGUID, an empty Quantity and the related dealer's GUID. On success the app
 * returns to the main tab screen.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.ShareData;

public class AddRequestItemActivity extends BaseOnActivity{
    ImageView ivBack;
    Button btnSend;
    ArrayList<ProductModel> arLstProduct;
    LinearLayout llContainer;
    EditTextCustom editTextCustom;
    /**
     * Id of the checked product row. It is "" before any choice and "999" once the free-text row
     * is checked.
     */
    String productGUID = "";
    /**
     * Text sent as Remark when no product row is chosen. It starts as the search keyword and
     * follows every edit of the free-text field.
     */
    String keywordSearchProduct = "";
    String responseProductNearly = "";
    /**
     * Maps product id to display name, filled from productList so a chosen product's name can be
     * sent as Remark.
     */
    HashMap<String,String> map = new HashMap<>();
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_request_item);
        super.onCreate(savedInstanceState);

        // The search screen sends only its keyword: it becomes the free-text line, with no near matches.
        responseProductNearly = getIntent().getExtras().getString("ProductSearchNearly",
                "{\"productList\":null,\"searchCriteria\":{\"keyword\":" + JSONObject.quote(getIntent().getStringExtra("keyword")) + "}}");
            // initial must run first, because initialValue (through bindProduct) and initialEvent
            // both use the views it looks up.
            initial();
            initialValue();
            initialEvent();
            // The layout's own name field stays hidden. The editable text lives in the last row
            // that bindProduct adds.
            editTextCustom.setVisibility(View.GONE);

    }
    private void initial(){
        ivBack  = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        btnSend  = (Button) findViewById(R.id.btnSend);
        llContainer = (LinearLayout)findViewById(R.id.llContainer);
        editTextCustom = (EditTextCustom)findViewById(R.id.edtNameProduct);

    }
    private void initialEvent(){
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty keyword blocks sending even when a product row is checked, because the
                // check looks only at the free text.
                if(TextUtils.isEmpty(keywordSearchProduct)){
                    toastMessage("กรุณากรอกข้อมูล");
                    return;
                }
                try{
                    JSONObject jsonObject = new JSONObject();
                    // The free-text row, or no choice at all, sends the typed text with an empty
                    // ProductGUID. A product row sends its name from map along with its id. For
                    // example, productGUID "A1" with map {A1:"Pipe"} gives Remark "Pipe" and
                    // ProductGUID "A1".
                    if(productGUID.equalsIgnoreCase("999") || TextUtils.isEmpty(productGUID)){
                        jsonObject.put("Remark",keywordSearchProduct);
                        jsonObject.put("ProductGUID","");
                    }else{
                        jsonObject.put("Remark",map.get(productGUID));
                        jsonObject.put("ProductGUID",productGUID);
                    }

                    jsonObject.put("Quantity","");

                    // Throws if ShareData.relatedDealersModel is null; the catch below then logs
                    // it and nothing is posted.
                    jsonObject.put("ParentDealerGUID",ShareData.relatedDealersModel.DealerGUID);


                    ApiManager.ApiMangerParams MP = new ApiManager.ApiMangerParams();
                    MP.url = ApiHelper.URL_REQUEST_PRODUCT_FOR_SALE;
                    MP.jRequest = jsonObject;
                    MP.isShowToastSuccess = true;
                    MP.isShowDialog = false;
                    MP.isFinishActivity = true;
                    ApiManager  addressApi = new ApiManager(BaseOnActivity.getInstance(), new ApiManager.ApiManagerListener() {
                        @Override
                        public void onUpdateView(JSONObject json) {

                        }
                        @Override
                        public void onSuccess(String json) {

                        }
                        @Override
                        public void onSuccess(JSONObject json) {
                            try{

                                    // Opens the main tab screen with NEW_TASK and CLEAR_TOP, so an
                                    // existing instance comes to the top and the activities above
                                    // it are cleared. This activity then finishes.
                                    Intent intent = new Intent(AddRequestItemActivity.this,TabMainMenuActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();

                            }catch (Exception ex){

                            }
                        }

                        @Override
                        public void onFail(JSONObject json) {

                        }
                    });
                    addressApi.doPostRequest(MP);
                }catch(Exception ex){
                    Log(ex.toString());
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * productList may be an array or JSON null. Any other type leaves arLstProduct null, and the
     * loop in bindProduct then throws into the empty catch below, leaving no rows. A missing
     * productList or searchCriteria key throws before anything is set.
     */
    private void initialValue(){

        try {
            JSONObject jResponse = new JSONObject(responseProductNearly);
            JSONObject jsonObjectSearch = jResponse.getJSONObject("searchCriteria");

            if(jResponse.get("productList") instanceof JSONArray){
                arLstProduct = convertToModel(jResponse.getJSONArray("productList").toString());

                for(int i=0;i<arLstProduct.size();i++){
                    map.put(arLstProduct.get(i).id,arLstProduct.get(i).nameProduct);
                }
            }else if(jResponse.isNull("productList")){
                arLstProduct = new ArrayList<>();
            }
            keywordSearchProduct = jsonObjectSearch.getString("keyword");
            bindProduct();
        }catch (Exception ex){

        }
    }
    /**
     * Gson maps the JSON array text to ProductModel objects. On a parse error the empty list
     * created above is returned.
     */
    private ArrayList<ProductModel> convertToModel(String response){
        ArrayList<ProductModel> arLst = new ArrayList<>();
        try{
            Type listType = new TypeToken<List<ProductModel>>(){}.getType();
            arLst = new Gson().fromJson(response, listType);

        }catch (Exception ex){
            Log(" ex = "+ex.toString());
        }

        return arLst;
    }
    /**
     * Rebuilds every row from arLstProduct and productGUID. Each product gets one radio, checked
     * when its id matches productGUID ignoring case. The free-text row comes last and is checked
     * when productGUID is "999". Any check change stores the new id and calls bindProduct again,
     * and the redraw leaves only that row checked.
     */
    private void bindProduct() {
            llContainer.removeAllViews();
            for (int i = 0; i < arLstProduct.size(); i++) {

                View view = LayoutInflater.from(this).inflate(R.layout.item_address, null);

                RadioButton rd1 = (RadioButton) view.findViewById(R.id.rd1);
                ImageView ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
                ivEdit.setVisibility(View.GONE);
                if(arLstProduct.get(i).id.equalsIgnoreCase(this.productGUID)){
                    rd1.setChecked(true);
                    rd1.setOnCheckedChangeListener(null);
                }else{
                    rd1.setChecked(false);
                    rd1.setOnCheckedChangeListener(null);
                }
                // The id is kept in the tag so the listener knows which product was picked.
                rd1.setTag(arLstProduct.get(i).id);
                rd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        productGUID = compoundButton.getTag().toString();
                        bindProduct();
                    }
                });
                rd1.setText(arLstProduct.get(i).nameProduct);

                llContainer.addView(view);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.item_add_request_product, null);
            EditTextCustom edtNameProduct = (EditTextCustom) view.findViewById(R.id.edtNameProduct);
            RadioButton rd1 = (RadioButton) view.findViewById(R.id.rd1);

            if(productGUID.equalsIgnoreCase("999")){
                rd1.setChecked(true);
                rd1.setOnCheckedChangeListener(null);
            }else{
                rd1.setChecked(false);
                rd1.setOnCheckedChangeListener(null);
            }
            rd1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    productGUID = "999";
                    bindProduct();
                }
            });
            // Refilled from keywordSearchProduct on each rebuild, so typed text survives a redraw.
            // The watcher is added after setText, so this fill does not trigger it.
            edtNameProduct.setText(keywordSearchProduct);
            edtNameProduct.addTextChangedListener(textWatcher);
            llContainer.addView(view);
    }
    /**
     * Shared by every free-text field that bindProduct creates. Only the final text is kept.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            keywordSearchProduct = editable.toString();
        }
    };
}
