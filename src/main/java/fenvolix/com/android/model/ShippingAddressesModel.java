/*
 * Holds one shipping address: the contact, coordinates kept as strings, street parts, province,
 * district, sub-district and postal IDs with their names, three image fields and a default flag.
 * Gson SerializedName annotations rename several JSON keys, so some field names differ from the
 * names on the wire.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShippingAddressesModel implements Serializable{
    public String AddressGUID = "";
    @SerializedName("CustomerName")
    public String ContactName = "";
    public String Telephone = "";
    public String Latitude = "";
    public String Longitude = "";
    public String HouseNo = "";
    @SerializedName("Building")
    public String BuildingNo = "";
    public String Street = "";
    //---------Province----------
    public String ProvinceId = "";
    public String ProvinceName = "";

    //---------District----------
    @SerializedName("DistrictId")
    public String DistrictID = "";
    public String DistrictName = "";
    //---------SubDistrict----------
    @SerializedName("SubDistrictId")
    public String SubDistrictID = "";
    public String SubDistrictName = "";
    //---------Postal----------
    public String PostalId = "";
    /**
     * The JSON key PostalName fills PostCode, while PostalId keeps its own name.
     */
    @SerializedName("PostalName")
    public String PostCode = "";
    /**
     * IsDefault from JSON is read into IsSelected, so the default address arrives already marked
     * as selected.
     */
    @SerializedName("IsDefault")
    public boolean IsSelected = false;

    public String Image1 = "";
    public String Image2 = "";
    public String Image3 = "";


}
