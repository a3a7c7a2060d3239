/*
 * Same shape as the recommended ranking, but without the plain ImageUrl field; products come from
 * key ProductList.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductRankRegularlyModel {
    public String Type = "";
    public int ItemTotalCount = 0;
    public int ItemFirstDisplayCount = 0;
    public String Title = "";
    /**
     * Read from key ImageMobileUrl.
     */
    @SerializedName("ImageMobileUrl")
    public String ImageUrl_Mobile = "";
    @SerializedName("ProductList")
    public ArrayList<ProductModel> arlstProduct = new ArrayList<>();
}
