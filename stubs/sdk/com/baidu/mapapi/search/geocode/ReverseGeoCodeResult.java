// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address at a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Holds only city; the SDK's AddressComponent also has province, district, street and
 * streetNumber.
 */
public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String city;
    }

    private String address;
    private LatLng location;
    private AddressComponent addressDetail;

    ReverseGeoCodeResult(ERRORNO error, String address, LatLng location, AddressComponent addressDetail) {
        this.error = error;
        this.address = address;
        this.location = location;
        this.addressDetail = addressDetail;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
