/*
 * Provides a product search form with a keyword field, group and status spinners, a collapsible
 * filter panel, and buttons for search, barcode scan and adding a request item. A search builds a
 * JSON request, posts it through ApiManager, and opens the result screen either with the products
 * found or, when the list is null, with an empty product extra. The isShowFilter flag is shared by
 * the filter toggle and processSearch and decides whether group, status and price filters go into
 * the request. The fragment stays registered with EventBus while its view exists, so a finished
 * barcode scan fills the keyword field and triggers the same search.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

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
import fenvolix.com.android.EventBusCustom.ScanBarcodeModel;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.AddRequestItemActivity;
import fenvolix.com.android.activity.ProductSearchResultActivity;
import fenvolix.com.android.activity.ScanBarcodeActivity;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;

public class ProductFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ProductFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProductFragment.
     */
    public static ProductFragment newInstance(String param1, String param2) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned only when arguments exist, so the fragment must be created through
        // newInstance for later intents and API calls to have a Context.
        if (getArguments() != null) {
            activity = getActivity();
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private View vRoot;
    private EditTextCustom edtSearch, edtStartPrice, edtEndPrice;
    private Button btnSearch, btnAddProduct, btnBarcode;
    private Spinner spnGroupProduct, spnCategoryProduct, spnStatusProduct;
    /**
     * Spinner bindings whose getCode values processSearch sends as productCategory and
     * productStatus.
     */
    GetDataMaster getGroupProduct, getStatus;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vRoot = inflater.inflate(R.layout.fragment_product, container, false);
        // EventBus throws if the same subscriber registers twice, so the check guards a recreated
        // view; onDestroyView unregisters, so events arrive only while the view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Order matters: views are looked up first, then the spinners are bound, then listeners
        // are attached to the buttons that were found.
        initial();
        initialValue();
        initialEvent();
        return vRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private HightLight getAdapter(Spinner spin, String[] data) {
        return new HightLight(activity, R.layout.spinner_item_bg_tranparent, data, spin);
    }

    private void initial() {
        edtSearch = (EditTextCustom) vRoot.findViewById(R.id.edtSearch);
        btnSearch = (Button) vRoot.findViewById(R.id.btnSearch);
        btnBarcode = (Button) vRoot.findViewById(R.id.btnBarcode);
        btnAddProduct = (Button) vRoot.findViewById(R.id.btnAddProduct);
        spnGroupProduct = (Spinner) vRoot.findViewById(R.id.spnGroup);
        spnCategoryProduct = (Spinner) vRoot.findViewById(R.id.spnCategoryProduct);
        spnStatusProduct = (Spinner) vRoot.findViewById(R.id.spnStatus);
        llContainer=(LinearLayout)vRoot.findViewById(R.id.llContainer);
        llFilter=(LinearLayout)vRoot.findViewById(R.id.llFilter);
    }

    private void initialEvent() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processSearch();
            }
        });
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 opens the barcode scanner and any other position opens the add-item
                // screen.
                processStartActivity(0);
            }
        });
        btnAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processStartActivity(1);
            }
        });
        llFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips isShowFilter, which is true while the panel shows. processSearch
                // reads the same flag to decide whether price, group and status go into the request.
                if(isShowFilter){
                    isShowFilter=false;
                    llContainer.setVisibility(View.GONE);
                }else{
                    isShowFilter=true;
                    llContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    LinearLayout llContainer,llFilter;
    /**
     * Starts true, so until the filter header is first tapped a search sends the spinner and price
     * filters.
     */
    boolean isShowFilter=true;
    private void initialValue() {
        // Binds the group spinner to the group-product endpoint; its listener is empty because
        // processSearch reads the code on demand.
        getGroupProduct = new GetDataMaster("ทั้งหมด", activity, spnGroupProduct, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String code, String name) {
            }
        });
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_GROUP_PRODUCT;
        getGroupProduct.setApiParam(params);
        getStatus = new GetDataMaster("ทั้งหมด", activity, spnStatusProduct, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String code, String name) {

            }
        });
        ApiManager.ApiMangerParams params1 = new ApiManager.ApiMangerParams();
        params1.url = ApiHelper.URL_GET_PRODUCT_STATUS;
        getStatus.setApiParam(params1);
    }

    /**
     * Runs after a barcode scan. The code is read from ShareData.barcode rather than from the
     * event, and the search button is clicked programmatically so the normal search runs. The null
     * check skips events that arrive before initial has found the views.
     */
    @Subscribe
    public void onEvent(ScanBarcodeModel scanBarcodeModel) {
        if (edtSearch != null) {
            edtSearch.setText(ShareData.barcode);
            btnSearch.performClick();
        }
    }

    /**
     * The add-item screen receives the typed keyword and the text of the group spinner's selected
     * item.
     */
    private void processStartActivity(int position) {
        if (position == 0) {
            Intent intent = new Intent(activity, ScanBarcodeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, AddRequestItemActivity.class);
            intent.putExtra("keyword", edtSearch.getText().toString());
            intent.putExtra("productGUDI", spnGroupProduct.getSelectedItem().toString());
            startActivity(intent);
        }
    }


    /**
     * Builds one of two request shapes for page 1 with 20 records and posts it; the keyword is
     * sent in both shapes.
     */
    private void processSearch() {
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        try {
            JSONObject jsonRequest = new JSONObject();
            if(isShowFilter){
                // An absent or empty price field counts as 0, and 0 is then sent as an empty
                // string. For example, start "150" with an empty end gives
                // {"start":150.0,"end":""}. Non-numeric text makes Float.valueOf throw, which the
                // catch below logs.
                float startPrice = edtStartPrice != null && !TextUtils.isEmpty(edtStartPrice.getText().toString()) ? Float.valueOf(edtStartPrice.getText().toString()) : 0;
                float endPrice = edtEndPrice != null && !TextUtils.isEmpty(edtEndPrice.getText().toString()) ? Float.valueOf(edtEndPrice.getText().toString()) : 0;
                JSONObject jsonPriceRange = new JSONObject();
                if (startPrice == 0) {
                    jsonPriceRange.put("start", "");
                } else
                    jsonPriceRange.put("start", startPrice);
                if (endPrice == 0) {
                    jsonPriceRange.put("end", "");
                } else
                    jsonPriceRange.put("end", endPrice);
                jsonRequest.put("priceRange", jsonPriceRange);
                // The group spinner's code is sent under the productCategory key.
                jsonRequest.put("productCategory", getGroupProduct.getCode());
                jsonRequest.put("productStatus", getStatus.getCode());
                jsonRequest.put("RECORD_SIZE", 20);
                jsonRequest.put("PAGE_NUMBER", 1);
                jsonRequest.put("keyword", edtSearch.getText().toString());
            }else{
                JSONObject jsonPriceRange = new JSONObject();
                jsonPriceRange.put("start","");
                jsonPriceRange.put("end", "");
                jsonRequest.put("priceRange",jsonPriceRange);
                jsonRequest.put("productCategory", "");
                jsonRequest.put("productStatus", "");
                jsonRequest.put("RECORD_SIZE", 20);
                jsonRequest.put("PAGE_NUMBER", 1);
                jsonRequest.put("keyword", edtSearch.getText().toString());
            }
            params.url = ApiHelper.URL_PRODUCT_SEARCH;

            params.jRequest = jsonRequest;
        } catch (Exception ex) {
            Log.e("", "SearchProductActivity-->ex = " + ex.toString());
        }
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onUpdateView(JSONObject object) {

            }

            @Override
            public void onSuccess(JSONObject object) {
                Log.e("", "SearchProductActivity-->success = " + object.toString());
                try {

                    // A JSON array is parsed into ProductModel objects and written back to a JSON
                    // string for the result screen. A null productList opens the same screen with
                    // an empty product extra plus the group code and keyword. A missing key makes
                    // get throw, which the catch logs, and any other value type starts nothing.
                    if (object.get("productList") instanceof JSONArray) {
                        JSONArray jsonArrPromotion = object.getJSONArray("productList");
                        Type type = new TypeToken<List<ProductModel>>() {
                        }.getType();
                        ArrayList<ProductModel> arLstProduct = new ArrayList<>();
                        arLstProduct = new Gson().fromJson(jsonArrPromotion.toString(), type);

                        int RECORD_TOTAL = object.getInt("RECORD_TOTAL");
                        String strJSon = new Gson().toJson(arLstProduct);
                        Intent intent = new Intent(activity, ProductSearchResultActivity.class);
                        intent.putExtra("product", strJSon);
                        intent.putExtra("RECORD_TOTAL", RECORD_TOTAL);
                        intent.putExtra("search_criteria", object.getString("searchCriteria"));
                        startActivity(intent);

                    } else if (object.isNull("productList")) {
                        Intent intent = new Intent(activity, ProductSearchResultActivity.class);
                        intent.putExtra("productGUDI", getGroupProduct.getCode());
                        intent.putExtra("keyword", edtSearch.getText().toString());
                        intent.putExtra("RECORD_TOTAL", object.getInt("RECORD_TOTAL"));
                        intent.putExtra("search_criteria", object.getString("searchCriteria"));
                        intent.putExtra("product", "");
                        startActivity(intent);
                    }

                } catch (Exception ex) {
                    Log.e("SearchProductActivity", "success -->ex = " + ex.toString());
                }
            }

            @Override
            public void onFail(JSONObject object) {

            }

            @Override
            public void onSuccess(String jsonString) {

            }
        }).doPostRequest(params);
    }
}
