/*
 * Lists the dealers related to the user in a RecyclerView and, when one is tapped, loads that
 * dealer's banner events and swaps the screen for ProductCategoryFragment. initial builds the
 * adapter and starts the related-dealers request, and initialValue binds the current list, so the
 * view first shows an empty list and is bound again when the reply arrives. The tapped dealer and
 * its banners are passed on through static fields of ShareData, and the dealer is also saved as
 * JSON under "dealer" in preferences.
 */
package fenvolix.com.android.fragment;

import fenvolix.com.android.API.ApiHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import fenvolix.com.android.API.ApiManager;
import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.CallApi.GetDealerEventResponse;
import fenvolix.com.android.CallApi.GetRelatedDealersResponse;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.ListSubDealerAdapter;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.object.ShareData;

public class DealerListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Starts empty rather than null so the first bind, made before the server replies, has a list
     * to show.
     */
    private ArrayList<RelatedDealersModel> arLstRelatedDealersModel = new ArrayList<>();

    private String mParam1;
    private String mParam2;

    private View vRoot;
    private RecyclerView recyclerView;
    private Activity  activity;
    private ListSubDealerAdapter adapter;
    /**
     * Never assigned or called anywhere in this class.
     */
    private DealerListListener listListener = null;
    private FrameLayout flRoot;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DealerListFragment.
     */
    public static DealerListFragment newInstance(String param1, String param2) {
        DealerListFragment fragment = new DealerListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The activity is captured here only when arguments exist, which newInstance always
            // provides.
            this.activity = getActivity();
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vRoot = inflater.inflate(R.layout.fragment_list_subdealer, container, false);
        this.initial();
        this.initialValue();
        this.initialEvent();

        return vRoot;
    }

    private void initial() {
        recyclerView = (RecyclerView)vRoot.findViewById(fenvolix.com.scgpromt.R.id.recycleView);

        // The tapped dealer becomes the shared current dealer, and ShareData.hasCustomer is set
        // before its banners are requested.
        adapter = new ListSubDealerAdapter(activity, new ListSubDealerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, RelatedDealersModel model) {
                ShareData.relatedDealersModel = model;
                ShareData.hasCustomer = true;
                getBannerEvent(model.DealerGUID);
            }
        });

        // Set to false, so the dealer list loads without showing ApiManager's dialog.
        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.isShowDialog = false;
        params.url = ApiHelper.URL_GET_RELATED_DEALERS;
        new GetRelatedDealersResponse(activity, params, new GetRelatedDealersResponse.ResponseApi() {
            @Override
            public void onResponse(ArrayList<RelatedDealersModel> lst) {
                // Replaces the list wholesale, then binds again so the adapter shows the server
                // data.
                arLstRelatedDealersModel = lst;

                initialValue();
            }

            @Override
            public void onPrepare() {

            }
        });


        flRoot = (FrameLayout)vRoot.findViewById(R.id.flRoot);

    }

    /**
     * Called once from onCreateView and again on each related-dealers reply, so every call rebinds
     * the adapter and sets a fresh LinearLayoutManager.
     */
    private void initialValue() {
        // Passes the dealer last chosen, which ShareData keeps across fragments, so the adapter
        // knows the current selection when it rebinds.
        adapter.setRelatedDealersModelSelected(ShareData.relatedDealersModel);
        adapter.setItem(this.arLstRelatedDealersModel);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

    }

    private void initialEvent() {

    }

    private void getBannerEvent(String dealerID) {
        // The tapped dealer's GUID is sent as ParentDealerGUID to scope the banner lookup to that
        // dealer.
        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("ParentDealerGUID", dealerID);
            jRequest.put("ProductGUID", "");
        } catch (Exception ex) {

        }

        ApiManager.ApiMangerParams params = new ApiManager.ApiMangerParams();
        params.url = ApiHelper.URL_GET_BANNER;
        // Unlike the list load, this request sets isShowDialog.
        params.isShowDialog = true;
        params.jRequest = jRequest;


        new GetDealerEventResponse(activity, params, new GetDealerEventResponse.ResponseApi() {
            @Override
            public void onResponse(ArrayList<BannerEventModel> lst) {
                // Order matters here: the banners and the saved dealer must be in place before
                // ProductCategoryFragment is created by the swap.
                ShareData.arLstBanner = lst;
                // Saves ShareData.relatedDealersModel as it is when the reply arrives, so a second
                // tap before the first reply saves the later dealer.
                SharePreferenceManager.save("dealer",new Gson().toJson(ShareData.relatedDealersModel));
                replaceFragment();
            }

            @Override
            public void onPrepare() {

            }

        });

    }

    private void replaceFragment() {
        // The answer can come after the fragment has left its activity (nothing is swapped), or
        // after the activity went to the background and saved its state (the swap still happens).
        if (!isAdded()) return;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replace whatever is in flRoot with ProductCategoryFragment
        transaction.replace(R.id.flRoot, new ProductCategoryFragment());
        // Adding the swap to the back stack makes Back return to this dealer list.
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commitAllowingStateLoss();
    }

    /**
     * Declares a single onSelectDealer callback.
     */
    public interface DealerListListener {
        void onSelectDealer();
    }

}
