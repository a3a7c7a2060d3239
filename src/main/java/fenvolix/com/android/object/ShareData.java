package fenvolix.com.android.object;

import org.json.JSONObject;

import java.util.ArrayList;

import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CartRemoveGAModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.model.ShippingAddressesModel;

/**
 * Session state shared by every screen. The cart, customer, address and banner list start as
 * BaseOnActivity.resetShareData leaves them; the dealer, the removed-item list, the search result
 * and the barcode start null until a screen sets them.
 */
public class ShareData {

    public static CartModel cartModel = new CartModel();

    public static RelatedDealersModel relatedDealersModel;

    public static CustomerInfoModel customerModel = new CustomerInfoModel();

    public static boolean hasCustomer = false;

    public static ShippingAddressesModel shippingAddressesModel = new ShippingAddressesModel();

    public static ArrayList<CartRemoveGAModel> arLstCartRemoveGAModel;

    public static ArrayList<BannerEventModel> arLstBanner = new ArrayList<>();

    /**
     * A search result handed from PurchaseFragment/QuotationFragment to ListStatusActivity.
     */
    public static JSONObject jsonObject;

    /**
     * The last scanned code, set by ScanBarcodeActivity before it posts ScanBarcodeModel.
     */
    public static String barcode;
}
