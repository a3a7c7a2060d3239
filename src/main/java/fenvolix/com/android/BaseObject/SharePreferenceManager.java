/*
 * Stores and reads single float, String and boolean values by key in the app's private shared
 * preferences file, which is named after the package name. Each call looks the file up again
 * through the context from BaseApplication, so no preference object is held between calls. Writes
 * go through an editor and commit(), which finishes writing before it returns.
 */
package fenvolix.com.android.BaseObject;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {
    private static SharedPreferences sharePreference;
    /**
     * The constructor is package-private, so code outside this package uses only the static
     * methods.
     */
    SharePreferenceManager(){}




    public static void save(String key, float value){

        Context context = BaseApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;
        editor = preferences.edit();
        editor.putFloat(key,value);
        // commit() blocks the calling thread until the write ends, so a getDataFloat call made
        // right after returns the new value.
        editor.commit();
    }

    public static void save(String key, String value){
        Context context = BaseApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = null;
        editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }


    public static String getData(String key){
        Context context = BaseApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key gives an empty string rather than null.
        return preferences.getString(key,"");
    }

    public static boolean getDataBoolean(String key){
        Context context = BaseApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as false, so an unset flag and a saved false look the same.
        return preferences.getBoolean(key,false);
    }

    public static float getDataFloat(String key){
        Context context = BaseApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return preferences.getFloat(key,0);
    }

    public static void save(String key, boolean value){
        Context context = BaseApplication.getContext();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = null;
        editor = preferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }


}
