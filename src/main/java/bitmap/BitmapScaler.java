package bitmap;

import android.graphics.Bitmap;

/**
 * Both sides are chosen by the caller, so the aspect ratio is not kept.
 */
public class BitmapScaler {

    /** A filtered copy of the bitmap at the given size. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
