/*
 * Serializable customer record parsed from JSON, bundling identity, contact data, map images,
 * shipping addresses and a billing address. Many fields carry @SerializedName, so the Java name
 * differs from the JSON key. Every list and the billing address start non-null, so a key missing
 * from the JSON leaves them empty rather than null.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerInfoModel implements Serializable {
    @SerializedName("CustomerID")
    public String customer_id = "";
    @SerializedName("CustomerGUID")
    public String customerGUID = "";
    @SerializedName("CustomerCode")
    public String customerCode = "";
    @SerializedName("SCGID")
    public String scg_id = "";
    public String FirstName = "";
    public String LastName = "";
    public String Remark = "";
    public String profileType = "";
    @SerializedName("IdType")
    public String idType = "";
    @SerializedName("IdValue")
    public String idValue = "";
    public String channel = "";
    @SerializedName("Name")
    public String name = "";
    public String username = "";
    public String province_id = "";
    public String amphur_id = "";
    public String district_id = "";
    public String zipcode = "";
    public String postal_id = "";
    public String IsEditable = "";
    public String IsSubDealerAddr = "";
    @SerializedName("TelephoneList")
    public ArrayList<TelephoneModel> telephoneModel = new ArrayList<TelephoneModel>();
    @SerializedName("Fax")
    public String fax = "";
    @SerializedName("MapImageList")
    public ArrayList<MapImageModel> mapImageModel = new ArrayList<MapImageModel>();
    @SerializedName("Email")
    public String email = "";
    public String LineId = "";
    /**
     * The JSON key is spelled ShppingAddresses exactly; matching depends on that spelling, not on
     * the field name.
     */
    @SerializedName("ShppingAddresses")
    public ArrayList<ShippingAddressesModel> shippingAddressesModel = new ArrayList<ShippingAddressesModel>();
    @SerializedName("BillingAddress")
    public BillingAddressModel billingAddressModel = new BillingAddressModel();
    /**
     * These four fields carry no annotation and are matched by their own names under Gson's
     * default naming.
     */
    public String address = "";
    public boolean isSelected = false;
    public String addressBilling = "";
    public boolean isExitBilling = false;
}
