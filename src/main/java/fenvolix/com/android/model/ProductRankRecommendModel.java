/*
 * One product ranking section: title, counts, images and a product list read from key ProductList.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductRankRecommendModel {
    public String Type = "";
    public int ItemTotalCount = 0;
    public int ItemFirstDisplayCount = 0;
    public String Title = "";
    public String ImageUrl = "";

    /**
     * Read from key ImageMobileUrl; ImageUrl above has no annotation.
     */
    @SerializedName("ImageMobileUrl")
    public String ImageUrl_Mobile = "";

    @SerializedName("ProductList")
    public ArrayList<ProductModel> arlstProduct = new ArrayList<>();
}
