/*
 * Renders a list of LiveSummary items in four row layouts picked by each item's type field: live
 * rows, replay rows, announcement rows and tip rows. getItemView asks getItemViewType for the row
 * kind and hands the row to the matching bind method. Live rows take their viewer count from the
 * ConcurrenceRule ranges. Announcement rows show a countdown and a reminder button. For a
 * logged-in user, background tasks check, add or remove the reminder through HttpUtils, then
 * update the button text on the main thread. A per-row RemindViewHolder flag blocks overlapping
 * requests, and one shared progress dialog serves both the add and remove tasks.
 */
package com.live.viewer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.base.main.BaseApplication;
import com.zalnelia.app.base.main.BaseListAdapter2;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DialogUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.R;
import com.live.viewer.model.CommentListResponse;
import com.live.viewer.model.ConcurrenceRule;
import com.live.viewer.model.LiveForeshowResponse;
import com.live.viewer.model.LiveSummary;
import com.live.viewer.model.RemindViewHolder;
import com.live.viewer.utils.HttpUtils;
import com.live.viewer.utils.LoginNavigator;
import com.live.viewer.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**标题：直播list的adapter
 * @Description: 处理以下几种情况
 *               1.直播中看点：传入的对象是LiveSummary,type为0
 *               2.录播看点：传入的对象是LiveSummary,type为1
 *               3.通告看点：传入的对象是LiveSummary,type为 2
 *               4.提示：传入的对象是LiveSummary,type为-1
 *               共使用4种ItemViewType
 */
