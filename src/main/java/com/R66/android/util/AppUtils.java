/*
 * Static helpers used across the app, with the process-wide state they share. init() stores the
 * package name and then calls setStoragePaths, which picks the internal and removable resource
 * folders, fills APP_RES_PATH_PHONE and APP_RES_PATH_MMC, creates them and moves data out of older
 * folder layouts; getSettingValue and magneticFieldDetectionActivated read those paths, so init
 * must run first. Notification methods bind KillNotificationsService and post from its
 * onServiceConnected callback, keeping the binder for the hide methods. Received intent actions
 * are stored by setters and dispatched by handleReceivedAction, either directly or from a retrying
 * timer.
 */
package com.R66.android.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.ISocialNetworkListener;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MapActivity;
import com.R66.android.network.NetworkingManager;
import com.R66.android.network.ProxyConfiguration;
import com.R66.android.network.ProxyUtils;
import com.R66.android.search2.contacts.ContactDataField;
import com.R66.android.search2.contacts.ContactsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

//=============================================================================
public class AppUtils {
	
	/**
	 * Cleared by handleReceivedAction each time it runs, even when the type is null; nothing else
	 * in this class sets it.
	 */
	public static boolean executeAction = false;
	public static boolean foreground = false;
	/**
	 * Stored by setReceivedActionType and read by receivedActionURL, receivedActionContactData and
	 * the no-argument handleReceivedAction. The timer path does not use it; it passes its own copy
	 * through MyTimerTask.
	 */
	private static EReceivedActionType receivedActionType = null;
	/**
	 * URI passed to Native when an ERATUrl action is dispatched; null makes handleReceivedURL do
	 * nothing.
	 */
	private static String mIntentURI = null;
	/**
	 * Contact handed to ContactsHelper when an ERATContactData action is dispatched; null makes
	 * that dispatch do nothing.
	 */
	private static ContactDataField mContactData = null;
	/**
	 * Created together with handleReceivedActionTask by startHandleReceivedActionTimer and cleared
	 * together by stopHandleReceivedActionTimer, so at most one timer and task pair is alive at a
	 * time.
	 */
	private static Timer handleReceivedActionTimer = null;
	private static MyTimerTask handleReceivedActionTask = null;
	/**
	 * Filled once, on the first setStoragePaths call, and reused for the life of the process.
	 */
	private static StorageLocator.Storage[] storageLocations;
	/**
	 * Set by init before setStoragePaths runs, because copyOldResources() builds the app
	 * download-folder path from it.
	 */
	private static String PACKAGE_NAME = null;
	/**
	 * Folder name appended to each storage root to form the resource folder. It is also the marker
	 * used to find and rewrite older layouts.
	 */
	private static final String RESOURCES_DIR_NAME = "MAGICEARTH";
	public static final int RESULT_CALL 				= 100;
	public static final int RESULT_OPEN_WEBSITE			= 101;
	/**
	 * Absolute resource folder on internal storage, ending in a separator so file names can be
	 * appended directly; null when no internal location was found.
	 */
	public static String APP_RES_PATH_PHONE = null;
	/**
	 * Same as APP_RES_PATH_PHONE for removable storage. When no storage list can be read, this is
	 * the only path set, built from the primary external storage directory.
	 */
	public static String APP_RES_PATH_MMC = null;
	public static String APP_OLD_RES_PATH_PHONE = null;
	/**
	 * Set by copyOldResources() once data was moved out of the old root-level folder; AsyncDelete
	 * later removes that folder recursively.
	 */
	public static String APP_OLD_RES_PATH_MMC = null;
	/**
	 * True when either resource folder already existed before setStoragePaths tried to create it.
	 */
	private static boolean bHasDataFolderAtStartup = false;
	/**
	 * -1 until the first heads-up notification. The first one uses
	 * APPLICATION_HEAD_UP_NOTIFICATION_ID, and each later one cancels the previous one and
	 * increments the id.
	 */
	private static int nPrevHeadUpNotificationId = -1;
	/**
	 * The icon-only notification and the navigation instruction share this id, so each one
	 * replaces the other in the status bar.
	 */
	private static final int APPLICATION_ICON_NOTIFICATION_ID = 307;
	private static final int APPLICATION_HEAD_UP_NOTIFICATION_ID = 308;
	public static final String PREFS_NAME = "R66_preferences";
	public static final String RESTORE_TIME = "last_restore_transaction_time";
	public static final String RESTORE_TIME_BACKUP = "last_restore_transaction_time_backup";
	// whether the application icon is displayed in the status bar
	// if so, we will restore the application icon when hiding the navigation instruction in the status bar 
	private static boolean isApplicationIconShownInStatusBar = false;
	/**
	 * Binder captured on Android O and later when the notification service connects; the hide
	 * methods use it to take the service out of the foreground.
	 */
	private static KillNotificationsService.KillBinder sBinder;

	//-----------------------------------------------------------------------------
	private static void copyOldResources(String oldResPath, String newResPath)
	{
		// Runs only when oldResPath equals RESOURCES_DIR_NAME. A folder named newResPath next to
		// each current resource folder is treated as a candidate old layout.
		if (RESOURCES_DIR_NAME.equals(oldResPath)) {
			String oldPathMMC = null;
			String oldPathPhone = null;
			String oldPath = null;
			String newPath = null;

			if ((APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0)) {
				// pos1 > 0 requires at least the storage root before the folder name. Example:
				// APP_RES_PATH_MMC "/sd/R/" with R as RESOURCES_DIR_NAME gives pos1 4, so the
				// candidate becomes "/sd/" + newResPath + "/Data/".
				final int pos1 = APP_RES_PATH_MMC.indexOf(oldResPath);
				if (pos1 > 0) {
					oldPathMMC = APP_RES_PATH_MMC.substring(0, pos1) + newResPath + File.separator + "Data" + File.separator;
					final String homePath = oldPathMMC + "Landmarks" + File.separator + "Home.lmk";
					R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): homePath = " + homePath);
					// A candidate counts only if it holds Landmarks/Home.lmk. The removable
					// candidate is checked first and wins when both qualify.
					if (new File(homePath).exists()) {
						oldPath = oldPathMMC;
					}
				}
			}

			if ((APP_RES_PATH_PHONE != null) && (APP_RES_PATH_PHONE.length() > 0)) {
				final int pos2 = APP_RES_PATH_PHONE.indexOf(oldResPath);
				if (pos2 > 0) {
					oldPathPhone = APP_RES_PATH_PHONE.substring(0, pos2) + newResPath + File.separator + "Data" + File.separator;
					// The internal candidate is tested only when the removable one had no
					// Home.lmk, but oldPathPhone is still kept so Recent can be merged from it
					// below.
					if (oldPath == null) {
						final String homePath = oldPathPhone + "Landmarks" + File.separator + "Home.lmk";
						R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): homePath = " + homePath);
						if (new File(homePath).exists()) {
							oldPath = oldPathPhone;
						}
					}
				}
			}

