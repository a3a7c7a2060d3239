/*
 * Describes a transport type by code and name, with flags saying which delivery kinds it includes.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class TransportTypesModel implements Serializable {

    public String code;
    public String name;
    public boolean IsIncludePlantDelivery = false;
    public boolean IsIncludeShopDelivery = false;
    public boolean IsIncludeTransportDelivery = false;

    @Override
    public String toString() {
        return "name = " + name
                + "\nIsIncludePlantDelivery = " + IsIncludePlantDelivery
                + "\nIsIncludeShopDelivery = " + IsIncludeShopDelivery
                + "\nIsIncludeTransportDelivery = " + IsIncludeTransportDelivery;
    }
}
