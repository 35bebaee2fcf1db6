/* Stand-in for the Baidu location SDK's LocationClientOption: which providers a LocationClient uses and how often it reports. */
package com.baidu.location;

/**
 * Options of a LocationClient. GPS is used only when opened; a scan span under 1000 ms means one
 * fix, otherwise a fix at most every span. The coordinate type is kept but not converted: fixes
 * are WGS84 as the platform gives them.
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
