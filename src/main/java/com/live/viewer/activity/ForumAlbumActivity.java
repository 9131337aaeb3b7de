/*
 * Shows a swipeable, full-screen album of image URLs passed in the launching Intent, starting at a
 * given index, and lets the user save the current image to the device gallery. onCreate reads the
 * extras, binds the views, attaches listeners and then builds the pager. The adapter fills view
 * arrays owned by the activity, and the save path later reads them through currentPosition. A long
 * press opens a reused dialog whose save button goes through a storage permission check, so saving
 * happens either at once or after the permission result returns. A result with request code 20
 * moves the album to a new index and rebuilds the pager.
 */
package com.live.viewer.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.PermissionUtils;
import com.im.camera.pictures.lazyimageview.LazyZoomImageView;
import com.zalnelia.app.R;
import com.live.viewer.widget.CustomDialog;
import com.solvivo.app.zalnelia.view.ForumViewPager;

import java.io.OutputStream;

public class ForumAlbumActivity extends BaseActivity {
    /**
     * Null when the Intent has no "Urls" extra; the adapter then reports zero pages and the page
     * counter is hidden.
     */
    private String[] imageUrls;
    /**
     * Index of the image treated as on screen; saveImageToGallery reads this slot of zoomImages
     * and imageUrls.
     */
    private int currentPosition;
    private ForumViewPager viewPager;
    private TextView currentPageText, totalPageText;
    private CustomDialog customDialog;
    private RelativeLayout bottomBar;
    private Button backButton;
    private int lastPosition; // 上一次滑动到的位置
    private AlbumPagerAdapter pagerAdapter;
    /**
     * Per-page view caches, sized to the URL count by each new AlbumPagerAdapter and filled lazily
     * in instantiateItem; they belong to the activity so the save path can reach the current
     * page's image.
     */
    private LazyZoomImageView[] zoomImages;
    private RelativeLayout[] itemViews;
    private ProgressBar[] progressBars;
    private ImageView[] imageViews;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forum_album);
        setStateBar(R.color.black);
        // Extras are read and views bound before setupPager, which needs both the URL array and
        // the pager widget.
        this.readIntentExtras();
        this.findViews();
        this.setListeners();
        this.setupPager();
    }

    // 提取携带值
    private void readIntentExtras() {
        // The position extra defaults to 0, so an Intent without it opens on the first image.
        imageUrls = getIntent().getStringArrayExtra("Urls");
        currentPosition = getIntent().getIntExtra("position", 0);
    }

    private void findViews() {
        viewPager = (ForumViewPager) this.findViewById(R.id.vp_album);
        currentPageText = (TextView) this.findViewById(R.id.tv_currentpage);
        totalPageText = (TextView) this.findViewById(R.id.tv_totalpage);
        bottomBar = (RelativeLayout) this.findViewById(R.id.rl_show_page_bottom);
        backButton = (Button) findViewById(R.id.btn_back);
    }

    private void setListeners() {
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The activity itself is the click listener, so back-button taps arrive in onClick below.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_back) {
            finish();
        }

    }

    private void setupPager() {
        // lastPosition is set first so that, if setCurrentItem fires onPageSelected, the listener
        // sees no change and leaves currentPosition as it is.
        this.lastPosition = currentPosition;
        this.pagerAdapter = new AlbumPagerAdapter(this, imageUrls);
        viewPager.setAdapter(this.pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // 没有图片时隐藏页码控件
        if (imageUrls != null) {
            bottomBar.setVisibility(View.VISIBLE);
            // Page numbers are 1-based: opening at index 2 of five URLs shows "3" and "/5".
            currentPageText.setText(String.valueOf(currentPosition + 1));
            totalPageText.setText("/" + imageUrls.length);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (imageUrls != null) {
                // currentPosition moves one step toward the newly selected page, and an equal
                // position leaves it unchanged; going from page index 3 to 4 raises it by one, and
                // lastPosition then records 4.
                if (lastPosition < position) {
                    currentPosition++;
                } else if (lastPosition > position) {
                    currentPosition--;
                }

                lastPosition = position;
                currentPageText.setText(String.valueOf(position + 1));
                totalPageText.setText("/" + imageUrls.length);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    class AlbumPagerAdapter extends PagerAdapter {
        private Context context;
        private String[] imageUrls;

        public AlbumPagerAdapter(Context context, String[] imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
            // A null URL array yields zero-length caches, matching getCount returning 0.
            int count = imageUrls != null ? imageUrls.length : 0;
            zoomImages = new LazyZoomImageView[count];
            itemViews = new RelativeLayout[count];
            progressBars = new ProgressBar[count];
            imageViews = new ImageView[count];

        }

        @Override
        public int getCount() {
            if (imageUrls != null) {
                return imageUrls.length;
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page's layout is inflated only once; later visits reuse the cached view and its
            // children.
            if (itemViews[position] == null) {
                // 图片轮播item
                itemViews[position] = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.forumalbum_viewpager_item, null);
                zoomImages[position] = (LazyZoomImageView) itemViews[position].findViewById(R.id.lz_img);
                progressBars[position] = (ProgressBar) itemViews[position].findViewById(R.id.pb_forumalbum);
                imageViews[position] = (ImageView) itemViews[position].findViewById(R.id.iv_soufungallery_item_quanjing);
            }

            // The cached view must have been detached by destroyItem before it is added again
            // here, since a view can have only one parent.
            container.addView(itemViews[position]);
            // The image is requested again on every instantiation, with img_defaultbg as the
            // placeholder resource.
            ImageLoader3.loadImage(imageUrls[position], zoomImages[position], R.drawable.img_defaultbg);

            // A fresh long-click listener replaces any earlier one each time the page is
            // instantiated.
            zoomImages[position].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog is built on the first long press and reused afterwards, with both
                    // buttons routed to dialogListener.
                    if (customDialog == null) {
                        customDialog = new CustomDialog.DialogBuilder(ForumAlbumActivity.this)
                                .negativeButton("取消", dialogListener)
                                .positiveButton("保存图片", dialogListener).create();
                    }
                    customDialog.show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            return itemViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the cached entry stays in itemViews for reuse.
            container.removeView(itemViews[position]);
        }
    }

    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE: {
                    dialog.dismiss();
                    break;
                }
                case DialogInterface.BUTTON_POSITIVE: {
                    dialog.dismiss();
                    // When the permission helper returns true the image is saved right away;
                    // otherwise saving waits for onRequestPermissionsResult.
                    if (PermissionUtils.requestPermissionsWithDialog(mContext, new String[]{PermissionUtils.writeStoragePermission}, 10002, "检测到您未开启存储权限，请在系统设置中开启权限")) {
                        saveImageToGallery();
                    }
                    break;
                }
            }


        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    public void saveImageToGallery() {

        try {
            // The drawing cache is turned on so getDrawingCache below can return a bitmap of what
            // the view currently shows, not the downloaded file.
            zoomImages[currentPosition].setDrawingCacheEnabled(true);
            //read url suffix
            String fileName = imageUrls[currentPosition].substring(imageUrls[currentPosition].lastIndexOf("/"));
            // 首先保存图片
            final ContentResolver cr = getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            Bitmap bitmap = zoomImages[currentPosition].getDrawingCache();

            Uri url = null;
            boolean saved = false;
            try {
                // The gallery row is inserted first to get a content URI to write into; the
                // failure paths below delete it again so no empty entry remains.
                url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                if (bitmap != null) {
                    OutputStream imageOut = cr.openOutputStream(url);
                    try {
                        // Saved as JPEG at quality 50 whatever the source format, matching the
                        // image/jpeg MIME type set above.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                    } finally {
                        imageOut.close();
                    }

                    long id = ContentUris.parseId(url);
                    // Wait until MINI_KIND thumbnail is generated.
                    MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // Only this path counts as success; a null bitmap or any exception leaves
                    // saved false and shows the failure toast.
                    saved = true;

                } else {
                    LogUtils.logError("faa", "Failed to create thumbnail, removing original");
                    cr.delete(url, null, null);
                }
            } catch (Exception e) {
                LogUtils.logError("faa", "Failed to insert image");
                if (url != null) {
                    cr.delete(url, null, null);
                }
            }
            // Turned back off once saving finishes, whether it worked or not.
            zoomImages[currentPosition].setDrawingCacheEnabled(false);
            if (saved) {
                Toast.makeText(this, "图片已保存至手机相册", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError anywhere in the save, such as while building the cache bitmap,
            // ends with the failure toast instead of a crash.
            e.printStackTrace();
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so any permission result that the helper accepts
        // triggers a save.
        if (PermissionUtils.handlePermissionResult(grantResults, mContext, "检测到您未开启存储权限，请在系统设置中开启权限", false)) {
            saveImageToGallery();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && data != null) {
            // A missing "indexPlus" extra resets to the first image; setupPager then builds a new
            // adapter, which replaces the view caches with empty arrays.
            currentPosition = data.getIntExtra("indexPlus", 0);
            setupPager();
        }

    }
}
