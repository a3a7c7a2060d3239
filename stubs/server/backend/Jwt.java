// HS256 JSON Web Tokens made and checked by the backend replacement.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Jwt {
    /** Thrown by verify; the message is the 401 reason phrase the app reacts to. */
    static final class Invalid extends Exception {
        Invalid(String reason) {
            super(reason);
        }
    }

    private static final String HEADER = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private final byte[] key;

    Jwt(byte[] key) {
        this.key = key;
    }

    /**
     * Signs the claims. The app's decoder is not known to take base64url, so a filler claim "n" is
     * varied until the payload's encoding has no '-', '_' or padding (plain and url-safe base64 then agree).
     */
    String make(JsonObject claims) {
        JsonObject payload = claims.deepCopy();
        String body;
        int n = 0;
        do {
            payload.addProperty("n", n++);
            body = b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        } while ((body.indexOf('-') >= 0 || body.indexOf('_') >= 0 || body.length() % 4 != 0) && n < 1000);
        return HEADER + "." + body + "." + sign(HEADER + "." + body);
    }

    /** The payload of a token this server signed; "Invalid token" or "Token Expired" otherwise. */
    JsonObject verify(String token, long nowSeconds) throws Invalid {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        if (parts.length != 3 || !MessageDigest.isEqual(
                sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) {
            throw new Invalid("Invalid token");
        }
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Invalid("Invalid token");
        }
        if (!claims.has("exp") || claims.get("exp").getAsLong() <= nowSeconds) {
            throw new Invalid("Token Expired");
        }
        return claims;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return b64(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
