package fenvolix.com.android.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.InputStream;

/**
 * Intents for picking a photo from the gallery or taking one with the camera, and reading the
 * chosen picture back in onActivityResult. The camera is started without an output file, so it
 * returns its picture in the result's "data" extra.
 */
public class ImagePicker {

    // Gallery pictures are scaled down by powers of two until their longer side is at most this.
    private static final int MAX_SIZE = 1024;

    public static Intent getPickImageIntent(Context context) {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Intent getStartTakePhoto(Activity activity) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * The gallery's content Uri is decoded; otherwise the camera's "data" bitmap is returned.
     * Gives null when the pick was cancelled or nothing could be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            return decodeUri(context, uri);
        }
        if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        return null;
    }

    private static Bitmap decodeUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception ex) {
            Log.e("ImagePicker", "decodeUri ex = " + ex.toString());
            return null;
        }
    }
}
