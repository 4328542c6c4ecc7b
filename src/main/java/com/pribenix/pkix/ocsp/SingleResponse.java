/*
 * Declares the layout of one certificate status entry as an ASN.1 sequence: a CertID, a CertStatus
 * and a mandatory time, then an optional tagged second time and optional tagged extensions. The
 * member classes are resolved by reflection into static Class fields while the info table is
 * built. Each constructed instance passes that shared table to AsnSequence.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class SingleResponse
				extends AsnSequence {

	// MEMBER NAMES

	public static final String CERT_ID = "Name";
	public static final String CERT_STATUS = "Certificate Status";
	public static final String THIS_UPDATE = "This Update";
	public static final String NEXT_UPDATE = "Next Update";
	public static final String SINGLE_EXTENSIONS = "Single Extensions";

	// MEMBER TAGS

	public static final AsnTag tagNextUpdate       = new AsnTag(0L, true);
	/**
	 * Tags 0 and 1 are attached only to the two optional trailing members in info.
	 */
	public static final AsnTag tagSingleExtensions = new AsnTag(1L, true);

	// MEMBER INFO

	private static AsnMember[] info = {
		new
		AsnMember(SingleResponse.CertIDClass == null ? SingleResponse.CertIDClass = classForName("com.pribenix.pkix.ocsp.CertID") : SingleResponse.CertIDClass, CERT_ID, false),
		new
		AsnMember(SingleResponse.CertStatusClass == null ? SingleResponse.CertStatusClass = classForName("com.pribenix.pkix.ocsp.CertStatus") : SingleResponse.CertStatusClass, CERT_STATUS, false),
		new
		AsnMember(SingleResponse.PKIXGeneralizedTimeClass == null ? SingleResponse.PKIXGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime") : SingleResponse.PKIXGeneralizedTimeClass, THIS_UPDATE, false),
		new
		AsnMember(SingleResponse.PKIXGeneralizedTimeClass == null ? SingleResponse.PKIXGeneralizedTimeClass = classForName("com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime") : SingleResponse.PKIXGeneralizedTimeClass, NEXT_UPDATE, tagNextUpdate, true),
		new
		AsnMember(SingleResponse.ExtensionsClass == null ? SingleResponse.ExtensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions") : SingleResponse.ExtensionsClass, SINGLE_EXTENSIONS, tagSingleExtensions, true)
		};

	// MEMBER CLASSES

	static Class  											CertIDClass;
	static Class												CertStatusClass;
	/**
	 * This field is shared by This Update and Next Update. The first entry in info loads the
	 * class, and the second finds the field already set, so the lookup runs once.
	 */
	static Class  											PKIXGeneralizedTimeClass;
	static Class  											ExtensionsClass;


	// CONSTRUCTORS

	public
	SingleResponse()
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
