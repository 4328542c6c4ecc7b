/*
 * Declares a choice between a numeric country code constrained to exactly three characters and a
 * printable name constrained to exactly two. The String constructor always selects the printable
 * alternative with the PrintableString tag, so text such as US fits its constraint. A three-digit
 * code needs the tag-and-value constructor with the numeric member.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class CountryNameMember extends AsnChoice
{

	public static final String NUMERIC = "Numeric Country Code";
	public static final String PRINTABLE = "Printable Country Name";
	protected static AsnMember[] info;
	static Class asnNumericStringClass;
	static Class asnPrintableStringClass;

	static
	{
		info = new AsnMember[] {
				new AsnMember(asnNumericStringClass == null
						? (asnNumericStringClass = loadClass("com.pribenix.asn.AsnNumericString"))
						: asnNumericStringClass, NUMERIC, false, new AsnSizeConstraint(3, 3)),
				new AsnMember(asnPrintableStringClass == null
						? (asnPrintableStringClass = loadClass("com.pribenix.asn.AsnPrintableString"))
						: asnPrintableStringClass, PRINTABLE, false, new AsnSizeConstraint(2, 2)) };
	}

	public CountryNameMember()
	{
		super(info);
	}

	public CountryNameMember(AsnTag type, AsnObject value)
	{
		super(info, type, value);
	}

	public CountryNameMember(String value)
	{
		this(AsnTag.TagPrintableString, new AsnPrintableString(value));
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
