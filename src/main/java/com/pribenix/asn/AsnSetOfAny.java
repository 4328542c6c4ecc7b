package com.pribenix.asn;

import java.util.Enumeration;

/**
 * An utility implementation of AsnSetOf with each member as AsnAny 
 * 
 */
 
public class AsnSetOfAny extends AsnSetOf implements AsnAnyContainer  
{
	
	/**
	 * One shared AsnAny definition for every instance; setIdBy works on a clone, so the shared one
	 * is never changed.
	 */
	private static AsnMember info = new AsnMember((AsnSetOfAny.asnAnyClass == null ? (AsnSetOfAny.asnAnyClass = classForName("com.pribenix.asn.AsnAny")) : AsnSetOfAny.asnAnyClass), "SET OF ANY" , false);
	/**
	 * Stays null until setIdBy runs; until then members decode with the plain ANY definition.
	 */
	private AsnMember resolvedInfo = null;
    
    /**
     * creates an <CODE>AsnSetofAny</CODE> object without any members. 
     *     
     */   
    public AsnSetOfAny()
	{
		super(info);
	}

    /**
     * creates an <CODE>AsnSetofAny</CODE> object with AsnObject(s) in a list of objects
     *     
     */       
	public AsnSetOfAny(Enumeration members) throws AsnException
	{
		super(info);
		while (members.hasMoreElements())
		{
			Object obj = members.nextElement();
            // Elements that are not AsnObject stop construction; members added before that point
            // stay in the list.
            if(obj instanceof AsnObject){
               this.members.addElement(obj);
            }
            else throw new AsnException(AsnLogFacility.getString("Asn_Exception48"));
		}
	}

    /**
     * Resolve the member class of all members from the map table entry
     * found for the identifying object.
     *
	 * @param	oid ObjectIdentifier object used as key to find a matched class name in map table
	 * @param	tbl the map table name from map file
	 * @exception	AsnException map table and key error
	 *@see com.pribenix.asn.AsnSetOfAny#getNextMember
	 */          
	public void setIdBy(AsnObject oid, String tbl) throws AsnException
	{
		// The map table may lack the OID; a null class name is an error, not a fallback to ANY.
		String cn = AsnIdentifierMap.getClass(tbl, (AsnObjectId)oid);
		if (cn == null)
			throw new AsnException("Cannot find class name for OID: "+oid );

		// Cloned so the resolved class is set only for this instance, not the shared static
		// definition.
		resolvedInfo = (AsnMember)info.clone();
		try
		{
			resolvedInfo.setMemberClass(Class.forName(cn));
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			throw new AsnException("Error creating class: "+e.getMessage());
		}
	}

	protected AsnMember getNextMember(AsnTag tag) throws AsnException
	{
		// When resolved, tags are matched against the resolved member class instead of ANY.
		if (resolvedInfo == null)
			return super.getNextMember(tag);
		else if (matchTag(tag, resolvedInfo, 0))
			return resolvedInfo;
		else
			throw new AsnException(AsnLogFacility.getString("Asn_Exception44",
												new Object[] {tag, getClass().getName()}));		
	}

	static Class classForName(String cn)
	{
			try
			{
				return Class.forName(cn);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
	}

	private static Class asnAnyClass;
	
}
