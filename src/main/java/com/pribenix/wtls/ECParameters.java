/*
 * Holds the elliptic-curve domain parameters used in a WTLS key exchange and converts them to and
 * from the byte form read and written through TLSInputStream and TLSOutputStream. decode reads a
 * field identifier byte and then, in order, either a length-prefixed prime or a CharacteristicTwo
 * structure, an ECCurve, and three length-prefixed byte arrays for the base point, the order and
 * the cofactor. encode writes the same sequence. Both return the number of bytes they handled, so
 * enclosing structures can keep running totals. getAlgParamSpec is a static bridge from an
 * assigned curve number to a CurveOIDParameterSpec, and it uses the number-to-OID table loaded by
 * ParameterSpecifier.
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
import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.CurveOIDParameterSpec;

public class ECParameters implements Encodable
{
	public static final int EC_PRIME_P            = 1;
	public static final int EC_CHARACTERISTIC_TWO = 2;
	private int             fieldID               = 0;
	/**
	 * fieldValue is a byte[] prime when fieldID is EC_PRIME_P and a CharacteristicTwo when fieldID
	 * is EC_CHARACTERISTIC_TWO. encode chooses its branch from the object's class, not from
	 * fieldID, so the two must agree for a written structure to decode back the same way.
	 */
	private Object          fieldValue            = null;
	private ECCurve curve                 = null;
	private byte[]          base                  = null; //encoded ECPoint
	private byte[]          order                 = null;
	private byte[]          coFactor              = null;
	private static final String nl = StringUtils.NL;

	public ECParameters()
	{
	}

	/**
	 * Stores every argument by reference without checking it; a missing component is reported only
	 * when encode is called.
	 */
	public ECParameters(int fieldID, Object fieldValue, ECCurve curve, byte[] base, byte[] order, byte[] coFactor)
	{
		this.fieldID = fieldID;
		this.fieldValue = fieldValue;
		this.curve = curve;
		this.base = base;
		this.order = order;
		this.coFactor = coFactor;
	}

	/**
	 * Reads the whole structure during construction, and any decoding error propagates out of the
	 * constructor.
	 */
	public ECParameters(TLSInputStream in) throws IOException,EOFException
	{
		decode(in);
	}

	public long decode(InputStream in) throws IOException, EOFException
	{
		long nBytes = 0;
		TLSInputStream wIn;
		// A stream that is already a TLSInputStream is reused, so this method and the caller share
		// one read position; any other stream is wrapped.
		if(in instanceof TLSInputStream)
			wIn = (TLSInputStream)in;
		else
			wIn = new TLSInputStream(in);
		fieldID = wIn.readUInt8();
		nBytes++;
		switch (fieldID)
		{
			case EC_PRIME_P :
				{
					fieldValue = wIn.readUInt8Array();
					// The count adds one for the length byte in front of the array, so a 20-byte
					// prime counts as 21.
					nBytes += 1+((byte[])fieldValue).length;
				}
				break;
			case EC_CHARACTERISTIC_TWO :
				fieldValue = new CharacteristicTwo();
				nBytes += ((CharacteristicTwo)fieldValue).decode(wIn);
				break;
			default:
				// Any other field identifier stops decoding here, before the curve is read.
				throw new IOException(WTLSLogFacility.getString("WTLS_EcFieldNotSupported", new Object[]{new Integer(fieldID)}));
		}
		curve = new ECCurve();
		nBytes += curve.decode(wIn);
		base = wIn.readUInt8Array();
		order = wIn.readUInt8Array();
		coFactor = wIn.readUInt8Array();
		// Adds three length bytes plus the three payloads; for example, a 41-byte base, a 20-byte
		// order and a 1-byte cofactor add 3+41+20+1 = 65.
		nBytes += 3+ base.length+ order.length+ coFactor.length;
		return nBytes;
	}

	/**
	 * The getters return the stored arrays themselves, so a change a caller makes to one changes
	 * this object.
	 */
	public byte[] getBase()
	{
		return base;
	}

	public byte[] getCoFactor()
	{
		return coFactor;
	}

	public ECCurve getCurve()
	{
		return curve;
	}

	public int getFieldID()
	{
		return fieldID;
	}

	public Object getFieldValue()
	{
		return fieldValue;
	}

	public byte[] getOrder()
	{
		return order;
	}

	/**
	 * Accepts only the listed assigned numbers. Each one is turned into an OID string through
	 * ParameterSpecifier's number-to-OID table, and that lookup yields null when the loaded table
	 * has no entry for the number.
	 */
	public static AlgorithmParameterSpec getAlgParamSpec(int assignedNumber) throws IllegalArgumentException
	{
		switch (assignedNumber)
		{
			//Assigned numbers whose curves are looked up by OID
			case 3 :
			case 4 :
			case 5 :
			case 7 :
			case 10 :
			case 11 :
			case 12 :
				return new CurveOIDParameterSpec(ParameterSpecifier.getOidFromParamIndex(assignedNumber)); 
			// Any other number is rejected, even one that has an entry in the table.
			default :
				throw new IllegalArgumentException(WTLSLogFacility.getString("WTLS_AssignedNumberNotSupport", new Object[]{new Integer(assignedNumber)}));
		}
	}

	public long encode(OutputStream out) throws IOException
	{
		long nBytes = 0;
		TLSOutputStream wOut;
		if(out instanceof TLSOutputStream)
			wOut = (TLSOutputStream)out;
		else
			wOut = new TLSOutputStream(out);

		//Encode field ID
		wOut.writeUInt8(fieldID);
		nBytes++;

		//If field value is present, encode it
		if (fieldValue != null)	//Mandatory for all ECParameters
		{
			// Encode based on ECPrimeP or ECCharTwo
			if (fieldValue instanceof CharacteristicTwo)
				nBytes += ((CharacteristicTwo)fieldValue).encode(wOut);
			else
			{
				wOut.writeUInt8Array((byte[])fieldValue);
				nBytes += 1+((byte[])fieldValue).length;
			}

			//If curve is present, encode it
			if (curve != null)	//Mandatory for all ECParameters
			{
				nBytes += curve.encode(wOut);	//No value check
				//If base is present encode it
				if (base != null)	//Mandatory for all ECParameters
				{
					wOut.writeUInt8Array(base);	//No value check
					nBytes += 1+base.length;
					//If order is present, encode it
					if (order != null)	//Mandatory for all ECParameters
					{
						wOut.writeUInt8Array(order);
						nBytes += 1+order.length;
						//If cofactor is present encode it
						if (coFactor != null)	//Mandatory for all ECParameters
						{
							wOut.writeUInt8Array(coFactor);
							nBytes += 1+coFactor.length;
						}
						else
							throw new IOException(WTLSLogFacility.getString("WTLS_EcCoFactorIsNull"));
					}
					else
						throw new IOException(WTLSLogFacility.getString("WTLS_EcOrderIsNull"));
				}
				else
					throw new IOException(WTLSLogFacility.getString("WTLS_EcBaseIsNull"));
			}
			else
				throw new IOException(WTLSLogFacility.getString("WTLS_EcCurveIsNull"));
		}
		else
			throw new IOException(WTLSLogFacility.getString("WTLS_EcFieldIsNull"));
		return nBytes;
	}

	/**
	 * Builds an indented text view of the structure for dumps. A null component prints as an empty
	 * bracket pair, and the field value appears only for field identifiers 1 and 2.
	 */
	public String toString(int indentDepth)
	{
		String outerIndent = Indent.indent(indentDepth);
		String innerIndent = Indent.indent(indentDepth+2);
		String ultraindent = Indent.indent(indentDepth+4);
		StringBuffer sb = new StringBuffer();

		sb.append(outerIndent).append("struct (ECParameters) {").append(nl);
		sb.append(innerIndent).append("ECFieldID field (").append(fieldID).append(")").append(nl);
		sb.append(innerIndent).append("case (").append(fieldID).append(") {").append(nl);
		if (fieldValue != null)
		{
			switch (fieldID)
			{
				case 1:
					sb.append(ultraindent).append("opaque prime_p<1..2^8-1> (");
					sb.append(ArrayUtils.toHex(indentDepth+6, (byte[])fieldValue)).append(nl);
					sb.append(ultraindent).append(")").append(nl);
					break;
				case 2:
					sb.append(((CharacteristicTwo)fieldValue).toString(indentDepth+4));
					break;
			}
		}
		sb.append(innerIndent).append("}").append(nl);
		sb.append(innerIndent).append("ECCurve curve(").append(nl);
		if (curve != null)
			sb.append(curve.toString(indentDepth+4));
		sb.append(innerIndent).append(")").append(nl);
		sb.append(innerIndent).append("ECPoint base (").append(nl);
		if (base != null)
			sb.append(ArrayUtils.toHex(indentDepth+4, base));
		sb.append(innerIndent).append(")").append(nl);
		sb.append(innerIndent).append("opaque order<1..2^8-1> (");
		// The line break is appended only when a value is present, so a missing order puts its
		// closing bracket on the same line, after the inner indent.
		if (order != null)
			sb.append(ArrayUtils.toHex(indentDepth+4, order)).append(nl);
		sb.append(innerIndent).append(")").append(nl);
		sb.append(innerIndent).append("opaque cofactor<1..2^8-1> (");
		if (coFactor != null)
			sb.append(ArrayUtils.toHex(indentDepth+4, coFactor)).append(nl);
		sb.append(innerIndent).append(")").append(nl);
		sb.append(outerIndent).append("}").append(nl);
		return sb.toString();
	}
}
