/*
 * Helpers for an instant-messaging client. They reformat message timestamps, measure and truncate
 * text with each Han character counted as two, strip HTML, and convert between half-width and
 * full-width characters. They also derive pinyin spellings and acronyms for names, sort contact
 * and group-member lists into A–Z sections with a '#' bucket, and compute MD5 hex digests. Every
 * pinyin helper shares the single static format object, which the static block at the end of the
 * class sets to uppercase without tone marks. Each date helper builds its own SimpleDateFormat per
 * call, so date parsing shares no formatter state between calls.
 */
package com.im.core.utils;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.IMChat;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONObject;

public class IMStringUtils {
    private static final String REGEX_HTML = "<[^>]+>";
    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>";
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";
    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>";
    /**
     * Shared pinyin output settings read by getCharacterPinyin; the static block at the class end
     * fills them in, and it runs after this field initializer because static initializers run in
     * textual order.
     */
    static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public IMStringUtils() {
    }

    /**
     * Treats null, whitespace-only text and the literal text "null" (after trimming) as empty, so
     * values that arrive as the string "null" count as missing.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str.trim()) || str.trim().length() == 0 || "null".equals(str.trim());
    }

    /**
     * Parses text in the form produced by Date.toString and rewrites it as "yyyy-MM-dd HH:mm" in
     * the device time zone; on any parse failure the input is returned unchanged.
     */
    public static String getGeLinNiTime(String times) {
        String newTimes = times;

        try {
            Date d = null;
            SimpleDateFormat df;
            // When the zone is written as the Chinese phrase for Greenwich Mean Time, that phrase
            // and the "+0800" suffix are matched as literal pattern text, because SimpleDateFormat
            // treats non-ASCII characters as literals; any other zone goes through the "z" zone
            // field.
            if (times.contains("格林尼治标准时间")) {
                df = new SimpleDateFormat("EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", Locale.ENGLISH);
                d = df.parse(times);
                newTimes = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(d);
            } else {
                df = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                d = df.parse(times);
                newTimes = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(d);
            }
        } catch (Exception e) {
            ;
        }

        return newTimes;
    }

    /**
     * Reformats to "MM月dd日 HH:mm" via timeTotimeNew. The catch covers a null input, which makes
     * times.contains throw, and in that case the input itself is returned.
     */
    public static String getNoticeDetailTime(String times) {
        String resultDate = times;

        try {
            resultDate = timeTotimeNew(times, "MM月dd日 HH:mm");
        } catch (Exception e) {
            ;
        }

        return resultDate;
    }

    /**
     * Drops everything up to and including the first colon, so "prefix:name" becomes "name". Text
     * without a colon gives index -1, and substring(0) then returns it whole.
     */
    public static String deleteMH(String imusername) {
        if(TextUtils.isEmpty(imusername)) {
            return "";
        } else {
            int index = imusername.indexOf(":");
            return imusername.substring(index + 1);
        }
    }

    /**
     * Null-safe equality that is true when both are null or both are the same reference.
     */
    public static boolean equals(String s1, String s2) {
        return s1 == s2 || s1 != null && s1.equals(s2);
    }

    /**
     * Counts display width with each character in the CJK range U+4E00–U+9FA5 as 2 and every other
     * char as 1; for example, two Latin letters followed by one Han character give 1+1+2 = 4.
     */
    public static int getCharCount(String aStr) {
        int intCount = 0;

        for(int i = 0; i < aStr.length(); ++i) {
            String strItem = Character.toString(aStr.charAt(i));
            if(strItem.matches("^[一-龥]{1}$")) {
                intCount += 2;
            } else {
                ++intCount;
            }
        }

        return intCount;
    }

