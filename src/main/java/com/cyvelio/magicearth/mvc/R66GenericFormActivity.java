/*
 * Form variant of the generic activity; its value-update hooks do nothing here, and it builds
 * action bar buttons from form data.
 */
package com.cyvelio.magicearth.mvc;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class R66GenericFormActivity extends R66GenericActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void didUpdateValue(int groupIndex, int rowIndex) {
	}

	public void didUpdateAllValues() {
	}

	/**
	 * Buttons are collected in a new LinearLayout, which is then handed to
	 * addTopButtonsToActionBar.
	 */
	protected void addButtonsToActionBar(GenericFormData genericFormData,
			View.OnClickListener onClickListener) {
		LinearLayout ll = new LinearLayout(this);
		addButtonsToActionBar(genericFormData, onClickListener, ll);
		addTopButtonsToActionBar(ll);
	}

	/**
	 * Does nothing for null form data. It makes one button per index, from 0 up to the count minus
	 * 1, and skips any null button. All buttons share one listener; each button is built with its
	 * own index.
	 */
	private void addButtonsToActionBar(GenericFormData genericFormData,
			View.OnClickListener onButtonClickListener, LinearLayout ll) {
		if (genericFormData == null || ll == null)
			return;
		int buttonsCount = genericFormData.getButtonsCount();

		for (int index = 0; index < buttonsCount; index++) {
			RelativeLayout button = getActionBarButton(
					genericFormData.getButtonLabel(index), index);
			if (button != null) {
				button.setOnClickListener(onButtonClickListener);
				ll.addView(button);
			}
		}
	}
}
