package com.pribenix.io;

import java.io.IOException;

/**
  * Classes that implement this interface carry data that is generated locally
  */

public interface GeneratingStream {
    /**
     * These bracket locally produced output; endWriting emits trailing bytes.
     */
    public void startWriting() throws IOException;
    public void endWriting() throws IOException;
}
