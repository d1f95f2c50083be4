/*
 * Plain mutable holder for one postal address: free-text parts, a formatted form and coordinates,
 * with a range check on those coordinates.
 */
package com.cyvelio.android.search2.contacts;

public class PostalAddressField {

    public long id;
    public String tag;
    public String formattedAddress;
    /**
     * Integer.MAX_VALUE means "not set"; it lies far outside the ranges hasValidCoords accepts, so
     * an unset coordinate always fails the check.
     */
    public double latitude      = Integer.MAX_VALUE;
    public double longitude     = Integer.MAX_VALUE;

    public String street;
    public String number;
    public String city;
    public String settlement;
    public String poBox;
    public String county;
    public String country;
    public String countryCode;
    public String postalCode;

    @Override
    public String toString() {
        return "PostalAddressField{" +
                "id=" + id +
                ", tag='" + tag + '\'' +
                ", content='" + formattedAddress + '\'' +
                '}';
    }
    
    public boolean hasValidCoords() {
        return (latitude >= -90.000001 && latitude <= 90.000001 && longitude >= -180.000001 && longitude <= 180.000001);
    }
}
