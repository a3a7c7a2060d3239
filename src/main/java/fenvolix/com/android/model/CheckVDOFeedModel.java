/*
 * Video feed check result; the Has and Is fields are ints, not booleans, defaulting to 0, and the
 * three strings start null.
 */
package fenvolix.com.android.model;

public class CheckVDOFeedModel {
    public int HasVDOFeed = 0;
    public String VDOFeedGUID;
    public String VDOFeedURL;
    public String SubscriptionText;
    public int IsShowSubscriptionButton = 0;
    public int IsAlreadySubscript = 0;
    public int IsSubscriptionWithPosition = 0;
}
