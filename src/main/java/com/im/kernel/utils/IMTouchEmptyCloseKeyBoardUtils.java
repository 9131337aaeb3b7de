/*
 * Hides the soft keyboard when a press lands outside any text field; meant to be fed an activity's
 * touch events. autoClose acts only on ACTION_DOWN while some view has focus. getChild walks down
 * from the decor view to the touchable view under the finger, and unless that view is an EditText
 * or a filter view, focus moves to the decor view and the keyboard is hidden. judgeIsTouchInView
 * reuses the outLocation and rect buffers on every call.
 */
package com.im.kernel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class IMTouchEmptyCloseKeyBoardUtils {

    private int[] outLocation = new int[2];
    private Rect rect = new Rect();

    /**
     * Views that keep the keyboard open when found under the touch, just as an EditText does.
     */
    private List<View> filterViews = new ArrayList<>();

    /**
     * 分发触摸事件
     *
     * @param activity 使用的activity
     * @param event    触摸事件
     * @return 成功关闭键盘，返回true
     */
    public boolean autoClose(Activity activity, MotionEvent event) {
        if(event.getAction() != MotionEvent.ACTION_DOWN){
            return false;
        }
        View v = activity.getWindow().getCurrentFocus();
        if(v == null){
            return false;
        }

        View decorView = activity.getWindow().getDecorView();
        if(judgeIsTouchInView(decorView, event)){
            if(decorView instanceof ViewGroup){
                ViewGroup view = (ViewGroup)decorView;
                View touchView = getChild(view, event);
                // A null touchView, meaning nothing touchable lies under the finger, passes this
                // check, so tapping empty space closes the keyboard.
                if(touchView instanceof EditText || filterViews.contains(touchView)){
                    return false;
                }

                // Making the decor focusable and letting it take focus before its descendants
                // gives clearFocus somewhere to put focus other than another input field.
                decorView.setFocusable(true);
                decorView.setFocusableInTouchMode(true);
                view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                v.clearFocus();

                closeKeyboard(v, v.getContext());

                return true;
            }
        }

        return false;
    }

    /**
     * The bounds are screen coordinates, the same as getRawX and getRawY, so the two line up for any
     * window position.
     */
    private boolean judgeIsTouchInView(View v, MotionEvent event){
        v.getLocationOnScreen(outLocation);
        rect.left = outLocation[0];
        rect.top = outLocation[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        // Rect.contains counts left and top as inside and right and bottom as outside: a view at
        // screen (0, 100) sized 1080 by 200 covers y 100 to 299, so a raw touch at y 300 misses
        // it.
        if(rect.contains((int)event.getRawX(), (int)event.getRawY())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the group itself when it has no children, else the first touchable match found by
     * checking children from index 0 upward, or null when none is found.
     */
    private View getChild(ViewGroup viewGroup, MotionEvent event){
        if(viewGroup.getChildCount() == 0){
            return viewGroup;
        }

        for(int i = 0; i < viewGroup.getChildCount(); i++){
            View view = viewGroup.getChildAt(i);
            if(!judgeIsTouchInView(view, event)){
                continue;
            }
            if(view instanceof ViewGroup){
                View child = getChild((ViewGroup) view, event);
                if(child != null && child.getTouchables().size() > 0){
                    // 有可点击
                    return child;
                }
            }else {
                if(view.getTouchables().size() > 0){
                    return view;
                }
            }
        }

        return null;
    }

    /**
     * 关闭键盘
     */
    private void closeKeyboard(View view, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
