/*
 * Sets out what a chat screen asks of its data model: who the conversation is with and whether it
 * is a group, loading local records, server-side extras and unread messages, building messages to
 * send, and per-conversation state such as drafts, quoted messages, read state, quick replies and
 * speech recognition results. The screen calls prepareUserData to set the model up, then reads
 * titles, contact, business info and records from it.
 */
package com.im.kernel.activity.model;

import android.content.Intent;
import android.os.Message;

import com.im.chatz.command.Command;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.IMPhraseEntity;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.entity.QuoteChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * getTitleName returns three entries: title, subtitle and business name. prepareUserData returns
 * the same prepared value that getPrepared later reports. resetCurrentIndex and
 * increaseCurrentIndex move a shared record index that getRecord reads from. setQuoteChat stores
 * the message that getQuoteChat later returns, and saveDraft stores the text that getDraft
 * returns. setRecognized and recognizedFailed are both looked up by message key.
 */
public interface IModleChat {

	/**
	 * 是否是群
	 */
	public boolean isGroup();

	/**
	 * 获取标题 0 标题 1 小标题 2 商户名
	 */
	public String[] getTitleName();

	/**
	 * 获取从哪里来
	 */
	public String getCustomSource();

	/**
	 * 获取聊天对象的用户名
	 */
	public String getChatToUsername();

	/**
	 * 获取数据源
	 */
	public ArrayList<IMChat> getRecord(ArrayList<IMChat> chats, int length);

	/**
	 * 准备用户数据
	 */
	public int prepareUserData();

	/**
	 * 获取多转单聊天
	 */
	public IMChat getMultiTransSendMap(Map<String, IMChat> map);

	/**
	 * 获取推送聊天
	 */
	public Message receivedNewChat(IMChat newChat);

	/**
	 * 获取语音发送map
	 */
	public HashMap<String, String> getVoiceSendMap(int voiceLength,
			String voiceUrl);

	/**
	 * 构建出要发送或者保存的聊天
	 */
	public IMChat constructChatForSend(Command command, IMChat chat,
			HashMap<String, String> sendMap);

	/**
	 * 展示收到新的消息
	 * 
	 * @param showChats
	 */
	public ArrayList<IMChat> showReceivedNewChat(ArrayList<IMChat> showChats);

	/**
	 * 获取设置页面的Intent
	 */
	public Intent getSettingIntent();

	/**
	 * 删除聊天
	 */
	public boolean deleteChat(IMChat chat);

	/**
	 * 获取聊天对方的联系人信息
	 */
	public Contacts getImContact();

	/**
	 * 获取当前聊天的user_key
	 */
	public String getUserKey();

	/**
	 * 更新已读状态
	 */
	public void updateReadState();

	/**
	 * 获取Prepared
	 */
	public int getPrepared();

	/**
	 * 获取未读消息数
	 */
	public int getUnReadCount();

	/**
	 * 是否从搜索的地方进来的
	 */
	public boolean isFromSearchLocal();

	/**
	 * 设置是否从搜索过来的
	 * 
	 * @param fromSearchLocal
	 */
	public void setFromSearchLocal(boolean fromSearchLocal);

	/**
	 * 获取表情组Entity
	 */
	public ArrayList<ExpressionGroupEntity> getExpressionGroups();

	/**
	 * return当前页面的聊天对象
	 */
	public IMChat getCurrentChat();

	/**
	 * 更新消息的内容
	 * 
	 * @param oldChat
	 * @param content
	 */
	public void updateMsgContent(IMChat oldChat, String content);

	/**
	 * 得到额外的聊天记录
	 */
	public ArrayList<IMChat> getExtraRecord();

	/**
	 * 重置当前索引
	 */
	public void resetCurrentIndex();

	/**
	 * 是否返回到列表页
	 */
	public boolean isReturnBackToList();

	/**
	 * 获取分割线标志
	 */
	public IMChat getDividerChat();

	/**
	 * 返回当前页面对应的商户数据
	 */
	public ChatBusinessInfo getBusinessInfo();

	/**
	 * 加载快捷回复
	 */
	public ArrayList<IMPhraseEntity> loadFastReplys();

	/**
	 * 设置引用消息对象
	 */
	void setQuoteChat(IMChat chat);

	/**
	 * 获取当前要引用的消息
	 */
	QuoteChat getQuoteChat();

	/**
	 * 获取群信息
	 */
	public GroupInfo getImChatGroup();

	/**
	 * 删除群信息
	 */
	public void deleteGroupInfo();

	/**
	 * 获取所有未读；
	 */
	public ArrayList<IMChat> getAllUnread();

	/**
	 * 获取Draft
	 */
	public String getDraft();

	/**
	 * 保存草稿
	 * @param text
	 */
	public void saveDraft(String text);

	/**
	 * 根据url获取出解析后的内容
	 * @param click_url  url地址
	 */
	public ParsedURLInfo getParsedURLInfoByURL(String click_url);

	/**
	 * 匹配内容中的短语
	 * @param content
	 */
	public ArrayList<String> matchPhrase(String content);

	/**
	 * 增加当前索引
	 */
    public void increaseCurrentIndex();

	/**
	 * 设置消息的识别结果
	 */
	public void setRecognized(String text, String messagekey);

	/**
	 * 消息识别失败
	 */
	public void recognizedFailed(String messagekey);
}
