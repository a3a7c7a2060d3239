/*
 * Sends a POST through ApiManager and maps the "ProductCategoryList" array in a JSON object reply
 * onto ProductCategoryListModel items. onPrepare runs before the request. onResponse gets the
 * list, or null when the field is missing, JSON null or cannot be mapped. Text replies, view
 * updates and failures have empty handlers.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.model.ProductCategoryListModel;

public class ProductCategoryListResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(ArrayList<ProductCategoryListModel> response);
    }

    public ProductCategoryListResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try{

                    // get throws for a missing key, and the catch below handles that. A JSON null
                    // is not a JSONArray, so it reaches the isNull check. A value of any other
                    // type matches neither branch.
                    if(jsonObject.get("ProductCategoryList") instanceof JSONArray) {
                        JSONArray productCategoryListArray = jsonObject.getJSONArray("ProductCategoryList");

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ProductCategoryListModel>>() {
                        }.getType();
                        ArrayList<ProductCategoryListModel> productCategoryListModel = new ArrayList<>();
                        // Gson maps the array's text through the TypeToken list type, and the
                        // empty list made just above is replaced.
                        productCategoryListModel = gson.fromJson(productCategoryListArray.toString(), type);

                        response.onResponse(productCategoryListModel);
                    }else
                    if(jsonObject.isNull("ProductCategoryList")) {
                        response.onResponse(null);
                    }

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
