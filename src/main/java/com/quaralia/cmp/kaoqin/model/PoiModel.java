/*
 * Plain holder for one nearby place: street and name.
 */
package com.quaralia.cmp.kaoqin.model;

/**
 * 当前位置附近的一个地点：所在街道（地址）和名称。
 */
public class PoiModel {

	public String street;
	public String poiName;
}
