package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.asn.AsnTag;

/**
 * Common base of the content wrappers: a SEQUENCE of a content type OID followed by content
 * tagged [0] EXPLICIT. The content type and the class of the content are looked up in the
 * identifier table given by the subclass.
 */
public abstract class BaseContentInfo extends AsnSequence
{
  /** Tag of the content member, [0] EXPLICIT. */
  public static final AsnTag contentTag = new AsnTag(0L, true);

  /** The identifier table holding the content types. */
  private String table;

  /**
   * @param info the member table; may be null when the subclass installs it later with setInfo.
   * @param table the identifier table of the content types.
   */
  protected BaseContentInfo(AsnMember[] info, String table)
  {
    super(info);
    this.table = table;
  }

  /**
   * Finds the content type OID of the given content by its exact class name in the table.
   * @exception IllegalArgumentException if the content is null or its class is not in the table.
   */
  protected static AsnObjectId findContentType(AsnObject content, String table)
  {
    if (content == null)
      throw new IllegalArgumentException(PKCS7LogFacility.format("ED_NoContent"));
    AsnTableRow[] rows = AsnIdentifierMap.getTable(table).getRows();
    for (int i = 0; i < rows.length; i++) {
      // The class must match exactly; a subclass of a registered class finds no row. The first
      // matching row wins.
      if (rows[i].getClassName().equals(content.getClass().getName()))
        return (AsnObjectId)rows[i].getIdentifier().clone();
    }
    // The content's toString() goes into the message.
    throw new IllegalArgumentException(PKCS7LogFacility.format("ED_CantFindCT", content.toString()));
  }

  /** @return the name of the content type, as found in the table. */
  public String getContentType()
  {
    // The name is looked up from the OID held at position 0.
    return AsnIdentifierMap.getName(table, getValue(0));
  }

  /** Every member resolves its identifier in the content type table. */
  public String getTableName(int index)
  {
    // The index is ignored; every member resolves in this one table.
    return table;
  }
}
