/*
 * Models an ASN.1 SEQUENCE of an optional UTF8 description of at least one character and a
 * required content-type object identifier. The member classes are resolved by name while the
 * static member table is built. The string constructor turns a content-type name into an
 * identifier through the identifier table named by TABLE and rejects names it cannot find. The
 * getters read the two members back by position.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnUTF8String;

public class ContentHints extends AsnSequence {
  public static final String TABLE = "EncapsulatedContentInfos";
  public static final String DESCRIPTION =   "Content Description";
  public static final String TYPE =  "Content Type";

  static Class asnUTF8StringClass;
  static Class asnObjectIdClass;
  /**
   * Member order fixes the indexes the getters use: 0 is the optional description, 1 is the
   * mandatory content type.
   */
  private static AsnMember[] info =
  {
	new AsnMember(
	  (asnUTF8StringClass==null) ?
	  (asnUTF8StringClass = classForName("com.pribenix.asn.AsnUTF8String")) :
	  asnUTF8StringClass, DESCRIPTION, true, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
	new AsnMember((asnObjectIdClass==null) ?
    (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")) :
    asnObjectIdClass, TYPE, false),
  };

  public ContentHints() {
    super(info);
  }

  public ContentHints(String description, AsnObjectId contentType) {
    super(info);
    if(description != null)
      setValue(0, new AsnUTF8String(description));
    setValue(1, contentType);
  }

  public ContentHints(String description, String contentType) {
    super(info);
    if(description != null)
      setValue(0, new AsnUTF8String(description));
    // Looks the name up in the EncapsulatedContentInfos table; a name missing from that table
    // gives null, which is rejected below.
    AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, contentType);
    if(oid == null)
      throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_NoOidFound",
      		new Object[]{contentType, TABLE}));
    setValue(1, oid);
  }

  /**
   * Returns the same table for every component index.
   */
  public String getTableName(int component) {
    return TABLE;
  }

  public String getDescription() {
    // Null means the optional description was never set.
    if(getValue(0) == null) return null;
    return (((AsnUTF8String)getValue(0)).getValue());
  }

  public AsnObjectId getContentType() {
    return (AsnObjectId)getValue(1);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the call can run inside a
   * static field initializer.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
