/*
 * Sends a POST through ApiManager when it is constructed and maps a JSON object reply onto
 * BannerDetailModel. The caller's onPrepare runs before the request starts. onResponse later gets
 * the model, or null if logging or mapping throws.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.model.BannerDetailModel;

public class GetBannerDetailResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(BannerDetailModel response);
    }

    public GetBannerDetailResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try{
                    // The raw reply is logged through the shared BaseOnActivity instance before it
                    // is mapped. An exception here also leads to the null response below.
                    BaseOnActivity.getInstance().Log(jsonObject.toString());

                    Gson gson = new Gson();
                    BannerDetailModel bannerDetailModel = gson.fromJson(jsonObject.toString(), BannerDetailModel.class);
                    response.onResponse(bannerDetailModel);

                }catch (Exception ex){
                    response.onResponse(null);
                }


            }

            // Text replies, view updates and failures have empty handlers here.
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
