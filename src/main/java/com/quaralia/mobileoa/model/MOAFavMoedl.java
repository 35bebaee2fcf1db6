package com.quaralia.mobileoa.model;

import java.io.Serializable;

/**
 * 收藏的一项。FavType "1" 邮件，"2" 信息；RelationGuid 为被收藏对象的 guid。
 */
public class MOAFavMoedl implements Serializable {

	public String FavName;
	public String FavType;
	public String RelationGuid;
}
