/*
 * Runs the RTC library's calls on top of RTC by keeping the app context, the logged-in user, the
 * config and the host's RTCInterface. The start methods check the network and their arguments.
 * With a user logged in, they then record the call in RTCStateManager, start RTCService and, once
 * setPreparedLaunchView has run, open the matching activity. Incoming JSON messages are parsed and
 * handed to RTCAnalyzeMessageTask, whose callback does the same service-and-screen launch by call
 * type. initRTC must come first, since every later step uses its context, and loginRTC must come
 * before any call starts; without a user, calls and messages are ignored.
 */
package com.pelmetro.im.rtc_lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmetro.im.rtc_lib.activity.RTCActivity;
import com.pelmetro.im.rtc_lib.activity.RTCMultiActivity;
import com.pelmetro.im.rtc_lib.activity.RTCVideoActivity;
import com.pelmetro.im.rtc_lib.config.RTCConfig;
import com.pelmetro.im.rtc_lib.entity.RTCChat;
import com.pelmetro.im.rtc_lib.entity.RTCMultiMember;
import com.pelmetro.im.rtc_lib.entity.RTCUser;
import com.pelmetro.im.rtc_lib.entity.RtcEntity;
import com.pelmetro.im.rtc_lib.manager.RTCMultiInviteTask;
import com.pelmetro.im.rtc_lib.manager.RTCMultiMemberStateChangedObservable;
import com.pelmetro.im.rtc_lib.manager.RTCStateManager;
import com.pelmetro.im.rtc_lib.manager.analyze.RTCAnalyzeMessageTask;
import com.pelmetro.im.rtc_lib.service.RTCService;
import com.im.core.utils.IMStringUtils;
import com.pelmetro.im.rtc_lib.utils.RTCUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class RTCManager extends RTC {

    private RTCInterface rtcInterface;

    private RTCConfig rtcConfig;

    private RTCUser user;

    private Context context;

    /**
     * Set to true by setPreparedLaunchView and never cleared here. Until then, calls still start
     * RTCService but open no screen.
     */
    private AtomicBoolean isPreparedLaunchView = new AtomicBoolean(false);

    public RTCManager() {}

    @Override
    public RTCInterface getRtcInterface() {
        return rtcInterface;
    }

    @Override
    public RTCConfig getRtcConfig() {
        // Loaded lazily from saved storage using the context from initRTC, then cached, so later
        // calls skip the load.
        if(rtcConfig == null){
            rtcConfig = RTCUtils.getObject(context);
        }
        return rtcConfig;
    }

    @Override
    synchronized public boolean getInRtcState() {
        // Delegates to the RTCStateManager singleton; the lock only serializes calls to this
        // method.
        return RTCStateManager.getInstance().isInRTCState();
    }


    @Override
    public void initRTC(Application app) {
        // Keeps the Application context; the activities started from it therefore need
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = app;
        RTCUtils.toastMgr.builder.init(app);
    }

    @Override
    public void loginRTC(RTCUser u) {
        this.user = u;
    }

    @Override
    public void logoutRTC() {
        // Clearing the user turns the start and receive methods into silent no-ops until the next
        // loginRTC.
        this.user = null;
        RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_KICKED);
    }

    @Override
    public void setRtcInterface(RTCInterface rtcInterface) {
        this.rtcInterface = rtcInterface;
    }

    @Override
    public void setRtcConfig(RTCConfig rtcConfig) {
        // Persists before caching, so a later getRtcConfig returns this same object without
        // reloading.
        RTCUtils.saveObject(rtcConfig,context);
        this.rtcConfig = rtcConfig;
    }

    @Override
    public void startRTC(RTCMultiMember member) {

        // The network check runs before argument validation, so an offline device gets a toast
        // even when member is null, rather than an exception.
        if (!RTCUtils.isNetworkAvailable(context)) {
            RTCUtils.showToast(context, "当前网络不可用，无法通话，请检查你的网络配置");
            return;
        }

        // Returns without any toast when the config forbids outgoing calls; startMultiRTC has no
        // such check.
        if(!RTC.getInstance().getRtcConfig().isSupportCallOut()){
            return;
        }

        if(member == null || IMStringUtils.isNullOrEmpty(member.username)){
            throw new IllegalArgumentException("RTC:对方信息不能为空！");
        }


        // Without a logged-in user, nothing happens and no error is raised.
        if(user != null){

            //状态管理置为正在通话状态
            RTCStateManager.getInstance().setInRTC(new RtcEntity(member,"",RtcEntity.STATE_CALLOUT,user.getImUsername()));

            //打开service，开启通话
            Intent intent = new Intent(context,RTCService.class);
            // The intent carries only an empty Bundle; the call details were put into
            // RTCStateManager on the line before.
            intent.putExtras(new Bundle());
            context.startService(intent);

            //跳转到打电话界面
            if(isPreparedLaunchView.get()){
                Intent launchIntent = new Intent(context,RTCActivity.class);
                // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TOP
                // brings an existing instance of the screen forward instead of stacking a new one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }

        }


    }

    /**
     * Same flow as startRTC, but the entity is built with the extra value 3 and RTCVideoActivity
     * opens. Type 3 also picks RTCVideoActivity in setPreparedLaunchView and receivedRTCMessage.
     */
    @Override
    public void startVRTC(RTCMultiMember member) {

        if (!RTCUtils.isNetworkAvailable(context)) {
            RTCUtils.showToast(context, "当前网络不可用，无法通话，请检查你的网络配置");
            return;
        }

        if(!RTC.getInstance().getRtcConfig().isSupportCallOut()){
            return;
        }

        if(member == null || IMStringUtils.isNullOrEmpty(member.username)){
            throw new IllegalArgumentException("RTC:对方信息不能为空！");
        }


        if(user != null){

            //状态管理置为正在通话状态
            RTCStateManager.getInstance().setInRTC(new RtcEntity(member,"",RtcEntity.STATE_CALLOUT,user.getImUsername(),3));

            //打开service，开启通话
            Intent intent = new Intent(context,RTCService.class);
            intent.putExtras(new Bundle());
            context.startService(intent);

            //跳转到打电话界面
            if(isPreparedLaunchView.get()){
                Intent launchIntent = new Intent(context,RTCVideoActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }

        }

    }

    @Override
    public void startMultiRTC(ArrayList<RTCMultiMember> members, String roomid) {

        if (!RTCUtils.isNetworkAvailable(context)) {//如果网络不可用，不作处理
            RTCUtils.showToast(context, "当前网络不可用，无法通话，请检查你的网络配置");
            return;
        }

        // An empty or null list throws even though there is no user or support check yet.
        if(members == null || members.size() == 0){
            throw new IllegalArgumentException("RTC:邀请成员信息不能为空！");
        }

        if(user != null){

            // Marks the caller's own entry with state 1 and every other entry with 0; for members
            // [me, a, b] the states become 1, 0, 0. The caller's objects are changed in place.
            for(RTCMultiMember m : members){
                if(user.getImUsername().equals(m.username)){
                    m.state = 1;
                }else{
                    m.state = 0;
                }
            }

            //状态管理置为正在通话状态
            RTCStateManager.getInstance().setInRTC(new RtcEntity(members,"",RtcEntity.STATE_CALLOUT,user.getImUsername(),roomid));

            //打开service，开启通话
            Intent intent = new Intent(context,RTCService.class);
            intent.putExtras(new Bundle());
            context.startService(intent);

            //跳转到打电话界面
            if(isPreparedLaunchView.get()){
                Intent launchIntent = new Intent(context,RTCMultiActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }


        }

    }

    @Override
    public void inviteMoreMembers(final ArrayList<RTCMultiMember> members, String roomid, final String extra) {

        // Validates before the user check and has no network check, so bad arguments always throw.
        if(members == null || members.size() == 0 || IMStringUtils.isNullOrEmpty(roomid)){
            throw new IllegalArgumentException("RTC:邀请成员信息及房间号不能为空！");
        }

        if(user != null){

            RtcEntity entity =  RTCStateManager.getInstance().getCurRTC();
            // Invites only into the current call, and only when it is of type 2 and its room id
            // matches; otherwise it returns silently.
            if(entity == null || entity.type != 2 || !roomid.equals(entity.roomid)){
                return;
            }

            // Builds a comma-joined username list; for [a, b] it builds ",a,b", and substring(1)
            // drops the leading comma to give "a,b". The list is known to be non-empty at this
            // point.
            StringBuilder sb = new StringBuilder();
            for(RTCMultiMember m : members){
                sb.append(",");
                sb.append(m.username);
            }

            new RTCMultiInviteTask(sb.substring(1),roomid,extra
                    ,new RTCMultiInviteTask.Callback() {
                        @Override
                        public void onSucceed() {//邀请成功后，将尚未在列表中的成员加入列表，并通知成员变化

                            // The current call is fetched again because it may have ended or
                            // changed while the task ran; only null is checked here.
                            RtcEntity entity =  RTCStateManager.getInstance().getCurRTC();
                            if(entity == null){
                                return;
                            }
                            for(RTCMultiMember m : members){
                                boolean has = false;
                                // Compares by username, so members already in the call are not
                                // added twice.
                                for(RTCMultiMember _m : entity.members){
                                    if(m.username.equals(_m.username)){
                                        has = true;
                                        break;
                                    }
                                }
                                // Caps the call at 9 members. With 8 present and three new names,
                                // only the first new one is added, and each added member is
                                // reported to RTCMultiMemberStateChangedObservable.
                                if(!has && entity.members.size() < 9){
                                    entity.members.add(m);
                                    RTCMultiMemberStateChangedObservable.getInstance().addMember(m);
                                }
                            }

                        }

                        @Override
                        public void onFailed() {
                            //通知ui邀请失败
                            RTCStateManager.getInstance().notifyObservers(RTCStateManager.NOTI_INVITE_MORE_FAILED);
                        }
                    }).start();

        }

    }

    @Override
    public void receivedRTCMessage(String tips) {

        // Messages that arrive while logged out are dropped.
        if(user == null) return;

        // Gson throws JsonSyntaxException on malformed JSON, and that exception propagates from
        // this method.
        RTCChat chat = new Gson().fromJson(tips,RTCChat.class);
        new RTCAnalyzeMessageTask(chat
                
                , new RTCAnalyzeMessageTask.Callback() {
                    @Override
                    public void startServiceAndUI(int type) {
                        //打开service，开启通话
                        Intent intent = new Intent(context,RTCService.class);
                        intent.putExtras(new Bundle());
                        context.startService(intent);

                        //跳转到打电话界面
                        if(isPreparedLaunchView.get()){
                            if(type == 1){
                                Intent launchIntent = new Intent(context,RTCActivity.class);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }else if(type == 2){
                                Intent launchIntent = new Intent(context,RTCMultiActivity.class);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }else if(type == 3){
                                Intent launchIntent = new Intent(context,RTCVideoActivity.class);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(launchIntent);
                            }
                        }
                    }

                    @Override
                    public void showToast(String info) {
                        RTCUtils.showToast(context,info);
                    }

                }).start();

    }

    @Override
    public void setPreparedLaunchView() {

        // The flag is set before the guard, so later calls open screens even if the user or
        // context is missing now.
        isPreparedLaunchView.set(true);

        if(user == null || context == null) return;

        //通话服务仍在运行时，恢复通话界面
        RtcEntity entity =  RTCStateManager.getInstance().getCurRTC();
        // Restores the call screen only when a call is recorded, RTCService is still running, and
        // the call has a room id and at least one member.
        if(entity != null
                && isServiceRunning(context, RTCService.class.getName())
                && !IMStringUtils.isNullOrEmpty(entity.roomid)
                && entity.members != null
                && entity.members.size()>0){
            if(entity.type == 1){//一对一打电话
                Intent intent = new Intent(context,RTCActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if(entity.type == 2){//多人通话
                Intent intent = new Intent(context,RTCMultiActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if(entity.type == 3){//视频聊天
                Intent intent = new Intent(context,RTCVideoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Scans running services for one whose class name and package both match this app. It returns
     * false for an empty or null list; if an exception is caught, it returns the match state
     * reached so far.
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {

        boolean isRunning = false;
        try{
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Since Android 8.0 the platform lists only the caller's own services, which still
            // covers this app's RTCService.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
            if(serviceList != null && serviceList.size() > 0){
                for (int i = 0; i < serviceList.size(); i++) {
                    if (serviceList.get(i).service.getClassName().equals(
                            ServiceName)) {
                        if(context.getPackageName().equals(
                                serviceList.get(i).service.getPackageName())){
                            isRunning = true;
                            break;
                        }
                    }
                }
                serviceList.clear();
            }else{
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return isRunning;

    }

    @Override
    public RTCUser getUser() {
        return user;
    }
}
