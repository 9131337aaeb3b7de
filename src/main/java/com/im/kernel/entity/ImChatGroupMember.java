/*
 * Holds one chat-group member as a serializable set of public fields, built from an IMUserInfo or
 * an ImContact by one of three filled constructors. Each filled constructor copies fields from its
 * source and then calls transform, which fills blank display fields from one another. TrueName and
 * nickname fall back to each other and then to name, imusername falls back to name, and the two
 * avatar fields fill each other. toString dumps most fields for logging.
 */
package com.im.kernel.entity;

import com.im.core.common.ChatInit;
import com.im.core.entity.IMUserInfo;
import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

/**
 * 会话组人员列表实体，此类不再使用
 */
@Deprecated
public class ImChatGroupMember implements Serializable {
	private static final long serialVersionUID = -6918855169249482676L;
	public int _id;
	public String contact_id;
	public String chat_group_id;
	public String name;
	public String nickname;//聊天内昵称
	public String chat_group_name;
	public String chat_group_name_card;// 短名片
	public String chat_group_potrait;//联系人头像url
	public String online;
	public String company;//联系人公司
	public String tel;//联系人电话
	public String district;
	public String comarea;
	public String city;
	public String isdelete;
	/**
	 * A boxed Character, so it stays null until assigned; none of the constructors here sets it.
	 */
	public Character FirstLetter;
	public String joinTime;//群成员加入时间
	public String  jobskill;// "个人职业"
	public String  interest;// "个人兴趣"
	public String  motto;// "个人格言"
	public String imusername;
	public String username;
	public String usertype;//联系人身份
	public String SolvivoId;//个人soufunId
	public String SolvivoName;//个人Soufunname
	public String LogoUrl;//个人头像Url
	public String CityName;//城市
	public String OrgName;//公司
	public String Phone;//电话
	public String TrueName;//真实姓名
	public String Introduction;//个人介绍
	public String RemarksName;//备注名称
	public String role;//成员角色
	
	/**
	 * Leaves every reference field null and _id at 0, and skips transform, so none of the
	 * fallbacks are applied.
	 */
	public ImChatGroupMember() {
	}

	/**
	 * name comes from ChatInit.getImusername() rather than from chatUserInfo, and both avatar
	 * fields take photourl. TrueName is not set here, so transform copies agentname into it, or
	 * name when agentname is blank.
	 */
	public ImChatGroupMember(IMUserInfo chatUserInfo,String chat_group_id) {
		this.chat_group_id = chat_group_id;
		this.nickname = chatUserInfo.agentname;//聊天内昵称
		this.contact_id = chatUserInfo.soufunid;
		this.name = ChatInit.getImusername();
		this.chat_group_potrait = chatUserInfo.photourl;
		this.LogoUrl = chatUserInfo.photourl;
		this.city = chatUserInfo.cityname;
		transform();
	}

