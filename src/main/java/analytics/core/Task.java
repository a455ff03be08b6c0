/*
 * Base for units of work that can run either as a Runnable or as a Callable; both paths go through
 * runTask. Subclasses implement doWork. They may override isGated so the work runs only while the
 * SDK and cross-site are enabled, and getDebugEvent so a NetworkMonitor task is reported after the
 * work. A RuntimeException is logged and yields null, so a null result from call() can mean either
 * failure or a null from doWork.
 */
package analytics.core;

import logging.Logger2;

import java.util.concurrent.Callable;

abstract class Task<T> implements Callable<T>, Runnable
{
    /**
     * When true, the debug event is not reported after doWork.
     */
    private boolean suppressed;

    private T runTask()
    {
        T ret = null;
        try
        {
            // Ungated tasks always run. Gated tasks run only when the SDK is enabled and
            // cross-site is enabled.
            if ((ConfigSetting.ENABLED.isActive() && DataCollector.getInstance().isCrossSiteEnabled()) || !isGated())
            {
                ret = doWork();
                NetworkMonitor.TaskKind debugEvent = getDebugEvent();
                if (debugEvent != null && !this.suppressed)
                {
                    NetworkMonitor.getInstance().runTask(debugEvent, null);
                }
            }
        }
        catch (RuntimeException ex)
        {
            Logger2.error("ORATask", "RuntimeException: Unable to run debug task", ex);
        }
        return ret;
    }

    public boolean isGated()
    {
        return false;
    }

    @Override
    public T call() throws Exception
    {
        return runTask();
    }

    public NetworkMonitor.TaskKind getDebugEvent()
    {
        return null;
    }

    @Override
    public void run()
    {
        runTask();
    }

    public Task()
    {
    }

    public abstract T doWork();
}
