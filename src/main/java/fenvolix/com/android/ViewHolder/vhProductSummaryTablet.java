/*
 * Shows the summary row of a purchase order on tablet layouts. The constructor looks up the views
 * and wires three click handlers: the payment slip image, approve and reject. It then sets the
 * starting visibility of the payment and approve sections from its isPrompPlus argument and the
 * sale order model. blindData later sets visibility again from the activity's own isPrompPlus, the
 * offline flag and isVisible, and fills in the reject remark and payment details. bindPayment
 * stores the slip URL that the image click opens. The dialogs use whatever GUID setSaleOrderGUID
 * stored last, or an empty string if it was never called.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.Dialog.DialogReject;
import fenvolix.com.android.Dialog.DialogRequestApprove;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.PurchaseDetailActivity;
import fenvolix.com.android.activity.activityZoomPic;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.PaymentDetailModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.SaleOrderInfoModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class vhProductSummaryTablet extends RecyclerView.ViewHolder{
    private boolean isOrderSubDealer = true;
    private ImageView ivProduct;
    private TextView tvNameProduct;
    private TextView tvPricePerUnit;
    private TextView tvAmount;
    private TextView tvDiscount;
    private TextView tvSpecialDiscount;
    private TextView tvPriceAfterDiscount;
    private TextView tvTypeTransport = null;
    private TextView tvPriceTransport = null;
    private TextView tvDateTransport = null;
    private TextView tvFinal = null;
    private TextView tvTopic = null;
    private TextView tvPoint = null;
    private CardView cardView = null;
    private CardView cvInfoPayment = null;
    private CardView cvReject = null;
    private TextView tvRemarkReject = null;
    private ImageView ivProductFreeGood = null;
    private TextView tvPriceFreeGood = null;
    private TextView tvAmountFreeGood = null;
    private TextView tvNameProductFreeGood = null;
    private TextView tvStatusRequest = null;
    private TextView tvSODealerStatus = null;
    private TextView tvSOSCGStatus = null;
    private TextView tvSOSCGStatusText = null;
    private TextView tvDateTimePayment;
    private TextView tvPricePayment = null;
    private TextView tvDatePayment = null;
    private TextView tvTimePayment = null;
    private TextView tvBankPayment = null;
    private TextView tvRemark = null;
    private ImageView ivStatusRequest = null;
    private ImageView ivSODealerStatus = null;
    private ImageView ivSOSCGStatus = null;
    private ImageView iv1 = null;
    private LinearLayout llMenuApprove = null;
    private LinearLayout llRootLogistic = null;
    private LinearLayout llRootImage = null;
    private RelativeLayout rlFinalPrice = null;
    private RelativeLayout rlFinal = null;
    private RelativeLayout rlSpecialDiscount = null;
    private RelativeLayout rlDiscountPerUnit = null;
    private LinearLayout llPayment = null;
    private LinearLayout llFreeGood = null;
    private LinearLayout llProduct = null;
    private View vRootLine;
    private Button btnApprove;
    private Button btnReject;
    private Activity mActivity = null;
    private String[] type_logistic = null;
    /**
     * Sent to both the approve and reject dialogs, and replaced only through setSaleOrderGUID.
     */
    private String SaleOrderGUID ="";
    /**
     * Written by bindPayment and read by the iv1 click handler; while it is empty or null,
     * clicking the image does nothing.
     */
    private String urlPayment = "";
    private SaleOrderInfoModel saleOrderInfoModel = null;
    /**
     * Kept by blindData so setBackground can read the product list size.
     */
    private CartModel cartModel = null;

    public vhProductSummaryTablet(View itemView, Activity activity, SaleOrderInfoModel model, boolean isPrompPlus) {
        super(itemView);
        this.mActivity = activity;

        vRootLine =  (View) itemView.findViewById(R.id.vLineThin);

        ivProduct = (ImageView) itemView.findViewById(R.id.ivProduct);
        tvNameProduct = (TextView) itemView.findViewById(R.id.tvNameProduct);
        tvPricePerUnit = (TextView) itemView.findViewById(R.id.tvPricePerUnit);
        tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
        tvDiscount = (TextView) itemView.findViewById(R.id.tvDiscount);
        tvSpecialDiscount = (TextView) itemView.findViewById(R.id.tvSpecialDiscount);
        tvPriceAfterDiscount = (TextView) itemView.findViewById(R.id.tvPriceAfterDiscount);
        tvTypeTransport = (TextView) itemView.findViewById(R.id.tvTransport);
        tvPriceTransport  = (TextView) itemView.findViewById(R.id.tvPriceTransport);
        tvDateTransport  = (TextView) itemView.findViewById(R.id.tvDateTransport);
        tvFinal  = (TextView) itemView.findViewById(R.id.tvFinal);
        tvTopic  = (TextView) itemView.findViewById(R.id.tvTopic);
        tvPoint   = (TextView) itemView.findViewById(R.id.tvPoint);
        llRootLogistic   = (LinearLayout) itemView.findViewById(R.id.llRootLogistic);
        llRootImage   = (LinearLayout) itemView.findViewById(R.id.llRootImage);
        rlFinalPrice   = (RelativeLayout) itemView.findViewById(R.id.rlFinalPrice);
        rlFinal   = (RelativeLayout) itemView.findViewById(R.id.rlFinal);
        rlSpecialDiscount   = (RelativeLayout) itemView.findViewById(R.id.rlSpecialDiscount);
        rlDiscountPerUnit   = (RelativeLayout) itemView.findViewById(R.id.rlDiscountPerUnit);

        cardView = (CardView) itemView.findViewById(R.id.cardView);
        cvInfoPayment = (CardView) itemView.findViewById(R.id.cvInfoPayment);

        this.saleOrderInfoModel = model;
        cvReject  = (CardView) itemView.findViewById(R.id.cvReject);
        tvRemarkReject = (TextView) itemView.findViewById(R.id.tvRemarkReject);

        ivProductFreeGood = (ImageView) itemView.findViewById(R.id.ivProductFreeGood);
        tvPriceFreeGood = (TextView) itemView.findViewById(R.id.tvPriceFreeGood);
        tvAmountFreeGood = (TextView) itemView.findViewById(R.id.tvAmountFreeGood);
        tvNameProductFreeGood  = (TextView) itemView.findViewById(R.id.tvNameProductFreeGood);
        llPayment = (LinearLayout) itemView.findViewById(R.id.llPayment);
        tvStatusRequest = (TextView) itemView.findViewById(R.id.tvStatusRequest);
        tvSODealerStatus = (TextView) itemView.findViewById(R.id.tvSODealerStatus);
        tvSOSCGStatus = (TextView) itemView.findViewById(R.id.tvSOSCGStatus);
        tvSOSCGStatusText = (TextView) itemView.findViewById(R.id.tvSOSCGStatusText);
        tvPricePayment = (TextView) itemView.findViewById(R.id.tvPricePayment);
        tvDatePayment = (TextView) itemView.findViewById(R.id.tvDatePayment);
        tvTimePayment = (TextView) itemView.findViewById(R.id.tvTimePayment);
        tvBankPayment = (TextView) itemView.findViewById(R.id.tvBankPayment);
        tvRemark = (TextView) itemView.findViewById(R.id.tvRemark);
        ivStatusRequest  = (ImageView) itemView.findViewById(R.id.ivStatusRequest);
        ivSODealerStatus  = (ImageView) itemView.findViewById(R.id.ivSODealerStatus);
        ivSOSCGStatus  = (ImageView) itemView.findViewById(R.id.ivSOSCGStatus);
        iv1 = (ImageView)  itemView.findViewById(R.id.iv1);
        // Opens the zoom screen only when a slip URL has been bound, and passes it under the
        // "url_report" extra.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(urlPayment)){
                    Intent intent = new Intent(activity, activityZoomPic.class);
                    intent.putExtra("url_report", urlPayment);
                    activity.startActivity(intent);
                }
            }
        });

        llMenuApprove = (LinearLayout) itemView.findViewById(R.id.llMenuApprove);
        llFreeGood = (LinearLayout) itemView.findViewById(R.id.llFreeGood);
        llProduct = (LinearLayout) itemView.findViewById(R.id.llProduct);

        btnApprove = (Button) itemView.findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogRequestApprove dialog = new DialogRequestApprove(activity, new DialogRequestApprove.EventListener() {
                    @Override
                    public void onClickConfirm(Dialog dialog,String value) {
                        dialog.dismiss();
                        ((PurchaseDetailActivity)mActivity).refresh(true);
                    }
                });

                // Passes the dealer name from the shared related-dealers model, the stored GUID
                // and an empty third value.
                dialog.setValue(ShareData.relatedDealersModel.DealerName, SaleOrderGUID,"");
                dialog.show();
            }
        });

        btnReject = (Button) itemView.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogReject dialog = new DialogReject(activity, new DialogReject.EventListener() {
                    @Override
                    public void onClickReject(Dialog dialog, String value) {
                        dialog.dismiss();
                        ((PurchaseDetailActivity)mActivity).refresh(false);
                    }
                });

                // Only the GUID is given to the reject dialog.
                dialog.setValue(SaleOrderGUID);
                dialog.show();
            }
        });

        // This starting state can be overridden later by blindData.
        if(!isPrompPlus){
            llPayment.setVisibility(View.VISIBLE);
        }else{
            llPayment.setVisibility(View.GONE);
        }

        // If the model is null, llMenuApprove keeps its visibility from the layout.
        if(this.saleOrderInfoModel!=null){
            if(this.saleOrderInfoModel.ShowApproveRejectButton){
                llMenuApprove.setVisibility(View.VISIBLE);
            }else{
                llMenuApprove.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Takes the left compound drawable (index 0), wraps it, tints it white and sets it back as the
     * left drawable, clearing the other three sides.
     */
    private void initialTine(Button btn){
        Drawable img = DrawableCompat.wrap(btn.getCompoundDrawables()[0]);
        DrawableCompat.setTintList(img, ColorStateList.valueOf(Color.WHITE));
        btn.setCompoundDrawables(img, null, null, null);
    }

    /**
     * Fills the free-goods block in one of two ways. If the product is itself a free good, its own
     * image, amount with unit, name and price times amount are shown. Otherwise the free quantity
     * comes from the product's promotion.
     */
    private void bindFreeGood(ProductModel productModel){
        String imageUrl = "";
        String amount = "";
        String priceSum = "";
        String name = "";

        if (productModel.IsFreeGood) {
            imageUrl = productModel.image;
            amount = productModel.amount + " " + productModel.unit;
            name = productModel.nameProduct;
            // The product's price is turned into a Float so it can be multiplied by the amount.
            Float price = utils.convertCurrencyToInteger(productModel.price);
            Double sum = Double.valueOf(price) ;
            FormatNumber.formatNum(mActivity, sum);
            priceSum = FormatNumber.formatNum(mActivity, (double) (price * productModel.amount));
            priceSum = priceSum + "";

        }else{
            // The block is hidden first, so an early return below leaves it hidden while its old
            // texts stay in place.
            llFreeGood.setVisibility(View.GONE);
            if(productModel.relatedPromotionsModel == null) return;
            if(productModel.relatedPromotionsModel.freeGoods == null) return;

            FreeGoodsModel freeGoodsModel =  productModel.relatedPromotionsModel.freeGoods;
            double op1 = productModel.amount;
            double op2 = freeGoodsModel.quantityCondition;
            // Counts the full condition groups reached. For example, amount 7 with condition 3
            // gives floor(2.33) = 2, and times freeGoodsQuantity 2 gives 4 free units. A condition
            // of 0 makes the result non-finite, and intValue then turns Infinity into
            // Integer.MAX_VALUE and NaN into 0.
            double op4 = Math.floor(op1 / (op2 * 1.0));
            double op5 = freeGoodsModel.freeGoodsQuantity;
            Double newCalDiscount = op4 * op5;
            int discount_int = newCalDiscount.intValue();
            if(discount_int> 0 ){
                imageUrl = productModel.relatedPromotionsModel.freeGoods.image;
                amount = discount_int +" "+ freeGoodsModel.unit;

                name = freeGoodsModel.name;

                // The total value is the unit price of the free item times the free count, with a
                // currency suffix added after a space.
                priceSum = FormatNumber.formatNum(mActivity, freeGoodsModel.freeGoodsPrice*((double)discount_int));
                priceSum = priceSum + " บาท";
                llFreeGood.setVisibility(View.VISIBLE);
            }else{
                llFreeGood.setVisibility(View.GONE);
            }
        }
        // This runs in both branches, so when no free goods are earned the fields are set to empty
        // strings and the image is requested with an empty URL.
        PicassoTrustAll.download(mActivity, imageUrl, ivProductFreeGood);
        tvAmountFreeGood.setText(amount);
        tvNameProductFreeGood.setText(name);
        tvPriceFreeGood.setText(priceSum);
    }

    public void setSaleOrderGUID(String str){
        this.SaleOrderGUID = str;
    }

    /**
     * The position and holder parameters are not read here. Which views are shown depends on three
     * things: the activity's isPrompPlus (the activity must be a BaseOnActivity), the offline flag
     * and isVisible. When isVisible is false in online PrompPlus mode, or in any non-PrompPlus
     * mode, nothing changes.
     */
    public void blindData(CartModel cartModel, int position, RecyclerView.ViewHolder holder, boolean isOffline, boolean isVisible){
        this.cartModel = cartModel;

        if(((BaseOnActivity)mActivity).isPrompPlus()){
            if(!isOffline){
                if(isVisible){
                    // In online PrompPlus mode the payment card and the main card are hidden.
                    // Payment details are not bound, but the reject remark is.
                    bindRemarkReject(this.saleOrderInfoModel);
                    cvInfoPayment.setVisibility(View.GONE);
                    cardView.setVisibility(View.GONE);
                    llPayment.setVisibility(View.VISIBLE);
                    vRootLine.setVisibility(View.GONE);
                }
            }else{
                // In offline PrompPlus mode the main card, the payment section and the divider are
                // hidden no matter what isVisible is.
                cardView.setVisibility(View.GONE);
                llPayment.setVisibility(View.GONE);
                vRootLine.setVisibility(View.GONE);
            }
        }else {
            if (isVisible) {
                if (!isOffline) {
                    if (this.saleOrderInfoModel != null) {
                        if (this.saleOrderInfoModel.ShowApproveRejectButton) {
                            llMenuApprove.setVisibility(View.VISIBLE);
                        } else {
                            llMenuApprove.setVisibility(View.GONE);
                        }
                    }
                    // This path needs a non-null cartModel, because paymentDetailModel is read
                    // from it directly.
                    bindPayment(cartModel.paymentDetailModel);
                    bindRemarkReject(this.saleOrderInfoModel);
                    cardView.setVisibility(View.GONE);
                    llPayment.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.GONE);
                    llPayment.setVisibility(View.GONE);
                }
                vRootLine.setVisibility(View.GONE);
            }
        }
    }

    private void bindRemarkReject(SaleOrderInfoModel saleOrderInfoModel){

        // A null model or a null reason hides the card. An empty reason still shows it.
        if(saleOrderInfoModel == null || saleOrderInfoModel.RejectReason == null){
            cvReject.setVisibility(View.GONE);
        }else{
            tvRemarkReject.setText(saleOrderInfoModel.RejectReason);
            cvReject.setVisibility(View.VISIBLE);
        }

    }

    private void bindPayment(PaymentDetailModel paymentDetailModel){
        // Returning here skips urlPayment, so the slip URL from an earlier bind is kept. This
        // method never makes cvInfoPayment visible; it only fills its fields.
        if (paymentDetailModel == null) {
            cvInfoPayment.setVisibility(View.GONE);
            return;
        }

        // For example, an Amount of 1500 is shown as the formatted number followed by the currency
        // suffix.
        String priceText = ""+ FormatNumber.formatNum(mActivity, paymentDetailModel.Amount) + " บาท";
        tvPricePayment.setText(priceText);
        tvDatePayment.setText(paymentDetailModel.Date);
        tvTimePayment.setText(paymentDetailModel.Time);
        tvBankPayment.setText(paymentDetailModel.BankName);
        tvRemark.setText(paymentDetailModel.Remark);
        // The URL is stored even when it is null, which the click handler treats as empty. The
        // image is downloaded only when the URL is non-null.
        urlPayment = paymentDetailModel.AttachmentImg;
        if(paymentDetailModel.AttachmentImg != null){
            PicassoTrustAll.download(mActivity,  paymentDetailModel.AttachmentImg, iv1);
        }
    }

    /**
     * Sets the card's margins by where the row sits in cartModel.arLstProductModel. The first row
     * gets a top margin, the last row gets a bottom margin and loses its divider, and middle rows
     * get neither. Margins are raw pixel values.
     */
    private void setBackground(int position, CardView cardView, View vLineThin) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The divider is 3 pixels high, with the same 10-pixel side margins as the card.
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                3
        );

        float value1 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mActivity.getResources().getDimension(R.dimen.left_margin_cart_product),
                mActivity.getResources().getDisplayMetrics());

        float value2 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                mActivity.getResources().getDimension(R.dimen.right_margin_cart_product),
                mActivity.getResources().getDisplayMetrics());

        params.rightMargin = 10;
        params.leftMargin = 10;

        paramsLine.rightMargin = 10;
        paramsLine.leftMargin = 10;

        vLineThin.setLayoutParams(paramsLine);

        // With 4 items, position 0 gets top 10, positions 1 and 2 get 0, and position 3 gets
        // bottom 10 with no divider. A position outside the list leaves top and bottom at 0.
        if(cartModel.arLstProductModel.size() >= 3) {
            if (position == 0) { //first
                params.topMargin = 10;
                params.bottomMargin = 0;
                vLineThin.setVisibility(View.VISIBLE);

            } else if (position >= 1 && position < (cartModel.arLstProductModel.size() - 1)) {//normal

                params.topMargin = 0;
                params.bottomMargin = 0;
                vLineThin.setVisibility(View.VISIBLE);
            } else if (position == cartModel.arLstProductModel.size() - 1) { //last
                params.topMargin = 0;
                params.bottomMargin = 10;
                vLineThin.setVisibility(View.GONE);
            }
        }else if(cartModel.arLstProductModel.size() == 2) {
            if (position == 0) { //first
                params.topMargin = 10;
                params.bottomMargin = 0;
                vLineThin.setVisibility(View.VISIBLE);

            }else if (position == cartModel.arLstProductModel.size()-1) { //last
                params.topMargin = 0;
                params.bottomMargin = 10;
                vLineThin.setVisibility(View.GONE);
            }
        }else if(cartModel.arLstProductModel.size() == 1){
            params.topMargin = 10;
            params.bottomMargin = 10;
            vLineThin.setVisibility(View.GONE);
        }


        cardView.setLayoutParams(params);
    }

    /**
     * Formats with thousands grouping and always two decimals, using the default locale's symbols
     * and half-even rounding. For example, 1234.5 becomes "1,234.50", and 0.5 becomes ".50"
     * because the pattern has no required integer digit.
     */
    private String convertToDouble(double value) {
        String pattern = "#,###.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        String format = decimalFormat.format(value);
        return format;
    }
}
