/*
 * Shows a product ranking as one outer row that hosts a nested `RecyclerView`. Every bind creates
 * a new `ProductAdapter` whose callbacks all forward, with the same arguments, to a new
 * `ProductImplement`. That implement is given the activity, a shared progress dialog and the `ga`
 * origin string. The whole product list goes into the nested adapter, laid out as a grid with
 * three columns on tablets and one elsewhere. Detail screens are started from the host activity,
 * and cart changes are broadcast as `UpdateCartEvent` on the default `EventBus`.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.Implement.ProductImplement;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.ProductRankRecommendModel;
import fenvolix.com.android.model.ProductRankRegularlyModel;

public class ViewAllProductRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity = null;
    private Resources mResource;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<ProductModel> arLstProductRank;
    /**
     * Passed unchanged to `setProductImplementListener` on each bind; it is an empty string when
     * the constructor receives an empty string.
     */
    private String originGa = "";
    /**
     * Created on the first bind and reused by every later `ProductImplement`, so all binds share
     * one dialog.
     */
    private ProgressDialog progressDialog;

    public ViewAllProductRankAdapter(Activity act, String ga, ArrayList<ProductModel> arLstProductRank, OnItemClickListener listener) {
        mActivity = act;
        mResource = mActivity.getApplicationContext().getResources();
        this.mOnItemClickListener = listener;
        this.arLstProductRank = arLstProductRank;
        originGa = ga;
    }

    /**
     * Sets only the listener; the activity, resources and list stay null.
     */
    ViewAllProductRankAdapter(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * No notify call is made, so the displayed row changes only after the caller notifies the
     * `RecyclerView`.
     */
    public void setProductRank(ArrayList<ProductModel> arLstProductRank) {
        this.arLstProductRank = arLstProductRank;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single layout for every view type, because the adapter only ever shows its
        // one container row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_rank_regularly, parent, false);
        return new vhProductRankRegularly(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewAllProductRankAdapter.vhProductRankRegularly v = (vhProductRankRegularly) holder;
        // The root container is hidden on every bind, while the nested list inside it is still
        // filled below.
        v.flRootContainerProductRank.setVisibility(View.GONE);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
        }

        final ProductAdapter productAdapter;
        // A new implement is made per bind, so no state carries over between binds.
        final ProductImplement productImplement = new ProductImplement();

        // Every product callback is forwarded unchanged to `productImplement`, which does the
        // actual click, request, add and load-more handling.
        productAdapter = new ProductAdapter(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, ProductModel product, boolean isSwipeLeft) {

                productImplement.onItemClick(v, pos, product, isSwipeLeft);

            }

            @Override
            public void onRequestItem(View v, int pos, ProductModel product) {

                productImplement.onRequestItem(v, pos, product);

            }

            @Override
            public void onAddItem(View v, int pos, ProductModel product, int amount) {

                productImplement.onAddItem(v, pos, product, amount);

            }

            @Override
            public void onAddAmount(View v, int pos, ProductModel product) {

                productImplement.onAddAmount(v, pos, product);

            }

            @Override
            public void onLoadMore() {
                productImplement.onLoadMore();
            }
        });

        // The implement receives the activity and dialog before the adapter is attached, so any
        // click it handles already has both.
        productImplement.setActivity(mActivity);
        productImplement.setProgressDialog(progressDialog);

        productImplement.setProductImplementListener(originGa, new ProductImplement.ProductImplementListener() {
            @Override
            public void onStartDetailProductActivity(Intent intent) {
                mActivity.startActivity(intent);
            }

            @Override
            public void onUpdateBadge() {
                updateBadge();
            }

            // Left empty, so the nested adapter is not refreshed by the implement.
            @Override
            public void onUpdateItemInAdapter() {
            }
        });

        productAdapter.setActivity(mActivity);

        // All products go into the single row, with the nested grid doing the per-product layout.
        productAdapter.setItem(arLstProductRank);

        v.recycleView.setAdapter(productAdapter);
        GridLayoutManager gridLayoutManager;

        // The tablet check uses the `BaseOnActivity` singleton, not `mActivity`. For example, 9
        // products fill three rows of 3 on a tablet, or nine rows of 1 elsewhere.
        if (BaseOnActivity.getInstance().isTablet()) {
            gridLayoutManager = new GridLayoutManager(mActivity, 3);
        } else {
            gridLayoutManager = new GridLayoutManager(mActivity, 1);
        }

        v.recycleView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing. Any non-null list, even an empty one, gives the single
        // container row.
        if (arLstProductRank == null) return 0;

        return 1;
    }

    public interface OnItemClickListener {

        public void onClickViewAllProductRankRecommend(ProductRankRecommendModel object);

        public void onClickViewAllProductRankRegularly(ProductRankRegularlyModel object);

        public void onSelectCategoryProduct(View v, int position, ProductCategoryListModel object) ;

        public void onClickBanner(BannerEventModel object);
    }

    /**
     * Subscribers on the default bus react to the posted event; nothing here updates a badge view
     * directly.
     */
    private void updateBadge() {
        EventBus.getDefault().post(new UpdateCartEvent());
    }

    public class vhProductRankRegularly extends RecyclerView.ViewHolder {

        private RecyclerView recycleView;
        private TextView tvTitle;
        private FrameLayout flRootContainerProductRank;

        vhProductRankRegularly(View v) {
            super(v);

            flRootContainerProductRank = (FrameLayout) v.findViewById(R.id.flRootContainerProductRank);
            // The id is taken from fenvolix.com.scgpromt.R, not this package's R.
            recycleView = (RecyclerView) v.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
        }
    }
}
