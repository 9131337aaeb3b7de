/*
 * Builds static emoji lookup tables once, when the class is first loaded. Parallel arrays of 39
 * ids, drawable ids and tag names describe one emoji per index. From them the static block fills
 * maps from drawable id to name, and from "(#name)" tag text, plain or as a quoted regex, to
 * drawable id. It also cuts the ids into grid pages of 21, and the first 21 into a separate short
 * page set. dpToPx converts a density-independent size to pixels, as the emoji grid does for its
 * icons.
 */
package com.live.viewer.widget.gif;

import android.content.Context;

import com.zalnelia.app.R;
import com.live.viewer.model.EmojiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EmojiManager
{
	/**
	 * Must keep the same order and length as emojiResIds and hashtagNames, because the static
	 * block pairs all three by index.
	 */
	public static String[] emojiIds = new String[]
	{ "em161", "em162", "em163", "em164", "em165", "em166", "em167", "em168", "em169", "em170", "em171", "em172",
			"em173", "em174", "em175", "em176", "em177", "em178", "em179", "em180", "em181", "em016", "em017", "em018",
			"em019", "em020", "em021", "em022", "em023", "em024", "em025", "em026", "em027", "em028", "em029", "em030",
			"em034", "em035", "em036" };

	public static String[] firstPageIds = new String[]
	{ "em161", "em162", "em163", "em164", "em165", "em166", "em167", "em168", "em169", "em170", "em171", "em172",
			"em173", "em174", "em175", "em176", "em177", "em178", "em179", "em180", "em181" };

	public static String[] emojiNames = new String[]
	{ "鼓掌", "骂人", "亲亲", "炸焦", "敲打", "拜拜", "色", "汗", "发火", "不开心", "困", "笑cry", "哭泣", "委屈", "微笑", "娇羞", "愉快", "回退",
			"开心", "呲牙", "可爱", "吻", "不屑", "瞅你", "囧笑", "调皮", "发怒", "惊讶", "问", "酷", "偷笑", "吐", "闭嘴", "晕", "阴险", "回退", "拽", "叶子", "花", "鼠",
			"牛", "枫叶", "top", "new", "婴儿", "儿童", "帅哥", "美女", "爷爷", "奶奶", "汉堡", "生日蛋糕", "药", "回退", "糖", "啤酒", "薯条", "握手",
			"佩服", "强", "弱", "暂停", "上", "右", "胜利", "拳头", "好", "ok", "刀叉", "猪", "回退" };

	public static String[] hashtagNames = new String[]
	{ "微笑", "色", "亲亲", "笑哭", "汗", "呲牙", "调皮", "鼓掌", "偷笑", "发火", "哭泣", "瞅你", "囧笑", "委屈", "问", "骂人", "晕", "敲打", "阴险", "炸焦", "吐",
			"喜欢", "得意", "憋死", "思考", "投降", "够意思", "郁闷", "鬼脸", "寒", "鄙视", "挑衅", "大哭", "禁言", "头晕", "耍帅", "爆发", "呕吐", "切" };

	public static String[] shortNames = new String[]
	{ "微笑", "色", "亲亲", "笑哭", "汗", "呲牙", "调皮", "鼓掌", "偷笑", "发火", "哭泣", "瞅你", "囧笑", "委屈", "问", "骂人", "晕", "敲打", "阴险", "炸焦", "吐" };

	public static Integer[] emojiResIds = new Integer[]
	{ R.drawable.em161, R.drawable.em162, R.drawable.em163,
			R.drawable.em164, R.drawable.em165, R.drawable.em166,
			R.drawable.em167, R.drawable.em168, R.drawable.em169,
			R.drawable.em170, R.drawable.em171, R.drawable.em172,
			R.drawable.em173, R.drawable.em174, R.drawable.em175,
			R.drawable.em176, R.drawable.em177, R.drawable.em178,
			R.drawable.em179, R.drawable.em180, R.drawable.em181,
			R.drawable.em016, R.drawable.em017, R.drawable.em018,
			R.drawable.em019, R.drawable.em020, R.drawable.em021,
			R.drawable.em022, R.drawable.em023, R.drawable.em024,
			R.drawable.em025, R.drawable.em026, R.drawable.em027,
			R.drawable.em028, R.drawable.em029, R.drawable.em030,
			R.drawable.em034, R.drawable.em035, R.drawable.em036 };

	/**
	 * The same 18 drawables that emojiResIds holds from index 21 onward.
	 */
	public static Integer[] extraResIds = new Integer[]
	{ R.drawable.em016, R.drawable.em017, R.drawable.em018,
			R.drawable.em019, R.drawable.em020, R.drawable.em021,
			R.drawable.em022, R.drawable.em023, R.drawable.em024,
			R.drawable.em025, R.drawable.em026, R.drawable.em027,
			R.drawable.em028, R.drawable.em029, R.drawable.em030,
			R.drawable.em034, R.drawable.em035, R.drawable.em036 };

	/**
	 * Gets the same page lists as emojiPages at the end of the static block, not copies of them.
	 */
	public static List<ArrayList<String>> allPages = new ArrayList<ArrayList<String>>();

	public static List<ArrayList<String>> emojiPages = new ArrayList<ArrayList<String>>();
	public static List<ArrayList<String>> shortPages = new ArrayList<ArrayList<String>>();

	public static Map<Integer, String> resIdToName = new HashMap<Integer, String>();
	public static Map<String, Integer> nameToResId = new HashMap<String, Integer>();
	/**
	 * Pattern keys compare by identity, so this map serves for iterating entries and matching
	 * text, not for lookup with a newly compiled Pattern.
	 */
	public static Map<Pattern, Integer> patternToResId = new HashMap<Pattern, Integer>();

	public static int emojiPageCount = 0;

	public static int shortPageCount = 0;

	public static List<ArrayList<EmojiInfo>> emojiItemPages = new ArrayList<ArrayList<EmojiInfo>>();

	static
	{
		// Pages of 21 rounded up: 39 ids give ceil(1.857) = 2 pages, and 21 short names give
		// exactly 1.
		emojiPageCount = (int) Math.ceil(emojiIds.length * 1.0 / 21);
		shortPageCount = (int) Math.ceil(shortNames.length * 1.0 / 21);

		// Index i pairs drawable i with tag name i; the loop bound is emojiResIds.length, so
		// hashtagNames needs at least that many entries.
		for (int i = 0; i < emojiResIds.length; i++)
		{
			resIdToName.put(emojiResIds[i], hashtagNames[i]);
		}

		for (int i = 0; i < hashtagNames.length; i++)
		{
			// The key wraps the name as "(#name)", the same shape tagPattern matches: "(#", one or
			// more CJK ideographs in U+4E00..U+9FA5, then ")".
			nameToResId.put("(#" + hashtagNames[i] + ")", emojiResIds[i]);
		}

		for (int i = 0; i < hashtagNames.length; i++)
		{
			// Pattern.quote makes the parentheses and # literal, so each pattern matches only its
			// own exact tag text.
			patternToResId.put(Pattern.compile(Pattern.quote("(#" + hashtagNames[i] + ")")), emojiResIds[i]);
		}

		for (int i = 0; i < emojiPageCount; i++)
		{
			ArrayList<String> oneEmojiPage = new ArrayList<String>();
			// The window runs j = i*21 to (i+1)*21 - 1, and the bound check drops the overrun on
			// the last page: page 1 takes j = 21..38 and gets 18 ids.
			for (int j = i * 21; j < (i + 1) * 21; j++)
			{
				if (j < emojiIds.length)
					oneEmojiPage.add(emojiIds[j]);
			}
			emojiPages.add(oneEmojiPage);
		}

		for (int i = 0; i < shortPageCount; i++)
		{
			ArrayList<String> oneEmojiPage = new ArrayList<String>();
			// Bounded by shortNames.length but reading firstPageIds; both hold 21 entries, so the
			// one short page is em161 to em181.
			for (int j = i * 21; j < (i + 1) * 21; j++)
			{
				if (j < shortNames.length)
					oneEmojiPage.add(firstPageIds[j]);
			}
			shortPages.add(oneEmojiPage);
		}

		allPages.addAll(emojiPages);

	}

	public static int dpToPx(Context context, float dp)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 25dp at density 1.5 is 37.5 +
		// 0.5 = 38 px.
		return (int) (dp * scale + 0.5f);
	}

	/** 标签正则表达式 */
	static final Pattern tagPattern = Pattern.compile("\\(#[\u4e00-\u9fa5]+\\)");

}
