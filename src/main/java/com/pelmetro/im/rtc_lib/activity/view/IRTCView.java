/*
 * Abstract activity that the presenter drives. It supplies the avatar image view and receives
 * name, mute, speaker and call-mode updates; the presenter calls initView during construction and
 * registListener during open.
 */
package com.pelmetro.im.rtc_lib.activity.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class IRTCView extends AppCompatActivity {
    public abstract void setLoudSpeaker(boolean loudSpeaker);

    public abstract ImageView getAvatarView();

    public abstract void setAvatar(Bitmap avatar);
    public abstract void setName(String name);

    public abstract void changeToTalking();//切换为通话中
    public abstract void changeToCallOut();//切换到呼叫中
    public abstract void changeToCallIn();//切换到来电中

    public abstract void setSilence(boolean silence); //设置是否静音
    public abstract String stopTalk();//停止通话，关闭一切声音

    public abstract void initView();
    public abstract void registListener();



}
