/*
 * Shows the cart step of an order: one row per product, plus a bill panel with payment type,
 * delivery cost and totals when isTablet is true. It keeps no cart of its own. cartModel and every
 * listener read and write the ProductModel list and OrderSummaryInfoModel held in
 * ShareData.cartModel, so edits here change that shared object directly. onCreateView sets up two
 * GetDataMaster lists, transportation and payment types; each success callback binds the bill
 * panel once, builds the rows through initialValue, recomputes totals and wires the buttons. Row
 * edits update the model and call calculator, which sums the lines into the summary and redraws
 * the bill through blindResultBill. Save and next run isValidate before submitting or opening the
 * customer screens, and an UpdateCartEvent rebuilds the rows, or recreates the whole view when the
 * dealer changed.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.CalculateSCGDeliveryCostResponse;
import fenvolix.com.android.Dialog.DialogAddress;
import fenvolix.com.android.EventBusCustom.SearchProductEvent;
import fenvolix.com.android.EventBusCustom.UpdateAmountEvent;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.CustomerInfoActivity;
import fenvolix.com.android.activity.CustomerMenuActivity;
import fenvolix.com.android.activity.SubDealerInfoActivity;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.BillModel;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.model.RelatedPromotionsModel;
import fenvolix.com.android.model.SearchCustomerModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.GetDataMaster;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Per-row widgets are not kept in fields. Each row's listeners capture their own views and list
 * index, and some look the row up again in llContainer by position. The order of children in
 * llContainer must therefore always match the order of ShareData.cartModel.arLstProductModel,
 * which initialValue keeps by rebuilding every row.
 */
