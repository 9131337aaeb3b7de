/*
 * Exercises VideoEffectEditActivity on a clip that openEditor puts into the TimelineData
 * singleton, trimmed from 2 s to a given out point of a 20-second video. Each test taps through
 * the filter, effect, music, volume and cover panels, with idleFor or Taps letting posted work
 * run, then presses btn_next to compile. The compiled file's text describes the timeline, so
 * compiled and the inline reads check it by substring for trims, filter names, cover time and
 * music placements. Music arrives by answering the MusicListActivity request with receiveResult.
 * Directories created at the expected file names make compiling or cover saving fail.
 */
package com.solvivo.app.zalnelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.TestMediaStore;
import com.solvivo.app.zalnelia.entity.ClipInfo;
import com.solvivo.app.zalnelia.entity.MusicData;
import com.solvivo.app.zalnelia.entity.TimeFilterInfo;
import com.solvivo.app.zalnelia.entity.TimelineData;
import com.zalnelia.app.Taps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The effect editor: filter, music and cover, compiled into the video handed back. */
@RunWith(RobolectricTestRunner.class)
public class VideoEffectEditActivityTest {
    @Before
    public void setUp() {
        // The singleton outlives each test, so its clips and size are reset first.
        TimelineData.instance().clear();
        TimelineData.instance().resetTimelineSize();
    }

