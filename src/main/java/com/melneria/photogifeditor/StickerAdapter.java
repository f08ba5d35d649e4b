/*
 * Binds each position to an item_filter row whose image view shows the drawable resource id at
 * that position; the id array fixes both the count and the order.
 */
package com.melneria.photogifeditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The sticker strip of EditActivity: position n shows ids[n].
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private LayoutInflater inflater;
    private int[] ids;

    public StickerAdapter(Context context, int[] ids) {
        this.ids = ids;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return ids.length;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row itself; the
        // parent is passed so that the row's layout params are resolved.
        return new StickerViewHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        holder.imageView.setImageResource(ids[position]);
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        StickerViewHolder(View itemView) {
            super(itemView);
            // The view lookup is done once per holder, so binding only sets the image.
            imageView = (ImageView) itemView.findViewById(R.id.item_filterView);
        }
    }
}
