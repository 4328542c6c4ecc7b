/*
 * Models an ASN.1 SEQUENCE of three mandatory members: a content-type identifier, a content
 * identifier and a signature value. Besides the explicit constructor, it can be filled from a
 * SignerInfo by taking the first value of its ContentType and ContentIdentifier authenticated
 * attributes and copying its signature bytes into a new octet string. The getters read the members
 * back by position.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.cms.SignerInfo;
import com.pribenix.pkcs.pkcs6.Attributes;

public class ContentReference extends AsnSequence {
  public static final String TYPE = "Content Type";
  public static final String ID = "Content Identifier";
  public static final String VALUE = "Signature Value";

  static Class asnObjectIdClass, asnOctetStringClass;
  private static AsnMember[] info =
  {
	new AsnMember( (asnObjectIdClass==null) ?
	  (asnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId")) :
	  asnObjectIdClass, TYPE, false),
	new AsnMember( (asnOctetStringClass==null) ?
	  (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")) :
	  asnOctetStringClass, ID, false),
	new AsnMember( (asnOctetStringClass==null) ?
	  (asnOctetStringClass = classForName("com.pribenix.asn.AsnOctetString")) :
	  asnOctetStringClass, VALUE, false),
  };

  public ContentReference() {
    super(info);
  }

  public ContentReference(AsnObjectId type, AsnOctetString id, AsnOctetString value) {
	super(info);
	setValue(0, type);
	setValue(1, id);
	setValue(2, value);
  }

  /**
   * The signer info must carry authenticated attributes that include both ContentType and
   * ContentIdentifier.
   */
  public ContentReference(SignerInfo si) {
    super(info);
    Attributes attrs = si.getAuthAttributes();
    int index;
    // The search starts at position 0 and uses the first matching attribute; only the attribute's
    // first value is taken.
    index = attrs.find("ContentType", 0);
    AsnObjectId contentType = (AsnObjectId)attrs.getAttribute(index).getValue(0);

    index = attrs.find("ContentIdentifier", 0);
    AsnOctetString contentIdentifier = (AsnOctetString)attrs.getAttribute(index).getValue(0);

    byte[] signatureValue = si.getSignature();

    setValue(0, contentType);
    setValue(1, contentIdentifier);
    // The raw signature bytes are wrapped in a fresh octet string so they fit the third member's
    // type.
    setValue(2, new AsnOctetString(signatureValue));
  }

  public AsnObjectId getContentType() {
    return (AsnObjectId)getValue(0);
  }

  public AsnOctetString getContentIdentifier() {
    return (AsnOctetString)getValue(1);
  }

  public AsnOctetString getSignatureValue() {
    return (AsnOctetString)getValue(2);
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
