/*
 * Chat model for a one-to-one conversation tied to a business, filled from intent extras.
 * prepareUserData either adopts the chat passed in or builds one whose user_key joins the current
 * user, business id and peer. It also starts a contact sync and loads the contact and business
 * info from the local database, falling back to a bare ChatBusinessInfo. getTitleName,
 * getSettingIntent, getImContact and getBusinessInfo read that state, so prepareUserData has to
 * run first, because the chat may still be null until then. getServerData turns each page of
 * server history into chats keyed the same way.
 */
package com.im.kernel.activity.model;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.manager.syncinfo.SynchBusinessContactManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.activity.ChatSettingActivity;

import java.util.ArrayList;

public class ModelBusinessChat extends ModelChat {
	/**
	 * Starts as the intent extra; prepareUserData replaces it with the passed chat's value when
	 * one was given.
	 */
	private String businessid;
	private String businesstype;
	/**
	 * Null until prepareUserData runs; after that it is always set.
	 */
	private ChatBusinessInfo businessInfo;

	public ModelBusinessChat(Context context, Intent data) {
		super(context, data);
		// The chat extra may be absent; in that case prepareUserData builds a chat from these
		// extras.
		form = data.getStringExtra("form");
		chat = (IMChat) data.getSerializableExtra("chat");
		businessid = data.getStringExtra("businessid");
		businesstype = data.getStringExtra("businesstype");
		fromwhere = data.getStringExtra("fromwhere");
	}

	/**
	 * 是否是商户聊天
	 * 
	 * @param data
	 */
	public static boolean isBusiness(Intent data) {
		// The explicit extras are checked first and win when all three are non-empty; otherwise
		// the chat extra must carry all three. Example: businessid and businesstype given but form
		// empty falls through to the chat check.
		String businessid = data.getStringExtra("businessid");
		String businesstype = data.getStringExtra("businesstype");
		String form = data.getStringExtra("form");
		if (!IMStringUtils.isNullOrEmpty(businessid)
				&& !IMStringUtils.isNullOrEmpty(businesstype)
				&& !IMStringUtils.isNullOrEmpty(form)) {
			return true;
		}
		IMChat chat = (IMChat) data.getSerializableExtra("chat");
		if (chat != null && !IMStringUtils.isNullOrEmpty(chat.businessid)
				&& !IMStringUtils.isNullOrEmpty(chat.businesstype)
				&& !IMStringUtils.isNullOrEmpty(chat.form)) {
			return true;
		}
		return false;
	}

	@Override
	public int prepareUserData() {
		// These five sources mark that leaving the chat returns to the list, and "searchGlobal"
		// marks entry from search; any other value changes neither flag.
		if (!IMStringUtils.isNullOrEmpty(fromwhere)) {
			if ("notify".equals(fromwhere)
					|| "joinGroup".equals(fromwhere)
					|| "createGroup".equals(fromwhere)
					|| "userDetail".equals(fromwhere)
					|| "groupList".equals(fromwhere)) {
				isReturnBackToList = true;
			} else if ("searchGlobal".equals(fromwhere)) {
				fromSearchLocal = true;
			}
		}
		// 没有传入聊天对象时按商户信息构建
		if (chat != null) {
			// A passed chat overrides the business extras and is forced to single-chat type.
			form = chat.form;
			chat.chattype = "singlechat";
			businessid = chat.businessid;
			businesstype = chat.businesstype;
		} else {
			chat = new IMChat();
			chat.businessid = businessid;
			chat.businesstype = businesstype;
			chat.username = ChatInit.getImusername();
			chat.form = form;
			chat.tousername = form;
			// Example: user "u", business "b" and form "f" give "u_b_fchat_".
			chat.user_key = chat.username + "_" + businessid + "_" + chat.form
					+ "chat_";
			chat.chattype = "singlechat";
		}
		ContactsDbManager manager = new ContactsDbManager(context);
		// On success the listener assigns imContact, and the database query below also assigns it,
		// so whichever assignment happens last is kept; failures are ignored.
		new SynchBusinessContactManager(businessid, businesstype, chat.form,
				new SynchBusinessContactManager.SynchListener() {
					@Override
					public void succeed(Contacts contacts) {
						imContact = contacts;
					}

					@Override
					public void failed(String falg) {

					}
				}).execute();
		imContact = manager.queryBusinessUserInfo(chat.form, businessid);
		businessInfo = manager.queryBusinessInfo(businessid);
		// When no local business record exists, a placeholder carrying only id and type is used,
		// so getBusinessInfo never returns null afterwards.
		if (businessInfo == null) {
			businessInfo = new ChatBusinessInfo();
			businessInfo.businessId = businessid;
			businessInfo.businessType = businesstype;
		}
		// Every path through here returns 0.
		prepared = 0;
		return prepared;
	}

