/*
 * Shows the image and video messages of a chat full screen in a swipeable pager, starting at the
 * message passed in the launching intent, with a bottom menu to save, forward or scan a QR code
 * from the current item. The message list comes either from the intent, filtered to image and
 * video commands, or from a database query run on a background task. Both paths end in setList,
 * which picks the start page and installs AlbumPagerAdapter. The adapter fills shared per-position
 * arrays of page, image and video views; the page listener, onStop and the menu read them through
 * currentpage. Save results from worker threads come back to the UI thread through UIHandler as
 * toasts.
 */
package com.im.kernel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.im.camera.tools.CameraTools;
import com.im.kernel.manager.image.ImageUtils;
import com.im.camera.view.IMVideoView;
import com.im.chatz.command.Command;
import com.im.chatz.command.CommandControl;
import com.im.chatz.command.CommandZImg;
import com.im.chatz.command.CommandZVideo;
import com.im.core.common.ChatInit;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.ImagePrepareTask;
import com.im.kernel.utils.SavePicTask;
import com.im.kernel.utils.VideoChatDownloadManager;
import com.solvivo.app.zalnelia.view.ForumViewPager;
import com.zalnelia.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ChatPictureAlbumActivity extends BaseActivity {
    /**
     * The message the viewer was opened on; its keys pick the start page, and it drives the
     * database query when no list was passed.
     */
    private IMChat mChat;
    private ForumViewPager vp_album;
    private ImageView mOpPicImageView;
    private LinearLayout mOpPicLayout;
    private PopupWindow opPicPopupWindow;

    /**
     * Index of the page shown; set by setList and onPageSelected, and read by the menu actions,
     * onStop and the popup to find the current message.
     */
    private int currentpage = 0;
    TextView savePicTextView, forwardTextView;
    TextView cancelPicTextView;
    View rl_pop_pic_qrcode;
    TextView tv_pop_pic_qrcode;
    private TextView tv_count;
    BitmapFactory.Options options = new BitmapFactory.Options();
    int mPages = 0;

    /**
     * Per-position caches sized by the adapter constructor to the list length; a slot stays null
     * until its page is first instantiated, which is why callers check for null before stopping a
     * video.
     */
    private SubsamplingScaleImageView[] imageViews;
    private IMVideoView[] im_vvs;
    private ProgressBar[] pbs;
    private MessageDbManager messageDbManager;

    /**
     * Same list the adapter holds; null after an empty result, which makes showPopupWindowForOpPic
     * return early.
     */
    private List<IMChat> mImgPathList;

    private FrameLayout[] views;
    /**
     * Key of the opening message, compared as text against each item's _id, messageid and
     * messagekey.
     */
    private String currentId;
    /**
     * Passed through unchanged to the forward screen.
     */
    private IMChat returnChat;
    /**
     * True while the current page is an image; onConfigurationChanged rebuilds pages only then,
     * because rebuilding runs instantiateItem again, which resets a video view.
     */
    private boolean isRefresh = false;
    View popupLayoutView;

    /**
     * Request code for the forward screen, matched in onActivityResult.
     */
    private static final int REQUEST_TRANSMIT = 0x2AF9;

    private UIHandler handler;
    /**
     * message.what for a finished video save; msg.obj carries a Boolean success flag.
     */
    private static final int WHAT_SAVE_VIDEO_RESULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first; the
        // flags then hide the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.zxchat_picture_album);
        // Created on the main thread, so its messages are handled there.
        handler = new UIHandler(this);
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the video on the shown page when the activity leaves the screen; the size check
        // keeps currentpage inside the list.
        AlbumPagerAdapter albumPagerAdapter = (AlbumPagerAdapter) vp_album.getAdapter();
        if (albumPagerAdapter != null) {
            List<IMChat> list = albumPagerAdapter.getList();
            if (currentpage < list.size()) {
                Command commandEntity = CommandControl.getCommandEntityByCommand(list.get(currentpage));
                if (commandEntity instanceof CommandZVideo) {
                    if (im_vvs[currentpage] != null) {
                        im_vvs[currentpage].stopPlay();
                        im_vvs[currentpage].setControllerGone();
                    }
                }
            }
        }
    }

    /**
     * Turns save results posted from worker threads and the media scanner callback into toasts on
     * the main thread. Holding the activity weakly lets a finished activity be collected while
     * messages are pending, and nothing is shown once it is finishing or gone.
     */
    private static class UIHandler extends Handler {

        WeakReference<ChatPictureAlbumActivity> reference;

        UIHandler(ChatPictureAlbumActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatPictureAlbumActivity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case WHAT_SAVE_VIDEO_RESULT:
                        // The toast reports whether the video save succeeded or failed.
                        if ((boolean) msg.obj) {
                            IMUtils.showToast(activity, "保存成功");
                        } else {
                            IMUtils.showToast(activity, "保存失败");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing popup from outliving the activity's window.
        dissmissPopupWindowForOpPic();
        super.onDestroy();
    }

    /**
     * Wires the views and the menu button, resolves the opening message's key, then loads the list
     * either directly from the intent or asynchronously through QueryImgTask; both paths end in
     * setList.
     */
    private void initView() {
        vp_album = (ForumViewPager) findViewById(R.id.vp_album);
        tv_count = (TextView) findViewById(R.id.tv_chat_pic_count);

        initPop();
        tv_count.setVisibility(View.GONE);
        vp_album.addOnPageChangeListener(listener);
        mOpPicImageView = (ImageView) findViewById(R.id.iv_chat_op_pic_menu);
        mOpPicLayout = (LinearLayout) findViewById(R.id.ll_chat_op_pic_menu);
        mOpPicImageView.setClickable(true);
        mOpPicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the popup: a second tap closes it.
                if (opPicPopupWindow != null && opPicPopupWindow.isShowing()) {
                    opPicPopupWindow.dismiss();
                } else {
                    showPopupWindowForOpPic(v);
                }
            }
        });

        Intent intent = getIntent();

        mChat = (IMChat) intent.getSerializableExtra("chat");
        returnChat = (IMChat) intent.getSerializableExtra("returnChat");
        // Key preference is a positive database _id, else messageid, else messagekey; setList
        // matches against all three fields of each item.
        if (0 < mChat._id) {
            currentId = String.valueOf(mChat._id);
        } else if (!IMStringUtils.isNullOrEmpty(mChat.messageid)) {
            currentId = mChat.messageid;
        } else {
            currentId = mChat.messagekey;
        }
        List<IMChat> data = (List<IMChat>) intent.getSerializableExtra("list");
        if (data != null) {
            // Walking from the end means removing by index never shifts an element still to be
            // checked; for three items it tests indexes 2, 1, 0.
            int length = data.size();
            // keep only image and video messages
            while (length > 0) {
                length--;
                // The empty branch keeps the item; only non-image, non-video entries are removed.
                if (CommandControl.getCommandEntityByCommand(data.get(length)) instanceof CommandZImg || CommandControl.getCommandEntityByCommand(data.get(length)) instanceof CommandZVideo) {

                } else {
                    data.remove(length);
                }
            }
            setList(data);
        } else {
            QueryImgTask task = new QueryImgTask();
            task.execute();
        }
    }

    /**
     * Chooses the start page, installs a new adapter and moves the pager to that page; a null or
     * empty list closes the viewer instead.
     */
    private void setList(List<IMChat> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Every match overwrites currentpage, so with duplicate keys the last match wins;
                // with no match the page keeps its prior value, 0 on first load. Example:
                // currentId "57" and an item at index 3 with _id 57 gives currentpage 3.
                if (!IMStringUtils.isNullOrEmpty(currentId) && (currentId.equals(data.get(i)._id + "") || currentId.equals(data.get(i).messageid) || currentId.equals(data.get(i).messagekey))) {
                    currentpage = i;
                }
            }
            mImgPathList = data;
            // Building the adapter also reallocates the per-position arrays to this list's size,
            // so it must happen before any page or index lookup into them.
            AlbumPagerAdapter albumPagerAdapter = new AlbumPagerAdapter(getApplicationContext(), data);
            vp_album.setAdapter(albumPagerAdapter);
            vp_album.setCurrentItem(currentpage);
            mPages = data.size();
            // For currentpage 2 of 10 pages the text is "3/10"; the counter still stays hidden
            // because initView set it to GONE.
            tv_count.setText((currentpage + 1) + "/" + mPages);
            if (tv_count.getVisibility() == View.VISIBLE) {
                tv_count.setVisibility(View.GONE);
            }
        } else {
            // With nothing to show the viewer closes.
            mImgPathList = null;
            ChatPictureAlbumActivity.this.finish();
        }
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Records the page for the menu and onStop, and flags whether it is an image for
            // configuration changes.
            currentpage = arg0;

            AlbumPagerAdapter albumPagerAdapter = (AlbumPagerAdapter) vp_album.getAdapter();
            if (albumPagerAdapter != null) {
                List<IMChat> list = albumPagerAdapter.getList();
                if (CommandControl.getCommandEntityByCommand(list.get(arg0)) instanceof CommandZImg) {
                    isRefresh = true;
                } else {
                    isRefresh = false;
                }
                // stop videos on the neighbouring pages
                if (arg0 < list.size() - 1) {
                    int next = arg0 + 1;
                    Command commandEntity = CommandControl.getCommandEntityByCommand(list.get(next));
                    if (commandEntity instanceof CommandZVideo) {
                        if (im_vvs[next] != null) {
                            im_vvs[next].stopPlay();
                            im_vvs[next].setControllerGone();
                        }
                    }
                }
                if (arg0 > 0) {
                    int previous = arg0 - 1;
                    Command commandEntity = CommandControl.getCommandEntityByCommand(list.get(previous));
                    if (commandEntity instanceof CommandZVideo) {
                        if (im_vvs[previous] != null) {
                            im_vvs[previous].stopPlay();
                            im_vvs[previous].setControllerGone();
                        }
                    }
                }
            }
        }
    };

    /**
     * Callbacks from the video view: its finish request closes the viewer and its menu request
     * opens the same operation popup the image pages use.
     */
    private IMVideoView.OnExternalInterface onExternalInterface = new IMVideoView.OnExternalInterface() {
        @Override
        public void Onfinish() {
            ChatPictureAlbumActivity.this.finish();
        }

        @Override
        public void OnShowPop() {
            showPopupWindowForOpPic(null);
        }
    };

    /**
     * Creates one FrameLayout per position holding both an image view and a video view, and shows
     * whichever matches the message type. Views are cached by position in the activity's arrays
     * and reused when a page is instantiated again; destroyItem only detaches them.
     */
    class AlbumPagerAdapter extends PagerAdapter {
        private Context context;
        private List<IMChat> list;

        public List<IMChat> getList() {
            return list;
        }

        public AlbumPagerAdapter(Context context, List<IMChat> list) {
            this.context = context;
            this.list = list;
            // A new adapter replaces the arrays, so views cached for an earlier list are dropped.
            imageViews = new SubsamplingScaleImageView[list.size()];
            views = new FrameLayout[list.size()];
            im_vvs = new IMVideoView[list.size()];
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        /**
         * Sizes a view from the video's metadata: a landscape video gets full width and a 16:9
         * height derived from the screen width, anything else fills the parent.
         */
        private void ImageViewParams(String path, ImageView view) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String degrees = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            int videoWidth = 0;
            int videoHeight = 0;
            // Metadata arrives as text; parsing through double accepts a decimal form, and a
            // missing value stays 0.
            if (!IMStringUtils.isNullOrEmpty(width)) {
                videoWidth = (int) Double.parseDouble(width);
            }

            if (!IMStringUtils.isNullOrEmpty(height)) {
                videoHeight = (int) Double.parseDouble(height);
            }
            // A 90 degree rotation means the stored frame is sideways, so width and height are
            // exchanged without a temporary by three XORs; 1920x1080 with rotation 90 becomes 1080
            // wide by 1920 high.
            if ("90".equals(degrees)) {
                videoHeight = videoHeight ^ videoWidth;
                videoWidth = videoHeight ^ videoWidth;
                videoHeight = videoHeight ^ videoWidth;
            }
            // Landscape example: on a screen 1080 pixels wide the height becomes 1080*9/16 = 607
            // after integer division. Equal width and height fall to the fill branch.
            if (videoWidth > videoHeight) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                        .getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                DisplayMetrics windowparameter = ImageUtils.getWindowparameter(mContext);
                if (windowparameter != null)
                    params.height = windowparameter.widthPixels * 9 / 16;
                view.setLayoutParams(params);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                        .getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);
            }
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The first visit inflates and caches the page; later visits reuse the cached layout,
            // which destroyItem detached, so addView gets a view without a parent.
            if (views[position] == null) {
                views[position] = (FrameLayout) LayoutInflater.from(context).inflate(
                        R.layout.zxchat_picture_album_viewpager_item, null);
                imageViews[position] = (SubsamplingScaleImageView) views[position]
                        .findViewById(R.id.lz_img);
                im_vvs[position] = (IMVideoView) views[position].findViewById(R.id.im_vv);
            }
            container.addView(views[position]);
            if (list != null) {
                final IMChat chatdata = list.get(position);
                Command commandEntity = CommandControl.getCommandEntityByCommand(chatdata);
                if (commandEntity instanceof CommandZVideo) {
                    im_vvs[position].setVisibility(View.VISIBLE);
                    // Reset before binding so a reused view does not keep playback state from an
                    // earlier binding.
                    im_vvs[position].reset();
                    imageViews[position].setVisibility(View.GONE);
                    String videoFilePath = "";
                    // A local copy is used only if the file at dataname still exists.
                    if (!IMStringUtils.isNullOrEmpty(chatdata.dataname)) {
                        File file = new File(chatdata.dataname);
                        if (file.exists()) {
                            videoFilePath = chatdata.dataname;
                        }
                    }
                    if (IMStringUtils.isNullOrEmpty(videoFilePath)) {
                        if (!IMStringUtils.isNullOrEmpty(chatdata.message)) {
                            // Otherwise the first ';'-separated part of message serves as the
                            // video source and msgContent as the thumbnail, and a download into
                            // the cache video directory starts; on success dataname points at the
                            // local file, so later saves and rebinds use it.
                            String[] messages = chatdata.message.split(";");
                            videoFilePath = messages[0];
                            String imageFilePath = chatdata.msgContent;
                            im_vvs[position].setThumbnailsUrl(imageFilePath);
                        }
                        //通过 Callback 回调函数返回视频下载地址
                        VideoChatDownloadManager downloadManager = new VideoChatDownloadManager(chatdata, new VideoChatDownloadManager.Callback() {
                            @Override
                            public void onSucceed(IMChat chat, String path) {
                                chatdata.dataname = path;
                                im_vvs[position].setVideoFilePath(chatdata.dataname);
                            }

                            @Override
                            public void onFailed(IMChat chat) {
                            }
                        }, ChatFileCacheManager.getInstance().getVideoPath(), ChatFileCacheManager.getInstance().createVideoFile());
                        //获取到视频附件地址后开始下载，下载调用 onSucceed 方法会调用回调函数
                        downloadManager.start();
                    }
                    // This may be the remote source, or empty when message is empty too; the
                    // download callback replaces it with the local path later.
                    im_vvs[position].setVideoFilePath(videoFilePath);
                    im_vvs[position].setmOnExternalInterface(onExternalInterface);
                } else {
                    imageViews[position].setVisibility(View.VISIBLE);
                    im_vvs[position].setVisibility(View.GONE);
                }
                if (commandEntity instanceof CommandZImg) {
                    if (chatdata.isComMsg == 0) {
                        if (!IMStringUtils.isNullOrEmpty(chatdata.dataname)) {
                            CameraTools.setImagUrl(context, "file://" + chatdata.dataname,
                                    imageViews[position], false);
                        } else if (!IMStringUtils.isNullOrEmpty(chatdata.message)) {
                            CameraTools.setImagUrl(context, chatdata.message,
                                    imageViews[position], false);
                        }
                    } else if (1 == chatdata.isComMsg) {
                        if ("fail".equals(chatdata.message)) {
                            CameraTools.setImagUrl(context, "", imageViews[position], false);
                        } else {
                            if (!IMStringUtils.isNullOrEmpty(chatdata.message)) {
                                CameraTools.setImagUrl(context, chatdata.message,
                                        imageViews[position], false);
                            } else {
                                CameraTools.setImagUrl(context, "", imageViews[position],
                                        false);
                            }
                        }
                    } else {
                        CameraTools.setImagUrl(context, "", imageViews[position], false);
                    }
                }
            }

            // Tap closes the viewer and long press opens the menu; these are set on every
            // instantiation, also for video pages where the image view is hidden.
            imageViews[position].setOnClickListener(finishListener);
            imageViews[position].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupWindowForOpPic(v);
                    return false;
                }
            });
            return views[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches; the view stays cached in views for reuse.
            container.removeView(views[position]);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every item as gone makes notifyDataSetChanged destroy and re-create all
            // attached pages; onConfigurationChanged relies on this.
            return POSITION_NONE;
        }
    }

    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Builds the popup content once, applies skin colours and attaches the actions; each new
     * PopupWindow made in showPopupWindowForOpPic reuses this same content view.
     */
    private void initPop() {
        popupLayoutView = LayoutInflater.from(this)
                .inflate(R.layout.im_pop_pic_operation2, null);
        View ll_im_pop_pic_bg = popupLayoutView
                .findViewById(R.id.ll_im_pop_pic_op2_bg);
        View line1 = popupLayoutView.findViewById(R.id.line1);
        View line2 = popupLayoutView.findViewById(R.id.line2);
        View line3 = popupLayoutView.findViewById(R.id.line3);
        line1.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDividerLineColor()));
        line2.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDividerLineColor()));
        line3.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogDividerLineColor()));
        ll_im_pop_pic_bg.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().dialogBgResId());
        savePicTextView = (TextView) popupLayoutView
                .findViewById(R.id.tv_pop_pic_op_save);
        savePicTextView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
        savePicTextView.setClickable(true);
        forwardTextView = (TextView) popupLayoutView
                .findViewById(R.id.tv_pop_pic_op_forward);
        forwardTextView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
        forwardTextView.setClickable(true);

        // Forward is shown only when business chat is off and transmit is enabled in the UI
        // config.
        if (ChatManager.getInstance().getImInterfaces().isSupportBusinessChat()) {
            forwardTextView.setVisibility(View.GONE);
        } else {
            if (ChatManager.getInstance().getImuiConfigs().isSupportTransmit()) {
                forwardTextView.setVisibility(View.VISIBLE);
            } else {
                forwardTextView.setVisibility(View.GONE);
            }
        }

        // The QR row is hidden on each show and made visible only when a code is found.
        rl_pop_pic_qrcode = popupLayoutView.findViewById(R.id.rl_pop_pic_qrcode);
        tv_pop_pic_qrcode = (TextView) popupLayoutView.findViewById(R.id.tv_pop_pic_qrcode);
        tv_pop_pic_qrcode.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
        tv_pop_pic_qrcode.setClickable(true);

        cancelPicTextView = (TextView) popupLayoutView
                .findViewById(R.id.tv_pop_pic_op_cancel);
        cancelPicTextView.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().dialogCancelTextColor()));
        cancelPicTextView.setClickable(true);

        savePicTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dissmissPopupWindowForOpPic();
                // The bound check covers a list shorter than currentpage; otherwise an error toast
                // is shown.
                if (mImgPathList != null && mImgPathList.size() > currentpage) {
                    final IMChat chatdata = mImgPathList.get(currentpage);
                    Command commandEntity = CommandControl.getCommandEntityByCommand(chatdata);
                    // Video: an existing local file is copied on a worker thread into the save
                    // directory under a new name and then registered with the media scanner; a
                    // failed copy posts a false result. Without a local file the video is
                    // downloaded straight into the save directory and scanned on success.
                    if (commandEntity instanceof CommandZVideo) {
                        String videoFilePath = "";
                        if (!IMStringUtils.isNullOrEmpty(chatdata.dataname)) {
                            File file = new File(chatdata.dataname);
                            if (file.exists()) {
                                videoFilePath = chatdata.dataname;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        String videoPath = ChatFileCacheManager.getInstance().getVideoSaveDir() + File.separator + ChatFileCacheManager.getInstance().createVideoFile();
                                        boolean copyFile = ChatFileUtils.copyFile(file, videoPath);
                                        if (copyFile) {
                                            saveVideo(videoPath);
                                        } else {
                                            Message msg = handler.obtainMessage(WHAT_SAVE_VIDEO_RESULT);
                                            msg.obj = false;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }.start();
                            }
                        }
                        // Empty only when no local file existed, since videoFilePath is set just
                        // in that branch.
                        if (IMStringUtils.isNullOrEmpty(videoFilePath)) {
                            //通过 Callback 回调函数返回视频下载地址
                            VideoChatDownloadManager downloadManager = new VideoChatDownloadManager(chatdata, new VideoChatDownloadManager.Callback() {

                                @Override
                                public void onSucceed(IMChat chat, String path) {
                                    chatdata.dataname = path;
                                    saveVideo(path);
                                }

                                @Override
                                public void onFailed(IMChat chat) {
                                    Message msg = handler.obtainMessage(WHAT_SAVE_VIDEO_RESULT);
                                    msg.obj = false;
                                    handler.sendMessage(msg);
                                }
                            }, ChatFileCacheManager.getInstance().getVideoSaveDir(), ChatFileCacheManager.getInstance().createVideoFile());
                            //获取到视频附件地址后开始下载，下载调用 onSucceed 方法会调用回调函数
                            downloadManager.start();
                        }
                    } else {
                        // Image: SavePicTask gets the local dataname as source and a destination
                        // built from the save directory plus a new file name; the message is
                        // passed to it as well.
                        ChatFileCacheManager chatFileCacheManager = ChatFileCacheManager.getInstance();

                        String imgFileName = chatFileCacheManager.createImgFile();
                        String destFilePath = chatFileCacheManager.getSavePicPath() + File.separator + imgFileName;
                        new SavePicTask(chatFileCacheManager, ChatPictureAlbumActivity.this, mImgPathList.get(currentpage).message).execute(mImgPathList.get(currentpage).dataname, destFilePath);
                    }
                } else {
                    // The toast reports a data error when there is no current item.
                    IMUtils.showToast(ChatPictureAlbumActivity.this, "数据出错");
                }
            }
        });
        forwardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dissmissPopupWindowForOpPic();
                // Opens the transmit screen with the current message; its result comes back to
                // onActivityResult under REQUEST_TRANSMIT.
                Intent intent = new Intent(ChatPictureAlbumActivity.this, IMTransmitActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("chat", mImgPathList.get(currentpage));
                if (returnChat != null) {
                    bundle.putSerializable("returnChat", returnChat);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_TRANSMIT);
            }
        });
        cancelPicTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dissmissPopupWindowForOpPic();
            }
        });

        // Tapping the full-screen background outside the menu items closes the menu.
        popupLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dissmissPopupWindowForOpPic();
            }
        });

    }

    /**
     * Clearing the field after dismissal makes the next show build a fresh window and lets the
     * menu button toggle it open again.
     */
    private void dissmissPopupWindowForOpPic() {
        if (opPicPopupWindow != null && opPicPopupWindow.isShowing()) {
            opPicPopupWindow.dismiss();
            opPicPopupWindow = null;
        }
    }

    /**
     * 显示PopupWindow
     */
    private void showPopupWindowForOpPic(View v) {
        if (mImgPathList == null) {
            return;
        }
        // The task inspects the current item's message for a QR code; its callback shows the QR
        // row only if a non-empty result arrives while this popup is still showing, and the row's
        // click passes the text to the configured QR handler.
        final ImagePrepareTask imagePrepareTask = new ImagePrepareTask(mImgPathList.get(currentpage).message, new ImagePrepareTask.Callback() {
            @Override
            public void onResult(final String parseQRCode) {
                if (!IMStringUtils.isNullOrEmpty(parseQRCode) && opPicPopupWindow != null && opPicPopupWindow.isShowing()) {
                    rl_pop_pic_qrcode.setVisibility(View.VISIBLE);
                    tv_pop_pic_qrcode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dissmissPopupWindowForOpPic();
                            try {
                                ChatManager.getInstance().getImuiInterfaces().parseQRCode(v.getContext(), parseQRCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // Reset before each show so a code found for an earlier item is not offered.
        rl_pop_pic_qrcode.setVisibility(View.GONE);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The window is the screen height plus the navigation bar height, with clipping off so it
        // can extend over the bar area; with 1920 plus 126 it is 2046 pixels high.
        int dialogHeight = getNavigationBarHeight(this);
        opPicPopupWindow = new PopupWindow(popupLayoutView, screenWidth, screenHeight + dialogHeight);
        opPicPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        opPicPopupWindow.setOutsideTouchable(true);
        opPicPopupWindow.setClippingEnabled(false);
        // Focusable and outside-touchable together let outside taps and the back key dismiss the
        // popup.
        opPicPopupWindow.setFocusable(true);
        // 设置动画效果
        opPicPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        opPicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Cancelling on dismiss stops a pending QR scan for this popup.
                imagePrepareTask.cancel(true);
            }
        });

        int[] location = new int[2];
        int[] popUpLocation = new int[2];

        mOpPicLayout.getLocationOnScreen(location);

        popUpLocation[0] = location[0] + mOpPicLayout.getWidth() / 2;
        popUpLocation[1] = location[1];

        // Shown only while the activity is alive; the scan starts after showing and only for image
        // items, so its callback's isShowing check can pass.
        if (!isFinishing()) {
            opPicPopupWindow.showAtLocation((View) findViewById(R.id.ll_popup_chat_pic_main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mOpPicLayout.getHeight() + 15);
            opPicPopupWindow.update();
            if (mImgPathList != null && mImgPathList.size() > currentpage) {
                Command commandEntity = CommandControl.getCommandEntityByCommand(mImgPathList.get(currentpage));
                if (commandEntity instanceof CommandZImg) {
                    imagePrepareTask.execute(this);
                }
            }
        }
    }

    /**
     * 获取屏幕下方导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        // A device with neither a permanent menu key nor a hardware back key is taken to have an
        // on-screen bar, whose height is read from the system dimen resource; otherwise 0.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int height = resources.getDimensionPixelSize(resourceId);
            return height;
        }
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding all pages re-lays images after rotation; video pages are left alone so
        // playback is not reset.
        if (vp_album.getAdapter() != null && isRefresh) {
            vp_album.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Loads chat messages from the database when the intent carried no list. If the opening
     * message lacks user_key, a one-to-one chat (no groupid) first gets tousername set to the
     * other party, form when form is not the logged-in user and sendto otherwise, and the command
     * then derives the key.
     */
    private class QueryImgTask extends AsyncTask<String, Void, List<IMChat>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<IMChat> doInBackground(String... params) {
            if (messageDbManager == null) {
                messageDbManager = new MessageDbManager(ChatPictureAlbumActivity.this);
            }
            if (IMStringUtils.isNullOrEmpty(mChat.user_key)) {
                if (IMStringUtils.isNullOrEmpty(mChat.groupid)) {
                    if (!mChat.form.equals(ChatInit.getImusername())) {
                        mChat.tousername = mChat.form;
                    } else {
                        mChat.tousername = mChat.sendto;
                    }
                }
                Command commandEntity = CommandControl.getCommandEntityByCommand(mChat);
                mChat.user_key = commandEntity.getUserkey(mChat);
            }
            // The result goes unfiltered to setList on the main thread, where null or empty closes
            // the viewer.
            return messageDbManager.getCommandChatMessage(mChat.user_key);
        }

        @Override
        protected void onPostExecute(List<IMChat> list) {
            setList(list);
            super.onPostExecute(list);
        }
    }

    /**
     * Registers the saved file with the media scanner so it appears in galleries, and posts
     * success through the handler once the scan completes so the toast is shown on the main
     * thread.
     */
    private void saveVideo(String videoPath) {
        MediaScannerConnection.scanFile(ChatPictureAlbumActivity.this, new String[]{videoPath}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Message msg = handler.obtainMessage(WHAT_SAVE_VIDEO_RESULT);
                msg.obj = true;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the viewer only when the transmit screen returns transmitSucceed true; any other
        // result returns to the album.
        if (requestCode == REQUEST_TRANSMIT) {
            if (data != null && data.getBooleanExtra("transmitSucceed", false)) {
                finish();
            }
        }
    }
}
