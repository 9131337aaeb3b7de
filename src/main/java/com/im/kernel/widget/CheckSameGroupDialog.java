/*
 * Bottom-anchored full-screen dialog that lists groups in a RecyclerView, with a close button and
 * a create button. onCreate inflates the layout before wiring listeners, because registerListener
 * uses the views that initView finds. Picking a group dismisses the dialog and passes its chat id
 * to Callback.startChat. The create button dismisses and calls Callback.createGroup, while the
 * close button only dismisses.
 */
package com.im.kernel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.CheckSameGroupResult;
import com.im.kernel.adapter.CheckSameGroupDlgAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class CheckSameGroupDialog extends Dialog implements View.OnClickListener {

    private View iv_close;
    private View btn_create;
    private RecyclerView rv_groups;
    private LinearLayout ll_groups;
    private CheckSameGroupDlgAdapter adapter;
    ArrayList<CheckSameGroupResult.SameGroup> groups;
    /**
     * Receives the two user choices. It is called without a null check, so it must be non-null.
     */
    private Callback callback;

    public CheckSameGroupDialog(@NonNull Context context, ArrayList<CheckSameGroupResult.SameGroup> groups, Callback callback) {
        super(context, R.style.zxchat_chat_custom_dialog);
        this.groups = groups;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        registerListener();
        setCancelable(true);
    }

    private void initView() {

        View view = LayoutInflater.from(getContext()).inflate(R.layout.im_dialog_check_same_group,null);
        setContentView(view);
        btn_create = view.findViewById(R.id.btn_create);
        rv_groups = view.findViewById(R.id.rv_groups);
        ll_groups = view.findViewById(R.id.ll_groups);
        iv_close =view.findViewById(R.id.iv_close);

        btn_create.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_groups.getLayoutParams();
        // The list container gets 70dp per group, capped at 320dp. For example, 3 groups give
        // 210dp, 5 or more give 320dp, and zero groups give a height of 0.
        if(groups.size()>4){
            params.height = IMUtils.dip2px(getContext(),320);
        }else{
            params.height = IMUtils.dip2px(getContext(),groups.size()*70);
        }
        ll_groups.setLayoutParams(params);
        adapter = new CheckSameGroupDlgAdapter(groups, new CheckSameGroupDlgAdapter.Callback() {
            @Override
            public void startChat(String chatId) {
                // Dismisses first and then forwards the id, so the callback runs with the dialog
                // already closing.
                if(isShowing()){
                    dismiss();
                }
                callback.startChat(chatId);
            }
        });
        rv_groups.setAdapter(adapter);
    }


    private void registerListener() {
        iv_close.setOnClickListener(this);
        btn_create.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both buttons close the dialog, and only btn_create also triggers createGroup.
        if(isShowing()){
            dismiss();
        }
        if(id==R.id.btn_create){
            callback.createGroup();
        }
    }

    /**
     * 初始化显示框的大小 宽度为屏幕宽度
     */
    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show(), once the window exists, and then
        // reapplied with setAttributes. They set full width and height, bottom gravity, a 60% dim
        // behind the dialog and a transparent pixel format.
        android.view.WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        wl.height = android.view.WindowManager.LayoutParams.MATCH_PARENT; // 设置高度
        wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.6f;
        wl.format = PixelFormat.TRANSPARENT;
        // Removes the decor view's default padding so the content can reach the screen edges.
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(wl);
    }

    public interface Callback{
        void createGroup();
        void startChat(String groupId);
    }

}
