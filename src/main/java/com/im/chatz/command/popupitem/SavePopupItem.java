/*
 * Menu entry that saves an image or video message to device storage, visible only when falg is
 * "1". Images go to SavePicTask with a new target path in the picture directory. Videos are
 * downloaded with FilePostDown into the video directory, and the new local path is written to the
 * chat and the message database before the file goes to the media scanner. Other message types do
 * nothing on click.
 */
package com.im.chatz.command.popupitem;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.im.core.entity.IMChat;
import com.im.core.manager.database.MessageDbManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.SavePicTask;

import java.io.File;

public class SavePopupItem extends BasePopupItem {
    IMChat chat;
    Context context;
    public SavePopupItem(IMChat chat, Context context){
        super("保存","1".equals(chat.falg));
        this.chat = chat;
        this.context = context;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                // A message counts as an image when chatinstruction is "img" or command is "img"
                // or "group_img". Video uses the same pattern with "video".
                if("img".equals(chat.chatinstruction) || "img".equals(chat.command) || "group_img".equals(chat.command)){
                    ChatFileCacheManager chatFileCacheManager = ChatFileCacheManager.getInstance();
                    // createImgFile gives only a file name, so it is joined to the save directory
                    // with File.separator to form the full path.
                    String imgName = chatFileCacheManager.createImgFile();
                    String imgPath = chatFileCacheManager.getSavePicPath() + File.separator + imgName;
                    new SavePicTask(chatFileCacheManager,context,chat.message).execute(chat.dataname,imgPath);
                } else if("video".equals(chat.chatinstruction) || "video".equals(chat.command) || "group_video".equals(chat.command)){
                    FileBackDataI fileBackDataI = new FileBackDataI() {
                        @Override
                        public void onPostBack(String s, boolean ret) {
                            // On success the downloaded path replaces dataname both in memory and
                            // in the database row keyed by messagekey, and then the scan starts.
                            // On failure nothing is stored and only a toast is shown.
                            if(ret) {
                                chat.dataname = s;
                                new MessageDbManager(context).updateColum(chat.messagekey, "dataname", chat.dataname);
                                saveVideo(chat);
                            } else {
                                IMUtils.showToast(context,"下载失败");
                            }
                        }
                    };
                    String name = ChatFileCacheManager.getInstance().getVideoSaveDir() +
                            File.separator+ChatFileCacheManager.getInstance().createVideoFile();
                    // chat.message is the download source, and name is the full destination path
                    // built from the video directory and a new file name.
                    new FilePostDown(fileBackDataI).execute(chat.message,name);
                }
            }
        };
    }
    // 保存视频
    private void saveVideo(IMChat chat) {
        MediaScannerConnection.scanFile(context, new String[] { chat.dataname }, new String[] { "video/*" },
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        IMUtils.showToast(context,"保存成功");
                    }
                });
    }
}