			if (oldPath != null) {
				final String resPath;
				// The destination is the removable resource folder when one exists, otherwise the
				// internal one.
				if ((APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0)) {
					resPath = APP_RES_PATH_MMC;
				} else {
					resPath = APP_RES_PATH_PHONE;
				}

				if ((resPath != null) && (resPath.length() > 0)) {
					newPath = resPath + "Data" + File.separator;
					R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPathMMC = " + oldPathMMC);
					R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPathPhone = " + oldPathPhone);
					R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPath = " + oldPath);
					R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): newPath = " + newPath);
					final String AUDIO_RES_NAME = "AudioRes";
					// With deleteAfterCopy false, these folders are copied from the chosen
					// candidate and the old files are left in place.
					restoreOldResourceFileSync(newPath, oldPath, AUDIO_RES_NAME, false);
					final String CAR_MODELS = "CarModels";
					restoreOldResourceFileSync(newPath, oldPath, CAR_MODELS, false);
					final String LANDMARKS_NAME = "Landmarks";
					restoreOldResourceFileSync(newPath, oldPath, LANDMARKS_NAME, false);

					final String RECENT_NAME = "Recent";
					// Recent is merged from both candidates, not only the chosen one.
					// restoreOldResourceFileSync returns at once for a null source, so a missing
					// candidate is skipped.
					restoreOldResourceFileSync(newPath, oldPathMMC, RECENT_NAME, false);
					restoreOldResourceFileSync(newPath, oldPathPhone, RECENT_NAME, false);
				}
			}
		}
	}

	//-----------------------------------------------------------------------------
	private static void setStoragePaths()
	{
		// The storage list is read lazily and cached in storageLocations, so later calls reuse the
		// first result.
		if (AppUtils.storageLocations == null) {
			AppUtils.storageLocations = StorageLocator.listStorageLocations();
		}

		if ((AppUtils.storageLocations != null) && (AppUtils.storageLocations.length > 0)) {
			String internalPath = null;
			String removablePath = null;
			for (StorageLocator.Storage storage : AppUtils.storageLocations) {
				final File dir = new File(storage.getPath(), RESOURCES_DIR_NAME);
				// PHONE and INTERNAL_SD both feed the internal path and EXTERNAL_SD feeds the
				// removable one; the first location of each kind wins.
				switch (storage.getType()) {
					case PHONE:
					case INTERNAL_SD:
						if (internalPath == null) {
							internalPath = dir.getAbsolutePath();
						}
						break;
					case EXTERNAL_SD:
						if (removablePath == null) {
							removablePath = dir.getAbsolutePath();
						}
						break;
				}

				// The scan stops as soon as both paths are known. Later entries are ignored.
				if ((internalPath != null) && (removablePath != null)) {
					break;
				}
			}

			// A trailing separator is appended so callers can concatenate "Data", "Settings.ini"
			// and similar names directly.
			APP_RES_PATH_PHONE = (internalPath != null) ?(internalPath + File.separator) : null;
			APP_RES_PATH_MMC = (removablePath != null) ?(removablePath + File.separator) : null;
		} else {
			R66Log.error(AppUtils.class, "Could not find any storage location");
			APP_RES_PATH_PHONE = null;
			//use the old method (deprecated) if we could not parse the locations
			final File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), RESOURCES_DIR_NAME);
			APP_RES_PATH_MMC = dir.getAbsolutePath() + File.separator;
		}

		// only an existing mmc folder counts as data already present
		boolean bHasDataFolder = false;

		// An internal folder is created when missing. When it already exists it only sets the
		// startup flag and does not stop the migration below.
		if ((APP_RES_PATH_PHONE != null) && (APP_RES_PATH_PHONE.length() > 0)) {
			final File dir = new File(APP_RES_PATH_PHONE);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				bHasDataFolderAtStartup = true;
			}
		}

		if ((APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0)) {
			final File dir = new File(APP_RES_PATH_MMC);
			// An existing removable folder means data is already in place, so the migration below
			// is skipped.
			if (dir.exists()) {
				bHasDataFolder = true;
				bHasDataFolderAtStartup = true;
			} else {
				dir.mkdirs();
			}
		}

		// Migration runs only when the removable folder was missing or just created, and only when
		// StorageLocator reports that root-level resources should be moved into the app download
		// folder.
		if (!bHasDataFolder) {
			if (StorageLocator.shouldCopyResourcesFromSDCardRootToAppDownloadFolder()) {
				copyOldResources();
			}
		}
	}
	//-----------------------------------------------------------------------------
	private static void copyOldResources()
	{
		// Expects APP_RES_PATH_MMC to lie inside
		// Android/data/<package>/files/Download/<RESOURCES_DIR_NAME>, so PACKAGE_NAME must already
		// be set by init. The old folder is RESOURCES_DIR_NAME directly at the root of the same
		// volume.
		if ((APP_RES_PATH_MMC != null) && (APP_RES_PATH_MMC.length() > 0)) {
			R66Log.debug(AppUtils.class, "AppUtils.setStoragePaths(): APP_RES_PATH_MMC = " + APP_RES_PATH_MMC);
			final StringBuffer path = new StringBuffer(256);
			path.append("Android")
					.append(File.separator)
					.append("data")
					.append(File.separator)
					.append(PACKAGE_NAME)
					.append(File.separator)
					.append("files")
					.append(File.separator)
					.append("Download")
					.append(File.separator)
					.append(RESOURCES_DIR_NAME);
			final int index = APP_RES_PATH_MMC.indexOf(path.toString());
			// Example: APP_RES_PATH_MMC "/sd/Android/data/p/files/Download/R/" yields index 4 and
			// oldPathMMC "/sd/R/". If the download path is not found, nothing is moved.
			if (index > 0) {
				final String oldPathMMC = APP_RES_PATH_MMC.substring(0, index) + RESOURCES_DIR_NAME + File.separator;
				final File dir = new File(oldPathMMC);
				if (dir.exists()) {
					R66Log.debug(AppUtils.class, "AppUtils.setStoragePaths(): oldPathMMC = " + oldPathMMC);
					final String oldPath = oldPathMMC + "Data" + File.separator;
					final String newPath2 = APP_RES_PATH_MMC + "Data" + File.separator;
					final String newPathPhone = APP_RES_PATH_PHONE + "Data" + File.separator;
					final String newRecentPath = newPathPhone + "Recent";
					final String newLandmarksPath = newPathPhone + "Landmarks";
					final String AUDIO_RES_NAME = "AudioRes";
					// deleteAfterCopy true moves these folders: each file is renamed when possible
					// and otherwise copied and then deleted.
					restoreOldResourceFileSync(newPath2, oldPath, AUDIO_RES_NAME, true);
					final String CAR_MODELS = "CarModels";
					restoreOldResourceFileSync(newPath2, oldPath, CAR_MODELS, true);
					final String COLORS_SCHEME = "ColorSchemes";
					restoreOldResourceFileSync(newPath2, oldPath, COLORS_SCHEME, true);
					final String LANDMARKS_NAME = "Landmarks";
					// Landmarks is moved from the internal Data folder, not from the old root. The
					// emptied internal folder is then removed; File.delete removes a directory
					// only when it is empty.
					restoreOldResourceFileSync(newPath2, newPathPhone, LANDMARKS_NAME, true);
					final File landmark = new File(newLandmarksPath);
					// delete the "Landmarks"-folder from the private folder
					if (landmark != null) {
						landmark.delete();
					}

					final String RECENT_NAME = "Recent";
					// Recent is merged from the old root and from the internal Data folder into
					// the removable Data folder, and the internal Recent folder is then removed
					// the same way as Landmarks.
					restoreOldResourceFileSync(newPath2, oldPath, RECENT_NAME, true);
					restoreOldResourceFileSync(newPath2, newPathPhone, RECENT_NAME, true);
					final File recents = new File(newRecentPath);
					// delete the "Recent"-folder from the private folder
					if (recents != null) {
						recents.delete();
					}
					// Recorded so AsyncDelete can later remove the old root-level folder.
					APP_OLD_RES_PATH_MMC = oldPathMMC;
				}
			}
		}
	}
	//-----------------------------------------------------------------------------
	public static void init()
	{
		// PACKAGE_NAME must be set before setStoragePaths, because the migration builds the
		// download-folder path from it. If no application instance exists, it stays null.
		R66Application application = R66Application.getInstance();
		if (application != null) {
			PACKAGE_NAME = application.getPackageName();
			if (PACKAGE_NAME != null) {
				R66Log.debug(AppUtils.class, "AppUtils.init(): PACKAGE_NAME = " + PACKAGE_NAME);
			}
		}
		setStoragePaths();
	}
	//-----------------------------------------------------------------------------
	private static class AsyncRestoreOldResources extends AsyncTask<Void, Void, Boolean> {
		String recent = "Recent";
		String oldRecentPathPhone = null;
		String oldRecentPathMmc = null;
		String newRecentPath = null;

		//-----------------------------------------------------------------------------
		public AsyncRestoreOldResources(String newPathPhone, String newPathMMC, String oldPathPhone, String oldPathMMC) {

			// Each argument is a root that getDirPath searches recursively for a folder named
			// "Recent"; a missing root or folder yields null.
			final String newRecentPathPhone = AppUtils.getDirPath(newPathPhone, recent);
			final String newRecentPathMmc = AppUtils.getDirPath(newPathMMC, recent);
			oldRecentPathPhone = AppUtils.getDirPath(oldPathPhone, recent);
			oldRecentPathMmc = AppUtils.getDirPath(oldPathMMC, recent);
			// The removable Recent folder is the preferred target; the internal one is used only
			// when the removable one was not found.
			newRecentPath = (newRecentPathMmc != null) ? newRecentPathMmc : newRecentPathPhone;
		}
		//-----------------------------------------------------------------------------
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			// Only one source is used: the removable old Recent wins over the internal one. With
			// neither present the task reports false, and restoreOldRecent also reports false when
			// newRecentPath is null.
			if ((oldRecentPathMmc != null) && (new File(oldRecentPathMmc).exists())) {
				success = AppUtils.restoreOldRecent(oldRecentPathMmc, newRecentPath, true);
			} else if ((oldRecentPathPhone != null) && (new File(oldRecentPathPhone).exists())) {
				success = AppUtils.restoreOldRecent(oldRecentPathPhone, newRecentPath, true);
			}

			return success;
		}
		//-----------------------------------------------------------------------------
		@Override
		protected void onPostExecute(Boolean result){
		}
		//-----------------------------------------------------------------------------
	}
	//-----------------------------------------------------------------------------
	private static class AsyncDelete extends AsyncTask<Void, Void, Void>{
		String phone = null;
		String mmc = null;
		//-----------------------------------------------------------------------------
		public AsyncDelete(String path1, String path2){
			// Both arguments are folder paths to delete recursively on a background thread; null
			// or empty paths are skipped.
			phone = path1;
			mmc = path2;
		}
		//-----------------------------------------------------------------------------
		@Override
		protected Void doInBackground(Void... params){
			boolean bDelete = false;
			if ((phone != null) && (!phone.equals(""))) {
				final File dir = new File(phone);
				deleteResDir(dir);
				bDelete = true;
			}
			if ((mmc != null) && (!mmc.equals(""))) {
				final File dir = new File(mmc);
				deleteResDir(dir);
				bDelete = true;
			}
			
			// The old resource folders recorded during migration are removed only when at least
			// one of the given paths was deleted.
			if (bDelete) {
				if ((APP_OLD_RES_PATH_PHONE != null) && (!APP_OLD_RES_PATH_PHONE.equals(""))) {
					final File old = new File(APP_OLD_RES_PATH_PHONE);
					deleteResDir(old);
				}
				if ((APP_OLD_RES_PATH_MMC != null) && (!APP_OLD_RES_PATH_MMC.equals(""))) {
					final File old = new File(APP_OLD_RES_PATH_MMC);
					deleteResDir(old);
				}
			}
			
			return null;
		}
		//-----------------------------------------------------------------------------
	}
	//-----------------------------------------------------------------------------
	private static void deleteResDir(File dir){
		// Depth-first recursive delete: children go before their parent. A null or missing dir
		// returns at once, and failed deletes are ignored.
		if (dir == null)
			return;
		if (!dir.exists())
			return;

		File[] fileList = null;
		if (dir.isDirectory()) {
			fileList = dir.listFiles();
			if ((fileList != null) && (fileList.length > 0)) {
				File file = null;
				final String ROOT_PATH = dir.getAbsolutePath();
				String path = null;
				for (int i = 0; i < fileList.length; i ++) {
					file = fileList[i];
					if (file == null)
						continue;
					
					path = file.getAbsolutePath();
					// An entry whose absolute path equals the directory's own path is skipped so
					// the recursion cannot revisit the directory itself.
					if ((path != null) && (path.equals(ROOT_PATH)))
						continue;

					if (file.isDirectory()) {
						deleteResDir(file);
					} else {
						file.delete();
					}
				}
			}
		}
		// The directory is removed last and only succeeds when every child was deleted; a leftover
		// child leaves it in place without any error.
		dir.delete();
	}
	//-----------------------------------------------------------------------------
	private static void restoreOldResourceFileSync(String newPathPhone, String oldPathPhone, String resName, boolean deleteAfterCopy) {

		// The destination root, the source root and the resource name must all be non-empty, or
		// nothing happens.
		if ((newPathPhone == null) || (newPathPhone.length() <= 0))
			return;
		if ((oldPathPhone == null) || (oldPathPhone.length() <= 0))
			return;
		if ((resName == null) || (resName.length() <= 0)) {
			return;
		}
	
		// The destination is the destination root plus resName, which relies on the trailing
		// separator. The source is found by a recursive search, so it may be nested at any depth
		// under the old root.
		final String newPathMmc = newPathPhone + resName;
		final String oldPathMmc = AppUtils.getDirPath(oldPathPhone, resName);
		R66Log.debug(AppUtils.class, "AppUtils.restoreOldResourceFileSync(): oldPathMmc = " + oldPathMmc + ", newPathMmc = " + newPathMmc);
		if ((oldPathMmc == null) || (newPathMmc == null)) {
			return;
		}
		
		// The destination folder is created even when no source exists, so restoreRecents, which
		// requires an existing target, can copy into it.
		File newDir = new File(newPathMmc);
		if (!newDir.exists()) {
			newDir.mkdirs();
		}
		
		if (new File(oldPathMmc).exists()) {
			// The result of the copy is ignored; partial failures are not reported to the caller.
			restoreOldRecent(oldPathMmc, newPathMmc, deleteAfterCopy);
		}
	}
	//-----------------------------------------------------------------------------
	private static boolean restoreOldRecent(String oldPath, String newPath, boolean deleteAfterCopy) {
		// A null target yields false without touching the source.
		if (newPath != null) {
			return AppUtils.restoreRecents(oldPath, newPath, deleteAfterCopy);
		}
		return false;
	}
	//-----------------------------------------------------------------------------
	private static boolean restoreRecents(String fromDirPath, String toDirPath, boolean deleteAfterCopy) {
		// get source path
		final File dirFrom = new File(fromDirPath);
		final File dirTo = new File(toDirPath);
		// The target must already exist. A missing or non-directory source copies nothing but
		// still returns true.
		if (!dirTo.exists()) {
			return false;
		}
		// file list
		if ((dirFrom != null) && (dirFrom.exists()) && (dirFrom.isDirectory())) {
			// Only files directly inside the source are copied; subdirectories are skipped. The
			// first IOException returns false, and files copied before it stay in the target.
			for (File child:dirFrom.listFiles()) {
				if (!child.isDirectory()) {
					try {
						copyFile(child, new File(toDirPath, child.getName()), deleteAfterCopy);
					} catch (IOException e) {
						return false;
					}
				}
			}
		}
		return true;
	}
	//-----------------------------------------------------------------------------
	private static void copyFile(File source, File dest, boolean deleteAfterCopy) throws IOException {
		if ((source == null) || (dest == null))
			return;

		// When moving, a rename is tried first because it is a single cheap operation on the same
		// volume. If it fails, for example across volumes, the code falls back to copying and then
		// deleting the source.
		if (deleteAfterCopy) {
			final boolean success = source.renameTo(dest);
			if (success) {
				return;
			}
		}

		// Copies in 1024-byte chunks until read returns -1; an existing destination is
		// overwritten.
		final InputStream in = new FileInputStream(source);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);

			// Transfer bytes from in to out
			final byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// The streams are closed on success and again in finally, which also covers a throw
			// mid-copy; closing these streams a second time has no effect.
			in.close();
			out.close();
		} finally {
			closeInputStream(in);
			closeOutputStream(out);
		}

		// The source is deleted only after the copy finished without an exception, so a failed
		// move keeps the original.
		if (deleteAfterCopy) {
			source.delete();
		}
	}
	//-----------------------------------------------------------------------------
	private static String getDirPath(String startPath, String search)
	{
		// Depth-first search that returns the absolute path of the first directory named search,
		// including startPath itself. Example: with ".../Data/X/Recent" present,
		// getDirPath(".../Data", "Recent") returns it. Which match comes first follows listFiles
		// order, and non-directories yield null.
		if (startPath == null || startPath.length() == 0)
			return null;

		File dir = new File(startPath);
		if (dir.exists() && dir.isDirectory()) {
			if (dir.getName().equals(search)) {
				return dir.getAbsolutePath();
			} else {
				final File[] files = dir.listFiles();
				if ((files != null) && (files.length > 0)) {
					String path;
					for (File file: dir.listFiles()) {
						path = getDirPath(file.getAbsolutePath(), search);
						if (path != null && !path.equals("")) {
							return path;
						}
					}
				}
			}
		}

		return null;
	}
	//-----------------------------------------------------------------------------
	public static Drawable resizeImage(Context context, int resId, 
			int newWidth, int newHeight) {

		// Decodes the resource at its native size before scaling.
		final Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		final int width = bm.getWidth();
		final int height = bm.getHeight(); 

		// calculate the scale
		final float scaleWidth = (float) newWidth / width;
		final float scaleHeight = (float) newHeight / height;

		// createa matrix for the manipulation
		final Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// The filter flag enables bilinear filtering while scaling the bitmap.
		final Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(resizedBitmap);
	}
	//-----------------------------------------------------------------------------
	public static void showToastShort(final Context context, final int messageId) {
		showToastShort(context, messageId, false);
	}
	//-----------------------------------------------------------------------------
	public static void showToastShort(final Context context, final String messageText) {
		showToastShort(context, messageText, false);
	}
	//-----------------------------------------------------------------------------
	private static void showToastShort(final Context context,
			final String messageText, final boolean fromTop) {

		final Toast toastMessage = Toast.makeText(context, messageText, Toast.LENGTH_SHORT);
		// fromTop moves the toast to the top centre; otherwise the platform's default position is
		// used.
		if (fromTop) {
			toastMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		}
		toastMessage.show();
	}
	//-----------------------------------------------------------------------------
	public static void showToastShort(final Context context,
			final int messageId, final boolean fromTop) {

		final Toast toastMessage = Toast.makeText(context, messageId, Toast.LENGTH_SHORT);
		if (fromTop) {
			toastMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
		}
		toastMessage.show();
	}
	//-----------------------------------------------------------------------------
	public static void showMessage(final Context context, final int messageId, final int titleId){
		showMessage(context, messageId, titleId, false);
	}
	//-----------------------------------------------------------------------------
	public static void showMessage(final Context context, final int messageId, final int titleId, final boolean closeTheActivity){
		showMessage(context, messageId, titleId, closeTheActivity, false);
	}
	//-----------------------------------------------------------------------------
	public static void showMessage(final Context context, final int messageId, final int titleId, final boolean closeTheActivity, final boolean closeTheActivityWhenOkIsPressed)
	{
		// Cancelling with back or a tap outside finishes the activity when closeTheActivity is
		// set, which then requires context to be an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setMessage(UIUtils.getLargeResizedText(messageId))
		.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeTheActivity) {
					((Activity)context).finish();
				}
			}
		});
		// -1 means no title.
		if (titleId != -1) {
			builder.setTitle(titleId);
		}	
		
		// The Ok button is added only with closeTheActivityWhenOkIsPressed. Without it the dialog
		// has no buttons and closes only by cancelling, and the button still finishes the activity
		// only when closeTheActivity is also set.
		if (closeTheActivityWhenOkIsPressed) {
			builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk), new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (closeTheActivity) {
						((Activity)context).finish();
					}		
				}
			});
		}
		builder.create().show();
	}
	//-----------------------------------------------------------------------------
	public static void showMessage(final Context context, final String messageText, final int titleId, final boolean closeTheActivity)
	{
		// No buttons are added, so this dialog closes only by cancelling.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setMessage(UIUtils.getLargeResizedText(messageText))
		.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeTheActivity) {
					((Activity)context).finish();
				}
			}
		});
		if (titleId != -1) {
			builder.setTitle(titleId);
		}	
		builder.create().show();
	}
	//-----------------------------------------------------------------------------
	public static Dialog createErrorDlg(final Context context, int errorCode, OnCancelListener cancelListener, OnClickListener clickListener)
	{
		// Unknown codes map to null, which createErrorDlg(R66Error...) replaces with the general
		// error message.
		return createErrorDlg(context, R66Error.fromInt(errorCode), cancelListener, clickListener);
	}
	//-----------------------------------------------------------------------------
	public static Dialog createErrorDlg(final Context context, R66Error error, OnCancelListener cancelListener, OnClickListener clickListener)
	{
		String sMessage = context.getString(null == error ? R.string.eStrErrMsgKGeneral : error.description);
		return createErrorDlg(context, sMessage, cancelListener, clickListener);	
	}
	//-----------------------------------------------------------------------------
	public static Dialog createErrorDlg(final Context context, String sMessage, OnCancelListener cancelListener, OnClickListener clickListener)
	{
		// The dialog is returned without being shown. Its single Ok action is wired as the
		// negative button and uses the caller's listener.
		return new AlertDialog.Builder(context)
		.setMessage(UIUtils.getLargeResizedText(sMessage))
		.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrOk), clickListener)	
		.setOnCancelListener(cancelListener)
		.create();
	}	
	//-----------------------------------------------------------------------------
	public static void showError(final Context context, int errorCode, final boolean closeTheActivity){
		showError(context, R66Error.fromInt(errorCode), closeTheActivity);
	}
	//-----------------------------------------------------------------------------
	public static boolean isNetworkingError(int errorCode){
		return isNetworkingError(R66Error.fromInt(errorCode));
	}
	//-----------------------------------------------------------------------------
	public static boolean isNetworkingError(R66Error error){
		// Only these ten errors count as network errors. equals on an enum constant returns false
		// for null, so a null error is treated as not network-related.
		return R66Error.KNoConnection.equals(error)
		|| R66Error.KConnection.equals(error) 
		|| R66Error.KConnectionRequired.equals(error)
		|| R66Error.KSendFailed.equals(error)
		|| R66Error.KRecvFailed.equals(error) 
		|| R66Error.KNetworkCouldntResolveHost.equals(error) 
		|| R66Error.KNetworkCouldntResolveProxy.equals(error)
		|| R66Error.KNetworkCouldntResume.equals(error) 
		|| R66Error.KNetworkTimeout.equals(error)
		|| R66Error.KNetworkFailed.equals(error);
	}

	//-----------------------------------------------------------------------------
	public static void showError(final Context context, R66Error error, final boolean closeTheActivity)
	{
		// Network errors get the dialog that offers the system settings instead of the plain error
		// message, and closeTheActivity is passed along.
		if(isNetworkingError(error)) {
			createNetworkErrorDialog(context, closeTheActivity).show();
			return;
		}
		// Both cancel and Ok finish the activity only when closeTheActivity is set.
		createErrorDlg(context, error,
				new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeTheActivity) {
					((Activity)context).finish();
				}
			}
		},
		new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (closeTheActivity) {
					((Activity)context).finish();
				}
			}
		}).show();
	}
	//-----------------------------------------------------------------------------
	public static void showOkCancelDialog(final Context context, final int messageId, final DialogInterface.OnClickListener listener) {
		showPositiveNegativeDialog(context, messageId, R.string.eStrOk, R.string.eStrCancel, listener);
	}
	//-----------------------------------------------------------------------------
	public static void showOkCancelDialog(final Context context, final String messageId, final DialogInterface.OnClickListener listener) {
		final Resources resources = context.getResources();
		showPositiveNegativeDialog(context, messageId, resources.getString(R.string.eStrOk), resources.getString(R.string.eStrCancel), listener);
	}
	//-----------------------------------------------------------------------------
	public static void showYesNoDialog(final Context context, final int messageId, final DialogInterface.OnClickListener listener)
	{
		showPositiveNegativeDialog(context, messageId, R.string.eStrYes, R.string.eStrNo, listener);
	}
	//-----------------------------------------------------------------------------
	public static Dialog createYesNoDialog(final Context context, final int messageId, final DialogInterface.OnClickListener listener) {
		return createPositiveNegativeDialog(context, messageId, R.string.eStrYes, R.string.eStrNo, listener);
	}
	//-----------------------------------------------------------------------------
	public static void showYesNoDialog(final Context context, final String messageId, final DialogInterface.OnClickListener listener) {
		final Resources resources = context.getResources();
		showPositiveNegativeDialog(context, messageId, resources.getString(R.string.eStrYes), resources.getString(R.string.eStrNo), listener);
	}
	//-----------------------------------------------------------------------------
	public static AlertDialog showPositiveNegativeDialog(final Context context, final int messageId, final int positiveId, final int negativeId, final DialogInterface.OnClickListener listener) 
	{
		// Creates and shows the dialog, and returns it so the caller can dismiss it later.
		final AlertDialog alertDialog = createPositiveNegativeDialog(context, messageId, positiveId, negativeId, listener);
		alertDialog.show();
		return alertDialog;
	}
	//-----------------------------------------------------------------------------
	public static AlertDialog createPositiveNegativeDialog(final Context context, final int messageId, final int positiveId, final int negativeId, final DialogInterface.OnClickListener listener)
	{
		// One listener serves both buttons and tells them apart by the which argument.
		// setCancelable(false) blocks back and outside taps, so the user must pick a button.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(UIUtils.getLargeResizedText(messageId));
		builder.setPositiveButton(UIUtils.getXLargeResizedText(positiveId), listener);
		builder.setNegativeButton(UIUtils.getXLargeResizedText(negativeId), listener);
		builder.setCancelable(false);
		return builder.create();
	}
	//-----------------------------------------------------------------------------
	public static AlertDialog createPositiveNegativeDialog(final Context context, final String messageText, final String positiveText, final String negativeText, final DialogInterface.OnClickListener listener)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(UIUtils.getLargeResizedText(messageText));
		builder.setPositiveButton(UIUtils.getXLargeResizedText(positiveText), listener);
		builder.setNegativeButton(UIUtils.getXLargeResizedText(negativeText), listener);
		builder.setCancelable(false);
		return builder.create();
	}
	//-----------------------------------------------------------------------------
	public static Dialog createNetworkErrorDialog(final Context ctx)
	{
		return createNetworkErrorDialog(ctx, false);
	}
	//-----------------------------------------------------------------------------
	public static Dialog createNetworkErrorDialog(final Context ctx, final boolean closeTheActivity)
	{
		// The positive button opens the system wireless settings. Either button then finishes the
		// activity when requested and when ctx is an Activity.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Open settings
				if (which == DialogInterface.BUTTON_POSITIVE) {
					final Intent netSettingsIntent = NetworkingManager.getSystemWirelessSettingsIntent();
					ctx.startActivity(netSettingsIntent);
				}

				if (closeTheActivity && (ctx instanceof Activity)) {
					((Activity)ctx).finish();
				}
			}
		};
		
		// The message comes from getEngineMessage for KNoConnection, with Settings as the positive
		// button and Cancel as the negative one.
		return createPositiveNegativeDialog(
				ctx, getEngineMessage(ctx, R66Error.KNoConnection.intValue, null),
				ctx.getString(R.string.eStrSettings),
				ctx.getString(R.string.eStrCancel), listener);
	}
	//-----------------------------------------------------------------------------
	public static void showPositiveNegativeDialog(final Context context, final String messageText, final String positiveText, final String negativeText, final DialogInterface.OnClickListener listener)
	{
		// Same as the String overload of createPositiveNegativeDialog, but shown at once through
		// the builder, so no dialog reference is returned.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(UIUtils.getLargeResizedText(messageText));
		builder.setPositiveButton(UIUtils.getXLargeResizedText(positiveText), listener);
		builder.setNegativeButton(UIUtils.getXLargeResizedText(negativeText), listener);
		builder.setCancelable(false);
		builder.show();
	}
	//-----------------------------------------------------------------------------
	public static String[] getListOfFiles(String path, final String extension, boolean returnName, boolean sortNames) {

		final File dir = new File(path);

		// A non-directory path, or one with no matching entries, gives an empty array rather than
		// null.
		if (dir.isDirectory()) {
			File[] fileList;
			if ((extension != null) && (extension.length() != 0)) {
				// The suffix test is case-sensitive; a null or empty extension lists every entry,
				// including subdirectories.
				fileList = dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(extension);
					}
				});
			} else {
				fileList = dir.listFiles();
			}

			if ((fileList != null) && (fileList.length > 0)) {
				String[] res = new String[fileList.length];
				for (int i = 0; i < fileList.length ; ++i) {

					if (sortNames) {
						String name;
						// returnName true returns the absolute path and false returns only the
						// file name.
						if (returnName) {
							name = fileList[i].getAbsolutePath();
						} else {
							name = fileList[i].getName();
						}

						int k;
						// Insertion sort: each name goes at the first slot whose entry sorts after
						// it, ignoring case, and later entries shift right. Example: "b","A","c"
						// gives [b], then [A,b], then [A,b,c].
						for(k = 0; k < i; k++) {
							if(name.compareToIgnoreCase(res[k]) < 0) {

								System.arraycopy(res, k, res, k + 1, i - k) ;

								break;
							}
						}
						res[k] = name;

					} else {
						if (returnName) {
							res[i] = fileList[i].getAbsolutePath();
						} else {
							res[i] = fileList[i].getName();
						}
					}
				}
				return (res);
			}
		}
		return new String[]{};
	}
	//-----------------------------------------------------------------------------
	public static boolean isFileOnDisk(String fileName) {

		final File file = new File(fileName);
		if (file.exists()) {

			return true;
		}
		return false;
	}
	//-----------------------------------------------------------------------------
	public static final boolean isValidDriveDir(File file){
		// A directory counts as a usable drive folder only if it exists, is a directory, and can
		// be both read and written.
		if (file == null)
			return false;
		
		if(!file.exists())
			return false;
		
		if(!file.isDirectory())
			return false;
		
		if(!file.canRead())
			return false;

		if(!file.canWrite())
			return false;
		
		return true;
	}
	//-----------------------------------------------------------------------------
	public static final boolean isResourcesDir(File startDir) {
		// The presence of the Icon.db file under RESOURCES_DIR_NAME/Data/Res marks startDir as
		// holding a resource set.
		final File path = new File(startDir, RESOURCES_DIR_NAME + File.separator + "Data" + File.separator + "Res" + File.separator + "Icon.db");
		return ((path.exists()) && (path.isFile()));
	}
	
	//-----------------------------------------------------------------------------
	public static final File getApplicationNativeLibraryDirectory(Context context) {
		// Context.getDir creates the private folder if needed; the platform prefixes its name with
		// "app_".
		return context.getDir("libs", Context.MODE_PRIVATE);
	}
	//-----------------------------------------------------------------------------
	public static final String getApplicationPublicFilesAbsolutePath(String filename) {
		String result = null;
		// External files storage can be unavailable, in which case null is returned.
		if (R66Application.getInstance().getExternalFilesDir(null) != null) {
			result = R66Application.getInstance().getExternalFilesDir(null).getAbsolutePath().concat(File.separator + filename);
		}
		return result;
	}
	//-----------------------------------------------------------------------------
	public static final String getApplicationPrivateFilesAbsolutePath(String filename) {
		return R66Application.getInstance().getFilesDir().getAbsolutePath().concat(File.separator + filename);
	}
	//-----------------------------------------------------------------------------
	public static final StringBuffer format(float value, int precision) {

		// Truncates rather than rounds, working on Float.toString output. Example: 3.14159f with
		// precision 2: separator at index 1, cut at 4, result "3.14"; precision 0 gives "3".
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		int i = 0;
		final int len = sb.length();
		// Both '.' and ',' are accepted as the separator. If neither appears, i ends at the length
		// and nothing is cut.
		while(i<len){
			if(sb.charAt(i) == '.' || sb.charAt(i) == ','){
				break;
			}
			i++;
		}

		// for precision == 0 cut at the separator
		// for precision > 0 keep the separator and the requested decimals
		i+=(precision > 0) ? (precision + 1) : precision;

		if(sb.length() > i){
			sb.setLength(i);
		}
		return sb;
	}
	//-----------------------------------------------------------------------------
	public static final String round(float value, int decimals) {
		String s = String.valueOf(value);
		// i is the dot's index and j the last decimal kept. j is clamped to the last character,
		// then trailing zeros and a bare dot are stripped.
		int i = s.indexOf('.');
		int j = i + decimals;

		// first check that index is in string
		if (j >= s.length())
			j = s.length() - 1;

		// Example: 3.0f gives "3.0", j steps from '0' to '.' to '3', result "3". Example: 1.239f
		// with 2 decimals gives "1.23", because extra digits are dropped without rounding.
		while (s.charAt(j) == '0' && j > i - 1 || s.charAt(j) == '.')
			j--;
		return s.substring(0, ++j);
	}
	//-----------------------------------------------------------------------------
	public static final boolean makePhoneCall(final String phoneNumber, final Activity activity, final int requestCode){
		// Opens the dialer with the number filled in (ACTION_DIAL) and does not place the call. It
		// returns false when the number is empty before or after cleaning.
		String numberToCall = phoneNumber;
		if(numberToCall == null || numberToCall.isEmpty()){ return false; }
		numberToCall = parsePhoneNumber(numberToCall);
		if(numberToCall == null || numberToCall.isEmpty()){ return false; }
		numberToCall = "tel:" + numberToCall;
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(numberToCall));
		// The result arrives in onActivityResult under RESULT_CALL.
		activity.startActivityForResult(intent, RESULT_CALL);
		return true;
	}
	//-----------------------------------------------------------------------------
	public static final String parsePhoneNumber(final String phoneNumber){
		// Removes a "(0)" prefix, then any parentheses and hyphens; spaces and '+' stay. Example:
		// "+44 (0)20-1234" becomes "+44 201234".
		return phoneNumber.replaceAll("\\(0\\)|[()-]", "");
	}
	//-----------------------------------------------------------------------------
	public static final void openWebPage(final Activity activity, final String webpage){
		final NetworkingManager netMgr = NetworkingManager.getInstance();
		// Without a connection the network error dialog is shown instead of a browser chooser.
		if(!netMgr.isConnected()){
			AppUtils.showError(activity, R66Error.KNoConnection, false);
			return;
		}
		final String url = formatWebAddress(webpage);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		activity.startActivityForResult(
				Intent.createChooser(
						intent, activity.getResources().getString(R.string.eStrSelect)
						),
						RESULT_OPEN_WEBSITE
				);
	}
	//-----------------------------------------------------------------------------
	public static final String formatWebAddress(final String webpage){
		if(!(webpage.startsWith("http://") || webpage.startsWith("https://"))){
			return "http://" + webpage;
		}
		return webpage;
	}

	//internal use
	static class MyTimerTask extends TimerTask {
		/**
		 * Own copy of the action type, separate from the outer static field, set before the task
		 * is scheduled.
		 */
		private EReceivedActionType receivedActionType = null;
		public void setReceivedActionType(EReceivedActionType receivedActionType) {
			this.receivedActionType = receivedActionType;
		}
		@Override
		public void run() {
			// Runs on the Timer thread. While a social network request is in progress a tick does
			// nothing; the first free tick handles the action and stops the timer, so the action
			// is handled at most once.
			if(!R66ActionBarActivity.isSocialNetworkRequestInProgress()) {
				handleReceivedAction(this.receivedActionType);
				stopHandleReceivedActionTimer();
			}
		}
	};
	
	//public
	public enum EReceivedActionType {
		ERATUrl,
		ERATContactData
	}

	//-----------------------------------------------------------------------------
	public static void showNotImplemented(final Context context){
		Toast.makeText(context, R.string.eStrNotAvailable, Toast.LENGTH_SHORT).show();
	}
	//-----------------------------------------------------------------------------
	public static String formatTime(final Resources resources, final int totalSeconds) {
		// Example: 3725 seconds splits into 1 h, 2 min, 5 s and uses the hour format with 1 and 2,
		// so seconds are shown only when there are no whole minutes.
		final int seconds = totalSeconds % 60;
		final int minutes = (totalSeconds / 60) % 60;
		final int hours = (totalSeconds / 60) / 60;

		if (hours > 0) {
			return String.format(resources.getString(R.string.eStrTempTimeFormatHour), hours, minutes);
		} else if (minutes > 0) {
			return String.format(resources.getString(R.string.eStrTempTimeFormatMin), minutes);
		} else {
			return String.format(resources.getString(R.string.eStrTempTimeFormatSec), seconds);
		}
	}
	//-----------------------------------------------------------------------------
	public static String formatTimeNoSecs(final int totalSeconds) {
		// Hours do not wrap at 24. Example: 3725 gives "01:02" and 90000 gives "25:00".
		final int hours = (totalSeconds / 60) / 60;
		final int minutes = (totalSeconds / 60) % 60;
		
		return String.format("%02d:%02d", hours, minutes);
	}
	//-----------------------------------------------------------------------------
	public static final ProgressDialog createProgressDialog(final Context context, final int msgId, final int msgStringId, final boolean isCancelable){
		final ProgressDialog progressDialog = new ProgressDialog(context);
		// -1 skips an id. When both ids are given, the second setMessage replaces the first.
		if(msgId != -1){
			progressDialog.setMessage(UIUtils.getLargeResizedText(context.getText(msgId).toString()));
		}
		if(msgStringId != -1){
			progressDialog.setMessage(UIUtils.getLargeResizedText(context.getText(msgStringId).toString()));
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(isCancelable);
		return progressDialog;
	}
	//-----------------------------------------------------------------------------
	public static final ProgressDialog showProgressDialog(final Context context, final String title, final String message, final OnCancelListener onCancelListener){
		// Indeterminate and cancelable; the listener is attached after show, so it is set once the
		// dialog is already visible.
		final ProgressDialog dialog = ProgressDialog.show(context
				, UIUtils.getLargeResizedText(title)
				, UIUtils.getLargeResizedText(message)
				, true, true);
		dialog.setOnCancelListener(onCancelListener);
		return dialog;
	}
	//-----------------------------------------------------------------------------
	public static final void deleteDirectory(final String dirPath){
		final File dir = new File(dirPath);
		if(!dir.exists() || !dir.isDirectory()){
			return;
		}
		// Iterative post-order delete using a stack. Files in the current folder are deleted and
		// subfolders pushed; a folder is popped and deleted only when its listing contains no
		// subfolders.
		final Stack<File> list = new Stack<File>();
		list.push(dir);
		while(!list.isEmpty()){
			final File current = list.peek();
			final File[] files = current.listFiles();
			boolean empty = true;
			for(File f : files){
				if(f.isDirectory()){
					list.push(f);
					empty = false;
					continue;
				}
				f.delete();
			}

			// Example: /a holding file f and folder b with file g: first pass deletes f and pushes
			// b; second deletes g and removes b; third finds /a empty and removes it.
			if(empty){
				list.pop();
				current.delete();
			}
		}
	}
	//-----------------------------------------------------------------------------
	public static final String getEngineMessage(final Context context, final int engineError, final String engineMessage){
		// An explicit engine message always wins over the code.
		if(engineMessage != null){
			return engineMessage;
		}
		final R66Error error = R66Error.fromInt(engineError);
		if(error != null){
			// KNoError has no message: it is logged with a stack trace and null is returned.
			if(error == R66Error.KNoError) {
				R66Log.error(AppUtils.class, "", new RuntimeException("Error! You tried to obtain an error message from KNoError. You must review your code!"));
				return null;
			}
			return context.getString(error.description);
		}
		// Codes unknown to R66Error fall back to the general error text.
		return context.getString(R66Error.KGeneral.description);
	}
	//-----------------------------------------------------------------------------
	public static final String stringToHexadecimal(final String data){
		final char[] chars = data.toCharArray();
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < chars.length; i++) {
			// No zero padding: chars below 0x10 give one digit and chars above 0xFF give three or
			// four. Example: "A\n" gives "41a". Only chars from 0x10 to 0xFF survive a round trip
			// through hexadecimalToString.
			builder.append(Integer.toHexString(chars[i]));
		}
		return builder.toString();
	}
	//-----------------------------------------------------------------------------
	public static final String hexadecimalToString(final String hexadecimal){
		final int hexSize = hexadecimal.length();
		// Odd-length or empty input returns an empty string.
		if(hexSize % 2 != 0 || hexSize < 2){
			return "";
		}

		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < hexSize - 1;){
			// i advances by 2 inside the substring call. Each pair becomes one char, for example
			// "4142" becomes "AB"; a non-hex pair makes Integer.parseInt throw
			// NumberFormatException.
			final String substring = hexadecimal.substring(i, i += 2);
			int num = Integer.parseInt(substring, 16);
			builder.append((char)num);
		}

		return builder.toString();
	}

	//-----------------------------------------------------------------------------
	public static final boolean isApplicationInstalled(final Context context, final String applicationId){
		// Linear scan over every installed package, comparing exact package names.
		final List<ApplicationInfo> checkList = context.getPackageManager().getInstalledApplications(0);
		for(ApplicationInfo info : checkList){
			if(info.packageName.equals(applicationId)){
				return true;
			}
		}
		return false;
	}
	//-----------------------------------------------------------------------------
	public static void closeInputStream(final InputStream stream) {
		if (null == stream) {
			return;
		}

		// Close failures are printed and swallowed so cleanup never throws.
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		

	}
	//-----------------------------------------------------------------------------
	public static void closeOutputStream(final OutputStream stream) {
		if (null == stream) {
			return;
		}

		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	//-----------------------------------------------------------------------------
	public static boolean copyFile(String src, String dest) {
		BufferedInputStream source = null;
		BufferedOutputStream destination = null;
		boolean result = true;

		try
		{
			// Returns false at once when the source cannot be opened.
			source = new BufferedInputStream(new FileInputStream(src));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			result = false;
		}
		if (null == source)
			return false;

		try
		{
			destination = new BufferedOutputStream(new FileOutputStream(dest));
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			result = false;
		}

		// When the destination cannot be opened, the source opened above is still closed before
		// returning false.
		if (null == source || null == destination) {
			closeInputStream(source);
			closeOutputStream(destination);

			return false;
		}

		byte[] buffer = new byte[1024];
		int len;
		try {
			// A read or write error returns false, and the partly written destination is left on
			// disk; both streams are closed on every path after this point.
			while((len = source.read(buffer)) > 0)
			{
				destination.write(buffer, 0, len);
			}

			destination.flush();
		} catch (IOException e) {
			result = false;
			e.printStackTrace();			
		} 

		closeInputStream(source);
		closeOutputStream(destination);

		return result;
	}
	//-----------------------------------------------------------------------------
	public static InputFilter[] limitNumberOfCharacters(final int maxNumber) {
		return new InputFilter[] { new InputFilter.LengthFilter(maxNumber) };
	}
	//-----------------------------------------------------------------------------
	public static boolean isConnectionAvailable()
	{
		final ConnectivityManager connectivityManager = (ConnectivityManager) R66Application.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// Only checks that some active network exists, not that it is connected.
		return networkInfo != null;
	}
	//-----------------------------------------------------------------------------
	public static String ltrim(final String value) {
		return value.replaceAll("^\\s+", "");
	}
	//-----------------------------------------------------------------------------
	public static String rtrim(final String value) {
		return value.replaceAll("\\s+$", "");
	}
	//-----------------------------------------------------------------------------
	public static String itrim(final String value) {
		// Collapses runs of two or more whitespace characters that lie between word characters
		// into one space. Example: "a   b" becomes "a b"; "a.   b" is unchanged because '.' gives
		// no word boundary.
		return value.replaceAll("\\b\\s{2,}\\b", " ");
	}
	//-----------------------------------------------------------------------------
	public static String trim(final String value) {
		// Strips trailing, then leading whitespace, then collapses inner runs.
		return itrim(ltrim(rtrim(value)));
	}
	//-----------------------------------------------------------------------------
	public static final Locale getMatchingLocale(final String language, final String country) {
		// Criteria are three-letter ISO codes matched against getISO3Language and getISO3Country,
		// ignoring case. A null criterion matches anything, and both null returns null.
		if (null == language && null == country) {
			return null;
		}

		final Locale[] availableLocales = Locale.getAvailableLocales();
		for (final Locale locale : availableLocales) {
			boolean success = true;

			if (null != language && !language.equalsIgnoreCase(locale.getISO3Language())) {
				success = false;
			}

			if (null != country && !country.equalsIgnoreCase(locale.getISO3Country())) {
				success = false;
			}

			// The first match in getAvailableLocales order is returned. Example: ("deu", null)
			// gives the first German locale listed.
			if (success) {
				return locale;
			}
		}

		return null;
	}
	//-----------------------------------------------------------------------------
	public static final List<Locale> getMatchingLocales(final String language, final String country) {
		if (null == language && null == country) {
			return null;
		}

		List<Locale> results = new ArrayList<Locale>();

		final Locale[] availableLocales = Locale.getAvailableLocales();
		for (final Locale locale : availableLocales) {
			boolean success = true;

			if (null != language && !language.equalsIgnoreCase(locale.getISO3Language())) {
				success = false;
			}

			if (null != country && !country.equalsIgnoreCase(locale.getISO3Country())) {
				success = false;
			}

			if (success) {
				results.add(locale);
			}
		}

		// Returns null instead of an empty list when nothing matches.
		return results.size() > 0 ? results :null;
	}
	//-----------------------------------------------------------------------------
	public static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < data.length; i++) { 
			// High nibble first. The byte is sign-extended to int before >>> 4, and & 0x0F keeps
			// only the four wanted bits. Example: 0xAF (-81) gives 0xA, then 0xF, so "af".
			int halfOfByte = (data[i] >>> 4) & 0x0F;
			int twoHalves = 0;
			do { 
				if ((0 <= halfOfByte) && (halfOfByte <= 9))
					buf.append((char) ('0' + halfOfByte));
				else
					buf.append((char) ('a' + (halfOfByte - 10)));
				halfOfByte = data[i] & 0x0F;
			} while(twoHalves++ < 1);
		}
		return buf.toString();
	}
	//-----------------------------------------------------------------------------
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash;
		// ISO-8859-1 encodes one byte per char, so text.length() equals the byte count; chars
		// outside Latin-1 are encoded as '?'. The result is 40 lowercase hex characters.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		sha1hash = md.digest();
		return convertToHex(sha1hash);
	}
	//-----------------------------------------------------------------------------
	public static final long generateNonce()
	{
		long nNonce = 0;
		try {
			// If SHA1PRNG is unavailable the error is logged and 0 is returned.
			final SecureRandom instance = SecureRandom.getInstance( "SHA1PRNG" );
			nNonce = instance.nextLong();
		} catch (NoSuchAlgorithmException e) {

			R66Log.error(AppUtils.class, "", e);
		}
		return nNonce;
	}
	//-----------------------------------------------------------------------------
	public static void runOnUIThread(Runnable action) {
		final R66Application application = R66Application.getInstance();
		final Handler uiHandler = application.getUIHandler();
		// On the UI looper thread the action runs inline and finishes before this returns; from
		// any other thread it is posted and runs later.
		if(Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
			action.run();
		}
		else {
			uiHandler.post(action);
		}
	}
	//-----------------------------------------------------------------------------
	public static void runDelayedOnUIThread(Runnable action, int ms) {
		if(null == action) {
			return;
		}
		final R66Application application = R66Application.getInstance();
		final Handler uiHandler = application.getUIHandler();
		// Always posted, even from the UI thread; a null action is ignored.
		uiHandler.postDelayed(action, ms);
	}
	//-----------------------------------------------------------------------------
	public static void removeTaskFromUIThread(Runnable action) {
		if(null == action) {
			return;
		}
		final R66Application application = R66Application.getInstance();
		final Handler uiHandler = application.getUIHandler();
		// Removes only pending posts of the same Runnable instance, so the caller must keep the
		// reference it posted.
		uiHandler.removeCallbacks(action);
	}
	//-----------------------------------------------------------------------------
	public static void runOnEngineThread(Runnable action) {
		final R66Application application = R66Application.getInstance();
		// Same rule as runOnUIThread: run inline on the engine thread, post from anywhere else.
		if(Thread.currentThread().getId() == application.getEngineHandler().getThreadId()) {
			action.run();
		}
		else {

			application.getEngineHandler().post(action);
		}
	}
	//-----------------------------------------------------------------------------
	public static boolean sendLandmark(final Activity activity, final String sLmkPath) {
		// The landmark path is sent as the text body through a chooser; the subject text comes
		// from Native.
		if (null == activity || null == sLmkPath || sLmkPath.isEmpty()) { return false; }

		final String sText = sLmkPath;
		final Intent sendTextIntent = getSendTextIntent(Native.getEmailSubject("2312F199", 2), null == sText ? "" : sText);
		if (null == sendTextIntent) { return false; }
		activity.startActivity(Intent.createChooser(sendTextIntent, activity.getText(R.string.eStrSelect)));
		return true;
	}
	//-----------------------------------------------------------------------------
	public static void shareThisApp(final Activity activity, final String title, final String body)
	{
		if(null == activity) { return; }
		// Appends the store web page address for this package to the body.
		activity.startActivity(Intent.createChooser(getSendTextIntent(title, body + " "
				+ "http://play.google.com/store/apps/details?id="
				+ activity.getPackageName()
				), activity.getText(R.string.eStrSelect)));
	}
	//-----------------------------------------------------------------------------
	public static void shareLocation(final Activity activity, final String title, final String body) {
		// Plain-text share through a chooser; a null activity is ignored.
		if(null == activity) { return; }
		activity.startActivity(Intent.createChooser(getSendTextIntent(title, body), activity.getText(R.string.eStrSelect)));
	}
	//-----------------------------------------------------------------------------
	private static Intent getSendTextIntent(final String title, final String body) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);

		// A text/plain ACTION_SEND intent carrying only subject and text; callers wrap it in a
		// chooser.
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);

		return sendIntent;
	}
	//-----------------------------------------------------------------------------
	private static Intent getSendSmsIntent(final String message) {
		// Opens the SMS app with the message prefilled; the "exit_on_sent" extra asks it to close
		// once the message is sent.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Constants.Uris.SMS);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra("sms_body", message); 
		sendIntent.putExtra("exit_on_sent", true);
		return sendIntent;
	}
	//-----------------------------------------------------------------------------
	public static boolean hasDataFolderAtStartup() {
			return bHasDataFolderAtStartup;
	}
	//-----------------------------------------------------------------------------
	public static void rateApplication(final Activity activity) {
		if(null == activity) { return; }
		// The store app URI is tried first; without a store app the store web page opens in a
		// browser.
		try{
			final Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (ActivityNotFoundException exception) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}
	//-----------------------------------------------------------------------------
	public static void displayApplicationIconInStatusBar(final boolean bShowTickerText) {
		// Set before showing, so a pending navigation-instruction timeout restores the icon
		// instead of clearing the status bar.
		isApplicationIconShownInStatusBar = true;
		// we don't want to show any text at all. So we will not provide a ticker-text
		showNotification(APPLICATION_ICON_NOTIFICATION_ID, null, null, null, bShowTickerText);
	}
	//-----------------------------------------------------------------------------
	public static void hideApplicationIconInStatusBar() {
		isApplicationIconShownInStatusBar = false;
		hideNotification(APPLICATION_ICON_NOTIFICATION_ID);
	}
	//-----------------------------------------------------------------------------
	public static void displayNavigationInstructionInStatusBar(final String sInstruction, final int nAnnouncePeriodInMS) {
		final String NOTIFICATION_TITLE = null;
		// Replaces the icon notification, since both use the same id.
		showNotification(APPLICATION_ICON_NOTIFICATION_ID, NOTIFICATION_TITLE, sInstruction, null, true);
		// A negative period keeps the instruction until something replaces it. Otherwise, when the
		// delay ends, the current flag decides whether an icon-only notification returns or the
		// notification is cancelled.
		if (nAnnouncePeriodInMS > -1) {
			AppUtils.runDelayedOnUIThread(new Runnable() {
				public void run() {
					if (isApplicationIconShownInStatusBar) {
						// restore the application icon in the status bar
						// we want the guidance instruction to disappear from the status bar
						// but we would like to keep the application icon displayed in the status bar
						displayApplicationIconInStatusBar(false);
					} else {
						// we want the guidance instruction to disappear from the status bar
						// we don't want any application icon displayed in the status bar
						hideNotification(APPLICATION_ICON_NOTIFICATION_ID);
					}
				}
			}, nAnnouncePeriodInMS);
		}
	}


	//-----------------------------------------------------------------------------
	public static void showNotification(int nId, Bundle extras, boolean bTikerTextEnabled) {
		// The bundle keys are NOTIFICATION_TITLE, NOTIFICATION_MESSAGE and NOTIFICATION_URI; a
		// null bundle is ignored.
		if (extras == null)
			return;
		showNotification(nId, extras.getString(NOTIFICATION_TITLE), extras.getString(NOTIFICATION_MESSAGE), extras.getString(NOTIFICATION_URI), bTikerTextEnabled);
	}

	private static String s_sCommunicationChannelId = null;
	private static boolean s_bCommunicationChannelWasCreated = false;

	private static void createCommunicationChannel()
	{
		// Created at most once per process and only on Android O and later, where notifications
		// need a channel. The id is the package name plus ".notification.id", and importance is
		// low.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (!s_bCommunicationChannelWasCreated))
		{
			Context pContext = R66Application.getInstance().getApplicationContext();
			if (pContext != null)
			{
				NotificationManager pManager = null;
				pManager = (NotificationManager)pContext.getSystemService(Context.NOTIFICATION_SERVICE);

				if (pManager != null)
				{
					s_sCommunicationChannelId = pContext.getPackageName() + ".notification.id";
					CharSequence pSystemChannelName = R66Application.getInstance().getString(R.string.eStrAppName);
					int nImportance = NotificationManager.IMPORTANCE_LOW;

					NotificationChannel pInternalNotificationChannel = new NotificationChannel(s_sCommunicationChannelId, pSystemChannelName, nImportance);

					pManager.createNotificationChannel(pInternalNotificationChannel);
					s_bCommunicationChannelWasCreated = true;
				}
			}
		}
	}
	//-----------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	public static void showNotification(int nId, String sTitle, String sMessage, String sUri, boolean bTickerTextEnabled) {
		// Without a top activity nothing is posted. The work runs in onServiceConnected once
		// binding completes, so the notification appears after this method has returned.
		final Activity topActivity = Native.getTopActivity();
		if (null != topActivity) {
			final ServiceConnection pRemoteNotificationServiceConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className, IBinder service) {
					try
					{
						// On O and later the service is started as a foreground service and later
						// promoted with this notification; earlier versions use a plain
						// startService.
						boolean bVersionIsOreoOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
						// RUN IN FOREGROUND - SEND A PERSISTENT NOTIFICATION
						if (bVersionIsOreoOrLater)
						{
							AppUtils.createCommunicationChannel();
							Intent pServiceIntent = new Intent(topActivity, KillNotificationsService.class);
							((KillNotificationsService.KillBinder) service).service.startForegroundService(pServiceIntent);
							sBinder = (KillNotificationsService.KillBinder) service;
						}
						else
						{
							Intent pServiceIntent = new Intent(topActivity, KillNotificationsService.class);
							((KillNotificationsService.KillBinder) service).service.startService(pServiceIntent);
						}
						NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(R66Application.getInstance().getApplicationContext())
								.setSmallIcon(R.drawable.icon_magicearth_notification)
								.setContentTitle((null != sTitle) ? sTitle : R66Application.getInstance().getString(R.string.eStrAppName))
								.setAutoCancel(true);
						if (bVersionIsOreoOrLater)
						{
							notifBuilder.setChannelId(s_sCommunicationChannelId);
						}
						// With ticker text enabled the ticker falls back from message to title to
						// the app name; with it disabled the ticker is empty.
						if (bTickerTextEnabled) { notifBuilder.setTicker((null != sMessage) ? sMessage : (null != sTitle) ? sTitle : R66Application.getInstance().getString(R.string.eStrAppName)); } else { notifBuilder.setTicker(""); }
						if (null != sMessage) { notifBuilder.setContentText(sMessage); }
						Intent intent;
						// With no URI, tapping brings up MapActivity as a launcher entry; with a
						// URI, a VIEW intent for it is sent.
						if (null == sUri) {
							intent = new Intent(R66Application.getInstance().getApplicationContext(), MapActivity.class);
							intent.setAction("android.intent.action.MAIN");
							intent.addCategory("android.intent.category.LAUNCHER");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else {
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(sUri));
						}
						notifBuilder.setContentIntent(PendingIntent.getActivity(R66Application.getInstance().getApplicationContext(), 0, intent, 0));
						Notification notif = notifBuilder.build();
						NotificationManager notificationManager = getNotificationManager();
						// On O and later the service is placed in the foreground with the same id,
						// then the notification is posted.
						if (notificationManager != null) {
							if (bVersionIsOreoOrLater)
							{
								((KillNotificationsService.KillBinder) service).service.startForeground(nId, notif);
							}
							notificationManager.notify(nId, notif);
						}
					}
					catch (Exception pError)
					{
						// No additional action needed
						String sErrorMessage = "";
						if (null != pError)
						{
							sErrorMessage = pError.getMessage();
						}
						R66Log.error(AppUtils.class, "AppUtils.showNotification(): onServiceConnected() exception, e = " + sErrorMessage);
						return;
					}
					finally
					{
						// The binding is released in every case, including after the error branch
						// returns, so each call binds and unbinds once.
						topActivity.unbindService(this);
					}
				}

				public void onServiceDisconnected(ComponentName className) {}
			};

			topActivity.bindService(new Intent(Native.getTopActivity(), KillNotificationsService.class), pRemoteNotificationServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	@SuppressWarnings("deprecation")
	public static void showHeadUpNotification(String sTitle, String sMessage, int nDurationInMS) {
		R66Application pApplication = R66Application.getInstance();
		final Activity topActivity = Native.getTopActivity();
		final NotificationManager notificationManager = getNotificationManager();

		// Requires an application, a top activity, the notification manager and a non-empty
		// message; otherwise nothing happens.
		if (pApplication != null && topActivity != null && notificationManager != null && sMessage != null && sMessage.length() > 0) {
			// Each new heads-up cancels the previous one and uses the next id. Example: the first
			// call uses 308, the next cancels 308 and uses 309.
			if (nPrevHeadUpNotificationId > 0)
			{
				notificationManager.cancel(nPrevHeadUpNotificationId);
				nPrevHeadUpNotificationId++;
			}
			else
			{
				nPrevHeadUpNotificationId = APPLICATION_HEAD_UP_NOTIFICATION_ID;
			}

			final ServiceConnection pRemoteNotificationServiceConnection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName className, IBinder service)
				{
					try
					{
						boolean bVersionIsOreoOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
						// RUN IN FOREGROUND - SEND A PERSISTENT NOTIFICATION
						if (bVersionIsOreoOrLater)
						{
							AppUtils.createCommunicationChannel();
							Intent pServiceIntent = new Intent(topActivity, KillNotificationsService.class);
							((KillNotificationsService.KillBinder) service).service.startForegroundService(pServiceIntent);
							sBinder = (KillNotificationsService.KillBinder) service;
						}
						else
						{
							Intent pServiceIntent = new Intent(topActivity, KillNotificationsService.class);
							((KillNotificationsService.KillBinder) service).service.startService(pServiceIntent);
						}
						// create notification
						final String sConnectionTitle = (sTitle != null && sTitle.length() > 0) ? sTitle : R66Application.getInstance().getString(R.string.eStrAppName);

						Intent intent = new Intent(R66Application.getInstance().getApplicationContext(), MapActivity.class);
						intent.setAction("android.intent.action.MAIN");
						intent.addCategory("android.intent.category.LAUNCHER");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						PendingIntent pendingIntent = PendingIntent.getActivity(R66Application.getInstance().getApplicationContext(), 0, intent, 0);
						final NotificationCompat.Builder builder = new NotificationCompat.Builder(pApplication.getApplicationContext())
								.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
								.setSmallIcon(R.drawable.icon_magicearth_notification)
								.setLargeIcon(BitmapFactory.decodeResource(topActivity.getResources(), R.drawable.icon))
								.setContentTitle(sConnectionTitle)
								.setContentText(sMessage)
								.setTicker(sMessage)
								.setPriority(NotificationCompat.PRIORITY_HIGH)
								.setDefaults(Notification.DEFAULT_ALL)
								.setContentIntent(pendingIntent)
								.setAutoCancel(true);
						if (bVersionIsOreoOrLater)
						{
							builder.setChannelId(s_sCommunicationChannelId);
						}
						final Notification notification = builder.build();
						if (notification != null) {
							// The id is captured now, so the delayed cancel removes this
							// notification even after later calls increment the shared counter.
							final int notificationId = nPrevHeadUpNotificationId;
							// Display notification in status bar
							if (bVersionIsOreoOrLater)
							{
								((KillNotificationsService.KillBinder) service).service.startForeground(notificationId, notification);
							}
							notificationManager.notify(notificationId, notification);
							// A positive duration cancels the notification automatically after
							// that many milliseconds; zero or less leaves it shown.
							if (nDurationInMS > 0) {
								AppUtils.runDelayedOnUIThread(new Runnable()
								{
									@Override
									public void run() {
										notificationManager.cancel(notificationId);
									}
								}, nDurationInMS);
							}
						}
					}
					catch (Exception pError)
					{
						// No additional action needed
						String sErrorMessage = "";
						if (null != pError)
						{
							sErrorMessage = pError.getMessage();
						}
						R66Log.error(AppUtils.class, "AppUtils.showHeadUpNotification(): onServiceConnected() exception, e = " + sErrorMessage);
						return;
					}
					finally
					{
						topActivity.unbindService(this);
					}
				}

				public void onServiceDisconnected(ComponentName className) {}
			};
			topActivity.bindService(new Intent(Native.getTopActivity(), KillNotificationsService.class), pRemoteNotificationServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	//-----------------------------------------------------------------------------
	public static void hideLastHeadUpNotification()	{
		final NotificationManager notificationManager = getNotificationManager();
		// Does nothing until a heads-up has been shown, then cancels the latest one and takes the
		// service out of the foreground, ignoring any error.
		if (notificationManager != null && nPrevHeadUpNotificationId > 0) {
			notificationManager.cancel(nPrevHeadUpNotificationId);
			if (sBinder != null && sBinder.service != null)
			{
				try
				{
					sBinder.service.stopForeground(true);
				}
				catch (Exception pError)
				{
					// No additional action needed
				}
			}
		}
	}
	//-----------------------------------------------------------------------------
	public static void hideNotification(int nId)
	{
		// Cancels the given id, and also ends the service's foreground state whenever a binder was
		// captured, even if a different notification made it foreground.
		final NotificationManager notificationManager = getNotificationManager();
		if (notificationManager != null) { notificationManager.cancel(nId); }
		if (sBinder != null && sBinder.service != null)
		{
			try
			{
				sBinder.service.stopForeground(true);
			}
			catch (Exception pError)
			{
				// No additional action needed
			}
		}
	}
	//-----------------------------------------------------------------------------
	private static final NotificationManager getNotificationManager() {
		return (NotificationManager) R66Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	//-----------------------------------------------------------------------------
	static class ShareHelper {
		//-----------------------------------------------------------------------------
		Context context;
		/**
		 * Subject and body forwarded to whichever share target the user picks.
		 */
		String subject, body;
		//-----------------------------------------------------------------------------
		public ShareHelper(final Context context, final String subject, final String body) {
			this.context = context;
			this.subject = subject;
			this.body = body;
		}
		//-----------------------------------------------------------------------------
		public void share() {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// Lists every activity that accepts a text/plain ACTION_SEND, then filters out a fixed
			// set of activity class names.
			final List<ResolveInfo> availableApps = context.getPackageManager().queryIntentActivities(shareIntent, 0);
			final List<ResolveInfo> toRemove = new ArrayList<ResolveInfo>();

			// check if we have any google accounts connected
			final int isGoogleAccounts = GetAccountsCount("com.google");

			for (final ResolveInfo info : availableApps) {
				if(info != null && info.activityInfo != null && info.activityInfo.name != null) {
					final String name = info.activityInfo.name;
					R66Log.debug(AppUtils.class, "AppUtils.share(): name = " + name);
					// The document-upload target is removed only when no account of type
					// "com.google" exists, since GetAccountsCount returned 0.
					if(info.activityInfo.name.equals("com.tencent.mm.ui.tools.AddFavoriteUI") 
							|| info.activityInfo.name.equals("com.google.android.apps.docs.app.SendTextToClipboardActivity")
							|| info.activityInfo.name.equals("com.twitter.android.DMActivity")
							|| info.activityInfo.name.equals("com.estrongs.android.pop.app.ESFileSharingActivity")
							|| info.activityInfo.name.equals("com.estrongs.android.pop.app.SaveToESActivity")
							|| ( (isGoogleAccounts == 0) && (info.activityInfo.name.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity") == true) )
							) {
						toRemove.add(info);
					}
				}
			}
			final int removeSize = toRemove.size();
			R66Log.debug(AppUtils.class, "AppUtils.share(): toRemove.size() = " + removeSize);
			availableApps.removeAll(toRemove);

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(context.getText(R.string.eStrSelect).toString());
			// The cast requires context to be an Activity; the adapter shows each target's label
			// and icon.
			final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) context, R.layout.basic_list_view, availableApps.toArray());

			builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					final ResolveInfo select = (ResolveInfo) adapter.getItem(which);
					// A package name containing "facebook" does not receive a send intent. A
					// CSocialNetworkListener is registered and confirmation is requested, and the
					// post happens once the listener reports success.
					if (select.activityInfo.packageName.contains("facebook")) {
						R66Log.debug(this,  "ShareHelper.share(): facebook was picked");
						AppUtils.runOnUIThread(new Runnable() {
							public void run() {
								if (Native.getTopActivity() == null) {
									return;
								}
								// With no context, a fixed fallback address is used instead of the
								// store page.
								String appURL = context != null ? "http://play.google.com/store/apps/details?id=" + context.getPackageName() : "www.mapvendor.example";
								Native.addSocialNetworkListener(new CSocialNetworkListener(subject, body, "https://redirect.services.mapsdk.example/logo/logo.png", appURL));
								((R66ActionBarActivity)Native.getTopActivity()).requestSocialNetworkConfirmation(SocialNetworkType.ESNTFacebook, false);
							}
						});
					} else {
						// Every other pick gets an explicit send intent aimed at the chosen
						// activity.
						final Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setClassName(select.activityInfo.packageName, select.activityInfo.name);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						shareIntent.putExtra(Intent.EXTRA_TEXT, body);
						((Activity) context).startActivity(shareIntent);
					}
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
	//-----------------------------------------------------------------------------
	public static boolean magneticFieldDetectionActivated(Context context)
	{
		boolean bSetting;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored preference wins. Without one, the value follows the CARMODE entry in
		// Settings.ini, where "true" in any case enables detection; this needs the paths set by
		// init.
		if (prefs.contains("magicearth.activate.magnetic.field.detection"))
		{
			bSetting = prefs.getBoolean("magicearth.activate.magnetic.field.detection", false);
		}
		else
		{
			String CarMode = AppUtils.getSettingValue("CARMODE");
			if ((CarMode != null) && (CarMode.equalsIgnoreCase("true")))
			{
				bSetting = true;
			}
			else
			{
				bSetting = false;
				prefs.edit().putBoolean("magicearth.activate.magnetic.field.detection", bSetting);
			}
		}
		return bSetting;
	}
	//-----------------------------------------------------------------------------
	public static void setReceivedActionType(EReceivedActionType type) {
		receivedActionType = type;
	}

	//-----------------------------------------------------------------------------
	public static boolean receivedActionContactData() {
		return (receivedActionType != null && receivedActionType == EReceivedActionType.ERATContactData);
	}

	//-----------------------------------------------------------------------------
	public static boolean receivedActionURL() {
		return receivedActionType != null && receivedActionType == EReceivedActionType.ERATUrl;
	}

	//-----------------------------------------------------------------------------
	public static void setActionUrl(String mIntentURI) {
		AppUtils.mIntentURI = mIntentURI;
	}

	//-----------------------------------------------------------------------------
	public static void setActionContactData(ContactDataField mContactData) {
		AppUtils.mContactData = mContactData;
	}

	//-----------------------------------------------------------------------------
	public static void handleReceivedAction() {
		// Dispatches the type stored by setReceivedActionType.
		handleReceivedAction(receivedActionType);
	}

	//-----------------------------------------------------------------------------
	public static void stopHandleReceivedActionTimer()
	{
		// Safe to call with nothing running. It is also called from the timer's own task, where
		// cancelling the Timer lets the current run finish and schedules nothing more.
		if (handleReceivedActionTask != null)
		{
			handleReceivedActionTask.cancel();
			handleReceivedActionTask = null;
		}
		if (handleReceivedActionTimer != null) {
			handleReceivedActionTimer.cancel();
			handleReceivedActionTimer.purge();
			handleReceivedActionTimer = null;
		}
	}
	//-----------------------------------------------------------------------------
	public static void startHandleReceivedActionTimer(EReceivedActionType type)
	{
		// Each call stops any previous timer and starts a new Timer thread. The task stops it once
		// the action has been handled.
		stopHandleReceivedActionTimer();
		// A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice, so each
		// start creates a fresh pair.
		handleReceivedActionTimer = new Timer();
		handleReceivedActionTask = new MyTimerTask();
		handleReceivedActionTask.setReceivedActionType(type);
		// retry every 1.5 seconds until the received action can be handled
		handleReceivedActionTimer.schedule(handleReceivedActionTask, 0, 1500);
	}
	//-----------------------------------------------------------------------------
	public static void handleReceivedAction(EReceivedActionType type) {
		R66Log.debug(AppUtils.class, "handleReceivedAction() - receivedActionType: " + type);
		// Cleared before the type check, so even a null type resets the flag.
		executeAction = false;
		if(type == null) {
			return;
		}
		switch (type) {
		case ERATContactData:
			AppUtils.handleReceivedContactData();
			break;
		case ERATUrl:
			AppUtils.handleReceivedURL();
			break;
		}
	}

	//-----------------------------------------------------------------------------
	private static void handleReceivedContactData() {
		if(mContactData != null) {
			ContactsHelper.getInstance().locateContact(mContactData);
		}
	}

	//-----------------------------------------------------------------------------
	private static void handleReceivedURL() {
		if(mIntentURI != null) {
			// The URI is handed to Native.handleIntentUri only when Native.canHandleUrl returns
			// false for it.
			if (!Native.canHandleUrl(mIntentURI)) {
				Native.handleIntentUri(mIntentURI);
			}
		}
	}
	//-----------------------------------------------------------------------------
	public static final void startSearch(final Activity activity){
	}
	//-----------------------------------------------------------------------------
	public static ProxyConfiguration getProxyConfiguration(){

		// Any exception is printed and null returned, so callers must handle a missing
		// configuration.
		ProxyConfiguration proxyConfiguration = null;
		try{
			proxyConfiguration = ProxyUtils.getCurrentProxyConfiguration(
					R66Application.getInstance(),
					URI.create("http://www.mapvendor.example"));			
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return proxyConfiguration;
	}
	//-----------------------------------------------------------------------------
	public static ProxyConfiguration getWifiProxyConfiguration(){

		String proxyAddress = null;
		int proxyPort = -1;

		try{

			// From API 14 the host and port come from the http.proxyHost and http.proxyPort system
			// properties; older versions use the android.net.Proxy getters.
			boolean useApiForDroidsOver13 = Build.VERSION.SDK_INT >= 14; 

			if(useApiForDroidsOver13) {

				proxyAddress = System.getProperty("http.proxyHost");
			}
			else{
				final R66Application application = R66Application.getInstance();
				if(application != null){
					proxyAddress = Proxy.getHost(application.getApplicationContext());
				}
			}

			if(useApiForDroidsOver13){

				String portStr = System.getProperty("http.proxyPort");
				// A missing port property becomes -1, and a non-numeric one throws; the catch
				// below then keeps the host already read.
				proxyPort = Integer.parseInt(portStr != null ? portStr : "-1");
			}
			else{
				final R66Application application = R66Application.getInstance();
				if(application != null){

					proxyPort = Proxy.getPort(application.getApplicationContext());
				}
			}
		}
		catch(Exception e){
			// keep the values read so far
		}
		R66Log.debug(AppUtils.class, "AppUtils.getWifiProxyConfiguration(): proxyAddress = " + proxyAddress + ", proxyPort = " + proxyPort);
		
		// A configuration is returned when either the host or the port is known; it is built with
		// Proxy.Type.DIRECT.
		return (proxyAddress != null || proxyPort != -1) ? 
				new ProxyConfiguration(proxyAddress, proxyPort, java.net.Proxy.Type.DIRECT) : 
					null;
	}
	//-----------------------------------------------------------------------------
	public static void registerForGoogleCloudMessaging(Context applicationContext) {

		// Does nothing without usable Play services. A stored id, which is empty when missing or
		// stale, decides between registering in the background and sending the stored id.
		if(AppUtils.checkPlayServices(applicationContext)){

			regId = AppUtils.getGCMRegistrationId();

			if(regId.isEmpty()) {

				AppUtils.registerGCMInBackground(applicationContext);
			}
			else{

				AppUtils.sendGCMRegistrationIdToBackend();
			}

		}
	}
	//-----------------------------------------------------------------------------
	private static boolean checkPlayServices(Context context) {

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Any non-success result returns false. A user-recoverable error also shows the resolution
		// dialog on a top R66Activity that is not finishing.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				final Activity topActivity = Native.getTopActivity();
				if(topActivity != null && topActivity instanceof R66Activity){

					if(!((R66Activity)topActivity).isFinishing()){

						GooglePlayServicesUtil.getErrorDialog(resultCode,
								(R66Activity)topActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				}
			} else {
				R66Log.error(AppUtils.class, "AppUtils.checkPlayServices(): This device is not supported");
			}
			return false;
		}
		return true;
	}
	//-----------------------------------------------------------------------------
	public static void openSystemLocationService() {

		if(Native.getCurrentActivity() == null){ return; }
		
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// Checking resolveActivity first avoids ActivityNotFoundException on devices without a
		// location settings screen.
		if(intent.resolveActivity(R66Application.getInstance().getPackageManager()) == null) {
			R66Log.debug(AppUtils.class, "AppUtils.openSystemLocationService(): no activity found to handle Location_Service intent.");
			return;
		}
		Native.getCurrentActivity().startActivity(intent);
	}
	//-----------------------------------------------------------------------------
	static class RegisterGCMInBackground extends AsyncTask<Void, Void, Boolean> {

		private Context context;
		private GoogleCloudMessaging gcm;

		//-----------------------------------------------------------------------------
		public RegisterGCMInBackground(Context context) {
			this.context = context;
		}

		//-----------------------------------------------------------------------------
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				// register blocks on the network, which is why it runs in doInBackground. On
				// success the id goes to Native and is then stored; IO or security errors return
				// false with no retry.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				regId = gcm.register(SENDER_ID);
				R66Log.debug(AppUtils.class, "AppUtils.registerGMCInBackground() - Device registered, registration ID="
						+ regId);
				AppUtils.sendGCMRegistrationIdToBackend();
				AppUtils.storeGCMRegistrationId();
				return true;
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch(SecurityException ex){
				ex.printStackTrace();
			}

			return false;
		}
	}
	//-----------------------------------------------------------------------------
	public static String getGCMRegistrationId() {
		String registrationId = R66Application.getInstance().getStringPreferenceValue(GCM_REG_ID);
		R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): GCM Registration Id: " + registrationId);

		if (registrationId == null || registrationId.isEmpty()) {
			R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): GCM Registration Id not found.");
			return "";
		}

		String registeredVersion = R66Application.getInstance().getStringPreferenceValue("VERSION");
		// A stored id is trusted only while the stored "VERSION" preference equals the fixed
		// version string; otherwise "" is returned so the caller registers again.
		if (registeredVersion == null || registeredVersion.isEmpty() || !registeredVersion.equals("7.1.18.28.2312F199.E132FC4F")) {
			R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): App version changed.");
			return "";
		}

		return registrationId;
	}
	//-----------------------------------------------------------------------------
	private static void storeGCMRegistrationId() {
		// Saves the shared regId under GCM_REG_ID.
		R66Application.getInstance().setPreferenceValue(GCM_REG_ID, regId);
	}
	//-----------------------------------------------------------------------------
	private static void registerGCMInBackground(Context context){
		new RegisterGCMInBackground(context).execute((Void)null);
	}
	//-----------------------------------------------------------------------------
	private static void sendGCMRegistrationIdToBackend() {
		// Passes the current shared regId to Native.
		Native.setRemoteNotificationId(regId);
	}

	static class CSocialNetworkListener implements ISocialNetworkListener {

		private String m_subject;
		private String m_message;
		private String m_imgURL;
		private String m_appURL;

		//-----------------------------------------------------------------------------
		public CSocialNetworkListener(String subject, String message, String imgURL, String appURL) {
			this.m_subject = subject;
			this.m_message = message;
			this.m_imgURL = imgURL;
			this.m_appURL = appURL;
		}
		//-----------------------------------------------------------------------------
		public void onSocialNetworkConfirmation(boolean success, String message) {
			// Posts on the UI thread only on success and only when a top activity still exists; a
			// failed confirmation is ignored.
			if(success) {
				AppUtils.runOnUIThread(new Runnable() {
					public void run() {
						if (Native.getTopActivity() == null) {
							return;
						}
						((R66ActionBarActivity)Native.getTopActivity()).postOnFacebook(m_subject, m_message, m_imgURL, m_appURL);
					}
				});
			}
		}
		//-----------------------------------------------------------------------------
		public SocialNetworkType getType() {
			return SocialNetworkType.ESNTFacebook;
		}
		//-----------------------------------------------------------------------------
	}

	static class ShareIntentListAdapter extends ArrayAdapter {
		Activity context;
		Object[] items;
		int layoutId;

		public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
			super(context, layoutId, items);
			this.context = context;
			this.items = items;
			this.layoutId = layoutId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row for each position, then fills the label and icon from the
			// ResolveInfo's application info; returns null when no inflater is available.
			final LayoutInflater layoutInflater = context.getLayoutInflater();
			if (layoutInflater != null) {
				View row = layoutInflater.inflate(layoutId, parent, false);

				if (row != null) {
					final TextView textView = (TextView) row.findViewById(R.id.text1);
					if (textView != null) {
						textView.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo
								.loadLabel(context.getPackageManager()).toString());
					}
					final ImageView imageView = (ImageView) row.findViewById(R.id.logo);
					if (imageView != null) {
						imageView.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo
								.loadIcon(context.getPackageManager()));
					}
				}

				return row;
			}
			return null;
		}
	}
	//-----------------------------------------------------------------------------
	public static String getSettingValue(String key)
	{
		// The removable resource folder is searched first, then the internal one; null means
		// neither has the key.
		String value = readSettingValue(APP_RES_PATH_MMC, key);
		if (value == null)
		{
			value = readSettingValue(APP_RES_PATH_PHONE, key);
		}
		return value;
	}
	//-----------------------------------------------------------------------------
	private static String readSettingValue(String path, String key)
	{
		if(null == path){return null;}
		if(path.isEmpty()){return null;}
		final File dir = new File(path);
		if(!dir.exists()) {return null;}
		final File dataDir = dir;

		// Settings.ini sits directly in the resource folder, not in its Data subfolder.
		File settingsFile = new File(dataDir, "Settings.ini");
		if(!settingsFile.exists()){return null;}

		return readSettingValueFromFile(settingsFile, key);
	}
	//-----------------------------------------------------------------------------
	private static String readSettingValueFromFile(File settingsFile, String key){
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			inputStream = new FileInputStream(settingsFile);
			if (null != inputStream) {
				inputStreamReader = new InputStreamReader(inputStream);
				bufferedReader = new BufferedReader(inputStreamReader);

				String line = null;
				String value = null;
				// Reads line by line and returns the first match. At end of file readLine yields
				// null, parseLine returns null for it, and the loop ends; any error gives null.
				do
				{
					line = bufferedReader.readLine();
					value = parseLine(line, key);
					if(null != value){
						return value;
					}
				} while (null != line);  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try{
				if (null != bufferedReader) {
					bufferedReader.close();
				}
				if (null != inputStreamReader) {
					inputStreamReader.close();
				}
				if (null != inputStream) {
					inputStream.close();
				}
			}
			catch(IOException ex){
				ex.printStackTrace();
			}
		}

		return null;
	}
	//-----------------------------------------------------------------------------
	private static String parseLine(String line, String key)
	{
		if(null == line) {return null;}
		// A line matches when it contains key followed by '=' anywhere. The value is everything
		// after the line's first '='. Example: key CARMODE and line "CARMODE=true" give "true".
		if(!line.contains(key + "=")) {return null;}

		return line.substring(line.indexOf("=") + 1);
	}

	//-----------------------------------------------------------------------------
	public static boolean onlineApp() {
			return true;
	}

	//-----------------------------------------------------------------------------
	public static enum SocialNetworkType{
		/**
		 * Only ESNTFacebook is used within this class.
		 */
		ESNTFacebook, ESNTTwitter, ESNTGooglePlus, ESNTEmail
	}

	//-----------------------------------------------------------------------------	
	public static int GetAccountsCount(String search)
	{
		int accountCount = 0;
		// Counts accounts whose type equals search exactly and whose name is non-empty, using the
		// top activity as context. A null or empty search gives 0.
		if ((search != null) && (search.length() > 0))
		{
			Activity activity = Native.getTopActivity();
			AccountManager accountManager = AccountManager.get(activity);
			Account []accounts = accountManager.getAccounts();

			for (final Account account : accounts)
			{
				if ((account != null) && (account.name != null) && (account.type != null))
				{
					R66Log.debug(AppUtils.class, "AppUtils.GetAccountsCount(): account.name = " + account.name + ", account.type = " + account.type);
					if ((account.name.length() > 0) && (account.type.equals(search)))
					{
						++ accountCount;
					}
				}
			}
		}
		R66Log.debug(AppUtils.class, "AppUtils.GetAccountsCount(): accountsCount = " + accountCount);
		return accountCount;
	}
	//-----------------------------------------------------------------------------	
	public static enum FeatureType {
		/**
		 * isFeatureSupported maps integers to these constants by ordinal, so the declaration order
		 * is part of the contract and reordering changes what each number means.
		 */
		EFTViewContacts,
		EFTEditContacts,
		EFTCall,
		EFTMagneticFieldDetection,
		EFTAlert,
		EFTWatch,
		EFTHeadUpNotifications;	
	}
	//-----------------------------------------------------------------------------
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Preference key under which the registration id is stored.
	 */
	private static final String GCM_REG_ID = "com.magicearth.gmc.registration.id";
	/**
	 * Bundle keys read by showNotification(int, Bundle, boolean).
	 */
	private static final String NOTIFICATION_TITLE = "title";
	private static final String NOTIFICATION_MESSAGE = "message";
	private static final String NOTIFICATION_URI = "uri";
	/**
	 * Registration id shared by the background task, the backend send and the store step.
	 */
	private static String regId;
	//-----------------------------------------------------------------------------
	public static final boolean isFeatureSupported(final int featureType)
	{
		boolean result = false;
		// Out-of-range values return false. EFTAlert, EFTWatch and EFTHeadUpNotifications fall to
		// default and also return false; for example, 3 checks the magnetic sensor.
		if ((featureType < 0) || (FeatureType.values().length <= featureType))
			return result;

		FeatureType eFeatureType = FeatureType.values()[featureType];
		switch (eFeatureType) {
			case EFTViewContacts:
				result = supportPickContact();
				break;
			case EFTEditContacts:
				result = supportEditContact();
				break;
			case EFTCall:
				result = supportCall();
				break;
			case EFTMagneticFieldDetection:
				result = supportMagneticFieldDetection();
				break;
			default:
				break;
		}
		return result;
	}
	//-----------------------------------------------------------------------------
	private static boolean supportPickContact() {
		boolean result = true;

		try{
			// Supported when some activity can pick from the contacts list.
			Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			if (pickContactIntent.resolveActivity(R66Application.getInstance().getPackageManager()) == null) {
				result = false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		R66Log.debug(AppUtils.class, "AppUtils.supportPickContact(): " + result);
		return result;
	}
	//-----------------------------------------------------------------------------
	private static boolean supportEditContact() {
		boolean result = true;

		try{
			// Supported when some activity can insert a raw contact.
			Intent addContactIntentExplicit = new Intent(Intent.ACTION_INSERT);
			addContactIntentExplicit.setType(RawContacts.CONTENT_TYPE);
			if (addContactIntentExplicit.resolveActivity(R66Application.getInstance().getPackageManager()) == null) {
				result = false;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}

		R66Log.debug(AppUtils.class, "AppUtils.supportEditContact(): " + result);
		return result;
	}
	//-----------------------------------------------------------------------------
	private static boolean supportCall()
	{
		boolean result = true;

		try{
			TelephonyManager telephonyManager = R66Application.getInstance().getTelephonyManager();
			if (telephonyManager != null)
			{
				// An absent or unknown SIM means no calls. Without a telephony manager the result
				// stays true, and any exception makes it false.
				int simState = telephonyManager.getSimState();
				if ((simState == TelephonyManager.SIM_STATE_ABSENT) || (simState == TelephonyManager.SIM_STATE_UNKNOWN))
				{
					result = false;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			result = false;
		}

		return result;
	}
	//-----------------------------------------------------------------------------
	private static boolean supportMagneticFieldDetection()
	{
		boolean bResult = true;

		SensorManager pSensorManager = (SensorManager)R66Application.getInstance().getSystemService(Context.SENSOR_SERVICE);
		if (pSensorManager == null) {
			bResult = false;
		}
		else if ((pSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) &&
		(pSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) == null))
		{
			bResult = false;
		}

		return bResult;
	}
}
//=============================================================================
