/*
 * Wraps the system DownloadManager for map downloads. DownloadMapNow enqueues a request and
 * records its id in m_downloadList, and the query methods each read one id's row from the manager.
 * Two receivers registered in the constructor pass completed downloads to the native side through
 * Native.JNINotifyDownloadStatus and open the app when a download notification is tapped. The id
 * list is shared with a DownloadQueryThread started from RequestStatus, and UnregisterReceivers
 * undoes the constructor's registrations.
 */
package com.cyvelio.android.engine;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Vector;

public class BackgroundDownloadService {

	Context m_Ctx = null;
	/**
	 * Ids this service tracks. Vector's methods are synchronized, and the list is handed to the
	 * DownloadQueryThread worker while callers keep adding and removing ids. The same id can
	 * appear more than once, because neither AddId nor DownloadMapNow checks for it.
	 */
	Vector<Long> m_downloadList;

	DownloadQueryThread m_downQueryThread;

	public BackgroundDownloadService(Context tCtx) {
		m_Ctx = tCtx;

		// Both receivers are registered on the context passed in and stay registered until
		// UnregisterReceivers is called.
		tCtx.registerReceiver(onComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		m_Ctx.registerReceiver(onNotificationClick, new IntentFilter(
				DownloadManager.ACTION_NOTIFICATION_CLICKED));

		m_downloadList = new Vector<Long>();
	}

	/**
	 * Returns the DownloadManager id, or -1 when there is no context, the source URL cannot be
	 * parsed or enqueue throws. The file goes to destUrl as a file URI and is hidden from the
	 * downloads UI. Only a successful enqueue adds the id to the tracked list.
	 */
	public long DownloadMapNow(String sourceUrl, String destUrl,
			String downloadId, String downloadTitle, String downloadDesc,
			boolean allowMobile, boolean inRoaming) {
		long id = -1;
		String filename;
		Uri sourcePath;

		if (m_Ctx != null) {
			System.out.println("DownloadMapNow sourceUrl " + sourceUrl + " "
					+ destUrl);

			// allowed network types
			int mNetworkType = DownloadManager.Request.NETWORK_WIFI;
			// Wi-Fi is always allowed; the flags are OR-ed, so allowMobile adds mobile networks
			// rather than replacing Wi-Fi.
			if (allowMobile)
				mNetworkType = DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI;

			try {
				sourcePath = Uri.parse(sourceUrl);
			} catch (Exception e) {
				return -1;
			}

			if (sourcePath == null)
				return -1;

			DownloadManager downloadmgr = (DownloadManager) m_Ctx
					.getSystemService(Context.DOWNLOAD_SERVICE);

			// setup the filepath
			int begin = destUrl.lastIndexOf('/');
			filename = destUrl.substring(begin + 1, destUrl.length() - 1);
			File destinationPath = new File(destUrl);
			Uri destUri = Uri.fromFile(destinationPath);

			try {
				id = downloadmgr.enqueue(new DownloadManager.Request(
						sourcePath)
						.setAllowedNetworkTypes(mNetworkType)
						.setAllowedOverRoaming(inRoaming)
						.setTitle(downloadTitle)
						.setDescription(downloadTitle)
						.setVisibleInDownloadsUi(false)
						.setDestinationUri(destUri));

				m_downloadList.add(id);

			} catch (Exception e) {
				e.printStackTrace();
				id = -1;
			}
		} else
			id = -1;

		return id;
	}

	public long PostPoneMapToBeDownloaded(final String countryCodeOrState) {
		return -1;
	}

	/**
	 * The id from the broadcast is passed on without being checked against m_downloadList; a
	 * missing extra yields -1.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			QueryData queryData;
			Context ctx = m_Ctx;

			DownloadManager dlManager = (DownloadManager) ctxt
					.getSystemService(Context.DOWNLOAD_SERVICE);

			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			queryData = DownHelper.querryIdInDownloadManager(downloadId,
					dlManager);

			Native.JNINotifyDownloadStatus(downloadId, queryData.status,
					queryData.currentbytesDownloaded, queryData.totalbytesDownload);
		}
	};

	/**
	 * Tapping a download notification starts the app's own launch activity.
	 */
	BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
		public void onReceive(Context ctxt, Intent intent) {
			// launch the application
			ctxt.startActivity(ctxt.getPackageManager()
					.getLaunchIntentForPackage(ctxt.getPackageName()));
		}
	};

	/**
	 * The percentage uses integer division, so 512 of 2048 bytes gives 25. It returns -1 when the
	 * query returns no cursor, there is no row for the id or the total size is not yet known.
	 */
	public int getDownloadPercentageForId(long downloadIdValue) {
		DownloadManager.Query myDownloadQueryObj = new DownloadManager.Query();

		DownloadManager dlManager = (DownloadManager) m_Ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);

		myDownloadQueryObj.setFilterById(downloadIdValue);
		Cursor c = dlManager.query(myDownloadQueryObj);

