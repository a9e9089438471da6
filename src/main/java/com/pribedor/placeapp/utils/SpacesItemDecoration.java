package com.pribedor.placeapp.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Half the space on every side of each item, so neighbours end up one space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
	private int mSpace;

	public SpacesItemDecoration(int space) {
		mSpace = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Integer division: space 5 gives 2 per side, so neighbours sit 4 apart and the outer
		// edges get 2.
		outRect.set(mSpace / 2, mSpace / 2, mSpace / 2, mSpace / 2);
	}
}
