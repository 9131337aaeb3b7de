/*
 * Gathers small helpers that the chat screens call directly; several just forward to the core
 * utility classes. Only the toast helper keeps state between calls: one application context and
 * the last toast. Contact, member and group lists are sorted in place by a section letter taken
 * from the first pinyin letter of a name, with '#' for anything else placed last, and the matching
 * letters are returned for the list headers. The message checks parse a message's JSON content
 * with fastjson and fall back to null or an empty string when parsing fails. The once-a-day
 * prompts keep their last shown time in shared preferences, per signed-in user.
 */
package com.im.kernel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.MessageContent;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.adapter.ChatGroupMembersAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.AssistantCardContent;
import com.im.core.entity.ContactsRecent;
import com.zalnelia.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The chat UI's common helpers: toasts, progress dialogs, keyboard, section letters for the
 * contact lists, message checks (quote, recall, assistant answers) and the once-a-day prompts.
 */
public class IMUtils {

    /** Shows toasts from anywhere once {@code builder.init(application)} has run. */
    public static class toastMgr {
        /**
         * The one shared instance that showToast goes through. Until init has run, directly or
         * through showToast(Context, String), every message is dropped without a sign.
         */
        public static final toastMgr builder = new toastMgr();
        /**
         * Application context, so a pending toast never keeps a closed activity alive.
         */
        private Context context;
        /**
         * The toast now on screen. It is cancelled before the next one is made, so rapid messages
         * replace each other instead of queueing.
         */
        private Toast toast;

        public void init(Context context) {
            this.context = context.getApplicationContext();
        }