		if (c == null) {
			return -1;
		} else {

			try {
				if (!c.moveToFirst())
					return -1;
				int columnBytesDLSoFar = c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				int columnTotalBytes = c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				long bytesDLSoFar = c.getLong(columnBytesDLSoFar);
				long totalBytes = c.getLong(columnTotalBytes);
				if (totalBytes <= 0)
					return -1;

				int progress_percentage = (int) ((bytesDLSoFar * 100) / totalBytes);

				return progress_percentage;
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Returns -1 when the query gives no cursor or reading the row throws, and closes the cursor
	 * in every case.
	 */
	public long getDownloadedBytesSoFar(long downloadId) {
		long bytesDLSoFar = 0;

		DownloadManager.Query myDownloadQueryObj = new DownloadManager.Query();

		DownloadManager dlManager = (DownloadManager) m_Ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);

		myDownloadQueryObj.setFilterById(downloadId);
		Cursor c = dlManager.query(myDownloadQueryObj);

		if (c == null) {
			bytesDLSoFar = -1;
		} else {
			try {
				c.moveToFirst();
				int columnBytesDLSoFar = c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				bytesDLSoFar = c.getLong(columnBytesDLSoFar);
			} catch (Exception e) {
				// report the error value
				bytesDLSoFar = -1;
			} finally {
				c.close();
			}
		}

		return bytesDLSoFar;
	}

	/**
	 * Returns the total-size column for the id, or -1 when there is no cursor or no row.
	 */
	public long getTotalToBeDownloaded(long downloadId) {

		long totalSize = -1;

		DownloadManager.Query myDownloadQueryObj = new DownloadManager.Query();

		DownloadManager dlManager = (DownloadManager) m_Ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);

		myDownloadQueryObj.setFilterById(downloadId);
		Cursor c = dlManager.query(myDownloadQueryObj);

		if (c == null) {
			totalSize = -1;
		} else {

			if (c.moveToFirst()) {

				int columnTotalBytes = c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				totalSize = c.getLong(columnTotalBytes);

				c.close();
			} else {
				totalSize = -1;
				c.close();
			}
		}

		return totalSize;

	}

	/**
	 * Maps the manager's status to a code: 0 failed, 1 pending, 2 running, 3 paused and 4
	 * successful. It returns -1 when there is no context, no cursor, no row or an unknown status.
	 * A status that cannot be read counts as failed and gives 0.
	 */
	public int getDownloadStateForId(long downloadIdValue) {
		int tdownloadState = 0;

		if (m_Ctx == null)
			return -1;

		DownloadManager.Query myDownloadQueryObj = new DownloadManager.Query();

		DownloadManager dlManager = (DownloadManager) m_Ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);

		myDownloadQueryObj.setFilterById(downloadIdValue);
		Cursor c = dlManager.query(myDownloadQueryObj);

		if (c == null) {
			return -1;
		} else {

			if (c.moveToFirst()) {

				int status = DownloadManager.STATUS_FAILED;

				int ic = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

				// if the status can't be read, fall back to STATUS_FAILED
				if (ic > -1) {
					try {
						status = c.getInt(ic);
						System.out.println("Status is " + status);
					} catch (Exception e) {
						status = DownloadManager.STATUS_FAILED;
						e.printStackTrace();
					}
				} else
					status = DownloadManager.STATUS_FAILED;

				int columnReason = c
						.getColumnIndex(DownloadManager.COLUMN_REASON);
				int reason = -1;
				if (columnReason > -1) {
					try {
						reason = c.getInt(columnReason);
					} catch (Exception e) {
						reason = -1;
						e.printStackTrace();
					}
				} else
					reason = -1;

				switch (status) {

				case DownloadManager.STATUS_PENDING:
					tdownloadState = 1;
					break;

				case DownloadManager.STATUS_RUNNING:
					tdownloadState = 2;
					break;

				case DownloadManager.STATUS_PAUSED:
					tdownloadState = 3;
					break;

				case DownloadManager.STATUS_SUCCESSFUL:
					// A successful row whose reason value is 2 reports 3, the same code as paused,
					// instead of 4.
					if (reason == 2)
						tdownloadState = 3;
					else
						tdownloadState = 4;
					break;

				case DownloadManager.STATUS_FAILED:
					tdownloadState = 0;
					break;

				default:
					tdownloadState = -1;
					break;
				}

				c.close();
			} else {
				c.close();
				return -1;
			}
		}

		return tdownloadState;
	}

	// cancel a specific download, return the number of downloads removed
	public int CancelMapDownload(long downloadId) {

		// The id leaves the tracked list before the manager is asked to remove it, so the list
		// changes even when the manager removes nothing.
		DownloadManager dlManager = (DownloadManager) m_Ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);
		RemoveId(downloadId);
		return dlManager.remove(downloadId);
	}

	/**
	 * A worker starts only after the previous run has finished, so calls made while a query is
	 * still running do nothing. The one thread object is created once and reused for every run.
	 */
	public void RequestStatus() {
		if (m_downQueryThread == null)
			m_downQueryThread = new DownloadQueryThread(m_Ctx);

		// if the thread has finished then use it again
		if (m_downQueryThread.HasFinished()) {
			// hand over the current download list
			m_downQueryThread.SetDownloadList(m_downloadList);
			Thread worker = new Thread(m_downQueryThread);
			worker.start();
		}

	}

	/**
	 * Tracks an existing download id, and returns false without tracking it when DownHelper's
	 * query reports status -1.
	 */
	public boolean AddId(long id) {

		DownloadManager downloadmgr = (DownloadManager) m_Ctx
				.getSystemService(Context.DOWNLOAD_SERVICE);

		QueryData queryData = DownHelper.querryIdInDownloadManager(id,
				downloadmgr);

		if (queryData.status != -1) {
			m_downloadList.add(id);
			return true;
		} else
			return false;
	}

	/**
	 * A long argument cannot select Vector.remove(int), so it is boxed and the first element equal
	 * to the id is removed; an id not in the list leaves the list unchanged.
	 */
	public void RemoveId(long id) {
		m_downloadList.remove(id);
	}

	public void UnregisterReceivers() {
		m_Ctx.unregisterReceiver(onComplete);
		m_Ctx.unregisterReceiver(onNotificationClick);
	}

	String packname = null;
}
