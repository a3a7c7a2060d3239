/*
 * Declares an empty class with no fields, methods or nested types.
 */
package fenvolix.com.android.Interface.MainTabInterface;

public class MainTabInteractor {

}
