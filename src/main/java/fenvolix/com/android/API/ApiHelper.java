/*
 * Builds the absolute backend endpoint addresses as string constants. Each one joins the base
 * address, the service path segment and an operation name with slashes. Java runs static
 * initialisers in declaration order, so URL and SERVICE are set before the endpoint constants that
 * read them. URL is read from a system property, so it is not a compile-time constant, and every
 * endpoint string is computed once when this class is first initialised. The property therefore
 * has to be set before any constant here is first read, and setting it later changes nothing.
 */
package fenvolix.com.android.API;

public class ApiHelper {

    /**
     * Path segment that sits between the base address and each operation name; SERVICE takes this
     * value, so every endpoint below lives under it.
     */
    static final String SERVICE_PROMPT = "FenvoLixService";
    static final String SERVICE_PROMPT_PLUS = "FenvoLixServiceDEV";

    /**
     * Changing this to another segment moves every endpoint at once, because each one is built
     * from SERVICE; being a compile-time constant, its value is inlined into classes that read
     * SERVICE directly, so those must be recompiled after a change.
     */
    public static final String SERVICE = SERVICE_PROMPT;

    /**
     * Only URL is used in the endpoint constants below; URL_PRODUCTION and URL_TEST are not used
     * in this class. The system property "fenvolix.api.url" points it at another backend.
     */
    public static final String URL = System.getProperty("fenvolix.api.url", "https://api.example");
    public static final String URL_PRODUCTION = "https://api.example";
    public static final String URL_TEST = "https://test-api.example";


