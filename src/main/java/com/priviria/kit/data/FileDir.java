/*
 * Builds the fixed path of the cached font theme package inside the app's external cache
 * directory.
 */
package com.priviria.kit.data;

import com.priviria.kit.utils.Utils;

import java.io.File;

public class FileDir{

	/**
	 * 字体主题包缓存文件
	 */
	public static File getFontCacheDir() {
		return new File(Utils.getApp().getExternalCacheDir(),"fontCache.mtz");
	}
	
}
