package com.pribenix.asn;

import com.pribenix.utils.StreamUtils;
import com.pribenix.utils.SystemAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/// ****************************************************************************
/// Model
/// ****************************************************************************
/**
The AsnUTCTime is a type of AsnTime. This class wraps around the ASN UTCTime
and has additional functionality if needed. For example, any AsnUTCTime
instance will always use the "gmt" flag, making the datas translation easier
to understand, eg AsnUTCTime(); and new AsnUTCTime(Calendar) uses
the "GMT" flag.

@see Calendar
@see TimeZone
@see AsnTime
@see AsnPrimitive
@see AsnValue
@module ASN1
*/

public class AsnUTCTime extends AsnTime {
	// Variables ------------------------------------------------------------

	/** Controls century ambiguity. */
	private final static int CENTURY_PIVOT =
			SystemAccess.getSystemAccess().getInteger("pribenix.asn.utc_pivot", 50);

	/** Generate with TimeZone of GMT TimeZone default. */
	private boolean gmt = true;


	// Constructors ------------------------------------------------------------
	//--AsnUTCTime
	/**
	Construct an ASN AsnUTCTime Tag object. We create a default AsnUTCTime Tag with
	the default Calendar locale.
	*/
	public AsnUTCTime() {
		super(AsnTag.TagUTCTime);
		// UTCTime carries no fraction of a second, so milliseconds are cleared to keep equals
		// consistent after a round trip.
		calendar.set(Calendar.MILLISECOND, 0);
	}

	//--AsnUTCTime
	/**
	Construct an ASN AsnUTCTime Tag object from a copy of the given Calendar.

	@param c The calendar holding the time value.
	*/
	public AsnUTCTime(Calendar c) {
		super(AsnTag.TagUTCTime, c);
		calendar.set(Calendar.MILLISECOND, 0);
	}



	// Methods ------------------------------------------------------------

	//--AsnUTCTime
	/**
	Instance method. Decode the AsnUTCTime object instance contents. A UTCTime can
	have one of the following three formats with a specific encoding:
	<pre><code>
	time:=	YYMMDDhhmmssZ			; eg, 930703060528Z
	YYMMDDhhmmss+hhmm		; eg, 930703060528-0800
	YYMMDDhhmmss-hhmm		; eg, 930703060528+0500
	</code></pre>
	The seconds are optional. The insntance of this Java class expects the
	AsnUTCTime instance to be in this format.

	@return The number of bytes, of the input, consumed.
	*/
	protected long decodeContents(InputStream inputStream, AsnTag tag, AsnLen len, int indent) throws IOException {
		// GeneralizedTime and UTCTime are primitive encodings...
		if(len.length() == -1)
			throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
		// The valid range is 11 bytes (YYMMDDhhmmZ) to 17 bytes (YYMMDDhhmmss+hhmm).
		if(len.length() == 0)
			throw new AsnException(AsnLogFacility.getString("Asn_InvLen"));

		// check valid length of bytes
		if(len.length() < 11 || len.length() > 17)
			throw new AsnException(AsnLogFacility.getString("Asn_Exception56"));

		// Decode data into buffer
		byte [] buffer = new byte[(int)len.length()];
		// The buffer is read whole first, so the trailing length decides whether seconds are
		// present.
		StreamUtils.readFully(inputStream, buffer);

		int index = 0;
		// With the default pivot of 50, "49" becomes 2049 and "50" becomes 1950.
		int Year = 10 * Character.digit((char) buffer[index++], 10) + Character.digit((char) buffer[index++], 10);
		// YEAR, relative to the century pivot
		if(Year < CENTURY_PIVOT)   // if less than the pivot goes in the 2000's
			Year += 2000; // else
		else
			Year += 1900;

		// --MONTH
			// Java month is zero-based
		int month = 10 * Character.digit((char) buffer[index++], 10) + Character.digit((char) buffer[index++], 10) - 1;
		// --DAY
		int Day = 10 * Character.digit((char) buffer[index++], 10) + Character.digit((char) buffer[index++], 10);
		// --HOUR
		int hour = 10 * Character.digit((char) buffer[index++], 10) + Character.digit((char) buffer[index++], 10);
		// --MINUTE
		int Minute = 10 * Character.digit((char) buffer[index++], 10) + Character.digit((char) buffer[index++], 10);

		// --SECOND is optional,
		int Second = 0;
		// seconds are present if "ssZ" or "ss+hhmm" remains
		if((buffer.length - index == 3) || (buffer.length - index == 7))
			Second = 10 * Character.digit((char) buffer[index++], 10) + Character.digit((char) buffer[index++], 10);
		else
			bSecond = false;

		// TimeZone Information
		TimeZone timezone = getTimeZone(buffer, index);

		// setup the calendar object.
		if(timezone.getID().equals("UTC") || timezone.getID().equals("GMT"))
			gmt = true;

		// The fields are interpreted in the encoded zone, then the instant is re-expressed in the
		// default zone, so the stored time is a correct absolute moment.
		calendar.setTimeZone(timezone);
		calendar.set(Year, month, Day, hour, Minute, Second);
		calendar.set(Calendar.MILLISECOND, 0); // not used

		Date date = calendar.getTime();
		// Set back to java default TimeZone
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTime(date);

		return len.length();
	}

