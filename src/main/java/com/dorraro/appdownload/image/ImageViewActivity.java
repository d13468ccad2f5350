/*
 * Opens one image full-screen. onCreate inflates the layout, then has Glide load the file named by
 * the "image" extra into its ImageView.
 */
package com.dorraro.appdownload.image;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorraro.appdownload.R;

import java.io.File;

/**
 * Shows the image file whose path arrives in extra "image".
 */
public final class ImageViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // Glide loads asynchronously, so the view can still be blank when onCreate returns. The
        // extra must be present, because new File(null) throws NullPointerException.
        Glide.with(this).load(new File(getIntent().getStringExtra("image"))).into((ImageView) findViewById(R.id.imageIv));
    }
}
