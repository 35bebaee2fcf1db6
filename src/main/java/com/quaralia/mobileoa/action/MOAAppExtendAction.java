/*
 * Keeps a per-user on/off flag for each app module in the config store. Each flag's key is the
 * current user's stored guid followed by the module id. initDefaultConfig turns unset flags on,
 * getAppExtendList copies the flags onto the config models, and changeConfig writes a single flag.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.List;

public class MOAAppExtendAction {
	/**
	 * 设置默认显示哪些应用
	 */
	public static void initDefaultConfig() {
		List<MOAAppConfigModel> list = MOAMainPageAction.getAppConfigList();
		for (MOAAppConfigModel moaAppConfigModel : list) {
			String configKey = FrmDBService.getConfigValue(MOAConfigKeys.UserGuid) + moaAppConfigModel.moduleId;
			String configValue = FrmDBService.getConfigValue(configKey);
			// Only an empty value counts as unset, so a saved "0" survives.
			if (configValue.equals("")) {
				FrmDBService.setConfigValue(configKey, "1");
			}
		}
	}

	public static List<MOAAppConfigModel> getAppExtendList() {
		List<MOAAppConfigModel> list = MOAMainPageAction.getAppConfigList();
		for (int i = 0; i < list.size(); i++) {
			MOAAppConfigModel moaAppConfigModel = list.get(i);
			String configKey = FrmDBService.getConfigValue(MOAConfigKeys.UserGuid) + moaAppConfigModel.moduleId;
			String configValue = FrmDBService.getConfigValue(configKey);
			// Any value but "1", empty included, shows as off.
			if (configValue.equals("1")) {
				moaAppConfigModel.configValue = "1";
			} else {
				moaAppConfigModel.configValue = "0";

			}
			list.set(i, moaAppConfigModel);
		}
		// Drops the final config item from the result, so the list must be non-empty here.
		list.remove(list.size() - 1);// 去除最后一项
		return list;
	}

	public static void changeConfig(String moduleId, boolean isopen) {
		String configKey = FrmDBService.getConfigValue(MOAConfigKeys.UserGuid) + moduleId;
		FrmDBService.setConfigValue(configKey, isopen ? "1" : "0");
	}
}
