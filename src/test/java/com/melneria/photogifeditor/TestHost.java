package com.melneria.photogifeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The host's parts that the tests share (see ../shared/NOTES.md). */
public class TestHost {

    /** Idles the main looper until the condition holds, for work on other threads (bounded). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Writes a solid-colour JPEG under external storage and returns its path. */
    public static String writePhoto(String name, int width, int height, int color) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getPath();
    }

    /** Starts the GIF editor on the given photos, as the gallery does, and waits for its frames. */
    public static GifEditorActivity openEditor(String... paths) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifEditorActivity.class);
        intent.putExtra("all_path", paths);
        final GifEditorActivity editor = Robolectric.buildActivity(GifEditorActivity.class, intent).setup().get();
        waitFor(() -> editor.frameAdapter != null);
        return editor;
    }

    /** Opens the frame editor on a frame through the GIF editor's grid, as a user does. */
    public static EditActivity openFrameEditor(int position, String... paths) throws Exception {
        deviceHasGles2();
        GifEditorActivity editor = openEditor(paths);
        editor.findViewById(R.id.adjust_frame).performClick();
        ((GridView) editor.findViewById(R.id.imagesList)).performItemClick(null, position, position);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        return Robolectric.buildActivity(EditActivity.class, intent).setup().visible().get();
    }

    /** A touch event of one or more pointers, given as x, y pairs. */
    public static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Taps, or long-presses, the item at a position of a laid-out RecyclerView. */
    public static void tapItem(RecyclerView list, int position, boolean longPress) {
        View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /** The device answers that it has OpenGL ES 2, which GPUImage's constructor asks for. */
    public static void deviceHasGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Stands in for the GPU: keeps the filter and returns a copy of the input. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        public static GPUImageFilter lastFilter;

        @Implementation
        protected void setFilter(GPUImageFilter filter) {
            lastFilter = filter;
        }

        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            return bitmap.copy(bitmap.getConfig(), true);
        }
    }
}
