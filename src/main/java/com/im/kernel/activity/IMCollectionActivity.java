/*
 * Shows the user's saved favorites as a paged list and lets each one be sent into a chat or
 * deleted. onCreate reads the "type" and "chat" extras, wires the adapter and loading listener to
 * the shared list, then loads the first page. getCollections fetches pages of 20 from the shared
 * offset, which a refresh resets to 0, each loaded page advances and each successful delete lowers
 * by one. A tap opens a forwarding dialog whose negative button hands the chosen entity back to
 * the caller through setResult, and a long press asks before deleting that item on the server and
 * then locally.
 */
package com.im.kernel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.im.core.entity.CollectionEntity;
import com.im.core.entity.CollectionResult;
import com.im.core.entity.Contacts;
import com.im.core.entity.GroupInfo;
import com.im.core.entity.IMChat;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.kernel.adapter.IMCollectionAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.TransmitContact;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.utils.Tools;
import com.im.kernel.widget.ChatCustomDialog;
import com.im.kernel.widget.IMNoDataView;
import com.im.kernel.widget.IMTransmitToSomeoneDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zalnelia.app.R;

import java.util.ArrayList;

/**
 * 收藏的列表
 */
public class IMCollectionActivity extends BaseActivity {
    IMNoDataView              im_nodata;
    XRecyclerView             xrv_collection;
    IMCollectionAdapter       adapter;

    /**来源*/
    int        type            = TYPE_MANAGER;
    /*** 来源于管理  */
    public static final int TYPE_MANAGER = 2;
    /*** 来源于发送  */
    public static final int TYPE_SEND = 1;
    
    /**
     * Chat taken from the "chat" extra; getTransmitContact turns it into the target shown in the
     * send dialog.
     */
    IMChat     returnChat;
    /**
     * Count of favorites already loaded, sent as the paging offset of the next request. Example:
     * after two full pages it is 40; deleting one item makes it 39, so the next page starts at the
     * server's item 39 and the item that moved up is not skipped.
     */
    int        offset          = 0;
    ArrayList<CollectionEntity> list = new ArrayList<CollectionEntity>();
    /**
     * A tap starts the send flow and a long press starts the delete flow, with the index the item
     * has in list.
     */
    IMCollectionAdapter.OnItemTouchListener onItemTouchListener = new IMCollectionAdapter.OnItemTouchListener() {
        public void onClick(CollectionEntity res) {
            sendMessageConfirm(res);
        }

        public void onLongClick(CollectionEntity res, int index) {
            deleteConfirm(res, index);
        }
    };
    /**
     * Refresh sets offset to 0 so the reply replaces the list, while load more keeps offset so the
     * reply is appended.
     */
    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        
        @Override
        public void onRefresh() {
            offset = 0;
            getCollections();
        }
        