        public void display(final CharSequence text) {
            // Nothing is shown when init has not run or the text is null or empty.
            if (context == null || TextUtils.isEmpty(text)) {
                return;
            }
            // Toasts are made on the main thread. A call from another thread re-posts itself there
            // and returns, and the second run passes this check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        display(text);
                    }
                });
                return;
            }
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showToast(String text) {
        toastMgr.builder.display(text);
    }

    public static void showToast(Context context, String text) {
        // Initialises from the caller's context only the first time. A later context is ignored
        // because the first application context stays.
        if (context != null && toastMgr.builder.context == null) {
            toastMgr.builder.init(context);
        }
        toastMgr.builder.display(text);
    }

    public static void startActivityWithAnim(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs the new-task flag, and
        // such a context has no transition to override, so the slide animation is applied only for
        // activities.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.zxchat_push_left_in, R.anim.zxchat_push_left_out);
        }
    }

    public static int dip2px(Context context, float dipValue) {
        return Tools.dip2px(context, dipValue);
    }

    public static Dialog showProcessDialog(Context context) {
        return showProcessDialog(context, "正在加载...");
    }

    public static Dialog showProcessDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCanceledOnTouchOutside(false);
        // A finishing activity can no longer show a window, so the dialog is then built but not
        // shown. It is returned either way, so the caller can dismiss it without a null check.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static void hideSoftKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view the decor view's window token is used instead, which still reaches
        // the keyboard of this window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyBoardLater(final Context context, final EditText editText) {
        // The show request runs 200 ms later on the edit text's message queue, not at once.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    public static String getPinyin(String src) {
        return IMStringUtils.getPinyin(src);
    }

    public static List<Character> sortGroupItem(List<Contacts> contacts) {
        return IMStringUtils.sortGroupItem(contacts);
    }

    public static List<Character> sortGroupMember(List<ContactsGroup> contacts) {
        return IMStringUtils.sortGroupMember(contacts);
    }

    /** Sorts the members like {@link #sortGroupMember} and returns one section letter per member. */
    public static List<Character> sortGroupMemberItem(List<ChatGroupMembersAdapter.Member> members) {
        List<Character> letters = new ArrayList<>();
        // Null input gives an empty list, so callers can always read its size.
        if (members == null) {
            return letters;
        }
        // Collections.sort is stable, so members with the same letter keep their input order. The
        // caller's list is reordered in place, and letters.get(i) belongs to members.get(i).
        Collections.sort(members, new Comparator<ChatGroupMembersAdapter.Member>() {
            @Override
            public int compare(ChatGroupMembersAdapter.Member m1, ChatGroupMembersAdapter.Member m2) {
                return compareLetters(letterOf(NickNameUtil.getNickName(m1.imChatGroupMember)),
                        letterOf(NickNameUtil.getNickName(m2.imChatGroupMember)));
            }
        });
        for (ChatGroupMembersAdapter.Member m : members) {
            char c = letterOf(NickNameUtil.getNickName(m.imChatGroupMember));
            // The letter is stored on the member as well as being returned in the list.
            m.imChatGroupMember.FirstLetter = c;
            letters.add(c);
        }
        return letters;
    }

    /** Sorts the groups by the first pinyin letter of their names; one section letter per group. */
    public static List<Character> sortGroupChatItem(List<GroupInfo> groups) {
        List<Character> letters = new ArrayList<>();
        if (groups == null) {
            return letters;
        }
        // Uses the same ordering rule as the members. The list is reordered in place, and
        // letters.get(i) belongs to groups.get(i).
        Collections.sort(groups, new Comparator<GroupInfo>() {
            @Override
            public int compare(GroupInfo g1, GroupInfo g2) {
                return compareLetters(letterOf(g1.groupname), letterOf(g2.groupname));
            }
        });
        for (GroupInfo g : groups) {
            letters.add(letterOf(g.groupname));
        }
        return letters;
    }

    /**
     * Gives 'A' to 'Z' from the uppercased first character of the name's pinyin. An empty name, an
     * empty pinyin or a first character outside A-Z, such as a digit or a symbol, gives '#'.
     */
    private static char letterOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return '#';
        }
        String py = getPinyin(IMStringUtils.deleteMH(name));
        char c = TextUtils.isEmpty(py) ? '#' : Character.toUpperCase(py.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /**
     * Sorts alphabetically with '#' after every letter. For example, compareLetters('B', 'A') is
     * 1, so A comes first, and compareLetters('#', 'Z') is 1, so '#' goes last.
     */
    private static int compareLetters(char a, char b) {
        if (a == b) {
            return 0;
        }
        if (a == '#') {
            return 1;
        }
        if (b == '#') {
            return -1;
        }
        return a - b;
    }

    public static boolean isOnlyUrl(String str) {
        return Tools.isOnlyUrl(str);
    }

    public static void setWidth(View view, int width) {
        // The existing layout params are kept and only their width changes. A view without params
        // gets new ones with a wrap-content height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
    }

    /** Width in dp of text drawn at the given size in sp. */
    public static int getTextWidth(int sp, String text) {
        if (text == null) {
            return 0;
        }
        // Converts sp to pixels with the system display metrics, measures the text, then divides
        // by density and rounds up. Example: 14 sp at density 2.0 and font scale 1.0 is 28 px, and
        // text measuring 57 px gives ceil(28.5) = 29 dp.
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                android.content.res.Resources.getSystem().getDisplayMetrics()));
        return (int) Math.ceil(paint.measureText(text) / android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getMimeTypeFromUrl(String url) {
        if (url == null) {
            return "*/*";
        }
        // Takes the part after the last dot, lowercased in the root locale, so "PHOTO.JPG" looks
        // up "jpg". An extension the map does not know gives the wildcard type.
        int dot = url.lastIndexOf('.');
        String ext = dot >= 0 ? url.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    /** Explains why a permission is needed and offers the app's system settings page. */
    public static void ShowDialog(final Activity activity, String message, final int requestCode) {
        // A null or finishing activity gets no dialog, because it could not show one.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the settings page of this app's own package. When the user comes
                        // back, the activity receives requestCode in onActivityResult.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                }).show();
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String convertDuration(long seconds) {
        if (seconds < 0) {
            return "";
        }
        // Example: 3725 s gives h=1, m=2, s=5 and "1:02:05", and 65 s gives "01:05" with the
        // minutes zero-padded. Negative input gives the empty string above.
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    /** Own, sent messages may be recalled within the configured time since they were sent. */
    public static boolean isSupportRecall(IMChat chat) {
        // Only a message with isComMsg 0 and falg "1" qualifies. A null isComMsg is tested before
        // the comparison unboxes it.
        if (chat == null || chat.isComMsg == null || chat.isComMsg != 0 || !"1".equals(chat.falg)) {
            return false;
        }
        // A missing or unparseable time gives -1, which refuses the recall.
        long sent = parseTime(chat.messagetime);
        if (sent <= 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The difference is in milliseconds, so the configured limit is compared as milliseconds.
        // A time later than now gives a negative difference, which also passes.
        return now - sent <= ChatManager.getInstance().getImuiConfigs().getTimelongSupportRecall();
    }

    private static long parseTime(String time) {
        if (IMStringUtils.isNullOrEmpty(time)) {
            return -1;
        }
        // Tries the format with milliseconds first, then the one with seconds only. A new
        // SimpleDateFormat is made per call because that class must not be shared across threads.
        String[] formats = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss"};
        for (String f : formats) {
            try {
                // parse throws when the text does not fit the format; the exception is swallowed
                // and the next format is tried.
                return new SimpleDateFormat(f, Locale.ROOT).parse(time).getTime();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /** The quoted message of a text message's msgContent, or null when it quotes nothing. */
    public static IMChat isShowQuote(String msgContent) {
        // The substring test skips JSON parsing for content that cannot hold a quote. Malformed
        // JSON or an absent quote also gives null.
        if (IMStringUtils.isNullOrEmpty(msgContent) || !msgContent.contains("quote")) {
            return null;
        }
        try {
            MessageContent content = JSON.parseObject(msgContent, MessageContent.class);
            return content == null || content.quote == null ? null : content.quote.toIMChat();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return IMCoreUtils.isNetConn(context);
    }

    public static boolean isNetConn(Context context) {
        return IMCoreUtils.isNetConn(context);
    }

    public static String getNetWorkType(Context context) {
        return IMCoreUtils.getNetWorkType(context);
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        return IMCoreUtils.isServiceRunning(context, serviceName);
    }

    /** A text message of a chat where the app keeps the assistant's question/answer pairs. */
    public static boolean isAssistantQA(IMChat chat) {
        // Needs both the app setting and a text message, marked by "chat" in either command or
        // chatinstruction.
        return chat != null && ChatManager.getInstance().getImuiConfigs().isSupportSaveAssistantQA()
                && ("chat".equals(chat.command) || "chat".equals(chat.chatinstruction));
    }

    /**
     * Parses msgContent as an assistant card. Missing content or JSON that fastjson rejects gives
     * null, which the two getters below turn into an empty string.
     */
    private static AssistantCardContent assistantCard(IMChat chat) {
        if (chat == null || IMStringUtils.isNullOrEmpty(chat.msgContent)) {
            return null;
        }
        try {
            return JSON.parseObject(chat.msgContent, AssistantCardContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAssistantAnswer(IMChat chat) {
        AssistantCardContent card = assistantCard(chat);
        return card == null || card.answer == null ? "" : card.answer;
    }

    public static String getAssistantQuestion(IMChat chat) {
        AssistantCardContent card = assistantCard(chat);
        return card == null || card.question == null ? "" : card.question;
    }

    /** An assistant card is shown when it carries an answer. */
    public static boolean isShowAssistantMessage(IMChat chat) {
        // Unparseable content counts as having no answer, so such a card is not shown.
        return !IMStringUtils.isNullOrEmpty(getAssistantAnswer(chat));
    }

    public static boolean checkNotifySetting(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * One day in milliseconds (86,400,000). getTimeCategory also uses it as the length of a day.
     */
    private static final long PROMPT_INTERVAL = 24L * 60 * 60 * 1000;

    /** True while the prompt named by key was already shown within a day; else records now. */
    private static boolean judgePrompt(Context context, String key) {
        // A null context counts as already shown, so no prompt appears and nothing is stored.
        if (context == null) {
            return true;
        }
        SharedPreferencesUtils sp = new SharedPreferencesUtils(context);
        // The key is suffixed with the signed-in user name, so each account on the device has its
        // own daily prompt.
        String k = key + "_" + com.im.core.common.ChatInit.getImusername();
        long last = sp.PreferenceGetLong(k);
        long now = System.currentTimeMillis();
        // A stored value of zero or less counts as never shown. Example: a prompt shown 10 hours
        // ago gives true and stays hidden, while one shown 25 hours ago stores now, returns false
        // and is shown again.
        if (last > 0 && now - last < PROMPT_INTERVAL) {
            return true;
        }
        sp.PreferenceSetLong(k, now);
        return false;
    }

    public static boolean JudgeTime(Context context) {
        // Each call that returns false also records the prompt as shown at this moment.
        return judgePrompt(context, "im_notify_prompt_time");
    }

    public static boolean JudgeFloatTime(Context context) {
        return judgePrompt(context, "im_float_prompt_time");
    }

    public static boolean JudgePushTestFloatTime(Context context) {
        return judgePrompt(context, "im_pushtest_prompt_time");
    }

    /** Night hours (22:00 to 8:00), when the night reminder setting silences notifications. */
    public static boolean isInNight() {
        // Uses the device's default time zone. Hours 22 and 23 and 0 through 7 count as night;
        // 8:00 itself does not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 8;
    }

    /** Sets each recent contact's timecategory from its timestamp (ms). */
    public static void getTimeCategory(List<ContactsRecent> contacts) {
        // Midnight at the start of today, in local time, is the boundary of the first label.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        for (ContactsRecent c : contacts) {
            long t;
            try {
                // timestamp must be plain milliseconds in text. A null or non-numeric value leaves
                // the category empty.
                t = Long.parseLong(c.timestamp);
            } catch (Exception e) {
                c.timecategory = "";
                continue;
            }
            if (t >= start) {
                c.timecategory = "今天";
            } else if (t >= start - 6 * PROMPT_INTERVAL) {
                c.timecategory = "近7天";
            } else {
                c.timecategory = "更早";
            }
        }
    }

    public static String readMetaDataFromApplication(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or key gives "". String.valueOf turns numeric or boolean
            // values into text, so an integer 10 becomes "10".
            if (info.metaData == null || info.metaData.get(key) == null) {
                return "";
            }
            return String.valueOf(info.metaData.get(key));
        } catch (Exception e) {
            return "";
        }
    }
}
