/*
 * Puts a customer search panel into any screen that can provide a BaseOnActivity. The constructor
 * first inflates the views, then wires the clicks, and finally points the criterion spinner at the
 * criteria list. A search posts the keyword, the chosen criterion code and the dealer GUID held in
 * ShareData. The listener hears onSearching before the request and onFound once the reply comes.
 * Row taps in the embedded list are forwarded as onSelectedCustomer or onInfoCustomer.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.CustomerSearchResultActivity;
import fenvolix.com.android.adapter.CustomerAdapter;
import fenvolix.com.android.model.SearchCustomerModel;

/**
 * Builds the customer search form: criterion spinner, keyword, search and create buttons. A phone
 * shows the rows in CustomerSearchResultActivity; a tablet lists them under the form.
 */
public class SearchCustomer {
    /**
     * Must be a BaseOnActivity, because the search code casts it for isTablet, toastMessage and
     * Log.
     */
    private Activity activity;
    private SearchCustomerListener listener;
    private View vRoot;
    private Spinner spnCriteria;
    private EditText edtSearch;
    private Button btnSearch, btnCreateCustomer;
    private RecyclerView recyclerView;
    private CustomerAdapter adapter;
    /**
     * Owns the spinner's entries; the search reads its selected code only when the button is
     * pressed.
     */
    private GetDataMaster getCriteria;

    /**
     * Each search that gets as far as sending calls onSearching once and then onFound once, on
     * success and on failure alike.
     */
    public interface SearchCustomerListener {
        void onCreateCustomer();

        void onSearching();

        void onFound();

        void onSelectedCustomer(SearchCustomerModel model);

        void onInfoCustomer(SearchCustomerModel model);
    }

    /**
     * The order matters: initialEvent attaches to views and the adapter that initial creates.
     */
    public SearchCustomer(Activity activity, SearchCustomerListener listener) {
        this.activity = activity;
        this.listener = listener;
        initial();
        initialEvent();
        initialValue();
    }

    /**
     * The root is inflated without a parent, so the caller must add it to a container.
     */
    public View getLayout() {
        return vRoot;
    }

    private void initial() {
        // With a null parent, the layout_ attributes of the XML root are not applied until the
        // view is added somewhere.
        vRoot = LayoutInflater.from(activity).inflate(R.layout.layout_search_customer, null);
        spnCriteria = vRoot.findViewById(R.id.spnCriteria);
        edtSearch = vRoot.findViewById(R.id.edtSearch);
        btnSearch = vRoot.findViewById(R.id.btnSearch);
        btnCreateCustomer = vRoot.findViewById(R.id.btnCreateCustomer);
        recyclerView = vRoot.findViewById(R.id.recycleView);
        // Starts empty and is filled only on tablets.
        adapter = new CustomerAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    private void initialEvent() {
        adapter.setListenerItemClick(new CustomerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SearchCustomerModel model) {
                listener.onSelectedCustomer(model);
            }

            @Override
            public void onInfo(View view, int position, SearchCustomerModel model) {
                listener.onInfoCustomer(model);
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSearch();
            }
        });
        btnCreateCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCreateCustomer();
            }
        });
    }

    /**
     * Only the criteria URL is set here, with no request body.
     */
    private void initialValue() {
        // Entry 0 "ทั้งหมด" has an empty code: search by every criterion.
        getCriteria = new GetDataMaster("ทั้งหมด", activity, spnCriteria, new GetDataMaster.ItemSelectedListener() {
            @Override
            public void onSelectedItem(String nameSelected, String codeSelected) {
            }
        });
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_CUSTOMER_SEARCH_CRITERIA;
        getCriteria.setApiParam(params);
    }

    /**
     * Sends {searchKey, searchValue, ParentDealerGUID}; the value must be an array of
     * SearchCustomerModel. onFound ends the caller's progress dialog, also after a failure.
     */
    private void processSearch() {
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("searchKey", getCriteria.getCode());
            jRequest.put("searchValue", edtSearch.getText().toString());
            // relatedDealersModel stays null until a screen sets it. When it is null, this line
            // throws into the catch below, so onSearching is never called and nothing is sent.
            jRequest.put("ParentDealerGUID", ShareData.relatedDealersModel.DealerGUID);

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CUSTOMER_SEARCH;
            params.jRequest = jRequest;
            // The caller shows its own progress dialog in onSearching.
            params.isShowDialog = false;
            ApiManager manager = new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject output) {
                }

                @Override
                public void onSuccess(String response) {
                    // Called before the list is filled or an activity is started, so the caller
                    // can close its dialog first.
                    listener.onFound();
                    if (((BaseOnActivity) activity).isTablet()) {
                        // The response text must be a JSON array; for example, "[]" gives an empty
                        // list.
                        ArrayList<SearchCustomerModel> arLstCustomer = new Gson().fromJson(response, new TypeToken<ArrayList<SearchCustomerModel>>() {
                        }.getType());
                        adapter.setItem(arLstCustomer);
                        adapter.notifyDataSetChanged();
                        // An empty result also clears any rows from the previous search before the
                        // not_found toast.
                        if (arLstCustomer.size() == 0) {
                            ((BaseOnActivity) activity).toastMessage(activity.getString(R.string.not_found));
                        }
                    } else {
                        Intent intent = new Intent(activity, CustomerSearchResultActivity.class);
                        // On a phone, the response is passed on as unparsed text under the key
                        // "customer".
                        intent.putExtra("customer", response);
                        activity.startActivity(intent);
                    }
                }

                @Override
                public void onFail(JSONObject output) {
                    // ApiManager calls onFail off the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFound();
                        }
                    });
                }

                @Override
                public void onUpdateView(JSONObject output) {
                }
            });
            // Called before the request is sent, so the caller's dialog is already showing when
            // any reply arrives.
            listener.onSearching();
            manager.doPostRequest(params);
        } catch (Exception ex) {
            ((BaseOnActivity) activity).Log("processSearch ex = " + ex.toString());
        }
    }
}
