/*
 * Clickable span drawn in the paint's link color without an underline; subclasses supply only
 * onClick.
 */
package com.im.kernel.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class NolineColorSpan extends ClickableSpan {



	@Override  
  public void updateDrawState(TextPaint ds) {
		//去掉下划线，使用链接颜色
		 super.updateDrawState(ds);
        // Set after the superclass styling, so these settings override it.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);    //去除超链接的下划线  
      }  
	  
	  @Override  
	  public abstract void onClick(View widget);
	 

}
