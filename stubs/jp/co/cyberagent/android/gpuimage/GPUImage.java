/*
 * Stand-in for the GPUImage renderer, which draws through OpenGL ES and is not rebuilt here: the
 * filters keep the values they are given and draw nothing; the photo is shown unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;

    void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Unfiltered here; the library renders filters.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
