package com.brasalio.thuglifecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric, its host here, as a person would: the launcher asks for a photo,
 * the host answers with the file given as -Dphoto, and the editor opens on it. Prints the editor's
 * title and the photo's size, and writes the window to target/screen.png. Not part of the test run:
 * mvn -B test -Dtest=AppStarter -Dphoto=/path/to.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    @Test
    public void start() throws Exception {
        brasalio_MainActivity launcher = Robolectric.setupActivity(brasalio_MainActivity.class);
        launcher.findViewById(R.id.btpickphoto).performClick();
        ShadowActivity host = shadowOf(launcher);
        Intent request = host.getNextStartedActivityForResult().intent;
        host.receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(System.getProperty("photo")))));

        brasalio_EditActivity editor = Robolectric.buildActivity(brasalio_EditActivity.class,
                host.getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + ((TextView) editor.findViewById(R.id.toolbar_title)).getText());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        GPUImageView photoView = editor.findViewById(R.id.gpuview);
        Bitmap photo = photoView == null ? null : photoView.getGPUImage().getBitmapWithFilterApplied();
        if (photo != null) {
            System.out.println("Photo: " + photo.getWidth() + "x" + photo.getHeight());
        }

        View window = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
