/*
 * Shows the order summary step. onCreate takes the cart from ShareData and starts two requests at
 * once. The first posts the cart to the additional-discount check; its reply rewrites each product
 * line and the order totals in cartModel, then builds the list adapter and, on tablets, the bill
 * panel and seller spinner. The second request loads the seller list, which feeds the spinner or
 * the adapter, whichever exists when it arrives. The Next button checks that a seller is chosen
 * (skipped for PrompPlus) and may confirm before calling submit(1, null); the Save button always
 * confirms before calling submit(0, null).
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.HightLight;
import fenvolix.com.android.adapter.SummarizeOrderAdapter;
import fenvolix.com.android.model.BillModel;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.DealerInfoModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.object.FormatNumber;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class SummarizeOrderActivity extends BaseOnActivity {

    LinearLayout llMenu, llStatus, llStatusInfo, layout_result_bill;
    TextView tvTotalPoint, tvSpecialDiscount, tvTypePayment;
    LinearLayout llRootDiscountAdditional, llRootDiscountAllItem;
    RecyclerView recyclerView;
    Activity mActivity;
    ImageView ivStep, ivBack;
    Button btnNext, btnSave;
    SummarizeOrderAdapter adapter;
    private TextView tvDealer;
    TextView tvNavigator;
    Bundle bundle;
    TextView tvTotalAmount, tvTotalDiscountAmount, tvTotalDeliveryAmount, tvNetOrderAmountBeforeTax,
            tvTaxAmount, tvNetOrderAmount, tvSpecialDiscountBill, tvAdditionalSpecialDiscountBill;
    FrameLayout flTotalDiscountAmount, flSpecialDiscount, flSpecialDiscountBill;
    BillModel billModel;
    CartModel cartModel;
    private ProgressDialog progressDialog;
    CustomerInfoModel customerInfoModel;
    private Dialog dialog;
    private DealerInfoModel dealerInfoModel;
    /**
     * Read and written nowhere in this class.
     */
    private int screenOrientation;
    /**
     * Seller list from the seller-list request. convertToModel puts a placeholder at index 0, so
     * spinner positions and convertSales labels line up with these indices. It stays empty until
     * that response is parsed.
     */
    ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();
    private ScrollView scrollView;
    private View vSaleInfo, vLineSaleInfoError;
    TextView tvErrorSaleInfo;
    private HightLight saleInfoAdapter;
    private Spinner spnSaleInfo;
    private CardView cvDealer, cvSale;
    /**
     * Copied from the intent extras in onCreate. In initialValue an empty tab means the normal
     * editable summary, while "TAB_PURCHASE" and "TAB_QUOTATION" switch to a status view.
     */
    private String tab = "", nameClass = "";
    private final String KEY_CART_MODEL = "cartModel";
    private final String KEY_TAB = "tab";
    private final String KEY_NAME_CLASS = "nameClass";

    /**
     * Set from DealerInfo in the discount response. While false, including before that response
     * arrives, Next submits at once without a confirm dialog.
     */
    private boolean IsConfirmMessage = false;
    /**
     * Server text for the Next confirm dialog. It is shown only in PrompPlus mode.
     */
    protected String confirmMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_summarize_order);

        // The saved state only drives this log line. No order data is restored from it, because
        // the cart always comes from ShareData.
        if(savedInstanceState == null){
            Log("savedInstanceState == null");
        }else {
            Log("saveState = " + savedInstanceState.getBoolean("saveState"));
        }

        mActivity = this;
        // cartModel is assigned only when the intent carries extras, and it takes the shared
        // ShareData.cartModel object rather than anything stored in the bundle.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            cartModel = ShareData.cartModel;
            if (extra.containsKey(KEY_TAB)) {
                tab = extra.getString(KEY_TAB);
            }
            if (extra.containsKey(KEY_NAME_CLASS)) {
                nameClass = extra.getString(KEY_NAME_CLASS);
            }
        }

        // initial must run before callCheckAdditionDiscount, because it creates the progressDialog
        // that the request shows and its callbacks dismiss.
        initial();
        initialEvent();

        callCheckAdditionDiscount();

        Log.e(this.getClass().getName() + " -->channel", "ShareData.customerModel.channel = " + ShareData.customerModel.channel);
    }

    private void initial() {
        btnNext = findViewById(R.id.btnNext);
        btnSave = findViewById(R.id.btnSave);
        btnSave.setText("บันทึก" + getMenuByTypeUser(-2));
        btnNext.setText("ยืนยันสั่งซื้อ");

        LinearLayout llTypeLogistic = findViewById(R.id.llTypeLogistic);
        if (llTypeLogistic != null) {
            llTypeLogistic.setVisibility(View.GONE);
        }

        recyclerView = findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        ivStep = findViewById(R.id.ivStep);
        ivBack = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        llMenu = findViewById(R.id.llMenu);
        llStatus = findViewById(R.id.llStatus);
        llStatusInfo = findViewById(R.id.llStatusInfo);
        tvNavigator = findViewById(R.id.tvNavigator);
        tvDealer = findViewById(R.id.tvDealer);
        spnSaleInfo = findViewById(R.id.spnSale);
        cvDealer = findViewById(R.id.cvDealer);
        cvSale = findViewById(R.id.cvSale);

        billModel = new BillModel();
        customerInfoModel = new CustomerInfoModel();

        // The step image differs between PrompPlus and the normal flow.
        if (this.isPrompPlus()) {
            ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_sub_3));
        } else {
            ivStep.setImageDrawable(getResources().getDrawable(R.drawable.ic_step_3));
        }

        Log.e("", "paymentTypeCode = " + ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode);

        progressDialog = new ProgressDialog(SummarizeOrderActivity.this);

        // These four views exist only in the tablet layout. On phones they stay null, which is why
        // isValidate touches them only behind isTablet().
        if (isTablet()) {
            vSaleInfo = findViewById(R.id.layout_sale_info);
            scrollView = findViewById(R.id.scrollView);
            vLineSaleInfoError = findViewById(R.id.vLineSaleInfo);
            tvErrorSaleInfo = findViewById(R.id.tvErrorSaleInfo);
        }
    }

    /**
     * Both requests start together and their replies can arrive in either order. Only the discount
     * request's callbacks dismiss the progress dialog; the seller-list request never touches it.
     */
    private void callCheckAdditionDiscount() {
        progressDialog.show();
        checkAdditionDiscount();
        getGetDealerSellerList();
    }

    private void initialEvent() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // PrompPlus orders skip the seller check entirely. Otherwise isValidate must pass,
                // and it also shows the error state when it fails.
                if (isPrompPlus() || isValidate()) {
                    if (IsConfirmMessage) {
                        dialog = new Dialog(SummarizeOrderActivity.this, R.style.dialog_theme);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The dialog is 80% of the screen width, so on a 1080-pixel screen it is
                        // (int) 864.0 = 864 pixels wide, with height set by its content.
                        dialog.getWindow().setLayout((int) (getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.setContentView(R.layout.dialog_alert);

                        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                        TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                        TextView tvTitle = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                        TextView tvMessage = dialog.findViewById(R.id.tvMessage);

                        // Outside PrompPlus the title and message keep whatever text the
                        // dialog_alert layout defines.
                        if (isPrompPlus()) {
                            tvMessage.setText(confirmMessage);
                            tvTitle.setText("");
                        }

                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The first argument is 1 here and 0 on the Save path. The dialog
                                // is dismissed after submit returns.
                                submit(1, null);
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
                    } else {
                        submit(1, null);
                    }
                } else {
                    return;
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Save always asks for confirmation, with a title and message chosen by mode. The
                // flag IsConfirmMessage plays no part here.
                dialog = new Dialog(SummarizeOrderActivity.this, R.style.dialog_theme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout((int) (getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(R.layout.dialog_alert);

                TextView tvCancel = dialog.findViewById(R.id.tvCancel);
                TextView tvConfirm = dialog.findViewById(R.id.tvConfirm);
                TextView tvTitle = dialog.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                TextView tvMessage = dialog.findViewById(R.id.tvMessage);
                if (SummarizeOrderActivity.this.isPrompPlus()) {
                    tvTitle.setText("ยืนยันการบันทึกใบสั่งซื้อ");
                    tvMessage.setText("ยืนยันการบันทึกใบสั่งซื้อ หรือไม่ ?");
                } else {
                    tvTitle.setText("ยืนยันการบันทึกใบเสนอราคา");
                    tvMessage.setText("ต้องการบันทึกข้อมูลในตะกร้าเป็นใบเสนอราคาหรือไม่ ?");
                }
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // After submit, an analytics event is sent whose category names the mode;
                        // the event is the same for both modes apart from that.
                        submit(0, null);
                        if (isPrompPlus()) {
                            BaseOnActivity.getInstance().tracker("PROMPT PLUS", "QUOTATION", "create");
                        } else {
                            BaseOnActivity.getInstance().tracker("PROMPT", "QUOTATION", "create");
                        }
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
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns false when the cart has no seller model, or when its SaleGUID is null or empty. On
     * tablets a failure shows the error text, turns the divider red and scrolls to the bottom of
     * the seller block; a success resets both.
     */
    private boolean isValidate() {
        boolean isValidate = true;
        // When saleInfoModel is null, phones get no visual feedback; only the empty-GUID branch
        // scrolls the phone list.
        if (ShareData.cartModel.saleInfoModel == null) {
            if (isTablet()) {
                tvErrorSaleInfo.setVisibility(View.VISIBLE);
                vLineSaleInfoError.setBackgroundColor(getResources().getColor(R.color.red));
                if (scrollView != null && vSaleInfo != null) {
                    scrollView.scrollTo(0, vSaleInfo.getBottom());
                }
            }
            isValidate = false;
        } else {
            if (TextUtils.isEmpty(ShareData.cartModel.saleInfoModel.SaleGUID)) {
                if (isTablet()) {
                    tvErrorSaleInfo.setVisibility(View.VISIBLE);
                    vLineSaleInfoError.setBackgroundColor(getResources().getColor(R.color.red));
                    if (scrollView != null && vSaleInfo != null) {
                        scrollView.scrollTo(0, vSaleInfo.getBottom());
                    }
                } else {
                    // Scrolls to the last row of the summary list. With 5 rows the index is 4;
                    // with no adapter, because the discount reply was not parsed, it is -1 and
                    // nothing scrolls.
                    int index = adapter == null ? -1 : adapter.getItemCount() - 1;
                    if (index > -1) {
                        recyclerView.smoothScrollToPosition(index);
                    }
                }
                isValidate = false;
            }
        }

        if (isTablet() && isValidate) {
            vLineSaleInfoError.setBackgroundColor(getResources().getColor(R.color.dark_grey));
            tvErrorSaleInfo.setVisibility(View.GONE);
        }
        return isValidate;
    }

    /**
     * Reverses the order of three dash-separated parts, so "x-y-z" becomes "z-y-x". Parts after
     * the third are dropped. With fewer than three parts the array index throws, the catch logs
     * it, and "" is returned, the same result as for empty input.
     */
    private String convertDate(String date) {

        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String dateResult = "";
        try {
            String[] mDate = date.split("-");
            dateResult = mDate[2] + "-" + mDate[1] + "-" + mDate[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateResult;
    }

    /**
     * Builds the request from five helper-produced sections and posts it. Building errors are
     * caught below, where they dismiss the progress dialog and are logged.
     */
    private void checkAdditionDiscount() {
        try {
            JSONObject jsonObject = new JSONObject();

            // CartInfo is built from ShareData.cartModel, while OrderSummaryInfo uses the
            // cartModel field. These are the same object only when onCreate saw intent extras.
            jsonObject.put("CartInfo", getSaleProductList(ShareData.cartModel, 1));
            jsonObject.put("PaymentType", getPaymentType());
            jsonObject.put("OrderSummaryInfo", getOrderSummaryInfo(cartModel));
            jsonObject.put("CustomerInfo", getCustomerInfo(false));
            jsonObject.put("DealerInfo", getDealerInfo());

            ApiManager.ApiMangerParams param = new ApiManager.ApiMangerParams();
            param.url = ApiHelper.URL_CHECK_ORDER_ADDITIONAL_DISCOUNT;
            param.jRequest = jsonObject;
            // The ApiManager dialog is turned off because callCheckAdditionDiscount already shows
            // this activity's own progressDialog.
            param.isShowDialog = false;
            param.isFinishActivity = true;

            ApiManager service = new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jObj) {
                    Log.e("", "onSuccess(JSONObject jResponse) = " + jObj.toString());
                    try {

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        CustomerInfoModel tempCustomerInfoModel = cartModel.customerInfoModel;

                        JSONObject jObjCartInfo = jObj.getJSONObject("CartInfo");
                        JSONArray jArrProduct = jObjCartInfo.getJSONArray("SaleProductList");

                        // Response rows are matched to cart products by position, not by GUID. If
                        // the response has more rows than the cart, get(i) throws and control
                        // jumps to the catch, leaving earlier rows already updated.
                        for (int i = 0; i < jArrProduct.length(); i++) {
                            ProductModel productModel = cartModel.arLstProductModel.get(i);
                            productModel.productGUID = jArrProduct.getJSONObject(i).getString("ProductGUID");
                            productModel.nameProduct = jArrProduct.getJSONObject(i).getString("ProductName");
                            productModel.amount = jArrProduct.getJSONObject(i).getInt("SaleQuantity");
                            // ShippingPoint is the only optional key here. Any other missing key
                            // throws a JSONException, which ends the update partway through.
                            if(jArrProduct.getJSONObject(i).has("ShippingPoint")){
                                productModel.ShippingPointCode = jArrProduct.getJSONObject(i).getString("ShippingPoint") ;
                            }
                            productModel.IsItemDiscount = jArrProduct.getJSONObject(i).getBoolean("IsItemDiscount");
                            productModel.PercentDiscount = (float) jArrProduct.getJSONObject(i).getDouble("PercentDiscount");
                            productModel.AmountDiscount = (float) jArrProduct.getJSONObject(i).getDouble("AmountDiscount");
                            productModel.TotalItemDiscount = (float) jArrProduct.getJSONObject(i).getDouble("TotalItemDiscount");
                            productModel.DeliveryAmount = (float) jArrProduct.getJSONObject(i).getDouble("DeliveryAmount");
                            productModel.TargetDeliveryDate = jArrProduct.getJSONObject(i).getString("TargetDeliveryDate");
                            productModel.IsItemAdditionalDiscount = jArrProduct.getJSONObject(i).getBoolean("IsItemAdditionalDiscount");
                            productModel.ItemAdditionalDiscountAmount = (float) jArrProduct.getJSONObject(i).getDouble("ItemAdditionalDiscountAmount");
                            cartModel.arLstProductModel.set(i, productModel);
                        }

                        JSONObject jsonOrderSummary = jObj.getJSONObject("OrderSummaryInfo");
                        cartModel.orderSummaryInfoModel.TotalAmount = (float) jsonOrderSummary.getDouble("TotalAmount");
                        cartModel.orderSummaryInfoModel.TotalDiscountAmount = (float) jsonOrderSummary.getDouble("TotalDiscountAmount");
                        cartModel.orderSummaryInfoModel.TotalDeliveryAmount = (float) jsonOrderSummary.getDouble("TotalDeliveryAmount");

                        cartModel.orderSummaryInfoModel.PercentOrderDiscount = (float) jsonOrderSummary.getDouble("PercentOrderDiscount");
                        cartModel.orderSummaryInfoModel.OrderDiscountAmount = (float) jsonOrderSummary.getDouble("OrderDiscountAmount");
                        cartModel.orderSummaryInfoModel.TotalOrderDiscount = (float) jsonOrderSummary.getDouble("TotalOrderDiscount");

                        cartModel.orderSummaryInfoModel.OrderAdditionalDiscountAmount = (float) jsonOrderSummary.getDouble("OrderAdditionalDiscountAmount");
                        cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax = (float) jsonOrderSummary.getDouble("NetOrderAmountBeforeTax");

                        cartModel.orderSummaryInfoModel.TaxRate = (float) jsonOrderSummary.getDouble("TaxRate");
                        cartModel.orderSummaryInfoModel.TaxAmount = (float) jsonOrderSummary.getDouble("TaxAmount");
                        cartModel.orderSummaryInfoModel.NetOrderAmount = (float) jsonOrderSummary.getDouble("NetOrderAmount");
                        cartModel.orderSummaryInfoModel.IsOrderAdditionalDiscount = jsonOrderSummary.getBoolean("IsOrderAdditionalDiscount");

                        JSONObject jsonObjPaymentType = jObj.getJSONObject("PaymentType");
                        cartModel.orderSummaryInfoModel.PaymentTypeCode = jsonObjPaymentType.getString("PaymentTypeCode");
                        cartModel.orderSummaryInfoModel.PaymentTypeName = jsonObjPaymentType.getString("PaymentTypeName");

                        JSONObject jsonDealerInfo = jObj.getJSONObject("DealerInfo");
                        // DealerInfo carries both the confirm flag and its message for the Next
                        // button. getJSONObject throws if the key is absent, so the has check
                        // below never sees a missing DealerInfo.
                        IsConfirmMessage = jsonDealerInfo.getBoolean("IsConfirmMessage");
                        confirmMessage = jsonDealerInfo.getString("ConfirmMessage");

                        if (jObj.has("DealerInfo") && !jObj.isNull("DealerInfo")) {
                            dealerInfoModel = ConvertToDealerInfo(jObj.getJSONObject("DealerInfo"));
                        }
                        cartModel.customerInfoModel = tempCustomerInfoModel;

                    } catch (Exception e) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Log.e("", "ex = " + e.toString());
                    }
                    // The adapter is built and the discount popup checked even after a parsing
                    // exception, using whatever values were updated before it. The other three
                    // callbacks never call initialValue, so on those paths the list gets no
                    // adapter.
                    initialValue();

                    showItemAdditionDiscount();

                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String JSONString) {
                    Log.e("", "String response = " + JSONString);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onUpdateView(JSONObject jObj) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                @Override
                public void onFail(JSONObject jObj) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
            service.doPostRequest(param);
        } catch (Exception ex) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Log.e("", ex.toString() + "");
        }

    }

    /**
     * Collects every product with the flag set and a positive amount, then the order-level extra
     * discount, into one popup. For a single product with an amount of 50f the text is its name, a
     * newline, the label, then "50.0" from float concatenation and the currency word.
     */
    private void showItemAdditionDiscount() {
        String mMsg = "";
        for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
            if (cartModel.arLstProductModel.get(i).IsItemAdditionalDiscount && cartModel.arLstProductModel.get(i).ItemAdditionalDiscountAmount > 0) {
                mMsg += cartModel.arLstProductModel.get(i).nameProduct + "\n";
                mMsg += "มีส่วนลดเพิ่มหน้าร้าน ";
                mMsg += cartModel.arLstProductModel.get(i).ItemAdditionalDiscountAmount + " บาท";
            }
        }
        // The order-level line is added after two newlines, and only when both the flag is set and
        // the amount is above zero.
        if (cartModel.orderSummaryInfoModel.IsOrderAdditionalDiscount && cartModel.orderSummaryInfoModel.OrderAdditionalDiscountAmount > 0) {
            mMsg += "\n\nส่วนลดท้ายบิลเพิ่มหน้าร้าน ";
            mMsg += cartModel.orderSummaryInfoModel.OrderAdditionalDiscountAmount + " บาท";
        }

        // No dialog is shown when nothing qualified, because mMsg stays "".
        if (!TextUtils.isEmpty(mMsg)) {
            Dialog dialogAlert = new Dialog(this, R.style.dialog_theme);
            dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogAlert.getWindow().setLayout((int) (getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogAlert.setContentView(R.layout.dialog_alert);

            TextView tvMessage = dialogAlert.findViewById(R.id.tvMessage);
            tvMessage.setText(mMsg);

            TextView tvTitle = dialogAlert.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
            tvTitle.setText("แจ้งส่วนลดเพิ่มหน้าร้าน");

            TextView tvConfirm = dialogAlert.findViewById(R.id.tvConfirm);
            TextView tvCancel = dialogAlert.findViewById(R.id.tvCancel);
            if (tvConfirm != null) {
                tvConfirm.setText("ตกลง");
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogAlert.dismiss();
                    }
                });
            }

            if (tvCancel != null) {
                tvCancel.setVisibility(View.GONE);
            }

            // The cancel button is hidden and back or outside taps are disabled, so the confirm
            // button is the only way to close the dialog.
            dialogAlert.setCancelable(false);
            dialogAlert.show();
        }
    }

    /**
     * Gson reads the list, then a new model whose only field set is SaleName is inserted at index
     * 0 as the spinner prompt. If Gson throws, the empty list created at the top is returned
     * instead.
     */
    private ArrayList<SaleInfoModel> convertToModel(String content) {
        ArrayList<SaleInfoModel> arLstData = new ArrayList<>();
        try {
            Type type = new TypeToken<List<SaleInfoModel>>() {
            }.getType();
            arLstData = new Gson().fromJson(content, type);

            SaleInfoModel saleInfoModel = new SaleInfoModel();
            saleInfoModel.SaleName = "กรุณาระบุ";
            arLstData.add(0, saleInfoModel);

        } catch (Exception ex) {
            Log(" ex = " + ex.toString());
        }
        return arLstData;
    }

    /**
     * No request body is set. The reply is handled in the String callback; the JSONObject, update
     * and fail callbacks do nothing.
     */
    private void getGetDealerSellerList() {

        ApiManager.ApiMangerParams param = new ApiManager.ApiMangerParams();
        param.url = ApiHelper.URL_GET_PROMPT_SALES_LIST;
        param.isShowDialog = false;

        ApiManager service = new ApiManager(this, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jObj) {

            }

            @Override
            public void onSuccess(String JSONString) {
                try {
                    // The body is parsed as a JSON array and turned back into a string for Gson.
                    // If parsing fails, the list keeps its previous contents and the error is
                    // logged.
                    JSONArray jsonArray = new JSONArray(JSONString);
                    arLstSaleInfo = convertToModel(jsonArray.toString());
                    // On a phone the list is handed to the adapter through setSales if it
                    // already exists; otherwise it gets the list when initialValue runs.
                    if (isTablet()) {
                        saleInfoAdapter = null;
                        bindSaleInfo();
                    } else if (adapter != null) {
                        adapter.setSales(arLstSaleInfo, dealerInfoModel);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    Log.e("", "ex = " + ex.toString());
                }
            }

            @Override
            public void onUpdateView(JSONObject jObj) {

            }

            @Override
            public void onFail(JSONObject jObj) {

            }
        });
        service.doPostRequest(param);
    }

    /**
     * Called only from the discount success callback. Each call builds a fresh adapter and
     * reattaches it, so the list always reflects the latest cartModel values.
     */
    private void initialValue() {
        adapter = new SummarizeOrderAdapter(this);
        // This tab value is temporary: both branches below replace it, with the tab extra or with
        // "".
        adapter.setCurrentTab(this.getClass().getName());
        adapter.setItem(cartModel);
        adapter.setBill(cartModel.orderSummaryInfoModel);
        adapter.setCustomerInfo(customerInfoModel);
        // arLstSaleInfo may still be empty here if the seller list has not arrived. The
        // seller-list callback then passes the list to this adapter through setSales.
        adapter.setSales(arLstSaleInfo, dealerInfoModel);
        adapter.setOrderSubDealer(true);

        // On tablets the bill panel is bound from ShareData.cartModel, while the adapter above
        // uses cartModel.
        if (isTablet()) {
            if (spnSaleInfo != null) {
                initialResultBill();
                blindData(ShareData.cartModel);
                bindSaleInfo();
            }
        }

        // Any non-empty tab hides navigation and turns on edit mode, including tab values other
        // than the two handled below, which get no status view.
        if (!TextUtils.isEmpty(tab)) {
            adapter.setCurrentTab(tab);
            if (tab.equals("TAB_PURCHASE")) {
                tvNavigator.setText(cartModel.idPurchase);
                ivBack.setVisibility(View.GONE);
                llMenu.setVisibility(View.GONE);
                ivStep.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);

                llStatusInfo.setVisibility(View.VISIBLE);
                llStatusInfo.removeAllViews();

                View viewInfo;
                // statusSend picks the success or failure layout. Only the failure layout gets a
                // retry button, which opens ResultPurchaseActivity.
                if (cartModel.statusSend) {
                    viewInfo = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_purchase_success, null);
                    TextView tvDate = viewInfo.findViewById(R.id.tvDate);
                    tvDate.setText(cartModel.dateTime);
                } else {
                    viewInfo = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_purchase_faile, null);
                    TextView tvDate = viewInfo.findViewById(R.id.tvDate);
                    tvDate.setText(cartModel.dateTime);
                    Button btnTryAgain = viewInfo.findViewById(R.id.btnTryAgain);
                    btnTryAgain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SummarizeOrderActivity.this, ResultPurchaseActivity.class);
                            startActivity(intent);
                        }
                    });
                }

                llStatusInfo.addView(viewInfo);

            } else if (tab.equals("TAB_QUOTATION")) {
                tvNavigator.setText(cartModel.idPurchase);
                ivBack.setVisibility(View.GONE);
                llMenu.setVisibility(View.GONE);
                ivStep.setVisibility(View.GONE);
                llStatus.setVisibility(View.VISIBLE);

                llStatusInfo.setVisibility(View.VISIBLE);
                llStatusInfo.removeAllViews();

                View viewInfo = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_quatation, null);
                TextView tvDate = viewInfo.findViewById(R.id.tvDate);
                tvDate.setText(cartModel.dateTime);

                Button btnPurchase = viewInfo.findViewById(R.id.btnPurchase);
                btnPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SummarizeOrderActivity.this, ResultPurchaseActivity.class);
                        startActivity(intent);
                    }
                });
                llStatusInfo.addView(viewInfo);
            }
            adapter.setEditMode(true);
        } else {
            llStatus.setVisibility(View.GONE);
            llStatusInfo.setVisibility(View.GONE);
            adapter.setEditMode(false);
            adapter.setCurrentTab("");
        }


        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Looks up every bill view inside layout_result_bill. It must run before blindData, which uses
     * these fields without null checks, apart from tvTotalPoint.
     */
    private void initialResultBill() {
        layout_result_bill = findViewById(R.id.layout_result_bill);
        tvTypePayment = layout_result_bill.findViewById(R.id.tvTypePayment);
        tvSpecialDiscount = layout_result_bill.findViewById(R.id.tvSpecialDiscount);
        tvTotalPoint = layout_result_bill.findViewById(R.id.tvTotalPoint);

        flSpecialDiscount = layout_result_bill.findViewById(R.id.flSpecialDiscount);
        flSpecialDiscountBill = layout_result_bill.findViewById(R.id.flSpecialDiscountBill);
        flTotalDiscountAmount = layout_result_bill.findViewById(R.id.flTotalDiscountAmount);
        llRootDiscountAdditional = layout_result_bill.findViewById(R.id.llRootDiscountAddition);
        llRootDiscountAllItem = layout_result_bill.findViewById(R.id.llRootDiscountAllItem);

        tvTotalAmount = layout_result_bill.findViewById(R.id.tvTotalAmount);
        tvTotalDiscountAmount = layout_result_bill.findViewById(R.id.tvTotalDiscountAmount);
        tvTotalDeliveryAmount = layout_result_bill.findViewById(R.id.TotalDeliveryAmount);
        tvNetOrderAmountBeforeTax = layout_result_bill.findViewById(R.id.tvNetOrderAmountBeforeTax);
        tvTaxAmount = layout_result_bill.findViewById(R.id.tvTaxAmount);
        tvNetOrderAmount = layout_result_bill.findViewById(R.id.tvNetOrderAmount);


        tvSpecialDiscountBill = layout_result_bill.findViewById(R.id.tvSpecialDiscountBill);
        tvAdditionalSpecialDiscountBill = layout_result_bill.findViewById(R.id.tvAdditionalSpecialDiscountBill);
    }

    /**
     * Fills the bill panel from the cart's summary. The order special-discount row is shown only
     * when the order flag is set; the item special-discount row is shown when any product has its
     * flag set.
     */
    public void blindData(CartModel cartModel) {

        if (cartModel.orderSummaryInfoModel.IsOrderAdditionalDiscount) {
            flSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            flSpecialDiscountBill.setVisibility(View.GONE);
        }

        // The row is hidden first, then shown by the first flagged product. The break stops the
        // loop at that product, so later items are not checked.
        flSpecialDiscount.setVisibility(View.GONE);
        for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
            if (cartModel.arLstProductModel.get(i).IsItemAdditionalDiscount) {
                flSpecialDiscount.setVisibility(View.VISIBLE);
                break;
            }
        }

        if (tvTotalPoint != null) {
            // The server total wins when it is positive. Otherwise the per-unit points of each
            // product are multiplied by its amount and added, so 3 points on 2 units and 5 on 1
            // show 11.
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

        // This value is written as raw float text without FormatNumber, so 25f shows as "25.0".
        tvAdditionalSpecialDiscountBill.setText(cartModel.orderSummaryInfoModel.OrderAdditionalDiscountAmount + "");

        tvTypePayment.setText(cartModel.orderSummaryInfoModel.PaymentTypeName);
        tvTotalDeliveryAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(cartModel.orderSummaryInfoModel.TotalDeliveryAmount)) + " บาท ");

        double mNetBeforeTax = cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax;
        double mTaxAmount = cartModel.orderSummaryInfoModel.TaxAmount;

        // The net total is recomputed as before-tax plus tax rather than read from NetOrderAmount,
        // so 100.0 and 7.0 display as the formatted form of 107.0.
        tvNetOrderAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(mNetBeforeTax + mTaxAmount)) + " บาท");
        tvNetOrderAmountBeforeTax.setText(FormatNumber.formatNum(mActivity, Double.valueOf(mNetBeforeTax)) + " บาท");
        tvTaxAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(mTaxAmount)) + " บาท ");
        tvTotalAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(cartModel.orderSummaryInfoModel.TotalAmount)) + " บาท ");

        if (cartModel.orderSummaryInfoModel.TotalDiscountAmount > 0) {
            tvTotalDiscountAmount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(cartModel.orderSummaryInfoModel.TotalDiscountAmount)) + " บาท ");
            flTotalDiscountAmount.setVisibility(View.VISIBLE);
        } else {
            flTotalDiscountAmount.setVisibility(View.GONE);
        }

        // Every product's item additional discount is summed, whether or not its
        // IsItemAdditionalDiscount flag is set.
        double itemAdditionalDiscount = 0;
        for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
            itemAdditionalDiscount += cartModel.arLstProductModel.get(i).ItemAdditionalDiscountAmount;
        }
        tvSpecialDiscount.setText(FormatNumber.formatNum(mActivity, Double.valueOf(itemAdditionalDiscount)) + " บาท ");

        // The bill discount is shown as the difference between the gross total and the net before
        // tax. For a total of 1000 and a net before tax of 900 it shows 100; a difference of zero
        // or less hides the text.
        double sub = cartModel.orderSummaryInfoModel.TotalAmount - mNetBeforeTax;
        if (sub > 0) {
            tvSpecialDiscountBill.setText(FormatNumber.formatNum(mActivity, Double.valueOf(sub)) + " บาท ");
            tvSpecialDiscountBill.setVisibility(View.VISIBLE);
        } else {
            tvSpecialDiscountBill.setVisibility(View.GONE);
        }
    }

    private void bindSaleInfo() {
        // Only a call made while saleInfoAdapter is null builds the spinner. This method is
        // reached both from initialValue and from the seller-list response, which clears the
        // adapter first so the spinner is rebuilt from the new list.
        if (saleInfoAdapter == null) {
            if (arLstSaleInfo != null) {
                // In purchase mode the spinner is disabled and its background removed, so it
                // displays the sales list produced by the PurchaseDetailActivity convertSales call
                // and cannot be changed.
                if (tab.equals("TAB_PURCHASE")) {
                    spnSaleInfo.setEnabled(false);
                    spnSaleInfo.setBackground(null);
                    saleInfoAdapter = utils.getAdapter(spnSaleInfo, ((PurchaseDetailActivity) mActivity).convertSales());

                    if (dealerInfoModel != null) {
                        String dealerInfo = dealerInfoModel.DealerName + "\n" +  dealerInfoModel.DealerAddress + "\n" + "เบอร์โทรศัพท์: " + dealerInfoModel.DealerMobileNo;
                        tvDealer.setText(dealerInfo);
                        cvDealer.setVisibility(View.VISIBLE);
                    } else {
                        cvDealer.setVisibility(View.GONE);
                    }

                } else {
                    // In PrompPlus mode no spinner adapter is built, so saleInfoAdapter stays null
                    // and setAdapter receives null. Every later call therefore runs this block
                    // again.
                    if (isPrompPlus()) {
                        if (dealerInfoModel != null) {
                            String dealerInfo = dealerInfoModel.DealerName + "\n" +  dealerInfoModel.DealerAddress + "\n" + "เบอร์โทรศัพท์: " + dealerInfoModel.DealerMobileNo;
                            tvDealer.setText(dealerInfo);
                            cvDealer.setVisibility(View.VISIBLE);
                            cvSale.setVisibility(View.GONE);
                        } else {
                            cvDealer.setVisibility(View.GONE);
                        }
                    } else {
                        cvDealer.setVisibility(View.GONE);
                        spnSaleInfo.setEnabled(true);
                        saleInfoAdapter = utils.getAdapter(spnSaleInfo, ((SummarizeOrderActivity) mActivity).convertSales());
                    }
                }

                spnSaleInfo.setAdapter(saleInfoAdapter);
                spnSaleInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes arLstSaleInfo, where 0 is the placeholder. A choice is
                        // stored in the cart only when it already holds a seller model; when
                        // saleInfoModel is null, selecting does nothing.
                        if (ShareData.cartModel.saleInfoModel != null) {
                            ShareData.cartModel.saleInfoModel = arLstSaleInfo.get(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                Log.e("", "sales== null");
            }
        }

    }

    /**
     * Builds one label per seller in list order, so spinner position i matches
     * arLstSaleInfo.get(i). Each label is the name, last name and employee id joined by the fixed
     * text shown.
     */
    public String[] convertSales() {
        String[] mSales = new String[arLstSaleInfo.size()];
        for (int i = 0; i < arLstSaleInfo.size(); i++) {
            mSales[i] = arLstSaleInfo.get(i).SaleName + " " + arLstSaleInfo.get(i).SaleLastName +
                    " - รหัสพนักงาน " + arLstSaleInfo.get(i).SaleEmployeeId;
        }
        return mSales;
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed so their windows do not outlive the activity. Nulling
        // progressDialog makes the null checks in the discount callbacks skip their dismiss if a
        // reply arrives later.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only this flag is saved, and onCreate uses it just for logging.
        outState.putBoolean("saveState", true);
    }
}
