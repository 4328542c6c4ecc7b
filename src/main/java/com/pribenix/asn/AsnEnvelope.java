/*
 * AsnEnvelope wraps one member object described by an AsnMember, which supplies the optional tag,
 * the member class and an optional constraint. The member is created from that description on
 * first decode, or supplied through setMember. When the description carries a tag that is
 * explicit, or the member class is a choice, the envelope acts as an explicit wrapper. In that
 * case the member's full encoding, with its own tag and length, forms the envelope's contents.
 * Otherwise the member's contents sit directly under the envelope's tag. Decoding works either in
 * one blocking pass through decodeContents or incrementally through startDecodingData followed by
 * repeated proceedWithDecodingData calls, which share the state, bytesLeftEOC and readState
 * fields.
 */
package com.pribenix.asn;

import com.pribenix.utils.CreatorException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AsnEnvelope extends AsnObject implements AsnMatchTag {
    /**
     * Stays null until decoding instantiates it from info or setMember assigns it; encoding
     * methods dereference it without a null check.
     */
    protected AsnObject member;
    protected AsnMember info;

    public AsnEnvelope(AsnMember member) {
        super(member.getTag());
        info = member;
    }

    public long decodeContents(InputStream in, AsnTag decodedTag, AsnLen decodedLen, int scheme) throws IOException {
        if (member == null) {
            try {
                member = info.instance();
            } catch (CreatorException ex) {
                throw new AsnException(AsnLogFacility.getString("Asn_Exception13", new Object[] {info.getMemberClass().getName(), ex.toString()}));
            }
        }

        long bytes;
        // This condition is the negation of isExplicitTag(): there is no tag, or the tag is
        // implicit and the member is not a choice.
        if (info.getTag() == null || (!info.getTag().isExplicit() && !AsnClass.isChoice(info.getMemberClass()))) {
            // Implicit case: the tag and length the caller already read belong to the member, so
            // they are passed straight through.
            bytes = member.checkedDecodeContents(in, decodedTag, decodedLen, scheme);
            defaultTag = member.getTag();
        } else {
            defaultTag = info.getTag();
            // Explicit case: the inner tag is read from the stream. A definite length must equal
            // the inner tag bytes plus the member bytes; otherwise two zero EOC octets are
            // consumed.
            bytes = AsnExplicit.decodeContents(member, in, decodedLen, scheme);
        }

        // The constraint is checked only after the bytes are consumed, so a rejected value still
        // leaves the stream advanced past it.
        AsnConstraint constraint = info.getConstraint();
        if (constraint != null) {
            constraint.check(member);
        }

        return bytes;
    }

    public void proceedWithEncodingData() throws IOException, AsnException {
        member.proceedWithEncoding();
        if (member.isDone()) {
            setDataEncodingDone();
        }
    }

    protected int proceedWithDecodingData() throws IOException, AsnException {
        int ret = 0;

        // Returns the bytes consumed in this call only, so a call may end with the member still
        // incomplete and resume later from the same state.
        while (this.readState.keepReading() && !isOpDone()) {
            int bytesRead;
            switch (this.state) {
                case STATE_DEC_MEMBER:
                    bytesRead = member.proceedWithDecoding();
                    if (bytesRead > 0) {
                        ret += bytesRead;
                    }

                    if (member.isOpDone()) {
                        // Only an explicit tag with a negative (indefinite) length is followed by
                        // EOC octets of its own; otherwise the envelope finishes with its member.
                        if (!this.isExplicitTag() || this.decodedLen.length() >= 0L) {
                            this.setDone();
                        } else {
                            this.bytesLeftEOC = 2;
                            this.state = STATE_DEC_EOC;
                        }
                    }
                    break;
                case STATE_DEC_EOC:
                    // The buffer is sized to the EOC octets still missing, so a short read resumes
                    // correctly: if the first read returns 1 byte, bytesLeftEOC drops from 2 to 1
                    // and the next pass asks for a single byte.
                    byte[] buf = new byte[this.bytesLeftEOC];
                    bytesRead = this.in.read(buf);
                    switch (bytesRead) {
                        case -1:
                            throw new AsnException("Unexpected EOF while decoding EOC tag");
                        case 0:
                            // No data is available yet; the failure is recorded on readState,
                            // which the loop condition consults.
                            this.readState.readFailed();
                            break;
                        default:
                            ret += bytesRead;

                            for (int i = 0; i < bytesRead; ++i) {
                                if (buf[i] != 0) {
                                    throw new AsnException("Unexpected value while reading EOC tag");
                                }
                            }

                            this.bytesLeftEOC -= bytesRead;
                    }

                    if (this.bytesLeftEOC == 0) {
                        this.setDone();
                    }
            }
        }

        return ret;
    }

    protected void startDecodingData() throws IOException, AsnException {
        if (member == null) {
            try {
                member = info.instance();
            } catch (CreatorException ex) {
                throw new AsnException(AsnLogFacility.getString("Asn_Exception13", new Object[] {info.getMemberClass().getName(), ex.toString()}));
            }
        }

        if (info.getTag() == null || (!info.getTag().isExplicit() && !AsnClass.isChoice(info.getMemberClass()))) {
            defaultTag = member.getTag();
        } else {
            defaultTag = info.getTag();
        }

        // An explicit member reads its own tag and length from the stream, so null is passed; an
        // implicit member reuses the envelope's decoded ones.
        if (isExplicitTag()) {
            member.startDecoding(in, null, null, readState, scheme, false, bufSize);
        }
        else
            member.startDecoding(in, decodedTag, decodedLen, readState, scheme, false, bufSize);

        // Set last so the first proceedWithDecodingData pass drives the member.
        state = STATE_DEC_MEMBER;
    }

    protected void startEncodingData() throws IOException, AsnException {
        AsnConstraint constraint = info.getConstraint();
        if (constraint != null) {
            constraint.check(member);
        }

        // An explicit member gets null instead of the envelope's encoded length, matching the null
        // tag and length used on the decoding side.
        member.startEncoding(out, isExplicitTag()?null:encodedLen, scheme, readState, false);
    }

    long encodeContents(OutputStream out, int scheme) throws IOException {

        AsnConstraint constraint = info.getConstraint();
        if (constraint != null) {
            constraint.check(member);
        }

        long result;
        // Explicit wrapping writes the member's complete tag-length-contents encoding, while the
        // implicit path writes only its contents. contentsLength mirrors the same split.
        if (isExplicitTag()) {
            result = member.encode(out, scheme);
        }
        else {
            result = member.encodeContents(out, scheme);
        }
        return result;
    }

    protected AsnTag getTagForEncoding() throws AsnException {
        AsnTag tag = info.getTag();
        AsnTag tag2 = member.getTagForEncoding();

        if (tag == null) {
            return tag2;
        }
        else {

            // The shared tag from info is cloned before setConstructed so the description itself
            // is not altered. An implicit tag over a primitive, non-choice member is returned
            // unchanged.
            if (tag2.isConstructed() || tag.isExplicit() || AsnClass.isChoice(info.getMemberClass())) {
                tag = (AsnTag) tag.clone();
                tag.setConstructed(true);
            }

            return tag;
        }
    }

    public long contentsLength(int scheme) throws AsnException {
        if (isExplicitTag()) {
            return member.encodedLength(scheme);
        }
        else
            return member.contentsLength(scheme);
    }

  protected boolean isExplicitTag() {
    AsnTag tag = info.getTag();
     // A choice under any tag is treated as explicit, because a choice has no tag of its own to
     // replace.
     if (tag != null && (tag.isExplicit() || AsnClass.isChoice(info.getMemberClass()))) {
         return true;
     }
     else
         return false;
  }

    /**
     * Tries, in order, the tag from info, then the member class's tag, then a fresh instance of
     * the member class if that class implements AsnMatchTag. A failed instantiation counts as no
     * match.
     */
    public boolean isTag(AsnTag tag) {
        if (info.getTag() != null) {
            return tag.equals(info.getTag());
        } else {
            AsnTag obj;
            if ((obj = AsnClass.getTag(info.getMemberClass())) != null) {
                return obj.equals(tag);
            } else {
                boolean b = AsnClass.isType(info.getMemberClass(), (matchTagClass == null?(matchTagClass = loadClass("com.pribenix.asn.AsnMatchTag")):matchTagClass));
                if (b) {
                    try {
                        return ((AsnMatchTag) info.instance()).isTag(tag);
                    } catch (CreatorException ignored) {
                        return false;
                    }
                } else
                    return false;
            }
        }
    }

    public AsnObject getMember() {
        return member;
    }

    public void setMember(AsnObject member) {
        // Accepts the object only if the member class allows any type or the object is an instance
        // of it, and it refreshes defaultTag the same way decoding does.
        if (!AsnClass.isAny(info.getMemberClass()) && !AsnClass.isInstance(info.getMemberClass(), member)) {
            throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception14", new Object[]{info.getMemberClass()}));
        } else {
            if (info.getTag() != null) {
                defaultTag = info.getTag();
            } else {
                defaultTag = member.getTag();
            }

            this.member = member;
        }
    }

    public String toString(int indentation) {
        return member.toString(indentation);
    }

    /**
     * Equality and hashCode depend only on the wrapped members; info is ignored, and a null member
     * on this side throws.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AsnEnvelope)) {
            return false;
        } else {
            return this.equals((AsnEnvelope) obj);
        }
    }

    public boolean equals(AsnEnvelope obj) {
        return member.equals(obj.member);
    }

    public int hashCode() {
        return member.hashCode();
    }

    public AsnMember getMemberInfo() {
        return info;
    }

    /**
     * Both info and member are cloned, so the copy shares neither with this envelope.
     */
    public Object clone() {
        AsnEnvelope result = (AsnEnvelope) super.clone();
        if (this.info != null) {
            result.info = (AsnMember) this.info.clone();
        }

        if (this.member != null) {
            result.member = (AsnObject) this.member.clone();
        }

        return result;
    }
    /**
     * Filled on first use in isTag and reused afterwards.
     */
    static Class matchTagClass;
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * This member stores the integer representing the current FSM
     * state.
     */
    protected int state;

    /**
     * This member integer represents the state in which the data of the
     * envelope (the member object) is getting decoded. Once the last
     * byte of data (not the last byte of envelope) has been read, the
     * fsm progresses to the next state.
     */
    protected static final int STATE_DEC_MEMBER = 0;

    /**
     * This integer represents the state in which the decoder is
     * decoding the end-of-contents (EOC) contents octets for entities
     * encoded in the indefinite length form.
     */
    protected static final int STATE_DEC_EOC = 1;

    /**
     * If the FSM is in this state, it means that the incoming data is
     * exhausted or the data has been completely written.
     */
    protected static final int STATE_DONE = 2;

    /**
     * This member holds the number of bytes remaining for decoding the
     * end-of-contents octets. This value is only used when decoding
     * optional EOC octets of messages encoded in the indefinite-length
     * form.
     */
    protected int bytesLeftEOC;
}
