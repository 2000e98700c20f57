/*
 * Runs a photo editor screen: it loads the image named by the launching intent, shows it in a
 * GPUImage view beneath a layer of movable StickerView overlays and an optional frame, and saves
 * the composed result as a JPEG. Each category button fills one shared horizontal list from an
 * asset folder. A click in that list then sets the frame, adds a sticker, or picks a colour lookup
 * effect. The integer editMode routes the back key, the toolbar check item and touch dispatch
 * between the normal screen, the text editor and the adjust panel, whose slider values feed
 * applyFilters. Saving first checks the storage permission, then runs SaveTask, which captures the
 * photo layer and opens brasalio_SaveActivity with the file path.
 */
package com.brasalio.thuglifecamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import me.grantland.widget.AutofitTextView;

import adapter.ColorPaletteAdapter;
import adapter.ColorPickerAdapter;
import adapter.EffectThumbAdapter;
import adapter.FontListAdapter;
import adapter.AssetThumbAdapter;
import bitmap.BitmapLoader;
import bitmap.BitmapScaler;
import common.AppConstants;
import common.DisplayUtils;
import common.PassThroughFilter;
import common.StickerView;

/**
 * Keeps all editor state in fields. Click, touch, menu and AsyncTask callbacks, all run on the
 * main thread, read and write these fields, so a value changed in one handler is seen by the next.
 */
public class brasalio_EditActivity extends BaseActivity
{

	/**
	 * Visible only in adjust mode. Its visibility and textLayout's decide whether list clicks are
	 * accepted: both must be GONE for a sticker, frame or effect click to act.
	 */
	private LinearLayout adjustPanel;
	/**
	 * photoLayer is the parent of every StickerView and of the frame. Touch coordinates are made
	 * relative to it, and its drawing cache is the image that gets saved.
	 */
	private RelativeLayout photoLayer,rootLayout,sliderLayout,textLayout;
	
	/**
	 * Renders sourceBitmap through the filter group built by applyFilters.
	 */
	private GPUImageView gpuImageView;
	/**
	 * photoPreview holds the filtered bitmap only while a save runs, and frameImage shows the
	 * chosen frame. alignButton and circleButton store the current text style as Integer tags,
	 * which are copied into text stickers.
	 */
	private ImageView photoPreview,frameImage,circleButton,alignButton,exposureButton,contrastButton,sharpenButton,temperatureButton,
		highlightButton,shadowButton,vignetteButton,
		btnTextAdd,btnDecoration,btnCigarette,btnAdjust,btnEffect,btnText,btnCap,btnTattoo,btnGlasses,btnHat,btnPiercing;
	/**
	 * selectList is shared by every category and also by the sticker colour palette.
	 * textOptionList shows either fonts or text colours inside the text editor.
	 */
	private RecyclerView selectList,textOptionList;
	private HorizontalScrollView controlScroll;
	private TextView titleText,sliderValueText;
	private SeekBar slider;
	/**
	 * Reference width for fitting the photo, sizing stickers to half of it, and spacing the slider
	 * marks.
	 */
	private int screenWidth;
	/**
	 * Live preview of the text being edited. Its drawing cache becomes the bitmap of the text
	 * sticker when the check item is pressed.
	 */
	private AutofitTextView textDisplay;
	private EditText textInput;
	/**
	 * Decoded photo, narrowed to screenWidth in onCreate. Its aspect ratio drives the layout pass
	 * that sizes photoLayer.
	 */
	private Bitmap sourceBitmap;
	private boolean cropRequested;
	/**
	 * While true, onPrepareOptionsMenu shows the animated loader item instead of the save item.
	 * setupToolbar clears it, and SaveTask sets it during a save.
	 */
	private boolean loadingState = true;
	/**
	 * Current text style as last set by applyTextStyle. It is copied into a new or edited text
	 * sticker when text mode is confirmed.
	 */
	private String fontPath,textColor,textContent,savedPath;
	/**
	 * The toolbar check/save item. Its icon is doneIcon while text or adjust mode is open and
	 * saveIcon in normal mode.
	 */
	private MenuItem cropMenuItem;
	private int toolbarColor,toolbarWidgetColor;
	private String toolbarTitle;
	private Drawable doneIcon,saveIcon;
	/**
	 * Together with tapPending, detects a second tap within 300 ms in dispatchTouchEvent.
	 */
	private long lastTapTime;
	private boolean tapPending = false;

    /**
     * Only the sticker palette adapter is stored here. ACTION_UP compares the list's adapter with
     * it by identity to tell whether the palette is showing.
     */
    private ColorPaletteAdapter colorAdapter;
    //mode 0 : normal    1 : text editing    3 : adjusting
	private int editMode = 0;
    //1 : exposure		2 : contrast		3 : sharpen		4 : highlight		5 : shadow		6 : temperature		7 : vignette
	private int activeControl = 0,exposure = 6,contrast = 0,highlight = 0,sharpen = 0,shadow = 0,temperature = 6,vignette = 0;
	/**
	 * Hold the last committed adjust values. Cancelling adjust mode copies them back. They start
	 * equal to the neutral defaults (6 for exposure and temperature, 0 for the rest), so
	 * cancelling before any commit resets to neutral.
	 */
	private int backupExposure = 6,backupContrast = 0,backupHighlight = 0,backupShadow = 0,backupTemperature = 6,
		backupVignette = 0,backupSharpen = 0;
    /**
     * Banner ad view added to the adView container in onCreate and destroyed in onDestroy.
     */
    private AdView bannerAd;
	private InterstitialAd interstitialAd;
	/**
	 * Pixel sizes computed once in setupSlider: thumbSize is the thumb edge, and centerX is half
	 * the screen width. updateSliderLabel uses both to place the value label.
	 */
	private int thumbSize,centerX;
	/**
	 * Pixel gap between adjacent slider marks, and between label positions one step apart.
	 */
	private int sliderStep; 

	/**
	 * assetNames is shared by every load method and holds whichever category was loaded last. The
	 * effect adapter callback reads it when layout finishes.
	 */
	private String[] fontNames,assetNames;
	/**
	 * Thumbnail path of the chosen effect. Any name containing "thumb_effect_00001" adds no lookup
	 * filter in applyFilters.
	 */
	private String currentEffect = "thumb_effect_00001";
	/**
	 * Twenty-three hex colour strings shared by the sticker colour palette and the text colour
	 * picker. Each entry reaches Color.parseColor when it is picked.
	 */
	private String [] colorPalette = new String[] 
	         {"#000000","#515A5A","#AAB7B8","#FFFFFF","#873600","#DC7633","#9C640C","#9A7D0A","#0E6655",
			"#1D8348","#52BE80","#48C9B0","#1A5276","#2980B9","#5DADE2","#5B2C6F","#A569BD","#C39BD3","#7B241C","#C0392B",
	        "#E74C3C","#FA8072","#F08080"};
	/**
	 * Both adapters are replaced on every category load, and each click listener is attached to
	 * the adapter currently in the field.
	 */
	private EffectThumbAdapter effectAdapter;
	private AssetThumbAdapter thumbAdapter;


