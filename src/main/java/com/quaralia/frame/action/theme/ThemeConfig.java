/*
 * Stores and reads each user's chosen UI theme and applies it to the navigation bar. Six themes
 * are defined in code as ThemeItems that name drawable and color resources. The selected theme id
 * is saved in the config database under a key that includes the current user's guid.
 * getCurrentSelectedTheme maps the stored id back to an item, and setDefaultViewConfig resolves
 * that item's resource names through ResManager.
 */
package com.quaralia.frame.action.theme;

import android.app.Activity;

import com.quaralia.frame.core.app.BaseNavigationBar;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.res.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题信息设置
 * 
 */
public class ThemeConfig
{

    /**
     * 初始化默认主题。
     */
    public static void initDefaultTheme()
    {
        // The key includes the user guid, so the default is saved for whichever user is current
        // when this runs.
        String themeId = FrmDBService.getConfigValue(ThemeConfig.getThemeKey());

        // 首次使用此功能时，默认为蓝色主题。
        if (themeId.equals(""))
        {
            // The first entry is saved only when the stored value is empty. An existing choice is
            // left unchanged.
            setThemeConfig(getThemes().get(0).themeId);
        }
    }

    public static void setThemeConfig(String themeId)
    {
        FrmDBService.setConfigValue(ThemeConfig.getThemeKey(), themeId);
    }

    /**
     * 主题集合。
     * 新增主题需要：在主题集合中增加主题项ThemeItem（参考getThemes方法）。 将对应的主题所用到的图片,加入到Android图片资源库（数据目录），名称与themes中的一致。
     * 完成以上两步后，可以完成主题的添加。
     * 
     * @return
     */
    public static List<ThemeItem> getThemes()
    {
        // A new list is built on every call. Order matters, because index 0 is the default and
        // fallback theme.
        List<ThemeItem> businessList = new ArrayList<ThemeItem>();

        ThemeItem item1 = new ThemeItem();
        item1.themeId = "theme_default_blue";
        item1.showImage = "moa_nb_blue";
        item1.topbarImage = "moa_nb_blue";
        item1.topbarBackImage = "moa_nav_back_1";
        // 左侧图标菜单背景色。
        item1.leftMenuImage = "moa_left_menu_bg";
        item1.topbarFilterColor = "white";
        businessList.add(item1);

        ThemeItem item2 = new ThemeItem();
        item2.themeId = "theme_black";
        // The image fields hold resource names, not ids. Each name must match a drawable, or a
        // color for topbarFilterColor, for ResManager to find it.
        item2.showImage = "img_navbar_black_bg";
        item2.topbarImage = "img_navbar_black_bg";
        item2.topbarBackImage = "ico_back_style_2";
        // 主题设置的Menu背景。
        item2.leftMenuImage = "moa_menu_black_bg";
        item2.topbarFilterColor = "white";
        businessList.add(item2);

        ThemeItem item3 = new ThemeItem();
        item3.themeId = "theme_red";
        item3.showImage = "nav_bar1";
        item3.topbarImage = "nav_bar1";
        item3.topbarBackImage = "ico_back_style_2";
        item3.leftMenuImage = "theme_left_menu_1";
        item3.topbarFilterColor = "white";
        businessList.add(item3);

        ThemeItem item4 = new ThemeItem();
        item4.themeId = "theme_sky";
        item4.showImage = "nav_bar2";
        item4.topbarImage = "nav_bar2";
        item4.topbarBackImage = "ico_back_style_2";
        item4.leftMenuImage = "theme_left_menu_2";
        item4.topbarFilterColor = "white";
        businessList.add(item4);

        ThemeItem item5 = new ThemeItem();
        item5.themeId = "theme_water";
        item5.showImage = "nav_bar3";
        item5.topbarImage = "nav_bar3";
        item5.topbarBackImage = "ico_back_style_2";
        item5.leftMenuImage = "theme_left_menu_3";
        item5.topbarFilterColor = "white";
        businessList.add(item5);
        
        ThemeItem item6 = new ThemeItem();
        item6.themeId = "theme_mount";
        item6.showImage = "nav_bar4";
        item6.topbarImage = "nav_bar4";
        item6.topbarBackImage = "ico_back_style_2";
        item6.leftMenuImage = "theme_left_menu_4";
        item6.topbarFilterColor = "white";
        businessList.add(item6);

        return businessList;
    }

    /**
     * 主题配置的键值，按用户区分，用此键值为此用户保存配置。
     * 
     * @return
     */
    public static String getThemeKey()
    {
        // For example, user guid U gives FrmConfigKeys_ThemeId:U, so different users read and
        // write separate entries.
        return "FrmConfigKeys_ThemeId:" + FrmDBService.getConfigValue("MOAConfigKeys_UserGuid");
    }

    /**
     * 此主题是否被选中。
     * 
     * @param themeId
     * @return
     */
    public static boolean isThemeSelected(String themeId)
    {
        // Null and empty ids return false before the database read, so they never count as
        // selected.
        if (themeId == null)
        {
            return false;
        }
        if (themeId.equals(""))
        {
            return false;
        }
        String sThemeId = FrmDBService.getConfigValue(getThemeKey());
        return sThemeId.equals(themeId);
    }

    /**
     * 得到当前选中主题。
     * 
     * @return
     */
    public static ThemeItem getCurrentSelectedTheme()
    {
        String themeid = FrmDBService.getConfigValue(getThemeKey());

        // Starting from the first theme means an unknown stored id still gives a usable theme.
        ThemeItem currentTheme = getThemes().get(0);

        for (ThemeItem item : ThemeConfig.getThemes())
        {
            if (item.themeId.equals(themeid))
            {
                currentTheme = item;
            }
        }
        return currentTheme;
    }

    /**
     * 导航栏默认配置
     * 
     * @param navigationBar
     * @param context
     */
    public static void setDefaultViewConfig(BaseNavigationBar navigationBar, Activity context)
    {
        // Each getCurrentSelectedTheme call rereads the stored id and rebuilds the theme list.
        navigationBar.nbBack.setImageResource(ResManager.getDrawableInt(ThemeConfig.getCurrentSelectedTheme().topbarBackImage));
        navigationBar.setNBBackground(ResManager.getDrawableInt(ThemeConfig.getCurrentSelectedTheme().topbarImage));
        // 设置字体及图标颜色。
        int filterColor = context.getResources().getColor(
                ResManager.getColorInt(ThemeConfig.getCurrentSelectedTheme().topbarFilterColor));
        // The theme's single filter color is applied to the right icon, the back icon, the right
        // text and the title alike.
        navigationBar.nbRight.setColorFilter(filterColor);
        navigationBar.nbBack.setColorFilter(filterColor);
        navigationBar.nbRightText.setTextColor(filterColor);
        navigationBar.nbTitle.setTextColor(filterColor);
    }

    /**
     * 断网时的显示图片。
     * @return
     */
    public static int getNetStatusIcon()
    {
        return ResManager.getDrawableInt("ico_wifi_round");
    }

    /**
     * 服务器端出错时的显示图片。
     * @return
     */
    public static int getServerStatusIcon()
    {
        return ResManager.getDrawableInt("ico_server");
    }

    /**
     * 断网时的显示说明。
     * @return
     */
    public static String getNetStatusInfo()
    {
        return "网络不给力啊";
    }
}
