/*
 * Runs a product search form and hands its results to ProductSearchResultActivity. onCreate reads
 * the category list, the preselected category, price bounds and a keyword from the intent. It
 * binds the views and fills the group and category spinners. Then it either searches at once,
 * sends a first search only to learn the price bounds, or applies bounds that were passed in.
 * processSearch builds one JSON request from the keyword, spinners and price labels and posts it.
 * When results arrive it opens the result screen, or returns the data to it, and finishes. A
 * barcode scan posted on EventBus fills the keyword and repeats the search-button path.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.ScanBarcodeModel;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class SearchProductActivity extends BaseOnActivity {
    private EditTextCustom edtSearch;
    private Button btnClear, btnSearch, btnBarcode, btnAddProduct;
    private Spinner spnGroupProduct, spnCategoryProduct, spnStatusProduct;
    private Activity activity;
    LinearLayout llFilter;
    LinearLayout llContainer;
    GetDataMaster getGroupProduct, getStatus;
    /**
     * Categories shown in the category spinner, in the same order, so spinner position i maps to
     * entry i here; the price-label listener relies on that. Falls back to an empty list when the
     * intent carries none.
     */
    private ArrayList<ProductCategoryListModel> arLstProductCategoryListModel;
    /**
     * GUID of the category to preselect, matched case-insensitively against ProductCategoryGUID in
     * initialValue.
     */
    private String selectedCategory = "";
    /**
     * Only passed through to the result screen as "parentDealerGUID"; the request itself uses
     * ShareData.relatedDealersModel.DealerGUID.
     */
    private String parentDealerGUID = "";
    /**
     * When this equals "ProductSearchResultActivity", ignoring case, onCreate skips the
     * bounds-only search. Results then go back through setResult instead of starting a new result
     * screen.
     */
    private String fromActivity = "";
    private String keyword = "";
    /**
     * Price bounds and seekbar step, taken from the intent or from the first search response and
     * applied by initialPriceRage. processSearch declares locals with the same names, so it never
     * reads these fields.
     */
    private double dMax = 0;
    private double dMin = 0;
    private double dStepPerPrice = 0;
    /**
     * Mirrors whether llContainer is visible. When false, processSearch leaves price range and
     * product group empty in the request.
     */
    private boolean isShowFilter = true;
    /**
     * While true, the next search response is read only for MIN_PRICE_RANGE, MAX_PRICE_RANGE and
     * PRICE_PER_STEP, and no result screen opens. It is cleared after that response, whether or
     * not those bounds could be applied.
     */
    private boolean isCreate = true;

    private View vRoot;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private CrystalRangeSeekbar seekBar;
    private TextView tvMin, tvMax;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product);
        activity = SearchProductActivity.this;
        // EventBus rejects a second registration of the same subscriber, hence the check;
        // onDestroy removes this registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        arLstProductCategoryListModel = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast unchecked; a missing extra gives null, which is replaced below by
            // an empty list.
            arLstProductCategoryListModel = (ArrayList<ProductCategoryListModel>) getIntent().getSerializableExtra("ProductCategoryList");
            if (arLstProductCategoryListModel == null) {
                arLstProductCategoryListModel = new ArrayList<>();
            }
            if (bundle.containsKey("CategorySelected")) {
                selectedCategory = bundle.getString("CategorySelected");
            }
            if (bundle.containsKey("ParentDealerGUID")) {
                parentDealerGUID = bundle.getString("ParentDealerGUID");
            }
            if (bundle.containsKey("FromActivity")) {
                fromActivity = bundle.getString("FromActivity");
            }
            if (bundle.containsKey("MIN_PRICE_RANGE")) {
                dMin = bundle.getDouble("MIN_PRICE_RANGE");
            }
            if (bundle.containsKey("MAX_PRICE_RANGE")) {
                dMax = bundle.getDouble("MAX_PRICE_RANGE");
            }
            if (bundle.containsKey("PRICE_PER_STEP")) {
                dStepPerPrice = bundle.getDouble("PRICE_PER_STEP");
            }
            if(bundle.containsKey("keyword")){
                keyword = bundle.getString("keyword");
            }

            // Catch-all entry with an empty GUID. processSearch sends an empty productCategory for
            // it, and the search button tracks it as "ALL".
            ProductCategoryListModel productCategoryListModel = new ProductCategoryListModel();
            productCategoryListModel.ProductCategoryName = "ทั้งหมด";
            productCategoryListModel.ProductCategoryGUID = "";

            // Inserted at index 0 only when the list is non-empty and does not already hold it, so
            // a list passed back from the result screen is not doubled. Without extras no
            // catch-all entry is added at all.
            if(!checkWording("ทั้งหมด")){
                if (arLstProductCategoryListModel.size() > 0)
                    arLstProductCategoryListModel.add(0, productCategoryListModel);
            }
        }

        // initial must run first: initialValue and initialEvent use the views it binds, and the
        // search below reads tvMin, tvMax and the spinners.
        initial();
        initialValue();
        initialEvent();
        // A keyword extra means search straight away and open the results, so isCreate is cleared
        // to make the response navigate.
        if(bundle != null && bundle.containsKey("keyword")){
            isCreate = false;
            edtSearch.setText(keyword);
            // No price bounds are known yet: the labels hold the seekbar's defaults, not a filter.
            tvMin.setText("");
            tvMax.setText("");
            processSearch();
        }else if(!fromActivity.equalsIgnoreCase("ProductSearchResultActivity")){
            isCreate = true;
            processSearch();
        }else {
            // Opened from the result screen without a keyword: the bounds came in the extras, so
            // no bounds-only request is sent.
            isCreate = false;
            initialPriceRage();
        }

    }
    /**
     * Linear scan for an exact, case-sensitive name match, used to avoid adding the catch-all
     * entry twice. Returns false for a null or empty list.
     */
    private boolean checkWording(String productCategoryName){
        boolean isExist = false;
        if(arLstProductCategoryListModel != null){
            for (int i = 0; i < arLstProductCategoryListModel.size(); i++) {
                if(arLstProductCategoryListModel.get(i).ProductCategoryName.equals(productCategoryName)){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Wraps the labels in a HightLight adapter bound to the given spinner, using the transparent
     * item layout.
     */
    private HightLight getAdapter(Spinner spinner, String[] arrListData) {
        return new HightLight(activity, R.layout.spinner_item_bg_tranparent, arrListData, spinner);
    }

    private void initial() {
        edtSearch = findViewById(R.id.edtSearch);
        btnClear = findViewById(R.id.btnClear);
        btnSearch = findViewById(R.id.btnSearch);
        btnBarcode = findViewById(R.id.btnBarcode);
        btnAddProduct = findViewById(R.id.btnAddProduct);
        spnGroupProduct = findViewById(R.id.spnGroup);
        spnCategoryProduct = findViewById(R.id.spnCategoryProduct);
        spnStatusProduct = findViewById(R.id.spnStatus);
        llFilter = findViewById(R.id.llFilter);
        llContainer = findViewById(R.id.llContainer);
        seekBar = findViewById(R.id.seekBar);
        tvMin = findViewById(R.id.tvMin);
        tvMax = findViewById(R.id.tvMax);
    }

    private void initialEvent() {
        // Resets both spinners to their first entry and empties the keyword; the seekbar and its
        // labels keep their values.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spnCategoryProduct.setSelection(0);
                spnGroupProduct.setSelection(0);
                edtSearch.setText("");
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracker gets "ALL" for the catch-all entry and the category name otherwise,
                // then the same search runs that a barcode event triggers.
                ProductCategoryListModel productCategoryListModel = getProductCategoryGUID();
                if(productCategoryListModel.ProductCategoryName.equals("ทั้งหมด")){
                    getInstance().tracker(edtSearch.getText().toString(),"PRODUCT_SEARCH","ALL");
                }else{
                    getInstance().tracker(edtSearch.getText().toString(),"PRODUCT_SEARCH",getProductCategoryGUID().ProductCategoryName);
                }
                processSearch();
            }
        });

        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processStartActivity(0);
            }
        });

        btnAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processStartActivity(1);
            }
        });

        // processSearch reads the labels, not the seekbar, so dragging a thumb changes the next
        // request only through this listener.
        seekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvMin.setText(String.valueOf(minValue));
                tvMax.setText(String.valueOf(maxValue));
            }
        });

        // Toggles the filter panel; the flag also decides which of the two request shapes
        // processSearch builds.
        if (llFilter != null) {
            llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowFilter) {
                        isShowFilter = false;
                        llContainer.setVisibility(View.GONE);
                    } else {
                        isShowFilter = true;
                        llContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Applies the stored step and bounds to the seekbar and writes them to the labels as doubles.
     * For example, dMin 100 and dMax 5000 give "100.0" and "5000.0", which processSearch parses
     * back with Float.valueOf.
     */
    private void initialPriceRage() {
        seekBar.setSteps((float) dStepPerPrice);
        seekBar.setMaxValue((float) dMax);
        seekBar.setMinValue((float) dMin);
        tvMin.setText("" + dMin);
        tvMax.setText("" + dMax);
    }

    private void initialValue() {
        // Group spinner created with the catch-all label. Its selected code is read on demand as
        // productGroup, so the selection callback does nothing.
        getGroupProduct = new GetDataMaster("ทั้งหมด", activity, spnGroupProduct, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String text, String selectedValue) {

            }
        });

        // The group-list endpoint is handed to GetDataMaster as its request parameters.
        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_GROUP_PRODUCT;
        getGroupProduct.setApiParam(apiMangerParams);

        // Builds the spinner labels from the category names and finds the preselected index by
        // GUID. For example, entries (catch-all, ""), (A, "g1") and (B, "g2") with
        // selectedCategory "G2" give index 2. An empty or unmatched selectedCategory leaves index
        // 0.
        if (arLstProductCategoryListModel != null && arLstProductCategoryListModel.size() > 0) {
            int selectedPossition = -1;
            String items[] = new String[arLstProductCategoryListModel.size()];
            for (int i = 0; i < arLstProductCategoryListModel.size(); i++) {
                String txt = arLstProductCategoryListModel.get(i).ProductCategoryName;
                String id = arLstProductCategoryListModel.get(i).ProductCategoryGUID;
                if (!TextUtils.isEmpty(selectedCategory) && id.equalsIgnoreCase(selectedCategory))
                    selectedPossition = i;
                items[i] = txt;
            }

            spnCategoryProduct.setAdapter(utils.getAdapter(spnCategoryProduct, items));
            if (selectedPossition > -1)
                spnCategoryProduct.setSelection(selectedPossition);
            else
                spnCategoryProduct.setSelection(0);

            // Choosing a category writes its MIN_PRICE_RANGE and MAX_PRICE_RANGE into the labels,
            // so the next filtered search uses that category's bounds. position indexes the list
            // directly, which works because items was built from it in the same order.
            spnCategoryProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    tvMin.setText(""+arLstProductCategoryListModel.get(position).MIN_PRICE_RANGE);
                    tvMax.setText(""+arLstProductCategoryListModel.get(position).MAX_PRICE_RANGE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Runs after a scan. The code is read from ShareData.barcode, not from the event object, and
     * the null check covers an event that arrives before initial has bound the views.
     */
    @Subscribe
    public void onEvent(ScanBarcodeModel scanBarcodeModel){
        if(edtSearch!= null){
            edtSearch.setText(ShareData.barcode);
            btnSearch.performClick();
        }
    }
    /**
     * Position 0 opens the scanner. Position 1 opens the add-request screen with the current
     * keyword, and with the group spinner's displayed text under "productGUDI". Other values do
     * nothing.
     */
    private void processStartActivity(int position) {
        if (position == 0) {
            Intent goto_ = new Intent(activity, ScanBarcodeActivity.class);
            startActivity(goto_);
        } else if (position == 1) {
            Intent goto_ = new Intent(activity, AddRequestItemActivity.class);
            goto_.putExtra("keyword", edtSearch.getText().toString());
            goto_.putExtra("productGUDI", spnGroupProduct.getSelectedItem().toString());
            startActivity(goto_);
        }
    }

    /**
     * Builds the request and posts it. Any exception while building, such as a label that
     * Float.valueOf cannot parse, is logged and no request is sent. Every request asks for page 1
     * with 20 records.
     */
    private void processSearch() {
        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        try {
            JSONObject jRequest = new JSONObject();
            ProductCategoryListModel productCategoryListModel = getProductCategoryGUID();
            if (isShowFilter) {
                //----- Filter -------
                float dMin;
                float dMax;
                if (TextUtils.isEmpty(tvMin.getText().toString()))
                    dMin = 0;
                else
                    dMin = Float.valueOf(tvMin.getText().toString());
                if (TextUtils.isEmpty(tvMin.getText().toString()))
                    dMax = 0;
                else
                    dMax = Float.valueOf(tvMax.getText().toString());

                JSONObject jPriceRange = new JSONObject();
                // A zero bound is sent as an empty string, leaving that side open. For example,
                // labels "0.0" and "5000.0" give start "" and end 5000.0.
                if (dMin == 0)
                    jPriceRange.put("start", "");
                else
                    jPriceRange.put("start", dMin);
                if (dMax == 0)
                    jPriceRange.put("end", "");
                else
                    jPriceRange.put("end", dMax);

                jRequest.put("priceRange", jPriceRange);
                jRequest.put("productGroup", getGroupProduct.getCode());
                // The dealer comes from ShareData, not from parentDealerGUID.
                jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
                // The catch-all entry, or an empty name, sends an empty productCategory; any other
                // entry sends its GUID.
                if (productCategoryListModel.ProductCategoryName.equals("ทั้งหมด") || TextUtils.isEmpty(productCategoryListModel.ProductCategoryName))
                    jRequest.put("productCategory", "");
                else
                    jRequest.put("productCategory", productCategoryListModel.ProductCategoryGUID);
                jRequest.put("keyword", edtSearch.getText().toString());
                jRequest.put("RECORD_SIZE", 20);
                jRequest.put("PAGE_NUMBER", 1);
            } else {

                JSONObject jPriceRange = new JSONObject();
                jPriceRange.put("start", "");
                jPriceRange.put("end", "");

                jRequest.put("priceRange", jPriceRange);
                jRequest.put("productGroup", "");
                jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
                if (productCategoryListModel.ProductCategoryName.equals("ทั้งหมด") || TextUtils.isEmpty(productCategoryListModel.ProductCategoryName))
                    jRequest.put("productCategory", "");
                else
                    jRequest.put("productCategory", productCategoryListModel.ProductCategoryGUID);
                jRequest.put("keyword", edtSearch.getText().toString());
                jRequest.put("RECORD_SIZE", 20);
                jRequest.put("PAGE_NUMBER", 1);
            }

            apiMangerParams.url = ApiHelper.URL_PRODUCT_SEARCH;
            apiMangerParams.jRequest = jRequest;
        } catch (
                Exception ex) {
            Log.e("", "SearchProductActivity-->ex = " + ex.toString());
            return;
        }

        // Results are handled only in onSuccess(JSONObject). onFail and the other callbacks do
        // nothing, so a failed search leaves the form open as it was.
        new ApiManager(activity, new ApiManager.ApiManagerListener() {

            @Override
            public void onUpdateView(JSONObject result) {
            }

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("", "SearchProductActivity-->success = " + result.toString());
                // The first search only loads the price range for the filter
                if (isCreate) {
                    try {

                        // A missing key throws before initialPriceRage, so the seekbar keeps its
                        // previous setup.
                        dMin = result.getDouble("MIN_PRICE_RANGE");
                        dMax = result.getDouble("MAX_PRICE_RANGE");
                        dStepPerPrice = result.getDouble("PRICE_PER_STEP");
                        initialPriceRage();
                        isCreate = false;
                    } catch (Exception ex) {
                        Log.e("isCreate-->response", "ex = " + ex.toString());
                        isCreate = false;
                    }
                } else {
                    try {
                        // result.get throws when productList is absent, which lands in the catch
                        // below and leaves this screen open. The same happens when a key read for
                        // the extras, such as RECORD_TOTAL, is missing.
                        if (result.get("productList") instanceof JSONArray) {
                            JSONArray jsonArray = result.getJSONArray("productList");
                            // The array is parsed into ProductModel objects and serialized again,
                            // so the "product" extra carries the fields as ProductModel maps them.
                            Type listType = new TypeToken<List<ProductModel>>() {
                            }.getType();
                            List<ProductModel> postList = new ArrayList<ProductModel>();
                            postList = new Gson().fromJson(jsonArray.toString(), listType);
                            Gson gson = new Gson();
                            String jSonArr = gson.toJson(postList);
                            // Opened from the result screen: the data goes back through setResult.
                            // Otherwise a new result screen starts. In both cases this screen
                            // finishes.
                            if (fromActivity.equalsIgnoreCase("ProductSearchResultActivity")) {
                                Intent goto_ = new Intent();
                                goto_.putExtra("product", jSonArr);
                                goto_.putExtra("RECORD_TOTAL", result.getInt("RECORD_TOTAL"));
                                goto_.putExtra("search_criteria", result.getString("searchCriteria"));
                                goto_.putExtra("MIN_PRICE_RANGE", result.getDouble("MIN_PRICE_RANGE"));
                                goto_.putExtra("MAX_PRICE_RANGE", result.getDouble("MAX_PRICE_RANGE"));
                                goto_.putExtra("PRICE_PER_STEP", result.getDouble("PRICE_PER_STEP"));
                                goto_.putExtra("ProductCategoryList", arLstProductCategoryListModel);
                                goto_.putExtra("parentDealerGUID", parentDealerGUID);
                                goto_.putExtra("selectedCategory", getProductCategoryGUID().ProductCategoryGUID);
                                setResult(Activity.RESULT_OK, goto_);
                                finish();
                            } else {
                                Intent goto_ = new Intent(activity, ProductSearchResultActivity.class);
                                goto_.putExtra("product", jSonArr);
                                goto_.putExtra("RECORD_TOTAL", result.getInt("RECORD_TOTAL"));
                                goto_.putExtra("search_criteria", result.getString("searchCriteria"));
                                goto_.putExtra("MIN_PRICE_RANGE", result.getDouble("MIN_PRICE_RANGE"));
                                goto_.putExtra("MAX_PRICE_RANGE", result.getDouble("MAX_PRICE_RANGE"));
                                goto_.putExtra("PRICE_PER_STEP", result.getDouble("PRICE_PER_STEP"));
                                goto_.putExtra("ProductCategoryList", arLstProductCategoryListModel);
                                goto_.putExtra("parentDealerGUID", parentDealerGUID);
                                goto_.putExtra("selectedCategory", getProductCategoryGUID().ProductCategoryGUID);
                                startActivity(goto_);
                                finish();
                            }
                        } else if (result.isNull("productList")) {
                            if (fromActivity.equalsIgnoreCase("ProductSearchResultActivity")) {
                                Intent goto_ = new Intent();
                                goto_.putExtra("productGUDI", getGroupProduct.getCode());
                                goto_.putExtra("keyword", edtSearch.getText().toString());
                                goto_.putExtra("RECORD_TOTAL", result.getInt("RECORD_TOTAL"));
                                goto_.putExtra("search_criteria", result.getString("searchCriteria"));
                                goto_.putExtra("MIN_PRICE_RANGE", result.getDouble("MIN_PRICE_RANGE"));
                                goto_.putExtra("MAX_PRICE_RANGE", result.getDouble("MAX_PRICE_RANGE"));
                                goto_.putExtra("PRICE_PER_STEP", result.getDouble("PRICE_PER_STEP"));
                                goto_.putExtra("product", "");
                                goto_.putExtra("ProductCategoryList", arLstProductCategoryListModel);
                                goto_.putExtra("parentDealerGUID", parentDealerGUID);
                                goto_.putExtra("selectedCategory", getProductCategoryGUID().ProductCategoryGUID);
                                setResult(Activity.RESULT_OK, goto_);
                                finish();

                            } else {
                                Intent goto_ = new Intent(activity, ProductSearchResultActivity.class);
                                goto_.putExtra("productGUDI", getGroupProduct.getCode());
                                goto_.putExtra("keyword", edtSearch.getText().toString());
                                goto_.putExtra("RECORD_TOTAL", result.getInt("RECORD_TOTAL"));
                                goto_.putExtra("search_criteria", result.getString("searchCriteria"));
                                goto_.putExtra("MIN_PRICE_RANGE", result.getDouble("MIN_PRICE_RANGE"));
                                goto_.putExtra("MAX_PRICE_RANGE", result.getDouble("MAX_PRICE_RANGE"));
                                goto_.putExtra("PRICE_PER_STEP", result.getDouble("PRICE_PER_STEP"));
                                goto_.putExtra("product", "");
                                goto_.putExtra("ProductCategoryList", arLstProductCategoryListModel);
                                goto_.putExtra("parentDealerGUID", parentDealerGUID);
                                goto_.putExtra("selectedCategory", getProductCategoryGUID().ProductCategoryGUID);
                                startActivity(goto_);
                                finish();
                            }
                        }

                    } catch (Exception ex) {
                        Log.e("SearchProductActivity", "success -->ex = " + ex.toString());
                    }
                }
            }

            @Override
            public void onFail(JSONObject result) {

            }

            @Override
            public void onSuccess(String result) {

            }
        }).doPostRequest(apiMangerParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Maps the spinner's displayed text back to its model by case-insensitive name match and
     * returns the first match. With nothing selected, or no match, it returns a new empty model,
     * which processSearch and the search button then read.
     */
    private ProductCategoryListModel getProductCategoryGUID() {
        String selected = spnCategoryProduct.getSelectedItem() == null ? "" : spnCategoryProduct.getSelectedItem().toString();
        if (TextUtils.isEmpty(selected))
            return new ProductCategoryListModel();
        else {
            for (int i = 0; i < arLstProductCategoryListModel.size(); i++) {
                String selectItem = arLstProductCategoryListModel.get(i).ProductCategoryName;
                if (selectItem.equalsIgnoreCase(selected)) {
                    return arLstProductCategoryListModel.get(i);
                }
            }
        }

        return new ProductCategoryListModel();
    }
}
