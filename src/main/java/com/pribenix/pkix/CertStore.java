/*
 * Keeps two certificate lists as the two members of an ASN.1 sequence, trusted at index 0 and
 * untrusted at index 1, both created empty by the constructor. Every addition goes through
 * addCert, which keeps a trusted cert out of the untrusted list. Adding a trusted cert removes it
 * from the untrusted list, and an untrusted cert already in the trusted list is not added.
 * Duplicates within a list are skipped, with membership decided by the list's indexOf.
 * CertChainEvaluator reads the lists by these indices and through isTrustedCertExist.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnSequence;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.pkix1explicit.Certificate;

import java.util.Enumeration;

/** A cert store that is used to collate trusted and untrusted
  * certificates needed for evaluating a chain.  Trusted certs are those
  * determined/believed to be trusted by the end application whereas
  * untrusted certs are those that have come in messages or have
  * otherwise been supplied without additional verification.
  * @see CertChainEvaluator
  */
public class CertStore extends AsnSequence {
  /**
   * addCert relies on UNTRUSTED - store yielding the other index, so these two values must stay 0
   * and 1.
   */
  private static final int TRUSTED   = 0;
  private static final int UNTRUSTED = 1;

  /**
   * Both members resolve the same CertList class once into certListClass, and each is given a
   * CertListFactory that creates CertList instances.
   */
  private static AsnMember[] info = {
      new AsnMember(CertStore.certListClass ==
                    null ? (CertStore.certListClass =
                            classForName("com.pribenix.pkix.CertStore$CertList")) :
                    CertStore.certListClass,
                    "Trusted Certs",
                    false,
                    new CertListFactory()),
      new AsnMember(CertStore.certListClass ==
                    null ? (CertStore.certListClass =
                            classForName("com.pribenix.pkix.CertStore$CertList")) :
                    CertStore.certListClass,
                    "Untrusted Certs",
                    false,
                    new CertListFactory())
  };

  static Class certListClass;
  
  public CertStore() {
    super(info);
    setValue(TRUSTED,   new CertList());
    setValue(UNTRUSTED, new CertList());
  }

  /**
   * Null arrays and null entries are skipped. Trusted certs are added first, so a cert present in
   * both arrays ends up only in the trusted list.
   */
  public CertStore(Certificate[] trustedCerts, Certificate[] untrustedCerts) {
    this();
    if(trustedCerts != null)
      for(int i = 0; i < trustedCerts.length; i++)
        if(trustedCerts[i] != null) addCert(TRUSTED, trustedCerts[i]);
    if(untrustedCerts != null)
      for(int i = 0; i < untrustedCerts.length; i++)
        if(untrustedCerts[i] != null) addCert(UNTRUSTED, untrustedCerts[i]);
  }

  public void addTrustedCert(Certificate cert) {
    addCert(TRUSTED, cert);
  }

  public void addTrustedCerts(Certificates certs) {
    addCerts(TRUSTED, certs);
  }
  
  public void addUntrustedCert(Certificate cert) {
    addCert(UNTRUSTED, cert);
  }
  
  public void addUntrustedCerts(Certificates certs) {
    addCerts(UNTRUSTED, certs);
  }
  
  public boolean isTrustedCertExist(Certificate cert) {
    CertList trustedCerts = (CertList)getValue(TRUSTED);
    return trustedCerts.indexOf(cert) >= 0;
  }

  /**
   * With store UNTRUSTED, the other list is the trusted one, and a cert found there is left alone
   * and not added. With store TRUSTED, a copy in the untrusted list is deleted, and the cert is
   * then added unless it is already trusted.
   */
  private void addCert(int store, Certificate cert) {
    CertList neededStore    = (CertList)getValue(store);
    CertList unneededStore = (CertList)getValue(UNTRUSTED - store);

    // if the cert is in the unneeded store, move it
    int foundAt = unneededStore.indexOf(cert);
    if((foundAt >= 0) && store == TRUSTED)
      unneededStore.deleteValue(foundAt);

    // add the cert if it isn't already present
    if(((store == TRUSTED) || foundAt < 0) &&
       (neededStore.indexOf(cert) < 0))
      neededStore.addValue(cert);
  }
  
  /**
   * Null lists and null entries are ignored; each remaining cert follows the rules of addCert.
   */
  private void addCerts(int store, Certificates certs) {
    
    if(certs == null) return;
    
    for(int i = 0; i < certs.size(); i++) {
      Certificate cert = (Certificate)certs.getValue(i);
      if(cert == null) continue;
      addCert(store, cert);
    }
  }

  public Certificates getTrustedCerts() {
    return (CertList)getValue(TRUSTED);
  }

  public Certificates getUntrustedCerts() {
    return (CertList)getValue(UNTRUSTED);
  }
  
  public Enumeration listTrustedCerts() {
    return ((CertList)getValue(TRUSTED)).list();
  }
  
  public Enumeration listUntrustedCerts() {
    return ((CertList)getValue(UNTRUSTED)).list();
  }
  
  static Class classForName(String className) {
    try { return Class.forName(className); }
    catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());}
  }

  private static class CertList extends Certificates {
  	/**
  	 * Replaces the inherited constraint check with one that accepts any content.
  	 */
  	protected void checkConstraint() {}
  	
  	/**
  	 * Callers treat a negative result as absent.
  	 */
  	int indexOf(Certificate cert) {
      return members.indexOf(cert);
    }
    
    /**
     * Enumerates the list's members in their stored order.
     */
    Enumeration list() {
      return members.elements();
    }
  }

  private static class CertListFactory implements AsnObjectFactory {
    public AsnObject createObject() {
      return new CertList();
    }
  }
}
