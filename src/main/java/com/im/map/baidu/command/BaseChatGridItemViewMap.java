/*
 * Location entry in the chat's "more" panel. On tap, beforeChatActivityGridViewOnActivityResult
 * shows a bottom pop-up whose two choices each start a map activity for a result under the MAP
 * request code. afterChatActivityGridViewOnActivityResult then reads the returned extras and
 * builds a location message content map. It passes that map to addMessageToList and hands the
 * result to compressUploadAndSendMessage. initData writes into views found by initView, so
 * initView has to run first. requestPermisions declares coarse location and external storage
 * write.
 */
package com.im.map.baidu.command;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetro.usertrack.FUTAnalytics;
import com.im.chatz.command.basechatgridview.BaseChatGridItemView;
import com.im.core.api.controller.IMMessageController;
import com.im.core.entity.IMChat;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.interfaces.ChatMoreTypeViewInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.BottomPopWindow;
import com.im.map.R;
import com.im.map.baidu.activity.MapSendActivity;
import com.im.map.baidu.activity.MapSendMineActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多面板中的位置入口视图
 */
public class BaseChatGridItemViewMap extends BaseChatGridItemView {

    ImageView iv_function_icon;
    TextView tv_function_name;
    /**
     * 自己的底部弹出窗
     */
    BottomPopWindow bottomPopWindow;
    /**
     * Both pop-up choices launch with this code, so results from either activity go through the
     * same handling below.
     */
    final int MAP = 1205;

    public BaseChatGridItemViewMap(Context context, ChatMoreTypeViewInterface chatMoreTypeViewInterface) {
        super(context, chatMoreTypeViewInterface);
    }

    @Override
    public void afterChatActivityGridViewOnActivityResult(IMChat chat, int requestCode, Intent data) {

        // When the code matches, data is read without a null check; extras img, title and latlng
        // may be null, and sharePosition defaults to false.
        if (requestCode == MAP) {
            final String file = data.getStringExtra("img");
            final String title = data.getStringExtra("title");
            final String latlng = data.getStringExtra("latlng");
            boolean sharePosition = data.getBooleanExtra("sharePosition", false);
            //innerhtml
            HashMap<String, String> innerhtml = new HashMap<>();
            innerhtml.put("title", title);
            // String.valueOf yields "true" or "false", which is what the item views compare
            // against with "true".equals.
            innerhtml.put("sharePosition", String.valueOf(sharePosition));

            HashMap<String, String> content = new HashMap<>();
            content.put("command", "location");
            content.put("message", latlng);
            content.put("dataname", file);
            content.put("msgContent", IMUtils.toJson(innerhtml));
            // The content map is turned into a chat by addMessageToList, and that chat goes to
            // compressUploadAndSendMessage.
            IMMessageController.compressUploadAndSendMessage(chatMoreTypeViewInterface.addMessageToList(chat, content));
        }
    }

    @Override
    public boolean beforeChatActivityGridViewOnActivityResult(final IMChat chat, int requestCode) {

        Map<String, String> maps = new HashMap<>();
        // The analytics event is sent with an empty map each time the entry is tapped.
        FUTAnalytics.trackEvent("底部加号-发送位置-icon", maps);

        //----------------------底部弹出窗------------------------------
        // 底部弹出窗的监听
        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first closes the window for every click; a click whose id matches
                // neither button below only closes it.
                bottomPopWindow.dismiss();
                // btn_take_video opens MapSendActivity and btn_pick_video opens
                // MapSendMineActivity, both under MAP.
                if (v.getId() == R.id.btn_take_video) {
                    Intent intent = new Intent(getContext(), MapSendActivity.class);
                    chatMoreTypeViewInterface.startActivityForResult(intent, MAP);
                } else if (v.getId() == R.id.btn_pick_video) {
                    Intent intent = new Intent(getContext(), MapSendMineActivity.class);
                    chatMoreTypeViewInterface.startActivityForResult(intent, MAP);
                }
            }
        };

        String default1 = "发送位置";
        String default2 = "我的位置";
        String default3 = "取消";


        // The field is assigned before the window is shown, because the listener reads
        // bottomPopWindow when a click happens and must dismiss this instance.
        bottomPopWindow = new BottomPopWindow(getContext(), onClickListener,
                default1, default2, default3);
        chatMoreTypeViewInterface.showPopWindow(bottomPopWindow,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        //----------------------底部弹出窗------------------------------
        return true;
    }


    @Override
    public void initData(IMChat chat, int position) {
        // 聊天按钮布局 写死代码
        tv_function_name.setText("位置");
        // The icon comes from the skin on every bind, while the label text is fixed.
        iv_function_icon.setImageResource(ChatManager.getInstance().getSkin().getSkinChatActivity().mapSendBgResId());
    }

    @Override
    public void initView() {
        // Attaches the item layout to this view so the two lookups below find their views in it.
        LayoutInflater.from(mContext).inflate(R.layout.zxchat_gv_message_type_more_item,
                this, true);
        iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
        tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
    }

    @Override
    public String[] requestPermisions() {
        // Returns coarse location and external storage write as the permissions this entry
        // declares.
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }


}
