/*
 * Recent contact adding a time category and text timestamp to Contacts.
 */
package com.im.core.entity;

/**
 * 类描述：最近联系人
 */
public class ContactsRecent extends Contacts {

	private static final long serialVersionUID = -4541609313889935619L;
	/**
	 * 最近联系人时间类型分类
	 */
	public String timecategory;
	/**
	 * 时间戳
	 */
	public String timestamp;

	/**
	 * 来自于聊天列表的实体
	 * 
	 * @param temCustomer
	 * @return
	 */
	public static ContactsRecent fromTemCustomer(TemCustomerInfos.dataBeam temCustomer) {
		ContactsRecent user = new ContactsRecent();
		user.imusername = temCustomer.imusername;
		// Only the user name and timestamp are copied; a timestamp of 123 is stored as "123".
		user.timestamp = String.valueOf(temCustomer.timestamp);
		return user;
	}
}
