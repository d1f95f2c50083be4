/*
 * Receives geofence events from Location Services on the IntentService worker thread and keeps
 * only enter and exit transitions. Each accepted transition is recorded with its geofence request
 * ids in shared AppUtils state, and then the service decides how to act on it. That decision
 * depends on whether the engine is initialized, whether a social network request is running and
 * whether the app is in the foreground. Depending on these, it handles the action at once, sets
 * the pending flags and shows map navigation, defers the action to a timer, or starts the map
 * activity. A static lock and the shared in-progress flag stop a second transition from starting
 * handling while one is pending.
 */
package com.cyvelio.magicearth.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.MapActivity;
import com.cyvelio.magicearth.util.AppUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {
	/**
	 * Static, so every instance of the service shares one lock around the AppUtils flags.
	 */
	private static Object lock = new Object();

	public GeofenceTransitionsIntentService() {
		super("GeofenceTransitionsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (LocationClient.hasError(intent)) {
			int errorCode = LocationClient.getErrorCode(intent);
			R66Log.error(GeofenceTransitionsIntentService.class, "Location Services error: " + Integer.toString(errorCode)); // Log the error.
		} else {
			int transitionType = LocationClient.getGeofenceTransition(intent);
			R66Log.debug(GeofenceTransitionsIntentService.class, "Geofence transition type: " + transitionType);
			// Any other transition type is logged as an error and is not recorded.
			if ((transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) || (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT)) { // Transition we accept
				List<Geofence> triggerList = LocationClient.getTriggeringGeofences(intent);
				ArrayList<String> triggeringGeofencesIdsList = new ArrayList<String>();
				for(Geofence geofence : triggerList) {
					R66Log.debug(GeofenceTransitionsIntentService.class, "Geofence transition geofence.requestID: " + geofence.getRequestId());
					triggeringGeofencesIdsList.add(geofence.getRequestId());
				}
				// The transition is recorded before handling, so it is kept even when handling
				// returns early because another transition is already in progress.
				AppUtils.addTransition(transitionType, triggeringGeofencesIdsList);
				handleGeofenceTransition();
			} else {
				R66Log.error(GeofenceTransitionsIntentService.class, "Geofence transition error: " + transitionType);
			}
		}
	}

	private void handleGeofenceTransition() {
		synchronized (lock) {
			// While a transition is already being handled, this one returns without acting; its
			// ids were still added above.
			if(AppUtils.handlingTransitionInProgress) {
				return;
			}
			R66Log.error(GeofenceTransitionsIntentService.class, "Geofence transition - handleGeofenceTransition()");
			AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATGeofenceTransition);
			// Reset first; it is set to true only when the action is handled immediately with a
			// top activity present.
			AppUtils.foreground = false;
			if (R66Application.getInstance().isEngineInitialized()) {
				if (!R66ActionBarActivity.isSocialNetworkRequestInProgress()) {
					if (R66Application.getInstance().isAppInForeground()) {
						if (Native.getTopActivity() != null) {
							AppUtils.foreground = true;
							AppUtils.handleReceivedAction();
						}
					} else {
						// In the background the work is marked as in progress, so later
						// transitions return early until the flag is cleared elsewhere.
						AppUtils.handlingTransitionInProgress = true;
						AppUtils.executeAction = true;
						if (Native.getMapActivity() != null) {
							MainMapActivity.showMapNavigation(this, false);
						}
					}
				} else {
					// A social network request is running, so handling is deferred to a timer
					// instead of being done now.
					AppUtils.startHandleReceivedActionTimer(AppUtils.EReceivedActionType.ERATGeofenceTransition);
				}
			} else {
				// With the engine not initialized, the map activity is launched from the service,
				// which needs FLAG_ACTIVITY_NEW_TASK because a service has no task of its own.
				AppUtils.handlingTransitionInProgress = true;
				AppUtils.executeAction = true;
				Intent mapActivityIntent = new Intent(this, MapActivity.class);
				mapActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mapActivityIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
				R66Application.getInstance().startActivity(mapActivityIntent);
			}
		}
	}
}
