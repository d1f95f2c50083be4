/*
 * Reports the state of a batch of downloads to native code: run asks DownHelper about each stored
 * ID in turn and passes on each result, while HasFinished lets other threads poll whether a pass
 * is under way.
 */
package com.cyvelio.android.engine;

import android.app.DownloadManager;
import android.content.Context;

import java.util.Vector;

class DownloadQueryThread implements Runnable
{
    volatile boolean m_hasFinished;
    Vector<Long> m_downloadList;
    Context m_Ctx;

    public DownloadQueryThread(final Context context) {
        this.m_Ctx = context;
        // Starts true, so HasFinished reports idle before run has ever been called.
        this.m_hasFinished = true;
        this.m_downloadList = new Vector<Long>();
    }

    public void SetDownloadList(final Vector<Long> downloadList) {
        // Stores a copy, so later changes to the caller's vector do not alter a pass.
        this.m_downloadList = (Vector<Long>)downloadList.clone();
    }

    @Override
    public void run() {
        System.out.println("Running Id interog");
        this.m_hasFinished = false;
        final DownloadManager downloadManager = (DownloadManager) this.m_Ctx.getSystemService("download");
        for (final Long downloadId : this.m_downloadList) {
            System.out.println("Running Id interog " + downloadId);
            final QueryData queryData = DownHelper.querryIdInDownloadManager(downloadId, downloadManager);
            // Bytes so far go before the total size here, the reverse of QueryData's constructor
            // order.
            Native.JNINotifyDownloadStatus(downloadId, queryData.status, queryData.currentbytesDownloaded, queryData.totalbytesDownload);
        }
        this.m_hasFinished = true;
    }

    boolean HasFinished() {
        return this.m_hasFinished;
    }
}
