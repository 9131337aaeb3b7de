/*
 * Keeps static emoji lookup tables and turns chat text into styled text that shows emoji images.
 * init reads lines of the form "file.ext,key" and fills emojiMap (key to resource name), browMap
 * (key to drawable id), uiMap (key to Drawable) and matchString (all keys joined by '|').
 * convetRichToExpression parses HTML and resolves each image source to a key in browMap, with
 * uiMap as a cache. initTxyEmoji fills a fixed table of "$^xx^" codes, which getEmotionContent
 * finds with PATTERN and covers with EmojiSpan. init must run before convetRichToExpression can
 * show images, and initTxyEmoji must run before getEmotionContent.
 */
package com.pelmetro.livevideo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.emoji.EmojiSpan;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换类
 * 
 * 将表情通过解析展示在聊天界面
 */
@SuppressLint("NewApi")
public enum EmojiConversionUtils {
	/**
	 * The only enum constant, so init and initTxyEmoji are reached through it, while every table
	 * is static and shared.
	 */
	INSTANCE;
	static String TAG = "EmojiConversionUtils";

	/** 表情键值 */
	static LinkedHashMap<String, Integer> browMap = new LinkedHashMap<String, Integer>();

	/** 聊天框内布局表情 */
	private static Map<String, Drawable> uiMap = new LinkedHashMap<String, Drawable>();

	/**
	 * Maps each key to its resource name with the extension removed; it is filled even when no
	 * drawable of that name exists.
	 */
	public static HashMap<String, String> emojiMap = new HashMap<String, String>();
	/** 表情匹配字符串 */
	public static String matchString;
	/**腾讯云表情映射表*/
	static LinkedHashMap<String, Drawable> txyEmojiMap = new LinkedHashMap<String, Drawable>();
	/** 聊天匹配腾讯云表情表达式 */
	final static Pattern PATTERN = Pattern.compile("\\$\\^[a-z][a-z]\\^");
	
	
	public void init(Context context) {
		List<String> emojiList = EmojiReader.readEmojiList(context);
		ParseData(emojiList, context);
	}

