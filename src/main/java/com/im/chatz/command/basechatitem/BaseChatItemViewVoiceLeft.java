/*
 * Binds one voice message shown on the left of a chat list. initView inflates the layout and
 * applies skin colours and drawables, then initData runs the shared setup, sets the duration label
 * and bubble width, shows or hides the recognition text, and wires playback. The bubble animation
 * and the click handler both read chat.playState, while starting and stopping playback goes
 * through chatItemInterface. If no local audio file exists, the first part of chat.message is
 * downloaded and the saved path is written to chat.dataname and the database. Click and long-press
 * listeners are only attached while ChatManager reports a logged-in user.
 */
package com.im.chatz.command.basechatitem;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.chatz.command.popupitem.BasePopupItem;
import com.im.chatz.command.popupitem.VoiceRecognitionPopupItem;
import com.im.core.entity.IMChat;
import com.im.core.entity.VoiceTranslateEntity;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatItemInterface;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.IMProgressBar;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音聊天item
 */
public class BaseChatItemViewVoiceLeft extends BaseChatItemView {

    /** 语音聊天 */
    private LinearLayout ll_chat_list_voice;

    /**
     * Holds the duration as the number followed by two apostrophes, for example 12''.
     */
    private TextView tv_chat_list_voice_time;

    /**
     * Shows the static voice icon from initView until handle swaps in the animated drawable.
     */
    private ImageView iv_chat_list_voice;

    /**
     * Carries the skin's bubble background; dealVoiceBar sets its width from the duration.
     */
    private LinearLayout ll_chat_list_voice_play;

    /**
     * Unread marker; dealVoiceBar only updates it when isComMsg is 1.
     */
    private ImageView iv_chat_voice_unread;


    /** 语音识别 */
    private View rl_voice_recognition;

    /**
     * Holds the recognised text and is shown only once messageInfos parses with non-empty content.
     */
    private View rl_recognition_content;

    /**
     * Spinner shown while messageInfos is still empty.
     */
    private IMProgressBar pb_recognition;

    private TextView tv_recognition;



    @Override
    public void initData(final IMChat chat, final int position, List<IMChat> listData) {
        // The true flag matches the true passed to showPopWindow below; the right-hand item passes
        // false in both places.
        super.initCommenData(chat, position, listData, true);
        dealVoiceBar(chat);
        dealVoiceRecognition(chat);
        handle(chat, position);
    }

    public BaseChatItemViewVoiceLeft(Context context, ChatItemInterface chatItemInterface) {
        super(context, chatItemInterface);
    }

    @Override
    public void initView() {
        // Inflation must come first, because every findViewById below looks inside the inflated
        // layout.
        getLayoutInflater().inflate(R.layout.zxchat_discut_voice_left, this, true);

        super.initCommenView();
        ll_chat_list_voice = (LinearLayout) findViewById(R.id.ll_chat_list_voice);
        tv_chat_list_voice_time = (TextView) findViewById(R.id.tv_chat_list_voice_time_left);
        // parseColor throws IllegalArgumentException if the skin returns a string that is not a
        // valid colour.
        tv_chat_list_voice_time.setTextColor(android.graphics.Color.parseColor(ChatManager.getInstance()
                .getSkin().getSkinChatActivity().leftChatBubbleTextColor()));

        iv_chat_list_voice = (ImageView) findViewById(R.id.iv_chat_list_voice);
        iv_chat_list_voice.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .leftChatBubbleVoiceResId());

