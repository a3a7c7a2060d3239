/*
 * Serializable dealer link with customer and shipping GUIDs, sale-order system text and full area
 * ids and names. IsChangFamily is a boxed Boolean defaulting to false, so it can hold null, unlike
 * a boolean.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class RelatedDealersModel implements Serializable {
    public String DealerGUID = "" ;
    public String DealerName = "" ;
    public String SO_System = "" ;
    public String SubDealerCustNo = "" ;
    public String CustomerGUID = "" ;
    public String ShippingGUID = "" ;

    public String ProvinceId = "" ;
    public String ProvinceName = "" ;
    public String DistrictId = "" ;
    public String DistrictName = "" ;
    public String SubDistrictId = "" ;
    public String SubDistrictName = "" ;
    public String PostalId = "" ;
    public String PostalCode = "" ;
    public Boolean IsChangFamily = false;

}
