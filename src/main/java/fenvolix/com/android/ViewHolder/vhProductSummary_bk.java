/*
 * Shows one product row of an order summary or order list and, on the first row, the order's extra
 * sections: payment info, reject remark and the approve/reject menu. The constructor finds every
 * view, stores the order model and wires three click handlers. The handlers read SaleOrderGUID and
 * urlPayment, which are filled later by setSaleOrderGUID and bindPayment. blindData picks which
 * sections show from the activity mode, dealer or sub-dealer, summary flag and row position. It
 * then fills prices, discounts, points, free goods and delivery, and calls setBackground, which
 * shapes the card from the cartModel that blindData stored.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import fenvolix.com.android.model.StepDiscountAmountModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class vhProductSummary_bk extends RecyclerView.ViewHolder {
    private View vRootLine;
    private boolean isOrderSubDealer = true;
    private ImageView ivChangFamily;
    private TextView tvNameProduct;
    private TextView tvPricePerUnit; // 14,000.00 บาท(สำหรับหัวรถ)
    private TextView tvAmount;
    private ImageView ivProduct;
    private TextView tvDiscount; // ส่วนลดหัวรถ 1,680.00
    private TextView tvSpecialDiscount; // ส่วนลดโปรโมชั่นพิเศษ 1,300.00 บาท
    private TextView tvPriceAfterDiscount; // หัวรถ + ก๊าซ 5.17 บาท
    private TextView tvTypeTransport; // ขนใหญ่ โกดังหนองแค กทม
    private TextView tvPriceTransport;
    private TextView tvDateTransport;
    private TextView tvFinal;
    private TextView tvDateTimePayment;
    private TextView tvTopic;
    private TextView tvPoint;
    private CardView cvReject;
    private TextView tvRemarkReject;
    private ImageView ivProductFreeGood;
    private TextView tvPriceFreeGood;
    private TextView tvAmountFreeGood;
    private TextView tvNameProductFreeGood;
    private TextView tvStatusRequest;
    private TextView tvSODealerStatus;
    private TextView tvSOSCGStatus;
    private TextView tvSOSCGStatusText;
    private TextView tvPricePayment;
    private TextView tvDatePayment;
    private TextView tvTimePayment;
    private TextView tvBankPayment;
    private TextView tvRemark;
    private ImageView ivStatusRequest;
    private ImageView ivSODealerStatus;
    private ImageView ivSOSCGStatus;
    private ImageView iv1;

    private CardView cardView = null;
    private CardView cvInfoPayment = null;
    private LinearLayout llRootLogistic = null;
    private LinearLayout llRootImage = null;
    private RelativeLayout rlFinalPrice = null;
    private RelativeLayout rlFinal = null;
    private RelativeLayout rlSpecialDiscount = null;
    private RelativeLayout rlDiscountPerUnit = null;
    private LinearLayout llPayment = null;
    private LinearLayout llFreeGood = null;
    private LinearLayout llProduct = null;

    /**
     * Cast to BaseOnActivity in blindData and to PurchaseDetailActivity in the dialog callbacks,
     * so the host activity has to be both types or those casts throw ClassCastException.
     */
    private Activity mActivity = null;
    private String type_logistic[] = null;
    /**
     * Stays empty until setSaleOrderGUID is called, and both dialogs read it at click time, so the
     * caller must set it before the user can press approve or reject.
     */
    private String SaleOrderGUID = "";
    /**
     * Written only by bindPayment from AttachmentImg, possibly as null. The iv1 click checks it
     * with TextUtils.isEmpty, so a null or empty value makes the tap do nothing.
     */
    private String urlPayment = "";
    /**
     * Comes from the constructor and may be null. It decides whether the approve/reject menu shows
     * and supplies the reject reason.
     */
    private SaleOrderInfoModel saleOrderInfoModel = null;
    /**
     * Set on each blindData call before setBackground reads the list size from it, so
     * setBackground must not run before the first bind.
     */
    private CartModel cartModel = null;

    private LinearLayout llMenuApprove;
    private Button btnApprove;
    private Button btnReject;

    /**
     * Does all findViewById lookups once per holder, so later binds only change text and
     * visibility. data and isSubDealer set the first visibility of the payment and approve
     * sections, and blindData may change them again.
     */
    public vhProductSummary_bk(View v, Activity mAc, SaleOrderInfoModel data, boolean isSubDealer) {
        super(v);
        mActivity = mAc;

        vRootLine = (View) v.findViewById(R.id.vLineThin);
        ivChangFamily = (ImageView) v.findViewById(R.id.ivChangFamily);
        ivProduct = (ImageView) v.findViewById(R.id.ivProduct);
        tvNameProduct = (TextView) v.findViewById(R.id.tvNameProduct);
        tvPricePerUnit = (TextView) v.findViewById(R.id.tvPricePerUnit);
        tvAmount = (TextView) v.findViewById(R.id.tvAmount);
        tvDiscount = (TextView) v.findViewById(R.id.tvDiscount);
        tvSpecialDiscount = (TextView) v.findViewById(R.id.tvSpecialDiscount);
        tvPriceAfterDiscount = (TextView) v.findViewById(R.id.tvPriceAfterDiscount);
        tvTypeTransport = (TextView) v.findViewById(R.id.tvTransport);
        tvPriceTransport = (TextView) v.findViewById(R.id.tvPriceTransport);
        tvDateTransport = (TextView) v.findViewById(R.id.tvDateTransport);
        tvFinal = (TextView) v.findViewById(R.id.tvFinal);
        tvTopic = (TextView) v.findViewById(R.id.tvTopic);
        tvPoint = (TextView) v.findViewById(R.id.tvPoint);
        llRootLogistic = (LinearLayout) v.findViewById(R.id.llRootLogistic);
        llRootImage = (LinearLayout) v.findViewById(R.id.llRootImage);
        rlFinalPrice = (RelativeLayout) v.findViewById(R.id.rlFinalPrice);
        rlFinal = (RelativeLayout) v.findViewById(R.id.rlFinal);
        rlSpecialDiscount = (RelativeLayout) v.findViewById(R.id.rlSpecialDiscount);
        rlDiscountPerUnit = (RelativeLayout) v.findViewById(R.id.rlDiscountPerUnit);
        cardView = (CardView) v.findViewById(R.id.cardView);
        cvInfoPayment = (CardView) v.findViewById(R.id.cvInfoPayment);

        saleOrderInfoModel = data;

        cvReject = (CardView) v.findViewById(R.id.cvReject);
        tvRemarkReject = (TextView) v.findViewById(R.id.tvRemarkReject);
        ivProductFreeGood = (ImageView) v.findViewById(R.id.ivProductFreeGood);
        tvPriceFreeGood = (TextView) v.findViewById(R.id.tvPriceFreeGood);
        tvAmountFreeGood = (TextView) v.findViewById(R.id.tvAmountFreeGood);
        tvNameProductFreeGood = (TextView) v.findViewById(R.id.tvNameProductFreeGood);

        llPayment = v.findViewById(R.id.llPayment);
        tvStatusRequest = v.findViewById(R.id.tvStatusRequest); // สถานะคำขอ
        tvSODealerStatus = v.findViewById(R.id.tvSODealerStatus); // สถานะบันทึกใบสั่งซื้อ
        tvSOSCGStatus = v.findViewById(R.id.tvSOSCGStatus); // สถานะบันทึกใบสั่งซื่อที่ SCG
        tvSOSCGStatusText = v.findViewById(R.id.tvSOSCGStatusText);
        tvPricePayment = v.findViewById(R.id.tvPricePayment);
        tvDatePayment = v.findViewById(R.id.tvDatePayment);
        tvTimePayment = v.findViewById(R.id.tvTimePayment);
        tvBankPayment = v.findViewById(R.id.tvBankPayment);
        tvRemark = v.findViewById(R.id.tvRemark);
        ivStatusRequest = v.findViewById(R.id.ivStatusRequest);
        ivSODealerStatus = v.findViewById(R.id.ivSODealerStatus);
        ivSOSCGStatus = v.findViewById(R.id.ivSOSCGStatus);
        iv1 = v.findViewById(R.id.iv1);
        // Opens the zoom screen for the payment attachment, passing the url under the "url_report"
        // extra. It does this only after bindPayment has stored a non-empty url.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(urlPayment)) {
                    Intent mIntent = new Intent(mAc, activityZoomPic.class);
                    mIntent.putExtra("url_report", urlPayment);
                    mAc.startActivity(mIntent);
                }
            }
        });
        llMenuApprove = v.findViewById(R.id.llMenuApprove);
        llFreeGood = v.findViewById(R.id.llFreeGood);
        llProduct = v.findViewById(R.id.llProduct);
        btnApprove = v.findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after the dialog confirms. It logs a tracker event, closes the
                // dialog, then asks the host PurchaseDetailActivity to refresh with true. The
                // reject path below passes false.
                DialogRequestApprove dialogRequestApprove = new DialogRequestApprove(mAc, new DialogRequestApprove.EventListener() {
                    @Override
                    public void onClickConfirm(Dialog dialog, String remark) {
                        BaseOnActivity.getInstance().tracker("approve", "ORDER", "approve");
                        dialog.dismiss();
                        ((PurchaseDetailActivity)mActivity).refresh(true);
                    }
                });
                // The dealer name is read from the static ShareData.relatedDealersModel at click
                // time, so that model must be non-null then or the click throws
                // NullPointerException.
                dialogRequestApprove.setValue(ShareData.relatedDealersModel.DealerName, SaleOrderGUID, "");
                dialogRequestApprove.show();
            }
        });
        btnReject = v.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogReject dialogReject = new DialogReject(mAc, new DialogReject.EventListener() {
                    @Override
                    public void onClickReject(Dialog dialog, String remark) {
                        BaseOnActivity.getInstance().tracker("reject", "ORDER", "approve");
                        dialog.dismiss();
                        ((PurchaseDetailActivity)mActivity).refresh(false);
                    }
                });
                dialogReject.setValue(SaleOrderGUID);
                dialogReject.show();
            }
        });

        // The payment block starts visible for a dealer (isSubDealer false) and hidden for a
        // sub-dealer.
        if (!isSubDealer) { // false = dealer
            llPayment.setVisibility(View.VISIBLE);
        } else llPayment.setVisibility(View.GONE);

        // When data is null the approve menu keeps whatever visibility the layout gives it.
        if (saleOrderInfoModel != null) {
            if (saleOrderInfoModel.ShowApproveRejectButton) {
                llMenuApprove.setVisibility(View.VISIBLE);
            } else {
                llMenuApprove.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the free-good block by one of two paths. If the product is itself a free good, it uses
     * the product's own image, name, amount and unit price times amount. Otherwise it works out
     * the promotion's earned free units: freeGoodsQuantity times floor(amount /
     * quantityCondition). For example, condition 10, free quantity 2 and amount 25 give floor(2.5)
     * = 2, times 2 = 4 units, priced at freeGoodsPrice times 4.
     */
    private void bindFreeGood(ProductModel productModel) {
        String url;
        String tvAmountFree;
        String tvPriceFree;
        String tvNameFree;
        if (productModel.IsFreeGood) {
            url = productModel.image;
            tvAmountFree = productModel.amount+" "+productModel.unit;
            tvNameFree = productModel.nameProduct;
            // The price string becomes a Float and is widened to double. The shown total is unit
            // price times amount, with no currency suffix added on this path.
            Float price = utils.convertCurrencyToInteger(productModel.price);
            String priceAll = FormatNumber.formatNum(mActivity, (double) price);
            priceAll = ""+FormatNumber.formatNum(mActivity, (double) (price*productModel.amount));
            tvPriceFree = priceAll;
        } else {
            llFreeGood.setVisibility(View.GONE);
            // These early returns happen after llFreeGood is hidden, so the free-good views keep
            // the text and image from the holder's previous binding.
            if (productModel.relatedPromotionsModel == null) return;
            if (productModel.relatedPromotionsModel.freeGoods == null) return;
            FreeGoodsModel freeGoodsModel = productModel.relatedPromotionsModel.freeGoods;
            // A quantityCondition of 0 makes the quotient infinite or NaN. intValue then turns
            // these into Integer.MAX_VALUE or 0 instead of throwing.
            double freeGood = freeGoodsModel.quantityCondition * 1.0;
            double f1 = productModel.amount / freeGood;
            double all = freeGoodsModel.freeGoodsQuantity * Math.floor(f1);
            Double d = new Double(all);
            int count = d.intValue();
            // Only a whole number of earned units above zero shows the block. Amount 9 with
            // condition 10 gives floor(0.9) = 0, so every text is cleared and the block is hidden.
            if (count > 0) { // ถ้า Condition ถูกต้อง
                tvPriceFree = FormatNumber.formatNum(mActivity, freeGoodsModel.freeGoodsPrice * (double) count) + " บาท";
                url = productModel.relatedPromotionsModel.freeGoods.image;
                tvAmountFree = count+" "+freeGoodsModel.unit;
                tvNameFree = freeGoodsModel.name;
                llFreeGood.setVisibility(View.VISIBLE);
            } else { // ถ้า Condition ไม่ถูกต้อง
                llFreeGood.setVisibility(View.GONE);
                url = "";
                tvAmountFree = "";
                tvNameFree = "";
                tvPriceFree = "";
            }
        }

        // Every path that reaches here has set all four values, so the image and text views are
        // always overwritten, with an empty url and empty text when nothing was earned.
        PicassoTrustAll.download(mActivity, url, ivProductFreeGood);
        tvAmountFreeGood.setText(tvAmountFree);
        tvNameProductFreeGood.setText(tvNameFree);
        tvPriceFreeGood.setText(tvPriceFree);
    }

    /**
     * Holds the GUID that both dialogs receive. It is kept apart from the constructor, so the
     * adapter can supply it per bind.
     */
    public void setSaleOrderGUID(String GUID) {
        SaleOrderGUID = GUID;
    }

    /**
     * Binds the row at position in mCartModelAll.arLstProductModel and silently does nothing when
     * position is past the end. mHolder is cast to vhProductSummary_bk, and most product views are
     * written through it, while the section toggles use this holder's own fields. The method first
     * sets section visibility, then the product or free-good content, then the divider and the
     * card margins.
     */
    public void blindData(CartModel mCartModelAll, int position, RecyclerView.ViewHolder mHolder, boolean isSubDealer, boolean isSummary) {
        if (position <= mCartModelAll.arLstProductModel.size() - 1) {
            cartModel = mCartModelAll;
            // In this mode only dealers get section changes. A sub-dealer row leaves the payment,
            // reject and card visibility as the constructor or the previous bind left them.
            if (((BaseOnActivity)mActivity).isPrompPlus()) {
                if (!isSubDealer) {
                    if (isSummary) {
                        // In the summary the first row shows the payment block and hides the
                        // payment card. The cvReject call comes after bindRemarkReject, so it
                        // overrides it and the reject card ends up hidden.
                        if (position == 0) {
                            bindRemarkReject(saleOrderInfoModel);
                            cvInfoPayment.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            llPayment.setVisibility(View.VISIBLE);
                            cvReject.setVisibility(View.GONE);
                            ((BaseOnActivity)mActivity).Log("i==0--> "+position);
                        } else {
                            llPayment.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            ((BaseOnActivity)mActivity).Log("i!=0--> "+position);
                        }
                    } else {
                        // On the order page the first row shows the payment block and the reject
                        // remark. cardView and cvReject are left as the last bind set them, except
                        // through bindRemarkReject.
                        if (position == 0) {
                            bindRemarkReject(saleOrderInfoModel);
                            cvInfoPayment.setVisibility(View.GONE);
                            llPayment.setVisibility(View.VISIBLE);
                        } else {
                            llPayment.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (isSummary) { // หน้าสรุป
                    if (!isSubDealer) {
                        // The first row refreshes the approve menu from the order model and runs
                        // both binders. The four visibility calls after them take precedence, so
                        // the card shows while the payment block, payment card and reject card end
                        // up hidden.
                        if (position == 0) {
                            if (saleOrderInfoModel != null) {
                                if (saleOrderInfoModel.ShowApproveRejectButton) {
                                    llMenuApprove.setVisibility(View.VISIBLE);
                                } else {
                                    llMenuApprove.setVisibility(View.GONE);
                                }
                            }

                            bindPayment(mCartModelAll.paymentDetailModel);
                            bindRemarkReject(saleOrderInfoModel);

                            cardView.setVisibility(View.VISIBLE);
                            llPayment.setVisibility(View.GONE);
                            cvInfoPayment.setVisibility(View.GONE);
                            cvReject.setVisibility(View.GONE);
                        } else {
                            cardView.setVisibility(View.VISIBLE);
                            llPayment.setVisibility(View.GONE);
                        }
                    }
                } else { // หน้าใบสั่งซื้อ
                    if (!isSubDealer) {
                        // On the order page the first row fills payment details and the reject
                        // remark and shows the payment block. cvInfoPayment is hidden by
                        // bindPayment only when paymentDetailModel is null.
                        if (position == 0) {
                            if (saleOrderInfoModel != null) {
                                if (saleOrderInfoModel.ShowApproveRejectButton) {
                                    llMenuApprove.setVisibility(View.VISIBLE);
                                } else {
                                    llMenuApprove.setVisibility(View.GONE);
                                }
                            }
                            bindPayment(mCartModelAll.paymentDetailModel);
                            bindRemarkReject(saleOrderInfoModel);
                            llPayment.setVisibility(View.VISIBLE);
                        } else {
                            llPayment.setVisibility(View.GONE);
                        }
                    }
                }
            }
            vhProductSummary_bk mVhProductSummary = (vhProductSummary_bk) mHolder;
            ProductModel productModel = mCartModelAll.arLstProductModel.get(position);
            Float alt = 0.0f;
            // The section heading appears only above the first row.
            if (position == 0) {
                tvTopic.setVisibility(View.VISIBLE);
            } else {
                tvTopic.setVisibility(View.GONE);
            }
            // Reset first, because a holder bound earlier as a free good or with earned free goods
            // can be reused for this row.
            llFreeGood.setVisibility(View.GONE);
            // A free-good row shows only the free-good block. The price, discount, delivery and
            // image views below are not touched for it.
            if (productModel.IsFreeGood) { // ถ้าเป็นสินค้าแลก
                llProduct.setVisibility(View.GONE);
                llFreeGood.setVisibility(View.VISIBLE);
                bindFreeGood(productModel);
            } else {
                llProduct.setVisibility(View.VISIBLE);
                llFreeGood.setVisibility(View.GONE);

                // ซ่อนรายการ "ส่วนลดพิเศษ" ถ้าไม่มีส่วนลดพิเศษ
                if (mCartModelAll.arLstProductModel.get(position).IsItemAdditionalDiscount) {
                    // The special discount row follows the product's IsItemAdditionalDiscount
                    // flag, no matter what amount it holds.
                    rlSpecialDiscount.setVisibility(View.VISIBLE);
                } else {
                    rlSpecialDiscount.setVisibility(View.GONE);
                }


                // ให้ซ่อนรายการ "คะแนนสะสม" ถ้าคะแนนต่อหน่วยเป็น 0
                if (tvPoint != null) { // เมื่อไม่ตรงเงื่อนไขอื่น ให้ซ่อนทันที
                    // Points come from the discount step that getDiscount picks for the ordered
                    // amount: pointEarnPerUnit times amount. For example, 2 points per unit and 15
                    // units give 30, formatted by utils.convertToCurrency. Each missing link in
                    // the chain hides the parent container, not tvPoint itself, and a null tvPoint
                    // leaves the container untouched.
                    if (productModel.relatedPromotionsModel != null) {
                        if (productModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {
                            StepDiscountAmountModel mStepDiscountAmountModel = productModel.relatedPromotionsModel.getDiscount(productModel.amount);
                            if (mStepDiscountAmountModel != null) {
                                if (mStepDiscountAmountModel.pointEarnPerUnit > 0) { // ถ้ามีค่า ให้แสดง
                                    double d = (double) mStepDiscountAmountModel.pointEarnPerUnit * productModel.amount;
                                    String stringPoint = utils.convertToCurrency(d);
                                    tvPoint.setText(stringPoint+" คะแนน");
                                    ((ViewGroup) tvPoint.getParent()).setVisibility(View.VISIBLE);
                                } else { // ถ้าไม่มี ให้ซ่อน
                                    ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                                }
                            } else { // ถ้าไม่มี ให้ซ่อน
                                ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                            }
                        } else { // ถ้าไม่มี ให้ซ่อน
                            ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                        }
                    } else { // ถ้าไม่มี ให้ซ่อน
                        ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                    }
                }

                // แสดง "สินค้าแลก" เมื่อมี RelatedFreeGoods
                if (productModel.relatedPromotionsModel != null) {
                    // A regular product can also earn free goods from its promotion. bindFreeGood
                    // then shows llFreeGood only when the earned count is above zero.
                    if (productModel.relatedPromotionsModel.freeGoods != null) {
                        bindFreeGood(productModel);
                    }
                }
                // Parses the product's price string into the unit price that the after-discount
                // figure below also uses.
                Float price = utils.convertCurrencyToInteger(productModel.price);
                String priceAll = FormatNumber.formatNum(mActivity, (double) price) + " บาท";
                mVhProductSummary.tvPricePerUnit.setText(priceAll);
                mVhProductSummary.tvNameProduct.setText(productModel.nameProduct+"");
                // The additional discount is concatenated raw, without the FormatNumber formatting
                // used for the other amounts.
                mVhProductSummary.tvSpecialDiscount.setText(productModel.ItemAdditionalDiscountAmount+" บาท");

                mVhProductSummary.tvAmount.setText(productModel.amount+" "+productModel.unit);
                // The discount row shows when either the total item discount or the per-unit
                // discount from BaseOnActivity is positive. The text calls getDiscountItemPerUnit
                // again rather than reusing d.
                float d = BaseOnActivity.getInstance().getDiscountItemPerUnit(productModel);
                if (productModel.TotalItemDiscount > 0f || d > 0f) {
                    mVhProductSummary.tvDiscount.setText(BaseOnActivity.getInstance().getDiscountItemPerUnit(productModel) + " บาท ");
                    rlDiscountPerUnit.setVisibility(View.VISIBLE);
                } else {
                    rlDiscountPerUnit.setVisibility(View.GONE);
                }

                // The after-discount price is unit price minus PromotionDiscountPerUnit, for
                // example 14000 minus 1680 gives 12320. It uses the same show condition as the
                // discount row and hides the whole parent row otherwise.
                double d1 = (double) price - (double) productModel.PromotionDiscountPerUnit;
                priceAll = FormatNumber.formatNum(mActivity, d1);
                if (productModel.TotalItemDiscount > 0 || d > 0f) {
                    mVhProductSummary.tvPriceAfterDiscount.setText(priceAll + " บาท");
                    mVhProductSummary.tvPriceAfterDiscount.setVisibility(View.VISIBLE);
                    ((ViewGroup) mVhProductSummary.tvPriceAfterDiscount.getParent()).setVisibility(View.VISIBLE);
                } else {
                    mVhProductSummary.tvPriceAfterDiscount.setVisibility(View.GONE);
                    ((ViewGroup) mVhProductSummary.tvPriceAfterDiscount.getParent()).setVisibility(View.GONE);
                }

                // The net price is shown exactly as fPriceNet holds it and is not derived from the
                // figures above.
                priceAll = FormatNumber.formatNum(mActivity, productModel.fPriceNet);
                mVhProductSummary.tvFinal.setText(priceAll + " บาท");

                // The delivery text is always set, but its parent row is hidden when
                // DeliveryAmount is zero or negative.
                double priceTransport = productModel.DeliveryAmount;
                priceAll = FormatNumber.formatNum(mActivity, priceTransport);
                if (productModel.DeliveryAmount > 0) {
                    tvPriceTransport.setVisibility(View.VISIBLE);
                    ((ViewGroup) tvPriceTransport.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) tvPriceTransport.getParent()).setVisibility(View.GONE);
                }
                mVhProductSummary.tvPriceTransport.setText(priceAll + " บาท");
                // Only the first entry of arLstProduct supplies the image. An empty list leaves
                // whatever image the reused holder last showed.
                if (productModel.arLstProduct.size() > 0) {
                    PicassoTrustAll.getInstance(mActivity, productModel.arLstProduct.get(0).ImageName, mVhProductSummary.ivProduct);
                }

                if (productModel.IsChangFamilyPromote) {
                    mVhProductSummary.ivChangFamily.setVisibility(View.VISIBLE);
                } else {
                    mVhProductSummary.ivChangFamily.setVisibility(View.GONE);
                }

                mVhProductSummary.tvTypeTransport.setText(mCartModelAll.arLstProductModel.get(position).ShippingPoint);//ขนใหญ่ โกดัง
                if (!TextUtils.isEmpty(mCartModelAll.arLstProductModel.get(position).TargetDeliveryDate)) {
                    // TargetDeliveryDate is split on "-" and its three parts reversed, so "a-b-c"
                    // is passed to utils.getThaiDateFormat as "c-b-a". A value with fewer than
                    // three parts throws ArrayIndexOutOfBoundsException.
                    String arDate[] = mCartModelAll.arLstProductModel.get(position).TargetDeliveryDate.split("-");
                    mVhProductSummary.tvDateTransport.setText(utils.getThaiDateFormat(arDate[2]+"-"+arDate[1]+"-"+arDate[0]));
                    mVhProductSummary.tvDateTransport.setVisibility(View.VISIBLE);
                    ((ViewGroup) mVhProductSummary.tvDateTransport.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) mVhProductSummary.tvDateTransport.getParent()).setVisibility(View.GONE);
                }
                // ShippingPointCode must be non-null, because equals is called on it. An empty
                // code hides the whole logistics block.
                if (!productModel.ShippingPointCode.equals("")) {
                    mVhProductSummary.llRootLogistic.setVisibility(View.VISIBLE);
                } else {
                    mVhProductSummary.llRootLogistic.setVisibility(View.GONE);
                }
            }
            // The last row hides the divider. setBackground then sets the divider visibility again
            // for lists of one to three or more rows.
            if (position == mCartModelAll.arLstProductModel.size() - 1) {
                mVhProductSummary.vRootLine.setVisibility(View.GONE);
            } else mVhProductSummary.vRootLine.setVisibility(View.VISIBLE);
            setBackground(position, mVhProductSummary.cardView, mVhProductSummary.vRootLine);
        }
    }

    /**
     * Shows the reject card whenever RejectReason is non-null, even if it is empty. A null model
     * or null reason hides it.
     */
    private void bindRemarkReject(SaleOrderInfoModel data) {
        if (data != null && data.RejectReason != null) {
            tvRemarkReject.setText(data.RejectReason);
            cvReject.setVisibility(View.VISIBLE);
        } else cvReject.setVisibility(View.GONE);
    }

    /**
     * A null payment model hides the payment card and returns before urlPayment is touched, so the
     * zoom click keeps any url from an earlier bind.
     */
    private void bindPayment(PaymentDetailModel data) {
        if (data == null) {
            cvInfoPayment.setVisibility(View.GONE);
            return;
        }

        String p = FormatNumber.formatNum(mActivity, data.Amount) + " บาท";
        tvPricePayment.setText(p); // Amount บาท
        tvDatePayment.setText(data.Date); // Date
        tvTimePayment.setText(data.Date); // Date
        tvBankPayment.setText(data.BankName); // BankName
        tvRemark.setText(data.Remark); // Remark
        // Stored before the null check, so a null attachment also clears the url that the iv1
        // click uses.
        urlPayment = data.AttachmentImg;
        if (data.AttachmentImg != null) {
            PicassoTrustAll.download(mActivity, data.AttachmentImg, iv1);
        }
    }

    /**
     * Gives the card outer margins that depend on where the row sits in the list, so consecutive
     * rows read as one block. The first row gets top spacing, the last gets bottom spacing, and
     * the divider is hidden below the last row.
     */
    private void setBackground(int position, CardView layout, View vline) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The divider gets its height in raw pixels, 3, with full width.
        LinearLayout.LayoutParams mParamsLine = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 3
        );

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.left_margin_cart_product), mActivity.getResources().getDisplayMetrics());

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.right_margin_cart_product), mActivity.getResources().getDisplayMetrics());
        // LayoutParams margins are in pixels, so these are 10 px on every density.
        params.rightMargin = 10;
        params.leftMargin = 10;
        mParamsLine.rightMargin = 10;
        mParamsLine.leftMargin = 10;
        vline.setLayoutParams(mParamsLine);

  // With three or more rows: the first gets a 10 px top margin, middle rows get none, and the last
  // gets a 10 px bottom margin and no divider. For example, with 4 rows, position 0 is first,
  // positions 1 and 2 are middle, and position 3 is last.
  if (cartModel.arLstProductModel.size() >= 3) {
   if (position == 0) { // แรก
    params.topMargin = 10;params.bottomMargin = 0;
    vline.setVisibility(View.VISIBLE);
   } else if (position >= 1 && position < cartModel.arLstProductModel.size() - 1) { // ตรงกลาง
    params.topMargin = 0;params.bottomMargin = 0;
    vline.setVisibility(View.VISIBLE);
   } else if (position == cartModel.arLstProductModel.size() - 1) { // ท้าย
    params.topMargin = 0;params.bottomMargin = 10;
    vline.setVisibility(View.GONE);
   }
  } else if (cartModel.arLstProductModel.size() == 2) { // ใส่ 2 รายการ
   if (position == 0) { // แรก อีกอัน 2,3,....
        params.topMargin = 10; params.bottomMargin = 0;
    vline.setVisibility(View.VISIBLE);
   } else if (position == 1) {
    params.topMargin = 0;params.bottomMargin = 10;
    vline.setVisibility(View.GONE);
   }
  } else if (cartModel.arLstProductModel.size() == 1) {
   params.topMargin = 10; params.bottomMargin = 10;
   vline.setVisibility(View.GONE);
  }
  // Replaces the card's layout params on every bind, so margins from a previous position do not
  // carry over to a reused holder.
  layout.setLayoutParams(params);
 }

    private String convertToDouble(double d) {
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        return formatter.format(d);
    }
}
