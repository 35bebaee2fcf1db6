/*
 * Six public String fields with no logic; AttachLength and isBigFile are kept as strings like the
 * rest.
 */
package com.quaralia.mobileoa.model;

/**
 * 待办的材料/附件（Workflowinfo.MaterialList 的 MaterialInfo）。MaterialType "webflowattach" 为正文。
 */
public class MOAMaterialInfoModel {

	public String MaterialInstanceGuid;
	public String MaterialInstanceName;
	public String MaterialType;
	public String DownLoadUrl;
	public String isBigFile;
	public String AttachLength;
}
