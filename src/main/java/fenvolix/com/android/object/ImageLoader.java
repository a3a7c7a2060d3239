/*
 * Holds a process-wide static cache that maps URL strings to Bitmaps, creates the map on the first
 * store and empties it in clearBitmapCache. It also defines the option holder and callback
 * interface that image load requests use.
 */
package fenvolix.com.android.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;

public class ImageLoader {

    private final static String TAG = ImageLoader.class.getSimpleName();

    private static HashMap<String, Bitmap> hashMap;

    /**
     * Returns null both before the map exists and for an unknown URL, so callers cannot tell those
     * cases apart.
     */
    private static Bitmap getBitmapCache(String url) {
        if (hashMap == null) {
            return null;
        }

        if (hashMap.containsKey(url)) {
            return hashMap.get(url);
        }

        return null;
    }

    /**
     * A second store for the same URL replaces the earlier bitmap. The map has no size limit, and
     * entries stay until clearBitmapCache.
     */
    private static void setBitmapCache(String url, Bitmap bitmap) {
        if (hashMap == null) {
            hashMap = new HashMap<>();
        }

        hashMap.put(url, bitmap);
    }

    public static void clearBitmapCache() {
        if (hashMap == null) {
            return;
        }

        hashMap.clear();
    }

    public interface LoadImageListener {
        void onResourceReady(Bitmap bitmap);
    }

    /**
     * Only url comes from the constructor. The other options keep their defaults: memory cache
     * skipped, cache used and grayscale off.
     */
    public static class ImageLoaderParams {

        public String url = "";
        public int placeHolderDrawableId = -1;

        public boolean isSkipMemoryCache = true;

        public boolean isGrayScale = false;

        public boolean useCache = true;

        public ImageLoaderParams(String url) {
            this.url = url;
        }
    }

    public static void load(Context context, final ImageLoaderParams imgParam, final ImageView toImgView) {
    }
}
