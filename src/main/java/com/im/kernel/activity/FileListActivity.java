/*
 * Lets the user pick files to send in a chat, either from files already exchanged in stored chat
 * messages or from one file chosen through the system picker. QueryFileListTask loads file
 * messages off the main thread into chatFile_list, which the list adapter shows. Taps toggle
 * entries into chatFile_checked and update the send button text. The send button or a picked local
 * file hands a list to ConstructTask, which fills in file kind, video duration and thumbnail size,
 * then returns the list as the activity result and finishes.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.im.kernel.adapter.ChatFileListAdapter;
import com.im.kernel.entity.ChatFile;
import com.im.kernel.utils.ChatFileUtils;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.BottomPopWindowFile;
import com.zalnelia.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * desc : 聊天文件选择器
 */
public class FileListActivity extends BaseActivity {
    private static final String TABLE_MESSAGE = "message";
    private ListView listview;
    private TextView tv_chosefile;
    /**
     * Backing list of the adapter. It is cleared and refilled only in
     * QueryFileListTask.onPostExecute, so the adapter must be notified after each change.
     */
    ArrayList<ChatFile> chatFile_list = new ArrayList();
    /**
     * Same ChatFile objects as in chatFile_list, added and removed by item taps. The send button
     * passes this exact list to ConstructTask, which fills in fields on these objects.
     */
    ArrayList<ChatFile> chatFile_checked = new ArrayList();
    ChatFileListAdapter adapter;
    /**
     * Created anew on each tap of tv_chosefile and read by itemsOnClick, which dismisses it. It is
     * null until the first tap.
     */
    public BottomPopWindowFile bottomPopWindow;//底部弹窗

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setView(R.layout.im_activity_filelist);
        this.setTitle("文件");
        this.setRight1("发送");
        // The query runs asynchronously and its onPostExecute runs on the main thread after
        // onCreate returns, so the adapter built in initView already exists when the results
        // arrive.
        initData();
        initView();
    }

    private void initView() {
        tv_chosefile = (TextView) findViewById(R.id.tv_chosefile);
        tv_chosefile.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.listview);
        adapter = new ChatFileListAdapter(chatFile_list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The isChecked flag on the item and membership in chatFile_checked are toggled
                // together so the count in the send button stays in step with the ticks the
                // adapter shows.
                if (chatFile_list.get(position).isChecked) {//取消选中
                    chatFile_list.get(position).isChecked = false;
                    chatFile_checked.remove(chatFile_list.get(position));
                    changeRightTitle();
                } else {//选中  默认
                    chatFile_list.get(position).isChecked = true;
                    chatFile_checked.add(chatFile_list.get(position));
                    changeRightTitle();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        new QueryFileListTask(this).execute();
    }

    /**
     * 文件查询
     */
    private static class QueryFileListTask extends AsyncTask<Void, Void, ArrayList<ChatFile>> {
        /**
         * Held weakly so the background query does not keep a closed activity alive. onPostExecute
         * checks for null and for a finishing activity before touching it.
         */
        WeakReference<FileListActivity> reference;
        MessageDbManager messageDbManager;

        QueryFileListTask(FileListActivity fileListActivity) {
            this.reference = new WeakReference<>(fileListActivity);
            this.messageDbManager = new MessageDbManager(fileListActivity);
        }

        @Override
        protected ArrayList<ChatFile> doInBackground(Void... voids) {
            // Selects only messages whose command equals one of the two arguments below, oldest
            // first, so the list keeps send order.
            String sql = "select * from message where (command = ? or command = ?) order by messagetime";
            String[] selectionArgs = new String[]{"file", "group_file"};
            ArrayList<IMChat> chatlist = messageDbManager.queryChatList(sql, selectionArgs, false);
            ArrayList<ChatFile> chatFiles = new ArrayList<>();
            Gson gson = new Gson();
            for (IMChat chat : chatlist) {
                // Messages with no JSON body are skipped. A body that fails to parse is caught
                // below, so one bad message does not abort the whole query.
                if (IMStringUtils.isNullOrEmpty(chat.msgContent)) {
                    continue;
                }
                try {
                    ChatFile chatFile = gson.fromJson(chat.msgContent, ChatFile.class);
                    // An entry is kept only if size, filename and mimetype are all present,
                    // because the list and the send path rely on these three fields.
                    if (chatFile == null || IMStringUtils.isNullOrEmpty(chatFile.size) || IMStringUtils.isNullOrEmpty(chatFile.filename) || IMStringUtils.isNullOrEmpty(chatFile.mimetype)) {
                        continue;
                    }
                    chatFile.message = chat.message;
                    String messagetime = chat.messagetime;
                    // Cuts the time at its last dot, so "10:15:30.250" becomes "10:15:30". A dot
                    // at index 0 or no dot at all leaves the value as is.
                    if (!IMStringUtils.isNullOrEmpty(chat.messagetime) && chat.messagetime.lastIndexOf(".") > 0) {
                        messagetime = chat.messagetime.substring(0, chat.messagetime.lastIndexOf("."));
                    }
                    chatFile.messagetime = messagetime;
                    chatFile.filepath = chat.dataname;

                    // The suffix is set only when the stored path still points to an existing
                    // file. Otherwise it stays as parsed, and ConstructTask treats an empty suffix
                    // as type 0.
                    if (!IMStringUtils.isNullOrEmpty(chatFile.filepath)) {
                        File file = new File(chatFile.filepath);
                        if (file.exists()) {
                            chatFile.suffix = getSuffix(file);
                        }
                    }
                    // Duplicates are dropped as judged by ChatFile's equals, so the same file sent
                    // in several messages may appear once.
                    if (!chatFiles.contains(chatFile)) {
                        chatFiles.add(chatFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return chatFiles;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatFile> chatFiles) {
            super.onPostExecute(chatFiles);

            FileListActivity fileListActivity = reference.get();
            if (fileListActivity != null && !fileListActivity.isFinishing()) {
                fileListActivity.chatFile_list.clear();
                fileListActivity.chatFile_list.addAll(chatFiles);
                fileListActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    //选择本地文件的请求码
    static final int REQUEST_CODE = 0x01;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker started from itemsOnClick with REQUEST_CODE. Any other result
        // goes straight to the super call at the end.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Get the Uri of the selected file
            String filepath = null;
            try {
                filepath = ChatFileUtils.uriToPath(this, data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null Uri or a path that cannot be resolved throws inside uriToPath or yields an
            // empty path. Both cases end here with a toast.
            if (IMStringUtils.isNullOrEmpty(filepath)) {
                IMUtils.showToast(mContext, "所选文件无效");
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            File file = new File(filepath);
            long size = file.length();
            // The limit is 50 × 1024 × 1024 bytes. A missing file has length 0 and passes this
            // check, but getSuffix then returns null for it.
            if (size > 52428800) {
                IMUtils.showToast(mContext, "无法发送超过50MB的文件");
                return;
            }

            String suffix = getSuffix(file);
            if (IMStringUtils.isNullOrEmpty(suffix)) {
                IMUtils.showToast(mContext, "该类型文件无法发送");
                return;
            }
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is looked up in the platform MIME table first. Only if that gives
            // nothing is the local table in getFileType used.
            String mimetype = mime.getMimeTypeFromExtension(suffix.toLowerCase());
            if (IMStringUtils.isNullOrEmpty(mimetype)) {
                // getFileType ends in a text/plain default, so any suffix that reaches this line
                // gets a MIME type.
                mimetype = getFileType(file.getName());
            }
            if (IMStringUtils.isNullOrEmpty(mimetype)) {
                IMUtils.showToast(mContext, "该类型文件无法发送");
                return;
            }

            // Built only from the local file. message and messagetime stay unset, unlike entries
            // loaded from the database.
            ChatFile chatFile = new ChatFile();
            chatFile.filename = file.getName();
            chatFile.filepath = filepath;
            chatFile.size = size + "";
            chatFile.mimetype = mimetype;
            chatFile.suffix = suffix;

            ArrayList<ChatFile> tempList = new ArrayList<>();
            tempList.add(chatFile);
            // A single-item list goes through the same ConstructTask path as the send button, so
            // picking a file sends it at once and closes the screen.
            new ConstructTask(this, tempList).execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 根据后缀名判断文件类型：1 图片，2 视频，0 其他
     *
     * @param filename 文件后缀名
     * @return the file type
     */
    private static int getFiletype(String filename) {
        // Compares against lowercase names only. getSuffix already lowercases, so "Clip.MP4" gives
        // "mp4", which maps to 2.
        int filetype = 0;
        if ("png".equals(filename) || "jpg".equals(filename) || "jpeg".equals(filename) || "gif".equals(filename) || "bmp".equals(filename)) {
            filetype = 1;
        } else if ("mp4".equals(filename) || "mpg4".equals(filename)) {
            filetype = 2;
        }
        return filetype;
    }

    private static String getDuration(ChatFile chatfile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Throws for an unreadable or non-media path. The catch turns that into null, which
            // ConstructTask reads as "not a playable video".
            retriever.setDataSource(chatfile.filepath);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released on both the success and failure paths. A failure while
            // releasing is only logged, so the duration already returned is kept.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取一个文件的后缀名
     *
     * @param file file
     * @return 小写的后缀名，无法获取时为 null
     */
    private static String getSuffix(File file) {
        // Returns null for a path that no longer exists or is a directory. Callers take null as
        // "no usable type".
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        String fileName = file.getName();
        // A name ending in a dot has an empty extension, so it is rejected here rather than
        // returning "".
        if (fileName.equals("") || fileName.endsWith(".")) {
            return null;
        }
        // Uses the last dot, so "a.tar.gz" gives "gz" and "Report.PDF" gives "pdf". A name with no
        // dot, such as "README", gives null.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(index + 1).toLowerCase(Locale.US);
        } else {
            return null;
        }
    }

    /**
     * Runs on a worker thread because reading video metadata and decoding thumbnails can be slow.
     * It changes the given ChatFile objects in place and returns the same list.
     */
    private static class ConstructTask extends AsyncTask<Void, Void, ArrayList<ChatFile>> {
        WeakReference<FileListActivity> reference;
        ArrayList<ChatFile> chatFiles;

        ConstructTask(FileListActivity fileListActivity, ArrayList<ChatFile> temp_chatFiles) {
            this.reference = new WeakReference<>(fileListActivity);
            this.chatFiles = temp_chatFiles;
        }

        @Override
        protected ArrayList<ChatFile> doInBackground(Void... voids) {
            // Files with no suffix, or a non-video suffix, get only fileType. Only type 2 triggers
            // media work.
            for (ChatFile chatfile : chatFiles) {
                if (!IMStringUtils.isNullOrEmpty(chatfile.suffix)) {
                    int filetype = getFiletype(chatfile.suffix);
                    chatfile.fileType = filetype;
                    // A video whose duration cannot be read is downgraded to type 0 and skips the
                    // thumbnail, so it is sent as a plain file.
                    if (chatfile.fileType == 2) {//视频文件
                        chatfile.duration = getDuration(chatfile);
                        if (IMStringUtils.isNullOrEmpty(chatfile.duration)) {
                            chatfile.fileType = 0;
                            continue;
                        }

                        // The thumbnail is used only for its size. If decoding fails, width and
                        // height keep whatever values they had.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(chatfile.filepath, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap != null) {
                            chatfile.width = bitmap.getWidth();
                            chatfile.height = bitmap.getHeight();
                        }
                    }
                } else {
                    chatfile.fileType = 0;
                }
            }
            return chatFiles;
        }

        @Override
        protected void onPostExecute(ArrayList<ChatFile> temp_chatFiles) {
            super.onPostExecute(temp_chatFiles);
            // If the user left the screen while the task ran, no result is set and nothing is
            // sent.
            FileListActivity fileListActivity = reference.get();
            if (fileListActivity == null || fileListActivity.isFinishing()) {
                return;
            }
            Intent data = new Intent();
            // The caller reads the list back under the key "chatFile_checked", whether it came
            // from the checked list or from a single picked file.
            data.putExtra("chatFile_checked", temp_chatFiles);
            fileListActivity.setResult(RESULT_OK, data);
            fileListActivity.finish();
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param filename 文件名
     * @return MIME类型
     */
    private String getFileType(String filename) {
        String mimetype = "";
        // Takes the text after the last dot, lowercased. With no dot, lastIndexOf gives -1, so the
        // whole name is used, and "DOCX" and "a.docx" both give "docx".
        String type_temp = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
        IMUtilsLog.d("messagege", type_temp);
        // Maps the common office and PDF extensions explicitly. Anything unmatched, including
        // "txt", falls through to text/plain, so the result is never empty.
        if (type_temp.equalsIgnoreCase("docx")) {// word
            mimetype = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (type_temp.equalsIgnoreCase("doc")) {// word
            mimetype = "application/msword";
        } else if (type_temp.equalsIgnoreCase("xls")) {// excel
            mimetype = "application/vnd.ms-excel";
        } else if (type_temp.equalsIgnoreCase("xlsx")) {// excel
            mimetype = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (type_temp.equalsIgnoreCase("ppt")) {// ppt
            mimetype = "application/vnd.ms-powerpoint";
        } else if (type_temp.equalsIgnoreCase("pptx")) {// ppt
            mimetype = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (type_temp.equalsIgnoreCase("pdf")) {// pdf
            mimetype = "application/pdf";
        } else if (type_temp.equalsIgnoreCase("txt")) {// txt
            mimetype = "text/plain";
        } else {// 其他类型都作为text处理
            mimetype = "text/plain";
        }
        return mimetype;
    }

    //底部弹窗 点击事件
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出窗口
            bottomPopWindow.dismiss();
            // The chat-record option only closes the popup, because this screen already lists the
            // chat files.
            if (v.getId() == R.id.tv_chatfile) {//聊天记录
            } else if (v.getId() == R.id.tv_localfile) {//本地文件
                // Asks any app that can return an openable document of any MIME type. The result
                // comes back through onActivityResult with REQUEST_CODE.
                Intent target = new Intent(Intent.ACTION_GET_CONTENT);
                target.setType("*/*");
                target.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    FileListActivity.this.startActivityForResult(Intent.createChooser(target, "请选择一个文件"), REQUEST_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(FileListActivity.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void handleHeaderEventRight1(View v) {
        // The checked list is passed as is, so ConstructTask fills in fields on the same objects
        // the adapter shows.
        if (chatFile_checked != null && chatFile_checked.size() > 0) {
            new ConstructTask(this, chatFile_checked).execute();
        } else {
            Toast.makeText(this, "请至少选择一个文件", Toast.LENGTH_SHORT).show();
        }
    }

    //改变右上名称
    public void changeRightTitle() {
        // Shows the checked count against the total, for example 2 of 5 files gives "发送(2/5)".
        if (chatFile_checked.size() > 0) {
            setRight1("发送(" + chatFile_checked.size() + "/" + chatFile_list.size() + ")");
        } else {
            setRight1("发送");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_chosefile) {//打开底部图
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // heightPixels leaves out the system bars, so both bar heights are added back to get
            // the full screen height for the popup.
            int height = metrics.heightPixels;
            int navbarHeight = getNavigationBarHeight(this);//导航栏高度
            int statusbarHeight = getStatusBarHeight(this);//状态栏高度
            // For example 2000 usable pixels plus a 120 px navigation bar and an 80 px status bar
            // give 2200.
            int realheight = height + navbarHeight + statusbarHeight;//真实高度
            //显示菜单  实例化选择
            bottomPopWindow = new BottomPopWindowFile(this, itemsOnClick, realheight, navbarHeight);
            // Lets the popup extend over the status bar area. The negative y offset below moves it
            // up by the status bar height.
            bottomPopWindow.setClippingEnabled(false);//全屏
            int[] location = new int[2];
            tv_chosefile.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            int viewHeight = tv_chosefile.getMeasuredHeight();
            //向上偏移状态栏高度，使弹窗覆盖整个窗口
            bottomPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, -(statusbarHeight));
        }
    }

    /**
     * 获取状态栏高度像素
     *
     * @return Pixel of status bar height
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the platform dimension by name. The value depends on the device's density.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取底部导航栏高度像素
     *
     * @return Pixel of navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when no on-screen navigation bar is detected, so callers can add the result
        // without checking.
        if (isNavigationBarShow(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    /**
     * 检查是否存在虚拟按键栏
     */
    public static boolean isNavigationBarShow(Context context) {
        // From API 17, a real display height that differs from the usable height means some of the
        // screen is taken by a navigation bar. context must be an Activity here because of the
        // cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {//Android 4.2
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y;
        } else {//Android 4.2以下
            // Before API 17 there is no real-size query, so a virtual bar is assumed only when the
            // device has neither a hardware menu key nor a hardware back key.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }

}
