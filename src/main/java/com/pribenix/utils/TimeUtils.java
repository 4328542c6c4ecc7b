package com.pribenix.utils;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Rudimentary date/time utilities.
 *
 */

public class TimeUtils {

    /**
     * Positions of each field in the array returned by getDuration.
     */
    public static final int YEAR_INDEX = 0;
    public static final int MONTH_INDEX = 1;
    public static final int DAY_INDEX = 2;
    public static final int HOUR_INDEX = 3;
    public static final int MINUTE_INDEX = 4;

    //
    // Map used to map time unit strings to numbers of milliseconds that they represent.
    //

    private static final Hashtable units_to_millis;

    //
    // Arrays used to specify output names for time intervals.
    //

    private static final long[] multipliers;
    /**
     * Parallel to multipliers: units[i][0] is the singular and units[i][1] the plural display name
     * for multipliers[i].
     */
    private static final String[][] units;

    //
    // This is used in error messages to tell user which time units are recognized.
    //

    private static final String all_unit_strings;

    //
    // Initialize maps and arrays used for time interval units.
    //

    static {

	// Map used to translate unit strings to millisecond multipliers.
	Hashtable map = new Hashtable();

	// Mappings between units and their millisecond representation.
	long[][] temp_multipliers = new long[1][];
	// Single-element holders let assemble replace the growing arrays, since Java passes array
	// references by value.
	temp_multipliers[0] = new long[0];
	String[][][] temp_units = new String[1][][];
	temp_units[0] = new String[0][];


	// Units must be assembled from largest to smallest, because toIntervalString walks multipliers
	// in this order and takes the largest fitting unit first.
	assemble("TU_Unit_Year", "TU_Unit_Years", 
		 31556930003L, map,
		 temp_multipliers, temp_units);
	
	assemble("TU_Unit_Month", "TU_Unit_Months", 
		 2629744167L, map,
		 temp_multipliers, temp_units);
	
	// Computed in double and then cast; the product, 604800000, fits in a long exactly.
	assemble("TU_Unit_Week", "TU_Unit_Weeks", 
		 (long) (7 * 24.0 * 3600.0 * 1000.0), map,
		 temp_multipliers, temp_units);
	
	assemble("TU_Unit_Day", "TU_Unit_Days", 
		 (long) (24.0 * 3600.0 * 1000.0), map,
		 temp_multipliers, temp_units);
	
	// The cast applies to 3600 before the multiply, so the product is done in long arithmetic.
	assemble("TU_Unit_Hour", "TU_Unit_Hours", 
		 (long) 3600 * 1000, map,
		 temp_multipliers, temp_units);

	assemble("TU_Unit_Minute", "TU_Unit_Minutes", 
		 (long) 60 * 1000, map,
		 temp_multipliers, temp_units);

	assemble("TU_Unit_Second", "TU_Unit_Seconds", 
		 (long) 1000, map,
		 temp_multipliers, temp_units);

	assemble("TU_Unit_Milli", "TU_Unit_Millis", 
		 (long) 1, map,
		 temp_multipliers, temp_units);


	units_to_millis = map;
	multipliers = temp_multipliers[0];
	units = temp_units[0];

	// Lists every recognized unit name, separated by ", ", for use in the unrecognized-unit
	// message. Hashtable key order is unspecified, so the list order can vary.
	StringBuffer buffer = new StringBuffer(10 * units_to_millis.size());
	Enumeration e = units_to_millis.keys();

	while (e.hasMoreElements()) {
	    buffer.append((String) e.nextElement());
	    buffer.append(", ");
	}

	// Drops the trailing ", " left by the last append. The buffer is empty only when no unit names
	// were loaded.
	if (buffer.length() > 0) {
	    buffer.setLength(buffer.length() - 2);
	}

	all_unit_strings = new String(buffer);

    }


