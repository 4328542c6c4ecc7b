/*
 * Specializes DirectoryString for email use by supplying its own table of five string
 * alternatives, each with a minimum size of one. New default strings are created as IA5String.
 * Equality compares the text values without regard to case.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;

/**
 * Directory string type used by Email constructs.
 */
public class EmailDirectoryString extends DirectoryString {

  /**
   * Only the first alternative, IA5, is left without the flagIllegal() call; the other four are
   * passed through it. The constructors pass this table explicitly to the superclass.
   */
  protected static AsnMember[] info = new AsnMember[] { 
      new AsnMember(EmailDirectoryString.asnIa5StringClass == null ? (EmailDirectoryString.asnIa5StringClass = loadClass("com.pribenix.asn.AsnIA5String")) : EmailDirectoryString.asnIa5StringClass, "IA5 Type", false, 
                    new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
      new AsnMember(EmailDirectoryString.asnT61StringClass == null ? (EmailDirectoryString.asnT61StringClass = loadClass("com.pribenix.asn.AsnT61String")) : EmailDirectoryString.asnT61StringClass, "Teletext Type", false, 
                    new AsnSizeConstraint(1, AsnSizeConstraint.MAX)).flagIllegal(),
      new AsnMember(EmailDirectoryString.asnPrintableStringClass == null ? (EmailDirectoryString.asnPrintableStringClass = loadClass("com.pribenix.asn.AsnPrintableString")) : EmailDirectoryString.asnPrintableStringClass, "Printable Type", false, 
                    new AsnSizeConstraint(1, AsnSizeConstraint.MAX)).flagIllegal(),
      new AsnMember(EmailDirectoryString.asnUtf8StringClass == null ? (EmailDirectoryString.asnUtf8StringClass = loadClass("com.pribenix.asn.AsnUTF8String")) : EmailDirectoryString.asnUtf8StringClass, "UTF8 Type", false, 
                    new AsnSizeConstraint(1, AsnSizeConstraint.MAX)).flagIllegal(),
      new AsnMember(EmailDirectoryString.asnBmpStringClass == null ? (EmailDirectoryString.asnBmpStringClass = loadClass("com.pribenix.asn.AsnBMPString")) : EmailDirectoryString.asnBmpStringClass, "BMP Type", false, 
                    new AsnSizeConstraint(1, AsnSizeConstraint.MAX)).flagIllegal()};

  static Class asnIa5StringClass;
  static Class asnT61StringClass;
  static Class asnPrintableStringClass;
  static Class asnUtf8StringClass;
  static Class asnBmpStringClass;

  public EmailDirectoryString() {
    super(info);
  }

  public EmailDirectoryString(String s)
  {
    super(info);
    setValue(s);
  }

  /**
   * Produces the IA5 alternative, the one table entry not passed through flagIllegal(), when a
   * string is built from plain text.
   */
  protected AsnObject createNewDefaultString(String text) {
    return new AsnIA5String(text);
  } 

  public boolean equals(Object value) {
		// The cast selects the EmailDirectoryString overload; null and any object of another type,
		// including other DirectoryString kinds, yield false.
		if (value instanceof EmailDirectoryString) return this.equals((EmailDirectoryString)value);
		else return false;
	}

	public boolean equals(EmailDirectoryString value) {
    // The comparison is case-insensitive, so "A@x" equals "a@X". A null argument passed to this
    // overload directly throws NullPointerException at value.getValue().
    return getValue().equalsIgnoreCase(value.getValue()); 
	} 

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
 
}
