/*
 * Has no members of its own besides a nested six-method listener interface. Two of its callbacks
 * take a JSONObject, two take strings and two take no arguments.
 */
package fenvolix.com.android.Interface.LoginInterface;

import org.json.JSONObject;

public class LoginInteractor {

	public interface listener{

		public void onForceUpdate(String title, String message);
		public void onDownloadComplete();

		public void onStartActivityMainTab();

		public void onMaintain(String message);

		public void onLoginSuccess(JSONObject data);

		public void onLoginFail(JSONObject data);
	}

}
