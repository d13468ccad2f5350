/*
 * Plays one video. onCreate inflates the layout, hands the path from the "path" extra to the
 * VideoView and starts playback at once.
 */
package com.dorraro.appdownload.video;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.dorraro.appdownload.R;

/**
 * Plays the video file whose path arrives in extra "path".
 */
public final class VideoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = findViewById(R.id.videoView);
        // The path is set before start() so that start has a source to prepare.
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }
}
