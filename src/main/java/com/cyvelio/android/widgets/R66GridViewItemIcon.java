package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The square background behind a grid cell's icon: half the size of the grid's cells (the parent size that the grid
 * adapter sets for all cells).
 */
public class R66GridViewItemIcon extends RelativeLayout {
	private static int parentSize;

	public R66GridViewItemIcon(Context context) {
		super(context);
	}

	public R66GridViewItemIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setParentSize(int size) {
		parentSize = size;
	}

	public static int getParentSize() {
		return parentSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (parentSize > 0) {
			int side = MeasureSpec.makeMeasureSpec(parentSize / 2, MeasureSpec.EXACTLY);
			super.onMeasure(side, side);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
