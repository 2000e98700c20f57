package adapter;

import android.content.Context;

/**
 * The effect thumbnails, each as high as the list that shows them.
 */
public class EffectThumbAdapter extends AssetThumbAdapter {

    /**
     * The height sets both sides, so each thumbnail is square and fills the list's height.
     */
    public EffectThumbAdapter(String[] assetPaths, Context context, int height) {
        super(assetPaths, context, height);
    }
}
