// Customer operations of the backend replacement: detail, create/update, shipping addresses, map
// images, SCG member checks and the two customer searches.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

final class CustomerOps {
    static void register(Backend b) {
        b.register("GetCustomerDetail", CustomerOps::detail);
        b.register("UpdateCustomer", CustomerOps::update);
        b.register("CreateCustomer", CustomerOps::create);
        b.register("UpdateCustomerShippingAddress", CustomerOps::updateShippingAddress);
        b.register("UploadMapImage", CustomerOps::uploadMapImage);
        b.register("RemoveMapImage", CustomerOps::removeMapImage);
        b.register("CheckSCGID", CustomerOps::checkMember);
        b.register("CheckMemberId", CustomerOps::checkMember);
        b.register("SearchCustomer", CustomerOps::search);
        b.register("SearchSCGFamilyMember", CustomerOps::searchMembers);
        b.register("GetCustomerSearchCriteria", c -> c.store.table("customerSearchCriteria").deepCopy());
    }

    /** A customer of the user's dealer, or the record a parent dealer keeps of the user's (sub-dealer) shop. */
    private static boolean mine(Call c, JsonObject customer) {
        String own = CartOps.ownDealer(c);
        if (Store.text(customer, "DealerGUID").equals(own)) {
            return true;
        }
        for (JsonElement e : c.store.where("dealerRelations", "SubDealerGUID", own)) {
            if (Store.text(e.getAsJsonObject(), "CustomerGUID").equals(Store.text(customer, "CustomerGUID"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject customer(Call c, String guid) throws Fail {
        JsonObject customer = guid.isEmpty() ? null : c.store.find("customers", "CustomerGUID", guid);
        if (customer == null || !mine(c, customer)) {
            throw new Fail("ไม่พบข้อมูลลูกค้า");
        }
        return customer;
    }

    /** The user's customer holding that shipping address, or null. */
    private static JsonObject owner(Call c, String addressGuid) {
        for (JsonElement e : c.store.table("customers")) {
            JsonObject customer = e.getAsJsonObject();
            if (mine(c, customer) && address(customer, addressGuid) != null) {
                return customer;
            }
        }
        return null;
    }

    private static JsonObject address(JsonObject customer, String addressGuid) {
        for (JsonElement e : CartOps.array(customer, "ShppingAddresses")) {
            if (!addressGuid.isEmpty() && Store.text(e.getAsJsonObject(), "AddressGUID").equals(addressGuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** CustomerInfoModel as the app reads it: the stored record without its owner dealer. */
    private static JsonObject view(JsonObject customer) {
        JsonObject v = customer.deepCopy();
        v.remove("DealerGUID");
        return v;
    }

    /**
     * Copies ProvinceId, DistrictId, SubDistrictId, PostalId of from into to with the names of the
     * address tables (PostalName = the postal code). The four must form one chain.
     */
    private static void place(Call c, JsonObject from, JsonObject to) throws Fail {
        String province = Store.text(from, "ProvinceId"), district = Store.text(from, "DistrictId");
        String subDistrict = Store.text(from, "SubDistrictId"), postal = Store.text(from, "PostalId");
        JsonObject d = c.store.find("districts", "ID", district), s = c.store.find("subDistricts", "ID", subDistrict);
        JsonObject p = c.store.find("postals", "ID", postal);
        if (c.store.find("provinces", "ID", province) == null || d == null || s == null || p == null
                || !Store.text(d, "ProvinceID").equals(province) || !Store.text(s, "DistrictID").equals(district)
                || !Store.text(p, "SubDistrictID").equals(subDistrict)) {
            throw new Fail("กรุณาระบุ จังหวัด อำเภอ ตำบล และรหัสไปรษณีย์ให้ครบถ้วน");
        }
        to.addProperty("ProvinceId", province);
        to.addProperty("ProvinceName", CartOps.nameOf(c.store, "provinces", province));
        to.addProperty("DistrictId", district);
        to.addProperty("DistrictName", Store.text(d, "Name"));
        to.addProperty("SubDistrictId", subDistrict);
        to.addProperty("SubDistrictName", Store.text(s, "Name"));
        to.addProperty("PostalId", postal);
        to.addProperty("PostalName", Store.text(p, "Name"));
    }

    /** Body: HouseNo, Building, Street and the four address IDs of BillingAddress. */
    private static void billing(Call c, JsonObject customer) throws Fail {
        JsonObject in = CartOps.object(c.body, "BillingAddress");
        JsonObject b = CartOps.object(customer, "BillingAddress");
        if (!customer.has("BillingAddress")) {
            b.addProperty("addressID", c.store.guid());
            customer.add("BillingAddress", b);
        }
        b.addProperty("HouseNo", Store.text(in, "HouseNo").trim());
        b.addProperty("Building", Store.text(in, "Building").trim());
        b.addProperty("Street", Store.text(in, "Street").trim());
        place(c, in, b);
        b.addProperty("PostId", Store.text(b, "PostalId"));
    }

    /** Body: TelephoneList [{Value, RecordGUID}]; empty values are dropped, the first is the default. */
    private static void telephones(Call c, JsonObject customer) {
        JsonArray list = new JsonArray();
        for (JsonElement e : CartOps.array(c.body, "TelephoneList")) {
            JsonObject in = e.getAsJsonObject();
            if (Store.text(in, "Value").trim().isEmpty()) {
                continue;
            }
            JsonObject t = new JsonObject();
            t.addProperty("Value", Store.text(in, "Value").trim());
            t.addProperty("RecordGUID", Store.text(in, "RecordGUID").isEmpty() ? c.store.guid() : Store.text(in, "RecordGUID"));
            t.addProperty("IsDefault", list.size() == 0);
            t.addProperty("IsUpdatable", true);
            list.add(t);
        }
        customer.add("TelephoneList", list);
    }

    /** Body: Name (required), IdType (C/T, optional), IdValue, Fax, Email, LineId, Remark. */
    private static void contact(Call c, JsonObject customer) throws Fail {
        if (c.str("Name").trim().isEmpty()) {
            throw new Fail("กรุณากรอกชื่อลูกค้า");
        }
        customer.addProperty("Name", c.str("Name").trim());
        if (c.str("IdType").equals("C") || c.str("IdType").equals("T")) {
            customer.addProperty("IdType", c.str("IdType"));
        }
        for (String k : new String[] {"IdValue", "Fax", "Email", "LineId", "Remark"}) {
            customer.addProperty(k, c.str(k).trim());
        }
    }

    /** Body: CustomerGUID (or CustCode), Channel, ParentDealerGUID. */
    private static JsonElement detail(Call c) throws Fail {
        JsonObject customer = c.str("CustomerGUID").isEmpty() && !c.str("CustCode").isEmpty()
                ? c.store.find("customers", "CustomerCode", c.str("CustCode")) : null;
        return view(customer(c, customer != null ? Store.text(customer, "CustomerGUID") : c.str("CustomerGUID")));
    }

    /**
     * Body: CustomerGUID, SCGID, Name, IdType, IdValue, TelephoneList, Fax, Email, LineId, Remark,
     * SelectedShippingAddressGUID (becomes the default address), BillingAddress. Answers the
     * updated customer.
     */
    private static JsonElement update(Call c) throws Fail {
        JsonObject customer = customer(c, c.str("CustomerGUID"));
        JsonObject work = customer.deepCopy();
        contact(c, work);
        work.addProperty("SCGID", c.str("SCGID").trim());
        telephones(c, work);
        billing(c, work);
        String selected = c.str("SelectedShippingAddressGUID");
        if (!selected.isEmpty()) {
            if (address(work, selected) == null) {
                throw new Fail("ไม่พบที่อยู่จัดส่ง");
            }
            for (JsonElement e : CartOps.array(work, "ShppingAddresses")) {
                e.getAsJsonObject().addProperty("IsDefault", Store.text(e.getAsJsonObject(), "AddressGUID").equals(selected));
            }
        }
        for (String k : work.keySet()) {
            customer.add(k, work.get(k));
        }
        return view(customer);
    }

    /**
     * Body: Name, IdType, IdValue, BillingAddress {HouseNo, Building, Street, ProvinceId,
     * DistrictId, SubDistrictId, PostalId}, TelephoneList, Fax, Email, LineId, Remark. The customer
     * belongs to the user's dealer (channel 10).
     */
    private static JsonElement create(Call c) throws Fail {
        JsonObject customer = new JsonObject();
        customer.addProperty("DealerGUID", CartOps.ownDealer(c));
        customer.addProperty("CustomerID", String.valueOf(c.store.table("customers").size() + 1));
        customer.addProperty("CustomerGUID", c.store.guid());
        customer.addProperty("SCGID", "");
        customer.addProperty("IdType", "");
        contact(c, customer);
        customer.addProperty("channel", "10");
        telephones(c, customer);
        customer.add("MapImageList", new JsonArray());
        billing(c, customer);
        customer.add("ShppingAddresses", new JsonArray());
        customer.addProperty("CustomerCode", c.store.nextNumber("CU"));
        c.store.table("customers").add(customer);
        JsonObject v = new JsonObject();
        v.add("CustomerGUID", customer.get("CustomerGUID"));
        v.add("CustomerCode", customer.get("CustomerCode"));
        return v;
    }

    /**
     * Body: AddressGUID (edit; absent = new), CustomerGUID or CustomerCode (new), CustomerName,
     * HouseNo, Building, Street, the four address IDs, Telephone, Latitude, Longitude.
     */
    private static JsonElement updateShippingAddress(Call c) throws Fail {
        JsonObject customer;
        JsonObject a;
        boolean added = c.str("AddressGUID").isEmpty();
        if (!added) {
            customer = owner(c, c.str("AddressGUID"));
            if (customer == null) {
                throw new Fail("ไม่พบที่อยู่จัดส่ง");
            }
            a = address(customer, c.str("AddressGUID"));
        } else {
            JsonObject byCode = c.str("CustomerGUID").isEmpty() ? c.store.find("customers", "CustomerCode", c.str("CustomerCode")) : null;
            customer = customer(c, byCode != null ? Store.text(byCode, "CustomerGUID") : c.str("CustomerGUID"));
            a = new JsonObject();
            a.addProperty("AddressGUID", c.store.guid());
            a.addProperty("IsDefault", CartOps.array(customer, "ShppingAddresses").size() == 0);
            a.addProperty("Image1", "");
            a.addProperty("Image2", "");
            a.addProperty("Image3", "");
        }
        if (c.str("CustomerName").trim().isEmpty() || c.str("HouseNo").trim().isEmpty()) {
            throw new Fail("กรุณากรอกชื่อผู้ติดต่อและบ้านเลขที่");
        }
        JsonObject work = a.deepCopy();
        place(c, c.body, work);
        work.addProperty("CustomerName", c.str("CustomerName").trim());
        for (String k : new String[] {"Telephone", "Latitude", "Longitude", "HouseNo", "Building", "Street"}) {
            work.addProperty(k, c.str(k).trim());
        }
        for (String k : work.keySet()) {
            a.add(k, work.get(k));
        }
        if (added) {
            if (!customer.has("ShppingAddresses")) {
                customer.add("ShppingAddresses", new JsonArray());
            }
            customer.getAsJsonArray("ShppingAddresses").add(a);
        }
        JsonObject v = new JsonObject();
        v.add("AddressGUID", a.get("AddressGUID"));
        return v;
    }

    /** Body: CustomerAddressGUID, ImageContent (base64), ImageExtension; at most 3 images per address. */
    private static JsonElement uploadMapImage(Call c) throws Fail {
        JsonObject customer = owner(c, c.str("CustomerAddressGUID"));
        if (customer == null) {
            throw new Fail("ไม่พบที่อยู่จัดส่ง");
        }
        JsonObject a = address(customer, c.str("CustomerAddressGUID"));
        String slot = null;
        for (String k : new String[] {"Image3", "Image2", "Image1"}) {
            if (Store.text(a, k).replace("null", "").isEmpty()) {
                slot = k;
            }
        }
        if (slot == null) {
            throw new Fail("เพิ่มรูปแผนที่ได้ไม่เกิน 3 รูป");
        }
        String path = c.store.saveImage(c.str("ImageContent"), c.str("ImageExtension"));
        a.addProperty(slot, path);
        JsonObject v = new JsonObject();
        v.add("CustomerAddressGUID", a.get("AddressGUID"));
        v.addProperty("ImageUrl", path);
        return v;
    }

    /**
     * Body: CustomerAddressGUID, ImageUrl. The image is looked for in the other addresses of the
     * user's customers too (the app can send a different address than the image's).
     */
    private static JsonElement removeMapImage(Call c) throws Fail {
        String url = c.str("ImageUrl").startsWith("/") ? c.str("ImageUrl").substring(1) : c.str("ImageUrl");
        JsonObject named = owner(c, c.str("CustomerAddressGUID"));
        boolean removed = !url.isEmpty() && named != null && clear(address(named, c.str("CustomerAddressGUID")), url);
        for (JsonElement e : c.store.table("customers")) {
            if (!removed && !url.isEmpty() && mine(c, e.getAsJsonObject())) {
                for (JsonElement a : CartOps.array(e.getAsJsonObject(), "ShppingAddresses")) {
                    removed = removed || clear(a.getAsJsonObject(), url);
                }
            }
        }
        if (!removed) {
            throw new Fail("ไม่พบรูปที่ต้องการลบ");
        }
        JsonObject v = new JsonObject();
        v.addProperty("ImageUrl", c.str("ImageUrl"));
        return v;
    }

    private static boolean clear(JsonObject address, String url) {
        for (String k : new String[] {"Image1", "Image2", "Image3"}) {
            if (Store.text(address, k).equals(url)) {
                address.addProperty(k, "");
                return true;
            }
        }
        return false;
    }

    /** Body: value = an SCG Family member id (scgFamilyMembers.SCGID). */
    private static JsonElement checkMember(Call c) throws Fail {
        JsonObject m = c.str("value").trim().isEmpty() ? null : c.store.find("scgFamilyMembers", "SCGID", c.str("value").trim());
        if (m == null) {
            throw new Fail("ไม่พบรหัสสมาชิก " + c.str("value").trim());
        }
        JsonObject v = new JsonObject();
        v.add("SCGID", m.get("SCGID"));
        v.add("NameAndSurname", m.get("NameAndSurname"));
        return v;
    }

    /**
     * Body: searchKey (customerSearchCriteria ID: Name, CustomerCode, Telephone; "" = any),
     * searchValue ("" = all), ParentDealerGUID (the dealer whose customers, with the ones the user's
     * own dealer created; the user's own when empty).
     */
    private static JsonElement search(Call c) throws Fail {
        String dealer = c.str("ParentDealerGUID").isEmpty() ? CartOps.ownDealer(c) : c.str("ParentDealerGUID");
        String key = c.str("searchKey");
        String value = c.str("searchValue").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : c.store.table("customers")) {
            JsonObject cu = e.getAsJsonObject();
            String owner = Store.text(cu, "DealerGUID");
            if (!mine(c, cu) || !(owner.equals(dealer) || owner.equals(CartOps.ownDealer(c)))) {
                continue;
            }
            boolean phone = false;
            for (JsonElement t : CartOps.array(cu, "TelephoneList")) {
                phone |= Store.text(t.getAsJsonObject(), "Value").toLowerCase(Locale.ROOT).contains(value);
            }
            boolean hit = value.isEmpty()
                    || ((key.isEmpty() || key.equals("Name")) && Store.text(cu, "Name").toLowerCase(Locale.ROOT).contains(value))
                    || ((key.isEmpty() || key.equals("CustomerCode")) && Store.text(cu, "CustomerCode").toLowerCase(Locale.ROOT).contains(value))
                    || ((key.isEmpty() || key.equals("Telephone")) && phone);
            if (hit) {
                JsonObject o = new JsonObject();
                o.add("GUID", cu.get("CustomerGUID"));
                o.add("name", cu.get("Name"));
                o.add("code", cu.get("CustomerCode"));
                o.addProperty("channelCode", Store.text(cu, "channel"));
                o.addProperty("channel", CartOps.nameOf(c.store, "customerChannels", Store.text(cu, "channel")));
                out.add(o);
            }
        }
        return out;
    }

    /** Body: searchValue: part of the name, SCG id, citizen/tax id or mobile number ("" = all). */
    private static JsonElement searchMembers(Call c) {
        String value = c.str("searchValue").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : c.store.table("scgFamilyMembers")) {
            JsonObject m = e.getAsJsonObject();
            for (String k : new String[] {"NameAndSurname", "SCGID", "CitizenOrTaxID", "Mobile"}) {
                if (Store.text(m, k).toLowerCase(Locale.ROOT).contains(value)) {
                    out.add(m.deepCopy());
                    break;
                }
            }
        }
        return out;
    }
}
