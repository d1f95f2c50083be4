/*
 * Static utility hub for the app. init() resolves the phone and SD-card resource folders from
 * StorageLocator, creates them if needed, and moves resource subfolders from an older root-level
 * SD-card folder into the app-specific one; other code then reads APP_RES_PATH_PHONE,
 * APP_RES_PATH_MMC and Settings.ini values through getSettingValue. It builds and shows alert,
 * error, yes/no and progress dialogs, and launches dial, browse, share and store intents. It posts
 * status-bar and heads-up notifications by binding to KillNotificationsService, so that Oreo and
 * later can run that service in the foreground. Runnables go to the UI handler or the engine
 * handler. An action received from outside the app (a URL or contact data) is kept in static
 * fields and replayed either directly or by a polling timer that fires every 1.5 seconds.
 */
package com.cyvelio.android.util;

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
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.network.NetworkingManager;
import com.cyvelio.android.network.ProxyConfiguration;
import com.cyvelio.android.network.ProxyUtils;
import com.cyvelio.android.search2.contacts.ContactDataField;
import com.cyvelio.android.search2.contacts.ContactsHelper;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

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

public class AppUtils {

  /**
   * Monitor that postOnEngineThread and postUnsafeOnEngineThread hold around each posted runnable
   * when renderOnUiThread is true, so those runnables do not overlap other code that locks the
   * same object.
   */
  public static Object         syncObj                       = new Object();
  public static boolean        foreground                    = false;
  /**
   * handleReceivedAction(type) resets this to false at the start of every call, before it checks
   * the type.
   */
  public static boolean        executeAction                 = false;

  /**
   * Folder name appended to every storage root by setStoragePaths; it is also looked for under
   * /sdcard by setHasDataFolderOnInternalStorageRoot and under a given root by isResourcesDir.
   */
  private final static String  RESOURCES_DIR_NAME            = "MAGICEARTH";

  /**
   * Decides whether engine-thread posts are wrapped in a synchronized(syncObj) block (true) or
   * handed to the engine handler unchanged (false).
   */
  public static boolean        renderOnUiThread              = false;

  /**
   * Contains the full path of the Magic Earth Resources folder on phone memory.
   */
  public static String         APP_RES_PATH_PHONE;
  /**
   * Previous location of the Resources folder on phone memory.
   */
  public static String         APP_OLD_RES_PATH_PHONE;

  /**
   * Contains the full path of the Magic Earth Resources folder on SD card.
   */
  public static String         APP_RES_PATH_MMC;
  /**
   * Previous location of the Resources folder on SD card.
   */
  public static String         APP_OLD_RES_PATH_MMC;

  /**
   * Set by init() from the application instance before setStoragePaths runs, because the migration
   * step builds the Android/data/<package>/files/Download path from it.
   */
  private static String        PACKAGE_NAME;

  //////////////////////////////////////////////////////////////////////
  // Actions triggered from outside the app
  private static String        mIntentURI;
  /**
   * Payload that handleReceivedContactData passes to ContactsHelper; set by setActionContactData
   * and not cleared after use.
   */
  private static ContactDataField mContactData;
  /**
   * Kind of pending external action. receivedActionURL, receivedActionContactData and
   * handleReceivedAction() read it, and null means there is none.
   */
  private static EReceivedActionType receivedActionType = null;
  /**
   * Task of the running poll, or null when no timer runs; startHandleReceivedActionTimer replaces
   * it and stopHandleReceivedActionTimer clears it.
   */
  private static MyTimerTask  handleReceivedActionTask = null;
  /**
   * Timer task that retries delivery of an external action until no social network request is in
   * progress, then handles the action once and stops the shared timer.
   */
  static class MyTimerTask extends TimerTask {
    /**
     * Copy of the action type held by the task itself, independent of the static
     * receivedActionType, so a later setReceivedActionType on AppUtils does not change what this
     * task delivers.
     */
    private EReceivedActionType receivedActionType = null;

    public void setReceivedActionType(EReceivedActionType type)
    {
      this.receivedActionType = type;
    }
    /**
     * Runs on the java.util.Timer background thread on every tick, not on the UI thread. While a
     * social network request is in progress it does nothing and waits for the next tick; once
     * free, it handles the action and cancels the timer so that the action is not handled again.
     */
    public void run() {
      if (!GEMActionBarActivity.isSocialNetworkRequestInProgress()) {
        AppUtils.handleReceivedAction(this.receivedActionType);
        AppUtils.stopHandleReceivedActionTimer();
      }
    }
  }
  /**
   * A fresh Timer is created on each start, because a cancelled java.util.Timer cannot schedule
   * new tasks.
   */
  private static Timer handleReceivedActionTimer = null;
  ////////////////////////////////////////////////////////////////////
  /**
   * Request codes used with startActivityForResult.
   */
  public static final int      RESULT_CALL                   = 100;
  /**
   * Request code openWebPage passes to startActivityForResult together with the browser chooser.
   */
  public static final int      RESULT_OPEN_WEBSITE           = 101;
  /**
   * Notification id shared by the status-bar icon and the navigation-instruction notifications, so
   * each one replaces the other instead of stacking.
   */
  private static final int     APPLICATION_ICON_NOTIFICATION_ID = 307;
  /**
   * First id used for heads-up notifications; each later heads-up call uses the next integer, see
   * showHeadUpNotification.
   */
  private static final int     APPLICATION_HEAD_UP_NOTIFICATION_ID   = 308;
  /**
   * Id of the last heads-up notification, or -1 before the first one; hideLastHeadUpNotification
   * cancels this id.
   */
  private static int           nPrevHeadUpNotificationId = -1;
  /**
   * Bundle keys read by showNotification(int, Bundle, boolean) to get the title, message and tap
   * URI.
   */
  private static final String  NOTIFICATION_TITLE            = "title";
  private static final String  NOTIFICATION_MESSAGE          = "message";
  private static final String  NOTIFICATION_URI              = "uri";
  /**
   * Read by the delayed runnable in displayNavigationInstructionInStatusBar to decide whether to
   * restore the plain icon notification or to cancel it.
   */
  private static boolean       isApplicationIconShownInStatusBar;
  /**
   * Set by setStoragePaths when a phone or SD-card resource folder already existed before it tried
   * to create them; hasDataFolderAtStartup exposes it.
   */
  private static boolean bHasDataFolderAtStartup = false;

  /**
   * Result of setHasDataFolderOnInternalStorageRoot; it stays false until that method has run.
   */
  private static boolean bHasDataFolderOnInternalStorageRoot = false;

  /**
   * Result of StorageLocator.listStorageLocations, fetched on the first setStoragePaths call and
   * reused on later calls while it is non-null.
   */
  private static StorageLocator.Storage[] storageLocations = null;

  public static String getResourcesDirName() {
    return RESOURCES_DIR_NAME;
  }

  /**
   * Checks the fixed path /sdcard/<resource folder> first and asks StorageLocator about a
   * non-standard data folder only when that path is absent. The result is cached for
   * hasDataFolderOnInternalStorageRoot, so it must be called again to notice later changes.
   */
  public static void setHasDataFolderOnInternalStorageRoot() {
    String resPath = "/sdcard/" + getResourcesDirName();
    File file = new File(resPath);
    bHasDataFolderOnInternalStorageRoot = file.exists();
    if (!bHasDataFolderOnInternalStorageRoot) {
      bHasDataFolderOnInternalStorageRoot = StorageLocator.hasNonStandardDataFolder(getResourcesDirName());
    }
  }

  /**
   * Determines if the app's data folder is found on the sdcard/MAGICEARTH folder.
   * @return true if data folder is found at the specified location, false otherwise.
   */
  public static boolean hasDataFolderOnInternalStorageRoot() {
    return bHasDataFolderOnInternalStorageRoot;
  }

