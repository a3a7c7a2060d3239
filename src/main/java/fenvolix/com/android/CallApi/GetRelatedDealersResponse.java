/*
 * Sends a POST through ApiManager and turns the reply into a list of RelatedDealersModel for the
 * caller, whichever form the reply arrives in. A JSON object reply is read from its "value" field.
 * A plain-text reply is read as a bare JSON array. onPrepare runs first, and onResponse gets the
 * list, or null when "value" is missing, JSON null or cannot be mapped.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.model.RelatedDealersModel;

public class GetRelatedDealersResponse {
    public interface ResponseApi {
        void onPrepare();

        void onResponse(ArrayList<RelatedDealersModel> response);
    }

    public GetRelatedDealersResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                BaseOnActivity.getInstance().Log("onSuccess-->"+jsonObject.toString());
                try{
                    // get throws when "value" is absent, and the catch handles that. A JSON null
                    // is JSONObject.NULL, which is not an array, so it falls through to the isNull
                    // check. A value of any other type, such as a string, matches neither branch.
                    if(jsonObject.get("value") instanceof JSONArray) {
                        JSONArray relatedDealersArray = jsonObject.getJSONArray("value");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<RelatedDealersModel>>() {
                        }.getType();
                        ArrayList<RelatedDealersModel> relatedDealersModel = new ArrayList<>();
                        // The array is written back to text so that Gson can map it through the
                        // TypeToken list type, and the empty list made above is replaced.
                        relatedDealersModel = gson.fromJson(relatedDealersArray.toString(), type);

                        response.onResponse(relatedDealersModel);
                    }else
                    if(jsonObject.isNull("value")) {
                        response.onResponse(null);
                    }

                }catch(Exception ex){
                    response.onResponse(null);
                }
            }



            @Override
            public void onSuccess(String data) {
                BaseOnActivity.getInstance().Log("onSuccess-->"+data);

                try {
                    // Parsing with JSONArray first makes text that is not a JSON array fail here,
                    // before Gson sees it. That failure is only logged.
                    JSONArray dealerArray = new JSONArray(data);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RelatedDealersModel>>() {}.getType();
                    ArrayList<RelatedDealersModel> dealerArrayList = new ArrayList<RelatedDealersModel>();
                    dealerArrayList = gson.fromJson(dealerArray.toString(), type);

                    response.onResponse(dealerArrayList);

                } catch (Exception ex) {
                    Log.e("onSuccess", "ex = " + ex.toString());
                }
            }

            @Override
            public void onUpdateView(JSONObject jsonObject) {
                Log.e("", "onUpdateView = " + jsonObject.toString());
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                Log.e("", "onFail = " + jsonObject.toString());
            }
        }).doPostRequest(params);
    }
}
