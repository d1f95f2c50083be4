/*
 * Works out which storage folders the app can use and returns them as typed storage entries,
 * trying several sources in turn: the app's external Downloads directories, the platform's primary
 * external storage, mount points parsed from the "mount" command, and a last fallback to a
 * secondary app directory. A candidate counts only if a fresh test folder can be created in it;
 * those folders are queued in shared static state and deleted at the end of each listing call. On
 * Android Q and later, a resources folder found at the storage root is first moved into the app's
 * own Downloads directory. Two static flags carry results out of a listing: one recorded through
 * AppUtils when that move succeeds, and one read through
 * shouldCopyResourcesFromSDCardRootToAppDownloadFolder.
 */
package com.cyvelio.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public final class StorageLocator {
	/**
	 * Set to true only when the last-resort secondary app directory is added as an external card.
	 * Nothing shown resets it to false, so once set it holds for the rest of the process.
	 */
	private static boolean bCopyResourcesFromSDCardRootToAppDownloadFolder = false;
    
    /**
     * Gives the value left by earlier calls to listStorageLocations, so it is only meaningful
     * after at least one listing has run.
     */
    public static boolean shouldCopyResourcesFromSDCardRootToAppDownloadFolder()
    {
    	return bCopyResourcesFromSDCardRootToAppDownloadFolder;
    }
    	
	// move a file or directory from one location to another
	private static void move(File srcFile, File destFile) {
	    // Works depth first: children are moved one by one into destFile, then the emptied source
	    // directory is deleted. A plain file is renamed into place after its parent folders are
	    // created. Any failed step throws a RuntimeException with no message, which stops the rest
	    // of the walk. An empty source directory is deleted without any matching folder being
	    // created at the destination.
	    boolean success = true;
	    // listFiles returns null when the directory cannot be read; the delete on the next step
	    // then fails if the directory still holds entries.
	    if (srcFile.isDirectory()) {
	        final File[] files = srcFile.listFiles();
	        if (files != null) {
		        for (File file:files) {
		            final File dest = new File(destFile,file.getName());
		            move(file, dest);
		        }
	        }
	        success = srcFile.delete();
	    } else {
	        // Parents are created only for files, so a directory's destination appears as a side
	        // effect of moving its first file.
	        if (!destFile.getParentFile().exists())
	            success = destFile.getParentFile().mkdirs();
	        if (success)
	            success = srcFile.renameTo(destFile);
	    }
	    if(!success)
	        throw new RuntimeException();
	}
	
    /**
     * Fills the list from the first source that yields entries and returns it as an array, or null
     * when nothing usable was found. Test folders created along the way are deleted before
     * returning, whether or not any storage was found.
     */
    public static final Storage[] listStorageLocations() 
    {
    	ArrayList<Storage> storageList = new ArrayList<Storage>();

    	// A per-call name such as "test1700000000000" keeps each run's probe folders distinct.
    	// This matters because isValidStorage treats a failed mkdir, including one caused by an
    	// existing folder, as an invalid path.
    	String testFolderNameTmp = Long.toString(System.currentTimeMillis());    	
    	testFolderName = testFolderNameTmp;
    	if (testFolderName == null || testFolderName.length() == 0) { //  just in case
    		testFolderName = "qazxywqazwsx";
    		bDeleteTestingFolder = true;
    	} else {
    		testFolderName = "test" + testFolderName;
    		bDeleteTestingFolder = false;
    	}
    	
    	
    	// check if the resources on the internal storage are located inside the app folder, or somewhere else; if so, move them into the app folder
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    		// Path validation is switched off inside this check, so the candidate list it builds
    		// does not create test folders.
    		boolean hasNonStandardDataFolder = hasNonStandardDataFolder(AppUtils.getResourcesDirName());
		    
		    // Without write permission on shared storage the old folder cannot be moved, so the
		    // move is skipped and later steps see the folder where it was.
		    if(hasNonStandardDataFolder && GEMApplication.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Context appContext = GEMApplication.getInstance().getApplicationContext();
				if(appContext != null) {
					// Index 0 is the primary (usually built-in) external storage; the new
					// resources folder is placed under its Downloads directory.
					File[] fl = appContext.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
					if (fl != null && fl.length > 0) {
						File file1 = fl[0];
						String path1 = file1 != null ? file1.getAbsolutePath() : null;
						if (path1 != null) {
							// Rebuilds the storage-root location of the resources folder by
							// swapping the app-specific suffix for the folder name, e.g.
							// "/storage/emulated/0/Android/data/com.cyvelio.magicearth/files/Download"
							// becomes "/storage/emulated/0/" followed by the resources dir name;
							// this relies on path1 containing that exact package path.
							String path2 = path1.replace(
									"Android/data/com.cyvelio.magicearth/files/Download",
									AppUtils.getResourcesDirName());
							File oldResourcesDir = new File(path2);
							File newResourcesDir;
							// The target is the resources folder inside the app's own Downloads
							// directory, the same place hasNonStandardDataFolder treats as
							// standard.
							newResourcesDir = new File(path1, AppUtils.getResourcesDirName());

							if (oldResourcesDir.exists() && oldResourcesDir.isDirectory()) {
								boolean moved = false;
								try {
									// An atomic move works only when source and target are on the
									// same file system and the target is absent or an empty
									// directory; otherwise the exception is ignored and the
									// recursive copy below is tried.
									Files.move(oldResourcesDir.toPath(), newResourcesDir.toPath(), StandardCopyOption.REPLACE_EXISTING);

									moved = true;
								} catch (Exception e) {
								}
								// The manual fallback renames file by file. Files already moved
								// before a failure stay at the new location.
								if (!moved) {
									try {
										move(oldResourcesDir, newResourcesDir);

										moved = true;
									} catch (Exception e) {
									}
								}
								// When neither attempt succeeds the flag is not set, so the
								// enumeration below still runs.
								if (moved) {
							        AppUtils.setHasDataFolderOnInternalStorageRoot();
								}
							}
						}
					}				
				}
		    }
    	}
    	
    	GEMLog.debug(StorageLocator.class, "######## - testFolderName = "+testFolderName);
    	
        // This first source runs only when no resources folder was moved. Entry 0 becomes
        // INTERNAL_SD and entry 1 becomes EXTERNAL_SD, and only directories that pass
        // isValidStorage are offered.
        if (!AppUtils.hasDataFolderOnInternalStorageRoot() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	GEMLog.debug(StorageLocator.class, "######## - try to use ExternalFilesDirsAllEnumerator");
        	
    	    IStorageEnumerator storageEnumerator = new ExternalFilesDirsAllEnumerator();
    	    String[] storagePaths = storageEnumerator.enumerate();
    	    if (storagePaths != null && storagePaths.length > 0) {
    	    	int totalFound = storagePaths != null ? storagePaths.length : 0;
    	        GEMLog.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): ExternalFilesDirsAllEnumerator.enumerate(), storagePaths.length = "+totalFound);
    	        for(int i=0; i<storagePaths.length; i++) {
    	        	Storage st = new Storage((i==0) ? Storage.Type.INTERNAL_SD : 
    						 Storage.Type.EXTERNAL_SD, new File(storagePaths[i]));
    	        	storageList.add(st);
    	        	if (i == 1) {
    	        		break; // we need only the first two paths
    	        	}
    	        }
    	    }
        }
        
        // Every fallback below runs only when the first source gave nothing, for example before
        // KitKat, after a successful move, or when no app directory passed validation.
        if (storageList.size() == 0) {
        	IStorageEnumerator storageEnumerator = new AndroidApiStorageEnumerator();
    	    String[] storagePaths = storageEnumerator.enumerate();
    	    boolean androidApiPathIsValid = false;
    	    Storage androidApiStorage = null;
    	    if (storagePaths != null && storagePaths.length > 0) {
    	    	File apiPath = new File(storagePaths[0]);
    	    	// A root that fails validation is left out, and it also turns on the mount-table
    	    	// step below.
    	    	if (isValidStorage(apiPath)) {
    				androidApiPathIsValid = true;

    				androidApiStorage = new Storage(Storage.Type.EXTERNAL_SD, new File(storagePaths[0]));
    				storageList.add(androidApiStorage);
    	    	}
    	    } else {
    	    	GEMLog.warn(StorageLocator.class, "Could not correctly retrieve path to external storagePath using Android API.");
    	    }

        	// The mount table is read when the API root was rejected, or on systems older than N
        	// even if it was accepted.
        	boolean bAddSecondStoragePath = !androidApiPathIsValid || Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
        	if (bAddSecondStoragePath) {
    		    GEMLog.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): call MOUNT!!!");
    	    	
            	storageEnumerator = new SystemStorageEnumerator();
        	    storagePaths = storageEnumerator.enumerate();
                boolean bSystemPathFound = false;
        	    if (storagePaths != null && storagePaths.length > 0) {
        	    	for(int i=0; i<storagePaths.length; i++) {
                	    // check validity of this path
                	    File p = new File(storagePaths[i]);
                	    if (isValidStorage(p)) {
                	    	String pPath = p.getAbsolutePath();
                	    	// A mount point equal to the API root is skipped so the same folder is
                	    	// not listed twice. Any other valid mount point makes the API root the
                	    	// internal one.
                	    	if (androidApiStorage != null) {
                	    		if (pPath.equals(androidApiStorage.getPath().getAbsolutePath())) { // androidApiStorage has been already added, they have the same paths!
                	    			continue;
                	    		}
                	    		androidApiStorage.setType(Storage.Type.INTERNAL_SD);
                	    	}
                    	    bSystemPathFound = true;
                    	    // Example: with an accepted API root "/storage/emulated/0" and a valid
                    	    // mount "/storage/sdcard1", the root is retyped INTERNAL_SD and the
                    	    // mount is added as EXTERNAL_SD. With no API root and an empty list,
                    	    // the first valid mount becomes INTERNAL_SD and later ones
                    	    // EXTERNAL_SD.
                    	    Storage st = new Storage((androidApiStorage == null && storageList.size() <= 0) ? 
                    	    						Storage.Type.INTERNAL_SD : 
                    	    						Storage.Type.EXTERNAL_SD, p);
                    	    storageList.add(st);
                	    }        	    		
        	    	}
        	    }
        	    // The last resort is the second app Downloads directory, which
        	    // ExternalFilesDirsEnumerator returns only after it passes validation.
        	    if (!bSystemPathFound) {
                	GEMLog.warn(StorageLocator.class, "StorageLocator.listStorageLocations(): no valid system paths!");
                	
            	    IStorageEnumerator storageEnumerator2 = new ExternalFilesDirsEnumerator();
            	    String[] storagePaths2 = storageEnumerator2.enumerate();
            	    if (storagePaths2 != null && storagePaths2.length > 0) {
            	    	String extStoragePathOnList = storagePaths2[0];
            	    	GEMLog.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): ExternalFilesDirsEnumerator.enumerate() = "+extStoragePathOnList);
   						if (androidApiStorage != null) {
			    	    	androidApiStorage.setType(Storage.Type.INTERNAL_SD);
    					}
   						
   						File addSt = new File(storagePaths2[0]);
	    	    		Storage st2 = new Storage((androidApiStorage == null && storageList.size() <= 0) ? 
                    					Storage.Type.INTERNAL_SD : 
                    					Storage.Type.EXTERNAL_SD, addSt);

   			    		storageList.add(st2);

   			    		// EXTERNAL_SD here means another entry, the API root, is already listed
   			    		// ahead of this one.
   			    		if (st2.getType() == Storage.Type.EXTERNAL_SD) {
   			    			bCopyResourcesFromSDCardRootToAppDownloadFolder = true;
   			    		}
            	    }        		
            	    	
        	    }
    	    }
        }    
        	
		// Only folders queued by isValidStorage are deleted. File.delete returns false instead of
		// throwing on an ordinary failure, so the catch covers runtime errors only.
		try // clean up our testing files
		{
			for(File fileTmp : testFoldersToBeErased) {
				if (fileTmp != null) {
					fileTmp.delete();
				}
			}
		} catch (Exception e) {
			String errMsg = e.getMessage();
			GEMLog.debug(StorageLocator.class, "StorageLocator.listStorageLocations(): exception while erasing testing files = "+errMsg);
			
			// deleting may throw - try again for each file and ignore the exceptions
			for(File fileTmp : testFoldersToBeErased) {
				if (fileTmp != null) {
					try {
						fileTmp.delete();
					} catch (Exception e2) {
					}
				}
			}
		}
		// Clearing the queue stops the next call from deleting folders that belong to this call
		// again.
		testFoldersToBeErased.clear();        	

        // Callers must handle null, because an empty result is returned as null and not as an
        // empty array.
        if (storageList.size() > 0) {
            final Storage[] st = new Storage[storageList.size()];
            storageList.toArray(st);
            return st;
        }

        return null;
    }
    
	/**
	 * Name of the probe folder created inside each candidate path. listStorageLocations replaces
	 * it with a time-based name before any check runs.
	 */
	private static String testFolderName = "qazxywqazwsx";// create folder to test if storage location is real
	/**
	 * Probe folders created during the current listing, waiting for the cleanup step at the end of
	 * listStorageLocations.
	 */
	private static ArrayList<File> testFoldersToBeErased = new ArrayList<File>();
	/**
	 * When true, each probe folder is deleted right away instead of being queued.
	 * listStorageLocations sets it to false for time-based names.
	 */
	private static boolean bDeleteTestingFolder = false;
    /**
     * A path counts as valid only if it is a readable, writable directory in which a new folder
     * can be created. The result depends on the shared static flags and folder name, so it should
     * run only in the order set by listStorageLocations and hasNonStandardDataFolder.
     */
    private static final boolean isValidStorage(File path) {
        if (path != null) {
        	// With the skip flag set, any non-null path passes without touching the disk;
        	// hasNonStandardDataFolder relies on this.
        	if (bSkipPathValidityTest) {
        		return true;
        	}
        	try {
	            if(path.isDirectory() && path.canRead() && path.canWrite()) {
	            	String p = path.getAbsolutePath();
	            	GEMLog.debug(StorageLocator.class, "######## - path "+p+" is directory, can read, can write");

	            	File testFolder = new File(path, testFolderName);
	            	
	            	// A leftover probe from a previous run would make mkdir fail, so it is removed
	            	// first when immediate deletion is on.
	            	if (bDeleteTestingFolder) {
	            		testFolder.delete();
	            	}
            		// mkdir returns false both on a real failure and when the folder already
            		// exists, so a path already probed in the same listing, whose probe is still
            		// queued, fails a second check.
            		if (testFolder.mkdir()) {
            			p = path.getAbsolutePath();
	            		GEMLog.debug(StorageLocator.class, "######## - path "+p+" is valid");
	            		if (bDeleteTestingFolder) {
	            			testFolder.delete();
	            		} else {
	            			// The probe stays on disk until the end of listStorageLocations, which
	            			// queued it here.
	            			testFoldersToBeErased.add(testFolder);
	            		}
	                	return true;
            		}
            		else {
            			// The existence check is only logged; it does not change the result.
            			boolean bAlreadyExists = testFolder.exists();
            			p = path.getAbsolutePath();
	            		GEMLog.debug(StorageLocator.class, "######## - path "+p+" failed to create testFolderName = "+testFolderName+", file.exists() = "+bAlreadyExists);
            		}
	            } else {
	            	String p = path.getAbsolutePath();
	            	boolean is_dir = path.isDirectory();
	            	boolean can_read = path.canRead();
	            	boolean can_write = path.canWrite();
	            	GEMLog.debug(StorageLocator.class, "######## - path "+p+" is directory = "+is_dir+", can read = "+can_read+", can write = "+can_write);
        		}	            
        	} catch (Exception e) {
    			String p = path.getAbsolutePath();
    			String errMsg = e.getMessage();
        		GEMLog.debug(StorageLocator.class, "######## - path "+p+" exception = "+errMsg);
	    	}
			// Reached after any failed check or exception, so every non-null path that did not
			// return true ends here and returns false.
			String p = path.getAbsolutePath();
	    	GEMLog.debug(StorageLocator.class, "######## - path "+p+" is NOT valid");
       }
       return false;
    }
    
    /**
     * Turned on only while hasNonStandardDataFolder collects the standard app paths. It is reset
     * before each return of that method.
     */
    private static boolean bSkipPathValidityTest = false;

    /**
     * Compares absolute path strings exactly, so two spellings of the same folder, such as one
     * through a symlink, are treated as different.
     */
    private static final boolean isStandardAppPath(ArrayList<String> standardAppDirs, 
    		String newPathToCheck) {
    	for(int i=0; i<standardAppDirs.size(); i++) {
    		if (standardAppDirs.get(i).equals(newPathToCheck)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Returns true when a folder named dataDirName exists at a storage root but not inside any of
     * the app's own Downloads directories. It always returns false before KitKat.
     */
    public static boolean hasNonStandardDataFolder(String dataDirName) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		// Makes every non-null app directory count as standard without creating probe folders.
    		bSkipPathValidityTest = true;
    		
	    	String[] rawStandardDirs;
		    IStorageEnumerator storageEnumerator = new ExternalFilesDirsAllEnumerator();
		    rawStandardDirs = storageEnumerator.enumerate();
		    ArrayList<String> standardAppDirs = new ArrayList<String>();
		    // Each standard path is an app Downloads directory with dataDirName appended, matching
		    // how rootDataDir is built below.
		    if (rawStandardDirs != null && rawStandardDirs.length > 0) {
		    	for(int i=0; i<rawStandardDirs.length; i++) {
		    		standardAppDirs.add((new File(rawStandardDirs[i], dataDirName)).getAbsolutePath());
		    	}
		    }
		    
    		// check for the data dir at the storage root
	        storageEnumerator = new AndroidApiStorageEnumerator();
    	    String[] storagePaths = storageEnumerator.enumerate();
    	    if (storagePaths != null && storagePaths.length > 0) {
    	    	// Example: with the root "/storage/emulated/0", the checked folder is
    	    	// "/storage/emulated/0/" plus dataDirName, and it is compared with each standard
    	    	// path.
    	    	File rootDataDir = new File(storagePaths[0], dataDirName);
    	    	if (rootDataDir.exists() && !isStandardAppPath(standardAppDirs, rootDataDir.getAbsolutePath())) {
    	    		bSkipPathValidityTest = false;
    	    		return true;
    	    	}
    	    }
	    	
	    	// Mount points are searched only before N, which matches when listStorageLocations
	    	// reads the mount table.
	    	if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N)) {
		        storageEnumerator = new SystemStorageEnumerator();
		    	storagePaths = storageEnumerator.enumerate();
		    	if (storagePaths != null && storagePaths.length > 0) {
		    		for(int i=0; i<storagePaths.length; i++) {
		    	    	File rootDataDir = new File(storagePaths[i], dataDirName);
		    	    	if (rootDataDir.exists() && !isStandardAppPath(standardAppDirs, rootDataDir.getAbsolutePath())) {
		    	    		bSkipPathValidityTest = false;
		    	    		return true;
		    	    	}
		    		}
		    	}
	    	}
	        
    		// Reached when nothing was found, so the skip flag is cleared on this exit too.
    		bSkipPathValidityTest = false;
    	}
    	return false;
    }

	/**
	 * Each source returns an array of absolute paths, or null when it has none.
	 */
	private static interface IStorageEnumerator {
	    public String[] enumerate();
	}
	
	/**
	 * Returns at most one path: the first external Downloads directory after index 0, and only if
	 * it passes validation. Any error is logged and gives null.
	 */
	public static final class ExternalFilesDirsEnumerator implements IStorageEnumerator {

	    @SuppressLint("NewApi")
	    @Override
	    public String[] enumerate() {
	    	int sdk_int = Build.VERSION.SDK_INT;
	    	GEMLog.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): Build.VERSION.SDK_INT = "+sdk_int);
	    	
	        String[] procResult = null;
	        GEMApplication app = GEMApplication.getInstance();
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && app != null) {
	        	Context context = app.getApplicationContext();
		        if (context != null) {
		            try {
		            	File fileList[] = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
		            	File commFile = null;
		            	if (fileList != null) {
		            		int totalFound = fileList != null ? fileList.length : 0;
		                	GEMLog.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): fileList.length = "+totalFound);
		            		for(int i=0; i<fileList.length; i++) {
		            			if (fileList[i] != null) {
			            			String p = fileList[i] != null ? fileList[i].getAbsolutePath() : "null";
			            			GEMLog.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): fileList["+i+"].path = "+p);
		            			}
	            				// The candidate is taken from index 1 onward. If index 1 is null,
	            				// a later non-null entry can still be chosen.
	            				if (commFile == null && i > 0) {
	            					commFile = fileList[i];
	            				}
		            		}
		            	}
		            	
		            	// isValidStorage rejects null, so a missing candidate also gives null.
		            	if (commFile != null && isValidStorage(commFile)) {
		            		procResult = new String[1];
		            		procResult[0] = commFile.getAbsolutePath();
		            	}
		            } catch (Throwable ex) {
		            	String errMsg = ex.getMessage();
		            	GEMLog.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): error = "+errMsg);
		            }
		        } else {
	            	GEMLog.debug(ExternalFilesDirsEnumerator.class, "ExternalFilesDirsEnumerator.enumerate(): context is null!!!");
		        }
	        }
	        return procResult;
	    }
	}
	
	/**
	 * Returns every non-null external Downloads directory that passes validation, in the
	 * platform's order with the primary one first. It returns null when none qualify or an error
	 * is thrown.
	 */
	public static final class ExternalFilesDirsAllEnumerator implements IStorageEnumerator {
	    @SuppressLint("NewApi")
	    @Override
	    public String[] enumerate() {
	        String[] procResult = null;
	        GEMApplication app = GEMApplication.getInstance();
	        Context context = app.getApplicationContext();
	        if (context != null) {
	            try {
	            	ArrayList<String> internalAndExternalPaths = new ArrayList<String>(2);
	            	
	            	// This call needs KitKat or later; the method does not check that itself, and
	            	// both callers test the version first.
	            	File fileList[] = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
	            	if (fileList != null) {
	            		int totalFound = fileList != null ? fileList.length : 0;
	                	GEMLog.debug(ExternalFilesDirsAllEnumerator.class, "ExternalFilesDirsAllEnumerator.enumerate(): fileList.length = "+totalFound);
	            		
	            		for(int i=0; i<fileList.length; i++) {
	            			if (fileList[i] != null) {
		            			String p = fileList[i] != null ? fileList[i].getAbsolutePath() : "null";
		            			GEMLog.debug(ExternalFilesDirsAllEnumerator.class, "ExternalFilesDirsAllEnumerator.enumerate(): fileList["+i+"].path = "+p);
            		            // When a caller has turned the skip flag on, this check accepts
            		            // every non-null entry.
            		            if (isValidStorage(fileList[i])) {
            		            	internalAndExternalPaths.add(fileList[i].getAbsolutePath());
			            		}
	            			}
	            		}
            		}
	            	if (internalAndExternalPaths.size() > 0) {
	            		procResult = new String[internalAndExternalPaths.size()];
	            		internalAndExternalPaths.toArray(procResult);
	            	}		            	
	            } catch (Throwable ex) {
	            	String errMsg = ex.getMessage();
	            	GEMLog.debug(ExternalFilesDirsAllEnumerator.class, "ExternalFilesDirsAllEnumerator.enumerate(): error = "+errMsg);
	            }
	        } else {
            	GEMLog.debug(ExternalFilesDirsAllEnumerator.class, "ExternalFilesDirsAllEnumerator.enumerate(): context is null!!!");
	        }

	        return procResult;
	    }
	}


	/**
	 * Returns the platform's primary external storage directory as a single path, but only while
	 * that storage is in the mounted state; otherwise it returns null.
	 */
	private static final class AndroidApiStorageEnumerator implements IStorageEnumerator {
	    @Override
        public String[] enumerate() {
	        String path = null;
	        // A read-only mount gives a different state value, so it also yields null.
	        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	        if (mounted) {
	        	File file = Environment.getExternalStorageDirectory();
	        	path = file.getAbsolutePath();
	            GEMLog.error(AndroidApiStorageEnumerator.class, "AndroidApiStorageEnumerator.enumerate(): path  = " + (path!= null ? path : "null"));
	        }
	        String[] result = null;
	        if (path != null) {
	            result = new String[1];
	            result[0] = path;
	        }
	        return result;
        }
    }
	
 
	// lists the mount points reported by the "mount" command
    private static final class SystemStorageEnumerator implements IStorageEnumerator {
	    /**
	     * Read chunk size; output longer than this is read in several passes and gathered in the
	     * byte stream.
	     */
	    private static final short OUTPUT_BUFFER_SIZE = 1024;
	    private static final String MOUNT_COMMAND = "mount";
	    /**
	     * Output lines are split on single spaces, and the second and third fields are read as
	     * mount point and file system type.
	     */
	    private static final byte MOUNT_DETAIL_TYPE_IDX = 2;
	    private static final byte MOUNT_DETAIL_MPOINT_IDX = 1;
	    /**
	     * Types are matched in this order in the outer loop, so results are grouped by type, and a
	     * mount point listed twice is added twice.
	     */
	    private static final String[] MOUNT_TYPE = new String[] {"vfat", "exfat", "texfat", "fuse"};

        @Override
        public String[] enumerate() {
	    	ArrayList<String> availableStoragePaths = new ArrayList<String>(2);
	    	Process process = null;
			InputStream  is = null;
			ByteArrayOutputStream baos = null;
	    	try {
				process = Runtime.getRuntime().exec(MOUNT_COMMAND);
			    is = process.getInputStream();
			    
			    byte[] outputBuffer = new byte[OUTPUT_BUFFER_SIZE];
			    baos = new ByteArrayOutputStream();
			    
			    // Readout output of mount command:
			    int count = -1;
			    // Reads until the command closes its output, which holds the whole listing in
			    // memory before parsing.
			    while((count = is.read(outputBuffer))!=-1) {
			      baos.write(outputBuffer, 0, count);
			    }
			    // Decoded with the platform's default charset.
			    String rawData = new String(baos.toByteArray());
			    
			    // split result of mount command to separate lines (still raw result)
			    String[] mountOutput = rawData.split(System.getProperty("line.separator"));
			    
			    // loop through output, split it and choose only relevant lines...
			    for (int i = 0; i < MOUNT_TYPE.length; i++)
			    {
			        // Every line is scanned once for each accepted type, so each matching line is
			        // added at most once per type.
			        for (int j = 0; j < mountOutput.length; j++)
			        {
			          String line = mountOutput[j];
			          
			          // Lines with fewer than three fields are skipped by the length check below,
			          // which keeps the index reads in range.
			          String[] columns = line.split(" ");
			          if (columns!= null && columns.length>=MOUNT_DETAIL_TYPE_IDX+1)
			          {    
			            // get mount point:
			            String mountPoint = columns[MOUNT_DETAIL_MPOINT_IDX];
			            // get mount type:
			            String mountType = columns[MOUNT_DETAIL_TYPE_IDX];
			          
			            // continue only if both are valid:
			            if (mountPoint != null && MOUNT_TYPE[i].equals(mountType))      
			            {
			            	// Isn't a user reachable data storage, we reject such paths
			            	if (mountPoint.indexOf("/mnt/secure/asec") >= 0 || 
			            		mountPoint.indexOf("/mnt/asec") >= 0 || 
			            		mountPoint.indexOf("/vendor/firmware/misc") >= 0 || 
			            		mountPoint.indexOf("/vendor/firmware/adsp") >= 0 || 
			            		mountPoint.indexOf("/firmware/mdm") >= 0 || 
			            		mountPoint.indexOf("/firmware/q6") >= 0 || 
			            		mountPoint.equals("/firmware") || mountPoint.equals("/firmware-mdm") || 
			            		(MOUNT_TYPE[i].equals("fuse") && mountPoint.indexOf("sdcard") <= 0)) {
			            		// A fuse mount is kept only when "sdcard" appears after the first
			            		// character of its mount point. For example, "/storage/sdcard0" is
			            		// kept, while "/mnt/shell/emulated" is rejected.
			            		GEMLog.error(com.cyvelio.android.util.StorageLocator.SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): ignored mountPoint = "+mountPoint+", MOUNT_TYPE = "+MOUNT_TYPE[i]);
			            	} else {
				            	GEMLog.error(com.cyvelio.android.util.StorageLocator.SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): add mountPoint = "+mountPoint+", MOUNT_TYPE = "+MOUNT_TYPE[i]);
			            		availableStoragePaths.add(mountPoint);
			            	}
			            }
			          }
			        }
			      }	    		
			} catch (Throwable ex) {
		           GEMLog.error(com.cyvelio.android.util.StorageLocator.SystemStorageEnumerator.class, "SystemStorageEnumerator.enumerate(): error = "+ex.getMessage());
			} finally {
				if (is != null) {
	                try { is.close(); } catch (IOException ignored) {}
	            }
				if (baos != null) {
	                try { baos.close(); } catch (IOException ignored) {}
	            }
				// The process is destroyed even after a normal exit so that no child process is
				// left behind.
				if (process != null) {
	                process.destroy();
	            }
			}
	        
	    	// Paths are returned without validation; listStorageLocations checks each one before
	    	// using it.
	    	String[] procResult = null;
            if (availableStoragePaths.size() > 0) {
                procResult = new String[availableStoragePaths.size()];
            	availableStoragePaths.toArray(procResult);
            }
        	return procResult;
	    }		  
	}

	/**
	 * Pairs a folder with the role it plays in the listing. The type can be changed after the
	 * entry is added, as listStorageLocations does when a second storage is found.
	 */
	public static final class Storage {
	    enum Type {
		    PHONE,
		    INTERNAL_SD,
		    EXTERNAL_SD;
        }

	    private Type type;
	    private File path;

	    Storage()
        {
	        this(null, null);
	    }
	    
	    Storage(File path) {
	    	this(null, path);
	    }
	
	    /**
	     * Both type and path may be null, and the shorter constructors pass null for whichever is
	     * missing.
	     */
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
         * Two entries are equal when their types match and their paths have the same absolute
         * form, or when both paths are null.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof Storage)) return false;
            if (((Storage)obj).type != type) return false;
            if (((Storage)obj).path != null) {
                String path1 = ((Storage)obj).path.getAbsolutePath();
                if (path1 != null) {
                    return path1.equals(
                            (path != null) ? path.getAbsolutePath() : null);
                }
            }
            // Reached when the other path is null, or its absolute path is null; the result is
            // true only if both paths are null.
            return (((Storage)obj).path == null && path == null);
        }
	}

}
