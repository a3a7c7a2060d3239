/*
 * Shows up to three vertically stacked sections in a RecyclerView: a looping banner pager, a
 * "regularly" product ranking and a "recommend" product ranking. The caller sets the banner list
 * and the two ranking models, then calls getItemCount, which counts one row per section that has
 * content. getTypeByPosition works out each row's section from which earlier sections exist. Each
 * ranking row gets its own nested ProductAdapter, wired through a ProductImplement to a
 * ProgressDialog that all ranking rows share. Banner and "view all" taps go to the
 * OnItemClickListener, page changes go to the ViewPagerListener, and cart changes are posted on
 * the default EventBus.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.BaseObject.HeightWrappingViewPager;
import fenvolix.com.android.EventBusCustom.UpdateCartEvent;
import fenvolix.com.android.Implement.ProductImplement;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;
import fenvolix.com.android.model.ProductCategoryListModel;
import fenvolix.com.android.model.ProductModel;
import fenvolix.com.android.model.ProductRankRecommendModel;
import fenvolix.com.android.model.ProductRankRegularlyModel;

/**
 * Rows come in a fixed order: banner first, then regularly, then recommend. A section that has no
 * content takes no row, so the positions of later sections move up.
 */
public class ProductCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. The value 0 is used for a position that matches
     * no section.
     */
    private final int TYPE_BANNER = 1;
    private final int TYPE_REGULARLY = 2;
    private final int TYPE_RECOMMEND = 3;

    /**
     * Set only by the public constructor. Binding uses it for dialogs, nested adapters, image
     * loading, indicator views and starting activities.
     */
    private Activity mActivity = null;
    private OnItemClickListener mOnItemClickListener;
    private ViewPagerListener vpListener;
    /**
     * Never null: setBanner turns a null argument into an empty list. It also sets how many
     * indicator dots are drawn.
     */
    private ArrayList<BannerEventModel> arrLstBanner = new ArrayList<>();
    private int widthItem = 0;
    /**
     * Holds the pager from the most recently bound banner row. It stays null until a banner row is
     * bound, so getViewPager and setCurrentPage depend on that bind.
     */
    private HeightWrappingViewPager vpBanner;
    private ProductRankRegularlyModel productRankRegularlyModel;
    private ProductRankRecommendModel productRankRecommendModel;
    /**
     * Created on the first bind of either ranking row, then shared by every ProductImplement this
     * adapter creates.
     */
    private ProgressDialog progressDialog;

    private Resources mResource = null;

    private String tab = "";

    /**
     * Stores the activity and the application's resources along with the click listener.
     */
    public ProductCategoryAdapter(Activity activity,
                                  OnItemClickListener onItemClickListener) {

        mActivity = activity;
        mResource = activity.getApplicationContext().getResources();
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Package-private. It keeps only the listener and leaves the activity and resources unset.
     */
    ProductCategoryAdapter(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Gets the banner pager's current item each time its scroll state changes. This is the raw
     * pager index, which includes the edge pages.
     */
    public interface ViewPagerListener {
        void onPageChange(int position);
    }

    /**
     * Can be set at any time. The page-change callback reads the field when it fires, not when the
     * banner is bound.
     */
    public void setViewPagerListener(ViewPagerListener listener) {
        this.vpListener = listener;
    }


    public void setWidthItem(int widthItem) {
        this.widthItem = widthItem;
    }

    /**
     * Callbacks for banner taps and for the "view all" links of the two ranking sections. Each
     * call site checks for null first, so the listener may be absent.
     */
    public interface OnItemClickListener {

        /**
         * Not called anywhere in this adapter.
         */
        void onSelectCategoryProduct(View view, int position, ProductCategoryListModel model);

        /**
         * Gets the model of the tapped banner, passed on from the ViewPagerAdapter's click
         * callback.
         */
        void onClickBanner(BannerEventModel obj);

        void onClickViewAllProductRankRegularly(ProductRankRegularlyModel productRankRegularlyModel);

        void onClickViewAllProductRankRecommend(ProductRankRecommendModel productRankRecommendModel);
    }

    /**
     * Keeps the caller's list itself, not a copy. Call notifyDataSetChanged afterwards, because
     * the row count and types depend on it.
     */
    public void setBanner(ArrayList<BannerEventModel> arrLst) {
        if (arrLst == null) {
            this.arrLstBanner = new ArrayList<>();
        } else {
            this.arrLstBanner = arrLst;
        }

    }

    /**
     * May be null. getItemCount checks for null before it calls isRecommend.
     */
    public void setProductRankRecommend(ProductRankRecommendModel productRankRecommendModel) {
        this.productRankRecommendModel = productRankRecommendModel;
    }

    public void setProductRankRegularly(ProductRankRegularlyModel productRankRegularlyModel) {
        this.productRankRegularlyModel = productRankRegularlyModel;
    }

    /**
     * True when the model exists and has either at least one product or a non-empty mobile image
     * URL. An image with no products still earns a row.
     */
    private boolean isRankRegularly() {
        if (productRankRegularlyModel != null && (productRankRegularlyModel.arlstProduct.size() > 0 || !TextUtils.isEmpty(productRankRegularlyModel.ImageUrl_Mobile))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isRankRegularly, but without the null check on the model, so callers must make
     * sure the model is set first.
     */
    private boolean isRecommend() {
        if (productRankRecommendModel.arlstProduct.size() > 0 || !TextUtils.isEmpty(productRankRecommendModel.ImageUrl_Mobile)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Worked out again on every call from the current banner list and models, with no caching.
     * Changing any of them without a notify call leaves RecyclerView with stale types.
     */
    @Override
    public int getItemViewType(int position) {

        return getTypeByPosition(position);
    }

    /**
     * Handles positions 0 to 2 only, which matches the largest count getItemCount can return. For
     * example, with banners, a regularly model and a recommend model all present, positions 0, 1
     * and 2 give BANNER, REGULARLY and RECOMMEND.
     */
    private int getTypeByPosition(int position) {

        int type = 0;

        // Position 0 takes the first section in order that has content, or 0 when none does.
        if (position == 0) {

            // One row stands for the whole banner list, however many banners it holds.
            if (arrLstBanner.size() > 0) {

                type = TYPE_BANNER;
            } else {
                if (isRankRegularly()) {
                    type = TYPE_REGULARLY;
                } else if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                } else {
                    type = 0;
                }
            }

        } else if (position == 1) {

            // Position 1 recurses to find the type at position 0 and picks the next section after
            // it. With no banners, regularly content and recommend content, position 0 is
            // REGULARLY, so position 1 becomes RECOMMEND.
            int previousPosition = getTypeByPosition(0);
            if (previousPosition == TYPE_BANNER) {

                if (isRankRegularly()) {
                    type = TYPE_REGULARLY;
                } else if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                }
            } else if (previousPosition == TYPE_REGULARLY) {
                if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                } else {
                    type = 0;
                }

            } else if (previousPosition == TYPE_RECOMMEND) {
                if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                } else {
                    type = 0;
                }
            }


        } else if (position == 2) {

            // Position 2 repeats the same step from the type at position 1. With all three
            // sections present, position 1 is REGULARLY, so position 2 is RECOMMEND.
            int previousPosition = getTypeByPosition(1);
            if (previousPosition == TYPE_BANNER) {

                if (isRankRegularly()) {
                    type = TYPE_REGULARLY;
                } else if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                }
            } else if (previousPosition == TYPE_REGULARLY) {
                if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                } else {
                    type = 0;
                }

            } else if (previousPosition == TYPE_RECOMMEND) {
                if (isRecommend()) {
                    type = TYPE_RECOMMEND;
                } else {
                    type = 0;
                }
            }
        }

        return type;
    }


    /**
     * Inflates one layout per section type. Holders are only reused within the same type, so each
     * bind branch can cast the holder safely.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vhCategoryList;

        if (viewType == TYPE_BANNER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
            vhCategoryList = new WallViewHolder(v);
        } else if (viewType == TYPE_REGULARLY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_rank_regularly, parent, false);
            vhCategoryList = new vhProductRankRegularly(v);
        } else if (viewType == TYPE_RECOMMEND) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_rank_recommded, parent, false);
            vhCategoryList = new vhProductRankRecommend(v);
        } else {
            vhCategoryList = null;
        }

        return vhCategoryList;
    }

    /**
     * getItemViewType is evaluated again in each branch, and each evaluation reruns the position
     * logic.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_BANNER) {
            // Guard for an empty banner list. In that case getTypeByPosition would not give BANNER
            // anyway.
            if (arrLstBanner.size() == 0) {
                return;
            }
            WallViewHolder vhProductcategory = (WallViewHolder) holder;
            initializeViews(arrLstBanner, vhProductcategory);
        } else if (getItemViewType(position) == TYPE_REGULARLY) {

            vhProductRankRegularly vh = (vhProductRankRegularly) holder;

            // Created lazily because it needs the activity. It is shared by both ranking sections
            // and kept across rebinds.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mActivity);
            }

            // Each bind builds a new ProductImplement and ProductAdapter, so the nested list
            // always shows the current model. Its product callbacks are forwarded straight to the
            // ProductImplement.
            ProductImplement productImplement = new ProductImplement();
            ProductAdapter adapter = new ProductAdapter(new ProductAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, ProductModel obj, boolean saleOut) {
                    productImplement.onItemClick(view, position, obj, saleOut);
                }

                @Override
                public void onRequestItem(View view, int position, ProductModel obj) {
                    productImplement.onRequestItem(view, position, obj);
                }

                @Override
                public void onAddItem(View view, int position, ProductModel obj, int mode) {
                    productImplement.onAddItem(view, position, obj, mode);
                }

                @Override
                public void onAddAmount(View view, int position, ProductModel obj) {
                    productImplement.onAddAmount(view, position, obj);
                }

                @Override
                public void onLoadMore() {
                    productImplement.onLoadMore();
                }
            });

            productImplement.setActivity(mActivity);
            productImplement.setProgressDialog(progressDialog);
            // The label passed here is also put into each detail-product intent as "origin_ga",
            // which tags which section the user opened the product from.
            productImplement.setProductImplementListener("Regulary Product", new ProductImplement.ProductImplementListener() {
                @Override
                public void onStartDetailProductActivity(Intent intent) {
                    intent.putExtra("origin_ga", "Regulary Product");
                    mActivity.startActivity(intent);
                }

                @Override
                public void onUpdateBadge() {
                    // Cart-affecting actions in the nested list end up posting an UpdateCartEvent
                    // through updateBadge.
                    updateBadge();
                }

                @Override
                public void onUpdateItemInAdapter() {

                }
            });


            adapter.isRecommend(true);
            adapter.setActivity(mActivity);
            // Hands the model's product list to the nested adapter. The "view all" link and the
            // container visibility below read the same model.
            adapter.setItem(productRankRegularlyModel.arlstProduct);

            vh.recycleView.setAdapter(adapter);
            RecyclerView.LayoutManager recyclerViewLayoutManager;
            if (BaseOnActivity.getInstance().isTablet()) {
                //set grid 3 columns
                recyclerViewLayoutManager = new GridLayoutManager(mActivity, 3);
            } else {

                //set list 1 columns
                recyclerViewLayoutManager = new GridLayoutManager(mActivity, 1);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(vh.recycleView.getContext(), ((GridLayoutManager) recyclerViewLayoutManager).getOrientation());
                // The holder's RecyclerView is reused across binds, so adding the divider only
                // when no decoration exists keeps dividers from piling up.
                if (vh.recycleView.getItemDecorationCount() == 0) {
                    vh.recycleView.addItemDecoration(dividerItemDecoration);
                }
            }

            vh.recycleView.setLayoutManager(recyclerViewLayoutManager);
            // The adapter and layout manager are replaced on every bind, and this refreshes the
            // new adapter with the items just set.
            adapter.notifyDataSetChanged();


            // The click reads the field when it happens, so it passes whatever regularly model is
            // current at that moment.
            vh.llRootViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClickViewAllProductRankRegularly(productRankRegularlyModel);
                    }
                }
            });

            // Shows "view all" only when the server says there are more items than are first
            // displayed. For example, 4 shown of 10 total shows it, and 10 of 10 hides it.
            if (productRankRegularlyModel.ItemFirstDisplayCount >= productRankRegularlyModel.ItemTotalCount) {
                vh.llRootViewAll.setVisibility(View.GONE);
            } else {
                vh.llRootViewAll.setVisibility(View.VISIBLE);
            }

            // An empty mobile image URL hides the header image. The download below still runs with
            // that URL.
            if (TextUtils.isEmpty(productRankRegularlyModel.ImageUrl_Mobile)) {
                vh.ivProductRankRegularly.setVisibility(View.GONE);
            } else {
                vh.ivProductRankRegularly.setVisibility(View.VISIBLE);
            }
            PicassoTrustAll.download(mActivity, productRankRegularlyModel.ImageUrl_Mobile, vh.ivProductRankRegularly);

            // The container with the title and the nested list is shown only when there is at
            // least one product and a non-empty title, even though the row itself may exist for an
            // image alone.
            if (productRankRegularlyModel.arlstProduct.size() > 0 && !TextUtils.isEmpty(productRankRegularlyModel.Title)) {
                vh.flRootContainerProductRank.setVisibility(View.VISIBLE);
            } else {
                vh.flRootContainerProductRank.setVisibility(View.GONE);
            }

            vh.tvTitle.setText(productRankRegularlyModel.Title);
        } else if (getItemViewType(position) == TYPE_RECOMMEND) {

            // Reuses the ProgressDialog already created by a regularly bind, if there was one.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mActivity);
            }

            vhProductRankRecommend vh = (vhProductRankRecommend) holder;

            // Same wiring as the regularly branch, with a fresh ProductImplement and
            // ProductAdapter on each bind and product callbacks forwarded one-to-one.
            ProductImplement productImplement = new ProductImplement();
            ProductAdapter adapter = new ProductAdapter(new ProductAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position, ProductModel obj, boolean saleOut) {
                    productImplement.onItemClick(view, position, obj, saleOut);
                }

                @Override
                public void onRequestItem(View view, int position, ProductModel obj) {
                    productImplement.onRequestItem(view, position, obj);
                }

                @Override
                public void onAddItem(View view, int position, ProductModel obj, int mode) {
                    productImplement.onAddItem(view, position, obj, mode);
                }

                @Override
                public void onAddAmount(View view, int position, ProductModel obj) {
                    productImplement.onAddAmount(view, position, obj);
                }

                @Override
                public void onLoadMore() {
                    productImplement.onLoadMore();
                }
            });

            productImplement.setActivity(mActivity);
            productImplement.setProgressDialog(progressDialog);
            // "Recommended Product" is both the listener label and the "origin_ga" extra put on
            // detail intents started from this section.
            productImplement.setProductImplementListener("Recommended Product", new ProductImplement.ProductImplementListener() {
                @Override
                public void onStartDetailProductActivity(Intent intent) {
                    intent.putExtra("origin_ga", "Recommended Product");
                    mActivity.startActivity(intent);
                }

                @Override
                public void onUpdateBadge() {
                    updateBadge();
                }

                @Override
                public void onUpdateItemInAdapter() {

                }
            });
            adapter.isRecommend(true);
            adapter.setActivity(mActivity);
            adapter.setItem(productRankRecommendModel.arlstProduct);

            vh.recycleView.setAdapter(adapter);
            RecyclerView.LayoutManager recyclerViewLayoutManager;
            if (BaseOnActivity.getInstance().isTablet()) {
                //set grid 3 columns
                recyclerViewLayoutManager = new GridLayoutManager(mActivity, 3);
            } else {

                //set list 1 columns
                recyclerViewLayoutManager = new GridLayoutManager(mActivity, 1);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(vh.recycleView.getContext(), ((GridLayoutManager) recyclerViewLayoutManager).getOrientation());
                if (vh.recycleView.getItemDecorationCount() == 0) {
                    vh.recycleView.addItemDecoration(dividerItemDecoration);
                }
            }

            vh.recycleView.setLayoutManager(recyclerViewLayoutManager);

            adapter.notifyDataSetChanged();


            // Same rule as the regularly section: "view all" is hidden once the first display
            // count reaches or passes the total count.
            if (productRankRecommendModel.ItemFirstDisplayCount >= productRankRecommendModel.ItemTotalCount) {
                vh.llRootViewAll.setVisibility(View.GONE);
            } else {
                vh.llRootViewAll.setVisibility(View.VISIBLE);
            }

            vh.llRootViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClickViewAllProductRankRecommend(productRankRecommendModel);
                    }
                }
            });

            // As in the regularly section, the title and list container need both products and a
            // title to be visible.
            if (productRankRecommendModel.arlstProduct.size() > 0 && !TextUtils.isEmpty(productRankRecommendModel.Title)) {
                vh.flRootContainerProductRank.setVisibility(View.VISIBLE);
            } else {
                vh.flRootContainerProductRank.setVisibility(View.GONE);
            }


            vh.tvTitle.setText(productRankRecommendModel.Title);
            if (TextUtils.isEmpty(productRankRecommendModel.ImageUrl_Mobile)) {
                vh.ivProductRankRecommded.setVisibility(View.GONE);
            } else {
                vh.ivProductRankRecommded.setVisibility(View.VISIBLE);
            }


            // Loads the header image into the view, including when the URL is empty and the view
            // has been hidden.
            PicassoTrustAll.download(mActivity, productRankRecommendModel.ImageUrl_Mobile, vh.ivProductRankRecommded);
        }
    }


    /**
     * Initialize viewpager (Banner).
     *
     * @param images     list of banners
     * @param vpCategory view holder containing the viewpager
     */
    private void initializeViews(final List<BannerEventModel> images, RecyclerView.ViewHolder vpCategory) {

        // Keeps a reference to this holder's pager in vpBanner so that setCurrentPage and
        // getViewPager can reach it later.
        WallViewHolder vh = (WallViewHolder) vpCategory;
        vpBanner = vh.viewPager;
        vpBanner.setVisibility(View.VISIBLE);
        // The page logic below treats pager index 0 and index getRealCount()+1 as edge pages that
        // wrap around, while indices 1 to getRealCount() are the real banners.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(images);
        adapter.setOnClickBannerListener(new ViewPagerAdapter.onClickBannerInterface() {
            @Override
            public void onClickBanner(BannerEventModel pos) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onClickBanner(pos);
                }

            }
        });

        vpBanner.setAdapter(adapter);
        // Turning off padding clipping together with zero padding leaves pages drawn edge to edge,
        // with no neighbour preview.
        vpBanner.setClipToPadding(false);

        vpBanner.setPadding(0, 0, 0, 0);
        // Starts on index 1, the first real banner, so the user can swipe back onto edge page 0
        // straight away.
        vpBanner.setCurrentItem(1);

        vpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The pager index to jump to once scrolling settles, or -1 when no wrap is pending.
            // Jumping in onPageSelected itself would cut off the swipe animation.
            private int jumpPosition = -1;

            @Override
            public void onPageScrollStateChanged(int state) {

                // Once the scroll is idle, moves without animation from the edge page to its
                // matching real page, which makes the loop look seamless.
                if (state == ViewPager.SCROLL_STATE_IDLE && jumpPosition >= 0) {
                    vpBanner.setCurrentItem(jumpPosition, false);
                    jumpPosition = -1;
                }
                // Fires on every scroll-state change, so after a wrap the listener sees the index
                // the pager jumped to.
                if(vpListener != null){
                    vpListener.onPageChange(vpBanner.getCurrentItem());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Maps pager index to dot index. With 3 real banners, index 0 lights dot 2 and
                // queues a jump to 3, index 4 lights dot 0 and queues a jump to 1, and index 2
                // lights dot 1.
                if (position == 0) {
                    jumpPosition = adapter.getRealCount();
                    setActiveIndicator((WallViewHolder) vpCategory, adapter.getRealCount() - 1);
                } else if (position == adapter.getRealCount() + 1) {
                    jumpPosition = 1;
                    setActiveIndicator((WallViewHolder) vpCategory, 0);
                } else {
                    setActiveIndicator((WallViewHolder) vpCategory, position - 1);
                }
            }
        });
        // Lights the first dot to match the starting index of 1.
        setActiveIndicator((WallViewHolder) vpCategory, 0);
    }

    /**
     * Returns null until a banner row has been bound.
     */
    public ViewPager getViewPager() {
        return vpBanner;
    }


    /**
     * The page is a raw pager index, so 1 is the first real banner and 0 or getRealCount()+1 are
     * edge pages.
     */
    public void setCurrentPage(int page) {
        if (vpBanner != null) {
            vpBanner.setCurrentItem(page, true);
        }
    }

    /**
     * Set dots.
     *
     * @param viewPagerCategory view holder containing the viewpager
     * @param nIndex            position of pager
     */
    private void setActiveIndicator(WallViewHolder viewPagerCategory, int nIndex) {

        // Rebuilds all dots from scratch on each call. The dot count comes from arrLstBanner, not
        // from the pager adapter.
        if (null == viewPagerCategory) {
            return;
        }

        // A negative index draws nothing and leaves the old dots as they were.
        if (nIndex < 0) {
            return;
        }
        viewPagerCategory.llContainerIndicator.removeAllViews();
        for (int nCount = 0; nCount < arrLstBanner.size(); nCount++) {
            ImageView ivIndicator = new ImageView(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            // Spacing only goes between dots, so the first dot has no left margin. These values
            // are raw pixels, not dp.
            if (nCount > 0) {
                lp.leftMargin = 10;
            }
            lp.topMargin = 10;
            lp.bottomMargin = 20;
            ivIndicator.setLayoutParams(lp);
            // Exactly one dot uses the current drawable when nIndex is within range. An index past
            // the last banner leaves every dot in the other style.
            if (nCount == nIndex) {
                ivIndicator.setImageDrawable(mActivity.getResources()
                        .getDrawable(R.drawable.current_page_dot));
            } else {
                ivIndicator.setImageDrawable(mActivity.getResources()
                        .getDrawable(R.drawable.uncurrent_page_dot));
            }
            viewPagerCategory.llContainerIndicator.addView(ivIndicator);
        }
        viewPagerCategory.llContainerIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Gives 0 to 3 rows, one for each section with content. This must agree with
     * getTypeByPosition, which only maps positions 0 to 2.
     */
    @Override
    public int getItemCount() {
        int size = 0;

        // The null check here is extra, since setBanner never stores null.
        if (arrLstBanner != null && arrLstBanner.size() > 0) {
            size = 1;
        }

        if (productRankRegularlyModel != null && isRankRegularly()) {
            size = size + 1;
        }

        if (productRankRecommendModel != null && isRecommend()) {
            size = size + 1;
        }

        return size;
    }

    /**
     * Posts an UpdateCartEvent on the default EventBus, so any subscriber can refresh the cart
     * state.
     */
    private void updateBadge() {
        EventBus.getDefault().post(new UpdateCartEvent());
    }

    //VIEW HOLDER==================================================================================

    public class WallViewHolder extends RecyclerView.ViewHolder {

        /**
         * The pager and the dot container are looked up once per inflated banner row and reused on
         * every rebind.
         */
        HeightWrappingViewPager viewPager;
        LinearLayout llContainerIndicator;

        /**
         * Binds the views from item_view_pager that initializeViews and setActiveIndicator use.
         */
        public WallViewHolder(View itemView) {
            super(itemView);
            viewPager = (HeightWrappingViewPager) itemView.findViewById(R.id.view_pager);
            llContainerIndicator = (LinearLayout) itemView.findViewById(R.id.llContainerIndicator);
        }

    }

    /**
     * Holds the views of layout_product_rank_regularly. tvTitle and recycleView come from a
     * different R class than the other ids.
     */
    public class vhProductRankRegularly extends RecyclerView.ViewHolder {

        private ImageView ivProductRankRegularly;
        private TextView tvTitle;
        private LinearLayout llRootViewAll;
        private RecyclerView recycleView;
        private FrameLayout flRootContainerProductRank;

        vhProductRankRegularly(View view) {
            super(view);

            ivProductRankRegularly = (ImageView) view.findViewById(R.id.ivProductRankRegularly);
            tvTitle = (TextView) view.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
            llRootViewAll = (LinearLayout) view.findViewById(R.id.llRootViewAll);
            recycleView = (RecyclerView) view.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
            flRootContainerProductRank = (FrameLayout) view.findViewById(R.id.flRootContainerProductRank);
        }
    }

    /**
     * Holds the views of layout_product_rank_recommded. Its ids are looked up the same way as in
     * the regularly holder.
     */
    public class vhProductRankRecommend extends RecyclerView.ViewHolder {

        private RecyclerView recycleView;
        private TextView tvTitle;
        private ImageView ivProductRankRecommded;
        private LinearLayout llRootViewAll;
        private FrameLayout flRootContainerProductRank;


        vhProductRankRecommend(View view) {
            super(view);

            recycleView = (RecyclerView) view.findViewById(fenvolix.com.scgpromt.R.id.recycleView);
            tvTitle = (TextView) view.findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
            ivProductRankRecommded = (ImageView) view.findViewById(R.id.ivProductRankRecommded);
            llRootViewAll = (LinearLayout) view.findViewById(R.id.llRootViewAll);
            flRootContainerProductRank = (FrameLayout) view.findViewById(R.id.flRootContainerProductRank);

        }
    }

}
