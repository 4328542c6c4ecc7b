/*
 * Describes the to-be-signed body of a request as an ASN.1 sequence: a tagged version, an optional
 * tagged requestor name, a mandatory Requests list and optional tagged extensions. Member classes
 * are loaded by reflection while the static info table is built. getRequestorName reads the second
 * slot back by index.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralName;

public class TBSRequest
				extends AsnSequence {

	// MEMBER NAMES

	public static final String VERSION = "Version";
	public static final String REQUESTOR_NAME = "Requestor Name";
	public static final String REQUESTOR_LIST = "Requestor List";
	public static final String REQUESTOR_EXTENSIONS = "Requestor Extensions";

	// MEMBER TAGS

	public static final AsnTag tagVersion             = new AsnTag(0L, true);
	public static final AsnTag tagRequestorName       = new AsnTag(1L, true);
	/**
	 * Tags 0, 1 and 2 go to the version, requestor name and extensions entries in info, and the
	 * Requests list has no tag. The version entry passes an AsnInteger of 0 where the other
	 * entries pass an optional flag.
	 */
	public static final AsnTag tagRequestorExtensions = new AsnTag(2L, true);

	// MEMBER INFO

	private static AsnMember[] info = {
		new
		AsnMember(
			TBSRequest.AsnIntegerClass == null ? TBSRequest.AsnIntegerClass = classForName("com.pribenix.asn.AsnInteger") : TBSRequest.AsnIntegerClass, VERSION, tagVersion, new AsnInteger(0)),
		new
		AsnMember(
			TBSRequest.GeneralNameClass == null ? TBSRequest.GeneralNameClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralName") : TBSRequest.GeneralNameClass, REQUESTOR_NAME, tagRequestorName, true),
		new
		AsnMember(
			TBSRequest.RequestsClass == null ? TBSRequest.RequestsClass = classForName("com.pribenix.pkix.ocsp.Requests") : TBSRequest.RequestsClass, REQUESTOR_LIST, false),
		new
		AsnMember(
			TBSRequest.ExtensionsClass == null ? TBSRequest.ExtensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions") : TBSRequest.ExtensionsClass, REQUESTOR_EXTENSIONS, tagRequestorExtensions, true)
		};

	// MEMBER CLASSES

	static Class   AsnIntegerClass;
	static Class   GeneralNameClass;
	static Class   RequestsClass;
	static Class   ExtensionsClass;

	// CONSTRUCTORS

	public
	TBSRequest()
	{
		super(info);
	}

  // ACCESSORS
  
  public GeneralName 
  getRequestorName()
  {
    // Index 1 is the Requestor Name entry of info; the cast requires the stored object to be a
    // GeneralName or null.
    return (GeneralName) getValue(1);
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
