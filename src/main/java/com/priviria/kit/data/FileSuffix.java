/*
 * Lowercase file extensions, compared against lowercased paths to choose how a file is handled.
 */
package com.priviria.kit.data;

public class FileSuffix {
	public static String MTZ = ".mtz";
	public static String TTF = ".ttf";
}
