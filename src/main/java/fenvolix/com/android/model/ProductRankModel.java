/*
 * Pairs a regularly ranked and a recommended product ranking, read from keys ProductRankRegularly
 * and ProductRankRecommended; both start non-null.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

public class ProductRankModel {
    @SerializedName("ProductRankRegularly")
    public ProductRankRegularlyModel productRankRegularlyModel = new ProductRankRegularlyModel();
    @SerializedName("ProductRankRecommended")
    public ProductRankRecommendModel productRankRecommendModel = new ProductRankRecommendModel();
}
