package com.pribenix.utils;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
* Queue provides the standard interface and functionality of a queue. Typical operations of a queue such as enqueue, dequeue
* can be performed using Queue. A capacity is passed in to construct the Queue; a negative capacity means
* the queue is unbounded. Enqueueing into a full queue throws a <code>QueueFullException</code>.
* Elements are dequeued in FIFO order.
*/
public class Queue extends Vector {
  protected String name;
  protected int capacity;

  /**
  * Constructs a <code>Queue</code>
  * @param name The name of the Queue
  * @param capacity The capacity for the Queue
  */
  public Queue (String name, int capacity) {
     // Vector rejects a negative initial capacity, so the unbounded case starts at 0.
     super (capacity < 0 ? 0 : capacity);
     this.name = name;
     this.capacity = capacity;
  }

  /**
  * Adds items in the FIFO order.
  * @param el the element to add
  * @exception QueueFullException when the number of elements in the Queue reaches the capacity passed in the
  * constructor.
  */
  public void enqueue (Object el) throws QueueFullException {
     if (capacity >= 0) {
        // Compares for equality, so elements added via inherited Vector methods past the capacity
        // make further enqueues succeed.
        if (size() == capacity)
           throw new QueueFullException (UtilsLogFacility.getString("Utils_Exception12", new Object[] {name}));
     }
     addElement (el);
  }

  /**
  * Removes and retrieves the object from the front of the queue.
  * @return Object
  * @exception QueueEmptyException when there are no elements in the Queue.
  */
  public Object dequeue () throws QueueEmptyException {
     try {
        Object retObj = firstElement();
        // removeElement deletes the first equal element, which is the head just read.
        removeElement (retObj);
        return retObj;
     }
     catch (NoSuchElementException ex) {
        throw new QueueEmptyException (UtilsLogFacility.getString("Utils_Exception13", new Object[] {name}));
     }
  }
}
