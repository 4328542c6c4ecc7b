/*
 * Finds and checks certificate chains for messages, using a CertStore split into trusted and
 * untrusted lists. verifyChain(Message) first adds the message's certificates to the untrusted
 * list. It then tries trusted certificates that match the sender and verify the message signature.
 * Failing that, it takes matching untrusted certificates that verify the signature and builds
 * chains upward from them with getTrustedCertChains. It accepts a chain that ends in a trusted
 * certificate and passes verifyChain(Certificate[], Calendar). findCerts does the matching by key
 * identifier, issuer serial and names, and certIsValid filters certificates by dates, basic
 * constraints and key usage.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1implicit.AuthorityKeyIdentifier;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Calendar;
import java.util.Vector;

/**
 * One CertStore serves all evaluations, and verifyChain(Message) adds message certificates to it,
 * so its contents carry over between calls.
 */
public class CertChainEvaluator {
  CertStore cert_store;
  
  /**
   * A message sender equal to this name is treated as no sender in verifyChain, so the lookups
   * there rely on the key identifier alone.
   */
  private static final GeneralName NULL_DN = new GeneralName("directory:");
  
  public CertChainEvaluator() {
    cert_store = new CertStore();
  }
  
  public CertChainEvaluator(CertStore newCertStore) {
    cert_store = newCertStore;
  }
  
  public CertStore getCertStore() {
    return cert_store;
  }
  
  /**
   * Returns every chain found from leaf upward, each starting with leaf. When none is found, the
   * result is one chain holding only leaf. For example, leaf L issued by untrusted I, itself
   * issued by trusted T, gives {{L, I, T}}. A non-null root ends a branch as soon as root appears
   * among the issuers.
   */
  public Certificate[][] getTrustedCertChains(
      Certificate leaf,
      Certificate root) throws AsnException {
    
    VarCertificates chain = new VarCertificates();
    chain.addValue(leaf);
    Vector v = new Vector();
    getTrustedCertChains(chain, v, root);
    if(!(v.size() > 0)) return new Certificate[][] {{leaf}};
    Certificate[][] chains = new Certificate[v.size()][];
    v.copyInto(chains);
    return chains;
  }

  /**
   * Depth-first search from the last cert of chain. Untrusted issuers are looked up only when no
   * trusted issuer matches. A trusted issuer closes the branch and records it, while an untrusted
   * issuer is appended and searched further. mark is the chain length on entry, and each branch
   * truncates back to it so that sibling issuers start from the same prefix.
   */
  private final void getTrustedCertChains(
      VarCertificates chain,
      Vector chains,
      Certificate root) throws AsnException {
    
    Certificate leaf = (Certificate)chain.getValue(chain.size()-1);
    
    // Null when the leaf has no authority key identifier; findCerts then matches on the issuer
    // name alone.
    AuthorityKeyIdentifier authKeyId = getIssuerKeyId(leaf);
    
    GeneralName issuer =
        new GeneralName(
                GeneralName.tagDirectory,
                leaf.getIssuerName());
    
    // issuers from the trusted store end a chain, untrusted ones are followed further
    Certificates certs = findCerts(true, authKeyId, issuer);
    boolean getTrusted = (certs != null);
    if(certs == null) certs = findCerts(false, authKeyId, issuer);
    if(certs == null) return;
    
    int mark = chain.size();
    for(int i = 0; i < certs.size(); i++) {
      Certificate issCert = (Certificate)certs.getValue(i);
      // Reaching root records the chain and ends the loop; any cert after root in certs is skipped.
      if(root != null && issCert.equals(root)) {
        chain.addValue(root);
        chains.addElement(chain.getCertificates());
        chain.setSize(mark);
        break;
      }
      if(getTrusted) {
        chain.addValue(issCert);
        chains.addElement(chain.getCertificates());
        chain.setSize(mark);
      }
      else {
        // Skipping issuers already in the chain stops endless recursion when certificates issue
        // each other.
        boolean inChain = false;
        for(int j = 0; j < chain.size(); j++)
          if(((Certificate)chain.getValue(j)).equals(issCert)) {
            inChain = true;
            break;
          }
        if(!inChain) {
          chain.addValue(issCert);
          getTrustedCertChains(chain, chains, root);
          chain.setSize(mark);
        }
      }
    }
  }
  
