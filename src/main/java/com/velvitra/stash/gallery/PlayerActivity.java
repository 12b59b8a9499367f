package com.velvitra.stash.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velvitra.stash.R;
import com.velvitra.stash.RequireLoginActivity;

/**
 * Plays one video full screen from the Uri it is launched with (a decrypted temp file, or a
 * stream), with the standard playback controls; it closes when the video ends.
 */
public class PlayerActivity extends RequireLoginActivity {
    private static final String EXTRA_POSITION = "position";

    private VideoView videoView;

    public static void launch(Context context, Uri uri) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.setData(uri);
        // Started from a service or the application context, startActivity needs a new task, so
        // the flag is only added outside an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.videoView);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Reaching the end closes the screen; there is no replay.
        videoView.setOnCompletionListener(player -> finish());
        videoView.setVideoURI(getIntent().getData());
        if (savedInstanceState != null) {
            // Resumes from the position saved in onSaveInstanceState, so rotation does not restart
            // the video from the beginning.
            videoView.seekTo(savedInstanceState.getInt(EXTRA_POSITION));
        }
        videoView.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_POSITION, videoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
