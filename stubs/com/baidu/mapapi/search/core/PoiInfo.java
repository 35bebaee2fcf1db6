/* Stand-in for the Baidu map SDK's PoiInfo: a named place near a point, with its street address. */
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String name;
	public String address;
}
