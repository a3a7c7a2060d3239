/*
 * Loads a list of code and name pairs from a server endpoint, shows the names in a Spinner and
 * reports selections as name and code pairs. A constructor can put a default entry with an empty
 * code at index 0, and the four-argument constructor also attaches the selection listener. Call
 * setCode before setApiParam so the matching entry can be preselected and so the district,
 * sub-district and postal lookups run at all. setApiParam posts the request; its success callback
 * parses rows by URL, appends them to arLstContentValue, sets the spinner adapter and notifies the
 * download listener. The getters read that list at the spinner's selected position, so list order
 * and adapter order must stay the same.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;

public class GetDataMaster {

    public interface DownloadedListener {
        void onSuccess(String[] arData);
    }

    private DownloadedListener downloadListener;

    private Spinner spn;

    /**
     * Backing list whose indexes match spinner positions. Each successful response appends to it
     * and nothing clears it after construction, so a second load adds its rows after the first.
     */
    private ArrayList<ContentValues> arLstContentValue = new ArrayList<>();

    private String name = "";

    private String code = "";

    private Activity activity;

    /**
     * Keys used inside every stored ContentValues, whatever field names the server used for that
     * endpoint.
     */
    public final String KEY_CODE = "ID";
    public final String KEY_NAME = "Name";
    // The same key as KEY_CODE, under the names the customer screens use.
    public final String KEY_ID = KEY_CODE;
    public final String ID = KEY_CODE;

    /**
     * Field names read from the response rows of the product group endpoint; the pairs below serve
     * the transportation and payment type endpoints.
     */
    private final String ProductCategoryCode = "ProductGroupCode";
    private final String ProductCategoryName = "ProductGroupName";

    private final String TransportationCode = "TransportationCode";
    private final String TransportationName = "TransportationName";

    private final String ProductStatusCode = "ProductStatusCode";
    private final String ProductStatusName = "ProductStatusName";

    private final String Payment_type_code = "code";
    private final String Payment_type_name = "name";

    public GetDataMaster(String txtDefault, Activity activity) {
        this.activity = activity;
        arLstContentValue.clear();
        if (!TextUtils.isEmpty(txtDefault)) {
            ContentValues c = new ContentValues();
            c.put(KEY_CODE, "");
            c.put(KEY_NAME, txtDefault);
            arLstContentValue.add(c);
        }
    }

    /**
     * Needs a non-null spinner, because initial attaches itemSelected to it straight away.
     */
    public GetDataMaster(String txtDefault, Activity activity, Spinner spn, ItemSelectedListener listener) {
        this.activity = activity;
        this.spn = spn;
        this.listener = listener;
        arLstContentValue.clear();
        if (!TextUtils.isEmpty(txtDefault)) {
            ContentValues c = new ContentValues();
            c.put(KEY_CODE, "");
            c.put(KEY_NAME, txtDefault);
            arLstContentValue.add(c);
        }
        initial();
    }

    public void setSpinner(Spinner spn) {
        this.spn = spn;
    }

    public void setDownloadListener(DownloadedListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    private ItemSelectedListener listener;

    private void initial() {
        spn.setOnItemSelectedListener(itemSelected);
    }

    private AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes arLstContentValue directly. The adapter must come from this same
            // list in the same order. The spinner can still report a row of the adapter it showed
            // before this list arrived; that selection is not this list's.
            if (position >= arLstContentValue.size()) {
                return;
            }
            listener.onSelectedItem(arLstContentValue.get(position).getAsString(KEY_NAME), arLstContentValue.get(position).getAsString(KEY_CODE));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public interface ItemSelectedListener {
        void onSelectedItem(String nameSelected, String codeSelected);
    }

    /**
     * Adjusts the caller's param, then posts it and fills the list from the reply. Several paths
     * return early without any request, as noted below.
     */
    public void setApiParam(final ApiManager.ApiMangerParams param) {
        // District, sub-district and postal lookups need a code from setCode. Without one, the
        // spinner shows only what the list already holds, for example just the default entry, and
        // no request is sent.
        if (TextUtils.isEmpty(this.code) && (param.url.equals(ApiHelper.URL_GET_DISTRICTS) || param.url.equals(ApiHelper.URL_GET_SUB_DISTRICTS) || param.url.equals(ApiHelper.URL_GET_POSTAL))) {
            // without a selected code, only show the current entries
            if (this.spn != null) {
                String[] arData = new String[arLstContentValue.size()];
                for (int i = 0; i < arLstContentValue.size(); i++) {
                    arData[i] = arLstContentValue.get(i).getAsString(KEY_NAME);
                }
                spn.setAdapter(utils.getAdapter(this.spn, arData));
                spn.setSelection(0);
            }
            return;
        } else if (ApiHelper.URL_GET_DEALER_PAYMENT_TYPE.equalsIgnoreCase(param.url)
                || ApiHelper.URL_GET_DEALER_TRANSPORTATION.equalsIgnoreCase(param.url)
                || ApiHelper.URL_GET_GROUP_PRODUCT.equalsIgnoreCase(param.url)) {
            // The three dealer endpoints send ParentDealerGUID from ShareData. A missing model or
            // an empty GUID returns with no request. A JSON error is only logged, and the request
            // then still goes out.
            try {
                if (ShareData.relatedDealersModel == null) {
                    return;
                }
                if (TextUtils.isEmpty(ShareData.relatedDealersModel.DealerGUID)) {
                    return;
                }
                JSONObject json = new JSONObject();
                json.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);
                param.jRequest = json;
            } catch (Exception ex) {
                Log.e("getDataMaster", "setApiParam ex = " + ex.toString());
            }
        }

        // The flag is set on the caller's own param object.
        param.isShowDialog = false;
        ApiManager manager = new ApiManager(this.activity, new ApiManager.ApiManagerListener() {
            @Override
            public void onSuccess(JSONObject output) {
                Log.e("GetDataMaster", "onSuccess = " + output.toString());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The response must be a JSON array. A URL outside every branch still adds one
                    // entry per row, with an empty code and name. A row missing its key makes
                    // getString throw. The catch block then logs it, and rows added before it stay
                    // in the list while the spinner is left unchanged.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String strCode = "";
                        String strName = "";
                        if (param.url.equals(ApiHelper.URL_GET_GROUP_PRODUCT)) {
                            strCode = jsonArray.getJSONObject(i).getString(ProductCategoryCode);
                            strName = jsonArray.getJSONObject(i).getString(ProductCategoryName);
                        } else if (param.url.equals(ApiHelper.URL_GET_PRODUCT_STATUS)
                                || param.url.equals(ApiHelper.URL_GET_PROVINCE)
                                || param.url.equals(ApiHelper.URL_GET_DISTRICTS)
                                || param.url.equals(ApiHelper.URL_GET_SUB_DISTRICTS)
                                || param.url.equals(ApiHelper.URL_GET_POSTAL)
                                || param.url.equals(ApiHelper.URL_GET_CUSTOMER_SEARCH_CRITERIA)
                                || param.url.equals(ApiHelper.URL_GET_SALE_ORDER_SEARCH_CRITERIA)
                                || param.url.equals(ApiHelper.URL_GET_BANK_LIST)
                                || param.url.equals(ApiHelper.URL_GET_SALE_ORDER_STATUS_LIST)) {
                            strCode = jsonArray.getJSONObject(i).getString(KEY_CODE);
                            strName = jsonArray.getJSONObject(i).getString(KEY_NAME);
                        } else if (param.url.equals(ApiHelper.URL_GET_DEALER_TRANSPORTATION)) {
                            strCode = jsonArray.getJSONObject(i).getString(TransportationCode);
                            strName = jsonArray.getJSONObject(i).getString(TransportationName);
                        } else if (param.url.equals(ApiHelper.URL_GET_DEALER_PAYMENT_TYPE)) {
                            strCode = jsonArray.getJSONObject(i).getString(Payment_type_code);
                            strName = jsonArray.getJSONObject(i).getString(Payment_type_name);
                        }

                        ContentValues c = new ContentValues();
                        c.put(KEY_CODE, strCode);
                        c.put(KEY_NAME, strName);
                        arLstContentValue.add(c);
                    }

                    // Only for payment types, a fixed placeholder with an empty code goes to index
                    // 0, ahead of any default entry from the constructor, which moves to index 1.
                    if (param.url.equals(ApiHelper.URL_GET_DEALER_PAYMENT_TYPE)) {
                        ContentValues c = new ContentValues();
                        c.put(KEY_CODE, "");
                        c.put(KEY_NAME, "โปรดระบุ");
                        arLstContentValue.add(0, c);
                    }

                    String[] arData = new String[arLstContentValue.size()];
                    // The loop does not stop at a match, so the last entry whose code equals code
                    // wins. For example, with code "B" and codes "", "A", "B", posSelected becomes
                    // 2.
                    int posSelected = -1;
                    for (int i = 0; i < arLstContentValue.size(); i++) {
                        if (!TextUtils.isEmpty(code) && code.equals(arLstContentValue.get(i).getAsString(KEY_CODE))) {
                            posSelected = i;
                        }
                        arData[i] = arLstContentValue.get(i).getAsString(KEY_NAME);
                    }

                    if (spn != null) {
                        spn.setAdapter(utils.getAdapter(spn, arData));

                        if (!TextUtils.isEmpty(code) && posSelected > -1) {
                            // itemSelected is detached while the preselection is set and then
                            // attached. This also attaches it when the two-argument constructor
                            // had never done so.
                            spn.setOnItemSelectedListener(null);
                            spn.setSelection(posSelected);
                            spn.setOnItemSelectedListener(itemSelected);
                        }
                    }

                    // The names passed on include any default or placeholder entry, in spinner
                    // order.
                    if (downloadListener != null) {
                        downloadListener.onSuccess(arData);
                    } else {
                        Log.e("getDataMaster url = " + param.url, "downloadListener == null");
                    }

                } catch (Exception ex) {
                    Log.e("getDataMaster url = " + param.url, "onSuccess-->ex = " + ex.toString());
                }
            }

            @Override
            public void onFail(JSONObject output) {
                Log.e("GetDataMaster url = " + param.url, "onFail = " + output.toString());
            }

            @Override
            public void onUpdateView(JSONObject output) {
                Log.e("GetDataMaster url = " + param.url, "onUpdateView = " + output.toString());
            }
        });

        manager.doPostRequest(param);
    }

    /**
     * Needs a spinner with a selection inside the list. A position of -1, which means no
     * selection, makes get throw.
     */
    public ContentValues getItemValue() {
        return arLstContentValue.get(this.spn.getSelectedItemPosition());
    }

    public String getName() {
        if (arLstContentValue.size() <= 0) {
            return "";
        }
        // Like getItemValue, this needs a spinner and a valid selected position. Only an empty
        // list is checked here.
        return arLstContentValue.get(this.spn.getSelectedItemPosition()).getAsString(KEY_NAME);
    }

    public String getCode() {
        if (this.spn == null) {
            return "";
        }

        if (arLstContentValue.size() <= 0) {
            return "";
        }

        // getSelectedItemPosition returns -1 when nothing is selected, and that case returns "".
        if (arLstContentValue.size() < this.spn.getSelectedItemPosition() || this.spn.getSelectedItemPosition() < 0) {
            return "";
        }

        Log.e("", "selectedPosition = " + this.spn.getSelectedItemPosition());
        return arLstContentValue.get(this.spn.getSelectedItemPosition()).getAsString(KEY_CODE);
    }

    /**
     * A non-empty result is the live backing list itself, so changes to it also change what the
     * spinner positions map to.
     */
    public ArrayList<ContentValues> getAllData() {
        if (arLstContentValue == null) {
            return new ArrayList<ContentValues>();
        }

        if (arLstContentValue.size() == 0) {
            return new ArrayList<ContentValues>();
        }

        return arLstContentValue;
    }

    /**
     * Names in list order, the same array the spinner adapter is built from.
     */
    public String[] getData() {
        String[] arData = new String[arLstContentValue.size()];
        for (int i = 0; i < arLstContentValue.size(); i++) {
            if (!TextUtils.isEmpty(code)) {
                if (code.equals(arLstContentValue.get(i).getAsString(KEY_CODE))) {

                }
            }
            arData[i] = arLstContentValue.get(i).getAsString(KEY_NAME);
        }

        return arData;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A null or empty argument is ignored, so once a code is set it cannot be cleared through this
     * method.
     */
    public void setCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            this.code = code;
        }
    }
}
