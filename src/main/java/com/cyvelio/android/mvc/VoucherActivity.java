/*
 * Screen for entering a voucher code of 16 characters split across four 4-character fields.
 * onCreate registers the screen with VoucherViewData and the shared activity stack, inflates the
 * layout, and prefills the fields when the engine supplies a code of exactly that length. Typing
 * the fourth character moves focus to the next field, and delete on an empty field steps back and
 * trims the previous one. The Continue button or the Done action joins the four fields and sends
 * the result to the engine. onDestroy undoes the registrations.
 */
package com.cyvelio.android.mvc;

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

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

public class VoucherActivity extends GEMGenericActivity implements View.OnClickListener {

	/**
	 * NR_OF_CHARS times NR_OF_FIELDS gives the 16 characters a preset code must have.
	 */
	private static final int NR_OF_CHARS = 4;
	private static final int NR_OF_FIELDS = 4;
	/**
	 * Stays null when the engine was not initialized in onCreate; onDestroy checks this.
	 */
	private VoucherViewData iData;
	private EditText iVoucherCode1 , iVoucherCode2, iVoucherCode3, iVoucherCode4;
	private Button btnContinue;
	/**
	 * Stays null unless the engine's preset code has exactly 16 characters.
	 */
	private String[] iVoucherCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here skips the layout, so the fields and iData stay unset.
		if ((!GEMApplication.getInstance ().isEngineInitialized())) {
			return;
		}

		Bundle extras = getIntent().getExtras();
		initData(extras);

		// setTitle and findViewById follow setContentView because the views exist only after
		// inflation.
		super.setContentView(R.layout.vouchercode_view);
		
		setTitle(iData.getTitle());
		
		iVoucherCode1 = (EditText) findViewById(R.id.voucher_code1);
		iVoucherCode2 = (EditText) findViewById(R.id.voucher_code2);
		iVoucherCode3 = (EditText) findViewById(R.id.voucher_code3);
		iVoucherCode4 = (EditText) findViewById(R.id.voucher_code4);

		btnContinue = (Button) findViewById(R.id.continue_button);

		// The second text line is hidden unless the stored account type is the Email type.
		if(GEMApplication.getInstance().getIntPreferenceValue("magicearth.userAccount.type") != AppUtils.SocialNetworkType.ESNTEmail.ordinal()){
			TextView voucherText2 = (TextView)findViewById(R.id.voucher_text2);
			if(voucherText2 != null)
				voucherText2.setVisibility(View.GONE);
		}
		// Must run before prepareViews, which reads iVoucherCode.
		getPresetVoucherCode();

