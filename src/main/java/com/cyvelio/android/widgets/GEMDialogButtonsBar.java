/*
 * Horizontal bar of dialog buttons that inserts a vertical divider between neighbouring children
 * added through addView(View). Other addView overloads, which XML inflation uses, add children
 * without dividers.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvelio.android.R;
import com.cyvelio.android.util.UIUtils;

public class GEMDialogButtonsBar extends LinearLayout
{
	private Context context;

	public GEMDialogButtonsBar(Context context)
	{
		super(context);
		this.context = context;
	}

	public GEMDialogButtonsBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void addView(View child)
	{
		// Example: adding three buttons yields button, divider, button, divider, button, so five
		// children in all.
		if (getChildCount() > 0)
		{
			super.addView(getDividerView());
		}
		super.addView(child);
	}

	private View getDividerView()
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.generic_divider_vertical, null);
		LayoutParams layoutParams = new LayoutParams(UIUtils.getSizeInPixels(1),
				LayoutParams.MATCH_PARENT);

		view.setLayoutParams(layoutParams);
		return view;
	}
}
