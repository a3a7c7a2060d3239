/*
 * Turns a list of ProductModel rows into product or recommendation cards in a RecyclerView, each
 * showing stock state, price, promotion badges and an editable amount. setItem loads the list and
 * fills a parallel list of amounts from the shared cart. Each row's TextWatcher keeps that amount
 * list current as the user types, and onBindViewHolder reads it back when a row is rebound. Taps
 * on the card, the add icon and the request button go to an OnItemClickListener. setRecyclerView
 * installs a scroll listener that asks the same listener for more data near the end of the list,
 * and setLoaded re-arms it. The activity must be a BaseOnActivity, because binding and
 * setRecyclerView cast it to ask whether the device is a tablet.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.EditTextCustom;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.RelatedPromotionsModel;
import fenvolix.com.android.object.ShareData;
import fenvolix.com.android.object.utils;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private Activity mActivity = null;
    /**
     * Rows on screen. setItem stores the caller's list by reference, so the add-icon click writes
     * amounts into objects the caller also holds.
     */
    private ArrayList<ProductModel> arrLstItem = new ArrayList<>();
    /**
     * Amount shown in each row's field, kept index-aligned with arrLstItem. setItem rebuilds it
     * and the row watchers overwrite entries, so a row scrolled away and back shows the amount
     * last typed.
     */
    private ArrayList<Integer> arrAmount = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener = null;
    private Resources mResource = null;
    /**
     * Chooses the layout in onCreateViewHolder and whether the amount field selects all on focus.
     * Set it before holders are created, since a created holder keeps the layout it was inflated
     * with.
     */
    private boolean isRecommend = false;

    /**
     * Rows from the end at which a load starts: with 20 items and the last visible at position 15,
     * 20 <= 15 + 5, so onLoadMore fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the onLoadMore call until the caller calls setLoaded, so a burst of scroll events
     * sends a single load request.
     */
    private boolean isLoading;

    private RecyclerView recyclerView;
    public ArrayList<Bitmap> arLstBitmap = new ArrayList<>();


    /**
     * The activity is kept for drawables and for the tablet check, which casts it to
     * BaseOnActivity.
     */
    public ProductAdapter(Activity mActivity) {
        this.mActivity = mActivity;
        mResource = this.mActivity.getApplicationContext().getResources();
    }

    /**
     * Leaves mActivity null, so setActivity must be called before any row is bound or
     * setRecyclerView is used.
     */
    ProductAdapter(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    // Percent-encodes only the last path segment (file name) of the URL
    private static String getEncodeUrl(String url) {
        // Example: "img/c d.jpg" splits to the last segment "c d.jpg". URLEncoder gives "c+d.jpg",
        // and the plus becomes "%20" because URLEncoder uses form encoding, where a space is
        // written as plus. The prefix "img/" is then joined back on, giving "img/c%20d.jpg".
        try {
            String[] name = url.split("/");
            String encodeName = URLEncoder.encode(name[name.length - 1], "utf-8");
            encodeName = encodeName.replace("+", "%20");
            String encode = url.replace(name[name.length - 1], "");
            Log.e("", "encode = " + (encode + encodeName));
            return encode + encodeName;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty result hides the tablet discount frame in onBindViewHolder.
        return "";
    }

    public void isRecommend(Boolean check) {
        isRecommend = check;
    }

    public void setListenerItemClick(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Does not notify the adapter, so the caller must trigger a refresh after swapping the list.
     */
    public void setItem(ArrayList<ProductModel> arrLstItem) {
        this.arrLstItem = arrLstItem;
        arrAmount.clear();
        // Seeds each amount from the cart: a product already in the cart shows its cart quantity,
        // any other product starts at 1.
        for (int i = 0; i < this.arrLstItem.size(); i++) {
            arrAmount.add(getAmount(this.arrLstItem.get(i)));
        }
    }

    // Amount already in the cart for this product, or 1 if it is not in the cart
    private int getAmount(ProductModel model) {
        ArrayList<ProductModel> items = ShareData.cartModel.arLstProductModel;
        // Linear scan that matches the cart entry's productGUID against the listed model's id. The
        // first match wins, so setItem costs list size times cart size comparisons.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).productGUID.equals(model.id)) {
                return items.get(i).amount;
            }
        }
        return 1;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // The layout manager must already be attached, and it must be a GridLayoutManager on
        // tablets and a LinearLayoutManager otherwise, or the cast throws ClassCastException.
        if (((BaseOnActivity) mActivity).isTablet()) {
            final GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The manager is captured once, so if none was attached when setRecyclerView
                    // ran, this listener never requests more data.
                    if (linearLayoutManager == null) {
                        return;
                    }
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Called without a null check, so a listener must be set before the list
                        // can scroll near its end.
                        mOnItemClickListener.onLoadMore();
                        isLoading = true;
                    }
                }
            });
        } else {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Same paging logic as the tablet branch, for a linear list.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (linearLayoutManager == null) {
                        return;
                    }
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
     * Call after new rows have been appended, so the next approach to the end can trigger
     * onLoadMore again. Without it no further load is requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (this.isRecommend) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        }
        // Each holder gets its own watcher, attached once in the ViewHolder constructor. Binding
        // only moves that watcher's position.
        return new ViewHolder(view, new MyCustomEditTextListener());

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (arrLstItem.size() == 0) {
            return;
        }
        // Holders are recycled and keep the previous row's view state, so each visibility set here
        // is set on every path.
        if (arrLstItem.get(position).IsChangFamilyPromote) {
            viewHolder.ivChangFamily.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivChangFamily.setVisibility(View.GONE);
        }
        viewHolder.ivProduct.setVisibility(View.VISIBLE);
        viewHolder.tvNameProduct.setText(arrLstItem.get(position).nameProduct);
        viewHolder.tvPriceProduct.setText(arrLstItem.get(position).price + " " + "บาท");
        // A stock of zero or below shows the sold-out state with the queue button, whose CardView
        // parent is shown and hidden together with it.
        if (arrLstItem.get(position).amountStock <= 0) {
            viewHolder.ivTypeProduct.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_cart_sold));
            viewHolder.tvAmountStock.setText("สินค้าหมด");
            viewHolder.btnRequestProduct.setText("เข้าคิวรอสินค้า");
            viewHolder.btnRequestProduct.setVisibility(View.VISIBLE);
            ((CardView) (viewHolder.btnRequestProduct.getParent())).setVisibility(View.VISIBLE);
            viewHolder.ivTypeProduct.setVisibility(View.GONE);
            viewHolder.ivBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivBadge.setVisibility(View.GONE);
            viewHolder.btnRequestProduct.setVisibility(View.GONE);
            ((CardView) (viewHolder.btnRequestProduct.getParent())).setVisibility(View.GONE);
            viewHolder.ivTypeProduct.setVisibility(View.VISIBLE);

            // IsCheckStock decides whether the stock count appears before the unit. When it is
            // false only the unit text is shown.
            if (arrLstItem.get(position).IsCheckStock()) {
                viewHolder.tvAmountStock.setText(utils.convertToCurrency(arrLstItem.get(position).amountStock)
                        + " "
                        + arrLstItem.get(position).unit);
            } else {
                viewHolder.tvAmountStock.setText(" "
                        + arrLstItem.get(position).unit);
            }
        }
        // The product type overrides the stock-based state above. Type 1 forces the add-to-cart
        // state even when amountStock is 0, type 3 forces sold-out with the out-of-stock badge,
        // and type 2 shows the not-for-sale state with "-" as the price. Any other type keeps the
        // stock-based result.
        if (arrLstItem.get(position).getTypeProduct() == 1) {
            viewHolder.ivBadge.setVisibility(View.GONE);
            viewHolder.btnRequestProduct.setVisibility(View.GONE);
            ((CardView) (viewHolder.btnRequestProduct.getParent())).setVisibility(View.GONE);
            viewHolder.llRemainStock.setVisibility(View.VISIBLE);
            viewHolder.ivTypeProduct.setVisibility(View.VISIBLE);
            if (arrLstItem.get(position).IsCheckStock()) {
                viewHolder.tvAmountStock.setText(utils.convertToCurrency(arrLstItem.get(position).amountStock)
                        + " "
                        + arrLstItem.get(position).unit);
            } else {
                viewHolder.tvAmountStock.setText(""
                        + " "
                        + arrLstItem.get(position).unit);
            }
            viewHolder.ivTypeProduct.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_add_cart));
        } else if (arrLstItem.get(position).getTypeProduct() == 3) {
            viewHolder.llRemainStock.setVisibility(View.GONE);
            viewHolder.ivTypeProduct.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_cart_sold));
            viewHolder.tvAmountStock.setText("สินค้าหมด");
            viewHolder.btnRequestProduct.setText("เข้าคิวรอสินค้า");
            viewHolder.btnRequestProduct.setVisibility(View.VISIBLE);
            ((CardView) (viewHolder.btnRequestProduct.getParent())).setVisibility(View.VISIBLE);
            viewHolder.ivTypeProduct.setVisibility(View.GONE);
            viewHolder.ivBadge.setVisibility(View.VISIBLE);
            viewHolder.ivBadge.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.badge_out_stock));
        } else if (arrLstItem.get(position).getTypeProduct() == 2) {
            viewHolder.ivTypeProduct.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_report_product));
            viewHolder.tvPriceProduct.setText("-");
            viewHolder.tvAmountStock.setText("ยังไม่เปิดขาย");
            viewHolder.btnRequestProduct.setText("เแจ้งเพิ่ม");
            viewHolder.btnRequestProduct.setVisibility(View.VISIBLE);
            ((CardView) (viewHolder.btnRequestProduct.getParent())).setVisibility(View.VISIBLE);
            viewHolder.ivTypeProduct.setVisibility(View.GONE);
            viewHolder.ivBadge.setVisibility(View.VISIBLE);
            viewHolder.ivBadge.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.badge_not_sale));
            viewHolder.llRemainStock.setVisibility(View.GONE);
            viewHolder.ivTypeProduct.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_cart_sold));
        }

        RelatedPromotionsModel relatedPromotionsModel = arrLstItem.get(position).relatedPromotionsModel;
        String encode = getEncodeUrl(arrLstItem.get(position).image);
        if (relatedPromotionsModel != null) {
            // A discount price of 0 means no discount shown. Tablets use INVISIBLE, which keeps
            // the view's space in the grid cell, while phones use GONE, which removes it.
            if (relatedPromotionsModel.displayDiscountPrice == 0) {
                if (((BaseOnActivity) mActivity).isTablet()) {
                    viewHolder.llDisplayDiscountPrice.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.llDisplayDiscountPrice.setVisibility(View.GONE);
                }
            } else {
                // The discounted price takes the main price text and the original price moves to
                // the struck-through line. Example: price 120 with discount 100 shows 100 as the
                // price and 120 struck out.
                viewHolder.tvPriceProduct.setText(utils.convertToCurrency(relatedPromotionsModel.displayDiscountPrice) + " " + "บาท");
                viewHolder.tvPriceProduct.setVisibility(View.VISIBLE);
                // OR-ing the flag keeps the view's other paint flags intact.
                viewHolder.tvDisplayDiscountPrice.setPaintFlags(viewHolder.tvDisplayDiscountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.tvDisplayDiscountPrice.setText(arrLstItem.get(position).price + " " + "บาท");
                viewHolder.llDisplayDiscountPrice.setVisibility(View.VISIBLE);
            }
            if (arrLstItem.get(position).relatedPromotionsModel.IsShowPromotionTag) {
                viewHolder.ivBadgePromotion.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivBadgePromotion.setVisibility(View.INVISIBLE);
            }
            if (arrLstItem.get(position).relatedPromotionsModel.IsShowDiscountTag) {
                viewHolder.tvDiscount.setText(relatedPromotionsModel.displayPercentTextDiscount);
                viewHolder.tvDiscount.setVisibility(View.VISIBLE);
                viewHolder.flBadeDiscount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.flBadeDiscount.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without a promotion, tablets show the discount frame only when the encoded image URL
            // is non-empty. Phones collapse it.
            if (((BaseOnActivity) mActivity).isTablet()) {
                if (TextUtils.isEmpty(encode)) {
                    viewHolder.flDiscount.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.flDiscount.setVisibility(View.VISIBLE);
                }
                viewHolder.llDisplayDiscountPrice.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.flDiscount.setVisibility(View.GONE);
                viewHolder.llDisplayDiscountPrice.setVisibility(View.GONE);
            }
            viewHolder.flBadeDiscount.setVisibility(View.INVISIBLE);
            viewHolder.ivBadgePromotion.setVisibility(View.INVISIBLE);
        }

        // Always true here, because an empty list returned at the top of the method.
        if (arrLstItem.size() > 0) {
            // Loads the raw image URL, not the encoded one, and turns on logging for the returned
            // Picasso instance.
            PicassoTrustAll.download(viewHolder.ivProduct.getContext(),
                    arrLstItem.get(position).image,
                    viewHolder.ivProduct).setLoggingEnabled(true);
            // The field is hidden, but it still gets the position and encoded URL as text.
            viewHolder.tvUrl.setVisibility(View.GONE);
            viewHolder.tvUrl.setText("index = " + position + "\n" + " url = " + encode);
        }

        // The click listeners capture the position this row was bound at.
        viewHolder.ivTypeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    ProductModel model = arrLstItem.get(position);
                    int amount = 0;
                    // An empty field sends amount 0. Otherwise the text is parsed, and
                    // Integer.valueOf throws NumberFormatException on non-numeric text.
                    if (TextUtils.isEmpty(viewHolder.edtAmount.getText().toString())) {
                        model.amount = 0;
                        amount = 0;
                    } else {
                        amount = Integer.valueOf(viewHolder.edtAmount.getText().toString());
                        model.amount = Integer.valueOf(viewHolder.edtAmount.getText().toString());
                    }
                    arrLstItem.set(position, model);
                    // Writing the number back normalises the field, so "007" becomes "7", and the
                    // row watcher stores it in arrAmount.
                    viewHolder.edtAmount.setText("" + model.amount);
                    viewHolder.edtAmount.clearWatcher();
                    viewHolder.edtAmount.addWatcher();
                    mOnItemClickListener.onAddItem(view, position, arrLstItem.get(position), amount);
                }
            }
        });

        // A card tap always asks for the detail view, passing true for isShowDetail.
        viewHolder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, arrLstItem.get(position), true);
                }
            }
        });

        viewHolder.btnRequestProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onRequestItem(view, position, arrLstItem.get(position));
                }
            }
        });

        // The label follows IsCheckStock, matching whether the stock count or only the unit is
        // shown above.
        if (arrLstItem.get(position).IsCheckStock()) {
            viewHolder.tvTopicStock.setText("คงเหลือในสต๊อค");
        } else {
            viewHolder.tvTopicStock.setText("หน่วยขาย");
        }

        // A null or blank conversion text hides the line. Trimming makes whitespace-only text
        // count as blank.
        if (arrLstItem.get(position).SaleUnitConvertText != null) {
            String text = arrLstItem.get(position).SaleUnitConvertText.trim();
            viewHolder.tvSaleUnitConvertText.setText(text);
            if (TextUtils.isEmpty(text)) {
                viewHolder.tvSaleUnitConvertText.setVisibility(View.GONE);
            } else {
                viewHolder.tvSaleUnitConvertText.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.tvSaleUnitConvertText.setVisibility(View.GONE);
        }

        // The watcher must learn this row's position before the setText below. setText fires
        // onTextChanged, and without this step the amount would be written into the slot of the
        // row this holder showed before.
        viewHolder.myCustomEditTextListener.updatePosition(viewHolder.getAdapterPosition());
        // Restores the amount kept for this row, whether seeded from the cart or typed earlier.
        viewHolder.edtAmount.setText("" + String.valueOf(arrAmount.get(position)));
        viewHolder.edtAmount.clearWatcher();
        viewHolder.edtAmount.addWatcher();
        if (isRecommend) {
            // Recommendation rows select the whole amount on focus, so typing replaces the number
            // instead of appending to it.
            viewHolder.edtAmount.setFocusListener(new EditTextCustom.FocusListener() {
                @Override
                public void onFocus() {

                    viewHolder.edtAmount.selectAll();
                }


            });


        }
    }

    @Override
    public int getItemCount() {
        return arrLstItem.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivProduct;
        private ImageView ivTypeProduct;
        private ImageView ivBadge;
        private ImageView ivChangFamily;
        private TextView tvAmountStock;
        private TextView tvNameProduct;
        private TextView tvPriceProduct;
        private TextView tvDiscount;
        private TextView tvUrl;
        private TextView tvDisplayDiscountPrice;
        private Button btnRequestProduct;
        private LinearLayout llRemainStock;
        public MyCustomEditTextListener myCustomEditTextListener;
        private LinearLayout llRoot;
        private LinearLayout llDisplayDiscountPrice;
        private FrameLayout flDiscount;
        private FrameLayout flBadeDiscount;
        private TextView tvTopicStock;
        private TextView tvSaleUnitConvertText;
        private ImageView ivBadgePromotion;
        private ImageView ivBadgeDiscount;
        private TextView tvBadgePromotion;

        private EditTextCustom edtAmount;
        private LinearLayout llAmount;

        ViewHolder(View view, MyCustomEditTextListener myCustomEditTextListener) {
            super(view);
            ivProduct = (ImageView) view.findViewById(R.id.ivProduct);
            ivTypeProduct = (ImageView) view.findViewById(R.id.ivTypeProduct);
            ivBadge = (ImageView) view.findViewById(R.id.ivBadge);
            tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
            tvUrl = (TextView) view.findViewById(R.id.tvUrl);
            tvDisplayDiscountPrice = (TextView) view.findViewById(R.id.tvDisplayDiscountPrice);
            tvTopicStock = (TextView) view.findViewById(R.id.tvTopicStock);
            tvSaleUnitConvertText = (TextView) view.findViewById(R.id.tvSaleUnitConvertText);
            ivBadgePromotion = (ImageView) view.findViewById(R.id.ivBadgePromotion);
            ivChangFamily = (ImageView) view.findViewById(R.id.ivChangFamily);
            tvAmountStock = (TextView) view.findViewById(R.id.tvAmountStock);
            tvNameProduct = (TextView) view.findViewById(R.id.tvNameProduct);
            tvPriceProduct = (TextView) view.findViewById(R.id.tvPriceProduct);
            btnRequestProduct = (Button) view.findViewById(R.id.btnRequestProduct);
            llRemainStock = (LinearLayout) view.findViewById(R.id.llRemainStock);
            llRoot = (LinearLayout) view.findViewById(R.id.llRoot);
            llDisplayDiscountPrice = (LinearLayout) view.findViewById(R.id.llDisplayDiscountPrice);
            flDiscount = (FrameLayout) view.findViewById(R.id.flDiscount);
            flBadeDiscount = (FrameLayout) view.findViewById(R.id.flBadeDiscount);

            edtAmount = (EditTextCustom) view.findViewById(R.id.edtAmount);
            llAmount = (LinearLayout) view.findViewById(R.id.llAmount);

            this.myCustomEditTextListener = myCustomEditTextListener;

            // The watcher stays attached for the holder's lifetime. Rebinding reuses it by
            // updating its position.
            edtAmount.addTextChangedListener(myCustomEditTextListener);
        }
    }

    /**
     * onItemClick comes from the card, onAddItem from the add icon, onRequestItem from the request
     * button, and onLoadMore from the scroll listener.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ProductModel model, boolean isShowDetail);

        void onAddAmount(View v, int position, ProductModel item);

        /**
         * requestAccount receives the parsed field amount, or 0 when the field is empty.
         */
        void onAddItem(View view, int position, ProductModel item, int requestAccount);

        void onRequestItem(View view, int position, ProductModel item);

        void onLoadMore();
    }

    // Keeps the typed amount of the bound row in arrAmount
    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * Index into arrAmount that typed text is stored to, updated on every bind.
         */
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field leaves the last stored amount unchanged. For example, a stored 3
            // stays 3 after the text is deleted, so a rebind shows 3 again.
            if (!TextUtils.isEmpty(s.toString())) {
                // Integer.valueOf throws NumberFormatException if the text is not a whole number.
                arrAmount.set(position, Integer.valueOf(s.toString()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no op
        }
    }

}
