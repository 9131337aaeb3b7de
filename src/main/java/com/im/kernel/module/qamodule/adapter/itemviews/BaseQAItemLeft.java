/*
 * A LinearLayout that, when built, inflates the left-side QA text item layout into itself and
 * keeps the context and inflater for subclasses.
 */
package com.im.kernel.module.qamodule.adapter.itemviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalnelia.app.R;

public class BaseQAItemLeft extends LinearLayout {
	protected Context context;
	protected LayoutInflater inflater;

	public BaseQAItemLeft(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.module_qa_item_text_left, this, true);
	}
}
