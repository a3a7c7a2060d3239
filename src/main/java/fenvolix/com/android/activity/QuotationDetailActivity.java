/*
 * Shows one quotation loaded from the server and can turn it into the current cart. onCreate looks
 * up views, reads the quotation GUID from the intent extras and posts the detail request. The
 * response is parsed into a CartModel that feeds the list adapter and, on tablets, the bill
 * summary views, and it is stored in ShareData. Confirming the dialog walks the cart's items in
 * order and fetches each product's detail one request at a time, using the shared cursor
 * nCountProductDetail and the list arLstProductModel. It then checks the dealer, may look up a
 * related dealer, and opens the cart tab. Every step after onCreate reads state left by an earlier
 * step: dealerInfoModel, ShareData.cartModel, ShareData.customerModel and
 * ShareData.relatedDealersModel.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.GetRelatedDealersResponse;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.adapter.SummarizeOrderAdapter;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.DealerInfoModel;
import fenvolix.com.android.model.DeliveryCostModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.QuotationInfoModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.model.ShippingAddressesModel;
import fenvolix.com.android.model.StepDiscountAmountModel;
import fenvolix.com.android.model.TelephoneModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.ImagePicker;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Most view fields are looked up in initial or initialResultBill. The remaining fields hold state
 * that later callbacks read, so those callbacks depend on the detail response having arrived
 * first.
 */
public class QuotationDetailActivity extends BaseOnActivity {
    private Button btnRequestPayment;
    /**
     * Holds the last image returned through onActivityResult before it is passed to slipEvent.
     */
    private Bitmap bmp;
    private PopupMenu popupMenu;
    private TextView tvDealer;
    CardView cvCostDelivery;
    private CardView cvSale, cvDealer;
    private Spinner spnSaleInfo;
    private HightLight saleInfoAdapter;
    /**
     * Set through setSlipEventListener. While it is null, picked images are kept in bmp but not
     * forwarded.
     */
    SlipEvent slipEvent;
    Bundle bundle;
    /**
     * SalesOrderGUID holds the extra "saleOrderGUID" and is sent as QuotationGUID in the detail
     * request. SalesOrderNumber and SalesOrderDateTime only fill the header text views.
     */
    String SalesOrderGUID, SalesOrderNumber, SalesOrderDateTime, SalesOrderStatus;
    TextView tvNavigator;
    TextView tvDate;
    TextView tvStatus;
    TextView tvZipCode;
    TextView tvDateTransport;
    RecyclerView recyclerView;
    SummarizeOrderAdapter adapter;
    TextView tvTotalTransport;
    Button btnAddCart;
    ImageView ivBack;
    Switch swIsOrderDiscountAmount;
    /**
     * The same object as this, set in onCreate. It is used as the context for
     * GetRelatedDealersResponse inside callbacks.
     */
    Activity activity;
    /**
     * Created in onCreate and shown when the user confirms. It is cancelled by
     * directToCartFragment, by getDealer, or by the dealer mismatch branch of
     * startActivityTabMainMenu.
     */
    ProgressDialog pDialog;

    /**
     * Registers the receiver of picked images and replaces any earlier one.
     */
    public void setSlipEventListener(SlipEvent event) {
        this.slipEvent = event;
    }

    /**
     * Called from onActivityResult with the bitmap ImagePicker returns for request codes 234 and
     * 235.
     */
    public interface SlipEvent {
        public void getSlip(Bitmap slip);
    }

