/*
 * Sends a POST through ApiManager from the constructor and maps the whole JSON object reply onto
 * ProductRankModel. onPrepare runs first. onResponse gets the model, or null when logging or Gson
 * mapping throws. Only the JSON object callback does anything.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.model.ProductRankModel;

public class ProductRankListResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(ProductRankModel response);
    }

    public ProductRankListResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();

        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try{
                    // The reply is logged through the shared BaseOnActivity instance before it is
                    // mapped.
                    BaseOnActivity.getInstance().Log("response = "+jsonObject.toString());

                    Gson gson = new Gson();
                    // The reply object is turned back into text so that Gson can map it onto the
                    // model class.
                    ProductRankModel productRankModel = gson.fromJson(jsonObject.toString(),ProductRankModel.class);

                    response.onResponse(productRankModel);

                }catch(Exception ex){
                    response.onResponse(null);
                }

            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onUpdateView(JSONObject jsonObject) {

            }

            @Override
            public void onFail(JSONObject jsonObject) {

            }
        }).doPostRequest(params);
    }
}
