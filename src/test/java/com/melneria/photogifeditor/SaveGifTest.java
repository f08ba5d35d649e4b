/*
 * Tests saving a GIF from the editor. The GIF's header and blocks are parsed to check its size,
 * loop count, frame count and first delay, and the share screen must be opened afterwards.
 * Refusals must leave the GifMaker folder empty. The encoder is also checked on its own with
 * frames of different sizes, and the share screen is checked for the intent it sends.
 * InterstitialAd.shownCount is a static counter, read before each save and compared after it.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveGifTest {

    /** Reads a GIF's blocks: {width, height, loop count, frames, first delay in 1/100 s}. */
    static int[] readGif(byte[] gif) {
        assertEquals("GIF89a", new String(gif, 0, 6));
        // Slots: width, height, loop count, frame count, first delay. -1 means the block was not
        // found; the frame count starts at 0.
        int[] info = {u16(gif, 6), u16(gif, 8), -1, 0, -1};
        // Skips the 13-byte header and screen descriptor, plus the global colour table when bit
        // 0x80 of the flags is set. The table holds 3·2^(n+1) bytes, n being the low three bits; n
        // = 7 gives 768.
        int at = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
        // 0x3B is the GIF trailer byte, which ends the stream.
        while (gif[at] != 0x3B) {
            if (gif[at] == 0x21) {
                int label = gif[at + 1] & 0xFF;
                // Only the first graphic control extension is read. Its delay, in hundredths of a
                // second, comes after the introducer, label, size and flags bytes.
                if (label == 0xF9 && info[4] < 0) info[4] = u16(gif, at + 4);
                // An application extension whose name starts with NETSCAPE stores the loop count
                // at offset 16, after its 11-byte name and two bytes of sub-block header. A count
                // of 0 means loop forever.
                if (label == 0xFF && new String(gif, at + 3, 8).equals("NETSCAPE")) info[2] = u16(gif, at + 16);
                // Only the introducer and label are skipped here; the loop below steps over the
                // extension's data sub-blocks.
                at += 2;
            } else {
                // Any block other than an extension is counted as an image descriptor.
                info[3]++;
                int flags = gif[at + 9];
                // The descriptor is 10 bytes with its flags at offset 9, followed by an optional
                // local colour table and one byte of LZW minimum code size before the image data.
                at += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0) + 1;
            }
            while (gif[at] != 0) at += (gif[at] & 0xFF) + 1;
            at++;
        }
        return info;
    }

    private static int u16(byte[] b, int at) {
        // Little-endian, as GIF stores all its 16-bit fields.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    /**
     * Progress 10 is a 200 ms delay, which a GIF stores as 20 hundredths.
     */
    private GifEditorActivity openWithRate() throws Exception {
        GifEditorActivity editor = TestHost.openEditor(TestHost.writePhoto("a.jpg", 800, 600, Color.RED),
                TestHost.writePhoto("b.jpg", 600, 800, Color.BLUE));
        ((SeekBar) editor.findViewById(R.id.seekBarSpeed)).setProgress(10);
        return editor;
    }

    /**
     * quality is the id of the radio button to check in the save dialog.
     */
    private static int[] saveWithQuality(GifEditorActivity editor, int quality) throws Exception {
        int ads = InterstitialAd.shownCount;
        editor.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(quality)).setChecked(true);
        dialog.findViewById(R.id.saveAsButton).performClick();
        // Saving finishes after the click returns, so the test waits until the editor is closing.
        TestHost.waitFor(editor::isFinishing);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File gif = new File(share.getStringExtra("STRING_I_NEED"));
        // The GIF is named gm_ plus digits and written to GifMaker in external storage.
        assertTrue(gif.getName().matches("gm_\\d+\\.gif"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GifMaker"), gif.getParentFile());
        assertEquals("Saved Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(ads + 1, InterstitialAd.shownCount);
        return readGif(Files.readAllBytes(gif.toPath()));
    }

    @Test
    public void autoSizeSavesALoopingGifAndOpensTheShareScreen() throws Exception {
        // Auto size gives 480x320, loops forever, and holds both frames with a 20-hundredths
        // delay.
        assertArrayEquals(new int[]{480, 320, 0, 2, 20}, saveWithQuality(openWithRate(), R.id.rb2));
    }

    @Test
    public void manualAndFirstFrameSizesSetTheGifsSize() throws Exception {
        GifEditorActivity editor = openWithRate();
        ((RadioButton) editor.findViewById(R.id.rb_manual)).setChecked(true);
        ((EditText) editor.findViewById(R.id.setWidth)).setText("200");
        ((EditText) editor.findViewById(R.id.setHeight)).setText("150");
        editor.findViewById(R.id.setSize).performClick();
        int[] gif = saveWithQuality(editor, R.id.rb3);
        assertEquals(200, gif[0]);
        assertEquals(150, gif[1]);

        editor = openWithRate();
        ((RadioButton) editor.findViewById(R.id.rb_base_first_frame)).setChecked(true);
        gif = saveWithQuality(editor, R.id.rb1);
        assertEquals(427, gif[0]);
        assertEquals(320, gif[1]);
        assertEquals(2, gif[3]);
    }

    @Test
    public void refusalsWriteNothing() throws Exception {
        GifEditorActivity editor = TestHost.openEditor(TestHost.writePhoto("a.jpg", 80, 60, Color.RED));
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("Set frame rate first!", ShadowToast.getTextOfLatestToast());
        ((SeekBar) editor.findViewById(R.id.seekBarSpeed)).setProgress(4);
        GifEditorActivity.sizeNotSet = 1;
        ((RadioButton) editor.findViewById(R.id.rb_manual)).setChecked(true);
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("Set size of GIF!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((RadioButton) editor.findViewById(R.id.rb_auto)).setChecked(true);
        editor.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((RadioButton) editor.findViewById(R.id.rb_manual)).setChecked(true);
        EditText width = editor.findViewById(R.id.setWidth);
        width.setText("200");
        ((EditText) editor.findViewById(R.id.setHeight)).setText("150");
        editor.findViewById(R.id.setSize).performClick();
        // A 200x150 size is set, then the width text is cleared before saving. That save reports
        // "GIF not saved!" and the editor stays open.
        width.setText("");
        editor.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveAsButton).performClick();
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("GIF not saved!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "GifMaker").listFiles();
        // listFiles returns null when the folder does not exist, and either result means nothing
        // was saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void encoderLaysAFrameOfAnotherSizeOnTheFirstFramesCanvas() {
        // The encoder writes into memory, so no activity is involved.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder(4f);
        encoder.setRepeat(0);
        encoder.start(out);
        encoder.addFrame(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The second frame is 20x50, yet the GIF keeps the first frame's 40x30 screen and holds
        // two frames. The 4f encoder is expected to give a delay of 25.
        encoder.addFrame(Bitmap.createBitmap(20, 50, Bitmap.Config.ARGB_8888));
        encoder.finish();
        assertArrayEquals(new int[]{40, 30, 0, 2, 25}, readGif(out.toByteArray()));
    }

    @Test
    public void shareSendsTheGifAsImageGif() throws Exception {
        // Only the path matters here: the share screen is checked for the intent it builds, not
        // for the file's contents.
        File gif = new File(TestHost.writePhoto("x.gif", 10, 10, Color.GREEN));
        Intent open = new Intent().putExtra("STRING_I_NEED", gif.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The GIF is sent as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
