/*
 * Builds the GIF page of the expression panel: a single grid of expressions, four per row. The
 * delete button from the item layout is skinned but hidden. Taps are handled by
 * IMExpressionAdapter, which gets the callback passed in at construction.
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
import com.im.kernel.adapter.IMExpressionAdapter;
import com.im.kernel.comment.manage.ChatManager;
import com.zalnelia.app.R;

import java.util.ArrayList;

public class IMExpressionPageGif extends RelativeLayout {
	ArrayList<ExpressionEntity> emoji_info;
	IMExpressionView.CallBack callBack;

	public IMExpressionPageGif(Context context, ArrayList<ExpressionEntity> emoji_info, IMExpressionView.CallBack callBack) {
		super(context);
		this.emoji_info = emoji_info;
		this.callBack = callBack;
		initView();
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.im_expression_viewpager_item, this);
		RecyclerView expressionsView = (RecyclerView) findViewById(R.id.rv_expressions);
		View btn_delete = findViewById(R.id.btn_delete);
		// The skin background is still set even though the button is hidden further down.
		btn_delete.setBackgroundResource(ChatManager.getInstance().getSkin().getSkinUniversal().expressionsDeletBtnBgResId());

		expressionsView.setHasFixedSize(true);
		expressionsView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Adds 25 pixels of space above and below every cell.
				outRect.set(0, 25, 0, 25);
			}
		});

		// With 28 spans and each item taking 7, each row holds four items (28 / 7 = 4), against
		// seven on the emoji page.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 28);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 7;
			}
		});
		expressionsView.setLayoutManager(layoutManager);
		// The button is hidden here, while the emoji page shows it.
		btn_delete.setVisibility(View.GONE);
		expressionsView.setAdapter(new IMExpressionAdapter(emoji_info, callBack));

	}
}
