/*
 * Pairs a JSON profile, set at construction and publicly reassignable, with an optional bitmap
 * that stays null until setBitmap is called.
 */
package fenvolix.com.android.EventBusCustom;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class ModifyProfileEvent {
    private Bitmap bmp = null;
    public JSONObject jProfile= null;

    public ModifyProfileEvent(JSONObject jProfile){
        this.jProfile = jProfile;
    }

    public void setBitmap(Bitmap bmp) {
        this.bmp =bmp;
    }

     public Bitmap getBitmap(){
        return bmp;
    }
}
