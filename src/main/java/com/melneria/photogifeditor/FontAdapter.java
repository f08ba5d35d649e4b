/*
 * Backs a list whose rows all show the same sample text, with the typeface loaded from the asset
 * path at that position each time the row is bound; a recycled row keeps its size, padding and
 * text and only changes font.
 */
package com.melneria.photogifeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font list of TextActivity: row n shows a sample set in the font at fontFiles[n].
 */
public class FontAdapter extends BaseAdapter {

    private Context context;
    private String[] fontFiles;

    public FontAdapter(Context context, String[] fontFiles) {
        this.context = context;
        this.fontFiles = fontFiles;
    }

    @Override
    public int getCount() {
        return fontFiles.length;
    }

    @Override
    public Object getItem(int position) {
        return fontFiles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setTextSize(24);
            row.setPadding(24, 16, 24, 16);
            row.setText("Sample Text");
        }
        // A new Typeface is built from the asset on every bind, and a path that is not among the
        // assets makes createFromAsset throw.
        row.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFiles[position]));
        return row;
    }
}
