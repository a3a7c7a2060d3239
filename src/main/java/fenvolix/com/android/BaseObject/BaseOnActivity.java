/*
 * Every screen that extends this activity gets the same start-up: it registers with EventBus,
 * locks orientation by device type, colours the status bar, wires the toolbar and back arrow, and
 * becomes the screen the static instance points to. Shared helpers turn the global ShareData cart,
 * customer and dealer into the JSON sections of a submit request, post it through ApiManager, and
 * on success reset ShareData, post UpdateCartEvent and open ResultPurchaseActivity. Several
 * outputs depend on claims read from the JWT saved under KEY_TOKEN, mainly through isPrompPlus:
 * the channel, the sale GUID, the promotion fields and the menu labels. ShareData.cartModel must
 * be filled before submit or any JSON builder runs, because these builders read it directly.
 */
package fenvolix.com.android.BaseObject;

import fenvolix.com.android.API.ApiHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.EventBusCustom.ScreenOrientationChangeEvent;
import fenvolix.com.android.EventBusCustom.TokenExpireEvent;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.Login.LoginActivity;
import fenvolix.com.android.activity.ResultPurchaseActivity;
import fenvolix.com.android.activity.TabMainMenuActivity;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CartRemoveGAModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.DealerInfoModel;
import fenvolix.com.android.model.FreeGoodsModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.ShippingAddressesModel;
import fenvolix.com.android.model.StepDiscountAmountModel;
import fenvolix.com.android.model.TransportTypesModel;
import fenvolix.com.android.object.JWTTokenUtil;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Base class for the app's screens. Lifecycle overrides keep the static instance and EventBus
 * registration in step, and the public helpers are meant to be called from subclasses on the main
 * thread.
 */
public class BaseOnActivity extends AppCompatActivity {
    /**
     * Cleared in onDestroy only when the destroyed screen is still the one stored, so destroying a
     * screen in the background leaves the pointer on the screen in front.
     */
    private static BaseOnActivity instance;
    public static final String KEY_MODE = "mode";
    public static final int VALUE_MODE_CREATE = 0;
    public static final int VALUE_MODE_EDIT = 1;
    public static final int VALUE_MODE_INFO = 2;
    public static final int VALUE_MODE_ADD = 3;

    public static final String KEY_PROFILE_MODEL = "Profile";
    public static final String KEY_VALUE = "ID";
    public static final String KEY_NAME = "Name";
    public static final String KEY_TAX = "tag";
    public static final String DEFAULT_SPINNER_NON = "";
    public static final String DEFAULT_SPINNER_PLEASE_SELECT = "กรุณาเลือก";
    public final static String KEY_DEALER = "dealer";
    public final static String KEY_CUSTOMER_INFO = "customerInfo";
    public static final  String BUNDLE_RESPONSE_PRODUCT_NEARLY = "ProductSearchNearly";
    public static final String BUNDLE_KEY_WORD_SEARCH_PRODUCT = "keyword";
    public static final String URL_REPORT = "url_report";
    public static final String DEFAULT_SPINNER_PLEASE_SELECT_TYPE = "โปรดระบุ";
    public static final String TYPE_LOGISTIC_MERCHANT_TRANSPORT = "ร้านจัดส่งให้";
    /**
     * getSaleProductList reads only the "02" code directly. When a product's code cannot have
     * delivery calculated, only "02" keeps its TargetDeliveryDate, and every other code sends an
     * empty date.
     */
    public static final String SHIPPING_CODE_LOGISTIC_MERCHANT = "02";
    public static final String SHIPPING_CODE_RECEIVE_MERCHANT = "01";
    public static final String SHIPPING_CODE_PLEASE_SELECT_TYPE = "";
    public static final String SHIPPING_CODE_SCG_DELIVERY = "03";
    public static final String SHIPPING_CODE_SCG_EXPRESS_DELIVERY = "04";
    /**
     * The submit type chooses the endpoint, whether a non-PrompPlus request carries PromptSale,
     * and which response object (SaleOrderInfo or QuotationInfo) is parsed.
     */
    public static final int SUBMIT_QUOTATION = 0;
    public static final int SUBMIT_SALE_ORDER = 1;
    public static final String KEY_IS_ALLOW_ITEM_DISCOUNT = "IsAllowItemDiscount";
    public static final String KEY_IS_ALLOW_ORDER_DISCOUNT = "IsAllowOrderDiscount";
    /**
     * Sent to ResultPurchaseActivity under BUNDLE_KEY_TYPE_ORDER: "order" after a sale order and
     * "pre_order" after a quotation.
     */
    public static final String BUNDLE_VALUE_TYPE_ORDER = "order";
    public static final String BUNDLE_VALUE_TYPE_PRE_ORDER = "pre_order";
    /**
     * The token key is read by every claim helper (isPrompPlus, getUserGUID, getUserRole). The
     * token, user and password keys are overwritten with empty strings when the token expires.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER = "user";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_FCM_TOKEN = "FCM_TOKEN";
    public static final String DEFAULT_SPINNER_SELECT_ALL = "ทั้งหมด";
    public static final String KEY_VDO_FEED_SUBSCRIPTION = "vdo_subscription";
    public static final String BUNDLE_KEY_PRODUCT_GUID = "productGUDI";
    public static final String BUNDLE_KEY_TYPE_ORDER = "typeOrder";
    public static final String BUNDLE_KEY_TAB = "tab";
    public static final String BUNDLE_KEY_ORDER_NUMBER = "OrderNumber";
    public static final String BUNDLE_KEY_ORDER_NUMBER_RETAIL = "OrderNumberRetail";
    public static final String BUNDLE_KEY_SALE_ORDER_NUMBER = "saleOrderNumber";
    public static final String BUNDLE_KEY_SALE_ORDER_GUID = "saleOrderGUID";
    public static final String BUNDLE_KEY_SALE_ORDER_DATETIME = "saleOrderDateTime";
    public static final String BUNDLE_KEY_SALE_ORDER_STATUS = "saleOrderStatus";
    public static final String BUNDLE_KEY_ISSUED_DATETIME = "IssuedDatetime";
    public static final String BUNDLE_KEY_PAY_TYPE = "PayType";
    public static final String BUNDLE_BILLING_ADDRESS = "BillingAddress";
    public static final int RECORD_SIZE = 20;
    private onClickSubmit listener;
    private onClickAddProduct listenerAddProduct;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log("SCREEN_ORIENTATION_LANDSCAPE");

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log("SCREEN_ORIENTATION_PORTRAIT");

        }

        EventBus.getDefault().post(new ScreenOrientationChangeEvent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //for eventbus registry
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs before any view work so the requested orientation is set as early as possible. If
        // the current orientation differs from the requested one, the activity may be recreated.
        setScreenOrientation();
        // Overwritten by every onCreate and onStart, so the static points to the screen in front
        // until that screen is destroyed.
        instance = this;
        // The translucent flag is cleared and the system-bar flag added because setStatusBarColor
        // takes effect only when the window draws the system bar backgrounds. That call exists
        // only from API 21 on.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // A builder with no detect calls builds an empty VM policy. Setting it replaces any VM
        // policy set earlier with one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // findViewById returns null when the current layout has no toolbar id, and
        // setSupportActionBar then receives null.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This id comes from the fenvolix.com.scgpromt.R class, not this package's R.
        ImageView backButton = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        // Layouts without the back arrow are allowed. When the arrow is present, tapping it simply
        // finishes this screen.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (savedInstanceState == null) {
            Log("savedInstanceState == null");
        }

        initialTracker();
    }
    /**
     * Only writes the action, category and label to the error log, and nothing is sent elsewhere.
     * Note the argument order: label first. ShowToast passes matCode as the label.
     */
    public void tracker(String labelName, final String actionName, final String categoryName) {
        Log("--- GOOGLE_ANALYTIC_ACTION_OPEN ---");
        Log("event = " + actionName + "\n" +
                    "Event_Category = " + categoryName + "\n" +
                    "Event_Label = " + labelName);
    }

