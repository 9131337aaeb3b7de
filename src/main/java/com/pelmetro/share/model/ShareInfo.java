/*
 * Serializable carrier for share text, image, links and display flags, which the share dialog
 * reads to choose its items.
 */
package com.pelmetro.share.model;

import java.io.Serializable;

public class ShareInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 分享标题
	 */
	public String share_title;
	/**
	 * 分享内容
	 */
	public String share_describe;
	/**
	 * 分享图片
	 */
	public String share_image;
	/**
	 * 分享URL链接
	 */
	public String share_url;
	/**
	 * 投诉帖子内容页链接
	 */
	public String tousu_url;
	/**
	 * 微信小程序分享链接
	 * @deprecated
	 */
	@Deprecated
	public String miniprogram_url;
	/**
	 * 微信小程序分享链接(新)
	 */
	public String new_miniprogram_url;
	
	public boolean ifShowDownload=false;//需要在显示对话框前赋值
	
	/**
	 * ifShowCollected and ifShowMyVideo both default to true, so the collect and report/delete
	 * items appear unless a caller clears them.
	 */
	public boolean ifShowCollected=true;
	
	public boolean ifShowMyVideo=true;
	
	
    
    /**
     * 1 代表已收藏
     */
    public String isCollected;
    
    public String isMyVideo;
}
