package com.pribenix.utils;

/**
 * A Task queued in a Scheduler with the absolute time, in milliseconds, at which it is due.
 * The object itself is the handle that Scheduler.scheduleTask returns.
 */
class TaskElement {

    /**
     * This is an absolute time in milliseconds, not a delay; the fields can be reassigned within
     * the package.
     */
    long runTime;
    Task task;

    TaskElement(long runTime, Task task) {
        this.runTime = runTime;
        this.task = task;
    }
}
