package com.brasalio.thuglifecamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

/**
 * The screens' common base: asks for runtime permissions. The answer reaches the caller's
 * onRequestPermissionsResult with the request code it gave.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Shows the rationale first when the system says the user should see it, and asks for the
     * permission once the user has read it; otherwise asks at once.
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // This is true when the user has turned the request down before without asking not to be
        // asked again.
        if (shouldShowRequestPermissionRationale(permission)) {
            // Cancel requests nothing, so onRequestPermissionsResult is not called for that
            // choice.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.permission_title_rationale)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The permission and request code are captured, so the later request
                            // matches the one asked for.
                            requestPermissions(new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
