package com.R66.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.R66.android.util.R66Error;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ResourcesManager is a singleton used to handle a set of resources that has to be extracted from the application package and saved into a phone's FS.
 * Singleton is achieved by using a Weak Reference. Every application that is going to deploy some of its resources will have to reference this class and make corresponding calls.
 * 
 */
public final class ResourcesManager {
	
	private static final String RESOURCES_VERSION_PREFERENCE_KEY = "RESOURCES_VERSION";
	private static WeakReference<ResourcesManager> INSTANCE_REF;
	
	/*
	 * The instance is held only through a weak reference, so it can be garbage collected once no other object references it;
	 * a new instance is created on the next call in that case.
	 */
	public static final synchronized ResourcesManager getInstance() {
		ResourcesManager retM = null;
		if (INSTANCE_REF != null) {
			retM = INSTANCE_REF.get();
		}
		if (retM == null) {
			retM = new ResourcesManager();
			INSTANCE_REF = new WeakReference<ResourcesManager>(retM);
		}
		return retM;
	}
	
	private ResourcesManager() {
	}
	
	/**
	 * Prepares resources for use from external applications. I.e. there is an automatic check that makes only the first call really prepare all resources for the current resources version.
	 * The prepared version is stored in the default shared preferences. Just in case a force parameter is provided which will just skip the version checking.
	 * <br /><br />
	 * The way resources are prepared depends on what {@link ResourcesManager.IResourcesProvider} implements this manager. {@link ResourcesManager.PackageArchivedResourcesProvider} is the default because it takes the resources from within the distribution package system.
	 * Existing resource files that conflict with new ones are deleted before the new ones are written. If any operation goes wrong, the files extracted during that attempt are deleted again.
	 * The phone path is tried first, the MMC path only if the first attempt did not succeed.
	 * 
	 * @param context Some context to operate on - better be application context. It will be not saved as this instance is not bound to any Context or components or anything.
	 * @param force Whether a forcing operation should be taken. In other words, whether version check should be done or not. I.e. if true version check is ignored and resources are extracted wherever possible.
	 * @return {@link R66Error} code that will describe the result of resources preparation.
	 * 
	 * @see java.util.zip.ZipInputStream
	 * @see java.io.FileOutputStream
	 * Both used to prepare resources in {@link ResourcesManager.PackageArchivedResourcesProvider}.
	 */
	public final int prepareResources(Context context, boolean force) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!force) { // check if versions already apply
			String fromPrefs = prefs.getString(RESOURCES_VERSION_PREFERENCE_KEY, null);
			// The stored version has to equal this string exactly. A missing preference, as on a
			// first run, never matches. The same string is written on success below, so the two
			// must be kept identical.
			boolean match = fromPrefs != null ? fromPrefs.equals("7.1.18.28.2312F199.E132FC4F") : false;
			if (match) {
				return R66Error.KNoError.intValue;
			}
		}
		// This stays the result when both paths are null or neither directory can be prepared.
		int ret = R66Error.KResourcesMissing.intValue;
		// One provider is used for both attempts. Each call clears its list of created files, so a
		// failed MMC attempt only removes the files it wrote itself.
		IResourcesProvider provider = new PackageArchivedResourcesProvider(context);
		if (AppUtils.APP_RES_PATH_PHONE != null) {
			File dir = prepareDirectory(AppUtils.APP_RES_PATH_PHONE); // if we cannot access the main path then well...
			if (dir != null) {
				ret = provider.prepareResources(context, dir);
			}
		}
		// This runs only when the phone path was unusable or its attempt failed. A failed attempt
		// has already deleted the files it created.
		if (ret != R66Error.KNoError.intValue && AppUtils.APP_RES_PATH_MMC != null) {
			File dir = prepareDirectory(AppUtils.APP_RES_PATH_MMC);
			if (dir != null) {
				ret = provider.prepareResources(context, dir);
			}
		}
		if (ret == R66Error.KNoError.intValue) {
			// The version is stored only after a successful extraction, so a failed run is
			// repeated on the next non-forced call.
			prefs.edit().putString(RESOURCES_VERSION_PREFERENCE_KEY, "7.1.18.28.2312F199.E132FC4F").commit(); // commit saving of string preference
		}
		return ret;
	}
	
	/**
	 * denoted a single given directory
	 * @param dirPath
	 * @return dir denoted by dirPath (created if missing); null if the path is empty, cannot be created, is not a directory or has no read/write access
	 */
	private static final File prepareDirectory(String dirPath) {
		// Null or empty paths are rejected here, before any File is built.
		if (dirPath == null || dirPath.length() == 0) {
			return null;
		}
		File ret = null;
		File dir = new File(dirPath);
		// handle problems
		if (!dir.exists()) {
			// A null result makes the caller skip this path rather than fail outright.
			if (!dir.mkdirs()) {
				R66Log.error(ResourcesManager.class, "ERROR! Unable to create directory structure for given path: " + dirPath);
				return null;
			}
		}
		if (!dir.isDirectory()) {
			R66Log.error(ResourcesManager.class, "ERROR! Specified path does not denote a directory: " + dirPath);
			return null;
		}
		// happily ever after
		if (dir.canRead() && dir.canWrite()) {
			ret = dir;
		}
		else {
			R66Log.error(ResourcesManager.class, "ERROR! Given path has no READ/WRITE access: " + dirPath);
		}
		return ret;
	}
	
	/**
	 * Extracts the ZIP archive stored as raw resource "data" into a given directory and keeps a
	 * list of created files so a failed run can be undone.
	 */
	private final static class PackageArchivedResourcesProvider implements IPackageResourcesProvider {
		
		private static final String RAW_RESOURCE_ARCHIVE_NAME = "data";
		private static final int BUFFER_SIZE = 1024; // 1kB
        private final int ARCHIVE_RESOURCE_ID;
		private final List<String> preparedResources;
		
		public PackageArchivedResourcesProvider(Context context) {
            // getIdentifier returns 0 when no raw resource of that name exists. This is checked
            // before any extraction starts.
            ARCHIVE_RESOURCE_ID = context.getResources().getIdentifier(RAW_RESOURCE_ARCHIVE_NAME, "raw", context.getPackageName());
			preparedResources = new ArrayList<String>();
		}
		
		@Override
		public final int prepareResources(Context context, File directory) {
			// Only files created in this call are tracked, so a later undo never touches files
			// from an earlier attempt.
			preparedResources.clear();
			int ret = prepareResourcesInternal(context, directory);
			if (ret != R66Error.KNoError.intValue) {
				undo();
			}
			return ret;
		}
		
		/**
		 * Only files created with createNewFile are deleted. Directories made during extraction
		 * stay in place.
		 */
		private final void undo() {
			for (String resourcePath : preparedResources) {
				File prepared = new File(resourcePath);
				try {
					prepared.delete();
				}
				catch (Throwable t) {
					R66Log.error(ResourcesManager.class, "ERROR! Unable to delete existing resource: " + resourcePath + " (undo)!");
				}
			}
		}
		
		public int prepareResourcesInternal(Context context, File directory) {
            R66Log.warn(ResourcesManager.class, "Trying to prepare resources into " + directory.getPath());
			int ret = R66Error.KResourcesMissing.intValue;
			ZipInputStream in = null;
			if (ARCHIVE_RESOURCE_ID == 0) {
                R66Log.error(ResourcesManager.class, "ERROR! Unable to find raw archived resources named '" + RAW_RESOURCE_ARCHIVE_NAME + "'");
                return ret;
            }
			try {
				/*
				 * Get archive resource input stream, wrap it with BufferedInputStream and wrap the latter with ZipInputStream.
				 */
				InputStream rawIn = context.getResources().openRawResource(ARCHIVE_RESOURCE_ID);
				if (rawIn != null) {
					in = new ZipInputStream(new BufferedInputStream(rawIn));
				}
				else {
					R66Log.error(ResourcesManager.class, " ERROR! Unable to open raw input stream to resources archive [NULL]!");
					return R66Error.KIo.intValue;
				}
				/*
				 * Get entries one by one and read data from them from ZipInputStream.
				 */
				byte[] buffer = new byte[BUFFER_SIZE];
				ZipEntry extractingEntry = null;
				File destOfThisEntry = null;
				// ZipInputStream.getNextEntry also closes the current entry, so skipping an entry
				// with continue leaves its data unread without breaking the loop.
				while ((extractingEntry = in.getNextEntry()) != null) {
					// Entry names are resolved relative to the target directory, so names with
					// subpaths produce nested files.
					destOfThisEntry = new File(directory, extractingEntry.getName());
					if (destOfThisEntry.exists()) { // if resource already exists - first of all delete it, so we could copy the new one
						if (destOfThisEntry.isDirectory()) {
							// An existing directory at the destination makes the entry be skipped,
							// even when the entry holds a file.
							continue; // existing directories are kept and the entry is skipped
						}
						// The old file must be gone, because createNewFile returns false when the
						// file already exists.
						if (!destOfThisEntry.delete()) {
							String resourceName = destOfThisEntry.getName();
							R66Log.error(ResourcesManager.class, "ERROR! Unable to delete existing resource: " + resourceName);
							return R66Error.KGeneral.intValue;
						}
					}
					if (extractingEntry.isDirectory()) {
						if (!destOfThisEntry.mkdirs()) {
							String resourceName = extractingEntry.getName();
							R66Log.error(ResourcesManager.class, "ERROR! Unable to create directory for zip entry: " + resourceName);
							return R66Error.KGeneral.intValue;
						}
					}
					else {
						FileOutputStream resourceStream = null;
						File parentDir = destOfThisEntry.getParentFile();
						// The mkdirs result is not checked. A parent that still does not exist
						// makes createNewFile fail instead.
						if (!parentDir.isDirectory()) {
							parentDir.mkdirs();
						}
						if (!destOfThisEntry.createNewFile()) {
							String resourceName = extractingEntry.getName();
							R66Log.error(ResourcesManager.class, "ERROR! Unable to create new file for zip entry: " + resourceName);
							return R66Error.KGeneral.intValue;
						}
						else {
							// The path is recorded before any data is written, so a partly written
							// file is also removed by undo.
							this.preparedResources.add(destOfThisEntry.getPath()); // put into container for potential undo
						}
						try {
							resourceStream = new FileOutputStream(destOfThisEntry);
							int readBytes = 0;
							// read returns -1 at the end of the current entry, not at the end of
							// the archive.
							while ((readBytes = in.read(buffer)) != -1) {
								resourceStream.write(buffer, 0, readBytes);
							}
						}
						finally {
							if (resourceStream != null) {
								try {
									resourceStream.close();
								}
								catch (Exception ignored) {
								}
							}
						}
					}
					in.closeEntry();
				}
				// Success is set only after every entry has been processed. Every early return
				// leaves an error code.
				ret = R66Error.KNoError.intValue;
			}
			catch (Resources.NotFoundException nfe) {
				R66Log.error(ResourcesManager.class, "ERROR! Unable to find raw archived resources named '" + RAW_RESOURCE_ARCHIVE_NAME + "'", nfe);
				ret = R66Error.KResourcesMissing.intValue;
			}
			catch (SecurityException se) {
				R66Log.error(ResourcesManager.class, "ERROR! Operation not allowed!", se);
				ret = R66Error.KAccessDenied.intValue;
			}
			catch (IOException ioe) {
				R66Log.error(ResourcesManager.class, "ERROR! IO operation failed!", ioe);
				ret = R66Error.KIo.intValue;
			}
			catch (Throwable t) {
				R66Log.error(ResourcesManager.class, "ERROR! Unable to extract resources from package contained ZIP archive!", t);
				ret = R66Error.KGeneral.intValue;
			}
			finally {
				if (in != null) {
					try {
						// Failures while closing are ignored so they cannot replace the result
						// already computed.
						in.closeEntry();
					}
					catch (IOException ie) {
					}
					try {
						in.close();
					}
					catch (Exception e) {
					}
				}
			}
			return ret;
		}
	}
	
	private static interface IResourcesProvider {
		public int prepareResources(Context context, File directory);
	}
	
	private static interface IPackageResourcesProvider extends IResourcesProvider {
	}
}
