/*
 * Shows and edits the bill part of an order inside a RecyclerView row: the payment type, the order
 * discount fields, the delivery cost card and the totals. Nearly all reads and writes go to the
 * static ShareData.cartModel rather than to the CartModel passed in. calculator rebuilds
 * orderSummaryInfoModel from the product list and the delivery cost, and bindBill copies that
 * summary into the views. bindCostDelivery fills the delivery card and, in isPrompPlus mode,
 * starts getDeliveryCost, whose reply stores a new delivery model, reruns calculator and then
 * bindBill. The host Activity must be a BaseOnActivity, since it is cast to one throughout, and
 * bindBill expects orderSummaryInfoModel to exist already.
 */
package fenvolix.com.android.ViewHolder;

import fenvolix.com.android.API.ApiHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.CalculateSCGDeliveryCostResponse;
import fenvolix.com.android.Dialog.DialogAddress;
import fenvolix.com.android.EventBusCustom.UpdateSummaryOrderEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class vhBill extends RecyclerView.ViewHolder {
    onUpdateBill listener;
    RecyclerView recyclerView;

    Spinner spnTypePayment;
    TextView tvErrorPayment;
    View vLine;
    Switch swIsOrderDiscountAmount;
    LinearLayout llRoot;
    LinearLayout llRootDiscount;
    FrameLayout llRootDiscountAdditional;
    FrameLayout flDiscount;
    FrameLayout flSpecialDiscount;
    FrameLayout flSpecialDiscountBill;
    LinearLayout llDiscount;
    private EditTextCustom edtDiscountPercent;
    private EditTextCustom edtDiscountBath;
    TextView tvTotalAmount;
    TextView tvTotalDiscountAmount;
    TextView tvTotalDeliveryAmount;
    TextView tvNetOrderAmountBeforeTax;
    TextView tvTaxAmount;
    TextView tvNetOrderAmount;
    TextView tvZipCode;
    TextView tvDateTransport;
    TextView tvTotalTransport;
    CardView cvCostDelivery;
    Activity mActivity;

    /**
     * Spinner labels built from the "Name" of each entry of arLstCVTypePayment in the same order,
     * so a spinner position is also an index into that list.
     */
    String[] type_payment;
    GetDataMaster getDealerPaymentType;
    /**
     * The empty list given here is replaced by the constructor argument.
     */
    ArrayList<ContentValues> arLstCVTypePayment = new ArrayList<>();


    public interface onUpdateBill {
        void onUpdate(CartModel model);
    }

    /**
     * Builds the spinner labels, finds the views, fills the spinner and wires the click listeners.
     * The order matters: getTypePayment and initialEvent use views that initialBill and
     * initialCostDelivery must have found first.
     */
    public vhBill(View view, RecyclerView recyclerView, ArrayList<ContentValues> arLstCVTypePayment, Activity activity, onUpdateBill listener) {
        super(view);
        this.listener = listener;
        mActivity = activity;
        this.arLstCVTypePayment = arLstCVTypePayment;
        type_payment = new String[arLstCVTypePayment.size()];
        for (int index = 0; index < this.arLstCVTypePayment.size(); index++) {
            type_payment[index] = this.arLstCVTypePayment.get(index).getAsString("Name");
        }
        this.recyclerView = recyclerView;
        initialBill(view);
        initialCostDelivery(view);
        getTypePayment();
        initialEvent();
    }

    private void initialBill(View view) {
        spnTypePayment = view.findViewById(R.id.spnTypePayment);
        tvErrorPayment = view.findViewById(R.id.tvErrorPayment);
        tvErrorPayment.setVisibility(View.GONE);
        vLine = view.findViewById(R.id.vLineErrorPayment);
        swIsOrderDiscountAmount = view.findViewById(R.id.swIsOrderDiscountAmount);
        llRoot = view.findViewById(R.id.llRoot);

        llDiscount = view.findViewById(R.id.llDiscount);
        llRootDiscount = view.findViewById(R.id.llRootDiscount);
        llRootDiscountAdditional = view.findViewById(R.id.llRootDiscountAddition);
        flSpecialDiscount = view.findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = view.findViewById(R.id.flSpecialDiscountBill);
        flDiscount = view.findViewById(R.id.flDiscount);
        tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = view.findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = view.findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = view.findViewById(R.id.tvNetOrderAmountBeforeTax);
        tvTaxAmount = view.findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = view.findViewById(R.id.tvNetOrderAmount);
        edtDiscountBath = view.findViewById(R.id.edtDiscountBath);
        edtDiscountPercent = view.findViewById(R.id.edtDiscountPercent);
    }

    private void initialCostDelivery(View view) {
        tvZipCode = view.findViewById(R.id.tvZipCode);
        tvDateTransport = view.findViewById(R.id.tvDateTransport);
        tvTotalTransport = view.findViewById(R.id.tvTotalTransport);
        cvCostDelivery = view.findViewById(R.id.cvCostDelivery);
    }

    /**
     * Fills the postal code and date labels from the stored delivery model, and does nothing when
     * there is none yet. An empty PostalID falls back to the dealer's PostalCode, and an empty
     * dateDelivery falls back to today's date in Thai format.
     */
    private void initialValue() {
        if (ShareData.cartModel.deliveryCostModel == null) {
            return;
        }
        if (TextUtils.isEmpty(ShareData.cartModel.deliveryCostModel.PostalID)) {
            tvZipCode.setText(ShareData.relatedDealersModel.PostalCode);
        } else {
            tvZipCode.setText(ShareData.cartModel.deliveryCostModel.PostalID);
        }
        if (TextUtils.isEmpty(ShareData.cartModel.deliveryCostModel.dateDelivery)) {
            tvDateTransport.setText(utils.getThaiDateFormat(getDate()));
        } else {
            tvDateTransport.setText(ShareData.cartModel.deliveryCostModel.dateDelivery);
        }
    }

    /**
     * Today's date as dd-MM-yyyy in the default locale, the form passed to utils.getThaiDateFormat
     * here.
     */
    private String getDate() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormatter.format(new Date());
    }

    /**
     * Each UpdateSummaryOrderEvent only recomputes the stored summary; no view is redrawn until
     * bindBill runs.
     */
    @Subscribe
    public void onEvent(UpdateSummaryOrderEvent event) {
        calculator();
    }


    /**
     * Recomputes orderSummaryInfoModel from the cart and stores it back, without touching any
     * view. For example, one product with amount 2 whose price converts to 500 adds 1000 to
     * totalAmount.
     */
    private void calculator() {
        float totalAmount = 0;
        float totalAmountDelivery = 0;

        float netOrderAmountBeforeTax = 0;

        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel productModel = ShareData.cartModel.arLstProductModel.get(i);
            totalAmount += productModel.amount * utils.convertCurrencyToInteger(productModel.price);
            totalAmountDelivery += productModel.DeliveryAmount;
        }

        // The delivery model's cost is added on top of the per-product DeliveryAmount values. With
        // no delivery model, only those per-product values count.
        if (ShareData.cartModel.deliveryCostModel != null) {
            totalAmountDelivery += ShareData.cartModel.deliveryCostModel.TotalDeliveryCost;
        }
        OrderSummaryInfoModel info = ShareData.cartModel.orderSummaryInfoModel;
        // A missing summary is created here, so the assignment at the end always leaves a non-null
        // model for bindBill.
        if (ShareData.cartModel.orderSummaryInfoModel == null) {
            info = new OrderSummaryInfoModel();
        }
        if (((BaseOnActivity) mActivity).isPrompPlus()) {
            DeliveryCostModel costModel = ShareData.cartModel.deliveryCostModel;
            ArrayList<ProductModel> arProduct = ShareData.cartModel.arLstProductModel;

            info.TotalDiscountAmount = getTotalDiscountAmount();
            info.TotalDeliveryAmount = totalAmountDelivery;
        } else {
            info.TotalDiscountAmount = getTotalDiscountAmount();
            info.TotalDeliveryAmount = totalAmountDelivery;
        }
        // Net amount adds delivery and subtracts the sum of each product's TotalItemDiscount, which
        // already holds its percent, baht and promotion discounts. For example, total 1000, delivery 100 and TotalItemDiscount 70 give 1030.
        netOrderAmountBeforeTax = ((totalAmount + totalAmountDelivery) - info.TotalDiscountAmount);

        info.TotalAmount = totalAmount;
        // The net amount is treated as tax-inclusive at 7 percent: a net of 1070 gives 1000 before
        // tax, and the next lines give a tax of 70.
        info.NetOrderAmountBeforeTax = netOrderAmountBeforeTax / 1.07F;
        info.NetOrderAmount = netOrderAmountBeforeTax;
        // TaxAmount depends on both fields set just above, so it must stay after them.
        info.TaxAmount = info.NetOrderAmount - info.NetOrderAmountBeforeTax;
        ShareData.cartModel.orderSummaryInfoModel = info;

        // Runs last so that OrderDiscountAmount is re-derived from the products after every
        // recalculation.
        updateOrderDiscountAmount();
    }

    /**
     * Sum of TotalItemDiscount over all products; an empty cart gives 0.
     */
    private float getTotalDiscountAmount() {
        float totalDiscountAmount = 0;
        for (int index = 0; index < ShareData.cartModel.arLstProductModel.size(); index++) {
            totalDiscountAmount += ShareData.cartModel.arLstProductModel.get(index).TotalItemDiscount;
        }
        return totalDiscountAmount;
    }

    /**
     * Fills the spinner and restores the saved PaymentTypeName through getIndex. The selection
     * listener is detached while the saved choice is applied and attached again after it. Any
     * exception is only logged.
     */
    private void getTypePayment() {
        try {
            if (type_payment == null) {
                if (type_payment.length <= 0) {
                    Log.e("vhBill-->getTypePayment", "type_payment.length <= 0");
                }
                return;
            }
            spnTypePayment.setAdapter(utils.getAdapter(spnTypePayment, type_payment));
            spnTypePayment.setOnItemSelectedListener(null);
            if (ShareData.cartModel != null && ShareData.cartModel.orderSummaryInfoModel != null) {
                spnTypePayment.setSelection(getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName));
            }
            spnTypePayment.setOnItemSelectedListener(onItemSelectedListener);

        } catch (Exception e) {
            Log.e("CartFragment", "URL_GET_DEALER_PAYMENT_TYPE ex = " + e.toString());
        }
    }

    /**
     * Does nothing when the activity says not to calculate delivery. When the model is null, it
     * returns without changing the card's visibility.
     */
    @SuppressLint("SetTextI18n")
    private void bindCostDelivery(final DeliveryCostModel model) {
        if (((BaseOnActivity) mActivity).isCalculateDelivery()) {
            if (model == null) {
                return;
            }
            cvCostDelivery.setVisibility(View.VISIBLE);
            // The cost is read from ShareData.cartModel.deliveryCostModel, not from the parameter.
            // These are the same object when blindData is called with ShareData.cartModel.
            String totalText = utils.convertToCurrency(ShareData.cartModel.deliveryCostModel.TotalDeliveryCost);
            tvTotalTransport.setText(totalText + " บาท");
            if (TextUtils.isEmpty(model.PostalCode)) {
                tvZipCode.setText(ShareData.relatedDealersModel.PostalCode);
            } else {
                tvZipCode.setText(model.PostalCode);
            }
            if (TextUtils.isEmpty(model.dateDelivery)) {
                String date = BaseOnActivity.getInstance().getNext3Date();
                tvDateTransport.setText(utils.getThaiDateFormat(date));
                // The three dash-separated parts are reversed before storing, so the stored
                // dateDelivery has the opposite part order to the displayed input. The else branch
                // reverses it back for display, turning yyyy-MM-dd into dd-MM-yyyy.
                String[] arDate = date.split("-");
                ShareData.cartModel.deliveryCostModel.dateDelivery = arDate[2] + "-" + arDate[1] + "-" + arDate[0];
            } else {
                String[] arDate = model.dateDelivery.split("-");
                tvDateTransport.setText(utils.getThaiDateFormat(arDate[2] + "-" + arDate[1] + "-" + arDate[0]));
            }

            if (((BaseOnActivity) mActivity).isPrompPlus()) {
                // The reply of this request calls calculator and bindBill but not
                // bindCostDelivery, so binding does not start another request by itself.
                getDeliveryCost();
            }
            ((BaseOnActivity) mActivity).updateDateDelivery();
        } else {
            cvCostDelivery.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the stored summary into the views and attaches the discount listeners. The model
     * parameter is not read; every value comes from ShareData.cartModel.orderSummaryInfoModel,
     * which must not be null.
     */
    @SuppressLint("SetTextI18n")
    private void bindBill(CartModel model) {
        flSpecialDiscount.setVisibility(View.GONE);
        flSpecialDiscountBill.setVisibility(View.GONE);
        // When isValidatePayment is false, the payment error text is shown and the line under the
        // spinner takes the primary colour.
        if (ShareData.cartModel.orderSummaryInfoModel.isValidatePayment) {
            tvErrorPayment.setVisibility(View.GONE);
            vLine.setBackgroundColor(mActivity.getResources().getColor(R.color.dark_grey));
        } else {
            tvErrorPayment.setVisibility(View.VISIBLE);
            vLine.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
        }

        spnTypePayment.setSelection(getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName));

        double totalDeliveryAmount = ShareData.cartModel.orderSummaryInfoModel.TotalDeliveryAmount;
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(mActivity, totalDeliveryAmount) + " บาท ");
        tvTotalDeliveryAmount.invalidate();
        double netOrderAmountBeforeTax = ShareData.cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax;
        double taxAmount = ShareData.cartModel.orderSummaryInfoModel.TaxAmount;
        tvTaxAmount.setText(FormatNumber.formatNum(mActivity, taxAmount) + " บาท ");
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(mActivity, netOrderAmountBeforeTax) + " บาท");
        tvNetOrderAmount.setText(FormatNumber.formatNum(mActivity, ShareData.cartModel.orderSummaryInfoModel.NetOrderAmount) + " บาท");
        tvTotalAmount.setText(FormatNumber.formatNum(mActivity, ShareData.cartModel.orderSummaryInfoModel.TotalAmount) + " บาท ");
        tvTotalDiscountAmount.setText(FormatNumber.formatNum(mActivity, ShareData.cartModel.orderSummaryInfoModel.TotalDiscountAmount) + " บาท ");
        swIsOrderDiscountAmount.setChecked(ShareData.cartModel.orderSummaryInfoModel.IsOrderDiscountAmount);
        if (ShareData.cartModel.orderSummaryInfoModel.IsOrderDiscountAmount) {
            llDiscount.setVisibility(View.VISIBLE);
        } else {
            llDiscount.setVisibility(View.GONE);
        }
        // Toggling the switch shows or hides the discount inputs and stores the choice in
        // IsOrderDiscountAmount.
        swIsOrderDiscountAmount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    llDiscount.setVisibility(View.VISIBLE);
                } else {
                    llDiscount.setVisibility(View.GONE);
                }
                OrderSummaryInfoModel info = ShareData.cartModel.orderSummaryInfoModel;
                info.IsOrderDiscountAmount = b;
                ShareData.cartModel.orderSummaryInfoModel = info;

            }
        });
        String percent = ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount <= 0 ? "0" : String.valueOf(ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount);
        // The text is written with the watcher cleared and then re-added, the same way the
        // listeners below restore lastTxt.
        edtDiscountPercent.clearWatcher();
        edtDiscountPercent.setText(percent);
        edtDiscountPercent.addWatcher();
        // An empty field stores 0 without updating the net label. A value above 100 only shows a
        // toast: it is neither stored nor reverted. Otherwise the value is kept only if the price
        // after both discount fields stays above 0. For example, a total of 1000 with 950 baht and
        // 10 percent gives 1000 - (100 + 950) = -50, so the old text is put back.
        edtDiscountPercent.setChangeTextListener(0, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String post, int postNo, String lastTxt) {
                if (TextUtils.isEmpty(post)) {
                    ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount = 0;
                } else {
                    if (parseDiscount(post) > 100) {
                        Toast.makeText(mActivity, "ไม่สามารถให้ส่วนลดได้เกิน 100%", Toast.LENGTH_SHORT).show();
                    } else {
                        if (getPriceAfterDiscount() > 0) {
                            ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount = parseDiscount(post);
                            setPriceAfterDiscount();
                        } else {
                            edtDiscountPercent.clearWatcher();
                            edtDiscountPercent.setText(lastTxt);
                            edtDiscountPercent.addWatcher();
                            ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                        }
                    }
                }
            }
        });

        // Runs before the baht field is filled, so that field shows the sum of the products'
        // AmountDiscount rather than an earlier typed value.
        updateOrderDiscountAmount();
        String bath = ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount <= 0 ? "0" : String.valueOf(ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount);
        edtDiscountBath.clearWatcher();
        edtDiscountBath.setText(bath);
        edtDiscountBath.addWatcher();
        // Same rule as the percent field but without the 100 cap: the baht value is kept only
        // while the discounted price stays above 0.
        edtDiscountBath.setChangeTextListener(0, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String post, int postNo, String lastTxt) {
                if (TextUtils.isEmpty(post)) {
                    ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = 0;
                } else {
                    if (getPriceAfterDiscount() > 0) {
                        ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = parseDiscount(post);
                        setPriceAfterDiscount();
                    } else {
                        edtDiscountBath.clearWatcher();
                        edtDiscountBath.setText(lastTxt);
                        edtDiscountBath.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                    }
                }
            }
        });


        // isPrompPlus hides both discount sections. Otherwise the additional section depends on
        // the IsAllowOrderDiscount preference.
        if (((BaseOnActivity) mActivity).isPrompPlus()) {
            llRootDiscountAdditional.setVisibility(View.GONE);
            llRootDiscount.setVisibility(View.GONE);
        } else {
            if (SharePreferenceManager.getDataBoolean("IsAllowOrderDiscount")) {
                llRootDiscountAdditional.setVisibility(View.VISIBLE);
            } else {
                llRootDiscountAdditional.setVisibility(View.GONE);
            }
            llRootDiscount.setVisibility(View.VISIBLE);
        }

        // A positive item discount total shows the discount row and its section even after the
        // isPrompPlus branch hid them.
        if (ShareData.cartModel.orderSummaryInfoModel.TotalDiscountAmount > 0) {
            flDiscount.setVisibility(View.VISIBLE);
            llRootDiscount.setVisibility(View.VISIBLE);
        } else {
            flDiscount.setVisibility(View.GONE);
        }
        flSpecialDiscount.setVisibility(View.GONE);
    }

    /**
     * The delivery card is bound before the bill, and both read the shared cart.
     */
    public void blindData(CartModel model) {
        bindCostDelivery(model.deliveryCostModel);
        bindBill(model);
    }

    /**
     * TotalAmount minus the percent part and the baht part. For example, 1000 with 10 percent and
     * 50 baht gives 1000 - (100 + 50) = 850. The result can be negative, which the listeners
     * refuse.
     */
    private float getPriceAfterDiscount(float discountProductPercent, float discountProductBath, float totalAmount) {
        return totalAmount - (calculatorDiscountPercent(discountProductPercent, totalAmount) + discountProductBath);
    }

    private float calculatorDiscountPercent(float percentDiscount, float totalAmount) {
        return (percentDiscount * totalAmount) / 100F;
    }

    /**
     * Overwrites NetOrderAmountBeforeTax with TotalAmount less only the two order-level discounts.
     * Delivery and item discounts are not included, and calculator replaces this value on its next
     * run.
     */
    private void setPriceAfterDiscount() {
        double netOrderAmountBeforTax = getPriceAfterDiscount();

        tvNetOrderAmountBeforeTax.setText(FormatNumber.format(mActivity, netOrderAmountBeforTax) + " บาท");
        ShareData.cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax = (float) netOrderAmountBeforTax;

    }

    /**
     * Sets OrderDiscountAmount to the sum of each product's AmountDiscount, replacing any value
     * stored by the baht listener. An empty cart gives 0.
     */
    private void updateOrderDiscountAmount() {
        float totalItemDiscountAmount = 0;
        for (int index = 0; index < ShareData.cartModel.arLstProductModel.size(); index++) {
            totalItemDiscountAmount += ShareData.cartModel.arLstProductModel.get(index).AmountDiscount;
        }
        ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = totalItemDiscountAmount;
    }


    /**
     * Reads both discount fields as they currently show, so a listener sees the newly typed value
     * together with the other field's value.
     */
    private double getPriceAfterDiscount() {
        // An empty field or text that is not a number counts as 0.
        float discountProductPercent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0;
        float discountProductBath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0;
        float totalAmount = Float.valueOf(ShareData.cartModel.orderSummaryInfoModel.TotalAmount);
        float netOrderAmountBeforTax = getPriceAfterDiscount(discountProductPercent, discountProductBath, totalAmount);
        return netOrderAmountBeforTax;
    }

    /**
     * Example: "12.5" gives 12.5, and "abc" gives 0.
     */
    private float parseDiscount(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * These fields are filled by isValidateShipping and passed to DialogAddress. dealerGUID,
     * productGUID and transporationCode keep the last product's values scanned, while amount adds
     * up the quantities of the latest scan.
     */
    int amount = 0;

    /**
     * Left unchanged when isValidateShipping returns early, so they can hold values from an
     * earlier call.
     */
    String dealerGUID = "";
    String productGUID = "";
    String transporationCode = "";

    // Returns the index of the first product without a shipping point; otherwise collects the address values for the dialog.
    private int isValidateShipping() {
        int ret = -1;
        int index = 0;
        // Only amount is reset per scan; the three GUID/code fields keep earlier values until
        // overwritten.
        amount = 0;
        for (ProductModel model : ShareData.cartModel.arLstProductModel) {
            // ShippingPoint must not be null here. Example: quantities 2 and 3 with shipping
            // points set give amount 5 and the second product's GUID and code. If the first
            // product matches instead, the method returns 0 with amount 0.
            if (model.ShippingPoint.equalsIgnoreCase("โปรดระบุ")) {
                return index;
            } else {
                dealerGUID = ShareData.relatedDealersModel.DealerGUID;
                productGUID = model.productGUID;
                amount += model.amount;
                transporationCode = model.ShippingPointCode;
            }
            index++;
        }
        return ret;
    }

    /**
     * Returns the first position whose item equals paymentType. When nothing matches, lists of
     * exactly two entries fall back to position 1 and other lists to 0.
     */
    private int getIndex(Spinner spinner, String paymentType) {
        Log.e("", "paymentType = " + paymentType);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(paymentType)) {
                return i;
            }
        }
        if (spinner.getCount() == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * The spinner position indexes arLstCVTypePayment directly, which works because type_payment
     * was built from it in the same order. Writes need a non-null orderSummaryInfoModel.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
            ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode = arLstCVTypePayment.get(index).getAsString("ID");
            ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName = arLstCVTypePayment.get(index).getAsString("Name");

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void initialEvent() {
        tvDateTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseOnActivity) mActivity).Log("---before---");
                for (int index = 0; index < ShareData.cartModel.arLstProductModel.size(); index++) {
                    ((BaseOnActivity) mActivity).Log(ShareData.cartModel.arLstProductModel.get(index).toString());
                }
                showDialogDate();
            }
        });
        // The index from isValidateShipping is ignored; the dialog receives whatever the scan
        // collected.
        tvZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isValidateShipping();
                DialogAddress dAddress = new DialogAddress(mActivity);
                dAddress.setListener(mActivity, new DialogAddress.EventListener() {
                    @Override
                    public void onClickConfirm(DeliveryCostModel model) {
                        // A null result leaves the dialog open. Otherwise the six address and cost
                        // fields are copied into the existing deliveryCostModel, which must not be
                        // null. The summary is then recalculated and everything rebound. In
                        // isPrompPlus mode, rebinding sends a new cost request that now uses the
                        // chosen ProvinceID.
                        if (model != null) {
                            ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = model.TotalDeliveryCost;
                            ShareData.cartModel.deliveryCostModel.PostalID = model.PostalID;
                            ShareData.cartModel.deliveryCostModel.PostalCode = model.PostalCode;
                            ShareData.cartModel.deliveryCostModel.ProvinceID = model.ProvinceID;
                            ShareData.cartModel.deliveryCostModel.DistrictID = model.DistrictID;
                            ShareData.cartModel.deliveryCostModel.SubDistrictID = model.SubDistrictID;
                            calculator();
                            ((BaseOnActivity) mActivity).Log("model.TotalDeliveryCost = " + model.TotalDeliveryCost);
                            blindData(ShareData.cartModel);
                            dAddress.dismiss();
                        }
                    }
                });
                dAddress.setValue(dealerGUID, productGUID, amount, transporationCode);
                dAddress.show();
            }
        });
    }

    /**
     * The picker starts three days ahead, and from API 16 that day is also its minimum. Below API
     * 16 the minimum is the current time. The formatter uses Locale.US, so the digits and the
     * dd-MM-yyyy layout do not depend on the device locale.
     */
    private void showDialogDate() {
        String DATE_FORMAT = "dd-MM-yyyy";
        final SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DATE, 3);
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                String date = dateFormatter.format(newDate.getTime());
                tvDateTransport.setText(utils.getThaiDateFormat(date));

                // Stored in yyyy-MM-dd order, which is the reverse order bindCostDelivery expects
                // when it splits dateDelivery again.
                String[] arDate = date.split("-");
                date = arDate[2] + "-" + arDate[1] + "-" + arDate[0];
                ShareData.cartModel.deliveryCostModel.dateDelivery = date;
                for (int index = 0; index < ShareData.cartModel.arLstProductModel.size(); index++) {
                    ((BaseOnActivity) mActivity).Log(ShareData.cartModel.arLstProductModel.get(index).toString());
                }

                ((BaseOnActivity) mActivity).Log("--- after ---");
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        if (Build.VERSION.SDK_INT >= 16) {
            fromDatePickerDialog.getDatePicker().setMinDate(newCalendar.getTime().getTime());
            fromDatePickerDialog.getDatePicker().setSpinnersShown(true);
            fromDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        } else {
            fromDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        fromDatePickerDialog.show();
    }

    //Api
    private void getDeliveryCost() {
        try {
            RelatedDealersModel dealerInfo = ShareData.relatedDealersModel;
            // The place chosen in DialogAddress, once there is one; until then the shop's own address.
            DeliveryCostModel place = ShareData.cartModel.deliveryCostModel;
            boolean isChosen = place != null && !TextUtils.isEmpty(place.ProvinceID);
            JSONObject jRequest = new JSONObject();
            jRequest.put("ParentDealerGUID", dealerInfo.DealerGUID);
            jRequest.put("ProvinceID", isChosen ? place.ProvinceID : dealerInfo.ProvinceId);
            jRequest.put("DistrictID", isChosen ? place.DistrictID : dealerInfo.DistrictId);
            jRequest.put("SubDistrictID", isChosen ? place.SubDistrictID : dealerInfo.SubDistrictId);
            jRequest.put("PostalID", isChosen ? place.PostalID : dealerInfo.PostalId);

            JSONArray arrProductList = new JSONArray();
            for (ProductModel product : ShareData.cartModel.arLstProductModel) {
                // Only products whose ShippingPointCode equals "03" are sent, each with its GUID,
                // quantity and that code. If none match, ProductList is an empty array.
                if (product.ShippingPointCode.equalsIgnoreCase("03")) {
                    JSONObject jProduct = new JSONObject();
                    jProduct.put("ProductGUID", product.productGUID);
                    jProduct.put("Quantity", product.amount);
                    jProduct.put("TransporationCode", product.ShippingPointCode);
                    arrProductList.put(jProduct);
                }
            }
            jRequest.put("ProductList", arrProductList);

            ApiManager.ApiMangerParams apiParams = new ApiManager.ApiMangerParams();
            apiParams.jRequest = jRequest;
            apiParams.url = ApiHelper.URL_CALCULATE_DELIVERY_COST;
            BaseOnActivity.getInstance().Log("jRequest = " + jRequest);
            new CalculateSCGDeliveryCostResponse(mActivity, apiParams, new CalculateSCGDeliveryCostResponse.ResponseApi() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onResponse(DeliveryCostModel deliveryCostModel) {
                    // A null reply is ignored. Otherwise the reply object replaces the whole
                    // delivery model, including any dateDelivery chosen earlier. The summary is
                    // then recomputed and the bill rebound.
                    if (deliveryCostModel != null) {
                        deliveryCostModel.TotalDeliveryCost = deliveryCostModel.TotalDeliveryCost;
                        deliveryCostModel.ProvinceID = deliveryCostModel.ProvinceID;
                        deliveryCostModel.SubDistrictID = deliveryCostModel.SubDistrictID;
                        deliveryCostModel.DistrictID = deliveryCostModel.DistrictID;
                        deliveryCostModel.PostalID = deliveryCostModel.PostalID;
                        deliveryCostModel.PostalCode = deliveryCostModel.PostalCode;

                        String priceTransportStr = FormatNumber.formatNum(mActivity, deliveryCostModel.TotalDeliveryCost);
                        tvTotalTransport.setText(priceTransportStr + " บาท");
                        ShareData.cartModel.deliveryCostModel = deliveryCostModel;
                        calculator();
                        bindBill(ShareData.cartModel);
                    }
                }
            });
        } catch (Exception ex) {
            // JSON errors and nulls met while building the request are only logged, and no request
            // is sent.
            Log.e("vhBill", "setDownloadListener-->ex = " + ex.toString());
        }
    }
}
