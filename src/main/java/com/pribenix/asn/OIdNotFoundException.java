package com.pribenix.asn;

/**
 * This exception is thrown when an OID isn't found in a table of OIDs
 * or hasn't had a class associated with it.
 */
public class OIdNotFoundException extends AsnException {

    private AsnObject oid;
	private String table;
	
	
	/**
	 * Class constructor.
	 *
	 * @param oid The oid that wasn't found
	 * @param table The table it wasn't found in
	 */
	 public OIdNotFoundException (AsnObject oid, String table) {
		 // The message is built from the oid and table name, so it holds whatever their string
		 // forms are, including null.
		 this (oid, table, AsnLogFacility.getString ("Asn_OIdNotFound", new Object[] {oid, table}));
	 }
		
	/**
	 * Class constructor.
	 *
	 * @param oid The oid that wasn't found
	 * @param table The table it wasn't found in
	 * @param message A short description of this exception
	 */
	 public OIdNotFoundException (AsnObject oid, String table, String message) {
		 super (message);

		 // Both values are stored as given, and either may be null.
		 this.oid = oid;
		 this.table = table;
     }
	
	/**
	 * Returns an ASN.1 object whose object identifer doesn't have
	 * an entry in a table of object identifiers.
	 *
	 * @return The ASN.1 object indentifier.
	 */
	 public AsnObject getOID () {
		 return oid;
	 }

	 /**
	  * Returns the name of the table that was searched for this oid.
	  *
	  * @return The name of the table searched for this oid
	  */
	 public String getTable () {
		 return table;
	 }
}
