package com.solvivo.app.zalnelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.zalnelia.standin.MusicServer;
import com.zalnelia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The editor's music list against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        DFSDKConstants.MUSICHTTPURL = server.url() + "/http/sfservice.jsp?type=music&messagename=esf_getsdkmaterial";
        DFSDKConstants.HeaderMap.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void layout(RecyclerView view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aChosenTrackIsDownloadedAndHandedBack() throws Exception {
        server.handler(MusicServer.class).addTrack("test", 2);
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final RecyclerView tracks = list.findViewById(R.id.rv_music);
        waitFor(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals(3, tracks.getAdapter().getItemCount());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "/music/2.wav")), new ShadowMediaPlayer.MediaInfo(2000, 0));

        layout(tracks);
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        layout(tracks);
        View use = tracks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bt_play);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        waitFor(list::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        MusicData music = (MusicData) shadowOf(list).getResultIntent().getSerializableExtra("MusicData");
        assertEquals("test", music.getName());
        assertEquals(2, music.getTimelen());
        assertTrue(new File(music.getMusicfilepath()).length() == 44 + 8000 * 2);
    }

    /** 使用 on a track whose sending breaks off fails (音乐下载失败, the list stays); 使用 again hands back the whole track. */
    @Test
    public void aTrackWhoseDownloadBrokeOffComesWholeWhenTriedAgain() throws Exception {
        MusicServer musicServer = server.handler(MusicServer.class);
        musicServer.cutOff.add(0);
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final RecyclerView tracks = list.findViewById(R.id.rv_music);
        waitFor(() -> tracks.getAdapter().getItemCount() == 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "/music/0.wav")), new ShadowMediaPlayer.MediaInfo(15000, 0));
        layout(tracks);
        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(tracks);
        View use = tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_play);
        TextView tip = list.findViewById(R.id.tv_music_tip);
        use.performClick();
        waitFor(() -> list.isFinishing() || "音乐下载失败".contentEquals(tip.getText()));
        assertFalse(list.isFinishing());

        musicServer.cutOff.clear();
        use.performClick();
        waitFor(list::isFinishing);
        MusicData music = (MusicData) shadowOf(list).getResultIntent().getSerializableExtra("MusicData");
        assertEquals(44 + 8000 * 15, new File(music.getMusicfilepath()).length());
    }
}
