/*
 * Fetches a parsed summary of a URL on a background thread, then opens the forwarding screen with
 * a chat message carrying that URL. doInBackground asks ChatHttp for the "parserHtml" parse of the
 * URL, decodes the reply with Gson into ParsedURLInfo, and rebuilds a small JSON string from its
 * title, pic and desc. onPostExecute puts that string, or null, into a new IMChat and starts
 * IMTransmitActivity with it.
 */
package com.im.kernel.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.manager.request.ChatHttp;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.IMTransmitActivity;

import java.lang.ref.WeakReference;

public class TransmitParsedURLInfoTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so the pending task does not keep the activity alive; a collected activity is
     * skipped in onPostExecute.
     */
    WeakReference<Activity> reference;
    String url;

    public TransmitParsedURLInfoTask(Activity activity, String url) {
        super();
        this.reference = new WeakReference<>(activity);
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        String content = null;
        try {
            String url = ChatHttp.doGetParsedURL("parserHtml", this.url);
            if (url != null) {
                Gson gson = new Gson();
                ParsedURLInfo info = gson.fromJson(url, ParsedURLInfo.class);
                // The summary is built only when at least one of title, pic or desc is non-empty;
                // otherwise content stays null and the chat is forwarded without msgContent.
                if (info != null
                        && (!IMStringUtils.isNullOrEmpty(info.title) || !IMStringUtils.isNullOrEmpty(info.pic) || !IMStringUtils.isNullOrEmpty(info.desc))) {
                    String title = info.title;
                    if (IMStringUtils.isNullOrEmpty(title)) {
                        title = "";
                    }
                    String pic = info.pic;
                    if (IMStringUtils.isNullOrEmpty(pic)) {
                        pic = "";
                    }
                    String desc = info.desc;
                    if (IMStringUtils.isNullOrEmpty(desc)) {
                        desc = "";
                    }
                    // Missing fields become empty strings so all three keys are always present,
                    // e.g. only a title "News" gives {"title":"News","pic":"","desc":""}.
                    content = "{\"title\":\"" + title + "\",\"pic\":\"" + pic + "\",\"desc\":\"" + desc + "\"}";
                }
            }
        } catch (Exception e) {
            // A network or parse failure leaves content null, and the forward still happens in
            // onPostExecute.
            e.printStackTrace();
        }
        return content;
    }

    @Override
    protected void onPostExecute(String msgContent) {
        super.onPostExecute(msgContent);
        Activity activity = reference.get();
        // Nothing is started for a finishing or collected activity.
        if (activity != null && !activity.isFinishing()) {
            IMChat chat = new IMChat();
            chat.command = "chat";
            chat.message = this.url;
            chat.msgContent = msgContent;
            Intent intent = new Intent(activity, IMTransmitActivity.class);
            intent.putExtra("chat", chat);
            activity.startActivity(intent);
        }
    }
}
