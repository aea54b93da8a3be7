/*
 * String key names for stored settings: the theme index and the dark-theme flag.
 */
package com.priviria.kit.data;

public class SPKey {
    
    /**
     * 主题索引
     */
    public static String THEME_INDEX = "themeIndex";
    /**
     * 是否深色主题
     */
    public static String IS_DARK_THEME = "isDarkTheme";
}
