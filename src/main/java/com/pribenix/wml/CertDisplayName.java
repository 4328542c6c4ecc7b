/*
 * Holds a display name with a numeric character-set code and converts it to and from a TLS-style
 * wire form: a two-byte charset value, then a length-prefixed byte array holding the name in that
 * charset. Constructors given a string pick ISO_8859-1 when every char is at most 0xFF, else UTF8,
 * and store that charset's MIB value from CharacterSets. decode and encode both map the stored
 * value back to a Java converter name to turn bytes into text.
 */
package com.pribenix.wml;

import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Class that describes a certificate display name.
 * 
 *
 */
public class CertDisplayName implements Encodable
{
	private int charset;
	private String name;

	private static final String nl = StringUtils.NL;
	private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
	private static final String CHARACTER_SET = WMLLogFacility.getString("WML_CharacterSet");
	private static final String DISPLAY_NAME = WMLLogFacility.getString("WML_DisplayName");

	public CertDisplayName()
	{
	}

	public CertDisplayName(String name)
	{
		this.name = name;
		// Example: "café" has every char at or below 0xFF and gets ISO_8859-1, while a name
		// containing a CJK character gets UTF8.
		String s = (is88591(name)) ? "ISO_8859-1" : "UTF8";
		try
		{
			charset = CharacterSets.getMIBValue(s);
		}
		catch (UnsupportedEncodingException uee)
		{
			StaticLog.write(WMLLogFacility.getFacility(), 2, uee);
			// The checked exception becomes an unchecked Error because this constructor declares
			// none.
			throw new Error(uee.toString());
		}
	}

	public CertDisplayName(String name, String charsetName)
	  throws UnsupportedEncodingException
	{
		this.name = name;
		if (charsetName == null)
		{
			charsetName = (is88591(name)) ? "ISO_8859-1" : "UTF8";
		}
		charset = CharacterSets.getMIBValue(charsetName);
	}

	public CertDisplayName(InputStream in) throws IOException
	{
		decode(in);
	}

	public long decode(InputStream in) throws IOException
	{
		TLSInputStream tls = (in instanceof TLSInputStream) ?
		                     ((TLSInputStream)in) : new TLSInputStream(in);

		long retval = 0;

		charset = tls.readUInt16();
		retval = retval + 2;
		byte ba[] = tls.readUInt8Array();
		// One byte beyond the name bytes is counted for the array's length prefix, so a 5-byte
		// name gives 2 + 5 + 1 = 8.
		retval = retval + ba.length + 1;
		name = new String(ba, CharacterSets.getJavaConverterName(charset));
		return retval;
	}

	public String getName()
	{
		return name;
	}

	public long encode(OutputStream out) throws IOException
	{
		TLSOutputStream tls = (out instanceof TLSOutputStream)
		                      ? ((TLSOutputStream)out) : new TLSOutputStream(out);

		long retval = 0;

		tls.writeUInt16(charset);
		retval = retval + 2;
		// The same charset mapping as decode is used, so an encode followed by a decode yields the
		// same text.
		byte ba[] = name.getBytes(CharacterSets.getJavaConverterName(charset));
		tls.writeUInt8Array(ba);
		retval = retval + ba.length + 1;

		return retval;
	}

	private static final boolean is88591(String str)
	{
		int strlen = str.length();
		for (int i = 0; i < strlen; i++)
		{
			if (str.charAt(i) > 0xFF)
			{
				return false;
			}
		}
		return true;
	}

	public String toString(int indent)
	{
		String ind = Indent.indent(indent);
		StringBuffer retval = new StringBuffer();

		retval.append(ind).append(CHARACTER_SET).append(charset).append(nl);

		retval.append(ind).append(DISPLAY_NAME).append(getName()).append(nl);
		return retval.toString();
	}
}
