/*
 * Drives MusicListActivity under Robolectric against a StandInServer created for each test: setUp
 * points DFSDKConstants.MUSICHTTPURL at it and empties the shared header map, and tearDown stops
 * it. Each test opens the list and pumps the main looper with waitFor until the rows arrive. It
 * then registers a media duration for the track's URL so the adapter's MediaPlayer can prepare,
 * and taps a row and its bt_play button. Results are read from the activity's result intent, the
 * tip text or the adapter's player. The server handler's cutOff set and the server's failing set
 * decide which downloads break.
 */
package com.solvivo.app.zalnelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.adapter.MusicListAdapter;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.utils.DFSDKConstants;
import com.zalnelia.app.Taps;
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
import java.time.Duration;

/** The editor's music list against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicListActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and address.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // The URL and header map are static and outlive a test, so each run rewrites the URL to
        // this server and empties the headers.
        DFSDKConstants.MUSICHTTPURL = server.url() + "/http/sfservice.jsp?type=music&messagename=esf_getsdkmaterial";
        DFSDKConstants.HeaderMap.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Polls done up to 6000 times, idling the main looper and sleeping 10 ms each round, about a
     * minute at most. It returns quietly on timeout, so the assertion after it reports the
     * failure. Idling lets callbacks posted from download threads run on the main thread.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Drains the looper, then measures and lays out the list at 1080 × 1920 px, because
     * findViewHolderForAdapterPosition only finds rows that a layout pass has bound.
     */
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
        // Three rows are expected once the one added track is listed; it sits at position 2, which
        // is why its file is /music/2.wav.
        waitFor(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals(3, tracks.getAdapter().getItemCount());
        // Gives the shadow MediaPlayer a 2000 ms duration for this URL; the shadow needs media
        // info registered for a data source before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "/music/2.wav")), new ShadowMediaPlayer.MediaInfo(2000, 0));

        layout(tracks);
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Laid out again because the click changes the row, and bt_play is checked as it is bound
        // after that change.
        layout(tracks);
        View use = tracks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bt_play);
        assertEquals(View.VISIBLE, use.getVisibility());
        use.performClick();
        // Finishing is how the activity hands the track back, so isFinishing marks the end of the
        // download.
        waitFor(list::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        MusicData music = (MusicData) shadowOf(list).getResultIntent().getSerializableExtra("MusicData");
        assertEquals("test", music.getName());
        assertEquals(2, music.getTimelen());
        // 44 + 8000 × 2 = 16044 bytes is the complete length the test expects for the 2-second
        // track.
        assertTrue(new File(music.getMusicfilepath()).length() == 44 + 8000 * 2);
    }

    /** 使用 on a track whose sending breaks off fails (音乐下载失败, the list stays); 使用 again hands back the whole track. */
    @Test
    public void aTrackWhoseDownloadBrokeOffComesWholeWhenTriedAgain() throws Exception {
        MusicServer musicServer = server.handler(MusicServer.class);
        // Marks track 0 so that the server breaks off its download before the end.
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
        // Stops at either outcome, so a list that wrongly finished is caught by the next assertion
        // instead of by a timeout.
        waitFor(() -> list.isFinishing() || "音乐下载失败".contentEquals(tip.getText()));
        assertFalse(list.isFinishing());

        // With the cutoff cleared, the same button must fetch the track again in full; the
        // expected length is 44 + 8000 × 15 = 120044 bytes.
        musicServer.cutOff.clear();
        use.performClick();
        waitFor(list::isFinishing);
        MusicData music = (MusicData) shadowOf(list).getResultIntent().getSerializableExtra("MusicData");
        assertEquals(44 + 8000 * 15, new File(music.getMusicfilepath()).length());
    }

    /** The list's row at position, once the list has laid out its rows. */
    private static View row(RecyclerView tracks, int position) {
        // Advancing the looper a second lets pending layout passes and posted work run before the
        // row is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return tracks.findViewHolderForAdapterPosition(position).itemView;
    }

    /** 使用 on a track the server answers with an error page fails (音乐下载失败); the page is not handed back as the track. */
    @Test
    public void aTrackTheServerFailsToSendIsNotHandedBack() throws Exception {
        // The server answers this path with an error; the test expects the tip text and a list
        // that stays open.
        server.failing.add("/music/0.wav");
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final RecyclerView tracks = list.findViewById(R.id.rv_music);
        waitFor(() -> tracks.getAdapter().getItemCount() == 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "/music/0.wav")), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Taps.tap(row(tracks, 0));
        TextView tip = list.findViewById(R.id.tv_music_tip);
        Taps.tap(row(tracks, 0).findViewById(R.id.bt_play));
        waitFor(() -> list.isFinishing() || "音乐下载失败".contentEquals(tip.getText()));
        assertFalse(list.isFinishing());
        assertEquals("音乐下载失败", tip.getText().toString());
    }

    /** The tapped track plays on while a finger scrolls the list further. */
    @Test
    public void aTappedTrackPlaysOnWhileTheListIsScrolled() throws Exception {
        MusicServer musicServer = server.handler(MusicServer.class);
        // Twenty more tracks give 23 rows, more than one screen shows, so there is room to scroll.
        for (int i = 0; i < 20; i++) musicServer.addTrack("曲" + i, 5);
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        final RecyclerView tracks = list.findViewById(R.id.rv_music);
        waitFor(() -> tracks.getAdapter().getItemCount() == 23);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(server.url() + "/music/0.wav")), new ShadowMediaPlayer.MediaInfo(15000, 0));
        Taps.tap(row(tracks, 0));
        // The player is read after the tap because the tap on row 0 is what starts it.
        MediaPlayer player = ((MusicListAdapter) tracks.getAdapter()).getmPlayer();
        assertTrue(player.isPlaying());

        int[] at = new int[2];
        tracks.getLocationInWindow(at);
        float x = at[0] + tracks.getWidth() / 2f;
        // The finger starts 10 px above the list's bottom edge.
        float top = at[1] + tracks.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) { // a finger drags the list up by most of its height
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 50 ms apart move the finger up by a tenth of height − 20 each step, so
            // it ends 10 px below the list's top.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, x, top - i * (tracks.getHeight() - 20) / 10f, 0);
            // Sent through the root view, so the list receives the gesture as it would from the
            // window.
            tracks.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Either far row being bound shows the list moved, whether it stopped partway or went on
        // to the end.
        assertTrue(tracks.findViewHolderForAdapterPosition(22) != null || tracks.findViewHolderForAdapterPosition(12) != null);
        assertTrue(player.isPlaying());
    }
}
