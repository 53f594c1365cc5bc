/*
 * Serializable holder for a full-package update: download URL, checksum, size, update mode,
 * download method, and description text with its colour. It is plain data with getters and setters
 * and no validation. Strings stay null and ints stay 0 until set, and every value is returned
 * exactly as it was stored.
 */
package cc.sylerel.framework.updateplugin.entity;

import java.io.Serializable;

/**
 * 整包更新信息
 */
public class ApkInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 下载地址 */
    private String url;
    /** 安装包md5(小写) */
    private String md5;
    /** 安装包大小, <=0 时先获取 */
    private int apkSize;
    /** 0/3 不更新, 1 可选更新, 2 强制更新 */
    private int updateType;
    /** 2 打开浏览器下载, 1 取消时提示 */
    private int type;
    /** 更新说明 */
    private String content;
    /** 更新说明文字颜色 */
    private String contentColor;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getApkSize() {
        return apkSize;
    }

    public void setApkSize(int apkSize) {
        this.apkSize = apkSize;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentColor() {
        return contentColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }
}
