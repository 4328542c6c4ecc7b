/*
 * Models an ASN.1 CHOICE between a PrintableString of 1 to 128 characters and a UTF8String of at
 * least one character. The object constructor picks the alternative from the runtime type of the
 * value and rejects anything else. getPrivacyMark returns the chosen text.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;

public class ESSPrivacyMark extends AsnChoice {
  public static final int PRIVACY_MARK_LEN = 128;
  static Class asnPrintableStringClass, asnUTF8StringClass;
  private static AsnMember[] info = {
    new AsnMember(
      (asnPrintableStringClass==null) ?
      (asnPrintableStringClass = classForName("com.pribenix.asn.AsnPrintableString")) :
      asnPrintableStringClass, "Printable String", false,
      new AsnSizeConstraint(1, PRIVACY_MARK_LEN)),
    new AsnMember(
      (asnUTF8StringClass==null) ?
      (asnUTF8StringClass = classForName("com.pribenix.asn.AsnUTF8String")) :
      asnUTF8StringClass, "UTF8 String", false,
      new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
  };

  public ESSPrivacyMark() {
    super(info);
  }

  /**
   * Builds the choice over a caller-supplied set of alternatives instead of the two defined here.
   */
  public ESSPrivacyMark(AsnMember[] ameArray) {
    super(ameArray);
  }

  public ESSPrivacyMark(AsnObject ao) {
    super(info);
    if(ao instanceof AsnPrintableString) {
      setChoice(AsnTag.TagPrintableString, ao);
    } else if(ao instanceof AsnUTF8String) {
      setChoice(AsnTag.TagUTF8, ao);
    } else {
      throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_UnrecognizedObject",
          new Object[]{ao}));
    }
  }

  /**
   * The value is cast to PrintableString when defaultTag is the PrintableString tag, and to
   * UTF8String otherwise.
   */
  public String getPrivacyMark() {
    if(defaultTag.equals(AsnTag.TagPrintableString))
      return (((AsnPrintableString)getChoice()).getValue());
    return (((AsnUTF8String)getChoice()).getValue());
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
