/*
 * Collection row for a location message. It reads a title and a share flag from the chat's JSON
 * content with fastjson, splits the title on semicolons into a heading and a description, and
 * loads the map picture from the content's "pic" field with Glide. When showInfo is set, a click
 * opens MapReadActivity with the chat.
 */
package com.im.chatz.command.collectionitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.im.core.entity.IMChat;
import com.im.kernel.activity.MapReadActivity;
import com.im.kernel.entity.IMMapMsgContentInfo;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCollectionItemViewMap extends BaseCollectionItemView {
    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_description;

    public BaseCollectionItemViewMap(Context context, Boolean showInfo) {
        super(context, showInfo);
    }

    @Override
    protected View initChildView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_common, null);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        return view;
    }

    @Override
    protected void initChildData(final IMChat chat) {
        // If parsing throws, both text views are cleared.
        String title = "";
        String sharePosition = "";
        try {
            IMMapMsgContentInfo iMMapMsgContentInfo = JSON.parseObject(chat.msgContent, IMMapMsgContentInfo.class);
            title = iMMapMsgContentInfo.title;
            sharePosition = iMMapMsgContentInfo.sharePosition;
            // The title holds parts separated by ';', e.g. "Park;Main St 5" gives heading "Park"
            // and description "Main St 5"; a null title throws here and lands in the catch.
            String[] titles = title.split(";");
            // A shared own position shows the fixed label 我的位置 instead of the first part, though
            // the description still comes from the second part.
            if("true".equals(sharePosition)){
                tv_title.setText("我的位置");
            }else if(titles!=null&&titles.length>0){
                tv_title.setText(titles[0]);
            }else {
                tv_title.setText("");
            }

            if(titles!=null&&titles.length>1){
                tv_description.setText(titles[1]);
            }else {
                tv_description.setText("");
            }

        }catch (Exception e){
            e.printStackTrace();
            tv_title.setText("");
            tv_description.setText("");
        }

        String url ="";
        try {
            // The picture URL is read in a separate parse with org.json. A missing "pic" key
            // throws JSONException and leaves url empty. Placeholder and error are the same map
            // drawable, so the row shows it while loading or when the load fails.
            JSONObject jsonObject = new JSONObject(chat.msgContent);
            url = jsonObject.getString("pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.zxchat_newicon_loadmap);
        requestOptions.error(R.drawable.zxchat_newicon_loadmap);
        Glide.with(getContext()).load(url).apply(requestOptions).into(iv_icon);
        // Without showInfo no click listener is set, and the base class intercepts touches anyway.
        if (showInfo) {
            setOnClickListener(new OnClickListener() {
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