public class CartFragmentTablet extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned only in onCreate, and only when arguments exist. Downloads, row inflation and
     * navigation use this field, so they depend on the fragment having been made through
     * newInstance; mActivity below is assigned on every onCreateView instead.
     */
    private Activity activity;
    private ImageView ivStep;
    private Button btnNext, btnSave, btnSearchProduct;
    private FragmentManager fragmentManager;
    private LinearLayout llContainerNotFound, llRootRight, llTypeLogistic;
    /**
     * Holds the same object as ShareData.cartModel once initial or onEvent has run.
     * dialogRemoveItem and the row date picker assign it back into ShareData, which keeps the two
     * references equal.
     */
    private CartModel cartModel;
    private String mParam1;
    private View vRoot, vLine;
    private Activity mActivity;
    private ArrayList<ContentValues> arLstCV = new ArrayList<>();
    private TextView tvTypeLogistic;
    private int posTypeLogistic = 0;
    LinearLayout llContainer;

    /**
     * Transportation master list. Besides its download callback, its getAllData feeds the bulk
     * logistic dialog, and the row spinner listener acts only once this field is non-null.
     */
    private GetDataMaster getDeliveryMethod;
    CardView cvCostDelivery;
    TextView tvZipCode, tvDateTransport, tvTotalTransport;
    private TextView tvErrorTotalTransport;
    Spinner spnTypePayment;
    LinearLayout llRoot, llDiscount, llRootDiscount;
    FrameLayout llRootDiscountAddition;
    FrameLayout llRootDiscountAdditional;
    Switch swIsOrderDiscountAmount;
    FrameLayout flSpecialDiscount, flDiscount, flSpecialDiscountBill;
    TextView tvTotalAmount, tvTotalDiscountAmount, tvTotalDeliveryAmount, tvNetOrderAmountBeforeTax, tvTaxAmount, tvNetOrderAmount, tvAmountFreeGood;
    private View vRootResultBill;
    /**
     * Order-level discount inputs from the bill panel, read by the no-argument
     * getPriceAfterDiscount and by setPriceAfterDiscount. Inside blindProductAddedCart, local row
     * views with the same names shadow these fields.
     */
    EditTextCustom edtDiscountBath, edtDiscountPercent;
    /**
     * Payment-type master list. saveResultBill uses the payment spinner's position as an index
     * into its getAllData, so the spinner adapter must list the entries in that same order.
     */
    private GetDataMaster getDealerPaymentType;
    private BillModel billModel;
    private String mParam2;
    private TextView tvErrorPayment;
    private ArrayList<TextView> arLstTvErrorAmount = new ArrayList<>();
    private ArrayList<TextView> arLstTvErrorLogistic = new ArrayList<>();
    private ArrayList<TextView> arLstTvErrorDate = new ArrayList<>();
    /**
     * The save confirmation dialog, kept in a field so the listeners of its own buttons can
     * dismiss it.
     */
    Dialog dialog;


    public CartFragmentTablet() {
    }

    /**
     * Factory that stores both strings in the arguments bundle. Creating the fragment this way is
     * what makes onCreate assign activity.
     */
    public static CartFragmentTablet newInstance(String param1, String param2) {
        CartFragmentTablet fragment = new CartFragmentTablet();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments. activity is captured inside the null check, and nothing else in this
     * class assigns it, so without arguments it stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activity = getActivity();
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Pairs with the registration in onCreateView. onEvent can detach and reattach this fragment,
     * which destroys and recreates the view many times. The isRegistered checks on both sides keep
     * register and unregister from running twice for the same view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds the view and sets up the per-dealer lists. Both GetDataMaster listeners carry the
     * same body. Whichever reports success sets its own flag, and the or-condition then already
     * holds, so each success runs the full setup by itself. Bill binding, row building and
     * calculator can therefore run once per list, while the vRootResultBill check keeps the
     * bill-panel binding to once per view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered first, so that UpdateCartEvent posts made by this fragment's own code, from
        // checkEmptyCart and dialogRemoveItem, reach onEvent while the view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        vRoot = inflater.inflate(R.layout.fragment_cart, container, false);

        mActivity = getActivity();
        initial();
        // Recorded for onEvent, which compares it with the current dealer. It is null when no
        // dealer is chosen, and onEvent treats that as lists belonging to a different dealer.
        listsDealerGUID = ShareData.relatedDealersModel == null ? null : ShareData.relatedDealersModel.DealerGUID;
        ApiManager.ApiMangerParams apiParams = new ApiManager.ApiMangerParams();
        apiParams.url = ApiHelper.URL_GET_DEALER_TRANSPORTATION;
        apiParams.isShowDialog = false;
        getDeliveryMethod = new GetDataMaster("กรุณาเลือก", activity);
        getDeliveryMethod.setApiParam(apiParams);
        getDeliveryMethod.setDownloadListener(new GetDataMaster.DownloadedListener() {
            @Override
            public void onSuccess(String[] state) {
                isDownloadDeliverySuccess = true;
                // The flag set just above makes this condition true on every call, so this guard
                // never blocks the setup.
                if (isDownloadPaymentSuccess || isDownloadDeliverySuccess) {
                    if (((BaseOnActivity) activity).isTablet()) {
                        if (vRootResultBill == null) {
                            vRootResultBill = vRoot.findViewById(R.id.layout_result_bill_55);
                            initialResultBill();
                            initialCostDelivery(vRootResultBill);
                            initialEventCostDelivery();
                        }
                        // getIndex runs before setAdapter, so the stored payment name is matched
                        // against the items the spinner held before this call. With an empty
                        // spinner the loop finds nothing and getIndex returns 0. The payment
                        // callback below selects through setPaymentDefault instead.
                        if (getDealerPaymentType.getAllData() != null && spnTypePayment != null) {
                            int index = getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName);
                            spnTypePayment.setAdapter(utils.getAdapter(spnTypePayment, getDealerPaymentType.getData()));
                            spnTypePayment.setSelection(index);
                        }
                    }
                    // Rows and totals are built only for a non-empty cart. With an empty cart
                    // llContainer stays as inflated, and checkEmptyCart, which shows the not-found
                    // view, is not reached on this path.
                    if (cartModel.arLstProductModel.size() > 0) {
                        initialValue();
                        if (((BaseOnActivity) activity).isTablet()) {
                            calculator();
                            blindResultBill();
                        }
                    }

                    // setOnClickListener replaces any earlier listener, so running initialEvent
                    // from both callbacks still leaves one listener per button.
                    initialEvent();
                }
            }
        });

        // A failure while configuring the payment list is only logged, and the inflated view is
        // still returned.
        try {
            ApiManager.ApiMangerParams apiParamsType = new ApiManager.ApiMangerParams();
            apiParamsType.isShowDialog = false;
            apiParamsType.url = ApiHelper.URL_GET_DEALER_PAYMENT_TYPE;

            getDealerPaymentType = new GetDataMaster("", activity);
            getDealerPaymentType.setApiParam(apiParamsType);
            getDealerPaymentType.setDownloadListener(new GetDataMaster.DownloadedListener() {
                @Override
                public void onSuccess(String[] state) {
                    isDownloadPaymentSuccess = true;
                    if (isDownloadDeliverySuccess || isDownloadPaymentSuccess) {
                        if (((BaseOnActivity) activity).isTablet()) {

                            if (vRootResultBill == null) {
                                vRootResultBill = vRoot.findViewById(R.id.layout_result_bill_55);
                                initialResultBill();
                                initialCostDelivery(vRootResultBill);
                                initialEventCostDelivery();
                            }
                            if (getDealerPaymentType.getAllData() != null && spnTypePayment != null) {
                                spnTypePayment.setAdapter(utils.getAdapter(spnTypePayment, getDealerPaymentType.getData()));
                                // This path chooses the payment by list length through
                                // setPaymentDefault, not by the stored payment name.
                                setPaymentDefault();
                            }
                        }
                        if (cartModel.arLstProductModel.size() > 0) {
                            initialValue();
                            if (((BaseOnActivity) activity).isTablet()) {
                                calculator();
                                blindResultBill();
                            }
                        }

                        initialEvent();
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("CartFragmentTablet", "URL_GET_DEALER_PAYMENT_TYPE ex = " + ex.toString());
        }

        return vRoot;
    }

    /**
     * Set true by the two callbacks and never reset in this class, so they stay true across the
     * view recreations that onEvent triggers. onEvent pairs isDownloadDeliverySuccess with
     * listsDealerGUID to decide whether the lists belong to the current dealer.
     */
    boolean isDownloadDeliverySuccess = false, isDownloadPaymentSuccess = false;
    /** The dealer whose delivery and payment lists were asked for last. */
    String listsDealerGUID;

    /**
     * Binds the delivery-cost card inside the bill layout. bindCostDelivery,
     * initialEventCostDelivery and getDeliveryCost dereference these views, so this must run
     * before them; the vRootResultBill check in the callbacks arranges that order.
     */
    private void initialCostDelivery(View v) {
        tvZipCode = v.findViewById(R.id.tvZipCode);
        tvDateTransport = v.findViewById(R.id.tvDateTransport);
        tvTotalTransport = v.findViewById(R.id.tvTotalTransport);
        tvErrorTotalTransport = v.findViewById(R.id.tvErrorTotalTransport);
        cvCostDelivery = v.findViewById(R.id.cvCostDelivery);
    }

    /**
     * Binds the views that exist once per fragment layout, sets the button labels and the first
     * step image, and takes the shared cart reference. It runs in onCreateView before either
     * download callback, and the callbacks rely on it for llContainer, cartModel and the buttons.
     */
    private void initial() {
        btnNext = vRoot.findViewById(R.id.btnNext);
        btnSave = vRoot.findViewById(R.id.btnSave);
        btnSave.setText("บันทึก" + ((BaseOnActivity) activity).getMenuByTypeUser(-2));
        btnNext.setText("ดำเนินการต่อ");
        btnNext.setEnabled(true);
        btnSave.setEnabled(true);
        ivStep = vRoot.findViewById(R.id.ivStep);
        ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_1));
        btnSearchProduct = vRoot.findViewById(R.id.btnSearchProduct);
        fragmentManager = getFragmentManager();
        llContainerNotFound = vRoot.findViewById(R.id.llContainerNotFound);
        llContainer = vRoot.findViewById(R.id.llContainer);
        llRootRight = vRoot.findViewById(R.id.llRootRight);
        llTypeLogistic = vRoot.findViewById(R.id.llTypeLogistic);
        // The bulk logistic row starts hidden. initialResultBill and checkEmptyCart hide it again,
        // and no shown code makes it visible.
        llTypeLogistic.setVisibility(View.GONE);
        tvTypeLogistic = vRoot.findViewById(R.id.tvTypeLogistic);
        // A plain reference assignment, so later writes through cartModel change
        // ShareData.cartModel itself.
        cartModel = ShareData.cartModel;
        if (cartModel != null && cartModel.arLstProductModel != null && cartModel.arLstProductModel.size() > 0) {
            cartModel.arLstProductModel = ShareData.cartModel.arLstProductModel;
        }

        billModel = new BillModel();
    }


    /**
     * Binds the bill-panel views used by calculator, bindBill and isValidate. Most are looked up
     * under vRootResultBill. llTypeLogistic, llRootDiscountAdditional and flDiscount are looked up
     * from vRoot, which also searches the bill layout inside it.
     */
    private void initialResultBill() {
        BaseOnActivity.getInstance().Log("vRootResultBill == null");

        spnTypePayment = vRootResultBill.findViewById(R.id.spnTypePayment);
        tvErrorPayment = vRootResultBill.findViewById(R.id.tvErrorPayment);
        swIsOrderDiscountAmount = vRootResultBill.findViewById(R.id.swIsOrderDiscountAmount);
        llRoot = vRootResultBill.findViewById(R.id.llRoot);
        llDiscount = vRootResultBill.findViewById(R.id.llDiscount);
        llRootDiscount = vRootResultBill.findViewById(R.id.llRootDiscount);
        llRootDiscountAddition = vRootResultBill.findViewById(R.id.llRootDiscountAddition);
        llTypeLogistic = vRoot.findViewById(R.id.llTypeLogistic);
        llTypeLogistic.setVisibility(View.GONE);
        // llRootDiscountAddition and llRootDiscountAdditional both resolve
        // R.id.llRootDiscountAddition, but from different roots. bindBill toggles only
        // llRootDiscountAdditional.
        llRootDiscountAdditional = vRoot.findViewById(R.id.llRootDiscountAddition);
        flDiscount = vRoot.findViewById(R.id.flDiscount);
        flSpecialDiscount = vRootResultBill.findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = vRootResultBill.findViewById(R.id.flSpecialDiscountBill);
        edtDiscountBath = vRootResultBill.findViewById(R.id.edtDiscountBath);
        edtDiscountPercent = vRootResultBill.findViewById(R.id.edtDiscountPercent);
        tvTotalAmount = vRootResultBill.findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = vRootResultBill.findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = vRootResultBill.findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = vRootResultBill.findViewById(R.id.tvNetOrderAmountBeforeTax);
        tvTaxAmount = vRootResultBill.findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = vRootResultBill.findViewById(R.id.tvNetOrderAmount);

    }

    /**
     * Shows the promotion badge only when the row's promotion sets IsShowPromotionTag. The click
     * re-reads the cart at the position captured when the row was bound, and the size check keeps
     * a stale position from reading past the end of the list.
     */
    private void bindPromotion(View v, ProductModel productModel, int position) {
        ImageView ivBadgePromotion = v.findViewById(R.id.ivBadgePromotion);
        ivBadgePromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartModel.arLstProductModel.size() > position && cartModel.arLstProductModel.get(position).relatedPromotionsModel != null) {
                    dialogPromotion(cartModel.arLstProductModel.get(position).relatedPromotionsModel.promotionsText);
                }
            }
        });
        if (cartModel.arLstProductModel.get(position).relatedPromotionsModel != null) {
            if (cartModel.arLstProductModel.get(position).relatedPromotionsModel.IsShowPromotionTag == true) {
                ivBadgePromotion.setVisibility(View.VISIBLE);
            } else {
                ivBadgePromotion.setVisibility(View.GONE);
            }
        } else {
            ivBadgePromotion.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one row view v to the product at list index i and wires all of its editors. Each
     * listener writes into cartModel.arLstProductModel at that index and then calls calculator, so
     * totals follow every edit. Some listeners find their row again through
     * llContainer.getChildAt(i), which relies on initialValue adding rows in list order. The
     * locals edtDiscountBath, edtDiscountPercent, llDiscount and llRootDiscount shadow the
     * bill-panel fields of the same names throughout this method.
     */
    private void blindProductAddedCart(final View v, final ProductModel productModel, final int i) {
        View vLineThin = v.findViewById(R.id.vLineThin);
        ImageView ivProduct = v.findViewById(R.id.ivProduct);
        ImageView ivChangFamily = v.findViewById(R.id.ivChangFamily);
        final LinearLayout llPriceLogistic = v.findViewById(R.id.llPriceLogistic);
        final Spinner spnTypeLogistic = v.findViewById(R.id.spnTypeLogistic);
        Switch swDiscountBill = v.findViewById(R.id.swDiscountBill);
        TextView tvAmountStock = v.findViewById(R.id.tvAmountStock);
        TextView tvNameProduct = v.findViewById(R.id.tvNameProduct);
        TextView tvPricePerUnit = v.findViewById(R.id.tvPricePerUnit);
        final TextView tvPriceAfterDiscount = v.findViewById(R.id.tvPriceAfterDiscount);
        TextView tvUnit = v.findViewById(R.id.tvUnit);
        TextView tvPriceNet = v.findViewById(R.id.tvPriceNet);
        final LinearLayout llDiscount = v.findViewById(R.id.llDiscount);
        LinearLayout llDelete = v.findViewById(R.id.llDelete);
        final LinearLayout llContainerLogistic = v.findViewById(R.id.llRootLogistic);
        // The logistic container, the plant-delivery box and the date row start hidden. The
        // shipping spinner listener and the code "02" block further down make them visible for the
        // types that need them.
        llContainerLogistic.setVisibility(View.GONE);
        final LinearLayout llIncludePlantDelivery = v.findViewById(R.id.llIncludePlantDelivery);
        llIncludePlantDelivery.setVisibility(View.GONE);
        TextView tvPlantTransportationCost = v.findViewById(R.id.tvPlantTransportationCost);
        final LinearLayout llDate = v.findViewById(R.id.llDate);
        llDate.setVisibility(View.GONE);
        TextView tvSaleUnitConverterText = v.findViewById(R.id.tvSaleUnitConverter);
        tvSaleUnitConverterText.setText(productModel.SaleUnitConvertText);

        RelativeLayout rlRootAmount = v.findViewById(R.id.rlRootAmount);

        // Products with IsCheckStock show the stock box; all others show the sale-unit conversion
        // text in its place.
        if (productModel.IsCheckStock() == true) {
            rlRootAmount.setVisibility(View.VISIBLE);
            tvSaleUnitConverterText.setVisibility(View.GONE);
        } else {
            rlRootAmount.setVisibility(View.GONE);
            tvSaleUnitConverterText.setVisibility(View.VISIBLE);
        }
        RelativeLayout rlDiscountSubDealer = v.findViewById(R.id.rlDiscountSubDealer);
        final CardView cardView = v.findViewById(R.id.cardView);
        final EditTextCustom edtPriceLogistic = v.findViewById(R.id.edtPriceLogistic);
        final EditTextCustom edtDate = v.findViewById(R.id.edtDate);
        final EditTextCustom edtAmount = v.findViewById(R.id.edtAmount);
        EditTextCustom edtDiscountBath = v.findViewById(R.id.edtDiscountBath);
        EditTextCustom edtDiscountPercent = v.findViewById(R.id.edtDiscountPercent);
        LinearLayout llRootDiscount = v.findViewById(R.id.llRootDiscount);

        // Unit price parsed from the product's currency text. It seeds the per-unit price label
        // and the undiscounted line total further down.
        Float price = 0F;
        price = utils.convertCurrencyToInteger(productModel.price);
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRemoveItem(i);
            }
        });
        tvAmountStock.setText(" " + productModel.amountStock + " " + productModel.unit);
        tvUnit.setText("" + productModel.unit);
        tvPricePerUnit.setText(FormatNumber.formatNum(mActivity, Double.valueOf(price)) + " บาท");
        View vLine = v.findViewById(R.id.vLine);
        TextView tvErrorAmount = v.findViewById(R.id.tvErrorAmount);
        TextView tvErrorLogistic = v.findViewById(R.id.tvErrorLogistic);
        final TextView tvErrorDate = v.findViewById(R.id.tvErrorDate);

        if (arLstTvErrorAmount == null) {
            arLstTvErrorAmount = new ArrayList<>();
        }
        if (arLstTvErrorDate == null) {
            arLstTvErrorDate = new ArrayList<>();
        }
        if (arLstTvErrorLogistic == null) {
            arLstTvErrorLogistic = new ArrayList<>();
        }

        arLstTvErrorAmount.add(tvErrorAmount);
        arLstTvErrorLogistic.add(tvErrorLogistic);
        arLstTvErrorDate.add(tvErrorDate);

        tvNameProduct.setText("" + productModel.nameProduct);
        edtAmount.clearWatcher();
        edtAmount.setText("" + productModel.amount);
        edtAmount.addWatcher();
        // Amount edits. An empty field goes to setAmount, which stores 0. A number up to the stock
        // is stored through setAmount. A number above the stock restores the previous text and
        // shows a toast: with amountStock "10", typing 12 puts the old value back. All three paths
        // then reach the shared block at the end of the listener.
        edtAmount.setChangeTextListener(i, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String after, int index, String before) {
                if (TextUtils.isEmpty(after)) {
                    setAmount(index, after, llContainer.getChildAt(i));
                } else {
                    int amountEdit = Integer.valueOf(after);
                    int amountStock = Integer.valueOf(productModel.amountStock);
                    if (amountEdit <= amountStock) {
                        BaseOnActivity.getInstance().Log("before\n" + ShareData.cartModel.arLstProductModel.get(i).toString());
                        // The row is fetched by position rather than through v. The two are the
                        // same view as long as rows sit in llContainer in list order.
                        View view = llContainer.getChildAt(i);
                        setAmount(index, after, view);
                        LinearLayout llPricePerNet = view.findViewById(R.id.llPricePerNet);
                        // After an accepted non-empty amount the per-unit net box is shown,
                        // whatever calculateDiscountByPromotion decided inside setAmount.
                        llPricePerNet.setVisibility(View.VISIBLE);
                        BaseOnActivity.getInstance().Log("after\n" + ShareData.cartModel.arLstProductModel.get(i).toString());
                    } else {
                        edtAmount.clearWatcher();
                        edtAmount.setText("" + before);
                        edtAmount.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("สินค้าในสต๊อคไม่พอ");

                    }
                }


                // Runs for every accepted or rejected edit: plant delivery cost (while the plant
                // section shows) and free goods are recomputed from the stored amount, and
                // listeners of UpdateAmountEvent are notified.
                View view = llContainer.getChildAt(i);
                // setDeliveryPerProduct re-prices plant delivery for the new amount: 30 per unit
                // at amount 4 gives 120.
                if (view.findViewById(R.id.llIncludePlantDelivery).getVisibility() == View.VISIBLE) {
                    setDeliveryPerProduct(i, view);
                }
                bindFreeGood(productModel.relatedPromotionsModel, productModel, view);

                FrameLayout fl = v.findViewById(fenvolix.com.scgpromt.R.id.flContainer);
                fl.invalidate();
                // Posted on the default bus. This class has no subscriber for UpdateAmountEvent.
                EventBus.getDefault().post(new UpdateAmountEvent());

            }
        });

        // Selecting all the text on focus makes the next keystroke replace the amount instead of
        // appending to it.
        edtAmount.setFocusListener(new EditTextCustom.FocusListener() {
            @Override
            public void onFocus() {
                edtAmount.selectAll();
            }
        });


        // A stored discount of zero or less shows as "0". The same rule seeds the percent field
        // and the delivery field.
        edtDiscountBath.clearWatcher();
        edtDiscountBath.setText(productModel.AmountDiscount <= 0 ? "0" : "" + productModel.AmountDiscount);
        edtDiscountBath.addWatcher();
        // Baht discount edits. A value is kept only if the unit price stays above 0 after the
        // percent, the baht and the promotion's per-unit discount, as computed by the
        // four-argument getPriceAfterDiscount. With unit price 100, percent 10 and promotion 5 per
        // unit, baht 80 gives 100 - (10 + 80 + 5) = 5 and is kept. Baht 90 gives -5, so the
        // previous text returns with a toast.
        edtDiscountBath.setChangeTextListener(i, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String after, int index, String before) {

                if (TextUtils.isEmpty(after)) {
                    // Clearing the field sets the baht discount to 0 and recalculates the line and
                    // the totals.
                    cartModel.arLstProductModel.get(index).AmountDiscount = 0f;
                    float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
                    cartModel.arLstProductModel.get(index).TotalItemDiscount = updateTotalItemDiscount(percent, 0f, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price), cartModel.arLstProductModel.get(index).amount, ShareData.cartModel.arLstProductModel.get(index));
                    setPriceNetPerUnit(i, v);
                    setPriceNet(i, v);
                    calculator();
                } else {
                    Float value = getPriceAfterDiscount(!TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f, parseDiscount(after), utils.convertCurrencyToFloat(cartModel.arLstProductModel.get(i).price), (float) getDiscountByPromotion(cartModel.arLstProductModel.get(i)));
                    if (value > 0) {
                        cartModel.arLstProductModel.get(index).AmountDiscount = parseDiscount(after);
                        float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
                        float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;

                        // updateTotalItemDiscount applies the percent to the whole line, then adds
                        // the baht once and the promotion per unit times the amount. At price 100,
                        // amount 3, 10 percent, baht 20 and promotion 5 this gives 30 + 20 + 15 =
                        // 65.
                        float totalItemDiscount = updateTotalItemDiscount(percent, bath, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price), cartModel.arLstProductModel.get(index).amount, ShareData.cartModel.arLstProductModel.get(index));
                        // PromotionDiscountPerUnit is refreshed for the promotion tier of the
                        // current amount.
                        cartModel.arLstProductModel.get(index).PromotionDiscountPerUnit = getDiscountPricePerUnit(productModel);
                        cartModel.arLstProductModel.get(index).TotalItemDiscount = totalItemDiscount;
                        calculator();
                        cartModel.arLstProductModel.get(index).fPriceNet = utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price) - totalItemDiscount;

                        // setPriceNetPerUnit followed by setPriceNet leaves fPriceNet holding the
                        // discounted per-unit price times the amount. The pair must stay in this
                        // order.
                        setPriceNetPerUnit(i, v);
                        setPriceNet(i, v);
                        cartModel.arLstProductModel.set(index, cartModel.arLstProductModel.get(index));
                    } else {
                        edtDiscountBath.clearWatcher();
                        edtDiscountBath.setText(before);
                        edtDiscountBath.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                    }
                }
            }
        });

        String strDiscountPercent = productModel.PercentDiscount <= 0 ? "0" : "" + productModel.PercentDiscount;
        edtDiscountPercent.clearWatcher();
        edtDiscountPercent.setText(strDiscountPercent);
        edtDiscountPercent.addWatcher();
        // Percent discount edits. Values over 100 are refused outright. Others must pass the same
        // positive-unit-price test as the baht field, using the new percent and the baht field's
        // current text. With price 100, baht 20 and promotion 5, 70 percent leaves 5 and is kept,
        // while 80 percent leaves -5 and is refused.
        edtDiscountPercent.setChangeTextListener(i, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String after, int index, String before) {

                // Clearing the field sets the stored percent to 0 and recomputes the line discount
                // from the baht text alone.
                if (TextUtils.isEmpty(after)) {
                    cartModel.arLstProductModel.get(index).PercentDiscount = 0F;
                    float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;
                    cartModel.arLstProductModel.get(index).TotalItemDiscount = updateTotalItemDiscount(0f, bath, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price), cartModel.arLstProductModel.get(index).amount, cartModel.arLstProductModel.get(index));
                    setPriceNetPerUnit(i, v);
                    setPriceNet(i, v);
                    calculator();
                } else {
                    if (parseDiscount(after) > 100) {
                        edtDiscountPercent.clearWatcher();
                        edtDiscountPercent.setText(before);
                        edtDiscountPercent.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                    } else {
                        Float value = getPriceAfterDiscount(parseDiscount(after), !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f, utils.convertCurrencyToFloat(cartModel.arLstProductModel.get(i).price), (float) getDiscountByPromotion(cartModel.arLstProductModel.get(i)));
                        if (value > 0) {
                            cartModel.arLstProductModel.get(index).PercentDiscount = parseDiscount(after);
                            float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
                            float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;
                            float totalDiscount = updateTotalItemDiscount(percent, bath, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(i).price), cartModel.arLstProductModel.get(i).amount, cartModel.arLstProductModel.get(i));
                            cartModel.arLstProductModel.get(index).TotalItemDiscount = totalDiscount;
                            calculator();
                            cartModel.arLstProductModel.get(index).fPriceNet = utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price) - totalDiscount;
                            cartModel.arLstProductModel.set(index, cartModel.arLstProductModel.get(index));
                            setPriceNetPerUnit(i, v);
                            setPriceNet(i, v);
                        } else {
                            edtDiscountPercent.clearWatcher();
                            edtDiscountPercent.setText(before);
                            edtDiscountPercent.addWatcher();
                            ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                        }
                    }


                }
            }
        });


        // Without a stored item discount, the net is first seeded as unit price times amount, for
        // example 100 × 3 = 300, before the two calls below recompute it from the row fields.
        if (cartModel.arLstProductModel.get(i).TotalItemDiscount <= 0) {
            Float priceNet = price * cartModel.arLstProductModel.get(i).amount;
            cartModel.arLstProductModel.get(i).fPriceNet = priceNet;
        }
        setPriceNetPerUnit(i, v);
        setPriceNet(i, v);

        // The delivery field shows the line's stored DeliveryAmount, with zero or less shown as
        // "0".
        edtPriceLogistic.clearWatcher();
        String strLogistic = "" + productModel.DeliveryAmount;
        edtPriceLogistic.setText("" + (productModel.DeliveryAmount <= 0 ? "0" : strLogistic));
        edtPriceLogistic.addWatcher();
        // The typed value replaces this line's DeliveryAmount, and an empty field stores 0.
        // calculator then adds it into TotalDeliveryAmount.
        edtPriceLogistic.setChangeTextListener(i, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String after, int index, String before) {

                if (TextUtils.isEmpty(after)) {
                    cartModel.arLstProductModel.get(index).DeliveryAmount = 0f;
                } else {
                    cartModel.arLstProductModel.get(index).DeliveryAmount = Float.valueOf(after);
                }


                cartModel.arLstProductModel.set(index, cartModel.arLstProductModel.get(index));
                calculator();
                setPriceNetPerUnit(i, v);
                setPriceNet(i, v);
                blindResultBill();
            }
        });

        // The switch and the discount box both start from the stored IsItemDiscount.
        swDiscountBill.setChecked(productModel.IsItemDiscount);
        if (productModel.IsItemDiscount == true) {
            llDiscount.setVisibility(View.VISIBLE);
        } else {
            llDiscount.setVisibility(View.GONE);
        }

        // Turning item discount off zeroes the stored percent and baht and writes "0" into both
        // fields; in isPrompPlus mode the box stays visible. The line discount is then recomputed
        // from the fields, so only the promotion part remains: 5 per unit at amount 3 gives 15.
        // Turning it on only shows the box and keeps the typed values.
        swDiscountBill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    llDiscount.setVisibility(View.VISIBLE);
                } else {

                    if (!((BaseOnActivity) mActivity).isPrompPlus()) {
                        llDiscount.setVisibility(View.GONE);
                    }
                    cartModel.arLstProductModel.get(i).PercentDiscount = 0f;
                    cartModel.arLstProductModel.get(i).AmountDiscount = 0f;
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
                cartModel.arLstProductModel.get(i).IsItemDiscount = isChecked;
                cartModel.arLstProductModel.set(i, cartModel.arLstProductModel.get(i));
                float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
                float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;
                float totalDiscount = updateTotalItemDiscount(percent, bath, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(i).price), cartModel.arLstProductModel.get(i).amount, cartModel.arLstProductModel.get(i));
                cartModel.arLstProductModel.get(i).TotalItemDiscount = totalDiscount;
                calculator();
                cartModel.arLstProductModel.get(i).fPriceNet = utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(i).price) - totalDiscount;
                setPriceNetPerUnit(i, v);
                setPriceNet(i, v);

            }
        });

        // The row image comes from the first entry of the product's own arLstProduct list.
        if (productModel.arLstProduct.size() > 0) {
            PicassoTrustAll.getInstance(mActivity, productModel.arLstProduct.get(0).ImageName, ivProduct);
        }
        if (cartModel.arLstProductModel.get(i).IsChangFamilyPromote) {
            ivChangFamily.setVisibility(View.VISIBLE);
        } else {
            ivChangFamily.setVisibility(View.GONE);
        }

        // The row spinner lists the product's transport types by name, so spinner position p is
        // index p in transportTypesModel, the mapping getCode relies on. With two or fewer types,
        // position 1 is preselected. A type whose name equals the stored ShippingPoint then takes
        // precedence, and one particular stored name also opens the logistic container.
        final ArrayList<TransportTypesModel> arr = cartModel.arLstProductModel.get(i).transportTypesModel;
        if (arr != null) {
            spnTypeLogistic.setAdapter(getAdapter(spnTypeLogistic, convertArrayListToArray(arr)));
            if (arr.size() <= 2) {
                spnTypeLogistic.setSelection(1);
            }
            for (int index = 0; index < arr.size(); index++) {
                if (arr.get(index).name.equals(cartModel.arLstProductModel.get(i).ShippingPoint)) {
                    spnTypeLogistic.setSelection(index);
                    if (cartModel.arLstProductModel.get(i).ShippingPoint.equals("ร้านจัดส่งให้")) {
                        llContainerLogistic.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }


            // Android calls onItemSelected for a spinner's initial selection once it is laid out,
            // so this listener also runs for every row that is built, not only for user choices.
            // isBoundSelection separates that case. It is true while the chosen name still equals
            // the stored ShippingPoint, which this listener updates only near its end, and a bound
            // selection keeps its saved delivery amount and date.
            spnTypeLogistic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    if (ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.size() <= 1) {
                        posTypeLogistic = -1;
                    }
                    ContentValues cv = getCode(i, position);
                    if (cartModel == null && cv == null) {
                        return;
                    }
                    if (getDeliveryMethod != null) {
                        BaseOnActivity base = BaseOnActivity.getInstance();

                        boolean isBoundSelection = TextUtils.equals(cv.getAsString("name"), ShareData.cartModel.arLstProductModel.get(i).ShippingPoint);
                        float deliveryAmount = 0f;
                        // Each new selection first resets this line's delivery amount to 0, while
                        // the saved selection bound again keeps it. The flags of the chosen
                        // transport type then decide what is added back.
                        if (!isBoundSelection) {
                            edtPriceLogistic.clearWatcher();
                            edtPriceLogistic.setText("0");
                            edtPriceLogistic.addWatcher();
                            ShareData.cartModel.arLstProductModel.get(i).DeliveryAmount = 0f;
                        }
                        llIncludePlantDelivery.setVisibility(View.GONE);
                        // A type with an empty code, or with none of the three include flags,
                        // hides the row's logistic container and the delivery-cost card and zeroes
                        // the cart-wide TotalDeliveryCost. One such row therefore clears the
                        // order-level cost for the whole cart.
                        if (cv.getAsString("code").toString().equals("")
                                || (ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.get(position).IsIncludePlantDelivery == false
                                && ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.get(position).IsIncludeTransportDelivery == false
                                && ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.get(position).IsIncludeShopDelivery == false)) {
                            llContainerLogistic.setVisibility(View.GONE);
                            ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = 0;
                            cvCostDelivery.setVisibility(View.GONE);
                        }
                        // Plant delivery prices the line at PlantTransportationCost times the
                        // amount, or at the per-unit cost alone when the amount is 0: 30 at amount
                        // 4 shows 120. The price input and the date row are hidden. The value is
                        // stored only for a new selection; a bound selection keeps its saved
                        // DeliveryAmount.
                        if (ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.get(position).IsIncludePlantDelivery == true) {
                            Float plantCost = ShareData.cartModel.arLstProductModel.get(i).PlantTransportationCost;
                            if (ShareData.cartModel.arLstProductModel.get(i).amount > 0) {
                                plantCost *= ShareData.cartModel.arLstProductModel.get(i).amount;
                            }
                            deliveryAmount += plantCost;
                            llIncludePlantDelivery.setVisibility(View.VISIBLE);
                            tvPlantTransportationCost.setText("" + plantCost);
                            llContainerLogistic.setVisibility(View.VISIBLE);
                            llPriceLogistic.setVisibility(View.GONE);
                            llDate.setVisibility(View.GONE);

                            if (!isBoundSelection)
                                ShareData.cartModel.arLstProductModel.get(i).DeliveryAmount = deliveryAmount;
                        }

                        // Shop delivery opens the date row. In isPrompPlus mode the price input
                        // stays hidden, and DeliveryAmount becomes the plant part computed above,
                        // or 0, even for a bound selection. Otherwise the price input is shown,
                        // and only a new selection stores that value.
                        if (ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.get(position).IsIncludeShopDelivery == true) {


                            if (((BaseOnActivity) mActivity).isPrompPlus()) {
                                llPriceLogistic.setVisibility(View.GONE);
                                ShareData.cartModel.arLstProductModel.get(i).DeliveryAmount = deliveryAmount;
                                llDate.setVisibility(View.VISIBLE);
                            } else {
                                if (!isBoundSelection)
                                    ShareData.cartModel.arLstProductModel.get(i).DeliveryAmount = deliveryAmount;
                                llPriceLogistic.setVisibility(View.VISIBLE);
                                llDate.setVisibility(View.VISIBLE);
                            }
                            llContainerLogistic.setVisibility(View.VISIBLE);


                        }


                        // Transport delivery hides the per-row container. That cost is requested
                        // for the whole cart through getDeliveryCost and kept in
                        // deliveryCostModel.
                        if (ShareData.cartModel.arLstProductModel.get(i).transportTypesModel.get(position).IsIncludeTransportDelivery == true) {
                            llContainerLogistic.setVisibility(View.GONE);
                        }
                        // Whenever the date input is visible, the stored target date is reset to
                        // the default from getNext3Date, unless a saved date is bound again. It is
                        // kept in reversed part order, the same form showDialogDate stores.
                        if (isBoundSelection && llDate.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(ShareData.cartModel.arLstProductModel.get(i).TargetDeliveryDate)) {
                            // The saved date stays as bound.
                        } else if (llDate.getVisibility() == View.VISIBLE) {
                            String dates[] = base.getNext3Date().split("-");
                            ShareData.cartModel.arLstProductModel.get(i).TargetDeliveryDate = dates[2] + "-" + dates[1] + "-" + dates[0];
                            ShareData.cartModel.arLstProductModel.set(i, ShareData.cartModel.arLstProductModel.get(i));
                            edtDate.setText(utils.getThaiDateFormat(dates[0] + "-" + dates[1] + "-" + dates[2]));

                        } else {
                            ShareData.cartModel.arLstProductModel.get(i).TargetDeliveryDate = "";
                            ShareData.cartModel.arLstProductModel.set(i, ShareData.cartModel.arLstProductModel.get(i));
                            edtDate.setText("");
                        }


                        BaseOnActivity.getInstance().Log("spinner-->before \n" + ShareData.cartModel.arLstProductModel.get(i).toString());
                        // The chosen name and code are stored only here, after all the checks
                        // above, which therefore still compared against the previous
                        // ShippingPoint. Storing them earlier would make every selection count as
                        // bound.
                        if (cartModel != null && cv != null) {
                            cartModel.arLstProductModel.get(i).ShippingPoint = cv.getAsString("name");
                            cartModel.arLstProductModel.get(i).ShippingPointCode = cv.getAsString("code");
                            ShareData.cartModel.arLstProductModel.set(i, cartModel.arLstProductModel.get(i));

                        }

                        BaseOnActivity.getInstance().Log("spinner-->after \n" + ShareData.cartModel.arLstProductModel.get(i).toString() + "\n");
                        BaseOnActivity.getInstance().Log("spinner-->before calculator \n" + ShareData.cartModel.arLstProductModel.get(i).toString());
                        // In isPrompPlus mode every selection asks the server for the cart's
                        // delivery cost. The answer arrives later and runs calculator again.
                        if (((BaseOnActivity) mActivity).isPrompPlus()) {
                            getDeliveryCost();
                        }
                        // The cart-wide cost drops to 0 when canCalculateDelivery is false for
                        // this row's code and canCancelDeliveryCost is true for the cart.
                        if (!((BaseOnActivity) activity).canCalculateDelivery(ShareData.cartModel.arLstProductModel.get(i).ShippingPointCode) && ((BaseOnActivity) mActivity).canCancelDeliveryCost(cartModel.arLstProductModel)) {
                            cartModel.deliveryCostModel.TotalDeliveryCost = 0.0;
                        }



                        // Recomputes the totals with the delivery amounts and the cost reset
                        // above.
                        calculator();
                        BaseOnActivity.getInstance().Log("spinner-->after calculator \n" + ShareData.cartModel.arLstProductModel.get(i).toString());
                    }
                    posTypeLogistic = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        // Run again after the spinner setup so the net labels match the row as bound.
        // setBackground then sets the card margins and the thin divider from the row's position.
        setPriceNetPerUnit(i, v);
        setPriceNet(i, v);
        setBackground(i, cardView, vLineThin);

        String date = (cartModel.arLstProductModel.get(i).TargetDeliveryDate);
        // For shipping code "02" with a saved date, the stored date parts are reversed back for
        // getThaiDateFormat, and the date row and container open. In isPrompPlus mode the line's
        // DeliveryAmount becomes 0 and the price input and its parent are hidden. Without a saved
        // date the date row stays hidden.
        if (cartModel.arLstProductModel.get(i).ShippingPointCode.equalsIgnoreCase("02")) {
            if (!TextUtils.isEmpty(date)) {
                String dates[] = date.split("-");
                String thaiDate = utils.getThaiDateFormat(dates[2] + "-" + dates[1] + "-" + dates[0]);
                edtDate.setText("" + thaiDate);
                if (((BaseOnActivity) mActivity).isPrompPlus()) {
                    cartModel.arLstProductModel.get(i).DeliveryAmount = 0f;

                    ((ViewGroup) edtPriceLogistic.getParent()).setVisibility(View.GONE);
                    llPriceLogistic.setVisibility(View.GONE);
                } else {
                    llPriceLogistic.setVisibility(View.VISIBLE);
                }


                llDate.setVisibility(View.VISIBLE);
                llContainerLogistic.setVisibility(View.VISIBLE);
            } else {

                llDate.setVisibility(View.GONE);
            }

        }
        final EditTextCustom finalEdtDate = edtDate;

        // The picker opens when the finger lifts. Returning true for every touch consumes it, so a
        // touch on this field only ever opens the picker.
        edtDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogDate(i, finalEdtDate);
                }
                return true;

            }
        });

        // Hides the thin divider under the last row only, which overrides the visibility
        // setBackground has just given the same view.
        if (i == cartModel.arLstProductModel.size() - 1) {
            vLineThin.setVisibility(View.GONE);
        } else {
            vLineThin.setVisibility(View.VISIBLE);
        }

        // isValidate sets isOnClick, so rows rebuilt after a failed check redraw their error
        // state. A failed amount or date gets the error background and is scrolled to, and a
        // failed logistic choice colours the divider.
        if (productModel.isOnClick) {
            if (productModel.isValidateAmount == false) {
                setError(edtAmount);
                scrollToView(edtAmount);
            } else {
                setNormal(edtAmount);
            }
            if (productModel.isValidateDate == false) {
                tvErrorDate.setVisibility(View.VISIBLE);
                setError(edtDate);
                scrollToView(edtDate);
            } else {
                tvErrorDate.setVisibility(View.GONE);
                setNormal(edtDate);
            }
            if (productModel.isValidateLogistic == false) {
                vLine.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
                scrollToView(tvErrorLogistic);
            } else {
                vLine.setBackgroundColor(mActivity.getResources().getColor(R.color.grey_light));
            }
        }


        // Hidden first; the final visibility comes from the IsAllowItemDiscount preference after
        // the promotion branch below.
        llRootDiscount.setVisibility(View.GONE);
        if (productModel.relatedPromotionsModel != null) {
            RelatedPromotionsModel rlp = productModel.relatedPromotionsModel;
            // The promotion layout is applied only when the current tier gives a positive per-unit
            // discount. Errors inside it are logged so that the rest of the row still binds.
            if (getDiscountByPromotion(productModel) > 0) {
                try {
                    calculateDiscountByPromotion(productModel, i, v);
                } catch (Exception e) {
                    BaseOnActivity.getInstance().Log("" + e.toString());
                }
            } else {
                rlDiscountSubDealer.setVisibility(View.GONE);
            }
        } else {
            rlDiscountSubDealer.setVisibility(View.GONE);

        }

        if (SharePreferenceManager.getDataBoolean("IsAllowItemDiscount")) {
            llRootDiscount.setVisibility(View.VISIBLE);
        } else {
            llRootDiscount.setVisibility(View.GONE);
        }

    }

    /**
     * Redraws the delivery card and the bill from ShareData. Both use bill-panel views, so every
     * caller, calculator included, depends on initialResultBill and initialCostDelivery having
     * run.
     */
    private void blindResultBill() {
        bindCostDelivery(ShareData.cartModel.deliveryCostModel);
        bindBill(ShareData.cartModel);
    }

    /**
     * Receives UpdateCartEvent on the posting thread, EventBus's default, including posts from
     * checkEmptyCart and dialogRemoveItem in this class. With an empty cart only the not-found
     * view is shown and nothing is posted again, which stops checkEmptyCart's own post from
     * looping.
     */
    @Subscribe
    public void onEvent(UpdateCartEvent event) {
        cartModel = ShareData.cartModel;
        if (cartModel != null && cartModel.arLstProductModel != null && cartModel.arLstProductModel.size() > 0) {
            llContainerNotFound.setVisibility(View.GONE);
            cartModel.arLstProductModel = ShareData.cartModel.arLstProductModel;
            // The lists were not asked for while no dealer was chosen, or were another dealer's; a new view asks for them and builds the rows.
            if (!isDownloadDeliverySuccess || !TextUtils.equals(listsDealerGUID, ShareData.relatedDealersModel.DealerGUID)) {
                // commitNow runs the detach and the attach at once. onDestroyView unregisters,
                // then onCreateView re-registers, inflates a new layout, records the current
                // dealer and sets up both lists again. vRootResultBill is cleared first so the new
                // view binds its own bill panel.
                vRootResultBill = null;
                getParentFragmentManager().beginTransaction().detach(this).commitNow();
                getParentFragmentManager().beginTransaction().attach(this).commitNow();
            } else if (((BaseOnActivity) activity).isTablet()) {
                if (vRootResultBill == null) {
                    vRootResultBill = vRoot.findViewById(R.id.layout_result_bill_55);
                    initialResultBill();
                    initialCostDelivery(vRootResultBill);
                    initialEventCostDelivery();
                }
                initialValue();
                blindResultBill();
            } else {
                initialValue();
            }
        } else {
            llContainerNotFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty product list shows the not-found view and posts UpdateCartEvent. A null cart or a
     * null list falls to the else branch and hides it. The logistic row is hidden in both cases.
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
     * Rebuilds every row from scratch. Removing all views first keeps llContainer child i equal to
     * list index i, which the row listeners and isValidate rely on. Inflating with a null parent
     * ignores the layout root's own layout parameters, and setBackground replaces them with
     * explicit ones.
     */
    private void initialValue() {
        checkEmptyCart();

        final ArrayList<ProductModel> arr = ShareData.cartModel.arLstProductModel;
        llContainer.removeAllViews();
        for (int i = 0; i < arr.size(); i++) {
            LayoutInflater inflater =
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.layout_product_added_cart, null);
            blindProductAddedCart(v, arr.get(i), i);
            bindPromotion(v, arr.get(i), i);
            bindPoint(arr.get(i), v);
            bindFreeGood(arr.get(i).relatedPromotionsModel, arr.get(i), v);
            llContainer.addView(v);
        }
    }

    /**
     * Shows the points line when the promotion tier for the current amount earns points per unit.
     * A row without a promotion hides it.
     */
    private void bindPoint(ProductModel productModel, View v) {
        RelatedPromotionsModel relatedPromotionsModel = productModel.relatedPromotionsModel;
        LinearLayout llPoint = v.findViewById(R.id.llPoint);
        if (relatedPromotionsModel != null) {
            if (relatedPromotionsModel.getDiscount(productModel.amount).pointEarnPerUnit > 0) {
                llPoint.setVisibility(View.VISIBLE);
            } else {
                llPoint.setVisibility(View.GONE);
            }
        } else {
            llPoint.setVisibility(View.GONE);
        }
    }

    /**
     * requestChildFocus travels up the view tree, so an enclosing ScrollView scrolls the view into
     * sight. When several fields fail in one pass, each one requests the scroll in turn, the later
     * ones after the earlier.
     */
    private void scrollToView(View view) {
        view.getParent().requestChildFocus(view, view);
    }

    /**
     * Checks every row and the bill, showing every error instead of stopping at the first, and
     * returns false if any check failed. Each row is marked isOnClick so later rebuilds keep its
     * error state. It reads row views with llContainer.getChildAt(i) and uses the bill's error
     * labels, so the rows must be built and the bill panel bound before it is called.
     */
    private boolean isValidate() {
        boolean isValidate = true;


        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel productModel = ShareData.cartModel.arLstProductModel.get(i);
            productModel.isOnClick = true;

            TextView amount = llContainer.getChildAt(i).findViewById(R.id.tvErrorAmount);
            TextView date = llContainer.getChildAt(i).findViewById(R.id.tvErrorDate);
            TextView logistic = llContainer.getChildAt(i).findViewById(R.id.tvErrorLogistic);

            amount.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            logistic.setVisibility(View.GONE);

            // A row fails when its ShippingPoint is the name this check rejects or its code is
            // empty. The divider then turns the primary colour and the logistic error label shows.
            if (productModel.ShippingPoint.equals("โปรดระบุ") || TextUtils.isEmpty(productModel.ShippingPointCode)) {
                scrollToView(llContainer.getChildAt(i).findViewById(R.id.spnTypeLogistic));
                isValidate = false;

                llContainer.getChildAt(i).findViewById(R.id.vLine).setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
                logistic.setVisibility(View.VISIBLE);
            } else {
                llContainer.getChildAt(i).findViewById(R.id.vLine).setBackgroundColor(mActivity.getResources().getColor(R.color.grey_light));
            }

            // Only the first type whose name matches the row's choice is examined. If that type
            // includes shop delivery, a TargetDeliveryDate is required.
            for (TransportTypesModel transportTypesModel : productModel.transportTypesModel) {
                if (transportTypesModel.name.equals(productModel.ShippingPoint)) {
                    if (transportTypesModel.IsIncludeShopDelivery) {
                        if (TextUtils.isEmpty(productModel.TargetDeliveryDate)) {

                            scrollToView(llContainer.getChildAt(i).findViewById(R.id.edtDate));
                            date.setVisibility(View.VISIBLE);
                            setError((EditText) llContainer.getChildAt(i).findViewById(R.id.edtDate));
                            isValidate = false;
                        } else {
                            productModel.isValidateDate = true;
                            setNormal((EditText) llContainer.getChildAt(i).findViewById(R.id.edtDate));
                        }
                        break;
                    }
                }
            }
        }

        tvErrorTotalTransport.setVisibility(View.GONE);
        // While delivery is calculated, only a negative cost fails; a cost of 0 passes.
        if (ShareData.cartModel.deliveryCostModel != null && BaseOnActivity.getInstance().isCalculateDelivery() && ShareData.cartModel.deliveryCostModel.TotalDeliveryCost < 0) {
            tvErrorTotalTransport.setVisibility(View.VISIBLE);
            Toast.makeText(activity, "กรุณากรอกค่าขนส่ง", Toast.LENGTH_SHORT).show();
            isValidate = false;
        }

        tvErrorPayment.setVisibility(View.GONE);
        // The payment type name is checked against the same rejected name and against empty, and
        // isValidatePayment records the result on the summary. Both buttons run saveResultBill
        // before this check.
        if (ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName.equals("โปรดระบุ") || TextUtils.isEmpty(ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName)) {
            ((BaseOnActivity) activity).toastMessage("กรุณาระบุ ประเภทการชำระเงิน ");
            ShareData.cartModel.orderSummaryInfoModel.isValidatePayment = false;
            tvErrorPayment.setVisibility(View.VISIBLE);
            isValidate = false;
        } else {
            ShareData.cartModel.orderSummaryInfoModel.isValidatePayment = true;
        }


        return isValidate;
    }

    private void initialEventCostDelivery() {
        // Any payment listener is cleared and the stored name is selected with none attached. No
        // shown code attaches one later, so the payment choice is read from the spinner position
        // in saveResultBill.
        spnTypePayment.setOnItemSelectedListener(null);
        if (ShareData.cartModel != null && ShareData.cartModel.orderSummaryInfoModel != null) {
            spnTypePayment.setSelection(getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName));
        }

        tvDateTransport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogDate();
            }
        });
        // Opens the address dialog so the user can pick a postal code. Its result sets the
        // cart-wide delivery cost.
        tvZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogAddress dAddress = new DialogAddress(mActivity);
                dAddress.setListener(mActivity, new DialogAddress.EventListener() {
                    @Override
                    public void onClickConfirm(DeliveryCostModel deliveryCostModel) {

                        // A non-null result copies the cost, the postal id and the postal code
                        // into the existing deliveryCostModel, recomputes and closes the dialog. A
                        // null result leaves the dialog open.
                        if (deliveryCostModel != null) {
                            ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = deliveryCostModel.TotalDeliveryCost;
                            ShareData.cartModel.deliveryCostModel.PostalID = deliveryCostModel.PostalID;
                            ShareData.cartModel.deliveryCostModel.PostalCode = deliveryCostModel.PostalCode;

                            calculator();
                            ((BaseOnActivity) mActivity).Log("model.TotalDeliveryCost = " + deliveryCostModel.TotalDeliveryCost);
                            blindResultBill();
                            dAddress.dismiss();
                        }

                    }
                });
                // dealerGUID, productGUID, amount and transporationCode are assigned only by
                // isValidateShipping; until it runs they hold their initial values.
                dAddress.setValue(dealerGUID, productGUID, amount, transporationCode);
                dAddress.show();
            }
        });
    }

    /**
     * Order-level delivery date picker. It opens three days ahead and, from API 16 (JELLY_BEAN),
     * refuses earlier days; below that the minimum is now. The chosen day is shown through
     * getThaiDateFormat and stored in deliveryCostModel.dateDelivery with its dd-MM-yyyy parts
     * reversed, giving yyyy-MM-dd.
     */
    private void showDialogDate() {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DATE, 3);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                String date = dateFormatter.format(newDate.getTime());
                tvDateTransport.setText(utils.getThaiDateFormat(date));

                String[] items = date.split("-");
                String dateServer = items[2] + "-" + items[1] + "-" + items[0];

                ShareData.cartModel.deliveryCostModel.dateDelivery = dateServer;
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            datePickerDialog.getDatePicker().setMinDate(newCalendar.getTime().getTime());
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
        } else {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }

    /**
     * Copies the payment spinner's choice into the summary's PaymentTypeCode and PaymentTypeName
     * and into the cart's paymentTypeCode and paymentTypeName. The "ID" and "Name" values come
     * from getDealerPaymentType at the spinner's position. It acts only when isTablet, since the
     * spinner lives in the bill panel.
     */
    private void saveResultBill() {

        if (((BaseOnActivity) activity).isTablet()) {
            Spinner spnTypePayment = vRootResultBill.findViewById(R.id.spnTypePayment);
            int index = spnTypePayment.getSelectedItemPosition();
            if (index >= 0 && index <= getDealerPaymentType.getAllData().size()) {
                ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode = getDealerPaymentType.getAllData().get(index).getAsString("ID");
                ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName = getDealerPaymentType.getAllData().get(index).getAsString("Name");

                ShareData.cartModel.paymentTypeName = getDealerPaymentType.getAllData().get(index).getAsString("Name");
                ShareData.cartModel.paymentTypeCode = getDealerPaymentType.getAllData().get(index).getAsString("ID");
            } else {
                Toast.makeText(activity, "index < 0 || index > getDealerPaymentType.getAllData().size()", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wires the save, next, product-search and bulk-logistic controls. Both download callbacks
     * call it, and each setOnClickListener replaces the earlier listener.
     */
    private void initialEvent() {

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // saveResultBill runs before isValidate so that the payment check sees the
                // spinner's current choice rather than the stored one.
                if (((BaseOnActivity) activity).isTablet()) {
                    saveResultBill();
                }
                if (isValidate()) {
                    // Confirmation dialog at 80 percent of the screen width. Confirming submits
                    // through processSavePreOrder; cancelling only closes the dialog.
                    dialog = new Dialog(activity, R.style.dialog_theme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setLayout((int) (BaseOnActivity.getInstance().getScreenWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setContentView(R.layout.dialog_alert);

                    TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                    TextView tvCancel = dialog.findViewById(R.id.tvCancel);

                    TextView tvTitle = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                    TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                    tvTitle.setText("ยืนยันการบันทึกใบเสนอราคา");
                    tvMessage.setText("ต้องการบันทึกข้อมูลในตะกร้าเป็นใบเสนอราคาหรือไม่ ?");
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            processSavePreOrder();
                            dialog.dismiss();

                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Next: updateDateDelivery runs first, followed by the same save and validation as the
        // save button. In isPrompPlus mode the sub-dealer screen opens with a SearchCustomerModel
        // built from the chosen dealer, sent as JSON with mode 2. Otherwise a chosen customer
        // opens the customer screen with mode 0, and without a customer the customer menu opens.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseOnActivity) activity).updateDateDelivery();
                if (((BaseOnActivity) activity).isTablet()) {
                    saveResultBill();
                }
                if (isValidate()) {
                    if (((BaseOnActivity) activity).isPrompPlus()) {
                        SearchCustomerModel customerModel = new SearchCustomerModel();
                        customerModel.channelCode = "";
                        customerModel.code = ShareData.relatedDealersModel.SubDealerCustNo;
                        customerModel.GUID = ShareData.relatedDealersModel.CustomerGUID;
                        customerModel.name = ShareData.relatedDealersModel.DealerName;

                        Gson gson = new Gson();
                        String jsonCustomer = gson.toJson(customerModel);
                        Intent intent = new Intent(activity, SubDealerInfoActivity.class);
                        intent.putExtra("customerInfo", jsonCustomer);
                        intent.putExtra("mode", 2);
                        startActivity(intent);
                    } else {
                        if (ShareData.hasCustomer == true) {
                            SearchCustomerModel customerModel = new SearchCustomerModel();
                            customerModel.channelCode = ShareData.customerModel.channel;
                            customerModel.code = ShareData.customerModel.customerCode;
                            customerModel.GUID = ShareData.customerModel.customerGUID;
                            customerModel.name = ShareData.customerModel.name;

                            Gson gson = new Gson();
                            String jsonCustomer = gson.toJson(customerModel);
                            Intent intent = new Intent(activity, CustomerInfoActivity.class);
                            intent.putExtra("customerInfo", jsonCustomer);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, CustomerMenuActivity.class);
                            startActivity(intent);
                        }
                    }


                    // After navigation starts, isOnClick is cleared on every row so that rebuilt
                    // rows stop painting validation errors.
                    for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
                        ProductModel productModel = ShareData.cartModel.arLstProductModel.get(i);
                        productModel.isOnClick = false;
                    }

                }


            }
        });

        // Only posts SearchProductEvent; this class has no subscriber for it.
        btnSearchProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SearchProductEvent());
            }
        });

        // Bulk logistic choice, with one radio button per transportation entry created by
        // addRadioButtons. OK finds the checked button's position, which is also its index in
        // getAllData because the buttons were added in list order. That entry's Name goes into
        // every row's ShippingPoint with the codes left unchanged, and the rows are rebuilt even
        // when no button matched.
        llTypeLogistic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dTypeLogistic = new Dialog(activity);
                dTypeLogistic.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dTypeLogistic.setCancelable(true);
                dTypeLogistic.setContentView(R.layout.dialog_type_logistic);
                dTypeLogistic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final RadioGroup rdLogisticGroup = dTypeLogistic.findViewById(R.id.rdLogisticGroup);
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
                        int id = rdLogisticGroup.getCheckedRadioButtonId();
                        for (int i = 0; i < rdLogisticGroup.getChildCount(); i++) {
                            RadioButton btn = (RadioButton) rdLogisticGroup.getChildAt(i);
                            if (id == btn.getId()) {
                                String methodName = getDeliveryMethod.getAllData().get(i).getAsString("Name");

                                tvTypeLogistic.setText(btn.getText().toString());
                                dTypeLogistic.dismiss();
                                for (int j = 0; j < cartModel.arLstProductModel.size(); j++) {
                                    cartModel.arLstProductModel.get(j).ShippingPoint = methodName;
                                }
                            }
                        }

                        initialValue();
                    }
                });

                dTypeLogistic.show();
            }
        });
    }

    /**
     * Adds one button per entry, with id row * 3: three entries give ids 0, 3 and 6. Entry 0 is
     * hidden and entry 1 starts checked, so the first visible choice is preselected.
     */
    public void addRadioButtons(ArrayList<ContentValues> number, RadioGroup rgrp) {
        for (int row = 0; row < number.size(); row++) {
            RadioButton rbn = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.item_radio, (ViewGroup) rgrp, false);
            if (row == 1) {
                rbn.setChecked(true);
            }
            int id = row * 2 + row;
            rbn.setId(id);
            rbn.setText(number.get(row).getAsString("Name"));
            if (row == 0) {
                rbn.setVisibility(View.GONE);
            }
            rgrp.addView(rbn);
        }
    }


    /**
     * Hands the save to the activity's submit with 0 as its first argument. The completion
     * callback does nothing here.
     */
    private void processSavePreOrder() {

        ((BaseOnActivity) activity).submit(0, new BaseOnActivity.onClickSubmit() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Order-level form: the price minus the percent share of the price and the baht amount. 1000
     * with 5 percent and 20 baht gives 1000 - (50 + 20) = 930.
     */
    private float getPriceAfterDiscount(float percent, float bath, float price) {
        percent = calculatorDiscountPercent(percent, price);
        return price - (percent + bath);

    }

    /**
     * Reads the bill-panel discount fields and the summary's TotalAmount. bindBill's listeners use
     * it to accept an order discount only while the result stays above 0.
     */
    private double getPriceAfterDiscount() {
        float percent;
        float bath;
        if (!TextUtils.isEmpty(edtDiscountPercent.getText().toString())) {
            percent = Float.valueOf(edtDiscountPercent.getText().toString());
        } else {
            percent = 0f;
        }
        if (!TextUtils.isEmpty(edtDiscountBath.getText().toString())) {
            bath = Float.valueOf(edtDiscountBath.getText().toString());
        } else {
            bath = 0f;
        }
        return getPriceAfterDiscount(percent, bath, Float.valueOf(cartModel.orderSummaryInfoModel.TotalAmount));

    }

    /**
     * Same calculation, but it writes the before-tax label and NetOrderAmountBeforeTax directly.
     * The next calculator run replaces that value with NetOrderAmount / 1.07.
     */
    private void setPriceAfterDiscount() {
        float percent;
        float bath;
        if (!TextUtils.isEmpty(edtDiscountPercent.getText().toString())) {
            percent = Float.valueOf(edtDiscountPercent.getText().toString());
        } else {
            percent = 0f;
        }
        if (!TextUtils.isEmpty(edtDiscountBath.getText().toString())) {
            bath = Float.valueOf(edtDiscountBath.getText().toString());
        } else {
            bath = 0f;
        }
        double retValue = getPriceAfterDiscount(percent, bath, Float.valueOf(cartModel.orderSummaryInfoModel.TotalAmount));
        tvNetOrderAmountBeforeTax.setText(FormatNumber.format(mActivity, Double.valueOf(retValue)) + " บาท");

        ShareData.cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax = (float) retValue;

    }

    /**
     * Confirmation dialog at half the screen width that only its buttons close. Confirming removes
     * the row at indexRemove. An emptied cart gets a fresh summary, while otherwise the totals are
     * recomputed. All rows are then rebuilt, so the remaining indexes shift down, and
     * UpdateCartEvent is posted, which onEvent in this fragment also receives.
     */
    private void dialogRemoveItem(final int indexRemove) {

        // Confirm before removing the item from the cart
        final Dialog alert = new Dialog(mActivity, R.style.dialog_theme);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_alert);
        if (alert.getWindow() != null) {
            alert.getWindow().setLayout((int) (BaseOnActivity.getInstance().getScreenWidth() * 0.5), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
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
                public void onClick(View v) {

                    cartModel.arLstProductModel.remove(indexRemove);
                    if (cartModel.arLstProductModel.size() <= 0) {
                        cartModel.orderSummaryInfoModel = new OrderSummaryInfoModel();
                        ShareData.cartModel = cartModel;
                    } else {
                        calculator();
                    }
                    initialValue();
                    EventBus.getDefault().post(new UpdateCartEvent());
                    alert.dismiss();
                }
            });
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            });
        }

        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Stores a new amount. Empty text gives 0, "0" gives 1 while the field keeps showing "0", and
     * anything else is parsed. When plant delivery is shown, DeliveryAmount becomes the per-unit
     * cost times the amount, or the per-unit cost alone at amount 0: with 30 per unit, amount 4
     * gives 120 and an empty field gives 30.
     */
    private void setAmount(int index, String after, final View view) {
        int amount = 0;
        if (TextUtils.isEmpty(after)) {
            amount = 0;
        } else {
            if (!after.equals("0")) {
                amount = Integer.valueOf(after);
            } else {
                amount = 1;
            }
        }
        LinearLayout llIncludePlantDelivery = view.findViewById(R.id.llIncludePlantDelivery);
        TextView tvPlantTransportationCost = view.findViewById(R.id.tvPlantTransportationCost);
        if (llIncludePlantDelivery.getVisibility() == View.VISIBLE && tvPlantTransportationCost.getVisibility() == View.VISIBLE) {
            Float pltcost = cartModel.arLstProductModel.get(index).PlantTransportationCost;
            pltcost = (amount > 0 ? pltcost * amount : pltcost);
            cartModel.arLstProductModel.get(index).DeliveryAmount = pltcost;
        }

        // Stored before calculateDiscountByPromotion, because the promotion tier it looks up reads
        // the stored amount.
        cartModel.arLstProductModel.get(index).amount = amount;

        cartModel.arLstProductModel.set(index, cartModel.arLstProductModel.get(index));
        calculateDiscountByPromotion(cartModel.arLstProductModel.get(index), index, view);

        EditText edtDiscountPercent = view.findViewById(R.id.edtDiscountPercent);
        EditText edtDiscountBath = view.findViewById(R.id.edtDiscountBath);
        float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
        float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;
        float totalDiscount = updateTotalItemDiscount(percent, bath, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price), cartModel.arLstProductModel.get(index).amount, cartModel.arLstProductModel.get(index));
        cartModel.arLstProductModel.get(index).TotalItemDiscount = totalDiscount;
        calculator();
        setPriceNetPerUnit(index, view);
        setPriceNet(index, view);
        cartModel.arLstProductModel.set(index, cartModel.arLstProductModel.get(index));


    }

    /**
     * Recomputes the order summary from the lines. The total is the sum of amount times unit
     * price; delivery is every line's DeliveryAmount plus the cart-wide TotalDeliveryCost; the
     * discount is the sum of TotalItemDiscount. Items 2 × 100 and 1 × 50 give 250, delivery 20
     * plus a cost of 30 gives 50, and a discount of 25 gives a net of 275, before tax 275 / 1.07 ≈
     * 257.01 and tax ≈ 17.99. The order-level percent and baht from bindBill are not part of this
     * sum.
     */
    private void calculator() {
        float fTotalAmount = 0f;

        float fTotalDeliveryAmount = 0f;
        float fNetOrderAmount = 0f;

        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel productModel = ShareData.cartModel.arLstProductModel.get(i);
            fTotalAmount += (productModel.amount * utils.convertCurrencyToInteger(productModel.price));//รวมราคาสินค้าทั้งหมด

            BaseOnActivity.getInstance().Log("model  = " + productModel.DeliveryAmount);
            fTotalDeliveryAmount += productModel.DeliveryAmount;
            BaseOnActivity.getInstance().Log("fTotalDeliveryAmount  = " + fTotalDeliveryAmount);
        }

        // A null deliveryCostModel adds nothing to the delivery total.
        if (ShareData.cartModel.deliveryCostModel != null) {
            fTotalDeliveryAmount += ShareData.cartModel.deliveryCostModel.TotalDeliveryCost;
        }

        OrderSummaryInfoModel model = ShareData.cartModel.orderSummaryInfoModel;
        // A missing summary is replaced by a new one, which is stored back into ShareData below.
        if (ShareData.cartModel.orderSummaryInfoModel == null) {
            model = new OrderSummaryInfoModel();
        }

        if (((BaseOnActivity) mActivity).isPrompPlus()) {
            DeliveryCostModel deliveryCost = ShareData.cartModel.deliveryCostModel;
            ArrayList<ProductModel> arrModel = ShareData.cartModel.arLstProductModel;
            model.TotalDiscountAmount = getTotalDiscountAmount();
            model.TotalDeliveryAmount = fTotalDeliveryAmount;
        } else {
            model.TotalDiscountAmount = getTotalDiscountAmount();
            model.TotalDeliveryAmount = fTotalDeliveryAmount;
        }
        // The net amount subtracts the summary TotalDiscountAmount from
        // getTotalDiscountAmount.
        fNetOrderAmount = fTotalAmount
                + fTotalDeliveryAmount
                - model.TotalDiscountAmount;

        model.TotalAmount = fTotalAmount;
        model.NetOrderAmountBeforeTax = fNetOrderAmount / 1.07f;
        model.NetOrderAmount = fNetOrderAmount;
        model.TaxAmount = model.NetOrderAmount - model.NetOrderAmountBeforeTax;
        ShareData.cartModel.orderSummaryInfoModel = model;

        // Ends by redrawing the bill, so the bill-panel views must already be bound.
        blindResultBill();
    }


    /**
     * Applies a row's stepped promotion, which counts only when the promotion has
     * arLstStepDiscountAmount. It recomputes TotalItemDiscount from the row's fields and the tier
     * for the current amount, and refreshes PromotionDiscountPerUnit and the net labels. The
     * price-after label shows the price less the promotion only: 100 with 5 off shows 95.
     * llRootDiscount here is the bill-panel field, since this method has no local of that name.
     */
    private void calculateDiscountByPromotion(final ProductModel productModel, final int index, final View v) {
        final FrameLayout flContainer = v.findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        final LinearLayout llDiscount = v.findViewById(R.id.llDiscount);
        RelativeLayout rlDiscountSubDealer = v.findViewById(R.id.rlDiscountSubDealer);
        final RelativeLayout rlRootDiscount = v.findViewById(R.id.rlRootDiscount);
        LinearLayout llPricePerNet = v.findViewById(R.id.llPricePerNet);
        final TextView tvDiscountBath = v.findViewById(R.id.tvDiscountBath);
        TextView tvPriceAfterDiscount = v.findViewById(R.id.tvPriceAfterDiscount);
        Switch swDiscountBill = v.findViewById(R.id.swDiscountBill);

        if (productModel.relatedPromotionsModel != null) {
            RelatedPromotionsModel rlp = productModel.relatedPromotionsModel;
            if (rlp.arLstStepDiscountAmount != null) {
                Float price = utils.convertCurrencyToInteger(productModel.price);
                double discount = getDiscountByPromotion(productModel);
                String discountBath = FormatNumber.formatNum(activity, discount);
                // The percent and baht values are read from the row's own inputs.
                EditText edtDiscountPercent = v.findViewById(R.id.edtDiscountPercent);
                EditText edtDiscountBath = v.findViewById(R.id.edtDiscountBath);
                float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
                float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;

                float totalDiscount = updateTotalItemDiscount(percent, bath, utils.convertCurrencyToInteger(cartModel.arLstProductModel.get(index).price), cartModel.arLstProductModel.get(index).amount, ShareData.cartModel.arLstProductModel.get(index));
                cartModel.arLstProductModel.get(index).TotalItemDiscount = totalDiscount;
                cartModel.arLstProductModel.get(index).PromotionDiscountPerUnit = getDiscountPricePerUnit(productModel);
                setPriceNetPerUnit(index, v);
                setPriceNet(index, v);
                tvDiscountBath.setText(discountBath + " บาท");
                tvPriceAfterDiscount.setText("" + utils.convertToCurrency(price - discount));
                if (discount > 0) {
                    rlDiscountSubDealer.setVisibility(View.VISIBLE);
                    llPricePerNet.setVisibility(View.VISIBLE);

                } else {
                    rlDiscountSubDealer.setVisibility(View.GONE);
                    llPricePerNet.setVisibility(View.VISIBLE);

                }
                llPricePerNet.setVisibility(View.VISIBLE);
                llDiscount.setVisibility(View.VISIBLE);
                llRootDiscount.setVisibility(View.VISIBLE);
                rlRootDiscount.setVisibility(View.GONE);

                bindPoint(productModel, v);

            } else {
                llDiscount.setVisibility(View.GONE);
                rlDiscountSubDealer.setVisibility(View.GONE);
                llPricePerNet.setVisibility(View.GONE);
                rlRootDiscount.setVisibility(View.GONE);
            }
        } else {
            llDiscount.setVisibility(View.GONE);
            rlDiscountSubDealer.setVisibility(View.GONE);
            llPricePerNet.setVisibility(View.GONE);
            rlRootDiscount.setVisibility(View.GONE);
        }

        if (SharePreferenceManager.getDataBoolean("IsAllowItemDiscount")) {
            if (swDiscountBill.isChecked()) {
                llPricePerNet.setVisibility(View.VISIBLE);
            } else {
                llPricePerNet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Per-unit promotion discount at the stored amount, or 0 without a promotion. Unlike
     * getDiscountByPromotion, it does not require arLstStepDiscountAmount.
     */
    private float getDiscountPricePerUnit(ProductModel productModel) {
        if (productModel != null && productModel.relatedPromotionsModel != null) {

            return productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit;
        }
        return 0f;
    }

    /**
     * Sum of every line's TotalItemDiscount, which already includes the promotion parts.
     * calculator uses it as the order's total discount.
     */
    private float getTotalDiscountAmount() {
        float totalDiscountAmount = 0f;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            totalDiscountAmount += ShareData.cartModel.arLstProductModel.get(i).TotalItemDiscount;
        }
        return totalDiscountAmount;
    }


    /**
     * Free goods for a row: floor(amount / quantityCondition) times freeGoodsQuantity. At amount
     * 25, condition 10 and 2 free per step this is floor(2.5) × 2 = 4, priced at freeGoodsPrice ×
     * 4. Amount 9 gives 0 and hides the section. A null view or a null promotion returns early.
     */
    private void bindFreeGood(RelatedPromotionsModel promoModel, ProductModel productModel, View v) {
        if (v == null) return;
        LinearLayout llFreeGood = v.findViewById(R.id.llFreeGood);
        if (promoModel == null) {
            llFreeGood.setVisibility(View.GONE);
            return;
        }
        FreeGoodsModel freeGoodModel = promoModel.freeGoods;

        if (freeGoodModel != null) {
            double amount = productModel.amount / (freeGoodModel.quantityCondition * 1.00);
            double amountFinal = Math.floor(amount) * freeGoodModel.freeGoodsQuantity;
            Integer amountFree = new Double(amountFinal).intValue();
            ImageView ivProductFreeGood = v.findViewById(R.id.ivProductFreeGood);
            if (amountFree > 0) {
                double price = freeGoodModel.freeGoodsPrice * amountFree;
                String result = utils.convertToCurrency(price);

                ((TextView) v.findViewById(R.id.tvAmountFreeGood)).setText(amountFree + " " + freeGoodModel.unit);
                ((TextView) v.findViewById(R.id.tvPriceFreeGood)).setText(result + " บาท");
                ((TextView) v.findViewById(R.id.tvNameProductFreeGood)).setText(freeGoodModel.name);

                // The free-good image loads only when the product itself has at least one
                // arLstProduct entry.
                if (productModel.arLstProduct.size() > 0) {
                    PicassoTrustAll.download(mActivity, freeGoodModel.image, ivProductFreeGood);
                }

                llFreeGood.setVisibility(View.VISIBLE);
            } else {
                llFreeGood.setVisibility(View.GONE);
            }
        } else {
            llFreeGood.setVisibility(View.GONE);
        }
    }

    /**
     * Line discount: the percent of price × amount, plus the baht once, plus the promotion's
     * per-unit discount times the amount. The tier is looked up with productModel.amount, and
     * every caller passes that same amount. At price 100, amount 3, 10 percent, 20 baht and
     * promotion 5 this gives 30 + 20 + 15 = 65.
     */
    private float updateTotalItemDiscount(float percent, float bath, float price, int amount, ProductModel productModel) {
        float promotionPrice = 0F;
        float totalItemDiscount = 0;
        totalItemDiscount = calculatorDiscountPercent(percent, price * amount) + bath;
        if (productModel != null && productModel.relatedPromotionsModel != null) {

            promotionPrice = productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit;
        }


        totalItemDiscount += promotionPrice * amount;


        return totalItemDiscount;
    }

    /**
     * Per-unit net from the row fields: the unit price minus the percent of the unit price, the
     * baht and the promotion per unit, for example 100 - (10 + 20 + 5) = 65. It overwrites
     * fPriceNet with this per-unit value, and setPriceNet turns it into the line value.
     */
    private void setPriceNetPerUnit(int index, View v) {
        EditText edtDiscountPercent = v.findViewById(R.id.edtDiscountPercent);
        EditText edtDiscountBath = v.findViewById(R.id.edtDiscountBath);
        TextView tvPriceAfterDiscount = v.findViewById(R.id.tvPriceAfterDiscount);
        float percent = !TextUtils.isEmpty(edtDiscountPercent.getText().toString()) ? parseDiscount(edtDiscountPercent.getText().toString()) : 0f;
        float bath = !TextUtils.isEmpty(edtDiscountBath.getText().toString()) ? parseDiscount(edtDiscountBath.getText().toString()) : 0f;
        double priceAfterDiscount = getPriceAfterDiscount(percent, bath, utils.convertCurrencyToFloat(cartModel.arLstProductModel.get(index).price), (float) getDiscountByPromotion(cartModel.arLstProductModel.get(index)));
        tvPriceAfterDiscount.setText("" + FormatNumber.format(mActivity, Double.valueOf(priceAfterDiscount)));
        cartModel.arLstProductModel.get(index).fPriceNet = (float) priceAfterDiscount;
        ShareData.cartModel.arLstProductModel.set(index, cartModel.arLstProductModel.get(index));
    }

    /**
     * Multiplies whatever fPriceNet holds by the amount and stores the result back, so it must
     * follow setPriceNetPerUnit. 65 at amount 3 becomes 195, and a second call without
     * setPriceNetPerUnit in between would give 585.
     */
    private void setPriceNet(final int i, View v) {
        final TextView tvPriceNet = v.findViewById(R.id.tvPriceNet);
        Float fPriceNet = cartModel.arLstProductModel.get(i).fPriceNet * cartModel.arLstProductModel.get(i).amount;
        tvPriceNet.setText(FormatNumber.format(mActivity, Double.valueOf(fPriceNet)));
        cartModel.arLstProductModel.get(i).fPriceNet = fPriceNet;
    }

    /**
     * Plant delivery for the line at the stored amount, shown and stored as DeliveryAmount; an
     * amount of 0 gives 0.
     */
    private void setDeliveryPerProduct(int i, View v) {

        TextView tvPlantTransportationCost = v.findViewById(R.id.tvPlantTransportationCost);
        float price = cartModel.arLstProductModel.get(i).PlantTransportationCost * cartModel.arLstProductModel.get(i).amount;
        tvPlantTransportationCost.setText(FormatNumber.format(mActivity, Double.valueOf(price)));
        cartModel.arLstProductModel.get(i).DeliveryAmount = price;
    }


    /**
     * Per-unit promotion discount, counted only for promotions that have a step list; otherwise 0.
     */
    private double getDiscountByPromotion(ProductModel productModel) {
        if (productModel.relatedPromotionsModel != null && productModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {

            return productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit;
        }
        return 0f;
    }


    /**
     * Percent of a value: 10 percent of 250 is 25.
     */
    private float calculatorDiscountPercent(float percent, float price) {

        return ((percent * price) / 100);
    }

    /**
     * Unparseable text counts as 0 instead of throwing.
     */
    private float parseDiscount(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Per-unit test used by the row discount fields. The result must stay above 0 for an edit to
     * be kept.
     */
    private float getPriceAfterDiscount(float percent, float bath, float price, float promoDiscountPricePerUnit) {
        percent = calculatorDiscountPercent(percent, price);
        return price - (percent + bath + promoDiscountPricePerUnit);
    }

    /**
     * Right-aligned HightLight adapter for a row's transport spinner.
     */
    private HightLight getAdapter(Spinner spn, String[] arr) {
        return new HightLight(mActivity, R.layout.spinner_item_textview_right, arr, spn, HightLight.GRAVITY_RIGHT);
    }


    /**
     * Name and code of the transport type at spinner position indexSpan. Positions match list
     * indexes because the adapter is built from this list in order. A new object is returned on
     * every call.
     */
    private ContentValues getCode(int index, int indexSpan) {
        ContentValues cv = new ContentValues();
        ProductModel product = cartModel.arLstProductModel.get(index);
        cv.put("code", product.transportTypesModel.get(indexSpan).code);
        cv.put("name", product.transportTypesModel.get(indexSpan).name);
        return cv;
    }

    private String[] convertArrayListToArray(ArrayList<TransportTypesModel> list) {
        String[] arr = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i).name;
        }
        return arr;
    }

    /**
     * Gives the row card 10 px side margins and a 3 px divider. The first row gets a 10 px top
     * margin, and the last row a 10 px bottom margin with its divider hidden. A single row gets
     * both margins and no divider, and rows in between keep zero vertical margins with the divider
     * shown.
     */
    private void setBackground(int position, CardView cardView, View vLine) {
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        float pxLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.left_margin_cart_product), mActivity.getResources().getDisplayMetrics());
        float pxRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mActivity.getResources().getDimension(R.dimen.right_margin_cart_product), mActivity.getResources().getDisplayMetrics());
        lp1.rightMargin = 10;
        lp1.leftMargin = 10;
        lp2.rightMargin = 10;
        lp2.leftMargin = 10;
        vLine.setLayoutParams(lp2);
        if (cartModel.arLstProductModel.size() >= 3) {
            if (position == 0) {
                lp1.topMargin = 10;
                lp1.bottomMargin = 0;
                vLine.setVisibility(View.VISIBLE);
            } else if ((position >= 1) && (position < (cartModel.arLstProductModel.size() - 1))) {
                lp1.topMargin = 0;
                lp1.bottomMargin = 0;
                vLine.setVisibility(View.VISIBLE);
            } else if (position == cartModel.arLstProductModel.size() - 1) {
                lp1.topMargin = 0;
                lp1.bottomMargin = 10;
                vLine.setVisibility(View.GONE);
            }
        } else if (cartModel.arLstProductModel.size() == 2) {
            if (position == 0) {
                lp1.topMargin = 10;
                lp1.bottomMargin = 0;
                vLine.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                lp1.topMargin = 0;
                lp1.bottomMargin = 10;
                vLine.setVisibility(View.GONE);
            }
        } else if (cartModel.arLstProductModel.size() == 1) {
            lp1.topMargin = 10;
            lp1.bottomMargin = 10;
            vLine.setVisibility(View.GONE);

        }
        cardView.setLayoutParams(lp1);

    }

    /**
     * Per-row target date picker that opens three days ahead. A day is accepted only if it falls
     * after that point. It is then stored as yyyy-MM-dd in TargetDeliveryDate, shown through
     * getThaiDateFormat, and ShareData.cartModel is set to cartModel; any other day is refused
     * with a toast.
     */
    private void showDialogDate(final int i, final EditTextCustom edtDate) {
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        final Calendar newCalendar = Calendar.getInstance();
        newCalendar.add(Calendar.DATE, 3);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);

                if (newDate.getTime().after(newCalendar.getTime())) {
                    String date = dateFormatter.format(newDate.getTime());
                    String dates[] = date.split("-");
                    cartModel.arLstProductModel.get(i).TargetDeliveryDate = dates[2] + "-" + dates[1] + "-" + dates[0];
                    cartModel.arLstProductModel.set(i, cartModel.arLstProductModel.get(i));


                    edtDate.setText(utils.getThaiDateFormat(dateFormatter.format(newDate.getTime())));
                    ShareData.cartModel = cartModel;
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
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        }
        datePickerDialog.show();
    }


    /**
     * Swaps in the error background; setNormal below restores the state selector.
     */
    private void setError(EditText edt) {
        edt.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_edittext_error));
    }

    private void setNormal(EditText edt) {
        edt.setBackground(mActivity.getResources().getDrawable(R.drawable.edittext_selector_state));
    }

    /**
     * When isCalculateDelivery is true, fills the delivery card: the cost from ShareData, the
     * postal code from the model or else the dealer's, and a date that defaults to getNext3Date,
     * stored with its parts reversed. updateDateDelivery then runs. Otherwise the cart-wide cost
     * is set to 0 and the card is hidden. The null check covers the first branch only.
     */
    private void bindCostDelivery(DeliveryCostModel deliveryCostModel) {

        if (((BaseOnActivity) mActivity).isCalculateDelivery()) {
            if (deliveryCostModel == null) return;
            cvCostDelivery.setVisibility(View.VISIBLE);
            String s = utils.convertToCurrency(ShareData.cartModel.deliveryCostModel.TotalDeliveryCost);
            tvTotalTransport.setText(s + " บาท");
            if (TextUtils.isEmpty(deliveryCostModel.PostalCode)) {
                // The dealer's postal code is used for display only; the model keeps its empty
                // PostalCode.
                tvZipCode.setText(ShareData.relatedDealersModel.PostalCode);
            } else {
                tvZipCode.setText(deliveryCostModel.PostalCode);
            }
            if (TextUtils.isEmpty(deliveryCostModel.dateDelivery)) {

                String d[] = BaseOnActivity.getInstance().getNext3Date().split("-");
                ShareData.cartModel.deliveryCostModel.dateDelivery = d[2] + "-" + d[1] + "-" + d[0];
                tvDateTransport.setText(utils.getThaiDateFormat(d[0] + "-" + d[1] + "-" + d[2]));
            } else {
                String dateDelivery = deliveryCostModel.dateDelivery;
                String d[] = dateDelivery.split("-");
                tvDateTransport.setText(utils.getThaiDateFormat(d[2] + "-" + d[1] + "-" + d[0]));
            }
            ((BaseOnActivity) mActivity).updateDateDelivery();
        } else {
            ShareData.cartModel.deliveryCostModel.TotalDeliveryCost = 0;
            cvCostDelivery.setVisibility(View.GONE);
        }

    }

    /**
     * Redraws the bill from the summary and rewires its switch and both order-discount fields on
     * every call, replacing the earlier listeners. calculator reaches it through blindResultBill
     * after every recompute.
     */
    private void bindBill(CartModel cartModel) {
        flSpecialDiscount.setVisibility(View.GONE);
        flSpecialDiscountBill.setVisibility(View.GONE);

        // Re-selects the stored payment name on every redraw.
        int index = getIndex(spnTypePayment, ShareData.cartModel.orderSummaryInfoModel.PaymentTypeName);
        spnTypePayment.setSelection(index);

        double rawDelivery_value = ShareData.cartModel.orderSummaryInfoModel.TotalDeliveryAmount;
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(mActivity, rawDelivery_value) + " บาท ");
        tvTotalDeliveryAmount.invalidate();


        double netOrderAmount_before_tax = (ShareData.cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax);
        double vat = (ShareData.cartModel.orderSummaryInfoModel.TaxAmount);

        tvTaxAmount.setText(FormatNumber.formatNum(mActivity, vat) + " บาท ");
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(mActivity, netOrderAmount_before_tax) + " บาท");
        tvNetOrderAmount.setText(FormatNumber.formatNum(mActivity, ShareData.cartModel.orderSummaryInfoModel.NetOrderAmount) + " บาท");
        tvTotalAmount.setText(FormatNumber.formatNum(mActivity, ShareData.cartModel.orderSummaryInfoModel.TotalAmount) + " บาท ");
        tvTotalDiscountAmount.setText(FormatNumber.formatNum(mActivity, ShareData.cartModel.orderSummaryInfoModel.TotalDiscountAmount) + " บาท ");
        swIsOrderDiscountAmount.setChecked(ShareData.cartModel.orderSummaryInfoModel.IsOrderDiscountAmount);
        if (ShareData.cartModel.orderSummaryInfoModel.IsOrderDiscountAmount == true) {
            llDiscount.setVisibility(View.VISIBLE);
        } else {
            llDiscount.setVisibility(View.GONE);
        }

        swIsOrderDiscountAmount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    llDiscount.setVisibility(View.VISIBLE);
                } else {
                    llDiscount.setVisibility(View.GONE);
                }
                OrderSummaryInfoModel orderSummaryInfoModel = ShareData.cartModel.orderSummaryInfoModel;
                orderSummaryInfoModel.IsOrderDiscountAmount = isChecked;
                ShareData.cartModel.orderSummaryInfoModel = orderSummaryInfoModel;

            }
        });

        String totalDiscountPercent = (ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount <= 0) ? "0" : "" + ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount;
        edtDiscountPercent.clearWatcher();
        edtDiscountPercent.setText(totalDiscountPercent);
        edtDiscountPercent.addWatcher();
        // Order percent edits. A value over 100 shows a toast and stores nothing. Otherwise the
        // value is kept only while getPriceAfterDiscount stays above 0, and setPriceAfterDiscount
        // updates the before-tax line; if not, the previous text returns.
        edtDiscountPercent.setChangeTextListener(0, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String after, int index, String before) {
                if (TextUtils.isEmpty(after)) {
                    ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount = 0f;
                } else {
                    float value = Float.valueOf(after);
                    if (value > 100) {
                        Toast.makeText(mActivity, "ไม่สามารถให้ส่วนลดได้เกิน 100%", Toast.LENGTH_SHORT).show();
                    } else {
                        if (getPriceAfterDiscount() > 0) {
                            ShareData.cartModel.orderSummaryInfoModel.PercentOrderDiscount = Float.valueOf(after);
                            setPriceAfterDiscount();
                        } else {
                            edtDiscountPercent.clearWatcher();
                            edtDiscountPercent.setText(before);
                            edtDiscountPercent.addWatcher();
                            ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                        }
                    }

                }
            }
        });

        // OrderDiscountAmount is replaced here by the sum of the item baht discounts, so the order
        // baht field always opens with that sum: item discounts of 20 and 15 show 35.
        updateOrderDiscountAmount();

        String totalDiscountBath = ((ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount <= 0) ? "0" : "" + ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount);
        edtDiscountBath.clearWatcher();
        edtDiscountBath.setText(totalDiscountBath);
        edtDiscountBath.addWatcher();
        // Order baht edits. An empty field stores 0. Otherwise the value is kept only while
        // getPriceAfterDiscount stays above 0; if not, the previous text returns with a toast.
        edtDiscountBath.setChangeTextListener(0, new EditTextCustom.edittextListener() {
            @Override
            public void onTextChange(String after, int index, String before) {
                if (TextUtils.isEmpty(after)) {
                    ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = 0f;
                } else {
                    if (getPriceAfterDiscount() > 0) {
                        ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = Float.valueOf(after);
                        setPriceAfterDiscount();
                    } else {
                        edtDiscountBath.clearWatcher();
                        edtDiscountBath.setText(before);
                        edtDiscountBath.addWatcher();
                        ((BaseOnActivity) mActivity).toastMessage("ไม่สามารถให้ส่วนลดได้");
                    }
                }

            }
        });

        // isPrompPlus hides the order discount rows. Otherwise the IsAllowOrderDiscount preference
        // decides the extra row, and the discount root is shown.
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

        // A positive total discount shows flDiscount and the discount root, even in isPrompPlus
        // mode.
        if (ShareData.cartModel.orderSummaryInfoModel.TotalDiscountAmount > 0) {
            flDiscount.setVisibility(View.VISIBLE);
            llRootDiscount.setVisibility(View.VISIBLE);

        } else {
            flDiscount.setVisibility(View.GONE);

        }

        flSpecialDiscount.setVisibility(View.GONE);
    }

    /**
     * Sums only the per-item baht discounts, leaving out the percent and promotion parts.
     */
    private void updateOrderDiscountAmount() {
        float totalDiscountAmount = 0f;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            totalDiscountAmount += ShareData.cartModel.arLstProductModel.get(i).AmountDiscount;
        }
        ShareData.cartModel.orderSummaryInfoModel.OrderDiscountAmount = totalDiscountAmount;
    }

    /**
     * Finds the spinner item equal to the given name. When none matches, position 1 is used for
     * lists of exactly two items and position 0 otherwise.
     */
    private int getIndex(Spinner spn, String paymentType) {
        Log.e("", "paymentType = " + paymentType);
        for (int i = 0; i < spn.getCount(); i++) {
            if (spn.getItemAtPosition(i).equals(paymentType)) {
                return i;
            }
        }
        return (spn.getCount() == 2) ? 1 : 0;
    }

    private String getDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = simpleDateFormat.format(new Date());
        return date;
    }

    /**
     * Shows the promotion text in a dialog that only its confirm button closes.
     */
    private void dialogPromotion(String message) {
        final Dialog alert = new Dialog(mActivity);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_promotion);
        TextView tvMessage = alert.findViewById(R.id.tvPromotion);
        tvMessage.setText(message);


        TextView tvConfirm = alert.findViewById(R.id.tvConfirm);
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Filled by isValidateShipping and handed to DialogAddress when the postal code is tapped.
     * amount is added to on each pass and is not reset in this class.
     */
    int amount = 0;
    String dealerGUID = "", productGUID = "", transporationCode = "";

    /**
     * Returns the index of the first row whose ShippingPoint is the same name isValidate rejects
     * (case ignored), or -1. Rows before it copy in the dealer GUID and their product GUID and
     * code, and add their amount. After a full pass, productGUID and transporationCode are the
     * last row's, and amount has grown by the cart total: 5 for amounts 2 and 3.
     */
    private int isValidateShipping() {
        int index = -1;
        for (ProductModel productModel : ShareData.cartModel.arLstProductModel) {
            index++;
            if (productModel.ShippingPoint.equalsIgnoreCase("โปรดระบุ")) {
                return index;
            }
            dealerGUID = ShareData.relatedDealersModel.DealerGUID;
            productGUID = productModel.productGUID;
            amount += productModel.amount;
            transporationCode = productModel.ShippingPointCode;
        }
        return -1;
    }

    /**
     * Request items for the rows whose selected type, matched by code, includes transport
     * delivery. Each item carries ProductGUID, Quantity and TransporationCode, and an item whose
     * put fails is skipped.
     */
    private JSONArray getProductList() {

        JSONArray arr = new JSONArray();
        for (ProductModel pm : cartModel.arLstProductModel) {
            for (int x = 0; x < pm.transportTypesModel.size(); x++) {
                TransportTypesModel t = pm.transportTypesModel.get(x);
                if (t.code.equals(pm.ShippingPointCode)) {
                    if (t.IsIncludeTransportDelivery == true) {
                        try {
                            JSONObject j = new JSONObject();
                            j.put("ProductGUID", pm.productGUID);
                            j.put("Quantity", pm.amount);
                            j.put("TransporationCode", pm.ShippingPointCode);
                            arr.put(j);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return arr;
    }


    /**
     * Builds a request from the dealer's address IDs and getProductList and sends it to the
     * delivery-cost URL without a progress dialog. A non-null answer shows its cost, replaces
     * deliveryCostModel and runs calculator. Failures while building the request are logged.
     */
    private void getDeliveryCost() {
        try {
            RelatedDealersModel dealer = ShareData.relatedDealersModel;
            JSONObject j = new JSONObject();
            j.put("ParentDealerGUID", dealer.DealerGUID);
            j.put("ProvinceID", dealer.ProvinceId);
            j.put("DistrictID", dealer.DistrictId);
            j.put("SubDistrictID", dealer.SubDistrictId);
            j.put("PostalID", dealer.PostalId);
            JSONArray arr = new JSONArray();
            arr = getProductList();
            j.put("ProductList", arr);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.jRequest = j;
            params.isShowDialog = false;
            params.url = ApiHelper.URL_CALCULATE_DELIVERY_COST;
            BaseOnActivity.getInstance().Log("jRequest = " + j);
            new CalculateSCGDeliveryCostResponse(activity, params, new CalculateSCGDeliveryCostResponse.ResponseApi() {
                @Override
                public void onPrepare() {

                }

                @Override
                public void onResponse(DeliveryCostModel value) {
                    if (value != null) {
                        value.TotalDeliveryCost = value.TotalDeliveryCost;
                        value.ProvinceID = value.ProvinceID;
                        value.SubDistrictID = value.SubDistrictID;
                        value.DistrictID = value.DistrictID;
                        value.PostalID = value.PostalID;
                        value.PostalCode = value.PostalCode;

                        String costDelivery = FormatNumber.formatNum(activity, value.TotalDeliveryCost);
                        tvTotalTransport.setText(costDelivery + " บาท");

                        ShareData.cartModel.deliveryCostModel = value;
                        calculator();//set new value
                    }
                }
            });
        } catch (Exception e) {
            Log.e("DialogAddress", "setDownloadListener-->ex = " + e.toString());

        }
    }


    /* ตั้งค่าเริ่มต้น ประเภทการชำระเงิน */
    private void setPaymentDefault() {
        // A list of two or fewer entries selects position 1. Longer lists keep the spinner's
        // current selection, which bindBill later sets through getIndex.
        BaseOnActivity.getInstance().Log("" + getDealerPaymentType.getData().length);
        if (getDealerPaymentType.getData().length <= 2) {
            spnTypePayment.setSelection(1);
        }
    }

    private void initialLogistic() {
    }

}
