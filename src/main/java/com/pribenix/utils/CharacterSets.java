/*
 * Translates between Java charset converter names and IANA MIB enum numbers using two lookup
 * tables built once in a static initializer. Java2MIB accepts several spellings for each ISO 8859
 * set and stores the number as a string, which getMIBValue parses to an int. MIB2Java holds one
 * canonical name per number, so a round trip that starts from an alias comes back with the
 * constant's spelling. Both lookups throw UnsupportedEncodingException with a localized message
 * for anything not in the tables.
 */
package com.pribenix.utils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class CharacterSets {

	/**
	 * The trailing number on each constant is the MIB value it is paired with in both tables
	 * below.
	 */
	public final static String ISO_8859_1 = "ISO_8859-1"; // 4
	public final static String ISO_8859_2 = "ISO_8859-2"; // 5
	public final static String ISO_8859_3 = "ISO_8859-3"; // 6
	public final static String ISO_8859_4 = "ISO_8859-4"; // 7
	public final static String ISO_8859_5 = "ISO_8859-5"; // 8
	public final static String ISO_8859_6 = "ISO_8859-6"; // 9
	public final static String ISO_8859_7 = "ISO_8859-7"; // 10
	public final static String ISO_8859_8 = "ISO_8859-8"; // 11
	public final static String ISO_8859_9 = "ISO_8859-9"; // 12
	public final static String ISO_2022_JP = "JIS"; // 39 // Synonym ISO-2022-JP
	public final static String ISO_2022_KR = "ISO2022KR"; // 37 Synonym ISO-2022-KR
	public final static String ISO_2022_CN = "ISO2022CN"; // 104 // Synonym ISO-2022-CN
	public final static String JIS_0201 = "JIS0201"; // 15
	public final static String JIS_0208 = "JIS0208"; // 63
	public final static String JIS_0212 = "JIS0212"; // 98
	public final static String SJIS = "SJIS"; // 16 // Synonym MS_Kanji
	public final static String EUC_JP = "EUC_JP"; // 18 // Synonym X-EUC-JP
	public final static String KOI_8_R = "KOI8_R"; // 2084
	public final static String EUC_KR = "EUC_KR"; //38
	public final static String BIG_5 = "Big5"; //2026
	public final static String TIS_620 = "TIS620"; //2259
	public final static String ASCII = "ASCII"; //3
	public final static String UTF_8 = "UTF8"; //106
	
	// Maps between Java converter names and IANA MIB enum values
	private static Hashtable Java2MIB, MIB2Java;
	static{
		// Values are stored as decimal strings rather than Integers, so getMIBValue has to parse
		// them; keys are case-sensitive, so "utf8" does not match UTF_8.
		Java2MIB = new Hashtable();
		Java2MIB.put(ASCII, "3");
		Java2MIB.put(ISO_8859_1, "4");
		Java2MIB.put(ISO_8859_2, "5");
		Java2MIB.put(ISO_8859_3, "6");
		Java2MIB.put(ISO_8859_4, "7");
		Java2MIB.put(ISO_8859_5, "8");
		Java2MIB.put(ISO_8859_6, "9");
		Java2MIB.put(ISO_8859_7, "10");
		Java2MIB.put(ISO_8859_8, "11");
		Java2MIB.put(ISO_8859_9, "12");
		// These are alternate spellings of the ISO 8859 names; for example, getMIBValue("8859_5")
		// and getMIBValue("ISO_8859-5") both return 8.
		Java2MIB.put("ISO8859_1", "4");
		Java2MIB.put("ISO8859_2", "5");
		Java2MIB.put("ISO8859_3", "6");
		Java2MIB.put("ISO8859_4", "7");
		Java2MIB.put("ISO8859_5", "8");
		Java2MIB.put("ISO8859_6", "9");
		Java2MIB.put("ISO8859_7", "10");
		Java2MIB.put("ISO8859_8", "11");
		Java2MIB.put("ISO8859_9", "12");
		Java2MIB.put("8859_1", "4");
		Java2MIB.put("8859_2", "5");
		Java2MIB.put("8859_3", "6");
		Java2MIB.put("8859_4", "7");
		Java2MIB.put("8859_5", "8");
		Java2MIB.put("8859_6", "9");
		Java2MIB.put("8859_7", "10");
		Java2MIB.put("8859_8", "11");
		Java2MIB.put("8859_9", "12");
		Java2MIB.put(JIS_0201, "15");
		Java2MIB.put(JIS_0208, "63");
		Java2MIB.put(JIS_0212, "98");
		Java2MIB.put(SJIS, "16");
		Java2MIB.put(EUC_JP, "18");
		Java2MIB.put(ISO_2022_KR, "37");
		Java2MIB.put(EUC_KR, "38");
		// Both "ISO2022JP" and the ISO_2022_JP constant ("JIS") map to 39, while 39 maps back to "JIS".
		Java2MIB.put(ISO_2022_JP, "39");
		Java2MIB.put("ISO2022JP", "39");
		// This literal is the same text as ISO_2022_CN, so it is the entry that the constant
		// matches.
		Java2MIB.put("ISO2022CN", "104");
		Java2MIB.put(UTF_8, "106");
		Java2MIB.put(BIG_5, "2026");
		Java2MIB.put(KOI_8_R, "2084");
		Java2MIB.put(TIS_620, "2259");
		
		// The reverse table lists no aliases, so getJavaConverterName(4) returns "ISO_8859-1" and
		// never "8859_1".
		MIB2Java = new Hashtable();
		MIB2Java.put("3", ASCII);
		MIB2Java.put("4", ISO_8859_1);
		MIB2Java.put("5", ISO_8859_2);
		MIB2Java.put("6", ISO_8859_3);
		MIB2Java.put("7", ISO_8859_4);
		MIB2Java.put("8", ISO_8859_5);
		MIB2Java.put("9", ISO_8859_6);
		MIB2Java.put("10", ISO_8859_7);
		MIB2Java.put("11", ISO_8859_8);
		MIB2Java.put("12", ISO_8859_9);
		MIB2Java.put("15", JIS_0201);
		MIB2Java.put("63", JIS_0208);
		MIB2Java.put("98", JIS_0212);
		MIB2Java.put("16", SJIS);
		MIB2Java.put("18", EUC_JP);
		MIB2Java.put("37", ISO_2022_KR);
		MIB2Java.put("38", EUC_KR);
		MIB2Java.put("39", ISO_2022_JP);
		MIB2Java.put("104", ISO_2022_CN);
		MIB2Java.put("106", UTF_8);
		MIB2Java.put("2026", BIG_5);
		MIB2Java.put("2084", KOI_8_R);
		MIB2Java.put("2259", TIS_620);
		
	}
	
	private CharacterSets() {
	}
	
	public final static String getJavaConverterName(int mibEnum) throws UnsupportedEncodingException {
		// The int is turned into its decimal string to match the string keys; for example, 106
		// becomes "106" and yields "UTF8".
		if(MIB2Java.containsKey(String.valueOf(mibEnum))){
			return (String) MIB2Java.get(String.valueOf(mibEnum));
		}else{
			throw new UnsupportedEncodingException(UtilsLogFacility.getString("Utils_UnsupportedMIB", new Object[]{String.valueOf(mibEnum)}));
		}
		
	}
	
	public final static int getMIBValue(String charSet) throws UnsupportedEncodingException{
		//Check for charSet, if not found throw an exception
		if(Java2MIB.containsKey(charSet)){
			// Every value stored in Java2MIB is a decimal literal, so this parse always gets a
			// valid number.
			return Integer.parseInt((String)Java2MIB.get(charSet));
		}else{
			throw new UnsupportedEncodingException(UtilsLogFacility.getString("Utils_UnsupportedCharacterSet", new Object[]{charSet}));
		}
		
	}
	

}
