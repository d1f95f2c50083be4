/*
 * Shows a voucher entry screen with four four-character fields and a continue button for an engine
 * view, fetching the title, button label and any preset code through VoucherViewData. Typing moves
 * focus ahead once a field holds four characters. Delete in an empty field steps back and removes
 * the previous field's last character, and both directions are mirrored for right-to-left scripts.
 * Pressing the button or the Done action joins the four fields and sends the result to the engine.
 * The activity registers itself with its VoucherViewData and the activity stack on creation and
 * undoes both in onDestroy, where the engine is also told the view closed.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.UIUtils;

public class VoucherActivity extends R66GenericActivity implements View.OnClickListener {

	private VoucherViewData data;
	private Button btnContinue;
	private EditText voucherCode1;
	private EditText voucherCode2;
	private EditText voucherCode3;
	private EditText voucherCode4;

	/**
	 * Preset code split into NR_OF_FIELDS parts; stays null unless a preset code of exactly the
	 * full length exists.
	 */
	private String[] iVoucherCode;
	private static final int NR_OF_CHARS = 4;
	private static final int NR_OF_FIELDS = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		R66Application appContext = R66Application.getInstance();
		// Returning here leaves data and all views unset, which is why onDestroy checks data for
		// null.
		if (!appContext.isEngineInitialized()) {
			return;
		}
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		initData(extras);

		super.setContentView(R.layout.vouchercode_view);
		setTitle(data.getTitle());
		voucherCode1 = (EditText) findViewById(R.id.voucher_code1);		
		voucherCode2 = (EditText) findViewById(R.id.voucher_code2);
		voucherCode3 = (EditText) findViewById(R.id.voucher_code3);
		voucherCode4 = (EditText) findViewById(R.id.voucher_code4);
		btnContinue = (Button) findViewById(R.id.continue_button);
		
		// The second voucher text is hidden for every account type except the e-mail one, compared
		// by enum ordinal.
		int userAccountType = R66Application.getInstance().getIntPreferenceValue("magicearth.userAccount.type");	
		if (userAccountType != AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			TextView voucherTextView = (TextView)findViewById(R.id.voucher_text2);
			if (voucherTextView != null) {
				voucherTextView.setVisibility(View.GONE);
			}
		}
		//result will init the iVoucherCode[]
		getPresetVoucherCode();
		prepareViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		//after engine is initialized, check if a field is selected to adjust the layout
		setKeyboardVisibilityState(getCurrentFocus());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (data != null) {
			data.unregisterVoucherActivity(data.getViewId());
			data.notifyCloseView();
		}
		// Runs even when onCreate returned early.
		removeActivityFromStack(this);
	}
	
	//--------------------------------------------------------------
	// HANDLE CONFIGURATION CHANGE
	//--------------------------------------------------------------
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);      
        setKeyboardVisibilityState(getCurrentFocus(), newConfig);
    }
	
	private void initData(Bundle extras) {
		// Bundle.getLong yields 0 for a missing key; VoucherViewData.createView fills these same
		// extras keys.
		data = new VoucherViewData(extras.getLong("r66.viewId"));
		data.registerVoucherActivity(this);
		addActivityToStack(extras.getLong("r66.activityId"), this);
	}
	
	private void getPresetVoucherCode() {
		//check if the voucher code was preset
		String presetVoucherCode = data.getVoucherCode();
		// Only a code of exactly 16 characters is split, e.g. "1234567890ABCDEF" becomes "1234",
		// "5678", "90AB", "CDEF"; any other length leaves the fields empty.
		if (presetVoucherCode != null && presetVoucherCode.length() == (NR_OF_CHARS * NR_OF_FIELDS)) {
			iVoucherCode = new String[NR_OF_FIELDS];
			for (int i = 0; i < NR_OF_FIELDS; i++) {
				int startIndex = i * NR_OF_CHARS;
				int stopIndex = (i + 1) * NR_OF_CHARS;
				iVoucherCode[i] = presetVoucherCode.substring(startIndex, stopIndex);
			}
		}
	}
	
	private void prepareViews() {
		prepareButton();
		// One watcher and one key listener are shared by all four fields; they act on whichever
		// view has focus rather than on a fixed field.
		FocusTextWatcher focusTextWatcher = new FocusTextWatcher(NR_OF_CHARS);
		KeyListener keyListener = new KeyListener();
		prepareEditTextField(voucherCode1, focusTextWatcher, keyListener);
		prepareEditTextField(voucherCode2, focusTextWatcher, keyListener);
		prepareEditTextField(voucherCode3, focusTextWatcher, keyListener);
		prepareEditTextField(voucherCode4, focusTextWatcher, keyListener);
		// Each four-character setText also fires the watcher and moves focus forward, so the final
		// requestFocus is what leaves the cursor in the last field.
		if (iVoucherCode != null && iVoucherCode.length == NR_OF_FIELDS) {
			voucherCode1.setText(iVoucherCode[0]);
			voucherCode2.setText(iVoucherCode[1]);
			voucherCode3.setText(iVoucherCode[2]);
			voucherCode4.setText(iVoucherCode[3]);
			voucherCode4.requestFocus();
		} else {
			//put the focus on the first view
			voucherCode1.requestFocus();
		}
	}
	
	private void prepareButton() {
		btnContinue.setOnClickListener(this);
		btnContinue.setEnabled(true);
		btnContinue.setBackgroundResource(R.drawable.green_button_drawable);
		btnContinue.setText(data.getButtonLabel());
		btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigSimpleTextSize));
	}
	
	private void prepareEditTextField(EditText field, FocusTextWatcher focusTextWatcher, KeyListener keyListener) {
		field.addTextChangedListener(focusTextWatcher);
		setFieldImeOptions(field);
		field.setOnKeyListener(keyListener);
		field.setOnEditorActionListener(EAListener);

	}
	
	@Override
	public void setFieldImeOptions(EditText field) {
		int imeOptions = EditorInfo.IME_ACTION_NEXT;
		// Only the last field offers Done, which submits; the others offer Next.
		if (field.getId() == R.id.voucher_code4) {
			imeOptions = EditorInfo.IME_ACTION_DONE;
		}
		field.setImeOptions(imeOptions);
		super.setFieldImeOptions(field);	
	}

	@Override
	public void onClick(View v) {
		didPushSubmitButton();
	}
	
	private TextView.OnEditorActionListener EAListener = new TextView.OnEditorActionListener() {
		 @Override
		 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = true;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				didPushSubmitButton();
			} else if (actionId == EditorInfo.IME_ACTION_NEXT && !UIUtils.IS_LTR_SCRIPT) {
				View targetView = v.focusSearch(View.FOCUS_LEFT);
				if (targetView != null) {
					targetView.requestFocus();
				}
			} else {
				handled = false;
			}
			return handled;
		 }
	};
	
	private void didPushSubmitButton() {
		String voucherCode = getInputVoucherCode();
		data.didPushButton(voucherCode);
	}

	/**
	 * Joins the four field texts in order with no separator, whatever their lengths, e.g. "1234",
	 * "5678", "", "" gives "12345678".
	 */
	private String getInputVoucherCode() {
		StringBuilder vCode = new StringBuilder();
		vCode.append(voucherCode1.getText().toString()).append(voucherCode2.getText().toString()).append(
				voucherCode3.getText().toString()).append(voucherCode4.getText().toString());
		return vCode.toString();
	}
	
	private class KeyListener implements View.OnKeyListener {
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			// Only the key-down of Delete is handled, so each press acts once and not again on
			// key-up.
			if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
				if ((view instanceof EditText) == false) {
		    		return false;
				}
				String text = ((EditText)view).getText().toString();
				int length = text.length();
				// In an empty field, focus steps back and the previous field loses its last
				// character, e.g. "1234" becomes "123" with the cursor at 3; at three characters
				// the watcher does not jump forward again.
				if (length == 0) {
					View previousView = moveFocusBack();
					if (previousView != null && previousView instanceof EditText) {
						String textInPreviousView = ((EditText)previousView).getText().toString();
						if (textInPreviousView != null && textInPreviousView.length() > 0) {
							((EditText)previousView).setText(textInPreviousView.substring(0,textInPreviousView.length() - 1));
							((EditText)previousView).setSelection(textInPreviousView.length() - 1);
						}
					}
				}
			}
			// Always false, so the event still reaches the field's default key handling.
			return false;
		}
	};
	
	private class FocusTextWatcher implements TextWatcher {
		private int nrOfChars;
		
		private FocusTextWatcher(int nrOfChars) {
			this.nrOfChars = nrOfChars;
		}
		
		public void afterTextChanged(Editable Value) {
		}

		public void	beforeTextChanged (CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged (CharSequence s, int start, int before, int count) {					
			//count is actually the number of characters
			//before is actually the number of characters replaced
			if (isTimeToGoNext(s, start, before, count)) {
				moveFocusNext();
			}
		}
		
		/**
		 * Moves on whenever a change leaves the field at exactly nrOfChars characters, whether by
		 * typing, pasting or setText.
		 */
		private boolean isTimeToGoNext(CharSequence s, int start, int before, int count) {
			return s.length() == nrOfChars;		
		}
		
		/**
		 * True only when the field is empty and the change inserted no characters.
		 */
		private boolean isTimeToGoBack(CharSequence s, int start, int before, int count) {
			return s.length() == 0 && count == 0;
		}
	};
	
	/**
	 * Forward is right in left-to-right scripts and left otherwise; returns null when nothing has
	 * focus or no focusable view lies that way.
	 */
	private View moveFocusNext() {
		View focusedView = getCurrentFocus();
		View nextFocusedView = null;
		if (focusedView != null) {
			if (UIUtils.IS_LTR_SCRIPT) {
				nextFocusedView = focusedView.focusSearch(View.FOCUS_RIGHT);
			} else {
				nextFocusedView = focusedView.focusSearch(View.FOCUS_LEFT);
			}
			if (nextFocusedView != null) {
				nextFocusedView.requestFocus();			
			}
		}
		return nextFocusedView;
	}
	
	/**
	 * Mirror of moveFocusNext, searching in the opposite direction.
	 */
	private View moveFocusBack() {
		View focusedView = getCurrentFocus();
		View previousFocusedView = null;
		if (focusedView != null) {
			if (UIUtils.IS_LTR_SCRIPT) {
				previousFocusedView = focusedView.focusSearch(View.FOCUS_LEFT);
			} else {
				previousFocusedView = focusedView.focusSearch(View.FOCUS_RIGHT);
			}
			if (previousFocusedView != null) {
				previousFocusedView.requestFocus();			
			}
		}	
		return previousFocusedView;
	}
	
}
