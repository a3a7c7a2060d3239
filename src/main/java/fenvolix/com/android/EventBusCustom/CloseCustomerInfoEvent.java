/*
 * Declares a stateless type whose instances carry no data beyond their class.
 */
package fenvolix.com.android.EventBusCustom;

public class CloseCustomerInfoEvent {
}
