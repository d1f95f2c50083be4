/*
 * Holds one geofence transition: its type code and the request ids of the geofences that triggered
 * it.
 */
package com.cyvelio.magicearth.geofence;

import java.util.ArrayList;

public class GeofenceTransition {

	private ArrayList<String> gTransitionRequestIds;
	private int gTransitionType;

	public int getTransitionType() {
		return gTransitionType;
	}

	public void setTransitionType(int transationType) {
		this.gTransitionType = transationType;
	}

	public ArrayList<String> getTransitionRequestIds() {
		// Returns null until setTransitionRequestIds has been called with a non-null list.
		return gTransitionRequestIds;
	}

	/**
	 * Appends to the stored list rather than replacing it, so repeated calls accumulate ids, and
	 * null input leaves the list unchanged.
	 */
	public void setTransitionRequestIds(ArrayList<String> transitionRequestId) {
		if(transitionRequestId != null) {
			if(gTransitionRequestIds == null) {
				gTransitionRequestIds = new ArrayList<String>();
			}
			gTransitionRequestIds.addAll(transitionRequestId);
		}
	}
}
