/*
 * Shows a sub-dealer picker dialog that fills the screen on phones and 60% of it on tablets, with
 * one inflated row per sub-dealer name. Each row marks whether its dealer matches the one held in
 * ShareData and whether its IsChangFamily flag is set. Callers must supply the names through
 * setValue and the matching RelatedDealersModel list through setRelatedDealer before the dialog is
 * shown, because onCreate builds the rows from both lists once. Tapping a name reports that name
 * and its index to the EventListener, then dismisses the dialog.
 */
package fenvolix.com.android.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.RelatedDealersModel;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.object.ShareData;

public class DialogListSubDealer extends Dialog {
    String TAG = getClass().getName();
    EventListener listener;
    int defaultSelected = 0;
    LinearLayout llContainerSubDealer = null;
    /**
     * Parallel to arLstRelatedDealersModel by index: row i shows name i and reads model i, so the
     * model list must be at least as long as this one or get(i) throws.
     */
    ArrayList<String> arLstSubDealer = new ArrayList<>();
    List<RelatedDealersModel> arLstRelatedDealersModel = new ArrayList<>();
    private Activity activity;
    private ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();

    public DialogListSubDealer(Context context, EventListener listener) {
        super(context);
        // The context must be an Activity or construction throws ClassCastException; onStart
        // further needs it to be a BaseOnActivity.
        activity = (Activity) context;
        setCancelable(true);
        this.listener = listener;
    }

    public interface EventListener {
        public void onSelected(Dialog dialog, String data, int index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_subdealer);
        initial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A factor of 1 gives the full display size; on a 1080x2340 tablet the 0.6 branch instead
        // gives 648x1404, with the int casts truncating.
        int maxWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels) * 1);
        int maxHeight = (int) ((activity.getResources().getDisplayMetrics().heightPixels) * 1);

        if (((BaseOnActivity) activity).isTablet()) {
            maxWidth = (int) ((activity.getResources().getDisplayMetrics().widthPixels) * 0.6);
            maxHeight = (int) ((activity.getResources().getDisplayMetrics().heightPixels) * 0.6);
        }
        this.getWindow().setLayout(maxWidth, maxHeight);
    }

    private void initial() {
        llContainerSubDealer = findViewById(R.id.llContainerSubDealer);
        if (llContainerSubDealer != null) {
            // Clears earlier rows so that running initial again does not duplicate entries.
            llContainerSubDealer.removeAllViews();

        }
        for (int i = 0; i < arLstSubDealer.size(); i++) {
            View viewItem = getLayoutInflater().inflate(R.layout.spinner_item_subdealer, null);
            TextView tvSubDealer = viewItem.findViewById(R.id.tvSubDealer);
            ImageView ivChangFamily = viewItem.findViewById(R.id.ivChangFamily);
            ImageView ivSelectedDealer = viewItem.findViewById(R.id.ivSelectedDealer);
            // A null flag is treated like false, so the icon is hidden in both cases.
            if (arLstRelatedDealersModel.get(i).IsChangFamily == null) {
                ivChangFamily.setVisibility(View.GONE);
            } else {
                if (arLstRelatedDealersModel.get(i).IsChangFamily) {
                    ivChangFamily.setVisibility(View.VISIBLE);
                } else {
                    ivChangFamily.setVisibility(View.GONE);
                }
            }
            // ShareData.relatedDealersModel and its DealerGUID must be set before onCreate, since
            // equals is called on them for every row.
            if (ShareData.relatedDealersModel.DealerGUID.equals(arLstRelatedDealersModel.get(i).DealerGUID)) {
                ivSelectedDealer.setVisibility(View.VISIBLE);
            } else {
                ivSelectedDealer.setVisibility(View.GONE);
            }
            tvSubDealer.setText(arLstSubDealer.get(i));
            // Copies the loop index into a local so the anonymous click listener captures this
            // row's position rather than the loop variable.
            int nIndex = i;
            tvSubDealer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the name text is clickable, not the whole row; the listener gets the
                    // shown text and the index into both lists.
                    listener.onSelected(DialogListSubDealer.this, tvSubDealer.getText().toString(), nIndex);
                    dismiss();
                }
            });
            llContainerSubDealer.addView(viewItem);
        }
    }

    /**
     * Stores the caller's list itself, so it must be set before the dialog is first shown.
     */
    public void setRelatedDealer(List<RelatedDealersModel> arLst) {
        arLstRelatedDealersModel = arLst;
    }

    public void setValue(ArrayList<String> arLst, int position) {
        defaultSelected = position;
        arLstSubDealer = arLst;
    }

    /**
     * Replaces the activity used for window sizing in onStart, which must also be a
     * BaseOnActivity.
     */
    public void setListener(Activity activity, EventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
