/*
 * Runs under Robolectric to check that calling setVideoUrl and then startPlayback on a
 * VideoPlayerView makes its pg_state child visible.
 */
package com.zalnelia.app.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zalnelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video view with its own controls: a video set on it starts loading. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {

    @Test
    public void aVideoSetOnItStartsLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayerView view = new VideoPlayerView(activity, null);
        // A loopback address, so no outside host is contacted; the check below looks only at
        // visibility right after the call, not at any video data.
        view.setVideoUrl("http://127.0.0.1/v.mp4");
        view.startPlayback();
        assertEquals(View.VISIBLE, view.findViewById(R.id.pg_state).getVisibility());
    }
}
