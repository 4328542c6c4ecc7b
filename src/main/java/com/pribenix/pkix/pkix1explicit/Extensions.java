/*
 * Holds the SEQUENCE OF Extension and finds entries either by identifier or by the name that
 * AsnIdentifierMap maps to one. Each lookup scans the members in order.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

/**
 * X.509 Extensions
 *
 *  Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 */
public class Extensions extends AsnSequenceOf {
		
  public static final String VALUE = "Extension";

  private static AsnMember info = 
      new AsnMember(Extensions.extensionClass == null ? (Extensions.extensionClass =  loadClass("com.pribenix.pkix.pkix1explicit.Extension")) : Extensions.extensionClass, 
                    VALUE, false);

  static Class extensionClass;

  public Extensions() {
    super(info);
  }

  public Extension getExtension(String name) {
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(Extension.TABLE, name);
    // A name missing from the "Extensions" table gives null before any scan.
    if (id == null) return null;
    return getExtension(id);
		}

	public Extension getExtension(AsnObjectId id) {
    for (int index = 0; index < members.size(); index++) {
      Extension extension = (Extension)members.elementAt(index);
      AsnObjectId oid = (AsnObjectId)extension.getValue(0);
			// Returns the first match, so when identifiers repeat the earliest entry wins, unlike
			// ExtensionFactory, where the last one stored wins.
			if (oid.equals(id)) return extension;
			}
		return null;
		}

	/**
	 * Returns a position usable with getValue(int), or -1 when the name is unmapped or no member
	 * carries its identifier.
	 */
	public int getIndex(String name) {
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(Extension.TABLE, name);
    if (id == null) return -1;
    for (int index = 0; index < members.size(); index++) {
      Extension extension = (Extension)members.elementAt(index);
      AsnObjectId oid = (AsnObjectId)extension.getValue(0);
			if (oid.equals(id)) return index;
			}
		return -1;
		}

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
