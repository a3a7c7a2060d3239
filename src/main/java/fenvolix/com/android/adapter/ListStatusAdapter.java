/*
 * Lists either sales orders or quotations in a RecyclerView, switched by the tab string given to
 * setTab. "TAB_PURCHASE" picks the sales-order rows and layout, and "TAB_QUOTATION" picks the
 * quotation ones. The two lists are replaced wholesale by setItem and setItemQuotation. A tap on a
 * row, or on its detail button on tablets, goes to the matching listener with the position and the
 * model. setRecyclerView adds a scroll listener that asks the sales-order listener for more data
 * near the end of the list; isLoading then blocks further requests until setLoaded is called.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.QuotationListModel;
import fenvolix.com.android.model.SalesOrderListModel;

public class ListStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handles row taps in the purchase tab; its onLoadMore is also the one the scroll listener
     * calls, whichever tab is shown.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, SalesOrderListModel item);
        void onLoadMore();
    }

    public interface OnItemQuotationClickListener {
        void onItemClick(View view, int position, QuotationListModel item);
        void onLoadMore();
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemQuotationClickListener quotationListener;
    /**
     * True from a load-more request until setLoaded; keeps the scroll listener from sending a
     * request on every scroll event.
     */
    private boolean isLoading;
    /**
     * How many rows before the end the next load is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    private Activity mActivity = null;
    private ArrayList<SalesOrderListModel> arrLstItem = new ArrayList<>();
    private ArrayList<QuotationListModel> arrLstItemQuotation = new ArrayList<>();
    private Resources mResource = null;
    /**
     * Empty until setTab is called, which makes isPurchase false, so the quotation list and count
     * are used.
     */
    private String tab = "";

    public ListStatusAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        mResource = mActivity.getApplicationContext().getResources();

    }

    ListStatusAdapter(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setListenerItemClick(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setListenerQuotationItemClick(OnItemQuotationClickListener listener) {
        this.quotationListener = listener;
    }

    public void setItemQuotation(ArrayList<QuotationListModel> arr) {
        arrLstItemQuotation = arr;
    }

    public void setItem(ArrayList<SalesOrderListModel> arr) {
        arrLstItem = arr;
    }

    /**
     * Call this after the RecyclerView has its layout manager: the manager is read once here, and
     * if it is null every scroll event returns early. Both branches install the same check;
     * GridLayoutManager extends LinearLayoutManager, so the cast holds for either manager.
     */
    public void setRecyclerView(RecyclerView recyclerView) {

        if (((BaseOnActivity) mActivity).isTablet()) {
            final LinearLayoutManager gridLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (gridLayoutManager == null) return;
                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows and the last visible row at position 15, 20 <= 15 + 5,
                    // so one request goes out; later scrolls wait until setLoaded.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        mOnItemClickListener.onLoadMore();
                        isLoading = true;
                    }
                }
            });

        } else {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (linearLayoutManager == null) return;
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        mOnItemClickListener.onLoadMore();
                        isLoading = true;
                    }
                }
            });
        }

    }

    /**
     * Call this when a requested page has arrived, so the scroll trigger can fire again.
     */
    public void setLoaded () {
        isLoading = false;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // An exact, case-sensitive match here, while isPurchase ignores case.
        if (tab.equals("TAB_PURCHASE")) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase, parent, false);
            vhPurchase vh = new vhPurchase(v);
            return vh;
        } else if(tab.equals("TAB_QUOTATION")){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quotation, parent, false);
            vhQuotation vh = new vhQuotation(v);
            return vh;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Nothing is bound while the current tab's list is empty.
        if (isPurchase()) {
            if (arrLstItem.size() == 0) return;
        } else {
            if (arrLstItemQuotation.size() == 0) return;
        }

        if (isPurchase()) {
            String text = arrLstItem.get(position).SalesOrderName;
            ((vhPurchase) holder).tvNameCustomer.setText(text);
            ((vhPurchase) holder).tvIdQuotation.setText(arrLstItem.get(position).SalesOrderNumber);
            ((vhPurchase) holder).tvDate.setText(arrLstItem.get(position).getIssuedDatetime());
            // NetAmount is shown through convertToDouble, followed by a fixed unit suffix.
            double amt=arrLstItem.get(position).NetAmount;
            ((vhPurchase) holder).tvPriceNet.setText((convertToDouble(amt))+" บาท");
            ((vhPurchase) holder).tvStatus.setText(arrLstItem.get(position).SaleOrderStatusText);

            // Status comparisons ignore case. Pending and WaitingForPayment share the pending
            // colour and icon, and any unlisted status falls through to the red not-success look.
            if(arrLstItem.get(position).SaleOrderStatus.equalsIgnoreCase("success")){
                ((vhPurchase) holder).tvStatus.setTextColor(mActivity.getResources().getColor(R.color.button_logout_ok));
                ((vhPurchase) holder).tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_success
                        ,0,0,0);
            }else if(arrLstItem.get(position).SaleOrderStatus.equalsIgnoreCase("Processing")){
                ((vhPurchase) holder).tvStatus.setTextColor(mActivity.getResources().getColor(R.color.processing));
            ((vhPurchase) holder).tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_process
                        ,0,0,0);

        }else if(arrLstItem.get(position).SaleOrderStatus.equalsIgnoreCase("Pending")){
                ((vhPurchase) holder).tvStatus.setTextColor(mActivity.getResources().getColor(R.color.pending));
                ((vhPurchase) holder).tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_pending
                        ,0,0,0);
            }else if(arrLstItem.get(position).SaleOrderStatus.equalsIgnoreCase("WaitingForPayment")){
                ((vhPurchase) holder).tvStatus.setTextColor(mActivity.getResources().getColor(R.color.pending));
                ((vhPurchase) holder).tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_pending
                        ,0,0,0);
            }else if(arrLstItem.get(position).SaleOrderStatus.equalsIgnoreCase("Canceled")){
                ((vhPurchase) holder).tvStatus.setTextColor(mActivity.getResources().getColor(R.color.red));
                ((vhPurchase) holder).tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_cancel
                        ,0,0,0);
            } else {
                ((vhPurchase) holder).tvStatus.setTextColor(mActivity.getResources().getColor(R.color.red));
                ((vhPurchase) holder).tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_not_success
                        ,0,0,0);
            }



            ((vhPurchase) holder).llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // position is captured at bind time; the model is read from the current
                        // list at the time of the tap.
                        mOnItemClickListener.onItemClick(view, position, arrLstItem.get(position));
                    }
                }
            });

            // The detail button is wired only on tablets; on other devices only the row root
            // responds.
            if (((BaseOnActivity) mActivity).isTablet()) {
                ((vhPurchase) holder).btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, position, arrLstItem.get(position));
                        }
                    }
                });
            }

        } else {
            String text = arrLstItemQuotation.get(position).QuotationName;
            // When isPrompPlus() is true the row shows DealerName in place of QuotationName.
            if (((BaseOnActivity)mActivity).isPrompPlus()){
                text = arrLstItemQuotation.get(position).DealerName;
            }

            ((vhQuotation) holder).tvNameCustomer.setText(text);
            ((vhQuotation) holder).tvIdQuotation.setText(arrLstItemQuotation.get(position).QuotationNumber);
            ((vhQuotation) holder).tvDate.setText(arrLstItemQuotation.get(position).getIssuedDatetime());
            ((vhQuotation) holder).tvPrice.setText((convertToDouble(arrLstItemQuotation.get(position).NetAmount))+" บาท");

            ((vhQuotation) holder).llRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (quotationListener != null) {
                        // Quotation rows report to quotationListener, not to the sales-order
                        // listener.
                        quotationListener.onItemClick(view, position, arrLstItemQuotation.get(position));
                    }
                }
            });

            if(((BaseOnActivity)mActivity).isTablet()){
                ((vhQuotation) holder).btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (quotationListener != null) {
                            quotationListener.onItemClick(view, position, arrLstItemQuotation.get(position));
                        }
                    }
                });
            }
        }
    }

    /**
     * Formats with grouping and exactly two decimals: 1234.5 gives "1,234.50"; values below 1 lose
     * the leading zero, so 0.5 gives ".50".
     */
    private String convertToDouble(double x){
        DecimalFormat formatter = new DecimalFormat("#,###.00");
        String out = formatter.format(x);
        return out;
    }

    @Override
    public int getItemCount() {

        // The count follows isPurchase, so it matches the list that onBindViewHolder reads.
        if (isPurchase()) {
            return arrLstItem.size();
        } else {
            return arrLstItemQuotation.size();
        }

    }

    /**
     * Holds the views of one sales-order row from item_purchase; btnDetail is given a listener
     * only on tablets.
     */
    public class vhPurchase extends RecyclerView.ViewHolder {

        private TextView tvNameCustomer;
        private TextView tvDate;
        private TextView tvIdQuotation;
        private TextView tvStatus;
        private TextView tvPriceNet;
        private Button btnDetail;
        private LinearLayout llRoot;


        vhPurchase(View itemView) {
            super(itemView);
            tvNameCustomer = itemView.findViewById(R.id.tvNameCustomer);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvIdQuotation = itemView.findViewById(R.id.tvIdQuotation);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvPriceNet = itemView.findViewById(R.id.tvPriceNet);
            btnDetail = itemView.findViewById(R.id.btnDetail);
            llRoot = itemView.findViewById(R.id.llRoot);

        }
    }

    /**
     * Holds the views of one quotation row from item_quotation, with tvPrice in place of the
     * status and net-price views.
     */
    public class vhQuotation extends RecyclerView.ViewHolder {

        private TextView tvNameCustomer;
        private TextView tvDate;
        private TextView tvIdQuotation;
        private TextView tvPrice;
        private Button btnDetail;
        private LinearLayout llRoot;

        vhQuotation(View itemView) {
            super(itemView);
            tvNameCustomer = itemView.findViewById(R.id.tvNameCustomer);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvIdQuotation = itemView.findViewById(R.id.tvIdQuotation);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            btnDetail = itemView.findViewById(R.id.btnDetail);
            llRoot = itemView.findViewById(R.id.llRoot);

        }
    }

    /**
     * A case-insensitive tab check used by binding and counting; any tab other than
     * "TAB_PURCHASE", including the empty default, counts as quotations.
     */
    private boolean isPurchase() {
        if (tab.equalsIgnoreCase("TAB_PURCHASE")) {
            return true;
        }

        return false;
    }



}
