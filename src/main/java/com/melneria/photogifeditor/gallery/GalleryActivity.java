/*
 * Reads image paths from the media store into a list that backs a grid, and keeps a second list of
 * picked paths that each tap toggles. The grid's adapter reads both lists, so after every tap the
 * whole grid is redrawn and each picked cell shows its 1-based place. The done button refuses an
 * empty pick list; otherwise it starts the editor and finishes this screen.
 */
package com.melneria.photogifeditor.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melneria.photogifeditor.GifEditorActivity;
import com.melneria.photogifeditor.R;

import java.util.ArrayList;

/**
 * Picks photos from the media store, newest first. Done hands the picked paths, in the order they
 * were picked, to GifEditorActivity as "all_path".
 */
public class GalleryActivity extends Activity {

    /**
     * Every path returned by the media store query, in query order; grid position n shows
     * photoPaths[n].
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Picked paths in pick order; a path appears here at most once, because a tap either removes
     * it or adds it.
     */
    private ArrayList<String> pickedPaths = new ArrayList<String>();
    private PhotoAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Only the DATA column is requested, so getString(0) is the file path; sorting by
        // DATE_ADDED DESC puts the newest photo first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null, in which case the list stays empty and the toast below is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photoPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        if (photoPaths.isEmpty()) {
            Toast.makeText(this, "No photos found!", Toast.LENGTH_SHORT).show();
        }

        GridView grid = (GridView) findViewById(R.id.galleryGrid);
        photoAdapter = new PhotoAdapter();
        grid.setAdapter(photoAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photoPaths.get(position);
                // remove returns true when the path was already picked, which unpicks it;
                // otherwise the path is added at the end. Picking A, B and C and then unpicking B
                // leaves A as 1 and C as 2.
                if (!pickedPaths.remove(path)) {
                    pickedPaths.add(path);
                }
                // Redraws every visible cell, since removing one pick renumbers all the later
                // ones.
                photoAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_gallery_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickedPaths.isEmpty()) {
                    Toast.makeText(GalleryActivity.this, "Pick at least one photo!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(GalleryActivity.this, GifEditorActivity.class);
                intent.putExtra("all_path", pickedPaths.toArray(new String[0]));
                startActivity(intent);
                // finish removes this screen from the back stack after the editor is launched.
                finish();
            }
        });
    }

    /**
     * A cell shows its photo and, once picked, its place in the pick order.
     */
    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            if (cell == null) {
                cell = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.gallery_item, parent, false);
            }
            Glide.with(GalleryActivity.this).load(photoPaths.get(position)).into((ImageView) cell.findViewById(R.id.galleryImage));
            TextView mark = (TextView) cell.findViewById(R.id.galleryPickMark);
            // indexOf gives -1 for an unpicked photo, which hides the mark; the pick at index 0
            // shows "1".
            int order = pickedPaths.indexOf(photoPaths.get(position));
            mark.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            mark.setText(String.valueOf(order + 1));
            return cell;
        }
    }
}