    /**
     * Cuts text to fit a width budget from getCharCount, with "..." appended when requested.
     * Example with budget 4: three Han characters then "abc" weigh 9, which exceeds 5, so the loop
     * keeps the first two Han characters (running count 2, then 4), stops at the third (6 > 5) and
     * returns those two plus "...".
     */
    public static String getSubString(String orgString, int aIntMaxCount, boolean aBlnAppend) {
        if(isNullOrEmpty(orgString)) {
            return "";
        } else {
            int intOrgCount = getCharCount(orgString);
            // The limit is aIntMaxCount + 1 here and in the loop, so one unit of overflow is
            // tolerated before cutting.
            if(intOrgCount <= aIntMaxCount + 1) {
                return orgString;
            } else {
                StringBuffer aStrBuff = new StringBuffer();
                int intCount = 0;

                for(int i = 0; i < orgString.length(); ++i) {
                    String strItem = Character.toString(orgString.charAt(i));
                    if(strItem.matches("^[一-龥]{1}$")) {
                        intCount += 2;
                    } else {
                        ++intCount;
                    }

                    if(intCount > aIntMaxCount + 1) {
                        if(aBlnAppend) {
                            aStrBuff.append("...");
                        }
                        break;
                    }

                    aStrBuff.append(strItem);
                }

                return aStrBuff.toString();
            }
        }
    }

