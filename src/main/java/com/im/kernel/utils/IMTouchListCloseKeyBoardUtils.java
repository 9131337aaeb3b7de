/*
 * Tells its owner to close the keyboard when the user taps or drags on an IMPullToRefreshListView
 * while some view has focus. autoClose takes every touch event and keeps a small state machine in
 * downTime and downY. An ACTION_DOWN on the list starts tracking, and an up or cancel within one
 * second counts as a tap. Any vertical movement counts as a drag, which closes the keyboard at
 * once and ends tracking. Closing itself is left to the Callback given to the constructor.
 */
package com.im.kernel.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.im.kernel.widget.IMPullToRefreshListView;

/**
 * 功能描述：点击列表关闭键盘
 */
public class IMTouchListCloseKeyBoardUtils {

    private int[] outLocation = new int[2];
    private Rect rect = new Rect();

    /**
     * Zero means no press is being tracked; otherwise it holds the wall-clock time of the down
     * event on the list.
     */
    private long downTime = 0;
    private float downY = 0;

    private Callback callback;

    public IMTouchListCloseKeyBoardUtils(Callback callback){
        this.callback = callback;
    }

    /**
     * 点击列表关闭键盘
     *
     * @param activity 使用的activity
     * @param event    触摸事件
     */
    public void autoClose(Activity activity, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(touch(activity, event)){
                downTime = System.currentTimeMillis();
                downY = event.getRawY();
            }else{
                downTime = 0;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL){
            // Example: a down at 10000 ms and an up at 10600 ms gives 600, under the 1000 ms
            // limit, so the keyboard closes if the finger is still over the list; an up at 11200
            // ms does not close it.
            if(downTime != 0 && System.currentTimeMillis() - downTime < 1 * 1000){
                if(touch(activity, event)){
                    // 关闭键盘
                    callback.closeKeyboard();
                }
            }

            // 清 0
            downTime = 0;
        }else if(event.getAction() == MotionEvent.ACTION_MOVE){
           // Any change in raw Y, even one pixel, ends the tap; clearing downTime first means the
           // later ACTION_UP will not call closeKeyboard a second time.
           if(downTime != 0 && event.getRawY() != downY){
               // 不是点击事件
               downTime = 0;

               if(touch(activity, event)){
                   // 关闭键盘
                   callback.closeKeyboard();
               }
           }
        }
    }

    /**
     * True only when a view has focus and getChild finds something under the touch: a touchable
     * list view, or the decor view itself if it has no children.
     */
    private boolean touch(Activity activity, MotionEvent event){
        View v = activity.getWindow().getCurrentFocus();
        if(v == null){
            // 没有焦点，不关闭键盘
            return false;
        }

        View decorView = activity.getWindow().getDecorView();
        if(judgeIsTouchInView(decorView, event)){
            if(decorView instanceof ViewGroup){
                ViewGroup view = (ViewGroup)decorView;
                View touchView = getChild(view, event);
                if(touchView != null){
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    private boolean judgeIsTouchInView(View v, MotionEvent event){
        v.getLocationOnScreen(outLocation);
        rect.left = outLocation[0];
        rect.top = outLocation[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        if(rect.contains((int)event.getRawX(), (int)event.getRawY())){
            return true;
        }else{
            return false;
        }
    }

    private View getChild(ViewGroup viewGroup, MotionEvent event){
        if(viewGroup.getChildCount() == 0){
            return viewGroup;
        }

        for(int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);
            if(!judgeIsTouchInView(view, event)){
                continue;
            }

            // A list view with touchables is accepted directly; otherwise the search continues
            // into its children, and only a list view found deeper is returned.
            if(view instanceof IMPullToRefreshListView){
                if(view.getTouchables().size() > 0){
                    // 有可点击
                    return view;
                }
            }
            if(view instanceof ViewGroup){
                View child = getChild((ViewGroup) view, event);
                if(child instanceof IMPullToRefreshListView){
                    if(child.getTouchables().size() > 0){
                        // 有可点击
                        return child;
                    }
                }
            }
        }

        return null;
    }

    public interface Callback{
        void closeKeyboard();
    }
}
