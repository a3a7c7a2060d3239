/*
 * Builds and drives the product detail view for one product: it inflates a layout, loads data
 * through a chain of POST requests, fills the views, and writes the chosen quantity into the
 * shared cart in ShareData. The constructor runs initial, initialValue, initialEvent and
 * getBannerEvent in that order. The rate request's success sends the detail request, and the
 * detail request's success binds the views and then sends the related-products request. The add
 * button checks the amount box against stock, writes a new or replaced cart line, recomputes the
 * order summary and posts cart events. Banners auto-scroll on a java.util.Timer that the owner
 * stops through cancelTimer, and tapping a related product rebuilds the whole view inside the
 * layout given to setRoot.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.GetDealerEventResponse;
import fenvolix.com.android.EventBusCustom.UpdateAmountEvent;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.ProductDetailActivity;
import fenvolix.com.android.adapter.ImageAdapter;
import fenvolix.com.android.adapter.ViewPagerAdapter;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedProductsList;
import fenvolix.com.android.model.RelatedPromotionsModel;
import fenvolix.com.android.model.TransportTypesModel;

/**
 * Holds one product's views and state. The model field is replaced by each detail response and by
 * each related-product tap, and every handler reads the field at the time it runs rather than a
 * captured copy.
 */
public class DetailProduct {

    /**
     * Cast to BaseOnActivity for every request, toast and dialog, and to ProductDetailActivity for
     * the analytics origin, so it must be an activity of the first type.
     */
    Context context;
    ProductModel model;
    View vRoot;
    /**
     * Unchecked cast; the add-to-cart handler calls this only after an instanceof
     * ProductDetailActivity check.
     */
    private ProductDetailActivity getParentActivity() {
        return (ProductDetailActivity)context;
    }
    /**
     * View references filled by initial. Each later call to initial replaces them with the views
     * of a newly inflated layout.
     */
    TextView tvPriceProduct,tvAmountStock,tvNameProduct,tvIdProduct,tvIdDealer,tvBarcode,tvCategoryProduct,tvWeightPerUnit,tvPlantName;
    TextView tvProductProperty,tvUsage,tvMaintenance,tvDetail,tvTopicStock, tvReadMore, tvPackBombDescription, tvPromotion, tvDiscount, tvBadgePromotion, tvDisplayDiscountPrice;
    TextView tvLink,tvPlantSCG,tvSaleUnitConvertText;
    ImageView ivBadge, ivBadgePromotion;
    FrameLayout flBadeDiscount, flRootViewPagerBanner;
    Button btnAddCart;
    LinearLayout llUsage,llMaintenance,llDetail, llPromotion, llTitlePromotion, llRoot, llPackBombDescription, llParentRoot, llIndicator, llIndicatorSuggestion, llContainerIndicator;
    FrameLayout flDiscount;

    AddProductListener listener;
    /**
     * suggestionAdapter is created anew for each related-products response; pictureProductAdapter
     * is created in initial.
     */
    ImageAdapter pictureProductAdapter, suggestionAdapter;
    ViewPager vpPictureProduct, vpSuggestion, vpBanner;
    ViewPagerAdapter vpBannerAdapter;
    CardView cardViewSuggestion;
    /**
     * Replaced by each banner response; it supplies both the modulus for the auto-scroll and the
     * number of banner dots.
     */
    ArrayList<BannerEventModel> arLstBanner = new ArrayList<>();
    ArrayList<RelatedProductsList> arLstSuggestion = new ArrayList<>();
    EditTextCustom edtAmount;
    /**
     * Copy of the bound product's stock, taken in bindData; watcherAmount compares typed
     * quantities against it.
     */
    int amountStock;
    float TaxRate;
    /**
     * Price text from the latest detail response. bindData shows it as the price, or struck
     * through beside a promotional price.
     */
    String tmpPrice = "";
    /**
     * Set once a related product is opened and never cleared, so every later add from this
     * instance is reported with the related-product origin.
     */
    boolean isRelatedProduct = false;
    /**
     * Auto-scroll timer for the banner pager, replaced on each bindViewBanner call.
     */
    private Timer timer;
    /**
     * Set by cancelTimer so that a banner response arriving later does not call bindViewBanner and
     * start a fresh timer.
     */
    boolean isTimerCancelled = false;

    /**
     * The order matters: initial must run first because it inflates vRoot and finds every view the
     * later steps touch, including the banner frame that getBannerEvent's callback shows or hides.
     * The banner request uses model.productGUID exactly as passed in, while the detail request
     * prefers model.id.
     */
    public DetailProduct(Context context, ProductModel model, AddProductListener listener) {
        this.context = context;
        this.model = model;
        this.listener = listener;
        initial();
        initialValue();
        initialEvent();
        // Reads the dealer from the shared ShareData state, so a related dealer must already be
        // set before this view is built.
        getBannerEvent(ShareData.relatedDealersModel.DealerGUID);
    }

    /**
     * Callbacks to the owning screen. onFailler fires when a detail response has no id; the two
     * request callbacks fire after their POSTs succeed; onAdded fires after a cart write;
     * onAddMore comes from the confirmation dialog; onRefresh fires after a related product
     * replaces the view; onClickImagePreview comes from the picture pager.
     */
    public interface AddProductListener {
        void onFailler(String message);
        void onRequestProductForSale(String message);
        void onRequestProductStock(String message);
        void onAdded();
        void onAddMore();
        void onRefresh(ProductModel productModel);
        void onClickImagePreview(ProductImageList productImageList);
    }

    /**
     * Optional; banner taps are dropped while it is null.
     */
    ClickBannerListener clickBannerListener;
    public interface ClickBannerListener {
        void onClickBanner(BannerEventModel model);
    }

    public void setOnClickBannerListener(ClickBannerListener listener) {
        clickBannerListener = listener;
    }

    /**
     * Must be called before a related product can be tapped, because that handler clears this
     * layout and adds the rebuilt view to it.
     */
    public void setRoot(LinearLayout layout){
        llParentRoot = layout;
    }

    /**
     * Stops the banner auto-scroll and records that it stopped, so a late banner response cannot
     * restart it. Call it when the owning screen goes away.
     */
    public void cancelTimer() {
        isTimerCancelled = true;
        timer.cancel();
    }

    /**
     * Returns the current root view. A related-product tap inflates a new root and adds it to the
     * parent itself, so a reference taken earlier no longer shows the product.
     */
    public View getLayout() {
        return vRoot;
    }

    /**
     * Starts the request chain. The suggestion card stays hidden until a related-products response
     * holds at least one entry.
     */
    private void initialValue() {
        getVat();
        cardViewSuggestion.setVisibility(View.GONE);
    }

    /**
     * Binds the current model as it stands, without sending any request.
     */
    private void mockupData() {
        bindData(model);
    }

    private float getTotalDiscountAmount() {
        float totalDiscount = 0;
        for (int i=0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel item = ShareData.cartModel.arLstProductModel.get(i);
            totalDiscount += item.amount * item.AmountDiscount;
        }
        return totalDiscount;
    }