  /**
   * Wraps raw key identifier bytes so a sender key id is matched the same way as an issuer's key
   * id; null bytes become a null identifier.
   */
  private final Certificates findCerts(
      boolean wanteTrusted,
      byte[] authKeyIdBytes,
      GeneralName issuer) throws AsnException {
    
    return
      findCerts(
          wanteTrusted,
          (authKeyIdBytes != null ?
              new AuthorityKeyIdentifier(authKeyIdBytes) :
              null),
          issuer);
  }
  
  private final Certificates findCerts(
      boolean wantTrusted,
      AuthorityKeyIdentifier authKeyId,
      GeneralName issuer) throws AsnException {
    
    // store index 0 holds the trusted certs, 1 the untrusted ones
    return
        findCerts(
            (Certificates)cert_store.getValue(wantTrusted ? 0 : 1),
            authKeyId,
            issuer);
  }
  
  /**
   * Verifies the message integrity against the sender's certificate and,
   * if that certificate is not trusted, the validity of a chain leading
   * to a trusted certificate.  Messages signed by invalid or unverifiable
   * certificates can't be trusted, so just return false in those cases.
   * Note also that the certificates carried by the message are added to
   * the untrusted certs of the cert_store.
   * @param msg the message to verify
   * @return whether the message verified successfully
   */
  public boolean verifyChain(Message msg)
      throws AsnException, 
      IOException,
      MessageException,
      NoSuchAlgorithmException {
    
    // load the sender certs into the untrusted cert store
    cert_store.addUntrustedCerts(msg.getCertificates());
    
    // CA certificates carried by a certificate reply are also stored as untrusted, so chain
    // building can use them as issuers.
    if(msg instanceof CertificateReplyMessage)
      cert_store.addUntrustedCerts(((CertificateReplyMessage)msg).getCACertificates());
    
    Calendar now = Calendar.getInstance();
    byte[] senderKeyId = msg.getSenderKeyIdentifier();
    GeneralName sender = msg.getSender();
    if(sender.equals(NULL_DN)) sender = null;
    
    // can we find the cert in the cache and does it verify the message?
    Certificates cachedCerts =
        findCerts(true, senderKeyId, sender);
    
    // verify validity of cert
    pruneInvalidCerts(cachedCerts, now, false, 0);
    
    // verify the signature against them
    if(verifySig(cachedCerts, msg) != null)
      return true;
    
    // we couldn't find a cached cert so look for it in the supplied certs
    Certificates sentCerts =
      findCerts(false, senderKeyId, sender);
    
    // verify the validity of sent certs
    pruneInvalidCerts(sentCerts, now, false, 0);
    
    // can we verify the signature against any of them?
    Certificates sigVerifiers = verifySig(sentCerts, msg);
    // No untrusted candidate verified the signature, so no chain can help.
    if(sigVerifiers == null) return false;
    
    // can we validate the signing cert?
    for(int i = 0; i < sigVerifiers.size(); i++) {
      // With root null, every found chain comes back. Each is accepted only if its last cert is in
      // the trusted list and the whole chain verifies. When no issuer is found, the single-cert
      // chain holds only the signer, and endsInTrustedCert rejects it unless that cert is in the
      // trusted list.
      Certificate[][] possChains = getTrustedCertChains((Certificate)sigVerifiers.getValue(i), null);
      for(int j = 0; j < possChains.length; j++) {
        if(endsInTrustedCert(possChains[j]) && verifyChain(possChains[j], now))
          return true;
      }
    }
    
    return false;
  }
  
