/*
 * Declares a stateless type with an explicit no-argument constructor, so instances carry nothing
 * but their class.
 */
package fenvolix.com.android.EventBusCustom;

public class ScreenOrientationChangeEvent {
	public ScreenOrientationChangeEvent(){
	}
}
