/*
 * Defines the ten-member certificate body sequence and can keep the exact bytes it was decoded
 * from, so that encoding in mode 2 can reproduce them byte for byte. When AsnCompliancePolicy
 * allows it, decode and decodeContents read through a CapturingInputStream, and captureLoadedData
 * then stores the raw bytes and, optionally, a fresh re-encoding. encode, encodedLength and
 * contentsLength all ask getEncodedData for those bytes. A null answer means they fall back to the
 * inherited encoding built from the current member values. dropLoadedEncodedData forces that
 * fallback permanently.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnCompliancePolicy;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnLen;
import com.pribenix.asn.AsnLogger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.util.CapturingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class TBSCertificate extends AsnSequence {
  public static final String VERSION         = "Version";
  public static final String SERIAL          = "Serial Number";
  public static final String ALG_ID          = "Signature Algorithm";
  public static final String ISSUER          = "Issuer Name";
  public static final String VALIDITY        = "Validity";
  public static final String SUBJECT         = "Subject Name";
  public static final String KEY_INFO        = "Public Key";
  public static final String ISSUER_ID       = "Issuer Unique Identifier";
  public static final String SUBJECT_ID      = "Subject Unique Identifier";
  public static final String EXTENSIONS      = "Extensions";

  /**
   * Context tag numbers 0 to 3 mark the version, issuer ID, subject ID and extensions members.
   */
  public static final AsnTag versionIdTag     = new AsnTag(0L, true);
  public static final AsnTag issuerIdTag      = new AsnTag(1L, false);
  public static final AsnTag subjectIdTag     = new AsnTag(2L, false);
  public static final AsnTag extensionsIdTag  = new AsnTag(3L, true);

  /**
   * Entry order fixes indices 0 to 9, which the constructors use directly. The version member gets
   * Version(0) as its default.
   */
  private static AsnMember info[] = {
    new AsnMember((TBSCertificate.versionClass == null) ? TBSCertificate.versionClass = classForName("com.pribenix.pkix.pkix1explicit.Version") : TBSCertificate.versionClass, VERSION, versionIdTag, new Version(0)),
    new AsnMember((TBSCertificate.asnIntegerClass == null) ? TBSCertificate.asnIntegerClass = classForName("com.pribenix.asn.AsnInteger") : TBSCertificate.asnIntegerClass, SERIAL, false),
    new AsnMember((TBSCertificate.signatureAlgorithmIdentifierClass == null) ? TBSCertificate.signatureAlgorithmIdentifierClass = classForName("com.pribenix.pkix.pkix1explicit.SignatureAlgorithmIdentifier") : TBSCertificate.signatureAlgorithmIdentifierClass, ALG_ID, false),
    new AsnMember((TBSCertificate.nameClass == null) ? TBSCertificate.nameClass = classForName("com.pribenix.pkix.pkix1explicit.Name") : TBSCertificate.nameClass, ISSUER, false),
    new AsnMember((TBSCertificate.validityClass == null) ? TBSCertificate.validityClass = classForName("com.pribenix.pkix.pkix1explicit.Validity") : TBSCertificate.validityClass, VALIDITY, false),
    new AsnMember((TBSCertificate.nameClass == null) ? TBSCertificate.nameClass = classForName("com.pribenix.pkix.pkix1explicit.Name") : TBSCertificate.nameClass, SUBJECT, false),
    new AsnMember((TBSCertificate.subjectPublicKeyInfoClass == null) ? TBSCertificate.subjectPublicKeyInfoClass = classForName("com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo") : TBSCertificate.subjectPublicKeyInfoClass, KEY_INFO, false),
    new AsnMember((TBSCertificate.asnBitStringClass == null) ? TBSCertificate.asnBitStringClass = classForName("com.pribenix.asn.AsnBitString") : TBSCertificate.asnBitStringClass, ISSUER_ID, issuerIdTag, true),
    new AsnMember((TBSCertificate.asnBitStringClass == null) ? TBSCertificate.asnBitStringClass = classForName("com.pribenix.asn.AsnBitString") : TBSCertificate.asnBitStringClass, SUBJECT_ID, subjectIdTag, true),
    new AsnMember((TBSCertificate.extensionsClass == null) ? TBSCertificate.extensionsClass = classForName("com.pribenix.pkix.pkix1explicit.Extensions") : TBSCertificate.extensionsClass, EXTENSIONS, extensionsIdTag, true),
  };

  static Class versionClass;
  static Class asnIntegerClass;
  static Class signatureAlgorithmIdentifierClass;
  static Class nameClass;
  static Class validityClass;
  static Class subjectPublicKeyInfoClass;
  static Class asnBitStringClass;
  static Class extensionsClass;

  /**
   * loadedEncodedData holds the bytes exactly as read. loadedEncodedCorrect holds the re-encoding
   * computed at load time, and is set only when the policy checks for changes.
   */
  protected byte[] loadedEncodedData;
  protected byte[] loadedEncodedCorrect;

  /**
   * Counts active getEncodedData calls on this object. A nested call made while one is running
   * sees a value above 1 and returns null, so that call falls back to the inherited encoding.
   */
  private int insideGetEncodedData=0;

  public TBSCertificate() {
    super(info);
  }

  public
  TBSCertificate(
    AsnInteger serialNumber,
    SignatureAlgorithmIdentifier algorithm,
    Name issuerName,
    Validity validity,
    Name subjectName,
    SubjectPublicKeyInfo info
  ) {
    super(TBSCertificate.info);
    // Version is fixed at 0 here, and the optional slots 7 to 9 stay unset.
    setValue(0, new Version(0));
    setValue(1, serialNumber);
    setValue(2, algorithm);
    setValue(3, issuerName);
    setValue(4, validity);
    setValue(5, subjectName);
    setValue(6, info);
  }

  public
  TBSCertificate(
    Version version,
    AsnInteger serialNumber,
    SignatureAlgorithmIdentifier algorithm,
    Name issuerName,
    Validity validity,
    Name subjectName,
    SubjectPublicKeyInfo info,
    AsnBitString issuerUniqueId,
    AsnBitString subjectUniqueId,
    Extensions extensions
  ) {
    super(TBSCertificate.info);
    // An explicit version wins. Otherwise extensions imply Version(2) and either unique ID implies
    // Version(1). For example, issuerUniqueId set with no extensions and a null version gives
    // Version(1).
    if (version != null)
      setValue(0, version);
    else if (extensions != null)
      setValue(0, new Version(2));
    else if (issuerUniqueId != null || subjectUniqueId != null)
      setValue(0, new Version(1));
    else
      setValue(0, new Version(0));
    setValue(1, serialNumber);
    setValue(2, algorithm);
    setValue(3, issuerName);
    setValue(4, validity);
    setValue(5, subjectName);
    setValue(6, info);
    if (issuerUniqueId != null)
      setValue(7, issuerUniqueId);
    if (subjectUniqueId != null)
      setValue(8, subjectUniqueId);
    if (extensions != null)
      setValue(9, extensions);
  }

  /**
   * After this call, every encoding comes from the current member values until a new decode
   * captures bytes again.
   */
  public void dropLoadedEncodedData() {
    loadedEncodedCorrect=null;
    loadedEncodedData=null;
  }

  protected byte[] getEncodedData() throws AsnException {
    if (loadedEncodedData==null)
      return null;

    // When the policy does not check for changes, the raw bytes are returned even if members were
    // modified after decoding.
    if (AsnCompliancePolicy.getCurrentPolicy().tbsCertificateChecksForChangesAgainstRaw()) {
      // Locking on this keeps the reentrancy counter and the compare-then-drop step consistent
      // across threads.
      synchronized (this) {

        byte[] retval;
        insideGetEncodedData++;
        try{
          if (insideGetEncodedData>1)
            // Someone is trying to count me twice.
            // I'll just give them a "DER encoding NOT allowed"
            return null;
  
          // Compares a fresh encoding with the one computed at load time. If they match, the raw
          // bytes are returned. Otherwise the saved bytes are dropped and the fresh encoding is
          // returned. If loadedEncodedCorrect is null, as when the policy changed after loading,
          // the comparison fails and the bytes are dropped.
          retval=encode(2);
          if (Arrays.equals(retval, loadedEncodedCorrect))
            // If what we are about to output matches what we expect a DER encoding
            // to look like then we give LOADED_DATA.
            // This is because the consumer has clearly been monkying with the
            // object but they ultimately gave us back the object in DER form.
            // It's not going to mesh with the other signatures,
            // but our best guess as to what our peer intended is this data.
            // NOT THE RECOMPUTED DER DATA.
            retval=loadedEncodedData;
          else
            // The consumer is playing fast and loose (or we didn't actually read DER).
            dropLoadedEncodedData();
          return retval;
  
        }
        finally {
          // The counter is decremented in finally, so early returns and exceptions also restore
          // it.
          insideGetEncodedData--;
        }
      }
    }
    else return loadedEncodedData;
  }

  private void captureLoadedData(CapturingInputStream in) throws AsnException {
    // When the logging policy is on, the re-encoding is kept in this variable so the change check
    // below can reuse it instead of encoding twice.
    byte[] reencoded=null;

    if (AsnCompliancePolicy.getCurrentPolicy().logEncodingDiscrepancies()) {
      reencoded=encode(2);
      if (!Arrays.equals(in.getBytes(), reencoded)) {
        AsnLogger logger=AsnLogger.getCurrentLogger();
        logger.logEvent(
          2, 
          this,
          "I just read "+
          "a certificate that correctly encoded in DER does not match what i read"
        );
      }
    }

    if (AsnCompliancePolicy.getCurrentPolicy().tbsCertificateChecksForChangesAgainstRaw()) {
      // The comparison baseline is needed only by the change check in getEncodedData.
      loadedEncodedCorrect = reencoded!=null? reencoded : encode(2);
    }
    // Stored last, after any re-encoding, so the encode calls above still build from member values
    // rather than from raw bytes.
    loadedEncodedData = in.getBytes();
  }


  public long encodedLength(int ber) throws AsnException {
    // Only mode 2 uses the saved bytes. Other modes always measure the inherited encoding.
    byte[] data= ber==2 ? getEncodedData() : null;
    if (data != null)
      return data.length;
    return super.encodedLength(ber);
  }

  public long contentsLength(int ber) throws AsnException {
    byte[] data= ber==2 ? getEncodedData() : null;
    // Subtracts one identifier byte, one length byte and data[1]&0x7f further length bytes. For
    // example, 1000 bytes beginning 0x30 0x82 count 4 header bytes, which gives 996.
    if (data != null)
      return data.length - (1+1+(data[1]&0x7f)); // ID+Len+Len bytes;
    return super.contentsLength(ber);
  }


  protected
  long decode(InputStream in, AsnTag tag, int ber) throws IOException {
    if ((ber==1 || ber==2) && AsnCompliancePolicy.getCurrentPolicy().tbsCertificateSavesRawData()) {
      CapturingInputStream s=new CapturingInputStream(in, tag);
      // The inherited decode must finish first, because captureLoadedData re-encodes from the
      // decoded members and reads the captured bytes.
      long retval=super.decode(s, tag, ber);
      captureLoadedData(s);
      return retval;
    }else
      return super.decode(in, tag, ber);
  }

  protected
  long decodeContents(InputStream in, AsnTag tag, AsnLen length, int ber) throws IOException {
    if ((ber==1 || ber==2) && AsnCompliancePolicy.getCurrentPolicy().tbsCertificateSavesRawData()) {
      // This is the same capture as in decode, for callers that have already consumed the tag and
      // length. The stream is given both so it can rebuild the full bytes.
      CapturingInputStream s=new CapturingInputStream(in, tag, length, ber);
      long retval=super.decodeContents(s, tag, length, ber);
      captureLoadedData(s);
      return retval;
    }else
      return super.decodeContents(in, tag, length, ber);
  }

  protected
  long encode(OutputStream out, AsnTag tag, int ber) throws IOException {
    if (ber==2) {
      // A non-null result is written verbatim, and its length is returned as the byte count.
      byte[] enc=getEncodedData();
      if (enc==null)
        // For some reason, we can't give DER encoding this time
        return super.encode(out, tag, ber);

      out.write(enc, 0, enc.length);
      return enc.length;
    }
    else
      return super.encode(out, tag, ber);
  }


  /**
   * Wraps class lookup so the static member table can fail with an Error instead of a checked
   * exception.
   */
  static Class classForName(String value) {
    try {
      return Class.forName(value);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
