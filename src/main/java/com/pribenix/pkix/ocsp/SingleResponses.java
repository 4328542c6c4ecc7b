/*
 * Defines a SEQUENCE OF SingleResponse whose single AsnMember describes the element type that
 * every entry shares.
 */
package com.pribenix.pkix.ocsp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

public class SingleResponses
				extends AsnSequenceOf {

	// VALUE

	public static final String VALUE = "Single Response List";

	// MEMBER INFO

	private static AsnMember info =
    new
    AsnMember(SingleResponses.SingleResponseClass == null ? SingleResponses.SingleResponseClass = classForName("com.pribenix.pkix.ocsp.SingleResponse") : SingleResponses.SingleResponseClass, VALUE, false);

	// MEMBER CLASS

	static Class  SingleResponseClass;


	// CONSTRUCTORS

	public
	SingleResponses()
	{
		super(info);
	}

  public
  SingleResponses(SingleResponse element)
  {
    super(info);
    // Places the given response at index 0 after the superclass is set up with the element
    // description, giving a list that begins with that entry.
    setValue(0, element);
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
