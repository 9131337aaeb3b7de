/*
 * Lets the user write a description of at most 35 characters and pick an image, then returns both
 * to the caller. The image goes through a chain of activity results. Request 1 returns the picked
 * image and starts ClipPictureActivity, which writes the crop to imagePath. Request 2 triggers the
 * upload, and a successful upload sets imageUrl. The TextWatcher keeps description in step, trims
 * text over the limit and undoes inserts that hold characters outside isValidChar's ranges;
 * cursorPos, lastText and ignoreChange carry state across its three callbacks. imagePath is saved
 * in instance state so the crop output path survives if the activity is recreated.
 */
package com.pelmetro.livevideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.MediaFileUtils;
import com.pelmetro.livevideo.utils.PermissionUtils;

public class AddQRCodeActivity extends BaseActivity {

    /*
     * Layout
     * */
    RelativeLayout /* 上传图片 布局 */ coverLayout;
    RelativeLayout /* 请上传图片 布局 */coverTips;
    ImageView coverImage;

    private EditText contentEdit;  //编辑内容布局
    private TextView wordCount; //字数统计
    private Button addButton;

    private Button cancelButton;


    private int cursorPos;    // 光标位置。
    private String lastText;        // 原始字符串。 已经改变但没有删除或增加字符前的字符串。
    /**
     * Makes the watcher skip one round of checking. It is set when the text is already at the
     * limit or just before an undo calls setText, and the next onTextChanged clears it.
     */
    private boolean ignoreChange;   //防止递归调用

    private String description;  //描述
    private String imageUrl; //图片地址

    /**
     * Path of the temporary cropped file. ClipPictureActivity writes it, then uploadImage sends it
     * and decodes it for the preview.
     */
    public String imagePath = "";

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * 输入字数限制
     */
    private int maxLength = 35; //内容

    private int inputCount = 0;



    /**
     * 页面点击回调
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Needs storage read and write permission. If requestPermissions3 returns false, the
            // picker is opened later from onRequestPermissionsResult instead.
            if (id == R.id.rl_cover) {
                //上传封面
                if (!PermissionUtils.requestPermissions3(activityContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1)) {
                    return;
                }
                pickImage(1);
            } else if (id == R.id.et_content) {
                //输入内容
                //编辑框获取焦点，并显示光标
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                //显示键盘
                CommonUtils.showKeyboard(activityContext, contentEdit);
            } else if (id == R.id.btn_cancle) {
                //取消按钮
                finish();
            } else if (id == R.id.btn_add) {
                // description is refreshed on every text change; imageUrl is set only after a
                // successful upload. Both must be non-empty before anything is returned.
                if (CommonUtils.isEmpty(description) || CommonUtils.isEmpty(imageUrl)) {
                    showToast("描述和图片不能为空");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("content", description);
                    intent.putExtra("imgurl", imageUrl);
                    // The caller reads the extras "content" and "imgurl".
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };

    /**
     * edittext 监听器
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Once the text reaches maxLength, the flag makes onTextChanged skip the emoji check
            // and reset the flag. afterTextChanged still enforces the limit.
            if (charSequence.length() >= maxLength) {
                ignoreChange = true;
            }

            if (!ignoreChange) {
                // cursorPos is only logged later; lastText is the snapshot that an undo restores.
                cursorPos = contentEdit.getSelectionEnd();
                // 这里用charSequence.toString()而不直接用charSequence是因为如果用charSequence，
                // 那么，lastText和charSequence在内存中指向的是同一个地址，charSequence改变了，
                // lastText也就改变了，那么表情过滤就失败了
                lastText = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
            if (!ignoreChange) {
                // Only inserts of two or more chars are checked, such as a paste or a surrogate
                // pair. A single typed char passes unchecked.
                if (lengthAfter >= 2) {  //表情符号的字符长度最小为2
                    Logger.error("CreateChannelNameActivity","cursorPos"+cursorPos);

                    try{
                        // The inserted text is taken from the start of the change. For
                        // example, a start of 4 and 2 new chars give the range 4–6. An
                        // out-of-range index is caught below, so typing goes on.
                        CharSequence input = charSequence.subSequence(start, start + lengthAfter);
                        // True if any inserted char falls outside isValidChar's ranges, such as a
                        // surrogate half in 0xD800–0xDFFF. Characters above 0xFFFF arrive as a
                        // pair of these.
                        boolean isEmoji = containsEmoji(input.toString());
                        if (isEmoji) {
                            // Set before setText because setText re-enters the watcher. The nested
                            // onTextChanged sees the flag and clears it instead of checking again.
                            ignoreChange = true;
                            showToast("暂不支持输入表情符号");
                            contentEdit.setText(lastText);
                            CharSequence text = contentEdit.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // Moves the cursor to the end of the restored text.
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } else {
                // Clears the flag so only one change is skipped.
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String string = contentEdit.getText().toString();
            int number = string.length();
            // For example, a paste that brings the text to 40 chars is cut to the first 35 with
            // the cursor at 35. The nested watcher pass then sees 35 chars and updates the counter
            // to 35/35.
            if (number > maxLength) {
                showToast("已超出最大字数限制!");
                contentEdit.setText(contentEdit.getText().toString().substring(0, maxLength));
                contentEdit.setSelection(maxLength); //输入框光标移动
            } else {
                wordCount.setText("" + number + "/" + maxLength);
            }

            // Runs on every pass, including the one after a trim, so description always matches
            // what the field shows.
            description = contentEdit.getText().toString();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built, so a crop result that arrives after recreation
        // still finds its path.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath", "");
        }
        initLayout(R.layout.zb_activity_add_ewm, 1);
        initViews();
        // Attaches the listeners to the views, so it must run after initViews has found them.
        getStatusBarColor();
    }


    private void getStatusBarColor() {
        coverLayout.setOnClickListener(clickListener);
        contentEdit.addTextChangedListener(textWatcher);
        contentEdit.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }


    /**
     * Also makes the edit field non-focusable at first. Tapping it through clickListener turns
     * focus on and shows the keyboard.
     */
    private void initViews() {
        setTitleText("推荐二维码");
        coverLayout = (RelativeLayout) findViewById(R.id.rl_cover);
        coverTips = (RelativeLayout) findViewById(R.id.cover_img_tips);
        coverImage = (ImageView) findViewById(R.id.iv_coverimgurl);
        contentEdit = (EditText) findViewById(R.id.et_content);
        wordCount = (TextView) findViewById(R.id.tv_wordnum);
        //显示内容字数
        wordCount.setText("0/" + maxLength);
        // 设置为默认不获取焦点
        contentEdit.setFocusable(false);
        addButton = (Button) findViewById(R.id.btn_add);
        cancelButton = (Button) findViewById(R.id.btn_cancle);
    }

