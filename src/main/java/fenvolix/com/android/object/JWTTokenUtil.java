package fenvolix.com.android.object;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Reads the claims of the login token. The signature is not checked; the server does that.
 */
public class JWTTokenUtil {

    /**
     * The payload (the second, base64url-encoded part of "header.payload.signature") as JSON.
     * Throws when the token has no payload part or the payload is not JSON.
     */
    public static JSONObject decoded(String jwt) throws Exception {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("not a JWT");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new JSONObject(new String(payload, Charset.forName("UTF-8")));
    }
}
