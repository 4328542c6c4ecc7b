/*
 * Base class for ASN.1 values, offering two ways to encode and decode. The blocking path writes or
 * reads tag, length and contents in one call, with subclasses supplying contents through
 * encodeContents, decodeContents and contentsLength. The incremental path starts with
 * startEncoding or startDecoding and is then driven by repeated proceed() calls, guided by
 * nextEvent() and isDone(). The incremental path keeps its progress in the private state field,
 * the tag/length decoder and the shared AsnReadState. AsnReadState records when a read returned
 * nothing or a write left bytes pending. Only schemes 1 and 2 are accepted; scheme 2 is treated as
 * DER and may not use indefinite lengths.
 */
package com.pribenix.asn;

import com.pribenix.io.BufferingOutputSSLIO;
import com.pribenix.io.ConstraintInputSSLIO;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * the abstract base class for all ASN objects
 */

public abstract class AsnObject implements Serializable, Cloneable, Encodable {
    protected AsnTag defaultTag;

    /**
     * Read once at class load; when set, getClassString returns an empty prefix.
     */
    private static final boolean suppressClassName = SystemAccess.getSystemAccess()
            .getBoolean("pribenix.print.suppress.class.name");
    /**
     * When set, getClassString uses the fully qualified class name instead of the simple name.
     */
    private static final boolean showFullClass = SystemAccess.getSystemAccess()
            .getBoolean("pribenix.print.show.full.class");


    /**
     * Incremental decoding stages, in order: tag, then length, then value.
     */
    private static final int STATE_DEC_TAG = 1;
    private static final int STATE_DEC_LEN = 2;
    private static final int STATE_DEC_VAL = 3;

    /**
     * Results of nextEvent: nothing left to do, call proceed to read or work, or call proceed to
     * flush pending output.
     */
    public static final int EVENT_NONE  = 0;
    public static final int EVENT_READ  = 1;
    public static final int EVENT_WRITE = 2;

    /**
     * 0x4000 is 16384 bytes, the default upper bound returned by getBufSize(int).
     */
    public static final int DEFAULT_BUF_SIZE = 0x4000;

    protected AsnObject(AsnTag tag) { defaultTag = tag; }

    /**
     * Looks up the class name registered for the id and oid pair and instantiates it through its
     * no-argument constructor. An unknown pair raises OIdNotFoundException, and a failed
     * instantiation is wrapped in an AsnException that names the oid.
     */
    public static final AsnObject create(AsnObjectId oid, String id )
            throws AsnException {
        String s = AsnIdentifierMap.getClass( id, oid );
        if ( s == null )
            throw new OIdNotFoundException( oid, id );
        try {
            return (AsnObject)Creator.create( s, new Object[0]);
        } catch (CreatorException e) {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception20",new Object[] {e.toString(), oid}));
        }
    }
    /**
     * Creates the object and decodes a full tag-length-contents encoding from the stream into it.
     */
    public static final AsnObject create(AsnObjectId oid, String id, InputStream input, int scheme )
            throws IOException {
        AsnObject o = create( oid, id );
        o.decode( input, scheme );
        return o;
    }
    /**
     * For callers that have already read the tag and length: only the contents are decoded.
     */
    public static final AsnObject create(AsnObjectId oid, String id, AsnTag tag, AsnLen len, InputStream input, int scheme )
            throws IOException {
        AsnObject o = create( oid, id );
        o.decodeContents( input, tag, len, scheme );
        return o;
    }

    /**
     * Shared between an object and any objects started with the same state, so a stall anywhere
     * stops every loop using it. A zero-byte read clears the pending stream. A write that leaves
     * bytes buffered keeps that stream, so the next proceed() flushes it before doing new work.
     */
    protected class AsnReadState {
        private boolean keepReading = true;
        private OutputSSLIO lastFailedWrite = null;
        public void readFailed() { keepReading = false; lastFailedWrite = null; }
        public void writeFailed( OutputSSLIO io ) { keepReading = false; lastFailedWrite = io; }
        public boolean hasPendingBytes() { return lastFailedWrite != null; }
        public OutputSSLIO getStreamToFlush() { return lastFailedWrite; }
        /**
         * Called at the start of each proceed() so a stall from the previous call no longer stops
         * the loops.
         */
        public void resetState() { keepReading = true; }
        public void resetPending() { lastFailedWrite = null; }
        public boolean keepReading() { return keepReading; }
    }

