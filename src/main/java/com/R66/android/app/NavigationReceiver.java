package com.R66.android.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.engine.Native;
import com.R66.android.map.MainMapActivity;
import com.R66.android.map.MapActivity;
import com.R66.android.search2.contacts.ContactsHelper;
import com.R66.android.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class NavigationReceiver extends R66ActionBarActivity {
	
	/**
	 * Set in onCreate once an action has been stored; onDestroy reads it to decide whether to post
	 * navigate().
	 */
	boolean navigate = false;

	// Invoked when the activity is first created.
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		
		addTitleToActionBar( getResources().getString( R.string.eStrAppName ) );
		
		// Cleared only when a DownloadTask is started, because that task then finishes the
		// activity itself; otherwise the activity closes at the end of onCreate.
		boolean finish = true;
		
		Intent i = getIntent();
		if ( i != null && ( i.getAction() != null ) && i.getAction().equals( Intent.ACTION_VIEW ) ) 
		{
			// Received data to view.
			Uri url = i.getData();
			// A VIEW intent without data carries nothing to act on, so the activity closes without
			// setting navigate.
			if ( url == null ) {
			    finish();
			    return;
			}
			if (url.getHost() != null && url.getHost().contains( "com.android.contacts" ) ) {
			    AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATContactData);
			    AppUtils.setActionContactData(ContactsHelper.getInstance().
			            getReceivedContactData(this, url));
			    finish = true;
			    navigate = true;
			} else {
			    // received a navigation URL
			    AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
			    
			    try {
			        boolean downloadFile = false, handleKmlKmz = false, remoteFile = false;
			        // URLs whose scheme contains the checked marker skip all file handling and are
			        // stored unchanged in the else branch; a missing scheme counts as not
			        // matching.
			        if ((url.getScheme() == null || !url.getScheme().contains("magicearth")))
			        {
			            String str = url.toString();
			            if (str != null) {
			                if ((str.startsWith("http") || str.startsWith("https")) && (str.endsWith(".kml") || str.endsWith(".kmz"))) {
			                    handleKmlKmz = true;
			                    remoteFile = true;
			                }
			                // Because && binds tighter than ||, this reads as remote file OR (mail
			                // attachment link naming .kml or .kmz); for attachments contains is
			                // used, so the extension may sit anywhere in the string.
			                if ( handleKmlKmz || str.contains("@gmail.com/message_attachment_external") && (str.contains(".kml") || str.contains(".kmz")) )
			                {
			                    // The phone resource path wins when non-empty, otherwise the
			                    // memory-card path is used; if both are null or empty nothing is
			                    // downloaded and the activity just closes.
			                    String path = (AppUtils.APP_RES_PATH_PHONE != null && AppUtils.APP_RES_PATH_PHONE.length() > 0) ?
			                                   AppUtils.APP_RES_PATH_PHONE : AppUtils.APP_RES_PATH_MMC;
			                    if (path != null && path.length() > 0)
			                    {
			                        if (remoteFile) {
			                            int index = str.lastIndexOf( File.separator );
			                            if ( index > 0 )
			                            {
			                                path += str.substring( index + 1 );
			                                downloadFile = true;
			                            }
			                        } else {
			                            String scheme = url.getScheme();
			                            // Only handle the url with content paths which starts with 'content://'.
			                            if ( scheme.equals( "content" ) ) {
			                                // Handle received attachment.
			                                Cursor cursor = getContentResolver().query( url, new String[] {
			                                    OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null );
			                                String filename = null, strSize = null;
			                                try {
			                                // Name and size come from the first row; getName
			                                // strips any directory part the provider puts in the
			                                // display name, so only a bare file name is appended
			                                // to path.
			                                cursor.moveToFirst();
			                                int nameIndex = cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME );
			                                if ( nameIndex >= 0 )
			                                    filename = cursor.getString( nameIndex );
			                                if ( filename != null )
			                                    filename = new File( filename ).getName();
			                                int sizeIndex = cursor.getColumnIndex( OpenableColumns.SIZE );
			                                if ( sizeIndex >= 0 )
			                                    strSize = cursor.getString( sizeIndex );
			                                } finally {
			                                    if ( cursor != null )
			                                        cursor.close();
			                                }
			                                // Empty, '.' and '..' names are rejected, which leaves
			                                // finish true and closes the activity without copying
			                                // anything.
			                                if ( filename != null && filename.length() > 0 && !filename.equals( "." ) && !filename.equals( ".." ) ) {
			                                    path += filename;
			                                    // The download task closes the activity when done.
			                                    finish = false;
			                                    // A missing or empty size becomes 0; a non-numeric
			                                    // size throws and lands in the catch below, which
			                                    // stores the raw URL.
			                                    long size = (strSize != null && strSize.length() > 0) ? Long.valueOf( strSize ) : 0;
			                                    // With a non-null URI the task copies from the
			                                    // content resolver and does not read the string
			                                    // argument.
			                                    new DownloadTask( path, url, size ).execute( str );
			                                }
			                            } else {
			                                // Non-content attachment links are dropped: the
			                                // activity closes and navigate stays false.
			                                finish();
			                                return;
			                            }
			                        }
			                        // Only the remote branch sets downloadFile, so a content
			                        // attachment never starts a second task here.
			                        if ( downloadFile ) {
			                            // The download task closes the activity when done.
			                            finish = false;
			                            new DownloadTask( path, null, 0 ).execute( str );
			                        }
			                    }
			                } else {
			                    // %0A becomes %20 and doubled %20 is collapsed before decoding,
			                    // e.g. a%0A%20b becomes a%20%20b, then a%20b, then "a b"; replace
			                    // makes one pass, so three %20 in a row still leave two.
			                    AppUtils.setActionUrl(URLDecoder.decode(str.replace("%0A", "%20").replace("%20%20", "%20"), "UTF-8"));
			                }
			            }
			        } else {
			            AppUtils.setActionUrl( url.toString() );
			        }
			    } catch (Exception e) {
			        // Any failure above, including a decode or size parse error, falls back to the
			        // raw URL string.
			        AppUtils.setActionUrl( url.toString() );
			        e.printStackTrace();
			    }
			    navigate = true;
			}
		}
		
		if (finish)
		    finish();
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    if (navigate) {
	        // Posting delays navigate() by 10 ms on the application UI handler, so it runs after
	        // this activity has been destroyed.
	        R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    navigate();
                }
            }, 10);
	    }
	}
	
	private void navigate()
	{
	    // foreground is reset first and set true only when the action is handled directly; the
	    // other two branches set executeAction instead, leaving the action pending.
	    AppUtils.foreground = false;
        // Check if engine was initialized, otherwise start MapActivity
        // and navigate to the handled action.
        if ( R66Application.getInstance().isEngineInitialized() ) {
            // Check if App is in foreground, otherwise perform the
            // action and switch to MapActivity.         
            if ( R66Application.getInstance().isAppInForeground() ) {
                // Make sure that there is an activity in foreground.
                if ( Native.getTopActivity() != null ) {
                    AppUtils.foreground = true;
                    AppUtils.handleReceivedAction();
                }
            } else {
                AppUtils.executeAction = true;
                // Bring the existing map activity back through MainMapActivity. Don't start a new map activity!
                if ( Native.getMapActivity() != null )
                    MainMapActivity.showMapNavigation( this, false );
            }
        } else {
            AppUtils.executeAction = true;
            // MapActivity not started, start it and navigate there.
            Intent i = new Intent( this, MapActivity.class );
            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            i.addFlags( Intent.FLAG_FROM_BACKGROUND );
            startActivity( i );
        }
	}
	
	// Download Files Task.
	class DownloadTask extends AsyncTask< String, Integer, String > {
		ProgressDialog m_progressDialog;
		String m_path;
		Uri m_uri;
		long m_size;
		/**
		 * Set only when at least one byte was copied; onPostExecute stores the file URL only when
		 * it is true, whatever doInBackground returned.
		 */
		boolean m_bSuccess = false;

		public DownloadTask( String path, Uri uri, long size ) {
			m_path = path;
			m_uri = uri;
			m_size = size;
			
			// The dialog starts indeterminate and switches to a percentage on the first progress
			// update.
			m_progressDialog = new ProgressDialog( NavigationReceiver.this );
			m_progressDialog.setMessage( getResources().getString( R.string.eStrTempDldMissingItemsTitle ) );
			m_progressDialog.setIndeterminate( true );
			m_progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			m_progressDialog.setCancelable( true );
			m_progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					// Cancelling the dialog cancels the task, deletes any partly written file and
					// closes the activity; a cancelled AsyncTask skips onPostExecute, so no file
					// URL is stored.
					DownloadTask.this.cancel( true );
					
					// Delete the file, in case of the download was canceled in the middle.
					try {
						File file = new File( m_path );
						if ( file.exists() )
							file.delete();
					} catch ( Exception e ) {        
						// Do nothing.
					}
					// Finish the task.
					NavigationReceiver.this.finish();
				}
			});
		}
		@Override
		protected String doInBackground( String... aUrl ) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				// A null URI selects the HTTP download, otherwise the content URI is copied; both
				// paths write into m_path in 4096-byte chunks.
				if ( m_uri == null ) {
					URL url = new URL( aUrl[ 0 ] );
					connection = ( HttpURLConnection ) url.openConnection();
					connection.connect();
					// Expect HTTP 200 OK, so we don't mistakenly save error report instead of the file.
					if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
						// The error text is returned, but m_bSuccess stays false, so no URL is
						// stored.
						return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
					}
					// Get file length.
					int fileLength = connection.getContentLength();
					// Download the file.
					input = connection.getInputStream();
					output = new FileOutputStream( m_path );

					byte data[] = new byte[ 4096 ];
					long total = 0;
					int count;
					// Cancellation is checked after each read, leaving the partial file for the
					// cancel listener to delete.
					while ( ( count = input.read( data ) ) != -1 ) {
						// Allow canceling with back button.
						if ( isCancelled() ) {
							input.close();
							return null;
						}
						total += count;
						// Publishing the progress.
						if ( fileLength > 0 ) // Only if total length is known.
							publishProgress( ( int )( total * 100 / fileLength ) );
						output.write( data, 0, count );
					}
					// An empty body leaves m_bSuccess false, so a zero-length file is never handed
					// on.
					if ( total > 0 )
						m_bSuccess = true;
					return null;
				} else {
					// Obtain the file from content://path.
					input = getContentResolver().openInputStream( m_uri );
					output = new FileOutputStream( m_path );

					byte data[] = new byte[ 4096 ];
					long total = 0;
					int count;
					while ( ( count = input.read( data ) ) != -1) {
						// Allow canceling with back button.
						if ( isCancelled() ) {
							input.close();
							return null;
						}
						total += count;
						output.write( data, 0, count );
					}
					if ( total > 0 )
						m_bSuccess = true;
					return null;
				}
			} catch ( Exception e ) {
				// Any exception, such as a bad URL or an unreadable URI, ends the copy with
				// m_bSuccess still false.
				return e.toString();
			} finally {
				// Streams are closed whichever branch returned; a close failure is ignored and
				// does not change the result.
				try {
					if ( output != null )
						output.close();
					if ( input != null )
						input.close();
				} catch ( IOException ignored ) {        
					// Do nothing.
				}
				if ( connection != null )
					connection.disconnect();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();    
			m_progressDialog.show();
		}

		@Override
		protected void onProgressUpdate( Integer... progress ) {
			super.onProgressUpdate( progress );
			// If we get the length.
			m_progressDialog.setIndeterminate( false );
			m_progressDialog.setMax( 100 );
			// Only the HTTP branch with a known length publishes progress, so the content copy
			// keeps the indeterminate bar.
			m_progressDialog.setProgress( progress[ 0 ] );
		}

		@Override
		protected void onPostExecute( String result ) {
			m_progressDialog.dismiss();
			if ( m_bSuccess ) {
				StringBuilder builder = new StringBuilder( "file://" ).append( m_path );                     
				AppUtils.setActionUrl( builder.toString() );           
			}
			// Close the activity.
			NavigationReceiver.this.finish();
		}
	}

}