    /**
     * Registers every lower-cased spelling of a unit in map, then appends the multiplier and the
     * first singular and plural names to the parallel arrays. Both resource lists must be
     * non-empty, or index 0 fails.
     */
    private static final void assemble(String singular_name, String plural_name,
				       long multiplier, Hashtable map,
				       long[][] temp_multipliers, 
				       String[][][] temp_units) {

	
	String[] singular_units = StringUtils.split(UtilsLogFacility.getString(singular_name), ", \t");
	String[] plural_units = StringUtils.split(UtilsLogFacility.getString(plural_name), ", \t");
	
	Long l_multiplier = new Long(multiplier);

	for (int i = 0; i < singular_units.length; i++) {
	    // Keys are lower-cased so that parseInterval, which lower-cases its tokens, matches
	    // case-insensitively. A duplicate spelling keeps the multiplier of the last unit
	    // assembled.
	    map.put(singular_units[i].toLowerCase(), l_multiplier);
	}

	for (int i = 0; i < plural_units.length; i++) {
	    map.put(plural_units[i].toLowerCase(), l_multiplier);
	}

	// Grows the array by one each call, so assembly is quadratic in the number of units. That is
	// acceptable for eight units.
	temp_multipliers[0] = ArrayUtils.expand(temp_multipliers[0], temp_multipliers[0].length + 1);
	temp_multipliers[0][temp_multipliers[0].length - 1] = multiplier;
	temp_units[0] = (String[][]) ArrayUtils.increment(temp_units[0], 
							  new String[] { singular_units[0],
									 plural_units[0]});
    }

    //
    // Private constructor prevents instantiation and extension.
    //
    private TimeUtils() {
	// Prevents instantiation and extension.
    }

    //
    // Means for parsing and displaying intervals of time. These can be 
    // used to parse a string of number/unit pairs into milliseconds and
    // to construct such a string from a time in milliseconds.
    //

    /**
     * This parses a string that specifies a time interval (e.g., "2 days
     * 4 hours 2 minutes") and converts it into millisecond representation.
     * If the string was never given units (e.g., "1234"), then it assumed to 
     * only given in seconds.
     *
     * <p>An acceptable interval string is comprised of any number of childs
     * separated by whitespace. Each child is made of a decimal number
     * followed by whitespace and then a unit. The recognized unit names
     * come from the utilities message resources and are case insensitive.
     */

    public static final long parseInterval(String input) {

	// Throws NullPointerException on null input.
	String string = input.trim();

	// First try to parse directly into a long. If this succeeds, 
	// then no units were assumed and we take the result to imply
	// a number of seconds.
	try {
	    // A bare integer means seconds, so "90" gives 90000. Overflow past Long.MAX_VALUE / 1000
	    // wraps without any error.
	    return Long.parseLong(string) * 1000L;
	} catch (NumberFormatException nfe) {
	    // Failure here is expected for input with units. It is logged and parsing falls through to
	    // the number/unit pairs.
	    StaticLog.write(UtilsLogFacility.getFacility(), 7, nfe);
	}

	long result = 0L;
	// Splits on whitespace, so "2days" is one token and fails as a number. Empty or blank input
	// yields 0.
	StringTokenizer tok = new StringTokenizer(string);

	while (tok.hasMoreTokens()) {

	    // Accepts fractional and negative values, so "1.5 hours" gives 5400000. A non-numeric
	    // token throws NumberFormatException.
	    double multiplier = new Double(tok.nextToken()).doubleValue();

	    if (! tok.hasMoreTokens()) {
		throw new IllegalArgumentException(UtilsLogFacility.getString("TU_MissingToken", new Object[] { string }));
	    }

	    String unit = tok.nextToken().toLowerCase();
	    Long temp = (Long) units_to_millis.get(unit);

	    if (temp == null) {
		throw new IllegalArgumentException(UtilsLogFacility.getString("TU_UnrecogUnit", new Object[] { string, unit, all_unit_strings }));
	    } else {
		// Each pair is truncated toward zero separately, so fractions smaller than a millisecond
		// are lost.
		result += (long) (multiplier * temp.longValue());
	    }
	}

	return result;
    }


        
    /**
     * This function can be used to render time intervals as strings. For
     * example, given an input of 5400000, it produces a string made of
     * "1", the singular hour unit name, "30" and the plural minute unit
     * name, separated by single spaces.
     */

