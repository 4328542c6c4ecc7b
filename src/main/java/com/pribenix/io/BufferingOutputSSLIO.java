package com.pribenix.io;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
  * This class is for an OutputSSLIO that needs to buffer output.
  */

public class BufferingOutputSSLIO extends FilterOutputSSLIO {
    /**
     * A FIFO of pending chunks that the underlying stream has not fully accepted. The caller's
     * arrays are held by reference, so they must not be changed until written.
     */
    private Vector buffers = new Vector();

    public BufferingOutputSSLIO( OutputSSLIO out )
    {
        super( out );
    }

    public void close() throws IOException
    {
        flush();
        super.close();
    }

    /**
     * Add the data to the buffer and try to flush it.
     */
    public int write( byte[] b ) throws IOException
    {
        addToBuffers( b );
        flush();

        // All of b is reported as written even if part of it is still buffered; hasPendingBytes
        // reveals what is left.
        return b.length;
    }

    public int write( byte[] b, int off, int len ) throws IOException
    {
        addToBuffers( b, off, len );
        flush();

        return len;
    }

    /**
     * Write buffered data to the stream.
     */
    public void flush() throws IOException {
        // With nothing buffered, a flush request still goes to the wrapped stream.
        if (buffers.size() == 0) {
            out.flush();
            return;
        }
        
        BufferElement elem;
        boolean done = false;
        while (buffers.size() > 0 && !done) {
            elem = (BufferElement)buffers.elementAt(0);
            int bytesWritten = out.write(elem.buffer, elem.offset, elem.length);
            if (bytesWritten < 0) {
              throw new IOException("Invalid value returned by write: "+
                                           bytesWritten);
            }
            
            // A zero-byte write means the stream cannot take more now, so flushing stops and the
            // rest is kept for a later call.
            if (bytesWritten == 0)
              done = true;
            else
              elem.advance(bytesWritten);

            // Finished chunks are dropped from the front only, which keeps the byte order.
            if (elem.remaining() == 0)
              buffers.remove(0);

            hasPendingBytes();
        }
    }

    /**
     * Determine if there is any unwritten data for this SSLIO, even
     * those whose write calls have already returned.
     */
    public boolean hasPendingBytes() {
        // Data counts as pending if it is buffered here or pending further down the chain.
        if (buffers.size() != 0) return true;

        return out.hasPendingBytes();
    }

    /**
     * Add data to the buffers.
     */
    protected void addToBuffers( byte[] b )
    {
        addToBuffers( b, 0, b.length );
    }

    /**
     * Add data to the buffers. 
     */ 
    protected void addToBuffers( byte[] b, int off, int len )
    {
        BufferElement elem = new BufferElement( b, off, len );

        buffers.add( elem );
    }

    /**
     * Return the number of bytes currently in the buffers.
     */
    protected int bytesBuffered() {
        int buffered = 0;

        Enumeration e = buffers.elements();
        while (e.hasMoreElements()) {
          buffered += ((BufferElement)e.nextElement()).remaining();
        }

        return buffered;
    }

    protected class BufferElement {
        public BufferElement( byte[] buffer, int offset, int length ) {
            this.buffer = buffer;
            this.offset = offset;
            this.length = length;
        }

        public int remaining() {
            return length;
        }

        /**
         * A partial write moves the window forward; for example, offset 0 and length 10 after
         * writing 4 become offset 4 and length 6.
         */
        public void advance(int bytes) {
          offset += bytes;
          length -= bytes;
        }

        public byte[] buffer;
        public int offset;
        public int length;
    }

}
