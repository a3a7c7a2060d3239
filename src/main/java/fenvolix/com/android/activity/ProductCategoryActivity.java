/*
 * Shows a product category picker for a chosen dealer and turns the user's choice into navigation.
 * onCreate reads the related dealers list and the selected dealer from the launching intent, hands
 * them to a ProductCategory view, and mounts its layout in flRoot. ProductCategory then drives
 * everything through its listener. Picking a category runs a product search POST and opens
 * ProductSearchResultActivity with the results. A plain start opens SearchProductActivity, and a
 * barcode scan opens ScanBarcodeActivity. The category pick and plain start paths first store the
 * chosen dealer in the static ShareData.relatedDealersModel.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.ProductRankRecommendModel;
import fenvolix.com.android.model.ProductRankRegularlyModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.ProductCategory;
import fenvolix.com.android.object.ShareData;

public class ProductCategoryActivity extends BaseOnActivity
{
    FrameLayout flRoot;
    List<ProductCategoryListModel> arLstProductCategoryListModel;
    /**
     * Starts as an empty list, but whenever the intent carries extras it is replaced by the
     * "RelatedDealers" extra, which is null if that key is absent.
     */
    List<RelatedDealersModel> arLstRelatedDealersModel = new ArrayList<>();

    ProgressDialog pDialog;
    /**
     * Written in onSelectCategory just before processSearch, then read later in the asynchronous
     * success handler as the "NameCategory" extra, so it must be set before the request is sent.
     */
    String categoryName = "";
    /**
     * Stays empty when the intent has no "SelectedDealer" extra, and is passed as-is to
     * ProductCategory.
     */
    String selectedDealer = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);
        Bundle b = getIntent().getExtras();

        if (b != null)
        {
            // Unchecked cast: the extra must be a Serializable List whose elements are
            // RelatedDealersModel.
            arLstRelatedDealersModel = (List<RelatedDealersModel>) getIntent().getSerializableExtra("RelatedDealers");

            if (b.containsKey("SelectedDealer"))
            {
                selectedDealer = b.getString("SelectedDealer");
            }
        }

        // ProductCategory builds the picker UI and reports user actions only through this
        // listener; this activity never queries it directly.
        ProductCategory detailCategory = new ProductCategory(this, selectedDealer, arLstRelatedDealersModel, new ProductCategory.ProductCategoryListener()
        {
            @Override
            public void onSelectCategory(List<ProductCategoryListModel> arLstProductCategoryListModel, String selectedDealer, RelatedDealersModel relatedDealer, ProductCategoryListModel selectedCategory)
            {
                // Stored in static ShareData so the chosen dealer outlives this activity and is
                // available to the screens opened next.
                ShareData.relatedDealersModel = relatedDealer;
                // The result screen title comes from the selected category.
                categoryName = selectedCategory.ProductCategoryName;
                // The listener's selectedDealer string is what processSearch receives as
                // selectedCategory and sends as productCategory; the category model supplies only
                // the price range and, above, the name.
                processSearch(relatedDealer.DealerGUID, selectedDealer, arLstProductCategoryListModel, selectedCategory);
            }

            @Override
            public void onStartActivity(List<ProductCategoryListModel> arLstProductCategoryListModel, String selectedDealer, RelatedDealersModel relatedDealer)
            {
                ShareData.relatedDealersModel = relatedDealer;
                // An empty category string opens the search screen with no category preselected.
                startActivitySearchProduct(arLstProductCategoryListModel, "", relatedDealer);
            }

            @Override
            public void onStartSearchActivity(List<ProductCategoryListModel> arLstProductCategoryListModel, String selectedDealer, RelatedDealersModel relatedDealer, String keyword)
            {

            }

            @Override
            public void onScanBarCode(List<ProductCategoryListModel> arLstProductCategoryListModel, String selectedCategory, RelatedDealersModel selectedRelatedDealerModel)
            {
                Intent intent = new Intent(ProductCategoryActivity.this, ScanBarcodeActivity.class);
                intent.putExtra("fragment", "ProductCategoryFragment");
                // The cast to ArrayList lets the list travel as a Serializable extra; it throws
                // ClassCastException if ProductCategory passes any other List type.
                intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
                intent.putExtra("CategorySelected", selectedCategory);
                // Only the dealer's GUID is forwarded, not the whole model.
                intent.putExtra("ParentDealerGUID", selectedRelatedDealerModel.DealerGUID);
                startActivity(intent);
            }

            @Override
            public void onClickBanner(BannerEventModel event)
            {
                // Banner clicks here are only logged through the base activity's logger.
                getInstance().Log(event.toString());
            }

            @Override
            public void onChangeSubDealer(String subDealerGUID)
            {

            }

            @Override
            public void onClickViewAllProductRankRecommend(ProductRankRecommendModel view, Intent intent)
            {

            }

            @Override
            public void onClickViewAllProductRankRegularly(ProductRankRegularlyModel view, Intent intent)
            {

            }

            @Override
            public void onInitialFinis(View view)
            {

            }
        });

        flRoot = (FrameLayout) findViewById(R.id.flRoot);
        // Clears whatever the layout placed in flRoot, so the ProductCategory view is its only
        // child.
        flRoot.removeAllViews();
        flRoot.addView(detailCategory.getLayout());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // pDialog may be null, so it is checked before cancelling a dialog that is still showing
        // when the window goes away.
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.cancel();
        }
    }

    /**
     * The picked category and the parent dealer GUID go to SearchProductActivity as extras. The
     * same keys are used for the barcode screen.
     */
    private void startActivitySearchProduct(List<ProductCategoryListModel> arLstProductCategoryListModel, String selectedCategory, RelatedDealersModel selectedRelatedDealerModel)
    {
        Intent intent = new Intent(ProductCategoryActivity.this, SearchProductActivity.class);
        intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
        intent.putExtra("CategorySelected", selectedCategory);
        intent.putExtra("ParentDealerGUID", selectedRelatedDealerModel.DealerGUID);

        startActivity(intent);
    }

    //For search product by category
    private void processSearch(String parentDealerGUID, String selectedCategory, List<ProductCategoryListModel> arLstProductCategoryListModel, ProductCategoryListModel selectedCategoryModel)
    {
        // params is created outside the try. If building the JSON throws, the exception is only
        // logged, and doPostRequest still runs with params as they were left.
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        try
        {
            JSONObject jPrice = new JSONObject();
            // The price range sent is the selected category model's own MIN/MAX range.
            jPrice.put("start", selectedCategoryModel.MIN_PRICE_RANGE);
            jPrice.put("end", selectedCategoryModel.MAX_PRICE_RANGE);

            JSONObject jRequest = new JSONObject();
            jRequest.put("priceRange", jPrice);
            jRequest.put("productGroup", "");
            jRequest.put("productCategory", selectedCategory);
            jRequest.put("ParentDealerGUID", parentDealerGUID);
            jRequest.put("keyword", "");
            jRequest.put("productStatus", "");
            // Asks for the first page only, 20 records per page.
            jRequest.put("RECORD_SIZE", 20);
            jRequest.put("PAGE_NUMBER", 1);

            params.url = ApiHelper.URL_PRODUCT_SEARCH;
            params.jRequest = jRequest;

        }
        catch (Exception e)
        {
            Log.e("", "SearchProductActivity-->ex = " + e.toString());
        }

        // Of this listener's callbacks, only onSuccess(JSONObject) acts. The result screen is
        // opened from that asynchronous callback, not from processSearch itself.
        ApiManager apiManager = new ApiManager(this, new ApiManager.ApiManagerListener()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                Log("SearchProductActivity-->success = " + json.toString());
                try
                {
                    // Missing price keys default to 0. For example, a response without
                    // PRICE_PER_STEP forwards 0.0 as that extra.
                    double MIN_PRICE_RANGE = 0;
                    if (json.has("MIN_PRICE_RANGE"))
                    {
                        MIN_PRICE_RANGE = json.getDouble("MIN_PRICE_RANGE");
                    }

                    double MAX_PRICE_RANGE = 0;
                    if (json.has("MAX_PRICE_RANGE"))
                    {
                        MAX_PRICE_RANGE = json.getDouble("MAX_PRICE_RANGE");
                    }

                    double PRICE_PER_STEP = 0;
                    if (json.has("PRICE_PER_STEP"))
                    {
                        PRICE_PER_STEP = json.getDouble("PRICE_PER_STEP");
                    }

                    // json.get throws if "productList" is absent, and the catch below then skips
                    // navigation. An explicit JSON null falls to the isNull branch instead.
                    if (json.get("productList") instanceof JSONArray)
                    {
                        JSONArray jList = json.getJSONArray("productList");
                        // The anonymous TypeToken subclass keeps the generic List<ProductModel>
                        // type, which Gson needs to build ProductModel elements.
                        Type listType = new TypeToken<List<ProductModel>>()
                        {
                        }.getType();
                        List<ProductModel> arLstProductModel = new ArrayList<>();
                        // The list is parsed into ProductModel and then serialized again. The
                        // "product" extra therefore carries only the fields ProductModel maps,
                        // because Gson drops unknown JSON keys.
                        arLstProductModel = new Gson().fromJson(jList.toString(), listType);
                        String product = new Gson().toJson(arLstProductModel);

                        Intent intent = new Intent(ProductCategoryActivity.this, ProductSearchResultActivity.class);
                        intent.putExtra("product", product);
                        // getInt and getString throw if RECORD_TOTAL or searchCriteria is missing,
                        // so no result screen opens in that case.
                        intent.putExtra("RECORD_TOTAL", json.getInt("RECORD_TOTAL"));
                        intent.putExtra("search_criteria", json.getString("searchCriteria"));
                        intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
                        intent.putExtra("parentDealerGUID", parentDealerGUID);
                        intent.putExtra("selectedCategory", selectedCategory);
                        intent.putExtra("MIN_PRICE_RANGE", MIN_PRICE_RANGE);
                        intent.putExtra("MAX_PRICE_RANGE", MAX_PRICE_RANGE);
                        intent.putExtra("PRICE_PER_STEP", PRICE_PER_STEP);
                        intent.putExtra("NameCategory", categoryName);
                        startActivity(intent);
                    }
                    else if (json.isNull("productList"))
                    {
                        // A null product list still opens the result screen, with an empty
                        // "product" string and empty productGUDI and keyword extras. The other
                        // extras match the branch above.
                        Intent intent = new Intent(ProductCategoryActivity.this, ProductSearchResultActivity.class);
                        intent.putExtra("productGUDI", "");
                        intent.putExtra("keyword", "");
                        intent.putExtra("RECORD_TOTAL", json.getInt("RECORD_TOTAL"));
                        intent.putExtra("search_criteria", json.getString("searchCriteria"));
                        intent.putExtra("product", "");
                        intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
                        intent.putExtra("parentDealerGUID", parentDealerGUID);
                        intent.putExtra("selectedCategory", selectedCategory);
                        intent.putExtra("MIN_PRICE_RANGE", MIN_PRICE_RANGE);
                        intent.putExtra("MAX_PRICE_RANGE", MAX_PRICE_RANGE);
                        intent.putExtra("PRICE_PER_STEP", PRICE_PER_STEP);
                        intent.putExtra("NameCategory", categoryName);
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    Log.e("SearchProductActivity", "success -->ex = " + e.toString());
                }
            }

            @Override
            public void onSuccess(String json)
            {

            }

            @Override
            public void onFail(JSONObject json)
            {

            }

            @Override
            public void onUpdateView(JSONObject json)
            {

            }

        });
        apiManager.doPostRequest(params);
    }
}
