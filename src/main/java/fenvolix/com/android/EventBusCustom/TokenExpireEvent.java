/*
 * Wraps one message string given at construction; getMessage returns it unchanged, null included.
 */
package fenvolix.com.android.EventBusCustom;

public class TokenExpireEvent {

    String message = "";

    public TokenExpireEvent(String str) {
        this.message = str;
    }

    public String getMessage() {
        return this.message;
    }
}
