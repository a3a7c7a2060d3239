/*
 * Handles product-list item actions for a screen whose cart is the shared static
 * ShareData.cartModel. Taps open product detail, either as an in-place dialog on tablets or as an
 * intent handed to the listener on phones. Add actions either raise the quantity of a line already
 * in the cart or fetch full product detail from the server and then append or replace a cart line.
 * Each such cart change fills the line's promotion fields, recomputes the order summary through
 * calculator and asks the listener to refresh the badge. Stock and for-sale requests post to the
 * API with the optional progress dialog shown meanwhile and dismissed in every callback;
 * setActivity must come before setProgressDialog.
 */
package fenvolix.com.android.Implement;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.ProductDetailActivity;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.activity.activityZoomPic;
import fenvolix.com.android.adapter.ProductAdapter;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedPromotionsModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.DetailProduct;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Acts as the adapter's item listener; cart edits made here go into ShareData.cartModel, so any
 * other screen reading that cart sees them at once.
 */
public class ProductImplement implements ProductAdapter.OnItemClickListener {

    private String products = "";
    /**
     * Tag passed unchanged to BaseOnActivity.ShowToast with each add confirmation; it is set
     * together with the listener.
     */
    private String originGA = "";
    /**
     * Host for dialogs, intents and toasts. Toast paths cast it to BaseOnActivity, and the tablet
     * dialog and updateBadge cast it to TabMainMenuActivity, so it must be of those types when
     * those paths run.
     */
    private Activity activity;
    private ProductAdapter.OnItemClickListener itemClickListener = null;
    /**
     * Optional. Each network path shows it around the request and every ApiManager callback
     * dismisses it; left null, those steps are skipped and requests run without progress UI.
     */
    private ProgressDialog progressDialog;
    /**
     * Receives the detail intent and badge refresh requests; every call site checks it for null,
     * so when unset those steps are skipped.
     */
    private ProductImplementListener listener = null;

    /**
     * Callbacks to the hosting screen: the intent for the detail screen on phones, and a badge
     * refresh after cart changes.
     */
    public interface ProductImplementListener {
        void onStartDetailProductActivity(Intent i);

        void onUpdateBadge();

        void onUpdateItemInAdapter();
    }

