/*
 * Serializable billing address with ids and display names for province, district, sub-district and
 * postal areas.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillingAddressModel implements Serializable{
    /**
     * The JSON key is addressID with a lower-case a; DistrictID and SubDistrictID below likewise
     * read keys ending in Id.
     */
    @SerializedName("addressID")
    public String AddressID = "";
    public String HouseNo = "";
    public String Building = "";
    public String Street = "";
    public String ProvinceId = "";
    public String ProvinceName = "";
    @SerializedName("DistrictId")
    public String DistrictID = "";
    public String DistrictName = "";
    @SerializedName("SubDistrictId")
    public String SubDistrictID = "";
    public String SubDistrictName = "";
    public String PostalId = "";
    public String PostalName = "";
    public String PostId = "";
}
