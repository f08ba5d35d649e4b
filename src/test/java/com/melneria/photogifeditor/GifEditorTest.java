/*
 * Tests the GIF editor screen opened on an 800x600 and a 600x800 photo. It covers copying the
 * photos to the temp folder and loading them as frames, the frame grid that opens the frame
 * editor, the speed bar and playback, manual GIF size, and the order in which back closes panels.
 * The static GifEditorActivity.imagePaths and sizeNotSet hold state that outlives the activity, so
 * tests read and set them directly.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GifEditorTest {

    private GifEditorActivity openWithTwoPhotos() throws Exception {
        return TestHost.openEditor(TestHost.writePhoto("a.jpg", 800, 600, Color.RED),
                TestHost.writePhoto("b.jpg", 600, 800, Color.BLUE));
    }

    private static ImageView preview(GifEditorActivity editor) {
        return editor.findViewById(R.id.imageViewGif);
    }

    /**
     * Robolectric's shadow reports which resource the background came from, which tells the play
     * icon from the pause icon.
     */
    private static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void framesAreWrittenLoadedAndListedAndAFrameOpensTheFrameEditor() throws Exception {
        GifEditorActivity editor = openWithTwoPhotos();
        File temp = new File(Environment.getExternalStorageDirectory(), "PhotoGifEditor/TempImages");
        // The photos are copied to image1.jpg, image2.jpg and so on in input order, and imagePaths
        // lists the copies rather than the sources.
        assertEquals(new File(temp, "image1.jpg").getPath(), GifEditorActivity.imagePaths.get(0));
        assertTrue(new File(temp, "image2.jpg").isFile());
        // Both frames end up 320 px high. The 800x600 photo scaled to that height is 800·320/600 ≈
        // 426.7 px wide, which becomes 427.
        assertEquals(427, editor.frames.get(0).getWidth());
        assertEquals(320, editor.frames.get(1).getHeight());
        // The preview shows the first frame object itself, not a copy of it.
        assertSame(editor.frames.get(0), ((BitmapDrawable) preview(editor).getDrawable()).getBitmap());

        GridView grid = editor.findViewById(R.id.imagesList);
        assertEquals(2, grid.getAdapter().getCount());
        // adjust_frame switches between the frame grid and the preview, and a second click at 493
        // switches back.
        editor.findViewById(R.id.adjust_frame).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.imageGifViewLayout).getVisibility());
        // A grid tap starts the frame editor with the tapped index as the "Position" extra.
        grid.performItemClick(null, 1, 1);
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("Position", -1));

        editor.findViewById(R.id.adjust_frame).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageGifViewLayout).getVisibility());
        assertEquals(2, editor.thumbnails.size());
    }

    @Test
    public void speedSetsTheDelayAndPlayCyclesTheFrames() throws Exception {
        GifEditorActivity editor = openWithTwoPhotos();
        View play = editor.findViewById(R.id.btn_play);
        TextView speed = editor.findViewById(R.id.textViewSpeed);
        // Before a rate is chosen the speed label reads "Stop", and Play only shows a toast.
        assertEquals("Stop", speed.getText().toString());
        play.performClick();
        assertEquals("Set frame rate first!", ShadowToast.getTextOfLatestToast());
        play.performClick();

        ((SeekBar) editor.findViewById(R.id.seekBarSpeed)).setProgress(10);
        // Progress 10 is shown as a 200 ms frame delay.
        assertEquals("200.0 ms", speed.getText().toString());
        play.performClick();
        assertEquals(R.drawable.btn_pause, backgroundRes(play));
        // Advancing the main looper by one 200 ms delay moves the preview on to the second frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertSame(editor.originalFrames.get(1), ((BitmapDrawable) preview(editor).getDrawable()).getBitmap());
        play.performClick();
        assertEquals(R.drawable.btn_play, backgroundRes(play));
        // While paused, a further 400 ms leaves the same frame on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertSame(editor.originalFrames.get(1), ((BitmapDrawable) preview(editor).getDrawable()).getBitmap());
        play.performClick();
        // Playback is restarted and the activity destroyed, then the looper is run so any callback
        // still queued fires after destroy.
        editor.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosThatFailToLoadLeaveNoFrames() throws Exception {
        // A path that does not exist yields no frames and writes nothing to the temp folder.
        // Native graphics mode makes this a real decode failure.
        GifEditorActivity editor = TestHost.openEditor("/none.jpg");
        assertEquals(0, ((GridView) editor.findViewById(R.id.imagesList)).getAdapter().getCount());
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "PhotoGifEditor/TempImages").list().length);
    }

    @Test
    public void manualSizeIsCheckedAndBackClosesThePanelsFirst() throws Exception {
        GifEditorActivity editor = openWithTwoPhotos();
        // Both the speed and size panels are opened, so the back presses below can show their
        // order: the speed panel closes first, then the size panel, then the activity finishes.
        editor.findViewById(R.id.adjust_speed).performClick();
        editor.findViewById(R.id.adjust_size).performClick();
        ((RadioButton) editor.findViewById(R.id.rb_manual)).setChecked(true);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.sizeLayout2).getVisibility());
        View set = editor.findViewById(R.id.setSize);
        EditText width = editor.findViewById(R.id.setWidth);
        EditText height = editor.findViewById(R.id.setHeight);

        // With empty fields the size is refused with "Set size of GIF!".
        set.performClick();
        assertEquals("Set size of GIF!", ShadowToast.getTextOfLatestToast());
        width.setText("50");
        height.setText("60");
        set.performClick();
        // The 50x60 size is refused, and sizeNotSet stays 1.
        assertEquals("Height and Width can't be less than 100", ShadowToast.getTextOfLatestToast());
        assertEquals(1, GifEditorActivity.sizeNotSet);
        // With the height raised to 150 and the width still 50, the size is accepted and the
        // frames are resized to 50 px wide.
        height.setText("150");
        set.performClick();
        assertEquals("Size Changed!", ShadowToast.getTextOfLatestToast());
        assertEquals(50, editor.resizedFrames.get(1).getWidth());

        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.speedLayout).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.panel_size).getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.panel_size).getVisibility());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
