/*
 * Stand-in for the GPUImage renderer, which draws through OpenGL ES and is not rebuilt here: the
 * filters keep the values they are given and draw nothing; the photo is shown unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {

    /**
     * Defaults 0, library 1.2.
     */
    public float gamma;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
