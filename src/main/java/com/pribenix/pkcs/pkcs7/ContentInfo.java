package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

/** <B>ContentInfo</B> is a representation of the <CODE>ContentInfo</CODE> type 
 * as defined in PKCS #7.  The ASN.1 definition for <CODE>ContentInfo</CODE> follows:
 * <PRE>
 * ContentInfo ::= SEQUENCE {
 *   contentType ContentType,
 *   content [0] EXPLICIT contentType OPTIONAL
 * }
 * 
 * ContentType ::= OBJECT IDENTIFIER
 * </PRE>
 * @see AsnIdentifierMap
 * @see BaseContentInfo
 */
public class ContentInfo extends BaseContentInfo
{
  /** Table entry for AsnIdentifierMap object identifiers. */
  public static final String TABLE = "ContentInfos";
  static Class asnObjectIdClass;
  static Class asnAnyClass;

  /**
   * Slot 0 is the content type OID. Slot 1 is any content, marked optional and tagged with
   * contentTag from the base class.
   */
  private static AsnMember[] info =
  {
    new AsnMember(asnObjectIdClass==null?(asnObjectIdClass=loadClass("com.pribenix.asn.AsnObjectId")):asnObjectIdClass, "Type", false),
    new AsnMember(asnAnyClass==null?(asnAnyClass=loadClass("com.pribenix.asn.AsnAny")):asnAnyClass, "Content", contentTag, true, null, 0)
  };
  
  /** Creates a new, empty instance of <CODE>ContentInfo</CODE>.
    */
  public ContentInfo()
  {
    super(info, TABLE);
  }

  /**
   * Allows subclasses to supply their own member table and identifier table name.
   */
  protected ContentInfo(AsnMember[] infos, String table)
  {
    super(infos, table);
  }

  /** Creates a new instance of <CODE>ContentInfo</CODE> with the given value and
    * the content type looked up for it in the content type table.
    * @param value The content represented by this <CODE>ContentInfo</CODE> object.
    */
  public ContentInfo(AsnObject value)
  {
    // The content type is looked up from the value in the ContentInfos table.
    this(findContentType(value, TABLE), value);
  }

  /** Creates a new instance of <CODE>ContentInfo</CODE> with the given content type name
    * and value.
    * @param name The name associated with this content type, as found in the
    * {@link AsnIdentifierMap AsnIdentifierMap} object identifier map.
    * @param value The content represented by this <CODE>ContentInfo</CODE> object.
    */
  public ContentInfo(String name, AsnObject value)
  {
    // The name is resolved through the ContentInfos table before reaching the constructor that
    // rejects a null OID.
    this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, name), value);
  }

  /** Creates a new instance of <CODE>ContentInfo</CODE> with the given content type
    * object id and value.
    * @param oid The object identifier for the content type represented by this
    * <CODE>ContentInfo</CODE> object.
    * @param value The content represented by this <CODE>ContentInfo</CODE> object.
    */
  public ContentInfo(AsnObjectId oid, AsnObject value)
  {
    super(info, TABLE);
    // The OID is required, but a null value is passed on to setValue unchecked.
    if(oid == null) throw new IllegalArgumentException(PKCS7LogFacility.format("CI_OIdIsNull"));
    setValue(0, oid);
    setValue(1, value);
  }

  /** Fetches the content associated with this <CODE>ContentInfo</CODE> object. 
    * @return The content as an object.
    */
  public AsnObject getContent()
  {
    // With both members present the content is slot 1. With only one member, the current member is
    // returned.
    if(this.members.size() > 1) return getValue(1);
    if(this.members.size() == 1) return getCurrentMember();
    return null;
  }

  /**
   * A class name that cannot be loaded becomes a NoClassDefFoundError while the class is being
   * initialized.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
