/*
 * Holds the fields of one plugin update request: APK URL, file size, APK name, extra parameters,
 * whether to notify (kept as text) and the notification title. Equality and hash depend only on
 * apkUrl and handle a null URL, so two beans with no URL count as equal.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.Serializable;
import java.util.TreeMap;

public class PluginUpdateBean implements Serializable {
    private String apkUrl;
    
    /** APK源文件大小 */
    private int fileSize;
    
    private String apkName;
    
    private TreeMap<String, String> extendsParams;
    
    /**
     * Held as a String, unlike the boolean flag in DownloadEntity.
     */
    private String isShowNotification;
    
    private String nitifyTitle;
    
    public int getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
    
    public String getApkUrl() {
        return apkUrl;
    }
    
    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
    
    public String getApkName() {
        return apkName;
    }
    
    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
    
    public TreeMap<String, String> getExtendsParams() {
        return extendsParams;
    }
    
    public void setExtendsParams(TreeMap<String, String> extendsParams) {
        this.extendsParams = extendsParams;
    }
    
    public String getIsShowNotification() {
        return isShowNotification;
    }
    
    public void setIsShowNotification(String isShowNotification) {
        this.isShowNotification = isShowNotification;
    }
    
    public String getNitifyTitle() {
        return nitifyTitle;
    }
    
    public void setNitifyTitle(String nitifyTitle) {
        this.nitifyTitle = nitifyTitle;
    }
    
    @Override
    public boolean equals(Object o) {
        // Null and objects of any other type are never equal to this bean.
        if (!(o instanceof PluginUpdateBean)) {
            return false;
        }
        PluginUpdateBean ede = (PluginUpdateBean) o;
        // Compares only apkUrl; when both URLs are null the beans are equal.
        return apkUrl == null ? ede.apkUrl == null : apkUrl.equals(ede.apkUrl);
    }
    
    @Override
    public int hashCode() {
        // A null URL hashes to 0, which keeps this consistent with equals.
        return apkUrl == null ? 0 : apkUrl.hashCode();
    }
    
    @Override
    public String toString() {
        // Omits fileSize.
        return "PluginUpdateBean{" + "apkUrl='" + apkUrl + '\'' + ", apkName='" + apkName + '\'' + ", extendsParams=" + extendsParams + ", isShowNotification='" + isShowNotification + '\'' + ", nitifyTitle='" + nitifyTitle + '\'' + '}';
    }
}
