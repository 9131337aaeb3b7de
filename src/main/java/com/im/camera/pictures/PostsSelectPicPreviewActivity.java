/*
 * Runs a full-screen pager for previewing album images and videos so the user can tick items and
 * then send them or go back. Each page and thumbnail item is rebuilt from intent extras and from
 * the shared list CameraTools.tImagesList. In normal mode the pager shows that whole album and
 * toggles its items directly. In preview mode it pages only the items selected when it opened,
 * with a thumbnail strip kept in step with the pager. Sending resolves file info on a background
 * task and returns a JSON string with isback false. Going back writes the checked flags into the
 * shared list and returns the selection with isback true.
 */
package com.im.camera.pictures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.im.camera.pictures.entity.ImageItem;
import com.im.camera.tools.CameraTools;
import com.im.camera.videoview.ChatVideoPlayActivity;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.activity.BaseActivity;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.MM_ImageView;
import com.solvivo.app.zalnelia.view.ForumViewPager;
import com.zalnelia.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PostsSelectPicPreviewActivity extends BaseActivity {

    /**
     * Paging view for the full-size items; its adapter is chosen in initData from imageList or
     * preview_list depending on mode.
     */
    private ForumViewPager vp_album;
    private ImageView iv_back;
    private TextView bt_complete;
    private LinearLayout rl_bottombar;
    private RelativeLayout rl_headbar;
    private ImageView iv_select;
    private RecyclerView h_small_img;
    /**
     * Built once in initData; it also sizes the four per-page view arrays declared below.
     */
    private AlbumPagerAdapter Pageradapter;
    /**
     * Exists only in preview mode, so onPageSelected touches it only when preview is true.
     */
    private RecycleAdapter adapter;
    /**
     * Reused for every thumbnail-strip scroll by resetting its target position before each start;
     * only created in preview mode.
     */
    private CustomSmoothScroller scroller;

    /**
     * Album items loaded from CameraTools.tImagesList; these are the pages in normal mode and are
     * written back to that list on return.
     */
    private ArrayList<ImageItem> imageList = new ArrayList<>();
    /**
     * Snapshot of pics taken at start in preview mode; deselecting an item removes it from pics
     * but not from here, so it stays on screen and can be ticked again.
     */
    private ArrayList<ImageItem> preview_list = new ArrayList<>();
    /**
     * Current selection, seeded from the "pics" extra; it is what gets sent on complete and
     * returned on back.
     */
    private ArrayList<ImageItem> pics = new ArrayList<>();
    private int PIC_NUM;// 最多可选取多少张图片
    /**
     * Stays true until the first onPageSelected call; initView relies on it to set the first
     * checkbox icon itself.
     */
    private boolean isFirstIn = true;
    /**
     * Holds the state the next tap should apply, not the state now shown; FullViewImage flips it
     * after each use.
     */
    private boolean isFullView=true;
    private int choosedCount;// 当前已经选取的图片；
    /**
     * Index of the page on screen, shared by the pager, the thumbnail highlight and every
     * selection action.
     */
    int currentIndex;
    /**
     * True when the "form" extra equals "preview"; it picks which list the pager, checkbox and
     * send actions read from.
     */
    private boolean preview;
    /**
     * Derived in onCreate from FINAL_DUARTION and used only in toast text, so the initial 5 is
     * replaced before use.
     */
    private int LIMIT = 5;  //默认的视频最大值单位分
    private long FINAL_DUARTION=5*60*1000;  //默认5分钟
    /**
     * Value 2 switches the complete button to a single-item "完成" mode that returns the current
     * page at once.
     */
    private int from = 0;

    /**
     * These four arrays are indexed by pager position and sized by AlbumPagerAdapter's
     * constructor, so the list it was given must not change length afterwards.
     */
    private SubsamplingScaleImageView[] lzImageViews;
    private RelativeLayout[] rlViews;
    private ProgressBar[] pbs;
    private ImageView[] iv_videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_posts_select_pic_preview);
        // The configured limit is in milliseconds and replaces the 5-minute default before any
        // duration check runs.
        FINAL_DUARTION = ChatManager.getInstance().getImuiConfigs().getMaxAlbumVideoTimeLong();
        // Whole minutes by integer division, e.g. 300000 ms / 60 = 5000, / 1000 = 5; 90000 ms
        // gives 1, so the toast rounds down.
        LIMIT = (int) ((FINAL_DUARTION / 60) / 1000);
        // All setup runs from here, and it may finish the activity at once when there is nothing
        // to show.
        fetIntents();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void registerListener() {
        // Called only after initView and initData, so the pager's first setCurrentItem does not
        // reach onPageSelected.
        iv_back.setOnClickListener(onClickListener);
        bt_complete.setOnClickListener(onClickListener);
        iv_select.setOnClickListener(onClickListener);
        vp_album.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Trace: with the field at true, a tap hides both bars and the system UI and stores false; the
     * next tap passes false, shows everything and stores true again.
     */
    private void FullViewImage(boolean isFullView){
        if(isFullView){
            rl_bottombar.setVisibility(View.GONE);
            rl_headbar.setVisibility(View.GONE);
            hideSystemUI();
        }else{
            rl_bottombar.setVisibility(View.VISIBLE);
            rl_headbar.setVisibility(View.VISIBLE);
            showSystemUI();
        }
        this.isFullView=!isFullView;
    }

    // This snippet hides the system bars.
    private void hideSystemUI() {
        // Sticky immersive mode lets a swipe show the bars for a moment and then hides them again,
        // with no callback needed to restore full screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // 底部导航栏隐藏
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                // 全屏
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // This snippet shows the system bars.
    private void showSystemUI() {
        // Clearing the flags back to VISIBLE undoes all three hide flags at once.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Returns true only when the list is non-empty and no video in it is longer than
     * FINAL_DUARTION. A null or empty list returns false.
     */
    private boolean CheckVideoDuration(ArrayList<ImageItem> pics) {
        if (pics != null && pics.size() > 0) {
            for (ImageItem img : pics) {
                if (img.isVideo) {
                    // This threshold is in milliseconds, taken directly from FINAL_DUARTION.
                    // As in setSelectState, only durations strictly above it are rejected.
                    long FinalSeconds = FINAL_DUARTION;
                    if (img.duration > FinalSeconds) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back from the on-screen arrow follows the same return path as the hardware back key.
            if (v.getId() == R.id.iv_back) {
                backToSelectPicActivity();
            } else if (v.getId() == R.id.bt_complete) {
                /* 扫一扫 从单选的返回的时候*/
                if (from == 2) {
                    // In this mode the current page is appended and returned right away, with no
                    // file-existence check and no background task.
                    ImageItem img = imageList.get(currentIndex);
                    pics.add(img);
                    // The boolean argument asks fastjson for pretty-formatted output; the caller
                    // reads this string from the "imagePaths" extra.
                    String imagePaths = JSONArray.toJSONString(pics, true);
                    Intent intent = new Intent();
                    intent.putExtra("isback", false);
                    intent.putExtra("imagePaths", imagePaths);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }

                int removeCount = 0;
                ArrayList<String> result = new ArrayList<>();
                // Selected files that are gone from disk are dropped from pics and unticked in
                // imageList, which is why the iterator's remove is used inside the loop.
                if (pics != null && pics.size() > 0) {
                    //判断文件是否存在
                    for (Iterator<ImageItem> iterator = pics.iterator(); iterator.hasNext(); ) {
                        ImageItem img = iterator.next();
                        if (new File(img.path).exists()) {
                            result.add(img.path);
                        } else {
                            // indexOf uses ImageItem equality to find the album entry that matches
                            // the missing selection.
                            imageList.get(imageList.indexOf(img)).isChecked = false;
                            iterator.remove();
                            removeCount++;
                        }
                    }
                } else {
                    // With nothing selected, sending returns just the page on screen. A video
                    // there is still held to the duration limit.
                    if (!preview) {
                        // In normal mode the page comes from imageList; in preview mode the else
                        // branch uses preview_list and skips the duration check.
                        ImageItem img = imageList.get(currentIndex);
                        if (img.isVideo && img.duration > FINAL_DUARTION) {
                            CameraTools.toast(PostsSelectPicPreviewActivity.this, "视频时长不能超过" + LIMIT + "分钟");
                            return;
                        }

                        ArrayList<ImageItem> list = new ArrayList<>();
                        list.add(img);
                        showProgress("正在获取信息");
                        // A one-element list is sent, so the caller gets the same result shape as
                        // for a multi-item selection.
                        new GetFileInfoTask(PostsSelectPicPreviewActivity.this, list).execute();
                        return;

                    } else {
                        ImageItem img = preview_list.get(currentIndex);
                        ArrayList<ImageItem> list = new ArrayList<>();
                        list.add(img);
                        showProgress("正在获取信息");
                        new GetFileInfoTask(PostsSelectPicPreviewActivity.this, list).execute();
                        return;

                    }
                }

                // At this point pics holds only files that still exist, and removeCount tells how
                // many were dropped.
                if (removeCount > 0) {
                    CameraTools.toast(PostsSelectPicPreviewActivity.this, "您选取的部分图片已经删除或损坏！");
                }
                //检查所选视频的时长
                if (CheckVideoDuration(pics)) {
                    showProgress("正在获取信息");
                    new GetFileInfoTask(PostsSelectPicPreviewActivity.this, pics).execute();
                } else if (pics.size() > 0) {
                    CameraTools.toast(PostsSelectPicPreviewActivity.this, "视频时长不能超过" + LIMIT + "分钟");
                }
            } else if (v.getId() == R.id.iv_select) {
                setSelectState();
            }
        }
    };

    /**
     * Three cases by count: below PIC_NUM the current item toggles, at PIC_NUM it can only be
     * unticked, above it only a toast is shown. E.g. with PIC_NUM 6 and 5 chosen, ticking makes 6;
     * a further tick on an unticked item then toasts.
     */
    private void setSelectState() {
        // The local copy picks the branch once at entry; the field is the one changed, so the
        // label at the end shows the new count.
        int choosedCount = this.choosedCount;
        int maxCount = PIC_NUM;
        ImageItem found = null;
        if (choosedCount < maxCount) {
            if (!preview) {
                ImageItem current = imageList.get(currentIndex);
                if (current.isChecked) {
                    current.isChecked = false;
                    String path = current.path;
                    // The match is by path rather than by reference, so a selection whose object
                    // differs but names the same file is still removed.
                    for (ImageItem picked : pics) {
                        String pickedPath = picked.path;
                        if (pickedPath != null && pickedPath.equals(path)) {
                            found = picked;
                            break;
                        }
                    }
                    // If no path matched, found is null and remove(null) takes nothing out of a
                    // list that holds no null, but the count still drops.
                    pics.remove(found);
                    this.choosedCount--;
                } else {
                    // Only ticking is held to the duration limit; an over-long video that is
                    // already ticked can still be unticked.
                    if (current.isVideo && current.duration > FINAL_DUARTION) {
                        CameraTools.toast(this, "视频时长不能超过" + LIMIT + "分钟");
                        return;
                    }
                    current.isChecked = true;
                    pics.add(current);
                    this.choosedCount++;
                }
                setImageChoosed(current.isChecked);
            } else {
                // Preview mode toggles the preview_list object; ChengeItemChecked later copies
                // these flags back onto imageList by path.
                ImageItem current = preview_list.get(currentIndex);
                if (current.isChecked) {
                    current.isChecked = false;
                    String path = current.path;
                    for (ImageItem picked : pics) {
                        String pickedPath = picked.path;
                        if (pickedPath != null && pickedPath.equals(path)) {
                            found = picked;
                            break;
                        }
                    }
                    pics.remove(found);
                    this.choosedCount--;
                } else {
                    if (current.isVideo && current.duration > FINAL_DUARTION) {
                        CameraTools.toast(this, "视频时长不能超过" + LIMIT + "分钟");
                        return;
                    }
                    current.isChecked = true;
                    pics.add(preview_list.get(currentIndex));
                    this.choosedCount++;
                }
                setImageChoosed(current.isChecked);
            }
        } else if (this.choosedCount == PIC_NUM) {
            // 已达上限时只允许取消选中
            if (!preview) {
                if (imageList.get(currentIndex).isChecked) {
                    imageList.get(currentIndex).isChecked = false;
                    String path = imageList.get(currentIndex).path;
                    for (ImageItem picked : pics) {
                        String pickedPath = picked.path;
                        if (pickedPath != null && pickedPath.equals(path)) {
                            found = picked;
                            break;
                        }
                    }
                    pics.remove(found);
                    this.choosedCount--;
                    setImageChoosed(imageList.get(currentIndex).isChecked);
                } else {
                    CameraTools.toast(this, "最多选取" + PIC_NUM + "张图片");
                }
            } else if (preview_list.get(currentIndex).isChecked) {
                preview_list.get(currentIndex).isChecked = false;
                String path = preview_list.get(currentIndex).path;
                for (ImageItem picked : pics) {
                    String pickedPath = picked.path;
                    if (pickedPath != null && pickedPath.equals(path)) {
                        found = picked;
                        break;
                    }
                }
                pics.remove(found);
                this.choosedCount--;
                setImageChoosed(preview_list.get(currentIndex).isChecked);
            } else {
                CameraTools.toast(this, "最多选取" + PIC_NUM + "张图片");
            }
        } else {
            CameraTools.toast(this, "最多选取" + PIC_NUM + "张图片");
        }
        // Always refreshes the label, even when only a toast was shown and nothing changed.
        setButtonText(this.choosedCount);
    }

    class AlbumPagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<ImageItem> images;

        private CallbackClass listener;

        /**
         * The per-page arrays live on the activity, so building a second adapter would replace the
         * views the first one cached.
         */
        public AlbumPagerAdapter(Context mContext, ArrayList<ImageItem> images, CallbackClass listener) {
            this.mContext = mContext;
            this.images = images;
            lzImageViews = new SubsamplingScaleImageView[images.size()];
            rlViews = new RelativeLayout[images.size()];
            pbs = new ProgressBar[images.size()];
            iv_videos = new ImageView[images.size()];
            this.listener = listener;
        }

        @Override
        public int getCount() {
            if (null != images) {
                return images.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps the pages
            // already built instead of rebuilding them.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // A page view is inflated once per position and kept in the arrays; later calls only
            // re-attach it and rebind its image and listeners.
            if (rlViews[position] == null) {
                rlViews[position] = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.im_forumalbum_viewpager_item, null);
                lzImageViews[position] = (SubsamplingScaleImageView) rlViews[position].findViewById(R.id.lz_img);
                lzImageViews[position].setTag(position);
                pbs[position] = (ProgressBar) rlViews[position].findViewById(R.id.pb_forumalbum);
                iv_videos[position] = (ImageView) rlViews[position].findViewById(R.id.iv_video);
            }
            // destroyItem only detaches the cached view, so adding it here again is valid as long
            // as it has no parent.
            view.addView(rlViews[position]);
            if (images.get(position).isVideo) {
                //设置视频的图片
                iv_videos[position].setVisibility(View.VISIBLE);
                CameraTools.setImagUrl(PostsSelectPicPreviewActivity.this, images.get(position).path, lzImageViews[position], true);

                if (listener != null) {
                    // The callback wires the play icon; with a null listener neither the icon nor
                    // the full-view tap is hooked up.
                    listener.call(iv_videos[position], images, position);
                    lzImageViews[position].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FullViewImage(isFullView);
                        }
                    });
                }

            } else {
                CameraTools.setImagUrl(PostsSelectPicPreviewActivity.this, "file://" + images.get(position).path, lzImageViews[position], false);
                iv_videos[position].setVisibility(View.GONE);
                if (listener != null) {
                    lzImageViews[position].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FullViewImage(isFullView);
                        }
                    });
                }
            }
            // The view itself is the key object, which is what lets isViewFromObject use plain
            // identity.
            return rlViews[position];
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView(rlViews[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void initData() {

        if (!preview) {
            // Both branches differ only in the list they page through; the video-icon callback is
            // the same.
            Pageradapter = new AlbumPagerAdapter(PostsSelectPicPreviewActivity.this, imageList, new CallbackClass() {
                @Override
                public void call(ImageView view, final ArrayList<ImageItem> images, final int position) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CameraTools.toast(PostsSelectPicPreviewActivity.this, images.get(position).path);
                            // The intent carries the file name and an empty info string, and
                            // playback is started for a result with request code 200.
                            Intent intent = new Intent(PostsSelectPicPreviewActivity.this, ChatVideoPlayActivity.class).putExtra("videoFileName", images.get(position).path).putExtra("videoInfo", "");
                            CameraTools.playLocalVideos(PostsSelectPicPreviewActivity.this, images.get(position).path, intent, 200);
                        }
                    });
                }
            });
        } else {
            Pageradapter = new AlbumPagerAdapter(PostsSelectPicPreviewActivity.this, preview_list, new CallbackClass() {
                @Override
                public void call(ImageView view, final ArrayList<ImageItem> images, final int position) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CameraTools.toast(PostsSelectPicPreviewActivity.this, images.get(position).path);
                            Intent intent = new Intent(PostsSelectPicPreviewActivity.this, ChatVideoPlayActivity.class).putExtra("videoFileName", images.get(position).path).putExtra("videoInfo", "");
                            CameraTools.playLocalVideos(PostsSelectPicPreviewActivity.this, images.get(position).path, intent, 200);
                        }
                    });
                }
            });
        }

        // Setting the adapter before moving to currentIndex is needed, since the pager has no
        // pages to move to before it.
        vp_album.setAdapter(Pageradapter);

        vp_album.setCurrentItem(currentIndex);

        // Shows the starting count taken from the "PICS_NUM" extra, e.g. "发送(2)" when two were
        // already chosen.
        setButtonText(choosedCount);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // From now on initView's first-page branch is no longer needed, since this callback
            // keeps the checkbox in step.
            isFirstIn = false;
            currentIndex = position;
            if (preview) {
                // Thumbnail positions match pager positions because the strip and preview_list
                // were both copied from pics at start.
                setImageChoosed(preview_list.get(currentIndex).isChecked);
                adapter.notifyDataSetChanged();
                LinearLayoutManager layouManager = (LinearLayoutManager) h_small_img.getLayoutManager();
                if (null != layouManager) {
                    // The shared scroller is reused, and its target has to be reset before each
                    // start.
                    scroller.setTargetPosition(currentIndex);
                    layouManager.startSmoothScroll(scroller);
                }
            } else {
                setImageChoosed(imageList.get(currentIndex).isChecked);
            }
        }

    };

    /**
     * The button stays enabled at zero because sending with nothing ticked returns the current
     * page; e.g. 3 chosen gives "发送(3)", and 0 or less gives "发送".
     */
    private void setButtonText(int choosedCount) {
        String prefix = "";
        if (choosedCount <= 0) {
            prefix = "发送";
            bt_complete.setEnabled(true);
        } else {
            prefix = "发送" + "(" + choosedCount + ")";
            bt_complete.setEnabled(true);
        }
        bt_complete.setText(prefix);
    }

    /**
     * Static with a weak reference, so a running task does not keep a closed activity alive.
     */
    private static class GetFileInfoTask extends AsyncTask<Void, Void, String> {

        WeakReference<PostsSelectPicPreviewActivity> reference;
        ArrayList<ImageItem> items;

        GetFileInfoTask(PostsSelectPicPreviewActivity activity, ArrayList<ImageItem> items) {
            reference = new WeakReference<PostsSelectPicPreviewActivity>(activity);
            this.items = items;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread because CameraTools.getIntentString may touch the files in
            // the list.
            return CameraTools.getIntentString(items);
        }

        @Override
        protected void onPostExecute(String imagePaths) {
            super.onPostExecute(imagePaths);
            PostsSelectPicPreviewActivity activity = reference.get();
            // If the activity is gone or finishing, the result is dropped and the progress dialog
            // is not cancelled here.
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgress();
                Intent intent = new Intent();
                intent.putExtra("isback", false);
                intent.putExtra("imagePaths", imagePaths);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

        }
    }

    private class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
        //声明数据集合
        private ArrayList<ImageItem> mFruitList = new ArrayList<>();


        /**
         * The list is copied at construction, so later changes to pics do not add or remove
         * thumbnails.
         */
        public RecycleAdapter(ArrayList<ImageItem> list) {
            mFruitList.addAll(list);
        }

        /**
         * 创建一个ViewHolder，加载布局
         *
         * @param parent：RecyclerView
         * @param viewType：子view的类型
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_pic_img_small_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * 视图和数据的绑定
         *
         * @param holder：创建ViewHolder的holder
         * @param position：对应position变量
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageItem item = mFruitList.get(position);
            holder.setOnClick(item, position);
            if (item.isVideo) {
                holder.img_view.setImage(item.path);

            } else {
                holder.img_view.setImage("file://" + item.path);
            }
            // Only the thumbnail at the pager's current index shows the selection frame; the rest
            // are hidden so recycled views do not keep an old frame.
            if (currentIndex == position) {
                holder.img_state_select.setVisibility(View.VISIBLE);
            } else {
                holder.img_state_select.setVisibility(View.GONE);
            }

        }


        /**
         * 返回RecyclerView的Item个数
         */
        @Override
        public int getItemCount() {
            return mFruitList.size();
        }


        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            MM_ImageView img_view;
            FrameLayout img_state_select;

            private ImageItem item;
            private int position;


            ViewHolder(View view) {
                super(view);
                img_view = view.findViewById(R.id.img_view);
                img_state_select = view.findViewById(R.id.img_state_select);
                // The frame's background comes from the active skin, so it matches the checkbox
                // and button styling.
                img_state_select.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getPreviewboxBackShape());
                img_view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A tap moves the pager; when the page really changes, onPageSelected then sets
                // the checkbox and scrolls the strip.
                currentIndex = position;
                adapter.notifyDataSetChanged();
                vp_album.setCurrentItem(currentIndex);
            }

            /**
             * Called on every bind so a recycled holder always acts on its current position.
             */
            void setOnClick(ImageItem item, int position) {
                this.item = item;
                this.position = position;
            }
        }


    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        vp_album = (ForumViewPager) findViewById(R.id.vp_album);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_complete = (TextView) findViewById(R.id.bt_complete);
        // Button background and text colour come from the skin set on ChatManager.
        bt_complete.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getButtonResources());
        bt_complete.setTextColor(getResources().getColorStateList(ChatManager.getInstance().getSkin().getSkinAlbumView().getTextViewResources()));
        rl_bottombar = (LinearLayout) findViewById(R.id.rl_bottombar);
        rl_headbar = (RelativeLayout) findViewById(R.id.rl_headbar);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        h_small_img = (RecyclerView) findViewById(R.id.h_small_img);
        // The thumbnail strip and its divider exist only in preview mode; elsewhere they are
        // hidden and adapter and scroller stay null.
        if (preview) {
            h_small_img.setVisibility(View.VISIBLE);
            findViewById(R.id.lineview).setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            scroller = new CustomSmoothScroller(this);
            h_small_img.setLayoutManager(layoutManager);
            adapter = new RecycleAdapter(pics);
            h_small_img.setAdapter(adapter);
        } else {
            h_small_img.setVisibility(View.GONE);
            findViewById(R.id.lineview).setVisibility(View.GONE);
        }
        // The pager listener is not yet registered, so the checkbox for the opening page must be
        // set here.
        if (isFirstIn) {
            if (preview) {
                setImageChoosed(preview_list.get(currentIndex).isChecked);
            } else {
                setImageChoosed(imageList.get(currentIndex).isChecked);
            }
        }
    }

    private void fetIntents() {
        // Defaults are used when extras are missing: at most 6 items, 0 already chosen, starting
        // at the first page.
        PIC_NUM = getIntent().getIntExtra("PIC_NUM", 6);
        choosedCount = getIntent().getIntExtra("PICS_NUM", 0);
        currentIndex = getIntent().getIntExtra("index", 0);
        from = getIntent().getIntExtra("from", 0);
        pics.addAll((ArrayList<ImageItem>) getIntent().getSerializableExtra("pics"));
        // The extra key is "form", while the page-return mode comes from "from".
        preview = "preview".equals(getIntent().getStringExtra("form"));
        imageList.clear();
        // A copy of the shared list is taken; it only goes back into CameraTools.tImagesList when
        // the user goes back.
        imageList.addAll(CameraTools.tImagesList);
        if (imageList.size() == 0) {
            // With an empty album nothing is built or registered, and the activity just closes.
            finish();
        } else {
            if (preview) {
                // Must be filled before initView, which reads preview_list at currentIndex to set
                // the checkbox.
                preview_list.addAll(pics);  //代表 预览的数据
            }
            // Views first, then adapter data, then listeners; initData needs the views, and
            // registering last keeps setup from firing page callbacks.
            initView();
            initData();
            if (from == 2) {
                // Applied after initData so it overrides the label that setButtonText wrote.
                bt_complete.setText("完成");
                iv_select.setVisibility(View.GONE);
            }
            registerListener();
        }
    }


    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set and finish is requested here, and the key event still goes on to
            // the superclass.
            backToSelectPicActivity();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void backToSelectPicActivity() {
        Intent intent = new Intent();
        intent.putExtra("isback", true);
        intent.putExtra("PIC_NUM", PIC_NUM);
        // The count returned is the field as changed by setSelectState, not a recount of pics.
        intent.putExtra("PICS_NUM", choosedCount);
        IMUtilsLog.e("dev", "前 backToSelectPicActivity:" + imageList.get(0).path);
        // Flags must be synced before the copy below, so that the shared list carries the
        // selection made in preview mode.
        ChengeItemChecked();
        IMUtilsLog.e("dev", "中 backToSelectPicActivity:" + imageList.get(0).path);
        CameraTools.tImagesList.clear();
        // The shared list is replaced with this screen's items, so the album screen reads the
        // updated checked flags from it.
        CameraTools.tImagesList.addAll(imageList);
        IMUtilsLog.e("dev", " 后 backToSelectPicActivity:" + CameraTools.tImagesList.get(0).path);
        // The selection also travels in the result so the caller can rebuild its own state.
        intent.putExtra("pics", pics);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only preview mode needs this, since normal mode toggles imageList items directly. Each album
     * item is first unticked, then takes isChecked from any pics entry with the same path; e.g. a
     * file unticked in preview is no longer in pics and stays false.
     */
    private void ChengeItemChecked() {
        if (preview) {
            for (ImageItem item : imageList) {
                item.isChecked = false; // 全部设置为false
                for (ImageItem item1 : pics) {
                    if (item.path != null && item.path.equals(item1.path)) {
                        item.isChecked = item1.isChecked;
                    }
                }
            }
        }
    }

    /**
     * Index 0 of the skin's checkbox array is the ticked icon and index 1 the unticked one.
     */
    private void setImageChoosed(boolean isChecked) {
        if (isChecked) {
            iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
        } else {
            iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[1]);
        }
    }


    private class CustomSmoothScroller extends LinearSmoothScroller {
        public CustomSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // Places the target thumbnail at the strip's left edge instead of scrolling it just
            // into view.
            return SNAP_TO_START;
        }
    }

    Dialog progressDialog;

    /**
     * Keeps the latest dialog so that onPostExecute can close it through cancelProgress.
     */
    public void showProgress(String message) {
        progressDialog = IMUtils.showProcessDialog(this, message);
    }

    public void cancelProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The reference is cleared so a later call does nothing unless a new dialog has been
            // shown.
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    /**
     * Lets initData wire each page's play icon from outside the adapter, giving it the icon, the
     * paged list and the position.
     */
    interface CallbackClass {
        void call(ImageView view, ArrayList<ImageItem> images, int position);
    }

    private long downTime = 0;
    private long upTime = 0;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is null when the activity finished early because the album was empty.
        if (vp_album.getAdapter() != null) {
            vp_album.getAdapter().notifyDataSetChanged();
        }
    }
}
