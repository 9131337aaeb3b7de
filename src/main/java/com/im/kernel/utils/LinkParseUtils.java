/*
 * Runs one of two regular expressions over a message's text and returns every match with its
 * offsets, in text order. A null text gives an empty list.
 */
package com.im.kernel.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the web links and the phone numbers in a message's text, for clickable spans.
 */
public class LinkParseUtils {

    /** One match: its text and where it stands in the message. */
    public static class Clickable {
        public String url;
        public int start;
        /**
         * end is exclusive, as Matcher.end returns it, so text.substring(start, end) equals url.
         */
        public int end;

        public Clickable(String url, int start, int end) {
            this.url = url;
            this.start = start;
            this.end = end;
        }
    }

    private static final Pattern URL = Pattern.compile(
            "((https?|ftp)://|www\\.)[-A-Za-z0-9+&@#/%?=~_|!:,.;]*[-A-Za-z0-9+&@#/%=~_|]"
                    + "|\\b[A-Za-z0-9][-A-Za-z0-9]*(\\.[A-Za-z0-9][-A-Za-z0-9]*)*\\.(com|cn|net|org|edu|gov|info|biz)(/[-A-Za-z0-9+&@#/%?=~_|!:,.;]*)?");
    /**
     * The lookarounds reject a match inside a longer run of digits. Accepted forms: 11-digit
     * mobile numbers starting with 1 and then 3 to 9, area-code numbers with an optional hyphen,
     * and 400 numbers.
     */
    private static final Pattern TEL = Pattern.compile("(?<![0-9])(1[3-9][0-9]{9}|0[0-9]{2,3}-?[0-9]{7,8}|400-?[0-9]{3}-?[0-9]{4})(?![0-9])");

    public static ArrayList<Clickable> getMatchers(String text) {
        return find(URL, text);
    }

    public static ArrayList<Clickable> getMatchersTel(String text) {
        return find(TEL, text);
    }

    private static ArrayList<Clickable> find(Pattern pattern, String text) {
        ArrayList<Clickable> list = new ArrayList<>();
        if (text == null) {
            return list;
        }
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            list.add(new Clickable(m.group(), m.start(), m.end()));
        }
        return list;
    }
}
