/*
 * Looks up one DownloadManager entry by ID and turns its row into a QueryData with its own small
 * set of status codes: 0 failed, 1 pending, 2 running, 3 paused, 4 done, and -1 for no row or an
 * unknown status. Byte counts stay -1 when they could not be read.
 */
package com.cyvelio.android.engine;

import android.app.DownloadManager;
import android.database.Cursor;

class DownHelper
{
    public static QueryData querryIdInDownloadManager(Long downloadId, DownloadManager downloadManager)
    {
        System.out.println("Running Id interog " + downloadId);
        // Stays -1 unless the reason column is read. The successful case below compares it with 2.
        int statusReason = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query.setFilterById(downloadId));
        int status = 1;
        long currentbytesDownloaded = -1L;
        long totalbytesDownload = -1L;
        // A null cursor, or one with no row for this ID, gives status -1 with both counts at -1.
        if (c == null || !c.moveToFirst()) {
            status = -1;
            if (c != null) {
                c.close();
            }
        }
        else {
            try {
                final int col = c.getColumnIndex("status");
                status = c.getInt(col);
                // The reads are nested, so a failed reason read also skips the byte counts and
                // leaves them at -1.
                try {
                    statusReason = c.getInt(c.getColumnIndex("reason"));
                    try {
                        currentbytesDownloaded = c.getLong(c.getColumnIndex("bytes_so_far"));
                        totalbytesDownload = c.getLong(c.getColumnIndex("total_size"));
                    }
                    catch (Exception e) {
                        // sizes that could not be read stay unknown (-1)
                    }
                }
                catch (Exception e) {
                    statusReason = -1;
                }
            }
            catch (Exception e) {
                // A failed status read is treated as a failed download, which the switch turns
                // into 0.
                status = DownloadManager.STATUS_FAILED;
            }
            switch (status) {
                // Example: an entry whose status column holds STATUS_PAUSED comes back as 3, and
                // STATUS_RUNNING becomes 2.
                case DownloadManager.STATUS_PAUSED: {
                    status = 3;
                    break;
                }
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // A successful entry is reported as 3, the paused code, when its reason is
                    // 2.
                    if (statusReason == 2) {
                        status = 3;
                        break;
                    }
                    status = 4;
                    break;
                }
                case DownloadManager.STATUS_FAILED: {
                    status = 0;
                    break;
                }
                case DownloadManager.STATUS_RUNNING: {
                    status = 2;
                    break;
                }
                case DownloadManager.STATUS_PENDING: {
                    status = 1;
                    break;
                }
                default: {
                    status = -1;
                    break;
                }
            }
            c.close();
        }
        // The total size comes before bytes so far in this argument order.
        return new QueryData(status, totalbytesDownload, currentbytesDownloaded);
    }
}