    /**
     * First request of the chain, sent without a progress dialog. getProductDetail is sent only
     * from its success callback, so when this call fails, its empty onFail leaves the view
     * unbound.
     */
    private void getVat() {
        try {
            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_GET_VAT;
            apiMangerParams.isShowDialog = false;
            ApiManager apiManager = new ApiManager((BaseOnActivity) context, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        // The rate is stored in the field and in shared preferences under the key
                        // "tag" before the detail request starts.
                        TaxRate = (float)data.getDouble("value");
                        SharePreferenceManager.save("tag",TaxRate);
                        getProductDetail();
                    } catch (Exception e) {
                        Log.e("", "ex = " + e.toString());
                    }
                }

                @Override
                public void onFail(JSONObject data) {

                }

                @Override
                public void onUpdateView(JSONObject data) {

                }

                @Override
                public void onSuccess(String message) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {
            Log.e("DetailProduct", "getProductDetail call api-->ex = " + e.toString());
        }
    }

    /**
     * Case-insensitive linear search of the cart by productGUID. It returns -1 when the product is
     * absent, including when the cart is empty.
     */
    private int getIndexByProductGUID(String productGUID) {
        int index = -1;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            if (ShareData.cartModel.arLstProductModel.get(i).productGUID
                    .equalsIgnoreCase(productGUID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * On a hit it runs the search twice, once to test and once to fetch. It returns null when the
     * product is not in the cart.
     */
    private ProductModel getProductByGUID(String productGUID) {
        return getIndexByProductGUID(productGUID) > -1 ? ShareData.cartModel.arLstProductModel.get(getIndexByProductGUID(productGUID)) : null;
    }

    /**
     * Requests the full product by model.id, falling back to productGUID when id is empty, and
     * replaces model with the parsed response. A progress dialog is shown only when isTablet is
     * false.
     */
    private void getProductDetail() {
        try {
            JSONObject jRequest = new JSONObject();
            if (TextUtils.isEmpty(model.id)) {
                jRequest.put("value", model.productGUID);
            } else {
                jRequest.put("value", model.id);
            }
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_PRODUCT_DETAIL;
            apiMangerParams.jRequest = jRequest;
            if (((BaseOnActivity) context).isTablet()) {
                apiMangerParams.isShowDialog = false;
            } else {
                apiMangerParams.isShowDialog = true;
            }
            ApiManager apiManager = new ApiManager((BaseOnActivity) context, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        BaseOnActivity.getInstance().Log("onSuccess = " + data.toString());
                        Gson gson = new Gson();
                        // Replaces the field with a fresh object, so values passed to the
                        // constructor survive only if the response repeats them; amount is seeded
                        // again from the cart below.
                        model = gson.fromJson(data.toString(), ProductModel.class);
                        // A response without an id stops here, before any view is bound, because
                        // the later request and the cart key both use model.id.
                        if (TextUtils.isEmpty(model.id)) {
                            listener.onFailler("ไม่สามารถดำเนินการต่อได้เพราะไม่มี ProductGGUID");
                            return;
                        }

                        if (model.arLstProduct == null) {
                            model.arLstProduct = new ArrayList<>();
                        }
                        // Rebuilt on every response: the main image first, then each entry of
                        // images. With two extra images the pager holds three pages.
                        model.arLstProduct.clear();
                        ProductImageList tmpImage = new ProductImageList();
                        tmpImage.ImageName = model.image;
                        model.arLstProduct.add(tmpImage);

                        // A missing images list leaves only the main image in the list.
                        for (int i = 0; model.images != null && i < model.images.size(); i++) {
                            ProductImageList tmp = new ProductImageList();
                            tmp.ImageName = model.images.get(i);
                            model.arLstProduct.add(tmp);
                        }

                        // Kept apart from model so bindData can show the list price even when a
                        // promotion replaces the main price text.
                        tmpPrice = model.price;
                        // Looked up by the new id. A product not in the cart starts at amount 0,
                        // so the stock check counts only the quantity of this click.
                        ProductModel tmpProductModel = getProductByGUID(model.id);
                        if (tmpProductModel == null) {
                            model.amount = 0;
                        } else {
                            model.amount = tmpProductModel.amount;
                        }

                        // bindData also resets the amount box to 1 and records amountStock for the
                        // watcher, so it must run before the user can edit the box.
                        bindData(model);

                        if (model.arLstProduct.size() <= 0) {
                            vpPictureProduct.setVisibility(View.GONE);
                        }

                        pictureProductAdapter
                                .setOnClickImage(new ImageAdapter.onClickImagePreview() {
                                    @Override
                                    public void onClickImage(ProductImageList item) {
                                        listener.onClickImagePreview(item);
                                    }
                                });
                        pictureProductAdapter.setItem(model.arLstProduct);
                        pictureProductAdapter.isChangeFamily(model.IsChangFamilyPromote);
                        pictureProductAdapter.notifyDataSetChanged();

                        // A placeholder option with an empty code is put first only when there are
                        // two or more transport types. For example, 3 options become 4 with the
                        // placeholder at index 0, and a single option is left alone.
                        TransportTypesModel transportTypesModel = new TransportTypesModel();
                        transportTypesModel.name = "โปรดระบุ";
                        transportTypesModel.code = "";
                        if (model.transportTypesModel == null) {
                            model.transportTypesModel = new ArrayList<>();
                        }
                        if (model.transportTypesModel.size() > 1) {
                            model.transportTypesModel.add(0,transportTypesModel);
                        }

                        // Draws the image dots with the first one selected, then chains the
                        // related-products request. That request must come after this point
                        // because it sends the id just parsed.
                        setCurrentItem(0);
                        getProductRelated();

                    } catch (Exception e) {
                        Log.e("", "ex = " + e.toString());
                    }
                }

                @Override
                public void onFail(JSONObject data) {

                }

                @Override
                public void onUpdateView(JSONObject data) {

                }

                @Override
                public void onSuccess(String message) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {
            Log.e("DetailProduct", "getProductDetail call api-->ex = " + e.toString());
        }
    }

    /**
     * Fetches suggestions for the current model.id without a dialog. A response without a
     * RelatedProductsList array leaves the previous suggestions and the card's visibility
     * unchanged.
     */
    private void getProductRelated() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("value", model.id);
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_PRODUCT_RELATED;
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.isShowDialog = false;
            ApiManager apiManager = new ApiManager((BaseOnActivity) context, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        Log.e("", "" + data.toString());
                        // The key must be present, non-null and hold an array; any other shape is
                        // ignored.
                        if (!data.isNull("RelatedProductsList") && data.get("RelatedProductsList") instanceof JSONArray) {
                            JSONArray relatedProductsList = data.getJSONArray("RelatedProductsList");
                            Type typeList = new TypeToken<List<RelatedProductsList>>() {
                            }.getType();
                            ArrayList<RelatedProductsList> model = new ArrayList<>();
                            Gson gson = new Gson();
                            model = gson.fromJson(relatedProductsList.toString(), typeList);
                            // Replaces the list rather than merging into it, then rebuilds the
                            // suggestion pager from the new list.
                            arLstSuggestion = model;
                            initialSuggestion();
                        }
                    } catch (Exception e) {
                        Log.e("DetailProduct", "onSuccess-->ex = " + e.toString());
                    }
                }

                @Override
                public void onFail(JSONObject data) {

                }

                @Override
                public void onUpdateView(JSONObject data) {

                }

                @Override
                public void onSuccess(String message) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {
            Log.e("DetailProduct", "getProductRelated call api-->ex = " + e.toString());
        }
    }

    /**
     * Hides the parent row of a text view when its text is empty or exactly "-", and shows it
     * otherwise. Only the direct parent is touched, so each of these text views must sit directly
     * inside the row meant to disappear.
     */
    private void setVisibility(TextView textView) {
        ViewGroup llParent = (ViewGroup) textView.getParent();
        if (TextUtils.isEmpty(textView.getText().toString())) {
            llParent.setVisibility(View.GONE);
        } else {
            if (textView.getText().toString().equals("-")) {
                llParent.setVisibility(View.GONE);
            } else {
                llParent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills every detail view from the given model and resets the amount box to 1. It ends with
     * initialTypeProduct, which reads the field model, not this parameter, and overwrites the
     * stock text for types 1 to 3 and the price for type 2. Any change to those texts here is
     * therefore overridden by that later pass.
     */
    public void bindData(ProductModel model) {
        // Types 2 and 3 show the badge, and initialTypeProduct picks its image; every other type
        // hides it.
        if (model.getTypeProduct() == 3 || model.getTypeProduct() == 2) {
            ivBadge.setVisibility(View.VISIBLE);
        } else {
            ivBadge.setVisibility(View.GONE);
        }
        tvPriceProduct.setText(tmpPrice + " บาท");
        // With stock checking off, only the unit is shown, after a leading space.
        if (model.IsCheckStock()) {
            tvAmountStock.setText(model.amountStock + " " + model.unit);
        } else {
            tvAmountStock.setText(" " + model.unit);
        }
        tvNameProduct.setText(model.nameProduct);
        tvIdProduct.setText(model.matCode);
        tvIdDealer.setText(model.dealerProductID);
        tvBarcode.setText(model.barcodeSCG);
        tvCategoryProduct.setText(model.group);
        tvWeightPerUnit.setText(model.weightPerUnit + " กก.");
        tvPlantName.setText(model.plantName);
        if (model.IsCheckStock()) {
            tvTopicStock.setText("คงเหลือในสต๊อค");
        } else {
            tvTopicStock.setText("หน่วยขาย");
        }
        // Null and blank text both count as empty. INVISIBLE keeps the row's space, unlike GONE.
        String saleUnitConvertText = model.SaleUnitConvertText==null ? "" : model.SaleUnitConvertText.trim();
        if (TextUtils.isEmpty(saleUnitConvertText))
            tvSaleUnitConvertText.setVisibility(View.INVISIBLE);
        else
            tvSaleUnitConvertText.setVisibility(View.VISIBLE);
        tvSaleUnitConvertText.setText(saleUnitConvertText);
        setVisibility(tvNameProduct);
        setVisibility(tvIdProduct);
        setVisibility(tvBarcode);
        setVisibility(tvCategoryProduct);
        setVisibility(tvPlantName);
        setVisibility(tvWeightPerUnit);
        tvPlantSCG.setText(model.plantSCG);
        tvPlantSCG.setVisibility(View.VISIBLE);
        tvProductProperty.setText(model.detail);
        tvDetail.setText(model.description);
        tvUsage.setText(model.usage);
        tvMaintenance.setText(model.maintenance);
        RelatedPromotionsModel relatedPromotionsModel = model.relatedPromotionsModel;
        if (relatedPromotionsModel != null ) {
            float displayDiscountPrice = relatedPromotionsModel.displayDiscountPrice;
            // A zero promotional price keeps the list price. Any other value becomes the main
            // price and the list price is shown struck through: tmpPrice 120 with
            // displayDiscountPrice 100 shows 100 as the price and 120 crossed out.
            if (displayDiscountPrice == 0) {
                 tvDisplayDiscountPrice.setVisibility(View.GONE);
            } else {
                tvPriceProduct.setText(utils.convertToCurrency(displayDiscountPrice) + " บาท");
                tvPriceProduct.setVisibility(View.VISIBLE);
                // The strike flag is OR-ed into the existing paint flags, so other text styling is
                // kept.
                tvDisplayDiscountPrice.setPaintFlags(tvDisplayDiscountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvDisplayDiscountPrice.setText(tmpPrice + " บาท");
                tvDisplayDiscountPrice.setVisibility(View.VISIBLE);
            }
            if (relatedPromotionsModel.IsShowPromotionTag) {
                ivBadgePromotion.setVisibility(View.VISIBLE);
            } else {
                ivBadgePromotion.setVisibility(View.GONE);
            }

            if (relatedPromotionsModel.IsShowDiscountTag) {
                tvDiscount.setText(relatedPromotionsModel.displayPercentTextDiscount);
                tvDiscount.setVisibility(View.VISIBLE);
                flBadeDiscount.setVisibility(View.VISIBLE);
            }else {
                flBadeDiscount.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(relatedPromotionsModel.promotionsText)) {
                llPromotion.setVisibility(View.GONE);
            } else {
                tvPromotion.setText(relatedPromotionsModel.promotionsText);
                llPromotion.setVisibility(View.VISIBLE);
                llTitlePromotion.setVisibility(View.VISIBLE);
            }
        } else {
            tvDisplayDiscountPrice.setVisibility(View.GONE);
            flDiscount.setVisibility(View.GONE);
            llTitlePromotion.setVisibility(View.GONE);
        }

        // Detail, usage and maintenance start collapsed on every bind; tvReadMore expands them.
        llDetail.setVisibility(View.GONE);
        llMaintenance.setVisibility(View.GONE);
        llUsage.setVisibility(View.GONE);

        if (TextUtils.isEmpty(model.PackBombDescription)) {
            llPackBombDescription.setVisibility(View.GONE);
        } else {
            tvPackBombDescription.setText(model.PackBombDescription);
            llPackBombDescription.setVisibility(View.VISIBLE);
        }

        initialTypeProduct();
        amountStock = model.amountStock;
        // The watcher is detached while the text is set so it does not check this reset against
        // stock. With amountStock 0 on a type 1 product, it would otherwise undo the 1 and show
        // the stock toast.
        edtAmount.removeTextChangedListener(watcherAmount);
        edtAmount.setText("1");
        edtAmount.addTextChangedListener(watcherAmount);
        // Moves the cursor to the end of the text.
        edtAmount.setSelection(edtAmount.getText().toString().length());
    }

    /**
     * Styles the add button and the stock text by the type of the field model. Type 1 gets a red
     * tint and formatted stock. Types 3 and 2 each get their own badge drawable, a white tint and
     * colorPrimary text, and type 2 also replaces the price with "-". Any other type leaves the
     * button as it was.
     */
    private void initialTypeProduct() {
        if (model.getTypeProduct() == 1) {
            btnAddCart.setText("เพิ่มลงตะกร้า");
            if (model.IsCheckStock()) {
                tvAmountStock.setText(utils.convertToCurrency(model.amountStock) + " " + model.unit);
            } else {
                tvAmountStock.setText(" " + model.unit);
            }
            setButtonTint(btnAddCart, ColorStateList.valueOf(Color.RED), R.drawable.ic_add_cart_white);
        } else if (model.getTypeProduct() == 3) {
            tvAmountStock.setText("สินค้าหมด");
            btnAddCart.setText("เข้าคิวรอสินค้า");
            ivBadge.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_out_stock));
            // Context.getColor exists only from API 23, so older versions go through Resources.
            if (Build.VERSION.SDK_INT >= 23) {
                btnAddCart.setTextColor(context.getColor(R.color.colorPrimary));
            } else {
                btnAddCart.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            setButtonTint(btnAddCart, ColorStateList.valueOf(Color.WHITE), R.drawable.ic_add_cart);
        } else if (model.getTypeProduct() == 2) {
            tvAmountStock.setText("ยังไม่เปิดขาย");
            btnAddCart.setText("ขอเพิ่มสินค้า");
            tvPriceProduct.setText("-");
            ivBadge.setImageDrawable(context.getResources().getDrawable(R.drawable.badge_not_sale));
            if (Build.VERSION.SDK_INT >= 23) {
                btnAddCart.setTextColor(context.getColor(R.color.colorPrimary));
            } else {
                btnAddCart.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }
            setButtonTint(btnAddCart, ColorStateList.valueOf(Color.WHITE), R.drawable.ic_add_cart);
        }
    }

    /**
     * Puts the icon at the start of the button at its intrinsic size. For an AppCompatButton on
     * API 21 or later, it tints the background with the given list.
     */
    public void setButtonTint(Button button, ColorStateList tint, int icon) {
        Drawable drawable = context.getResources().getDrawable(icon);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (button instanceof AppCompatButton)) {
            ((AppCompatButton) button).setSupportBackgroundTintList(tint);
        } else {
            if (tint == ColorStateList.valueOf(Color.WHITE)) {
                ((AppCompatButton) button).setSupportBackgroundTintList(null);
                button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cardview));
            } else if (tint == ColorStateList.valueOf(Color.RED)) {
                ((AppCompatButton) button).setSupportBackgroundTintList(tint);
            }
        }
    }

    /**
     * Inflates a fresh layout without a parent and looks up every view into the fields. Running it
     * again, as a related-product tap does, replaces all of them. It ends with bindViewBanner,
     * which starts the banner timer.
     */
    private void initial() {
        vRoot = LayoutInflater.from(context).inflate(R.layout.layout_product_added, null);
        tvPriceProduct = (TextView) vRoot.findViewById(R.id.tvPriceProduct);
        tvAmountStock = (TextView) vRoot.findViewById(R.id.tvAmountStock);
        tvNameProduct = (TextView) vRoot.findViewById(R.id.tvNameProduct);
        tvIdProduct = (TextView) vRoot.findViewById(R.id.tvIdProduct);
        tvIdDealer = (TextView) vRoot.findViewById(R.id.tvIdDealer);
        tvBarcode = (TextView) vRoot.findViewById(R.id.tvBarcode);

        tvPlantSCG = (TextView) vRoot.findViewById(R.id.tvPlantSCG);
        tvCategoryProduct = (TextView) vRoot.findViewById(R.id.tvCategoryProduct);
        tvWeightPerUnit = (TextView) vRoot.findViewById(R.id.tvWeightPerUnit);
        tvPlantName = (TextView) vRoot.findViewById(R.id.tvPlantName);
        tvProductProperty = (TextView) vRoot.findViewById(R.id.tvProductProperty);
        tvUsage = (TextView) vRoot.findViewById(R.id.tvUsage);
        tvMaintenance = (TextView) vRoot.findViewById(R.id.tvMaintenance);
        tvDetail = (TextView) vRoot.findViewById(R.id.tvDetail);
        tvPromotion = (TextView) vRoot.findViewById(R.id.tvPromotion);
        tvDiscount = (TextView) vRoot.findViewById(R.id.tvDiscount);
        tvDisplayDiscountPrice = (TextView) vRoot.findViewById(R.id.tvDisplayDiscountPrice);
        tvTopicStock = (TextView) vRoot.findViewById(R.id.tvTopicStock);
        tvSaleUnitConvertText = (TextView) vRoot.findViewById(R.id.tvSaleUnitConvertText);
        tvPackBombDescription = (TextView) vRoot.findViewById(R.id.tvPackBombDescription);
        tvReadMore = (TextView) vRoot.findViewById(R.id.tvReadMore);
        edtAmount = (EditTextCustom) vRoot.findViewById(R.id.edtAmount);
        btnAddCart = (Button) vRoot.findViewById(R.id.btnAddCart);
        ivBadge = (ImageView) vRoot.findViewById(R.id.ivBadge);
        ivBadgePromotion = (ImageView) vRoot.findViewById(R.id.ivBadgePromotion);
        flBadeDiscount = (FrameLayout) vRoot.findViewById(R.id.flBadeDiscount);
        llRoot = (LinearLayout) vRoot.findViewById(R.id.llRoot);
        llIndicator = (LinearLayout) vRoot.findViewById(R.id.llIndicator);
        vpSuggestion = (ViewPager) vRoot.findViewById(R.id.pagerSuggestion);
        llIndicatorSuggestion = (LinearLayout) vRoot.findViewById(R.id.llIndicatorSuggestion);
        llUsage = (LinearLayout) vRoot.findViewById(R.id.llUsage);
        llMaintenance = (LinearLayout) vRoot.findViewById(R.id.llMaintenance);
        llDetail = (LinearLayout) vRoot.findViewById(R.id.llDetail);
        llPackBombDescription = (LinearLayout) vRoot.findViewById(R.id.llPackBombDescription);
        llTitlePromotion = (LinearLayout) vRoot.findViewById(R.id.llTitlePromotion);
        llPromotion = (LinearLayout) vRoot.findViewById(R.id.llPromotion);
        flDiscount = (FrameLayout) vRoot.findViewById(R.id.flDiscount);
        cardViewSuggestion = (CardView) vRoot.findViewById(R.id.cardViewSuggestion);

        pictureProductAdapter = new ImageAdapter();
        pictureProductAdapter.setMode(0);
        // When the adapter reports success, the pager and root are redrawn so loaded images
        // appear.
        pictureProductAdapter.setListener(new ImageAdapter.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onSuccess() {
                vpPictureProduct.invalidate();
                llRoot.invalidate();
            }
        });
        // The listener set above runs only after images load, by which time this field is
        // assigned.
        vpPictureProduct = (ViewPager) vRoot.findViewById(R.id.pager);
        vpPictureProduct.setAdapter(pictureProductAdapter);
        // A page change only moves the selected dot; it does not touch model.
        vpPictureProduct.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        bindViewBanner();
    }

