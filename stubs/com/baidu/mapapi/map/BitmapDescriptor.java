/* Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image for the map (the plain map stand-in draws none). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
