package fenvolix.com.android.BaseObject;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application (the manifest's android:name). It keeps itself so that code without an
 * Activity at hand, such as SharePreferenceManager, can reach a Context. Both getters return null
 * until onCreate has run. It also starts Firebase (push messages) from the res/values settings.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
