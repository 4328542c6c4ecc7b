package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

public class AlgorithmParams extends AsnChoice 
{
	/**
	 * The two strings double as member names for the choice alternatives in info.
	 */
	public static final String UNSUPPORTED 	 	= "Unsupported Algorithm";
	public static final String ALGORITHM_ID 	= "Algorithm Identifier";

	/**
	 * Order of the alternatives is fixed by this array; the lookup classes are cached in the
	 * static fields declared below.
	 */
	private static AsnMember[] info	= {
		new AsnMember(AlgorithmParams.asnNullClass==null? (AlgorithmParams.asnNullClass=loadClass("com.pribenix.asn.AsnNull")) : AlgorithmParams.asnNullClass,UNSUPPORTED,false),
		new AsnMember(AlgorithmParams.algorithmIdentifierClass==null? (AlgorithmParams.algorithmIdentifierClass=loadClass("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")) : AlgorithmParams.algorithmIdentifierClass,ALGORITHM_ID,false)
	};
	
    /**
     * Instantiate a new object of type AlgorithmParams.
     */
    public AlgorithmParams()
	{
		super(info);	
	}

	/**
     * Instantiate a new object of type AlgorithmParams.
     * <p>
     * @param  tag  The AsnTag of this object.
     * @param  val  The AsnObject value of this object.
     */
    public AlgorithmParams(AsnTag tag, AsnObject val)
	{
		super(info, tag, val);	
	}

	
	/*
	 * Helper methods for the class
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing member class surfaces as an Error during static initialisation, not a
			// checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Classes of the choice members, loaded on first use.
	 */
	static Class asnNullClass;
	static Class algorithmIdentifierClass;
}
