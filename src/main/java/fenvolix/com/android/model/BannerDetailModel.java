/*
 * Plain data holder for one banner's detail, filled from JSON.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

public class BannerDetailModel {
    public String BannerID;
    public String Name;
    public String Description;
    public String PeriodText;
    public String External_URL;
    public String External_URL_Description;
    public String External_URL_Text;
    /**
     * Read from JSON key ImageHighUrl_Mobile, not from the field name.
     */
    @SerializedName("ImageHighUrl_Mobile")
    public String ImageHighUrl;
}
