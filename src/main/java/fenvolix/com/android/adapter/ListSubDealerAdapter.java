/*
 * Shows a list of related dealers in a RecyclerView, one row per model, with the dealer name, a
 * marker on the row whose DealerGUID matches the selected dealer, and an icon when IsChangFamily
 * is true. Callers hand in the list through setItem and the selection through
 * setRelatedDealersModelSelected. Neither setter notifies the RecyclerView, so the caller
 * refreshes it afterwards. Row taps go to the OnItemClickListener with the row's live position.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.RelatedDealersModel;

public class ListSubDealerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity = null;
    private ArrayList<RelatedDealersModel> arrLstItem = new ArrayList<>();
    private Resources mResource = null;
    private String tab = "";
    /**
     * While this is null, no row shows the selected marker.
     */
    private RelatedDealersModel relatedDealersModelSelected = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, RelatedDealersModel obj);
    }

    private OnItemClickListener mOnItemClickListener;

    public ListSubDealerAdapter(Activity mActivity, OnItemClickListener mOnItemClickListener) {
        this.mActivity = mActivity;
        mResource = mActivity.getApplicationContext().getResources();
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Leaves mActivity null, and onBindViewHolder reads it.
     */
    ListSubDealerAdapter(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setItem(ArrayList<RelatedDealersModel> arrLstItem) {
        // Keeps the caller's list reference, so later changes to that list show up on the next
        // bind; a null list makes getItemCount return zero.
        this.arrLstItem = arrLstItem;
    }

    public void setRelatedDealersModelSelected(RelatedDealersModel relatedDealersModelSelected) {
        this.relatedDealersModelSelected = relatedDealersModelSelected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subdealer, parent, false);


        vhSubDealer holder = new vhSubDealer(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards against binding when the list has been emptied, which avoids an out-of-range get.
        if (arrLstItem.size() == 0)
            return;

        String name = arrLstItem.get(position).DealerName;
        vhSubDealer vh = (vhSubDealer) holder;
        // mActivity must be a BaseOnActivity or this cast throws; tablets get colorPrimary text
        // and other devices get grey_light.
        if (((BaseOnActivity) mActivity).isTablet()) {
            vh.tvNameSubDealer.setText(name);
            vh.tvNameSubDealer.setTextColor(mActivity.getResources().getColor(R.color.colorPrimary));
        } else {
            vh.tvNameSubDealer.setText(name);
            vh.tvNameSubDealer.setTextColor(mActivity.getResources().getColor(R.color.grey_light));
        }

        // IsChangFamily is a nullable Boolean, so it is checked for null before the comparison
        // unboxes it; null and false both hide the icon.
        if (arrLstItem.get(position).IsChangFamily == null) {
            vh.ivChangeFamily.setVisibility(View.GONE);
        } else {
            if (arrLstItem.get(position).IsChangFamily == true) {
                vh.ivChangeFamily.setVisibility(View.VISIBLE);
            } else {
                vh.ivChangeFamily.setVisibility(View.GONE);
            }
        }

        if (relatedDealersModelSelected == null) {
            vh.ivSelectedDealer.setVisibility(View.GONE);
        } else {
            // Matching by DealerGUID rather than by reference marks a row even when the selection
            // is a different object with the same GUID; the row's DealerGUID must be non-null.
            if (arrLstItem.get(position).DealerGUID.equals(relatedDealersModelSelected.DealerGUID)) {
                vh.ivSelectedDealer.setVisibility(View.VISIBLE);
            } else {
                vh.ivSelectedDealer.setVisibility(View.GONE);
            }
        }

        vh.llRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the position when the tap happens, since the position captured at bind
                // time goes stale once rows move.
                int currentPosition = vh.getAdapterPosition();
                if (mOnItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                    // Passes the row's current position and item at the time of the click.
                    mOnItemClickListener.onItemClick(v, currentPosition, arrLstItem.get(currentPosition));
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        if (arrLstItem == null) {
            return 0;
        } else {
            return arrLstItem.size();
        }
    }

    /**
     * Caches the row's child views once per inflated layout so that rebinding skips findViewById;
     * the change-family icon is looked up under the id ivChangFamily.
     */
    public class vhSubDealer extends RecyclerView.ViewHolder {
        private TextView tvNameSubDealer;
        private ImageView ivSelectedDealer;
        private ImageView ivChangeFamily;
        private LinearLayout llRoot;

        vhSubDealer(View view) {
            super(view);
            tvNameSubDealer = view.findViewById(R.id.tvNameSubDealer);
            ivSelectedDealer = view.findViewById(R.id.ivSelectedDealer);
            ivChangeFamily = view.findViewById(R.id.ivChangFamily);
            llRoot = view.findViewById(R.id.llRoot);
        }
    }

}
