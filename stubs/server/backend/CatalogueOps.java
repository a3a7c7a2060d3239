// Dealer, banner, VDO feed and product operations of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CatalogueOps {
    private static final String[] THAI_MONTHS = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.",
            "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};

    static void register(Backend b) {
        b.register("GetRelatedDealers", CatalogueOps::relatedDealers);
        b.register("GetBannerList", CatalogueOps::bannerList);
        b.register("GetBannerDetail", CatalogueOps::bannerDetail);
        b.register("CheckVDOFeed", CatalogueOps::checkVdoFeed);
        b.register("SubscriptionVDOFeed", CatalogueOps::subscribeVdoFeed);
        b.register("SearchProductCategory", CatalogueOps::searchProductCategory);
        b.register("GetProductRank", CatalogueOps::productRank);
        b.register("ProductSearch", CatalogueOps::productSearch);
        b.register("ProductSearchNearly", CatalogueOps::productSearchNearly);
        b.register("ProductDetail", CatalogueOps::productDetail);
        b.register("ProductRelated", CatalogueOps::productRelated);
        b.register("GetVATRate", c -> new JsonPrimitive(c.store.value("vatRate").getAsDouble()));
        b.register("RequestProductStock", CatalogueOps::requestProductStock);
        b.register("RequestProductForSale", CatalogueOps::requestProductForSale);
        b.register("GetProductGroupList", CatalogueOps::productGroupList);
        b.register("GetProductStatus", c -> c.store.table("productStatuses").deepCopy());
    }

    // ---------------------------------------------------------------- products as sold by a dealer

    /**
     * The product as that dealer sells it, in the app's ProductModel keys (price as text with two
     * decimals); null when the dealer does not sell it. Also used by the cart/order operations.
     */
    static JsonObject product(Store store, String dealerGUID, String productGUID) {
        for (JsonElement e : store.where("dealerProducts", "DealerGUID", dealerGUID)) {
            if (Store.text(e.getAsJsonObject(), "ProductGUID").equals(productGUID)) {
                JsonObject item = store.find("products", "id", productGUID);
                return item == null ? null : productModel(store, item, e.getAsJsonObject());
            }
        }
        return null;
    }

    /** The dealer's products in catalogue order, as ProductModel objects. */
    static List<JsonObject> products(Store store, String dealerGUID) {
        JsonArray sold = store.where("dealerProducts", "DealerGUID", dealerGUID);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement item : store.table("products")) {
            for (JsonElement dp : sold) {
                if (Store.text(dp.getAsJsonObject(), "ProductGUID").equals(Store.text(item.getAsJsonObject(), "id"))) {
                    out.add(productModel(store, item.getAsJsonObject(), dp.getAsJsonObject()));
                }
            }
        }
        return out;
    }

    private static JsonObject productModel(Store store, JsonObject item, JsonObject dp) {
        JsonObject p = new JsonObject();
        String id = Store.text(item, "id");
        double price = Store.number(dp, "price", 0);
        p.addProperty("id", id);
        p.addProperty("productGUID", id);
        for (String k : new String[] {"code", "matCode", "barcodeSCG", "name", "unit", "SaleUnitConvertText",
                "PackBombDescription", "WeightPerUnit", "PlantName", "plantSCG", "description", "detail", "usage",
                "maintenance", "image", "categoryProduct", "groupId"}) {
            p.addProperty(k, Store.text(item, k));
        }
        JsonObject group = store.find("productGroups", "ProductGroupCode", Store.text(item, "groupId"));
        p.addProperty("group", Store.text(group, "ProductGroupName"));
        p.add("images", item.has("images") ? item.get("images").deepCopy() : new JsonArray());
        p.addProperty("IsChangFamilyPromote", Store.flag(item, "IsChangFamilyPromote"));
        p.addProperty("dealerProductID", Store.text(dp, "dealerProductID"));
        p.addProperty("barcodeDealer", Store.text(dp, "barcodeDealer"));
        p.addProperty("price", money(price));
        p.addProperty("stock", (int) Store.number(dp, "stock", 0));
        p.addProperty("status", (int) Store.number(dp, "status", 0));
        p.addProperty("ischeckstock", Store.flag(dp, "ischeckstock"));
        p.addProperty("AmountDiscount", Store.number(dp, "AmountDiscount", 0));
        p.addProperty("PercentDiscount", Store.number(dp, "PercentDiscount", 0));
        p.addProperty("PlantTransportationCost", Store.number(dp, "PlantTransportationCost", 0));
        JsonArray transport = new JsonArray();
        if (dp.has("transportTypes")) {
            for (JsonElement code : dp.getAsJsonArray("transportTypes")) {
                JsonObject t = store.find("transportTypes", "code", code.getAsString());
                if (t != null) {
                    transport.add(t.deepCopy());
                }
            }
        }
        p.add("transportTypes", transport);
        if (dp.has("relatedPromotions")) {
            p.add("relatedPromotions", promotion(store, Store.text(dp, "DealerGUID"), dp.getAsJsonObject("relatedPromotions"), price));
        }
        return p;
    }

    /**
     * relatedPromotions: the seeded steps and free goods; the shown discount price, percent text
     * and points come from the step that applies to a single unit.
     */
    private static JsonObject promotion(Store store, String dealerGUID, JsonObject seed, double price) {
        JsonObject r = new JsonObject();
        r.addProperty("promotionsText", Store.text(seed, "promotionsText"));
        r.addProperty("IsShowDiscountTag", Store.flag(seed, "IsShowDiscountTag"));
        r.addProperty("IsShowPromotionTag", Store.flag(seed, "IsShowPromotionTag"));
        r.addProperty("IsChangFamilyProduct", Store.flag(seed, "IsChangFamilyProduct"));
        double unitDiscount = 0;
        int unitPoints = 0;
        JsonArray steps = seed.has("stepDiscountAmount") ? seed.getAsJsonArray("stepDiscountAmount").deepCopy() : null;
        if (steps != null) {
            for (JsonElement e : steps) {
                JsonObject s = e.getAsJsonObject();
                if (Store.number(s, "minimumAmount", 0) <= 1) {
                    unitDiscount = Store.number(s, "discountPricePerUnit", 0);
                    unitPoints = (int) Store.number(s, "pointEarnPerUnit", 0);
                }
            }
        }
        r.addProperty("displayDiscountPrice", unitDiscount > 0 ? price - unitDiscount : 0);
        r.addProperty("displayPercentTextDiscount", unitDiscount > 0 && price > 0
                ? "-" + Math.round(unitDiscount * 100 / price) + "%" : "");
        r.addProperty("points", unitPoints > 0 ? String.valueOf(unitPoints) : "");
        if (steps != null) {
            r.add("stepDiscountAmount", steps);
        }
        if (seed.has("freeGoods")) {
            JsonObject f = seed.getAsJsonObject("freeGoods").deepCopy();
            JsonObject free = store.find("products", "id", Store.text(f, "id"));
            int stock = 0;
            for (JsonElement e : store.where("dealerProducts", "DealerGUID", dealerGUID)) {
                if (Store.text(e.getAsJsonObject(), "ProductGUID").equals(Store.text(f, "id"))) {
                    stock = (int) Store.number(e.getAsJsonObject(), "stock", 0);
                }
            }
            f.addProperty("name", Store.text(free, "name"));
            f.addProperty("image", Store.text(free, "image"));
            f.addProperty("unit", Store.text(free, "unit"));
            f.addProperty("stock", stock);
            r.add("freeGoods", f);
        }
        return r;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** ParentDealerGUID of the body; the signed-in user's own dealer when absent. */
    private static String dealer(Call c) {
        return c.str("ParentDealerGUID").isEmpty() ? Store.text(c.claims, "dealerid") : c.str("ParentDealerGUID");
    }

    private static JsonObject knownDealer(Call c) throws Fail {
        JsonObject d = c.store.find("dealers", "DealerGUID", dealer(c));
        if (d == null) {
            throw new Fail("ไม่พบร้านค้า");
        }
        return d;
    }

    // ---------------------------------------------------------------- dealers, banners, VDO feed

    /** No body: the dealers the signed-in user's shop buys from (RelatedDealersModel). */
    private static JsonElement relatedDealers(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.store.where("dealerRelations", "SubDealerGUID", Store.text(c.claims, "dealerid"))) {
            JsonObject rel = e.getAsJsonObject();
            JsonObject dealer = c.store.find("dealers", "DealerGUID", Store.text(rel, "DealerGUID"));
            if (dealer == null) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("DealerGUID", Store.text(dealer, "DealerGUID"));
            r.addProperty("DealerName", Store.text(dealer, "DealerName"));
            r.addProperty("SO_System", Store.text(dealer, "SO_System"));
            r.addProperty("IsChangFamily", Store.flag(dealer, "IsChangFamily"));
            r.addProperty("SubDealerCustNo", Store.text(rel, "SubDealerCustNo"));
            r.addProperty("CustomerGUID", Store.text(rel, "CustomerGUID"));
            r.addProperty("ShippingGUID", Store.text(rel, "ShippingGUID"));
            JsonObject address = shippingAddress(c.store, Store.text(rel, "CustomerGUID"), Store.text(rel, "ShippingGUID"));
            for (String k : new String[] {"ProvinceId", "ProvinceName", "DistrictId", "DistrictName",
                    "SubDistrictId", "SubDistrictName", "PostalId"}) {
                r.addProperty(k, Store.text(address, k));
            }
            r.addProperty("PostalCode", Store.text(address, "PostalName"));
            out.add(r);
        }
        return out;
    }

    private static JsonObject shippingAddress(Store store, String customerGUID, String addressGUID) {
        JsonObject customer = store.find("customers", "CustomerGUID", customerGUID);
        if (customer != null && customer.has("ShppingAddresses")) {
            for (JsonElement a : customer.getAsJsonArray("ShppingAddresses")) {
                if (Store.text(a.getAsJsonObject(), "AddressGUID").equals(addressGUID)) {
                    return a.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Body: ParentDealerGUID, ProductGUID ("" = all of the dealer's banners). Running banners only. */
    private static JsonElement bannerList(Call c) {
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonElement e : c.store.where("banners", "DealerGUID", dealer(c))) {
            JsonObject b = e.getAsJsonObject();
            if (!c.str("ProductGUID").isEmpty() && !c.str("ProductGUID").equals(Store.text(b, "ProductGUID"))) {
                continue;
            }
            if (today.isBefore(date(b, "StartDate", LocalDate.MIN)) || today.isAfter(date(b, "EndDate", LocalDate.MAX))) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("BannerID", Store.text(b, "BannerID"));
            r.addProperty("Name", Store.text(b, "Name"));
            r.addProperty("HasEvent", Store.flag(b, "HasEvent"));
            r.addProperty("ImageLowUrl_Mobile", Store.text(b, "ImageLowUrl_Mobile"));
            out.add(r);
        }
        return out;
    }

    /** Body: BannerID. */
    private static JsonElement bannerDetail(Call c) throws Fail {
        JsonObject b = c.store.find("banners", "BannerID", c.str("BannerID"));
        if (b == null) {
            throw new Fail("ไม่พบข้อมูลแบนเนอร์");
        }
        JsonObject r = new JsonObject();
        for (String k : new String[] {"BannerID", "Name", "Description", "External_URL_Description",
                "External_URL_Text", "ImageHighUrl_Mobile"}) {
            r.addProperty(k, Store.text(b, k));
        }
        r.addProperty("External_URL", c.backend.link(Store.text(b, "External_URL")));
        LocalDate from = date(b, "StartDate", null);
        LocalDate to = date(b, "EndDate", null);
        r.addProperty("PeriodText", from == null || to == null ? "" : thai(from) + " - " + thai(to));
        return r;
    }

    private static LocalDate date(JsonObject o, String key, LocalDate def) {
        try {
            return LocalDate.parse(Store.text(o, key));
        } catch (DateTimeParseException e) {
            return def;
        }
    }

    /** e.g. "1 ม.ค. 2569" (Buddhist year). */
    private static String thai(LocalDate d) {
        return d.getDayOfMonth() + " " + THAI_MONTHS[d.getMonthValue() - 1] + " " + (d.getYear() + 543);
    }

    /** Body: ParentDealerGUID (Username is the signed-in user's). CheckVDOFeedModel, ints as flags. */
    private static JsonElement checkVdoFeed(Call c) {
        JsonObject feed = c.store.find("vdoFeeds", "DealerGUID", dealer(c));
        JsonObject r = new JsonObject();
        boolean subscribed = feed != null && subscription(c, Store.text(feed, "VDOFeedGUID")) != null;
        r.addProperty("HasVDOFeed", feed == null ? 0 : 1);
        r.addProperty("VDOFeedGUID", Store.text(feed, "VDOFeedGUID"));
        r.addProperty("VDOFeedURL", c.backend.link(Store.text(feed, "VDOFeedURL")));
        r.addProperty("SubscriptionText", Store.text(feed, subscribed ? "SubscribedText" : "SubscriptionText"));
        r.addProperty("IsShowSubscriptionButton", feed == null ? 0 : (int) Store.number(feed, "IsShowSubscriptionButton", 0));
        r.addProperty("IsAlreadySubscript", subscribed ? 1 : 0);
        r.addProperty("IsSubscriptionWithPosition", feed == null ? 0 : (int) Store.number(feed, "IsSubscriptionWithPosition", 0));
        return r;
    }

    private static JsonObject subscription(Call c, String feedGUID) {
        for (JsonElement e : c.store.where("vdoSubscriptions", "VDOFeedGUID", feedGUID)) {
            if (Store.text(e.getAsJsonObject(), "Username").equals(c.user())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Body: VDOFeedGUID, ParentDealerGUID, CheckinLongitude, CheckinLatitude (Username is the
     * signed-in user's). The app reads the envelope's message and needs value null/text/integer:
     * value is the new subscription's GUID.
     */
    private static JsonElement subscribeVdoFeed(Call c) throws Fail {
        JsonObject feed = c.store.find("vdoFeeds", "VDOFeedGUID", c.str("VDOFeedGUID"));
        if (feed == null || !Store.text(feed, "DealerGUID").equals(dealer(c))) {
            throw new Fail("ไม่พบวิดีโอของร้านนี้");
        }
        if (subscription(c, c.str("VDOFeedGUID")) != null) {
            throw new Fail("คุณติดตามร้านนี้แล้ว");
        }
        if (Store.number(feed, "IsSubscriptionWithPosition", 0) == 1
                && (c.str("CheckinLatitude").isEmpty() || c.str("CheckinLongitude").isEmpty())) {
            throw new Fail("กรุณาเปิดการระบุตำแหน่งเพื่อติดตาม");
        }
        JsonObject s = new JsonObject();
        s.addProperty("SubscriptionGUID", c.store.guid());
        s.addProperty("VDOFeedGUID", c.str("VDOFeedGUID"));
        s.addProperty("Username", c.user());
        s.addProperty("ParentDealerGUID", dealer(c));
        s.addProperty("CheckinLatitude", c.str("CheckinLatitude"));
        s.addProperty("CheckinLongitude", c.str("CheckinLongitude"));
        s.addProperty("SubscribedAt", LocalDateTime.now().withNano(0).toString());
        c.store.table("vdoSubscriptions").add(s);
        c.message = Store.text(feed, "SubscribedText");
        return new JsonPrimitive(Store.text(s, "SubscriptionGUID"));
    }

    // ---------------------------------------------------------------- catalogue

    /** Body: ParentDealerGUID, ProductCategoryName (part of the name, "" = all). */
    private static JsonElement searchProductCategory(Call c) throws Fail {
        knownDealer(c);
        List<JsonObject> sold = products(c.store, dealer(c));
        JsonArray list = new JsonArray();
        for (JsonElement e : c.store.table("productCategories")) {
            JsonObject cat = e.getAsJsonObject();
            String guid = Store.text(cat, "ProductCategoryGUID");
            if (!Store.text(cat, "ProductCategoryName").contains(c.str("ProductCategoryName").trim())) {
                continue;
            }
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject p : sold) {
                if (Store.text(p, "categoryProduct").equals(guid)) {
                    in.add(p);
                }
            }
            if (in.isEmpty()) {
                continue;
            }
            double[] range = priceRange(in);
            JsonObject r = new JsonObject();
            r.addProperty("ProductCategoryGUID", guid);
            r.addProperty("ProductCategoryName", Store.text(cat, "ProductCategoryName"));
            r.addProperty("ImageLowUrl", Store.text(cat, "ImageLowUrl"));
            r.addProperty("PRICE_PER_STEP", (int) Store.number(cat, "PRICE_PER_STEP", 1));
            r.addProperty("MIN_PRICE_RANGE", (int) range[0]);
            r.addProperty("MAX_PRICE_RANGE", (int) range[1]);
            list.add(r);
        }
        JsonObject v = new JsonObject();
        v.add("ProductCategoryList", list);
        return v;
    }

    /** Whole-baht floor of the lowest and ceiling of the highest price; 0, 0 for none. */
    private static double[] priceRange(List<JsonObject> products) {
        if (products.isEmpty()) {
            return new double[] {0, 0};
        }
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject p : products) {
            double price = Store.number(p, "price", 0);
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        return new double[] {Math.floor(min), Math.ceil(max)};
    }

    /**
     * Body: ParentDealerGUID. Best sellers (seeded "sold" plus the quantities of this dealer's
     * sales orders that are not canceled) and the dealer's recommended products. ProductList holds
     * the first firstDisplayCount of each (ItemFirstDisplayCount, the count "view all" shows);
     * ItemTotalCount counts them all.
     */
    private static JsonElement productRank(Call c) throws Fail {
        JsonObject dealer = knownDealer(c);
        JsonObject cfg = dealer.has("productRank") ? dealer.getAsJsonObject("productRank") : new JsonObject();
        Map<String, Double> sold = new HashMap<>();
        for (JsonElement dp : c.store.where("dealerProducts", "DealerGUID", dealer(c))) {
            sold.put(Store.text(dp.getAsJsonObject(), "ProductGUID"), Store.number(dp.getAsJsonObject(), "sold", 0));
        }
        for (JsonElement order : c.store.table("salesOrders")) {
            if (has(order, "ParentDealerGUID", dealer(c)) && !has(order, "SaleOrderStatus", "Canceled")) {
                addQuantities(order, sold);
            }
        }
        List<JsonObject> all = products(c.store, dealer(c));
        List<JsonObject> best = new ArrayList<>();
        JsonArray recommended = new JsonArray();
        for (JsonObject p : all) {
            if (sold.getOrDefault(Store.text(p, "id"), 0.0) > 0) {
                best.add(p);
            }
            JsonObject dp = dealerProduct(c.store, dealer(c), Store.text(p, "id"));
            if (Store.flag(dp, "recommended")) {
                recommended.add(p);
            }
        }
        best.sort((a, b) -> Double.compare(sold.get(Store.text(b, "id")), sold.get(Store.text(a, "id"))));
        JsonArray regular = new JsonArray();
        best.forEach(regular::add);
        int first = (int) Store.number(cfg, "firstDisplayCount", 4);

        JsonObject r = new JsonObject();
        r.addProperty("Type", "Regularly");
        r.addProperty("Title", Store.text(cfg, "regularTitle"));
        r.addProperty("ImageMobileUrl", Store.text(cfg, "regularImage"));
        r.addProperty("ItemTotalCount", regular.size());
        r.addProperty("ItemFirstDisplayCount", Math.min(first, regular.size()));
        r.add("ProductList", firstOf(regular, first));
        JsonObject m = new JsonObject();
        m.addProperty("Type", "Recommended");
        m.addProperty("Title", Store.text(cfg, "recommendedTitle"));
        m.addProperty("ImageMobileUrl", Store.text(cfg, "recommendedImage"));
        m.addProperty("ImageUrl", Store.text(cfg, "recommendedImageWide"));
        m.addProperty("ItemTotalCount", recommended.size());
        m.addProperty("ItemFirstDisplayCount", Math.min(first, recommended.size()));
        m.add("ProductList", firstOf(recommended, first));
        JsonObject v = new JsonObject();
        v.add("ProductRankRegularly", r);
        v.add("ProductRankRecommended", m);
        return v;
    }

    private static JsonArray firstOf(JsonArray all, int count) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < all.size() && i < count; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private static JsonObject dealerProduct(Store store, String dealerGUID, String productGUID) {
        for (JsonElement e : store.where("dealerProducts", "DealerGUID", dealerGUID)) {
            if (Store.text(e.getAsJsonObject(), "ProductGUID").equals(productGUID)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** True when some object inside e has that key with that text value. */
    private static boolean has(JsonElement e, String key, String value) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if ((en.getKey().equals(key) && en.getValue().isJsonPrimitive() && en.getValue().getAsString().equals(value))
                        || has(en.getValue(), key, value)) {
                    return true;
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (has(x, key, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds SaleQuantity per ProductGUID of every order line (any object holding both keys). */
    private static void addQuantities(JsonElement e, Map<String, Double> sold) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("ProductGUID") && o.has("SaleQuantity")) {
                sold.merge(Store.text(o, "ProductGUID"), Store.number(o, "SaleQuantity", 0), Double::sum);
            }
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                addQuantities(en.getValue(), sold);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                addQuantities(x, sold);
            }
        }
    }

    /**
     * Body: ParentDealerGUID, keyword (part of name, code, matCode, barcodes or the dealer's
     * product id), productGroup (group code), productCategory (category GUID), productStatus,
     * priceRange {start, end} (numbers, or "" for open), RECORD_SIZE, PAGE_NUMBER (from 1).
     * productList is null when the page holds nothing; searchCriteria echoes the request.
     */
    private static JsonElement productSearch(Call c) {
        String keyword = c.str("keyword").trim().toLowerCase();
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject p : products(c.store, dealer(c))) {
            if ((keyword.isEmpty() || matchesKeyword(p, keyword))
                    && (c.str("productGroup").isEmpty() || c.str("productGroup").equals(Store.text(p, "groupId")))
                    && (c.str("productCategory").isEmpty() || c.str("productCategory").equals(Store.text(p, "categoryProduct")))
                    && (c.str("productStatus").isEmpty() || c.str("productStatus").equals(Store.text(p, "status")))) {
                matched.add(p);
            }
        }
        double[] range = priceRange(matched);
        JsonObject cat = c.store.find("productCategories", "ProductCategoryGUID", c.str("productCategory"));
        double step = cat != null ? Store.number(cat, "PRICE_PER_STEP", 1) : Math.max(1, Math.ceil((range[1] - range[0]) / 10));

        JsonObject priceRange = c.body.has("priceRange") && c.body.get("priceRange").isJsonObject()
                ? c.body.getAsJsonObject("priceRange") : new JsonObject();
        double start = Store.number(priceRange, "start", Double.NEGATIVE_INFINITY);
        double end = Store.number(priceRange, "end", Double.POSITIVE_INFINITY);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : matched) {
            double price = Store.number(p, "price", 0);
            if (price >= start && price <= end) {
                found.add(p);
            }
        }
        int size = Math.max(1, c.integer("RECORD_SIZE", 20));
        int page = Math.max(1, c.integer("PAGE_NUMBER", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            list.add(found.get(i));
        }
        JsonObject criteria = c.body.deepCopy();
        criteria.addProperty("ParentDealerGUID", dealer(c));
        criteria.addProperty("RECORD_SIZE", size);
        criteria.addProperty("PAGE_NUMBER", page);

        JsonObject v = new JsonObject();
        v.addProperty("MIN_PRICE_RANGE", range[0]);
        v.addProperty("MAX_PRICE_RANGE", range[1]);
        v.addProperty("PRICE_PER_STEP", step);
        v.addProperty("RECORD_TOTAL", found.size());
        v.add("searchCriteria", criteria);
        v.add("productList", list.size() == 0 ? JsonNull.INSTANCE : list);
        return v;
    }

    private static boolean matchesKeyword(JsonObject p, String keyword) {
        for (String k : new String[] {"name", "code", "matCode", "barcodeSCG", "barcodeDealer", "dealerProductID"}) {
            if (Store.text(p, k).toLowerCase().contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Body: the searchCriteria of an earlier ProductSearch (keyword, ParentDealerGUID are used).
     * The dealer's products whose name shares at least 3 characters in a row with the keyword
     * (the whole keyword when shorter), closest first, at most 10.
     */
    private static JsonElement productSearchNearly(Call c) {
        String keyword = c.str("keyword").trim().toLowerCase();
        List<JsonObject> near = new ArrayList<>();
        Map<JsonObject, Integer> score = new HashMap<>();
        for (JsonObject p : products(c.store, dealer(c))) {
            int common = longestCommon(keyword, Store.text(p, "name").toLowerCase());
            if (!keyword.isEmpty() && common >= Math.min(3, keyword.length())) {
                near.add(p);
                score.put(p, common);
            }
        }
        near.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray list = new JsonArray();
        near.stream().limit(10).forEach(list::add);
        JsonObject v = new JsonObject();
        v.add("searchCriteria", c.body.deepCopy());
        v.add("productList", list.size() == 0 ? JsonNull.INSTANCE : list);
        return v;
    }

    private static int longestCommon(String a, String b) {
        int best = 0;
        int[] prev = new int[b.length() + 1];
        for (int i = 1; i <= a.length(); i++) {
            int[] cur = new int[b.length() + 1];
            for (int j = 1; j <= b.length(); j++) {
                if (a.charAt(i - 1) == b.charAt(j - 1)) {
                    cur[j] = prev[j - 1] + 1;
                    best = Math.max(best, cur[j]);
                }
            }
            prev = cur;
        }
        return best;
    }

    /**
     * Body: value (product id), ParentDealerGUID. The detail carries the product's id only: the
     * app's add-to-cart copies id into the cart line's productGUID only when productGUID is empty.
     */
    private static JsonElement productDetail(Call c) throws Fail {
        JsonObject p = product(c.store, dealer(c), c.str("value"));
        if (p == null) {
            throw new Fail("ไม่พบสินค้านี้ในร้านค้า");
        }
        p.remove("productGUID");
        return p;
    }

    /** Body: value (product id), ParentDealerGUID. RelatedProductsList: related items the dealer sells, or null. */
    private static JsonElement productRelated(Call c) throws Fail {
        JsonObject item = c.store.find("products", "id", c.str("value"));
        if (item == null) {
            throw new Fail("ไม่พบสินค้า");
        }
        JsonArray list = new JsonArray();
        if (item.has("related")) {
            for (JsonElement id : item.getAsJsonArray("related")) {
                JsonObject p = product(c.store, dealer(c), id.getAsString());
                if (p != null) {
                    JsonObject r = new JsonObject();
                    r.addProperty("Id", Store.text(p, "id"));
                    r.addProperty("Code", Store.text(p, "code"));
                    r.addProperty("Name", Store.text(p, "name"));
                    r.addProperty("Image", Store.text(p, "image"));
                    list.add(r);
                }
            }
        }
        JsonObject v = new JsonObject();
        v.add("RelatedProductsList", list.size() == 0 ? JsonNull.INSTANCE : list);
        return v;
    }

    /** Body: ProductGUID, Quantity (text, more than 0), ParentDealerGUID. Kept in "stockRequests". */
    private static JsonElement requestProductStock(Call c) throws Fail {
        JsonObject p = product(c.store, dealer(c), c.str("ProductGUID"));
        if (p == null) {
            throw new Fail("ไม่พบสินค้านี้ในร้านค้า");
        }
        int quantity = c.integer("Quantity", 0);
        if (quantity <= 0) {
            throw new Fail("กรุณาระบุจำนวนสินค้า");
        }
        JsonObject r = request(c, Store.text(p, "name"));
        r.addProperty("Quantity", quantity);
        c.store.table("stockRequests").add(r);
        return r.deepCopy();
    }

    /**
     * Body: ProductGUID (a catalogue product, or "" with a free-text Remark), Remark, Quantity
     * (text, may be ""), ParentDealerGUID. Kept in "forSaleRequests".
     */
    private static JsonElement requestProductForSale(Call c) throws Fail {
        JsonObject item = c.store.find("products", "id", c.str("ProductGUID"));
        if (!c.str("ProductGUID").isEmpty() && item == null) {
            throw new Fail("ไม่พบสินค้า");
        }
        if (item == null && c.str("Remark").trim().isEmpty()) {
            throw new Fail("กรุณาระบุสินค้าที่ต้องการ");
        }
        JsonObject r = request(c, Store.text(item, "name"));
        r.addProperty("Remark", c.str("Remark").trim());
        r.addProperty("Quantity", c.integer("Quantity", 0));
        c.store.table("forSaleRequests").add(r);
        return r.deepCopy();
    }

    private static JsonObject request(Call c, String productName) throws Fail {
        knownDealer(c);
        JsonObject r = new JsonObject();
        r.addProperty("RequestGUID", c.store.guid());
        r.addProperty("Username", c.user());
        r.addProperty("ParentDealerGUID", dealer(c));
        r.addProperty("ProductGUID", c.str("ProductGUID"));
        r.addProperty("ProductName", productName);
        r.addProperty("RequestedAt", LocalDateTime.now().withNano(0).toString());
        return r;
    }

    /** Body: ParentDealerGUID (optional): the groups of the products that dealer sells; all groups without it. */
    private static JsonElement productGroupList(Call c) {
        JsonArray out = new JsonArray();
        List<JsonObject> sold = c.str("ParentDealerGUID").isEmpty() ? null : products(c.store, c.str("ParentDealerGUID"));
        for (JsonElement e : c.store.table("productGroups")) {
            String code = Store.text(e.getAsJsonObject(), "ProductGroupCode");
            boolean used = sold == null;
            for (int i = 0; !used && i < sold.size(); i++) {
                used = code.equals(Store.text(sold.get(i), "groupId"));
            }
            if (used) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }
}
