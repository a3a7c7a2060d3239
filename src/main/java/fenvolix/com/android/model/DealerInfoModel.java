/*
 * Serializable dealer summary of parent GUID, name, address and mobile number, each empty by
 * default.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class DealerInfoModel implements Serializable {
    public String ParentDealerGUID = "";
    public String DealerName = "";
    public String DealerAddress = "";
    public String DealerMobileNo = "";
}
