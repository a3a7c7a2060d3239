/*
 * Serializable map image entry: a Bitmap field plus a GUID and a value read from JSON keys
 * recordGUID and value.
 */
package fenvolix.com.android.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MapImageModel implements Serializable {
    public Bitmap bmp;

    @SerializedName("recordGUID")
    public String RecordGUID = "";
    @SerializedName("value")
    public String Value = "";
}