        @Override
        public void onLoadMore() {
            getCollections();
        }
    };

    /**
     * 启动收藏列表页面
     */
    public static void start(Context mContext) {
        IMUtils.startActivityWithAnim(mContext, new Intent(mContext, IMCollectionActivity.class));
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.im_activity_collection);
        // Without a "type" extra the page opens in manager mode.
        type = getIntent().getIntExtra("type", TYPE_MANAGER);
        returnChat = (IMChat) getIntent().getSerializableExtra("chat");
        if (type == TYPE_MANAGER) {
            setTitle("我的收藏");
        } else {
            setTitle("发送收藏");
        }

        im_nodata = (IMNoDataView) findViewById(R.id.im_nodata);
        xrv_collection = (XRecyclerView) findViewById(R.id.xrv_collection);
        xrv_collection.setLimitNumberToCallLoadMore(2);
        // The adapter is given this same list, so every change below is shown by editing list and
        // then calling notifyDataSetChanged; the flag tells the adapter whether it is in manager
        // mode.
        adapter = new IMCollectionAdapter(list, onItemTouchListener, type == TYPE_MANAGER);
        xrv_collection.setAdapter(adapter);
        xrv_collection.setPullRefreshEnabled(true);
        xrv_collection.setLoadingMoreProgressStyle(4);
        xrv_collection.setLoadingListener(loadingListener);

        offset = 0;
        getCollections();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (xrv_collection != null) {
            //提前销毁列表
            xrv_collection.destroy();
            xrv_collection = null;
        }
    }

    /**
     *     获取收藏
     */
    private void getCollections() {
        // The page size 20 here must match the short-page check in onNext, or load more would stop
        // early or keep firing.
        IMBaseLoader.observe(IMLoader.getFavorites(offset, 20), this).subscribe(new IMBaseObserver<CollectionResult>() {
            
            @Override
            public void onNext(CollectionResult collectionResult) {
                super.onNext(collectionResult);
                // Only a reply with ret_code 1 and at least one result counts as a page; null, a
                // failure code or an empty result all take the else branch.
                if (collectionResult != null && collectionResult.ret_code ==1 && collectionResult.data != null && collectionResult.data.result != null && collectionResult.data.result.size()>0) {
                    //设置状态
                    im_nodata.setVisibility(View.GONE);
                    //添加数据
                    if (offset == 0) {
                        list.clear();
                    }
                    offset += collectionResult.data.result.size();
                    list.addAll(collectionResult.data.result);
                    adapter.notifyDataSetChanged();
                    // A short page marks the end. Example: at offset 40 a reply of 13 items moves
                    // offset to 53 and turns load more off; a reply of exactly 20 leaves it on,
                    // and a following empty reply then turns it off in the else branch.
                    if (collectionResult.data.result.size()<20) {
                        xrv_collection.setLoadingMoreEnabled(false);
                    }else{
                        xrv_collection.setLoadingMoreEnabled(true);
                    }
                   //关闭刷新
                    xrv_collection.loadMoreComplete();
                    xrv_collection.refreshComplete();
                }else{ //没有数据的时候，显示无数据视图
                    // An empty reply only clears the list and shows the no-data view on a first
                    // load; on a later page the loaded items stay and load more is just switched
                    // off.
                    if (offset == 0) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        im_nodata.setVisibility(View.VISIBLE);
                    }
                    xrv_collection.setLoadingMoreEnabled(false);
                    //关闭加载更多或下拉刷新等刷新动作
                    xrv_collection.loadMoreComplete();
                    xrv_collection.refreshComplete();
                }
            }
            
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors follow the same rule as an empty reply: only a first load shows the
                // no-data view.
                if (offset == 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    im_nodata.setVisibility(View.VISIBLE);
                }
                xrv_collection.setLoadingMoreEnabled(false);
                //关闭加载更多或下拉刷新等刷新动作
                xrv_collection.loadMoreComplete();
                xrv_collection.refreshComplete();
            }
        });
    }

    /**
     *  发送确认
     */
    private void sendMessageConfirm(final CollectionEntity res) {
        // The message is built from the favorite and the target from returnChat.
        Dialog shareDialog = new IMTransmitToSomeoneDialog(res.toChat(), getTransmitContact(returnChat), new IMTransmitToSomeoneDialog.OnClickedListener() {

            @Override
            public void onPositiveClicked() {
            }

            // The entity is returned under "collection" with RESULT_OK and the page closes, so the
            // calling screen sends it.
            @Override
            public void onNegativeClicked() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("collection", res);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }).createDialog(this);
        // The dialog can only be closed through its own buttons.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show();
    }

    /**
     * 删除确认
     * @param res
     */
    private void deleteConfirm(final CollectionEntity res ,final int position) {
        ChatCustomDialog deleteConfirmDialog = new ChatCustomDialog(mContext, "", "确认删除?", "取消", "确认");
        deleteConfirmDialog.setDialogClickListener(new ChatCustomDialog.OnCustomDialogClickListener() {

            @Override
            public void onLeftClick(ChatCustomDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRightClick(ChatCustomDialog dialog) {
                // The delete runs only when the callback receives the dialog.
                if (dialog != null) {
                    deleteCollection(res ,position);
                    dialog.dismiss();
                }
            }
        });
        deleteConfirmDialog.show();
    }

    /**
     * 删除收藏
     */
    private void deleteCollection(CollectionEntity res, final int position) {
        // The favorite is deleted on the server by id; list and offset change only after ret_code
        // 1.
        IMBaseLoader.observe(IMLoader.deleteFavorites(res.id), this).subscribe(new IMBaseObserver<SimpleResultEntity>() {
            
            @Override
            public void onNext(SimpleResultEntity simpleResultEntity) {
                super.onNext(simpleResultEntity);
                if (simpleResultEntity != null && simpleResultEntity.ret_code == 1) {
                    //删除成功
                    IMUtils.showToast("删除成功");
                    // position is the index captured at the long press.
                    list.remove(position);
                    if (offset > 0) {
                        offset--;
                    }
                    adapter.notifyDataSetChanged();
                    // Once the last item is gone, the list is hidden and the no-data view shown.
                    if (list.size() == 0) {
                        xrv_collection.setVisibility(View.GONE);
                        im_nodata.setVisibility(View.VISIBLE);
                    }
                }else{
                    IMUtils.showToast("请求失败");
                }
            }
            
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                IMUtils.showToast("请求失败");
            }
        });
    }

    /**
     * Group chats are keyed by groupid and get name, picture and member count from the local
     * contacts database; other chats use chat.form and get nickname, remark name and avatar. When
     * the database has no record, only the id is filled in.
     */
    private TransmitContact getTransmitContact(IMChat chat) {
        TransmitContact transmitContact = new TransmitContact();
        if (Tools.isGroupChat(chat)) {
            GroupInfo groupInfo = ChatManager.getInstance().getContactsDbManager().queryGroupInfo(chat.groupid);
            transmitContact.houseid = chat.groupid;
            if (groupInfo != null) {
                transmitContact.groupMemberCount = groupInfo.count;
                transmitContact.nickname = groupInfo.groupname;
                transmitContact.logourl = groupInfo.pic;
            }
        } else {
            Contacts contacts = ChatManager.getInstance().getContactsDbManager().queryUserInfo(chat.form);
            transmitContact.imusername = chat.form;
            if (contacts != null) {
                transmitContact.nickname = contacts.nickname;
                transmitContact.remarkname = contacts.remarkname;
                transmitContact.logourl = contacts.avatar;
            }
        }
        return transmitContact;
    }

}
