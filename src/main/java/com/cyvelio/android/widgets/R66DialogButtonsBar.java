/*
 * Places a full-height vertical divider before every child added through addView(View), except the
 * first, so buttons get separators only between them. Each divider is inflated fresh from the
 * shared layout, with a width from UIUtils.getSizeInPixels(1). The other addView overloads add no
 * divider.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

public class R66DialogButtonsBar extends LinearLayout {

	private Context context;

	public R66DialogButtonsBar(Context context) {
		super(context);
		this.context = context;
	}

	public R66DialogButtonsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void addView(View child) {
		if (getChildCount() > 0)
			super.addView(getDividerView());
		super.addView(child);
	}

	private View getDividerView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout params set below decide its size.
		View divider = inflater.inflate(R.layout.generic_divider_vertical, 
				null);
		android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				UIUtils.getSizeInPixels(1), LinearLayout.LayoutParams.MATCH_PARENT);
		divider.setLayoutParams(params);
		return divider;
	}
}
