package common;

import android.view.View;

public class AppConstants {

    /** The font of the toolbars' titles and of a new text, in the app's assets. */
    public static final String DEFAULT_FONT = "fonts/Killig.ttf";

    /** The folder under Pictures that edited photos are saved in. */
    public static final String FOLDER_NAME = "PhotoEditor";

    /** The view's left edge in its window, the frame that touch events reach the activity in. */
    public static int getViewLeft(View view) {
        // This is measured on each call, so the result follows the view's current position.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    /** The view's top edge in its window. */
    public static int getViewTop(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
