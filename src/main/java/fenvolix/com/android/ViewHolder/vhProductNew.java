/*
 * Binds one cart product line to a RecyclerView row and keeps the static ShareData.cartModel in
 * step with what the user enters there. bindData reads the ProductModel at the row's position,
 * fills the views and installs listeners on the quantity, the baht and percent discounts, the
 * item-discount switch, the transport spinner, the delivery price and the date. Each listener
 * writes into that ProductModel, reruns the line math (setAmount, updateTotalItemDiscount,
 * setPriceNetPerUnit, setPriceNet) and then calculator, which rebuilds the order summary from
 * every line. Results leave through OnItemClickListener callbacks, EventBus events and
 * notifyItemChanged on the adapter position just past the last product.
 */
package fenvolix.com.android.ViewHolder;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.CalculateSCGDeliveryCostResponse;
import fenvolix.com.android.EventBusCustom.UpdateAmountEvent;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.adapter.SummarizeOrderAdapter;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CartRemoveGAModel;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.model.RelatedPromotionsModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Holds the views of one cart row. RecyclerView recycles a holder for other positions, so each
 * bind resets visibility, text and listeners from the model at the new position. The closures it
 * installs capture that position and read ShareData.cartModel again whenever they fire.
 */
public class vhProductNew extends RecyclerView.ViewHolder {
    private ImageView ivProduct = null;
    private ImageView ivChangFamily = null;
    private ImageView ivProductFreeGood = null;
    private Spinner spnTypeLogistic = null;
    private Switch swDiscountBill = null;
    private TextView tvAmountStock = null;
    private TextView tvNameProduct = null;
    private TextView tvPricePerUnit = null;
    private TextView tvPriceAfterDiscount = null;
    private TextView tvUnit = null;
    private TextView tvPriceNet = null;
    private TextView tvDiscountBath = null;
    private TextView tvNameDiscountBath = null;
    private TextView tvAmountFreeGood = null;
    private TextView tvPriceFreeGood = null;
    private TextView tvNameProductFreeGood = null;
    private TextView tvSaleUnitConverter = null;
    private TextView tvErrorAmount = null;
    private TextView tvErrorDate = null;
    private TextView tvErrorLogistic = null;
    private TextView tvErrorDeliveryAmount = null;
    private RelativeLayout rlDiscountSubDealer = null;
    private RelativeLayout rlAllowDiscount = null;
    private RelativeLayout rlRootDiscount = null;
    private RelativeLayout rlRootAmount = null;
    private LinearLayout llDiscount = null;
    private LinearLayout llDelete = null;
    private LinearLayout llRootLogistic = null;
    private LinearLayout llRootDiscount = null;
    private LinearLayout llFreeGood = null;
    private LinearLayout llPriceLogistic = null;
    private LinearLayout llPricePerNet = null;
    private LinearLayout llPoint = null;
    private LinearLayout llDate = null;
    private LinearLayout llIncludePlantDelivery = null;
    private TextView tvPlantTransportationCost = null;
    private EditTextCustom edtDate = null;
    private EditTextCustom edtAmount = null;
    private EditTextCustom edtPriceLogistic = null;
    private EditTextCustom edtDiscountBath = null;
    private EditTextCustom edtDiscountPercent = null;
    private RecyclerView recyclerView;
    private ImageView ivBadgePromotion = null;
    private View vRootLine = null;
    private View vLine = null;
    private CardView cardView = null;

    /**
     * Kept as state of this holder; the methods below do not read it.
     */
    private int lastFocussedPosition = -1;
    private Handler handler = new Handler();
    /**
     * The owning adapter. calculator, setAmount and the spinner handler call notifyItemChanged on
     * it at index arLstProductModel.size(), the row right after the products. dialogRemoveItem
     * calls notifyDataSetChanged on it after a removal.
     */
    private SummarizeOrderAdapter adapter = null;
    /**
     * Receives every change this row makes: onUpdate after edits, onUpdateBill and
     * onUpdateBillForTablet from calculator, and onEmptyCart when the last line is removed.
     */
    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Cast to BaseOnActivity wherever mode flags, toasts or logging are needed. Any other Activity
     * type would fail with a ClassCastException at the first such call.
     */
    private Activity mActivity = null;
    private String PostalId = "";
    private int posTypeLogistic = 0;
    /**
     * Compared by equality with a line's saved ShippingPoint name in bindData. On a match the
     * logistic section is shown, and the price field is hidden when isPrompPlus() is true.
     */
    private final String TYPE_LOGISTIC_MERCHANT_TRANSPORT = "ร้านจัดส่งให้";
    /**
     * Callback contract with the screen that owns the list. Only onUpdate, onUpdateBill,
     * onUpdateBillForTablet and onEmptyCart are called from this holder. Each one gets the shared
     * cart or its summary, not a copy.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, CartModel model, boolean IsCheckList);
        void onDeliveryCost(boolean isDeliveryCost);
        void onUpdateBill(OrderSummaryInfoModel orderSummaryInfoModel);
        void onUpdate(CartModel cartModel);
        void onEmptyCart();
        void onUpdateBillForTablet(CartModel cartModel);
    }

    /**
     * Looks up every child view once, so bindData can rebind without more findViewById calls. The
     * RecyclerView is kept only to check isComputingLayout before notifying the adapter.
     */
    public vhProductNew(View v, Activity activity, RecyclerView mRecyclerView, ArrayList<ContentValues>mListHightLight, SummarizeOrderAdapter mAdapter, OnItemClickListener onItemClickListener) {
        super(v);
        mActivity = activity;
        mOnItemClickListener = onItemClickListener;
        adapter = mAdapter;
        recyclerView = mRecyclerView;
        vRootLine = v.findViewById(R.id.vLineThin);
        vLine = v.findViewById(R.id.vLine);

        ivProduct = v.findViewById(R.id.ivProduct);
        ivChangFamily = v.findViewById(R.id.ivChangFamily);
        ivProductFreeGood = v.findViewById(R.id.ivProductFreeGood);
        spnTypeLogistic = v.findViewById(R.id.spnTypeLogistic);
        swDiscountBill = v.findViewById(R.id.swDiscountBill);
        tvAmountStock = v.findViewById(R.id.tvAmountStock);
        tvNameProduct = v.findViewById(R.id.tvNameProduct);
        tvPricePerUnit = v.findViewById(R.id.tvPricePerUnit);
        tvPriceAfterDiscount = v.findViewById(R.id.tvPriceAfterDiscount);
        tvUnit = v.findViewById(R.id.tvUnit);
        tvPriceNet = v.findViewById(R.id.tvPriceNet);
        tvDiscountBath = v.findViewById(R.id.tvDiscountBath);
        tvNameDiscountBath = v.findViewById(R.id.tvNameDiscountBath);
        tvAmountFreeGood = v.findViewById(R.id.tvAmountFreeGood);
        tvPriceFreeGood = v.findViewById(R.id.tvPriceFreeGood);
        tvNameProductFreeGood = v.findViewById(R.id.tvNameProductFreeGood);
        tvPlantTransportationCost = v.findViewById(R.id.tvPlantTransportationCost);
        tvSaleUnitConverter = v.findViewById(R.id.tvSaleUnitConverter);
        tvErrorAmount = v.findViewById(R.id.tvErrorAmount);
        tvErrorDate = v.findViewById(R.id.tvErrorDate);
        tvErrorLogistic = v.findViewById(R.id.tvErrorLogistic);
        tvErrorDeliveryAmount = v.findViewById(R.id.tvErrorDeliveryAmount);

        rlDiscountSubDealer = v.findViewById(R.id.rlDiscountSubDealer);
        rlAllowDiscount = v.findViewById(R.id.rlAllowDiscount);
        rlRootDiscount = v.findViewById(R.id.rlRootDiscount);
        rlRootAmount = v.findViewById(R.id.rlRootAmount);

        llRootDiscount = v.findViewById(R.id.llRootDiscount);
        llDiscount = v.findViewById(R.id.llDiscount);
        llDelete = v.findViewById(R.id.llDelete);
        llRootLogistic = v.findViewById(R.id.llRootLogistic);
        // The transport, plant-delivery, date, free-goods and point sections start hidden.
        // bindData and the spinner handler reveal each one only when the line's transport type or
        // promotion needs it.
        llRootLogistic.setVisibility(View.GONE);
        llIncludePlantDelivery = v.findViewById(R.id.llIncludePlantDelivery);
        llIncludePlantDelivery.setVisibility(View.GONE);
        llDate = v.findViewById(R.id.llDate);
        llDate.setVisibility(View.GONE);
        llPriceLogistic = v.findViewById(R.id.llPriceLogistic);
        llPricePerNet = v.findViewById(R.id.llPricePerNet);
        llFreeGood = v.findViewById(R.id.llFreeGood);
        llFreeGood.setVisibility(View.GONE);
        llPoint = v.findViewById(R.id.llPoint);
        llPoint.setVisibility(View.GONE);
        ivBadgePromotion = v.findViewById(R.id.ivBadgePromotion);

        cardView = v.findViewById(R.id.cardView);
        edtPriceLogistic = v.findViewById(R.id.edtPriceLogistic);
        edtDate = v.findViewById(R.id.edtDate);
        edtAmount = v.findViewById(R.id.edtAmount);
        edtDiscountBath = v.findViewById(R.id.edtDiscountBath);
        edtDiscountPercent = v.findViewById(R.id.edtDiscountPercent);


    }