	/**
	 * Parses each entry by splitting on commas, so "smile.png,【smile】" maps key "【smile】" to name
	 * "smile" and adds "【smile】|" to the match string. One catch wraps the whole loop, so the
	 * first bad line stops parsing of all later lines.
	 */
	private synchronized void ParseData(List<String> emojiList, Context context) {
		if (emojiList == null) {
			return;
		}
		StringBuilder stringBuilder = new StringBuilder();
		try {
			for (String emoji : emojiList) {
				String[] temp = emoji.split(",");
				String resId = temp[0];

				// A name without a dot makes lastIndexOf return -1, and substring then throws.
				resId = resId.substring(0, resId.lastIndexOf("."));
				String key = temp[1];
				emojiMap.put(key, resId);

				stringBuilder.append(key).append('|');

				// getIdentifier returns 0 when no drawable has that name, so such keys stay only
				// in emojiMap.
				int id = context.getResources().getIdentifier(resId, "drawable", context.getPackageName());
				if (id != 0) {
					browMap.put(key, id);
					uiMap.put(key, context.getResources().getDrawable(id));
				}

			}
			matchString = stringBuilder.toString();
			// Drops the trailing '|'. An empty list leaves an empty string here, substring(0, -1)
			// throws, and the previous matchString is kept.
			matchString = matchString.substring(0, matchString.length() - 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将表情文本转换为对应的表情
	 * 
	 * @param context
	 * @param source
	 *            文本
	 */
	public static Spanned convetRichToExpression(final Context context, String source) {

		// browMap is never null, so this checks only that init found at least one drawable.
		// Otherwise no HTML is parsed.
		if (browMap != null && browMap.size() > 0) {
			return Html.fromHtml(source, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable draw = null;
					if (source == null) {
						return null;

					} else {
						Integer id = -1;
						// Keeps the text after the last backslash, or the whole source when there
						// is none, so "emoji\smile" becomes key "【smile】".
						String lastStr = source.substring(source.lastIndexOf("\\") + 1);
						Logger.error("convetRichToExpression", "source" + source);
						Logger.error("convetRichToExpression", "lastStr" + lastStr);
						String keyStr = "【" + lastStr+"】";
						Logger.error("convetRichToExpression", "keyStr" + keyStr);
						id = browMap.get(keyStr);
						// Returns null for unknown keys and for ids that are not positive.
						if (null != id && id > 0) {
							// Fills uiMap on a miss, so each key reads its Drawable from resources
							// at most once.
							if (uiMap != null && uiMap.size() > 0) {
								draw = uiMap.get(keyStr);
								if (draw == null) {
									draw = context.getResources().getDrawable(id);
									uiMap.put(keyStr, draw);
								}
							} else {
								draw = context.getResources().getDrawable(id);
								uiMap.put(keyStr, draw);
							}
							// Sets the bounds on the cached Drawable that every use of this key
							// shares.
							draw.setBounds(0, 0, 60, 60);
						}
					}
					return draw;
				}

			}, (TagHandler) null);
		}
		return new SpannableStringBuilder(source);
	}
	
	/**
	 * 腾讯云表情映射表
	 * */
	@SuppressLint("NewApi")
	public void initTxyEmoji(Context context) {
		// Every key here matches PATTERN: "$^", two lowercase letters, then "^".
		txyEmojiMap.put("$^nh^",  context.getResources().getDrawable(R.drawable.zb_emoji_24));
		txyEmojiMap.put("$^zj^",  context.getResources().getDrawable(R.drawable.zb_emoji_5));
		txyEmojiMap.put("$^gx^",  context.getResources().getDrawable(R.drawable.zb_emoji_1));
		txyEmojiMap.put("$^sx^",  context.getResources().getDrawable(R.drawable.zb_emoji_89));
		txyEmojiMap.put("$^fn^",  context.getResources().getDrawable(R.drawable.zb_emoji_25));
		txyEmojiMap.put("$^wl^",  context.getResources().getDrawable(R.drawable.zb_emoji_88));
		txyEmojiMap.put("$^lh^",  context.getResources().getDrawable(R.drawable.zb_emoji_3));
		txyEmojiMap.put("$^yw^",  context.getResources().getDrawable(R.drawable.zb_emoji_35));
		txyEmojiMap.put("$^qm^",  context.getResources().getDrawable(R.drawable.zb_emoji_49));
		txyEmojiMap.put("$^xh^",  context.getResources().getDrawable(R.drawable.zb_emoji_9));
		txyEmojiMap.put("$^dx^",  context.getResources().getDrawable(R.drawable.zb_emoji_58));
		txyEmojiMap.put("$^lw^",  context.getResources().getDrawable(R.drawable.zb_emoji_75));
		txyEmojiMap.put("$^tk^",  context.getResources().getDrawable(R.drawable.zb_brow_tkl));
		txyEmojiMap.put("$^tm^",  context.getResources().getDrawable(R.drawable.zb_brow_tml));
		txyEmojiMap.put("$^zt^",  context.getResources().getDrawable(R.drawable.zb_emoji_65));
		txyEmojiMap.put("$^fd^",  context.getResources().getDrawable(R.drawable.zb_emoji_93));
		txyEmojiMap.put("$^gz^",  context.getResources().getDrawable(R.drawable.zb_brow_gz));
		txyEmojiMap.put("$^sk^",  context.getResources().getDrawable(R.drawable.zb_emoji_131));
		
	}
	/**
	 * Edits the given builder in place and returns that same builder. Codes that PATTERN matches
	 * but that have no table entry stay as plain text.
	 */
	public static SpannableStringBuilder getEmotionContent(SpannableStringBuilder spannableString) {

		Matcher matcher = PATTERN.matcher(spannableString);
		while (matcher.find()) {
			String emoji = matcher.group();
			int start = matcher.start();
			if (txyEmojiMap.get(matcher.group()) != null) {
				// Sets 50×50 bounds on the shared table Drawable each time it is matched.
				txyEmojiMap.get(matcher.group()).setBounds(0, 0, 50, 50);
				spannableString.setSpan(new EmojiSpan(txyEmojiMap.get(matcher.group()),0), start, start + emoji.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