    /**
     * Collects tag octets one at a time. If the low five bits of the first octet are not all ones,
     * the tag is a single octet (for example 0x30). Otherwise continuation octets follow until one
     * has the high bit clear, so 0x1f 0x81 0x00 takes three octets.
     */
    protected class AsnTagDecoder extends AsnDecoder {
        protected AsnTag tag = null;

        private boolean isFirstTagByte;
        private boolean isMultibyteTag;
        private int tagBytes;

        public AsnTagDecoder(InputSSLIO in) {
            super(in);
        }
        public void handleStart() {
            tag = null;
            tlState = STATE_DECODING;
            isFirstTagByte = true;
        }
        public void handleByte(int oneByte) throws AsnException, IOException {
            if (isFirstTagByte) {
                isFirstTagByte = false;
                if ((oneByte & 0x1f) != 0x1f)
                    tlState = STATE_DONE;
                tagBytes = 1;
            } else {
                // Reject tags with more than 10 continuation octets
                if (tagBytes > 10)
                    throw new AsnException("ASN tag too long");
                tagBytes ++;
                if ((oneByte & 0x80) == 0)
                    tlState = STATE_DONE;
            }
        }
        /**
         * Runs once all tag octets are buffered, parsing them into an AsnTag.
         */
        public void handleBufferReady() throws AsnException, IOException {
            tag = new AsnTag(new ByteArrayInputStream(buffer.toByteArray()));
        }
        public AsnTag getTag() { return tag; }
    }

    /**
     * Collects length octets one at a time. If the first octet has its high bit clear, it is the
     * whole length. Otherwise its low seven bits count the octets that follow, at most four. For
     * example, 0x82 0x01 0x00 sets lenBytes to 2 and finishes after three octets, while 0x80 gives
     * a count of zero and finishes at once.
     */
    protected class AsnLenDecoder extends AsnDecoder {
        protected AsnLen len = null;

        private boolean isFirstLenByte;
        private int lenBytes;

        public AsnLenDecoder(InputSSLIO in) {
            super(in);
        }
        public void handleStart() {
            len = null;
            tlState = STATE_DECODING;
            isFirstLenByte = true;
        }
        public void handleByte(int oneByte) throws AsnException, IOException {
            if (isFirstLenByte) {
                isFirstLenByte = false;
                if ((oneByte & 0x80) != 0) {
                    lenBytes = oneByte & 0x7f;
                    if (lenBytes > 4)
                        throw new AsnException ("Too many length bytes");
                }
                else
                    tlState = STATE_DONE;
            } else
                lenBytes--;
            // Also reached in the long form after each later octet, which counts lenBytes down to
            // zero.
            if (lenBytes == 0)
                tlState = STATE_DONE;
        }
        public void handleBufferReady() throws AsnException, IOException {
            len = new AsnLen(new ByteArrayInputStream(buffer.toByteArray()));
        }
        public AsnLen getLen() { return len; }
    }

    /**
     * Byte-at-a-time collector for the tag or length header. start() must be called before
     * proceed(), and proceed() is called until isDone() is true, at which point handleBufferReady
     * has built the result from the buffered octets.
     */
    protected abstract class AsnDecoder {
        protected static final int STATE_DECODING = 1;
        protected static final int STATE_DONE = 2;

        private InputSSLIO in;
        protected ByteArrayOutputStream buffer;
        protected int tlState;

        public AsnDecoder(InputSSLIO in) {
            this.in = in;
        }
        public void start() throws AsnException, IOException {
            buffer = new ByteArrayOutputStream();
            handleStart();
        }
        /**
         * Reads at most one byte per call and returns how many were consumed (0 or 1). Once done,
         * it returns 0 without reading.
         */
        public int proceed() throws AsnException, IOException {
            int numRead;
            if (tlState == STATE_DONE)
                return 0;
            byte[] b = new byte[1];
            numRead = in.read(b,0,b.length);
            switch (numRead) {
            // End of stream is an error unless the header was already complete.
            case -1:
                handleEOF();
                break;
            // A zero-byte read means no data is available yet; readFailed stops the outer decoding
            // loop until the next proceed().
            case 0:
                readState.readFailed();
                break;
            case 1:
                buffer.write(b);
                handleByte(b[0] & 0xFF);
                break;
            default:
                throw new AsnException("Bad result from Read");
            }
            if (tlState == STATE_DONE)
                handleBufferReady();
            return numRead > 0 ? numRead : 0;
        }
        protected abstract void handleStart() throws AsnException, IOException;
        protected abstract void handleByte(int oneByte) throws AsnException, IOException;
        protected abstract void handleBufferReady() throws AsnException, IOException;
        public boolean isDone() { return tlState == STATE_DONE; }
        public void handleEOF() throws AsnException {
            if (tlState != STATE_DONE)
                throw new AsnException(
                        "Unexpected EOF while decoding ASN tag and/or length");
        }
    }

