// Quotation operations of the backend replacement: submit, search and detail.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class QuotationOps {
    static void register(Backend b) {
        b.register("SubmitQuotation", QuotationOps::submit);
        b.register("SearchQuotation", QuotationOps::search);
        b.register("QuotationDetail", QuotationOps::detail);
    }

    /** A PrompPlus user sees his own quotations, staff their dealer's (managers all, others their own). */
    private static boolean visible(Call c, JsonObject q) {
        String own = CartOps.ownDealer(c);
        if (CartOps.isPrompPlus(c)) {
            return Store.text(q, "BuyerDealerGUID").equals(own);
        }
        return Store.text(q, "ParentDealerGUID").equals(own) && "PT".equals(Store.text(q, "QuotationType"))
                && (OrderOps.isManager(c) || Store.text(q, "CreatedBy").equals(c.user()));
    }

    /**
     * Body: the Submit body (see CartOps.price and OrderOps.parties); customer, transport types
     * and payment type are optional here and stock is not checked. Numbered QT.
     */
    private static JsonElement submit(Call c) throws Fail {
        JsonObject parties = OrderOps.parties(c, false);
        JsonObject priced = CartOps.price(c, false, false);
        JsonObject q = new JsonObject();
        q.addProperty("QuotationGUID", c.store.guid());
        q.addProperty("QuotationNumber", c.store.nextNumber("QT"));
        q.addProperty("QuotationType", CartOps.isPrompPlus(c) ? "PP" : "PT");
        q.addProperty("CreatedDatetime", CartOps.now());
        JsonArray lines = OrderOps.storeParties(q, parties, priced);
        q.add("QuotationProductList", lines);
        q.add("QuotationSummaryInfo", priced.get("OrderSummaryInfo"));
        c.store.table("quotations").add(q);
        JsonObject info = new JsonObject();
        info.add("QuotationsNumber", q.get("QuotationNumber"));
        JsonObject v = new JsonObject();
        v.add("QuotationInfo", info);
        return v;
    }

    /** Body: searchDateFrom/To, searchKey/searchValue (the sales-order criteria), RECORD_SIZE, PAGE_NUMBER. */
    private static JsonElement search(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : c.store.table("quotations")) {
            JsonObject q = e.getAsJsonObject();
            if (!visible(c, q) || !OrderOps.inDates(c, Store.text(q, "CreatedDatetime"))) {
                continue;
            }
            String customer = Store.text(c.store.find("customers", "CustomerGUID", Store.text(q, "CustomerGUID")), "Name");
            String dealer = Store.text(c.store.find("dealers", "DealerGUID", Store.text(q, "ParentDealerGUID")), "DealerName");
            if (!OrderOps.matches(c, Store.text(q, "QuotationNumber"), CartOps.isPrompPlus(c) ? dealer : customer,
                    CartOps.array(q, "QuotationProductList"))) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("QuotationName", customer);
            r.add("IssuedDatetime", q.get("CreatedDatetime"));
            r.add("QuotationNumber", q.get("QuotationNumber"));
            r.addProperty("DealerName", dealer);
            r.addProperty("NetAmount", Store.number(CartOps.object(q, "QuotationSummaryInfo"), "NetOrderAmount", 0));
            r.add("QuotationGUID", q.get("QuotationGUID"));
            rows.add(r);
        }
        return OrderOps.page(c, rows, "QuotationList");
    }

    /** Body: QuotationGUID. */
    private static JsonElement detail(Call c) throws Fail {
        JsonObject q = c.store.find("quotations", "QuotationGUID", c.str("QuotationGUID"));
        if (q == null || !visible(c, q)) {
            throw new Fail("ไม่พบใบเสนอราคา");
        }
        JsonObject dealer = c.store.find("dealers", "DealerGUID", Store.text(q, "ParentDealerGUID"));
        JsonObject customer = c.store.find("customers", "CustomerGUID", Store.text(q, "CustomerGUID"));
        JsonObject v = new JsonObject();
        if (customer != null) {
            v.add("CustomerInfo", OrderOps.customerInfo(c.store, customer, true));
            JsonObject address = OrderOps.shippingAddress(customer, Store.text(q, "SelectedShippingAddressGUID"));
            if (address != null) {
                v.add("ShippingAddress", address);
            }
        }
        JsonObject info = new JsonObject();
        info.add("QuotationGUID", q.get("QuotationGUID"));
        info.add("QuotationNumber", q.get("QuotationNumber"));
        info.add("QuotationType", q.get("QuotationType"));
        info.add("CreatedDatetime", q.get("CreatedDatetime"));
        v.add("QuotationInfo", info);
        v.add("QuotationSummaryInfo", CartOps.object(q, "QuotationSummaryInfo").deepCopy());
        v.add("QuotationProductList", CartOps.array(q, "QuotationProductList").deepCopy());
        v.add("DealerInfo", CartOps.dealerInfo(dealer));
        JsonObject payment = new JsonObject();
        payment.addProperty("PaymentTypeCode", Store.text(q, "PaymentTypeCode"));
        payment.addProperty("PaymentTypeName", CartOps.paymentName(dealer, Store.text(q, "PaymentTypeCode")));
        v.add("PaymentType", payment);
        return v;
    }
}
