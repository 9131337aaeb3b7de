package com.zalnelia.app.d;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.fragments.DFCommentListFragment;
import com.zalnelia.app.model.VideoDetail;

public class CommentListHelper {

    /**
     * One shared instance. Null means none exists or it was hidden through these methods.
     */
    public static DFCommentListFragment commentListFragment;

    /**
     * True shows the list: it creates and adds the fragment with a back stack entry the first
     * time on a screen (the one held may be another screen's), and re-shows it otherwise. False
     * hides this screen's own only if it is visible. Returns true only when a hide happened.
     */
    public static boolean toggleCommentList(Context context, boolean toggle,
                                         DFCommentListFragment.OnCommentActionListener actionListener,
                                         VideoDetail videoDetail) {
        FragmentManager fm = AppUtils.getFragmentActivity(context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (!toggle && (commentListFragment == null || commentListFragment.getFragmentManager() != fm)) {
            // The one held is another screen's or was dropped there: this screen's is the last added to its rl_root.
            commentListFragment = (DFCommentListFragment) fm.findFragmentById(R.id.rl_root);
        }
        if (toggle) {
            if (commentListFragment == null || commentListFragment.getFragmentManager() != fm) {
                commentListFragment = new DFCommentListFragment();
                commentListFragment.setCommentListener(actionListener);

                Bundle bundle = new Bundle();
                // Without a videoDetail the fragment gets an empty bundle.
                if (videoDetail != null) {
                    bundle.putString("vid", videoDetail.id);
                    bundle.putString("city", videoDetail.city);
                }
                commentListFragment.setArguments(bundle);

                ft.setCustomAnimations(R.anim.anim_dialog_bottom_in, R.anim.anim_dialog_bottom_out).add(R.id.rl_root, commentListFragment)
                        .addToBackStack(null).commit();
            } else {
                ft.setCustomAnimations(R.anim.anim_dialog_bottom_in, R.anim.anim_dialog_bottom_out).show(commentListFragment).commit();
            }
        } else if (commentListFragment != null && commentListFragment.isVisible()) {
            ft.setCustomAnimations(R.anim.anim_dialog_bottom_in, R.anim.anim_dialog_bottom_out).hide(commentListFragment).commit();
            // Dropping the reference makes the next show create and add a fresh fragment.
            commentListFragment = null;
            return true;
        }
        return false;
    }

    public static void hideCommentList(Context context) {
        FragmentManager fm = AppUtils.getFragmentActivity(context).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (commentListFragment != null && commentListFragment.getFragmentManager() == fm) {
            ft.setCustomAnimations(R.anim.anim_dialog_bottom_in, R.anim.anim_dialog_bottom_out).hide(commentListFragment).commit();
        }
        commentListFragment = null;
    }
}