    /**
     * Returns true at the first char that isValidChar rejects; an empty string gives false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts 0, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. For example, 'A'
     * (0x41) passes and 0xD83D fails.
     */
    private static boolean isValidChar(char value) {
        return (value == (char) 0x0)
                || (value == (char) 0x9)
                || (value == (char) 0xA)
                || (value == (char) 0xD)
                || ((value >= (char) 0x20) && (value <= (char) 0xD7FF))
                || ((value >= (char) 0xE000) && (value <= (char) 0xFFFD))
                || ((value >= 0x10000) && (value <= 0x10FFFF));
    }


    /**
     * Picks from external image storage; the choice comes back to onActivityResult under the given
     * request code.
     */
    public void pickImage(int requestCode) {
        Intent imageIntent = new Intent(Intent.ACTION_PICK, null);
        imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(imageIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // Content URI of the chosen image, passed on as a string to the crop screen.
            Uri selectedImage = data.getData();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this set, decodeFile only reads the image size into options and builds no
            // bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(
                    MediaFileUtils.getFilePath(activityContext, selectedImage),
                    options);
            // A fresh temp path for each pick, which the crop screen writes to and instance state
            // keeps.
            imagePath = CommonUtils.createTempImagePath();


            // 跳转裁剪图片
            Intent intent = new Intent();
            intent.setClass(activityContext, ClipPictureActivity.class);
            intent.putExtra("IMGCLIPFROM", "common");
            intent.putExtra("IMGFILEPATH", selectedImage.toString());
            intent.putExtra("IMGCLIPOUTPATH", imagePath);
            // Request 2 comes back when cropping finishes.
            startActivityForResult(intent, 2);
            return;
        } else if (requestCode == 2) {  //上传图片到服务器
            // Uploads only when cropping reports RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                // 上传图片
                uploadImage();
            }
        }
    }

    private Dialog progressDialog = null;
    /**
     * Closes any earlier dialog first so only one is on screen. Both callbacks close the new one.
     */
    private void uploadImage() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(activityContext);
        HttpClient2.getInstance().uploadImage(imagePath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // This local variable hides the field. It holds the string the server returned,
                // while the field still holds the local file path.
                String imagePath = (String) data;
                Bitmap bitmap = BitmapFactory.decodeFile(AddQRCodeActivity.this.imagePath);
                // Counts as success only if the local file decodes and the returned string starts
                // with "http:". Whitespace is stripped only after this check, so a leading space
                // makes it fail.
                if (bitmap != null && !CommonUtils.isEmpty(imagePath) && imagePath.startsWith("http:")) {
                    coverImage.setImageBitmap(bitmap);
                    coverImage.setVisibility(View.VISIBLE);
                    coverTips.setVisibility(View.GONE);
                    // Removes all whitespace from the returned URL before storing it as imageUrl.
                    final String url = imagePath.replaceAll("\\s", "").replace("\n", "");
                    Logger.error("upLoadBitmap", data + "LoadBitmap");
                    Logger.error("upLoadBitmapimagePath", url + "LoadBitmap");
                    imageUrl = url;
                    showToast("图片上传成功！");
                } else {
                    showToast("图片上传失败！");
                }
            }

            @Override
            public void onFailure2() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast("图片上传失败！");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles any request code; the picker opens only when every permission was granted.
        if (PermissionUtils.allGranted(grantResults)) {
            pickImage(1);
        }
    }

}
