/*
 * Full-screen host for ZalneLiaVideoListFragment. onCreate copies three intent extras into the
 * fragment's arguments and adds the fragment under ll_root. The rest of the class forwards back
 * presses, RESULT_OK activity results and storage permission results into calls on that fragment,
 * chosen by request code. Results for codes 10007 and 10008 are deferred by 200 ms before the
 * fragment is called.
 */
package com.zalnelia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseFragmentActivity;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.d.CommentListHelper;
import com.zalnelia.app.fragments.ZalneLiaVideoListFragment;

/**
 * Hosts a ZalneLiaVideoListFragment and forwards back presses, activity results and permission
 * results to it.
 */
public class ZalneLiaVideoListActivity extends BaseFragmentActivity{

    /**
     * Created once in onCreate and kept for the result handlers below, which still check it for
     * null.
     */
    ZalneLiaVideoListFragment listFragment;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setTransparentStatusBar(this);

        setContentView(R.layout.activity_zalnelia_videolist);
        backButton = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        // With a transparent status bar the layout starts underneath it, so the back button is
        // pushed down by the status bar height plus 20 dp.
        lp.topMargin = StatusBarUtils.getStatusBarHeight(mContext) + StringUtils2.dp2px(20.0F);
        backButton.setLayoutParams(lp);

        listFragment = new ZalneLiaVideoListFragment();
        if (getIntent() != null){
            Bundle args = new Bundle();
            // Extras missing from the intent become null arguments on the fragment.
            args.putString("douId", getIntent().getStringExtra("douId"));
            args.putString("from", getIntent().getStringExtra("from"));
            args.putString("followpassportid", getIntent().getStringExtra("followpassportid"));
            listFragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.ll_root, listFragment).commit();
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes this screen's visible comment list. The screen finishes only when no
        // comment list is showing.
        if (!CommentListHelper.toggleCommentList(mContext, false, null, null)){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (RESULT_OK != resultCode){
            return;
        }

        if (10006 == requestCode){
            if (listFragment != null){
                listFragment.releaseVideo();
            }
        }else if (10007 == requestCode){
            // A Handler created on this thread runs the call 200 ms later, after this method has
            // returned. listFragment is checked again for null at that point.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listFragment != null){
                        listFragment.requestVideoZan();
                    }
                }
            }, 200);
        }else if (10008 == requestCode){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listFragment != null){
                        listFragment.stopCurrentVideo();
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 10002 is handled. When PermissionUtils.handlePermissionResult returns
        // true, the fragment's releaseVideo runs, the same call made for a RESULT_OK with code
        // 10006.
        if (requestCode == 10002) {
            if (PermissionUtils.handlePermissionResult(grantResults, mContext, "存储权限未开启，请先开启权限", false)) {
                if (listFragment != null){
                    listFragment.releaseVideo();
                }
            }
        }
    }
}
