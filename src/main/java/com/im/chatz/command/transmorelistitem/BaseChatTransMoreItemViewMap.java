/*
 * Renders a location message in a forwarded-record list as a name and description line plus a map
 * snapshot. For logged-in users, a tap opens MapReadActivity. initContentData parses the content
 * with fastjson to fill the text, then calls dealImg. dealImg parses the same content again with
 * org.json to read its "pic" field. A failure in the text step blanks both lines, but the image
 * step still runs.
 */
package com.im.chatz.command.transmorelistitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.core.entity.IMChat;
import com.im.kernel.activity.MapReadActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMMapMsgContentInfo;
import com.im.kernel.interfaces.ChatTransMoreItemInterface;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.RoundedCornersTransformation;
import com.zalnelia.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 : 地图
 *
 */
public class BaseChatTransMoreItemViewMap extends BaseChatTransMoreItemView {

	private ImageView mmiv_img;
	private TextView name;
	private TextView desc;
	private View rl_mm_img;
	
	public BaseChatTransMoreItemViewMap(Context context, ChatTransMoreItemInterface chatTransMoreItemInterface) {
		super(context, chatTransMoreItemInterface);
	}
	
	@Override
	public View initChildView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.zxchat_transmore_record_map, null);
		mmiv_img = (ImageView)v.findViewById(R.id.mmiv_img);
		name = ((TextView)v.findViewById(R.id.tv_chat_title));
		desc = ((TextView)v.findViewById(R.id.tv_chat_desc));
		rl_mm_img = v.findViewById(R.id.rl_mm_img);
		
		return v;
	}
	
    @Override
	public void initContentData(final IMChat chat, ArrayList<IMChat> list) {
		try {
			IMMapMsgContentInfo mapMsgContentInfo = JSON.parseObject(chat.msgContent, IMMapMsgContentInfo.class);
    		String title = mapMsgContentInfo.title;
    		String isShare = mapMsgContentInfo.sharePosition;
    		// The title is split on ';': the first part is the name and the second the
    		// description. For example, "A;B" gives name A and description B, while "A" gives name
    		// A and an empty description; a null title throws into the catch below.
    		String[] strs = title.split(";");
    		// A shared position shows a fixed label as the name, but the description is still
    		// taken from the title.
    		if("true".equals(isShare)){
				name.setText( "我的位置" );
    		}else {
				if (strs == null || strs.length <= 0){
					name.setText( "" );
				}else{
					name.setText( strs[0] );
				}
			}
    		if (strs == null || strs.length <= 1){
    			desc.setText( "" );
			}else{
				desc.setText( strs[1] );
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or field failure clears both lines so no stale text stays on a reused
			// view.
			name.setText("");
			desc.setText("");
		}
        // Called outside the try, so the image and click are set even when the text could not be
        // read.
        dealImg(chat);

    }

	private void dealImg(final IMChat chat) {
		Context context = getContext();
		String pic = "";
		try {
			JSONObject jsonObject = new JSONObject(chat.msgContent);
			// Invalid JSON or a missing "pic" key is logged and leaves pic empty.
			pic = jsonObject.getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Rounded with a 7 dp radius on the BOTTOM corner type, with all dp values converted
		// through dip2px.
		Glide.with(context).load(pic)
				.placeholder(R.drawable.zxchat_newicon_loadmap)
				.error(R.drawable.zxchat_newicon_loadmap)
				.transform(new RoundedCornersTransformation(context, IMUtils.dip2px(context, 7), 0,
						RoundedCornersTransformation.CornerType.BOTTOM, IMUtils.dip2px(context, 235), IMUtils.dip2px(context, 100)))
				.into(mmiv_img);
		// Only logged-in users get the tap, which passes the whole chat to MapReadActivity.
		if (ChatManager.getInstance().isLogin()) {
			rl_mm_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), MapReadActivity.class);
					intent.putExtra("chat", chat);
					IMUtils.startActivityWithAnim(getContext(), intent);
				}
			});
		}
	}
}
