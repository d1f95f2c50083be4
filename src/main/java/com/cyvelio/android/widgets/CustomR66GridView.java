/*
 * Sizes a grid from screen fractions, derives a square item size from the grid width and the
 * column count, then forces both the layout size and the measured size to fit whole cells. init
 * runs updateView first so that newGridSize and itemSize exist before the layout params and column
 * width use them. invalidate reruns init and pushes the new item size into the adapter, which must
 * be a SimpleGridAdapter. A landscape grid, one that is wider than it is tall, doubles the stored
 * column count.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

public class CustomR66GridView extends GridView {

	private boolean isPortrait = true;
	private int[] newGridSize;
	private int itemSize;
	private int columnsCount = 1;

	/**
	 * Field initializers run before the constructor bodies, so both paddings are set before init
	 * uses them.
	 */
	int sPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_grid_view_spacing);
	int mPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
	private Context context;

	public CustomR66GridView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CustomR66GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CustomR66GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

		updateView();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
				.getLayoutParams();

		if (layoutParams == null) {
			layoutParams = new RelativeLayout.LayoutParams(
					newGridSize[0], newGridSize[1]);

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			layoutParams.width = newGridSize[0];
			layoutParams.height = newGridSize[1];
		}

		this.setLayoutParams(layoutParams);

		this.setHorizontalSpacing(sPadding);
		this.setVerticalSpacing(sPadding);
		this.setColumnWidth(itemSize);

		this.setPadding(mPadding, mPadding, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		// Once updateView has run, the computed grid size replaces whatever size the parent
		// offered.
		if (newGridSize != null && newGridSize.length == 2) {
			width = newGridSize[0];
			height = newGridSize[1];
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void invalidate() {
		init();
		if (getAdapter() != null) {
			((SimpleGridAdapter) getAdapter()).setItemSize(itemSize);
		}

		super.invalidate();
	}

	private void onOrientationChanged() {
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Only stores the count; it reaches GridView through updateView's super.setNumColumns the
		// next time init runs.
		this.columnsCount = numColumns;
	}

	private int[] getGridSize() {
		float w = getResources().getFraction(
				R.fraction.r66_grid_view_width, 1, 1);
		float h = getResources().getFraction(
				R.fraction.r66_grid_view_height, 1, 1);

		int[] screenSize = UIUtils.getScreenSize();

		int width = (int) (screenSize[0] * w);
		int height = (int) (screenSize[1] * h);

		return new int[] { width, height };
	}

	private int getColumnsCount() {
		// For example, 3 stored columns give 3 in portrait and 6 in landscape.
		return isPortrait ? columnsCount : columnsCount * 2;
	}

	private void updateView() {
		int[] gridSize = getGridSize();
		boolean portraitOrientation = gridSize[0] < gridSize[1];

		if (isPortrait != portraitOrientation) {
			onOrientationChanged();
			isPortrait = portraitOrientation;
		}

		itemSize = getItemSize(gridSize[0], getColumnsCount());
		// Rows are the number of whole items that fit in the grid height.
		int rows = gridSize[1] / itemSize;

		newGridSize = new int[2];
		newGridSize[0] = getNewSize(getColumnsCount());
		newGridSize[1] = getNewSize(rows);

		super.setNumColumns(getColumnsCount());
	}

	private int getItemSize(int gridWidth, int columnsCount) {
		// For example, width 1000, sPadding 10, 4 columns, mPadding 20 and margin 15 give
		// 1000-40-20-30 = 910, which is 227 per item.
		int desiredWidth = gridWidth - sPadding * columnsCount - mPadding
				- UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginMedium) * 2;
		return desiredWidth / columnsCount;
	}

	private int getNewSize(int count) {
		// With itemSize 227, sPadding 10 and mPadding 20, 4 columns need (227+10)*4+10+20 = 978
		// pixels.
		return (itemSize + sPadding) * count + sPadding + mPadding;
	}

	public int getItemSize() {
		return itemSize;
	}
}
