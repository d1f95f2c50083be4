package com.R66.android.engine;

/**
 * The Class QueryData.
 */
class QueryData {

	/** The status. */
	int status;

	/** The totalbytes download. */
	long totalbytesDownload;
	
	/** The currentbytes downloaded. */
	long currentbytesDownloaded;

	/**
	 * Instantiates a new query data.
	 *
	 * @param queryStatus the query status
	 * @param totalbytes the total bytes
	 * @param currentBytes the current bytes
	 */
	QueryData(int queryStatus, long totalbytes, long currentBytes) {
		status = queryStatus;
		totalbytesDownload = totalbytes;
		currentbytesDownloaded = currentBytes;
	}
}
