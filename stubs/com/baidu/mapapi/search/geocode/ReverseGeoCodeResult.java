/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult: what lies at a point (address parts and the places around it). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * The places found at a point and the address parts of the nearest one (null when unknown).
 */
public class ReverseGeoCodeResult {

	/** Address parts; any may be null. */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
	}

	private final AddressComponent addressDetail;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(AddressComponent addressDetail, List<PoiInfo> poiList) {
		this.addressDetail = addressDetail;
		this.poiList = poiList;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
