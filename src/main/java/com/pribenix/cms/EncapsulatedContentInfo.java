package com.pribenix.cms;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnStreamedPrimitive;
import com.pribenix.asn.AsnTag;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.pkcs.pkcs7.BaseContentInfo;

/**
 * The EncapsulatedContentInfo is a wrapper on a SEQUENCE
*/
public class EncapsulatedContentInfo extends BaseContentInfo
{
  /**
   * The table that holds the content types used in this wrapper.
   */
  public final static String TABLE = "EncapsulatedContentInfos";
  
  /** The position of the ObjectID of the content type.*/
  public final static int FIELD_OID = 0;
  /** The position of the content.*/
  public final static int FIELD_CONTENT = 1;
  
  // This is the data refered to in the EncapsulatedContentInfo
  private OutputSSLIO dataOut = null;
  
  /** The static information */
  private AsnMember[] info =
  {
    new AsnMember(asnObjectIdClass == null ? (asnObjectIdClass = loadClass("com.pribenix.asn.AsnObjectId")) : asnObjectIdClass, "Type",    false),
    new AsnMember(asnOctetStringClass == null ? (asnOctetStringClass = loadClass("com.pribenix.asn.AsnOctetString")) : asnOctetStringClass, "Content", contentTag, true)
  };

  /**
   * Creates a content info that has no content to wrap and is used for decoding without the override
   * of the the getMember(int position).
   */
  public EncapsulatedContentInfo()
  {
    // Standard layout: object identifier, then an optional octet string as content.
    super(null, TABLE);
    setInfo(info);
  }

/**
 * Creates a wrapper that represents an incomming message/
 * @param dataPart the raw Data in the message.
 */
  public EncapsulatedContentInfo(final OutputSSLIO dataPart)
  {
    super(null, TABLE);

    dataOut = dataPart;
    // info is a per-instance array, so replacing member 1 here affects only this object. Content
    // decoded through this member is streamed into dataOut instead of being held in memory.
    info[1] = new AsnMember(asnStreamedPrimitiveClass == null ? (asnStreamedPrimitiveClass = loadClass("com.pribenix.asn.AsnStreamedPrimitive")) : asnStreamedPrimitiveClass, "Content", contentTag, true);
    info[1].setFactory(new AsnObjectFactory()
    {
      public AsnObject createObject() throws AsnException
      {
        return new AsnStreamedPrimitive(AsnTag.TagOctetString, dataOut);
      }
    });

    setInfo(info);
  }

/**
 * Creates a content info from a encoded AsnObject.
 * @param content the ASN Object to be encoded and wrapped into this content.
 * @exception  com.pribenix.asn.AsnException  there is a problem encoding the ASN.1 Object
 */
  public EncapsulatedContentInfo(AsnObject content) throws AsnException
  {
    // The content type is looked up from the object's own type, and the content is its encoding.
    this(findContentType(content, TABLE), new AsnOctetString(content.encode(2)));
  }

/**
 * Creates a content info from a objectID and a content byte array.
 * @param type the object ID type of the content
 * @param content this is the actual bytes of content that will be contained.
 */
  public EncapsulatedContentInfo(String type, byte[] content)
  {
    // A null content gives a structure with only a type. An unknown type name maps to null and is
    // rejected by the target constructor.
    this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, type),
       (content != null) ? new AsnOctetString(content) : null);
  }

/**
 * Creates a content info with a known type and an un-encoded octet string.
 * @param content the raw data buffer usually application defined type, other
 *        than the defined types for CMS or built in.
 * @param type the type of description as defined in the assigned identifiers.
 */
  public EncapsulatedContentInfo(InputSSLIO content, String type)
  {
    super(null, TABLE);
    
    if(content == null)
    {
      throw new IllegalArgumentException("content==null");
    }
    if(type == null)
    {
      throw new IllegalArgumentException("type==null");
    }
    // Member 1 is swapped to a streamed primitive before setInfo, so the content is read from the
    // source while encoding.
    info[1] = new AsnMember(asnStreamedPrimitiveClass == null ? (asnStreamedPrimitiveClass = loadClass("com.pribenix.asn.AsnStreamedPrimitive")) : asnStreamedPrimitiveClass, "Content", contentTag, true);
    setInfo(info);

    AsnObjectId oid = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, type);
    if(oid == null)
    {
      throw new IllegalArgumentException(CMSLogFacility.getString("CI_OIdIsNull"));
    }
    setValue(FIELD_OID, oid);
    
    // content is already known to be non-null from the check above.
    if (content != null)
      setValue(FIELD_CONTENT, new AsnStreamedPrimitive(AsnTag.TagOctetString, AsnTag.TagOctetString, content));
  }
  
/**
 * The straight forward constructor.
 * @param content the raw data buffer usually application defined type, other
 *                than the defined types for CMS or built in.
 * @param type the OjbectID of description as defined in the assigned identifiers.
 */
  public EncapsulatedContentInfo(AsnObjectId type, AsnOctetString content)
  {
    super(null, TABLE);

    setInfo(info);
    if(type == null)
    {
      throw new IllegalArgumentException(CMSLogFacility.getString("CI_OIdIsNull"));
    }
    setValue(FIELD_OID, type);
    if(content != null)// User can decide if there is any content.
      setValue(FIELD_CONTENT, content);
  }

/**
 * The bytes representing the ASN.1 encoding of the multiple instances of ASN.1 objects.
 * @return the bytes of ASN.1 encoded data
 */
  public byte[] getContent()
  {
    // Returns null when content is absent or streamed, since only an octet string holds its bytes
    // here.
    AsnObject theContent = getValue(FIELD_CONTENT);

    if (theContent instanceof AsnOctetString)
    {
      AsnOctetString contentObject = (AsnOctetString) theContent;
      return (contentObject != null) ? contentObject.getValue() : null;
    }

    return null;
  }

  /**
   * Gives the decoded content as a ASN.1 object. This implementation only works
   * for explicit tagging of object, because when it is executed there is no way
   * for CPSL to tell what type of object it should be tag(e.g. BER or SEQUENCE tags).
   */
  public AsnObject getContentObject() throws AsnException
  {
    // return the data
    if (getContentType().equalsIgnoreCase("Data"))
      return getValue(FIELD_CONTENT);

    // return based on OID
    byte[] buf = getContent();

    if(buf == null)
      return null;

    // The ASN.1 type to decode into is chosen from the content type OID through the identifier
    // table.
    AsnObject theContent = AsnObject.create((AsnObjectId)getValue(FIELD_OID), getTableName(FIELD_OID));
    theContent.decode(buf, 1);

    return theContent;
  }

  public InputSSLIO getInputSource()
  {
    AsnObject v = getValue(FIELD_CONTENT);
        
    return (v instanceof AsnStreamedPrimitive ? ((AsnStreamedPrimitive)v).getInputSource(): null);    
  }
  
  /** the ASN.1 class obect for the object.*/
  static Class asnObjectIdClass;
  /** the ASN.1 class obect for the object.*/
  static Class asnOctetStringClass;
  /** the ASN.1 class obect for the object.*/
  static Class asnStreamedPrimitiveClass;

  static Class loadClass(String className)
  {
     try
     {
        return Class.forName(className);
     }
     catch (ClassNotFoundException ex)
     {
        throw new NoClassDefFoundError(ex.getMessage());
     }
  } 
      
}
