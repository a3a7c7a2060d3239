// Sales-order operations of the backend replacement: submit, search, detail, approve/reject,
// re-process, payment from a sub-dealer and the order lists (statuses, criteria, banks).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class OrderOps {
    static final String NO_CUSTOMER = "00000000-0000-0000-0000-000000000000";

    static void register(Backend b) {
        b.register("SubmitSaleOrder", OrderOps::submit);
        b.register("SearchSalesOrder", OrderOps::search);
        b.register("SalesOrderDetail", c -> detail(c, order(c, c.str("SalesOrderGUID"))));
        b.register("ApproveSalesOrder", OrderOps::approve);
        b.register("RejectSalesOrder", OrderOps::reject);
        b.register("ReProcessSalesOrder", OrderOps::reProcess);
        b.register("SalesOrderPaymentFromSubDealer", OrderOps::payment);
        b.register("GetSalesOrderStatusList", OrderOps::statuses);
        b.register("GetSalesOrderSearchCriteria", c -> c.store.table("salesOrderSearchCriteria").deepCopy());
        b.register("GetBankList", c -> c.store.table("banks").deepCopy());
    }

    // ---------------------------------------------------------------- shared with quotations

    static boolean isManager(Call c) {
        return "M".equalsIgnoreCase(Store.text(c.claims, "userrole"));
    }

    /**
     * Copies the parties and the payment type into a new order or quotation; answers its priced
     * lines, without the requested target dates.
     */
    static JsonArray storeParties(JsonObject doc, JsonObject parties, JsonObject priced) {
        for (String k : parties.keySet()) {
            doc.add(k, parties.get(k));
        }
        doc.addProperty("PaymentTypeCode", Store.text(priced.getAsJsonObject("PaymentType"), "PaymentTypeCode"));
        JsonArray lines = priced.getAsJsonArray("SaleProductList");
        for (JsonElement e : lines) {
            e.getAsJsonObject().remove("RequestedTargetDeliveryDate");
        }
        return lines;
    }

    /**
     * Who buys and sells in a Submit body: DealerInfo.ParentDealerGUID (a parent dealer of a
     * PrompPlus user's dealer, or the Prompt user's own dealer), CustomerInfo.CustomerGUID (a
     * customer of that dealer; required when requireCustomer), CustomerInfo.SelectedShippingAddressGUID
     * (one of the customer's addresses; the default one when missing) and PromptSale.SaleGUID.
     */
    static JsonObject parties(Call c, boolean requireCustomer) throws Fail {
        String dealer = Store.text(CartOps.object(c.body, "DealerInfo"), "ParentDealerGUID");
        String own = CartOps.ownDealer(c);
        if (CartOps.isPrompPlus(c)) {
            boolean related = false;
            for (JsonElement e : c.store.where("dealerRelations", "SubDealerGUID", own)) {
                related |= Store.text(e.getAsJsonObject(), "DealerGUID").equals(dealer);
            }
            if (!related) {
                throw new Fail("กรุณาเลือกร้านค้าที่ต้องการสั่งซื้อ");
            }
        } else if (!dealer.isEmpty() && !dealer.equals(own)) {
            throw new Fail("ไม่สามารถขายในนามร้านค้าอื่นได้");
        } else {
            dealer = own;
        }
        JsonObject customerInfo = CartOps.object(c.body, "CustomerInfo");
        String customerGuid = Store.text(customerInfo, "CustomerGUID");
        JsonObject customer = customerGuid.isEmpty() || customerGuid.equals(NO_CUSTOMER) ? null
                : c.store.find("customers", "CustomerGUID", customerGuid);
        if (customer != null && !Store.text(customer, "DealerGUID").equals(dealer)) {
            customer = null;
        }
        if (customer == null && (requireCustomer || !(customerGuid.isEmpty() || customerGuid.equals(NO_CUSTOMER)))) {
            throw new Fail("ไม่พบข้อมูลลูกค้า");
        }
        String address = Store.text(customerInfo, "SelectedShippingAddressGUID");
        String chosen = "";
        for (JsonElement e : CartOps.array(customer, "ShppingAddresses")) {
            JsonObject a = e.getAsJsonObject();
            if (address.isEmpty() ? Store.flag(a, "IsDefault") && chosen.isEmpty() : Store.text(a, "AddressGUID").equals(address)) {
                chosen = Store.text(a, "AddressGUID");
            }
        }
        if (!address.isEmpty() && chosen.isEmpty()) {
            throw new Fail("ไม่พบที่อยู่จัดส่ง");
        }
        JsonObject p = new JsonObject();
        p.addProperty("ParentDealerGUID", dealer);
        p.addProperty("BuyerDealerGUID", CartOps.isPrompPlus(c) ? own : "");
        p.addProperty("CreatedBy", c.user());
        p.addProperty("CustomerGUID", customer == null ? "" : Store.text(customer, "CustomerGUID"));
        p.addProperty("SelectedShippingAddressGUID", chosen);
        p.addProperty("SCGID", Store.text(customerInfo, "SCGID"));
        p.addProperty("SaleGUID", Store.text(CartOps.object(c.body, "PromptSale"), "SaleGUID"));
        return p;
    }

    /** The CustomerInfo block of the two detail screens, from the customer's billing address. */
    static JsonObject customerInfo(Store s, JsonObject customer, boolean withIds) {
        JsonObject billing = CartOps.object(customer, "BillingAddress");
        List<String> phones = new ArrayList<>();
        for (JsonElement e : CartOps.array(customer, "TelephoneList")) {
            if (!Store.text(e.getAsJsonObject(), "Value").isEmpty()) {
                phones.add(Store.text(e.getAsJsonObject(), "Value"));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("CustomerGUID", customer == null ? NO_CUSTOMER : Store.text(customer, "CustomerGUID"));
        o.addProperty("SCGID", Store.text(customer, "SCGID"));
        o.addProperty("CustomeName", Store.text(customer, "Name"));
        o.addProperty("CustomeCode", Store.text(customer, "CustomerCode"));
        o.addProperty("IdValue", Store.text(customer, "IdValue"));
        o.addProperty("Telephones", String.join(", ", phones));
        o.addProperty("Fax", Store.text(customer, "Fax"));
        o.addProperty("Email", Store.text(customer, "Email"));
        o.addProperty("LineId", Store.text(customer, "LineId"));
        o.addProperty("HouseNo", Store.text(billing, "HouseNo"));
        o.addProperty("Building", Store.text(billing, "Building"));
        o.addProperty("Street", Store.text(billing, "Street"));
        o.addProperty("SubDistrictName", Store.text(billing, "SubDistrictName"));
        o.addProperty("DistrictName", Store.text(billing, "DistrictName"));
        o.addProperty("ProvinceName", Store.text(billing, "ProvinceName"));
        o.addProperty("PostalCode", Store.text(billing, "PostalName"));
        if (withIds) {
            o.addProperty("ProvinceId", Store.text(billing, "ProvinceId"));
            o.addProperty("DistrictId", Store.text(billing, "DistrictId"));
            o.addProperty("PostalId", Store.text(billing, "PostalId"));
        }
        o.addProperty("Remark", Store.text(customer, "Remark"));
        return o;
    }

    /** The customer's shipping address of that GUID in the shape both detail screens read; null if none. */
    static JsonObject shippingAddress(JsonObject customer, String addressGuid) {
        for (JsonElement e : CartOps.array(customer, "ShppingAddresses")) {
            JsonObject a = e.getAsJsonObject();
            if (!addressGuid.isEmpty() && Store.text(a, "AddressGUID").equals(addressGuid)) {
                JsonObject o = new JsonObject();
                o.addProperty("CustomerAddressGUID", addressGuid);
                o.addProperty("ContactName", Store.text(a, "CustomerName"));
                o.addProperty("HouseNo", Store.text(a, "HouseNo"));
                o.addProperty("Building", Store.text(a, "Building"));
                o.addProperty("Street", Store.text(a, "Street"));
                o.addProperty("ProvinceName", Store.text(a, "ProvinceName"));
                o.addProperty("DistrictName", Store.text(a, "DistrictName"));
                o.addProperty("PostalCode", Store.text(a, "PostalName"));
                o.addProperty("MobileNo", Store.text(a, "Telephone"));
                o.addProperty("Image1", Store.text(a, "Image1"));
                o.addProperty("Image2", Store.text(a, "Image2"));
                o.addProperty("Image3", Store.text(a, "Image3"));
                return o;
            }
        }
        return null;
    }

    /** Search filter: searchKey (a salesOrderSearchCriteria ID, "" = any) contains searchValue. */
    static boolean matches(Call c, String number, String name, JsonArray lines) {
        String value = c.str("searchValue").trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return true;
        }
        String key = c.str("searchKey");
        boolean product = false;
        for (JsonElement e : lines) {
            product |= Store.text(e.getAsJsonObject(), "ProductName").toLowerCase(Locale.ROOT).contains(value);
        }
        return ((key.isEmpty() || key.equals("SalesOrderNumber")) && number.toLowerCase(Locale.ROOT).contains(value))
                || ((key.isEmpty() || key.equals("CustomerName")) && name.toLowerCase(Locale.ROOT).contains(value))
                || ((key.isEmpty() || key.equals("ProductName")) && product);
    }

    /** Date filter on the yyyy-MM-dd part of created: searchDateFrom..searchDateTo, both optional. */
    static boolean inDates(Call c, String created) {
        String day = CartOps.isoDate(created);
        String from = CartOps.isoDate(c.str("searchDateFrom")), to = CartOps.isoDate(c.str("searchDateTo"));
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    /** One page (RECORD_SIZE, PAGE_NUMBER) of rows, newest first: FOUND_DATA, RECORD_TOTAL, PAGE_SIZE (pages), listKey. */
    static JsonObject page(Call c, List<JsonObject> rows, String listKey) {
        rows.sort((a, b) -> Store.text(b, "IssuedDatetime").compareTo(Store.text(a, "IssuedDatetime")));
        int size = Math.max(1, c.integer("RECORD_SIZE", 50));
        int number = Math.max(1, c.integer("PAGE_NUMBER", 1));
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * size; i < rows.size() && i < number * size; i++) {
            list.add(rows.get(i));
        }
        JsonObject v = new JsonObject();
        v.addProperty("FOUND_DATA", list.size() > 0);
        v.addProperty("RECORD_TOTAL", rows.size());
        v.addProperty("PAGE_SIZE", (rows.size() + size - 1) / size);
        v.add(listKey, list);
        return v;
    }

    // ---------------------------------------------------------------- sales orders

    /** The order of that GUID if the user may see it: a PrompPlus user his own purchases, staff their dealer's sales. */
    private static JsonObject order(Call c, String guid) throws Fail {
        JsonObject o = c.store.find("salesOrders", "SalesOrderGUID", guid);
        if (o == null || !visible(c, o)) {
            throw new Fail("ไม่พบใบสั่งขาย");
        }
        return o;
    }

    /** Staff other than managers see only the PT orders they made or sell. */
    private static boolean visible(Call c, JsonObject o) throws Fail {
        String own = CartOps.ownDealer(c);
        if (CartOps.isPrompPlus(c)) {
            return Store.text(o, "BuyerDealerGUID").equals(own);
        }
        return Store.text(o, "ParentDealerGUID").equals(own)
                && ("PP".equals(Store.text(o, "SalesOrderType")) || isManager(c)
                || Store.text(o, "CreatedBy").equals(c.user())
                || Store.text(o, "SaleGUID").equals(Store.text(c.userRecord(), "userGUID")));
    }

    private static String statusText(Store s, String status) {
        return Store.text(s.find("salesOrderStatuses", "ID", status), "Name");
    }

    private static void setStatus(Call c, JsonObject o, String status) {
        o.addProperty("SaleOrderStatus", status);
        o.addProperty("SaleOrderStatusText", statusText(c.store, status));
    }

    /**
     * Sends the order to the dealer's sales system (SO_System): it needs a configured system and
     * stock for every line checked by stock. Success: a retail order number, status Processing.
     * Failure: status Pending with ReProcessFlag. Either way a row in OrderTransactionList.
     * Returns the failure reason, or "" on success.
     */
    private static String process(Call c, JsonObject o) {
        JsonObject dealer = c.store.find("dealers", "DealerGUID", Store.text(o, "ParentDealerGUID"));
        String system = Store.text(dealer, "SO_System");
        String reason = system.isEmpty() ? "ร้านค้ายังไม่ได้เชื่อมต่อระบบขาย" : "";
        for (JsonElement e : CartOps.array(o, "SaleProductList")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject offer = CartOps.offer(c.store, Store.text(o, "ParentDealerGUID"), Store.text(line, "ProductGUID"));
            if (reason.isEmpty() && !Store.flag(line, "IsFreeGood") && Store.flag(offer, "ischeckstock")
                    && Store.number(line, "SaleQuantity", 0) > Store.number(offer, "stock", 0)) {
                reason = Store.text(line, "ProductName") + " มีสินค้าไม่พอ";
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("PI_Type", system.isEmpty() ? "SO" : system);
        t.addProperty("ModifiedAt", CartOps.now());
        if (reason.isEmpty()) {
            String retail = c.store.nextNumber("SO");
            CartOps.array(o, "RetailSalesOrderNumber").add(retail);
            t.addProperty("PI_SO_Number", retail);
            t.addProperty("Status", "สำเร็จ");
            setStatus(c, o, "Processing");
            o.addProperty("ReProcessFlag", false);
        } else {
            t.addProperty("PI_SO_Number", Store.text(o, "SalesOrderNumber"));
            t.addProperty("Status", "ไม่สำเร็จ: " + reason);
            setStatus(c, o, "Pending");
            o.addProperty("ReProcessFlag", true);
        }
        CartOps.array(o, "OrderTransactionList").add(t);
        return reason;
    }

    /**
     * Body: see CartOps.price and parties; a customer is required and, for Prompt users,
     * PromptSale.SaleGUID must be one of the dealer's sellers. Number prefix PP (PrompPlus
     * purchase) or PT (dealer staff sale). Starts WaitingForPayment (PrompPlus, payment type
     * "01"), WaitingForApprove, or, for a manager's own sale, is sent on at once.
     */
    private static JsonElement submit(Call c) throws Fail {
        JsonObject parties = parties(c, true);
        JsonObject priced = CartOps.price(c, true, true);
        boolean prompPlus = CartOps.isPrompPlus(c);
        if (!prompPlus && seller(c.store, Store.text(parties, "ParentDealerGUID"), Store.text(parties, "SaleGUID")) == null) {
            throw new Fail("กรุณาระบุพนักงานขาย");
        }
        String type = prompPlus ? "PP" : "PT";
        JsonObject o = new JsonObject();
        o.addProperty("SalesOrderGUID", c.store.guid());
        o.addProperty("SalesOrderNumber", c.store.nextNumber(type));
        o.addProperty("SalesOrderType", type);
        o.addProperty("CreatedDatetime", CartOps.now());
        JsonArray lines = storeParties(o, parties, priced);
        o.add("SaleProductList", lines);
        o.add("OrderSummaryInfo", priced.get("OrderSummaryInfo"));
        o.add("RetailSalesOrderNumber", new JsonArray());
        o.add("OrderTransactionList", new JsonArray());
        o.add("RejectReason", JsonNull.INSTANCE);
        o.addProperty("ApproveMessage", "");
        o.addProperty("PaymentStatus", "");
        o.addProperty("ReProcessFlag", false);
        if (prompPlus && "01".equals(Store.text(o, "PaymentTypeCode"))) {
            setStatus(c, o, "WaitingForPayment");
        } else if (!prompPlus && isManager(c)) {
            o.addProperty("ApproveMessage", "อนุมัติโดย " + name(c.userRecord()));
            process(c, o);
        } else {
            setStatus(c, o, "WaitingForApprove");
        }
        c.store.table("salesOrders").add(o);

        JsonObject info = new JsonObject();
        info.add("SalesOrderGUID", o.get("SalesOrderGUID"));
        info.add("IssuedDatetime", o.get("CreatedDatetime"));
        info.add("SalesOrderNumber", o.get("SalesOrderNumber"));
        info.add("SaleOrderStatus", o.get("SaleOrderStatus"));
        info.add("RetailSalesOrderNumber", o.get("RetailSalesOrderNumber").deepCopy());
        JsonObject v = new JsonObject();
        v.add("SaleOrderInfo", info);
        return v;
    }

    private static String name(JsonObject user) {
        return (Store.text(user, "firstname") + " " + Store.text(user, "lastname")).trim();
    }

    /** The sellers row of that dealer and user; null if none. */
    private static JsonObject seller(Store s, String dealer, String userGuid) {
        for (JsonElement e : s.where("sellers", "DealerGUID", dealer)) {
            if (!userGuid.isEmpty() && Store.text(e.getAsJsonObject(), "UserGUID").equals(userGuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Body: salesOrderType (PT/PP; a PrompPlus user always sees his PP purchases), salesOrderStatus
     * ("" = all), searchDateFrom/To, searchKey/searchValue, RECORD_SIZE, PAGE_NUMBER.
     */
    private static JsonElement search(Call c) throws Fail {
        String type = CartOps.isPrompPlus(c) ? "PP" : (c.str("salesOrderType").isEmpty() ? "PT" : c.str("salesOrderType"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : c.store.table("salesOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (!visible(c, o) || !Store.text(o, "SalesOrderType").equals(type)
                    || !(c.str("salesOrderStatus").isEmpty() || c.str("salesOrderStatus").equals(Store.text(o, "SaleOrderStatus")))
                    || !inDates(c, Store.text(o, "CreatedDatetime"))) {
                continue;
            }
            JsonObject customer = c.store.find("customers", "CustomerGUID", Store.text(o, "CustomerGUID"));
            String name = CartOps.isPrompPlus(c)
                    ? Store.text(c.store.find("dealers", "DealerGUID", Store.text(o, "ParentDealerGUID")), "DealerName")
                    : Store.text(customer, "Name");
            if (!matches(c, Store.text(o, "SalesOrderNumber"), name, CartOps.array(o, "SaleProductList"))) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.add("SalesOrderGUID", o.get("SalesOrderGUID"));
            r.add("SalesOrderNumber", o.get("SalesOrderNumber"));
            r.addProperty("SalesOrderName", name);
            r.add("IssuedDatetime", o.get("CreatedDatetime"));
            r.addProperty("NetAmount", Store.number(CartOps.object(o, "OrderSummaryInfo"), "NetOrderAmount", 0));
            r.add("SaleOrderStatus", o.get("SaleOrderStatus"));
            r.addProperty("SaleOrderStatusText", statusText(c.store, Store.text(o, "SaleOrderStatus")));
            rows.add(r);
        }
        return page(c, rows, "SalesOrderList");
    }

    private static boolean canApprove(Call c, JsonObject o) {
        return !CartOps.isPrompPlus(c) && Store.text(o, "ParentDealerGUID").equals(CartOps.ownDealer(c))
                && "WaitingForApprove".equals(Store.text(o, "SaleOrderStatus"))
                && ("PP".equals(Store.text(o, "SalesOrderType")) || isManager(c));
    }

    /** SalesOrderDetail's value, from the stored order, its customer, dealer and seller. */
    private static JsonElement detail(Call c, JsonObject o) {
        String status = Store.text(o, "SaleOrderStatus");
        JsonObject dealer = c.store.find("dealers", "DealerGUID", Store.text(o, "ParentDealerGUID"));
        JsonObject customer = c.store.find("customers", "CustomerGUID", Store.text(o, "CustomerGUID"));

        JsonObject info = new JsonObject();
        info.add("SaleOrderGUID", o.get("SalesOrderGUID"));
        info.add("SaleOrderNumber", o.get("SalesOrderNumber"));
        info.add("CreatedDatetime", o.get("CreatedDatetime"));
        info.addProperty("SaleOrderStatus", status);
        info.addProperty("SaleOrderStatusText", statusText(c.store, status));
        info.add("RejectReason", o.get("RejectReason") == null ? JsonNull.INSTANCE : o.get("RejectReason"));
        info.addProperty("PaymentStatus", Store.text(o, "PaymentStatus"));
        info.addProperty("ReProcessFlag", Store.flag(o, "ReProcessFlag"));
        info.addProperty("ShowPaymentButton", CartOps.isPrompPlus(c) && "WaitingForPayment".equals(status)
                && Store.text(o, "BuyerDealerGUID").equals(CartOps.ownDealer(c)));
        info.addProperty("ShowApproveRejectButton", canApprove(c, o));
        info.addProperty("ApproveMessage", Store.text(o, "ApproveMessage"));
        info.add("SalesOrderType", o.get("SalesOrderType"));

        String approval = "Canceled".equals(status) ? "ไม่อนุมัติ"
                : Store.text(o, "ApproveMessage").isEmpty() ? "รออนุมัติ" : "อนุมัติแล้ว";
        JsonArray lines = new JsonArray();
        for (JsonElement e : CartOps.array(o, "SaleProductList")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            String target = Store.text(l, "TargetDeliveryDate");
            String[] d = CartOps.isoDate(target).split("-");
            l.addProperty("DisplaySelectDeliveryType", Store.text(l, "TranspostationName")
                    + (target.isEmpty() || d.length < 3 ? "" : " วันที่ " + d[2] + "/" + d[1] + "/" + d[0]));
            l.addProperty("ApprovalText", approval);
            JsonArray interfaces = new JsonArray();
            JsonObject st = new JsonObject();
            st.addProperty("Title", "สถานะ");
            st.addProperty("StatusText", statusText(c.store, status));
            interfaces.add(st);
            for (JsonElement r : CartOps.array(o, "RetailSalesOrderNumber")) {
                JsonObject so = new JsonObject();
                so.addProperty("Title", "เลขที่ใบสั่งขาย " + Store.text(dealer, "SO_System"));
                so.addProperty("StatusText", r.getAsString());
                interfaces.add(so);
            }
            l.add("OrderStatusInterfaces", interfaces);
            lines.add(l);
        }

        JsonArray shipping = new JsonArray();
        JsonObject address = shippingAddress(customer, Store.text(o, "SelectedShippingAddressGUID"));
        if (address != null) {
            address.remove("CustomerAddressGUID");
            shipping.add(address);
        }

        String saleGuid = Store.text(o, "SaleGUID");
        JsonObject seller = seller(c.store, Store.text(o, "ParentDealerGUID"), saleGuid);
        JsonObject promptSale = new JsonObject();
        promptSale.addProperty("SaleGUID", saleGuid);
        if (seller != null) {
            promptSale.addProperty("SaleName", (Store.text(seller, "FirstName") + " " + Store.text(seller, "LastName")).trim());
            promptSale.addProperty("SaleEmployeeId", Store.text(seller, "StaffId"));
        } else {
            promptSale.addProperty("SaleName", Store.text(c.store.find("dealers", "DealerGUID", saleGuid), "DealerName"));
            promptSale.addProperty("SaleEmployeeId", "");
        }

        JsonObject paymentType = new JsonObject();
        paymentType.addProperty("PaymentTypeCode", Store.text(o, "PaymentTypeCode"));
        paymentType.addProperty("PaymentTypeName", CartOps.paymentName(dealer, Store.text(o, "PaymentTypeCode")));

        JsonObject v = new JsonObject();
        v.add("CustomerInfo", customerInfo(c.store, customer, false));
        v.add("DealerInfo", CartOps.dealerInfo(dealer));
        v.add("SalesOrderInfo", info);
        v.add("OrderSummaryInfo", CartOps.object(o, "OrderSummaryInfo").deepCopy());
        v.add("SaleProductList", lines);
        v.add("OrderTransactionList", CartOps.array(o, "OrderTransactionList").deepCopy());
        v.add("ShippingAddressList", shipping);
        v.add("PromptSale", promptSale);
        v.add("PaymentType", paymentType);
        if (o.has("PaymentDetail") && o.get("PaymentDetail").isJsonObject()) {
            JsonObject p = o.getAsJsonObject("PaymentDetail");
            JsonObject pd = new JsonObject();
            pd.addProperty("Amount", Store.number(p, "Amount", 0));
            for (String k : new String[] {"Date", "Time", "BankName", "Remark", "AttachmentImg"}) {
                pd.addProperty(k, Store.text(p, k));
            }
            v.add("PaymentDetail", pd);
        }
        if (o.has("SOAdditionalInfo") && o.get("SOAdditionalInfo").isJsonObject()) {
            JsonObject a = o.getAsJsonObject("SOAdditionalInfo").deepCopy();
            a.addProperty("ButtonURL", c.backend.link(Store.text(a, "ButtonURL")));
            a.addProperty("PopUpButtonURL", c.backend.link(Store.text(a, "PopUpButtonURL")));
            v.add("SOAdditionalInfo", a);
        }
        return v;
    }

    private static JsonObject guidValue(String key, JsonObject o) {
        JsonObject v = new JsonObject();
        v.add(key, o.get("SalesOrderGUID"));
        return v;
    }

    /** Body: SalesOrderGUID, SaleGUID (one of the dealer's sellers). Then sends the order on (see process). */
    private static JsonElement approve(Call c) throws Fail {
        JsonObject o = order(c, c.str("SalesOrderGUID"));
        if (!canApprove(c, o)) {
            throw new Fail("ไม่สามารถอนุมัติใบสั่งขายนี้ได้");
        }
        if (seller(c.store, Store.text(o, "ParentDealerGUID"), c.str("SaleGUID")) == null) {
            throw new Fail("กรุณาระบุพนักงานขาย");
        }
        o.addProperty("SaleGUID", c.str("SaleGUID"));
        o.addProperty("ApproveMessage", "อนุมัติโดย " + name(c.userRecord()));
        process(c, o);
        return guidValue("SalesOrderGUID", o);
    }

    /** Body: SalesOrderGUID, Reason (required). */
    private static JsonElement reject(Call c) throws Fail {
        JsonObject o = order(c, c.str("SalesOrderGUID"));
        if (!canApprove(c, o)) {
            throw new Fail("ไม่สามารถยกเลิกใบสั่งขายนี้ได้");
        }
        if (c.str("Reason").trim().isEmpty()) {
            throw new Fail("กรุณากรอกเหตุผล");
        }
        o.addProperty("RejectReason", c.str("Reason").trim());
        setStatus(c, o, "Canceled");
        return guidValue("SalesOrderGUID", o);
    }

    /** Body: SalesOrderGUID of an order whose sending failed (ReProcessFlag); sends it again. */
    private static JsonElement reProcess(Call c) throws Fail {
        JsonObject o = order(c, c.str("SalesOrderGUID"));
        if (!Store.flag(o, "ReProcessFlag")) {
            throw new Fail("ใบสั่งขายนี้ไม่ต้องดำเนินการซ้ำ");
        }
        String reason = process(c, o);
        if (!reason.isEmpty()) {
            throw new Fail(reason);
        }
        return guidValue("SalesOrderGUID", o);
    }

    /**
     * Body: SalesOrderGUID (the user's purchase waiting for payment), Amount, TransactionDate
     * (dd/MM/yyyy), TransactionTime, BankCode (a banks ID), Remark, Attachment (base64 slip or ""),
     * AttachmentExtension. The order then waits for the dealer's approval.
     */
    private static JsonElement payment(Call c) throws Fail {
        JsonObject o = order(c, c.str("SalesOrderGUID"));
        if (!CartOps.isPrompPlus(c) || !"WaitingForPayment".equals(Store.text(o, "SaleOrderStatus"))) {
            throw new Fail("ใบสั่งซื้อนี้ไม่อยู่ในสถานะรอชำระเงิน");
        }
        double amount = c.number("Amount", 0);
        if (amount <= 0) {
            throw new Fail("กรุณากรอกจำนวนเงิน");
        }
        if (CartOps.isoDate(c.str("TransactionDate")).isEmpty()) {
            throw new Fail("กรุณาระบุวันที่ชำระเงิน");
        }
        JsonObject bank = c.store.find("banks", "ID", c.str("BankCode"));
        if (bank == null) {
            throw new Fail("กรุณาเลือกธนาคาร");
        }
        JsonObject p = new JsonObject();
        p.addProperty("Amount", amount);
        p.addProperty("Date", c.str("TransactionDate"));
        p.addProperty("Time", c.str("TransactionTime"));
        p.addProperty("BankCode", c.str("BankCode"));
        p.addProperty("BankName", Store.text(bank, "Name"));
        p.addProperty("Remark", c.str("Remark"));
        p.addProperty("AttachmentImg", c.str("Attachment").trim().isEmpty() ? ""
                : c.store.saveImage(c.str("Attachment"), c.str("AttachmentExtension")));
        o.add("PaymentDetail", p);
        o.addProperty("PaymentStatus", "Paid");
        setStatus(c, o, "WaitingForApprove");
        return guidValue("SaleOrderGUID", o);
    }

    /** Body: salesOrderType "PT" (dealer sales) or none (PP, purchases from sub-dealers). */
    private static JsonElement statuses(Call c) {
        String type = c.str("salesOrderType").isEmpty() ? "PP" : c.str("salesOrderType");
        JsonArray out = new JsonArray();
        for (JsonElement e : c.store.table("salesOrderStatuses")) {
            JsonObject s = e.getAsJsonObject();
            for (JsonElement t : CartOps.array(s, "salesOrderTypes")) {
                if (t.getAsString().equals(type)) {
                    JsonObject o = new JsonObject();
                    o.add("ID", s.get("ID"));
                    o.add("Name", s.get("Name"));
                    out.add(o);
                }
            }
        }
        return out;
    }
}
