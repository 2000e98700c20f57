package common;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The filter that leaves the photo as it is: the plain filter, set when no effect or adjustment
 * is chosen.
 */
public class PassThroughFilter extends GPUImageFilter {
}
