/*
 * Base activity for the app's screens that ties the Android lifecycle to the native engine
 * (Native) and the application object. Full setup in onCreate and onResume runs only when the
 * engine is initialized and external storage is present, or when the activity is the map activity;
 * otherwise the map is shown instead. On resume the activity becomes Native's current and top
 * activity, drains queued engine UI requests and reconnects cloud sync; on pause, top status goes
 * back to the visible parent and a cloud disconnect is scheduled. Managed dialogs are resolved in
 * a fixed order (dialog builder, pending common UI request, built-in ids), and that state survives
 * configuration changes through a positional Object array. Static fields hold the network
 * listener, cloud sync and Google Plus clients that all instances share.
 */
package com.R66.android.app;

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
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.cloud.CloudSync;
import com.R66.android.engine.CommonUIDialogRequest;
import com.R66.android.engine.Native;
import com.R66.android.googleplus.GooglePlus;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;
import com.R66.android.network.NetworkingManager;
import com.R66.android.notifications.NotificationsWebViewActivity;
import com.R66.android.search2.contacts.ContactsHelper;
import com.R66.android.sound.SoundManager;
import com.R66.android.util.AppUtils;
import com.R66.android.util.IDialogBuilder;
import com.R66.android.util.UIUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class R66Activity extends R66ActionBarActivity implements R66ResultCodes, R66RequestCodes, IDlgProgressControl, IR66Activity
{
    public static final int  NO_ACTIVITY_REQUEST_CODE = Integer.MIN_VALUE;
        
    protected static final String TAG = "R66Activity";
    /**
     * Request code that onActivityResult matches to handle the contact picker's result.
     */
    public static final int PICK_CONTACT = 100;
    /**
     * Error code for the engine message dialog, set by showDialog(int, String); static, so the
     * last caller in any activity wins.
     */
    private static int errComonUI;
    /**
     * Message text paired with errComonUI and read when the engine message dialog is created or
     * prepared.
     */
    private static String msgCommonUI;
    /**
     * Shared connectivity listener; the first activity to complete full setup registers it, and
     * this class never unregisters it.
     */
    private static NetworkListener networkListener;
    /**
     * Lazily created by requestCloudSyncAuthorization, so it stays null until then and every use
     * checks for null first.
     */
    private static CloudSync cloudSync;
    /**
     * Created, replaced or dropped by requestGooglePlusAuthorization; null means no client yet.
     */
    private static GooglePlus googlePlus;

    /**
     * Optional per-screen dialog factory, consulted before any built-in dialog; kept at index 0 of
     * the retained array.
     */
    protected IDialogBuilder dlgBuilder;
    /**
     * Pending engine request whose dialog id onCreateDialog serves; kept at index 2 of the
     * retained array.
     */
    private CommonUIDialogRequest commonUIResponseCallback;
    /**
     * Holds progress dialog state; onCreate swaps in the retained instance so progress survives a
     * rotation.
     */
    private DefaultDlgProgressControl dlgControl = new DefaultDlgProgressControl();
    /**
     * True while a positioning or GPS prompt is up; the dialog buttons and dismiss listeners clear
     * it.
     */
    private boolean isShowingGPSDialog;
    /**
     * Text for the billing dialogs 149 and 150, stored by showBillingErrorDialog just before they
     * are shown.
     */
    private String inAppMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Remembers the activity that was on top before this one, so onPause can hand top status
        // back to it.
        Activity activity = Native.getTopActivity();
        if (activity != null && activity instanceof R66Activity) m_parentActivity = (R66Activity)activity;
        // Full setup requires an initialized engine and external storage; the map activity is
        // exempt because it is where other screens are redirected.
        if ((R66Application.getInstance().isEngineInitialized() && R66Application.isSdCardPresent()) || this instanceof MainMapActivity)
        {
            // When the saved state carries this key, only the platform onCreate runs: no stack
            // registration, no retained objects, no listener.
            if (savedInstanceState != null && savedInstanceState.containsKey("r66.egl.attribute"))
            {
                super.onCreate(savedInstanceState);
                return;
            }

            if (!R66Application.getInstance().isEngineInitialized() && !(this instanceof MainMapActivity))
            {
                R66Log.debug(this, "onCreate(): engine not initialized!");
                super.onCreate(savedInstanceState);
                return;
            }

            // Configure this app to use the correct audio stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            super.onCreate(savedInstanceState);
            // Matched by removeActivityFromStack in finish and onDestroy.
            getR66Application().addActivityToStack(this);
            
            // The array comes from onRetainCustomNonConfigurationInstance, so the indices below
            // must match its order.
            Object[] objects = (Object[])this.getLastCustomNonConfigurationInstance();
            if (objects != null)
            {
                // instanceof also rejects null entries, so a null retained builder leaves the
                // field unset.
                if (objects[0] instanceof IDialogBuilder)
                {
                    dlgBuilder = (IDialogBuilder)objects[0];
                    dlgBuilder.setActivity(this);
                }
                
                if (objects[1] instanceof DefaultDlgProgressControl)
                {
                    DefaultDlgProgressControl dlgControl = (DefaultDlgProgressControl)objects[1];
                    this.dlgControl = dlgControl;
                }
                
                if (objects[2] instanceof CommonUIDialogRequest) commonUIResponseCallback = (CommonUIDialogRequest)objects[2];
            }
            
            // Registered only once because the field is static and shared by every activity
            // instance.
            if (networkListener == null)
            {
                networkListener = new NetworkListener();
                NetworkingManager.getInstance().addNetworkListener(networkListener);
            }
        }
        else
        {
            super.onCreate(savedInstanceState);
            // Without an engine or storage, this screen gives way to the map.
            MainMapActivity.showMap(this, false);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        m_bIsVisible = true;
     
        if ((R66Application.getInstance().isEngineInitialized() && R66Application.isSdCardPresent()) || this instanceof MainMapActivity)
        {
            // No current activity means onStop cleared it, so the app is coming back from the
            // background; the flag is captured before setCurrentActivity overwrites that state.
            boolean isForeground = (Native.getCurrentActivity() == null);
            if (Native.getCurrentActivity() == null) Native.onEnterForeground();

            Native.setCurrentActivity(this);

            // For the map, full-screen mode follows the engine's status bar setting: leave full
            // screen if the engine wants the bar shown, enter it if the engine hides the bar.
            if (!R66Application.getInstance().isFullScreenApp())
            {
                if (this instanceof MainMapActivity && R66Application.getInstance().isEngineInitialized())
                {
                    if (getFullScreenMode() && Native.isStatusBarShownInMapView())
                    {
                        R66Application.setFullScreenMode(false);
                    }
                    else if (!Native.isStatusBarShownInMapView())
                    {
                        R66Application.setFullScreenMode(true);
                    }
                }
            }
            else
            {
                // if app is full screen then always use full screen mode
                R66Application.setFullScreenMode(true);
            }

            if (!R66Application.getInstance().isEngineInitialized() && !(this instanceof MainMapActivity))
            {
                super.onResume();
                return;
            }

            R66Log.debug(this, "onResume");
            // Makes this the activity the engine uses for its UI, which the queued requests below
            // depend on.
            Native.setTopActivity(this);

            // The TTS voice is refreshed only on a return from the background, not on every
            // resume.
            if (isForeground) Native.ttsVoiceUpdated();

            getR66Application().notifyLifeCycleObservers(true);

            // Requests the engine raised while no activity was usable are replayed now: dialog
            // requests first, then activity starts.
            R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
            R66Application.getInstance().getCommonUIStartActivityHandler().handleCommonUIStartActivityRequestFromQueue();

            NotificationsWebViewActivity.handlePending();

            // Reconnect cloud sync if allowed
            if (cloudSync != null)
            {
                // Cancels the disconnect that onPause scheduled, so a quick pause and resume keeps
                // the connection.
                cloudSync.cancelDisconnectTask();
                if (cloudSync.canReconnect() && NetworkingManager.getInstance().isConnected())
                {
                    R66Log.debug(this, "R66Activity.onResume(): CloudSync.canReconnect() && NetworkingManager.getInstance().isConnected()");

                    // Authorization takes precedence; a plain reconnect happens only when no
                    // authorization is pending.
                    if (cloudSync.needsAuthorization())
                    {
                        cloudSync.askForAuthorization();
                    }
                    else if (cloudSync.isDisconnected())
                    {
                        cloudSync.connect();
                    }
                }
            }
        }
        else
        {
            // Same redirect as in onCreate when the engine or storage is missing.
            MainMapActivity.showMap(this, false);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The application is told about every stop before the current activity is cleared.
        R66Application.onStopApp(this);
        // The next activity's onResume usually runs before this onStop, so the current activity is
        // cleared only if it is still this one.
        if (this == Native.getCurrentActivity()) Native.setCurrentActivity(null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_bIsVisible = false;

        // Top status goes back to the parent only if it is still visible; otherwise Native keeps
        // pointing at this activity.
        if (m_parentActivity != null && m_parentActivity.isVisible())
        {
            Native.setTopActivity(m_parentActivity);
        }
        
        // Paired with notifyLifeCycleObservers(true) in onResume.
        getR66Application().notifyLifeCycleObservers(false);

        // If cloud sync is connected start disconnect task
        if (cloudSync != null && cloudSync.isConnected()) cloudSync.startDisconnectTask();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isFinishing = true;
        // Also done here because an activity can be destroyed without finish(), for example by the
        // system.
        getR66Application().removeActivityFromStack(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        R66Log.warn(this, "R66Activity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
        
        if (requestCode == PICK_CONTACT && resultCode == Activity.RESULT_OK)
        {
            // Reading the picked contact needs READ_CONTACTS; without it, the intent is stored and
            // permission is requested with code 3.
            if(checkPermission(Manifest.permission.READ_CONTACTS))
            {
                if(data != null)
                {
                    Uri contactData = data.getData();
                    // A result without a contact URI is reported to the engine as a failed
                    // contacts view.
                    if(contactData == null)
                    {
                        Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
                        return;
                    }
                    // managedQuery ties the cursor to this activity's lifecycle; the contact is
                    // handled in a posted runnable, after onActivityResult returns.
                    final Cursor cursor = managedQuery(contactData, null, null, null, null);
                    R66Application.getInstance().getUIHandler().post(
                            new Runnable() {
                                @Override
                                public void run()
                                {
                                    ContactsHelper.getInstance().contactSelected(R66Activity.this, cursor);
                                }
                            });
                }
            }
            else
            {
                setPendingPickContactIntent(data);
                requestPermission(Manifest.permission.READ_CONTACTS, 3);
            }
        } 
        else if(requestCode == 1001){
            // billing request
            setProgressVisibilityState(false);
            // This branch calls super itself and returns, so the shared super call at the end
            // isn't made twice.
            getR66Application().handleBillingResponse(requestCode,resultCode,data);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        else if (requestCode == CloudSync.RESOLVE_CONNECTION_REQUEST_CODE)
        {
            R66Log.debug(this, "R66MainActivity.onActivityResult(): requestCode = CloudSync.RESOLVE_CONNECTION_REQUEST_CODE, resultCode = " + resultCode);
            
            if (resultCode == RESULT_OK)
            {
                // Connect only if not already connected
                if (cloudSync != null && !cloudSync.isConnected())
                {
                    cloudSync.connect();
                }
            }
        }
        else if (requestCode == GooglePlus.RESOLVE_CONNECTION_REQUEST_CODE)
        {
            R66Log.debug(this, "R66MainActivity.onActivityResult(): requestCode = GooglePlus.RESOLVE_CONNECTION_REQUEST_CODE, resultCode = " + resultCode);

            // Google Plus reconnects whatever resultCode the resolution returned, as long as it
            // isn't connected.
            if (googlePlus != null && !googlePlus.isConnected())
            {
                googlePlus.connect();
            }
        }
        else if (resultCode == 100)
        {
            setResult(100);
            finish();
        }
        else if (requestCode == REQUEST_SPEECH_INPUT)
        {
            // Voice recognition result
            if (resultCode == RESULT_OK && data != null)
            {
                SoundManager.getInstance().getVoiceRecognizer().processResults(data);
            }
            else if (resultCode == RESULT_CANCELED)
            {
                SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Volume key releases are swallowed; dispatchKeyEvent reports the presses to the
        // application.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish()
    {
        // Set before super.finish() so isFinishing() is already true while the stack removal and
        // platform finish run.
        isFinishing = true;
        getR66Application().removeActivityFromStack(this);
        super.finish();
    }
    
    public boolean isVisible()
    {
        return m_bIsVisible;
    }

    /**
     * Shadows the platform flag; only finish and onDestroy set it, so it doesn't reflect a finish
     * started some other way.
     */
    private boolean isFinishing = false;
    @Override
    public boolean isFinishing()
    {
        return isFinishing;
    }

    /**
     * Managed dialogs are skipped once the activity is finishing, since showing them then can
     * fail.
     */
    public void safeShowDialog(int id)
    {
        if (!isFinishing())
        {
            showDialog(id);
        }
    }
    
    public void setAllowNotifyObservers(boolean bAllow)
    {
        getR66Application().setAllowNotifyObservers(bAllow);
    }

    public R66Application getR66Application()
    {
        return (R66Application)getApplication();
    }

    /**
     * Binds the builder to this activity so dialogs it creates use it as their context.
     */
    public void setDialogBuilder(IDialogBuilder dlgBuilder)
    {
        this.dlgBuilder = dlgBuilder;
        if (dlgBuilder != null)
        {
            dlgBuilder.setActivity(this);
        }
    }

    @Override
    protected void onPrepareDialog(final int id, Dialog d)
    {
        // The builder prepares its own dialogs first; the id-specific handling below still runs
        // for every id.
        if (dlgBuilder != null)
        {
            dlgBuilder.onPrepareDialog(id, d);
        }
        // Holds back the engine's next confirmation while this dialog is on screen; the dismiss
        // listener releases it.
        Native.notifyWhenUiReadyForNextConfirmation(false);
        d.setOnDismissListener(new Dialog.OnDismissListener()
        {
            public void onDismiss(DialogInterface dialog)
            {
                Native.notifyWhenUiReadyForNextConfirmation(true);
                // For id 138 the GPS-dialog flag is also cleared on dismiss.
                if (id == 138) setShowingGPSDialog(false);
            }
        });
        switch (id)
        {
        // Managed dialogs are created once and reused, so the message is set again on each show
        // from the current static error and text.
        case R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG: // engine message
            ((AlertDialog)d).setMessage(UIUtils.getLargeResizedText(AppUtils.getEngineMessage(this, errComonUI, msgCommonUI)));
            break;
        case R66DialogIds.DLG_PROGRESS: // progress
            // A progress dialog doesn't hold back confirmations, so the block set above is lifted
            // at once.
            Native.notifyWhenUiReadyForNextConfirmation(true);
            ProgressDialog pd = (ProgressDialog)d;
            dlgControl.setDialogProperties(pd);
        }
        super.onPrepareDialog(id, d);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Lookup order is dialog builder, then the pending common UI request's id, then the
        // built-in ids below, and last the platform default.
        Dialog dlg = null;
        if (dlgBuilder != null)
        {
            dlg = dlgBuilder.onCreateDialog(id, this);
            if (dlg != null) return dlg;
        }
        
        if (commonUIResponseCallback != null
         && id == commonUIResponseCallback.getDialogID())
          return commonUIResponseCallback.createDialog(this);

        switch (id)
        {
        case R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG: // engine message
            // Networking error codes get the dedicated network error dialog; others get a generic
            // error dialog with the engine's text.
            return AppUtils.isNetworkingError(errComonUI) ? AppUtils.createNetworkErrorDialog(this) : AppUtils.createErrorDlg(this,
                AppUtils.getEngineMessage(this, errComonUI, msgCommonUI), null, null);
        case R66DialogIds.DLG_PROGRESS: // progress
            dlg = new ProgressDialog(this);
            ((ProgressDialog)dlg).setMax(100);
            dlgControl.setDialogProperties((ProgressDialog)dlg);
            return dlg;
        case R66DialogIds.DLG_LOW_MEMORY: // low memory
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dlg = builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrDialogCloseOtherActiveApps))
                    .setTitle(UIUtils.getLargeResizedText(R.string.eStrLowMemory))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    }).create();
            break;

        // Offers to open the system location settings; Cancel instead nudges the engine to
        // continue with its remaining requests.
        case R66DialogIds.DLG_ENABLE_POSITIONING: // no GPS source
            builder = new AlertDialog.Builder(this);
            dlg = builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettings))
                    .setTitle(UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettingsTitle))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(true)
                    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrSettings), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            AppUtils.openSystemLocationService();
                            setShowingGPSDialog(false);
                        }
                    }).setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrCancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            setShowingGPSDialog(false);
                            // The 500 ms delay lets this dismissal finish before the engine
                            // processes its remaining common UI requests.
                            R66Application.getInstance().getUIHandler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Native.processLeftCommonUiRequests();
                                }
                            }, 500L);
                        }
                    }).create();
            // Marked as showing when the dialog is built; the buttons clear the flag.
            setShowingGPSDialog(true);
            break;

        case R66DialogIds.DLG_ENABLE_GPS: // GPS disabled
            builder = new AlertDialog.Builder(this);
            dlg = builder.setMessage(UIUtils.getLargeResizedText(R.string.eStrGPSDisabled))
                    .setTitle(UIUtils.getLargeResizedText(R.string.eStrGPSDisabledTitle))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(true)
                    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrSettings), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // show the system location settings
                            dialog.dismiss();
                            Intent gpsOptionsIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Starting the settings screen can throw if no activity handles the
                            // intent, so the failure is only logged.
                            try
                            {
                                startActivity(gpsOptionsIntent);
                            }
                            catch (Exception e)
                            {
                                R66Log.error(this, "ERROR! Unable to show system location source settings!");
                            }
                        }
                    }).setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrCancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    }).create();
            setShowingGPSDialog(true);
            // Clears the flag however the dialog goes away, including a back press, since it is
            // cancelable.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    setShowingGPSDialog(false);
                }
            });
            break;
        
        case 149:
        // Both billing ids share one dialog layout; the text comes from inAppMessage.
        case 150: // in-app billing messages
            builder = new AlertDialog.Builder(this);
            dlg = builder.setMessage(UIUtils.getLargeResizedText(inAppMessage))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    }).create();
            break;
            
        case R66DialogIds.DLG_GENERIC_PROGRESS_BAR: // in-app progress
            // A translucent, untitled full-screen dialog that shows only the progress layout and
            // can't be cancelled by the user.
            dlg = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar );
            dlg.setContentView(R.layout.progress_bar);
            dlg.setCancelable(false);
            break;

        default:
            dlg = super.onCreateDialog(id);
        }

        return dlg;
    }
    
    /**
     * Hides any progress view, stores the text for dialog 149 or 150, then shows it unless the
     * activity is finishing.
     */
    public void showBillingErrorDialog(int dialogId, String billingMessage)
    {
        setProgressVisibilityState(false);
        inAppMessage = billingMessage;
        safeShowDialog(dialogId);
    }
    
    public boolean showSendLandmarkDialog(String cityAddress, int dialogId)
    {
       return AppUtils.sendLandmark(this, cityAddress);
    }

    private Dialog createDialog(String title, String text)
    {
        final Uri helpUri = Uri.parse(replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%"));

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
               .setIcon(android.R.drawable.stat_sys_warning)
               .setMessage(text)
               .setCancelable(false)
               .setPositiveButton(android.R.string.ok, null);

        builder.setNegativeButton("Learn more", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                R66Activity.this.startActivity(Intent.createChooser(intent, R66Activity.this.getText(R.string.eStrSelect)));
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    private String replaceLanguageAndRegion(String str)
    {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%"))
        {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    /**
     * Returns the subclass's retained object, which is always the last element; with the
     * four-element array built in onRetainCustomNonConfigurationInstance that is index 3.
     */
    public final Object getLastNonConfigurationSubClassInstance()
    {
        Object[] nonConfigurationObjects = (Object[])getLastCustomNonConfigurationInstance();

        // Null on a first launch, or when no array was retained.
        if (nonConfigurationObjects == null || nonConfigurationObjects.length == 0) return null;

        int nObjCount = nonConfigurationObjects.length;

        return nonConfigurationObjects[nObjCount - 1];
    }

    /**
     * Subclasses override this to keep their own object across a configuration change; the default
     * keeps nothing.
     */
    protected Object onRetainNonConfigurationSubClassInstance()
    {
        return null;
    }

    /**
     * Retains what onCreate reads back by position: the dialog builder, the progress control, the
     * common UI request and, last, the subclass's object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        return new Object[] {dlgBuilder, dlgControl, commonUIResponseCallback, onRetainNonConfigurationSubClassInstance()};
    }

    /**
     * No-op hook for subclasses; billing code calls it with false to hide their progress
     * indicator.
     */
    protected void setProgressVisibilityState(boolean visible)
    {
    }

    /*
     * CALLBACK METHODS
     */

    @Override
    public boolean onSearchRequested()
    {
        // Starts the app's own search and returns false to the platform search framework.
        AppUtils.startSearch(this);
        return false;
    }

    @Override
    public void setDlgProgressValue(int value)
    {
        // The progress setters all delegate to dlgControl, the object retained across
        // configuration changes, so progress state outlives the activity instance.
        dlgControl.setDlgProgressValue(value);
    }

    @Override
    public void setDlgProgressText(String value)
    {
        dlgControl.setDlgProgressText(value);
    }

    @Override
    public void setDlgProgressIndeterminate(boolean b)
    {
        dlgControl.setDlgProgressIndeterminate(b);
    }

    @Override
    public void setDlgProgressVisibility(boolean bIsVisible)
    {
        // Passes this activity along so the control can show or hide the managed progress dialog
        // on it.
        dlgControl.setDlgProgressVisibility(bIsVisible, this);
    }

    @Override
    public void setDlgProgresOnCancel(DialogInterface.OnCancelListener l)
    {
        dlgControl.setDlgProgresOnCancel(l);
    }
    
    /**
     * Stores the engine's error and text in the statics that onCreateDialog and onPrepareDialog
     * read, then shows the shared message dialog.
     */
    public void showDialog(int err, String msg)
    {
        R66Activity.errComonUI = err;
        R66Activity.msgCommonUI = msg;
        safeShowDialog(R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG);
    }

    public void setCommonUIRequest(CommonUIDialogRequest req)
    {
        // The request is stored even when preExecute returns false; only the dialog is skipped
        // then.
        commonUIResponseCallback = req;
        if (req != null && req.preExecute(this))
        {
            safeShowDialog(req.getDialogID());
        }

    }

    public CommonUIDialogRequest getCommonUIRequest()
    {
        return commonUIResponseCallback;
    }

    public void removeCommonUIRequest(CommonUIDialogRequest commonUIResponseCallback)
    {
        // Identity check, so an older request being removed can't clear a newer one that replaced
        // it.
        if (this.commonUIResponseCallback == commonUIResponseCallback) this.commonUIResponseCallback = null;
    }

    public boolean isShowingGPSDialog()
    {
        return isShowingGPSDialog;
    }

    public void setShowingGPSDialog(boolean isShowingGPSDialog)
    {
        this.isShowingGPSDialog = isShowingGPSDialog;
    }

    @Override
    public boolean getDlgProgressVisibility()
    {
        return dlgControl.getDlgProgressVisibility();
    }

    @Override
    public void onLowMemory()
    {
        R66Log.debug(this, "onLowMemory");
        super.onLowMemory();
        
        // The app's own cleanup runs only when the system reports low memory, not on every
        // callback.
        if (isLowMemory())
        {
            R66Application app = R66Application.getInstance();
            app.doLowMemoryCleaning();
        }
    }
    
    public void printMemoryInfo(String msg)
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        R66Log.debug(this, "Memory info at " + msg);
        // Dividing by 0x100000 converts bytes to whole megabytes, e.g. 524288000 bytes logs as
        // 500.
        R66Log.debug(this, "availableMegs = " + mi.availMem / 0x100000L);
        R66Log.debug(this, "mi.threshold = " + mi.threshold / 0x100000L);
        R66Log.debug(this, "mi.lowMemory = " + mi.lowMemory);
    }
    
    public long getAvailableMemory()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        
        // Megabytes left before the system's low-memory threshold, e.g. 300 MB available with a
        // 200 MB threshold gives 100; negative once below it.
        return (mi.availMem - mi.threshold) / 0x100000L;
    }
    
    public void showLowMemoryDialog()
    {
        if (!Native.isExitingApp())
        {
            R66Log.debug(this, "showLowMemoryDialog()");
            // Logs the memory figures, then sends a detailed report in the background while the
            // dialog is shown.
            printMemoryInfo("R66Activity.showLowMemoryDialog()");
                
            new AsyncGetDeviceMemoryUsage().execute();    
            safeShowDialog(R66DialogIds.DLG_LOW_MEMORY);
        }
    }
    
    public boolean isLowMemory()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        
        return mi.lowMemory;
    }
    
    public String getUsedMemoryInfo()
    {
        String memInfo = null;
        try
        {
            Runtime info = Runtime.getRuntime();
            long freeSize = info.freeMemory();
            long totalSize = info.totalMemory();
            long maxSize = info.maxMemory();
            long totalMInBytes = 0x100000L;
            // Heap in use, in MB, is allocated heap minus its free part: total 64 MB with 16 MB
            // free gives 48, and a 256 MB max heap then reports 208 available.
            long usedTotalMem = (totalSize - freeSize) / totalMInBytes;
            long maxHeapSize = maxSize / totalMInBytes;
            
            ActivityManager.MemoryInfo availableMemoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(availableMemoryInfo);
            long avaialbleSize = availableMemoryInfo.availMem / totalMInBytes;
            long tresholdSize = availableMemoryInfo.threshold / totalMInBytes;
            boolean lowMemory = availableMemoryInfo.lowMemory;
            
            StringBuffer sb = new StringBuffer();
            sb.append("---------------------------------------------------------------------\n");
            sb.append("Runtime.usedMemInMB = " + usedTotalMem + "\n");
            sb.append("Runtime.maxHeapSizeInMB = " + maxHeapSize + "\n");
            sb.append("Runtime.availHeapSizeInMB = " + (maxHeapSize - usedTotalMem) + "\n");
            sb.append("---------------------------------------------------------------------\n");
            sb.append("MemoryInfo.avaialbleSizeInMB = " + avaialbleSize + "\n");
            sb.append("MemoryInfo.tresholdInMB = " + tresholdSize + "\n");
            sb.append("MemoryInfo.isLowMemory = " + lowMemory + "\n");
            sb.append("---------------------------------------------------------------------\n");
            memInfo = sb.toString();
            R66Log.debug(this, "R66Activity.getUsedMemoryInfo(): info = " + memInfo);
        }
        catch (Exception ex)
        {
            // Returns null if anything fails while gathering the figures.
            memInfo = null;
        }

        return memInfo;
    }

    public void sendFeedback(final int viewID)
    {
        // Posted to the UI thread because an AsyncTask must be created and executed there.
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AsyncSendFeedback(R66Activity.this, viewID).execute();
            }
        });
    }
    /**
     * Variant with an explicit recipient and subject; it attaches no log unless email is null.
     */
    public void sendFeedback(final String email, final String subject)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AsyncSendFeedback(email, subject).execute();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The platform handles the event first, and its result is returned; a volume press is also
        // reported to the application.
        boolean handled = super.dispatchKeyEvent(event);
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        R66Application app = getR66Application();
        if (app != null)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) app.onVolumeKeyPressed();
                    break;
            }
        }
        return handled;
    }
        
    // ---------------------------------------------------------------------------------------

    private class AsyncSendFeedback extends AsyncTask<Void, Void, Intent>
    {
        private R66Activity activity;
        /**
         * Engine view id to report as failed; -1 means the task was started without one.
         */
        private int viewType = -1;
        private String mEmail;
        private String mSubject;

        /**
         * Email and subject stay null here, so the default recipient, the engine's subject and the
         * log attachment are used.
         */
        public AsyncSendFeedback(R66Activity caller, int viewID)
        {
            this.activity = caller;
           viewType = viewID;
        }
        /**
         * viewType stays -1, so no failure is reported to the engine for this variant.
         */
        public AsyncSendFeedback(String email, String subject)
        {
            mEmail = email;
            mSubject = subject;
        }

        @Override
        protected void onPreExecute()
        {
            // Shows the progress view; onPostExecute hides it again after the chooser starts.
            R66Activity.this.setProgressViewVisibility(true);
        }

        @Override
        protected Intent doInBackground(Void... args)
        {
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            String email = "support@mail.example";
            // The default recipient is replaced only by a non-empty email.
            if (mEmail != null && mEmail.length() > 0) email = mEmail;
            String[] recipients = new String[] { email };
            
            mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            StringBuffer subject = new StringBuffer();
            
            // A null subject asks the engine for one; an empty subject leaves it blank; any other
            // text is used as given.
            if (mSubject == null)
            {
                String emailSubject = Native.getEmailSubject("2312F199", 0);
                if (emailSubject != null && emailSubject.length() > 0) subject.append(emailSubject);
            }
            else if (mSubject.length() > 0) subject.append(mSubject);
            
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            mailIntent.setType("message/rfc822");
            // Only when no email was given are the subject repeated in the body and the app log
            // attached.
            if (mEmail == null)
            {
                mailIntent.putExtra(Intent.EXTRA_TEXT, new StringBuffer("\n\n").append(subject).toString());
    
                // The log is copied to the app's public files so the mail app can read it through
                // a file URI.
                final String publicLogPath = AppUtils.getApplicationPublicFilesAbsolutePath("phoneLog.txt");
                AppUtils.copyFile(R66Application.getInstance().getLogFilePath(), publicLogPath);
                R66Log.debug(this, "publicLogPath = " + publicLogPath);
                if (publicLogPath != null)
                {
                    final File attFile = new File(publicLogPath);
                    // The public copy is marked for deletion when the VM exits.
                    attFile.deleteOnExit();                
                    mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attFile));
                }
            }
            return mailIntent;
        }

        @Override
        protected void onPostExecute(Intent result)
        {
            if(result == null && viewType != -1)
            {
                Native.createUnmanagedViewFailed(viewType);
                return;
            }            
            // The chooser lets the user pick a mail app; the progress view is hidden only on this
            // path.
            startActivity(Intent.createChooser(result, getText(R.string.eStrSelect)));
            R66Activity.this.setProgressViewVisibility(false);
        }
    }
    
    // ---------------------------------------------------------------------------------------
    
    private class AsyncGetDeviceMemoryUsage extends AsyncTask<Void, Void, Void>
    {
        public AsyncGetDeviceMemoryUsage()
        {
        }
    
        @Override
        protected Void doInBackground(Void... args)
        {
            // The report starts with the heap and system memory summary, then adds one entry per
            // running process.
            StringBuffer sbLowMemoryReport = new StringBuffer(getUsedMemoryInfo());
            ActivityManager am = (ActivityManager)R66Activity.this.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null)
            {
                List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
                // A TreeMap keyed by pid orders the report by ascending pid, and a repeated pid
                // keeps only its last process name.
                Map<Integer, String> processes = new TreeMap<Integer, String>();
                if (apps != null)
                {
                    for (ActivityManager.RunningAppProcessInfo info: apps)
                    {
                        if (info != null)
                        {
                            processes.put(Integer.valueOf(info.pid), info.processName);
                        }
                    }
                }
                
                Set<Integer> pids = processes.keySet();
                if (pids != null && pids.size() > 0)
                {
                    // One reused single-element array, so each getProcessMemoryInfo call queries
                    // exactly one pid.
                    int[] onePid = new int[1];
                    Iterator<Integer> iterPids = pids.iterator();
                    while (iterPids.hasNext())
                    {
                        onePid[0] = iterPids.next().intValue();
                        Debug.MemoryInfo[] procMemInfoArr = am.getProcessMemoryInfo(onePid);
                        if (procMemInfoArr != null && procMemInfoArr.length > 0)
                        {
                            for (Debug.MemoryInfo pidMemoryInfo: procMemInfoArr)
                            {
                                if (pidMemoryInfo != null)
                                {
                                    sbLowMemoryReport.append(String.format("MEMINFO [%s]\n", processes.get(onePid[0])));
                                    sbLowMemoryReport.append(String.format("pidMemoryInfo.getTotalPrivateDirty() = %d\n", pidMemoryInfo.getTotalPrivateDirty()));
                                    sbLowMemoryReport.append(String.format("pidMemoryInfo.getTotalPss() = %d\n", pidMemoryInfo.getTotalPss()));
                                    sbLowMemoryReport.append("---------------------------------------------------------------------\n");
                                }
                            }
                        }                        
                    }
                }
            }
            
            // The whole report goes to the engine as one string.
            Native.sendLowMemoryInfoReport(sbLowMemoryReport.toString());
            return null;
        }
        
    }
    
    public enum THardwareButton
    {
        EHBBack, 
        EHBMenu, 
        EHBSearch
    }
    
    /**
     * Only connectivity changes matter here; once a connection comes up, cloud sync reconnection
     * is retried after a delay. The WiFi and service callbacks do nothing.
     */
    static class NetworkListener implements NetworkingManager.INetworkListener
    {
        @Override
        public void onConnectivityChange(int type, boolean isConnected)
        {
            R66Log.debug(this, "R66Activity.onConnectivityChange(): connectionType = " + type + ", connected = " + isConnected);
            if (isConnected)
            {
                // Waits 5000 ms before retrying, and then only if cloud sync may reconnect and the
                // app is in the foreground.
                AppUtils.runDelayedOnUIThread(new Runnable()
                {  
                    @Override  
                    public void run()  
                    {
                        R66Log.debug(this, "R66Activity.onConnectivityChange(): run()");

                        if (cloudSync != null && cloudSync.canReconnect() && R66Application.getInstance().isAppInForeground())
                        {
                            if (cloudSync.needsAuthorization()) cloudSync.askForAuthorization();
                            else if (cloudSync.isDisconnected()) cloudSync.connect();
                        }
                    }
                    
                }, 5000);
            }
        }

        @Override
        public void onWiFiStateChange(int state, int previous)
        {
        }
        
        @Override
        public void onWiFiScanResults()
        {
        }
        
        @Override
        public void onWiFiNetworkStateChange(int state)
        {
        }        
                        
        @Override
        public void onNetworkServiceStateChange(boolean startRequested)
        {
        }
    };
    
    /**
     * Creates the cloud sync client if there is none or the existing one never connected, allows
     * reconnects, then authorizes or connects at once if the app is in the foreground and online.
     */
    public static void requestCloudSyncAuthorization()
    {
        boolean isConnected = NetworkingManager.getInstance().isConnected();
        R66Log.debug(R66Activity.class, "R66Activity.requestCloudSyncAuthorization(): NetworkingManager.isConnected() = " + isConnected);
        
        if (cloudSync == null || cloudSync.neverConnected()) cloudSync = new CloudSync();
        // Once this flag is set, onResume and the network listener may reconnect later.
        cloudSync.setCanReconnect();
        
        if (R66Application.getInstance().isAppInForeground() && NetworkingManager.getInstance().isConnected())
        {
            if (cloudSync.needsAuthorization()) cloudSync.askForAuthorization();
            else if (cloudSync.isDisconnected()) cloudSync.connect();
        }
    }
    
    public static CloudSync getCloudSyncInstance()
    {
        return cloudSync;
    }
    /**
     * Sets up Google Plus if the device supports it; with clearAccount, an existing client that
     * has connected before has its account cleared and is dropped so a fresh one is created.
     */
    public static void requestGooglePlusAuthorization(boolean clearAccount)
    {
        R66Log.debug(R66Activity.class, "R66Activity.requestGooglePlusAuthorization()");
        
        // Only if the Google Plus feature is supported on this device
        if (GooglePlus.isFeatureSupported())
        {
            if (clearAccount && googlePlus != null && !googlePlus.neverConnected())
            {
                // OK, GooglePlus not yet connected then cache clear request and it will be executed on connect
                if (!googlePlus.isConnected())
                {
                    // The clear request is queued on the old client and connect is called on it,
                    // but the field is nulled, so the next call starts with a new client.
                    googlePlus.requestClearAccount();
                    googlePlus.connect();
                    googlePlus = null;
                    return;
                }
                
                // We are connected, clear default account and we will ask again for account
                googlePlus.clearDefaultAccount();
                googlePlus = null;
            }
 
            // A new client is also made when the existing one has never connected.
            if (googlePlus == null || googlePlus.neverConnected()) googlePlus = new GooglePlus();
            
            if (R66Application.getInstance().isAppInForeground())
            {
                if (googlePlus.needsAuthorization())
                {
                    googlePlus.askForAuthorization();
                }
                else if (googlePlus.isDisconnected()) googlePlus.connect();
            }
        }
    }
    
    public static void readGooglePlusAccountDetails(boolean forceClearAccount)
    {
        // Does nothing until a Google Plus client exists.
        if (googlePlus != null) googlePlus.readAccountDetails(forceClearAccount);
    }
    
    public void buyItem(String code, boolean consumable)
    {

    }

    public void checkIfIabIsSupported()
    {

    }

    /**
     * Opens a chooser for a mail with the native crash log at logPath attached, a fixed subject
     * and a fixed marker body.
     */
    public void sendNativeCrashEmail(String logPath)
    {
    	File attFile = new File(logPath);
    	
    	R66Log.error(this, "sendNativeCrashEmail");
    	
		Intent mailIntent = new Intent(Intent.ACTION_SEND);

        String[] recipients = new String[]{"crash-reports@mail.example"};
        mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "NativeCrash");

        mailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nNativeCrashMagic Earth 7.1.18.28.2312F199.E132FC4F");

        mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attFile));

        mailIntent.setType("application/e-mail");
        startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.eStrSelect)));
    }
    /**
     * Top activity at creation time, used by onPause to restore top status.
     */
    private R66Activity m_parentActivity;
    /**
     * Set in onResume and cleared in onPause; read by isVisible, including by a child activity's
     * onPause.
     */
    private boolean m_bIsVisible = false;
   
}
