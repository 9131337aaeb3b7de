/*
 * Turns chat text containing emoji tokens of the form (#name) into spannables with inline images,
 * using an emoji list cached as JSON in shared preferences. fetchEmojiList pulls the list from the
 * server, points each item's native_url at the local emoji directory, saves it, and starts
 * HttpDownFaceSevice to download the image files. loadEmojiPages reads that cache and cuts it into
 * pages of 20 plus a delete entry, held in the static emojiPages. Both build methods fill those
 * pages lazily and look tokens up in them.
 */
package com.pelmetro.livevideo.emoji;

import com.live.viewer.model.EmojiInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pelmetro.livevideo.LiveManager;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.EmojiResponse;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.SharedPrefsHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {
    /**
     * Static, shared by all callers and not synchronized; each page holds 21 entries (see
     * getPage). It stays empty while the cache is empty, so the build methods retry loading on
     * every call until data is saved.
     */
    public static List<ArrayList<EmojiInfo>> emojiPages = new ArrayList<>();
    /**
     * Matches a token such as (#smile): an opening parenthesis and #, one or more ASCII letters,
     * digits or characters in the given CJK range, then a closing parenthesis.
     */
    final static Pattern EMOJI_PATTERN = Pattern.compile("\\(#[a-zA-Z0-9一-龥]+\\)");

    public static void loadEmojiPages() {
        // Cleared first so a reload replaces the pages rather than appending; with no usable cache
        // the list is left empty.
        emojiPages.clear();
        com.live.viewer.model.EmojiResponse rootNode = loadCachedEmojiList();
        if (rootNode != null && rootNode.face != null && rootNode.face.size() > 0) {
            ArrayList<EmojiInfo> fullList = rootNode.face;
            // Page count is rounded up: 45 emojis give 45/20 = 2.25, so 3 pages, the last holding
            // 5 real items.
            double temp = fullList.size() * 1.0 / 20;
            int totalPages = (int) Math.ceil(temp);
            for (int i = 0; i < totalPages; i++) {
                emojiPages.add(getPage(i, fullList));
            }
        }
    }

    /**
     * Returns a mutable builder over text where each token with a matching emoji gets an EmojiSpan
     * sized maxIcon by maxIcon pixels and raised by alignmentOffset; unmatched tokens stay as
     * plain text.
     */
    public static SpannableStringBuilder buildSpannable(Context context, String text, int maxIcon, int
            alignmentOffset) {

        if (emojiPages.size() == 0) {
            loadEmojiPages();
        }
        SpannableStringBuilder spannableStrBuilder = new SpannableStringBuilder(text);
        Matcher matcher = EMOJI_PATTERN.matcher(spannableStrBuilder);
        while (matcher.find()) {
            Drawable drawable = null;
            String emojiTemplateName = matcher.group();
            int start = matcher.start();
            int end = start + emojiTemplateName.length();
            // Every page and item is scanned without stopping at a hit, so when several entries
            // share a name the last one wins.
            for (int i = 0; i < emojiPages.size(); i++) {
                ArrayList<EmojiInfo> emojiItems = emojiPages.get(i);
                if (emojiItems != null && emojiItems.size() > 0) {
                    for (int m = 0; m < emojiItems.size(); m++) {
                        if (emojiTemplateName.equals("(#" + emojiItems.get(m).name + ")")) {
                            // native items load a drawable resource by name from the app package;
                            // a name that is not found yields id 0 and no image.
                            if ("native".equals(emojiItems.get(m).imgtype)) {
                                String drawableName = emojiItems.get(m).drawable;
                                if (!CommonUtils.isEmpty(drawableName)) {
                                    int resId = context.getResources()
                                            .getIdentifier(drawableName, "drawable", context.getPackageName());
                                    if (resId != 0) {
                                        drawable = context.getResources().getDrawable(resId);
                                    }
                                }

                            } else if ("still".equals(emojiItems.get(m).imgtype)) {
                                // still items decode the downloaded file at native_url;
                                // BitmapFactory.decodeFile returns null when the file is missing
                                // or cannot be decoded.
                                Bitmap bitmap = BitmapFactory.decodeFile(emojiItems.get(m).native_url);
                                BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                                drawable = bd;
                            }
                        }
                    }
                }
            }
            // A token with no usable image is skipped and left as text.
            if (drawable == null) {
                continue;
            }
            if (drawable != null) {
                int width = maxIcon;
                // Bounds start at 0, so EmojiSpan.getSize, which returns rect.right, reports a
                // width of maxIcon.
                drawable.setBounds(0, 0, width, width);
                ImageSpan span = new EmojiSpan(drawable, alignmentOffset);
                // Exclusive-exclusive: text typed at either edge of the token is not pulled into
                // the span.
                spannableStrBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStrBuilder;
    }

    /**
     * Same lookup as buildSpannable, but spans a SpannableString instead of a builder; changes to
     * the matching must be made in both.
     */
    public static SpannableString buildSpannableString(Context context, String text, int maxIcon, int
            alignmentOffset) {

        if (emojiPages.size() == 0) {
            loadEmojiPages();
        }
        SpannableString spannableStr = new SpannableString(text);
        Matcher matcher = EMOJI_PATTERN.matcher(spannableStr);
        while (matcher.find()) {
            Drawable drawable = null;
            String emojiTemplateName = matcher.group();
            int start = matcher.start();
            int end = start + emojiTemplateName.length();
            for (int i = 0; i < emojiPages.size(); i++) {
                ArrayList<EmojiInfo> emojiItems = emojiPages.get(i);
                if (emojiItems != null && emojiItems.size() > 0) {
                    for (int m = 0; m < emojiItems.size(); m++) {
                        if (emojiTemplateName.equals("(#" + emojiItems.get(m).name + ")")) {
                            if ("native".equals(emojiItems.get(m).imgtype)) {
                                String drawableName = emojiItems.get(m).drawable;
                                if (!CommonUtils.isEmpty(drawableName)) {
                                    int resId = context.getResources()
                                            .getIdentifier(drawableName, "drawable", context.getPackageName());
                                    if (resId != 0) {
                                        drawable = context.getResources().getDrawable(resId);
                                    }
                                }

                            } else if ("still".equals(emojiItems.get(m).imgtype)) {
                                Bitmap bitmap = BitmapFactory.decodeFile(emojiItems.get(m).native_url);
                                BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
                                drawable = bd;
                            }
                        }
                    }
                }
            }
            if (drawable == null) {
                continue;
            }
            if (drawable != null) {
                int width = maxIcon;
                drawable.setBounds(0, 0, width, width);
                ImageSpan span = new EmojiSpan(drawable, alignmentOffset);
                spannableStr.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStr;
    }

    /**
     * Returns the given page as 21 entries: up to 20 emojis from the full list, empty EmojiInfo
     * fillers up to 20, then a delete entry.
     */
    private static ArrayList<EmojiInfo> getPage(int page, ArrayList<EmojiInfo> emojiFullList) {
        // logic for select few icons from emojiFullList as per page
        int iconPerPage = 20;
        // For page 2 of 45 items, to = 60 is clamped to 45 and the sublist covers indexes 40 to
        // 44.
        int to = (page + 1) * iconPerPage;
        if (to > emojiFullList.size()) {
            to = emojiFullList.size();
        }
        ArrayList<EmojiInfo> smileysToReturn = new ArrayList<>();
        smileysToReturn.addAll(emojiFullList.subList(iconPerPage * page, to));

        if (smileysToReturn.size() < 20) {
            for (int i = smileysToReturn.size(); i < 20; i++) {
                smileysToReturn.add(new EmojiInfo());
            }
        }

        // A slice never exceeds 20 items and is padded to exactly 20, so this branch runs for
        // every page.
        if (smileysToReturn.size() == 20) {
            EmojiInfo delItem = new EmojiInfo();
            delItem.filename = "live_emojiitemdelete";
            delItem.imgtype = "native";
            delItem.name = "删除";
            smileysToReturn.add(delItem);
        }

        return smileysToReturn;
    }

    /**
     * 拉取表情接口
     */
    public static void fetchEmojiList(Context context) {
        // Requests the list with messagename getFaceXMLForApp; on failure nothing happens, so the
        // previous cache stays in place.
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "getFaceXMLForApp");
        HttpClient2.getInstance().getWithClass("txylive", params, EmojiResponse.class,
                new HttpClient2.HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        EmojiResponse emojiResponse = (EmojiResponse) result;
                        if (emojiResponse != null && emojiResponse.root != null) {
                            com.live.viewer.model.EmojiResponse rootNode = emojiResponse.root;
                            if (rootNode.face != null && rootNode.face.size() > 0) {
//                                            保存
                                for (EmojiInfo ei : rootNode.face) {
                                    // native_url is set before saving, so the cached list already
                                    // points at where the download service writes each file (emoji
                                    // dir plus filename).
                                    ei.native_url = getEmojiDir() + "/" + ei.filename;
                                }
                                // Saves before starting downloads; emojiPages is not rebuilt here
                                // and changes only when loadEmojiPages runs again.
                                saveEmojiList(rootNode);

//                                        download face
                                Intent intent = new Intent(context, HttpDownFaceSevice.class);
                                // Sent as a Serializable ArrayList, so EmojiInfo has to be
                                // serializable.
                                intent.putExtra("emojiList", rootNode.face);
                                context.startService(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure2() {

                    }
                });
    }

    /**
     * Stores the whole response as one Gson JSON string under a fixed preferences name and key,
     * overwriting the previous list.
     */
    public static void saveEmojiList(com.live.viewer.model.EmojiResponse emojiList) {
        String jsonText = new Gson().toJson(emojiList);
        SharedPrefsHelper ph = new SharedPrefsHelper(LiveManager.getInstance().getContext());
        ph.saveString("EmojiListShareName", "EmojiListShareKey", jsonText);
    }

    /**
     * Returns the parsed cache, or null when nothing is stored or the stored list has no face
     * entries.
     */
    public static com.live.viewer.model.EmojiResponse loadCachedEmojiList() {
        SharedPrefsHelper ph = new SharedPrefsHelper(LiveManager.getInstance().getContext());
        String json = ph.getString("EmojiListShareName", "EmojiListShareKey");
        if (!CommonUtils.isEmpty(json)) {
            com.live.viewer.model.EmojiResponse rootNode = new Gson().fromJson(json, com.live.viewer.model.EmojiResponse.class);
            if (rootNode != null && rootNode.face != null && rootNode.face.size() > 0) {
                return rootNode;
            }
        }
        return null;
    }

    public static String getEmojiDir() {
        return CommonUtils.getDirectoryPath("/live/res/emojiface");
    }

    /**
     * Returns true on the first call and whenever at least 604800000 ms (7 days) have passed since
     * the stored time, and in both cases resets the stored time to now; a true answer comes once
     * per period, so the caller must act on it.
     */
    public static boolean needsWeeklyRefresh(Context context) {
        SharedPreferences sp = context.getSharedPreferences("week", Context.MODE_PRIVATE);
        long time = sp.getLong("time", 0);
        SharedPreferences.Editor ed = sp.edit();
        if (time == 0) {
            ed.clear();
            ed.putLong("time", System.currentTimeMillis());
            ed.commit();//default is fresh
            return true;
        } else if ((System.currentTimeMillis() - time) >= 604800000L) {
            ed.clear();
            ed.putLong("time", System.currentTimeMillis());
            ed.commit();
            return true;
        }
        return false;
    }

    /**
     * check whether the cached emojiList is empty
     *
     * @return boolean
     */
    public static boolean isEmojiListEmpty() {
        // Reads and parses the full cached JSON on each call.
        com.live.viewer.model.EmojiResponse rootNode = loadCachedEmojiList();
        if (rootNode != null && rootNode.face != null && rootNode.face.size() > 0) {
            return false;
        } else {
            return true;
        }
    }

}
