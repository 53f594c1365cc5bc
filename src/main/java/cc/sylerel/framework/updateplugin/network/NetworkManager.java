/*
 * Downloads one file over HTTP with resumable range requests, writing bytes into the save file at
 * their offsets and recording the reached offset in a separate breakpoint file after every chunk.
 * downloadFile blocks the calling thread: it reads the breakpoint to choose a start offset,
 * requests from there, and streams chunks until end of stream or a pause. Another thread can call
 * setState(STATE_PAUSE) to stop the loop after the current chunk. Each outcome goes through
 * notifyListener to the main looper, so the temp file and listener need to be set before
 * downloading.
 */
package cc.sylerel.framework.updateplugin.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.sylerel.framework.updateplugin.utils.ToolsUtils;
import cc.sylerel.framework.util.AKLogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkManager {
    /**
     * These codes serve both as values of mState and as message kinds for notifyListener;
     * STATE_START posts nothing to the listener.
     */
    public static final int STATE_START = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_DOWNLOAD  = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_ERROR = 5;  //错误回调
    public static final int STATE_UNKNOW_APK_SIZE = 6;  //无法获取apk大小

    private String mFileUrl;  //下载文件的url
    private File mSaveFilePath; //  下载到本地保存路径
    private File mTempFile;  //断点保存路径
    /**
     * Byte offset this request resumes from; 0 means a fresh download.
     */
    private int mStart; //断点位置

    /**
     * Checked by the download loop after each chunk, so setting STATE_PAUSE from another thread
     * stops the transfer.
     */
    private int mState;
    /**
     * Time of the last progress callback in milliseconds; it is not reset by downloadFile, so
     * throttling carries over between runs.
     */
    private long lastTime = 0; //上次的更新时间

    /**
     * Expected total size: 0 when not given, replaced once a 206 arrives, and -1 when the server
     * sends no length.
     */
    private int mApkSize;  //apk实际大小
    private Handler mHandler = null;
    private NetworkCallback listener;
    /**
     * Absolute offset reached so far, mStart plus bytes written in this run; this is the value the
     * breakpoint file stores.
     */
    private int lastPos ;

    /**
     * apkSize lets downloadFile discard a breakpoint at or past the known end.
     */
    public NetworkManager(String fileUrl, File saveFilePath, int apkSize) {
        this.mFileUrl  = fileUrl;
        this.mSaveFilePath = saveFilePath;
        this.mApkSize = apkSize;

        mState = STATE_START;
    }

    public NetworkManager(String fileUrl, File saveFilePath) {
        this(fileUrl, saveFilePath, 0);
    }

    /**
     * 缓存文件
     * @param mTempFile
     */
    public void setTempFile(File mTempFile) {
        this.mTempFile = mTempFile;
    }

    /**
     * 读取断点文件
     * @return
     */
    private int readBreakpointFile(){
        // Parses the first line of the temp file as a decimal offset; an empty, missing or
        // non-numeric file yields 0, so the download restarts from the beginning.
        BufferedReader reader = null;
        int pos = 0;
        try {
            reader =  new BufferedReader(new FileReader(mTempFile));
            String line = reader.readLine();
            if(!TextUtils.isEmpty(line)){
                pos = Integer.parseInt(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ToolsUtils.closeStream(reader);
        }
        return pos;
    }

    /**
     * 更新断点文件
     */
    private void updateBreakpointFile(){
       RandomAccessFile writer = null;

        try {
            // In rwd mode content updates are written synchronously to the device, so the stored
            // offset survives a crash.
            writer = new RandomAccessFile(mTempFile, "rwd");
            String info = "" + lastPos;
            // 清除旧内容，避免残留更长的旧数字
            writer.setLength(0);
            // Stores the offset as decimal text with no newline, which readBreakpointFile reads
            // back as one line.
            writer.write(info.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ToolsUtils.closeStream(writer);
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(){
        mHandler = null;
        lastPos = 0;

        RandomAccessFile saveFile = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(mFileUrl);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");

            // 设置连接超时时间（毫秒）
            connection.setConnectTimeout(8000);
            // 设置读取超时时间（毫秒）
            connection.setReadTimeout(8000);

            // 设置开始位置
            mStart = 0;
            // Resumes only from a non-empty breakpoint; a non-positive offset, or one at or beyond
            // a known apkSize, is discarded, so apkSize 1000 with stored 1000 restarts from 0.
            if (mTempFile.exists() && mTempFile.length() > 0)
            {
                mStart = readBreakpointFile();
                if (mStart <= 0) {
                    mStart = 0;
                }else if(mApkSize > 0 && mStart >= mApkSize){

                    mStart = 0;
                }
            }

            // 设置下载位置
            if (mStart > 0) {
                connection.setRequestProperty("Connection", "Keep-Alive");
            }

            // Identity encoding keeps Content-Length equal to the raw byte count used in the size
            // calculation below.
            connection.setRequestProperty("Accept-Encoding", "identity");
            // A Range header is always sent, even from 0, so a range-capable server answers 206.
            connection.setRequestProperty("Range", "bytes=" + mStart + "-");
            int resCode = connection.getResponseCode();
            // Only 206 Partial Content proceeds; a 200 means the server ignored Range and is
            // reported through STATE_ERROR like 400, 403, 404 and 500, while any other code throws
            // and ends as STATE_FAIL.
            if (resCode == HttpURLConnection.HTTP_BAD_REQUEST || resCode == HttpURLConnection.HTTP_NOT_FOUND || resCode == HttpURLConnection.HTTP_FORBIDDEN
                    || resCode == HttpURLConnection.HTTP_INTERNAL_ERROR || resCode == HttpURLConnection.HTTP_OK) {
                AKLogUtil.e("AkSDK_Update","NetworkManager: 下载出错：resCode =" + resCode);
                mState = STATE_ERROR;
                notifyListener(STATE_ERROR);
            } else if (resCode == HttpURLConnection.HTTP_PARTIAL) {

                // 获取文件总长度
                // 服务端没给长度时大小未知
                mApkSize = connection.getContentLength() < 0 ? -1 : connection.getContentLength()+ mStart;
                // A 206 Content-Length covers only the remaining bytes, so the total adds mStart:
                // resuming at 300 with 700 remaining gives 1000. A missing length gives -1,
                // reported as unknown size while the download continues.
                if(mApkSize <= 0){

                    notifyListener(STATE_UNKNOW_APK_SIZE);
                }

                AKLogUtil.d("AkSDK_Update","NetworkManager:开始下载");

                saveFile = new RandomAccessFile(mSaveFilePath, "rwd");
                if (mApkSize > 0) {

                    // Preallocating the full size lets chunks land at their offsets; with an
                    // unknown size the file simply grows as written.
                    saveFile.setLength(mApkSize);
                }
                // Continues right after the bytes already on disk.
                saveFile.seek(mStart);

                // Each read may return fewer bytes than the buffer holds, so only len bytes are
                // written.
                byte[] bytes = new byte[1024 * 1024];// = 1M
                inputStream = connection.getInputStream();
                int len = -1;
                int totalLen = 0; //本次写入的文件大小

                while ((len = inputStream.read(bytes)) != -1) {

                     saveFile.write(bytes, 0, len);
                    totalLen = totalLen + len;
                    lastPos = mStart + totalLen;
                    // The breakpoint is rewritten after every chunk, so an interruption costs at
                    // most one chunk on the next resume.
                    updateBreakpointFile();

                    //下载1.5秒更新一次文件大小
                    long curTime = System.currentTimeMillis();

                    // Progress is posted at most once per 1.5 seconds, as total size and absolute
                    // offset, to avoid flooding the main thread.
                    if (curTime - lastTime >= 1500) {
                        lastTime = System.currentTimeMillis();
                        notifyListener(STATE_DOWNLOAD, mApkSize, lastPos);
                    }

                    // The pause is checked only after a chunk is written and recorded, so a later
                    // resume starts exactly at lastPos.
                    if (mState == STATE_PAUSE){
                        notifyListener(STATE_PAUSE);
                        AKLogUtil.d("AkSDK_Update","NetworkManager: 下载暂停");
                        break;
                    }
                }

                // End of stream without a pause counts as complete: a final full progress is
                // posted before success, and with unknown size both progress values are -1.
                if(mState != STATE_PAUSE) {
                    mState = STATE_COMPLETE;
                    notifyListener(STATE_DOWNLOAD, mApkSize, mApkSize);
                    notifyListener(STATE_COMPLETE, mSaveFilePath);
                    AKLogUtil.d("AkSDK_Update","NetworkManager: 下载完成");
                }
                connection.disconnect();
            } else {
                throw new Exception();
            }
        } catch (UnknownHostException e) {  //未知host
            e.printStackTrace();
            mState = STATE_FAIL;
            notifyListener(STATE_FAIL, e);
            AKLogUtil.e("AkSDK_Update","NetworkManager: 下载出错。未知host。稍后会自动重连.");
        } catch (MalformedURLException e) { //url 协议不合法或者字符串无法被解析。
            e.printStackTrace();
            mState = STATE_FAIL;
            notifyListener(STATE_FAIL, e);
            AKLogUtil.e("AkSDK_Update","NetworkManager: 下载出错。url 协议不合法或者字符串无法被解析。稍后会自动重连.");
        } catch (Exception e) {
            e.printStackTrace();
            mState = STATE_FAIL;
            notifyListener(STATE_FAIL, e);
            AKLogUtil.e("AkSDK_Update","NetworkManager: 下载出错。稍后会自动重连.");
        } finally {
            // Runs on every path, including pause and failure.
            if(saveFile != null){

                ToolsUtils.closeStream(saveFile);
            }
            ToolsUtils.closeStream(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public int getState(){
        return mState;
    }

    /**
     * During the loop only STATE_PAUSE is acted on; any other value still ends as STATE_COMPLETE
     * at end of stream.
     */
    public void setState(int state){
        mState = state;
    }

    /**
     * 设置下载进度监听
     * @param listener
     */
    public void setOnDownloadListener(NetworkCallback listener) {
        this.listener = listener;
    }

    /**
     * Callbacks run later on the main thread in posting order; obj carries the payload each case
     * expects, with ints boxed here and unboxed by the casts.
     */
    private void notifyListener(int what, Object... obj) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        // The listener field is read when the runnable runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case STATE_START:
                        break;
                    case STATE_PAUSE:
                        listener.onPause();
                        break;
                    case STATE_COMPLETE:
                        listener.onSuccess((File)obj[0]);
                        break;
                    case STATE_DOWNLOAD:
                        // Arguments arrive as total size, then downloaded offset, matching the
                        // download loop.
                        listener.onDownloadListener((int)obj[0], (int)obj[1]);
                        break;
                    case STATE_FAIL:
                        listener.onFail((Throwable) obj[0]);
                        break;
                    case STATE_ERROR:
                        listener.onError();
                        break;
                    case STATE_UNKNOW_APK_SIZE:
                        listener.unKnowApkSizeListen();
                        break;
                }
            }
        });
    }
}
