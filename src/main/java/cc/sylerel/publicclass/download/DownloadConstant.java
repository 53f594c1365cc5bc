package cc.sylerel.publicclass.download;

/** 下载相关的常量类 */
public class DownloadConstant {

  /** 下载失败 */
  public static final int DOWNLOAD_ERROR = -1;

  /** 下载完成 */
  public static final int DOWNLOAD_SUCCESS = 0;

}
