package com.pribenix.asn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
AsnUTF8String is a class on top of the AsnString model for handling ASN.1
encoded UTF8 "strings."

<p>A string of characters from the UniversalString of ISO/IEC 10646.

@module ASN1
@see AsnString
@see AsnPrimitive
*/

public class AsnUTF8String
extends AsnString
{
	//--AsnUTF8String
	/**
	Construct an empty UTF8String.
	*/
	public AsnUTF8String()	{
		super(AsnTag.TagUTF8);
	}

	//--AsnUTF8String
	/**
	Construct a UTF8String.
	*/
	public AsnUTF8String(String s)	{
		super(AsnTag.TagUTF8, s);
	}

	//-AsnUTF8String
	/**
	Convert byte array in String as ASN UTF8 String.
	*/
	protected String convert(byte [] buffer, int offset, int len) throws IOException
	{
		// The Java charset name "UTF8" is an alias for UTF-8. Malformed bytes are replaced, not
		// rejected.
		return new String(buffer, offset, len, "UTF8");
	}

	//-AsnUTF8String
	/**
	Convert String to its UTF8 bytes.
	*/
	protected byte [] convert(String s)
	{
		try	{
			return s.getBytes("UTF8");
		}catch (UnsupportedEncodingException e)	{
			// UTF-8 support is required on every Java platform, so this path is not expected to
			// run.
			throw new Error(e.toString());
		}
	}
}
