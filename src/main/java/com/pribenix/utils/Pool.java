package com.pribenix.utils;

import java.util.Vector;

/**
* A generic pooling mechanism. Any type of object can be pooled and released as an
* allocated resource or disposed. You specify minimum size, maximum size, maximum
* number of times a resource may be checked out before it gets disposed, and the
* maximum number of seconds an unused resource may be idle.
*
* <p>You must extend this class then implement the abstrace methods {@link #createResource} and {@link #disposeResource}.
* <ul><li>If no resources exist in the pool, <code>createResource</code> is called with
* <code>isNewResource = true</code>, allowing the extending class to perform first-time
* initialization (if needed). Otherwise it is called with <code>isNewResource = false</code>.</li>
*
* <li>When <code>returnResource</code> is called, if the number of times the resource has been checked out exceeds the maximum
* or the resource is marked for disposal, the resource is disposed. Otherwise the resource is returned to the
* pool and is ready for reuse.</li>
*
* <li>The  <code>freeResource</code> is called, the bound resource is disposed and is removed from the pool. This means the pool size
* may dip below the minimum.</li></ul>
*
* @see StaticLog
*/
public abstract class Pool {

  // CLASS (Static) ============================================================

  private static Vector pools = new Vector();
  /**
   * Interval between reaper passes, in milliseconds; idle times finer than this are not enforced
   * precisely.
   */
  private static final long reapInterval = 1000 * 10; // 10 seconds
  private static Thread reaper = new Thread("PoolReaper") {
      {
        // The reaper runs as a low-priority daemon so it never keeps the JVM alive or competes
        // with pool users.
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
      }

      public void run() {
        while (true) {
          try {
            // An interrupt only shortens one sleep; the loop always continues.
            sleep(reapInterval);
          } catch (InterruptedException e) {}

          // Held while walking the list so pools registered or released during a pass do not shift
          // indices.
          synchronized (pools) {
            for (int i = 0; i < pools.size(); i++) {
              Pool p = (Pool)pools.elementAt(i);
              // Only pools with a positive idle limit are reaped; the constructor registers only
              // those.
              if (p.maxIdleTime > 0) { p.reapIdleResources(); }
            }
          }
        }
      }
    };

  private static LogFacility fac;

  static { reaper.start(); fac = UtilsLogFacility.getFacility(); }

  // FIELDS ================================================================

  private Vector freeResources = new Vector();
  private Vector usedResources = new Vector();

  // pool limits
  private int maxPoolSize;
  private int maxCheckout;
  private long maxIdleTime;
  private int minFree;

  // statistical data
  private int numRequests = 0;
  private int numWaits = 0;
  private int numIdlersReaped = 0;
  private int numResFreed = 0;

  // CONSTRUCTORS ==========================================================

  /**
  * Create a generic resource pool.
   * @param maxPoolSize The maximum number of resources that will be created for the pool.
  * @param maxCheckout The maximum number of times a resource may be returned and reused before being disposed
  * @param maxIdleTime The maximum number of seconds a resource may be idle. Disabled if 0
  * @param minFree The minimum number of resources the pool will attempt to maintain
  */
  protected Pool(int maxPoolSize, int maxCheckout, long maxIdleTime, int minFree) {
    this.maxPoolSize = maxPoolSize;
    this.maxCheckout = maxCheckout;
    this.maxIdleTime = maxIdleTime;
    // Negative minimums are clamped to 0 so the reaper may empty the free list entirely.
    this.minFree = (minFree>0) ? minFree: 0;

    // Pools with idle reaping disabled are never added, so the reaper holds no reference to them.
    if (maxIdleTime > 0) pools.addElement(this);

    StaticLog.write(fac, 6, "Utils_PoolInit",
      new Object[] {this, Integer.toHexString(System.identityHashCode(this)),
                    new Integer(maxPoolSize), new Integer(maxCheckout), new Long(maxIdleTime)});
  }

  // METHODS ===============================================================

  /**
  * Gets the total number of requests for a resource
  * @return the number of request performed for resources
  */
  public int getNumRequests() { return numRequests; }

  /**
  * Get the number of waits for a resource
  * @return The number of times a requestor had to wait for a resource
  */
  public int getNumWaits() { return numWaits; }

  /**
  * Gets the number of resources reaped due to idle time out
  * @return the number of resources that have been reaped
  */
  public int getNumIdlersReaped() { return numIdlersReaped; }

  /**
  * Get the number of resources freed
  * @return the number of resources that have been freed
  * @see #freeResource
  */
  public int getNumFreedResources() { return numResFreed; }

