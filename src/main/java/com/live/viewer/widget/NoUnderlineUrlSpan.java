/*
 * Keeps URLSpan's link styling but clears the underline. A tap opens the URL in the app's browser
 * through PageRouter.openBrowser with the stored context, in place of URLSpan's default handling.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zalnelia.app.base.util.PageRouter;

/**
 * 自定义URLSpan，去除下划线
 */

public class NoUnderlineUrlSpan extends URLSpan {
    private Context context;

    public NoUnderlineUrlSpan(String url,Context context) {
        super(url);
        this.context=context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public String getURL() {
        return super.getURL();
    }

    @Override
    public void onClick(View widget) {
        PageRouter.openBrowser(context, true, false, new String[]{getURL()});
    }
}
