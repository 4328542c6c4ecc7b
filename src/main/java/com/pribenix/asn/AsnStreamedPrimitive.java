package com.pribenix.asn;

import com.pribenix.io.BufferingOutputSSLIO;
import com.pribenix.io.GeneratingStream;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.io.OutputSSLIOStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
   Asn streamed primitive object class. This is used in both encoding and decoding. 

   <h3>As an encoder</h3>
   Provide the input source.
*/   
public class AsnStreamedPrimitive extends AsnStructured {
    /**
     * Encoder-side source; must be set before iterateMembers or encodeContents is called.
     */
    private InputSSLIO inputSource = null;
    private OutputSSLIO outputSource = null;
    /**
     * Decoder-side sink for member bytes: wraps either dataBuf or the caller's output source.
     */
    private OutputSSLIO outputDest = null;
    private EncodableObjectFactory encFact = null;
    private EncodableObject primitive = null;
    private AsnTag memberTag = null;
    private AsnMember mInfo = null;
    private ByteArrayOutputStream dataBuf = null;

    private static final int STATE_START = 0;
    private static final int STATE_FINISH = 1;
    /* State for primitive-encoded values */
    private int primState = STATE_START;

   
    /**
       Return an iterator that gets buffers from the streams. 
     */
    protected com.pribenix.asn.AsnStructured.MembersIterator iterateMembers()
        throws AsnException
    {
        // Fail early rather than letting the iterator hit a null source on its first read.
        if (inputSource == null)
            throw new AsnException("Need input source to encode streamed primitive");
        
        return new StreamedMembersIterator();
    }
    
    /**
       @param tag The tag to use in the encoding
       @param memberTag The tag of the individual parts of the encoding
    */
    public AsnStreamedPrimitive(AsnTag tag, AsnTag memberTag, InputSSLIO source) {
        super(tag);
        setMemberTag(memberTag);
        inputSource = source;
    }


    /**
       @param tag The tag to use in the encoding
    */
    public AsnStreamedPrimitive(AsnTag tag, InputSSLIO source) {
        // With one tag given, the member tag is the same tag with the constructed bit cleared.
        this(tag, tag, source);
    }
    
    /** Constructor to be used by the decoder.
	@param tag The tag of the data encoder
    */
    public AsnStreamedPrimitive(AsnTag tag) {
        super(tag);
        setMemberTag(tag);
        // Decoded bytes are cached here only for this constructor, so getData works only in this
        // mode.
        dataBuf = new ByteArrayOutputStream();
        outputDest = new OutputSSLIOStream(dataBuf);
    }
    /** Constructor to be used by the decoder. Will return none of
	the raw data, only pass it to the output source
    */
    public AsnStreamedPrimitive(AsnTag tag, OutputSSLIO outputSource) {
	super(tag);
        setMemberTag(tag);
        this.outputSource = outputSource;
        // The buffering wrapper lets a partial write park bytes as pending instead of losing them.
        outputDest = new BufferingOutputSSLIO(outputSource);
    }
    
    private void setMemberTag(AsnTag mtag) {
        // A null member tag is left unset; getNextMember or finishDecodingMembers fills it in
        // later.
        if (mtag == null) return;
        // Default data is not constructed
        memberTag = new AsnTag(mtag);
        memberTag.setConstructed(false);
    }

    /**
       If the object was decoded, get the decoded contents.
       
       @return The decoded contents or <code>null</code> if no contents were cached (output destination passed to the constructor).
     */
    public byte[] getData() {
        // Null when an output source was supplied, since the bytes went to it instead.
        if (dataBuf == null) return null;
        return dataBuf.toByteArray();
    }

    public AsnTag getInnerTag() {
        return memberTag;
    }

    /** 
        Encode a chunk of the contents.
        @param ostr The stream we're encoding to
        @param buf  The buffer holding the chunk
        @param chunkStart The beginning of the chunk to encode
        @param chunkSize  The size of the chunk to encode
        @return The size of the encoded chunk
        @exception java.io.IOException
     */
    private long encodeChunk(OutputStream ostr, byte[] buf, int chunkStart, int chunkSize)
        throws IOException
    {
        // The header is built in a separate buffer so it can be written in one call ahead of the
        // chunk.
        ByteArrayOutputStream headerBuf = new ByteArrayOutputStream();
        AsnTag tag = new AsnTag(memberTag != null ? memberTag : defaultTag);
        tag.setConstructed(false);
        tag.encode(headerBuf);
        // Length is the chunk length only, e.g. a 300-byte chunk gets a length of 300.
        new AsnLen(chunkSize).encode(headerBuf, scheme);
        byte[] encodedHeader = headerBuf.toByteArray();
        ostr.write(encodedHeader, 0, encodedHeader.length);
        ostr.write(buf, chunkStart, chunkSize);
        // Returns content bytes only, not counting the tag and length header.
        return chunkSize;
    }

