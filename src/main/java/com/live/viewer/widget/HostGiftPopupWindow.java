/*
 * Shows a full-screen popup with a gift image. Tapping the image opens the stored link through
 * PageRouter.openBrowser when that link is non-empty and then dismisses; the close icon only
 * dismisses. The image comes either from a drawable resource or from a loaded address, depending
 * on which constructor is used.
 */
package com.live.viewer.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalnelia.app.base.util.ImageLoader2;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.view.FangImageView;
import com.live.viewer.R;

public class HostGiftPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private View contentView;
    private FangImageView bgImage;
    private ImageView closeButton;
    private Context context;
    private String giftUrl;
    String tag = "HostGiftPopWin";

    /**
     * Shows the resource image and keeps giftUrl as the tap link; with no address passed to
     * initView, nothing is loaded.
     */
    public HostGiftPopupWindow(Context context, int imageRes, String giftUrl) {
        super(context);
        this.context = context;
        this.giftUrl = giftUrl;
        initView(context, imageRes, null);
    }

    /**
     * Its second argument is the image to load and its third, gifUri, becomes the tap link;
     * passing -1 skips the resource image.
     */
    public HostGiftPopupWindow(Context context, String giftUrl, String gifUri) {
        super(context);
        this.context = context;
        this.giftUrl = gifUri;
        initView(context, -1, giftUrl);
    }


    /**
     * The giftUrl parameter here is the image source, not the field holding the tap link.
     */
    private void initView(Context context, int imageRes, String giftUrl) {
        contentView = LayoutInflater.from(context).inflate(R.layout.live_view_hostgift, null);
        bgImage = (FangImageView) contentView.findViewById(R.id.iv_hostgiftbg);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_portraitclose);
        if (-1 != imageRes) {
            ImageLoader2.setImageRes(bgImage, imageRes);
        }
        if (!StringUtils2.isEmpty(giftUrl)) {
            // Addresses not starting with http get https: prepended, so a scheme-relative value
            // beginning with // becomes an https address; both paths fall back to the default gift
            // drawable.
            if(giftUrl.startsWith("http")){
                ImageLoader2.loadImage(bgImage, giftUrl, R.drawable.live_giftdefault);
            }else{
                ImageLoader2.loadImage(bgImage, "https:" + giftUrl, R.drawable.live_giftdefault);
            }
        }
        setContentView(contentView);
        bgImage.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        setOnDismissListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            int id = view.getId();
            if (id == R.id.iv_hostgiftbg) {
                // An empty link skips the browser, but the tap still dismisses.
                if (!StringUtils2.isEmpty(giftUrl)) {
                    PageRouter.openBrowser(context, true, false, new String[]{giftUrl});
                }
                dismiss();
            } else if (id == R.id.iv_portraitclose) {
                dismiss();
            }
        }
    };

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {

    }

}
