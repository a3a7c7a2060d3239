/*
 * Gson wrapper for a sales order search response: the JSON array SalesOrderList fills arLstModel,
 * which starts as an empty list.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchSaleOrder {
    @SerializedName("SalesOrderList")
    public ArrayList<SalesOrderListModel> arLstModel = new ArrayList<>();
}
