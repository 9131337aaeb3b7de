/*
 * Lets the user browse device images and videos, grouped into folders, tick a number of them, and
 * hand the chosen paths back to the calling screen. A worker thread loads the folders and items
 * through AlbumHelper, and the grid shows them. The selection lives in two places that are updated
 * by hand together: the pics list and the PICS_NUM counter. The static CameraTools.tImagesList
 * carries the displayed items to PostsSelectPicPreviewActivity and back; that screen is always
 * started with request code 1. On confirm, missing files and over-long videos are checked first.
 * The result string is then built in an AsyncTask, and the activity finishes with RESULT_OK and an
 * "imagePaths" extra.
 */
package com.im.camera.pictures;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.im.camera.pictures.entity.ImageBucket;
import com.im.camera.pictures.entity.ImageItem;
import com.im.camera.tools.AlbumHelper;
import com.im.camera.tools.CameraTools;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.activity.BaseActivity;
import com.im.kernel.adapter.BaseListAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.utils.CheckImgFormatUtils;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 照片选择主页面
 *
 */
public class PicturesAndVideosActivity extends BaseActivity implements OnClickListener{

	Dialog progressDialog;
	/**
	 * Count passed in as the "PICS_NUM" extra. When it is 0, setTV and the checkbox handler count
	 * selections with pics.size(); otherwise they use the PICS_NUM counter.
	 */
	private int PICS_NUM_FINAL;
	private int  PIC_NUM = 0; // 最多可选的图片数量
	/**
	 * Never derived from pics. Each select, deselect or removal changes it by one, and preview
	 * results overwrite it.
	 */
	private int  PICS_NUM = 0; // 已选择的图片数量
	public DisplayMetrics metrics;

	private RelativeLayout rl_image;
	// 选择框相关
	private View ll_album;
	private View tv_album;
	private TextView tv_header;
	private TextView tv_cancel ;
	private ListView gv_bucket; 

	// 选择图片相关
	private GridView gv_image; // 图片网格
	private TextView tv_preview;
	private View header_bar,iv_back;
	private RelativeLayout  ll_bottom;
	private TextView btn_sure;
	private BucketAdapter bucketAdapter; // 图片文件夹适配器
	private ImageAdapter imageAdapter; // 图片适配器

	private List<ImageItem>imageList = new ArrayList<ImageItem>();// 包含图片路径的列表
	private List<ImageBucket>bucketList = new ArrayList<ImageBucket>(); // 文件夹列表
	// 已选的图片路径
	private ArrayList<ImageItem> pics = new ArrayList<ImageItem>();
	/**
	 * Rebuilt from pics on each confirm tap and used only for the file-existence check.
	 */
	ArrayList<String> paths = new ArrayList<String>() ;
	/**
	 * Paths whose files no longer exist, collected during the confirm check.
	 */
	ArrayList<String> paths_del = new ArrayList<String>() ;
	private boolean isAlbum = false; // 是否正在相册界面
	private boolean isAllImagesFolder = true; // 是否是所有图片目录

	private AlbumHelper helper;
	private int from=0;//来自哪里

	private int LIMIT=5;//限制视频时长5分钟
	/**
	 * This initial 300000 ms is replaced in onCreate by the configured maximum before any
	 * comparison uses it.
	 */
	private long FINAL_DUARTION=LIMIT*60*1000;//毫秒单位

	private boolean isSingleChoice;

