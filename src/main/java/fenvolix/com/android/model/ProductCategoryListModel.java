/*
 * Serializable product category with a name, an image address, and integer price-range bounds and
 * step, each zero by default.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class ProductCategoryListModel implements Serializable {
    public String ProductCategoryGUID = "";
    public String ProductCategoryName = "";
    public String ImageLowUrl = "";
    public int PRICE_PER_STEP = 0;
    public int MIN_PRICE_RANGE = 0;
    public int MAX_PRICE_RANGE = 0;
}
