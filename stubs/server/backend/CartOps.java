// Cart operations of the backend replacement: address lists, dealer transport/payment/seller lists,
// delivery cost and the order pricing shared by CheckOrderAdditionalDiscount and the two submits.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class CartOps {
    static void register(Backend b) {
        b.register("GetProvinceList", c -> idNames(c.store.table("provinces")));
        b.register("GetDistrictList", c -> idNames(c.store.where("districts", "ProvinceID", c.str("value"))));
        b.register("GetSubDistrictList", c -> idNames(c.store.where("subDistricts", "DistrictID", c.str("value"))));
        b.register("GetPostalList", c -> idNames(c.store.where("postals", "SubDistrictID", c.str("value"))));
        b.register("GetDealerTransportation", c -> list(dealer(c, c.str("ParentDealerGUID")), "transportations"));
        b.register("GetDealerPaymentType", c -> list(dealer(c, c.str("ParentDealerGUID")), "paymentTypes"));
        b.register("GetDealerSellerList", CartOps::sellers);
        b.register("CalculateDeliveryCost", CartOps::deliveryCost);
        b.register("CheckOrderAdditionalDiscount", CartOps::checkOrderAdditionalDiscount);
    }

    // ---------------------------------------------------------------- shared helpers

    /** JWT claim dealertype "1": a sub-dealer (PrompPlus) user buying from parent dealers. */
    static boolean isPrompPlus(Call c) {
        return "1".equalsIgnoreCase(Store.text(c.claims, "dealertype"));
    }

    /** The signed-in user's own dealer (claim dealerid). */
    static String ownDealer(Call c) {
        return Store.text(c.claims, "dealerid");
    }

    /** The dealer of that GUID, or of the user when guid is empty. */
    static JsonObject dealer(Call c, String guid) throws Fail {
        JsonObject d = c.store.find("dealers", "DealerGUID", guid.isEmpty() ? ownDealer(c) : guid);
        if (d == null) {
            throw new Fail("ไม่พบร้านค้า");
        }
        return d;
    }

    static JsonObject dealerInfo(JsonObject dealer) {
        JsonObject o = new JsonObject();
        o.addProperty("ParentDealerGUID", Store.text(dealer, "DealerGUID"));
        o.addProperty("DealerName", Store.text(dealer, "DealerName"));
        o.addProperty("DealerAddress", Store.text(dealer, "DealerAddress"));
        o.addProperty("DealerMobileNo", Store.text(dealer, "DealerMobileNo"));
        return o;
    }

    /** The dealer's name of a payment type code ("" when the dealer has no such type). */
    static String paymentName(JsonObject dealer, String code) {
        for (JsonElement e : array(dealer, "paymentTypes")) {
            if (Store.text(e.getAsJsonObject(), "code").equals(code)) {
                return Store.text(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The Name of the row with that ID in a list table ("" when unknown). */
    static String nameOf(Store s, String table, String id) {
        return id.isEmpty() ? "" : Store.text(s.find(table, "ID", id), "Name");
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Current time as the app expects it: yyyy-MM-ddTHH:mm:ss. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** yyyy-MM-dd from yyyy-M-d, dd-MM-yyyy or dd/MM/yyyy (a time part is dropped); "" if unreadable. */
    static String isoDate(String s) {
        String[] p = s.trim().split("T")[0].split("[-/]");
        if (p.length != 3) {
            return "";
        }
        try {
            int a = Integer.parseInt(p[0].trim()), b = Integer.parseInt(p[1].trim()), d = Integer.parseInt(p[2].trim());
            return p[0].trim().length() == 4 ? String.format(Locale.US, "%04d-%02d-%02d", a, b, d)
                    : String.format(Locale.US, "%04d-%02d-%02d", d, b, a);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static JsonArray idNames(JsonArray rows) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", Store.text(e.getAsJsonObject(), "ID"));
            o.addProperty("Name", Store.text(e.getAsJsonObject(), "Name"));
            out.add(o);
        }
        return out;
    }

    private static JsonArray list(JsonObject dealer, String key) {
        return array(dealer, key).deepCopy();
    }

    /** Sellers of the given dealer (body ParentDealerGUID) or of the user's own dealer. */
    private static JsonElement sellers(Call c) throws Fail {
        String dealer = Store.text(dealer(c, c.str("ParentDealerGUID")), "DealerGUID");
        JsonArray out = new JsonArray();
        for (JsonElement e : c.store.where("sellers", "DealerGUID", dealer)) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("UserGUID", Store.text(s, "UserGUID"));
            o.addProperty("FirstName", Store.text(s, "FirstName"));
            o.addProperty("LastName", Store.text(s, "LastName"));
            o.addProperty("StaffId", Store.text(s, "StaffId"));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- delivery cost

    /**
     * Body: ParentDealerGUID, ProvinceID, DistrictID, SubDistrictID, PostalID,
     * ProductList [{ProductGUID, Quantity, TransporationCode}]. Each line costs its weight
     * (WeightPerUnit x Quantity) times the dealer's rate per kg for the destination province and
     * transport code (deliveryRates; an empty ProvinceID/TransportationCode matches any, and a
     * matching code counts more than a matching province); the total is at least the rate's
     * MinimumCost.
     */
    private static JsonElement deliveryCost(Call c) throws Fail {
        JsonObject dealer = dealer(c, c.str("ParentDealerGUID"));
        String dealerGuid = Store.text(dealer, "DealerGUID");
        String postalId = c.str("PostalID");
        String subDistrictId = c.str("SubDistrictID");
        if (subDistrictId.isEmpty()) {
            subDistrictId = Store.text(c.store.find("postals", "ID", postalId), "SubDistrictID");
        }
        String districtId = c.str("DistrictID");
        if (districtId.isEmpty()) {
            districtId = Store.text(c.store.find("subDistricts", "ID", subDistrictId), "DistrictID");
        }
        String provinceId = c.str("ProvinceID");
        if (provinceId.isEmpty()) {
            provinceId = Store.text(c.store.find("districts", "ID", districtId), "ProvinceID");
        }
        if (c.store.find("provinces", "ID", provinceId) == null) {
            throw new Fail("กรุณาระบุที่อยู่จัดส่ง");
        }
        JsonArray lines = new JsonArray();
        double total = 0;
        double minimum = 0;
        for (JsonElement e : array(c.body, "ProductList")) {
            JsonObject line = e.getAsJsonObject();
            String productGuid = Store.text(line, "ProductGUID");
            JsonObject product = c.store.find("products", "id", productGuid);
            if (product == null) {
                throw new Fail("ไม่พบสินค้า " + productGuid);
            }
            int quantity = (int) Store.number(line, "Quantity", 0);
            JsonObject rate = rate(c.store, dealerGuid, provinceId, Store.text(line, "TransporationCode"));
            if (rate == null) {
                throw new Fail("ร้านค้าไม่มีบริการจัดส่งไปยังจังหวัดนี้");
            }
            double perUnit = Math.ceil(Store.number(product, "WeightPerUnit", 0) * Store.number(rate, "CostPerKg", 0));
            JsonObject o = new JsonObject();
            o.addProperty("ProductGUID", productGuid);
            o.addProperty("DeliveryCostType", Store.text(rate, "DeliveryCostType"));
            o.addProperty("SCGDeliveryCostId", (int) Store.number(rate, "SCGDeliveryCostId", 0));
            o.addProperty("DeliveryCost", (int) perUnit * quantity);
            o.addProperty("DeliveryCostPerUnit", (int) perUnit);
            lines.add(o);
            total += perUnit * quantity;
            minimum = Math.max(minimum, Store.number(rate, "MinimumCost", 0));
        }
        if (lines.size() > 0) {
            total = Math.max(total, minimum);
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        JsonObject v = new JsonObject();
        v.addProperty("ParentDealerGUID", dealerGuid);
        v.addProperty("TotalDeliveryCost", total);
        v.addProperty("PostalID", postalId);
        v.addProperty("PostalCode", nameOf(c.store, "postals", postalId));
        v.addProperty("ProvinceID", provinceId);
        v.addProperty("DistrictID", districtId);
        v.addProperty("SubDistrictID", subDistrictId);
        v.addProperty("dateDelivery", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        v.add("ProductsDeliveryCost", lines);
        return v;
    }

    private static JsonObject rate(Store s, String dealer, String province, String code) {
        JsonObject best = null;
        int bestScore = -1;
        for (JsonElement e : s.where("deliveryRates", "DealerGUID", dealer)) {
            JsonObject r = e.getAsJsonObject();
            String p = Store.text(r, "ProvinceID"), t = Store.text(r, "TransportationCode");
            if ((p.isEmpty() || p.equals(province)) && (t.isEmpty() || t.equals(code))) {
                int score = (p.isEmpty() ? 0 : 1) + (t.isEmpty() ? 0 : 2);
                if (score > bestScore) {
                    best = r;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- order pricing

    /**
     * Prices a Submit/CheckOrderAdditionalDiscount body (CartInfo.SaleProductList, PaymentType,
     * OrderSummaryInfo.PercentOrderDiscount, DealerInfo.ParentDealerGUID) from the dealer's
     * catalogue: unit price, step promotion, free goods and points from dealerProducts; item
     * discounts, delivery amounts and the order percent discount as the user entered them (when
     * applicationConfig allows them); the shop's extra discounts from additionalDiscounts; VAT
     * (vatRate) is included in the prices. strict: every line needs a transport type the product
     * offers and the order a payment type of the dealer; stock: enough stock. Returns {DealerGUID, SaleProductList
     * (cart lines, then free-goods lines), OrderSummaryInfo, PaymentType}.
     */
    static JsonObject price(Call c, boolean strict, boolean stock) throws Fail {
        JsonObject dealer = dealer(c, Store.text(object(c.body, "DealerInfo"), "ParentDealerGUID"));
        String dealerGuid = Store.text(dealer, "DealerGUID");
        JsonObject config = c.store.object("applicationConfig");
        boolean itemDiscountAllowed = Store.flag(config, "IsAllowItemDiscount");
        boolean orderDiscountAllowed = Store.flag(config, "IsAllowOrderDiscount");
        JsonArray requested = array(object(c.body, "CartInfo"), "SaleProductList");
        if (requested.size() == 0) {
            throw new Fail("ไม่มีสินค้าในตะกร้า");
        }
        JsonArray lines = new JsonArray();
        JsonArray freeLines = new JsonArray();
        double totalAmount = 0, totalItemDiscount = 0, itemAdditional = 0, delivery = 0;
        int points = 0;
        boolean deliveryCounted = false;
        for (JsonElement e : requested) {
            JsonObject in = e.getAsJsonObject();
            String productGuid = Store.text(in, "ProductGUID");
            JsonObject product = c.store.find("products", "id", productGuid);
            JsonObject offer = offer(c.store, dealerGuid, productGuid);
            if (product == null || offer == null) {
                throw new Fail("ร้านค้าไม่มีสินค้า " + (product == null ? productGuid : Store.text(product, "name")));
            }
            String name = Store.text(product, "name");
            int quantity = (int) Store.number(in, "SaleQuantity", 0);
            if (quantity <= 0) {
                throw new Fail("กรุณาระบุจำนวน " + name);
            }
            if (Store.number(offer, "status", 0) != 1) {
                throw new Fail(name + " ยังไม่เปิดขาย");
            }
            if (stock && Store.flag(offer, "ischeckstock") && quantity > Store.number(offer, "stock", 0)) {
                throw new Fail(name + " มีสินค้าไม่พอ (คงเหลือ " + (int) Store.number(offer, "stock", 0) + ")");
            }
            String code = Store.text(in, "ShippingPoint");
            JsonObject transport = c.store.find("transportTypes", "code", code);
            if ((strict || !code.isEmpty()) && (transport == null || !array(offer, "transportTypes").contains(new JsonPrimitive(code)))) {
                throw new Fail("กรุณาระบุประเภทการจัดส่งของ " + name);
            }
            double unitPrice = Store.number(offer, "price", 0);
            double gross = unitPrice * quantity;
            JsonObject promotion = object(offer, "relatedPromotions");
            JsonObject step = null;
            for (JsonElement s : array(promotion, "stepDiscountAmount")) {
                JsonObject st = s.getAsJsonObject();
                double max = Store.number(st, "maximumAmount", 0);
                if (quantity >= Store.number(st, "minimumAmount", 0) && (max == 0 || quantity < max)) {
                    step = st;
                }
            }
            double promotionPerUnit = Store.number(step, "discountPricePerUnit", 0);
            int pointPerUnit = (int) Store.number(step, "pointEarnPerUnit", 0);
            boolean itemDiscount = itemDiscountAllowed && Store.flag(in, "IsItemDiscount");
            double percent = itemDiscount ? Math.min(100, Math.max(0, Store.number(in, "PercentDiscount", 0))) : 0;
            double amountDiscount = itemDiscount ? Math.min(gross, Math.max(0, Store.number(in, "AmountDiscount", 0))) : 0;
            double itemTotalDiscount = round2(amountDiscount + percent * gross / 100 + promotionPerUnit * quantity);
            double additional = round2(itemAdditionalDiscount(c.store, dealerGuid, productGuid, quantity));
            double deliveryAmount = Math.max(0, Store.number(in, "DeliveryAmount", 0));
            String target = isoDate(Store.text(in, "TargetDeliveryDate"));
            // As the cart adds it up: the first line shipped with 03/04 carries the cart's delivery
            // cost, which every later 03 line repeats.
            if ((code.equals("03") || code.equals("04")) && !deliveryCounted) {
                delivery += deliveryAmount;
                deliveryCounted = true;
            } else if (!code.equals("03")) {
                delivery += deliveryAmount;
            }
            JsonObject line = new JsonObject();
            line.addProperty("ProductGUID", productGuid);
            line.addProperty("ProductName", name);
            line.addProperty("SaleQuantity", quantity);
            line.addProperty("SaleUnitName", Store.text(product, "unit"));
            line.addProperty("SalePrice", String.format(Locale.US, "%.2f", unitPrice));
            line.addProperty("DealerArticleId", Store.text(offer, "dealerProductID"));
            line.addProperty("ProductImage", Store.text(product, "image"));
            line.addProperty("IsChangFamilyPromote", Store.flag(product, "IsChangFamilyPromote"));
            line.addProperty("TranspostationCode", code);
            line.addProperty("TranspostationName", Store.text(transport, "name"));
            line.addProperty("IsItemDiscount", itemDiscount);
            line.addProperty("PercentDiscount", percent);
            line.addProperty("AmountDiscount", amountDiscount);
            line.addProperty("TotalItemDiscount", itemTotalDiscount);
            line.addProperty("IsDeliveryCost", deliveryAmount > 0);
            line.addProperty("DeliveryAmount", deliveryAmount);
            line.addProperty("IsTargetDeliveryDate", !target.isEmpty());
            line.addProperty("TargetDeliveryDate", target.isEmpty() ? "" : target + "T00:00:00");
            line.addProperty("RequestedTargetDeliveryDate", Store.text(in, "TargetDeliveryDate"));
            line.addProperty("IsFreeGood", false);
            line.addProperty("IsItemPromotion", step != null);
            line.addProperty("DiscountPromotionGUID", Store.text(step, "promotionGUID"));
            line.addProperty("PromotionDiscountPerUnit", promotionPerUnit);
            line.addProperty("PromotionEarnPointPerUnit", pointPerUnit);
            line.addProperty("IsItemAdditionalDiscount", additional > 0);
            line.addProperty("ItemAdditionalDiscountAmount", additional);
            lines.add(line);
            totalAmount += gross;
            totalItemDiscount += itemTotalDiscount;
            itemAdditional += additional;
            points += pointPerUnit * quantity;

            JsonObject free = object(promotion, "freeGoods");
            double condition = Store.number(free, "quantityCondition", 0);
            JsonObject freeProduct = c.store.find("products", "id", Store.text(free, "id"));
            if (condition > 0 && quantity >= condition && freeProduct != null) {
                JsonObject f = new JsonObject();
                f.addProperty("ProductGUID", Store.text(freeProduct, "id"));
                f.addProperty("ProductName", Store.text(freeProduct, "name"));
                f.addProperty("SaleQuantity", (int) (quantity / condition) * (int) Store.number(free, "freeGoodsQuantity", 0));
                f.addProperty("SaleUnitName", Store.text(freeProduct, "unit"));
                f.addProperty("SalePrice", String.format(Locale.US, "%.2f", Store.number(free, "freeGoodsPrice", 0)));
                JsonObject freeOffer = offer(c.store, dealerGuid, Store.text(freeProduct, "id"));
                f.addProperty("DealerArticleId", Store.text(freeOffer, "dealerProductID"));
                f.addProperty("ProductImage", Store.text(freeProduct, "image"));
                f.addProperty("IsChangFamilyPromote", false);
                f.addProperty("TranspostationCode", code);
                f.addProperty("TranspostationName", Store.text(transport, "name"));
                f.addProperty("IsItemDiscount", false);
                f.addProperty("PercentDiscount", 0);
                f.addProperty("AmountDiscount", 0);
                f.addProperty("TotalItemDiscount", 0);
                f.addProperty("IsDeliveryCost", false);
                f.addProperty("DeliveryAmount", 0);
                f.addProperty("IsTargetDeliveryDate", !target.isEmpty());
                f.addProperty("TargetDeliveryDate", target.isEmpty() ? "" : target + "T00:00:00");
                f.addProperty("IsFreeGood", true);
                f.addProperty("IsItemPromotion", true);
                f.addProperty("FreeGoodPromotionGUID", Store.text(free, "promotionGUID"));
                f.addProperty("PromotionDiscountPerUnit", 0);
                f.addProperty("PromotionEarnPointPerUnit", 0);
                f.addProperty("IsItemAdditionalDiscount", false);
                f.addProperty("ItemAdditionalDiscountAmount", 0);
                freeLines.add(f);
            }
        }
        lines.addAll(freeLines);

        JsonObject inSummary = object(c.body, "OrderSummaryInfo");
        double percentOrder = orderDiscountAllowed ? Math.min(100, Math.max(0, Store.number(inSummary, "PercentOrderDiscount", 0))) : 0;
        double orderDiscount = round2((totalAmount - totalItemDiscount) * percentOrder / 100);
        double base = totalAmount - totalItemDiscount - orderDiscount - itemAdditional;
        double orderAdditional = round2(orderAdditionalDiscount(c.store, dealerGuid, base));
        double net = round2(base - orderAdditional + delivery);
        double vat = c.store.value("vatRate") == null ? 7.0 : c.store.value("vatRate").getAsDouble();
        double beforeTax = round2(net / (1 + vat / 100));
        JsonObject summary = new JsonObject();
        summary.addProperty("TotalAmount", round2(totalAmount));
        summary.addProperty("TotalDiscountAmount", round2(totalItemDiscount));
        summary.addProperty("TotalDeliveryAmount", round2(delivery));
        summary.addProperty("IsOrderDiscountAmount", orderDiscount > 0);
        summary.addProperty("PercentOrderDiscount", percentOrder);
        summary.addProperty("OrderDiscountAmount", orderDiscount);
        summary.addProperty("TotalOrderDiscount", orderDiscount);
        summary.addProperty("IsOrderAdditionalDiscount", orderAdditional > 0);
        summary.addProperty("OrderAdditionalDiscountAmount", orderAdditional);
        summary.addProperty("NetOrderAmountBeforeTax", beforeTax);
        summary.addProperty("TaxRate", vat);
        summary.addProperty("TaxAmount", round2(net - beforeTax));
        summary.addProperty("NetOrderAmount", net);
        summary.addProperty("TotalPromotionEarnPoints", points);

        String paymentCode = Store.text(object(c.body, "PaymentType"), "PaymentTypeCode");
        String paymentName = paymentName(dealer, paymentCode);
        if (strict && paymentName.isEmpty()) {
            throw new Fail("กรุณาระบุ ประเภทการชำระเงิน");
        }
        JsonObject paymentType = new JsonObject();
        paymentType.addProperty("PaymentTypeCode", paymentName.isEmpty() ? "" : paymentCode);
        paymentType.addProperty("PaymentTypeName", paymentName);

        JsonObject priced = new JsonObject();
        priced.addProperty("DealerGUID", dealerGuid);
        priced.add("SaleProductList", lines);
        priced.add("OrderSummaryInfo", summary);
        priced.add("PaymentType", paymentType);
        return priced;
    }

    /** The dealerProducts row of that dealer and product; null if the dealer does not sell it. */
    static JsonObject offer(Store s, String dealer, String product) {
        for (JsonElement e : s.where("dealerProducts", "DealerGUID", dealer)) {
            if (Store.text(e.getAsJsonObject(), "ProductGUID").equals(product)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** additionalDiscounts rows of Type "item": AmountPerUnit x quantity from MinimumQuantity on. */
    private static double itemAdditionalDiscount(Store s, String dealer, String product, int quantity) {
        double amount = 0;
        for (JsonElement e : s.where("additionalDiscounts", "DealerGUID", dealer)) {
            JsonObject r = e.getAsJsonObject();
            if ("item".equals(Store.text(r, "Type")) && product.equals(Store.text(r, "ProductGUID"))
                    && quantity >= Store.number(r, "MinimumQuantity", 0)) {
                amount = Math.max(amount, Store.number(r, "AmountPerUnit", 0) * quantity);
            }
        }
        return amount;
    }

    /** additionalDiscounts rows of Type "order": Percent of the amount from MinimumAmount on, capped at MaximumDiscount. */
    private static double orderAdditionalDiscount(Store s, String dealer, double amount) {
        double discount = 0;
        for (JsonElement e : s.where("additionalDiscounts", "DealerGUID", dealer)) {
            JsonObject r = e.getAsJsonObject();
            if ("order".equals(Store.text(r, "Type")) && amount >= Store.number(r, "MinimumAmount", 0)) {
                double d = amount * Store.number(r, "Percent", 0) / 100;
                double cap = Store.number(r, "MaximumDiscount", 0);
                discount = Math.max(discount, cap > 0 ? Math.min(d, cap) : d);
            }
        }
        return discount;
    }

    /**
     * Body: the Submit body (CartInfo, PaymentType, OrderSummaryInfo, CustomerInfo, DealerInfo).
     * The lines come back in cart order (no free-goods lines), TargetDeliveryDate as sent.
     */
    private static JsonElement checkOrderAdditionalDiscount(Call c) throws Fail {
        JsonObject priced = price(c, true, false);
        JsonArray lines = new JsonArray();
        for (JsonElement e : array(priced, "SaleProductList")) {
            JsonObject l = e.getAsJsonObject();
            if (Store.flag(l, "IsFreeGood")) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String k : new String[] {"ProductGUID", "ProductName", "SaleQuantity", "IsItemDiscount",
                    "PercentDiscount", "AmountDiscount", "TotalItemDiscount", "DeliveryAmount",
                    "IsItemAdditionalDiscount", "ItemAdditionalDiscountAmount"}) {
                o.add(k, l.get(k));
            }
            o.add("ShippingPoint", l.get("TranspostationCode"));
            o.add("TargetDeliveryDate", l.get("RequestedTargetDeliveryDate"));
            lines.add(o);
        }
        JsonObject cart = new JsonObject();
        cart.add("SaleProductList", lines);
        JsonObject dealer = dealer(c, Store.text(priced, "DealerGUID"));
        JsonObject dealerInfo = dealerInfo(dealer);
        dealerInfo.addProperty("IsConfirmMessage", Store.flag(dealer, "IsConfirmMessage"));
        dealerInfo.addProperty("ConfirmMessage", Store.text(dealer, "ConfirmMessage"));
        JsonObject v = new JsonObject();
        v.add("CartInfo", cart);
        v.add("OrderSummaryInfo", priced.get("OrderSummaryInfo"));
        v.add("PaymentType", priced.get("PaymentType"));
        v.add("DealerInfo", dealerInfo);
        return v;
    }
}
