package com.brasalio.thuglifecamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, as a person would: the launcher asks for a photo,
 * the host answers with the file given as -Dphoto, and the editor opens on it. Prints the editor's
 * title and the photo's size, and writes the window to target/screen.png. Not part of the test run:
 * mvn -B test -Dtest=AppStarter -Dphoto=/path/to.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter extends EditorHarness {

    @Test
    public void start() throws Exception {
        // This needs -Dphoto; without it the File gets null and throws NullPointerException.
        openEditor(new File(System.getProperty("photo")));

        System.out.println("Title: " + ((TextView) editor.findViewById(R.id.toolbar_title)).getText());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // This is the photo as the editor holds it, with its filter applied, or null when there is
        // none.
        Bitmap photo = ((GPUImageView) editor.findViewById(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied();
        if (photo != null) {
            System.out.println("Photo: " + photo.getWidth() + "x" + photo.getHeight());
        }

        View window = editor.getWindow().getDecorView();
        // The window must be laid out, because createBitmap throws IllegalArgumentException for a
        // width or height of 0.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
