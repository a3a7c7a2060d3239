/*
 * Supplies ViewPager pages for product images in one of two modes chosen by setMode. In preview
 * mode each page shows one image from the list given to setItem, and a tap hands that entry to the
 * preview listener. In suggestion mode each page holds up to four related products in fixed slots.
 * The page count in that mode comes from the total given to setMaxImage, and a tap on a filled
 * slot hands its product to the listener given with setItemSuggestion. getCount and
 * instantiateItem read the mode, the lists and the total each time they run, so the setters should
 * be called before the pager asks for pages.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseApplication;
import fenvolix.com.android.R;
import fenvolix.com.android.model.ProductImageList;
import fenvolix.com.android.model.RelatedProductsList;

public class ImageAdapter extends PagerAdapter {
    /**
     * Number of suggestion slots per page; used both for the page count and for the offset of a
     * page's first item.
     */
    private final int ITEM_PER_PAGE = 4;
    private final int MODE_PRODUCT_PREVIEW = 0;
    private final int MODE_PRODUCT_SUGGESTION = 1;
    private onClickImage listener;
    private onClickImagePreview listenerImagePreview;
    Activity activity;
    private int currentPage;
    /**
     * Starts at 0, so the adapter is in preview mode until setMode changes it; any value other
     * than 0 or 1 gives no pages.
     */
    private int mode;
    ArrayList<ProductImageList> arLstItem = new ArrayList<>();
    ArrayList<RelatedProductsList> arLstItemSuggestion = new ArrayList<>();
    private boolean isChangeFamily = false;
    OnFragmentInteractionListener listeneFragement;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnClickImage(onClickImagePreview listener) {
        this.listenerImagePreview = listener;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setActivity(Activity act) {
        this.activity = act;
    }

    public void setItem(ArrayList<ProductImageList> arrlstItem){
        arLstItem=arrlstItem;
    }

    //Set true to show the change-family marker on preview pages
    public void isChangeFamily(boolean isChange) {
        this.isChangeFamily = isChange;
    }

    /**
     * The listener replaces any earlier one and is the one every suggestion slot calls.
     */
    public void setItemSuggestion(ArrayList<RelatedProductsList> arrlstItem, onClickImage listener) {
        this.listener = listener;
        arLstItemSuggestion = arrlstItem;
    }

    /**
     * Total of suggestion items, used only for the page count in suggestion mode; it is not
     * compared with the size of the suggestion list.
     */
    private int max = 0;

    public void setMaxImage(int max) {
        this.max = max;
    }

    @Override
    public int getCount() {
        if (mode == MODE_PRODUCT_PREVIEW) {
            return arLstItem.size();
        } else if (mode == MODE_PRODUCT_SUGGESTION) {
            // Ceiling division, so a partial last page still counts: with max 10, (10 + 3) / 4 = 3
            // pages; with max 0 the pager is empty.
            return (max + ITEM_PER_PAGE - 1) / ITEM_PER_PAGE;
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return arg0 == ((View) arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater mLayoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = new View(BaseApplication.getContext());

        if (mode == MODE_PRODUCT_PREVIEW) {

            itemView = mLayoutInflater.inflate(R.layout.layout_preview_product, null);
            // Added at index 0 of the container; the same view is returned below as the page key
            // and later removed by destroyItem.
            container.addView(itemView, 0);
            ImageView iv = (ImageView) itemView.findViewById(R.id.ivProduct);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerImagePreview != null){
                        // position is the captured page index, so the tap reports the entry this
                        // page was built for, read from the list at the time of the tap.
                        listenerImagePreview.onClickImage(arLstItem.get(position));
                    }

                }
            });

            ImageView ivChangeF = (ImageView) itemView.findViewById (R.id.ivChangFamily);
            // The flag is read when the page is built, so a change only shows on pages
            // instantiated afterwards.
            if (isChangeFamily){
                ivChangeF.setVisibility(View.VISIBLE);
            }else ivChangeF.setVisibility(View.GONE);

            PicassoTrustAll.getInstance(BaseApplication.getContext(), arLstItem.get(position).ImageName, iv);

        } else if (mode == MODE_PRODUCT_SUGGESTION) {
            itemView = mLayoutInflater.inflate(R.layout.layout_suggestion_product, null);
            container.addView(itemView, 0);
            ImageView iv1 = (ImageView) itemView.findViewById(R.id.ivProduct1);
            ImageView iv2 = (ImageView) itemView.findViewById(R.id.ivProduct2);
            ImageView iv3 = (ImageView) itemView.findViewById(R.id.ivProduct3);
            ImageView iv4 = (ImageView) itemView.findViewById(R.id.ivProduct4);

            // All four slots start visible; each block below hides its slot when there is no item
            // or no image for it.
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.VISIBLE);
            iv3.setVisibility(View.VISIBLE);
            iv4.setVisibility(View.VISIBLE);

            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only slots that were given a tag below hold an item, so taps on empty slots
                    // do nothing.
                    if (v.getTag() != null) {
                        RelatedProductsList models = (RelatedProductsList) v.getTag();
                        listener.onClickImage(models);
                    }
                }
            });
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() != null) {
                        RelatedProductsList models = (RelatedProductsList) v.getTag();
                        listener.onClickImage(models);
                    }
                }
            });
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() != null) {
                        RelatedProductsList models = (RelatedProductsList) v.getTag();
                        listener.onClickImage(models);
                    }
                }
            });
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() != null) {
                        RelatedProductsList models = (RelatedProductsList) v.getTag();
                        listener.onClickImage(models);
                    }
                }
            });

            // Simplifies to position * 4, the first item of this page: page 0 covers items 0 to 3,
            // and page 2 covers items 8 to 11.
            int index = ((position + 1) * ITEM_PER_PAGE - ITEM_PER_PAGE + 1) - 1;

            ArrayList<ProductImageList> dummy = new ArrayList<>();
            dummy.clear();

            try {

                // This compares the whole list size, not this slot's own index; when index + k is
                // past the end, get throws and the catch hides the slot instead.
                if (arLstItemSuggestion.size() >= 1) {
                    if (!TextUtils.isEmpty(arLstItemSuggestion.get(index).Image)) {
                        PicassoTrustAll.getInstance(BaseApplication.getContext(), arLstItemSuggestion.get(index).Image, iv1);
                        iv1.setTag(arLstItemSuggestion.get(index));

                    }else {iv1.setVisibility(View.INVISIBLE);}
                }else {
                    iv1.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                // Any failure while filling the slot, including an out-of-range index, leaves the
                // slot hidden.
                iv1.setVisibility(View.INVISIBLE);
                Log.e("", "iv1 ex = "+e.toString() );

            }

            try {
                if (arLstItemSuggestion.size() >= 2) {
                    if (!TextUtils.isEmpty(arLstItemSuggestion.get(index + 1).Image)) {
                        iv2.setTag(arLstItemSuggestion.get(index + 1));
                        PicassoTrustAll.getInstance(BaseApplication.getContext(), arLstItemSuggestion.get(index+1).Image, iv2);
                    } else {
                        iv2.setVisibility(View.INVISIBLE);
                    }
                }else {iv2.setVisibility(View.INVISIBLE);}

            } catch (Exception e) {
                iv2.setVisibility(View.INVISIBLE);
                Log.e("", "iv2 ex = "+e.toString() );
            }

            try {
                if (arLstItemSuggestion.size() >= 3) {
                    if (!TextUtils.isEmpty(arLstItemSuggestion.get(index + 2).Image)) {
                        iv3.setTag(arLstItemSuggestion.get(index + 2));
                        PicassoTrustAll.getInstance(BaseApplication.getContext(), arLstItemSuggestion.get(index+2).Image, iv3);
                    } else {
                        iv3.setVisibility(View.INVISIBLE);
                    }
                }else {iv3.setVisibility(View.INVISIBLE);}
            } catch (Exception e) {
                iv3.setVisibility(View.INVISIBLE);
                Log.e("", "iv3 ex = "+e.toString() );
            }

            try {
                if (arLstItemSuggestion.size() >=4) {
                    if (!TextUtils.isEmpty(arLstItemSuggestion.get(index + 3).Image)) {
                        iv4.setTag(arLstItemSuggestion.get(index+3));
                        PicassoTrustAll.getInstance(BaseApplication.getContext(), arLstItemSuggestion.get(index+3).Image, iv4);
                    } else {
                        iv4.setVisibility(View.INVISIBLE);
                    }
                }else {iv4.setVisibility(View.INVISIBLE);}

            } catch (Exception e) {
                iv4.setVisibility(View.INVISIBLE);
                Log.e("", "iv4 ex = "+e.toString() );

            }
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    /**
     * Callback for a tap on a filled suggestion slot, given that slot's product.
     */
    public interface onClickImage {
        void onClickImage(RelatedProductsList models);
    }

    /**
     * Callback for a tap on a preview image, given the entry of that page.
     */
    public interface onClickImagePreview {
        void onClickImage(ProductImageList models);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onSuccess();
    }

    public void setListener(OnFragmentInteractionListener listener){
        listeneFragement = listener;
    }
}
