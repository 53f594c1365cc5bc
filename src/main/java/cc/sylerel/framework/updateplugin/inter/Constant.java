/*
 * Shared constants for download result messages, update type keys and a path key.
 */
package cc.sylerel.framework.updateplugin.inter;

import java.io.File;

public abstract class Constant {

	public static final int 	MSG_DOWNLOAD_SUCCESS = 0;
	public static final int 	MSG_DOWNLOAD_ERROR = -1;
	public static final int 	MSG_DOWNLOAD_PAUSE = 2;
	
	public static final String  TYPE_PLUGIN_UPDATE = "pluginUpdate";
	public static final String  TYPE_APK_UPDATE = "apkUpdate";
	
	public static final String  APK_PATH = "apkPath";
	
	/**
	 * Mutable and not final; it stays null until some code assigns it.
	 */
	public static File 			TEMP_FILE;
	
}
