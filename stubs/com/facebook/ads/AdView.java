/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: no network, no
 * ads. Every load answers with a no-fill error and the ad views show nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Unlike the library, loads nothing.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
