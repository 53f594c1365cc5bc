/*
 * Implements every NetworkCallback method as an empty body, so a listener can extend it and
 * override only the events it needs; being abstract, it must be subclassed.
 */
package cc.sylerel.framework.updateplugin.network;

import java.io.File;

public abstract class NetworkCallbackAdapter implements NetworkCallback{

    @Override
    public void onDownloadListener(int totalSize, int downloadedSize) {
    }

    @Override
    public void onFail(Throwable error) {
    }

    @Override
    public void onSuccess(File saveFile) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void getFileSize(int size) {

    }

    @Override
    public void unKnowApkSizeListen() {

    }
}
