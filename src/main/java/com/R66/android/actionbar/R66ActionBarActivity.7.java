package com.R66.android.actionbar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.R66.android.R;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.fb.SimpleFacebook;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;
import com.R66.android.search2.contacts.ContactDataField;
import com.R66.android.search2.contacts.ContactsHelper;
import com.R66.android.search2.contacts.ContactsUtil;
import com.R66.android.twitter.TwitterManager;
import com.R66.android.util.AppUtils;
import com.R66.android.util.UIUtils;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity base that adds screen brightness ramps, a blocking progress overlay, runtime permission
 * handling and social sign-in result routing. Permission results are reported back to the native
 * engine through Native.sendPermissionRequestConfirmation.
 */
public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, R66ActionBarData.OnUpdateActionBarListener
{	

	//Social Networks sign in stuff
	private static boolean socialNetworkRequestInProgress = false;
	private TwitterManager mTwitterManager;
	private SimpleFacebook mSimpleFacebook;
	//End of social networks sign in stuff
	
	protected Timer timer;
	
	/**
	 * Static, so the value is shared by every activity that extends this class.
	 */
	private static float mCurrentFontScale;
	
	public enum EApplicationState
	{
		EASCarMode,
		EASNormal
	}
	
	/**
	 * Ramps window brightness in percent steps on a Timer thread. Window changes are posted to the
	 * UI thread because the timer thread must not touch the window.
	 */
	class SetBrightnessTask extends TimerTask
	{
        float brightness, step;
	    int level;
	    boolean reset;
	    /**
	     * 
	     * @param brightness Current brightness.
	     */
		public SetBrightnessTask(float brightness, float step, int level, boolean reset)
	    {
			this.brightness = brightness;
			this.step = step;
			this.level = (int)level;
			this.reset = reset;
	    }
		
		@Override
		public void run()
		{
			// Worked example: brightness 20, step 5, level 50 gives 25, 30, 35, 40, 45, 50, which
			// are applied as 0.25 to 0.50. The ramp stops after six ticks.
			brightness = brightness + step;
            final float fbrightness = brightness/100.0f;
            AppUtils.runOnUIThread(new Runnable()
            {
                		
				@Override
				public void run()
				{
					setBrightness(fbrightness);
				}
			}); 
            // The stop test uses the integer part, so the ramp ends only when the running value
            // truncates to exactly level.
            if((int)brightness == level)
            {
                timer.cancel();
                timer = null;
                // After reaching level, -1 hands brightness back to the system default.
                if(reset == true)
                {
                		AppUtils.runOnUIThread(new Runnable()
                		{
                		
						@Override
						public void run()
                		{
							setBrightness(-1.0f);
						}
					});
                }
            }
		}
	}

	/**
	 * Cancels any running ramp first, so only one timer drives brightness at a time. The first
	 * tick runs at once, then one runs every interval milliseconds.
	 */
	private void scheduleSetBrightness(float brightness, float step, int level, boolean reset, long interval)
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		TimerTask task = new SetBrightnessTask(brightness, step, level, reset);
		timer = new Timer();
		timer.schedule(task, 0, interval);
	}
	/**
	 * 
	 * @param screenBrightness between 0-1 or -1.0f to use the system default. 
	 */
	public void setBrightness(float screenBrightness)
	{
		if (getWindow() != null)
		{
			// setAttributes also triggers onWindowAttributesChanged, so every brightness change
			// re-runs the window mode check.
			WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
			mLayoutParams.screenBrightness = screenBrightness;
			getWindow().setAttributes(mLayoutParams);
		}
	}
	
	private int getWindowBrightnessLevel()
	{
		// Returns a percent of the window override. 0.5 gives 50, and the system-default value
		// -1.0 gives -100.
		return (int)(getWindow().getAttributes().screenBrightness * 100);
	}
	/*
	 * @return an array. The first item is the brightness level, and the second is an value that indicate if the brightness mode is auto or manual.
	 */
	public int [] getScreenBrightnessStatus()
	{
		try
		{
			int brightnessStatus [] = new int [2];
			// The system stores brightness as 0 to 255, and this converts it to a percent. 128
			// gives 50, because 50.19 is truncated.
			brightnessStatus[0] = (int)(((float)Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)/255.0f * 100.0f));
			brightnessStatus[1] = (int) Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		 return brightnessStatus; 
		} 
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		// Returns null when either setting is missing, so callers must handle null.
		return null;
	}
	
	private int getScreenBrightnessLevel() 
	{
		return Native.getScreenBrightnessLevel();
	}
	
	/**
	 * Set the current font scale (as configured by the user).
	 *
	 * @param currentFontScale the font scale.
	 */
    protected void setCurrentFontScale(float currentFontScale) { mCurrentFontScale = currentFontScale; }
	
	private RelativeLayout progressView = null;
	/**
	 * Static, so it is shared across all instances of this activity, unlike progressView.
	 */
	private static boolean progressViewVisible = false;

	
	public void setProgressViewVisibility(boolean visible)
	{
		progressViewVisible = visible;
    	if (visible)
    	{
    		if (progressView == null)
    		{
    			createProgressView();
    		}

    		// The view is detached from any earlier parent first, because a view that still has a
    		// parent cannot be added again.
    		ViewGroup parent = (ViewGroup)progressView.getParent();
    		if (parent != null)
    		{
    			parent.removeView(progressView);
    		}

    		// Falls back to the decor view when the content frame cannot be found.
    		FrameLayout mainContent = (FrameLayout)findViewById(android.R.id.content);
			if(mainContent != null)
				mainContent.addView(progressView);
			else
				((ViewGroup)getWindow().getDecorView()).addView(progressView);
			// A clickable full-size overlay consumes touches, so the content underneath cannot be
			// used while progress shows.
			progressView.setClickable(true);
    	}
    	else
    	{
    		hideProgressView();
    	}
	}
	
    private void createProgressView()
    {
		progressView = new RelativeLayout(this);
		progressView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize),
				UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize));
		// Outside MainMapActivity, full-screen apps place the spinner below the action bar instead
		// of centering it. For example, a 56 px bar gives a 64 px top margin (56 × 1.15 = 64.4,
		// truncated).
		if ((this instanceof MainMapActivity) || !R66Application.getInstance().isFullScreenApp())
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		else
		{
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = (int)(this.getActionBarHeight(true) * 1.15f);
		}
		progressBar.setLayoutParams(params);
		progressBar.setClickable(true);
		progressView.addView(progressBar);

	}
    
	private void hideProgressView()
	{
		if (progressView != null)
		{
			ViewGroup parent = (ViewGroup)progressView.getParent();
			if (parent != null)
			{
				parent.removeView(progressView);
			}
		}
	}
	
	public boolean isProgressViewVisible()
	{
		// Reports the actual on-screen state, not the static progressViewVisible flag.
		return progressView != null && progressView.isShown();
	}
	
	/**
	 * Static, so it can be read through getForceShowWhenLocked without an instance.
	 */
	private static boolean forceShowWhenLocked = false;
    public void setForceShowWhenLocked(boolean value) 
    {
    	forceShowWhenLocked = value; 
    }
    public static boolean getForceShowWhenLocked()
    {
        return forceShowWhenLocked;
    }   
	
	private EApplicationState appState;  
	public void setApplicationState(EApplicationState appState)
	{
		this.appState = appState;
		// The state is always stored, but the native side is told only once the engine is
		// initialized.
		if(R66Application.getInstance().isEngineInitialized())
		{
			Native.setPopoverGridViewVisibilityState(this.appState == EApplicationState.EASCarMode);
			if(this.appState == EApplicationState.EASCarMode)
			{
				Native.smartMagneticCarKitState(true, false);
			}
		}
	}
	public EApplicationState getApplicationState() { return appState; }
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) 
	{
		super.onWindowAttributesChanged(params);
		verifyApplicationWindowMode(params);
	}
	
	// A window filling the screen in both directions means single-window mode.
	private void verifyApplicationWindowMode(WindowManager.LayoutParams params)
	{
		R66Application.applicationWindowMode = (params.height == WindowManager.LayoutParams.MATCH_PARENT && params.width == WindowManager.LayoutParams.MATCH_PARENT) ? R66Application.EApplicationWindowMode.EAWMSingleWindow : R66Application.EApplicationWindowMode.EAWMMultiWindow;
	}
	
	private int pendingPermissionRequestType;
	private boolean pendingStoragePermissionApproval = false;
	private static boolean bDisplayedStoragePermissionDescription = false; 
	private static boolean bDisplayedPhonePermissionDescription = false;
	private Intent pendingPickContactIntent = null;
	private int pendingContactViewType;
	private ContactDataField pendingContactDataField = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		R66Log.warn(this, "R66ActionBarActivity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both handlers are created lazily, so results still reach them after the activity is
		// recreated. Every result is passed to both of them.
		if(mSimpleFacebook == null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);
		
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		
		if(mTwitterManager == null)
			initTwitterManager();
		
		mTwitterManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean checkPermission(String permission) {
		// Below API 23, permissions are granted at install time, so this always returns true
		// there. On 23 and later, a null permission returns false.
		if(Build.VERSION.SDK_INT >= 23) {
			if (permission != null)
			{		
				int result = checkSelfPermission(permission);

				R66Log.debug(this, "R66ActionBarActivity.checkPermission(): permission = " + permission + ", result = " + result);
				return (result == PackageManager.PERMISSION_GRANTED);
			}
		} else { 
			return true;
		}
		return false;
	}
	
	// Returns 4 when granted, 1 when the permission can be requested, 2 when it must be enabled from the settings.
	public int GetPermissionStatus(int permissionType) {
		// Below API 23, and for unknown types, the result stays 4 (granted).
		int status = 4;

		if (Build.VERSION.SDK_INT >= 23) {
			R66Application mApp = R66Application.getInstance();
						
			if (mApp != null) {
				if (permissionType == 0) { // Location
					if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.location.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 1) { // Contacts
					if (checkPermission(android.Manifest.permission.READ_CONTACTS)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.contacts.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 2) { // Camera
					if (checkPermission(android.Manifest.permission.CAMERA)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.camera.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 3) { // Microphone
					if (checkPermission(android.Manifest.permission.RECORD_AUDIO)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.microphone.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 4) { // PhoneState
					if (checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.phone.state.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 5) { // GoogleAccount
					if (checkPermission(android.Manifest.permission.GET_ACCOUNTS)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.google.accounts.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				}
			}
		}

		return status;
	}
	
	public void requestPermission(String permission, final int requestCode)
	{
		if(Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[]{permission}, requestCode);
		}
	}
	
	public void requestPermission(final int permissionType)
	{
		if(Build.VERSION.SDK_INT >= 23) {
			// Type-to-request-code map: 0→1, 1→3, 2→2, 3→4, 4→5, 5→7. onRequestPermissionsResult
			// dispatches on these codes, so both places must change together.
			pendingPermissionRequestType = permissionType;
			switch (permissionType)
			{
				case 0://android.Manifest.permission.ACCESS_FINE_LOCATION
					requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1);
					break;
				case 1://android.Manifest.permission.READ_CONTACTS
					requestPermission(android.Manifest.permission.READ_CONTACTS, 3);
					break;
				case 2: //android.Manifest.permission.CAMERA
					requestPermission(android.Manifest.permission.CAMERA, 2);
					break;
				case 3: //android.Manifest.permission.RECORD_AUDIO
					requestPermission(android.Manifest.permission.RECORD_AUDIO, 4);
					break;
				case 4: //android.Manifest.permission.READ_PHONE_STATE
					requestPermission(android.Manifest.permission.READ_PHONE_STATE, 5);
					break;
				case 5: //android.Manifest.permission.GET_ACCOUNTS
					requestPermission(android.Manifest.permission.GET_ACCOUNTS, 7);
					break;
				default:
					// An unknown type clears the pending request and sends nothing to the native
					// side.
					pendingPermissionRequestType = -1;
					break;
			}
			
		} else {
			// Without runtime permissions, the request is confirmed as granted immediately.
			Native.sendPermissionRequestConfirmation(true, permissionType);
		}
	}
	
	public void openApplicationSettingsPage()
	{
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + getPackageName()));
		// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
		// out of recents.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
  	 
		startActivity(i);
	}
	
	public void openDeviceSettingsPage()
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivityForResult(intent, 111);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		if(Build.VERSION.SDK_INT < 23) {
			return;
		}
		
		R66Log.error(this, "onRequestPermissionsResult()");
		
		if(grantResults == null) {
			return;
		}
		
		// An empty result array, as returned for an interrupted request, counts as a denial.
		boolean permissionApproved = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
		
		// Types 0 to 3 are confirmed to the native side here, before the switch on request code.
		// Type 5 is confirmed under request code 7.
		if (pendingPermissionRequestType >= 0 && pendingPermissionRequestType <= 3) {
			Native.sendPermissionRequestConfirmation(permissionApproved, pendingPermissionRequestType);
			pendingPermissionRequestType = -1;
		}
		
		switch(requestCode) {
			// Storage permission; requestPermission(int) never issues request code 0.
			case 0:
				if (permissionApproved)
				{
					AppUtils.init();					
				}
				else if (!bDisplayedStoragePermissionDescription)
				{
					bDisplayedStoragePermissionDescription = true;
    		
					if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
						{
        		        	@Override
        		        	public void onClick(DialogInterface dialog, int which)
							{
        		        		switch (which) {
        		        		case DialogInterface.BUTTON_POSITIVE:
        		        			// Re-requesting with code 0 sends the result back to this same
        		        			// case.
        		        			requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        		        			break;
        		        		default:
        		        			R66Application.getInstance().exitApplication();
        		        			break;
        		        		  }
        		        		}
        		        	};
        		        	AppUtils.showPositiveNegativeDialog(this, "Magic Earth requires Storage access. Please press Retry to enable Storage permission.", UIUtils.getStringFromRes(R.string.eStrRetry), UIUtils.getStringFromRes(R.string.eStrExit), dialogClickListener);
					}
					else
					{
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
						{
    		        		@Override
    		        		public void onClick(DialogInterface dialog, int which)
    		        		{
    		        			switch (which)
    		        			{
    		        				case DialogInterface.BUTTON_POSITIVE:
        		        				openApplicationSettingsPage();
        		        				// Remembers that storage approval is expected after
        		        				// returning from the settings page.
        		        				pendingStoragePermissionApproval = true;
        		        				break;
        		        			default:
        		        				R66Application.getInstance().exitApplication();
    		        					break;
    		        			}
        		        	}
        		        };
        		        AppUtils.showPositiveNegativeDialog(this, "Magic Earth requires Storage access. Please go to app permissions page and enable Storage permission.", UIUtils.getStringFromRes(R.string.eStrSettings), UIUtils.getStringFromRes(R.string.eStrExit), dialogClickListener);

					}
				}
				else
				{
					R66Application.getInstance().exitApplication();
				}
				break;
			case 1:
				if (permissionApproved)				
					R66Application.getInstance().setPreferenceValue("magicearth.permission.location.denied", false);
				else
					R66Application.getInstance().setPreferenceValue("magicearth.permission.location.denied", true);
				break;
			case 2: 
				if (permissionApproved)
					R66Application.getInstance().setPreferenceValue("magicearth.permission.camera.denied", false);
				else
					R66Application.getInstance().setPreferenceValue("magicearth.permission.camera.denied", true);
				break;
			
			case 3: 
				if (permissionApproved)
				{
					R66Application.getInstance().setPreferenceValue("magicearth.permission.contacts.denied", false);
					if(pendingPickContactIntent != null )
					{
						Uri contactData = pendingPickContactIntent.getData();
						// The pending intent is cleared before querying, so one pick result is
						// handled only once.
						pendingPickContactIntent = null;
						if (contactData == null)
						{
							Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
							break;
						}
					
						final Cursor cursor = managedQuery(contactData, null, null, null, null);
									
						// The cursor comes from managedQuery, so the activity manages its
						// lifecycle. It is handed over after a 500 ms delay.
						R66Application.getInstance().getUIHandler().postDelayed(new Runnable()
						{
							@Override
							public void run() {
								ContactsHelper.getInstance().contactSelected(R66ActionBarActivity.this, cursor);
							}
						}, 500);
					}
					else if (pendingContactDataField != null)
					{
						boolean allowExecution = true;
						if(Build.VERSION.SDK_INT >= 26) {
							allowExecution = checkPermission(android.Manifest.permission.READ_CONTACTS);
							if(!allowExecution) {
								// On API 26 and later, the permission is checked again. If it is
								// missing, it is requested again with code 3, and the pending data
								// field is kept so the insert can run when that result arrives.
								requestPermission(android.Manifest.permission.READ_CONTACTS, 3);
							}
						}
						if(!allowExecution) {
							break;
						}
						
						if (!ContactsUtil.startInsertContactActivity(this, 1, pendingContactDataField)) 
							Native.createUnmanagedViewFailed(pendingContactViewType);
						// Both pending values are cleared only after the insert has been
						// attempted.
						pendingContactDataField = null;
						pendingContactViewType = -1;
					}
				}
				else
				{
					R66Application.getInstance().setPreferenceValue("magicearth.permission.contacts.denied", true);
				}
				
				break;
				case 4: 
					if (permissionApproved)
						R66Application.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", false);
					else
						R66Application.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", true);
					break;
				
				case 5: 
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						R66Application.getInstance().setPreferenceValue("magicearth.permission.phone.state.denied", false);
						R66Application.getInstance().startTelephonyManager();
					}
					else
					{
						R66Application.getInstance().setPreferenceValue("magicearth.permission.phone.state.denied", true);
						// This explanation is also shown at most once per process. Cancel leaves
						// the permission denied.
						if (!bDisplayedPhonePermissionDescription) {
							bDisplayedPhonePermissionDescription = true;
							if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
								
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												requestPermission(android.Manifest.permission.READ_PHONE_STATE, 5);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};
								AppUtils.showPositiveNegativeDialog(this, "Magic Earth requires Phone State access to can adjust volume level when a phone call is received. Please press Retry to enable Phone permission.", UIUtils.getStringFromRes(R.string.eStrRetry), UIUtils.getStringFromRes(R.string.eStrCancel), dialogClickListener);
							}
						}
					}
					break;
				// Request code 6 is not issued by requestPermission(int).
				case 6:
					if(permissionApproved)
					{
						R66Activity.readGooglePlusAccountDetails(true);
					}
					else
					{
						if (!shouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS))
						{
							// A denial seen before while the rationale is now false means "don't
							// ask again", so the user is pointed to the settings page.
							if (R66Application.getInstance().getBooleanPreferenceValue("magicearth.permission.google.accounts.denied"))
							{
        		            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        		            {
        		        	@Override
        		        	public void onClick(DialogInterface dialog, int which)
        		        	{
        		        			switch (which){
        		        	        case DialogInterface.BUTTON_POSITIVE:
        		        	        	openApplicationSettingsPage();
        		        	        	break;

        		        	        case DialogInterface.BUTTON_NEGATIVE:

        		        	            break;
        		        	        }
        		        	    }
        		        	};
        		        	AppUtils.showPositiveNegativeDialog(this, "Please go to app permissions page, enable Contacts permission and retry.", UIUtils.getStringFromRes(R.string.eStrSettings), UIUtils.getStringFromRes(R.string.eStrCancel), dialogClickListener);
        		        	
							}
							R66Application.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", true);
						}
						
						// Reports the failure whether or not the settings dialog was shown.
						R66Activity.readGooglePlusAccountDetails(false);
					}
					break;
				case 7:
					if (permissionApproved)
					{
						boolean allowExecution = true;
						// On API 26 and later, account access also needs READ_CONTACTS. It is
						// requested under the same code 7, and the break leaves the switch before
						// the native confirmation. pendingPermissionRequestType stays 5 until that
						// second result arrives.
						if(Build.VERSION.SDK_INT >= 26) {
							allowExecution = checkPermission(android.Manifest.permission.READ_CONTACTS);
							if(!allowExecution) {
								requestPermission(android.Manifest.permission.READ_CONTACTS, 7);
								break;
							}
						}
						if(allowExecution) {
							R66Application.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", false);
						}
					}
					else
					{
						R66Application.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", true);
					}
					
					if (pendingPermissionRequestType == 5) {
						Native.sendPermissionRequestConfirmation(permissionApproved, pendingPermissionRequestType);
						pendingPermissionRequestType = -1;
					}
					
					break;
			default:
				break;
		}
	}
	
	protected void setPendingPickContactIntent(Intent intent)
	{
		pendingPickContactIntent = intent;
	}
	
	public void setPendingContactDataField(int unmanagedViewType, ContactDataField contactData)
	{
		pendingContactViewType = unmanagedViewType;
		pendingContactDataField = contactData;
	}
	
	public static boolean isSocialNetworkRequestInProgress()
	{
		return socialNetworkRequestInProgress;
	}
	
	public void requestSocialNetworkConfirmation(AppUtils.SocialNetworkType socialNetwork, boolean confirmationNeeded)
	{
		// Social networks not listed are ignored.
		switch (socialNetwork) {
			case ESNTFacebook:
				facebookLogIn(confirmationNeeded);
				break;
			case ESNTGooglePlus:
				googlePlusLogIn(confirmationNeeded);
				break;
			case ESNTTwitter:
				twitterLogIn(confirmationNeeded);
				break;		
			default:
				break;
		}
	}
	
	public void promptForEmailPermission(AppUtils.SocialNetworkType socialNetworkType) {
		if (socialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook) {
			// This does nothing if the matching manager has not been created yet.
			if (mSimpleFacebook != null) {
				mSimpleFacebook.promptForEmailPermission();
			}
		} else if (socialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter) {
			if (mTwitterManager != null) {
				mTwitterManager.promptForEmailPermission();
			}
		}
	}
}
