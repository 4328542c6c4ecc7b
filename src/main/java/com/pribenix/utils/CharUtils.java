package com.pribenix.utils;

import java.io.UTFDataFormatException;

public class CharUtils {

	private CharUtils() {
	}

	/**
	 * Encodes the string using UTF-8 encoding and returns a byte array containing the encoded data
	 * This is a convenience method for UTF8 encoder
	 */
	public final static byte[] utf8Encode(char[] str){
		return utf8Encode(str, 0, str.length);
	}

	/**
	 * Encodes using UTF-8 encoding. Only the subarray (of the given char array) starting from start upto length number of characters is considred
	 * This is a convenience method for UTF8 encoder
	 */
	public final static byte[] utf8Encode(char[] str, int start, int length){
		// Bytes per char: under 0x80 takes 1, under 0x800 takes 2, otherwise 3. A high surrogate
		// followed by a low surrogate makes one 4-byte sequence (3 + 3 - 2).
		int to = start + length;
				
		// First find the length of the encoded data
		int strlen = 0;
		for(int i = start; i < to; i++){
			strlen++;
			if(str[i] >= 0x80) strlen++;
			if (str[i] >= 0x0800) strlen++;
			// The pair rule must match the one in the encode loop below, or the array size and the
			// bytes written would differ.
			if ((str[i] & 0xFC00) == 0xD800
                	&& i+1 < to && (str[i+1] & 0xFC00) == 0xDC00)
                strlen -= 2;
            
		}
		// create a byte array of the required size
		byte[] encodedData = new byte[strlen];
		// A lone surrogate does not pair, so it falls into the 3-byte branch.
		int index = 0;
		for(int i = start; i < to; i++){
			char c = str[i];
			if (c <= 0x007F) {
                // 0xxxxxxx
                encodedData[index++] = (byte)c;
            }else if (c <= 0x07FF) {
                // 110xxxxx 10xxxxxx
                encodedData[index++] = (byte)(0xC0 | (0x1F & (c >> 6)));
                encodedData[index++] = (byte)(0x80 | (0x3F & (c >> 0)));
            }else if ((c & 0xFC00) == 0xD800
                	&& i+1 < to && (str[i+1] & 0xFC00) == 0xDC00) {
                // surrogates
                i++;
                // Worked example: the pair D83D DE00 gives (0x3D << 10 | 0x200) + 0x10000 =
                // 0x1F600, written as F0 9F 98 80.
                int d = (c & 0x03FF) << 10 | (str[i] & 0x03FF);
                d += 0x10000;
                encodedData[index++] = (byte)(0xF0 | (0x07 & (d >> 18)));
                encodedData[index++] = (byte)(0x80 | (0x3F & (d >> 12)));
                encodedData[index++] = (byte)(0x80 | (0x3F & (d >> 6)));
                encodedData[index++] = (byte)(0x80 | (0x3F & (d >> 0)));
            }else {
                // 1110xxxx 10xxxxxx 10xxxxxx
                encodedData[index++] = (byte)(0xE0 | (0x0F & (c >> 12)));
                encodedData[index++] = (byte)(0x80 | (0x3F & (c >> 6)));
                encodedData[index++] = (byte)(0x80 | (0x3F & (c >> 0)));
            }
		}
		return encodedData;
	}

	/**
	 * Decodes the UTF-8 data and returns a char array with the decoded data
	 * This is a convenience method for UTF8 decoder
	 */
	public final static char[] utf8Decode(byte[] str) throws UTFDataFormatException{
		return utf8Decode(str, 0, str.length);

	}

