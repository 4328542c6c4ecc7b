package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;
import com.pribenix.cms.EnvelopedData;

/** The CRMF EncryptedKey object.
 *  This class is a choice of multiple asn types.
 */
public class EncryptedKey extends AsnChoice {
  /** Definitions for the inner AsnMember identifiers. */
  public static final String ENCRYPTED_VALUE = "Encrypted Value";
  /**
   * Only the enveloped data alternative has an explicit tag; encrypted value is told apart by its
   * own tag.
   */
  public static final String ENVELOPED_DATA = "Enveloped Data";
  /** Tag used to identify members. */
  public static final AsnTag tagData = new AsnTag(0L, false);
  /** Static initialization of the member information. */
  protected static AsnMember info[] =
  {
    new AsnMember(EncryptedKey.encryptedValueClass == null ? (encryptedValueClass =
            loadClass("com.pribenix.pkix.crmf.EncryptedValue")) : EncryptedKey.encryptedValueClass,
                    ENCRYPTED_VALUE, false),
    new AsnMember(EncryptedKey.envelopedDataClass == null ? (envelopedDataClass =
            loadClass("com.pribenix.cms.EnvelopedData")) : EncryptedKey.envelopedDataClass,
                    ENVELOPED_DATA, tagData, false)
  };

  /**
   * Filled lazily by the info initializer above.
   */
  static Class encryptedValueClass;
  static Class envelopedDataClass;
  
  public EncryptedKey() {
    super(info);
  }

  /**
   * @param tag the AsnTag that identifies the active member.
   * @param value the member's value.
   */
  public EncryptedKey(AsnTag tag, AsnObject value) {
    // The tag chooses which member of info is active and must match the type of value.
    super(info,tag,value);
  }
  
  public EncryptedKey(EncryptedValue encValue) {
      // The alternative is chosen by the value's own tag, since that member is declared with no
      // explicit tag.
      super(info,encValue.getTag() ,encValue);
  }

  public EncryptedKey(EnvelopedData envData) {
      // Enveloped data always goes under tagData.
      super(info, tagData, envData);
  }
  
   /**
    * Turns a missing class into an Error while the static info table is being initialized.
    */
   static Class loadClass(String name) {
    try {
      return (Class.forName(name));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
