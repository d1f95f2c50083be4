/*
 * Reports the state of a snapshot of download ids to native code, running one DownHelper query per
 * id. Its m_hasFinished flag lets BackgroundDownloadService start a new run only after the
 * previous one ends.
 */
package com.R66.android.engine;

import android.app.DownloadManager;
import android.content.Context;

import java.util.Vector;

class DownloadQueryThread implements Runnable
{
	Vector<Long> 	m_downloadList;
	/**
	 * Volatile, so a change made on the worker thread is seen by the thread that calls
	 * HasFinished.
	 */
	volatile boolean 		m_hasFinished;
	Context 		m_Ctx;
	
	public DownloadQueryThread(Context Ctx)
	{
		m_Ctx = Ctx;
		// Starts true so that the first RequestStatus launches a run.
		m_hasFinished = true;
		m_downloadList = new Vector<Long>();
	}
	
	public void SetDownloadList(Vector<Long> incoming)
	{
		// The Long values are immutable, so this shallow copy is enough to keep the iteration
		// apart from later changes to the service's list.
		m_downloadList = (Vector<Long>)incoming.clone();
	}
	
	  @Override
	  public void run() 
	  {
	     System.out.println("Running Id interog");

	     m_hasFinished = false;
	     
	     DownloadManager downloadManager;
	     downloadManager = (DownloadManager)m_Ctx.getSystemService(m_Ctx.DOWNLOAD_SERVICE);
	  
	    for(Long Id:m_downloadList)
	    {
	        System.out.println("Running Id interog " + Id);
	        QueryData queryData = DownHelper.querryIdInDownloadManager(Id, downloadManager);
	        
			Native.JNINotifyDownloadStatus(Id, queryData.status , queryData.currentbytesDownloaded , queryData.totalbytesDownload);
	    }	
	     
	    m_hasFinished = true;
	  }
	  
	  boolean HasFinished()
	  {
		  return m_hasFinished;
	  }
}
