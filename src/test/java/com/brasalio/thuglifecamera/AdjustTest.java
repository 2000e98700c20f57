/*
 * Robolectric tests that drive the editor through the harness's helpers and then inspect the
 * filter on the photo view. When nothing is chosen, that filter is a PassThroughFilter. Otherwise
 * it is a GPUImageFilterGroup whose chain of filters is checked. Sliders are moved by touches at
 * computed window coordinates, and each slider step is checked against the filter value it yields.
 */
package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import common.AppConstants;
import common.PassThroughFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest extends EditorHarness {

    private GPUImageFilter filter() {
        return ((GPUImageView) editor.findViewById(R.id.gpuview)).getFilter();
    }

    /**
     * Casts the filter, so this is only valid while some effect or adjustment is set, not on the
     * pass-through filter.
     */
    private List<GPUImageFilter> chain() {
        return ((GPUImageFilterGroup) filter()).getFilters();
    }

    /** Drags the slider's thumb to a step, as a finger does, in the window's coordinates. */
    private void slide(int step) {
        SeekBar slider = editor.findViewById(R.id.sbslider);
        // The track is taken as 12 equal steps inside the padding. For example, a width of 260
        // with 10 px padding on each side leaves a 240 px track, so step 9 lands at left + 10 +
        // 180.
        float x = AppConstants.getViewLeft(slider) + slider.getPaddingLeft()
                + step * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 12f;
        float y = AppConstants.getViewTop(slider) + slider.getHeight() / 2f;
        touchWindow(MotionEvent.ACTION_DOWN, x, y);
        touchWindow(MotionEvent.ACTION_UP, x, y);
        // Confirms the touch moved the slider to the intended step.
        assertEquals(step, slider.getProgress());
    }

    private void back() {
        // Back is sent as a key press, then the harness idles before the checks.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void anEffectSetsItsLookupPictureAndTheFirstEntryClearsIt() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.iceffect);
        assertEquals(3, items(editor.findViewById(R.id.rvselect)).size());
        View thumb = items(editor.findViewById(R.id.rvselect)).get(1);
        // Effect thumbnails are as high as the list that shows them.
        assertEquals(editor.findViewById(R.id.rvselect).getHeight(), thumb.getLayoutParams().height);

        clickItem(R.id.rvselect, 1);
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) chain().get(0);
        assertEquals(512, lookup.bitmap.getWidth());
        assertEquals(0xFFFF8F00, lookup.bitmap.getPixel(0, 0));
        clickItem(R.id.rvselect, 0);
        assertTrue(filter() instanceof PassThroughFilter);
    }

    @Test
    public void exposureIsConfirmedAndContrastIsDroppedByBack() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.icadjust);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llchange).getVisibility());
        // Exposure labels read step minus 6: step 9 shows "3" and gives gamma 0.7, step 3 gives
        // 1.3, and step 6 is neutral.
        slide(9);
        assertEquals("3", ((TextView) editor.findViewById(R.id.tvslider)).getText().toString());
        // This menu item confirms the change and hides the panel.
        clickMenu(R.id.menu_crop);
        assertEquals(View.GONE, editor.findViewById(R.id.llchange).getVisibility());
        assertEquals(0.7f, ((GPUImageGammaFilter) chain().get(0)).gamma, 1e-4);

        click(R.id.icadjust);
        click(R.id.ivchangecontrast);
        assertEquals("Contrast", ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());
        slide(5);
        // Contrast is 1 plus 0.1 per step, so step 5 gives 1.5.
        assertEquals(1.5f, ((GPUImageContrastFilter) chain().get(1)).contrast, 1e-4);
        // Back drops the unconfirmed contrast but keeps the confirmed gamma.
        back();
        assertEquals(1, chain().size());
        assertTrue(chain().get(0) instanceof GPUImageGammaFilter);

        click(R.id.icadjust);
        click(R.id.ivchangecontrast);
        // After back, the contrast slider reopens at its neutral step 0.
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.sbslider)).getProgress());
    }

    @Test
    public void eachSliderMapsToItsFilterAndIsLeftOutAtItsNeutralValue() throws Exception {
        openEditor(300, 200, PHOTO_COLOR);
        click(R.id.icadjust);
        slide(3);
        assertEquals(1.3f, ((GPUImageGammaFilter) chain().get(0)).gamma, 1e-4);
        slide(6);
        // At the neutral step the entry is left out, and with no other entries the pass-through
        // filter returns.
        assertTrue(filter() instanceof PassThroughFilter);

        click(R.id.ivchangesharpen);
        slide(4);
        // Sharpness is 0.1 per step from a neutral 0.
        assertEquals(0.4f, ((GPUImageSharpenFilter) chain().get(0)).sharpness, 1e-4);
        slide(0);

        click(R.id.ivchangehighlight);
        slide(5);
        GPUImageHighlightShadowFilter light = (GPUImageHighlightShadowFilter) chain().get(0);
        // Highlights and shadows share one filter: highlights fall by 0.08 per step (0.6 at step
        // 5) and shadows rise by 0.08 per step (0.4 at step 5).
        assertEquals(0.6f, light.highlights, 1e-4);
        assertEquals(0f, light.shadows, 1e-4);
        click(R.id.ivchangeshadow);
        slide(5);
        light = (GPUImageHighlightShadowFilter) chain().get(0);
        assertEquals(0.6f, light.highlights, 1e-4);
        assertEquals(0.4f, light.shadows, 1e-4);
        slide(0);
        click(R.id.ivchangehighlight);
        slide(0);

        click(R.id.ivchangetemperature);
        slide(3);
        // Temperature is 5300 plus 300 per step away from step 6: step 3 gives 4400 and step 9
        // gives 6200.
        assertEquals(4400f, ((GPUImageWhiteBalanceFilter) chain().get(0)).temperature, 1e-2);
        assertEquals("-3", ((TextView) editor.findViewById(R.id.tvslider)).getText().toString());
        slide(9);
        assertEquals(6200f, ((GPUImageWhiteBalanceFilter) chain().get(0)).temperature, 1e-2);
        slide(6);

        click(R.id.ivchangevignette);
        slide(10);
        GPUImageVignetteFilter vignette = (GPUImageVignetteFilter) chain().get(0);
        assertEquals(0.9f, vignette.end, 1e-4);
        assertEquals(0.3f, vignette.start, 1e-4);
        // Every earlier slider was put back to neutral, so the vignette is the only entry.
        assertEquals(1, chain().size());

        // the toolbar's close item restores the values from before
        clickClose(editor);
        // Closing restores values from before the panel was opened.
        assertTrue(filter() instanceof PassThroughFilter);
    }
}
