/*
 * Runs the app's bottom-tab main screen: a ViewPager of fragments driven by a row of menu buttons.
 * With isPrompPlus there are five tabs (product, cart, purchase, quotation, account); without it
 * there are only purchase and account. onCreate must call initial, initiateViewPager, initialEvent
 * and initialValue in that order, because each one uses the views, pager adapter or fragment list
 * set up by the one before. setTabActive turns a tab name into a pager page and button colours,
 * and it is reached from button taps, page swipes, intent extras and EventBus events. The screen
 * also uploads the FCM token, fetches the app config for update or maintenance dialogs, asks for
 * location permission and opens a banner named in the launch extras.
 */
package fenvolix.com.android.activity;

import fenvolix.com.android.API.ApiHelper;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.GetRelatedDealersResponse;
import fenvolix.com.android.Dialog.DialogAlertDealer;
import fenvolix.com.android.EventBusCustom.SearchProductEvent;
import fenvolix.com.android.EventBusCustom.UpdateAmountEvent;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.FragmentPager;
import fenvolix.com.android.fragment.AccountFragment;
import fenvolix.com.android.fragment.CartFragment;
import fenvolix.com.android.fragment.CartFragmentTablet;
import fenvolix.com.android.fragment.DealerListFragment;
import fenvolix.com.android.fragment.ProductCategoryFragment;
import fenvolix.com.android.fragment.PurchaseFragment;
import fenvolix.com.android.fragment.QuotationFragment;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.GetLocationHelper;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class TabMainMenuActivity extends BaseOnActivity {

    /**
     * Tab names passed to setTabActive and read from the "tab" intent extra. setTabActive matches
     * them by string value, so a caller's string must equal the constant exactly, including any
     * spaces.
     */
    public static final String TAB_PRODUCT = "TAB_PRODUCT";
    public static final String TAB_CART = "TAB_CART";
    public static final String TAB_PURCHASE = "TAB_PURCHASE";
    public static final String TAB_QUOTATION = "TAB_QUOTATION";
    public static final String TAB_ACCOUNT = "TAB_ACCOUNT ";
    private LinearLayout llAccount, llMenu;
    private ViewPager viewPager;
    public TextView tvBadge;
    Bundle bundle;
    private LinearLayout llProduct, llAddCart, llPurchase, llQuotation;
    private ImageView ivProduct, ivAddCart, ivPurchase, ivQuotation, ivAccount;
    private TextView tvProduct, tvAddCart, tvPurchase, tvQuotation, tvAccount;
    /**
     * Tab names in page order for the current mode, handed to FragmentPager: five entries with
     * isPrompPlus, otherwise only PURCHASE and ACCOUNT.
     */
    private ArrayList<String> menuTabs;
    private FragmentPager fragmentPager;
    /**
     * Fragments now in the pager. Each call to initiateViewPager replaces the whole list, and
     * onResume reads index 0 from it.
     */
    private ArrayList<Fragment> fragmentArrayList;
    private DialogAlertDealer dlgAlertDealer;
    /**
     * Created empty in onCreate so they are non-null from the start, then replaced by the themed
     * dialogs built in getApplicationConfig and ShowDialogUpdate.
     */
    Dialog dlgMaintenance, dlgUpdate;
    /**
     * Last orientation seen by onConfigurationChanged. It starts at the int default 0, which
     * differs from the portrait and landscape values, so the first portrait or landscape change
     * reported triggers a dealer reload.
     */
    private int screenOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("--onCreate--");
        setContentView(R.layout.activity_tab_main_menu);
        // Registration is checked first because EventBus rejects registering the same subscriber
        // twice. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (ShareData.cartModel != null) {
            Log("size = " + ShareData.cartModel.arLstProductModel.size());
        }

        // Runs before the views are built. On API 23+ with both location permissions already
        // granted, this starts GetLocationHelper at once; otherwise the answer arrives later in
        // onRequestPermissionsResult.
        requirePermission();

        // Empty dialogs keep these fields non-null until the config response, fetched later,
        // replaces them.
        dlgMaintenance = new Dialog(this);
        dlgUpdate = new Dialog(this);

        // The config request is posted to the main thread 500 ms later, so it starts only after
        // the rest of onCreate has built the tabs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                getApplicationConfig();

            }
        }, 500);

        // Order matters here. initial creates fragmentPager and finds viewPager, initiateViewPager
        // fills the pager, initialEvent attaches listeners to the views found by initial, and
        // initialValue then picks the starting tab.
        initial();
        initiateViewPager();

        initialEvent();

        initialValue();

        // Fetches the Firebase instance token asynchronously. If the task fails, nothing is saved
        // or sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(this, new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String fcm = "";
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            fcm = task.getResult().getToken();
                        } else {
                            fcm = task.getResult().getToken();
                        }
                        Log("FCM = " + fcm);

                        // The token is cached locally before the server call, so it is kept even
                        // if the upload below fails.
                        SharePreferenceManager.save("FCM_TOKEN", fcm);

                        // Registers the token with the server under the saved username and this
                        // device's id. Any error while building or sending the request is
                        // swallowed, so startup carries on without it.
                        try {
                            String user = SharePreferenceManager.getData("user");
                            JSONObject jRequest = new JSONObject();
                            jRequest.put("Username", user);
                            jRequest.put("OSType", "android");
                            jRequest.put("DeviceId", utils.getUDID(TabMainMenuActivity.this));
                            jRequest.put("Token", fcm);

                            final ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
                            params.url = ApiHelper.URL_SAVE_NOTIFICATION_TOKEN;
                            params.jRequest = jRequest;

                            new ApiManager(TabMainMenuActivity.this, new ApiManager.ApiManagerListener() {
                                @Override
                                public void onUpdateView(JSONObject jResponse) {

                                }

                                @Override
                                public void onSuccess(JSONObject jResponse) {
                                    Log(jResponse.toString());
                                }

                                @Override
                                public void onSuccess(String strResponse) {

                                }

                                @Override
                                public void onFail(JSONObject jResponse) {

                                }
                            }).doPostRequest(params);
                        } catch (Exception e) {

                        }
                    }
                });

        // When the launch intent carries a usable banner_id, BannerDetailActivity is started on
        // top. This screen is not finished, so it stays underneath.
        getDataFromNotification(new NotificationListener() {
            @Override
            public void onOpenBannerDetail(String productId) {
                Intent intent = new Intent(TabMainMenuActivity.this, BannerDetailActivity.class);
                intent.putExtra("banner_id", productId);
                intent.putExtra("from_firebase", "from_firebase");
                startActivity(intent);
            }

            @Override
            public void onStill() {
                Log("onStill");
            }
        });

        // Keeps the soft keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The location updates that requirePermission started end with this screen.
        GetLocationHelper.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the first page on return, but only while page 0 is showing. It also only does
        // so when that page is the product list, not the dealer list that initiateViewPager puts
        // there when no dealer is saved.
        if (viewPager.getCurrentItem() == 0) {
            if (fragmentArrayList.get(0) instanceof ProductCategoryFragment) {
                ((ProductCategoryFragment) fragmentArrayList.get(0)).update();
            }

        }
    }

    /**
     * Chooses the starting tab. A "tab" extra of TAB_PRODUCT or TAB_CART selects that tab, and any
     * other value selects none. Extras without "tab" fall back to product. With no extras at all,
     * the start is product under isPrompPlus and purchase otherwise.
     */
    private void initialValue() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("tab")) {
                if (bundle.getString("tab").equals(TAB_PRODUCT)) {
                    setTabActive(TAB_PRODUCT);
                    viewPager.setCurrentItem(0);
                } else if (bundle.getString("tab").equals(TAB_CART)) {
                    setTabActive(TAB_CART);
                    viewPager.setCurrentItem(1);
                }
            } else {
                setTabActive(TAB_PRODUCT);
                viewPager.setCurrentItem(0);
            }
        } else {
            if (isPrompPlus()) {
                setTabActive(TAB_PRODUCT);
                viewPager.setCurrentItem(0);
            } else {
                setTabActive(TAB_PURCHASE);
                viewPager.setCurrentItem(0);
            }
        }

        // The purchase and quotation labels come from getMenuByTypeUser with indexes 2 and 3, not
        // from the layout.
        tvPurchase.setText(getMenuByTypeUser(2));
        tvQuotation.setText(getMenuByTypeUser(3));

        // Shows the current cart size before any cart event arrives.
        updateBadge();
        // Hides the whole bottom menu while the soft keyboard is open and shows it again when the
        // keyboard closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                if (isOpen) {
                    llMenu.setVisibility(View.GONE);
                } else {
                    llMenu.setVisibility(View.VISIBLE);
                }

            }
        });

        // Without isPrompPlus, only the purchase and account buttons remain, matching the two
        // pages built in initiateViewPager.
        if (!isPrompPlus()) {
            llProduct.setVisibility(View.GONE);
            llAddCart.setVisibility(View.GONE);
            llQuotation.setVisibility(View.GONE);
        }

    }

    /**
     * The badge shows the size of the shared cart's product list; for example, three entries show
     * "3". A missing cart or a missing list shows 0.
     */
    private void updateBadge() {
        int count = 0;
        if (ShareData.cartModel != null) {
            if (ShareData.cartModel.arLstProductModel != null) {
                count = ShareData.cartModel.arLstProductModel.size();
            }
        }
        tvBadge.setText("" + count);
    }

    /**
     * UpdateAmountEvent and UpdateCartEvent both just recount the badge from ShareData.cartModel.
     * Posting either one after changing the cart keeps the badge in step.
     */
    @Subscribe
    public void onEvent(UpdateAmountEvent event) {
        updateBadge();
    }

    @Subscribe
    public void onEvent(UpdateCartEvent event) {
        updateBadge();
    }

    /**
     * A product search switches to the product tab, which also rebuilds the pager through case 0
     * of setTabActive.
     */
    @Subscribe
    public void onEvent(SearchProductEvent event) {
        setTabActive(TAB_PRODUCT);
    }

    /**
     * Binds the menu views, builds the tab list and pager adapter, and makes sure a shared cart
     * exists before any fragment uses it.
     */
    private void initial() {
        ivProduct = findViewById(R.id.ivMenuProduct);
        tvProduct = findViewById(R.id.tvMenuProduct);
        llProduct = findViewById(R.id.llProduct);

        ivAddCart = findViewById(R.id.ivCart);
        tvAddCart = findViewById(R.id.tvMenuCart);
        llAddCart = findViewById(R.id.llCart);

        ivPurchase = findViewById(R.id.ivPurchase);
        tvPurchase = findViewById(R.id.tvMenuPurchase);
        llPurchase = findViewById(R.id.llPurchase);

        ivQuotation = findViewById(R.id.ivQuotation);
        tvQuotation = findViewById(R.id.tvMenuQuotation);
        llQuotation = findViewById(R.id.llQuotation);

        ivAccount = findViewById(R.id.ivMenuAccount);
        tvAccount = findViewById(R.id.tvMenuAccount);
        llAccount = findViewById(R.id.llAccount);

        tvBadge = (TextView) findViewById(fenvolix.com.scgpromt.R.id.tvBadge);
        viewPager = (ViewPager) findViewById(R.id.pager);

        llMenu = (LinearLayout) findViewById(R.id.llMenu);

        menuTabs = new ArrayList<>();

        if (isPrompPlus()) {
            menuTabs.add(TAB_PRODUCT);
            menuTabs.add(TAB_CART);
            menuTabs.add(TAB_PURCHASE);
            menuTabs.add(TAB_QUOTATION);
            menuTabs.add(TAB_ACCOUNT);
        } else {
            menuTabs.add(TAB_PURCHASE);
            menuTabs.add(TAB_ACCOUNT);
        }


        // fragmentArrayList is still unassigned when the adapter is built here. initiateViewPager,
        // called right after initial, hands the fragments over with setTabFragment.
        fragmentPager = new FragmentPager(getSupportFragmentManager(), menuTabs, fragmentArrayList);
        fragmentPager.setMenuTabs(menuTabs);

        // The limit is how many pages on each side of the current one stay alive. With five pages,
        // 3 keeps pages 1–3 alive while page 0 shows; with two pages, 1 keeps both alive.
        if (isPrompPlus()) {
            viewPager.setOffscreenPageLimit(3);
        } else {
            viewPager.setOffscreenPageLimit(1);
        }

        viewPager.setAdapter(fragmentPager);

        // A new empty cart with statusSend false is installed only when none exists, so a cart
        // already held in ShareData survives this screen being recreated.
        CartModel cartModel = new CartModel();
        cartModel.statusSend = false;

        if (ShareData.cartModel == null) {
            ShareData.cartModel = cartModel;
        }

        // Related dealers are requested at startup only on phones. On tablets the request waits
        // for the first orientation change.
        if (!isTablet()) {
            callGetRelatedDealersResponse();
        }
    }

    /**
     * Requests related dealers. Both callbacks passed here are empty, so this screen does nothing
     * with the result itself.
     */
    private void callGetRelatedDealersResponse() {
        ApiManager.ApiMangerParams apiMangerParams = new ApiManager.ApiMangerParams();
        apiMangerParams.url = ApiHelper.URL_GET_RELATED_DEALERS;

        new GetRelatedDealersResponse(this, apiMangerParams, new GetRelatedDealersResponse.ResponseApi() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onResponse(ArrayList<RelatedDealersModel> arLstRelatedDealerModel) {

            }
        });
    }

    /**
     * Reloads related dealers whenever a configuration change brings a new orientation, on tablets
     * and phones alike. Changes with the same orientation are ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (screenOrientation != newConfig.orientation) {
            callGetRelatedDealersResponse();
            screenOrientation = newConfig.orientation;
        }
    }

    /**
     * Shown when an isPrompPlus user opens cart, purchase or quotation with no dealer saved. Both
     * button handlers are empty, so the dialog only informs and the tab stays where it was.
     */
    private void alertDealer() {
        dlgAlertDealer = new DialogAlertDealer(this, new DialogAlertDealer.EventListener() {
            @Override
            public void onClickOk(Dialog dialog) {

            }

            @Override
            public void onClickCancel(Dialog dialog) {

            }
        });
        dlgAlertDealer.show();
    }

    /**
     * Connects the bottom buttons and pager swipes to setTabActive.
     */
    private void initialEvent() {
        llAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabActive(TAB_ACCOUNT);
            }
        });

        llProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabActive(TAB_PRODUCT);
            }
        });

        // Under isPrompPlus, purchase, quotation and cart each need a non-empty "dealer"
        // preference; with none saved, the dealer alert appears instead of switching. Product and
        // account are always reachable, and without isPrompPlus no dealer check is made.
        llPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPrompPlus()) {
                    String relatedDealers = SharePreferenceManager.getData("dealer");
                    if (TextUtils.isEmpty(relatedDealers)) {
                        alertDealer();
                    } else {
                        setTabActive(TAB_PURCHASE);
                    }
                } else {
                    setTabActive(TAB_PURCHASE);
                }

            }
        });

        llQuotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPrompPlus()) {
                    String relatedDealers = SharePreferenceManager.getData("dealer");
                    if (TextUtils.isEmpty(relatedDealers)) {
                        alertDealer();
                    } else {
                        setTabActive(TAB_QUOTATION);
                    }
                } else {
                    setTabActive(TAB_QUOTATION);
                }

            }
        });

        llAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPrompPlus()) {
                    String relatedDealers = SharePreferenceManager.getData("dealer");
                    if (TextUtils.isEmpty(relatedDealers)) {
                        alertDealer();
                    } else {
                        setTabActive(TAB_CART);
                    }
                } else {
                    setTabActive(TAB_CART);
                }
            }
        });

        // Keeps the highlighted button in step with swipes by mapping the page index back to a tab
        // name. The mapping differs by mode: page 1 is the cart with isPrompPlus but account
        // without it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (isPrompPlus()) {
                    if (position == 0) {
                        setTabActive(TAB_PRODUCT);
                    } else if (position == 1) {
                        setTabActive(TAB_CART);
                    } else if (position == 2) {
                        setTabActive(TAB_PURCHASE);
                    } else if (position == 3) {
                        setTabActive(TAB_QUOTATION);
                    } else if (position == 4) {
                        setTabActive(TAB_ACCOUNT);
                    }
                } else {
                    if (position == 0) {
                        setTabActive(TAB_PURCHASE);
                    } else if (position == 1) {
                        setTabActive(TAB_ACCOUNT);
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the pager's fragment list from scratch and shows page 0. Under isPrompPlus, an
     * empty "dealer" preference puts DealerListFragment first; otherwise the saved JSON is parsed
     * into ShareData.relatedDealersModel and ProductCategoryFragment goes first. The cart page is
     * the tablet or phone variant. Since setTabActive calls this for the product tab, a dealer
     * saved since the last build takes effect the next time product is selected.
     */
    protected void initiateViewPager() {

        ArrayList<Fragment> alFragmentNaviga = new ArrayList<>();

        if (isPrompPlus()) {
            String relatedDealers = SharePreferenceManager.getData("dealer");
            if (TextUtils.isEmpty(relatedDealers)) {
                alFragmentNaviga.add(DealerListFragment.newInstance("", ""));
            } else {
                ShareData.relatedDealersModel = new Gson().fromJson(relatedDealers, RelatedDealersModel.class);
                alFragmentNaviga.add(ProductCategoryFragment.newInstance("", ""));
            }

            if (isTablet()) {
                alFragmentNaviga.add(CartFragmentTablet.newInstance("", ""));
            } else {
                alFragmentNaviga.add(CartFragment.newInstance("", ""));
            }

            alFragmentNaviga.add(PurchaseFragment.newInstance("", ""));
            alFragmentNaviga.add(QuotationFragment.newInstance("", ""));
            alFragmentNaviga.add(AccountFragment.newInstance("", ""));

        } else {
            alFragmentNaviga.add(PurchaseFragment.newInstance("", ""));
            alFragmentNaviga.add(AccountFragment.newInstance("", ""));
        }

        fragmentArrayList = alFragmentNaviga;
        fragmentPager.setTabFragment(alFragmentNaviga);

        viewPager.setAdapter(fragmentPager);
        fragmentPager.notifyDataSetChanged();

        viewPager.setCurrentItem(0);
    }

    /**
     * isFirstClick and startTime record the first back press and its time in milliseconds for
     * onBackPressed.
     */
    boolean isFirstClick = false, isSecondClick = false;
    long startTime = 0;

    /**
     * super is never called, so back never leaves the screen directly; every press first jumps to
     * page 0. The elapsed time is whole seconds by integer division. A second press 30.9 s after
     * the first gives 30 and finishes. One at 31 s only clears isFirstClick without a toast, and
     * the next press starts a new count.
     */
    @Override
    public void onBackPressed() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);

            // a second back press within 30 seconds of the first one closes the app
            if (!isFirstClick) {

                // First press: store the time and show the toast.
                startTime = System.currentTimeMillis();
                isFirstClick = true;
                toastMessage("กดอีกครั้ง หากต้องการจะออกจาก โปรแกรม");

            } else {

                long timeDiff = (System.currentTimeMillis() - startTime) / 1000;
                if (timeDiff <= 30) {
                    finish();
                } else {
                    isFirstClick = false;
                }

            }

        }
    }

    /**
     * Works in two steps. First the name is mapped to a fixed index 0–4 for product, cart,
     * purchase, quotation and account. That index then sets the pager page, gives the chosen
     * button its active icon and colorPrimary text, and greys the rest. An unknown name leaves the
     * index at -1 and changes nothing.
     */
    private void setTabActive(String tabName) {

        int tabActive = -1;

        switch (tabName) {
            case TAB_PRODUCT:
                tabActive = 0;
                break;
            case TAB_CART:
                tabActive = 1;
                break;
            case TAB_PURCHASE:
                tabActive = 2;
                break;
            case TAB_QUOTATION:
                tabActive = 3;
                break;
            case TAB_ACCOUNT:
                tabActive = 4;
                break;
        }

        switch (tabActive) {
            case 0:
                // Selecting product rebuilds every page through initiateViewPager before showing
                // page 0. This also resets the cart badge to its unselected background.
                initiateViewPager();
                viewPager.setCurrentItem(0);
                ivProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product_active));
                tvProduct.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivAddCart.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart));
                tvAddCart.setTextColor(getResources().getColor(R.color.grey_light));
                tvBadge.setBackground(getResources().getDrawable(R.drawable.badge_circle));
                ivPurchase.setImageDrawable(getResources().getDrawable(R.drawable.ic_purchase));
                tvPurchase.setTextColor(getResources().getColor(R.color.grey_light));
                ivQuotation.setImageDrawable(getResources().getDrawable(R.drawable.ic_quotation));
                tvQuotation.setTextColor(getResources().getColor(R.color.grey_light));
                ivAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
                tvAccount.setTextColor(getResources().getColor(R.color.grey_light));
                break;
            case 1:
                viewPager.setCurrentItem(1);
                ivProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
                tvProduct.setTextColor(getResources().getColor(R.color.grey_light));
                ivAddCart.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart_active));
                tvAddCart.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Only the cart tab uses the selector background for the badge; the other cases
                // reset it to badge_circle.
                tvBadge.setBackground(getResources().getDrawable(R.drawable.badge_circle_selector));
                ivPurchase.setImageDrawable(getResources().getDrawable(R.drawable.ic_purchase));
                tvPurchase.setTextColor(getResources().getColor(R.color.grey_light));
                ivQuotation.setImageDrawable(getResources().getDrawable(R.drawable.ic_quotation));
                tvQuotation.setTextColor(getResources().getColor(R.color.grey_light));
                ivAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
                tvAccount.setTextColor(getResources().getColor(R.color.grey_light));
                break;
            case 2:

                // Without isPrompPlus the pager holds only purchase and account. There purchase is
                // page 0, and account (case 4) is page 1.
                if (isPrompPlus()) {
                    viewPager.setCurrentItem(2);
                } else {
                    viewPager.setCurrentItem(0);
                }

                ivProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
                tvProduct.setTextColor(getResources().getColor(R.color.grey_light));
                ivAddCart.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart));
                tvAddCart.setTextColor(getResources().getColor(R.color.grey_light));
                tvBadge.setBackground(getResources().getDrawable(R.drawable.badge_circle));
                ivPurchase.setImageDrawable(getResources().getDrawable(R.drawable.ic_purchase_active));
                tvPurchase.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivQuotation.setImageDrawable(getResources().getDrawable(R.drawable.ic_quotation));
                tvQuotation.setTextColor(getResources().getColor(R.color.grey_light));
                ivAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
                tvAccount.setTextColor(getResources().getColor(R.color.grey_light));
                break;
            case 3:
                viewPager.setCurrentItem(3);
                ivProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
                tvProduct.setTextColor(getResources().getColor(R.color.grey_light));
                ivAddCart.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart));
                tvAddCart.setTextColor(getResources().getColor(R.color.grey_light));
                tvBadge.setBackground(getResources().getDrawable(R.drawable.badge_circle));
                ivPurchase.setImageDrawable(getResources().getDrawable(R.drawable.ic_purchase));
                tvPurchase.setTextColor(getResources().getColor(R.color.grey_light));
                ivQuotation.setImageDrawable(getResources().getDrawable(R.drawable.ic_quotation_active));
                tvQuotation.setTextColor(getResources().getColor(R.color.colorPrimary));
                ivAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile));
                tvAccount.setTextColor(getResources().getColor(R.color.grey_light));
                break;
            case 4:

                // Unlike the other cases, this one leaves the badge background as it was.
                if (isPrompPlus()) {
                    viewPager.setCurrentItem(4);
                } else {
                    viewPager.setCurrentItem(1);
                }

                ivProduct.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
                tvProduct.setTextColor(getResources().getColor(R.color.grey_light));
                ivAddCart.setImageDrawable(getResources().getDrawable(R.drawable.ic_cart));
                tvAddCart.setTextColor(getResources().getColor(R.color.grey_light));
                ivPurchase.setImageDrawable(getResources().getDrawable(R.drawable.ic_purchase));
                tvPurchase.setTextColor(getResources().getColor(R.color.grey_light));
                ivQuotation.setImageDrawable(getResources().getDrawable(R.drawable.ic_quotation));
                tvQuotation.setTextColor(getResources().getColor(R.color.grey_light));
                ivAccount.setImageDrawable(getResources().getDrawable(R.drawable.ic_profile_active));
                tvAccount.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
        }


    }

    /**
     * Fetches the app config and saves the two discount flags. It then either blocks the app with
     * a maintenance message or offers an update. Every field is read before anything is saved, so
     * a response missing any key throws, is logged, and leaves preferences and dialogs untouched.
     */
    private void getApplicationConfig() {

        try {

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_GET_APPLICATION_CONFIG;

            new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onSuccess(JSONObject jResponse) {

                    try {

                        JSONObject jAOS = jResponse.getJSONObject("AOS");

                        boolean IsAllowItemDiscount = jResponse.getBoolean("IsAllowItemDiscount");
                        boolean IsAllowOrderDiscount = jResponse.getBoolean("IsAllowOrderDiscount");

                        boolean IsAPIMaintenance = jResponse.getBoolean("IsAPIMaintenance");
                        String Maintenance_Message = jResponse.getString("Message");

                        int currentVer = jAOS.getInt("CurrentVersion");
                        boolean isForceUpdate = jAOS.getBoolean("IsForceUpdate");
                        String IosMessage = jAOS.getString("Message");
                        String IosDownloadLink = jAOS.getString("DownloadLink");

                        savePreference(IsAllowItemDiscount, IsAllowOrderDiscount);

                        // Both branches open the same dialog. An update is offered whenever the
                        // installed versionCode is below AOS CurrentVersion, for example 12
                        // against 14, and isForceUpdate only decides whether the user may decline.
                        // An equal or newer version shows nothing.
                        if (!IsAPIMaintenance) {
                            PackageManager pm = getPackageManager();
                            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);

                            if (isForceUpdate && info.versionCode < currentVer) {
                                ShowDialogUpdate(isForceUpdate, IosMessage, currentVer, IosDownloadLink);
                            } else if (info.versionCode < currentVer) {
                                ShowDialogUpdate(isForceUpdate, IosMessage, currentVer, IosDownloadLink);
                            }
                        } else {
                            // The maintenance dialog cannot be dismissed by back or an outside
                            // touch. Its only visible button closes this screen.
                            dlgMaintenance = new Dialog(TabMainMenuActivity.this, R.style.dialog_theme);
                            dlgMaintenance.requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
                            dlgMaintenance.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The dialog is 80% of the screen width, e.g. 864 when getScreenWidth
                            // returns 1080, and its height wraps the content.
                            dlgMaintenance.getWindow().setLayout((int) (getScreenWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
                            dlgMaintenance.setContentView(R.layout.dialog_alert);
                            dlgMaintenance.setCancelable(false);

                            TextView tvMessage = (TextView) dlgMaintenance.findViewById(R.id.tvMessage);
                            TextView tvTitle = (TextView) dlgMaintenance.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
                            TextView tvConfirm = (TextView) dlgMaintenance.findViewById(R.id.tvConfirm);
                            TextView tvCancel = (TextView) dlgMaintenance.findViewById(R.id.tvCancel);

                            tvCancel.setVisibility(View.GONE);
                            tvTitle.setVisibility(View.GONE);

                            // The server sends line breaks as the two characters backslash and n;
                            // they become real newlines here.
                            tvMessage.setText(Maintenance_Message.replace("\\n", "\n"));

                            tvConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlgMaintenance.dismiss();
                                    finish();
                                }
                            });
                            dlgMaintenance.show();

                        }

                    } catch (Exception e) {
                        android.util.Log.e("", "ex = " + e.toString());
                    }

                }

                @Override
                public void onSuccess(String strResponse) {

                }

                @Override
                public void onFail(JSONObject jResponse) {

                }
            }).doPostRequest(params);


        } catch (Exception e) {
        }


    }


    /**
     * Builds the update prompt on the shared dialog_alert layout. When forced, only the confirm
     * button is shown; when optional, both are, and cancel just dismisses. Confirm tries the Play
     * Store app URI first and falls back to the web page when no activity can handle it. It then
     * finishes this screen either way.
     */
    private void ShowDialogUpdate(final boolean isForceUpdate, String IosMessage, final int currentVer, String IosDownloadLink) {

        dlgUpdate = new Dialog(this, R.style.dialog_theme);
        dlgUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove title bar
        dlgUpdate.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlgUpdate.getWindow().setLayout((int) (getScreenWidth() * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
        dlgUpdate.setContentView(R.layout.dialog_alert);
        dlgUpdate.setCancelable(false);

        TextView tvMessage = (TextView) dlgUpdate.findViewById(R.id.tvMessage);
        TextView tvTitle = (TextView) dlgUpdate.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
        TextView tvConfirm = (TextView) dlgUpdate.findViewById(R.id.tvConfirm);
        TextView tvCancel = (TextView) dlgUpdate.findViewById(R.id.tvCancel);

        String msg = IosMessage.replace("\\n", "\n");
        if (isForceUpdate) {

            tvMessage.setText(msg);

            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.VISIBLE);

            tvConfirm.setText("ต้องการอัพเดท แอพริเคชั่น");

        } else {
            tvMessage.setText(msg);

            tvCancel.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);

            tvCancel.setText("ไม่ต้องการ\nอัพเดท แอพริเคชั่น");
            tvConfirm.setText("ต้องการ\nอัพเดท แอพริเคชั่น");
        }
        tvTitle.setVisibility(View.GONE);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dlgUpdate.dismiss();
                if (isForceUpdate) finish();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    dlgUpdate.dismiss();

                    String appPackageName = getPackageName();
                    try {
                        // ActivityNotFoundException means no app handles the market scheme, which
                        // triggers the https fallback below.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    finish();

                } catch (Exception e) {
                    android.util.Log.e("", "ex = " + e.toString());
                }
            }
        });

        dlgUpdate.show();

    }


    /**
     * Stores the two discount permissions under the same key names as the response fields.
     */
    private void savePreference(boolean IsAllowItemDiscount, boolean IsAllowOrderDiscount) {

        SharePreferenceManager.save("IsAllowItemDiscount", IsAllowItemDiscount);
        SharePreferenceManager.save("IsAllowOrderDiscount", IsAllowOrderDiscount);

    }

    /**
     * Routes the launch extras. No extras, a missing or empty banner_id, or the value "0" all call
     * onStill; any other banner_id goes to onOpenBannerDetail.
     */
    private void getDataFromNotification(NotificationListener listener) {
        if (getIntent().getExtras() != null) {
            String productId = getIntent().getExtras().getString("banner_id");
            if (TextUtils.isEmpty(productId)) {
                listener.onStill();
                return;
            } else if (productId.equals("0")) {
                listener.onStill();
                return;
            }

            listener.onOpenBannerDetail(productId);

        } else {
            listener.onStill();
        }
    }

    /**
     * Callback for getDataFromNotification; each check calls exactly one of its two methods.
     */
    private interface NotificationListener {
        void onOpenBannerDetail(String productId);

        void onStill();
    }

    /**
     * Request code that links requestPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSIONS = 998;

    private void requirePermission() {
        // Runtime permissions exist only from API 23. Below that, nothing is requested and
        // GetLocationHelper is not started here.
        if (Build.VERSION.SDK_INT >= 23) {

            // Both fine and coarse location must already be granted to start location updates at
            // once. Otherwise both are requested together in one dialog.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                GetLocationHelper.getInstance(this);

            } else {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSIONS);

            }
        }
    }

    /**
     * Only the first result is checked, which is fine location because it comes first in the
     * requested array. An empty result array, as when the request is interrupted, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSIONS: {
                if (grantResults == null || grantResults.length <= 0) return;

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log("Location permission");

                    GetLocationHelper.getInstance(this);

                } else {
                    Log("deny Location permission");
                }
            }
            break;
        }
    }

}
