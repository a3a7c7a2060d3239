/*
 * Sends one POST through ApiManager as soon as the constructor runs and turns a JSON object reply
 * into a DeliveryCostModel for the caller. The caller's onPrepare runs first, before the request
 * is built. onResponse then gets the parsed model, or null when Gson cannot map the reply.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.model.DeliveryCostModel;

public class CalculateSCGDeliveryCostResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(DeliveryCostModel response);
    }

    public CalculateSCGDeliveryCostResponse(final Activity activity, final ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        try{
            new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.e("onSuccess","JSON = "+jsonObject.toString());
                    try {
                        Gson gson = new Gson();
                        // The org.json object is turned back into text so that Gson can map it
                        // onto the model class.
                        DeliveryCostModel deliveryCostModel = gson.fromJson(jsonObject.toString(), DeliveryCostModel.class);
                        response.onResponse(deliveryCostModel);
                    }catch(Exception exception){
                        response.onResponse(null);
                    }
                }

                // Plain-text replies are ignored, so only the JSON object callback reaches the
                // caller.
                @Override
                public void onSuccess(String rawJson) {

                }

                @Override
                public void onUpdateView(JSONObject jsonObject) {
                    Log.e("","onUpdateView = "+ jsonObject.toString());
                }

                @Override public void onFail(JSONObject jsonObject) {
                    Log.e("","onFail = "+ jsonObject.toString());
                }
            }).doPostRequest(params);}catch(Exception exception){

        }

    }


}
