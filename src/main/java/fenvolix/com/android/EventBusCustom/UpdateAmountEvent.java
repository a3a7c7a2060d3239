/*
 * Declares a stateless type with an explicit no-argument constructor, carrying no data.
 */
package fenvolix.com.android.EventBusCustom;

public class UpdateAmountEvent {
	public UpdateAmountEvent(){
	}
}
