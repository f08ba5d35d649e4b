/*
 * Tests the gallery picker against a fake content provider registered under the "media" authority,
 * so the activity's image queries are served from rows the test adds. They check newest-first
 * order, picks that toggle and keep their pick order, the hand-off of the chosen paths to the GIF
 * editor, and the toasts for an empty store and for Done with nothing picked.
 */
package com.melneria.photogifeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.melneria.photogifeditor.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The host's media store: image rows of (path, date added), served newest first on request. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Each row is {path, Long date added}. Tests add rows directly before the activity is
         * built.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> sorted = new ArrayList<>(rows);
            // The sort order is honoured only when it ends in DESC, and then rows are sorted by
            // date, largest first: 200 comes before 100. Any other order returns rows as they were
            // added.
            if (sortOrder != null && sortOrder.endsWith("DESC")) {
                sorted.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
            }
            // Only the _data column, holding the path, is returned, whatever projection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (Object[] row : sorted) {
                cursor.addRow(new Object[]{row[0]});
            }
            return cursor;
        }

        /**
         * These stubs are present because ContentProvider requires them; the tests go through
         * query alone.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private GalleryActivity openGallery(MediaStoreHost media) {
        // The provider must be registered before setup runs onCreate, which is where the store is
        // read.
        ShadowContentResolver.registerProviderInternal("media", media);
        return Robolectric.buildActivity(GalleryActivity.class).setup().get();
    }

    @Test
    public void pickedPhotosGoToTheEditorInPickOrder() throws Exception {
        MediaStoreHost media = new MediaStoreHost();
        String older = TestHost.writePhoto("older.jpg", 40, 30, Color.RED);
        String newer = TestHost.writePhoto("newer.jpg", 40, 30, Color.BLUE);
        media.rows.add(new Object[]{older, 100L});
        media.rows.add(new Object[]{newer, 200L});
        GalleryActivity gallery = openGallery(media);
        GridView grid = gallery.findViewById(R.id.galleryGrid);
        // The newer photo, dated 200, is at position 0.
        assertEquals(newer, grid.getAdapter().getItem(0));

        // The taps pick older, pick newer, unpick older and pick older again. The expected extra
        // is therefore {newer, older}: a photo picked again goes to the end.
        for (int position : new int[]{1, 0, 1, 1}) {
            grid.performItemClick(null, position, position);
        }
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        android.content.Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GifEditorActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{newer, older}, next.getStringArrayExtra("all_path"));
        // The gallery closes itself once it has started the editor.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void doneWithNothingPickedStaysAndAnEmptyStoreSaysSo() {
        GalleryActivity gallery = openGallery(new MediaStoreHost());
        // An empty store is reported as soon as the gallery opens.
        assertEquals("No photos found!", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.btn_gallery_done).performClick();
        assertEquals("Pick at least one photo!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(gallery.isFinishing());
    }
}