		prepareViews();
	}

	@Override
	public void onResume () {
		super.onResume();
		setKeyboardVisibilityState(getCurrentFocus());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(iData!=null){
			// The id passed equals the key registerVoucherActivity used, so this entry is the one
			// removed.
			iData.unregisterVoucherActivity(iData.getViewId());
			// The engine is told of the close only when the inherited notifyCloseView() returns
			// true.
			if(notifyCloseView()){
				iData.notifyCloseView();
			}
		}
		removeActivityFromStack(this);
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setKeyboardVisibilityState(getCurrentFocus(), newConfig);
	}

	/**
	 * Expects non-null extras; a missing id reads as 0.
	 */
	private void initData(Bundle extras) {
		// Android part of the voucher code data
		iData = new VoucherViewData(extras.getLong("r66.viewId"));
		// register the view
		iData.registerVoucherActivity(this);
		// MMP part of the voucher code data
		addActivityToStack(extras.getLong("r66.activityId"), this);
	}

    private void getPresetVoucherCode() {
        String voucherCode = iData.getVoucherCode();
        
        // Example: "ABCD1234EFGH5678" splits into "ABCD", "1234", "EFGH" and "5678"; a code of 15
        // or 17 characters leaves no preset.
        if ((voucherCode == null) || (voucherCode.length() != (NR_OF_CHARS * NR_OF_FIELDS))) {
            return;
        }

        iVoucherCode = new String[NR_OF_FIELDS];
        for (int index = 0; index < NR_OF_FIELDS; index++) {
            iVoucherCode[index] = voucherCode.substring(index *  NR_OF_CHARS, (index + 1) * NR_OF_CHARS);
        }
    }
	
	private void prepareViews() {
		prepareButton();
		// One watcher and one key listener serve all four fields; both act on the current focus,
		// not on a particular field.
		FocusTextWatcher ftw = new FocusTextWatcher(NR_OF_CHARS);
		KeyListener kw = new KeyListener();
		prepareEditTextField(iVoucherCode1, ftw, kw);
		prepareEditTextField(iVoucherCode2, ftw, kw);
		prepareEditTextField(iVoucherCode3, ftw, kw);
		prepareEditTextField(iVoucherCode4, ftw, kw);
		// Each setText fires the shared watcher with four characters and moves focus forward, so
		// the requestFocus below fixes the final cursor position.
		if (iVoucherCode != null && iVoucherCode.length == NR_OF_FIELDS){
			iVoucherCode1.setText(iVoucherCode[0]);
			iVoucherCode2.setText(iVoucherCode[1]);
			iVoucherCode3.setText(iVoucherCode[2]);
			iVoucherCode4.setText(iVoucherCode[3]);
			iVoucherCode4.requestFocus();   //Set cursor in last field 4
		} else {
			iVoucherCode1.requestFocus();   //Set cursor in first field
		}
	}
	
	private void prepareButton() {
		btnContinue.setOnClickListener(this);
		btnContinue.setEnabled(true);
		btnContinue.setBackgroundResource(R.drawable.green_button_drawable);
		btnContinue.setText(iData.getButtonLabel());
		btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigSimpleTextSize));
	}
	
	private void prepareEditTextField(EditText editText, FocusTextWatcher ftw, KeyListener kw) {
		editText.addTextChangedListener(ftw);
		setFieldImeOptions(editText);
		editText.setOnKeyListener(kw);
		editText.setOnEditorActionListener(EAListener);
	}

	@Override
	public void setFieldImeOptions(final EditText field) {
		// Only the last field shows Done, which EAListener turns into a submit; the others show
		// Next.
		if (field.getId() != R.id.voucher_code4) {
			field.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		} else {
			field.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		super.setFieldImeOptions(field);
	}

	@Override
	public void onClick(View v) {
		didPushSubmitButton();
	}

	private void didPushSubmitButton() {
		String inputVocherCode = getInputVoucherCode();
		iData.didPushButton(inputVocherCode);
	}
	
	private String getInputVoucherCode() {
		// Field lengths are not checked, so empty or short fields give a string shorter than 16.
		return iVoucherCode1.getText().toString() + iVoucherCode2.getText().toString() + iVoucherCode3.getText().toString() + iVoucherCode4.getText().toString();
	}

	private View moveFocusNext() {
		View currentFocus = getCurrentFocus();
		View nextFocus = null;
		int moveByKeyCode = -1;
		if (currentFocus != null) {
			// In left-to-right scripts forward is FOCUS_RIGHT; in right-to-left scripts it is
			// FOCUS_LEFT. Returns null when no focused view or target exists.
			moveByKeyCode = UIUtils.IS_LTR_SCRIPT ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
			nextFocus = currentFocus.focusSearch(moveByKeyCode);
			if (nextFocus != null) {
				nextFocus.requestFocus();
			}
		}
		
		return nextFocus;
	}

	private View moveFocusBack() {
		View currentFocus = getCurrentFocus();
		View focusGained = null;
		int moveByKeyCode = -1;
		if (currentFocus != null) {
			// The mirror of moveFocusNext: backward is left in left-to-right scripts and right
			// otherwise.
			moveByKeyCode = UIUtils.IS_LTR_SCRIPT ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
			focusGained = currentFocus.focusSearch(moveByKeyCode);
			if (focusGained != null) {
				focusGained.requestFocus();
			}
		}
		
		return focusGained;
	}

	private class FocusTextWatcher implements TextWatcher {

		private int iNrOfChars;
		
		private FocusTextWatcher(int nrOfChars) {
			iNrOfChars = nrOfChars;
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (isTimeToGoNext(s, start, before, count)) {
				moveFocusNext();
			}
		}
		
		private boolean isTimeToGoNext(CharSequence s, int start, int before, int count) {
			// Only the field's total length counts; typing a fourth character or pasting four both
			// move focus on.
			return s.length() == iNrOfChars;
		}

		@SuppressWarnings("unused")
		private boolean isTimeToGoBack(CharSequence s, int start, int before, int count) {
			return s.length() == 0 && count == 0;
		}
		
	}
	
	private TextView.OnEditorActionListener EAListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent event) {
			// Check the pressed key.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
                didPushSubmitButton();
                return true;
                
			} else if (actionId == EditorInfo.IME_ACTION_NEXT && !UIUtils.IS_LTR_SCRIPT) {
				View next = textView.focusSearch(View.FOCUS_LEFT);
                if (next != null) {
                	next.requestFocus();
                }
				return true;
			}
			return false;
		}
	};
	
	private class KeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts on key down only. Example: delete in an empty second field moves focus to the
			// first, which holds "ABCD"; it becomes "ABC" with the cursor after the third
			// character.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && v instanceof EditText) {
				if (((EditText) v).getText().toString().length() == 0) {
					View focusGained = moveFocusBack();
					if (focusGained != null && focusGained instanceof EditText) {
						EditText editText = ((EditText) focusGained);
						String text = editText.getText().toString();
						if (text != null && text.length() > 0 ) {
							editText.setText(text.substring(0, text.length() - 1));
							// text.length() - 1 equals the new length, so the cursor lands at the
							// end.
							editText.setSelection(text.length() - 1);
						}
					}
				}
			}
			// Returning false lets the editor handle the key as well, which on an empty field has
			// nothing to delete.
			return false;
		}
	}

}
