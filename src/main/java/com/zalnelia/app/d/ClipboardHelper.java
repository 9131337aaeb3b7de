/*
 * Reads and empties the system clipboard through the application context; RecommendLinkHandler
 * clears it after acting on a link.
 */
package com.zalnelia.app.d;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.zalnelia.app.ZalneLiaApp;

public class ClipboardHelper {

    public static String getClipboardText() {
        //从剪贴板获取数据
        ClipboardManager cmb = (ClipboardManager) ZalneLiaApp.getSelf().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when there is no clipboard service, no primary clip, or a clip with no items.
        if (cmb == null || !cmb.hasPrimaryClip() || cmb.getPrimaryClip().getItemCount() <= 0)	return "";

        //这里读取到的是剪贴板中的数据,读取到的有可能为null,可以根据实际情况进行处理
        String text = String.valueOf(cmb.getPrimaryClip().getItemAt(0).getText());
        // 判断读取到的是否为空
        if (!TextUtils.isEmpty(text)) return text;
        else return "";
    }

    public static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) ZalneLiaApp.getSelf().getSystemService(Context.CLIPBOARD_SERVICE);

        try {
            // setText("") leaves empty text on the clipboard; any exception is printed and
            // swallowed.
            clipboard.setPrimaryClip(clipboard.getPrimaryClip());
            clipboard.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
