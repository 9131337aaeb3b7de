/*
 * Lets the user browse local images and videos grouped by folder, tick up to a maximum number of
 * images, preview images full-screen in a pager, and return either the ticked image list or one
 * video path as the activity result. onCreate reads limits from the intent, builds the views and
 * asks LocalMediaLoader to load folders; the loader callback posts to mHandler, which selects the
 * first folder and restores the loader's shared checkedList. Every selection change goes through
 * the grid adapter's onImageSelect listener, whether it starts from a grid tick, the pager's check
 * button or a deleted thumbnail in the selected strip. This keeps checkedPics, item flags, the
 * video mask, the footer and the strip in step.
 */
package com.solvivo.app.zalnelia.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmetro.usertrack.FUTAnalytics;
import com.solvivo.app.zalnelia.BaseFragmentActivity;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.adapter.FolderAdapter;
import com.solvivo.app.zalnelia.adapter.SelectPicAndVideoAdapter;
import com.solvivo.app.zalnelia.entity.DFImageItem;
import com.solvivo.app.zalnelia.entity.ImageBucket;
import com.solvivo.app.zalnelia.utils.AlbumHelper;
import com.solvivo.app.zalnelia.utils.Constants;
import com.solvivo.app.zalnelia.utils.LoaderImageExpandUtil;
import com.solvivo.app.zalnelia.utils.LocalMediaLoader;
import com.solvivo.app.zalnelia.utils.StringUtils;
import com.solvivo.app.zalnelia.utils.TongjiUtils;
import com.solvivo.app.zalnelia.utils.Utils;
import com.solvivo.app.zalnelia.view.ForumViewPager;
import com.solvivo.app.zalnelia.view.HorizontalListView;
import com.im.camera.pictures.lazyimageview.LazyZoomImageView;
import com.zalnelia.app.base.view.PageLoadingView;
import com.solvivo.app.zalnelia.view.PicPreView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DFSelectPicsAndVideoActivity extends BaseFragmentActivity {
    /**
     * Used for both the grid's column count and getWidth_px, so each cell is one quarter of the
     * screen width.
     */
    public static final int DEFAULT_SPAN_COUNT = 4;// RecyclerView的spanCount
    public static final int STYLE_IMAGE = 0x05;// 查看图片
    public static final int STYLE_VIDEO = 0x06;// 查看视频
    /**
     * The three check states are read only by setCheckState; in onPageScrolled LOAD takes priority
     * over CHECKED.
     */
    public static final int CHECK_STATE_NOCHECKED = 1;// 勾选框没有选中
    public static final int CHECK_STATE_LOAD = 2;// 勾选框为已加载状态
    public static final int CHECK_STATE_CHECKED = 3;// 勾选框为被选中状态
    public DisplayMetrics metrics;// 获取手机显示信息
    private SelectPicAndVideoAdapter picAdapter;// 全部图片列表适配器
    private PicPreView pic_preview;// 已选图片的展示区域
    private LinearLayout ll_commit;// 确定按钮
    private ImageView bt_back;// 选择图片时点击“返回”箭头
    private TextView tv_title;// 选择图片时顶部title
    private LinearLayout ll_title;// 选择图片时点击title组件
    private RecyclerView rv_folder;// 文件列表显示控件
    private RecyclerView rv_image;// 全部图片展示控件
    private ImageView iv_arrow;// 点击title之后的箭头图标
    private View masking;// 点击title后的蒙板
    private List<ImageBucket> folderList = new ArrayList<ImageBucket>();// 文件夹列表
    private List<DFImageItem> mediaList = new ArrayList<DFImageItem>();// 全部图片列表
    /**
     * Assigned in mHandler from LocalMediaLoader's checkedList, so it refers to the same list
     * object the loader holds; it is null until that message arrives.
     */
    private ArrayList<DFImageItem> checkedPics;// 已选图片列表
    private ImageBucket mFolder;// 文件夹
    /**
     * Read from the intent in fetchIntent with a default of 10; both tick paths refuse a new tick
     * once checkedPics reaches it.
     */
    private int PIC_NUM = 0;// 最大选择数量
    private boolean isOpenFolder;// 文件列表是否打开
    private AlbumHelper helper;
    private PageLoadingView plv_loading;
    private TextView tv_load_error;
    private Button btn_refresh;
    private Button btn_pre_back;
    /**
     * True only when the loader had no data and the overlay was shown, so mHandler fades the
     * overlay out only in that case.
     */
    private boolean isProgress;
    /**
     * Set once the folder adapter is built; until then taps on the title do nothing.
     */
    private boolean isInitFolder;
    /**
     * Static, so every instance shares it and each fetchIntent overwrites it; when true, unticking
     * the last image leaves the video mask in place.
     */
    private static boolean isVideoLoaded;

    private int maxVideoTime;
    private int minVideoTime;
    private String videoUrl;

    /**预览界面单个图片的返回按钮*/
    private RelativeLayout rl_pre_back;
    private HorizontalListView hl_preview;
    private LinearLayout ll_preview;
    private ForumViewPager vp_pic_preview;
    private AlbumPagerAdapter adapter_preview;// 展示预览图片的适配器
    /**
     * Cleared and refilled by getImageList and handed to the pager adapter, so pager positions and
     * currentIndex both index this non-video list.
     */
    private ArrayList<DFImageItem> imageList = new ArrayList<DFImageItem>();// 单个图片自滑查看中的数据源图片列表
    private RelativeLayout rl_pre_check;
    private ImageView iv_pre_check;
    /**
     * Set true once the mask has been applied after a tick, so it is applied only once; reset to
     * false when the selection empties.
     */
    private boolean isVideoMaskHide;// 视频蒙层是否隐藏，默认false
    /**
     * Updated from onPageScrolled and used as the index into imageList by the pager's check button
     * and strip deletion.
     */
    int currentIndex = 0;// 滑动页面的当前正在显示的选项

    View view_progress;
    private TextView tv_pic_num;// 已选图片数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.df_select_pics_and_video);
        // Order matters: initView needs PIC_NUM, metrics and the video limits from fetchIntent,
        // initData needs view_progress, and registerListener needs picAdapter. initFolderList does
        // nothing while folderList is still empty; mHandler calls it again after loading.
        fetchIntent();
        initView();
        initData();
        initFolderList();
        registerListener();
        // 1、公共模块
        if ("fangapp".equals(Constants.LICFILENAME)) {
            new TongjiUtils().tongjiPVUV("df_sp_xc_app");
        }
    }

    private void fetchIntent() {
        // Defaults apply when the caller omits an extra: 10 images, video time limits 0 to 30.
        PIC_NUM = getIntent().getIntExtra("PIC_NUM", 10);
        isVideoLoaded = getIntent().getBooleanExtra("isVideoLoaded",false);
        maxVideoTime = getIntent().getIntExtra("maxVideoTime",30);
        minVideoTime = getIntent().getIntExtra("minVideoTime",0);

        metrics = new DisplayMetrics();// 获取手机显示信息
        // Fills metrics, which getWidth_px reads to size grid cells.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

    }

    private void initView() {
        //全部照片列表模块
        bt_back = (ImageView) findViewById(R.id.btn_back);
        btn_pre_back = (Button) findViewById(R.id.btn_pre_back);
        rl_pre_back = (RelativeLayout) findViewById(R.id.rl_pre_back);
        view_progress = findViewById(R.id.view_progress);
        plv_loading = (PageLoadingView) view_progress.findViewById(R.id.plv_loading);
        tv_load_error = (TextView) view_progress.findViewById(R.id.tv_load_error);
        btn_refresh = (Button) view_progress.findViewById(R.id.btn_refresh);
        // The loading overlay starts hidden; initData shows it only when the loader has no cached
        // data.
        view_progress.setVisibility(View.GONE);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        rv_image = (RecyclerView) findViewById(R.id.rv_image);
        rv_folder = (RecyclerView) findViewById(R.id.rv_folder);
        masking = findViewById(R.id.masking);
        //已选列表模块
        pic_preview = (PicPreView) findViewById(R.id.pic_preview);
        // Gives the selected-image strip the same maximum as the grid.
        pic_preview.setMaxNum(PIC_NUM);
        //图片自滑查看模块
        vp_pic_preview = (ForumViewPager) findViewById(R.id.vp_pic_preview);
        rl_pre_check = (RelativeLayout) findViewById(R.id.rl_pre_check);
        iv_pre_check = (ImageView) findViewById(R.id.iv_pre_check);

        rv_image.setItemAnimator(null);// 解决局部刷新时闪烁的问题
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, DEFAULT_SPAN_COUNT);
        rv_image.setLayoutManager(gridLayoutManager);
        // Despite its name, this holds the width of one grid cell, not the screen.
        int screenWidth = getWidth_px(DEFAULT_SPAN_COUNT);
        picAdapter = new SelectPicAndVideoAdapter(screenWidth, PIC_NUM, this, isVideoLoaded,rv_image);
        picAdapter.setViedoTimeZone(minVideoTime,maxVideoTime);
        rv_image.setAdapter(picAdapter);

    }

    private void initData() {
        // If the loader already holds data, no overlay is shown, but the callback below still
        // delivers the folders.
        if (!LocalMediaLoader.getInstance().isDataLoaded) {
            PreExecuteProgress();
            isProgress = true;
        }
        LocalMediaLoader.getInstance().loadImageForSDCard(this, new LocalMediaLoader.DataCallback() {
            @Override
            public void onSuccess(ArrayList<ImageBucket> dataList) {
                // Folders are appended here and all view work is left to mHandler; handleMessage
                // ignores the message code, so any message triggers the same refresh.
                folderList.addAll(dataList);
                mHandler.sendEmptyMessage(0x110);
            }
        });
    }

    /**
     * 初始化图片自滑查看
     *
     * @param item 被点击的图片
     */
    private void initViewPagerData(DFImageItem item, int pos) {
        // Rebuilds the pager from the current folder's non-video items each time, so the pager
        // always matches the folder shown.
        adapter_preview = new AlbumPagerAdapter(DFSelectPicsAndVideoActivity.this, getImageList(mediaList));
        vp_pic_preview.setAdapter(adapter_preview);
        vp_pic_preview.setVisibility(View.VISIBLE);
        rl_pre_back.setVisibility(View.VISIBLE);
        btn_pre_back.setVisibility(View.VISIBLE);
        bt_back.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        rl_pre_check.setVisibility(View.VISIBLE);
        adapter_preview.notifyDataSetChanged();
        vp_pic_preview.setCurrentItem(getImagePos(item));
    }

    /**
     * The parameter hides the mediaList field; the method refills and returns the imageList field,
     * not a new list.
     */
    private ArrayList<DFImageItem> getImageList(List<DFImageItem> mediaList) {
        imageList.clear();
        for (DFImageItem item : mediaList) {
            if (!item.isVideo) {
                imageList.add(item);
            }
        }
        return imageList;
    }

    /**
     * Matches by path; returns 0 when the item is absent, for example a video, so the pager opens
     * at its first image.
     */
    private int getImagePos(DFImageItem item) {
        for (int i = 0; i < imageList.size(); i++) {
            if (item.path.equals(imageList.get(i).path)) {
                return i;
            }
        }
        return 0;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Takes the loader's shared selection, which may already hold items from an earlier
            // visit.
            checkedPics = LocalMediaLoader.getInstance().checkedList;
            if (isProgress) {
                PostExecuteProgress();
            }

            // With no folders it only toasts and returns, so isInitFolder stays false and title
            // taps stay disabled.
            if (folderList.size() == 0) {
                Utils.toast(DFSelectPicsAndVideoActivity.this, "相册中暂无图片，您可切换相机拍摄图片并上传");
                return;
            }
            // Now that folderList is filled, this builds the folder adapter and enables title
            // taps.
            initFolderList();

            //默认选择第一个文件夹
            setFolder(folderList.get(0));

            //设置已选图片
            if (checkedPics != null && checkedPics.size() > 0) {
                pic_preview.update(checkedPics);
            }

            // A restored non-empty selection gets the footer without animation flag, unlike the
            // tick path, which passes true.
            if (checkedPics.size() > 0) {
                picAdapter.addFooter(false);
            }
        }
    };


    /**
     * 文件夹列表
     */
    private void initFolderList() {
        // Guards the empty case, which happens on the call from onCreate before loading finishes.
        if (folderList != null && !folderList.isEmpty()) {
            isInitFolder = true;
            rv_folder.setLayoutManager(new LinearLayoutManager(this));
            FolderAdapter adapter = new FolderAdapter(this, folderList);
            adapter.setOnFolderSelectListener(new FolderAdapter.OnFolderSelectListener() {
                @Override
                public void OnFolderSelect(ImageBucket folder) {
                    // Switches folders and slides the list closed in one step.
                    setFolder(folder);
                    closeFolder();

                }
            });
            rv_folder.setAdapter(adapter);
        }
    }

    /**
     * 设置文件夹
     *
     * @param folder 要显示的文件夹
     */
    private void setFolder(ImageBucket folder) {
        // Selecting the folder already shown is ignored, so its scroll position and grid are kept.
        if (folder != null && picAdapter != null && !folder.equals(mFolder)) {
            mediaList.clear();
            mFolder = folder;
            tv_title.setText(folder.bucketName);
            rv_image.scrollToPosition(0);
            // mediaList is the list handed to the adapter, so it must be refilled before refresh.
            mediaList.addAll(folder.imageList);
            picAdapter.refresh(mediaList);
            // setVideoMask only touches items in mediaList, so the mask must be applied again to
            // the new folder's videos while images are ticked.
            if (checkedPics.size() > 0) {
                setVideoMask(true);
            }
        }
    }

    private boolean isImageChecked;// 是否有图片被选中

    /**
     * 打开文件列表
     */
    private void openFolder() {
        if (!isOpenFolder) {
            masking.setVisibility(View.VISIBLE);
            iv_arrow.setImageResource(R.drawable.df_select_pic_arrow_up);
            // Slides the list down from one full height above its place; it becomes visible when
            // the animation starts so the slide is seen.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rv_folder, "translationY", -rv_folder.getHeight(), 0).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    rv_folder.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
            // The flag flips at once, so a second title tap during the 300 ms slide starts
            // closing.
            isOpenFolder = true;
        }
    }

    /**
     * 关闭文件列表
     */
    private void closeFolder() {
        if (isOpenFolder) {
            masking.setVisibility(View.GONE);
            iv_arrow.setImageResource(R.drawable.df_select_pic_arrow_down);
            // Slides back up; visibility is cleared only at the end so the list stays drawn during
            // the slide.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rv_folder, "translationY", 0, -rv_folder.getHeight()).setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rv_folder.setVisibility(View.GONE);
                }
            });
            animator.start();
            isOpenFolder = false;
        }
    }

    private void registerListener() {
        /**
         * 打开或关闭文件列表
         */
        ll_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInitFolder) {
                    if (isOpenFolder) {
                        closeFolder();
                    } else {
                        openFolder();
                    }
                }
            }
        });
        /**
         * 点击蒙板，隐藏文件列表
         */
        masking.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the mask so the grid beneath does not receive it.
                closeFolder();
                return true;
            }
        });
        /*
         * 点击返回
         */
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });

        /*
         * 点击预览返回
         */
        rl_pre_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same view reset as the back-key branch in onKeyDown for the pager.
                vp_pic_preview.setVisibility(View.GONE);
                rl_pre_back.setVisibility(View.GONE);
                btn_pre_back.setVisibility(View.GONE);
                bt_back.setVisibility(View.VISIBLE);
                ll_title.setVisibility(View.VISIBLE);
                rl_pre_check.setVisibility(View.GONE);

            }
        });
        /**图片查看*/
        picAdapter.setOnImageSelectListener(new SelectPicAndVideoAdapter.OnImageSelectListener() {
            @Override
            public void onImageSelect(DFImageItem item, boolean isSelect, int position, boolean isNotifyItem) {
                if (!isSelect) {
                    // Removal matches by path rather than identity; breaking right after remove
                    // stops the loop before the changed list is iterated again.
                    for (DFImageItem selectItem : checkedPics) {
                        if (selectItem.path.equals(item.path)) {
                            checkedPics.remove(selectItem);
                            // The item itself is unticked: it may not be in the folder shown now.
                            item.isChecked = false;
                            break;
                        }
                    }
                    // The mask is removed only when the selection is empty and no video list was
                    // loaded.
                    if (checkedPics.size() == 0 && !isVideoLoaded) {// 已选到0且没有加载过视频列表时，隐藏视频蒙层
                        setVideoMask(false);
                        picAdapter.refreshVideoList(View.GONE);
                        isImageChecked = false;
                        isVideoMaskHide = false;
                    }
                } else {
                    // For example, with PIC_NUM 10 and 10 ticked, an eleventh tick only toasts; no
                    // flag, footer or strip changes.
                    if (checkedPics.size() == PIC_NUM) {
                        //取消选中该项
                        Utils.toast(DFSelectPicsAndVideoActivity.this, "已经选中" + PIC_NUM + "张图片了");
                        return;
                    }
                    checkedPics.add(item);
                    item.isChecked = true;

                    isImageChecked = true;
                }
                // Runs for both branches but acts only after a tick, applying the mask and showing
                // the video list once.
                if (isImageChecked && !isVideoMaskHide) {//当图片选中一张之后，蒙层一直显示，直到取消选中为止
                    setVideoMask(true);
                    picAdapter.refreshVideoList(View.VISIBLE);
                    isVideoMaskHide = true;
                }
                //去除平滑过渡的闪烁
                if (isNotifyItem) {
                    // Locates the cell by the item's index in the current folder's mediaList.
                    picAdapter.notifyItemChanged(mediaList.indexOf(item));
                }
                // The footer follows the selection: shown while anything is ticked, removed when
                // nothing is.
                if (checkedPics.size() > 0) {
                    picAdapter.addFooter(true);
                } else {
                    picAdapter.removeFooter();
                }

                // The strip is re-rendered from checkedPics after every change.
                pic_preview.update(checkedPics);
            }

            @Override
            public void onItemClick(DFImageItem item, int position) {
                initViewPagerData(item, position);
            }

            @Override
            public void commit(String videoPath) {
                Intent intent = new Intent();
                intent.putExtra("videopath", videoPath);
                setResult(RESULT_OK, intent);
                finish();
            }


        });
        pic_preview.setOnSmallPreviewPicDelListener(new PicPreView.OnSmallPreviewPicDelListenter() {
            @Override
            public void onSmallPreviewPicDel(DFImageItem item) {
                // Deleting from the strip reuses the untick path, with the position from the
                // loader's map.
                picAdapter.mSelectListener.onImageSelect(item, false, getItemPos(item),true);
                // When the pager is open on the deleted image, its check icon is reset too.
                if (rl_pre_check.getVisibility() == View.VISIBLE
                        && imageList.get(currentIndex).path.endsWith(item.path)) {
                    setCheckState(CHECK_STATE_NOCHECKED);
                }
            }
        });
        pic_preview.setOnCommitListener(new PicPreView.OnCommitListenter() {
            @Override
            public void commit(ArrayList<DFImageItem> pics) {
                FUTAnalytics.trackEvent("首页底部-确定-",null);
                /*2、数据参数*/
                Intent intent = new Intent();
                // The ticked list is returned under the "pics" extra.
                intent.putExtra("pics", pics);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        vp_pic_preview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // currentIndex and the icon are set from scroll callbacks, so they follow the page
                // under the finger.
                currentIndex = position;
                // The icon is rebuilt on every scroll callback. An already loaded item shows the
                // loaded icon even if it is checked.
                if (imageList.get(position).isLoaded) {
                    setCheckState(CHECK_STATE_LOAD);
                } else if (imageList.get(position).isChecked) {
                    setCheckState(CHECK_STATE_CHECKED);
                } else {
                    setCheckState(CHECK_STATE_NOCHECKED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        /**点击预览界面单个小图中的选择按钮*/
        rl_pre_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing file cannot be ticked or unticked from the pager.
                if (!new File(imageList.get(currentIndex).path).exists()) {
                    // 本地图片文件不存在时提示
                    Utils.toast(DFSelectPicsAndVideoActivity.this, "图片已损坏，请选择其他图片");
                    return;
                }
                // Already-loaded items cannot be toggled from the pager.
                if (!imageList.get(currentIndex).isLoaded) {
                    if (imageList.get(currentIndex).isChecked) {
                        setCheckState(CHECK_STATE_NOCHECKED);
                        picAdapter.mSelectListener.onImageSelect(imageList.get(currentIndex), false, getItemPos(imageList.get(currentIndex)),true);
                    } else {
                        // The cap is checked here too so the icon is not switched to checked
                        // before the listener refuses.
                        if (checkedPics.size() == PIC_NUM) {
                            //取消选中该项
                            Utils.toast(DFSelectPicsAndVideoActivity.this, "已经选中" + PIC_NUM + "张图片了");
                            return;
                        }
                        setCheckState(CHECK_STATE_CHECKED);
                        picAdapter.mSelectListener.onImageSelect(imageList.get(currentIndex), true, getItemPos(imageList.get(currentIndex)), true);

                    }

                }
            }


        });
    }

    private int getItemPos(DFImageItem item) {
        // posMap maps a path to a position; an unknown path gives 0.
        if(LocalMediaLoader.getInstance().posMap.containsKey(item.path)){
            return LocalMediaLoader.getInstance().posMap.get(item.path);
        }else{
            return 0;
        }
    }

    /**
     * 设置所有视频展开蒙层开关
     */
    private synchronized void setVideoMask(boolean isShow) {
        // Only sets flags on video items; callers redraw through the adapter.
        for (DFImageItem item : mediaList) {
            if (item.isVideo) {
                item.isMaskShow = isShow;
            }
        }
    }

    /**
     * 设置checkBox的状态
     *
     * @param status 勾选框状态
     */
    private void setCheckState(int status) {
        // Any other value leaves the icon unchanged.
        switch (status) {
            case CHECK_STATE_NOCHECKED:
                iv_pre_check.setImageResource(R.drawable.df_select_no_pre);
                break;
            case CHECK_STATE_CHECKED:
                iv_pre_check.setImageResource(R.drawable.df_pic_select);
                break;
            case CHECK_STATE_LOAD:
                iv_pre_check.setImageResource(R.drawable.df_pic_is_load);
                break;
        }
    }

    /**
     * Replaces the spinner and refresh button with the no-data message.
     */
    public void ExecuteProgressNoData() {
        plv_loading.setVisibility(View.GONE);
        btn_refresh.setVisibility(View.GONE);
        tv_load_error.setVisibility(View.VISIBLE);
        tv_load_error.setText("暂无图片");
    }

    /**
     * 进度条开始。
     */
    protected void PreExecuteProgress() {
        view_progress.setVisibility(View.VISIBLE);
        plv_loading.setVisibility(View.VISIBLE);
        tv_load_error.setVisibility(View.INVISIBLE);
        btn_refresh.setVisibility(View.INVISIBLE);
    }

    /**
     * 进度条结束。
     */
    protected void PostExecuteProgress() {
        // Fades the overlay from opaque to clear over 400 ms; it is hidden for good only in
        // onAnimationEnd.
        AlphaAnimation mAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAnimation.setDuration(400);
        view_progress.startAnimation(mAnimation);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_progress.setVisibility(View.GONE);
            }
        });
    }

    public void exit() {
        // The back arrow feeds a synthetic back key press through onKeyDown so both share one exit
        // path.
        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the folder list first, then the pager, and only then leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isOpenFolder) {
            closeFolder();
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && vp_pic_preview.getVisibility() == View.VISIBLE) {
            vp_pic_preview.setVisibility(View.GONE);
            rl_pre_back.setVisibility(View.GONE);
            btn_pre_back.setVisibility(View.GONE);
            bt_back.setVisibility(View.VISIBLE);
            ll_title.setVisibility(View.VISIBLE);
            rl_pre_check.setVisibility(View.GONE);
            return true;
        }
        // Neither overlay is open: tracks the event, finishes and plays the slide-right
        // transition.
        FUTAnalytics.trackEvent("首页顶部-返回-",null);
        finish();
        overridePendingTransition(R.anim.df_push_right_in, R.anim.df_push_right_out);
        return super.onKeyDown(keyCode, event);
    }


    // 计算每个Item的宽度
    private int getWidth_px(int span_count) {
        // The division is done in dp: if px2dip gives 360 for the width, each cell is 360 / 4 = 90
        // dp, converted back to pixels.
        return StringUtils.dip2px(this, StringUtils.px2dip(this, metrics.widthPixels) / span_count);
    }

    /**
     * 图片自滑控件
     */
    class AlbumPagerAdapter extends PagerAdapter {
        /**
         * Used to inflate pages and load images.
         */
        private Context mContext;
        /**
         * Set to the activity's imageList, so it changes whenever getImageList runs.
         */
        private List<DFImageItem> images;

        public AlbumPagerAdapter(Context context, List<DFImageItem> images) {
            mContext = context;
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // No page is built for a video; the list passed in this file holds no videos.
            if(images.get(position).isVideo){
                return null;
            }
            View v = LayoutInflater.from(mContext).inflate(R.layout.df_forumalbum_viewpager_item, container, false);
            LazyZoomImageView lazyImage = (LazyZoomImageView) v.findViewById(R.id.lz_img);
            container.addView(v);
            // The path is turned into a file URI before loading, with a placeholder drawable shown
            // until the image arrives.
            LoaderImageExpandUtil.displayImage(mContext, "file://" + images.get(position).path, lazyImage, R.drawable.df_bg_picbrowse);
            return v;
        }


        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page object is the inflated view, so it can be removed directly.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            if (images != null) {
                return images.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Valid because instantiateItem returns the page view itself.
            return view == object;
        }
    }

}
