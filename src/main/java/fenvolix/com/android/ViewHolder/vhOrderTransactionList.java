/*
 * Fills a section with one inflated row per order transaction, showing its type, SO number and
 * status on one line and its issued date-time on another. The section's visibility comes from
 * whether the list is empty, or from the isPromPlus flag alone when the activity, list or
 * container is missing.
 */
package fenvolix.com.android.ViewHolder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.R;
import fenvolix.com.android.model.OrderTransactionList;

public class vhOrderTransactionList extends RecyclerView.ViewHolder{
    Activity mActivity = null;
    LinearLayout llContainer = null;
    LinearLayout llRoot = null;
    public vhOrderTransactionList(View view, Activity activity){
        super(view);
        this.mActivity = activity;
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
    }

    public void blindData(ArrayList<OrderTransactionList> list, boolean isPromPlus){
        // When input is missing, old rows are still cleared, and visibility follows isPromPlus
        // instead of the list contents.
        if(mActivity == null || list == null || llContainer == null){
            if(llContainer != null){
                llContainer.removeAllViews();
            }
            if(isPromPlus){
                llRoot.setVisibility(View.VISIBLE);
            }else {
                llRoot.setVisibility(View.GONE);
            }
            return;
        }

        // An empty list hides the whole root section.
        if(list.size() <= 0){
            llRoot.setVisibility(View.GONE);
        }else {
            llRoot.setVisibility(View.VISIBLE);
        }
        // The holder is reused, so clearing first stops rows from an earlier bind from piling up.
        llContainer.removeAllViews();
        for(int i=0; i<list.size(); i++) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_referent, null, false);
            TextView tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
            TextView tvIdReferent = (TextView) view.findViewById(R.id.tvIdReferent);

            // For example, type "A", number "123" and status "Done" produce "A - 123 (Done)".
            tvIdReferent.setText(list.get(i).PI_Type + " - " + list.get(i).PI_SO_Number + " (" + list.get(i).Status+")");
            tvDateTime.setText(list.get(i).getIssuedDatetime());

            llContainer.addView(view);
        }
    }
}