    /**
       Encode the contents from the input source into an output stream. 
     */
    long encodeContents(OutputStream ostr, int level)
        throws IOException
    {
        byte[] buf = new byte[1024];
        int nread = 1;
        long clPtr = 0;
        // Each read becomes its own primitive segment of at most 1024 bytes; a read of 0 or -1
        // ends the loop.
        while (nread > 0) {
            nread = inputSource.read(buf);
            if (nread > 0) {
                encodeChunk(ostr, buf, 0, nread);
                clPtr += nread;
            }
        }
        // Sum of content bytes from every chunk, e.g. reads of 1024 and 200 give 1224.
        return clPtr;
    }

    public long contentsLength(int level) {
        // FIXME - Should be implemented
        return -1L;
    }

    public void setInputSource(InputSSLIO inputSource) {
        this.inputSource = inputSource;
    }

    public InputSSLIO getInputSource() {
        return inputSource;
    }

    public String toString(int indentLevel) {
        return "Streamed primitive - no data available";
    }
    
    ////////////// Decoder-only parts //////////////////////////////
    /** 
        Called at the beginning of the member decoding loop. By now, the scheme
        is set. So set up the member info that we're gonna use. 
    */
    protected void startDecodingMembers()
        throws AsnException
    {
        super.startDecodingMembers();
        // Built here because the default tag and scheme are only settled once decoding starts.
        encFact = new EncodableObjectFactory(defaultTag);
        mInfo = new AsnMember(EncodableObject.class, "EncodableObject", false, encFact);
    }
    /**
        Return the member info regardless of what the member tag is.
     */
    protected AsnMember getNextMember(AsnTag memberTag)
        throws AsnException 
    {
        // The first member's tag becomes the member tag unless one was set earlier.
        if (this.memberTag == null) this.memberTag = memberTag;
        // Every segment must be primitive; nested constructed segments are rejected.
        if (this.memberTag.isConstructed())
            throw new AsnException("Constructed tags are not allowed inside constructed primitive encoding");
        // The same member info serves every segment, whatever its tag.
        return mInfo;
    }

    protected void handleNextMember(AsnMember member, AsnObject value)
        throws AsnException
    {
        try {
            byte[] buf = ((EncodableObject) value).getBuffer();
            if (buf != null && buf.length > 0) {
                int wrote = outputDest.write(buf);
                // A short write means the buffer took less than all the bytes, which is treated as
                // an error.
                if (wrote != buf.length)
                    throw new AsnException("Buffering error: not all data was buffered. Tried to write "
                                           + buf.length + " bytes, got " + wrote + " written");
                // Bytes left pending are reported to the read state so decoding can pause until
                // they drain.
                if (outputDest.hasPendingBytes())
                    readState.writeFailed(outputDest);
            }
        }
        catch (IOException ex) {
            throw new AsnException("IO error while piping the data to the application: " + ex.getMessage());
        }
    }
    
    protected void finishDecodingMembers()
        throws AsnException
    {
        encFact = null;
        mInfo = null;
        // Seal the output pipe
        if (outputSource != null && outputSource instanceof GeneratingStream) {
            try {
                ((GeneratingStream) outputSource).endWriting();
            }
            catch (IOException ex) {
                throw new AsnException(ex.getMessage());
            }
            if (outputSource.hasPendingBytes())
                readState.writeFailed(outputSource);
        }

        // With no segments seen, fall back to the outer tag marked primitive.
        if (memberTag == null) {
            memberTag = new AsnTag(defaultTag);
            memberTag.setConstructed(false);
        }
    }

    private static byte[] shrinkBuffer(byte[] buf, int cnt) {
        byte[] ret = new byte[cnt];
        System.arraycopy(buf, 0, ret, 0, cnt);
        return ret;
    }


    public void startDecodingData() 
        throws IOException, AsnException 
    {
        // A primitive-encoded value is decoded here as one block; a constructed one goes segment
        // by segment in the superclass.
        if (decodedTag.isConstructed()) super.startDecodingData();
        else {
            primState = STATE_START;
            primitive = new EncodableObject(decodedTag);
            primitive.startDecoding(in, decodedTag, decodedLen, readState, scheme, false, bufSize);
            // Decoded bytes go straight to the same destination the segments use.
            primitive.setOutputStream(outputDest);
        }
    }