	/**
	 * A non-blank chat_group_id selects the group-side fields (name, nickname, potrait). A blank
	 * one selects managername, photourl and agentid and leaves chat_group_id unset. The copies
	 * below run in both cases, so nickname always ends as c.nickname before transform runs.
	 */
	public ImChatGroupMember(ImContact c,String chat_group_id) {
		if(!IMStringUtils.isNullOrEmpty(chat_group_id)){
			this.chat_group_id = chat_group_id;
			this.name = c.name;
			this.nickname = c.nickname;
			this.chat_group_potrait = c.potrait;
		}else{
			this.chat_group_potrait = c.photourl;
			this.name = c.managername;
			this.contact_id = c.agentid;
		}
		this.imusername = c.imusername;
		this.nickname = c.nickname;
		this.username = c.username;
		this.usertype = c.usertype;
		this.SolvivoId = c.SolvivoId;
		this.SolvivoName = c.SolvivoName;
		this.LogoUrl = c.LogoUrl;
		this.CityName = c.CityName;
		this.OrgName = c.OrgName;
		this.Phone = c.Phone;
		this.TrueName = c.TrueName;
		this.Introduction = c.Introduction;
		this.RemarksName = c.RemarksName;
		transform();
	}
	/**
	 * Must run after every source field is copied, since each fallback reads the final values.
	 * Example: TrueName null, nickname "" and name "a1" give TrueName "a1" and nickname "a1";
	 * TrueName "Li" with nickname null gives nickname "Li". For avatars, a blank
	 * chat_group_potrait takes LogoUrl, otherwise a blank LogoUrl takes chat_group_potrait; when
	 * both are set, neither changes.
	 */
	private void transform() {
		if (IMStringUtils.isNullOrEmpty(TrueName)) {
			TrueName = nickname;
			if (IMStringUtils.isNullOrEmpty(TrueName)) {
				TrueName = name;
				nickname = name;
			}
		} else {
			if (IMStringUtils.isNullOrEmpty(nickname)) {
				nickname = TrueName;
			}
		}
		if (IMStringUtils.isNullOrEmpty(imusername)) {
			imusername = name;
		}
		if (IMStringUtils.isNullOrEmpty(chat_group_potrait)){
			chat_group_potrait = LogoUrl;
		}else if (IMStringUtils.isNullOrEmpty(LogoUrl)){
			LogoUrl = chat_group_potrait;
		}
	}
	/**
	 * name and online come from the arguments instead of the contact. tel and Phone both take
	 * contact.Phone, and city and CityName both take contact.CityName.
	 */
	public ImChatGroupMember(ImContact contact,String name,String online,String chat_group_id) {
		this.nickname = contact.agentname;//聊天内昵称
		this.contact_id = contact.agentid;
		this.name = name;
		this.chat_group_potrait = contact.photourl;
		this.online = online;
		this.tel = contact.Phone;
		this.city = contact.CityName;
		this.chat_group_id = chat_group_id;
		this.username = contact.username;
		this.imusername = contact.imusername;
		this.usertype =contact.usertype;
		this.SolvivoId = contact.SolvivoId;
		this.SolvivoName = contact.SolvivoName;
		this.LogoUrl = contact.LogoUrl;
		this.CityName = contact.CityName;
		this.OrgName = contact.OrgName;
		this.Phone = contact.Phone;
		this.TrueName = contact.TrueName;
		this.Introduction =contact.Introduction;
		this.RemarksName = contact.RemarksName;
		// Fills LogoUrl from photourl, which chat_group_potrait already holds, so both avatar
		// fields end equal when LogoUrl was blank. This runs before transform, so transform's
		// avatar step then changes nothing.
		if (IMStringUtils.isNullOrEmpty(LogoUrl)){
			LogoUrl = contact.photourl;
		}
		// The literal "home" default applies only in this constructor; the other two leave
		// usertype as copied, which may be null.
		if (IMStringUtils.isNullOrEmpty(usertype)) {
			usertype = "home"; //默认用户类型
		}
		transform();
	}
	
	@Override
	public String toString() {
		return "ImChatGroupMember [_id=" + _id + ", contact_id=" + contact_id
				+ ", chat_group_id=" + chat_group_id + ", name=" + name
				+ ", nickname=" + nickname + ", chat_group_name="
				+ chat_group_name + ", chat_group_name_card="
				+ chat_group_name_card + ", chat_group_potrait="
				+ chat_group_potrait + ", online=" + online + ", company="
				+ company + ", tel=" + tel + ", district=" + district + ", comarea="+comarea
				+ ", city="+city + ", isdelete=" + isdelete+ ", joinTime=" + joinTime
				+ ",jobskill="+jobskill + ",interest="+ interest + ",motto="+motto + ",imusername=" +imusername+ ",username=" +username
				+",usertype="+usertype+",SolvivoId="+SolvivoId+",SolvivoName="+SolvivoName+",LogoUrl="+LogoUrl+",CityName="+CityName+",OrgName="+OrgName+","
						+ "Phone="+Phone+",TrueName="+TrueName+",Introduction="+Introduction+",RemarksName=" +RemarksName+ "]";
	}

}
