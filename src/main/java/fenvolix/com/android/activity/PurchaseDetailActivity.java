/*
 * Shows the detail of one sales order and lets the user re-run it or request payment for it.
 * Intent extras supply the order GUID, number, status, date and a sub-dealer flag, and
 * processSaleOrderDetail then posts the GUID and turns each section of the JSON reply into model
 * objects. Those objects are gathered into one CartModel that feeds a SummarizeOrderAdapter, plus
 * a SummarizeOrderTabletAdapter on tablets; on phones the transaction rows go into llContainer
 * instead. The reply's status sets the status colour and icon and decides whether the retry and
 * payment buttons show. Both actions reload the detail when they finish. Leaving the screen posts
 * an UpdateListStatusEvent carrying the latest status fields, and a successful load also writes
 * the customer and first shipping address into static ShareData fields.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.Dialog.DialogAdditionalInfo;
import fenvolix.com.android.Dialog.DialogRequestPayment;
import fenvolix.com.android.EventBusCustom.UpdateListStatusEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.adapter.SummarizeOrderAdapter;
import fenvolix.com.android.adapter.SummarizeOrderTabletAdapter;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.DealerInfoModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.OrderTransactionList;
import fenvolix.com.android.model.PaymentDetailModel;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.model.SaleOrderInfoModel;
import fenvolix.com.android.model.ShippingAddressesModel;
import fenvolix.com.android.model.StepDiscountAmountModel;
import fenvolix.com.android.model.TelephoneModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.ImagePicker;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Holds the views and the parsed order state for the detail screen; the fields below are filled in
 * stages by initial, initialValue and the detail response callback.
 */
public class PurchaseDetailActivity extends BaseOnActivity {

    TextView tvDate, tvStatus, tvTopicStatus, tvStatusText, tvNavigator;
    RecyclerView recyclerView;
    LinearLayout llContainer;
    ImageView ivBack;
    /**
     * After each successful load it holds exactly one entry, built from the sale-person object in
     * the response; convertSales and both adapters read it.
     */
    ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();
    /**
     * These start as empty strings, are seeded from intent extras and are later overwritten with
     * values from the response; all five are sent in UpdateListStatusEvent when the screen closes.
     */
    String SalesOrderGUID = "", SalesOrderNumber = "",
            SalesOrderStatus = "", SalesOrderDateTime = "", SaleOrderStatusText = "";
    SummarizeOrderAdapter adapter;
    Bundle bundle;
    Button btnTryAgain, btnRequestPayment;
    //    Tablet
    RecyclerView recycleViewBill;
    SummarizeOrderTabletAdapter adapterTablet;
    Activity activity;
    /**
     * Receives the bitmap chosen in onActivityResult; while it is null, picked images are decoded
     * into bmp but handed to no one.
     */
    SlipEvent slipEvent;
    /**
     * Set only by Gson inside the detail success callback, so it stays null until the first reply
     * has been parsed.
     */
    SaleOrderInfoModel saleOrderInfo;
    /**
     * Counts successful detail replies and is only written to the log; onCreate resets it to zero
     * after the first request has been sent.
     */
    int nCount = 0;
    DialogAdditionalInfo dlgAdditionalInfo = null;
    /**
     * Copied from the summary's NetOrderAmount on each load and passed to DialogRequestPayment as
     * the amount to request.
     */
    double dNetOrderAmount;
    Bitmap bmp;
    View vLineSaleInfo;
    LinearLayout llRoot, llRootDiscountAdditional, llRootDiscountAllItem;
    View vSaleInfo;
    Spinner spnSale;
    TextView tvTotalAmount, tvTotalDiscountAmount, tvTotalDeliveryAmount, tvNetOrderAmountBeforeTax,
            tvTaxAmount, tvNetOrderAmount, tvTypePayment, tvSpecialDiscount, tvSpecialDiscountBill,
            tvAdditionalSpecialDiscountBill;
    FrameLayout flSpecialDiscount, flSpecialDiscountBill;
    /**
     * Defaults to true when the "order" extra is missing; the value is passed to both adapters
     * unchanged.
     */
    boolean isOrderSubDealer = true;

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void setSlipEventListener(SlipEvent slipEvent) {
        this.slipEvent = slipEvent;
    }

    /**
     * Callback that receives the slip image picked for request code 234 or 235.
     */
    public interface SlipEvent {
        void getSlip(Bitmap bitmap);
    }

    /**
     * The order of these calls matters: initial must find the views before initialValue writes
     * tvDate and tvNavigator, and before initialEvent attaches listeners to btnTryAgain and
     * btnRequestPayment. When the intent carries no extras, bundle is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);
        bundle = getIntent().getExtras();
        activity = this;
        initial();
        initialValue();
        initialEvent();
        nCount = 0;
    }

    /**
     * Looks up the views again each time it runs, which the payment-confirm and refresh paths rely
     * on; both branches bind the same recycler id, and only tablets hide the sale-info divider.
     */
    private void initial() {
        this.tvNavigator = (TextView) this.findViewById(R.id.tvNavigator);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStatusText = (TextView) findViewById(R.id.tvStatusText);
        tvTopicStatus = (TextView) findViewById(R.id.tvTopicStatus);
        llContainer = (LinearLayout) findViewById(R.id.llContainer);
        // Looked up by an id from another R class; initialEvent checks ivBack for null before
        // using it.
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        btnRequestPayment = (Button) findViewById(R.id.btnRequestPayment);
        if (isTablet()) {
            recyclerView = (RecyclerView) this.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
            vLineSaleInfo = (View) this.findViewById(R.id.vLineSaleInfo);
            vLineSaleInfo.setVisibility(View.GONE);
        } else {
            recyclerView = (RecyclerView) this.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        }

    }

