/*
 * Polls the CheckStatusTaskManager singleton for tasks and runs each one on a fixed pool of five
 * threads. When no task is waiting, it sleeps 1000 ms before polling again. setStop(true) ends the
 * loop after the current pass and shuts the pool down.
 */
package cc.sylerel.framework.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckStatusTaskManagerThread implements Runnable {

    private CheckStatusTaskManager checkStatusTaskManager;
    private ExecutorService pool;
    private final int POOL_SIZE = 5;
    private final int SLEEP_TIME = 1000;
    /**
     * volatile, so a setStop call from another thread is seen by the loop.
     */
    private volatile boolean isStop = false;

    public CheckStatusTaskManagerThread() {
        super();
        this.checkStatusTaskManager = CheckStatusTaskManager.getInstance();
        pool = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public void run() {
        while (!isStop) {
            CheckStatusTask checkStatusTask = checkStatusTaskManager.getCheckStatusTask();
            if (checkStatusTask != null) {
                pool.execute(checkStatusTask);
            } else {
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (isStop) {
            // shutdown accepts no new tasks but lets tasks already submitted finish.
            pool.shutdown();
        }
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }
}
