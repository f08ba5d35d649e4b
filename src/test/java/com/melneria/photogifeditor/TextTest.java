/*
 * Tests the text screen that is reached from the frame editor. Each test writes an 80 by 60 photo,
 * opens the frame editor on frame 0 through the GIF editor, presses the text button and builds
 * TextActivity from the intent that press started. TestHost.ShadowGPUImage replaces the GPU
 * filtering, and the GPUImage package is instrumented so that shadow applies. The tests cover the
 * keyboard, the colour and font lists, and the done button, which should turn the preview into a
 * sticker layer on the frame editor.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melneria.photogifeditor.multitouch.objects.StickerLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestHost.ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class TextTest {

    /**
     * openText sets this, so the done test can still inspect the frame editor's stickers after the
     * text activity has finished.
     */
    private EditActivity frameEditor;

    private TextActivity openText() throws Exception {
        frameEditor = TestHost.openFrameEditor(0, TestHost.writePhoto("a.jpg", 80, 60, Color.RED));
        frameEditor.findViewById(R.id.btn_text).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the text activity
        // gets exactly the extras the frame editor put in it.
        return Robolectric.buildActivity(TextActivity.class, shadowOf(frameEditor).getNextStartedActivity()).setup().visible().get();
    }

    private static void pick(TextActivity text, int list, int position) {
        AdapterView<?> view = text.findViewById(list);
        // performItemClick calls the listener even on a hidden list, so this check shows that the
        // button pressed before really opened the list.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performItemClick(null, position, position);
    }

    @Test
    public void opensWithTheKeyboardAskedForAndShowsTheTypedText() throws Exception {
        TextActivity text = openText();
        // Masking with SOFT_INPUT_MASK_STATE drops the adjust bits and leaves only the state part
        // of the mode to compare.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                text.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        EditText input = text.findViewById(R.id.tm);
        assertTrue(input.hasFocus());
        text.findViewById(R.id.btn_keyboard).performClick();
        assertTrue(shadowOf((InputMethodManager) text.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        input.setText("Hello");
        assertEquals("Hello", input.getText().toString());
    }

    @Test
    public void swatchesColourTheTextOrItsBackgroundAndARowSetsTheFont() throws Exception {
        TextActivity text = openText();
        EditText input = text.findViewById(R.id.tm);
        text.findViewById(R.id.btn_text_color).performClick();
        pick(text, R.id.colorGridView, 3);
        assertEquals(Color.parseColor("#8e0855"), input.getCurrentTextColor());
        text.findViewById(R.id.btn_bg_color).performClick();
        pick(text, R.id.colorGridView, 8);
        assertEquals(Color.parseColor("#7658c2"), ((ColorDrawable) input.getBackground()).getColor());
        // The text and background swatches share colorGridView, so this check shows that the
        // background pick left the earlier text colour alone.
        assertEquals(Color.parseColor("#8e0855"), input.getCurrentTextColor());

        text.findViewById(R.id.btn_font).performClick();
        pick(text, R.id.fontListView, 0);
        // The string mixes narrow and wide letters, so a change of typeface changes its width; the
        // assertion below fails when the two widths differ by 1 pixel or less.
        float serif = input.getPaint().measureText("iiiiWWWW");
        pick(text, R.id.fontListView, 1);
        assertNotEquals(serif, input.getPaint().measureText("iiiiWWWW"), 1f);
    }

    @Test
    public void doneAddsThePreviewAsALayerOverTheFrame() throws Exception {
        TextActivity text = openText();
        ((EditText) text.findViewById(R.id.tm)).setText("Hi");
        text.findViewById(R.id.btn_done).performClick();
        assertEquals(1, frameEditor.stickers.size());
        StickerLayer layer = frameEditor.stickers.get(0);
        // Half the preview's width times the layer's scale is the layer's half-width on the frame.
        // For example, a 400 px preview at scale 0.5 gives 100, so a point 99 px right of the
        // centre is inside and one 102 px right is outside.
        float halfWidth = text.findViewById(R.id.textPreviewLyt).getWidth() * layer.scale / 2;
        assertTrue(layer.contains(layer.centerX + halfWidth - 1, layer.centerY));
        assertFalse(layer.contains(layer.centerX + halfWidth + 2, layer.centerY));
        // Pressing done also finishes the text activity, which returns the user to the frame
        // editor.
        assertTrue(text.isFinishing());
    }
}
