/*
 * Tests the welcome screen's two buttons with storage read access granted and denied, using the ad
 * stubs: AdView is a placeholder, and InterstitialAd's static shownCount counts the ads shown.
 * With access, the create button opens the gallery in multiple-pick mode and the view button opens
 * MyGifActivity and shows an interstitial. Without access, a press requests the permission with
 * code 112. A grant then continues to MyGifActivity, a refusal shows a dialog, and when a
 * rationale is due the dialog's settings button opens the app's details page.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melneria.photogifeditor.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Each test grants or denies this on the application's shadow before the activity is built, so
     * the activity sees the state from onCreate on.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void withAccessButtonsOpenPickerAndMyGifsAndLeavingShowsAnAd() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.findViewById(R.id.adView) instanceof AdView);

        welcome.findViewById(R.id.btn_create_gif).performClick();
        Intent pick = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("luminous.ACTION_MULTIPLE_PICK", pick.getAction());

        // The count is read before the press, so the check does not depend on ads shown earlier;
        // the stub only counts an ad that was loaded.
        int shown = InterstitialAd.shownCount;
        welcome.findViewById(R.id.btn_view_gif).performClick();
        assertEquals(MyGifActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }

    @Test
    public void withoutAccessItIsAskedForAndARefusalLeadsToSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);

        welcome.findViewById(R.id.btn_view_gif).performClick();
        // The permission request starts its own activity; popping that intent here means later
        // queue checks only see starts made after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertEquals(STORAGE, request.requestedPermissions[0]);

        // The result is delivered by hand, as the system would deliver it, with the same request
        // code.
        welcome.onRequestPermissionsResult(112, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyGifActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        welcome.onRequestPermissionsResult(112, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_permission_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // A null here shows that neither the refusal nor the cancel button started any activity.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(welcome.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        welcome.findViewById(R.id.btn_create_gif).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_permission_dialog_setting).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI selects this app's own page in the system's application details
        // settings.
        assertEquals("package:com.melneria.photogifeditor", settings.getDataString());
        assertFalse(dialog.isShowing());
    }
}