    public static final String toIntervalString(long millis) {

        StringBuffer buffer = new StringBuffer(100);

        // Divides greedily from the largest unit down. Example: 5400000 gives 1 hour, then 30
        // minutes, then the loop stops because millis reaches 0. Zero or negative input skips the
        // loop entirely.
        for (int i = 0; i < multipliers.length && millis > 0; i++) {

            long start = millis / multipliers[i];
            millis = millis - start * multipliers[i];

            // A count of zero adds nothing, so skipped units leave no gap.
            if (start == 1) {
                buffer.append(start).append(' ').append(units[i][0]).append(' ');
            } else if (start > 1) {
                buffer.append(start).append(' ').append(units[i][1]).append(' ');
            } 
        }
        
        // Removes the trailing space; an empty result becomes "0".
        if (buffer.length() > 0) {
            buffer.setLength(buffer.length() - 1);
        } else {
            buffer.append("0");
        }

	return buffer.toString();
    }

    /**
     * Return the duration in days, months, years, etc from the specified calendar instances.
     *
     */
    public static int[] getDuration(Calendar start, Calendar end) {
    
	// Indexed by YEAR_INDEX through MINUTE_INDEX. Seconds and smaller fields of both calendars are
	// ignored.
	int[] retval = new int[5];
            
	int yearS = start.get(Calendar.YEAR);
	int yearE = end.get(Calendar.YEAR);
	int monthS = start.get(Calendar.MONTH);
	int monthE = end.get(Calendar.MONTH);
	int dayS = start.get(Calendar.DATE);
	int dayE = end.get(Calendar.DATE);
	int hourS = start.get(Calendar.HOUR_OF_DAY);
	int hourE = end.get(Calendar.HOUR_OF_DAY);
	int minuteS = start.get(Calendar.MINUTE);
	int minuteE = end.get(Calendar.MINUTE);
	// The return value is discarded; the call only makes the calendar compute its fields.
	end.get(Calendar.AM_PM);
    
	// Keeps the month and year of end before borrowing, so the roll-over below compares against
	// the length of end's own month.
	int origMonthE = monthE;
	int origYearE = yearE;

	// Borrows like manual subtraction: a negative minute difference takes one hour from end, a
	// negative hour takes one day, and so on upward.
	if (minuteE < minuteS) {
	    hourE--;
	    minuteE = minuteE + 60;
	}

	if (hourE < hourS) {
	    dayE--;
	    hourE = hourE + 24;
	}

	if (dayE < dayS) {
	    monthE--;
	    if (monthE < 0) {
		yearE--;
		monthE = monthE + 12;
	    }
	    // Borrows the length of the month before end's month, but at least the start day so the
	    // day count cannot go negative. Example: from Jan 15 to Mar 1 in a non-leap year, this
	    // adds 28 days; from Jan 31 to Mar 1, it adds 31.
	    dayE = dayE + Math.max(getMaxDays(yearE, monthE), dayS);
	}

		if (monthE < monthS) {
			yearE--;
			monthE = monthE + 12;
		}

    	retval[YEAR_INDEX] = yearE - yearS;
    	retval[MONTH_INDEX] = monthE - monthS;
    	retval[DAY_INDEX] = dayE - dayS;
    	retval[HOUR_INDEX] = hourE - hourS;
    	retval[MINUTE_INDEX] = minuteE - minuteS;
    	
        // A day count equal to the length of the end month is rolled
        // over into one more month.
        if(retval[DAY_INDEX] == TimeUtils.getMaxDays(origYearE, origMonthE)) {
            retval[DAY_INDEX] -= TimeUtils.getMaxDays(origYearE, origMonthE);
            retval[MONTH_INDEX] += 1;
        }

        if(retval[MONTH_INDEX] >= 12) {
            retval[MONTH_INDEX] -= 12;
            retval[YEAR_INDEX] += 1;
        }
    
    	return retval;
    }

    /**
     * month is zero-based, matching Calendar.MONTH. Values outside 0..11 throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int getMaxDays(int year, int month) {

        int[] days = {31,28,31,30,31,30,31,31,30,31,30,31};
            
        days[1] = (TimeUtils.isLeapYear(year)) ? 29 : 28;

        return days[month];
    }

    private static boolean isLeapYear(int year) {

        // Gregorian rule: 2000 is a leap year, 1900 is not.
        return (((year % 4)==0) && ((year % 100)!=0) || ((year%400)==0));

    }

}
