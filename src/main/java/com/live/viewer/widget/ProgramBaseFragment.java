/*
 * Base fragment holding a scroll callback, an enabled flag and a label for subclasses.
 */
package com.live.viewer.widget;

import com.zalnelia.app.base.main.BaseFragment;
import com.live.viewer.widget.stickylistview.StickScrollListener;

public class ProgramBaseFragment extends BaseFragment {
	protected StickScrollListener callback;
	protected boolean enabled = true;
	private String label;

	public String getLabel() {
		return label;
	}

	public void setCallback(StickScrollListener callback) {
		this.callback = callback;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int position;

	public void setPosition(int position) {
	}

	@Override
	public void onDetach() {
		// Cleared before detaching, so the fragment drops its listener.
		callback = null;
		super.onDetach();
	}

}
