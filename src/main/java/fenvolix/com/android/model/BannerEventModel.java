/*
 * Banner event flag with the banner's id, name and image file name, parsed from JSON.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

public class BannerEventModel {
    public Boolean HasEvent = false;
    /**
     * Defaults stay when the JSON lacks a key; BannerFileName reads key ImageLowUrl_Mobile.
     */
    @SerializedName("ImageLowUrl_Mobile")
    public String BannerFileName = "";
    public String BannerID = "";
    public String Name = "";
}
