/*
 * Stand-in for the GPUImage renderer, which draws through OpenGL ES and is not rebuilt here: the
 * filters keep the values they are given and draw nothing; the photo is shown unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    public float shadows;
    public float highlights = 1f;

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }
}
