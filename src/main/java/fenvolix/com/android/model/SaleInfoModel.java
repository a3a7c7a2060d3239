/*
 * Holds a sales staff member's details for Gson, whose SerializedName annotations map the JSON
 * keys UserGUID, FirstName, LastName and StaffId onto fields with different names.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

public class SaleInfoModel {

    public String Value = "";
    @SerializedName("UserGUID")
    public String SaleGUID = "";
    @SerializedName("FirstName")
    public String SaleName = "";
    @SerializedName("LastName")
    public String SaleLastName = "";
    @SerializedName("StaffId")
    public String SaleEmployeeId = "";
}