    /**
     * Unlike equals above, a null s1 always gives false, even when s2 is also null.
     */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        return s1 != null && s1.equalsIgnoreCase(s2);
    }

    /**
     * Chooses a chat-list label from the whole-day difference to today: "HH:mm" for today, "昨天"
     * for one day ago, and "yyyy-MM-dd" otherwise. Any exception returns the raw input.
     */
    public static String getChatImDate(String times) {
        try {
            String dayDiff = TimeDiff(times, getCurrentDate());
            return "0".equals(dayDiff)?timeTotimeNew(times, "HH:mm"):("1".equals(dayDiff)?"昨天":timeTotimeNew(times, "yyyy-MM-dd"));
        } catch (Exception e) {
            return times;
        }
    }

    /**
     * Today's date as "yyyy-MM-dd" in the device default time zone; getChatImDate compares against
     * it.
     */
    public static String getCurrentDate() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    /**
     * Returns the day difference (second minus first) as text. DateFormat.parse(String) stops
     * after the date part, so a trailing time of day is ignored. On a parse failure it returns
     * str_two itself, which getChatImDate then matches against neither "0" nor "1".
     */
    public static String TimeDiff(String str_one, String str_two) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            long time_one = sdf.parse(str_one).getTime();
            long time_two = sdf.parse(str_two).getTime();
            long diff = time_two - time_one;
            // Integer division truncates, so a gap shorter than 86,400,000 ms (one day) counts as
            // 0 days.
            long day = diff / 86400000L;
            return day + "";
        } catch (Exception e) {
            return str_two;
        }
    }

    /**
     * Picks an input pattern by separator: dash-dated or slash-dated text, each with hours and
     * minutes, and then formats the result with the caller's output pattern.
     */
    public static String timeTotimeNew(String times, String format) {
        SimpleDateFormat sdf = null;
        if(times.contains("-")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if(times.contains("/")) {
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }

        SimpleDateFormat sdfs = new SimpleDateFormat(format);
        Date d = new Date();
        // without a known pattern the parse fails and the current date is formatted
        try {
            d = sdf.parse(times);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdfs.format(d);
    }

    /**
     * Returns epoch milliseconds as text (with the time's milliseconds when it has them), or null
     * if the time cannot be parsed.
     */
    public static String messageTimeToTimeStamp(String time) {
        // Nineteen characters is the exact length of "yyyy-MM-dd HH:mm:ss", so anything longer is
        // parsed with the millisecond field.
        SimpleDateFormat df = new SimpleDateFormat(time != null && time.length() > 19 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");

        try {
            Date date = df.parse(time);
            return String.valueOf(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inverse of messageTimeToTimeStamp for the millisecond form: epoch millis become "yyyy-MM-dd
     * HH:mm:ss.SSS" in the device time zone.
     */
    public static String timeMillsFormat(long mills) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return format.format(new Date(mills));
    }

    /**
     * Reads a string field and URL-decodes it as UTF-8; a failed decode keeps the raw value. A
     * missing key, any other exception, or a value that isNullOrEmpty rejects (including "null")
     * yields "".
     */
    public static String getJsonNodeString(JSONObject dic, String node) {
        try {
            String value = dic.getString(node);

            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return isNullOrEmpty(value)?"":value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Grouped thousands with exactly one decimal place; 1234.56 becomes "1,234.6" and 0 becomes
     * "0.0".
     */
    public static String formatNumber(double value) {
        try {
            DecimalFormat df = new DecimalFormat("#,##0.0");
            return df.format(value);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Normalises dash- or slash-dated text to "yyyy-MM-dd HH:mm"; a null input makes timeTotimeNew
     * throw, and the input is returned as is.
     */
    public static String getNoticeDateTime(String times) {
        String resultDate = times;

        try {
            resultDate = timeTotimeNew(times, "yyyy-MM-dd HH:mm");
        } catch (Exception e) {
            ;
        }

        return resultDate;
    }

    /**
     * MD5 of the UTF-8 bytes, rendered as lowercase hex with two characters per byte, giving 32
     * characters.
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();

        for(int i = 0; i < byteArray.length; ++i) {
            // Masking with 255 turns the signed byte into 0–255, and a single hex digit gets a
            // leading "0" so that, for example, byte 10 becomes "0a".
            if(Integer.toHexString(255 & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(255 & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(255 & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    /**
     * Builds an IMChat by reflection, setting each declared field whose name equals a map key to
     * the string value. Keys with no matching field, or fields whose type cannot take a String,
     * throw inside the loop and are skipped silently.
     */
    public static IMChat getChatForMap(HashMap<String, String> map) {
        IMChat chat = new IMChat();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                Field field = IMChat.class.getDeclaredField(entry.getKey());
                field.setAccessible(true);
                field.set(chat, entry.getValue());
            } catch (Exception e) {
                ;
            }
        }

        return chat;
    }

    /**
     * Decides whether a chat bubble shows a time header, and in which form, by comparing the
     * message time with the previous message's time, both in "yyyy-MM-dd HH:mm:ss". It returns
     * null to hide the header. On a parse error it returns the message time unchanged.
     */
    public static String getShowDate(String messageTime, String lastMessageTime) {
        if(isNullOrEmpty(messageTime)) {
            return null;
        } else {
            String result = messageTime;

            try {
                // 0: hide, 1: date and time, 2: time only
                byte showType;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date messageDate = sdf.parse(messageTime);
                Calendar messageCalendar = Calendar.getInstance();
                messageCalendar.setTime(messageDate);
                Calendar todayCalendar = Calendar.getInstance();
                // Calendar field 1 is YEAR, 2 is MONTH and 5 is DAY_OF_MONTH, so this tests
                // whether the message falls on today's calendar date.
                boolean isToday = messageCalendar.get(1) == todayCalendar.get(1) && messageCalendar.get(2) == todayCalendar.get(2) && messageCalendar.get(5) == todayCalendar.get(5);
                if(isNullOrEmpty(lastMessageTime)) {
                    showType = (byte)(isToday?2:1);
                } else {
                    Date lastMessageDate = sdf.parse(lastMessageTime);
                    int diffSecond = (int) ((messageDate.getTime() - lastMessageDate.getTime()) / 1000L);
                    // Example: a gap of 30 seconds hides the header, a gap of 5 minutes on today's
                    // date shows the time only, and a gap of more than 86,400 seconds (one day)
                    // always shows the full date and time.
                    if(diffSecond <= 86400) {
                        if(diffSecond < 60) {
                            showType = 0;
                        } else {
                            showType = (byte)(isToday?2:1);
                        }
                    } else {
                        showType = 1;
                    }
                }

                if(showType == 0) {
                    return null;
                }

                // Cutting at the last colon drops the seconds, so the full form becomes
                // "yyyy-MM-dd HH:mm" and the time-only form becomes "HH:mm".
                int colonIndex = messageTime.lastIndexOf(":");
                if(showType == 1) {
                    if(colonIndex > -1) {
                        result = messageTime.substring(0, colonIndex);
                    }
                } else {
                    String[] strs = messageTime.split(" ");
                    if(strs.length >= 2) {
                        colonIndex = strs[1].lastIndexOf(':');
                        if(colonIndex > -1) {
                            result = strs[1].substring(0, colonIndex);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Shows text in the TextView with the range [start, end) both clickable and coloured; colorID
     * is used directly as a colour value.
     */
    public static void spanStringWithColor(TextView textview, String text, int start, int end, int colorID, ClickableSpan clickSpan) {
        SpannableString ss = new SpannableString(text);
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not extend
        // the span.
        ss.setSpan(clickSpan, start, end, 33);
        ss.setSpan(new ForegroundColorSpan(colorID), start, end, 33);
        textview.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Strips markup in a fixed order: script and style blocks with their contents first, then any
     * remaining tags, then whitespace, then "&nbsp;". Removing the blocks before the generic tag
     * pass keeps their inner code from leaking into the text. Flag 2 is Pattern.CASE_INSENSITIVE.
     */
    public static String delHTMLTag(String htmlStr) {
        Pattern p_script = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", 2);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll("");
        Pattern p_style = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", 2);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");
        Pattern p_html = Pattern.compile("<[^>]+>", 2);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll("");
        // This pass removes every whitespace character, including spaces between words, so the
        // result is one unbroken run of text.
        Pattern p_space = Pattern.compile("\\s*|\t|\r|\n", 2);
        Matcher m_space = p_space.matcher(htmlStr);
        htmlStr = m_space.replaceAll("");
        Pattern p_nbsp = Pattern.compile("&nbsp;", 2);
        Matcher m_nbsp = p_nbsp.matcher(htmlStr);
        htmlStr = m_nbsp.replaceAll("");
        return htmlStr.trim();
    }

    /**
     * True only for a non-empty string made entirely of ASCII letters, digits and characters in
     * U+4E00–U+9FA5; a null argument throws.
     */
    public static boolean isLetterDigitOrChinese(String str) {
        String regex = "^[a-z0-9A-Z一-龥]+$";
        return str.matches(regex);
    }

    /**
     * Splits on a literal separator while keeping empty pieces as null slots; the array length is
     * the separator count plus one. Example with ",": "a,,b" gives ["a", null, "b"], and "a,"
     * gives ["a", null]. Null text or separator gives an empty array.
     */
    public static String[] specialSplit(String text, String splitStr) {
        if(text != null && splitStr != null) {
            String[] tags = new String[pattern(text, Pattern.quote(splitStr)) + 1];
            int splitIndex = text.indexOf(splitStr);
            int startIndex = 0;

            for(int i = 0; i < tags.length; ++i) {
                if(startIndex < text.length()) {
                    if(splitIndex < 0) {
                        tags[i] = text.substring(startIndex);
                    } else if(startIndex < splitIndex) {
                        tags[i] = text.substring(startIndex, splitIndex);
                    }

                    ++splitIndex;
                    int nextIndex = text.indexOf(splitStr, splitIndex);
                    startIndex = splitIndex;
                    splitIndex = nextIndex;
                }
            }

            return tags;
        } else {
            return new String[0];
        }
    }

    /**
     * Counts non-overlapping regex matches of patternStr in str; specialSplit passes a quoted
     * separator so it is matched literally.
     */
    public static int pattern(String str, String patternStr) {
        Pattern pt = Pattern.compile(patternStr);
        Matcher mc = pt.matcher(str);

        int i;
        for(i = 0; mc.find(); ++i) {
            ;
        }

        return i;
    }

    /**
     * Orders two "yyyy-MM-dd HH:mm:ss" times by their Date compareTo value; if either fails to
     * parse, 0 is returned, so they compare as equal.
     */
    public static int compareMessageTime(String messageTime1, String messageTime2) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d1 = df.parse(messageTime1);
            Date d2 = df.parse(messageTime2);
            return d1.compareTo(d2);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Maps ASCII space (32) to the ideographic space U+3000 (12288) and shifts printable ASCII
     * 33–126 by 65248 into the full-width block U+FF01–U+FF5E; other chars are kept.
     */
    public static String halfToFull(String input) {
        char[] c = input.toCharArray();

        for(int i = 0; i < c.length; ++i) {
            if(c[i] == 32) {
                c[i] = 12288;
            } else if(c[i] > 32 && c[i] < 127) {
                c[i] += 65248;
            }
        }

        return new String(c);
    }

    /**
     * Inverse of halfToFull: U+3000 becomes a space, and U+FF01–U+FF5E (the bounds are exclusive
     * of U+FF00 and U+FF5F) shift back down by 65248 into ASCII.
     */
    public static String fullToHalf(String input) {
        char[] c = input.toCharArray();

        for(int i = 0; i < c.length; ++i) {
            if(c[i] == '\u3000') {
                c[i] = 32;
            } else if(c[i] > '\uff00' && c[i] < '｟') {
                c[i] -= 65248;
            }
        }

        return new String(c);
    }

    /**
     * Returns an error message for an invalid group name, or null when it is acceptable. Empty
     * names get the empty-name message, and a name containing any of < > \ / gets the
     * forbidden-character message, with checks in that order.
     */
    public static String groupNameInvalable(String s) {
        return isNullOrEmpty(s)?"群名不能为空":(s.contains("<")?"群名称不能包含<>\\/":(s.contains(">")?"群名称不能包含<>\\/":(s.contains("\\")?"群名称不能包含<>\\/":(s.contains("/")?"群名称不能包含<>\\/":null))));
    }

    /**
     * Builds a relative "created" label by comparing calendar fields one at a time, not elapsed
     * time. A later year gives "yyyy-MM-dd HH:mm", a later month or day gives formatStr (default
     * "MM-dd HH:mm"), and then hours, minutes or seconds give "N小时前", "N分钟前" or "N秒前".
     */
    public static String getCreateString(Date date, String formatStr, boolean isJustNow) {
        Calendar oldCalendar = Calendar.getInstance();
        if(date != null) {
            oldCalendar.setTime(date);
        }

        if(isNullOrEmpty(formatStr)) {
            formatStr = "MM-dd HH:mm";
        }

        SimpleDateFormat oldfmt = new SimpleDateFormat(formatStr, Locale.US);
        Calendar calendarNow = Calendar.getInstance();
        // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND. Because only field differences
        // count, a time at 10:59 viewed at 11:01 yields "1小时前". An equal second gives "刚刚" when
        // isJustNow is set, and falls back to formatStr otherwise.
        return calendarNow.get(1) - oldCalendar.get(1) > 0?(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)).format(date):(calendarNow.get(2) - oldCalendar.get(2) > 0?oldfmt.format(date):(calendarNow.get(5) - oldCalendar.get(5) > 0?oldfmt.format(date):(calendarNow.get(11) - oldCalendar.get(11) > 0?calendarNow.get(11) - oldCalendar.get(11) + "小时前":(calendarNow.get(12) - oldCalendar.get(12) > 0?calendarNow.get(12) - oldCalendar.get(12) + "分钟前":(calendarNow.get(13) - oldCalendar.get(13) > 0?calendarNow.get(13) - oldCalendar.get(13) + "秒前":(isJustNow && calendarNow.get(13) - oldCalendar.get(13) == 0?"刚刚":oldfmt.format(date)))))));
    }

    public static String[] synchInfoSepellAndAcronym(String nickname) {
        return getChineseSpellAndAcronym(nickname);
    }

    /**
     * Reuses the cached spell and acronym only when the name is unchanged and both are non-empty;
     * otherwise it recomputes them from name.
     */
    public static String[] synchInfoSepellAndAcronym(String name, String newName, String spell, String acronym) {
        return !name.equals(newName) || isNullOrEmpty(spell) || isNullOrEmpty(acronym)?getChineseSpellAndAcronym(name):new String[]{spell, acronym};
    }

    /**
     * Returns [full spelling, acronym]. Each Han character contributes its uppercase toneless
     * pinyin, and its first letter goes to the acronym; other characters are copied into both
     * unchanged, so "中a" gives ["ZHONGa", "Za"].
     */
    public static String[] getChineseSpellAndAcronym(String str) {
        StringBuilder spell = new StringBuilder("");
        StringBuilder acronym = new StringBuilder("");

        for(int i = 0; i < str.length(); ++i) {
            String spellCode = getCharacterPinyin(str.charAt(i));
            if(!isNullOrEmpty(spellCode)) {
                spell.append(spellCode);
                acronym.append(spellCode.charAt(0));
            } else {
                spell.append(str.charAt(i));
                acronym.append(str.charAt(i));
            }
        }

        return new String[]{spell.toString(), acronym.toString()};
    }

    /**
     * Returns the first reading pinyin4j gives (so a character with several readings uses only the
     * first) or null when the char has none, as for Latin letters and digits.
     */
    public static String getCharacterPinyin(char c) {
        String[] temp = null;

        try {
            temp = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        return temp == null || temp.length == 0 ? null : temp[0];
    }

    /**
     * Same spelling as getChineseSpellAndAcronym without the acronym; characters with no pinyin
     * are kept as is.
     */
    public static String getPinyin(String src) {

        StringBuilder pySb = new StringBuilder("");
        for (int i = 0; i < src.length(); i++) {
            String temp = getCharacterPinyin(src.charAt(i));
            if (temp == null) {
                pySb.append(src.charAt(i));
            } else {
                pySb.append(temp);
            }
        }
        return pySb.toString();
    }

    /**
     * Uppercased first letter of the trimmed text if it is an ASCII letter, otherwise "#"; null or
     * blank text also gives "#".
     */
    private static String getApla(String str) {
        if(str != null && str.trim().length() != 0) {
            char ch = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]{1}");
            if(pattern.matcher("" + ch).find()) {
                return (ch + "").toUpperCase();
            } else {
                return "#";
            }
        } else {
            return "#";
        }
    }

    /**
     * Sorts the list in place by index letter, then sets FirstLetter on each contact and returns
     * those letters in sorted order. Contacts with an empty imusername are skipped and add no
     * entry, and repeated letters are kept, one per contact.
     */
    public static List<Character> sortGroupItem(List<Contacts> contacts) {
        ArrayList list = new ArrayList();
        if (contacts == null)
            return list;
        // Comparator order: A–Z by letter first, then every other key after all letters, ordered
        // among themselves by char code.
        Collections.sort(contacts, new Comparator<Contacts>() {
            public int compare(Contacts user1, Contacts user2) {
                char letter1 = IMStringUtils.getpinyinContact(user1);
                char letter2 = IMStringUtils.getpinyinContact(user2);
                if (letter1 <= 'Z' && letter1 >= 'A' && letter2 <= 'Z' && letter2 >= 'A') {
                    return letter1 - letter2;
                } else if ((letter1 < 'A' || letter1 > 'Z') && letter2 <= 'Z' && letter2 >= 'A') {
                    return 1;
                } else if (letter1 <= 'Z' && letter1 >= 'A' && (letter2 > 'Z' || letter2 < 'A')) {
                    return -1;
                } else if ((letter1 > 'Z' || letter1 < 'A') && (letter2 > 'Z' || letter2 < 'A')){
                    return letter1 - letter2;
                }else return 0;
            }
        });
        for (int i = 0; i < contacts.size(); i++) {
            Contacts c = contacts.get(i);
            if (!isNullOrEmpty(c.imusername)) {
                String nickName = NickNameUtil.getNickName(c);
                if (!TextUtils.isEmpty(nickName)) {
                    String str = getPinyin(deleteMH(nickName));
                    // Any first character outside 'A' (65) to 'Z' (90), such as a digit or an
                    // untransliterated symbol, is replaced by '#' (35).
                    Character s = str.toUpperCase().charAt(0);
                    if (s>90 || s<65) {
                        //#
                        s = 35;
                    }
                    c.FirstLetter = s;
                    list.add(s);
                } else {
                    c.FirstLetter = 35;
                    list.add('#');
                }
            }
        }
        return list;
    }

    /**
     * Sort key for a contact: prefers the remark name, then the nickname, then imusername. For
     * each name a stored acronym's first letter is used when present, or else the first letter of
     * the computed pinyin after deleteMH. An empty pinyin for imusername gives '#'.
     */
    private static char getpinyinContact(Contacts user) {
        // 抽取拼音字符串的整理识别过程
        char letter;
        if (!isNullOrEmpty(user.remarkname)) {
            if (!isNullOrEmpty(user.remarkacronym)) {
                letter = user.remarkacronym.toUpperCase().charAt(0);
            } else {
                letter = getPinyin(deleteMH(user.remarkname)).toUpperCase().charAt(0);
            }
        } else if (!isNullOrEmpty(user.nickname)) {
            if (!isNullOrEmpty(user.nickacronym)) {
                letter = user.nickacronym.toUpperCase().charAt(0);
            } else {
                letter = getPinyin(deleteMH(user.nickname)).toUpperCase().charAt(0);
            }
        } else {
            String uname = getPinyin(deleteMH(user.imusername));
            letter = isNullOrEmpty(uname) ? '#' : uname.toUpperCase().charAt(0);
        }
        return letter;
    }

    /**
     * Same sorting and letter-list building as sortGroupItem, but the sort key comes from the name
     * NickNameUtil returns rather than from remark and nickname fields.
     */
    public static List<Character> sortGroupMember(List<ContactsGroup> contacts) {
        ArrayList list = new ArrayList();
        if (contacts == null)
            return list;
        Collections.sort(contacts, new Comparator<ContactsGroup>() {
            public int compare(ContactsGroup user1, ContactsGroup user2) {
                String name1 = NickNameUtil.getNickName(user1);
                String name2 = NickNameUtil.getNickName(user2);
                // An empty name sorts as ' ', which lands after all letters; among the non-letter
                // keys it comes first, because its char code is low.
                char letter1 = TextUtils.isEmpty(name1) ? ' ' : getPinyin(name1).toUpperCase().charAt(0);
                char letter2 = TextUtils.isEmpty(name2) ? ' ' : getPinyin(name2).toUpperCase().charAt(0);

                if (letter1 <= 'Z' && letter1 >= 'A' && letter2 <= 'Z' && letter2 >= 'A') {
                    return letter1 - letter2;
                } else if ((letter1 < 'A' || letter1 > 'Z') && letter2 <= 'Z' && letter2 >= 'A') {
                    return 1;
                } else if (letter1 <= 'Z' && letter1 >= 'A' && (letter2 > 'Z' || letter2 < 'A')) {
                    return -1;
                } else if ((letter1 > 'Z' || letter1 < 'A') && (letter2 > 'Z' || letter2 < 'A')){
                    return letter1 - letter2;
                }else return 0;
            }
        });

        for (int i = 0; i < contacts.size(); i++) {
            ContactsGroup c = contacts.get(i);
            if (!isNullOrEmpty(c.imusername)) {
                String nickName = NickNameUtil.getNickName(c);
                if (!TextUtils.isEmpty(nickName)) {
                    String str = getPinyin(deleteMH(nickName));
                    Character s = str.toUpperCase().charAt(0);
                    if (s>90 || s<65) {
                        //#
                        s = 35;
                    }
                    c.FirstLetter = s;
                    list.add(s);
                } else {
                    c.FirstLetter = 35;
                    list.add('#');
                }
            }
        }

        return list;
    }

    /**
     * Extracts the host part: the text after "://" (or from the start when there is no scheme) up
     * to the first "/". A port stays attached. When "://" ends the string, the whole url is used.
     */
    public static String getHost(String url) {
        if(isNullOrEmpty(url)) {
            return "";
        } else {
            int start = 0;
            int p = url.indexOf("://");
            if(p > 0) {
                start = p + 3;
                if(start >= url.length()) {
                    start = 0;
                }
            }

            String s = url.substring(start);
            int ps = s.indexOf("/");
            return ps > 0 ? s.substring(0, ps) : s;
        }
    }

    static {
        // Toneless uppercase output is what makes the acronym letters and sort keys compare
        // directly with 'A'–'Z'.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    }
}
