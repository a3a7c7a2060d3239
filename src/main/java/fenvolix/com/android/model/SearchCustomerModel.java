/*
 * Holds one customer search result's GUID, name, code and channel, plus an isSelected flag that
 * starts false.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class SearchCustomerModel implements Serializable{
    public String GUID = "";
    public String name = "";
    public String code = "";
    public String channelCode = "";
    public String channel = "";


    public boolean isSelected = false;
}
