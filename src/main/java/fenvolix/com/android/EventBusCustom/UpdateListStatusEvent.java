/*
 * Bundles five strings about one sales order in public fields: GUID, number, status code,
 * date-time and status text. The constructor overwrites each empty-string default with its
 * argument, which may be null.
 */
package fenvolix.com.android.EventBusCustom;

public class UpdateListStatusEvent {

    public String SalesOrderGUID = "";
    public String SalesOrderNumber = "";
    public String saleOrderStatus = "";
    public String SalesOrderDateTime = "";
    public String SaleOrderStatusText = "";

    public UpdateListStatusEvent(String salesOrderGUID, String salesOrderNumber, String saleOrderStatus, String salesOrderDateTime, String saleOrderStatusText) {
        this.SalesOrderGUID = salesOrderGUID;
        this.SalesOrderNumber = salesOrderNumber;
        this.saleOrderStatus = saleOrderStatus;
        this.SalesOrderDateTime = salesOrderDateTime;
        this.SaleOrderStatusText = saleOrderStatusText;
    }
}
