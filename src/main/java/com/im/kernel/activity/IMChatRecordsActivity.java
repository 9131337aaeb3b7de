/*
 * Shows a conversation's history in four swipeable pages (all messages, images, files, links),
 * with a RecyclerView tab strip kept in step with the ViewPager2 both ways. onCreate reads the
 * conversation from intent extras and derives userKey, which every page is created with. A search
 * keyword arriving over EventBus is stored in search and read only when a page fragment is
 * created, so pages built earlier keep their old keyword. The EventBus registration in onCreate is
 * undone in onDestroy.
 */
package com.im.kernel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.im.core.common.ChatInit;
import com.im.core.entity.ChatBusinessInfo;
import com.im.core.entity.Contacts;
import com.im.core.entity.IMChat;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.IMChatRecordsPageAdapter;
import com.im.kernel.adapter.IMChatRecordsPageControllerAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.IMEvent;
import com.im.kernel.fragment.ChatRecordsAllFragment;
import com.im.kernel.fragment.ChatRecordsFileFragment;
import com.im.kernel.fragment.ChatRecordsLinkFragment;
import com.im.kernel.fragment.ChatRecordsMediaFragment;
import com.im.kernel.utils.IMUtils;
import com.im.kernel.widget.IMAutoCloseKeyboardLayout;
import com.zalnelia.app.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 聊天记录中转页
 * 包含四个fragment
 * 1. 全部
 * 2. 图片
 * 3. 文件
 * 4. 链接
 */

public class IMChatRecordsActivity extends BaseFragmentActivity {
    private static final String[] titles = new String[]{"消息记录", "图片", "文件", "链接"};
    /**
     * Derived from titles, so the page count and the tab strip always have the same length.
     */
    private static final int pagecount = titles.length;

    private RecyclerView rv_pageController;
    private ViewPager2 vp_records;
    private IMChatRecordsPageControllerAdapter controllerAdapter;
    private IMChatRecordsPageAdapter adapter;

    private String chat_type;//会话类型
    private String groupid;//群组id
    private Contacts from;//消息来自哪个联系人
    private IMChat chat;//当前聊天消息
    private ChatBusinessInfo businessInfo;//业务信息
    private String userKey;

