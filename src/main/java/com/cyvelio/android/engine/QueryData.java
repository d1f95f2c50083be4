/*
 * Holds one download's mapped status code and byte counts, with -1 marking a value that is
 * unknown.
 */
package com.cyvelio.android.engine;

class QueryData
{
    int status;
    long totalbytesDownload;
    long currentbytesDownloaded;

    QueryData(final int status, final long totalbytesDownload, final long currentbytesDownloaded) {
        this.status = status;
        this.totalbytesDownload = totalbytesDownload;
        this.currentbytesDownloaded = currentbytesDownloaded;
    }
}
