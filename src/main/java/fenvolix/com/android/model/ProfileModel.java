/*
 * User profile from JSON; only GA_user_id starts as an empty string, and the rest start null.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

public class ProfileModel {
    public String GA_user_id = "";
    public String delaerGUID;
    public String lastname;
    public String firstname;
    public String email;
    public String userRole;
    /**
     * The keys are lineid and delaerName; match that spelling exactly.
     */
    @SerializedName("lineid")
    public String idLine;
    @SerializedName("delaerName")
    public String dealerName;
    public String mobileno;
    public String userGUID;
    public String userImage;
    public String empId;
    public String isSubDealer;
}
