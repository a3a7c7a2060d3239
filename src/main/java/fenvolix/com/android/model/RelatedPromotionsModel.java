package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RelatedPromotionsModel implements Serializable{
    public String promotionsText = "" ;
    public String displayPercentTextDiscount = "" ;
    public float displayDiscountPrice = 0 ;
    public String points = "" ;
    public boolean IsShowDiscountTag = false ;
    public boolean IsShowPromotionTag = false ;
    public boolean IsChangFamilyProduct = false ;

    /**
     * Returns the first step whose range contains qty; the range is half-open, as
     * StepDiscountAmountModel defines it, and a maximumAmount of 0 means no upper bound. For
     * example, with steps 1-10 and 10-0, qty 10 and qty 25 match the second step. No match or a
     * null list gives a fresh default step.
     */
    public StepDiscountAmountModel getDiscount(int qty){
        if(arLstStepDiscountAmount == null){
            return new StepDiscountAmountModel();
        }
        for(int j = 0 ; j < arLstStepDiscountAmount.size() ; j++){
            if(qty >= arLstStepDiscountAmount.get(j).minimumAmount){
                if(qty < arLstStepDiscountAmount.get(j).maximumAmount || arLstStepDiscountAmount.get(j).maximumAmount == 0)
                { return  arLstStepDiscountAmount.get(j); }
            }
        }
        return new StepDiscountAmountModel();
    }

    @SerializedName("freeGoods")
    public FreeGoodsModel freeGoods ;

    @SerializedName("stepDiscountAmount")
    public ArrayList<StepDiscountAmountModel> arLstStepDiscountAmount ;
}
