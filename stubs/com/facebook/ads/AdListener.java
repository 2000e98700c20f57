/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: no network, no
 * ads. Every load answers with a no-fill error and the ad views show nothing.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