  private boolean endsInTrustedCert(Certificate[] chain) {
    return (chain != null) && (chain.length > 0) &&
        cert_store.isTrustedCertExist(chain[chain.length-1]);
  }
  
  public boolean verifyChain(Certificate[] chain, Calendar now)
      throws AsnException, IOException {
    
    if((chain == null) || (chain.length < 1)) return false;
    
    if(!certIsValid(chain[0], now, false, 0)) return false;
    for(int i = 1; i < chain.length; i++)
      if(!certIsValid(chain[i], now, true, i-1)) return false;
    
    for(int i = 0; i < (chain.length-1); i++) {
      Signature sig;
      try {
        // The algorithm named in chain[i] is initialised with the public key of chain[i+1], taken
        // as its issuer.
        sig = SecurityUtils.getSignature(chain[i].getSignatureAlg());
        sig.initVerify(chain[i+1].getPublicKey());
      }
      catch(NoSuchAlgorithmException e) {
        // An unusable algorithm or key fails the whole chain instead of skipping one link.
        StaticLog.write(PKIXLogFacility.getFacility(), 5, e);
        return false;
      }
      catch(InvalidKeyException e) {
        StaticLog.write(PKIXLogFacility.getFacility(), 6, e);
        return false;
      }
      if(!chain[i].verify(sig)) return false;
    }
    
    return true;
  }

  /**
   * Remove invalid certs from supplied set.  Certs are filtered with
   * respect to date validity, presence of CA basic constraint and CA pathlen
   * constraint, and key usage.
   */
  private static final void pruneInvalidCerts(
      Certificates certs,
      Calendar now,
      boolean isCACert,
      int pathlen) throws AsnException {

    if(certs == null) return;
    
    for(int i = 0; i < certs.size(); i++) {
      Certificate cert = (Certificate)certs.getValue(i);
      // The i-- makes up for the deletion, so the element shifted into slot i is still examined.
      if(!certIsValid(cert, now, isCACert, pathlen)) certs.deleteValue(i--);
    }
  }
  
  /**
   * A cert passes when validityDate lies within start and expiration inclusive. If checked as a
   * CA, it must also carry the CA flag and a path length that allows pathlen. Its key usage must
   * permit the kind of signing needed.
   */
  private static final boolean certIsValid(
      Certificate cert,
      Calendar validityDate,
      boolean isCACert,
      int pathlen) throws AsnException {

    ExtensionFactory extFact = new ExtensionFactory(cert.getExtensions());
    Validity validity = cert.getValidity();
    return
        (!(validityDate.before(validity.getStart()) ||
            validityDate.after(validity.getExpiration())) &&
            (!isCACert || (isCACert(extFact) && pathLengthOk(extFact, pathlen))) &&
            canSign(extFact, isCACert));
  }
  
  private static final boolean isCACert(ExtensionFactory extFact) throws AsnException {
    
    BasicConstraints bc =
      (BasicConstraints)extFact.getExtension("Basic Constraint");
    // Missing basic constraints count as not a CA.
    return (bc != null ? bc.isCA() : false);
  }
  
  private static final boolean pathLengthOk(ExtensionFactory extFact, int pathlen) throws AsnException {
    
    BasicConstraints bc =
        (BasicConstraints)extFact.getExtension("Basic Constraint");
    // Any negative length, including -1 for missing basic constraints, sets no limit. For example,
    // pathLength 0 allows pathlen 0 only, so such a CA must sign chain[0] directly.
    int desiredLen = (bc != null ? bc.pathLength() : -1);
    return (desiredLen < 0 || (desiredLen >= pathlen));
  }
  
  /**
   * Without a key usage extension any cert passes. Otherwise an end-entity cert needs bit 0
   * (digitalSignature in RFC 5280) and a CA needs bit 5 (keyCertSign).
   */
  private static final boolean canSign(ExtensionFactory extFact, boolean isCACert) throws AsnException {
    AsnNamedBitString keyUsage =
        (AsnNamedBitString)extFact.getExtension("Key Usage");
    return
      ( (keyUsage == null) ||
        (!isCACert && keyUsage.getValue().get(0))   ||
        (isCACert && keyUsage.getValue().get(5)) );
  }
  
