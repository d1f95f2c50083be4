/*
 * Base activity that ties the Android lifecycle to the native engine. It records which activity is
 * current and top in Native, registers each instance on the application's activity stack, and
 * sends the user to the map when the engine is not initialized or no SD card is present, except in
 * MainMapActivity. Managed dialogs are resolved first by a pluggable IDialogBuilder, then by a
 * pending CommonUIDialogRequest, then by built-in ids. The builder, progress control and pending
 * request survive configuration changes through the retained object array, which onCreate reads
 * back by position. Activity results, volume keys, feedback mail and memory reports are also
 * routed here.
 */
package com.cyvelio.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.R66ActionBarActivity;
import com.cyvelio.android.engine.CommonUIDialogRequest;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.R66Log;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.notifications.NotificationsWebViewActivity;
import com.cyvelio.android.search2.contacts.ContactsHelper;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.IDialogBuilder;
import com.cyvelio.android.util.UIUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Subclasses inherit the engine gating: when the engine is not initialized or the SD card is
 * missing, onCreate and onResume redirect to the map instead of the normal setup, unless the
 * instance is MainMapActivity itself.
 */
public class R66Activity extends R66ActionBarActivity implements
		R66ResultCodes, R66RequestCodes, IDlgProgressControl, IR66Activity {
	protected static final String TAG = "R66Activity";
	/**
	 * Casting 0x80000000L to int gives Integer.MIN_VALUE, -2147483648.
	 */
	public static final int NO_ACTIVITY_REQUEST_CODE = (int) 0x80000000L;
	/**
	 * Used as the contact-picker request code and, in onActivityResult, also as a result code that
	 * finishes this activity and passes PICK_CONTACT on to its caller.
	 */
	public final static int PICK_CONTACT = 100;

	public enum THardwareButton {
		EHBBack, EHBMenu, EHBSearch
	}

	/**
	 * The R66Activity that was on top when this one was created; onPause hands the top-activity
	 * slot back to it while it is still visible.
	 */
	private R66Activity m_parentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before this activity makes itself top in onResume, so it still holds the previous
		// activity.
		Activity act = Native.getTopActivity();
		if (act != null && act instanceof R66Activity)
			m_parentActivity = (R66Activity) act;

		// The normal path needs both an initialized engine and storage; MainMapActivity always
		// takes it so it can also run in launcher mode.
		if ((R66Application.getInstance().isEngineInitialized() && R66Application
				.isSdCardPresent()) || this instanceof MainMapActivity) {

			// A saved state carrying this key only runs super.onCreate and returns, skipping stack
			// registration and the retained objects.
			String key = "r66.egl.attribute";
			if (savedInstanceState != null
					&& savedInstanceState.containsKey(key)) {
				super.onCreate(savedInstanceState);
				return;
			}

			// in the launcher mode of the MainMapActivity engine will not be
			// initialized and will return from the method
			if (!R66Application.getInstance().isEngineInitialized()
					&& !(this instanceof MainMapActivity)) {
				R66Log.debug(this, "onCreate(): engine not initialized!");
				super.onCreate(savedInstanceState);
				return;
			}

			// define hardware buttons volume control.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			super.onCreate(savedInstanceState);
			// Registered only after super.onCreate; finish and onDestroy remove it again, so a
			// configuration change leaves the stack holding just the new instance.
			getR66Application().addActivityToStack(this);

			// Slots 0 to 2 match the array built in onRetainCustomNonConfigurationInstance; the
			// instanceof checks also skip null slots.
			Object[] objs = (Object[]) getLastCustomNonConfigurationInstance();
			if (objs != null) {
				if (objs[0] instanceof IDialogBuilder) {
					this.dlgBuilder = (IDialogBuilder) objs[0];
					// The retained builder was bound to the destroyed instance, so it is rebound
					// to this one.
					this.dlgBuilder.setActivity(this);
				}
				if (objs[1] instanceof DefaultDlgProgressControl) {
					this.dlgControl = (DefaultDlgProgressControl) objs[1];
				}
				if( objs[2] instanceof CommonUIDialogRequest )
				{
					this.commonUIResponseCallback = (CommonUIDialogRequest) objs[2];
				}
			}
		}
		else// engine not ready: show the map
		{
			super.onCreate(savedInstanceState);
			// Any other activity with no engine or storage is redirected to the map.
			MainMapActivity.showMap(R66Activity.this, false);
		}		
	}

	protected IDialogBuilder dlgBuilder;
	/**
	 * Replaced by the retained control in onCreate, so progress text and value outlive a rotation.
	 */
	private DefaultDlgProgressControl dlgControl = new DefaultDlgProgressControl();

	/**
	 * The pending engine dialog request; onCreateDialog builds its dialog when the requested id
	 * matches.
	 */
	private CommonUIDialogRequest commonUIResponseCallback;
	/**
	 * True while a location dialog is showing; set when it is created or prepared, cleared by its
	 * buttons and dismiss listeners.
	 */
	private boolean isShowingGPSDialog;
	protected void onResume() {
		super.onResume();
		m_bIsVisible = true;
		// if the engine is not ready, show the map instead
		if ((R66Application.getInstance().isEngineInitialized() && R66Application
				.isSdCardPresent()) || this instanceof MainMapActivity) {

			// Captured before setCurrentActivity: null means onStop of the last activity cleared
			// it, so this resume starts a new foreground cycle and later triggers ttsVoiceUpdated.
			boolean firstActivity = (Native.getCurrentActivity() == null);

			if (Native.getCurrentActivity() == null) {
				// new app cycle...
				Native.onEnterForeground();
			}

			Native.setCurrentActivity(this);

			boolean fullScreen;

			// A full-screen app always uses full-screen mode. Otherwise only MainMapActivity with
			// an initialized engine changes it, switching it off when currently full screen and
			// the engine shows the status bar in map view, and on when the engine hides it; other
			// activities leave it unchanged.
			if (!R66Application.getInstance().isFullScreenApp()) {
				if (this instanceof MainMapActivity) {
					if (R66Application.getInstance().isEngineInitialized()) {
						if (getFullScreenMode()
								&& Native.isStatusBarShownInMapView()) {
						
							fullScreen = false;
							R66Application.setFullScreenMode(fullScreen);
						} 
						else if (!Native.isStatusBarShownInMapView())
						{
							R66Application.setFullScreenMode(true);
						}
					}
				}
			} else {
				R66Application.setFullScreenMode(true);
			}
			
			// in the launcher mode of the MainMapActivity engine will not be
			// initialized and will return from the method
			if (!R66Application.getInstance().isEngineInitialized()
					&& !(this instanceof MainMapActivity)) {
				super.onResume();
				return;
			}

			R66Log.debug(this, "onResume");
			Native.setTopActivity(this);
			
			if (firstActivity) {
				Native.ttsVoiceUpdated();
			}
			
			// true reports foreground to the observers; onPause sends false.
			getR66Application().notifyLifeCycleObservers(true);
			// Queued common UI dialog and start-activity requests are handed to their handlers
			// once this activity is current.
			R66Application.getInstance().getCommonUiRequestHandler()
			.handleCommonUIRequestFromQueue();
			
			R66Application.getInstance().getCommonUIStartActivityHandler()
			.handleCommonUIStartActivityRequestFromQueue();
			
			NotificationsWebViewActivity.handlePending();
		}
		else{
			MainMapActivity.showMap(R66Activity.this, false);
		}
	}
	
	@Override
	protected void onStop() {
		// The application is told about the stop before the current activity is cleared.
		super.onStop();
		R66Application.onStopApp(this);
		// Cleared only if still this activity, because the next activity's onResume runs before
		// this onStop; clearing unconditionally would make that activity look like a new
		// foreground cycle.
		if (this == Native.getCurrentActivity()) {
			Native.setCurrentActivity(null);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		m_bIsVisible = false;
		// If the parent is no longer visible, top stays this activity until another one resumes.
		if (m_parentActivity != null && m_parentActivity.isVisible())
			Native.setTopActivity(m_parentActivity);
		getR66Application().notifyLifeCycleObservers(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isFinishing=true;
		// Removal happens here as well as in finish, covering destruction without finish such as a
		// configuration change.
		getR66Application().removeActivityFromStack(this);
	}

	/**
	 * Subclasses return an object to retain across a configuration change; it is stored in the
	 * last array slot and read back by getLastNonConfigurationSubClassInstance.
	 */
	protected Object onRetainNonConfigurationSubClassInstance() {
		return null;
	}

	/**
	 * Retains what onCreate reads back by position: the dialog builder, the progress control, the
	 * common UI request and, last, the subclass's object.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return new Object[] { dlgBuilder, dlgControl, commonUIResponseCallback, onRetainNonConfigurationSubClassInstance() };
	}
	
	/**
	 * Dispatches by request and result code. Contact picks need READ_CONTACTS: without it the
	 * result intent is parked and the permission requested with code 3. Request 1001 goes to the
	 * application's billing handler and returns early; any result code equal to PICK_CONTACT
	 * finishes this activity with that result; speech results go to the voice recognizer. All
	 * paths but billing reach the final super call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		R66Log.warn(this, "R66Activity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		if (requestCode == R66Activity.PICK_CONTACT
				&& resultCode == Activity.RESULT_OK) {

			if (checkPermission(Manifest.permission.READ_CONTACTS))
			{
				if (data != null) {
					Uri contactData = data.getData();
					if (contactData != null) {
						Cursor c = managedQuery(contactData, null, null, null, null);
						
						final Cursor c_final = c;

						// The cursor is handed to ContactsHelper in a task posted to the UI
						// handler, so it is handled after this callback returns.
						R66Application.getInstance().getUIHandler().post(new Runnable() {
							
							@Override
							public void run() {
								ContactsHelper.getInstance().contactSelected(R66Activity.this, c_final);								
							}
						});
					} else {// no contact was selected
						// An OK result without a contact URI is reported to the engine as a failed
						// contacts view.
						Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
					}
				}
			} else {
				// The intent is kept so the pick can be completed once the permission result
				// arrives.
				setPendingPickContactIntent(data); 
				requestPermission(Manifest.permission.READ_CONTACTS, 3);
			}
		} 
		else if (requestCode == 1001) {
			setProgressVisibilityState(false);
			((R66Application)getApplication()).handleBillingResponse(requestCode,resultCode,data);

			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		else if (resultCode == PICK_CONTACT) {
			setResult(PICK_CONTACT);
			finish();
		}
		else if (requestCode == REQUEST_SPEECH_INPUT) 
		{
			// voice recognizer result; check if user canceled it
			if (resultCode == RESULT_OK && data != null) {
				// Only an OK result with data is processed; a cancel stops the recognizer, and
				// other results are ignored.
				SoundManager.getInstance().getVoiceRecognizer().processResults(data);
			} else if (resultCode == RESULT_CANCELED) {
				SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();			
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Volume releases return true without reaching super; the presses are handled in
	 * dispatchKeyEvent.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// volume key releases are consumed here
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;

		default:
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}

	@Override
	public void finish() {
		// Setting the flag before super.finish makes safeShowDialog refuse dialogs from this point
		// on.
		isFinishing=true;
		getR66Application().removeActivityFromStack(this);
		super.finish();
	}

	private boolean m_bIsVisible = false;
	/**
	 * Backs the isFinishing override below, true after finish or onDestroy.
	 */
	private boolean isFinishing = false;

	public boolean isVisible() {
		return m_bIsVisible;
	}

	public boolean isFinishing() {
		return isFinishing;
	}

	/**
	 * Checks this class's own finishing flag before showing a managed dialog by id.
	 */
	public void safeShowDialog(int dialogId) {
		if (!isFinishing()) {
			showDialog(dialogId);
		}
	}

	public void setAllowNotifyObservers(boolean allow) {
		getR66Application().setAllowNotifyObservers(allow);
	}

	public R66Application getR66Application() {
		return (R66Application) this.getApplication();
	}

	/**
	 * The builder gets first pick in onCreateDialog and onPrepareDialog and is bound to this
	 * activity; null removes it.
	 */
	public void setDialogBuilder(IDialogBuilder dlgBuilder) {
		this.dlgBuilder = dlgBuilder;
		if (this.dlgBuilder != null) {
			this.dlgBuilder.setActivity(this);
		}
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		if (dlgBuilder != null) {
			dlgBuilder.onPrepareDialog(id, dialog);
		}
		Native.notifyWhenUiReadyForNextConfirmation(false);
		final boolean gpsDialog = (id == 137 || id == 138);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Native.notifyWhenUiReadyForNextConfirmation(true);
				if (gpsDialog)
					R66Activity.this.setShowingGPSDialog(false);
			}
		});

		switch (id) {
		
		// The message is reread from the static fields on every show, because a managed dialog is
		// created once and then reused.
		case R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG: { // engine error
			((AlertDialog) dialog).setMessage(UIUtils
					.getLargeResizedText(AppUtils.getEngineMessage(this,
							R66Activity.errComonUI, msgCommonUI)));
		}
			break;
			
		case R66DialogIds.DLG_ENABLE_POSITIONING:
		case R66DialogIds.DLG_ENABLE_GPS:
			setShowingGPSDialog(true);
			break;

		case R66DialogIds.DLG_PROGRESS: // progress dialog
			// The progress dialog reports ready at once instead of waiting for its dismissal.
			Native.notifyWhenUiReadyForNextConfirmation(true);
			// Reapplies the values held by dlgControl to the reused dialog.
			dlgControl.setDialogProperties((ProgressDialog) dialog);
		break;
			
		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (dlgBuilder != null) {
			Dialog dialog = dlgBuilder.onCreateDialog(id, this);
			if (dialog != null) {
				return dialog;
			}
		}
		if( commonUIResponseCallback != null && id == commonUIResponseCallback.getDialogID() )
		{
			return commonUIResponseCallback.createDialog( this );
		}
		switch (id) {

		case R66DialogIds.DLG_PROGRESS: { // progress dialog
			ProgressDialog d = new ProgressDialog(this);
			// Progress values therefore run from 0 to 100.
			d.setMax(100);
			dlgControl.setDialogProperties(d);
			return d;
		}

		
		case R66DialogIds.DLG_ENABLE_POSITIONING: { // no GPS source, offer the location settings
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
		UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettings))
				.setTitle(UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettingsTitle))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable( true )
		.setPositiveButton( UIUtils.getXLargeResizedText( R.string.eStrSettings ), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// The flag is cleared by hand here as well as by the dismiss listener set in
			// onPrepareDialog.
			dialog.dismiss();
			// show system settings...
			AppUtils.openSystemLocationService();
			// set that dialog is not shown
			R66Activity.this.setShowingGPSDialog(false);
		}})
		.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrCancel),
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					R66Activity.this.setShowingGPSDialog(false);
					// let the engine process the remaining common UI requests
					R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Native.processLeftCommonUiRequests();							
						}
					}, 500);
				}
			});
			// Set when the dialog is created or shown. Either button or a dismissal clears it again.
			setShowingGPSDialog(true);
			return builder.create();
		}

		case R66DialogIds.DLG_LOW_MEMORY: { // low memory
			// Not cancelable, so only the OK button closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					UIUtils.getLargeResizedText(R.string.eStrDialogCloseOtherActiveApps))
					.setTitle(UIUtils.getLargeResizedText(R.string.eStrLowMemory))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setPositiveButton(
							UIUtils.getXLargeResizedText(R.string.eStrOk),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}

							});
			return builder.create();
		}

		case R66DialogIds.DLG_ENABLE_GPS: { // GPS disabled
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					UIUtils.getLargeResizedText(R.string.eStrGPSDisabled))
					.setTitle(UIUtils.getLargeResizedText(R.string.eStrGPSDisabledTitle))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(true)
					.setPositiveButton(
							UIUtils.getXLargeResizedText(R.string.eStrSettings),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();


									Intent intent = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

									// If no activity handles the settings intent, the exception is
									// logged instead of escaping the click handler.
									try {
										startActivity(intent);
									} catch (Exception e) {
										R66Log.error(this, "ERROR! Unable to show system location source settings!");
									}
								}
							})
					.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrCancel),
							new DialogInterface.OnClickListener() {
					
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			// Set on creation; the dismiss listener below clears it whichever way the dialog
			// closes.
			setShowingGPSDialog(true);
			Dialog dlg = builder.create();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					R66Activity.this.setShowingGPSDialog(false);					
				}
			});
			return dlg;
		}

		case R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG	: { // engine error
			// Networking errors get their own dialog; other codes show the engine's message for
			// the stored code and text.
			if (AppUtils.isNetworkingError(errComonUI)){
				return AppUtils.createNetworkErrorDialog(this);
			} else {
				return AppUtils.createErrorDlg(
						this,
						AppUtils.getEngineMessage(this, errComonUI,
								msgCommonUI), null, null);
			}
		}
		// billing result messages
		case 149:
		// Both ids show the text left in inAppMessage by showBillingErrorDialog.
		case 150: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(UIUtils.getLargeResizedText(inAppMessage))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setPositiveButton(
							UIUtils.getXLargeResizedText(R.string.eStrOk),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			return builder.create();
		}
		// the progress bar
		case R66DialogIds.DLG_GENERIC_PROGRESS_BAR: {
			// The translucent no-title theme shows only the progress_bar layout over the activity;
			// it cannot be cancelled.
			Dialog progress = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);

			progress.setContentView(R.layout.progress_bar);
			progress.setCancelable(false);
			return progress;
		}

		default:
			return super.onCreateDialog(id);
		}
	}

	private String inAppMessage;

	/**
	 * type is used directly as the dialog id, so it must be one onCreateDialog handles, such as
	 * 149 or 150; the message is stored before the dialog is requested.
	 */
	public void showBillingErrorDialog(int type, String msg) {
		setProgressVisibilityState(false);
		inAppMessage = msg;
		safeShowDialog(type);
	}

	public boolean showSendLandmarkDialog(String url, int type) {
		return AppUtils.sendLandmark(this, url);
	}

	/**
	 * Builds a warning dialog whose Learn more button opens a help page, with the page's language
	 * and region taken from the default locale.
	 */
	private Dialog createDialog(String title, String message) {
		String helpUrl = "http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%";
		final Uri helpUri = Uri
				.parse(replaceLanguageAndRegion(helpUrl));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton("Learn more",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(Intent.createChooser(intent,
										getText(R.string.eStrSelect)));
								dialog.dismiss();
							}
						});

		Dialog dlg = builder.create();

		return dlg;
	}

	/**
	 * For a default locale of en_US, %lang% becomes en and %region% becomes us; strings with
	 * neither placeholder come back unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Substitute language and or region if present in string
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}

		return str;
	};

	/*!
	 *  This fields used while showing common ui message box
	 */
	private static int errComonUI;
	/**
	 * Static, so the values stored by showDialog(int, String) reach whichever instance builds or
	 * prepares DLG_COMMON_UI_DISPLAY_MSG.
	 */
	private static String msgCommonUI;

	/**
	 * Returns the last slot of the retained array, where the subclass object is stored; null when
	 * nothing was retained or the array is empty.
	 */
	public final Object getLastNonConfigurationSubClassInstance() {
		Object[] saved = (Object[]) getLastCustomNonConfigurationInstance();
		if (saved == null || saved.length == 0)
			return null;
		return saved[saved.length - 1];
	}

	@Override
	public boolean onSearchRequested() {
		// Starts the app's own search and returns false.
		AppUtils.startSearch(this);
		return false;
	}

	@Override
	public void setDlgProgressValue(int value) {
		dlgControl.setDlgProgressValue(value);
	}

	@Override
	public void setDlgProgressText(String text) {
		dlgControl.setDlgProgressText(text);
	}

	@Override
	public void setDlgProgressIndeterminate(boolean indeterminate) {
		dlgControl.setDlgProgressIndeterminate(indeterminate);
	}

	@Override
	public void setDlgProgressVisibility(boolean isShown) {
		dlgControl.setDlgProgressVisibility(isShown, this);
	}

	@Override
	public void setDlgProgresOnCancel(DialogInterface.OnCancelListener cancelListener) {
		dlgControl.setDlgProgresOnCancel(cancelListener);
	}

	/**
	 * Empty hook that subclasses override to show or hide their own progress indicator; called
	 * before billing results and billing error dialogs.
	 */
	protected void setProgressVisibilityState(boolean on) {
	}
	
	@Override
	public void showDialog(int err, String msg) {
		// Stored before the dialog is requested, since onCreateDialog and onPrepareDialog read
		// these static fields.
		errComonUI = err;
		msgCommonUI = msg;
		this.safeShowDialog(R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG);
	}

	@Override
	public void setCommonUIRequest( CommonUIDialogRequest handler) {
		// The request becomes pending even when preExecute returns false, in which case no dialog
		// is shown; a later request replaces it.
		commonUIResponseCallback = handler;
		if( handler != null && handler.preExecute(this))
			this.safeShowDialog(handler.getDialogID());
	}
	public CommonUIDialogRequest getCommonUIRequest()
	{
		return commonUIResponseCallback;
	}
	@Override
	public void removeCommonUIRequest(CommonUIDialogRequest handler )
	{
		// Compared by identity, so removing a stale request leaves a newer pending one in place.
		if( commonUIResponseCallback == handler )
			commonUIResponseCallback = null;
	}
	
	public boolean isShowingGPSDialog() {
		return isShowingGPSDialog;
	}

	public void setShowingGPSDialog(boolean isShowingGPSDialog) {
		this.isShowingGPSDialog = isShowingGPSDialog;
	}

	@Override
	public boolean getDlgProgressVisibility() {
		return dlgControl.getDlgProgressVisibility();
	}

	@Override
	public void onLowMemory() {
		R66Log.debug(this,"onLowMemory");
		super.onLowMemory();
		// Cleanup runs only when ActivityManager also reports low memory.
		if(isLowMemory()){
			R66Application.getInstance().doLowMemoryCleaning();
		}
	}
	

	public void printMemoryInfo(final String addTxt){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		long availableMegs = mi.availMem;
		R66Log.debug(this, "Memory info at " +  addTxt);
		// Byte counts divided by 1048576 (2^20) are logged as megabytes.
		R66Log.debug(this, "availableMegs = " + availableMegs / 1048576L);
		R66Log.debug(this, "mi.threshold = " + mi.threshold / 1048576L);
		R66Log.debug(this, "mi.lowMemory = " + mi.lowMemory);
	}
	
	/**
	 * Returns the available memory above the low memory threshold, in MB
	 * @return
	 */
	public long getAvailableMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Example: 600 MB available and a 200 MB threshold give 400; the result is negative once
		// availability falls below the threshold.
		return (mi.availMem - mi.threshold) / 1048576L;
	}
	
	/**
	 * Sends a memory report and shows the low memory dialog
	 */
	public void showLowMemoryDialog() {
		// Nothing is shown while the app is exiting.
		if (Native.isExitingApp()) return;
		R66Log.debug(this, "showLowMemoryDialog()");
		printMemoryInfo("R66Activity.showLowMemoryDialog()");
		// The memory report is collected on a background task while the dialog is requested at
		// once.
		AsyncGetDeviceMemoryUsage a = new AsyncGetDeviceMemoryUsage();
		a.execute();
		safeShowDialog(R66DialogIds.DLG_LOW_MEMORY);
	}
	
	public boolean isLowMemory(){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.lowMemory;
	}
	
	public String getUsedMemoryInfo() {
		try {
			Runtime runtime = Runtime.getRuntime();
			long freeSize = runtime.freeMemory();
			// Used heap is total minus free: with 64 MB total and 16 MB free this gives 48, and
			// with a 256 MB maximum the available heap line reads 208. Any exception makes the
			// method return null.
			long usedMemInMB = (runtime.totalMemory() - freeSize) / 1048576L;
			long maxHeapSizeInMB = runtime.maxMemory() / 1048576L;
			
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long availMegs = mi.availMem / 1048576L;
			long threshold = mi.threshold / 1048576L;
			boolean lowMemory = mi.lowMemory;

			StringBuffer sb = new StringBuffer();
			sb.append("---------------------------------------------------------------------\n");
			sb.append("Runtime.usedMemInMB = " + usedMemInMB + "\n");
			sb.append("Runtime.maxHeapSizeInMB = " + maxHeapSizeInMB + "\n");
			sb.append("Runtime.availHeapSizeInMB = " + (maxHeapSizeInMB - usedMemInMB) + "\n");
			sb.append("---------------------------------------------------------------------\n");
			sb.append("MemoryInfo.avaialbleSizeInMB = " + availMegs + "\n");
			sb.append("MemoryInfo.tresholdInMB = " + threshold + "\n");
			sb.append("MemoryInfo.isLowMemory = " + lowMemory + "\n");
			sb.append("---------------------------------------------------------------------\n");
			R66Log.debug(this, "R66Activity.getUsedMemoryInfo(): info = "
												+ sb.toString());
			return sb.toString();
		} catch (Exception e) {
		}

		return null;
	}
	/** This class shows the feedback activity */
	private class AsyncSendFeedback extends AsyncTask<Void, Void, Intent> {
		private R66Activity activity;
		/**
		 * Stays -1 with the second constructor; only the first sets a view type for failure
		 * reporting.
		 */
		private int viewType = -1;

		private String mEmail;
		private String mSubject;

		public AsyncSendFeedback(R66Activity activity, int viewType) {
			this.activity = activity;
			this.viewType = viewType;
			
		}
		
		public AsyncSendFeedback(String email, String subject) {
			mEmail = email;
			mSubject = subject;
			
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background work and hidden in onPostExecute after the chooser
			// starts.
			setProgressViewVisibility(true);
		}

		@Override
		protected Intent doInBackground(Void... params) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			String[] emailReceiver = { getResources().getString(
					R.string.eStrSupportEmail) };
			// If e-mail parameter is set, then use it as recipient.
			if (mEmail != null && mEmail.length() > 0)
				emailReceiver[0] = mEmail;
			
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					emailReceiver);

			StringBuffer subject = new StringBuffer();

			// A null subject asks the engine for one; an empty subject leaves it blank.
			if (mSubject == null) {
				String emailSubject = Native.getEmailSubject("E3E23261", 0);

				if (emailSubject != null && emailSubject.length() > 0) {
					subject.append(emailSubject);
				}
			}
			else if (mSubject.length() > 0)
				subject.append(mSubject);

			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject.toString());
			emailIntent.setType("message/rfc822");

			if (mEmail == null) { 
			// We not specifying the e-mail we could fill it with the information.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n"
						+ subject);

				String publicLogPath = AppUtils
						.getApplicationPublicFilesAbsolutePath("phoneLog.txt");

				// The log is copied to a public files path before it is attached; deleteOnExit
				// removes the copy when the VM exits.
				AppUtils.copyFile(R66Application.getInstance().getLogFilePath(),
						publicLogPath);

				R66Log.debug(this, "publicLogPath = " + publicLogPath);

				if (publicLogPath != null) {
					File logFile = new File(publicLogPath);
					logFile.deleteOnExit();
					emailIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(logFile));
					
				}
			}

			return emailIntent;
		}

		@Override
		protected void onPostExecute(Intent emailIntent) {
			// A null intent with a view type is reported to the engine as a failed view; otherwise
			// the chooser opens and the progress view is hidden.
			if (emailIntent == null && viewType != -1) {
				Native.createUnmanagedViewFailed(viewType);
			} else {
				R66Activity.this.startActivity(Intent.createChooser(emailIntent,
						R66Activity.this.getText(R.string.eStrSelect)));
				setProgressViewVisibility(false);
			}
		}

	}

	// Sends the device memory usage report to the engine
	private class AsyncGetDeviceMemoryUsage extends
			AsyncTask<Void, Void, Void> {

		public AsyncGetDeviceMemoryUsage() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			StringBuffer sb = new StringBuffer(getUsedMemoryInfo());

			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			if (activityManager != null) {
				List<ActivityManager.RunningAppProcessInfo> pids = activityManager
						.getRunningAppProcesses();

				Map<Integer, String> pidMap = new TreeMap<Integer, String>();

				if (pids != null) {
					for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pids) {
						if (runningAppProcessInfo != null) {
							Integer pid = runningAppProcessInfo.pid;
							pidMap.put(pid, runningAppProcessInfo.processName);
						}

					}
				}

				Set<Integer> keys = pidMap.keySet();

				if (keys != null && keys.size() > 0) {
					// One-element array reused for each pid, so every getProcessMemoryInfo call
					// covers a single process and pidArray[0] names it in the output.
					int[] pidArray = new int[1];

					for (Integer key : keys) {
						pidArray[0] = key.intValue();

						Debug.MemoryInfo[] pidsMemoryInfo = activityManager
								.getProcessMemoryInfo(pidArray);

						if(pidsMemoryInfo== null){
							continue;
						}
						
						if(pidsMemoryInfo.length>0){
							for (Debug.MemoryInfo pidMemoryInfo : pidsMemoryInfo) {
								if(pidMemoryInfo==null){
									continue;
								}
								sb.append(String.format("MEMINFO [%s]\n", pidMap.get(pidArray[0])));
	
								sb.append(String.format(
										"pidMemoryInfo.getTotalPrivateDirty() = %d\n",
										pidMemoryInfo.getTotalPrivateDirty()));
	
								sb.append(String.format(
										"pidMemoryInfo.getTotalPss() = %d\n",
										pidMemoryInfo.getTotalPss()));
	
								sb.append("---------------------------------------------------------------------\n");	
							}
						}
					}
				}
			}
			
			Native.sendLowMemoryInfoReport(sb.toString());
			
			return null;
		}

	}
	/** Opens the sendTo chooser to send feedback */
	public void sendFeedback(final int viewType) {
		// The task is created and executed on the UI thread, as AsyncTask requires.
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				new AsyncSendFeedback(R66Activity.this, viewType).execute();
			}
		});
	}
	
	public void sendFeedback(final String email, final String subject) {
		AppUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				new AsyncSendFeedback(email, subject).execute();
			}
		});
	}
	
	
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {

		// super runs first and its result is returned unchanged; the volume handling only adds a
		// notification.
		boolean dispatchKeyEvent = super.dispatchKeyEvent(event);

		int action = event.getAction();
		int keyCode = event.getKeyCode();

		R66Application application = getR66Application();

		if (application != null) {

			switch (keyCode) {

			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Only key-down events notify the application, which includes auto-repeats while
				// the key is held.
				if (action == KeyEvent.ACTION_DOWN) {
					application.onVolumeKeyPressed();
				}
				break;
			default:
				break;
			}

		}

		return dispatchKeyEvent;
	}
	
	/**
	 * Mails the file at path as an attachment through a chooser, with a fixed recipient, subject
	 * and text.
	 */
	public void sendNativeCrashEmail(String path){
		File logFile = new File(path);
		R66Log.error(this, "sendNativeCrashEmail");
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.setType("application/e-mail");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"crash-reports@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NativeCrash");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n" + "NativeCrash" + "Magic Earth 7.1.19.40.E3E23261.CB1CBC06");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
		
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.eStrSelect)));
	}
	// Billing and Google+ stubs
	public void checkIfIabIsSupported(){
	}
	public static void requestGooglePlusAuthorization( boolean init ){}
	public static void readGooglePlusAccountDetails( boolean init ){}
	public void buyItem(String id, boolean offerComparison){}
}