    /** The trimmed clip the trimming screen leaves in TimelineData, and the editor opened on it. */
    private static VideoEffectEditActivity openEditor(long trimOutUs) throws Exception {
        // Cleared again because a test may open more than one editor, and each must start from a
        // single clip.
        TimelineData.instance().clear();
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000));
        // The trim starts at 2,000,000 µs: a trimOutUs of 10,000,000 gives an 8 s clip, and
        // 4,000,000 gives only 2 s.
        clip.changeTrimIn(2000000);
        clip.changeTrimOut(trimOutUs);
        TimelineData.instance().addClip(clip);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEffectEditActivity.class).putExtra("isLandscape", false);
        VideoEffectEditActivity editor = Robolectric.buildActivity(VideoEffectEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lays the list out at 1080 × 200 px so its holders are bound before one is looked up.
     */
    private static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void timeEffectFilterAndMusicAreInTheCompiledVideo() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);

        // Effects: the reverse time effect, saved.
        editor.findViewById(R.id.ll_fx_entry).performClick();
        // Panel changes are posted, so the looper runs 400 ms before the panel's views are used.
        idleFor(400);
        editor.findViewById(R.id.fxBtn).performClick();
        item(editor, R.id.time_fx_recycler_view, 1).performClick();
        editor.findViewById(R.id.saveButton).performClick();
        idleFor(400);
        // Row 1 of the time effects is reverse, stored as mode 1.
        assertEquals(1, TimelineData.instance().getTimeFxInfo().getTimeFxMode());

        editor.findViewById(R.id.ll_filter_entry).performClick();
        item(editor, R.id.rv_filter, 1).performClick();

        editor.findViewById(R.id.iv_choose_music).performClick();
        ShadowActivity.IntentForResult musicList = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MusicListActivity.class.getName(), musicList.intent.getComponent().getClassName());
        MusicData music = new MusicData();
        music.setName("song");
        music.setTimelen(3);
        music.setMusicfilepath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.mp3").getPath());
        // Registers a 3000 ms duration for the file, so the editor can read the track's length.
        TestMediaStore.describeVideo(music.getMusicfilepath(), 3000);
        // Delivers the music list's result as if that screen had finished with this track.
        shadowOf(editor).receiveResult(musicList.intent, Activity.RESULT_OK, new Intent().putExtra("MusicData", music));

        editor.findViewById(R.id.ll_cover_entry).performClick();
        idleFor(400);
        editor.findViewById(R.id.btn_choose_cover_confirm).performClick();
        idleFor(400);
        editor.findViewById(R.id.btn_next).performClick();
        idleFor(1000);

        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        assertTrue(new File(result.getStringExtra("thumbpath")).isFile());
        String video = new String(Files.readAllBytes(new File(result.getStringExtra("videopath")).toPath()), StandardCharsets.UTF_8);
        // The compiled text must hold the 2–10 s trim, the reverse effect with the Sage filter,
        // and a cover at 0 µs, the first frame. The split below uses limit −1 to keep trailing
        // empty parts, so the number of parts minus one counts the occurrences, even one at the
        // very end.
        assertTrue(video, video.contains("trim=2000000..10000000") && video.contains("reverse fx=Sage")
                && video.contains("cover 0"));
        // 8 s of video take three copies of the 3 s track on the music track.
        assertEquals(video, 3, video.split("audio 1 " + music.getMusicfilepath(), -1).length - 1);
    }

    /**
     * One touch at x and y 5 px, stamped with the current uptime.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aHeldEffectCoversTheHeldSpanAndCutsTheOlderOne() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        editor.findViewById(R.id.ll_fx_entry).performClick();
        idleFor(400);
        View fxList = editor.findViewById(R.id.filter_fx_recycler_view);

        // Held from 0 for 2 s of playback; the built-in effect is the one listed (the packaged ones aren't installed).
        View echo = item(editor, R.id.filter_fx_recycler_view, 0);
        // The long click starts holding the effect while playback runs; 2000 ms of idling plays 2
        // s, and the down-up on the list releases it.
        echo.performLongClick();
        idleFor(2000);
        touch(fxList, MotionEvent.ACTION_DOWN, 10);
        touch(fxList, MotionEvent.ACTION_UP, 10);

        // Then from 1 s (an eighth of the bar) for half a second.
        View bar = editor.findViewById(R.id.fxSeekView);
        // The bar covers the 8 s clip, so an eighth of its width is 1 s.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 8f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 8f);
        echo.performLongClick();
        idleFor(500);
        touch(fxList, MotionEvent.ACTION_DOWN, 10);
        touch(fxList, MotionEvent.ACTION_UP, 10);
        editor.findViewById(R.id.saveButton).performClick();

        ArrayList<TimeFilterInfo> ranges = TimelineData.instance().getTimeFilterInfos();
        // The second hold, 1.0–1.5 s, falls inside the first, 0–2 s. The first is cut into 0–1 s
        // and 1.5–2 s, and the new range is appended after them, making three.
        assertEquals(3, ranges.size());
        long[][] expected = {{0, 1000000}, {1500000, 2000000}, {1000000, 1500000}};
        for (int i = 0; i < 3; i++) {
            assertEquals("Video Echo", ranges.get(i).getName());
            assertEquals(expected[i][0], ranges.get(i).getInPoint(), 40000);
            assertEquals(expected[i][1], ranges.get(i).getOutPoint(), 40000);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFilterChosenBeforeATimeEffectIsInTheCompiledVideo() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        Taps.tap(editor.findViewById(R.id.ll_filter_entry));
        // Row 1 of the filter list compiles as fx=Sage.
        Taps.tap(((RecyclerView) editor.findViewById(R.id.rv_filter)).findViewHolderForAdapterPosition(1).itemView);
        Taps.tap(editor.findViewById(R.id.liveWindow)); // closes the filter panel
        Taps.tap(editor.findViewById(R.id.ll_fx_entry));
        Taps.tap(editor.findViewById(R.id.fxBtn));
        // Row 3 of the time effects; as the assertion below shows, it cuts the clip into three
        // parts, and each must keep the filter chosen before it.
        Taps.tap(((RecyclerView) editor.findViewById(R.id.time_fx_recycler_view)).findViewHolderForAdapterPosition(3).itemView);
        Taps.tap(editor.findViewById(R.id.saveButton));
        String video = compiled(editor);
        assertEquals(video, 3, video.split("fx=Sage", -1).length - 1); // slow motion cut the clip in three, all filtered
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSecondFilterReplacesTheFirstInTheCompiledVideo() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        Taps.tap(editor.findViewById(R.id.ll_filter_entry));
        Taps.tap(((RecyclerView) editor.findViewById(R.id.rv_filter)).findViewHolderForAdapterPosition(1).itemView); // 鼠尾草
        Taps.tap(((RecyclerView) editor.findViewById(R.id.rv_filter)).findViewHolderForAdapterPosition(2).itemView); // 女仆
        Taps.tap(editor.findViewById(R.id.liveWindow)); // closes the filter panel
        String video = compiled(editor);
        // The last filter tapped wins: Maid is present and Sage is gone.
        assertTrue(video, video.contains("fx=Maid"));
        assertFalse(video, video.contains("fx=Sage"));
    }

    @Test
    public void compilingNeedsThreeSecondsAndACover() throws Exception {
        // A 2–4 s trim leaves 2 s, under the minimum, so next only shows a toast.
        VideoEffectEditActivity shortOne = openEditor(4000000);
        shortOne.findViewById(R.id.btn_next).performClick();
        assertEquals("视频大于3秒才行哦", ShadowToast.getTextOfLatestToast());

        VideoEffectEditActivity noCover = openEditor(10000000);
        // An 8 s clip passes the length check, but no cover has been confirmed, so the editor
        // stays open and shows the cover tip.
        noCover.findViewById(R.id.btn_next).performClick();
        idleFor(1000);
        assertFalse(noCover.isFinishing());
        assertEquals(View.VISIBLE, noCover.findViewById(R.id.iv_cover_tip).getVisibility());
    }

    /** 音乐 opens the music list, which hands back a 3 s track of that name. */
    private static void chooseMusic(VideoEffectEditActivity editor, String name) {
        Taps.tap(editor.findViewById(R.id.iv_choose_music));
        ShadowActivity.IntentForResult musicList = shadowOf(editor).getNextStartedActivityForResult();
        MusicData music = new MusicData();
        music.setName(name);
        music.setTimelen(3);
        // Each name gets its own file, so the compiled text can tell the tracks apart.
        music.setMusicfilepath(new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp3").getPath());
        TestMediaStore.describeVideo(music.getMusicfilepath(), 3000);
        shadowOf(editor).receiveResult(musicList.intent, Activity.RESULT_OK, new Intent().putExtra("MusicData", music));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNewTracksVolumeSliderShowsTheVolumeItIsCompiledWith() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        chooseMusic(editor, "first");
        Taps.tap(editor.findViewById(R.id.ll_to_modify_volume));
        android.widget.SeekBar slider = editor.findViewById(R.id.sb_music_audio);
        // Lands at 75 % of the slider's track between its paddings, so the tap sets progress 75.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 0.75f;
        touch(slider, MotionEvent.ACTION_DOWN, x);
        touch(slider, MotionEvent.ACTION_UP, x);
        assertEquals(75, slider.getProgress()); // 1.5 times the track's volume
        Taps.tap(editor.findViewById(R.id.btn_modify_volume_finish));

        chooseMusic(editor, "second"); // a new track starts at its own volume
        Taps.tap(editor.findViewById(R.id.ll_to_modify_volume));
        // The same slider view is read again; 50 is where a newly chosen track starts.
        assertEquals(50, slider.getProgress());
        Taps.tap(editor.findViewById(R.id.btn_modify_volume_finish));
        String video = compiled(editor);
        // gain=1.0/1.0 shows the second track compiled at its own volume, not with the 75 set for
        // the first.
        assertTrue(video, video.contains("second.mp3 trim=0..3000000 speed=1.0 at=0..3000000 gain=1.0/1.0"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void musicChosenBeforeARepeatPlaysToTheLengthenedEnd() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        chooseMusic(editor, "first"); // 8 s of video take three copies of the 3 s track
        Taps.tap(editor.findViewById(R.id.ll_fx_entry));
        Taps.tap(editor.findViewById(R.id.fxBtn));
        // Row 2 is 反复, the repeat effect.
        Taps.tap(((RecyclerView) editor.findViewById(R.id.time_fx_recycler_view)).findViewHolderForAdapterPosition(2).itemView);
        Taps.tap(editor.findViewById(R.id.saveButton));
        String video = compiled(editor);
        assertTrue(video, video.contains("duration=10000000")); // 反复 played one second three times
        // 10 s of video take four copies of the 3 s track, at 0, 3, 6 and 9 s. The last, at 9–12
        // s, shows the music follows the lengthened end and not the 8 s the clip had when the
        // music was chosen.
        assertTrue(video, video.contains("first.mp3 trim=0..3000000 speed=1.0 at=9000000..12000000"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void musicChosenBeforeTheRepeatPointIsMovedPlaysToTheLengthenedEnd() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        Taps.tap(editor.findViewById(R.id.ll_fx_entry));
        Taps.tap(editor.findViewById(R.id.fxBtn));
        Taps.tap(((RecyclerView) editor.findViewById(R.id.time_fx_recycler_view)).findViewHolderForAdapterPosition(2).itemView);
        View bar = editor.findViewById(R.id.fxSeekView);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f); // 反复's point, from 50 % to 98 %
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.98f);
        Taps.tap(editor.findViewById(R.id.saveButton));
        chooseMusic(editor, "first"); // 8.32 s of video take three copies of the 3 s track
        Taps.tap(editor.findViewById(R.id.ll_fx_entry));
        Taps.tap(editor.findViewById(R.id.fxBtn));
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.98f); // back to 50 %: the video is 10 s
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        Taps.tap(editor.findViewById(R.id.saveButton));
        String video = compiled(editor);
        assertTrue(video, video.contains("duration=10000000"));
        // Music chosen while the video was 8.32 s long must still reach the 10 s end after the
        // point moves back.
        assertTrue(video, video.contains("first.mp3 trim=0..3000000 speed=1.0 at=9000000..12000000"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSavedRepeatIsTheMarkedTimeEffectWhenTheEditorIsMadeAgain() throws Exception {
        TimelineData.instance().clear();
        ClipInfo clip = new ClipInfo();
        clip.setFilePath(TestMediaStore.addVideo("DCIM/Camera", "v.mp4", 20000));
        TimelineData.instance().addClip(clip);
        // Kept as a controller so that the same activity can be recreated.
        org.robolectric.android.controller.ActivityController<VideoEffectEditActivity> controller = Robolectric.buildActivity(
                VideoEffectEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoEffectEditActivity.class)).setup();
        Taps.tap(controller.get().findViewById(R.id.ll_fx_entry));
        Taps.tap(controller.get().findViewById(R.id.fxBtn));
        Taps.tap(((RecyclerView) controller.get().findViewById(R.id.time_fx_recycler_view)).findViewHolderForAdapterPosition(2).itemView); // 反复
        Taps.tap(controller.get().findViewById(R.id.saveButton));
        controller.recreate(); // the system makes the screen again (a settings change, or memory while the music list is open)
        Taps.tap(controller.get().findViewById(R.id.ll_fx_entry));
        Taps.tap(controller.get().findViewById(R.id.fxBtn));
        RecyclerView effects = controller.get().findViewById(R.id.time_fx_recycler_view);
        // After recreation only row 2, the saved repeat, shows its check mark; the other three of
        // the first four rows must be INVISIBLE.
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i, i == 2 ? View.VISIBLE : View.INVISIBLE,
                    effects.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chooseImageView).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCoverChosenAgainAfterAFailedCompileIsTheCompiledOnes() throws Exception {
        VideoEffectEditActivity editor = openEditor(10000000);
        Taps.tap(editor.findViewById(R.id.ll_cover_entry));
        Taps.tap(editor.findViewById(R.id.btn_choose_cover_confirm)); // the first frame
        // the compile can't write its file: folders stand where the files of the next two seconds go
        File blocked = new File(com.solvivo.app.zalnelia.utils.PathUtil.getCompileFilePath());
        // The compile path's name holds a number between video_ and .mp4. The loop puts a
        // directory at each of the next 2000 such names, so the compile's file can't be created.
        long now = Long.parseLong(blocked.getName().replace("video_", "").replace(".mp4", ""));
        for (long t = now; t < now + 2000; t++) new File(blocked.getParentFile(), "video_" + t + ".mp4").mkdirs();
        Taps.tap(editor.findViewById(R.id.btn_next));
        idleFor(1000);
        assertEquals("视频合成失败", ShadowToast.getTextOfLatestToast());
        // The directories are removed so the second compile can write its file.
        for (long t = now; t < now + 2000; t++) new File(blocked.getParentFile(), "video_" + t + ".mp4").delete();

        Taps.tap(editor.findViewById(R.id.ll_cover_entry));
        Taps.tap(editor.findViewById(R.id.csv_cover_seletor)); // the frame at the strip's middle, 4 s into the 8
        Taps.tap(editor.findViewById(R.id.btn_choose_cover_confirm));
        Taps.tap(editor.findViewById(R.id.btn_next));
        idleFor(1000);
        String video = new String(Files.readAllBytes(new File(shadowOf(editor).getResultIntent().getStringExtra("videopath")).toPath()),
                StandardCharsets.UTF_8);
        // A cover at 4,000,000 µs shows that the second choice reached the compiled video, not the
        // first frame chosen before the failed compile.
        assertTrue(video, video.contains("cover 4000000"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCoverThatCannotBeSavedIsNotHandedBack() throws Exception {
        // Cover names taken before and after the editor opens bracket the name it could pick; each
        // number in between gets a directory.
        long before = coverTime();
        VideoEffectEditActivity editor = openEditor(10000000);
        // the cover can't be written: folders stand where the files of the covers named while the editor opened go
        File folder = new File(com.solvivo.app.zalnelia.utils.CameraUtil.getVideoThumbnailSavePath()).getParentFile();
        long after = coverTime();
        for (long t = before; t <= after; t++) new File(folder, "cover_" + t + ".jpg").mkdirs();
        // finally removes the directories even when an assertion fails, since they would block the
        // covers of later tests.
        try {
            Taps.tap(editor.findViewById(R.id.ll_cover_entry));
            Taps.tap(editor.findViewById(R.id.btn_choose_cover_confirm));
            Taps.tap(editor.findViewById(R.id.btn_next));
            idleFor(1000);
            assertFalse(editor.isFinishing());
            assertEquals("封面保存失败", ShadowToast.getTextOfLatestToast());
        } finally {
            for (long t = before; t <= after; t++) new File(folder, "cover_" + t + ".jpg").delete();
        }
    }

    /** The time in a cover's file name if one were named now. */
    private static long coverTime() {
        // Reads the number between cover_ and .jpg from a newly made path.
        String name = new File(com.solvivo.app.zalnelia.utils.CameraUtil.getVideoThumbnailSavePath()).getName();
        return Long.parseLong(name.replace("cover_", "").replace(".jpg", ""));
    }

    /** The editor's cover is confirmed and 下一步 compiles the video; the compiled "video" (its timeline as text). */
    private String compiled(VideoEffectEditActivity editor) throws Exception {
        // Confirms the default cover, the first frame, because compiling needs a cover.
        Taps.tap(editor.findViewById(R.id.ll_cover_entry));
        Taps.tap(editor.findViewById(R.id.btn_choose_cover_confirm));
        Taps.tap(editor.findViewById(R.id.btn_next));
        // A second of looper time lets the compile finish and the result intent be set.
        idleFor(1000);
        return new String(Files.readAllBytes(new File(shadowOf(editor).getResultIntent().getStringExtra("videopath")).toPath()),
                StandardCharsets.UTF_8);
    }
}
