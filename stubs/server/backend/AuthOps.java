// Sign-in, profile, password, configuration and notification-token operations of the backend replacement.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class AuthOps {
    /** Lifetime of a token from Authenticate. */
    static final long TOKEN_SECONDS = 12 * 3600;

    static void register(Backend b) {
        b.register("Authenticate", AuthOps::authenticate);
        b.register("GetUserInfo", c -> profile(c.store, c.userRecord()));
        b.register("UpdateUserInfo", AuthOps::updateUserInfo);
        b.register("ResetPassword", AuthOps::resetPassword);
        b.register("GetApplicationConfig", c -> c.store.object("applicationConfig").deepCopy());
        b.register("SaveNotificationToken", AuthOps::saveNotificationToken);
    }

    /**
     * Body: username, password (device_type, os_version, app_version, device_id are not used).
     * The app receives this whole envelope (its URL equals ApiHelper.URL_AUTHENTICATE) and stores
     * getString("value") as the token, so value is the JWT itself.
     */
    private static JsonElement authenticate(Call c) throws Fail {
        JsonObject user = c.store.find("users", "username", c.str("username").trim());
        if (user == null || c.str("password").isEmpty() || !c.str("password").equals(Store.text(user, "password"))) {
            throw new Fail("ชื่อผู้ใช้งานหรือรหัสผ่านไม่ถูกต้อง");
        }
        return new JsonPrimitive(c.backend.issueToken(user, TOKEN_SECONDS));
    }

    /** ProfileModel of a "users" row; delaerGUID/delaerName (sic) are the user's own dealer. */
    static JsonObject profile(Store store, JsonObject user) {
        JsonObject dealer = store.find("dealers", "DealerGUID", Store.text(user, "dealerid"));
        JsonObject p = new JsonObject();
        p.addProperty("GA_user_id", Store.text(user, "GA_user_id"));
        p.addProperty("delaerGUID", Store.text(user, "dealerid"));
        p.addProperty("delaerName", Store.text(dealer, "DealerName"));
        p.addProperty("firstname", Store.text(user, "firstname"));
        p.addProperty("lastname", Store.text(user, "lastname"));
        p.addProperty("email", Store.text(user, "email"));
        p.addProperty("userRole", Store.text(user, "userRole"));
        p.addProperty("lineid", Store.text(user, "lineid"));
        p.addProperty("mobileno", Store.text(user, "mobileno"));
        p.addProperty("userGUID", Store.text(user, "userGUID"));
        p.addProperty("userImage", Store.text(user, "userImage"));
        p.addProperty("empId", Store.text(user, "empId"));
        p.addProperty("isSubDealer", "1".equals(Store.text(user, "dealertype")) ? "1" : "0");
        return p;
    }

    /** Body: FirstName, LastName, Email, Mobile, lineid, ImageContent (base64 or ""), ImageExtension. */
    private static JsonElement updateUserInfo(Call c) throws Fail {
        JsonObject user = c.userRecord();
        if (!c.str("ImageContent").trim().isEmpty()) {
            user.addProperty("userImage", c.store.saveImage(c.str("ImageContent"), c.str("ImageExtension")));
        }
        if (!c.str("FirstName").trim().isEmpty()) {
            user.addProperty("firstname", c.str("FirstName").trim());
        }
        if (!c.str("LastName").trim().isEmpty()) {
            user.addProperty("lastname", c.str("LastName").trim());
        }
        user.addProperty("email", c.str("Email").trim());
        user.addProperty("mobileno", c.str("Mobile").trim());
        user.addProperty("lineid", c.str("lineid").trim());
        return profile(c.store, user);
    }

    /** Body: OldPassword, NewPassword (8 characters or more, as the app asks). */
    private static JsonElement resetPassword(Call c) throws Fail {
        JsonObject user = c.userRecord();
        if (!c.str("OldPassword").equals(Store.text(user, "password"))) {
            throw new Fail("รหัสผ่านเดิมไม่ถูกต้อง");
        }
        if (c.str("NewPassword").length() < 8) {
            throw new Fail("รหัสผ่านใหม่ต้องมีอย่างน้อย 8 ตัวอักษร");
        }
        user.addProperty("password", c.str("NewPassword"));
        JsonObject v = new JsonObject();
        v.addProperty("username", Store.text(user, "username"));
        return v;
    }

    /** Body: Username, OSType, DeviceId, Token; one row per user and device. */
    private static JsonElement saveNotificationToken(Call c) throws Fail {
        if (c.str("Token").isEmpty()) {
            throw new Fail("ไม่มี Token");
        }
        String username = c.str("Username").isEmpty() ? c.user() : c.str("Username");
        JsonObject row = null;
        for (JsonElement e : c.store.where("notificationTokens", "Username", username)) {
            if (Store.text(e.getAsJsonObject(), "DeviceId").equals(c.str("DeviceId"))) {
                row = e.getAsJsonObject();
            }
        }
        if (row == null) {
            row = new JsonObject();
            c.store.table("notificationTokens").add(row);
        }
        row.addProperty("Username", username);
        row.addProperty("OSType", c.str("OSType"));
        row.addProperty("DeviceId", c.str("DeviceId"));
        row.addProperty("Token", c.str("Token"));
        return row.deepCopy();
    }
}
