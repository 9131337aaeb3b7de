/*
 * Drives ChatItemAdapter.getView over hand-built IMChat messages under Robolectric and reads back
 * what each row shows. Each test first sets up the IM through ChatListItemViewTest.initIm, builds
 * a list of messages and gets a row view per position. The collect walk then joins the row's
 * visible TextView texts with '|', so the assertions can match whole fields. The video test clicks
 * one bubble under two external-storage states: first it expects a toast, then a started
 * ChatPictureAlbumActivity. The other tests check the unread divider's height, a tap on a file
 * without details, and a recycled location row.
 */
package com.im.chatz.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.im.core.entity.IMChat;
import com.im.kernel.activity.ChatPictureAlbumActivity;
import com.im.kernel.adapter.ChatItemAdapter;
import com.im.kernel.interfaces.ChatItemInterface;
import com.zalnelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * The chat window's message bubbles as its ChatItemAdapter builds them from each message's command:
 * text in and out, a location card and a received video that opens the media viewer (when the phone has storage);
 * the unread divider.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatItemViewTest {

    /**
     * Builds a one-to-one message in which isComMsg 1 means received from "peer" and 0 means sent
     * by "me", with form and sendto swapped to match. messagekey is the command plus isComMsg, so
     * a received video gets "video1"; the viewer test later matches that key on the started
     * intent's extra.
     */
    private static IMChat chat(String command, int isComMsg, String message) {
        IMChat c = new IMChat();
        c.command = command;
        c.chattype = "singlechat";
        c.form = isComMsg == 1 ? "peer" : "me";
        c.sendto = isComMsg == 1 ? "me" : "peer";
        c.tousername = "peer";
        c.message = message;
        c.messagetime = "2020-01-02 10:30:00";
        c.messagekey = command + isComMsg;
        c.isComMsg = isComMsg;
        c.falg = "1";
        return c;
    }

    /**
     * Depth-first walk that appends each visible TextView's text followed by '|', so a row seeded
     * with "|" reads like "|first|second|". Only the TextView's own visibility is checked, so
     * children of a hidden ViewGroup are still visited.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void bubblesShowTheirMessagesAndAVideoOpensTheViewer() {
        Application app = RuntimeEnvironment.getApplication();
        ChatListItemViewTest.initIm(app, true);
        ArrayList<IMChat> list = new ArrayList<>();
        list.add(chat("chat", 1, "is the flat still free?"));
        list.add(chat("chat", 0, "yes, come on Sunday"));
        IMChat location = chat("location", 1, "39.9,116.4");
        location.msgContent = "{\"title\":\"Garden Court;No. 8 East Road\",\"sharePosition\":\"false\"}";
        list.add(location);
        IMChat video = chat("video", 1, "http://127.0.0.1/v.mp4;12;-1;-1;");
        list.add(video);
        // A dynamic proxy answers every ChatItemInterface call with 0 for int, false for boolean
        // and null otherwise, so the adapter can call back into the window without a chat screen.
        ChatItemInterface window = (ChatItemInterface) Proxy.newProxyInstance(ChatItemInterface.class.getClassLoader(),
                new Class[]{ChatItemInterface.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        ChatItemAdapter adapter = new ChatItemAdapter(list, window);
        ViewGroup parent = new FrameLayout(app);

        String[] texts = new String[list.size()];
        View[] rows = new View[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // convertView is null each time, so every row is freshly inflated and nothing carries
            // over from one bubble to the next.
            rows[i] = adapter.getView(i, null, parent);
            StringBuilder sb = new StringBuilder("|");
            collect(rows[i], sb);
            texts[i] = sb.toString();
        }

        assertTrue(texts[0], texts[0].contains("|is the flat still free?|"));
        assertTrue(texts[1], texts[1].contains("|yes, come on Sunday|"));
        // The location title is split on ';' into two texts, so "Garden Court;No. 8 East Road"
        // must appear as two consecutive visible fields.
        assertTrue(texts[2], texts[2].contains("|Garden Court|No. 8 East Road|"));
        View videoBubble = rows[3].findViewById(R.id.mm_viv_video);
        // no external storage: the video can't be kept, the user is told
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The click must stop at the toast; assertNull confirms that no activity was started.
        videoBubble.performClick();
        assertEquals("手机无SD卡,该功能无法使用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same bubble, now with storage mounted, must open the album viewer and pass the
        // clicked message as the serializable "chat" extra, recognised by its messagekey.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        videoBubble.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatPictureAlbumActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.messagekey, ((IMChat) opened.getSerializableExtra("chat")).messagekey);
    }

    @Test
    public void theUnreadDividerShowsItsNoticeOnlyWhenMarkedVisible() {
        Application app = RuntimeEnvironment.getApplication();
        ChatListItemViewTest.initIm(app, true);
        ArrayList<IMChat> list = new ArrayList<>();
        list.add(chat("unreaddivider", 1, "visible"));
        list.add(chat("unreaddivider", 1, "gone"));
        // No window is passed here; the divider rows are built with a null ChatItemInterface.
        ChatItemAdapter adapter = new ChatItemAdapter(list, null);
        // Width is exactly 320 px and height unspecified, so the measured height is whatever the
        // row asks for; a hidden divider must ask for 0.
        int width = View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY);
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        View shown = adapter.getView(0, null, new FrameLayout(app));
        StringBuilder sb = new StringBuilder("|");
        collect(shown, sb);
        // The message field only chooses visibility: the row shows its own fixed notice text and
        // must not echo the word "visible".
        assertTrue(sb.toString(), sb.toString().contains("|以下为新消息|") && !sb.toString().contains("visible"));
        View hidden = adapter.getView(1, null, new FrameLayout(app));
        hidden.measure(width, any);
        assertEquals(0, hidden.getMeasuredHeight());
    }

    @Test
    public void tappingASentFileWithoutItsDetailsDoesNotCrash() {
        Application app = RuntimeEnvironment.getApplication();
        ChatListItemViewTest.initIm(app, true);
        // CommandFile is registered next to CommandZMap, because initIm registers only CommandZMap
        // and a "file" message needs its own command.
        com.im.api.IM.addCustomCommands(java.util.Arrays.<Command>asList(new CommandZMap(), new CommandFile())); // as the app's chat configs add it
        ArrayList<IMChat> list = new ArrayList<>();
        list.add(chat("file", 0, "http://127.0.0.1/f/plan.pdf")); // no msgContent: no name, size or type
        ChatItemInterface window = (ChatItemInterface) Proxy.newProxyInstance(ChatItemInterface.class.getClassLoader(),
                new Class[]{ChatItemInterface.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        View row = new ChatItemAdapter(list, window).getView(0, null, new FrameLayout(app));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The click must not throw, and with no name, size or type it must not start any activity
        // either.
        row.findViewById(R.id.ll_file).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aReusedLocationBubbleDropsThePreviousPlaceName() {
        Application app = RuntimeEnvironment.getApplication();
        ChatListItemViewTest.initIm(app, true);
        ArrayList<IMChat> list = new ArrayList<>();
        IMChat named = chat("location", 1, "39.9,116.4");
        named.msgContent = "{\"title\":\"Garden Court;No. 8 East Road\",\"sharePosition\":\"false\"}";
        list.add(named);
        IMChat unnamed = chat("location", 1, "31.2,121.5"); // a spot without a name
        unnamed.messagekey = "location-unnamed";
        unnamed.msgContent = "{\"sharePosition\":\"false\"}";
        list.add(unnamed);
        ChatItemInterface window = (ChatItemInterface) Proxy.newProxyInstance(ChatItemInterface.class.getClassLoader(),
                new Class[]{ChatItemInterface.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        ChatItemAdapter adapter = new ChatItemAdapter(list, window);
        ViewGroup parent = new FrameLayout(app);

        View row = adapter.getView(0, null, parent);
        // The first row is passed back as convertView, so the adapter rebinds that same view for
        // the unnamed spot. The assertion checks that it really was reused, which means any title
        // left over from the first bind would still be visible.
        View reused = adapter.getView(1, row, parent);
        assertTrue(row != null && reused == row);
        StringBuilder sb = new StringBuilder("|");
        collect(reused, sb);
        assertTrue(sb.toString(), !sb.toString().contains("Garden Court") && !sb.toString().contains("No. 8 East Road"));
    }
}
