/*
 * Gathers static helpers that the rest of the app calls for storage, on-screen feedback, text and
 * number formatting, sharing, push registration and geofencing, with most shared state kept in
 * static fields. init records the package name and fills APP_RES_PATH_PHONE and APP_RES_PATH_MMC,
 * which the settings reader, the resource restores and the background deletes read later. Resource
 * migration moves files between old and current directory trees through copyFile, which tries a
 * rename before a byte copy. Geofence requests collect in static lists and go out when a
 * LocationClient connects, with the one AppUtils instance as its callback object, while reported
 * transitions wait in a locked queue until handleReceivedAction drains them to Native. The dialog,
 * toast and notification helpers wrap the Android builders and size their text through UIUtils.
 */
package com.cyvelio.magicearth.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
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

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.app.ISocialNetworkListener;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.geofence.GeofenceTransition;
import com.cyvelio.magicearth.geofence.GeofenceTransitionsIntentService;
import com.cyvelio.magicearth.geofence.SimpleGeofence;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.network.NetworkingManager;
import com.cyvelio.magicearth.network.ProxyConfiguration;
import com.cyvelio.magicearth.network.ProxyUtils;
import com.cyvelio.magicearth.search2.contacts.ContactDataField;
import com.cyvelio.magicearth.search2.contacts.ContactsHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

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
import java.util.Queue;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Serves both as a holder of static helpers and, through getInstance, as the single object handed
 * to LocationClient as connection and result listener; its instance methods work on the shared
 * static geofence fields.
 */
public class AppUtils implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener {

	public static final String PREFS_NAME = "R66_preferences";
    public static final String RESTORE_TIME = "last_restore_transaction_time";
    public static final String RESTORE_TIME_BACKUP = "last_restore_transaction_time_backup";

    /**
     * Subfolder names under Data/Old: files from external storage go to External and files from
     * the phone to Internal. A directory named Old is also what setStoragePaths searches for and
     * deletes in the background.
     */
    private static final String INTERNAL_FAVOURITES_DIR_NAME = "Internal";
	private static final String EXTERNAL_FAVOURITES_DIR_NAME = "External";
	private static final String OLD_FAVOURITES_DIR_NAME = "Old";
	public static final String STRING_EMPTY = "";
    private static final String NOTIFICATION_TITLE = "title";
    private static final String NOTIFICATION_MESSAGE = "message";
    private static final String NOTIFICATION_URI = "uri";

    /**
     * Request codes passed to startActivityForResult by makePhoneCall and openWebPage, so the
     * calling activity can tell their results apart in onActivityResult.
     */
    public static final int RESULT_CALL = 100;
    public static final int RESULT_OPEN_WEBSITE = 101;

    /**
     * Set by setStoragePaths when either resource root already existed before this run; a root
     * that had to be created leaves it unchanged. Read through hasDataFolderAtStartup.
     */
    private static boolean bHasDataFolderAtStartup = false;
    private static String PACKAGE_NAME;

    /**
     * Cached after the first StorageLocator lookup, so later setStoragePaths calls reuse the same
     * list.
     */
    private static StorageLocator.Storage[] storageLocations = null;

    /**
     * Resource roots filled by setStoragePaths. When set, each ends with File.separator, so
     * callers append names such as Data directly; null means no storage of that kind was found.
     */
    public static String APP_RES_PATH_MMC;
    public static String APP_RES_PATH_PHONE;
    public static String APP_OLD_RES_PATH_MMC;
    public static String APP_OLD_RES_PATH_PHONE;

    private static final String RESOURCES_DIR_NAME = "MAGICEARTH";
    /**
     * The status-bar icon and the navigation instructions share this id, so each notification
     * replaces the one before.
     */
    private static final int APPLICATION_ICON_NOTIFICATION_ID = 307;
    /**
     * Tells the delayed task in displayNavigationInstructionInStatusBar whether to bring the icon
     * notification back or clear the shared id once an instruction expires.
     */
    private static boolean isApplicationIconShownInStatusBar = false;
    /**
     * Guards geofenceTransitions, so that addTransition and getTransition change the queue one at
     * a time.
     */
    private static Object lock = new Object();

    //
    // Geofence
    //
    private static final int GEOFENCE_TRANSITION_ENTER_EXIT = 3;
    /**
     * Request code for the Play services error dialogs and resolution activities started by
     * checkPlayServices and onConnectionFailed.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    // Defines the allowable request types.
    public enum ERequestType {ERTAddGeofence,ERTRemoveGeofence}

    // Intent action for geofence transitions.
    public static final String ACTION_GEOFENCE_TRANSITION =
            "com.R66.android.geofence.ACTION_GEOFENCE_TRANSITION";
    // Intent category for location services.
    public static final String CATEGORY_LOCATION_SERVICES =
            "com.R66.android.geofence.CATEGORY_LOCATION_SERVICES";

    // Defines the key for retrieving the geofence transition trigger from an Intent
    public static final String EXTRA_GEOFENCE_TRANSITION_TYPE =
            "com.R66.android.geofence.TRANSITION_TYPE";
    // Defines the key for retrieving geofence IDs from an Intent.
    public static final String EXTRA_GEOFENCE_IDS =
            "com.R66.android.geofence.IDS";

	
	// Holds the location client
    private static LocationClient mLocationClient;
	/**
	 * Geofences accumulate here across add calls, less those removed since, and each add request
	 * sends the whole list.
	 */
	private static List<Geofence> mCurrentGeofences;
    /**
     * Ids to remove; each removeGeofence call adds to this list, and onConnected sends the whole
     * list.
     */
    private static List<String> mGeofenceRequestIds;
    /**
     * Which operation onConnected performs. It holds whatever the last addGeofences or
     * removeGeofence call set before the connection completed.
     */
    private static ERequestType mRequestType;
    /**
     * Set when a connection is requested and cleared by the result, failure and disconnect
     * callbacks; while it is set, new geofence calls start no connection of their own.
     */
    private static boolean mInProgress;
    /**
     * The PendingIntent built in onConnected for the latest add request.
     */
    private static PendingIntent mTransitionPendingIntent;

    /**
     * First-in first-out queue of reported transitions, created on the first addTransition and
     * only touched under lock.
     */
    private static Queue<GeofenceTransition> geofenceTransitions;

    /**
     * Loaded from preferences by registerForGoogleCloudMessaging or assigned on the registration
     * worker thread, then handed to Native.
     */
    private static String regId; // Google Cloud Messaging registration id.
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Preference key under which storeGCMRegistrationId saves regId.
     */
    private static final String GCM_REG_ID = "com.magicearth.gmc.registration.id";

    /**
     * The current polling task and its timer for startHandleReceivedActionTimer; both are null
     * when no poll is running.
     */
    private static MyTimerTask handleReceivedActionTask;
    private static Timer handleReceivedActionTimer;

    // Enums for Activities and Services;
    public enum SocialNetworkType{ESNTFacebook,ESNTTwitter,ESNTGooglePlus,ESNTEmail}
    /**
     * isFeatureSupported takes an ordinal of this enum, so reordering the constants changes what
     * each int means to callers.
     */
    public enum FeatureType{EFTViewContacts,EFTEditContacts,EFTCall,EFTMagneticFieldDetection,EFTAlert}
    public enum EReceivedActionType {ERATUrl,ERATContactData,ERATGeofenceTransition};
    /**
     * The pending action kind set by setReceivedActionType and read by handleReceivedAction() and
     * the receivedAction queries.
     */
    private static EReceivedActionType receivedActionType;
    /**
     * Payloads for ERATContactData and ERATUrl, set before the matching action is handled.
     */
    private static ContactDataField mContactData;
    private static String mIntentURI;
    /**
     * Created on first use by getInstance and passed to LocationClient for every callback.
     */
    private static AppUtils instance;

    public static boolean foreground = false;
    public static boolean executeAction = false;
    /**
     * Cleared once handleReceivedGeofenceTransition has drained the queue.
     */
    public static boolean handlingTransitionInProgress = false;
    /**
     * Set when a geofence transition arrives before the engine is initialized; cleared together
     * with handlingTransitionInProgress after a drain.
     */
    public static boolean handlingTransitionPostponed = false;

    private static void patchMantis21204() {
    }

    /**
     * Copies resources from a sibling directory named oldResourceDirName into the current tree
     * without deleting them, and acts only when crtResourceDirName equals RESOURCES_DIR_NAME. The
     * sibling is found by cutting each resource path just before crtResourceDirName: with a root
     * of /sd/MAGICEARTH/ and an old name X, the old data folder is /sd/X/Data/. Because the test
     * is pos > 0, a name found at the very start of the path is ignored.
     */
    private static void copyOldResources(String crtResourceDirName, String oldResourceDirName) {
        if (RESOURCES_DIR_NAME.equals(crtResourceDirName)) {
            String oldPath = null;
            String oldPathMMC = null;
            String oldPathPhone = null;

            if (APP_RES_PATH_MMC != null && APP_RES_PATH_MMC.length() > 0) {
                int pos = APP_RES_PATH_MMC.indexOf(crtResourceDirName);
                if (pos > 0) {
                    oldPathMMC = APP_RES_PATH_MMC.substring(0, pos) + oldResourceDirName + File.separator + "Data" + File.separator;
                    String homePath = oldPathMMC + "Landmarks" + File.separator + "Home.lmk";
                    R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): homePath = " + homePath);
                    File fFile = new File(homePath);
                    // An old tree counts only if it holds Landmarks/Home.lmk; when both trees hold
                    // it, the external one wins.
                    if (fFile.exists()) {
                        oldPath = oldPathMMC;
                    }
                }
            }

            if (APP_RES_PATH_PHONE != null && APP_RES_PATH_PHONE.length() > 0) {
                int pos = APP_RES_PATH_PHONE.indexOf(crtResourceDirName);
                if (pos > 0) {
                    oldPathPhone = APP_RES_PATH_PHONE.substring(0, pos) + oldResourceDirName + File.separator + "Data" + File.separator;

                    // The phone tree is checked only when the external tree did not qualify, but
                    // oldPathPhone is still kept for the Recent copy below.
                    if (oldPath == null) {
                        String homePath = oldPathPhone + "Landmarks" + File.separator + "Home.lmk";
                        R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): homePath = " + homePath);
                        File fFile = new File(homePath);
                        if (fFile.exists()) {
                            oldPath = oldPathPhone;
                        }
                    }
                }
            }