	@Override
	public String[] getTitleName() {
		// Falls back to a lookup keyed "businessid|form". The first entry is the contact's
		// nickname, or the form passed through deleteMH; the third is "咨询:" followed by the
		// business name, or by deleteMH of the id when that name is missing or empty.
		if (imContact == null) {
			ContactsDbManager manager = new ContactsDbManager(context);
			imContact = manager.queryUserInfo(chat.businessid + "|" + chat.form);
		}
		if (imContact != null) {
			return new String[] { NickNameUtil.getNickName(imContact),
					"",
					"咨询:" + (businessInfo == null|| IMStringUtils.isNullOrEmpty(businessInfo.businessName) ? IMStringUtils.deleteMH(businessid)
							: businessInfo.businessName) };
		}
		return new String[] {
				IMStringUtils.deleteMH(form),
				"",
				"咨询:"
						+ (businessInfo == null|| IMStringUtils.isNullOrEmpty(businessInfo.businessName) ? IMStringUtils.deleteMH(businessid)
								: businessInfo.businessName) };
	}

	@Override
	protected ArrayList<IMChat> getServerData(int position, String Msgtime) {
		// position and Msgtime are passed through to the paged business history request.
		ArrayList<String> result = ChatHttpApi.getChatHistoryByPageBusiness(businessid,businesstype,chat.form, Msgtime, position);
		ArrayList<IMChat> lastChats = new ArrayList<IMChat>();
		if(result!=null&&result.size()>0){
			for (String temp : result) {
				// This local chat shadows the field for the rest of the loop.
				IMChat chat = JSON.parseObject(temp,IMChat.class);
				Command command = CommandControl.getCommandEntityByCommand(chat);
				// Entries with no matching command or no message time are skipped, as are those
				// the command declines to insert.
				if(command!=null&&!IMStringUtils.isNullOrEmpty(chat.messagetime)){
					IMChat resultChat = command.getChatFromServiceWhenGetHistory(chat);
					if(resultChat!=null&&command.isInsertMessage(resultChat)){
						resultChat.falg = "1";
						// The peer in the key is sendto when the current user sent the message and
						// form otherwise. Example: user "u" sending to "p" in business "b" gives
						// "u_b_pchat_", isComMsg 0 and tousername "p".
						if(resultChat.form.equals(ChatInit.getImusername())){
							resultChat.user_key = ChatInit.getImusername()+"_"+businessid+"_"+resultChat.sendto+"chat_";
						}else{
							resultChat.user_key = ChatInit.getImusername()+"_"+businessid+"_"+resultChat.form+"chat_";
						}
						resultChat.isComMsg = ChatInit.getImusername().equals(resultChat.form)?0:1;
						resultChat.tousername = ChatInit.getImusername().equals(resultChat.form)?resultChat.sendto:resultChat.form;
						// Every kept history message gets these same fixed state values.
						resultChat.state = "3";
						resultChat.unReadState = "1";
						lastChats.add(resultChat);
					}
				}
			}
		}
		return lastChats;
	}

	@Override
	public Intent getSettingIntent() {
		Intent intent = new Intent();
		intent.setClass(context, ChatSettingActivity.class);
		intent.putExtra("form", form);
		intent.putExtra("businessInfo", businessInfo);
		intent.putExtra("chat", chat);
		return intent;
	}

	@Override
	public Contacts getImContact() {
		if (imContact == null) {
			return null;
		}
		// imusername is set on the value returned by clone(), not on imContact itself.
		Contacts contact = imContact.clone();
		contact.imusername = form;
		return contact;
	}

	@Override
	public boolean isGroup() {
		// Business chats are always one-to-one.
		return false;
	}

	@Override
	public ChatBusinessInfo getBusinessInfo() {
		// Null if prepareUserData has not run yet.
		return businessInfo;
	}
}
