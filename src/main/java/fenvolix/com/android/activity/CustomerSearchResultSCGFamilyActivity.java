/*
 * Shows the member version of the search results. It reads a JSON array from the "customer" extra,
 * parses it into SCGFamilyMemberModel items with Gson, and lists them through a
 * CustomerSCGFamilyAdapter. A row tap reveals flContainer and writes the tapped item back at its
 * index. A tap on flContainer finds the first item with isSelected set, posts
 * CloseCustomerInfoEvent and opens CustomerInfoSCGFamilyActivity with that item as JSON and mode
 * 0. With no items the root shows a not-found message. The raw JSON survives recreation through
 * instance state, and CloseSearchCustomerResultEvent finishes the activity.
 */
package fenvolix.com.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.CloseCustomerInfoEvent;
import fenvolix.com.android.EventBusCustom.CloseSearchCustomerResultEvent;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.CustomerSCGFamilyAdapter;
import fenvolix.com.android.model.SCGFamilyMemberModel;

public class CustomerSearchResultSCGFamilyActivity extends BaseOnActivity{
    ImageView ivBack;
    FrameLayout flContainer;
    RecyclerView recyclerView;
    LinearLayout llContainerNotFound,llRoot;
    TextView tvResult,tvBadge;
    CustomerSCGFamilyAdapter adapter;
    /**
     * The unparsed JSON string, saved and restored under KEY_NAME. It is null when the extras have
     * no "customer" entry.
     */
    String customer = "";
    String KEY_NAME = "customer";
    /**
     * Parsed members shown by the adapter. The list is null when the intent has no extras, a case
     * initialValue routes to the not-found view.
     */
    ArrayList<SCGFamilyMemberModel> arLstProduct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search_result);
        if( !EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().register(this);
        }

        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            // Blank input skips parsing and yields an empty list, which later produces the
            // not-found view.
            if( TextUtils.isEmpty(bundle.getString("customer"))) {
                customer = bundle.getString("customer");
                arLstProduct = new ArrayList<>();
            } else {
                customer = bundle.getString("customer");
                arLstProduct = convertToModel(customer);
            }
        }
        initial();
        initialEvent();
        initialValue();
    }

    /**
     * Parses the customer field as a List<SCGFamilyMemberModel>. Any exception is logged and the
     * empty list made first is returned.
     */
    private ArrayList<SCGFamilyMemberModel> convertToModel(String seq) {
        ArrayList<SCGFamilyMemberModel> arLstConvert = new ArrayList<>();
        try {
            // A TypeToken subclass keeps the element type, so Gson builds SCGFamilyMemberModel
            // objects rather than generic maps.
            Type type = new TypeToken<List<SCGFamilyMemberModel>>(){}.getType();
            arLstConvert = new Gson().fromJson( customer,type );
        }catch( Exception e ) {
            Log(" ex = " + e.toString());
        }
        return arLstConvert;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The string alone is enough to rebuild the list, but a row selection made before
        // recreation is not kept.
        outState.putString( KEY_NAME,customer );
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        customer = savedInstanceState.getString(KEY_NAME);
        // Called after onCreate on a restored instance, so views, adapter and listeners are looked
        // up and created a second time from the reparsed list.
        arLstProduct = convertToModel(customer);
        initial();
        initialEvent();
        initialValue();
    }

    private void initial() {
        // These ids are resolved through fenvolix.com.scgpromt.R while llRoot uses this package's
        // R. All must exist in activity_customer_search_result.
        ivBack = findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        llRoot = findViewById(R.id.llRoot);
        tvBadge = (TextView) findViewById(fenvolix.com.scgpromt.R.id.tvBadge);
        flContainer = (FrameLayout) findViewById(fenvolix.com.scgpromt.R.id.flContainer);
        // Hidden until onItemClick makes it visible.
        flContainer.setVisibility(View.INVISIBLE);
        recyclerView = findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        tvResult = findViewById(fenvolix.com.scgpromt.R.id.tvResult);
        adapter = new CustomerSCGFamilyAdapter( this );
    }

    private void initialEvent() {
        adapter.setListenerItemClick(new CustomerSCGFamilyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, SCGFamilyMemberModel item) {
                flContainer.setVisibility(View.VISIBLE);
                // Keeps the list entry in step with the adapter's item, so the selection scan sees
                // its isSelected value.
                arLstProduct.set(pos,item);
            }

            @Override
            public void onInfo(View v, int pos, SCGFamilyMemberModel item) {

            }
        });
        ivBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        flContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Takes the first member with isSelected set. With none selected the extra
                    // holds the JSON text "null".
                    SCGFamilyMemberModel customer = null;
                    for( int i=0; i<arLstProduct.size(); i++ ) {
                        if( arLstProduct.get(i).isSelected ) {
                            customer = arLstProduct.get(i);
                            break;
                        }
                    }
                    // Other screens listening for CloseCustomerInfoEvent are told to close before
                    // the next info screen opens.
                    EventBus.getDefault().post(new CloseCustomerInfoEvent());
                    String customerInfo = new Gson().toJson(customer);
                    // Unlike the customer result screen, this one targets
                    // CustomerInfoSCGFamilyActivity.
                    Intent intent = new Intent(CustomerSearchResultSCGFamilyActivity.this, CustomerInfoSCGFamilyActivity.class);
                    intent.putExtra("customerInfo",customerInfo);
                    intent.putExtra("mode",0);
                    intent.putExtra("mode",0);
                    startActivity(intent);
                }catch( Exception ex ) {
                    Log("ex = "+ ex.toString());
                }
            }
        });
    }

    private void initialValue() {
        if( arLstProduct != null && arLstProduct.size() > 0 ) {
            // The count in the label equals the list size; five members show 5.
            tvResult.setText("พบทั้งหมด " + arLstProduct.size() + " รายการ");
            adapter.setItem(arLstProduct);
            adapter.notifyDataSetChanged();
            // Items are set and change notification is sent before attaching the adapter and
            // layout manager.
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            // All children of llRoot are removed, so the not-found view is its only content.
            llRoot.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating with a null parent means the view's own layout params apply only once
            // addView places it.
            View view = inflater.inflate(R.layout.layout_search_product_not_found, null);
            Button btn = view.findViewById(R.id.btnAddProduct);
            btn.setVisibility( View.GONE );
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setText(getResources().getText(R.string.not_found));
            llRoot.addView(view);
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no close event arrives during or after teardown.
        if( EventBus.getDefault().isRegistered(this) ) {
            EventBus.getDefault().unregister( this );
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CloseSearchCustomerResultEvent event) {
        finish();
    }
}
