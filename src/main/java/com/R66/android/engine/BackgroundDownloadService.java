/*
 * Wraps Android's DownloadManager to queue map downloads, keep a list of their ids and report
 * their progress and state to native code. DownloadMapNow enqueues a request and records its id in
 * m_downloadList; AddId, RemoveId and CancelMapDownload also change that list. RequestStatus hands
 * a copy of the list to a DownloadQueryThread, which reports every id to Native on a background
 * thread. The onComplete receiver reports a single id when the system broadcasts that a download
 * finished. The per-id getters query DownloadManager directly and return -1 when it has no row for
 * the id.
 */
package com.R66.android.engine;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Vector;

public class BackgroundDownloadService 
{
	Context 	m_Ctx = null;
	
	/**
	 * Ids reported by RequestStatus. DownloadMapNow and AddId add to it and RemoveId takes from
	 * it. Being a Vector, the clone taken by DownloadQueryThread runs under the same lock as these
	 * changes.
	 */
	Vector<Long> m_downloadList;
	public BackgroundDownloadService(Context currCtx)
	{
		m_Ctx = currCtx;
		// Both receivers stay registered on this context until UnregisterReceivers is called.
		m_Ctx.registerReceiver(onComplete,
		           new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
		m_Ctx.registerReceiver(onNotificationClick,
		        new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		m_downloadList = new Vector<Long>();
	}

	/**
	 * Returns the DownloadManager id, or -1 when there is no context, the URL cannot be parsed or
	 * enqueue throws. Only a successful id is added to m_downloadList, so RequestStatus reports
	 * only downloads that were really queued.
	 */
	public long DownloadMapNow(String sourceUrl, String destPath, String fileList, 
				String MapName, String AuthString, boolean blocal, boolean bAllowRoaming)
	{
		if(m_Ctx == null)
			return -1;
		
		System.out.println("DownloadMapNow sourceUrl " + sourceUrl + " " + destPath);
		long downloadid = -1;
		Uri    downloadUri;
		int allowedNetworCapacity = DownloadManager.Request.NETWORK_WIFI;//2 is Wi-Fi only, 3 (blocal == true) allows both Wi-Fi and mobile
		// With blocal set, mobile networks are allowed as well as Wi-Fi; otherwise the download
		// waits for Wi-Fi.
		if(blocal == true)
			allowedNetworCapacity = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
		try
		{
			downloadUri = Uri.parse(sourceUrl);
			if(downloadUri == null)
				return downloadid;
		}
		catch(Exception exc)
		{
			return downloadid;
		}

		DownloadManager downloadManager;
 
		// Need the DownloadManager for pretty much anything that needs to be done.
		downloadManager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);

		int lst = destPath.lastIndexOf('/');
		String fileName = destPath.substring(lst + 1, destPath.length() - 1);
		// The file goes straight to destPath, given to DownloadManager as a file URI.
		Uri destUri = Uri.fromFile(new File(destPath));
		try
		{
		    DownloadManager.Request request = new DownloadManager.Request(downloadUri)
		                        .setAllowedNetworkTypes(allowedNetworCapacity)
		                        .setAllowedOverRoaming(bAllowRoaming)
		                        .setTitle(MapName)
		                        .setDescription(MapName)
		                        .setVisibleInDownloadsUi(false)
		                        .setDestinationUri(destUri);
		 

			downloadid = downloadManager.enqueue(request);

			// Recorded only after enqueue returned, so a failed request leaves the list unchanged.
			m_downloadList.add(downloadid);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			downloadid = -1;
		}
		return downloadid;
	}

	public long PostPoneMapToBeDownloaded(String destPath)
	{
		long downloadid = -1;

		return downloadid;
	}
	
	public int CancelMapDownload(long dwnId)
	{
		int rows = 0;
        DownloadManager manager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);
        // The id leaves the tracking list before the manager is asked, so it stops being reported
        // even if manager.remove then throws.
        RemoveId(dwnId);
        
	    // Returns how many downloads the manager removed, which is 0 for an unknown id.
	    rows = manager.remove(dwnId);
		return rows;
	}
	
