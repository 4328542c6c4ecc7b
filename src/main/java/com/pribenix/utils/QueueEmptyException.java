package com.pribenix.utils;

/**
 * Thrown by Queue.dequeue when the queue holds no element.
 */
public class QueueEmptyException extends Exception {

    /**
     * Checked exception: callers of dequeue must catch or declare it.
     */
    public QueueEmptyException(String message) {
        super(message);
    }
}
