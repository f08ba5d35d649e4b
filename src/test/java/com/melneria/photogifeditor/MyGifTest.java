/*
 * Tests the My GIFs screen, reached by replaying the intent the welcome screen's button starts.
 * GIFs written with the app's own encoder into the GifMaker folder must each get a cell. A tap
 * opens the share screen with that GIF's path, a long press asks before deleting, and an absent
 * folder gives a toast and a working Close button.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyGifTest {

    /** Writes two GIFs into GifMaker with the app's encoder. */
    private static void writeGifs() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "GifMaker");
        dir.mkdirs();
        for (int color : new int[]{Color.RED, Color.GREEN}) {
            // The colour's int value in the file name keeps the two files distinct.
            FileOutputStream out = new FileOutputStream(new File(dir, "gm_" + color + ".gif"));
            GifEncoder encoder = new GifEncoder(2f);
            encoder.start(out);
            Bitmap frame = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            // Two identical 60x40 frames are added, so each file is a two-frame GIF.
            encoder.addFrame(frame);
            encoder.addFrame(frame);
            // finish completes the GIF before the stream is closed.
            encoder.finish();
            out.close();
        }
    }

    /** Opens My GIFs as the welcome screen does. */
    private static MyGifActivity openMyGifs() {
        // Permission is granted on the application before any screen is built, so the welcome
        // screen sees it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_view_gif).performClick();
        // Robolectric records started activities without launching them, so the intent is taken
        // and used to build MyGifActivity by hand.
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // visible() attaches the window so the RecyclerView lays out its cells and getChildAt can
        // return them.
        return Robolectric.buildActivity(MyGifActivity.class, intent).setup().visible().get();
    }

    @Test
    public void showsACellPerGifAndATapOpensTheShareScreen() throws Exception {
        writeGifs();
        MyGifActivity gifs = openMyGifs();
        RecyclerView list = gifs.findViewById(R.id.gifRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Thumbnails fill in after the layout, so the test waits for the second cell's image
        // before tapping.
        TestHost.waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.imgGifView)).getDrawable() != null);

        // The last argument of tapItem chooses a short tap (false) or a long press (true).
        TestHost.tapItem(list, 1, false);
        Intent share = shadowOf(gifs).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(gifs.gifPaths.get(1), share.getStringExtra("STRING_I_NEED"));
        // The share screen is opened with path index 1 and FLAG 1.
        assertEquals(1, share.getIntExtra("FLAG", 0));
    }

    @Test
    public void longPressAsksThenYesDeletesAndNoKeeps() throws Exception {
        writeGifs();
        MyGifActivity gifs = openMyGifs();
        RecyclerView list = gifs.findViewById(R.id.gifRecyclerView);
        String first = gifs.gifPaths.get(0);

        TestHost.tapItem(list, 0, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Delete...", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // "No" closes the dialog and keeps both the file and its cell.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so the work posted by the click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(new File(first).exists());
        assertEquals(2, list.getAdapter().getItemCount());

        TestHost.tapItem(list, 0, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(first).exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void withNoGifMakerFolderItSaysEmptyAndCloseCloses() {
        // No GIFs were written in this test, so the folder is absent.
        MyGifActivity gifs = openMyGifs();
        assertEquals("Gallery is Empty!", ShadowToast.getTextOfLatestToast());
        gifs.findViewById(R.id.btn_gif_close).performClick();
        assertTrue(gifs.isFinishing());
    }
}