	//--AsnUTCTime
	/**
	Instance method. Encode the AsnUTCTime object instance contents. The AsnUTCTime
	format uses the following specifications:

	<pre><code>
	time:=	YYMMDDhhmmssZ			; eg, 930703060528Z
	YYMMDDhhmmss+hhmm		; eg, 930703060528-0800
	YYMMDDhhmmss-hhmm		; eg, 930703060528+0500
	</code></pre>
	The insntance of this Java class translates the insntance date/time information
	into this scheme.

	@param outs The output stream to encode the date and time data into.
	@return The number of bytes written to output stream.
	*/
	long encodeContents(OutputStream outs, int encoding) throws IOException	{
		// UTCTime...  just yymmddhhmm[ss] and a time zone
		Calendar c = (Calendar) calendar.clone();
		// When gmt is set, the same instant is shown in GMT, so the output always ends in 'Z'.
		// Since gmt is never cleared, the offset branch below is not reached through this class.
		if(gmt) {
			Date date = c.getTime();
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
			c.setTime(date);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// two-digit year
		int year = c.get(Calendar.YEAR) % 100;
		out.write((byte) Character.forDigit(year / 10, 10));
		out.write((byte) Character.forDigit(year % 10, 10));

		int month = c.get(Calendar.MONTH) + 1;
		out.write((byte) Character.forDigit(month / 10, 10));
		out.write((byte) Character.forDigit(month % 10, 10));

		int day = c.get(Calendar.DAY_OF_MONTH);
		out.write((byte) Character.forDigit(day / 10, 10));
		out.write((byte) Character.forDigit(day % 10, 10));

		int hour = c.get(Calendar.HOUR_OF_DAY);
		out.write((byte) Character.forDigit(hour / 10, 10));
		out.write((byte) Character.forDigit(hour % 10, 10));

		int min = c.get(Calendar.MINUTE);
		out.write((byte) Character.forDigit(min / 10, 10));
		out.write((byte) Character.forDigit(min % 10, 10));

		// seconds are optional
		if(bSecond) {
			int second = c.get(Calendar.SECOND);
			out.write((byte) Character.forDigit(second / 10, 10));
			out.write((byte) Character.forDigit(second % 10, 10));
		}

		// TimeZone Information..
		TimeZone tz = c.getTimeZone();
		if(tz.getID().equals("UTC") || tz.getID().equals("GMT")) {
			out.write(Z);
		} else {
			// The sign is inverted here and again by the PLUS/MINUS choice below. For GMT-8 the
			// offset is +28800000, which writes '-', then "08" and "00".
			int offset = -tz.getOffset(c.get(Calendar.ERA), c.get(Calendar.YEAR),
									   c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
									   c.get(Calendar.DAY_OF_WEEK),
									   c.get(Calendar.MILLISECOND));

			// Written as +HHMM
			boolean negative = offset < 0;
			if(negative) offset = -offset;
			int hr = (offset / 3600000);
			int mins = (offset - (hr * 60 * 60 * 1000)) / (60 * 1000);
			out.write(negative ? PLUS : MINUS);
			out.write((byte) Character.forDigit(hr / 10, 10));
			out.write((byte) Character.forDigit(hr % 10, 10));
			out.write((byte) Character.forDigit(mins / 10, 10));
			out.write((byte) Character.forDigit(mins % 10, 10));
		}

		byte [] buf = out.toByteArray();
		outs.write(buf, 0, buf.length);
		return buf.length;
	}
}
