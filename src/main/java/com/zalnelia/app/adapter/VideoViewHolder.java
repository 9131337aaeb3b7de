/*
 * Binds one VideoDetail into a grid cell whose cover height follows the video's aspect ratio. It
 * switches between three layouts: an ad layout when rectype is "adyyw", the user's own published
 * or collected lists, and an ordinary feed layout chosen by pageType. setData resets every view's
 * visibility and listeners on each call because the holder is reused for different items. Taps
 * send ads to PageRouter.openFeedItem and videos to a browser, the player or the video list
 * activity. In "MyPublish", a long press on the owner's video opens a confirmation dialog whose
 * confirm button posts a delete request and, on server code 1, reports the id through
 * deleteListener.
 */
package com.zalnelia.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.ZalneLiaApp;
import com.zalnelia.app.R;
import com.zalnelia.app.activity.ZalneLiaVideoListActivity;
import com.zalnelia.app.activity.MainActivity;
import com.zalnelia.app.base.model.AdInfo;
import com.zalnelia.app.base.net.HttpUtils;
import com.zalnelia.app.base.net.ResponseCallback;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.DisplayUtil;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.AutoSplitTextView;
import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.livevideo.view.CustomRoundImageView;
import com.zalnelia.app.c.SimpleStringCallback;
import com.zalnelia.app.model.ResultInfo;
import com.zalnelia.app.model.VideoDetail;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class VideoViewHolder extends BaseViewHolder<VideoDetail> {

    private RelativeLayout topLayout;  //封面layout
    private ImageView picView;  // 封面图片
    private LinearLayout collectLayout;   //点赞 布局
    private TextView collectCountView;   //点赞个数
    private CustomRoundImageView headView; //头像
    private AutoSplitTextView descView;  //描述标签
    private TextView statusView;      //审核状态
    private TextView publishTimeView;  //上传时间
    private ImageView adTagView;  // 推广标签
    /**
     * Half the screen width after subtracting dp2px(45) of margins, fixed once per holder; e.g. a
     * 1080px screen with dp2px(45) = 135 gives (1080 - 135) / 2.0 = 472.5, truncated to 472.
     */
    private int imageWidth;  //图片宽
    /**
     * Recomputed on every setData call from imageWidth and the item's size, then applied as the
     * cover layout height.
     */
    private int itemHeight;  // 显示高
    /**
     * Compared with "MyPublish" and "MyCollect" to pick the own-list layout and click rules, and
     * with MainActivity.currentTabTitle to mark taps coming from the follow tab.
     */
    private String pageType;    //类型
    Context context;
    /**
     * Receives the video id only after the server answers a delete with code 1.
     */
    private SimpleStringCallback deleteListener;

    public void setDeleteListener(SimpleStringCallback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public VideoViewHolder(View itemView, Context context, String pageType) {
        super(itemView);
        this.context = context;
        this.pageType = pageType;
        topLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top);
        picView = (ImageView) itemView.findViewById(R.id.iv_pic);
        collectLayout = (LinearLayout) itemView.findViewById(R.id.ll_collect_layout);
        collectCountView = (TextView) itemView.findViewById(R.id.tv_collect);
        headView = (CustomRoundImageView) itemView.findViewById(R.id.iv_head);
        descView = (AutoSplitTextView) itemView.findViewById(R.id.tv_desc);
        statusView = (TextView) itemView.findViewById(R.id.tv_status);
        publishTimeView = (TextView) itemView.findViewById(R.id.tv_publishtime);
        adTagView = (ImageView) itemView.findViewById(R.id.iv_adtag);
        int margin = StringUtils2.dp2px(45);
        imageWidth = (int) ((DisplayUtil.screenWidth - margin) / 2.0);

    }

    @Override
    public void setData(final VideoDetail detail, final int position) {
        if (detail == null) {
            return;
        }
        // Ad items are normalised in place: numeric Width/Height strings become xsize/ysize, and
        // gifSrc/title overwrite videoImgurl/content, so the shared layout code below can treat
        // them like videos. A non-numeric size leaves the earlier xsize/ysize on the object.
        if(!StringUtils2.isEmpty(detail.rectype) && "adyyw".equals(detail.rectype)){
            if(!StringUtils2.isEmpty(detail.Width) && StringUtils2.isNumeric(detail.Width)){
                detail.xsize = Integer.parseInt(detail.Width);
            }
            if(!StringUtils2.isEmpty(detail.Height) && StringUtils2.isNumeric(detail.Height)){
                detail.ysize = Integer.parseInt(detail.Height);
            }
            detail.videoImgurl = detail.gifSrc;
            detail.content = detail.title;
            // The ad tag icon shows unless adtag is exactly "0"; an empty adtag still shows it.
            if(!StringUtils2.isEmpty(detail.adtag) && "0".equals(detail.adtag)){
                adTagView.setVisibility(View.GONE);
            }else {
                adTagView.setVisibility(View.VISIBLE);
            }
        }else {
            // Non-ad items hide the tag so a recycled holder does not keep an ad's icon.
            adTagView.setVisibility(View.GONE);
        }

        // Height keeps the item's aspect ratio using integer math, e.g. imageWidth 472 at 720x1280
        // gives 472 * 1280 / 720 = 839. With xsize 0 it falls back to a 17:24 ratio: 472 / 17.0 *
        // 24 = 666.35, truncated to 666.
        if (0 != detail.xsize) {
            itemHeight = (int) (imageWidth * detail.ysize / detail.xsize);
        } else {
            itemHeight = (int) ((imageWidth / 17.0) * 24);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        topLayout.setLayoutParams(params);
        int radius = StringUtils2.dp2px(4);
        // Corners are rounded by dp2px(4) after the new size is applied.
        AppUtils.setViewRoundCorners(topLayout, radius);


        if (!StringUtils2.isEmpty(detail.videoImgurl)) {
            ImageLoader3.loadImage(detail.videoImgurl, picView, R.drawable.img_defaultbg);
        } else {
            picView.setImageResource(R.drawable.img_defaultbg);
        }
        if (!StringUtils2.isEmpty(detail.content)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(detail.content);
        } else {
            descView.setText("");
            descView.setVisibility(View.GONE);
        }
        // Ads hide likes, review status, publish time and the avatar entirely.
        if(!StringUtils2.isEmpty(detail.rectype) && "adyyw".equals(detail.rectype)){
            collectLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            publishTimeView.setVisibility(View.GONE);
            headView.setVisibility(View.GONE);
        }else {
            // The like count is shown as the raw string and hidden when it is empty or exactly
            // "0".
            if (!StringUtils2.isEmpty(detail.likeCount)) {
                if (!detail.likeCount.equals("0")) {
                    collectLayout.setVisibility(View.VISIBLE);
                    collectCountView.setText(detail.likeCount);
                } else {
                    collectLayout.setVisibility(View.GONE);
                }
            } else {
                collectLayout.setVisibility(View.GONE);
            }
            // In the user's own publish or collect lists, review status and publish time take the
            // place of the avatar.
            if ("MyPublish".equals(pageType) || "MyCollect".equals(pageType)) {
                statusView.setVisibility(View.VISIBLE);
                publishTimeView.setVisibility(View.VISIBLE);
                headView.setVisibility(View.GONE);
                if (StringUtils2.isNotEmpty(detail.vedioStatus)) {
                    statusView.setVisibility(View.VISIBLE);
                    // Status codes map to labels: "1" pending review, "7" upload failed and "9"
                    // rejected, while "3" hides the label.
                    if ("1".equals(detail.vedioStatus)) {
                        statusView.setText("待审核");
                    } else if ("3".equals(detail.vedioStatus)) {
                        statusView.setVisibility(View.GONE);
                    } else if ("7".equals(detail.vedioStatus)) {
                        statusView.setText("上传失败");
                    } else if ("9".equals(detail.vedioStatus)) {
                        statusView.setText("审核未通过");
                    }
                } else {
                    statusView.setVisibility(View.GONE);
                }
                if (!StringUtils2.isEmpty(detail.timeinfo)) {
                    publishTimeView.setText(detail.timeinfo);
                } else {
                    publishTimeView.setText("");
                }
            } else {
                // Feed pages show the uploader avatar, falling back to the default user icon.
                statusView.setVisibility(View.GONE);
                publishTimeView.setVisibility(View.GONE);
                headView.setVisibility(View.VISIBLE);
                ImageLoader3.loadImage(detail.headPortraitUrl, headView, R.drawable.icon_user_default);
            }
        }
        // Only the logged-in owner of a video in "MyPublish" gets delete-on-long-press; otherwise
        // the listener is cleared so a recycled holder cannot delete another item.
        if ("MyPublish".equals(pageType) && (ZalneLiaApp.getSelf().getLoginUser() != null && ZalneLiaApp.getSelf().getLoginUser().userid.equals(detail.passportId))) {
            topLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteDialog(detail.id);
                    return true;
                }
            });
        } else {
            topLayout.setOnLongClickListener(null);
        }
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps reported by AppUtils.isFastClick are dropped so the same page
                // is not opened twice.
                if (AppUtils.isFastClick()) {
                    return;
                }
                if(!StringUtils2.isEmpty(detail.rectype) && "adyyw".equals(detail.rectype)){
                    // Ad taps copy the routing fields into an AdInfo and let
                    // PageRouter.openFeedItem choose the destination; no analytics event is sent
                    // for them.
                    AdInfo adInfo = new AdInfo();
                    adInfo.typenew = detail.typenew;
                    adInfo.ClickUrl = detail.ClickUrl;
                    adInfo.doufangid = detail.doufangid;
                    adInfo.zhiboid = detail.zhiboid;
                    adInfo.columnId = detail.columnId;
                    adInfo.screentype = detail.screentype;
                    adInfo.videoId = detail.videoId;
                    adInfo.hostuserid = detail.hostuserid;
                    adInfo.multitype = detail.multitype;
                    adInfo.liveurl = detail.liveurl;
                    adInfo.vodurl = detail.vodurl;
                    adInfo.liveState = detail.liveState;
                    adInfo.categoryid = detail.categoryid;
                    PageRouter.openFeedItem(context, adInfo);

                }else {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("dfvideoid", detail.id);
                    // The event name carries the 1-based position, so position 0 logs "视频-点击-1".
                    FUTAnalytics.trackEvent("视频-点击-" + (position + 1), maps);
                    if ("MyPublish".equals(pageType) || "MyCollect".equals(pageType)) {
                        // Within the own lists this blocks opening only in "MyPublish" when
                        // vedioStatus is not "3": status "1" shows the under-review toast and
                        // status "3" opens the video, while "MyCollect" items always open.
                        if (!"MyCollect".equals(pageType) && (!"MyPublish".equals(pageType) || (StringUtils2.isEmpty(detail.vedioStatus) || !"3".equals(detail.vedioStatus)))) {
                            ToastUtil2.showToast(context, "视频审核中，暂时不能查看~");
                        } else {
                            // A non-empty iconExtend takes priority and opens in the browser
                            // instead of the player.
                            if (!StringUtils2.isEmpty(detail.iconExtend)) {
                                PageRouter.openBrowser(context, true, true, detail.iconExtend);
                            } else {
                                PageRouter.openVideoPlayer(context, detail.id, pageType);
                            }

                        }
                    } else {
                        if (!StringUtils2.isEmpty(detail.iconExtend)) {
                            PageRouter.openBrowser(context, true, true, detail.iconExtend);
                        } else {
                            // Feed videos open the list activity starting at this id; when
                            // pageType matches the current tab title, the follow source and the
                            // uploader id are added as extras.
                            Intent intent = new Intent(context, ZalneLiaVideoListActivity.class);
                            intent.putExtra("douId", detail.id);
                            if (!StringUtils2.isEmpty(pageType) && pageType.equals(MainActivity.currentTabTitle)) {
                                intent.putExtra("from", "followPage");
                                intent.putExtra("followpassportid", detail.passportId);
                            }
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });

    }
    public void showDeleteDialog(final String videoId) {
        // The positive slot carries the cancel label and only dismisses, while the negative slot
        // confirms and calls deleteVideo. setCancelable(false) means a back press or an outside
        // tap cannot close the dialog.
        CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage("你确定要删除此视频吗")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FUTAnalytics.trackEvent("短视频-取消删除-", null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        FUTAnalytics.trackEvent("短视频-确认删除-", null);
                        deleteVideo(videoId);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * 网络请求删除视频。更新UI
     */
    private void deleteVideo(final String videoId) {
        // Sends the logged-in user's id with the video id, so a logged-in user is required here.
        // The reply JSON is parsed with Gson into ResultInfo, and only code 1 counts as success.
        HashMap<String, String> params = new HashMap<>();
        params.put("messagename", "shakingRoom_del");
        params.put("publisherPassportId", ZalneLiaApp.getSelf().getLoginUser().userid);
        params.put("zalneliaId", videoId);
        HttpUtils.getInstance().requestStringAsync("sfservice.jsp", params, new ResponseCallback() {
            @Override
            public void onSuccess(Object responseBody) {
                String result = (String) responseBody;
                if (!StringUtils2.isEmpty(result)) {
                    Gson gson = new Gson();
                    ResultInfo temp = gson.fromJson(result, ResultInfo.class);
                    if (temp != null) {
                        // Any other code, a null parse result or an empty body shows the failure
                        // toast without notifying deleteListener.
                        if (1 == temp.code) {
                            if(deleteListener != null){
                                deleteListener.onString(videoId);
                            }
                            ToastUtil2.showToastShort(context, "删除成功！");
                        } else {
                            ToastUtil2.showToastShort(context, "删除失败！");
                        }
                    } else {
                        ToastUtil2.showToastShort(context, "删除失败！");
                    }

                } else {
                    ToastUtil2.showToastShort(context, "删除失败！");
                }
            }

            @Override
            public void onStart() {
                ToastUtil2.showToastShort(context, "删除失败！");
            }
        });
    }

}
