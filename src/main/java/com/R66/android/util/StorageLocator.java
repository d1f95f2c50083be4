/*
 * Finds writable storage directories on an Android device and returns them as typed Storage
 * entries, or null when none qualifies. listStorageLocations tries up to three sources in order:
 * the primary external storage from the Environment API, mount points parsed from the output of
 * the mount command, and the second app-specific downloads directory. Every candidate must pass
 * isValidStorage, which proves the directory is writable by creating a test folder in it. Those
 * test folders are collected in shared static state and deleted at the end of each scan. The scan
 * also sets a static flag that shouldCopyResourcesFromSDCardRootToAppDownloadFolder reports
 * afterwards.
 */
package com.R66.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.R66.android.app.R66Application;
import com.R66.android.config.AppConfig;
import com.R66.android.logging.R66Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Utility class for probing firmware/system for storage locations
 */
public final class StorageLocator {
	/**
	 * Each implementation returns candidate absolute paths, or null when it finds none; callers
	 * treat null and an empty array the same.
	 */
	private interface IStorageEnumerator {
		public String[] enumerate();
	}

	/**
	 * A storage location found by a scan; the type is set as entries are added and can be changed
	 * to INTERNAL_SD later when a second location turns up.
	 */
	public static final class Storage {
		
		enum Type { PHONE, INTERNAL_SD, EXTERNAL_SD }
		
		private Type type;
		private File path; 
		
		Storage() {
			this(null, (File)null);
		}
		
		Storage(File path) {
			this(null, path);
		}
		
		Storage(Type type, File path) {
			setType(type);
			setPath(path);
		}

		public Type getType() {
			return type;
		}

		public File getPath() {
			return path;
		}

		void setType(Type type) {
			this.type = type;
		}

		void setPath(File path) {
			this.path = path;
		}
		
		/**
		 * Two entries are equal when their types match and their absolute paths are equal strings,
		 * or when both paths are null.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof Storage) {
				Storage sObj = (Storage)obj;				
				if (sObj.type != this.type) {
					return false;
				}
				
				String otherPath = null;
				if (sObj.path != null) {
					otherPath = sObj.path.getAbsolutePath();
				}
				
				if (otherPath != null) {
					String thisPath = null;
					if (this.path != null) {
						thisPath = this.path.getAbsolutePath();
					}
					return otherPath.equals(thisPath);
				} else {
					return (this.path == null);
				}
			}
			return false;
		}
		
	}// class definition
	
	/**
	 * When true, test folders are removed right after each check instead of being queued;
	 * listStorageLocations sets it on every call.
	 */
	private static boolean bDeleteTestingFolder;
	/**
	 * Name of the folder that isValidStorage creates to prove a directory is writable;
	 * listStorageLocations replaces it at the start of each scan.
	 */
	private static String testFolderName = "qazxywqazwsx";
	/**
	 * Test folders created during the current scan, deleted and cleared at the end of
	 * listStorageLocations.
	 */
	private static ArrayList<File> testFoldersToBeErased = new ArrayList<File>();
	/**
	 * True only when the latest scan took its entry from the app files directory and typed it
	 * EXTERNAL_SD.
	 */
	private static boolean bCopyResourcesFromSDCardRootToAppDownloadFolder = false;

	public static boolean shouldCopyResourcesFromSDCardRootToAppDownloadFolder() {
		return bCopyResourcesFromSDCardRootToAppDownloadFolder;
	}
	
