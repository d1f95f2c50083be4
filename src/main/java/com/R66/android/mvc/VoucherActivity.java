/*
 * Lets the user type a voucher code in four fields of four characters each and sends the joined
 * code to the engine. onCreate reads the view data from the intent extras and splits any preset
 * code into the fields. Every field is wired to one shared text watcher, key listener and editor
 * action listener. Filling a field moves focus on, and backspace in an empty field moves back and
 * deletes the previous field's last character. Focus direction follows the script direction, and
 * either the done action or the button submits the code.
 */
package com.R66.android.mvc;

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

import com.R66.android.R;
import com.R66.android.app.R66Application;
import com.R66.android.util.AppUtils;
import com.R66.android.util.UIUtils;

public class VoucherActivity extends R66GenericActivity implements View.OnClickListener {
	
	/**
	 * A preset code is used only when its length is exactly NR_OF_FIELDS times NR_OF_CHARS, which
	 * is 16.
	 */
	private static final int NR_OF_FIELDS=4; 
	private static final int NR_OF_CHARS  =4; 
	private String[] iVoucherCode;
	
	private VoucherViewData data;
	private EditText voucherCode1;
	private EditText voucherCode2;
	private EditText voucherCode3;
	private EditText voucherCode4;
	private Button btnContinue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		if(!R66Application.getInstance().isEngineInitialized())
			return;
		
		initData(getIntent().getExtras());
		
		super.setContentView(R.layout.vouchercode_view);
		setTitle(data.getTitle());
		
		voucherCode1 = (EditText) findViewById(R.id.voucher_code1);
		voucherCode2 = (EditText) findViewById(R.id.voucher_code2);
		voucherCode3 = (EditText) findViewById(R.id.voucher_code3);
		voucherCode4 = (EditText) findViewById(R.id.voucher_code4);

		btnContinue = (Button) findViewById(R.id.continue_button);

		// The second explanatory text is shown only for accounts whose stored type equals the
		// email network type's ordinal. If the view is missing, this step is skipped.
		if (R66Application.getInstance().getIntPreferenceValue("magicearth.userAccount.type") !=
				AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			TextView tv2 = (TextView)findViewById(R.id.voucher_text2);
			if (tv2 != null) {
				tv2.setVisibility(View.GONE);
			}
		}
		
		// Must run before prepareViews, which fills the fields from iVoucherCode.
		getPresetVoucherCode();
		prepareViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setKeyboardVisibilityState(getCurrentFocus());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (data != null) {
			// Unregisters unconditionally. The engine is told the view closed only when the
			// inherited notifyCloseView returns true.
			data.unregisterVoucherActivity(data.getViewId());
			if (notifyCloseView()) {
				data.notifyCloseView();
			}
		}
		removeActivityFromStack(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setKeyboardVisibilityState(getCurrentFocus(), newConfig);
	}
	
	private void initData(Bundle extras) {
		data = new VoucherViewData(extras.getLong("r66.viewId"));
		data.registerVoucherActivity(this);
		addActivityToStack(extras.getLong("r66.activityId"), this);
	}
	
	private void getPresetVoucherCode() {
		String voucherCode = data.getVoucherCode();
		if (voucherCode != null)
		{
			// For example "ABCDEFGHIJKLMNOP" becomes "ABCD", "EFGH", "IJKL", "MNOP". Any other
			// length leaves iVoucherCode null and the fields empty.
			if (voucherCode.length()==NR_OF_FIELDS*NR_OF_CHARS)
			{
				iVoucherCode=new String[NR_OF_FIELDS];
				for(int i=0;i<NR_OF_FIELDS;i++)
				{
					iVoucherCode[i]=voucherCode.substring(i*NR_OF_CHARS, (i+1)*NR_OF_CHARS);
				}
			}
		}
	}
	
	private TextView.OnEditorActionListener EAListener =
	    new TextView.OnEditorActionListener() {
	      @Override
	      public boolean onEditorAction(TextView v, int actionId,
	          KeyEvent event) {
	        // 6 is EditorInfo.IME_ACTION_DONE, which only the last field uses, and it submits; 5
	        // is IME_ACTION_NEXT.
	        if (actionId == 6) {
	        	didPushSubmitButton();
	          return true;
	        }
	        else if (actionId ==5) {
	        	if (UIUtils.IS_LTR_SCRIPT == false) { // right-to-left scripts: the next field lies to the left
	        		View nextV = v.focusSearch(View.FOCUS_LEFT);
	        		if (nextV != null) {
	        			nextV.requestFocus();
	        		}
		        	// Consumed so that the default next handling does not also move focus. In
		        	// left-to-right scripts the method falls through to false and the default
		        	// handling moves focus.
		        	return true;
	        	}
	        }
	        return false;
	      }
	    };
	    
