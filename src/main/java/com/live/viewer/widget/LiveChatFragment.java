/*
 * Shows a bottom-anchored dialog where the viewer types a chat message, switches between the soft
 * keyboard and an emoji panel, and sends the text. onCreateView inflates the layout and initViews
 * wires every control to one shared click listener. A send goes one of two ways, chosen by
 * roomInfo.ifimcheck: straight to ChatManager2, or through a background HTTP task that the sending
 * and pendingText fields limit to one request at a time. Emoji mode is tracked both by emojiShown
 * and by the emoji button's label text. The handler passed in by the host receives a delayed
 * message when emoji mode opens. The host's OnChatListener is told about chat actions and
 * dismissal.
 */
package com.live.viewer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.usertrack.FUTAnalytics;
import com.zalnelia.app.R;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.model.LiveRoom;
import com.live.viewer.utils.ChatManager2;
import com.live.viewer.utils.EmojiManager;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LiveConstants;

import java.util.HashMap;

/**
 * Dialog for entering and sending chat messages in a live room.
 */
public class LiveChatFragment extends DialogFragment {

    OnChatListener chatListener;
    Handler handler;
    Context context;
    private EditText inputEdit;
    View topView;
    private Button sendButton;
    private Button emojiButton;
    private EmojiView emojiView;
    private RelativeLayout bottomLayout;
    private View rootView;
    private LiveRoom roomInfo;

    public LiveChatFragment() {

    }

    /**
     * Only this constructor fills handler, context and roomInfo. If the framework re-creates the
     * fragment through the no-argument constructor, they stay null, and a send then stops at the
     * null-room check.
     */
    public LiveChatFragment(Context mContext, Handler mhandler, LiveRoom roomInfo) {
        handler = mhandler;
        context = mContext;
        this.roomInfo=roomInfo;
    }

    public void setChatListener(OnChatListener listener) {
        chatListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies its style when the dialog is created, so setStyle has to run here
        // in onCreate and not later in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_DialogWithEdittext_Live);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog's window features must be requested before its content is set, which is why
        // this comes before the layout is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.live_fragment_chat, null);
        initViews();
        return rootView;
    }

    /**
     * Upper bound, in characters of the plain text, that afterTextChanged enforces on the input
     * field.
     */
    private int maxLength = 100;

    private void initViews() {
        inputEdit = (EditText) rootView.findViewById(R.id.et_msg);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        emojiButton = (Button) rootView.findViewById(R.id.btn_emoji);
        emojiView = (EmojiView) rootView.findViewById(R.id.view_emoji);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottomchat);
        topView = rootView.findViewById(R.id.view_top);
        // The button shows only its background drawable, because its text is transparent. The
        // label text is still read by the click listener to decide which mode to switch to, so it
        // must stay in step with the drawable.
        emojiButton.setTextColor(Color.TRANSPARENT);
        emojiButton.setText("表情");
        // Gives the emoji panel the input field, so that the emoji it picks go into this field.
        emojiView.setEditTextView(inputEdit);

        // Starts with the bar visible, the emoji label set and the keyboard requested after a
        // delay, so the dialog opens ready for typing.
        setBottomBarVisible(true);

        emojiButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        inputEdit.setOnClickListener(clickListener);
        topView.setOnClickListener(clickListener);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only runs when the limit is exceeded. Pasting 120 characters, for example, shows
                // the toast, cuts the text to its first 100 characters and rebuilds the spans. The
                // setText call fires this watcher again, but the length is then exactly 100, so it
                // does not loop.
                if (s.length() > maxLength) {
                    Toast.makeText(context, "您的输入已超出" + maxLength + "字限制", Toast.LENGTH_SHORT).show();
                    // cut the text to the limit and rebuild its emoji spans
                    inputEdit.setText(EmojiManager.buildSpannableString(context, inputEdit.getText().toString().substring(0, maxLength),
                            50, 0));
                    // setText moves the caret to the start, so it is put back at the end of the
                    // cut text, at position 100.
                    inputEdit.setSelection(maxLength);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window over the whole screen, anchored to the bottom, with a
        // transparent background. Taps above the bar therefore land on view_top instead of the
        // activity below.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles all four wired views in one place: the emoji toggle, send, the input field
            // and the empty top area.
            int id = v.getId();
            if (id == R.id.btn_emoji) {
                // The current label stands for the current mode. The emoji label means the
                // keyboard is showing, so a tap opens the emoji panel; any other label closes it.
                if (emojiButton.getText().toString().equals("表情")) {
                    // The analytics event name depends on the global screenOrientation value:
                    // values 1 and 2 log one name, and every other value logs the other.
                    if(1 == LiveConstants.screenOrientation || 2 == LiveConstants.screenOrientation){
                        FUTAnalytics.trackEvent("直播-tab表情-", null);
                    }
                    else
                    {
                        FUTAnalytics.trackEvent("回放-tab表情-", null);
                    }
                    setEmojiMode(true);

                } else {
                    setEmojiMode(false);
                }
            } else if (id == R.id.btn_send) {
                if(1 == LiveConstants.screenOrientation || 2 == LiveConstants.screenOrientation){
                    FUTAnalytics.trackEvent("直播-发表聊天-", null);
                }
                else
                {
                    FUTAnalytics.trackEvent("回放-发表聊天-", null);
                }

                // A network type of -1 from AppUtils stops the send before anything is queued, and
                // the typed text stays in the field.
                if(AppUtils.getNetworkType2(context)==-1){
                    Toast.makeText(context, "您当前网络不太好呦～", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(roomInfo==null)
                {
                    return;
                }


                if (!StringUtils2.isEmpty(inputEdit.getText().toString())) {
                    HashMap<String, String> map=new HashMap<>();
                    map.put("zhiboid", LiveConstants.zhiboIdKeyValue);
                    FUTAnalytics.trackEvent("chat",map);
                    // Where ifimcheck is "0", the text goes to ChatManager2 and the field is
                    // cleared at once. Any other value goes through SendBarrageTask, where the
                    // field is cleared only after the server accepts the text.
                    if("0".equals(roomInfo.ifimcheck))
                    {
                        ChatManager2.getInstance().sendChat(inputEdit.getText().toString());
                        inputEdit.setText("");
                    }
                    else
                    {
                        // Only one request runs at a time. A press while a request is in flight
                        // replaces pendingText, which is sent once the current request succeeds.
                        pendingText=inputEdit.getText().toString();
                        if(! sending) {
                            sending=true;
                            new SendBarrageTask().execute();
                        }

                    }
                    // Fires as soon as a send has been started or queued, not when it completes,
                    // so the host is told even if the HTTP request later fails.
                    if (chatListener != null) {
                        chatListener.onChatAction();
                    }

                } else {
                    Toast.makeText(context, "消息不能为空", Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.et_msg) {
                // Tapping the field while the emoji panel is open resets the button and hides the
                // panel, like setEmojiMode(false), but without asking for the keyboard; the tap on
                // the field itself raises it.
                if (emojiShown) {
                    emojiShown = false;
                    emojiButton.setText("表情");
                    emojiButton.setBackgroundResource(R.drawable.live_chat_emoji);
                    inputEdit.requestFocus();
                    emojiView.setVisibility(View.GONE);
                }
            } else if (id == R.id.view_top) {
                // Tapping the empty area above the bar hides the bar, the panel and the keyboard,
                // leaving the dialog open.
                setBottomBarVisible(false);

            }
        }
    };





    private boolean emojiShown = false;
    /**
     * Shared between the click listener and SendBarrageTask. Both touch them only on the main
     * thread, from onClick, onPreExecute and onPostExecute, so no locking is needed.
     */
    private boolean sending=false;
    private String pendingText;
    /**
     * Posts one message to the barrage endpoint in the background and, on success, either clears
     * the input or starts a follow-up request for text entered while this one was in flight.
     */
    private class SendBarrageTask extends AsyncTask<Void, Integer, LiveForeshowResponse> {
        private String sentText;

        @Override
        protected void onPreExecute() {
            // Copies the text on the main thread before the background work starts, so
            // doInBackground sends a fixed value even if another press replaces pendingText
            // meanwhile.
            sentText = pendingText;
        }

        @Override
        protected LiveForeshowResponse doInBackground(Void... params) {
            // Builds the request parameters from the global live id, the logged-in user's id and
            // name, a receiver of "0" and the current time in milliseconds.
            HashMap<String, String> params1=new HashMap<>();
            params1.put("messagename","CreateBarrage");
            params1.put("service","FangAppAndroid");

            params1.put("zhiboid", LiveConstants.zhiboIdKeyValue);
            params1.put("senderid", BaseApplication.getInstance().getLoginUser()
                    .userid);
            params1.put("sendernickname", BaseApplication.getInstance().getLoginUser()
                    .username);
            params1.put("receiverid", "0");
            params1.put("time",System.currentTimeMillis()+"");
            params1.put("msg",sentText);
            LiveForeshowResponse result=null;
            // Any exception from the request is printed and turned into a null result.
            // onPostExecute treats that the same as a rejected response.
            try {
                result= HttpUtils.requestObject(
                        params1, LiveForeshowResponse.class,
                        "txylive.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  result;

        }

        protected void onPostExecute(LiveForeshowResponse result) {
            super.onPostExecute(result);
            // Cleared first, so that a failure leaves no request marked as running and the next
            // press starts a new task. The failed text is not retried, and it stays in the field.
            sending=false;
            if (result!=null && result.code.equals("000000")) {
                com.live.viewer.utils.AppUtils.showCenterToast(context, "发送成功，待审核！");
                // If no newer press came in, the sent text equals pendingText and the field is
                // cleared. Example: "a" is in flight, a press queues "b", then "a" succeeds; "a"
                // differs from "b", so a new task sends "b".
                if (sentText != null && sentText.equals(pendingText)) {
                    inputEdit.setText("");
                } else {
                    sending=true;
                    new SendBarrageTask().execute();
                }

            }
        }
    }

    @Override
    public void dismiss() {
        // The listener is told before the dialog goes away. onDestroy tells it again, so the host
        // may receive onDismissed more than once for one dialog.
        if(chatListener != null){
            chatListener.onDismissed();
        }
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        if(chatListener != null){
            chatListener.onDismissed();
        }
        super.onDestroy();
    }

    /**
     * Switches the button between its two labels and drawables, and keeps emojiShown in step,
     * which the input-field tap checks.
     */
    public void setEmojiMode(boolean show) {
        emojiShown = show;
        if (show) {
            emojiButton.setText("键盘");
            emojiButton.setBackgroundResource(R.drawable.live_chat_keyboard);
            inputEdit.requestFocus();
            // Opening the panel hides the soft keyboard first. The emoji view itself is not made
            // visible in this branch.
            AppUtils.hideSoftInputFromView((Activity) AppUtils.getFragmentActivity(context), inputEdit);
            if (handler != null) {
                // Sends what = 10002 with obj true to the host handler 500 ms later, after the
                // keyboard has had time to close. setBottomBarVisible(false) removes this message
                // if it is still pending.
                handler.sendMessageDelayed(handler.obtainMessage(10002, true), 500);
            }
        } else {
            emojiButton.setText("表情");
            emojiButton.setBackgroundResource(R.drawable.live_chat_emoji);
            inputEdit.requestFocus();
            emojiView.setVisibility(View.GONE);
            // Closing the panel hides the emoji view and asks for the keyboard after 200 ms.
            com.live.viewer.utils.AppUtils.showKeyboardDelayed(context, 200);
        }
    }

    /**
     * Shows or hides the input bar. Hiding it also closes the keyboard and the panel.
     */
    public void setBottomBarVisible(boolean show) {
        if (show) {
            emojiButton.setText("表情");
            emojiButton.setBackgroundResource(R.drawable.live_chat_emoji);
            bottomLayout.setVisibility(View.VISIBLE);
            inputEdit.requestFocus();
            com.live.viewer.utils.AppUtils.showKeyboardDelayed(context, 200);
        } else {
            inputEdit.requestFocus();
            AppUtils.hideSoftInput(AppUtils.getFragmentActivity(context));
            if (handler != null) {
                // Drops a pending emoji message from setEmojiMode(true), so the panel cannot open
                // after the bar has been hidden.
                handler.removeMessages(10002);
            }
            emojiView.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the bar's space in the layout, so showing it again
            // does not shift the layout.
            bottomLayout.setVisibility(View.INVISIBLE);
            if (chatListener != null) {
                chatListener.onChatAction();
            }
        }

    }

    /**
     * Only makes the panel visible. It does not change the button label or emojiShown.
     */
    public void showEmojiPanel() {
        emojiView.setVisibility(View.VISIBLE);
    }

    public void handleMessage(Message msg) {

    }

    /**
     * onChatAction fires after a send starts and when the bar is hidden. onDismissed fires from
     * both dismiss and onDestroy.
     */
    public interface OnChatListener {
        public void onChatAction();
        public void onDismissed();
    }

}