    //fragment
    private IMChatRecordsPageAdapter.Callback adapterCallback = new IMChatRecordsPageAdapter.Callback() {
        @Override
        public int pageCount() {
            return pagecount;
        }

        @Override
        public long getItemId(int position) {
            // Each page's position serves as its stable id, so the four fragments keep their
            // identity across adapter updates.
            return position;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0://消息记录
                    // A group conversation is opened by group id, a one-to-one conversation by the
                    // contact looked up in onCreate.
                    if (!IMStringUtils.isNullOrEmpty(groupid)) {
                        return ChatRecordsAllFragment.newInstance(groupid, userKey, businessInfo, search);
                    } else {
                        return ChatRecordsAllFragment.newInstance(from, userKey, businessInfo, search);
                    }
                case 1:
                    return ChatRecordsMediaFragment.newInstance(userKey);
                case 2:
                    return ChatRecordsFileFragment.newInstance(userKey, search);
                case 3:
                    return ChatRecordsLinkFragment.newInstance(userKey, search);
                // Any position outside 0 to 3 falls back to the all-messages page, the same as
                // position 0.
                default:
                    if (!IMStringUtils.isNullOrEmpty(groupid)) {
                        return ChatRecordsAllFragment.newInstance(groupid, userKey, businessInfo, search);
                    } else {
                        return ChatRecordsAllFragment.newInstance(from, userKey, businessInfo, search);
                    }
            }
        }
    };

    //分页控制器
    private IMChatRecordsPageControllerAdapter.Callback controllerCallback = new IMChatRecordsPageControllerAdapter.Callback() {
        @Override
        public void onClick(int position) {
            int pos = 0;
            // A position outside the page range is clamped to the first page, so the strip and the
            // pager never point to a missing page.
            if (position >= 0 && position < pagecount) {
                pos = position;
            }
            controllerAdapter.setSelection(pos);
            controllerAdapter.notifyDataSetChanged();
            // Moving the pager also fires pageChangeCallback, which sets the same selection again.
            vp_records.setCurrentItem(pos);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setView(R.layout.im_activity_chat_records);
        this.setTitle("聊天记录");
        chat_type = getIntent().getStringExtra("chat_type");
        groupid = getIntent().getStringExtra("groupid");
        String from_userid = getIntent().getStringExtra("from");
        // Looked up from the local contacts database. It is used only for one-to-one conversations
        // when no group id is given.
        from = ChatManager.getInstance().getContactsDbManager().queryUserInfo(from_userid);
        chat = (IMChat) getIntent().getSerializableExtra("chat");
        businessInfo = (ChatBusinessInfo) getIntent().getSerializableExtra("businessinfo");
        int page = getIntent().getIntExtra("page", 0);

        // Checked in order: the key stored on the passed message wins, then a group key, then a
        // business-scoped key, then a plain contact key.
        if (chat != null && !IMStringUtils.isNullOrEmpty(chat.user_key)) {
            userKey = chat.user_key;
        } else if (!IMStringUtils.isNullOrEmpty(groupid)) {
            // For example, user "me" in group "g1" gives "me_g1chat_". With business id "b9" and
            // contact "u2", the business branch gives "me_b9_u2chat_".
            userKey = ChatInit.getImusername() + "_" + groupid + "chat_";
        } else if (businessInfo != null && !IMStringUtils.isNullOrEmpty(businessInfo.businessId) && !IMStringUtils.isNullOrEmpty(businessInfo.businessType)) {
            userKey = ChatInit.getImusername() + "_" + businessInfo.businessId + "_" + from_userid + "chat_";
        } else {
            userKey = ChatInit.getImusername() + "_" + from_userid + "chat_";
        }

        rv_pageController = (RecyclerView) findViewById(R.id.rv_pageController);
        vp_records = (ViewPager2) findViewById(R.id.vp_records);

        //适配pager2
        adapter = new IMChatRecordsPageAdapter(this, adapterCallback);
        vp_records.setAdapter(adapter);
        //page切换监听
        vp_records.registerOnPageChangeCallback(pageChangeCallback);

        controllerAdapter = new IMChatRecordsPageControllerAdapter(titles, controllerCallback);
        rv_pageController.setAdapter(controllerAdapter);

        EventBus.getDefault().register(this);
        // Only pages 1 to 3 need moving, because page 0 is already shown by default. The jump is
        // made without animation.
        if (page > 0 && page < titles.length) {
            controllerAdapter.setSelection(page);
            controllerAdapter.notifyDataSetChanged();
            vp_records.setCurrentItem(page, false);
        }

        //键盘自动收起控件
        IMAutoCloseKeyboardLayout auto_close_keyboard_layout = (IMAutoCloseKeyboardLayout) findViewById(R.id.ackl_record);
        auto_close_keyboard_layout.setListener(closeKeyboardListener);
    }

    //键盘收起监听
    private IMAutoCloseKeyboardLayout.CloseKeyboardListener closeKeyboardListener = new IMAutoCloseKeyboardLayout.CloseKeyboardListener() {
        @Override
        public void closeKeyBoard() {
            // Skipped while the activity is finishing, so the keyboard is not touched after the
            // screen is closing.
            if (!IMChatRecordsActivity.this.isFinishing()) {
                IMUtils.hideSoftKeyBoard(IMChatRecordsActivity.this);
            }
        }
    };

    private String search = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordsSearchKeywordEvent(IMEvent.RecordsSearchKeywordEvent keywordEvent) {
        // Delivered on the main thread. It changes only the field, so the keyword reaches a page
        // only when that fragment is next created.
        search = keywordEvent.keyword;
    }

    //page切换监听
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Keeps the tab strip highlight in step when the user swipes between pages.
            controllerAdapter.setSelection(position);
            controllerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