	/**
	 * Later sources are consulted only when earlier ones fail, and each one can retype the first
	 * entry as INTERNAL_SD when it adds another location. Returns null rather than an empty array
	 * when no location qualifies.
	 */
	public final static Storage[] listStorageLocations() {
		ArrayList<Storage> storageArrayList = new ArrayList<Storage>();
		
		// Making the folder name unique per call, for example "test" followed by the current
		// millisecond count, keeps mkdir from failing on a folder left by an earlier scan.
		testFolderName = Long.toString(System.currentTimeMillis());
		if (testFolderName == null || testFolderName.length() == 0) {
			bDeleteTestingFolder = true;
			testFolderName = "qazxywqazwsx";
		} else {
			testFolderName = "test" + testFolderName;
			bDeleteTestingFolder = false;
		}
		R66Log.debug(StorageLocator.class, "######## - testFolderName = " + testFolderName);
		// Cleared here so the flag describes only this scan.
		bCopyResourcesFromSDCardRootToAppDownloadFolder = false;
		
		String[] stgPaths;
		boolean bStgAndroidAdded = false;
		boolean bStgMountAdded = false;
		Storage stg1 = null;

		IStorageEnumerator stgEnum = null;
		stgEnum = new AndroidApiStorageEnumerator();
		stgPaths = stgEnum.enumerate();
		
		//
		// First we try with the Android API
		//
		if (stgPaths != null && stgPaths.length > 0) {
			// Only the first path is used; the enumerator returns at most one.
			File file = new File(stgPaths[0]);
			if (isValidStorage(file)) {
				stg1 = new Storage(Storage.Type.EXTERNAL_SD, file); 
				storageArrayList.add(stg1);
				bStgAndroidAdded = true;
			}
		}
		else {
			R66Log.warn(StorageLocator.class, "Could not correctly retrieve path to external storagePath using Android API.");
		}
		// The mount scan runs when the API gave no valid path, and always on SDK levels below N.
		if (!bStgAndroidAdded ||
			android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Then we try with "mount"
			R66Log.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): call MOUNT!!!");
			stgEnum = new SystemStorageEnumerator();
			stgPaths = stgEnum.enumerate();
			if (stgPaths != null && stgPaths.length > 0) {
				// Mount points are validated in the order the enumerator returns them. A directory
				// already validated in this scan fails the check a second time, because its test
				// folder still exists and mkdir returns false.
				for (int i=0; i<stgPaths.length; i++) {
					File file = new File(stgPaths[i]);
					if (isValidStorage(file)) {
						String filepath = file.getAbsolutePath();
						// Without an API entry, the first valid mount point becomes INTERNAL_SD
						// and later ones EXTERNAL_SD. With an API entry, any different path
						// retypes that entry INTERNAL_SD and is added as EXTERNAL_SD.
						if (stg1 == null) {
							storageArrayList.add(new Storage(
								(stg1 == null && storageArrayList.size() <= 0) ? Storage.Type.INTERNAL_SD : Storage.Type.EXTERNAL_SD, file));
							bStgMountAdded = true;
						} else if (!filepath.equals(stg1.getPath().getAbsolutePath())) {
							// we mark the first one as INTERNAL_SD
							stg1.setType(Storage.Type.INTERNAL_SD);
							// add the second valid SD card
							storageArrayList.add(new Storage(
									(stg1 == null && storageArrayList.size() <= 0) ? Storage.Type.INTERNAL_SD : Storage.Type.EXTERNAL_SD, file));
							bStgMountAdded = true;
						}
					}
				}
			}
		}

