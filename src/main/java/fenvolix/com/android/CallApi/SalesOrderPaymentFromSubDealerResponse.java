/*
 * Sends a POST through ApiManager when it is constructed and passes the caller the "SaleOrderGUID"
 * string from a JSON object reply. onPrepare runs before the request starts, and the other
 * ApiManager callbacks have empty handlers.
 */
package fenvolix.com.android.CallApi;

import android.app.Activity;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;

public class SalesOrderPaymentFromSubDealerResponse {
    public interface ResponseApi{
        void onPrepare();
        void onResponse(String response);
    }

    public SalesOrderPaymentFromSubDealerResponse(Activity activity, ApiManager.ApiMangerParams params, final ResponseApi response) {
        response.onPrepare();
        new ApiManager(activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try{
                    // getString throws for a missing key, and the catch turns that into an empty
                    // string, so callers should test for empty text rather than null.
                    String saleOrderGuid = jsonObject.getString("SaleOrderGUID");
                    response.onResponse(saleOrderGuid);

                }catch (Exception ex){
                    response.onResponse("");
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
