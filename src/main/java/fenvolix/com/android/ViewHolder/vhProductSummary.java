/*
 * Binds one product line of an order summary list inside a RecyclerView. Each line shows price,
 * discounts, points, free goods and delivery details, and the first line also carries the payment,
 * reject-reason and approve/reject controls. The constructor looks up the views and wires the
 * click handlers once. blindData then runs for each position: it first sets visibility from
 * isPrompPlus, isApprove and isLastProcess, then fills the product fields and hands work to the
 * private bind helpers. Three values are kept between calls: cartModel (needed by setBackground),
 * urlPayment (written by bindPayment, read by the payment image click) and SaleOrderGUID (written
 * by setSaleOrderGUID, read when a dialog opens).
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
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

/**
 * Holds one row's views. Because RecyclerView reuses holders, every visibility and paint flag that
 * a bind may change is set in both directions, so no state carries over from an earlier position.
 */
public class vhProductSummary extends RecyclerView.ViewHolder {
    private View vRootLine;
    private ImageView ivChangFamily;
    private ImageView ivProduct;
    private TextView tvNameProduct;
    private TextView tvPricePerUnit;
    private TextView tvAmount;
    private TextView tvDiscount;
    private TextView tvSpecialDiscount;
    private TextView tvPriceAfterDiscount;
    private TextView tvTypeTransport;
    private TextView tvPriceTransport;
    private TextView tvDateTransport;
    private TextView tvFinal;
    private TextView tvTopic;
    private TextView tvPoint;

    private boolean isOrderSubDealer= true;

    private LinearLayout llRootLogistic = null;
    private LinearLayout llRootImage = null;
    private RelativeLayout rlSpecialDiscount = null;
    private RelativeLayout rlDiscountPerUnit = null;

    private CardView cardView = null;
    private CardView cvInfoPayment = null;

    private Activity mActivity = null;

    private String[] type_logistic = null;

    /**
     * Passed to the approve and reject dialogs when a button is tapped, not when the handler is
     * wired. setSaleOrderGUID must therefore run before a tap, or the dialogs receive the empty
     * default.
     */
    private String SaleOrderGUID = "";

    /**
     * Written by bindPayment and read by the iv1 click handler. It may hold null, which
     * TextUtils.isEmpty treats as empty, so the click then does nothing.
     */
    private String urlPayment = "";

    private SaleOrderInfoModel saleOrderInfoModel = null;
    /**
     * Stored by blindData before setBackground runs, because setBackground reads the product list
     * size from this field and takes no parameter for it.
     */
    private CartModel cartModel = null;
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
    private LinearLayout llPayment;
    private LinearLayout llContainerOrderStatusInterface;
    private TextView tvDisplaySelectDeliveryType;
    private TextView tvApprovalText;
    private TextView tvDealerArticleId;
    private ImageView ivStatusRequest;
    private ImageView ivSODealerStatus;
    private ImageView ivSOSCGStatus;
    private ImageView iv1;
    private LinearLayout llMenuApprove;
    private Button btnApprove;
    private Button btnReject;
    private LinearLayout llFreeGood;
    private LinearLayout llProduct;

