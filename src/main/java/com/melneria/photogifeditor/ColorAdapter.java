/*
 * Backs a grid with one square colour cell per string in the array; the colour is parsed from its
 * string each time a cell is bound, so a recycled cell takes on the colour of its new position.
 */
package com.melneria.photogifeditor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The colour grid of TextActivity: cell n is a swatch of colors[n].
 */
public class ColorAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each entry must be a string that Color.parseColor accepts, such as "#RRGGBB"; an entry it
     * cannot read throws IllegalArgumentException when its cell is bound.
     */
    private String[] colors;

    public ColorAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            swatch = new View(context);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        swatch.setBackgroundColor(Color.parseColor(colors[position]));
        return swatch;
    }
}
