// Compile-level stand-in for the AMap search SDK's GeocodeQuery.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private String locationName;
    private final String city;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