    /**
     * return a printable descriptive string
     */
    public String toString() {
        // Depth 0 means the top level; subclasses use the depth for indentation.
        return toString(0);
    }

    abstract long encodeContents(OutputStream out,
            int encodingScheme) throws IOException;

    public AsnTag getTag() { return defaultTag; }

    /**
     * Overridable so a subclass can encode under a tag other than defaultTag; every encoding path
     * here gets its tag from this method.
     */
    protected AsnTag getTagForEncoding() throws AsnException {
        return defaultTag;
    }
 /**
  * Set by startEncoding, either to the caller's stream or to a BufferingOutputSSLIO around it.
  */
 protected OutputSSLIO out = null;
    /**
     * Set by startDecoding; when wrap is false, the caller's stream must already be a
     * ConstraintInputSSLIO because it is cast.
     */
    protected ConstraintInputSSLIO in = null;

    protected boolean isEncoding = false;
    protected boolean isDecoding = false;
    protected boolean isOperationDone = false;
    protected boolean isDataEncodingDone = false;
    protected int scheme;

    /**
     * True when the incremental encoding uses a negative, that is indefinite, length.
     */
    private boolean isIndef;
    /**
     * True only when this object wrote its own tag and length, so it also owns the closing
     * end-of-contents octets.
     */
    private boolean needEOC;

    protected static String lineSeparator;

    static {
            lineSeparator = StringUtils.NL;
    }


