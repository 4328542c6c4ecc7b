package com.pribenix.utils;

/**
 * An operation that a Scheduler runs later on one of its TaskThreads.
 *
 * @see Scheduler#scheduleTask
 */
public interface Task {

    /**
     * The name shown in the running thread's name and in the log.
     */
    public String getName();

    /**
     * Does the work of the task.
     */
    public void perform();
}
