/*
 * Builds an ACTION_VIEW intent that opens a local document in the first installed package from a
 * fixed list of external office viewer packages. The launch options are placed in a Bundle keyed
 * by constants from the nested Define class. When no listed package is installed or the file is
 * missing, the user sees a toast and the caller receives null. A static helper decides from the
 * file extension whether a file belongs to the supported document types.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.quaralia.frame.core.controls.EpointToast;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOABaseActivity;

import java.io.File;

public class MOAZWBJAction extends MOABaseAction
{

	public MOAZWBJAction(MOABaseActivity activity)
	{
		super(activity);
	}

	/**
	 * Takes the text after the last dot, lowercased, and tests it against thirteen extensions. For
	 * example, "Report.PDF" gives "pdf" and returns true, while "a.tar.gz" gives "gz" and returns
	 * false. A name with no dot yields lastIndexOf -1, so the whole name is tested: a file named
	 * "txt" returns true.
	 */
	public static boolean IsWPSFile(File index)
	{
		int nDotPos = index.getName().lastIndexOf(".");
		String extent = index.getName().substring(nDotPos + 1, index.getName().length()).toLowerCase();
		if (extent.equals("doc") || extent.equals("docx") || extent.equals("wps") || extent.equals("dot") || extent.equals("wpt") || extent.equals("xls") || extent.equals("xlsx")
				|| extent.equals("et") || extent.equals("ppt") || extent.equals("pptx") || extent.equals("dps") || extent.equals("txt") || extent.equals("pdf"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks for an installed viewer before checking the file, so a missing viewer is reported
	 * even when the path is also wrong. Callers must handle a null return, which always comes with
	 * a toast. The bundle opens in Normal mode and asks for save and close broadcasts. It keeps
	 * the cache, reading position and file, turns off auto-jump and revision marking, and hides
	 * cache files. It also passes the configured display name and this app's package name.
	 */
	public Intent getOpenIntent(String filePath)
	{
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putString(Define.OPEN_MODE, Define.NORMAL);
		bundle.putBoolean(Define.SEND_SAVE_BROAD, true);// 是否监听保存广播
		bundle.putBoolean(Define.SEND_CLOSE_BROAD, true);// 是否监听关闭广播
		bundle.putBoolean(Define.CLEAR_BUFFER, false);// 是否清除缓存
		bundle.putBoolean(Define.CLEAR_TRACE, false);// 是否清除阅读位置
		bundle.putBoolean(Define.CLEAR_FILE, false);// 退出时是否删除文件
		bundle.putBoolean(Define.AUTO_JUMP, false);// 是否自动跳转到上一次退出的位置
		bundle.putBoolean(Define.CACHE_FILE_INVISIBLE, true);// 是否隐藏本地生成的缓存文件
		bundle.putBoolean(Define.ENTER_REVISE_MODE, false);// 进入编页面自动开启或关闭留痕
		bundle.putString(Define.USER_NAME, FrmDBService.getConfigValue("MOAConfigKeys_DisplayName"));// 用户昵称
		bundle.putString(Define.THIRD_PACKAGE, activity.getPackageName());// 第三方应用的包名
		// FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// Tries the packages in a fixed order (ENT, base, ENG, KING_ENT, KING_PRO, KING_PRO_HW),
		// which differs from their declaration order. Every package is targeted with the same
		// CLASSNAME activity.
		if (checkPackage(Define.PACKAGENAME_ENT))
		{
			intent.setClassName(Define.PACKAGENAME_ENT, Define.CLASSNAME);
		}
		else if (checkPackage(Define.PACKAGENAME))
		{
			intent.setClassName(Define.PACKAGENAME, Define.CLASSNAME);
		}
		else if (checkPackage(Define.PACKAGENAME_ENG))
		{
			intent.setClassName(Define.PACKAGENAME_ENG, Define.CLASSNAME);
		}
		else if (checkPackage(Define.PACKAGENAME_KING_ENT))
		{
			intent.setClassName(Define.PACKAGENAME_KING_ENT, Define.CLASSNAME);
		}
		else if (checkPackage(Define.PACKAGENAME_KING_PRO))
		{
			intent.setClassName(Define.PACKAGENAME_KING_PRO, Define.CLASSNAME);
		}
		else if (checkPackage(Define.PACKAGENAME_KING_PRO_HW))
		{
			intent.setClassName(Define.PACKAGENAME_KING_PRO_HW, Define.CLASSNAME);
		}
		else
		{
			EpointToast.showShort(activity, "文件打开失败，移动wps可能未安装");
			return null;
		}

		File file = new File(filePath);
		if (!file.exists())
		{
			EpointToast.showShort(activity, "打开失败，文件不存在！");
			return null;
		}
		// The document is passed as a file-scheme Uri built from the path. The option bundle is
		// attached only once both checks have passed.
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		intent.putExtras(bundle);

		return intent;
	}

	/**
	 * Reports whether the package manager knows the package, using the flag passed here. A null or
	 * empty name returns false without a query. NameNotFoundException is the only exception
	 * treated as "not installed".
	 */
	public boolean checkPackage(String packageName)
	{
		if (packageName == null || "".equals(packageName))
			return false;
		try
		{
			activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Holds string keys and values exchanged with the external viewer through intent extras and
	 * broadcasts. getOpenIntent reads the option keys, package names and CLASSNAME from here.
	 */
	public class Define
	{
		public static final String BACK_KEY_DOWN = "BackKeyDown";
		public static final String HOME_KEY_DOWN = "HomeKeyDown";

		public static final String KEY = "PackageName";
		public static final String CHECK_PACKAGE_NAME = "CheckPackageName";
		public static final String THIRD_PACKAGE = "ThirdPackage";
		public static final String WPS_OPEN_THIRD = "THIRD";
		public static final String WPS_OPEN_AIDL = "AIDL";
		public static final String AT_COPY = "AT_COPY";
		public static final String AT_CUT = "AT_CUT";
		public static final String AT_PASTE = "AT_PASTE";
		public static final String AT_EDIT_REVISION = "AT_EDIT_REVISION";
		public static final String AT_SPELLCHECK = "AT_SPELLCHECK";
		public static final String AT_PRINT = "AT_PRINT";
		public static final String AT_MULTIDOCCHANGE = "AT_MULTIDOCCHANGE";

		public static final String AT_SAVE = "AT_SAVE";
		public static final String AT_PATH = "at_path";
		public static final String AT_SHARE = "AT_SHARE";
		public static final String AT_CURSOR_MODEL = "AT_CURSOR_MODEL";
		public static final String AT_QUICK_CLOSE_REVISEMODE = "AT_QUICK_CLOSE_REVISEMODE";
		public static final String AT_SAVEAS = "AT_SAVEAS";
		public static final String ENCRYPT_FILE = "EncrptFile";

		/**
		 * These six package names are the candidates that getOpenIntent probes through
		 * checkPackage.
		 */
		public static final String PACKAGENAME = "cn.wps.moffice";
		public static final String PACKAGENAME_ENT = "cn.wps.moffice_ent";
		public static final String PACKAGENAME_ENG = "cn.wps.moffice_eng";
		public static final String PACKAGENAME_KING_ENT = "com.kingsoft.moffice_ent";
		public static final String PACKAGENAME_KING_PRO = "com.kingsoft.moffice_pro";
		public static final String PACKAGENAME_KING_PRO_HW = "com.kingsoft.moffice_pro_hw";
		/**
		 * This is the activity class name that getOpenIntent sets on whichever candidate package
		 * is found first.
		 */
		public static final String CLASSNAME = "cn.wps.moffice.documentmanager.PreStartActivity2";
		public static final String OFFICE_SERVICE_ACTION = "cn.wps.moffice.service.OfficeService";
		public static final String PRO_OFFICE_SERVICE_ACTION = "cn.wps.moffice.service.ProOfficeService";

		/**
		 * 外部系统用于更新服务端文件
		 */
		public static final String FAIR_COPY_PW = "FairCopyPw";

		/**
		 * 外部系统用于清理缓存和图片等
		 */
		public static final String FAIR_COPY = "FairCopy";

		/**
		 * 打开文件Action
		 */
		public static final String OPEN_FILE = "OpenFile";

		/**
		 * 关闭文件Action
		 */
		public static final String CLOSE_FILE = "CloseFile";

		/**
		 * JSON数据
		 */
		public static final String JSON_DATA = "[{ \"name\" : \"cn.wps.moffice.client.OfficeServiceClient\", \"type\" : \"Package-ID\",\"id\" : \"cn.wps.moffice.client\", \"Security-Level\" : \"Full-access\", \"Authorization\"  : \"YOUR_WPS_AUTHORIZATION\" },]";

		/**
		 * SharedPreferences名称
		 */
		public static final String PREFS_NAME = "MyPrefsFile";

		/**
		 * 无效的数据 在SharedPreferences中设置为-1表示无效
		 */
		public static final int INVALID_EDITPARAM = -1;

		/**
		 * 打开模式
		 */
		public static final String OPEN_MODE = "OpenMode";

		/**
		 * 标准模式
		 */
		public static final String NORMAL = "Normal";

		/**
		 * 只读模式
		 */
		public static final String READ_MODE = "ReadMode";

		/**
		 * 编辑模式
		 */
		public static final String WPS_OPEN_MODE = "WPSOPENMODE";

		/**
		 * 是否监听保存广播
		 */
		public static final String SEND_SAVE_BROAD = "SendSaveBroad";

		/**
		 * 是否监听关闭广播
		 */
		public static final String SEND_CLOSE_BROAD = "SendCloseBroad";

		/**
		 * 只打开，无保存按钮
		 */
		public static final String READ_ONLY = "ReadOnly";

		/**
		 * 只有保存，最右侧
		 */
		public static final String SAVE_ONLY = "SaveOnly";

		/**
		 * 是否清除缓存
		 */
		public static final String CLEAR_BUFFER = "ClearBuffer";

		/**
		 * 是否清除阅读位置
		 */
		public static final String CLEAR_TRACE = "ClearTrace";

		/**
		 * 退出时是否删除文件
		 */
		public static final String CLEAR_FILE = "ClearFile";

		/**
		 * 是否自动跳转到上一次退出的位置
		 */
		public static final String AUTO_JUMP = "AutoJump";

		/**
		 * 是否隐藏本地生成的缓存文件
		 */
		public static final String CACHE_FILE_INVISIBLE = "CacheFileInvisible";

		/**
		 * 编辑模式打开文件后，设置留痕
		 */
		public static final String ENTER_REVISE_MODE = "EnterReviseMode";

		/**
		 * 纵坐标
		 */
		public static final String VIEW_SCROLL_Y = "ViewScrollY";

		/**
		 * 横坐标
		 */
		public static final String VIEW_SCROLL_X = "ViewScrollX";

		/**
		 * 视图比例
		 */
		public static final String VIEW_SCALE = "ViewScale";

		/**
		 * 阅读进度
		 */
		public static final String VIEW_PROGRESS = "ViewProgress";

		/**
		 * 用户名
		 */
		public static final String USER_NAME = "UserName";

		/**
		 * 保存路径
		 */
		public static final String SAVE_PATH = "SavePath";

		/**
		 * 更新选项 是否显示缩放提示框
		 */
		public static final String IS_SHOW_VIEW = "IsShowView";

		/**
		 * 更新选项 是否调整显示比例
		 */
		public static final String IS_VIEW_SCALE = "IsViewScale";

		/**
		 * 更新选项 是否清理缓冲区
		 */
		public static final String IS_CLEAR_BUFFER = "IsClearBuffer";

		/**
		 * 更新选项 是否清除阅读痕迹
		 */
		public static final String IS_CLEAR_TRACE = "IsClearTrace";

		/**
		 * 更新选项 是否清除文件
		 */
		public static final String IS_CLEAR_FILE = "IsClearFile";

	}
}
