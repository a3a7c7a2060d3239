/*
 * Binds the summary card for one cart on a purchase detail screen. The constructor looks up every
 * child view, wires the payment-image, approve and reject clicks, and sets first visibility from
 * the sub-dealer flag and the sale order info. blindData then switches the payment block, card,
 * divider and approve menu on or off based on the activity mode, the sub-dealer flag and whether
 * the summary is shown, filling views through bindPayment and bindRemarkReject. bindPayment stores
 * the attachment address that the image click later reads, and setSaleOrderGUID supplies the order
 * id both dialogs send.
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

/**
 * Holds the views of one summary row plus per-bind state: cartModel, urlPayment and SaleOrderGUID
 * are read later by helpers and click listeners, so they reflect the most recent bind or setter
 * call.
 */
public class vhProductSummaryTablet_bk extends RecyclerView.ViewHolder {
    private View vRootLine;
    private ImageView ivChangFamily, ivProduct;
    private TextView tvNameProduct, tvPricePerUnit, tvAmount, tvDiscount, tvSpecialDiscount, tvPriceAfterDiscount,
            tvTypeTransport, tvPriceTransport, tvDateTransport, tvFinal, tvTopic, tvPoint;

    /**
     * Card for the rejection reason; bindRemarkReject shows it only when a reason string exists.
     */
    private CardView cvReject;
    private TextView tvRemarkReject;

    private ImageView ivProductFreeGood;
    private TextView tvPriceFreeGood, tvAmountFreeGood, tvNameProductFreeGood;

    private TextView tvStatusRequest, tvSODealerStatus, tvSOSCGStatus, tvSOSCGStatusText;
    private TextView tvPricePayment, tvDatePayment, tvTimePayment, tvBankPayment, tvRemark;
    private ImageView ivStatusRequest, ivSODealerStatus, ivSOSCGStatus, iv1;
    private TextView tvDateTimePayment;

    private LinearLayout llMenuApprove;
    private Button btnApprove, btnReject;
    private boolean isOrderSubDealer = true;

    private CardView cardView = null;
    private CardView cvInfoPayment = null;
    private LinearLayout llRootLogistic = null, llRootImage = null;
    private RelativeLayout rlFinalPrice = null, rlFinal = null, rlSpecialDiscount = null, rlDiscountPerUnit = null;
    private LinearLayout llPayment = null, llFreeGood = null, llProduct = null;
    private Activity mActivity = null;
    private String[] type_logistic = null;
    /**
     * Order id handed to both dialogs; stays empty until setSaleOrderGUID is called, so a tap
     * before that sends an empty string.
     */
    private String SaleOrderGUID = "";
    /**
     * Attachment address from the latest bindPayment; when it is null or empty the image click
     * does nothing.
     */
    private String urlPayment = "";
    private SaleOrderInfoModel saleOrderInfoModel = null;
    /**
     * Cart from the latest blindData call; setBackground reads its product list size, so it must
     * be bound before that runs.
     */
    private CartModel cartModel = null;

