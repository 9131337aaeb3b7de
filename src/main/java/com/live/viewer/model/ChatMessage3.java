/*
 * Serializable holder for one chat-room message; every field, including the time and the deleted
 * flag, is a raw String, so callers parse any numbers or flags themselves.
 */
package com.live.viewer.model;

import java.io.Serializable;

//聊天室消息bean3
public class ChatMessage3 implements Serializable{
	public String receiverId;             // "接收者id",
	public String senderId;               // "发送人id",
	public String receivernickname;       // "接收者昵称",
	public String sendernickname;         // "发送人昵称",
	public String deleted;                // "是否删除",
	public String msgType;                // "消息类型",
	public String ip;                     // "ip",
	public String id;                     // "id",
	public String time;
	public String zhiboId;                // "直播id",
	public String videoId;                // "视频id",
	public String msgId;                  // "消息id",
	public String msg;                    // "消息内容"
}
