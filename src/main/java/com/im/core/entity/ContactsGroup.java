/*
 * A group member as a contact, adding group id, role and card name to Contacts.
 */
package com.im.core.entity;

public class ContactsGroup extends Contacts {

	public ContactsGroup() {
		super();
	}

	private static final long serialVersionUID = -262143195857777220L;

	public String groupid;

	public int role;

	public String cardname;

	public static ContactsGroup fromGroupMemberInfo(GroupMemberInfo user) {

		ContactsGroup contactsGroup = new ContactsGroup();
		contactsGroup.imusername = user.member;
		contactsGroup.groupid = user.groupid;
		// Integer.valueOf throws NumberFormatException if the role is null or not numeric.
		contactsGroup.role = Integer.valueOf(user.role);
		contactsGroup.cardname = user.cardname;
		return contactsGroup;
	}

	@Override
	public ContactsGroup clone() {
		// The cast holds because Object.clone keeps the runtime class ContactsGroup.
		return (ContactsGroup) super.clone();
	}
}
