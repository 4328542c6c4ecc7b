/*
 * Represents an ASN.1 sequence that names a certificate by its issuer names and serial number. The
 * static info table fixes the member order: slot 0 holds the GeneralNames issuer and slot 1 the
 * AsnInteger serial. Every constructor hands that table to the superclass, then fills the two
 * slots by index, either directly or by deriving them from a certificate or an attribute
 * certificate. The accessors read the same indices back and cast them to the expected types.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.attributecertificate.AttributeCertificate;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;

import java.math.BigInteger;

public class SigningIssuerSerial
    extends AsnSequence {
  public final static String ISSUER = "Issuer";
  public final static String NUMB = "Serial Number";

  /**
   * Both start null, so the conditional expressions in info load each member class once while the
   * class initializes, then keep it here.
   */
  static Class generalNamesClass;
  static Class asnIntegerClass;
  /**
   * Order matters: setValue and getValue address members by position, so index 0 must stay the
   * issuer and index 1 the serial.
   */
  private static AsnMember[] info = {
      new AsnMember( ( (generalNamesClass == null) ?
                      (generalNamesClass =
                       classForName("com.pribenix.pkix.pkix1implicit.GeneralNames")) :
                      generalNamesClass),
                    ISSUER, false),
      new AsnMember( ( (asnIntegerClass == null) ?
                      (asnIntegerClass =
                       classForName("com.pribenix.asn.AsnInteger")) :
                      asnIntegerClass),
                    NUMB, false)
  };

  public SigningIssuerSerial() {
    super(info);
  }

  /**
   * Wraps the certificate's issuer Name as the only entry, a directory-name choice, then delegates
   * to the two-argument constructor.
   */
  public SigningIssuerSerial(Certificate productOfProtection) {
    this(new GeneralNames(new GeneralName(GeneralName.tagDirectory,
                                          productOfProtection.getIssuerName())),
         new BigInteger(productOfProtection.getSerialNumber()));
  }

  public SigningIssuerSerial(AttributeCertificate ac) {
    super(info);
    // V2 issuers carry their names inside the issuer info
    GeneralNames issuer;
    if (!ac.getIssuer().isV2()) {
      issuer = ac.getIssuer().getNames();
    }
    else {
      issuer = ac.getIssuer().getInfo().getIssuer();
    }
    // Whichever branch ran, slot 0 gets a GeneralNames and slot 1 the attribute certificate's
    // serial.
    setValue(0, issuer);
    setValue(1, new AsnInteger(ac.getSerialNumber()));
  }

  public SigningIssuerSerial(GeneralNames issuer, BigInteger serialNumber) {
    super(info);
    setValue(0, issuer);
    setValue(1, new AsnInteger(serialNumber));
  }

  /**
   * The chosen entry's choice is cast to Name, so index must select a directory-name entry; any
   * other choice fails with ClassCastException.
   */
  public Name getIssuer(int index) {
    return (Name) ( (GeneralNames) getValue(0)).getName(index).getChoice();
  }

  public GeneralNames getIssuer() {
    return (GeneralNames) getValue(0);
  }

  public BigInteger getSerialNumber() {
    return ( (AsnInteger) getValue(1)).getBigInteger();
  }

  /**
   * Rethrows as NoClassDefFoundError, an unchecked error, so the lookup can run inside static
   * field initializers.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
