/*
 * Handles VIEW intents by turning their data URI into a string that the native layer handles, then
 * returning to the map. Content URIs whose display name marks them as favourites, KML/KMZ, GPX, a
 * route or a KML zip are first copied to a file under AppUtils.phonePath by DownloadTask, and the
 * import URI is built on completion. All other URIs go straight to the shared callback. That
 * callback either posts the string to Native once the SDK is initialized or stores it as the
 * startup intent, and then always calls popToMap.
 */
package com.lorvonex.androidsphere.intents

import android.content.Intent
import android.os.Bundle
import android.provider.OpenableColumns
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.DownloadTask
import java.io.File

class IntentsActivity : GEMActivity()
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		val action = intent?.action
		if (Intent.ACTION_VIEW == action){
			intent?.data?.let { data ->
				val path = data.toString()
				// Declared before it is assigned so that both the direct path at the end and the
				// download completion handler call the same routine.
				lateinit var callback : (String)->Unit
				callback = { path_ ->
					if (GEMSdk.isInitialized()){
						if (GEMApplication.isAndroidAutoConnected){
							GEMSdk.post { Native.handleIntent(path_) }
						} else {
							// When no map activity is current, the let body is skipped and the
							// string is not handed to Native on this path.
							GEMApplication.currentMapActivity?.let {
								it.addActivityReadyTask {
									GEMSdk.post {
										Native.handleIntent(path_)
									}
								}
							}
						}
					} else {
						// With the SDK not yet initialized, the string is kept as the startup
						// intent instead of being posted.
						GEMSdk.setStartupIntent(path_)
					}

					popToMap()
				}

				val scheme = data.scheme
				if ("content" == scheme){
					var phonePath = AppUtils.phonePath
					// An empty phonePath skips the copy and falls through to callback(path) with
					// the raw content URI, as does a null cursor.
					if (phonePath.isNotEmpty()){
						val cursor = contentResolver.query(data, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
						if (cursor != null){
							val hasRow = cursor.moveToFirst()
							var displayName : String? = null
							var columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
							if (hasRow && columnIndex >= 0){
								// File(it).name keeps only the last path segment, so
								// "a/b/Favourites.xml" becomes "Favourites.xml" before it is
								// appended to phonePath.
								displayName = cursor.getString(columnIndex)?.let { File(it).name }
							}
							var fileSize : String? = null
							columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
							if (hasRow && columnIndex >= 0){
								fileSize = cursor.getString(columnIndex)
							}
							cursor.close()

							var bImportFavourites = false
							var bImportKml = false
							var bImportGpx = false
							var bImportKmlZip = false
							var bImportRoute = false
							if (displayName != null){
								// indexOf(".xml") > 0 needs at least one character before ".xml"
								// and is case sensitive, so "MyFavourites.xml" matches but ".xml"
								// alone does not.
								bImportFavourites = displayName.indexOf("Favourites") >= 0 && displayName.indexOf(".xml") > 0
								bImportKml = displayName.endsWith(".kml", true) || displayName.endsWith(".kmz", true)
								bImportRoute = displayName.indexOf("Route") >= 0 && displayName.indexOf(".xml") > 0
								bImportGpx = displayName.endsWith(".gpx", true)
								bImportKmlZip = displayName.indexOf("ImportKML", 0, true) >= 0 && displayName.endsWith(".zip", true)
							}

							if (bImportFavourites || bImportKml || bImportRoute || bImportGpx || bImportKmlZip){
								// phonePath now names the destination file that the import URI
								// will point to.
								phonePath += File.separator + displayName
								val onDownloadFinished = { status : DownloadTask.TDownloadStatus ->
									if (status == DownloadTask.TDownloadStatus.EDSSuccess){
										// The branch order sets priority: a name matching both
										// Favourites and Route imports as favourites, and the
										// final else covers only route files.
										if (bImportFavourites){
											callback("magicearth://?import_favourites&path=$phonePath")
										} else if (bImportKml) {
											callback("magicearth://?import_kml&path=$phonePath")
										} else if (bImportGpx) {
											callback("magicearth://?import_gpx&path=$phonePath")
										} else if (bImportKmlZip) {
											val kmlPaths = ArrayList<String>()
											kmlPaths.add(".kml")
											kmlPaths.add(".kmz")
											// Zip entries are filtered to .kml and .kmz, and each
											// extracted path given to the lambda is sent on as a
											// KML import.
											val commitTask = AppUtils.AsyncUnzip(phonePath, kmlPaths) { extractedPath: String ->
												callback("magicearth://?import_kml&path=$extractedPath")
											}
											commitTask.execute(null)
										} else {
											callback("magicearth://?import_route&path=$phonePath")
										}
									} else {
										// A failed copy finishes without calling popToMap.
										finish()
									}
								}

								// A missing, empty or "0" size makes fileSizeValue 0, so the
								// activity finishes without copying.
								val fileSizeValue = if (fileSize.isNullOrEmpty()) 0L else fileSize.toLong()
								if (fileSizeValue > 0L) {
									val task = DownloadTask(this, onDownloadFinished, phonePath, data, fileSizeValue)
									task.execute(path)
								} else {
									finish()
								}
								// Returns so callback(path) below is not run now; DownloadTask
								// triggers it later.
								return
							} else {
								finish()
								return
							}
						}
					}
				}

				// Reached for non-content schemes and for content URIs whose copy was skipped.
				callback(path)
				return;
			}
		}

		// Reached when the action is not ACTION_VIEW or the intent has no data.
		finish()
	}

	private fun popToMap() {
		// With Android Auto connected, the bridge returns to the map and this activity finishes.
		// Otherwise MapActivity is started with CLEAR_TOP and NEW_TASK, and this activity is not
		// finished here.
		if (GEMApplication.isAndroidAutoConnected){
			GEMApplication.androidAutoBridge.popToMap()
			finish()
		} else {
			val intent = Intent(this, MapActivity::class.java)
			intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			intent.putExtra("isInternalStarted", true)

			startActivity(intent)
		}
	}
}
