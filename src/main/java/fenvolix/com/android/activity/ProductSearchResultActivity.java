/*
 * Shows one page of product search results and lets the user open a product, add it to the cart,
 * request stock or a new product, and load more pages. Results arrive as JSON text in the
 * launching intent. Gson parses them into arLstProduct, which goes to ProductAdapter, and the
 * adapter's callbacks drive most of the class. Cart changes go into the static
 * ShareData.cartModel; adds made here run calculator to rebuild the order summary and updateBadge
 * to refresh the count and post an UpdateCartEvent. Paging reposts the stored search criteria with
 * a growing PAGE_NUMBER. A new search from SearchProductActivity comes back through
 * onActivityResult, which resets the state and rebuilds the screen with initialValue.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.ProductAdapter;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedPromotionsModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.DetailProduct;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Extends BaseOnActivity and calls methods that are not defined in this class, such as
 * toastMessage, ShowToast, isTablet, Log, getTotalItemDiscount and getTotalDeliveryAmount, so
 * those are inherited from it.
 */
public class ProductSearchResultActivity extends BaseOnActivity {
    ImageView ivBack, ivSearch;
    FrameLayout flContainer;
    TextView tvBadge, tvCategoryProduct, tvResult;
    LinearLayout llRoot;
    RecyclerView recyclerView;
    ProductAdapter adapter;
    /**
     * Raw JSON array text of the current result page, taken from the extras under KEY_NAME.
     * convertToModel parses this field.
     */
    String products = "";
    /**
     * Extras key for the product JSON, read both when the screen is launched and when a new search
     * returns.
     */
    String KEY_NAME = "product";
    /**
     * Rows shown so far. processSearch appends each later page, and onLoadMore compares this
     * list's size with totalSize.
     */
    ArrayList<ProductModel> arLstProduct;
    ProgressDialog progressDialog;
    String NameCategory = "";
    String searchCriteria = "";
    /**
     * Parsed form of searchCriteria, used for paging. It stays null when the screen opens without
     * product JSON or when parsing fails.
     */
    JSONObject jSearchCriteria = null;
    LinearLayout llContainerNotFound;
    ArrayList<ProductCategoryListModel> arLstProductCategoryListModel = new ArrayList<>();
    String productGUID = "";
    String Keyword = "";
    String selectedCategory = "";
    String parentDealerGUID = "";
    /**
     * Price-slider bounds passed on to SearchProductActivity, so a new search starts from the same
     * range.
     */
    double dMin = 0,dMax = 0,dStepPerPrice = 0;
    /**
     * totalSize is the record total reported for the search; currentPage is the last page
     * requested and starts at 1 for the page passed in.
     */
    int totalSize = -1,currentPage = 1;
    /**
     * Filled asynchronously by getVat, which also saves the value to preferences.
     */
    float TaxRate = 0.f;
    /**
     * Registers on the EventBus, then reads the extras, then builds the screen in a fixed order.
     * initial finds the views and creates the adapter, initialEvent attaches listeners to them,
     * and initialValue fills them. Moving either later step ahead of initial would dereference
     * views that are still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search_result);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // When no product JSON is passed, the list starts empty and jSearchCriteria is left
            // null. Otherwise both the product JSON and the criteria string are parsed.
            if(TextUtils.isEmpty(bundle.getString(KEY_NAME))){
                products = bundle.getString(KEY_NAME);
                totalSize =bundle.getInt("RECORD_TOTAL");
                searchCriteria = bundle.getString("search_criteria");
                arLstProduct = new ArrayList<>();
                // The category list comes from a serializable extra and may be null;
                // getProductCategory allows for that.
                arLstProductCategoryListModel = (ArrayList<ProductCategoryListModel>) getIntent().getSerializableExtra("ProductCategoryList");

                if(bundle.containsKey("selectedCategory")){
                    selectedCategory = bundle.getString("selectedCategory");
                }

                if(bundle.containsKey("parentDealerGUID")){
                    parentDealerGUID = bundle.getString("parentDealerGUID");
                }
            }else{
                products = bundle.getString(KEY_NAME);
                totalSize =bundle.getInt("RECORD_TOTAL");
                arLstProduct = convertToModel(products);

                // mSearchCriteria and the field hold the same string. A parse failure is only
                // logged and leaves jSearchCriteria null.
                String mSearchCriteria = searchCriteria = bundle.getString("search_criteria");
                arLstProductCategoryListModel = (ArrayList<ProductCategoryListModel>) getIntent().getSerializableExtra("ProductCategoryList");

                if(bundle.containsKey("selectedCategory")){
                    selectedCategory = bundle.getString("selectedCategory");
                }

                if(bundle.containsKey("parentDealerGUID")){
                    parentDealerGUID = bundle.getString("parentDealerGUID");
                }

                try {
                    jSearchCriteria = new JSONObject(mSearchCriteria);
                }catch (Exception ex ){
                    Log.e("","ex = "+ex.toString());
                }
            }
            if(bundle.containsKey("NameCategory")){
                NameCategory =bundle.getString("NameCategory");
            }

            // Each optional extra leaves its field at its default of 0 or an empty string when it
            // is absent.
            if(bundle.containsKey("MIN_PRICE_RANGE")){
                dMin =bundle.getDouble("MIN_PRICE_RANGE");
            }

            if(bundle.containsKey("MAX_PRICE_RANGE")){
                dMax =bundle.getDouble("MAX_PRICE_RANGE");
            }

            if(bundle.containsKey("PRICE_PER_STEP")){
                dStepPerPrice =bundle.getDouble("PRICE_PER_STEP");
            }


            if(bundle.containsKey("productGUDI")){
                productGUID =bundle.getString("productGUDI");
            }

            if(bundle.containsKey("keyword")){
                Keyword =bundle.getString("keyword");
            }
        }
        initial();
        initialEvent();
        initialValue();
        // updateBadge runs after initial, so tvBadge has already been found; otherwise its null
        // check would skip setting the text.
        getVat();
        updateBadge();
    }

    /**
     * Parses a JSON array with a Gson TypeToken for List<ProductModel>. Gson reads the products
     * field rather than the parameter; both callers pass that field, so the two hold the same
     * text. On a parse error, the empty list created first is returned. The cast relies on Gson
     * building an ArrayList for a List target.
     */
    private ArrayList<ProductModel> convertToModel(String products){
        ArrayList<ProductModel> arLst = new ArrayList<>();
            try {
                Type listType = new TypeToken<List<ProductModel>>(){}.getType();
                arLst =  (ArrayList<ProductModel>) new Gson().fromJson(this.products, listType);
            }catch (Exception ex ){
                Log(" ex = "+ex.toString());
            }

            return arLst;
    }
    /**
     * Looks up views, some through the fenvolix.com.scgpromt R class and some through this
     * package's R. It also creates the adapter and progress dialog that later methods share.
     */
    private void initial() {
        ivBack = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivSearch = findViewById(R.id.ivSearch);
        llRoot = findViewById(R.id.llRoot);
        tvBadge = findViewById(fenvolix.com.scgpromt.R.id.tvBadge);
        tvCategoryProduct = findViewById(R.id.tvCategoryProduct);
        flContainer   = findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        recyclerView  = findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        tvResult  = findViewById(fenvolix.com.scgpromt.R.id.tvResult);
        adapter  = new ProductAdapter(this);
        progressDialog = new ProgressDialog(this);

    }
    /**
     * Returns the cart's own entry for a GUID, or null when the product is not in the cart.
     */
    private ProductModel getProductByGUID(String productGUID){
        ProductModel productModel = null;
        int index = getIndexByProductGUID(productGUID);
        if(index > -1){
            productModel = ShareData.cartModel.arLstProductModel.get(index);
        }
        return productModel;
    }
    /**
     * Attaches the adapter's row callbacks and the toolbar buttons. The row callbacks read and
     * write the shared ShareData.cartModel.
     */
    private void initialEvent() {
        adapter.setListenerItemClick(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, ProductModel productModel,boolean isVisibleLayoutAmount) {

                // Uses the cart copy when there is one, so the detail view shows the quantity and
                // promotion fields already stored in the cart. The lookup runs twice: once to test
                // for the entry and once to take it.
                if(getProductByGUID(productModel.id) != null){
                    productModel = getProductByGUID(productModel.id);
                }

                if(productModel == null) return;

                // Tablets show the product in a dialog on this screen. Phones open
                // ProductDetailActivity with the product and an origin label.
                if(isTablet()){
                    showDialog(productModel);
                }else{
                    Intent intent = new Intent(ProductSearchResultActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", productModel);
                    intent.putExtra("origin_ga", "Search Product");
                    startActivity(intent);
                }
            }

            @Override
            public void onRequestItem(View v, int position, ProductModel productModel) {

                 // Type 3 asks for confirmation before requesting stock, and type 2 sends a
                 // new-product request at once. Any other type does nothing.
                 if(productModel.getTypeProduct() == 3){
                    showDialogOutOfStock(productModel);
                }else if(productModel.getTypeProduct() == 2){
                    processRequestProductForSale(productModel);

                }
            }
            @Override
            public void onAddItem(View v, int position, ProductModel productModel,int amount) {
                // A zero or negative quantity shows a toast and changes nothing.
                if(amount <= 0){
                    toastMessage("กรุณากรอกจำนวนสินค้า");
                    return;
                }

                // A product already in the cart is increased in place. Any other product is first
                // fetched from the server, so the cart stores the full model.
                int index = getIndexByProductGUID(productModel.id);
                if(index > -1){
                    ProductModel mProduct = ShareData.cartModel.arLstProductModel.get(index);
                    mProduct.amount = mProduct.amount + amount;

                    // The new total must stay strictly below amountStock. With stock 10 and 8 in
                    // the cart, adding 2 gives 10, which fails, and the amount is set back to 8.
                    // addAmount, by contrast, accepts a quantity equal to stock.
                    if(mProduct.amount < mProduct.amountStock){
                        // Discount, promotion flags and free-good totals are recomputed here
                        // because getDiscount and getItemFreeGood both depend on the new quantity.
                        mProduct.TotalItemDiscount = getTotalItemDiscount(mProduct);
                        mProduct.IsItemPromotion = isItemPromotion(mProduct);
                        if (isItemPromotion(mProduct)) {
                            mProduct.DiscountPromotionGUID = mProduct.relatedPromotionsModel.getDiscount(mProduct.amount).promotionGUID;
                            mProduct.PromotionDiscountPerUnit = mProduct.relatedPromotionsModel.getDiscount(mProduct.amount).discountPricePerUnit;
                            mProduct.PromotionEarnPointPerUnit = mProduct.relatedPromotionsModel.getDiscount(mProduct.amount).pointEarnPerUnit;
                        }
                        if (getItemFreeGood(mProduct) > 0) {
                            mProduct.FreeGoodPromotionGUID = mProduct.relatedPromotionsModel.freeGoods.promotionGUID;
                            mProduct.FreeGoodProductGUID = "";
                            mProduct.TotalFreeGoodQuantity = getItemFreeGood(mProduct);
                        }
                        // Sets statusSend to false before calculator rebuilds the order summary
                        // over every cart line.
                        ShareData.cartModel.statusSend = false;
                        calculator(mProduct);
                        // After the add is confirmed, the add-more action closes the dialog and
                        // rebinds the current results to the adapter.
                        ShowToast("Search Product", mProduct.matCode, mProduct.productGUID, new onClickAddProduct() {
                            @Override
                            public void onAddMore(Dialog dialog) {
                                dialog.dismiss();

                                ArrayList<ProductModel> arLst = arLstProduct;
                                adapter.setItem(arLst);
                                adapter.notifyDataSetChanged();

                            }
                        });
                        updateBadge();
                    }else{
                        mProduct.amount = mProduct.amount - amount;
                        toastMessage("จำนวนสินค้าในสต๊อคไม่พอ");
                    }
                }else{
                    // The true argument tells addAmount to show the confirmation once the product
                    // detail arrives.
                    getProductDetail(productModel,true);
                }

            }

            // A quantity edit on a row sets the cart amount outright instead of adding to it,
            // using the same strict below-stock test. Only the amount and the badge change here;
            // calculator and the promotion fields are not rerun. A product not yet in the cart is
            // fetched and added without a confirmation.
            @Override
            public void onAddAmount(View v, int position, ProductModel productModel) {

                int index = getIndexByProductGUID(productModel.id);
                if(index > -1){
                    ProductModel mProduct = ShareData.cartModel.arLstProductModel.get(index);

                    if(productModel.amount < mProduct.amountStock){
                        mProduct.amount = productModel.amount;
                        updateBadge();
                    }else{
                        toastMessage("จำนวนสินค้าในสต๊อคไม่พอ");
                    }
                }else{
                    getProductDetail(productModel,false);
                }
            }

            // Requests the next page only while fewer rows are loaded than the reported total.
            // With totalSize 45 and 20 rows loaded, page 2 is requested. If the request fails,
            // processSearch's onFail steps currentPage back.
            @Override
            public void onLoadMore() {
                if(arLstProduct.size()<totalSize){
                    currentPage = currentPage+1;
                    processSearch();
                }

            }
        });
        // Opens a new search seeded with the current categories, selection and price range. Its
        // result comes back through onActivityResult.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivitySearchProduct(arLstProductCategoryListModel,selectedCategory,parentDealerGUID);

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The badge works as a cart shortcut: it clears the task, restarts the main menu on its
        // cart tab and finishes this screen.
        tvBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductSearchResultActivity.this, TabMainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("tab","TAB_CART");
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * The cast to ArrayList needs the list to be an ArrayList at run time; the only caller passes
     * the field, which is declared as one. Request code 1 is not checked when the result comes
     * back.
     */
    private void startActivitySearchProduct(List<ProductCategoryListModel> arLstProductCategoryListModel, String selectedCategory, String parentDealerGUID) {
        Intent intent = new Intent(this, SearchProductActivity.class);
        intent.putExtra("ProductCategoryList", (ArrayList<ProductCategoryListModel>) arLstProductCategoryListModel);
        intent.putExtra("CategorySelected", selectedCategory);
        intent.putExtra("ParentDealerGUID", parentDealerGUID);
        intent.putExtra("FromActivity","ProductSearchResultActivity");
        intent.putExtra("MIN_PRICE_RANGE", dMin);
        intent.putExtra("MAX_PRICE_RANGE", dMax);
        intent.putExtra("PRICE_PER_STEP", dStepPerPrice);
        startActivityForResult(intent,1);
    }

