package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 处理人列表：UserGuid 和 UserName 为 ";" 分隔的对应列表。
 */
public class MOATransactorModel implements Serializable {

	public String UserGuid;
	public String UserName;
}