    /**
     * The activity must be a BaseOnActivity for blindData's casts to work, and a
     * PurchaseDetailActivity for the dialog callbacks to work. isApprove and saleOrderInfoModel
     * set the first visibility of the payment block and the approve menu; blindData may change
     * both later.
     */
    public vhProductSummary(final View itemView, final Activity activity, SaleOrderInfoModel saleOrderInfoModel, boolean isApprove) {
        super(itemView);
        mActivity = activity;
        vRootLine = itemView.findViewById(R.id.vLineThin);
        ivChangFamily = (ImageView) itemView.findViewById(R.id.ivChangFamily);
        ivProduct = (ImageView) itemView.findViewById(R.id.ivProduct);
        tvNameProduct = (TextView) itemView.findViewById(R.id.tvNameProduct);
        tvPricePerUnit = (TextView) itemView.findViewById(R.id.tvPricePerUnit);
        tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
        tvDiscount = (TextView) itemView.findViewById(R.id.tvDiscount);
        tvSpecialDiscount = (TextView) itemView.findViewById(R.id.tvSpecialDiscount);
        tvPriceAfterDiscount = (TextView) itemView.findViewById(R.id.tvPriceAfterDiscount);
        tvTypeTransport = (TextView) itemView.findViewById(R.id.tvTransport);
        tvPriceTransport = (TextView) itemView.findViewById(R.id.tvPriceTransport);
        tvDateTransport = (TextView) itemView.findViewById(R.id.tvDateTransport);
        tvFinal = (TextView) itemView.findViewById(R.id.tvFinal);
        tvTopic = (TextView) itemView.findViewById(R.id.tvTopic);
        tvPoint = (TextView) itemView.findViewById(R.id.tvPoint);
        llRootLogistic = (LinearLayout) itemView.findViewById(R.id.llRootLogistic);
        llRootImage = (LinearLayout) itemView.findViewById(R.id.llRootImage);
        rlSpecialDiscount = (RelativeLayout) itemView.findViewById(R.id.rlSpecialDiscount);
        rlDiscountPerUnit = (RelativeLayout) itemView.findViewById(R.id.rlDiscountPerUnit);
        cardView = (CardView) itemView.findViewById(R.id.cardView);
        cvInfoPayment = (CardView) itemView.findViewById(R.id.cvInfoPayment);
        this.saleOrderInfoModel = saleOrderInfoModel;
        cvReject = (CardView) itemView.findViewById(R.id.cvReject);
        tvRemarkReject = (TextView) itemView.findViewById(R.id.tvRemarkReject);
        ivProductFreeGood = (ImageView) itemView.findViewById(R.id.ivProductFreeGood);
        tvPriceFreeGood = (TextView) itemView.findViewById(R.id.tvPriceFreeGood);
        tvAmountFreeGood = (TextView) itemView.findViewById(R.id.tvAmountFreeGood);
        tvNameProductFreeGood = (TextView) itemView.findViewById(R.id.tvNameProductFreeGood);
        llPayment = (LinearLayout)itemView.findViewById(R.id.llPayment);
        tvStatusRequest = (TextView)itemView.findViewById(R.id.tvStatusRequest);
        tvSODealerStatus = (TextView)itemView.findViewById(R.id.tvSODealerStatus);
        tvSOSCGStatus = (TextView)itemView.findViewById(R.id.tvSOSCGStatus);
        tvSOSCGStatusText = (TextView)itemView.findViewById(R.id.tvSOSCGStatusText);
        tvPricePayment = (TextView)itemView.findViewById(R.id.tvPricePayment);
        tvDatePayment = (TextView)itemView.findViewById(R.id.tvDatePayment);
        tvTimePayment = (TextView)itemView.findViewById(R.id.tvTimePayment);
        tvBankPayment = (TextView)itemView.findViewById(R.id.tvBankPayment);
        tvRemark = (TextView)itemView.findViewById(R.id.tvRemark);
        llContainerOrderStatusInterface = itemView.findViewById(R.id.llContainerOrderStatusInterface);
        // Empties the status container once on creation. bindOrderStatusInterface empties it again
        // on every bind, since a reused holder would otherwise pile up rows.
        llContainerOrderStatusInterface.removeAllViews();
        tvDisplaySelectDeliveryType = (TextView)itemView.findViewById(R.id.tvDisplaySelectDeliveryType);
        tvApprovalText = (TextView)itemView.findViewById(R.id.tvApprovalText);
        tvDealerArticleId = (TextView)itemView.findViewById(R.id.tvDealerArticleId);
        ivStatusRequest = (ImageView)itemView.findViewById(R.id.ivStatusRequest);
        ivSODealerStatus = (ImageView)itemView.findViewById(R.id.ivSODealerStatus);
        ivSOSCGStatus = (ImageView)itemView.findViewById(R.id.ivSOSCGStatus);

        iv1 =  (ImageView)itemView.findViewById(R.id.iv1);
        // Opens the zoom screen only when bindPayment has stored a non-empty attachment URL. The
        // URL is read at tap time, so it always follows the most recent bind.
        iv1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                if(!TextUtils.isEmpty(urlPayment)) {
                    Intent i = new Intent(activity, activityZoomPic.class);
                    i.putExtra("url_report",urlPayment);
                    activity.startActivity(i);
                }
            }
        });
        llMenuApprove = (LinearLayout)itemView.findViewById(R.id.llMenuApprove);
        llFreeGood = (LinearLayout)itemView.findViewById(R.id.llFreeGood);
        llProduct = (LinearLayout)itemView.findViewById(R.id.llProduct);

        btnApprove = (Button)itemView.findViewById(R.id.btnApprove);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirm the handler logs a tracking event, closes the dialog and asks the
                // host to refresh with true. The remark typed into the dialog is not used by this
                // handler.
                final DialogRequestApprove dialog = new DialogRequestApprove(activity, new DialogRequestApprove.EventListener() {
                    @Override
                    public void onClickConfirm(Dialog dialog, String remark) {
                        BaseOnActivity.getInstance().tracker("approve","ORDER","approve");
                        dialog.dismiss();
                        ((PurchaseDetailActivity)mActivity).refresh(true);
                    }
                });
                // Reads the dealer name from the static ShareData.relatedDealersModel, which must
                // already be set when the button is tapped, or the tap fails with a null
                // dereference.
                dialog.setValue(ShareData.relatedDealersModel.DealerName,SaleOrderGUID,"");
                dialog.show();
            }
        });
        btnReject = (Button)itemView.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the approve flow, but the host refresh receives false. Only the sale
                // order GUID is passed to the dialog.
                final DialogReject dialogReject = new DialogReject(activity, new DialogReject.EventListener() {
                    @Override
                    public void onClickReject(Dialog dialog,String remark) {
                        BaseOnActivity.getInstance().tracker("reject","ORDER","approve");
                        dialog.dismiss();
                        ((PurchaseDetailActivity)mActivity).refresh(false);//reject
                    }
                });
                dialogReject.setValue(SaleOrderGUID);
                dialogReject.show();
            }
        });
        // Outside approve mode the payment block starts visible; blindData may still hide it for
        // positions other than 0.
        if(!isApprove) {
            llPayment.setVisibility(View.VISIBLE);
        }else{
            llPayment.setVisibility(View.GONE);
        }
        // With a null model the approve menu keeps whatever visibility the layout file gives it.
        if(saleOrderInfoModel!=null){
            if(saleOrderInfoModel.ShowApproveRejectButton){
                llMenuApprove.setVisibility(View.VISIBLE);
            }else{
                llMenuApprove.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Copies two display strings as they are. A null value shows as empty text in the TextView.
     */
    private void bindDeliveryType(ProductModel productModel) {
        tvApprovalText.setText(productModel.ApprovalText);
        tvDisplaySelectDeliveryType.setText(productModel.DisplaySelectDeliveryType);
    }

    /**
     * Rebuilds the status list from scratch on each bind: one inflated layout_order_status row per
     * entry, with title and status text. An empty list leaves the container empty.
     */
    private void bindOrderStatusInterface(ProductModel productModel) {
        llContainerOrderStatusInterface.removeAllViews();
        for(int i = 0; i < productModel.arLstOrderStatusInterfaces.size();i++){
            // Inflated with no parent, so the added view gets default layout params from the
            // LinearLayout container.
            View layout = (View)mActivity.getLayoutInflater().inflate(R.layout.layout_order_status,null,false);
            TextView tvTitleStatusOrder = (TextView)layout.findViewById(R.id.tvTitleStatusOrder);
            TextView tvStatusText = (TextView)layout.findViewById(R.id.tvStatusText);
            tvStatusText.setText(productModel.arLstOrderStatusInterfaces.get(i).StatusText);
            tvTitleStatusOrder.setText(productModel.arLstOrderStatusInterfaces.get(i).Title);
            llContainerOrderStatusInterface.addView(layout);
        }
    }

    /**
     * Only stores the value; it does not touch any view.
     */
    public void setSaleOrderGUID(String saleOrderGUID){
        SaleOrderGUID = saleOrderGUID;
    }
    /**
     * The name is used by callers as it stands. Binding happens in three stages: visibility of the
     * order-level blocks, then the product or free-good fields, then the shared per-row parts
     * (divider, status list, delivery text, card margins). Only position 0 shows the topic header,
     * payment and reject reason.
     */
    public void blindData(CartModel cartModel, int position, RecyclerView.ViewHolder viewHolder, boolean isApprove, boolean isLastProcess) {
        // Positions past the end of the product list are ignored, leaving the holder as it was.
        // With an empty list every position is skipped.
        if(position <= cartModel.arLstProductModel.size() - 1) {
            this.cartModel = cartModel;
            // In the PrompPlus mode this block changes nothing when isApprove is true. It never
            // calls bindPayment, so the payment detail card stays hidden at position 0.
            if(((BaseOnActivity)mActivity).isPrompPlus()) {
                if (!isApprove) {
                    if (isLastProcess) {
                        if(position == 0) {
                            // At position 0 the reject reason text is filled in, but in this
                            // last-process state the reject card is hidden again a few lines
                            // below.
                            bindRemarkReject(saleOrderInfoModel);
                            cvInfoPayment.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            llPayment.setVisibility(View.VISIBLE);
                            cvReject.setVisibility(View.GONE);
                            ((BaseOnActivity)mActivity).Log("i==0--> " + position);
                        }else{
                            llPayment.setVisibility(View.GONE);
                            cardView.setVisibility(View.VISIBLE);
                            ((BaseOnActivity)mActivity).Log("i!=0--> " + position);
                        }

                    } else {
                        if(position == 0) {
                            bindRemarkReject(saleOrderInfoModel);
                            cvInfoPayment.setVisibility(View.GONE);
                            llPayment.setVisibility(View.VISIBLE);
                        }else{
                            llPayment.setVisibility(View.GONE);
                        }
                    }
                }
            }else {
                // In the other mode the approve menu is decided per bind from
                // ShowApproveRejectButton, not only once in the constructor.
                if (isLastProcess) {
                    if(!isApprove) {
                        if (position == 0) {
                            if(saleOrderInfoModel!=null){
                                if(saleOrderInfoModel.ShowApproveRejectButton){
                                    llMenuApprove.setVisibility(View.VISIBLE);
                                }else{
                                    llMenuApprove.setVisibility(View.GONE);
                                }
                            }
                            // bindPayment fills the payment fields and image first. The payment
                            // card, payment block and reject card are then all hidden in this
                            // last-process state, so only the filled text and stored URL remain.
                            bindPayment(cartModel.paymentDetailModel);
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
                } else {
                    if(!isApprove) {
                        if (position == 0) {
                            if(saleOrderInfoModel!=null){
                                if(saleOrderInfoModel.ShowApproveRejectButton){
                                    llMenuApprove.setVisibility(View.VISIBLE);
                                }else{
                                    llMenuApprove.setVisibility(View.GONE);
                                }
                            }
                            // Outside the last process the payment block is shown. The payment
                            // card keeps the visibility bindPayment gave it: hidden when there is
                            // no payment detail, otherwise unchanged.
                            bindPayment(cartModel.paymentDetailModel);
                            bindRemarkReject(saleOrderInfoModel);
                            llPayment.setVisibility(View.VISIBLE);
                        } else {
                            llPayment.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The caller is expected to pass this same holder; any other ViewHolder type throws
            // ClassCastException here.
            vhProductSummary holder = (vhProductSummary) viewHolder;
            ProductModel productModel = cartModel.arLstProductModel.get(position);
            Float price = 0.0f;
            // Only the first row shows the section topic.
            if(position == 0){
                tvTopic.setVisibility(View.VISIBLE);
            }else{
                tvTopic.setVisibility(View.GONE);
            }
            // Resets the free-good area first. The later branches may show it again: for a
            // free-good item, or when a promotion grants enough free units.
            llFreeGood.setVisibility(View.GONE);
            if(productModel.IsFreeGood){
                llProduct.setVisibility(View.GONE);
                llFreeGood.setVisibility(View.VISIBLE);
                bindFreeGood(productModel);
            }else{
                llProduct.setVisibility(View.VISIBLE);
                llFreeGood.setVisibility(View.GONE);
                if(cartModel.arLstProductModel.get(position).IsItemAdditionalDiscount){
                    rlSpecialDiscount.setVisibility(View.VISIBLE);
                }else{
                    rlSpecialDiscount.setVisibility(View.GONE);
                }

                // Points appear only when a promotion step matches the ordered amount and earns
                // more than zero per unit. Every other case hides the whole parent row, not only
                // the text.
                if(tvPoint != null) {
                    if (productModel.relatedPromotionsModel != null) {
                        if (productModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {
                            StepDiscountAmountModel stepDiscountAmountModel = productModel.relatedPromotionsModel.getDiscount(productModel.amount);
                            if (stepDiscountAmountModel != null) {
                                if (stepDiscountAmountModel.pointEarnPerUnit > 0) {
                                    // For example, 2 points per unit on an amount of 5 gives 10.0,
                                    // which utils.convertToCurrency formats before the points
                                    // suffix is added.
                                    double product = (double) stepDiscountAmountModel.pointEarnPerUnit * (double) productModel.amount;
                                    String convertPoint = utils.convertToCurrency(product);
                                    tvPoint.setText(convertPoint + " คะแนน");
                                    ((ViewGroup) tvPoint.getParent()).setVisibility(View.VISIBLE);
                                } else {
                                    ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                                }
                            } else {
                                ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                            }
                        } else {
                            ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                        }
                    } else {
                        ((ViewGroup) tvPoint.getParent()).setVisibility(View.GONE);
                    }
                }

                // Only a promotion with free goods calls bindFreeGood here. That call shows the
                // free-good area only when the computed free quantity is positive.
                if(productModel.relatedPromotionsModel!=null) {
                    if (productModel.relatedPromotionsModel.freeGoods != null) {
                        bindFreeGood(productModel);
                    }
                }

                // The price string is turned into a number by utils.convertCurrencyToInteger. The
                // result feeds the unit price text, the after-discount value and the strikethrough
                // decision.
                price = utils.convertCurrencyToInteger(productModel.price);
                float discount = BaseOnActivity.getInstance().getDiscountItemPerUnit(productModel);
                String priceNoCurrency = FormatNumber.formatNum(mActivity, (double) price);
                String txtPrice = priceNoCurrency + " บาท";
                holder.tvPricePerUnit.setText(txtPrice);
                // Strikethrough is added with OR and removed with AND NOT, so the other paint
                // flags stay intact. It must be cleared explicitly because a reused row may still
                // carry it.
                if (productModel.TotalItemDiscount > 0 || discount > 0) {
                    holder.tvPricePerUnit.setPaintFlags(holder.tvPricePerUnit.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.tvPricePerUnit.setPaintFlags(holder.tvPricePerUnit.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }


                holder.tvNameProduct.setText(productModel.nameProduct + "");
                holder.tvSpecialDiscount.setText(productModel.ItemAdditionalDiscountAmount + " บาท");
                holder.tvAmount.setText(productModel.amount + " " + productModel.unit);
                // The discount text is filled, but the per-unit discount row is hidden in both
                // branches.
                if (productModel.TotalItemDiscount > 0 || discount > 0) {
                    holder.tvDiscount.setText(BaseOnActivity.getInstance().getDiscountItemPerUnit(productModel) + " บาท ");
                    rlDiscountPerUnit.setVisibility(View.GONE);
                } else {
                    rlDiscountPerUnit.setVisibility(View.GONE);
                }

                // The after-discount value is the unit price minus PromotionDiscountPerUnit. For
                // example, 100 minus 15 formats as 85. It is shown only when some item discount
                // exists.
                String strSumAll = FormatNumber.formatNum(mActivity, (double) price.floatValue() - (double) productModel.PromotionDiscountPerUnit);
                if (productModel.TotalItemDiscount > 0 || discount > 0) {
                    holder.tvPriceAfterDiscount.setText(strSumAll + " บาท");
                    holder.tvPriceAfterDiscount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPriceAfterDiscount.setVisibility(View.GONE);
                }


                // The line total comes straight from fPriceNet; nothing is recalculated here.
                holder.tvFinal.setText(FormatNumber.formatNum(mActivity, Double.valueOf(productModel.fPriceNet)) + " บาท");
                String Amount = FormatNumber.formatNum(mActivity, (double) productModel.DeliveryAmount);
                if (productModel.DeliveryAmount > 0) {
                    tvPriceTransport.setVisibility(View.VISIBLE);
                    ((ViewGroup) tvPriceTransport.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) tvPriceTransport.getParent()).setVisibility(View.GONE);
                }
                holder.tvPriceTransport.setText(Amount + " บาท");


                if (productModel.IsChangFamilyPromote) {
                    holder.ivChangFamily.setVisibility(View.VISIBLE);
                } else {
                    holder.ivChangFamily.setVisibility(View.GONE);
                }


                // Loads the first product image only when the list has entries; otherwise the
                // image view is left unchanged.
                if (productModel.arLstProduct.size() > 0) {
                    PicassoTrustAll.getInstance(mActivity, productModel.arLstProduct.get(0).ImageName, holder.ivProduct);
                }
                holder.tvTypeTransport.setText(cartModel.arLstProductModel.get(position).ShippingPoint);
                if (!TextUtils.isEmpty(cartModel.arLstProductModel.get(position).TargetDeliveryDate)) {
                    // Expects at least three dash-separated parts and rebuilds them in reverse
                    // order (a-b-c becomes c-b-a) before Thai date formatting. Fewer parts throw
                    // ArrayIndexOutOfBoundsException.
                    String arrDate[] = cartModel.arLstProductModel.get(position).TargetDeliveryDate.split("-");
                    holder.tvDateTransport.setText(utils.getThaiDateFormat(arrDate[2] + "-" + arrDate[1] + "-" + arrDate[0]));
                    holder.tvDateTransport.setVisibility(View.VISIBLE);
                    ((ViewGroup) holder.tvDateTransport.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) holder.tvDateTransport.getParent()).setVisibility(View.GONE);
                }
                // ShippingPointCode must be non-null, since equals is called on it. An empty code
                // hides the logistic block.
                if (!productModel.ShippingPointCode.equals("")) {
                    holder.llRootLogistic.setVisibility(View.VISIBLE);
                } else {
                    holder.llRootLogistic.setVisibility(View.GONE);
                }
            }
            // The divider is hidden on the last row. setBackground later sets the same rule again
            // for lists of one, two or more items.
            if (position == cartModel.arLstProductModel.size() - 1) {
                holder.vRootLine.setVisibility(View.GONE);
            } else {
                holder.vRootLine.setVisibility(View.VISIBLE);
            }

            // These shared steps also run for free-good rows, so article id, status rows and
            // delivery text are filled whatever the item type.
            tvDealerArticleId.setText(productModel.DealerArticleId);
            bindOrderStatusInterface(productModel);
            bindDeliveryType(productModel);
            // Must run after this.cartModel is assigned above, because setBackground reads the
            // list size from that field.
            setBackground(position, holder.cardView, holder.vRootLine);
        }

    }

    /**
     * A null model or a null reason hides the card. An empty reason still shows the card, with
     * empty text.
     */
    private void bindRemarkReject(SaleOrderInfoModel model) {
        if(model != null && model.RejectReason != null){
            tvRemarkReject.setText(model.RejectReason);
            cvReject.setVisibility(View.VISIBLE);
        }else{
            cvReject.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the free-good views in one of two ways. An item that is itself a free good shows its
     * own name, quantity and line total. A normal item shows the units granted by its promotion's
     * free-goods rule.
     */
    private void bindFreeGood(ProductModel productModel) {
        String image = "";
        String priceFreegood = "";
        String amountFreegood = "";
        String nameFreegood = "";

        // The price text ends up as unit price times amount with no currency suffix. For example,
        // a price of 50 and an amount of 3 gives 150.
        if(productModel.IsFreeGood){
            amountFreegood = productModel.amount+" "+productModel.unit;
            nameFreegood = productModel.nameProduct;
            image = productModel.image;
            Float price = utils.convertCurrencyToInteger(productModel.price);
            double total = (double) (price*productModel.amount);
            priceFreegood = FormatNumber.formatNum(mActivity, (double) price)+"";
            // Overwrites the unit price formatted on the line above, so only the total is
            // displayed.
            priceFreegood = FormatNumber.formatNum(mActivity, total)+"";

        }else{
            llFreeGood.setVisibility(View.GONE);
            // On an early return the area is already hidden and the old texts stay in place but
            // unseen.
            if(productModel.relatedPromotionsModel == null) return;
            if(productModel.relatedPromotionsModel.freeGoods == null) return;
            FreeGoodsModel freeGoodsModel = productModel.relatedPromotionsModel.freeGoods;
            double amount_order = productModel.amount;
            double amount_condition = freeGoodsModel.quantityCondition;
            // Free units are the number of complete condition blocks times the per-block grant.
            // For example, 7 ordered with a condition of 3 and a grant of 2 gives floor(2.33) = 2
            // blocks, so 4 units. The price is then freeGoodsPrice times 4.
            double division = Math.floor(amount_order/(amount_condition*1));
            double multi = freeGoodsModel.freeGoodsQuantity;
            double mount_free_goods = division*multi;
            // Casting truncates toward zero. A zero quantityCondition makes the division infinite,
            // or NaN when the amount is also zero, which intValue turns into Integer.MAX_VALUE or
            // 0.
            int right_amount_free_goods = new Double(mount_free_goods).intValue();
            if(right_amount_free_goods > 0){
                double _priceFreeGoods = freeGoodsModel.freeGoodsPrice*right_amount_free_goods;
                priceFreegood = FormatNumber.formatNum(mActivity,_priceFreeGoods);
                priceFreegood += " บาท";
                amountFreegood = right_amount_free_goods+" "+freeGoodsModel.unit;
                nameFreegood = freeGoodsModel.name;
                image = productModel.relatedPromotionsModel.freeGoods.image;
                llFreeGood.setVisibility(View.VISIBLE);
            }else{
                llFreeGood.setVisibility(View.GONE);
            }
        }
        // Runs on every path that did not return early, including a normal item with zero free
        // units, where the image is the empty string.
        PicassoTrustAll.download(mActivity, image, ivProductFreeGood);
        tvAmountFreeGood.setText(amountFreegood);
        tvNameProductFreeGood.setText(nameFreegood);
        tvPriceFreeGood.setText(priceFreegood);
    }

    /**
     * Without a payment detail the card is hidden and urlPayment keeps its previous value.
     * Otherwise the amount gets the baht suffix and the date, time, bank and remark are copied as
     * they are.
     */
    private void bindPayment(PaymentDetailModel paymentDetailModel) {
        if(paymentDetailModel == null) {
            cvInfoPayment.setVisibility(View.GONE);
            return;
        }

        String amount = FormatNumber.formatNum(mActivity, paymentDetailModel.Amount)+" บาท";
        tvPricePayment.setText(amount);
        tvDatePayment.setText(paymentDetailModel.Date);
        tvTimePayment.setText(paymentDetailModel.Time);
        tvBankPayment.setText(paymentDetailModel.BankName);
        tvRemark.setText(paymentDetailModel.Remark);
        // Stored even when null. The attachment image is only requested for a non-null URL.
        urlPayment = paymentDetailModel.AttachmentImg;
        if(paymentDetailModel.AttachmentImg != null) {
            PicassoTrustAll.download(mActivity, paymentDetailModel.AttachmentImg, iv1);
        }
    }

    /**
     * Gives the card list a grouped look: the first card gets a top margin, the last card gets a
     * bottom margin, and the divider is hidden under the last card. It depends on cartModel having
     * been set by blindData.
     */
    private void setBackground(int i, CardView cardView, View vRootLine) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The divider is fixed at 3 pixels high and fills the width.
        LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3);


        float d = mActivity.getResources().getDimension(R.dimen.left_margin_cart_product);
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                d, mActivity.getResources().getDisplayMetrics());
        float d2 = mActivity.getResources().getDimension(R.dimen.right_margin_cart_product);
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                d2, mActivity.getResources().getDisplayMetrics());

        // Side margins are a fixed 10 pixels. The dimension-based values computed above are not
        // applied.
        params.rightMargin = 10;
        params.leftMargin = 10;
        params_line.rightMargin = 10;
        params_line.leftMargin = 10;
        vRootLine.setLayoutParams(params_line);
        // For example, with 4 items, index 0 gets a top margin of 10, indexes 1 and 2 get no
        // margins, and index 3 gets a bottom margin of 10 with its divider hidden.
        if (cartModel.arLstProductModel.size() >= 3) {
            if (i == 0) {
                params.topMargin = 10;
                params.bottomMargin = 0;
                vRootLine.setVisibility(View.VISIBLE);
            } else if (i >= 1 && i < cartModel.arLstProductModel.size() - 1) {
                params.topMargin = 0;
                params.bottomMargin = 0;
                vRootLine.setVisibility(View.VISIBLE);
            } else if (i == cartModel.arLstProductModel.size() - 1) {
                params.topMargin = 0;
                params.bottomMargin = 10;
                vRootLine.setVisibility(View.GONE);
            }
        } else if (cartModel.arLstProductModel.size() == 2) {
            if (i == 0) {
                params.topMargin = 10;
                params.bottomMargin = 0;
                vRootLine.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                params.topMargin = 0;
                params.bottomMargin = 10;
                vRootLine.setVisibility(View.GONE);
            }
        } else if (cartModel.arLstProductModel.size() == 1) {
            params.topMargin = 10;
            params.bottomMargin = 10;
            vRootLine.setVisibility(View.GONE);
        }

        cardView.setLayoutParams(params);


    }


    /**
     * Formats with a grouping separator and exactly two decimals, using the default locale's
     * symbols. For example, 1234.5 becomes "1,234.50", and 0.5 becomes ".50" because the integer
     * digits are optional.
     */
    private String convertToDouble(double price) {
        DecimalFormat df = new DecimalFormat("#,###.00");
        String ss = df.format(price);
        return ss;
    }
}
