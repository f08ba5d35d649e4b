/*
 * A screen that lists every entry in the GifMaker folder on external storage in a two-column grid,
 * with a banner ad at the top. onCreate fills gifPaths through the inner GifAdapter, which reads
 * and writes that same outer list. A tap opens ShareActivity with the chosen path. A long press
 * asks for confirmation, deletes the file, and then drops its path from the list. The lifecycle
 * overrides pass pause, resume and destroy on to the AdView and to the ActivityHelper.
 */
package com.melneria.photogifeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * onCreate must run before any touch or dialog callback, because those callbacks rely on
 * adController and gifAdapter being set there.
 */
public class MyGifActivity extends Activity {

    GifAdapter gifAdapter;
    /**
     * Shared by the adapter and the click handlers. An index into it is a grid position, so any
     * edit must be followed by a notify call on gifAdapter.
     */
    ArrayList<String> gifPaths;
    private ActivityHelper adController;
    private AdView adView;

    {
        // The instance initializer creates the list before onCreate, so the adapter never sees a
        // null list.
        gifPaths = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_gif);

        adController = new ActivityHelper(this);

        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);


        RecyclerView gifRecyclerView = (RecyclerView) findViewById(R.id.gifRecyclerView);

        gifAdapter = new GifAdapter(this);

        // A grid of two columns: for example, five paths fill three rows, with the last row half
        // full.
        gifRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        gifRecyclerView.setAdapter(gifAdapter);
        gifRecyclerView.addOnItemTouchListener(new RecyclerItemListener(this, new RecyclerItemListener.ItemCallback() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                // The receiving activity reads the file path under STRING_I_NEED and the number 1
                // under FLAG.
                intent.putExtra("STRING_I_NEED", gifPaths.get(position));
                intent.putExtra("FLAG", 1);
                startActivity(intent);
                adController.onLeave();
            }

            @Override
            public void onItemLongClick(View v, final int position) {


                AlertDialog.Builder adBuilder = new AlertDialog.Builder(MyGifActivity.this);
                adBuilder.setTitle("Confirm Delete...");
                adBuilder.setMessage("Are you sure you want delete this?");
                adBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the position captured when the item was long-pressed. The file is
                        // deleted from storage first; only then is its path dropped from the list.
                        File file1 = new File(gifPaths.get(position));
                        if (!file1.delete()) {
                            Toast.makeText(MyGifActivity.this, "Could not delete!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The path is removed by value, so the first entry equal to that string is
                        // dropped.
                        gifPaths.remove(gifPaths.get(position));
                        // A full refresh re-binds every visible cell so that positions shift down
                        // after the removal.
                        gifAdapter.notifyDataSetChanged();
                    }
                });

                adBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
                adBuilder.show();
            }
        }));

        // The folder sits directly under the external storage root. Its entries are added without
        // filtering by type.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GifMaker/";
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // shows the toast. An existing empty folder returns an empty array, leaves the grid empty
        // and shows no message.
        if (files != null) {
            for (File file : files) {
                gifAdapter.addPath(file.getAbsolutePath());
                gifAdapter.notifyDataSetChanged();
            }
            // Setting the adapter again after filling the list makes the grid lay out from the
            // first position with the new contents.
            gifRecyclerView.setAdapter(gifAdapter);
        } else {
            Toast.makeText(this, "Gallery is Empty!", Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.btn_gif_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View data) {
                // Calls ActivityHelper.onLeave before finishing, the same way the tap handler does
                // before it starts ShareActivity.
                adController.onLeave();
                finish();

            }
        });

    }

    @Override
    public void onDestroy() {
        // The AdView is checked for null so teardown still works if onCreate stopped before the
        // AdView was assigned.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * An inner, non-static adapter, so it reads and writes the enclosing activity's gifPaths
     * directly instead of keeping a copy.
     */
    public class GifAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private Context context;

        GifAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getItemCount() {
            return gifPaths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGifHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindGif((GifViewHolder) viewHolder, position);
        }

        public void bindGif(GifViewHolder holder, int position) {
            // Glide is given the absolute file path and decodes it into the cell's ImageView.
            Glide.with(context).load(gifPaths.get(position)).into(holder.imageView);
        }

        /**
         * Only appends to the list; the caller must notify the adapter afterwards.
         */
        void addPath(String path) {
            gifPaths.add(path);
        }


        public GifViewHolder createGifHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.gif_item, parent, false);
            return new GifViewHolder(view);
        }

        class GifViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public GifViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgGifView);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover a resume that follows an onCreate which failed before these fields
        // were assigned.
        if (adController != null) {
            adController.resume();
        }
        if (adView != null) {
            adView.resume();
        }
    }
}
