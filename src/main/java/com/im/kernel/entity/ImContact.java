/*
 * Holds one contact as serializable public fields, with defaults for isdelete and usertype set at
 * construction. The five-argument constructor runs transform to fill TrueName, nickname and
 * imusername from one another and from name. hashCode and equals both key on name and fall back to
 * managername when name is null. clone gives a field-by-field copy.
 */
package com.im.kernel.entity;

import com.im.core.common.ChatInit;
import com.im.core.utils.IMStringUtils;

import java.io.Serializable;

/**
 * 联系人实体，此类不再使用
 */
@Deprecated
public class ImContact implements Serializable,Cloneable {
	private static final long serialVersionUID = 3728020498760423557L;
	public int _id;
	public String name;			//联系人account
	public String agentid;		//经纪人agentid
	public String nickname;
	public String potrait;
	public String online;
	/**
	 * Initialized per instance, so a contact made with the no-argument constructor reads "1" until
	 * changed.
	 */
	public String isdelete = "1";
	public String contact_group_id;
	public String managername;
	public char FirstLetter;
	public String photourl;
	public String agentname;
	public String RemarksName;
	public String imusername;
	public String username;
	/**
	 * Evaluated at each construction, so it takes ChatInit's user type at the moment the object is
	 * created, not when the class loads.
	 */
	public String usertype = ChatInit.getUserType();//默认用户类型
	public String SolvivoId;  //联系人soufunId
	public String SolvivoName; // 联系人soufunName
	public String LogoUrl;  //联系人头像
	public String CityName; //联系人城市
	public String OrgName; //公司
	public String Phone; //联系人电话
	public String TrueName; //真实姓名
	public String Introduction; //个人介绍
	public String  isStar; // 是否星标

	public ImContact() {
	}

	public ImContact(String name, String nickname, String online, String isdelete,
			String contact_group_id) {
		this.name = name;
		this.nickname = nickname;
		this.online = online;
		this.isdelete = isdelete;
		this.contact_group_id = contact_group_id;
		transform();
	}
	/**
	 * Same fallback as the group-member version, without the avatar step. In the five-argument
	 * constructor TrueName and imusername start null, so TrueName becomes nickname, or name when
	 * nickname is blank, and imusername becomes name.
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
	}

	/**
	 * Hashes name, or managername when name is null: a null key gives 31, otherwise 31 plus its hashCode().
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Because a null name falls back to managername here just as in equals, a contact with
		// name null and managername "m" hashes the same as one with name "m".
		result = prime * result + ((name == null) ? (managername == null ? 0 : managername.hashCode()) : name.hashCode());
		return result;
	}
	
	/**
	 * A non-null name is compared with other.name, or with other.managername if other.name is null. When name is null, managername stands in
	 * and is matched against other.name, or against other.managername if other.name is null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ImContact))
			return false;
		ImContact other = (ImContact) obj;
		if (name == null) {
			if (managername != null) {
				if (other.name != null) {
					return managername.equals(other.name);
				}else if (other.managername != null) {
					return managername.equals(other.managername);
				}else{
					return false;
				}
			} else if (other.name != null || other.managername != null) {
				return false;
			}
		} else if (!name.equals(other.name != null ? other.name : other.managername)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "ImContact{" +
				"_id=" + _id +
				", name='" + name + '\'' +
				", agentid='" + agentid + '\'' +
				", nickname='" + nickname + '\'' +
				", potrait='" + potrait + '\'' +
				", online='" + online + '\'' +
				", isdelete='" + isdelete + '\'' +
				", contact_group_id='" + contact_group_id + '\'' +
				", managername='" + managername + '\'' +
				", photourl='" + photourl + '\'' +
				", agentname='" + agentname + '\'' +
				", RemarksName='" + RemarksName + '\'' +
				", imusername='" + imusername + '\'' +
				", username='" + username + '\'' +
				", usertype='" + usertype + '\'' +
				", SolvivoId='" + SolvivoId + '\'' +
				", SolvivoName='" + SolvivoName + '\'' +
				", LogoUrl='" + LogoUrl + '\'' +
				", CityName='" + CityName + '\'' +
				", OrgName='" + OrgName + '\'' +
				", Phone='" + Phone + '\'' +
				", TrueName='" + TrueName + '\'' +
				", Introduction='" + Introduction + '\'' +
				", isStar='" + isStar + '\'' +
				'}';
	}

	/**
	 * Object.clone copies each field by reference, and every field here is a String or a
	 * primitive. The class implements Cloneable, so Object.clone does not throw
	 * CloneNotSupportedException and the catch branch is not taken.
	 */
	@Override
	public ImContact clone() {
		ImContact o = null;
		try {
			o = (ImContact) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
}
