/*
 * Per-product delivery cost keyed by ProductGUID, with integer cost values that are each 0 by
 * default.
 */
package fenvolix.com.android.model;

public class ProductsDeliveryCostModel {
    public String ProductGUID = "";
    public String DeliveryCostType = "";
    public int SCGDeliveryCostId = 0;
    public int DeliveryCost = 0;
    public int DeliveryCostPerUnit = 0;
}
