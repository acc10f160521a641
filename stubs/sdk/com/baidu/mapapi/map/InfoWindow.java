// Stand-in for the Baidu map SDK's InfoWindow (the app only declares a field of this type).
package com.baidu.mapapi.map;

public class InfoWindow {
}
