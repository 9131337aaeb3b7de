/*
 * Live-room chat overlay with a list of chat rows and a one-line entry banner, fed by socket
 * messages that the caller passes to onSocketMessage. Call setHandler first: it opens the
 * WebSocketClient2 with that Handler and keeps the Handler for the 20-second heartbeat re-post. A
 * login answer with a token for the current user stores the chat token and starts the heartbeat.
 * While Constants2.isLiving, other logins queue up for the banner, and chat, gift, mute and kick
 * events are buffered and flushed into the adapter's list about a second after the first buffered
 * row. Gift modes 2 and 3 go to the ChatListener instead of the list.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.adapter.ChatAdapter;
import com.pelmetro.livevideo.gift.GiftInfo;
import com.pelmetro.livevideo.http.WebSocketClient2;
import com.pelmetro.livevideo.model.ChatMessage2;
import com.pelmetro.livevideo.model.LiveProject;
import com.pelmetro.livevideo.model.LoginResponse2;
import com.pelmetro.livevideo.model.StickerInfo;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.EmojiConversionUtils;
import com.pelmetro.livevideo.utils.GiftCache;
import com.pelmetro.livevideo.utils.LiveNodeHelper;
import com.pelmetro.livevideo.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SFChatView extends RelativeLayout {

    private final static HashMap<String, Timer> timers = new HashMap<>();
    private final static HashMap<String, TimerTask> timerTasks = new HashMap<>();

    private ListView listView;
    private TextView comeInText;
    /**
     * Backing list shared with ChatAdapter. After each flush it is capped to the newest 500 rows.
     */
    private List<ChatMessage2> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private View rootView;
    private ChatMessage2 targetMessage;
    private Handler handler;
    private ChatListener listener;

    private WebSocketClient2 socketClient = new WebSocketClient2();

    /**
     * Rows waiting for the next one-second flush. A non-empty buffer means a flush is already
     * scheduled, and the buffer keeps at most 300 rows, dropping the oldest.
     */
    private List<ChatMessage2> tempChatList = new ArrayList<>();
    /**
     * Entry notices waiting for the banner. comeInShowing is true from the start of a banner until
     * 1200 ms after its slide-in ends.
     */
    private List<ChatMessage2> comeInQueue = new ArrayList<>();
    private boolean comeInShowing;

    public SFChatView(Context context) {
        super(context);
        init(context);
    }

    public SFChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SFChatView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    public void setSFChatViewListener(ChatListener listener){
        this.listener = listener;
    }

    private void init(Context context){
        rootView = LayoutInflater.from(context).inflate(R.layout.zb_view_sfchat, null);
        listView = rootView.findViewById(R.id.lv_chat);
        comeInText = rootView.findViewById(R.id.tv_comein);
        addView(rootView);
        setupList(context);
    }

    private void setupList(Context context) {
        EmojiConversionUtils.INSTANCE.initTxyEmoji(context);

        adapter = new ChatAdapter(context, messages);
        listView.setAdapter(adapter);
        // A tap is reported only when the finger lifts at exactly the Y where it went down; any
        // vertical offset leaves the up event to the list. Returning true on ACTION_DOWN consumes
        // the down, so the ListView's own handling never receives it.
        listView.setOnTouchListener(new OnTouchListener() {
            float downY = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        float offsetY = Math.abs(event.getY() - downY);
                        if (offsetY == 0) {
                            if (listener != null) {
                                listener.onListTap();
                            }
                            return true;
                        }
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event except moves goes to the listener before normal dispatch, and the listener's
        // return value is ignored.
        if (ev.getAction() != MotionEvent.ACTION_MOVE && listener != null) {
            listener.onTouchEvent2(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 查找/移除指定的消息
     */
    public void removeMessage(String messageId){
        // The loop scans the whole list, so if several rows share the id, the last match is the
        // one removed.
        for(ChatMessage2 o : messages){
            if(messageId.equals(o.getId())) targetMessage = o;
        }

        if(targetMessage != null){
            messages.remove(targetMessage);
            adapter.notifyDataSetChanged();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        // Socket events arrive as messages on this Handler, and sendHeart re-posts to the same
        // Handler.
        socketClient.connect(handler);
    }

    /** The socket is open (handler message 1004): log in to the live room. */
    public void sendLogin() {
        socketClient.sendLogin();
    }

    public void stopSocket() {
        socketClient.close();
    }

    /**
     * Sends one heartbeat and schedules message 1006 on the handler 20000 ms later. A handler that
     * answers 1006 by calling this method therefore keeps a heartbeat going every 20 seconds.
     */
    public void sendHeart() {
        socketClient.sendEvent(1006, null);
        handler.sendEmptyMessageDelayed(1006, 20000);
        Logger.error("SFChatView", "SOCKET_HEART");
    }

    public void sendQuit() {
        socketClient.sendEvent(1007, null);
        Logger.error("SFChatView", "SOCKET_QUIT");
    }

    public void sendBanner(StickerInfo sendInfo) {
        socketClient.sendEvent(1008, sendInfo);
        Logger.error("SFChatView", "SOCKET_BANNER");
    }

    public void sendLiveInfo(String liveid) {
        StickerInfo info = new StickerInfo();
        info.liveId = liveid;
        socketClient.sendEvent(1009, info);
    }

    /**
     * 直播项目选择事件
     */
    public void sendProjectStart(LiveProject project) {
        // The project's newCode and projName are wrapped in a StickerInfo, the payload type
        // sendEvent is given elsewhere in this class.
        StickerInfo info = new StickerInfo(project.newCode, project.projName);
        socketClient.sendEvent(1011, info);
    }

    public void sendProjectStop(LiveProject project){
        StickerInfo info = new StickerInfo(project.newCode, project.projName);
        socketClient.sendEvent(1012, info);
    }

    public void sendStopBanner() {
        socketClient.sendEvent(1010, null);
    }

    /** A row of the sender of this message, its type and text still to be set. */
    private ChatMessage2 newMessage(LoginResponse2 data) {
        ChatMessage2 message = new ChatMessage2();
        message.setUserName(data.nickName);
        message.setId(data.data.id);
        return message;
    }

    public void onSocketMessage(LoginResponse2 data) {
        //心跳间隔请求
        if (data.data.type.equals("loginResponse") && data.userId.equals(Constants2.loginUserId) && !CommonUtils.isEmpty(data.data.token))  {
            Constants2.chatToken = data.data.token;
            socketClient.sendEvent(1006, null);
            handler.sendEmptyMessageDelayed(1006, 20000);
        } else if(Constants2.isLiving){
            if(data.data.type.equals("deleteMsgResponse")){
                removeMessage(data.data.msgId);
                return;
            }
            ChatMessage2 messageTemp = newMessage(data);
            //加入房间
            if (data.data.type.equals("loginResponse")) {
                messageTemp.setMsgType(104);
                messageTemp.setChatMsg(" 来了");
                // An entry added while no notice is showing is shown at once. Otherwise it waits for the
                // chained display that runs after each animation. Past 100 waiting entries, the
                // oldest is dropped.
                comeInQueue.add(messageTemp);

                if(!comeInShowing) {
                    showComeIn(comeInQueue.remove(0));
                }else if(comeInQueue.size() > 100){
                    comeInQueue.remove(0);
                }
            } else {
                // Every non-login type needs at least one content item; a null or empty list drops
                // the message.
                if (data.data.content == null || data.data.content.size() <= 0){
                    return;
                }

                // Each content item becomes its own row. A gift mode other than 1, or an unknown
                // type, returns from the whole method, so later items in the same message are not
                // processed.
                for (int i=0; i<data.data.content.size();i++) {
                    messageTemp = newMessage(data);
                    //聊天
                    if (data.data.type.equals("publicChatResponse")) {
                        messageTemp.setMsgType(101);
                        messageTemp.setChatMsg(data.data.content.get(i).text + " ");
                    }else if (data.data.type.equals("giftResponse")) {//礼物
                        messageTemp.setMsgType(103);
                        // A mode 1 gift becomes a row of amount, unit and name. The cached
                        // GiftInfo for the gift type, when found, supplies the picture fields.
                        if ("1".equals(data.data.content.get(i).giftMode)) {
                            messageTemp.setChatMsg("送" + data.data.content.get(i).amount + data.data.content.get(i).giftUnit + data.data.content.get(i).giftName);
                            GiftInfo info = GiftCache.findGift(data.data.content.get(i).type);
                            if (info != null) {
                                messageTemp.setImgNativeUrl(info.native_url);
                                messageTemp.setImgUrl(info.pic);
                            }
                            messageTemp.setGiftPictureUrl(data.data.content.get(i).giftPictureUrl);
                        } else if ("2".equals(data.data.content.get(i).giftMode)) {
                            // Mode 2 only triggers onCashGift, and only for the live_gift_cash
                            // type; nothing is added to the list.
                            if ("live_gift_cash".equals(data.data.content.get(i).type) && listener != null) {
                                listener.onCashGift();//抢现金
                            }
                            return;
                        } else if ("3".equals(data.data.content.get(i).giftMode)) {
                            // Mode 3 passes the sender's nickname and amount to onGift when both
                            // are non-empty, and adds no row.
                            if (listener != null && !CommonUtils.isEmpty(data.nickName) && !CommonUtils.isEmpty(data.data.content.get(i).amount)) {
                                listener.onGift(data.nickName, data.data.content.get(i).amount);
                            }
                            return;
                        } else {
                            return;
                        }
                    } else if (data.data.type.equals("disableSendMsgResponse")) {//被主播禁言
                        messageTemp.setMsgType(105);
                        messageTemp.setChatMsg("被主播禁言");
                        // For mute and kick events, the row names the affected user from the
                        // content item, replacing the sender name that newMessage set.
                        messageTemp.setUserName(data.data.content.get(i).nickName);
                    } else if (data.data.type.equals("kickOutResponse")) {//被主播移除直播间
                        messageTemp.setMsgType(105);
                        messageTemp.setChatMsg("被主播移除直播间");
                        messageTemp.setUserName(data.data.content.get(i).nickName);
                    } else {
                        return;
                    }

                    // A flush is already pending here, so the row is only appended. When a row
                    // would make 301, the oldest is dropped, keeping 300.
                    if(tempChatList.size() > 0){
                        Logger.info("tempChatList", tempChatList.size() + "");
                        tempChatList.add(messageTemp);
                        Logger.info("tempChatList", tempChatList.size() + "");

                        if(tempChatList.size() > 300) {
                            tempChatList.remove(0);
                        }
                    }else{
                        Logger.info("tempChatList", tempChatList.size() + "");
                        tempChatList.add(messageTemp);
                        Logger.info("tempChatList", tempChatList.size() + "");

                        // The first row into an empty buffer schedules the flush 1000 ms later on
                        // a Handler for the calling thread's Looper, so a burst of messages
                        // reaches the list in one update.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messages.addAll(tempChatList);
                                // Keeps only the newest 500. With 520 rows, start is 20, and the
                                // sublist from 20 to 520 is copied back after clearing. The copy
                                // is needed because a subList of messages would be a view into the
                                // list that clear() empties.
                                if(messages.size() > 500){
                                    List<ChatMessage2> tempList = new ArrayList<>();
                                    tempList.addAll(messages);

                                    int start = tempList.size() - 500;
                                    int end = tempList.size();
                                    messages.clear();
                                    messages.addAll(tempList.subList(start, end));
                                }

                                adapter.notifyDataSetChanged();
                                // Scrolls to the newest row.
                                listView.setSelection(messages.size() - 1);
                                // Emptying the buffer lets the next incoming row schedule a new
                                // flush.
                                tempChatList.clear();
                            }
                        }, 1 * 1000);
                    }
                }
            }
        }
    }

    public void disconnect() {
        socketClient.close();
    }

    public void showComeIn(final ChatMessage2 messageTemp) {
        // A null message or empty name shows nothing and leaves comeInShowing unchanged.
        if(messageTemp == null || CommonUtils.isEmpty(messageTemp.getUserName())) return;
        comeInShowing = true;

        String str = messageTemp.getUserName();
        // Names over 14 characters are cut to their first and last seven characters around an
        // ellipsis.
        if(messageTemp.getUserName().length() > 14){
            str = shortenName(messageTemp.getUserName());
        }
        str += messageTemp.chatMsg;

        Logger.error("comeinmessage", str);
        comeInText.setText(str);
        comeInText.setVisibility(View.VISIBLE);

        comeInText.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        // Slides in from 500 px to the left while fading from half to full opacity, both over 300
        // ms.
        Animation translateAnimation = new TranslateAnimation(-500, 0, 0, 0);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationEnd(Animation animation) {
                comeInText.clearAnimation();
                // After the slide-in, the banner holds for 1200 ms before the next queued entry
                // may replace it. The queue is read inside a runnable posted to the view.
                comeInText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        comeInShowing = false;
                        try{
                            if(comeInQueue.size() > 0){
                                ChatMessage2 messageTemp = comeInQueue.remove(0);
                                showComeIn(messageTemp);
                            }
                        }catch (Exception e){}
                    }
                }, 1200);
            }
        });
        comeInText.startAnimation(animationSet);

        // Apart from the queue chain, LiveNodeHelper is asked to run a task under the key
        // LIVE_CLEAR_COMEIN with 1500. That task posts the hide to the view so the visibility
        // change runs through the view's message queue.
        LiveNodeHelper.scheduleTask("LIVE_CLEAR_COMEIN", 1500, new LiveNodeHelper.TaskCallback() {
            @Override
            public void run2() {
                comeInText.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Logger.error("comeinmessage", "消失");
                            comeInText.setVisibility(GONE);
                        }catch (Exception e){}
                    }
                });
            }
        });
    }

    /**
     * Input that CommonUtils.isEmpty rejects gives an empty string, and names under 15 characters
     * come back unchanged. Longer names keep seven characters from each end, so a 20-character
     * name becomes 7 + 3 + 7 = 17 characters.
     */
    public String shortenName(String str){
        String newStr = "";
        if(CommonUtils.isEmpty(str)) return newStr;

        int length = str.length();
        if(length < 15) return str;

        try{
            String str1 = str.substring(0, 7);
            String str2 = str.substring(length-7 , length);
            newStr = str1 + "..." + str2;
        }catch (Exception ex){
            newStr = str;
        }
        return newStr;
    }

    /**
     * Callbacks to the hosting screen for list taps, non-move touches, mode 3 gifts and cash
     * gifts.
     */
    public interface ChatListener {
        void onListTap();
        boolean onTouchEvent2(MotionEvent ev);
        void onGift(String nickName, String count);
        void onCashGift();
    }
}
