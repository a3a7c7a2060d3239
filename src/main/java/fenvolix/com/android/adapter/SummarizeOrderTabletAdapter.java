/*
 * Builds the tablet order-summary list as a fixed set of rows chosen by position and the
 * `currentTab` string: product summary, bill, sale or dealer info, and order transactions. The
 * host activity calls the setters to hand over models and lists. `getItemViewType`,
 * `onCreateViewHolder` and `blindTablet` each branch on `currentTab`, so `setCurrentTab` must run
 * before the list is laid out, because `equals` is called on it directly. The activity is cast to
 * `BaseOnActivity` to read `isTablet`; when that returns false, both the view type and the item
 * count are -1. A sale chosen in the spinner is written into `ShareData.cartModel` rather than
 * into this adapter's own cart.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.ViewHolder.vhBill;
import fenvolix.com.android.ViewHolder.vhBillSummary;
import fenvolix.com.android.ViewHolder.vhOrderTransactionList;
import fenvolix.com.android.ViewHolder.vhProductSummaryTablet;
import fenvolix.com.android.activity.PurchaseDetailActivity;
import fenvolix.com.android.activity.SummarizeOrderActivity;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.DealerInfoModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.OrderTransactionList;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.model.SaleOrderInfoModel;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class SummarizeOrderTabletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids. `TYPE_PAYMENT` marks position 0 outside `TAB_CART`, and that row is inflated
     * as the product summary.
     */
    private final int TYPE_SUMMARY_BILL = 2;
    private final int TYPE_SALE_INFO = 3;
    private final int TYPE_ORDER_TRANSACTION_LIST = 4;
    private final int TYPE_PAYMENT = 1;


    /**
     * Must be a `BaseOnActivity`. The sale row also casts it to `PurchaseDetailActivity` under
     * `TAB_PURCHASE`, and to `SummarizeOrderActivity` in the default case.
     */
    private Activity mActivity = null;
    private Resources mResource = null;
    private View vRootProductAddedCart;
    private OnItemClickListener mOnItemClickListener;

    private OrderSummaryInfoModel billModel = null;
    private CustomerInfoModel customerInfoModel = null;
    private SaleOrderInfoModel saleOrderInfoModel = null;
    private DealerInfoModel dealerInfo = null;
    private ArrayList<ContentValues> arLstCVTypePayment = new ArrayList<>();
    private ArrayList<ContentValues> arLstCVTYPELogistic = new ArrayList<>();
    private ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();
    private ArrayList<OrderTransactionList> arLstOrderTransactionList = new ArrayList<>();
    private boolean isEditMode = false;
    private boolean isOrderSubDealer = true;
    private boolean isShowOrderTransaction = false;
    private CartModel cartModel;
    private String currentTab;

    public SummarizeOrderTabletAdapter(Activity act) {
        mActivity = act;
        mResource = mActivity.getApplicationContext().getResources();

    }

    /**
     * Sets only the listener; `mActivity` and `mResource` stay null.
     */
    SummarizeOrderTabletAdapter(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setListenerItemClick(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setItem(CartModel maintModel) {
        cartModel = maintModel;
    }

    public void setOrderSubDealer(boolean b) {
        isOrderSubDealer = b;
    }

    public String SalesOrderGUID;

    public void setOrderGUID(String salesOrderGUID) {
        SalesOrderGUID = salesOrderGUID;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here.
     */
    public void setTypeLogistic(ArrayList<ContentValues> arLstCV, String[] contentCVTypeLogistic) {
        arLstCVTYPELogistic = arLstCV;
    }

    /**
     * This list is given to `vhBill` and `vhBillSummary` when the bill holder is created, so it
     * must be set before the bill row is first created.
     */
    public void setTypePayment(ArrayList<ContentValues> arLstCV, String[] contentCVTypePayment) {
        arLstCVTypePayment = arLstCV;
    }

    /**
     * The flag is passed with the list to `vhOrderTransactionList.blindData` when position 3
     * binds.
     */
    public void setOrderTransactionList(ArrayList<OrderTransactionList> list, boolean isPrompPlus) {
        arLstOrderTransactionList = list;
        isShowOrderTransaction = isPrompPlus;
    }

    public void setBill(OrderSummaryInfoModel billModel) {
        this.billModel = billModel;
    }

    public void setCustomerInfo(CustomerInfoModel customerInfoModel) {
        this.customerInfoModel = customerInfoModel;
    }

    public String dealerGUID;
    public String productGUID;
    public String transporationCode;
    public int amount;

    public void setCostDelivery(String dealerGUID, String productGUID, String transporationCode, int amount) {
        this.dealerGUID = dealerGUID;
        this.productGUID = productGUID;
        this.transporationCode = transporationCode;
        this.amount = amount;
    }

    /**
     * The spinner's selected position is used as an index into this list, so it must stay aligned
     * with the entries `convertSales` produces.
     */
    public void setSales(ArrayList<SaleInfoModel> SalesList, DealerInfoModel dealer) {
        this.arLstSaleInfo = SalesList;
        dealerInfo = dealer;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public void setSaleOrderInfo(SaleOrderInfoModel saleOrderInfoModel) {
        this.saleOrderInfoModel = saleOrderInfoModel;
    }

    /**
     * In `TAB_CART` only position 0 gets a type (summary bill). In other tabs positions 0 to 3 map
     * to payment, summary bill, sale info and transaction list. Any other position, or a
     * non-tablet device, gives -1.
     */
    @Override
    public int getItemViewType(int position) {

        if (((BaseOnActivity) mActivity).isTablet()) {
            if (currentTab.equals("TAB_CART")) {
                if (position == 0) {
                    return TYPE_SUMMARY_BILL;
                }

            } else {
                if (position == 0) {
                    return TYPE_PAYMENT;
                } else if (position == 1) {
                    return TYPE_SUMMARY_BILL;
                } else if (position == 2) {
                    return TYPE_SALE_INFO;
                } else if (position == 3) {
                    return TYPE_ORDER_TRANSACTION_LIST;
                }
            }
        }

        return -1;
    }

    /**
     * Creates the holder for each type. For sale info, transaction list and payment, an inflation
     * or construction error is logged and null is returned. Types with no branch, including -1,
     * also return null, and `onBindViewHolder` skips null holders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_SUMMARY_BILL) {

            if (currentTab.equals("TAB_CART")) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_result_bill, parent, false);
                // In `TAB_CART` the bill uses `vhBill` with an empty update callback, so bill
                // changes made in that holder go nowhere from here.
                return new vhBill(view, (RecyclerView) parent, arLstCVTypePayment, mActivity, new vhBill.onUpdateBill() {
                    @Override
                    public void onUpdate(CartModel cartModel) {

                    }
                });
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summay_bill, parent, false);
                return new vhBillSummary(view, arLstCVTypePayment, mActivity);
            }

        } else if (viewType == TYPE_SALE_INFO) {
            RecyclerView.ViewHolder vh = null;
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sale_info, parent, false);
                vh = new vhSaleInfo(view);
            } catch (Exception ex) {
                ((BaseOnActivity) mActivity).Log(ex.toString());
            }
            return vh;

        } else if (viewType == TYPE_ORDER_TRANSACTION_LIST) {
            RecyclerView.ViewHolder vh = null;
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_order_transaction_list, parent, false);
                vh = new vhOrderTransactionList(view, mActivity);
            } catch (Exception ex) {
                ((BaseOnActivity) mActivity).Log("ex = " + ex.toString());
            }
            return vh;

        } else if (viewType == TYPE_PAYMENT) {
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_product, parent, false);
                // `saleOrderInfoModel` and `isOrderSubDealer` are captured at creation time, so
                // their setters must run before this row is first created.
                return new vhProductSummaryTablet(view, mActivity, saleOrderInfoModel, isOrderSubDealer);
            } catch (Exception ex) {
                ((BaseOnActivity) mActivity).Log("ex = " + ex.toString());
            }
        }


        return null;

    }

    /**
     * Cached spinner adapter. It becomes non-null on the first bind of the sale row in the
     * `TAB_PURCHASE` and default branches, after which later binds skip setup. The `PrompPlus`
     * branch never assigns it, so that branch repeats its setup on every bind.
     */
    private HightLight saleInfoAdapter;


    /**
     * Binds by position rather than by view type. Each branch casts the holder to the class
     * `onCreateViewHolder` makes for the type that position maps to.
     */
    private void blindTablet(int position, RecyclerView.ViewHolder holder) {

        if (position == 0) {

            vhProductSummaryTablet v = (vhProductSummaryTablet) holder;
            v.blindData(cartModel, position, holder, isOrderSubDealer, true);
            // The order GUID is handed to the holder after `blindData` has run.
            v.setSaleOrderGUID(SalesOrderGUID);

        } else if (position == 1) {

            if (currentTab.equals("TAB_CART")) {
                vhBill v = (vhBill) holder;
                v.blindData(cartModel);
            } else {
                vhBillSummary v = (vhBillSummary) holder;
                v.blindData(cartModel);
            }


        } else if (position == 2) {

            vhSaleInfo v = (vhSaleInfo) holder;

            if (saleInfoAdapter == null) {
                if (arLstSaleInfo != null) {

                    // In `TAB_PURCHASE` the spinner is disabled and its background removed, so it
                    // only displays the sales. The dealer card is shown only when `dealerInfo` is
                    // set.
                    if (currentTab.equals("TAB_PURCHASE")) {
                        v.spnSale.setEnabled(false);
                        v.spnSale.setBackground(null);
                        saleInfoAdapter = utils.getAdapter(v.spnSale, ((PurchaseDetailActivity) mActivity).convertSales());
                        if (dealerInfo != null) {
                            // The dealer text has three lines: name, address, and a labelled
                            // mobile number.
                            String dealerName = dealerInfo.DealerName + "\n" + dealerInfo.DealerAddress + "\nเบอร์โทรศัพท์: " + dealerInfo.DealerMobileNo;
                            v.tvDealer.setText(dealerName);
                            v.cvDealer.setVisibility(View.VISIBLE);
                        } else {
                            v.cvDealer.setVisibility(View.GONE);
                        }
                    } else if (((BaseOnActivity) mActivity).isPrompPlus()) {

                        // In `PrompPlus` mode, a known dealer replaces the sale card. No adapter
                        // is built here, so the spinner is given a null adapter.
                        if (dealerInfo != null) {
                            String dealerName = dealerInfo.DealerName + "\n" + dealerInfo.DealerAddress + "\nเบอร์โทรศัพท์: " + dealerInfo.DealerMobileNo;
                            v.tvDealer.setText(dealerName);
                            v.cvDealer.setVisibility(View.VISIBLE);
                            v.cvSale.setVisibility(View.GONE);
                        } else {
                            v.cvDealer.setVisibility(View.GONE);
                        }

                    } else {

                        // Default order flow: dealer card hidden, spinner enabled and filled from
                        // `SummarizeOrderActivity.convertSales`.
                        v.cvDealer.setVisibility(View.GONE);
                        v.spnSale.setEnabled(true);
                        saleInfoAdapter = utils.getAdapter(v.spnSale, ((SummarizeOrderActivity) mActivity).convertSales());
                    }

                    v.spnSale.setAdapter(saleInfoAdapter);

                    v.spnSale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Held per listener instance, so only the first callback this listener
                        // receives is treated as the initial one.
                        private boolean isInitialSelection = true;

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The spinner position indexes arLstSaleInfo, so convertSales must
                            // list sales in the same order. The cart's sale is replaced only when
                            // one is already set. The initial selection a Spinner reports here
                            // is skipped.
                            if (isInitialSelection) {
                                isInitialSelection = false;
                                return;
                            }
                            // `ShareData.cartModel` is the shared cart, not this adapter's
                            // `cartModel` field, so the chosen sale is seen wherever that shared
                            // object is read.
                            if (ShareData.cartModel.saleInfoModel != null) {
                                ShareData.cartModel.saleInfoModel = arLstSaleInfo.get(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                } else {
                    // `saleInfoAdapter` stays null on this path, so the next bind of position 2
                    // tries the setup again.
                    Log.e("", "sales== null");
                }
            }

        } else if (position == 3) {
            vhOrderTransactionList v = (vhOrderTransactionList) holder;
            v.blindData(arLstOrderTransactionList, isShowOrderTransaction);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        // A null holder comes from a failed or unmatched creation in `onCreateViewHolder`.
        if (holder == null) return;

        if (((BaseOnActivity) mActivity).isTablet()) {
            blindTablet(pos, holder);
        }
    }

    @Override
    public int getItemCount() {

        // Three rows in `TAB_CART` and four in other tabs, matching the positions `blindTablet`
        // handles.
        if (((BaseOnActivity) mActivity).isTablet()) {
            if (currentTab.equals("TAB_CART")) {
                return 3;
            } else {
                return 4;
            }
        }
        return -1;
    }

    /**
     * Looks up the sale spinner, the dealer and sale cards, and the dealer text once per inflated
     * row.
     */
    public class vhSaleInfo extends RecyclerView.ViewHolder {
        private Spinner spnSale;
        private CardView cvDealer, cvSale;
        private TextView tvDealer;

        vhSaleInfo(View v) {
            super(v);
            spnSale = (Spinner) v.findViewById(R.id.spnSale);

            cvDealer = (CardView) v.findViewById(R.id.cvDealer);
            cvSale = (CardView) v.findViewById(R.id.cvSale);
            tvDealer = (TextView) v.findViewById(R.id.tvDealer);

        }
    }

    /**
     * Callbacks a host registers through `setListenerItemClick` or the package-private
     * constructor.
     */
    public interface OnItemClickListener {

        void onUpdate(CartModel maintModel);

        void onItemClick(View v, int position, CartModel maintModel, boolean isSwipe);

        void onEmptyCart();

        void onUpdateBillForTablet(CartModel cartModel);

        public void onValidate(int transporationCode);
    }
}
