/*
 * Shows a saved location message as an entry in the collections list. initChildView inflates the
 * common collection layout and caches the icon, title and description views. initChildData then
 * parses msgContent twice: once as a typed object for title and sharePosition, and once as raw
 * JSON for "pic". Tapping opens the map viewer only when showInfo is set.
 */
package com.im.map.baidu.command;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.im.chatz.command.collectionitem.BaseCollectionItemView;
import com.im.core.entity.IMChat;
import com.im.kernel.utils.IMUtils;
import com.im.map.R;
import com.im.map.baidu.activity.MapReadActivity;
import com.im.map.baidu.entities.IMMapMsgContentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCollectionItemViewMap extends BaseCollectionItemView {

    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_description;
    
    public BaseCollectionItemViewMap(Context context,Boolean showInfo) {
        super(context, showInfo);
    }
    
    @Override
    protected void initChildData(final IMChat chat) {
        
        try {
            IMMapMsgContentInfo fileContent = JSON.parseObject(chat.msgContent,  IMMapMsgContentInfo.class);
            String title = fileContent.title;
            String sharePosition = fileContent.sharePosition;
            // A title like "Park;1 Main St" gives "Park" as the title and "1 Main St" as the
            // description. Without a ';' the description is empty. A null title throws, and the
            // catch leaves both texts as they were.
            String[] split = title.split(";");
            // The string "true" in sharePosition replaces the title with the fixed "my location"
            // label, while the description still uses the second part.
            if("true".equals(sharePosition)){
                tv_title.setText("我的位置");
            }else{
                if(split!=null&&split.length>0){
                    tv_title.setText(split[0]);
                }else{
                    tv_title.setText("");
                }
            }
            if(split!=null&&split.length>1){
                tv_description.setText(split[1]);
            }else{
                tv_description.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Context mContext = getContext();
        String imgpath = "";
        // A parse failure or a missing "pic" key leaves imgpath empty, so the icon keeps the map
        // drawable.
        try {
            JSONObject object = new JSONObject(chat.msgContent);
            imgpath = object.getString("pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Glide.with(mContext)
                .load(imgpath)
                .placeholder(R.drawable.zxchat_newicon_loadmap)
                .error(R.drawable.zxchat_newicon_loadmap)
                .into(iv_icon);
        // When showInfo is false, the item gets no listener and tapping it does nothing.
        if(showInfo){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MapReadActivity.class);
                    intent.putExtra("chat", chat);
                    IMUtils.startActivityWithAnim(BaseCollectionItemViewMap.this.getContext(), intent);
                }
            });
        }
    }
    
    @Override
    protected View initChildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_common, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        return view;
    }
}
