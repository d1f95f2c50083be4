/*
 * Connects the app's native engine to Google Drive through a Play Services GoogleApiClient,
 * keeping files in a Drive folder titled by mApplicationFolder in step with a local Data/Cloud
 * directory. Engine requests enter through the static createContent, updateContent and
 * isContentAvailable, which check the path and connection, then post a title query to the UI
 * handler. A chain of ResultCallback classes then finds or creates the folder and file, and hands
 * bulk transfers to AsyncTasks that block on await() off the main thread. Outcomes go back to the
 * engine only through the send* methods, which run the native callbacks on the engine thread.
 * mConnectionStatus, bHaveApplicationFolderInCloud and the listener map are shared by all
 * callbacks, and file operations do nothing or report KGeneral unless the state is EConnected, so
 * askForAuthorization must have connected first.
 */
package com.R66.android.cloud;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both GoogleApiClient callback interfaces, so the object that builds the client also
 * receives its connection success, suspension and failure.
 */
public class CloudSync implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	// Error codes reported to the engine
	static final int KNoError = 0;
	/**
	 * Negative values are failures and KNoError is zero. KNotFound means a title query found no
	 * match, KExist means a create request found the file already in the folder, KNotSupported
	 * means no connection or an unresolvable authorization, and KInvalidInput means an empty path
	 * or one with no file name.
	 */
	static final int KGeneral = -1;
	static final int KNotSupported = -4;
	static final int KExist = -5;
	static final int KNotFound = -11;
	static final int KInvalidInput = -15;
	
	/**
	 * Passed to startResolutionForResult in onConnectionFailed, so the resolution's activity
	 * result comes back tagged with this code.
	 */
	public static final int RESOLVE_CONNECTION_REQUEST_CODE = 208;
	
	/**
	 * Drive title of the folder that holds the synced files. The folder callbacks compare names
	 * against this constant with ==, so their retry and authorization branches fire only for
	 * callbacks given this same constant, as onConnected, createContent and QueryAppFolderTask do.
	 */
	private static final String mApplicationFolder = "MAGICEARTH";
	/**
	 * Prepended by r66Name to every file title stored on Drive, and stripped again by plainName
	 * before names reach the engine or the local directory.
	 */
	private static final String mFilePrefix = "magicearth_";
	
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Starts at EUnknown, becomes ERequestedAuthorization in askForAuthorization and EConnected in
	 * onConnected. Suspension or disconnect() sets EDisconnected. requestDisconnect sets
	 * EDisconnectedByUser, which canReconnect reports as blocked until setCanReconnect turns it
	 * back into EDisconnected.
	 */
	private TCloudConnectionState mConnectionStatus = TCloudConnectionState.EUnknown;
	/**
	 * One-shot delayed disconnect. Both fields stay non-null after the task fires, so
	 * startDisconnectTask schedules nothing new until cancelDisconnectTask clears them.
	 */
	private Timer disconnectTimer;
	private DisconnectTask disconnectTask;
	private Timer syncTimer;
	private SyncTask syncTask;
	private Timer queryAppFolderTimer;
	private QueryAppFolderTask queryAppFolderTask;
	/**
	 * Local directory with a trailing separator, or null when the constructor could neither find
	 * nor create it; FileChangeListener builds every download path from it.
	 */
	private String mLocalStoragePathFolder;
	/**
	 * Chooses the app-data folder over the Drive root in createFile, createFolder and the
	 * three-argument createFolder; nothing in this class sets it to true.
	 */
	private boolean mUseAppFolder = false;
	/**
	 * Becomes true once the application folder is found (FolderExistCallback) or created
	 * (FolderCreateResultCallback). Until then onConnected queries for the folder instead of
	 * confirming authorization at once.
	 */
	private boolean bHaveApplicationFolderInCloud = false;
	/**
	 * Cleared on the first onConnected; needsAuthorization combines it with EDisconnectedByUser.
	 */
	private boolean mNeverConnected = true;
	/**
	 * Retries left when the application-folder query finds nothing. FolderExistCallback decrements
	 * it and nothing here resets it, so at most five retries are ever scheduled before the folder
	 * gets created.
	 */
	private int mNbTrialsToGetAppFolder = 5;
	
	public enum TCloudConnectionState
	{
		EUnknown,
		ERequestedAuthorization,
		EDisconnected,
		EDisconnectedByUser,
		EConnected,
	};
	
	/**
	 * Tells the query callbacks what to do with a match or a miss: create it, push local content
	 * up, pull cloud content down, register a change listener, or mark it deleted. EQANone reports
	 * availability to the engine and also registers a change listener on a found file.
	 */
	enum TQueryAction
	{
		EQANone, // no particular action taken
		EQACreateContentOnCloud,
		EQAUpdateContentOnCloud,
		EQAUpdateContentOnStorage,
		EQARegisterFileChangeListener,
		EQADeleteFile,
	};
	
	/**
	 * Holds one listener per Drive file, keyed by DriveId, so repeated queries on the same file do
	 * not register it twice. Entries are added in addFileChangeListener and never removed in this
	 * class.
	 */
	private HashMap<DriveId, FileChangeListener> mFileChangeListenerMap = new HashMap<DriveId, FileChangeListener>(); 
	
	public CloudSync()
	{
		// Prepares the local mirror directory. If mkdirs fails or throws SecurityException,
		// bPathCreated stays false and mLocalStoragePathFolder stays null, so later listeners get
		// no local path.
		boolean bPathCreated = false;
		String path = getDataFolderPath();
		
		R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): path = " + path);
		
		File pathFile = new File(path);
		
		if ( !pathFile.exists() )
		{
			try 
			{
				bPathCreated = pathFile.mkdirs(); 
					
				if ( bPathCreated )
				{
					R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): successfully create path = " + path);
				}
				else
				{
					R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): failed to create path = " + path);
				}
			}
			catch (SecurityException e) 
			{
				R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): SecurityException e = " + (e != null ? e.getMessage() : ""));
			}
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.CloudSync(): path = " + path + " exists");
			
			bPathCreated = true;
		}
		
		// Only an existing or newly made directory is recorded. The trailing separator lets
		// localStoragePath and FileChangeListener append a bare file name.
		if ( bPathCreated )
		{
			mLocalStoragePathFolder = path + File.separatorChar;
		}
	}
	
	@Override
	public void onConnected(Bundle arg0) 
	{
		R66Log.debug(CloudSync.class, "CloudSync.onConnected(): bHaveApplicationFolderInCloud = " + bHaveApplicationFolderInCloud);
			
		// State is set first so that isConnected() is already true when the folder query below is
		// issued.
		mConnectionStatus = TCloudConnectionState.EConnected;
		
		mNeverConnected = false;
		
		if ( getGoogleApiClient() != null )
		{
			R66Log.debug(CloudSync.class, "CloudSync.onConnected(): requestSync");
			
			// Asks Drive to refresh its local metadata so the title queries that follow see remote
			// changes.
			Drive.DriveApi.requestSync(getGoogleApiClient());
		}
	
		// A known folder confirms authorization at once. Otherwise confirmation is deferred to
		// FolderExistCallback, if the folder is found, or to FolderCreateResultCallback, if it has
		// to be made.
		if ( bHaveApplicationFolderInCloud )
		{
			sendAuthorizationConfirmationCallback(KNoError);
		}
		else
		{
			// A null file name and path mean only the folder is looked up. EQACreateContentOnCloud
			// makes the callback create the folder, after its retries, if it is absent.
			queryFileInFolder(mApplicationFolder, null, null, TQueryAction.EQACreateContentOnCloud);
			
			// Wait for the callback to be processed to see if the application folder exists. If not, create it. 
			// onResult(Result result) needs to be called first before bHaveApplicationFolderInCloud is updated. 
			// This has to be done, otherwise another application folder will be created. 
	    }
	}
	
	/**
	 * Registers a Drive ChangeListener for a file after first downloading its current content into
	 * the local directory. If the file's DriveId already has a listener, the method returns
	 * without downloading or registering. A listener made for a file with no DriveId is used but
	 * not stored in the map, so it is not deduplicated.
	 */
	void addFileChangeListener(DriveFile file, String fileName, boolean bAllowMetadataChangedEventHandling)
	{
		if ( file != null )
		{
			DriveId driverId = file.getDriveId();
		
			R66Log.debug(CloudSync.class, "CloudSync.addFileChangeListener(): fileName = " + fileName + ", driveFile = " + file + ", driveId = " + driverId);
		
			FileChangeListener changeListener = null;
		
			if ( driverId != null )
			{
				changeListener = mFileChangeListenerMap.get(driverId);
				
				if ( changeListener != null )
				{
					R66Log.debug(CloudSync.class, "CloudSync.addFileChangeListener(): there is a listener for fileName = " + fileName);
					
					return;
				}
				else
				{
					changeListener = new FileChangeListener(fileName, bAllowMetadataChangedEventHandling);
					
					mFileChangeListenerMap.put(driverId, changeListener);
				}
			}
			
			if ( changeListener == null )
			{
				changeListener = new FileChangeListener(fileName, bAllowMetadataChangedEventHandling);
			}
			
			String name = changeListener.getName();
			
			R66Log.debug(CloudSync.class, "CloudSync.addFileChangeListener(): fileName = " + name);
			
			// Pulls the cloud copy down to the listener's local path. If that path is null,
			// because there is no local directory or the name escapes it,
			// updateFileContentOnStorage only logs invalid input.
			updateFileContentOnStorage(changeListener.getName(), changeListener.getLocalStoragePath(), file);
		
			// Overrides the constructor argument: whatever bAllowMetadataChangedEventHandling was,
			// the listener starts out reacting only to content changes.
			changeListener.setAllowMetadataChangedEventHandling(false);
			
			file.addChangeListener(getGoogleApiClient(), changeListener);
		}
	}
	
	/**
	 * Prefers the phone resource path over the memory-card path, and treats an empty string as
	 * absent. "Data" is appended with no separator before it, so a resource path of /res/ gives
	 * /res/Data/Cloud. Returns null when neither path is set.
	 */
	private String getDataFolderPath()
	{
		String path = null;

		String appResPath = null;
		
		if (AppUtils.APP_RES_PATH_PHONE != null && AppUtils.APP_RES_PATH_PHONE.length() > 0)
		{
			appResPath = AppUtils.APP_RES_PATH_PHONE;
		}
		else if (AppUtils.APP_RES_PATH_MMC != null && AppUtils.APP_RES_PATH_MMC.length() > 0)
		{
			appResPath = AppUtils.APP_RES_PATH_MMC;
		}
		
		if (appResPath != null)
		{
			path = appResPath + "Data" + File.separatorChar + "Cloud";
		}
		
		return path;
	}
	
	@Override
	public void onConnectionSuspended(int cause) 
	{
		R66Log.debug(CloudSync.class, "CloudSync.onConnectionSuspended(): cause = " + cause);
		
		// Only the state changes here; GoogleApiClient tries to restore a suspended connection
		// itself, and onConnected then sets EConnected again.
		mConnectionStatus = TCloudConnectionState.EDisconnected;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		R66Log.debug(CloudSync.class, "CloudSync.onConnectionFailed(): connectionResult is valid = " + (connectionResult != null ? " true" : "false"));
	
		// Without a current activity, the failure is neither resolved nor reported to the engine.
		Activity activity = Native.getCurrentActivity();
		
		if ( activity != null )
		{
			if ( connectionResult != null && connectionResult.hasResolution() ) 
			{
				R66Log.debug(CloudSync.class, "CloudSync.onConnectionFailed(): connectionResult.hasResolution()");
				
				try 
				{
					// Shows the system resolution UI, whose result returns to the activity with
					// RESOLVE_CONNECTION_REQUEST_CODE. This path sends the engine no callback; it
					// hears the outcome only through a later successful or failed connection.
					connectionResult.startResolutionForResult(activity, RESOLVE_CONNECTION_REQUEST_CODE);
				}
				catch (IntentSender.SendIntentException e) 
				{
					R66Log.error(CloudSync.class, "CloudSync.onConnectionFailed(): error message = " + (e != null ? e.getMessage() : ""));
					
					// If the resolution intent cannot be sent, the engine is told that
					// authorization is unavailable.
					sendAuthorizationConfirmationCallback(KNotSupported);
				}
			}
			else
			{
				R66Log.debug(CloudSync.class, "CloudSync.onConnectionFailed(): connectionResult.hasResolution() = false");
				
				sendAuthorizationConfirmationCallback(KNotSupported);
			}
		}
	}

	public boolean needsAuthorization()
	{
		R66Log.debug(this, "CloudSync.needsAuthorization(): mConnectionStatus = " + mConnectionStatus);
		
				// True before any authorization attempt, or when the user disconnected without
				// ever having connected. A user who connected once and then disconnected is not
				// asked again.
				return (mConnectionStatus == TCloudConnectionState.EUnknown || (mConnectionStatus == TCloudConnectionState.EDisconnectedByUser && mNeverConnected));
	}
	
	/**
	 * Builds the client only once, with the Drive API and both file and app-folder scopes, and
	 * starts connecting. Later calls do nothing while a client exists, so reconnecting goes
	 * through connect(). Results arrive in onConnected or onConnectionFailed.
	 */
	public void askForAuthorization()
	{
		R66Log.debug(CloudSync.class, "CloudSync.askForAuthorization()");
		
		if ( mGoogleApiClient == null )
		{
			Activity activity = Native.getCurrentActivity();
			
			if ( activity != null )
			{
				mGoogleApiClient = new GoogleApiClient.Builder(activity)
								.addApi(Drive.API)
								.addScope(Drive.SCOPE_FILE)
								.addScope(Drive.SCOPE_APPFOLDER)
								.addConnectionCallbacks(this)
							    .addOnConnectionFailedListener(this)
							    .build();

				if ( mGoogleApiClient != null )
				{
					// Set before connect() so that needsAuthorization returns false while the
					// connection is pending.
					mConnectionStatus = TCloudConnectionState.ERequestedAuthorization;
					
					mGoogleApiClient.connect();
				}
			}
		}
	}
	
	public void connect()
	{
		R66Log.debug(CloudSync.class, "CloudSync.connect()");
		
		// Does nothing until askForAuthorization has built the client.
		if ( mGoogleApiClient != null )
		{
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Besides dropping the connection, reports KNotSupported through the authorization callback,
	 * so the engine treats cloud sync as unavailable. Without a client, nothing happens and the
	 * state is unchanged.
	 */
	public void disconnect()
	{
		R66Log.debug(CloudSync.class, "CloudSync.disconnect()");
		
		if ( mGoogleApiClient != null )
		{
			mGoogleApiClient.disconnect();
		
			mConnectionStatus = TCloudConnectionState.EDisconnected;
		
			sendAuthorizationConfirmationCallback(KNotSupported);
		}
	}
	
	public void requestDisconnect()
	{
		disconnect();

		// Must follow disconnect(), which sets EDisconnected; in the other order the
		// user-initiated mark that canReconnect checks would be overwritten.
		mConnectionStatus = TCloudConnectionState.EDisconnectedByUser;
	}
	
	public boolean isConnected()
	{
		return mConnectionStatus == TCloudConnectionState.EConnected;
	}
	
	public boolean isDisconnected()
	{
		return (mConnectionStatus == TCloudConnectionState.EDisconnected || mConnectionStatus == TCloudConnectionState.EDisconnectedByUser);
	}
	
	public boolean canReconnect()
	{
		R66Log.debug(CloudSync.class, "CloudSync.canReconnect(): " + (mConnectionStatus != TCloudConnectionState.EDisconnectedByUser ? " true" : "false"));
		
		return (mConnectionStatus != TCloudConnectionState.EDisconnectedByUser);
	}
	
	public void setCanReconnect()
	{
		if ( mConnectionStatus == TCloudConnectionState.EDisconnectedByUser )
		{
			mConnectionStatus = TCloudConnectionState.EDisconnected;
		}
	}
	
	/**
	 * Schedules disconnect() 3000 ms from now on its own timer thread. The guard keeps tasks from
	 * stacking, but it also blocks new ones after a task has fired, until cancelDisconnectTask is
	 * called.
	 */
	public void startDisconnectTask()
	{
		if ( disconnectTimer == null && disconnectTask == null )
		{
			disconnectTimer = new Timer("Disconnect timer");
			
			disconnectTask = new DisconnectTask();
			
			disconnectTimer.schedule(disconnectTask, 3000L);
		}
	}
	
	/**
	 * Cancels the task and its timer thread and clears both fields, which lets startDisconnectTask
	 * schedule again. Does nothing when nothing is scheduled.
	 */
	public void cancelDisconnectTask()
	{
		if ( disconnectTask != null )
		{
			disconnectTask.cancel();
			
			disconnectTask = null;
		}
		
		if ( disconnectTimer != null )
		{
			disconnectTimer.cancel();
			
			disconnectTimer = null;
		}
	}
	
	public boolean neverConnected()
	{
		return mNeverConnected;
	}
	
	private GoogleApiClient getGoogleApiClient() 
	{
		return mGoogleApiClient;
	}
	
	//*****************
	// Create/Update
	//*****************	
	public void createFile(String fileName, String contentUpdatePath)
	{
		// Both targets start by asking Drive for new empty contents.
		// ContentsResourceResultCallback then creates the file, and FileResultCallback uploads
		// contentUpdatePath.
		if ( mUseAppFolder )
		{
			createFileInAppFolder(fileName, contentUpdatePath);
		}
		else
		{
			createFileInRootFolder(fileName, contentUpdatePath);
		}
	}
	
	/**
	 * When not connected, nothing is reported to the engine, unlike createFileInFolder, which
	 * sends a KGeneral create callback.
	 */
	public void createFileInRootFolder(String fileName, String contentUpdatePath)
	{
		R66Log.debug(CloudSync.class, "CloudSync.createFileInRootFolder(): fileName = " + fileName + ", contentFilePath = " + contentUpdatePath);
		
		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			Drive.DriveApi.newDriveContents(getGoogleApiClient())
                .setResultCallback(new ContentsResourceResultCallback(fileName, contentUpdatePath, false));
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFileInRootFolder(): mConnectionStatus is false!");
		}
	}

	public void createFileInAppFolder(String fileName, String contentUpdatePath)
	{
		R66Log.debug(CloudSync.class, "CloudSync.createFileInAppFolder(): fileName = " + fileName + ", contentFilePath = " + contentUpdatePath);
		
		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			Drive.DriveApi.newDriveContents(getGoogleApiClient())
                .setResultCallback(new ContentsResourceResultCallback(fileName, contentUpdatePath, true));
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFileInAppFolder(): mConnectionStatus is false!");
		}
	}
	
	/**
	 * Used once the parent folder's DriveId is known, from ChildrenRetrievedCallback or
	 * FolderCreateResultCallback. When disconnected, the engine gets a create failure right away.
	 */
	public void createFileInFolder(DriveId parentFolderId, String fileName, String contentUpdatePath) 
	{
		R66Log.debug(CloudSync.class, "CloudSync.createFileInFolder(): parentFolderId = " + parentFolderId + ", fileName = " + fileName );

		if ( isConnected() )
		{
        	Drive.DriveApi.newDriveContents(getGoogleApiClient())
                              .setResultCallback(new ContentsResourceResultCallback(parentFolderId, fileName, contentUpdatePath));
    	}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFileInFolder(): isConnected() = false");

			sendContentCreatedCallback(fileName, KGeneral);
		}
    }	
	
	/**
	 * Reads the file's metadata first; MetadataCallback then pins the file only if it is pinnable
	 * and not yet pinned.
	 */
	public void pinFile(DriveId fileId)
	{
		R66Log.debug(CloudSync.class, "CloudSync.pinFile(): fileId = " + fileId);
	
		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			DriveFile file = fileId.asDriveFile();
			
			if ( file != null )
			{
				file.getMetadata(getGoogleApiClient()).setResultCallback(new MetadataCallback(fileId));
			}
			else
			{
				R66Log.error(CloudSync.class, "CloudSync.pinFile(): file is null!");
			}
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.pinFile(): mConnectionStatus is false!");
		}
	}
	
	public void createFolder(String folderName)
	{
		if ( mUseAppFolder )
		{
			createFolderInAppFolder(folderName);
		}
		else
		{
			createFolderInRootFolder(folderName);
		}
	}

	/**
	 * A FolderCreateResultCallback built with only a name creates no file afterwards.
	 */
	public void createFolderInRootFolder(String folderName)
	{
		R66Log.debug(CloudSync.class, "CloudSync.createFolderInRootFolder(): folderName = " + folderName);
		
		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
			
			Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).setResultCallback(new FolderCreateResultCallback(folderName));
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFolderInRootFolder(): mConnectionStatus is false!");
		}
	}

	public void createFolderInAppFolder(String folderName)
	{
		R66Log.debug(CloudSync.class, "CloudSync.createFolderInAppFolder(): folderName = " + folderName);
		
		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
		
			Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).setResultCallback(new FolderCreateResultCallback(folderName));
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFolderInAppFolder(): mConnectionStatus is false!");
		}
	}
	
	public void createFolderInFolder(DriveId parentFolderId, String folderName)
	{
		R66Log.debug(CloudSync.class, "CloudSync.createFolderInFolder(): parentFolderId = " + parentFolderId + ", folderName = " + folderName );

		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), parentFolderId);
			
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
		
			folder.createFolder(getGoogleApiClient(), changeSet).setResultCallback(new FolderCreateResultCallback(folderName));
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFolderInFolder(): mConnectionStatus is false!");
		}
	}

	/**
	 * Creates a folder and then, through FolderCreateResultCallback, creates fileName inside it
	 * with content from contentUpdatePath. FolderExistCallback calls it when the application
	 * folder is missing. When disconnected nothing is reported, so a pending create request gets
	 * no reply.
	 */
	public void createFolder(String newFolderName, String fileName, String contentUpdatePath)
	{
		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
			if ( mUseAppFolder )
			{
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(newFolderName).build();
			
				Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).setResultCallback(new FolderCreateResultCallback(newFolderName, fileName, contentUpdatePath));
			}
			else
			{
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(newFolderName).build();
				
				Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).setResultCallback(new FolderCreateResultCallback(newFolderName, fileName, contentUpdatePath));
			}
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.createFolder(): mConnectionStatus is false!");
		}
	}
	
	//*****************
	// Query
	//*****************	
	public void queryFile(String fileName)
	{
		// A plain lookup: EQANone reports availability and registers a change listener on a found
		// file.
		queryFile(fileName, (String)null, TQueryAction.EQANone);
	}

	public void queryFile(String fileName, TQueryAction queryAction)
	{
		queryFile(fileName, (String)null, queryAction);
	}
	
	public void queryFile(String fileName, String updateContentPath, TQueryAction queryAction)
	{
		queryFileOrFolder(fileName, true, queryAction, updateContentPath);
	}
	
	public void queryFolder(String folderName, boolean createIfMissing)
	{
		// createIfMissing maps to EQACreateContentOnCloud, which FileOrFolderExistCallback turns
		// into createFolder when nothing is found.
		queryFileOrFolder(folderName, false, createIfMissing ? TQueryAction.EQACreateContentOnCloud : TQueryAction.EQANone, (String)null);
	}
	
	/**
	 * Searches all Drive items visible to the app by exact title, not within any one folder; the
	 * callback then tells files from folders using bIsFile. Does nothing while disconnected, so no
	 * callback reaches the engine then.
	 */
	public void queryFileOrFolder(String name, boolean bIsFile, TQueryAction queryAction, String updateContentPath)
	{
		if ( isConnected() )
		{
			Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, name)).build();
	    	
			Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(new FileOrFolderExistCallback(name, bIsFile, queryAction, updateContentPath));
		}
	}

	/**
	 * Lists the children of one folder. A null name with EQARegisterFileChangeListener uses an
	 * unfiltered query so every file in the folder can get a listener; otherwise the title filter
	 * narrows the result to fileName.
	 */
	public void queryFileInFolder(DriveId parentFolderId, String fileName, String fileUpdateContentPath, TQueryAction queryAction)
	{
		R66Log.debug(CloudSync.class, "CloudSync.queryFileInFolder(): parentFolderId = " + parentFolderId + ", fileName = " + fileName + ", updateFileContentPath = " + fileUpdateContentPath + ", queryAction = " + queryAction );

		if ( mConnectionStatus == TCloudConnectionState.EConnected )
		{
        	DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), parentFolderId);
        	
        	Query query = (fileName == null && queryAction == TQueryAction.EQARegisterFileChangeListener) ? new Query.Builder().build() : new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, fileName)).build();

        	folder.queryChildren(getGoogleApiClient(), query).setResultCallback(new ChildrenRetrievedCallback(parentFolderId, fileName, fileUpdateContentPath, queryAction));
		}
		else
		{
			R66Log.debug(CloudSync.class, "CloudSync.queryFileInFolder(): mConnectionStatus is false!");
		}
	}
	
	/**
	 * A two-step lookup: first finds the folder by title, then FolderExistCallback calls the
	 * DriveId overload for each folder that matches.
	 */
	public void queryFileInFolder(String folderName, String fileName, String updateFileContentPath , TQueryAction queryAction)
	{
		if ( isConnected() )
		{
	    	Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, folderName)).build();
	    	
	    	Drive.DriveApi.query(getGoogleApiClient(), query).setResultCallback(new FolderExistCallback(folderName, fileName, updateFileContentPath, queryAction));
       }
	}
	
	/**
	 * Resolves a resource id to a DriveId; IdCallback only logs the outcome.
	 */
	public void fetchDriveId(String resourceId)
	{
		Drive.DriveApi.fetchDriveId(getGoogleApiClient(), resourceId).setResultCallback(new IdCallback(resourceId));
	}
	
	/**
	 * Checks input and connection, then resolves the DriveId before delegating.
	 * bCallCreateFileCallback decides which engine callback, created or updated, reports a failure
	 * here or the upload result later.
	 */
	public void updateFileContentOnCloud(String fileName, String updateContentPath, DriveId fileId, boolean bCallCreateFileCallback)
	{
		if ( fileId == null || updateContentPath == null || updateContentPath.length() <= 0 || !isConnected() )
		{
			R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnCloud(): invalid input or not connected");
			
			if ( bCallCreateFileCallback )
			{
				sendContentCreatedCallback(fileName, KGeneral);
			}
			else
			{
				sendContentUpdatedCallback(fileName, KGeneral);
			}
		}
		else
		{
			DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);
	    
			updateFileContentOnCloud(fileName, updateContentPath, driveFile, bCallCreateFileCallback);
		}
    }

	public void updateFileContentOnCloud(String fileName, String updateContentPath, DriveFile file, boolean bCallCreateFileCallback)
	{
		R66Log.debug(CloudSync.class, "CloudSync.updateFileContentOnCloud(): name = " + fileName + ", updateContentPath = " + updateContentPath + ", driveFile = " + file +", callCreateFileCallback = " + bCallCreateFileCallback);
		
		if ( file == null || updateContentPath == null || updateContentPath.length() <= 0 )
		{
			R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnCloud(): invalid input");
			
			if ( bCallCreateFileCallback )
			{
				sendContentCreatedCallback(fileName, KGeneral);
			}
			else
			{
				sendContentUpdatedCallback(fileName, KGeneral);
			}
		}
		else
		{
			// The upload blocks on Drive calls, so it runs in an AsyncTask whose onPostExecute
			// answers the engine.
			new WriteContentsAsyncTask(fileName, updateContentPath, bCallCreateFileCallback).execute(file);
		}
    }
	
	/**
	 * Failures here are only logged. The engine hears about downloads only on success, through
	 * contentUpdateNotification.
	 */
	public void updateFileContentOnStorage(String fileName, String updateContentPath, DriveId fileId)
	{
		if ( isConnected() )
		{
			if ( fileId == null || updateContentPath == null || updateContentPath.length() <= 0 )
			{
				R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnStorage(): invalid input");
			}
			else
			{
				DriveFile driveFile = Drive.DriveApi.getFile(getGoogleApiClient(), fileId);
			
				updateFileContentOnStorage(fileName, updateContentPath, driveFile);
			}
		}
		else
		{
			R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnStorage(): isConnected() = false");
		}
    }

	public void updateFileContentOnStorage(String fileName, String updateContentPath, DriveFile file)
	{
		R66Log.debug(CloudSync.class, "CloudSync.updateFileContentOnStorage(): name = " + fileName + ", updateContentPath = " + updateContentPath + ", driveFile = " + file);
		
		if ( file == null || updateContentPath == null || updateContentPath.length() <= 0 )
		{
			R66Log.error(CloudSync.class, "CloudSync.updateFileContentOnStorage(): invalid input");
		}
		else
		{
			// ReadContentsAsyncTask replaces the file at updateContentPath with the cloud
			// contents.
			new ReadContentsAsyncTask(fileName, updateContentPath).execute(file);
		}
    }
	
	/**
	 * Only a null file is rejected. The AsyncTask logs the outcome and sends nothing to the
	 * engine.
	 */
	public void deleteFileOnCloud(String fileName, DriveFile file)
	{
		R66Log.debug(CloudSync.class, "CloudSync.deleteFileOnCloud(): name = " + fileName + ", driveFile = " + file);
		
		if ( file == null )
		{
			R66Log.error(CloudSync.class, "CloudSync.deleteFileOnCloud(): invalid input");
		}
		else
		{
			new DeleteContentAsyncTask(fileName).execute(file);
		}
    }
	
	/**
	 * For example, fav.dat becomes magicearth_fav.dat.
	 */
	private static String r66Name(String name)
	{
		return mFilePrefix + name;
	}
	
	/**
	 * Lets the finally blocks close streams that may already be closed, or null, without replacing
	 * the task's result; close failures are only logged.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if ( closeable != null )
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				R66Log.error(CloudSync.class, "CloudSync.closeQuietly(): error message = " + e.getMessage());
			}
		}
	}
	
	/**
	 * Strips the prefix only when the name starts with it: magicearth_fav.dat gives fav.dat, while
	 * fav.dat and my_magicearth_x come back unchanged.
	 */
	private static String plainName(String name)
	{
		if ( name.indexOf(mFilePrefix) == 0 )
		{
			String plainName = name.substring(mFilePrefix.length());
			
			return plainName;
		}
		else
		{
			return name;
		}
	}
	
	/**
	 * Returns folder plus name only when the canonical target lies inside the canonical folder,
	 * and null otherwise or on IOException. With folder /sd/Data/Cloud/ and name fav.dat, the
	 * target /sd/Data/Cloud/fav.dat starts with /sd/Data/Cloud/ and is returned; ../x.dat resolves
	 * to /sd/Data/x.dat and yields null. Adding the separator to base keeps a sibling such as
	 * /sd/Data/CloudOther from matching.
	 */
	private static String localStoragePath(String folder, String name)
	{
		String path = folder + name;
		
		try
		{
			String base = new File(folder != null ? folder : ".").getCanonicalPath();
			
			String target = new File(path).getCanonicalPath();
			
			if ( target.startsWith(base.endsWith(File.separator) ? base : base + File.separator) )
			{
				return path;
			}
		}
		catch (IOException e)
		{
			R66Log.error(CloudSync.class, "CloudSync.localStoragePath(): error message = " + (e != null ? e.getMessage() : ""));
		}
		
		return null;
	}
	
	/**
	 * Lets the engine put a local file on Drive, and returns at once. An empty path, or one with
	 * no name after its last separator, gives KInvalidInput; no connected instance gives
	 * KNotSupported; otherwise the work is posted and KNoError returned. The final outcome arrives
	 * later through contentCreatedCallback. Example: /sd/Data/Cloud/fav.dat is looked up as
	 * magicearth_fav.dat inside the application folder.
	 */
	private static int createContent(final String filePath)
	{
		final CloudSync cloudSync;
		
		R66Log.debug(CloudSync.class, "CloudSync.createContent(): path = " + filePath);
		
		if ( filePath == null || filePath.length() == 0 )
		{
			return KInvalidInput;
		}
	
		cloudSync = R66Activity.getCloudSyncInstance();
		
		if ( cloudSync == null || !cloudSync.isConnected() )
		{
			return KNotSupported;
		}
	
		// A path with no separator, such as fav.dat, is rejected, and so is one ending in a
		// separator, which leaves an empty name.
		int slashIndex = filePath.lastIndexOf(File.separatorChar);
		
		if ( slashIndex >= 0 )
		{
			final String fileName = filePath.substring(slashIndex + 1);
		
			R66Log.debug(CloudSync.class, "CloudSync.createContent(): filename = " + fileName);
			
			if ( fileName.length() > 0 )
			{
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						if ( cloudSync != null ) 
						{
							cloudSync.queryFileInFolder(mApplicationFolder, r66Name(fileName), filePath, TQueryAction.EQACreateContentOnCloud);
						}
					}
				};
				
				// The Drive query is issued on the UI thread. The runnable keeps the instance
				// captured here and does not recheck the connection before querying.
				R66Application.getInstance().getUIHandler().post(runnable);
			}
			else
			{
				return KInvalidInput;
			}
		}
		else
		{
			return KInvalidInput;
		}
		
		return KNoError;
	}
	
	/**
	 * Same checks and return codes as createContent, but the posted query searches the whole Drive
	 * by title instead of the application folder. A miss is reported as KNotFound through
	 * contentUpdatedCallback rather than creating the file.
	 */
	private static int updateContent(final String filePath)
	{				
		R66Log.debug(CloudSync.class, "CloudSync.updateContent(): path = " + filePath);
		
		if ( filePath == null || filePath.length() == 0 )
		{
			return KInvalidInput;
		}
	
		final CloudSync cloudSync = R66Activity.getCloudSyncInstance();
		
		if ( cloudSync == null || !cloudSync.isConnected() )
		{
			return KNotSupported;
		}
	
		int slashIndex = filePath.lastIndexOf(File.separatorChar);
		
		if ( slashIndex >= 0 )
		{
			final String fileName = filePath.substring(slashIndex + 1);
		
			R66Log.debug(CloudSync.class, "CloudSync.updateContent(): filename = " + fileName);
			
			if ( fileName.length() > 0 )
			{
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						if ( cloudSync != null ) 
						{
							cloudSync.queryFile(r66Name(fileName), filePath, TQueryAction.EQAUpdateContentOnCloud);
						}
					}
				};
				
				R66Application.getInstance().getUIHandler().post(runnable);
			}
			else
			{
				return KInvalidInput;
			}
		}
		else
		{
			return KInvalidInput;
		}
		
		return KNoError;
	}
	
	/**
	 * Answers asynchronously: the return code covers only the input and connection checks, and
	 * contentAvailableCallback later carries KNoError or KNotFound. The runnable fetches the
	 * instance again and rechecks the connection before querying. The name is used as given, with
	 * no path splitting.
	 */
	private static int isContentAvailable(final String fileName)
	{
		R66Log.debug(CloudSync.class, "CloudSync.isContentAvailable(): fileName = " + fileName);
		
		if ( fileName == null || fileName.length() == 0 )
		{
			return KInvalidInput;
		}
	
		CloudSync cloudSync = R66Activity.getCloudSyncInstance();
		
		if ( cloudSync == null || !cloudSync.isConnected() )
		{
			return KNotSupported;
		}
		
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				CloudSync cloudSync = R66Activity.getCloudSyncInstance();
		
				if ( cloudSync != null && cloudSync.isConnected() )
				{
					cloudSync.queryFile(r66Name(fileName));
				}
			}
		};
	
		R66Application.getInstance().getUIHandler().post(runnable);

		return KNoError;
	}
	
    /**
     * Each engine callback is run on the engine thread with AppUtils.runOnEngineThread; the
     * arguments are final so the runnable can capture them.
     */
    public static void sendAuthorizationConfirmationCallback(final int errorCode)
    {
    	AppUtils.runOnEngineThread(new Runnable() 
    	{
	    	public void run() 
	    	{
	    		authorizationConfirmationCallback(errorCode);
	    	}
		});
	}
    
    /**
     * plainName removes the Drive prefix so the engine sees the name it supplied in the first
     * place.
     */
    public static void sendContentAvailableCallback(final String fileName, final int errorCode)
    {
    	AppUtils.runOnEngineThread(new Runnable() 
    	{
	    	public void run() 
	    	{
	    		contentAvailableCallback(plainName(fileName), errorCode);
	    	}
		});
	}
    
    public static void sendContentCreatedCallback(final String fileName, final int errorCode)
    {
    	AppUtils.runOnEngineThread(new Runnable() 
    	{
	    	public void run() 
	    	{
	    		contentCreatedCallback(plainName(fileName), errorCode);
	    	}
		});
	}
    
    public static void sendContentUpdatedCallback(final String fileName, final int errorCode)
    {
    	AppUtils.runOnEngineThread(new Runnable() 
    	{
	    	public void run() 
	    	{
	    		contentUpdatedCallback(plainName(fileName), errorCode);
	    	}
		});
	}
    
    /**
     * Carries the full local path of a freshly downloaded file rather than a name, so no prefix is
     * stripped.
     */
    public static void sendContentUpdateNotification(final String filePath)
    {
    	AppUtils.runOnEngineThread(new Runnable() 
    	{
	    	public void run() 
	    	{
	    		contentUpdateNotification(filePath);
	    	}
		});
	}
    
    /**
     * Implemented by the native engine through JNI; this class calls each one only from the
     * matching send method, on the engine thread.
     */
    public static native void authorizationConfirmationCallback(int errorCode);
    
    public static native void contentAvailableCallback(String fileName, int errorCode);
    
    public static native void contentCreatedCallback(String fileName, int errorCode);
    
    public static native void contentUpdatedCallback(String fileName, int errorCode);
	
    public static native void contentUpdateNotification(String receivingFilePath);
	
	/**
	 * Marks a Drive file as deleted by opening it for writing and committing with its title
	 * changed to "deleted"; the file is not trashed or removed. The await() calls block, so they
	 * run on the AsyncTask worker thread.
	 */
	public class DeleteContentAsyncTask extends AsyncTask<DriveFile, Void, Boolean>
	{
		private String mName;
		
		DeleteContentAsyncTask(String name)
	    {
			mName = name;
		}
		
		@Override
	    protected Boolean doInBackground(DriveFile... params) 
		{
			if ( params == null || params.length == 0 )
			{
				R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): invalid input");
	
				return false;
			}
			
			R66Log.debug(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): mName = " + mName);

			DriveFile file = params[0];
			
			if ( file != null ) 
	    	{
	    		R66Log.debug(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): driveFile = " + file);
	    		
				// Blocks until Drive opens the contents. A failed open returns false before
				// anything is committed.
				DriveApi.DriveContentsResult contentsResult = file.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();
				
				if ( contentsResult == null || !contentsResult.getStatus().isSuccess() )
				{
					R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): contentsResult is null or contentsResult.getStatus().isSuccess() is false");
					
					return false;
				}
				
				if ( contentsResult.getDriveContents() != null )
				{
					MetadataChangeSet changeSet = new  MetadataChangeSet.Builder().setTitle("deleted").build();

					com.google.android.gms.common.api.Status status = contentsResult.getDriveContents().commit(getGoogleApiClient(), changeSet).await();

					return status.getStatus().isSuccess();
				}
				else
				{
					R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): contentsResult.getDriveContents() is null");
				}
	    	}
			else
	    	{
				R66Log.error(CloudSync.class, "DeleteContentAsyncTask.doInBackground(): file is null");
	    	}
			
			return false;
	    }
		
		/**
		 * Only logs: the engine gets no callback for deletions.
		 */
		@Override
	    protected void onPostExecute(Boolean result) 
		{
	        super.onPostExecute(result);
	        
	      	if ( !result )
	        {
	      		R66Log.error(CloudSync.class, "DeleteContentAsyncTask.onPostExecute(): error deleted file = " + mName);
	        }
	      	else
	      	{
	      		R66Log.error(CloudSync.class, "DeleteContentAsyncTask.onPostExecute(): successfully deleted file = " + mName);
	        		
	      	}
	    }
	}
	
	/**
	 * Downloads a Drive file's contents into mFileOutputPath, replacing any local file there. On
	 * success it tells the engine which local path changed.
	 */
	class ReadContentsAsyncTask extends AsyncTask<DriveFile, Void, Boolean>
	{
	    private String mName;
		private String mFileOutputPath;
	   
	    public ReadContentsAsyncTask(String name, String fileOutputPath)
	    {
	        mName = name;
	        
	        mFileOutputPath = fileOutputPath;
	    }
	    
	    @Override
	    protected Boolean doInBackground(DriveFile... params) 
	    {
	    	if ( params == null || params.length == 0 )
	    	{
	    		R66Log.error(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): invalid input");

	    		return false;
	    	}
		    
	    	R66Log.debug(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): mName = " + mName + ", mFileOutputPath = " + mFileOutputPath);
	        
	    	if ( mFileOutputPath != null && mFileOutputPath.length() > 0)
			{
		    	File outputFile = new File(mFileOutputPath);
		    	
		    	DriveFile file = params[0];
		    	
		    	if ( file != null ) 
				{
			        try
			        {
			    		DriveApi.DriveContentsResult contentsResult = file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).await();
			            
			            // A failed open returns false before the local file is opened, so an
			            // existing local copy is left as it is.
			            if ( !contentsResult.getStatus().isSuccess() )
	                	{
			            	R66Log.debug(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): contentsResult.getStatus().isSuccess() = false");

	                		return false;
	                	}
			            
			            InputStream is = contentsResult.getDriveContents().getInputStream();
			            
			            byte[] buffer = new byte[1024];
			            
			            OutputStream os = null;
			            
			            try
			            {
			            	os = new FileOutputStream(outputFile);
		
						int nitems = 0;
						
						// Copies until read returns -1 or 0; for example, a 2500-byte stream may
						// arrive as reads of 1024, 1024 and 452 bytes.
						while((nitems = is.read(buffer)) > 0) 
						{
						      os.write(buffer, 0, nitems);
						}
				             
				        // The streams are closed here and again in finally; closeQuietly absorbs
				        // the second close.
				        is.close();
						os.close();
						
			            }
			            finally
			            {
			            	closeQuietly(is);
			            	
			            	closeQuietly(os);
			            	
			            	// Read-only contents have nothing to commit, so this path discards
			            	// them to release them.
			            	contentsResult.getDriveContents().discard(getGoogleApiClient());
			            }
			            
			            return true;
			        }
			        catch(Exception e)
			        {
			        	// An exception from opening, copying or closing ends as a false result and
			        	// an error log; a failed download sends nothing to the engine.
			        	R66Log.error(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): Exception while reading from the stream e = " + (e != null ? e.getMessage() : ""));
			        }
				}
		    	else
		    	{
		    		R66Log.error(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): file is null");
		    	}
			}
	    	else
	    	{
	    		R66Log.debug(CloudSync.class, "ReadContentsAsyncTask.doInBackground(): invalid output path");
	    	}
	    	
	    	return false;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	        super.onPostExecute(result);
	        
	      	if ( !result )
	        {
	      		R66Log.error(CloudSync.class, "ReadContentsAsyncTask.onPostExecute(): error while reading file mName = " + mName + ", in file " + mFileOutputPath);
	        }
	      	else
	      	{
	      		R66Log.error(CloudSync.class, "ReadContentsAsyncTask.onPostExecute(): successfully reading file mName = " + mName + ", in file " + mFileOutputPath);
	      		
	      		// The local file now holds the cloud content, so the engine is told to reload that
	      		// path.
	      		sendContentUpdateNotification(mFileOutputPath);
	      	}
	    }
	}
	
	/**
	 * Uploads a local file into an existing Drive file and sets its title to mName. The result
	 * goes to the engine through the created or the updated callback, chosen at construction.
	 */
	public class WriteContentsAsyncTask extends AsyncTask<DriveFile, Void, Boolean>
	{
	    private String mName;
		private String mFileInputPath;
		private boolean mCallCreateFileCallback;
	   
	    WriteContentsAsyncTask(String name, String fileInputPath, boolean callCreateFileCallback)
	    {
	        mName = name;
	        
	        mFileInputPath = fileInputPath;
	        
	        mCallCreateFileCallback = callCreateFileCallback;
	    }
	    
	    @Override
	    protected Boolean doInBackground(DriveFile... params) 
	    {
	    	if ( params == null || params.length == 0 )
	    	{
	    		R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): invalid input");
	    		
	    		return false;
	    	}

	    	if ( mFileInputPath != null && mFileInputPath.length() > 0)
			{
		    	R66Log.debug(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): mFileInputPath = " + mFileInputPath);
	    		
		    	File inputFile = new File(mFileInputPath);

		        // A missing local file fails the task, and onPostExecute sends a KGeneral
		        // callback.
		        if ( inputFile.exists() )
	        	{
		        	DriveFile file = params[0];

			        if ( file != null ) 
		    		{
		        		R66Log.debug(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): driveFile = " + file);
		        		
				        try
				        {
				    		DriveApi.DriveContentsResult contentsResult = file.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null).await();
				            
				            if ( !contentsResult.getStatus().isSuccess() )
				            {
				            	R66Log.debug(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): contentsResult.getStatus().isSuccess() is false");

				            	return false;
				            }
				            
				            InputStream is = null;
				            
				            OutputStream os = null;
				            
				            boolean bCommitted = false;
				            
				            try
				            {
				            is = new FileInputStream(inputFile);
				            			            
				            os = contentsResult.getDriveContents().getOutputStream();
				            
				            byte[] buffer = new byte[1024];
							
							int nitems = 0;
							
							while((nitems = is.read(buffer)) > 0) 
							{
							      os.write(buffer, 0, nitems);
							}
					             
					        is.close();
							
							os.close();
				            
				    		MetadataChangeSet changeSet = new  MetadataChangeSet.Builder().setTitle(mName).build();
	
				    		// Set before the commit, so the finally block skips discard once a
				    		// commit has been tried; any failure before this point discards the
				    		// opened contents.
				    		bCommitted = true;
				    		
				    		// The commit writes the content and the title change together, and
				    		// blocks until Drive answers.
				    		com.google.android.gms.common.api.Status status = contentsResult.getDriveContents().commit(getGoogleApiClient(), changeSet).await();
				            
				            return status.getStatus().isSuccess();
				            }
				            finally
				            {
				            	closeQuietly(is);
				            	
				            	closeQuietly(os);
				            	
				            	if ( !bCommitted )
				            	{
				            		contentsResult.getDriveContents().discard(getGoogleApiClient());
				            	}
				            }
				        }
				        catch(Exception e)
				        {
				        	R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): exception while appending to the output stream, e = " + (e != null ? e.getMessage() : ""));
				        }
				    }
					else
			    	{
			    		R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): file is null");
			    	}
	        	}
				else
				{
					R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): mFileInputPath doens't exist");
				}
			}
	    	else
	    	{
	    		R66Log.error(CloudSync.class, "WriteContentsAsyncTask.doInBackground(): mFileInputPath is invalid");
	    	}
	    	
	    	return false;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) 
	    {
	        super.onPostExecute(result);
	        
	        // Failure and success both answer through the callback chosen at construction, so each
	        // create or update request handled by this task gets one reply.
	        if ( !result )
	        {
        		R66Log.error(CloudSync.class, "WriteContentsAsyncTask.onPostExecute(): error while writing mFileInputPath = " + mFileInputPath + ", in file " + mName);
          		
        		if ( mCallCreateFileCallback )
          		{
          			sendContentCreatedCallback(mName, KGeneral);
          		}
          		else
          		{
          			sendContentUpdatedCallback(mName, KGeneral);
          		}
	        }
	      	else
	      	{
	      		if ( mCallCreateFileCallback )
	      		{
	      			sendContentCreatedCallback(mName, KNoError);
	      		}
	      		else
	      		{
	      			sendContentUpdatedCallback(mName, KNoError);
	      		}
	      		
	      		R66Log.error(CloudSync.class, "WriteContentsAsyncTask.onPostExecute(): successfully written mFileInputPath = " + mFileInputPath + ", in file " + mName);
	      		
	      		// After a successful upload, asks Drive to sync so the change reaches the server
	      		// sooner.
	      		if ( isConnected() && getGoogleApiClient() != null )
	      		{
	      			Drive.DriveApi.requestSync(getGoogleApiClient());
	      		}
	      	}
	    }
	}
	
	/**
	 * Only logs whether the resource id resolved; the DriveId is neither stored nor passed on.
	 */
	class IdCallback implements ResultCallback<DriveApi.DriveIdResult> 
	{
		private String mId = null;

		public IdCallback(String id) 
		{
			mId = id;
		}

		@Override
		public void onResult(DriveApi.DriveIdResult result) 
		{
	    	if ( !result.getStatus().isSuccess() )
			{
				R66Log.error(CloudSync.class, "CloudSync.onResult(): cannot find DriveId. Are you authorized to view this file?");
				
		        return;
		    }
			
	    	DriveId folderDriveId = result.getDriveId();
	    	
	    	R66Log.debug(CloudSync.class, "CloudSync.onResult(): id = " + mId + ", folderDriveId = " + folderDriveId.toString() );
		}
	}
	
	/**
	 * Handles the title search for a folder. Each matching folder, since several may share a
	 * title, has its children queried for the file. On a miss, a create request either retries the
	 * application folder on a timer or creates the folder along with the pending file, while
	 * lookups and updates get KNotFound. Finding the application folder also marks it known and
	 * confirms authorization.
	 */
	class FolderExistCallback implements ResultCallback<DriveApi.MetadataBufferResult>
	{
		private String mFolderName;
		
		private String mFileName;
		
		private String mFileUpdateContentPath;
		
		private TQueryAction mQueryAction;
		
		FolderExistCallback(String folderName, String filename, String fileUpdateContentPath, TQueryAction queryAction)
		{
			mFolderName = folderName;
			
			mFileName = filename;
			
			mFileUpdateContentPath = fileUpdateContentPath;
			
			mQueryAction = queryAction;
		}

		@Override
	    public void onResult(DriveApi.MetadataBufferResult result) 
		{
			boolean bFolderFound = false;
			
			if ( !result.getStatus().isSuccess() )
			{
				R66Log.error(CloudSync.class, "FolderExistCallback.onResult(): problem while retrieving results for mFolderName = " + mFolderName);

				bFolderFound = false;
			}
			else
			{
				R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): mFolderName = " + mFolderName);
				
				MetadataBuffer metaDataBuffer = result.getMetadataBuffer();
				
				if ( metaDataBuffer != null )
				{
					int nItems = metaDataBuffer.getCount();
					
					R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): buffer.nitems = " + nItems);
		        
					int i = 0;
					
					for ( i = 0; i < metaDataBuffer.getCount(); i ++ )
			        {
						Metadata item = metaDataBuffer.get(i);
					
						if ( item != null )
						{
							String name = item.getTitle();
							
							R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): item i = " + i + ", name = " + name);
							
							// A matching title is not enough; items with the folder's title that
							// are not folders are skipped.
							if ( mFolderName.equals(item.getTitle()) && item.isFolder() )
							{
								R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): found folder " + mFolderName + ", drive id = " + item.getDriveId());
								
								bFolderFound = true;
								
								// Children are listed only when there is a file to look for, or
								// when every file is to get a listener. A bare folder lookup, like
								// the one from onConnected, stops here.
								if ( item.getDriveId() != null && (mFileName != null && mFileName.length() > 0 || mQueryAction == TQueryAction.EQARegisterFileChangeListener) )
								{
									queryFileInFolder(item.getDriveId(), mFileName, mFileUpdateContentPath, mQueryAction);
								}
							}
						}
			        }
					
					// Releases the buffer once all items are processed; items from it must not be
					// used after this.
					metaDataBuffer.release();
				}
				else
				{
					R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): buffer is null");
				}
			}
			
			if ( !bFolderFound )
			{
				if ( mQueryAction == TQueryAction.EQACreateContentOnCloud )
				{
					// Retry the application folder query a limited number of times before creating the folder.
					if ( !bHaveApplicationFolderInCloud && mFolderName == mApplicationFolder && mNbTrialsToGetAppFolder > 0 )
					{
						// Example: starting at five, misses on the application-folder query
						// schedule up to five retries, each five seconds after its miss. The sixth
						// miss, or any miss once the folder is known, goes straight to
						// createFolder.
						mNbTrialsToGetAppFolder --;
						
						R66Log.debug(CloudSync.class, "FolderExistCallback.onResult(): app folder doesn't exist on cloud, mNbTrialsToGetAppFolder = " + mNbTrialsToGetAppFolder);
					
						// Each retry gets a new timer, which QueryAppFolderTask cancels after its
						// single run so its thread ends.
						queryAppFolderTimer = new Timer("Query app folder timer");
			
						queryAppFolderTask = new QueryAppFolderTask(queryAppFolderTimer, mFileName, mFileUpdateContentPath);
			
						queryAppFolderTimer.schedule(queryAppFolderTask, 5000L);
					}
					else
					{
						// Creates the folder and, when mFileName is set, the file inside it. With
						// a null name, as from onConnected, only the folder is made, and
						// FolderCreateResultCallback confirms authorization.
						createFolder(mFolderName, mFileName, mFileUpdateContentPath);
					}
				}
				else if ( mQueryAction == TQueryAction.EQANone )
				{
					// Only requests with a file name get an answer; a missing folder with no file
					// name sends nothing.
					if ( mFileName != null && mFileName.length() > 0 )
					{
						sendContentAvailableCallback(mFileName, KNotFound);
					}
				}
				else if ( mQueryAction == TQueryAction.EQAUpdateContentOnCloud )
				{
					if ( mFileName != null && mFileName.length() > 0 )
					{
						sendContentUpdatedCallback(mFileName, KNotFound);
					}
				}
	        }
			else
			{
				if ( !bHaveApplicationFolderInCloud && mFolderName == mApplicationFolder )
				{
					// Update variable only if the application folder exist on cloud. 
					bHaveApplicationFolderInCloud = true;
					
					// Send now autorization confirmation since application folder is already on cloud;
					sendAuthorizationConfirmationCallback(KNoError);
				}
			}
	    }
	}

	/**
	 * Handles the Drive-wide title search from queryFileOrFolder. An item counts as found when its
	 * title matches exactly and its kind, file or folder, fits mIsFile. For files the action is
	 * applied to each match, so files sharing a title are each updated, downloaded or marked
	 * deleted. A connection lost between query and result counts as not found.
	 */
	class FileOrFolderExistCallback implements ResultCallback<DriveApi.MetadataBufferResult>
	{
		private String mName;
		
		private boolean mIsFile;

		private TQueryAction mQueryAction;
		
		private String mUpdateContentPath;
		
		FileOrFolderExistCallback(String name, boolean isFile, TQueryAction queryAction, String updateContentPath)
		{
			mName = name;
			
			mIsFile = isFile;
			
			mQueryAction = queryAction;
			
			mUpdateContentPath = updateContentPath;
		}

		@Override
	    public void onResult(DriveApi.MetadataBufferResult result) 
		{
			boolean bResultFound = false;
			
			if ( !result.getStatus().isSuccess() || !isConnected() )
			{
				R66Log.error(CloudSync.class, "FileOrFolderExistCallback.onResult(): problem while retrieving results for mName = " + mName);

				bResultFound = false;
			}
			else
			{
				R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): mName = " + mName + ", mIsFile = " + mIsFile);
				
				MetadataBuffer metaDataBuffer = result.getMetadataBuffer();
				
				if ( metaDataBuffer != null )
				{
					int nItems = metaDataBuffer.getCount();
					
					R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): buffer.nitems = " + nItems);
		        
					int i = 0;
					
					for ( i = 0; i < metaDataBuffer.getCount(); i ++ )
			        {
						Metadata item = metaDataBuffer.get(i);
					
						if ( item != null )
						{
							String name = item.getTitle();
							
							R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): item i = " + i + ", name = " + name);
							
							if ( mName.equals(item.getTitle()) )
							{
								if ( mIsFile && !item.isFolder() )
								{
									R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): found file " + mName + ", drive id = " + item.getDriveId() + ", pinnable = " + item.isPinnable() + ", pinned = " + item.isPinned());
								
									bResultFound = true;
						        
									DriveId driveId = item.getDriveId();
									
									// Pinning keeps the file's content on the device; it is
									// skipped when the file is about to be marked deleted.
									if ( mQueryAction != TQueryAction.EQADeleteFile && item.isPinnable() && !item.isPinned() )
									{
										pinFile(driveId);
									}
								
									if ( driveId != null )
									{
										// EQACreateContentOnCloud has no branch here: a found file
										// is left as it is, and this path sends no create
										// callback.
										if ( mQueryAction == TQueryAction.EQAUpdateContentOnCloud )
										{
											updateFileContentOnCloud(mName, mUpdateContentPath, driveId, false);
										}
										else if ( mQueryAction == TQueryAction.EQAUpdateContentOnStorage )
										{
											updateFileContentOnStorage(mName, mUpdateContentPath, driveId);
										}
										else if ( mQueryAction == TQueryAction.EQARegisterFileChangeListener )
										{
											DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
				
											if ( file != null )
											{
												addFileChangeListener(file, mName, true);
											}
										}
										else if ( mQueryAction == TQueryAction.EQADeleteFile )
										{
											DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
										
											if ( file != null )
											{
												deleteFileOnCloud(mName, file);
											}
										}
										else if ( mQueryAction == TQueryAction.EQANone )
										{
											// Besides the availability reply sent below, EQANone
											// registers a listener, which also downloads the
											// current content.
											DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
				
											if ( file != null )
											{
												addFileChangeListener(file, mName, true);
											}
										}
									}
									else
									{
										R66Log.error(CloudSync.class, "FileOrFolderExistCallback.onResult(): driveId is null");
									}
								}
								else if ( !mIsFile && item.isFolder() )
								{
									R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): found folder " + mName + ", drive id = " + item.getDriveId());
								
									bResultFound = true;
						        
									// Do nothing in particular.
								}
							}
						}
			        }
					
					metaDataBuffer.release();
				}
				else
				{
					R66Log.debug(CloudSync.class, "FileOrFolderExistCallback.onResult(): buffer is null");
				}
			}
			
			// On a miss, files are created, reported as KNotFound for lookups and updates, or
			// ignored for the other actions; folders are created only when asked.
			if ( !bResultFound )
			{
				if ( mIsFile )
				{
					if ( mQueryAction == TQueryAction.EQACreateContentOnCloud )
					{
						createFile(mName, mUpdateContentPath);
					}
					else if ( mQueryAction == TQueryAction.EQANone )
					{
						sendContentAvailableCallback(mName, KNotFound);
					}
					else if ( mQueryAction == TQueryAction.EQAUpdateContentOnCloud )
					{
						sendContentUpdatedCallback(mName, KNotFound);
					}
				}
				else
				{
					if ( mQueryAction == TQueryAction.EQACreateContentOnCloud )
					{
						createFolder(mName);
					}
				}
	        }
			else
			{
				// Only a plain lookup gets its success reply here; update, download and listener
				// actions report through their own tasks.
				if ( mIsFile )
				{
					if ( mQueryAction == TQueryAction.EQANone )
					{
						sendContentAvailableCallback(mName, KNoError);
					}
				}
			}
	    }
	}
	
	/**
	 * Handles the listing of one folder's children. An item that is not a folder matches by exact
	 * title or, in register-all mode, by having a non-empty title. Register-all mode is
	 * EQARegisterFileChangeListener with a null name. The action is applied to every match.
	 */
	class ChildrenRetrievedCallback implements ResultCallback<DriveApi.MetadataBufferResult> 
	{
		private DriveId mParentFolderId;
		
		private String mFileName;
		
		private String mUpdateFileContentPath;

		private TQueryAction mQueryAction;

		ChildrenRetrievedCallback(DriveId id, String fileName, String fileUpdateContentPath, TQueryAction queryAction)
		{
			mParentFolderId = id;
			
			mFileName = fileName;
			
			mUpdateFileContentPath = fileUpdateContentPath;
			
			mQueryAction = queryAction;
		}
		
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) 
		{
			boolean bFileFound = false;
			
			R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): parentFolderId = " + (mParentFolderId != null ? mParentFolderId : "null") + ", mFileName = " + mFileName);
				
			if ( !result.getStatus().isSuccess() || !isConnected() )
			{
				R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): problem while retrieving files or not connected");
				
				bFileFound = false;
			}
			else
			{
				MetadataBuffer metaDataBuffer = result.getMetadataBuffer();
				
				if ( metaDataBuffer != null )
				{
					// In register-all mode, the unfiltered query from queryFileInFolder returns
					// every child, and each file gets a listener under its own title.
					boolean bRegisterListenersForAllFiles = (mQueryAction == TQueryAction.EQARegisterFileChangeListener && mFileName == null);
					
					int nItems = metaDataBuffer.getCount();
					
					R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): buffer.nitems = " + nItems + ", bRegisterListenersForAllFiles = " + bRegisterListenersForAllFiles);
				
			        int i = 0;
					
					for ( i = 0; i < metaDataBuffer.getCount(); i ++ )
			        {
					    Metadata item = metaDataBuffer.get(i);
					    
					    if ( item != null )
					    {
					    	R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): i = " + i + ", item.name = " + item.getTitle() + ", item.createdDate = " + item.getCreatedDate() + ", item.driveId = " + item.getDriveId() );
					    	
					    	String name = item.getTitle();
					    	
					    	if ( !item.isFolder() && 
								 ((bRegisterListenersForAllFiles && name.length() > 0) || item.getTitle().equals(mFileName)) )
					    	{
					    		bFileFound = true;
					    		
					    		DriveId driveId = item.getDriveId();
					        
					    		if ( driveId != null )
					    		{
					    			if ( mQueryAction == TQueryAction.EQAUpdateContentOnCloud )
					    			{
					    				updateFileContentOnCloud(mFileName, mUpdateFileContentPath, driveId, false);
					    			}
					    			else if ( mQueryAction == TQueryAction.EQAUpdateContentOnStorage )
					    			{
					    				updateFileContentOnStorage(mFileName, mUpdateFileContentPath, driveId);
					    			}
					    			else if ( mQueryAction == TQueryAction.EQARegisterFileChangeListener )
									{
										DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
				
										if ( file != null )
										{
											addFileChangeListener(file, item.getTitle(), true);
										}
									}
					    			else if ( mQueryAction == TQueryAction.EQADeleteFile )
									{
										DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
				
										if ( file != null )
										{
											deleteFileOnCloud(mFileName, file);
										}
									}
					    			else if ( mQueryAction == TQueryAction.EQANone )
									{
										DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
										
										if ( file != null )
										{
											addFileChangeListener(file, mFileName, true);
										}
									}
					    		}
					    		else
					    		{
					    			R66Log.error(CloudSync.class, "FileOrFolderExistCallback.onResult(): driveId is null");
					    		}
					    	}
					    }
			        }
					
					metaDataBuffer.release();
				}
				else
				{
					R66Log.debug(CloudSync.class, "ChildrenRetrievedCallback.onResult(): buffer is null");
				}
			}
			
	        // Unlike FileOrFolderExistCallback, a found file with EQACreateContentOnCloud is
	        // reported as KExist, so a create request neither overwrites the file nor goes
	        // unanswered.
	        if ( !bFileFound )
	        {
	        	if ( mQueryAction == TQueryAction.EQACreateContentOnCloud )
	        	{
	        		// The parent's DriveId is already known, so the file is created directly in
	        		// that folder.
	        		createFileInFolder(mParentFolderId, mFileName, mUpdateFileContentPath);
	        	}
	        	else if ( mQueryAction == TQueryAction.EQANone )
				{
					sendContentAvailableCallback(mFileName, KNotFound);
				}
				else if ( mQueryAction == TQueryAction.EQAUpdateContentOnCloud )
				{
					sendContentUpdatedCallback(mFileName, KNotFound);
				}
	        }
	        else
	        {
	        	if ( mQueryAction == TQueryAction.EQANone )
				{
					sendContentAvailableCallback(mFileName, KNoError);
				}
	        	else if ( mQueryAction == TQueryAction.EQACreateContentOnCloud )
				{
					sendContentCreatedCallback(mFileName, KExist);
				}
	        }
		}
	}
	
	/**
	 * Timer task that reruns the application-folder query after a delay. The no-argument
	 * constructor leaves the timer and names null, and run allows for a null timer.
	 */
	public class QueryAppFolderTask extends TimerTask
	{
		private Timer mTimer;
		
		private String mFileName;
		
		private String mFileUpdateContentPath;
		
		public QueryAppFolderTask()
		{
		}
		
		QueryAppFolderTask(Timer timer, String fileName, String fileUpdateContentPath)
		{
			mTimer = timer;
			
			mFileName = fileName;
			
			mFileUpdateContentPath = fileUpdateContentPath;
		}
		
		@Override
		public void run()
		{
			// This task is the only one on its timer, so the timer thread ends after this run.
			if ( mTimer != null )
			{
				mTimer.cancel();
			}
			
	    	Runnable runnable = new Runnable() 
	    	{
	    		public void run() 
	    		{
	    			// Keeps EQACreateContentOnCloud, so another miss returns to
	    			// FolderExistCallback and may schedule a further retry while
	    			// mNbTrialsToGetAppFolder allows.
	    			queryFileInFolder(mApplicationFolder, mFileName, mFileUpdateContentPath, TQueryAction.EQACreateContentOnCloud);
	    		}
	    	};
			
			// The query is posted to the UI handler, where the other entry points also issue their
			// Drive calls, instead of running on the timer thread.
			R66Application.getInstance().getUIHandler().post(runnable);
		}
	}
	
	/**
	 * Receives new empty contents and creates the file from them. With no parent id, the
	 * mUseAppFolder chosen at construction picks the app-data or root folder; with one, the file
	 * goes into that folder. This mUseAppFolder field hides the outer one and stays false for the
	 * parent-id constructor.
	 */
	class ContentsResourceResultCallback implements ResultCallback<DriveApi.DriveContentsResult> 
	{
		private DriveId mParentFileId;
		
		private String mFileName;
		
		private String mContentFilePath;
		
		private boolean mUseAppFolder;

		ContentsResourceResultCallback(String fileName, String contentFilePath, boolean useAppFolder)
		{
			mFileName = fileName;
		
			mContentFilePath = contentFilePath;
			
			mUseAppFolder = useAppFolder;
		}
		
		ContentsResourceResultCallback(DriveId parentFileId, String fileName, String contentFilePath)
		{
			mParentFileId = parentFileId;
			
			mFileName = fileName;
			
			mContentFilePath = contentFilePath;
		}
		
	    @Override
	    public void onResult(DriveApi.DriveContentsResult result) 
	    {
	        R66Log.debug(CloudSync.class, "ContentsResourceResultCallback.onResult(): mParentFileId = " + (mParentFileId != null ? mParentFileId : "null") + ", mFileName = " + mFileName);

	        if ( !result.getStatus().isSuccess() ) 
	        {
	        	R66Log.error(CloudSync.class, "ContentsResourceResultCallback.onResult(): error while trying to create new file contents");
	       
	        	sendContentCreatedCallback(mFileName, KGeneral);
	        } 
	        else 
	        {
	       		if ( !isConnected() )
	       		{
	       			R66Log.error(CloudSync.class, "ContentsResourceResultCallback.onResult(): isConnected() = false!");
	       		
	       			sendContentCreatedCallback(mFileName, KGeneral);
	            
	       			return;
	       		}
	    		
	         	if ( mParentFileId == null )
	         	{
	         		// New files are created pinned so their content stays on the device; the title
	         		// is the prefixed name given by the caller.
	         		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(mFileName).setPinned(true).build();
		        
	         		if ( mUseAppFolder )
	         		{
	         			Drive.DriveApi.getAppFolder(getGoogleApiClient()).createFile(getGoogleApiClient(), changeSet, result.getDriveContents()).setResultCallback(new FileResultCallback(mFileName, mContentFilePath));
	         		}
	         		else
	         		{
	         			Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFile(getGoogleApiClient(), changeSet, result.getDriveContents()).setResultCallback(new FileResultCallback(mFileName, mContentFilePath));
	         		}
	         	}
	         	else
	         	{
	         		DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), mParentFileId);
	    		
	         		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(mFileName).setPinned(true).build();
	         	
	         		folder.createFile(getGoogleApiClient(), changeSet, result.getDriveContents()).setResultCallback(new FileResultCallback(mFileName, mContentFilePath));
	         	}
	        }
	    }
	}

	/**
	 * Last step of creation: registers a change listener on the new file, then uploads the local
	 * content, and the upload task sends the created callback. Without a content path the file
	 * stays empty and creation is reported at once.
	 */
	class FileResultCallback implements ResultCallback<DriveFolder.DriveFileResult>
	{
		private String mFileName;
		
		private String mContentUpdatePath;

		FileResultCallback(String fileName, String contentUpdatePath)
		{
			mFileName = fileName;
		
			mContentUpdatePath = contentUpdatePath;
		}
		
	    @Override
	    public void onResult(DriveFolder.DriveFileResult result) 
	    {
	    	if ( result != null )
	    	{
	    		if ( !result.getStatus().isSuccess() )
	    		{
	    			R66Log.debug(CloudSync.class, "FileResultCallback.onResult(): Error while trying to create " + mFileName + " file");
	    		
	    			sendContentCreatedCallback(mFileName, KGeneral);
	    	   
	    			return;
	    		}
	
	    		R66Log.debug(CloudSync.class, "FileResultCallback.onResult(): created file " + mFileName + ", mContentUpdatePath = " + mContentUpdatePath + ", file id = " + result.getDriveFile().getDriveId());
	    		
	    		DriveFile driveFile = result.getDriveFile();
	        
	    		if ( driveFile != null )
	    		{
	    			// Passed false, though addFileChangeListener clears the flag in any case.
	    			addFileChangeListener(driveFile, mFileName, false);
	    			
	    			if ( mContentUpdatePath != null && mContentUpdatePath.length() > 0 )
	    			{
	   	        		updateFileContentOnCloud(mFileName, mContentUpdatePath, driveFile, true);
	    			}
	    			else
	    			{
	   	        		sendContentCreatedCallback(mFileName, KNoError);
	    			}
	    	        
	    			return;
	    		}
	    	}
	    	else
	    	{
	    		R66Log.debug(CloudSync.class, "FileResultCallback.onResult(): result = null");
	    	}
	    		
	    	// Reached on a null result or a null DriveFile.
	    	sendContentCreatedCallback(mFileName, KGeneral);
    	}
	};
	
	/**
	 * Finishes folder creation. With a pending file, it goes on to createFileInFolder under the
	 * new folder's id. Creating the application folder also marks it known and confirms
	 * authorization. On failure, only a pending file request is answered, with KGeneral.
	 */
	class FolderCreateResultCallback implements ResultCallback<DriveFolder.DriveFolderResult> 
	{
		private String mFolderName;
	 	
		private String mFileName;
		
		private String mFileUpdateContentPath;
		
		FolderCreateResultCallback(String folderName)
		{
			mFolderName = folderName;
		}

		FolderCreateResultCallback(String folderName, String fileName, String fileUpdateContentPath)
		{
			mFolderName = folderName;
		 	
			mFileName = fileName;
			
			mFileUpdateContentPath = fileUpdateContentPath;
		}
		
	    @Override
	    public void onResult(DriveFolder.DriveFolderResult result) 
	    {
	        if ( result.getStatus().isSuccess() )
	        {
	        	R66Log.debug(CloudSync.class, "FolderCreateResultCallback.onResult(): created folder " + mFolderName + ", mFileName = " + mFileName + ", with id " + result.getDriveFolder().getDriveId().encodeToString() + ", id.toString() = " + result.getDriveFolder().getDriveId().toString());
	        	
	        	if ( mFileName != null && mFileName.length() > 0 )
        		{
    	    		// Chain callbacks here; when a folder is created, create file in folder, then get file resource and then create file with the file resource.
    	    		createFileInFolder(result.getDriveFolder().getDriveId(), mFileName, mFileUpdateContentPath);
        		}
	        	
	        	// Uses the same identity comparison against the constant as FolderExistCallback.
	        	if ( !bHaveApplicationFolderInCloud && mFolderName == mApplicationFolder )
	        	{
	        		bHaveApplicationFolderInCloud = true; 
	        	
	        		sendAuthorizationConfirmationCallback(KNoError);
	        	}
	        }
	        else
	        {
	        	R66Log.debug(CloudSync.class, "FolderCreateResultCallback.onResult(): error while trying to create the folder");
	        	
	        	if ( mFileName != null && mFileName.length() > 0 )
	            {
	            	sendContentCreatedCallback(mFileName, KGeneral);
	            }
	        }
	    }
	}
	
	/**
	 * Logs the outcome of the pin update; nothing else depends on it.
	 */
	class PinningCallback implements ResultCallback<DriveResource.MetadataResult>
	{
		private DriveId mFileId;
		
		PinningCallback(DriveId fileId)
		{
			mFileId = fileId;
		}
		
	    @Override
	    public void onResult(DriveResource.MetadataResult result) 
	    {
	    	if ( !result.getStatus().isSuccess() )
	    	{
	    		R66Log.debug(CloudSync.class, "PinningCallback.onResult(): problem while trying to pin the file with mFileId = " + mFileId);
	    	}
	    	else
	    	{
	    		R66Log.debug(CloudSync.class, "PinningCallback.onResult(): file with mFileId = " + mFileId + " was successfully pinned to the device");
	    	}
	    }
	}
	
	/**
	 * Second step of pinFile: reads the current metadata and, if the file is pinnable, not yet
	 * pinned and the client still connected, sets pinned to true.
	 */
	class MetadataCallback implements ResultCallback<DriveResource.MetadataResult>
	{
		private DriveId mFileId;
		
		MetadataCallback(DriveId fileId)
		{
			mFileId = fileId;
		}
		
	    @Override
	    public void onResult(DriveResource.MetadataResult result) 
	    {
	    	R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): mFileId = " + mFileId);
	    	
	    	if ( result != null )
	    	{
	    		if ( !result.getStatus().isSuccess() )
	    		{
	    			R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): problem while trying to retrieve the file metadata");
	    			
	    			return;
	    		}
	    		
	    		if ( !result.getMetadata().isPinnable() )
	    		{
	    			R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): file is not pinnable");
	    			
	    			return;
	    		}
	    		
	    		if ( result.getMetadata().isPinned() )
	    		{
	    			R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): file is already pinned");
	    			
	    			return;
	    		}
	    		
	    		if ( isConnected() )
	    		{
	    			DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), mFileId);
	    			
	    			if ( file != null )
	    			{
	    				MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setPinned(true).build();
	    				
	    				file.updateMetadata(getGoogleApiClient(), changeSet).setResultCallback(new PinningCallback(mFileId));
	    			}
	    		}
	    		else
	    		{
	    			R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): isConnected() = false");
	    		}
	    	}
	    	else
	    	{
	    		R66Log.debug(CloudSync.class, "MetadataCallback.onResult(): result = null!");
	    	}
	    }
	}
	
	/**
	 * Fires on the timer thread but posts the disconnect to the UI handler. The connection is
	 * checked again there, so an already disconnected client does not send the authorization
	 * callback a second time.
	 */
	public class DisconnectTask extends TimerTask
	{
		@Override
		public void run()
		{
	    	Runnable runnable = new Runnable() 
	    	{
	    		public void run() 
	    		{
					if ( isConnected() )
					{
						R66Log.debug(CloudSync.class, "DisconnectTask.run(): disconnect()");

						disconnect();
					}
	    		}
	    	};
			
			R66Application.getInstance().getUIHandler().post(runnable);
		}
	}
	
	/**
	 * Posts a Drive sync request to the UI handler, and sends it only if the client is still
	 * connected when the runnable runs.
	 */
	public class SyncTask extends TimerTask
	{
		@Override
		public void run()
		{
	    	Runnable runnable = new Runnable() 
	    	{
	    		public void run() 
	    		{
					if ( isConnected() && getGoogleApiClient() != null )
					{
						R66Log.debug(CloudSync.class, "SyncTask.run(): Drive.DriveApi.requestSync(getGoogleApiClient())");

						Drive.DriveApi.requestSync(getGoogleApiClient());
					}
	    		}
	    	};
			
			R66Application.getInstance().getUIHandler().post(runnable);
		}
	}

	/**
	 * Mirrors one Drive file into the local directory under its unprefixed title, so
	 * magicearth_fav.dat is written to the local folder as fav.dat. A null path from
	 * localStoragePath turns downloads into logged no-ops.
	 */
	class FileChangeListener implements ChangeListener
	{
		private String mName;
		
		private String mLocalStoragePath;
		
		private boolean mAllowMetadataChangedEventHandling;
		
	    /**
	     * Reads the outer mLocalStoragePathFolder once, so the listener's path is fixed when it is
	     * made.
	     */
	    FileChangeListener(String name, boolean allowMetadataChangedEventHandling)
	    {
	    	mName = plainName(name);
			
			mLocalStoragePath = localStoragePath(mLocalStoragePathFolder, mName); 
			
			mAllowMetadataChangedEventHandling = allowMetadataChangedEventHandling;
			
			R66Log.debug(CloudSync.class, "FileChangeListener.FileChangeListener(): mName = " + mName + ", mLocalStoragePath = " + mLocalStoragePath + ", mAllowMetadataChangedEventHandling = " + mAllowMetadataChangedEventHandling);
	    }
	    
	    @Override
	    public void onChange(ChangeEvent event) 
	    {
	    	if ( event != null )
	    	{
	    		boolean bUpdateFileContentOnStorage = false;
			
	    		// Content changes always trigger a download. Metadata-only changes trigger one
	    		// only while the flag is set, and the flag is cleared by the first download, so
	    		// later metadata-only events are ignored.
	    		if ( event.hasContentChanged() || (event.hasMetadataChanged() && mAllowMetadataChangedEventHandling) )
	    		{
	    			bUpdateFileContentOnStorage = true;
	    		}
			
	    		R66Log.debug(CloudSync.class, "FileChangeListener.onEvent(): mName = " + mName + ", mLocalStoragePath = " + mLocalStoragePath + ", driveId = " + event.getDriveId() + 
	    								 ", has content changed = " + event.hasContentChanged() + ", has metadata changed = " + event.hasMetadataChanged() + 
	    								 ", mAllowMetadataChangedEventHandling = " + mAllowMetadataChangedEventHandling + ", bUpdateFileContentOnStorage = " + bUpdateFileContentOnStorage);
					
	    		if ( bUpdateFileContentOnStorage )
	    		{
	    			mAllowMetadataChangedEventHandling = false;
				
	    			// A successful download reaches the engine as contentUpdateNotification with
	    			// the local path.
	    			updateFileContentOnStorage(mName, mLocalStoragePath, event.getDriveId());
	    		}
	    	}
	    	else
	    	{
	    		R66Log.error(CloudSync.class, "FileChangeListener.onEvent(): event = null");
	    	
	    	}
	    }

	    /**
	     * Turns handling of the next metadata-only change on or off; addFileChangeListener uses it
	     * to clear the flag before registering.
	     */
	    public void setAllowMetadataChangedEventHandling(boolean bAllowMetadataChangedEventHandling)
	    {
	    	mAllowMetadataChangedEventHandling = bAllowMetadataChangedEventHandling;
	    }
	    
	    public String getLocalStoragePath()
	    {
	    	return mLocalStoragePath;
	    }
	    
	    public String getName()
	    {
	    	return mName;
	    }
	}
}