    /**
     * The order fields are read only when the "saleOrderGUID" key exists; without it the fields
     * keep their current values (empty strings on first run) and the request is still sent.
     * processSaleOrderDetail runs even when bundle is null.
     */
    private void initialValue() {
        if (bundle != null) {
            if (bundle.containsKey("saleOrderGUID")) {
                if (this.bundle.containsKey("saleOrderGUID")) {
                    this.SalesOrderGUID = this.bundle.getString("saleOrderGUID");
                }
                if (this.bundle.containsKey("saleOrderNumber")) {
                    this.SalesOrderNumber = this.bundle.getString("saleOrderNumber");
                }
                if (this.bundle.containsKey("saleOrderStatus")) {
                    this.SalesOrderStatus = this.bundle.getString("saleOrderStatus");
                }
                if (this.bundle.containsKey("saleOrderDateTime")) {
                    this.SalesOrderDateTime = this.bundle.getString("saleOrderDateTime");
                }
                // Shows the raw date from the extras until the detail reply replaces it with the
                // parsed issued date.
                this.tvDate.setText(this.SalesOrderDateTime);
                this.tvNavigator.setText(this.SalesOrderNumber);
            }
            // The sub-dealer flag is read separately from the GUID block, so it applies even when
            // no order GUID was passed.
            if (this.bundle.containsKey("order")) {
                isOrderSubDealer = this.bundle.getBoolean("order");
            }
        }
        processSaleOrderDetail();
    }

    /**
     * Matches the status without regard to case, so "pending" and "PENDING" pick the same colour
     * and icon. Any value not listed, for example "Failed", gets the cancel colour with the
     * not-success icon. processSaleOrderDetail calls this method and then sets the payment
     * button's visibility again, so that later check decides the final state.
     */
    private void setStatus(String SalesOrderStatus, String SaleOrderStatusText) {
        this.tvStatus.setText(SaleOrderStatusText);
        if (SalesOrderStatus.equalsIgnoreCase("success")) {
            this.tvStatus.setTextColor(getResources().getColor(R.color.button_logout_ok));
            this.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_success, 0, 0, 0);
        } else if (SalesOrderStatus.equalsIgnoreCase("Processing")) {
            this.tvStatus.setTextColor(getResources().getColor(R.color.processing));
            this.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_process, 0, 0, 0);
        } else if (SalesOrderStatus.equalsIgnoreCase("Pending")) {
            this.tvStatus.setTextColor(getResources().getColor(R.color.pending));
            this.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_pending, 0, 0, 0);
        } else if (SalesOrderStatus.equalsIgnoreCase("WaitingForPayment")) {
            this.tvStatus.setTextColor(getResources().getColor(R.color.pending));
            this.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_pending, 0, 0, 0);
            this.btnRequestPayment.setVisibility(View.VISIBLE);
        } else if (SalesOrderStatus.equalsIgnoreCase("Canceled")) {
            this.tvStatus.setTextColor(getResources().getColor(R.color.button_logout_cancel));
            this.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_cancel, 0, 0, 0);
        } else {
            this.tvStatus.setTextColor(getResources().getColor(R.color.button_logout_cancel));
            this.tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_not_success, 0, 0, 0);
        }
        // The payment button is visible after this method only for WaitingForPayment and hidden
        // for every other status.
        if (SalesOrderStatus.equalsIgnoreCase("WaitingForPayment")) {
            this.btnRequestPayment.setVisibility(View.VISIBLE);
        } else {
            this.btnRequestPayment.setVisibility(View.GONE);
        }
    }

    /**
     * Posts {"SalesOrderGUID": guid} to the sale-order-detail endpoint without a progress dialog.
     * In the success callback, getJSONObject or getJSONArray on a missing top-level section
     * throws, and the catch then closes the screen. The convert helpers catch their own errors, so
     * a missing field inside a section gives a partly filled model instead of closing the screen.
     */
    private void processSaleOrderDetail() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("SalesOrderGUID", SalesOrderGUID);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.isShowDialog = false;
            params.jRequest = jRequest;
            params.url = ApiHelper.URL_SALE_ORDER_DETAIL;
            params.isFinishActivity = true;
            // The listener is anonymous and is rebuilt on every call, so each reload parses its
            // reply on its own and rebuilds both adapters.
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        Log("URL_SALE_ORDER_DETAIL-->onSuccess = " + nCount);
                        nCount++;
                        // CustomerInfo is required; if the key is missing, getJSONObject throws
                        // and the outer catch finishes the activity.
                        CustomerInfoModel customerInfoModel = ConvertToCustomerInfo(jResponse.getJSONObject("CustomerInfo"));
                        DealerInfoModel dealerInfoModel = null;

                        // DealerInfo is optional, and when it is missing or JSON null the adapters
                        // receive a null dealer.
                        if (jResponse.has("DealerInfo") && !jResponse.isNull("DealerInfo")) {
                            dealerInfoModel = ConvertToDealerInfo(jResponse.getJSONObject("DealerInfo"));
                        }
                        // getString returns the nested object as its JSON text, which Gson then
                        // maps onto SaleOrderInfoModel.
                        saleOrderInfo = ((new Gson()).fromJson(jResponse.getString("SalesOrderInfo"), SaleOrderInfoModel.class));
                        OrderSummaryInfoModel orderSummaryInfoModel = convertOrderSummaryInfoModel(jResponse.getJSONObject("OrderSummaryInfo"));
                        ArrayList<ProductModel> arLstProductModel = convertToModel(jResponse.getJSONArray("SaleProductList"));
                        ArrayList<OrderTransactionList> lstOrderTransactionList = new ArrayList<>();
                        // isNull is true both for a missing key and for JSON null, so either case
                        // leaves an empty transaction list.
                        if (!jResponse.isNull("OrderTransactionList")) {
                            lstOrderTransactionList = getOrderTransactionList(jResponse.getJSONArray("OrderTransactionList"));
                        }
                        // ShippingAddressList is required at the top level; entries that fail
                        // inside the helper are simply left out.
                        customerInfoModel.shippingAddressesModel = convertToShippingAddressesModel(jResponse.getJSONArray("ShippingAddressList"));
//                      Keep selected shipping address
                        if (customerInfoModel.shippingAddressesModel.size() > 0) {
                            // Only the first address is stored, and only when at least one exists;
                            // with an empty list, ShareData keeps whatever an earlier screen
                            // stored.
                            ShareData.shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(0);
                        }
//                      Sale Info
                        JSONObject jPromptSale = jResponse.getJSONObject("PromptSale");
                        // All three sale-person fields are required; a missing key closes the
                        // screen through the outer catch.
                        String guid = jPromptSale.getString("SaleGUID");
                        String name = jPromptSale.getString("SaleName");
                        String employeeId = jPromptSale.getString("SaleEmployeeId");
                        // Replaced rather than appended to, so a reload still leaves exactly one
                        // sale entry.
                        arLstSaleInfo = new ArrayList<>();
                        arLstSaleInfo.clear();
                        SaleInfoModel saleInfoModel = new SaleInfoModel();
                        saleInfoModel.SaleEmployeeId = employeeId;
                        saleInfoModel.SaleName = name;
                        saleInfoModel.SaleGUID = guid;
                        arLstSaleInfo.add(saleInfoModel);