  	private void prepareViews() {
  		prepareButton();
 		FocusTextWatcher fTextWatcher = new FocusTextWatcher(NR_OF_CHARS);
 		KeyListener kListener = new KeyListener();

 		prepareEditTextField(voucherCode1, fTextWatcher, kListener);
 		prepareEditTextField(voucherCode2, fTextWatcher, kListener);
 		prepareEditTextField(voucherCode3, fTextWatcher, kListener);
 		prepareEditTextField(voucherCode4, fTextWatcher, kListener);
 		
 		// The watchers are attached before setText, so each four-character preset fires
 		// onTextChanged and moves focus forward; the final requestFocus then puts focus on the
 		// last field regardless.
 		if (iVoucherCode != null && iVoucherCode.length==NR_OF_FIELDS)
 		{
 			voucherCode1.setText(iVoucherCode[0]);
 			voucherCode2.setText(iVoucherCode[1]);
 			voucherCode3.setText(iVoucherCode[2]);
 			voucherCode4.setText(iVoucherCode[3]);
 			voucherCode4.requestFocus();
 		}
 		else voucherCode1.requestFocus();
 	}
  	
  	private void prepareButton() {
		btnContinue.setOnClickListener(this);
		btnContinue.setEnabled(true);
		btnContinue.setBackgroundResource(R.drawable.green_button_drawable);
		btnContinue.setText(data.getButtonLabel());
		btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigSimpleTextSize));
	}

	private void prepareEditTextField(EditText field, FocusTextWatcher fTextWatcher, KeyListener kListener) {
		field.addTextChangedListener(fTextWatcher);
		setFieldImeOptions(field);
		field.setOnKeyListener(kListener);
		field.setOnEditorActionListener(EAListener);
	}

	@Override
	public void setFieldImeOptions(EditText field) {
		// The last field gets the done action and the others get next, matching the action ids
		// EAListener checks for.
		int resourceId = (field.getId() != R.id.voucher_code4)? EditorInfo.IME_ACTION_NEXT
				: EditorInfo.IME_ACTION_DONE;
		
		field.setImeOptions(resourceId);
		super.setFieldImeOptions(field);
	}

	@Override
	public void onClick(View v) {
		didPushSubmitButton();
	}

	private void didPushSubmitButton() {
		String voucherCode = getInputVoucherCode();
    	data.didPushButton(voucherCode);
	}

    /**
     * Joins the fields in order with no length check, so "ABCD", "EF", empty and empty give
     * "ABCDEF".
     */
    private String getInputVoucherCode() {
    	 return voucherCode1.getText().toString() + 
	    		voucherCode2.getText().toString() + 
	    		voucherCode3.getText().toString() +
	    		voucherCode4.getText().toString();
    }

    /**
     * Moves focus right in left-to-right scripts and left otherwise. Returns the newly focused
     * view, or null when nothing is focused or there is no neighbour.
     */
    private View moveFocusNext() {
		View focusedView = getCurrentFocus();
		View nextV=null;
		if (focusedView != null) {
			nextV = focusedView.focusSearch(UIUtils.IS_LTR_SCRIPT ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
			if (nextV != null) {
				nextV.requestFocus();
			}
		}
		return nextV;
	}

    private View moveFocusBack() {
		View focusedView = getCurrentFocus();
		View nextV=null;
		if (focusedView != null) {
			nextV = focusedView.focusSearch(UIUtils.IS_LTR_SCRIPT ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
			if (nextV != null) {
				nextV.requestFocus();
			}
		}
		return nextV;
	}

    /**
     * A single instance serves all four fields, and s is the text of whichever field changed.
     */
    private class FocusTextWatcher implements TextWatcher {
		private int nrOfChars;

		private FocusTextWatcher(int nrOfChars) {
			this.nrOfChars = nrOfChars;
		}

		@Override
		public void afterTextChanged(Editable s) {	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (this.isTimeToGoNext(s, start, before, count)) {
				moveFocusNext();
				return;
			}
		}

		private boolean isTimeToGoNext(CharSequence s, int start, int before,
				int count) {
			// True when the field holds exactly nrOfChars characters, for example right after the
			// fourth letter is typed.
			return s.length() == nrOfChars;
		}

		@SuppressWarnings("unused")
		private boolean isTimeToGoBack(CharSequence s, int start, int before, int count) {
			return (s.length() == 0 && count == 0);
		}

	}
	
    private class KeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on the key-down of delete in an empty field; fields that hold text are
			// left to normal editing.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && v instanceof EditText
					&& ((EditText)v).getText().toString().length() == 0) {
				View nextv = moveFocusBack();
				if (nextv != null && nextv instanceof EditText) {
					String text = ((EditText)nextv).getText().toString();
					if (text != null && text.length()>0) {
						// Drops the previous field's last character and puts the cursor at its
						// end, so "ABCD" becomes "ABC".
						text = text.substring(0,text.length()-1);
						((EditText)nextv).setText(text);
						((EditText)nextv).setSelection(text.length());
					}
				}
				// Returns false so the delete event is not consumed.
				return false;
			}
			return false;
		}

	}
}
