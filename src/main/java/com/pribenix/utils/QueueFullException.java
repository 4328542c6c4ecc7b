package com.pribenix.utils;

/**
 * Thrown by Queue.enqueue when the queue has reached its capacity.
 */
public class QueueFullException extends Exception {

    /**
     * Checked exception: callers of enqueue must catch or declare it.
     */
    public QueueFullException(String message) {
        super(message);
    }
}
