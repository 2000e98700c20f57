/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: no network, no
 * ads. Every load answers with a no-fill error and the ad views show nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
