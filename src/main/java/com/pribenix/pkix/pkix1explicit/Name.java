/*
 * Models an X.509 Name as a CHOICE with a single alternative, an RDNSequence. The constructors set
 * the chosen value together with its tag, and getRDNSequence casts that value back.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

/**
 * X.509 Name
 *
 *       Name ::= CHOICE { -- only one possibility for now --
 *       rdnSequence  RDNSequence }
 */
public class Name extends AsnChoice {

  private static final String RDN = "Relative Distinguished Name";

  protected static AsnMember[] info = new AsnMember[] { 
    new AsnMember(Name.rdnSequenceClass == null ? (Name.rdnSequenceClass = loadClass("com.pribenix.pkix.pkix1explicit.RDNSequence")) : Name.rdnSequenceClass, 
                  RDN, false)};

  static Class rdnSequenceClass;

  public Name()
  {
    super(info);
  }

  public Name(RDNSequence sequence) {
    // The sequence's own tag selects the alternative, so the caller supplies no tag.
    super(info, sequence.getTag(), sequence);
  }

  public Name(AsnTag tag, AsnObject choice) {
    super(info, tag, choice);
  }

  public RDNSequence getRDNSequence()
  {
    // The cast relies on the choice holding the RDNSequence alternative, the only entry in the
    // table.
    return (RDNSequence)getChoice();
  }

  static Class loadClass(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }
}
