/*
 * Turns the emoji catalog fetched from the server into pickable pages and renders "(#name)" tokens
 * as images. fetchEmojiList requests the catalog, points each entry's native_url at the local
 * emoji directory, caches the catalog as JSON in preferences and starts HttpDownFaceSevice to
 * fetch the files. loadEmojiPages rebuilds the shared emojiPages from that cache. insertEmoji and
 * the two span builders then search those pages by name. Entries of imgtype native come from app
 * drawables, and still entries come from downloaded files.
 */
package com.live.viewer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;
import com.google.gson.Gson;
import com.live.viewer.model.EmojiInfo;
import com.live.viewer.model.EmojiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

    /**
     * Shared by the picker and the text builders, and empty until loadEmojiPages runs. Each page
     * holds 21 entries: up to 20 emojis, blank padding, and the delete key last.
     */
    public static List<ArrayList<EmojiInfo>> emojiPages = new ArrayList<>();

    public static void loadEmojiPages(){
        // Clearing first means a missing or empty cache leaves no pages rather than stale ones.
        emojiPages.clear();
        EmojiResponse emojiResponse=loadCachedEmojiList();
        if (emojiResponse != null && emojiResponse.face != null && emojiResponse.face.size() > 0) {
            // Rounds up so a partial last page is kept: 45 emojis give ceil(2.25) = 3 pages.
            int pageCount = (int) Math.ceil(emojiResponse.face.size() * 1.0 / 20);
            for (int i = 0; i < pageCount; i++) {
                emojiPages.add(EmojiManager.getEmojiPage(i,emojiResponse.face));
            }
        }

    }

    /**
     * Does nothing when the name is empty or no pages are loaded. Unlike the builders, this method
     * never loads the pages itself, so loadEmojiPages must have run first.
     */
    public static void insertEmoji(Context context, EditText editText, String name, int width) {
        if (StringUtils2.isEmpty(name) || emojiPages.size() == 0) {
            return;
        }
        Bitmap imagebitmap = null;
        // The scan does not stop at the first match, so if a name repeats, the last matching
        // entry's bitmap is used.
        for (int i = 0; i < emojiPages.size(); i++) {
            ArrayList<EmojiInfo> infolist =  emojiPages.get(i);
            if (infolist != null && infolist.size() > 0) {
                for (int j = 0; j < infolist.size(); j++) {
                    if (name.equals(infolist.get(j).name)) {
                        if ("native".equals(infolist.get(j).imgtype)) {
                            // The delete key is the native entry with this filename, and it edits
                            // the text instead of inserting an image. With the cursor at position
                            // 0 it deletes nothing and, because imagebitmap stays null, inserts
                            // nothing.
                            if ("live_emojiitemdelete".equals(infolist.get(j).filename)) {
                                //删除表情
                                int start =editText.getSelectionStart();//获取光标的位置
                                String editcontent = editText.getText().toString();
                                if (start > 0) {
                                    int iend = start - 1;//表情以“(#名称)”插入，结尾为“)”时整段删除
                                    // substring(iend, start) is the character just before the
                                    // cursor, and lastIndexOf searches back from it. Example:
                                    // "hi(#smile)" with the cursor at 10 deletes 2..10 and leaves
                                    // "hi".
                                    if(")".equals(editcontent.substring(iend, start))
                                            && editcontent.lastIndexOf("(", iend)!= -1){
                                        iend = editcontent.lastIndexOf("(", iend);
                                        editText.getText().delete(iend,start);
                                    }else{
                                        // Any other preceding character, or a ")" with no "("
                                        // before it, removes just that one character.
                                        editText.getText().delete(iend,start);
                                    }
                                    return;
                                }
                            } else {
                                String drawpng = infolist.get(j).drawable;
                                if (!StringUtils2.isEmpty(drawpng)) {
                                    // getIdentifier finds the drawable by resource name in this
                                    // app's package. Width is used for both sides, so the image is
                                    // scaled to a square.
                                    int id = context.getResources().getIdentifier(drawpng, "drawable", context.getPackageName());
                                    imagebitmap = BitmapFactory.decodeResource(context.getResources(), id);
                                    imagebitmap = Bitmap.createScaledBitmap(imagebitmap, width, width, false);
                                }
                            }
                        } else if ("still".equals(infolist.get(j).imgtype)) {
                            // Reads the file that the download service saved for this entry. If
                            // the file is absent or cannot be decoded, the bitmap is null and this
                            // entry inserts nothing.
                            imagebitmap = BitmapFactory.decodeFile(infolist.get(j).native_url);
                            if (imagebitmap != null) {
                                imagebitmap = Bitmap.createScaledBitmap(imagebitmap, width, width, false);
                            }

                        }
                    }
                }
            }
        }
        if (imagebitmap != null) {
            ImageSpan span = new ImageSpan(context, imagebitmap);
            // The span covers the whole "(#name)" text, so the editor shows one image while
            // getText() still holds the token that the builders and the delete key parse.
            String iconTxt = "(#" + name + ")";
            SpannableString ss = new SpannableString(iconTxt);
            ss.setSpan(span, 0, iconTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.append(ss);
        }
    }

    /**
     * Loads the pages on first use. It then covers each "(#name)" token whose name matches a
     * catalog entry with an EmojiSpan that is faceSize square and raised by verticalOffset.
     * Unknown tokens stay as plain text, and the result is a builder that callers can keep
     * editing.
     */
    public static SpannableStringBuilder buildSpannableText(Context context, String text,int faceSize,int verticalOffset) {
        if (emojiPages.size() == 0) {
            loadEmojiPages();
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        Matcher matcher = emojiPattern.matcher(spannableString);

        // Each token is compared against every entry on every page. A name matching several
        // entries takes the last one's drawable.
        while (matcher.find()) {
            String token = matcher.group();
            int tokenStart = matcher.start();
            Drawable imagedrawable = null;
            for (int i = 0; i < emojiPages.size(); i++) {
                ArrayList<EmojiInfo> infolist = emojiPages.get(i);
                if (infolist != null && infolist.size() > 0) {
                    for (int j = 0; j < infolist.size(); j++) {
                        if (token.equals("(#" + infolist.get(j).name + ")")) {
                            if ("native".equals(infolist.get(j).imgtype)) {
                                String drawpng = infolist.get(j).drawable;
                                if (!StringUtils2.isEmpty(drawpng)) {
                                    int id = context.getResources().getIdentifier(drawpng, "drawable", context.getPackageName());
                                    imagedrawable = context.getResources().getDrawable(id);

                                }
                            } else if ("still".equals(infolist.get(j).imgtype)) {
                                Bitmap bitmap = BitmapFactory.decodeFile(infolist.get(j).native_url);
                                imagedrawable = new BitmapDrawable(context.getResources(), bitmap);

                            }
                        }
                    }
                }
            }
            if (imagedrawable != null) {
                if (imagedrawable != null) {
                    // ImageSpan measures with the drawable's bounds, so setting them here fixes
                    // the emoji at faceSize by faceSize.
                    imagedrawable.setBounds(0, 0, faceSize, faceSize);
                    spannableString.setSpan(new EmojiSpan(imagedrawable,verticalOffset), tokenStart, tokenStart + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * Does the same token replacement as buildSpannableText, but on a SpannableString, whose
     * characters cannot be changed after building.
     */
    public static SpannableString buildSpannableString(Context context, String text,int faceSize,int verticalOffset) {
        if (emojiPages.size() == 0) {
            loadEmojiPages();
        }
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = emojiPattern.matcher(spannableString);

        while (matcher.find()) {
            String token = matcher.group();
            int tokenStart = matcher.start();
            Drawable imagedrawable = null;
            for (int i = 0; i < emojiPages.size(); i++) {
                ArrayList<EmojiInfo> infolist = emojiPages.get(i);
                if (infolist != null && infolist.size() > 0) {
                    for (int j = 0; j < infolist.size(); j++) {
                        if (token.equals("(#" + infolist.get(j).name + ")")) {
                            if ("native".equals(infolist.get(j).imgtype)) {
                                String drawpng = infolist.get(j).drawable;
                                if (!StringUtils2.isEmpty(drawpng)) {
                                    int id = context.getResources().getIdentifier(drawpng, "drawable", context.getPackageName());
                                    imagedrawable = context.getResources().getDrawable(id);

                                }
                            } else if ("still".equals(infolist.get(j).imgtype)) {
                                Bitmap bitmap = BitmapFactory.decodeFile(infolist.get(j).native_url);
                                imagedrawable = new BitmapDrawable(context.getResources(), bitmap);

                            }
                        }
                    }
                }
            }
            if (imagedrawable != null) {
                if (imagedrawable != null) {
                    imagedrawable.setBounds(0, 0, faceSize, faceSize);
                    spannableString.setSpan(new EmojiSpan(imagedrawable,verticalOffset), tokenStart, tokenStart + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    final static Pattern emojiPattern = Pattern.compile("\\(#[a-zA-Z0-9\u4e00-\u9fa5]+\\)");

    /**
     * Copies entries 20*page up to 20*page+20, pads a short page with blank EmojiInfo objects and
     * appends the delete key. For example, with 45 emojis, page 2 copies entries 40–44, adds 15
     * blanks, then the delete key. The page must be below the page count, or subList throws.
     */
    private static ArrayList<EmojiInfo> getEmojiPage(int page,ArrayList<EmojiInfo> faceList) {
        int end = Math.min(20 * page + 20, faceList.size());
        ArrayList<EmojiInfo> datas = new ArrayList<EmojiInfo>();
        datas.addAll(faceList.subList(20 * page, end));

        if (datas.size() < 20) {
            for (int i = datas.size(); i < 20; i++) {
                EmojiInfo tmpEmoji = new EmojiInfo();
                datas.add(tmpEmoji);
            }
        }
        // This is true after the padding above, so every page ends with the delete key as its 21st
        // entry.
        if (datas.size() == 20) {
            EmojiInfo tmpEmoji = new EmojiInfo();
            tmpEmoji.filename = "live_emojiitemdelete";
            tmpEmoji.imgtype = "native";
            tmpEmoji.name = "删除";
            datas.add(tmpEmoji);
        }
        return datas;
    }

    /**
     * 向服务器发起拉取表情包的列表
     * @param context
     */
    public static void fetchEmojiList(final Context context){
        // The request is asynchronous, and the outcome arrives only through the callback below.
        // When no usable list comes back, the callback broadcasts the failed action.
        HashMap<String, String> map = new HashMap<>();
        map.put("messagename", "getFaceXMLForApp");
        HttpUtils.getInstance().requestObject("sf2014.jsp", map, EmojiResponse.class, false, new ResponseCallback<EmojiResponse>() {
            @Override
            public void onStart() {
                // HttpUtils calls onStart when the request fails
                context.sendBroadcast(new Intent("com.pelmetro.app.emoji.loademoji.failed"));
            }

            @Override
            public void onSuccess(EmojiResponse result) {

                if (result != null && result.face != null && result.face.size() > 0) {
                    for (EmojiInfo info : result.face) {
                        // native_url is set before caching, so both the saved JSON and the
                        // download service carry the local path each file will be written to.
                        info.native_url = getEmojiDir() + "/" + info.filename;
                    }
                    // The catalog is cached before any file is downloaded, so loadEmojiPages can
                    // page it while still images are not yet on disk.
                    saveEmojiList(result);
                    //启动表情下载服务
                    Intent service = new Intent(context,
                            HttpDownFaceSevice.class);
                    // The list reaches the service as a Serializable extra, which onHandleIntent
                    // casts back to ArrayList<EmojiInfo>.
                    service.putExtra("emojiList", result.face);
                    context.startService(service);
                } else {
                    context.sendBroadcast(new Intent("com.pelmetro.app.emoji.loademoji.failed"));
                }
            }
        });
    }

    /**
     * Serializes the whole response with Gson and overwrites the single cached copy under a fixed
     * preference name and key.
     */
    public static void saveEmojiList(EmojiResponse list){

        Gson gson = new Gson();
        String json = gson.toJson(list);
        PreferenceHelper spUtil = new PreferenceHelper(BaseApplication.getInstance().getApplicationContext());
        spUtil.replaceString("EmojiListShareName", "EmojiListShareKey", json);

    }

    /**
     * Returns the cached response only when it parses to at least one emoji. Otherwise it returns
     * null, which loadEmojiPages and isEmojiListEmpty both treat as having no catalog.
     */
    public static EmojiResponse loadCachedEmojiList(){
        PreferenceHelper spUtil =new PreferenceHelper(BaseApplication.getInstance().getApplicationContext());
        String emojiListCache= spUtil.getString("EmojiListShareName","EmojiListShareKey");
        if(!StringUtils2.isEmpty(emojiListCache)){
            Gson gson = new Gson();
            EmojiResponse emojiResponse= gson.fromJson(emojiListCache, EmojiResponse.class);
            if (emojiResponse != null &&
                    emojiResponse.face != null && emojiResponse.face.size() > 0) {
                return emojiResponse;
            }
        }
        return null;
    }

    /**
     * fetchEmojiList builds native_url from this folder, and the download service writes its files
     * into it.
     */
    public static String getEmojiDir() {
        String path = "/live/res/emojiface";

        return AppUtils.getAppDirPath(path);

    }

    /**
     * Returns true on the first call and then at most once every seven days. It stores the current
     * time whenever it returns true, so the next week starts from that call.
     */
    public static boolean isWeeklyRefreshDue(Context context){

        SharedPreferences sp = context.getSharedPreferences("week", Context.MODE_PRIVATE);
        long savedTime = sp.getLong("time", 0);
        SharedPreferences.Editor edit = sp.edit();

        if (savedTime == 0) {
            //表示第一次调
            edit.clear();
            edit.putLong("time", System.currentTimeMillis());
            edit.commit();
            return true;
        }else if(System.currentTimeMillis()-savedTime>=1000 * 60 * 60 * 24 * 7){
            edit.clear();
            edit.putLong("time", System.currentTimeMillis());
            edit.commit();
            return true;
        }
        return false;

    }

    /**
     * Re-reads and parses the cached JSON on each call instead of checking emojiPages.
     */
    public static boolean isEmojiListEmpty(){
        EmojiResponse emojiResponse= loadCachedEmojiList();
        if(emojiResponse==null||emojiResponse.face==null||emojiResponse.face.size()<=0){
            return true;
        }

        return false;
    }
    
}
