/*
 * Central chat message record for single and group messages, carrying transport fields (sender
 * form, recipient sendto, times, client type), business fields (typeid, house and customer data)
 * and UI state (read flags, draft, sticky, playback, upload progress). Equality and hashCode
 * depend only on user_key, so two messages with the same user_key collapse into one entry in
 * hash-based collections whatever their content. clone gives a shallow copy, so nested objects
 * such as groupInfo and businessInfo stay shared with the original. toString prints a fixed subset
 * of fields for logging.
 */
package com.im.core.entity;

import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class IMChat implements Serializable,Cloneable{
    private static final long serialVersionUID = 1L;
    public long _id = 0;
    public String command;
    public String messageid;
    public String form;
    public String sendto;
    public String message;
    public String messagetime;
    public String datetime;
    // type并不是真正的业务type，业务type请参考typeid
    public String type;
    public String groupid;
    public String clienttype;  //区分phone 移动端  ，web 网页端 pc pc
    public String sendtime;
    /**
     * Defaults to the string "0" rather than null, so string comparisons on a fresh instance never
     * meet null.
     */
    public String state = "0";
    /**
     * 0:读 1:未读
     */
    public String unReadState = "0";

    /**
     * 业务类型ID
     */
    public String typeid;
    // 消息的唯一标识
    public String messagekey;
    public String City;
    /**
     * Boxed Integer counters default to 0 so unboxing them on a new instance does not throw a
     * NullPointerException.
     */
    public Integer isComMsg = 0;
    public Integer newcount = 0;
    // 广播聊天待回复通知 1表示有发过去，0表示还没有发
    public String falg = "0";
    public String housetype;
    /**
     * 发送人id
     */
    public String agentId;
    /**
     * 群名称
     */
    public String groupnickname;
    /**
     * 发送信息内容
     */
    public String msgContent;
    /**
     * 群标题
     */
    public String grouptitle;
    /**
     * 群目的
     */
    public String purpose;

    /**
     * 消息类型
     */
    public String messagetype;
    /**
     * 文件名称(路径
     */
    public String dataname;
    /**
     * 视频信息
     */
    public String videoInfo;
    /**
     * 通话状态
     */
    public String callstate;
    /**
     * 对方的名字
     */
    public String agentname;

    /**
     * 对方所在的地区
     */
    public String agentcity;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 房源商圈
     */
    public String comarea;

    /**
     * 消息已读状态
     */
    public String chatreadstate;
    /**
     * 会话标签
     */
    public String chatlable;
    /**
     * 用户标签
     */
    public String userlable;
    /**
     * 用户Key
     */
    public String user_key;
    /**
     * 房源id
     */
    public String houseid;
    /**
     * 楼盘名称
     */
    public String projname;
    /**
     * 房源别名
     */
    public String mallName;
    /**
     * 房源价格
     */
    public String houseprice;

    /**
     * 房源图片
     */
    public String icon;
    /**
     * 户型
     */
    public String housetitle;
    /**
     * 朝向
     */
    public String orientation;
    /**
     * 楼盘信息
     */
    public String projinfo;

    /**
     * 业务id
     */
    public String businessid;

    /**
     * 业务类型
     */
    public String businesstype;

    /**
     * 接收人
     */
    public String receiver;

    /**
     * 会议id
     */
    public String meetingid;

    /**
     * 是否显示语音识别信息
     */
    public boolean showVoiceRecognitionInfo;

    /**
     * 客户id
     */
    public String customerId;
    /**
     * 自定义过滤条件传输
     */
    public String customFilterCondition;
    /**
     * 图片上传进度
     */
    public int uploadProgress;
    public String dbNickName;
    public String dbRemarkName;
    public String dbCardName;
    public String dbAvatar;

    public NoticeConfigureInfo noticeConfigureInfo;
    /**
     * 语音播放状态
     * -1：暂停
     * 0:未播放
     * 1:正在播放
     */
    public int playState = 0;

    /**
     * 分享语聊跳转用到的customerInfo
     */
    public String custominfo;

    /**
     * 分享语聊跳转用到的uname
     */
    public String source;
    /**
     * 快捷消息内容
     */
    public String chatinstruction;
    /**
     * 快捷消息类型
     */
    public String chatinstructiontype;
    /*
     * 快捷消息类型（pc端流过来的)
	 */
    public String chattype;
    /**
     * 是否@了我
     */
    public int isAtMe = 0;

    public int isRecentHistory = 0;


    public String tousername;

    /**
     * 草稿标记  0 noDraft  1 has draft
     */
    public Integer isdraft = 0;
    /**
     * 会话置顶标记 0 no top 1 has top
     */
    public Integer issort = 0;

    public GroupInfo groupInfo;//邀请入群的群信息

    public ChatBusinessInfo businessInfo;

    public String forceread;

    public int isremain;

    public String lastmessageid;

    public String messageInfos;

    /**
     * 读取JSON中的字符串，不存在或为空时返回空串
     */
    private String getString(JSONObject object, String key) {
        // Any exception, such as a JSONException for a missing key or a NullPointerException when
        // object is null, is caught and mapped to the empty string, so callers never receive null.
        try {
            String value = object.getString(key);
            if (!IMStringUtils.isNullOrEmpty(value)) {
                return value;
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Labels the output Chat and prints a fixed subset of fields, including username and
     * business_id declared further down; groupInfo, businessInfo and the db-prefixed fields are
     * left out.
     */
    @Override
    public String toString() {
        return "Chat [_id=" + _id + ", command=" + command
                + ", messageid=" + messageid + ", form=" + form + ", sendto="
                + sendto + ", message=" + message + ", messagetime="
                + messagetime + ", datetime=" + datetime + ", type=" + type
                + ", groupid=" + groupid + ", clienttype=" + clienttype
                + ", sendtime=" + sendtime + ", state=" + state + ", typeid="
                + typeid + ", City=" + City + ", isComMsg=" + isComMsg + ", newcount="
                + newcount + ", username=" + username + ", tousername="
                + tousername + ", user_key=" + user_key + ", business_id="
                + business_id + ", housetype=" + housetype + ", agentId="
                + agentId + ", groupnickname=" + groupnickname + ", msgContent="
                + msgContent + ", grouptitle=" + grouptitle + ", purpose="
                + purpose + ", falg=" + falg + ", messagekey=" + messagekey
                + ", messagetype=" + messagetype + ", dataname=" + dataname
                + ", videoInfo=" + videoInfo + ", callstate=" + callstate
                + ", agentname=" + agentname + ", agentcity=" + agentcity
                + ", nickname=" + nickname + ", chattype=" + chattype
                + ", chatinstruction=" + chatinstruction
                + ", chatinstructiontype=" + chatinstructiontype + ", isdraft="
                + isdraft + ", issort=" + issort + "]";
    }

    /**
     * 用户Name
     */
    public String username;

    /**
     * 业务id
     */
    public String business_id;

    /**
     * 个人置顶消息
     */
    public int usersticky;

    /**
     * Hashes only user_key with the 31-based scheme, giving 31 when user_key is null and 31 +
     * user_key.hashCode() otherwise, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
        return result;
    }

    /**
     * Two instances are equal when they have exactly the same class and both user_key values are
     * null or equal strings; every other field, including messageid and _id, is ignored. Because
     * getClass is compared rather than instanceof, a subclass instance never equals a plain
     * IMChat.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IMChat other = (IMChat) obj;
        if (user_key == null) {
            if (other.user_key != null) {
                return false;
            }
        } else if (!user_key.equals(other.user_key)) {
            return false;
        }
        return true;
    }

    @Override
    public IMChat clone() {
        IMChat chat = null;
        try {
            // Object.clone copies every field reference, so nested objects such as groupInfo,
            // businessInfo and noticeConfigureInfo are shared with the original, not copied.
            chat = (IMChat) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            chat = new IMChat();
        }
        return chat;
    }

}
