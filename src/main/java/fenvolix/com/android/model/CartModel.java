/*
 * One cart or purchase: its product list plus customer, order summary, sale, payment and
 * delivery-cost details.
 */
package fenvolix.com.android.model;

import java.util.ArrayList;

public class CartModel {
    public ArrayList<ProductModel> arLstProductModel = new ArrayList<ProductModel>();
    public String dateTime;
    public String idPurchase;
    public boolean statusSend;
    public boolean isPurchase;

    public CustomerInfoModel customerInfoModel =  new CustomerInfoModel();
    public OrderSummaryInfoModel orderSummaryInfoModel =  new OrderSummaryInfoModel();
    /**
     * Only this nested model has no initializer, so it stays null until code assigns it; check for
     * null before use.
     */
    public DeliveryCostModel deliveryCostModel;
    public SaleInfoModel saleInfoModel = new SaleInfoModel();
    public PaymentDetailModel paymentDetailModel = new PaymentDetailModel();
    public boolean isSpecialDiscountBill = false;
    public boolean isSpecialDiscount = false ;

    public String paymentTypeCode = "";
    public String paymentTypeName = "";
}
