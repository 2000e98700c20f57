/*
 * Stand-in for the GPUImage renderer, which draws through OpenGL ES and is not rebuilt here: the
 * filters keep the values they are given and draw nothing; the photo is shown unfiltered.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();

    /**
     * Keeps nulls; the library skips them.
     */
    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
