/*
 * Drives a RecyclerView that shows the cart's products first and then fixed summary rows below
 * them, with the choice of rows depending on the current tab and on whether the host activity
 * reports a tablet. getItemViewType and getItemCount derive each trailing row's position from the
 * product count n, and the bind helpers dispatch on the same position arithmetic, so all three
 * must agree. Callers supply state through the setters before the list is laid out; the host
 * activity must be a BaseOnActivity, and setItem and setCurrentTab must have been called.
 * Customer, shipping and selected-sale data are read from ShareData rather than from fields of
 * this adapter.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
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
import fenvolix.com.android.ViewHolder.vhCustomerSummary;
import fenvolix.com.android.ViewHolder.vhOrderTransactionList;
import fenvolix.com.android.ViewHolder.vhProductNew;
import fenvolix.com.android.ViewHolder.vhProductSummary;
import fenvolix.com.android.ViewHolder.vhProductSummary_bk;
import fenvolix.com.android.ViewHolder.vhShippingAddressSummary;
import fenvolix.com.android.activity.PurchaseDetailActivity;
import fenvolix.com.android.activity.SummarizeOrderActivity;
import fenvolix.com.android.activity.activityZoomPic;
import fenvolix.com.android.model.CartModel;
import fenvolix.com.android.model.CustomerInfoModel;
import fenvolix.com.android.model.DealerInfoModel;
import fenvolix.com.android.model.OrderSummaryInfoModel;
import fenvolix.com.android.model.OrderTransactionList;
import fenvolix.com.android.model.SaleInfoModel;
import fenvolix.com.android.model.SaleOrderInfoModel;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

/**
 * Each position maps to one holder class, and the casts in blindMobile and blindTablet assume
 * onCreateViewHolder built that class for the same tab and device type.
 */
