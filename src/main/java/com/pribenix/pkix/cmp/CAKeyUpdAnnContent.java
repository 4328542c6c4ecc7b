/*
 * Models a sequence of three certificate members named old with new, new with old and new with
 * new, all declared non-optional and kept in that order by the member table. The table is built
 * once when the class is initialised, resolving the certificate class by name through the helper,
 * and every instance shares it.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;

public class CAKeyUpdAnnContent extends AsnSequence 
{
	public static final String OLD_WITH_NEW 			= "Old with new";
	public static final String NEW_WITH_OLD 	 		= "New with old";
	public static final String NEW_WITH_NEW 	 		= "New with new";

	/**
	 * The first entry loads and caches the certificate class, so the second and third entries find
	 * the field set and reuse the same class object.
	 */
	private static AsnMember[] info	= {
		new AsnMember(CAKeyUpdAnnContent.certificateClass==null? (CAKeyUpdAnnContent.certificateClass=loadClass("com.pribenix.pkix.pkix1explicit.Certificate")) : CAKeyUpdAnnContent.certificateClass, OLD_WITH_NEW, false),
		new AsnMember(CAKeyUpdAnnContent.certificateClass==null? (CAKeyUpdAnnContent.certificateClass=loadClass("com.pribenix.pkix.pkix1explicit.Certificate")) : CAKeyUpdAnnContent.certificateClass, NEW_WITH_OLD, false),
		new AsnMember(CAKeyUpdAnnContent.certificateClass==null? (CAKeyUpdAnnContent.certificateClass=loadClass("com.pribenix.pkix.pkix1explicit.Certificate")) : CAKeyUpdAnnContent.certificateClass, NEW_WITH_NEW, false)
	};
	
    /**
     * Instantiate a new object of type CAKeyUpdAnnContent.
     */
    public CAKeyUpdAnnContent()
	{
		super(info);	
	}

	/*
	 * Helper methods for the class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A static field initializer cannot throw the checked ClassNotFoundException, so a
			// missing class is rethrown as an unchecked error.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Class of the sequence members, loaded on first use.
	 */
	static Class certificateClass;
}
