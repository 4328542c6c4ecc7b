/*
 * Represents the administration domain as an ASN.1 CHOICE between a numeric string and a printable
 * string, each held to a size constraint of 0 to 16. The typed constructors supply the matching
 * universal tag themselves, while the general one takes both the tag and the value from the
 * caller.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNumericString;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class AdministrationDomainNameMember
				extends AsnChoice {

	// MEMBER NAMES

	public static final String NUMERIC = "Numeric Domain";
	public static final String PRINTABLE = "Printable Domain";

	// MEMBER INFO

	private static AsnMember[] info = {
	  new
	  AsnMember(AdministrationDomainNameMember.AsnNumericStringClass == null ? AdministrationDomainNameMember.AsnNumericStringClass = classForName("com.pribenix.asn.AsnNumericString") : AdministrationDomainNameMember.AsnNumericStringClass, NUMERIC, false, new AsnSizeConstraint(0, 16)),
		new
		AsnMember(AdministrationDomainNameMember.AsnPrintableStringClass == null ? AdministrationDomainNameMember.AsnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString") : AdministrationDomainNameMember.AsnPrintableStringClass, PRINTABLE, false, new AsnSizeConstraint(0, 16))
		};

	// MEMBER CLASS

	static Class  AsnNumericStringClass;
	static Class  AsnPrintableStringClass;

	// CONSTRUCTORS

	public
	AdministrationDomainNameMember()
	{
		super(info);
	}

	public
	AdministrationDomainNameMember(AsnTag applicationTag, AsnObject choice)
	{
		// Passes the caller's tag and value straight to AsnChoice, unlike the two typed
		// constructors below, which pick the tag from the argument type.
		super(info, applicationTag, choice);
	}

	public
	AdministrationDomainNameMember(AsnNumericString numeric)
	{
		// Uses the numeric-string tag, which matches the first entry in info.
		super(info, AsnTag.TagNumericString, numeric  );
	}

	public
	AdministrationDomainNameMember(AsnPrintableString printable)
	{
		// Uses the printable-string tag, which matches the second entry in info.
		super(info, AsnTag.TagPrintableString, printable  );
	}

	// INITIALIZATION

	static Class
	classForName(String className)
	{
		try {
			return
				Class.forName(className);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}
