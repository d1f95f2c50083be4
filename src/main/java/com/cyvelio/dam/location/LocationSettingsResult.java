package com.cyvelio.dam.location;

/**
 * Holds the status and the location settings states of a location settings check.
 */
public class LocationSettingsResult implements Result {

    /**
     * Both fields are set once in the constructor and never change. A null value is accepted
     * without a check.
     */
    private final Status status;
    private final LocationSettingsStates locationSettingsStates;

    public LocationSettingsResult(Status status, LocationSettingsStates locationSettingsStates) {
        this.status = status;
        this.locationSettingsStates = locationSettingsStates;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return locationSettingsStates;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