  /**
  * Gets the maximum number of resources in the pool
  * @return the maximum number of resources in the pool
  */
  public int getMaxPoolSize() { return maxPoolSize; }

  /**
  * Gets the total number of resources in the pool
  * even if checked out
  * @return the number of resources in the pool
  */
  public int size() { return freeResources.size() + usedResources.size(); }

  /**
  * Reaps resources that have been idle for too long (thus creating more room)
  */
  public void reapIdleResources() {
    synchronized (freeResources) {
      // Cutoff time: a free resource last checked in before this instant has idled too long. With
      // maxIdleTime 30 and now at 100000 ms, the cutoff is 70000.
      long now = System.currentTimeMillis() - (Math.abs(maxIdleTime) * 1000L);
      // The size test stops reaping once only minFree free resources remain, even if more have
      // expired.
      for (int i = 0; i < freeResources.size() && freeResources.size() > minFree; i++) {
        PooledResource pr = (PooledResource)freeResources.elementAt(i);
        if (pr.getLastAccess() < now) {
          numIdlersReaped++;
          log(7, "Utils_PoolReapDisp", pr.getResource());
          disposeResource(pr.getResource());
          freeResources.removeElementAt(i);
          // Stepping back after removal keeps the next element, which slid into slot i, from being
          // skipped.
          i--;
        }
      }
    }
  }

    /**
  * Disposes all resources currently in the pool and marks the rest for disposal.
  */
  public synchronized void removeAllResources() {
    log(7, "Utils_PoolDispAll");
    synchronized (freeResources) {
      for (int i = 0; i < freeResources.size(); i++)
        disposeResource(((PooledResource)freeResources.elementAt(i)).getResource());
      freeResources.removeAllElements();
    }

    synchronized (usedResources) {
      // Checked-out resources cannot be disposed now; they are only flagged so returnResource
      // disposes them instead of pooling them.
      for (int i = 0; i < usedResources.size(); i++) {
        ((PooledResource)usedResources.elementAt(i)).markForDisposal();
      }
    }
  }

  /**
  * Attempts to obtain a resource from the pool.
   * If pool size is maxed out, and all items are checked out, we block (wait) until a free
  * resource is available. If the current number of resources created is less than the maximum
  * pool size, a new one is created.
  * @return resource from the pool
  * @exception RuntimeException if the pool is empty and no resource could be created
  */
  public Object getResource() throws RuntimeException {
    numRequests++;
    Object res = null;

    log(7, "Utils_PoolGetRes");

    while (true) {
      synchronized (freeResources) {
        // Taking from the end of the list makes reuse most-recently-returned first and avoids
        // shifting elements.
        int pos = freeResources.size() - 1;
        if (pos >= 0) {
          PooledResource pr = (PooledResource)freeResources.elementAt(pos);
          freeResources.removeElementAt(pos);
          pr.checkout();
          usedResources.addElement(pr);
          res = pr.getResource();
          log(7, "Utils_PoolRetFromPool", pr.getResource());
          break;
        }
      }

      // There are no free resources available. If the current number of resources is less
      // than the maximum poolsize, then create a new one.
      boolean full = true;
      synchronized (usedResources) {
        // A maxPoolSize of zero or less means the pool is unbounded.
        if (maxPoolSize <= 0 || size() < maxPoolSize) {
          full = false;
          // isNewResource is true only when the pool holds nothing at all, free or checked out.
          boolean first = (size() == 0);
          res = createResource(first);

          // A null from createResource means creation failed; the request then falls through to
          // the wait step.
          if (res != null) {
            PooledResource pr = new PooledResource(res);
            pr.checkout();
            usedResources.addElement(pr);
            log(7, "Utils_PoolRetNewRes", res);
            break;
          }
        }
      }

      synchronized (freeResources) {
        // A resource returned or a slot freed since the checks above means retrying, not waiting.
        if (freeResources.size() > 0 || (full && size() < maxPoolSize)) continue;

        numWaits++;

        // Pool is full, or creation failed; an empty pool cannot be waited on.
        if (maxPoolSize > 0 && size() >= maxPoolSize)
          log(7, "Utils_PoolMaxResCount");
        else if (size() <= 0)
          throw new RuntimeException(fac.getString("Utils_PoolEmpty"));
        else
          log(7, "Utils_PoolCreateFailed");

        // Wait for a resource to be returned or freed, then try again.
        try {
          // Woken by returnResource or freeResource; the loop then retries from the free list.
          freeResources.wait();
        }
        catch (InterruptedException ie) {}
      }

    }
    return res;
  }

