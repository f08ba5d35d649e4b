/*
 * Robolectric tests of the frame editor, opened on the second of three photos written for the
 * test. They cover the filter strip, saving the frame back, and sticker layers placed and moved by
 * touch. Native graphics mode makes decoding and drawing produce real pixels.
 * GifEditorActivity.imagePaths and InterstitialAd.shownCount are static and shared with the rest
 * of the app, so the tests read them before and after an action.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.melneria.photogifeditor.filters.FilterSierra;
import com.melneria.photogifeditor.multitouch.objects.StickerLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * Robolectric applies a shadow only to instrumented classes, so the GPUImage package is
 * instrumented for ShadowGPUImage to take effect and record the last filter set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestHost.ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class EditTest {

    /**
     * Index 1 is the 600x800 portrait photo. The 80x60 third photo is a much smaller neighbour in
     * the list.
     */
    private EditActivity openSecondFrame() throws Exception {
        return TestHost.openFrameEditor(1, TestHost.writePhoto("a.jpg", 800, 600, Color.RED),
                TestHost.writePhoto("b.jpg", 600, 800, Color.BLUE), TestHost.writePhoto("c.jpg", 80, 60, Color.GREEN));
    }

    /**
     * This returns null when the view holds no drawable or a drawable that is not a bitmap, so
     * waitFor conditions can poll it before an image arrives.
     */
    private static Bitmap shown(EditActivity edit) {
        Object shown = ((ImageView) edit.findViewById(R.id.mainImageView)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void opensOnTheFrameWithTheFilterStripAndAppliesATappedFilter() throws Exception {
        EditActivity edit = openSecondFrame();
        Bitmap frame = shown(edit);
        // The portrait source stays taller than wide, and the frame shown is no wider than the
        // screen.
        assertTrue(frame.getHeight() > frame.getWidth());
        assertTrue(frame.getWidth() <= edit.getResources().getDisplayMetrics().widthPixels);
        RecyclerView strip = edit.findViewById(R.id.commonGallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(21, strip.getAdapter().getItemCount());

        // RecyclerView only creates views near the visible range, so the test scrolls and waits
        // for the row at that position to exist before tapping it.
        strip.scrollToPosition(10);
        TestHost.waitFor(() -> strip.getLayoutManager().findViewByPosition(10) != null);
        TestHost.tapItem(strip, 10, false);
        // The filter is checked right after the tap, while the filtered image is awaited
        // separately, because the new bitmap arrives later.
        assertTrue(TestHost.ShadowGPUImage.lastFilter instanceof FilterSierra);
        // The wait ends only when a different bitmap object replaces the unfiltered frame.
        TestHost.waitFor(() -> shown(edit) != null && shown(edit) != frame);
        strip.scrollToPosition(19);
        TestHost.waitFor(() -> strip.getLayoutManager().findViewByPosition(19) != null);
        TestHost.tapItem(strip, 19, false);
        assertTrue(TestHost.ShadowGPUImage.lastFilter instanceof GPUImageToneCurveFilter);
    }

    @Test
    public void everyListedFilterBuilds() throws Exception {
        EditActivity edit = openSecondFrame();
        // Reflection reaches the private catalog field and its private createFilter method, so
        // every type can be built without tapping through the strip.
        Field field = EditActivity.class.getDeclaredField("filterCatalog");
        field.setAccessible(true);
        EditActivity.FilterCatalog catalog = (EditActivity.FilterCatalog) field.get(edit);
        Method create = EditActivity.FilterCatalog.class.getDeclaredMethod("createFilter", EditActivity.FilterType.class);
        create.setAccessible(true);
        List<EditActivity.FilterType> types = catalog.filterTypes;
        assertEquals(21, types.size());
        for (EditActivity.FilterType type : types) {
            // The type's name is the failure message, so a filter that builds nothing names
            // itself.
            assertNotNull(type.name(), create.invoke(catalog, type));
        }
    }

    @Test
    public void saveWritesTheFrameBackAndReloadsTheGrid() throws Exception {
        EditActivity edit = openSecondFrame();
        // A copy is taken first because the static list is read again after the save to show it is
        // unchanged.
        List<String> paths = new ArrayList<>(GifEditorActivity.imagePaths);
        String path = paths.get(1);
        Bitmap frame = shown(edit);
        // With the filter strip open, back hides the strip instead of closing the activity.
        edit.onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.commonGallery).getVisibility());
        assertFalse(edit.isFinishing());

        GifEditorActivity editor = GifEditorActivity.getInstance();
        File temp = editor.tempFile;
        // Pointing tempFile at its parent directory makes the save fail with "Frame not saved!"
        // while the screen stays open. The real file is restored before the second save.
        editor.tempFile = temp.getParentFile();
        edit.findViewById(R.id.btn_save).performClick();
        TestHost.waitFor(() -> "Frame not saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        editor.tempFile = temp;

        // The ad counter is read before the successful save, which must show exactly one more ad.
        int ads = InterstitialAd.shownCount;
        edit.findViewById(R.id.btn_save).performClick();
        TestHost.waitFor(edit::isFinishing);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        // Only the bounds are decoded, to show that the file at that path now has the size of the
        // frame that was on screen.
        BitmapFactory.decodeFile(path, saved);
        assertEquals(frame.getWidth(), saved.outWidth);
        assertEquals(frame.getHeight(), saved.outHeight);
        assertEquals(paths, GifEditorActivity.imagePaths);
        assertEquals(ads + 1, InterstitialAd.shownCount);
    }

    /**
     * Opens the sticker strip of 96 entries and taps entries 0, 1 and 1. It returns the layers in
     * the order they were added, so index 2 is the top-most layer.
     */
    private static StickerLayer[] addStickers(EditActivity edit) throws Exception {
        edit.findViewById(R.id.btn_sticker).performClick();
        RecyclerView strip = edit.findViewById(R.id.commonGallery);
        TestHost.waitFor(() -> strip.getLayoutManager().findViewByPosition(1) != null);
        assertEquals(96, strip.getAdapter().getItemCount());
        for (int position : new int[]{0, 1, 1}) {
            TestHost.tapItem(strip, position, false);
        }
        return edit.stickers.toArray(new StickerLayer[0]);
    }

    private static void send(View view, int action, float... xy) {
        view.dispatchTouchEvent(TestHost.touch(action, xy));
    }

    @Test
    public void tappedStickersBecomeSeparateLayersInTheMiddle() throws Exception {
        EditActivity edit = openSecondFrame();
        StickerLayer[] layers = addStickers(edit);
        assertEquals(3, layers.length);
        // Tapping the same sticker twice gives two separate layer objects.
        assertNotSame(layers[1], layers[2]);
        View sorter = edit.findViewById(R.id.photoSorter);
        assertEquals(sorter.getWidth() / 2f, layers[2].centerX, 0.01f);
        assertEquals(sorter.getHeight() / 2f, layers[2].centerY, 0.01f);
    }

    @Test
    public void fingersDragPinchAndTurnTheTopLayerUnderThem() throws Exception {
        EditActivity edit = openSecondFrame();
        StickerLayer[] layers = addStickers(edit);
        View sorter = edit.findViewById(R.id.photoSorter);
        float x = layers[2].centerX, y = layers[2].centerY, scale = layers[2].scale;
        // All three layers start at the centre, so this touch lands on all of them, and the
        // back-to-front scan grabs only layers[2].
        send(sorter, MotionEvent.ACTION_DOWN, x, y);
        send(sorter, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        send(sorter, MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(x + 30, layers[2].centerX, 0.01f);
        assertEquals(y + 20, layers[2].centerY, 0.01f);
        assertEquals(x, layers[1].centerX, 0.01f);

        x += 30;
        y += 20;
        send(sorter, MotionEvent.ACTION_DOWN, x, y);
        // The action carries pointer index 1, marking the second finger, which lands 20 px to the
        // right of the first.
        send(sorter, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 20, y);
        // The second finger moves straight below the first: 40 px apart, at 90°, against 20 px at
        // 0° before. That doubles the scale and sets the angle to 90°.
        send(sorter, MotionEvent.ACTION_MOVE, x, y, x, y + 40);
        send(sorter, MotionEvent.ACTION_UP, x, y);
        assertEquals(2 * scale, layers[2].scale, 0.01f);
        assertEquals(90f, layers[2].angle, 0.01f);

        // A touch at (1, 1) misses every layer, so the move that follows leaves layers[2] at its
        // dragged x and layers[1] at its old x, 30 px to the left.
        send(sorter, MotionEvent.ACTION_DOWN, 1, 1);
        send(sorter, MotionEvent.ACTION_MOVE, 60, 60);
        assertEquals(x, layers[2].centerX, 0.01f);
        assertEquals(x - 30, layers[1].centerX, 0.01f);
    }

    @Test
    public void savedFrameKeepsTheStickersWhereTheyWerePut() throws Exception {
        EditActivity edit = openSecondFrame();
        String path = GifEditorActivity.imagePaths.get(1);
        StickerLayer[] layers = addStickers(edit);
        View sorter = edit.findViewById(R.id.photoSorter);
        float x = layers[2].centerX, y = layers[2].centerY;
        send(sorter, MotionEvent.ACTION_DOWN, x, y);
        send(sorter, MotionEvent.ACTION_MOVE, x - 60, y - 80);
        send(sorter, MotionEvent.ACTION_UP, x - 60, y - 80);
        edit.findViewById(R.id.btn_save).performClick();
        TestHost.waitFor(edit::isFinishing);

        // The reference colour is the sticker image's pixel at (32, 32). Saved pixels may differ
        // from it by up to 40 in red and green.
        int sticker = BitmapFactory.decodeResource(edit.getResources(), R.mipmap.sticker_2).getPixel(32, 32);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The first point is where layers[2] was dragged to. The second is the centre, where
        // layers[0] and layers[1] were left.
        for (int[] at : new int[][]{{(int) x - 60, (int) y - 80}, {(int) x, (int) y}}) {
            int pixel = saved.getPixel(at[0], at[1]);
            assertEquals(Color.red(sticker), Color.red(pixel), 40);
            assertEquals(Color.green(sticker), Color.green(pixel), 40);
        }
    }
}
