package com.quaralia.cmp.carquery.model;

/**
 * 车辆查询结果的一行（User_SearchCar 返回的 UserArea 子节点）：车主和车牌号。
 */
public class Model_CarInfo {

	public String UserGuid;
	public String DisplayName;
	public String CarNumber;
}
