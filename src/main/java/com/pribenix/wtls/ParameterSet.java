/*
 * Wraps optional public-key parameters behind a two-byte length, and the key type passed to decode
 * decides whether an ECParameters body follows that length. encode either writes the stored length
 * or, when that length is zero, measures the encoded parameters and writes their size.
 */
package com.pribenix.wtls;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ParameterSet
{
	/**
	 * Holds the length as read or as given; on the encoding side, zero means the length is
	 * computed from the parameters.
	 */
	private int paramLength = 0;	//uint16
	/**
	 * The constructors and decode only ever set this to an ECParameters or to null, and toString
	 * relies on that when it casts.
	 */
	private Encodable parameters = null;
	private static final String nl = StringUtils.NL;

	public ParameterSet()
	{
	}

	public ParameterSet(int paramLength, ECParameters parameters)
	{
		this.paramLength = paramLength;
		this.parameters = parameters;
	}

	public ParameterSet(ECParameters parameters)
	{
		this.paramLength = 0;
		this.parameters = parameters;
	}

	public ParameterSet(int publicKeyType, InputStream in) throws IOException, EOFException
	{
		decode(publicKeyType, in);
	}

	public long decode(int publicKeyType, InputStream in) throws IOException, EOFException
	{
		long nBytes = 0;
		TLSInputStream wIn;
		if(in instanceof TLSInputStream)
			wIn = (TLSInputStream)in;
		else
			wIn = new TLSInputStream(in);
		// The length is stored but not compared with the number of bytes ECParameters actually
		// consumes.
		paramLength = wIn.readUInt16();
		nBytes += 2;
		switch (publicKeyType)
		{
			// Key type 2 carries no parameters, so only the length is read.
			case 2 :
				parameters = null;
				break;
			case 3 :
			case 4 :
				parameters = new ECParameters();
				nBytes += ((ECParameters)parameters).decode(wIn);
				break;
			default :
				throw new IOException(WTLSLogFacility.getString("WTLS_PublicKeyNotSupported", new Object[]{new Integer(publicKeyType)}));
		}
		return nBytes;
	}

	public int getLength()
	{
		return paramLength;
	}

	public Encodable getParameters()
	{
		return parameters;
	}

	public long encode(OutputStream out) throws IOException
	{
		long nBytes = 0;
		TLSOutputStream wOut;
		if(out instanceof TLSOutputStream)
			wOut = (TLSOutputStream)out;
		else
			wOut = new TLSOutputStream(out);

		//A zero length is recomputed from the encoded parameters
		if (paramLength == 0 && parameters == null)
		{
			// Zero length with no parameters writes just the zero length. A nonzero length with no
			// parameters falls through to the final branch and fails before anything is written.
			wOut.writeUInt16(paramLength);
			nBytes += 2;
		}
		else if (paramLength == 0 && parameters != null)
		{
			// Encodes the parameters into a buffer first so their size is known before the length
			// field is written. For example, 40 encoded bytes produce the length 40, then the 40
			// bytes, and a return value of 42.
			byte[] b = ArrayUtils.encode(parameters);
			wOut.writeUInt16(b.length);	//auto correction
			wOut.write(b);
			nBytes += 2+b.length;
		}
		else if (paramLength != 0 && parameters != null)
		{
			wOut.writeUInt16(paramLength);
			// A nonzero stored length is written unchanged, even if the encoded parameters turn
			// out longer or shorter than it says.
			nBytes += 2+parameters.encode(wOut);	//trust the original paramLength
		}
		else
			throw new IOException(WTLSLogFacility.getString("WTLS_InconsistentParameterSet"));
		return nBytes;
	}

	public String toString(int indentDepth)
	{
		String outerIndent = Indent.indent(indentDepth);
		String innerIndent = Indent.indent(indentDepth+2);
		StringBuffer sb = new StringBuffer();

		sb.append(outerIndent).append("struct (ParameterSet) {").append(nl);
		sb.append(innerIndent).append("uint16 length (").append(paramLength).append(")").append(nl);
		sb.append(innerIndent).append("{").append(nl);
		if (parameters != null)
			sb.append(((ECParameters)parameters).toString(indentDepth + 4));
		sb.append(innerIndent).append("}").append(nl);
		sb.append(outerIndent).append("}").append(nl);
		return sb.toString();
	}
}
