/*
 * Hosts a product-category screen. It inflates a layout, builds a ProductCategory view from a
 * dealer list and places that view in a frame. It then turns the view's callbacks into activity
 * launches and server requests. The dealer list comes from the stored profile as a single entry,
 * or, when isPrompPlus returns true and a stored "dealer" value exists, from a related-dealers
 * request whose reply is handled on the UI thread. Choosing a category posts a product search and
 * opens the result screen with the reply, and changing sub-dealer asks whether a video feed exists
 * and shows or hides a panel for it.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.CheckVdeFeedResponse;
import fenvolix.com.android.CallApi.GetRelatedDealersResponse;
import fenvolix.com.android.CallApi.ProductSearchResponse;
import fenvolix.com.android.Dialog.DialogVideoView;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.BannerDetailActivity;
import fenvolix.com.android.activity.ProductSearchResultActivity;
import fenvolix.com.android.activity.ScanBarcodeActivity;
import fenvolix.com.android.activity.SearchProductActivity;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.CheckVDOFeedModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.ProductRankRecommendModel;
import fenvolix.com.android.model.ProductRankRegularlyModel;
import fenvolix.com.android.model.ProfileModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.ProductCategory;
import fenvolix.com.android.object.ShareData;

public class ProductCategoryFragment extends Fragment {

    public ProductCategoryFragment() {
    }

    /**
     * Creates the fragment with an empty argument bundle attached.
     */
    public static ProductCategoryFragment newInstance(String param1, String param2) {
        ProductCategoryFragment fragment = new ProductCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Caches the host activity as the Context for every later intent, API call and
        // runOnUiThread, so onCreate must run before onCreateView.
        activity=getActivity();
    }

    /**
     * vRoot is the inflated layout that initialProductCategory searches for its frames, so it must
     * be set before that method runs; productCategory stays null until initialProductCategory
     * builds it.
     */
    View   vRoot;
    FrameLayout flRoot,flContainer;
    ProductCategory productCategory;
    Activity activity;
    /**
     * Fetches the related dealers without a progress dialog and builds the category view from them
     * once they arrive; the callback switches to the UI thread through runOnUiThread because
     * initialProductCategory touches views.
     */
    private void getDealerList() {
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url= ApiHelper.URL_GET_RELATED_DEALERS;
        params.isShowDialog=false;
        new GetRelatedDealersResponse(activity, params, new GetRelatedDealersResponse.ResponseApi() {
            @Override
            public void onResponse(ArrayList<RelatedDealersModel> arLstModel) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialProductCategory(arLstModel);
                    }

                });
            }

            @Override
            public void onPrepare() {

            }
        });
    }

    /**
     * Dealer name copied from ShareData.relatedDealersModel in onCreateView, or null when that
     * model is absent; it is handed to the ProductCategory constructor.
     */
    String selectedDealer;
    /**
     * Builds a new ProductCategory for the given dealers and swaps its layout into flContainer, so
     * calling this twice leaves only the latest layout; each listener callback maps an action in
     * that view to an activity launch or a request made by this fragment.
     */
    private void initialProductCategory(ArrayList<RelatedDealersModel> lstRelatedDealerModels) {
        productCategory = new ProductCategory(activity, selectedDealer, lstRelatedDealerModels, new ProductCategory.ProductCategoryListener() {
            @Override
            public void onInitialFinis(View viewLayout) {

            }

            @Override
            public void onClickViewAllProductRankRegularly(ProductRankRegularlyModel productRankRegularlyModel, Intent intent) {
                // The view supplies a ready intent for both view-all actions, so the fragment only
                // starts it.
                startActivity(intent);
            }

            @Override
            public void onClickViewAllProductRankRecommend(ProductRankRecommendModel productRankRecommendModel, Intent intent) {
                startActivity(intent);
            }

            @Override
            public void onClickBanner(BannerEventModel bannerEventModel) {
                // The banner model reaches the detail screen as a JSON string under the "data"
                // extra.
                String dataJSon = new Gson().toJson(bannerEventModel);
                Intent intent = new Intent(activity, BannerDetailActivity.class);
                intent.putExtra("data", dataJSon);
                startActivity(intent);
            }

            @Override
            public void onStartSearchActivity(List<ProductCategoryListModel> lstModel, String category, RelatedDealersModel relatedDealersModel, String searchText) {
                // Keeps the list for later screens; the search screen is opened with an empty
                // category rather than the one passed in.
                arLstProductCategoryListModel = lstModel;
                startActivitySearchProduct(arLstProductCategoryListModel, "", relatedDealersModel, searchText);
            }

            @Override
            public void onStartActivity(List<ProductCategoryListModel> lstModel, String category, RelatedDealersModel relatedDealersModel) {

            }

            @Override
            public void onScanBarCode(List<ProductCategoryListModel> lstModel, String category, RelatedDealersModel relatedDealersModel) {
                // The "fragment" extra names this fragment as where the scan started; the cast
                // throws ClassCastException if the view hands over a List that is not an
                // ArrayList, and relatedDealersModel must be non-null for the GUID read.
                Intent intent = new Intent(activity, ScanBarcodeActivity.class);
                intent.putExtra("fragment", "ProductCategoryFragment");
                intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) lstModel);
                intent.putExtra("CategorySelected", category);
                intent.putExtra("ParentDealerGUID", relatedDealersModel.DealerGUID);
                startActivity(intent);
            }

            @Override
            public void onSelectCategory(List<ProductCategoryListModel> lstModel, String category, RelatedDealersModel relatedDealersModel, ProductCategoryListModel productCategoryListModel) {
                // Stores the list and the category's display name in fields because the search
                // reply arrives later, inside processSearch's callback, and reads them from there.
                arLstProductCategoryListModel = lstModel;
                categoryName = productCategoryListModel.ProductCategoryName;
                processSearch(relatedDealersModel.DealerGUID, category, productCategoryListModel);
            }

            @Override
            public void onChangeSubDealer(String subDealerGUID) {
                // Re-checks the video feed after the sub-dealer changes.
                checkVdoFeed(subDealerGUID);
            }
        });

        // The frames are looked up here because this method can run from the dealer-list callback,
        // after onCreateView has already returned.
        flRoot = (FrameLayout) vRoot.findViewById(R.id.flRoot);
        flContainer = (FrameLayout) vRoot.findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        // Clearing first makes a rebuilt ProductCategory replace the previous layout instead of
        // stacking on top of it.
        flContainer.removeAllViews();
        flContainer.addView(productCategory.getLayout());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vRoot = inflater.inflate(R.layout.fragment_product_category, container, false);
        // The stored profile JSON supplies the dealer GUID for the single-dealer case below.
        String strProfile = SharePreferenceManager.getData("Profile");
        ProfileModel profileModel;
        ArrayList<RelatedDealersModel> lstRelatedDealerModels = new ArrayList<>();
        ivVdo=vRoot.findViewById(R.id.ivVdo);
        llRootVdoFeed=vRoot.findViewById(R.id.llRootVdoFeed);
        ivClose=vRoot.findViewById(R.id.ivClose);
        // The close button only hides the video-feed panel; a later feed check can show it again.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llRootVdoFeed.setVisibility(View.GONE);
            }
        });
        // The panel starts hidden until a feed check reports HasVDOFeed equal to 1.
        llRootVdoFeed.setVisibility(View.GONE);
        flContainer = (FrameLayout) vRoot.findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        flContainer.removeAllViews();
        // Set before either branch below calls initialProductCategory, since the ProductCategory
        // constructor receives it.
        if(ShareData.relatedDealersModel!=null){
            selectedDealer=ShareData.relatedDealersModel.DealerName;
        }
        try {
            // Gson returns null for a null string, so with no saved profile the field read on the
            // next line throws; the catch logs it and the view is returned with an empty
            // container.
            profileModel = new Gson().fromJson(strProfile, ProfileModel.class);
            RelatedDealersModel relatedDealersModel = new RelatedDealersModel();
            relatedDealersModel.DealerGUID = profileModel.delaerGUID;
            lstRelatedDealerModels.clear();
            lstRelatedDealerModels.add(relatedDealersModel);
            // The cast requires the host activity to be a BaseOnActivity. When isPrompPlus is
            // true, dealers are fetched from the server only if a "dealer" value is stored, and
            // with none stored no category view is built; otherwise the one-entry list from the
            // profile is used at once.
            if (((BaseOnActivity) activity).isPrompPlus())
            {
                String strDealer=SharePreferenceManager.getData("dealer");
                if(!TextUtils.isEmpty(strDealer)){
                    getDealerList();
                }

            } else
                initialProductCategory(lstRelatedDealerModels);
        } catch (Exception ex) {
            Log.e("ex", "ex = " + ex.toString());
        }
        return vRoot;
    }
    List<ProductCategoryListModel> arLstProductCategoryListModel;
    private String categoryName;

    /**
     * Opens the product search screen with the category list, category, parent dealer GUID and
     * typed keyword; the only caller passes an empty category.
     */
    private void startActivitySearchProduct(List<ProductCategoryListModel> lstModel, String category, RelatedDealersModel relatedDealersModel, String searchText) {
        BaseOnActivity.getInstance().Log("keyword = " + searchText);
        Intent intent;
        intent = new Intent(activity, SearchProductActivity.class);
        intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) lstModel);
        intent.putExtra("CategorySelected", category);
        intent.putExtra("ParentDealerGUID", relatedDealersModel.DealerGUID);
        intent.putExtra("keyword", searchText);
        startActivity(intent);
    }

    /**
     * Posts a search for page 1 with 20 records in one category, using that category's own
     * MIN_PRICE_RANGE and MAX_PRICE_RANGE as the price range, with an empty product group and
     * keyword.
     */
    private void processSearch(String dealerGUID, String category, ProductCategoryListModel productCategoryListModel) {
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonPriceRange = new JSONObject();
            jsonPriceRange.put("start", productCategoryListModel.MIN_PRICE_RANGE);
            jsonPriceRange.put("end", productCategoryListModel.MAX_PRICE_RANGE);
            jsonRequest.put("priceRange", jsonPriceRange);
            jsonRequest.put("productGroup", "");
            jsonRequest.put("ParentDealerGUID", dealerGUID);
            jsonRequest.put("productCategory", category);
            jsonRequest.put("keyword", "");
            jsonRequest.put("RECORD_SIZE", 20);
            jsonRequest.put("PAGE_NUMBER", 1);
            params.url = ApiHelper.URL_PRODUCT_SEARCH;

            params.jRequest = jsonRequest;
        } catch (Exception ex) {
            Log.e("", "SearchProductActivity-->ex = " + ex.toString());
        }
        new ProductSearchResponse(activity, params, new ProductSearchResponse.ResponseApi() {
            @Override
            public void onPrepare() {

            }

            // Both branches open the result screen with the reply's price range, price step, total
            // and criteria, plus the category list and name saved by onSelectCategory. A null
            // product list is sent as an empty "product" extra with empty keyword and productGUDI
            // extras; otherwise the raw product JSON string is sent.
            @Override
            public void onResponse(String strProductList, ArrayList<ProductModel> arProductList, double MIN_PRICE_RANGE, double MAX_PRICE_RANGE, double PRICE_PER_STEP, int RECORD_TOTAL, String searchCriteria) {
                if (arProductList == null) {
                    Intent intent = new Intent(activity, ProductSearchResultActivity.class);
                    intent.putExtra("productGUDI", "");
                    intent.putExtra("keyword", "");
                    intent.putExtra("RECORD_TOTAL", RECORD_TOTAL);
                    intent.putExtra("search_criteria", searchCriteria);
                    intent.putExtra("product", "");
                    intent.putExtra("ProductCategoryList",(ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
                    intent.putExtra("parentDealerGUID",dealerGUID);
                    intent.putExtra("selectedCategory",category);
                    intent.putExtra("MIN_PRICE_RANGE", MIN_PRICE_RANGE);
                    intent.putExtra("MAX_PRICE_RANGE", MAX_PRICE_RANGE);
                    intent.putExtra("PRICE_PER_STEP", PRICE_PER_STEP);
                    intent.putExtra("NameCategory",categoryName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, ProductSearchResultActivity.class);
                    intent.putExtra("product", strProductList);
                    intent.putExtra("RECORD_TOTAL", RECORD_TOTAL);
                    intent.putExtra("search_criteria", searchCriteria);
                    intent.putExtra("ProductCategoryList",(ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
                    intent.putExtra("parentDealerGUID",dealerGUID);
                    intent.putExtra("selectedCategory",category);
                    intent.putExtra("NameCategory",categoryName);
                    intent.putExtra("MIN_PRICE_RANGE", MIN_PRICE_RANGE);
                    intent.putExtra("MAX_PRICE_RANGE", MAX_PRICE_RANGE);
                    intent.putExtra("PRICE_PER_STEP", PRICE_PER_STEP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Forwards a refresh to the category view and does nothing until initialProductCategory has
     * built it, for example while the dealer list is still loading.
     */
    public void update() {
        if (productCategory != null)
            productCategory.update();
    }
    ImageView ivVdo,ivClose;
    LinearLayout llRootVdoFeed;
    /**
     * Asks the server, without a dialog, whether the stored user has a video feed for the dealer
     * in ShareData.relatedDealersModel; if that model is null the exception is caught and logged
     * and the panel keeps its current state.
     */
    private void checkVdoFeed(String subDealerGUID) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("Username", SharePreferenceManager.getData("user"));
            jsonRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url= ApiHelper.URL_CHECK_VDO_FEED;
            apiMangerParams.isShowDialog=false;
            apiMangerParams.jRequest=jsonRequest;
            new CheckVdeFeedResponse(activity,apiMangerParams,new CheckVdeFeedResponse.ResponseApi(){

                @Override
                public void onPrepare() {

                }

                @Override
                public void onResponse(CheckVDOFeedModel checkVDOFeedModel) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The whole reply is saved as JSON under "vdo_subscription" before the
                            // panel is toggled, whatever HasVDOFeed holds.
                            SharePreferenceManager.save("vdo_subscription",new Gson().toJson(checkVDOFeedModel));
                            // Only the value 1 shows the panel and wires the thumbnail to open the
                            // video dialog; any other value hides the panel.
                            if(checkVDOFeedModel.HasVDOFeed==1){
                                llRootVdoFeed.setVisibility(View.VISIBLE);
                                ivVdo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showVdoFeed();
                                    }
                                });
                            }else{
                                llRootVdoFeed.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            });

        } catch (Exception ex) {
            BaseOnActivity.getInstance().Log("ex = " + ex.toString());
        }
    }
    private void showVdoFeed(){
        // Opens the video dialog and dismisses it once the dialog reports a successful
        // subscription.
        new DialogVideoView(activity, new DialogVideoView.EventListener() {
            @Override
            public void onSubscriptionSuccess(Dialog dialog, String strVodFeedGUID) {
                dialog.dismiss();
            }
        }).show();
    }
}
