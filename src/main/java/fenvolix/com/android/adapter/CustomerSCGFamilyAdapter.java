/*
 * Lists SCGFamilyMemberModel entries with the name and surname, a Thai label followed by the
 * SCGID, and a radio button for choosing one member. A tap anywhere on the row root calls onInfo.
 * A tap on the radio button moves the single selection, held in each model's isSelected flag,
 * reports it through onItemClick and then refreshes the list. The selection rules match
 * CustomerAdapter, but there is no channel text or info icon, and the rows use
 * item_customer_scg_family.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.R;
import fenvolix.com.android.model.SCGFamilyMemberModel;

public class CustomerSCGFamilyAdapter extends RecyclerView.Adapter<CustomerSCGFamilyAdapter.ViewHolder> {
    private Activity mActivity = null;
    private CustomerSCGFamilyAdapter.OnItemClickListener mOnItemClickListener = null;
    private ArrayList<SCGFamilyMemberModel> arrLstItem = new ArrayList<>();
    private Resources mResource = null;

    public CustomerSCGFamilyAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        mResource = mActivity.getApplicationContext().getResources();
    }

    /**
     * Sets only the listener, leaving the activity and resources null.
     */
    CustomerSCGFamilyAdapter(CustomerSCGFamilyAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setListenerItemClick(CustomerSCGFamilyAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * The adapter keeps and writes into this same list, so the caller sees isSelected changes. No
     * refresh is triggered here.
     */
    public void setItem(ArrayList<SCGFamilyMemberModel> arrLstItem) {
        this.arrLstItem = arrLstItem;
    }

    @Override
    public CustomerSCGFamilyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer_scg_family, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(CustomerSCGFamilyAdapter.ViewHolder holder, final int position) {
        if (arrLstItem.size() == 0)
            return;
        holder.tvNameCustomer.setText(arrLstItem.get(position).NameAndSurname);
        String info = "รหัสลูกค้า : " + arrLstItem.get(position).SCGID;
        holder.tvCustomerInfo.setText(info);
        // The row click reads mOnItemClickListener at tap time, so the listener must be set before
        // the user taps a row.
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onInfo(v, position, arrLstItem.get(position));
            }
        });
        // Both states are set explicitly so a recycled holder does not carry a tick from the row
        // it showed before.
        if (arrLstItem.get(position).isSelected) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap changes no flags, and the view's own tick is reset on
                // the next rebind.
                if (mOnItemClickListener != null) {
                    // Resetting all flags first leaves exactly one selected. With three members
                    // and member 2 chosen, tapping member 0 moves the only true flag to index 0.
                    for (int i = 0; i < arrLstItem.size(); i++) {
                        arrLstItem.get(i).isSelected = false;
                    }
                    arrLstItem.get(position).isSelected = true;
                    mOnItemClickListener.onItemClick(v, position, arrLstItem.get(position));
                    // A full refresh is needed so the row that was checked before is redrawn
                    // unchecked.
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
        private TextView tvNameCustomer, tvCustomerInfo;
        private RelativeLayout llRoot;

        ViewHolder(View view) {
            super(view);
            tvNameCustomer = (TextView) view.findViewById(R.id.tvNameCustomer);
            tvCustomerInfo = (TextView) view.findViewById(R.id.tvCustomerInfo);
            radioButton = (RadioButton) view.findViewById(R.id.radioButton);
            radioButton.setVisibility(View.VISIBLE);

            llRoot = (RelativeLayout) view.findViewById(R.id.llRoot);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, SCGFamilyMemberModel mInfoCustomerModel);

        void onInfo(View view, int position, SCGFamilyMemberModel model);
    }
}
