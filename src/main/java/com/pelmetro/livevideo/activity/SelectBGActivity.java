/*
 * Lets the user pick a live-stream background from a server list, a "无背景" (no background) entry,
 * or a custom image picked from the gallery, cropped and uploaded. loadBackgrounds builds the grid
 * list with the no-background tile at index 0 and an add-image tile (type "1") last, and taps move
 * the checked flag and checkedIndex together. The gallery picker opens once storage permission is
 * held; the picked image goes to ClipPictureActivity with a temp output path, and that file is
 * then uploaded and inserted as the "自定义" entry just before the add tile. Each exit returns
 * RESULT_OK with the checked url and title.
 */
package com.pelmetro.livevideo.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.adapter.BackgroundAdapter;
import com.pelmetro.livevideo.http.HttpClient2;
import com.pelmetro.livevideo.model.ResourceItem;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.DialogUtils;
import com.pelmetro.livevideo.utils.ListParameterizedType;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectBGActivity extends BaseActivity implements BackgroundAdapter.OnBackgroundSelectedListener {
    private GridView gridView;
    private BackgroundAdapter adapter;
    private String imgTitle;
    private String imgUrl;
    /**
     * The three request codes tell apart the permission prompt, the gallery pick and the crop when
     * results come back.
     */
    public final int permissionRequestCode = 10000;
    public final int pickRequestCode = 10001;
    public final int clipRequestCode = 10002;
    /**
     * Set just before the crop screen starts; uploadImage later uploads this same path and checks
     * that it decodes as a bitmap.
     */
    private String clipOutPath;
    private List<ResourceItem> backgrounds = new ArrayList<ResourceItem>();
    /**
     * Index into backgrounds of the checked tile; once the list is built, index 0 is the
     * no-background tile.
     */
    private int checkedIndex = 0;
    private Dialog loadingDialog = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.zb_activity_select_bg, 3);
        initExtras();
        initViews();
        setupListeners();
        // Must follow initViews, because the load callback sets the adapter on gridView.
        loadBackgrounds();
    }
    
    private void initExtras() {
        // The caller's current title and url, used to preselect a tile and to restore an earlier
        // custom image.
        imgTitle = getIntent().getStringExtra("selectImgtitle");
        imgUrl = getIntent().getStringExtra("selectImgUrl");
    }
    
    private void setupListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the list loads, backgrounds is empty and taps do nothing; tapping the
                // tile that is already checked also does nothing.
                if(backgrounds.size() > 0 && checkedIndex != position){
                    backgrounds.get(checkedIndex).isChecked=false;
                    checkedIndex = position;
                    backgrounds.get(position).isChecked=true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }    

    @Override
    protected void onBackClick() {
        // Index 0 returns an empty url with the no-background title; any other index returns that
        // item's url and title.
        Intent intent = new Intent();
        if(checkedIndex == 0){
            intent.putExtra("zhiboBackgroundImg", "");
            intent.putExtra("zhiboBackgroundImgTitle", "无背景");
        } else if(checkedIndex > 0){
            intent.putExtra("zhiboBackgroundImg", backgrounds.get(checkedIndex).url);
            intent.putExtra("zhiboBackgroundImgTitle", backgrounds.get(checkedIndex).title);
        }
        setResult(RESULT_OK, intent);
        super.onBackClick();
    }

    @Override
    protected void onRightClick() {
        // Same result as onBackClick; the result is set before finish so the caller receives it.
        Intent intent = new Intent();
        if (checkedIndex == 0) {
            intent.putExtra("zhiboBackgroundImg", "");
            intent.putExtra("zhiboBackgroundImgTitle", "无背景");
        } else if (checkedIndex > 0) {
            intent.putExtra("zhiboBackgroundImg", backgrounds.get(checkedIndex).url);
            intent.putExtra("zhiboBackgroundImgTitle", backgrounds.get(checkedIndex).title);
        }
        setResult(RESULT_OK, intent);
        finish();
        super.onRightClick();
    }
    
    @Override
    public void onBackPressed() {
        // The system back key returns the same result as the two title-bar buttons.
        Intent intent = new Intent();
        if(checkedIndex == 0){
            intent.putExtra("zhiboBackgroundImg", "");
            intent.putExtra("zhiboBackgroundImgTitle", "无背景");
        } else if(checkedIndex > 0){
            intent.putExtra("zhiboBackgroundImg", backgrounds.get(checkedIndex).url);
            intent.putExtra("zhiboBackgroundImgTitle", backgrounds.get(checkedIndex).title);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    
    private void initViews(){
        setTitleButton("直播背景图", "完成", -1);
        gridView = (GridView) findViewById(R.id.gridView);
    }
    
    private void loadBackgrounds(){
        // The progress indicator is hidden at the end of onSuccess, after the try/catch.
        showProgress();
        
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "GetAllBackGroundImageList");
        params.put("service", "CompAppAndroid");
        
        HttpClient2.getInstance().getString("txycommon", params, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                try{
                    String result = (String) response;
                    if(!CommonUtils.isEmpty(result)){
                        // Gives Gson the element type List<ResourceItem> at runtime, which a plain
                        // List.class cannot carry.
                        ListParameterizedType type = new ListParameterizedType(ResourceItem.class);
                        List<ResourceItem> images = new Gson().fromJson(result, type);
                        // A null or empty response leaves backgrounds as it was, so only the extra
                        // tiles below are added.
                        if(images != null && images.size() > 0){
                            backgrounds.clear();
                            backgrounds.addAll(images);
                        }
                    }
                    // When the caller's selection was a custom image, that image is appended after
                    // the server items so it can still be seen and chosen.
                    if("自定义".equals(imgTitle)){
                        ResourceItem custom = new ResourceItem();
                        custom.title = imgTitle;
                        custom.url = imgUrl;
                        backgrounds.add(custom);
                    }
                    // The add-image tile goes last; uploadImage relies on this when it inserts a
                    // new custom entry just before the last slot.
                    ResourceItem addImage = new ResourceItem();
                    addImage.type = "1";
                    backgrounds.add(addImage);
                    ResourceItem noBg = new ResourceItem();
                    noBg.type = "0";
                    noBg.title = "无背景";
                    // Inserted at the front after the other appends, which shifts them by one; for
                    // example 3 server items plus a custom one give [noBg, s0, s1, s2, custom,
                    // add], size 6.
                    backgrounds.add(0,noBg);
                    // The loop does not break, so the last item with a matching title becomes
                    // checked; an imgTitle of "无背景" matches index 0.
                    if(!CommonUtils.isEmpty(imgTitle)){
                        for(int i=0; i < backgrounds.size(); i++){
                            if(imgTitle.equals(backgrounds.get(i).title)){
                                backgrounds.get(i).isChecked = true;
                                checkedIndex = i;
                            }
                        }
                    } else {
                        backgrounds.get(0).isChecked = true;
                    }
                    
                    // The adapter exists only after a successful load; until then adapter is null,
                    // which is why uploadImage checks it.
                    adapter = new BackgroundAdapter(activityContext, backgrounds);
                    adapter.setOnBackgroundSelectedListener(SelectBGActivity.this);
                    gridView.setAdapter(adapter);
                } catch(Exception e){
                    e.printStackTrace();
                    showToast("背景加载失败！");
                }
                hideProgress();
            }

            @Override
            public void onFailure2() {
                showNetworkError(SelectBGActivity.this);
            }
        });
    }
    
    @Override
    public void getStatusBarColor() {
        // When this returns false, the picker is opened from onRequestPermissionsResult instead,
        // if the user grants the request.
        boolean allowed = PermissionUtils.requestPermissionsWithRationale(activityContext, new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, permissionRequestCode, "检测到您未打开存储权限，请在系统设置中开通权限");
        
        if (allowed) {
            Intent openPic = new Intent(Intent.ACTION_PICK, null);
            openPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(openPic, pickRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are read without checking requestCode, and the picker opens whenever
        // they allow it.
        boolean allowed = PermissionUtils.handleGrantResult(grantResults, activityContext, "检测到您未打开存储权限，请在系统设置中开通权限", false);
        
        if (allowed) {
            Intent openPic = new Intent(Intent.ACTION_PICK, null);
            openPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(openPic, pickRequestCode);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            // A successful pick with no data ends here quietly, without starting the crop.
            if (data == null) {
                return;
            }
            Uri selectedImageUri = data.getData();
            // A fresh temp path for each pick is passed as IMGCLIPOUTPATH, and the upload later
            // reads from that same path.
            clipOutPath = CommonUtils.createTempImagePath();

            Intent clipPictureIntent = new Intent();
            clipPictureIntent.setClass(activityContext, ClipPictureActivity.class);
            clipPictureIntent.putExtra("IMGFILEPATH", selectedImageUri.toString());
            clipPictureIntent.putExtra("IMGCLIPOUTPATH", clipOutPath);
            clipPictureIntent.putExtra("IMGCLIPFROM", "zbbg");
            startActivityForResult(clipPictureIntent, clipRequestCode);
        } else if (requestCode == clipRequestCode && resultCode == RESULT_OK) {
            uploadImage(requestCode);
        }
    }
    
    private void uploadImage(int requestCode){
        // Dismisses any earlier dialog so that only one progress dialog is shown at a time.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
        loadingDialog = DialogUtils.showProgressDialog(activityContext);
        HttpClient2.getInstance().uploadImage(clipOutPath, new HttpClient2.HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                String result = (String) response;
                // The upload counts as successful only if the cropped file decodes, the response
                // is not empty and it starts with "http:"; any other outcome shows the failure
                // toast.
                if(BitmapFactory.decodeFile(clipOutPath) != null && !CommonUtils.isEmpty(result) && result.startsWith("http:")){
                    // Removes every whitespace character, newlines included, so the stored url is
                    // one unbroken token.
                    result = result.replaceAll("\\s", "").replace("\n","");
                    // Items before the custom entry are unchecked as the loop passes them. An
                    // existing custom entry gets the new url, is checked, and becomes checkedIndex
                    // = size - 2 (size 6 gives 4), the slot just before the add tile.
                    for(int i=0;i < backgrounds.size(); i++){
                        if("自定义".equals(backgrounds.get(i).title)){
                            backgrounds.get(i).url = result;
                            backgrounds.get(i).isChecked = true;
                            checkedIndex = backgrounds.size() - 2;
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        } else {
                            backgrounds.get(i).isChecked = false;
                        }
                    }
                    // No custom entry exists yet and the loop has unchecked every item. The new
                    // entry goes just before the add tile: [noBg, s0, add] becomes [noBg, s0,
                    // custom, add], and checkedIndex is 4 - 2 = 2.
                    ResourceItem custom = new ResourceItem();
                    custom.url = result;
                    custom.title = "自定义";
                    custom.isChecked = true;                    
                    // Keeps add from being called with index -1 when the list is still empty
                    // because no load has succeeded.
                    if (backgrounds.size() >= 1) {
                        backgrounds.add(backgrounds.size() - 1, custom);
                    }
                    checkedIndex = backgrounds.size() - 2;
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    showToast("图片上传成功！");
                } else {
                    showToast("图片上传失败！");
                }
            }

            @Override
            public void onFailure2() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                showToast("图片上传失败！");
            }
        });
    }
}