  /**
   * Picks the first PHONE or INTERNAL_SD storage as the phone root and the first EXTERNAL_SD
   * storage as the SD-card root, and appends the resource folder name and a trailing separator to
   * each. When no storage is found, the phone path is null and the SD-card path falls back to the
   * external storage directory. It creates missing folders and records whether any already
   * existed. When the SD-card folder is new and StorageLocator asks for it, it moves resources
   * from the old root-level folder into the new app-specific folder.
   */
  private static void setStoragePaths() {
    if (storageLocations == null) {
      storageLocations = StorageLocator.listStorageLocations();
    }

    String sPhoneResPath = null;
    String sMMCResPath = null;

    if(storageLocations != null && storageLocations.length > 0) {
      String targetPhoneDir = null;
      String targetMMCDir = null;
      // The order of the storages matters: for each role the earlier entry wins, and the loop
      // stops as soon as both roles are filled.
      for (StorageLocator.Storage storage : storageLocations) {
        File finalFolder = new File(storage.getPath(),RESOURCES_DIR_NAME);

        switch (storage.getType()) {
          // Internal storage of either kind counts as the phone location.
          case PHONE:
            case INTERNAL_SD:
            if(targetPhoneDir == null) {
              targetPhoneDir = finalFolder.getAbsolutePath();
            }
            break;

          case EXTERNAL_SD:
            if(targetMMCDir == null) {
              targetMMCDir = finalFolder.getAbsolutePath();
            }
            break;
        }

        if(targetPhoneDir != null && targetMMCDir != null) {
          // The two paths are valid.
          break;
        }
      }

      // The trailing separator lets callers append subfolder names directly; a root R becomes
      // R/<resource folder>/, and a missing root becomes null.
      sPhoneResPath = targetPhoneDir != null ? targetPhoneDir + File.separator : null;
      sMMCResPath = targetMMCDir != null ? targetMMCDir + File.separator : null;
    } else {
      sPhoneResPath = null;
      GEMLog.error(AppUtils.class, "Could not find any storage location");
      // Without any storage list the SD-card path is derived from
      // Environment.getExternalStorageDirectory, and only the phone path stays null.
      sMMCResPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), RESOURCES_DIR_NAME).getAbsolutePath() + File.separator;
    }

    APP_RES_PATH_PHONE = sPhoneResPath;
    APP_RES_PATH_MMC = sMMCResPath;

    // Create the directories if needed
    if (sPhoneResPath != null && sPhoneResPath.length() > 0) {
      // An existing folder counts as data found at startup; a missing one is created instead.
      File f = new File(sPhoneResPath);
      if(!f.exists()){
        f.mkdirs();
      }
      else {
        bHasDataFolderAtStartup = true;
      }
    }

    // True only if the SD-card folder existed before this call; the migration below runs only when
    // it did not.
    boolean bMMCHasResourcesPath = false;
    if (sMMCResPath != null && sMMCResPath.length() > 0) {
      File f = new File(sMMCResPath);
      if(!f.exists()){
        bMMCHasResourcesPath = false;
        f.mkdirs();
      }
      else {
        bHasDataFolderAtStartup = true;
        bMMCHasResourcesPath = true;
      }
    }

    // Move resources from the old SD card folder into the app specific SD card folder
    if (!bMMCHasResourcesPath &&  StorageLocator.shouldCopyResourcesFromSDCardRootToAppDownloadFolder()) {

      ///////////////////
      // 1. Find the old SD card folder which contains resources created before migration
      // 2. Keep it in APP_OLD_RES_PATH_MMC (will be used for deletion)
      // 3. Move files from the old location to the new SD card folder
      //      mmc
      //        Download
      //          MAGICEARTH
      //            Data
      //              AudioRes
      //              CarModels
      //              ColorSchemes
      //              Landmarks
      //              Recent
      //////////////////

      GEMLog.debug(AppUtils.class, "AppUtils.setStoragePaths(): APP_RES_PATH_MMC = " + sMMCResPath);
      // Builds the relative suffix Android/data/<package>/files/Download/<resource folder> in
      // order to find where the storage root ends inside the SD-card path. For example, if the
      // SD-card path is /mnt/sd/Android/data/pkg/files/Download/<folder>/, nIndex is the offset of
      // Android and the old folder becomes /mnt/sd/<folder>/.
      StringBuffer sb = new StringBuffer(256);
      sb.append("Android" + File.separator);
      sb.append("data" + File.separator);
      sb.append(AppUtils.PACKAGE_NAME + File.separator);
      sb.append("files" + File.separator);
      sb.append("Download" + File.separator);
      sb.append(RESOURCES_DIR_NAME);
      int nIndex = sMMCResPath.indexOf(sb.toString());
      // A positive index requires the suffix to follow a non-empty root; a match at offset 0 or no
      // match (-1) skips the migration.
      if (nIndex > 0) {
        String oldPathMMC = sMMCResPath.substring(0, nIndex) + RESOURCES_DIR_NAME + File.separator;
        File f = new File(oldPathMMC);
        if (f.exists()) {
          GEMLog.debug(AppUtils.class, "AppUtils.setStoragePaths(): oldPathMMC = " + oldPathMMC);
          // In every location the resources live under a Data subfolder, so the source and
          // destination paths all end in Data/.
          String oldDataPathFromMMC = oldPathMMC + "Data"+ File.separator;
          String dataPathFromMMC = sMMCResPath + "Data"+ File.separator;
          String dataPathFromPhone = sPhoneResPath + "Data"+ File.separator;

          String pathForLegacyRecentsFolder = dataPathFromPhone + "Recent";
          String pathForLegacyLandmarksFolder = dataPathFromPhone + "Landmarks";

          // Each call moves the top-level files of the named subfolder from the old tree into the
          // same-named folder under the new SD-card Data path; it renames them where possible and
          // copies and then deletes them otherwise.
          restoreOldResourceFileSync(dataPathFromMMC, oldDataPathFromMMC, "AudioRes", true);
          restoreOldResourceFileSync(dataPathFromMMC, oldDataPathFromMMC, "CarModels", true);
          restoreOldResourceFileSync(dataPathFromMMC, oldDataPathFromMMC, "ColorSchemes", true);

          // Landmarks come from the phone Data folder rather than from the old SD-card root.
          restoreOldResourceFileSync(dataPathFromMMC, dataPathFromPhone, "Landmarks", true);

          // Delete old/legacy path from data folder
          File landmarksDataDir = new File(pathForLegacyLandmarksFolder);
          // File.delete removes only an empty directory, so the phone Landmarks folder disappears
          // only if all of its entries were moved; subfolders are never moved, so their presence
          // keeps it.
          landmarksDataDir.delete();

          // Note: at this point dataPathFromMMC contains Landmarks from phone
          restoreOldResourceFileSync(dataPathFromMMC, oldDataPathFromMMC, "Recent", true);
          restoreOldResourceFileSync(dataPathFromMMC, dataPathFromPhone, "Recent", true);

          // Delete old/legacy path from data folder
          File recentDataDir = new File(pathForLegacyRecentsFolder);
          recentDataDir.delete();

          // Remembered so that AsyncDelete can also remove the old folder when the resources are
          // deleted.
          APP_OLD_RES_PATH_MMC = oldPathMMC;
        }
      }
    }
  }

  /**
   * Must run before any use of APP_RES_PATH_PHONE or APP_RES_PATH_MMC. It sets PACKAGE_NAME first
   * because setStoragePaths builds the migration suffix from it.
   */
  public static void init() {
    GEMApplication app = GEMApplication.getInstance();
    if (app != null)
    {
      PACKAGE_NAME = app.getPackageName();
      if (PACKAGE_NAME != null)
        GEMLog.debug(AppUtils.class, "AppUtils.init(): PACKAGE_NAME = " + PACKAGE_NAME);
    }
    setStoragePaths();
  }

  /**
   * Background task that looks for a folder named Recent anywhere under the old SD-card or phone
   * resource path and moves its files into the new Recent folder, with the SD-card destination
   * preferred.
   */
  private static class AsyncRestoreOldResources extends AsyncTask<Void, Void, Boolean> {
    String recent = "Recent";
    String oldRecentPathPhone;
    String oldRecentPathMmc;
    String newRecentPath;

    public AsyncRestoreOldResources(String newPathPhone, String newPathMmc,
                                    String oldPathPhone, String oldPathMmc) {
      // Each getDirPath call searches the whole tree recursively for a directory named Recent, so
      // the constructor does file-system work on the caller's thread. A path without such a
      // directory yields null.
      String newRecentPathPhone = getDirPath(newPathPhone, "Recent");
      String newRecentPathMmc = getDirPath(newPathMmc, recent);
      oldRecentPathPhone = getDirPath(oldPathPhone, recent);
      oldRecentPathMmc = getDirPath(oldPathMmc, recent);
      // The SD-card destination wins when both new Recent folders exist.
      newRecentPath = newRecentPathMmc != null ? newRecentPathMmc : newRecentPathPhone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The old SD-card Recent folder is tried first, and a run restores from only one source: it
      // returns as soon as one source exists.
      if (oldRecentPathMmc != null && new File(oldRecentPathMmc).exists())
        return restoreOldRecent(oldRecentPathMmc, newRecentPath, true);

      if (oldRecentPathPhone != null && new File(oldRecentPathPhone).exists())
        return restoreOldRecent(oldRecentPathPhone, newRecentPath, true);

      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {}
  }

  /**
   * Background task that deletes the current phone and SD-card resource trees. Only if at least
   * one of them was given does it also delete the old locations recorded in APP_OLD_RES_PATH_PHONE
   * and APP_OLD_RES_PATH_MMC.
   */
  private static class AsyncDelete extends AsyncTask<Void, Void, Void> {
    String resPathPhone;
    String resPathMmc;

    public AsyncDelete(String resPathPhone, String resPathMmc) {
      this.resPathPhone = resPathPhone;
      this.resPathMmc = resPathMmc;
    }

    @Override
    protected Void doInBackground(Void... params) {
      boolean delete = false;
      if(resPathPhone != null && !resPathPhone.equals("")) {
        File resDirPhone = new File(resPathPhone);
        deleteResDir(resDirPhone);
        delete = true;
      }
      if(resPathMmc != null && !resPathMmc.equals("")) {
        File resDirMmc = new File(resPathMmc);
        deleteResDir(resDirMmc);
        delete = true;
      }

      // When neither current path was given, the old locations are left alone as well.
      if (!delete)
        return null;

      if (AppUtils.APP_OLD_RES_PATH_PHONE != null && !AppUtils.APP_OLD_RES_PATH_PHONE.equals("")) {
        File oldResDirPhone = new File(AppUtils.APP_OLD_RES_PATH_PHONE);
        deleteResDir(oldResDirPhone);
      }
      if (AppUtils.APP_OLD_RES_PATH_MMC != null && !AppUtils.APP_OLD_RES_PATH_MMC.equals("")) {
        File oldResDirMmc = new File(AppUtils.APP_OLD_RES_PATH_MMC);
        deleteResDir(oldResDirMmc);
      }

      return null;
    }
  }

  /**
   * Depth-first recursive delete: files are removed, subfolders are recursed into, and the folder
   * itself is deleted last. Results of File.delete are not checked, and a folder that still has
   * entries afterwards stays in place, because delete removes only empty directories.
   */
  private static void deleteResDir(File fileOrDir) {
    if (fileOrDir != null && fileOrDir.exists()) {
      if (fileOrDir.isDirectory()) {
        File[] files = fileOrDir.listFiles();
        if (files != null && files.length > 0) {
          String path = fileOrDir.getAbsolutePath();
          for (File file : files) {
            if (file != null) {
              // preserve self-link
              String filePath = file.getAbsolutePath();
              if (filePath == null || !(filePath.equals(path)))
              {
                if (file.isDirectory())
                  deleteResDir(file);
                else
                  file.delete();
              }
            }
          }
        }
      }
      fileOrDir.delete();
    }
  }

  /**
   * Synchronously moves (bl_delete true) or copies the files of resourceDirName from the old tree
   * into newPhonePath + resourceDirName, creating the destination first. A null or empty argument
   * makes it return without doing anything. The source is found by a recursive getDirPath search,
   * so with an old path /old/Data/ and the name AudioRes it finds /old/Data/AudioRes or a deeper
   * folder of that name.
   */
  private static void restoreOldResourceFileSync(String newPhonePath,
                                                 String oldPhonePath,
                                                 String resourceDirName,
                                                 boolean bl_delete) {

    if(newPhonePath == null || newPhonePath.length() <= 0) return;
    if(oldPhonePath == null || oldPhonePath.length() <= 0) return;
    if(resourceDirName == null || resourceDirName.length() <= 0) return;

    // Plain concatenation, so newPhonePath must end with a separator; setStoragePaths passes Data
    // paths that do.
    String newPath = newPhonePath + resourceDirName;
    oldPhonePath = getDirPath(oldPhonePath, resourceDirName );
    GEMLog.debug(AppUtils.class,
            "AppUtils.restoreOldResourceFileSync(): oldPathMmc = " + oldPhonePath + ", newPathMmc = " + newPath);

    if (oldPhonePath != null && newPath != null) {
      File f = new File(newPath);
      if(!f.exists()){
        f.mkdirs();
      }

      File oldDir = new File(oldPhonePath);
      if (oldDir.exists())
        restoreOldRecent(oldPhonePath, newPath, bl_delete);
    }
  }

  /**
   * Returns false when there is no destination; otherwise it returns the result of restoreRecents.
   */
  private static boolean restoreOldRecent(String oldPhonePath, String newPath, boolean bl_delete) {
    boolean b = false;
    if(newPath!=null){
      b = restoreRecents(oldPhonePath, newPath, bl_delete);
    }
    return b;
  }

  /**
   * Moves or copies only the regular files directly inside oldPath into newPath and skips
   * subfolders. It returns false if newPath does not exist or a copy throws, and stops at that
   * file, leaving the remaining files in place. A missing or non-directory oldPath counts as
   * success.
   */
  private static boolean restoreRecents(String oldPath, String newPath, boolean bl_delete) {
    File oldDir = new File(oldPath);
    File newDir = new File(newPath);
    if (!newDir.exists()) {
      return false;
    }
    if (oldDir.exists() && oldDir.isDirectory()) {
      File[] files = oldDir.listFiles();
      for (File file : files) {
        if(file.isDirectory()) {
          continue;
        }
        File copyFile = new File(newPath, file.getName());
        try {
          copyFile(file, copyFile, bl_delete);
        } catch (IOException e) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * For a move it first tries a plain rename, which needs no copying of bytes. If the rename
   * fails, for example across storage volumes, it streams the file in 1 KB chunks and deletes the
   * source afterwards; a plain copy skips the rename.
   */
  private static void copyFile(File src, File dest, boolean bl_delete)
      throws IOException{
    if(src == null || dest == null)
      return;

    if(bl_delete && src.renameTo(dest))
      return;

    InputStream in = new FileInputStream(src);
    OutputStream out = null;
    try {
      out = new FileOutputStream(dest);
      byte[] buf = new byte[1024];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      in.close();
      out.close();
    } finally {
      // The finally block also closes the streams on the error path; closing a file stream that is
      // already closed has no effect.
      closeInputStream(in);
      closeOutputStream(out);
    }
    // The source is deleted only after a complete copy, because an IOException above leaves the
    // method before this point and keeps the original.
    if(bl_delete)
      src.delete();
  }

  /**
   * Depth-first search that returns the absolute path of the first directory named dirName at or
   * below path, or null. Siblings are visited in listFiles order, which is unspecified, so with
   * several matches any of them may be returned.
   */
  private static String getDirPath(String path, String dirName) {
    if (path == null || path.length() == 0) {
      return null;
    }
    String result = null;
    File dir = new File(path);
    if (dir.exists() && dir.isDirectory()) {
      if (dir.getName().equals(dirName)) {
        return dir.getAbsolutePath();
      } else {
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
          for (File file : dir.listFiles()) {
            path = file.getAbsolutePath();
            result = getDirPath(path, dirName);
            if (result != null  && !(result.equals("")))
              return result;
          }
        }
      }
    }
    return null;
  }

  /**
   * Decodes the drawable resource and scales it with a matrix to exactly width by height. For
   * example, a 100x50 bitmap asked for 50x50 gets a horizontal scale of 0.5 and a vertical scale
   * of 1.0, so the aspect ratio is not kept.
   */
  public static Drawable resizeImage(Context context, int id, int width,
                                     int height) {
    Drawable dr = null;
    Bitmap BitmapOrg = BitmapFactory.decodeResource(context.getResources(), id);

    int oldWidth = BitmapOrg.getWidth();
    int oldHeight = BitmapOrg.getHeight();

    float scaleWidth = ((float) width) / oldWidth;
    float scaleHeight = ((float) height) / oldHeight;

    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);

    // The true filter flag turns on bilinear filtering of the scaled pixels.
    Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, oldWidth,
        oldHeight, matrix, true);

    dr = new BitmapDrawable(resizedBitmap);
    return dr;
  }

  /**
   * Displays a short toast message.
   * 
   * @param ctx
   *          Current activity.
   * @param resourceId
   *          Resource Id to be displayed.
   */
  public static void showToastShort(Context ctx, int resourceId) {
    showToastShort(ctx, resourceId, false);
  }

  public static void showToastShort(Context ctx, String text) {
    showToastShort(ctx, text, false);
  }

  /**
   * Text variant. bTopCentered moves the toast to the top centre of the screen; otherwise the
   * system default position is used.
   */
  private static void showToastShort(Context ctx, String text,
                                     boolean bTopCentered) {
    int duration = Toast.LENGTH_SHORT;

    Toast toast = Toast.makeText(ctx, text, duration);

    if (bTopCentered) {
      toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    toast.show();
  }

  /**
   * Resource-id variant with the same top-centre option; the public one-argument form passes
   * false.
   */
  public static void showToastShort(Context ctx, int resourceId,
                                    boolean bTopCentered) {
    int duration = Toast.LENGTH_SHORT;

    Toast toast = Toast.makeText(ctx, resourceId, duration);

    if (bTopCentered) {
      toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    toast.show();
  }

  /**
   * Show a message dialog.
   * 
   * @param context
   *          The context for the alert dialog.
   * @param message
   *          The message to be shown.
   * @param titleId
   *          The title id string for the dialog.
   */
  public static void showMessage(final Context context, final int message,
                                 final int titleId) {
    AppUtils.showMessage(context, message, titleId, false);
  }

  /**
   * Show a message dialog, optionally closing the activity when it is dismissed.
   * 
   * @param context
   *          The context for the alert dialog.
   * @param message
   *          The message to be shown.
   * @param titleId
   *          The title id string for the dialog.
   * @param closeTheActivity
   *          True if the activity passed should be closed. False otherwise.
   */
  public static void showMessage(final Context context, final int message,
                                 final int titleId, final boolean closeTheActivity) {
    AppUtils.showMessage(context, message, titleId, closeTheActivity, false);
  }

  /**
   * Show a message dialog, optionally closing the activity when it is dismissed.
   * 
   * @param context
   *          The context for the alert dialog.
   * @param message
   *          The message to be shown.
   * @param titleId
   *          The title id string for the dialog.
   * @param closeTheActivity
   *          True if the activity passed should be closed. False otherwise.
   * @param showOkButton True shows an OK button in the dialog, false doesn't show it.
   */
  public static void showMessage(final Context context, final int message,
                                 final int titleId, final boolean closeTheActivity,
                                 boolean showOkButton) {

    // A back press or outside tap cancels the dialog. When closeTheActivity is true the context is
    // cast to Activity and finished, so callers must then pass an Activity.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
        .setMessage(UIUtils.getLargeResizedText(message))
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (closeTheActivity) {
              ((Activity) context).finish();
            }
          }
        });

    // -1 means the dialog has no title.
    if (titleId != -1) {
      dialogBuilder.setTitle(titleId);
    }

    // Without the OK button the dialog can only be closed by cancelling it, and the cancel
    // listener then does the closing.
    if (showOkButton == true) {
      dialogBuilder.setPositiveButton(
          UIUtils.getXLargeResizedText(R.string.eStrOk),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
              if (closeTheActivity) {
                ((Activity) context).finish();
              }
            }
          });
    }

    dialogBuilder.create().show();

  }

  /**
   * String-message variant without an OK button, so the activity is closed only on cancel.
   */
  public static void showMessage(final Context context, final String message,
                                 final int titleId, final boolean closeTheActivity) {
    // OnCancelListener
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
        .setMessage(UIUtils.getLargeResizedText(message))
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (closeTheActivity) {
              ((Activity) context).finish();
            }
          }
        });

    if (titleId != -1) {
      dialogBuilder.setTitle(titleId);
    }

    dialogBuilder.create().show();
  }

  /**
   * Maps a native error code to a GEMError; if fromInt gives null, the next overload shows the
   * general error text.
   */
  public static Dialog createErrorDlg(Context ctx, int errorCode,
                                      DialogInterface.OnCancelListener ocl,
                                      DialogInterface.OnClickListener listener) {
    return createErrorDlg(ctx, GEMError.fromInt(errorCode), ocl, listener);
  }

  /**
   * Creates an Error dialog.
   * 
   * @param ctx
   *          Current context.
   * @param error
   *          The error to be displayed.
   * @param ocl
   *          The cancel listener.
   * @param listener
   *          The OK button listener.
   * @return The created dialog.
   */
  public static Dialog createErrorDlg(final Context ctx, GEMError error,
                                      DialogInterface.OnCancelListener ocl,
                                      DialogInterface.OnClickListener listener) {
    final String text = ctx.getString(error == null ? R.string.eStrErrMsgKGeneral : error.description);
    return createErrorDlg(ctx, text, ocl, listener);
  }

  /**
   * The only button is a negative button labelled OK that carries listener. The dialog is built
   * but not shown, so the caller shows it.
   */
  public static Dialog createErrorDlg(final Context ctx, final String msg,
                                      DialogInterface.OnCancelListener ocl,
                                      DialogInterface.OnClickListener listener) {
    AlertDialog.Builder dialogBilder = new AlertDialog.Builder(ctx);
    dialogBilder
        .setMessage(UIUtils.getLargeResizedText(msg))
        .setNegativeButton(
            UIUtils.getXLargeResizedText(R.string.eStrOk), listener)
        .setOnCancelListener(ocl);

    return dialogBilder.create();
  }

  /**
   * Shows an Error dialog.
   * 
   * @param ctx
   *          Current activity context.
   * @param errorCode
   *          The error code to be displayed.
   * @param closeThActivity
   *          True if the activity passed should be closed. False otherwise.
   */
  public static void showError(final Context ctx, final int errorCode,
                               final boolean closeThActivity) {
    showError(ctx, GEMError.fromInt(errorCode), closeThActivity);
  }

  /**
   * Converts the code and checks it against the set of networking errors.
   */
  public static boolean isNetworkingError(int errorCode) {
    return isNetworkingError(GEMError.fromInt(errorCode));
  }

  /**
   * True for ten errors: no connection, connection, connection required, send and receive
   * failures, host and proxy resolution failures, resume, timeout and network failure. A null
   * error gives false, because equals(null) is false.
   */
  public static boolean isNetworkingError(GEMError error) {
    return GEMError.KNoConnection.equals(error) ||
            GEMError.KConnection.equals(error) ||
            GEMError.KConnectionRequired.equals(error) ||
            GEMError.KSendFailed.equals(error) ||
            GEMError.KRecvFailed.equals(error) ||
            GEMError.KNetworkCouldntResolveHost.equals(error) ||
            GEMError.KNetworkCouldntResolveProxy.equals(error) ||
            GEMError.KNetworkCouldntResume.equals(error) ||
            GEMError.KNetworkTimeout.equals(error) ||
            GEMError.KNetworkFailed.equals(error);
  }

  /**
   * Shows an Error dialog.
   * 
   * @param ctx
   *          Current context.
   * @param error
   *          The error to be displayed.
   * @param closeThActivity
   *          True if the ctx passed should be closed. False otherwise.
   */
  public static void showError(final Context ctx, final GEMError error,
                               final boolean closeThActivity) {
    // Networking errors get the dialog that has a Settings button instead of the plain error
    // message.
    if (isNetworkingError(error)) {
      createNetworkErrorDialog(ctx, closeThActivity).show();
      return;
    }
    // Both the cancel action and the OK button finish the activity when closeThActivity is true,
    // which requires ctx to be an Activity.
    Dialog dialog = createErrorDlg(ctx, error, new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        if (closeThActivity) {
          ((Activity) ctx).finish();
        }
      }
    }, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog,
                          int which) {
        if (closeThActivity) {
          ((Activity) ctx).finish();
        }
      }
    });

    dialog.show();
  }

  /**
   * Shows an Ok-Cancel dialog.
   * 
   * @param ctx
   *          Current context.
   * @param resourceId
   *          Id of the message to be shown in the Dialog.
   * @param okCancelListener
   *          The listener for button clicks on the dialog.
   */
  public static void showOkCancelDialog(Context ctx, int resourceId,
                                        DialogInterface.OnClickListener okCancelListener) {
    // Uses the OK and Cancel captions; the listener tells the buttons apart by the which argument.
    showPositiveNegativeDialog(ctx, resourceId, R.string.eStrOk,
        R.string.eStrCancel, okCancelListener);
  }

  /**
   * Shows an OkCancel dialog.
   * 
   * @param ctx
   *          Current context.
   * @param message
   *          Message to be shown in the Dialog.
   * @param okCancelListener
   *          The listener for button clicks on the dialog.
   */
  public static void showOkCancelDialog(Context ctx, String message,
                                        DialogInterface.OnClickListener okCancelListener) {
    // Resolves the captions to strings because the String overload of showPositiveNegativeDialog
    // takes text instead of ids.
    Resources res = ctx.getResources();
    showPositiveNegativeDialog(ctx, message, res.getString(R.string.eStrOk),
        res.getString(R.string.eStrCancel), okCancelListener);
  }

  /**
   * Shows a Yes-No dialog.
   * 
   * @param ctx
   *          Current context.
   * @param resourceId
   *          Id of the message to be shown in the Dialog.
   * @param yesNoListener
   *          The listener for button clicks on the dialog.
   */
  public static void showYesNoDialog(Context ctx, int resourceId,
                                     DialogInterface.OnClickListener yesNoListener) {
    showPositiveNegativeDialog(ctx, resourceId, R.string.eStrYes,
        R.string.eStrNo, yesNoListener);
  }

  public static Dialog createYesNoDialog(Context ctx, int resourceId,
                                     DialogInterface.OnClickListener yesNoListener) {
    return createPositiveNegativeDialog(ctx, resourceId, R.string.eStrYes,
            R.string.eStrNo, yesNoListener);
  }


  /**
   * Shows a Yes-No dialog.
   * 
   * @param ctx
   *          Current context.
   * @param message
   *          Message to be shown in the Dialog.
   * @param yesNoListener
   *          The listener for button clicks on the dialog.
   */
  public static void showYesNoDialog(Context ctx, String message,
                                     DialogInterface.OnClickListener yesNoListener) {
    Resources res = ctx.getResources();
    showPositiveNegativeDialog(ctx, message, res.getString(R.string.eStrYes),
        res.getString(R.string.eStrNo), yesNoListener);
  }

  /**
   * Builds the dialog with createPositiveNegativeDialog and shows it; the returned dialog lets
   * callers dismiss it later.
   */
  public static AlertDialog showPositiveNegativeDialog(Context ctx, int resourceId,
                                                       int positiveCaption, int negativeCaption,
                                                       DialogInterface.OnClickListener onClickListener) {
    AlertDialog dlg = createPositiveNegativeDialog(ctx, resourceId, positiveCaption, negativeCaption,onClickListener);
    dlg.show();
    return dlg;
  }

  /**
   * Both buttons share one listener, which tells them apart by BUTTON_POSITIVE and
   * BUTTON_NEGATIVE. The dialog is not cancelable, so closing it requires one of the buttons.
   */
  public static AlertDialog createPositiveNegativeDialog(Context ctx, int resourceId,
                                                         int positiveCaption, int negativeCaption,
                                                         DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);

    dlg.setMessage(UIUtils.getLargeResizedText(resourceId));
    dlg.setPositiveButton(UIUtils.getXLargeResizedText(positiveCaption),
        onClickListener);
    dlg.setNegativeButton(UIUtils.getXLargeResizedText(negativeCaption),
        onClickListener);
    dlg.setCancelable(false);

    return dlg.create();

  }

  /**
   * Same as the id variant, with the message and captions already resolved to text.
   */
  public static AlertDialog createPositiveNegativeDialog(Context ctx,
                                                         String message,
                                                         String positiveCaption, String negativeCaption,
                                                         DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);

    dlg.setMessage(UIUtils.getLargeResizedText(message));
    dlg.setPositiveButton(UIUtils.getXLargeResizedText(positiveCaption),
        onClickListener);
    dlg.setNegativeButton(UIUtils.getXLargeResizedText(negativeCaption),
        onClickListener);
    dlg.setCancelable(false);

    return dlg.create();
  }

  public static Dialog createNetworkErrorDialog(Context ctx) {
    return createNetworkErrorDialog(ctx, false);
  }

  /**
   * The positive Settings button opens the system wireless settings. After either button, the
   * activity is finished when requested and ctx is an Activity. The message comes from
   * getEngineMessage for KNoConnection.
   */
  public static Dialog createNetworkErrorDialog(final Context ctx, final boolean closeThActivity) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface arg0, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          Intent wirelessSettings = NetworkingManager.getSystemWirelessSettingsIntent();
          ctx.startActivity(wirelessSettings);
        }
        if (closeThActivity && ctx instanceof Activity) {
          ((Activity) ctx).finish();
        }
      }
    };
    return createPositiveNegativeDialog(ctx,
        AppUtils.getEngineMessage(ctx, GEMError.KNoConnection.intValue, null), ctx.getString(R.string.eStrSettings), ctx.getString(R.string.eStrCancel), listener);
  }

  /**
   * Shows the dialog directly and returns nothing; use createPositiveNegativeDialog to keep a
   * handle for dismissing it.
   */
  public static void showPositiveNegativeDialog(Context ctx, String message,
                                                String positiveCaption, String negativeCaption,
                                                DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);

    dlg.setMessage(UIUtils.getLargeResizedText(message));
    dlg.setPositiveButton(UIUtils.getXLargeResizedText(positiveCaption),
        onClickListener);
    dlg.setNegativeButton(UIUtils.getXLargeResizedText(negativeCaption),
        onClickListener);
    dlg.setCancelable(false);

    dlg.show();
  }

  /**
   * Lists the entries of dirPath whose names end with ext (all entries when ext is null or empty),
   * as absolute paths or bare names. Directories are included when their names match. When
   * sortedList is true the array is filled by case-insensitive insertion sort, so B, a, C become
   * a, B, C. A path that is not a directory gives an empty array, never null.
   */
  public static String[] getListOfFiles(String dirPath, final String ext,
                                        boolean returnAbsPath, boolean sortedList) {
    File resourcesDir = new File(dirPath);

    String[] result = new String[] {};
    if (resourcesDir.isDirectory()) {
      File[] files = null;
      if (ext == null || ext.length() == 0)
        files = resourcesDir.listFiles();
      else {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(ext);
            }
        };

        files = resourcesDir.listFiles(filter);
      }

      if (files != null && files.length > 0) {
        result = new String[files.length];
        for (int i = 0; i < files.length; i++) {
          if (sortedList) {
            String file = returnAbsPath ? files[i].getAbsolutePath() : files[i]
                .getName();
            // Finds the first earlier entry that sorts after file, shifts entries j to i-1 one
            // slot to the right and places file at j. If there is none, j reaches i and file is
            // appended.
            int j = 0;
            while (j < i) {
              if (file.compareToIgnoreCase(result[j]) < 0) {
                System.arraycopy(result, j, result, j + 1, i - j);
                break;
              }
              j++;
            }
            result[j] = file;
          } else
            result[i] = returnAbsPath ? files[i].getAbsolutePath() : files[i]
                .getName();
        }
      }
    }

    return result;
  }

  public static boolean isFileOnDisk(String path) {
    File file = new File(path);
    if (file.exists() == true) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A null value gives false; otherwise the directory must exist, be a directory and be both
   * readable and writable.
   */
  public static final boolean isValidDriveDir(File driveDir) {
    if (null == driveDir)
      return false;

    if (!driveDir.exists())
      return false;

    if (!driveDir.isDirectory())
      return false;

    if (!driveDir.canRead())
      return false;

    if (!driveDir.canWrite())
      return false;

    return true;
  }

  public static final boolean isResourcesDir(File file) {
    File f = new File(file, RESOURCES_DIR_NAME + File.separator + "Data"
        + File.separator + "Res" + File.separator + "Icon.db");
    return (f.exists() && f.isFile());
  }

  /**
   * Context.getDir returns the private directory for the name libs and creates it if needed.
   */
  public static final File getApplicationNativeLibraryDirectory(Context context) {
   String libsDirectoryName = "libs";
   return context.getDir(libsDirectoryName, Context.MODE_PRIVATE);
  }

  /**
   * Returns null when external files storage is unavailable and getExternalFilesDir returns null.
   */
  public static final String getApplicationPublicFilesAbsolutePath(String dirName) {
    if (GEMApplication.getInstance().getExternalFilesDir(null) != null) {
      return GEMApplication.getInstance().getExternalFilesDir(null).getAbsolutePath() + File.separator + dirName;
    }

    return null;
  }

  public static final String getApplicationPrivateFilesAbsolutePath(String dirName) {
    return GEMApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + dirName;
  }

  /**
   * Truncates the float's string form to afterDot digits after the separator, without rounding.
   * afterDot is raised by one to include the separator itself: 3.14159f with afterDot 2 keeps 1 +
   * 3 = 4 characters, giving 3.14. With afterDot 0 the result ends just before the separator,
   * giving 3. Both a dot and a comma count as the separator; when there is none, dotIdx equals the
   * length and nothing is cut.
   */
  public static final StringBuffer format(float v, int afterDot) {
    StringBuffer sb = new StringBuffer();
    sb.append(v);

    int len = sb.length();
    int dotIdx;
    for (dotIdx = 0; dotIdx < len; dotIdx++) {
      char c = sb.charAt(dotIdx);
      if (c == '.' || c == ',')
        break;
    }
    if (afterDot > 0)
      ++afterDot;

    if (sb.length() > (dotIdx + afterDot))
      sb.setLength(dotIdx + afterDot);

    return sb;
  }

  /**
   * Keeps at most afterDot decimals of String.valueOf(v) without rounding, then strips trailing
   * zeros and a trailing dot. For 2.5f with afterDot 2, lastIndex is clamped to 2 and '5' stops
   * the strip, giving 2.5. For 3.0f the zero and the dot are stripped, giving 3.
   */
  public static final String round(final float v, int afterDot) {
    String str = String.valueOf(v);
    int dotIndex = str.indexOf('.');
    int lastIndex = dotIndex + afterDot;

    if (lastIndex >= str.length()) {
      lastIndex = str.length() - 1;
    }

    // strip trailing zeros and a trailing dot
    for (; lastIndex > (dotIndex - 1); lastIndex--) {
      if ((str.charAt(lastIndex) != '0') && (str.charAt(lastIndex) != '.')) {
        break;
      }
    }

    int stopIdx = lastIndex + 1;
    return str.substring(0, stopIdx);
  }

  /**
   * Opens the dialer with the given phone number.
   *
   * @param phone the phone number to dial
   * @param ctx the activity used to start the dialer
   * @param requestCode not used, RESULT_CALL is used as request code
   * @return true if the dialer was started
   */
  public static final boolean makePhoneCall(final String phone,
                                            final Activity ctx, final int requestCode) {

    // ACTION_DIAL only opens the dialer with the number filled in and places no call.
    if (phone == null || phone.isEmpty()) {
      return false;
    }

    String parsedPhone = AppUtils.parsePhoneNumber(phone);

    if (parsedPhone == null || parsedPhone.isEmpty()) {
      return false;
    }

    String uriString = "tel:" + parsedPhone;

    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse(uriString));
    ctx.startActivityForResult(intent, RESULT_CALL);
    return true;
  }

  /**
   * Removes the literal sequence (0) and every parenthesis and hyphen, and keeps spaces. For
   * example, +44 (0) 20-7946 becomes +44  207946.
   */
  public static final String parsePhoneNumber(String phone) {
    phone = phone.replaceAll("\\(0\\)|[()-]", "");
    return phone;
  }

  /**
   * Open and URL in the internet.
   * 
   * @param ctx
   *          Activity context.
   * @param url
   *          String URL
   */
  public static final void openWebPage(Activity ctx, String url) {

    if (!NetworkingManager.getInstance().isConnected()) {
      AppUtils.showError(ctx, GEMError.KNoConnection, false);
      return;
    }

    url = AppUtils.formatWebAddress(url);

    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
    viewIntent.setData(Uri.parse(url));

    Intent chooser = Intent.createChooser(viewIntent, ctx.getResources()
        .getString(R.string.eStrSelect));

    ctx.startActivityForResult(chooser, AppUtils.RESULT_OPEN_WEBSITE);
  }

  public static final String formatWebAddress(String url) {
    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
      url = "http://" + url;
    }

    return url;
  }

  public static final void showNotImplemented(Context ctx) {
    Toast.makeText(ctx, R.string.eStrNotAvailable, Toast.LENGTH_SHORT).show();
  }

  /**
   * Splits the seconds into hours, minutes and seconds and picks one of three localized formats by
   * the largest non-zero unit. 3725 s is 1 h 2 min 5 s and uses the hour format with 1 and 2,
   * dropping the seconds; 125 s uses the minute format with 2; 45 s uses the seconds format.
   */
  public static String formatTime(Resources res, int timeSec) {
    int sec = timeSec % 60;
    timeSec = timeSec / 60;

    int min = timeSec % 60;
    timeSec = timeSec / 60;

    int hour = timeSec;
    if (hour > 0)
      return String.format(res.getString(R.string.eStrTempTimeFormatHour),
          hour, min);

    if (min > 0)
      return String.format(res.getString(R.string.eStrTempTimeFormatMin), min);

    return String.format(res.getString(R.string.eStrTempTimeFormatSec), sec);
  }

  /**
   * Zero-padded hours and minutes: 3725 s gives 01:02. Hours are not wrapped at 24, so 90000 s
   * gives 25:00.
   */
  public static String formatTimeNoSecs(int timeSec) {
    int hour = timeSec/3600;
    int min = (timeSec/60) % 60;
    return String.format("%02d:%02d", hour, min);
  }
  /**
   * Passing -1 for titleId or textId leaves that part empty. The dialog shows an indeterminate
   * spinner and is returned without being shown.
   */
  public static final ProgressDialog createProgressDialog(Context ctx,
                                                          int titleId, int textId, boolean cancelable) {
    ProgressDialog pd = new ProgressDialog(ctx);

    if (titleId != -1) {
      pd.setTitle(UIUtils.getLargeResizedText(ctx.getText(titleId)
          .toString()));
    }

    if (textId != -1) {
      pd.setMessage(UIUtils.getLargeResizedText(ctx.getText(textId)
          .toString()));
    }

    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pd.setCancelable(cancelable);

    return pd;
  }

  /**
   * ProgressDialog.show is called with indeterminate and cancelable both true. The listener is
   * attached after the dialog is shown, but it still receives any later cancel.
   */
  public static final ProgressDialog showProgressDialog(Context ctx,
                                                        String title, String textMsg, DialogInterface.OnCancelListener listener) {

    ProgressDialog pd = ProgressDialog.show(ctx,
        UIUtils.getLargeResizedText(title),
        UIUtils.getLargeResizedText(textMsg), true, true);

    pd.setOnCancelListener(listener);

    return pd;
  }

  /**
   * Iterative depth-first delete that uses an explicit stack instead of recursion. Each pass over
   * the directory on top deletes its files and pushes its subfolders. A directory is deleted only
   * on a pass that finds no subfolders, so it is revisited after its children are gone.
   */
  public static final void deleteDirectory(final String folder) {
    File folderFile = new File(folder);
    if (folderFile.exists() && folderFile.isDirectory()) {
      Stack<File> dirs = new Stack<File>();
      dirs.push(folderFile);

      while (!dirs.isEmpty()) {
        File dir = dirs.peek();
        boolean noMoreDirs = true;
        File[] files = dir.listFiles();
        for (File currFile : files) {
          if (currFile.isDirectory()) {
            noMoreDirs = false;
            dirs.push(currFile);
          } else {
            currFile.delete();
          }
        }
        if (noMoreDirs) {
          dirs.pop();
          dir.delete();
        }
      }
    }
  }

  /**
   * A non-null native message is returned as is. Otherwise the code is mapped to a GEMError and
   * its localized description is returned, and an unknown code uses the text of KGeneral. KNoError
   * has no message: it logs an error with a stack trace and returns null.
   */
  public static final String getEngineMessage(Context ctx, int nativeErrCode, String nativeErrMsg) {

    if (nativeErrMsg != null) {
      return nativeErrMsg;
    }

    GEMError err = GEMError.fromInt(nativeErrCode);
    if (err != null) {
      if (err == GEMError.KNoError) {
        String message = "Error! You tried to obtain an error message from KNoError. You must review your code!";
        Exception exception = new RuntimeException(message); // capture the stack frames
        GEMLog.error(AppUtils.class, "", exception);
        return null;
      }
    } else {
      err = GEMError.KGeneral;
    }

    return ctx.getString(err.description);
  }

  /**
   * Appends the hex value of each char without padding, so the width varies: 'A' gives 41 and a
   * tab gives 9. hexadecimalToString reads fixed two-digit pairs, so only chars from 0x10 to 0xFF
   * convert back unchanged.
   */
  public static final String stringToHexadecimal(String s) {
    char[] chars = s.toCharArray();

    StringBuilder builder = new StringBuilder();

    for (int i = 0; i < chars.length; i++) {
      builder.append(Integer.toHexString((int) chars[i]));
    }

    return builder.toString();
  }

  /**
   * Turns each pair of hex digits into one char, so 4142 gives AB. Input of odd length or shorter
   * than two gives an empty string, and a pair that is not hex throws NumberFormatException.
   */
  public static final String hexadecimalToString(String hexadecimalStr) {
    int len = hexadecimalStr.length();
    if (len % 2 != 0 || len < 2)
      return "";

    StringBuilder builder = new StringBuilder();
    int i = 0;
    while (i < len - 1) {
      builder.append((char) Integer.parseInt(hexadecimalStr.substring(i, i + 2), 16));
      i += 2;
    }

    return builder.toString();
  }

  /**
   * Linear scan of the installed applications, comparing package names exactly.
   */
  public static final boolean isApplicationInstalled(Context ctx, String pBundle) {
    List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications(0);

    for (ApplicationInfo packageInfo : packages) {
      if (packageInfo.packageName.equals(pBundle)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Closes a stream that may be null and logs an IOException instead of throwing it, so it can be
   * used in finally blocks and cleanup paths.
   */
  public static void closeInputStream(InputStream is){
    if(is == null)
      return;
    try {
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void closeOutputStream(OutputStream os){
    if(os == null)
      return;
    try {
      os.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies src to dest through buffered streams in 1 KB chunks, truncating dest first. It returns
   * false if either file cannot be opened or a read or write fails, and it closes the streams on
   * every path. ret starts true once the source opens and is cleared by any later failure.
   */
  public static boolean copyFile(String src, String dest) {
    boolean ret = false;
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(new FileInputStream(src));
      ret = true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }

    if (is == null) {
      return false;
    }

    try {
      os = new BufferedOutputStream(new FileOutputStream(dest, false));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      ret = false;
    }

    // Both streams must be open to copy
    if (os == null || is == null) {
      closeInputStream(is);
      closeOutputStream(os);
      return false;
    }

    byte[] buf = new byte[1024];
    int len = 0;
    try {
      while ((len = is.read(buf)) > 0) {
        os.write(buf, 0, len);
      }
      // The flush pushes the last buffered chunk to the file before the close, inside the try, so
      // a failing write is reported through ret.
      os.flush();
    } catch (IOException e) {
      e.printStackTrace();
      ret = false;
    }

    closeInputStream(is);
    closeOutputStream(os);

    return ret;
  }

  /**
   * @param maxLength: defines limit for max characters allowed for input field.
   * @return array of InputFilter object - pass this to EditText object using setFilters method.
   */
  public static InputFilter[] limitNumberOfCharacters(int maxLength) {
    // The LengthFilter rejects typed or pasted text beyond maxLength characters.
    return new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
  }

  /**
   * True whenever the system reports an active network; it does not check whether that network
   * reaches the internet.
   */
  public static boolean isConnectionAvailable() {
    boolean result = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) GEMApplication
        .getInstance().getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager.getActiveNetworkInfo() != null)
      result = true;
    return result;
  }

  public static String ltrim(String input) {
    // Removes leading whitespace only.
    return input.replaceAll("^\\s+", "");
  }

  public static String rtrim(String input) {
    // Removes trailing whitespace only.
    return input.replaceAll("\\s+$", "");
  }

  /**
   * Collapses a run of two or more whitespace chars to one space only when it sits between word
   * characters: 'a   b' becomes 'a b', while 'a  ,' stays unchanged.
   */
  public static String itrim(String input) {
    return input.replaceAll("\\b\\s{2,}\\b", " ");
  }

  /**
   * Trims the right end, then the left end, then collapses inner runs, so '  a   b  ' becomes 'a
   * b'.
   */
  public static String trim(String input) {
    return itrim(ltrim(rtrim(input)));
  }

  /**
   * Get a matching locale based on language and country
   * @param language current language as ISO three letter code
   * @param country current country as ISO three letter code
   * @return matching locale or null if nothing match.
   */
  public static final Locale getMatchingLocale(final String language, final String country) {

    // Compares three-letter ISO codes without regard to case. A null argument matches any value,
    // and the first match in getAvailableLocales order is returned.
    if (language == null && country == null) {
      // no language or country were specified, no matching locale.
      return null;
    }

    Locale match = null;
    Locale[] locales = Locale.getAvailableLocales();
    for (Locale locale : locales) {
      if ((language == null || language.equalsIgnoreCase(locale.getISO3Language()))
          && (country == null || country.equalsIgnoreCase(locale.getISO3Country()))) {
        match = locale;
        break;
      }
    }

    return match;
  }

  /**
   * Get all matching locales based on language and country
   * @param language current language as ISO three letter code
   * @param country current country as ISO three letter code
   * @return matching locales or null if nothing match.
   */
  public static final List<Locale> getMatchingLocales(final String language, final String country) {

    // Uses the same matching as getMatchingLocale but collects every match; an empty result is
    // returned as null rather than as an empty list.
    if (language == null && country == null) {
      // no language or country were specified, no matching locale.
      return null;
    }

    List<Locale> matches = new ArrayList<Locale>();
    Locale[] locales = Locale.getAvailableLocales();
    for (Locale locale : locales) {
      if ((language == null || language.equalsIgnoreCase(locale.getISO3Language()))
          && (country == null || country.equalsIgnoreCase(locale.getISO3Country()))) {
        matches.add(locale);
      }
    }

    return matches.size() > 0 ? matches : null;
  }


  /**
   *  Helpers for creating SHA-1 hex strings
   */
  private static final String HEX_CHARS = "0123456789abcdef";

  /**
   * Writes two lowercase hex chars per byte, high nibble first; the do-while body runs exactly
   * twice and switches to the low nibble after the first pass. Byte 0xA5 gives a5, and -1 gives ff
   * because the masks drop the sign extension.
   */
  public static String convertToHex(byte[] data) {

    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      int halfByte = (data[i] >>> 4) & 0x0F;
      int two_halfs = 0;
      do {
        buf.append(HEX_CHARS.charAt(halfByte));
        halfByte = data[i] & 0x0F;
      } while (two_halfs++ < 1);
    }
    return buf.toString();
  }

  /**
   * Hashes the ISO-8859-1 bytes of text and returns 40 lowercase hex chars. That charset encodes
   * every char as one byte, so text.length() equals the number of bytes passed to update.
   */
  public static String SHA1(String text)
      throws NoSuchAlgorithmException, UnsupportedEncodingException {
    MessageDigest md = MessageDigest.getInstance("SHA-1");
    byte[] sha1hash;
    md.update(text.getBytes("iso-8859-1"), 0, text.length());
    sha1hash = md.digest();
    return convertToHex(sha1hash);
  }

  /**
   * Random long from SHA1PRNG. If that algorithm is not available, the failure is logged and 0 is
   * returned.
   */
  public static final long generateNonce() {
    long id = 0;
    try {
      SecureRandom rand = null;
      rand = SecureRandom.getInstance("SHA1PRNG");

      id = rand.nextLong();
    } catch (NoSuchAlgorithmException e) {
      GEMLog.error(AppUtils.class, "", e);
    }
    return id;
  }

  //////////////////////////////////////////////////////////////
  public static void runOnUIThread(Runnable r) {
    Handler uiHandler = GEMApplication.getInstance().getUIHandler();

    if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
      r.run();
    } else {
      uiHandler.post(r);
    }
  }

  /**
   * Always queues r, even from the UI thread, so it runs after the current message has been
   * handled.
   */
  public static void postOnUIThread(Runnable r) {
    Handler uiHandler = GEMApplication.getInstance().getUIHandler();
    uiHandler.post(r);
  }

  /**
   * A null r is ignored. Pass the same Runnable instance to removeTaskFromUIThread to cancel it
   * before it runs.
   */
  public static void runDelayedOnUIThread(Runnable r, int timeMs) {
    if (r == null)
      return;

    Handler uiHandler = GEMApplication.getInstance().getUIHandler();
    uiHandler.postDelayed(r, timeMs);
  }

  /**
   * Removes only pending posts of this exact Runnable instance.
   */
  public static void removeTaskFromUIThread(Runnable r) {
    if (r == null)
      return;

    Handler uiHandler = GEMApplication.getInstance().getUIHandler();
    uiHandler.removeCallbacks(r);
  }

  /**
   * With renderOnUiThread set, r is wrapped so that it runs while holding syncObj, and a null r
   * becomes a no-op; otherwise r is posted unchanged.
   */
  public static void postOnEngineThread(final Runnable r) {
    if (renderOnUiThread) {
      GEMApplication.getInstance().getEngineHandler().post(new Runnable() {
        @Override
        public void run() {
          synchronized (syncObj) {
            if (r != null)
              r.run();
          }
        }
      });
    } else {
      GEMApplication.getInstance().getEngineHandler().post(r);
    }
  }

  /**
   * Uses the same syncObj wrapping as postOnEngineThread, but posts through the engine handler's
   * postUnsafe.
   */
  public static void postUnsafeOnEngineThread(final Runnable r) {
    if (renderOnUiThread) {
      GEMApplication.getInstance().getEngineHandler().postUnsafe(new Runnable() {
        @Override
        public void run() {
          synchronized (syncObj) {
            if (r != null)
              r.run();
          }
        }
      });
    } else {
      GEMApplication.getInstance().getEngineHandler().postUnsafe(r);
    }
  }

  /**
   * Shares message as plain text through a chooser, with the subject obtained from the native
   * engine. It returns false for a null activity or an empty message and true once the chooser has
   * been started.
   */
  public static boolean sendLandmark(Activity activity, String message) {
    if (activity == null || message == null || message.isEmpty())
      return false;

    String subject = Native.getEmailSubject("DB56A29F", 2);
    if(message == null)
      message = "";

    Intent intent = getSendTextIntent(subject, message);
    if(intent == null)
      return false;

    activity.startActivity(Intent.createChooser(intent,
                                                activity.getText(R.string.eStrSelect)));

    return true;
  }

  public static void shareThisApp(Activity activity, String subject, String message) {
    if(activity == null)
      return ;

    // The store listing address of this package is appended to message before sharing.
    message += " http://play.google.com/store/apps/details?id=" + activity.getPackageName();

    Intent intent = getSendTextIntent(subject, message);

    activity.startActivity(Intent.createChooser(intent,
                                                activity.getText(R.string.eStrSelect)));
  }

  public static void shareLocation(Activity activity, String subject, String message, String strLocation, double dLat, double dLon) {
    if(activity == null)
      return ;

    Intent intent = getSendTextIntent(subject, message);

    activity.startActivity(Intent.createChooser(intent,
                                                activity.getText(R.string.eStrSelect)));
  }

  /**
   * Shares the file through a chooser together with subject and message. The file is wrapped in a
   * content URI from getSendFileIntent.
   */
  public static void shareFile(Activity activity, String subject, String message, String filepath) {
    if(activity == null)
      return ;

    Intent intent = getSendFileIntent(subject, message, filepath);

    activity.startActivity(Intent.createChooser(intent,
                                                activity.getText(R.string.eStrSelect)));
  }

  /**
   * Array adapter for a list of ResolveInfo share targets; each row shows the target application's
   * label and icon.
   */
  static class ShareIntentListAdapter extends ArrayAdapter {
    Activity context;
    Object[] items = null;
    int listItemId = -1;

    public ShareIntentListAdapter(Activity context, int layoutResourceId,
                                  Object[] data) {
      super(context, layoutResourceId, data);
      this.context = context;
      items = data;
      listItemId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = null;

      LayoutInflater inflater = context.getLayoutInflater();
      if (inflater != null) {
        row = inflater.inflate(listItemId, parent, false);
        if (row != null) {
          TextView textView = (TextView) row.findViewById(R.id.text1);
          if (textView != null) {
            ResolveInfo resInfo = (ResolveInfo) items[position];
            textView.setText(resInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
          }

          ImageView imageView = (ImageView) row.findViewById(R.id.logo);
          if (imageView != null) {
            ResolveInfo resInfo = (ResolveInfo) items[position];
            imageView.setImageDrawable(resInfo.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
          }
        }
      }

      return row;
    }

  }

  /**
   * ACTION_SEND intent of type text/plain that carries the subject and body as extras.
   */
  private static Intent getSendTextIntent(String subject, String message) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, message);

    return intent;
  }

  /**
   * Uses the type message/rfc822, which favours mail apps in the chooser. The file is wrapped in a
   * FileProvider content URI built with Native.getCurrentActivity(), and read permission is
   * granted to the receiver so it can open the file without file-system access. The authority
   * string must match the provider declared for the app.
   */
  private static Intent getSendFileIntent(final String subject, final String message, final String filepath) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("message/rfc822");

    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, message);

    File file = new File(filepath);
    Uri contentUri = FileProvider.getUriForFile(Native.getCurrentActivity(), "com.cyvelio.magicearth.fileprovider", file);

    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    return intent;
  }

  /**
   * Opens the messaging app with the body filled in; the exit_on_sent extra asks it to return
   * after sending.
   */
  private static Intent getSendSmsIntent(String message) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Constants.Uris.SMS);
    intent.setType("vnd.android-dir/mms-sms");
    intent.putExtra("sms_body", message);
    intent.putExtra("exit_on_sent", true);

    return intent;
  }

  public enum SocialNetworkType {
    ESNTFacebook, ESNTTwitter, ESNTGooglePlus, ESNTEmail
  }

  public static boolean hasDataFolderAtStartup()
  {
    return bHasDataFolderAtStartup;
  }

  /**
   * With useReviewFlow, on Lollipop and later, it requests a ReviewInfo from the Play in-app
   * review API and launches the flow only if the request succeeds; the API decides whether
   * anything is shown. Below Lollipop that mode does nothing. Without the review flow it opens the
   * store app listing and falls back to the web listing when no market handler exists.
   */
  public static void rateApplication(final Activity activity, boolean useReviewFlow) {
    if (activity == null)
      return;

    if (useReviewFlow) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo);
          }
        });
      }

    } else {
      try {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
            .parse("market://details?id=" + activity.getPackageName())));
      } catch (ActivityNotFoundException e) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
            .parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
      }
    }
  }

  public static void displayApplicationIconInStatusBar(boolean bShowTicker) {
    // Marks the icon as wanted before posting it, so a later timed navigation instruction reverts
    // to the icon.
    isApplicationIconShownInStatusBar = true;
    showNotification(APPLICATION_ICON_NOTIFICATION_ID, null, null, null, bShowTicker);
  }

  public static void hideApplicationIconInStatusBar() {
    isApplicationIconShownInStatusBar = false;
    // Clears the flag so that a pending timed navigation instruction cancels the notification
    // instead of restoring the icon.
    hideNotification(APPLICATION_ICON_NOTIFICATION_ID);
  }

  /**
   * Reuses the icon notification id to show message. When timeMs is not negative, after timeMs
   * milliseconds the notification reverts to the plain icon if the icon was shown, or is cancelled
   * otherwise; 5000 reverts after five seconds and -1 leaves the message up.
   */
  public static void displayNavigationInstructionInStatusBar(String message,
                                                             final int timeMs) {
    showNotification(APPLICATION_ICON_NOTIFICATION_ID, null, message, null,
                     true);

    if (timeMs > -1) {
      Runnable r = new Runnable() {
        @Override
        public void run() {
          if (isApplicationIconShownInStatusBar) {
            displayApplicationIconInStatusBar(false);
          } else {
            hideNotification(APPLICATION_ICON_NOTIFICATION_ID);
          }
        }
      };
      runDelayedOnUIThread(r, timeMs);
    }
  }

  /**
   * Reads the title, message and uri keys; a null bundle shows nothing.
   */
  public static void showNotification(int notificationId, Bundle b, boolean bShowTicker) {
    if (b == null) {
      return;
    }
    String title = b.getString(NOTIFICATION_TITLE);
    String message = b.getString(NOTIFICATION_MESSAGE);
    String uriString = b.getString(NOTIFICATION_URI);
    showNotification(notificationId, title, message, uriString, bShowTicker);
  }

  /**
   * Set once the Oreo notification channel is registered, so later calls skip registration.
   */
  private static boolean s_bCommunicationChannelWasCreated = false;
  /**
   * Channel id <package>.notification.id, set when the channel is created and used by every
   * notification built on Oreo and later.
   */
  private static String s_sCommunicationChannelId = null;
  /**
   * Binder of the last connection made on Oreo and later; the hide methods use it to take the
   * service out of the foreground.
   */
  private static KillNotificationsService.KillBinder sBinder = null;

  /**
   * Registers a low-importance channel named after the app. It does nothing before Oreo, once the
   * channel exists, or when the context or manager is missing.
   */
  private static void createCommunicationChannel()
  {
    if((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) && !s_bCommunicationChannelWasCreated) {
      Context context = GEMApplication.getInstance().getApplicationContext();
      if (context != null) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null){
          s_sCommunicationChannelId = context.getPackageName() + ".notification.id";
          NotificationChannel channel = new NotificationChannel(s_sCommunicationChannelId,
                                                                GEMApplication.getInstance().getString(R.string.eStrAppName),
                                                                NotificationManager.IMPORTANCE_LOW);
          manager.createNotificationChannel(channel);
          s_bCommunicationChannelWasCreated = true;
        }
      }
    }
  }

  /**
   * Needs a top activity to bind KillNotificationsService, and without one nothing is shown. The
   * notification is built in onServiceConnected: the service is started first (as a foreground
   * service on Oreo and later, which must then call startForeground), then the notification is
   * posted and the binding is released. Errors are logged and not thrown.
   */
  public static void showNotification(int notificationId, String title, String message,
                                      String uriString, boolean bShowTicker) {
    Activity currentActivity = Native.getTopActivity();

    if (currentActivity != null) {
      ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          try {
            boolean bIsPlatformOreo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
            if(bIsPlatformOreo) {
              createCommunicationChannel();
              ((KillNotificationsService.KillBinder) service).service.
                  startForegroundService(new Intent(currentActivity, KillNotificationsService.class));

              sBinder = (KillNotificationsService.KillBinder) service;
            } else {
              ((KillNotificationsService.KillBinder) service).
                  service.startService(new Intent(currentActivity, KillNotificationsService.class));
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(GEMApplication.getInstance().getApplicationContext())
                .setSmallIcon(R.drawable.icon_magicearth_notification)
                .setContentTitle(title != null ? title : GEMApplication.getInstance().getString(R.string.eStrAppName))
                .setAutoCancel(true);

            if(bIsPlatformOreo) {
              builder.setChannelId(s_sCommunicationChannelId);
            }

            if (bShowTicker) {
              // The ticker text prefers message, then title, then the app name; without
              // bShowTicker it is set to an empty string.
              String strTicker = message != null ? message : title != null ? title : GEMApplication.getInstance().getString(R.string.eStrAppName);
              builder.setTicker(strTicker);
            } else {
              builder.setTicker("");
            }

            if (message != null)
              builder.setContentText(message);

            Intent intent;
            // Without a URI a tap opens the map activity as a launcher start in a new task; with a
            // URI it opens that URI with ACTION_VIEW.
            if (uriString == null) {
              intent = new Intent(GEMApplication.getInstance().getApplicationContext(), MapActivity.class);
              intent.setAction(Intent.ACTION_MAIN);
              intent.addCategory(Intent.CATEGORY_LAUNCHER);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
              intent = new Intent();
              intent.setAction(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(uriString));
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(
                GEMApplication.getInstance().getApplicationContext(), 0, intent, 0);

            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            NotificationManager notificationManager = getNotificationManager();
            if (notificationManager != null) {

              // On Oreo and later the same notification also becomes the service's foreground
              // notification, which startForegroundService requires.
              if(bIsPlatformOreo) {
                ((KillNotificationsService.KillBinder) service).
                    service.startForeground(notificationId, notification);
              }
              notificationManager.notify(notificationId, notification);
            }
          } catch (Exception e) {
            String errMsg = e.getMessage();
            GEMLog.error(AppUtils.class, "AppUtils.showNotification(): onServiceConnected() exception, e = " + errMsg);
          } finally {
            // The binding is released whether or not the notification was posted; the service,
            // once started, keeps running after the unbind.
            try {
              currentActivity.unbindService(this);
            } catch (Exception e) {}
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
      };
      currentActivity.bindService(new Intent(Native.getTopActivity(), KillNotificationsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * High-priority notification with default sound, vibration and lights. It requires the
   * application, a top activity, a notification manager and a non-empty message. Each call cancels
   * the previous one and uses the next id: the first call uses 308, the next ones 309 and 310. A
   * positive nDurationMs cancels the notification after that many milliseconds.
   */
  public static void showHeadUpNotification(final String sTitle, final String sMsg, final int nDurationMs) {
    final GEMApplication app = GEMApplication.getInstance();
    final Activity activity = Native.getTopActivity();
    final NotificationManager notificationManager = getNotificationManager();

    if (app != null && activity != null && notificationManager != null && sMsg != null && sMsg.length() > 0) {

      if (nPrevHeadUpNotificationId > 0) {
        notificationManager.cancel(nPrevHeadUpNotificationId);
        nPrevHeadUpNotificationId++;
      } else {
        nPrevHeadUpNotificationId = APPLICATION_HEAD_UP_NOTIFICATION_ID;
      }

      ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          try {
            boolean bIsPlatformOreo = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
            if(bIsPlatformOreo) {
              createCommunicationChannel();
              ((KillNotificationsService.KillBinder) service).service.
                  startForegroundService(new Intent(activity, KillNotificationsService.class));

              sBinder = (KillNotificationsService.KillBinder) service;
            } else {
              ((KillNotificationsService.KillBinder) service).
                  service.startService(new Intent(activity, KillNotificationsService.class));
            }

            String sNotificationTitle =
                (sTitle != null && sTitle.length() > 0) ? sTitle : app.getString(R.string.eStrAppName);

            Intent intent = new Intent(GEMApplication.getInstance().getApplicationContext(), MapActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                GEMApplication.getInstance().getApplicationContext(), 0, intent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app.getApplicationContext())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.icon_magicearth_notification)
                .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon))
                .setContentTitle(sNotificationTitle)
                .setContentText(sMsg)
                .setTicker(sMsg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
            if(bIsPlatformOreo) {
              builder.setChannelId(s_sCommunicationChannelId);
            }

            Notification notification = builder.build();

            if (notification != null) {
              // Captured in a final local so that the delayed cancel targets this notification
              // even after later calls change nPrevHeadUpNotificationId.
              final int nNotificationId = nPrevHeadUpNotificationId;
              if(bIsPlatformOreo) {
                ((KillNotificationsService.KillBinder) service).
                    service.startForeground(nNotificationId, notification);
              }
              notificationManager.notify(nNotificationId, notification);

              if (nDurationMs > 0) {
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    notificationManager.cancel(nNotificationId);
                  }
                };
                runDelayedOnUIThread(r, nDurationMs);
              }
            }
          } catch (Exception e) {
            String errMsg = e.getMessage();
            GEMLog.error(AppUtils.class, "AppUtils.showHeadUpNotification(): onServiceConnected() exception, e = " + errMsg);
          } finally {
            try {
              activity.unbindService(this);
            } catch (Exception e) {}
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
      };
      activity.bindService(new Intent(Native.getTopActivity(), KillNotificationsService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Cancels the last heads-up id. If a binder was stored, it also takes the service out of the
   * foreground, which removes its foreground notification; exceptions from that step are
   * swallowed.
   */
  public static void hideLastHeadUpNotification() {
    NotificationManager notificationManager = getNotificationManager();
    if (notificationManager != null && nPrevHeadUpNotificationId > 0) {
      notificationManager.cancel(nPrevHeadUpNotificationId);

      if(sBinder != null && sBinder.service != null) {
        try {
          sBinder.service.stopForeground(true);
        } catch(Exception e) {}
      }
    }
  }

  /**
   * Cancels the given id and, if a binder was stored, takes the service out of the foreground. The
   * foreground step runs even when the notification manager is missing.
   */
  public static void hideNotification(int notificationId) {
    NotificationManager notificationManager = getNotificationManager();
    if (notificationManager != null)
      notificationManager.cancel(notificationId);

    if(sBinder != null && sBinder.service != null) {
      try {
        sBinder.service.stopForeground(true);
      } catch(Exception e) {}
    }
  }

  private final static NotificationManager getNotificationManager()
  {
    return (NotificationManager) GEMApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  public static boolean onlineApp() {
    return true;
  }

  public final static void startSearch(Activity activity) {}

  /**
   * isFeatureSupported receives the ordinal values of these constants, so reordering them changes
   * the meaning of callers' integers.
   */
  public enum FeatureType {
    EFTViewContacts,
    EFTEditContacts,
    EFTCall,
    EFTMagneticFieldDetection,
    EFTAlert,
    EFTWatch,
    EFTHeadUpNotifications
  };

  /**
   * Ordinals outside the enum give false. Contacts, call and magnetometer support are probed at
   * call time, while alert, watch and heads-up notifications report false.
   */
  public final static boolean isFeatureSupported(int featureType) {
    if(featureType < 0 || FeatureType.values().length <= featureType) {
      return false;
    }

    FeatureType type = FeatureType.values()[featureType];
    switch(type) {
      case EFTViewContacts: {
        return supportPickContact();
      }
      case EFTEditContacts: {
        return supportEditContact();
      }
      case EFTCall: {
        return supportCall();
      }
      case EFTMagneticFieldDetection: {
        return supportMagneticFieldDetection();
      }
      case EFTAlert:
      case EFTWatch: {
        return false;
      }
    }

    return false;
  }

  /**
   * True when an activity resolves ACTION_PICK on the contacts URI; any exception counts as
   * unsupported.
   */
  private static boolean supportPickContact() {
    try {
      Intent checkIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
      if(checkIntent.resolveActivity(GEMApplication.getInstance().getPackageManager()) == null){
        GEMLog.debug(AppUtils.class, "AppUtils.supportPickContact(): false");
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    GEMLog.debug(AppUtils.class, "AppUtils.supportPickContact(): true");
    return true;
  }

  /**
   * True when an activity resolves ACTION_INSERT for the raw-contact type; any exception counts as
   * unsupported.
   */
  private static boolean supportEditContact() {
    try {
      Intent checkIntent = new Intent(Intent.ACTION_INSERT);
      checkIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
      if(checkIntent.resolveActivity(GEMApplication.getInstance().getPackageManager()) == null){
        GEMLog.debug(AppUtils.class, "AppUtils.supportEditContact(): false");
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    GEMLog.debug(AppUtils.class, "AppUtils.supportEditContact(): true");
    return true;
  }

  /**
   * False only when the SIM is absent or its state is unknown, or when an exception occurs;
   * without a TelephonyManager the answer is true.
   */
  private static boolean supportCall() {
    try {
      TelephonyManager tm = GEMApplication.getInstance().getTelephonyManager();

      if (tm != null) {
        int simState = tm.getSimState();
        switch (simState) {
          case TelephonyManager.SIM_STATE_ABSENT:
          case TelephonyManager.SIM_STATE_UNKNOWN:
            return false;
        } // switch
      } // if(tm != null)
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Accepts either a calibrated or an uncalibrated magnetic field sensor; without a SensorManager
   * it returns false.
   */
  private static boolean supportMagneticFieldDetection() {
    SensorManager sm = (SensorManager) GEMApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    if(sm == null) {
      return false;
    }
    Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    if(sensor != null) {
      return true;
    }

    sensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
    return sensor != null;
  }

  /**
   * Does nothing without a current activity, or when no activity handles the location settings
   * intent.
   */
  public static void openSystemLocationService() {
    if(Native.getCurrentActivity() != null) {
      final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      if (intent.resolveActivity(GEMApplication.getInstance().getPackageManager()) == null) {
        GEMLog.debug(AppUtils.class, "AppUtils.openSystemLocationService(): no activity found to handle Location_Service intent.");
        return;
      }
      Native.getCurrentActivity().startActivity(intent);
    }
  }

  /**
   * Looks up key in Settings.ini under the SD-card resource folder first and then under the phone
   * one; it returns null when neither file has the key.
   */
  public static String getSettingValue(String key) {
    String value = null;
    value = readSettingValue(APP_RES_PATH_MMC, key);
    if(value == null) {
      value = readSettingValue(APP_RES_PATH_PHONE, key);
    }
    return value;
  }

  /**
   * A null or empty path, a missing folder or a missing Settings.ini gives null.
   */
  private static String readSettingValue(String resPath, String key) {
    if(resPath == null || resPath.isEmpty()) {
      return null;
    }
    File dir = new File(resPath);
    if(!dir.exists()) {
      return null;
    }
    File file = new File(dir, "Settings.ini");
    if (!file.exists()) {
      return null;
    }
    return readSettingValueFromFile(file, key);
  }

  /**
   * Reads the file line by line and returns the value of the first line containing key=, or null
   * at the end of the file or on a read error. The readers are closed in the finally block on both
   * paths.
   */
  private static String readSettingValueFromFile(File file, String key) {
    InputStream is = null;
    InputStreamReader isReader = null;
    BufferedReader buffReader = null;

    String result = "";
    try {
      is = new FileInputStream(file);
      isReader = new InputStreamReader(is);
      buffReader = new BufferedReader(isReader);

      do {
        String newLine = buffReader.readLine();
        result = parseLine(newLine, key);
        if (result != null)
          break;
        if (newLine == null)
          break;
      } while (true);

      return result;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (buffReader != null) buffReader.close();
        if (isReader != null) isReader.close();
        if (is != null) is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  /**
   * The key must be followed directly by '='; the value is everything after the first '=',
   * including spaces. For example, key lang and the line lang=en gives en, while lang = en does
   * not match.
   */
  private static String parseLine(String line, String key) {
    if(line != null && line.contains(key + '=')) {
      return line.substring(line.indexOf("=") + 1);
    } else {
      return null;
    }
  }

  /**
   * ERATUrl replays the stored URL and ERATContactData replays the stored contact data.
   */
  public enum EReceivedActionType {ERATUrl, ERATContactData}

  public static void setReceivedActionType(EReceivedActionType type) {
    receivedActionType = type;
  }
  public static boolean receivedActionContactData() {
    return receivedActionType != null && receivedActionType == EReceivedActionType.ERATContactData;
  }
  public static boolean receivedActionURL() {
    return receivedActionType != null && receivedActionType == EReceivedActionType.ERATUrl;
  }

  public static void setActionUrl(String uri) {
    mIntentURI = uri;
  }
  public static void setActionContactData(ContactDataField data) {
    mContactData = data;
  }

  /**
   * Handles the stored action type at once, without waiting for a social network request as the
   * timer does.
   */
  public static void handleReceivedAction() {
    AppUtils.handleReceivedAction(receivedActionType);
  }

  /**
   * Clears executeAction first, even for a null type, and then dispatches. The stored URL and
   * contact data are not cleared, so a second call repeats the action.
   */
  public static void handleReceivedAction(EReceivedActionType type) {
    GEMLog.debug(AppUtils.class, "handleReceivedAction() - receivedActionType: " +
        String.valueOf(type));
    AppUtils.executeAction = false;

    if(type == null) {
      return;
    }

    switch(type) {
      case ERATContactData: {
        handleReceivedContactData();
        break;
      }
      case ERATUrl: {
        handleReceivedURL();
        break;
      }
    }
  }

  private static void handleReceivedContactData() {
    if(mContactData != null) {
      ContactsHelper.getInstance().locateContact(mContactData);
    }
  }

  /**
   * The stored URL is passed to Native.handleIntentUri only when Native.canHandleUrl reports false
   * for it; a null URL does nothing.
   */
  private static void handleReceivedURL() {
    if(mIntentURI != null) {
      if(!Native.canHandleUrl(mIntentURI)) {
        Native.handleIntentUri(mIntentURI);
      }
    }
  }

  /**
   * Asks ProxyUtils which proxy applies to a fixed sample endpoint, in its https or http form;
   * errors are logged and give null.
   */
  public static ProxyConfiguration getProxyConfiguration (boolean https) {
    ProxyConfiguration info = null;

    try {
      URI EndPoint = https ? URI.create("https://www.vendor.example") : URI.create("http://www.vendor.example");
      info = ProxyUtils.getCurrentProxyConfiguration(GEMApplication.getInstance(), EndPoint);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return info;
  }

  /**
   * On API 14 and later it reads the JVM properties http.proxyHost and http.proxyPort; earlier it
   * asks android.net.Proxy. It returns null when neither host nor port is set, a port that is not
   * a number becomes -1, and the configuration type is DIRECT.
   */
  public static ProxyConfiguration getWifiProxyConfiguration() {
    boolean bUseSystemPropertyForDefaultProxy = android.os.Build.VERSION.SDK_INT >= 14;

    String proxyAddress = null;
    int proxyPort = -1;

    try {
      proxyAddress = bUseSystemPropertyForDefaultProxy ? System.getProperty("http.proxyHost") :
          (GEMApplication.getInstance() == null) ? null : android.net.Proxy.getHost(GEMApplication.getInstance().getApplicationContext());

      proxyPort = bUseSystemPropertyForDefaultProxy ? Integer.parseInt(System.getProperty("http.proxyPort") != null ?
          System.getProperty("http.proxyPort") : "-1") :
          android.net.Proxy.getPort(GEMApplication.getInstance().getApplicationContext());
    } catch(Exception e) {
      proxyPort = -1;
    }

    GEMLog.debug(AppUtils.class, "AppUtils.getWifiProxyConfiguration(): proxyAddress = " + proxyAddress + ", proxyPort = " + proxyPort);

    return (null != proxyAddress || -1 != proxyPort) ?
        new ProxyConfiguration(proxyAddress, proxyPort, java.net.Proxy.Type.DIRECT) : null;
  }


  /**
   * Stops any running timer first, so only one poll runs at a time. The task fires at once and
   * then every 1500 ms until MyTimerTask stops it after handling the action.
   */
  public static void startHandleReceivedActionTimer(EReceivedActionType type) {
    stopHandleReceivedActionTimer();
    handleReceivedActionTimer = new Timer();
    handleReceivedActionTask = new MyTimerTask();
    handleReceivedActionTask.setReceivedActionType(type);

    // schedule task
    handleReceivedActionTimer.schedule(handleReceivedActionTask, 0, 1500);
  }

  /**
   * Cancels the task and the timer, purges the queue and drops both references; it does nothing
   * when no timer runs, and MyTimerTask may call it from the timer thread.
   */
  public static void stopHandleReceivedActionTimer() {
    if(handleReceivedActionTask != null) {
      handleReceivedActionTask.cancel();
      handleReceivedActionTask = null;
    }
    if(handleReceivedActionTimer != null) {
      handleReceivedActionTimer.cancel();
      handleReceivedActionTimer.purge();
      handleReceivedActionTimer = null;
    }
  }


  /**
   * Counts the accounts whose type equals accountType and whose name is non-empty; a null or empty
   * type gives 0. The accounts are read through the top activity.
   */
  public static int GetAccountsCount(String accountType) {
    Account[] accounts;
    int len = 0;
    if(accountType!=null && accountType.length() > 0) {
      accounts = AccountManager.get(Native.getTopActivity()).getAccounts();
      for(Account account : accounts) {
        if(account != null && account.name!=null && account.type!= null ){
          GEMLog.debug(AppUtils.class, "AppUtils.GetAccountsCount(): account.name = " + account.name + ", account.type = " + account.type);
          if(account.name.length() > 0 && account.type.equals(accountType))
            ++len;
        }
      }
    }
    GEMLog.debug(AppUtils.class, "AppUtils.GetAccountsCount(): accountsCount = " + len);
    return len;
  }

  public static GEMLog.Level getLogLevel() {
    // DEBUG when the application allows logging in release mode, otherwise WARN.
    return GEMApplication.getInstance().allowLoggingInReleaseMode() ? GEMLog.Level.DEBUG : GEMLog.Level.WARN;
  }

  /**
   * Reads densityDpi from the default display's metrics.
   */
  public static int getDPI() {
    WindowManager wm = (WindowManager) GEMApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    return metrics.densityDpi;
  }

  public static boolean isEmulator(){
    // The pattern amounts to Build.PRODUCT containing sdk, as in sdk_gphone_x86.
    if(Build.PRODUCT.matches(".*_?sdk_?.*")){
      return true;
    }
    return false;
  }
}
