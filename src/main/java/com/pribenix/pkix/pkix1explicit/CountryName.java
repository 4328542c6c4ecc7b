/*
 * Wraps a country name member in an envelope under the fixed tag tagCountry, so the numeric or
 * printable choice is encoded inside that outer tag; the String constructor always chooses the
 * printable form.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnEnvelope;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

public class CountryName extends AsnEnvelope
{

	public static final String MEMBER = "Country Name";
	public static final AsnTag tagCountry = new AsnTag(64, 1L, true);
	protected static AsnMember info;
	static Class countryNameMemberClass;

	static
	{
		info = new AsnMember(
				countryNameMemberClass == null ? (countryNameMemberClass = loadClass("com.pribenix.pkix.pkix1explicit.CountryNameMember"))
						: countryNameMemberClass, MEMBER, tagCountry, false);
	}

	public CountryName()
	{
		super(info);
	}

	public CountryName(String value)
	{
		this();
		setMember(new CountryNameMember(value));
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
