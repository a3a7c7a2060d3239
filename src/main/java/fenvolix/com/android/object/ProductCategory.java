/*
 * Builds a product-browsing screen as a standalone view that a host activity embeds. It fetches
 * product categories, product rankings and banners for the dealer held in
 * ShareData.relatedDealersModel. The constructor inflates the layout and sizes items from the
 * screen width. It then runs initial (adapter wiring), initialValue (first data loads) and
 * initialEvent (click, search and spinner handlers), and hands the root view to the listener. Taps
 * on categories, banners, view-all links, search and barcode are passed to ProductCategoryListener
 * instead of being handled here. Changing dealer asks to clear the cart, persists the new dealer
 * and reloads all three data sets behind one progress dialog.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.GetDealerEventResponse;
import fenvolix.com.android.CallApi.ProductCategoryListResponse;
import fenvolix.com.android.CallApi.ProductRankListResponse;
import fenvolix.com.android.Dialog.DialogClearCart;
import fenvolix.com.android.Dialog.DialogListSubDealer;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.ViewAllCategoryActivity;
import fenvolix.com.android.adapter.CategoryAdapter;
import fenvolix.com.android.adapter.ProductCategoryAdapter;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductRankModel;
import fenvolix.com.android.model.ProductRankRecommendModel;
import fenvolix.com.android.model.ProductRankRegularlyModel;
import fenvolix.com.android.model.RelatedDealersModel;

public class ProductCategory {
    private Activity activity = null;
    private Spinner spnSubDealer;
    private RecyclerView recyclerView;
    private LinearLayout llContainerSubDealer;
    private GetDataMaster dataMaster;
    private ArrayList<ProductCategoryListModel> arLstProductCategoryListModel;
    private RadioGroup rdGroup;
    /**
     * GUID of the last category the user tapped. It stays empty until a tap and is passed to the
     * search, barcode and selection callbacks.
     */
    private String categorySelected = "";
    private ProductCategoryAdapter adapter;
    private FrameLayout flSubDealer;
    private TextView tvSubDealer;
    private ImageView ivChangFamily, ivSelectedDealer;
    private List<RelatedDealersModel> arLstRelatedDealersModel;
    private LinearLayout llContainerCategory;
    private View vRoot = null;
    private GridLayoutManager manager;
    private ProductCategoryListener listener = null;
    private RecyclerView recyclerViewCategoryProduct;
    /**
     * Starts as an empty list. initial may replace it with the cached ShareData.arLstBanner, and
     * each banner response replaces it with the server list.
     */
    private ArrayList<BannerEventModel> arLstBanner = new ArrayList<>();
    /**
     * Set only in PrompPlus mode. While true, the first dealer pick from the dialog or the spinner
     * also fetches banners, and the flag is then cleared.
     */
    private boolean isFirstTime = false;
    /**
     * The three completion flags are cleared by changeSubDealer and set by their own API
     * responses. hideProgressDialog closes the dialog only when all three are true.
     */
    private boolean getCategoryFinish = false;
    private boolean getBannerFinish = false;
    private boolean getCategoryProductRankFinish = false;
    /**
     * Dealer name from the caller. It is matched case-insensitively against DealerName to
     * preselect an entry in the picker.
     */
    private String selectedDealer = "";
    /**
     * Width in pixels given to each item: the screen width divided by 3 on tablets or by 2
     * otherwise. For example, a 1080 px phone gives 540.
     */
    private int widthItem = 0;
    private ProgressDialog pDialog = null;

    private LinearLayout llContainerSearch;
    private TextView btnSearch, btnBarcode;
    private EditText edtSearch;
    private RelativeLayout rlRootContainerSearch;

    /**
     * Callbacks through which the host does all navigation. Most of them receive the current
     * category list, the selected category GUID and the dealer read from ShareData.
     */
    public interface ProductCategoryListener {
        void onStartSearchActivity(List<ProductCategoryListModel> arLst, String cateId, RelatedDealersModel relatedDealersModel, String keyword);

        void onStartActivity(List<ProductCategoryListModel> arLst, String cateId, RelatedDealersModel relatedDealersModel);

        void onScanBarCode(List<ProductCategoryListModel> arLst, String cateId, RelatedDealersModel relatedDealersModel);

        void onSelectCategory(List<ProductCategoryListModel> arLst, String cateId, RelatedDealersModel relatedDealersModel, ProductCategoryListModel categoryListModel);

        void onClickBanner(BannerEventModel bannerEventModel);

        void onClickViewAllProductRankRegularly(ProductRankRegularlyModel productRankRegularlyModel, Intent intent);

        void onClickViewAllProductRankRecommend(ProductRankRecommendModel productRankRegularlyModel, Intent intent);

        /**
         * Called once, at the end of the constructor, with the root view. The API requests have
         * been started at that point but may not have finished.
         */
        void onInitialFinis(View vLayout);

        void onChangeSubDealer(String dealerGUID);

    }

    /**
     * The activity must be a BaseOnActivity because it is cast repeatedly, and the listener must
     * be non-null because it is called unconditionally. ShareData.relatedDealersModel must already
     * be set, since initialValue reads its DealerGUID.
     */
    public ProductCategory(final Activity activity, String selectedDealer, List<RelatedDealersModel> arLstRelatedDealersModel, ProductCategoryListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.selectedDealer = selectedDealer;
        this.arLstRelatedDealersModel = arLstRelatedDealersModel;
        vRoot = LayoutInflater.from(activity).inflate(R.layout.layout_product_category, null);

        recyclerView = vRoot.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        spnSubDealer = vRoot.findViewById(R.id.spnSubDealer);
        flSubDealer = vRoot.findViewById(R.id.flSubDealer);

        btnSearch = vRoot.findViewById(R.id.btnSearch);
        btnBarcode = vRoot.findViewById(R.id.btnBarcode);
        edtSearch = vRoot.findViewById(R.id.edtSearch);
        llContainerSearch = vRoot.findViewById(R.id.llContainerSearch);

        rlRootContainerSearch = vRoot.findViewById(R.id.rlRootContainerSearch);
        ivChangFamily = vRoot.findViewById(R.id.ivChangFamily);
        ivSelectedDealer = vRoot.findViewById(R.id.ivSelectedDealer);
        // Tablets get the primary colour behind the search bar; other devices get grey.
        if (((BaseOnActivity) activity).isTablet()) {
            rlRootContainerSearch.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

        } else {
            rlRootContainerSearch.setBackgroundColor(activity.getResources().getColor(R.color.grey_info));

        }

        tvSubDealer = vRoot.findViewById(R.id.tvSubDealer);
        llContainerCategory = vRoot.findViewById(R.id.llContainerCategory);

        recyclerViewCategoryProduct = vRoot.findViewById(R.id.recyclerViewCategoryProduct);
        // Reads the full display metrics so widthItem can be derived from the pixel width. Only
        // the width is used afterwards.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int _hDis = metrics.heightPixels;
        int _wDis = metrics.widthPixels;
        ((BaseOnActivity) activity).Log("width = " + _wDis);
        if (((BaseOnActivity) activity).isTablet()) {
            widthItem = _wDis / 3;
        } else {
            widthItem = _wDis / 2;
        }

        // Created here so that hideProgressDialog always has a dialog to dismiss when a response
        // arrives.
        if (pDialog == null) {
            pDialog = new ProgressDialog(activity);
        }

        // The order matters. initial creates the adapter that every response callback writes into,
        // and initialValue fills the spinner before initialEvent sets its selection. The host is
        // notified only after all three have run.
        initial();
        initialValue();
        initialEvent();
        listener.onInitialFinis(vRoot);

    }

    public View getLayout() {
        return vRoot;
    }

    /**
     * Creates the main ProductCategoryAdapter and attaches it to recyclerView. Category taps,
     * banner taps and view-all taps are relayed to the listener.
     */
    private void initial() {

        (adapter = new ProductCategoryAdapter(activity, new ProductCategoryAdapter.OnItemClickListener() {
            @Override
            public void onSelectCategoryProduct(View view, int position, ProductCategoryListModel productCategoryListModel) {
                categorySelected = productCategoryListModel.ProductCategoryGUID;
                listener.onSelectCategory(arLstProductCategoryListModel, categorySelected, getRelatedDealer(), productCategoryListModel);
            }

            @Override
            public void onClickBanner(BannerEventModel bannerEventModel) {
                listener.onClickBanner(bannerEventModel);
            }

            @Override
            public void onClickViewAllProductRankRegularly(ProductRankRegularlyModel productRankRegularlyModel) {
                // The ranked product list is serialized to JSON with Gson and put into the Intent
                // as "product", along with ItemFirstDisplayCount and an "origin_ga" label. The
                // host receives the Intent and decides whether to launch it.
                Gson gson = new Gson();
                String json = gson.toJson(productRankRegularlyModel.arlstProduct);

                Intent i = new Intent(activity, ViewAllCategoryActivity.class);
                i.putExtra("product", json);
                i.putExtra("ItemFirstDisplayCount", productRankRegularlyModel.ItemFirstDisplayCount);
                i.putExtra("origin_ga", "Regulary Product");
                listener.onClickViewAllProductRankRegularly(productRankRegularlyModel, i);
            }

            @Override
            public void onClickViewAllProductRankRecommend(ProductRankRecommendModel productRankRegularlyModel) {
                Gson gson = new Gson();
                String json = gson.toJson(productRankRegularlyModel.arlstProduct);

                Intent i = new Intent(activity, ViewAllCategoryActivity.class);
                i.putExtra("product", json);
                i.putExtra("ItemFirstDisplayCount", productRankRegularlyModel.ItemFirstDisplayCount);
                i.putExtra("origin_ga", "Recommended Product");
                listener.onClickViewAllProductRankRecommend(productRankRegularlyModel, i);
            }

        })).setViewPagerListener(new ProductCategoryAdapter.ViewPagerListener() {
            @Override
            public void onPageChange(int page) {
                currentPage = page;
            }
        });
        // Must run after the adapter exists and after widthItem was computed in the constructor.
        adapter.setWidthItem(widthItem);

        // In PrompPlus mode banners are fetched from the server, so isFirstTime is raised.
        // Otherwise the banners cached in ShareData are reused when the list is non-empty, and no
        // banner request is made in that mode. If the cache is null, isFirstTime keeps its default
        // of false.
        if(((BaseOnActivity) activity).isPrompPlus()){
            isFirstTime = true;
        }else if(ShareData.arLstBanner != null){
            if(ShareData.arLstBanner.size() > 0){
                arLstBanner = ShareData.arLstBanner;
                adapter.setBanner(arLstBanner);
            }
            isFirstTime = false;
        }

        //initial Sub Dealer
        llContainerSubDealer = (LinearLayout) vRoot.findViewById(R.id.llContainerSubDealer);
        // Both branches create one span, so the grid lays items out in a single column on every
        // device.
        if (((BaseOnActivity) activity).isTablet()) {
            manager = new GridLayoutManager(activity, 1);
        } else {
            manager = new GridLayoutManager(activity, 1);
        }
        // The adapter is attached only when the view has none, so any adapter already set is left
        // in place.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setLayoutManager(manager);
    }

    /**
     * position indexes arLstRelatedDealersModel. The three completion flags are cleared before the
     * dialog is shown, so it stays up until all three new responses arrive.
     */
    private void changeSubDealer(final int position) {
        if (pDialog == null) {
            pDialog = new ProgressDialog(activity);
        }

        getBannerFinish = false;
        getCategoryFinish = false;
        getCategoryProductRankFinish = false;
        pDialog.show();


        // The shared data is reset before ShareData.relatedDealersModel is reassigned below, so
        // the new dealer survives the reset.
        BaseOnActivity.getInstance().resetShareData();
        EventBus.getDefault().post(new UpdateCartEvent());

        // Stops the banner auto-slide loop of the previous dealer before new banners load.
        resetBanner();

        // Persists the chosen dealer as JSON under the "dealer" preference key and makes it
        // current in ShareData. Both happen before the requests start, so callbacks that read
        // getRelatedDealer see the new dealer.
        String json = new Gson().toJson(arLstRelatedDealersModel.get(position));
        SharePreferenceManager.save("dealer", json);
        ShareData.relatedDealersModel = arLstRelatedDealersModel.get(position);
        getProductCategory(arLstRelatedDealersModel.get(position).DealerGUID);
        getProductRank(arLstRelatedDealersModel.get(position).DealerGUID);
        getBannerEvent(arLstRelatedDealersModel.get(position).DealerGUID);


    }

    /**
     * IsChangFamily is a nullable Boolean. The icon is shown only when it is TRUE; both null and
     * false hide it.
     */
    private void bindSubDealer(RelatedDealersModel relatedDealersModel) {
        tvSubDealer.setText(relatedDealersModel.DealerName);
        if (relatedDealersModel.IsChangFamily == null) {
            ivChangFamily.setVisibility(View.GONE);
        } else if (relatedDealersModel.IsChangFamily) {
            ivChangFamily.setVisibility(View.VISIBLE);
        } else {
            ivChangFamily.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the dealer list. Picking a dealer whose name differs (ignoring case) asks to clear the
     * cart. OK updates the label, switches the dealer and notifies the host; Cancel changes
     * nothing. Picking the current dealer only closes the list.
     */
    private void dialogSubDealer() {
        DialogListSubDealer dialog = new DialogListSubDealer(activity, new DialogListSubDealer.EventListener() {
            @Override
            public void onSelected(Dialog dialog, String _value, final int position) {

                if (!ShareData.relatedDealersModel.DealerName.equalsIgnoreCase(arLstRelatedDealersModel.get(position).DealerName)) {
                    new DialogClearCart(activity, new DialogClearCart.EventListener() {
                        @Override
                        public void onClickOk(Dialog dialog) {
                            dialog.dismiss();
                            bindSubDealer(arLstRelatedDealersModel.get(position));
                            changeSubDealer(position);

                            if (listener != null) {
                                listener.onChangeSubDealer(arLstRelatedDealersModel.get(position).DealerGUID);
                            }
                        }

                        @Override
                        public void onClickCancel(Dialog dialog) {

                        }
                    }).show();
                }
                // This check runs whether or not the dealer changed and before the cart dialog is
                // answered, so the first pick always fetches banners for the picked dealer.
                if (isFirstTime) {
                    getBannerEvent(arLstRelatedDealersModel.get(position).DealerGUID);
                    isFirstTime = false;
                }

                dialog.dismiss();

            }
        });
        // Chooses the preselected row. The first time, it matches the caller's selectedDealer;
        // later, it matches the name shown in tvSubDealer. The index defaults to 0 when nothing
        // matches, and with duplicate names the last match wins.
        ArrayList<String> arLsn = new ArrayList<>();
        int selectedIndex = 0;
        for (int n = 0; n < arLstRelatedDealersModel.size(); n++) {
            String _name = arLstRelatedDealersModel.get(n).DealerName;
            arLsn.add(_name);
            if (isFirstTime) {
                if (selectedDealer.equalsIgnoreCase(_name)) {
                    selectedIndex = n;
                }
            } else {
                if (tvSubDealer.getText().toString().equalsIgnoreCase(_name)) {
                    selectedIndex = n;
                }
            }
        }
        dialog.setRelatedDealer(arLstRelatedDealersModel);
        dialog.setValue(arLsn, selectedIndex);
        dialog.show();
    }

    private RelatedDealersModel getRelatedDealer() {
        return ShareData.relatedDealersModel;
    }

    /**
     * In PrompPlus mode this shows the dealer picker, fills the spinner and loads categories,
     * rankings and banners for the current dealer, then tells the host which dealer is active.
     * Otherwise the picker is hidden and only categories and rankings are loaded.
     */
    private void initialValue() {
        //initial Sub Dealer
        if(((BaseOnActivity) activity).isPrompPlus()) {
            llContainerSubDealer.setVisibility(View.VISIBLE);
            ArrayList<String> arLsn = new ArrayList<>();
            // Stays -1 when no dealer name matches selectedDealer, and that value is passed to
            // setSelection below.
            int selectedIndex = -1;
            for (int n = 0; n < arLstRelatedDealersModel.size(); n++) {
                String _name = arLstRelatedDealersModel.get(n).DealerName;
                arLsn.add(_name);
                if(selectedDealer.equalsIgnoreCase(_name)){
                    selectedIndex = n;
                }
            }

            getProductCategory(ShareData.relatedDealersModel.DealerGUID);
            getProductRank(ShareData.relatedDealersModel.DealerGUID);

            getBannerEvent(ShareData.relatedDealersModel.DealerGUID);

            if (listener != null) {
                listener.onChangeSubDealer(ShareData.relatedDealersModel.DealerGUID);
            }

            spnSubDealer.setAdapter(utils.getAdapterAlignCenter(spnSubDealer, convert(arLsn)));
            spnSubDealer.setSelection(selectedIndex);

            bindSubDealer(ShareData.relatedDealersModel);
        }else{
            // INVISIBLE keeps the picker's space on tablets; GONE collapses it on phones.
            if (((BaseOnActivity) activity).isTablet()) {
                llContainerSubDealer.setVisibility(View.INVISIBLE);
            } else {
                llContainerSubDealer.setVisibility(View.GONE);
            }
            getProductCategory(ShareData.relatedDealersModel.DealerGUID);
            getProductRank(ShareData.relatedDealersModel.DealerGUID);
        }
    }

    /**
     * Dealer-picker handlers are wired only in PrompPlus mode. The barcode, keyboard and
     * search-button handlers are wired in every mode.
     */
    private void initialEvent() {
        if(((BaseOnActivity) activity).isPrompPlus()) {
            flSubDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSubDealer();
                }
            });
            // The listener is detached while the spinner is moved to the current dealer's index
            // and reattached afterwards. This keeps that selection from going through
            // spinnerSelected while it is detached.
            spnSubDealer.setOnItemSelectedListener(null);
            spnSubDealer.setSelection(getPositionByNameDealer(ShareData.relatedDealersModel));

            // If the spinner has already created its displayed item view, that view's text is
            // turned white.
            if (spnSubDealer.getChildCount() > 0) {
                TextView tvOne = (TextView) spnSubDealer.getChildAt(0);
                if (tvOne != null)
                    tvOne.setTextColor(activity.getResources().getColor(R.color.white));
            }
            spnSubDealer.setOnItemSelectedListener(spinnerSelected);

        }
        btnBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onScanBarCode(arLstProductCategoryListModel, categorySelected, getRelatedDealer());
            }
        });

        // On the keyboard's Done action, empty text shows a toast and non-empty text triggers the
        // search container's click handler, so both paths run the same search. The method returns
        // false in every case, so the event is not marked as consumed.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                        Toast.makeText(activity, "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e30\u0e1a\u0e38 \u0e0a\u0e37\u0e48\u0e2d \u0e23\u0e2b\u0e31\u0e2a\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32 \u0e1a\u0e32\u0e23\u0e4c\u0e42\u0e04\u0e4a\u0e14", Toast.LENGTH_SHORT).show();
                    } else {
                        llContainerSearch.performClick();
                    }
                } else return false;
                return false;
            }
        });

        // Starts a search only for non-empty text. The host receives the keyword with the current
        // categories, selected category and dealer.
        llContainerSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                    Toast.makeText(activity, "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e30\u0e1a\u0e38 \u0e0a\u0e37\u0e48\u0e2d \u0e23\u0e2b\u0e31\u0e2a\u0e2a\u0e34\u0e19\u0e04\u0e49\u0e32 \u0e1a\u0e32\u0e23\u0e4c\u0e42\u0e04\u0e4a\u0e14", Toast.LENGTH_SHORT).show();
                } else {
                    listener.onStartSearchActivity(arLstProductCategoryListModel, categorySelected, getRelatedDealer(), edtSearch.getText().toString());
                }
            }
        });
    }

    /**
     * Handles spinner picks. The displayed item is centred, and made white on tablets. A different
     * dealer needs cart-clear confirmation: OK switches the dealer and notifies the host, and
     * Cancel moves the spinner back to the current dealer. Picking the same dealer reloads
     * categories and rankings without clearing the cart.
     */
    private AdapterView.OnItemSelectedListener spinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(((BaseOnActivity) activity).isTablet()){
                if(adapterView.getChildCount() > 0){
                    TextView tvName = (TextView) adapterView.getChildAt(0);
                    tvName.setTextColor(Color.WHITE);
                }
            }
            if(adapterView.getChildCount() >0){
                TextView tvName = (TextView)  adapterView.getChildAt(0);
                tvName.setGravity(Gravity.CENTER);
            }
            if (!ShareData.relatedDealersModel.DealerName.equalsIgnoreCase(arLstRelatedDealersModel.get(i).DealerName)) {
                new DialogClearCart(activity, new DialogClearCart.EventListener() {
                    @Override
                    public void onClickOk(Dialog dialog) {
                        dialog.dismiss();
                        changeSubDealer(i);

                        if (listener != null) {
                            listener.onChangeSubDealer(arLstRelatedDealersModel.get(i).DealerGUID);
                        }
                    }

                    @Override
                    public void onClickCancel(Dialog dialog) {
                        spnSubDealer.setSelection(getPositionByNameDealer(ShareData.relatedDealersModel));
                    }
                }).show();
            } else {
                getProductCategory(arLstRelatedDealersModel.get(i).DealerGUID);
                getProductRank(arLstRelatedDealersModel.get(i).DealerGUID);
            }

            // As in the dialog path, the first pick also loads banners, whatever the answer to the
            // cart prompt.
            if (isFirstTime) {
                getBannerEvent(arLstRelatedDealersModel.get(i).DealerGUID);
                isFirstTime = false;
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Case-insensitive linear search that returns the first matching index. With dealers [A, B, C]
     * and the name "b" it returns 1; with no match it returns 0, so the first dealer is selected.
     */
    private int getPositionByNameDealer(RelatedDealersModel relatedDealersModel) {
        for (int n = 0; n < arLstRelatedDealersModel.size(); n++) {
            String name1 = arLstRelatedDealersModel.get(n).DealerName;
            String name2 = relatedDealersModel.DealerName;
            if (name1.equalsIgnoreCase(name2)) {
                return n;
            }
        }
        return 0;
    }

    /**
     * Posts {"ParentDealerGUID": guid} without a dialog of its own. The completion flag is set
     * before the null check, so an empty response still counts toward closing the progress dialog.
     * Exceptions are only logged.
     */
    private void getProductRank(String parentDealerGuId) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("ParentDealerGUID", parentDealerGuId);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_PRODUCT_RANK;
            params.isShowDialog = false;
            params.isDataMaster = false;
            params.jRequest = jParams;

            new ProductRankListResponse(activity, params, new ProductRankListResponse.ResponseApi() {
                @Override
                public void onResponse(ProductRankModel productRankModel) {
                    getCategoryProductRankFinish = true;
                    hideProgressDialog();
                    if (productRankModel == null) {
                        return;
                    }

                    // Both ranking sections are handed to the main adapter before a single
                    // refresh.
                    adapter.setProductRankRegularly(productRankModel.productRankRegularlyModel);

                    adapter.setProductRankRecommend(productRankModel.productRankRecommendModel);

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPrepare() {

                }
            });

        } catch (Exception ex) {
            BaseOnActivity.getInstance().Log("EX = " + ex.toString());
        }


    }

    /**
     * Posts the dealer GUID together with a ProductCategoryName field. On a non-null response the
     * list is stored for the listener callbacks and rendered; a null response keeps the previous
     * list.
     */
    private void getProductCategory(String parentDealerGuid) {
        try {
            JSONObject jParams = new JSONObject();
            jParams.put("ParentDealerGUID", parentDealerGuid);
            jParams.put("ProductCategoryName", "");

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_SEARCH_PRODUCT_CATEGORY;
            params.isShowDialog = false;
            params.isDataMaster = false;
            params.jRequest = jParams;
            new ProductCategoryListResponse(activity, params, new ProductCategoryListResponse.ResponseApi() {
                @Override
                public void onResponse(ArrayList<ProductCategoryListModel> arLst) {
                    getCategoryFinish = true;
                    hideProgressDialog();
                    if (arLst == null) {
                        return;
                    }
                    arLstProductCategoryListModel = arLst;
                    bindCategoryProduct(arLst);
                }

                @Override
                public void onPrepare() {

                }
            });
        } catch (Exception e) {
            Log.e("getProductCategory = " + parentDealerGuid, "ex = " + e.toString());
        }
    }

    /**
     * Unlike the other two requests, this one sets isShowDialog to true. A failure while building
     * the JSON is swallowed, and the request is still sent with whatever fields were set.
     */
    private void getBannerEvent(String parentDealerGuid) {
        BaseOnActivity.getInstance().Log("--getBannerEvent--");
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("ParentDealerGUID", parentDealerGuid);
            jParams.put("ProductGUID", "");

        } catch (Exception e) {
        }

        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_BANNER;
        params.isShowDialog = true;
        params.jRequest = jParams;
        new GetDealerEventResponse(activity, params, new GetDealerEventResponse.ResponseApi() {
            @Override
            public void onResponse(ArrayList<BannerEventModel> arLstBanner) {
                getBannerFinish = true;
                hideProgressDialog();
                // Both branches store the list and refresh the adapter. Only the non-empty case
                // goes on to start auto-sliding, so an empty list leaves the slider stopped.
                if (arLstBanner.size() <= 0) {
                    ProductCategory.this.arLstBanner = arLstBanner;
                    adapter.setBanner(ProductCategory.this.arLstBanner);
                    adapter.notifyDataSetChanged();
                    return;
                }

                ProductCategory.this.arLstBanner = arLstBanner;
                adapter.setBanner(ProductCategory.this.arLstBanner);
                adapter.notifyDataSetChanged();

                autoSlide();
            }

            @Override
            public void onPrepare() {

            }
        });
    }

    /**
     * Each response calls this, and the dialog is dismissed only by the last of the three to
     * arrive, in any order.
     */
    private void hideProgressDialog() {
        if (getCategoryFinish && getCategoryProductRankFinish && getBannerFinish) {
            pDialog.dismiss();
        }
    }

    /**
     * Copies the names into an array in the same order, as the spinner adapter helper expects.
     */
    private String[] convert(ArrayList<String> arLst) {
        String[] data = new String[arLst.size()];
        for (int i = 0; i < arLst.size(); i++) {
            data[i] = arLst.get(i);
        }
        return data;
    }

    /**
     * Inflates one item per category into llContainerCategory, with margins in raw pixels (5/10 on
     * tablets, 10/40 otherwise), and then hides that container. The categories are actually shown
     * by a CategoryAdapter in recyclerViewCategoryProduct.
     */
    private void bindCategoryProduct(final ArrayList<ProductCategoryListModel> arLstProductCategoryListModel) {
        // Clears the views from any previous dealer so that repeated loads do not stack
        // duplicates.
        llContainerCategory.removeAllViews();
        for (int n = 0; n < arLstProductCategoryListModel.size(); n++) {
            View vChild = LayoutInflater.from(activity).inflate(R.layout.item_category, null);
            View v = vChild;
            ImageView iv = (ImageView) v.findViewById(R.id.ivProductCategory);
            TextView tvCategoryName = (TextView) v.findViewById(R.id.tvCategoryProduct);
            LinearLayout llRoot = (LinearLayout) v.findViewById(R.id.llRoot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (BaseOnActivity.getInstance().isTablet()) {
                lp.leftMargin = 5;
                lp.rightMargin = 5;
                lp.topMargin = 10;
                lp.bottomMargin = 10;
            } else {
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                lp.topMargin = 40;
                lp.bottomMargin = 40;
            }
            llRoot.setLayoutParams(lp);
            tvCategoryName.setText(arLstProductCategoryListModel.get(n).ProductCategoryName);
            PicassoTrustAll.getInstance(activity, arLstProductCategoryListModel.get(n).ImageLowUrl, iv);
            // The final copy lets each click listener capture its own loop index.
            final int pos = n;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categorySelected = arLstProductCategoryListModel.get(pos).ProductCategoryGUID;
                    listener.onSelectCategory(arLstProductCategoryListModel, categorySelected, getRelatedDealer(), arLstProductCategoryListModel.get(pos));
                }
            });
            llContainerCategory.addView(v);

        }
        llContainerCategory.setVisibility(View.GONE);

        // This local variable shadows the adapter field, so the main ProductCategoryAdapter is not
        // replaced. Only category taps are handled; the other callbacks are left empty.
        CategoryAdapter adapter = new CategoryAdapter(activity, new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onSelectCategoryProduct(View view, int position, ProductCategoryListModel productCategoryListModel) {
                categorySelected = arLstProductCategoryListModel.get(position).ProductCategoryGUID;
                listener.onSelectCategory(arLstProductCategoryListModel, categorySelected, getRelatedDealer(), arLstProductCategoryListModel.get(position));
            }

            @Override
            public void onClickBanner(BannerEventModel bannerEventModel) {

            }

            @Override
            public void onClickViewAllProductRankRegularly(ProductRankRegularlyModel productRankRegularlyModel) {

            }

            @Override
            public void onClickViewAllProductRankRecommend(ProductRankRecommendModel productRankRegularlyModel) {

            }
        }, arLstProductCategoryListModel);
        // With horizontal orientation, a span count of 2 means two rows that scroll sideways.
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerViewCategoryProduct.getContext(), LinearLayoutManager.HORIZONTAL);
        // The divider is added only when no decoration exists yet, so reloading after a dealer
        // change does not draw stacked dividers.
        if (recyclerViewCategoryProduct.getItemDecorationCount() == 0) {
            recyclerViewCategoryProduct.addItemDecoration(decoration);
        }
        recyclerView.setHasFixedSize(true);
        recyclerViewCategoryProduct.setLayoutManager(manager);

        recyclerViewCategoryProduct.setAdapter(adapter);


    }

    /**
     * Null until autoSlide runs, and null again after resetBanner; the slide loop reposts itself
     * only while it is non-null.
     */
    Handler handler = null;
    /**
     * Last page reported by the pager listener, or -1 after resetBanner.
     */
    int currentPage = -1;
    /**
     * Advances the banner pager by one page and reposts itself every 3000 ms. For example, page 2
     * becomes page 3 three seconds later. It stops when the adapter has no pager or the activity
     * is finishing.
     */
    final Runnable ViewPagerVisibleScroll = new Runnable() {
        public void run() {
            if (adapter.getViewPager() == null || activity.isFinishing()) {
                return;
            }

            int currentPosition = adapter.getViewPager().getCurrentItem();
            adapter.setCurrentPage(currentPosition + 1);
            if (handler != null)
                handler.postDelayed(ViewPagerVisibleScroll, 3000);

        }
    };

    /**
     * Removes any pending run from the old handler before creating a new one, so repeated banner
     * responses never start two loops. The new Handler binds to the calling thread's looper and
     * runs the first step immediately.
     */
    private void autoSlide() {
        if (handler != null) {
            handler.removeCallbacks(ViewPagerVisibleScroll);
        }
        handler = new Handler();
        handler.post(ViewPagerVisibleScroll);
    }

    /**
     * Removes the pending step and nulls the handler. A step already running then sees a null
     * handler and does not repost.
     */
    private void resetBanner() {
        if (handler != null) {
            handler.removeCallbacks(ViewPagerVisibleScroll);
            handler = null;
            currentPage = -1;
        }
    }

    /**
     * Draws the theme's listDivider after each visible child: to the right of it in horizontal
     * mode, below it in vertical mode. getItemOffsets reserves the divider's intrinsic width or
     * height.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private final int[] ATTRS = new int[]{android.R.attr.listDivider};

        private static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

        private static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

        private Drawable mDivider;

        private int mOrientation;

        public DividerItemDecoration(Context context, int orientation) {
            // Reads android.R.attr.listDivider from the context's theme. The TypedArray is
            // recycled as soon as the drawable has been taken.
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
            setOrientation(orientation);
        }

        /**
         * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL; any other value throws
         * IllegalArgumentException.
         */
        public void setOrientation(int orientation) {
            if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
                throw new IllegalArgumentException("invalid orientation");
            }
            mOrientation = orientation;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mOrientation == VERTICAL_LIST) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }

        /**
         * Each divider spans the parent's padded width and starts at the child's bottom plus its
         * bottom margin.
         */
        private void drawVertical(Canvas c, RecyclerView parent) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * Each divider spans the parent's padded height. For a child whose right edge is 300 with
         * no margin and a 2 px drawable, it covers x from 300 to 302.
         */
        private void drawHorizontal(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * The space reserved here matches the drawable size used in onDrawOver, so dividers land
         * in the gap instead of over items.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (mOrientation == VERTICAL_LIST) {
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
            }
        }
    }

    /**
     * Redraws the main list from the adapter's current data, for example after the host changes
     * state that the items show.
     */
    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
