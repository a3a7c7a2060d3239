/*
 * Sends a POST through ApiManager and splits a JSON object reply into a price range, a step, a
 * record total, the search criteria text and a list of ProductModel. The fields are read in three
 * stages. A failure in any stage ends the handler after an onResponse call that carries an empty
 * string, a null list and whatever numbers were read before the failure. On success the list is
 * also passed back as JSON text in the first argument.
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
import fenvolix.com.android.model.ProductModel;

public class ProductSearchResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(String response, ArrayList<ProductModel> productModelArrayList, double minPrice, double maxPrice, double pricePerStep, int recordTotal, String searchcriteria);
    }

    public ProductSearchResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // These are the defaults sent when a field cannot be read: empty criteria and zero
                // for each number.
                String searchcriteria = "";
                double minPrice = 0;
                double maxPrice = 0;
                double pricePerStep = 0;
                int recordTotal = 0;
                try{

                    // A missing or non-numeric MIN_PRICE_RANGE stops the handler here, so the
                    // caller gets every number as 0.
                    minPrice = jsonObject.getDouble("MIN_PRICE_RANGE");
                }catch (Exception ex){
                    response.onResponse("",null,minPrice,maxPrice,pricePerStep,recordTotal,searchcriteria);
                    return;
                }

                try{
                    maxPrice = jsonObject.getDouble("MAX_PRICE_RANGE");
                    pricePerStep = jsonObject.getDouble("PRICE_PER_STEP");
                    // These three reads share one try. If PRICE_PER_STEP fails, for example, the
                    // caller still gets minPrice and maxPrice, but pricePerStep and recordTotal
                    // stay 0. getInt truncates a fractional value.
                    recordTotal = jsonObject.getInt("RECORD_TOTAL");
                }catch (Exception ex){
                    response.onResponse("",null,minPrice,maxPrice,pricePerStep,recordTotal,searchcriteria);
                    return;
                }

                try{
                searchcriteria = jsonObject.getString("searchCriteria");
                if(jsonObject.get("productList") instanceof JSONArray) {
                    JSONArray productlistArray = jsonObject.getJSONArray("productList");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ProductModel>>() {}.getType();
                    ArrayList<ProductModel> productArrayList = new ArrayList<>();
                    productArrayList = gson.fromJson(productlistArray.toString(), type);
                    // The mapped list is serialised back to JSON text for the first callback
                    // argument and is sent alongside the list itself.
                    String caseSpecStr = new Gson().toJson(productArrayList);
                    response.onResponse(caseSpecStr,productArrayList,minPrice,maxPrice,pricePerStep, recordTotal, searchcriteria);
                }else
                if(jsonObject.isNull("productList")) {
                    response.onResponse("",null,minPrice,maxPrice,pricePerStep,recordTotal,searchcriteria);
                }
                }catch(Exception ex){
                    response.onResponse("",null,minPrice,maxPrice,pricePerStep,recordTotal,searchcriteria);
                    return;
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
