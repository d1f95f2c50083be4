/*
 * Looks up one DownloadManager id and packs its state, total size and downloaded bytes into a
 * QueryData. States are 0 failed, 1 pending, 2 running, 3 paused and 4 successful. The state is -1
 * when there is no row or the status is not listed. BackgroundDownloadService's receiver and
 * DownloadQueryThread both use it, so native code sees one encoding from either path.
 */
package com.R66.android.engine;

import android.app.DownloadManager;
import android.database.Cursor;

class DownHelper
{
	 public static QueryData querryIdInDownloadManager( Long Id, DownloadManager downloadManager) 
	 {
		    System.out.println("Running Id interog " + Id);
		    
		    DownloadManager.Query query = new DownloadManager.Query().setFilterById(Id);
		    // The byte counts stay -1 when the id has no row or reading them throws.
		    long currentbytesDownloaded = -1;
			long totalbytesDownload = -1;

		    //assume it didn't find
		    int status = -1;
		    
		    Cursor cursor = downloadManager. query(query);
		    if(cursor != null && cursor.moveToFirst())
		    {
		    	// If the row exists but reading the status throws, this default makes the result 0
		    	// (failed), not -1.
		    	int downloadStatus = DownloadManager.STATUS_FAILED;
		    	int reasonIndex = -1;
		    	try
		    	{
		    		 downloadStatus  = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		    		 reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
		    		 currentbytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		    		 totalbytesDownload = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		    	}
		    	catch(Exception exc)
		    	{
		    		// values not read so far keep their defaults
		    	}
		    	// Status codes found in android.app.DownloadManager; any other status keeps -1
		    	switch(downloadStatus){
		    	case DownloadManager.STATUS_PENDING:
		    	{
		    		status = 1;
		    		break;
		    	}

		    	case DownloadManager.STATUS_RUNNING:
		    	{
		    		status = 2;
		    		break;
		    	}

		    	case DownloadManager.STATUS_PAUSED:
		    	{
		    		status = 3;
		    		break;
		    	}

		    	case DownloadManager.STATUS_SUCCESSFUL:
		    	{
		    		// Unlike BackgroundDownloadService, this compares the reason column's index,
		    		// not its value, before choosing 4 or 3.
		    		if(reasonIndex != 2)
		    			status = 4;
		    		else
		    			status = 3;
		    		break;
		    	}

		    	case DownloadManager.STATUS_FAILED:
		    	{
		    		status = 0;
		    		break;
		    	}
		    	}
		    }
		    if(cursor != null)
		    	cursor.close();
		    
		    // The total size is passed before the downloaded bytes.
		    return new QueryData(status, totalbytesDownload, currentbytesDownloaded);
	}
	
}
