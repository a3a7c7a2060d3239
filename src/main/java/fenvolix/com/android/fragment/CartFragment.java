/*
 * Shows the cart held in ShareData.cartModel and builds its order summary, with item rows in a
 * RecyclerView and, on tablets, a separate bill panel and delivery cost card. When the view is
 * created it wires the search button and starts two GetDataMaster loaders, one for the dealer's
 * delivery methods and one for payment types. Item, bill and button setup runs when the second of
 * the two listeners reports success. Discount edits, address and date dialogs and adapter
 * callbacks all write back into ShareData.cartModel. UpdateCartEvent posts make the fragment
 * rebind, or reload the lists for a new dealer, and the next button validates the cart before
 * opening a customer screen.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.Dialog.DialogAddress;
import fenvolix.com.android.EventBusCustom.SearchProductEvent;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.ViewHolder.vhBill;
import fenvolix.com.android.activity.CustomerInfoActivity;
import fenvolix.com.android.activity.CustomerMenuActivity;
import fenvolix.com.android.activity.SubDealerInfoActivity;
import fenvolix.com.android.adapter.SummarizeOrderAdapter;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.BillModel;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.SearchCustomerModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * The fragment reads and writes ShareData.cartModel directly, so other screens see its edits at
 * once. Its own cartModel field only holds a reference that is refreshed at set points.
 */
public class CartFragment extends Fragment {
    /**
     * These bundle keys pair newInstance with onCreate, which copies the two strings back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * vRoot is the inflated fragment layout. vRootResultBill stays null until the first tablet
     * bind, and the null checks on it make the panel's view lookup and listener wiring run once
     * per view.
     */
    private View vRoot, vRootResultBill;
    private LinearLayout llContainerNotFound;
    private LinearLayout llTypeLogistic;
    private TextView tvTypeLogistic;
    private Button btnNext, btnSave;
    /**
     * mActivity is set in onCreateView and activity in onCreate. Both hold getActivity(), and the
     * code casts either one to BaseOnActivity.
     */
    private Activity mActivity;
    private BillModel billModel;
    private Activity activity;
    private Button btnSearchProduct;
    /**
     * The adapter is built again on every initialValue call. Views that were bound to the old
     * adapter are replaced when recyclerView.setAdapter runs.
     */
    private SummarizeOrderAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * This field is re-read from ShareData.cartModel in initial and in onEvent. The adapter's
     * onUpdate callback assigns ShareData.cartModel only.
     */
    private CartModel cartModel;
    private ArrayList<ContentValues> arLstCV = new ArrayList<>();
    /**
     * Lines through cvCostDelivery hold the tablet bill panel and delivery card views. They are
     * found in initialResultBill and initialCostDelivery, so on phones they are never assigned and
     * only the bill row inside the list is used.
     */
    Spinner spnTypePayment;
    EditTextCustom edtDiscountBath;
    EditTextCustom edtDiscountPercent;
    LinearLayout llRoot;
    TextView tvTotalAmount;
    TextView tvTotalDiscountAmount;
    TextView tvTotalDeliveryAmount;
    TextView tvNetOrderAmountBeforeTax;
    TextView tvTaxAmount;
    LinearLayout llDiscount;
    Switch swIsOrderDiscountAmount;
    FrameLayout flDiscount;
    LinearLayout llRootDiscount;
    FrameLayout llRootDiscountAdditional;
    TextView tvNetOrderAmount;
    FrameLayout flSpecialDiscount;
    FrameLayout flSpecialDiscountBill;
    ImageView ivStep;
    TextView tvZipCode;
    TextView tvDateTransport;
    TextView tvTotalTransport;
    CardView cvCostDelivery;
    /**
     * isValidateShipping fills these four values from the cart just before the address dialog
     * opens, and DialogAddress.setValue receives them unchanged.
     */
    int amount = 0;
    String dealerGUID = "";
    String productGUID = "";
    String transporationCode = "";
    /**
     * These flags are reset each time getDataMaster asks for the lists, so the setup always waits
     * for both new downloads.
     */
    boolean isDownloadDeliverySuccess = false;
    boolean isDownloadPaymentSuccess = false;
    /** The dealer whose delivery and payment lists were asked for last. */
    String listsDealerGUID;
    /**
     * The save confirmation dialog is built anew on each save click. The field lets the confirm
     * and cancel handlers dismiss the current one.
     */
    Dialog dialog;
    /**
     * Each getDataMaster call replaces both loaders. Rows from getAllData are ContentValues read
     * by the "ID" and "Name" keys, and the Ok handler and the next button index them by position.
     */
    private GetDataMaster getDeliveryMethod;
    private GetDataMaster getDealerPaymentType;