@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
public class LiveListAdapter extends BaseListAdapter2 {
	/** progressDialog 请求提醒时显示的小菊花*/
	Dialog progressDialog;
	/** 添加提醒异步任务*/
	private AddRemindTask addRemindTask;
	/**移除提醒异步任务*/
	private RemoveRemindTask removeRemindTask;
	/**列表风格，默认'Anchors'*/
	String listType="Anchors";
	/**获取提醒列表*/
	private FocusListTask focusListTask;
	/**显示提示item的分割线*/
	boolean showDivider;
	/*上下文*/
	Context mContext;
	/**距开始不足此毫秒数时显示“即将开始”*/
	private int remindWindowMillis = 300000; 
	// Ranges used by setViewerCount to turn a raw online count into the displayed viewer count;
	// may stay null, which hides the live count.
	private ArrayList<ConcurrenceRule> viewerRules;
	/**
	 * 使用场景：直播list中，接受传入的Item
	 */
	public LiveListAdapter(Context context, ArrayList<LiveSummary> dataList, ArrayList<ConcurrenceRule> viewerRules) {
		// The base adapter keeps the data list; getItem(position) below reads LiveSummary entries
		// from it.
		super(context, dataList);
		mContext = context;
		// A null argument leaves the field null instead of replacing it, and setViewerCount treats
		// null the same as an empty rule list.
		if(viewerRules != null){
			this.viewerRules = viewerRules;
		}
	}
	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}
	
	public void setViewerRules(ArrayList<ConcurrenceRule> viewerRules) {
		this.viewerRules = viewerRules;
	}
	@Override
	public int getItemViewType(int position) {
		// Every entry is cast to LiveSummary, so the list must hold only LiveSummary objects.
		LiveSummary live = (LiveSummary) getItem(position);
		//-1:提示;直播:0;录播:1;公告:2;
		if (-1 == live.type) {
			return -1;
		} else if (0 == live.type) {
			return 0;
		} else if (2 == live.type){
			return 2;
		} else {
            return 1;
        }
	}
	
	public void setListType(String listType){
		this.listType=listType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the four row kinds returned by getItemViewType, so the list can recycle views
		// per kind.
		return 4;
	}

	@Override
	protected View getItemView(View convertView, int position) {
		View view = convertView;
		int itemType = this.getItemViewType(position);
		
		// Each bind method either inflates a new row or reuses convertView, and the chosen view is
		// returned; with no matching case convertView is returned unchanged.
		switch (itemType) {
		case 0:
			view = bindLiveItem(convertView, position);
			break;
		case 1:
			view = bindVodItem(convertView, position);
			break;
		case 2:
			view = bindAnnounceItem(convertView, position);
			break;
		case -1:
			view = bindTipItem(convertView, position);
			break;
		}
		return view;
	}
	
	//-1:提示;直播:0;录播:1;公告:2;
	/**
	 * 直播list中的正在直播item
	 * @param convertView
	 * @param position
	 * @return
	 */
	private View bindLiveItem(View convertView,int position){
		View view = null;
		LiveItemHolder liveItemHolder = null;
		// Standard holder pattern: child views are looked up once at inflation, stored in the tag
		// and read back when the list recycles the row.
		if (convertView == null) {
			liveItemHolder = new LiveItemHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.live_list_item_view, null);
			
			liveItemHolder.container = (RelativeLayout) view.findViewById(R.id.rl_live_container);
			liveItemHolder.titleView = (TextView) view.findViewById(R.id.tv_liveTitle);
			liveItemHolder.countView = (TextView) view.findViewById(R.id.tv_onLineCount);
			liveItemHolder.container.setVisibility(View.VISIBLE);
			view.setTag(liveItemHolder);
		} else {
			liveItemHolder = (LiveItemHolder) convertView.getTag();
			view = convertView;
		}
		
		// Title and count are rebound on every call, because a recycled row may still show the
		// previous item's values.
		LiveSummary live = (LiveSummary) getItem(position);
		liveItemHolder.titleView.setText(live.channelname);
		/*
		 * 设置直播中观看人数的展现规则
		 */
		setViewerCount(liveItemHolder.countView, live.onlinecount,live.addperson);
		return view;
	}
	
	class LiveItemHolder {
		RelativeLayout container;
		TextView titleView;
		TextView countView;
    }
	
	/**
	 * 直播list中的录播item，主播中心中的回放
	 * @param convertView
	 * @param position
	 * @return
	 */
	private View bindVodItem(View convertView,final int position){
		View view = null;
		VodItemHolder vodItemHolder = null;
		if (convertView == null) {
			vodItemHolder = new VodItemHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.live_vod_list_item, null);
			vodItemHolder.container=  (LinearLayout) view.findViewById(R.id.ll_vod);
			vodItemHolder.userInfo=  (RelativeLayout) view.findViewById(R.id.rl_header_userinfo);
			vodItemHolder.avatar=  (RoundImageView) view.findViewById(R.id.iv_photo);
			vodItemHolder.nicknameView= (TextView) view.findViewById(R.id.tv_nickname);
			vodItemHolder.onlineView=  (TextView) view.findViewById(R.id.tv_onLine);
			vodItemHolder.timeView=  (TextView) view.findViewById(R.id.tv_times);
			vodItemHolder.coverImage= (ImageView) view.findViewById(R.id.iv_live_cover);
			vodItemHolder.descView=  (TextView) view.findViewById(R.id.tv_live_des);
			vodItemHolder.playIcon=  (ImageView) view.findViewById(R.id.iv_video_play);
			vodItemHolder.playIcon.setVisibility(View.VISIBLE);

			// 封面宽度为屏幕宽度减去50dp，按16:9计算高度
			int coverWidth = DisplayUtil.screenWidth-StringUtils2.dip2px(50.0F);
			// The cover size is computed only at inflation, so recycled rows keep the size they
			// were first given.
			RelativeLayout.LayoutParams layoutParams= (android.widget.RelativeLayout.LayoutParams) vodItemHolder.coverImage.getLayoutParams();
			layoutParams.width=coverWidth;
			// Height follows a 16:9 ratio of the width; for example, a 1030 px width gives 1030 /
			// 16.0 * 9 = 579.375, truncated to 579 px.
			layoutParams.height=(int)(coverWidth/16.0*9);
			vodItemHolder.coverImage.setLayoutParams(layoutParams);
			vodItemHolder.container.setVisibility(View.VISIBLE);
			view.setTag(vodItemHolder);
		} else {
			vodItemHolder = (VodItemHolder) convertView.getTag();
			view = convertView;
		}
		
		final LiveSummary item = (LiveSummary) getItem(position);
		ImageLoader3.displayImage(item.avatar, vodItemHolder.avatar, R.drawable.icon_user_default);
		// When the nickname or channel name is null or empty, setText is skipped and the view
		// keeps whatever text it already had.
		if (!StringUtils2.isNullOrEmpty(item.nickname)) {
			vodItemHolder.nicknameView.setText(item.nickname);
		}
		
		if(!StringUtils2.isNullOrEmpty(item.channelname)){
			vodItemHolder.descView.setText(item.channelname);
			}
		
		// A zero or negative count hides the label; for example, 42 shows "42观看".
		if(item.onlinecount>0){
				vodItemHolder.onlineView.setVisibility(View.VISIBLE);
				vodItemHolder.onlineView.setText(item.onlinecount+"观看");
		}else {
			vodItemHolder.onlineView.setVisibility(View.GONE);
		}
		
		ImageLoader3.displayImage(item.coverimgurl, vodItemHolder.coverImage, R.drawable.live_zhubolist_default);
		// Rounded corners are applied only on API level 21 and above; older devices show square
		// covers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AppUtils.setViewRoundCorners(vodItemHolder.coverImage, StringUtils2.dip2px(3.0F));
		}
		
		// Shows how long ago starttime was, in the largest whole unit; see setRelativeTime.
		setRelativeTime(vodItemHolder.timeView, item.starttime);
		vodItemHolder.timeView.setVisibility(View.VISIBLE);
		
		// The avatar and nickname area opens the host's profile only in the "ProgramaHost" list
		// style set through setListType.
		if(listType.equals("ProgramaHost")){
			vodItemHolder.userInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PageRouter.openOthersInfo(context, String.valueOf(item.hostuserid));
				}
			});
		}
		
		return view;
	}
	
	class VodItemHolder {
		LinearLayout container;
		RelativeLayout userInfo;
		RoundImageView avatar;
 		TextView nicknameView;
		TextView onlineView;
		TextView timeView;
		ImageView coverImage;
		TextView descView;
		ImageView playIcon;
    }
	
	class TipHolder {
		LinearLayout tipContainer;
		ImageView playIcon;
    }
	
	private View bindTipItem(View convertView,int position){
		View view = null;
		TipHolder tipHolder = null;
		if (convertView == null) {
			tipHolder = new TipHolder();
			// Tip rows reuse the replay layout: the tip container is shown, the play icon is
			// hidden and the divider follows showDivider.
			view = LayoutInflater.from(mContext).inflate(R.layout.live_vod_list_item, null);
			tipHolder.tipContainer = (LinearLayout) view.findViewById(R.id.ll_vod_container_tip);
			tipHolder.tipContainer.setVisibility(View.VISIBLE);
			tipHolder.playIcon = (ImageView) view.findViewById(R.id.iv_video_play);
			tipHolder.playIcon.setVisibility(View.GONE);
			
			View v = (View) view.findViewById(R.id.view_split_line);
			// showDivider is read only when the row is inflated, so changing it later does not
			// affect rows already created and recycled.
			if(!showDivider){
				v.setVisibility(View.GONE);
			}else{
				v.setVisibility(View.VISIBLE);
			}
			view.setTag(tipHolder);
		} else {
			tipHolder = (TipHolder) convertView.getTag();
			view = convertView;
		}
		
		return view;
	}
	
	
	/**
	 * 通告看点
	 * <pre>条件为:通告看点有提醒功能</pre>
	 */
	private View bindAnnounceItem(View convertView, int position) {  
        // Announcement rows ignore convertView and inflate a new view with a new holder on every
        // call, so each bind starts with fresh state and a fresh RemindViewHolder.
        final AnnounceHolder holder = new AnnounceHolder();  
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_announce_list_item_view,  null);
        
		holder.container = (RelativeLayout) view.findViewById(R.id.rl_annouce_container);
		holder.titleView = (TextView) view.findViewById(R.id.tv_AnnounceTitle);
		holder.tagView = (TextView) view.findViewById(R.id.tv_AnnounceTag);
		holder.timeView = (TextView) view.findViewById(R.id.tv_DistanceTime);
		holder.noticeView = (TextView) view.findViewById(R.id.tv_startNotice);
		holder.container.setVisibility(View.VISIBLE);
		
        view.setTag(holder);  
        final LiveSummary item = (LiveSummary) getItem(position);  
        
        //增加提醒view改变对象
        final RemindViewHolder  remindHolder = new RemindViewHolder();//记录viewholder避免多次异步任务
		// The RemindViewHolder holds the countdown and notice views so the background tasks can
		// update this row's button when they finish.
		remindHolder.tv_DistanceTime = holder.timeView;
		remindHolder.tv_startNotice = holder.noticeView;
        
        
        holder.titleView.setText(item.channelname);
        holder.tagView.setVisibility(View.VISIBLE);  
        // starttime is treated as epoch milliseconds; the difference to now is divided by 1000 and
        // passed to formatMillis in seconds.
        long announceTime = Long.valueOf(item.starttime) - System.currentTimeMillis();
        announceTime = announceTime / 1000;  
        holder.timeView.setText(com.live.viewer.utils.AppUtils.formatMillis(announceTime));
        
        //高亮距离开始的时间
        highlightTimeUnits(holder.timeView);  
   
        //如果用户已经登陆请求是否已经提醒
        if(BaseApplication.instance.getLoginUser() != null && !remindHolder.isRemindAsyncTaskExecute){  
        	// The flag is set before the lookup starts; FocusListTask clears it when it completes,
        	// and until then reminder clicks on this row are ignored.
        	remindHolder.isRemindAsyncTaskExecute = true;  
            fetchFocusList(item.zhiboid,remindHolder);  
        }  
        
      //判断是否是5分钟内公告 
        long counterTime = Long.valueOf(item.starttime) - System.currentTimeMillis();  
        // With a 300000 ms window, a start 120000 ms away (or one already past, giving a negative
        // value) gets the "即将开始" state; a start 600000 ms away stays clickable.
        if(counterTime < remindWindowMillis){
            setRemindState(item.zhiboid,true,remindHolder);  
        }else{  
            setRemindState(item.zhiboid,false,remindHolder);  
        }  

        // The listener reads the button's current text at click time, so the text set by the tasks
        // decides whether a click adds or removes the reminder.
        holder.noticeView.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                if(BaseApplication.instance.getLoginUser() != null){  
                    // Only the exact text "提醒我" triggers an add; any other text, such as "取消提醒",
                    // takes the remove branch.
                    if("提醒我".equals(holder.noticeView.getText())){  
                        logEvent("-提醒我-");
                        if(!remindHolder.isRemindAsyncTaskExecute){  
                            addRemind(item.zhiboid,remindHolder);  
                        }  
                    }else{//取消提醒  
                        logEvent("-取消提醒-");
                        if(!remindHolder.isRemindAsyncTaskExecute){  
                            removeRemind(item.zhiboid,remindHolder);  
                        }  
                    }  
                }else{  
                    // A logged-out user is sent to login with request code 100 instead of starting
                    // a request.
                    LoginNavigator.startLoginForResult(context, 100);  
                }  
            }  
          
        });  
        return view;  
    }  
	
	class AnnounceHolder {
		RelativeLayout container;
		TextView titleView;
		TextView tagView;
		TextView timeView;
		TextView noticeView;
    }
	
	/**
	 * 描述：设置参与观看人数
	 * 按区间规则计算：倍数*onlinecount+基数+addperson
	 * @param tv_view_count
	 * @param num
	 * @param addperson
	 */
	private void setViewerCount(TextView tv_view_count, long num,int addperson){
		// A null view makes the method return at once without changing anything.
		if (null == tv_view_count) {
			return;
		} else {
			// The label is hidden first and shown only if a rule produces a positive count, so an
			// empty rule list or no matching range leaves it hidden.
			tv_view_count.setVisibility(View.GONE);
			if (null != viewerRules && viewerRules.size() > 0) {
				for (int i = 0; i < viewerRules.size(); i++) {
					ConcurrenceRule rule = viewerRules.get(i);
					try {
						int low = Integer.parseInt(rule.concurrenceLow);
						int upper = Integer.parseInt(rule.concurrenceUpper);
						int multiple = Integer.parseInt(rule.concurrenceMultiple);
						int base = Integer.parseInt(rule.concurrenceBase);
						// Ranges include low and exclude upper, and the first matching rule ends
						// the loop. Example: low 0, upper 100, multiple 3, base 50, num 20,
						// addperson 5 gives 3*20+50+5 = 115, shown as "115观看".
						if (num >= low && num < upper) {
							// multiple is an int and num is a long, so the product is computed in long.
							long viewerNumer = multiple * num + base + addperson;
							if (viewerNumer > 0) {
								tv_view_count.setVisibility(View.VISIBLE);
								tv_view_count.setText(String.valueOf(viewerNumer) + "观看");
								break;
							} else {
								tv_view_count.setVisibility(View.GONE);
								break;
							}
						}
					} catch (Exception e) {
						// A rule whose fields fail Integer.parseInt, including null fields, is
						// skipped and the next rule is tried.
						continue;
					}

				}
			}else {
				tv_view_count.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 描述：设置相对时间 ：星期前、月前、年前
	 * @param view
	 * @param longTime
	 */
	private void setRelativeTime(TextView view,long longTime) {
		// Elapsed seconds since longTime; the thresholds are 365, 30, 7 and 1 days, then 1 hour
		// and 1 minute. For example, 90000 s elapsed shows "1天前".
		long seconds = (System.currentTimeMillis() - longTime) / 1000;
		
		if (seconds >= 31536000) {
			view.setText(seconds / 31536000 + "年前");
		} else if (seconds >= 2592000) {
			view.setText(seconds / 2592000 + "月前");
		} else if (seconds >= 604800) {
			view.setText(seconds / 604800 + "星期前");
		} else if (seconds >= 86400) {
			view.setText(seconds / 86400 + "天前");
		} else if (seconds >= 3600) {
			view.setText(seconds / 3600 + "小时前");
		} else if (seconds >= 60) {
			view.setText(seconds / 60 + "分钟前");
		} else if (seconds >= 0) {
			// Covers 0 to 59 seconds; a negative value (a future time) matches no branch and
			// leaves the text unchanged.
			view.setText("刚刚");
		}
	}
	
	private void highlightTimeUnits(TextView distanceTimeTextView) {  
        // Works on the text already set by formatMillis, so it must be called after setText.
        String announceTime = distanceTimeTextView.getText().toString();  
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(announceTime);  
        // The first span colors the whole string; the later spans override the color of each unit
        // character.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff479df8")),0,announceTime.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        // indexOf finds only the first occurrence of each unit character, so only that character
        // gets the second color.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")),announceTime.indexOf("天"),announceTime.indexOf("天")+"天".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")),announceTime.indexOf("时"),announceTime.indexOf("时")+"时".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")),announceTime.indexOf("分"),announceTime.indexOf("分")+"分".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff999999")),announceTime.indexOf("秒"),announceTime.indexOf("秒")+"秒".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        distanceTimeTextView.setText(stringBuilder);  
    }  
	
	/*
 	 * 获取提醒列表
 	 * 判断是否被提醒 
 	 */
	 private void fetchFocusList(String zhiboid,RemindViewHolder remindHolder) {  
        //如果请求尚未执行则取消掉任务  
        if(null != focusListTask && focusListTask.getStatus()== AsyncTask.Status.PENDING) {  
        	// Only a task still waiting to run is cancelled; one already running is left to
        	// finish, and the field then points to the new task.
        	focusListTask.cancel(true);  
        }  
        focusListTask = new FocusListTask(zhiboid,remindHolder);  
        // The thread pool executor lets lookups for several rows run in parallel instead of one
        // after another.
        focusListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
    }  
 
	 /*
	 * 为提醒我添加  
	 * 更新viewHolder的按钮 
	  */
	private void addRemind(String zhiboid,RemindViewHolder remindHolder) {  
        //如果请求尚未执行则取消掉任务  
        if(addRemindTask != null && addRemindTask.getStatus() == AsyncTask.Status.PENDING){  
            addRemindTask.cancel(true);  
        }  
        // Set here on the main thread before the task starts, so a second click arriving before
        // completion is ignored by the check in the listener.
        remindHolder.isRemindAsyncTaskExecute = true;  
        addRemindTask = new AddRemindTask(zhiboid,remindHolder);  
        addRemindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
    }  
  
    /*
     * 移除提醒列表
     * 更新viewHolder的按钮 
     */
	private void removeRemind(String zhiboid,RemindViewHolder remindHolder) {  
        //如果请求尚未执行则取消掉任务  
        if(removeRemindTask != null && removeRemindTask.getStatus() == AsyncTask.Status.PENDING){  
            removeRemindTask.cancel(true);  
        }  
        remindHolder.isRemindAsyncTaskExecute = true;  
        removeRemindTask = new RemoveRemindTask(zhiboid,remindHolder);  
        removeRemindTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
    }  
  
	/**
	 * 获取提醒列表，当前用户已提醒时按钮显示“取消提醒”
	 */
	 private class FocusListTask extends AsyncTask<String, Void, CommentListResponse>{  
		 private String zhiboid;  
	     private com.live.viewer.model.RemindViewHolder remindItem;  
	   
	     public FocusListTask( String zhiboid,com.live.viewer.model.RemindViewHolder remindItem) {  
	    	 this.zhiboid = zhiboid;  
	         this.remindItem = remindItem;  
	     }  
	   
        @Override  
        protected CommentListResponse doInBackground(String... params) {  
            // The task is started without arguments; the live id comes from the constructor.
            return requestFocusList(params);
        }  

        @Override  
        protected void onPostExecute(CommentListResponse result) {  
            handleFocusList(result);  
            	
            
        }

		protected CommentListResponse requestFocusList(String... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
           	paramsMap.put("messagename", "GetUserFocusList");// 消息类型,获取提醒列表
           	// The logged-in user is read again on the worker thread when the request is built.
           	paramsMap.put("userid", BaseApplication.instance.getLoginUser().userid);// 提醒的用户
           	paramsMap.put("zhiboid",zhiboid);// 直播ID
           	paramsMap.put("service", "FangAppAndroid");// 服务商
       
 
           	CommentListResponse response = null;

			try {
				// Any exception is printed and the method returns null; the result handlers treat
				// null as a failed request.
				response = HttpUtils.requestObject(
						paramsMap,
						CommentListResponse.class,"txyuser.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleFocusList(CommentListResponse result) {
			super.onPostExecute(result);
            // Only the success code "000000" with a non-empty list is examined; otherwise the
            // button text stays as it was.
            if(null != result && result.code.equals("000000") && null != result.dataList && result.dataList.size() > 0){  
                for(int i = 0;i < result.dataList.size();i++){  
                    CommentListResponse.CommentItem focusItem = result.dataList.get(i);  
                    // An entry matching both the current user and this live id marks the reminder
                    // as already set, switching the button to "取消提醒".
                    if(focusItem.userid.equals(BaseApplication.instance.getLoginUser().userid) && focusItem.zhiboid.equals(zhiboid)){
                        remindItem.tv_startNotice.setText("取消提醒");  
                    }  
                }  
            }       
            // Cleared after every outcome, including null or failed responses, so the button can
            // be used again.
            remindItem.isRemindAsyncTaskExecute = false;
		}
    }  
	  
	/*
 	 * 提醒我 ：添加一条提醒 
 	 */	
    
    private class AddRemindTask extends AsyncTask<Void,Void,LiveForeshowResponse>{  
        private String zhiboid;  
        private RemindViewHolder remindItem;  
      
        public AddRemindTask(String zhiboid,RemindViewHolder remindItem) {  
            this.zhiboid = zhiboid;  
            this.remindItem = remindItem;  
        } 
        
        @Override  
        protected void onPreExecute() {  
            super.onPreExecute();  
            // The dialog is created once from mContext and then reused by both the add and the
            // remove tasks.
            if(null == progressDialog){   
            	progressDialog = DialogUtils.showProcessDialog(mContext);
            }  
            progressDialog.show();
        }  

        @Override  
        protected LiveForeshowResponse doInBackground(Void... params) {  
            return requestAddRemind(params);
        } 
        
        
        protected LiveForeshowResponse requestAddRemind(Void... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
           	paramsMap.put("messagename", "CreateUserFocus");// 消息类型,为用户提醒开始直播
           	paramsMap.put("userid", BaseApplication.instance.getLoginUser().userid);// 提醒的用户
           	paramsMap.put("username", BaseApplication.instance.getLoginUser().username);// 添加用户昵称
           	paramsMap.put("zhiboid",zhiboid);// 直播ID
           	paramsMap.put("service", "FangAppAndroid");// 服务商

           	LiveForeshowResponse response = null;
			try {
				response = HttpUtils.requestObject(
						paramsMap,
						LiveForeshowResponse.class,"txyuser.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
    
    	/**
    	 * 添加提醒回调处理
    	 * 前端直接更新状态和文案
    	 */
        @Override  
        protected void onPostExecute(LiveForeshowResponse result) {  
            handleAddResult(result);  
        }  

		protected void handleAddResult(LiveForeshowResponse result) {
			super.onPostExecute(result);
			
			//添加提醒成功,直接设置
        	if(null != result && result.code.equals("000000")){
        		// On success the button switches to "取消提醒", so the next click takes the remove
        		// branch.
        		ToastUtil2.showToastShort(context, "添加提醒成功");
        		remindItem.tv_startNotice.setText("取消提醒");  
        	}else{
        		com.live.viewer.utils.AppUtils.showToast(context, "添加提醒失败,请稍后重试");
        	}
        	// Cleared on success and failure alike, so the user can retry after an error.
        	remindItem.isRemindAsyncTaskExecute = false;  
        	
        	// The null check covers the shared dialog field before dismissing it.
        	if(null != progressDialog){
        		progressDialog.dismiss(); 
        	}
		}  
    }  
    
    /*
     * 取消提醒：移除一个提醒
     */
    private class RemoveRemindTask extends AsyncTask<Void,Void,LiveForeshowResponse>{  
        private String zhiboid;  
        private RemindViewHolder remindItem;  
           
        public RemoveRemindTask(String zhiboid,RemindViewHolder remindItem) {  
            this.zhiboid = zhiboid;  
            this.remindItem = remindItem;  
        }     
        
        @Override  
        protected void onPreExecute() {  
            super.onPreExecute();  
            if(null == progressDialog){   
            	progressDialog = DialogUtils.showProcessDialog(mContext);
            }  
            progressDialog.show();
        }  

        @Override  
        protected LiveForeshowResponse doInBackground(Void... params) {
        	  return requestRemoveRemind(params);
        } 


        protected LiveForeshowResponse requestRemoveRemind(Void... params) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
           	paramsMap.put("messagename", "DeleteUserFocus");// 消息类型,移除提醒
           	paramsMap.put("userid", BaseApplication.instance.getLoginUser().userid);// 提醒所属用户
           	paramsMap.put("zhiboid",zhiboid);// 直播ID
           	paramsMap.put("service", "FangAppAndroid");// 服务商

           	LiveForeshowResponse response = null;
			try {
				response = HttpUtils.requestObject(
						paramsMap,
						LiveForeshowResponse.class,"txyuser.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
    	
    	/**
    	 * 取消提醒回调处理
    	 * 前端直接更新状态和文案
    	 */
        @Override  
        protected void onPostExecute(LiveForeshowResponse result) {  
            handleRemoveResult(result);  
        }

		protected void handleRemoveResult(LiveForeshowResponse result) {  
			super.onPostExecute(result);  
            // On success the button returns to "提醒我", so the next click adds the reminder again.
            if(null != result && result.code.equals("000000")){
            	ToastUtil2.showToastShort(context, "取消提醒成功");
            	remindItem.tv_startNotice.setText("提醒我");  
            }else{
            	com.live.viewer.utils.AppUtils.showToast(context, "取消提醒失败,请稍后重试");
            }
            remindItem.isRemindAsyncTaskExecute = false;  
            
        	if(null != progressDialog){
        		progressDialog.dismiss(); 
        	}
        } 
    } 
    
    /**
     * 描述：设置提醒状态
     * true 即将开始：显示“即将开始”，不可点击
     * false 可点击
     * @param flag
     */
    public void setRemindState(final String zhiboid,boolean flag,RemindViewHolder remindItem){  
        if(flag){  
            // The "即将开始" text matches neither click branch's "提醒我" check, so a click on this row
            // falls into the remove branch.
            remindItem.tv_startNotice.setClickable(false);
            remindItem.tv_startNotice.setText("即将开始");
        }else{//点击添加  
            remindItem.tv_startNotice.setClickable(true);
        }  
    }
    
	// Called by the notice click listener with a label naming the chosen action; the body is
	// empty, so calls have no effect.
	public void logEvent(String name) {
	}
}
