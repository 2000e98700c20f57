/*
 * The pick button starts a content request for any image type. The result comes back through
 * onActivityResult, which acts only on this request and a successful answer. The chosen content is
 * streamed into one file in the cache directory, and the editor activity is then started with that
 * file's path.
 */
package com.brasalio.thuglifecamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: asks for a photo, copies it into the app's cache and opens the editor on that
 * copy, with the file's path as the intent data.
 */
public class brasalio_MainActivity extends BaseActivity {

    /**
     * Sent with the pick request and matched in onActivityResult to tell its answer from others.
     */
    private static final int REQUEST_PICK_PHOTO = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brasalio_activity_main);

        findViewById(R.id.btpickphoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling, another request, or an answer without a URI leaves the screen as it is.
        if (requestCode != REQUEST_PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The name is fixed, so every pick overwrites the previous copy.
        File photo = new File(getCacheDir(), "photo");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photo)) {
            byte[] buffer = new byte[8192];
            // read gives -1 at the end, and only the count read is written, because the last chunk
            // may be short. For example, 20000 bytes are copied as 8192, 8192 and 3616.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // On a failed copy the editor is not opened.
            Log.i("Photos to Collage", e.getMessage());
            return;
        }
        Intent intent = new Intent().setClass(this, brasalio_EditActivity.class);
        // The data is the bare absolute path parsed as a Uri, with no file scheme.
        intent.setData(Uri.parse(photo.getAbsolutePath()));
        startActivity(intent);
    }
}
