/*
 * Shows a saved photo as a thumbnail with share shortcuts, an interstitial ad and a native ad.
 * onCreate styles the toolbar from intent extras, starts both ads, and loads the photo at the
 * intent's data path. It then asks the package manager for every activity that accepts an image
 * send. collectMatchingApps moves targets matching a fixed series of package-name fragments to the
 * front, and appendOtherApps adds the rest and writes that order back into shareTargets. The first
 * three entries fill three shortcut buttons, each aimed at one activity; a fourth button opens the
 * general chooser, and tapping the thumbnail opens the larger view.
 */
package com.brasalio.thuglifecamera;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bitmap.BitmapLoader;
import common.AppConstants;
import common.DisplayUtils;

public class brasalio_SaveActivity extends AppCompatActivity {
  // MAIN NATIVE
  private NativeAd nativeAd;

  /**
   * Creates a native ad for the placement id in the fb_native_main string and starts loading it.
   * Nothing is added to adContainer until onAdLoaded runs, so after an error the container keeps
   * whatever visibility the layout gave it. The instance is kept in nativeAd so that onDestroy can
   * release it.
   */
  public void loadNativeAd(final Context context, final LinearLayout adContainer) {
    this.nativeAd = new NativeAd(context, context.getResources().getString(R.string.fb_native_main));
    this.nativeAd.setAdListener(new NativeAdListener() {
      @Override
      public void onLoggingImpression(Ad ad) {
      }

      @Override
      public void onError(Ad ad, AdError error) {
        // Only logs the failure; no retry is made and the container is left as it is.
        Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // The container becomes visible only once an ad has actually arrived.
        adContainer.setVisibility(View.VISIBLE);
        // Inflate Native Ad into Container
        final LinearLayout nativeAdLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.brasalio_ad_unit, adContainer, false);
        if (adContainer != null) {
          // Clearing first means a repeated load replaces the previous ad instead of stacking a
          // second one under it.
          adContainer.removeAllViews();
        }
        adContainer.addView(nativeAdLayout);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) nativeAdLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdLayout.findViewById(R.id.native_ad_title);
        TextView sponsoredLabel = (TextView) nativeAdLayout.findViewById(R.id.sponsored_label);
        MediaView nativeAdMedia = (MediaView) nativeAdLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdLayout.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = (Button) nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // The AdChoices view is built for this ad and placed in its own slot inside the inflated
        // layout.
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        LinearLayout adChoicesContainer = (LinearLayout) nativeAdLayout.findViewById(R.id.ad_choices_container);
        adChoicesContainer.addView(adChoicesView);

        // Only the title and the call-to-action button are passed as the clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Binds the ad to the inflated layout; the library fills the media and icon views itself.
        nativeAd.registerViewForInteraction(nativeAdLayout, nativeAdMedia, nativeAdIcon, clickableViews);
      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onMediaDownloaded(Ad ad) {

      }
    });
    // Loading is asynchronous; the listener above runs later, after this method has returned.
    nativeAd.loadAd();
  }

  // MAIN INTERSTITIAL
  private InterstitialAd interstitialAd;

  /**
   * Starts loading a full-screen ad and shows it as soon as it loads, so it can appear over this
   * screen shortly after the screen opens.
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

  /**
   * Toolbar background color, taken from the intent extra or, if that is absent, from the
   * ucrop_color_toolbar resource.
   */
  private int toolbarColor;
  /**
   * Color for the toolbar title text and the tinted navigation icon.
   */
  private int toolbarWidgetColor;
  private String toolbarTitle;
  /**
   * Activities that accept an image send; after appendOtherApps it holds the same entries
   * reordered with the preferred ones first.
   */
  private List<ResolveInfo> shareTargets;
  private String photoPath;
  /**
   * Package names already placed by collectMatchingApps; used only during the reordering in
   * onCreate and set to null by appendOtherApps.
   */
  private List<String> matchedPackages;
  /**
   * Preferred targets, then the remaining ones, built during the reordering and then copied into
   * shareTargets.
   */
  private List<ResolveInfo> orderedTargets;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.brasalio_activity_save);

    Intent intent = getIntent();
    // Must follow setContentView, because setupToolbar looks up R.id.toolbar in the inflated
    // layout.
    applyIntentExtras(intent);

    loadInterstitialAd();
    loadNativeAd(brasalio_SaveActivity.this, (LinearLayout) findViewById(R.id.adView));

    int screenWidth = DisplayUtils.getScreenWidth(this);
    int _10dp = DisplayUtils.dpToPx(this, 10.0F);
    Typeface typeface = Typeface.createFromAsset(getAssets(), AppConstants.DEFAULT_FONT);

    ImageView shareImage = (ImageView) findViewById(R.id.ivsharephoto);
    // The thumbnail is a square one third of the screen width (360 px on a 1080 px wide screen),
    // placed below tvviewlager with a 10dp top margin.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
    layoutParams.addRule(RelativeLayout.BELOW, R.id.tvviewlager);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    layoutParams.setMargins(0, _10dp, 0, 0);
    shareImage.setLayoutParams(layoutParams);

    // Only the path part of the data URI is used, so the data must be a URI whose path names the
    // image file on disk.
    photoPath = new File(intent.getData().getPath()).getAbsolutePath();
    // Decoded through BitmapLoader with 720 x 720 passed as the target size.
    shareImage.setImageBitmap(BitmapLoader.loadFromFile(this, new int[]{720, 720}, photoPath));
    shareImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          Intent viewIntent = new Intent().setClass(brasalio_SaveActivity.this, brasalio_ViewPhotoActivity.class);
          // The plain path is passed as the data Uri; the view screen turns it back into a path
          // with getData().getPath().
          viewIntent.setData(Uri.parse(photoPath));
          startActivity(viewIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    TextView sharePhotoView = (TextView) findViewById(R.id.tvshare);
    sharePhotoView.setTypeface(Typeface.createFromAsset(getAssets(), AppConstants.DEFAULT_FONT));

    PackageManager packageManager = getPackageManager();

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    // A file URI is used here only to match receivers. The actual shares below send a FileProvider
    // URI instead.
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));
    shareTargets = packageManager.queryIntentActivities(shareIntent, 0);

    matchedPackages = new ArrayList<>();
    orderedTargets = new ArrayList<>();

    // The order of these calls is the order of the shortcuts. Each call appends its matches in
    // query order, and a target whose package contains two fragments is appended once by each
    // matching call.
    collectMatchingApps("facebook.katana");
    collectMatchingApps("instagram.android");
    collectMatchingApps("facebook.orca");
    collectMatchingApps("snapchat.android");
    collectMatchingApps("whatsapp");
    collectMatchingApps("pinterest");
    collectMatchingApps("twitter.android");
    collectMatchingApps("naver.line.android");
    collectMatchingApps("viber.voip");
    collectMatchingApps("linkedin.android");
    collectMatchingApps("android.imoim");
    // Must run after every collectMatchingApps call, because it nulls the helper lists those calls
    // fill.
    appendOtherApps();

    // Each of the three slots is filled only if that many targets exist. With fewer targets, the
    // remaining slots keep their layout content and get no click listener.
    if (shareTargets.size() > 0) {
      ImageView imageView1 = (ImageView) findViewById(R.id.ivshare1);
      final TextView textView1 = (TextView) findViewById(R.id.tvshare1);
      final ResolveInfo resolveInfo1 = shareTargets.get(0);
      // Icon and label come from the package manager for that exact activity.
      imageView1.setImageDrawable(resolveInfo1.loadIcon(packageManager));
      textView1.setText(resolveInfo1.loadLabel(packageManager));
      textView1.setTypeface(typeface);
      imageView1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          shareViaActivity(resolveInfo1);
        }
      });
    }

    if (shareTargets.size() > 1) {
      ImageView imageView2 = (ImageView) findViewById(R.id.ivshare2);
      final TextView textView2 = (TextView) findViewById(R.id.tvshare2);
      final ResolveInfo resolveInfo2 = shareTargets.get(1);
      imageView2.setImageDrawable(resolveInfo2.loadIcon(packageManager));
      textView2.setText(resolveInfo2.loadLabel(packageManager));
      textView2.setTypeface(typeface);
      imageView2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          shareViaActivity(resolveInfo2);
        }
      });
    }

    if (shareTargets.size() > 2) {
      ImageView imageView3 = (ImageView) findViewById(R.id.ivshare3);
      final TextView textView3 = (TextView) findViewById(R.id.tvshare3);
      final ResolveInfo resolveInfo3 = shareTargets.get(2);
      imageView3.setImageDrawable(resolveInfo3.loadIcon(packageManager));
      textView3.setText(resolveInfo3.loadLabel(packageManager));
      textView3.setTypeface(typeface);
      imageView3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          shareViaActivity(resolveInfo3);
        }
      });
    }

    // The more button is wired even when no targets were found, and it leaves the choice of app to
    // the system chooser.
    ImageView shareMoreImage = (ImageView) findViewById(R.id.ivsharemore);
    TextView shareMoreText = (TextView) findViewById(R.id.tvsharemore);
    shareMoreText.setTypeface(typeface);
    shareMoreImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("image/*");
          // The provider authority comes from R.string.provider. getUriForFile throws if the file
          // is not under a path that provider is configured for, and that exception is caught
          // below.
          shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(brasalio_SaveActivity.this, getResources().getString(R.string.provider), new File(photoPath)));
          Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
          // NEW_TASK lets the chooser start as a separate task from this activity.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(chooserIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // The ads hold this activity and their listeners until they are destroyed.
    nativeAd.destroy();
    interstitialAd.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's navigation icon acts as back; the item is still passed on to super afterwards.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Appends every share target whose package name contains the fragment to orderedTargets, in
   * query order, and records that package in matchedPackages.
   */
  private void collectMatchingApps(String packageNamePart) {
    // contains is a substring test, so a fragment matches anywhere in a package name.
    for (int i = 0; i < shareTargets.size(); ++i) {
      ResolveInfo resolveInfo = shareTargets.get(i);
      String appPackageName = resolveInfo.activityInfo.packageName;
      if (appPackageName.contains(packageNamePart)) {
        matchedPackages.add(appPackageName);
        orderedTargets.add(resolveInfo);
      }
    }
  }

  /**
   * Sends the photo to one chosen activity by naming its component on the intent, then wraps that
   * single-target intent in a chooser. Any failure, such as getUriForFile rejecting the path or
   * the activity not starting, is printed and the tap has no effect.
   */
  private void shareViaActivity(ResolveInfo resolveInfo) {
    try {
      ActivityInfo activityInfo = resolveInfo.activityInfo;
      ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
      Intent componentIntent = new Intent(Intent.ACTION_SEND);
      componentIntent.setType("image/*");
      componentIntent.setClassName(activityInfo.packageName, activityInfo.name);
      componentIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getResources().getString(R.string.provider), new File(photoPath)));
      // setComponent replaces the class set by setClassName above, so the package taken from
      // applicationInfo is the one used.
      componentIntent.setComponent(componentName);
      startActivity(Intent.createChooser(componentIntent, "Share"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("PrivateResource")
  private void applyIntentExtras(Intent intent) {
    // Each color falls back to its ucrop resource color when the extra is absent.
    toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
    toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
    toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
    // A missing or empty title falls back to the savephoto string.
    toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.savephoto);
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

    // mutate gives this drawable its own state, so the color filter does not tint other users of
    // the same resource.
    final Drawable toolbarCancelDrawable = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
    toolbarCancelDrawable.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
    toolbar.setNavigationIcon(toolbarCancelDrawable);

    // The support action bar's own title is turned off, so only the custom toolbar_title view
    // shows text.
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
    }
  }

  // Keeps the preferred apps first, followed by all remaining share targets
  private void appendOtherApps() {
    // Example: query order [A, B, C] where only C matched a fragment. Collection gave [C], this
    // loop adds A then B, and shareTargets becomes [C, A, B].
    for (int i = 0; i < shareTargets.size(); ++i) {
      ResolveInfo resolveInfo = shareTargets.get(i);
      // Matching is by package name, so once any activity of a package was placed, the other
      // activities of that package are skipped here.
      if (!matchedPackages.contains(resolveInfo.activityInfo.packageName)) {
        orderedTargets.add(resolveInfo);
      }
    }
    // The list returned by the query is refilled in place, so the slot code in onCreate reads the
    // new order.
    shareTargets.clear();
    shareTargets.addAll(orderedTargets);

    matchedPackages.clear();
    orderedTargets.clear();
    // The helper lists serve only the reordering; from here on both fields are null.
    matchedPackages = null;
    orderedTargets = null;
  }
}
