/*
 * Serializable free-goods offer tied to a promotion GUID, with stock, quantity condition, free
 * quantity and a double price.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class FreeGoodsModel implements Serializable {
    public String promotionGUID = "";
    public String id = "";
    public String name = "";
    public String image = "";
    public String unit = "";
    public int stock = 0;
    public int quantityCondition = 0;
    public int freeGoodsQuantity = 0;
    public double freeGoodsPrice = 0;
}
