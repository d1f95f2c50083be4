/*
 * Downloads a zipped native library built for the device's CPU ABI from a fixed URL into a
 * caller-given directory, unpacks its first zip entry and renames it to the caller's library name,
 * reporting progress and outcome through a listener. The work runs in an AsyncTask: the download
 * runs in the background, while progress, unpacking and the final callbacks run on the UI thread.
 * Synchronized static state allows one task at a time. downloadLibrary fills that slot,
 * cancelDownload honours only the listener that started the task, and onTaskFinished empties the
 * slot so another download may begin.
 */
package com.R66.android.engine;

import android.os.AsyncTask;
import android.os.Build;

import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.GEMError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class NativeLibraryDownloader {
	
	/*
	 * Templates for the location and name of the library.
	 * The file name is built from the API version, the CPU ABI and the
	 * build changelist; the download file is the zipped library,
	 * e.g. lib_api_16_armeabi-v7a_E132FC4F.so.zip
	 */
	
	private static final String LIBRARY_DOWNLOAD_URL_FORMAT = "https://downloads.example/maps7libs/%1$s/%2$s";
	private static final String LIBRARY_FILE_NAME_FORMAT = "lib_api_%1$d_%2$s_%3$s.so";
	
	private static final String LIBRARY_NAME;
	private static final String LIBRARY_DOWNLOAD_URL;
	private static final String LIBRARY_DOWNLOAD_FILE;
	
	static {
		int libVersion = 16;
		// Any ABI other than armeabi-v7a falls back to the plain armeabi build, so x86 or
		// arm64-v8a devices get "armeabi".
		String system = Build.CPU_ABI.equals("armeabi-v7a") ? Build.CPU_ABI : "armeabi";
		String buildChangelist = "E132FC4F";
		
		LIBRARY_NAME = String.format(LIBRARY_FILE_NAME_FORMAT, libVersion, system, buildChangelist);
		LIBRARY_DOWNLOAD_FILE = LIBRARY_NAME + ".zip";
		// The URL path holds the changelist segment followed by the zip file name.
		LIBRARY_DOWNLOAD_URL = String.format(LIBRARY_DOWNLOAD_URL_FORMAT, buildChangelist, LIBRARY_DOWNLOAD_FILE);
	
		GEMLog.info(NativeLibraryDownloader.class, "Native download URL: " + LIBRARY_DOWNLOAD_URL);
	}
	
	static public interface LibraryDownloadListener {
		public void onLibraryDownloadStart(long totalSize);
		public void onLibraryDownloadProgress(long bytesDownloaded);
		public void onLibraryDownloadFinished(GEMError error);
		public void onLibraryInstalled();
	}
	
	/**
	 * The String params are unused, progress values are cumulative byte counts, and the result is
	 * the error code passed to onPostExecute.
	 */
	private static final class LibraryDownloadTask extends AsyncTask<String, Long, GEMError> {
		
		private final File destinationPath;	// The directory where the library shall be downloaded
		/**
		 * This is the rename target after unpacking; onPostExecute compares only its name.
		 */
		private final File destinationLibraryName;
		private final LibraryDownloadListener listener;
		
		/**
		 * Set on the UI thread in onPreExecute, written in the background, and nulled when the
		 * download fails.
		 */
		private File downloadedFile;
		
		public LibraryDownloadTask(String destPath, String libName, LibraryDownloadListener listener) {
			destinationPath = new File(destPath);
			destinationLibraryName = new File(destPath, libName);
			this.listener = listener;
			downloadedFile = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The zip lands in the destination directory, so the unpacked library ends up beside
			// it.
			downloadedFile = new File(destinationPath.getAbsolutePath(), LIBRARY_DOWNLOAD_FILE);
		}
		
		@Override
		protected GEMError doInBackground(String... params) {
			GEMError error = GEMError.KNoError;
			
			if (downloadedFile.exists()) {
				downloadedFile.delete();
			}
							
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				/*
				 * Connect and notify listener of total size
				 */
				URLConnection connection = (new URL(LIBRARY_DOWNLOAD_URL)).openConnection();
								
				/*
				 * Initialize input and output streams
				 */
				is = connection.getInputStream();				
				fos = new FileOutputStream(downloadedFile);
				
				long totalSize = connection.getContentLength();
				
				// Unlike the other listener callbacks, this one runs on the background thread.
				listener.onLibraryDownloadStart(totalSize);
				
				
				long totalReceived = 0;
				int numReceived = -1;
				byte[] buffer = new byte[2048];
				
				// Cancellation is checked after each read, so a cancel stops the loop within one
				// chunk of up to 2048 bytes.
				while( (numReceived = is.read(buffer)) != -1  && !isCancelled()) {
					fos.write(buffer, 0, numReceived);
					totalReceived += numReceived;
					if (numReceived != 0) {
						// Totals are cumulative, e.g. three full reads report 2048, 4096 and then
						// 6144.
						publishProgress(Long.valueOf(totalReceived));
					}
				}
				
				if(!isCancelled()) { // A size mismatch after cancellation is not an error
					// getContentLength returns -1 when the size is unknown, which skips this
					// check; a header of 10000 with only 8192 bytes received gives KRecvFailed.
					if (totalSize >= 0 && totalReceived != totalSize) {
						error = GEMError.KRecvFailed;
					}
				}
			}
			catch (MalformedURLException e){
				error = GEMError.KInvalidInput;
			}
			catch (FileNotFoundException e) {
				error = GEMError.KNotFound;
			}
			catch (UnknownHostException e) {
				error = GEMError.KNetworkCouldntResolveHost;
			}
			catch (SocketException e) {
				error = GEMError.KNetworkFailed;
			}
			catch (SocketTimeoutException e) {
				error = GEMError.KNetworkTimeout;
			}
			catch (IOException e) {
				// Only I/O failures that are not matched by the more specific subclasses caught
				// above reach this handler.
				error = GEMError.KIo;
			}
			catch (Throwable t) {
				error = GEMError.KGeneral;
			}
			finally {
				// The partial file is discarded on failure, and onPostExecute dereferences
				// downloadedFile only when the error is KNoError.
				if (error != GEMError.KNoError) {
					if (downloadedFile.exists()) {
						downloadedFile.delete();
					}
					downloadedFile = null;
				}
				
				if (fos != null) {
					try {
						fos.close();
					}
					catch (Throwable t) {}
				}
				if (is != null) {
					try {
						is.close();
					}
					catch (Throwable t) {}
				}
			}
			
			return error;
		}
		
		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			this.listener.onLibraryDownloadProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(GEMError error) {
			super.onPostExecute(error);
			// ret starts as the downloaded file, so a download that is not a zip would be renamed
			// as it is.
			File ret = this.downloadedFile;
			
			// The library is being downloaded in a zip file. Unpack it first.
			if (error == GEMError.KNoError && downloadedFile.getName().endsWith(".zip")) {
				
				ZipInputStream zin = null;
				FileOutputStream zout = null;
				// Cleared so that any unpacking failure leaves nothing to rename.
				ret = null;
				try {
					zin = new ZipInputStream(new FileInputStream(this.downloadedFile));
					
					// Only the first entry is extracted, and any further entries are ignored.
					ZipEntry entry = zin.getNextEntry();
					
					if (entry != null) {
						
						File file = new File(this.downloadedFile.getParent(), entry.getName());
						
						// Reject entries that would be extracted outside the target directory
						String parentPath = new File(this.downloadedFile.getParent()).getCanonicalPath() + File.separator;
						// The trailing separator stops a sibling directory such as "dl2" from
						// matching "dl"; an entry such as "../x.so" is rejected and becomes KIo.
						if (!file.getCanonicalPath().startsWith(parentPath)) {
							throw new IOException("Zip entry outside target directory");
						}
						
						if (file.exists())
						{
							file.delete();
						}
						
						file.createNewFile();
						zout = new FileOutputStream(file);
						
						byte[] buffer = new byte[2048];
						int byteCount = 0;
						
						while (true) {
							byteCount = zin.read(buffer);
							if (byteCount == -1) {
								break;
							}
							zout.write(buffer, 0, byteCount);
						}
						
						ret = file;
					} else {
						error = GEMError.KIo;
					}
				}
				catch (IOException e) {
					error = GEMError.KIo;
				}
				finally {
					if (zin != null) {
						try {
							zin.closeEntry();
							zin.close();
						}
						catch (IOException ioe) {}
					}
					if (zout != null) {
						try {
							zout.close();
						}
						catch (IOException ioe) {}
					}
					
					// The zip is deleted whether or not extraction succeeded.
					this.downloadedFile.delete();
				}
				
			}
			
			if (error == GEMError.KNoError && ret != null) {
				
				// Both files sit in the destination directory, so a matching name means the
				// extracted file is already in place.
				if (!ret.getName().equals(this.destinationLibraryName.getName())) {
					boolean rename = ret.renameTo(this.destinationLibraryName);
					if (rename != true) {
						error = GEMError.KGeneral;
					}
				}
			}
			
			this.listener.onLibraryDownloadFinished(error);
			
			// The slot is still held during onLibraryDownloadFinished but is empty by the time
			// onLibraryInstalled runs, so a new download can start from there.
			onTaskFinished(error);
			
			if (error == GEMError.KNoError) {
				this.listener.onLibraryInstalled();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// AsyncTask skips onPostExecute after cancellation, so this is where the slot is
			// freed; the listener already sees isDownloading as false.
			onTaskFinished(GEMError.KCancel);
			this.listener.onLibraryDownloadFinished(GEMError.KCancel);
		}
	}
	
	private static LibraryDownloadTask downloadTask;
	private static LibraryDownloadListener downloadListener;
	
	/**
	 * Returns KInUse while a task is running and KInvalidInput for a null listener;
	 * AsyncTask.execute must be called on the UI thread.
	 */
	public static final synchronized GEMError downloadLibrary(String destinationPath, String libraryName, LibraryDownloadListener listener) {
		if (downloadTask != null) {
			return GEMError.KInUse;
		}
		
		if (listener == null) {
			return GEMError.KInvalidInput;
		}
		
		downloadListener = listener;
		
		downloadTask = new LibraryDownloadTask(destinationPath, libraryName, downloadListener);
		downloadTask.execute();
		
		return GEMError.KNoError;
	}
	
	public static final synchronized GEMError cancelDownload(LibraryDownloadListener listener) {
		if (downloadTask == null) {
			return GEMError.KNotFound;
		}
		
		if (listener == downloadListener) {
			// cancel(false) does not interrupt the thread, because the read loop polls
			// isCancelled; it returns KGeneral when cancel fails, for example when the task has
			// already completed.
			return (downloadTask.cancel(false) ? GEMError.KNoError : GEMError.KGeneral) ;
		} else {
			return GEMError.KInvalidInput;
		}
	} 
	
	public static final synchronized boolean isDownloading() {
		return downloadTask != null;
	}
	
	/**
	 * Called only from the task's UI-thread callbacks, and it locks the same class monitor as the
	 * public methods.
	 */
	private static final synchronized void onTaskFinished(GEMError error) {
		downloadTask = null;
		downloadListener = null;
	}
		
}
