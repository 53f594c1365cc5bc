/*
 * Singleton FIFO queue of order-status check tasks. The first add starts one daemon worker thread,
 * and getCheckStatusTask hands tasks out in insertion order.
 */
package cc.sylerel.framework.util;

import java.util.LinkedList;

/**
 * 延迟查询订单的任务队列, 由 CheckStatusTaskManagerThread 取出执行 (第一次排队时启动该线程)
 */
public class CheckStatusTaskManager {

    private static CheckStatusTaskManager sInstance;
    private final LinkedList<CheckStatusTask> mTasks = new LinkedList<CheckStatusTask>();
    /**
     * Set once and never reset, so this instance starts at most one worker.
     */
    private boolean mStarted = false;

    private CheckStatusTaskManager() {
    }

    public static synchronized CheckStatusTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new CheckStatusTaskManager();
        }
        return sInstance;
    }

    /**
     * Both methods lock the instance, so adding and polling from different threads share the
     * LinkedList without interleaving.
     */
    public synchronized void addCheckStatusTask(CheckStatusTask task) {
        mTasks.add(task);
        if (!mStarted) {
            mStarted = true;
            Thread thread = new Thread(new CheckStatusTaskManagerThread());
            thread.setDaemon(true);// 只是轮询, 不拦住进程退出
            thread.start();
        }
    }

    /** 取出下一个任务, 没有时为 null */
    public synchronized CheckStatusTask getCheckStatusTask() {
        return mTasks.poll();
    }
}