	/**
	 * Decodes the UTF-8 data and returns a char array with the decoded data. Only the sub array (of the given byte array) starting from start upto length is considred 
	 * This is a convenience method for UTF8 decoder
	 */
    public final static char[] utf8Decode(byte[] str, int start, int length) throws UTFDataFormatException {
    	// The first pass checks the layout and counts output chars. A 4-byte sequence counts as
    	// two chars because it becomes a surrogate pair. A byte of the form 10xxxxxx where a lead
    	// byte is expected throws Utils_UTF8InvLen.
    	int to = start + length;
    	
        /* first find the length of the decoded data */
        int strlen = 0;
        for(int i = start; i < to; i++){
        	strlen++;
        	if((str[i] & 0xE0) == 0xC0){
        		// A lead byte near the end is checked against the range, so a truncated sequence
        		// throws UTFDataFormatException.
        		i++;
        		if(i >= to || (str[i] & 0xC0) != 0x80)
        			throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8Not0x80", new Object[]{new Integer(i)}));
        	}else if ((str[i] & 0xF0) == 0xE0) {
                i++;
                if (i >= to || (str[i] & 0xC0) != 0x80){
                	throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8Not0x80", new Object[]{new Integer(i)}));
                }
                i++;
                if (i >= to || (str[i] & 0xC0) != 0x80){
                	throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8Not0x80", new Object[]{new Integer(i)}));
                }
            } else if ((str[i] & 0xF8) == 0xF0) {
                i++;
                if (i >= to || (str[i] & 0xC0) != 0x80){
                	throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8Not0x80", new Object[]{new Integer(i)}));
                }
                i++;
                if (i >= to || (str[i] & 0xC0) != 0x80){
                	throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8Not0x80", new Object[]{new Integer(i)}));
                }
                i++;
                if (i >= to || (str[i] & 0xC0) != 0x80){
                	throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8Not0x80", new Object[]{new Integer(i)}));
                }
                strlen++;
            } else if ((str[i] & 0x80) != 0x00) {
            	throw new UTFDataFormatException(UtilsLogFacility.getString("Utils_UTF8InvLen", new Object[]{new Integer(i)}));
            }
        }
        
        /* create a char array of the required size */
        char[] decodedData = new char[strlen];
        int index = 0;
        
        for(int i = start; i < to; i++){
            // Masking with 0xFF turns the signed byte into the range 0..255 before the range
            // tests.
            int c = (int)(str[i] & 0xFF);
            if (c < 0x80) {
				decodedData[index++] = (char)c;
            }else if ((c & 0xE0) == 0xC0) {
				i++;
				decodedData[index++] = (char)(
 									((c & 0x1F) << 6)
								|	((str[i] & 0x3F) << 0));
            } else if ((c & 0xF0) == 0xE0) {
				decodedData[index++] = (char)(
 									((c & 0x0F) << 12)
                               		| ((str[++i] & 0x3F) << 6)
                               		| ((str[++i] & 0x3F) << 0));
            } else if ((c & 0xF8) == 0xF0) { // surrogates
				int d =
 									((c & 0x07) << 18)
                               | ((str[++i] & 0x3F) << 12)
                               | ((str[++i] & 0x3F) << 6)
                               | ((str[++i] & 0x3F) << 0);
				// Worked example: F0 9F 98 80 gives 0x1F600, minus 0x10000 is 0xF600, which splits
				// into the chars D83D and DE00.
				d -= 0x10000;
				decodedData[index++] = (char)(0xD800 | (d >> 10));
				decodedData[index++] = (char)(0xDC00 | (d & 0x3FF));
            }
			
        }    
        return decodedData;
    }
	
	
	/**
	 * Converts chars into an array of UCS-2 encoded bytes (2 bytes per char, MSB first)
	 */
	public final static byte[] ucs2Encode(char[] str){
		
		// Each char becomes exactly two bytes, high byte first.
		byte[] encodedData = new byte[(str.length<<1)];
		int index = 0;
		
		for(int i = 0; i < str.length; i++){
			encodedData[index++] = (byte)(str[i] >> 8 & 0xFF);
			encodedData[index++] = (byte)(str[i] & 0xFF);
		}
		return encodedData;
	}
	
	/**
	 * Decodes a UCS-2 encoded byte array into an array of chars
	 */
	public final static char[] ucs2Decode(byte[] str){
		
		// With an odd length the last byte is dropped.
		char[] decodedData = new char[str.length>>1];
		int index = 0;
			
		for(int i = 0; i < decodedData.length; i++)
			decodedData[i] = (char)(((str[index++] & 0xFF) << 8) | (str[index++] & 0xFF));

		return decodedData;
	}
	
	/**
	 * Sets every char to zero in place so the contents no longer remain in the array.
	 */
	public static final void wipe(char[] array){
		for(int i = 0; i < array.length; i++){
			array[i] = 0;
		}
	}
}