public class SummarizeOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; TYPE_SALE_INFO is 4 and TYPE_SUMMARY_PRODUCT is
     * 5, so the numeric order does not follow the row order on screen.
     */
    private final int TYPE_PRODUCT = 0;
    private final int TYPE_SUMMARY_BILL = 1;
    private final int TYPE_SUMMARY_CUSTOMER = 2;
    private final int TYPE_SUMMARY_SHIPPING_ADDRESS = 3;
    private final int TYPE_SUMMARY_PRODUCT = 5;
    private final int TYPE_SALE_INFO = 4;
    private final int TYPE_ORDER_TRANSACTION_LIST = 6;
    public String dealerGUID;
    public int amount;
    public String productGUID;
    public String transporationCode;
    public String SalesOrderGUID;
    /**
     * Cast to BaseOnActivity for isTablet and isPrompPlus, and for the sale row to
     * PurchaseDetailActivity or SummarizeOrderActivity depending on the tab.
     */
    private Activity mActivity = null;
    private Resources mResource = null;
    private CartModel cartModel;
    private OrderSummaryInfoModel billModel = null;
    private CustomerInfoModel customerInfoModel = null;
    private SaleOrderInfoModel saleOrderInfoModel = null;
    /**
     * These lists are handed by reference to holders when they are created, so holders keep
     * whichever list was current at creation time.
     */
    private ArrayList<ContentValues> arLstCVTypePayment = new ArrayList<ContentValues>();
    private ArrayList<ContentValues> arLstCVTYPELogistic = new ArrayList<ContentValues>();
    private ArrayList<SaleInfoModel> arLstSaleInfo = new ArrayList<>();
    private ArrayList<OrderTransactionList> arLstOrderTransactionList = new ArrayList<>();
    /**
     * Cached spinner adapter for the sale row; the existing null or identity check in blindMobile
     * uses it to decide whether that row must be set up again.
     */
    private HightLight saleInfoAdapter;
    private boolean isEditMode = false;
    private DealerInfoModel dealerInfo = null;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Compared against "TAB_CART", "TAB_PURCHASE" and "TAB_QUOTATION"; any other value gets the
     * summary layouts with the vhProductSummary_bk product holder.
     */
    private String currentTab;
    private View vRootProductAddedCart;
    /**
     * Passed to product summary holders both when they are created and on every bind.
     */
    private boolean isOrderSubDealer = true;
    private boolean isShowOrderTransaction = false;
    /**
     * Keeps the activity for casts and as the context given to holders and intents.
     */
    public SummarizeOrderAdapter(final Activity activity) {
        super();
        mActivity = activity;
        mResource = activity.getApplicationContext().getResources();
    }
    /**
     * Sets only the listener; mActivity and mResource stay null with this constructor.
     */
    SummarizeOrderAdapter(OnItemClickListener itemClickListener) {
        super();
        mOnItemClickListener = itemClickListener;
    }

    public void setListenerItemClick(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public void setItem(CartModel cart) {
        cartModel = cart;
    }

    public void setOrderSubDealer(boolean orderSubDealer) {
        isOrderSubDealer = orderSubDealer;
    }

    public void setOrderGUID(String s){
        SalesOrderGUID = s;
    }

    /**
     * Replaces the field reference only; product holders created earlier keep the list they
     * received, so call this before the RecyclerView creates product rows.
     */
    public void setTypeLogistic(ArrayList<ContentValues> logistic, String[] typeLogistic) {
        arLstCVTYPELogistic = logistic;
    }

    /**
     * Like setTypeLogistic, this affects only bill holders created after the call.
     */
    public void setTypePayment(ArrayList<ContentValues> typePayment, String[] listTypePayment) {
        arLstCVTypePayment = typePayment;
    }

    /**
     * Stored for the order-transaction row that blindMobile binds at position n + 4.
     */
    public void setOrderTransactionList(ArrayList<OrderTransactionList> arLstOrderTransactionList, boolean isShow) {
        this.arLstOrderTransactionList = arLstOrderTransactionList;
        this.isShowOrderTransaction = isShow;
    }

    public void setBill(OrderSummaryInfoModel bill) {
        billModel = bill;
    }

    public void setCustomerInfo(CustomerInfoModel customerModel) {
        customerInfoModel = customerModel;
    }

    public void setCostDelivery(String dealerGUID, String productGuid, String trasportationId, int costDelivery) {
        this.dealerGUID = dealerGUID;
        productGUID = productGuid;
        transporationCode = trasportationId;
        amount = costDelivery;
    }

    /**
     * Clearing saleInfoAdapter makes the next bind of the sale row rebuild its spinner adapter, so
     * a new sales list reaches the spinner.
     */
    public void setSales(ArrayList<SaleInfoModel> listSale, DealerInfoModel dealerInfoModel) {
        arLstSaleInfo = listSale;
        this.dealerInfo = dealerInfoModel;
        saleInfoAdapter = null;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public void setCurrentTab(String tabName) {
        currentTab = tabName;
    }

    public void setSaleOrderInfo(SaleOrderInfoModel info) {
        this.saleOrderInfoModel = info;
    }

    /**
     * Products fill positions 0 to n - 1, where n is the product count; the trailing rows are
     * tested as n - 1 + k. Example on a phone with n = 3 outside the cart tab: positions 0 to 2
     * give TYPE_SUMMARY_PRODUCT, 3 gives bill, 4 customer, 5 shipping and 6 sale info.
     */
    @Override
    public int getItemViewType(int position) {
        // On a tablet there is no bill or sale row. The cart tab shows products only, and other
        // tabs add customer at n and shipping at n + 1.
        if (((BaseOnActivity) mActivity).isTablet()) {
            if (currentTab.equals("TAB_CART")) {
                if (position <= cartModel.arLstProductModel.size() - 1) {
                    return 0;
                }
            } else {
                if (position <= cartModel.arLstProductModel.size() - 1) {
                    return TYPE_SUMMARY_PRODUCT;
                }
                // n - 1 + 1 is simply n, the first position after the last product.
                if (position == cartModel.arLstProductModel.size() - 1 + 1) {
                    return TYPE_SUMMARY_CUSTOMER;
                }
                if (position == cartModel.arLstProductModel.size() - 1 + 2) {
                    return TYPE_SUMMARY_SHIPPING_ADDRESS;
                }
            }
        } else {
            if (currentTab.equals("TAB_CART")) {
                if (position <= cartModel.arLstProductModel.size() - 1) {
                    return 0;
                }
            } else {
                if (position <= cartModel.arLstProductModel.size() - 1) {
                    return TYPE_SUMMARY_PRODUCT;
                }
            }
            // On a phone these checks run for every tab, so in the cart tab position n still
            // yields the bill row after the products.
            if (position == cartModel.arLstProductModel.size() - 1 + 1) {
                return TYPE_SUMMARY_BILL;
            }
            if (position == cartModel.arLstProductModel.size() - 1 + 2) {
                return TYPE_SUMMARY_CUSTOMER;
            }
            if (position == cartModel.arLstProductModel.size() - 1 + 3) {
                return TYPE_SUMMARY_SHIPPING_ADDRESS;
            }
            if (position == cartModel.arLstProductModel.size() - 1 + 4) {
                return TYPE_SALE_INFO;
            }
        }
        // Reached for any position not matched above; onCreateViewHolder returns null for this
        // code.
        return -1;
    }

    /**
     * The tab checks here must mirror those in blindMobile and blindTablet, or their casts will
     * meet the wrong holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PRODUCT) {
            View vRootProduct = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_added_cart, parent, false);
            // The product holder receives the logistic list, this adapter and the parent cast to
            // RecyclerView, so the parent must be a RecyclerView.
            return new vhProductNew(vRootProduct, mActivity, (RecyclerView) parent, arLstCVTYPELogistic, this, new vhProductNew.OnItemClickListener() {
                @Override
                public void onDeliveryCost(boolean s) {

                }

                @Override
                public void onUpdateBill(OrderSummaryInfoModel orderSummaryInfoModel) {

                }

                // Forwards ShareData.cartModel rather than the callback's argument;
                // mOnItemClickListener must be set before this fires.
                @Override
                public void onUpdateBillForTablet(CartModel cartModel) {
                    mOnItemClickListener.onUpdateBillForTablet(ShareData.cartModel);
                }

                @Override
                public void onUpdate(CartModel cartModel) {

                }

                // Empty-cart events are forwarded unchanged; the other callbacks in this anonymous
                // listener do nothing.
                @Override
                public void onEmptyCart() {
                    mOnItemClickListener.onEmptyCart();
                }

                @Override
                public void onItemClick(View view, int position, CartModel cartModel, boolean isDeleted) {

                }
            });
        }

        // The purchase tab uses layout_summary_product with vhProductSummary, and every other
        // non-cart tab uses the _bk layout and holder.
        if (viewType == TYPE_SUMMARY_PRODUCT) {
            if (currentTab.equals("TAB_PURCHASE")) {
                View vRootProductSummary = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_product, parent, false);
                return new vhProductSummary(vRootProductSummary, mActivity, saleOrderInfoModel, isOrderSubDealer);
            } else {
                View vRootProductSummary = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_product_bk, parent, false);
                return new vhProductSummary_bk(vRootProductSummary, mActivity, saleOrderInfoModel, isOrderSubDealer);
            }
        }

        // The cart tab gets the editable bill holder with the payment list; other tabs get the
        // summary bill holder.
        if (viewType == TYPE_SUMMARY_BILL) {
            if (currentTab.equals("TAB_CART")) {
                View vRootBill = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_result_bill, parent, false);
                return new vhBill(vRootBill, (RecyclerView) parent, arLstCVTypePayment, mActivity, new vhBill.onUpdateBill() {
                    @Override
                    public void onUpdate(CartModel cartModel) {

                    }
                });
            } else {
                View vRootBill = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summay_bill, parent, false);
                return new vhBillSummary(vRootBill, arLstCVTypePayment, mActivity);
            }
        }

        if (viewType == TYPE_SUMMARY_CUSTOMER) {
            View vRootCustomerSummary = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_customer, parent, false);
            return new vhCustomerSummary(vRootCustomerSummary, mActivity);
        }

        if (viewType == TYPE_SUMMARY_SHIPPING_ADDRESS) {
            View vRootShippingAddressSummary = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_shipping, parent, false);
            // Tapping an image in the shipping row opens activityZoomPic with the image URL under
            // the "url_report" extra.
            return new vhShippingAddressSummary(vRootShippingAddressSummary, mActivity, new vhShippingAddressSummary.onClickImage() {
                @Override
                public void onZoom(String url) {
                    Intent in = new Intent(mActivity, activityZoomPic.class);
                    in.putExtra("url_report", url);
                    mActivity.startActivity(in);
                }
            });
        }

        // vhSaleInfo is the inner holder declared at the end of this class.
        if (viewType == TYPE_SALE_INFO) {
            View vRootSaleInfoSummary = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sale_info, parent, false);
            return new vhSaleInfo(vRootSaleInfoSummary);
        }

        if (viewType == TYPE_ORDER_TRANSACTION_LIST) {
            View vRootOrderTransactionSummary = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_order_transaction_list, parent, false);
            return new vhOrderTransactionList(vRootOrderTransactionSummary, mActivity);
        }
        // Unknown view types, including -1, produce no holder.
        return null;
    }

    /**
     * Binds phone rows. Positions follow the layout of getItemViewType, plus n + 4 for the
     * order-transaction list.
     */
    private void blindMobile(int position, RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // The product holder type chosen here by tab must match onCreateViewHolder; for example
        // TAB_PURCHASE expects vhProductSummary.
        if (position <= cartModel.arLstProductModel.size() - 1) {
            if (currentTab.equals("TAB_CART")) {
                ((vhProductNew) holder).bindData(cartModel, position, holder);
            } else {
                if (currentTab.equals("TAB_PURCHASE")) {
                    ((vhProductSummary) holder).blindData(cartModel, position, holder, isOrderSubDealer,false);
                    ((vhProductSummary) holder).setSaleOrderGUID(SalesOrderGUID);
                } else {
                    ((vhProductSummary_bk) holder).blindData(cartModel, position, holder, isOrderSubDealer,false);
                    ((vhProductSummary_bk) holder).setSaleOrderGUID(SalesOrderGUID);
                }
            }
        } else if (position == cartModel.arLstProductModel.size() - 1 + 1) {
            // Same tab split as onCreateViewHolder: vhBill for the cart and vhBillSummary
            // otherwise, both filled from cartModel.
            if (currentTab.equals("TAB_CART")) {
                ((vhBill) holder).blindData(cartModel);
            } else {
                ((vhBillSummary) holder).blindData(cartModel);
            }
        } else if (position == cartModel.arLstProductModel.size() - 1 + 2) {
            ((vhCustomerSummary) holder).blindData(ShareData.customerModel);
        } else if (position == cartModel.arLstProductModel.size() - 1 + 3) {
            // isPurchase becomes true for TAB_PURCHASE or TAB_QUOTATION with exact case, and is
            // false for every other tab.
            boolean isPurchase = false;
            if (currentTab.equals("TAB_PURCHASE")) {
                isPurchase = true;
            } else if (currentTab.equals("TAB_QUOTATION")) {
                isPurchase = true;
            }
            // Quotations always pass an empty status; other tabs pass SaleOrderStatus when an
            // order is set, and otherwise an empty string.
            if (currentTab.equalsIgnoreCase("TAB_QUOTATION")) {
                ((vhShippingAddressSummary) holder).blindData(ShareData.shippingAddressesModel, isPurchase, "");
            } else {
                if (saleOrderInfoModel == null) {
                    ((vhShippingAddressSummary) holder).blindData(ShareData.shippingAddressesModel, isPurchase, "");
                } else {
                    ((vhShippingAddressSummary) holder).blindData(ShareData.shippingAddressesModel, isPurchase, saleOrderInfoModel.SaleOrderStatus);
                }
            }

        } else if (position == cartModel.arLstProductModel.size() - 1 + 4) {
            // Sale-info row: fills the spinner of sales and the dealer card.
            vhSaleInfo vh = (vhSaleInfo) holder;
            // Setup runs while saleInfoAdapter is null or this holder's spinner does not hold it.
            // Once the spinner holds the adapter, later binds leave it as it is. In the PrompPlus
            // branch no adapter is built, so that branch runs again on each bind.
            if (saleInfoAdapter == null || vh.spnSale.getAdapter() != saleInfoAdapter) {
                // With a null sales list nothing is set up and only an error is logged.
                if (arLstSaleInfo != null) {
                    // The purchase view is read-only: the spinner is disabled with no background,
                    // and its entries come from PurchaseDetailActivity.convertSales.
                    if (currentTab.equals("TAB_PURCHASE")) {
                        vh.spnSale.setEnabled(false);
                        ((Spinner) vh.spnSale).setBackground(null);
                        // Requires mActivity to be a PurchaseDetailActivity whenever the tab is
                        // TAB_PURCHASE.
                        saleInfoAdapter = utils.getAdapter(((Spinner) vh.spnSale), ((PurchaseDetailActivity) mActivity).convertSales());
                        if (dealerInfo != null) {
                            // The dealer card joins name, address and a labelled mobile number on
                            // three lines.
                            String sDealer = dealerInfo.DealerName
                                    + "\n" + dealerInfo.DealerAddress
                                    + "\n" + "เบอร์โทรศัพท์: " + dealerInfo.DealerMobileNo;
                            vh.tvDealer.setText(sDealer);
                            vh.cvDealer.setVisibility(View.VISIBLE);
                        } else {
                            vh.cvDealer.setVisibility(View.GONE);
                        }
                    } else {
                        // In this branch saleInfoAdapter is not assigned, so setAdapter below
                        // receives whatever value it already holds, possibly null, and the sale
                        // card is hidden when a dealer is shown.
                        if (((BaseOnActivity) mActivity).isPrompPlus()) {
                            if (dealerInfo != null) {
                                String sDealer = dealerInfo.DealerName
                                        + "\n" + dealerInfo.DealerAddress
                                        + "\n" + "เบอร์โทรศัพท์: " + dealerInfo.DealerMobileNo;
                                vh.tvDealer.setText(sDealer);
                                vh.cvDealer.setVisibility(View.VISIBLE);
                                vh.cvSale.setVisibility(View.GONE);

                            } else {
                                vh.cvDealer.setVisibility(View.GONE);
                            }
                        } else {
                            // Other tabs hide the dealer card, enable the spinner and build its
                            // adapter from SummarizeOrderActivity.convertSales, so mActivity must
                            // be that activity here.
                            vh.cvDealer.setVisibility(View.GONE);
                            vh.spnSale.setEnabled(true);
                            saleInfoAdapter = utils.getAdapter(((Spinner) vh.spnSale), ((SummarizeOrderActivity) mActivity).convertSales());

                        }
                    }
                    // The spinner is given the adapter before the selection is restored, because
                    // setSelection works on the adapter's positions.
                    vh.spnSale.setAdapter(saleInfoAdapter);
                    // Finds the first entry whose SaleGUID matches the cart's sale; for GUIDs [A,
                    // B, B] and cart sale B this gives 1. With no cart sale the loop body never
                    // runs and the value stays -1.
                    int selectedSale = -1;
                    for (int i = 0; ShareData.cartModel.saleInfoModel != null && i < arLstSaleInfo.size(); i++) {
                        if (selectedSale < 0 && TextUtils.equals(arLstSaleInfo.get(i).SaleGUID, ShareData.cartModel.saleInfoModel.SaleGUID)) {
                            selectedSale = i;
                        }
                    }
                    // The selection is left unchanged when there is no adapter or no match.
                    if (saleInfoAdapter != null && selectedSale >= 0) {
                        vh.spnSale.setSelection(selectedSale);
                    }
                    // Each setup installs a fresh listener that closes over the current currentTab
                    // and arLstSaleInfo.
                    vh.spnSale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            // Writes only when the cart already holds a sale and the tab is not
                            // the purchase tab, so a null cart sale stays null.
                            if (ShareData.cartModel.saleInfoModel != null && !currentTab.equals("TAB_PURCHASE")) {
                                ShareData.cartModel.saleInfoModel = arLstSaleInfo.get(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } else {
                    // Logged with an empty tag.
                    Log.e("", "sales== null");
                }
            }

        } else if (position == cartModel.arLstProductModel.size() - 1 + 5) {
            ((vhOrderTransactionList) holder).blindData(arLstOrderTransactionList, isShowOrderTransaction);
        }
    }

    /**
     * Binds tablet rows: products, then customer at n and shipping at n + 1, matching
     * getItemViewType. The shipping status rules are the same as in blindMobile.
     */
    private void blindTablet(int position, RecyclerView.ViewHolder holder) {
        if (position <= cartModel.arLstProductModel.size() - 1) {
            if (currentTab.equals("TAB_CART")) {
                ((vhProductNew) holder).bindData(cartModel, position, holder);
            } else {
                if (currentTab.equals("TAB_PURCHASE")) {
                    ((vhProductSummary) holder).blindData(cartModel, position, holder, isOrderSubDealer,true);
                    ((vhProductSummary) holder).setSaleOrderGUID(SalesOrderGUID);
                } else {
                    ((vhProductSummary_bk) holder).blindData(cartModel, position, holder, isOrderSubDealer,true);
                }
            }
        } else if (position == cartModel.arLstProductModel.size() - 1 + 1) {
            ((vhCustomerSummary) holder).blindData(ShareData.customerModel);
        } else if (position == cartModel.arLstProductModel.size() - 1 + 2) {
            boolean isPurchase = false;
            if (currentTab.equals("TAB_PURCHASE")) {
                isPurchase = true;
            } else if (currentTab.equals("TAB_QUOTATION")) {
                isPurchase = true;
            }
            if (currentTab.equalsIgnoreCase("TAB_QUOTATION")) {
                ((vhShippingAddressSummary) holder).blindData(ShareData.shippingAddressesModel, isPurchase, "");
            } else {
                if (saleOrderInfoModel == null) {
                    ((vhShippingAddressSummary) holder).blindData(ShareData.shippingAddressesModel, isPurchase, "");
                } else {
                    ((vhShippingAddressSummary) holder).blindData(ShareData.shippingAddressesModel, isPurchase, saleOrderInfoModel.SaleOrderStatus);
                }
            }
        }

    }

    /**
     * Chooses the tablet or phone bind path through the activity's isTablet.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // With no products nothing is bound. For example, a phone cart tab with n = 0 still counts
        // 1 row, which getItemViewType maps to the bill type, but that row stays unbound.
        if (cartModel.arLstProductModel.size() == 0) {
            return;
        }
        if (((BaseOnActivity) mActivity).isTablet()) {
            blindTablet(position, holder);
        } else {
            blindMobile(position, holder);
        }
    }

    /**
     * Counts must match the positions the bind helpers handle. A tablet shows n, or n + 2 outside
     * the cart tab; a phone shows n + 1 in the cart tab, n + 3 for quotations and n + 4 otherwise.
     */
    @Override
    public int getItemCount() {
        if (((BaseOnActivity) mActivity).isTablet()) {
            if (currentTab.equals("TAB_CART")) {
                return cartModel.arLstProductModel.size();
            } else
                return cartModel.arLstProductModel.size() + 2;
        }
        // The cart tab shows only products plus the bill row.
        if (currentTab.equals("TAB_CART")) {
            return cartModel.arLstProductModel.size() + 1;
        }
        // Quotations stop after the shipping row at n + 2, so there is no sale row.
        if (currentTab.equalsIgnoreCase("TAB_QUOTATION")) {
            return cartModel.arLstProductModel.size() + 3;
        }
        // The purchase tab and the remaining branches all return n + 4, which ends at the
        // sale-info row at n + 3.
        if (currentTab.equalsIgnoreCase("TAB_PURCHASE")) {
            return cartModel.arLstProductModel.size() + 4;
        }
        if (((BaseOnActivity) mActivity).isPrompPlus()) {
            return cartModel.arLstProductModel.size() + 4;
        }
        return cartModel.arLstProductModel.size() + 4;
    }

    /**
     * Host callbacks; in this adapter only onUpdateBillForTablet and onEmptyCart are invoked, both
     * relayed from the product holder.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, CartModel cartModel, boolean isDeleted);

        void onUpdate(CartModel cartModel);

        void onUpdateBillForTablet(CartModel cartModel);

        void onEmptyCart();

        void onValidate(int sumAmount);
    }

    /**
     * Inner holder for the sale-info row; blindMobile reads its private views directly, which Java
     * permits from the enclosing class.
     */
    public class vhSaleInfo extends RecyclerView.ViewHolder {
        private Spinner spnSale;
        private CardView cvDealer, cvSale;
        private TextView tvDealer;
        vhSaleInfo(View itemView) {
            super(itemView);
            spnSale = itemView.findViewById(R.id.spnSale);
            cvDealer = itemView.findViewById(R.id.cvDealer);
            cvSale = itemView.findViewById(R.id.cvSale);
            tvDealer = itemView.findViewById(R.id.tvDealer);
        }
    }
}
