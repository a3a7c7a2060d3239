/*
 * Wraps one fax string, read from the lower-case JSON key value.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FaxeModel implements Serializable {
    @SerializedName("value")
    public String Value = "";
}
