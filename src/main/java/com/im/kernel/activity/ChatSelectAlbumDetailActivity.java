/*
 * Shows the album files shared through ChatSelectAlbumActivity.files as a horizontal, page-by-page
 * viewer that opens at the page given by the caller. The user can toggle selection of the current
 * page, up to SUM_NUM files, and then send or go back. PagingScrollHelper reports page changes to
 * onPageChange, which sets current and refreshes the selection indicator. onClick uses current to
 * flip the checked flag on the shared AlbumFile list and to keep count in step. Both exits return
 * selectedCount plus a result extra, 0 for send and 1 for back.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.kernel.adapter.AlbumFileDetailAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.AlbumFile;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.widget.PagingScrollHelper;
import com.im.kernel.widget.SolvivoDialog;
import com.zalnelia.app.R;

import java.io.File;
import java.util.ArrayList;

public class ChatSelectAlbumDetailActivity extends BaseActivity implements PagingScrollHelper.onPageChangeListener {

    View rl_back;
    View tv_select;
    View rl_select;
    View rl_mask;
    RecyclerView rv_image;
    TextView btn_sure;
    View rl_bottom;
    View rl_top;
    Dialog dialog;
    /**
     * Number of checked files, seeded from the caller's selectedCount and then moved by one on
     * each toggle here.
     */
    int count = 0;
    int position = 0;
    /**
     * Index of the page on screen, set only by onPageChange and 0 until the first page change
     * arrives.
     */
    int current = 0;
    PagingScrollHelper scrollHelper = new PagingScrollHelper();
    AlbumFileDetailAdapter adapter;
    /**
     * Same list object as ChatSelectAlbumActivity.files, so checked flags set here are seen by
     * that activity without being put in the result intent.
     */
    public ArrayList<AlbumFile> files;

    /**
     * Upper bound on count, used both for the toggle check and the dialog message.
     */
    private int SUM_NUM = 6;
    /**
     * Starts the viewer for a result; the caller then reads the selectedCount and result extras
     * from the returned intent.
     */
    public static void start(Activity context,int position, int selectedCount, int requestCode) {
        Intent intent = new Intent(context, ChatSelectAlbumDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("selectedCount", selectedCount);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxchat_activity_select_album_detail);
        rl_back = findViewById(R.id.rl_back);
        rl_select = findViewById(R.id.rl_select);
        tv_select = findViewById(R.id.tv_select);
        rl_mask = findViewById(R.id.rl_mask);
        rl_bottom = findViewById(R.id.rl_bottom);
        rl_top = findViewById(R.id.rl_top);
        rv_image = (RecyclerView) findViewById(R.id.rv_image);
        // Kept invisible until the delayed runnable below has jumped to the requested page, so
        // page 0 is not shown first.
        rv_image.setVisibility(View.INVISIBLE);
        btn_sure = (TextView) findViewById(R.id.btn_sure);

        btn_sure.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getGlobalButtonResId());
        position = getIntent().getIntExtra("position", 0);
        count = getIntent().getIntExtra("selectedCount", 0);
        files = ChatSelectAlbumActivity.files;
        rl_back.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        rl_select.setOnClickListener(this);
        adapter = new AlbumFileDetailAdapter(files, new AlbumFileDetailAdapter.AlbumFileDetailClickListener() {
            @Override
            public void onItemClick(int position) {
                if (View.GONE == rl_top.getVisibility()) {
                    rl_top.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.VISIBLE);
                } else {
                    rl_top.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void playVideo( int pos) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file path is turned into a URI by ChatFileUtils, and the read/write grant
                // flags let the external video viewer open it.
                intent.setDataAndType(ChatFileUtils.uriFromFile(new File(files.get(pos).getPath())), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        rv_image.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rv_image.setAdapter(adapter);
        scrollHelper.setUpRecycleView(rv_image);
        scrollHelper.setOnPageChangeListener(this);
        scrollHelper.updateLayoutManger();
        // The list first settles on page 0, then after a 500 ms delay it jumps to position and
        // becomes visible.
        scrollHelper.scrollSmoothToPosition(0);
        rv_image.setHorizontalScrollBarEnabled(true);
        // 延迟滚动
        rv_image.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollHelper.scrollToPosition(position);
                rv_image.setVisibility(View.VISIBLE);
            }
        }, 500);

        // With a nonzero count, the send label shows the count in brackets; otherwise it shows the
        // plain label.
        if (count > 0) {
            btn_sure.setText("发送" + "(" + count + ")");
        }else{
            btn_sure.setText("发送");
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.btn_sure == v.getId()) {
            // Sending with nothing selected marks the page on screen instead, so at least one file
            // is returned; for example, count 0 on page 3 checks files[3] and returns
            // selectedCount 1.
            if (0 == count) {
                files.get(current).setChecked(true);
                count = 1;
            }
            Intent intent = new Intent();
            intent.putExtra("selectedCount", count);
            // Result 0 tells the caller to send the checked files.
            intent.putExtra("result", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (R.id.rl_back == v.getId()) {
            Intent intent = new Intent();
            intent.putExtra("selectedCount", count);
            // Result 1 means back without sending, although checks made here remain on the shared
            // list.
            intent.putExtra("result", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (R.id.rl_select == v.getId()) {
            if (files.get(current).isChecked()) {
                count--;
                tv_select.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getAlbumUnSelectedResId());
                files.get(current).setChecked(false);
            } else {
                // For example, with SUM_NUM 6 and count already 6, nothing is checked and the
                // limit dialog appears instead.
                if (count < SUM_NUM) {
                    count++;
                    tv_select.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getAlbumSelectedResId());
                    files.get(current).setChecked(true);
                } else {
                    showDialog();
                }
            }
            // Refreshes the send label after every toggle, including one refused by the limit.
            if (count > 0) {
                btn_sure.setText("发送" + "(" + count + ")");
            } else {
                btn_sure.setText("发送");
            }
        }
    }

    public void showDialog() {
        // The single negative button only dismisses the dialog, and touches outside it are
        // ignored.
        dialog = new SolvivoDialog.Builder(this).setMessage("你最多只能选择" + SUM_NUM + "张照片").setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled, and it returns the same back result as rl_back;
        // held-key repeats fall through to the default handling.
        if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("selectedCount", count);
            intent.putExtra("result", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPageChange(int index) {
        // With an empty list, current and the indicator are left unchanged.
        if (files.size() > 0) {
            current = index;
            if (files.get(current).isChecked()) {
                tv_select.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getAlbumSelectedResId());
            } else {
                tv_select.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getAlbumUnSelectedResId());
            }
        }
    }
}
