/*
 * Builds the emoji page of the expression panel: a grid of all emoji, an optional row of recently
 * used emoji, and a delete button. Both grids get the same callback, so taps on either go to the
 * host. The delete button reads the host's edit text through getEditContent, trims one bracketed
 * token or one character, and hands the result back through onEmojiEdit. The recent row is read
 * from the expression database each time initView runs.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.core.entity.ExpressionEntity;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.adapter.IMEmojiAdapter;
import com.im.kernel.adapter.IMEmojiRecentAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class IMExpressionPageEmoji extends RelativeLayout {
	ArrayList<ExpressionEntity> emoji_info;
	IMExpressionView.CallBack callBack;

	public IMExpressionPageEmoji(Context context, ArrayList<ExpressionEntity> emoji_info, IMExpressionView.CallBack callBack) {
		super(context);
		this.emoji_info = emoji_info;
		this.callBack = callBack;
		initView();
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.im_expression_viewpager_item_emoji, this);
		RecyclerView expressionsView = (RecyclerView) findViewById(R.id.rv_expressions);
		RecyclerView expressionsViewRecent = (RecyclerView) findViewById(R.id.rv_recent_expressions);
		View btn_delete = findViewById(R.id.btn_delete);
		View ll_recent_use = findViewById(R.id.ll_recent_use);
		// The delete button's background comes from the current skin, not from the layout.
		btn_delete.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().expressionsDeletBtnBgResId());
		expressionsView.setHasFixedSize(true);
		expressionsView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Adds 25 pixels above and below every cell.
				outRect.set(0, 25, 0, 25);
			}
		});

		// With 28 spans and each item taking 4, each row holds 7 emoji (28 / 4 = 7).
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 28);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 4;
			}
		});
		expressionsView.setLayoutManager(layoutManager);
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteEmojiText();
			}
		});
		btn_delete.setVisibility(View.VISIBLE);
		expressionsView.setAdapter(new IMEmojiAdapter(callBack, emoji_info));
		// When this list is empty, the whole recent section is hidden and its grid never gets a
		// layout manager or adapter.
		ArrayList<ExpressionEntity> emoji_recent= ChatManager.getInstance().getExpressionDbManager().getRecentUsedEmoji();
		if(emoji_recent.size()== 0)
			ll_recent_use.setVisibility(View.GONE);
		else {
			ll_recent_use.setVisibility(View.VISIBLE);
			expressionsViewRecent.setHasFixedSize(true);
			expressionsViewRecent.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					outRect.set(0, 25, 0, 25);
				}
			});
			// Uses the same seven-per-row grid as the main list, so recent and full emoji line up
			// in columns.
			GridLayoutManager layoutManager2 = new GridLayoutManager(getContext(), 28);
			layoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return 4;
				}
			});
			expressionsViewRecent.setLayoutManager(layoutManager2);
			expressionsViewRecent.setAdapter(new IMEmojiRecentAdapter(callBack, emoji_recent));
		}
	}

	/**
	 * Deletes backward. If the text ends with "]", it removes the whole token back through the
	 * nearest "["; otherwise it removes one character. Null or empty text skips the callback
	 * entirely.
	 */
	private void deleteEmojiText() {
		String text = callBack.getEditContent();
		if (!IMStringUtils.isNullOrEmpty(text)) {
			if (text.endsWith("]")) {
				String tempText = text;
				boolean found = false;
				// Each pass drops one character. For example, "hi[smile]" shrinks until it is
				// "hi[", and the result is "hi". The loop runs at most text.length() passes, so
				// tempText only shrinks to empty and never further.
				for (int i = 0; i < text.length(); i++) {
					tempText = tempText.substring(0, tempText.length() - 1);
					if (tempText.endsWith("[")) {
						text = tempText.substring(0, tempText.length() - 1);
						found = true;
						break;
					}
				}
				// no matching "[": remove just the trailing "]"
				if (!found)
					text = text.substring(0, text.length() - 1);
			} else {
				if (!"".equals(text))
					text = text.substring(0, text.length() - 1);
				else
					text = "";
			}
			// The host gets the new text even when it is now "", for example after "[x]" is
			// removed whole.
			callBack.onEmojiEdit(text);
		}
	}
}
