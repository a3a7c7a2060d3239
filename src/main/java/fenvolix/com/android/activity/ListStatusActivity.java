/*
 * Shows a list of sales orders or quotations that the previous screen has already fetched, with
 * the mode chosen by the "tab" extra. onCreate reads the first-page response JSON from
 * ShareData.jsonObject and keeps it as the products string. It turns that string into a Gson model
 * list, then calls initial, initialEvent and initialValue in that order to find views, wire the
 * adapter listeners, and bind the header, total count and rows. Scrolling asks for later pages by
 * reusing the search request jRequest with a new PAGE_NUMBER and appends what comes back. While
 * the screen is alive, UpdateListStatusEvent posts on EventBus patch matching order rows in place.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.UpdateListStatusEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.ListStatusAdapter;
import fenvolix.com.android.model.QuotationListModel;
import fenvolix.com.android.model.SalesOrderListModel;
import fenvolix.com.android.object.ShareData;

public class ListStatusActivity extends BaseOnActivity {


    RecyclerView recyclerView;

    TextView tvResult;

    LinearLayout llRoot;

    LinearLayout llContainer;

    ImageView ivBack;

    ListStatusAdapter adapter;

    public final int REQUEST_REPROCESS_SALE_ORDER = 999;

    /**
     * Only the list that matches the mode is filled: arLstModel when the tab is purchase,
     * arLstModelQuotation otherwise; the other stays null.
     */
    ArrayList<SalesOrderListModel> arLstModel;
    ArrayList<QuotationListModel> arLstModelQuotation;

    /**
     * products holds the whole first-page response as text, and is parsed again later to read
     * PAGE_SIZE and RECORD_TOTAL; KEY_NAME and KEY_TAB are the intent extra keys read in onCreate.
     */
    String tab= "", products = "", KEY_NAME = "product", KEY_TAB = "tab";
    /**
     * Starts at 1 because the first page arrives with the intent; each load-more call raises it
     * before asking for the next page.
     */
    int currentPage = 1;
    /**
     * Search request body taken from the "search" extra and reused for every later page, with only
     * PAGE_NUMBER changed.
     */
    JSONObject jRequest;

    /**
     * isOrderSubDealer defaults to true unless the "order" extra says otherwise; it picks header
     * labels and is passed on to the detail screens.
     */
    boolean isOrderSubDealer = true, isFoundData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_status);
        // The guard keeps the activity from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        jRequest = null;

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            tab = bundle.getString(KEY_TAB);
            // The "product" extra only acts as a flag; its value is never used, and the data
            // itself comes from the shared static ShareData.jsonObject.
            if(ShareData.jsonObject != null && !TextUtils.isEmpty(bundle.getString(KEY_NAME))) {
                products = ShareData.jsonObject.toString();
            }
            if (bundle.containsKey("search")){
                // If the "search" text is not valid JSON, the error is swallowed and jRequest
                // stays null.
                try{
                    String search = bundle.getString("search");
                    jRequest = new JSONObject(search);
                }catch (Exception ex){

                }
            }

            if (bundle.containsKey("order")) isOrderSubDealer = bundle.getBoolean("order");

            // Which list gets built depends on the tab. For example, tab "TAB_PURCHASE" parses the
            // SalesOrderList array, and any other tab parses QuotationList.
            if(TextUtils.isEmpty(products)) {
                isFoundData = false;
            }else{
                if(isPurchase()){
                    arLstModel = convertToModel(products);
                }else{
                    arLstModelQuotation = convertToModelQuotation(products);
                }
            }
        }

        // The order matters: initial creates the adapter and finds the views that initialEvent and
        // initialValue both use.
        initial();
        initialEvent();
        initialValue();
    }

    /**
     * Parses the "SalesOrderList" array from the response JSON with Gson; any parse failure,
     * including a missing key, returns null instead of throwing.
     */
    private ArrayList<SalesOrderListModel> convertToModel(String json){
        ArrayList<SalesOrderListModel> arLstModel = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray("SalesOrderList");
            Type listType = new TypeToken<List<SalesOrderListModel>>() {}
                    .getType();
            arLstModel = (new Gson().fromJson(jArray.toString(), listType));
        } catch (Exception ex) {
        }

        return arLstModel;
    }

    /**
     * Same as convertToModel but reads the "QuotationList" array; it returns null on any failure.
     */
    private ArrayList<QuotationListModel> convertToModelQuotation(String json){
        ArrayList<QuotationListModel> arLstModelQuotation = null;
        try {
            JSONObject jObject = new JSONObject(json);
            JSONArray jArray = jObject.getJSONArray("QuotationList");
            Type listType = new TypeToken<List<QuotationListModel>>() {}
                    .getType();
            arLstModelQuotation = (new Gson().fromJson(jArray.toString(), listType));
        } catch (Exception ex) {
        }

        return arLstModelQuotation;
    }

    private void initial(){
        // Some ids come from the fenvolix.com.scgpromt R class and others from this module's R;
        // all resolve within the same content view.
        ivBack = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        llRoot = findViewById(R.id.llRoot);
        llContainer = findViewById(R.id.llContainer);
        recyclerView = findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        tvResult = findViewById(fenvolix.com.scgpromt.R.id.tvResult);

        // The adapter is created here but only attached to the RecyclerView in initialValue, so a
        // screen without data shows no adapter at all.
        adapter = new ListStatusAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initialEvent(){
        // Listener for order rows: a click opens the order detail screen, and reaching the end of
        // the list fetches the next page.
        adapter.setListenerItemClick(new ListStatusAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SalesOrderListModel model) {
                try {
                    // The tracking label is chosen by the "PT" order-number prefix; any exception
                    // here is only logged, so the detail screen still opens.
                    if(model.SalesOrderNumber.startsWith("PT")){
                        getInstance().tracker("PROMPT", "ORDER", "detail");
                    } else {
                        getInstance().tracker("PROMPT PLUS", "ORDER", "detail");
                    }
                }catch(Exception e){
                    getInstance().Log("tracker-->" + e.toString());
                }

                Intent intent = new Intent(ListStatusActivity.this, PurchaseDetailActivity.class);
                // The detail screen reads these saleOrder* keys.
                intent.putExtra("saleOrderGUID", model.SalesOrderGUID);
                intent.putExtra("saleOrderNumber", model.SalesOrderNumber);
                intent.putExtra("saleOrderStatus", model.SaleOrderStatus);
                intent.putExtra("saleOrderDateTime", model.getIssuedDatetime());
                intent.putExtra("order", isOrderSubDealer);
                startActivity(intent);
            }

            @Override
            public void onLoadMore() {
                try {
                    JSONObject json = new JSONObject(products);
                    int totalPage = json.getInt("PAGE_SIZE");

                    if (currentPage > totalPage) return;
                    ++currentPage;

                    int temp = currentPage;

                    // PAGE_NUMBER is written back as a string, for example "2", replacing the
                    // earlier value in the shared request.
                    jRequest.remove("PAGE_NUMBER");
                    jRequest.put("PAGE_NUMBER", "" + temp);

                    // The endpoint follows the screen mode, not which listener fired.
                    String url = ApiHelper.URL_SEARCH_ORDER;
                    if(!isPurchase()){
                        url = ApiHelper.URL_SEARCH_QUOTATION;
                    }

                    processSearchSaleOrder(url, jRequest, new onSearchSaleOrder() {
                        @Override
                        public void onFoundItem(JSONObject obj) {
                            Log("----onItemFound----\n" + obj.toString());

                            // New rows are parsed from the page response and appended to the list
                            // already shown. The whole list is then handed back to the adapter and
                            // refreshed.
                            if(isPurchase()) {
                                ArrayList<SalesOrderListModel> tempModel = convertToModel(obj.toString());
                                arLstModel.addAll(tempModel);
                            }else{
                                ArrayList<QuotationListModel> tempModel = convertToModelQuotation(obj.toString());
                                arLstModelQuotation.addAll(tempModel);
                            }

                            adapter.setLoaded();

                            adapter.setTab(tab);
                            if(isPurchase()) {
                                adapter.setItem(arLstModel);
                            }else{
                                adapter.setItemQuotation(arLstModelQuotation);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNotFound() {
                            Log("----onNotFound----");
                        }
                    });
                }catch (Exception ex){
                    Log("onLoadMore()-->ex = " + ex.toString());
                }

            }
        });

        // Listener for quotation rows. It mirrors the order listener, but picks the tracking label
        // from isPrompPlus instead of a number prefix.
        adapter.setListenerQuotationItemClick(new ListStatusAdapter.OnItemQuotationClickListener() {
            @Override
            public void onItemClick(View view, int position, QuotationListModel model) {
                if(getInstance().isPrompPlus()) {
                    getInstance().tracker("PROMPT PLUS", "QUOTATION", "detail");
                }else {
                    getInstance().tracker("PROMPT", "QUOTATION", "detail");
                }

                Intent intent = new Intent(ListStatusActivity.this, QuotationDetailActivity.class);
                // Quotation fields are sent under the same saleOrder* keys the order screen uses,
                // and no status extra is added.
                intent.putExtra("saleOrderGUID", model.QuotationGUID);
                intent.putExtra("saleOrderNumber", model.QuotationNumber);
                intent.putExtra("saleOrderDateTime", model.getIssuedDatetime());
                intent.putExtra("order", isOrderSubDealer);
                startActivity(intent);
            }

            @Override
            public void onLoadMore() {
                try {
                    JSONObject json = new JSONObject(products);
                    int totalPage = json.getInt("PAGE_SIZE");

                    if (currentPage > totalPage) return;
                    ++currentPage;

                    int temp = currentPage;

                    jRequest.remove("PAGE_NUMBER");

                    jRequest.put("PAGE_NUMBER", "" + temp);

                    String url = ApiHelper.URL_SEARCH_ORDER;
                    if(!isPurchase()){
                        url = ApiHelper.URL_SEARCH_QUOTATION;
                    }

                    processSearchSaleOrder(url, jRequest, new onSearchSaleOrder() {
                        @Override
                        public void onFoundItem(JSONObject obj) {
                            Log("----onItemFound----\n" + obj.toString());

                            if(isPurchase()) {
                                ArrayList<SalesOrderListModel> tempModel = convertToModel(obj.toString());
                                arLstModel.addAll(tempModel);
                            }else{
                                ArrayList<QuotationListModel> tempModel = convertToModelQuotation(obj.toString());
                                arLstModelQuotation.addAll(tempModel);
                            }

                            adapter.setLoaded();

                            adapter.setTab(tab);
                            if(isPurchase()) {
                                adapter.setItem(arLstModel);
                            }else{
                                adapter.setItemQuotation(arLstModelQuotation);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onNotFound() {
                            Log("----onNotFound----");
                        }
                    });
                }catch (Exception ex){
                    Log("onLoadMore()-->ex = " + ex.toString());
                }

            }
        });

        // Back closes this screen and returns to the one that opened it.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Returns early when the current mode's list is null, whether from no data or a failed parse.
     * Header, count and adapter are then never set.
     */
    private void initialValue() {
        if(isPurchase()){
            if(arLstModel == null) return;
        }else{
            if(arLstModelQuotation == null) return;
        }

        if(isPurchase()) {
            // The header layout is picked by exact tab text while isPurchase ignores case, so a
            // tab that differs only in case gets the quotation header here.
            if (arLstModel.size() > 0 || arLstModel != null) {

                // The container is cleared first so that only one header row is ever present.
                llContainer.removeAllViews();

                View addView = null;
                if (tab.equals("TAB_PURCHASE")) {
                    addView = getLayoutInflater().inflate(R.layout.layout_purchase_header, null);

                    // The default header labels are replaced only when isPrompPlus is false and
                    // the screen is in sub-dealer order mode.
                    if (!isPrompPlus() && isOrderSubDealer) {
                        TextView tv = (TextView) addView.findViewById(R.id.tvIdQuotation);
                        tv.setText("เลขที่ใบสั่งซื้อ");
                        tv = (TextView) addView.findViewById(R.id.tvNameCustomer);
                        tv.setText("ผู้สั่งซื้อ");
                    }
                } else {
                    addView = getLayoutInflater().inflate(R.layout.layout_quotation_header, null);

                    if (!isPrompPlus() && isOrderSubDealer) {
                        TextView tv = (TextView) addView.findViewById(R.id.tvIdQuotation);
                        tv.setText("เลขที่ใบสั่งซื้อชั่วคราว");
                    }else{
                        TextView tv = (TextView) addView.findViewById(R.id.tvIdQuotation);
                        tv.setText("เลขที่ใบสั่งเสนอราคา");
                    }
                }

                // Set in code because inflating with a null parent leaves the header without
                // layout params for the LinearLayout.
                addView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                llContainer.addView(addView);

                try {
                    // The total shown comes from RECORD_TOTAL in the first response; if it is
                    // missing, tvResult keeps whatever text the layout gave it.
                    JSONObject json = new JSONObject(products);
                    int totalPage = json.getInt("RECORD_TOTAL");

                    String result = "พบทั้งหมด " + totalPage + " รายการ";

                    tvResult.setText(result);
                } catch (Exception ex) {

                }

                adapter.setTab(tab);
                if (isPurchase()) {
                    adapter.setItem(arLstModel);
                } else {
                    adapter.setItemQuotation(arLstModelQuotation);
                }
                adapter.notifyDataSetChanged();
                // The adapter is given the RecyclerView before it is attached to it.
                adapter.setRecyclerView(recyclerView);

                recyclerView.setAdapter(adapter);
            }
        }else{
            // The quotation branch builds the same header and count, but its labels depend on
            // isPrompPlus alone, not on isOrderSubDealer.
            if(arLstModelQuotation.size() > 0 || arLstModelQuotation != null){

                llContainer.removeAllViews();

                View addView = null;
                if(tab.equals("TAB_PURCHASE")){
                    addView = getLayoutInflater().inflate(R.layout.layout_purchase_header, null);
                }else{
                    addView = getLayoutInflater().inflate(R.layout.layout_quotation_header, null);
                    if (isPrompPlus()) {
                        TextView tv = (TextView) addView.findViewById(R.id.tvIdQuotation);
                        tv.setText("เลขที่ใบสั่งซื้อชั่วคราว");
                        tv = (TextView) addView.findViewById(R.id.tvNameCustomer);
                        tv.setText("ชื่อร้านตัวแทนจำหน่าย");
                    }else{
                        TextView tv = (TextView) addView.findViewById(R.id.tvIdQuotation);
                        tv.setText("เลขที่ใบสั่งเสนอราคา");
                        tv = (TextView) addView.findViewById(R.id.tvNameCustomer);
                        tv.setText("ชื่อลูกค้า");
                    }
                }

                addView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                llContainer.addView(addView);

                try {
                    JSONObject json = new JSONObject(products);
                    int totalPage = json.getInt("RECORD_TOTAL");

                    String result = "พบทั้งหมด " + totalPage + " รายการ";

                    tvResult.setText(result);
                } catch (Exception ex) {

                }

                adapter.setTab(tab);
                if(isPurchase()) {
                    adapter.setItem(arLstModel);
                }else{
                    adapter.setItemQuotation(arLstModelQuotation);
                }
                adapter.notifyDataSetChanged();
                adapter.setRecyclerView(recyclerView);

                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Case-insensitive test that sets the screen mode everywhere except the header-layout choice.
     */
    private boolean isPurchase(){ return tab.equalsIgnoreCase("TAB_PURCHASE"); }

    /**
     * Finds the first order row whose GUID and number both match the event (ignoring case) and
     * copies in the status, issued time and status text. Only arLstModel is searched. The list is
     * refreshed only when a row was changed.
     */
    @Subscribe
    public void onEvent(UpdateListStatusEvent event) {
        boolean isFound = false;
        String saleOrderGUID_New = event.SalesOrderGUID;
        String saleOrderNumber_New = event.SalesOrderNumber;
        String saleOrderStatus_old = event.saleOrderStatus;
        String saleOrderDatetime_old = event.SalesOrderDateTime;
        String saleOrderStatusRejectType_old = event.SaleOrderStatusText;

        for(int i=0; i<arLstModel.size(); i++){
            if(arLstModel.get(i).SalesOrderGUID.equalsIgnoreCase(saleOrderGUID_New) &&
                    arLstModel.get(i).SalesOrderNumber.equalsIgnoreCase(saleOrderNumber_New)){
                isFound = true;

                arLstModel.get(i).SalesOrderGUID = saleOrderGUID_New;
                arLstModel.get(i).SalesOrderNumber = saleOrderNumber_New;
                arLstModel.get(i).SaleOrderStatus = saleOrderStatus_old;
                arLstModel.get(i).IssuedDatetime = saleOrderDatetime_old;
                arLstModel.get(i).SaleOrderStatusText = saleOrderStatusRejectType_old;
                break;
            }
        }

        if(isFound){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the bus holds no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
