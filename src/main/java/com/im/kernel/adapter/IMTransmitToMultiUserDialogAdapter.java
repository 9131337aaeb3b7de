/*
 * ListView adapter that shows the avatars of the contacts chosen as forwarding targets. getView
 * recycles rows through a holder kept in the view tag. The holder loads each contact's logourl
 * into the avatar image. It picks the fallback image by the contact's houseid: an empty value
 * selects the single-user default, and any other value selects the group default.
 */
package com.im.kernel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 转发消息 user 多选dialog adapter
 */
public class IMTransmitToMultiUserDialogAdapter extends BaseAdapter {

    private ArrayList<TransmitContact> contacts;

    public IMTransmitToMultiUserDialogAdapter(ArrayList<TransmitContact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMTransmitToMultiHolder holder;
        if (convertView == null) {
            // Inflated with a null root. One holder is created per inflated row and stored as its
            // tag, so recycled rows skip the findViewById lookup.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_transmit_to_multiuser_item, null);
            holder = new IMTransmitToMultiHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (IMTransmitToMultiHolder) convertView.getTag();
        }
        holder.onbind(position);
        return convertView;
    }

    class IMTransmitToMultiHolder{

        ImageView iv_avatar;

        public IMTransmitToMultiHolder(View view) {
            iv_avatar= (ImageView) view.findViewById(R.id.iv_avatar);
        }

        void onbind(int position){
            // A null or empty houseid uses the default user avatar as the placeholder. Any other
            // value uses the default group avatar.
            if (IMStringUtils.isNullOrEmpty(contacts.get(position).houseid)){
                ImageUtils.showAvatar(iv_avatar.getContext(),contacts.get(position).logourl,
                                      ChatManager.getInstance().getImuiConfigs().getDefaultAvatarResId(),iv_avatar);
            }else{
                ImageUtils.showAvatar(iv_avatar.getContext(),contacts.get(position).logourl,
                                      ChatManager.getInstance().getImuiConfigs().getDefaultGroupAvatarResId(),iv_avatar);
            }
        }
    }

}
