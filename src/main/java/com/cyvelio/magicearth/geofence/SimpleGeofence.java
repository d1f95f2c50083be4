/*
 * Value holder for a circular geofence that converts to a Location Services Geofence through the
 * builder in toGeofence. The short constructor defaults to never expiring and to no loitering
 * delay.
 */
package com.cyvelio.magicearth.geofence;

import com.google.android.gms.location.Geofence;

public class SimpleGeofence {

	private String requestId;
	private double latitude;
	private double longitude;
	private float radius;
	private long expiration;
	/**
	 * Bitmask of Geofence transition types, passed unchanged to setTransitionTypes.
	 */
	private int transition;
	/**
	 * Loitering delay in milliseconds, which the builder uses for dwell transitions.
	 */
	private int loiteringDelay;
	private static final int  NO_DELAY = 0;

	public SimpleGeofence(String requestId, double latitude, double longitude, float radius, long expiration, int transition, int loiteringDelay) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiration = expiration;
		this.transition = transition;
		this.loiteringDelay = loiteringDelay;
	}

	public SimpleGeofence(String requestId, double latitude, double longitude, float radius, int transition) {
		this.requestId = requestId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.expiration = Geofence.NEVER_EXPIRE;
		this.transition = transition;
		this.loiteringDelay = NO_DELAY;
	}

	public Geofence toGeofence() {
		return new Geofence.Builder()
		.setRequestId(requestId)
		.setCircularRegion(latitude, longitude, radius)
		.setExpirationDuration(expiration)
		.setTransitionTypes(transition)
		.setLoiteringDelay(loiteringDelay)
		.build();
	}
}
