/*
 * Static helpers for the chat client: they build the request maps and JSON sent with IM commands,
 * turn message time strings into list labels, sort conversation lists, and parse comma- and
 * semicolon-separated group member strings into ContactsGroup buckets. Many methods read the
 * current user's values from ChatInit, so they give correct results only after those values are
 * set. The only state written here is the "chatconfig" SharedPreferences file: saveObject stores
 * Java-serialized, Base64-encoded objects there, and getObject reads them back. The time methods
 * create a new SimpleDateFormat on each call and share no formatter. Most parse failures are
 * caught and turned into a fallback value instead of being thrown.
 */
package com.im.kernel.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.common.Base64;
import com.im.core.common.ChatInit;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;
import com.im.core.entity.SimpleChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.VideoMsgContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

    public static boolean isOnlyUrl(String str) {
        // The (?x) flag turns on comments mode, so the spaces and line breaks inside this literal
        // are ignored and only serve layout. The port branches split 0–65535 digit by digit; for
        // example 65535 goes through 6, 5, 5, 3[0-5].
        Pattern pattern = Pattern.compile("(?x:                                                \n" +
                "  \\b                                               \n" +
                "  (?:                                               \n" +
                "    (?: ftp | http s? ): // [-\\w]+(\\.\\w[-\\w]*)+ \n" +
                "   |                                                \n" +
                "    (?:(?i:[a-z0-9]|[a-z0-9][-a-z0-9]*[a-z0-9])\\.)+(?x-i:com\\b        \n" +
                "     |edu\\b        \n" +
                "     |biz\\b        \n" +
                "     |in(?:t|fo)\\b \n" +
                "     |mil\\b        \n" +
                "     |net\\b        \n" +
                "     |org\\b        \n" +
                "     |[a-z][a-z]\\b \n" +
                ")                   \n" +
                "                                \n" +
                "  )                                                 \n" +
                "  (?: : (?:                          \n" +
                "  [0-5]?[0-9]{1,4}           \n" +
                "  |                          \n" +
                "  6(?:                       \n" +
                "     [0-4][0-9]{3}           \n" +
                "     |                       \n" +
                "     5(?:                    \n" +
                "        [0-4][0-9]{2}        \n" +
                "        |                    \n" +
                "        5(?:                 \n" +
                "           [0-2][0-9]        \n" +
                "           |                 \n" +
                "           3[0-5]            \n" +
                "         )                   \n" +
                "      )                      \n" +
                "   )                         \n" +
                ") )?                             \n" +
                "  (?: /[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]*([!.,?]+[^;:\"'<>()\\[\\]{}\\s\\x7F-\\xFF!.,?]+)*)?                            \n" +
                ")", Pattern.CASE_INSENSITIVE);
        boolean result = pattern.matcher(str).matches();
        if (result) {
            pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
            return !pattern.matcher(str).find();
        } else {
            // Fallback for scheme URLs the pattern rejects, such as ones with spaces or characters
            // outside its path class.
            if (!result && (str.startsWith("http://") || str.startsWith("https://"))) {
                return true;
            }
            return result;
        }
    }

    /**
     * Checks the character just before a trailing "@". "abc@" gives true ('c'), "中@" gives false,
     * and "@" alone gives false because nothing precedes it.
     */
    public static boolean getNumChar(String str) {
        str = str.replace("@", "@");
        if (str.endsWith("@")) {
            // The lookahead matches the single character followed by the final "@", so group()
            // holds just that character.
            Pattern pattern = Pattern.compile(".(?=@$)");
            Matcher mat = pattern.matcher(str);
            if (mat.find()) {
                pattern = Pattern.compile("[0-9a-zA-Z]");
                return pattern.matcher(mat.group()).find();
            }
            return false;
        } else {
            // Strings that do not end with "@" always pass.
            return true;
        }
    }

    /**
     * 将 Map 转换为 json格式
     */
    public static String getJsonStr(Map<String, String> map) {
        // Returns "" if building the object throws JSONException. Otherwise each entry becomes one
        // JSON string field.
        String json = "";
        try {
            JSONObject jsonObj1 = new JSONObject();
            for (Map.Entry<String, String> e : map.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();
                jsonObj1.put(key, value);
            }
            json = jsonObj1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 将 Map 转换为 json格式，如果包含form则填入当前用户信息，并加上解密标识
     */
    public static String getJsonForMap(HashMap<String, String> map) {
        // This mutates the caller's map. When "form" is present, its value is replaced by the
        // current user's name and nickname, and "type" is overwritten only if the caller already
        // put it.
        if (map.containsKey("form")) {
            map.put("form", ChatInit.getImusername());
            map.put("nickname", ChatInit.getNickname());
            if (map.containsKey("type")) {
                map.put("type", ChatInit.getUserType());
            }
        }
        // Added to every map, including maps without "form", before serialization.
        map.put("decodeversion", "1");
        return getJsonForMapOld(map);
    }

    /**
     * Serializes with fastjson, with none of the current-user fields that getJsonForMap adds.
     */
    public static String getJsonForMapOld(Map<String, String> map) {

        return JSON.toJSONString(map);
    }

    /**
     * 组装提交联系人信息的Map
     */
    public static HashMap<String, String> getMapForContacts(String command, String messageKey, String message, Contacts contacts) {

        // Returns an empty map when command or messageKey is null or empty, so callers get no
        // partial request.
        HashMap<String, String> map = new HashMap<String, String>();
        if (!IMStringUtils.isNullOrEmpty(command) && !IMStringUtils.isNullOrEmpty(messageKey)) {
            map.put("command", command);
            map.put("messagekey", messageKey);
            map.put("type", ChatInit.getUserType());
            map.put("clienttype", "phone");
            map.put("message", message);
            map.put("form", ChatInit.getImusername());
            // The nickname is URL-encoded as UTF-8 and sent for every command except
            // "deletebuddy", which carries no agentname.
            if (!command.equals("deletebuddy")) {
                try {
                    map.put("agentname", URLEncoder.encode(ChatInit.getNickname(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // A null contact still produces an explicit empty "sendto" key.
            if (contacts != null) {
                map.put("sendto", contacts.nickname);
            } else {
                map.put("sendto", "");
            }
        }
        return map;
    }

    /**
     * 组装提交im群信息的Map
     */
    public static HashMap<String, String> getMapForImGroup(String command, String messageKey, String message, String msgContent) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Same guard as getMapForContacts: an empty command or key yields an empty map.
        if (!IMStringUtils.isNullOrEmpty(command) && !IMStringUtils.isNullOrEmpty(messageKey)) {
            map.put("command", command);
            map.put("form", ChatInit.getImusername());
            map.put("sendto", "");
            map.put("messagekey", messageKey);
            map.put("type", ChatInit.getUserType());
            map.put("clienttype", "phone");
            try {
                // The message is always URL-encoded, so a null message cannot be passed here.
                map.put("message", URLEncoder.encode(message, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // These four commands carry no msgContent. Every other group command must supply a
            // non-null msgContent for encoding.
            if (!command.equals("exitgroup") && !command.equals("getgroupinfo") && !command.equals("creategroup") && !command.equals("getgrouplist")) {

                try {
                    map.put("msgContent", URLEncoder.encode(msgContent, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Current local time down to milliseconds. compareMessageTime tries this format first.
     */
    public static String getDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date();
        return format.format(date);
    }

    /**
     * 格式化会话消息列表显示时间
     */
    public static String getDateTime(String dateStr) {
        // Keeps only the date part of a "yyyy-MM-dd HH:mm" string. An empty input gives null.
        if (IMStringUtils.isNullOrEmpty(dateStr)) {
            return null;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date();
        try {
            // If parsing fails, d keeps the current time, so the result becomes today's date
            // instead of an error.
            d = sdf1.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf.format(d);
    }

    /**
     * Shows "MM-dd HH:mm" for times in the current year and the full "yyyy-MM-dd HH:mm" otherwise.
     * An unparsable input is shown as the current time.
     */
    public static String getDate(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date();
        try {
            d = sdf.parse(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isSameYear also returns true when parsing fails, so the short form is used in that case.
        if (isSameYear(timeStr)) {
            return sdf2.format(d);
        } else {
            return sdf.format(d);
        }
    }


    /**
     * Compares the year of the parsed time with the current year. Any parse failure counts as the
     * same year.
     */
    public static boolean isSameYear(String timeStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar pre = Calendar.getInstance();
            Date predate = sdf.parse(timeStr);
            pre.setTime(predate);

            Calendar cal = Calendar.getInstance();
            int nowYear = cal.get(Calendar.YEAR);
            int earlyYear = pre.get(Calendar.YEAR);
            if (nowYear != earlyYear) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    /**
     * 返回 每月-日 时:分
     */
    public static String getChatListTime(String timeStr) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        Date d = new Date();
        try {
            // Input must include seconds ("yyyy-MM-dd HH:mm:ss"). On failure the current time is
            // formatted.
            d = sdf1.parse(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf.format(d);
    }

    /**
     * 根据时间戳转换 时间  返回 服务会话消息列表时间格式化
     */
    public static String getChatImListDateFromTimeStamp(String timeStamp) {
        // parseLong sits outside the try, so a non-numeric timeStamp throws NumberFormatException
        // to the caller instead of reaching the fallback below.
        Long timestampLong = Long.parseLong(timeStamp);
        Date datetime = new Date();
        datetime.setTime(timestampLong);
        SimpleDateFormat dateFormatCn = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = dateFormatCn.format(datetime);

        try {
            // Both strings are cut to whole days inside TimeDiff, so the hours and minutes in
            // dateStr do not affect the day count.
            String betWeen = TimeDiff(dateStr, getCurrentDate());//日期间隔差
            boolean yearRes = YearDiff(dateStr, getCurrentDate());//是否跨年
            // Today and yesterday get fixed labels with two trailing spaces. Older times show the
            // full date when the year differs, and only month-day when it does not.
            if ("0".equals(betWeen)) {
                return "今天  ";
            } else if ("1".equals(betWeen)) {
                return "昨天  ";
            } else if (yearRes) {
                return timeTotimeNew(dateStr, "yyyy-MM-dd");
            } else {
                return timeTotimeNew(dateStr, "MM-dd");
            }

        } catch (Exception e) {
            return timeStamp;
        }
    }

    /**
     * 格式化会话列表时间：今天返回 时:分，昨天返回“昨天”，否则返回日期
     */
    public static String getChatImListDate(String timeStr) {
        // Same rules as getChatImListDateFromTimeStamp, except that today shows the time "HH:mm".
        // Any exception returns the input unchanged.
        try {
            String betWeen = TimeDiff(timeStr, getCurrentDate());//日期间隔差
            boolean yearRes = YearDiff(timeStr, getCurrentDate());//是否跨年
            // TimeDiff returns bdate on a parse failure, so a bad timeStr never equals "0" or "1"
            // and goes on to the year branches.
            if ("0".equals(betWeen)) {
                return timeTotimeNew(timeStr, "HH:mm");
            } else if ("1".equals(betWeen)) {
                return "昨天  ";
            } else if (yearRes) {
                return timeTotimeNew(timeStr, "yyyy-MM-dd");
            } else {
                return timeTotimeNew(timeStr, "MM-dd");
            }

        } catch (Exception e) {
            return timeStr;
        }
    }

    /**
     * 时间格式转换
     */

    public static String timeTotimeNew(String timestr, String toStr) {
        // The input format is picked by its separator: "-" for "yyyy-MM-dd HH:mm", "/" for
        // "yyyy/MM/dd HH:mm". With neither, sdf1 stays null.
        SimpleDateFormat sdf1 = null;
        if (timestr.contains("-")) {
            sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (timestr.contains("/")) {
            sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }
        SimpleDateFormat sdf = new SimpleDateFormat(toStr);
        Date d = new Date();
        try {
            // A null sdf1 or a failed parse lands in this catch, and the current time is then
            // formatted with toStr.
            d = sdf1.parse(timestr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdf.format(d);
    }

    /**
     * 返回 每天 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return dateFormat.format(curDate);
    }

    /**
     * 计算两个日期之间相差的天数
     *
     * @param smdate 较小的时间
     * @param bdate  较大的时间
     * @return 相差天数
     */
    public static String TimeDiff(String smdate, String bdate) {
        // Returns the whole number of days from smdate to bdate as a string. Both are parsed as
        // "yyyy-MM-dd", and parse ignores any trailing time text.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Long time1 = sdf.parse(smdate).getTime();
            Long time2 = sdf.parse(bdate).getTime();
            // Integer division truncates: a time on the previous calendar day parses to midnight
            // 24 hours earlier and gives "1", and a bdate earlier than smdate gives a negative
            // count. The hour and minute values below are not part of the result.
            Long between_days = (time2 - time1) / (1000 * 3600 * 24);
            Long between_hour = ((time2 - time1) % (1000 * 3600 * 24)) / (1000 * 3600);
            Long between_mininut = (((time2 - time1) % (1000 * 3600 * 24)) % (1000 * 3600) / (1000 * 60));
            return "" + between_days;
        } catch (Exception e) {
            // On failure bdate itself is returned, which callers compare against "0" and "1" as if
            // it were a day count.
            return bdate;
        }

    }

    /**
     * True only when both dates parse and their years differ. A parse failure gives false, which
     * callers read as "same year".
     */
    public static boolean YearDiff(String smdate, String bdate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            int year = cal.get(Calendar.YEAR);
            cal.setTime(sdf.parse(bdate));
            int curyear = cal.get(Calendar.YEAR);
            return year != curyear;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * 格式yyyy-MM-dd HH:mm:ss
     * 比较时间 当time1>time2 返回1   time1<time2 返回-1 time1==time2 返回0
     */
    public static int compareMessageTime(String time1, String time2) {
        // Returns Date.compareTo, so the result is -1, 0 or 1. The millisecond format is tried
        // first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date dt1 = sdf.parse(time1);
            Date dt2 = sdf.parse(time2);
            return dt1.compareTo(dt2);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for times without milliseconds. parse reads only a prefix, so a value that
            // has milliseconds also parses here, with its ".SSS" ignored.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date dt1 = sdf.parse(time1);
                Date dt2 = sdf.parse(time2);
                return dt1.compareTo(dt2);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // When neither format parses both strings, time1 is treated as earlier.
        return -1;
    }

    /**
     * 判断 imusername 是否为 客户+电话号码
     */
    public static boolean isCustomerAndNumber(String imusername) {
        if (imusername == null || "" == imusername) {
            return false;
        }
        // matches() needs the whole name to be "客户" followed by exactly 8 or 9 digits. For
        // example, ten digits fail.
        Pattern pattern = Pattern.compile("^客户[0-9]{8,9}");
        Matcher mat = pattern.matcher(imusername);
        return mat.matches();
    }


    /**
     * 判断 imusername 是否为 agent或者sfb.*
     */
    public static boolean isAgentOrSfb(String imusername) {
        if (imusername == null || "" == imusername) {
            return false;
        }
        System.out.print(imusername + " --");
        // With matches(), the name must be exactly "agent" or start with "sfb". A name such as
        // "myagent" fails.
        Pattern pattern = Pattern.compile("agent|^sfb.*");
        Matcher mat = pattern.matcher(imusername);
        return mat.matches();
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. For example, 101 px at density 2.0
        // gives 50.5 + 0.5 = 51 dip.
        return (int) (pxValue / scale + 0.5f);

    }


    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way: 10 dip at density 1.5 gives 15 + 0.5 = 15.5, which casts to 15 px.
        return (int) (dipValue * scale + 0.5f);

    }

    /**
     * 判断是否有sd卡
     *
     * @return boolean 是否有SD卡
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only a mounted, writable volume counts. Read-only or any other state returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否为群聊消息
     * 默认是单聊
     */
    public static boolean isGroupChat(IMChat chat) {
        // The command entity decides what counts as a group chat. A message with no matching
        // command is treated as a one-to-one chat.
        Command command = CommandControl.getCommandEntityByCommand(chat);
        if (command != null) {
            return command.isGroupCommand(chat);
        }
        return false;
    }

    /**
     * A chat is a business chat only when both businessid and businesstype are non-empty.
     */
    public static boolean isBusinessChat(IMChat chat) {
        return !IMStringUtils.isNullOrEmpty(chat.businessid) && !IMStringUtils.isNullOrEmpty(chat.businesstype);
    }

    /**
     * 获取昵称
     * 对方发来的消息取对方昵称，否则取我自己的昵称
     */
    public static String getNickName(IMChat chat) {
        if (chat == null) {
            return "";
        }
        // isComMsg == 1 marks an incoming message, so the sender's name is looked up. Otherwise
        // the current user's name is used. The group id is passed only for group chats, and an
        // empty string otherwise.
        return IMStringUtils.deleteMH(chat.isComMsg == 1 ? NickNameUtil.getNickName(chat.form, isGroupChat(chat) ? chat.groupid : "") : NickNameUtil.getNickName(ChatInit.getImusername(), isGroupChat(chat) ? chat.groupid : ""));
    }

    /**
     * 对chat进行排序
     * 先按messagetime 排序   messagetime 升序
     */
    public static void sortChatByTime(List<SimpleChat> chatList) {
        Collections.sort(chatList, new Comparator<SimpleChat>() {

            @Override
            public int compare(SimpleChat lhs, SimpleChat rhs) {
                String date1 = lhs.messagetime;
                String date2 = rhs.messagetime;
                // Sorts ascending by comparing messagetime strings character by character. This
                // orders correctly only for same-format, zero-padded times. When one string is a
                // prefix of the other, they compare as equal. messagetime must be non-null.
                for (int i = 0; i < date1.length() && i < date2.length(); i++) {
                    if (date1.charAt(i) != date2.charAt(i)) {
                        return date1.charAt(i) - date2.charAt(i);
                    }
                }
                return 0;
            }
        });
    }

    /**
     * 对chat进行排序
     * 置顶优先   降序
     * 先按messagetime 排序  先按降序
     */
    public static void sortChatByToporder(ArrayList<IMChat> chatList) {
        Collections.sort(chatList, new Comparator<IMChat>() {

            @Override
            public int compare(IMChat lhs, IMChat rhs) {
                // Higher getOrder values come first. Ties fall back to messagetime in descending
                // order (newest first), using the same character-wise comparison as
                // sortChatByTime.
                int top1 = getOrder(lhs);//置顶序号大的排在前面
                int top2 = getOrder(rhs);
                if (top1 == top2) {
                    String date1 = lhs.messagetime;
                    String date2 = rhs.messagetime;
                    for (int i = 0; i < date1.length() && i < date2.length(); i++) {
                        if (date1.charAt(i) != date2.charAt(i)) {
                            return date2.charAt(i) - date1.charAt(i);
                        }
                    }
                    return 0;
                }
                // Cannot overflow for the values getOrder produces; for example, pinned order 2
                // against unpinned -1 gives -3, so the pinned chat sorts first.
                return top2 - top1;
            }
        });
    }

    /**
     * A configured pin (topstate 1) returns its toporder. Group or user stickiness without that
     * config returns 0, and unpinned chats return -1, so they sort after every sticky chat with a
     * non-negative order.
     */
    private static int getOrder(IMChat chat) {
        if (chat.noticeConfigureInfo != null && chat.noticeConfigureInfo.topstate == 1) {
            return chat.noticeConfigureInfo.toporder;
        } else if (chat.groupInfo != null && chat.groupInfo.sticky == 1) {
            return 0;
        } else if (chat.usersticky == 1) {
            return 0;
        }
        return -1;
    }

    //json 串处理 特殊字符
    public static String dealSpecialCharToJson(String str) {
        // Escapes the characters JSON requires, plus '/', for use inside a quoted JSON string. It
        // adds no surrounding quotes, and control characters other than \b \f \n \r \t pass
        // through unchanged.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 将对象序列化
     */
    private static String serialize(Object object) throws IOException {
        // The object must be Serializable. Otherwise writeObject throws an IOException, which
        // saveObject catches. The elapsed milliseconds go to the debug log.
        long beginTime = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // The bytes are read after writeObject has returned, while the stream is still open. The
        // string form lets the result be stored as a SharedPreferences string.
        String serStr = Base64.encode(baos.toByteArray());

        oos.close();
        baos.close();
        long endTime = System.currentTimeMillis();
        IMUtilsLog.d("cga", "序列化耗时为:" + (endTime - beginTime));
        return serStr;

    }


    /**
     * 将对象反序列化
     */
    private static Object deSerialization(String str) throws IOException, ClassNotFoundException {

        long beginTime = System.currentTimeMillis();
        // Reverses serialize: Base64 text to bytes to an object. The stored class must still be
        // loadable, or ClassNotFoundException is thrown.
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(str));
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object object = ois.readObject();
        ois.close();
        bais.close();

        long endTime = System.currentTimeMillis();
        IMUtilsLog.d("cga", "反序列化耗时为:" + (endTime - beginTime));
        return object;
    }


    /**
     * 保存单个object对象,
     *
     * @param tag     标记
     */
    public static void saveObject(String tag, Object object, Context context) {
        // A null object or context stores nothing. Any value already saved under tag is left
        // unchanged.
        if (object == null || context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("chatconfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            editor.putString(tag, serialize(object));
            // commit() writes synchronously on the calling thread. If serialization throws first,
            // nothing is written.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取object对象
     */
    public static Object getObject(Context context, String tag) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("chatconfig", Context.MODE_PRIVATE);
        // A missing key and a stored empty string both return null.
        String number = sharedPreferences.getString(tag, null);
        Object data = null;
        if (number != null) {
            try {
                if (number.length() == 0) {
                    return null;
                }
                data = deSerialization(number);
            } catch (Exception e) {
                // On any deserialization failure, the stored entry is overwritten with null, which
                // removes the key, so later calls return null without retrying the bad data.
                e.printStackTrace();
                //清空保存的数据
                sharedPreferences.edit().putString(tag, null).apply();
            }

            return data;
        }

        return null;

    }


    /**
     * 实例化 IMChat
     */
    public static IMChat getJumpChat(String agentName, String agentNickName) {
        IMChat imChat = new IMChat();
        imChat.form = agentName;
        imChat.username = ChatInit.getImusername();
        // Builds the conversation key from the current user and the agent. For example, user "u1"
        // and agent "a2" give "u1_a2chat_".
        imChat.user_key = imChat.username + "_" + imChat.form + "chat_";
        imChat.tousername = imChat.form;
        imChat.nickname = agentNickName;
        return imChat;
    }


    /**
     * 判断app是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Some systems return null here, so it counts as not in the foreground.
        if (appProcesses == null)
            return false;
        // The check stops at the first process named after the package that has foreground
        // importance.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // Even in the foreground, the result is false while the keyguard restricts input
                // (a locked screen).
                boolean b = !km.inKeyguardRestrictedInputMode();//判断锁屏

                return b;
            }
        }
        return false;
    }

    /**
     * 判断类是否为栈顶Activity
     */
    public static boolean isTopActivity(Context context, String cmdName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = null;
        runningTaskInfo = activityManager.getRunningTasks(1);
        String cmpNameTemp = null;

        if (null != runningTaskInfo && !runningTaskInfo.isEmpty()) {
            // ComponentName.toString() has the form "ComponentInfo{package/class}", so cmdName
            // must be passed in that exact form to match.
            cmpNameTemp = (runningTaskInfo.get(0).topActivity.toString());
        }

        if (null == cmpNameTemp) {
            return false;
        }
        return cmpNameTemp.equals(cmdName);
    }


    /**
     * 格式化群成员列表，用于扩充通讯录
     * String imUserName = info.getImusername();  0
     * String nickName = info.getNickname();      1
     * String role = info.getRole();              2
     */
    public static SparseArray<ArrayList<ContactsGroup>> classifyMember(String groupid, String[] members, HashMap<String, Contacts> map) {


        // Members are "imusername,nickname,role" strings. They are grouped into lists keyed by the
        // integer role, and a list is created the first time its role appears. A member with fewer
        // than three fields, or a non-integer role, throws.
        SparseArray<ArrayList<ContactsGroup>> results = new SparseArray<ArrayList<ContactsGroup>>();

        for (String member : members) {
            String[] info = member.split(",");
            // The role value only picks the bucket; it is not copied into the ContactsGroup.
            int role = Integer.valueOf(info[2]);
            if (results.get(role) == null) {
                results.put(role, new ArrayList<ContactsGroup>());
            }
            ContactsGroup group = new ContactsGroup();
            group.groupid = groupid;
            group.imusername = info[0];
            if (map.get(info[0]) != null) {
                group.nickname = NickNameUtil.getNickName(map.get(info[0]));
            } else {
                group.nickname = info[0];
            }
            // Every entry gets role 3, whatever bucket it is put in.
            group.role = 3;//默认均为添加普通群成员（非群主，管理员）
            results.get(role).add(group);
        }

        return results;
    }

    /**
     * 解析邀请进群成类，加入群里  3-成员
     * <p/>
     * String imUserName = info.getImusername();  0
     * String nickName = info.getNickname();      1
     * String role = info.getRole();              2
     */
    public static SparseArray<ArrayList<ContactsGroup>> classifyMember(String groupid, String[] members) {

        // Same bucketing as the map-based overload, but the nickname comes from the member string
        // instead of a contacts lookup.
        SparseArray<ArrayList<ContactsGroup>> results = new SparseArray<ArrayList<ContactsGroup>>();

        for (String member : members) {
            String[] info = member.split(",");

            int role = Integer.valueOf(info[2]);

            if (results.get(role) == null) {
                results.put(role, new ArrayList<ContactsGroup>());
            }
            ContactsGroup group = new ContactsGroup();
            group.groupid = groupid;
            group.imusername = info[0];
            // An empty nickname, or the literal text "null", falls back to the username passed
            // through deleteMH.
            if (!IMStringUtils.isNullOrEmpty(info[1]) && !"null".equals(info[1])) {
                group.nickname = info[1];
            } else {
                group.nickname = IMStringUtils.deleteMH(info[0]);
            }
            group.role = 3;//默认均为添加普通群成员（非群主，管理员）
            results.get(role).add(group);
        }

        return results;
    }

    /**
     * 解析踢人出群
     */
    public static SparseArray<ArrayList<ContactsGroup>> classifyKickMember(String groupid, String[] members) {

        SparseArray<ArrayList<ContactsGroup>> results = new SparseArray<ArrayList<ContactsGroup>>();

        for (String member : members) {
            String[] info = member.split(",");
            // Kick entries put the role second: "imusername,role[,nickname]". The nickname field
            // is optional.
            int role = Integer.valueOf(info[1]);

            if (results.get(role) == null) {
                results.put(role, new ArrayList<ContactsGroup>());
            }
            ContactsGroup group = new ContactsGroup();
            group.groupid = groupid;
            group.imusername = info[0];
            // The length check comes first, so two-field entries use the username instead of
            // reading a missing index.
            if (info.length < 3 || IMStringUtils.isNullOrEmpty(info[2]) || "null".equals(info[2])) {
                group.nickname = IMStringUtils.deleteMH(info[0]);
            } else {
                group.nickname = info[2];
            }

            group.role = 3;//默认均为添加普通群成员（非群主，管理员）
            results.get(role).add(group);
        }

        return results;
    }

    /**
     * 获取群提示中的群成员名字
     */
    public static String getTipsName(ArrayList<ContactsGroup> members) {
        StringBuilder sb_name = new StringBuilder();
        int offset = -1;
        int maxNameSize = 3;//最大名字数量
        // Only the first three members are searched for the current user.
        for (int i = 0; i < members.size() && i < maxNameSize; i++) {
            if (ChatInit.getImusername().equals(members.get(i).imusername)) {
                offset = i;
                break;
            }
        }

        //将自己交换到第一位置
        if (offset > 0) {
            // The list passed in is mutated: the current user is moved to index 0 so they are
            // named first, as "你".
            ContactsGroup member = members.get(offset);
            members.remove(offset);
            members.add(0, member);
        }

        // Names up to three members, each with a leading "，" that substring(1) removes at the end.
        for (int i = 0; i < members.size() && i < maxNameSize; i++) {
            String name = (ChatInit.getImusername().equals(members.get(i).imusername)) ? "你" : NickNameUtil.getNickName(members.get(i));
            sb_name.append("，").append(name);
        }

        // A count suffix appears once the list has three or more members. For example, five
        // members give "你，A，B等5人", and two give just "A，B".
        sb_name.append(members.size() < maxNameSize ? "" : "等" + members.size() + "人");
        // An empty member list returns "".
        return sb_name.length() > 0 ? sb_name.substring(1) : "";
    }

    /**
     * 通过格式化后的群成员列表，判断当前用户是否被踢出群聊
     */
    public static boolean kickMemberContainsMe(String kickMember) {
        if (IMStringUtils.isNullOrEmpty(kickMember)) {
            return false;
        }
        // Entries are split by ";" and fields by ",". Only the first field (the username) is
        // compared with the current user.
        String[] members = kickMember.split(";");
        for (String per : members) {
            String[] info = per.split(",");// 公共成员的imUsername和nickName
            if (ChatInit.getImusername().equals(info[0])) {
                return true;
            }
        }
        return false;
    }

    public static String getAvatar(String imusername) {
        // The current user's avatar comes from ChatInit. Others come from the contacts database,
        // and an unknown user gives null.
        if (ChatInit.getImusername().equals(imusername)) {
            return ChatInit.getLogoUrl();
        } else {
            Contacts contact = ChatManager.getInstance().getContactsDbManager().queryUser(imusername);
            if (contact != null) {
                return contact.avatar;
            }
        }
        return null;
    }

    /**
     * 获取视频信息中的  宽度和高度，按最长边 510 缩放
     */
    public static int[] getVideoWidthAndHeight(String json) {
        if (IMStringUtils.isNullOrEmpty(json)) {
            return null;
        }

        try {
            VideoMsgContent msgContent = JSON.parseObject(json, VideoMsgContent.class);
            if (msgContent == null || IMStringUtils.isNullOrEmpty(msgContent.size)) {
                return null;
            }
            // size must look like "W*H". Missing or non-numeric parts throw and end in the null
            // return below.
            String[] strings = msgContent.size.split("\\*");

            int srcWidth = Integer.parseInt(strings[0]);
            int srcHeight = Integer.parseInt(strings[1]);

            // Scales so the longer side becomes 510, upscaling small videos too. 1920*1080 gives
            // scale 3.7647, so 510 by 286 after truncation. 255*100 gives scale 0.5, so 510 by
            // 200.
            float scale = Math.max(srcWidth, srcHeight) / 510.0f;
            int w = (int) (srcWidth / scale);
            int h = (int) (srcHeight / scale);

            return new int[]{w, h};

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取通知名称
     */
    public static String getNotifacationName(IMChat imChat) {
        String name = imChat.agentname;
        // When a sender is present, the looked-up nickname replaces the agentname default.
        if(!IMStringUtils.isNullOrEmpty(imChat.form)){
            name = NickNameUtil.getNickName(imChat.form, imChat.groupid, true);
        }
        // If the lookup came back empty or just echoed the raw sender id, a non-empty agentname is
        // preferred.
        if (IMStringUtils.isNullOrEmpty(name) || name.equals(imChat.form)){
            if (!IMStringUtils.isNullOrEmpty(imChat.agentname)){
                name = imChat.agentname;
            }
        }

        String extra = "";
        // Group chats append the group name in parentheses, or the house title when there is no
        // group name. For example, sender "Agent" in group "G" gives "Agent(G)".
        if(isGroupChat(imChat)){
            if(imChat.groupInfo != null && !IMStringUtils.isNullOrEmpty(imChat.groupInfo.groupname)){
                extra = "(" + imChat.groupInfo.groupname + ")";
            }else if(!IMStringUtils.isNullOrEmpty(imChat.housetitle)){
                extra = "(" + imChat.housetitle + ")";
            }
        }

        // The app name is the last fallback, so the returned title is never just the group suffix.
        if (IMStringUtils.isNullOrEmpty(name)){
            name = ChatManager.getInstance().getImuiConfigs().getAppName();
        }
        name = name + extra;
        return name;
    }
}
