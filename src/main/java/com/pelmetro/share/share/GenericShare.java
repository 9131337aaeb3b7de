/*
 * Share item with no behaviour of its own: init and send both only call the ShareItem base
 * versions, so it acts exactly like the base class.
 */
package com.pelmetro.share.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmetro.share.model.ShareInfo;
import com.pelmetro.share.model.ShareItem;

public class GenericShare extends ShareItem {
    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void send(final Context context, ShareInfo info, Bitmap sharebitemap, String url) {
        super.send(context, info, sharebitemap, url);
    }
}
