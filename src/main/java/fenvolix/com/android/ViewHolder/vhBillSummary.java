/*
 * Fills one order-summary row of a RecyclerView from a CartModel. The constructor looks up each
 * view once and turns the payment-type list into an array of names, and blindData writes amounts,
 * points and discounts into those views each time the row is bound. Money values go through
 * FormatNumber.formatNum with the activity as context and get a fixed suffix. On each bind that
 * passes the null checks, every toggled view has its visibility set again, so a recycled holder
 * does not keep an earlier order's shown or hidden rows.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.R;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.object.FormatNumber;

public class vhBillSummary extends RecyclerView.ViewHolder {

    LinearLayout llDiscount = null;
    TextView tvSpecialDiscount = null;
    LinearLayout llRoot = null;

    FrameLayout flSpecialDiscount = null;
    FrameLayout flSpecialDiscountBill = null;


    FrameLayout flTotalDiscountAmount = null;
    TextView tvTotalDiscountAmount = null;
    TextView tvTotalAmount = null;
    TextView tvTotalDeliveryAmount = null;
    TextView tvNetOrderAmountBeforeTax = null;

    TextView tvTaxAmount = null;
    TextView tvNetOrderAmount = null;

    TextView tvSpecialDiscountBill = null;
    TextView tvAdditionalSpecialDiscountBill = null;
    TextView tvTotalPoint = null;
    TextView tvTypePayment = null;

    Activity mActivity = null;
    LinearLayout llRootDiscountAdditional = null;
    LinearLayout llRootDiscountAllItem = null;
    /**
     * This empty list is replaced by the constructor argument before anything reads it.
     */
    ArrayList<ContentValues> arLstCVTypePayment = new ArrayList<ContentValues>();
    /**
     * Holds the Name of each payment-type entry at the same index as in arLstCVTypePayment; an
     * entry without a Name key gives null.
     */
    String[] type_payment = null;

    /**
     * arLstCVTypePayment must be non-null because its size is read at once; an empty list gives an
     * empty name array. Views are found once here, so binding does no tree searches.
     */
    public vhBillSummary(View view, ArrayList<ContentValues> arLstCVTypePayment, Activity activity) {
        super(view);
        mActivity = activity;
        this.arLstCVTypePayment = arLstCVTypePayment;

        type_payment = new String[arLstCVTypePayment.size()];
        for (int i = 0; i < this.arLstCVTypePayment.size(); i++) {
            type_payment[i] =this.arLstCVTypePayment.get(i).getAsString("Name");
        }


        tvTypePayment = view.findViewById(R.id.tvTypePayment);
        tvSpecialDiscount = view.findViewById(R.id.tvSpecialDiscount);
        llRoot = view.findViewById(R.id.llRoot);

        flSpecialDiscount = view.findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = view.findViewById(R.id.flSpecialDiscountBill);

        flTotalDiscountAmount = view.findViewById(R.id.flTotalDiscountAmount);
        tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = view.findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = view.findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = view.findViewById(R.id.tvNetOrderAmountBeforeTax);

        tvTaxAmount = view.findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = view.findViewById(R.id.tvNetOrderAmount);

        tvSpecialDiscountBill = view.findViewById(R.id.tvSpecialDiscountBill);
        tvAdditionalSpecialDiscountBill = view.findViewById(R.id.tvAdditionalSpecialDiscountBill);
        // Only this view is null-checked in blindData, so a layout without it just skips the
        // points row. Every other id must exist, or binding throws on first use.
        tvTotalPoint = view.findViewById(R.id.tvTotalPoint);
        llRootDiscountAdditional = view.findViewById(R.id.llRootDiscountAddition);
        llRootDiscountAllItem = view.findViewById(R.id.llRootDiscountAllItem);

    }

    /**
     * If the model, its summary or its product list is null, this returns before touching any
     * view, and the row keeps whatever it showed from its last bind.
     */
    public void blindData(CartModel model) {
        if (model == null) return;
        if (model.orderSummaryInfoModel == null) return;
        if (model.arLstProductModel == null) return;

        if (model.orderSummaryInfoModel.IsOrderAdditionalDiscount) {
            flSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            flSpecialDiscountBill.setVisibility(View.GONE);
        }
        // Hidden first, then shown if any product has an item-level additional discount; the break
        // stops at the first match.
        flSpecialDiscount.setVisibility(View.GONE);
        for (int i = 0; i < model.arLstProductModel.size(); i++) {
            if (model.arLstProductModel.get(i).IsItemAdditionalDiscount) {
                flSpecialDiscount.setVisibility(View.VISIBLE);
                break;
            }
        }

        if (tvTotalPoint != null) {

            // A positive order-level total wins. Zero or a negative value falls through to the
            // per-item sum below.
            if (model.orderSummaryInfoModel.TotalPromotionEarnPoints > 0) {
                int points = model.orderSummaryInfoModel.TotalPromotionEarnPoints;

                // The parent is cast to ViewGroup, so tvTotalPoint must sit directly inside one
                // for the row to be shown.
                tvTotalPoint.setText(points + " คะแนน");
                ((ViewGroup) tvTotalPoint.getParent()).setVisibility(View.VISIBLE);
            } else {
                // This fallback adds each product's per-unit points times its quantity: 5 points
                // on 2 units and 3 on 1 show 13. The row is shown even when the sum is zero.
                int sumPointItem = 0;
                for (int i = 0; i < model.arLstProductModel.size(); i++) {
                    sumPointItem += model.arLstProductModel.get(i).PromotionEarnPointPerUnit * model.arLstProductModel.get(i).amount;
                }
                tvTotalPoint.setText(sumPointItem + "  คะแนน");
                ((ViewGroup) tvTotalPoint.getParent()).setVisibility(View.VISIBLE);
            }
        }
        // This value is written raw, with no number formatting or suffix, unlike the amounts that
        // follow.
        tvAdditionalSpecialDiscountBill.setText(model.orderSummaryInfoModel.OrderAdditionalDiscountAmount + "");
        tvTypePayment.setText(model.orderSummaryInfoModel.PaymentTypeName);
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(model.orderSummaryInfoModel.TotalDeliveryAmount)) + " บาท ");
        double NetOrderAmountBeforeTax = model.orderSummaryInfoModel.NetOrderAmountBeforeTax;
        double TaxAmount = model.orderSummaryInfoModel.TaxAmount;
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(mActivity, NetOrderAmountBeforeTax) + " บาท");
        tvNetOrderAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(model.orderSummaryInfoModel.NetOrderAmount)) + " บาท");
        tvTaxAmount.setText(FormatNumber.formatNum(mActivity, TaxAmount) + " บาท ");
        tvTotalAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(model.orderSummaryInfoModel.TotalAmount)) + " บาท ");
        // Only a positive total discount shows its row. On zero the row is hidden, and its text is
        // left as set by an earlier bind.
        if (model.orderSummaryInfoModel.TotalDiscountAmount > 0) {
            tvTotalDiscountAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(model.orderSummaryInfoModel.TotalDiscountAmount)) + " บาท ");
            flTotalDiscountAmount.setVisibility(View.VISIBLE);
        } else {
            flTotalDiscountAmount.setVisibility(View.GONE);
        }
        // The bill discount is derived rather than read. A TotalAmount of 1000 with a
        // NetOrderAmountBeforeTax of 900 gives 100, and the view is shown; an equal or larger net
        // amount hides it.
        double tmpDisCount = (model.orderSummaryInfoModel.TotalAmount - NetOrderAmountBeforeTax);
        if (tmpDisCount > 0) {
            tvSpecialDiscountBill.setText(FormatNumber.formatNum(mActivity, tmpDisCount) + " บาท ");
            tvSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            tvSpecialDiscountBill.setVisibility(View.GONE);
        }


        // A stored boolean preference drives this block, independent of the order's own discount
        // fields.
        if (SharePreferenceManager.getDataBoolean("IsAllowOrderDiscount")) {
            llRootDiscountAdditional.setVisibility(View.VISIBLE);
        } else {
            llRootDiscountAdditional.setVisibility(View.GONE);
        }
        // This block is shown on every bind that gets past the null checks.
        llRootDiscountAllItem.setVisibility(View.VISIBLE);
    }
}
