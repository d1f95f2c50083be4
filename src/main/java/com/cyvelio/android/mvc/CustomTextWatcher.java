/*
 * Forwards edits of one address search field to SearchAddressData through a TextChangeNotifier.
 * The first change starts a notifier, and later changes only update its text. notifyTextChanged
 * sends the field ordinal and text, then clears the notifier so the next edit starts a new one.
 */
package com.cyvelio.android.mvc;

import android.text.Editable;
import android.text.TextWatcher;

class CustomTextWatcher implements TextWatcher, TextChangeNotifiable {
	
	private SearchAddressData data;
	private SearchAddressData.TAddressSearchField field;
	private TextChangeNotifier notifier;
	
	CustomTextWatcher(SearchAddressData data, SearchAddressData.TAddressSearchField field) {
		this.data = data;
		this.field = field;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void notifyTextChanged(CharSequence s) {
		if(data != null) {
			data.didChangeFieldValue(field.ordinal(), s.toString());
		}
		notifier = null;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A false shouldChangeText skips this one change; afterTextChanged sets the flag back to
		// true.
		if(data == null || !data.shouldChangeText()) {
			return ;
		}
		if(notifier != null) {
			notifier.setCharSequence(s);
		} else {
			notifier = new TextChangeNotifier(s, this);
			notifier.start();
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if(data != null) {
			data.setShouldChangeText(true);
		}
	}
}
