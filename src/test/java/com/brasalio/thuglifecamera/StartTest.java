/*
 * Checks how the editor starts from the launcher. A picked image is shown at its own size under
 * the edit title. A picked file that doesn't decode as an image brings a toast, leaves the GPU
 * view without a bitmap and finishes the editor.
 */
package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends EditorHarness {

    @Test
    public void theLaunchersPickedPhotoIsShownInTheEditor() throws Exception {
        openEditor(200, 100, PHOTO_COLOR);
        assertEquals("Edit photo", ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());
        // The filtered bitmap keeps the picked photo's 200 by 100 size.
        Bitmap shown = ((GPUImageView) editor.findViewById(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        // The layer's centre shows exactly the photo's colour, which the lossless PNG preserves.
        assertEquals(PHOTO_COLOR, pixel(photoLayer, photoLayer.getWidth() / 2f, photoLayer.getHeight() / 2f));
    }

    @Test
    public void aPickedFileThatIsNoImageIsRefused() throws Exception {
        File picked = folder.newFile();
        // Plain text bytes, so decoding the picked file as an image fails.
        Files.write(picked.toPath(), "not a photo".getBytes());
        openEditor(picked);
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        assertNull(((GPUImageView) editor.findViewById(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied());
        assertTrue(editor.isFinishing());
    }
}
