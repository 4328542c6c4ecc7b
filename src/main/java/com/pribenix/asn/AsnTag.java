package com.pribenix.asn;

import com.pribenix.utils.Indent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
An AsnTag is a representation of an ASN type. For example, the most basic
ASN type is the INTEGER type. An INTEGER ASN item is represented as
<code>(Tag(0x02), Len(length), Value(value))</code>. The Tag for an INTEGER
object contains the actual type (<code>AsnTag.UNIVERSAL</code> and an internal
identification (<code>INTEGER = 0x02</code>.

<p><b>People writing the <code>AsnValue</code> constructors may want/need
to use this class directly.</b>

@see	AsnValue
@module	ASN1
*/

public class AsnTag implements	Serializable, Cloneable
{
	// Class Constants -----------------------------------------------------

	/** Part of a complete tag Tag mask, if all bits are set, then its a long Tag.*/
	public static final int TAG_MASK = 0x1F;
	/** Part of a complete tag class mask, AsnTag.UNIVERSAL,etc. */
	public static final int CLASS_MASK = 0xC0;
	/** Part of a complete tag form mask, set for constructed tags.*/
	public static final int FORM_MASK = 0x20;

	/** Form: Primitive.*/
	public static final int FORM_PRIMITIVE = 0x00;
	/** Form: Constructed.*/
	public static final int FORM_CONSTRUCTED = 0x20;

	/** Class: UNIVERSAL.*/
	public static final int UNIVERSAL = 0x00;
	/** Class: APPLICATION. */
	public static final int APPLICATION = 0x40;
	/** Class: Context. */
	public static final int CONTEXT = 0x80;
	/** Class: PRIVATE. */
	public static final int PRIVATE = 0xC0;

	/** Internal: EXTENDED_TAG, set on every long-tag byte but the last.*/
	public static final int EXTENDED_TAG = 0x80;


	// ASN1 Universal class found Classes.
	/** Universal Class Id: End Of Content (EOC). */
	public static final long EOC = 0x00L;
	/** Universal Class Id: Boolean. */
	public static final long BOOLEAN = 0x01L;
	/** Universal Class Id: INTEGER. */
	public static final long INTEGER = 0x02L;
	/** Universal Class Id: BitString. */
	public static final long BIT_STRING = 0x03L;
	/** Universal Class Id: OctetString. */
	public static final long OCTET_STRING = 0x04L;
	/** Universal Class Id: NULL. */
	public static final long NULL = 0x05L;
	/** Universal Class Id: Object Identifier (OID). */
	public static final long OBJECT_ID = 0x06L;
	/** Universal Class Id: Object Descriptor. */
	public static final long OBJECT_DESC = 0x07L;
	/** Universal Class Id: External. */
	public static final long EXTERNAL = 0x08L;
	/** Universal Class Id: Real. */
	public static final long REAL = 0x09L;
	/** Universal Class Id: Enumerated. */
	public static final long ENUMERATED = 0x0AL;
	/** Universal Class Id: Pdv, embedded pdv. */
	public static final long PDV = 0x0BL;
	/** Universal Class Id: UTF8 string type. */
	public static final long UTF8 = 0x0CL;
	/** Universal Class Id: Sequence, Sequence of. */
	public static final long SEQUENCE = 0x10L;
	/**
	 * SEQUENCE and SEQUENCE OF share the universal number 0x10, so TagSequence and TagSequenceOf
	 * are equal tags.
	 */
	public static final long SEQUENCE_OF = 0x10L;
	/** Universal Class Id: Set, Set of.*/
	public static final long SET = 0x11L;
	/**
	 * SET and SET OF share 0x11 in the same way.
	 */
	public static final long SET_OF = 0x11L;
	/** Universal Class Id: NumericString. */
	public static final long NUMERIC_STRING = 0x12L;
	/** Universal Class Id: Printable String (ASCII-128). */
	public static final long PRINTABLE_STRING = 0x13L;
	/** Universal Class Id: T61 String.*/
	public static final long T61_STRING = 0x14L;
	/** Universal Class Id: Video String.*/
	public static final long VIDEO_STRING = 0x15L;
	/** Universal Class Id: IA5 String.*/
	public static final long IA5_STRING = 0x16L;
	/** Universal Class Id: UTCTime. */
	public static final long UTC_TIME = 0x17L;
	/** Universal Class Id: Generalized Time. */
	public static final long GENERALIZED_TIME = 0x18L;
	/** Universal Class Id: Graphics String. */
	public static final long GRAPHIC_STRING = 0x19L;
	/** Universal Class Id: Visible string. */
	public static final long VISIBLE_STRING = 0x1AL;
	/** Universal Class Id: GeneralString. */
	public static final long GENERAL_STRING = 0x1BL;
	/** Universal Class Id: Universal String.*/
	public static final long UNIVERSAL_STRING = 0x1CL;
	/** Universal Class Id: BMP String.*/
	public static final long BMP_STRING = 0x1EL;


	/** Encodable tag. */
	public static AsnTag TagEOC = new AsnTag(UNIVERSAL, EOC, false);
	/**
	 * These shared tags are public and non-final, and setConstructed can change them, so mutating
	 * one affects every user of that default tag.
	 */
	public static AsnTag TagBoolean = new AsnTag(UNIVERSAL, BOOLEAN, false);
	public static AsnTag TagInteger = new AsnTag(UNIVERSAL, INTEGER, false);
	public static AsnTag TagBitString = new AsnTag(UNIVERSAL, BIT_STRING, false);
	public static AsnTag TagOctetString = new AsnTag(UNIVERSAL, OCTET_STRING, false);
	public static AsnTag TagNull = new AsnTag(UNIVERSAL, NULL, false);
	public static AsnTag TagObjectId = new AsnTag(UNIVERSAL, OBJECT_ID, false);
	public static AsnTag TagObjectDesc = new AsnTag(UNIVERSAL, OBJECT_DESC, false);
	public static AsnTag TagExternal = new AsnTag(UNIVERSAL, EXTERNAL, false);
	public static AsnTag TagReal = new AsnTag(UNIVERSAL, REAL, false);
	public static AsnTag TagEnumerated = new AsnTag(UNIVERSAL, ENUMERATED, false);
	public static AsnTag TagPdv = new AsnTag(UNIVERSAL, PDV, false);
	public static AsnTag TagUTF8 = new AsnTag(UNIVERSAL, UTF8, false);
	public static AsnTag TagSequence = new AsnTag(UNIVERSAL, SEQUENCE, false);
	public static AsnTag TagSequenceOf = new AsnTag(UNIVERSAL, SEQUENCE_OF, false);
	public static AsnTag TagSet = new AsnTag(UNIVERSAL, SET, false);
	public static AsnTag TagSetOf = new AsnTag(UNIVERSAL, SET_OF, false);
	public static AsnTag TagNumericString = new AsnTag(UNIVERSAL, NUMERIC_STRING, false);
	public static AsnTag TagPrintableString = new AsnTag(UNIVERSAL, PRINTABLE_STRING, false);
	public static AsnTag TagT61String = new AsnTag(UNIVERSAL, T61_STRING, false);
	public static AsnTag TagVideoString = new AsnTag(UNIVERSAL, VIDEO_STRING, false);
	public static AsnTag TagIA5String = new AsnTag(UNIVERSAL, IA5_STRING, false);
	public static AsnTag TagUTCTime = new AsnTag(UNIVERSAL, UTC_TIME, false);
	public static AsnTag TagGeneralizedTime = new AsnTag(UNIVERSAL, GENERALIZED_TIME, false);
	public static AsnTag TagGraphicString = new AsnTag(UNIVERSAL, GRAPHIC_STRING, false);
	public static AsnTag TagVisibleString = new AsnTag(UNIVERSAL, VISIBLE_STRING, false);
	public static AsnTag TagGeneralString = new AsnTag(UNIVERSAL, GENERAL_STRING, false);
	public static AsnTag TagUniversalString = new AsnTag(UNIVERSAL, UNIVERSAL_STRING, false);
	public static AsnTag TagBMPString = new AsnTag(UNIVERSAL, BMP_STRING, false);


	/**
	Strings representation of the tags.
	*/
	private static String [] tagString = {
		null,				// 0
		"Boolean ",			// 1
		"Integer ",			// 2
		"BitString ",		// 3
		"OctetString ",		// 4
		"Null",				// 5
		"Oid ",				// 6
		"ObjectDescriptor ",// 7
		"External ",		// 8
		"Real ",			// 9
		"Enumerated ",		// 10
		"Pdv ",				// 11
		"UTF8 ",			// 12
		null,				// 13
		null,				// 14
		null,				// 15
		"Sequence ",		// 16
		"Set ",				// 17
		"NumericString ",	// 18
		"PrintableString ",	// 19
		"T61String ",		// 20
		"VideoString ",		// 21
		"IA5String ",		// 22
		"UTCTime ",			// 23
		"GeneralizedTime ",	// 24
		"GraphicString ",	// 25
		"VisibleString ",	// 26
		"GeneralString ",	// 27
		"UniversalString ",	// 28
		null,				// 29
		"BMPString "		// 30
	};


	// Varibles ------------------------------------------------------------

	/**
		Tag class AsnTag.UNIVERSAL|PRIVATE|CONTEXT|APPLICATION. This variable
		is AsnTag masks.
	*/
	private int tagClass;

	/**
	 * Not part of equals, compare or hashCode, so a primitive and a constructed tag with the same
	 * class and number compare equal.
	 */
	private boolean constructed;
	/**
		Holds the value of a tag.
	*/
	private long tag;

	/**
		Is the AsnTag embedded explicitly.
	*/
	private boolean explicit;	// is tag encoded explicitly

	/**  Number of bytes the ASN Tag consumed, for decoding. */
	private int read = -1;	// only valid for tags decoded from a stream


	// Methods ------------------------------------------------------------
	//--AsnTag
	/**
	Construct a temporary indent for this class.
	*/
	private String indent(int level) {
		return Indent.indent(level);
	}


	// Constructors ------------------------------------------------------------
	//--AsnTag
	/**
	construct a AsnTag from a AsnTag. This constructor constructs a copy of
	the AsnTag.

	@param tag AsnTag to copy.
	*/
	public AsnTag(AsnTag tag) {
		this.tagClass = tag.tagClass;
		this.tag = tag.tag;
		this.explicit = tag.explicit;
		this.constructed = tag.constructed;
		this.read = tag.read;
	}

	//--AsnTag
	/**
	AsnTag object constructed with giving a class, and a Tag value.

	@param tagClass Tag class.
	@param tag The tag value.
	@param explicit whether the tag is encoded explicitly.
	*/
	public AsnTag(int tagClass, long tag, boolean explicit) {
		this.tagClass = tagClass;
		this.tag = tag;
		this.explicit = explicit;
	}

	//--AsnTag
	/**
	Context-specific AsnTag object constructed with giving a Tag value.

	@param tag The tag value.
	@param explicit whether the tag is encoded explicitly.
	*/
	public AsnTag(long tag, boolean explicit) {
		this(CONTEXT, tag, explicit);
	}

	//--AsnTag
	/**
	AsnTag object constructed read from an InputStream.

	@param ins the InputStream from which the AsnTag is to be read.
	@exception IOException if cannot create instance.
	*/
	public AsnTag(InputStream ins) throws IOException {
		// This is the limit on total tag bytes read, including the first byte. It is checked only
		// after the whole tag is read.
		final int MAXTAGBYTES = 10;

		int nextByte = ins.read();
		if(nextByte == -1)
			throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
		read = 1;

		// The first byte is split into class (bits 8-7), form (bit 6) and number (bits 5-1). For
		// example, 0x30 gives UNIVERSAL, constructed, tag 0x10.
		tagClass  = (int)(nextByte & CLASS_MASK);
		constructed = (nextByte & FORM_MASK) != 0;
		tag = nextByte & TAG_MASK;
		// A low-bit field of all ones (0x1F) means the number follows in base-128 bytes.
		if(tag != TAG_MASK)	return; // Tag encoded as a single byte

		// Multi-byte Tag encoding
		tag = 0;
		do {
			nextByte = ins.read();
			if(nextByte == -1)
				throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
			read++;

			// Each byte contributes 7 bits, most significant first. For example, 0x81 0x00 gives
			// (1<<7)|0 = 128.
			tag <<= 7;
			tag |= (nextByte & ~EXTENDED_TAG);
		} while((nextByte & EXTENDED_TAG) != 0);

		if(read > MAXTAGBYTES)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception51"));
	}

	//--AsnTag
	/**
	Method to determine the number of bytes read in decoding an AsnTag.

	@return number of bytes read to decode the AsnTag.
	*/
	int numRead() {
		return read;
	}

	//--AsnTag
	/**
	Set Tag as constructed tag.

	@param constructed Flag as TRUE if tag is constructed as FALSE otherwise.
	*/
	public void setConstructed(boolean constructed) {
		this.constructed = constructed;
	}

	//--AsnTag
	/**
	Return true iff this is a universal tag.

	@return true iff this is a universal tag.
	*/
	public boolean isUniversal() {
		return (tagClass & CLASS_MASK) == UNIVERSAL;
	}

	//--AsnTag
	/**
	Return true iff this is an application-defined tag.

	@return true iff this is an application-defined tag.
	*/
	public boolean isApplication() {
		return (tagClass & CLASS_MASK) == APPLICATION;
	}

	//--AsnTag
	/**
	Return true iff this is an context-sensitive tag.

	@return true if this is the case.
	*/
	public boolean isContextSpecific() {
		return (tagClass & CLASS_MASK) == CONTEXT;
	}

	//--AsnTag
	/**
	Return true iff this is an private tag.

	@return true iff this is an private tag.
	*/
	public boolean isPrivate() {
		return (tagClass & CLASS_MASK) == PRIVATE;
	}

	//--AsnTag
	/**
	Return true if this is a context specific tag with the given tag value.

	@param tag The tag value.
	@return true if this condition is satisfied.
	*/
	public boolean isContextSpecific(long tag) {
		if(!isContextSpecific())
			return false;
		return (this.tag == tag);
	}

	//--AsnTag
	/**
	Return true iff the tag is constructed tag type.

	@return true iff the tag is constructed tag type.
	*/
	public boolean isConstructed() {
		return constructed;
	}

	//--AsnTag
	/**
	Return true iff the tag is explicit tag type.

	@return true if the type is explicit, FALSE for implicit.
	*/
	public boolean isExplicit() {
		return explicit;
	}

	//--AsnTag
	/**
	Return true if this is a primitive type with the given tag value.

	@param tag The tag value.
	@return true if the given Tag is primitive type.
	*/
	public boolean isPrimitive(long tag) {
		if(!isUniversal())
			return false;
		return (tag == this.tag);
	}

	//--AsnTag
	/**
	Return the size required to encode the AsnTag.

	@return the size required to encode the AsnTag.
	*/
	public int size(int encoding) {
		// Numbers below tagString.length (31) take the single-byte form. The 0x1F value itself is
		// at the cutoff, so it takes the long form.
		if(this.tag < tagString.length) return 1;

		int tagByteCount = 8;
		// This finds the highest non-zero 7-bit group. For tag 200, the group at index 1 is 1, so
		// the count is 1 and the size is 3: the lead byte plus two number bytes.
		while(((int)(this.tag >> ((tagByteCount * 7))) == 0) && (--tagByteCount > 0)) {}
		return(tagByteCount + 2);
	}

	/**
	Encode the AsnTag onto an OutputStream.
	@return the number of bytes written.
	@exception If an IOException is encountered it passes it up the call chain.
	*/
	public long encode(OutputStream outs) throws IOException {
		if(this.tag < tagString.length) {	// single-byte
			// The tag number is ORed into the low 5 bits after the class and form bits.
			outs.write((byte)(tagClass | (constructed ? FORM_CONSTRUCTED : 0) | this.tag));
			return 1;
		}

		// multi-byte...
		outs.write((byte)(tagClass | (constructed ? FORM_CONSTRUCTED : 0) | TAG_MASK));

		int tagByteCount = 8;
		// This loop stops at >= 0, unlike size(). For non-zero tags, both exit at the index of the
		// top group.
		while(((int)(this.tag >> ((tagByteCount * 7)))== 0) &&(--tagByteCount >= 0)) {}
		int ret = tagByteCount + 2;
		for(; tagByteCount > 0; tagByteCount--) {  /* high order non-terminator bytes */
			// Every number byte except the last has EXTENDED_TAG set. The cast to byte keeps only
			// the low 8 bits of each shifted group.
			outs.write((byte)(((this.tag >> ((tagByteCount * 7))) | EXTENDED_TAG)));
		}
			// The last byte has the high bit cleared, which marks the end of the tag.
			outs.write((byte)(((this.tag >> ((tagByteCount *7)))& ~EXTENDED_TAG)));
		// The count includes the leading class/form byte.
		return ret;
	}

	/**
	Encode an AsnTag into a byte array at the given offset.
	@exception If an AsnException is encountered it passes it up the call chain.
	*/
	public void encode(byte [] buf, int offset, int encoding) throws AsnException
	{
		// Each write is bounds-checked, so a short buffer raises an AsnException rather than
		// ArrayIndexOutOfBounds.
		if(offset >= buf.length)
			throw new AsnException(AsnLogFacility.getString("Asn_SmallBuffer"));

		if(this.tag < tagString.length) {	// single-byte
			buf[offset] = (byte)(this.tagClass | (constructed ? FORM_CONSTRUCTED : 0) | this.tag);
			return;
		}

		// multi-byte...
		buf[offset++] = (byte)(this.tagClass | (constructed ? FORM_CONSTRUCTED : 0) | TAG_MASK);

		int tagByteCount = 8;
		while(((int)(this.tag >> ((tagByteCount * 7)))== 0) && (--tagByteCount >= 0)) { /*void*/ }
		for(; tagByteCount > 0; tagByteCount--) {
			if(offset >= buf.length)
				throw new AsnException(AsnLogFacility.getString("Asn_SmallBuffer"));
			buf[offset++] = (byte)(((long)(this.tag >> (tagByteCount * 7)))|(long)EXTENDED_TAG);
		}
		if(offset >= buf.length)
			throw new AsnException(AsnLogFacility.getString("Asn_SmallBuffer"));
		// The last byte is the tag with bit 8 masked off, which equals its low 7-bit group.
		buf[offset++] = (byte)(((long)(this.tag & ~((long)EXTENDED_TAG))));
	}

	//--AsnTag
	/**
	Returns a string form of the AsnTag, indented by the specified amount.

	@param level  Level of indentation.
	@return String representation of this object.
	*/
	public String toString(int level) {
		String s = indent(level);

		if((tagClass & CLASS_MASK) != UNIVERSAL) {
			switch(tagClass & CLASS_MASK) {
			case APPLICATION: s +="[Application ";break;
			case PRIVATE:     s +="[Private ";break;
			// Context-specific tags print as just "[n] ".
			default:s +="[";break;
			}
			s += tag + "] ";
			return s;
		}

		// universal tag, having a name...
		if(tag < tagString.length && tagString[(int)tag] != null) {
			s += tagString[(int)tag];
			return s;
		}

		// unrecognized universal tag...
		s += "Unrecognized tag [" + tag + "] ";
		return s;
	}

	//--AsnTag
	/**
	toString AsnTag method, calls the other toString to return a String
	representation of this AsnTag.

	@return String representation of this AsnTag object.
	*/
	public String toString() {
		return toString(0);
	}

	//--AsnTag
	/**
	Instance method. In general, an object will need an equals method.

	@see Object
	@return True if the Object is equal to this object.
	*/
	public boolean equals(Object o) {
		if(!(o instanceof AsnTag)) return false;
		return equals((AsnTag)o);
	}

	//--AsnTag
	/**
	Instance method. In general, an object will need an equals method.

	@see AsnTag
	@return True if the AsnTag is equal to this AsnTag object.
	*/
	public boolean equals(AsnTag tag) {
		// Constructed, explicit and read are ignored, so only class and number decide equality.
		if(tag == null || tagClass != tag.tagClass)
			return false;
		return( this.tag == tag.tag);
	}

	//--AsnTag
	/**
	Instance method. In general, an object will need an hash method.

	@see Object
	*/
	public int hashCode() {
		// Only the number is hashed, so tags of different classes with the same number collide.
		// This stays consistent with equals.
		return (int)tag;
	}

	//--AsnTag
	/**
	Return the tag value.
	*/
	public long getValue() {
		return tag;
	}

	//--AsnTag
	/**
	Comparitor method. Orders by tag class, then by tag value.

	@param rval Right value AsnTag to compare.
	@return <0 if this is less than val, 0 if this and val are equal, or
					>0 if this is greater than val.
	*/
	public int compare(AsnTag rval) {
		// Class is compared first. tagClass values are masks, so UNIVERSAL < APPLICATION < CONTEXT
		// < PRIVATE.
		if(tagClass != rval.tagClass)

			return (tagClass - rval.tagClass) < 0 ? -1 : 1;

		if(tag != rval.tag)
			return (this.tag - rval.tag) < 0 ? -1 : 1;

		return 0;
	}

	//--AsnTag
	/**
	AsnTag clone method.

	@see AsnTag
	@return A copy of this AsnTag.
	*/
	public Object clone() {
		try{
			return super.clone();
		} catch(CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
	}
}
