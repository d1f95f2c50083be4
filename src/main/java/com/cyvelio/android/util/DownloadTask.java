/*
 * Copies content to m_path on a background thread while a progress dialog is shown. The source is
 * m_uri through the ContentResolver when it is set, and otherwise the first URL passed to execute.
 * onPostExecute reports EDSSuccess if at least one byte was copied and EDSError otherwise.
 * Cancelling the dialog cancels the task, deletes the partial file and reports EDSCancel. The
 * error string from doInBackground is not used for the status.
 */
package com.cyvelio.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvelio.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

  public interface IDownloadObserver
  {
    void operationCompleted(TDownloadStatus status);
  }

  public enum TDownloadStatus
  {
    EDSSuccess,
    EDSCancel, 
    EDSError,
  }

  IDownloadObserver m_observer;

  Activity m_activity;
  Uri m_uri;
  long m_size;
  String m_path;
  ProgressDialog m_progressDialog;
  boolean m_bSuccess = false;

  public DownloadTask(Activity activity, IDownloadObserver observer, String path, Uri uri, long _size) {
    m_path = path;
    m_uri = uri;
    m_size = _size;
    m_observer = observer;
    m_activity = activity;
    // Without an activity no dialog is built and doInBackground returns at once, so the observer
    // gets EDSError.
    if (m_activity != null) {
      // progress dialog for the download
      m_progressDialog = new ProgressDialog(activity);
      m_progressDialog.setMessage(m_activity.getResources().getString(R.string.eStrTempDldMissingItemsTitle));
      m_progressDialog.setIndeterminate(true);
      m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      m_progressDialog.setCancelable(true);
      m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the observer hears
          // only EDSCancel from this handler.
          cancel(true);
          try {
            File file = new File(path);
            if (file.exists()) {
              file.delete();
            }
          } catch (Exception e) {
          }
          if( m_observer != null)
          {
            m_observer.operationCompleted(TDownloadStatus.EDSCancel);
          }
        }
      });
    }
  }

  @Override
  protected String doInBackground(String... sUrl) {

    if( m_activity == null)
    {
      return null;
    }

    InputStream input = null;
    HttpURLConnection connection = null;
    OutputStream output = null;
    int length = 0;

    try {
      if( m_uri != null )
      {
        ContentResolver cr = m_activity.getContentResolver();
        input = cr.openInputStream(m_uri);
      }
      else
      {
        URL url = new URL(sUrl[0]);
        connection = (HttpURLConnection) url.openConnection();

        connection.connect();

        // expect HTTP 200 OK, so _not_ fine if the response code is not OK.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
        }
        // this will be useful to display download percentage
        // might be -1: server did not report the length
        length = connection.getContentLength();
        input = connection.getInputStream();
      }
      output =  new FileOutputStream(m_path);
      byte data[] = new byte[4096];
      long total = 0;
      int count;
      // Cancellation is checked after each read of up to 4096 bytes, and the partial file is left
      // for the cancel handler to delete.
      while ((count = input.read(data)) != -1) {
        // allow canceling with back button
        if (isCancelled()) {
          input.close();
          return null;
        }
        total += count;
        // publishing the progress....
        // only if total length is known
        if (length > 0)
          publishProgress((int) (total * 100 / length));
        output.write(data, 0, count);
      }
      // An empty source counts as failure even though the output file was created.
      if( total > 0)
      {
        m_bSuccess = true;
      }
    } catch (Exception e) {
      return e.toString();
    } finally {
      // Runs on every path, including the early returns, so both streams are closed and the
      // connection is dropped.
      try {
        if (output != null)
          output.close();
        if (input != null)
          input.close();
      } catch (IOException ignored) {
      }

      if (connection != null)
        connection.disconnect();
    }
    return null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if(m_progressDialog != null)
    {
      m_progressDialog.show();
    }
  }

  @Override
  protected void onProgressUpdate(Integer... progress) {
    super.onProgressUpdate(progress);
    if( m_progressDialog != null)
    {
      // if we get here, length is known, now set indeterminate to false
      m_progressDialog.setIndeterminate(false);
      m_progressDialog.setMax(100);
      m_progressDialog.setProgress(progress[0]);
    }
  }

  @Override
  protected void onPostExecute(String result) {
    if( m_progressDialog != null)
    {
      m_progressDialog.dismiss();
    }
    if( m_observer != null)
    {
      // The status depends only on m_bSuccess, and the result string is ignored.
      m_observer.operationCompleted(m_bSuccess?TDownloadStatus.EDSSuccess:TDownloadStatus.EDSError);
    }
  }
}
