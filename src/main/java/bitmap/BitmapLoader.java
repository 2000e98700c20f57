package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos and asset pictures no larger than the bounds asked for, {maxWidth, maxHeight}, by
 * sampling them down. Gives null when the file can't be read or decoded.
 */
public class BitmapLoader {

    public static Bitmap loadFromFile(Context context, int[] bounds, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the first pass can't read the file, outWidth and outHeight are -1, so the sample size
        // stays 1 and the second decode gives null.
        options.inSampleSize = sampleSize(options, bounds);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadFromAssets(Context context, int[] bounds, String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The stream is read twice: once for the size, once for the pixels.
            options.inJustDecodeBounds = true;
            // Each stream is closed after its pass. An asset that can't be opened ends in the
            // catch, which gives null.
            try (InputStream in = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, bounds);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The smallest power of two that brings both sides within the bounds. For example, 3000x2000
     * within 1440x1440 gives 4 (750x500).
     */
    static int sampleSize(BitmapFactory.Options options, int[] bounds) {
        // Both bounds must be at least 1, or no sample size ever fits.
        int sampleSize = 1;
        // Decoders round a sampled side up, so the rounded-up side is what must fit.
        while ((options.outWidth + sampleSize - 1) / sampleSize > bounds[0]
                || (options.outHeight + sampleSize - 1) / sampleSize > bounds[1]) {
            // For example, take a side of 1441 within 720: at 2 it rounds up to 721, so the loop
            // goes on to 4.
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
