package com.pribenix.utils;

/**
   Multiple read, single writer object.
 */
public class MRSWLock {
    /**
     * When this is true, waiting writers block new readers so that writers are not starved.
     */
    private boolean priority_write;
    // -1 means that there is a writer
    //  0 - no readers or writers
    // >0 number of readers
    private int readers = 0;
    private int writers_waiting = 0;

    /**
       Create a new MRSW lock
       @param priority_write priority to the writers
     */
    public MRSWLock(boolean priority_write) {
        this.priority_write = priority_write;
    }

    /**
       Acquire a read lock.  
       If there's writers waiting and priority_write is true, wait for them
     */
    public synchronized void acquireReadLock() {
        // Interrupts are logged and the wait goes on; the lock is never given up on because of an
        // interrupt.
        while (readers < 0 || (writers_waiting > 0 && priority_write)) {
            try {
                wait();
            } catch (InterruptedException e) {
                StaticLog.write(UtilsLogFacility.getFacility(), 
                                Log.DBG2, e);
            }
        }
        ++readers;
    }

    /**
       Release a read lock.
     */
    public synchronized void releaseReadLock() {
        if (readers <= 0) {
            throw new IllegalStateException(UtilsLogFacility.getString(
               "Utils_L_NoReadLock"));
        }
        --readers;
        // Only the last reader out wakes the threads waiting for a writer.
        if (readers == 0 && writers_waiting > 0)
            notifyAll();
    }

    /**
       Acquire a write lock
     */
    public synchronized void acquireWriteLock() {
        // This count is raised before waiting, so priority mode holds back new readers at once.
        ++writers_waiting;
        // Waits while readers hold the lock or another writer holds it (-1).
        while(readers != 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                StaticLog.write(UtilsLogFacility.getFacility(), 
                                Log.DBG2, e);
            }
        }
        --writers_waiting;
        readers = -1;
    }

    /**
       Release a write lock.
     */
    public synchronized void releaseWriteLock() {
        if (readers != -1) 
            throw new IllegalStateException(UtilsLogFacility.getString(
                 "Utils_L_NoWriteLock"));
        readers = 0;
        // Wakes both readers and writers, and whichever thread wins takes the lock next.
        notifyAll();
    }
}
