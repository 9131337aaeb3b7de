/*
 * Row model for picking a forward target. It holds identity and display fields, flags for frequent
 * contacts and search hits, and highlighted Spannable text used when the row shows a search
 * result.
 */
package com.im.kernel.entity;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.io.Serializable;

/**转发联系人选择时用
 *
 */
public class TransmitContact implements Serializable {

	private static final long serialVersionUID = -9195052884050164862L;
	public String houseid;// 房子或经纪人id
	public String nickname;
	public String imusername;
	public String logourl;
	public String remarkname;
	public boolean isTop; //是否常用联系人
	public boolean isSearchResults; //是否搜索结果
	public String searchType; //搜索类型
	public int searchShowType; //搜索展示类型
	public SpannableString searchName;
	public SpannableStringBuilder searchContent;
	/**
	 * 群成员数
	 */
	public int groupMemberCount;

}
