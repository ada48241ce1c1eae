package app.task;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import sas.mobile.collector.SASCollectorImpl;
import sas.mobile.util.Logger;

public class DeferredTaskExecutor extends ScheduledThreadPoolExecutor implements RejectedExecutionHandler {

    private final String tag = DeferredTaskExecutor.class.getSimpleName();

    // Collected task queue
    private Queue pendingTasks = new ConcurrentLinkedQueue();

    /**
     * DeferredTaskExecutor initializer.
     */
    public DeferredTaskExecutor() {
        // One core thread, so submitted tasks run one at a time rather than in parallel.
        super(1);

        // Rejected tasks, such as those submitted after shutdown, are only logged and dropped
        // instead of raising RejectedExecutionException.
        setRejectedExecutionHandler(this);
    }

    // PUBLIC

    /**
     * Posts the task *task* for execution if the current session has been established and the session is active.
     * Otherwise the task is being stored and executed once the session is established.
     * @param task The task runnable
     * @param requireSession Flag determining if session is required for this task to be executed.
     */
    public void executeOrDefer(Runnable task, boolean requireSession) {

        // Timestamp in milliseconds, used only for the session timeout check.
        long now = new Date().getTime();

        // Session not yet established or was timed out?
        if ((requireSession && SASCollectorImpl.getSharedCollector().getSession().getCurrentSessionId() == null)
                || SASCollectorImpl.getSharedCollector().getSession().isSessionTimeout(now)) {

            // Defer
            Logger.info(tag, "Session not yet established, deferring execution of %s", task.getClass().getSimpleName());
            // A timed-out session defers the task even when requireSession is false. Deferred
            // tasks leave the queue only after some later task finishes while a session id exists.
            this.pendingTasks.add(task);
            // Execute
        } else {
            execute(task);
        }
    }

    // OVERRIDEN

    /**
     * Extends the executor to allow executing collected tasks in the pool.
     * @param task        the runnable that has completed
     * @param throwable   the exception that caused termination, or null if
     *                    execution completed normally
     */
    @Override
    protected void afterExecute(Runnable task, Throwable throwable) {

        // We have deferred tasks to execute and we can esablished session.
        // execute the deferred tasks.
        if (this.pendingTasks.size() > 0 && SASCollectorImpl.getSharedCollector().getSession().getCurrentSessionId() != null) {

            Logger.debug(tag, "Session is established, executing %d deferred tasks", this.pendingTasks.size());

            // This runs on the worker thread after every task. Each deferred task is resubmitted
            // through execute, so the BaseTask check still applies.
            // Each task is taken off the queue as it is resubmitted, so one deferred meanwhile stays.
            Runnable t;
            while ((t = (Runnable) this.pendingTasks.poll()) != null) {
                this.execute(t);
            }
        }

        // Continue
        super.afterExecute(task, throwable);
    }

    /**
     * Extends the execution to run only allowed task types.
     * */
    @Override
    public void execute(Runnable task) {
        // Only BaseTask instances reach the pool. Any other runnable is logged and dropped without
        // an exception.
        if (task instanceof BaseTask) {
            Logger.debug(tag, "Executing " + task.getClass().getName());
            super.execute(task);
        } else {
            Logger.error(tag, "Unrecognized task class: " + task.getClass().getName());
        }
    }

    /**
     * Logs tasks rejected by the executor.
     * */
    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor threadPoolExecutor) {
        Logger.error(tag, "Execution rejection for " + task.getClass().getName());
    }
}
