/* Stand-in for the Baidu map SDK's GeoCodeResult: the answer to an address-to-point search (the stand-in GeoCoder only does the reverse). */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
