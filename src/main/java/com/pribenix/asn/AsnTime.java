package com.pribenix.asn;

import com.pribenix.utils.StaticLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/// ****************************************************************************
/// Model base
/// ****************************************************************************
/**
AsnTime objects are designed to hold a Time object. The Time instance supports
the ASN specification of data, and provides additional functionality. The
Time object uses the Java specification of time and dates to base the
basic information about the time and date, and then supports translating that
object to conform to the specification specifications of Time and
datas.

@see AsnPrimitive
@see AsnUTCTime
@module ASN1
*/
public abstract class AsnTime extends AsnPrimitive {
	// Constants ------------------------------------------------------------
	protected static final byte PLUS = '+';
	protected static final byte MINUS = '-';
	protected static final byte Z = 'Z';
	protected static final byte DOT = '.';
	protected static final byte COMMA = ',';


	// Variables ------------------------------------------------------------
	/** Contains all (if any) Time or date information used in ASN object. */
	protected Calendar calendar;
	/** Has second information to display, otherwise ignored. */
	protected boolean bSecond = true;
	/** Has milli second information to display, otherwise ignored.*/
	protected boolean bMilliSecond = true;


	// Constructors ------------------------------------------------------------
	//--AsnTime
	/**
	Protected constructor. Construct the Calendar instance reference contained
	in the ASN Time object.
	*/
	AsnTime(AsnTag defaultTag) {
		super(defaultTag);
		calendar = Calendar.getInstance();
	}
		/**
	Protected constructor. Set a copy of the given Calendar as the value of
	the ASN Time object.
	*/
	AsnTime(AsnTag defaultTag, Calendar calendar) {
		super(defaultTag);
		setValue(calendar);
	}


	// Methods ------------------------------------------------------------
	//--AsnTime
	/**
	Get the TimeZone, called by decodeContents, from either a "Z" or a
	"+/-HHMM" suffix.

	@param buffer Array of data bytes to read TimeZone from.
	@param i index in buffer to find TimeZone information.
	@return GMT, or a new proprietary <code>java.util.TimeZone</code> object.
	@exception AsnException Unrecoverable format of TimeZone information at the
								specified index.
	*/
	TimeZone getTimeZone(byte [] buffer, int i) throws java.io.IOException	{
		// A lone final byte must be 'Z'. Otherwise exactly the 5 bytes "+HHMM" must remain.
		if(buffer.length - 1 == i) {
			// default GMT TimeZone
			if(buffer[i] == Z)
				return(TimeZone.getTimeZone("GMT"));
			throw new AsnException(AsnLogFacility.getString("Asn_Exception52"));
		}

		/// ASN Time format is "+/-HHMM"
		if(buffer.length - i != 5)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception53"));

		// Its is a proprietary TimeZone offset; negative only for a MINUS sign.
		int offset = 0;
		// Any byte other than '-' is treated as positive, so the sign byte is not validated as
		// '+'.
		boolean direction = buffer[i++] != MINUS;
		// A non-digit gives -1 from Character.digit, so the hour can be negative. The range check
		// below catches some of these cases but not all.
		offset = Character.digit((char) buffer[i++], 10) * 10 + Character.digit((char) buffer[i++], 10);
		if(!(offset >= -12 && offset <= 12))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception54"));

		// MINUTE TIMEZONE OFFSET
		int Minute = Character.digit((char) buffer[i++], 10) * 10 + Character.digit((char) buffer[i++], 10);
		if(Minute > 59)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception55"));
		// For example, "+0530" gives 5*3600000 + 30*60000 = 19800000 ms.
		offset = (offset * 60 * 60 * 1000) + (Minute * 60 * 1000);
		if(direction == false)	offset = -offset;

		return new SimpleTimeZone(offset, "Proprietary TimeZone");
	}

	/**
	Compute the number of octets required to encode the object Value's
	(pre-TLV) contents.

	@return Length of the object Value's contents.
	@exception May occur in encoding the object Value, passed up the call
					chain.
	*/
	public long contentsLength(int encoding) throws AsnException	{
		try	{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The length is found by encoding into a scratch buffer, so it always matches what
			// encodeContents writes.
			encodeContents(out, encoding);
			return out.toByteArray().length;
		} catch(AsnException e)	{
			throw e;
		} catch(IOException e)	{
			StaticLog.write(AsnLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
		}
	}

	//--AsnTime
	/**
	Object accessor, instance method. The actual instance Value reference.

	@return The Calendar instance reference.
	@see Calendar
	*/
	public Calendar getValue() {
		return calendar;
	}

	//--AsnTime
	/**
	Object accessor, instance method. Set the instance Value reference.

	@param c The calendar instance to set as internal Value reference.
	*/
	public void setValue(Calendar c) {
		// The value is stored as a copy, so later changes to the caller's Calendar have no effect.
		// getValue, however, returns the internal reference.
		calendar = (Calendar) c.clone();
	}

	//--AsnTime
	/**
	Object  equals instance method.

	@return True if the  object is equal to this AsnTime object, otherwise
	false.
	*/
	public boolean equals(Object o) {
		return(o instanceof AsnTime) ? equals((AsnTime) o) : false;
	}

	/**
	Object  equals method.
	*/
	public boolean equals(AsnTime o) {
		// Equality compares the instant only, so the same moment in different zones compares
		// equal. hashCode likewise uses the instant only.
		return calendar.getTime().equals(o.calendar.getTime());
	}

	//--AsnTime
	/**
	Object  hashCode instance method.

	@return The hash code of the instant held by the Calendar value.
	*/
	public int hashCode() {
		return calendar.getTime().hashCode();
	}

	//--AsnTime
	/**
	Object string representation instance method.

	@return  object String representation.
	*/
	public String toString(int indent) {
		String s = defaultTag.toString(indent);
		s += ("(" + calendar.getTime() + ")");
		return s;
	}

	//--AsnTime
	/**
	Object clone instance method, with a deep copy of the Value Calendar
	instance.

	@return A copy of this AsnTime instance.
	*/
	public Object clone() {
		AsnTime ret = (AsnTime) super.clone();
		ret.calendar = (Calendar) calendar.clone();
		return ret;
	}
}