	private int selectType = 0;
	int itemwidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_pictures_and_videos);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Four square cells per row, with 10 dp taken off the width. For example, 1080 px at
		// density 3 gives (1080 - 30) / 4 = 262 px.
		itemwidth = (screenWidth - IMUtils.dip2px(this, 10))/4;
		PICS_NUM_FINAL=getIntent().getIntExtra("PICS_NUM", 0);
		FINAL_DUARTION = ChatManager.getInstance().getImuiConfigs().getMaxAlbumVideoTimeLong();
		// Integer division truncates to whole minutes, e.g. 300000 ms gives 5 but 90000 ms gives
		// 1. The toast text uses this truncated value.
		LIMIT = (int) (FINAL_DUARTION/(60*1000));
		// initView must run first, because initData hides or shows ll_bottom and setTV enables
		// buttons found there.
		initView();
		initData();
		registerListener();
		// The grid is the starting screen, and onKeyDown reads this flag to decide what back does.
		isAlbum = false;
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_preview) {//预览
			// Preview does nothing with no selection. Otherwise it passes the selection and both
			// counts, and onActivityResult handles the answer.
			if ((pics != null && pics.size() == 0)||PICS_NUM ==0) {
				return;
			}
			Intent intent = new Intent(this, PostsSelectPicPreviewActivity.class);
			intent.putExtra("pics", pics);
			intent.putExtra("form", "preview");
			intent.putExtra("PIC_NUM", PIC_NUM);
			intent.putExtra("PICS_NUM", PICS_NUM);
			startActivityForResult(intent, 1);
		}else if (view.getId() == R.id.btn_sure) {//確定
			if ((pics != null && pics.size() == 0)||PICS_NUM ==0) {
				return;			
			}
			// Collects the selected paths. Any whose file is gone is unticked and dropped from
			// pics and PICS_NUM before anything is returned.
			paths.clear();
			Intent intent = new Intent();
			if (pics !=null && pics.size() >0) {
				for (int i = 0; i < pics.size(); i++) {
					paths.add(pics.get(i).path);
				}
			}
			// 检查图片是不是存在，
			paths_del.clear();
			for (String string : paths) {
				File file = new File(string);
				if (!file.exists()) {
					paths_del.add(string);
					// The removal is followed at once by break, so the shifted indices of pics are
					// never read in this inner loop.
					for (int i = 0; i < pics.size(); i++) {
						if (pics.get(i).path.equals(string)) {
							pics.get(i).isChecked = false;
							pics.remove(i);
							PICS_NUM--;
							break;
						} 
					}
				}
			}
			// When files were missing, the screen is refreshed and a toast shown. Nothing is
			// returned on this tap, so the user must confirm again.
			if (paths_del != null && paths_del.size()>0) {
				for (String string : paths_del) {
					paths.remove(string);
				}

				setButtonText(PICS_NUM);
				setTV();
				setIsChecked(imageList);
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
				CameraTools.toast(this, "您选取的部分图片已经删除或损坏！");
			}else if (CheckVideoDuration(pics)) {
				PicturesAndVideosActivity.this.showProgress("正在获取信息");
				new GetFileInfoTask(this,pics).execute();

			}else {//如果视频大于限制时长，不可发送
				CameraTools.toast(this,"视频时长不能超过"+LIMIT+"分钟");
				return;
			}
		}else if(view.getId() == R.id.tv_album){//打开相册
			// Opening the folder list throws away the current selection: items are unticked, the
			// counter is reset to 0 and both buttons are disabled.
			clearChecktImages();
			setViewAndData(-1, "图片");
		}else if(view.getId() == R.id.tv_cancel){//取消
			finish();
		}
	}

	private void clearChecktImages() {
		if (pics!=null&&pics.size()>0) {
			for (ImageItem item : pics) {
				item.isChecked=false;
			}
			pics.clear();
		}
		btn_sure.setEnabled(false);
		PICS_NUM = 0;
		setButtonText(PICS_NUM);
		tv_preview.setEnabled(false);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the grid opens the folder list instead of leaving. Back on the folder list falls
		// through to the default, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isAlbum){
				setViewAndData(-1, "图片");
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化view视图
	 */
	private void initView() {
		header_bar = findViewById(R.id.header_bar);
		// Color.parseColor throws IllegalArgumentException if a skin string is not a valid color.
		header_bar.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleBackgroundColor()));
		ll_album = findViewById(R.id.ll_album);
		ll_album.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().getCommonPageBackgroundColor()));
		iv_back = findViewById(R.id.iv_back);
		iv_back.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleLeftReturnButtonResId());
		tv_album = findViewById(R.id.tv_album);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header .setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleMidTextColor()));
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel .setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinGlobal().getCommonTitleRightTextColor()));
		rl_image = (RelativeLayout) findViewById(R.id.rl_image);
		gv_bucket = (ListView)findViewById(R.id.gv_bucket);
		gv_image = (GridView) findViewById(R.id.gridview_check);
		btn_sure = (TextView) findViewById(R.id.btn_sure);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		ll_bottom = (RelativeLayout)findViewById(R.id.ll_bottom);
		// Posted so that this styling runs on the UI thread after the current message, not during
		// initView.
		btn_sure.post(new Runnable() {
			@Override
			public void run() {
				btn_sure.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getButtonResources());
				btn_sure.setTextColor(getResources().getColorStateList(ChatManager.getInstance().getSkin().getSkinAlbumView().getTextViewResources()));
				tv_preview.setTextColor(getResources().getColorStateList(ChatManager.getInstance().getSkin().getSkinAlbumView().getTextViewResources()));
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		helper = AlbumHelper.getHelper();
		selectType = getIntent().getIntExtra("SELECTTYPE", 0);
		isSingleChoice = getIntent().getBooleanExtra("IS_SINGLE_CHOICE", false);
		from =getIntent().getIntExtra("FROM", 0);
		// Single choice hides the bottom bar with send and preview, and getItemView hides the
		// checkboxes. Tapping a thumbnail to preview is then the only way to choose.
		if (isSingleChoice) {
			ll_bottom.setVisibility(View.GONE);
		}else{
			ll_bottom.setVisibility(View.VISIBLE);
		}
		// Returns at once. The worker thread delivers its results through runOnUiThread, which
		// runs only after onCreate finishes, so pics below is already set when setIsChecked first
		// reads it.
		getdata();
		pics = (ArrayList<ImageItem>) getIntent().getSerializableExtra("pics");
		if (pics == null) {
			pics = new ArrayList<ImageItem>();
		}
		// Maximum selectable count, 6 if the caller gives none.
		PIC_NUM = getIntent().getIntExtra("PIC_NUM", 6);
		PICS_NUM =getIntent().getIntExtra("PICS_NUM", 0);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setTV();
	}
	/**
	 * 注册监听器
	 */
	private void registerListener() {
		btn_sure.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
		tv_album.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	// 获取文件夹，图片数据（所有）
	private void getdata(){
		// Fetches the folders and all items for selectType off the main thread. It stores a
		// reversed copy in the shared list, then shows the first folder on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				bucketList = helper.getImagesBucketList(selectType);
				imageList = helper.getAllItems(selectType);
				CameraTools.tImagesList.clear();
				CameraTools.tImagesList.addAll(reverse(imageList));
				PicturesAndVideosActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The grid stays invisible for 200 ms. It is then shown and scrolled to
						// index imageList.size()-1, the last cell of the reversed adapter list.
						gv_image.setVisibility(View.INVISIBLE);
						setViewAndData(1,bucketList.get(0).bucketName);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								gv_image.setVisibility(View.VISIBLE);
								gv_image.setSelection(imageList.size()-1);
							}
						}, 200);


					}
				});
			}
		}).start();
	}
	/**
	 * flag -1 shows the folder list; any other value shows the grid for the current imageList.
	 * Both isAllImagesFolder branches set the same header text.
	 */
	private void setViewAndData(int flag,String bucket) {
		if(flag==-1){
			tv_header.setText("相册");
			isAlbum = true;
			gv_bucket.setVisibility(View.VISIBLE);
			rl_image.setVisibility(View.GONE);
			tv_album.setVisibility(View.INVISIBLE);
			bucketAdapter = new BucketAdapter(this, bucketList);
			gv_bucket.setAdapter(bucketAdapter);
		}else{
			tv_album.setVisibility(View.VISIBLE);
			if (isAllImagesFolder) {
				tv_header.setText(bucket);
			}else{
				tv_header.setText(bucket);
			}
			isAlbum = false;
			gv_bucket.setVisibility(View.GONE);
			rl_image.setVisibility(View.VISIBLE);
			setTV();
			setIsChecked(imageList);
			// The adapter gets a reversed copy, so imageList keeps helper order. The isChecked
			// flags set just above are on the shared ImageItem objects, so the copy sees them.
			imageAdapter = new ImageAdapter(this, reverse(imageList));
			gv_image.setAdapter(imageAdapter);
		}
	}

	/**
	 * Copies before reversing so the caller's list is not reordered; [a, b, c] returns [c, b, a].
	 */
	private ArrayList<ImageItem> reverse(List<ImageItem> imageList2) {
		ArrayList<ImageItem> reverseList = new ArrayList<ImageItem>(imageList2);
		try {
			Collections.reverse(reverseList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reverseList;

	}

	/**
	 * 判断btn_sure和tv_preview的enable状态
	 */
	private void setTV() {

		// With a PICS_NUM_FINAL of 0, both buttons follow pics.size(); otherwise they follow the
		// PICS_NUM counter.
		if (PICS_NUM_FINAL == 0) {//一张图片都没选，btn不可用
			int pics_num =pics==null?0:pics.size();

			if (pics_num == 0) {
				btn_sure.setEnabled(false);
				tv_preview.setEnabled(false);
			} else {
				btn_sure.setEnabled(true);
				tv_preview.setEnabled(true);
			}

		} else if (PICS_NUM == 0) {//如果一张图片都没有了，不可用
			btn_sure.setEnabled(false);
			tv_preview.setEnabled(false);

		} else {
			btn_sure.setEnabled(true);
			tv_preview.setEnabled(true);
		}
	}

	private  void  setIsChecked(List<ImageItem> imageList){
		// Matches by path. With pics empty, every item is unticked. Otherwise an item is ticked
		// only if some entry in pics has the same path. With pics null, flags are left unchanged.
		for (int i = 0; i < imageList.size(); i++) {
			// 清空图片
			if (pics != null && pics.size() == 0 ) {
				imageList.get(i).isChecked = false;
			// 根据pic中保存的结果刷新选择状态
			}else if(pics != null && pics.size() > 0) {
				for (int j = 0; j < pics.size(); j++) {
					if (imageList.get(i).path.equals(pics.get(j).path)) {
						imageList.get(i).isChecked = true;
						break;
					} else {
						imageList.get(i).isChecked = false;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both preview launches use request 1. "isback" defaults to true, meaning the user came
		// back to choose more. In that case the counter, the grid items and pics are taken from
		// the result. false means the user confirmed inside preview, so its imagePaths is passed
		// on.
		if (data != null && requestCode == 1) {
			boolean isBack = data.getBooleanExtra("isback", true);
			if (isBack) {
				PICS_NUM =data.getIntExtra("PICS_NUM", 0);
				// Replaces the adapter's list contents with the shared list that the preview
				// screen may have changed.
				imageAdapter.update(CameraTools.tImagesList);
				pics= (ArrayList<ImageItem>) data.getSerializableExtra("pics");
				setButtonText(PICS_NUM);
				setTV();
			} else {//确定键
				Intent intent = new Intent();
				intent.putExtra("imagePaths", data.getStringExtra("imagePaths"));
				// 将图片的集合返回
				this.setResult(RESULT_OK, intent);// 回传数据
				this.finish();// 随着该activity的finish，调用其的activity也将执行其OnActivityResult
			}
		}
	}

	/**
	 * Grid adapter. images is the same list handed to BaseListAdapter, so update changes what the
	 * base class shows.
	 */
	private class ImageAdapter extends BaseListAdapter<ImageItem> {
		private ArrayList<ImageItem> images;


		public ImageAdapter(Context context, ArrayList<ImageItem> list) {
			super(context, list);
			this.images = list;
		}

		public void update(ArrayList<ImageItem> list) {
			if (images != null) {
				images.clear();
				images.addAll(list);
				notifyDataSetChanged();
			}

		}

		@Override
		protected View getItemView(View convertView, final int position) {
			final ViewHolder holder;
			final ImageItem image = images.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.im_pic_image_item, null);
				holder = new ViewHolder();
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.iv_video = (ImageView)convertView.findViewById(R.id.iv_video);
				holder.tv_duration = ((TextView)convertView.findViewById(R.id.tv_duration));
				holder.iv_select = (ImageView)convertView.findViewById(R.id.iv_select);
				holder.iv_label_gif= (ImageView)convertView.findViewById(R.id.iv_label_gif);
				// Makes every thumbnail an itemwidth by itemwidth square.
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)holder.iv_image.getLayoutParams();
				param.width = itemwidth;
				param.height = itemwidth;
				holder.iv_image.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(image.isVideo){
				CameraTools.setImagUrl(PicturesAndVideosActivity.this, image.path, holder.iv_image,true);
			}else{
				if (!IMStringUtils.isNullOrEmpty(image.path)) {
					File file = new File(image.path);
					// Shows the GIF badge only when CheckImgFormatUtils recognises the file as
					// GIF. Items with an empty path keep whatever badge state the recycled view
					// had.
					boolean isGif = CheckImgFormatUtils.is(".gif", file);
					if (isGif) {//图片是否为gif格式
						holder.iv_label_gif.setVisibility(View.VISIBLE);
					}else {
						holder.iv_label_gif.setVisibility(View.GONE);
					}
				}
				CameraTools.setImagUrl(PicturesAndVideosActivity.this, "file://" + image.path, holder.iv_image,false);

			}
			// 是否选中
			if(image.isChecked)
				holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
			else
				holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[1]);
			if (image.isVideo) {
				holder.iv_video.setVisibility(View.VISIBLE);
				holder.tv_duration.setVisibility(View.VISIBLE);//显示camera的时长
				// Formats the millisecond duration as minutes:seconds in UTC so no zone offset is
				// added; 125000 gives "02:05". Hours are not shown, so 3725000 also gives "02:05".
				Date d = new Date(image.duration);
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				String time = sdf.format(d);
				holder.tv_duration.setText(time);
			}else {
				holder.iv_video.setVisibility(View.GONE);
				holder.tv_duration.setVisibility(View.GONE);
			}
			if (isSingleChoice ) {//单选隐藏选择框
				holder.iv_select.setVisibility(View.GONE);
			}else {
				holder.iv_select.setVisibility(View.VISIBLE);
			}

			// A tap on a ticked item removes it from pics unless that entry is marked isLoaded,
			// which gets the "already uploaded" toast instead. A tap on an unticked item adds it
			// if there is room and, for videos, if the duration is within the limit.
			holder.iv_select.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (image.isChecked) {
						if (pics != null && pics.size() > 0) {
							for (int i = 0; i < pics.size(); i++) {
								ImageItem picImg = pics.get(i);
								if (image.path.equals(picImg.path)) {
									if (picImg.isLoaded) {
										CameraTools.toast(mContext, "图片已上传");
									} else {
										image.isChecked = false;
										holder.iv_select
										.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[1]);
										pics.remove(picImg);
										PICS_NUM--;
										setButtonText(PICS_NUM);
									}

								}

							}
						}
					} else {
						// Picks the counter checked against PIC_NUM, as in setTV. For example,
						// with PIC_NUM 6 and six selected, the tap only shows "最多选取6张图片".
						if(PICS_NUM_FINAL==0){
							if (pics.size()<PIC_NUM) {
								if (image.isVideo) {
									if (image.duration>FINAL_DUARTION) {
										CameraTools.toast(PicturesAndVideosActivity.this, "视频时长不能超过"+LIMIT+"分钟");
										return;
									}
								}
								image.isChecked = true;
								holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
								pics.add(image);
								PICS_NUM++;
								setButtonText(PICS_NUM);
							} else if (pics.size() == PIC_NUM) {
								CameraTools.toast(mContext, "最多选取" + PIC_NUM + "张图片");
							}
						}else{
							if (PICS_NUM<PIC_NUM) {
								if (image.isVideo) {
									if (image.duration>FINAL_DUARTION) {
										CameraTools.toast(PicturesAndVideosActivity.this, "视频时长不能超过"+LIMIT+"分钟");
										return;
									}
								}
								image.isChecked = true;
								holder.iv_select.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().getCheckboxResources()[0]);
								pics.add(image);
								PICS_NUM++;
								setButtonText(PICS_NUM);
							} else if (PICS_NUM == PIC_NUM) {
								CameraTools.toast(mContext, "最多选取" + PIC_NUM + "张图片");
							}
						}
					}
					// Re-evaluates both buttons after every tap, including rejected ones.
					setTV();
				}
			});

			// Opens preview at this cell. tImagesList is loaded with the adapter's own list first,
			// so the index sent lines up with the same item there.
			holder.iv_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PicturesAndVideosActivity.this,PostsSelectPicPreviewActivity.class);
					intent.putExtra("PIC_NUM", PIC_NUM);
					intent.putExtra("PICS_NUM", PICS_NUM);
					intent.putExtra("index", position);
					intent.putExtra("pics", pics);
					intent.putExtra("from", from);
					CameraTools.tImagesList.clear();
					CameraTools.tImagesList.addAll(images);
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
		private class ViewHolder {
			ImageView iv_image;
			ImageView iv_select;
			ImageView iv_video,iv_label_gif;
			TextView tv_duration;
		}
	}


	/**
	 * Folder list adapter. Each row shows the last item of its folder as cover, with the label
	 * "name(count)".
	 */
	private class BucketAdapter extends BaseListAdapter<ImageBucket>{
		private List<ImageBucket> buckets;
		BucketAdapter(Context context, List<ImageBucket> list) {
			super(context, list);
			this.buckets = list;
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.im_pic_bucket_item, null);
				holder = new ViewHolder();
				holder.iv_bucket = (ImageView)convertView.findViewById(R.id.iv_bucket);
				holder.rl_bucket = (RelativeLayout)convertView.findViewById(R.id.rl_bucket);
				holder.line =  convertView.findViewById(R.id.line);
				holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
				holder.tv_bucket_name = (TextView) convertView.findViewById(R.id.tv_bucket_name);
				holder.tv_bucket_name.setTextColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().dialogItemTextColor()));
				holder.line.setBackgroundColor(Color.parseColor(ChatManager.getInstance().getSkin().getSkinUniversal().universalDividerColor()));
				holder.iv_arrow.setImageResource(ChatManager.getInstance().getSkin().getSkinAlbumView().albumListItemArrowResId());
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 显示文件夹图片
			final ImageBucket bucket = buckets.get(position);
			if(bucket!=null&&bucket.imageList!=null&& bucket.imageList.size() > 0){
				// Reached only when the folder has at least one item, so the last index is valid.
				ImageItem items = bucket.imageList.get(bucket.imageList.size()-1); // 取出最后一个imgaeItem展示
				if(items.isVideo){
					CameraTools.setImagUrl(PicturesAndVideosActivity.this, items.path, holder.iv_bucket,true);
				}else{
					CameraTools.setImagUrl(PicturesAndVideosActivity.this, "file://" + items.path, holder.iv_bucket,false);
				}

				String name = bucket.bucketName +"("+bucket.count+")";
				holder.tv_bucket_name.setText(name);
			}else{
				// Null or empty folders get a blank row so a recycled view shows no stale cover or
				// name.
				holder.iv_bucket.setImageDrawable(null);
				holder.tv_bucket_name.setText("");
			}
			holder.rl_bucket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 is treated as the all-images folder.
					if (position > 0) {
						isAllImagesFolder = false;
					} else {
						isAllImagesFolder = true;
					}
					// The grid now uses the folder's own list object. The shared list gets the
					// reversed copy that preview expects.
					imageList = bucket.imageList;
					CameraTools.tImagesList.clear();
					CameraTools.tImagesList.addAll(reverse(imageList));
					setViewAndData(1, bucket.bucketName);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout rl_bucket;
			ImageView iv_bucket;
			TextView tv_bucket_name;
			View line;
			ImageView iv_arrow;
		}
	}

	/**
	 * Returns true only for a non-empty list in which no video is longer than FINAL_DUARTION. With
	 * a limit of 300000, a 300000 ms video passes and a 300001 ms one fails. A null or empty list
	 * returns false.
	 */
	private boolean CheckVideoDuration(ArrayList<ImageItem> lst) {
		if (lst!=null&&lst.size()>0) {
			for (ImageItem item: lst) {
				if (item.isVideo) {
					// This threshold uses FINAL_DUARTION and >, the same as selection.
					if (item.duration>FINAL_DUARTION) {
						return false;
					}
				}
			}
			return true;

		}
		return false;
	}

	/**
	 * Label only. 0 gives "发送", and 3 gives "发送(3)".
	 */
	private void setButtonText(int PICS_NUM2) {
		String txt = "发送";
		if (PICS_NUM2 >0) { 
			txt+="("+PICS_NUM2+")";
		}
		btn_sure.setText(txt);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the CameraTools image cache when the screen is destroyed.
		CameraTools.clearImageCache(this);
	}
	// 显示Progress对话框
	public void showProgress(String title) {
		// Each call replaces the stored dialog reference, and cancelProgress closes only the
		// latest one.
		progressDialog = IMUtils.showProcessDialog(this, title);
	}

	// 关闭Progress对话框
	public void cancelProgress() {
		// Does nothing unless the dialog is showing, then drops the reference.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog =null;
		}
	}
	/**
	 * Static and holding the activity only weakly, so the background string building does not keep
	 * the activity in memory.
	 */
	private static class GetFileInfoTask extends AsyncTask<Void, Void, String>{

		WeakReference<PicturesAndVideosActivity> reference;
		ArrayList<ImageItem> items;
		GetFileInfoTask(PicturesAndVideosActivity activity,ArrayList<ImageItem> items){
			reference = new WeakReference<PicturesAndVideosActivity>(activity);
			this.items = items;
		}

		@Override
		protected String doInBackground(Void... params) {
			return CameraTools.getIntentString(items);
		}

		@Override
		protected void onPostExecute(String imagePaths) {
			super.onPostExecute(imagePaths);
			PicturesAndVideosActivity activity = reference.get();
			// If the activity is gone or finishing, the result is dropped and nothing else is
			// done.
			if (activity!=null&&!activity.isFinishing()) {
				activity.cancelProgress();
				Intent intent = new Intent();
				intent.putExtra("imagePaths", imagePaths);
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
		}

	}

	/**
	 * Screen width in pixels, set in onCreate and used only to compute itemwidth.
	 */
	int screenWidth;
}
