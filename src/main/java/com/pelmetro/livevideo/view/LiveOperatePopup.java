/*
 * A bottom-sliding popup menu whose layout is chosen by the constructor's type argument. Type 0
 * builds the operation menu, where Constants2.liveChannel, canBindHouse, canRecommendHouse and
 * chargeState decide the button labels and which optional buttons appear. Any other type builds an
 * image, camera and btnFour chooser. Every clickable view gets the caller's single listener, so
 * the caller must tell clicks apart by view. After construction the caller can enable or grey out
 * btnOne, btnTwo and btnClose through the three state setters.
 */
package com.pelmetro.livevideo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.utils.Constants2;

public class LiveOperatePopup extends PopupWindow {
    View rootView;
    LinearLayout llRoot;
    Button btnOne;
    Button btnTwo;
    Button btnThree;
    Button btnFour;
    Button btnClose;
    Button btnFive;
    View dividerFive;
    Button btnSix;
    View dividerSix;
    private Context context;
    /**
     * 图片
     */
    private RelativeLayout btnImage;
    /**
     * 相机
     */
    private RelativeLayout btnCamera;

    /**
     * @param type 0:选择功能，其它：图片与相机
     */
    public LiveOperatePopup(Activity context,View.OnClickListener listener,int type,String chargeState) {
        // The Activity doubles as the Context kept in the field, which applyButtonState later uses
        // to resolve colours.
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only this branch assigns btnOne, btnTwo, btnThree, btnClose, btnFive and btnSix. The
        // state setters below are therefore meaningful only on a popup built with type 0.
        if (0 == type) {
            rootView = inflater.inflate(R.layout.zb_view_livevodoperate, null);
            btnOne = (Button)rootView.findViewById(R.id.btn_one);
            btnTwo = (Button)rootView.findViewById(R.id.btn_two);
            btnThree = (Button)rootView.findViewById(R.id.btn_three);
            btnFour = (Button)rootView.findViewById(R.id.btn_four);
            btnClose = (Button)rootView.findViewById(R.id.btn_close);
            btnFive = (Button) rootView.findViewById(R.id.btn_five);
            dividerFive = rootView.findViewById(R.id.divider_five);
            btnSix = (Button) rootView.findViewById(R.id.btn_six);
            dividerSix = rootView.findViewById(R.id.divider_six);
            llRoot = (LinearLayout)rootView.findViewById(R.id.ll_root);
            llRoot.setBackgroundColor(context.getResources().getColor(R.color.zb_white));
            // Constants2.liveChannel is the receiver of equals here and below, so it must be
            // non-null whenever type is 0.
            if (Constants2.liveChannel.equals("live")) {
                // btnFive only appears when canBindHouse is "1" and chargeState is not "2". A null
                // chargeState counts as not "2". Nothing here hides it, so otherwise the layout's
                // default applies.
                if ("1".equals(Constants2.canBindHouse) && !"2".equals(chargeState)) {
                    btnFive.setVisibility(View.VISIBLE);
                    dividerFive.setVisibility(View.VISIBLE);
                }
            }
            if (Constants2.liveChannel.equals("live")) {
                // A null canRecommendHouse also shows btnSix, since "0".equals(null) is false.
                if (!"0".equals(Constants2.canRecommendHouse)) {
                    btnSix.setVisibility(View.VISIBLE);
                    dividerSix.setVisibility(View.VISIBLE);
                }
            }

            // btnFive and btnSix get the listener even while hidden, but a view that is not
            // visible receives no clicks.
            btnOne.setOnClickListener(listener);
            btnTwo.setOnClickListener(listener);
            btnThree.setOnClickListener(listener);
            btnFour.setOnClickListener(listener);
            btnClose.setOnClickListener(listener);
            btnFive.setOnClickListener(listener);
            btnSix.setOnClickListener(listener);

            // Under the "live" channel btnOne and btnThree get their live-mode labels and btnClose
            // is shown. Under any other channel they get the replay-mode labels and btnClose is
            // removed from the layout.
            if (Constants2.liveChannel.equals("live")) {
                btnOne.setText("发起直播");
                btnThree.setText("修改");
                btnClose.setVisibility(View.VISIBLE);
            }else {
                btnOne.setText("观看回放");
                btnThree.setText("删除");
                btnClose.setVisibility(View.GONE);
            }
        }else {
            // This chooser layout has no btnOne, btnTwo or btnClose, so those fields stay null.
            rootView = inflater.inflate(R.layout.zb_view_livevodoperate_xiugai_fenlei, null);
            btnImage = (RelativeLayout) rootView.findViewById(R.id.btn_image);
            btnCamera = (RelativeLayout) rootView.findViewById(R.id.btn_camera);
            btnFour = (Button)rootView.findViewById(R.id.btn_four);
            btnFour.setOnClickListener(listener);
            btnCamera.setOnClickListener(listener);
            btnImage.setOnClickListener(listener);
        }

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(rootView);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The width fills the screen and the height follows the inflated content. The
        // half-transparent background set below shows behind the content.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.zb_AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.zb_black_30));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }
    
    /**
     * When enabled, a button is clickable with black text on the pressable drawable. When
     * disabled, it is greyed and its background becomes a flat colour. Re-enabling restores the
     * drawable, so the two states can alternate freely.
     */
    private void applyButtonState(Button button, boolean enable) {
        if (enable) {
            button.setEnabled(true);
            button.setTextColor(context.getResources().getColor(R.color.zb_black));
            button.setBackgroundResource(R.drawable.zb_clickdrawable);
        } else {
            button.setEnabled(false);
            button.setTextColor(context.getResources().getColor(R.color.zb_grey_8));
            button.setBackgroundColor(context.getResources().getColor(R.color.zb_dividerline_new));
        }
    }

    /**
     * States 1 and 3 disable btnOne and state 2 enables it. Any other value leaves the button as
     * it was.
     */
    public void setPrimaryButtonState(int state) {
        if (state == 1) {
            applyButtonState(btnOne, false);
        } else if (state == 2) {
            applyButtonState(btnOne, true);
        } else if (state == 3) {
            applyButtonState(btnOne, false);
        }
    }

    /**
     * States 1 and 2 enable btnTwo and state 3 disables it. Other values change nothing.
     */
    public void setSecondButtonState(int state) {
        if (state == 1) {
            applyButtonState(btnTwo, true);
        } else if (state == 2) {
            applyButtonState(btnTwo, true);
        } else if (state == 3) {
            applyButtonState(btnTwo, false);
        }
    }

    /**
     * State 1 enables btnClose, while states 2 and 3 disable it. Other values change nothing.
     */
    public void setCloseButtonState(int state) {
        if (state == 1) {
            applyButtonState(btnClose, true);
        } else if (state == 2) {
            applyButtonState(btnClose, false);
        } else if (state == 3) {
            applyButtonState(btnClose, false);
        }
    }
}
