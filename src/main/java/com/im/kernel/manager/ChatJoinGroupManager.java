/*
 * Wraps the IMGroupController join and pre-search calls for one group id fixed at construction and
 * turns their results into two small listener interfaces. join reports success or failure together
 * with the group id. searchGroup reports whether the user's role in the group is positive, along
 * with the group info.
 */
package com.im.kernel.manager;

import android.content.Context;

import com.im.core.api.controller.IMGroupController;
import com.im.core.entity.GroupInfo;
import com.im.core.interfaces.IMResultCallBack;

/**
 * 进群搜索
 */
public class ChatJoinGroupManager {


    String groupid;
    Context context;

    public ChatJoinGroupManager(Context context,String groupid){
        this.context = context;
        this.groupid = groupid;
    }
    public void join(final JoinGroupListener listener){
        // A null listener is allowed for join; the result is then dropped.
        IMGroupController.joinGroup(groupid, new IMResultCallBack<String>() {
            @Override
            public void onSucceed(String data) {
                if(listener!=null){
                    listener.succeed(groupid);
                }
            }

            @Override
            public void onFailed(String error) {

                if(listener!=null){
                    listener.failed(groupid,error);
                }
            }
        });
    }

    public void searchGroup(final GroupInfoListener listener){
        IMGroupController.preSearchGroup(groupid, new IMResultCallBack<GroupInfo>() {
            @Override
            public void onSucceed(GroupInfo data) {

                // Any failure to parse data.role leaves role at 0, which reads as not in the
                // group; a role of "2" reports true, and "0" or a non-number reports false.
                int role = 0;
                try{
                    role = Integer.valueOf(data.role);
                }catch (Exception e){

                }
                listener.succeed(role>0?true:false,data);
            }

            @Override
            public void onFailed(String error) {
                listener.failed(groupid);
            }
        });
    }


    /**
     * 群信息
     */
    public interface  GroupInfoListener{
        /**
         * 判断是否在群内
         */
        void succeed(boolean isInGroup,GroupInfo groupInfo);
        void failed(String groupid);
    }

    /**
     * 加入群
     */
    public interface  JoinGroupListener{
        void succeed(String groupid);
        void failed(String groupid,String error);
    }
}
