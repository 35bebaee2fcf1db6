/*
 * Builds the ordered rows of the settings screen. Each row has a title, optional tip text and a
 * click action that opens a screen or runs an action on the owning Activity. The sync and
 * cache-clear rows cast that Activity to MOASettingActivity, so they work only when it is that
 * screen. Tips are read once, when the list is built.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.frame.action.FrmUpdateAction;
import com.quaralia.frame.actys.FrmInputActivity;
import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.utils.PhoneUtil;
import com.quaralia.mobileoa.actys.MOAAboutActivity;
import com.quaralia.mobileoa.actys.MOASecuritySettingActivity;
import com.quaralia.mobileoa.actys.MOASettingActivity;
import com.quaralia.mobileoa.actys.MOASettingMessagePushActivity;
import com.quaralia.mobileoa.actys.MOAThemeSetActivity;
import com.quaralia.mobileoa.actys.SecretActivity;
import com.quaralia.mobileoa.model.SetItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能: mobileOA的SettingAction
 * 
 * 
 */
public class MOASettingAction
{
	/**
	 * The Activity that starts every screen and receives the toasts; the sync and cache rows also
	 * call back into it.
	 */
	Activity activity;

	public MOASettingAction(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 
	 * 方法描述：初始化所有的setItem
	 * 
	 * @see MOASettingAction
	 */
	public List<SetItem> initSetItem()
	{
		// There are nine rows in a fixed order: push, theme, security, sync, cache, feedback,
		// update, about, and privacy policy.
		List<SetItem> set_list = new ArrayList<SetItem>();
		set_list.add(new SetItem("消息推送", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				Intent linksIt = new Intent(activity,
						MOASettingMessagePushActivity.class);
				activity.startActivity(linksIt);
			}
		}));
		// 主题设置
		set_list.add(new SetItem("主题设置", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				Intent linksIt = new Intent(activity,
						MOAThemeSetActivity.class);
				activity.startActivity(linksIt);
			}
		}));
		// 安全设置
		set_list.add(new SetItem("安全设置", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				Intent linksIt = new Intent(activity,
						MOASecuritySettingActivity.class); // 跳转到安全设置
				activity.startActivity(linksIt);
			}
		}));
		// A click hands off to the settings screen, which runs the sync and shows its own wait UI.
		SetItem syn = new SetItem("数据同步", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				((MOASettingActivity) activity).synDataAndShowWaitUI();
			}
		});
		// The tip shows the last sync time stored in config under "Key_Syn_Time".
		syn.tips = FrmDBService.getConfigValue("Key_Syn_Time");
		set_list.add(syn);
		SetItem clearCache = new SetItem("缓存清理", null,
				new SetItem.SetItemClickListener()
				{
					@Override
					public void click()
					{
						// Clearing the disk cache does not change the tip set below, so
						// updateCache is asked to refresh what the screen shows.
						ImageLoader.getInstance().clearDiskCache();
						EpointToast.showShort(activity, "清理完成");
						((MOASettingActivity) activity).updateCache();
					}
				});

		File cacheFile = ImageLoader.getInstance().getDiskCache()
				.getDirectory();
		// The size of the image loader's disk cache directory is multiplied by 1024 before it is
		// turned into readable text.
		clearCache.tips = MOANetDiskAction.FormetFileSize((long) IOHelp
				.getDirSize(cacheFile) * 1024L);
		set_list.add(clearCache);
		set_list.add(new SetItem("意见反馈", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				Intent linksIt = new Intent(activity, FrmInputActivity.class);
				activity.startActivity(linksIt);
			}
		}));
		SetItem versionUpdate = new SetItem("软件更新", null,
				new SetItem.SetItemClickListener()
				{
					@Override
					public void click()
					{
						// The update flow is delegated; the callback runs only in the
						// already-newest case and shows a toast.
						FrmUpdateAction.updateActionDeal(activity,
								new FrmUpdateAction.NewestDeal()
								{

									@Override
									public void deal()
									{
										EpointToast
												.showShort(activity, "当前已经是最新版本");
									}
								});
					}
				});
		// The tip is the installed version name with a "V" prefix, read once when the list is
		// built.
		versionUpdate.tips = "当前版本V"
				+ PhoneUtil.getVersionName(activity);
		set_list.add(versionUpdate);
		set_list.add(new SetItem("关于", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				Intent it = new Intent(activity, MOAAboutActivity.class);
				activity.startActivity(it);
			}
		}));
		// 用户协议与隐私政策
		set_list.add(new SetItem("用户协议与隐私政策", null, new SetItem.SetItemClickListener()
		{
			@Override
			public void click()
			{
				Intent linksIt = new Intent(activity, SecretActivity.class);
				activity.startActivity(linksIt);
			}
		}));
		return set_list;
	}

}