  /**
   * Builds one Signature for the message's protection algorithm and re-initialises it with each
   * cert's public key. It returns the certs whose key verifies the message, or null rather than an
   * empty list.
   */
  private Certificates verifySig(Certificates certs, Message msg)
      throws AsnException, 
      MessageException,
      NoSuchAlgorithmException {
    
    if(certs == null) return null;
    
    // header member 4 is the protection algorithm
    Signature signer =
        SecurityUtils.getSignature(
            ((AlgorithmIdentifier)msg.getHeader().getValue(4)).getAlgorithm());
    Certificates validCerts = new Certificates();
    for(int i = 0; i < certs.size(); i++) {
      Certificate cert = (Certificate)certs.getValue(i);
      try {
        // A cert whose key cannot initialise the verifier is logged and skipped, and the remaining
        // certs are still tried.
        signer.initVerify(cert.getPublicKey());
      }
      catch(NoSuchAlgorithmException e) {
        StaticLog.write(PKIXLogFacility.getFacility(), 5, e);
        continue;
      }
      catch(InvalidKeyException e) {
        StaticLog.write(PKIXLogFacility.getFacility(), 6, e);
        continue;
      }
      if(msg.integrity(signer)) validCerts.addValue(cert);
    }
    return (validCerts.size() > 0 ? validCerts : null);
  }

  public static final Certificates findCerts(
      Certificates certs,
      byte[] authKeyIdBytes,
      GeneralName issuer)
      throws AsnException {
    
    return
      findCerts(
          certs,
          (authKeyIdBytes != null ?
              new AuthorityKeyIdentifier(authKeyIdBytes) :
              null),
          issuer);
  }

  /**
   * With a key id given, only certs whose subject key id equals it qualify, and the serial is
   * ignored. Without a key id, a given serial must equal the cert's serial, and one of the
   * identifier's directory issuer names must equal the cert's issuer name. With neither, every
   * cert passes this step. A non-null issuer must then match the subject name or a subject
   * alternative name. Returns null when nothing matches.
   */
  public static final Certificates findCerts(
      Certificates certs,
      AuthorityKeyIdentifier authKeyId,
      GeneralName issuer)
      throws AsnException {
    
    if(certs == null) return null;
    
    // bail if we have no info
    if((authKeyId == null) && (issuer == null)) return null;

    // extract out the authorityIds needed to find the certs that
    // should be able to verify this chain
    byte[]            keyIdBytes     = null;
    BigInteger        certIssuerSN   = null;
    GeneralNames      certIssuerName = null;

    keyIdBytes = (authKeyId != null ? authKeyId.getKeyIdentifier() : null);
    certIssuerSN =
        (authKeyId != null ? authKeyId.getSerialNumber() : null);
    // The identifier's issuer names are read only when a serial is present, because they are
    // checked only together with it.
    if(certIssuerSN != null)
      certIssuerName = authKeyId.getCertIssuer();
    
    // build up the set of certs that may verify this message
    Certificates foundCerts = new Certificates();
    for(int i = 0; i < certs.size(); i++) {
      Certificate cert = (Certificate)certs.getValue(i);
      boolean hasGoodName = false;
      
      byte[] certKeyID = (keyIdBytes != null ?
          getSubjectKeyId(cert) :
            null);
      
      // TBSCertificate member 1 is the serial number
      BigInteger certSN = (certIssuerSN != null ?
          ((AsnInteger)cert.getTBSCertificate().
              getValue(1)).
              getBigInteger() :
                null);
      
      if(!((keyIdBytes != null) &&
          (certKeyID != null) &&
          (ArrayUtils.areEqual(certKeyID, keyIdBytes))) &&
          !((keyIdBytes == null) &&
              ((certIssuerSN == null) || ((certSN != null) && certSN.equals(certIssuerSN)) &&
                  hasIssuerName(cert, certIssuerName))))
        continue;
      
      if(issuer != null)
        hasGoodName = hasName(cert, issuer);
      
      if(issuer == null ||
      hasGoodName)
        foundCerts.addValue(cert);
      
    }
    return (foundCerts.size() > 0 ? foundCerts : null);
  }
  