    @Override
    protected void onDestroy() {
        // The superclass runs first. The confirmation dialog is then dismissed and cleared so its
        // window does not outlive the activity.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Rebuilt on every tap of btnAddCart. Only the most recent dialog is referenced here.
     */
    Dialog dialog;

    /**
     * The order matters. bundle and pDialog must be set before initialValue, which reads the
     * extras and starts the request. initial must run before initialValue because initialValue
     * writes to tvDate, tvNavigator and btnAddCart. initialEvent attaches listeners to the views
     * initial found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quatation_detail);
        // getExtras can return null, and initialValue checks for that before reading any key.
        bundle = getIntent().getExtras();
        activity = this;
        pDialog = new ProgressDialog(this);
        initial();
        initialValue();
        initialEvent();
    }

    /**
     * These bill summary views stay null until initialResultBill runs, which happens only on
     * tablets after the detail response arrives.
     */
    LinearLayout layout_result_bill;
    LinearLayout llRootDiscountAdditional, llRootDiscountAllItem;
    TextView tvTotalAmount, tvTotalDeliveryAmount, tvNetOrderAmountBeforeTax,
            tvTaxAmount, tvNetOrderAmount, tvSpecialDiscount, tvTotalPoint,
            tvTotalDiscountAmount, tvTypePayment, tvSpecialDiscountBill, tvAdditionalSpecialDiscountBill;
    FrameLayout flTotalDiscountAmount, flSpecialDiscount, flSpecialDiscountBill;

    /**
     * Set only by initialSaleInfo.
     */
    View vSaleInfo;
    Spinner spnSale;
    /**
     * Starts empty. It is passed to the adapter through setSales and read by convertSales and the
     * sale spinner listener, where spinner positions index into it.
     */
    ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();
    /**
     * Filled during the confirm walk with one fetched detail model per non-free item.
     * directToCartFragment then puts it in place of the cart's product list.
     */
    ArrayList<ProductModel> arLstProductModel = new ArrayList<>();
    /**
     * Parsed from DealerInfo in the detail response. getProductDetail, startActivityTabMainMenu,
     * getDealer and bindSaleInfo all read it, so none of them should run before the response has
     * been handled.
     */
    DealerInfoModel dealerInfoModel;

    /**
     * Finds the header, list and button views. It also resets arLstProductModel, even though the
     * field initializer already created a list.
     */
    private void initial() {
        tvNavigator = (TextView) findViewById(R.id.tvNavigator);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        recyclerView = (RecyclerView) findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        btnAddCart = (Button) findViewById(R.id.btnAddCart);
        btnRequestPayment = (Button) findViewById(R.id.btnRequestPayment);
        ivBack = (ImageView) findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        arLstProductModel = new ArrayList<>();
    }

    /**
     * The header fields are copied only when the extras contain "saleOrderGUID". Without that key,
     * SalesOrderGUID stays null and the detail request is still sent.
     */
    private void initialValue() {
        if (bundle != null) {
            if (bundle.containsKey("saleOrderGUID")) {
                SalesOrderGUID = bundle.getString("saleOrderGUID");
                SalesOrderNumber = bundle.getString("saleOrderNumber");
                SalesOrderDateTime = bundle.getString("saleOrderDateTime");
                // The date is shown exactly as received, with no reformatting.
                tvDate.setText(SalesOrderDateTime);
                tvNavigator.setText(SalesOrderNumber);

            }
        }

        // The button caption depends on isPrompPlus.
        if (isPrompPlus()){
            btnAddCart.setText("\u0e2a\u0e48\u0e31\u0e07\u0e0b\u0e37\u0e49\u0e2d");
        }else {
            btnAddCart.setText("\u0e2a\u0e48\u0e31\u0e07\u0e02\u0e32\u0e22");
        }
        // The request is asynchronous, so the list and the bill stay empty until onSuccess fills
        // them.
        processSaleOrderDetail();
    }

    QuotationInfoModel quotationInfoModel;
    /**
     * Loads the quotation by QuotationGUID and builds a CartModel from it. QuotationInfo,
     * QuotationSummaryInfo, QuotationProductList, DealerInfo and PaymentType are read with
     * throwing getters. If any of them is missing, the rest is skipped and logged, the confirm
     * button is disabled, and ShareData.cartModel keeps its previous value.
     */
    private void processSaleOrderDetail() {
        try {
            JSONObject jRequest = new JSONObject();

            jRequest.put("QuotationGUID", SalesOrderGUID);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            // This request does not ask ApiManager to show its own dialog.
            params.isShowDialog=false;
            params.jRequest = jRequest;
            params.url = ApiHelper.URL_QUOTATION_DETAIL;
            params.isFinishActivity=true;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The shared shipping address is reset before parsing, so an address from
                        // an earlier screen is not kept when this response has none.
                        ShareData.shippingAddressesModel = new ShippingAddressesModel();
                        CustomerInfoModel customerInfoModel = new CustomerInfoModel();

                        // When CustomerInfo is absent or JSON null, the empty CustomerInfoModel
                        // created above is kept.
                        if (response.has("CustomerInfo") && !response.isNull("CustomerInfo")) {
                            customerInfoModel = ConvertToCustomerInfo(response.getJSONObject("CustomerInfo"));
                        }
                        if (response.has("ShippingAddress") && !response.isNull("ShippingAddress")) {
                            // convertToShippingAddressesModel returns at most one entry, and none
                            // if a key is missing. That first entry becomes the shared shipping
                            // address.
                            customerInfoModel.shippingAddressesModel = convertToShippingAddressesModel(response.getJSONObject("ShippingAddress"));
                            if (customerInfoModel.shippingAddressesModel.size() > 0)
                                ShareData.shippingAddressesModel = customerInfoModel.shippingAddressesModel.get(0);
                        }

                        //add result of QuotationInfo
                        quotationInfoModel = new Gson().fromJson(response.getString("QuotationInfo")
                                , QuotationInfoModel.class);

                        //add result of QuotationSummaryInfo
                        OrderSummaryInfoModel orderSummaryInfoModel = convertOrderSummaryInfoModel(response
                                .getJSONObject("QuotationSummaryInfo"));

                        // Malformed items are left out by convertToModel, so this list can be
                        // shorter than the JSON array.
                        ArrayList<ProductModel> arrayList = convertToModel(
                                response.getJSONArray("QuotationProductList"));

                        // DealerInfo is parsed with Gson from its string form. A missing key
                        // throws and ends this handler before the cart is built.
                        dealerInfoModel = new Gson().fromJson(response.getString("DealerInfo"), DealerInfoModel.class);

                        /***** Add payment *****/
                        JSONObject jPayment = response.getJSONObject("PaymentType");
                        // convertOrderSummaryInfoModel does not read the payment fields, so they
                        // are copied into the summary here.
                        String vType = jPayment.getString("PaymentTypeCode");
                        orderSummaryInfoModel.PaymentTypeName = jPayment.getString("PaymentTypeName");

                        orderSummaryInfoModel.PaymentTypeCode = vType;
                        CartModel cartModel = new CartModel();
                        cartModel.arLstProductModel = arrayList;
                        cartModel.customerInfoModel = customerInfoModel;
                        cartModel.orderSummaryInfoModel = orderSummaryInfoModel;

                        // This local shadows the field of the same name. It points at the
                        // quotation's item list, not at the list the confirm walk fills.
                        ArrayList<ProductModel> arLstProductModel = cartModel.arLstProductModel;
                        ShareData.customerModel = customerInfoModel;

                        adapter = new SummarizeOrderAdapter(QuotationDetailActivity.this);
                        adapter.setCurrentTab(getClass().getName());
                        adapter.setItem(cartModel);
                        adapter.setBill(orderSummaryInfoModel);
                        adapter.setCustomerInfo(customerInfoModel);
                        adapter.setSales(arLstSaleInfo, null);
                        adapter.setCurrentTab("TAB_QUOTATION");
                        recyclerView.setAdapter(adapter);

                        recyclerView.setLayoutManager(new LinearLayoutManager(QuotationDetailActivity.this));
                        // initialResultBill must run before blindData, because blindData writes
                        // into the views that initialResultBill looks up.
                        if (isTablet()) {
                            initialResultBill();
                            blindData(cartModel);
                        }

                        cartModel.orderSummaryInfoModel = orderSummaryInfoModel;
                        cartModel.arLstProductModel = arLstProductModel;
                        cartModel.customerInfoModel = customerInfoModel;
                        // hasCustomer is true only when customerGUID is non-empty and differs from
                        // the all-zero GUID literal. An empty GUID gives false.
                        if (customerInfoModel == null) {
                            ShareData.hasCustomer = false;
                        } else if (!TextUtils.isEmpty(customerInfoModel.customerGUID) &&
                                !customerInfoModel.customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            ShareData.hasCustomer = true;
                        } else
                            ShareData.hasCustomer = false;

                        // The confirm handler later walks ShareData.cartModel.arLstProductModel.
                        // That is the list convertToModel produced for this quotation.
                        ShareData.cartModel = cartModel;
                    } catch (Exception ex) {
                        Log.e("", "" + ex.toString());
                        btnAddCart.setEnabled(false);
                    }
                }

                @Override
                public void onSuccess(String responseString) {

                }

                // A failed detail request changes nothing on screen from this activity.
                @Override
                public void onFail(JSONObject jResult) {

                }

                @Override
                public void onUpdateView(JSONObject jResult) {

                }
            }).doPostRequest(params);
        } catch (Exception error) {
            // Only an error while building the request lands here, for example from
            // JSONObject.put.
            Log.e("", "" + error.toString());
        }
    }

    private void initialEvent() {
        // ivBack is looked up by id and may be absent, so the listener is attached only when the
        // view exists.
        if (ivBack != null)
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        // Each tap builds a new confirmation dialog and stores it in the dialog field, which
        // onDestroy dismisses.
        btnAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new Dialog(QuotationDetailActivity.this, R.style.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The dialog width is 80 percent of the screen width, truncated to an int. A 1080
                // px wide screen gives 864 px. The height wraps the content.
                dialog.getWindow().setLayout((int) (BaseOnActivity.getScreenWidth() * 0.8), LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);
                TextView tvSubmit = (TextView) dialog.findViewById(R.id.tvConfirm);
                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                TextView tvTitle = (TextView) dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                // The title and message are fixed text set on views from the dialog_alert layout.
                tvTitle.setText("ยืนยันการสร้างใบสั่งขาย");
                tvMessage.setText("ต้องการสร้างใบสั่งขายจากข้อมูลใบเสนอราคานี้หรือไม่? \n\n" +
                        "คำเตือน:ข้อมูลในตะกร้าปัจจุบันทั้งหมดจะถูกลบและแทนที่ด้วยข้อมูลจากใบเสนอราคานี้"
                );

                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the walk starts, so the progress dialog is the
                        // only thing on screen while the requests run.
                        dialog.dismiss();
                        /* Track event */
                        if (isPrompPlus()){
                            BaseOnActivity.getInstance().tracker("PROMPT PLUS","QUOTATION","loadorder");
                        }else {
                            BaseOnActivity.getInstance().tracker("PROMPT","QUOTATION","loadorder");
                        }
                        pDialog.show();
                        // The product walk starts here at item 0 with a fresh cursor and list.
                        // pDialog stays up until directToCartFragment or getDealer cancels it.
                        nCountProductDetail = 0;
                        arLstProductModel = new ArrayList<>();
                        // ShareData.cartModel must already be set, which normally happens in the
                        // detail response handler. With no items, the walk is skipped and the
                        // dealer check runs at once.
                        if (ShareData.cartModel.arLstProductModel.size() > 0)
                            getProductDetail(ShareData.cartModel.arLstProductModel.get(0));
                        else
                            startActivityTabMainMenu();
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
        });
    }

    /**
     * Fetches the related dealers and looks for one whose DealerName matches the quotation
     * dealer's name, ignoring case. On a match, that dealer is saved, the progress dialog is
     * dismissed and the app moves to the cart. When no name matches, nothing navigates.
     */
    private void getDealer() {
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_RELATED_DEALERS;
        new GetRelatedDealersResponse(activity, params, new GetRelatedDealersResponse.ResponseApi() {
            @Override
            public void onResponse(ArrayList<RelatedDealersModel> arLstRelatedDealersModel) {
                for (int i=0;i<arLstRelatedDealersModel.size();i++){
                    pDialog.cancel();
                    if (arLstRelatedDealersModel.get(i).DealerName.equalsIgnoreCase(dealerInfoModel.DealerName)){
                        /* save dealer to local */
                        SharePreferenceManager.save("dealer",new Gson().toJson(arLstRelatedDealersModel.get(i)));
                        ShareData.relatedDealersModel = arLstRelatedDealersModel.get(i);
                        directToCartFragment();
                        // The loop stops at the first matching name, so later dealers with the
                        // same name are ignored.
                        break;
                    }
                }
            }

            @Override
            public void onPrepare() {
            }
        });
    }

    /**
     * Replaces the cart's items with the fetched detail models and builds the cart's delivery cost
     * from them. It then opens TabMainMenuActivity with tab=TAB_CART and finishes this screen.
     * Free goods were never fetched, so they are not in the new list.
     */
    private void directToCartFragment() {
        ShareData.cartModel.arLstProductModel = arLstProductModel;
        DeliveryCostModel deliveryCostModel = new DeliveryCostModel();

        // Every qualifying item writes into the same DeliveryCostModel, so the stored values come
        // from the last qualifying item in list order.
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            ProductModel productModel = ShareData.cartModel.arLstProductModel.get(i);
            // An item qualifies only when canCalculateDelivery accepts its shipping point code and
            // it has a target date. getProductDetail copies that date only when the quotation item
            // had a transport type.
            if (canCalculateDelivery(productModel.ShippingPointCode)
                    && !TextUtils.isEmpty(productModel.TargetDeliveryDate)) {
                // ShareData.customerModel was set by the detail response handler.
                CustomerInfoModel customerInfoModel = ShareData.customerModel;
                // set delivery data for the cart
                String[] strDate = productModel.TargetDeliveryDate.split("T")[0].split("-");
                deliveryCostModel.dateDelivery = strDate[0] + "-" + strDate[1] + "-" + strDate[2];
                // The names cross over. In ConvertToCustomerInfo, postal_id holds the response's
                // PostalCode and zipcode holds its PostalId. As a result, PostalCode and PostalID
                // here each get their own response value.
                deliveryCostModel.PostalCode = customerInfoModel.postal_id;
                deliveryCostModel.PostalID = customerInfoModel.zipcode;
                deliveryCostModel.ProvinceID = customerInfoModel.province_id;
                deliveryCostModel.DistrictID = customerInfoModel.amphur_id;
                deliveryCostModel.TotalDeliveryCost = productModel.DeliveryAmount;
            }
        }
        pDialog.cancel();
        ShareData.cartModel.deliveryCostModel = deliveryCostModel;
        // CLEAR_TOP brings an existing TabMainMenuActivity instance in the task to the front and
        // removes the activities above it. The "tab" extra passes TAB_CART.
        startActivity(new Intent(this, TabMainMenuActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("tab", "TAB_CART"));
        finish();
    }

    /**
     * Navigates straight to the cart when either dealer name is missing or the two names match
     * ignoring case. On a mismatch, only isPrompPlus() goes on to look up a related dealer.
     * Otherwise nothing navigates from here and the progress dialog is dismissed.
     */
    private void startActivityTabMainMenu() {
        // Both dealerInfoModel and ShareData.relatedDealersModel must be non-null here. Only their
        // DealerName fields are checked for null.
        if (dealerInfoModel.DealerName== null || ShareData.relatedDealersModel.DealerName==null){
            directToCartFragment();
        }else {
            if (dealerInfoModel.DealerName.equalsIgnoreCase(ShareData.relatedDealersModel.DealerName)){
                directToCartFragment();
            }else {
                if (isPrompPlus()){
                    getDealer();
                } else {
                    pDialog.cancel();
                }
            }
        }
    }

    /**
     * Fetches one item's detail and then calls itself for the next index from inside the response
     * callback, so requests run strictly one after another. Free goods are skipped without a
     * request. For items A, free, B it requests A, moves past index 1, requests B and then calls
     * startActivityTabMainMenu, leaving two models in arLstProductModel.
     */
    private void getProductDetail(ProductModel productModel) {
        if (productModel.IsFreeGood) {
            // The cursor is incremented before the comparison. When the free item is last, the
            // index moves past the end and the dealer check runs.
            if (++nCountProductDetail <= ShareData.cartModel.arLstProductModel.size() - 1)
                getProductDetail(ShareData.cartModel.arLstProductModel.get(nCountProductDetail));
            else
                startActivityTabMainMenu();
            return;
        } else if (ShareData.cartModel.arLstProductModel.size() > 0 &&
                (nCountProductDetail > ShareData.cartModel.arLstProductModel.size() - 1)) {
            startActivityTabMainMenu();
            return;
        }
        try {
            JSONObject jRequest = new JSONObject();
            // The request value is the item's id when it has one, and productGUID otherwise.
            if (TextUtils.isEmpty(productModel.id))
                jRequest.put("value", productModel.productGUID);
            else
                jRequest.put("value", productModel.id);

            // Product details are requested against the quotation's dealer, which the cart
            // switches to afterwards.
            jRequest.put("ParentDealerGUID", dealerInfoModel.ParentDealerGUID);
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_PRODUCT_DETAIL;
            params.jRequest = jRequest;
            params.isShowDialog=false;
            params.isFinishActivity=true;
            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // The whole response body is parsed by Gson into a new ProductModel, which
                        // replaces the quotation item in the cart.
                        ProductModel model = new Gson().fromJson(response.toString(), ProductModel.class);
                        if (model.arLstProduct == null)
                            model.arLstProduct = new ArrayList<>();
                        // Rebuilds the image list with the main image first and then each entry of
                        // images in order. A main image plus two extras gives three entries.
                        model.arLstProduct.clear();
                        ProductImageList list = new ProductImageList();
                        list.ImageName = model.image;
                        model.arLstProduct.add(list);
                        if (model.images == null)
                            model.images = new ArrayList<>();
                        for (int i = 0; i < model.images.size(); i++) {
                            ProductImageList productImageList = new ProductImageList();
                            productImageList.ImageName = model.images.get(i);
                            model.arLstProduct.add(productImageList);
                        }

                        // productGUID is copied from the server id, so code that reads productGUID
                        // sees the fetched product.
                        model.productGUID = model.id;
                        // The quantity comes from the quotation item, not from the product detail.
                        model.amount = productModel.amount;
                        // Items from convertToModel carry exactly one transport type. Its code and
                        // name become the shipping point, and the quotation's target date is
                        // copied with them.
                        if (productModel.transportTypesModel.size() > 0) {
                            model.ShippingPointCode = productModel.transportTypesModel.get(0).code;
                            model.ShippingPoint = productModel.transportTypesModel.get(0).name;
                            model.TargetDeliveryDate = productModel.TargetDeliveryDate;
                        }
                        // An entry with an empty code is inserted at index 0, ahead of the
                        // server's transport types.
                        TransportTypesModel transportTypesModel = new TransportTypesModel();
                        transportTypesModel.name = "โปรดระบุ";
                        transportTypesModel.code = "";

                        if (model.transportTypesModel == null)
                            model.transportTypesModel = new ArrayList<>();
                        model.transportTypesModel.add(0, transportTypesModel);
                        arLstProductModel.add(model);
                        // The cursor advances only after a successful parse. The next request is
                        // issued from this callback, and after the last item the dealer check
                        // runs.
                        nCountProductDetail++;
                        if (nCountProductDetail <= ShareData.cartModel.arLstProductModel.size() - 1)
                            getProductDetail(ShareData.cartModel.arLstProductModel.get(nCountProductDetail));
                        else
                            startActivityTabMainMenu();
                    } catch (Exception ex) {
                        // A parse error ends the walk here. The progress dialog stays open and
                        // shows the exception text.
                        Log.e("", "ex = " + ex.toString());
                        pDialog.setMessage("error = " + ex.toString());
                    }
                }

                @Override
                public void onSuccess(String responseString) {

                }

                // A failed request does not advance the cursor, so no further request or
                // navigation follows from this callback.
                @Override
                public void onFail(JSONObject jResult) {

                }

                @Override
                public void onUpdateView(JSONObject jResult) {

                }
            }).doPostRequest(params);

        } catch (Exception ex) {
            Log.e("DetailProduct", "getProductDetail call api-->ex = " + ex.toString());
        }
    }

    /**
     * Index into ShareData.cartModel.arLstProductModel of the item being fetched. It is reset to 0
     * on each confirm and shared by the recursive calls.
     */
    int nCountProductDetail = 0;

    /**
     * Reads the summary fields in the order below, narrowing each double to a float. The first
     * missing or non-numeric key stops the reading, and the remaining fields keep their defaults.
     * For example, without TaxRate, TaxRate, TaxAmount and NetOrderAmount are all left unset.
     * TotalPromotionEarnPoints and the payment fields are not read here.
     */
    private OrderSummaryInfoModel convertOrderSummaryInfoModel(JSONObject orderSummaryInfoModel) {
        OrderSummaryInfoModel orderSummary = new OrderSummaryInfoModel();
        try {
            orderSummary.TotalAmount = (float) orderSummaryInfoModel.getDouble("TotalAmount");
            orderSummary.TotalDiscountAmount = (float) orderSummaryInfoModel.getDouble("TotalDiscountAmount");
            orderSummary.TotalDeliveryAmount = (float) orderSummaryInfoModel.getDouble("TotalDeliveryAmount");
            orderSummary.IsOrderDiscountAmount = orderSummaryInfoModel.getBoolean("IsOrderDiscountAmount");
            orderSummary.IsOrderAdditionalDiscount = orderSummaryInfoModel.getBoolean("IsOrderAdditionalDiscount");
            orderSummary.PercentOrderDiscount = (float) orderSummaryInfoModel.getDouble("PercentOrderDiscount");
            orderSummary.OrderDiscountAmount = (float) orderSummaryInfoModel.getDouble("OrderDiscountAmount");
            orderSummary.OrderAdditionalDiscountAmount = (float) orderSummaryInfoModel.getDouble
                    ("OrderAdditionalDiscountAmount");
            orderSummary.NetOrderAmountBeforeTax = (float) orderSummaryInfoModel.getDouble("NetOrderAmountBeforeTax");
            orderSummary.TaxRate = (float) orderSummaryInfoModel.getDouble("TaxRate");
            orderSummary.TaxAmount = (float) orderSummaryInfoModel.getDouble("TaxAmount");
            orderSummary.NetOrderAmount = (float) orderSummaryInfoModel.getDouble("NetOrderAmount");
        } catch (Exception ex) {
        }
        return orderSummary;
    }

    /**
     * Builds one ProductModel per array element. A missing required key skips only its own item.
     * Example: if the third of five items has no SalePrice, the other four come back.
     */
    private ArrayList<ProductModel> convertToModel(JSONArray jsonArray) {
        ArrayList<ProductModel> orderInfos = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
              try {
                ProductModel productModel = new ProductModel();
                // IsChangFamilyPromote is optional and defaults to false. Each getter below throws
                // when its key is missing, which skips the whole item.
                if (jsonArray.getJSONObject(i).has("IsChangFamilyPromote")) {
                    productModel.IsChangFamilyPromote = jsonArray.getJSONObject(i).getBoolean("IsChangFamilyPromote");
                } else
                    productModel.IsChangFamilyPromote = false;
                productModel.productGUID = jsonArray.getJSONObject(i).getString("ProductGUID");
                productModel.nameProduct = jsonArray.getJSONObject(i).getString("ProductName");
                productModel.amount = jsonArray.getJSONObject(i).getInt("SaleQuantity");
                productModel.unit = jsonArray.getJSONObject(i).getString("SaleUnitName");
                ArrayList<TransportTypesModel> arLstTransportTypesModel = new ArrayList<>();
                arLstTransportTypesModel.clear();

                TransportTypesModel transportTypesModel = new TransportTypesModel();
                transportTypesModel.code = jsonArray.getJSONObject(i).getString("TranspostationCode");
                transportTypesModel.name = jsonArray.getJSONObject(i).getString("TranspostationName");
                arLstTransportTypesModel.add(transportTypesModel);
                productModel.transportTypesModel = arLstTransportTypesModel;
                productModel.ShippingPoint = transportTypesModel.name;
                productModel.ShippingPointCode = transportTypesModel.code;
                productModel.price = jsonArray.getJSONObject(i).getString("SalePrice");
                productModel.IsItemDiscount = jsonArray.getJSONObject(i).getBoolean("IsItemDiscount");
                productModel.PercentDiscount = (float) jsonArray.getJSONObject(i).getDouble("PercentDiscount");
                productModel.AmountDiscount = (float) jsonArray.getJSONObject(i).getDouble("AmountDiscount");

                productModel.TotalItemDiscount = (float) jsonArray.getJSONObject(i).getDouble("TotalItemDiscount");
                productModel.IsDeliveryCost = jsonArray.getJSONObject(i).getBoolean("IsDeliveryCost");
                productModel.DeliveryAmount = (float) jsonArray.getJSONObject(i).getDouble("DeliveryAmount");
                // The target date flag is read only for shipping point codes "02" and "03". Any
                // other code forces false, and then no date is parsed.
                if (productModel.ShippingPointCode.equalsIgnoreCase("02") || productModel.ShippingPointCode
                        .equalsIgnoreCase("03")) {
                    productModel.IsTargetDeliveryDate = jsonArray.getJSONObject(i).getBoolean("IsTargetDeliveryDate");
                }
                else
                    productModel.IsTargetDeliveryDate = false;
                productModel.IsFreeGood = jsonArray.getJSONObject(i).getBoolean("IsFreeGood");
                if (productModel.IsTargetDeliveryDate) {
                    String dateString = jsonArray.getJSONObject(i).getString("TargetDeliveryDate");
                    // Expects a "T" separator. Without one, strDate[1] throws and the item is
                    // skipped.
                    String[] strDate = dateString.split("T");

                    String temp2 = strDate[0];
                    String temp3 = strDate[1];

                    String[] temp22 = temp2.split("-");
                    // Only the date part is kept, rebuilt from its three dash-separated pieces.
                    productModel.TargetDeliveryDate = temp22[0] + "-" + temp22[1] + "-" + temp22[2];
                }

                // This getter throws when PromotionDiscountPerUnit is missing, so the has() checks
                // for that key further down only ever see items that contain it.
                productModel.PromotionDiscountPerUnit = (float) jsonArray.getJSONObject(i).getDouble("PromotionDiscountPerUnit");
                productModel.IsItemAdditionalDiscount = jsonArray.getJSONObject(i).getBoolean("IsItemAdditionalDiscount");
                productModel.ItemAdditionalDiscountAmount = (float) jsonArray.getJSONObject(i).getDouble("ItemAdditionalDiscountAmount");
                productModel.image = jsonArray.getJSONObject(i).getString("ProductImage");
                ProductImageList productImageList = new ProductImageList();
                productImageList.ImageName = productModel.image;
                if (productModel.arLstProduct == null)
                    productModel.arLstProduct = new ArrayList<>();

                boolean hasPromotion = false;

                StepDiscountAmountModel stepDiscountAmountModel = new StepDiscountAmountModel();

                // Either promotion key produces a single step with minimumAmount 1 and
                // maximumAmount 0. relatedPromotionsModel must already be non-null on a new
                // ProductModel.
                if (jsonArray.getJSONObject(i).has("PromotionDiscountPerUnit")) {
                    stepDiscountAmountModel.discountPricePerUnit = (float) jsonArray.getJSONObject(i).getDouble("PromotionDiscountPerUnit");
                    hasPromotion = true;
                }

                if (jsonArray.getJSONObject(i).has("PromotionEarnPointPerUnit")) {
                    stepDiscountAmountModel.pointEarnPerUnit = jsonArray.getJSONObject(i).getInt("PromotionEarnPointPerUnit");
                    hasPromotion = true;
                }
                if (hasPromotion) {
                    stepDiscountAmountModel.minimumAmount = 1;
                    stepDiscountAmountModel.maximumAmount = 0;
                    productModel.relatedPromotionsModel.arLstStepDiscountAmount = new ArrayList<>();
                    productModel.relatedPromotionsModel.arLstStepDiscountAmount.clear();
                    productModel.relatedPromotionsModel.arLstStepDiscountAmount.add(stepDiscountAmountModel);
                }

                // A zero or negative total item discount is stored as 0. For example, -5 becomes
                // 0.
                if ((float) jsonArray.getJSONObject(i).getDouble("TotalItemDiscount") <= 0)
                    productModel.TotalItemDiscount = 0;
                else
                    productModel.TotalItemDiscount = (float) jsonArray.getJSONObject(i).getDouble("TotalItemDiscount");

                float promotionAmount = 0;
                try {
                    // Float.valueOf throws on a non-numeric price. The exception is caught, and
                    // fPriceNet keeps its previous value.
                    if (!TextUtils.isEmpty(productModel.price) && productModel.relatedPromotionsModel != null &&
                            productModel.relatedPromotionsModel.arLstStepDiscountAmount != null) {
                        promotionAmount = productModel.relatedPromotionsModel.arLstStepDiscountAmount.get(0).discountPricePerUnit * (float) productModel.amount;
                    }

                    // Price times quantity, minus the additional discount, the amount discount and
                    // the per-unit promotion times quantity. Price 100, quantity 3, additional 10,
                    // amount discount 5 and promotion 2 give 300 - 10 - 5 - 6 = 279.
                    productModel.fPriceNet = (Float.valueOf(productModel.price) * (float) productModel.amount) - productModel.ItemAdditionalDiscountAmount - productModel.AmountDiscount - promotionAmount;

                } catch (Exception ex) {
                    Log.e("convertStringToInt", "ex = " + ex.toString());
                }
                // The image list is reset to just the main image.
                productModel.arLstProduct.clear();
                productModel.arLstProduct.add(productImageList);

                try {
                    // fPriceNet is recomputed as price times quantity minus
                    // ItemAdditionalDiscountAmount only, and 0 when price is empty. With the
                    // numbers above the stored value is 290.
                    productModel.fPriceNet = !TextUtils.isEmpty(productModel.price) ?
                            ((Float.valueOf(productModel.price) * (float) productModel.amount) -
                                    productModel.ItemAdditionalDiscountAmount) : 0;
                } catch (Exception ex) {
                    Log.e("convertStringToInt", "ex = " + ex.toString());
                }
                if (jsonArray.getJSONObject(i).has("DeliveryCostPerUnit"))
                    productModel.DeliveryCostPerUnit = "" + jsonArray.getJSONObject(i).getDouble("DeliveryCostPerUnit");
                if (jsonArray.getJSONObject(i).has("IsFreeGood"))
                    productModel.IsFreeGood = jsonArray.getJSONObject(i).getBoolean("IsFreeGood");

                if (jsonArray.getJSONObject(i).has("DeliveryCostType"))
                    productModel.DeliveryCostType = jsonArray.getJSONObject(i).getString("DeliveryCostType")
                            .replace("null", "");

                if (jsonArray.getJSONObject(i).has("PromotionEarnPointPerUnit"))
                    productModel.PromotionEarnPointPerUnit = jsonArray.getJSONObject(i).getInt("PromotionEarnPointPerUnit");

                if (jsonArray.getJSONObject(i).has("PromotionDiscountPerUnit"))
                    productModel.PromotionDiscountPerUnit = (float) jsonArray.getJSONObject(i).getDouble("PromotionDiscountPerUnit");

                if (jsonArray.getJSONObject(i).has("IsItemPromotion"))
                    productModel.IsItemPromotion = jsonArray.getJSONObject(i).getBoolean("IsItemPromotion");
                orderInfos.add(productModel);
              } catch (Exception ex) {
                  Log.e("convertToModel", "ex = " + ex.toString());
              }
            }

        } catch (Exception ex) {
            Log.e("convertToModel", "ex = " + ex.toString());
        }
        return orderInfos;
    }

    /**
     * Turns a "yyyy-MM-ddT…" string into "dd-MM-yyyy" by reversing the date parts. Null or empty
     * input returns "". The part after "T" is read but not used, and input without "T" throws.
     */
    @Override
    public String getIssuedDatetime(String issued_datetime) {
        if (!TextUtils.isEmpty(issued_datetime)) {
            String[] strIssued_datetime = issued_datetime.split("T");
            String s1 = strIssued_datetime[0];
            String s2 = strIssued_datetime[1];
            String[] dateParts = s1.split("-");
            return dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];

        }
        return "";
    }


    /**
     * Builds a list holding one address marked as selected. A missing key throws before the add,
     * and the list comes back empty. For each image, the text "null" is stripped and a non-empty
     * name gets a leading "/", so "a.jpg" becomes "/a.jpg" and "null" becomes "".
     */
    private ArrayList<ShippingAddressesModel> convertToShippingAddressesModel(JSONObject jsonObject) {
        ArrayList<ShippingAddressesModel> arLstShippingAddressesModel = new ArrayList<>();

        try {
            ShippingAddressesModel shippingAddressesModel = new ShippingAddressesModel();
            shippingAddressesModel.IsSelected = true;
            shippingAddressesModel.AddressGUID = jsonObject.getString("CustomerAddressGUID");
            shippingAddressesModel.ContactName = jsonObject.getString("ContactName");
            shippingAddressesModel.HouseNo = jsonObject.getString("HouseNo");
            shippingAddressesModel.BuildingNo = jsonObject.getString("Building");
            shippingAddressesModel.Street = jsonObject.getString("Street");
            shippingAddressesModel.ProvinceName = jsonObject.getString("ProvinceName");
            shippingAddressesModel.DistrictName = jsonObject.getString("DistrictName");
            shippingAddressesModel.PostCode = jsonObject.getString("PostalCode");
            shippingAddressesModel.Telephone = jsonObject.getString("MobileNo");

            String vImage1 = jsonObject.getString("Image1").replace("null", "");
            if (TextUtils.isEmpty(vImage1))
                shippingAddressesModel.Image1 = "";
            else
                shippingAddressesModel.Image1 = "/" + vImage1;

            String vImage2 = jsonObject.getString("Image2").replace("null", "");
            if (TextUtils.isEmpty(vImage2))
                shippingAddressesModel.Image2 = "";
            else
                shippingAddressesModel.Image2 = "/" + vImage2;

            String vImage3 = jsonObject.getString("Image3").replace("null", "");
            if (TextUtils.isEmpty(vImage3))
                shippingAddressesModel.Image3 = "";
            else
                shippingAddressesModel.Image3 = "/" + vImage3;


            arLstShippingAddressesModel.add(shippingAddressesModel);
        } catch (Exception ex) {
            Log.e("", " ex = " + ex.toString());
        }

        return arLstShippingAddressesModel;
    }

    String[] type_payment;
    Spinner spnTypePayment;

    /**
     * Builds one label per sale from the first name, the last name, fixed text and the employee
     * id. The array keeps the order of arLstSaleInfo, so a spinner position indexes straight into
     * that list.
     */
    public String[] convertSales() {

        String[] temp = new String[arLstSaleInfo.size()];
        for (int i = 0; i < arLstSaleInfo.size(); i++) {
            temp[i] = arLstSaleInfo.get(i).SaleName + " " + arLstSaleInfo.get(i).SaleLastName +
                    " - รหัสพนักงาน " + arLstSaleInfo.get(i).SaleEmployeeId;
        }
        return temp;
    }

    ArrayList<ContentValues> arLstCVTypePayment = new ArrayList<>();

    /**
     * Copies the customer fields in order. The first missing key stops the copying and returns the
     * model with the remaining fields unset. The single "Telephones" string becomes a one-entry
     * phone list. The billing address is the same string as the address.
     */
    private CustomerInfoModel ConvertToCustomerInfo(JSONObject jsonObject) {
        CustomerInfoModel customerInfoModel = new CustomerInfoModel();
        try {
            customerInfoModel.customerGUID = jsonObject.getString("CustomerGUID");
            customerInfoModel.scg_id = jsonObject.getString("SCGID");
            customerInfoModel.name = jsonObject.getString("CustomeName");
            customerInfoModel.customerCode = jsonObject.getString("CustomeCode");
            customerInfoModel.idValue = jsonObject.getString("IdValue");

            ArrayList<TelephoneModel> arLstPhone = new ArrayList<>();
            arLstPhone.clear();

            TelephoneModel phone = new TelephoneModel();
            phone.Value = jsonObject.getString("Telephones");
            arLstPhone.add(phone);
            customerInfoModel.telephoneModel = arLstPhone;

            customerInfoModel.fax = jsonObject.getString("Fax");
            customerInfoModel.email = jsonObject.getString("Email");
            customerInfoModel.LineId = jsonObject.getString("LineId");

            String HouseNo = jsonObject.getString("HouseNo");
            String Building = jsonObject.getString("Building");
            String Street = jsonObject.getString("Street");
            String SubDistrictName = jsonObject.getString("SubDistrictName");
            String DistrictName = jsonObject.getString("DistrictName");
            String ProvinceName = jsonObject.getString("ProvinceName");
            String PostalCode = jsonObject.getString("PostalCode");

            customerInfoModel.amphur_id = jsonObject.getString("DistrictId");
            customerInfoModel.province_id = jsonObject.getString("ProvinceId");
            customerInfoModel.zipcode = jsonObject.getString("PostalId");
            customerInfoModel.postal_id = jsonObject.getString("PostalCode");
            customerInfoModel.amphur_id = jsonObject.getString("DistrictId");

            // Joins seven address parts with single spaces, from house number through postal code.
            customerInfoModel.address = HouseNo + " " + Building + " " + Street + " " + SubDistrictName +
                    " " + DistrictName +
                    " " + ProvinceName +
                    " " + PostalCode;

            customerInfoModel.addressBilling = customerInfoModel.address;

            customerInfoModel.Remark = jsonObject.getString("Remark");
        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }
        return customerInfoModel;
    }

    /**
     * Looks up the sale info container and its spinner.
     */
    private void initialSaleInfo() {
        vSaleInfo = findViewById(R.id.layout_sale_info);

        spnSale = (Spinner) findViewById(R.id.spnSale);
    }

    /**
     * Runs its body only once per activity, while saleInfoAdapter is still null. The spinner is
     * disabled and stripped of its background, so it only displays the sale. spnSaleInfo, tvDealer
     * and cvDealer must be assigned before this is called.
     */
    private void bindSaleInfo() {
        if (saleInfoAdapter == null) {
            if (arLstSaleInfo != null) {
                spnSaleInfo.setEnabled(false);
                spnSaleInfo.setBackground(null);
                saleInfoAdapter = utils.getAdapter(spnSaleInfo, convertSales());

                if (dealerInfoModel != null) {
                    // Dealer name, address and a labelled mobile number, each on its own line.
                    String vDealerInfo = dealerInfoModel.DealerName + "\n" + dealerInfoModel.DealerAddress + "\nเบอร์โทรศัพท์: " + dealerInfoModel.DealerMobileNo;
                    tvDealer.setText(vDealerInfo);
                    cvDealer.setVisibility(View.VISIBLE);
                } else {
                    cvDealer.setVisibility(View.GONE);
                }

                spnSaleInfo.setAdapter(saleInfoAdapter);
                spnSaleInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A selection is copied only when the cart already has a sale info.
                        // Otherwise the cart's value is left as it is.
                        if (ShareData.cartModel.saleInfoModel != null)
                            ShareData.cartModel.saleInfoModel = arLstSaleInfo.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else Log.e("", "sales== null");
        }
    }

    /**
     * Every view is looked up inside layout_result_bill, so that container must exist in the
     * tablet layout. This must run before blindData.
     */
    private void initialResultBill() {
        layout_result_bill = (LinearLayout) findViewById(R.id.layout_result_bill);
        tvTypePayment = (TextView) layout_result_bill.findViewById(R.id.tvTypePayment);
        tvSpecialDiscount = (TextView) layout_result_bill.findViewById(R.id.tvSpecialDiscount);
        tvTotalPoint = (TextView) layout_result_bill.findViewById(R.id.tvTotalPoint);
        flSpecialDiscount = (FrameLayout) layout_result_bill.findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = (FrameLayout) layout_result_bill.findViewById(R.id.flSpecialDiscountBill);
        flTotalDiscountAmount = (FrameLayout) layout_result_bill.findViewById(R.id.flTotalDiscountAmount);

        llRootDiscountAdditional = (LinearLayout) layout_result_bill.findViewById(R.id.llRootDiscountAddition);
        llRootDiscountAllItem = (LinearLayout) layout_result_bill.findViewById(R.id.llRootDiscountAllItem);

        tvTotalAmount = (TextView) layout_result_bill.findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = (TextView) layout_result_bill.findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = (TextView) layout_result_bill.findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = (TextView) layout_result_bill.findViewById(R.id.tvNetOrderAmountBeforeTax);
        tvTaxAmount = (TextView) layout_result_bill.findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = (TextView) layout_result_bill.findViewById(R.id.tvNetOrderAmount);
        tvSpecialDiscountBill = (TextView) layout_result_bill.findViewById(R.id.tvSpecialDiscountBill);
        tvAdditionalSpecialDiscountBill = (TextView) layout_result_bill.findViewById(R.id.tvAdditionalSpecialDiscountBill);
    }

    /**
     * Fills the bill summary views from the cart's summary and items. It is called only on
     * tablets, after initialResultBill.
     */
    public void blindData(CartModel cartModel) {

        // The bill-level additional discount row follows IsOrderAdditionalDiscount.
        if (cartModel.orderSummaryInfoModel.IsOrderAdditionalDiscount) {
            flSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            flSpecialDiscountBill.setVisibility(View.GONE);
        }

        // show the item discount row when any item has an additional discount
        flSpecialDiscount.setVisibility(View.GONE);
        for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
            if (cartModel.arLstProductModel.get(i).IsItemAdditionalDiscount) {
                flSpecialDiscount.setVisibility(View.VISIBLE);
                break;
            }
        }

        // tvTotalPoint may be absent from the layout. When it is present, its parent row is made
        // visible in both branches.
        if (tvTotalPoint != null) {
            // Uses the server's total points when positive. Otherwise it sums
            // PromotionEarnPointPerUnit times the quantity across items, so 5 points on 2 units
            // and 3 on 1 show as 13.
            if (cartModel.orderSummaryInfoModel.TotalPromotionEarnPoints > 0) {
                int point = cartModel.orderSummaryInfoModel.TotalPromotionEarnPoints;
                tvTotalPoint.setText(point + " คะแนน");
                ((ViewGroup) tvTotalPoint.getParent()).setVisibility(View.VISIBLE);
            } else {
                int point = 0;
                for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
                    point += cartModel.arLstProductModel.get(i).PromotionEarnPointPerUnit * cartModel.arLstProductModel.get(i).amount;
                }

                tvTotalPoint.setText(point + "  คะแนน");
                ((ViewGroup) tvTotalPoint.getParent()).setVisibility(View.VISIBLE);
            }
        }
        // The raw float is shown through string concatenation without formatting, so 50 appears as
        // "50.0".
        tvAdditionalSpecialDiscountBill.setText("" + cartModel
                .orderSummaryInfoModel.OrderAdditionalDiscountAmount);

        tvTypePayment.setText(cartModel.orderSummaryInfoModel.PaymentTypeName);
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(this, Double.valueOf(cartModel
                .orderSummaryInfoModel
                .TotalDeliveryAmount)) + " บาท ");

        double netBeforeTax = cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax;
        double vat = cartModel.orderSummaryInfoModel.TaxAmount;
        // The displayed net total is before-tax plus tax computed here, not NetOrderAmount. 1000
        // plus 70 shows as 1070.
        tvNetOrderAmount.setText(FormatNumber.formatNum(this, Double.valueOf(netBeforeTax + vat)) + " บาท");
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(this, Double.valueOf(netBeforeTax)) + " บาท");
        tvTaxAmount.setText(FormatNumber.formatNum(this, Double.valueOf(vat)) + " บาท ");
        tvTotalAmount.setText(FormatNumber.formatNum(this, Double.valueOf(cartModel
                .orderSummaryInfoModel
                .TotalAmount)) + " บาท ");

        // The total discount row is hidden when the discount is zero or negative.
        if (cartModel.orderSummaryInfoModel.TotalDiscountAmount > 0) {
            tvTotalDiscountAmount.setText(FormatNumber.formatNum(this, Double.valueOf(cartModel
                    .orderSummaryInfoModel
                    .TotalDiscountAmount)) + " บาท ");
            flTotalDiscountAmount.setVisibility(View.VISIBLE);
        } else {
            flTotalDiscountAmount.setVisibility(View.GONE);
        }

        // Sums the item-level additional discounts, so items with 10 and 5 show 15.
        double itemAdditionalDiscount = 0;
        for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
            itemAdditionalDiscount += cartModel.arLstProductModel.get(i).ItemAdditionalDiscountAmount;
        }
        tvSpecialDiscount.setText(FormatNumber.formatNum(this, Double.valueOf(itemAdditionalDiscount)) + " บาท ");
        // The bill special discount is TotalAmount minus NetOrderAmountBeforeTax. 1200 - 1000
        // shows 200, and zero or a negative result hides the view.
        double tempSpecialDiscountBill = cartModel.orderSummaryInfoModel.TotalAmount - netBeforeTax;
        if (tempSpecialDiscountBill > 0) {
            tvSpecialDiscountBill.setText(FormatNumber.formatNum(this, Double.valueOf(tempSpecialDiscountBill)) + " บาท ");
            tvSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            tvSpecialDiscountBill.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and other results are not passed to the superclass.
        // Request codes 235 and 234 both decode the picked image and forward it to slipEvent,
        // while any other code goes to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 235:
                    bmp = ImagePicker.getImageFromResult(this, resultCode, data);
                    if (slipEvent != null)
                        slipEvent.getSlip(bmp);
                    break;
                case 234:
                    bmp = ImagePicker.getImageFromResult(this, resultCode, data);
                    if (slipEvent != null)
                        slipEvent.getSlip(bmp);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }
}
