package com.pribenix.utils;

import java.util.Vector;

import netscape.security.PrivilegeManager;

/**
 * Class to maintain tasks to be run in the future.  One of these
 * needs to be created for every thread that wants to run tasks in the
 * future.   A Scheduler may be stopped ("destroyed"), but
 * becomes unusable thereafter.  Tasks are run in a
 * thread allocated from an TaskThreadPool, which has a lifetime of 1
 * hour (if not stopped by the scheduler or used, as defined in
 * Pool), so you shouldn't have to worry too much about
 * thread pool shrinkage.
 *
 * @see Pool
 * @see Task
 */
public class Scheduler implements Runnable {
    private Thread schedThread;
    private Pool taskThreadPool;
    private String name;
    private Vector tasks;
    private volatile boolean stopped;

    /** Pool of task threads. */
    private static class TaskThreadPool extends Pool {
        private ThreadGroup group;

        TaskThreadPool(ThreadGroup group) {
            // 3600000 ms is the one-hour thread lifetime given in the class comment.
            super(-1, -1, 3600000L, 0);
            this.group = group;
        }

        // Returns just-started TaskThread.
        protected Object createResource(boolean monitor) {
            // Threads belong to the scheduler's group and are started before being handed out.
            TaskThread newThread = new TaskThread(group, this);
            newThread.start();
            return newThread;
        }

        protected void disposeResource(Object resource) {
            ((TaskThread)resource).die();
        }
    }

    /** Creates a scheduler with the given name; the int argument is ignored.
     */
    public Scheduler(int notes, String name) {
        this(name);
    }

    /** Creates a scheduler with the given name and starts its thread.
     */
    public Scheduler(String name) {
        this.name = name;
        this.tasks = new Vector();

        // Needed for terminating purposes
        tasks.addElement(new TaskElement(Long.MAX_VALUE, null));
        ThreadGroup group =
            new ThreadGroup("SchedulerGroup-" + name);
        this.taskThreadPool = new TaskThreadPool(group);
        this.stopped = false;
        schedThread = new Thread(group, this,
            "Scheduler-" + name);
        try {
            // A daemon thread does not keep the JVM alive. If setDaemon fails, the failure is
            // logged and the thread is still started.
            schedThread.setDaemon(true);
        } catch (Throwable e) {
            StaticLog.write(UtilsLogFacility.getFacility(),
                5,
                e);
        }

        StaticLog.write(UtilsLogFacility.getFacility(),
            5,
            "Utils_NewScheduler",
            new Object[] {name});
        schedThread.start();
    }

    public void run() {
        synchronized(tasks) {
            // stopped is only checked between batches. Tasks still queued when the loop ends are
            // never run.
            while(!stopped()) {
                long now = System.currentTimeMillis();
                // There is always a terminator task.
                TaskElement next = (TaskElement)tasks.elementAt(0);
                if (next.runTime > now) {
                    // Sleep until it's time.
                    try {
                        // wait releases the tasks lock, so scheduleTask and deleteTask can
                        // proceed. A notify for a new head wakes this thread to recompute the
                        // delay. The delay is always positive here.
                        tasks.wait(next.runTime - now);
                    } catch (InterruptedException e) {
                        StaticLog.write(UtilsLogFacility
                            .getFacility(),
                            5,
                            e);
                    }
                    now = System.currentTimeMillis();
                }

                // Go through and execute the ones for now.
                while(next.runTime <= now) {
                    // The task is removed before hand-off, so a failure below drops it without a
                    // retry.
                    tasks.removeElementAt(0);
                    try {
                        // The privilege is enabled only when ApplicationContext reports the
                        // netscape environment.
                        if (ApplicationContext.isNetscape()) {
                            PrivilegeManager
                            .enablePrivilege("30Capabilities");
                        }

                        // Let a TaskThread run its task!
                        ((TaskThread)taskThreadPool.getResource())
                            .runTask(next.task);
                    } catch (Throwable e) {
                        StaticLog.write(UtilsLogFacility
                            .getFacility(),
                            2, e);
                    }
                    next = (TaskElement)tasks.elementAt(0);
                }
            }
        }
        // If we got here, the scheduler has been stopped.
        StaticLog.write(UtilsLogFacility.getFacility(),
            5,
            "Utils_SchedulerStopped",
            new Object[] {name});
    }

    private final synchronized boolean stopped() {
        return stopped;
    }

    /**
     * Schedules a task for this Scheduler.  The caller specifies
     * a delay and supplies a Task to be executed by the
     * Scheduler.  This delay in milliseconds from this call
     * when the task is to be run.   This method returns a
     * handle which can be used to cancel the task.
     *
     * @param runTime delay in milliseconds before the task is run.
     * @param task operation to perform.
     * @return Object which can be used to delete the task using {@link
     *         #deleteTask deleteTask}.
     * @see #deleteTask
     */
    public Object scheduleTask(long runTime, Task task) {
        if (task == null)
           throw new NullPointerException (UtilsLogFacility
              .getString("Utils_TaskNull"));
        synchronized(tasks) {
            // The delay becomes an absolute time under the lock. Strict < puts a task after others
            // with the same time, so those run in scheduling order.
            runTime += System.currentTimeMillis();

            for (int i = 0; i < tasks.size(); i++) {
                if (runTime < ((TaskElement)tasks.elementAt(i))
                    .runTime) {
                    TaskElement newelement;
                    tasks.insertElementAt(newelement =
                        new TaskElement(runTime, task), i);
                    // Only a new head can shorten the scheduler's current sleep.
                    if (i == 0) {
                        tasks.notify();
                    }
                    return newelement;
                }
            }
            // This is reached only when runTime is not below the sentinel's Long.MAX_VALUE, and
            // the task is then not scheduled.
            return null;
        }
    }
    /**
     * Deletes a task from this Scheduler.  If the task being deleted
     * is currently being performed, it continues and is not interrupted.
     *
     * @param handle handle returned by {@link #scheduleTask
     *        scheduleTask}.
     * @return true if the task was removed, false if the task handle
     *         is stale (already deleted or run).
     * @see #scheduleTask
     */
    public boolean deleteTask(Object handle) {
        synchronized(tasks) {
            // A task that has already run is absent, because run() removed it first.
            int pos=tasks.indexOf(handle);
            if (pos < 0) {
                return false;
            } else {
                tasks.removeElementAt(pos);
                // Removing the head lets the scheduler recompute its sleep.
                if (pos == 0) tasks.notify();
                return true;
            }
        }
    }

    /**
     * Stops a scheduler from running, allows the garbage collector
     * to clean up any tasks scheduled for the Scheduler.
     * Scheduled tasks will not be run.  If
     * any tasks are currently being run, however, they continue to run
     * and are not interrupted.
     *
     * @param interrupt whether to wait for the scheduler thread to finish
     * @see #scheduleTask
     */
     public void stop(boolean interrupt) {
         synchronized(this) {
            stopped = true;
            // The interrupt wakes tasks.wait, the exception is logged, and the loop then sees
            // stopped.
            schedThread.interrupt();
        }
        // join waits only for run() to return, not for tasks already handed to pool threads.
        if (interrupt) {
            try {
                schedThread.join ();
            } catch (InterruptedException e) {
                StaticLog.write(UtilsLogFacility.getFacility(),
                    5, e);
            }
        }
    }
}
