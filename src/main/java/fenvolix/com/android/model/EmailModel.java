/*
 * Wraps one email string, read from the lower-case JSON key value.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailModel implements Serializable {
    @SerializedName("value")
    public String Value = "";
}
