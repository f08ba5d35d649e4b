/*
 * Loads the GIF at the path from the launching intent into an image view with Glide. The share
 * button wraps the same path as a file Uri in a send intent and offers it through a chooser.
 */
package com.melneria.photogifeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a saved GIF, whose absolute path comes in "STRING_I_NEED", and shares it as image/gif.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Final so that the click listener can read it; a missing extra leaves it null, and new
        // File(null) throws when share is pressed.
        final String gifPath = getIntent().getStringExtra("STRING_I_NEED");
        Glide.with(this).load(gifPath).into((ImageView) findViewById(R.id.sharedGifView));

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/gif");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(gifPath)));
                startActivity(Intent.createChooser(intent, "Share GIF"));
            }
        });
    }
}
