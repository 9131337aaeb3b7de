/*
 * Builds a vertical header from ChatManager's UI configuration when it is constructed. It first
 * adds an optional custom header view and calls its initData. It then inflates one row per
 * configured ContactsHeaderItem, skipping null items and items with a non-positive icon id or
 * empty title. Each row's click calls that item's startActivity. Any exception while building is
 * caught and printed in the constructor, so rows added before the failure stay in place.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.api.view.ChatListCustomHeadView;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.entity.ContactsHeaderItem;
import com.im.kernel.utils.IMUtils;
import com.zalnelia.app.R;

public class AddressChatCustomerListHeader extends LinearLayout{
	protected LayoutInflater layoutInflater;
	protected Context mContext;
	
	public AddressChatCustomerListHeader(Context context) {
		super(context);
		this.mContext = context;
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(mContext);
		}
		// AbsListView layout params are the kind a list expects from its children, with full width
		// and height wrapping the rows.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(params);
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void init() throws Exception {
    	// Custom Header
    	ChatListCustomHeadView headItem = ChatManager.getInstance().getImuiConfigs().getContactsCustomHeaderItem();
    	if(headItem != null) {
    		addView(headItem.initView(getContext(), this));
    		headItem.initData();
    	}
    	
    	for(final ContactsHeaderItem item : ChatManager.getInstance().getImuiConfigs().getContactsHeaderItems()) {
    		if(item == null) {
    			continue;
    		}
    		
    		// Inflated with attachToRoot false, so the row takes this layout's params but is added
    		// only once initView accepts it.
    		View view = layoutInflater.inflate(R.layout.zxchat_chat_customer_list_header_item, this, false);
        	view = initView(view, item.iconResId, item.title);
        	if(view == null) {
        		continue;
        	}
        	
        	view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the item captured as final in this loop pass, so each row opens its own
					// item's activity.
					item.startActivity(mContext);
				}
			});
        	
        	addView(view);
    	}
    }
    
    private View initView(View view, int iconId, String title) {
		// A null return tells init to drop the row; an item with icon id 0 or a blank title is
		// skipped.
		if(iconId <= 0 || IMStringUtils.isNullOrEmpty(title)) {
			return null;
		}
		
		((ImageView) view.findViewById(R.id.zxchat_chat_customer_list_header_item_icon)).setImageBitmap(BitmapFactory.decodeResource(getResources(), iconId));
		((TextView) view.findViewById(R.id.zxchat_chat_customer_list_header_item_title)).setText(title);
		return view;
	}
    
    private void initListener(View view, final Class jumpActivity){
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,jumpActivity);
				IMUtils.startActivityWithAnim(mContext, intent);
			}
		});
	}
}