    /**
     * Lists the "glasses" asset folder and keeps only names containing "thumb_". It prefixes each
     * with the folder so it becomes an asset path such as "glasses/thumb_..." and shows them
     * through a new AssetThumbAdapter with sticker click handling.
     */
    private void loadGlasses() {
        try {
            assetNames = getAssets().list("glasses");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> glassesNames = new ArrayList<>();
            
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    glassesNames.add("glasses/" + name);
                }

            // The filtered, prefixed paths replace the raw listing in the shared field, so list
            // positions map to full asset paths.
            assetNames = glassesNames.toArray(new String[glassesNames.size()]);

			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            // Must follow the adapter assignment, because setStickerClickListener attaches to
            // whatever thumbAdapter holds at the time of the call.
            setStickerClickListener();
        }
    }
	
	/**
	 * Same listing, filtering and prefixing as loadGlasses, for the "cigarettes" folder; clicks go
	 * through setStickerClickListener.
	 */
	private void loadCigarettes() {
        try {
            assetNames = getAssets().list("cigarettes");

        } catch (IOException e) {
            e.printStackTrace();
        }
		if (assetNames != null) {
            //keep only thumbnail files
            List<String> cigaretteNames = new ArrayList<>();
			
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    cigaretteNames.add("cigarettes/" + name);
                }

            assetNames = cigaretteNames.toArray(new String[cigaretteNames.size()]);

			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
	}

    /**
     * Same pattern for the "texts" folder. The resulting paths are sorted into text or sticker
     * additions by the name tests in setStickerClickListener.
     */
    private void loadTexts() {
        try {
            assetNames = getAssets().list("texts");

        } catch (IOException e) {
            e.printStackTrace();
        }
		if (assetNames != null) {
            //keep only thumbnail files
            List<String> textsNames = new ArrayList<>();

            for (String name : assetNames)
              if (name.contains("thumb_")) {
                  textsNames.add("texts/" + name);
              }

				assetNames = textsNames.toArray(new String[textsNames.size()]);

			  thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			  selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
    }

	/**
	 * Lists "effects" like the other loaders, but it builds the adapter only after the next layout
	 * pass, because EffectThumbAdapter is given the list's measured height.
	 */
	private void loadEffects() {

        try {
            assetNames = getAssets().list("effects");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> effectsNames = new ArrayList<String>();
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    effectsNames.add("effects/" + name);
                }

            assetNames = effectsNames.toArray(new String[effectsNames.size()]);

			//get height of selectlist
			
			selectList.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The listener removes itself before acting, so each loadEffects call
							// installs the adapter once; the removal method has a different name
							// before Jelly Bean.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								selectList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								selectList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							// assetNames is read when this callback runs, not when loadEffects was
							// called.
							effectAdapter = new EffectThumbAdapter(assetNames, brasalio_EditActivity.this,selectList.getHeight());
							selectList.setAdapter(effectAdapter);
				            setEffectClickListener();		
						}
					});		
        }
    }

    /**
     * Reads the "fonts" folder afresh on each call, so the "fonts/" prefix is added once per
     * entry. The resulting list goes to textOptionList.
     */
    private void loadFonts() {
        try {
            fontNames = getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }

        //prefix font names with their asset folder
        if (fontNames != null) {
            for (int i = 0; i < fontNames.length; i++) {
                fontNames[i] = "fonts/" + fontNames[i];
            }
            FontListAdapter adapter = new FontListAdapter(fontNames, brasalio_EditActivity.this);
			textOptionList.setAdapter(adapter);
            adapter.setOnItemClickListener(new FontListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, String name) {
					// Empty strings make applyTextStyle leave colour and text unchanged, so only
					// the typeface switches.
					applyTextStyle("",name,"");				
                }
            });
        }
    }
	
	/**
	 * Hides the soft keyboard using the window token of the focused view; nothing happens when no
	 * view has focus.
	 */
	private void hideKeyboard(){
		
		View view = this.getCurrentFocus();
        if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}
	
	/**
	 * Rebuilds the whole filter chain from scratch on each call from the seven adjust values and
	 * currentEffect, adding filters in a fixed order: gamma, contrast, sharpen, highlight/shadow,
	 * white balance, vignette, lookup.
	 */
	private void applyFilters(){
		// Any exception while building the chain is swallowed, and the view keeps the filter it
		// had before.
		try {
            boolean isChanged = false;
			GPUImageFilterGroup filters = new GPUImageFilterGroup();
			
			// Exposure is neutral at 6. For example, 8 gives value 1.2 and gamma 0.8, and 4 gives
			// value 0.8 and gamma 1.2; at 6 the gamma would be 1.0, so the filter is skipped.
			if (exposure != 6) {
				isChanged = true;
				float value = ((exposure - 6) * (1f / 10f));
				value = 1f + value;
				GPUImageGammaFilter f = new GPUImageGammaFilter();
				f.setGamma(2.0f - value);
				filters.addFilter(f);
			}
			
			// Contrast 5 gives 1 + 5 × 0.1 = 1.5; 0 would be the neutral 1.0 and adds no filter.
			if (contrast != 0) {
				
				isChanged = true;
				float value = 1.0f;
				if (contrast != 0) {
					value = 1 + (contrast * (1f / 10f));
				}
                GPUImageContrastFilter f = new GPUImageContrastFilter();
				f.setContrast(value);
				filters.addFilter(f);
			}
			
			// Sharpen 5 gives a sharpness of 0.5.
			if (sharpen != 0) {
				isChanged = true;
				float value = (1f / 10f) * sharpen;
                GPUImageSharpenFilter f = new GPUImageSharpenFilter();
				f.setSharpness(value);
				filters.addFilter(f);
			}

            // One filter serves both sliders, and the unset side keeps its neutral value: 1 for
            // highlights, 0 for shadows. For example, highlight 5 gives 1 − 0.4 = 0.6 and shadow 5
            // gives 0.4.
            if (highlight != 0 || shadow != 0) {
				isChanged = true;
				float highlightF = 1f;
				float shadowF = 0f;
				if (highlight != 0) {
					highlightF = (1f - (0.08f * highlight));
				}

				if (shadow != 0) {
					shadowF = (shadow * 0.08f);
				}

                GPUImageHighlightShadowFilter f = new GPUImageHighlightShadowFilter();
				f.setShadows(shadowF);
				f.setHighlights(highlightF);
				filters.addFilter(f);
			}
			
			// Temperature is centred on 5000 at slider value 6, with 200 per step below and 400
			// per step above. For example, 4 gives 5000 − 400 = 4600, and 9 gives 5000 + 1200 =
			// 6200.
			if (temperature != 6) {
				isChanged = true;
				int temperatureStep = 200;
				if (temperature > 6) {
					temperatureStep = 400;
				}
				
				float temperatureShift = (temperature - 6f) * temperatureStep;	
         
			    GPUImageWhiteBalanceFilter f = new GPUImageWhiteBalanceFilter();

				f.setTemperature(5000f + temperatureShift);

				filters.addFilter(f);
            }
			
            
            if (vignette != 0) {
				isChanged = true;
				PointF centerPoint = new PointF();
				centerPoint.x = 0.5f;
				centerPoint.y = 0.5f;

				// Vignette 10 gives an end of 1 - 0.1 = 0.9. The vignette is black, centered at
				// (0.5, 0.5), and starts at 0.3.
				float vignetteEnd = (1f - (0.01f * vignette));
				float[] vignetteColor = new float[]{0.0f, 0.0f, 0.0f};
				float vignetteStart = 0.3f;

                GPUImageVignetteFilter f = new GPUImageVignetteFilter(centerPoint, vignetteColor, vignetteStart, vignetteEnd);

				filters.addFilter(f);
            }

            // The lookup table's asset path comes from the thumbnail path:
            // "effects/thumb_effect_00003.jpg" becomes "effects/effect_00003.png". It is loaded
            // within a 512 × 512 bound.
            if (!currentEffect.contains("thumb_effect_00001")) {
				isChanged = true;
                GPUImageLookupFilter f = new GPUImageLookupFilter();
				Bitmap image = BitmapLoader.loadFromAssets(brasalio_EditActivity.this, new int[]{512, 512}, currentEffect.replace("thumb_", "").replace("jpg", "png"));
				f.setBitmap(image);
				filters.addFilter(f);
            }
			
			// Both branches set a filter and then call requestRender() on the view, so that call
			// always follows setFilter.
			if (isChanged) {
				gpuImageView.setFilter(filters);
				gpuImageView.requestRender();
			} else {
                gpuImageView.setFilter(new PassThroughFilter());
				gpuImageView.requestRender();
            }
		} catch ( Exception e) {}
	}

    /**
     * Sets the toolbar title for controls 1 to 7. activeControl 0 leaves the title as it was, and
     * errors are ignored.
     */
    private void updateEditLabel() {
        try {
            if (activeControl == 1) {
                titleText.setText(getResources().getString(R.string.editexposure));
            }
			else if (activeControl == 2) {
                titleText.setText(getResources().getString(R.string.editcontrast));
            }
            else if (activeControl == 3) {
                titleText.setText(getResources().getString(R.string.editsharpen));
            }
			else if (activeControl == 4) {
                titleText.setText(getResources().getString(R.string.edithightlightsave));
            }
			else if (activeControl == 5) {
                titleText.setText(getResources().getString(R.string.editshadowsave));
            }
			else if (activeControl == 6) {
                titleText.setText(getResources().getString(R.string.edittemperature));
            }
            else if (activeControl == 7) {
                titleText.setText(getResources().getString(R.string.editvignette));
            }
        } catch(Exception | OutOfMemoryError e){}
    }

    /**
     * Creates the interstitial and shows it as soon as it reports loaded. Load errors are only
     * logged, and the other callbacks do nothing.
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
				Log.i("hr", "onError:n "+adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
				
				if (interstitialAd != null) {
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show(); }
                }
					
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
     * Adds a new text StickerView from the rendered text bitmap. It stores the text, colour, font,
     * alignment and circle tags, so tapping the sticker's style button or double-tapping it can
     * reopen the editor with the same settings.
     */
    private void addTextView( Bitmap bitmapSticker) {
        StickerView textView = new StickerView(brasalio_EditActivity.this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT and these rules, the sticker spans photoLayer's width and the vertical
        // extent of the view with id image.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(textView, params);
        textView.setBitmap(bitmapSticker, true);
        textView.setTag("text");
        textView.setColor(textColor);
        textView.setFont(fontPath);

        textView.setText(textContent);
        // The tags hold Integers; the same cast is used when an edited sticker is updated.
        textView.setAlign((Integer) alignButton.getTag());
        textView.setCircle((Integer) circleButton.getTag());

    }

    /**
     * Registers an existing file path with MediaStore as a JPEG through the DATA column. The file
     * must already be written.
     */
    private void saveToGallery(String imageFile) {
        //save to gallery
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, imageFile);
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /**
     * An empty argument means "leave unchanged". Each non-empty one updates both the preview and
     * the matching field, so later sticker creation copies it.
     */
    private void applyTextStyle(String textColor,String textStyle,String textContent){
        if (!textContent.equals("")) {
            textDisplay.setText(textContent);
            textInput.setText(textContent);
            this.textContent = textContent;
        }
        if (!textColor.equals("")) {
            // Color.parseColor throws IllegalArgumentException for a malformed string.
            textDisplay.setTextColor(Color.parseColor(textColor));
            this.textColor = textColor;
        }
        if (!textStyle.equals("")) {
            // A new Typeface is created from assets on each call; textStyle must be an asset path
            // such as those built by loadFonts.
            textDisplay.setTypeface(Typeface.createFromAsset(getAssets(), textStyle));
            this.fontPath = textStyle;
        }
	}
	
    /**
     * Turns the category buttons and photoLayer on or off together. Text and adjust modes pass
     * false, and every exit path passes true.
     */
    private void setControlsClickable(boolean clickable) {
        btnEffect.setClickable(clickable);
        btnText.setClickable(clickable);
		btnTextAdd.setClickable(clickable);
        btnCigarette.setClickable(clickable);
		btnDecoration.setClickable(clickable);
		btnPiercing.setClickable(clickable);
		btnTattoo.setClickable(clickable);
		btnCap.setClickable(clickable);
		btnGlasses.setClickable(clickable);
		btnHat.setClickable(clickable);

		btnAdjust.setClickable(clickable);
		// when edit mode,not allow click on photo's layer
		photoLayer.setClickable(clickable);

    }

    /**
     * Loads the full-size image by removing "thumb_" from the thumbnail path, within a 720 × 720
     * bound. It scales the longer side to half the screen width and tags the view with the
     * thumbnail path.
     */
    private void addStickerFromAsset(String assetPath) {

        StickerView stickerView = new StickerView(brasalio_EditActivity.this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(stickerView, params);
		
		Bitmap sticker = BitmapLoader.loadFromAssets(brasalio_EditActivity.this,new int[]{720,720},assetPath.replace("thumb_",""));

		// With screenWidth 1080, a 720 × 360 image becomes 540 × 270 and a 360 × 720 image becomes
		// 270 × 540. Integer division takes place after the multiplication.
		if (sticker.getWidth() >= sticker.getHeight()) {
			sticker = BitmapScaler.scale(sticker, screenWidth / 2, sticker.getHeight() * (screenWidth / 2) / sticker.getWidth());
		} else {
			sticker = BitmapScaler.scale(sticker, sticker.getWidth() * (screenWidth / 2) / sticker.getHeight(), screenWidth / 2);
		}

		stickerView.setBitmap(sticker, true);
        stickerView.setTag(assetPath);
    }
	
	private void updateSliderLabel(int value){
		
		try {
			slider.setProgress(value);
			
			if (activeControl == 1) {
				sliderValueText.setText(String.valueOf(value - 6));
			}
			else if (activeControl == 2) {
				sliderValueText.setText(String.valueOf(value));
			}	
			else if (activeControl == 3) {
				sliderValueText.setText(String.valueOf(value));
			}
			else if (activeControl == 4) {
				sliderValueText.setText(String.valueOf(value));
			}
			else if (activeControl == 5) {
				sliderValueText.setText(String.valueOf(value ));
			}
			else if (activeControl == 6) {
				sliderValueText.setText(String.valueOf(value - 6));
			}
			else if (activeControl == 7) {
				sliderValueText.setText(String.valueOf(value));
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sliderValueText.getLayoutParams();
			params.setMargins(centerX - thumbSize + (value - 6) * sliderStep, DisplayUtils.dpToPx(brasalio_EditActivity.this, 5.0f), 0, 0);

			sliderValueText.setLayoutParams(params);
		}catch (Exception e){}
	}
	
	@SuppressLint("PrivateResource")
    private void readCropOptions(Intent intent) {

        toolbarColor = intent.getIntExtra("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar));
        toolbarWidgetColor = intent.getIntExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.ucrop_color_toolbar_widget));
        toolbarTitle = intent.getStringExtra("com.yalantis.ucrop.UcropToolbarTitleText");
        toolbarTitle = !TextUtils.isEmpty(toolbarTitle) ? toolbarTitle : getResources().getString(R.string.editphoto);

        setupToolbar();
    }
	
	/**
	 * A path containing "frame_00000" clears the frame. Any other path loads the full frame with
	 * "thumb_" removed, within 1440 × 1440.
	 */
	private void showFrame(String framePath){
		if (framePath.contains("frame_00000"))
			frameImage.setImageBitmap(null);
		else
			frameImage.setImageBitmap(BitmapLoader.loadFromAssets(brasalio_EditActivity.this,new int[]{1440,1440},framePath.replace("thumb_","")));
	}
	
	/**
	 * Same loading and sizing as addStickerFromAsset, but the StickerView is created with true as
	 * its second argument, like addTextView.
	 */
	private void addTextFromAsset(String assetPath) {

        StickerView stickerView = new StickerView(brasalio_EditActivity.this, true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(stickerView, params);

		Bitmap stickerBitmap = BitmapLoader.loadFromAssets(brasalio_EditActivity.this,new int[]{720,720},assetPath.replace("thumb_",""));

		if (stickerBitmap.getWidth() >= stickerBitmap.getHeight()) {
			stickerBitmap = BitmapScaler.scale(stickerBitmap, screenWidth / 2, stickerBitmap.getHeight() * (screenWidth / 2) / stickerBitmap.getWidth());
		} else {
			stickerBitmap = BitmapScaler.scale(stickerBitmap, stickerBitmap.getWidth() * (screenWidth / 2) / stickerBitmap.getHeight(), screenWidth / 2);
		}

		stickerView.setBitmap(stickerBitmap, true);
        stickerView.setTag(assetPath);
    }

    /**
     * Unlike the other adders, it uses the given path unchanged (thumb prefix kept) and loads
     * within 512 × 512, then applies the same half-width sizing.
     */
    private void addSnapFromFile(String filePath) {
        StickerView stickerView = new StickerView(brasalio_EditActivity.this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.image);
        photoLayer.addView(stickerView, params);

		Bitmap snap = BitmapLoader.loadFromAssets(brasalio_EditActivity.this, new int[]{512,512}, filePath);

		if (snap.getWidth() >= snap.getHeight()) {
			snap = BitmapScaler.scale(snap, screenWidth / 2, snap.getHeight() * (screenWidth / 2) / snap.getWidth());
		} else {
			snap = BitmapScaler.scale(snap, snap.getWidth() * (screenWidth / 2) / snap.getHeight(), screenWidth / 2);
		}

		stickerView.setBitmap(snap, true);
        stickerView.setTag(filePath);
    }
	
	/**
	 * Cycles the tag 1 → 2 → 3 → 1, meaning centre → left → right. The tag always names the
	 * alignment now shown.
	 */
	private void toggleTextAlign() {
        if (alignButton.getTag().equals(1)) {
            alignButton.setImageResource(R.drawable.icalignleft);
            textDisplay.setGravity(Gravity.LEFT);
            alignButton.setTag(2);
        } else if (alignButton.getTag().equals(2)) {
            alignButton.setImageResource(R.drawable.icalignright);
            textDisplay.setGravity(Gravity.RIGHT);
            alignButton.setTag(3);
        } else if (alignButton.getTag().equals(3)) {
            alignButton.setImageResource(R.drawable.iccentertextalignment);
            textDisplay.setGravity(Gravity.CENTER);
            alignButton.setTag(1);
        }
    }

    /**
     * Tag 0 means off and 1 means on. On adds a shadow of radius 1.6 offset by 4, 4, and off sets
     * the radius to 0.
     */
    private void toggleTextCircle() {
        if (circleButton.getTag().equals(0)) {
            circleButton.setImageResource(R.drawable.iccirclepressed);
            circleButton.setTag(1);
            textDisplay.setShadowLayer(1.6f, 4, 4, 0xFFFFFFFF);
        } else if (circleButton.getTag().equals(1)) {
            circleButton.setImageResource(R.drawable.iccircle);
            circleButton.setTag(0);
            textDisplay.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
        } 
    }
	
	/**
	 * Routes a thumbnail click by substring. The first matching test wins, so the order of the
	 * tests matters.
	 */
	private void setStickerClickListener() {
		
        thumbAdapter.setOnItemClickListener(new AssetThumbAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String filePath) {
                // ignore clicks while the text or adjust panel is open
                if (textLayout.getVisibility() == View.GONE && adjustPanel.getVisibility() == View.GONE) {

                    // The tests for "hat", "piercing" and "robot" have no underscore, so the
                    // folder prefixes "hats/" and "piercing/" alone satisfy them.
                    if (filePath.contains("thumb_frame_")) {
                        showFrame(filePath);
					} else if (filePath.contains("sticker_")) {
						addStickerFromAsset(filePath);
					} else if (filePath.contains("textt_")) {
				        addTextFromAsset(filePath);
					} else if (filePath.contains("snap_")) {
						addSnapFromFile(filePath);
					} else if (filePath.contains("cap_") || filePath.contains("cigaret_") || filePath.contains("hat") || 
					filePath.contains("glasses_") || filePath.contains("decorate_") || filePath.contains("piercing") || 
					filePath.contains("tattoo_") || filePath.contains("text_") || filePath.contains("robot")) {		
				        addStickerFromAsset(filePath);	
                    }
				}
            }
        });
    }

    /**
     * Stores the clicked effect and rebuilds the filter chain, unless the text or adjust panel is
     * open.
     */
    private void setEffectClickListener() {

        effectAdapter.setOnItemClickListener(new EffectThumbAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String effectName) {
                // ignore clicks while the text or adjust panel is open
                if (textLayout.getVisibility() == View.GONE && adjustPanel.getVisibility() == View.GONE) {
					// Only thumbnails whose path contains "thumb_effect_" are accepted.
					if (effectName.contains("thumb_effect_")) {
                        currentEffect = effectName;
						applyFilters();
					}
				} 
			}
        });
    }

    /**
     * Colours the toolbar and assigns titleText, which nearly every handler uses. It therefore
     * runs in onCreate, through readCropOptions, before any listener is set.
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(toolbarColor);
        toolbar.setTitleTextColor(toolbarWidgetColor);

        titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setTextColor(toolbarWidgetColor);
        titleText.setText(toolbarTitle);     
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), AppConstants.DEFAULT_FONT));

        // Color buttons inside the toolbar
        Drawable closeButtonIcon = ContextCompat.getDrawable(this, R.drawable.ucrop_ic_cross).mutate();
        closeButtonIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(closeButtonIcon);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Switches the options menu from the loader item to the save item on the next menu
        // preparation.
        loadingState = false;
    }

    /**
     * If the permission is missing it asks for it with request code 102, which
     * onRequestPermissionsResult matches to retry; otherwise it starts SaveTask.
     */
    private void checkStoragePermissionAndSave() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.permission_write_storage_rationale),
                    102);
        } else {
            new SaveTask().execute();
        }
    }

	
	/**
	 * Captures photoLayer as one bitmap and writes it as a JPEG under getSaveDirectory. It returns
	 * the file path, or an empty string if any step failed.
	 */
	private String saveEditedImage() {
		String path = "";
		try {
			// The filtered pixels are placed in photoPreview so that the drawing cache of
			// photoLayer contains the filtered photo under the stickers and frame.
			photoPreview.setImageBitmap(gpuImageView.getGPUImage().getBitmapWithFilterApplied());

			photoLayer.setDrawingCacheEnabled(true);
			photoLayer.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

			Bitmap src = photoLayer.getDrawingCache();

			// The file name is eight date digits followed by the millisecond clock and ".jpg".
			String fileName = new SimpleDateFormat("yyyyMMdd").format(new Date());         
            fileName += String.valueOf(System.currentTimeMillis()) + ".jpg";
			
			File folder = new File(getSaveDirectory());
            if (!folder.exists()) {
                folder.mkdirs();
            }

            try {
                // The whole image is compressed into memory at quality 100 before the file is
                // created; the try-with-resources block closes the stream.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                src.compress(Bitmap.CompressFormat.JPEG, 100, bos);
               
                File file = new File(folder.getAbsolutePath() + File.separator + fileName);
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bos.toByteArray());
                    fos.flush();
                }
				
				// path is set only after the write succeeds, so an exception before this point
				// leaves it empty.
				path = folder.getAbsolutePath() + File.separator + fileName;

                try {
                   // A gallery insert failure is only logged, and the saved path is still
                   // returned.
                   saveToGallery(path);
                } catch (Exception e) {
                    Log.i("Photos to Collage", e.getMessage());
                }
				
            } catch (Exception e) {
				Log.i("Photos to Collage", e.getMessage());
            } finally {
                // Runs on success or failure: it drops the cache and clears photoPreview so the
                // GPU view is no longer covered.
                photoLayer.setDrawingCacheEnabled(false); 
				photoPreview.setImageBitmap(null);
            }
        } catch (Exception e) {}
		return path;
	}
	
    /**
     * Uses Pictures/FOLDER_NAME on external storage when the state is "mounted", and otherwise the
     * app's internal files directory.
     */
    private String getSaveDirectory() {

        if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
            try {
                return android.os.Environment.getExternalStorageDirectory()
                        + File.separator + "Pictures" + File.separator + AppConstants.FOLDER_NAME;

            } catch (Exception e) {
                return Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME;
            }

        } else {
            return getFilesDir() + File.separator + AppConstants.FOLDER_NAME;
        }
	}
	
	/**
	 * The focusable flag serves as the selection mark: only a focusable sticker's delete, flip,
	 * style and adjust buttons respond in dispatchTouchEvent.
	 */
	private void clearStickerFocus() {
		for (int i = 0; i < photoLayer.getChildCount(); i++) {
			try {
				if (photoLayer.getChildAt(i) instanceof StickerView)
				photoLayer.getChildAt(i).setFocusable(false);
				
			} catch (Exception e) {
				Log.i("Photos to Collage", e.getMessage());
			}
		}
    }

    /**
     * Clears the editing flag on every sticker, so a later confirm in text mode finds none and
     * adds a new one.
     */
    private void clearTextEdit() {
        for (int i = 0; i < photoLayer.getChildCount(); i++) {
            try {
                if (photoLayer.getChildAt(i) instanceof StickerView)
				((StickerView) photoLayer.getChildAt(i)).setEdit(false);

            } catch (Exception e) {
                Log.i("Photos to Collage", e.getMessage());
            }
        }
    }

    /**
     * Scales the slider thumb to 30 dp and lays a row of small mark images under the bar. It
     * computes sliderStep and installs the listener that commits values on release.
     */
    private void setupSlider() { 
        try {
            Bitmap slide = BitmapFactory.decodeResource(getResources(), R.drawable.slidersmall); 
            
			thumbSize = DisplayUtils.dpToPx(brasalio_EditActivity.this, 30.0f);

			Bitmap thumb = BitmapScaler.scale(slide, thumbSize, thumbSize);
			slider.setThumb(new BitmapDrawable(getResources(),thumb));

            // For a 90 px thumb: mark size 30, first left margin 90 − 15 = 75, and top margin 120.
            int smallThumbSize = thumbSize / 3;
			int margin = thumbSize - smallThumbSize / 2;
			int startY = thumbSize + smallThumbSize;

			centerX = screenWidth / 2;
			int endX = screenWidth;

			int seekSteps = 12;
			// For a 1080 px screen with a 90 px thumb, each step is (1080 − 180) / 12 = 75 px.
			sliderStep = (endX - 2 * thumbSize) / seekSteps;
			
			RelativeLayout.LayoutParams thumbParams;
			ImageView sliderThumb;
			// Adds seekSteps + 1 marks, 13 in all, each 75 px to the right of the last in the
			// example above.
			for (int i = 0; i <= seekSteps; i++) {
                thumbParams = new RelativeLayout.LayoutParams(smallThumbSize,smallThumbSize);
                thumbParams.setMargins(margin, startY, 0, 0);

                sliderThumb = new ImageView(brasalio_EditActivity.this);
                sliderThumb.setLayoutParams(thumbParams);
                sliderThumb.setImageBitmap(slide);

				sliderLayout.addView(sliderThumb);

				margin += sliderStep;
			}
			
			// Raises the SeekBar above the marks added after it.
			slider.bringToFront();

            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // User drags only move the label; the adjust value is written when the drag ends.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser)
					updateSliderLabel(progress);
				}
                public void onStartTrackingTouch(SeekBar seekBar) {}

                // Stores progress into the value chosen by activeControl and rebuilds the filters,
                // so the photo previews live. The backups change only when the check item commits.
                public void onStopTrackingTouch(SeekBar seekBar) {
					if (activeControl == 1) {
						exposure = seekBar.getProgress();
					}
					else if (activeControl == 2) {
						contrast = seekBar.getProgress();
					}
					else if (activeControl == 3) {
						sharpen = seekBar.getProgress();
					}
					else if (activeControl == 4) {
						highlight = seekBar.getProgress();
					}
					else if (activeControl == 5) {
						shadow = seekBar.getProgress();
					}
					else if (activeControl == 6) {
						temperature = seekBar.getProgress();
					}
					else if (activeControl == 7) {
						vignette = seekBar.getProgress();
					}					
					updateSliderLabel(seekBar.getProgress());
					applyFilters();
                }
            });

        } catch (Exception e) {}
    }
	
	/**
	 * Same listing, filtering and prefixing as loadGlasses, for the "decorations" folder.
	 */
	private void loadDecorations() {
        try {
            assetNames = getAssets().list("decorations");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> decoratesNames = new ArrayList<>();
            
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    decoratesNames.add("decorations/" + name);
                }

			assetNames = decoratesNames.toArray(new String[decoratesNames.size()]);
            
			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
    }
	
	/**
	 * Same pattern for the "hats" folder. The "hat" test in setStickerClickListener matches this
	 * prefix.
	 */
	private void loadHats() {
        try {
            assetNames = getAssets().list("hats");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> hatsNames = new ArrayList<>();
            
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    hatsNames.add("hats/" + name);
                }

			      assetNames = hatsNames.toArray(new String[hatsNames.size()]);
            
			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
    }
	
	/**
	 * Same pattern for the singular "piercing" folder.
	 */
	private void loadPiercings() {
        try {
            assetNames = getAssets().list("piercing");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> piercingsNames = new ArrayList<>();
            
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    piercingsNames.add("piercing/" + name);
                }

			assetNames = piercingsNames.toArray(new String[piercingsNames.size()]);
            
			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
    }
	
	/**
	 * Same pattern for the "tattoos" folder.
	 */
	private void loadTattoos() {
        try {
            assetNames = getAssets().list("tattoos");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> tattoosNames = new ArrayList<>();
            
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    tattoosNames.add("tattoos/" + name);
                }

			assetNames = tattoosNames.toArray(new String[tattoosNames.size()]);
            
			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
    }
	
	/**
	 * Same pattern for the "caps" folder.
	 */
	private void loadCaps() {
        try {
            assetNames = getAssets().list("caps");

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetNames != null) {
            //keep only thumbnail files
            List<String> capsNames = new ArrayList<>();
            
            for (String name : assetNames)
                if (name.contains("thumb_")) {
                    capsNames.add("caps/" + name);
                }

			assetNames = capsNames.toArray(new String[capsNames.size()]);
            
			thumbAdapter = new AssetThumbAdapter(assetNames, brasalio_EditActivity.this);
			selectList.setAdapter(thumbAdapter);
            setStickerClickListener();
        }
    }
	
	/**
	 * Set during ACTION_DOWN when a sticker claims the touch, and read at ACTION_UP to decide
	 * whether to clear sticker focus.
	 */
	private boolean touchHandled;
	
	/**
	 * Inspects touches before the views get them, to select stickers, open the sticker palette or
	 * the text editor, and clear focus on a tap elsewhere. The event is then passed on to the
	 * normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sticker handling is skipped while the text editor is open.
        if (textLayout.getVisibility() == View.GONE) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {

                touchHandled = false;

				// Turns window coordinates into photoLayer coordinates using the offsets from
				// AppConstants.
				int x =  ((int) ev.getX()) - AppConstants.getViewLeft(photoLayer);
                int y =  ((int) ev.getY()) - AppConstants.getViewTop(photoLayer);

				//try touch sticker
				for (int j = photoLayer.getChildCount() - 1; j >= 0; j--) {
					try {
						// The scan runs from the last child, drawn on top, so the topmost sticker
						// under the finger takes the touch. Each matching branch breaks out of the
						// loop.
						if (photoLayer.getChildAt(j) instanceof StickerView) {
							StickerView sv = ((StickerView) photoLayer.getChildAt(j));


							// && binds tighter than ||, so each button test is paired with the
							// focus check; only the selected sticker's buttons count.
							if (sv.isOnDeleteButton(x, y) && sv.isFocusable() || sv.isOnFlipButton(x, y) && sv.isFocusable()) {
								//delete and flip && begin rotate
								touchHandled = true;
								break;
							}

							if (sv.isOnStyleButton(x, y) && sv.isFocusable()) {
								//style button

								touchHandled = true;

								// A sticker with empty text is an image sticker, and its style
								// button shows the colour palette in selectList instead of the
								// text editor.
								if (sv.getText().equals("")) {					
									//open color palette for the sticker
									colorAdapter = new ColorPaletteAdapter(colorPalette, brasalio_EditActivity.this, selectList.getHeight());
									selectList.setAdapter(colorAdapter);
									colorAdapter.setOnItemClickListener(new ColorPaletteAdapter.OnItemClickListener() {
										@Override
										public void onItemClick(View view, String color) {
											// Colours the first sticker that is both focused and
											// colourable, then stops.
											for (int i = 0; i < photoLayer.getChildCount(); i++) {
												try {
													if (photoLayer.getChildAt(i) instanceof StickerView)
															if (((StickerView) photoLayer.getChildAt(i)).isFocusable())
															if (((StickerView) photoLayer.getChildAt(i)).isColorable()) {
																	((StickerView) photoLayer.getChildAt(i)).setStickerColor(Color.parseColor(color));
																	break;
																}
												} catch (Exception e) {
											
												}
											}
										}
									});
									

								} else {

		                                //open textLayout
		                                titleText.setText(getResources().getString(R.string.edittext));
		                                // setEdit(true) marks this sticker as the one the check
		                                // item in onOptionsItemSelected will update.
		                                editMode = 1;
										sv.setEdit(true);							
		                                textLayout.setVisibility(View.VISIBLE);
										textOptionList.setVisibility(View.GONE);
										textInput.setVisibility(View.VISIBLE);
										// The Integer alignment tag uses 1 for centre, 2 for left
										// and 3 for right, the same codes toggleTextAlign cycles
										// through.
										alignButton.setTag(sv.getAlign());

										textInput.requestFocus();
		                                //set align
		                                if (alignButton.getTag().equals(1)) {
		                                    textDisplay.setGravity(Gravity.CENTER);
		                                    alignButton.setImageResource(R.drawable.iccentertextalignment);
		                                } else if (alignButton.getTag().equals(2)) {
		                                    textDisplay.setGravity(Gravity.LEFT);
		                                    alignButton.setImageResource(R.drawable.icalignleft);
		                                }else if (alignButton.getTag().equals(3)) {
		                                    textDisplay.setGravity(Gravity.RIGHT);
		                                    alignButton.setImageResource(R.drawable.icalignright);
		                                }
		                                    //set circle
		                                circleButton.setTag(sv.getCircle());
		                                if (circleButton.getTag().equals(0)) {
		                                    circleButton.setImageResource(R.drawable.iccircle);
		                                    textDisplay.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
		                                } else if (circleButton.getTag().equals(1)) {
		                                    circleButton.setImageResource(R.drawable.iccirclepressed);
		                                    textDisplay.setShadowLayer(1.6f, 4, 4, 0xFFFFFFFF);
		                                }

										// Loads the sticker's colour, font and text into the
										// editor and its fields.
										applyTextStyle(sv.getColor(),sv.getFont(),sv.getText());

										InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                                 
								}
								break;
							}

							if (sv.isOnAdjustButton(x, y) && sv.isFocusable()) {
								//begin adjust
								
								touchHandled = true;	
								break;
							}

							// A touch inside the sticker body selects it and counts as handled.
							if (sv.getContentRect().contains(x, y)) {
								//set focus

								touchHandled = true;
								// Only one sticker stays focused: the others are cleared before
								// this one is raised to the top.
								if (!sv.isFocusable()) {
									clearStickerFocus();
									sv.setFocusable(true);
									sv.bringToFront();
								}
								
								//check double clicked
								if (!tapPending || System.currentTimeMillis() - lastTapTime > 300) {
									// For example, a tap at 1000 ms sets the pending flag; a
									// second at 1200 ms (200 ≤ 300) opens the editor, while one at
									// 1400 ms starts a new pending tap. The flag is not tied to a
									// particular sticker.
									tapPending = true;
									lastTapTime = System.currentTimeMillis();
								}
								else {
										tapPending = false;								
										//open textLayout
										
										if (sv.getText().equals("")) {
											// Double-tapping an image sticker does nothing more
											// than select it.
											break;
										}
										
										titleText.setText(getResources().getString(R.string.edittext));
										editMode = 1;
										sv.setEdit(true);							
										textLayout.setVisibility(View.VISIBLE);
										textOptionList.setVisibility(View.GONE);
										textInput.setVisibility(View.VISIBLE);
										alignButton.setTag(sv.getAlign());

										textInput.requestFocus();
										//set align
										if (alignButton.getTag().equals(1)) {
											textDisplay.setGravity(Gravity.CENTER);
											alignButton.setImageResource(R.drawable.iccentertextalignment);
										} else if (alignButton.getTag().equals(2)) {
											textDisplay.setGravity(Gravity.LEFT);
											alignButton.setImageResource(R.drawable.icalignleft);
										}else if (alignButton.getTag().equals(3)) {
											textDisplay.setGravity(Gravity.RIGHT);
											alignButton.setImageResource(R.drawable.icalignright);
										}
											//set circle
										circleButton.setTag(sv.getCircle());
										if (circleButton.getTag().equals(0)) {
											circleButton.setImageResource(R.drawable.iccircle);
											textDisplay.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
										} else if (circleButton.getTag().equals(1)) {
											circleButton.setImageResource(R.drawable.iccirclepressed);
											textDisplay.setShadowLayer(1.6f, 4, 4, 0xFFFFFFFF);
										}

										applyTextStyle(sv.getColor(),sv.getFont(),sv.getText());

										InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
										
								}
								break;
							}
						}
					} catch (Exception e) {
						Log.i("Photos to Collage", e.getMessage());
					}
				}			
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {

		        // On release, tests whether the finger was inside selectList's band, using its top
		        // and height and the full screen width.
		        boolean selectListTouch = false;
		        Rect selectListBounds = new Rect(0,selectList.getTop(),screenWidth,selectList.getTop() + selectList.getHeight());
		        if (selectListBounds.contains((int)ev.getX(), (int)ev.getY())) {
		        	selectListTouch = true;
				}

				//clear all stickers' focus when didn't handle touch and touch out of the list
				if (!touchHandled && (selectList.getAdapter() != colorAdapter || !selectListTouch)) {
					// Focus is kept if a sticker claimed the touch, or if the release lands on the
					// sticker palette, so a colour can still be applied to the selected sticker.
					clearStickerFocus();
				}
			}
		}
		try {
            // Every event still reaches normal dispatch; an exception there makes the event report
            // as not handled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Order matters here: the toolbar and colours come first, then the ads, then the image.
		// Views are bound and listeners set only after the image decodes.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.brasalio_activity_edit);

		Intent intent = getIntent();

        // Runs first because setupToolbar assigns titleText and reads toolbarWidgetColor, which
        // the icon tints below also use.
        readCropOptions(intent);

        //init interstitial ad
		loadInterstitialAd();

		bannerAd = new AdView(this, getString(R.string.fb_banner_main), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.adView)).addView(bannerAd);
        bannerAd.loadAd();

        cropRequested = false;
		screenWidth = DisplayUtils.getScreenWidth(brasalio_EditActivity.this);
		// Loads the photo from the path in the intent data at up to 1440x1440. If it cannot be
		// decoded, a toast is shown and the editor closes before any view is bound.
		sourceBitmap = BitmapLoader.loadFromFile(this, new int[]{1440,1440},new File(intent.getData().getPath()).getAbsolutePath());
		
		if (sourceBitmap == null) {
            try {
                Toast.makeText(this, "Couldn't handle this image, It has large size!", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return;
		}

		// For example, a 1440 × 1080 image on a 1080 px screen becomes 1080 × 810; narrower images
		// keep their size.
		if (sourceBitmap.getWidth() > screenWidth) {						
			sourceBitmap = BitmapScaler.scale(sourceBitmap, screenWidth, sourceBitmap.getHeight() * screenWidth / sourceBitmap.getWidth());	
		}

		doneIcon = ContextCompat.getDrawable(brasalio_EditActivity.this, R.drawable.ucrop_ic_done);
        // Mutating before tinting keeps the tint off other users of the same drawable resource.
        doneIcon.mutate();
        doneIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
		
		saveIcon = ContextCompat.getDrawable(brasalio_EditActivity.this, R.drawable.ucrop_ic_save);
        saveIcon.mutate();
        saveIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
		
		rootLayout = findViewById(R.id.rlback);
		photoLayer = findViewById(R.id.rlphoto);
		gpuImageView = findViewById(R.id.gpuview);
		gpuImageView.setImage(sourceBitmap);

        photoPreview = findViewById(R.id.ivphoto);

        selectList = findViewById(R.id.rvselect);
		frameImage = findViewById(R.id.ivframe);

		// All category lists scroll horizontally in this one RecyclerView.
		selectList.setLayoutManager(new LinearLayoutManager(brasalio_EditActivity.this, LinearLayout.HORIZONTAL, false));
		LinearLayout adContainer = findViewById(R.id.adView);

		btnDecoration = findViewById(R.id.icdecoration);
		btnDecoration.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.decorations));
					loadDecorations();

				}
			});

		btnHat = findViewById(R.id.ichat);
		btnHat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				titleText.setText(getResources().getString(R.string.hat));
				loadHats();

			}
		});

		btnPiercing = findViewById(R.id.icpiercing);
		btnPiercing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.piercing));
					loadPiercings();

				}
			});

		btnCap = findViewById(R.id.iccap);
		btnCap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.cap));
					loadCaps();

				}
			});

		btnTattoo = findViewById(R.id.ictattoo);
		btnTattoo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.tattoos));
					loadTattoos();

				}
			});

		btnGlasses = findViewById(R.id.icglasses);
		btnGlasses.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.glasses));
					loadGlasses();

				}
			});

		btnAdjust = findViewById(R.id.icadjust);
		btnAdjust.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Enters adjust mode with exposure selected. The slider and label show the
					// current exposure, and the category buttons are disabled until back or the
					// menu exits.
					editMode = 3;
					activeControl = 1; 
					
					updateSliderLabel(exposure);
					updateEditLabel();
					
					adjustPanel.setVisibility(View.VISIBLE);		
					sliderLayout.setVisibility(View.VISIBLE);
					
					cropMenuItem.setIcon(doneIcon);
					
					setControlsClickable(false);					
				}
			});

		btnEffect = findViewById(R.id.iceffect);
		btnEffect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Resets the selected control, since the effect list replaces the adjust
					// context.
					activeControl = 0;
					titleText.setText(getResources().getString(R.string.effects));
					loadEffects();
				}
			});

		btnText = findViewById(R.id.icabc);
		btnText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.text));
					loadTexts();

				}
			});

		btnCigarette = findViewById(R.id.iccigarette);
		btnCigarette.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					titleText.setText(getResources().getString(R.string.cigarettes));
					loadCigarettes();
				}
			});

		btnTextAdd = findViewById(R.id.ictext);
		btnTextAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens an empty text editor with centre alignment, circle off and the default
					// colour and font. No sticker is marked as editing, so confirming adds a new
					// text sticker.
					editMode = 1;

					titleText.setText(getResources().getString(R.string.addtext));
					textLayout.setVisibility(View.VISIBLE);
					
					textOptionList.setVisibility(View.GONE);
					textInput.setVisibility(View.VISIBLE);			
					textInput.requestFocus();
					textDisplay.setText("");
					textInput.setText("");

					alignButton.setTag(1);
                    alignButton.setImageResource(R.drawable.iccentertextalignment);

                    circleButton.setTag(0);
                    circleButton.setImageResource(R.drawable.iccircle);
					textDisplay.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
					setControlsClickable(false);

					applyTextStyle("#ffffff",AppConstants.DEFAULT_FONT,"");

					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
					
					cropMenuItem.setIcon(doneIcon);
					
				}
			});
		
		textLayout = findViewById(R.id.rltext);
		textOptionList = findViewById(R.id.rvtext);
		textDisplay = findViewById(R.id.afltext);
		textInput = findViewById(R.id.edtext);

		ImageView btnTextList = findViewById(R.id.ivchangetext);
		btnTextList.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					textOptionList.setVisibility(View.GONE);
					textInput.setVisibility(View.VISIBLE);
					textInput.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);		
				}
		});

		//init font for edit text
		Typeface fontType = Typeface.createFromAsset(getAssets(), "fonts/Killig.ttf");
		
		// This typeface styles only the input field; the preview's font comes from applyTextStyle.
		textInput.setTypeface(fontType);
		textInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	// The preview mirrors each edit of the input field.
			    	textDisplay.setText(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

		ImageView btnFontList = findViewById(R.id.ivchangefont);
		btnFontList.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
					// Swaps the input for the font list, hiding the keyboard, and reloads the
					// fonts on each open.
					textOptionList.setVisibility(View.VISIBLE);
					textInput.setVisibility(View.GONE);
					hideKeyboard();
					
					textOptionList.setLayoutManager(new LinearLayoutManager(brasalio_EditActivity.this, LinearLayout.HORIZONTAL, false));
					loadFonts();
                }
            });

		ImageView btnChangeColor = findViewById(R.id.ivchangecolor);
		btnChangeColor.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
					textOptionList.setVisibility(View.VISIBLE);
					textInput.setVisibility(View.GONE);
					hideKeyboard();
					
					textOptionList.setLayoutManager(new LinearLayoutManager(brasalio_EditActivity.this, LinearLayout.HORIZONTAL, false));
					// This local ColorPickerAdapter is separate from the colorAdapter field, so
					// the ACTION_UP palette check in dispatchTouchEvent does not see it.
					ColorPickerAdapter colorAdapter = new ColorPickerAdapter(colorPalette, brasalio_EditActivity.this);
					textOptionList.setAdapter(colorAdapter);
					colorAdapter.setOnItemClickListener(new ColorPickerAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, String color) {
								applyTextStyle(color,"","");
							}
						});
                }
            });

		alignButton = findViewById(R.id.ivalign);
		alignButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					toggleTextAlign();
				}
			});
		circleButton = findViewById(R.id.ivcircle);
		circleButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					toggleTextCircle();
				}
			});

		exposureButton = findViewById(R.id.ivchangeexposure);
		contrastButton = findViewById(R.id.ivchangecontrast);
		sharpenButton = findViewById(R.id.ivchangesharpen);
		temperatureButton = findViewById(R.id.ivchangetemperature);
		highlightButton = findViewById(R.id.ivchangehighlight);
		shadowButton = findViewById(R.id.ivchangeshadow);
		vignetteButton = findViewById(R.id.ivchangevignette);

		controlScroll = findViewById(R.id.hsvcontrol);

		adjustPanel = findViewById(R.id.llchange);
		sliderLayout = findViewById(R.id.rlslider);
		slider = findViewById(R.id.sbslider);
		sliderValueText = findViewById(R.id.tvslider);
		// Runs after the slider views are found and before any control button can call
		// updateSliderLabel, which needs thumbSize, centerX and sliderStep.
		setupSlider();

		// The seven control buttons only switch which value the slider edits and move the slider
		// to it. The value changes only when a drag ends.
		exposureButton.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View view) {

                activeControl = 1;
                
				updateSliderLabel(exposure);
				updateEditLabel();
			}
		});

		contrastButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					activeControl = 2;
					
					updateSliderLabel(contrast);
					updateEditLabel();
				}
		});
		sharpenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				activeControl = 3;
				
				updateSliderLabel(sharpen);
				updateEditLabel();
				}
		});

		highlightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					activeControl = 4;
					
					updateSliderLabel(highlight);
					updateEditLabel();
				}
			});

		shadowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					activeControl = 5;
					
					updateSliderLabel(shadow);
					updateEditLabel();
				}
			});

		temperatureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					activeControl = 6;
					
					updateSliderLabel(temperature);
					updateEditLabel();
				}
			});

		vignetteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activeControl = 7;
					
					updateSliderLabel(vignette);
					updateEditLabel();
				}
			});
		
		//load glasses first
		loadGlasses();

		//get actual size for resize image
		rootLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Runs once, after the first layout, when measured sizes are known.
							// The listener removes itself first.
							try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

								// The photo area's height is the root height minus the ad
								// container and a 125 dp panel. A portrait photo also gets a 10 dp
								// top margin, taken from that height.
								int adMargin = DisplayUtils.dpToPx(brasalio_EditActivity.this, 10.0f);
								int adHeight = adContainer.getMeasuredHeight();
								int panelHeight = DisplayUtils.dpToPx(brasalio_EditActivity.this, 125.0f);

								RelativeLayout.LayoutParams rootParams;

								if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
									rootParams = new RelativeLayout.LayoutParams(rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight() - adMargin - adHeight - panelHeight);
									rootParams.setMargins(0, adMargin, 0, 0);
								}
								else {
									rootParams = new RelativeLayout.LayoutParams(rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight() - adHeight - panelHeight);
									rootParams.setMargins(0, 0, 0, 0);
								}

								rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
								rootParams.addRule(RelativeLayout.BELOW, R.id.toolbar);

								rootLayout.setLayoutParams(rootParams);

								RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adHeight);
								adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

								adContainer.setLayoutParams(adParams);

									// Fits photoLayer inside that area while keeping the photo's
									// aspect ratio.
									if (sourceBitmap.getWidth() >= sourceBitmap.getHeight()) {

										RelativeLayout.LayoutParams photoParams;
										// With screenWidth 1080 and area height 1500, a 1080 × 720
										// photo needs 720 ≤ 1500, so it becomes 1080 × 720 and is
										// centred vertically.
										if (screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth() > rootParams.height) {

											photoParams = new RelativeLayout.LayoutParams(rootParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight(), rootParams.height);
											photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
											photoLayer.setLayoutParams(photoParams);
										} else {
											photoParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
											photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
											photoLayer.setLayoutParams(photoParams);
										}
									} else {
									
									// For a 720 × 1080 photo in a 1500 px tall area, 1500 × 720 /
									// 1080 = 1000 ≤ 1080, so it becomes 1000 × 1500 and is centred
									// horizontally.
									if (rootParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight() <= screenWidth) {
	
											RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(rootParams.height * sourceBitmap.getWidth() / sourceBitmap.getHeight(), rootParams.height);
											photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
											photoLayer.setLayoutParams(photoParams);
									} else {

											RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
											photoParams.addRule(RelativeLayout.CENTER_VERTICAL);
											photoLayer.setLayoutParams(photoParams);
									}
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
	}

	/**
	 * Both ads are created in onCreate before the image check that can return early, so they exist
	 * here even when the editor closed at once.
	 */
	@Override
	protected void onDestroy() {
		// The ads hold this activity and their listeners until they are destroyed.
		bannerAd.destroy();
		interstitialAd.destroy();
		super.onDestroy();
	}

	@SuppressLint("PrivateResource")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the check item and the loader item; onPrepareOptionsMenu chooses which one is
        // visible.
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);


        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                // The loader icon is tinted to the toolbar widget colour and its animation
                // started.
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i("Photos to Collage", e.getMessage());
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }

        // The handlers that switch this item's icon rely on the menu having been created first.
        cropMenuItem = menu.findItem(R.id.menu_crop);
        
		cropMenuItem.setIcon(saveIcon);
			
        return true;
    }

	/**
	 * Back closes the screen in normal mode. In text mode it discards the edit, and in adjust mode
	 * it restores the backed-up values and reapplies the filters. Other modes fall to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editMode == 0) {
				//press finish activity
				cropRequested = false;

				finish();

				return super.onKeyDown(keyCode, event);

			} else if (editMode == 1) {
				clearTextEdit();
				editMode = 0;
				textLayout.setVisibility(View.GONE);
				titleText.setText(getResources().getString(R.string.editphoto));
				setControlsClickable(true);

			} else if (editMode == 3) {
				exposure = backupExposure;
				contrast = backupContrast;
				highlight = backupHighlight;
				shadow = backupShadow;
				sharpen = backupSharpen;
				temperature = backupTemperature;
				vignette = backupVignette;
				
				applyFilters();
					
				editMode = 0;
				activeControl = 0;
				
				controlScroll.setVisibility(View.VISIBLE);
				selectList.setVisibility(View.VISIBLE);
				adjustPanel.setVisibility(View.GONE);
				sliderLayout.setVisibility(View.GONE);

				titleText.setText(getResources().getString(R.string.editphoto));

				setControlsClickable(true);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			cropMenuItem.setIcon(saveIcon);

			// After leaving text or adjust mode, it returns without calling super, so the key
			// closes only the mode and not the screen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * The same check item means save in normal mode and confirm in text or adjust mode. Home exits
	 * the current mode, or closes the screen in normal mode.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		//normal mode
		if (editMode == 0) {		
			if (item.getItemId() == R.id.menu_crop) {
                cropRequested = true;
				checkStoragePermissionAndSave();
			} else if (item.getItemId() == android.R.id.home) {
				cropRequested = false;
				finish();
			}

		} else if (editMode == 1) {			
			if (item.getItemId() == R.id.menu_crop) {
				
				// Empty text adds or changes nothing, but text mode is still closed below.
				textContent = textDisplay.getText().toString();				
				if (!textContent.equals("")){			

					textDisplay.setDrawingCacheEnabled(true);
					textDisplay.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					
					// The snapshot is taken before the cache is disabled, which discards the
					// cache.
					Bitmap viewBitmap = Bitmap.createBitmap(textDisplay.getDrawingCache()); 
					textDisplay.setDrawingCacheEnabled(false);
					
					boolean updated = false;
                    // Updates the sticker that is being edited. updated stays false if there is none,
                    // and then a new text sticker is added instead.
                    for (int i = 0; i < photoLayer.getChildCount(); i++) {
                        try {
                            if (photoLayer.getChildAt(i) instanceof StickerView)
                                    if (((StickerView) photoLayer.getChildAt(i)).isEditing()) {
                                        try {
                                            ((StickerView) photoLayer.getChildAt(i)).setEdit(false);

                                            ((StickerView) photoLayer.getChildAt(i)).setText(textContent);
                                            ((StickerView) photoLayer.getChildAt(i)).setColor(textColor);
                                            ((StickerView) photoLayer.getChildAt(i)).setFont(fontPath);

                                            ((StickerView) photoLayer.getChildAt(i)).setAlign((Integer) alignButton.getTag());
                                            ((StickerView) photoLayer.getChildAt(i)).setCircle((Integer) circleButton.getTag());

                                            ((StickerView) photoLayer.getChildAt(i)).setBitmap(viewBitmap, false);
                                            updated = true;
                                            break;
                                        }catch (Exception e) {
                                        }
									}
                        } catch (Exception e) {
							Log.i("Photos to Collage", e.getMessage());
							i++;
                        }
                    }

					// No sticker was marked as editing, as after the add-text button, so a new
					// text sticker is created.
					if (!updated) {
						addTextView(viewBitmap);
					}
                }

			} else if (item.getItemId() == android.R.id.home) {
                clearTextEdit();
			}
            // Check and home both leave text mode and re-enable the category buttons.
            textLayout.setVisibility(View.GONE);

			//leave text mode
            editMode = 0;
            titleText.setText(getResources().getString(R.string.editphoto));
			setControlsClickable(true);

			hideKeyboard();

		} else if (editMode == 3) {
			// Check commits the current values as the new backups. The filters are already live
			// from the slider, so no rebuild is needed. Any other item restores the backups and
			// rebuilds.
			if (item.getItemId() == R.id.menu_crop) {
				
				backupExposure = exposure;
				backupContrast = contrast;
				backupHighlight = highlight;
				backupShadow = shadow;
				backupSharpen = sharpen;
				backupTemperature = temperature;
				backupVignette = vignette;
				
			} else {
				exposure = backupExposure;
				contrast = backupContrast;
				highlight = backupHighlight;
				shadow = backupShadow;
				sharpen = backupSharpen;
				temperature = backupTemperature;
				vignette = backupVignette;
				
				applyFilters();
			}
				
			controlScroll.setVisibility(View.VISIBLE);
			selectList.setVisibility(View.VISIBLE);
			
			adjustPanel.setVisibility(View.GONE);
			sliderLayout.setVisibility(View.GONE);

			editMode = 0;
			activeControl = 0;

			titleText.setText(getResources().getString(R.string.editphoto));

			setControlsClickable(true);
		}
		cropMenuItem.setIcon(saveIcon);
		
		// The icon is reset to save in every mode before the default handling runs.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Exactly one of the two items is visible, chosen by loadingState.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_crop).setVisible(!loadingState);
        menu.findItem(R.id.menu_loader).setVisible(loadingState);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the loading flag, then performs the save and opens the result screen, or shows an error
     * toast.
     */
    class SaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            loadingState = true;

        }

        @Override
        protected String doInBackground(Void... params) {
			
			// The background step only returns an empty string, and onPostExecute ignores its
			// argument.
			return "";

        }

        @Override
        protected void onPostExecute(String path) {
			
			// onPostExecute runs on the main thread, where saveEditedImage reads views and their
			// drawing cache.
			savedPath = saveEditedImage();
			
			loadingState = false;

            if (savedPath.equals("")) {
                Toast.makeText(brasalio_EditActivity.this, "Couldn't save photo, error", Toast.LENGTH_SHORT).show();
            } else {
				Intent intent = new Intent().setClass(brasalio_EditActivity.this, brasalio_SaveActivity.class);
				// The file path is parsed as a Uri without a scheme, so the receiving activity
				// gets the plain path.
				intent.setData(Uri.parse(savedPath));
				startActivity(intent);
            }
		}

    }
	
	 @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // Request code 102 comes from checkStoragePermissionAndSave; a grant retries the
                // save. A denial or a dismissed request, which has no results, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermissionAndSave();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
