/*
 * The start screen. It has two buttons that both lead through a storage permission check, then
 * open either the gallery picker or the saved-GIF grid. createMode records which button was
 * pressed, because the permission answer arrives later in onRequestPermissionsResult, and that
 * method must know where to go. On versions before Marshmallow, or when read access is already
 * granted, the target opens at once. Otherwise the app either asks the system or shows a custom
 * dialog that sends the user to the app's settings page. A banner AdView follows the activity
 * lifecycle.
 */
package com.melneria.photogifeditor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

import com.melneria.photogifeditor.gallery.GalleryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    /**
     * Set in onClick before every permission check. It is read both on the immediate path and in
     * the asynchronous permission callback.
     */
    private boolean createMode;
    private ActivityHelper adController;
    private AdView adView;

    private void openGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // Sends a custom action string with the intent to GalleryActivity.
        intent.setAction("luminous.ACTION_MULTIPLE_PICK");
        startActivity(intent);
    }

    private void openMyGifs() {
        startActivity(new Intent(this, MyGifActivity.class));
        adController.onLeave();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings
                .ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .fromParts("package", this.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public void requestStoragePermission() {

        // Runtime permissions exist only from Marshmallow on; older versions grant read access at
        // install, so they go straight to the target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {

                boolean isStorageRational = ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                // When the system says a rationale should be shown, the custom settings dialog
                // replaces the system prompt.
                if (isStorageRational) {
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            112);
                }
            } else {
                if (createMode)
                    openGallery();
                else
                    openMyGifs();
            }
        } else {
            if (createMode)
                openGallery();
            else
                openMyGifs();
        }
    }

    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(this, R.style.alert_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The dialog cannot be dismissed by back or an outside tap, so only its cancel or settings
        // button closes it.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.btn_permission_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_permission_dialog_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
                // The settings screen is started before the dismiss. When the user returns, they
                // must tap a button again to retry the check.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create_gif:
                createMode = true;
                requestStoragePermission();
                break;
            case R.id.btn_view_gif:
                createMode = false;
                requestStoragePermission();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        adController = new ActivityHelper(this);

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        findViewById(R.id.btn_create_gif).setOnClickListener(this);

        findViewById(R.id.btn_view_gif).setOnClickListener(this);


    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Storage starts as refused, so an interrupted request with empty arrays counts as a
        // refusal. Only permissions present in the result arrays overwrite the entries.
        Map<String, Integer> perms = new HashMap<>();
        // The entry for CAMERA is put as granted but never read in this method.
        perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
        for (int i = 0; i < permissions.length; i++) {
            // The loop assumes permissions and grantResults have equal length, as the framework
            // delivers them.
            perms.put(permissions[i], grantResults[i]);
        }

        switch (requestCode) {
            case 112: {
                // Any refusal leads back to the settings dialog.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (createMode)
                        openGallery();
                    else
                        openMyGifs();
                } else {
                    showPermissionDialog();
                }
                break;
            }
            default: {
                // Request codes other than 112 are passed to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
