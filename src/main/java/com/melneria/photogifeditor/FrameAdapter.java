/*
 * Supplies the editor's grid with square thumbnails, one per frame path. The cell side is fixed
 * once in the constructor. Each bind decodes the path through BitmapLoader at that size and
 * centre-crops it to fill the square.
 */
package com.melneria.photogifeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melneria.photogifeditor.util.BitmapLoader;

import java.util.ArrayList;

/**
 * Thumbnails of the frame files for the editor's grid, decoded afresh on each bind so that a frame
 * written back by EditActivity shows its new look.
 */
public class FrameAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;
    /**
     * A third of the display width in pixels, used both as the cell's side and as the decode
     * bound; a screen 1080 pixels wide gives 360-pixel cells.
     */
    private int thumbSize;

    public FrameAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        thumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The stored string is turned into a Uri with Uri.parse, so each path must be in a form
        // that parses to the intended location.
        imageView.setImageBitmap(BitmapLoader.load(context, Uri.parse(paths.get(position)), thumbSize, thumbSize, Bitmap.Config.ARGB_8888));
        return imageView;
    }
}