//                      PaymentType
                        JSONObject jPayment = jResponse.getJSONObject("PaymentType");
                        // The payment type lives outside OrderSummaryInfo in the reply, so it is
                        // copied onto the summary model that convertOrderSummaryInfoModel
                        // returned.
                        String PaymentTypeCode = jPayment.getString("PaymentTypeCode");
                        String PaymentTypeName = jPayment.getString("PaymentTypeName");
                        orderSummaryInfoModel.PaymentTypeName = PaymentTypeName;
                        orderSummaryInfoModel.PaymentTypeCode = PaymentTypeCode;
//                      SOAdditionalInfo
                        bindAdditionInfo(jResponse);
//                      PaymentDetail
                        PaymentDetailModel paymentDetailModel = null;
                        // PaymentDetail is optional; when it is missing or null, the cart carries
                        // a null payment detail.
                        if (jResponse.has("PaymentDetail") && !jResponse.isNull("PaymentDetail")) {
                            paymentDetailModel = (new Gson()).fromJson(jResponse.getString("PaymentDetail"), PaymentDetailModel.class);
                        }
                        // One CartModel gathers every parsed section, and the same instance goes
                        // to the phone adapter and, on tablets, to the tablet adapter.
                        CartModel cartModel = new CartModel();
                        cartModel.arLstProductModel = arLstProductModel;
                        cartModel.customerInfoModel = customerInfoModel;
                        cartModel.orderSummaryInfoModel = orderSummaryInfoModel;
                        cartModel.saleInfoModel = saleInfoModel;
                        cartModel.paymentDetailModel = paymentDetailModel;
                        // Kept in a field because the payment dialog opened from btnRequestPayment
                        // needs the amount long after this callback has returned.
                        dNetOrderAmount = orderSummaryInfoModel.NetOrderAmount;
                        ShareData.customerModel = customerInfoModel;
                        // A new adapter is built on every successful load and replaces the
                        // previous one on the recycler.
                        adapter = new SummarizeOrderAdapter(PurchaseDetailActivity.this);
                        adapter.setOrderSubDealer(isOrderSubDealer);
                        adapter.setOrderGUID(SalesOrderGUID);
                        adapter.setItem(cartModel);
                        adapter.setBill(orderSummaryInfoModel);
                        adapter.setCustomerInfo(customerInfoModel);
                        adapter.setSales(arLstSaleInfo, dealerInfoModel);
                        // The second argument is false only for WaitingForPayment and
                        // WaitingForApprove and true for any other status; this check reads
                        // saleOrderInfo, not the status from the extras.
                        if (saleOrderInfo.SaleOrderStatus.equalsIgnoreCase("WaitingForPayment")
                                || saleOrderInfo.SaleOrderStatus.equalsIgnoreCase("WaitingForApprove")) {
                            adapter.setOrderTransactionList(lstOrderTransactionList, false);
                        } else {
                            adapter.setOrderTransactionList(lstOrderTransactionList, true);
                        }
                        // Both adapters are given the same tab tag, so they render the
                        // purchase-history variant of the summary.
                        adapter.setCurrentTab("TAB_PURCHASE");
                        adapter.setSaleOrderInfo(saleOrderInfo);
                        recyclerView.setLayoutManager(new LinearLayoutManager(PurchaseDetailActivity.this));
                        recyclerView.setAdapter(adapter);

                        // The date from the reply replaces the one from the extras.
                        tvDate.setText(saleOrderInfo.getIssuedDatetime());
                        setStatus(saleOrderInfo.SaleOrderStatus, saleOrderInfo.SaleOrderStatusText);
                        // The event fields take CreatedDatetime, while tvDate shows the issued
                        // date, so the list receives the creation time.
                        SalesOrderDateTime = saleOrderInfo.CreatedDatetime;
                        SalesOrderStatus = saleOrderInfo.SaleOrderStatus;
                        SaleOrderStatusText = saleOrderInfo.SaleOrderStatusText;
                        // The retry button depends only on the server's ReProcessFlag, not on the
                        // status string.
                        if (saleOrderInfo.ReProcessFlag) {
                            btnTryAgain.setVisibility(View.VISIBLE);
                        } else {
                            btnTryAgain.setVisibility(View.GONE);
                        }
                        // This runs after setStatus, so it overrides the visibility set there: the
                        // button shows only when the server sets ShowPaymentButton and
                        // isPrompPlus() is true, whatever the status.
                        if (saleOrderInfo.ShowPaymentButton && isPrompPlus()) {
                            btnRequestPayment.setVisibility(View.VISIBLE);
                        } else {
                            btnRequestPayment.setVisibility(View.GONE);
                        }

                        // Tablets get a second recycler with its own adapter, configured with the
                        // same calls and the same cart as the phone adapter.
                        if (isTablet()) {
                            recycleViewBill = findViewById(R.id.recycleViewBill);
                            adapterTablet = new SummarizeOrderTabletAdapter(PurchaseDetailActivity.this);
                            adapterTablet.setOrderSubDealer(isOrderSubDealer);
                            adapterTablet.setOrderGUID(SalesOrderGUID);
                            adapterTablet.setItem(cartModel);
                            adapterTablet.setBill(orderSummaryInfoModel);
                            adapterTablet.setCustomerInfo(customerInfoModel);
                            adapterTablet.setSales(arLstSaleInfo, dealerInfoModel);
                            if (saleOrderInfo.SaleOrderStatus.equalsIgnoreCase("WaitingForPayment") ||
                                    saleOrderInfo.SaleOrderStatus.equalsIgnoreCase("WaitingForApprove")) {
                                adapterTablet.setOrderTransactionList(lstOrderTransactionList, false);
                            } else {
                                adapterTablet.setOrderTransactionList(lstOrderTransactionList, true);
                            }
                            adapterTablet.setCurrentTab("TAB_PURCHASE");
                            adapterTablet.setSaleOrderInfo(saleOrderInfo);
                            recycleViewBill.setLayoutManager(new LinearLayoutManager(PurchaseDetailActivity.this));
                            recycleViewBill.setAdapter(adapterTablet);
                        } else {
                            // The phone's adapter has no transaction row; llContainer shows them.
                            blindOrderTransactionList(lstOrderTransactionList);
                        }
                    } catch (Exception e) {
                        // Any error while building the models or views closes the screen, so a
                        // partial order is never left on display.
                        Log.e("", "" + e.toString());
                        finish();
                    }
                }

                @Override
                public void onFail(JSONObject jResponse) {
                }

                @Override
                public void onSuccess(String responses) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {
                }
            }).doPostRequest(params);
        } catch (Exception e) {
            // Reached if building the request JSON or starting the call throws; the screen closes
            // without a reply.
            finish();
        }
    }

    /**
     * Reads the optional SOAdditionalInfo block. If the block is missing, nothing changes and no
     * click listener is set. If any of its five keys is missing, getString or getBoolean throws
     * before the visibility is set, so the frame keeps its layout default and only a log line is
     * written.
     */
    private void bindAdditionInfo(final JSONObject jResponse) {
        try {
//      SOAdditionalInfo
            FrameLayout flRootAdditionalInfo = findViewById(R.id.flRootAddionalInfo);
            TextView tvAdditionalInfo = findViewById(R.id.tvAdditionalInfo);
            if (jResponse.has("SOAdditionalInfo")) {
                JSONObject jSOAdditionalInfo = jResponse.getJSONObject("SOAdditionalInfo");
                String ButtonText = jSOAdditionalInfo.getString("ButtonText");
                String ButtonURL = jSOAdditionalInfo.getString("ButtonURL");
                String ButtonURLTitle = jSOAdditionalInfo.getString("ButtonURLTitle");
                boolean isDisplayButton = jSOAdditionalInfo.getBoolean("IsDisplayButton");
                boolean IsDisplayPopUp = jSOAdditionalInfo.getBoolean("IsDisplayPopUp");
                // The popup is shown before the button is bound, so a reply that sets both flags
                // shows the dialog and the button together.
                if (IsDisplayPopUp) {
                    bindDialog(jResponse);
                }
                if (isDisplayButton) {
                    flRootAdditionalInfo.setVisibility(View.VISIBLE);
                    tvAdditionalInfo.setText(ButtonText);
                } else {
                    flRootAdditionalInfo.setVisibility(View.GONE);
                }
                flRootAdditionalInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
//                      Go to additional in web view
                        Intent intent = new Intent(PurchaseDetailActivity.this, WebViewActivity.class);
                        // The whole detail reply goes to the web view as "data"; the popup path
                        // uses the key "data_popup" so the web view can tell the two apart.
                        intent.putExtra("data", jResponse.toString());
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            Log("ex = " + e.toString());
        }
    }

    /**
     * Keeps the dialog in dlgAdditionalInfo and passes it the full reply as JSON text. Cancel
     * dismisses it, and view-purchase opens WebViewActivity with the reply under "data_popup".
     */
    private void bindDialog(final JSONObject jResponse) {
        try {

            dlgAdditionalInfo = new DialogAdditionalInfo(PurchaseDetailActivity.this, new DialogAdditionalInfo.EventListener() {
                @Override
                public void onClickCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onClickViewPurchase(Dialog dialog, String remark) {
//                    Go to additional in web view
                    Intent intent = new Intent(PurchaseDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("data_popup", jResponse.toString());
                    startActivity(intent);
                }
            });
            dlgAdditionalInfo.setValue(jResponse.toString());
            dlgAdditionalInfo.show();
        } catch (Exception e) {
            Log("ex = " + e.toString());
        }
    }

    /**
     * Posts the five order fields as they stand now, so a listening list can update this order's
     * row, and then finishes the activity.
     */
    private void onUpdateStatus() {
        EventBus.getDefault().post(new UpdateListStatusEvent(SalesOrderGUID, SalesOrderNumber, SalesOrderStatus, SalesOrderDateTime, SaleOrderStatusText));
        finish();
    }

    /**
     * Both back paths, this one and ivBack, go through onUpdateStatus, so the status event is
     * posted whichever way the user leaves.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onUpdateStatus();
    }

    /**
     * Can run more than once, because the payment-confirm path calls it again; setOnClickListener
     * replaces the earlier listener, so clicks do not stack.
     */
    private void initialEvent() {
        if (ivBack != null) {
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpdateStatus();
                }
            });
        }
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alert is sized to 80% of the screen width, so a 1080 px wide screen gives an
                // 864 px dialog, with height wrapping its content.
                final Dialog dialog = new Dialog(PurchaseDetailActivity.this, R.style.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setLayout((int) (getScreenWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);

                dialog.setContentView(R.layout.dialog_alert);
                final TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                final TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                final TextView tvTitle = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                final TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                tvCancel.setVisibility(View.VISIBLE);
                tvConfirm.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                // Confirm/cancel prompt asking whether to continue with this order; its text is
                // fixed in the code rather than taken from resources.
                tvMessage.setText("ต้องการดำเนินการสร้างใบสั่งขายนี้ต่อหรือไม่ ?");
                tvCancel.setText("ยกเลิก");
                tvConfirm.setText("ตกลง");

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reprocess request starts before the dialog is dismissed; its own
                        // success dialog later triggers a fresh detail load.
                        ReProcessSaleOrder();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // The payment click handler is attached only when isPrompPlus() is true; otherwise the
        // button is hidden here, and the detail reply keeps it hidden because it checks the same
        // condition.
        if (isPrompPlus()) {
            btnRequestPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogRequestPayment dAddress = new DialogRequestPayment(PurchaseDetailActivity.this);
                    dAddress.setListener(activity, new DialogRequestPayment.EventListener() {
                        @Override
                        public void onClickConfirm(String guid) {
//                    Refresh all datas
                            SalesOrderGUID = guid;
                            initial();
                            initialValue();
                            initialEvent();
                            llContainer.invalidate();
                            // Refreshes the adapter that is currently shown; the reply to the new
                            // request builds and sets a new adapter in its place.
                            adapter.notifyDataSetChanged();
                            dAddress.dismiss();
                        }
                    });
                    // The dialog receives the current GUID and the net amount saved from the last
                    // successful load.
                    dAddress.setValue(SalesOrderGUID, dNetOrderAmount);
                    dAddress.show();
                }
            });
        } else {
            btnRequestPayment.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the GUID to the reprocess endpoint with a progress dialog. On success it shows a
     * one-button dialog whose confirm reloads the order detail. An exception while building the
     * request is caught and nothing happens.
     */
    private void ReProcessSaleOrder() {
        JSONObject oRequest = new JSONObject();
        try {
            oRequest.put("SalesOrderGUID", SalesOrderGUID);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_REPROCESS_SALE_ORDER;
            params.jRequest = oRequest;
            params.isShowDialog = true;
            params.isFinishActivity = true;
            new ApiManager(PurchaseDetailActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    final Dialog dialog = new Dialog(PurchaseDetailActivity.this, R.style.dialog_theme);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.getWindow().setLayout((int) (getScreenWidth() * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.setContentView(R.layout.dialog_alert);
                    final TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                    final TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                    final TextView tvTitle = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                    final TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                    // Only the confirm button shows, so the user's one way out of this dialog also
                    // reloads the detail.
                    tvCancel.setVisibility(View.GONE);
                    tvConfirm.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText("ดำเนินการสำเร็จ");
                    tvConfirm.setText("ตกลง");
                    tvConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reloading fetches the new status, so the status label and the retry
                            // button reflect the reprocessed order.
                            processSaleOrderDetail();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

                @Override
                public void onFail(JSONObject jResponse) {
                }

                @Override
                public void onSuccess(String responses) {
                }

                @Override
                public void onUpdateView(JSONObject jResponse) {
                }
            }).doPostRequest(params);
        } catch (Exception ex) {
        }
    }

    //  SaleOrderDetail
    private OrderSummaryInfoModel convertOrderSummaryInfoModel(JSONObject jOrderSummaryInfo) {
        // Fields are read in the order written, and each double is narrowed to float. The first
        // missing or non-numeric key stops the reading, and the model is returned with the later
        // fields left at their defaults rather than null.
        OrderSummaryInfoModel orderSummaryInfo = new OrderSummaryInfoModel();
        try {
            orderSummaryInfo.TotalAmount = (float) jOrderSummaryInfo.getDouble("TotalAmount");
            orderSummaryInfo.TotalDiscountAmount = (float) jOrderSummaryInfo.getDouble("TotalDiscountAmount");
            orderSummaryInfo.TotalDeliveryAmount = (float) jOrderSummaryInfo.getDouble("TotalDeliveryAmount");
            orderSummaryInfo.IsOrderDiscountAmount = jOrderSummaryInfo.getBoolean("IsOrderDiscountAmount");
            orderSummaryInfo.IsOrderAdditionalDiscount = jOrderSummaryInfo.getBoolean("IsOrderAdditionalDiscount");
            orderSummaryInfo.PercentOrderDiscount = (float) jOrderSummaryInfo.getDouble("PercentOrderDiscount");
            orderSummaryInfo.OrderDiscountAmount = (float) jOrderSummaryInfo.getDouble("OrderDiscountAmount");
            orderSummaryInfo.OrderAdditionalDiscountAmount = (float) jOrderSummaryInfo.getDouble("OrderAdditionalDiscountAmount");
            orderSummaryInfo.NetOrderAmountBeforeTax = (float) jOrderSummaryInfo.getDouble("NetOrderAmountBeforeTax");
//        TaxInfo
            orderSummaryInfo.TaxRate = (float) jOrderSummaryInfo.getDouble("TaxRate");
            orderSummaryInfo.TaxAmount = (float) jOrderSummaryInfo.getDouble("TaxAmount");
            orderSummaryInfo.NetOrderAmount = (float) jOrderSummaryInfo.getDouble("NetOrderAmount");
            orderSummaryInfo.TotalPromotionEarnPoints = jOrderSummaryInfo.getInt("TotalPromotionEarnPoints");
        } catch (Exception ex) {
        }
        return orderSummaryInfo;
    }

    //  SaleOrderDetail
    private ArrayList<OrderTransactionList> getOrderTransactionList(JSONArray jOrderTransactionList) {
        // Builds one entry per array element, passing each string field through the inherited
        // filter(). An error stops the loop, and the entries parsed so far are returned.
        ArrayList<OrderTransactionList> orderTransactionLists = new ArrayList<>();
        try {
            for (int i = 0; i < jOrderTransactionList.length(); i++) {
                JSONObject jOrderTransaction = jOrderTransactionList.getJSONObject(i);
                OrderTransactionList orderTransactionList = new OrderTransactionList();
                orderTransactionList.PI_Type = filter(jOrderTransaction.getString("PI_Type"));
                orderTransactionList.PI_SO_Number = filter(jOrderTransaction.getString("PI_SO_Number"));
                orderTransactionList.ModifiedAt = filter(jOrderTransaction.getString("ModifiedAt"));
                orderTransactionList.Status = filter(jOrderTransaction.getString("Status"));
                orderTransactionLists.add(orderTransactionList);
            }
        } catch (Exception ex) {
            Log.e("getOrderTransactionList", "ex = " + ex.toString());
        }
        return orderTransactionLists;
    }

    /**
     * Turns each product object into a ProductModel with one transport type, one image entry and a
     * one-step discount list, then works out fPriceNet. If a required key is missing, the outer
     * catch ends the loop: products parsed earlier are returned, and the product being built is
     * dropped.
     */
    private ArrayList<ProductModel> convertToModel(JSONArray jSaleProductList) {
        ArrayList<ProductModel> products = new ArrayList<>();
        try {
            for (int i = 0; i < jSaleProductList.length(); i++) {
                ProductModel mProductModel = new ProductModel();
                // IsChangFamilyPromote is the only flag with a default; it is false when the key
                // is absent.
                if (jSaleProductList.getJSONObject(i).has("IsChangFamilyPromote")) {
                    mProductModel.IsChangFamilyPromote = jSaleProductList.getJSONObject(i).getBoolean("IsChangFamilyPromote");
                } else {
                    mProductModel.IsChangFamilyPromote = false;
                }
                mProductModel.productGUID = jSaleProductList.getJSONObject(i).getString("ProductGUID");
                mProductModel.nameProduct = jSaleProductList.getJSONObject(i).getString("ProductName");
                mProductModel.amount = jSaleProductList.getJSONObject(i).getInt("SaleQuantity");
                mProductModel.unit = jSaleProductList.getJSONObject(i).getString("SaleUnitName");
                mProductModel.DealerArticleId = jSaleProductList.getJSONObject(i).getString("DealerArticleId");
                mProductModel.DisplaySelectDeliveryType = jSaleProductList.getJSONObject(i).getString("DisplaySelectDeliveryType");
                mProductModel.ApprovalText = jSaleProductList.getJSONObject(i).getString("ApprovalText");
                // OrderStatusInterfaces is required for every product, and each element adds one
                // status/title pair.
                JSONArray arOrderStatusInterfaces = jSaleProductList.getJSONObject(i).getJSONArray("OrderStatusInterfaces");
                ProductModel.OrderStatusInterfaces orderStatusInterfaces;
                for (int j = 0; j < arOrderStatusInterfaces.length(); j++) {
                    orderStatusInterfaces = new ProductModel.OrderStatusInterfaces();
                    orderStatusInterfaces.StatusText = arOrderStatusInterfaces.getJSONObject(j).getString("StatusText");
                    orderStatusInterfaces.Title = arOrderStatusInterfaces.getJSONObject(j).getString("Title");
                    mProductModel.arLstOrderStatusInterfaces.add(orderStatusInterfaces);
                }

                // transportType
                ArrayList<TransportTypesModel> arLstTransportTypes = new ArrayList<>();
                arLstTransportTypes.clear();
                TransportTypesModel transportTypes = new TransportTypesModel();
                transportTypes.code = jSaleProductList.getJSONObject(i).getString("TranspostationCode");
                transportTypes.name = jSaleProductList.getJSONObject(i).getString("TranspostationName");
                arLstTransportTypes.add(transportTypes);
                mProductModel.transportTypesModel = arLstTransportTypes;
                mProductModel.ShippingPoint = transportTypes.name;
                mProductModel.ShippingPointCode = transportTypes.code;

                mProductModel.price = jSaleProductList.getJSONObject(i).getString("SalePrice");
                mProductModel.IsItemDiscount = jSaleProductList.getJSONObject(i).getBoolean("IsItemDiscount");
                mProductModel.PercentDiscount = (float) jSaleProductList.getJSONObject(i).getDouble("PercentDiscount");
                mProductModel.AmountDiscount = (float) jSaleProductList.getJSONObject(i).getDouble("AmountDiscount");
                mProductModel.IsDeliveryCost = jSaleProductList.getJSONObject(i).getBoolean("IsDeliveryCost");
                mProductModel.DeliveryAmount = (float) jSaleProductList.getJSONObject(i).getDouble("DeliveryAmount");
                mProductModel.IsTargetDeliveryDate = jSaleProductList.getJSONObject(i).getBoolean("IsTargetDeliveryDate");
                mProductModel.IsFreeGood = jSaleProductList.getJSONObject(i).getBoolean("IsFreeGood");
                if (mProductModel.IsTargetDeliveryDate) {
                    // The target date is parsed only when IsTargetDeliveryDate is true; it goes
                    // through this class's getIssuedDatetime, so only the date part before "T" is
                    // kept.
                    mProductModel.TargetDeliveryDate = getIssuedDatetime(jSaleProductList.getJSONObject(i).getString("TargetDeliveryDate"));
                }
                mProductModel.PromotionDiscountPerUnit = (float) jSaleProductList.getJSONObject(i).getDouble("PromotionDiscountPerUnit");
                mProductModel.IsItemAdditionalDiscount = jSaleProductList.getJSONObject(i).getBoolean("IsItemAdditionalDiscount");
                mProductModel.ItemAdditionalDiscountAmount = (float) jSaleProductList.getJSONObject(i).getDouble("ItemAdditionalDiscountAmount");
                mProductModel.image = jSaleProductList.getJSONObject(i).getString("ProductImage");

                // The product's single image name is wrapped as the only entry of arLstProduct;
                // clear() removes anything a constructor might have put there.
                ProductImageList mProductImageList = new ProductImageList();
                mProductImageList.ImageName = mProductModel.image;
                if (mProductModel.arLstProduct == null) {
                    mProductModel.arLstProduct = new ArrayList<>();
                }
                mProductModel.arLstProduct.clear();
                mProductModel.arLstProduct.add(mProductImageList);

//              stepDiscount
                StepDiscountAmountModel mStepDiscountAmount = new StepDiscountAmountModel();
                boolean flag = false;
                // getDouble of PromotionDiscountPerUnit a few lines above would already have
                // thrown if the key were missing, so whenever this point is reached the flag
                // becomes true and the step list gets built.
                if (jSaleProductList.getJSONObject(i).has("PromotionDiscountPerUnit")) {
                    mStepDiscountAmount.discountPricePerUnit = (float) jSaleProductList.getJSONObject(i).getDouble("PromotionDiscountPerUnit");
                    flag = true;
                }
                if (jSaleProductList.getJSONObject(i).has("PromotionEarnPointPerUnit")) {
                    mStepDiscountAmount.pointEarnPerUnit = jSaleProductList.getJSONObject(i).getInt("PromotionEarnPointPerUnit");
                    flag = true;
                }
                if (flag) {
                    // A single step with minimum 1 and maximum 0 carries the per-unit discount and
                    // points for this product.
                    mStepDiscountAmount.minimumAmount = 1;
                    mStepDiscountAmount.maximumAmount = 0;
                    mProductModel.relatedPromotionsModel.arLstStepDiscountAmount = new ArrayList<>();
                    mProductModel.relatedPromotionsModel.arLstStepDiscountAmount.clear();
                    mProductModel.relatedPromotionsModel.arLstStepDiscountAmount.add(mStepDiscountAmount);
                }
                // Zero or negative totals are stored as 0, so -5 becomes 0 and 12.5 stays 12.5.
                float tmpOrderSummaryDiscount = (float) jSaleProductList.getJSONObject(i).getDouble("TotalItemDiscount");
                if (tmpOrderSummaryDiscount <= 0.0f) {
                    mProductModel.TotalItemDiscount = 0.0f;
                } else {
                    mProductModel.TotalItemDiscount = (float) jSaleProductList.getJSONObject(i).getDouble("TotalItemDiscount");
                }

                // The net price is price × quantity, minus the additional item discount, minus
                // AmountDiscount, minus quantity × per-unit promotion discount. For price "100",
                // quantity 3, additional 10, amount discount 5 and per-unit 2, that is 300 - 10 -
                // 5 - 6 = 279. A price that is not a number, including an empty one, throws in
                // Float.valueOf; the error is caught here, fPriceNet keeps its default and the
                // product is still added.
                try {
                    float tmpDiscountPerUnit = 0.0f;
                    if (!TextUtils.isEmpty(mProductModel.price) && mProductModel.relatedPromotionsModel != null
                            && mProductModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {

                        tmpDiscountPerUnit = mProductModel.relatedPromotionsModel.arLstStepDiscountAmount.get(0).discountPricePerUnit;
                        tmpDiscountPerUnit = mProductModel.amount * tmpDiscountPerUnit;
                    }
                    mProductModel.fPriceNet = (Float.valueOf(mProductModel.price) * mProductModel.amount) - mProductModel.ItemAdditionalDiscountAmount - mProductModel.AmountDiscount - tmpDiscountPerUnit;
                } catch (Exception ex) {
                    Log.e("convertStringToInt", "ex = " + ex.toString());
                }
                products.add(mProductModel);
            }
        } catch (Exception e) {
            getInstance().Log("ex = " + e.toString());
        }
        return products;
    }

    /**
     * Keeps only the date part of an ISO-style string, so "yyyy-MM-ddTHH:mm:ss" gives
     * "yyyy-MM-dd". A null or empty input returns "". The time part is split out but not used.
     */
    @Override
    public String getIssuedDatetime(String dateStr) {
        if (!TextUtils.isEmpty(dateStr)) {
            String[] arDateTime = dateStr.split("T");
            String date = arDateTime[0];
            String time = arDateTime[1];
            String[] arDate = date.split("-");
            return arDate[0] + "-" + arDate[1] + "-" + arDate[2];
        }
        return "";
    }

    /**
     * Copies the address fields of each entry. Each image name gets a leading "/", so an empty
     * name becomes "/". The first failing entry stops the loop, and the addresses read so far are
     * returned.
     */
    private ArrayList<ShippingAddressesModel> convertToShippingAddressesModel(JSONArray jShippingAddressList) {
        ArrayList<ShippingAddressesModel> shippingAddressesModels = new ArrayList<>();
        try {
            for (int i = 0; i < jShippingAddressList.length(); i++) {
                ShippingAddressesModel mShippingAddressesModel = new ShippingAddressesModel();
                mShippingAddressesModel.ContactName = jShippingAddressList.getJSONObject(i).getString("ContactName");
                mShippingAddressesModel.HouseNo = jShippingAddressList.getJSONObject(i).getString("HouseNo");
                mShippingAddressesModel.BuildingNo = jShippingAddressList.getJSONObject(i).getString("Building");
                mShippingAddressesModel.Street = jShippingAddressList.getJSONObject(i).getString("Street");
                mShippingAddressesModel.ProvinceName = jShippingAddressList.getJSONObject(i).getString("ProvinceName");
                mShippingAddressesModel.DistrictName = jShippingAddressList.getJSONObject(i).getString("DistrictName");
                mShippingAddressesModel.PostCode = jShippingAddressList.getJSONObject(i).getString("PostalCode");
                mShippingAddressesModel.Telephone = jShippingAddressList.getJSONObject(i).getString("MobileNo");
                mShippingAddressesModel.Image1 = "/" + jShippingAddressList.getJSONObject(i).getString("Image1");
                mShippingAddressesModel.Image2 = "/" + jShippingAddressList.getJSONObject(i).getString("Image2");
                mShippingAddressesModel.Image3 = "/" + jShippingAddressList.getJSONObject(i).getString("Image3");
                shippingAddressesModels.add(mShippingAddressesModel);
            }
        } catch (Exception ex) {
            Log.e("", " ex = " + ex.toString());
        }
        return shippingAddressesModels;
    }

    /**
     * Builds one display string per sale entry: first name, a space, last name, then a fixed label
     * followed by the employee id. After a load the array has exactly one element.
     */
    public String[] convertSales() {
        String[] strResultSale = new String[arLstSaleInfo.size()];
        for (int i = 0; i < arLstSaleInfo.size(); i++) {
            strResultSale[i] = arLstSaleInfo.get(i).SaleName + " " + arLstSaleInfo.get(i).SaleLastName + " - รหัสพนักงาน " + arLstSaleInfo.get(i).SaleEmployeeId;
        }
        return strResultSale;
    }

    /**
     * Reads the customer fields under the JSON key names as they stand. The whole "Telephones"
     * string becomes a single TelephoneModel. The address is the seven parts joined by single
     * spaces, and the billing address is the same string. The first missing key leaves the
     * remaining fields unset.
     */
    private CustomerInfoModel ConvertToCustomerInfo(JSONObject jCustomerInfo) {
        CustomerInfoModel mCustomerInfoModel = new CustomerInfoModel();
        try {
            mCustomerInfoModel.customerGUID = jCustomerInfo.getString("CustomerGUID");
            mCustomerInfoModel.scg_id = jCustomerInfo.getString("SCGID");
            mCustomerInfoModel.name = jCustomerInfo.getString("CustomeName");
            mCustomerInfoModel.customerCode = jCustomerInfo.getString("CustomeCode");
            mCustomerInfoModel.idValue = jCustomerInfo.getString("IdValue");
            ArrayList<TelephoneModel> arLstTelephone = new ArrayList<>();
            arLstTelephone.clear();
            TelephoneModel mTelephoneModel = new TelephoneModel();
            mTelephoneModel.Value = jCustomerInfo.getString("Telephones");
            arLstTelephone.add(mTelephoneModel);
            mCustomerInfoModel.telephoneModel = arLstTelephone;
            mCustomerInfoModel.fax = jCustomerInfo.getString("Fax");
            mCustomerInfoModel.email = jCustomerInfo.getString("Email");
            mCustomerInfoModel.LineId = jCustomerInfo.getString("LineId");
            mCustomerInfoModel.address = "" + jCustomerInfo.getString("HouseNo") + " " + jCustomerInfo.getString("Building") + " " + jCustomerInfo.getString("Street") + " " + jCustomerInfo.getString("SubDistrictName") + " " + jCustomerInfo.getString("DistrictName") + " " + jCustomerInfo.getString("ProvinceName") + " " + jCustomerInfo.getString("PostalCode");
            mCustomerInfoModel.addressBilling = mCustomerInfoModel.address;
            mCustomerInfoModel.Remark = jCustomerInfo.getString("Remark");
        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }
        return mCustomerInfoModel;
    }

    /**
     * Finds the sale-info views; blindSaleInfo depends on this having run first, or vSaleInfo and
     * spnSale are still null.
     */
    private void initialSaleInfo() {
        vSaleInfo = (View) findViewById(R.id.layout_sale_info);
        spnSale = (Spinner) findViewById(R.id.spnSale);

    }

    /**
     * Clears the container and inflates one row per transaction, showing "type - number (status)"
     * and the entry's issued date. A null list or container leaves the view as it was, while an
     * empty list just clears it.
     */
    public void blindOrderTransactionList(ArrayList<OrderTransactionList> orderTransactionLists) {
        if (orderTransactionLists != null && llContainer != null) {
            llContainer.removeAllViews();
            for (int i = 0; i < orderTransactionLists.size(); i++) {
                View mView = LayoutInflater.from(this).inflate(R.layout.item_referent, null, false);
                TextView tvDateTime = (TextView) mView.findViewById(R.id.tvDateTime);
                TextView tvIdReferent = (TextView) mView.findViewById(R.id.tvIdReferent);
                tvIdReferent.setText(orderTransactionLists.get(i).PI_Type + " - " + orderTransactionLists.get(i).PI_SO_Number + " (" + orderTransactionLists.get(i).Status + ")");
                tvDateTime.setText(orderTransactionLists.get(i).getIssuedDatetime());
                llContainer.addView(mView);
            }
        }
    }

    /**
     * Shows the sale person in a disabled, background-less spinner, so it reads as plain text
     * built from convertSales.
     */
    private void blindSaleInfo() {
        vSaleInfo.setVisibility(View.VISIBLE);
        spnSale.setEnabled(false);
        spnSale.setBackground(null);
        HightLight adapter = utils.getAdapter(spnSale, convertSales());
        spnSale.setAdapter(adapter);
    }

    /**
     * Finds the bill summary views; blindData writes to all of them and needs this to have run
     * first.
     */
    private void initialOrder() {
        tvTypePayment = findViewById(R.id.tvTypePayment);
        tvSpecialDiscount = findViewById(R.id.tvSpecialDiscount);
        llRoot = findViewById(R.id.llRoot);
        flSpecialDiscount = findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = findViewById(R.id.flSpecialDiscountBill);
        tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = (TextView) findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = (TextView) findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = (TextView) findViewById(R.id.tvNetOrderAmountBeforeTax);
        tvTaxAmount = (TextView) findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = (TextView) findViewById(R.id.tvNetOrderAmount);
        tvSpecialDiscountBill = findViewById(R.id.tvSpecialDiscountBill);
        tvAdditionalSpecialDiscountBill = findViewById(R.id.tvAdditionalSpecialDiscountBill);
        llRootDiscountAdditional = findViewById(R.id.llRootDiscountAddition);
        llRootDiscountAllItem = findViewById(R.id.llRootDiscountAllItem);
    }

    /**
     * Fills the bill summary from the cart. The additional-discount frame follows the order's
     * IsOrderAdditionalDiscount flag, and the item special-discount frame shows if any product has
     * IsItemAdditionalDiscount.
     */
    public void blindData(CartModel mCartModel) {
//        SOBilling
        if (mCartModel.orderSummaryInfoModel.IsOrderAdditionalDiscount) {
            flSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            flSpecialDiscountBill.setVisibility(View.GONE);
        }
//        SOSummarize
        flSpecialDiscount.setVisibility(View.GONE);
        for (int i = 0; i < mCartModel.arLstProductModel.size(); i++) {
            if (mCartModel.arLstProductModel.get(i).IsItemAdditionalDiscount) {
                flSpecialDiscount.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Shown as the raw float text, without FormatNumber, unlike the other amounts.
        tvAdditionalSpecialDiscountBill.setText("" + mCartModel.orderSummaryInfoModel.OrderAdditionalDiscountAmount);
        tvTypePayment.setText(mCartModel.orderSummaryInfoModel.PaymentTypeName);
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(this, (double) mCartModel.orderSummaryInfoModel.TotalDeliveryAmount) + " บาท ");
        double dNetOrderAmountBeforeTax = mCartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax;
        double dTaxAmount = mCartModel.orderSummaryInfoModel.TaxAmount;
        // The net total shown is recomputed as before-tax plus tax, not read from NetOrderAmount:
        // 1000 before tax plus 70 tax shows 1070.
        tvNetOrderAmount.setText(FormatNumber.formatNum(this, dNetOrderAmountBeforeTax + dTaxAmount) + " บาท");
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(this, dNetOrderAmountBeforeTax) + " บาท");
        tvTaxAmount.setText(FormatNumber.formatNum(this, dTaxAmount) + " บาท ");
        tvTotalAmount.setText(FormatNumber.formatNum(this, (double) mCartModel.orderSummaryInfoModel.TotalAmount) + " บาท ");
        tvTotalDiscountAmount.setText(FormatNumber.formatNum(this, (double) mCartModel.orderSummaryInfoModel.TotalDiscountAmount) + " บาท ");
        // The special discount shown is the total amount minus the before-tax net, so a 1200 total
        // with 1000 before tax shows 200.
        double dDiscountTotal = (double) mCartModel.orderSummaryInfoModel.TotalAmount - dNetOrderAmountBeforeTax;
        tvSpecialDiscountBill.setText(FormatNumber.formatNum(this, dDiscountTotal) + " บาท ");
    }

    /**
     * Any result that is not OK returns at once, without calling super; request codes 234 and 235
     * are handled the same way, and every other code goes to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 234:
                // The decoded image is kept in bmp and also passed to slipEvent when one is
                // registered.
                bmp = ImagePicker.getImageFromResult(this, resultCode, data);
                if (slipEvent != null) slipEvent.getSlip(bmp);
                break;
            case 235:
                bmp = ImagePicker.getImageFromResult(this, resultCode, data);
                if (slipEvent != null) slipEvent.getSlip(bmp);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs the same three setup steps as onCreate, which sends a new detail request for the
     * current extras; the isBack argument is not read.
     */
    public void refresh(boolean isBack) {
        initial();
        initialValue();
        initialEvent();
    }

    /**
     * Returns percent of number, so 250 and 10 give 25.
     */
    private float calculatorDiscountPercent(float number, float percent) {
        return (number * percent) / 100;
    }
}
