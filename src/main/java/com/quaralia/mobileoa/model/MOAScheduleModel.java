package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 日程（ScheduleList 的 ScheduleInfo）。Importance "0" 一般、"1" 低、"2" 高；时间为 "yyyy-MM-dd HH:mm"；IFNotice "1" 时在 SendTime 短信提醒 TXMobile。
 */
public class MOAScheduleModel implements Serializable {

	public String ActivityID;
	public String Subject;
	public String Location;
	public String Importance;
	public String ActivityDescription;
	public String FromDateTime;
	public String ToDateTime;
	public String IFNotice;
	public String SendTime;
	public String TXMobile;
}
