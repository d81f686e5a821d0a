/*
 * Global static holders for screen width, screen height and a cache compress path.
 */
package com.alsavo.cropproduct.alsavo_frame.util;

public class Settings {

	/** 屏幕宽度 **/
	public static int displayWidth;
	/** 屏幕高度 **/
	public static int displayHeight;
	public static String cacheCompressPath;
}
