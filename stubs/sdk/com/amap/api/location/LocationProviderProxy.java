// Compile-level stand-in for the AMap location SDK's LocationProviderProxy.
package com.amap.api.location;

public class LocationProviderProxy {

    public static final String AMapNetwork = "lbs";
}