  /**
   * Wraps a distinguished name as a directory GeneralName and matches it like any other name.
   */
  public static final boolean hasName(
      Certificate cert,
      Name name) throws AsnException {

    return hasName(cert, new GeneralName(GeneralName.tagDirectory, name));
  }
  
  /**
   * A directory name is first compared with the subject name. Any name, directory or not, is then
   * looked up among the subject alternative names.
   */
  public static final boolean hasName(
      Certificate cert,
      GeneralName name) throws AsnException {

    if(name.getTag().equals(GeneralName.tagDirectory) &&
       cert.getSubjectName().equals((Name)name.getChoice()))
      return true;
    ExtensionFactory extFact = new ExtensionFactory(cert.getExtensions());
    GeneralNames altNames = (GeneralNames)extFact.getExtension("Subject Alternative Name");
    if(altNames == null) return false;
    for(int i = 0; i < altNames.size(); i++)
      if(altNames.getName(i).equals(name)) return true;
    return false;
  }
  
  /**
   * True when any entry matches. Directory entries are compared with the subject name first, then
   * every entry is compared with every subject alternative name. Null arguments give false.
   */
  public static final boolean hasName(
      Certificate cert,
      GeneralNames names) throws AsnException {

    if((names == null) || (cert == null)) return false;
    Name subjectName = cert.getSubjectName();
    for(int i = 0; i < names.size(); i++) {
      GeneralName curName = names.getName(i);
      if(curName.getTag().equals(GeneralName.tagDirectory) &&
         subjectName.equals((Name)curName.getChoice()))
        return true;
    }
    ExtensionFactory extFact = new ExtensionFactory(cert.getExtensions());
    GeneralNames altNames =
        (GeneralNames)extFact.getExtension("Subject Alternative Name");
    if(altNames == null) return false;
    for(int i = 0; i < names.size(); i++) {
      GeneralName curName = names.getName(i);
      for(int j = 0; j < altNames.size(); j++)
        if(altNames.getName(j).equals(curName)) return true;
    }
    return false;
  }
  
  /**
   * Returns the subject key identifier bytes, or null when the extension is absent.
   */
  public static final byte[] getSubjectKeyId(Certificate c) throws AsnException {
    ExtensionFactory extFact = new ExtensionFactory(c.getExtensions());
    AsnOctetString sub = (AsnOctetString)extFact.getExtension("Subject Key Identifier");
    return (sub != null ? sub.getValue() : null);
  }

  public static final AuthorityKeyIdentifier getIssuerKeyId(Certificate c) throws AsnException {
    return
        (AuthorityKeyIdentifier)
        (new ExtensionFactory(c.getExtensions())).getExtension("Authority Key Identifier");
  }

  /**
   * Only directory entries are compared, and against the cert's issuer name, not its subject.
   */
  private static boolean hasIssuerName(Certificate cert, GeneralNames names) throws AsnException {
    if((names == null) || (cert == null)) return false;
    Name issuerName = cert.getIssuerName();
    for(int i = 0; i < names.size(); i++) {
      GeneralName curName = names.getName(i);
      if(curName.getTag().equals(GeneralName.tagDirectory) &&
         issuerName.equals((Name)curName.getChoice()))
        return true;
    }
    return false;
  }

  /** a cert list whose size can be cut back while building chains
    */
  private static class VarCertificates extends Certificates {
    /**
     * Cuts the member list back to newSize, dropping certs added after a recorded mark; the chain
     * search uses this to backtrack.
     */
    void setSize(int newSize) {
      members.setSize(newSize);
    }
  }
}
