/*
 * A RecyclerView adapter that shows a fixed strip of filter preview icons. The item count is the
 * length of filterIcons. onCreateViewHolder inflates an item_filter row and wraps it in a
 * FilterViewHolder. onBindViewHolder loads the icon at the same position into that holder's
 * ImageView through Glide, so list positions map one-to-one onto the array.
 */
package com.melneria.photogifeditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FilterAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Mipmap resource ids in display order; adding or removing an entry changes the item count and
     * the position-to-icon mapping.
     */
    private int[] filterIcons = {R.mipmap.filter1, R.mipmap.filter2, R.mipmap.filter3, R.mipmap.filter4, R.mipmap.filter5, R.mipmap.filter6, R.mipmap.filter7, R.mipmap.filter8, R.mipmap.filter9, R.mipmap.filter10, R.mipmap.filter11, R.mipmap.filter12, R.mipmap.filter13, R.mipmap.filter14, R.mipmap.filter15, R.mipmap.filter16, R.mipmap.filter17, R.mipmap.filter18, R.mipmap.filter19, R.mipmap.filter20, R.mipmap.filter21};

    FilterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        return filterIcons.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFilter((FilterViewHolder) viewHolder, position);
    }

    public void bindFilter(FilterViewHolder holder, int position) {
        // The position comes from RecyclerView and is always below getItemCount, so it stays
        // inside the array. Glide loads the resource id into the row's ImageView.
        Glide.with(context).load(filterIcons[position]).into(holder.imageView);
    }


    /**
     * viewType is ignored because the adapter has only one kind of row.
     */
    public FilterViewHolder createFilterHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            // The item_filter layout must contain an ImageView with id item_filterView, or the
            // cast and later loads fail.
            imageView = (ImageView) itemView.findViewById(R.id.item_filterView);
        }

    }

}
