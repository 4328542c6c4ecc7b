package com.pribenix.utils;

/**
 * Represents a simple thread that runs through a task
 * pool.  As usual, we use the condition variable
 * idiom to synchronize between threads.
 */
class TaskThread extends Thread
{

  /**
   * Guarded by this thread's monitor. It is cleared by die() and checked after every wake.
   */
  private boolean alive;

  private Task task;
  private Pool pool;

  /**
   * Creates a new TaskThread in the specified thread group.
   *
   * @param group the thread group for this process
   * @param pool the pool to which this thread returns itself
   */
  public TaskThread (ThreadGroup group, Pool pool)
  {
    // The name is replaced while running, showing either the waiting state or the current task.
    super (group, "Task.wait");
    this.pool = pool;
    alive = true;
    try {
      // If setting the daemon flag fails, the error is logged at priority 5 and the thread is
      // still created.
      setDaemon (true);
    } catch (Throwable t) {
      StaticLog.write (UtilsLogFacility.getFacility (), 5, t);
   }
  }

  /**
   * Causes the waiting thread to execute a specified
   * task.
   *
   * @param task the task to run
   */
  synchronized void runTask (Task task)
  {
    this.task = task;
    // Wakes the wait in run(). This only works while run() is waiting, because a notify sent
    // before the wait is lost.
    notify ();
  }

  /**
   * Causes this thread to die when the current task
   * finishes.
   */
  synchronized void die ()
  {
    alive = false;
    notify ();
  }

  /**
   * Starts this thread, waiting for the run state to
   * be executing.
   */
  public synchronized void start ()
  {
    // Holding the monitor across super.start() and wait() means the notify at the top of run()
    // cannot be delivered until this wait releases the lock. As a result, start() returns only
    // after run() has begun.
    super.start ();
    try
    {
      wait ();
    }
    catch (InterruptedException e)
    {
        StaticLog.write (UtilsLogFacility.getFacility (), 2, e);
    }
  }

  /**
   * Causes this thread to execute a task.
   */
  public synchronized void run ()
  {

    // signal that we're running
    notify ();

    while (alive)
    {
      setName ("Task.<waiting>");

      // wait for a task to execute, or to die
      try
      {
        // An interrupt is logged; if no task was set, the thread goes back to waiting below.
        wait ();
      }
      catch (InterruptedException e)
      {
          StaticLog.write (UtilsLogFacility.getFacility (), 2, e);
      }

      // Checked after waking, so die() ends the thread before it looks at any task.
      if (!alive)
        return;

      if (task == null)
        continue;

      setName ("Task." + task.getName ());
      StaticLog.write (UtilsLogFacility.getFacility (),
          4, "Utils_ScheduleTask", new Object[] {
          task.getName () });
      task.perform ();
      // The task is cleared before this thread returns itself to the pool, so a finished task is
      // not held or rerun. The thread is returned only if perform() returns normally.
      task = null;

      // return ourselves to the pool for reuse
      pool.returnResource (this);
    }
  }
}
