/*
 * Callback that receives the text held by a TextChangeNotifier when its delayed run fires.
 */
package com.cyvelio.android.mvc;

interface TextChangeNotifiable {
	void notifyTextChanged(CharSequence s);
}
