/*
 * Sends a stored text value to a TextChangeNotifiable 100 ms after start() is called. The text is
 * read only when the run fires, so setCharSequence can still replace it until then.
 */
package com.cyvelio.android.mvc;

import com.cyvelio.android.app.GEMApplication;

class TextChangeNotifier implements Runnable {
	private TextChangeNotifiable notifiable;
	private CharSequence charSequence;

	TextChangeNotifier(CharSequence charSequence, TextChangeNotifiable notifiable) {
		this.charSequence = charSequence;
		this.notifiable = notifiable;
	}

	public void setCharSequence(CharSequence charSequence) {
		this.charSequence = charSequence;
	}

	@Override
	public void run() {
		notifiable.notifyTextChanged(charSequence);
	}
	
	public void start() {
		// Each call posts a separate run on the application's UI handler.
		GEMApplication.getInstance().getUIHandler().postDelayed(this, 100L);
	}
}
