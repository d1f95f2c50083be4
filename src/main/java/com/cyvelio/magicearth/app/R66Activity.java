/*
 * Base behaviour shared by the app's activities. On create and resume it sends non-map screens to
 * the map when the engine is not initialized or no SD card is present. Otherwise it registers the
 * activity in the application's stack and tells the native engine which activity is current and on
 * top. Dialogs are built and prepared by id: a pluggable dialog builder gets the first chance,
 * then a pending engine request, then the built-in ids. The builder, progress control, pending
 * request and subclass data are carried across configuration changes in one retained array. Static
 * cloud-sync and social sign-in objects are shared by every instance: they reconnect on resume or
 * when the network returns, and a disconnect is scheduled on pause. Feedback e-mails are built in
 * a background task.
 */
package com.cyvelio.magicearth.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.cloud.CloudSync;
import com.cyvelio.magicearth.engine.CommonUIDialogRequest;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.googleplus.GooglePlus;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.network.NetworkingManager;
import com.cyvelio.magicearth.notifications.NotificationsWebViewActivity;
import com.cyvelio.magicearth.search2.contacts.ContactsHelper;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.IDialogBuilder;
import com.cyvelio.magicearth.util.UIUtils;

import java.io.File;
import java.util.Locale;

/**
 * Subclasses inherit the lifecycle gating, the dialog dispatch and the connection handling, and
 * can override the empty hooks below to add behaviour.
 */