    /**
     * Wires the read-more toggle, the add button and the amount watcher on the views found by the
     * latest initial.
     */
    private void initialEvent() {
        tvReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's state is read from its own label. From the first label, it shows
                // each of detail, usage and maintenance that has non-empty text and switches the
                // label. From any other label, it hides all three and restores the first label.
                if (tvReadMore.getText().toString().equalsIgnoreCase("ดูเพิ่มเติม")) {
                    tvReadMore.setText("ย่อรายละเอียด");
                    if (TextUtils.isEmpty(model.description)) {
                        llDetail.setVisibility(View.GONE);
                    } else {
                        llDetail.setVisibility(View.VISIBLE);
                    }

                    if (TextUtils.isEmpty(model.usage)) {
                        llUsage.setVisibility(View.GONE);
                    } else {
                        llUsage.setVisibility(View.VISIBLE);
                    }

                    if (TextUtils.isEmpty(model.maintenance)) {
                        llMaintenance.setVisibility(View.GONE);
                    } else {
                        llMaintenance.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvReadMore.setText("ดูเพิ่มเติม");
                    llDetail.setVisibility(View.GONE);
                    llUsage.setVisibility(View.GONE);
                    llMaintenance.setVisibility(View.GONE);
                }
            }
        });
        btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shows the enter-quantity toast. Non-empty text is parsed with
                // Integer.valueOf, which throws NumberFormatException on anything that is not a
                // whole number.
                if (!TextUtils.isEmpty(edtAmount.getText().toString().trim())) {
                    int amount = Integer.valueOf(edtAmount.getText().toString().trim());
                    // Type 3 asks for confirmation before sending a stock request, and type 2
                    // sends a for-sale request straight away. Neither checks stock, and both send
                    // the box text as the quantity. Every other type goes through the cart.
                    if (model.getTypeProduct() == 3) {
                        showDialog();
                    } else if (model.getTypeProduct() == 2) {
                        processRequestProductForSale();
                    } else {
                        // For a sellable product, zero or negative quantities are refused.
                        // Otherwise the cart quantity plus the new quantity must not exceed
                        // amountStock: 2 in the cart plus 3 against stock 4 is refused, and
                        // against stock 5 it is accepted.
                        if (amount <= 0) {
                            ((BaseOnActivity) context).toastMessage("กรุณากรอกจำนวนสินค้า");
                        } else if (model.amount + amount <= model.amountStock) {
                            // model.amount was seeded from the matching cart line in
                            // getProductDetail, so this adds to what is already in the cart. The
                            // stock check above compares the cart quantity plus this click's.
                            model.amount = model.amount + amount;
                            boolean isNew = true;
                            // Three paths write the cart: replace the matching line, append when
                            // the cart has lines but none match, or append to an empty cart. Each
                            // path builds a new ProductModel from the current model, so the cart
                            // never holds the model object itself. The image, suggestion and
                            // transport lists are shared by reference.
                            if (ShareData.cartModel.arLstProductModel.size() > 0) {
                                for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                                    // Matching here uses case-sensitive equals on model.id, unlike
                                    // getIndexByProductGUID.
                                    if (ShareData.cartModel.arLstProductModel.get(i).productGUID.equals(model.id)) {
                                        ProductModel tempModel = new ProductModel();
                                        tempModel.IsChangFamilyPromote = model.IsChangFamilyPromote;
                                        tempModel.nameProduct = "" + model.nameProduct;
                                        tempModel.productGUID = "" + model.id;
                                        tempModel.amount = model.amount;
                                        tempModel.matCode = model.matCode;
                                        tempModel.price = model.price;
                                        tempModel.amountStock = model.amountStock;
                                        tempModel.unit = model.unit;
                                        tempModel.AmountDiscount = model.AmountDiscount;
                                        tempModel.arLstProduct = model.arLstProduct;
                                        tempModel.arLstSuggestionProduct = model.arLstSuggestionProduct;
                                        tempModel.transportTypesModel = model.transportTypesModel;
                                        tempModel.relatedPromotionsModel = model.relatedPromotionsModel;
                                        // The discount total is computed from the copy, so it
                                        // reflects the new combined amount.
                                        tempModel.TotalItemDiscount = BaseOnActivity.getTotalItemDiscount(tempModel);
                                        tempModel.IsItemPromotion = isItemPromotion(tempModel);
                                        tempModel.IsItemDiscount = tempModel.TotalItemDiscount > 0 ;
                                        // Promotion fields come from the tier that getDiscount
                                        // returns for the new amount. They are set when that tier
                                        // gives a per-unit discount or points, or when free goods
                                        // apply.
                                        if (isItemPromotion(tempModel)) {
                                            tempModel.DiscountPromotionGUID = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).promotionGUID;
                                            tempModel.PromotionDiscountPerUnit = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).discountPricePerUnit;
                                            tempModel.PromotionEarnPointPerUnit = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).pointEarnPerUnit;
                                        }
                                        // Free goods scale with the amount, as worked in
                                        // getItemFreeGood; FreeGoodProductGUID is left empty.
                                        if (getItemFreeGood(tempModel) > 0) {
                                            tempModel.FreeGoodPromotionGUID = tempModel.relatedPromotionsModel.freeGoods.promotionGUID;
                                            tempModel.FreeGoodProductGUID = "";
                                            tempModel.TotalFreeGoodQuantity = getItemFreeGood(tempModel);
                                        }
                                        ShareData.cartModel.statusSend = false;
                                        // set replaces the line in place, so the cart keeps its
                                        // order.
                                        ShareData.cartModel.arLstProductModel.set(i, tempModel);
                                        // The summary is recomputed only after the write, because
                                        // calculator reads every cart line.
                                        calculator(tempModel);
                                        isNew = false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    ProductModel tempModel = new ProductModel();

                                    tempModel.IsChangFamilyPromote = model.IsChangFamilyPromote;
                                    tempModel.nameProduct = "" + model.nameProduct;
                                    tempModel.productGUID = "" + model.id;
                                    tempModel.amount = model.amount;
                                    tempModel.matCode = model.matCode;
                                    tempModel.price = model.price;
                                    tempModel.amountStock = model.amountStock;
                                    tempModel.unit = model.unit;
                                    tempModel.AmountDiscount = model.AmountDiscount;
                                    tempModel.arLstProduct = model.arLstProduct;
                                    tempModel.arLstSuggestionProduct = model.arLstSuggestionProduct;
                                    tempModel.transportTypesModel = model.transportTypesModel;
                                    tempModel.relatedPromotionsModel = model.relatedPromotionsModel;
                                    tempModel.TotalItemDiscount = BaseOnActivity.getTotalItemDiscount(tempModel);
                                    tempModel.IsItemPromotion = isItemPromotion(tempModel);
                                    tempModel.IsItemDiscount = tempModel.TotalItemDiscount > 0;
                                    tempModel.PlantTransportationCost = model.PlantTransportationCost;
                                    if (isItemPromotion(tempModel)) {
                                        tempModel.DiscountPromotionGUID = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).promotionGUID;
                                        tempModel.PromotionDiscountPerUnit = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).discountPricePerUnit;
                                        tempModel.PromotionEarnPointPerUnit = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).pointEarnPerUnit;
                                    }
                                    if (getItemFreeGood(tempModel) > 0) {
                                        tempModel.FreeGoodPromotionGUID = tempModel.relatedPromotionsModel.freeGoods.promotionGUID;
                                        tempModel.FreeGoodProductGUID = "";
                                        tempModel.TotalFreeGoodQuantity = getItemFreeGood(tempModel);
                                    }

                                    ShareData.cartModel.arLstProductModel.add(tempModel);
                                    ShareData.cartModel.statusSend = false;
                                    calculator(tempModel);
                                }
                            } else {
                                ProductModel tempModel = new ProductModel();
                                tempModel.nameProduct = "" + model.nameProduct;
                                if (TextUtils.isEmpty(model.productGUID) && !TextUtils.isEmpty(model.id)) {
                                    tempModel.productGUID = "" + model.id;
                                }
                                tempModel.IsChangFamilyPromote = model.IsChangFamilyPromote;
                                tempModel.amount = model.amount;
                                tempModel.matCode = model.matCode;
                                tempModel.amountStock = model.amountStock;
                                tempModel.price = model.price;
                                tempModel.unit = model.unit;
                                tempModel.AmountDiscount = model.AmountDiscount;
                                tempModel.arLstProduct = model.arLstProduct;
                                tempModel.arLstSuggestionProduct = model.arLstSuggestionProduct;
                                tempModel.transportTypesModel = model.transportTypesModel;
                                tempModel.relatedPromotionsModel = model.relatedPromotionsModel;
                                tempModel.TotalItemDiscount = BaseOnActivity.getTotalItemDiscount(tempModel);
                                tempModel.IsItemPromotion = isItemPromotion(tempModel);
                                tempModel.IsItemDiscount = tempModel.TotalItemDiscount > 0;
                                tempModel.PlantTransportationCost = model.PlantTransportationCost;
                                if (isItemPromotion(tempModel)) {
                                    tempModel.DiscountPromotionGUID = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).promotionGUID;
                                    tempModel.PromotionDiscountPerUnit = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).discountPricePerUnit;
                                    tempModel.PromotionEarnPointPerUnit = tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).pointEarnPerUnit;
                                }
                                if (getItemFreeGood(tempModel) > 0) {
                                    tempModel.FreeGoodPromotionGUID = tempModel.relatedPromotionsModel.freeGoods.promotionGUID;
                                    tempModel.FreeGoodProductGUID = "";
                                    tempModel.TotalFreeGoodQuantity = getItemFreeGood(tempModel);
                                }
                                ShareData.cartModel.arLstProductModel.add(tempModel);
                                calculator(tempModel);
                            }
                            // Posted after every accepted add, whichever path wrote the cart.
                            EventBus.getDefault().post(new UpdateCartEvent());
                            EventBus.getDefault().post(new UpdateAmountEvent());

                            // The analytics origin is "Related Product" once a suggestion has been
                            // opened, otherwise the parent activity's origin_ga, and otherwise
                            // empty.
                            String ga_type = "";
                            if (isRelatedProduct) {
                                ga_type = "Related Product";
                            } else if (context instanceof ProductDetailActivity) {
                                ga_type = getParentActivity().origin_ga;
                            }
                            ((BaseOnActivity) context).ShowToast(ga_type, model.matCode, model.productGUID, new BaseOnActivity.onClickAddProduct() {
                                @Override
                                public void onAddMore(Dialog mDialog) {
                                    mDialog.dismiss();
                                    listener.onAddMore();
                                }
                            });

                            // A cart without delivery data gets a zero-cost model with empty
                            // location and date fields, so later readers find a non-null object.
                            if (ShareData.cartModel.deliveryCostModel == null) {
                                DeliveryCostModel model = new DeliveryCostModel();
                                model.TotalDeliveryCost = 0;
                                model.PostalCode = "";
                                model.PostalID = "";
                                model.ProvinceID = "";
                                model.DistrictID = "";
                                model.SubDistrictID = "";
                                model.dateDelivery = "";
                                ShareData.cartModel.deliveryCostModel = model;
                            }

                            listener.onAdded();
                        } else {
                            ((BaseOnActivity) context).toastMessage("สินค้าในสต๊อคมีไม่เพียงพอ");
                        }
                    }
                } else {
                    ((BaseOnActivity) context).toastMessage("กรุณากรอกจำนวนสินค้า");
                }
            }
        });
        // Registered on the amount box found by the latest initial; bindData detaches and re-adds
        // this same watcher.
        edtAmount.addTextChangedListener(watcherAmount);
    }

    /**
     * Rebuilds the suggestion pager from arLstSuggestion with a new adapter in mode 1. It shows
     * the card only for a non-empty list and resets to the first page and the first dot.
     */
    private void initialSuggestion() {
        if (arLstSuggestion.size() <= 0) {
            cardViewSuggestion.setVisibility(View.GONE);
        } else {
            cardViewSuggestion.setVisibility(View.VISIBLE);
        }
        suggestionAdapter = new ImageAdapter();
        suggestionAdapter.setCurrentPage(0);
        suggestionAdapter.setMode(1);
        suggestionAdapter.setMaxImage(arLstSuggestion.size());
        suggestionAdapter.setItemSuggestion(arLstSuggestion, listenerSuggestion);

        vpSuggestion = (ViewPager) vRoot.findViewById(R.id.pagerSuggestion);
        vpSuggestion.setAdapter(suggestionAdapter);
        vpSuggestion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setCurrentSuggestionItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setCurrentSuggestionItem(0);
        vpSuggestion.setCurrentItem(0);
    }

    private void setCurrentSuggestionItem(int position) {
        // one indicator dot per page of four suggestions
        int imageNumber = (int) Math.ceil(Float.valueOf(arLstSuggestion.size()) / Float.valueOf(4));
        // The dot row is rebuilt from scratch on each page change. 9 suggestions give ceil(9 / 4)
        // = 3 dots, 8 give 2, and an empty list gives none.
        llIndicatorSuggestion.removeAllViews();
        for (int i = 0; i < imageNumber; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                layoutParams.leftMargin = 10;
            }
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 20;
            imageView.setLayoutParams(layoutParams);
            if (i == position) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.select_dot));
            } else {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselect_dot));
            }
            llIndicatorSuggestion.addView(imageView);
        }
    }

    /**
     * Rebuilds one dot per entry of model.arLstProduct and highlights the one at position. Three
     * images with position 1 select the middle dot, and a position past the end selects none.
     */
    private void setCurrentItem(int position) {
        llIndicator.removeAllViews();
        for (int i = 0; i < model.arLstProduct.size(); i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                layoutParams.leftMargin = 10;
            }
            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 20;
            imageView.setLayoutParams(layoutParams);
            if (i == position) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.select_dot));
            } else {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselect_dot));
            }

            llIndicator.addView(imageView);
        }
    }


    /**
     * Recomputes the shared order summary from the whole cart after an add. It reuses the existing
     * summary object when there is one, so fields not set here, such as the payment type, carry
     * over.
     */
    private void calculator(ProductModel tempModel) {
        boolean isPromotionEarnPoint;
        float totalAmount = 0.0f;
        float totalDeliveryAmount = 0.0f;
        float resultDiscount = 0.0f;

        // Every cart line goes into totalAmount in the loop below. The price is held as text and
        // converted before it is multiplied by the amount.
        isPromotionEarnPoint = tempModel.IsItemDiscount;

        OrderSummaryInfoModel model = ShareData.cartModel.orderSummaryInfoModel;
        if (ShareData.cartModel.orderSummaryInfoModel == null) {
            model = new OrderSummaryInfoModel();
        }
        DeliveryCostModel deliveryCostModel = ShareData.cartModel.deliveryCostModel;
        ArrayList< ProductModel > arr = ShareData.cartModel.arLstProductModel;
        for (int i = 0; i < arr.size(); i ++) {
            totalAmount = totalAmount + (arr.get(i).amount * utils.convertCurrencyToInteger(arr.get(i).price));
            RelatedPromotionsModel _relatedPromotionsModel = arr.get(i).relatedPromotionsModel;
            if (_relatedPromotionsModel != null) {
                float discountPricePerUnit = _relatedPromotionsModel.getDiscount(arr.get(i).amount).discountPricePerUnit;
            }
        }

        // The delivery amount is taken from BaseOnActivity, not from the delivery model read
        // above.
        model.TotalDeliveryAmount = BaseOnActivity.getTotalDeliveryAmount();
        // Like totalAmount, the discount is summed over every line in the cart.
        model.TotalDiscountAmount = getTotalDiscountAmount();

        // the stored delivery amount is not added into the net amount here
        float NetOrderAmount = totalAmount - resultDiscount + totalDeliveryAmount - model.TotalDiscountAmount;
        model.TotalAmount = totalAmount;
        // The before-tax figure divides the net by 1.07, and the tax is the difference. A total of
        // 400 with a discount of 30 gives a net of 370, about 345.79 before tax and about 24.21
        // tax.
        model.NetOrderAmountBeforeTax = NetOrderAmount / 1.07f;
        model.NetOrderAmount = NetOrderAmount;
        model.TaxAmount = model.NetOrderAmount - model.NetOrderAmountBeforeTax;
        // The earn-points flag follows TotalPromotionEarnPoints already on the summary; this
        // method does not compute that value.
        model.IsPromotionEarnPoint = model.TotalPromotionEarnPoints > 0 ? true : false;

        model.PaymentTypeCode = model.PaymentTypeCode;
        model.PaymentTypeName = model.PaymentTypeName;
        // Written back so that a newly created summary is kept in ShareData.
        ShareData.cartModel.orderSummaryInfoModel = model;

    }

    /**
     * Builds the confirmation dialog through the main looper, so it is created on the UI thread.
     * It is 80% of the screen width and is not cancelable, so only its two buttons close it.
     */
    private void showDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String strMessageNoBold = "ยืนยันแจ้งขอเพิ่ม " + model.nameProduct + " หรือไม่ ?";
                final Dialog dialog = new Dialog(context, R.style.dialog_theme);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(
                        (int) (BaseOnActivity.getInstance().getScreenWidth() * 0.80),
                        WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);
                dialog.setCancelable(false);
                TextView tvTitle = (TextView) dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                tvTitle.setText("แจ้งขอเพิ่มสินค้า");
                SpannableString str = new SpannableString(strMessageNoBold);
                // 18 is the length of the fixed prefix before the product name
                str.setSpan(new ForegroundColorSpan(Color.BLACK), 18,
                        18 + model.nameProduct.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                tvMessage.setText(str);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Confirming sends the stock request with the current model and box text, then
                // closes the dialog without waiting for the reply.
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        processRequestProductStock(model);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * POSTs a stock request for the product with the box text as Quantity, which makes it a JSON
     * string rather than a number. Success is reported to the listener, and any exception while
     * building or sending is ignored.
     */
    private void processRequestProductStock(ProductModel model) {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("ProductGUID", model.id);
            jRequest.put("Quantity", edtAmount.getText().toString());
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_REQUEST_PRODUCT_STOCK;
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.isShowDialog = true;
            ApiManager apiManager = new ApiManager((BaseOnActivity) context, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    listener.onRequestProductStock("สำเร็จ");
                }

                @Override
                public void onFail(JSONObject data) {

                }

                @Override
                public void onUpdateView(JSONObject data) {

                }

                @Override
                public void onSuccess(String message) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {
        }
    }

    /**
     * POSTs a for-sale request with the product id as both ProductGUID and Remark and the box text
     * as Quantity. The manager is built on BaseOnActivity.getInstance rather than context and
     * shows its own success toast. Exceptions are ignored.
     */
    private void processRequestProductForSale() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("ProductGUID", model.id);
            jRequest.put("Remark", model.id);
            jRequest.put("Quantity", edtAmount.getText().toString());
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
            apiMangerParams.url = ApiHelper.URL_REQUEST_PRODUCT_FOR_SALE;
            apiMangerParams.jRequest = jRequest;
            apiMangerParams.isShowToastSuccess = true;
            ApiManager apiManager = new ApiManager(BaseOnActivity.getInstance(), new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        listener.onRequestProductForSale("สำเร็จ");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFail(JSONObject data) {

                }

                @Override
                public void onUpdateView(JSONObject data) {

                }

                @Override
                public void onSuccess(String message) {

                }
            });
            apiManager.doPostRequest(apiMangerParams);
        } catch (Exception e) {
        }
    }

    /**
     * For type 1 products, keeps the amount box within stock by restoring the previous value when
     * a typed number exceeds amountStock.
     */
    private TextWatcher watcherAmount = new TextWatcher() {
        // Holds the last value before an edit, read in beforeTextChanged; it stays 0 until the box
        // first holds text.
        int before = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the number shown before the edit so afterTextChanged can restore it.
            if (!TextUtils.isEmpty(edtAmount.getText().toString())) {
                before = Integer.valueOf(edtAmount.getText().toString());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            int amount = amountStock;
            int amountEdt = 0;
            // Empty text counts as 0 and skips the check. "0" is treated as 1 for the comparison
            // without changing the box.
            if (TextUtils.isEmpty(s.toString())) {
                amountEdt = 0;
            } else {
                if(s.toString().equals("0")) {
                    amountEdt = 1;
                }else {
                    amountEdt = Integer.valueOf(s.toString());
                }
            }
            // With stock 5 and the box showing "3", typing a 5 gives "35". Since 35 > 5, the box
            // is reset to "3" and the stock toast shows. The watcher is removed around setText so
            // its own change does not re-enter this method.
            if (amountEdt != 0 && amountEdt > amount  && model.getTypeProduct() == 1) {
                edtAmount.removeTextChangedListener(watcherAmount);
                if (amountEdt <= 0) {
                    edtAmount.setText("");
                } else {
                    edtAmount.setText(before + "");
                }
                edtAmount.addTextChangedListener(watcherAmount);
                ((BaseOnActivity) context).toastMessage("ไม่สามารถเพิ่มสินค้าได้ สินค้าในสต๊อคไม่เพียงเพียงพอ");
            }
            // The cursor moves to the end after every edit, including the edits this watcher makes
            // itself.
            edtAmount.setSelection(edtAmount.getText().toString().length());
        }
    };

    /**
     * Opening a suggestion replaces this view instead of starting a new screen. It logs the tap
     * and swaps model for a stub holding only the id and name. It clears llParentRoot and reruns
     * initial, initialValue and initialEvent on a freshly inflated layout, then adds that layout
     * and calls onRefresh. The new detail request fills in the stub; getBannerEvent is not called
     * again for the new product.
     */
    private ImageAdapter.onClickImage listenerSuggestion = new ImageAdapter.onClickImage() {
        @Override
        public void onClickImage(RelatedProductsList relatedProductsList) {
            Log.e("", "" + relatedProductsList.Name);
            ((BaseOnActivity) context).tracker(relatedProductsList.Code, "PRODUCT_DETAIL", "Related Product");
            model = null;
            model = new ProductModel();
            model.id = relatedProductsList.Id;
            model.nameProduct = relatedProductsList.Name;
            llParentRoot.removeAllViews();
            isRelatedProduct = true;
            initial();
            initialValue();
            initialEvent();
            llParentRoot.addView(vRoot);
            listener.onRefresh(model);
        }
    };

    /**
     * Skipped when the model has no productGUID. The response callback shows the banner frame only
     * for a non-null list and installs a new adapter whose taps go to clickBannerListener. It
     * restarts the auto-scroll unless cancelTimer has already run.
     */
    private void getBannerEvent(String DealerGUID) {
        if (TextUtils.isEmpty(model.productGUID)) {
            return;
        }

        // If building the request body fails, the failure is ignored and the request is still sent
        // with whatever fields were set.
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("ParentDealerGUID", DealerGUID);
            jRequest.put("ProductGUID", model.productGUID);
        } catch (Exception e) {
        }
        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_BANNER;
        apiMangerParams.jRequest = jRequest;
        new GetDealerEventResponse((BaseOnActivity) context, apiMangerParams, new GetDealerEventResponse.ResponseApi() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onResponse(final ArrayList<BannerEventModel> arr) {
                // A null list hides the banner frame; any list, even an empty one, shows it.
                if (arr == null) {
                    flRootViewPagerBanner.setVisibility(View.GONE);
                } else {
                    flRootViewPagerBanner.setVisibility(View.VISIBLE);
                }
                arLstBanner = arr;
                vpBannerAdapter = new ViewPagerAdapter(arr);
                vpBannerAdapter.setOnClickBannerListener(new ViewPagerAdapter.onClickBannerInterface() {
                    @Override
                    public void onClickBanner(BannerEventModel model) {
                        if (clickBannerListener != null) {
                            clickBannerListener.onClickBanner(model);
                        }
                    }
                });
                vpBanner.setAdapter(vpBannerAdapter);
                // Banners that arrive after the screen has closed do not start a new timer.
                if (!isTimerCancelled) {
                    bindViewBanner();
                }
            }
        });
    }

    /**
     * True when the promotion tier for the line's amount gives a per-unit discount or per-unit
     * points above 0; false when there is no promotion model.
     */
    private boolean isItemPromotionDiscount(ProductModel tempModel) {
        boolean returnPrice = false;
        if (tempModel.relatedPromotionsModel == null) {
            returnPrice = false;
        } else if (tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).discountPricePerUnit > 0) {
            returnPrice = true;
        }else if (tempModel.relatedPromotionsModel.getDiscount(tempModel.amount).pointEarnPerUnit > 0) {
            returnPrice = true;
        }

        return returnPrice;
    }

    /**
     * Adds free goods to the discount test: a line counts as promoted when isItemPromotionDiscount
     * holds or getItemFreeGood is above 0.
     */
    private boolean isItemPromotion(ProductModel tempModel) {
        boolean returnPrice = false;
        if (isItemPromotionDiscount(tempModel))  {
            returnPrice = true;
        } else if (getItemFreeGood(tempModel) > 0) {
            returnPrice = true;
        }

        return returnPrice;
    }

    /**
     * The free quantity is the number of whole multiples of quantityCondition in the amount, times
     * freeGoodsQuantity. Amount 7, condition 3 and free quantity 2 give floor(7 / 3) × 2 = 4. It
     * is 0 when there is no promotion or free-goods model. The division is done in doubles, so a
     * zero condition does not throw.
     */
    private int getItemFreeGood(ProductModel tempModel) {
        int nb = 0;
        if (tempModel.relatedPromotionsModel == null) {
            return nb;
        }

        if (tempModel.relatedPromotionsModel.freeGoods == null) {
            return nb;
        }
        FreeGoodsModel freeGoodsModel = tempModel.relatedPromotionsModel.freeGoods;
        double a = tempModel.amount;
        double b = freeGoodsModel.quantityCondition;
        double c = freeGoodsModel.freeGoodsQuantity;
        double d = Math.floor((double)(a / (b * 1.0)));
        nb = new Double(d * c).intValue();
        return nb;
    }

    /**
     * Looks up the banner views and starts auto-scrolling; it is called by initial and again when
     * banners arrive. Any earlier timer is cancelled first, so one instance runs at most one
     * scroll timer.
     */
    private void bindViewBanner() {

        llContainerIndicator = (LinearLayout) vRoot.findViewById(R.id.llContainerIndicator);
        flRootViewPagerBanner = (FrameLayout) vRoot.findViewById(R.id.flRootViewPagerBanner);
        vpBanner = (ViewPager) vRoot.findViewById(R.id.view_pager);
        vpBanner.setClipToPadding(false);

        vpBanner.setPadding(0, 0, 0, 0);
        vpBanner.setCurrentItem(0);
        vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setActiveIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Auto-scroll the banners
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the page change is posted to the
                // pager to run on the UI thread. With 3 banners the page goes 0, 1, 2, 0, and an
                // empty list cancels the timer.
                vpBanner.post(new Runnable() {
                    @Override
                    public void run() {
                        if (arLstBanner.size() > 0) {
                            int mPage = (vpBanner.getCurrentItem() + 1) % arLstBanner.size();
                            vpBanner.setCurrentItem(mPage);
                        } else {
                            timer.cancel();
                        }
                    }
                });
            }
        };

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Timer.schedule takes milliseconds: the first step comes after 4000 ms, then one every
        // 5000 ms.
        timer.schedule(task, 4000, 5000);

        // Handler() binds to the calling thread's looper, so this needs a UI-thread caller; one
        // second later it moves the pager back to the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vpBanner.setCurrentItem(0);
            }
        }, 1000);
    }

    /**
     * Draws one dot per banner with the one at position selected, then shows the dot row; negative
     * positions are ignored.
     */
    private void setActiveIndicator(int position) {
        if (position < 0) return;
        llContainerIndicator.removeAllViews();
        for (int i = 0; i < arLstBanner.size(); i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                layoutParams.leftMargin = 10;
            }

            layoutParams.topMargin = 10;
            layoutParams.bottomMargin = 20;
            imageView.setLayoutParams(layoutParams);

            if (i == position) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.select_dot));
            } else {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unselect_dot));
            }

            llContainerIndicator.addView(imageView);
        }

        llContainerIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the discount share of a price for a given percentage: 200 at 15 gives 30.
     */
    private float calculatorDiscountPercent(float price, float discount) {
        float sale = price * discount / 100;
        return sale;
    }

}