		//
		// Then we try with what we believe is the workaround for Android 4.4+
		//
		if (!bStgMountAdded) {
			// Reached when the mount scan added nothing, including when it was skipped because the
			// API path was valid on N or later.
			R66Log.warn(StorageLocator.class, "StorageLocator.listStorageLocations(): no valid system paths!");
			stgEnum = new ExternalFilesDirsEnumerator();
			stgPaths = stgEnum.enumerate();
			if (stgPaths != null && stgPaths.length > 0) {
				String stgUnmountedPath = stgPaths[0];
				R66Log.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): ExternalFilesDirsEnumerator.enumerate() = " + stgUnmountedPath);
				if (stg1 != null) {
					// we mark the first one as INTERNAL_SD
					stg1.setType(Storage.Type.INTERNAL_SD);
				}
				// The path is not validated again here; ExternalFilesDirsEnumerator already ran
				// isValidStorage on it.
				File file = new File(stgPaths[0]);
				// INTERNAL_SD only when this is the sole entry; with an API entry present, this
				// path becomes EXTERNAL_SD and the API entry has just been retyped INTERNAL_SD.
				Storage.Type type = (stg1 == null && storageArrayList.size() <= 0) ? Storage.Type.INTERNAL_SD : Storage.Type.EXTERNAL_SD;
				storageArrayList.add(new Storage(type, file));
				if (type == Storage.Type.EXTERNAL_SD) {
					// This static flag is cleared at the start of each call, so it reflects the
					// latest scan only.
					bCopyResourcesFromSDCardRootToAppDownloadFolder = true;
				}
			}
		}
		// Deletion runs after every probe so a directory is never tested twice with its test
		// folder already removed.
		try {
			for (File f : testFoldersToBeErased) {
				if (f != null) {
					f.delete();
				}
			}
		} catch (Exception e) {
			R66Log.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): exception while erasing testing files = " + (e != null ? e.getMessage() : ""));
			for (File f : testFoldersToBeErased) {
				if (f != null) {
					try {
						f.delete();
					} catch (Exception e1) {
						// Nothing to do
					}
				}
			}
		}
		// Cleared so the next scan starts with an empty list of test folders to delete.
		testFoldersToBeErased.clear();
		return (storageArrayList.size() > 0 ? storageArrayList.toArray(new Storage[storageArrayList.size()]) : null);
	}

	/**
	 * A directory is valid only if it exists, is readable and writable, and a new subfolder can be
	 * created in it. Any exception, a null file, or a failed mkdir gives false.
	 */
	private final static boolean isValidStorage(File file) {
		if (file != null) {
			/**
			 * we will check if the put storage path is valid (exists + writable) by
			 * trying to create a test folder
			 */
			try {
				if (file.isDirectory() && file.canRead() && file.canWrite()) {
					String filepath = file.getAbsolutePath();
					R66Log.debug(StorageLocator.class, "######## - path " + filepath + " is directory, can read, can write");
					
					// The test folder goes directly under the candidate directory.
					File testDir = new File(file, testFolderName);
					if (bDeleteTestingFolder) {
						testDir.delete();
					}
	
					// mkdir returns false when the folder already exists, so a second probe of the
					// same directory within one scan reports it invalid.
					if (testDir.mkdir()) {
						filepath = file.getAbsolutePath();
						R66Log.debug(StorageLocator.class, "######## - path " + filepath + " is valid");
						if (bDeleteTestingFolder) {
							testDir.delete();
						} else {
							// Queued instead of deleted so the folder stays in place until
							// listStorageLocations finishes.
							testFoldersToBeErased.add(testDir);
						}
						return true;
					} else {
						filepath = file.getAbsolutePath();
						String testFolderNameTmp = testFolderName;
						boolean exists = testDir.exists();
						R66Log.debug(StorageLocator.class, "######## - path " + filepath
								+ " failed to create testFolderName = " + testFolderNameTmp + ", file.exists() = " + exists);
					}
				} else {
					String filepath = file.getAbsolutePath();
					boolean isDirectory = file.isDirectory();
					boolean canRead = file.canRead();
					boolean canWrite = file.canWrite();
					R66Log.debug(StorageLocator.class, "######## - path " + filepath
							+ " is directory = " + isDirectory + ", can read = " + canRead + ", can write = " + canWrite);
				}
				
			} catch (Exception e) {
				R66Log.debug(StorageLocator.class, "######## - path " + file.getAbsolutePath() + " exception = "
						+ (e != null ? e.getMessage() : ""));
			}
			String filepath = file.getAbsolutePath();
			R66Log.debug(StorageLocator.class, "######## - path " + filepath + " is NOT valid");
		}
		return false;
	}

	
	/**
	 * Android API enumerator
	 */
	private final static class AndroidApiStorageEnumerator implements IStorageEnumerator {

		@Override
		public String[] enumerate() {
			
			// Returns the primary external storage path only while its state is mounted, otherwise
			// null.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File externalStorage = Environment.getExternalStorageDirectory();
				String externalPath = externalStorage.getAbsolutePath();
				R66Log.error(AndroidApiStorageEnumerator.class, "AndroidApiStorageEnumerator.enumerate(): path  = " + (externalPath != null ? externalPath : "null"));	
				return (externalPath != null ? new String[] { externalPath } : null);
			}
			else {
				return null;
			}
		}

	}	


	/**
	 * Uses the app-specific downloads directories; per the Android API, entry 0 is primary storage
	 * and later entries are secondary volumes.
	 */
	public final static class ExternalFilesDirsEnumerator implements IStorageEnumerator {

		@Override
		public String[] enumerate() {
			// check if user is running an Android 4.4 or superior device
			int apiLevel = Build.VERSION.SDK_INT;
			R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): Build.VERSION.SDK_INT = " + apiLevel);
			R66Application appInstance = R66Application.getInstance();
			// getExternalFilesDirs exists only from API 19, and a live application instance is
			// needed to obtain a context.
			if (Build.VERSION.SDK_INT >= 19 /* Build.VERSION_CODES.KITKAT */ && appInstance != null) {
				// Start Kit-Kat specific code
				Context context = appInstance.getApplicationContext();
				if (context == null) {
					R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): context is null!!!");
					return null;
				}
				File[] tempFileList = null;
				try {
			        // create file list first ...
				    tempFileList = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
				    // The per-entry listing is logged only when the configured log level is at or
				    // below WARN.
				    if (tempFileList != null && AppConfig.getInstance().getLogLevel().ordinal() <= R66Log.Level.WARN.ordinal()) {
				    	R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): fileList.length = " + tempFileList.length);
						for (int i=0; i<tempFileList.length; i++) {
							if (tempFileList[i] != null) { 
								String otherPath = tempFileList[i].getAbsolutePath();
								R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): fileList[" + i + "].path = " + otherPath);
							}
						}
					}
					// ... then validate it ...
					if (tempFileList != null && tempFileList.length > 1 && tempFileList[1] != null) {
						// Only the second entry is considered; it is returned if it passes the
						// writable check, otherwise the method falls through to null.
						if (isValidStorage(tempFileList[1])) {
							// ... and pick the second entry (tempFileList[1]) if it's valid
							return new String[] { tempFileList[1].getAbsolutePath() };
						}
					}
				} 
				catch (Throwable e) {
					R66Log.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): error = " + (e != null ? e.getMessage() : ""));
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Enumerator that parses the output of the "mount" command instead of using Android APIs
	 */
	private final static class SystemStorageEnumerator implements IStorageEnumerator {
		/**
		 * Field positions in a space-split mount line of the form "device mountpoint type
		 * options".
		 */
		private static final byte MOUNT_DETAIL_TYPE_IDX = 2;
		private static final byte MOUNT_DETAIL_MPOINT_IDX = 1;
		private static final String MOUNT_COMMAND = "mount";
		/**
		 * Filesystem types accepted as storage, scanned in this order, so the results are grouped
		 * by type.
		 */
		private static final String[] MOUNT_TYPE = { "vfat", "exfat", "texfat", "fuse" };
		private static final short OUTPUT_BUFFER_SIZE = 1024;
		
		@Override
		public String[] enumerate() {
			Process mountProcess = null;
			InputStream stdOutput = null;
			ByteArrayOutputStream procOutputStream = null;
			
			ArrayList<String> storagePaths = new ArrayList<String>(2);
			try {
				
				// Runs the mount command and reads its whole standard output before parsing.
				mountProcess = Runtime.getRuntime().exec(MOUNT_COMMAND);
				stdOutput = mountProcess.getInputStream();
				byte[] mountCmdBuffer = new byte[OUTPUT_BUFFER_SIZE];				
				procOutputStream = new ByteArrayOutputStream();

				int readLen;
				// Accumulates output in 1024-byte chunks until end of stream.
				while ((readLen = stdOutput.read(mountCmdBuffer)) != -1) {
					procOutputStream.write(mountCmdBuffer, 0, readLen);
				}
				
				String mountDetails = new String(procOutputStream.toByteArray());
				// Splits on the platform line separator, giving one mount record per element.
				String[] sysDetailsArray = mountDetails.split(System.getProperty("line.separator"));
				for (int idx1=0; idx1<MOUNT_TYPE.length; idx1++) {
					for (int idx2=0; idx2<sysDetailsArray.length; idx2++) {
						// Example: "/dev/block/vold/179:1 /mnt/sdcard vfat rw" yields mount point
						// "/mnt/sdcard" and type "vfat".
						String[] entries  = sysDetailsArray[idx2].split(" ");
						if (entries.length >= (MOUNT_DETAIL_TYPE_IDX + 1)) {
							String mountPoint = entries[MOUNT_DETAIL_MPOINT_IDX];
							String type = entries[MOUNT_DETAIL_TYPE_IDX];
							if (mountPoint != null && MOUNT_TYPE[idx1].equals(type)) {
								// Secure container and firmware mounts are excluded. A fuse mount
								// is kept only if "sdcard" occurs after the first character, so
								// "/storage/sdcard0" (index 9) passes and "/data/media" (absent,
								// -1) is dropped.
								if (mountPoint.indexOf("/mnt/secure/asec") < 0 && mountPoint.indexOf("/mnt/asec") < 0
										&& mountPoint.indexOf("/vendor/firmware/misc") < 0
										&& mountPoint.indexOf("/vendor/firmware/adsp") < 0
										&& mountPoint.indexOf("/firmware/mdm") < 0
										&& mountPoint.indexOf("/firmware/q6") < 0 
										&& !mountPoint.equals("/firmware") && !mountPoint.equals("/firmware-mdm")
										&& !(MOUNT_TYPE[idx1].equals("fuse") && mountPoint.indexOf("sdcard") <= 0)) {
									// got one to add!
									String mountType = MOUNT_TYPE[idx1];
									R66Log.error(SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): add mountPoint = " + mountPoint + ", MOUNT_TYPE = " + mountType);
									storagePaths.add(mountPoint);
								} else {
									String mountType = MOUNT_TYPE[idx1];
									R66Log.error(SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): ignored mountPoint = " + mountPoint + ", MOUNT_TYPE = " + mountType);
								}
							}									
						}
					}									
				}
			}
			catch (Throwable e) { 
				R66Log.error(SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): error = " + (e != null ? e.getMessage() : ""));
			} 
			finally {
		        // Streams are closed and the process destroyed whether or not parsing succeeded,
		        // and whatever was collected before an error is still returned.
		        if (stdOutput != null) {
		        	try { stdOutput.close(); } catch (IOException e) { /* nothing to do */ }
		        }
		        if (procOutputStream != null) {
		        	try { procOutputStream.close(); } catch (IOException e) { /* nothing to do */ }
		        }
		        if (mountProcess != null) {
		        	mountProcess.destroy();
		        }				
			}	
			// Returns null rather than an empty array when nothing matched.
			if (storagePaths.size() > 0) {
				String[] returnVal = new String[storagePaths.size()];
				storagePaths.toArray(returnVal);
				return returnVal;
			}
			else {
				return null;
			}	
		}
	}	

	
	
}
