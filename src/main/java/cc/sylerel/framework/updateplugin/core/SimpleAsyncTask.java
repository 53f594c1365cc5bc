/*
 * Runs a three-step task: onPrevious and onPost on the main thread, with onWorkThread on a
 * ThreadPoolManager thread between them. execute only posts message 0 to a main-looper handler, so
 * it may be called from any thread; message 0 runs onPrevious and queues the background step,
 * which then posts message 1 to trigger onPost.
 */
package cc.sylerel.framework.updateplugin.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

public abstract class SimpleAsyncTask implements Serializable
{
    /**
     * Bound to the main looper, not the creating thread's looper, so subclasses can be constructed
     * off the main thread and still get their callbacks there.
     */
    private final Handler mainHandler = new MainHandler(Looper.getMainLooper());

    public abstract void onPrevious();

    public abstract void onWorkThread();

    public abstract void onPost();

    public final void execute()
    {
        Message msg = Message.obtain();
        msg.what = 0;
        mainHandler.sendMessage(msg);
    }

    private class MainHandler extends Handler implements Serializable
    {
        public MainHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    onPrevious();
                    ThreadPoolManager.getInstance().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Message 1 is sent only after onWorkThread returns, so onPost runs
                            // once the background work has finished.
                            onWorkThread();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            mainHandler.sendMessage(msg);
                        }
                    });
                    break;

                case 1:
                    onPost();
                    break;

                default:
                    break;
            }
        }
    }
}
