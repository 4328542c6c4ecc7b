package com.pribenix.asn;

import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AsnGeneralizedTime
        extends AsnTime {
    /**
     * Creates (with subtypes) zero-initialized instant.
     */
    public AsnGeneralizedTime() {
        super(AsnTag.TagGeneralizedTime);
    }

    /**
     * Creates (with subtypes) an instant with the given time and time
     * zone.
     *
     * @param calendar The time representation
     */
    public AsnGeneralizedTime(Calendar calendar) {
        super(AsnTag.TagGeneralizedTime, calendar);
    }

    // Decoding of contents octets
    protected long decodeContents(InputStream in, AsnTag tag, AsnLen len,
                                  int scheme)
            throws IOException {
        if (len.length() == -1)
        // primitive cannot have indefinite length
        {
            throw new AsnException(AsnLogFacility.getString("Asn_PrimCantUseIndef"));
        }
        // YYYYMMDDHHMMSS takes 14 octets; anything shorter would overrun the fixed field reads
        // below.
        if (len.length() < 14L)
        // time string less than 14 octets
        {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception53"));
        }

        // Read in time string
        // All of its characters are in range 0x20-0x7E of the ASCII character set
        byte[] time = readContents(in, len.length());

        int index = 0;

        // Extract year month day hour minute second field
        int year = 1000 * Character.digit((char) time[index++], 10);
        year += 100 * Character.digit((char) time[index++], 10);
        year += 10 * Character.digit((char) time[index++], 10);
        year += Character.digit((char) time[index++], 10);
        int month = 10 * Character.digit((char) time[index++], 10);
        month += Character.digit((char) time[index++], 10);
        // Calendar months start at 0, so "01" becomes 0.
        month--;
        int day = 10 * Character.digit((char) time[index++], 10);
        day += Character.digit((char) time[index++], 10);
        int hour = 10 * Character.digit((char) time[index++], 10);
        hour += Character.digit((char) time[index++], 10);
        int minute = 10 * Character.digit((char) time[index++], 10);
        minute += Character.digit((char) time[index++], 10);
        int second = 10 * Character.digit((char) time[index++], 10);
        second += Character.digit((char) time[index++], 10);

        // Now deal with the optional milliseconds field
        int millisecond = 0;
        // Fraction digits after '.' or ','; only the first three are kept. For example, ".5" gives
        // 500 ms and ".1234" gives 123 ms.
        if (index < time.length &&
                (time[index] == '.' || time[index] == ',')) {
            index++;
            if (index < time.length && Character.isDigit((char) time[index])) {
                millisecond += (time[index++] - '0') * 100;
            }
            if (index < time.length && Character.isDigit((char) time[index])) {
                millisecond += (time[index++] - '0') * 10;
            }
            if (index < time.length && Character.isDigit((char) time[index])) {
                millisecond += time[index++] - '0';
            }

            // Ignore the rest of the characters
            while (index < time.length && Character.isDigit((char) time[index])) {
                index++;
            }

            // Flag that this encoding uses milliseconds
            bMilliSecond = true;
        } else {
            // Flag that this encoding does not use milliseconds
            bMilliSecond = false;
        }

        // Extract time zone of remainder of time
        TimeZone timeZone;

        // The encoding of time specifies time zone
        if (index < time.length) {
            timeZone = getTimeZone(time, index);
        }
        // The time zone is local time
        else {
            // With no suffix the value is read as local time of this JVM.
            timeZone = TimeZone.getDefault();
        }

        // Actual date on which this UTC time sets
        Date d;

        // Schemes 2 and 3 accept only UTC; the time zone is checked before the calendar is set.
        if (scheme == 2 || scheme == 3) {
        /* End the procedure when DER or CER is adopted and time zone is not UTC*/
            if (!timeZone.getID().equals("UTC") &&
                    !timeZone.getID().equals("GMT")) {
                throw new AsnException(AsnLogFacility.getString("Asn_Exception16"));
            }
        }
        // Analysis from the year value to the minute value is here
        // Set the internal Calendar instance with the time zone
        calendar.setTimeZone(timeZone);

        // Set the internal Calendar instance to the time
        calendar.set(year, month, day, hour, minute, second);

        // Set the millisecond field to the number of milliseconds
        calendar.set(Calendar.MILLISECOND, millisecond);

        // Remember time for later
        d = calendar.getTime();


        // Set the internal Calendar instance back to the local time zone
        calendar.setTimeZone(TimeZone.getDefault());

        // Restore the remembered time
        calendar.setTime(d);

        // The number of bytes read equals the length of the stream
        return len.length();
    }


    // Reads the given number of contents octets, growing the buffer as data arrives
    private static byte[] readContents(InputStream in, long length)
            throws IOException {
        // The contents are returned in one byte array, so lengths beyond the int range are
        // rejected.
        if (length > Integer.MAX_VALUE) {
            throw new AsnException(AsnLogFacility.getString("Asn_Exception53"));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        long remaining = length;
        while (remaining > 0L) {
            // Reads no more than what is left, so the bytes after this value stay in the stream.
            int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (n == -1) {
                throw new AsnException(AsnLogFacility.getString("Asn_PrematureEOF"));
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    // Encodes the contents of this value and write it to the given stream
    long encodeContents(OutputStream out, int scheme) throws IOException {
        // A clone is used so that the zone change for schemes 2 and 3 does not alter this object's
        // calendar.
        Calendar calendar2 = (Calendar) this.calendar.clone();
        Date d;

        // Set the local to UTC if DER or CER is adopted and processing may go on
        if (scheme == 2 || scheme == 3) {
            d = calendar2.getTime();
            calendar2.setTimeZone(TimeZone.getTimeZone("GMT"));
            calendar2.setTime(d);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Write 4 digit year
        bytes.write(String.valueOf(calendar2.get(Calendar.YEAR)).getBytes("ISO_8859-1"));

        // Write 2 digit month
        int i = calendar2.get(Calendar.MONTH) + 1;
        bytes.write((byte) Character.forDigit(i / 10, 10));
        bytes.write((byte) Character.forDigit(i % 10, 10));

        // Write 2 digit day
        i = calendar2.get(Calendar.DAY_OF_MONTH);
        bytes.write((byte) Character.forDigit(i / 10, 10));
        bytes.write((byte) Character.forDigit(i % 10, 10));

        // Write two digit hour
        i = calendar2.get(Calendar.HOUR_OF_DAY);
        bytes.write((byte) Character.forDigit(i / 10, 10));
        bytes.write((byte) Character.forDigit(i % 10, 10));

        // Write two digit minute
        i = calendar2.get(Calendar.MINUTE);
        bytes.write((byte) Character.forDigit(i / 10, 10));
        bytes.write((byte) Character.forDigit(i % 10, 10));

        // Write two digit second
        i = calendar2.get(Calendar.SECOND);
        bytes.write((byte) Character.forDigit(i / 10, 10));
        bytes.write((byte) Character.forDigit(i % 10, 10));

        // Write milliseconds, if desired
        if (bMilliSecond && calendar2.get(Calendar.MILLISECOND) != 0) {
            // Write decimal point
            bytes.write('.');

            // Write three digit millisecond
            i = calendar2.get(Calendar.MILLISECOND);
            bytes.write(0x30 + (i / 100));
            i %= 100;
            // A middle zero followed by a non-zero digit is also skipped: 105 ms is written as
            // ".15".
            if (i > 0) {
                bytes.write(0x30 + (i / 10));
            }
            i %= 10;
            if (i > 0) {
                bytes.write(0x30 + i);
            }
        }

        // Write 'Z' if local time is UTC
        TimeZone timeZone = calendar2.getTimeZone();
        if (timeZone.getID().equals("UTC") ||
                timeZone.getID().equals("GMT")) {
            bytes.write('Z');
        } else {
            // calculate the time difference from UTC
            int offset = -timeZone.getOffset(calendar2.getTimeInMillis());

            // Set incremental flag
            boolean plus = offset < 0;

            // Calculate the offset for the hour
            if (plus) offset = -offset;
            int hour = offset / (60 * 60 * 1000);
            offset -= hour * 60 * 60 * 1000;

            // Calculate the offset for the minutes
            int minute = offset / (60 * 1000);
            offset -= minute * 60 * 1000;

            // Write '+' or '-' indicating the direction of the time difference
            bytes.write(plus ? '+' : '-');

            // Encode the hour
            bytes.write((byte) Character.forDigit(hour / 10, 10));
            bytes.write((byte) Character.forDigit(hour % 10, 10));

            // Encode the minutes
            bytes.write((byte) Character.forDigit(minute / 10, 10));
            bytes.write((byte) Character.forDigit(minute % 10, 10));
        }

        // Write everything out
        byte[] enc = bytes.toByteArray();
        out.write(enc, 0, enc.length);

        // Return the number of bytes written
        return enc.length;
    }
}