public class R66Activity
        extends
        R66ActionBarActivity
        implements
        R66ResultCodes,
        R66RequestCodes,
        IDlgProgressControl,
        IR66Activity
{
    
    protected static final String TAG = "R66Activity";
    
    /**
     * Pending engine dialog request. onCreateDialog builds its dialog when the requested id equals
     * its getDialogID(). It survives configuration changes in slot 2 of the retained array.
     */
    private CommonUIDialogRequest commonUIResponseCallback;
    /**
     * Static, so the message written by showDialog(int, String) is what the common dialog shows
     * when it is created or prepared, whichever instance shows it; the last write wins.
     */
    private static String msgCommonUI;
    /**
     * Error code paired with msgCommonUI. It also decides in onCreateDialog whether the network
     * error dialog or the generic error dialog is built.
     */
    private static int errComonUI;
    public final static int NO_ACTIVITY_REQUEST_CODE =
            Integer.MIN_VALUE;
    /**
     * Request code checked in onActivityResult to route the contact picker's result to
     * ContactsHelper.
     */
    public final static int PICK_CONTACT = 100;
    /**
     * Static, so one cloud-sync object outlives activity recreation. It stays null until
     * requestCloudSyncAuthorization creates it.
     */
    private static CloudSync cloudSync;
    /**
     * Static like cloudSync. It is created or replaced only by requestGooglePlusAuthorization.
     */
    private static GooglePlus googlePlus;
    /**
     * Static and created by the first instance that gets through onCreate's gates, so only one
     * listener is added to NetworkingManager per process.
     */
    private static NetworkListener networkListener;
    /**
     * True from the time a GPS or location dialog is built until it is dismissed or one of its
     * buttons clears it.
     */
    private boolean isShowingGPSDialog;
    
    /**
     * Of the listener callbacks, only connectivity changes do anything; Wi-Fi and network-service
     * events are ignored.
     */
    static class NetworkListener
            implements
            NetworkingManager.INetworkListener
    {
        
        @Override
        public void onWiFiStateChange(int currentState,
                int previousState)
        {
        }
        
        @Override
        public void onWiFiNetworkStateChange(int state)
        {
        }
        
        @Override
        public void onWiFiScanResults()
        {
        }
        
        @Override
        public void onConnectivityChange(int connectionType,
                boolean connected)
        {
            R66Log.debug(this, TAG
                    + ".onConnectivityChange(): connectionType = "
                    + connectionType + ", connected = " + connected);
            // Only a change to connected triggers work; losing the connection is only logged.
            if (connected)
            {
                // Waits 5000 ms on the UI thread before checking. Every condition inside is read
                // when the runnable runs, so it reflects the state five seconds after the event.
                AppUtils.runDelayedOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        R66Log.debug(this, TAG + ".onConnectivityChange(): run()");
                        if (cloudSync != null)
                        {
                            // Reconnects only if reconnection was enabled by
                            // requestCloudSyncAuthorization and the app is in the foreground, so
                            // no sign-in UI appears while the app is in the background.
                            if (cloudSync.canReconnect()
                                    && R66Application.getInstance()
                                            .isAppInForeground())
                            {
                                // Authorization comes first. connect() is called only when no
                                // authorization is needed and the connection is down, so an
                                // existing connection is left alone.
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
                }, 5000);
            }
        }
        
        @Override
        public void onNetworkServiceStateChange(boolean registeredOnNetwork)
        {
        }
    }
    
    /**
     * Own flag behind the isFinishing() override. finish() and onDestroy set it, and
     * safeShowDialog reads it to stop showing dialogs.
     */
    private boolean isFinishing = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Non-map activities cannot run without the engine and SD card. They call super.onCreate,
        // which Android requires, hand off to the map and return before stack registration and
        // listener setup.
        if (!(R66Application.getInstance().isEngineInitialized() && R66Application
                .isSdCardPresent())
                && !(this instanceof MainMapActivity))
        {
            super.onCreate(savedInstanceState);
            MainMapActivity.showMap(this, false);
            return;
        }
        
        // When the system restores saved state holding this key, only super.onCreate runs; the
        // activity is not added to the stack here.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("r66.egl.attribute"))
        {
            // this is all right. The new activity will get restored.
            super.onCreate(savedInstanceState);
        }
        else if (!R66Application.getInstance().isEngineInitialized()
                && (!(this instanceof MainMapActivity) || R66Application
                        .getInstance().isLowMemory() && isTaskRoot()))
        {
            R66Log.debug(this, "onCreate(): engine not initialized!");
            super.onCreate(savedInstanceState);
            // The low-memory dialog is shown only when this is the root of its task.
            if (isTaskRoot())
                showLowMemoryDialog();
        }
        else
        {
            // Set before super.onCreate so the hardware volume keys adjust the music stream while
            // this screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            super.onCreate(savedInstanceState);
            // Paired with removeActivityFromStack in finish() and onDestroy.
            getR66Application().addActivityToStack(this);
            
            // restore the state retained across the configuration change
            Object tmp = getLastNonConfigurationInstance();
            if (tmp != null)
            {
                tmp = (Object[])tmp;
                final Object[] obj = (Object[])tmp;
                if (obj[0] instanceof IDialogBuilder)
                {
                    dlgBuilder = (IDialogBuilder)obj[0];
                    // Rebinds the retained builder to the new instance, so the dialogs it creates
                    // belong to this activity and not the destroyed one.
                    dlgBuilder.setActivity(this);
                }
                if (obj[1] instanceof DefaultDlgProgressControl)
                {
                    // Replaces the freshly constructed progress control with the retained one,
                    // keeping progress value, text and visibility across rotation.
                    dlgControl = (DefaultDlgProgressControl)obj[1];
                }
                if (obj[2] instanceof CommonUIDialogRequest)
                {
                    commonUIResponseCallback = (CommonUIDialogRequest)obj[2];
                }
            }
            
            // The null check keeps a second listener from being registered when later activities
            // are created.
            if (networkListener == null)
            {
                networkListener = new NetworkListener();
                NetworkingManager.getInstance().addNetworkListener(
                        networkListener);
            }
            
        }
    }
    
    /**
     * Static, so it is shared by every instance; onPause sets it to true.
     */
    static boolean paused = false;
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Same gate as onCreate, repeated here because the engine or SD card state may have
        // changed while the activity was in the background.
        if (!(R66Application.getInstance().isEngineInitialized() && R66Application
                .isSdCardPresent())
                && !(this instanceof MainMapActivity))
        {
            MainMapActivity.showMap(this, false);
            return;
        }
        
        // onStop clears the native current activity, so null here means the app is returning from
        // the background. It is captured before setCurrentActivity overwrites it and is used below
        // to refresh the voice.
        boolean isPausedFromBackground = Native.getCurrentActivity() == null;
        if (Native.getCurrentActivity() == null)
        {
            Native.onEnterForeground();
        }
        Native.setCurrentActivity(this);
        
        // Full-screen state is reconciled only in the map activity, and the native map view's
        // status bar is the authority. Example: the activity reports full screen but the native
        // view shows the status bar, so both flags become false.
        if (this instanceof MainMapActivity)
        {
            if (R66Application.getInstance().isEngineInitialized())
            {
                // full screen mode will be changed only in MainMapActivity
                // (whatever activity will be on top).
                // disregard the flag of full screen mode - the only way to
                // obtain the current mode is from native map view
                if (getFullScreenMode() && Native.isStatusBarShownInMapView())
                {
                    R66Application.setFullScreenMode(false);
                    setFullScreenMode(false);
                }
                else if (!getFullScreenMode()
                        && !Native.isStatusBarShownInMapView())
                {
                    R66Application.setFullScreenMode(true);
                    setFullScreenMode(true);
                }
                
                // After the adjustments, copies the activity's mode into the app-wide flag if they
                // still differ.
                if (getFullScreenMode() != R66Application.isFullScreenMode())
                    R66Application.setFullScreenMode(getFullScreenMode());
                
            }
        }
        else if (R66Application.isFullScreenMode())
        {
            // map view is always with status bar in other activities, reset the
            // isFullScreenMode flag
            R66Application.setFullScreenMode(false);
            setFullScreenMode(false);
        }
        
        // Non-map activities stop here when the engine is not initialized, skipping the native
        // top-activity and queue handling below.
        if (!R66Application.getInstance().isEngineInitialized()
                && !(this instanceof MainMapActivity))
        {
            super.onResume();
            return;
        }
        
        R66Log.debug(this, "onResume");
        // Runs after setCurrentActivity, so the engine knows both the current and the top activity
        // before the queued requests below are handled.
        Native.setTopActivity(this);
        if (isPausedFromBackground)
            Native.ttsVoiceUpdated();
        
        // Signals observers that the app is active; onPause sends false.
        getR66Application().notifyLifeCycleObservers(true);
        
        // Native requests can be stored until an activity is not created. So,
        // check here if there are some requests to be handled.
        R66Application.getInstance().getCommonUiRequestHandler()
                .handleCommonUIRequestFromQueue();
        R66Application.getInstance().getCommonUIStartActivityHandler()
                .handleCommonUIStartActivityRequestFromQueue();
        NotificationsWebViewActivity.handlePending();
        
        // Cancels the disconnect that onPause scheduled, so a quick pause and resume keeps the
        // cloud connection open.
        if (cloudSync != null)
        {
            cloudSync.cancelDisconnectTask();
            // Reconnects on resume only when reconnection is enabled and the device has network;
            // the network listener covers the case where the network comes back later.
            if (cloudSync.canReconnect()
                    && NetworkingManager.getInstance().isConnected())
            {
                R66Log.debug(
                        this,
                        TAG
                                + ".onResume(): CloudSync.canReconnect() && NetworkingManager.getInstance().isConnected()");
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
    
    @Override
    protected void onStop()
    {
        // When switching activities, the new one's onResume runs before the old one's onStop. The
        // identity check keeps the old activity from clearing the engine's pointer to the new one.
        super.onStop();
        R66Application.onStopApp(this);
        if (this == Native.getCurrentActivity())
        {
            Native.setCurrentActivity(null);
        }
    }
    
    /**
     * Called when the activity loses the focus.
     */
    @Override
    protected void onPause()
    {
        // Set before super.onPause and never reset in this class.
        paused = true;
        super.onPause();
        
        // Observers are told the app is inactive on every pause, even when another activity of the
        // app is about to resume.
        getR66Application().notifyLifeCycleObservers(false);
        
        if (cloudSync != null)
        {
            // Schedules a disconnect only when connected; onResume cancels it if the user comes
            // back first.
            if (!cloudSync.isConnected())
                return;
            cloudSync.startDisconnectTask();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Set after super.onDestroy, and removes the activity from the stack again in case
        // finish() was never called, for example when the system destroys it.
        isFinishing = true;
        getR66Application().removeActivityFromStack(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        R66Log.warn(this, TAG + ".onActivityResult(): requestCode = "
                + requestCode + ", resultCode = " + resultCode);
        
        // Only a successful contact pick is handled; a cancelled picker falls through to the final
        // super call.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK)
        {
            Uri contactData = data.getData();
            // A null URI means the selection cannot be read, so the engine is told that the
            // contacts view failed.
            if (contactData == null)
            {
                // Can't read the address book, tell this to engine
                Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts
                        .ordinal());
                return;
            }
            
            // managedQuery ties the cursor's lifetime to this activity. The cursor is passed to
            // ContactsHelper through a post to the UI handler, so the selection is processed after
            // onActivityResult returns.
            final Cursor c =
                    managedQuery(contactData, null, null, null, null);
            R66Application.getInstance().getUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ContactsHelper.getInstance().contactSelected(
                            R66Activity.this, c);
                }
            });
        }
        else if (requestCode == 1001)
        {
            // Billing result: hides progress, lets the application process the purchase response,
            // then closes this activity. The return skips the super call at the end, so super runs
            // once.
            setProgressVisibilityState(false);
            getR66Application().handleBillingResponse(requestCode, resultCode,
                    data);
            super.onActivityResult(requestCode, resultCode, data);
            finish();
            return;
        }
        else
        {
            // This code is logged as the cloud-sync connection-resolution code. A successful
            // resolution reconnects only if the connection is still down.
            if (requestCode == 208)
            {
                R66Log.debug(this,
                        "R66MainActivity.onActivityResult(): requestCode = CloudSync.RESOLVE_CONNECTION_REQUEST_CODE, resultCode = "
                                + resultCode);
                if (resultCode == RESULT_OK)
                {
                    if (cloudSync != null && cloudSync.isConnected() == false)
                    {
                        cloudSync.connect();
                    }
                }
            }
            else if (requestCode == 209)
            {
                
                R66Log.debug(this,
                        "R66MainActivity.onActivityResult(): requestCode = GooglePlus.RESOLVE_CONNECTION_REQUEST_CODE, resultCode = "
                                + resultCode);
                // Unlike the cloud-sync case, this reconnects for any result code, as long as the
                // object exists and is not connected.
                if (googlePlus != null && googlePlus.isConnected() == false)
                {
                    googlePlus.connect();
                }
            }
            else if (resultCode == 100)
            {
                setResult(100);
                finish();
            }
            
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Hardware buttons in this order: back, menu, search.
     */
    public enum THardwareButton
    {
        EHBBack,
        EHBMenu,
        EHBSearch
    };
    
    /**
     * Called when any key is released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Swallows the release of the volume keys; their press is reported to the application in
        // dispatchKeyEvent.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            return true;
        
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Called when finish() method is invoked.
     */
    @Override
    public void finish()
    {
        // The flag is set before super.finish(), so any callback reached from finishing already
        // sees isFinishing() as true and safeShowDialog shows nothing.
        isFinishing = true;
        getR66Application().removeActivityFromStack(this);
        super.finish();
    }
    
    /**
     * Called to check if activity is finishing or already finished.
     * 
     * @return isFinishing - true if the activity is finishing or already
     *         finished.
     */
    @SuppressWarnings("javadoc")
    @Override
    public boolean isFinishing()
    {
        // Reports only this class's flag, so it turns true only after finish() or onDestroy of
        // this class.
        return isFinishing;
    }
    
    /**
     * Called to show dialog only if the activity is not finishing.
     * 
     * @param dialogId
     */
    public void safeShowDialog(int dialogId)
    {
        // Showing a dialog on a finishing activity can fail, so the request is dropped instead.
        if (!isFinishing())
        {
            showDialog(dialogId);
        }
    }
    
    /**
     * Allow to suspend application observers notifications.
     * 
     * @param allowNotifyObservers
     */
    public void setAllowNotifyObservers(boolean allowNotifyObservers)
    {
        // The flag is stored on the application, so it affects observer notifications for the
        // whole app, not just this activity.
        getR66Application().setAllowNotifyObservers(allowNotifyObservers);
    }
    
    /**
     * Returns the application.
     * 
     * @return application - reference the the application.
     */
    public R66Application getR66Application()
    {
        // Assumes the manifest's application class is R66Application; any other class makes this
        // cast throw.
        return (R66Application)getApplication();
    }
    
    /**
     * Holds progress dialog state for the IDlgProgressControl methods. onCreate may replace it
     * with the instance retained across a configuration change.
     */
    private DefaultDlgProgressControl dlgControl =
            new DefaultDlgProgressControl();
    protected IDialogBuilder dlgBuilder;
    
    /**
     * Sets the dialog builder.
     * 
     * @param dlgBuilder - the dialog builder.
     */
    public void setDialogBuilder(IDialogBuilder dlgBuilder)
    {
        // A null builder is accepted, and onCreateDialog and onPrepareDialog then skip it.
        this.dlgBuilder = dlgBuilder;
        if (dlgBuilder != null)
        {
            this.dlgBuilder.setActivity(this);
        }
    }
    
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog)
    {
        if (dlgBuilder != null)
        {
            // The builder prepares its own dialogs first; the common handling below still runs for
            // every id.
            dlgBuilder.onPrepareDialog(id, dialog);
        }
        
        // While any dialog is shown, the engine is told the UI is not ready for the next
        // confirmation; the dismiss listener turns it back on.
        Native.notifyWhenUiReadyForNextConfirmation(false);
        // setOnDismissListener replaces any dismiss listener set earlier, including the one from
        // onCreateDialog for the GPS dialog. That is why the GPS flag is also cleared here.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                Native.notifyWhenUiReadyForNextConfirmation(true);
                if (id == R.id.dialog_gps_settings) setShowingGPSDialog(false);
            }
        });
        
        switch (id)
        {
            case R.id.dialog_progress:
                // A progress dialog does not block the next confirmation, so readiness is restored
                // at once.
                Native.notifyWhenUiReadyForNextConfirmation(true);
                // Reapplies the stored properties each time the dialog is shown, because Android
                // reuses a managed dialog instance after its first creation.
                dlgControl.setDialogProperties((ProgressDialog)dialog);
                break;
            case R.id.dialog_common_id:
                // The message is rebuilt from the static fields on each show, so a reused common
                // dialog shows the latest error instead of the one it was created with.
                String msg =
                        AppUtils.getEngineMessage(this, errComonUI,
                                msgCommonUI);
                ((AlertDialog)dialog).setMessage(UIUtils
                        .getLargeResizedText(msg));
                
                break;
        }
        
        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if (dlgBuilder != null)
        {
            // A null from the builder means it does not handle this id, so creation falls through
            // to the cases below.
            final Dialog dlg = dlgBuilder.onCreateDialog(id, this);
            if (dlg != null)
                return dlg;
        }
        
        // The pending engine request builds its own dialog only when its id matches the one
        // requested.
        if (commonUIResponseCallback != null
                && id == commonUIResponseCallback.getDialogID())
        {
            return commonUIResponseCallback.createDialog(this);
        }
        
        Dialog createdDialog;
        switch (id)
        {
            case R.id.dialog_progress:
                final ProgressDialog progres = new ProgressDialog(this);
                // A maximum of 100 makes the progress value a percentage.
                progres.setMax(100);
                dlgControl.setDialogProperties(progres);
                createdDialog = progres;
                break;
            case R.id.dialog_common_id:
                // Networking errors get a dedicated dialog; other codes get a generic error dialog
                // with the engine's message for that code.
                if (AppUtils.isNetworkingError(errComonUI))
                {
                    createdDialog = AppUtils.createNetworkErrorDialog(this);
                }
                else
                {
                    createdDialog =
                            AppUtils.createErrorDlg(this, AppUtils
                                    .getEngineMessage(this, errComonUI,
                                            msgCommonUI), null, null);
                    
                }
                break;
            case R.id.dialog_location_settings: {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setMessage(
                        UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettings))
                        .setTitle(
                                UIUtils.getLargeResizedText(R.string.eStrNoGpsSourceEnableSettingsTitle))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .setPositiveButton(
                                UIUtils.getXLargeResizedText(R.string.eStrSettings),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int i)
                                    {
                                        // Dismisses first, opens the system location settings,
                                        // then clears the GPS flag.
                                        dialog.dismiss();
                                        AppUtils.openSystemLocationService();
                                        setShowingGPSDialog(false);
                                    }
                                })
                        .setNegativeButton(
                                UIUtils.getXLargeResizedText(R.string.eStrCancel),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int i)
                                    {
                                        dialog.dismiss();
                                        setShowingGPSDialog(false);
                                        
                                        // After cancelling, the engine's remaining requests are
                                        // processed 500 ms later, whatever the location state now
                                        // is.
                                        R66Application
                                                .getInstance()
                                                .getUIHandler()
                                                .postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // Proceed with native
                                                        // requests here
                                                        // (disregarding the
                                                        // new status of GPS
                                                        // service)
                                                        Native.processLeftCommonUiRequests();
                                                    }
                                                }, 500);
                                    }
                                });
                // Marks the GPS dialog as showing when it is built, before it is displayed.
                setShowingGPSDialog(true);
                createdDialog = builder.create();
            }
                break;
            case R.id.dialog_gps_settings: {
                final AlertDialog.Builder builder =
                        new AlertDialog.Builder(this);
                builder.setMessage(
                        UIUtils.getLargeResizedText(R.string.eStrGPSDisabled))
                        .setTitle(
                                UIUtils.getLargeResizedText(R.string.eStrGPSDisabledTitle))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(true)
                        .setPositiveButton(
                                UIUtils.getXLargeResizedText(R.string.eStrSettings),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int i)
                                    {
                                        dialog.dismiss();
                                        Intent intent =
                                                new Intent(
                                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        
                                        // Starting the settings screen can throw if the device has
                                        // no activity for that action; the error is logged instead
                                        // of crashing.
                                        try
                                        {
                                            startActivity(intent);
                                        }
                                        catch (Exception e)
                                        {
                                            R66Log.error(this,
                                                    "ERROR! Unable to show system location source settings!");
                                        }
                                        
                                    }
                                })
                        .setNegativeButton(
                                UIUtils.getXLargeResizedText(R.string.eStrCancel),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int i)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                setShowingGPSDialog(true);
                createdDialog = builder.create();
                // This listener clears the flag on dismissal. It is replaced by the one set in
                // onPrepareDialog, which clears the flag for this id as well.
                createdDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface)
                            {
                                setShowingGPSDialog(false);
                            }
                        });
            }
                break;
            case R.id.dialog_low_memory:
                // Not cancelable, so OK is the only way out, and it exits the application.
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setMessage(
                        UIUtils.getLargeResizedText(R.string.eStrErrMsgKNoMemory))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int i)
                                    {
                                        dialog.dismiss();
                                        // If the normal exit throws, the activity is finished and
                                        // the process ended, so the user is not left stuck on the
                                        // dialog.
                                        try
                                        {
                                            // be sure to guarantee a chance to exit
                                            //
                                            R66Application.getInstance()
                                                    .exitApplication();
                                        }
                                        catch (Throwable e)
                                        {
                                            R66Activity.this.finish();
                                            System.exit(0);
                                        }
                                    }
                                });
                createdDialog = builder.create();
                break;
            case R.id.dialog_progress_style_1:
                // Full-window translucent dialog without a title, showing the progress bar layout.
                // It cannot be cancelled, so code must dismiss it.
                createdDialog =
                        new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
                createdDialog.setContentView(R.layout.progress_bar);
                createdDialog.setCancelable(false);
                break;
            // Both ids share one layout whose message comes from inAppMessage, which
            // showBillingErrorDialog sets.
            case R.id.dialog_in_app_error:
            case R.id.dialog_in_app_feature:
                final AlertDialog.Builder builderInAppError = new AlertDialog.Builder(
                        this);
                builderInAppError.setMessage(
                        UIUtils.getLargeResizedText(inAppMessage))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int i)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                createdDialog = builderInAppError.create();
                break;
            default:
                createdDialog = super.onCreateDialog(id);
                break;
        }
        return createdDialog;
    }
    
    private String inAppMessage;
    
    /**
     * Hides progress and stores the message before showing, because onCreateDialog reads
     * inAppMessage when it builds the dialog.
     */
    public void showBillingErrorDialog(int dialogId, String dialogMessage)
    {
        setProgressVisibilityState(false);
        inAppMessage = dialogMessage;
        this.safeShowDialog(dialogId);
    }
    
    /**
     * Empty here; subclasses that show a progress view override it.
     */
    protected void setProgressVisibilityState(boolean isVisible)
    {
    }
    
    /**
     * Delegates to AppUtils.sendLandmark with this activity as context and returns its result.
     */
    public boolean showSendLandmarkDialog(String szMessage, int viewType)
    {
        return AppUtils.sendLandmark(this, szMessage);
    }
    
    @SuppressWarnings("unused")
    private Dialog createDialog(String title, String message)
    {
        final String wikiPage =
                "http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%";
        String helpURL = replaceLanguageAndRegion(wikiPage);
        final Uri helpURI = Uri.parse(helpURL);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton("Learn more",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                Intent intent =
                                        new Intent(Intent.ACTION_VIEW, helpURI);
                                startActivity(Intent.createChooser(intent,
                                        getText(R.string.eStrSelect)));
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }
    
    /**
     * Fills the placeholders from the default locale in lower case. Example: locale en_US turns
     * "%lang%" into "en" and "%region%" into "us". A locale with no country yields an empty
     * region.
     */
    private String replaceLanguageAndRegion(String str)
    {
        if (str.contains("%lang%") || str.contains("%region%"))
        {
            Locale locale = Locale.getDefault();
            String lang = locale.getLanguage().toLowerCase();
            str = str.replace("%lang%", lang);
            String region = locale.getCountry().toLowerCase();
            str = str.replace("%region%", region);
        }
        return str;
    }
    
    /**
     * Hook for subclasses. Whatever it returns goes in the last slot of the retained array and is
     * read back with getLastNonConfigurationSubClassInstance.
     */
    protected Object onRetainNonConfigurationSubClassInstance()
    {
        return null;
    }
    
    /** {@inheritDoc}. */
    @Override
    public final Object onRetainNonConfigurationInstance()
    {
        // The order must match the indexes onCreate reads: 0 builder, 1 progress control, 2 engine
        // request. The last slot is for the subclass.
        Object[] data =
                new Object[] {
                        dlgBuilder, dlgControl, commonUIResponseCallback, null
                };
        Object res = onRetainNonConfigurationSubClassInstance();
        // Always uses the last slot, so the getter below finds it without knowing the array's
        // length.
        data[data.length - 1] = res;
        return data;
    }
    
    @SuppressWarnings("unchecked")
    public final Object getLastNonConfigurationSubClassInstance()
    {
        final Object[] data =
                (Object[])getLastNonConfigurationInstance();
        // Null when nothing was retained, for example on a fresh launch.
        if (data == null || data.length == 0)
            return null;
        return data[data.length - 1];
    }
    
    @Override
    public boolean onSearchRequested()
    {
        // Starts the app's own search instead, and returns false so the framework's search is not
        // launched as well.
        AppUtils.startSearch(this);
        // if returns true, Search will be launched, if false it will do nothing
        return false;
    }
    
    @Override
    public void setDlgProgressValue(int procents)
    {
        // The progress setters below delegate to dlgControl, which keeps the values even when no
        // dialog is showing.
        dlgControl.setDlgProgressValue(procents);
    }
    
    @Override
    public void setDlgProgressText(String text)
    {
        dlgControl.setDlgProgressText(text);
    }
    
    @Override
    public void setDlgProgressIndeterminate(boolean indeterminate)
    {
        dlgControl.setDlgProgressIndeterminate(indeterminate);
    }
    
    @Override
    public void setDlgProgressVisibility(boolean visible)
    {
        // Passes this activity so the control can show or dismiss the progress dialog for it.
        dlgControl.setDlgProgressVisibility(visible, this);
    }
    
    @Override
    public void setDlgProgresOnCancel(DialogInterface.OnCancelListener listener)
    {
        dlgControl.setDlgProgresOnCancel(listener);
    }
    
    @Override
    public void showDialog(int errorId, String fullMessage)
    {
        // Stores the error and message in the static fields before the show, because creation and
        // preparation of the common dialog read them.
        errComonUI = errorId;
        msgCommonUI = fullMessage;
        safeShowDialog(R.id.dialog_common_id);
    }
    
    @Override
    public void setCommonUIRequest(CommonUIDialogRequest request)
    {
        // Replaces any previous request. Its dialog is shown only if preExecute returns true, but
        // the request stays stored either way.
        commonUIResponseCallback = request;
        if (commonUIResponseCallback != null
                && commonUIResponseCallback.preExecute(this))
        {
            safeShowDialog(commonUIResponseCallback.getDialogID());
        }
    }
    
    /**
     * Return the CommonUIDialogRequest.
     * 
     * @return the commonUIResponseCallback.
     */
    public CommonUIDialogRequest getCommonUIRequest()
    {
        return commonUIResponseCallback;
    }
    
    @Override
    public void removeCommonUIRequest(CommonUIDialogRequest response)
    {
        // Compares by identity, so a response for an older request cannot clear a newer one.
        if (commonUIResponseCallback == response)
        {
            commonUIResponseCallback = null;
        }
    }
    
    /**
     * Empty hook for subclasses.
     */
    public void connectionDenyed()
    {
        
    }
    
    /**
     * Empty hook for subclasses.
     */
    public void connectionAccepted()
    {
        
    }
    
    /**
     * Builds the feedback e-mail intent in the background, since the log file is copied there,
     * then opens a chooser on the UI thread. The viewType constructor uses the default recipient,
     * an engine subject and attaches the log. The e-mail constructor sets recipient and subject,
     * and leaves activity null and viewType at -1.
     */
    private class AsyncSendFeedback
            extends
            AsyncTask<Void, Void, Intent>
    {
        
        private int viewType = -1;
        private R66Activity activity;
        private String mEmail;
        private String mSubject;
        
        public AsyncSendFeedback(R66Activity activity, int viewType)
        {
            this.activity = activity;
            this.viewType = viewType;
        }
        
        public AsyncSendFeedback(String email, String subject)
        {
            this.mEmail = email;
            this.mSubject = subject;
        }
        
        @Override
        protected void onPreExecute()
        {
            setProgressViewVisibility(true);
        }
        
        @Override
        protected Intent doInBackground(Void... params)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String mail = "support@feedback.example";
            String[] mailto = new String[] {
                mail
            };
            // A non-empty custom address replaces the default recipient; null or empty keeps the
            // default.
            if (mEmail != null && mEmail.length() > 0)
            {
                mailto[0] = mEmail;
            }
            sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
            
            StringBuffer subject = new StringBuffer();
            // Only a null subject asks the engine for one. An empty subject stays empty, and an
            // empty engine reply also gives an empty subject.
            if (mSubject == null)
            {
                String userFeedback =
                        Native.getEmailSubject("EE8174A", 0);
                if (userFeedback != null && userFeedback.length() > 0)
                {
                    subject.append(userFeedback);
                }
            }
            else if (mSubject != null && mSubject.length() > 0)
            {
                subject.append(mSubject);
            }
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            
            // This MIME type limits the chooser to e-mail apps.
            sendIntent.setType("message/rfc822");
            // Body and log are added only when no address was given, which is always the case for
            // the viewType constructor.
            if (mEmail == null)
            {
                StringBuffer emailBody = new StringBuffer();
                emailBody.append("\n\n");
                emailBody.append(subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
                
                // attach a public copy of the application log
                String publicLogPath =
                        AppUtils.getApplicationPublicFilesAbsolutePath("phoneLog.txt");
                String privateLogPath =
                        R66Application.getInstance().getLogFilePath();
                
                // Copies the private log to a public path so the chosen mail app can read the
                // attachment.
                AppUtils.copyFile(privateLogPath, publicLogPath);
                
                R66Log.debug(this, "publicLogPath = " + publicLogPath);
                
                if (publicLogPath != null)
                {
                    File f = new File(publicLogPath);
                    // Marks the public copy for deletion when the VM exits.
                    f.deleteOnExit();
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                }
            }
            return sendIntent;
        }
        
        @Override
        protected void onPostExecute(Intent sendIntent)
        {
            // Opens the chooser and hides the progress view; otherwise reports the failed view
            // type to the engine.
            if (sendIntent != null || viewType == -1)
            {
                startActivity(Intent.createChooser(sendIntent,
                        getText(R.string.eStrSelect)));
                setProgressViewVisibility(false);
            }
            else
            {
                Native.createUnmanagedViewFailed(viewType);
            }
        }
    }
    
    public void sendFeedback(final int viewType)
    {
        // Creates and runs the task through runOnUIThread, since AsyncTask must be started on the
        // main thread.
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                AsyncSendFeedback asyncSendFeedback =
                        new AsyncSendFeedback(R66Activity.this, viewType);
                asyncSendFeedback.execute((Void)null);
            }
        });
        
    }
    
    public void sendFeedback(final String email, final String subject)
    {
        
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                AsyncSendFeedback asyncSendFeedback =
                        new AsyncSendFeedback(email, subject);
                asyncSendFeedback.execute((Void)null);
            }
        });
        
    }
    
    /**
     * Empty; subclasses override it for in-app billing.
     */
    public void checkIfIabIsSupported()
    {
    }
    
    /**
     * Empty; subclasses override it for in-app billing.
     */
    public void buyItem(String itemName, boolean isProTripassCompatible)
    {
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
        // Cleans up only when the system itself reports low memory, not on every callback.
        if (isLowMemory())
        {
            R66Application.getInstance().doLowMemoryCleaning();
        }
    }
    
    public void printMemoryInfo(String place)
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        R66Log.debug(this, "Memory info at " + place);
        // Divides bytes by 1048576 (bytes per megabyte) with integer division, so fractions are
        // dropped.
        R66Log.debug(this, "availableMegs = " + (mi.availMem / 1048576L));
        R66Log.debug(this, "mi.threshold = " + (mi.threshold / 1048576L));
        R66Log.debug(this, "mi.lowMemory = " + (mi.lowMemory));
    }
    
    public long getAvailableMemory()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Memory left above the system's low-memory threshold, in megabytes. Example: availMem of
        // 300 MB and threshold of 100 MB give 200, and the result is negative once below the
        // threshold.
        return (mi.availMem - mi.threshold) / 1048576L;
    }
    
    public void showLowMemoryDialog()
    {
        // Skipped when the app is already exiting, so the dialog is not queued twice. The engine
        // is told about the exit before the dialog appears.
        if (Native.isExitingApp() == false)
        {
            R66Log.debug(this, "showLowMemoryDialog()");
            printMemoryInfo("R66Activity.showLowMemoryDialog()");
            Native.setAppIsAboutToExit();
            safeShowDialog(R.id.dialog_low_memory);
        }
    }
    
    public boolean isLowMemory()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager =
                (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (mi.lowMemory);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Normal dispatch runs first and its result is returned unchanged. The volume press is
        // reported to the application whether or not another handler consumed it.
        boolean otherActivityEatenTheEvent =
                super.dispatchKeyEvent(event);
        
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        
        R66Application app = getR66Application();
        if (app != null)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN)
                    {
                        app.onVolumeKeyPressed();
                    }
                    break;
            }
        }
        
        return otherActivityEatenTheEvent;
    }
    
    public static void requestCloudSyncAuthorization()
    {
        R66Log.debug(
                R66Activity.class,
                TAG
                        + ".requestCloudSyncAuthorization(): NetworkingManager.isConnected() = "
                        + NetworkingManager.getInstance().isConnected());
        // A new cloud-sync object replaces the old one only when none exists or the old one has
        // never connected, so a connection that worked before is reused.
        if (cloudSync == null || cloudSync.neverConnected())
        {
            cloudSync = new CloudSync();
        }
        
        // Enables reconnection, which onResume and the network listener both check before
        // reconnecting.
        cloudSync.setCanReconnect();
        // Outside the foreground or without network, nothing more happens now; the reconnect
        // happens later in onResume or the network listener.
        if (R66Application.getInstance().isAppInForeground()
                && NetworkingManager.getInstance().isConnected())
        {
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
    
    public static CloudSync getCloudSyncInstance()
    {
        return cloudSync;
    }
    
    public static void requestGooglePlusAuthorization(boolean forceLogIn)
    {
        R66Log.debug(R66Activity.class, "R66Activity.requestGooglePlusAuthorization()");
        
        // Does nothing on devices where the feature is not supported.
        if(GooglePlus.isFeatureSupported())
        {
            
            // A forced log-in affects only an instance that has connected before. If it is
            // disconnected, it is asked to clear its account and reconnect, then dropped, and the
            // method returns without a new instance.
            if (forceLogIn && googlePlus != null && googlePlus.neverConnected() == false)
            {
                if (googlePlus.isConnected() == false)
                {
                    googlePlus.requestClearAccount();
                    googlePlus.connect();
                    googlePlus = null;
                    return;
                }
                
                // A connected instance clears its default account and is dropped, so the code
                // below creates a fresh one and signs in again.
                googlePlus.clearDefaultAccount();
                googlePlus = null;
            }
            
            if (googlePlus == null || googlePlus.neverConnected())
            {
                googlePlus = new GooglePlus();
            }
            
            // As with cloud sync, authorization or connection is started only while the app is in
            // the foreground.
            if (R66Application.getInstance().isAppInForeground())
            {
                if (googlePlus.needsAuthorization())
                {
                    googlePlus.askForAuthorization();
                }
                else if (googlePlus.isDisconnected())
                {
                    googlePlus.connect();
                }
            }
        }
    }
}
