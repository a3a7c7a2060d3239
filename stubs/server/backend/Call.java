// One request to the backend replacement as an operation sees it.
package backend;

import com.google.gson.JsonObject;

public final class Call {
    public final String op;
    public final JsonObject body;
    /** The verified JWT payload; null for Authenticate. */
    public final JsonObject claims;
    public final Store store;
    public final Backend backend;
    /** The envelope's message on success (the app toasts or shows it); "" unless an op sets it. */
    public String message = "";

    Call(String op, JsonObject body, JsonObject claims, Store store, Backend backend) {
        this.op = op;
        this.body = body;
        this.claims = claims;
        this.store = store;
        this.backend = backend;
    }

    /** The body's value as text; "" when missing or null. */
    public String str(String key) {
        return Store.text(body, key);
    }

    /** A number or numeric string; def when missing, empty or not a number. */
    public int integer(String key, int def) {
        return (int) number(key, def);
    }

    public double number(String key, double def) {
        return Store.number(body, key, def);
    }

    /** The signed-in user's name (claim "username"). */
    public String user() {
        return claims == null ? "" : Store.text(claims, "username");
    }

    /** The signed-in user's record in the "users" table. */
    public JsonObject userRecord() throws Fail {
        JsonObject u = store.find("users", "username", user());
        if (u == null) {
            throw new Fail("ไม่พบผู้ใช้งาน");
        }
        return u;
    }
}
