/*
 * Callback that receives the whole list of download entities in one call.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;

import java.util.ArrayList;

public interface IPluginDownloadCallback {

	void onComplete(ArrayList<DownloadEntity> downloadEntitys);
	
}
