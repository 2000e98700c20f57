/*
 * Converts sizes using the context's current display metrics.
 */
package common;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // Example: 60 dp at density 2.625 is 157.5, which rounds to 158 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
