/*
 * Puts an SCG Family member search panel into a BaseOnActivity screen, with a single keyword field
 * and no criterion or dealer in the request. The constructor inflates the views and then wires the
 * clicks; nothing is loaded until the first search. A search calls onSearching and sends the
 * keyword. The reply is parsed on every device so that its size can choose between onFound and
 * onNotFound. After that, tablets fill the embedded list and phones open the result screen.
 */
package fenvolix.com.android.object;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.activity.CustomerSearchResultSCGFamilyActivity;
import fenvolix.com.android.adapter.CustomerSCGFamilyAdapter;
import fenvolix.com.android.model.SCGFamilyMemberModel;

/**
 * Builds the SCG Family member search form: keyword, search and create buttons. A phone shows the
 * members in CustomerSearchResultSCGFamilyActivity; a tablet lists them under the form.
 */
public class SearchCustomerSCGFamily {
    /**
     * Must be a BaseOnActivity, because the search code casts it for isTablet, toastMessage and
     * Log.
     */
    private Activity activity;
    private SearchCustomerListener listener;
    private View vRoot;
    private EditText edtSearch;
    private Button btnSearch, btnCreateCustomer;
    private RecyclerView recyclerView;
    private CustomerSCGFamilyAdapter adapter;

    /**
     * Each sent search calls onSearching once and then exactly one of onFound or onNotFound.
     */
    public interface SearchCustomerListener {
        void onCreateCustomer();

        void onSearching();

        void onFound();

        void onNotFound();

        void onSelectedCustomer(SCGFamilyMemberModel model);

        void onInfoCustomer(SCGFamilyMemberModel model);
    }

    /**
     * initial must come first, because initialEvent attaches to the views and the adapter it
     * creates.
     */
    public SearchCustomerSCGFamily(Activity activity, SearchCustomerListener listener) {
        this.activity = activity;
        this.listener = listener;
        initial();
        initialEvent();
    }

    public View getLayout() {
        return vRoot;
    }

    private void initial() {
        // Inflated without a parent, so the caller must add it to a container.
        vRoot = LayoutInflater.from(activity).inflate(R.layout.layout_search_customer_scg_family, null);
        edtSearch = vRoot.findViewById(R.id.edtSearch);
        btnSearch = vRoot.findViewById(R.id.btnSearch);
        btnCreateCustomer = vRoot.findViewById(R.id.btnCreateCustomer);
        recyclerView = vRoot.findViewById(R.id.recycleView);
        // Starts empty and is filled only on tablets.
        adapter = new CustomerSCGFamilyAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    private void initialEvent() {
        // Row taps are passed straight to the listener along with the tapped member.
        adapter.setListenerItemClick(new CustomerSCGFamilyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, SCGFamilyMemberModel model) {
                listener.onSelectedCustomer(model);
            }

            @Override
            public void onInfo(View view, int position, SCGFamilyMemberModel model) {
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
     * Sends {searchValue}; the value must be an array of SCGFamilyMemberModel. onFound or
     * onNotFound ends the caller's progress dialog, onNotFound also after a failure.
     */
    private void processSearch() {
        try {
            JSONObject jRequest = new JSONObject();
            // The request holds only the typed text; an empty field is sent as "".
            jRequest.put("searchValue", edtSearch.getText().toString());

            ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
            params.url = ApiHelper.URL_CUSTOMER_SEARCH_SCG_FAMILY;
            params.jRequest = jRequest;
            // The caller shows its own progress dialog in onSearching.
            params.isShowDialog = false;
            ApiManager manager = new ApiManager(activity, new ApiManager.ApiManagerListener() {
                @Override
                public void onSuccess(JSONObject output) {
                }

                @Override
                public void onSuccess(String response) {
                    // Parsed on every device, because the size decides which callback runs; on a
                    // phone, this list is used only for that choice.
                    ArrayList<SCGFamilyMemberModel> arLstMember = new Gson().fromJson(response, new TypeToken<ArrayList<SCGFamilyMemberModel>>() {
                    }.getType());
                    // For example, "[]" gives onNotFound, and on a tablet it also empties the list
                    // and shows the not_found toast.
                    if (arLstMember.size() > 0) {
                        listener.onFound();
                    } else {
                        listener.onNotFound();
                    }
                    if (((BaseOnActivity) activity).isTablet()) {
                        adapter.setItem(arLstMember);
                        adapter.notifyDataSetChanged();
                        if (arLstMember.size() == 0) {
                            ((BaseOnActivity) activity).toastMessage(activity.getString(R.string.not_found));
                        }
                    } else {
                        Intent intent = new Intent(activity, CustomerSearchResultSCGFamilyActivity.class);
                        // The unparsed response text is passed under the key "customer", not the
                        // parsed list.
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
                            // A failure is reported the same way as an empty result, so the caller
                            // cannot tell the two apart.
                            listener.onNotFound();
                        }
                    });
                }

                @Override
                public void onUpdateView(JSONObject output) {
                }
            });
            // Called before the request is sent, so the caller's dialog is already up when any
            // callback arrives.
            listener.onSearching();
            manager.doPostRequest(params);
        } catch (Exception ex) {
            ((BaseOnActivity) activity).Log("processSearch ex = " + ex.toString());
        }
    }
}
