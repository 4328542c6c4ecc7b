package com.pribenix.cms;

import com.pribenix.asn.AsnAny;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;

/**
 * The CMS ContentInfo. It has the layout of the PKCS #7 ContentInfo but looks content types up
 * in the table "CMSContentInfos".
 * <PRE>
 * ContentInfo ::= SEQUENCE {
 *   contentType ContentType,
 *   content [0] EXPLICIT ANY DEFINED BY contentType
 * }
 * </PRE>
 */
public class ContentInfo extends com.pribenix.pkcs.pkcs7.ContentInfo
{
  /** Table entry for AsnIdentifierMap object identifiers. */
  public static final String TABLE = "CMSContentInfos";

  /**
   * Same layout as the PKCS #7 form. Only the table differs.
   */
  private static AsnMember[] info =
  {
    new AsnMember(AsnObjectId.class, "Type", false),
    new AsnMember(AsnAny.class, "Content", contentTag, true, null, 0)
  };

  /** Creates a new, empty instance for decoding. */
  public ContentInfo()
  {
    super(info, TABLE);
  }

  /**
   * Creates a ContentInfo whose content type is looked up from the class of the value.
   * @param value the content.
   */
  public ContentInfo(AsnObject value)
  {
    // findContentType throws for a null value or an unregistered class before the OID is checked.
    this(findContentType(value, TABLE), value);
  }

  /**
   * Creates a ContentInfo with the content type of the given name.
   * @param name the content type name in the table "CMSContentInfos".
   * @param value the content.
   */
  public ContentInfo(String name, AsnObject value)
  {
    // A null OID from the lookup is refused by the private constructor with "CI_OIdIsNull".
    this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, name), value);
  }

  private ContentInfo(AsnObjectId oid, AsnObject value)
  {
    super(info, TABLE);
    if (oid == null) throw new IllegalArgumentException(CMSLogFacility.getString("CI_OIdIsNull"));
    // The content type goes at position 0 and the content at 1, following the member table.
    setValue(0, oid);
    setValue(1, value);
  }
}