    public void setListener(ProductAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * originGA and the listener are stored together, so changing one of them means passing both
     * again.
     */
    public void setProductImplementListener(String originGA, ProductImplementListener listener) {
        this.originGA = originGA;
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs setActivity first: with no activity it returns and leaves progressDialog as it was.
     * Passing null creates a new ProgressDialog bound to the activity, so callers can opt in
     * without building one.
     */
    public void setProgressDialog(ProgressDialog dialog) {
        if (activity == null)
            return;

        if (dialog == null) {
            progressDialog = new ProgressDialog(activity);
        } else {
            progressDialog = dialog;
        }

    }

    /**
     * When the tapped product already has a cart line, that line replaces the tapped model, so the
     * detail view opens with the cart quantity and the promotion fields computed for it. Tablets
     * get an in-place dialog. On phones the product goes into the intent extra named product, and
     * launching is left to the listener, so nothing opens when no listener is set.
     */
    @Override
    public void onItemClick(View view, int position, ProductModel model, boolean flag) {

        // The tapped id is matched against cart productGUID values, ignoring case.
        if (getProductByGUID(model.id) != null) {
            model = getProductByGUID(model.id);
        }

        if (model == null)
            return;

        if (BaseOnActivity.getInstance().isTablet()) {
            showDialog(model);
        } else {
            Intent i = new Intent(activity, ProductDetailActivity.class);
            i.putExtra("product", model);

            if (listener != null)
                listener.onStartDetailProductActivity(i);
        }

    }

    /**
     * Type 3 asks for confirmation before sending a stock request. Type 2 sends a for-sale request
     * at once, with no confirmation. Any other type does nothing.
     */
    @Override
    public void onRequestItem(View view, int position, ProductModel model) {
        if (model.getTypeProduct() == 3) {
            showDialogOutOfStock(model);
        } else if (model.getTypeProduct() == 2) {
            processRequestProductForSale(model);
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Adds amount units of a product. An existing cart line is raised in place and reported here.
     * Otherwise the full product is fetched and handed to addAmount with the confirmation toast
     * turned on.
     */
    @Override
    public void onAddItem(View view, int position, ProductModel model, final int amount) {
        // Zero or negative amounts stop here with a toast, before the progress dialog is shown, so
        // nothing is left open.
        if (amount <= 0) {
            if (activity != null) {
                ((BaseOnActivity) activity).toastMessage("กรุณากรอกจำนวนสินค้า");
            } else {
                BaseOnActivity.getInstance().Log("activity == null");
            }
            return;
        }
        if (progressDialog != null)
            progressDialog.show();
        // In the fetch branch the progress dialog shown above stays open until the request
        // callbacks dismiss it.
        int index = getIndexByProductGUID(model.id);
        if (index > -1) {
            ProductModel productModel = ShareData.cartModel.arLstProductModel.get(index);
            // Strict check on the combined quantity. With 4 in the cart and stock 10, adding 5
            // gives 9 and passes, while adding 6 gives 10 and is refused with a toast.
            if (productModel.amount + amount < productModel.amountStock) {
                productModel.amount += amount;
                // The amount is raised first because the item discount, the promotion tier and the
                // free-good count below are all read from the new quantity.
                productModel.TotalItemDiscount = BaseOnActivity.getInstance().getTotalItemDiscount(productModel);
                productModel.IsItemPromotion = isItemPromotion(productModel);
                // getDiscount picks the tier for the new quantity, so crossing a quantity
                // threshold can switch the promotion GUID and the per-unit discount and point
                // values.
                if (isItemPromotion(productModel)) {
                    productModel.DiscountPromotionGUID = productModel.relatedPromotionsModel.getDiscount(productModel.amount).promotionGUID;
                    productModel.PromotionDiscountPerUnit = productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit;
                    productModel.PromotionEarnPointPerUnit = productModel.relatedPromotionsModel.getDiscount(productModel.amount).pointEarnPerUnit;
                }
                // Free-good fields are written only when the count is positive; at zero the
                // earlier values are left as they are.
                if (getItemFreeGood(productModel) > 0) {
                    productModel.FreeGoodPromotionGUID = productModel.relatedPromotionsModel.freeGoods.promotionGUID;
                    productModel.FreeGoodProductGUID = "";
                    productModel.TotalFreeGoodQuantity = getItemFreeGood(productModel);
                }
                // Clears statusSend, then calculator rebuilds the shared order summary over every
                // line, this updated one included.
                ShareData.cartModel.statusSend = false;
                calculator(productModel);
                // The confirmation toast and badge refresh happen only with a host activity;
                // without one the change stays in the cart and is only logged.
                if (activity != null) {
                    ((BaseOnActivity) activity).ShowToast(originGA, productModel.matCode, productModel.productGUID, new BaseOnActivity.onClickAddProduct() {
                        @Override
                        public void onAddMore(Dialog dialog) {
                            dialog.dismiss();

                        }
                    });

                    if (listener != null) {
                        listener.onUpdateBadge();
                    }
                } else {
                    BaseOnActivity.getInstance().Log("activity == null");
                }
            } else {
                if (activity != null) {
                    ((BaseOnActivity) activity).toastMessage("จำนวนสินค้าในสต๊อคไม่พอ");
                } else {
                    BaseOnActivity.getInstance().Log("activity == null");
                }
            }
            // Both stock outcomes of the in-cart branch close the progress dialog here.
            if (progressDialog != null)
                progressDialog.dismiss();
        } else {
            getProductDetail(model, true);
        }
    }

    /**
     * Sets the cart line's quantity to the adapter's value instead of adding to it, using the same
     * strict stock check as onAddItem. This path does not recompute promotions or the order
     * summary. A product not yet in the cart is fetched and added with the confirmation toast
     * turned off.
     */
    @Override
    public void onAddAmount(View view, int position, ProductModel model) {
        int index = getIndexByProductGUID(model.id);
        if (index > -1) {
            ProductModel productModel = ShareData.cartModel.arLstProductModel.get(index);
            if (model.amount < productModel.amountStock) {
                productModel.amount = model.amount;
                if (listener != null) {
                    listener.onUpdateBadge();
                }
            } else {
                if (activity != null) {
                    ((BaseOnActivity) activity).toastMessage("จำนวนสินค้าในสต๊อคไม่พอ");
                } else {
                    BaseOnActivity.getInstance().Log("activity == null");
                }

            }
        } else {
            getProductDetail(model, false);
        }
    }

    /**
     * Sums AmountDiscount times amount over every cart line. Lines of 2 units at 10 and 3 units at
     * 0 give 20; an empty cart gives 0.
     */
    private float getTotalDiscountAmount() {
        float sum = 0;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel model = ShareData.cartModel.arLstProductModel.get(i);
            sum += model.AmountDiscount * model.amount;
        }

        return sum;
    }

    /**
     * Returns the cart line whose productGUID matches, ignoring case, or null when none does.
     */
    private ProductModel getProductByGUID(String productGUID) {
        ProductModel model = null;
        int index = getIndexByProductGUID(productGUID);
        if (index > -1) {
            model = ShareData.cartModel.arLstProductModel.get(index);
        }

        return model;
    }

    /**
     * Linear scan that returns the first index whose productGUID equals the argument, ignoring
     * case, or -1 when none does. Null lines and lines with an empty GUID are skipped. A null
     * argument never matches, because equalsIgnoreCase returns false for null.
     */
    private int getIndexByProductGUID(String productGUID) {
        int index = -1;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            if (ShareData.cartModel.arLstProductModel.get(i) == null) {
                continue;
            }
            String id = ShareData.cartModel.arLstProductModel.get(i).productGUID;
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            if (ShareData.cartModel.arLstProductModel.get(i).productGUID.equalsIgnoreCase(productGUID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Builds the confirmation dialog through a main-looper Handler, so callers off the UI thread
     * can use it. Cancel only closes the dialog; confirm closes it and then sends the stock
     * request.
     */
    private void showDialogOutOfStock(final ProductModel model) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                String message = "ยืนยันแจ้งขอเพิ่ม " + model.nameProduct + " หรือไม่ ?";

                final Dialog dialog = new Dialog(activity, R.style.dialog_theme);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Width is 80% of the screen width, so a 1000 px screen gives an 800 px dialog;
                // the height wraps its content.
                dialog.getWindow().setLayout((int) (0.8 * BaseOnActivity.getInstance().getScreenWidth()), FrameLayout.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);
                // Not cancelable: back and outside taps are ignored, so one of the two buttons
                // must close it.
                dialog.setCancelable(false);

                TextView tvTitle = (TextView) dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                tvTitle.setText("แจ้งขอเพิ่มสินค้า");

                Spannable wordtoSpan = new SpannableString(message);
                // The span start skips the prefix literal plus the single space after it, so only
                // the product name is drawn in black. The literal must match the start of message,
                // or the span lands on the wrong characters.
                int start = "ยืนยันแจ้งขอเพิ่ม".length() + 1;
                wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), start, start + model.nameProduct.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                tvMessage.setText(wordtoSpan);


                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                TextView tvConfirm = (TextView) dialog.findViewById(R.id.tvConfirm);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        processRequestProductStock(model);
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Posts a one-unit stock request for the product and the dealer in
     * ShareData.relatedDealersModel. ApiManager is asked for its own success toast. The local
     * progress dialog is shown after the request is issued and closed by every callback.
     */
    private void processRequestProductStock(ProductModel model) {
        try {

            JSONObject jObject = new JSONObject();
            jObject.put("ProductGUID", model.id);
            // Quantity is sent as the string 1, not as a JSON number.
            jObject.put("Quantity", "1");
            jObject.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_REQUEST_PRODUCT_STOCK;
            params.jRequest = jObject;
            params.isShowDialog = false;
            params.isShowToastSuccess = true;
            params.messageToast = "ส่งคำร้องขอสินค้าเพิ่ม เรียบร้อยแล้ว";

            // Without an activity no request is made, and the early return also skips the show at
            // the end, so the progress dialog stays closed.
            if (activity == null) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                BaseOnActivity.getInstance().Log("activity == null");
                return;
            }

            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }).doPostRequest(params);
        } catch (Exception e) {
        }
        if (progressDialog != null)
            progressDialog.show();
    }

    /**
     * Fetches full product data by id, or by productGUID when id is empty, and passes the parsed
     * model to addAmount together with isShowDialog. The progress dialog is shown once the request
     * is issued. Whichever callback fires dismisses it, including after a parse failure, which is
     * only logged.
     */
    private void getProductDetail(final ProductModel _productModel, final boolean isShowDialog) {
        try {
            JSONObject jObject = new JSONObject();
            if (TextUtils.isEmpty(_productModel.id)) {
                jObject.put("value", _productModel.productGUID);
            } else {
                jObject.put("value", _productModel.id);
            }
            jObject.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_PRODUCT_DETAIL;
            params.jRequest = jObject;
            params.isShowDialog = false;

            new ApiManager(activity, new ApiManager.ApiManagerListener() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        Gson gson = new Gson();
                        // The response body is the product object itself, parsed straight into a
                        // ProductModel.
                        ProductModel model = gson.fromJson(json.toString(), ProductModel.class);

                        // update image
                        if (model.arLstProduct == null)
                            model.arLstProduct = new ArrayList<>();
                        else
                            model.arLstProduct.clear();

                        // The gallery list is rebuilt with the main image first and then each
                        // entry of images, so a product with two extra images gives three entries.
                        ProductImageList pil = new ProductImageList();
                        pil.ImageName = model.image;
                        model.arLstProduct.add(pil);

                        if (model.images == null)
                            model.images = new ArrayList<>();
                        for (int i = 0; i < model.images.size(); i++) {
                            ProductImageList productImageList = new ProductImageList();
                            productImageList.ImageName = model.images.get(i);
                            model.arLstProduct.add(productImageList);
                        }

                        // Quantity and matCode are taken from the caller's model, because the
                        // parsed response is a whole new object.
                        model.amount = _productModel.amount;
                        model.matCode = _productModel.matCode;

                        TransportTypesModel transportTypesModel = new TransportTypesModel();
                        transportTypesModel.name = "โปรดระบุ";
                        transportTypesModel.code = "";

                        // A placeholder transport option with an empty code goes in front only
                        // when there are two or more choices; empty or single-entry lists are left
                        // unchanged.
                        if (model.transportTypesModel == null)
                            model.transportTypesModel = new ArrayList<>();
                        if (model.transportTypesModel.size() > 1) {
                            model.transportTypesModel.add(0, transportTypesModel);
                        }
                        addAmount(model, isShowDialog);
                    } catch (Exception e) {
                        Log.e("", "ex = " + e.toString());
                    }

                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }).doPostRequest(params);

            if (progressDialog != null)
                progressDialog.show();
        } catch (Exception ex) {
            Log.e("DetailProduct", "getProductDetail call api-->ex = " + ex.toString());
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Writes a fetched product into the shared cart. In a non-empty cart, a line whose productGUID
     * equals the product id is replaced by a newly built model. Without a match, or when the cart
     * is empty, a new line is appended. Each path fills the promotion fields and recomputes the
     * order summary. The method then makes sure a delivery cost model exists and asks for a badge
     * refresh.
     */
    private void addAmount(ProductModel productModel, boolean isShowDialog) {

        boolean flag = true;
        int state = 0;

        // Equal quantity and stock is accepted: 10 of 10 passes, while 11 of 10 only shows a toast
        // and leaves the cart untouched.
        if (productModel.amount <= productModel.amountStock) {
            flag = true;
        } else {
            flag = false;
            BaseOnActivity.getInstance().toastMessage("สินค้าในสต๊อคมีไม่เพียงพอ");
        }

        if (flag) {
            if (ShareData.cartModel.arLstProductModel.size() > 0) {
                for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                    // This match is exact and case-sensitive through equals, unlike the
                    // case-insensitive getIndexByProductGUID.
                    if (ShareData.cartModel.arLstProductModel.get(i).productGUID.equals(productModel.id)) {
                        // replace the existing cart item with the fresh product data
                        ProductModel pModel = new ProductModel();
                        // The line is replaced by a new object rather than edited, so its old
                        // promotion and free-good fields are dropped; only the fields copied here
                        // carry over.
                        pModel.IsChangFamilyPromote = productModel.IsChangFamilyPromote;
                        pModel.nameProduct = "" + productModel.nameProduct;
                        pModel.productGUID = "" + productModel.id;
                        pModel.amount = productModel.amount;
                        pModel.matCode = productModel.matCode;
                        pModel.price = productModel.price;
                        pModel.amountStock = productModel.amountStock;
                        pModel.SaleUnitConvertText = productModel.SaleUnitConvertText;
                        pModel.IsCheckStock = productModel.IsCheckStock;
                        pModel.unit = productModel.unit;
                        pModel.AmountDiscount = productModel.AmountDiscount;
                        pModel.PercentDiscount = productModel.PercentDiscount;
                        pModel.arLstProduct = productModel.arLstProduct;
                        pModel.arLstSuggestionProduct = productModel.arLstSuggestionProduct;
                        pModel.transportTypesModel = productModel.transportTypesModel;
                        pModel.relatedPromotionsModel = productModel.relatedPromotionsModel;
                        // TotalItemDiscount and IsItemPromotion are derived only after amount and
                        // relatedPromotionsModel have been copied, because the promotion checks
                        // read both from pModel.
                        pModel.TotalItemDiscount = BaseOnActivity.getInstance().getTotalItemDiscount(pModel);
                        pModel.IsItemPromotion = isItemPromotion(pModel);

                        if (isItemPromotion(pModel)) {

                            pModel.DiscountPromotionGUID = pModel.relatedPromotionsModel.getDiscount(pModel.amount).promotionGUID;
                            pModel.PromotionDiscountPerUnit = pModel.relatedPromotionsModel.getDiscount(pModel.amount).discountPricePerUnit;
                            pModel.PromotionDiscountPerUnit = pModel.relatedPromotionsModel.getDiscount(pModel.amount).discountPricePerUnit;
                            pModel.PromotionEarnPointPerUnit = pModel.relatedPromotionsModel.getDiscount(pModel.amount).pointEarnPerUnit;

                        }

                        if (getItemFreeGood(pModel) > 0) {
                            pModel.FreeGoodPromotionGUID = pModel.relatedPromotionsModel.freeGoods.promotionGUID;
                            pModel.FreeGoodProductGUID = "";
                            pModel.TotalFreeGoodQuantity = getItemFreeGood(pModel);
                        }

                        ShareData.cartModel.statusSend = false;
                        // The replacement keeps the line's position in the cart, and calculator
                        // reads it back from that same index.
                        ShareData.cartModel.arLstProductModel.set(i, pModel);

                        calculator(ShareData.cartModel.arLstProductModel.get(i));

                        // State 2 records the replacement, so the append block below is skipped; a
                        // replaced line gets no confirmation toast.
                        state = 2;
                        break;
                    }
                }

                // No matching line: a new one is built with the same derived fields and appended,
                // so it is the last element, which calculator then receives.
                if (state != 2) {
                    ProductModel newModel = new ProductModel();
                    newModel.IsChangFamilyPromote = productModel.IsChangFamilyPromote;
                    newModel.nameProduct = "" + productModel.nameProduct;
                    newModel.productGUID = "" + productModel.id;
                    newModel.matCode = productModel.matCode;
                    newModel.amount = productModel.amount;
                    newModel.price = productModel.price;
                    newModel.amountStock = productModel.amountStock;
                    newModel.SaleUnitConvertText = productModel.SaleUnitConvertText;
                    newModel.IsCheckStock = productModel.IsCheckStock;
                    newModel.unit = productModel.unit;
                    newModel.AmountDiscount = productModel.AmountDiscount;
                    newModel.arLstProduct = productModel.arLstProduct;
                    newModel.arLstSuggestionProduct = productModel.arLstSuggestionProduct;
                    newModel.transportTypesModel = productModel.transportTypesModel;
                    newModel.relatedPromotionsModel = productModel.relatedPromotionsModel;
                    newModel.TotalItemDiscount = BaseOnActivity.getInstance().getTotalItemDiscount(newModel);
                    newModel.IsItemPromotion = isItemPromotion(newModel);
                    newModel.PlantTransportationCost = productModel.PlantTransportationCost;

                    if (isItemPromotion(newModel)) {
                        newModel.DiscountPromotionGUID = newModel.relatedPromotionsModel.getDiscount(newModel.amount).promotionGUID;
                        newModel.PromotionDiscountPerUnit = newModel.relatedPromotionsModel.getDiscount(newModel.amount).discountPricePerUnit;
                        newModel.PromotionDiscountPerUnit = newModel.relatedPromotionsModel.getDiscount(newModel.amount).discountPricePerUnit;
                        newModel.PromotionEarnPointPerUnit = newModel.relatedPromotionsModel.getDiscount(newModel.amount).pointEarnPerUnit;
                    }

                    if (getItemFreeGood(newModel) > 0) {
                        newModel.FreeGoodPromotionGUID = newModel.relatedPromotionsModel.freeGoods.promotionGUID;
                        newModel.FreeGoodProductGUID = "";
                        newModel.TotalFreeGoodQuantity = getItemFreeGood(newModel);
                    }

                    ShareData.cartModel.arLstProductModel.add(newModel);
                    ShareData.cartModel.statusSend = false;
                    int index = ShareData.cartModel.arLstProductModel.size() - 1;
                    calculator(ShareData.cartModel.arLstProductModel.get(index));

                    // The toast appears only for new lines and only when the caller asked for it;
                    // the onAddAmount path passes false.
                    if (isShowDialog) {
                        if (activity != null) {
                            ((BaseOnActivity) activity).ShowToast(originGA, productModel.matCode, productModel.productGUID, new BaseOnActivity.onClickAddProduct() {
                                @Override
                                public void onAddMore(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            BaseOnActivity.getInstance().Log("activity == null");
                        }
                    }
                }

            } else {
                // Empty-cart branch: productGUID is set from id only when the fetched productGUID
                // is empty and id is not; otherwise the new line's productGUID is not assigned
                // here.
                ProductModel productDetailModel = new ProductModel();
                productDetailModel.nameProduct = "" + productModel.nameProduct;
                if (TextUtils.isEmpty(productModel.productGUID) && !TextUtils.isEmpty(productModel.id)) {
                    productDetailModel.productGUID = "" + productModel.id;
                }

                productDetailModel.IsChangFamilyPromote = productModel.IsChangFamilyPromote;
                productDetailModel.amount = productModel.amount;
                productDetailModel.matCode = productModel.matCode;
                productDetailModel.amountStock = productModel.amountStock;
                productDetailModel.price = productModel.price;
                productDetailModel.unit = productModel.unit;
                productDetailModel.AmountDiscount = productModel.AmountDiscount;
                productDetailModel.SaleUnitConvertText = productModel.SaleUnitConvertText;
                productDetailModel.IsCheckStock = productModel.IsCheckStock;
                productDetailModel.TotalItemDiscount = 0;
                productDetailModel.arLstProduct = productModel.arLstProduct;
                productDetailModel.arLstSuggestionProduct = productModel.arLstSuggestionProduct;
                productDetailModel.transportTypesModel = productModel.transportTypesModel;
                productDetailModel.relatedPromotionsModel = productModel.relatedPromotionsModel;
                productDetailModel.TotalItemDiscount = BaseOnActivity.getInstance().getTotalItemDiscount(productDetailModel);
                productDetailModel.IsItemPromotion = isItemPromotion(productDetailModel);
                productDetailModel.PlantTransportationCost = productModel.PlantTransportationCost;

                if (isItemPromotion(productDetailModel)) {
                    productDetailModel.DiscountPromotionGUID = productDetailModel.relatedPromotionsModel.getDiscount(productDetailModel.amount).promotionGUID;
                    productDetailModel.PromotionDiscountPerUnit = productDetailModel.relatedPromotionsModel.getDiscount(productDetailModel.amount).discountPricePerUnit;
                    productDetailModel.PromotionDiscountPerUnit = productDetailModel.relatedPromotionsModel.getDiscount(productDetailModel.amount).discountPricePerUnit;
                    productDetailModel.PromotionEarnPointPerUnit = productDetailModel.relatedPromotionsModel.getDiscount(productDetailModel.amount).pointEarnPerUnit;
                }

                if (getItemFreeGood(productDetailModel) > 0) {
                    productDetailModel.FreeGoodPromotionGUID = productDetailModel.relatedPromotionsModel.freeGoods.promotionGUID;
                    productDetailModel.FreeGoodProductGUID = "";
                    productDetailModel.TotalFreeGoodQuantity = getItemFreeGood(productDetailModel);
                }

                ShareData.cartModel.arLstProductModel.add(productDetailModel);
                int index = ShareData.cartModel.arLstProductModel.size() - 1;
                calculator(ShareData.cartModel.arLstProductModel.get(index));

                if (isShowDialog) {
                    if (activity != null) {
                        ((BaseOnActivity) activity).ShowToast(originGA, productDetailModel.matCode, productDetailModel.productGUID, new BaseOnActivity.onClickAddProduct() {
                            @Override
                            public void onAddMore(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        BaseOnActivity.getInstance().Log("activity == null");
                    }
                }
            }

            // The first add creates a delivery cost model with zero cost and empty location
            // fields; an existing model is kept as it is.
            if (ShareData.cartModel.deliveryCostModel == null) {
                DeliveryCostModel model = new DeliveryCostModel();
                model.TotalDeliveryCost = 0;
                model.PostalCode = "";
                model.PostalID = "";
                model.PostalCode = "";
                model.ProvinceID = "";
                model.DistrictID = "";
                model.SubDistrictID = "";
                model.dateDelivery = "";
                ShareData.cartModel.deliveryCostModel = model;
            }

            if (listener != null) {
                listener.onUpdateBadge();
            }
        }
    }

    /**
     * A line counts as a promotion when its quantity tier gives a per-unit discount or points, or
     * when it earns at least one free good.
     */
    private boolean isItemPromotion(ProductModel product) {

        if (isItemPromotionDiscount(product) || getItemFreeGood(product) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns false when there is no promotions model. Otherwise getDiscount picks the tier for
     * the current amount, and a positive per-unit discount price or a positive per-unit point
     * earning makes it true.
     */
    private boolean isItemPromotionDiscount(ProductModel product) {

        if (product.relatedPromotionsModel == null) {
            return false;
        }
        if (product.relatedPromotionsModel.getDiscount(product.amount).discountPricePerUnit > 0) {
            return true;
        }

        if (product.relatedPromotionsModel.getDiscount(product.amount).pointEarnPerUnit > 0) {
            return true;
        }

        return false;
    }

    /**
     * Free goods are granted for each full multiple of quantityCondition. Amount 7 with condition
     * 3 and 2 free per multiple gives floor(2.33) = 2 multiples, so 4 free. Returns 0 without a
     * promotions or freeGoods model. With a condition of 0 and a positive amount the quotient is
     * Infinity, which the int cast turns into Integer.MAX_VALUE when freeGoodsQuantity is
     * positive.
     */
    private int getItemFreeGood(ProductModel product) {

        if (product.relatedPromotionsModel == null) {
            return 0;
        }
        if (product.relatedPromotionsModel.freeGoods == null) {
            return 0;
        }
        FreeGoodsModel freeGoodsModel = product.relatedPromotionsModel.freeGoods;
        double a = (double) product.amount / (1.0 * (double) freeGoodsModel.quantityCondition);

        return (int) (Math.floor(a) * freeGoodsModel.freeGoodsQuantity);
    }

    private ArrayList<ProductModel> convertToModel(String json) {

        ArrayList<ProductModel> arrayList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ProductModel>>() {
            }.getType();
            arrayList = (gson.fromJson(products, listType));
        } catch (Exception e) {
            BaseOnActivity.getInstance().Log(" ex = " + e.toString());
        }

        return arrayList;
    }

    /**
     * Posts a one-unit request for a product not yet offered for sale, sending the product id as
     * both ProductGUID and Remark. The context is BaseOnActivity.getInstance(), so the request
     * does not depend on the stored activity. The progress dialog is shown after the request is
     * issued and dismissed by every callback.
     */
    private void processRequestProductForSale(ProductModel model) {
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("ProductGUID", model.id);
            jObject.put("Remark", model.id);
            jObject.put("Quantity", "1");
            jObject.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_REQUEST_PRODUCT_FOR_SALE;
            params.jRequest = jObject;
            params.isShowToastSuccess = true;
            params.messageToast = "ส่งคำร้องขอสินค้าใหม่ เรียบร้อยแล้ว";

            new ApiManager(BaseOnActivity.getInstance(), new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject error) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject json) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }).doPostRequest(params);
        } catch (Exception e) {
        }
        if (progressDialog != null)
            progressDialog.show();
    }

    private void processSearch() {
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        try {
            JSONObject jObject = new JSONObject();

            params.url = ApiHelper.URL_PRODUCT_SEARCH;
            params.jRequest = jObject;
        } catch (Exception e) {
            Log.e("", "SearchProductActivity-->ex = " + e.toString());
        }

        new ApiManager(activity, new ApiManager.ApiManagerListener() {

            @Override
            public void onSuccess(JSONObject json) {
                Log.e("", "SearchProductActivity-->success = " + json.toString());
                try {

                    if (json.get("productList") instanceof JSONArray) {
                        JSONArray jsonArray = json.getJSONArray("productList");
                        Type cartType = new TypeToken<List<ProductModel>>() {
                        }.getType();
                        ArrayList<ProductModel> cartModels = new ArrayList<>();
                        cartModels = new Gson().fromJson(jsonArray.toString(), cartType);
                    } else {
                        json.isNull("productList");
                    }

                } catch (Exception ex) {
                    Log.e("SearchProductActivity", "success -->ex = " + ex.toString());
                }
            }

            @Override
            public void onSuccess(String response) {


            }


            @Override
            public void onFail(JSONObject error) {

            }

            @Override
            public void onUpdateView(JSONObject json) {

            }
        }).doPostRequest(params);
    }

    private void calculator(ProductModel productModel) {

        float total = 0;

        // Total covers every cart line, each amount times its price converted by
        // utils.convertCurrencyToInteger, like the discount summed over every cart line below.
        for (ProductModel line : ShareData.cartModel.arLstProductModel) {
            total += line.amount * utils.convertCurrencyToInteger(line.price);
        }
        total = total + (0f);

        boolean isDiscount = productModel.IsItemDiscount;

        OrderSummaryInfoModel orderSummaryInfoModel = ShareData.cartModel.orderSummaryInfoModel;
        if (ShareData.cartModel.orderSummaryInfoModel == null) {
            orderSummaryInfoModel = new OrderSummaryInfoModel();
        }

        DeliveryCostModel deliveryCostModel = ShareData.cartModel.deliveryCostModel;

        ArrayList<ProductModel> arLstProductModel = ShareData.cartModel.arLstProductModel;

        for (int i = 0; i < arLstProductModel.size(); i++) {

            RelatedPromotionsModel relatedPromotionsModel = arLstProductModel.get(i).relatedPromotionsModel;
            if (relatedPromotionsModel == null) continue;

            float discountPricePerUnit = relatedPromotionsModel.getDiscount(arLstProductModel.get(i).amount).discountPricePerUnit;
        }

        // The delivery amount is stored on the summary but does not enter NetOrderAmount.
        orderSummaryInfoModel.TotalDeliveryAmount = BaseOnActivity.getInstance().getTotalDeliveryAmount();
        orderSummaryInfoModel.TotalDiscountAmount = getTotalDiscountAmount();
        float fNetOrderAmount = total - 0 + 0 - orderSummaryInfoModel.TotalDiscountAmount;
        orderSummaryInfoModel.TotalAmount = total;
        orderSummaryInfoModel.NetOrderAmountBeforeTax = fNetOrderAmount / 1.07f;
        orderSummaryInfoModel.NetOrderAmount = fNetOrderAmount;
        orderSummaryInfoModel.TaxAmount = orderSummaryInfoModel.NetOrderAmount - orderSummaryInfoModel.NetOrderAmountBeforeTax;
        // TotalPromotionEarnPoints is not set here, so this flag reflects whatever value the
        // summary already carries.
        orderSummaryInfoModel.IsPromotionEarnPoint = (orderSummaryInfoModel.TotalPromotionEarnPoints > 0);

        // Writing the summary back makes a newly created one the cart's summary.
        ShareData.cartModel.orderSummaryInfoModel = orderSummaryInfoModel;
    }

    /**
     * Tablet detail view: the product detail layout shown in a dialog, with DetailProduct
     * supplying the content. The host must be a TabMainMenuActivity, whose badge text is copied
     * into the dialog's own badge.
     */
    private void showDialog(ProductModel model) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_product_detail);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final TextView tvBadgeDialog = (TextView) dialog.findViewById(fenvolix.com.scgpromt.R.id.tvBadge);
        tvBadgeDialog.setText("" + ((TabMainMenuActivity) activity).tvBadge.getText().toString());
        TextView tvNavigator = (TextView) dialog.findViewById(R.id.tvNavigator);
        tvNavigator.setText("รายละเอียดสินค้า");
        FrameLayout flContainer = (FrameLayout) dialog.findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        // Tapping the container restarts the main menu as a new task on its cart tab and finishes
        // the current activity.
        flContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent i = new Intent(activity, TabMainMenuActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("tab", "TAB_CART");
                activity.startActivity(i);
                activity.finish();
            }
        });
        ImageView ivBack = (ImageView) dialog.findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        ivBack.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_close_page));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // onAdded refreshes the host badge, copies it into the dialog's badge and closes the
        // dialog. The request and failure callbacks toast their message and close the dialog.
        final DetailProduct detailProduct = new DetailProduct(activity, model, new DetailProduct.AddProductListener() {
            @Override
            public void onAdded() {
                updateBadge();
                TabMainMenuActivity a = (TabMainMenuActivity) activity;
                tvBadgeDialog.setText("" + a.tvBadge.getText().toString());

                dialog.dismiss();
            }

            @Override
            public void onAddMore() {
            }

            @Override
            public void onRequestProductStock(String message) {
                BaseOnActivity.getInstance().toastMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onRequestProductForSale(String message) {
                BaseOnActivity.getInstance().toastMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onFailler(String message) {
                BaseOnActivity.getInstance().toastMessage(message);
                dialog.dismiss();
            }

            @Override
            public void onClickImagePreview(ProductImageList productImageList) {
                // Opens the zoom screen, passing the image name in the url_report extra.
                Intent intent = new Intent(activity, activityZoomPic.class);
                intent.putExtra("url_report", productImageList.ImageName);
                activity.startActivity(intent);
            }

            @Override
            public void onRefresh(ProductModel product) {

            }


        });
        LinearLayout llRoot = (LinearLayout) dialog.findViewById(R.id.llRoot);
        // The DetailProduct view is added to llRoot, and setRoot is given that same container.
        llRoot.addView(detailProduct.getLayout());
        detailProduct.setRoot(llRoot);
        // DetailProduct's timer is cancelled on every dismissal, whichever button, callback or
        // back press closed the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                detailProduct.cancelTimer();
            }
        });
        // Unlike the stock confirmation dialog, this one closes on back.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The badge shows the number of cart lines, not the total quantity, so two lines of 5 units
     * each read 2. A missing cart or list shows 0.
     */
    private void updateBadge() {
        int i = 0;
        if (ShareData.cartModel != null) {
            if (ShareData.cartModel.arLstProductModel != null) {
                i = ShareData.cartModel.arLstProductModel.size();
            }
        }
        // The cast needs a TabMainMenuActivity host; the only call comes from the tablet dialog,
        // which already requires one.
        TabMainMenuActivity a = (TabMainMenuActivity) activity;
        if (a.tvBadge != null)
            a.tvBadge.setText("" + i);

        //Update cart
        EventBus.getDefault().post(new UpdateCartEvent());
    }
}
