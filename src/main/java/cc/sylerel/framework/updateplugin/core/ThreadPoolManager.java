/*
 * Process-wide executor for background work. execute and cancel use a 15-thread pool and fall back
 * to a new Thread per call if the pool could not be built. addQueue runs tasks one at a time, in
 * submission order, on a lazily created single-thread executor. Exceptions thrown while submitting
 * are swallowed.
 */
package cc.sylerel.framework.updateplugin.core;

import cc.sylerel.framework.util.AKLogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager
{
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private ThreadPoolExecutor mExecutor;
    private ExecutorService executors;

    public static ThreadPoolManager getInstance()
    {
        return INSTANCE;
    }

    private ThreadPoolManager()
    {
        int corePoolSize = 15;
        int maximumPoolSize = 25;
        long keepAliveTime = 1;

        try
        {
            // Because the LinkedBlockingQueue is unbounded, tasks beyond the 15 running ones wait
            // in the queue rather than starting extra threads.
            mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                    new ThreadPoolExecutor.AbortPolicy());
        } catch (Exception e)
        {
            mExecutor = null;
        }
    }

    public void execute(Runnable command)
    {
        try
        {
            if (mExecutor != null)
            {
                mExecutor.execute(command);
            } else
            {
                // Fallback path: each call gets its own unpooled thread, which cancel cannot
                // reach.
                new Thread(command).start();
            }
        } catch (Exception e)
        {

        }
    }

    public void addQueue(Runnable task){
        ExecutorService executorService = getExecutorService();
        if(executorService != null){
            // Tasks added here run strictly one after another; if the executor could not be
            // created, the task is dropped.
            executorService.execute(task);
        }
    }


    private ExecutorService getExecutorService(){
        if(executors == null){
            try {
                executors = Executors.newFixedThreadPool(1);
            }catch (Exception e){
                AKLogUtil.e("create thread service error:" + e.getMessage());
            }

        }
        return executors;
    }

    public void cancel(Runnable command)
    {
        try
        {
            if (mExecutor != null)
            {
                // Removes the task only while it is still waiting in the pool's queue, matched as
                // the same Runnable instance; a task that is already running, or one sent through
                // addQueue, is unaffected.
                mExecutor.getQueue().remove(command);
            }
        } catch (Exception e)
        {

        }
    }
}