    /**
     * Fills the row for the product at position and attaches listeners that capture position and
     * holderProduct. The precondition is that holder is this class, because of the cast below. All
     * reads and writes go to ShareData.cartModel.arLstProductModel, so the cartModel argument is
     * not what is drawn. The order matters: the field texts are set first, because later steps
     * such as setAmount and setPriceNetPerUnit parse the discount fields' current text.
     */
    public void bindData(final CartModel cartModel, final int position, final RecyclerView.ViewHolder holder) {
        // Positions at or past the list size do nothing. With three products, positions 0 to 2
        // bind and position 3 returns at once.
        if (position <= ShareData.cartModel.arLstProductModel.size() - 1) {
            final vhProductNew holderProduct = (vhProductNew) holder;
            final ProductModel productModel = ShareData.cartModel.arLstProductModel.get(position);
            Float discount = 0F;

            // The label over the promotion discount depends on the activity's isPrompPlus() mode.
            if (((BaseOnActivity) mActivity).isPrompPlus()) {
                tvNameDiscountBath.setText("ส่วนลดโปรโมชั่นต่อหน่วย");
            } else {
                tvNameDiscountBath.setText("ส่วนลด");
            }

            // The click handler checks the list size and the promotion again when it runs, because
            // a line may have been removed since this bind and the captured position could be out
            // of range.
            ivBadgePromotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ShareData.cartModel.arLstProductModel.size() > position && ShareData.cartModel.arLstProductModel.get(position).relatedPromotionsModel != null) {
                        dialogPromotion(ShareData.cartModel.arLstProductModel.get(position).relatedPromotionsModel.promotionsText);
                    }
                }
            });

            // The unit price comes from the model's currency string through
            // utils.convertCurrencyToInteger. It feeds the price label and the fallback line total
            // further down.
            Float price = utils.convertCurrencyToInteger(productModel.price);
            holderProduct.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogRemoveItem(position);
                }
            });

            // Lines with IsCheckStock show the stock count row. Other lines show the sale-unit
            // conversion text instead.
            if (productModel.IsCheckStock()) {
                holderProduct.rlRootAmount.setVisibility(View.VISIBLE);
                holderProduct.tvSaleUnitConverter.setVisibility(View.GONE);
            } else {
                holderProduct.rlRootAmount.setVisibility(View.GONE);
                holderProduct.tvSaleUnitConverter.setVisibility(View.VISIBLE);
            }

            String countStock = " " + productModel.amountStock + " " + productModel.unit;
            holderProduct.tvAmountStock.setText(countStock);
            holderProduct.tvSaleUnitConverter.setText(productModel.SaleUnitConvertText);
            holderProduct.tvUnit.setText(productModel.unit + "");
            String priceStr = FormatNumber.formatNum(mActivity, price) + " " + "บาท";
            holderProduct.tvPricePerUnit.setText(priceStr);
            holderProduct.tvNameProduct.setText(productModel.nameProduct + "");
            // The programmatic setText sits between clearWatcher and addWatcher, the same bracket
            // used for every code-driven edit in this class. An amount of zero or less is shown as
            // an empty field rather than "0".
            holderProduct.edtAmount.clearWatcher();
            if (productModel.amount <= 0) {
                holderProduct.edtAmount.setText("");
            } else {
                holderProduct.edtAmount.setText(productModel.amount + "");
            }
            holderProduct.edtAmount.addWatcher();

            // Typed quantities above amountStock are rejected: the old text is restored through
            // the same watcher bracket and a toast is shown. For example, with stock 20, typing 25
            // puts the previous value back. Text that Integer.valueOf cannot parse throws, and the
            // catch below leaves the model as it was.
            holderProduct.edtAmount.setChangeTextListener(position, new EditTextCustom.edittextListener() {
                @Override
                public void onTextChange(String newText, int index, String oldText) {
                    try {
                        if (!TextUtils.isEmpty(newText)) {

                            if (Integer.valueOf(newText) <= Integer.valueOf(productModel.amountStock)) {
                                setAmount(index, newText, holderProduct);

                            } else {
                                holderProduct.edtAmount.clearWatcher();
                                holderProduct.edtAmount.setText(oldText + "");
                                holderProduct.edtAmount.addWatcher();
                                ((BaseOnActivity) mActivity).toastMessage("สินค้าในสต๊อคไม่พอ");
                            }
                        } else {
                            setAmount(index, newText, holderProduct);
                        }

                        // Runs after setAmount so the plant cost and free goods use the new
                        // amount. For a plant-delivery type it overwrites DeliveryAmount with
                        // plant cost × amount.
                        ArrayList<TransportTypesModel> selectedTypes = ShareData.cartModel.arLstProductModel.get(position).transportTypesModel;
                        // getSelectedItemPosition gives -1 when nothing is selected, so the index
                        // is checked against the list bounds before the type is read.
                        int selectedType = holderProduct.spnTypeLogistic.getSelectedItemPosition();
                        if (selectedTypes != null && selectedType >= 0 && selectedType < selectedTypes.size() && selectedTypes.get(selectedType).IsIncludePlantDelivery) {
                            setDeliveryPerProduct(position, holderProduct.tvPlantTransportationCost);
                        }
                        if (productModel.relatedPromotionsModel != null) {
                            bindFreeGood(productModel.relatedPromotionsModel, productModel);
                        }
                        // Posted after every amount edit that gets this far, including one whose
                        // text was just restored, so subscribers recount the cart.
                        EventBus.getDefault().post(new UpdateAmountEvent());
                    } catch (Exception e) {
                    }
                }
            });
            // Selecting all text on focus lets a new quantity replace the old one instead of being
            // appended to it.
            holderProduct.edtAmount.setFocusListener(new EditTextCustom.FocusListener() {
                @Override
                public void onFocus() {
                    holderProduct.edtAmount.selectAll();
                }
            });

            // The baht discount field shows the stored AmountDiscount, or "0" when it is zero or
            // negative.
            holderProduct.edtDiscountBath.clearWatcher();
            String textEditDiscount = "0";
            if (ShareData.cartModel.arLstProductModel.get(position).AmountDiscount <= 0) {
                textEditDiscount = "0";
            } else {
                textEditDiscount = ShareData.cartModel.arLstProductModel.get(position).AmountDiscount + "";
            }
            holderProduct.edtDiscountBath.setText(textEditDiscount);
            holderProduct.edtDiscountBath.addWatcher();

            // A typed baht discount is first tried with getPriceAfterDiscount, which combines the
            // percent field, the new value, the unit price and the promotion's per-unit discount.
            // It is stored only if the resulting unit price stays above zero.
            holderProduct.edtDiscountBath.setChangeTextListener(position, new EditTextCustom.edittextListener() {
                @Override
                public void onTextChange(String newText, int index, String oldText) {
                    // Empty text zeroes AmountDiscount and recalculates the line and the bill.
                    if (TextUtils.isEmpty(newText)) {
                        ShareData.cartModel.arLstProductModel.get(index).AmountDiscount = 0F;
                        float clearedPercent = (TextUtils.isEmpty(holderProduct.edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountPercent.getText().toString());
                        ShareData.cartModel.arLstProductModel.get(index).TotalItemDiscount = updateTotalItemDiscount(clearedPercent, 0F, utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(index).price), ShareData.cartModel.arLstProductModel.get(index).amount, ShareData.cartModel.arLstProductModel.get(index));
                        setPriceNetPerUnit(index);
                        setPriceNet(index);
                        calculator();
                        mOnItemClickListener.onUpdate(ShareData.cartModel);
                    } else {
                        // Example: price 100, percent field 10 (10 baht), promotion 20 per unit,
                        // typed 70 gives 100 - 10 - 70 - 20 = 0. That is not above zero, so the
                        // text reverts and a toast is shown.
                        float priceAfterDiscount = getPriceAfterDiscount(
                                (TextUtils.isEmpty(holderProduct.edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountPercent.getText().toString()),
                                parseDiscount(newText)
                                , utils.convertCurrencyToFloat(ShareData.cartModel.arLstProductModel.get(position).price)
                                , (float) getDiscountByPromotion(ShareData.cartModel.arLstProductModel.get(position))
                        );
                        if (priceAfterDiscount > 0) {
                            ShareData.cartModel.arLstProductModel.get(index).AmountDiscount = parseDiscount(newText);
                            // update price per item
                            float discountPercent = (TextUtils.isEmpty(holderProduct.edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountPercent.getText().toString());
                            float discountAmount = (TextUtils.isEmpty(holderProduct.edtDiscountBath.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountBath.getText().toString());
                            // The line total is recomputed from both fields as they read now,
                            // after the new baht text is in the field, with the line's current
                            // amount.
                            float TotalItemDiscount = updateTotalItemDiscount(discountPercent, discountAmount, utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(index).price), ShareData.cartModel.arLstProductModel.get(index).amount, ShareData.cartModel.arLstProductModel.get(index));
                            // The per-unit promotion discount is stored with the line, so its
                            // value matches the amount used in the total above.
                            ShareData.cartModel.arLstProductModel.get(index).PromotionDiscountPerUnit = getDiscountPricePerUnit(productModel);
                            ShareData.cartModel.arLstProductModel.get(index).TotalItemDiscount = TotalItemDiscount;
                            calculator();
                            // setPriceNetPerUnit and setPriceNet, which run next, replace this
                            // fPriceNet with the displayed unit price and line total.
                            ShareData.cartModel.arLstProductModel.get(index).fPriceNet = utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(index).price) - TotalItemDiscount;
                            setPriceNetPerUnit(index);
                            setPriceNet(index);
                            ShareData.cartModel.arLstProductModel.set(index, ShareData.cartModel.arLstProductModel.get(index));
                            mOnItemClickListener.onUpdate(ShareData.cartModel);
                        } else {
                            holderProduct.edtDiscountBath.clearWatcher();
                            holderProduct.edtDiscountBath.setText(oldText);
                            holderProduct.edtDiscountBath.addWatcher();
                            ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                        }
                    }
                }
            });

            // The percent field shows the stored PercentDiscount, or "0" when it is zero or
            // negative.
            String textEditDiscountPercent = "0";
            if (productModel.PercentDiscount <= 0) {
                textEditDiscountPercent = "0";
            } else {
                textEditDiscountPercent = productModel.PercentDiscount + "";
            }
            holderProduct.edtDiscountPercent.clearWatcher();
            holderProduct.edtDiscountPercent.setText("" + textEditDiscountPercent);
            holderProduct.edtDiscountPercent.addWatcher();
            // Empty text clears the percent and recomputes with the baht field alone. Values over
            // 100 are rejected at once. Otherwise the same positive-price trial as for baht
            // applies: price 200 with 50 percent and nothing else gives 100, so it is accepted.
            holderProduct.edtDiscountPercent.setChangeTextListener(position, new EditTextCustom.edittextListener() {
                @Override
                public void onTextChange(String newText, int index, String oldText) {
                    if (TextUtils.isEmpty(newText)) {
                        ShareData.cartModel.arLstProductModel.get(index).PercentDiscount = 0F;
                        float clearedBath = (TextUtils.isEmpty(holderProduct.edtDiscountBath.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountBath.getText().toString());
                        ShareData.cartModel.arLstProductModel.get(index).TotalItemDiscount = updateTotalItemDiscount(0F, clearedBath, utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(index).price), ShareData.cartModel.arLstProductModel.get(index).amount, ShareData.cartModel.arLstProductModel.get(index));
                        setPriceNetPerUnit(index);
                        setPriceNet(index);
                        calculator();
                    } else if (parseDiscount(newText) > 100) {
                        holderProduct.edtDiscountPercent.clearWatcher();
                        holderProduct.edtDiscountPercent.setText(oldText);
                        holderProduct.edtDiscountPercent.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                    } else {
                        float priceAfterDiscount = getPriceAfterDiscount(
                                parseDiscount(newText)
                                , (TextUtils.isEmpty(holderProduct.edtDiscountBath.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountBath.getText().toString())
                                , utils.convertCurrencyToFloat(ShareData.cartModel.arLstProductModel.get(position).price)
                                , (float) getDiscountByPromotion(ShareData.cartModel.arLstProductModel.get(position))
                        );
                        if (priceAfterDiscount > 0) {
                            ShareData.cartModel.arLstProductModel.get(index).PercentDiscount = parseDiscount(newText);

                            // update price per item
                            float discountPercent = (TextUtils.isEmpty(holderProduct.edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountPercent.getText().toString());
                            float discountAmount = (TextUtils.isEmpty(holderProduct.edtDiscountBath.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountBath.getText().toString());

                            float TotalItemDiscount = updateTotalItemDiscount(discountPercent, discountAmount, utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(position).price), ShareData.cartModel.arLstProductModel.get(position).amount, ShareData.cartModel.arLstProductModel.get(position));
                            ShareData.cartModel.arLstProductModel.get(index).TotalItemDiscount = TotalItemDiscount;
                            calculator();
                            ShareData.cartModel.arLstProductModel.get(index).fPriceNet = utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(index).price) - TotalItemDiscount;
                            ShareData.cartModel.arLstProductModel.set(index, ShareData.cartModel.arLstProductModel.get(index));
                            setPriceNetPerUnit(index);
                            setPriceNet(index);
                        } else {
                            holderProduct.edtDiscountPercent.clearWatcher();
                            holderProduct.edtDiscountPercent.setText(oldText);
                            holderProduct.edtDiscountPercent.addWatcher();
                            ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                        }
                    }
                    // Runs for every branch, including a rejected value, so the owner always sees
                    // the cart after a keystroke.
                    mOnItemClickListener.onUpdate(ShareData.cartModel);
                }
            });

            // With no discount of any kind, fPriceNet is seeded as price × amount, for example 150
            // × 4 = 600. The setPriceNetPerUnit and setPriceNet calls at the end of bind still
            // overwrite it.
            if (ShareData.cartModel.arLstProductModel.get(position).TotalItemDiscount <= 0) {
                Float fPriceNet = price * ShareData.cartModel.arLstProductModel.get(position).amount;
                ShareData.cartModel.arLstProductModel.get(position).fPriceNet = fPriceNet;
            }
            String textPriceNet = FormatNumber.formatNum(mActivity, productModel.fPriceNet);

            // The delivery price field shows DeliveryAmount, or "0" when it is zero or negative.
            holderProduct.edtPriceLogistic.clearWatcher();
            String amountDelivery = String.valueOf(productModel.DeliveryAmount);
            if (productModel.DeliveryAmount <= 0) {
                amountDelivery = "0";
            }
            holderProduct.edtPriceLogistic.setText(amountDelivery + "");
            holderProduct.edtPriceLogistic.addWatcher();
            // For a plant-delivery type, the plant cost is added to the typed value once, not
            // multiplied by the amount as in other paths. With a plant cost of 10, typing 50
            // stores 60, and clearing the field stores 10. Other types store the typed value
            // alone.
            holderProduct.edtPriceLogistic.setChangeTextListener(position, new EditTextCustom.edittextListener() {
                @Override
                public void onTextChange(String newText, int index, String oldText) {
                    float fPlantTransportationCost = 0F;
                    if (ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(spnTypeLogistic.getSelectedItemPosition()).IsIncludePlantDelivery) {
                        float PlantTransportationCost = ShareData.cartModel.arLstProductModel.get(position).PlantTransportationCost;
                        ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = PlantTransportationCost;
                        fPlantTransportationCost += PlantTransportationCost;
                        llIncludePlantDelivery.setVisibility(View.VISIBLE);
                    }

                    float deliveryAmount = 0F;
                    if (!TextUtils.isEmpty(newText)) {
                        deliveryAmount = Float.valueOf(newText);
                        ShareData.cartModel.arLstProductModel.get(index).DeliveryAmount = deliveryAmount + fPlantTransportationCost;
                    } else {
                        ShareData.cartModel.arLstProductModel.get(index).DeliveryAmount = fPlantTransportationCost + 0F;
                    }
                    // The totals are recalculated before the row's unit and line prices are
                    // redrawn, so the bill the listener receives already includes the new delivery
                    // amount.
                    ShareData.cartModel.arLstProductModel.set(index, ShareData.cartModel.arLstProductModel.get(index));
                    calculator();
                    mOnItemClickListener.onUpdate(ShareData.cartModel);

                    setPriceNetPerUnit(index);
                    setPriceNet(index);
                }
            });

            // The old listener is removed before setChecked, because setChecked fires
            // OnCheckedChangeListener. Without this, restoring the saved state on bind would run
            // the handler below and could reset this line's discounts.
            holderProduct.swDiscountBill.setOnCheckedChangeListener(null);
            holderProduct.swDiscountBill.setChecked(productModel.IsItemDiscount);

            if (productModel.IsItemDiscount) {
                holderProduct.llDiscount.setVisibility(View.VISIBLE);
            } else {
                holderProduct.llDiscount.setVisibility(View.GONE);
            }

            // Switching on only reveals the discount fields. Switching off zeroes PercentDiscount
            // and AmountDiscount in the model and sets both fields to "0". It hides them unless
            // isPrompPlus() is true. Both paths store IsItemDiscount and recompute the line and
            // the bill from the field texts.
            holderProduct.swDiscountBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        holderProduct.llDiscount.setVisibility(View.VISIBLE);
                    } else {
                        if (!((BaseOnActivity) mActivity).isPrompPlus()) {
                            holderProduct.llDiscount.setVisibility(View.GONE);
                        }
                        ShareData.cartModel.arLstProductModel.get(position).PercentDiscount = 0F;
                        ShareData.cartModel.arLstProductModel.get(position).AmountDiscount = 0F;

                        if (edtDiscountPercent != null) {
                            edtDiscountPercent.clearWatcher();
                            edtDiscountPercent.setText("0");
                            edtDiscountPercent.addWatcher();
                        }
                        if (edtDiscountBath != null) {
                            edtDiscountBath.clearWatcher();
                            edtDiscountBath.setText("0");
                            edtDiscountBath.addWatcher();
                        }
                    }
                    ShareData.cartModel.arLstProductModel.get(position).IsItemDiscount = isChecked;
                    ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));

                    float discountPercent = (TextUtils.isEmpty(holderProduct.edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountPercent.getText().toString());
                    float discountAmount = (TextUtils.isEmpty(holderProduct.edtDiscountBath.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountBath.getText().toString());
                    float TotalItemDiscount = updateTotalItemDiscount(discountPercent, discountAmount,
                            utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(position).price),
                            ShareData.cartModel.arLstProductModel.get(position).amount,
                            ShareData.cartModel.arLstProductModel.get(position));
                    ShareData.cartModel.arLstProductModel.get(position).TotalItemDiscount = TotalItemDiscount;
                    calculator();
                    ShareData.cartModel.arLstProductModel.get(position).fPriceNet = utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(position).price) - TotalItemDiscount;

                    setPriceNetPerUnit(position);
                    setPriceNet(position);

                    mOnItemClickListener.onUpdate(ShareData.cartModel);
                }
            });

            // Only the first entry of arLstProduct supplies the row image; an empty list leaves
            // ivProduct as it was.
            if (productModel.arLstProduct.size() > 0)
                PicassoTrustAll.getInstance(mActivity, productModel.arLstProduct.get(0).ImageName, holderProduct.ivProduct);

            if (productModel.IsChangFamilyPromote) {
                holderProduct.ivChangFamily.setVisibility(View.VISIBLE);
            } else {
                holderProduct.ivChangFamily.setVisibility(View.GONE);
            }
            // The transport section is built only when the line has a type list; otherwise the
            // spinner keeps whatever adapter it had.
            ArrayList<TransportTypesModel> transportTypesModel = ShareData.cartModel.arLstProductModel.get(position).transportTypesModel;
            if (transportTypesModel != null) {
                if (transportTypesModel.size() <= 2) {
                    spnTypeLogistic.setSelection(1);
                }
                // bind data
                HightLight hightLight = getAdapter(holderProduct.spnTypeLogistic, convertArrayListToArray(transportTypesModel));
                holderProduct.spnTypeLogistic.setAdapter(hightLight);
                for (int i = 0; i < transportTypesModel.size(); i++) {
                    if (transportTypesModel.get(i).name.equals(ShareData.cartModel.arLstProductModel.get(position).ShippingPoint)) {
                        holderProduct.spnTypeLogistic.setSelection(i);
                        if (!ShareData.cartModel.arLstProductModel.get(position).ShippingPoint.equals(TYPE_LOGISTIC_MERCHANT_TRANSPORT)) {
                        } else {
                            if (((BaseOnActivity) mActivity).isPrompPlus()) {
                                llPriceLogistic.setVisibility(View.GONE);
                            } else {
                                llPriceLogistic.setVisibility(View.VISIBLE);
                            }
                            holderProduct.llRootLogistic.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }

                // Spinner also reports selections made in code during bind, so this handler runs
                // both for user choices and for the restored one. It decides which delivery inputs
                // are visible, fixes DeliveryAmount and TargetDeliveryDate, stores the chosen name
                // and code, and recalculates the bill.
                holderProduct.spnTypeLogistic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int posSpinner, long l) {
                        if (ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.size() <= 1) {
                            posTypeLogistic = -1;
                        }
                        // True when the selected name equals the ShippingPoint saved before this
                        // call, which is the case for the selection restored during bind. Only a
                        // real change of type resets the delivery price to 0; a rebind keeps the
                        // saved amount.
                        boolean isBoundSelection = TextUtils.equals(getCode(position, posSpinner).getAsString("name"), ShareData.cartModel.arLstProductModel.get(position).ShippingPoint);
                        float fPlantTransportationCost = 0F;
                        if (!isBoundSelection) {
                            edtPriceLogistic.clearWatcher();
                            edtPriceLogistic.setText("0");
                            edtPriceLogistic.addWatcher();
                            // default amount = 0
                            ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = 0F;
                        }

                        ContentValues contentValues = getCode(position, posSpinner);
                        // An empty code, or a type with none of the plant, transport or shop
                        // flags, hides the logistic section and zeroes the cart-wide
                        // TotalDeliveryCost.
                        if (contentValues.getAsString("code").toString().equals("") ||
                                !ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(posSpinner).IsIncludePlantDelivery
                                        && !ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(posSpinner).IsIncludeTransportDelivery
                                        && !ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(posSpinner).IsIncludeShopDelivery) {
                            llRootLogistic.setVisibility(View.GONE);
                            try {
                                if (ShareData.cartModel.deliveryCostModel != null)
                                    ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = 0;
                            } catch (Exception e) {
                                BaseOnActivity.getInstance().Log("ex = " + e.toString());
                            }

                        }

                        // Plant delivery shows cost × amount, or the bare cost when the amount is
                        // 0. A cost of 12.5 with amount 8 shows "100.0". The manual price and date
                        // inputs are hidden, and only a newly chosen type writes this figure to
                        // DeliveryAmount.
                        if (ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(posSpinner).IsIncludePlantDelivery) {
                            float PlantTransportationCost = ShareData.cartModel.arLstProductModel.get(position).PlantTransportationCost;
                            if (ShareData.cartModel.arLstProductModel.get(position).amount > 0) {
                                PlantTransportationCost = PlantTransportationCost * ShareData.cartModel.arLstProductModel.get(position).amount;
                            }
                            llIncludePlantDelivery.setVisibility(View.VISIBLE);
                            holderProduct.tvPlantTransportationCost.setText(PlantTransportationCost + "");

                            llRootLogistic.setVisibility(View.VISIBLE);
                            llPriceLogistic.setVisibility(View.GONE);
                            llDate.setVisibility(View.GONE);
                            fPlantTransportationCost += PlantTransportationCost;
                            if (!isBoundSelection)
                                ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = fPlantTransportationCost;
                        } else {
                            llIncludePlantDelivery.setVisibility(View.GONE);
                        }
                        // Shop delivery shows the date. It shows the manual price only when
                        // isPrompPlus() is false; in that mode DeliveryAmount is set to the plant
                        // figure even on rebind. The checks run in sequence, so a type with
                        // several flags gets the visibility of the last matching one.
                        if (ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(posSpinner).IsIncludeShopDelivery) {
                            if (((BaseOnActivity) mActivity).isPrompPlus()) {
                                llPriceLogistic.setVisibility(View.GONE);
                                ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = fPlantTransportationCost;
                                llDate.setVisibility(View.VISIBLE);
                            } else {
                                if (!isBoundSelection)
                                    ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = fPlantTransportationCost;
                                llPriceLogistic.setVisibility(View.VISIBLE);
                                llDate.setVisibility(View.VISIBLE);
                            }
                            holderProduct.llRootLogistic.setVisibility(View.VISIBLE);
                        }
                        if (ShareData.cartModel.arLstProductModel.get(position).transportTypesModel.get(posSpinner).IsIncludeTransportDelivery) {
                            llRootLogistic.setVisibility(View.GONE);
                        }

                        // The date field's visibility decides the target date. When visible, a
                        // default three days out is set unless a saved date is bound again; when
                        // hidden, the date is cleared. Both changing paths push the cart to the
                        // listener.
                        if (isBoundSelection && llDate.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(ShareData.cartModel.arLstProductModel.get(position).TargetDeliveryDate)) {
                            // The saved date stays as bound.
                        } else if (llDate.getVisibility() == View.VISIBLE) {
                            // The date from getNext3Date is split on "-" and its three parts are
                            // stored in reverse order, while the field shows them in the original
                            // order through utils.getThaiDateFormat.
                            String nextThreeDay = BaseOnActivity.getInstance().getNext3Date();
                            String[] targetDeliveryDate = nextThreeDay.split("-");
                            ShareData.cartModel.arLstProductModel.get(position).TargetDeliveryDate = targetDeliveryDate[2] + "-" +
                                    targetDeliveryDate[1] + "-" + targetDeliveryDate[0];
                            ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));
                            mOnItemClickListener.onUpdate(ShareData.cartModel);
                            String currentDateFormat = targetDeliveryDate[0] + "-" + targetDeliveryDate[1] + "-" + targetDeliveryDate[2];
                            edtDate.setText(utils.getThaiDateFormat(currentDateFormat));
                        } else {
                            ShareData.cartModel.arLstProductModel.get(position).TargetDeliveryDate = "";
                            ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));
                            mOnItemClickListener.onUpdate(ShareData.cartModel);
                            edtDate.setText("");
                        }

                        // The choice is written back after isBoundSelection was computed, so the
                        // next bind sees it as the saved ShippingPoint and keeps its delivery
                        // values.
                        if (ShareData.cartModel != null && contentValues != null) {
                            String name = contentValues.getAsString("name");
                            String code = contentValues.getAsString("code");

                            ShareData.cartModel.arLstProductModel.get(position).ShippingPoint = name;
                            ShareData.cartModel.arLstProductModel.get(position).ShippingPointCode = code;
                            ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));
                        }
                        // เงื่อนไขการคิดค่าขนส่ง
                        if (((BaseOnActivity) mActivity).canCalculateDelivery(ShareData.cartModel.arLstProductModel.get(position).ShippingPointCode)) {
                            int positionReturnProductModel = ShareData.cartModel.arLstProductModel.size() - 1;
                            positionReturnProductModel = positionReturnProductModel + 1;
                            if (!recyclerView.isComputingLayout())
                                adapter.notifyItemChanged((positionReturnProductModel));
                            if (((BaseOnActivity) mActivity).isTablet()) {
                                EventBus.getDefault().post(new UpdateCartEvent());
                            }
                        } else if (((BaseOnActivity) mActivity).canCancelDeliveryCost(ShareData.cartModel.arLstProductModel)) {
                            ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = 0D;
                        }

                        calculator();


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            // The promotion badge is shown only for a line with a promotion whose
            // IsShowPromotionTag is set.
            if (ShareData.cartModel.arLstProductModel.get(position).relatedPromotionsModel != null) {
                if (ShareData.cartModel.arLstProductModel.get(position).relatedPromotionsModel.IsShowPromotionTag) {
                    ivBadgePromotion.setVisibility(View.VISIBLE);
                } else {
                    ivBadgePromotion.setVisibility(View.GONE);
                }
            } else {
                ivBadgePromotion.setVisibility(View.GONE);
            }

            // Margins and the divider depend on where the row sits in the list, so they are
            // reapplied on each bind.
            setBackground(position, holderProduct.cardView, holderProduct.vRootLine);

            // Stored dates keep their dash-separated parts reversed, so they are flipped back
            // before getThaiDateFormat. For example, a stored yyyy-MM-dd goes out as dd-MM-yyyy.
            if (!TextUtils.isEmpty(ShareData.cartModel.arLstProductModel.get(position).TargetDeliveryDate)) {
                String[] targetDeliveryDate = ShareData.cartModel.arLstProductModel.get(position).TargetDeliveryDate.split("-");
                Log.e("", "targetDeliveryDate = " + ShareData.cartModel.arLstProductModel.get(position).TargetDeliveryDate);
                Log.e("", "targetDeliveryDate.length = " + targetDeliveryDate.length);
                String currentDateFormat = targetDeliveryDate[2] + "-" + targetDeliveryDate[1] + "-" + targetDeliveryDate[0];
                holderProduct.edtDate.setText(utils.getThaiDateFormat(currentDateFormat));
            }

            // Returning true consumes every touch event, so the field never takes focus or opens a
            // keyboard. The picker opens only on ACTION_UP.
            holderProduct.edtDate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showDialogDate(position, holderProduct);
                    }
                    return true;
                }
            });

            if (position == ShareData.cartModel.arLstProductModel.size() - 1) {
                holderProduct.vRootLine.setVisibility(View.GONE);
            } else {
                holderProduct.vRootLine.setVisibility(View.VISIBLE);
            }

            // Validation feedback is drawn only once isOnClick is set on the model. Each false
            // flag shows its error text, highlights the input and scrolls to it. For the amount
            // and date, a true flag restores the normal look.
            if (productModel.isOnClick) {
                if (!productModel.isValidateAmount) {
                    holderProduct.tvErrorAmount.setVisibility(View.VISIBLE);
                    setError(holderProduct.edtAmount);
                    scrollToView(holderProduct.edtAmount);
                } else {
                    holderProduct.tvErrorAmount.setVisibility(View.GONE);
                    setNormal(holderProduct.edtAmount);
                }

                if (!productModel.isValidateDate) {
                    holderProduct.tvErrorDate.setVisibility(View.VISIBLE);
                    setError(holderProduct.edtDate);
                    scrollToView(holderProduct.edtDate);
                } else {
                    holderProduct.tvErrorDate.setVisibility(View.GONE);
                    setNormal(holderProduct.edtDate);
                }

                if (!productModel.isValidateLogistic) {
                    vLine.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
                    holderProduct.tvErrorLogistic.setVisibility(View.VISIBLE);
                    scrollToView(holderProduct.tvErrorLogistic);
                } else {
                    vLine.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_light));
                    holderProduct.tvErrorLogistic.setVisibility(View.GONE);
                }

                if (!productModel.isValidateDeliveryAmount) {
                    holderProduct.tvErrorDeliveryAmount.setVisibility(View.VISIBLE);
                    setError(holderProduct.edtPriceLogistic);
                    scrollToView(holderProduct.tvErrorDeliveryAmount);
                } else {
                    holderProduct.tvErrorDeliveryAmount.setVisibility(View.GONE);
                }
            }

            // The discount section starts hidden on every bind; calculateDiscountByPromotion,
            // called below, is what reveals it.
            llRootDiscount.setVisibility(View.GONE);

            // bind discount, point and free goods
            ProductModel productModelBind = ShareData.cartModel.arLstProductModel.get(position);
            if (productModelBind.relatedPromotionsModel != null) {
                RelatedPromotionsModel relatedPromotionsModel = productModelBind.relatedPromotionsModel;
                if (getDiscountByPromotion(productModelBind) > 0) {
                    calculateDiscountByPromotion(productModelBind, position);
                }
                bindFreeGood(relatedPromotionsModel, productModelBind);
            }

            // The sub-dealer discount row and the net-price-per-unit row are shown only when the
            // promotion gives a positive per-unit discount at the current amount.
            double amountDiscount = 0;
            amountDiscount = getDiscountByPromotion(ShareData.cartModel.arLstProductModel.get(position));
            if (amountDiscount > 0) {
                rlDiscountSubDealer.setVisibility(View.VISIBLE);
            } else {
                rlDiscountSubDealer.setVisibility(View.GONE);
            }

            if (ShareData.cartModel.arLstProductModel.get(position).AmountDiscount > 0) {
                rlAllowDiscount.setVisibility(View.GONE);
                llRootDiscount.setVisibility(View.GONE);
            } else {
                llRootDiscount.setVisibility(View.GONE);
                rlAllowDiscount.setVisibility(View.GONE);
            }

            if (amountDiscount > 0) {
                llPricePerNet.setVisibility(View.VISIBLE);
            } else {
                llPricePerNet.setVisibility(View.GONE);
            }

            holderProduct.llIncludePlantDelivery.setVisibility(View.GONE);
            // Re-runs the amount steps from the model on every bind, so prices and discounts are
            // recomputed each time. The plant section is hidden first, so a recycled holder does
            // not rescale this row's delivery; onItemSelected shows it again for a plant type. A
            // model amount of 0 or less arrives here as empty text, matching the empty field.
            setAmount(position, ShareData.cartModel.arLstProductModel.get(position).amount <= 0 ? "" : ShareData.cartModel.arLstProductModel.get(position).amount + "", this);

            // The unit price and line total are redrawn last, after setAmount, so the labels match
            // the recomputed TotalItemDiscount.
            setPriceNetPerUnit(position);
            setPriceNet(position);
            BaseOnActivity.getInstance().Log("index = " + position + " , discount = " + amountDiscount);
            // The point row is refreshed for the current amount; see bindPoint for the case
            // without a promotion.
            bindPoint(ShareData.cartModel.arLstProductModel.get(position));

        }

    }

    /**
     * Shows the point row when the promotion earns points per unit at the current amount. Without
     * a promotion the row keeps whatever visibility it had, which is GONE from the constructor.
     */
    private void bindPoint(ProductModel productModel) {
        RelatedPromotionsModel relatedPromotionsModel = productModel.relatedPromotionsModel;
        if (relatedPromotionsModel != null) {
            if (relatedPromotionsModel.getDiscount(productModel.amount).pointEarnPerUnit > 0) {
                llPoint.setVisibility(View.VISIBLE);
            } else {
                llPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps in the error background used by the validation block in bindData; setNormal swaps in
     * the normal selector.
     */
    private void setError(EditText editText) {
        editText.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_edittext_error));
    }

    private void setNormal(EditText editText) {
        editText.setBackground(mActivity.getResources().getDrawable(R.drawable.edittext_selector_state));
    }

    /**
     * Rebuilds ShareData.cartModel.orderSummaryInfoModel from every line. The goods value is the
     * sum of amount × price, delivery is the sum of each DeliveryAmount, and the discount comes
     * from getTotalDiscountAmount. The summary is then pushed to the listener. Every path that
     * changes an amount, discount, delivery or removal calls this, so the bill always follows the
     * last edit.
     */
    private void calculator() {
        float fTotalAmount = 0F;
        float fTotalDeliveryAmount = 0.0f;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel model = ShareData.cartModel.arLstProductModel.get(i);
            // The goods value ignores discounts. With 2 × 150 and 3 × 40 it totals 420.
            fTotalAmount += (model.amount * utils.convertCurrencyToInteger(model.price));

            BaseOnActivity.getInstance().Log("model  = " + model.DeliveryAmount);
            fTotalDeliveryAmount += model.DeliveryAmount;
            BaseOnActivity.getInstance().Log("fTotalDeliveryAmount  = " + fTotalDeliveryAmount);

        }

        // The cart-wide TotalDeliveryCost is added on top of the per-line delivery amounts when a
        // delivery cost model exists.
        if (ShareData.cartModel.deliveryCostModel != null) {
            fTotalDeliveryAmount = (float) (fTotalDeliveryAmount + ShareData.cartModel.deliveryCostModel.TotalDeliveryCost);
        }

        // A missing summary is created here and stored back below, so it always exists after the
        // first calculation.
        OrderSummaryInfoModel orderSummaryInfoModel = ShareData.cartModel.orderSummaryInfoModel;
        if (ShareData.cartModel.orderSummaryInfoModel == null) {
            orderSummaryInfoModel = new OrderSummaryInfoModel();
        }

        if (((BaseOnActivity) mActivity).isPrompPlus()) {

            DeliveryCostModel deliveryCostModel = ShareData.cartModel.deliveryCostModel;
            ArrayList<ProductModel> arLstProductModel = ShareData.cartModel.arLstProductModel;
            orderSummaryInfoModel.TotalDiscountAmount = getTotalDiscountAmount();
            orderSummaryInfoModel.TotalDeliveryAmount = fTotalDeliveryAmount;


        } else {
            // prompt ปกติ
            orderSummaryInfoModel.TotalDiscountAmount = getTotalDiscountAmount();
            orderSummaryInfoModel.TotalDeliveryAmount = fTotalDeliveryAmount;

        }
        // Net total is goods value plus delivery, minus the sum of every line's
        // TotalItemDiscount, which already holds the item-switch discounts. Prices include 7% tax,
        // so the pre-tax figure is net / 1.07. Example: net 1070 gives 1000 before tax and 70 tax.
        float NetOrderAmount = (fTotalAmount + fTotalDeliveryAmount) - orderSummaryInfoModel.TotalDiscountAmount;
        orderSummaryInfoModel.TotalAmount = fTotalAmount;// รวมมูลค่าสินค้า
        orderSummaryInfoModel.NetOrderAmountBeforeTax = (NetOrderAmount / 1.07f); // ราคาสินค้าก่อนภาษี
        orderSummaryInfoModel.NetOrderAmount = (NetOrderAmount); // ยอดรวม
        orderSummaryInfoModel.TaxAmount = (orderSummaryInfoModel.NetOrderAmount - orderSummaryInfoModel.NetOrderAmountBeforeTax); // ภาษี
        ShareData.cartModel.orderSummaryInfoModel = orderSummaryInfoModel;
        // Tablets also get the whole cart through onUpdateBillForTablet, before the summary-only
        // onUpdateBill.
        if (((BaseOnActivity) mActivity).isTablet()) {
            mOnItemClickListener.onUpdateBillForTablet(ShareData.cartModel);
        }
        mOnItemClickListener.onUpdateBill(ShareData.cartModel.orderSummaryInfoModel);

        // RecyclerView throws if notified while computing a layout, so the refresh of the row
        // after the products is skipped during layout.
        if (!BaseOnActivity.getInstance().isTablet()) {
            int positionReturnProductModel = ShareData.cartModel.arLstProductModel.size() - 1;
            positionReturnProductModel = positionReturnProductModel + 1;
            if (!recyclerView.isComputingLayout())
                adapter.notifyItemChanged((positionReturnProductModel));
        }

    }

    /**
     * Sums each line's TotalItemDiscount. Lines of 125 and 40 give 165, and an empty cart gives 0.
     */
    private float getTotalDiscountAmount() {
        float result = 0;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            result += ShareData.cartModel.arLstProductModel.get(i).TotalItemDiscount;
        }
        return result;
    }

    /**
     * The number of free units is floor(amount / quantityCondition) × freeGoodsQuantity. With
     * amount 25, a condition of 10 and 2 free per step, that is floor(2.5) × 2 = 4. The price
     * shown is 4 × freeGoodsPrice through convertToDouble. A count of 0, or no free-goods model,
     * hides the section.
     */
    private void bindFreeGood(RelatedPromotionsModel promotions, ProductModel productModel) {
        FreeGoodsModel freeGoodsModel = promotions.freeGoods;
        if (freeGoodsModel != null) {
            double amount = 0;
            double freegoodAmount = 0;
            amount = productModel.amount;
            amount = Math.floor((amount / ((1 * freeGoodsModel.quantityCondition))));
            freegoodAmount = freeGoodsModel.freeGoodsQuantity;
            Double countFreeGood = new Double(amount * freegoodAmount);
            int countFreeGoodInt = countFreeGood.intValue();
            if (countFreeGoodInt > 0) {
                String price = convertToDouble((1) * countFreeGoodInt * freeGoodsModel.freeGoodsPrice);
                tvAmountFreeGood.setText("" + countFreeGoodInt + " " + freeGoodsModel.unit);
                tvPriceFreeGood.setText(price + " " + "บาท");
                tvNameProductFreeGood.setText(freeGoodsModel.name);
                // The free-good image is loaded only when the product itself has image entries,
                // although the image comes from freeGoodsModel.
                if (productModel.arLstProduct.size() > 0)
                    PicassoTrustAll.download(mActivity, freeGoodsModel.image, ivProductFreeGood);
                llFreeGood.setVisibility(View.VISIBLE);
            } else {
                llFreeGood.setVisibility(View.GONE);
            }
        } else {
            llFreeGood.setVisibility(View.GONE);
        }
    }

    /**
     * Spaces the card rows as one block: 10 px above the first row and 10 px below the last, with
     * no gap between the others. The divider is 3 px tall with 10 px side margins and is hidden on
     * the last row. For four rows: position 0 gets top 10, positions 1 and 2 get none, position 3
     * gets bottom 10.
     */
    private void setBackground(int position, CardView cardView, View vRootLine) {
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        LinearLayout.LayoutParams deviderParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                3
        );
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.left_margin_cart_product), mActivity.getResources().getDisplayMetrics());
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.right_margin_cart_product), mActivity.getResources().getDisplayMetrics());
        // These margins are raw pixel values set on the LayoutParams; they are not scaled by
        // screen density.
        rootParams.rightMargin = 10;
        rootParams.leftMargin = 10;
        deviderParams.rightMargin = 10;
        deviderParams.leftMargin = 10;
        vRootLine.setLayoutParams(deviderParams);

        int x = ShareData.cartModel.arLstProductModel.size();
        if (x >= 3) {
            if (position == 0) {
                rootParams.topMargin = 10;
                rootParams.bottomMargin = 0;
                vRootLine.setVisibility(View.VISIBLE);
            } else if (position >= 1 && position < ShareData.cartModel.arLstProductModel.size() - 1) {
                rootParams.topMargin = 0;
                rootParams.bottomMargin = 0;
                vRootLine.setVisibility(View.VISIBLE);
            } else if (position == ShareData.cartModel.arLstProductModel.size() - 1) {
                rootParams.topMargin = 0;
                rootParams.bottomMargin = 10;
                vRootLine.setVisibility(View.GONE);
            }
        } else if (ShareData.cartModel.arLstProductModel.size() == 2) {
            if (position == 0) {
                rootParams.topMargin = 10;
                rootParams.bottomMargin = 0;
                vRootLine.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                rootParams.topMargin = 0;
                rootParams.bottomMargin = 10;
                vRootLine.setVisibility(View.GONE);
            }
        } else if (ShareData.cartModel.arLstProductModel.size() == 1) {
            rootParams.topMargin = 10;
            rootParams.bottomMargin = 10;
            vRootLine.setVisibility(View.GONE);
        }

        cardView.setLayoutParams(rootParams);
    }

    /**
     * Opens a spinner-style date picker whose earliest day is three days from now. A picked date
     * is kept only if it is later than that moment; it is stored in reversed yyyy-MM-dd order,
     * shown through getThaiDateFormat, and sent through onUpdate. An earlier pick only raises a
     * toast.
     */
    private void showDialogDate(final int index, final vhProductNew holder) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DATE, 3); // ให้เลือกก่อน 3วัน

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMounth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, month, dayOfMounth);
                // newDate keeps the current time of day, so the comparison is against the exact
                // instant three days ahead, not the start of that day.
                if (newDate.getTime().after(newCalendar.getTime())) {
                    String currentDate = dateFormatter.format(newDate.getTime());
                    String[] targetDeliveryDate = currentDate.split("-");
                    ShareData.cartModel.arLstProductModel.get(index).TargetDeliveryDate = targetDeliveryDate[2] + "-" + targetDeliveryDate[1] + "-" + targetDeliveryDate[0];
                    ShareData.cartModel.arLstProductModel.set(index, ShareData.cartModel.arLstProductModel.get(index));
                    holder.edtDate.setText(utils.getThaiDateFormat(targetDeliveryDate[0] + "-" + targetDeliveryDate[1] + "-" + targetDeliveryDate[2]));
                    mOnItemClickListener.onUpdate(ShareData.cartModel);
                } else {
                    ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถเลือกวันจัดส่งสินค้าที่ผ่านมาแล้วได้!!");
                }
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            datePickerDialog.getDatePicker().setMinDate(newCalendar.getTime().getTime());
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);

        } else {
            datePickerDialog.getDatePicker().setMinDate(newCalendar.getTime().getTime());
        }
        datePickerDialog.show();
    }

    /**
     * Builds the spinner labels in list order, which keeps spinner positions and
     * transportTypesModel indexes in step.
     */
    private String[] convertArrayListToArray(ArrayList<TransportTypesModel> transportTypesModel) {
        String[] listData = new String[transportTypesModel.size()];
        for (int i = 0; i < transportTypesModel.size(); i++) {
            listData[i] = transportTypesModel.get(i).name;
        }
        return listData;
    }

    /**
     * Wraps the labels in the project's HightLight adapter with right-aligned item text and the
     * spinner it serves.
     */
    private HightLight getAdapter(Spinner spinner, String[] objects) {
        HightLight adapterSpin = new HightLight(mActivity,
                R.layout.spinner_item_textview_right, objects, spinner, HightLight.GRAVITY_RIGHT);
        return adapterSpin;
    }

    /**
     * Packs the code and name of the transport type at index for the given line. An index outside
     * the type list throws IndexOutOfBoundsException.
     */
    private ContentValues getCode(int position, int index) {
        ContentValues cvItem = new ContentValues();
        ProductModel model = ShareData.cartModel.arLstProductModel.get(position);
        cvItem.put("code", model.transportTypesModel.get(index).code);
        cvItem.put("name", model.transportTypesModel.get(index).name);
        return cvItem;
    }

    /**
     * Asks the parent to treat view as its focused child, which scrolling containers answer by
     * scrolling it into sight.
     */
    private void scrollToView(View view) {
        view.getParent().requestChildFocus(view, view);
    }

    /**
     * Builds a delivery-cost request for the line at position. The location comes from
     * ShareData.relatedDealersModel while the stored TotalDeliveryCost is 0, and from the saved
     * deliveryCostModel otherwise. ProductList holds only lines whose ShippingPointCode passes
     * canCalculateDelivery. On a response, while the line still exists, its DeliveryAmount becomes
     * the returned total, calculator runs, and the total is stored cart-wide.
     */
    private void getCostDelivery(final int position) {
        try {
            RelatedDealersModel relatedDealersModel = ShareData.relatedDealersModel;
            JSONObject object = new JSONObject();
            // A missing delivery cost model is created with a zero cost and empty location fields,
            // so the branch below always has a model to read.
            if (ShareData.cartModel.deliveryCostModel == null) {
                DeliveryCostModel deliveryCostModel = new DeliveryCostModel();
                deliveryCostModel.TotalDeliveryCost = 0F;
                deliveryCostModel.ProvinceID = "";
                deliveryCostModel.DistrictID = "";
                deliveryCostModel.SubDistrictID = "";
                deliveryCostModel.PostalID = "";
                deliveryCostModel.PostalCode = "";
                deliveryCostModel.dateDelivery = "";
                ShareData.cartModel.deliveryCostModel = deliveryCostModel;
            }

            if (ShareData.cartModel.deliveryCostModel.TotalDeliveryCost == 0) {
                object.put("ParentDealerGUID", relatedDealersModel.DealerGUID);
                object.put("ProvinceID", relatedDealersModel.ProvinceId);
                object.put("DistrictID", relatedDealersModel.DistrictId);
                object.put("SubDistrictID", relatedDealersModel.SubDistrictId);
                object.put("PostalID", relatedDealersModel.PostalId);

                // The dealer's location is copied into the cart's model, so the next request takes
                // the else branch and reuses it.
                ShareData.cartModel.deliveryCostModel.ProvinceID = relatedDealersModel.ProvinceId;
                ShareData.cartModel.deliveryCostModel.DistrictID = relatedDealersModel.DistrictId;
                ShareData.cartModel.deliveryCostModel.SubDistrictID = relatedDealersModel.SubDistrictId;
                ShareData.cartModel.deliveryCostModel.PostalID = relatedDealersModel.PostalId;
                ShareData.cartModel.deliveryCostModel.PostalCode = relatedDealersModel.PostalCode;
            } else {
                DeliveryCostModel deliveryCostModel = ShareData.cartModel.deliveryCostModel;
                object.put("ParentDealerGUID", relatedDealersModel.DealerGUID);
                object.put("ProvinceID", deliveryCostModel.ProvinceID);
                object.put("DistrictID", deliveryCostModel.DistrictID);
                object.put("SubDistrictID", deliveryCostModel.SubDistrictID);
                object.put("PostalID", deliveryCostModel.PostalID);
            }

            JSONArray array = new JSONArray();
            JSONObject jsonObject = null;
            for (ProductModel model : ShareData.cartModel.arLstProductModel) {
                if (((BaseOnActivity) mActivity).canCalculateDelivery(model.ShippingPointCode)) {
                    jsonObject = new JSONObject();
                    jsonObject.put("ProductGUID", model.productGUID);
                    jsonObject.put("Quantity", model.amount);
                    jsonObject.put("TransporationCode", model.ShippingPointCode);
                    array.put(jsonObject);
                }
            }
            PostalId = object.getString("PostalID");
            object.put("ProductList", array);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = object;
            params.url = ApiHelper.URL_CALCULATE_DELIVERY_COST;
            new CalculateSCGDeliveryCostResponse(mActivity, params, new CalculateSCGDeliveryCostResponse.ResponseApi() {
                @Override
                public void onResponse(DeliveryCostModel deliveryCostModel) {
                    if (deliveryCostModel != null && ShareData.cartModel.arLstProductModel.size() > position) {
                        ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = (float) deliveryCostModel.TotalDeliveryCost;
                        calculator();
                        ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = deliveryCostModel.TotalDeliveryCost;
                    }
                }

                @Override
                public void onPrepare() {

                }
            });
        } catch (Exception ex) {
            // Any failure while building the JSON is logged, and no request is sent.
            android.util.Log.e("DialogAddress", "setDownloadListener-->ex = " + ex.toString());
        }
    }


    /**
     * Returns the unit price after the percent, baht and promotion discounts are all taken off.
     * Price 200, 10 percent (20), baht 5 and promotion 20 give 200 - 45 = 155. Callers treat a
     * result of 0 or less as a discount too large to accept.
     */
    private float getPriceAfterDiscount(float discountPercent, float discountAmountBath, float price, float discountPerUnit) {
        float discountDone = 0F;
        float discountAmount = discountAmountBath;
        float discountPercentText = discountPercent;
        discountDone = calculatorDiscountPercent(discountPercentText, price) + discountAmount + discountPerUnit;
        return price - discountDone;
    }

    /**
     * Reads both discount fields of this holder, writes the per-unit price after discounts to
     * tvPriceAfterDiscount and stores it as fPriceNet. It must run before setPriceNet, which
     * expects fPriceNet to hold a unit price.
     */
    private void setPriceNetPerUnit(int position) {
        float discountPercent = (TextUtils.isEmpty(edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(edtDiscountPercent.getText().toString());
        float discountAmount = (TextUtils.isEmpty(edtDiscountBath.getText().toString())) ? 0F : parseDiscount(edtDiscountBath.getText().toString());
        double priceAfterDiscount = getPriceAfterDiscount(
                discountPercent
                , discountAmount
                , utils.convertCurrencyToFloat(ShareData.cartModel.arLstProductModel.get(position).price)
                , (float) getDiscountByPromotion(ShareData.cartModel.arLstProductModel.get(position))
        );

        String priceAfterDiscountText = FormatNumber.format(mActivity, Double.valueOf(priceAfterDiscount));
        tvPriceAfterDiscount.setText(priceAfterDiscountText);
        tvPriceAfterDiscount.invalidate();
        ShareData.cartModel.arLstProductModel.get(position).fPriceNet = (float) priceAfterDiscount;
        ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));
        ((BaseOnActivity) mActivity).Log(tvPriceAfterDiscount.getText().toString());
    }

    /**
     * Multiplies fPriceNet by the amount and stores the product back into fPriceNet, so the field
     * holds the line total afterwards. A unit price of 155 with amount 3 shows 465. Calling it
     * twice without setPriceNetPerUnit in between would multiply again.
     */
    private void setPriceNet(int position) {
        Float fPriceNet = ShareData.cartModel.arLstProductModel.get(position).fPriceNet * ShareData.cartModel.arLstProductModel.get(position).amount;
        tvPriceNet.setText(FormatNumber.format(mActivity, Double.valueOf(fPriceNet.floatValue())));
        tvPriceNet.invalidate();
        ShareData.cartModel.arLstProductModel.get(position).fPriceNet = fPriceNet;
        ((BaseOnActivity) mActivity).Log(tvPriceNet.getText().toString());
    }

    /**
     * Delivery for plant transport is the per-unit plant cost times the amount. A cost of 15 with
     * amount 4 gives 60, which is shown and stored as DeliveryAmount. An amount of 0 stores 0.
     */
    private void setDeliveryPerProduct(int position, TextView tvDeliveryPerProduct) {
        float priceLogistic = ShareData.cartModel.arLstProductModel.get(position).PlantTransportationCost;
        priceLogistic = priceLogistic * ShareData.cartModel.arLstProductModel.get(position).amount;
        tvDeliveryPerProduct.setText(FormatNumber.format(mActivity, Double.valueOf(priceLogistic)));
        ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = priceLogistic;
    }


    /**
     * Returns percent of priceItem. 15 percent of 240 is 36.
     */
    private float calculatorDiscountPercent(float percent, float priceItem) {
        return (percent * priceItem) / 100;
    }

    /**
     * Text that is not a number, such as ".", counts as no discount (0) instead of throwing.
     */
    private float parseDiscount(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the promotion's per-unit discount for the line's current amount. It is 0 when the
     * line has no promotion or no step discount list, so callers can add it without checks.
     */
    private double getDiscountByPromotion(ProductModel productModel) {
        double discountAmount = 0;
        if (productModel.relatedPromotionsModel != null) {
            if (productModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {
                discountAmount += productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit;
            }
        }
        return discountAmount;
    }

    /**
     * Applies a step-discount promotion. It recomputes TotalItemDiscount from this holder's
     * discount fields, stores PromotionDiscountPerUnit, and refreshes the prices. It then shows
     * the promotion discount and sets tvPriceAfterDiscount to price minus that discount alone,
     * replacing the figure setPriceNetPerUnit just wrote. Without step discounts the discount rows
     * are hidden.
     */
    private void calculateDiscountByPromotion(ProductModel productModel, int index) {
        float product_price_before_vat;
        product_price_before_vat = utils.convertCurrencyToInteger(productModel.price);
        if (productModel.relatedPromotionsModel != null && productModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {
            double discountPricePerUnit = getDiscountByPromotion(productModel);
            String sDiscountByPromotion = FormatNumber.formatNum(mActivity, discountPricePerUnit);
            float TotalItemDiscount = updateTotalItemDiscount(
                    (TextUtils.isEmpty(edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(edtDiscountPercent.getText().toString())
                    , (TextUtils.isEmpty(edtDiscountBath.getText().toString())) ? 0F : parseDiscount(edtDiscountBath.getText().toString())
                    , utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(index).price)
                    , ShareData.cartModel.arLstProductModel.get(index).amount
                    , ShareData.cartModel.arLstProductModel.get(index));
            ShareData.cartModel.arLstProductModel.get(index).TotalItemDiscount = TotalItemDiscount;
            ShareData.cartModel.arLstProductModel.get(index).PromotionDiscountPerUnit = getDiscountPricePerUnit(productModel);
            setPriceNetPerUnit(index);
            setPriceNet(index);
            tvDiscountBath.setText(sDiscountByPromotion + " " + "บาท");
            tvPriceAfterDiscount.setText("" + utils.convertToCurrency(product_price_before_vat - (discountPricePerUnit)));

            if (discountPricePerUnit > 0) {
                rlDiscountSubDealer.setVisibility(View.VISIBLE);
                llPricePerNet.setVisibility(View.VISIBLE);
            } else {
                rlDiscountSubDealer.setVisibility(View.GONE);
                llPricePerNet.setVisibility(View.GONE);
            }
            llDiscount.setVisibility(View.VISIBLE);

            // discount
            llRootDiscount.setVisibility(View.VISIBLE);
            rlRootDiscount.setVisibility(View.GONE);

            bindPoint(productModel);
        } else {
            llDiscount.setVisibility(View.GONE);
            rlDiscountSubDealer.setVisibility(View.GONE);
            llPricePerNet.setVisibility(View.GONE);
            rlRootDiscount.setVisibility(View.GONE);
        }

        // When the IsAllowItemDiscount preference is on, the item-discount switch decides the
        // net-per-unit row's visibility, whatever the promotion branch above set.
        if (SharePreferenceManager.getDataBoolean("IsAllowItemDiscount")) {
            if (swDiscountBill.isChecked()) {
                llPricePerNet.setVisibility(View.VISIBLE);
            } else {
                llPricePerNet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like getDiscountByPromotion, but it checks only that a promotion exists, not its step list,
     * and returns a float.
     */
    private float getDiscountPricePerUnit(ProductModel productModel) {
        float discountPricePerUnit = 0F;
        if (productModel != null)
            if (productModel.relatedPromotionsModel != null)
                discountPricePerUnit = (float) productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit;

        return discountPricePerUnit;
    }

    /**
     * Returns the whole line's discount: the baht amount once, plus the percent of price × amount,
     * plus the promotion's per-unit discount × amount. With 5 baht, 10 percent, price 200, amount
     * 3 and a promotion of 20: 5 + 60 + 60 = 125.
     */
    private float updateTotalItemDiscount(float percentDiscount, float amountDiscount, float price, int amount, ProductModel productModel) {
        float fDiscountPricePerUnit = 0F;
        fDiscountPricePerUnit += amountDiscount;
        fDiscountPricePerUnit += calculatorDiscountPercent(percentDiscount, price * amount);
        if (productModel != null)
            if (productModel.relatedPromotionsModel != null)
                fDiscountPricePerUnit += productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit * amount;

        return fDiscountPricePerUnit;
    }

    /**
     * Stores a new quantity for the line and recomputes everything that depends on it, in this
     * order: plant delivery, the promotion discount, TotalItemDiscount, the bill, then the unit
     * and line prices. The promotion runs after the amount is stored because its step discount
     * depends on the amount.
     */
    private void setAmount(int position, String amount, vhProductNew holderProduct) {
        int discriminator = 0;
        // Empty text becomes amount 0, while a typed "0" becomes 1. Any other text must parse as
        // an int, or NumberFormatException reaches the caller.
        if (TextUtils.isEmpty(amount)) {
            discriminator = 0;
        } else if (amount.equals("0")) {
            discriminator = 1;
        } else {
            discriminator = Integer.valueOf(amount);
        }

        // Plant delivery is rescaled only while the plant section is on screen. Amount 5 with a
        // cost of 12 stores 60; amount 0 leaves the bare cost of 12.
        if (holderProduct.llIncludePlantDelivery.getVisibility() == View.VISIBLE) {
            if (holderProduct.tvPlantTransportationCost.getVisibility() == View.VISIBLE) {
                float PlantTransportationCost = ShareData.cartModel.arLstProductModel.get(position).PlantTransportationCost;
                if (discriminator > 0) {
                    PlantTransportationCost = PlantTransportationCost * discriminator;
                }

                ShareData.cartModel.arLstProductModel.get(position).DeliveryAmount = PlantTransportationCost;
            }
        }

        ShareData.cartModel.arLstProductModel.get(position).amount = discriminator;
        ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));
        calculateDiscountByPromotion(ShareData.cartModel.arLstProductModel.get(position), position);

        float discountPercent = (TextUtils.isEmpty(holderProduct.edtDiscountPercent.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountPercent.getText().toString());
        float discountAmount = (TextUtils.isEmpty(holderProduct.edtDiscountBath.getText().toString())) ? 0F : parseDiscount(holderProduct.edtDiscountBath.getText().toString());

        float TotalItemDiscount = updateTotalItemDiscount(discountPercent, discountAmount,
                utils.convertCurrencyToInteger(ShareData.cartModel.arLstProductModel.get(position).price),
                ShareData.cartModel.arLstProductModel.get(position).amount,
                ShareData.cartModel.arLstProductModel.get(position));

        ShareData.cartModel.arLstProductModel.get(position).TotalItemDiscount = TotalItemDiscount;
        calculator();

        setPriceNetPerUnit(position);
        setPriceNet(position);
        ShareData.cartModel.arLstProductModel.set(position, ShareData.cartModel.arLstProductModel.get(position));

        // On phones, the row after the products is refreshed after layout, with the same
        // isComputingLayout guard calculator uses.
        if (!BaseOnActivity.getInstance().isTablet()) {
            int positionReturnProductModel = ShareData.cartModel.arLstProductModel.size() - 1;
            positionReturnProductModel = positionReturnProductModel + 1;
            if (!recyclerView.isComputingLayout())
                adapter.notifyItemChanged((positionReturnProductModel));
        }
    }


    /**
     * Asks for confirmation and then removes the line at positionRemove. On confirm, it first
     * tracks and drops the first matching cart-removal record by matCode. Then it removes the
     * product, redraws the whole list, and either resets the summary and calls onEmptyCart, or
     * recalculates the bill. UpdateCartEvent is posted in both cases.
     */
    private void dialogRemoveItem(final int positionRemove) {
        BaseOnActivity.getInstance().Log("screen width = " + BaseOnActivity.getScreenWidth());
        final Dialog alert = new Dialog(mActivity, R.style.dialog_theme);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.dialog_alert);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is 80 percent of the screen width; on a 1080 px wide screen that is 864 px.
        alert.getWindow().setLayout((int) (BaseOnActivity.getInstance().getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvMessage = alert.findViewById(R.id.tvMessage);
        tvMessage.setText("ยืนยันการลบสินค้าออกจากตะกร้า");
        TextView tvTitle = alert.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
        tvTitle.setText("");
        tvTitle.setVisibility(View.GONE);
        TextView tvConfirm = alert.findViewById(R.id.tvConfirm);
        TextView tvCancel = alert.findViewById(R.id.tvCancel);
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = 0;
                    // The loop stops right after removing an element. Going on with the for-each
                    // after a remove would throw ConcurrentModificationException.
                    for (CartRemoveGAModel model : ShareData.arLstCartRemoveGAModel) {
                        if (model.matCode.equals(ShareData.cartModel.arLstProductModel.get(positionRemove).matCode)) {
                            BaseOnActivity.getInstance().tracker(model.matCode, "CART_REMOVE", "cart remove");
                            ShareData.arLstCartRemoveGAModel.remove(index);
                            break;
                        }
                        index++;
                    }
                    ShareData.cartModel.arLstProductModel.remove(positionRemove);
                    // notifyDataSetChanged rebinds every row, so the positions captured in the
                    // listeners are refreshed after the indexes shift.
                    adapter.notifyDataSetChanged();
                    if (ShareData.cartModel.arLstProductModel.size() <= 0) {
                        ShareData.cartModel.orderSummaryInfoModel = new OrderSummaryInfoModel();
                        mOnItemClickListener.onEmptyCart();
                    } else {
                        calculator();
                    }
                    EventBus.getDefault().post(new UpdateCartEvent());

                    alert.dismiss();
                }
            });
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (alert != null && alert.isShowing())
                        alert.dismiss();
                }
            });
        }

        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows the promotion text in a dialog that cannot be cancelled; only the confirm button
     * closes it.
     */
    private void dialogPromotion(String message) {
        final Dialog alert = new Dialog(mActivity);

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_promotion);
        TextView tvMessage = (TextView) alert
                .findViewById(R.id.tvPromotion);
        tvMessage.setText(message);
        TextView tvConfirm = (TextView) alert.findViewById(R.id.tvConfirm);
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });
        }
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Formats with grouping and exactly two decimals: 1234.5 becomes "1,234.50". Values below 1
     * get no leading zero, so 0.5 gives ".50" and 0 gives ".00".
     */
    private String convertToDouble(double row) {
        String s = "";
        DecimalFormat format = new DecimalFormat("#,###.00");
        s = format.format(row);
        return s;
    }
}
