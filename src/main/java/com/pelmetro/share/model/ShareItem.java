/*
 * A share entry with a title, icon, type and image flag, plus overridable init, ifShow, onClick
 * and send hooks that do nothing here.
 */
package com.pelmetro.share.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareItem implements Serializable
{
   private static final long serialVersionUID = 1L;

   //分享项图标
   public int mIcon;
   //分享项名称
   public String mTitle;

   public String mType;

   /**
    * When true, a click loads the share image first and then calls send.
    */
   public boolean mIfLoadImage;

   /**
    * Overwrites all four fields, so a reused item always shows the most recent values.
    */
   public void create(String title,int icon,String type,boolean ifLoadImage)
   {
      mTitle=title;
      mIcon=icon;
      mType=type;
      mIfLoadImage=ifLoadImage;
   }

   //初始化
   public void init(Context ctx){}
   //是否显示该分享项
   public boolean ifShow(){return true;}
   //点击分项后执行
   public boolean onClick()
   {
      return true;
   }
   //真正分享操作
   public void send(Context ctx, ShareInfo info,Bitmap b,String v_url){}

   }
