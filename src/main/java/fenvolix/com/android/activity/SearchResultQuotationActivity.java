/*
 * Receives a JSON array of products in the intent extra "product", parses it with Gson into
 * ProductModel objects and shows them in a RecyclerView through a ProductAdapter, with a label
 * giving the item count. Tapping an item opens ProductDetailActivity with that model. Only the raw
 * JSON string is kept across recreation. It is written to the saved state and parsed again on
 * restore, and the views, adapter and listeners are then rebuilt. initial must run before
 * initialEvent and initialValue, because both use the views and the adapter it creates.
 */
package fenvolix.com.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.adapter.ProductAdapter;
import fenvolix.com.android.model.ProductModel;

public class SearchResultQuotationActivity extends BaseOnActivity {
    ImageView ivBack;
    TextView tvResult;
    RecyclerView recyclerView;
    ProductAdapter adapter;
    ArrayList<ProductModel> arLstProduct;
    LinearLayout llRoot;
    /**
     * Raw JSON as received. It is kept so onSaveInstanceState can store a plain string instead of
     * the parsed list.
     */
    String products = "";
    /**
     * The same key serves as the intent extra name and the saved-state key.
     */
    String KEY_NAME = "product";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_quotation);
        Bundle b = getIntent().getExtras();
        // With no extras, arLstProduct stays null and initialValue leaves the list and count
        // empty.
        if(b != null){
            products = b.getString(KEY_NAME);
            arLstProduct = convertToModel(products);
        }
        initial();
        initialEvent();
        initialValue();
    }

    /**
     * Builds the list from the JSON held in products. If Gson throws, the exception is logged and
     * the empty list created first is returned, so the screen shows zero items.
     */
    private ArrayList<ProductModel>convertToModel(String data){
        ArrayList<ProductModel> ar = new ArrayList<>();
        try{
            // The anonymous TypeToken subclass keeps the generic List<ProductModel> type, which
            // erasure would otherwise drop, so Gson builds ProductModel elements.
            Type listType = new TypeToken<List<ProductModel>>() {}.getType();
            ar = new Gson().fromJson(products, listType);

        }catch (Exception ex){
            Log(" ex = " + ex.toString());
        }
        return ar;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_NAME, products);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views and adapter are built a second time from the restored
        // string.
        products = savedInstanceState.getString(KEY_NAME);
        arLstProduct = convertToModel(products);
        initial();
        initialEvent();
        initialValue();
    }


    private void initial(){
        ivBack = (ImageView)findViewById(fenvolix.com.scgpromt.R.id.ivBack);
        llRoot = (LinearLayout)findViewById(R.id.llRoot);
        recyclerView = (RecyclerView) findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        tvResult = (TextView)findViewById(fenvolix.com.scgpromt.R.id.tvResult);
        // A new adapter on every call, so initialEvent has to attach the click listener again each
        // time.
        adapter = new ProductAdapter(SearchResultQuotationActivity.this);
    }

    private void initialEvent(){
        // Only item clicks act. The load-more, add-amount, add-item and request callbacks are
        // deliberately empty.
        adapter.setListenerItemClick(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, ProductModel data, boolean goToProductDetail) {
                Intent mIntent = new Intent(SearchResultQuotationActivity.this, ProductDetailActivity.class);
                // The whole model goes in the extra, which compiles only because ProductModel fits
                // a Parcelable or Serializable overload of putExtra.
                mIntent.putExtra("product",data);
                startActivity(mIntent);
            }

            @Override
            public void onLoadMore() {

            }

            @Override
            public void onAddAmount(View v, int pos, ProductModel mData) {

            }

            @Override
            public void onAddItem(View v, int pos, ProductModel mData, int amount) {

            }

            @Override
            public void onRequestItem(View v, int pos, ProductModel mData) {

            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initialValue(){
        if(arLstProduct != null){
            tvResult.setText("พบทั้งหมด " + arLstProduct.size() + " รายการ");
            // Items are set before the adapter is attached, so the first layout already has data.
            // The adapter also gets a reference to the RecyclerView.
            adapter.setItem(arLstProduct);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter.setRecyclerView(recyclerView);
        }
    }
}
