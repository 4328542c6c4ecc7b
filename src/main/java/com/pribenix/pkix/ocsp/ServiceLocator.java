/*
 * Describes a two-member ASN.1 sequence, a Name followed by an AuthorityInfoAccessSyntax, through
 * a static member table that each instance passes to AsnSequence.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class ServiceLocator
				extends AsnSequence {

	// MEMBER NAMES

	public static final String NAME = "Name";
	public static final String LOCATOR = "Locator";

	// MEMBER INFO

	private static AsnMember[] info = {
    new
    AsnMember(ServiceLocator.NameClass == null ? ServiceLocator.NameClass = classForName("com.pribenix.pkix.pkix1explicit.Name") : ServiceLocator.NameClass, NAME, false),
		new
		AsnMember(ServiceLocator.AuthorityInfoAccessSyntaxClass == null ? ServiceLocator.AuthorityInfoAccessSyntaxClass = classForName("com.pribenix.pkix.pkix1implicit.AuthorityInfoAccessSyntax") : 	 ServiceLocator.AuthorityInfoAccessSyntaxClass, LOCATOR, false)
		};

	// MEMBER CLASSES

	static Class  NameClass;
	/**
	 * This field is declared after info but is filled by that initializer through the qualified
	 * name. It has no initializer of its own, so it keeps the loaded class instead of being reset
	 * to null.
	 */
	static Class  AuthorityInfoAccessSyntaxClass;

	// CONSTRUCTORS

	public
	ServiceLocator()
	{
		super(info);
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