    /**
     * Fetches the full product for the current dealer, by id or by productGUID when id is empty,
     * and passes the result to addAmount. The progress dialog is shown after the request starts,
     * and every callback dismisses it.
     */
    private void getProductDetail(ProductModel product,boolean IsShowDialog){
        try{
            JSONObject jPost = new JSONObject();
            if(TextUtils.isEmpty(product.id))
                jPost.put("value", product.productGUID);
            else
                jPost.put("value", product.id);

            jPost.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            String url = ApiHelper.URL_PRODUCT_DETAIL;
            ApiManager.ApiMangerParams mParams = new ApiManager.ApiMangerParams();
            mParams.url = url;
            mParams.jRequest = jPost;
            mParams.isShowDialog = false;

            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Gson gson = new Gson();
                        ProductModel mProduct = gson.fromJson(response.toString(), ProductModel.class);

                        // The model's list named arLstProduct holds images here. It is rebuilt
                        // with the main image first, followed by each extra image.
                        if(mProduct.arLstProduct == null){
                            mProduct.arLstProduct = new ArrayList<>();
                        }

                        mProduct.arLstProduct.clear();
                        ProductImageList mProductImageList = new ProductImageList();
                        mProductImageList.ImageName = mProduct.image;
                        mProduct.arLstProduct.add(mProductImageList);

                        // A null images list is skipped, leaving only the main image.
                        for(int i =0; mProduct.images != null && i<mProduct.images.size(); i++){
                            mProductImageList = new ProductImageList();
                            mProductImageList.ImageName =  mProduct.images.get(i);
                            mProduct.arLstProduct.add(mProductImageList);
                        }
                        // matCode and amount are taken from the tapped row and overwrite the
                        // response's values, because addAmount checks and stores this amount.
                        mProduct.matCode = product.matCode;
                        mProduct.amount = product.amount;
                        TransportTypesModel mTransportTypesModel = new TransportTypesModel();
                        mTransportTypesModel.name = "โปรดระบุ";
                        mTransportTypesModel.code = "";

                        if(mProduct.transportTypesModel == null){
                            mProduct.transportTypesModel = new ArrayList<>();
                        }
                        // A placeholder option is inserted first only when there are two or more
                        // transport types. A single type stays the only choice, and an empty list
                        // stays empty.
                        if(mProduct.transportTypesModel.size() > 1){
                            mProduct.transportTypesModel.add(0, mTransportTypesModel);
                        }
                        addAmount(mProduct,IsShowDialog);
                    }catch (Exception ex ){
                        Log.e("","ex = "+ex.toString());
                    }
                    // The dismiss still runs when parsing or addAmount throws, because the catch
                    // only logs.
                    progressDialog.dismiss();

                }

                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();

                }
                @Override
                public void onFail(JSONObject response) {
                    progressDialog.dismiss();

                }

                @Override
                public void onUpdateView(JSONObject jObj) {
                    progressDialog.dismiss();

                }

            }).doPostRequest(mParams);
            progressDialog.show();

        }catch (Exception ex){
            Log.e("DetailProduct","getProductDetail call api-->ex = "+ex.toString());
            progressDialog.dismiss();
        }
    }

    /**
     * Linear search of the cart for the first line whose productGUID matches the argument,
     * ignoring case. Null lines and lines with an empty GUID are skipped. Returns -1 when nothing
     * matches, which includes a null argument, since equalsIgnoreCase(null) is false.
     */
    private int getIndexByProductGUID(String producctGUD){
        int index = -1;
        for(int i = 0; i<ShareData.cartModel.arLstProductModel.size(); i++){
            if(ShareData.cartModel.arLstProductModel.get(i) != null){
                if(!TextUtils.isEmpty(ShareData.cartModel.arLstProductModel.get(i).productGUID))
                    if(ShareData.cartModel.arLstProductModel.get(i).productGUID.equalsIgnoreCase(producctGUD)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    /**
     * Unregisters to match the registration in onCreate, so the bus no longer holds a reference to
     * this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * Adds a fetched product to the cart, or replaces its existing line, then refreshes the
     * promotion fields, the order summary, the default delivery cost and the badge. Nothing
     * changes when amount exceeds amountStock; an amount equal to stock is accepted. Every branch
     * builds a new ProductModel that shares the image, suggestion, transport and promotion objects
     * with the fetched product.
     */
    private void addAmount(ProductModel product, boolean IsShowDialog) {
        boolean isStatusAddProduct = false;

        if (product.amount <= product.amountStock) {
            isStatusAddProduct = true;
        }else{
            toastMessage("สินค้าในสต๊อคมีไม่เพียงพอ");
        }

        if (isStatusAddProduct) {
            boolean isAddToproduct = true;
            if (ShareData.cartModel.arLstProductModel.size() > 0) {

                // Lines are matched with a case-sensitive equals of productGUID against
                // product.id. A match replaces the whole line, so the cart takes the fetched
                // amount instead of a sum.
                for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                    if (ShareData.cartModel.arLstProductModel.get(i).productGUID.equals(product.id)) {
                        isAddToproduct = false;
                        ProductModel productNew = new ProductModel();
                        productNew.IsChangFamilyPromote = product.IsChangFamilyPromote;
                        productNew.nameProduct = ("" + product.nameProduct);
                        // The fetched model's id becomes the line's productGUID, which is the key
                        // getIndexByProductGUID searches on later.
                        productNew.productGUID = ("" + product.id);
                        productNew.amount = product.amount;
                        productNew.price = product.price;
                        productNew.amountStock = product.amountStock;
                        productNew.SaleUnitConvertText = product.SaleUnitConvertText;
                        productNew.IsCheckStock = product.IsCheckStock;
                        productNew.unit = product.unit;
                        productNew.AmountDiscount = product.AmountDiscount;
                        // This branch copies PercentDiscount, while the two append branches copy
                        // PlantTransportationCost instead.
                        productNew.PercentDiscount = product.PercentDiscount;
                        productNew.arLstProduct = product.arLstProduct;
                        productNew.arLstSuggestionProduct = product.arLstSuggestionProduct;
                        productNew.transportTypesModel = product.transportTypesModel;
                        productNew.relatedPromotionsModel = product.relatedPromotionsModel;
                        productNew.TotalItemDiscount = getTotalItemDiscount(productNew);
                        productNew.IsItemPromotion = isItemPromotion(productNew);
                        if (isItemPromotion(productNew)) {
                            productNew.DiscountPromotionGUID = productNew.relatedPromotionsModel.getDiscount(productNew.amount).promotionGUID;
                            productNew.PromotionDiscountPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).discountPricePerUnit;
                            productNew.PromotionDiscountPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).discountPricePerUnit;
                            productNew.PromotionEarnPointPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).pointEarnPerUnit;
                        }
                        if (getItemFreeGood(productNew) > 0) {
                            productNew.FreeGoodPromotionGUID = productNew.relatedPromotionsModel.freeGoods.promotionGUID;
                            productNew.FreeGoodProductGUID = "";
                            productNew.TotalFreeGoodQuantity = getItemFreeGood(productNew);
                        }
                        ShareData.cartModel.statusSend = false;
                        // set keeps the line at the same position in the cart, and calculator then
                        // reads the new line back through the list.
                        ShareData.cartModel.arLstProductModel.set(i, productNew);
                        calculator(ShareData.cartModel.arLstProductModel.get(i));
                        break;
                    }
                }
                // When nothing matched in a non-empty cart, the product is appended and the
                // confirmation is shown if it was requested.
                if (isAddToproduct) {
                    ProductModel productNew = new ProductModel();
                    productNew.IsChangFamilyPromote = product.IsChangFamilyPromote;
                    productNew.nameProduct = ("" + product.nameProduct);
                    productNew.productGUID = ("" + product.id);
                    productNew.amount = product.amount;
                    productNew.price = product.price;
                    productNew.amountStock = product.amountStock;
                    productNew.SaleUnitConvertText = product.SaleUnitConvertText;
                    productNew.IsCheckStock = product.IsCheckStock;
                    productNew.unit = product.unit;
                    productNew.AmountDiscount = product.AmountDiscount;
                    productNew.arLstProduct = product.arLstProduct;
                    productNew.arLstSuggestionProduct = product.arLstSuggestionProduct;
                    productNew.transportTypesModel = product.transportTypesModel;
                    productNew.relatedPromotionsModel = product.relatedPromotionsModel;
                    productNew.TotalItemDiscount = getTotalItemDiscount(productNew);
                    productNew.IsItemPromotion = isItemPromotion(productNew);
                    productNew.PlantTransportationCost = product.PlantTransportationCost;

                    if (isItemPromotion(productNew)) {
                        productNew.DiscountPromotionGUID = productNew.relatedPromotionsModel.getDiscount(productNew.amount).promotionGUID;
                        productNew.PromotionDiscountPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).discountPricePerUnit;
                        productNew.PromotionDiscountPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).discountPricePerUnit;
                        productNew.PromotionEarnPointPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).pointEarnPerUnit;
                    }
                    if (getItemFreeGood(productNew) > 0) {
                        productNew.FreeGoodPromotionGUID = productNew.relatedPromotionsModel.freeGoods.promotionGUID;
                        productNew.FreeGoodProductGUID = "";
                        productNew.TotalFreeGoodQuantity = getItemFreeGood(productNew);
                    }
                    ShareData.cartModel.arLstProductModel.add(productNew);
                    ShareData.cartModel.statusSend = false;
                    // The appended line is the last element, so its index is the size minus one.
                    int index = ShareData.cartModel.arLstProductModel.size()-1;
                    calculator(ShareData.cartModel.arLstProductModel.get(index));

                    if(IsShowDialog){
                        ShowToast("Search Product", product.matCode, product.productGUID, new onClickAddProduct() {
                            @Override
                            public void onAddMore(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            } else {
                // Branch for an empty cart. productGUID is taken from id only when the fetched
                // model has no productGUID but does have an id; otherwise the new model's default
                // is kept.
                ProductModel productNew = new ProductModel();
                productNew.nameProduct = ("" + product.nameProduct);

                if (TextUtils.isEmpty(product.productGUID) && !TextUtils.isEmpty(product.id))
                    productNew.productGUID = ("" + product.id);

                productNew.IsChangFamilyPromote = product.IsChangFamilyPromote;
                productNew.amount = product.amount;
                productNew.amountStock = product.amountStock;
                productNew.price = product.price;
                productNew.unit = product.unit;
                productNew.AmountDiscount = product.AmountDiscount;
                productNew.SaleUnitConvertText = product.SaleUnitConvertText;
                productNew.IsCheckStock = product.IsCheckStock;
                productNew.TotalItemDiscount = 0;
                productNew.arLstProduct = product.arLstProduct;
                productNew.arLstSuggestionProduct = product.arLstSuggestionProduct;
                productNew.transportTypesModel = product.transportTypesModel;
                productNew.relatedPromotionsModel = product.relatedPromotionsModel;
                productNew.TotalItemDiscount = getTotalItemDiscount(productNew);
                productNew.IsItemPromotion = isItemPromotion(productNew);
                productNew.PlantTransportationCost = product.PlantTransportationCost;
                if (isItemPromotion(productNew)) {
                    productNew.DiscountPromotionGUID = productNew.relatedPromotionsModel.getDiscount(productNew.amount).promotionGUID;
                    productNew.PromotionDiscountPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).discountPricePerUnit;
                    productNew.PromotionDiscountPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).discountPricePerUnit;
                    productNew.PromotionEarnPointPerUnit = productNew.relatedPromotionsModel.getDiscount(productNew.amount).pointEarnPerUnit;
                }
                if (getItemFreeGood(productNew) > 0) {
                    productNew.FreeGoodPromotionGUID = productNew.relatedPromotionsModel.freeGoods.promotionGUID;
                    productNew.FreeGoodProductGUID = "";
                    productNew.TotalFreeGoodQuantity = getItemFreeGood(productNew);
                }
                ShareData.cartModel.arLstProductModel.add(productNew);
                int index = ShareData.cartModel.arLstProductModel.size()-1;
                calculator(ShareData.cartModel.arLstProductModel.get(index));

                if(IsShowDialog) {
                    ShowToast("Search Product", product.matCode, product.productGUID, new onClickAddProduct() {
                        @Override
                        public void onAddMore(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            // A blank delivery-cost record with a zero total is attached the first time, so the
            // cart's deliveryCostModel is non-null after any successful add.
            if (ShareData.cartModel.deliveryCostModel == null) {
                DeliveryCostModel deliveryCostModel = new DeliveryCostModel();
                deliveryCostModel.TotalDeliveryCost = 0;
                deliveryCostModel.PostalCode = ("");
                deliveryCostModel.PostalID = ("");
                deliveryCostModel.PostalCode = ("");
                deliveryCostModel.ProvinceID = ("");
                deliveryCostModel.DistrictID = ("");
                deliveryCostModel.SubDistrictID = ("");
                deliveryCostModel.dateDelivery = ("");
                ShareData.cartModel.deliveryCostModel = deliveryCostModel;
            }
            updateBadge();
        }
    }

    /**
     * True when the discount record for the current amount gives either a per-unit price discount
     * or per-unit points above zero. A product without related promotions always returns false.
     * The record comes from the amount, so the answer can change as the quantity changes.
     */
    private boolean isItemPromotionDiscount(ProductModel productModel) {
        if (productModel.relatedPromotionsModel == null) {
            return false;
        }
        boolean isItemDiscountPricePerUnit = productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit > 0;
        if (isItemDiscountPricePerUnit) {
            return true;
        }
        boolean isItemPointEarnPerUnit = productModel.relatedPromotionsModel.getDiscount(productModel.amount).pointEarnPerUnit > 0;
        if (isItemPointEarnPerUnit) {
            return true;
        }
        return false;
    }

    /**
     * Counts as a promotion when the discount check passes or when the quantity earns at least one
     * free good.
     */
    private boolean isItemPromotion(ProductModel productModel) {
        boolean isItemPromotionDiscount = isItemPromotionDiscount(productModel);
        boolean isItemFreeGood = getItemFreeGood(productModel) > 0;
        return isItemPromotionDiscount || isItemFreeGood;
    }
    /**
     * Free goods earned for the current amount: each full quantityCondition units gives
     * freeGoodsQuantity free. With amount 7, condition 3 and 2 free, floor(7/3.0) is 2, so the
     * result is 4. No promotion, or no free-goods record, gives 0. A condition of 0 with a
     * positive amount and a positive free quantity makes the product infinite, which intValue
     * turns into Integer.MAX_VALUE.
     */
    private int getItemFreeGood(ProductModel productModel) {
        if (productModel.relatedPromotionsModel == null) {
            return 0;
        }
        if (productModel.relatedPromotionsModel.freeGoods == null) {
            return 0;
        } else {
            FreeGoodsModel freeGoodsModel = productModel.relatedPromotionsModel.freeGoods;
            return ((Double) (Math.floor(productModel.amount / (1.0 * freeGoodsModel.quantityCondition))
                    * (1*freeGoodsModel.freeGoodsQuantity))).intValue();
        }
    }
    /**
     * Product view used on tablets: the detail layout is shown in a dialog without a title, and a
     * DetailProduct view is added into its llRoot. The dialog's badge copies the screen's badge
     * and is updated after an add. Its cart icon closes the dialog and jumps to the cart tab, and
     * its back icon becomes a close icon. However the dialog is dismissed, DetailProduct's timer
     * is cancelled.
     */
    private void showDialog(final ProductModel productModel) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_product_detail);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final TextView tvBadgeDialog = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvBadge);
        tvBadgeDialog.setText(tvBadge.getText().toString());
        TextView tvNavigator = dialog.findViewById(R.id.tvNavigator);
        tvNavigator.setText("รายละเอียดสินค้า");
        // This local flContainer belongs to the dialog and hides the activity field of the same
        // name.
        FrameLayout flContainer = (FrameLayout) dialog.findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        flContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ProductSearchResultActivity.this, TabMainMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("tab","TAB_CART");
                startActivity(intent);
                finish();
            }
        });
        ImageView ivBack = dialog.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_page));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // An add refreshes both badges and closes the dialog. Request and failure messages are
        // shown as toasts and also close it. Image taps open the zoom screen, and add-more and
        // refresh do nothing.
        final DetailProduct mDetailProduct = new DetailProduct(ProductSearchResultActivity.this,productModel, new DetailProduct.AddProductListener() {
            @Override
            public void onAdded() {
                updateBadge();
                tvBadgeDialog.setText(tvBadge.getText().toString());
                dialog.dismiss();
            }

            @Override
            public void onRequestProductForSale(String message) {
                toastMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onRequestProductStock(String message) {
                toastMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onFailler(String message) {
                toastMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onClickImagePreview(ProductImageList productImageList) {
                Intent intent = new Intent(ProductSearchResultActivity.this, activityZoomPic.class);
                intent.putExtra("url_report", productImageList.ImageName);
                startActivity(intent);
            }

            @Override
            public void onAddMore() {

            }

            @Override
            public void onRefresh(ProductModel pProductModel) {

            }
        });
        LinearLayout llRoot = dialog.findViewById(R.id.llRoot);
        llRoot.addView(mDetailProduct.getLayout());
        mDetailProduct.setRoot(llRoot);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mDetailProduct.cancelTimer();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * Fills the header and the list from the current fields; called from onCreate and again after
     * a new search. The title falls back from the selected category's name, to NameCategory, to a
     * fixed default text.
     */
    private void initialValue() {
        // totalSize is shown as it is. Bundle.getInt gives 0 when RECORD_TOTAL is missing, and -1
        // remains only when there were no extras at all.
        String resultText = "พบทั้งหมด " + totalSize + " รายการ";
        tvResult.setText(resultText);
        String categoryName = getProductCategory().ProductCategoryName;
        if (TextUtils.isEmpty(categoryName))
            categoryName = NameCategory;

        if (TextUtils.isEmpty(categoryName))
            categoryName = "ผลการค้นหา";

        tvCategoryProduct.setText(categoryName);
        // With results, the adapter gets the list, and the layout is a three-column grid on
        // tablets or a single column on phones. setRecyclerView also hands the view to the
        // adapter.
        if (arLstProduct != null && arLstProduct.size() > 0) {
            adapter.setItem(arLstProduct);
            adapter.notifyDataSetChanged();
            flContainer.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
            if(isTablet()){
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mGridLayoutManager);
            }else{
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(mLinearLayoutManager);
            }
            recyclerView.setAdapter(adapter);
            adapter.setRecyclerView(recyclerView);
        }else {

            // With no results, llRoot's children are replaced by the not-found layout. One button
            // asks for near matches, and the other closes this screen so the user can search
            // again.
            flContainer.setVisibility(View.VISIBLE);
            llRoot.removeAllViews();
            View root = LayoutInflater.from(this).inflate(R.layout.layout_search_product_not_found, null);
            Button btnAddProduct = root.findViewById(R.id.btnAddProduct);
            btnAddProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getProductSearchNearly();
                }
            });

            Button btnSearch = root.findViewById(R.id.btnSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });


            llRoot.addView(root);
        }
    }

    /**
     * Reposts the original search criteria to the near-match endpoint. On success it opens
     * AddRequestItemActivity with the raw response, clearing activities above it, and finishes
     * this screen. Exceptions are caught and ignored, and the other callbacks do nothing, so a
     * failed call leaves the screen unchanged.
     */
    private void getProductSearchNearly(){
        try{
            JSONObject jObj = new JSONObject(searchCriteria);
            String url = ApiHelper.URL_PRODUCT_SEARCH_NEARLY;
            ApiManager.ApiMangerParams mParams = new ApiManager.ApiMangerParams();
            mParams.url = url;
            mParams.jRequest = jObj;
            mParams.isShowToastSuccess = false;
            mParams.isShowDialog = false;

            new ApiManager(BaseOnActivity.getInstance(), new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Intent intent1 = new Intent(ProductSearchResultActivity.this,AddRequestItemActivity.class);
                        intent1.putExtra("ProductSearchNearly",response.toString());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                    }catch (Exception ex ){
                    }
                }

                @Override
                public void onSuccess(String response) {

                }
                @Override
                public void onFail(JSONObject response) {

                }

                @Override
                public void onUpdateView(JSONObject jObj) {

                }

            }).doPostRequest(mParams);
        }catch (Exception ex){
        }
    }

    /**
     * Rebuilds the shared order summary from every cart line. It reuses the existing summary
     * object when there is one, otherwise creates one, and writes it back at the end. Price
     * strings go through utils.convertCurrencyToInteger before being multiplied by amount.
     */
    private void calculator(ProductModel productModel) {
        float TotalAmount = 0;
        float TotalAmountStock = 0;
        float TotalRetailPromotionDiscount = 0;

        // TotalAmount covers every cart line, while the discount total below and
        // TotalDeliveryAmount are computed separately, so NetOrderAmount is the cart's gross
        // minus the cart's discount total.
        for (ProductModel cartItem : ShareData.cartModel.arLstProductModel) {
            TotalAmount = (float) (TotalAmount + (cartItem.amount * utils.convertCurrencyToInteger(cartItem.price)));
        }

        if (productModel.IsItemDiscount) {
        }
        OrderSummaryInfoModel orderSummaryInfoModel = ShareData.cartModel.orderSummaryInfoModel;
        if (ShareData.cartModel.orderSummaryInfoModel == null) {
            orderSummaryInfoModel = new OrderSummaryInfoModel();
        }
        DeliveryCostModel deliveryCostModel = ShareData.cartModel.deliveryCostModel;
        ArrayList<ProductModel> arLstProductModel = ShareData.cartModel.arLstProductModel;
        for (int i = 0; i < arLstProductModel.size(); i++) {
            RelatedPromotionsModel relatedPromotionsModel = arLstProductModel.get(i).relatedPromotionsModel;
            if (relatedPromotionsModel != null) {
                float item = relatedPromotionsModel.getDiscount(arLstProductModel.get(i).amount).discountPricePerUnit;
                TotalRetailPromotionDiscount = TotalRetailPromotionDiscount + item;
            }
        }
        orderSummaryInfoModel.TotalDeliveryAmount = getTotalDeliveryAmount();
        orderSummaryInfoModel.TotalDiscountAmount = getTotalDiscountAmount();
        float netamount = TotalAmount - TotalAmountStock - orderSummaryInfoModel.TotalDiscountAmount;
        orderSummaryInfoModel.TotalAmount = TotalAmount;
        // VAT is treated as included at a fixed 7%. A net of 107 gives 100 before tax and a
        // TaxAmount of 7.
        orderSummaryInfoModel.NetOrderAmountBeforeTax = (netamount / (1 + 0.07f));
        orderSummaryInfoModel.NetOrderAmount = (netamount);
        orderSummaryInfoModel.TaxAmount = orderSummaryInfoModel.NetOrderAmount - orderSummaryInfoModel.NetOrderAmountBeforeTax;
        // TotalPromotionEarnPoints is not set here, so this flag reflects whatever the reused
        // summary already held.
        orderSummaryInfoModel.IsPromotionEarnPoint = orderSummaryInfoModel.TotalPromotionEarnPoints > 0;
        ShareData.cartModel.orderSummaryInfoModel = orderSummaryInfoModel;
    }

    /**
     * Sums AmountDiscount times amount over all cart lines. Lines of 5 off times 3 units and 0 off
     * times 10 units give 15.
     */
    private float getTotalDiscountAmount() {
        float TotalDiscount = 0;
        ProductModel product;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            product = ShareData.cartModel.arLstProductModel.get(i);
            TotalDiscount = TotalDiscount + ((product.AmountDiscount * product.amount));
        }
        return TotalDiscount;
    }

    /**
     * Posts to the VAT endpoint without setting jRequest. On success it stores the value both in
     * TaxRate and in preferences under the key tag; any other outcome leaves TaxRate unchanged.
     */
    private void getVat() {
        try {
            String url = ApiHelper.URL_GET_VAT;

            ApiManager.ApiMangerParams mParams = new ApiManager.ApiMangerParams();
            mParams.url = url;
            mParams.isShowDialog = false;

            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        TaxRate = (float) response.getDouble("value");
                        SharePreferenceManager.save("tag", TaxRate);
                    } catch (Exception e) {
                        Log.e("", "ex = " + e.toString());
                    }
                }

                @Override
                public void onFail(JSONObject response) {

                }

                @Override
                public void onUpdateView(JSONObject jObj) {

                }

                @Override
                public void onSuccess(String response) {

                }
            }).doPostRequest(mParams);
        } catch (Exception ex) {
            Log.e("DetailProduct", "getProductDetail call api-->ex = " + ex.toString());

        }
    }

    /**
     * Refreshes the badge when the screen comes back, because the cart is static state that other
     * screens can reach.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateBadge();
    }
    /**
     * The badge counts cart lines, not units: lines of 5 and 3 units show 2. A missing cart or
     * list shows 0. The UpdateCartEvent is posted on every call, even when tvBadge is still null.
     */
    private void updateBadge(){
        int count = 0;
        if(ShareData.cartModel != null && ShareData.cartModel.arLstProductModel != null){
            count = ShareData.cartModel.arLstProductModel.size();
        }

        if(tvBadge != null) tvBadge.setText(""+count);
        EventBus.getDefault().post(new UpdateCartEvent());
    }
    /**
     * Builds the confirmation on the main thread through a Handler. It is a dialog that cannot be
     * cancelled by the user, 80% of the screen width, with the product name drawn in black. Only
     * the confirm button sends the stock request.
     */
    private void showDialogOutOfStock(ProductModel productModel) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String msg = "ยืนยันแจ้งขอเพิ่ม " + productModel.nameProduct + " หรือไม่ ?";
                final Dialog myDialog = new Dialog(ProductSearchResultActivity.this, R.style.dialog_theme);
                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                myDialog.getWindow().setLayout((int) (BaseOnActivity.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                myDialog.setContentView(R.layout.dialog_alert);
                myDialog.setCancelable(false);

                TextView tvTitle = myDialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                tvTitle.setText("แจ้งขอเพิ่มสินค้า");

                Spannable spannable = new SpannableString(msg);
                // 18 is the length of the message prefix before the product name
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 18, productModel.nameProduct.length() + 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvMessage = myDialog.findViewById(R.id.tvMessage);
                tvMessage.setText(spannable);

                TextView tvCancel = myDialog.findViewById(R.id.tvCancel);
                TextView tvConfirm = myDialog.findViewById(R.id.tvConfirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                        processRequestProductStock(productModel);
                    }
                });

                myDialog.show();
            }
        });

    }

    /**
     * Requests more stock of this product for the current dealer, with the quantity sent as the
     * string 1. ApiManager is given the success toast message set here. Each callback dismisses
     * the progress dialog, which is shown after the request is posted.
     */
    private void processRequestProductStock(ProductModel productModel) {

        try {
            JSONObject jPost = new JSONObject();
            jPost.put("ProductGUID", productModel.id);
            jPost.put("Quantity", "1");
            jPost.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            ApiManager.ApiMangerParams mParams = new ApiManager.ApiMangerParams();

            String url = ApiHelper.URL_REQUEST_PRODUCT_STOCK;

            mParams.url = url;
            mParams.jRequest = jPost;
            mParams.isShowDialog = false;
            mParams.isShowToastSuccess = true;
            mParams.messageToast = "ส่งคำร้องขอสินค้าเพิ่ม เรียบร้อยแล้ว";
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject response) {
                    progressDialog.dismiss();

                }

                @Override
                public void onUpdateView(JSONObject jObj) {
                    progressDialog.dismiss();
                }
            }).doPostRequest(mParams);
        } catch (Exception ex) {

        }
        progressDialog.show();
    }

    /**
     * Same shape as the stock request, but against the for-sale endpoint, with the product id also
     * sent as Remark. isShowDialog is not set here, so ApiMangerParams' default applies.
     */
    private void processRequestProductForSale(ProductModel productModel) {

        try {
            JSONObject jPost = new JSONObject();
            jPost.put("ProductGUID", productModel.id);
            jPost.put("Remark", productModel.id);
            jPost.put("Quantity", "1");
            jPost.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
            ApiManager.ApiMangerParams mParams = new ApiManager.ApiMangerParams();

            String url = ApiHelper.URL_REQUEST_PRODUCT_FOR_SALE;

            mParams.url = url;
            mParams.jRequest = jPost;
            mParams.isShowToastSuccess = true;
            mParams.messageToast = "ส่งคำร้องขอสินค้าใหม่ เรียบร้อยแล้ว";

            new ApiManager(BaseOnActivity.getInstance(), new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    progressDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject response) {
                    progressDialog.dismiss();

                }

                @Override
                public void onUpdateView(JSONObject jObj) {
                    progressDialog.dismiss();
                }
            }).doPostRequest(mParams);
        } catch (Exception ex) {

        }
        progressDialog.show();
    }

    /**
     * Fetches currentPage of the stored search and appends it to the results. jBass ends up as the
     * same object as jSearchCriteria, so PAGE_NUMBER is written into the stored criteria and keeps
     * the last page requested.
     */
    private void processSearch() {
        ApiManager.ApiMangerParams mParams = new ApiManager.ApiMangerParams();
        JSONObject jBass = new JSONObject();
        try {
            jBass = new JSONObject();
            jBass = jSearchCriteria;
            jBass.put("PAGE_NUMBER", currentPage);
            mParams.url = ApiHelper.URL_PRODUCT_SEARCH;
            mParams.jRequest = jBass;
        } catch (Exception ex) {
            Log.e("", "SearchProductActivity-->ex = " + ex.toString());
        }

        new ApiManager(this, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("", "SearchProductActivity-->success = " + response.toString());
                try {

                    // Only a productList that is a JSON array is used. Its rows are appended, the
                    // adapter is rebound, and setLoaded is called so onLoadMore can fire again.
                    // Any other value is ignored without calling setLoaded.
                    if (response.get("productList") instanceof JSONArray) {


                        JSONArray jArray = response.getJSONArray("productList");
                        Type listType = new TypeToken<List<ProductModel>>() {
                        }.getType();
                        ArrayList<ProductModel> arLstProduct = new ArrayList<>();
                        arLstProduct = (ArrayList<ProductModel>) new Gson().fromJson(jArray.toString(), listType);
                        ProductSearchResultActivity.this.arLstProduct.addAll(arLstProduct);
                        adapter.setItem(ProductSearchResultActivity.this.arLstProduct);
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();

                    } else if (!response.isNull("productList")) {
                    }
                } catch (Exception ex) {
                    Log.e("SearchProductActivity", "success -->ex = " + ex.toString());
                }
            }

            @Override
            public void onSuccess(String response) {

            }
            // A failed page is undone, so the next load-more asks for the same page again.
            @Override
            public void onFail(JSONObject response) {
                currentPage = currentPage - 1;
                adapter.setLoaded();
            }

            @Override
            public void onUpdateView(JSONObject jObj) {

            }

        }).doPostRequest(mParams);
    }
    /**
     * Accepts any request code with RESULT_OK (-1) and replaces the whole search state: product
     * JSON, total, criteria, price range and results, then runs initialValue again. Price values
     * keep their current values when the result lacks them. The category list is read again from
     * this activity's launching intent, not from the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            Bundle mBundle = data.getExtras();
            products = mBundle.getString(KEY_NAME);
            totalSize =mBundle.getInt("RECORD_TOTAL");
            searchCriteria = mBundle.getString("search_criteria");
            // Later pages belong to the new search, from its first page.
            currentPage = 1;
            adapter.setLoaded();
            try {
                jSearchCriteria = new JSONObject(searchCriteria);
            }catch (Exception ex ){
                Log.e("","ex = "+ex.toString());
            }
            dMin = mBundle.getDouble("MIN_PRICE_RANGE", dMin);
            dMax = mBundle.getDouble("MAX_PRICE_RANGE", dMax);
            dStepPerPrice = mBundle.getDouble("PRICE_PER_STEP", dStepPerPrice);
            // convertToModel reads the products field, which was just replaced above, so it parses
            // the new results.
            arLstProduct = new ArrayList<>();
            arLstProduct = convertToModel(products);
            arLstProductCategoryListModel = (ArrayList<ProductCategoryListModel>) getIntent().getSerializableExtra("ProductCategoryList");
            if(mBundle.containsKey("selectedCategory")){
                selectedCategory = mBundle.getString("selectedCategory");
            }

            if(mBundle.containsKey("parentDealerGUID")){
                 parentDealerGUID = mBundle.getString("parentDealerGUID");
            }
            initialValue();
        }
    }

    /**
     * Finds the category whose GUID matches selectedCategory, ignoring case. With no list or no
     * match it returns a new empty model, so callers never get null.
     */
    private ProductCategoryListModel getProductCategory() {
        if (arLstProductCategoryListModel == null) return new ProductCategoryListModel();

        for (int i = 0; i < arLstProductCategoryListModel.size(); ++i) {
            if (arLstProductCategoryListModel.get(i).ProductCategoryGUID.equalsIgnoreCase(selectedCategory)) {
                return arLstProductCategoryListModel.get(i);
            }
        }

        return new ProductCategoryListModel();
    }
    /**
     * Percentage of an amount: 250 at 10 gives 25.
     */
    private float calculatorDiscountPercent(float amount,float percent){
        float result = (amount * percent)/100;
        return result;
    }

}
