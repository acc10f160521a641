// Compile-level stand-in for the AMap search SDK's GeocodeQuery.
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    public GeocodeQuery(String locationName, String city) {
    }

    public void setLocationName(String locationName) {
    }
}
