/*
 * Handles an incoming VIEW intent by sorting its URI into contact data, a link whose scheme
 * matches the checked string, a remote or attached KML/KMZ file, or any other URL, and storing the
 * result in AppUtils. onCreate records the action type and data and sets the navigate flag. For
 * KML/KMZ files it starts a DownloadTask whose callback finishes the activity; on every other path
 * the activity finishes when onCreate ends. The overridden finish() runs navigate() whenever the
 * flag is set, which hands the stored action to the map, either at once or by flagging it and
 * bringing up a map activity.
 */
package com.cyvelio.android.app;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.search2.contacts.ContactsHelper;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.DownloadTask;

import java.io.File;
import java.net.URLDecoder;

public class NavigationReceiver extends GEMActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addTitleToActionBar(getResources().getString(R.string.eStrAppName));
		
		Intent i = getIntent();

		// finish right away, unless a download was started (its callback finishes the activity)
		boolean error = true;
		// Only ACTION_VIEW intents are processed; a missing intent, action or URI leaves error
		// true and navigate false, so the activity just finishes.
		if (i != null && i.getAction() != null && i.getAction().equals(Intent.ACTION_VIEW))
		{
			// Retrieve the received URI
			Uri incomingUri = i.getData();

			if (incomingUri != null)
			{
				// Check if it's from content provider (contacts) - get the geo
				// coordinates as URI from them
				if (incomingUri.getHost() != null && incomingUri.getHost().contains("com.android.contacts"))
				{
					// The contact URI is resolved into contact data here, while this activity
					// still holds the intent, and kept for the later handling.
					AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATContactData);
					AppUtils.setActionContactData(ContactsHelper.getInstance().getReceivedContactData(this, incomingUri));
					navigate = true;
				}
				// Check if not content provider
				else
				{
					AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
					if (incomingUri.getScheme() != null && incomingUri.getScheme().contains("magicearth"))
					{
						AppUtils.setActionUrl(incomingUri.toString());
						navigate = true;
					}
					else
					{
						// try to store the local path, if such component is found in the URI
						try 
						{
							// download from http somewhere or from local path
							String sourcePath = incomingUri.toString();
							if (sourcePath != null)
							{
								boolean urlToHttp = 	(sourcePath.startsWith("http") || sourcePath.startsWith("https")) && 
														(sourcePath.endsWith(".kml") || sourcePath.endsWith(".kmz"));
								// check for Gmail attachment - http, but has .kml or .kmz extension
								boolean isKmlGMailAttachment = 	sourcePath.contains("@gmail.com/message_attachment_external") && 
																(sourcePath.contains(".kml") || sourcePath.contains(".kmz")); 
								if ( urlToHttp || isKmlGMailAttachment)
								{
									// top priority is phone
									String parentPath = 	AppUtils.APP_RES_PATH_PHONE != null 
															&& AppUtils.APP_RES_PATH_PHONE.length() > 0 
															? AppUtils.APP_RES_PATH_PHONE : AppUtils.APP_RES_PATH_MMC;
									// If neither resources path is set, nothing is copied and
									// error stays true, so the activity finishes at the end of
									// onCreate.
									if (parentPath != null && parentPath.length() > 0)
									{
										if (urlToHttp)
										{
											int separatorIdx = sourcePath.lastIndexOf(File.separator);
											if (separatorIdx > 0)
											{
												String dwlldResFn = sourcePath.substring(separatorIdx + 1);
												final String localPath = parentPath + dwlldResFn;
												// Clearing error leaves finishing to the download
												// callback instead of the end of onCreate.
												error = false;
												
												DownloadTask dwnldTask = new DownloadTask(this, status ->
												{
													if (status == DownloadTask.TDownloadStatus.EDSSuccess)
													{
														AppUtils.setActionUrl("file://" + localPath);
													}
													finish();
												}, localPath, null, 0);
												dwnldTask.execute(sourcePath);
											}
										}
										else if (incomingUri.getScheme().equals("content"))
										{
											ContentResolver cR =  getContentResolver();
											// try fetching the file name - display 'name' and its size in bytes
											String[] projection = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
											Cursor cursor = cR.query(incomingUri, projection, null, null, null);
											String displayName;
											String filesizeBytes;
											try
											{
												cursor.moveToFirst();
												
												// getColumnIndex returns -1 for an absent column,
												// which leaves that value null.
												int cIdx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
												displayName = cIdx >= 0 ? cursor.getString(cIdx) : null;
												cIdx = cursor.getColumnIndex(OpenableColumns.SIZE);
												filesizeBytes = cIdx >= 0 ? cursor.getString(cIdx) : null;
											}
											finally
											{
												cursor.close();
											}
											
											if (displayName != null && displayName.length() > 0)
											{
												// keep only the file name, so the file stays inside the parent path
												final String localPath = parentPath + new File(displayName).getName();
												error = false;
												long fileSize = 0;
												if (filesizeBytes != null && filesizeBytes.length() > 0)
												{
													// A null or empty size keeps 0, and that value is
													// passed to the task together with the content URI.
													fileSize = Long.valueOf(filesizeBytes);
												}
												DownloadTask dwnldTask = new DownloadTask(this, status ->
												{
													if (status == DownloadTask.TDownloadStatus.EDSSuccess)
													{
														AppUtils.setActionUrl("file://" + localPath);
													}
													finish();
												}, localPath, incomingUri, fileSize);
												dwnldTask.execute(sourcePath);
											}
										}
										else
										{
											// An attachment URI that is neither a KML/KMZ web link
											// nor a content URI is dropped; navigate is still
											// false here, so finishing triggers no navigation.
											finish();
											return;
										}
									}
								}
								else
								{
									// Example: "a%0A%20b" becomes "a%20%20b", then "a%20b", and
									// decodes to "a b"; each encoded line feed ends up as a single
									// space.
									AppUtils.setActionUrl(URLDecoder.decode(sourcePath.replace("%0A", "%20").replace("%20%20", "%20"), "UTF-8"));
								}
							}

							// Reached by every path that did not return above, including the ones
							// that started a download.
							navigate = true;
						}
						catch (Exception e)
						{
							// If anything above throws, for example a bad escape in decode, the
							// raw URI string is stored instead and navigation still follows.
							AppUtils.setActionUrl(incomingUri.toString());
							e.printStackTrace();
							navigate = true;
						}
						
					}
				}
			}
		}
		if (error)
			finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Stores indication if navigation should happen after this activity is destroyed
	 */
	boolean navigate = false;
	
	/**
	 * AppUtils.foreground is cleared first, so it ends up true only when the action is handled
	 * directly in a running foreground app. When the app is in the background, or the engine is
	 * not yet initialized, executeAction is set instead. The map is then brought up, by
	 * showMapNavigation or by starting MapActivity in a new task.
	 */
	private void navigate()
	{
		AppUtils.foreground = false;
		if (GEMApplication.getInstance().isEngineInitialized())
		{
			if (GEMApplication.getInstance().isAppInForeground())
			{
				if (Native.getTopActivity() != null)
				{
					AppUtils.foreground = true;
					AppUtils.handleReceivedAction();
				}
			}
			else
			{
				AppUtils.executeAction = true;
				if (Native.getMapActivity() != null)
				{
					MainMapActivity.showMapNavigation(this, false);
				}
			}
		}
		else
		{
			AppUtils.executeAction = true;
			Intent i = new Intent(this, MapActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_FROM_BACKGROUND);
			startActivity(i);
		}
	}
	
	@Override
	public void finish()
	{
		// Every finish path, including the download callbacks, passes here, so the stored action
		// is handed on whenever navigate was set.
		if (navigate)
		{
			navigate();
		}
		super.finish();
	}
}
