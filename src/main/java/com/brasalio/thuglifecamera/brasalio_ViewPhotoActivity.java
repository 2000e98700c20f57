/*
 * Shows one photo at a larger size, with a banner ad and an interstitial ad. onCreate styles the
 * toolbar from intent extras, starts the interstitial, attaches and loads a 50-high banner, then
 * decodes the file at the intent's data path into the image view. Both the back key and the
 * toolbar's navigation icon finish the activity, and onDestroy releases both ads.
 */
package com.brasalio.thuglifecamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;

import bitmap.BitmapLoader;
import common.AppConstants;

public class brasalio_ViewPhotoActivity extends BaseActivity {
  // MAIN BANNER
  private AdView bannerAd;

  // MAIN INTERSTITIAL
  private InterstitialAd interstitialAd;

  /**
   * Starts loading a full-screen ad and shows it as soon as it loads, so it can appear over the
   * photo shortly after the screen opens.
   */
  private void loadInterstitialAd() {
    interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial_main));
    interstitialAd.setAdListener(new InterstitialAdListener() {
      @Override
      public void onInterstitialDisplayed(Ad ad) {

      }

      @Override
      public void onInterstitialDismissed(Ad ad) {

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        // Only logs the failure, so the photo stays on screen without the ad.
        Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Re-checks the field and its loaded state before show, so nothing is shown if the field
        // is null or the ad reports that it is not loaded.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
          return;
        }
        interstitialAd.show();
      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    });
    interstitialAd.loadAd();
  }


  private int toolbarColor;
  private int toolbarWidgetColor;
  private String toolbarTitle;
  private String photoPath;
  private ImageView photoView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.brasalio_activity_viewphoto);

    Intent intent = getIntent();
    // Must follow setContentView, because setupToolbar looks up R.id.toolbar in the inflated
    // layout.
    applyIntentExtras(intent);

    loadInterstitialAd();

    // Banner placement id comes from fb_banner_main. The banner is attached to the adView
    // container before loading and is kept in bannerAd so onDestroy can release it.
    bannerAd = new AdView(this, getString(R.string.fb_banner_main), AdSize.BANNER_HEIGHT_50);
    LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
    adContainer.addView(bannerAd);
    bannerAd.loadAd();

    // Only the path part of the data URI is used; SaveActivity passes Uri.parse of a plain path,
    // whose getPath returns that same path.
    photoPath = new File(intent.getData().getPath()).getAbsolutePath();

    photoView = (ImageView) findViewById(R.id.ivphoto);
    // Decoded with 1024 x 1024 as the target size, larger than the 720 x 720 used for the
    // thumbnail.
    photoView.setImageBitmap(BitmapLoader.loadFromFile(this, new int[]{1024, 1024}, photoPath));
  }

  @Override
  protected void onDestroy() {
    // The ads hold this activity and their listeners until they are destroyed.
    bannerAd.destroy();
    interstitialAd.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back finishes this screen directly; the event is still passed on to super afterwards.
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // The toolbar's navigation icon closes the screen the same way as back.
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @SuppressLint("PrivateResource")
  private void applyIntentExtras(Intent intent) {
    toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
    toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
    toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
    // A missing or empty title falls back to the viewphoto string.
    toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.viewphoto);
    setupToolbar();
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setBackgroundColor(toolbarColor);
    toolbar.setTitleTextColor(toolbarWidgetColor);
    final TextView toolbarTitleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
    toolbarTitleTextView.setTextColor(toolbarWidgetColor);
    toolbarTitleTextView.setText(toolbarTitle);
    toolbarTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), AppConstants.DEFAULT_FONT));

    // mutate gives this drawable its own state, so the color filter does not tint other users of
    // the same resource.
    final Drawable toolbarCancelDrawable = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
    toolbarCancelDrawable.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
    toolbar.setNavigationIcon(toolbarCancelDrawable);

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The support action bar's own title is turned off, so only the custom toolbar_title view
      // shows text.
      actionBar.setDisplayShowTitleEnabled(false);
    }
  }
}
