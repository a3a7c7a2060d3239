/*
 * Lists SearchCustomerModel entries as single-choice rows. Each row shows the name, a Thai label
 * followed by the customer code, the channel, and a radio button. Selection lives in each model's
 * isSelected flag, not in the views. A radio tap clears every flag, sets the tapped one, reports
 * it through onItemClick and redraws the whole list. The list from setItem is shared by reference,
 * so the caller sees the flags the adapter writes.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.R;
import fenvolix.com.android.model.SearchCustomerModel;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ViewHolder> {
    private Activity mActivity = null;
    private CustomerAdapter.OnItemClickListener mOnItemClickListener = null;
    private ArrayList<SearchCustomerModel> arrLstItem = new ArrayList<>();
    private Resources mResource = null;

    public CustomerAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        mResource = mActivity.getApplicationContext().getResources();
    }

    /**
     * Package-private constructor that sets only the listener. mActivity and mResource stay null
     * on this path.
     */
    CustomerAdapter(CustomerAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setListenerItemClick(CustomerAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Only swaps the reference. The caller has to notify the adapter for the new rows to appear.
     */
    public void setItem(ArrayList<SearchCustomerModel> arrLstItem) {
        this.arrLstItem = arrLstItem;
    }

    @Override
    public CustomerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(CustomerAdapter.ViewHolder holder, final int position) {
        // Returns early, leaving the row as it was, when the list is empty.
        if (arrLstItem.size() == 0)
            return;
        holder.tvNameCustomer.setText(arrLstItem.get(position).name);
        String info = "รหัสลูกค้า : " + arrLstItem.get(position).code;
        holder.tvCustomerInfo.setText(info);
        holder.tvTypeCustomer.setText(arrLstItem.get(position).channel);
        holder.ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onInfo(v, position, arrLstItem.get(position));
            }
        });
        // The checked state is written in both branches because holders are recycled. Otherwise a
        // holder last bound to the selected row would keep its tick on another row.
        if (arrLstItem.get(position).isSelected) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the flags stay unchanged, so the tick the RadioButton draws
                // by itself is undone at the next rebind.
                if (mOnItemClickListener != null) {
                    // Clearing every flag before setting one keeps at most one row selected. For
                    // example, with flags [false, true, false], tapping row 0 gives [true, false,
                    // false].
                    for (int i = 0; i < arrLstItem.size(); i++) {
                        arrLstItem.get(i).isSelected = false;
                    }
                    arrLstItem.get(position).isSelected = true;
                    mOnItemClickListener.onItemClick(v, position, arrLstItem.get(position));
                    // Rebinding all rows is what unticks the previously selected radio button,
                    // since only the tapped view changed by itself.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrLstItem.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView tvNameCustomer, tvCustomerInfo, tvTypeCustomer;
        private ImageView ivInfo;
        private RelativeLayout llRoot;

        ViewHolder(View view) {
            super(view);
            ivInfo = (ImageView) view.findViewById(R.id.ivInfo);
            tvNameCustomer = (TextView) view.findViewById(R.id.tvNameCustomer);
            tvCustomerInfo = (TextView) view.findViewById(R.id.tvCustomerInfo);
            tvTypeCustomer = (TextView) view.findViewById(R.id.tvTypeCustomer);
            radioButton = (RadioButton) view.findViewById(R.id.radioButton);
            // The holder always shows the radio button and hides the info icon, whatever the
            // layout declares.
            radioButton.setVisibility(View.VISIBLE);
            ivInfo.setVisibility(View.GONE);
            llRoot = (RelativeLayout) view.findViewById(R.id.llRoot);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, SearchCustomerModel mInfoCustomerModel);

        void onInfo(View view, int position, SearchCustomerModel model);
    }
}
