/*
 * Abstract base for one row of the collection list. It inflates a shared frame with sender name
 * and time, inserts the subclass's content view into that frame, then fills the frame and hands
 * the message to the subclass. Callers run initView before initData, since initData writes to
 * views that initView finds, and the subclass creates its own views inside initChildView. The
 * showInfo flag decides whether the row's children can receive touches at all.
 */
package com.im.chatz.command.collectionitem;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.core.entity.CollectionEntity;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.NickNameUtil;
import com.im.kernel.utils.Tools;
import com.zalnelia.app.R;

/**
 * 收藏列表每一项基类
 */
public abstract class BaseCollectionItemView extends LinearLayout {

    protected GestureDetector.SimpleOnGestureListener simpleOnGestureListener;
    protected boolean showInfo;//false,逻辑段不作业务处理
    private TextView tv_name;
    private TextView tv_time;


    public BaseCollectionItemView(Context context, Boolean showInfo) {
        super(context);
        this.showInfo = showInfo;
    }

    public View initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.im_item_collection_base, this, true);
        LinearLayout llContent = (LinearLayout) inflate.findViewById(R.id.ll_content);
        tv_name = (TextView) inflate.findViewById(R.id.tv_name);
        tv_time = (TextView) inflate.findViewById(R.id.tv_time);
        // The subclass view is created here, so subclass fields set in initChildView exist only
        // after initView has run.
        llContent.addView(initChildView());
        return this;
    }

    /**
     * 是否拦截点击事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With showInfo false every touch is intercepted by the row itself, so no child view
        // receives it.
        return !showInfo;
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        this.simpleOnGestureListener = simpleOnGestureListener;
    }

    protected abstract View initChildView();


    public void initData(CollectionEntity collectionEntity) {
        String agentname = collectionEntity.toChat().agentname;
        // An empty agent name falls back to the nickname derived from the same chat.
        if (IMStringUtils.isNullOrEmpty(agentname)) {
            agentname = NickNameUtil.getNickName(collectionEntity.toChat());
        }
        tv_name.setText(agentname);
        tv_time.setText(Tools.getChatImListDate(collectionEntity.gmtCreated));
        // Subclasses receive the chat produced by toChat, not the collection entity itself.
        initChildData(collectionEntity.toChat());

    }

    protected abstract void initChildData(IMChat chat);


}
