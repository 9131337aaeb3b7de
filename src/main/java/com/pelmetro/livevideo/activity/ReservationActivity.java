/*
 * Collects the data for a live-stream reservation in two fragment steps: an image step shown
 * first, then an info step shown over it. Both steps fill one shared LiveRoomInfo. initViews
 * derives the host's privilege type and project lists from the "HostInfo" extra before either
 * fragment does anything. A picked image comes back through onActivityResult, has its type
 * checked, and goes to ClipPictureActivity for cropping. The crop is then uploaded and its URL
 * stored on reservationData. The step field decides whether back asks to leave the reservation or
 * to return to the image step.
 */
package com.pelmetro.livevideo.activity;

import com.zalnelia.app.base.view.CommonDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.fragments.ReservationImgFragment;
import com.pelmetro.livevideo.fragments.ReservationInfoFragment;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ApiResponse;
import com.pelmetro.livevideo.model.HostPrivilege;
import com.pelmetro.livevideo.model.LiveRoomInfo;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.Logger;
import com.pelmetro.livevideo.utils.PermissionUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 直播详情编辑页面
 */

public class ReservationActivity extends FragmentActivity {
    Context                         context;                 // 上下文context
    private Button                  backButton;              //返回键
    private TextView                headerText;              //头部文本
    /**
     * Filled by both fragments and by uploadImage, which writes coverimgurl for the cover crop and
     * wirelessimg for the other crop.
     */
    public LiveRoomInfo             reservationData;         //预约参数模型
    ReservationImgFragment          imgFragment;             //图片步骤
    ReservationInfoFragment         infoFragment;            //信息步骤
    String                          tag = "ReservationActivity";
    String mimeTypes = "image/jpeg,image/png,image/jpg";//图片支持上传的格式

    /**
     * 1 while the image fragment is showing and 2 while the info fragment is; switchFragment is
     * the only place that changes it.
     */
    private int step =1; //步骤

    /**
     * Built in initViews: type ends up as "1", "2", "3", "4" or "All", each with a matching
     * columnid, as traced there.
     */
    public  HostPrivilege typeInfo; //类型参数（主持人权限）
    public ApiResponse.UserProfile hostInfo; //主持人信息

    /**
     * Set in onActivityResult before cropping and read again by uploadImage, so the cropper writes
     * to the same file the uploader reads.
     */
    public String clipOutPath = ""; //裁切完的图片

    /**
     * Names of the host's per-project privileges; projCodes holds their columnids at the same
     * index.
     */
    public ArrayList<String> projNames = new ArrayList<String>(); //楼盘信息

    public ArrayList<String> projCodes = new ArrayList<String>();