        ll_chat_list_voice_play = (LinearLayout) findViewById(R.id.ll_chat_list_voice_play);
        ll_chat_list_voice_play.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .leftChatBubbleBgResId());

        iv_chat_voice_unread = (ImageView) findViewById(R.id.iv_chat_voice_unread);

        rl_voice_recognition = (View) findViewById(R.id.rl_voice_recognition);
        rl_recognition_content = (View) findViewById(R.id.rl_recognition_content);
        pb_recognition = (IMProgressBar) findViewById(R.id.pb_recognition);
        tv_recognition = (TextView) findViewById(R.id.tv_recognition);
    }

    private void handle(final IMChat chat, final int position) {
        // 播放声音 动画
        iv_chat_list_voice.setClickable(false);
        // The cast in the runnable below relies on this skin resource being an AnimationDrawable.
        iv_chat_list_voice.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity()
                .leftChatBubbleVoiceAnimResId());
        // The runnable reads chat.playState when it runs 50 ms later, so a state change in that
        // window is what decides start or stop.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_chat_list_voice.getDrawable();
                // The click handler also treats 1 as playing, so the animation and the click agree
                // on the state.
                if (chat.playState == 1) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            }
        }, 50);

        // 本地文件不存在时下载
        if (IMStringUtils.isNullOrEmpty(chat.dataname)) {
            // A download starts when dataname is null or empty, or when the stored path no longer
            // exists. Each bind repeats the check, so a row can start another download before an
            // earlier one has called back.
            downloadVoice(chat);
        } else {
            File file = new File(chat.dataname);
            if (!file.exists()) {
                downloadVoice(chat);
            }
        }

        // When no user is logged in, neither listener is attached here.
        if (ChatManager.getInstance().isLogin()) {
            ll_chat_list_voice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (chat.playState == 1) {
                        chatItemInterface.mediaPlayStop(chat, position);
                    } else {
                        chatItemInterface.mediaPlayStart(chat, position);
                    }
                }
            });

            ll_chat_list_voice.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The list may end up empty; showPopWindow is called with it either way.
                    ArrayList<BasePopupItem> items = new ArrayList<BasePopupItem>();
                    // Recognition is offered only when falg is "1" and the recognition text is not
                    // already shown.
                    if ("1".equals(chat.falg) && !chat.showVoiceRecognitionInfo)
                        items.add(new VoiceRecognitionPopupItem(chat, chatItemInterface));
                    showPopWindow(chat, items, true, ll_chat_list_voice);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    /** 下载语音内容 */
    private void downloadVoice(final IMChat chat) {
        // Without an SD card nothing is fetched and dataname stays unset, so the next bind tries
        // again.
        if (Tools.hasSdcard()) {
            FilePostDown downImage = new FilePostDown(new FileBackDataI() {
                @Override
                public void onPostBack(String path, boolean isSuccess) {
                    // The returned path is stored and saved under messagekey only when isSuccess is
                    // true. Later binds then find the file.
                    if (isSuccess) {
                        chat.dataname = path;
                        // 存入数据库
                        ChatManager.getInstance().getChatDbManager()
                                .updateColum(chat.messagekey, "dataname", chat.dataname);
                    }
                }
            });

            // A new file name is created on every call, so repeated downloads write to separate
            // files.
            String fileName = ChatFileCacheManager.getInstance().createVoiceFile();
            String filePath = ChatFileCacheManager.getInstance().getVoicePath() + File.separator;
            File fileDir = new File(filePath);
            if (!fileDir.exists()) {
                // The mkdirs result is not checked; a failure only shows up in the download
                // itself.
                fileDir.mkdirs();
            }
            // The source is the text before the first ';' of the message. For example, "a;b;c"
            // yields "a".
            downImage.execute(chat.message.split(";")[0], filePath + fileName);
        }
    }

    /** 处理录音时长，阅读模式 */
    private void dealVoiceBar(IMChat chat) {
        // The unread marker is visible for any state other than "3" and invisible when the state
        // is "3".
        if (chat.isComMsg == 1) {
            if (!"3".equals(chat.state)) {
                iv_chat_voice_unread.setVisibility(View.VISIBLE);
            } else {
                iv_chat_voice_unread.setVisibility(View.INVISIBLE);
            }
        }
        // 防止解析失败报错
        int len = 0;
        try {
            String[] datas = com.im.core.utils.IMStringUtils.specialSplit(chat.message, ";");
            String len_s = "0";
            // Which field holds the duration depends on the field count. With four fields it is
            // index 1, with more than four it is index 2, and with fewer it stays "0". For
            // example, "u;15;x;y" gives 15.
            if (datas.length == 4) {
                len_s = datas[1];
            } else if (datas.length > 4) {
                len_s = datas[2];
            }
            // A non-numeric value or a null message throws, and the catch leaves len at 0.
            len = Integer.valueOf(len_s);
        } catch (Exception e) {

        }
        String leng = len + "''";
        tv_chat_list_voice_time.setText(leng);
        // The width in pixels grows by 3 per second over a base of 230, with no upper limit. For
        // example, 0 s gives 230 and 20 s gives 290.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(3 * len + 230,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_chat_list_voice_play.setLayoutParams(params);
    }

    /** 语音识别 */
    private void dealVoiceRecognition(IMChat chat) {
        if (chat.showVoiceRecognitionInfo) {
            rl_voice_recognition.setVisibility(View.VISIBLE);
            // Recognition has been requested but no result is stored yet, so only the spinner
            // shows.
            if (IMStringUtils.isNullOrEmpty(chat.messageInfos)) {// 请求刚开始
                pb_recognition.setVisibility(View.VISIBLE);
                rl_recognition_content.setVisibility(View.GONE);
            } else {
                try {
                    // The section is hidden when the parsed result is null, has empty
                    // voicecontent, or fails to parse.
                    VoiceTranslateEntity voiceTranslateInfo =
                            com.alibaba.fastjson.JSON.parseObject(chat.messageInfos, VoiceTranslateEntity.class);
                    if (voiceTranslateInfo != null
                            && !IMStringUtils.isNullOrEmpty(voiceTranslateInfo.voicecontent)) {
                        pb_recognition.setVisibility(View.GONE);
                        rl_recognition_content.setVisibility(View.VISIBLE);
                        tv_recognition.setText(voiceTranslateInfo.voicecontent);
                    } else {
                        rl_voice_recognition.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    rl_voice_recognition.setVisibility(View.GONE);
                }
            }
        } else {
            rl_voice_recognition.setVisibility(View.GONE);
        }
    }
}
