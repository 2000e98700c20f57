/*
 * Shows one photo at full size, with a share action in the toolbar menu plus a banner ad and an
 * interstitial ad. onCreate styles the toolbar, loads the ads, prepares a share icon tinted with
 * the widget color, and decodes the photo at the intent's data path. The menu reuses the crop menu
 * resource: onCreateOptionsMenu puts the share icon on its crop item, onPrepareOptionsMenu shows
 * that item and hides the loader, and selecting the item opens a system chooser with a
 * FileProvider URI for the photo.
 */
package com.brasalio.thuglifecamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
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

public class brasalio_ViewSharePhotoActivity extends BaseActivity {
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
  /**
   * Tinted in onCreate and placed on the crop menu item by onCreateOptionsMenu.
   */
  private Drawable shareIcon;
  private String photoPath;
  private ImageView photoView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.brasalio_activity_viewsharephoto);

    Intent intent = getIntent();
    // Must follow setContentView, and must come before the icon tint below, because it sets
    // toolbarWidgetColor.
    applyIntentExtras(intent);

    loadInterstitialAd();

    // Banner placement id comes from fb_banner_main. The banner is attached to the adView
    // container before loading and is kept in bannerAd so onDestroy can release it.
    bannerAd = new AdView(this, getString(R.string.fb_banner_main), AdSize.BANNER_HEIGHT_50);
    LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
    adContainer.addView(bannerAd);
    bannerAd.loadAd();

    shareIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_share);
    // mutate gives this drawable its own state, so tinting it does not change other users of the
    // share resource.
    shareIcon.mutate();
    // Uses the widget color so the share icon matches the title and the navigation icon.
    shareIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
    // Only the path part of the data URI is used, so the data must be a URI whose path names the
    // image file.
    photoPath = new File(intent.getData().getPath()).getAbsolutePath();
    photoView = (ImageView) findViewById(R.id.ivphoto);
    // Decoded with 1024 x 1024 passed as the target size.
    photoView.setImageBitmap(BitmapLoader.loadFromFile(this, new int[]{1024, 1024}, photoPath));
  }

  @Override
  protected void onDestroy() {
    // The ads hold this activity and their listeners until they are destroyed.
    bannerAd.destroy();
    interstitialAd.destroy();
    super.onDestroy();
  }

  @SuppressLint({"PrivateResource"})
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
    // The crop item from the reused menu resource is given the share icon and serves as the share
    // action.
    menu.findItem(R.id.menu_crop).setIcon(shareIcon);
    // Returning true makes the framework display the inflated menu.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    } else if (item.getItemId() == R.id.menu_crop) {
      try {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The provider authority comes from R.string.provider. getUriForFile throws if the file is
        // outside that provider's configured paths, and that exception is caught and printed
        // below.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getResources().getString(R.string.provider), new File(photoPath)));
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
        // NEW_TASK lets the chooser start as a separate task from this activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooserIntent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu resource has both a crop item and a loader item; only the crop item, acting as
    // share, is shown here.
    menu.findItem(R.id.menu_crop).setVisible(true);
    menu.findItem(R.id.menu_loader).setVisible(false);
    return super.onPrepareOptionsMenu(menu);
  }

  @SuppressLint("PrivateResource")
  private void applyIntentExtras(Intent intent) {
    toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
    toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
    toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
    // A missing or empty title falls back to the viewphoto string.
    toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.viewphoto);
    // Must follow the three assignments, because setupToolbar reads those fields.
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

    // mutate keeps this cross icon's tint separate from other users of the same resource.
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
