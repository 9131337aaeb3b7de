/*
 * Adapts the parent photo grid for display only, with zf mode turned on: cover flags and delete
 * buttons are hidden, and cover updates and video preview do nothing.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalnelia.app.base.model.MediaItem;
import com.zalnelia.app.base.util.AppConfig2;
import com.zalnelia.app.base.util.ToastUtil2;

import java.util.ArrayList;

/** 上传照片列表的适配器 */
public class PhotoGridAdapter extends ZfPhotoAdapter {
	public PhotoGridAdapter(Context context, ArrayList<MediaItem> photos, ImageView back) {
		super(context, photos, back, null, "");
		setZfMode(true);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	protected void bindPhotoView(PhotoViewHolder holder, int index) {
		super.bindPhotoView(holder, index);
		holder.coverFlag.setVisibility(View.GONE);
		holder.deleteButton.setVisibility(View.GONE);
		// The slot at the index equal to the photo count is hidden when there are between 1 and 8
		// photos; for example, with 4 photos, slot 4 becomes invisible.
		if (photos.size() < 9 && index == photos.size() && !photos.isEmpty()) {
			holder.layerView.setVisibility(View.GONE);
			holder.itemRoot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void launchPicker() {
		if (!AppConfig2.hasSdCard) {
			ToastUtil2.showToastShort(context, "手机无SD卡,该功能无法使用");
		}
	}

	@Override
	protected void previewVideo(int index) {
	}

	public boolean tryAddPhoto() {
		if (isLoading())
			return false;
		// Returns true only when not loading, the first item is not a video and at least one item
		// is not yet loaded; an empty list gives false.
		if (photos.size() > 0 && photos.get(0).isVideo)
			return false;
		for (MediaItem photo : photos) {
			if (!photo.isLoaded)
				return true;
		}
		return false;
	}


	@Override
	protected void updateCoverFlag(int index) {
	}
}
