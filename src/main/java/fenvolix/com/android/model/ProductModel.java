/*
 * Serializable product record parsed from JSON, covering identity, price, stock, discounts,
 * delivery, transport types, related promotions, free goods and order status lines. The raw JSON
 * status lands in typeProduct, and getTypeProduct combines it with amountStock to pick one of the
 * three TYPE_ constants. Most fields have non-null defaults, so keys missing from the JSON keep
 * empty strings, zeros, false or empty lists.
 */
package fenvolix.com.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductModel implements Serializable {
    /**
     * These are the values getTypeProduct returns; typeProduct itself holds the raw status, which
     * may be another number, such as 0.
     */
    public static final int TYPE_ADD_CART = 1;
    public static final int TYPE_REQUEST_SALE = 2;
    public static final int TYPE_OUT_OF_STOCK = 3;

    public String id = "";
    public String groupId = "";
    public String group = ""; // group of productGUID
    public String image = ""; // url for image
    public ArrayList<String> images = new ArrayList<>();
    public String productGUID = "";
    public String code = "";

    @SerializedName("name")
    public String nameProduct = "";

    @SerializedName("price")
    public String price = "";

    public int amount = 0;

    /**
     * Read from JSON key stock; getTypeProduct treats 0 or less as out of stock when the status is
     * 1.
     */
    @SerializedName("stock")
    public int amountStock = 0; // amount stock of product

    /**
     * Has no initializer, so a missing status key leaves it 0, which getTypeProduct treats as
     * request-sale when stock is also 0.
     */
    @SerializedName("status")
    public int typeProduct; // raw status; see getTypeProduct()

    /**
     * The JSON key is ischeckstock in lower case; the IsCheckStock() method below returns this
     * value.
     */
    @SerializedName("ischeckstock")
    public boolean IsCheckStock = false;
    public boolean IsChangFamilyPromote = false;

    public String SaleUnitConvertText = ""; //เอาไว้แทนหน่วยสินค้า รายการ เส้น ก้อน
    public String PackBombDescription = "";  //แสดงที่หน้าสินค้า ใต้ชื่อสินค้าสีแดง ถ้าไม่มีก็ไม่ต้องแสดง

    public boolean IsItemAdditionalDiscount;
    public String idDealer = "";
    public String idBarcode = "";

    /**
     * The keys are crossed: field detail reads JSON key description, and field description reads
     * key detail.
     */
    @SerializedName("description")
    public String detail = "";

    @SerializedName("detail")
    public String description = "";

    public String usage = "";
    public String maintenance = "";
    public String plantSCG = "";
    public String categoryProduct = "";
    public String siteDealer = "";

    @SerializedName("link")
    public String urlWebsite = "";

    @SerializedName("PlantName")
    public String plantName = "";

    @SerializedName("WeightPerUnit")
    public String weightPerUnit = "";

    public String barcodeDealer = "";
    public String dealerProductID = "";

    public String barcodeSCG = "";

    public String matCode = "";// mat code of SCG product
    public String itemCode = "";// item code for interface to SAP of SCG product
    public String unit = "";// unit of product . ex. ea > some , cm > meter, m > meter
    public String ShippingPoint = "";// shipping of product เอาไว้ใช้ตอน สั่ง order
    public String ShippingPointCode = "";// shipping of product เอาไว้ใช้ตอน สั่ง order

    //===============     Discount     ==============   //
    public boolean IsItemDiscount = false;//สินค้ามีส่วนลด
    public float PercentDiscount = 0;//ส่วนลด
    public float AmountDiscount = 0;//ส่วนลด
    public float TotalItemDiscount = 0;//ยอดรวมของส่วนลด

    //===============     Logistic     ==============   //
    public boolean IsDeliveryCost = false;//สินค้ามีค่าขนส่ง
    public float DeliveryAmount = 0;//ค่าขนส่ง

    //===============     dealer sale     ==============   //
    public boolean IsTargetDeliveryDate = false;//เช็คว่าสินค้ามีถังนัดส่งให้กรอกวันที่มั้ย
    public String TargetDeliveryDate = "";//จัดส่ง

    public String DisplaySelectDeliveryType = "";
    public String ApprovalText = "";
    public float fPriceNet = 0;
    //===============    validate    ==============   //
    public boolean isValidateAmount = true;
    /**
     * These validation flags, like isValidateAmount above, start true.
     */
    public boolean isValidateDate = true;
    public boolean isValidateLogistic = true;
    public boolean isValidateDeliveryAmount = true;
    public boolean isOnClick = false;

    /**
     * Read from JSON key transportTypes; toString prints each entry of this list.
     */
    @SerializedName("transportTypes")
    public ArrayList<TransportTypesModel> transportTypesModel = new ArrayList<>();

//============================   related promotion  ==============================//

    @SerializedName("relatedPromotions")
    public RelatedPromotionsModel relatedPromotionsModel = new RelatedPromotionsModel();
    /**
     * relatedPromotionsModel above starts as a new instance, so a missing relatedPromotions key
     * still leaves it non-null.
     */
    public float ItemAdditionalDiscountAmount = 0;
    public boolean isSpacialDiscount = false;
    public boolean isSpacialDiscountBill = false;

    //============================   related free goods  ==============================//
    public boolean IsFreeGood = false;
    public boolean IsItemPromotion = false;
    public String DiscountPromotionGUID = "";
    public float PromotionDiscountPerUnit = 0;
    public int PromotionEarnPointPerUnit = 0;
    public String FreeGoodPromotionGUID = "";
    public String FreeGoodProductGUID = "";
    public int TotalFreeGoodQuantity = 0;

    /**
     * DeliveryCostPerUnit is a String here, while ProductsDeliveryCostModel holds it as an int.
     */
    public String DeliveryCostType = "";
    public String DeliveryCostPerUnit = "";
    public float PlantTransportationCost = 0;

    public ArrayList<String> arLstSuggestionProduct = new ArrayList<>();
    public ArrayList<ProductImageList> arLstProduct = new ArrayList<>();
    public String originGA = "";


    public String DisplayOrderStatusInterfaces = "";
    public ArrayList<OrderStatusInterfaces> arLstOrderStatusInterfaces = new ArrayList<>();
    public String DealerArticleId = "";//for GA Product

    /**
     * Same name as the field it returns; Java keeps methods and fields in separate namespaces, so
     * both compile.
     */
    public boolean IsCheckStock() {
        return IsCheckStock;
    }

    /**
     * Static nested and Serializable, so it needs no outer ProductModel instance and serializes
     * along with the list.
     */
    public static class OrderStatusInterfaces implements Serializable {
        public String Title = "";
        public String StatusText = "";
    }

    /**
     * Maps raw status and stock to a TYPE_ constant. Status 1 with stock 0 or -2 gives 3; status 1
     * with stock 5 gives 1; status 0 with stock 0 gives 2; status 0 with stock -1 or 4 gives 1;
     * any other status, such as 2 or 3, gives 1.
     */
    public int getTypeProduct() {
        if (typeProduct == ProductModel.TYPE_ADD_CART && amountStock <= 0) return TYPE_OUT_OF_STOCK;
        if (typeProduct == ProductModel.TYPE_ADD_CART && amountStock > 0) return TYPE_ADD_CART;
        // status 0 with no stock must be requested from sale
        if (typeProduct == 0 && amountStock == 0)
            return TYPE_REQUEST_SALE;
        return TYPE_ADD_CART;
    }


    /**
     * Debug text of selected fields, one per line, ending with each transport type's toString on
     * its own line; an empty transport list leaves nothing after transport =.
     */
    @Override
    public String toString() {
        String s = "";
        for (int j = 0; j < transportTypesModel.size(); j++) {
            s += transportTypesModel.get(j).toString() + "\n";
        }
        return "name = " + nameProduct + "\n" +
                "productGUID = " + productGUID + "\n" +
                "ShippingPoint = " + ShippingPoint + "\n" +
                "ShippingPointCode = " + ShippingPointCode + "\n" +
                "TargetDeliveryDate = " + TargetDeliveryDate + "\n" +
                "DeliveryAmount = " + DeliveryAmount + "\n" +
                "AmountDiscount = " + AmountDiscount + "\n" +
                "IsDeliveryCost = " + IsDeliveryCost + "\n" +
                "PlantTransportationCost = " + PlantTransportationCost + "\n" +
                "transport = " + s;
    }
}
