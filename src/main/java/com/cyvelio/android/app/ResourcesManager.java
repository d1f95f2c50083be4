package com.cyvelio.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.GEMError;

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
 * This class takes care to provide resources to the engine.
 * These are provided as archive (.zip) in the application assets. General flow/procedure:
 * - the version of the already prepared resources is read from the shared preferences
 * - if this value is equal to the current resources version, all resources are assumed to be
 *   already prepared and available in destination location (unless preparation is forced)
 * - otherwise the archive is extracted to the phone resources path or, if that fails, to the
 *   memory card resources path. Files created by a failed extraction are deleted again.
 * - on success the current resources version is persisted.
 */
public final class ResourcesManager
{
	/**
	 * Held weakly, so the manager can be collected when unused. The next getInstance() then
	 * creates a fresh one, which is harmless because it keeps no state.
	 */
	private static WeakReference<ResourcesManager> INSTANCE_REF = null;
	
	private static final String RESOURCES_VERSION_PREFERENCE_KEY = "RESOURCES_VERSION";
	
	/**
	 * Persisted after a successful extraction. Changing this value makes the next start extract
	 * again.
	 */
	private static final String RESOURCES_VERSION = "7.1.22.21.DB56A29F.892A73ED";

	/**
	 * Returns existing or creates new singleton instance of the resources manager object.
	 * @return existing or newly created resources manager object.
	 */
	public static final synchronized ResourcesManager getInstance()
	{
		ResourcesManager result = INSTANCE_REF != null ? INSTANCE_REF.get() : null;
		if (result == null)
		{
			result = new ResourcesManager();
			INSTANCE_REF = new WeakReference<ResourcesManager>(result);
		}

		return result;
	}
	
	private ResourcesManager() {}
	
	/**
	 * Extracts the resources, unless they are already prepared in the current version and preparation is not forced.
	 * @return GEMError value of the operation
	 */
	public final int prepareResources(Context context, boolean forcePrepare)
	{
		int error = GEMError.KNoError.intValue;
		
		IResourcesProvider resourcesProvider;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// forcePrepare skips the version check and always extracts.
		if (!forcePrepare)
		{
			String prefsSummary = prefs.getString(RESOURCES_VERSION_PREFERENCE_KEY, null);
			
			/* if version is not equal - assume resources are not in place */
			boolean prepareResources =  prefsSummary == null || 
								    !prefsSummary.equals(RESOURCES_VERSION);
			if (!prepareResources)
			{
				return error;
			}
		}
		
		// Stays KResourcesMissing when neither path can be used.
		error = GEMError.KResourcesMissing.intValue;
		
		resourcesProvider = new PackageArchivedResourcesProvider(context);
		
		if (AppUtils.APP_RES_PATH_PHONE != null)
		{
			File resStore = prepareDirectory(AppUtils.APP_RES_PATH_PHONE);
			if (resStore != null)
			{
				error = resourcesProvider.prepareResources(context, resStore);
			}
		}
		
		// The memory card is tried only when the phone path is unusable or extraction there
		// failed.
		if (error != GEMError.KNoError.intValue && AppUtils.APP_RES_PATH_MMC != null)
		{
			File resStore = prepareDirectory(AppUtils.APP_RES_PATH_MMC);
			if (resStore != null)
			{
				error = resourcesProvider.prepareResources(context, resStore);
			}
		}
		
		if (error == GEMError.KNoError.intValue)
		{
			// The version is written only on full success, so a failed run is retried on the next
			// start.
			prefs.edit().putString(RESOURCES_VERSION_PREFERENCE_KEY, RESOURCES_VERSION).commit();
		}
		
		return error;
	}
	
	/**
	 * Returns null for a null or empty path, a path that cannot be created, a non-directory, or
	 * one lacking read or write access.
	 */
	private static final File prepareDirectory(final String path)
	{
		if (path != null && path.length() != 0)
		{
			File resStore = new File(path);
			if (!resStore.exists())
			{
				if (!resStore.mkdirs())
				{
					GEMLog.error(ResourcesManager.class, "ERROR! Unable to create directory structure for given path: " + path);
					return null;
				}
			}
			
			if (!resStore.isDirectory())
			{
				GEMLog.error(ResourcesManager.class, "ERROR! Specified path does not denote a directory: " + path);
				return null;
			}
			
			if (!resStore.canRead() || !resStore.canWrite())
			{
				GEMLog.error(ResourcesManager.class, "ERROR! Given path has no READ/WRITE access: " + path);
				return null;
			}
			
			return resStore;
		}
		
		return null;
	}

// -----------------------------------------------------------------------
	
	private interface IResourcesProvider
	{
		/**
		 * @param context
		 * @param destination Common root folder where current resources must be extracted.
		 * @return GEMError value of the operation
		 */
		int prepareResources(Context context, File destination);
	}
	
	/**
	 * Provider for resources archived in ZIP format and stored in the application package (assets directory),
	 * which must be extracted before they can be accessed by the engine.
	 * Provider reports any problem by returning GEMError value different than KNoError.
	 */
	private interface IPackageResourcesProvider extends IResourcesProvider
	{
	}
	
	/**
	 * 
	 * @see com.cyvelio.android.app.ResourcesManager.IPackageResourcesProvider
	 */
	private static final class PackageArchivedResourcesProvider implements IPackageResourcesProvider
	{
		private static final int BUFFER_SIZE = 1024;
		private static final String RAW_RESOURCE_ARCHIVE_NAME = "data";	
		
		private final List<String> preparedResources;
		
		public PackageArchivedResourcesProvider(Context context)
		{
			context.getResources();
			
			preparedResources = new ArrayList<String>();
		}
		
