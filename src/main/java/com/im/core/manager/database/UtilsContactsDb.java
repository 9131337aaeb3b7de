/*
 * Maps contact, friend, recent-contact, group-member, group and business records to and from
 * SQLite rows. Builders prefixed insert put only the non-empty string fields (plus numeric
 * fields), so absent values are left out of the row. Builders prefixed update write their fields
 * unconditionally, so a null value in the object is written as null. Reader methods pull named
 * columns from the cursor's current row, and the Detail variants layer the user-info columns onto
 * an object already filled by a more specific reader, letting one joined row fill both sets of
 * fields.
 */
package com.im.core.manager.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.ContactsGroup;
import com.im.core.entity.ContactsRecent;
import com.im.core.entity.GroupInfo;
import com.im.core.utils.IMStringUtils;

public class UtilsContactsDb {
	/********************************
	 * ContentValues
	 ********************************/
	public static ContentValues insertUserInfo(Contacts contact) {
		// Each string column is put only when non-null and non-empty; e.g. a contact with nickname
		// "" and avatar "x" yields a row with avatar but no nickname key.
		ContentValues cv = new ContentValues();
		if (!IMStringUtils.isNullOrEmpty(contact.imusername)) {
			cv.put("imusername", contact.imusername);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.nickname)) {
			cv.put("nickname", contact.nickname);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.nickspell)) {
			cv.put("nickspell", contact.nickspell);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.nickacronym)) {
			cv.put("nickacronym", contact.nickacronym);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.userlable)) {
			cv.put("userlable", contact.userlable);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.custominfo)) {
			cv.put("custominfo", contact.custominfo);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.avatar)) {
			cv.put("avatar", contact.avatar);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.prefixlessname)) {
			cv.put("prefixlessname", contact.prefixlessname);
		}
		return cv;
	}

	/**
	 * Mixed rule: nickname, nickspell, nickacronym and avatar are kept only when non-empty, so an
	 * empty value leaves the stored one untouched in an update, while custominfo, userlable and
	 * prefixlessname are always written and can be cleared to null.
	 */
	public static ContentValues updateUserInfo(Contacts contact) {
		ContentValues cv = new ContentValues();
		cv.put("imusername", contact.imusername);
		if (!IMStringUtils.isNullOrEmpty(contact.nickname)) {
			cv.put("nickname", contact.nickname);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.nickspell)) {
			cv.put("nickspell", contact.nickspell);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.nickacronym)) {
			cv.put("nickacronym", contact.nickacronym);
		}
		cv.put("custominfo", contact.custominfo);
		cv.put("userlable", contact.userlable);
		if (!IMStringUtils.isNullOrEmpty(contact.avatar)) {
			cv.put("avatar", contact.avatar);
		}
		cv.put("prefixlessname", contact.prefixlessname);
		return cv;
	}

	/**
	 * String fields are skipped when empty, but contacttype, focus and sticky are always put, so
	 * numeric defaults from the object always reach the row.
	 */
	public static ContentValues insertFriends(Contacts contact) {
		ContentValues cv = new ContentValues();
		if (!IMStringUtils.isNullOrEmpty(contact.imusername)) {
			cv.put("imusername", contact.imusername);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.relationship)) {
			cv.put("relationship", contact.relationship);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.remarkname)) {
			cv.put("remarkname", contact.remarkname);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.remarkspell)) {
			cv.put("remarkspell", contact.remarkspell);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.remarkacronym)) {
			cv.put("remarkacronym", contact.remarkacronym);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.department)) {
			cv.put("department", contact.department);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.busiType)) {
			cv.put("busiType", contact.busiType);
		}
		if (!IMStringUtils.isNullOrEmpty(contact.busiId)) {
			cv.put("busiId", contact.busiId);
		}
		cv.put("contacttype", contact.contacttype);
		cv.put("focus", contact.focus);
		cv.put("sticky", contact.sticky);
		return cv;
	}

	/**
	 * Writes every field, so a null remarkname on the object clears the stored remark name.
	 */
	public static ContentValues updateFriends(Contacts contact) {
		ContentValues cv = new ContentValues();
		cv.put("imusername", contact.imusername);
		cv.put("relationship", contact.relationship);
		cv.put("remarkname", contact.remarkname);
		cv.put("remarkspell", contact.remarkspell);
		cv.put("remarkacronym", contact.remarkacronym);
		cv.put("department", contact.department);
		cv.put("busiType", contact.busiType);
		cv.put("busiId", contact.busiId);
		cv.put("sticky", contact.sticky);
		cv.put("contacttype", contact.contacttype);
		cv.put("focus", contact.focus);

		return cv;
	}

	/**
	 * timestamp is put even when imusername is empty, so the row always has a timestamp key.
	 */
	public static ContentValues insertRecentContacts(ContactsRecent recent) {
		ContentValues cv = new ContentValues();
		if (!IMStringUtils.isNullOrEmpty(recent.imusername)) {
			cv.put("imusername", recent.imusername);
		}
		cv.put("timestamp", recent.timestamp);
		return cv;
	}

	public static ContentValues updateRecentContacts(ContactsRecent recent) {
		ContentValues cv = new ContentValues();
		cv.put("imusername", recent.imusername);
		cv.put("timestamp", recent.timestamp);
		return cv;
	}

	/**
	 * role is always written; groupid, imusername and cardname only when non-empty.
	 */
	public static ContentValues insertGroupMembers(ContactsGroup gmembers) {
		ContentValues cv = new ContentValues();
		if (!IMStringUtils.isNullOrEmpty(gmembers.groupid)) {
			cv.put("groupid", gmembers.groupid);
		}
		if (!IMStringUtils.isNullOrEmpty(gmembers.imusername)) {
			cv.put("imusername", gmembers.imusername);
		}
		if (!IMStringUtils.isNullOrEmpty(gmembers.cardname)) {
			cv.put("cardname", gmembers.cardname);
		}
		cv.put("role", gmembers.role);
		return cv;
	}

	public static ContentValues updateGroupMembers(ContactsGroup gmembers) {
		ContentValues cv = new ContentValues();
		cv.put("groupid", gmembers.groupid);
		cv.put("imusername", gmembers.imusername);
		cv.put("cardname", gmembers.cardname);
		cv.put("role", gmembers.role);

		return cv;
	}

	/**
	 * Several object fields use different column names: pic_status goes to grouptype, username to
	 * host, pic to avatar and limit to limits; readGroup applies the same mapping in reverse.
	 */
	public static ContentValues insertGroupInfo(GroupInfo info) {
		ContentValues cv = new ContentValues();
		if (!IMStringUtils.isNullOrEmpty(info.groupid)) {
			cv.put("groupid", info.groupid);
		}
		if (!IMStringUtils.isNullOrEmpty(info.groupname)) {
			cv.put("groupname", info.groupname);
		}
		if (!IMStringUtils.isNullOrEmpty(info.groupspell)) {
			cv.put("groupspell", info.groupspell);
		}
		if (!IMStringUtils.isNullOrEmpty(info.groupacronym)) {
			cv.put("groupacronym", info.groupacronym);
		}
		if (!IMStringUtils.isNullOrEmpty(info.pic_status)) {
			cv.put("grouptype", info.pic_status);
		}
		if (!IMStringUtils.isNullOrEmpty(info.categoryid)) {
			cv.put("categoryid", info.categoryid);
		}
		if (!IMStringUtils.isNullOrEmpty(info.groupnotice)) {
			cv.put("groupnotice", info.groupnotice);
		}
		if (!IMStringUtils.isNullOrEmpty(info.username)) {
			cv.put("host", info.username);
		}
		if (!IMStringUtils.isNullOrEmpty(info.pic)) {
			cv.put("avatar", info.pic);
		}
		if (!IMStringUtils.isNullOrEmpty(info.attribute)) {
			cv.put("attribute", info.attribute);
		}
		// These five are always written, unlike the string fields above.
		cv.put("role", info.role);
		cv.put("sticky", info.sticky);
		cv.put("feature", info.feature);
		cv.put("limits", info.limit);
		cv.put("reportentrance", info.reportentrance);
		return cv;
	}

	/**
	 * Same column mapping as insertGroupInfo, but every field is written, so nulls overwrite
	 * stored values.
	 */
	public static ContentValues updateGroupInfo(GroupInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("groupid", info.groupid);
		cv.put("groupname", info.groupname);
		cv.put("groupspell", info.groupspell);
		cv.put("groupacronym", info.groupacronym);
		cv.put("grouptype", info.pic_status);
		cv.put("categoryid", info.categoryid);
		cv.put("groupnotice", info.groupnotice);
		cv.put("host", info.username);
		cv.put("avatar", info.pic);
		cv.put("attribute", info.attribute);
		cv.put("role", info.role);
		cv.put("sticky", info.sticky);
		cv.put("feature", info.feature);
		cv.put("limits", info.limit);
		cv.put("reportentrance", info.reportentrance);
		return cv;
	}

	/**
	 * Only non-empty business fields are put; an object with all four empty gives an empty
	 * ContentValues.
	 */
	public static ContentValues insertBusinessInfo(ChatBusinessInfo info) {
		ContentValues cv = new ContentValues();
		if (!IMStringUtils.isNullOrEmpty(info.businessId)) {
			cv.put("businessid", info.businessId);
		}
		if (!IMStringUtils.isNullOrEmpty(info.businessLogo)) {
			cv.put("businesslogo", info.businessLogo);
		}
		if (!IMStringUtils.isNullOrEmpty(info.businessName)) {
			cv.put("businessname", info.businessName);
		}
		if (!IMStringUtils.isNullOrEmpty(info.businessType)) {
			cv.put("businesstype", info.businessType);
		}
		return cv;
	}

	/**
	 * All four columns are written even when null.
	 */
	public static ContentValues updateBusinessInfo(ChatBusinessInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("businessid", info.businessId);
		cv.put("businesslogo", info.businessLogo);
		cv.put("businessname", info.businessName);
		cv.put("businesstype", info.businessType);
		return cv;
	}

	/********************************
	 * data
	 ********************************/
	public static Contacts readUserInfo(Cursor cursor) {
		// Reads the columns written by insertUserInfo and updateUserInfo; any column missing from
		// the cursor becomes null through readString.
		Contacts contact = new Contacts();
		contact.imusername = readString(cursor, "imusername");
		contact.nickname = readString(cursor, "nickname");
		contact.nickspell = readString(cursor, "nickspell");
		contact.nickacronym = readString(cursor, "nickacronym");
		contact.avatar = readString(cursor, "avatar");
		contact.userlable = readString(cursor, "userlable");
		contact.custominfo = readString(cursor, "custominfo");
		contact.prefixlessname = readString(cursor, "prefixlessname");
		return contact;
	}

	/**
	 * Fills the passed object in place and returns that same instance; imusername is deliberately
	 * not read here, so the value already set by the caller's reader is kept.
	 */
	public static Contacts readUserInfo(Cursor cursor, Contacts contact) {
		contact.nickname = readString(cursor, "nickname");
		contact.nickspell = readString(cursor, "nickspell");
		contact.nickacronym = readString(cursor, "nickacronym");
		contact.avatar = readString(cursor, "avatar");
		contact.userlable = readString(cursor, "userlable");
		contact.custominfo = readString(cursor, "custominfo");
		contact.prefixlessname = readString(cursor, "prefixlessname");
		return contact;
	}

	/**
	 * Integer columns absent from the cursor come back as -1 via readInt rather than 0.
	 */
	public static Contacts readFriend(Cursor cursor) {
		Contacts contact = new Contacts();
		contact.imusername = readString(cursor, "imusername");
		contact.relationship = readString(cursor, "relationship");
		contact.remarkname = readString(cursor, "remarkname");
		contact.remarkspell = readString(cursor, "remarkspell");
		contact.remarkacronym = readString(cursor, "remarkacronym");
		contact.busiId = readString(cursor, "busiId");
		contact.busiType = readString(cursor, "busiType");
		contact.department = readString(cursor, "department");
		contact.contacttype = readInt(cursor, "contacttype");
		contact.focus = readInt(cursor, "focus");
		contact.sticky = readInt(cursor, "sticky");
		return contact;
	}

	/**
	 * Friend columns are read first, then the user-info columns are added to the same object, so
	 * one joined cursor row fills both.
	 */
	public static Contacts readFriendDetail(Cursor cursor) {
		return readUserInfo(cursor, readFriend(cursor));
	}

	public static ContactsRecent readRecent(Cursor cursor) {
		ContactsRecent recent = new ContactsRecent();
		recent.imusername = readString(cursor, "imusername");
		recent.remarkname = readString(cursor, "remarkname");
		recent.remarkspell = readString(cursor, "remarkspell");
		recent.remarkacronym = readString(cursor, "remarkacronym");
		recent.relationship = readString(cursor, "relationship");
		recent.busiId = readString(cursor, "busiId");
		recent.busiType = readString(cursor, "busiType");
		recent.department = readString(cursor, "department");
		recent.contacttype = readInt(cursor, "contacttype");
		recent.focus = readInt(cursor, "focus");
		recent.timestamp = readString(cursor, "timestamp");
		recent.sticky = readInt(cursor, "sticky");
		return recent;
	}

	/**
	 * The cast holds because readUserInfo returns the very ContactsRecent instance it was given.
	 */
	public static ContactsRecent readRecentDetail(Cursor cursor) {
		return (ContactsRecent) readUserInfo(cursor, readRecent(cursor));
	}

	/**
	 * Also reads relationship, remarkname, focus and sticky, which insertGroupMembers never
	 * writes, so those come from whatever columns the query joins in.
	 */
	static ContactsGroup readGroupMember(Cursor cursor) {
		ContactsGroup gmembers = new ContactsGroup();
		gmembers.imusername = readString(cursor, "imusername");
		gmembers.relationship = readString(cursor, "relationship");
		gmembers.remarkname = readString(cursor, "remarkname");
		gmembers.focus = readInt(cursor, "focus");
		gmembers.groupid = readString(cursor, "groupid");
		gmembers.cardname = readString(cursor, "cardname");
		gmembers.role = readInt(cursor, "role");
		gmembers.sticky = readInt(cursor, "sticky");
		return gmembers;
	}

	/**
	 * As with readRecentDetail, the cast is valid because the same ContactsGroup instance is
	 * returned.
	 */
	static ContactsGroup readGroupMemberDetail(Cursor cursor) {
		return (ContactsGroup) readUserInfo(cursor, readGroupMember(cursor));
	}

	/**
	 * role is read as a string here, and count is read though neither group builder writes it, so
	 * it must come from the query's own columns.
	 */
	static GroupInfo readGroup(Cursor cursor) {
		GroupInfo groupinfo = new GroupInfo();
		groupinfo.groupid = readString(cursor, "groupid");
		groupinfo.groupname = readString(cursor, "groupname");
		groupinfo.groupspell = readString(cursor, "groupspell");
		groupinfo.groupacronym = readString(cursor, "groupacronym");
		groupinfo.pic_status = readString(cursor, "grouptype");
		groupinfo.categoryid = readString(cursor, "categoryid");
		groupinfo.groupnotice = readString(cursor, "groupnotice");
		groupinfo.pic = readString(cursor, "avatar");
		groupinfo.username = readString(cursor, "host");
		groupinfo.attribute = readString(cursor, "attribute");
		groupinfo.role = readString(cursor, "role");
		groupinfo.count = readInt(cursor, "count");
		groupinfo.sticky = readInt(cursor, "sticky");
		groupinfo.feature = readInt(cursor, "feature");
		groupinfo.limit = readInt(cursor, "limits");
		groupinfo.reportentrance = readInt(cursor, "reportentrance");
		return groupinfo;
	}

	/**
	 * Column names are lower-case, unlike the camel-case field names they map to.
	 */
	public static ChatBusinessInfo readBusinessInfo(Cursor cursor) {
		ChatBusinessInfo businessInfo = new ChatBusinessInfo();
		businessInfo.businessId = readString(cursor, "businessid");
		businessInfo.businessLogo = readString(cursor, "businesslogo");
		businessInfo.businessName = readString(cursor, "businessname");
		businessInfo.businessType = readString(cursor, "businesstype");
		return businessInfo;
	}

	/**
	 * Returns null when the column is absent or the read throws, so callers cannot tell a missing
	 * column from a stored null.
	 */
	private static String readString(Cursor cursor, String column) {
		String value = null;
		try {
			int index = cursor.getColumnIndex(column);
			value = cursor.getString(index);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * -1 is the fallback when the column is absent or the read fails; a stored -1 looks the same.
	 */
	private static int readInt(Cursor cursor, String column) {
		int value = -1;
		try {
			int index = cursor.getColumnIndex(column);
			value = cursor.getInt(index);
		} catch (Exception e) {
		}
		return value;
	}
}
