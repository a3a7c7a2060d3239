/*
 * Supplies looping banner pages to a `ViewPager`. The count adds one copy page at each end, and
 * pager positions are mapped back to banner indices so the first page shows the last banner and
 * the last page shows the first. Each page is sized from the screen width, loads its image through
 * `PicassoTrustAll`, and forwards taps to the optional listener. `destroyItem` removes pages from
 * the container.
 */
package fenvolix.com.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;

public class ViewPagerAdapter extends PagerAdapter {

    List<BannerEventModel> dataModels;
    private ViewPagerAdapter.onClickBannerInterface listener = null;

    public ViewPagerAdapter(List<BannerEventModel> h) {
        // The list is kept by reference; `getCount` and `getRealCount` read its size each time
        // they are called.
        dataModels = h;

    }

    public void setOnClickBannerListener(ViewPagerAdapter.onClickBannerInterface listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // two extra pages wrap around the real ones for looping
        return (dataModels.size() == 0) ? 0 : dataModels.size() + 2;
    }

    public int getRealCount() {
        return dataModels.size();
    }

    /**
     * Worked example with 3 banners and a count of 5: position 0 maps to 2, position 4 maps to 0,
     * and positions 1 to 3 map to 0 to 2.
     */
    private int mapPagerPositionToModelPosition(int position) {
        if (position == 0) {
            // left edge
            position = getRealCount() - 1;
        } else if (position == getRealCount() + 1) {
            position = 0;
        } else {
            position -= 1;
        }
        return position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by `instantiateItem`.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_banner, container, false);
        ImageView ivBanner = (ImageView) v.findViewById(fenvolix.com.scgpromt.R.id.ivBanner);

        position = mapPagerPositionToModelPosition(position);

        double widthPixel = BaseOnActivity.getInstance().getWidthPixels();
        // The height is the width divided by 2.7 and truncated by the `int` cast; for example,
        // 1080 pixels gives 400.
        double result = widthPixel / 2.7;
        final BannerEventModel banner = dataModels.get(position);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) result);
        ivBanner.setVisibility(View.VISIBLE);
        ivBanner.setLayoutParams(param);
        PicassoTrustAll.getInstance(BaseOnActivity.getInstance(), banner.BannerFileName, ivBanner);
        // The page is added to the container before it is returned, as the `PagerAdapter` contract
        // requires.
        container.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until `setOnClickBannerListener` has supplied a listener.
                if (listener != null) {
                    listener.onClickBanner(banner);
                }
            }
        });

        return v;
    }

    /**
     * The container is cast to `ViewPager`, so this adapter must be attached to one.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    public interface onClickBannerInterface {
        public void onClickBanner(BannerEventModel e);
    }
}
