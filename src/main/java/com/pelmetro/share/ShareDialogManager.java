/*
 * Builds the share popup as a single shared controller. The constructor registers six reusable
 * items in a fixed order. Each showDialog call fills two fresh lists from the given ShareInfo and
 * then hands off to the base class. Items in shareItems are created with image loading on. Items
 * in funItems are created with it off, so a click on one only reports its type string to the
 * callback.
 */
package com.pelmetro.share;

import android.app.Activity;

import com.pelmetro.share.base.ShareBaseController;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.share.GenericShare;
import com.pelmetro.share.share.WxVideoShare;
import com.pelmetro.share.share.WxWebpageShare;
import com.pelmetro.share.util.ShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import com.zalnelia.app.R;

public class ShareDialogManager extends ShareBaseController
{
   //获取单例
   private static ShareDialogManager instance;
   /**
    * The instance is created on the first call and then returned unchanged. Its items and lists
    * therefore persist from one dialog to the next.
    */
   public static ShareDialogManager getInstance()
   {
      if(instance==null)
         instance=new ShareDialogManager();
      return instance;
   }
   //各个分享项
   private WxWebpageShare wechatFriendItem;     //微信朋友
   private WxVideoShare wechatMomentsItem;    //微信朋友圈
   private GenericShare downloadItem;                 //下载
   private GenericShare collectItem;                      //收藏
   private GenericShare copyLinkItem;                //复制链接
   private GenericShare reportItem;                    //举报

   /**
    * The order of addItem calls sets the order of allItems, which init walks.
    */
   private ShareDialogManager()
   {
      // The base class never creates allItems, so it has to be set here before the first addItem
      // call.
      allItems=new ArrayList<>();
      //微信好友
      wechatFriendItem=new WxWebpageShare();
      addItem(wechatFriendItem);
      //微信朋友圈
      wechatMomentsItem=new WxVideoShare();
      addItem(wechatMomentsItem);
      //下载
      downloadItem=new GenericShare();
      addItem(downloadItem);
      //收藏
      collectItem=new GenericShare();
      addItem(collectItem);
      //复制链接
      copyLinkItem=new GenericShare();
      addItem(copyLinkItem);
      //被举报
      reportItem=new GenericShare();
      addItem(reportItem);
   }

   @Override
   public void showDialog(Activity activity, ShareInfo shareInfo, ShareCallback callback)
   {
      // A finishing activity or a popup that is already showing ends the call silently, and
      // nothing is rebuilt.
      if(activity==null||activity.isFinishing())return;
      if(popupWindow!=null&&popupWindow.isShowing())return;
      // New lists are made on every call so that items picked for an earlier ShareInfo do not
      // carry over. They are replaced even when shareInfo turns out to be null just below.
      shareItems=new ArrayList<>();
      funItems=new ArrayList<>();
      this.shareInfo=shareInfo;
      if(this.shareInfo==null)return;


      //微信好友
      if(ShareUtils.isNotEmpty(this.shareInfo.share_url))
      {
         // The final true sets mIfLoadImage, so a click on this item waits for share_image to load
         // before send runs.
         wechatFriendItem.create("微信好友", R.drawable.icon_share_wx,"SHARE_TYPE_WX",true);
         shareItems.add(wechatFriendItem);
      }
      // This uses the same share_url test as the friend item, so the two WeChat entries always
      // appear or vanish together.
      if(ShareUtils.isNotEmpty(this.shareInfo.share_url))
      {
         wechatMomentsItem.create("微信朋友圈",R.drawable.icon_share_pyq,"SHARE_TYPE_PYQ",true);
         shareItems.add(wechatMomentsItem);
      }
      //下载
      if(this.shareInfo.ifShowDownload)
      {
         // With false, a click just passes "SHARE_TYPE_DOWNLOAD" to the callback and closes the
         // popup.
         downloadItem.create("下载", R.drawable.icon_fun_download,"SHARE_TYPE_DOWNLOAD",false);
         funItems.add(downloadItem);
      }
      //收藏
      if(this.shareInfo.ifShowCollected)
      {
          // Only the exact string "1" picks the cancel label. Null, empty or any other value gives
          // the plain collect label. Both branches use the same type string, so the callback
          // cannot tell them apart by type alone.
          if (ShareUtils.isNotEmpty(this.shareInfo.isCollected) && this.shareInfo.isCollected.equals("1")) {
              collectItem.create("取消收藏", R.drawable.icon_fun_collection_cancel, "SHARE_TYPE_COLLECTION", false);
              funItems.add(collectItem);
          } else {
              collectItem.create("收藏", R.drawable.icon_fun_collection, "SHARE_TYPE_COLLECTION", false);
              funItems.add(collectItem);
          }
      }
      //复制链接
      if(ShareUtils.isNotEmpty(this.shareInfo.share_url))
      {
         copyLinkItem.create("复制链接",R.drawable.icon_fun_copy,"SHARE_TYPE_COPY",false);
         funItems.add(copyLinkItem);
      }
      //被举报
      if(this.shareInfo.ifShowMyVideo)
       {
           // As with collecting, "1" shows delete and anything else shows report. Both send
           // "SHARE_TYPE_REPORT_DELECT".
           if (ShareUtils.isNotEmpty(this.shareInfo.isMyVideo) && this.shareInfo.isMyVideo.equals("1")) {
               reportItem.create("删除", R.drawable.icon_fun_delete, "SHARE_TYPE_REPORT_DELECT", false);
               funItems.add(reportItem);
           } else {
                  reportItem.create("举报", R.drawable.icon_fun_report, "SHARE_TYPE_REPORT_DELECT", false);
                  funItems.add(reportItem);
           }
       }

        // The base class reads the shareItems and funItems lists built above when it creates the
        // popup.
        super.showDialog(activity, shareInfo, callback);

   }

   /**
    * This returns whatever wxApi the friend item holds; it depends on init having run.
    */
   public IWXAPI getWxApi()
   {
      return wechatFriendItem.wxApi;
   }


}