    public int proceedWithDecodingData()
        throws AsnException, IOException
    {
        // Decoding of contents of constructed decoded tags are handled in the superclass
        if (decodedTag.isConstructed()) return super.proceedWithDecodingData();

           int consumed = 0;
        // The loop stops as soon as the read state says stop, so a call may return before the
        // value is done.
        while (readState.keepReading() && ! isOpDone()) {
            switch (primState) {
            case STATE_START:
                consumed += primitive.proceedWithDecoding();
                if (primitive.isOpDone()) {
                    primState = STATE_FINISH;
                }
                break;
            case STATE_FINISH:
                // Reached on a later pass, so finishing happens only after the primitive is fully
                // decoded.
                finishDecodingMembers();
                setDone();
                break;
            }
        }
        return consumed;
    }

    /**
       The encodable object class.
    */
    private class EncodableObject extends AsnPrimitive {
        byte[] buf;
        EncodableObject(AsnTag tag) {
            super(tag);
            // Clears the constructed bit on the tag object passed in.
            defaultTag.setConstructed(false);
        }
        
        EncodableObject(AsnTag tag, byte[] buf) {
            super(tag);
            // The iterator always supplies a buffer, so null here means misuse.
            if (buf == null) throw new IllegalStateException("Must have a valid buffer");
            this.buf = buf;
        }

        /**
           Try to push out the bytes we have. The buffer better be validated before.
        */
        long encodeContents(OutputStream out, int level)
            throws IOException, AsnException
        {
            if (buf == null) throw new AsnException("No data to encode");
            out.write(buf);
            return buf.length;
        }

        public byte[] getBuffer() {
            return buf;
        }

        public long contentsLength(int level) {
            return buf.length;
        }

        public String toString(int indentLevel) {
            return "Encodable Object, tag " + defaultTag.toString();
        }

        protected long decodeContents(InputStream is, AsnTag thisTag, AsnLen len, int level)
            throws IOException
        {
            long declared = len.length();
            // Indefinite or oversized lengths cannot fit a byte array and are rejected.
            if (declared < 0 || declared > Integer.MAX_VALUE)
                throw new IOException("Invalid primitive length: " + declared);
            int remaining = (int) declared;
            // Read buffer is capped at 1024 bytes, e.g. a 5000-byte value is read in at least five
            // reads.
            int chunkSize = Math.min(remaining, 1024);
            ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            while (remaining > 0) {
                int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
                // A zero or negative read before the declared length is reached means the input
                // was cut short.
                if (n <= 0)
                    throw new IOException("Unexpected end of data: " + remaining + " bytes missing");
                data.write(chunk, 0, n);
                remaining -= n;
            }
            buf = data.toByteArray();
            // The tag actually read replaces the default tag.
            defaultTag = thisTag;
            return buf.length;
        }
    } // EncodableObject

    /**
       Implementation of the streamed encoding.
    */
    protected class StreamedMembersIterator implements AsnStructured.MembersIterator {
        private byte[] nextBuffer = null;
        private boolean isOver = false;
        
        /**
         * Returns 1 when a buffer is ready, 2 at end of input, and 3 when reading must pause; a
         * ready buffer is kept until it is taken.
         */
        private int tryGetNextBuffer()
            throws AsnException, IOException
        {
            if (isOver) return 2;
            if (nextBuffer != null) return 1;
            if (! readState.keepReading()) return 3;
            int bs = getBufSize();
            nextBuffer = new byte[bs];
            int nread = -1;
            // -1 is taken as end of input, and later calls keep returning 2.
            if ((nread = inputSource.read(nextBuffer)) == -1) {
                isOver = true;
                return 2;
            }
            else if (nread == 0) {
                readState.readFailed();
                nextBuffer = null;
                return 3;
            }
            else {
                // Short reads are trimmed so each segment's length matches the bytes actually
                // read.
                if (nread < bs)
                    nextBuffer = shrinkBuffer(nextBuffer, nread);
            }
            return 1;
        }

        public int hasMoreElements() throws AsnException, IOException {
            return tryGetNextBuffer();
        }
        
        public AsnObject nextElement()
            throws AsnException, IOException
        {
            if (! readState.keepReading()) throw new IllegalStateException("Reads are forbidden at this point");
            // Normally follows hasMoreElements returning 1, so the buffer is already in hand.
            if (tryGetNextBuffer() != 1) throw new java.util.NoSuchElementException("Internal error: No more data to encode");
            EncodableObject ret = new EncodableObject(memberTag, nextBuffer);
            // Cleared so the next call reads fresh input rather than repeating this buffer.
            nextBuffer = null;
            return ret;
        }
    } // Streamed Members Iterator

    

    private class EncodableObjectFactory implements AsnObjectFactory {
        private AsnTag tag;
        EncodableObjectFactory(AsnTag t) {
            tag = t;
        }

        public AsnObject createObject() {
            return new EncodableObject(tag);
        }
    }

}
