/*
 * Gives every RecyclerView item the same spacing on all four sides, with widthSpace on the left
 * and right and heightSpace on the top and bottom.
 */
package com.solvivo.app.zalnelia.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

	int m_widthSpace, m_heightSpace;

	/*
	 * 此方法决定了item的offset
	 */
	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state)
	{
		super.getItemOffsets(rect, view, recyclerView, state);
		// Each item gets its own inset, so the gap between two neighbours is twice the given
		// value.
		rect.left = m_widthSpace;
		rect.right = m_widthSpace;
		rect.bottom = m_heightSpace;
		rect.top = m_heightSpace;
		
	}
	
	public SpaceItemDecoration(int widthSpace, int heightSpace){
		m_widthSpace = widthSpace;
		m_heightSpace = heightSpace;
	}
}
