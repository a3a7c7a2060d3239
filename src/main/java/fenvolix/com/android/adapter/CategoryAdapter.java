/*
 * Shows product categories in a RecyclerView as cards, each with a name and an image loaded from
 * ImageLowUrl. The list and the click listener arrive through the constructor and are held by
 * reference, so later changes to that list appear only after the caller notifies the adapter. A
 * tap on a card first logs a PRODUCT_SEARCH tracking event with the category name, then hands the
 * position and model to onSelectCategoryProduct. That is the only listener method this adapter
 * calls.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductRankRecommendModel;
import fenvolix.com.android.model.ProductRankRegularlyModel;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity = null;
    private OnItemClickListener mOnItemClickListener = null;
    private ArrayList<ProductCategoryListModel> arLstProductCategoryListModel = new ArrayList<>();

    public CategoryAdapter(Activity mActivity, OnItemClickListener mOnItemClickListener, ArrayList<ProductCategoryListModel> arLstProductCategoryListModel) {
        this.mActivity = mActivity;
        this.mOnItemClickListener = mOnItemClickListener;
        this.arLstProductCategoryListModel = arLstProductCategoryListModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored and every holder is a vhCategory.
        RecyclerView.ViewHolder vh = new vhCategory(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates vhCategory holders.
        vhCategory vhCategory = (vhCategory) holder;
        vhCategory.tvCategoryProduct.setText(arLstProductCategoryListModel.get(position).ProductCategoryName);
        // The image is fetched with the ImageView's own context, and logging is switched on for
        // the object that download returns.
        PicassoTrustAll.download(vhCategory.ivProductCategory.getContext(), arLstProductCategoryListModel.get(position).ImageLowUrl, vhCategory.ivProductCategory).setLoggingEnabled(true);
        vhCategory.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the tracking call and the callback sit behind this check, so a tap is not
                // tracked either when no listener is set.
                if (mOnItemClickListener != null) {
                    BaseOnActivity.getInstance().tracker("ALL", "PRODUCT_SEARCH", arLstProductCategoryListModel.get(position).ProductCategoryName);
                    mOnItemClickListener.onSelectCategoryProduct(v, position, arLstProductCategoryListModel.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arLstProductCategoryListModel.size();
    }

    /**
     * Holds the name text, the clickable card frame and the image view, each looked up once from
     * item_category.
     */
    public class vhCategory extends RecyclerView.ViewHolder {
        TextView tvCategoryProduct = null;
        FrameLayout cardView = null;
        ImageView ivProductCategory = null;

        public vhCategory(View itemView) {
            super(itemView);
            tvCategoryProduct = (TextView) itemView.findViewById(R.id.tvCategoryProduct);
            cardView = (FrameLayout) itemView.findViewById(R.id.cardView);
            ivProductCategory = (ImageView) itemView.findViewById(R.id.ivProductCategory);
        }
    }

    public interface OnItemClickListener {
        void onSelectCategoryProduct(View view, int position, ProductCategoryListModel mProductCategoryListModel);

        void onClickBanner(BannerEventModel mBannerModel);

        void onClickViewAllProductRankRecommend(ProductRankRecommendModel mProductRankRecommend);

        void onClickViewAllProductRankRegularly(ProductRankRegularlyModel mProductRankRegularly);
    }
}
