/*
 * Backs a drag-sortable grid of listing media, where a video, when present, sits at index 0 and
 * the images follow. Each cell shows a thumbnail, an upload overlay, review flags and a cover
 * badge, and one trailing add cell appears while the list is under the picture limit. New media
 * enters through addImages, which appends and starts ImageUploadTask, or through addVideo, which
 * inserts at index 0 and starts VideoUploadTask. The tasks update the shared photos items and
 * reach on-screen cells through getLayerViewAt, which needs gridView to have been captured by
 * getView. The loading and refreshing flags are set while a task runs and block tryAddPhoto.
 */
package com.zalnelia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.model.MediaItem;
import com.zalnelia.app.base.net.PhotoUploader;
import com.zalnelia.app.base.task.BaseVideoUploadTask;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.MediaSelector;
import com.zalnelia.app.base.util.PermissionUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.CommonDialog;
import com.zalnelia.app.base.view.MyLayerView;
import com.zalnelia.app.model.UploadConfig;
import com.zalnelia.app.model.VideoDetail;
import com.zalnelia.app.view.MyDragGridView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZfPhotoAdapter extends BaseListAdapter3 {
	protected Context context = null;
	/**
	 * Captured from the parent on each getView call. getVideoIconAt, onBindComplete and
	 * updateCoverFlag dereference it without a null check, so they need a prior getView.
	 */
	private MyDragGridView gridView;
	private View footerView;
	/**
	 * Set to the list given to the constructor, which is also passed to the base class. When
	 * firstIsVideo is true, index 0 holds the video.
	 */
	protected ArrayList<MediaItem> photos = new ArrayList<MediaItem>();
	private LayoutInflater inflater;
	public ImageView emptyImageView;
	private View emptyHintView;
	/**
	 * onDataChanged resets it from the first item when that item is an image. deletePhoto moves it
	 * when the cover image is removed.
	 */
	public String coverUrl;
	private File tempFile = null;
	/**
	 * Cleared at the start of each ImageUploadTask run, then gets one entry per photo that task
	 * tries to upload.
	 */
	private List<Boolean> uploadResults = new ArrayList<Boolean>();
	/**
	 * Request code passed to startActivityForResult for the picker. The hosting activity's result
	 * handling must use the same value.
	 */
	private int requestCode = 888;
	private boolean showCover = true;
	public UploadConfig config;
	/**
	 * Holds the latest image task so cancelImageUpload can stop it. A retry from a cell replaces
	 * it.
	 */
	private ImageUploadTask imageUploadTask;
	private VideoUploadTask videoUploadTask;
	private boolean zfMode;

	/**
	 * Called at the end of ImageUploadTask.onImagesUploaded, after the selection is cleared and
	 * loading is reset. It is not reached when the task was cancelled.
	 */
	public interface UploadCallback {
		public void onFinished();
	}
	
	@Override
	public Object getItem(int position) {
		return getPhotoAt(position);
	}

	public void setZfMode(boolean mode) {
		this.zfMode = mode;
	}

	/**
	 * defalutImg must be non-null because it gets a click listener right away. Calling
	 * refreshViews at the end sets the empty placeholder's visibility before the grid binds
	 * anything.
	 */
	public ZfPhotoAdapter(Context context, ArrayList<MediaItem> photos, ImageView defalutImg, View emptyHintView, String cover) {
		super(context, photos, 4);
		this.context = context;
		this.photos = photos;
		this.inflater = LayoutInflater.from(context);
		this.emptyImageView = defalutImg;
		this.emptyHintView = emptyHintView;
		this.coverUrl = cover;
		this.config = new UploadConfig();
		this.emptyImageView.setOnClickListener(new PhotoClickListener(0));
		refreshViews();
	}

	/**
	 * refreshViews runs before the base notify, so the placeholder and footer match the list
	 * before cells rebind.
	 */
	@Override
	public void notifyDataSetChanged() {
		refreshViews();
		super.notifyDataSetChanged();
	}

	protected class PhotoViewHolder {
		public RelativeLayout itemRoot;
		public LinearLayout videoIcon;
		public ImageView photoView;
		public ImageView deleteButton;
		public ImageView videoFlag;
		public ImageView coverFlag;
		public TextView checkingFlag;
		public MyLayerView layerView;
		public ImageView shenheFlag;
		public ImageView illegalFlag;
		public ImageView videoNewFlag;
		public LinearLayout tipPlaceholder;
	}

	/**
	 * Shows the empty placeholder and hint only while photos is empty. It then positions the
	 * footer when one is set. Example: with computeItemWidth 70 and a video first, the left margin
	 * is 25+70=95dp. Without a video it is 15dp. The top margin is 19+min(70,80)=89dp.
	 */
	public void refreshViews() {
		if (photos.isEmpty()) {
			emptyImageView.setVisibility(View.VISIBLE);
			if (emptyHintView != null) {
				emptyHintView.setVisibility(View.VISIBLE);
			}
		} else {
			emptyImageView.setVisibility(View.GONE);
			if (emptyHintView != null) {
				emptyHintView.setVisibility(View.GONE);
			}
		}
		if (footerView != null && canLoadMore) {
			footerView.setVisibility(shouldShowFooter()&&!gridView.isDragging() ? View.VISIBLE : View.GONE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, StringUtils2.dpToPx(context, 24));
			params.setMargins(StringUtils2.dpToPx(context, firstIsVideo() ? 25
					+ computeItemWidth() : 15), StringUtils2.dpToPx(context,
					19 + Math.min(computeItemWidth(), 80)), 0, 0);
			footerView.setLayoutParams(params);
		}
	}

	/**
	 * Returns null for any index outside the list, including the add cell at photos.size().
	 */
	public MediaItem getPhotoAt(int index) {
		if (index >= 0 && index < photos.size()) {
			return photos.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	@Override
	public void onDataChanged() {
		super.onDataChanged();
		empty = photos!=null&&getCount()>1&&getPhotoAt(0)!=null &&getPhotoAt(0).isVideo;
		failed = photos!=null&&photos.size()<config.max_pic_count;
		if(photos!=null&& photos.size()>0&&!photos.get(0).isVideo){
			coverUrl = photos.get(0).url == null?"":photos.get(0).url;
		}
	}

	/**
	 * Adds the trailing add cell while under the limit. Example: with max 9, five items give six
	 * cells, where the last is the add cell, and nine items give nine cells. An empty list gives
	 * one cell, which getView hides.
	 */
	@Override
	public int getCount() {
		if (photos.size() < config.max_pic_count) {
			return photos.size() + 1;
		}
		return photos.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The parent must be a MyDragGridView, or this cast throws.
		gridView = (MyDragGridView) parent;
		PhotoViewHolder holder = null;
		// A view created for position 0 gets id 0 from setId below, so such a view is inflated
		// fresh instead of being reused.
		if (convertView == null||convertView.getId()==0) {
			holder = new PhotoViewHolder();
			convertView = inflater.inflate(R.layout.item_zf_photo, null);
			holder.itemRoot = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_root);
			holder.videoIcon = (LinearLayout) convertView
					.findViewById(R.id.ll_video_icon);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.iv_rent_delete_photo);
			holder.coverFlag = (ImageView) convertView
					.findViewById(R.id.iv_rent_house_fengmian);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.iv_rent_house_photo);
			holder.videoFlag = (ImageView) convertView
					.findViewById(R.id.iv_video_flag);
			holder.checkingFlag = (TextView) convertView
					.findViewById(R.id.tv_video_checking_flag);
			holder.layerView = (MyLayerView) convertView
					.findViewById(R.id.iv_rent_layer_view);
			holder.shenheFlag = (ImageView) convertView
					.findViewById(R.id.iv_zf_shenhe);
			holder.illegalFlag = (ImageView) convertView
					.findViewById(R.id.iv_zf_illegal);
			holder.videoNewFlag = (ImageView) convertView
					.findViewById(R.id.iv_zf_video_new);
			holder.tipPlaceholder = (LinearLayout) convertView
					.findViewById(R.id.ll_tip_placeholder);
			
			// Records the creation position as the view id. This is the id the reuse check above
			// tests.
			convertView.setId(position);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		// With no items, the lone add cell at position 0 is hidden because the constructor's
		// placeholder image is shown instead.
		if (!photos.isEmpty()) {
			bindPhotoView(holder, position);
		} else if (position == 0) {
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Positions below photos.size() bind their item and a delete button. The add cell at
	 * photos.size() keeps a fresh MediaItem, so the flag checks below read its default values.
	 */
	protected void bindPhotoView(final PhotoViewHolder holder, final int position) {
		MediaItem photo = new MediaItem();
		if(photos!=null&&position<photos.size()){
			photo = photos.get(position);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deletePhoto(position);
				}

			});
		}else{
			holder.deleteButton.setVisibility(View.GONE);
		}
		// The cover badge goes on the first image: position 0 without a video, or position 1 when
		// index 0 is a video. It is hidden while dragging and until the image is uploaded
		// (isLoaded).
		holder.coverFlag.setVisibility(showCover && !gridView.isDragging()	&& photos!=null && photos.size() > 0&& photo.isLoaded 
				&&(!photo.isVideo) 
				&& (position == 0 || (position == 1 && firstIsVideo() && photos.size() > 1)) ? View.VISIBLE
				: View.GONE);
		
		holder.tipPlaceholder.setVisibility(shouldShowFooter()&&position < 4? View.VISIBLE:View.GONE);
		holder.layerView.setLayerViewType(photo.layerViewType);
		// Retries a failed upload for this cell. A video at 0 reruns VideoUploadTask with
		// fromCamera false. Any other item reruns ImageUploadTask with insertIndex set to this
		// position, so progress tracking starts at this cell. The local list shadows the field.
		MyLayerView.OnRefreshClickListener refreshListener = new MyLayerView.OnRefreshClickListener() {
			@Override
			public void onRefresh() {
				List<MediaItem> photos = new ArrayList<MediaItem>();
				MediaItem pt = getPhotoAt(position);
				if (pt == null) {
					return;
				}
				photos.add(pt);
				if (position == 0 && photos.size() > 0 && photos.get(0).isVideo) {
					videoUploadTask = new VideoUploadTask(
							photos.get(0), false);
					videoUploadTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, photos.get(0).path);
				}else{
					imageUploadTask = new ImageUploadTask(false,position);
					imageUploadTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, photos);
				}
			}
		};
		holder.layerView.setOnRefreshClickListener(refreshListener);

		// Cells are recycled, so all three flags are reset before the branches below turn on the
		// ones they need.
		holder.videoNewFlag.setVisibility(View.GONE);
		holder.shenheFlag.setVisibility(View.GONE);
		holder.illegalFlag.setVisibility(View.GONE);
		if (photos!=null && position < photos.size()) {
			holder.photoView.setClickable(false);
			holder.deleteButton.setFocusable(false);
			if (photo.isVideo) {
				// While a video upload runs (refreshing), the play icon is left hidden until
				// uploadFile shows it.
				if(!this.refreshing){
					holder.videoIcon
						.setVisibility(View.VISIBLE);
				}
				// A local thumbnail means a video picked on this device. Otherwise vstate picks
				// the flags. "1" shows the play icon. "0" or "-1" show the review and new flags.
				// Any other value, including null, shows the illegal and new flags.
				if (photo.thumbnailPath != null) {
					ImageLoader3.displayImage(
							StringUtils2.getResizedImageUrl(ImageDownloader.Scheme.FILE.wrap(photo.thumbnailPath),StringUtils2.toPixels(300),StringUtils2.toPixels(300)),
							holder.photoView,
							R.drawable.img_defaultbg);
				} else {
					if ("1".equals(photo.vstate)) {
						holder.shenheFlag.setVisibility(View.GONE);
						holder.illegalFlag.setVisibility(View.GONE);
						holder.videoNewFlag.setVisibility(View.GONE);
						holder.videoIcon.setVisibility(View.VISIBLE);
					} else if ("0".equals(photo.vstate)
							|| "-1".equals(photo.vstate)) {
						holder.shenheFlag.setVisibility(View.VISIBLE);
						holder.illegalFlag.setVisibility(View.GONE);
						holder.videoNewFlag.setVisibility(View.VISIBLE);
						holder.videoIcon.setVisibility(View.GONE);
					} else {
						holder.illegalFlag.setVisibility(View.VISIBLE);
						holder.shenheFlag.setVisibility(View.GONE);
						holder.videoNewFlag.setVisibility(View.VISIBLE);
						holder.videoIcon.setVisibility(View.GONE);
					}
					if(StringUtils2.isNullOrEmpty(photo.url)){
						ImageLoader3.displayImage(null,
								holder.photoView, R.drawable.image_loding);
					}else{
						ImageLoader3.displayImage(
							StringUtils2.getResizedImageUrl(photo.url.trim(),StringUtils2.toPixels(300),StringUtils2.toPixels(300)),
							holder.photoView, R.drawable.image_loding);
					}
				}
			} else {
				holder.videoIcon.setVisibility(View.GONE);
				// The tag holds the last URL loaded into this ImageView. A reload happens only
				// when the wanted URL differs, so rebinding the same item does not restart the
				// load. A local path wins over a server url.
				String url = (String) holder.photoView
						.getTag();
				if (photo.path != null) {
					if (url == null || !ImageDownloader.Scheme.FILE.wrap(photo.path).equalsIgnoreCase(url)) {
						ImageLoader3.displayImage(
								StringUtils2.getResizedImageUrl(ImageDownloader.Scheme.FILE.wrap(photo.path),StringUtils2.toPixels(300),StringUtils2.toPixels(300)),
								holder.photoView,
								R.drawable.img_defaultbg);
						holder.photoView
								.setTag(ImageDownloader.Scheme.FILE.wrap(photo.path));
					}
				} else if (photo.url != null) {
					if (url == null || !photo.url.trim().equalsIgnoreCase(url)) {
						ImageLoader3.displayImage(
								StringUtils2.getResizedImageUrl(photo.url.trim(),StringUtils2.toPixels(300),StringUtils2.toPixels(300)),
								holder.photoView,
								R.drawable.img_defaultbg);
						holder.photoView
								.setTag(photo.url.trim());
					}
				}
			}
		}
		// Binds the add cell at position photos.size() when under the limit and the list is
		// non-empty. It hides the overlay and uses the picture-only icon when a video already
		// exists or config.videoHide is set.
		if (photos!=null&&photos.size() < config.max_pic_count 
				&& position == photos.size() && !photos.isEmpty()) {
			holder.layerView.setVisibility(View.GONE);
			if (firstIsVideo() || config.videoHide) {
				holder.photoView
						.setImageBitmap(ImageLoader3.decodeBitmap(
								context,
								R.drawable.zf_add_pic_new));

			} else {
				holder.photoView
						.setImageBitmap(ImageLoader3.decodeBitmap(
								context,
								R.drawable.zf_add_pic_video_new));
			}
		}
		// Each bind installs a new listener carrying this position, so recycled cells act on their
		// current index.
		holder.photoView.setOnClickListener(new PhotoClickListener(
				position));
		holder.itemRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches on the clicked view's id, using the index captured at bind time. Views with other
	 * ids do nothing.
	 */
	private class PhotoClickListener implements View.OnClickListener {
		private int photoIndex;

		public PhotoClickListener(int position) {
			this.photoIndex = position;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_add_image_or_video_tip:
				tryAddPhoto();
				break;
			case R.id.iv_rent_house_photo:
				// On a thumbnail, index 0 with a video opens the preview and the add cell starts
				// adding. Clicks on other thumbnails do nothing.
				if (firstIsVideo() && photoIndex == 0) {
					previewVideo(photoIndex);
				} else
					if (photoIndex == photos.size() && !photos.isEmpty()) {
					tryAddPhoto();
				}
				break;
			case R.id.iv_video_flag:
				previewVideo(photoIndex);
				break;
			}
		}
	}

	/**
	 * Needs a network connection before it asks for confirmation. The message differs for a video
	 * in review ("0" or "-1") and for any other video. The negative button carries the delete and
	 * the positive button only dismisses.
	 */
	private void deletePhoto(final int position) {
		if (!AppUtils.isNetworkConnected(context)) {
			ToastUtil2.showToastShort(context, "网络连接失败，请稍后重试");
			return;
		}
		MediaItem p = null;
		if (photos.size() > position) {
			p = photos.get(position);
		}
		String message = "确认删除？";
		if (firstIsVideo() && p != null && p.isVideo) {
			if (!("0".equals(p.vstate) || "-1".equals(p.vstate))) {
				message = "确定要删除视频吗？";
			} else {
				message = "视频处于审核中，是否要删除视频";
			}
		}
		final MediaItem item = p;
		CommonDialog.Builder builder = new CommonDialog.Builder(context);
		builder.setTitle("友情提示")
				.setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (item != null) {
							// Moves the cover when the deleted item was it. At position 0 the
							// cover passes to the next item, or becomes "" if none remains.
							// Example: deleting cover image 0 of three makes photos[1].url the
							// cover. At other positions the cover becomes photos[0].url.
							if (position == 0) {
								if (!item.isVideo) {
									sorted = true;
									if (item.url != null
											&& item.url.equals(coverUrl)) {
										if (photos.size() > 1) {
											MediaItem photo = (MediaItem) photos
													.get(position + 1);
											coverUrl = photo.url;
										} else {
											coverUrl = "";
										}
									}
								}
							} else {
								sorted = true;
								if (photos.size() > position
										&& photos.get(position).url != null
										&& photos.get(position).url
												.equals(coverUrl)) {
									coverUrl = photos.get(0).url;
								}
							}
						}
						// The item is unselected in the shared MediaSelector before it leaves the
						// list, so the picker does not count it as selected.
						if (photos.size() > position) {
							MediaItem photo = (MediaItem) photos.get(position);
							MediaSelector.getInstance().unselectItem(
									photo);
							dialog.dismiss();
							removeItem(photo);
							refreshViews();
						}
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				}).create();
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * The checks run in order: a running image upload, a running video upload, the camera, storage
	 * and audio permissions (request code 10002), then network. Only if all pass does the picker
	 * open.
	 */
	private void tryAddPhoto() {
		if (loading) {
			ToastUtil2.showToastShort(context, "正在上传图片，请稍后操作");
			return;
		}
		if(refreshing){
			ToastUtil2.showToastShort(context, "正在上传视频，请稍后操作");
			return;
		}
		String[] permissions = new String[]{PermissionUtils.cameraPermission,PermissionUtils.writeStoragePermission,PermissionUtils.recordAudioPermission};
		if(!PermissionUtils.requestPermissionsWithDialog(context, permissions,10002,"检测到您未打开相机权限或麦克风权限，请在系统设置中开通权限"))return;
		if (!AppUtils.isNetworkConnected(context)) {
			ToastUtil2.showToastShort(context, "网络连接失败，请稍后重试");
			return;
		}
		launchPicker();
	}

	/**
	 * Builds the picker quotas. The video quota is 0 when a video exists and 1 otherwise. The
	 * picture quota is max_pic_count minus photos.size(); for example, max 9 with four items
	 * leaves 5, and a video counts toward the four. The picker starts only when context is a
	 * BaseActivity.
	 */
	protected void launchPicker() {
		if(hasMore){
			MediaSelector.getInstance().allSelected = false;
			MediaSelector.getInstance().selectedItems.clear();
		}
		if (AppConfig2.hasStoragePermission) {
			Intent intent = new Intent();
			if(config==null){
				config = new UploadConfig();
			}
			if (firstIsVideo()) {
				config.max_video_number = 0;
			}else{
				config.max_video_number = 1;
			}
			config.max_pic_number = config.max_pic_count - photos.size();
			intent.putExtra("config", config);
			if (!this.zfMode) {
				intent.putExtra("isZf", true);
			}
			// Seeds the selector's recent items with the current list, replacing what it held
			// before.
			MediaSelector.getInstance().recentItems.clear();
			if (photos!=null && photos.size() > 0) {
				MediaSelector.getInstance().recentItems.addAll(photos);
			}
			if (context instanceof BaseActivity) {
				((BaseActivity) context).startActivityForResult(intent,
						requestCode);
			}
		} else {
			ToastUtil2.showToastShort(context, "没有读取手机存储权限，该功能无法使用");
		}
	}

	/**
	 * Clears refreshing here because a cancelled task returns from uploadFile before its own
	 * reset.
	 */
	public void cancelVideoUpload() {
		if (videoUploadTask != null && !videoUploadTask.isCancelled()) {
			videoUploadTask.cancel(true);
			refreshing = false;
		}
	}

	/**
	 * Clears loading here because a cancelled task returns from onImagesUploaded before its own
	 * reset.
	 */
	public void cancelImageUpload() {
		if (imageUploadTask != null && !imageUploadTask.isCancelled()) {
			imageUploadTask.cancel(true);
			loading = false;
		}
	}

	/**
	 * Stops any running video upload first, then inserts the new video at index 0 with overlay
	 * type 2 and starts uploading it.
	 */
	public void addVideo(String videoPath, String thumbnailPath,
			boolean fromCamera) {
		cancelVideoUpload();
		MediaItem vp = new MediaItem();
		vp.isVideo = true;
		vp.path = videoPath;
		vp.thumbnailPath = thumbnailPath;
		vp.layerViewType = 2;
		insertItem(0, vp);
		refreshViews();
		videoUploadTask = new VideoUploadTask(vp, fromCamera);
		videoUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				videoPath);
	}

	private class VideoUploadTask extends
			BaseVideoUploadTask implements
			DialogInterface.OnDismissListener {
		private MediaItem photo;
		private boolean fromCamera;

		public VideoUploadTask(MediaItem photo, boolean fromCamera) {
			this.photo = photo;
			this.fromCamera = fromCamera;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			refreshing = true;
		}

		/**
		 * When videoid is already set, as on a retry after the thumbnail failed, the video upload
		 * is skipped and "1" is published, which shows 95%. The thumbnail is then uploaded, and
		 * its URL, time and GPS data are stored on the item.
		 */
		@Override
		protected String uploadFiles(String... filePath) {
			if (StringUtils2.isNullOrEmpty(photo.videoid)) {
				photo.videoid = super.uploadFiles(filePath);
			} else {
				publishProgress("1");
			}
			// A null return, when no videoid is set or the thumbnail failed, leads to the retry state
			// in uploadFile.
			if (!StringUtils2.isNullOrEmpty(photo.videoid)) {
				String photoUrl = PhotoUploader.uploadScaledPhoto(
						photo.thumbnailPath, 2000);
				applyPhotoUrl(photo, photoUrl);
				return StringUtils2.isNullOrEmpty(photoUrl) ? null : photo.videoid;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultBean) {
			uploadFile(resultBean);
		}

		/**
		 * On success, it hides the overlay on cell 0, sets type 0, clears the selection (all of it
		 * unless fromCamera) and shows the play icon. On failure, it unselects the item and sets
		 * retry state 4 on both the cell and the model, so a rebind restores it.
		 */
		protected void uploadFile(String resultBean) {
			super.onPostExecute(resultBean);
			if (isCancelled())
				return;
			if (!StringUtils2.isNullOrEmpty(resultBean)) {
				if (getLayerViewAt(0) != null) {
					getLayerViewAt(0).hide();
				}
				photo.layerViewType = 0;
				if (!fromCamera) {
					MediaSelector.getInstance().clearAllSelection();
				} else {
					MediaSelector.getInstance().clearSelectedItems();
				}
				if (getVideoIconAt(0) != null) {
					getVideoIconAt(0).setVisibility(View.VISIBLE);
				}
			} else {
				MediaSelector.getInstance().unselectItem(photo);
				if (getLayerViewAt(0) != null) {
					getLayerViewAt(0).showRetryState(4);
				}
				photo.layerViewType = 4;
				ToastUtil2.showToastShort(context, "视频上传失败");
			}
			refreshing = false;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onVideoProgress(values);
		}

		/**
		 * values[0] is a fraction from 0 to 1 scaled to at most 95. Example: "0.5" gives (int)47.5
		 * = 47.
		 */
		protected void onVideoProgress(String... values) {
			super.onProgressUpdate(values);
			double done = Double.parseDouble(values[0]);
			if (getLayerViewAt(0) != null) {
				getLayerViewAt(0).setStatusText("视频上传中");
				int progress = (int) (done * 95);
				getLayerViewAt(0).setProgress(progress);
			}
		}

		/**
		 * Lets the task act as a dialog dismiss listener, so closing that dialog cancels the
		 * upload.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			cancel(true);
		}
	}
	
	private class ImageUploadTask extends AsyncTask<List<MediaItem>, Integer, Void>
	implements DialogInterface.OnDismissListener {
	private int progressIndex;
	private int insertIndex;
	private List<MediaItem> uploadingPhotos;
	private boolean fromAlbum;
	private int baseIndex;

	public ImageUploadTask(boolean fromAlbum, int index) {
		this.fromAlbum = fromAlbum;
		insertIndex = index;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loading = true;
	}

	/**
	 * The items are already in photos when this runs. Example: with three existing and two new
	 * items, size 5 minus 2 gives 3, the first new cell. A retry passes insertIndex instead. Each
	 * non-uploaded photo publishes base+i+1 on success or base+i on failure, and already-uploaded
	 * photos publish nothing.
	 */
	@Override
	protected Void doInBackground(List<MediaItem>... params) {
		uploadingPhotos = params[0];
		progressIndex = photos.size() - uploadingPhotos.size();
		if (insertIndex != -1) {
			progressIndex = insertIndex;
		}
		baseIndex = progressIndex;
		uploadResults.clear();
		try {
			Thread.sleep(120);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// -1 asks onImageProgress to start the spinner on the first cell to upload.
		publishProgress(-1, uploadingPhotos.size());
		for (int i = 0; i < uploadingPhotos.size(); i++) {
			int p = baseIndex + i + 1;
			MediaItem photo = uploadingPhotos.get(i);
			if (!photo.isLoaded) {
				String path = PhotoUploader
						.uploadScaledPhoto(photo.path, 2000);
				if (!StringUtils2.isNullOrEmpty(path)) {
					applyPhotoUrl(photo, path);
					publishProgress(p, uploadingPhotos.size());
					uploadResults.add(true);
				} else {
					try {
						publishProgress(p - 1, uploadingPhotos.size());
						photo.isLoaded = false;
						uploadResults.add(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onImageProgress(values);
	}

	/**
	 * progressIndex tracks the cell awaiting a result. Trace with base 3 and n 2: -1 starts cell
	 * 3. Success publishes 4, which matches progressIndex+1, so cell 3 is hidden and cell 4
	 * starts. Failure then publishes 4, which equals progressIndex, so cell 4 gets retry state 3
	 * and values[0] becomes 5. Since 5 is not below 5, nothing new starts.
	 */
	protected void onImageProgress(Integer... values) {
		super.onProgressUpdate(values);

		if (progressIndex == values[0]) {
			if (getLayerViewAt(progressIndex) != null) {
				getLayerViewAt(progressIndex).showRetryState(3);
			}
			photos.get(progressIndex).layerViewType = 3;
			ToastUtil2
					.showToastShort(context, "该图片上传失败");
			progressIndex++;
			values[0]++;
		} else if (progressIndex == values[0] - 1) {
			if (getLayerViewAt(progressIndex) != null) {
				getLayerViewAt(progressIndex).hide();
			}
			photos.get(progressIndex).layerViewType = 0;
			updateCoverFlag(progressIndex);
			progressIndex++;
		}
		if (values[0] < uploadingPhotos.size() + baseIndex) {
			if (values[0] == -1) {
				values[0] = progressIndex;
			}
			if (getLayerViewAt(values[0]) != null) {
				getLayerViewAt(values[0]).startUploading();
			}
		}
	}

	@Override
	protected void onPostExecute(Void resultBean) {
		onImagesUploaded(resultBean);
	}

	/**
	 * Fills an empty cover with the first item's url. It clears the selector, all of it unless
	 * fromAlbum, then resets loading before notifying the callback.
	 */
	protected void onImagesUploaded(Void resultBean) {
		super.onPostExecute(resultBean);
		if (isCancelled())
			return;
		if (photos.size() > 0 && StringUtils2.hasEmpty(coverUrl)) {
			coverUrl = photos.get(0).url;
		}
		if (!fromAlbum) {
			MediaSelector.getInstance().clearAllSelection();
		} else {
			MediaSelector.getInstance().clearSelectedItems();
		}
		loading = false;
		if(uploadCallback!=null){
			uploadCallback.onFinished();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}
}

	/**
	 * New items get overlay type 1, are appended, and then any previous image task is cancelled.
	 * insertIndex -1 makes doInBackground count the start from the end of the list.
	 */
	public void addImages(ArrayList<MediaItem> photos, boolean fromAlbum) {
		for (MediaItem photo : photos) {
			photo.layerViewType = 1;
		}
		addItems(photos);
		refreshViews();
		cancelImageUpload();
		imageUploadTask = new ImageUploadTask(fromAlbum, -1);
		imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				photos);
	}

	// Converts an EXIF degrees/minutes/seconds rational value to signed decimal degrees.
	private static String convertGps(String rationals, String ref) {
		String[] splits = rationals.split(",");
		String[] split1 = splits[0].split("/");
		double degrees = Double.parseDouble(split1[0].trim())
				/ Double.parseDouble(split1[1].trim());
		String[] split2 = splits[1].split("/");
		double minutes = Double.parseDouble(split2[0].trim())
				/ Double.parseDouble(split2[1].trim());
		String[] split3 = splits[2].split("/");
		double seconds = Double.parseDouble(split3[0].trim())
				/ Double.parseDouble(split3[1].trim());
		// Degrees plus minutes/60 plus seconds/3600. Example: "31/1,14/1,3000/100" gives 31 +
		// 14/60 + 30/3600 ≈ 31.2417. S or W makes the result negative. ref must not be null, and
		// all three parts must be present.
		double result = degrees + (minutes / 60) + (seconds / 3600);
		if (ref.equals("S") || ref.equals("W")) {
			result = -result;
			return "".concat(String.valueOf((float) (result)));
		} else {
			return "".concat(String.valueOf((float) (result)));
		}
	}

	/**
	 * Runs only for a non-empty url. dateAdded is treated as seconds since the epoch, multiplied
	 * by 1000 and formatted as upTime.
	 */
	private void applyPhotoUrl(MediaItem photo, String url) {
		if (photo != null && !StringUtils2.isNullOrEmpty(url)) {
			SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			photo.url = url;
			photo.isLoaded = true;
			if(photo.dateAdded != null){
				LogUtils.logError("T800", photo.dateAdded.toString()+ "==========项目中相册添加图片的dateAdded时间");
				String time = timeformat.format(new Date(photo.dateAdded.longValue() * 1000L));
				if(StringUtils2.isNullOrEmpty(time)){
					time = "";
				}
				photo.upTime = time;
				LogUtils.logError("T800", photo.upTime+ "==========项目中相册添加图片的转换格式的dateAdded时间");
			}
			try {
				String exifPath = "";
				if (photo.isVideo) {
					exifPath = photo.thumbnailPath;
				} else {
					exifPath = photo.path;
				}
				// EXIF is read from the thumbnail for a video and from the file for an image. An
				// IOException leaves X and Y empty.
				ExifInterface exif = new ExifInterface(exifPath);
				String lat = exif.getAttribute("GPSLatitude");
				String lon = exif.getAttribute("GPSLongitude");
				String latref = exif.getAttribute("GPSLatitudeRef");
				String lonref = exif.getAttribute("GPSLongitudeRef");
				String Y = "";
				if (!StringUtils2.isNullOrEmpty(lat) && !StringUtils2.isNullOrEmpty(latref)) {
					Y = convertGps(lat, latref);
				} else {
					Y = "";
				}
				// A non-numeric or non-positive latitude is stored as "", which covers every S
				// value that convertGps negates. The same rule applies to X below.
				if(StringUtils2.isNumeric(Y)){
					if(Double.parseDouble(Y)<=0){
						Y = "";
					}
				}else{
					Y = "";
				}
				String X = "";
				if (!StringUtils2.isNullOrEmpty(lon) && !StringUtils2.isNullOrEmpty(lonref)) {
					X = convertGps(lon, lonref);
				} else {
					X = "";
				}
				if(StringUtils2.isNumeric(X)){
					if(Double.parseDouble(X)<=0){
						X = "";
					}
				}else{
					X = "";
				}
				photo.X = X;
				photo.Y = Y;
			} catch (IOException e) {
				e.printStackTrace();
				photo.X = "";
				photo.Y = "";
			}
		}
	}

	/**
	 * Converts an adapter position to a child index by subtracting the first visible position. It
	 * returns null when gridView is unset or the cell is off-screen, which is why callers also set
	 * layerViewType on the item so that rebinding restores the overlay.
	 */
	private MyLayerView getLayerViewAt(int pos) {
		if (gridView != null) {
			View child = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
			if (child == null) {
				return null;
			}
			MyLayerView globalLayerView = (MyLayerView) child.findViewById(
					R.id.iv_rent_layer_view);
			return globalLayerView;
		}
		return null;
	}

	/**
	 * Same lookup as getLayerViewAt, but with no gridView null check.
	 */
	private View getVideoIconAt(int pos) {
		View child = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
		if (child == null) {
			return null;
		}
		return child.findViewById(R.id.ll_video_icon);
	}

	/**
	 * Acts only for a video with an empty vstate or "1". It uses the server videourl when vstate
	 * is "1" and the local path otherwise.
	 */
	protected void previewVideo(int position) {
		MediaItem item = null;
		if (position < photos.size()) {
			item = photos.get(position);
		}
		if (item == null) {
			return;
		}
		if (StringUtils2.isNullOrEmpty(item.vstate) || "1".equals(item.vstate)) {
			ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();
			VideoDetail vp = new VideoDetail();
			vp.videoid = item.videoid;
			if ("1".equals(item.vstate)) {
				vp.videourl = item.videourl;
			} else {
				vp.videourl = item.path;
			}
			videos.add(vp);
		}
	}

	@Override
	public void onBindComplete() {
		super.onBindComplete();
		View v = gridView.getChildAt((firstIsVideo() ? 1 : 0)
				- gridView.getFirstVisiblePosition());
		if (v != null) {
			((ImageView) v.findViewById(R.id.iv_rent_house_fengmian))
					.setVisibility(View.GONE);
		}
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Any failure, such as an off-screen cell giving a null child, is logged and skipped.
	 */
	protected void updateCoverFlag(int position) {
		try {
			View v = gridView.getChildAt(position
					- gridView.getFirstVisiblePosition());
			ImageView flag = (ImageView) v
					.findViewById(R.id.iv_rent_house_fengmian);
			if (showCover
					&& ((firstIsVideo() && position == 1)
					|| (!firstIsVideo() && position == 0))) {
				flag.setVisibility(View.VISIBLE);
			} else {
				flag.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logError("adapter error", e.getMessage());
		}
	}

	public boolean firstIsVideo() {
		return photos.size() > 0 && photos.get(0).isVideo;
	}

	/**
	 * True when at least one image exists. Examples: [video] gives false, [video, image] gives
	 * true, [image] gives true.
	 */
	public boolean canDelete() {
		return (!firstIsVideo() && photos.size() > 0)
				|| (firstIsVideo() && photos.size() > 1);
	}

	/**
	 * Returns true when not paused and at most one image exists: the limit is three items with a
	 * video and two without.
	 */
	private boolean shouldShowTip() {
		if (firstIsVideo()) {
			return !(paused || photos.size() >= 3);
		} else {
			return !(paused || photos.size() >= 2);
		}
	}

	private boolean shouldShowFooter() {
		return footerView != null && gridView != null && canDelete()
				&& canLoadMore && !reordered && !isFinished()
				&& !shouldShowTip();
	}

	private UploadCallback uploadCallback;
	/**
	 * Screen width in dp, minus 60, split over four columns. Example: 360dp gives (360-60)/4 = 75.
	 * context must be an Activity for this cast.
	 */
	private int computeItemWidth() {
		return (StringUtils2.pxToDp(((Activity)context).getWindowManager()
				.getDefaultDisplay().getWidth()) - 60) / 4;
	}
}