		@Override
		public final int prepareResources(Context context, File destination)
		{
			// Cleared so that undo() only touches files created by this attempt.
			preparedResources.clear();
			
			int result = prepareResourcesInternal(context, destination);
			if (result != GEMError.KNoError.intValue)
			{
				// Files that already existed were deleted and recreated, so they are in the list
				// too. They are removed, not restored. Created directories are kept.
				undo();
			}
			
			return result;
		}
		
		private final void undo()
		{
			for (String fname : preparedResources)
			{
				File artifact = new File(fname);
				try
				{
					// delete() reports failure through its return value, so the catch only sees
					// exceptions.
					artifact.delete();
				}
				catch (Throwable ignored)
				{
					GEMLog.error(ResourcesManager.class, "ERROR! Unable to delete existing resource: " + fname + " (undo)!");
				}
			}
		}
		
		public int prepareResourcesInternal(Context context, File destination)
		{
			String destinationPath = destination.getPath();
			
			GEMLog.warn(ResourcesManager.class, "Trying to prepare resources into " + destinationPath);
			
			InputStream source = null;
			ZipInputStream zIs = null;
			
			int error;
			try 
			{
				AssetManager assetManager = GEMApplication.getInstance().getAssets();
				if (assetManager == null)
				{
					return GEMError.KGeneral.intValue;
				}

				// A missing asset makes open() throw an IOException, which is reported as KIo.
				source = assetManager.open(PackageArchivedResourcesProvider.RAW_RESOURCE_ARCHIVE_NAME + ".zip");
				if (source == null)
				{
					GEMLog.error(ResourcesManager.class, " ERROR! Unable to open raw input stream to resources archive [NULL]!");
					return GEMError.KIo.intValue;
				}
				
				zIs = new ZipInputStream(new BufferedInputStream(source));
							
				File resource;
				ZipEntry zEntry;
				byte[] byteBuffer = new byte[PackageArchivedResourcesProvider.BUFFER_SIZE];
				int resourceBytesRead;
	
				while ((zEntry = zIs.getNextEntry()) != null)
				{
					resource = new File(destination, zEntry.getName());
					
					/* sanity:
					 *  - make resource (name or content) cannot lead to paths that are outside the
					 *    destination container */
					if (!resource.getCanonicalPath().startsWith(destination.getCanonicalPath()))
					{
						throw new SecurityException();
					}
					
					/* if the resource is already existing, we assume that we already have such in place
					 * and we should overwrite content */
					if (resource.exists())
					{
						/* an already existing directory is kept as it is */
						if (resource.isDirectory())
						{
							continue;
						}
						
						// The old file is removed so that createNewFile() below can succeed.
						if (!resource.delete())
						{
							String fName = resource.getName();
							GEMLog.error(ResourcesManager.class, "ERROR! Unable to delete existing resource: " + fName);
							
							error =  GEMError.KGeneral.intValue;
							return error;
						}
					}
					
					/* if it's folder only - we just create the structure */
					if (zEntry.isDirectory())
					{
						if (!resource.mkdirs())
						{
							String name = zEntry.getName();
							GEMLog.error(ResourcesManager.class, "ERROR! Unable to create directory for zip entry: " + name);
							error = GEMError.KGeneral.intValue;
							return error;
						}
						else
						{
							zIs.closeEntry();
							continue;
						}
					}
					
					/* validate contain structure of the resource - i.e. whether it's parent
					 * folder does exist*/
					File resParentFolder = resource.getParentFile();
					// Entries may come without or before their directory entry.
					if (!resParentFolder.isDirectory())
					{
						// if parent folder is not existing - create it
						resParentFolder.mkdirs();
					}
					
					if (!resource.createNewFile())
					{
						String name = zEntry.getName();
						GEMLog.error(ResourcesManager.class, "ERROR! Unable to create new file for zip entry: " + name);
						error = GEMError.KGeneral.intValue;
						return error;
					}
					else
					{
						// remember the created resource in case we must rollback
						preparedResources.add(resource.getPath());
					}
										
					/* read the content of the resource and write it to the correct place
					 * on external storage */
					FileOutputStream out = null;
					try
					{
						out = new FileOutputStream(resource);
						// read() returns -1 at the end of the current entry, not the end of the
						// archive.
						while ((resourceBytesRead = zIs.read(byteBuffer)) != -1)
						{
							out.write(byteBuffer, 0, resourceBytesRead);
						}					
					}
					finally
					{
						if (out != null)
						{
							try 
							{
								out.close();
							} 
							catch (Exception ignored)
							{
								// suppress
							}
						}
					}
					
					zIs.closeEntry();
				}
	
				return GEMError.KNoError.intValue;
			}
			catch (Resources.NotFoundException ex)
			{
				GEMLog.error(ResourcesManager.class, "ERROR! Unable to find raw archived resources named 'data'", ex);
				error = GEMError.KResourcesMissing.intValue;
				return error;
			}
			catch (SecurityException ex)
			{
				GEMLog.error(ResourcesManager.class, "ERROR! Operation not allowed!", ex);
				error = GEMError.KAccessDenied.intValue;
				return error;
			}
			catch (IOException ex)
			{
				GEMLog.error(ResourcesManager.class, "ERROR! IO operation failed!", ex);
				error = GEMError.KIo.intValue;
				return error;
			}
			catch (Throwable ex)
			{
				GEMLog.error(ResourcesManager.class, "ERROR! Unable to extract resources from package contained ZIP archive!", ex);
				error = GEMError.KGeneral.intValue;
				return error;
			}
			finally
			{
				// the ultimate operation -> closing of opened IOs
				if (zIs != null)
				{
					try {
						zIs.closeEntry();
					} catch (IOException e) {
					}
					
					try {
						zIs.close();
					} catch (Exception exS) {
					}
				}
			}
		}
	}
}
