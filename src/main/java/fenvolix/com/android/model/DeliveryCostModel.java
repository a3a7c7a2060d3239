/*
 * Delivery cost result for an area, giving a double total and a per-product list.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeliveryCostModel {
    public String ParentDealerGUID = "";
    public double TotalDeliveryCost = 0.0;
    public String PostalID = "";
    public String PostalCode = "";
    public String ProvinceID = "";
    public String DistrictID = "";
    public String SubDistrictID = "";
    public String dateDelivery = "";
    /**
     * Filled from JSON key ProductsDeliveryCost; it starts as an empty list, not null.
     */
    @SerializedName("ProductsDeliveryCost")
    public ArrayList<ProductsDeliveryCostModel> arLstProductDeliveryCost = new ArrayList<>();
}
