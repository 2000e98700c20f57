package com.brasalio.thuglifecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherOpensTheEditorOnThePickedPhoto() throws Exception {
        File picked = folder.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        brasalio_MainActivity launcher = Robolectric.setupActivity(brasalio_MainActivity.class);
        launcher.findViewById(R.id.btpickphoto).performClick();
        ShadowActivity host = shadowOf(launcher);
        Intent request = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());

        host.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = host.getNextStartedActivity();
        assertEquals(brasalio_EditActivity.class.getName(), edit.getComponent().getClassName());

        brasalio_EditActivity editor = Robolectric.buildActivity(brasalio_EditActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edit photo", ((TextView) editor.findViewById(R.id.toolbar_title)).getText().toString());
        Bitmap shown = ((GPUImageView) editor.findViewById(R.id.gpuview)).getGPUImage().getBitmapWithFilterApplied();
        assertNotNull(shown);
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
    }
}
