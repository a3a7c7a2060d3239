/*
 * Whole-order money summary parsed from JSON: item total, discounts, delivery, tax and net
 * amounts, plus payment type and promotion points. Amounts are float, except
 * TotalSCGDeliveryAmount, which is double, and all start at zero.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderSummaryInfoModel implements Serializable {
    /**
     * The JSON key is totalAmount with a lower-case t, unlike the field name.
     */
    @SerializedName("totalAmount")
    public float TotalAmount = 0;//ราคาสินค้ารวมของทั้งใบ ไม่ได้รวมภาษี

    @SerializedName("TotalDiscountAmount")
    public float TotalDiscountAmount = 0;//ส่วนลดทั้งใบ
    @SerializedName("TotalDeliveryAmount")
    public float TotalDeliveryAmount = 0;//ค่าจัดส่งทั้งใบ

    @SerializedName("IsOrderDiscountAmount")
    public boolean IsOrderDiscountAmount = false;//เช็คว่ามีส่วนลดท้ายบิลหรือไม่

    @SerializedName("PercentOrderDiscount")
    public float PercentOrderDiscount = 0;//ส่วนลดทั้งใบ เป็น percent

    public boolean isSpacialDiscount = false;
    public boolean isSpacialDiscountBill = false;
    @SerializedName("PaymentTypeCode")
    public String PaymentTypeCode = "";
    @SerializedName("PaymentTypeName")
    public String PaymentTypeName = "";
    public boolean IsPromotionEarnPoint = false;
    public int TotalPromotionEarnPoints = 0;

    /**
     * Annotated keys that equal the field names pin the JSON key, so renaming a field here does
     * not change what is parsed.
     */
    @SerializedName("OrderDiscountAmount")
    public float OrderDiscountAmount = 0;
    @SerializedName("IsOrderAdditionalDiscount")
    public boolean IsOrderAdditionalDiscount = false;//ส่วนลดส่วนเพิ่มท้ายบิล
    public float TotalOrderDiscount = 0;//ยอดรวมส่วนลดทั้งหมด ไม่รวมค่าขนส่ง

    @SerializedName("OrderAdditionalDiscountAmount")
    public float OrderAdditionalDiscountAmount = 0;//ยอดส่วนลดเพิ่มเติม
    @SerializedName("NetOrderAmountBeforeTax")
    public float NetOrderAmountBeforeTax = 0;//ยอดก่อนภาษีหลังหักส่วนลด

    @SerializedName("TaxRate")
    public float TaxRate = 0;//ยอดอัตราภาษี
    @SerializedName("TaxAmount")
    public float TaxAmount = 0;//ยอดภาษี

    @SerializedName("NetOrderAmount")
    public float NetOrderAmount = 0;//ยอดสุทธิ
    public double TotalSCGDeliveryAmount = 0;
    /**
     * Starts true, unlike the other flags here, which start false.
     */
    public boolean isValidatePayment = true;
}