    /**
     * Kept so that uploadImage can dismiss a dialog left from an earlier upload, and so its
     * callbacks can close the current one.
     */
    private Dialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zb_activity_reservation);
        context = this;
        //初始化视图
        initViews();
        // The image step is added first; switchFragment later hides it rather than removing it, so
        // its state survives the info step.
        imgFragment = new ReservationImgFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content,imgFragment).show(imgFragment).commit();

    }
    @Override
    public void onBackPressed() {
        // Closes any open picker in either fragment before the exit prompt appears.
        if(infoFragment != null) {
            infoFragment.dismissPickers();
        }
        if(imgFragment != null) {
            imgFragment.dismissPicker();
        }

        // On the image step, back asks to leave the reservation; on the info step, it asks to go
        // back to the image step.
        if(1 == step) {
                DialogUtils.showConfirmDialog(this,"提示","您填写的信息还未保存，确认退出预约？","确定","取消");
        }else {
           showExitConfirm();
        }
    }

    //初始化控件
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        headerText = (TextView) findViewById(R.id.tv_header);
        headerText.setText("预约直播");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1 == step) {
                   DialogUtils.showConfirmDialog(ReservationActivity.this,"提示","您填写的信息还未保存，确认退出预约？","确定","取消");
                }else {
                    showExitConfirm();
                }
            }
        });
        typeInfo = new HostPrivilege();
        reservationData = new LiveRoomInfo();

        // Precondition: the launching intent must carry a non-null "HostInfo" extra, because its
        // fields are read straight away.
        hostInfo = (ApiResponse.UserProfile) getIntent().getSerializableExtra("HostInfo");
        reservationData.cityid = hostInfo.cityid;
        reservationData.cityname = hostInfo.cityname;

        boolean isAll = false;

        // Only privileges with status "0" count. Columnid "-1" marks all projects, and "-2" and
        // "-3" set types "3" and "4" directly, with a later match overwriting an earlier one. Any
        // other columnid is a project and is added to both lists.
        if(null != hostInfo.livehostprivpojo && hostInfo.livehostprivpojo.size() > 0) {
            for (HostPrivilege typePojo : hostInfo.livehostprivpojo) {
                if (typePojo.status.equals("0")) {
                    if (typePojo.columnid.equals("-1")) {
                        isAll = true;
                    } else if (typePojo.columnid.equals("-2")) {
                        typeInfo.type = "3";
                        typeInfo.columnid = typePojo.columnid;
                    } else if (typePojo.columnid.equals("-3")) {
                        typeInfo.type = "4";
                        typeInfo.columnid = typePojo.columnid;
                    } else {
                        projNames.add(typePojo.name);
                        projCodes.add(typePojo.columnid);
                    }
                }
            }

            //未从 -2/-3 权限中得到类型时，按其余权限决定
            if (CommonUtils.isEmpty(typeInfo.type)) {
                // Example: active columnids "-1" and "1001" give type "All" with columnid "-1".
                // "-1" alone gives "1"/"0", "1001" alone gives "2"/"-1", and none of these gives
                // "2"/"0".
                if (isAll) {
                    if (projNames.size() > 0) {
                        typeInfo.type = "All";
                        typeInfo.columnid = "-1";
                    } else {
                        typeInfo.type = "1";
                        typeInfo.columnid = "0";
                    }
                } else {
                    if (projNames.size() > 0) {
                        typeInfo.type = "2";
                        typeInfo.columnid = "-1";
                    } else {
                        typeInfo.type = "2";
                        typeInfo.columnid = "0";
                    }
                }
            }
        }else{
            // A host with no privileges gets the same type as one whose privileges matched
            // nothing.
            typeInfo.type = "2";
            typeInfo.columnid = "0";
        }
    }

    /**
     * 切换步骤
     */
    public void  switchFragment(int move) {
        // Any move other than 1 returns to the image step. Move 1 creates the info fragment on
        // first use and adds it each time. Going back removes it from the manager, but the field
        // keeps the same instance for the next add.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //跳到输入框步骤
        if(1 == move) {
            if (infoFragment == null) {
                infoFragment = new ReservationInfoFragment();
            }
            transaction.add(R.id.fl_content,infoFragment);
            transaction.hide(imgFragment).show(infoFragment).commit();
            step = 2;
        }else {
            transaction.remove(infoFragment).show(imgFragment).commit();
            step =1;
        }
    }


    /**
     * 图片选择、裁切及其他页面结果返回
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 are picks for the cover and the other image, and 3 and 4 are their crop
        // results. Codes 5 and 6 return text for the image fragment, 7 returns tags for the info
        // fragment, and 8 returns a project name.
        if(1 == requestCode || 2 == requestCode) {
            if(null == data) {
                return;
            }
            if(resultCode != RESULT_OK) {
                return;
            }
            Uri uri = data.getData();
            // inJustDecodeBounds reads only the image header, so outMimeType is filled without
            // loading pixels; a missing or unreadable file leaves it empty and fails the check
            // below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String img = resolvePath(uri);
            BitmapFactory.decodeFile(img,options);
            String type = options.outMimeType;
            //验证图片是否有效
            if(CommonUtils.isEmpty(type)) {
                showToast("图片加载失败，请重新选择！");
                return;
            }else {
                //验证图片格式是否支持
                if(!mimeTypes.contains(type)) {
                    showToast("您上传的图片格式有误，请重新上传～");
                    return;
                }
            }

            // The extension is the mime subtype: for example, "image/png" becomes clipimage.png in
            // the external storage root.
            clipOutPath = Environment.getExternalStorageDirectory().getPath()+"/clipimage." + type.replace("image/","");

            Intent intent = new Intent();
            intent.setClass(this,ClipPictureActivity.class);
            intent.putExtra("IMGFILEPATH",uri.toString());
            intent.putExtra("IMGCLIPOUTPATH",clipOutPath);
            //裁切
            if(1 == requestCode) {
                intent.putExtra("IMGCLIPFROM","cover");
                startActivityForResult(intent,3);
            }
            if(2 == requestCode) {
                //无线端图片
                intent.putExtra("IMGCLIPFROM","WIRELESS");
                startActivityForResult(intent,4);
            }
        }
        else if(3 == requestCode || 4 == requestCode) {
            // A cancelled crop uploads nothing.
            if(RESULT_OK == resultCode) {
                uploadImage(requestCode);
            }
        }else if(5 == requestCode || 6 == requestCode) {
            if(null == data) {
                return;
            }
            String info = data.getStringExtra("data");
            imgFragment.setChannelOrTitle(requestCode,info);
        }else if(7 == requestCode) {
            if(null == data) {
                return;
            }
            String tags = data.getStringExtra("categoryname");
            String tagIds = data.getStringExtra("categoryid");
            infoFragment.showTags(tags,tagIds);

        }else if(8 == requestCode) {
            if(null == data) {
                return;
            }
            String xq = data.getStringExtra("proj");
            imgFragment.setXqText(xq);
        }

    }

    /**
     * type is the crop request code: 3 stores the URL as the cover, and any other value stores it
     * as wirelessimg.
     */
    private void uploadImage(final int type) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.showProgressDialog(context);
        HttpClient2.getInstance().uploadImage(clipOutPath,new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                String imagePath = (String) response;
                Bitmap mBtMap = BitmapFactory.decodeFile( clipOutPath);
                // Success needs three things: the cropped file must decode, the response must be
                // non-empty, and it must start with "http:". Otherwise failure is reported and
                // nothing is stored.
                if(null != mBtMap && !CommonUtils.isEmpty(imagePath) && imagePath.startsWith("http:")) {
                    //显示到新增的图片裁切控件
                    imgFragment.showImage(mBtMap,type);
                    // Removes all whitespace, line breaks included, before the URL is stored.
                    String imagePathTmp = imagePath.replaceAll("\\s","");
                    String resultImage = imagePathTmp.replace("\n","");
                    Logger.error("upLoadBitmap",  response + "LoadBitmap" );
                    Logger.error("upLoadBitmapimagePath",  resultImage + "LoadBitmap" );
                    if(type == 3) {
                        reservationData.coverimgurl = resultImage;
                    }else {
                        reservationData.wirelessimg = resultImage;
                    }
                    showToast("图片上传成功！");
                }else {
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




    //解析图片Uri对应的文件路径
    private String resolvePath(Uri uri) {
        String path = null;
        try {
            String scheme = uri.getScheme();
            // A "file" URI gives its path directly; any other scheme is looked up through the
            // content resolver, which can yield null.
            if (scheme.equals("file")) {
                return uri.getPath();
            } else {
                return queryContentPath(uri);
            }
        } catch (FileNotFoundException e) {
            // path is still null here, so a FileNotFoundException makes the lookup return null.
            return path;
        }
    }



    private String queryContentPath(Uri uri) throws FileNotFoundException {
        ContentResolver cr = this.getContentResolver();
        // Reads the data column of the first row as the file path, or null when it is missing.
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index < 0 || !cursor.moveToFirst()) {
                return null;
            }
            // The cursor is closed in finally on both the null-returning path and the found path.
            return cursor.getString(index);
        } finally {
            cursor.close();
        }
    }


    //显示toast
    public void showToast(String msgStr) {
        // Toasts are centred on screen rather than shown in the default position.
        Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public void showExitConfirm() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        CommonDialog dialog = builder
                .setTitle("提示")
                .setMessage("您填写的信息还未保存，确认返回上一页？")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Any value other than 1 takes switchFragment back to the image step.
                        switchFragment(2);
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result reopens the picker, and request code 1 or 2 is passed unchanged to
        // pickImage.
        boolean openCameraResult = PermissionUtils.handleGrantResult(grantResults, context, "检测到您未打开存储权限，无法访问相册，请在系统设置中开通权限", false);

        //相机相册
        if (openCameraResult) {
            if (requestCode == 1) {
                imgFragment.pickImage(1);
            } else if (requestCode == 2) {
                imgFragment.pickImage(2);
            }
        }
    }


}
