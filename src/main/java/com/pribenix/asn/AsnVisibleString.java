package com.pribenix.asn;

import java.io.IOException;

/**
* This type represents ASN.1 string objects whose characters are in 
* the PRINTABLE CHARACTER SET defined in ISO 646. The invariant 
* substring of this character set is defined by CCITT T.50 and ISO 646. 
*
* This class does not support other characters in the VisibleString 
* character set.
*/
public class AsnVisibleString extends AsnString {

	/**
	* Create an upinitialised VisibleString object.
	*/
	public AsnVisibleString () {
		super (AsnTag.TagVisibleString);
	}
	
	/**
	* Create an initialised VisibleString object.
	* @param value string representation
	*/
	public AsnVisibleString (String value) {
		super (AsnTag.TagVisibleString, value);
	}
		
	/**
	* Method used by decoder to convert byte[] representation to 
	* String representation.
	* @param bytes String in byte[] form
	* @param off Offset at which string starts
	* @param len Length of string to convert
	* @return the decoded string
	* @exception IOException if the byte[] value is invalid
	*/
	protected String convert (byte [] bytes, int off, int len) throws IOException {
		// Each byte must be a printable ASCII character, 0x20 (space) to 0x7e ('~'); anything
		// else, including any byte with the high bit set (negative as a Java byte), is rejected
		// before it reaches the buffer.
		int i = off;
		char [] cbuff = new char [len];
		for (int h = 0; h < len; h++) {
			if (bytes [i] < 0x20 || bytes [i] > 0x7e)
				throw new AsnException (AsnLogFacility.getString ("Asn_Exception57", 
					new Object [] {new Byte (bytes [i])}));
			// The range check above ensures the byte is non-negative here, so the cast gives the
			// same character with no sign extension.
			cbuff [h] = (char) bytes [i++];
		}
		// An empty range (len 0) decodes to the empty string.
		return new String (cbuff);
	}
	
	/**
	* Method used by encoder to convert String representation to byte[]
	* representation.
	* @param value the string to convert
	* @return byte[] value
	*/
	protected byte [] convert (String value) throws IllegalArgumentException {
		int len = value.length ();
		byte [] bytes = new byte [len];
		for (int h = 0; h < len; h++) {
			char c = value.charAt (h);
			// This is the same 0x20 to 0x7e range the decoder enforces, so any string this encodes
			// decodes back unchanged.
			if (c < 0x20 || c > 0x7e)
				throw new IllegalArgumentException (AsnLogFacility.getString ("Asn_Exception57", 
					new Object [] {new Character (c)}));
			// Characters in range are below 0x80, so the narrowing cast loses nothing.
			bytes [h] = (byte) c;
		}
		return bytes;
	}
}
