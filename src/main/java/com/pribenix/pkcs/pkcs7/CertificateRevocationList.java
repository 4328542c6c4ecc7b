package com.pribenix.pkcs.pkcs7;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnUTCTime;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier;

import java.io.IOException;
import java.util.Calendar;

/** <B>CertificateRevocationList</B> is a representation of the <CODE>CertificateRevocationList</CODE> 
 * type as defined in PKCS #7.
 * <P>
 * The ASN.1 definition for <CODE>CertificateRevocationList</CODE> follows:
 *
 * <PRE>
 * CertificateRevocationList ::= SIGNED {CertificateRevocationListContent} -- See X.509
 *
 * CertificateRevocationListContent ::= SEQUENCE {
 *   signature AlgorithmIdentifier,
 *   issuer Name,
 *   lastUpdate Time,
 *   nextUpdate Time,
 *   revokedCertificates CertificateSerialNumber OPTIONAL}
 * </PRE>
 * @see SignatureAlgorithmIdentifier
 * @see Name
 */
public class CertificateRevocationList 
  extends AsnSequence
{
  /** Object tag for the signature member. */
  public static final String SIGNATURE  = "signature";
  
  /** Object tag for the issuer member. */
  public static final String ISSUER      = "issuer";

  /** Object tag for the lastUpdate member. */
  public static final String LAST_UPDT   = "lastUpdate";

  /** Object tag for the nextUpdate member. */
  public static final String NEXT_UPDT   = "nextUpdate";

  /** Object tag for a list of RevokedCertificate objects. */
  public static final String RVKD_CERTS   = "revokedCertificates";
  
  /**
   * Each Class field is filled lazily by loadClass the first time a member table needs it, and is
   * then reused by later tables such as the ones in CRLContainer.
   */
  static Class crlContainerClass;
  static Class signatureAlgorithmIdentifierClass;
  static Class asnBitStringClass;
  static Class algorithmIdentifierClass;
  static Class nameClass;
  static Class asnUTCTimeClass;
  static Class crlEntryListClass;
  static Class crlEntryClass;

  /**
   * Member order sets the indexes used in this class: 0 is the signed content, 1 is the outer
   * algorithm identifier and 2 is the signature bits. The factory lets decoding build a
   * CRLContainer.
   */
  private static AsnMember[] members = {
    new AsnMember(crlContainerClass==null?(crlContainerClass=loadClass("com.pribenix.pkcs.pkcs7.CertificateRevocationList$CRLContainer")):crlContainerClass,"content",false,new CRLContainerFactory()),
    new AsnMember(signatureAlgorithmIdentifierClass==null?(signatureAlgorithmIdentifierClass=loadClass("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier")):signatureAlgorithmIdentifierClass,"algIdentifier",false),
    new AsnMember(asnBitStringClass==null?(asnBitStringClass=loadClass("com.pribenix.asn.AsnBitString")):asnBitStringClass,"signature",false)
  };
  
  /** Creates a new, empty instance of <CODE>CertificateRevocationList</CODE>.
   */
  public CertificateRevocationList ()
  {
    super(members);
  }

  /** Creates a new instance of <CODE>CertificateRevocationList</CODE>.
   * @param issuer The principal issuing this revocation list.
   * @param lastUpdate The time indication when this list was generated.
   * @param nextUpdate The time indication when the next list should be generated.
   */
  public CertificateRevocationList (Name issuer, Calendar lastUpdate, Calendar nextUpdate)
  {
    super(members);
    // The container begins with no signature identifier and no entry list; sign() fills slot 0 and
    // addEntries() creates slot 4.
    setValue(0,new CRLContainer(issuer,lastUpdate,nextUpdate));
  }

  /** Adds a <CODE>CRLEntry</CODE> to the end of this revocation list. 
   * @param crlEntry The CRL entry to be added to the revocation list.
   */
  public void addEntry (CRLEntry crlEntry)
  {
    addEntries(new CRLEntry[]{crlEntry});
  }

  /** Adds an array of <CODE>CRLEntry</CODE> objects to the list. 
   * @param certEntries The array of CRL entries to be added to the revocation list.
   */
  public void addEntries (CRLEntry[] certEntries)
  {
    // Both constructors go through here, but the no-argument constructor leaves slot 0 unset until
    // decoding fills it, so calling this first would fail on the cast result.
    CRLContainer container = (CRLContainer)getValue(0);
    container.addEntries(certEntries);
  }
  

  /** Signs this CRL by invoking the <CODE>update</CODE> and <CODE>sign</CODE> methods of the specified
   * {@link java.security.Signature Signature} object.
   */
  public void sign (java.security.Signature signer) throws java.security.SignatureException
  {        
    // The inner identifier has to be written before the content is encoded, because it forms part
    // of the signed bytes.
    SignatureAlgorithmIdentifier identifier = new SignatureAlgorithmIdentifier(signer.getAlgorithm(),(AsnObject)null);
    ((CRLContainer)getValue(0)).setValue(0,identifier);
    
    // The content is encoded after slot 0 is set, so the signature covers the identifier as well.
    signer.update(getSigFood());
    byte[] signature = signer.sign();
    // The same identifier object goes into the outer slot, so verify() finds the two copies equal.
    this.setValue(1,identifier);
    setValue(2,new AsnBitString(signature));
  }

  /** Verifies the signature over the DER encoded list content with the given public key.
    * @return True if the signature is verified.
    */
  public boolean verify (java.security.PublicKey publicKey) throws java.security.SignatureException
  {
    // The outer algorithm has to match the one inside the signed content. A mismatch is reported
    // as a SignatureException, not as a false result.
    if(!getValue(1).equals(((AsnSequence)getValue(0)).getValue(0))) {
      throw new java.security.SignatureException();
    }
    java.security.Signature sig;
    try {
      sig = 
        com.pribenix.security.SecurityUtils.getSignature(
          ((SignatureAlgorithmIdentifier)getValue(1)).getAlgorithm());
      sig.initVerify(publicKey);
    } catch (Exception ex) {
      // Failure to find the algorithm or a bad key is wrapped so callers deal with a single
      // checked exception type.
      throw new java.security.SignatureException(ex.toString());
    }
    sig.update(getSigFood());
    return sig.verify(((AsnBitString)getValue(2)).getRawValue());
  }
  
  
  /**
   * Returns the encoded content sequence, which is the exact byte string that is signed and
   * verified.
   */
  private byte[] getSigFood() throws java.security.SignatureException
  {
    try {
      return getValue(0).encode(2);
    } catch (IOException ex) {
      throw new java.security.SignatureException(ex.toString());
    }
  }

  /** Fetches the name of the issuer of this revocation list. 
    * @return The issuer of the revocation list.
    */                 
  public Name getIssuer ()
  {
    return (Name)((CRLContainer)getValue(0)).getValue(1);                 
  }

  /** Fetches the last update UTC value as a <CODE>java.util.Calendar</CODE>. 
    * @return The last update date.
    */                 
  public Calendar getLastUpdated ()
  {
    return ((AsnUTCTime)((CRLContainer)getValue(0)).getValue(2)).getValue();                 
  }

  /** Fetches the next update UTC value as a <CODE>java.util.Calendar</CODE>. 
    * @return The next update date.
    */                 
  public Calendar getNextUpdated ()
  {
    return ((AsnUTCTime)((CRLContainer)getValue(0)).getValue(3)).getValue();                 
  }

  /** Fetches the <CODE>CRLEntry</CODE> objects contained in the revocation list. 
    * @return An array of entries in the list.  If no entries are in the list, this returns
    * a zero-length array.
    */                 
  public CRLEntry[] getEntries ()
  {
    CRLContainer.CRLEntryList list = (CRLContainer.CRLEntryList)((CRLContainer)getValue(0)).getValue(4);
    // The entry list is optional, so a CRL with no entries returns an empty array and never null.
    if(list == null) return new CRLEntry[0];
    return list.getEntries();                 
  }
  
  /**
   * Turns a missing class into an Error so that a static initializer can call this without
   * handling a checked exception.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  

  /**
   * Slot indexes: 0 signature algorithm, 1 issuer, 2 lastUpdate, 3 nextUpdate, 4 optional entry
   * list.
   */
  static class CRLContainer extends AsnSequence
  {
    private static AsnMember[] members = {
      new AsnMember(algorithmIdentifierClass==null?(algorithmIdentifierClass=loadClass("com.pribenix.pkix.pkix1explicit.AlgorithmIdentifier")):algorithmIdentifierClass,"signature",false),
      new AsnMember(nameClass==null?(nameClass=loadClass("com.pribenix.pkix.pkix1explicit.Name")):nameClass,"issuer",false),
      new AsnMember(asnUTCTimeClass==null?(asnUTCTimeClass=loadClass("com.pribenix.asn.AsnUTCTime")):asnUTCTimeClass,"lastUpdate",false),
      new AsnMember(asnUTCTimeClass==null?(asnUTCTimeClass=loadClass("com.pribenix.asn.AsnUTCTime")):asnUTCTimeClass,"nextUpdate",false),
      new AsnMember(crlEntryListClass==null?(crlEntryListClass=loadClass("com.pribenix.pkcs.pkcs7.CertificateRevocationList$CRLContainer$CRLEntryList")):crlEntryListClass,"nextUpdate",true,new CRLEntryListFactory()),
    };
    
    
    CRLContainer ()
    {
      super(members);
    }

    public CRLContainer (Name issuer, Calendar lastUpdate, Calendar nextUpdate)
    {
      super(members);
      setValue(1,issuer);
      setValue(2,new AsnUTCTime(lastUpdate));
      setValue(3,new AsnUTCTime(nextUpdate));
    }

    void addEntries(CRLEntry[] entries)
    {
      CRLEntryList list = (CRLEntryList)getValue(4);
      // The list is created on the first add, so a CRL without entries encodes without the
      // optional field.
      if(list == null) setValue(4,list=new CRLEntryList());
      // A null array throws NullPointerException here. Entries are appended in the order given,
      // and duplicates are not checked.
      for(int index = 0 ; index < entries.length ; index++) {
        list.addValue(entries[index]);
      }
    }

    private static class CRLEntryList extends AsnSequenceOf
    {
      private static AsnMember info = 
        new AsnMember(crlEntryClass==null?(crlEntryClass=loadClass("com.pribenix.pkcs.pkcs7.CRLEntry")):crlEntryClass,"list",false);


      CRLEntryList()
      {
        super(info);
      }

      CRLEntry[] getEntries()
      {
        // Copies the entries into a new array, so resizing the returned array does not change the
        // list.
        CRLEntry[] entries = new CRLEntry[members.size()];
        members.copyInto(entries);
        return entries;
      }  
    }
    private static class CRLEntryListFactory implements AsnObjectFactory
    {
      public AsnObject createObject() { return new CRLEntryList(); }
    }
  }
  static class CRLContainerFactory implements AsnObjectFactory
  {
    public AsnObject createObject() { return new CRLContainer(); }
  }
}
