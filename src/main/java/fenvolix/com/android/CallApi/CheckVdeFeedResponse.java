/*
 * Starts a POST through ApiManager from the constructor and maps a JSON object reply onto
 * CheckVDOFeedModel for the caller's ResponseApi. onPrepare is called before the request is sent.
 * Text replies, view updates and failures are only written to the log and are not passed to the
 * caller.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.model.CheckVDOFeedModel;

public class CheckVdeFeedResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(CheckVDOFeedModel response);
    }


    public CheckVdeFeedResponse(final Activity activity, final ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                BaseOnActivity.getInstance().Log("onSuccess = "+ jsonObject.toString());

                try {

                    // The reply is first parsed into a Gson JsonElement tree, and Gson maps that
                    // tree onto the model instead of reading the string directly.
                    JsonParser parser = new JsonParser();
                    JsonElement jsonReElement = parser.parse(jsonObject.toString());
                    Gson gson = new Gson();
                    CheckVDOFeedModel product = gson.fromJson(jsonReElement, CheckVDOFeedModel.class);
                    response.onResponse(product);



                } catch (Exception ex) {
                    // A parse or mapping failure is logged with the exception text, and onResponse
                    // is not called in this case.
                    Log.e("onSuccess","ex = "+ex.toString() );
                }

            }

            @Override
            public void onSuccess(String o) {
                Log.e("","onSuccess = "+ o);

            }

            @Override
            public void onUpdateView(JSONObject jsonObject) {
                Log.e("","onUpdateView = "+ jsonObject.toString());
            }

            @Override public void onFail(JSONObject jsonObject) {
                Log.e("","onFail = "+ jsonObject.toString());
            }
        }).doPostRequest(params);
    }
}