    /**
     * The isSubDealer flag here only sets the first payment visibility, and blindData sets it
     * again on each bind. A null saleOrderInfoModel leaves the approve menu at its layout
     * visibility.
     */
    public vhProductSummaryTablet_bk(View view, Activity activity, SaleOrderInfoModel saleOrderInfoModel, boolean isSubDealer) {
        super(view);

        mActivity = activity;

        vRootLine = view.findViewById(R.id.vLineThin);

        ivChangFamily = (ImageView) view.findViewById(R.id.ivChangFamily);
        ivProduct = (ImageView) view.findViewById(R.id.ivProduct);
        tvNameProduct = (TextView) view.findViewById(R.id.tvNameProduct);
        tvPricePerUnit = (TextView) view.findViewById(R.id.tvPricePerUnit);
        tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
        tvSpecialDiscount = (TextView) view.findViewById(R.id.tvSpecialDiscount);
        tvPriceAfterDiscount = (TextView) view.findViewById(R.id.tvPriceAfterDiscount);
        tvTypeTransport = (TextView) view.findViewById(R.id.tvTransport);
        tvPriceTransport = (TextView) view.findViewById(R.id.tvPriceTransport);
        tvDateTransport = (TextView) view.findViewById(R.id.tvDateTransport);
        tvFinal = (TextView) view.findViewById(R.id.tvFinal);
        tvTopic = (TextView) view.findViewById(R.id.tvTopic);
        tvPoint = (TextView) view.findViewById(R.id.tvPoint);
        llRootLogistic = (LinearLayout) view.findViewById(R.id.llRootLogistic);
        llRootImage = (LinearLayout) view.findViewById(R.id.llRootImage);
        rlFinalPrice = (RelativeLayout) view.findViewById(R.id.rlFinalPrice);
        rlFinal = (RelativeLayout) view.findViewById(R.id.rlFinal);
        rlSpecialDiscount = (RelativeLayout) view.findViewById(R.id.rlSpecialDiscount);
        rlDiscountPerUnit = (RelativeLayout) view.findViewById(R.id.rlDiscountPerUnit);
        cardView = (CardView) view.findViewById(R.id.cardView);
        cvInfoPayment = (CardView) view.findViewById(R.id.cvInfoPayment);

        this.saleOrderInfoModel = saleOrderInfoModel;

        cvReject = (CardView) view.findViewById(R.id.cvReject);
        tvRemarkReject = (TextView) view.findViewById(R.id.tvRemarkReject);

        ivProductFreeGood = (ImageView) view.findViewById(R.id.ivProductFreeGood);
        tvPriceFreeGood = (TextView) view.findViewById(R.id.tvPriceFreeGood);
        tvAmountFreeGood = (TextView) view.findViewById(R.id.tvAmountFreeGood);
        tvNameProductFreeGood = (TextView) view.findViewById(R.id.tvNameProductFreeGood);

        llPayment = (LinearLayout) view.findViewById(R.id.llPayment);
        tvStatusRequest = (TextView) view.findViewById(R.id.tvStatusRequest);
        tvSODealerStatus = (TextView) view.findViewById(R.id.tvSODealerStatus);
        tvSOSCGStatus = (TextView) view.findViewById(R.id.tvSOSCGStatus);
        tvSOSCGStatusText = (TextView) view.findViewById(R.id.tvSOSCGStatusText);
        tvPricePayment = (TextView) view.findViewById(R.id.tvPricePayment);
        tvDatePayment = (TextView) view.findViewById(R.id.tvDatePayment);
        tvTimePayment = (TextView) view.findViewById(R.id.tvTimePayment);
        tvBankPayment = (TextView) view.findViewById(R.id.tvBankPayment);
        tvRemark = (TextView) view.findViewById(R.id.tvRemark);
        ivStatusRequest = (ImageView) view.findViewById(R.id.ivStatusRequest);
        ivSODealerStatus = (ImageView) view.findViewById(R.id.ivSODealerStatus);
        ivSOSCGStatus = (ImageView) view.findViewById(R.id.ivSOSCGStatus);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        // urlPayment is read at click time rather than captured here, so the zoom screen receives
        // whatever the latest bindPayment stored, under the url_report key.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(urlPayment)) {
                    Intent intent = new Intent(activity, activityZoomPic.class);
                    intent.putExtra("url_report", urlPayment);
                    activity.startActivity(intent);
                }
            }
        });
        llMenuApprove = (LinearLayout) view.findViewById(R.id.llMenuApprove);
        llFreeGood = (LinearLayout) view.findViewById(R.id.llFreeGood);
        llProduct = (LinearLayout) view.findViewById(R.id.llProduct);

        btnApprove = (Button) view.findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirm the dialog closes and the host refreshes with the SMS flag set to
                // true; the cast requires the activity to be a PurchaseDetailActivity, or the
                // callback throws ClassCastException.
                DialogRequestApprove dialog = new DialogRequestApprove(activity, new DialogRequestApprove.EventListener() {
                    @Override
                    public void onClickConfirm(Dialog dialog, String guidStatus) {
                        dialog.dismiss();
                        boolean isSentSMS = true;
                        ((PurchaseDetailActivity) mActivity).refresh(isSentSMS);
                    }
                });

                // The dealer name comes from the static ShareData.relatedDealersModel, which must
                // already be set when the button is tapped; the third value is passed empty.
                dialog.setValue(ShareData.relatedDealersModel.DealerName, SaleOrderGUID, "");
                dialog.show();
            }
        });

        btnReject = (Button) view.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reject path mirrors approve, except that it refreshes the host with the SMS
                // flag set to false.
                DialogReject dialog = new DialogReject(activity, new DialogReject.EventListener() {
                    @Override
                    public void onClickReject(Dialog dialog, String guidStatus) {
                        dialog.dismiss();
                        boolean isSentSMS = false;
                        ((PurchaseDetailActivity) mActivity).refresh(isSentSMS);
                    }
                });

                dialog.setValue(SaleOrderGUID);
                dialog.show();
            }
        });

        // The payment block starts visible only for orders that are not from a sub-dealer.
        if (!isSubDealer) {
            llPayment.setVisibility(View.VISIBLE);
        } else {
            llPayment.setVisibility(View.GONE);
        }

        if (this.saleOrderInfoModel != null) {
            if (this.saleOrderInfoModel.ShowApproveRejectButton) {
                llMenuApprove.setVisibility(View.VISIBLE);
            } else {
                llMenuApprove.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable, so the button must have one set there;
     * it is wrapped so the white tint applies without touching the original drawable's tint.
     */
    private void initialTine(Button btn) {
        Drawable bottomDw = btn.getCompoundDrawables()[0];
        bottomDw = DrawableCompat.wrap(bottomDw);
        DrawableCompat.setTintList(bottomDw, ColorStateList.valueOf(Color.WHITE));
        btn.setCompoundDrawables(bottomDw, null, null, null);
    }

    /**
     * Fills the free-goods row either from a product that is itself a free good or from the
     * free-goods promotion attached to a paid product. When the promotion or its free goods are
     * missing, the row is hidden and the method returns before the text views are set, so they
     * keep values from a previous binding.
     */
    private void bindFreeGood(ProductModel pProductModel) {
        String pImageUrl = "";
        String pAmountProduct = "";
        String pNameProduct = "";
        String pPrice = "";

        if (pProductModel.IsFreeGood) {
            pImageUrl = pProductModel.image;
            pAmountProduct = pProductModel.amount + " " + pProductModel.unit;
            pNameProduct = pProductModel.nameProduct;

            // The price string is converted to a number and multiplied by the amount: a price of
            // 120 with amount 3 shows the formatted value of 360, with no currency suffix, unlike
            // the promotion branch.
            Float fPrice = utils.convertCurrencyToInteger(pProductModel.price);
            FormatNumber.formatNum(mActivity, (double) fPrice);
            pPrice += FormatNumber.formatNum(mActivity, (double) (fPrice * pProductModel.amount));
        } else {
            llFreeGood.setVisibility(View.GONE);

            if (pProductModel.relatedPromotionsModel == null)
                return;
            if (pProductModel.relatedPromotionsModel.freeGoods == null)
                return;

            FreeGoodsModel freeGoodsModel = pProductModel.relatedPromotionsModel.freeGoods;

            // Free quantity is the number of whole multiples of the condition times the free
            // quantity per multiple: amount 25, condition 10 and free quantity 2 give floor(2.5) *
            // 2 = 4. The 1d factor makes the division floating point before floor cuts the
            // fraction.
            double tmp = Math.floor(pProductModel.amount / (freeGoodsModel.quantityCondition * 1d)) * freeGoodsModel.freeGoodsQuantity;
            int totalFreeGoodsQuantity = new Double(tmp).intValue();

            // Zero means the amount has not reached the condition, e.g. 7 of 10 gives floor(0.7) =
            // 0, so no free goods are earned and the row is hidden.
            if (totalFreeGoodsQuantity > 0) {
                /** Cost of free goods **/
                double mTotalPriceFreeGoods = (freeGoodsModel.freeGoodsPrice * totalFreeGoodsQuantity);
                // The total is the free-goods unit price times the earned quantity, e.g. 4 items
                // at 50 give 200, and a fixed text suffix is appended after formatting.
                String stringPriceFreeGoods = FormatNumber.formatNum(mActivity, mTotalPriceFreeGoods);

                pPrice = stringPriceFreeGoods + " บาท";
                pNameProduct = freeGoodsModel.name;
                pImageUrl = pProductModel.relatedPromotionsModel.freeGoods.image;
                pAmountProduct = totalFreeGoodsQuantity + " " + freeGoodsModel.unit;

                llFreeGood.setVisibility(View.VISIBLE);
            } else {
                llFreeGood.setVisibility(View.GONE);
            }
        }

        // Reached for free-good products and for promotions with a positive quantity; in the
        // free-good case the row's visibility is left as it was, since only the other branch sets
        // it.
        PicassoTrustAll.download(mActivity, pImageUrl, ivProductFreeGood);
        tvAmountFreeGood.setText(pAmountProduct);
        tvNameProductFreeGood.setText(pNameProduct);
        tvPriceFreeGood.setText(pPrice);
    }

    /**
     * Must be called before either action button is tapped, because both dialogs are given this id
     * when they open.
     */
    public void setSaleOrderGUID(String mSaleOrderGUID) {
        SaleOrderGUID = mSaleOrderGUID;
    }

    /**
     * Only the cart's paymentDetailModel is read here; the rest of the cart is kept for
     * setBackground. In the isPrompPlus mode the payment info card is hidden and only the reject
     * reason is bound; in the other mode payment details are filled and the approve menu is
     * re-checked. When isShowVhSummary is false, views change only for a sub-dealer in the
     * isPrompPlus mode, so in every other case the holder keeps its earlier state.
     */
    public void blindData(CartModel cartModel, final int position, RecyclerView.ViewHolder holder, boolean isSubDealer, boolean isShowVhSummary) {
        this.cartModel = cartModel;

        // The cast requires the hosting activity to extend BaseOnActivity.
        if (((BaseOnActivity) mActivity).isPrompPlus()) {
            if (!isSubDealer) {
                if (isShowVhSummary) {
                    bindRemarkReject(this.saleOrderInfoModel);

                    cvInfoPayment.setVisibility(View.GONE);
                    cardView.setVisibility(View.GONE);
                    llPayment.setVisibility(View.VISIBLE);
                    vRootLine.setVisibility(View.GONE);
                }
            } else {
                cardView.setVisibility(View.GONE);
                llPayment.setVisibility(View.GONE);
                vRootLine.setVisibility(View.GONE);
            }
        } else {
            if (isShowVhSummary) {
                if (!isSubDealer) {
                    // Re-applies the constructor's approve-menu rule on each bind; a null model
                    // leaves the menu unchanged.
                    SaleOrderInfoModel saleOrderInfoModel = this.saleOrderInfoModel;
                    if (saleOrderInfoModel != null) {
                        if (saleOrderInfoModel.ShowApproveRejectButton) {
                            llMenuApprove.setVisibility(View.VISIBLE);
                        } else {
                            llMenuApprove.setVisibility(View.GONE);
                        }
                    }
                    // paymentDetailModel may be null, in which case bindPayment hides the payment
                    // info card and sets nothing else.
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


    /**
     * A null model or a null reason hides the card; an empty but non-null reason still shows it
     * with blank text.
     */
    private void bindRemarkReject(SaleOrderInfoModel saleOrderInfoModel) {
        if (saleOrderInfoModel == null || saleOrderInfoModel.RejectReason == null) {
            cvReject.setVisibility(View.GONE);
            return;
        }
        tvRemarkReject.setText(saleOrderInfoModel.RejectReason);
        cvReject.setVisibility(View.VISIBLE);
    }

    /**
     * On null the card is hidden, and urlPayment and the text views keep their previous values.
     */
    private void bindPayment(PaymentDetailModel paymentDetailModel) {
        if (paymentDetailModel == null) {
            cvInfoPayment.setVisibility(View.GONE);
            return;
        }

        // The amount is formatted, then the same fixed suffix used for free goods is appended.
        String pPrice = FormatNumber.formatNum(mActivity, paymentDetailModel.Amount) + " บาท";
        tvPricePayment.setText(pPrice);

        tvDatePayment.setText(paymentDetailModel.Date);
        tvTimePayment.setText(paymentDetailModel.Date);
        tvBankPayment.setText(paymentDetailModel.BankName);
        tvRemark.setText(paymentDetailModel.Remark);
        // Overwritten even when the attachment is null, which turns the zoom click into a no-op
        // for this order.
        urlPayment = paymentDetailModel.AttachmentImg;

        // The image loads only for a non-null address, so on a null one iv1 keeps whatever it
        // showed before.
        if (paymentDetailModel.AttachmentImg != null)
            PicassoTrustAll.download(mActivity, paymentDetailModel.AttachmentImg, iv1);
    }

    /**
     * Sets margins and divider visibility so the cart's product rows form one group: the first row
     * gets a top margin and a divider, middle rows get no margins and a divider, and the last row
     * gets a bottom margin and no divider. Margins are raw pixel values of 10 and the divider is 3
     * pixels high.
     */
    private void setBackground(int position, CardView cardView, View viewLine) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.left_margin_cart_product), mActivity.getResources().getDisplayMetrics());
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.right_margin_cart_product), mActivity.getResources().getDisplayMetrics());

        params.rightMargin = 10;
        params.leftMargin = 10;

        paramsLine.rightMargin = 10;
        paramsLine.leftMargin = 10;
        viewLine.setLayoutParams(paramsLine);

        // With 4 products: position 0 gets top 10 and a divider, positions 1 and 2 get no margins
        // and a divider, and position 3 gets bottom 10 with no divider. A position outside the
        // list, or an empty list, leaves both margins at 0 and the divider's visibility unchanged.
        if (cartModel.arLstProductModel.size() >= 3) {
            if (position == 0) {
                params.topMargin = 10;
                params.bottomMargin = 0;

                viewLine.setVisibility(View.VISIBLE);
            } else if (position >= 1 && position < cartModel.arLstProductModel.size() - 1) {
                params.topMargin = 0;
                params.bottomMargin = 0;

                viewLine.setVisibility(View.VISIBLE);
            } else if (position == cartModel.arLstProductModel.size() - 1) {
                params.topMargin = 0;
                params.bottomMargin = 10;

                viewLine.setVisibility(View.GONE);
            }
        } else if (cartModel.arLstProductModel.size() == 2) {
            if (position == 0) {
                params.topMargin = 10;
                params.bottomMargin = 0;

                viewLine.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                params.topMargin = 0;
                params.bottomMargin = 10;

                viewLine.setVisibility(View.GONE);
            }
        } else if (cartModel.arLstProductModel.size() == 1) {
            params.topMargin = 10;
            params.bottomMargin = 10;
            viewLine.setVisibility(View.GONE);
        }

        cardView.setLayoutParams(params);
    }

    /**
     * Groups thousands and always prints two decimals with no forced integer digit: 1234.5 becomes
     * 1,234.50 and 0.5 becomes .50, rounding half-even.
     */
    private String convertToDouble(double number) {
        DecimalFormat df = new DecimalFormat("#,###.00");
        String price = df.format(number);
        return price;
    }
}
