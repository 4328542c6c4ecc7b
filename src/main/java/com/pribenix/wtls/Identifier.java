/*
 * Represents an identifier as a type byte followed by a value whose shape depends on that type:
 * nothing, a character set with a text name, a length-prefixed binary string, a 20-byte key hash,
 * or an encoded X.509 name. The constructors set a matching type-and-value pair, decode reads one
 * from a stream, and encode writes it back, each reporting how many bytes it handled. equals
 * compares the type first and then the value in the form that type uses, and toString renders an
 * indented text dump.
 */
package com.pribenix.wtls;

import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StreamUtils;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class Identifier implements Encodable
{
	public static final int NULL = 0;
	public static final int TEXT = 1;
	public static final int BINARY = 2;
	/**
	 * A KEY_HASH_SHA value travels as exactly 20 raw bytes with no length prefix.
	 */
	public static final int KEY_HASH_SHA = 254;
	public static final int X509_NAME = 255;

	private int identifierType;
	/**
	 * Holds null, a TextualName, a byte[] or an X509Name according to identifierType. The casts in
	 * decode, encode, toString and equals all depend on that pairing.
	 */
	private Object identifierValue;
	private static final String nl = StringUtils.NL;

	public Identifier()
	{
		identifierType = Identifier.NULL;
		identifierValue = null;
	}

	/**
	 * Only BINARY and KEY_HASH_SHA accept a raw array; any other type is rejected with
	 * IllegalArgumentException. The array length is not checked here, but decode reads a key hash
	 * back as exactly 20 bytes.
	 */
	public Identifier(int identifierType, byte[] identifierValue)
	{
		if ((identifierType != Identifier.KEY_HASH_SHA) && (identifierType != Identifier.BINARY))
			throw new IllegalArgumentException(WTLSLogFacility.getString("WTLS_IdentifierTypeNotSupported", new Object[]{new Integer(identifierType)}));
		this.identifierType = identifierType;
		this.identifierValue = identifierValue;
	}

	public Identifier(X509Name identifierValue)
	{
		identifierType = Identifier.X509_NAME;
		this.identifierValue = identifierValue;
	}

	/**
	 * The TextualName built from the string supplies the character set that encode writes.
	 */
	public Identifier(String longName)
	{
		identifierType = Identifier.TEXT;
		identifierValue = new TextualName(longName);
	}

	public Identifier(TextualName identifierValue)
	{
		identifierType = Identifier.TEXT;
		this.identifierValue = identifierValue;
	}

	public Identifier(String countryName, String adminName, String localityName, String organizationName, Hashtable mappings)
	{
		identifierType = Identifier.TEXT;
		identifierValue = new TextualName(countryName, adminName, localityName, organizationName, mappings);
	}

	public Identifier(InputStream in) throws IOException, EOFException
	{
		decode(in);
	}

	public long decode(InputStream in) throws IOException, EOFException
	{
		long nBytes = 0;
		TLSInputStream wIn;
		if(in instanceof TLSInputStream)
			wIn = (TLSInputStream)in;
		else
			wIn = new TLSInputStream(in);
		identifierType = wIn.readUInt8();
		nBytes++;
		switch (identifierType)
		{
			case Identifier.NULL :
				// A NULL type reads no value and leaves identifierValue as it was; an object
				// created from a stream therefore keeps null.
				break;
			case Identifier.TEXT :
				// Java evaluates arguments left to right, so the two-byte character set is read
				// before the length-prefixed name, matching the order in which encode writes them.
				identifierValue = new TextualName(wIn.readUInt16(), wIn.readUInt8Array());
				// Counts two bytes of character set, one length byte and the name, so a 10-byte
				// name makes decode return 1+3+10 = 14.
				nBytes += 3+((TextualName)identifierValue).getName().length;
				break;
			case Identifier.BINARY :
				identifierValue = wIn.readUInt8Array();
				nBytes += 1+((byte[])identifierValue).length;
				break;
			case Identifier.KEY_HASH_SHA :
				// A key hash has a fixed size, so exactly 20 bytes are read and no length byte is
				// expected.
				identifierValue = StreamUtils.readFully(wIn, 20);
				nBytes += 20;
				break;
			case Identifier.X509_NAME :
				identifierValue = new X509Name();
				// The distinguished name arrives as a length-prefixed blob, and the byte count is
				// that blob plus its length byte, not whatever X509Name consumed from it.
				byte[] b = wIn.readUInt8Array();
				((X509Name)identifierValue).decode(b, 2);
				nBytes += 1+b.length;
				break;
			default :
				// An unknown type byte aborts decoding after the type byte has already been
				// consumed.
				throw new IOException(WTLSLogFacility.getString("WTLS_InvalidIdentifierType", new Object[]{new Integer(identifierType)}));
		}
		return nBytes;
	}

	public int getIdentifierType()
	{
		return identifierType;
	}

	private String getIdentifierTypeString()
	{
		switch (identifierType)
		{
			case Identifier.NULL :
				return WTLSLogFacility.getString("WTLS_Null");
			case Identifier.BINARY :
				return WTLSLogFacility.getString("WTLS_Binary");
			case Identifier.KEY_HASH_SHA :
				return WTLSLogFacility.getString("WTLS_KeyHashSha");
			case Identifier.X509_NAME :
				return WTLSLogFacility.getString("WTLS_X509Name");
			default :
				return WTLSLogFacility.getString("WTLS_InvalidIdentifierType", new Object[]{new Integer(identifierType)});
		}
	}

	public Object getIdentifierValue()
	{
		return identifierValue;
	}

	public long encode(OutputStream out) throws IOException
	{
		long nBytes = 0;
		TLSOutputStream wOut;
		if(out instanceof TLSOutputStream)
			wOut = (TLSOutputStream)out;
		else
			wOut = new TLSOutputStream(out);

		wOut.writeUInt8(identifierType);
		nBytes++;
		// When identifierValue is null, only the type byte is written and the result is 1,
		// whatever the type.
		if (identifierValue != null)
		{
			switch (identifierType)
			{
				case Identifier.NULL :
					break;
				case Identifier.TEXT :
					// Writes the character set first and then the name, the same order decode
					// reads them in.
					wOut.writeUInt16(((TextualName)identifierValue).getCharacterSet());
					nBytes += 2;
					wOut.writeUInt8Array(((TextualName)identifierValue).getName());
					nBytes += 1+((TextualName)identifierValue).getName().length;
					break;
				case Identifier.BINARY :
					wOut.writeUInt8Array((byte[])identifierValue);
					nBytes += 1+((byte[])identifierValue).length;
					break;
				case Identifier.KEY_HASH_SHA :
					// Written raw with no length byte, so decode reads it back correctly only when
					// the array holds 20 bytes.
					wOut.write((byte[])identifierValue);
					nBytes += ((byte[])identifierValue).length;
					break;
				case Identifier.X509_NAME :
					// The X509Name is encoded to bytes first so that its length can be written as
					// a one-byte prefix in front of it.
					byte[] b = ((X509Name)identifierValue).encode(2);
					wOut.writeUInt8Array(b);
					nBytes += 1+b.length;
					break;
				default :
					throw new IOException(WTLSLogFacility.getString("WTLS_InvalidIdentifierType", new Object[]{new Integer(identifierType)}));
			}
		}
		return nBytes;
	}

	/**
	 * Gives a label with the numeric code, such as X509_NAME(255), for the text dump; an unknown
	 * code gets an error label instead of an exception.
	 */
	private String getIdentifierTypeName(int type)
	{
		switch (type)
		{
			case NULL :
				return "NULL(0)";
			case TEXT :
				return "TEXT(1)";
			case BINARY :
				return "BINARY(2)";
			case KEY_HASH_SHA :
				return "KEY_HASH_SHA(254)";
			case X509_NAME :
				return "X509_NAME(255)";
		}
		return new StringBuffer().append("Error: unknow identifier type(").append(type).append(")").toString();
	}

	public String toString(int indentDepth)
	{
		String outerIndent = Indent.indent(indentDepth);
		String innerIndent = Indent.indent(indentDepth+2);
		String ultraindent = Indent.indent(indentDepth+4);
		StringBuffer sb = new StringBuffer();

		sb.append(outerIndent).append("struct (Identifier) {").append(nl);
		sb.append(innerIndent).append("IdentifierType identifier_type (").append(getIdentifierTypeName(identifierType)).append(")").append(nl);
		sb.append(innerIndent).append("case (").append(getIdentifierTypeName(identifierType)).append(") {").append(nl);

		if (identifierValue != null)
		{
			switch (identifierType)
			{
				case NULL :
					break;
				case TEXT :
					sb.append(((TextualName)identifierValue).toString(indentDepth+4));
					break;
				case BINARY :
					sb.append(ultraindent).append("opaque identifier<1..2^8> (");
					sb.append(ArrayUtils.toHex(indentDepth+6, (byte[])identifierValue)).append(nl);
					sb.append(ultraindent).append(")").append(nl);
					break;
				case KEY_HASH_SHA :
					sb.append(ultraindent).append("opaque key_hash[20] (");
					sb.append(ArrayUtils.toHex(indentDepth+6, (byte[])identifierValue)).append(nl);
					sb.append(ultraindent).append(")").append(nl);
					break;
				case X509_NAME :
					sb.append(ultraindent).append("opaque distinguished_name<1..2^8-1> (");
					// Any failure while encoding the name is swallowed, which leaves the brackets
					// empty in the dump.
					try
					{
						byte[] b = ((X509Name)identifierValue).encode(2);
						sb.append(ArrayUtils.toHex(indentDepth+6, b)).append(nl);
					}
					catch (Exception ex)
					{}
					sb.append(ultraindent).append(")").append(nl);
					break;
			}
		}
		sb.append(innerIndent).append("}").append(nl);
		sb.append(outerIndent).append("}").append(nl);
		return sb.toString();
	}

	/**
	 * Two identifiers are equal when their types match and their values match in that type's form.
	 * For TEXT only the name bytes are compared, not the character set, and an unknown type raises
	 * an Error instead of returning false.
	 */
	public boolean equals(Object obj)
	{
		// compare two identifiers

		if (obj instanceof Identifier == false)
			return false;	// obj is not an identifier
		Identifier otherId = (Identifier)obj;
		if (otherId.getIdentifierType() != getIdentifierType())
			return false;
		switch (identifierType)
		{
			// Values are ignored for NULL, so any two NULL identifiers are equal.
			case Identifier.NULL :
				return true;
			case Identifier.TEXT :
				return ( ArrayUtils.areEqual(((TextualName)identifierValue).getName(),
						((TextualName)otherId.getIdentifierValue()).getName() ) );
			case Identifier.BINARY :
			case Identifier.KEY_HASH_SHA :
				return ArrayUtils.areEqual((byte[])identifierValue, (byte[])otherId.getIdentifierValue());
			case Identifier.X509_NAME :
				return ((X509Name)identifierValue).equals((X509Name)otherId.getIdentifierValue());
			default :
				throw new Error(WTLSLogFacility.getString("WTLS_InvalidIdentifierType", new Object[]{new Integer(identifierType)}));
		}
	}
}
