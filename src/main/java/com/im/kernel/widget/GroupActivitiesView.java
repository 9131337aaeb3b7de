/*
 * Collapsible banner that shows up to two group activities, each of which opens its url in
 * ChatCommonWebActivity. setActivities fills in the titles and descriptions and switches to the
 * ll_open layout. After that, the triangle buttons switch between ll_open and ll_close through
 * open and close, which do nothing while the list is null or empty. Both layouts start hidden, so
 * the view shows nothing until setActivities receives at least one activity.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.im.core.entity.GroupActivitiesEntity;
import com.im.kernel.activity.ChatCommonWebActivity;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class GroupActivitiesView extends LinearLayout implements View.OnClickListener {


    private TextView tv_title,tv_title1,tv_title2,tv_desp1,tv_desp2;
    private View ll_open,ll_ac1,ll_ac2,line,ll_close;

    /**
     * Last list given to setActivities. onClick reads entries 0 and 1 from it.
     */
    private ArrayList<GroupActivitiesEntity.GroupActivity> activities = null;
    private View triangle_open;
    private View triangle_close;
    private Animation animIn;
    private Animation animOut;

    public GroupActivitiesView(Context context) {
        super(context);
        initView();
    }

    public GroupActivitiesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public GroupActivitiesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflates the layout and attaches it to this view, so every constructor ends with the
        // same child views and listeners.
        LayoutInflater.from(getContext()).inflate(R.layout.zxchat_group_activities_view,this,true);
        ll_open = findViewById(R.id.ll_open);
        line = findViewById(R.id.line);
        ll_ac1 = findViewById(R.id.ll_ac1);
        ll_ac2 = findViewById(R.id.ll_ac2);
        triangle_close = findViewById(R.id.triangle_close);
        ll_close =findViewById(R.id.ll_close);
        triangle_open = findViewById(R.id.triangle_open);
        tv_title = findViewById(R.id.tv_title);
        tv_title1 = findViewById(R.id.tv_title1);
        tv_title2 = findViewById(R.id.tv_title2);
        tv_desp1 = findViewById(R.id.tv_desp1);
        tv_desp2 = findViewById(R.id.tv_desp2);
        ll_ac1.setOnClickListener(this);
        ll_ac2.setOnClickListener(this);
        triangle_close.setOnClickListener(this);
        triangle_open.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        // Both states start hidden until setActivities supplies data.
        ll_open.setVisibility(View.GONE);
        ll_close.setVisibility(View.GONE);
        animIn = AnimationUtils.loadAnimation(getContext(), R.anim.group_activities_scale_in);
        animOut = AnimationUtils.loadAnimation(getContext(), R.anim.group_activities_scale_out);


    }


    public void setActivities(ArrayList<GroupActivitiesEntity.GroupActivity> activities) {
        this.activities = activities;
        // Only the first two entries are shown, and later ones are ignored. For example, three
        // activities fill both slots and show the divider, while one activity hides the divider
        // and the second slot.
        if(activities!=null && activities.size()>0){
            tv_title.setText(activities.get(0).title);
            tv_title1.setText(activities.get(0).title);
            tv_desp1.setText(activities.get(0).desc);
            if(activities.size()>1){
                line.setVisibility(View.VISIBLE);
                ll_ac2.setVisibility(View.VISIBLE);
                tv_title2.setText(activities.get(1).title);
                tv_desp2.setText(activities.get(1).desc);
            }else{
                line.setVisibility(View.GONE);
                ll_ac2.setVisibility(View.GONE);
            }
            ll_open.setVisibility(View.VISIBLE);
            ll_close.setVisibility(View.GONE);
        }else{
            ll_open.setVisibility(View.GONE);
            ll_close.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // ll_ac1 and tv_title both open the first activity, and ll_ac2 opens the second. ll_ac2 is
        // visible only when a second activity exists. The web screen gets the title under
        // "chatTitle" and the url under "chatCommonUrl".
        if(view.getId()==R.id.ll_ac1){
            Intent intent = new Intent(getContext(), ChatCommonWebActivity.class);
            intent.putExtra("chatTitle",activities.get(0).title);
            intent.putExtra("chatCommonUrl",activities.get(0).url);
            IMUtils.startActivityWithAnim(getContext(),intent);
        }else if(view.getId()==R.id.ll_ac2){
            Intent intent = new Intent(getContext(), ChatCommonWebActivity.class);
            intent.putExtra("chatTitle",activities.get(1).title);
            intent.putExtra("chatCommonUrl",activities.get(1).url);
            IMUtils.startActivityWithAnim(getContext(),intent);
        }else if(view.getId()==R.id.triangle_close){
            close();
        }else if(view.getId()==R.id.triangle_open){
            open();
        }else if(view.getId()==R.id.tv_title){
            Intent intent = new Intent(getContext(), ChatCommonWebActivity.class);
            intent.putExtra("chatTitle",activities.get(0).title);
            intent.putExtra("chatCommonUrl",activities.get(0).url);
            IMUtils.startActivityWithAnim(getContext(),intent);
        }
    }

    /**
     * Expanded state: shows ll_open and hides ll_close.
     */
    private void open() {
        if(activities!=null && activities.size()>0){
            ll_open.setVisibility(View.VISIBLE);
            ll_close.setVisibility(View.GONE);
        }

    }

    /**
     * Public so callers can collapse the banner. It does nothing while there are no activities.
     */
    public void close() {
        if(activities!=null && activities.size()>0){
            ll_open.setVisibility(View.GONE);
            ll_close.setVisibility(View.VISIBLE);
        }

    }


    private class AnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