    private void initialTracker() {

    }

    /**
     * Reads the isTablet bool resource, which can vary with resource qualifiers. True locks the
     * screen to landscape; false locks it to portrait.
     */
    private void setScreenOrientation() {
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Always logs at error level. On Android's runtime, stack index 3 skips the stack-trace frames
     * and this method's own frame, so the tag names the caller's file and method, for example
     * "BaseOnActivity.java-->onCreate".
     */
    public void Log(String msg) {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements.length > 3) {
                String strMethodName = elements[3].getMethodName();
                Log.e(elements[3].getFileName() + "-->" + strMethodName, msg);
            } else {
                Log.e("Log", "message = " + msg);
            }

        } catch (Exception e) {
            Log.e("Log", "-->ex = " + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        instance = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Before any onCreate, or after the last screen is destroyed, a bare instance is created with
     * new; the framework never attaches it to a window.
     */
    public static BaseOnActivity getInstance() {
        // A detached instance still serves tracker and Log, which need no window; the submit
        // success handler uses it for those calls.
        if (instance == null) {
            instance = new BaseOnActivity();
        }
        return instance;
    }

    /**
     * Static, so it measures through whatever screen instance holds. A detached instance has no
     * window manager, the call throws, and the width falls back to 640 pixels.
     */
    public static int getScreenWidth() {
        Point size = new Point();
        if (instance == null) {
            instance = new BaseOnActivity();
        }
        try {
            instance.getWindowManager().getDefaultDisplay().getSize(size);
        } catch (Exception ex) {
            size.x = 640;
        }
        return size.x;
    }

    /**
     * Linear search of ShareData.arLstCartRemoveGAModel by exact matCode. The list is created
     * lazily, so the add in ShowToast never meets a null list.
     */
    private boolean isHasMatCode(String matCode) {
        if (ShareData.arLstCartRemoveGAModel == null) {
            ShareData.arLstCartRemoveGAModel = new ArrayList<>();
        }
        if (ShareData.arLstCartRemoveGAModel != null && ShareData.arLstCartRemoveGAModel.size() > 0) {
            for (int i = 0; i < ShareData.arLstCartRemoveGAModel.size(); i++) {
                if (ShareData.arLstCartRemoveGAModel.get(i).matCode.equals(matCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Despite its name, shows a dialog rather than a toast. It logs a CART_ADD action and records
     * the product once per matCode, so a repeated add keeps the first recorded orignActionGA and
     * productGUID. It then shows a dialog that cannot be cancelled by back or outside touch.
     */
    public void ShowToast(String orignActionGA, String matCode, String productGUID, final onClickAddProduct listenerAddProduct) {
        tracker(matCode, "CART_ADD", orignActionGA);
        CartRemoveGAModel cartRemoveModel = new CartRemoveGAModel();
        cartRemoveModel.matCode = matCode;
        cartRemoveModel.orignActionGA = orignActionGA;
        cartRemoveModel.productGUID = productGUID;
        if (!isHasMatCode(matCode)) {
            ShareData.arLstCartRemoveGAModel.add(cartRemoveModel);
        }
        final Dialog dialog = new Dialog(BaseOnActivity.this, R.style.dialog_theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_added_product);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The layout is set after setContentView and sized from getScreenWidth. For example, a
        // 1080-pixel width gives a dialog 864 pixels wide, with the height following the content.
        dialog.getWindow().setLayout((int) (getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvAddProduct = dialog.findViewById(R.id.tvAddProduct);
        tvAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; it is handed to the listener, which decides
                // whether to close it. A null listener throws only when this button is tapped.
                listenerAddProduct.onAddMore(dialog);
            }
        });
        TextView tvCart = dialog.findViewById(R.id.tvCart);
        tvCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BaseOnActivity.this, TabMainMenuActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task and starts
                // a fresh TabMainMenuActivity opened on the cart tab. Finishing this screen
                // afterwards is part of the same reset.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(BUNDLE_KEY_TAB, "TAB_CART");
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    public void toastMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        super.dispatchTouchEvent(event);

        //If focus is on EditText
        if (view instanceof EditText) {

            // Focus is read again after dispatch, so the bounds test below uses the view that
            // holds focus once the touch has been handled.
            View currentFocussedView = getCurrentFocus();

            if (currentFocussedView != null) {
                int scrcoords[] = new int[2];
                currentFocussedView.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the parent's coordinates so it can be
                // compared with getLeft and getRight. With the view at screen x 100 and left 20, a
                // raw x of 150 gives 70, which is inside a view whose right edge is 220.
                float x = event.getRawX() + currentFocussedView.getLeft() - scrcoords[0];
                float y = event.getRawY() + currentFocussedView.getTop() - scrcoords[1];

                // hide the keyboard when the touch ends outside the focused field
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < currentFocussedView.getLeft() || x >= currentFocussedView.getRight() || y < currentFocussedView.getTop() || y > currentFocussedView
                        .getBottom())) {

                    // Runs only on ACTION_UP outside the focused view's bounds. Moves and touches
                    // inside the field leave the keyboard open.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                    ((EditText) currentFocussedView).getText().toString().length();
                }
            }
        }
        return false;
    }

    /**
     * Called by ShowToast when "add more" is tapped. The open dialog is passed in so the
     * implementer can dismiss it.
     */
    public interface onClickAddProduct {
        public void onAddMore(Dialog dialog);
    }

    /**
     * Called by submit only after a successful response has been parsed and ResultPurchaseActivity
     * started. It is never called on failure.
     */
    public interface onClickSubmit {
        public void onComplete();
    }

    /**
     * getStringArray throws Resources.NotFoundException for an unknown id. A valid id yields the
     * array, which is logged when it is not empty.
     */
    public String[] getData(int RecourseID) {
        String[] dataSpinner = getResources().getStringArray(RecourseID);
        if (dataSpinner != null && dataSpinner.length > 0) {
            Log.e("", "type_search = " + Arrays.toString(dataSpinner));
        }
        return dataSpinner;
    }

    public boolean isTablet() {
        return getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * From API 21 on, the button keeps its background and gets a primary-colour tint; below that,
     * the background is replaced by a flat colour. Size and white text are applied only when the
     * button already has layout params, but the colour and the enabled state are set either way.
     */
    public void setActive(Button btn) {
        try {
            int height;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            } else {
                btn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            height = (int) getResources().getDimension(R.dimen.height_button);
            if (btn.getLayoutParams() == null) {
                Log.e("", "btn.getLayoutParams() == null ");
            } else {
                ViewGroup.LayoutParams params = btn.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = height;
                btn.setTextColor(getResources().getColor(R.color.white));
                btn.setLayoutParams(params);
            }
            btn.setEnabled(true);
        } catch (Exception ex) {
            Log.e("", "ex = " + ex.toString());
        }

    }

    /**
     * Mirror of setActive with grey and disabled. Exceptions from either method are logged and
     * swallowed, so a failing button can be left half-styled.
     */
    public void setDisable(Button btn) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grey7E7E7E)));
            } else {
                btn.setBackgroundColor(getResources().getColor(R.color.grey7E7E7E));
            }
            int height = (int) getResources().getDimension(R.dimen.height_button);
            if (btn.getLayoutParams() == null) {
                Log.e("", "btn.getLayoutParams() == null ");
            } else {
                ViewGroup.LayoutParams params = btn.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = height;
                btn.setTextColor(getResources().getColor(R.color.white));
                btn.setLayoutParams(params);
            }
            btn.setEnabled(false);
        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }

    }

    /**
     * Every created screen that has not been destroyed is registered, so each one receives this
     * event and shows its own popup.
     */
    @Subscribe
    public void onEvent(final TokenExpireEvent event) {
        try {
            // EventBus delivers on the thread that posted the event by default, and that may be a
            // background thread. Posting to the main looper lets the dialog be created safely.
            Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    utils.createPopup(BaseOnActivity.this, event.getMessage() + " กรุณาเข้าสู่ระบบใหม่", "", "ตกลง", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Empty strings make isPrompPlus return false, and getUserGUID
                                    // and getUserRole return "", until the next login saves a new
                                    // token.
                                    SharePreferenceManager.save(KEY_TOKEN, "");
                                    SharePreferenceManager.save(KEY_PASSWORD, "");
                                    SharePreferenceManager.save(KEY_USER, "");
                                    // CLEAR_TOP brings an existing LoginActivity to the front and
                                    // removes the screens above it. This screen finishes as well.
                                    Intent intent = new Intent(BaseOnActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }, false);
                }
            });

        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Builds {"SaleProductList": [...]} with one object per cart product, in cart order. The array
     * is attached only after the loop ends, so any exception inside it (a null shipping code, a
     * short date) makes the method return an empty object.
     */
    public JSONObject getSaleProductList(CartModel cartModel, int typeSubmit) {
        JSONObject jSaleProductList = new JSONObject();
        JSONArray jProductList = new JSONArray();
        try {
            for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
                ProductModel productModel = cartModel.arLstProductModel.get(i);
                JSONObject jProduct = new JSONObject();
                jProduct.put("ProductGUID", productModel.productGUID);
                jProduct.put("SaleQuantity", productModel.amount);
                jProduct.put("ShippingPoint", productModel.ShippingPointCode);
                jProduct.put("IsItemDiscount", productModel.IsItemDiscount);
                jProduct.put("PercentDiscount", productModel.PercentDiscount);
                jProduct.put("AmountDiscount", productModel.AmountDiscount);
                jProduct.put("TotalItemDiscount", productModel.TotalItemDiscount);
                // The delivery and additional-discount flags are derived from their amounts: true
                // only when the amount is above zero.
                jProduct.put("IsDeliveryCost", productModel.DeliveryAmount > 0);
                jProduct.put("DeliveryAmount", productModel.DeliveryAmount);
                // This flag reflects the stored date before the fallback below. A product with no
                // date can therefore send false here and still send the cart's delivery date as
                // TargetDeliveryDate.
                if (TextUtils.isEmpty(productModel.TargetDeliveryDate)) {
                    jProduct.put("IsTargetDeliveryDate", false);
                } else {
                    jProduct.put("IsTargetDeliveryDate", true);
                }
                // A code counts as deliverable when any cart product lists a transport type with
                // this code that includes delivery. For PrompPlus sale orders the stored date is
                // sent unchanged; otherwise the date is normalised below.
                if (canCalculateDelivery(productModel.ShippingPointCode)) {
                    if (typeSubmit == SUBMIT_SALE_ORDER && isPrompPlus()) {
                        jProduct.put("TargetDeliveryDate", productModel.TargetDeliveryDate);
                    } else {
                        // An empty date falls back to the cart's delivery-cost date. A slashed
                        // "a/b/c" becomes "a-b-c" with the parts kept in order. Any other value is
                        // sent as stored.
                        String targetDeliveryDate = "";
                        if (TextUtils.isEmpty(productModel.TargetDeliveryDate)) {
                            targetDeliveryDate = ShareData.cartModel.deliveryCostModel.dateDelivery;
                        } else if (productModel.TargetDeliveryDate.contains("/")) {
                            String[] splitDate = productModel.TargetDeliveryDate.split("/");
                            targetDeliveryDate = splitDate[0] + "-" + splitDate[1] + "-" + splitDate[2];
                        } else {
                            targetDeliveryDate = productModel.TargetDeliveryDate;
                        }
                        jProduct.put("TargetDeliveryDate", targetDeliveryDate);
                    }
                } else {
                    // Uses equalsIgnoreCase on the product's code, so a null ShippingPointCode
                    // throws here and ends the whole list build.
                    if (productModel.ShippingPointCode.equalsIgnoreCase(SHIPPING_CODE_LOGISTIC_MERCHANT)) {
                        jProduct.put("TargetDeliveryDate", productModel.TargetDeliveryDate);
                    } else {
                        jProduct.put("TargetDeliveryDate", "");
                    }
                }
                jProduct.put("IsItemAdditionalDiscount", productModel.ItemAdditionalDiscountAmount > 0);
                jProduct.put("ItemAdditionalDiscountAmount", productModel.ItemAdditionalDiscountAmount);
                // Promotion fields are sent only under PrompPlus. Without related promotions they
                // keep the defaults false, "" and 0, and a missing discount step or free-goods
                // entry leaves just its own fields at the defaults.
                if (isPrompPlus()) {
                    boolean IsItemPromotion = false;
                    String DiscountPromotionGUID = "";
                    double PromotionDiscountPerUnit = 0;
                    int PromotionEarnPointPerUnit = 0;
                    String FreeGoodPromotionGUID = "";
                    String FreeGoodProductGUID = "";
                    int TotalFreeGoodQuantity = 0;
                    if (productModel.relatedPromotionsModel != null) {
                        IsItemPromotion = true;
                        // The step is chosen by the product's quantity, so changing the amount can
                        // change the promotion GUID, the per-unit discount and the points sent.
                        StepDiscountAmountModel stepDiscountAmountModel = productModel.relatedPromotionsModel.getDiscount(productModel.amount);
                        FreeGoodsModel freeGoodsModel = productModel.relatedPromotionsModel.freeGoods;
                        if (stepDiscountAmountModel != null) {
                            DiscountPromotionGUID = stepDiscountAmountModel.promotionGUID;
                            PromotionDiscountPerUnit = stepDiscountAmountModel.discountPricePerUnit;
                            PromotionEarnPointPerUnit = stepDiscountAmountModel.pointEarnPerUnit;
                        }
                        if (freeGoodsModel != null) {
                            FreeGoodPromotionGUID = freeGoodsModel.promotionGUID;
                            FreeGoodProductGUID = freeGoodsModel.id;
                            TotalFreeGoodQuantity = freeGoodsModel.freeGoodsQuantity;
                        }
                    }
                    jProduct.put("IsItemPromotion", IsItemPromotion);
                    jProduct.put("DiscountPromotionGUID", DiscountPromotionGUID);
                    jProduct.put("PromotionDiscountPerUnit", PromotionDiscountPerUnit);
                    jProduct.put("PromotionEarnPointPerUnit", PromotionEarnPointPerUnit);
                    jProduct.put("FreeGoodPromotionGUID", FreeGoodPromotionGUID);
                    jProduct.put("FreeGoodProductGUID", FreeGoodProductGUID);
                    jProduct.put("TotalFreeGoodQuantity", TotalFreeGoodQuantity);
                }
                jProductList.put(jProduct);
            }
            jSaleProductList.put("SaleProductList", jProductList);
        } catch (Exception ex) {
            Log.e("", "getSaleProductList ex = " + ex.toString());
        }
        return jSaleProductList;
    }

    /**
     * An empty or null input gives "". Input that already contains "/" is returned as is.
     * Otherwise "a-b-c" becomes "c/b/a"; fewer than three parts is caught and gives "".
     */
    private static String convertDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        String result = "";
        try {
            if (date.contains("/")) {
                return date;
            } else {
                String[] rs = date.split("-");
                result = rs[2] + "/" + rs[1] + "/" + rs[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null payment code makes JSONObject.put remove the key, so the section comes back as {}. A
     * null cart or summary model is caught with the same result.
     */
    public JSONObject getPaymentType() {
        JSONObject jPaymentType = new JSONObject();
        try {
            jPaymentType.put("PaymentTypeCode", ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode);
        } catch (Exception ex) {
            Log.e("", "ex = " + ex.toString());
        }
        return jPaymentType;
    }

    /**
     * Copies the cart summary totals and then sums two values over the products.
     * TotalOrderDiscount is always 0, and IsTotalOrderDiscount follows TotalDiscountAmount.
     */
    public JSONObject getOrderSummaryInfo(CartModel cartModel) {
        JSONObject jOrderSummaryInfo = new JSONObject();
        try {
            jOrderSummaryInfo.put("TotalAmount", cartModel.orderSummaryInfoModel.TotalAmount);
            jOrderSummaryInfo.put("TotalDiscountAmount", cartModel.orderSummaryInfoModel.TotalDiscountAmount);
            jOrderSummaryInfo.put("PercentOrderDiscount", cartModel.orderSummaryInfoModel.PercentOrderDiscount);
            jOrderSummaryInfo.put("OrderDiscountAmount", cartModel.orderSummaryInfoModel.OrderDiscountAmount);
            jOrderSummaryInfo.put("IsTotalOrderDiscount", cartModel.orderSummaryInfoModel.TotalDiscountAmount > 0);
            jOrderSummaryInfo.put("TotalOrderDiscount", 0);
            jOrderSummaryInfo.put("IsOrderAdditionalDiscount", cartModel.orderSummaryInfoModel.IsOrderAdditionalDiscount);
            jOrderSummaryInfo.put("OrderAdditionalDiscountAmount", cartModel.orderSummaryInfoModel.OrderAdditionalDiscountAmount);
            jOrderSummaryInfo.put("NetOrderAmountBeforeTax", cartModel.orderSummaryInfoModel.NetOrderAmountBeforeTax);
            jOrderSummaryInfo.put("TaxRate", cartModel.orderSummaryInfoModel.TaxRate);
            jOrderSummaryInfo.put("TaxAmount", cartModel.orderSummaryInfoModel.TaxAmount);
            jOrderSummaryInfo.put("NetOrderAmount", cartModel.orderSummaryInfoModel.NetOrderAmount);
            int TotalPromotionEarnPoints = 0;
            float TotalSCGDeliveryAmount = 0;
            for (int i = 0; i < cartModel.arLstProductModel.size(); i++) {
                ProductModel productModel = cartModel.arLstProductModel.get(i);
                // Points come from the related promotion's points string, not multiplied by
                // quantity, unlike getTotalPromotionEarnPoints. A non-numeric string throws, and
                // the three trailing keys are then missing.
                if (productModel.relatedPromotionsModel != null && !TextUtils.isEmpty(productModel.relatedPromotionsModel.points)) {
                    TotalPromotionEarnPoints += Integer.valueOf(productModel.relatedPromotionsModel.points);
                }
                // Only products with a deliverable code count here. For example, 40 on a
                // deliverable code plus 60 on a code without delivery gives 40.
                if (canCalculateDelivery(productModel.ShippingPointCode)) {
                    TotalSCGDeliveryAmount += productModel.DeliveryAmount;
                }
            }
            jOrderSummaryInfo.put("IsPromotionEarnPoint", TotalPromotionEarnPoints > 0);
            jOrderSummaryInfo.put("TotalPromotionEarnPoints", TotalPromotionEarnPoints);
            jOrderSummaryInfo.put("TotalSCGDeliveryAmount", TotalSCGDeliveryAmount);
        } catch (Exception ex) {
            Log.e("", "getOrderSummaryInfo ex =  " + ex.toString());
        }
        return jOrderSummaryInfo;
    }

    /**
     * With no customer model, all four keys are sent as empty strings. Otherwise values pass
     * through filter, and an exception leaves a partly filled object, since keys already put stay.
     */
    public JSONObject getCustomerInfo(boolean isPreOrder) {
        JSONObject jCustomerInfo = new JSONObject();
        try {
            if (ShareData.customerModel == null) {
                jCustomerInfo.put("CustomerGUID", "");
                jCustomerInfo.put("SCGID", "");
                jCustomerInfo.put("Channel", "");
                jCustomerInfo.put("SelectedShippingAddressGUID", "");
            } else {
                jCustomerInfo.put("CustomerGUID", filter(ShareData.customerModel.customerGUID));
                jCustomerInfo.put("SCGID", filter(ShareData.customerModel.scg_id));
                // Under PrompPlus the channel is always "20", whatever the customer model holds.
                if (isPrompPlus()) {
                    jCustomerInfo.put("Channel", "20");
                } else {
                    jCustomerInfo.put("Channel", filter(ShareData.customerModel.channel));
                }
                // With billing set, the dealer's ShippingGUID is sent without filtering. Otherwise
                // the first address marked as selected is used, and if none is selected the key is
                // left out.
                if (ShareData.customerModel.isExitBilling) {
                    jCustomerInfo.put("SelectedShippingAddressGUID", ShareData.relatedDealersModel.ShippingGUID);
                } else {
                    for (int i = 0; i < ShareData.customerModel.shippingAddressesModel.size(); i++) {
                        ShippingAddressesModel shippingAddressesModel = ShareData.customerModel.shippingAddressesModel.get(i);
                        if (shippingAddressesModel.IsSelected) {
                            jCustomerInfo.put("SelectedShippingAddressGUID", filter(shippingAddressesModel.AddressGUID));
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("", "ex = " + ex.toString());
        }
        return jCustomerInfo;
    }
    /**
     * A null dealer model is swallowed by the empty catch, and the section comes back as {}.
     */
    public JSONObject getDealerInfo() {
        JSONObject jDealerInfo = new JSONObject();
        try {
            jDealerInfo.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
        } catch (Exception ex) {

        }
        return jDealerInfo;
    }

    /**
     * Null or empty input gives "". Otherwise every "null" substring is removed, so "null" becomes
     * "" and "abcnullxyz" becomes "abcxyz".
     */
    public static String filter(String input) {
        if (TextUtils.isEmpty(input)) {
            input = "";
        } else {
            input = input + "";
        }
        return input.replace("null", "");
    }

    /**
     * Under PrompPlus the sale GUID is the token's dealerid claim; otherwise it comes from the
     * cart's sale info.
     */
    public JSONObject getPromtSale() {
        JSONObject jPrompSale = new JSONObject();
        try {
            if (isPrompPlus()) {
                jPrompSale.put("SaleGUID", getUserGUID());
            } else {
                jPrompSale.put("SaleGUID", ShareData.cartModel.saleInfoModel.SaleGUID);
            }
        } catch (Exception ex) {
            Log.e("", "ex = " + ex.toString());
        }
        return jPrompSale;
    }

    /**
     * Replaces the cart, customer, shipping address and banners with new empty models.
     * ShareData.relatedDealersModel and arLstCartRemoveGAModel are not touched.
     */
    public void resetShareData() {
        ShareData.hasCustomer = false;
        ShareData.cartModel = new CartModel();
        ShareData.customerModel = new CustomerInfoModel();
        ShareData.shippingAddressesModel = new ShippingAddressesModel();
        ShareData.arLstBanner = new ArrayList<>();
    }

    /**
     * The request is assembled from the current global cart. ApiManager performs the post, and
     * only its JSON success callback acts. On failure nothing is reset and onClickSubmit is not
     * called.
     */
    public void submit(final int typeSubmit, final onClickSubmit onClickSubmit) {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("CartInfo", getSaleProductList(ShareData.cartModel, typeSubmit));
            jRequest.put("PaymentType", getPaymentType());
            jRequest.put("OrderSummaryInfo", getOrderSummaryInfo(ShareData.cartModel));
            jRequest.put("CustomerInfo", getCustomerInfo(false));
            jRequest.put("DealerInfo", getDealerInfo());
            // PrompPlus requests always carry PromptSale. Other requests carry it only for sale
            // orders, so a non-PrompPlus quotation has no PromptSale section.
            if (isPrompPlus()) {
                jRequest.put("PromptSale", getPromtSale());
            } else {
                if (typeSubmit == SUBMIT_SALE_ORDER) {
                    jRequest.put("PromptSale", getPromtSale());
                }
            }
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            if (typeSubmit == SUBMIT_SALE_ORDER) {
                params.url = ApiHelper.URL_SUBMIT_SALE_ORDER;
            } else {
                params.url = ApiHelper.URL_SUBMIT_QUOTATION;

            }
            params.jRequest = jRequest;
            Log.e("BaseOnActivity->submit", "jRequest = " + jRequest.toString());
            // The listener is created with this screen as context. Navigation on success therefore
            // starts from this screen, even if another screen is in front by then.
            ApiManager apiManager = new ApiManager(BaseOnActivity.this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        String orderNumberRetail = "";
                        String saleOrderGUID = "";
                        String issuedDatetime = "";
                        String orderNumber = "";
                        String saleOrderStatus = "";
                        String typeOrder = "";
                        // Each getString throws on a missing key. The outer catch then logs the
                        // error and skips the reset and the navigation, so the cart is kept.
                        if (typeSubmit == BaseOnActivity.SUBMIT_SALE_ORDER) {
                            JSONObject joSale = jResponse.getJSONObject("SaleOrderInfo");
                            saleOrderGUID = joSale.getString("SalesOrderGUID");
                            issuedDatetime = joSale.getString("IssuedDatetime");
                            orderNumber = joSale.getString("SalesOrderNumber");
                            saleOrderStatus = joSale.getString("SaleOrderStatus");
                            typeOrder = BUNDLE_VALUE_TYPE_ORDER;
                            JSONArray jsonArray = joSale.getJSONArray("RetailSalesOrderNumber");
                            // Retail order numbers are joined with commas, so ["R1","R2"] becomes
                            // "R1,R2" and an empty array gives "".
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (i == 0) {
                                    orderNumberRetail = orderNumberRetail + jsonArray.getString(i);
                                } else {
                                    orderNumberRetail = orderNumberRetail + "," + jsonArray.getString(i);
                                }
                            }
                            try {
                                // Sale orders pick the tracker category from the "PT" prefix of
                                // the returned number. Quotations below use isPrompPlus instead.
                                if (orderNumber.startsWith("PT")) {
                                    getInstance().tracker("submit", "ORDER", "PROMPT");
                                } else {
                                    getInstance().tracker("submit", "ORDER", "PROMPT PLUS");
                                }

                            } catch (Exception ex) {
                                getInstance().Log("ex = " + ex.toString());
                            }
                        } else {
                            JSONObject joQuotation = jResponse.getJSONObject("QuotationInfo");
                            orderNumber = joQuotation.getString("QuotationsNumber");
                            typeOrder = BUNDLE_VALUE_TYPE_PRE_ORDER;
                            try {
                                if (isPrompPlus()) {
                                    getInstance().tracker("create", "QUOTATION", "PROMPT PLUS");
                                } else {
                                    getInstance().tracker("create", "QUOTATION", "PROMPT");
                                }
                            } catch (Exception ex) {
                                getInstance().Log("ex = " + ex.toString());
                            }
                        }
                        // The payment code must be read before resetShareData replaces the cart.
                        // "01" in any letter case sends true.
                        boolean PayType = ShareData.cartModel.orderSummaryInfoModel.PaymentTypeCode.equalsIgnoreCase("01");

                        // The reset comes before UpdateCartEvent so subscribers refresh from the
                        // emptied cart.
                        resetShareData();
                        EventBus.getDefault().post(new UpdateCartEvent());
                        Intent intent = new Intent(BaseOnActivity.this, ResultPurchaseActivity.class);
                        intent.putExtra(BUNDLE_KEY_ORDER_NUMBER_RETAIL, orderNumberRetail);
                        intent.putExtra(BUNDLE_KEY_ORDER_NUMBER, orderNumber);
                        intent.putExtra(BUNDLE_KEY_SALE_ORDER_GUID, saleOrderGUID);
                        // Quotations leave the issued date empty, which getIssuedDatetime turns
                        // into "".
                        intent.putExtra(BUNDLE_KEY_ISSUED_DATETIME, getIssuedDatetime(issuedDatetime));
                        intent.putExtra(BUNDLE_KEY_SALE_ORDER_STATUS, saleOrderStatus);
                        intent.putExtra(BUNDLE_KEY_TYPE_ORDER, typeOrder);
                        intent.putExtra(BUNDLE_KEY_PAY_TYPE, PayType);
                        BaseOnActivity.this.startActivity(intent);
                        // This screen is not finished here. Closing or redirecting it is left to
                        // the caller's callback.
                        if (onClickSubmit != null) {
                            onClickSubmit.onComplete();
                        }
                    } catch (Exception ex) {
                        Log.e("submit", "ex = " + ex.toString());
                    }
                }

                // The string success, fail and update-view callbacks are empty, so only a JSON
                // success response leads anywhere.
                @Override
                public void onSuccess(String jResponse) {

                }

                @Override
                public void onFail(JSONObject jError) {

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }
            });
            apiManager.doPostRequest(params);
        } catch(Exception ex)

        {
            Log.e("", "" + ex.toString());
        }

    }
    /**
     * Maps a type code to a menu label: 2, 3, -1 and -2 are known, and any other code gives "".
     * Under PrompPlus, -2 reuses the label for 3. Otherwise 2 depends on the manager role and -2
     * also reuses the label for 3.
     */
    public String getMenuByTypeUser(int type_user) {
        if (isPrompPlus()) {
            if (type_user == 2) {
                return getResources().getText(R.string.sub_dealer_order).toString();
            } else if (type_user == 3) {
                return getResources().getText(R.string.sub_dealer_tmp_order).toString();
            } else if (type_user == -1) {
                return getString(R.string.confirm_order);
            } else if (type_user == -2) {
                return getResources().getText(R.string.sub_dealer_tmp_order).toString();
            } else {
                return "";
            }
        } else {
            if (type_user == 2) {
                if (isRoleManager()) {
                    return getResources().getText(R.string.sale_role_manager).toString();
                } else {
                    return getResources().getText(R.string.sale).toString();
                }
            } else if (type_user == 3) {
                return getResources().getText(R.string.quotation).toString();
            } else if (type_user == -1) {
                return getString(R.string.confirm_order);
            } else if (type_user == -2) {
                return getResources().getText(R.string.quotation).toString();
            } else {
                return "";
            }
        }
    }

    /**
     * The token is decoded on every call, and callers such as getSaleProductList call this once
     * per product. An empty token, a missing "dealertype" claim or a decode error all give false;
     * only "1" in any case gives true.
     */
    public boolean isPrompPlus() {
        String token = SharePreferenceManager.getData(KEY_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            try {
                JSONObject jToken = JWTTokenUtil.decoded(token);
                if (jToken.has("dealertype")) {
                    return jToken.getString("dealertype").equalsIgnoreCase("1");
                } else {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * Same decoding path as isPrompPlus, returning the "dealerid" claim. Any failure gives "",
     * which getPromtSale would then send as the sale GUID.
     */
    public String getUserGUID() {
        String token = SharePreferenceManager.getData(KEY_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return "";
        } else {
            try {
                JSONObject jToken = JWTTokenUtil.decoded(token);
                if (jToken.has("dealerid")) {
                    return jToken.getString("dealerid");
                } else {
                    return "";
                }
            } catch (Exception ex) {
                return "";
            }
        }
    }

    /**
     * Returns the "userrole" claim, or "" when the token is empty, undecodable or lacks the claim.
     */
    private String getUserRole() {
        String token = SharePreferenceManager.getData(KEY_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return "";
        } else {
            try {
                JSONObject jToken = JWTTokenUtil.decoded(token);
                if (jToken.has("userrole")) {
                    return jToken.getString("userrole");
                } else {
                    return "";
                }
            } catch (Exception ex) {
                return "";
            }
        }
    }

    /**
     * Only "M" in any letter case counts, so an empty role is never a manager.
     */
    public boolean isRoleManager() {
        return getUserRole().equalsIgnoreCase("M");
    }

    /**
     * Writes into the global cart. Deliverable products get the cart's delivery date, or today's
     * date as "yyyy-MM-dd" when that date is empty; other products keep their dates.
     */
    public void updateDateDelivery() {
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            if (canCalculateDelivery(ShareData.cartModel.arLstProductModel.get(i).ShippingPointCode)) {
                if (TextUtils.isEmpty(ShareData.cartModel.deliveryCostModel.dateDelivery)) {
                    ShareData.cartModel.arLstProductModel.get(i).TargetDeliveryDate = utils.getCurrentDate("yyyy-MM-dd");
                } else {
                    ShareData.cartModel.arLstProductModel.get(i).TargetDeliveryDate = ShareData.cartModel.deliveryCostModel.dateDelivery;
                }
            }
        }
    }

    /**
     * Mutates and returns the same list. The placeholder goes in at index 0 only when there are at
     * least two options, so a single option stays preselected and an empty list is unchanged.
     */
    public ArrayList<TransportTypesModel> addDefaultValueSpinner(ArrayList<TransportTypesModel> transportTypesModel) {
        if (transportTypesModel.size() > 1) {
            TransportTypesModel modelPleaseSelect = new TransportTypesModel();
            modelPleaseSelect.code = DEFAULT_SPINNER_NON;
            modelPleaseSelect.name = DEFAULT_SPINNER_PLEASE_SELECT_TYPE;
            transportTypesModel.add(0, modelPleaseSelect);
        }
        return transportTypesModel;
    }

    /**
     * True when some product's own transport list includes its own shipping code with delivery.
     */
    public boolean isCalculateDelivery() {
        String ShippingPointCode;
        for (ProductModel productModel : ShareData.cartModel.arLstProductModel) {
            ShippingPointCode = productModel.ShippingPointCode;
            for (int i = 0; i < productModel.transportTypesModel.size(); i++) {
                TransportTypesModel transportTypesModel = productModel.transportTypesModel.get(i);
                if (transportTypesModel.code.equals(ShippingPointCode) && transportTypesModel.IsIncludeTransportDelivery) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isCalculateDelivery, the code can match any product's transport list. If product A
     * lists "03" with delivery and product B ships by "03" without listing it, this still returns
     * true for B's code.
     */
    public boolean canCalculateDelivery(String ShippingPointCode) {
        for (ProductModel productModel : ShareData.cartModel.arLstProductModel) {
            for (int i = 0; i < productModel.transportTypesModel.size(); i++) {
                TransportTypesModel transportTypesModel = productModel.transportTypesModel.get(i);
                if (transportTypesModel.code.equals(ShippingPointCode) && transportTypesModel.IsIncludeTransportDelivery) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when no product in the given list has a deliverable code, judged against the
     * global cart's transport types. An empty list gives true.
     */
    public boolean canCancelDeliveryCost(ArrayList<ProductModel> arLstProductModel) {

        for (int i = 0; i < arLstProductModel.size(); i++) {
            String shippingPointCode = arLstProductModel.get(i).ShippingPointCode;
            if (canCalculateDelivery(shippingPointCode)) {
                return false;

            }
        }
        return true;
    }

    /**
     * Returns -1 if the metrics call throws. Unlike getScreenWidth, this measures through this
     * screen rather than the static instance.
     */
    public int getWidthPixels() {
        int deviceWidth = -1;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            deviceWidth = metrics.widthPixels;
        } catch (Exception ex) {
            Log.e("utils-->getWidthPixels", "e.toString() = " + ex.toString());
        }
        return deviceWidth;
    }

    /**
     * Adds three calendar days to the current time. Calendar handles month and year rollover, and
     * the result is formatted as "dd-MM-yyyy" in the default time zone.
     */
    public String getNext3Date() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 3);
        String date = sdf.format(c.getTime());
        Log("date = " + date);
        return date;
    }

    /**
     * Posts the given form to the given URL. A FOUND_DATA of true passes the whole response to
     * onFoundItem, and false calls onNotFound.
     */
    public void processSearchSaleOrder(String url, JSONObject joForm, final onSearchSaleOrder onSearchSaleOrder) {
        try {
            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = url;
            params.jRequest = joForm;
            ApiManager apiManager = new ApiManager(this, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jResponse) {
                    try {
                        // A missing or non-boolean FOUND_DATA throws, is logged, and neither
                        // callback runs. API failures are not forwarded either.
                        boolean found_data = jResponse.getBoolean("FOUND_DATA");
                        if (found_data) {
                            onSearchSaleOrder.onFoundItem(jResponse);
                        } else {
                            onSearchSaleOrder.onNotFound();
                        }
                    } catch (Exception ex) {
                        Log.e("", "ex = " + ex.toString());
                    }

                }

                @Override
                public void onUpdateView(JSONObject jResponse) {

                }

                @Override
                public void onFail(JSONObject jError) {

                }

                @Override
                public void onSuccess(String response) {

                }
            });
            apiManager.doPostRequest(params);
        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }

    }

    /**
     * Callback pair for processSearchSaleOrder; exactly one of the two runs on a parsed success,
     * and neither runs otherwise.
     */
    public interface onSearchSaleOrder {
        public void onFoundItem(JSONObject jItem);

        public void onNotFound();
    }

    /**
     * Expects "YYYY-MM-DDThh:mm:ss". The date part becomes "DD-MM-YYYY" and goes through
     * utils.getThaiDateFormat, and the time follows unchanged after a newline. Empty or null input
     * gives "".
     */
    public String getIssuedDatetime(String issuedDatetime) {
        if (!TextUtils.isEmpty(issuedDatetime)) {
            String result;
            // Input without "T", or a date with fewer than three dash parts, throws an index
            // exception to the caller. Inside submit's handler, that exception stops the
            // navigation.
            String[] splitIssuedDatetime = issuedDatetime.split("T");
            String date = splitIssuedDatetime[0];
            String time = splitIssuedDatetime[1];
            String[] splitDate = date.split("-");
            date = splitDate[2] + "-" + splitDate[1] + "-" + splitDate[0];
            date = utils.getThaiDateFormat(date);
            result = date + "\n" + time;
            return result;
        }
        return "";
    }
    /**
     * Adds the flat amount, the percentage of fPriceNet and the promotion's per-unit discount
     * times the quantity. For example, 10 + 5% of 200 + 2 × 3 gives 26.
     */
    public static float getTotalItemDiscount(ProductModel productModel) {
        float totalDiscountRelatedPromotionsProduct = 0.0F;
        if(productModel.relatedPromotionsModel != null) {
            totalDiscountRelatedPromotionsProduct = productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit * (float)productModel.amount;
        }
        // The step from getDiscount is dereferenced directly, so a product whose promotions return
        // no step for its quantity throws NullPointerException here.
        float DiscountItem = productModel.AmountDiscount + calculatorDiscountPercent(productModel.PercentDiscount, productModel.fPriceNet) + totalDiscountRelatedPromotionsProduct;
        return DiscountItem;
    }

   /**
    * Sums every product's DeliveryAmount, whatever its shipping code. The delivery total in
    * getOrderSummaryInfo counts deliverable codes only.
    */
   public static float getTotalDeliveryAmount() {
        float total = 0;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            total += ShareData.cartModel.arLstProductModel.get(i).DeliveryAmount;
        }
        return total;
    }

    /**
     * Per-unit points are multiplied by each product's quantity and summed, so 5 points on 2 units
     * and 3 on 1 give 13.
     */
    public static float getTotalPromotionEarnPoints() {
        float total = 0;
        for (int i = 0; i < ShareData.cartModel.arLstProductModel.size(); i++) {
            total += (float) ShareData.cartModel.arLstProductModel.get(i).PromotionEarnPointPerUnit * ShareData.cartModel.arLstProductModel.get(i).amount;
        }
        return total;
    }




    /**
     * Returns percent / 100 of the total; for example, 5 on 200 gives 10.
     */
    private static float calculatorDiscountPercent(float percent, float totalItemPrice) {
        return (percent * totalItemPrice) / 100;
    }

    /**
     * Uses the passed values instead of the model's. The percentage applies to unit price times
     * quantity, and the promotion step is found by the model's quantity but multiplied by the
     * passed amount.
     */
    public float updateTotalItemDiscount(float mPercentDiscount, float mAmountDiscount, float fPriceNet, int amount,ProductModel productModel) {
        float totalDiscountRelatedPromotionsProduct = 0.0F;
        if (productModel != null && productModel.relatedPromotionsModel != null) {
            totalDiscountRelatedPromotionsProduct = productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit * (float)amount;
        }

        // With a flat discount of 10, 5% of 40 × 5 = 10 and a promotion of 2 × 5 = 10, the result
        // is 30. A null model contributes no promotion.
        float DiscountItem = mAmountDiscount + calculatorDiscountPercent(mPercentDiscount, fPriceNet * (float)amount) + totalDiscountRelatedPromotionsProduct;
        return DiscountItem;
    }

    /**
     * The percentage applies to the price string converted by utils times the quantity. The
     * promotion part is added once, per unit, not multiplied by the quantity.
     */
    public float getDiscountItemPerUnit(ProductModel productModel) {
        float itemDiscount = productModel.AmountDiscount + calculatorDiscountPercent(productModel.PercentDiscount, utils.convertCurrencyToInteger(productModel.price) * productModel.amount) + ((productModel != null && productModel.relatedPromotionsModel != null) ? productModel.relatedPromotionsModel.getDiscount(productModel.amount).discountPricePerUnit : 0.0F);
        return itemDiscount;
    }

    /**
     * Copies four string fields in order. The first missing key throws, is logged, and leaves that
     * field and every later one at the model's defaults.
     */
    public DealerInfoModel ConvertToDealerInfo(JSONObject jDealerInfo) {
        DealerInfoModel dealerInfoModel = new DealerInfoModel();
        try {
            dealerInfoModel.ParentDealerGUID = jDealerInfo.getString("ParentDealerGUID");
            dealerInfoModel.DealerName = jDealerInfo.getString("DealerName");
            dealerInfoModel.DealerAddress = jDealerInfo.getString("DealerAddress");
            dealerInfoModel.DealerMobileNo = jDealerInfo.getString("DealerMobileNo");
        } catch (Exception ex) {
            Log.e("", "" + ex.toString());
        }
        return dealerInfoModel;
    }




}
