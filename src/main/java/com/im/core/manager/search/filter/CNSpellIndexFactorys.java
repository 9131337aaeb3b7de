/*
 * Filters search results by a keyword and colours the matched characters. indexList tries each
 * result's CNIndex entries in ascending key order through match and keeps a result at its first
 * hit, recording that key as its lable along with a span over the matched characters. match tries,
 * in order, a case-insensitive substring of the Chinese text, then of its acronym, then a run over
 * the per-character spellings. Every hit is returned as character positions within the Chinese
 * text.
 */
package com.im.core.manager.search.filter;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import com.im.core.manager.search.result.SearchGlobalResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 按关键字（中文、拼音全拼、首字母）筛选搜索结果，并把命中的文字标色
 */
public class CNSpellIndexFactorys {

    /** 命中文字的颜色 */
    public static int spanColor = Color.BLUE;

    /**
     * 依次用每个结果的索引（按key从小到大）匹配关键字，第一个命中的索引决定lable和标色文字。
     * limit大于0时最多返回limit条。
     */
    public static <T> List<SearchGlobalResult> indexList(List<SearchGlobalResult<T>> results, String keywords, int limit) {
        // A null result list or an empty keyword gives an empty list, never null.
        List<SearchGlobalResult> list = new ArrayList<>();
        if (results == null || TextUtils.isEmpty(keywords)) {
            return list;
        }
        // The keyword is lowered once here; match lowers each candidate the same way, so matching
        // ignores case.
        String key = keywords.toLowerCase(Locale.ROOT);
        for (SearchGlobalResult<T> result : results) {
            SparseArray<CNIndex> indexes = result.getIndexSparseArray();
            if (indexes == null) {
                continue;
            }
            // SparseArray iterates in ascending key order, so the lowest-keyed matching index
            // wins.
            for (int i = 0; i < indexes.size(); i++) {
                CNIndex index = indexes.valueAt(i);
                int[] range = match(index, key);
                if (range != null) {
                    SpannableString spannable = new SpannableString(index.getChinese());
                    spannable.setSpan(new ForegroundColorSpan(spanColor), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    result.setLable(indexes.keyAt(i));
                    result.setIndexSpannable(spannable);
                    list.add(result);
                    break;
                }
            }
            // Checked after each result, so the list holds exactly limit entries when enough
            // results match; limit 0 or below means no cap.
            if (limit > 0 && list.size() >= limit) {
                break;
            }
        }
        return list;
    }

    /**
     * 返回命中的字符区间[start, end)，未命中返回null
     */
    static int[] match(CNIndex index, String key) {
        String chinese = index.getChinese();
        if (TextUtils.isEmpty(chinese)) {
            return null;
        }
        int at = chinese.toLowerCase(Locale.ROOT).indexOf(key);
        if (at >= 0) {
            return new int[]{at, at + key.length()};
        }
        // Without spelling data, only the Chinese substring match applies.
        if (!index.isIndexWithSpell()) {
            return null;
        }
        String acronym = index.getAcronym();
        // The acronym is used only when it has one letter per character, so its positions can mark
        // the Chinese text directly.
        if (!TextUtils.isEmpty(acronym) && acronym.length() == chinese.length()) {
            at = acronym.toLowerCase(Locale.ROOT).indexOf(key);
            if (at >= 0) {
                return new int[]{at, at + key.length()};
            }
        }
        String[] spell = index.getSpell();
        if (spell != null) {
            // 从每个字的拼音开头起匹配，关键字可以跨多个字，最后一个字可只输入拼音的前缀
            for (int start = 0; start < spell.length; start++) {
                int pos = 0;
                int end = start;
                while (end < spell.length && pos < key.length()) {
                    String s = spell[end].toLowerCase(Locale.ROOT);
                    // n is cut to what remains of the keyword, so the last syllable may be typed
                    // only in part.
                    int n = Math.min(s.length(), key.length() - pos);
                    if (!key.regionMatches(pos, s, 0, n) || (n < s.length() && pos + n < key.length())) {
                        break;
                    }
                    pos += n;
                    end++;
                }
                // Example: spell [zhang, san, feng] with key "zhangsanf" matches 5, then 3, then 1
                // letters, giving [0, 3]; key "zhangs" gives [0, 2].
                if (pos == key.length()) {
                    return new int[]{start, end};
                }
            }
        }
        return null;
    }
}