    /**
     * This is the only shown way to supply arguments. onCreate assigns activity only when
     * arguments exist, so the fragment is meant to be made here.
     */
    public static CartFragment newInstance(String param1, String param2) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is captured inside this check, next to the argument reads.
        if (getArguments() != null) {
            activity = getActivity();
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView unregisters, and onCreateView can run again for the same instance. The
        // guard keeps EventBus from throwing on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        vRoot = inflater.inflate(R.layout.fragment_cart, container, false);
        mActivity = getActivity();
        // initial must come first, because the download callbacks use cartModel, vRoot children
        // and btnNext and btnSave, all of which initial assigns.
        initial();
        getDataMaster();
        BaseOnActivity.getInstance().Log("cartfragment-->onCreateView");
        return vRoot;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole shared cart is stored as Gson JSON under "cart", so a recreated fragment can
        // put the same items, summary and delivery cost back.
        String data = new Gson().toJson(ShareData.cartModel, CartModel.class);
        outState.putString("cart", data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String data = "";
        // Restoring overwrites ShareData.cartModel. This lifecycle step runs after onCreateView,
        // so the cartModel field that initial set keeps the earlier object until the next
        // UpdateCartEvent reads it again.
        if (null != savedInstanceState) {
            data = savedInstanceState.getString("cart");
            ShareData.cartModel = new Gson().fromJson(data, CartModel.class);
        }
        BaseOnActivity.getInstance().Log("cartfragment-->onActivityCreated --> savedInstanceState = " + savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseOnActivity.getInstance().Log("cartfragment-->onDestroyView");
        // Unregistering here pairs with onCreateView, so onEvent, which touches views, is only
        // delivered while a view exists.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void initial() {
        ivStep = vRoot.findViewById(R.id.ivStep);
        // isPrompPlus picks the step image here. It also hides the discount rows in bindBill,
        // sends the next button to SubDealerInfoActivity, and is checked again in calculator.
        if (((BaseOnActivity) activity).isPrompPlus())
            ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_sub_1));
        else ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_1));

        btnNext = vRoot.findViewById(R.id.btnNext);
        btnSave = vRoot.findViewById(R.id.btnSave);
        btnNext.setEnabled(true);
        btnSave.setEnabled(true);
        btnSave.setText("บันทึก" + ((BaseOnActivity) activity).getMenuByTypeUser(-2));
        btnNext.setText("ดำเนินการต่อ");
        btnSearchProduct = vRoot.findViewById(R.id.btnSearchProduct);
        llContainerNotFound = vRoot.findViewById(R.id.llContainerNotFound);
        llTypeLogistic = vRoot.findViewById(R.id.llTypeLogistic);
        recyclerView = vRoot.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        tvTypeLogistic = vRoot.findViewById(R.id.tvTypeLogistic);
        cartModel = ShareData.cartModel;
        // The search button gets its listener whatever the cart holds when the view is created.
        btnSearchProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SearchProductEvent());
            }
        });
        // A null cart, a null product list and an empty list all count as empty and show the
        // not-found container. The buttons and lists are still prepared by getDataMaster
        // afterwards.
        if (cartModel == null || cartModel.arLstProductModel == null || cartModel.arLstProductModel.size() <= 0) {
            llContainerNotFound.setVisibility(View.VISIBLE);
        } else {
            cartModel.arLstProductModel = ShareData.cartModel.arLstProductModel;
            llContainerNotFound.setVisibility(View.GONE);
        }
        billModel = new BillModel();
    }

    /**
     * Starts both list loaders for the current dealer. The delivery and payment listeners have the
     * same body, and whichever reports success second finds the other flag set and runs the setup.
     */
    private void getDataMaster() {
        isDownloadDeliverySuccess = false;
        isDownloadPaymentSuccess = false;
        // If no dealer is chosen yet this records null. onEvent then sees the recorded dealer
        // differ from the chosen one and loads the lists again.
        listsDealerGUID = ShareData.relatedDealersModel == null ? null : ShareData.relatedDealersModel.DealerGUID;
        String url = ApiHelper.URL_GET_DEALER_TRANSPORTATION;

        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = url;
        getDeliveryMethod = new GetDataMaster("กรุณาเลือก", activity);
        getDeliveryMethod.setApiParam(params);
        getDeliveryMethod.setDownloadListener(new GetDataMaster.DownloadedListener() {
            // The result array is not read. Later code takes the rows from
            // getDeliveryMethod.getAllData and getData. Setup runs only when the payment flag is
            // already true; otherwise this call just sets its own flag and waits.
            @Override
            public void onSuccess(String[] result) {
                isDownloadDeliverySuccess = true;
                if (isDownloadPaymentSuccess) {
                    if (cartModel.arLstProductModel.size() > 0) {
                        initialValue();
                        if (((BaseOnActivity) activity).isTablet()) {
                            // The first successful pass on a tablet looks up the panel, fills the
                            // payment spinner and wires the date and postal code taps. Each later
                            // pass only refreshes the values through bindBill and
                            // bindCostDelivery.
                            if (null == vRootResultBill) {
                                vRootResultBill = vRoot.findViewById(R.id.layout_result_bill);
                                initialResultBill();
                                initialCostDelivery(vRootResultBill);
                                initialEventCostDelivery();
                            }
                            bindBill();
                            bindCostDelivery(ShareData.cartModel.deliveryCostModel);
                        }
                    }
                    // initialEvent runs even for an empty cart, so the buttons get their listeners
                    // once both lists are loaded, whatever the cart holds.
                    initialEvent();
                }
            }
        });
        // Only the payment loader's setup is inside the try. If it throws before its listener is
        // set, the exception is logged, the payment flag stays false, and the delivery listener
        // never runs the setup.
        try {
            String URL_GET_DEALER_PAYMENT_TYPE = ApiHelper.URL_GET_DEALER_PAYMENT_TYPE;
            ApiManager.ApiMangerParams params1 = new ApiManager.ApiMangerParams();
            params1.url = URL_GET_DEALER_PAYMENT_TYPE;
            getDealerPaymentType = new GetDataMaster("", activity);
            getDealerPaymentType.setApiParam(params1);
            getDealerPaymentType.setDownloadListener(new GetDataMaster.DownloadedListener() {
                // This must stay the same as the delivery listener, because either download may
                // finish last and run the shared setup.
                @Override
                public void onSuccess(String[] result) {
                    isDownloadPaymentSuccess = true;
                    if (isDownloadDeliverySuccess) {
                        if (cartModel.arLstProductModel.size() > 0) {
                            initialValue();
                            if (((BaseOnActivity) activity).isTablet()) {
                                if (null == vRootResultBill) {
                                    vRootResultBill = vRoot.findViewById(R.id.layout_result_bill);
                                    initialResultBill();
                                    initialCostDelivery(vRootResultBill);
                                    initialEventCostDelivery();
                                }
                                bindBill();
                                bindCostDelivery(ShareData.cartModel.deliveryCostModel);
                            }
                        }
                        initialEvent();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("CartFragment", "URL_GET_DEALER_PAYMENT_TYPE ex = " + ex.toString());
        }
    }

    /**
     * Looks the two buttons up inside the layout_bar view instead of the whole fragment root.
     */
    private void initialMenuButton() {
        View rootMenu = vRoot.findViewById(R.id.layout_bar);
        btnSave = rootMenu.findViewById(R.id.btnSave);
        btnNext = rootMenu.findViewById(R.id.btnNext);
    }

    /**
     * On tablets viewRoot is the bill panel, so these views sit beside the item list rather than
     * inside it.
     */
    private void initialCostDelivery(View viewRoot) {
        tvZipCode = viewRoot.findViewById(R.id.tvZipCode);
        tvDateTransport = viewRoot.findViewById(R.id.tvDateTransport);
        tvTotalTransport = viewRoot.findViewById(R.id.tvTotalTransport);
        cvCostDelivery = viewRoot.findViewById(R.id.cvCostDelivery);
    }

    /**
     * A null cost model hides the card. Otherwise the card shows only when the activity's
     * isCalculateDelivery is true, with the total, a postal code and a delivery date.
     */
    private void bindCostDelivery(final DeliveryCostModel costModel) {
        if (null == costModel) {
            cvCostDelivery.setVisibility(View.GONE);
            return;
        }
        // Inside this branch the card reads ShareData.cartModel.deliveryCostModel, which is the
        // object every caller passes in as costModel.
        if (((BaseOnActivity) mActivity).isCalculateDelivery()) {
            if (costModel == null) return;
            cvCostDelivery.setVisibility(View.VISIBLE);
            double total = ShareData.cartModel.deliveryCostModel.TotalDeliveryCost;
            String value = utils.convertToCurrency(total);
            tvTotalTransport.setText(value + " บาท");
            // When the cost model has no postal code, the dealer's own PostalCode is shown, and
            // ShareData.relatedDealersModel must then be non-null.
            if (TextUtils.isEmpty(costModel.PostalCode))
                tvZipCode.setText(ShareData.relatedDealersModel.PostalCode);
            else
                tvZipCode.setText(costModel.PostalCode);
            // With no stored date, today's date is shown and written back. getDate gives
            // dd-MM-yyyy, and splitting on "-" and joining the parts in reverse stores yyyy-MM-dd,
            // so after the first bind the model always holds a date.
            if (TextUtils.isEmpty(costModel.dateDelivery)) {
                String date = getDate();
                tvDateTransport.setText(utils.getThaiDateFormat(date));
                String[] listDate = date.split("-");
                String dateNew = listDate[2] + "-" + listDate[1] + "-" + listDate[0];
                ShareData.cartModel.deliveryCostModel.dateDelivery = dateNew;
            } else {
                // The stored yyyy-MM-dd is reversed back to dd-MM-yyyy before display, the same
                // form getDate and the date picker hand to getThaiDateFormat.
                String[] listDate = costModel.dateDelivery.split("-");
                String dateNew = listDate[2] + "-" + listDate[1] + "-" + listDate[0];
                tvDateTransport.setText(utils.getThaiDateFormat(dateNew));
            }
            ((BaseOnActivity)mActivity).updateDateDelivery();
        } else {
            cvCostDelivery.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the listener before setSelection means restoring the saved payment type fires no
     * item-selected callback. No listener is attached again here, and the next button reads
     * getSelectedItemPosition instead.
     */
    private void initialEventCostDelivery() {
        spnTypePayment.setOnItemSelectedListener(null);
        if (null != ShareData.cartModel && null != ShareData.cartModel.orderSummaryInfoModel) {
            spnTypePayment.setSelection(getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName));
        }
        tvDateTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDate();
            }
        });
        // A postal code tap opens the address dialog only when every item has a shipping point.
        // isValidateShipping returns the index of the first item still holding the unset literal,
        // or -1, and fills the fields passed to setValue.
        tvZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = isValidateShipping();
                if (index <= -1) {
                    final DialogAddress dAddress = new DialogAddress(mActivity);
                    dAddress.setListener(mActivity, new DialogAddress.EventListener() {
                        @Override
                        public void onClickConfirm(DeliveryCostModel result) {
                            // A null result changes nothing and leaves the dialog open.
                            if (null != result) {
                                ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = result.TotalDeliveryCost;
                                ShareData.cartModel.deliveryCostModel.PostalID = result.PostalID;
                                ShareData.cartModel.deliveryCostModel.PostalCode = result.PostalCode;
                                // The new cost is copied to each item with ShippingPointCode "03",
                                // but calculator counts only the first such item's DeliveryAmount.
                                // With two "03" items and a cost of 100, delivery stays 100.
                                for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                                    if (ShareData.cartModel.arLstProductModel.get(i).ShippingPointCode.equalsIgnoreCase("03")) {
                                        ShareData.cartModel.arLstProductModel.get(i).DeliveryAmount = (float) result.TotalDeliveryCost;
                                    }
                                }
                                // calculator must run before the two binds, so the card and bill
                                // show the totals that include the new delivery cost.
                                calculator();
                                bindCostDelivery(ShareData.cartModel.deliveryCostModel);
                                bindBill();
                                dAddress.dismiss();
                            }
                        }

                    });
                    // amount is the sum of all item amounts, and productGUID and transporationCode
                    // come from the last item that isValidateShipping visited.
                    dAddress.setValue(dealerGUID, productGUID, amount, transporationCode);
                    dAddress.show();
                }
            }
        });
    }

    /**
     * Must run after getDataMaster has created getDealerPaymentType, whose rows fill the panel's
     * payment spinner through utils.getAdapter.
     */
    private void initialResultBill() {
        this.spnTypePayment = (Spinner) vRootResultBill.findViewById(R.id.spnTypePayment);
        swIsOrderDiscountAmount = vRootResultBill.findViewById(R.id.swIsOrderDiscountAmount);
        llRoot = vRootResultBill.findViewById(R.id.llRoot);
        llDiscount = vRootResultBill.findViewById(R.id.llDiscount);
        flSpecialDiscount = vRootResultBill.findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = vRootResultBill.findViewById(R.id.flSpecialDiscountBill);
        llRootDiscount = vRootResultBill.findViewById(R.id.llRootDiscount);
        llRootDiscountAdditional = vRootResultBill.findViewById(R.id.llRootDiscountAddition);
        flDiscount = vRootResultBill.findViewById(R.id.flDiscount);
        edtDiscountBath = vRootResultBill.findViewById(R.id.edtDiscountBath);
        edtDiscountPercent = vRootResultBill.findViewById(R.id.edtDiscountPercent);
        tvTotalAmount = vRootResultBill.findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = vRootResultBill.findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = vRootResultBill.findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = vRootResultBill.findViewById(R.id.tvNetOrderAmountBeforeTax);
        tvTaxAmount = vRootResultBill.findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = vRootResultBill.findViewById(R.id.tvNetOrderAmount);
        // When the payment list is null the spinner gets no adapter. getIndex then scans zero
        // items and returns 0.
        if (null != getDealerPaymentType.getAllData() && null != spnTypePayment) {
            spnTypePayment.setAdapter(utils.getAdapter(spnTypePayment, getDealerPaymentType.getData()));
        }
    }

    /**
     * Copies every figure of orderSummaryInfoModel into the panel as formatted text with a unit
     * suffix, then rebuilds the discount inputs and their listeners. orderSummaryInfoModel must be
     * non-null here.
     */
    private void bindBill() {
        flSpecialDiscount.setVisibility(View.GONE);
        flSpecialDiscountBill.setVisibility(View.GONE);

        // getIndex returns 0 when no spinner item equals the stored name, so an unknown or empty
        // payment name selects the first item.
        spnTypePayment.setSelection(getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName));
        double deliveryAmount = ShareData.cartModel.orderSummaryInfoModel.TotalDeliveryAmount;
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(mActivity, deliveryAmount) + " บาท ");
        tvTotalDeliveryAmount.invalidate();
        double before = ShareData.cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax;
        double priceTax = ShareData.cartModel.orderSummaryInfoModel.TaxAmount;
        tvTaxAmount.setText(FormatNumber.formatNum(mActivity, priceTax) + " บาท ");
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(mActivity, before) + " บาท");
        double price = ShareData.cartModel.orderSummaryInfoModel.NetOrderAmount;
        tvNetOrderAmount.setText(FormatNumber.formatNum(mActivity, price) + " บาท");
        double total = ShareData.cartModel.orderSummaryInfoModel.TotalAmount;
        tvTotalAmount.setText(FormatNumber.formatNum(mActivity, total) + " บาท ");
        double discount = ShareData.cartModel.orderSummaryInfoModel.TotalDiscountAmount;
        tvTotalDiscountAmount.setText(FormatNumber.formatNum(mActivity, discount) + " บาท ");
        // On a rebind the switch still has the listener from the previous bindBill. If this call
        // changes the checked state, that listener writes the same value back into the model.
        swIsOrderDiscountAmount.setChecked(ShareData.cartModel.orderSummaryInfoModel.IsOrderDiscountAmount);

        if (ShareData.cartModel.orderSummaryInfoModel.IsOrderDiscountAmount) {
            llDiscount.setVisibility(View.VISIBLE);
        } else {
            llDiscount.setVisibility(View.GONE);
        }

        // The toggle only shows or hides the discount inputs and stores the flag. It does not
        // recalculate any total.
        swIsOrderDiscountAmount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                BaseOnActivity.getInstance().Log("swIsOrderDiscountAmount ");
                if (b) {
                    llDiscount.setVisibility(View.VISIBLE);
                } else {
                    llDiscount.setVisibility(View.GONE);
                }
                // model is the same object as ShareData.cartModel.orderSummaryInfoModel, so the
                // flag is stored when it is written into model.
                OrderSummaryInfoModel model = ShareData.cartModel.orderSummaryInfoModel;
                model.IsOrderDiscountAmount = b;
                ShareData.cartModel.orderSummaryInfoModel = model;
            }
        });

        // A stored percent of zero or below is shown as "0", and a positive one as the float's
        // text. For example, 5 shows as "5.0".
        String percent = "";
        if (ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount > 0) {
            percent = String.valueOf(ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount);
        } else {
            percent = "0";
        }
        // setText is bracketed by clearWatcher and addWatcher, the same pair the listener uses
        // when it puts back tagId text.
        edtDiscountPercent.clearWatcher();
        edtDiscountPercent.setText(percent);
        edtDiscountPercent.addWatcher();
        edtDiscountPercent.setChangeTextListener(0, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String text, int index, String tagId) {
                BaseOnActivity.getInstance().Log("edtDiscountPercent ");
                if (TextUtils.isEmpty(text)) {
                    ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount = 0;
                } else {
                    // A percent above 100 only shows a toast. The model keeps its previous percent
                    // and the field keeps the typed text.
                    if (Float.valueOf(text) > 100) {
                        Toast.makeText(mActivity, "ไม่สามารถให้ส่วนลดได้เกิน 100%", Toast.LENGTH_SHORT).show();
                    } else {
                        // getPriceAfterDiscount reads both fields as they are now, including the
                        // value just typed. With TotalAmount 1000, percent 10 and bath 50 it gives
                        // 850 and the percent is stored. If bath were 950 the result would be -50,
                        // so the field reverts and a toast shows. A result of exactly 0 is also
                        // refused.
                        if (getPriceAfterDiscount() > 0) {
                            ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount = Float.valueOf(text);
                            setPriceAfterDiscount();
                        } else {
                            edtDiscountPercent.clearWatcher();
                            edtDiscountPercent.setText(tagId);
                            edtDiscountPercent.addWatcher();
                            ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                        }
                    }
                }
            }
        });

        // OrderDiscountAmount is overwritten with the sum of the items' AmountDiscount before the
        // bath field is filled, so the field always starts from that sum.
        updateOrderDiscountAmount();
        String bath = "";
        if (ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount > 0) {
            bath = String.valueOf(ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount);
        } else {
            bath = "0";
        }
        edtDiscountBath.clearWatcher();
        edtDiscountBath.setText(bath);
        edtDiscountBath.addWatcher();
        edtDiscountBath.setChangeTextListener(0, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String text, int index, String tagId) {
                BaseOnActivity.getInstance().Log("edtDiscountBath ");
                // Clearing the field stores 0 but does not recompute NetOrderAmountBeforeTax. The
                // next accepted edit in either field does.
                if (TextUtils.isEmpty(text)) {
                    ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = 0;
                } else {
                    // This uses the same check as the percent field: the price after both
                    // discounts must stay above zero, or the text reverts to tagId.
                    if (getPriceAfterDiscount() > 0) {
                        ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = Float.valueOf(text);
                        setPriceAfterDiscount();

                    } else {
                        edtDiscountBath.clearWatcher();
                        edtDiscountBath.setText(tagId);
                        edtDiscountBath.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                    }
                }
            }
        });

        // In isPrompPlus mode both discount rows are hidden. Otherwise the base row shows, and the
        // additional row follows the stored IsAllowOrderDiscount preference.
        if (!((BaseOnActivity) mActivity).isPrompPlus()) {
            if (SharePreferenceManager.getDataBoolean("IsAllowOrderDiscount")) {
                llRootDiscountAdditional.setVisibility(View.VISIBLE);
            } else {
                llRootDiscountAdditional.setVisibility(View.GONE);
            }
            llRootDiscount.setVisibility(View.VISIBLE);
        } else {
            llRootDiscountAdditional.setVisibility(View.GONE);
            llRootDiscount.setVisibility(View.GONE);
        }
        // This runs after the mode check, so any positive TotalDiscountAmount shows llRootDiscount
        // again even in isPrompPlus mode.
        if (ShareData.cartModel.orderSummaryInfoModel.TotalDiscountAmount > 0) {
            flDiscount.setVisibility(View.VISIBLE);
            llRootDiscount.setVisibility(View.VISIBLE);
        } else {
            flDiscount.setVisibility(View.GONE);
        }
        flSpecialDiscount.setVisibility(View.GONE);
    }

    /**
     * The default thread mode calls this on the posting thread, and the handler touches views, so
     * posts must come from the main thread. checkEmptyCart also posts this event.
     */
    @Subscribe
    public void onEvent(UpdateCartEvent event) {
        // This is the point where the field picks up a cart restored in onActivityCreated or
        // replaced by the adapter's onUpdate.
        cartModel = ShareData.cartModel;
        if (cartModel != null && cartModel.arLstProductModel != null && cartModel.arLstProductModel.size() > 0) {
            llContainerNotFound.setVisibility(View.GONE);
            cartModel.arLstProductModel = ShareData.cartModel.arLstProductModel;
            // The lists were not asked for while no dealer was chosen, or were another dealer's; their download builds the list.
            if (!isDownloadDeliverySuccess || !TextUtils.equals(listsDealerGUID, ShareData.relatedDealersModel.DealerGUID)) {
                // Both lists come anew, so the setup waits for the two of them.
                isDownloadDeliverySuccess = isDownloadPaymentSuccess = false;
                getDataMaster();
            } else if (((BaseOnActivity) activity).isTablet()) {
                if (null == vRootResultBill) {
                    vRootResultBill = vRoot.findViewById(R.id.layout_result_bill);
                    initialResultBill();
                    initialCostDelivery(vRootResultBill);
                    initialEventCostDelivery();
                }
                bindBill();
                bindCostDelivery(ShareData.cartModel.deliveryCostModel);
                initialValue();
            } else {
                // On phones the bill sits inside the list, so rebuilding the adapter is the whole
                // refresh.
                initialValue();
            }
        } else {
            // An empty cart only shows the not-found container. The old adapter and lists are left
            // as they are.
            llContainerNotFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a non-null list with no items counts as empty here; a null cart or list goes to the
     * else branch. The posted event reaches onEvent's empty branch, which does not call back into
     * this method, so the post does not repeat. llTypeLogistic is hidden in both branches.
     */
    private void checkEmptyCart() {
        if (ShareData.cartModel != null && ShareData.cartModel.arLstProductModel != null && ShareData.cartModel.arLstProductModel.size() < 1) {
            llTypeLogistic.setVisibility(View.GONE);
            llContainerNotFound.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new UpdateCartEvent());
        } else {
            llTypeLogistic.setVisibility(View.GONE);
            llContainerNotFound.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter from the current cart, both downloaded lists and the delivery cost
     * inputs. It must run after both loaders finish, since it reads their rows.
     */
    private void initialValue() {
        checkEmptyCart();
        adapter = new SummarizeOrderAdapter(activity);
        // Another listener is set on the adapter near the end of this method, before the adapter
        // is attached.
        adapter.setListenerItemClick(new SummarizeOrderAdapter.OnItemClickListener() {
            @Override
            public void onUpdateBillForTablet(CartModel cartModel) {
            }

            @Override
            public void onUpdate(CartModel cartModel) {
            }

            @Override
            public void onEmptyCart() {
            }

            @Override
            public void onValidate(int index) {
                BaseOnActivity.getInstance().Log("adapter.setListenerItemClick ");
                recyclerView.smoothScrollToPosition(index);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(View v, int index, CartModel model, boolean isAddNew) {
            }
        });
        adapter.setCurrentTab("TAB_CART");
        if (((BaseOnActivity) activity).isTablet()) {
            CartModel _model = cartModel;
            OrderSummaryInfoModel billModel = _model.orderSummaryInfoModel;
            adapter.setItem(_model);
            adapter.setBill(billModel);
            adapter.setTypeLogistic(getDeliveryMethod.getAllData(), getDeliveryMethod.getData());
            // The loop sums item amounts and keeps the last item's GUID and shipping point code.
            // Amounts 2 and 3 with codes "03" then "04" give amount 5, code "04" and the second
            // item's GUID.
            String shipping_pont = "";
            int amount = 0;
            String item_guid = "";
            for (ProductModel model : ShareData.cartModel.arLstProductModel) {
                amount += model.amount;
                item_guid = model.productGUID;
                shipping_pont = model.ShippingPointCode;

            }
            // ShareData.relatedDealersModel must be non-null, since its DealerGUID is read here.
            adapter.setCostDelivery(ShareData.relatedDealersModel.DealerGUID, item_guid, shipping_pont, amount);
        } else {
            CartModel _model = cartModel;
            OrderSummaryInfoModel billModel = _model.orderSummaryInfoModel;
            adapter.setItem(_model);
            adapter.setBill(billModel);
            adapter.setTypeLogistic(getDeliveryMethod.getAllData(), getDeliveryMethod.getData());
            String shipping_pont = "";
            int amount = 0;
            String item_guid = "";
            for (ProductModel model : ShareData.cartModel.arLstProductModel) {
                amount += model.amount;
                item_guid = model.productGUID;
                shipping_pont = model.ShippingPointCode;

            }
            adapter.setCostDelivery(ShareData.relatedDealersModel.DealerGUID, item_guid, shipping_pont, amount);
        }
        // The adapter receives both the full payment rows and the display data, the same pair
        // initialResultBill turns into the panel spinner.
        adapter.setTypePayment(getDealerPaymentType.getAllData(), getDealerPaymentType.getData());
        adapter.setListenerItemClick(new SummarizeOrderAdapter.OnItemClickListener() {
            // The adapter calls this after a change that affects the bill. On tablets it builds
            // the panel the first time and rebinds it; on phones nothing is done here.
            @Override
            public void onUpdateBillForTablet(CartModel cartModel) {
                BaseOnActivity.getInstance().Log("setListenerItemClick ");
                if (((BaseOnActivity) activity).isTablet()) {
                    if (null == vRootResultBill) {
                        vRootResultBill = vRoot.findViewById(R.id.layout_result_bill);
                        initialResultBill();
                        initialCostDelivery(vRootResultBill);
                        initialEventCostDelivery();
                    }
                    bindBill();
                    bindCostDelivery(ShareData.cartModel.deliveryCostModel);
                }
            }

            // The adapter's cart becomes the shared cart before rebinding, so bindBill and
            // bindCostDelivery read the adapter's version.
            @Override
            public void onUpdate(CartModel cartModel) {
                ShareData.cartModel = cartModel;
                BaseOnActivity.getInstance().Log("setListenerItemClick ");
                if (((BaseOnActivity) activity).isTablet()) {
                    if (null == vRootResultBill) {
                        vRootResultBill = vRoot.findViewById(R.id.layout_result_bill);
                        initialResultBill();
                        initialCostDelivery(vRootResultBill);
                        initialEventCostDelivery();
                    }
                    bindBill();
                    bindCostDelivery(ShareData.cartModel.deliveryCostModel);
                }
            }

            @Override
            public void onItemClick(View v, int index, CartModel model, boolean isAddNew) {
            }

            // When the adapter reports an empty cart, checkEmptyCart shows the not-found view and
            // posts UpdateCartEvent.
            @Override
            public void onEmptyCart() {
                BaseOnActivity.getInstance().Log("setListenerItemClick ");
                checkEmptyCart();
            }

            @Override
            public void onValidate(int index) {
                BaseOnActivity.getInstance().Log("setListenerItemClick ");
                // -1 means no row needs attention, so the list neither scrolls nor refreshes.
                if (index > -1) {
                    recyclerView.smoothScrollToPosition(index);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Returns true only when every item, the delivery cost and the payment type pass. Each item
     * gets isOnClick and its validation flags, so the adapter can mark errors after
     * notifyDataSetChanged. position keeps the last failing index, so with items 0 and 2 both
     * failing the list scrolls to 2.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        int position = -1;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel model = ShareData.cartModel.arLstProductModel.get(i);
            model.isOnClick = true;
            // A zero or negative amount fails the item. For example, an amount of 0 sets
            // isValidateAmount false.
            if (model.amount <= 0) {
                model.isValidateAmount = false;
                isValidate = false;
                position = i;
            } else {
                model.isValidateAmount = true;
            }
            // An empty ShippingPoint fails the logistic check in the else branch. A ShippingPoint
            // equal to the unset literal fails it here, yet still goes on to the transport type
            // loop below.
            if (!TextUtils.isEmpty(model.ShippingPoint)) {
                if (model.ShippingPoint.equals("โปรดระบุ")) {
                    model.isValidateLogistic = false;
                    isValidate = false;
                    position = i;
                } else {
                    model.isValidateLogistic = true;
                }
                // only the first transport type matching the shipping point with shop delivery is checked
                for (int a = 0; a < model.transportTypesModel.size(); a++) {
                    TransportTypesModel transportModel = model.transportTypesModel.get(a);
                    if (transportModel.name.equals(model.ShippingPoint)) {
                        if (transportModel.IsIncludeShopDelivery) {
                            if (TextUtils.isEmpty(model.TargetDeliveryDate)) {
                                isValidate = false;
                                model.isValidateDate = false;
                                position = i;
                            } else {
                                model.isValidateDate = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                // An item with no shipping point keeps its previous isValidateDate, because the
                // date check runs only inside the branch above.
                model.isValidateLogistic = false;
                isValidate = false;
                position = i;
            }
        }
        // The delivery cost check runs only when a cost model exists and the activity calculates
        // delivery. A negative TotalDeliveryCost fails it.
        if (ShareData.cartModel.deliveryCostModel != null) {
            if (BaseOnActivity.getInstance().isCalculateDelivery()) {
                if (ShareData.cartModel.deliveryCostModel.TotalDeliveryCost < 0) {
                    isValidate = false;
                    // The bill row follows the items, so its adapter position equals the item
                    // count. With 3 items it is position 3.
                    position = (ShareData.cartModel.arLstProductModel.size() - 1) + 1;
                    if (position > -1) recyclerView.smoothScrollToPosition(position);
                    // findViewHolderForAdapterPosition returns null when the bill row is not laid
                    // out, so the error shows as a toast instead of inline.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition((ShareData.cartModel.arLstProductModel.size() - 1) + 1);
                    if (holder != null) {
                        vhBill robj = (vhBill) holder;
                        TextView tvErrorTotalTransport = robj.itemView.findViewById(R.id.tvErrorTotalTransport);
                        tvErrorTotalTransport.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(activity, "กรุณากรอกค่าขนส่ง", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition((ShareData.cartModel.arLstProductModel.size() - 1) + 1);
                    if (holder != null) {
                        vhBill robj = (vhBill) holder;
                        TextView tvErrorTotalTransport = robj.itemView.findViewById(R.id.tvErrorTotalTransport);
                        tvErrorTotalTransport.setVisibility(View.GONE);
                    }
                }
            }
        }
        // An empty payment name fails as well as the unset literal, and both cases show a toast
        // and set isValidatePayment false.
        if (ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName.equals("โปรดระบุ")
                || TextUtils.isEmpty(ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName)) {
            ((BaseOnActivity) activity).toastMessage("กรุณาระบุ ประเภทการชำระเงิน ");
            ShareData.cartModel.orderSummaryInfoModel.isValidatePayment = false;
            isValidate = false;
        } else {
            ShareData.cartModel.orderSummaryInfoModel.isValidatePayment = true;
        }
        // This runs after the bill scroll above, so a failing item's position replaces the scroll
        // to the bill row.
        if (position > -1) recyclerView.smoothScrollToPosition(position);
        adapter.notifyDataSetChanged();
        return isValidate;
    }

    /**
     * Wires the next, save and logistic buttons. It is called from the download callbacks, so the
     * lists they read are already loaded.
     */
    private void initialEvent() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseOnActivity)activity).updateDateDelivery();
                // The payment choice is written into the cart before isValidate, which checks
                // PaymentTypeName. On a tablet it comes from the panel spinner, whose position
                // maps directly to the same row of getAllData.
                if (((BaseOnActivity) activity).isTablet()) {
                    Spinner spinner = vRootResultBill.findViewById(R.id.spnTypePayment);
                    int index = spinner.getSelectedItemPosition();
                    if (!(index < 0 || index > getDealerPaymentType.getAllData().size())) {
                        ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode = getDealerPaymentType.getAllData().get(index).getAsString("ID");
                        ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName = getDealerPaymentType.getAllData().get(index).getAsString("Name");
                        ShareData.cartModel.paymentTypeName = getDealerPaymentType.getAllData().get(index).getAsString("Name");
                        ShareData.cartModel.paymentTypeCode = getDealerPaymentType.getAllData().get(index).getAsString("ID");
                    } else {
                        Toast.makeText(activity, "index < 0 || index > getDealerPaymentType.getAllData().size()", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // On phones the spinner lives in the bill row at position item count. If that
                    // row is not bound, the first payment row is used instead.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition((ShareData.cartModel.arLstProductModel.size() - 1) + 1);
                    if (holder != null) {
                        vhBill robj = (vhBill) holder;
                        Spinner spinner = robj.itemView.findViewById(R.id.spnTypePayment);
                        int index = spinner.getSelectedItemPosition();
                        if (!(index < 0 || index > getDealerPaymentType.getAllData().size())) {
                            ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode = getDealerPaymentType.getAllData().get(index).getAsString("ID");
                            ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName = getDealerPaymentType.getAllData().get(index).getAsString("Name");
                            ShareData.cartModel.paymentTypeName = getDealerPaymentType.getAllData().get(index).getAsString("Name");
                            ShareData.cartModel.paymentTypeCode = getDealerPaymentType.getAllData().get(index).getAsString("ID");
                        } else {
                            Toast.makeText(activity, "index < 0 || index > getDealerPaymentType.getAllData().size()", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (getDealerPaymentType != null) {
                            if (getDealerPaymentType.getAllData().size() > 0) {
                                ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode = getDealerPaymentType.getAllData().get(0).getAsString("ID");
                                ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName = getDealerPaymentType.getAllData().get(0).getAsString("Name");
                                ShareData.cartModel.paymentTypeName = getDealerPaymentType.getAllData().get(0).getAsString("Name");
                                ShareData.cartModel.paymentTypeCode = getDealerPaymentType.getAllData().get(0).getAsString("ID");
                            } else {
                                Toast.makeText(activity, "getDealerPaymentType.getAllData().size() == 0", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "getDealerPaymentType == null", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Only a fully valid cart moves on. Each item is logged first.
                if (isValidate()) {
                    for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++)
                        ((BaseOnActivity) activity).Log(ShareData.cartModel.arLstProductModel.get(i).toString());

                    // In isPrompPlus mode the customer JSON is built from the related dealer's
                    // fields and sent with mode 2 to SubDealerInfoActivity.
                    if (((BaseOnActivity) activity).isPrompPlus()) {
                        SearchCustomerModel model = new SearchCustomerModel();
                        model.channelCode = "";
                        model.code = ShareData.relatedDealersModel.SubDealerCustNo;
                        model.GUID = ShareData.relatedDealersModel.CustomerGUID;
                        model.name = ShareData.relatedDealersModel.DealerName;
                        String customerInfo = new Gson().toJson(model);
                        Intent intent = new Intent(activity, SubDealerInfoActivity.class);
                        intent.putExtra("customerInfo", customerInfo);
                        intent.putExtra("mode", 2);
                        startActivity(intent);
                    } else {
                        // With a customer already chosen, that customer's fields go to
                        // CustomerInfoActivity with mode 0.
                        if (ShareData.hasCustomer) {
                            SearchCustomerModel model = new SearchCustomerModel();
                            model.channelCode = ShareData.customerModel.channel;
                            model.code = ShareData.customerModel.customerCode;
                            model.GUID = ShareData.customerModel.customerGUID;
                            model.name = ShareData.customerModel.name;
                            String customerInfo = new Gson().toJson(model);
                            Intent intent = new Intent(activity, CustomerInfoActivity.class);
                            intent.putExtra("customerInfo", customerInfo);
                            intent.putExtra("mode", 0);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        } else {
                            // Without a customer, the customer menu opens so one can be picked.
                            Intent intent = new Intent(activity, CustomerMenuActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Saving asks for confirmation in a custom dialog. Only the confirm button calls
        // processSavePreOrder, and both buttons dismiss the dialog.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new Dialog(activity, R.style.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // The dialog width is 80 percent of the screen width, cast down to int. A
                // 1080-pixel screen gives 864.
                dialog.getWindow().setLayout((int) ((double) BaseOnActivity.getInstance().getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);
                TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                TextView tvTitle = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                tvTitle.setText("ยืนยันการบันทึกใบเสนอราคา");
                tvMessage.setText("ต้องการบันทึกข้อมูลในตะกร้าเป็นใบเสนอราคาหรือไม่ ?");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        processSavePreOrder();
                        dialog.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Opens a radio list of delivery methods. Ok applies the chosen method's Name to every
        // item's ShippingPoint.
        llTypeLogistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dTypeLogistic = new Dialog(activity);
                dTypeLogistic.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dTypeLogistic.setCancelable(true);
                dTypeLogistic.setContentView(R.layout.dialog_type_logistic);
                dTypeLogistic.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                RadioGroup rdLogisticGroup = dTypeLogistic.findViewById(R.id.rdLogisticGroup);
                // One radio button is added per delivery row in list order, which lets the Ok
                // handler map child index i back to getAllData row i.
                addRadioButtons(getDeliveryMethod.getAllData(), rdLogisticGroup);
                TextView tvClose = dTypeLogistic.findViewById(R.id.tvClose);
                TextView tvOk = dTypeLogistic.findViewById(R.id.tvOk);
                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dTypeLogistic.dismiss();
                    }
                });
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Matching on the checked id finds the child index i. Child i is row i,
                        // because addRadioButtons adds them in order with distinct ids.
                        int radioId = rdLogisticGroup.getCheckedRadioButtonId();
                        for (int i = 0; i < rdLogisticGroup.getChildCount(); i++) {
                            RadioButton rdButton = (RadioButton) rdLogisticGroup.getChildAt(i);
                            if (radioId == rdButton.getId()) {
                                ContentValues cv = getDeliveryMethod.getAllData().get(i);
                                String transportCode = cv.getAsString("Name");
                                tvTypeLogistic.setText(rdButton.getText().toString());
                                dTypeLogistic.dismiss();
                                // The list refreshes with the new shipping points, but calculator
                                // is not run, so the totals stay as they were.
                                for (int a = 0; a < cartModel.arLstProductModel.size(); a++) {
                                    cartModel.arLstProductModel.get(a).ShippingPoint = transportCode;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
                dTypeLogistic.show();
            }
        });
    }

    /**
     * Adds one radio button per row. Row 0 is added but hidden, and row 1 starts checked.
     */
    public void addRadioButtons(ArrayList<ContentValues> list, RadioGroup rdLogisticGroup) {
        for (int i = 0; i < list.size(); i++) {
            RadioButton rdButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.item_radio, rdLogisticGroup, false);
            // setChecked runs before addView. RadioGroup makes a child that is added already
            // checked its checked button.
            if (i == 1) rdButton.setChecked(true);
            // The ids are 3 times the index: 0, 3, 6 and so on. They stay distinct for every row.
            rdButton.setId(i * 2 + i);
            ContentValues cv = list.get(i);
            rdButton.setText(cv.getAsString("Name"));
            if (i == 0) rdButton.setVisibility(View.GONE);
            rdLogisticGroup.addView(rdButton);
        }
    }

    /**
     * The save itself is handed to the activity's submit with 0. The fragment does nothing further
     * when it completes.
     */
    private void processSavePreOrder() {
        ((BaseOnActivity) activity).submit(0, new BaseOnActivity.onClickSubmit() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Computes price minus (percent of price plus bath). With 1000, 10 and 50 this gives 1000 -
     * (100 + 50) = 850. The result is not clamped, so it can be negative.
     */
    private float getPriceAfterDiscount(float discountPercent, float discountBath, float oldPrice) {
        float percentValue = discountPercent;
        float bathValue = discountBath;
        float price = oldPrice;
        price = price - (calculatorDiscountPercent(percentValue, price) + bathValue);
        return price;
    }

    /**
     * Uses the same formula as getPriceAfterDiscount on the current field text and TotalAmount. It
     * updates NetOrderAmountBeforeTax and its text only; tax and NetOrderAmount are left as they
     * were.
     */
    private void setPriceAfterDiscount() {
        float percentValue = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? Float.valueOf(edtDiscountPercent.getText().toString()) : 0;
        float bathValue = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? Float.valueOf(edtDiscountBath.getText().toString()) : 0;
        float price = Float.valueOf(cartModel.orderSummaryInfoModel.TotalAmount);
        price = price - (calculatorDiscountPercent(percentValue, price) + bathValue);
        tvNetOrderAmountBeforeTax.setText(FormatNumber.format(mActivity, (double) price) + " บาท");
        ShareData.cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax = price;
    }

    /**
     * Empty fields count as 0. This reads TotalAmount from the cartModel field, not from
     * ShareData.
     */
    private double getPriceAfterDiscount() {
        float percentValue = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? Float.valueOf(edtDiscountPercent.getText().toString()) : 0;
        float bathValue = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? Float.valueOf(edtDiscountBath.getText().toString()) : 0;
        float price = Float.valueOf(cartModel.orderSummaryInfoModel.TotalAmount);
        return getPriceAfterDiscount(percentValue, bathValue, price);
    }

    /**
     * Today's date as dd-MM-yyyy in the default locale. bindCostDelivery splits it on "-", which
     * relies on this three-part shape.
     */
    private String getDate() {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String dateStr = df.format(new Date());
        return dateStr;
    }

    /**
     * This compares against the unset literal only, ignoring case. An empty name passes here,
     * unlike in isValidate.
     */
    private boolean isValidatePayment() {
        Boolean isValidate = true;
        if (ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName.equalsIgnoreCase("โปรดระบุ")) {
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * Returns the index of the first item whose ShippingPoint equals the unset literal, ignoring
     * case, or -1. Along the way it refills the four dialog fields.
     */
    private int isValidateShipping() {
        int isValidate = -1;
        int i = -1;
        // amount is reset so repeated taps do not add up. With items of amount 2 and 3 it becomes
        // 5. If the second item is unset the method returns 1 with amount 2 and the first item's
        // GUID.
        amount = 0;
        for (ProductModel model : ShareData.cartModel.arLstProductModel) {
            i++;
            if (model.ShippingPoint.equalsIgnoreCase("โปรดระบุ")) {
                isValidate = i;
                return isValidate;
            } else {
                // isValidate is still -1 whenever this line is reached, because any other value
                // returns at once, so every visited item is summed.
                if (isValidate <= -1) {
                    dealerGUID = ShareData.relatedDealersModel.DealerGUID;
                    productGUID = model.productGUID;
                    amount += model.amount;
                    transporationCode = model.ShippingPointCode;
                    isValidate = -1;
                }
            }
        }
        return isValidate;
    }

    /**
     * Returns the first position whose spinner item equals paymentType by equals. It returns 0
     * when nothing matches or the spinner is empty.
     */
    private int getIndex(Spinner spinner, String paymentType) {
        int index = 0;
        Log.e("", "paymentType = " + paymentType);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(paymentType)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Opens a date picker starting at today, with today as the earliest allowed date. The chosen
     * date is shown on the card and stored in deliveryCostModel.
     */
    private void showDialogDate() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar newCalendar = Calendar.getInstance();
        // Formatting with Locale.US keeps the digits and dashes in a fixed form, so the split on
        // "-" always yields day, month and year.
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                String date = dateFormatter.format(newDate.getTime());
                tvDateTransport.setText(utils.getThaiDateFormat(date));

                // The stored form is yyyy-MM-dd, the reverse of the displayed dd-MM-yyyy, the same
                // as in bindCostDelivery.
                String[] listDate = date.split("-");
                String dateNew = listDate[2] + "-" + listDate[1] + "-" + listDate[0];
                ShareData.cartModel.deliveryCostModel.dateDelivery = dateNew;
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            // The minimum is the calendar's current time, so earlier days cannot be chosen.
            // Spinner mode replaces the calendar grid.
            datePickerDialog.getDatePicker().setMinDate(newCalendar.getTime().getTime());
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
        } else {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Rebuilds orderSummaryInfoModel from the items: the goods total, delivery, item discounts and
     * the tax split. It then refreshes OrderDiscountAmount.
     */
    private void calculator() {
        float totalAmount = 0;
        float deliveryAmount = 0;
        boolean isIncludeDelivery = false;
        // Each item adds amount times its price converted by utils.convertCurrencyToInteger. For
        // example, 2 items at 150 add 300.
        for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
            ProductModel model = cartModel.arLstProductModel.get(i);
            totalAmount += model.amount * utils.convertCurrencyToInteger(model.price);
            // the first item shipped with code 03 or 04 carries the delivery cost; later 03 items add nothing
            if ((model.ShippingPointCode.equalsIgnoreCase("03") || model.ShippingPointCode.equalsIgnoreCase("04"))
                    && !isIncludeDelivery) {
                deliveryAmount += model.DeliveryAmount;
                isIncludeDelivery = true;
            } else {
                // After the first "03" or "04" item, later "03" items add nothing, while other
                // codes, including later "04", add their DeliveryAmount. Codes "03" 100, "03" 100
                // and "01" 20 give 120.
                if (!model.ShippingPointCode.equalsIgnoreCase("03")) {
                    deliveryAmount += model.DeliveryAmount;
                }
            }
        }
        // A missing summary is replaced by a new one, which is stored below before
        // updateOrderDiscountAmount writes into it.
        OrderSummaryInfoModel billModel = ShareData.cartModel.orderSummaryInfoModel;
        if (null == ShareData.cartModel.orderSummaryInfoModel)
            billModel = new OrderSummaryInfoModel();

        if (((BaseOnActivity) mActivity).isPrompPlus()) {
            DeliveryCostModel model = ShareData.cartModel.deliveryCostModel;

            ArrayList<ProductModel> _arLstProductModel = ShareData.cartModel.arLstProductModel;
            billModel.TotalDiscountAmount = getTotalDiscountAmount();
            billModel.TotalDeliveryAmount = deliveryAmount;
        } else {
            billModel.TotalDiscountAmount = getTotalDiscountAmount();
            billModel.TotalDeliveryAmount = deliveryAmount;
        }
        // The total with delivery minus item discounts is treated as tax-inclusive. For a total of
        // 1000, delivery 120 and discount 50, actual is 1070, the amount before tax is 1070 / 1.07
        // = 1000, and tax is 70.
        float actual = (totalAmount + billModel.TotalDeliveryAmount) - billModel.TotalDiscountAmount;
        billModel.TotalAmount = totalAmount;
        float tax = 0.07f;
        billModel.NetOrderAmountBeforeTax = actual / (1 + tax);
        billModel.NetOrderAmount = actual;
        billModel.TaxAmount = billModel.NetOrderAmount - billModel.NetOrderAmountBeforeTax;
        // This store must come before updateOrderDiscountAmount, which writes into
        // ShareData.cartModel.orderSummaryInfoModel.
        ShareData.cartModel.orderSummaryInfoModel = billModel;
        updateOrderDiscountAmount();
    }

    /**
     * Sums each item's TotalItemDiscount. An empty list gives 0.
     */
    private float getTotalDiscountAmount() {
        float result = 0;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            result += ShareData.cartModel.arLstProductModel.get(i).TotalItemDiscount;
        }
        return result;
    }

    /**
     * Overwrites any typed order discount with the sum of the items' AmountDiscount. For example,
     * 20 and 30 give 50.
     */
    private void updateOrderDiscountAmount() {
        float discount_bath = 0;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            discount_bath += ShareData.cartModel.arLstProductModel.get(i).AmountDiscount;
        }
        ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = discount_bath;
    }

    /**
     * Returns percent of price. With 10 and 1000 this gives 100. It does not cap the value, so a
     * percent over 100 yields more than the price; the percent listener refuses such input before
     * it is stored.
     */
    private float calculatorDiscountPercent(float discountPercent, float oldPrice) {
        float percentValue = discountPercent;
        float price = oldPrice;
        float discountPercentValue = (percentValue * price) / 100;
        return discountPercentValue;
    }
}
