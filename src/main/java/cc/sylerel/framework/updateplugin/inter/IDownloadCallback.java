/*
 * Lifecycle events that a download reports. DownloadSubjectImpl implements them and passes each
 * one to its observers.
 */
package cc.sylerel.framework.updateplugin.inter;

import cc.sylerel.framework.updateplugin.entity.DownloadEntity;

import java.io.File;
import java.util.TreeMap;

public interface IDownloadCallback {
	
	void onPrepare(DownloadEntity downloadEntity);
	
	/**
	 * Progress event, where max is the total and current is the amount reached so far.
	 */
	void onDownloadListener(DownloadEntity downloadEntity , int max, int current);
	
	void onFail(DownloadEntity downloadEntity, Throwable t);
	
	void onSuccess(DownloadEntity downloadEntity, File file);

	void onSuccessed(String localInstallFile, int downloadApkType, TreeMap<String, String> currentVersion, File file);

	void onPause(DownloadEntity downloadEntity);
	
	void onError(DownloadEntity downloadEntity);
}
