/*
 * Handles the runtime request for write access to external storage. Subclasses check access with
 * permissionGranted and, if it is missing, call requestPermission. requestPermission shows an
 * explanatory dialog first when the system says a rationale is due, and otherwise asks directly.
 * Both paths use PERMISSION_REQUEST_CODE, so onRequestPermissionsResult can recognize the answer
 * and toast a confirmation when access is granted. STORAGE_PERMISSION is the id callers pass in,
 * kept apart from the request code sent to the system.
 */
package com.telreno.countdown_for_events;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int PERMISSION_REQUEST_CODE = 124;
    private static final int REQUEST_APP_SETTINGS = 111;

    public static final int STORAGE_PERMISSION = 19;
    public static final String[] STORAGE_PERMISSION_ARRAY = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Only the first grant result is read, since exactly one permission is asked for. An empty
        // array, as when the request is interrupted, shows nothing. The super call still forwards
        // the result to any fragments.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.action_enabled, Toast.LENGTH_SHORT).show();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Only STORAGE_PERMISSION (19) is recognized; any other id returns false without querying the
     * system.
     */
    public boolean permissionGranted(int permissionRequest) {
        switch (permissionRequest) {
            case STORAGE_PERMISSION:
                return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }


    /**
     * The dialog cannot be cancelled, so the user has to tap OK, which then opens the system
     * prompt. Without a rationale the prompt opens at once.
     */
    public void requestPermission(int permissionRequest) {
        if (showRationale(permissionRequest)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false);
            builder.setMessage(R.string.warning_enable_permission)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, STORAGE_PERMISSION_ARRAY,PERMISSION_REQUEST_CODE);
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSION_ARRAY, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Follows the platform rule: true when the user has declined storage write access before
     * without choosing not to be asked again.
     */
    private boolean showRationale(int permissionRequest) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void openSettings() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(i, REQUEST_APP_SETTINGS);
    }

}
