// Stand-in for the Baidu map SDK's MapPoi: a tapped point of interest on the map (never produced, nothing is drawn).
package com.baidu.mapapi.map;

public class MapPoi {
}
