/*
 * Plain holder for one person's trip on a given day.
 */
package com.quaralia.cmp.tripplan.model;

/**
 * 某天的出差人员（SelectBusinessTripPlan 的 Items 行）。
 */
public class Model_Trip {

	public String OUName;
	public String UserName;
	public String Area;
	public String DateTime;
	public String WorkContent;
}
