/*
 * Shows modal dialogs described by a GenericDialogData and tracked by a long id in a static map.
 * createDialog builds an instance, registers it and hands it to GenericViewsManager on the UI
 * thread. closeDialog removes it, tells its data the dialog closed and dismisses it. getDialog
 * turns the data into a Dialog: a spinner when a busy indicator is wanted, otherwise an alert with
 * three, two or one buttons, or null for other counts. Button presses, checkbox changes and
 * back-key releases are reported back through the same data object.
 */
package com.R66.android.mvc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.app.R66DialogIds;
import com.R66.android.engine.CommonUIDialogRequest;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class GenericDialog extends CommonUIDialogRequest{
	/**
	 * Keyed by the id given to createDialog, not the id the base class receives. A repeated id
	 * replaces the earlier entry, and only closeDialog removes entries.
	 */
	private static Map<Long, GenericDialog> genericDialogs = new HashMap<Long, GenericDialog>();
	
	private GenericDialogData data;
	private Dialog dialog; 
	
	public GenericDialog(GenericDialogData dialogData) {
		// The base class gets a freshly generated id, separate from any map key used by
		// createDialog.
		super(R66DialogIds.generateId());
		data = dialogData;
	}
	
	/**
	 * Compares the current thread with the UI handler's looper thread. Off the UI thread the
	 * display is posted; on it, the display runs before this method returns.
	 */
	private static void createDialog(long dialogId) {
		final GenericDialog dialog = new GenericDialog(new GenericDialogData(dialogId));
		genericDialogs.put(dialogId, dialog);
		Runnable runnable = new Runnable() {
			public void run() {
				GenericViewsManager.getInstance().display(dialog);
			}
		};
		
		Handler uiHandler = (Handler)R66Application.getInstance().getUIHandler();
		//if the current thread is not the UI thread
		if (Thread.currentThread().getId() != uiHandler.getLooper().getThread().getId()) 
			uiHandler.post(runnable);
		else
			runnable.run();//immediately run call
	}
	
	private static void closeDialog(long dialogId) {
		// Removing first means a second close for the same id, or a close for an unknown id,
		// returns here without effect.
		final GenericDialog dialog = genericDialogs.remove(dialogId);
		if (dialog == null) return;
		
		Runnable runnable = new Runnable() {
			public void run() {
				if (dialog.data != null)
					dialog.data.jniNotifyClosedDialog();
				
				dialog.dismiss();
			}
		};
		
		Handler uiHandler = (Handler)R66Application.getInstance().getUIHandler();
		//if the current thread is not the UI thread
		if (Thread.currentThread().getId() != uiHandler.getLooper().getThread().getId()) 
			uiHandler.post(runnable);
		else
			runnable.run();//immediately run call
		
	}
	
	/**
	 * The null check makes repeated calls harmless, and clearing the field drops the reference to
	 * the dismissed dialog.
	 */
	public void dismiss() {
		if ( dialog != null ) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * A busy indicator wins over any button count. Without one, the count must be 1, 2 or 3;
	 * otherwise, or when data is null, null is returned and nothing is stored.
	 */
	@Override
	protected Dialog getDialog(Activity activity) {
		
		if (data == null)
			return null;
		
		// The dark theme is chosen when night colors are set; the progress dialog below is built
		// on the activity and does not use this wrapper.
		boolean nightMode = ThemeManager.areNightColorsSet();
		//set the theme that we like, light or dark
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, nightMode ? R.style.Theme_R66_Dark : R.style.Theme_R66_Light);
		
		if (data.hasBusyIndicator()) {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(UIUtils.getLargeResizedText(data.getMessage()));
			pDialog.setTitle(UIUtils.getLargeResizedText(data.getTitle()));
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			dialog = pDialog;
			return dialog;
		} else if ( data.getButtonsCount() == 3) {
			String title, message;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
			title = data.getTitle();
			message = data.getMessage();
			// Title and message must be non-null because their length is read; an empty title
			// leaves the dialog untitled.
			if (title.length() > 0) 
				builder.setTitle(UIUtils.getLargeResizedText(title));
			
			LayoutInflater inflater = activity.getLayoutInflater();
	    	View layout = inflater.inflate(R.layout.custom_dialog_view, null);
	    	if (message.length() > 0) {
	    		
	    		// White message text is forced only when night mode is on and the API level is
	    		// above 13.
	    		if (Build.VERSION.SDK_INT > 13 && nightMode )
	    			((TextView)layout.findViewById(R.id.custom_dialog_message)).setTextColor(Color.WHITE);
	    		
	    		((TextView)layout.findViewById(R.id.custom_dialog_message)).setText(message);
	    	}
	    	else 
	    		((TextView)layout.findViewById(R.id.custom_dialog_message)).setVisibility(View.GONE);
	    	
	    	Button btnConfirmation1 = (Button)layout.findViewById(R.id.custom_dialog_btnConfirmation1);
	    	Button btnConfirmation2 = (Button)layout.findViewById(R.id.custom_dialog_btnConfirmation2);
	    	Button btnCancelation = (Button)layout.findViewById(R.id.custom_dialog_btnCancelation);
	    	btnConfirmation1.setText(data.getButtonLabel(0));
	    	btnConfirmation2.setText(data.getButtonLabel(1));
	    	btnCancelation.setText(data.getButtonLabel(2));
	    	
	    	builder.setView(layout);
	    	// Listeners are attached after create because each one needs the AlertDialog to
	    	// dismiss it. Labels and reported indices both run 0, 1, 2 across the three buttons.
	    	final AlertDialog alertDialog = builder.create();
	    	setGenericDialogButtonClickListener(btnConfirmation1, 0, alertDialog);
	    	setGenericDialogButtonClickListener(btnConfirmation2, 1, alertDialog);
	    	setGenericDialogButtonClickListener(btnCancelation, 2, alertDialog);
	    	alertDialog.setCancelable(false);
	    	dialog = alertDialog;
	    	dialog.setOnKeyListener(dialogKeyListener);
	    	return dialog;
		} else if (data.getButtonsCount() == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
			String title = data.getTitle();
			String message = data.getMessage();
			if (title.length() > 0) 
				builder.setTitle(UIUtils.getLargeResizedText(title));
			
			if (data.hasCheckBox()) {
				// With a checkbox, a null activity makes getDialog return null. If the layout or
				// any of its three views is missing, no custom view is set and the message is not
				// shown at all.
				if (activity == null) return null;
				LayoutInflater inflater = activity.getLayoutInflater();
				View layout = inflater.inflate(R.layout.custom_dialog_checkbox_view, null);
				if (layout != null) {
					TextView tvMessage = (TextView) layout.findViewById(R.id.tosMessage);
					TextView tvCheckBoxText = (TextView) layout.findViewById(R.id.tosCheckBoxText);
					CheckBox checkBox = (CheckBox) layout.findViewById(R.id.tosCheckBox);
					if (tvMessage != null && tvCheckBoxText != null && checkBox != null) {
						setGenericDialogCheckBoxStateListener(checkBox);
						checkBox.setChecked(data.isCheckBoxChecked());
						tvCheckBoxText.setText(Html.fromHtml(UIUtils.getLargeResizedText(data.getCheckBoxText()).toString()));
						// Touching the label toggles the checkbox because no activity is passed.
						// The box starts from the data's state, and changes go back through its
						// listener.
						setOnTouchListener(tvCheckBoxText, checkBox, null);
						
						if (message.length() > 0) {
							if (Build.VERSION.SDK_INT > 13 && nightMode )
								tvMessage.setTextColor(Color.WHITE);
							
							tvMessage.setText(Html.fromHtml(UIUtils.getLargeResizedText(message).toString()));
							tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
							// Links in the message open through the activity; touches elsewhere on
							// the message are consumed without effect.
							setOnTouchListener(tvMessage,null, activity);
						} else {
			    			tvMessage.setVisibility(View.GONE);
			    		}
						builder.setView(layout);
					}
				}
			} else if ( message.length() > 0)
				builder.setMessage(UIUtils.getLargeResizedText(message));
			
			// The positive button reports index 0 and the negative button index 1, each then
			// dismissing the dialog.
			builder.setPositiveButton(UIUtils.getXLargeResizedText(data.getButtonLabel(0)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					data.notifyButtonPressed(0);
					dialog.dismiss();
				}
			}).setNegativeButton(UIUtils.getXLargeResizedText(data.getButtonLabel(1)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					data.notifyButtonPressed(1);
					dialog.dismiss();
				}
			}).setCancelable(false);
			
			dialog = builder.create();
			dialog.setOnKeyListener(dialogKeyListener);
			return dialog;
		} else if (data.getButtonsCount() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
			String title = data.getTitle();
			String message = data.getMessage();
			
			if (title.length() > 0) 
				builder.setTitle(UIUtils.getLargeResizedText(title));
			
			if (message.length() > 0)
				builder.setMessage(UIUtils.getLargeResizedText(message));
			
			builder.setNegativeButton(UIUtils.getXLargeResizedText(data.getButtonLabel(0)), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					data.notifyButtonPressed(0);
					dialog.dismiss();
				}
			}).setCancelable(false);
			
			dialog = builder.create();
			dialog.setOnKeyListener(dialogKeyListener);
			return dialog;
		} else 
			return null;
	}
	
	/**
	 * The press is reported only when data is present, but the dialog is dismissed either way.
	 */
	private void setGenericDialogButtonClickListener(Button button,final int buttonIndex,final AlertDialog alertDialog) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( data != null )
					data.notifyButtonPressed(buttonIndex);
				alertDialog.dismiss();
			}
		});
	}
	
	private void setGenericDialogCheckBoxStateListener(CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (data != null)
					data.notifyCheckBoxStateChanged(isChecked);
			}
		});
	}
	
	/**
	 * Finds the character under the touch. If it has a URLSpan and an activity was given, the URL is
	 * opened on ACTION_UP and true consumes the event; without an activity false lets default
	 * handling continue. Otherwise true consumes the event and,
	 * with a checkbox, ACTION_UP toggles it. The text must be Spanned.
	 */
	private void setOnTouchListener(final TextView textView, final CheckBox checkBox, final Activity activity) {
		textView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				CharSequence textViewString = textView.getText();
				int charOffset;
				// API 14 and later use the framework's offset lookup; older versions use the
				// helper below, which returns -1 when the text has no layout yet.
				if (Build.VERSION.SDK_INT >= 14)
					charOffset = textView.getOffsetForPosition(event.getX(),event.getY());
				else
					charOffset = getOffsetForPosition(textView,event.getX(),event.getY());
				
				// With start and end both at the touched offset, only spans covering that
				// character are found, and the first match wins.
				URLSpan[] urls = ((Spanned) textViewString).getSpans(charOffset, charOffset,URLSpan.class);
				if (urls.length > 0) {
					String url = urls[0].getURL();
					if (activity != null) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							//If protocol part is missing from URL, append http
							if (!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;
							
							Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							activity.startActivity(intent);
						}
						return true;
					}
					return false;
				}
				
				// Down shows the label as pressed, up flips the checkbox and clears it, and any
				// other action, such as a move or cancel, only clears it.
				if (checkBox != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						textView.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
						checkBox.setChecked(!checkBox.isChecked());
						textView.setPressed(false);
						break;
					default:
						textView.setPressed(false);
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Maps a touch to a character by finding the line from y, then the offset within that line
	 * from x; -1 means the text has no layout yet.
	 */
	public int getOffsetForPosition(TextView textView, float x, float y) {
		if (textView == null || textView.getLayout() == null)
			return -1;
		final int line = getLineAtCoordinate(textView, y);
		return getOffsetAtCoordinate(textView, line, x);
	}
	
	private int getOffsetAtCoordinate(TextView textView, int line, float x) {
		if (textView == null)
			return 0;
		x = convertToLocalHorizontalCoordinate(textView, x);
		return textView.getLayout().getOffsetForHorizontal(line, x);
	}
	
	/**
	 * Subtracts the left padding, clamps into the text area and adds the horizontal scroll. For
	 * example, with width 200, total paddings 10 and 10 and no scroll, x 5 gives 0 and x 250 gives
	 * 189.
	 */
	private float convertToLocalHorizontalCoordinate(TextView textView, float x) {
		if (textView == null)
			return 0.0F;
		x -= textView.getTotalPaddingLeft();
		// Clamp the position to inside of the view.
		x = Math.max(0.0F, x);
		x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, x);
		x += textView.getScrollX();
		return x;
	}
	
	/**
	 * Applies the same clamping on the vertical axis with top and bottom padding and vertical
	 * scroll, then the layout picks the line containing that y.
	 */
	private int getLineAtCoordinate(TextView textView, float y) {
		if (textView == null)
			return 0;
		y -= textView.getTotalPaddingTop();
		// Clamp the position to inside of the view.
		y = Math.max(0.0F, y);
		y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, y);
		y += textView.getScrollY();
		return textView.getLayout().getLineForVertical((int) y);
	}
	
	/**
	 * Only the release of the back key is forwarded, and the data's answer decides whether the
	 * event is consumed. Every other key, and the back press itself, returns false for default
	 * handling.
	 */
	DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			if (data != null) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
					return data.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
			}
			
			return false;
		}
	};
	
}
