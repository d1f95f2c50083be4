/*
 * Ties each app screen's Android lifecycle to the native engine and the application object.
 * onCreate and onResume send a non-map activity to the map screen when the engine is not
 * initialized or storage is missing. Otherwise they add it to the application's activity stack and
 * make it the engine's current and top activity, and onPause, onStop, onDestroy and finish undo
 * that. Dialog requests pass through showDialog and safeShowDialog into onCreateDialog and
 * onPrepareDialog, which try the installed dialog builder, then the pending common-UI request,
 * then the built-in ids. The common-UI error code and message are static, so every instance shares
 * them. Activity results, volume keys, low-memory reports and feedback or crash emails are handled
 * here as well.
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
import androidx.core.content.FileProvider;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.engine.CommonUIDialogRequest;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.notifications.NotificationsWebViewActivity;
import com.cyvelio.android.search2.contacts.ContactsHelper;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.IDialogBuilder;
import com.cyvelio.android.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * base class of all UI activities.
 * 1. performs initializations during activity life-cycle.
 * 2. defines some commonly used enums and constants.
 * 
 */
public class GEMActivity
	extends  GEMActionBarActivity
	implements GEMResultCodes, GEMRequestCodes, IDlgProgressControl, IGEMActivity
{
	protected static final String TAG = "GEMActivity";
	
	/** instance of the dialog builder set through setDialogBuilder */
	protected IDialogBuilder	dlgBuilder;
	/**
	 * Written by showDialog(int, String) and read when the common-UI message dialog is created or
	 * prepared; being static, they are shared by every instance, so the latest call from any
	 * activity wins.
	 */
	private static int errComonUI;
	private static String msgCommonUI;
	/**
	 * Holds the progress dialog's settings; the IDlgProgressControl methods forward to it, and it
	 * is applied to the ProgressDialog on creation and again on every prepare.
	 */
	private DefaultDlgProgressControl dlgControl = new DefaultDlgProgressControl();
	/**
	 * onCreateDialog builds a dialog from this request only when the requested id equals its
	 * getDialogID().
	 */
	private CommonUIDialogRequest commonUIResponseCallback;
	
	/** hardware buttons */
	public enum THardwareButton {
		EHBBack,
		EHBMenu,
		EHBSearch
	}; 
	
	/** parent activity - top activity when this activity was created */
	private GEMActivity m_parentActivity;
	
	// contact picker result
	public static final int PICK_CONTACT = 100;
	
	/**
	 * The literal 0x80000000 overflows to the int value -2147483648, which is Integer.MIN_VALUE.
	 */
	public static final int NO_ACTIVITY_REQUEST_CODE = 0x80000000;

	// Activity is in "isFinishing" state
	private boolean isFinishing = false;
	// the visibility state of the activity
	private boolean m_bIsVisible = false;
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// keep pointer to parent activity
    	Activity curActivity = Native.getTopActivity(); 
    	// Remembers the GEMActivity that was on top before this one; onPause gives the engine's
    	// top activity back to it if it is still visible.
    	if (curActivity != null && curActivity instanceof GEMActivity) {
			m_parentActivity = (GEMActivity)curActivity;
    	}
    	
    	// activity can't be launched if sd-card is not present/is read only
    	// and application engine is not initialized
    	// MainMapActivity will always be launched due to interaction with GEM
    	if(!((GEMApplication.getInstance().isEngineInitialized() && GEMApplication.isSdCardPresent()) || this instanceof MainMapActivity)){
    		// super.onCreate must run on every early-return path or Android throws
    		// SuperNotCalledException; in this branch the activity only forwards to the map and is
    		// never added to the stack.
    		super.onCreate (savedInstanceState);
    		MainMapActivity.showMap(this, false);
    		return;
    	}
    	
    	// skip the registration when restoring a saved EGL state
   		boolean bDoAutoQuit = savedInstanceState != null
							&& savedInstanceState.containsKey("gem.egl.attribute"); 

    	// With the EGL key in the saved state only the framework init runs: no volume stream is
    	// set and the activity is not put on the stack.
    	if(bDoAutoQuit) {
			// parent class have to be called
			super.onCreate (savedInstanceState);
			return;
		}
		
		// engine not initialized: skip the registration
		if(!GEMApplication.getInstance().isEngineInitialized() && !(this instanceof MainMapActivity)) {
	    	GEMLog.debug(this, "onCreate(): engine not initialized!");
	    	super.onCreate(savedInstanceState);
	    	return;
	    }
		
    	// The hardware volume keys adjust the music stream, not the ringer, while this activity is
    	// in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// base class initialization
		super.onCreate(savedInstanceState);

		// add activity to activity stack
		getGEMApplication().addActivityToStack(this);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Marks a return to the foreground: it is set only when the engine has no current
		// activity, which is the state onStop leaves behind.
		boolean wasVisible = false;
		m_bIsVisible = true;
		
		// redirect to the map when the engine isn't usable
		if(!((GEMApplication.getInstance().isEngineInitialized() && GEMApplication.isSdCardPresent()) || this instanceof MainMapActivity)) {
			MainMapActivity.showMap(this, false);
    		return;
    	} 		
		
		// Both null checks must come before setCurrentActivity(this), which makes the current
		// activity non-null.
		if(Native.getCurrentActivity() == null)
			wasVisible = true;
	    // prevent the engine shutdown until resume and set the current activity
		if(Native.getCurrentActivity() == null)
			Native.onEnterForeground();	// notify engine of foreground
		Native.setCurrentActivity(this);
		// Only MainMapActivity syncs the full-screen flag with the engine's map status-bar
		// setting: a shown status bar turns full screen off if it is currently on, and a hidden
		// one turns it on. Other activities keep the current mode.
		if(!GEMApplication.getInstance().isFullScreenApp()) {
			// set full screen mode to be true or false 
			if(this instanceof MainMapActivity && GEMApplication.getInstance().isEngineInitialized()) {
				// sync full screen mode with the map status bar setting
				if(getFullScreenMode() && Native.isStatusBarShownInMapView())
					GEMApplication.setFullScreenMode(false);
				else if(!Native.isStatusBarShownInMapView())
					GEMApplication.setFullScreenMode(true);
			}
		}
		else {
			GEMApplication.setFullScreenMode(true);
		}
		
		if(!GEMApplication.getInstance().isEngineInitialized() && !(this instanceof MainMapActivity)) {
			super.onResume();
    		return;
    	}
		
		// Queued common-UI dialog and start-activity requests are replayed only after this
		// activity is registered as current and top and observers have been told.
		GEMLog.debug(this, "onResume");
        // set the top activity before notifying the observers with resume
        Native.setTopActivity(this);
        
        // update TTS voice just when returning from background
        if(wasVisible) {
        	Native.ttsVoiceUpdated();
        }
        
        // notify app' observers that are concrete activities
        getGEMApplication().notifyLifeCycleObservers(true);
        
        // handle previously queued common UI requests
        GEMApplication.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
        GEMApplication.getInstance().getCommonUIStartActivityHandler().handleCommonUIStartActivityRequestFromQueue();
        // check if there are pending webviews to show
        NotificationsWebViewActivity.handlePending();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
        // The current activity is cleared only if it is still this one, so a newer activity whose
        // onResume already ran stays set.
        GEMApplication.onStopApp(this);
        
        // reset current activity
        if (this == Native.getCurrentActivity())
        	Native.setCurrentActivity(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The top activity is handed back only while the parent's flag is true, meaning its
		// onResume has run and its onPause has not.
		m_bIsVisible = false;
		// hand the top activity back to the visible parent
		if(m_parentActivity != null && m_parentActivity.isVisible())
			Native.setTopActivity(m_parentActivity);

        // notify app' observers
        getGEMApplication().notifyLifeCycleObservers(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats what finish() does, so an activity destroyed without finish() is still marked as
		// finishing and taken off the stack.
		isFinishing = true;
		// remove the activity from the stack
		getGEMApplication().removeActivityFromStack(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		GEMLog.warn(this, "GEMActivity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		// With READ_CONTACTS granted, the returned URI is queried and the cursor is passed to
		// ContactsHelper. Without the permission, the intent is stored with
		// setPendingPickContactIntent before the permission is requested.
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
			if (checkPermission(Manifest.permission.READ_CONTACTS)) {
				if (data != null){
					Uri result_uri = data.getData();
					// no contact was returned
					if (result_uri == null) {
						// A missing contact URI is reported to the engine as a failed contacts
						// view.
						Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
						return;
					}			
					// managedQuery ties the cursor to this activity's lifecycle; the posted
					// Runnable makes contactSelected run later on the UI handler rather than
					// inside this callback.
					Cursor c = managedQuery(result_uri, null, null, null, null);
					
					GEMApplication.getInstance().getUIHandler().post(new Runnable() {
						@Override
						public void run() {
							ContactsHelper.getInstance().contactSelected(GEMActivity.this, c);
						}
					});
				}
			}
			else {
				setPendingPickContactIntent(data);
				requestPermission(Manifest.permission.READ_CONTACTS, 3);
			}
		}
		else if (requestCode == 1001) {
			// The billing purchase flow's result (GEMApplication.RC_REQUEST).
			setProgressVisibilityState(false);
			getGEMApplication().handleBillingResponse(requestCode, resultCode, data);

			super.onActivityResult(requestCode, resultCode, data);
			// Returning here keeps the shared super.onActivityResult at the end from running a
			// second time.
			return;
		}
		else if (resultCode == PICK_CONTACT) {
    		// cancel
    		setResult(PICK_CONTACT);
    		// A child that ended with PICK_CONTACT as its result code makes this activity end with
    		// the same code, so the cancel passes back through each activity in the chain that
    		// uses this handler.
    		finish();
    	}
		else if (requestCode == REQUEST_SPEECH_INPUT) {
			// RESULT_OK without data, and any result code other than OK or CANCELED, is ignored.
			if (resultCode == RESULT_OK && data != null) {
				SoundManager.getInstance().getVoiceRecognizer().processResults(data);
			} else if (resultCode == RESULT_CANCELED) {
				SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Consume the release of the volume keys
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Only the releases are swallowed here; the presses are reported to the application in
		// dispatchKeyEvent.
		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * finish this activity.
	 * remove this activity from the activity stack 
	 */
	@Override
	public void finish()
	{
		isFinishing  = true;
		// remove current activity from activity stack
		getGEMApplication().removeActivityFromStack(this);
		super.finish();
	}
	
	/**
	 * Returns true if this activity is visible
	 * @return m_bIsVisible
	 */
	public boolean isVisible() {
		return m_bIsVisible;
	}
	/**
	 * Returns true if 'isFinishing' is set to true.
	 * @return
	 */
	@Override
	public boolean isFinishing(){
		// Returns the field rather than the framework's state. It becomes true in finish() or
		// onDestroy() and is never reset, so safeShowDialog shows nothing from then on.
		return isFinishing;
	}
	/**
	 * shows the dialog only if this activity is not finishing.
	 * only call this method from the GUI thread.
	 * @param dialogId
	 */
	public void safeShowDialog(int dialogId) {
		if (!isFinishing()) {
			// The framework's showDialog calls onCreateDialog once per id and onPrepareDialog on
			// every show.
			showDialog(dialogId);
		}
	}
	/**
	 * sets the allow notify variable of the gemapplication.
	 * @param allowNotify
	 */
	public void setAllowNotifyObservers(boolean allowNotify) {
		getGEMApplication().setAllowNotifyObservers(allowNotify);
	}
	private String inAppMessage;

	public void showBillingErrorDialog(int type, String msg) {
		setProgressVisibilityState(false);
		// type is used as the dialog id; ids 149 and 150 read inAppMessage, so it must be stored
		// before the dialog is shown.
		inAppMessage = msg;
		safeShowDialog(type);
	}

	/**
	 * Does nothing here; the billing paths call it with false, so only an override has any effect.
	 */
	protected void setProgressVisibilityState(boolean on) {
	}

	/**
	 * The engine asks the top activity to buy an item (Native.BuyItem); only the licence-buy screen
	 * (GenericLicensesBuyActivity) takes the purchase to the billing queue.
	 */
	public void buyItem(String id, boolean offerComparison){}

	/**
	 * get the GEMApplication instance
	 */
	public GEMApplication getGEMApplication() {
		// Throws ClassCastException if the application object is not a GEMApplication.
		return (GEMApplication) getApplication();
	}
	/**
	 * sets the dlgBuilder.
	 * this dlgbuilder will be used for showing all dialogues in the
	 * activity.
	 * @param dlgBuilder
	 */
	public void setDialogBuilder(IDialogBuilder dlgBuilder)
	{
		// The builder receives this activity before it is asked for any dialog; passing null
		// removes it, so onCreateDialog falls through to the built-in cases.
		this.dlgBuilder = dlgBuilder;
		if (dlgBuilder != null)
		{
			dlgBuilder.setActivity(this);
		}
	}
	/**
	 * Override of the onPrepareDialog method, to pass on the 
	 * support to the dlgBuilder object if any.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		if (dlgBuilder != null)
		{
			dlgBuilder.onPrepareDialog(dialogId, dialog);
		}
		
		// hold back the next engine confirmation until this dialog is dismissed
		Native.notifyWhenUiReadyForNextConfirmation(false);
		
		// setOnDismissListener replaces any earlier listener, so a builder's own dismiss listener
		// set in onPrepareDialog is lost. On dismiss the engine is told the UI is ready for its
		// next confirmation.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				Native.notifyWhenUiReadyForNextConfirmation(true);
			}
		});
		
		switch (dialogId) {
			// The message dialog is cached per id, so its text is refreshed from the static error
			// code and message on every show.
			case GEMDialogIds.DLG_COMMON_UI_DISPLAY_MSG:
			{
				((AlertDialog)dialog).setMessage(
						UIUtils.getLargeResizedText(AppUtils.getEngineMessage(this,	errComonUI, msgCommonUI)));
				
				break;
			}
			case GEMDialogIds.DLG_PROGRESS:
			{
				// A progress dialog does not hold back confirmations, so the hold set above is
				// lifted right away.
				Native.notifyWhenUiReadyForNextConfirmation(true);		
				// set dialog properties
				dlgControl.setDialogProperties((ProgressDialog)dialog);
				break;
			}
		}
		
		super.onPrepareDialog(dialogId, dialog);
	}
	 
	/**
	 * Override of the onCreateDialog method, to pass on the 
	 * support to the dlgBuilder object if any.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		// Lookup order: the dialog builder, then the pending common-UI request if its id matches,
		// then the built-in ids, and last the framework default, which returns null.
		Dialog dlg = null;
		if (dlgBuilder != null)
		{
			dlg = dlgBuilder.onCreateDialog(dialogId, this);
			if (dlg != null)
			{
				return dlg;
			}
		}
		if (commonUIResponseCallback != null && dialogId == commonUIResponseCallback.getDialogID())
		{
			return commonUIResponseCallback.createDialog(this);
		}
		
		switch (dialogId) {
		case GEMDialogIds.DLG_PROGRESS: {
			ProgressDialog dialog = new ProgressDialog(this);
			// Max is 100; the stored progress properties are applied right after creation and
			// again on each prepare.
			dialog.setMax(100);
			dlgControl.setDialogProperties(dialog);	
			return dialog;
		}
		case GEMDialogIds.DLG_COMMON_UI_DISPLAY_MSG:
		{
			// Which of the two dialogs is built is decided only on first creation; later shows
			// reuse it, and onPrepareDialog only replaces the message.
			if (AppUtils.isNetworkingError(errComonUI)){
				return AppUtils.createNetworkErrorDialog(this);
			}else{
				return AppUtils.createErrorDlg(this, AppUtils.getEngineMessage(this,errComonUI, msgCommonUI) , null, null);
			}
		} 
		case GEMDialogIds.DLG_LOW_MEMORY:
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrDialogCloseOtherActiveApps)).
			setTitle(UIUtils.getLargeResizedText(R.string.eStrLowMemory)).
			setIcon(android.R.drawable.ic_dialog_alert).
			setCancelable(false).
			setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk),new DialogInterface.OnClickListener()
			{
				/**
				 * Close current dialog.
				 */
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});
			return builder.create();
		}
		case GEMDialogIds.DLG_GENERIC_PROGRESS_BAR:
		{
				// Translucent, untitled and not cancelable, so Back cannot close it and code must
				// dismiss it explicitly.
				Dialog progressDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				progressDialog.setContentView(R.layout.progress_bar);
				progressDialog.setCancelable(false);
				return progressDialog;
		}
		// billing result messages
		case 149:
		// Both ids build the same non-cancelable alert, whose text is inAppMessage at the time of
		// creation.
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
		}
		
		return super.onCreateDialog(dialogId);
	}
	
	/**
	 * default implementation of showSendLandmarkDialog.
	 * we create an email using the landmark string.
	 */
	public boolean showSendLandmarkDialog(String landmark, int landmarkType)
	{
		// Returns whatever AppUtils.sendLandmark reports for the landmark string.
		return AppUtils.sendLandmark(this, landmark);
	}
	private Dialog createDialog(String title, String message) {
		final Uri helpUri = Uri.parse(replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%"));
	    return new AlertDialog.Builder(this)
	    	.setTitle(title)
	        .setIcon(android.R.drawable.stat_sys_warning)
	        .setMessage(message)
	        .setCancelable(false)
	        .setPositiveButton(android.R.string.ok, null)
	        .setNegativeButton("Learn more", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   startActivity( Intent.createChooser( 
	        			   new Intent(Intent.ACTION_VIEW, helpUri),
	        			   getText(R.string.eStrSelect)));
	        	   dialog.dismiss();
	           }
	    }).create();
	}
	
	private String replaceLanguageAndRegion(String str) {
	    // Fills the placeholders with the default locale's language and country in lower case: for
	    // en_US, %lang% becomes en and %region% becomes us. A string with neither placeholder
	    // comes back unchanged.
	    if (str.contains("%lang%") || str.contains("%region%")) {
	        Locale locale = Locale.getDefault();
	        str = str.replace("%lang%", locale.getLanguage().toLowerCase());
	        str = str.replace("%region%", locale.getCountry().toLowerCase());
	    }
	    return str;
	}
 	/**
	 * Subclasses may override this to provide the object they want to retain.
	 * @return
	 */
	protected Object onRetainNonConfigurationSubClassInstance()
	{
		return null;
	}
	
	/**
	 * this method will be called subclasses, to make sure that the correct object
	 * is returned without worrying about the inheritance structure.
	 * @return
	 */
	public final Object getLastNonConfigurationSubClassInstance()
	{
		// Expects the retained object to be an Object[] and returns its last element, so a
		// retained {a, b, c} yields c. Null or an empty array gives null, and any other retained
		// type throws ClassCastException.
		Object[] retain = (Object[]) getLastNonConfigurationInstance();
		if (retain == null || retain.length == 0)
			return null;
		return retain[retain.length - 1];
	}
	
	/***
	 * override to make search always available from application
	 */
	@Override
	public boolean onSearchRequested(){
		// Opens the app's own search and returns false, so the system search UI is not launched.
		AppUtils.startSearch(this);
		return false;
	}

	// IDlgProgressControl implementation
	@Override
	public void setDlgProgressValue(int iPercent) {
		// These IDlgProgressControl methods forward to dlgControl; only the visibility setter also
		// passes this activity along.
		dlgControl.setDlgProgressValue(iPercent);
	}

	@Override
	public void setDlgProgressText(String strText) {
		dlgControl.setDlgProgressText(strText);
	}

	@Override
	public void setDlgProgressIndeterminate(boolean bIndeterminate) {
		dlgControl.setDlgProgressIndeterminate(bIndeterminate);
	}

	@Override
	public void setDlgProgressVisibility(boolean bVisible) {
		dlgControl.setDlgProgressVisibility(bVisible, this);
	}


	@Override
	public void setDlgProgresOnCancel(DialogInterface.OnCancelListener dialogInterface) {
		dlgControl.setDlgProgresOnCancel(dialogInterface);
	}
	
	@Override
	public void showDialog(int errCode, String engineMessage) {
		// The code and message are stored before the show, because onCreateDialog and
		// onPrepareDialog read them when the dialog appears.
		errComonUI = errCode;
		msgCommonUI = engineMessage;
		safeShowDialog(GEMDialogIds.DLG_COMMON_UI_DISPLAY_MSG);
	}
	
	@Override
	public void setCommonUIRequest(CommonUIDialogRequest commonUIResponseCallback) {
		
		// The request is stored even when preExecute rejects it, so a later onCreateDialog for its
		// id still finds it; it is shown only if preExecute accepts this activity.
		this.commonUIResponseCallback = commonUIResponseCallback;
		if (commonUIResponseCallback != null) {
			
			// check that activity view is where engine dialog request has been started to avoid late dialogs
			if (commonUIResponseCallback.preExecute(this)) {
				safeShowDialog(commonUIResponseCallback.getDialogID());
			}
		}	
	}
	
	public CommonUIDialogRequest getCommonUIRequest() {
		return commonUIResponseCallback;
	}
	
	@Override
	public void removeCommonUIRequest(CommonUIDialogRequest request) {
		// Compares by identity, so removing an old request does not clear a newer one that has
		// replaced it.
		if (commonUIResponseCallback == request) {
			commonUIResponseCallback = null;
		}
	}
	
	@Override
	public boolean getDlgProgressVisibility() {
		 return dlgControl.getDlgProgressVisibility();
	}
	
	@Override
	public void onLowMemory(){
		GEMLog.debug(this, "onLowMemory");
		super.onLowMemory();
		
		// The cleanup runs only when the system's MemoryInfo also reports low memory, not on every
		// onLowMemory callback.
		if(isLowMemory()){
			GEMApplication.getInstance().doLowMemoryCleaning();
		}
	}
	
	public void printMemoryInfo(String where) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Bytes to megabytes: 1048576 is 1024 × 1024, so 734003200 bytes logs as 700.
		long availableMegs = mi.availMem / 1048576L;
		GEMLog.debug(this, "Memory info at " + where );		
		GEMLog.debug(this, "availableMegs = " + availableMegs);
		GEMLog.debug(this, "mi.threshold = " + mi.threshold / 1048576L);
		GEMLog.debug(this, "mi.lowMemory = " + mi.lowMemory);
	}
	
	public long getAvailableMemory() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Megabytes left above the system's low-memory threshold: 800 MB available with a 200 MB
		// threshold gives 600, and the value turns negative once available memory falls below the
		// threshold.
		long availableMem = (mi.availMem - mi.threshold) / 1048576L;
		
		return availableMem;
		
	}
	/**
	 * Off the UI thread, builds a text report from this process's heap summary plus PSS and
	 * private-dirty figures for each process getRunningAppProcesses returns, then sends it to the
	 * engine.
	 */
	private class AsyncGetDeviceMemoryUsage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			StringBuffer memoryInfo = new StringBuffer(getUsedMemoryInfo());
			ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			
			if(activityManager != null){
				List<ActivityManager.RunningAppProcessInfo> processesInfoSystem = activityManager.getRunningAppProcesses();
				// A TreeMap keyed by pid collapses duplicate pids and lists the processes in
				// ascending pid order.
				Map<Integer, String> pids = new TreeMap<Integer, String>();
				if(processesInfoSystem != null){
					for(ActivityManager.RunningAppProcessInfo ai : processesInfoSystem) {
						if(ai != null)
							pids.put(ai.pid, ai.processName);
					}
				}
				
				Collection<Integer> keys = pids.keySet();
				if(keys != null && keys.size() > 0){
					// A one-element array is reused so each getProcessMemoryInfo call covers a
					// single pid, which lets each entry be labeled with that pid's process name.
					int[] pidsArr = new int[1];
					for (Integer pid : keys) {
						pidsArr[0] = pid;
						Debug.MemoryInfo[] processesInfoMemory = activityManager.getProcessMemoryInfo(pidsArr);
						if(processesInfoMemory != null && processesInfoMemory.length > 0){
							for (Debug.MemoryInfo pidMemoryInfo : processesInfoMemory) {
								if(pidMemoryInfo != null){
									memoryInfo.append(String.format("MEMINFO [%s]\n", pids.get(pidsArr[0])));
									memoryInfo.append(String.format("pidMemoryInfo.getTotalPrivateDirty() = %d\n",pidMemoryInfo.getTotalPrivateDirty()));
									memoryInfo.append(String.format("pidMemoryInfo.getTotalPss() = %d\n",pidMemoryInfo.getTotalPss()));
									memoryInfo.append("---------------------------------------------------------------------\n");
								}
							}
						}
					}
				}
			}
			// When activityManager is null the report holds only the heap summary.
			Native.sendLowMemoryInfoReport(memoryInfo.toString());
			
			return null;
		}
	}
	
	
	public void showLowMemoryDialog(){
		// Nothing is shown while the app is exiting. Otherwise memory is logged, the report is
		// gathered asynchronously, and the dialog appears without waiting for the report.
		if(!Native.isExitingApp()){
			GEMLog.debug(this, "showLowMemoryDialog()");
			printMemoryInfo("GEMActivity.showLowMemoryDialog()");
			
			new AsyncGetDeviceMemoryUsage().execute();
			
			safeShowDialog(GEMDialogIds.DLG_LOW_MEMORY);
		}
	}
	
	public boolean isLowMemory(){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.lowMemory;
	}
	
	public String getUsedMemoryInfo() {
		String info = null;
		try{
			Runtime runtime = Runtime.getRuntime();
			// Get the current memory status
			long totalMem = runtime.totalMemory();
			long maxMem = runtime.maxMemory();
			long freeMem = runtime.freeMemory();
			
			// Used heap is total minus free: a 64 MB total with 16 MB free gives 48, and with a
			// 256 MB max heap the available heap is 208.
			long usedMemInMB = (totalMem - freeMem) / (1024*1024);
			long maxHeapSizeInMB = maxMem / (1024*1024);
			long availHeapSizeInMB = maxHeapSizeInMB - usedMemInMB;
	
			// Get system memory status
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long availableMegs = mi.availMem / 1048576L;
			long threshold = mi.threshold / 1048576L;
			
			boolean isLowMemory = mi.lowMemory;
				
			StringBuffer sb = new StringBuffer();
			sb.append("---------------------------------------------------------------------\n");
			sb.append("Runtime.usedMemInMB = " + usedMemInMB + "\n");
			sb.append("Runtime.maxHeapSizeInMB = " + maxHeapSizeInMB + "\n");
			sb.append("Runtime.availHeapSizeInMB = " + availHeapSizeInMB + "\n");
			sb.append("---------------------------------------------------------------------\n");
			sb.append("MemoryInfo.avaialbleSizeInMB = " + availableMegs + "\n");
			sb.append("MemoryInfo.tresholdInMB = " + threshold + "\n");
			sb.append("MemoryInfo.isLowMemory = " + isLowMemory + "\n");
			sb.append("---------------------------------------------------------------------\n");
				
			GEMLog.debug(this, "GEMActivity.getUsedMemoryInfo(): info = " + sb.toString());
			
			info = sb.toString();
		}
		catch(Exception ex){
			// Any exception before the text is built leaves info null, so null is returned.
			return info;
		}
		return info;
	}	
	
	public void sendFeedback(final int viewType){
		// AsyncTask has to be created and executed on the UI thread, hence the hop through
		// runOnUIThread.
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				new GEMActivity.AsyncSendFeedback(GEMActivity.this, viewType).execute((Void)null);
			}
		});
	}
	
	/**
	 * A non-null addr skips the body text and attachments, because those are added only when
	 * mEmail is null; an empty addr still falls back to the default recipient.
	 */
	public void sendFeedback(final String addr, final String subj){
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				new GEMActivity.AsyncSendFeedback(addr, subj).execute((Void)null);
			}
		});
	}
	
	private class AsyncSendFeedback extends AsyncTask<Void, Void, Intent>{
		
		private GEMActivity activity;
		/**
		 * -1 means no view type, which is what the address/subject constructor leaves.
		 */
		private int viewType = -1;
		private String mEmail;
		private String mSubject;
		public AsyncSendFeedback(GEMActivity ac, int vType){
			activity = ac;
			viewType = vType;
		}
		public AsyncSendFeedback(String email, String subj){
			mEmail = email;
			mSubject = subj;
		}

		@Override
		protected void onPreExecute(){
			setProgressViewVisibility(true);
		}
		
		@Override
		protected Intent doInBackground(Void... urls) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			
			// The default recipient comes from resources; a non-empty mEmail replaces it.
			String[] addresses = { getResources().getString(R.string.eStrSupportEmail) };
			
			if (mEmail != null && mEmail.length() > 0)
				addresses[0] = mEmail;
			
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
			StringBuffer subj = new StringBuffer();
			// A null subject lets the engine supply it, while an explicit empty subject leaves the
			// subject blank.
			if (mSubject == null) {
				String emailSubj = Native.getEmailSubject("DB56A29F", 0);
				if (emailSubj != null && emailSubj.length() > 0) {
					subj.append(emailSubj);
				}
			} else
			{
				if (mSubject.length() > 0) {
					subj.append(mSubject);
				}
			}
			
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subj.toString());
			emailIntent.setType("message/rfc822");
			
			// Only the default feedback mail gets body text and attachments: a copy of the app log
			// and the first entry in the last crash-log folder.
			if (mEmail == null) {
			
				StringBuffer text = new StringBuffer();
				text.append("\n\n").append(subj);
				
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());

				//get log
				String publicLogPath = AppUtils.getApplicationPublicFilesAbsolutePath("phoneLog.txt");
				// The log is copied to a public files path so it can be shared through
				// FileProvider; the copy is marked for deletion when the VM exits.
				AppUtils.copyFile(GEMApplication.getInstance().getLogFilePath(), publicLogPath);
				GEMLog.debug(this, "publicLogPath = " + publicLogPath);
				ArrayList<Uri> uris = new ArrayList<Uri>();
				if (publicLogPath != null)
				{
					File file = new File(publicLogPath);
					file.deleteOnExit();
					Uri u = FileProvider.getUriForFile(GEMActivity.this, "com.cyvelio.magicearth.fileprovider", file);
					uris.add(u);
				}
				//get latest UJ file
				String crashLogPath;
				// Prefers the phone resource path and falls back to the memory-card path when it
				// is null or empty; the folder name is appended directly, so the chosen path must
				// end with a separator.
				if (AppUtils.APP_RES_PATH_PHONE != null && AppUtils.APP_RES_PATH_PHONE.length() > 0)
					crashLogPath = AppUtils.APP_RES_PATH_PHONE;
				else
					crashLogPath = AppUtils.APP_RES_PATH_MMC;
				
				if (crashLogPath != null && crashLogPath.length() > 0) {
					crashLogPath += "GMcrashlogs"+File.separator+"last";
					File crasLog = new File(crashLogPath);
					if(crasLog.exists() && crasLog.isDirectory()){
						File [] files = crasLog.listFiles();
						int len = files.length;
						if (len > 0) {
							File crashLogFile = files[0];
							Uri u = FileProvider.getUriForFile(GEMActivity.this, "com.cyvelio.magicearth.fileprovider",crashLogFile);
							uris.add(u);
						}
					}
				}
				
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			}
			
			return emailIntent;
		}

		@Override
		protected void onPostExecute(Intent result) {
			if(result == null && viewType != -1)
			{
				Native.createUnmanagedViewFailed(viewType);
				return;
			}
			
        	// The progress view shown in onPreExecute is hidden only after the chooser has
        	// started.
        	startActivity( Intent.createChooser(result, getText(R.string.eStrSelect)));  
        	setProgressViewVisibility(false);
		}
		
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// The event is dispatched normally first. Every volume key press (ACTION_DOWN,
		// auto-repeats included) is then also reported to the application, whatever the dispatch
		// returned.
		boolean result = super.dispatchKeyEvent(event);

        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        GEMApplication currentApplication = getGEMApplication();

        if (currentApplication != null)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN)
                    {
                        currentApplication.onVolumeKeyPressed();
                    }
                    break;
            }
        }
        
        return result;
	}
	
	/**
	 * Emails the native crash log file as an attachment through a chooser, with a fixed recipient,
	 * subject and body text.
	 */
	public void sendNativeCrashEmail(String crashLog){
		File fileGeoHistory = new File(crashLog);
		GEMLog.error(this, "sendNativeCrashEmail");
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("application/e-mail");
		
		String[] addresses = { "crash-reports@mail.example" };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);
		String auxNativeStr = "NativeCrash";
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, auxNativeStr);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nNativeCrashMagic Earth 7.1.22.21.DB56A29F.892A73ED");
		Uri fileUri = Uri.fromFile(fileGeoHistory);
		emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.eStrSelect)));
	}
}