    public static final String URL_AUTHENTICATE = URL + "/" + SERVICE + "/Authenticate";
    public static final String URL_SAVE_NOTIFICATION_TOKEN = URL + "/" + SERVICE + "/SaveNotificationToken";
    public static final String URL_CHECK_SCGID = URL + "/" + SERVICE + "/CheckSCGID";
    public static final String URL_CUSTOMER_SEARCH = URL + "/" + SERVICE + "/SearchCustomer";
    public static final String URL_CUSTOMER_SEARCH_SCG_FAMILY = URL + "/" + SERVICE + "/SearchSCGFamilyMember";
    public static final String URL_CREATE_CUSTOMER = URL + "/" + SERVICE + "/CreateCustomer";
    public static final String URL_UPDATE_CUSTOMER = URL + "/" + SERVICE + "/UpdateCustomer";
    public static final String URL_UPDATE_CUSTOMER_SHIPPING_ADDRESS = URL + "/" + SERVICE + "/UpdateCustomerShippingAddress";
    public static final String URL_CUSTOMER_DETAIL = URL + "/" + SERVICE + "/GetCustomerDetail";
    public static final String URL_CHECK_ORDER_ADDITIONAL_DISCOUNT = URL + "/" + SERVICE + "/CheckOrderAdditionalDiscount";
    public static final String URL_APPROVE_SALES_ORDER = URL + "/" + SERVICE + "/ApproveSalesOrder";
    public static final String URL_RESET_PASSWORD = URL + "/" + SERVICE + "/ResetPassword";
    public static final String URL_GET_BANK_LIST = URL + "/" + SERVICE + "/GetBankList";
    public static final String URL_SALE_ORDER_PAYMENT_FROM_SUB_DEALER = URL + "/" + SERVICE + "/SalesOrderPaymentFromSubDealer";
    public static final String URL_CALCULATE_SCG_DELIVERY_COST = URL + "/" + SERVICE + "/CalculateSCGDeliveryCost";
    public static final String URL_UPDATE_USER_INFO = URL + "/" + SERVICE + "/UpdateUserInfo";
    /**
     * This constant's name differs from its path, GetUserInfo; callers must use the name exactly
     * as written.
     */
    public static final String URL_GER_USER_INFO = URL + "/" + SERVICE + "/GetUserInfo";
    public static final String URL_SEARCH_PRODUCT_CATEGORY = URL + "/" + SERVICE + "/SearchProductCategory";
    public static final String URL_GET_PRODUCT_STATUS = URL + "/" + SERVICE + "/GetProductStatus";
    public static final String URL_PRODUCT_SEARCH = URL + "/" + SERVICE + "/ProductSearch";
    public static final String URL_PRODUCT_RELATED = URL + "/" + SERVICE + "/ProductRelated";
    public static final String URL_PRODUCT_DETAIL = URL + "/" + SERVICE + "/ProductDetail";
    public static final String URL_REQUEST_PRODUCT_STOCK = URL + "/" + SERVICE + "/RequestProductStock";
    public static final String URL_REQUEST_PRODUCT_FOR_SALE = URL + "/" + SERVICE + "/RequestProductForSale";
    public static final String URL_GET_RELATED_DEALERS = URL + "/" + SERVICE + "/GetRelatedDealers";
    public static final String URL_GET_PRODUCT_RANK = URL + "/" + SERVICE + "/GetProductRank";
    public static final String URL_SEARCH_QUOTATION = URL + "/" + SERVICE + "/SearchQuotation";
    public static final String URL_QUOTATION_DETAIL = URL + "/" + SERVICE + "/QuotationDetail";
    public static final String URL_PRODUCT_SEARCH_NEARLY = URL + "/" + SERVICE + "/ProductSearchNearly";
    public static final String URL_CHECK_VDO_FEED = URL + "/" + SERVICE + "/CheckVDOFeed";
    public static final String URL_SUBSCRIPTION_VDO_FEED = URL + "/" + SERVICE + "/SubscriptionVDOFeed";
    public static final String URL_GET_BANNER = URL + "/" + SERVICE + "/GetBannerList";
    public static final String URL_GET_BANNER_DETAIL = URL + "/" + SERVICE + "/GetBannerDetail";
    public static final String URL_GET_SUB_DISTRICTS = URL + "/" + SERVICE + "/GetSubDistrictList";
    public static final String URL_GET_DISTRICTS = URL + "/" + SERVICE + "/GetDistrictList";
    public static final String URL_GET_PROVINCE = URL + "/" + SERVICE + "/GetProvinceList";
    public static final String URL_GET_POSTAL = URL + "/" + SERVICE + "/GetPostalList";
    public static final String URL_GET_CUSTOMER_SEARCH_CRITERIA = URL + "/" + SERVICE + "/GetCustomerSearchCriteria";
    public static final String URL_GET_SALE_ORDER_SEARCH_CRITERIA = URL + "/" + SERVICE + "/GetSalesOrderSearchCriteria";
    /**
     * The constant name does not match the operation it targets, GetDealerSellerList, so search by
     * path when tracing server calls.
     */
    public static final String URL_GET_PROMPT_SALES_LIST = URL + "/" + SERVICE + "/GetDealerSellerList";
    /**
     * This targets UploadMapImage even though the constant name says only image; the remove and
     * update constants below likewise target the map-image operations.
     */
    public static final String URL_UPLOAD_IMAGE = URL + "/" + SERVICE + "/UploadMapImage";
    public static final String URL_GET_VAT = URL + "/" + SERVICE + "/GetVATRate";
    public static final String URL_SUBMIT_SALE_ORDER = URL + "/" + SERVICE + "/SubmitSaleOrder";
    public static final String URL_SEARCH_ORDER = URL + "/" + SERVICE + "/SearchSalesOrder";
    public static final String URL_SALE_ORDER_DETAIL = URL + "/" + SERVICE + "/SalesOrderDetail";
    /**
     * The name reads group product, but the path is GetProductGroupList.
     */
    public static final String URL_GET_GROUP_PRODUCT = URL + "/" + SERVICE + "/GetProductGroupList";
    public static final String URL_SUBMIT_QUOTATION = URL + "/" + SERVICE + "/SubmitQuotation";
    public static final String URL_REMOVE_IMAGE = URL + "/" + SERVICE + "/RemoveMapImage";
    public static final String URL_UPDATE_MAP_IMAGE = URL + "/" + SERVICE + "/UpdateMapImage";
    public static final String URL_GET_DEALER_PAYMENT_TYPE = URL + "/" + SERVICE + "/GetDealerPaymentType";
    public static final String URL_REJECT_SALES_ORDER = URL + "/" + SERVICE + "/RejectSalesOrder";
    public static final String URL_GET_APPLICATION_CONFIG = URL + "/" + SERVICE + "/GetApplicationConfig";

    public static final String URL_GET_SALE_ORDER_STATUS_LIST = URL + "/" + SERVICE + "/GetSalesOrderStatusList";

    /**
     * The operation name is kept with its exact letter case, ReProcessSalesOrder, as the other
     * paths are.
     */
    public static final String URL_REPROCESS_SALE_ORDER = URL + "/" + SERVICE + "/ReProcessSalesOrder";
    public static final String URL_GET_DEALER_TRANSPORTATION = URL + "/" + SERVICE + "/GetDealerTransportation";
    public static final String URL_CALCULATE_DELIVERY_COST = URL + "/" + SERVICE + "/CalculateDeliveryCost";
    public static final String URL_CHECK_MEMBER_ID = URL + "/" + SERVICE + "/CheckMemberId";


}
