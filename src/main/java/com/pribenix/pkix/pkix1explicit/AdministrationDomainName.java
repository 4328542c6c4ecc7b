/*
 * Wraps a single AdministrationDomainNameMember choice in an AsnEnvelope, described by one static
 * member entry that carries tagDomain.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnEnvelope;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;

/**
 * An <strong>AdministrationDomainName</strong> defines an Administration Domain.
 *
 * <pre>
 * AdministrationDomainName ::= CHOICE {
 *   PrintableDomain [APPLICATION 2]  PrintableString(SIZE(0..16)),
 *   NumericDomain   [APPLICATION 2]  NumericString(SIZE(0..16))}
 * </pre>
 */
public class AdministrationDomainName
				extends AsnEnvelope {

	// MEMBER NAME

	public static final String MEMBER = "Country Name";

	// TAG

	public static final AsnTag tagDomain = new AsnTag(64, 2L, true);

	// MEMBER INFO

	protected static AsnMember info =
    new
    AsnMember(AdministrationDomainName.AdministrationDomainNameMemberClass == null ? AdministrationDomainName.AdministrationDomainNameMemberClass = classForName("com.pribenix.pkix.pkix1explicit.AdministrationDomainNameMember") : AdministrationDomainName.AdministrationDomainNameMemberClass, MEMBER, tagDomain, false);

	// MEMBER CLASS

	static Class  AdministrationDomainNameMemberClass;

	// CONSTRUCTORS

	public
	AdministrationDomainName()
	{
		super(info);
	}

	public
	AdministrationDomainName(AdministrationDomainNameMember name)
	{
		super(info);
		// Stores the supplied choice as the envelope's one member; the no-argument form leaves
		// that member for the caller to set.
		setMember(name);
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
			// Wrapping ClassNotFoundException in an unchecked error lets the static info
			// initializer call this directly. A missing member class then stops this class from
			// initializing.
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}