    /**
     * Shallow copy from Object.clone; fields that refer to other objects are shared with the copy.
     */
    public Object clone() {
        try {
        return super.clone();
        } catch (CloneNotSupportedException e) {
            // Impossible, since AsnObject IS cloneable.
            throw new Error (e.toString());
        }
    }
    /**
     * The file stream is closed in the finally block even when encoding throws.
     */
    public long encode(String filename, int scheme) throws IOException {
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(filename));
        try {
            return encode(os, scheme);
        } finally {
            os.close();
        }
    }
    /**
     * Rejects every scheme except 1 and 2; the message names CER for 3 and PER for anything else.
     * Constraints are checked through checkedEncode before any byte is written.
     */
    public long encode(OutputStream out, int scheme)
            throws IOException {
        if (scheme!=2 && scheme!=1)
            throw new AsnException (AsnLogFacility.getString("Asn_UnsuppScheme", new Object[] {((scheme==3) ? "CER" : "PER")}));
        return checkedEncode( out, getTagForEncoding(), scheme );
    }
    /**
     * An AsnException passes through unchanged; any other IOException is logged and rewrapped as
     * an AsnException carrying its message.
     */
    public byte[] encode(int scheme) throws AsnException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            encode(bos, scheme);
        } catch (AsnException ae) {
            throw ae;
        } catch( IOException e) {
    StaticLog.write(AsnLogFacility.getFacility(),2,e);
            throw new AsnException ( e.getMessage());
        }
        byte buf[] = bos.toByteArray();
        return buf;
    }

    /**
     * Constraints are checked before encoding, so an invalid value writes nothing.
     */
    long checkedEncode(OutputStream out, AsnTag tag, int scheme) throws IOException {
        checkConstraint();
        return encode(out,tag,scheme);
    }

    public long decode(String filename, int scheme) throws IOException {
        BufferedInputStream is=new BufferedInputStream(new FileInputStream(filename));
        try {
            return decode(is,scheme);
        } finally {
            is.close();
        }
    }
    /**
     * Reads the tag and compares it with defaultTag, unless there is no default tag or the object
     * is an AsnChoice. Returns the total octets consumed: tag, plus length, plus contents.
     */
    public long decode(InputStream in, int scheme) throws AsnException, IOException {
        if (scheme!=2 && scheme!=1)
            throw new AsnException (AsnLogFacility.getString("Asn_UnsuppScheme", new Object[]{(scheme==3) ? "CER" : "PER"}));
        AsnTag tag = new AsnTag(in);

        if (defaultTag != null && !tag.equals(defaultTag) && !(this instanceof AsnChoice))
            throw new AsnException(AsnLogFacility.getString("Asn_UnexpTag",
                 new Object[]{tag.toString(),defaultTag.toString(),getClass().getName()}));

        return tag.numRead() + checkedDecode(in, tag, scheme);
    }
    public long decode(byte[] input, int scheme) throws AsnException {
        ByteArrayInputStream is = new ByteArrayInputStream(input);
        try {
            return decode(is,scheme);
        } catch (AsnException ae) {
            throw ae;
        } catch( IOException e) {
    StaticLog.write(AsnLogFacility.getFacility(),2,e);
            throw new AsnException( e.getMessage());
        }


    }

    /**
     * Unlike encoding, constraints are checked only after the value has been decoded into the
     * object.
     */
    long checkedDecode(InputStream in, AsnTag tag, int scheme) throws IOException {
        long l = decode( in, tag, scheme );
        checkConstraint();
        return l;
    }

    long checkedDecodeContents(InputStream in, AsnTag tag, AsnLen len, int scheme) throws IOException {
        long l = decodeContents( in, tag, len, scheme );
        checkConstraint();
        return l;
    }

    public long encodedLength(int scheme) throws AsnException {
        return encodedLength( getTagForEncoding(), scheme );
    }
    protected void checkConstraint() throws AsnException {}

    /**
     * Returns -1 when the contents length is indefinite. Otherwise it returns tag size plus
     * length-field size plus contents: 5 content octets with a one-octet tag and one-octet length
     * give 7.
     */
    long encodedLength(AsnTag useTag, int scheme) throws AsnException {
        long l = contentsLength(scheme);
        if (l == -1)
            return -1; // Encoded length is indefinite;
        if (useTag==null)
            useTag = getTagForEncoding();
        return useTag.size(scheme) + new AsnLen(l).size(scheme) + l;
    }

    public abstract long contentsLength(int scheme) throws AsnException;

    /** Decodes the length and then the contents; the tag has already been read. */
    protected long decode(InputStream in, AsnTag tag, int scheme) throws IOException {
        AsnLen len = new AsnLen(in, scheme);
        return len.numRead() + decodeContents(in, tag, len, scheme);
    }
    /**
     * Writes the tag, the length and then the contents, and returns the octet count. A negative
     * contents length is written as the indefinite form, and under scheme 1 it is closed by two
     * zero octets.
     */
    protected long encode(OutputStream out, AsnTag tag, int scheme) throws IOException {
        long wc  = tag.encode ( out );
        long l = contentsLength(scheme);
        wc += (new AsnLen(l)).encode(out, scheme);
        wc += encodeContents( out, scheme);
        if (l < 0 && scheme==1 ) {
            out.write(0);
            out.write(0);
            wc+=2;
        }
        return wc;
    }

    abstract protected long decodeContents(InputStream in, AsnTag tag, AsnLen len,
                                         int scheme) throws IOException;


    /**
     * Rejects indefinite length under scheme 2 before any state changes. Passing null for state
     * creates a fresh AsnReadState; passing one shares it with the caller. With no len, encoding
     * starts by writing tag and length. With a len, the header is taken as already written, so
     * encoding goes straight to the data and no end-of-contents is written here.
     */
    protected void startEncoding(OutputSSLIO sslio, AsnLen len, int scheme, AsnReadState state, boolean wrap) throws IOException, AsnException {
        if (contentsLength(scheme)<0 && scheme==2)
            throw new AsnException("Cannot use indefinite length with DER!");
        if(wrap) out = new BufferingOutputSSLIO( sslio );
        else out = sslio;
        isEncoding = true;
        isDecoding = false;
        isOperationDone = false;
        isDataEncodingDone = false;
        this.scheme = scheme;

        if (state == null)
            readState = new AsnReadState();
        else
            readState = state;

        encodedLen = len;
        if (encodedLen == null)
            this.state = STATE_ENC_TL;
        else {
            isIndef = encodedLen.length() < 0;
            needEOC = false;
            this.state = STATE_ENC_DATA;
            startEncodingData();
        }
    }
    /**
     * Starts a top-level incremental encoding with its own header, a fresh read state and a
     * buffered stream.
     */
    public void startEncoding( OutputSSLIO sslio, int scheme) throws IOException, AsnException {
        startEncoding(sslio, null, scheme, null, true);
    }

    /**
     * Clamps a requested size to bufSize; with the default, a request of 20000 becomes 16384.
     */
    protected int getBufSize( int size ) {
        return size < bufSize ? size : bufSize;
    }
    protected int bufSize = DEFAULT_BUF_SIZE;
    public void setBufSize(int size) { bufSize = size; }
    public int getBufSize() { return bufSize; }

    /**
     * Chooses the starting stage from what the caller already has. With no tag, decoding starts at
     * the tag. With a tag but no length, it starts at the length. With both, it goes straight to
     * the value, with dataLeft taken from the length. bufSize is replaced by buffersize.
     */
    protected void startDecoding(InputSSLIO sslio, AsnTag tag, AsnLen len, AsnReadState state, int scheme, boolean wrap, int buffersize) throws AsnException, IOException  {
        if (wrap) {
            this.in = new ConstraintInputSSLIO( sslio );
        } else {
            this.in = (ConstraintInputSSLIO)sslio;
        }
        isEncoding = false;
        isDecoding = true;
        isOperationDone = false;
        this.scheme = scheme;
        this.decodedTag = tag;
        bufSize = buffersize;
        if (state == null)
            readState = new AsnReadState();
        else
            readState = state;

        if (tag == null) {
            tlDecoder = new AsnTagDecoder( in );
            tlDecoder.start();
            this.state = STATE_DEC_TAG;
        } else {
            tlDecoder = new AsnLenDecoder( in );
            tlDecoder.start();
            decodedTag = tag;
            if (len == null)
                this.state = STATE_DEC_LEN;
            else {
                decodedLen = len;
                dataLeft = (int)len.length();
                this.state = STATE_DEC_VAL;
                startDecodingData();
            }
        }

    }

    public void startDecoding(InputSSLIO sslio, int scheme) throws AsnException, IOException {
        startDecoding( sslio,null,null,null,scheme,true, DEFAULT_BUF_SIZE);
    }

    /**
     * Stays false while output is still pending, even after the operation has finished, so the
     * caller keeps calling proceed until the flush completes.
     */
    public boolean isDone() {
        if (readState.hasPendingBytes()) return false;
        return isOperationDone;
    }
    protected boolean isOpDone() {
        return isOperationDone;
    }
    protected void setDone() {
        isOperationDone = true;
    }

    protected boolean isDataEncodingDone() {
        return isDataEncodingDone;
    }
    protected void setDataEncodingDone() {
        isDataEncodingDone = true;
    }

    public int nextEvent() {
        if (isDone()) return EVENT_NONE;
        if(readState.hasPendingBytes()) return EVENT_WRITE;
        return EVENT_READ;
    }

    /**
     * Clears the stall flag, then flushes any stream left pending by an earlier write. If bytes
     * remain, it returns without new work so output stays in order. Only then does encoding or
     * decoding continue.
     */
    public void proceed() throws IOException, AsnException {
        if (readState!=null) readState.resetState();
        if(readState.hasPendingBytes()) {
            readState.getStreamToFlush().flush();
            if (readState.getStreamToFlush().hasPendingBytes()) {
                return;
            } else {
                readState.resetPending();
            }
        }
        // Do work
        if (isEncoding)
            proceedWithEncoding();
        else if (isDecoding)
            proceedWithDecoding();
    }

    /**
     * Loops until done or until a read or write stalls. A stalled write still advances the state,
     * because the bytes are already held by the output stream and flushed later.
     */
    protected void proceedWithEncoding() throws IOException, AsnException {
            while (!isDone() && readState.keepReading()) {
            switch (state) {
            case STATE_ENC_TL:
                // Tag and length go out in one array, so a partial write leaves them together in
                // the stream's buffer.
                long l = contentsLength(scheme);
                encodedLen = new AsnLen(l);
                isIndef = encodedLen.length() < 0;
                needEOC = true;
                AsnTag tag = getTagForEncoding();
                int size = tag.size(scheme);
                byte data[] = new byte[size + encodedLen.size(scheme)];
                tag.encode(data, 0, scheme);
                encodedLen.encode(data, size, scheme);
                tryWrite(data);
                state = STATE_ENC_DATA;
                startEncodingData();
                break;
            case STATE_ENC_DATA:
                proceedWithEncodingData();
                if (isDataEncodingDone())   // check to see if data processing complete
                    state = STATE_ENC_EOC;
                break;
            case STATE_ENC_EOC:
                // Only an indefinite-length object that wrote its own header closes itself with
                // two zero octets; a caller that supplied the length writes them itself.
                if (isIndef && needEOC) {
                    data = new byte[2];
                    data[0] = data[1] = 0;
                    tryWrite(data);
                }
                setDone();
            }
        }
    }
    /**
     * Hook called once before the first proceedWithEncodingData; the default does nothing.
     */
    protected void startEncodingData() throws IOException, AsnException {}
    /**
     * Must call setDataEncodingDone when the contents are complete, or the loop never reaches the
     * end-of-contents stage.
     */
    abstract protected void proceedWithEncodingData() throws IOException, AsnException;

    /**
     * Returns the octets consumed in this call across all stages. The value stage is left only
     * when the subclass calls setDone.
     */
    protected int proceedWithDecoding() throws IOException, AsnException {
            int total = 0;
            while (readState.keepReading() && !isOpDone()) {
            switch (state) {
            case STATE_DEC_TAG:
                total += tlDecoder.proceed();
                if (tlDecoder.isDone()) {
                    decodedTag = ((AsnTagDecoder)tlDecoder).getTag();
                    state = STATE_DEC_LEN;
                    tlDecoder = new AsnLenDecoder( in );
                    tlDecoder.start();
                }
                break;
            case STATE_DEC_LEN:
                total += tlDecoder.proceed();
                if (tlDecoder.isDone()) {
                    decodedLen = ((AsnLenDecoder)tlDecoder).getLen();
                    dataLeft = (int)decodedLen.length();
                    // Only constructed types may use the indefinite form, which shows up here as
                    // dataLeft -1.
                    if (!decodedTag.isConstructed() && dataLeft==-1)
                        throw new AsnException("Primitive types cannot have indefinite length");
                    state = STATE_DEC_VAL;
                    tlDecoder = null;
            startDecodingData();
                }
                break;
            case STATE_DEC_VAL:
                total += proceedWithDecodingData();
                break;
            }
        }
        return total;
    }
    protected void startDecodingData() throws IOException, AsnException {}
    abstract protected int proceedWithDecodingData() throws IOException, AsnException;

    /**
     * Empty or null data is skipped. The stream must accept every byte, buffering if needed, or an
     * IOException is thrown. If anything is still buffered afterwards, the stream is recorded so
     * proceed() flushes it first.
     */
    protected void tryWrite(byte[] data) throws IOException {
        if (data != null && data.length > 0) {
            if (out.write(data) != data.length)
                throw new IOException("Buffering problem: not all data was written");
            if (out.hasPendingBytes())
                readState.writeFailed( out );
        }
    }

    protected AsnReadState readState;

    public abstract String toString (int depth);

    protected AsnTag decodedTag;
    protected AsnLen decodedLen;
    /**
     * Holds a tag decoder, then a length decoder, then null once the value stage begins.
     */
    private AsnDecoder tlDecoder = null;
    protected int dataLeft;
    /**
     * Null until the length is known, either supplied to startEncoding or computed in the
     * tag-length stage.
     */
    protected AsnLen encodedLen;

    private static final int STATE_ENC_TL = 1;
    private static final int STATE_ENC_DATA = 2;
    private static final int STATE_ENC_EOC = 3;
    private int state;

    private String getClassName(boolean useFull) {
        String className = getClass().getName();
        if ( (!useFull))
            className = className.substring(className.lastIndexOf('.')+1);
        return className;
    }

    /**
     * Produces a prefix such as "(AsnObjectId) ", or the fully qualified name if so configured, or
     * an empty string when suppressed.
     */
    String getClassString() {
        return suppressClassName ? "" : "(" + getClassName(showFullClass) + ") ";
    }



    /**
     * Scheme 2 by default for encoding, while the one-argument decode defaults to scheme 1.
     */
    public long encode(OutputStream out) throws IOException {
        return encode( out, 2 );
    }
    public long decode(InputStream in) throws IOException {
        return decode( in, 1 );
    }

}
