/*
 * Binds chat-list rows through ChatListAdapter under Robolectric and checks the text each row
 * shows; it also holds the IM setup that the other chat UI tests call. initIm resets a static
 * Glide flag, then initializes the IM with a skin, UI configs, a proxy host and the CommandZMap
 * command. It then starts chat as user "me", and setUp runs it logged out before each test.
 * bindRows creates and binds a view holder per position through the RecyclerView adapter and
 * flattens each row's visible texts. The last test calls CommandFriendAdd directly and checks the
 * contacts database.
 */
package com.im.chatz.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.ViewTarget;
import com.im.api.IM;
import com.im.api.configs.IMUIConfigs;
import com.im.api.interfaces.IMInterfaces;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMUserInfo;
import com.im.core.api.config.IMConfigs;
import com.im.kernel.adapter.ChatListAdapter;
import com.im.kernel.interfaces.ChatListItemInterface;
import com.im.skin.doufangwhite.IMSkinDFWhite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat-list rows as the chat list joins them: ChatListAdapter picks each message's command, builds its
 * BaseChatListItemView and binds it (avatar, name, time, unread badge, the command's summary line).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListItemViewTest {
    private Application app;

    /** The host's IM interfaces: the application and the login state are all these tests need. */
    public static IMInterfaces host(Application app, boolean loggedIn) {
        // Only getApplication and isLogin get real answers. Every other method returns false for
        // boolean, 0 for int and null for anything else.
        return (IMInterfaces) Proxy.newProxyInstance(IMInterfaces.class.getClassLoader(), new Class[]{IMInterfaces.class},
                (proxy, method, args) -> "getApplication".equals(method.getName()) ? app
                        : "isLogin".equals(method.getName()) ? loggedIn
                        : method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? 0 : null);
    }

    /** The IM set up as the app does it (ZalneLiaApp.initIm, BaseApplication.openChat), for user "me". */
    public static void initIm(Application app, boolean loggedIn) {
        // Glide takes its view-tag id once per process; each Robolectric test is a fresh app process.
        try {
            // Reflection clears the static flag on ViewTarget so that Glide state from an earlier
            // setup does not carry over. If the field cannot be found or set, the test fails with
            // an AssertionError.
            Field used = ViewTarget.class.getDeclaredField("isTagUsedAtLeastOnce");
            used.setAccessible(true);
            used.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        IM.init(app);
        IM.setImSkin(new IMSkinDFWhite());
        IM.setImuiConfigs(new IMUIConfigs());
        IM.setImInterfaces(host(app, loggedIn));
        // The singleton list is copied into an ArrayList, so the IM receives a resizable list.
        IM.addCustomCommands(new ArrayList<>(Collections.singletonList(new CommandZMap())));
        IMUserInfo me = new IMUserInfo();
        me.username = "me";
        me.agentname = "Me";
        // Chat starts for username "me", the same name that ChatItemViewTest uses for the local
        // side of its messages.
        IM.startChat(app, new IMConfigs().setImUserInfo(me));
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        initIm(app, false);
    }

    /**
     * Every message here is received and addressed to "me". For a group chat tousername is null,
     * so the row's title must come from grouptitle or groupid. newcount is the unread count behind
     * the badge.
     */
    private static IMChat chat(String command, String chattype, String from, String message, int newcount) {
        IMChat c = new IMChat();
        c.command = command;
        c.chattype = chattype;
        c.form = from;
        c.sendto = "me";
        c.tousername = "groupchat".equals(chattype) ? null : from;
        c.message = message;
        c.messagetime = "2020-01-02 10:30:00";
        c.isComMsg = 1;
        c.newcount = newcount;
        return c;
    }

    /** Binds every row of the list through the adapter and returns each row's texts joined by '|'. */
    private List<String> bindRows(ArrayList<IMChat> list) {
        ChatListAdapter adapter = new ChatListAdapter(list, new ChatListItemInterface() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        // Going through the raw RecyclerView.Adapter type lets the test call createViewHolder and
        // bindViewHolder without naming the adapter's holder class; the rawtypes and unchecked
        // warnings are suppressed for that.
        @SuppressWarnings("rawtypes") RecyclerView.Adapter raw = adapter;
        ViewGroup parent = new FrameLayout(app);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each position gets a new holder for its view type, so no row reuses another row's
            // views.
            @SuppressWarnings("unchecked") RecyclerView.ViewHolder holder = raw.createViewHolder(parent, raw.getItemViewType(i));
            raw.bindViewHolder(holder, i);
            StringBuilder texts = new StringBuilder();
            collect(holder.itemView, texts);
            rows.add(texts.toString());
        }
        return rows;
    }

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
    public void rowsShowEachMessageKindWithNameTimeAndUnreadCount() {
        ArrayList<IMChat> list = new ArrayList<>();
        list.add(chat("chat", "singlechat", "peer", "see you at the house", 2));
        IMChat img = chat("group_img", "groupchat", "m1", "http://x/1.jpg", 120);
        img.groupid = "g1";
        img.grouptitle = "Buyers";
        list.add(img);
        list.add(chat("voice", "singlechat", "peer", "http://x/1.amr;3", 0));
        list.add(chat("location", "singlechat", "peer", "39.9,116.4", 1));

        List<String> rows = bindRows(list);

        // badge, name, time, summary
        assertEquals("2|peer|2020-01-02|see you at the house|", rows.get(0));
        // A newcount of 120 shows as "99+". The group has no tousername, so its name comes from
        // grouptitle "Buyers", and the summary is prefixed with the sender m1.
        assertEquals("99+|Buyers|2020-01-02|m1:[图片]|", rows.get(1));
        // newcount 0 leaves no visible badge text, so the row's texts begin with the name.
        assertEquals("peer|2020-01-02|[语音]|", rows.get(2));
        assertEquals("1|peer|2020-01-02|[位置]|", rows.get(3));
    }

    @Test
    public void mutedGroupShowsCountInSummaryAndABareBadge() {
        // as the group settings store it (IMGroupController.setGroupFlag)
        app.getSharedPreferences(ChatInit.getImusername() + "_msgignore", 0).edit().putString("g1", "0").commit();
        IMChat img = chat("group_img", "groupchat", "m1", "http://x/1.jpg", 3);
        img.groupid = "g1";
        IMChat other = chat("group_img", "groupchat", "m1", "http://x/2.jpg", 3);
        other.groupid = "g2";
        ArrayList<IMChat> list = new ArrayList<>();
        list.add(img);
        list.add(other);

        List<String> rows = bindRows(list);

        // a muted group: a bare badge, the count moves into the summary
        assertEquals("|g1|2020-01-02|[3条]m1:[图片]|", rows.get(0));
        assertEquals("3|g2|2020-01-02|m1:[图片]|", rows.get(1));
    }

    @Test
    public void aHouseCardWithUnreadableDetailsStillGetsItsRow() {
        IMChat house = chat("house", "singlechat", "peer", "", 1);
        house.typeid = "1";
        // msgContent is truncated JSON; binding must still succeed, leaving only the badge, name
        // and time, with no summary text.
        house.msgContent = "{\"houseid\":\"h1\",\"title\":"; // cut short in transit
        ArrayList<IMChat> list = new ArrayList<>();
        list.add(house);

        List<String> rows = bindRows(list);

        assertEquals("1|peer|2020-01-02|", rows.get(0));
    }

    @Test
    public void aFriendAddedFromThisPhoneIsKeptAsTheFriendNotAsMyself() {
        // the server's answer to my own request: I am the sender, the new friend comes first in msgContent
        IMChat ret = chat("addbuddy_ret", "singlechat", ChatInit.getImusername(), "u2,1", 0);
        ret.msgContent = "u2,Alice";

        // getChatFromService is called directly on a new CommandFriendAdd, not through the
        // adapter.
        IMChat notice = new com.im.chatz.command.middlecommand.CommandFriendAdd().getChatFromService(ret);

        assertEquals("你已添加了Alice为好友，赶快给他(她)发个消息吧。", notice.message);
        assertTrue(com.im.kernel.comment.manage.ChatManager.getInstance().getContactsDbManager().queryContactsInfo("u2") != null);
        assertTrue(com.im.kernel.comment.manage.ChatManager.getInstance().getContactsDbManager().queryContactsInfo(ChatInit.getImusername()) == null);
    }
}
