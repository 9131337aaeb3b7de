// Stand-in for the EasyFloat library (com.lzf.easyfloat, not served by Maven Central): a float view
// shown over the foreground activity (added to its window's content), found again by tag to dismiss it.
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.interfaces.OnInvokeView;

public class EasyFloat {
    private static boolean debug;

    public static void init(Application application, boolean isDebug) {
        debug = isDebug;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(Activity activity, String tag) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View view = content.findViewWithTag(key(tag));
        if (view != null) {
            content.removeView(view);
        }
    }

    private static String key(String tag) {
        return "easyfloat:" + tag;
    }

    public static class Builder {
        private final Activity activity;
        private String tag;
        private int gravity = Gravity.TOP;
        private boolean matchWidth, matchHeight;
        private int layoutId;
        private OnInvokeView invokeView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The pattern is ignored in this stub, and the view always goes into this activity's
         * content, whereas EasyFloat shows a system-wide float window for patterns other than
         * CURRENT_ACTIVITY.
         */
        public Builder setShowPattern(ShowPattern pattern) {
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            matchWidth = widthMatch;
            matchHeight = heightMatch;
            return this;
        }

        /**
         * No animation runs in this stub, while EasyFloat animates showing and dismissing with the
         * given animator.
         */
        public Builder setAnimator(DefaultAnimator animator) {
            return this;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public void show() {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null || layoutId == 0) {
                return;
            }
            dismiss(activity, tag);
            View view = LayoutInflater.from(activity).inflate(layoutId, content, false);
            view.setTag(key(tag));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    matchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            content.addView(view, lp);
            if (invokeView != null) {
                invokeView.invoke(view);
            }
        }
    }
}
