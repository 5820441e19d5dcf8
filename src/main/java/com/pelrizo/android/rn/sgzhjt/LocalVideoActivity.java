/*
 * Plays one video. The intent's "url" extra is parsed as a URI and played at once in the layout's
 * VideoView with standard playback controls, and the "title" extra becomes the window title.
 */
package com.pelrizo.android.rn.sgzhjt;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelrizo.android.rn.R;

/**
 * 播放视频：extras "url" 为视频地址，"title" 为标题
 */
public class LocalVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        setTitle(getIntent().getStringExtra("title"));
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
