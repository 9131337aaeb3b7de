/*
 * Holds the item lists and popup state, and drives what happens after a tap. showDialog anchors a
 * SharePopupWindow at the bottom of the activity's content view. A tapped item that needs no image
 * reports its type and closes the popup. An image item instead shows a progress dialog and loads
 * share_image into imageHandler. The handler then sends, recycles the bitmap, reports the click
 * and closes.
 */
package com.pelmetro.share.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelia.app.base.util.StringUtils2;
import com.pelmetro.share.callback.ItemClickListener;
import com.pelmetro.share.callback.ShareCallback;
import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.model.ShareItem;
import com.pelmetro.share.util.ShareUtils;
import com.pelmetro.share.view.SharePopupWindow;

import java.util.ArrayList;

public class ShareBaseController
{
   //当前分享信息
   protected ShareInfo shareInfo;
   //所有分项项
   protected ArrayList<ShareItem> allItems;
   //将要显示的分享项
   protected ArrayList<ShareItem> shareItems;
   //将要显示的强功能项
   protected ArrayList<ShareItem> funItems;
   //当前分享的分项
   protected ShareItem pendingItem;
   protected Dialog loadingDialog;
   protected Activity activity;
   protected SharePopupWindow popupWindow;
   protected ShareCallback callback;

   //初始化
   public void init(Context context)
   {
      // Calls init on each registered item in the order it was added.
      for (int i=0;i<allItems.size();i++)
         allItems.get(i).init(context);
   }

   public void addItem(ShareItem item)
   {
      allItems.add(item);
   }

   protected void showDialog(Activity activity, ShareInfo shareInfo, ShareCallback callback)
   {
      try
      {
         // The anchor is the first child of the content view. If there is none, the method returns
         // before any state is stored.
         View parent= ((ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
         if(parent==null)return;
         // activity and callback are stored only once the anchor exists, and the click listener
         // and handler read both of them.
         this.activity=activity;
         this.callback=callback;
         popupWindow=new SharePopupWindow(activity,itemClickListener,shareItems,funItems);
         popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0 , 0);
         popupWindow.update();
      }catch (Exception e){}
   }

   //分享图片加载完成后执行分享
   Handler imageHandler=new Handler(){
      @Override
      public void handleMessage(Message msg)
      {
         super.handleMessage(msg);
         // Only messages with what equal to 0 trigger a send, and any other message is ignored.
         if(msg.what==0)
         {
            Bitmap bmp = (Bitmap) msg.obj;
            String url="";
            // With the default callback, GetShareUrl returns "", so the check below falls back to
            // shareInfo.share_url.
            if (callback!=null)
               url=callback.GetShareUrl(pendingItem.mType,shareInfo.share_url);
            if(StringUtils2.isNullOrEmpty(url))
               url=shareInfo.share_url;
            pendingItem.send(activity,shareInfo,bmp,url);
            // The bitmap is recycled right after send returns, so send must not keep it for later
            // use.
            try{if(bmp!=null)bmp.recycle();}catch (Exception e){}
            loadingDialog.dismiss();
            if(callback!=null)callback.OnClick(pendingItem.mType);
            dismissDialog();
         }
      }
   };

   protected ItemClickListener itemClickListener=new ItemClickListener(){
      @Override
      public void onItemClick(ShareItem item)
      {
         if(shareInfo==null)return;
         // Image items start an asynchronous load, and the share itself happens later in
         // imageHandler.
         if (item.mIfLoadImage)
         {
            loadingDialog = ShareUtils.showProcessDialog(activity, "分享中...");
            ShareUtils.loadShareBitmap(shareInfo.share_image, activity, imageHandler);
            // pendingItem tells the handler which item to send once the bitmap arrives.
            pendingItem=item;
         }
         else
         {
            if(callback!=null)callback.OnClick(item.mType);
            dismissDialog();
         }
      }
   };

   public void dismissDialog()
   {
      // Dismissing when the popup is not showing does nothing.
      if(popupWindow!=null&&popupWindow.isShowing())
      {
         try
         {
            popupWindow.dismiss();
         }catch (Exception e){e.printStackTrace();}
      }
   }
}
