/*
 * Serializable holder of one image name, read from JSON key imageName.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductImageList implements Serializable {
    @SerializedName("imageName")
    public String ImageName = "";
}
