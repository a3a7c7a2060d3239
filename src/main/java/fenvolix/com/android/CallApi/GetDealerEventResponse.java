/*
 * Sends a POST through ApiManager and reads the plain-text reply as a list of BannerEventModel.
 * onPrepare runs first, and onResponse then gets a list that may be empty but is built only from
 * the text callback. The JSON object, view update and failure callbacks do nothing here.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.model.BannerEventModel;

public class GetDealerEventResponse {
    public interface ResponseApi {
        void onPrepare();

        void onResponse(ArrayList<BannerEventModel> response);
    }

    public GetDealerEventResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            // JSON object replies are not used, and this request is handled only through the text
            // callback below.
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(String data) {
                BaseOnActivity.getInstance().Log(data);

                try{
                    // TextUtils.isEmpty is true for both null and zero-length text, and either one
                    // gives an empty list without parsing.
                    if(TextUtils.isEmpty(data)){
                        ArrayList<BannerEventModel> eventModelList = new ArrayList<>();
                        response.onResponse(eventModelList);

                    }else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<BannerEventModel>>() {}.getType();
                        ArrayList<BannerEventModel> eventModelList = new ArrayList<>();
                        try {
                            // Gson builds the list from the TypeToken type. The ArrayList made
                            // just above is kept only when parsing throws.
                            eventModelList = gson.fromJson(data, type);
                        } catch (Exception parseEx) {
                            // Text that is not a list of events gives an empty list.
                            BaseOnActivity.getInstance().Log(parseEx.toString());
                        }

                        response.onResponse(eventModelList);
                    }



                }catch (Exception ex){
                    BaseOnActivity.getInstance().Log(ex.toString());
                }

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