	/**
	 * Returns the progress as a whole percentage, e.g. 512 of 2048 bytes gives 25, or -1 when the
	 * query yields no cursor, no row or no known total. Multiplying before dividing keeps integer division from truncating
	 * to 0.
	 */
	public int getDownloadPercentageForId(long Id)
	{
		int percOut = -1;
		DownloadManager manager = (DownloadManager)m_Ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		Query qry = new Query().setFilterById(Id);    
		Cursor c = manager.query(qry);
  
		if(c == null)
		{
			return percOut;
		}
		if(c.moveToFirst() == false)
		{
			c.close();
			return percOut;
		}
		 long bytesDownloaded = 0;
		 long bytesTotal = 0;
		 bytesDownloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		 bytesTotal = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));    
		 c.close();
		 
		 if(bytesTotal > 0)
			 percOut =  (int)( bytesDownloaded*100/bytesTotal);
		 
		 return percOut;
	}
	
	public long getDownloadedBytesSoFar(long Id)
	{
		long lngBytes = -1;
		DownloadManager manager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);
		Query qry = new Query().setFilterById(Id);    
		Cursor c = manager.query(qry);
				
		if(c == null)
		{
			return lngBytes;
		}
		try
		{
			c.moveToFirst();
			lngBytes  = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			
		}
		catch(Exception exc)
		{
			// unknown id or unreadable column: report -1
		}
		c.close();
		return lngBytes;
	}

	public long getTotalToBeDownloaded(long Id)
	{
		long totalBytes = -1;
		DownloadManager manager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);
		Query qry = new Query().setFilterById(Id);
		Cursor c = manager.query(qry);

		if(c == null)
		{
			return totalBytes;
		}
		if(c.moveToFirst() == false)
		{
			c.close();
			return totalBytes;
		}

		totalBytes  = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		c.close();
		return totalBytes;
	}

	/**
	 * Returns 0 for failed, 1 pending, 2 running, 3 paused and 4 successful. It returns -1 when
	 * there is no context, no row for the id or a status not listed below. These are the same
	 * codes DownHelper produces.
	 */
	public int getDownloadStateForId(long Id)
	{

		DownloadManager manager = null;
		int downStatus = -1;

		if(m_Ctx != null)
		{	
			manager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);
			Query qry = new Query().setFilterById(Id);    
			Cursor c = manager.query(qry);
	  
			if(c == null)
			{
				return downStatus;
			}
			if(c.moveToFirst())
			{
				// Starts as STATUS_FAILED, so a row whose status column is missing or unreadable
				// is reported as 0, not -1.
				int downloadStatus = DownloadManager.STATUS_FAILED;
				int failureReason = -1;
				
			    int index 	= c.getColumnIndex(DownloadManager.COLUMN_STATUS);		    
			    if(index > -1)
			    {
			    	try
				    {
						 downloadStatus  = c.getInt(index);
						 System.out.println("Status is " + downloadStatus);
				    }
				    catch(Exception exc)
				    {
				    	exc.printStackTrace();
				    }
			    }			    
			    
				index 	= c.getColumnIndex(DownloadManager.COLUMN_REASON);		    
			    if(index > -1)
			    {
			    	try
					 {
				    	failureReason = c.getInt(index);
				    }
				    catch(Exception exc)
				    {
				    	exc.printStackTrace();
				    	failureReason = -1;
				    } 
			    }			    
			    
				// any other status keeps -1
				 switch(downloadStatus)
				 {
					 case DownloadManager.STATUS_PENDING: //1
					 {
						downStatus = 1;
						break;
					 }

					 case DownloadManager.STATUS_RUNNING: //2
					 {
						downStatus = 2;
						break;
					 }

					 case DownloadManager.STATUS_PAUSED:  //4
					 {
						 downStatus = 3;
						 break;
					 }

					 case DownloadManager.STATUS_SUCCESSFUL:  //8 
					 {
						 // A successful download is reported as 3 rather than 4 when its reason
						 // column reads 2.
						 if(failureReason != 2)
							 downStatus = 4;
						 else
						 {
							 downStatus = 3;
						 }
						 break;
					 }
					 
					 case DownloadManager.STATUS_FAILED:  //16
					 {
						 downStatus = 0;
						 break;
					 }
				}
			}
			c.close();
		}
		return downStatus;
	}

	/**
	 * Tracks the id only when DownloadManager has a row for it with a listed status, and returns
	 * whether it did. An id that is already tracked is added again and is then reported once for
	 * each copy.
	 */
	public boolean AddId(long id)
	{
	       DownloadManager downloadManager;
	       downloadManager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);
	       QueryData queryData = DownHelper.querryIdInDownloadManager(id, downloadManager);
	      
		   if(queryData.status == -1)
		       return false;
		   
		   m_downloadList.add(id);
			return true;
	}

	public void RemoveId(long id)
	{
		// The long is boxed to Long, so Vector.remove(Object) is used and only the first copy of a
		// duplicated id is removed.
		m_downloadList.remove(id);
	}

	/**
	 * A report starts only when the previous run has finished; otherwise this call does nothing.
	 * The runnable is created once and reused for every run.
	 */
	public void RequestStatus()
	{
		if(m_downQueryThread == null)
			m_downQueryThread = new DownloadQueryThread(m_Ctx);

		if(m_downQueryThread.HasFinished())
		{
			// The worker gets its own copy of the list, so ids added or removed while it iterates
			// do not disturb that run.
			m_downQueryThread.SetDownloadList(m_downloadList);
			new Thread(m_downQueryThread).start();
		}
	}


	DownloadQueryThread m_downQueryThread;
	
	/**
	 * Call once, when the owning context goes away. Unregistering a receiver that is no longer
	 * registered throws IllegalArgumentException.
	 */
	public void UnregisterReceivers()
	{
		m_Ctx.unregisterReceiver(onComplete);	
		m_Ctx.unregisterReceiver(onNotificationClick);
	}
	/**
	 * For each completion broadcast it reads the download id, which is -1 if the extra is absent.
	 * It then looks that id up through DownHelper and sends its state and byte counts to Native.
	 * Unlike RequestStatus, this covers just the one id and runs on the main thread.
	 */
	BroadcastReceiver onComplete=new BroadcastReceiver() 
	{
	        public void onReceive(Context ctxt, Intent intent) 
	        {
	        	Context currCtx = m_Ctx;
	       	    DownloadManager downloadManager;
	       	    downloadManager = (DownloadManager)ctxt.getSystemService(ctxt.DOWNLOAD_SERVICE);
	       	       	    
	       	    long id;
	       	    id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	       	    
	       	    QueryData queryData = DownHelper.querryIdInDownloadManager(id, downloadManager);
	       	    Native.JNINotifyDownloadStatus(id, queryData.status , queryData.currentbytesDownloaded , queryData.totalbytesDownload);
	 	   
	        }
	  };

   	/**
   	 * When the user taps the download notification, it starts the launch activity of a fixed
   	 * package.
   	 */
   	BroadcastReceiver onNotificationClick=new BroadcastReceiver() 
	{
	        public void onReceive(Context ctxt, Intent intent) 
	        {
	        	 Intent dialogIntent = ctxt.getPackageManager().getLaunchIntentForPackage("com.example.sampleapp.downloadexample");
	 	         ctxt.startActivity(dialogIntent);
	 	 	   
	        }
	};

	 String packname = null;
}