            if (oldPath != null) {
                String resPath;
                // Files go into the external resource tree when one exists, otherwise into the
                // phone tree.
                if (APP_RES_PATH_MMC != null && APP_RES_PATH_MMC.length() > 0) {
                    resPath = APP_RES_PATH_MMC;
                }
                else {
                    resPath = APP_RES_PATH_PHONE;
                }

                if (resPath != null && resPath.length() > 0) {
                    // Both overloads of restoreOldResourceFileSync take four arguments; the
                    // boolean last argument used below selects the one that handles a single named
                    // subfolder.
                    String newPath = resPath + "Data" + File.separator;

                    R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPathMMC = " + oldPathMMC);
                    R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPathPhone = " + oldPathPhone);
                    R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): oldPath = " + oldPath);
                    R66Log.debug(AppUtils.class, "AppUtils.copyOldResources(): newPath = " + newPath);

                    // False keeps the old files in place, so the calls below copy instead of
                    // moving.
                    boolean eraseSource = false;

                    // AudioRes
                    restoreOldResourceFileSync(newPath, oldPath, "AudioRes", eraseSource);
                    // CarModels
                    restoreOldResourceFileSync(newPath, oldPath, "CarModels", eraseSource);
                    // Landmarks
                    restoreOldResourceFileSync(newPath, oldPath, "Landmarks", eraseSource);

                    // Recent
                    restoreOldResourceFileSync(newPath, oldPathMMC, "Recent", eraseSource);
                    // Recent is taken from both old trees, not only the one chosen above; the
                    // boolean overload returns at once when its old root is null.
                    restoreOldResourceFileSync(newPath, oldPathPhone, "Recent", eraseSource);
                }
            }
        }
    }

    /**
     * Chooses the resource roots from the storage list and creates them, starts the background
     * delete of any Old folder, and moves resources out of the SD-card root when the external root
     * did not exist before this call and
     * StorageLocator.shouldCopyResourcesFromSDCardRootToAppDownloadFolder agrees.
     */
    private static void setStoragePaths() {
        File resourcesLocation;
        String phoneResPath = null;
        String mmcResPath = null;

        if (storageLocations == null) {
            storageLocations = StorageLocator.listStorageLocations();
        }

        if (storageLocations != null && storageLocations.length > 0) {
            // Only the first storage of each kind counts: EXTERNAL_SD fills the MMC path, while
            // PHONE and INTERNAL_SD share the phone path. The loop stops as soon as both are set.
            for (final StorageLocator.Storage storageLocation : storageLocations) {
                resourcesLocation = new File(storageLocation.getPath(), RESOURCES_DIR_NAME);

                switch (storageLocation.getType()) {
                    case EXTERNAL_SD:
                        if (mmcResPath == null) {
                            mmcResPath = resourcesLocation.getAbsolutePath();
                        }
                        break;
                    case PHONE:
                    case INTERNAL_SD:
                        if (phoneResPath == null) {
                            phoneResPath = resourcesLocation.getAbsolutePath();
                        }
                        break;
                    default:
                        break;
                }

                // End of list, either we have one or the other or both
                if (phoneResPath != null && mmcResPath != null) {
                    break;
                }
            }

            // The trailing separator added here lets later code build paths by plain
            // concatenation.
            APP_RES_PATH_PHONE = phoneResPath != null ? phoneResPath + File.separator : null;
            APP_RES_PATH_MMC = mmcResPath != null ? mmcResPath + File.separator : null;
        } else {
            R66Log.error(AppUtils.class, "Could not find any storage location");
            APP_RES_PATH_PHONE = null;
            // With no storage list, the external storage directory becomes the MMC root and no
            // phone root is kept.
            resourcesLocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), RESOURCES_DIR_NAME);
            APP_RES_PATH_MMC = resourcesLocation.getAbsolutePath() + File.separator;
        }

        File fFile;
		if (APP_RES_PATH_PHONE != null && APP_RES_PATH_PHONE.length() > 0) {
			fFile = new File(APP_RES_PATH_PHONE);
			if (!fFile.exists()) {
                // A root that has to be created leaves the startup flags false, so they report
                // only directories that existed before this run.
                fFile.mkdirs();
			}
			else {
                bHasDataFolderAtStartup = true;
			}
		}

        boolean bHasSDCardDataFolderAtStartup = false;
        if (APP_RES_PATH_MMC != null && APP_RES_PATH_MMC.length() > 0) {
			fFile = new File(APP_RES_PATH_MMC);
			if (!fFile.exists()) {
                fFile.mkdirs();
			}
			else {
                bHasDataFolderAtStartup = true;
                bHasSDCardDataFolderAtStartup = true;
			}
		}

        // getDirPath searches each root recursively for a directory named Old, such as the
        // Data/Old tree that restoreOldLmkFile builds, and the task deletes it off the UI thread.
        // When either search finds one, the task also deletes the APP_OLD_RES_PATH roots.
        String oldDirPathPhone = getDirPath(APP_RES_PATH_PHONE, OLD_FAVOURITES_DIR_NAME);
        String oldDirPathMmc = getDirPath(APP_RES_PATH_MMC, OLD_FAVOURITES_DIR_NAME);
        AsyncDelete asyncDelete = new AsyncDelete(oldDirPathPhone, oldDirPathMmc);
        asyncDelete.execute();

        if (!bHasSDCardDataFolderAtStartup && StorageLocator.shouldCopyResourcesFromSDCardRootToAppDownloadFolder()) {
            String oldPathMMC;
            String newPath;
            String oldPath;
            String phonePath;
            String phoneRecentPath;
            String phoneLandmarksPath;
            File file;

            R66Log.debug(AppUtils.class, "AppUtils.setStoragePaths(): APP_RES_PATH_MMC = " + APP_RES_PATH_MMC);

            // Builds the relative path Android/data/<package>/files/Download/MAGICEARTH; if the
            // MMC root lies inside it, the text before it is the SD-card root. Example: a root of
            // /sd/Android/data/<package>/files/Download/MAGICEARTH/ gives pos 4 and an old root of
            // /sd/MAGICEARTH/. PACKAGE_NAME must already be set, which init does before calling
            // this.
            StringBuffer sb = new StringBuffer(256);
            sb.append("Android").append(File.separator).append("data").append(File.separator).append(PACKAGE_NAME).append(File.separator).
                    append("files").append(File.separator).append("Download").append(File.separator).append(RESOURCES_DIR_NAME);
            int pos = APP_RES_PATH_MMC.indexOf(sb.toString());
            if (pos > 0) {
                oldPathMMC = APP_RES_PATH_MMC.substring(0, pos) + RESOURCES_DIR_NAME + File.separator;
                file = new File(oldPathMMC);
                if (file.exists()) {
                    R66Log.debug(AppUtils.class, "AppUtils.setStoragePaths(): oldPathMMC = " + oldPathMMC);

                    // Unlike copyOldResources, these moves erase the source, so the SD-card root
                    // copy empties as files arrive.
                    oldPath = oldPathMMC + "Data" + File.separator;
                    newPath = APP_RES_PATH_MMC + "Data" + File.separator;
                    phonePath = APP_RES_PATH_PHONE + "Data" + File.separator;
                    phoneRecentPath = phonePath + "Recent";
                    phoneLandmarksPath = phonePath + "Landmarks";

                    boolean eraseSource = true;
                    // AudioRes
                    restoreOldResourceFileSync(newPath, oldPath, "AudioRes", eraseSource);
                    // CarModels
                    restoreOldResourceFileSync(newPath, oldPath, "CarModels", eraseSource);
                    // ColorSchemes
                    restoreOldResourceFileSync(newPath, oldPath, "ColorSchemes", eraseSource);

                    // Landmarks
                    restoreOldResourceFileSync(newPath, phonePath, "Landmarks", eraseSource);
                    // Delete Landmarks directory from the phone
                    file = new File(phoneLandmarksPath);
                    // Landmarks come from the phone tree, not the SD-card root. File.delete
                    // removes a directory only when it is empty, so the phone folder goes away
                    // only if every file moved out.
                    file.delete();

                    // Recent
                    restoreOldResourceFileSync(newPath, oldPath, "Recent", eraseSource);
                    // Recent files from the SD-card root and then from the phone tree merge into
                    // one folder, so a phone file with the same name replaces the earlier one.
                    restoreOldResourceFileSync(newPath, phonePath, "Recent", eraseSource);
                    // Delete Recent directory from the phone
                    file = new File(phoneRecentPath);
                    file.delete();

                    // Stores the old root for restoreOldResourcesFile, restoreOldLmkFile and
                    // AsyncDelete, which all read APP_OLD_RES_PATH_MMC.
                    APP_OLD_RES_PATH_MMC = oldPathMMC;
                }
            }
        }
    }

    /**
     * Records the package name first, because setStoragePaths embeds it in the Download path it
     * compares against; without an application instance it stays null.
     */
    public static void init() {
		// Save app package name
        R66Application r66App = R66Application.getInstance();
        if (r66App != null) {
            PACKAGE_NAME = r66App.getPackageName();
            if (PACKAGE_NAME != null) {
                R66Log.debug(AppUtils.class, "AppUtils.init(): PACKAGE_NAME = " + PACKAGE_NAME);
            }
        }

        patchMantis21204();
        setStoragePaths();
    }

    /**
     * Deletes a tree depth first, files before their folder; a path that does not exist is
     * ignored.
     */
    private static void deleteResDir(File path) {
        if( path.exists() ) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();

                for(int i=0; i<files.length; i++) {
                    // Skips any entry that resolves to the folder itself, so the recursion cannot
                    // loop on it.
                    if (!files[i].getAbsolutePath().equals(path.getAbsolutePath())) {
                        if(files[i].isDirectory()) {
                            deleteResDir(files[i]);
                        }
                        else {
                            files[i].delete();
                        }
                    }
                }
            }
            path.delete();
        }
    }

    /**
     * Moves Recent files from the old resource trees into the current Recent folder on the calling
     * thread.
     */
    public static void restoreOldResourcesFile() {
        restoreOldResourceFileSync(APP_RES_PATH_PHONE, APP_RES_PATH_MMC, APP_OLD_RES_PATH_PHONE, APP_OLD_RES_PATH_MMC);
    }

    /**
     * Moves Favourites.lmk and History.lmk out of the old Landmarks folders, and every file out of
     * the old Recent folders, into Data/Old/External or Data/Old/Internal under the current root.
     * It can then delete the old roots in the background. Returns that Old path when any old
     * Landmarks folder was found, else null.
     */
    public static String restoreOldLmkFile(boolean deleteOriginalFolder) {
        String newFavPathPhone, newFavPathMmc, oldFavPathPhone, oldFavPathMmc;

        String data = "Data";
		String landmarks = "Landmarks";
		String recent = "Recent";

        newFavPathPhone = getDirPath(APP_RES_PATH_PHONE, data);
        newFavPathMmc = getDirPath(APP_RES_PATH_MMC, data);

        oldFavPathPhone = getDirPath(APP_OLD_RES_PATH_PHONE, landmarks);
        oldFavPathMmc = getDirPath(APP_OLD_RES_PATH_MMC, landmarks);

        String oldRecentPathPhone = getDirPath( APP_OLD_RES_PATH_PHONE, recent);
        String oldRecentPathMmc = getDirPath( APP_OLD_RES_PATH_MMC, recent);

        // The external Data folder is preferred. Example: .../MAGICEARTH/Data becomes
        // .../MAGICEARTH/Data/Old; getDirPath returns paths without a trailing separator, hence
        // the endsWith check.
        String newLandmarksPath = newFavPathMmc == null?newFavPathPhone:newFavPathMmc;

        if (newLandmarksPath != null)
            newLandmarksPath += (newLandmarksPath.endsWith("/")?"Old":"/Old");

        if (newLandmarksPath != null)
		{
			if (oldFavPathMmc != null) {
				restoreOldLmk(oldFavPathMmc, newLandmarksPath+"/"+EXTERNAL_FAVOURITES_DIR_NAME);
			}

			if (oldFavPathPhone != null) {
				restoreOldLmk(oldFavPathPhone, newLandmarksPath+"/"+INTERNAL_FAVOURITES_DIR_NAME);
			}

			// restoreRecents writes only into a folder that already exists, so Recent files land
			// here only if restoreOldLmk above created the matching External or Internal folder,
			// or it was already there.
			if (oldRecentPathMmc != null) {
				restoreRecents(oldRecentPathMmc, newLandmarksPath+"/"+EXTERNAL_FAVOURITES_DIR_NAME, true);
			}

			if (oldRecentPathPhone != null) {
				restoreRecents(oldRecentPathPhone, newLandmarksPath+"/"+INTERNAL_FAVOURITES_DIR_NAME, true);
			}

            // The moves above have already finished on this thread when the delete task starts,
            // and the task removes both old roots in full.
            if (deleteOriginalFolder) {
                AsyncDelete asyncDelete = new AsyncDelete(APP_OLD_RES_PATH_PHONE, APP_OLD_RES_PATH_MMC);
                asyncDelete.execute();
            }
		}

		if (oldFavPathMmc != null || oldFavPathPhone != null) {
            return newLandmarksPath;
        }
        else {
            return null;
        }
	}

	/**
	 * Creates newDir when it is missing, then moves the two fixed files out of oldDir; nothing
	 * happens when either path is null.
	 */
	private static void restoreOldLmk(String oldDir, String newDir) {
		if (oldDir != null && newDir != null) {
			String favourites = "Favourites.lmk";
			String history = "History.lmk";
			File directory = new File(newDir);
			File fSource, fDest;

			if (!directory.exists()) {
				directory.mkdirs();
			}
			

			// Each file is moved on its own, so a failure on Favourites.lmk, for example because it
			// is absent, does not stop History.lmk. Exceptions are swallowed.
			try {
				fSource = new File(oldDir, favourites);
				fDest = new File(directory, favourites);
				copyFile(fSource, fDest, true /* erase fSource */);
			} catch (IOException e) {
			}

			try {
				fSource = new File(oldDir, history);
				fDest = new File(directory, history);
				copyFile(fSource, fDest, true /* erase fSource */);
			} catch (IOException e) {
			}
		}
	}

    /**
     * Moves the files of one old Recent folder into the current Recent folder, preferring the
     * external old tree; when both old trees have one, the phone folder is left untouched.
     */
    private static void restoreOldResourceFileSync(String newResPathPhone, String newResPathMmc, String oldResPathPhone, String oldResPathMmc) {
        String oldRecentPathPhone, oldRecentPathMmc, newRecentPath, newRecentPathPhone, newRecentPathMmc;
        String recent = "Recent";
        String data = "Data";

        newRecentPathPhone = getDirPath(newResPathPhone, recent);
        newRecentPathMmc = getDirPath(newResPathMmc, recent);

        oldRecentPathPhone = getDirPath(oldResPathPhone, recent);
        oldRecentPathMmc = getDirPath(oldResPathMmc, recent);

        // When no Recent folder exists yet, one is built as <root>/Data/Recent under the external
        // root if known. Example: /sd/MAGICEARTH/ gives /sd/MAGICEARTH/Data/Recent.
        newRecentPath = newRecentPathMmc == null?newRecentPathPhone:newRecentPathMmc;

        if (newRecentPath == null) {
            newRecentPath = newResPathMmc == null?newResPathPhone:newResPathMmc;

            if (newRecentPath != null) {
                newRecentPath += (newRecentPath.endsWith(File.separator)?"":File.separator) + data + File.separator + recent;

                File fDir = new File(newRecentPath);
                if(!fDir.exists()) {
                    fDir.mkdirs();
                }
            }
        }

        if (oldRecentPathMmc != null && (new File(oldRecentPathMmc)).exists()) {
            restoreOldRecent(oldRecentPathMmc, newRecentPath, true /* true = erase the old Recent/ directory */);
        }
        else if (oldRecentPathPhone != null && (new File(oldRecentPathPhone)).exists()) {
            restoreOldRecent(oldRecentPathPhone, newRecentPath, true /* true = erase the old Recent/ directory */);
        }
    }

    /**
     * Copies or moves the top-level files of a subfolder named path, found anywhere under
     * oldResPathMmc, into newResPathMmc + path. newResPathMmc must end with a separator because
     * the two are concatenated; a null or empty argument makes the call do nothing.
     */
    private static void restoreOldResourceFileSync(String newResPathMmc, String oldResPathMmc, String path, boolean eraseSource) {
        if (newResPathMmc != null && newResPathMmc.length() > 0 && oldResPathMmc != null && oldResPathMmc.length() > 0 && path != null && path.length() > 0) {
            String oldPathMmc, newPathMmc;
            File fDir;

            newPathMmc = newResPathMmc + path;
            // getDirPath searches depth first, so a folder of that name deeper in the old tree may
            // be picked, while the destination is always directly below newResPathMmc.
            oldPathMmc = getDirPath(oldResPathMmc, path);

            R66Log.debug(AppUtils.class, "AppUtils.restoreOldResourceFileSync(): oldPathMmc = " + oldPathMmc + ", newPathMmc = " + newPathMmc);

            if (oldPathMmc != null && newPathMmc != null) {
                fDir = new File(newPathMmc);
                if(!fDir.exists()) {
                    // The destination is created even when the source then turns out not to exist.
                    fDir.mkdirs();
                }

                fDir = new File(oldPathMmc);
                if (fDir.exists()) {
                    restoreOldRecent(oldPathMmc, newPathMmc, eraseSource);
                }
            }
        }
    }

    /**
     * Returns false at once when no destination is known; otherwise it returns the result of
     * restoreRecents.
     */
    private static boolean restoreOldRecent(String srcDir, String newRecentPath, boolean eraseSource) {
        if (newRecentPath != null) {
            return restoreRecents(srcDir, newRecentPath, eraseSource);
        }
        else {
            return false;
        }
    }

	/**
	 * Copies each regular file from srcDir into destDir, skipping subfolders. Returns false when
	 * destDir does not exist or at the first failed file, and files handled before the failure
	 * stay moved; returns true when destDir exists, even if srcDir is missing or empty.
	 */
	private static boolean restoreRecents(String srcDir, String destDir, boolean eraseSource) {
		File fDirOld;
        boolean result = false;
        File file[];
        File dFile = new File(destDir);

        if (dFile.exists()) {
            fDirOld = new File(srcDir);

            if(fDirOld.exists()) {
                file = fDirOld.listFiles();
                if (fDirOld.isDirectory()) {
                    for (File aFile : file) {
                        if (!aFile.isDirectory()) {
                            try {
                                copyFile(aFile, new File(destDir, aFile.getName()), eraseSource);
                            } catch (IOException e) {
                                return result;
                            }
                        }
                    }
                }
            }

            result = true;
        }

        return result;
	}

	/**
	 * With eraseSource a rename is tried first, which moves the file without copying bytes when
	 * both paths are on one file system. When the rename fails, or eraseSource is false, the bytes
	 * are streamed in 1024-byte chunks. A missing source throws FileNotFoundException before any
	 * output is opened, and null arguments do nothing.
	 */
	private static void copyFile(File src, File dst, boolean eraseSource) throws IOException {
		if ( src != null && dst != null) {
			if (!eraseSource || !src.renameTo(dst)) {
                InputStream in = new FileInputStream(src);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(dst);
                    int read;
                    byte[] buffer = new byte[1024];

                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }

                    // Closing here and again in finally does no harm, because the close helpers
                    // catch their own errors; finally still covers a failed read or write.
                    in.close();
                    out.close();
                } finally {
                    closeInputStream(in);
                    closeOutputStream(out);
                }

                // The source is removed only after the copy finished without an exception, so a
                // failed copy keeps it.
                if (eraseSource) {
                    src.delete();
                }
            }
		}
	}

    /**
     * Returns the absolute path, without trailing separator, of the first directory named
     * targetDirName at or below resDir, searching depth first in listFiles order. Returns null
     * when resDir is null, empty or missing, or holds no match. Example: getDirPath of
     * /sd/MAGICEARTH/ and Recent can give /sd/MAGICEARTH/Data/Recent.
     */
    private static String getDirPath(String resDir, String targetDirName) {
        String dirPath = null;

        if (resDir != null && resDir.length() != 0) {
            File file = new File(resDir);

            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    // A match on resDir itself is returned, so passing a folder already named
                    // targetDirName gives that folder back.
                    if (file.getName().equals(targetDirName)) {
                        return file.getAbsolutePath();
                    }
                    else {
                        File[] files = file.listFiles();
                        for (File aFile : files) {
                            String ret = getDirPath(aFile.getAbsolutePath(), targetDirName);
                            if (ret != null && !ret.equals("")) {
                                dirPath = ret;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return dirPath;
    }

    /**
     * Scales a drawable resource to exactly w by h pixels, changing its aspect ratio when needed.
     * Example: a 100x50 bitmap asked for 50x50 gets scale factors 0.5 and 1.0, and the filtered
     * createBitmap smooths the result.
     */
    public static Drawable resizeImage(Context ctx, int drawResId, int w, int h)
    {
        // load the origial Bitmap
        Bitmap bitmapOrg = BitmapFactory.decodeResource(ctx.getResources(), drawResId);

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

        // make a Drawable from Bitmap to allow to set the Bitmap
        // to the ImageView, ImageButton or what ever
        return new BitmapDrawable(resizedBitmap);

    }

	public static void showToastShort(Context ctx, int resId) {
		showToastShort(ctx, resId, false);
	}

	public static void showToastShort(Context ctx, String str) {
		showToastShort(ctx, str, false);
	}

	/**
	 * With top the toast sits centred at the top of the screen; otherwise the system default
	 * position is kept.
	 */
	private static void showToastShort(Context ctx, String str, boolean top) {
		Toast toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
		if (top) {
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		toast.show();
	}

	public static void showToastShort(Context ctx, int resId, boolean top) {
        Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
		if (top) {
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		toast.show();
	}
	
	public static void showMessage(Context context, int textId, int titleId) {
		showMessage(context, textId, titleId, false);
	}

	public static void showMessage(final Context context, int textId, int titleId, final boolean closeTheActivity) {
		showMessage(context, textId, titleId, closeTheActivity, false);
	}

	/**
	 * A titleId of -1 means no title. With closeTheActivity, cancelling the dialog, or pressing OK
	 * when setOkButton is true, finishes context, which must then be an Activity because it is
	 * cast.
	 */
	public static void showMessage(final Context context, final int textId, final int titleId, final boolean closeTheActivity, boolean setOkButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(UIUtils.getLargeResizedText(textId))
				.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (closeTheActivity) {
                            ((Activity)context).finish();
						}
					}
				});
		if (titleId != -1) {
			builder.setTitle(titleId);
		}
        if (setOkButton) {
            builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (closeTheActivity) {
                        ((Activity)context).finish();
                    }
                }
            });
        }
		builder.create().show();
	}
	
	/**
	 * Like the resource variant but with a ready-made message and no OK button, so only cancelling
	 * can finish the activity.
	 */
	public static void showMessage(final Context context, String errorMsg, int titleId,
			final boolean closeTheActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(UIUtils.getLargeResizedText(errorMsg))
                .setOnCancelListener(new OnCancelListener() {
                    @Override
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

	/**
	 * Maps the engine code through R66Error.fromInt; an unknown code gives a null error, which the
	 * next overload turns into the general error text.
	 */
	public static Dialog createErrorDlg(Context ctx, int errCode, OnCancelListener  cancelListener, DialogInterface.OnClickListener onClickListener)
	{
		R66Error error = R66Error.fromInt(errCode);
		return createErrorDlg(ctx, error, cancelListener, onClickListener);
	}

	public static Dialog createErrorDlg(Context ctx, R66Error error, OnCancelListener  cancelListener, DialogInterface.OnClickListener onClickListener)
	{
		String errMsg = ctx.getString(error == null ? R.string.eStrErrMsgKGeneral : error.description);
		return createErrorDlg(ctx, errMsg, cancelListener, onClickListener);
	}

	/**
	 * The single OK button is the negative button and reports to onClickListener, while back-press
	 * cancelling goes to cancelListener. The dialog is returned without being shown.
	 */
	public static Dialog createErrorDlg(Context ctx, String errMsg, OnCancelListener  cancelListener, DialogInterface.OnClickListener onClickListener)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
		dialogBuilder.setMessage(UIUtils.getLargeResizedText(errMsg));
		dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrOk), onClickListener);
		dialogBuilder.setOnCancelListener(cancelListener);
		return dialogBuilder.create();
	}

	public static void showError(Context context, int errCode, final boolean closeTheActivity)
	{
		R66Error error = R66Error.fromInt(errCode);
		showError(context, error, closeTheActivity);
	}

	public static boolean isNetworkingError(int errCode)
	{
		final R66Error err = R66Error.fromInt(errCode);
		return isNetworkingError(err);
	}

	/**
	 * Groups the ten connection, send, receive, resolve, resume, timeout and failure codes that
	 * showError answers with the network settings dialog. equals is called on the constants, so a
	 * null error gives false.
	 */
	public static boolean isNetworkingError(final R66Error error)
	{
        return R66Error.KNoConnection.equals(error) || R66Error.KConnection.equals(error) || R66Error.KConnectionRequired.equals(error) || R66Error.KSendFailed.equals(error) || R66Error.KRecvFailed.equals(error) ||
                R66Error.KNetworkCouldntResolveHost.equals(error) || R66Error.KNetworkCouldntResolveProxy.equals(error) || R66Error.KNetworkCouldntResume.equals(error) || R66Error.KNetworkTimeout.equals(error) || R66Error.KNetworkFailed.equals(error);
	}

	/**
	 * Networking errors get the Settings/Cancel dialog; any other error gets a single OK button.
	 * With closeTheActivity, both paths finish the context, cast to Activity.
	 */
	public static void showError(final Context context, R66Error error, final boolean closeTheActivity)
	{
		if (isNetworkingError(error))
		{
            final Dialog dlg = createNetworkErrorDialog(context, closeTheActivity);
            dlg.show();
        } else {
            OnCancelListener cancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (closeTheActivity) {
                        ((Activity) context).finish();
                    }
                }
            };
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (closeTheActivity) {
                        ((Activity) context).finish();
                    }
                }
            };

            Dialog dlg = createErrorDlg(context, error, cancelListener, clickListener);
            dlg.show();
        }
	}

	public static void showOkCancelDialog(Context context, int resId, DialogInterface.OnClickListener listener) {
		showPositiveNegativeDialog(context, resId, R.string.eStrOk, R.string.eStrCancel, listener);
	}

	public static void showOkCancelDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		Resources r = context.getResources();

		showPositiveNegativeDialog(context, msg, r.getString(R.string.eStrOk), r.getString(R.string.eStrCancel), listener);
	}

    public static void showYesNoDialog(Context context, int resId, DialogInterface.OnClickListener listener) {
        showPositiveNegativeDialog(context, resId, R.string.eStrYes, R.string.eStrNo, listener);
    }

    public static Dialog createYesNoDialog(Context context, int resId, DialogInterface.OnClickListener listener) {
        return createPositiveNegativeDialog(context, resId, R.string.eStrYes, R.string.eStrNo, listener);
    }

    public static void showYesNoDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
		Resources r = context.getResources();

		showPositiveNegativeDialog(context, msg, r.getString(R.string.eStrYes), r.getString(R.string.eStrNo), listener);
	}

	/**
	 * Every positive/negative dialog here cannot be cancelled and sends both buttons to one
	 * listener, which tells them apart by the which argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static AlertDialog showPositiveNegativeDialog(Context context, int mesageId, int positiveBtnTextId, int negativeBtnTextId, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = createPositiveNegativeDialog(context, mesageId, positiveBtnTextId, negativeBtnTextId, listener);
		alertDialog.show();

        return alertDialog;
	}

    public static AlertDialog createPositiveNegativeDialog(Context context, int mesageId, int positiveBtnTextId, int negativeBtnTextId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(UIUtils.getLargeResizedText(mesageId));
        dialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(positiveBtnTextId), listener);
        dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(negativeBtnTextId), listener);
        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }

    public static AlertDialog createPositiveNegativeDialog(Context context, String message, String positiveBtnText, String negativeBtnText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(UIUtils.getLargeResizedText(message));
        dialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(positiveBtnText), listener);
        dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(negativeBtnText), listener);
        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }

    public static Dialog createNetworkErrorDialog(Context ctx)
	{
        return createNetworkErrorDialog(ctx, false);
	}

    /**
     * The positive button, labelled Settings, opens the system wireless settings. Either button
     * then finishes ctx when closeTheActivity is set and ctx is an Activity. Since the dialog
     * cannot be cancelled, a button press is the only way out.
     */
    public static Dialog createNetworkErrorDialog(final Context ctx, final boolean closeTheActivity) {
        OnClickListener clickListener = new
            OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int button) {
                    if (button == AlertDialog.BUTTON_POSITIVE) {
                        Intent wifiSettingsIntent = NetworkingManager.getSystemWirelessSettingsIntent();
                        ctx.startActivity(wifiSettingsIntent);
                    }

                    if (closeTheActivity && ctx instanceof Activity) {
                        ((Activity)ctx).finish();
                    }
                }
            };

        return createPositiveNegativeDialog(ctx, AppUtils.getEngineMessage(ctx, R66Error.KNoConnection.intValue, null),
                ctx.getString(R.string.eStrSettings), ctx.getString(R.string.eStrCancel), clickListener);
    }

    /**
     * Unlike the resource-id variant, this one shows the dialog itself and returns nothing.
     */
    public static void showPositiveNegativeDialog(Context context, String message, String positiveBtnText, String negativeBtnText, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage(UIUtils.getLargeResizedText(message));
		dialogBuilder.setPositiveButton(UIUtils.getXLargeResizedText(positiveBtnText), listener);
		dialogBuilder.setNegativeButton(UIUtils.getXLargeResizedText(negativeBtnText), listener);
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}

	public static void showStatusBarNotification(Context ctx, int notificationId, int iconResId, int tickerTextResId, long time, int flags, int notificationTitleResId, int notificationTextResId, PendingIntent pendingIntent)
	{
        AppUtils.showStatusBarNotification(ctx, notificationId, iconResId, ctx.getString(tickerTextResId), time, flags, ctx.getString(notificationTitleResId), ctx.getString(notificationTextResId), pendingIntent);
	}

	/**
	 * Uses the legacy Notification constructor and setLatestEventInfo. flags replaces the whole
	 * flags field, and notificationId is what cancelStatusBarNotification later needs to remove
	 * it.
	 */
	public static void showStatusBarNotification(Context ctx, int notificationId, int iconResId, String tickerText, long time, int flags, String notificationTitle, String notificationText, PendingIntent pendingIntent)
	{
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(iconResId, tickerText, time);
		notification.flags  = flags;
		notification.setLatestEventInfo(ctx, notificationTitle, notificationText, pendingIntent);
		nm.notify(notificationId, notification);
	}

	public static void cancelStatusBarNotification(Context ctx, int notificationId)
	{
		NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		nm.cancel(notificationId);
	}

	/**
	 * Lists the entries of folderPath as names or absolute paths, optionally only those whose
	 * names end with extension; the suffix check is case-sensitive and lets matching subfolders
	 * through. Returns an empty array when folderPath is not a directory or nothing matches.
	 */
	public static String[] getListOfFiles(String folderPath, final String extension, boolean bAbsolutePath, boolean bAlphabetically)
	{
		File folder = new File(folderPath);
		String[] names;
		
		if (folder.isDirectory())
		{
			File[] filesList;

   			if (extension != null && extension.length() != 0)
   			{
				filesList = folder.listFiles(new FilenameFilter() {
									  public boolean accept(File dir, String name) {
										  return name.endsWith(extension);
									  }
								  });
			}
			else
			{
				filesList = folder.listFiles();
			}
			
			if (filesList != null && filesList.length > 0)
			{
				names = new String[filesList.length];
				String tmp;
				
				for (int i = 0; i < filesList.length; i++)
				{
					// Sorting is an insertion sort done while filling: each new name goes before
					// the first earlier name that compares greater, ignoring case, after the rest
					// shift one slot right. Example: for entries b then a, names becomes [b], then
					// a moves b to slot 1 and takes slot 0.
					if (bAlphabetically)
					{
						if (bAbsolutePath)
						{
							tmp = filesList[i].getAbsolutePath();
						}
						else
						{
							tmp = filesList[i].getName();
						}

						for (int j = 0; j < i; ++j)
						{
							if (tmp.compareToIgnoreCase(names[j]) < 0)
							{
								System.arraycopy(names, j, names, j + 1, i - j);
								names[j] = tmp;
								tmp = null;
								break;
							}
						}

						// tmp is null when it was already inserted; otherwise it is the greatest
						// name so far and goes at the end.
						if (tmp != null)
						{
							names[i] = tmp;
						}
					}
					else if (bAbsolutePath)
					{
						names[i] = filesList[i].getAbsolutePath();
					}
					else
					{
						names[i] = filesList[i].getName();
					}
				}

				return names;
			}
		}
		
		names = new String[0];
		
		return names;
	}

	public static boolean isFileOnDisk(String pathName)
	{
		File file = new File(pathName);

		return file.exists();
	}

	/**
	 * A directory counts as usable only when it exists and is both readable and writable.
	 */
	public static final boolean isValidDriveDir(File drivePath)
	{
		return drivePath != null &&
               drivePath.exists() &&
               drivePath.isDirectory() &&
               drivePath.canRead() &&
               drivePath.canWrite();
	}

    /**
     * Recognises a resource tree by the file MAGICEARTH/Data/Res/Icon.db below drivePath.
     */
    public static final boolean isResourcesDir(File drivePath)
    {
        File f = new File(drivePath, RESOURCES_DIR_NAME + File.separator + "Data" + File.separator + "Res" + File.separator + "Icon.db");

        return (f.exists() && f.isFile());
    }

    public static boolean onlineApp() {
        return true;
    }

	public static final File getApplicationNativeLibraryDirectory(Context ctx)
	{
		return ctx.getDir("libs", Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the external files directory is unavailable; otherwise the given name is
	 * appended after a separator.
	 */
	public static final String getApplicationPublicFilesAbsolutePath(String publicFilesAbsolutePath) {
		return R66Application.getInstance().getExternalFilesDir(null) != null ? 
		(R66Application.getInstance().getExternalFilesDir(null).getAbsolutePath().concat(File.separator + publicFilesAbsolutePath)) : null;
	}
	
	public static final String getApplicationPrivateFilesAbsolutePath(String privateFilesAbsolutePath) {
		return R66Application.getInstance().getFilesDir().getAbsolutePath().concat(File.separator + privateFilesAbsolutePath);
	}

	/**
	 * Truncates, without rounding, the text form of value to val_precision digits after the
	 * decimal mark. The loop finds the first point or comma, and one extra char is kept for the
	 * mark itself. Example: 3.14159f with precision 2 gives i 1, a precision of 3 and 3.14;
	 * precision 0 gives 3. A text shorter than that is returned whole.
	 */
	public static final StringBuffer format(float value, int val_precision) {
	   StringBuffer strbufVal = new StringBuffer();
	   StringBuffer strbufResult = new StringBuffer();
	    
	   strbufVal.append(value);
	    
	   int i = 0;
	   for(i = 0;
	            (i < strbufVal.length()) &&
	            strbufVal.charAt(i) != '.' &&
	            strbufVal.charAt(i) != ',';
	            ++i) {
	    }
	    
	   if(val_precision > 0) {
	        val_precision++;
	   }
	    
	    if(strbufVal.length() > (i + val_precision)) {
	        strbufResult.append(strbufVal.subSequence(0, i + val_precision));
	    } else {
	        strbufResult = strbufVal;
	    }

	    return strbufResult;
	}
	
	/**
	 * Also truncates, then drops trailing zeros and a trailing point; it relies on the point that
	 * String.valueOf puts in the text of a finite float. Example: 3.0f with precision 1 gives 3,
	 * and 2.5f with precision 2 gives 2.5 because lastPosition is clamped to the last char.
	 */
	public static final String round(float f, int precision){
        String strFloat = String.valueOf(f);
        int firstPosition = strFloat.indexOf('.');
        int lastPosition = firstPosition + precision;
        
        lastPosition = (lastPosition >= strFloat.length()) ? strFloat.length() - 1 : lastPosition; 
        
        // The lastPosition > firstPosition - 1 bound stops zeros before the point from being
        // stripped. Example: 10.0 with precision 0 drops the point and stops at 10.
        while ((strFloat.charAt(lastPosition) == '0' && lastPosition > (firstPosition - 1)) || strFloat.charAt(lastPosition) == '.') {
            lastPosition--;
        }
        
        return strFloat.substring(0, lastPosition+1);
    }

	/**
	 * Opens the dialer prefilled with the cleaned number through ACTION_DIAL, so the user still
	 * confirms the call, and the result returns with RESULT_CALL. Returns false and starts nothing
	 * when the number is null, empty, or empty after cleaning.
	 */
	public static final boolean makePhoneCall(String phoneNumber, Activity context, int viewType) {
		boolean ok = true;
		if (phoneNumber == null || phoneNumber.isEmpty())
			ok = false;
		
		if (ok)  {
			String number = parsePhoneNumber(phoneNumber);
			if (number == null || number.isEmpty())
				ok = false;
			else {
				String phoneNumString = "tel:" + number;
					
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(phoneNumString));
				context.startActivityForResult(intent, RESULT_CALL);
			}
		}
		
		return ok;
	}
	
	/**
	 * Removes every (0) group first, then any other parentheses and hyphens, while spaces and
	 * other characters stay. Example: (123)456-7890 gives 1234567890, and 123 456-7890 gives 123
	 * 4567890.
	 */
	public static final String parsePhoneNumber(String phoneNumber) {
		//Phone number Pattern 
		//ie. 1234567890
		//    123 456-7890
		//    123-456-7890
		//    (123)456-7890
		//    (123)(456)-(7890)
		//    (123)(456)(7890)
		String regEx = "\\(0\\)|[()-]";
		return phoneNumber.replaceAll(regEx, "");
	}

	/**
	 * Without a connection this shows the network error dialog and leaves the activity open.
	 * Otherwise the user picks a browser from a chooser, and the result returns with
	 * RESULT_OPEN_WEBSITE.
	 */
	public static final void openWebPage(Activity context, String url) {
		if (!NetworkingManager.getInstance().isConnected())
			AppUtils.showError(context, R66Error.KNoConnection, false);
		else {
			String httpUrl = formatWebAddress(url);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(httpUrl));
			
	        intent = Intent.createChooser(intent, context.getResources().getString(R.string.eStrSelect));
	        
			context.startActivityForResult(intent, RESULT_OPEN_WEBSITE);
		}
	}
	
	public static final String formatWebAddress(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			return "http://" + url;
		
		return url;
	}
	
	public static final void showNotImplemented(Context context) {
		Toast.makeText(context, R.string.eStrNotAvailable, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Uses the coarsest unit present: hours with minutes, else minutes, else seconds, through the
	 * localized format strings. Example: 3725 gives seconds 5, minutes 2 and hours 1, so the hour
	 * format gets 1 and 2 and the seconds are dropped.
	 */
	public static String formatTime(Resources res, int timeInSeconds)
	{
		int seconds = (int)(timeInSeconds % 60);
		int time = timeInSeconds / 60;
		int minutes = (int)(time % 60);
		int hours = (int)(time / 60);

        if (hours > 0) {
            return String.format(res.getText(R.string.eStrTempTimeFormatHour).toString(), hours, minutes);
        } else {
            if (minutes > 0) {
                return String.format(res.getString(R.string.eStrTempTimeFormatMin), minutes);
            } else {
                return String.format(res.getString(R.string.eStrTempTimeFormatSec), seconds);
            }
        }
	}

	/**
	 * Example: 3725 seconds gives 01:02; leftover seconds are dropped, not rounded.
	 */
	public static String formatTimeNoSecs(int timeInSeconds)
	{
		int time = timeInSeconds / 60;
		int minutes = (int)(time % 60);
		int hours = (int)(time / 60);

		return String.format("%02d:%02d", hours, minutes);
	}

    /**
     * A message or title of -1 leaves that part unset; the spinner dialog is returned without
     * being shown.
     */
    public static final ProgressDialog createProgressDialog(Context context, int message, int title, boolean isCancelable)
    {
        ProgressDialog progressDialog = new ProgressDialog(context);

        if (message != -1)
        {
            progressDialog.setMessage(UIUtils.getLargeResizedText(context.getText(message).toString()));
        }

        if (title != -1)
        {
            progressDialog.setTitle(UIUtils.getLargeResizedText(context.getText(title).toString()));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(isCancelable);
        return progressDialog;
    }

	/**
	 * ProgressDialog.show gets indeterminate and cancelable both true, and the listener is
	 * attached after the dialog is already showing.
	 */
	public static final ProgressDialog showProgressDialog(Context context, String title, String dialogString, DialogInterface.OnCancelListener onCancelListener) {
        ProgressDialog dialog = ProgressDialog.show(context, UIUtils.getLargeResizedText(title), UIUtils.getLargeResizedText(dialogString), true, true);
        dialog.setOnCancelListener(onCancelListener);

        return dialog;
	}

	/**
	 * Deletes a tree without recursion. The folder on top of the stack has its files deleted and
	 * its subfolders pushed, and it is popped and deleted only on a visit that finds no
	 * subfolders. Example: for root with subfolder s, root pushes s, s is emptied and deleted,
	 * then root is visited again with nothing left and goes too.
	 */
	public static final void deleteDirectory(String file) {
		File root = new File(file);
		if (root.exists() && root.isDirectory()) {
			File dir;
			Stack<File> stack = new Stack<File>();
			stack.push(root);
			while (!stack.isEmpty()) {
				dir = stack.peek();
				boolean canDelete = true;
				
				for (File f : dir.listFiles()) {
					if (f.isDirectory()) {
						stack.push(f);
						canDelete = false;
					} else {
						f.delete();
					}
				}
				
				if (canDelete) {
					stack.pop();
					dir.delete();
				}
			}
		}	
	}

	public static final void startSearch(Activity activity) {
	}

	/**
	 * A non-null errMsg is returned unchanged. Otherwise a known code maps to its R66Error text,
	 * an unknown code maps to the general error text, and KNoError logs an error and returns null.
	 */
	public static final String getEngineMessage(Context context, int errCode, String errMsg)
	{
		if (errMsg == null)
		{
			R66Error err = R66Error.fromInt(errCode);
			if (err != null)
			{
				if (err == R66Error.KNoError) {
					R66Log.error(AppUtils.class, "", new RuntimeException("Error! You tried to obtain an error message from KNoError. You must review your code!"));
					errMsg = null;
				}
				else {
					errMsg = context.getString(err.description);
				}
			}
			else
			{
				errMsg = context.getString(R66Error.KGeneral.description);
			}
		}

		return errMsg;
	}

	/**
	 * Appends each char code in hex without padding, so codes below 0x10 give one digit and codes
	 * above 0xFF give three or four.
	 */
	public static final String stringToHexadecimal(String name) {
	   char [] chars = name.toCharArray();
	   StringBuilder sb = new StringBuilder();

	   for(int i=0; i<chars.length; i++) {
		  sb.append(Integer.toHexString((int)chars[i]));
	   }
	   return sb.toString();
	}
	
	/**
	 * Reads the text as two-digit hex pairs, one char per pair. Example: 4142 gives the chars with
	 * codes 0x41 and 0x42. Odd-length or empty input returns STRING_EMPTY, and a pair that is not
	 * hex throws NumberFormatException.
	 */
	public static final String hexadecimalToString(String hexString){
		int length = hexString.length();
		String newString = STRING_EMPTY;
		StringBuilder stringBuilder;
		if (length % 2 == 0 && length >= 2) {
			stringBuilder = new StringBuilder();
			for (int position = 0; position < length - 1; position += 2) {
				int intValue = Integer.parseInt(hexString.substring(position, position + 2), 16);
				stringBuilder.append((char) intValue);
			}
			newString = stringBuilder.toString();
		}
		return newString;
	}
	
	/**
	 * Scans every installed application for an exact package-name match.
	 */
	public static final boolean isApplicationInstalled(Context ctx, String applicationName) {
		boolean ret = false;
		PackageManager pckManager = ctx.getPackageManager();
		List<ApplicationInfo> applications = pckManager.getInstalledApplications(0);
		
		for (ApplicationInfo application: applications) {
			if (application.packageName.equals(applicationName)) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public static void closeInputStream(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Byte copy through buffered streams that never deletes the source. Returns false when either
	 * file cannot be opened or a read or write fails, and closes whichever streams were opened in
	 * every case.
	 */
	public static boolean copyFile(String srcPath, String dstPath) {
		boolean result = true;

		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(srcPath));
		} catch (FileNotFoundException e1) {
			result = false;
			e1.printStackTrace();	
		}
		if (in == null)
			return false;
		
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(dstPath));
		} catch (FileNotFoundException e1) {
			result = false;
			e1.printStackTrace();
		}
		
		if (out != null && in != null) {
			byte[] buffer = new byte[1024];
			int bytesRead;
			try {
				while ((bytesRead = in.read(buffer)) > 0) {
					out.write(buffer, 0, bytesRead);
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		
			closeInputStream(in);
			closeOutputStream(out);
		} else {
			closeInputStream(in);
			closeOutputStream(out);
			result = false;
		}			
		
		return result;
	}
	
	public static InputFilter[] limitNumberOfCharacters(int maxLength) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		return filterArray;
	}
	
	/**
	 * Any active network counts, whether or not it is fully connected at this moment.
	 */
	public static boolean isConnectionAvailable() {
        final ConnectivityManager conManager = (ConnectivityManager) R66Application.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = conManager.getActiveNetworkInfo();
        
        if (netInfo != null) {
            return true;
        } 
        
        return false;
    }

	public static String ltrim(String source) {
		return source.replaceAll("^\\s+", "");
	}

	public static String rtrim(String source) {
		return source.replaceAll("\\s+$", "");
	}

	/**
	 * Collapses runs of two or more whitespace chars that sit between word characters into one
	 * space. Example: a followed by three spaces and b becomes a b; a single tab stays, and a run
	 * next to punctuation is kept because each \b needs a word char on its far side.
	 */
	public static String itrim(String source) {
		return source.replaceAll("\\b\\s{2,}\\b", " ");
	}

	/**
	 * Trims the right end, then the left, then collapses the inner runs.
	 */
	public static String trim(String source) {
		return itrim(ltrim(rtrim(source)));
	}

	/**
	 * Compares three-letter ISO codes without regard to case; a null argument matches anything,
	 * and both null returns null. Returns the first match in Locale.getAvailableLocales order, or
	 * null.
	 */
	public static final Locale getMatchingLocale(String language, String country) {
		Locale matchingLocale = null;
		
		if (language != null || country != null) {
			Locale[] localeList = Locale.getAvailableLocales();
				
			for (Locale currentLocale : localeList) {
				if ((language == null || language.equalsIgnoreCase(currentLocale.getISO3Language())) &&
					(country == null  || country.equalsIgnoreCase(currentLocale.getISO3Country()))) {
					matchingLocale = currentLocale;
					break;
				}
			}
		}
		
		return matchingLocale;
	}
	
	/**
	 * Same matching, but collects every match; an empty result is returned as null, not as an
	 * empty list.
	 */
	public static final List<Locale> getMatchingLocales(String language, String country) {
		List<Locale> matchingLocales = null;
		
		if (language != null || country != null) {
			matchingLocales = new ArrayList<Locale>();
			Locale[] localeList = Locale.getAvailableLocales();
			
			for (Locale currentLocale : localeList) {
				if ((language == null || language.equalsIgnoreCase(currentLocale.getISO3Language())) &&
					(country == null  || country.equalsIgnoreCase(currentLocale.getISO3Country()))) {
					matchingLocales.add(currentLocale);
				}
			}
			
			if (matchingLocales.size() <= 0) {
				matchingLocales = null;
			}
		}
		
		return matchingLocales;
	}

	/**
	 * Writes each byte as two lower-case hex digits. The & 0x0F after >>> 4 removes the sign bits
	 * a negative byte gains when widened: 0xA3, read as -93, gives a and then 3.
	 */
	public static String convertToHex(byte[] data) {
		final String digits = "0123456789abcdef";
		StringBuilder buf = new StringBuilder();
		int i;
		int firstHalf;
		int secondHalf;
		
		for (i=0; i<data.length; i++) {
			firstHalf = (data[i] >>> 4) & 0x0F;
			secondHalf = data[i] & 0x0F;
			buf.append(digits.charAt(firstHalf));
			buf.append(digits.charAt(secondHalf));
		}
		
		return buf.toString();
	}

	/**
	 * ISO-8859-1 encodes each char as one byte, so text.length() is the byte count passed to
	 * update, and chars it cannot encode become ?. The 20-byte digest comes back as 40 hex digits.
	 */
	public static String SHA1(String text) 
			throws NoSuchAlgorithmException, UnsupportedEncodingException  {

		MessageDigest md;
	    md = MessageDigest.getInstance("SHA-1");
	    md.update(text.getBytes("iso-8859-1"), 0, text.length());
	    byte[] sha1hash = md.digest();
	    return convertToHex(sha1hash);
	}
	
	/**
	 * Returns 0 when the SHA1PRNG algorithm is missing; the error is logged, not thrown.
	 */
	public static final long generateNonce() {
		long nonce = 0x0;
		
		try {			
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			
			nonce = random.nextLong();
		} catch(NoSuchAlgorithmException noAlgorithmException) {
			R66Log.error(AppUtils.class, "", noAlgorithmException);
		}
		
		return nonce;
	}

	/**
	 * On the UI handler's looper thread r runs at once and finishes before this returns; from any
	 * other thread it is queued and runs later.
	 */
	public static void runOnUIThread(Runnable r)
	{
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        if(Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
            r.run();
        }
        else {
            uiHandler.post(r);
        }
	}

    /**
     * Always queued, even on the UI thread; delay is in milliseconds, and a null runnable is
     * ignored.
     */
    public static void runDelayedOnUIThread(Runnable r, int delay) {
        if (r != null) {
            Handler uiHandler = R66Application.getInstance().getUIHandler();
            uiHandler.postDelayed(r, delay);
        }
    }

    /**
     * Removes only pending posts of this same Runnable object, so callers must keep the reference
     * they posted.
     */
    public static void removeTaskFromUIThread(Runnable r) {
        if (r != null) {
            Handler uiHandler = R66Application.getInstance().getUIHandler();
            uiHandler.removeCallbacks(r);
        }
    }

    /**
     * Same rule for the engine handler: inline on its thread, queued from any other.
     */
    public static void runOnEngineThread(Runnable r) {
        if (Thread.currentThread().getId() == R66Application.getInstance().getEngineHandler().getThreadId()) {
            r.run();
        } else {
            R66Application.getInstance().getEngineHandler().post(r);
        }
    }

    /*
     *
     * Share
     *
     */

    public static boolean sendLandmark(Activity topActivity, String lmkAux) {

        // Shares lmkAux as plain text, with a subject from Native, through a system chooser.
        // Returns false without starting anything when the activity or the text is missing.
        if (topActivity == null || lmkAux == null || lmkAux.isEmpty()) {
            return false;
        }

        final String msgSubject = Native.getEmailSubject("EE8174A", 2);
        final String msgBody = lmkAux != null ? lmkAux : "";
        final Intent sendIntent = AppUtils.getSendTextIntent(msgSubject, msgBody);

        if (sendIntent == null)
        {
            return false;
        }

        final Intent chooserIntent = Intent.createChooser(sendIntent, topActivity.getText(R.string.eStrSelect));
        topActivity.startActivity(chooserIntent);

        return true;
    }

    public static void shareThisApp(Activity topActivity, String subject, String body) {

        // The store page link for this package is appended to body before the custom chooser is
        // shown.
        if (topActivity != null) {
            String message = body + " http://play.google.com/store/apps/details?id=" + topActivity.getPackageName();

            ShareHelper shareHelper = new ShareHelper(topActivity, subject, message);

            shareHelper.share();
        }
    }

    //
    // AppUtils::shareLocation
    //
    public static void shareLocation(Activity topActivity, String subject, String body) {

        // Shares subject and body unchanged through the same filtered chooser.
        if(topActivity != null) {
            ShareHelper shareHelper = new ShareHelper(topActivity, subject, body);
            shareHelper.share();
        }
    }

    private static Intent getSendTextIntent(String subject, String message) {
        Intent sendTextIntent = new Intent(Intent.ACTION_SEND);
        sendTextIntent.setType("text/plain");
        sendTextIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendTextIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendTextIntent;
    }

    /**
     * Carries the message in the sms_body extra and sets exit_on_sent so the messaging app closes
     * after sending.
     */
    private static Intent getSendSmsIntent(String message) {
        Intent sendSmsIntent = new Intent(Intent.ACTION_VIEW, Constants.Uris.SMS);
        sendSmsIntent.setType("vnd.android-dir/mms-sms");
        sendSmsIntent.putExtra("sms_body", message);
        sendSmsIntent.putExtra("exit_on_sent", true);
        return sendSmsIntent;
    }

    /**
     * Holds the share content and draws its own chooser from the text-sharing activities on the
     * device, so some entries can be left out.
     */
    static class ShareHelper {
        Context context;
        String subject;
        String body;
        public ShareHelper(Context context, String subject, String body) {
            this.context = context;
            this.subject = subject;
            this.body = body;
        }

        public void share() {

            final Intent sendIntent = new Intent(Intent.ACTION_SEND);

            sendIntent.setType("text/plain");

            final PackageManager pkManager = context.getPackageManager();

            // Only activities that accept plain-text ACTION_SEND are listed; the query intent
            // carries no content.
            List<ResolveInfo> activities = pkManager.queryIntentActivities(sendIntent, 0);

            List<ResolveInfo> toRemove = new ArrayList<ResolveInfo>();
            String name;
            // REMOVAL FILTERS
            int nGoogleAccounts = GetAccountsCount("com.google");
            // Five activity class names are always dropped; a sixth is dropped only when
            // GetAccountsCount finds no account of type com.google.
            for(ResolveInfo ri : activities) {
                if ( ri != null && ri.activityInfo != null && ri.activityInfo.name != null ) {
                    name = ri.activityInfo.name;
                    R66Log.debug(AppUtils.class, "AppUtils.share(): name = " + name);
                    // remove Tencent -> WeChat
                    if (name.equals("com.tencent.mm.ui.tools.AddFavoriteUI")) {
                        toRemove.add(ri);
                        // remove Google Drive - Docs
                    } else if (name.equals("com.google.android.apps.docs.app.SendTextToClipboardActivity")) {
                        toRemove.add(ri);
                        // remove Twitter "Add dm
                    } else if (name.equals("com.twitter.android.DMActivity")) {
                        toRemove.add(ri);
                        // remove ES File Manager
                    } else if (name.equals("com.estrongs.android.pop.app.ESFileSharingActivity")) {
                        toRemove.add(ri);
                        // remove ES Filemanager Save to ES client
                    } else if (name.equals("com.estrongs.android.pop.app.SaveToESActivity")) {
                        toRemove.add(ri);
                        // remove Google Drive - Google Drive App
                    } else if ((nGoogleAccounts == 0) && name.equals("com.google.android.apps.docs.shareitem.UploadSharedItemActivity")) {
                        toRemove.add(ri);
                    }
                }
            }

            R66Log.debug(AppUtils.class, "AppUtils.share(): toRemove.size() = " + toRemove.size());
            activities.removeAll(toRemove);

            // build the dialog and show it
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getText(R.string.eStrSelect).toString());

            // context must be an Activity here, because the adapter inflates rows through it.
            final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity)context,R.layout.basic_list_view,activities.toArray());

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The chosen package name decides the path. When it contains the checked text,
                    // a CSocialNetworkListener with subject, body, a logo link and the store link
                    // is registered with Native, and the top activity asks for ESNTFacebook
                    // confirmation on the UI thread; otherwise the chosen activity is started
                    // directly.
                    final ResolveInfo info = (ResolveInfo)adapter.getItem(which);
                    if(info.activityInfo.packageName.contains("facebook")) {
                        R66Log.debug(this, "ShareHelper.share(): facebook was picked");
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                if (Native.getTopActivity() != null) {
                                    final String imgURL = "http://www.vendor.example/images/logo.png";
                                    final String s = context != null ? "http://play.google.com/store/apps/details?id=" +
                                            context.getPackageName() : "www.vendor.example";
                                    Native.addSocialNetworkListener(new CSocialNetworkListener(subject,body,imgURL,s));
                                    ((R66ActionBarActivity) Native.getTopActivity()).requestSocialNetworkConfirmation(SocialNetworkType.ESNTFacebook, false);
                                }
                            }
                        };
                        runOnUIThread(r);
                    }
                    else {

                        // reload the intent and start the activity to do the work
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // An explicit intent to the chosen activity, with subject and body added,
                        // since the query intent carried none.
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.this.subject);
                        intent.putExtra(Intent.EXTRA_TEXT, ShareHelper.this.body);
                        ((Activity)(ShareHelper.this.context)).startActivity(intent);
                    }
                }
            });

            // show the dialog
            builder.create().show();
        }
    }
    /*
     *
     * Helper Classes
     *
    */

    static class ShareIntentListAdapter extends ArrayAdapter {

        Activity context;
        Object []items;
        int layoutId;
        public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
            super(context, layoutId, items);
            this.context = context;
            this.items = items;
            this.layoutId = layoutId;
        }

        /**
         * Inflates a new row on every call without reusing convertView, then fills text1 with the
         * owning application's label and logo with its icon, so two activities from one app show
         * the same label.
         */
        @Override
        public View getView(int pos,View convertView,ViewGroup parent)  {

            final LayoutInflater inflater = context.getLayoutInflater();
            View row = null;

            if ( inflater != null ) {

                row = inflater.inflate(this.layoutId, parent, false);
                if ( row != null ) {
                    TextView label = (TextView) row.findViewById(R.id.text1);
                    if(label != null) {
                        label.setText(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                    }
                    ImageView image = (ImageView) row.findViewById(R.id.logo);
                    if(image != null) {
                        image.setImageDrawable(((ResolveInfo) items[pos]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
                    }
                }
            }

            return row;
        }
    }

    /**
     * Waits for the engine's confirmation and, when it is allowed, posts on the UI thread through
     * the top activity; a refusal does nothing.
     */
    static class CSocialNetworkListener implements ISocialNetworkListener {

        private String m_subject;
        private String m_message;
        private String m_imgURL;
        private String m_appURL;

        public CSocialNetworkListener(String subject,String message,String imgURL,String appURL) {
            m_subject = subject;
            m_message = message;
            m_imgURL = imgURL;
            m_appURL = appURL;
        }

        public void onSocialNetworkConfirmation(boolean canUseSocialNetwork,String userName) {
            if(canUseSocialNetwork) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (Native.getTopActivity() != null) {
                            ((R66ActionBarActivity) Native.getTopActivity()).postOnFacebook(m_subject, m_message, m_imgURL, m_appURL);
                        }
                    }
                };
                AppUtils.runOnUIThread(r);
            }
        }

        public SocialNetworkType getType() {
            return SocialNetworkType.ESNTFacebook;
        }
    }

    public static boolean hasDataFolderAtStartup() {
        return bHasDataFolderAtStartup;
    }
    
    /**
     * Tries the store app through the market scheme and falls back to the web store page when no
     * activity handles that scheme.
     */
    public static void rateApplication(Activity ctx) {
        if(ctx != null) {
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName())));
            } catch (ActivityNotFoundException e) {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
            }
        }
    }
    
    /**
     * Marks the icon as wanted, then shows it under the shared id with no title or text, so the
     * app name becomes the title.
     */
    public static void displayApplicationIconInStatusBar(boolean showMessage) {
        isApplicationIconShownInStatusBar = true;
        AppUtils.showNotification(AppUtils.APPLICATION_ICON_NOTIFICATION_ID, null, null, null, showMessage);
    }

    public static void hideApplicationIconInStatusBar() {
        isApplicationIconShownInStatusBar = false;
        AppUtils.hideNotification(AppUtils.APPLICATION_ICON_NOTIFICATION_ID);
    }
    
    /**
     * Shows instruction under the icon's id, replacing it. With msDelay 0 or more, after that many
     * milliseconds the icon returns without ticker, or the notification is cleared if the icon is
     * not wanted; a negative delay leaves the instruction up.
     */
    public static void displayNavigationInstructionInStatusBar(final String instruction, final int msDelay) {
        AppUtils.showNotification(AppUtils.APPLICATION_ICON_NOTIFICATION_ID, null, instruction, null, true);
        if (msDelay > -1) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (isApplicationIconShownInStatusBar) {
                        displayApplicationIconInStatusBar(false);
                    }
                    else {
                        AppUtils.hideNotification(AppUtils.APPLICATION_ICON_NOTIFICATION_ID);
                    }
                }
            };
            AppUtils.runDelayedOnUIThread(runnable, msDelay);
        }
    }

    /**
     * Reads title, message and uri from the bundle under the NOTIFICATION_TITLE,
     * NOTIFICATION_MESSAGE and NOTIFICATION_URI keys; a null bundle shows nothing.
     */
    public static void showNotification(int id, Bundle bundle, boolean withTickerMessage) {
        if (bundle != null) {
            String title = bundle.getString(AppUtils.NOTIFICATION_TITLE);
            String message = bundle.getString(AppUtils.NOTIFICATION_MESSAGE);
            String uri = bundle.getString(AppUtils.NOTIFICATION_URI);

            showNotification(id, title, message, uri, withTickerMessage);
        }
    }

    /**
     * The title falls back to the app name, and the ticker to message, then title, then the app
     * name; without withTickerMessage an empty ticker is set. Tapping the notification also
     * cancels it.
     */
    public static void showNotification(int id, String title, String message, String uri, boolean withTickerMessage) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(R66Application.getInstance().getApplicationContext())
                        .setSmallIcon(R.drawable.icon_magicearth_notification)
                        .setContentTitle(title != null ? title : R66Application.getInstance().getString(R.string.eStrAppName))
                        .setAutoCancel(true);

        if (withTickerMessage) {
            String tickerMessage = message != null ? message : (title != null ? title : R66Application.getInstance().getString(R.string.eStrAppName));
            mBuilder.setTicker(tickerMessage);
        } else {
            mBuilder.setTicker("");
        }

        if (message != null) mBuilder.setContentText(message);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent;
        // Without a uri, tapping opens MainMapActivity; with one, it fires ACTION_VIEW on that
        // uri.
        if (uri == null) {
            resultIntent = new Intent(R66Application.getInstance().getApplicationContext(), MainMapActivity.class);
        } else {
            // Open the notification's uri
            resultIntent = new Intent();
            resultIntent.setAction(Intent.ACTION_VIEW);
            resultIntent.setData(Uri.parse(uri));
        }

        // Every notification uses request code 0 and no flags, so an equal intent reuses the
        // PendingIntent that already exists.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(R66Application.getInstance().getApplicationContext(), 0, resultIntent, 0);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification notif = mBuilder.build();
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.notify(id, notif);
        }

    }

    public static void hideNotification(int id) {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    private static final NotificationManager getNotificationManager() {
        return (NotificationManager)R66Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * feature is a FeatureType ordinal; out-of-range values and EFTAlert give false. Example: 2
     * selects EFTCall.
     */
    public static final boolean isFeatureSupported(int feature) {
        boolean result = false;
        if (feature >= 0 && FeatureType.values().length > feature) {
            FeatureType featureType = FeatureType.values()[feature];
            switch (featureType) {
                case EFTViewContacts:
                    result = supportPickContact();
                    break;
                case EFTEditContacts:
                    result = supportEditContact();
                    break;
                case EFTCall:
                    result = supportCall();
                    break;
                // There is no break here; control falls into the EFTAlert and default case, which
                // only breaks, so the sensor result is kept.
                case EFTMagneticFieldDetection:
                    result = supportMagneticFieldDetection();
                case EFTAlert:
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * True when some activity can pick from the contacts list; any exception counts as
     * unsupported.
     */
    private static boolean supportPickContact() {
        boolean result = false;
        try {
            // PICK ACTION
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            if (intent.resolveActivity(R66Application.getInstance().getPackageManager()) == null) {
                // no activity found to handle Pick action for Contact.ContentUri
                R66Log.debug(AppUtils.class, "AppUtils.supportPickContact(): false");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        R66Log.debug(AppUtils.class, "AppUtils.supportPickContact(): true");
        result = true;

        return result;
    }

    /**
     * True when some activity can insert a raw contact; any exception counts as unsupported.
     */
    private static boolean supportEditContact() {
        boolean result = false;
        try {
            // EDIT ACTION
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            if (intent.resolveActivity(R66Application.getInstance().getPackageManager()) == null) {
                // no activity found to handle Edit action for RawContacts.ContentType
                R66Log.debug(AppUtils.class, "AppUtils.supportEditContact(): false");
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        R66Log.debug(AppUtils.class, "AppUtils.supportEditContact(): true");
        result = true;

        return result;
    }

    /**
     * An absent or unknown SIM means no calling. A missing telephony manager, or any other SIM
     * state, counts as able to call.
     */
    private static boolean supportCall() {
        boolean result = false;
        try {
            TelephonyManager telephonyManager = R66Application.getInstance().getTelephonyManager();
            if (telephonyManager != null) {
                int simState = telephonyManager.getSimState();
                if ((simState == TelephonyManager.SIM_STATE_ABSENT) || (simState == TelephonyManager.SIM_STATE_UNKNOWN)) { // device with no simcard or unknown state
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        result = true;

        return result;
    }

    /**
     * Either a calibrated or an uncalibrated magnetic field sensor is enough.
     */
    private static boolean supportMagneticFieldDetection() {
        boolean result = false;

        SensorManager sensorManager = (SensorManager) R66Application.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                result = true;
            }
            else if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Starts the location settings from the current activity only when some activity handles the
     * intent; otherwise it only logs.
     */
    public static void openSystemLocationService() {
        Activity currentActivity = Native.getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (intent.resolveActivity(R66Application.getInstance().getPackageManager()) == null) {
                // no activity found to handle Location_Service intent
                R66Log.debug(AppUtils.class, "AppUtils.openSystemLocationService(): no activity found to handle Location_Service intent.");
            } else {
                Native.getCurrentActivity().startActivity(intent);
            }
        }
    }

    //
    // AppUtils::registerForGoogleCloudMessaging
    //
    public static void registerForGoogleCloudMessaging (Context activityContext) {
        // Check that the device supports GCM.
        // Continue only if it does.
        if (checkPlayServices(activityContext)) {
            // With Play services available, a stored id that is valid for this build goes straight
            // to Native. An empty one starts registration on a background task, which hands over
            // and saves the new id itself.
            regId = getGCMRegistrationId();
            if (regId.isEmpty()) {
                registerGCMInBackground(activityContext);
            }
            else {
                sendGCMRegistrationIdToBackend();
            }
        }
    }

    //
    // AppUtils::checkPlayServices
    //
    private static boolean checkPlayServices(Context activityContext) {
        // Returns true only on SUCCESS. A user-recoverable problem shows the Play services error
        // dialog on the top activity when that is an R66Activity that is not finishing; any other
        // problem is logged.
        boolean result;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Activity topActivity = Native.getTopActivity();
                if (topActivity != null && topActivity instanceof R66Activity) {
                    R66Activity activity = (R66Activity) topActivity;
                    if (!activity.isFinishing()) {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                }
            }
            else {
                R66Log.error(AppUtils.class, "AppUtils.checkPlayServices(): This device is not supported");
            }
            result = false;
        }
        else {
            result = true;
        }

        return result;
    }

    //
    // AppUtils::getRegistrationId
    //
    public static String getGCMRegistrationId() {

        // Retrieve GCM Registration Id
        String registrationId = R66Application.getInstance().getStringPreferenceValue(GCM_REG_ID);
        R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): GCM Registration Id read");

        // Returns an empty string, never null, when the id is missing or the stored VERSION
        // preference differs from the build string checked below; callers test isEmpty.
        if (registrationId == null || registrationId.isEmpty()) {
            R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): GCM Registration Id not found.");
            // Not found
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing registration ID is not guaranteed to work with
        // the new app version.
        String storedAppVersion = R66Application.getInstance().getStringPreferenceValue("VERSION");
        if (storedAppVersion == null || storedAppVersion.isEmpty() || (!storedAppVersion.equals("7.0.15.48.EE8174A.ADA02A5"))) {
            R66Log.debug(AppUtils.class, "AppUtils.getRegistrationId(): App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Stores the registration ID in the application's
     * shared preferences.
     */
    private static void storeGCMRegistrationId() {
        // Saves the static regId, so it has to run after regId is assigned.
        R66Application.getInstance().setPreferenceValue(GCM_REG_ID, regId);
    }

    private static void registerGCMInBackground(Context context) {
        new RegisterGCMInBackground(context).execute();
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the application's
     * shared preferences.
     */
    static class RegisterGCMInBackground extends AsyncTask<Void, Void, Boolean> {

        /**
         * Calls register on a worker thread because it blocks on the network. On success regId is
         * set, passed to Native and saved, in that order; an IO or security failure is printed,
         * the task returns false and nothing is stored.
         */
        private GoogleCloudMessaging gcm;
        private Context context;

        public RegisterGCMInBackground(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }

                regId = gcm.register(SENDER_ID);
                String msg = "AppUtils.registerGMCInBackground() - Device registered";

                R66Log.debug(AppUtils.class, msg);

                // Hand the registration ID to the engine
                sendGCMRegistrationIdToBackend();

                // Persist the registration ID - no need to register again
                storeGCMRegistrationId();

                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    //
    // AppUtils::sendGCMRegistrationIdToBackend
    //
    private static void sendGCMRegistrationIdToBackend() {
        // Passes the current static regId to the engine.
        Native.setRemoteNotificationId(regId);
    }

    /**
     * Looks settingKey up in Settings.ini at the root of the external resource tree, then of the
     * phone tree; null when neither file has the key.
     */
    public static String getSettingValue(String settingKey) {

        String settingValue = readSettingValue(APP_RES_PATH_MMC, settingKey);

        if (settingValue == null) {
            settingValue = readSettingValue(APP_RES_PATH_PHONE, settingKey);
        }

        return settingValue;
    }

    /**
     * A missing path, folder or file returns null at once. Otherwise lines are read until
     * parseLine returns a value or the file ends; any exception is printed and the method returns
     * whatever was found before it.
     */
    private static String readSettingValue(String phoneResPath, String settingKey) {

        String settingValue = null;
        InputStream inputStream = null;
        String line;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        if ((phoneResPath == null) || (phoneResPath.isEmpty())) {
            return settingValue;
        }

        File settingsDirFile = new File(phoneResPath);
        if ((settingsDirFile == null) || !(settingsDirFile.exists())) {
            return settingValue;
        }

        File settingsFile = new File(settingsDirFile, "Settings.ini");
        if ((settingsFile == null) || !(settingsFile.exists())) {
            return settingValue;
        }

        try {
            inputStream = new FileInputStream(settingsFile);

            if (inputStream != null) {
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);

                // At the end of the file readLine returns null, parseLine(null) returns null, and
                // the while check then stops the loop.
                do {
                    line = bufferedReader.readLine();

                    settingValue = parseLine(line, settingKey);
                    if (settingValue != null) break;
                } while ((line != null));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return settingValue;
    }

    /**
     * Matches key= anywhere in the line, case-sensitive, and returns everything after the first =
     * sign. Example: for key CARMODE, CARMODE=true gives true, and a line XCARMODE=true would
     * match as well.
     */
    private static String parseLine(String line, String settingKey) {

        if (line != null) {   // does not validate the case
            if (line.contains(settingKey + "=")) {
                return line.substring(line.indexOf("=") + 1);
            }
        }
        else {
            return null;
        }

        return null;
    }

    /**
     * A stored preference wins. Without one, a CARMODE value of true in Settings.ini, ignoring
     * case, turns detection on.
     */
    public static boolean magneticFieldDetectionActivated(Context ctx) {
        boolean result = false;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (settings.contains("magicearth.activate.magnetic.field.detection")) {
            result = settings.getBoolean("magicearth.activate.magnetic.field.detection", false);
        }
        else {
            // Check if CarMode is enabled parsing data folder
            String needed = getSettingValue("CARMODE");
            if (needed != null && needed.equalsIgnoreCase("true")) {
                result = true;
            }
            else {
                settings.edit().putBoolean("magicearth.activate.magnetic.field.detection", result);
            }
        }

        return result;
    }

    /**
     * Creates the single instance on first use; this is the object that LocationClient calls back.
     */
    public static AppUtils getInstance() {
        if (instance == null)
            instance = new AppUtils();
        return instance;
    }

    //
    // AppUtils::getTransition
    //
    public static GeofenceTransition getTransition() {
        // Removes and returns the oldest queued transition, or null when the queue is missing or
        // empty.
        synchronized(lock) {
            GeofenceTransition transition = null;

            if (geofenceTransitions != null && !geofenceTransitions.isEmpty()) {
                transition = geofenceTransitions.remove();
            }

            return transition;
        }
    }

    //
    // AppUtils::addTransition
    //
    public static void addTransition(int transitionType, ArrayList<String> transitionRequestIds) {
        // Queues a transition under lock, creating the queue on first use.
        synchronized(lock) {
            if (geofenceTransitions == null) {
                geofenceTransitions = new LinkedBlockingQueue<GeofenceTransition>();
            }
            GeofenceTransition geofenceTransition = new GeofenceTransition();
            geofenceTransition.setTransitionType(transitionType);
            geofenceTransition.setTransitionRequestIds(transitionRequestIds);
            geofenceTransitions.add(geofenceTransition);
        }
    }

    //
    // AppUtils::addGeofence
    //
    public static void addGeofence(double latitude, double longitude, int radiusInMeters, String requestId) {

        // Wraps one circular region in a SimpleGeofence that watches enter and exit, then adds it
        // to the accumulated list. GEOFENCE_TRANSITION_ENTER_EXIT is 3: the location API's enter
        // flag 1 combined with its exit flag 2.
        SimpleGeofence simpleGeofence = new SimpleGeofence(requestId, latitude, longitude, radiusInMeters, GEOFENCE_TRANSITION_ENTER_EXIT);

        ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();
        geofenceList.add(simpleGeofence.toGeofence());

        addGeofences(geofenceList);
    }

    //
    // AppUtils::removeGeofence
    //
    public static void removeGeofence(String requestId) {

        // Wraps a single id in a list for the list overload.
        ArrayList<String> geofenceIds = new ArrayList<String>();
        geofenceIds.add(requestId);

        removeGeofence(geofenceIds);
    }

    //
    // AppUtils::addGeofences
    //
    public static void addGeofences(ArrayList<Geofence> geofenceList) {

        // A null or empty list is ignored. The request type becomes ERTAddGeofence before
        // executeGeofenceOperation, which connects only when there is a top activity, Play
        // services are available and no request is in progress; in the other cases the list still
        // grows but no connection starts.
        if (geofenceList != null && !geofenceList.isEmpty()) {
            if (mCurrentGeofences == null) {
                mCurrentGeofences = new ArrayList<Geofence>();
            }
            mCurrentGeofences.addAll(geofenceList);
            mRequestType = ERequestType.ERTAddGeofence;
            executeGeofenceOperation();
        }
    }

    //
    // AppUtils::removeGeofence
    //
    public static void removeGeofence(ArrayList<String> geofenceIds) {
        // Drops matching geofences from mCurrentGeofences, walking backwards so that removing by
        // index does not skip the next entry, then asks for a remove operation the same way
        // addGeofences asks for an add.
        if (geofenceIds != null && !geofenceIds.isEmpty()) {
            if (mGeofenceRequestIds == null) {
                mGeofenceRequestIds = new ArrayList<String>();
            }
            mGeofenceRequestIds.addAll(geofenceIds);
            if (mCurrentGeofences != null) {
                for (int i = mCurrentGeofences.size() - 1; i >= 0; i--) {
                    if (geofenceIds.contains(mCurrentGeofences.get(i).getRequestId())) {
                        mCurrentGeofences.remove(i);
                    }
                }
            }
            mRequestType = ERequestType.ERTRemoveGeofence;
            executeGeofenceOperation();
        }
    }

    //
    // AppUtils::executeGeofenceOperation
    //
    private static void executeGeofenceOperation() {
        // If a request is not already underway
        if( Native.getTopActivity() != null && checkPlayServices(Native.getTopActivity()) && !mInProgress ) {
            // Indicate that a request is in progress
            mInProgress = true;
            // Request a connection to Location Services
            requestConnection();
        }
    }

    // Define the callback method that receives transition events
    @Override
    public void onAddGeofencesResult(
            int statusCode, String[] geofenceRequestIds) {
        // The status code is not examined; the in-progress flag is cleared and the client
        // disconnected whatever the outcome.
        mInProgress = false;
        mLocationClient.disconnect();
    }

    //
    // AppUtils::onConnectionFailed
    //
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clears the in-progress flag so a later request can try again, then offers Play services'
        // own resolution on the top activity, or its error dialog when only that is available.
        mInProgress = false;
        R66Log.error(AppUtils.class, "Geofence LocationClient connection failed");
        Activity topActivity = Native.getTopActivity();
        if ( topActivity != null && connectionResult != null ) {

            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(topActivity, PLAY_SERVICES_RESOLUTION_REQUEST);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                int errorCode = connectionResult.getErrorCode();
                if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                    GooglePlayServicesUtil.getErrorDialog(errorCode, topActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            }
        }
    }

    //
    // AppUtils::onConnected
    //
    @Override
    public void onConnected(Bundle connectionHint) {
        // Acts on the request type that was set last. Adding sends the whole mCurrentGeofences
        // list with a PendingIntent for GeofenceTransitionsIntentService; removing sends every id
        // collected in mGeofenceRequestIds. Results come back to this same object.
        if( mRequestType != null ) {
            switch (mRequestType) {
                case ERTAddGeofence: {
                    // Get the PendingIntent for the geofence monitoring request.
                    // Send a request to add the current geofences.
                    if (mCurrentGeofences != null && mLocationClient != null) {
                        mTransitionPendingIntent = getTransitionPendingIntent();
                        R66Log.debug(AppUtils.class, "LocationClient.onConnected()  - addGeofence");
                        mLocationClient.addGeofences(mCurrentGeofences, mTransitionPendingIntent, this);
                    }
                }
                break;
                case ERTRemoveGeofence: {
                    if( mGeofenceRequestIds != null && mLocationClient != null ) {
                        R66Log.debug(AppUtils.class, "LocationClient.onConnected()  - removeGeofence");
                        mLocationClient.removeGeofences(mGeofenceRequestIds,this);
                    }
                }
                break;
            }
        }
    }

    //
    // AppUtils::onDisconnected
    //
    @Override
    public void onDisconnected() {
        // Dropping the client makes the next requestConnection build a new one.
        mInProgress = false;
        mLocationClient = null;
    }

    //
    // AppUtils::onRemoveGeofencesByPendingIntentResult
    //
    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent requestIntent) {
    }

    //
    // AppUtils::onRemoveGeofencesByRequestIdsResult
    //
    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
        // As with adding, the status is ignored and the client is disconnected.
        mInProgress = false;
        mLocationClient.disconnect();
    }

    //
    // AppUtils::requestConnection
    //
    private static void requestConnection() {
        // Creates the client when needed and starts an asynchronous connect, whose outcome arrives
        // in onConnected or onConnectionFailed.
        getLocationClient();
        if( mLocationClient != null ) {
            mLocationClient.connect();
        }
    }

    //
    // AppUtils::getLocationClient
    //
    private static GooglePlayServicesClient getLocationClient() {
        // The application context and the single instance are passed in, so every connection event
        // reaches the static state through this object.
        if( mLocationClient == null ) {
            mLocationClient = new LocationClient(R66Application.getInstance(),getInstance(),getInstance());
        }
        return mLocationClient;
    }

    //
    // AppUtils::getTransitionPendingIntent
    //
    private PendingIntent getTransitionPendingIntent() {
        // Create an explicit Intent
        Intent intent = new Intent(R66Application.getInstance(), GeofenceTransitionsIntentService.class);
        // Return the PendingIntent
        return PendingIntent.getService(R66Application.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        /*
         * FLAG_UPDATE_CURRENT: If the described PendingIntent already exists,
         * then keep it but replace its extra data with what is in this new Intent.
         */
    }

    /**
     * Records which kind of action is pending; handleReceivedAction() reads it later.
     */
    public static void setReceivedActionType(EReceivedActionType receivedAction) {
        receivedActionType = receivedAction;
    }

    public static boolean receivedActionContactData() {
        return ((receivedActionType != null) && (receivedActionType == EReceivedActionType.ERATContactData));
    }

    public static boolean receivedActionGeofenceTransition() {
        return ((receivedActionType != null) && (receivedActionType == EReceivedActionType.ERATGeofenceTransition));
    }

    public static boolean receivedActionURL() {
        return ((receivedActionType != null) && (receivedActionType == EReceivedActionType.ERATUrl));
    }

    public static void setActionUrl(String receivedURL) {
        mIntentURI = receivedURL;
    }

    public static void setActionContactData(ContactDataField receivedContactData) {
        mContactData = receivedContactData;
    }

    public static void handleReceivedAction() {
        handleReceivedAction(receivedActionType);
    }

    /**
     * executeAction is reset before dispatch. Geofence transitions are delivered only once the
     * engine is initialized; before that handlingTransitionPostponed is set and the transitions
     * stay in the queue.
     */
    public static void handleReceivedAction(EReceivedActionType receivedActionType) {
        R66Log.debug(AppUtils.class, "handleReceivedAction() - receivedActionType: " + receivedActionType);
        executeAction = false;
        if (receivedActionType != null) {
            switch (receivedActionType) {
                case ERATUrl:
                    handleReceivedURL();
                    break;
                case ERATContactData:
                    handleReceivedContactData();
                    break;
                case ERATGeofenceTransition:
                    if (R66Application.getInstance().isEngineInitialized()) {
                        handleReceivedGeofenceTransition();
                    } else {
                        handlingTransitionPostponed = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void handleReceivedContactData() {
        if (mContactData != null) {
            ContactsHelper.getInstance().locateContact(mContactData);
        }
    }

    /**
     * Drains the whole queue and tells Native about each request id, with 1 for an enter
     * transition and 0 for any other type, then clears both handling flags.
     */
    private static void handleReceivedGeofenceTransition() {
        R66Log.debug(AppUtils.class, "handleReceivedGeofenceTransition() geofenceTransitions.size: " + geofenceTransitions.size());
        GeofenceTransition gTransition;
        do {
            gTransition = getTransition();

            if (gTransition != null) {
                R66Log.debug(AppUtils.class, "handleReceivedGeofenceTransition() geofenceRequestId: " + gTransition.getTransitionRequestIds() + " | geofenceTransitionType: " + gTransition.getTransitionType());
                for (String id : gTransition.getTransitionRequestIds()) {
                    Native.notifyAlertTransition((gTransition.getTransitionType() == Geofence.GEOFENCE_TRANSITION_ENTER) ? 1 : 0, id);
                }
            }
        }
        while (gTransition != null);
        handlingTransitionInProgress = false;
        handlingTransitionPostponed = false;
    }

    /**
     * The URL reaches Native.handleIntentUri only when Native.canHandleUrl returns false for it.
     */
    private static void handleReceivedURL() {
        if ((mIntentURI != null) && !Native.canHandleUrl(mIntentURI)) {
            Native.handleIntentUri(mIntentURI);
        }
    }

    /**
     * Asks ProxyUtils which proxy applies to a fixed test URI; any exception gives null.
     */
    public static ProxyConfiguration getProxyConfiguration() {
        ProxyConfiguration currentProxy = null;
        try {
            currentProxy = ProxyUtils.getCurrentProxyConfiguration(R66Application.getInstance(), URI.create("http://www.vendor.example"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentProxy;
    }

    /**
     * From Ice Cream Sandwich on, it reads the http.proxyHost and http.proxyPort system
     * properties, with a missing port taken as -1; older versions ask android.net.Proxy.
     * Exceptions are swallowed, so a non-numeric port leaves -1. A configuration is returned when
     * either value is set, otherwise null.
     */
    public static ProxyConfiguration getWifiProxyConfiguration() {
        boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        String proxyHost = null;
        int proxyPort = -1;

        try {
            if (isIcsOrLater) {
                proxyHost = System.getProperty("http.proxyHost");
                String str = System.getProperty("http.proxyPort");
                if (str == null) str = "-1";
                proxyPort = Integer.parseInt(str);
            } else {
                if (R66Application.getInstance() != null) {
                    Context context = R66Application.getInstance().getApplicationContext();
                    proxyHost = Proxy.getHost(context);
                    proxyPort = Proxy.getPort(context);
                }
            }
        } catch (Exception e) {
        }
        R66Log.debug(AppUtils.class, "AppUtils.getWifiProxyConfiguration(): proxyAddress = " + proxyHost + ", proxyPort = " + proxyPort);

        ProxyConfiguration currentProxy = null;
        if ((proxyHost != null) || (proxyPort != -1)) {
            currentProxy = new ProxyConfiguration(proxyHost, proxyPort, java.net.Proxy.Type.DIRECT);
        }

        return currentProxy;
    }

    /**
     * Runs on the Timer's own thread, not the UI thread. Each run waits while a social network
     * request is in progress, and the first run that finds none handles the stored action and
     * stops the timer.
     */
    static class MyTimerTask extends TimerTask {
        private EReceivedActionType receivedActionType = null;

        public void setReceivedActionType(EReceivedActionType receivedAction) {
            receivedActionType = receivedAction;
        }
        @Override
        public void run() {
            // - when the user authorizes the app to post (hidden dialog), we have to wait until it is dismissed in order to show the intermediate dialog and not interfere with it
            if(!R66ActionBarActivity.isSocialNetworkRequestInProgress()) {
                handleReceivedAction(receivedActionType);
                stopHandleReceivedActionTimer();
            }
        }
    }

    /**
     * Replaces any running poll with one that starts at once and retries every 1500 ms.
     */
    public static void startHandleReceivedActionTimer(EReceivedActionType receivedActionType) {
        stopHandleReceivedActionTimer();
        handleReceivedActionTimer = new Timer();
        handleReceivedActionTask = new MyTimerTask();
        handleReceivedActionTask.setReceivedActionType(receivedActionType);
        handleReceivedActionTimer.schedule(handleReceivedActionTask, 0, 1500);
    }

    /**
     * Timer allows cancelling from inside MyTimerTask.run; purge drops the cancelled task, and the
     * null fields show that no poll is running.
     */
    public static void stopHandleReceivedActionTimer() {
        if (handleReceivedActionTask != null) { handleReceivedActionTask.cancel(); handleReceivedActionTask = null;}
        if (handleReceivedActionTimer != null) { handleReceivedActionTimer.cancel(); handleReceivedActionTimer.purge(); handleReceivedActionTimer = null;}
    }

    /**
     * Counts accounts of the given type with a non-empty name, using the top activity as context;
     * a null or empty type gives zero.
     */
    public static int GetAccountsCount(String filterType) {
        int accountsCount = 0;
        if (filterType != null && filterType.length() > 0) {
            android.accounts.AccountManager accountManager = AccountManager.get(Native.getTopActivity());
            android.accounts.Account[] accounts = accountManager.getAccounts();
            for (android.accounts.Account account : accounts) {
                if (account != null && account.name != null && account.type != null) {
                    R66Log.debug(AppUtils.class, "AppUtils.GetAccountsCount(): account.name = " + account.name + ", account.type = " + account.type);
                    if (account.name.length() > 0 && account.type.equals(filterType)) {
                        accountsCount++;
                    }
                }
            }
        }
        R66Log.debug(AppUtils.class, "AppUtils.GetAccountsCount(): accountsCount = " + accountsCount);
        return accountsCount;
    }

    /**
     * Deletes the given folders on a background thread. When at least one was given, the
     * APP_OLD_RES_PATH roots are deleted too, read when the task runs rather than when it was
     * built.
     */
    private static class AsyncDelete extends AsyncTask<Void, Void, Void> {
        String resPathPhone;
        String resPathMmc;

        public AsyncDelete(String aResPathPhone, String aResPathMmc) {
            resPathPhone = aResPathPhone;
            resPathMmc = aResPathMmc;
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean deleteOldDir = false;

            if (resPathPhone != null && !resPathPhone.equals("")) {
                AppUtils.deleteResDir(new File(resPathPhone));
                deleteOldDir = true;
            }

            if (resPathMmc != null && !resPathMmc.equals("")) {
                AppUtils.deleteResDir(new File(resPathMmc));
                deleteOldDir = true;
            }

            if (deleteOldDir) {
                if (APP_OLD_RES_PATH_PHONE != null && !APP_OLD_RES_PATH_PHONE.equals("")) {
                    AppUtils.deleteResDir(new File(APP_OLD_RES_PATH_PHONE));
                }

                if (APP_OLD_RES_PATH_MMC != null && !APP_OLD_RES_PATH_MMC.equals("")) {
                    AppUtils.deleteResDir(new File(APP_OLD_RES_PATH_MMC));
                }
            }

            return null;
        }
    }

    /**
     * Resolves the Recent folders on the constructing thread, then moves the files in the
     * background like the four-path restoreOldResourceFileSync, except that it creates no Recent
     * folder and returns whether the move succeeded.
     */
    private static class AsyncRestoreOldResources extends AsyncTask<Void, Void, Boolean> {
        String recent = "Recent";
        String oldRecentPathPhone;
        String oldRecentPathMmc;
        String newRecentPath;

        public AsyncRestoreOldResources(String newResPathPhone, String newResPathMmc, String oldResPathPhone, String oldResPathMmc) {
            String newRecentPathPhone, newRecentPathMmc;

            newRecentPathPhone = getDirPath(newResPathPhone, recent);
            newRecentPathMmc = getDirPath(newResPathMmc, recent);

            oldRecentPathPhone = getDirPath(oldResPathPhone, recent);
            oldRecentPathMmc = getDirPath(oldResPathMmc, recent);

            newRecentPath = newRecentPathMmc == null ? newRecentPathPhone : newRecentPathMmc;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean restored = false;

            if (oldRecentPathMmc != null && (new File(oldRecentPathMmc)).exists()) {
                restored = AppUtils.restoreOldRecent(oldRecentPathMmc, newRecentPath, true /* true = erase the old Recent/ directory */);
            }
            else if (oldRecentPathPhone != null && (new File(oldRecentPathPhone)).exists()) {
                restored = AppUtils.restoreOldRecent(oldRecentPathPhone, newRecentPath, true /* true = erase the old Recent/ directory */);
            }

            return restored;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
}