    /**
  * Creates a new resource.
  * @param isNewResource true if the pool holds no resources yet
  * @return the new resource, or null if it could not be created
  */
  protected abstract Object createResource(boolean isNewResource);

  /**
  * Returns the resource to the pool
  * If the resource has been checked out more often than <code>maxCheckout</code>
  * or has been marked for disposal, the resource is disposed.
  * @param res The resource to return
  */
  public void returnResource(Object res) {
    PooledResource pr = null;

    // Resources are matched by identity, not equals, so two equal but distinct objects are never
    // confused.
    synchronized (usedResources) {
      for (int i = 0; i < usedResources.size(); i++) {
        pr = (PooledResource)usedResources.elementAt(i);
        if (pr.getResource() == res) break;
        else pr = null;
      }
    }

    if (pr != null) {
      usedResources.removeElement(pr);
      // The count includes the checkout being returned; with maxCheckout 3 the resource is
      // disposed on its third return.
      if ((maxCheckout > 0 && pr.getCheckoutCount() >= maxCheckout) || pr.markedForDisposal()) {
        log(7, "Utils_PoolDispRes", res);
        disposeResource(res);
      } else {
        log(7, "Utils_PoolRetRes", res);
        // The check-in time becomes the start of the idle period used by the reaper.
        pr.checkin();
        freeResources.addElement(pr);
      }
    } else throw new IllegalArgumentException(UtilsLogFacility.getString("Utils_ResNotInPool", new Object[] {res}));

    // flag that the pool has a new resource.
    synchronized (freeResources) { freeResources.notify(); }
  }

  /**
  * Disposes the resource. Called when a resource is reaped, freed, removed,
  * or not returned to the pool by {@link #returnResource}.
   * @param res The resource to dispose of.
  */
  protected abstract void disposeResource(Object res);

  /**
  * Frees the resource. Can be called at any time to completely
  * remove the resource from the pool. This call will attempt to
  * dispose of the resource. May result in pool size dropping below minimum.
  * @param res The resource to free.
  */
  public void freeResource(Object res) {
    PooledResource pr = null;

    synchronized (usedResources) {
      for (int i = 0; i < usedResources.size(); i++) {
        pr = (PooledResource)usedResources.elementAt(i);
        if (pr.getResource() == res) break;
        else pr = null;
      }
    }

    if (pr != null) {
      usedResources.removeElement(pr);
    } else throw new IllegalArgumentException(UtilsLogFacility.getString("Utils_ResNotInPool", new Object[] {res}));

    log(7, "Utils_PoolFreeRes", res);
    // Unlike returnResource, the resource is always disposed and never goes back to the free list.
    disposeResource(res);
    numResFreed++;

    // A freed slot lets a waiting getResource create a new resource below maxPoolSize.
    synchronized (freeResources) { freeResources.notify(); }
  }

  /**
  * Removes the pool from the idle resource reaper.
  */
  public void releasePool() { pools.removeElement(this); }

  /**
   * Disposes free resources and flags checked-out ones when the pool is collected.
   */
  protected void finalize() { removeAllResources(); }

  // private helper method to wrap static logging
  private final void log(int level, String key) {
    StaticLog.write(fac, level, key, new Object[] {this, Integer.toHexString(System.identityHashCode(this))});
  }

  private final void log(int level, String key, Object detail) {
    StaticLog.write(fac, level, key, new Object[] {this, Integer.toHexString(System.identityHashCode(this)),
                                                   detail + ""});
  }

  // INNER CLASSES Inner Classes ========================================================

  /**
  * Used only inside this class to keep track of resources and the number of times used.
  */
  class PooledResource {
    private Object resource;
    private long lastAccess;
    private int checkoutCount;
    private boolean dispose;

    protected PooledResource(Object resource) {
      this.resource = resource;
      // A last access of 0 marks a resource never checked in; such entries exist only in the used
      // list.
      this.lastAccess = 0;
      this.checkoutCount = 0;
      this.dispose = false;
    }

    public void checkout() { checkoutCount++; }

    public void checkin() { lastAccess = System.currentTimeMillis(); }

    public int getCheckoutCount() { return checkoutCount; }

    public long getLastAccess() { return lastAccess; } 

    public void markForDisposal() {dispose = true;}

    public boolean markedForDisposal() { return dispose; }

    public Object getResource() { return resource; }
  }

}
