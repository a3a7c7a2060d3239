/*
 * One tier of a stepped promotion, tied to its promotion by promotionGUID, giving a discount and
 * points per unit for amounts within the tier's bounds.
 */
package fenvolix.com.android.model;

import java.io.Serializable;

public class StepDiscountAmountModel implements Serializable {

    public String promotionGUID ="";
    public int minimumAmount = 0; // <= Amount
    public int maximumAmount = 0; // < maximumAmount
    public float discountPricePerUnit = 0; // ได้ส่วนลด ต่อหน่วย
    public int pointEarnPerUnit = 0; // ได้แต้ม ต่อหน่วย
}
