package com.quaralia.mobileoa.model;

/**
 * 常用意见（OpinionList 的 OpinionInfo）。
 */
public class MOATodoOpinionModel {

	public String OpinionText;
}
