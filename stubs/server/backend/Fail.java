// A refused operation of the backend replacement: answered as result "0" with this message.
package backend;

public class Fail extends Exception {
    public final String errorcode;

    public Fail(String message) {
        super(message);
        this.errorcode = "1";
    }
}
