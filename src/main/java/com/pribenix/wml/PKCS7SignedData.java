/*
 * Converts a WML signed content into a PKCS#7 SignedData and back, keeping the PKCS#7 fields in
 * the inherited value slots 0 to 5 (version, digest algorithms, content info, certificates, CRLs,
 * signer infos). The constructor fills these slots through the private helpers. getSignedContent,
 * getContentInfo and verifySignature read them back. A shared Properties table, loaded once by the
 * static block, decides whether the encapsulated data holds the whole encoded WML content info or
 * only its data content, and which character set number to use. Both directions read the same
 * option, so data built under one setting must be read under that setting.
 */
package com.pribenix.wml;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.DigestAlgorithmIdentifiers;
import com.pribenix.pkcs.pkcs7.DigestEncryptionAlgorithmIdentifier;
import com.pribenix.pkcs.pkcs7.ExtendedCertificateOrCertificate;
import com.pribenix.pkcs.pkcs7.ExtendedCertificatesAndCertificates;
import com.pribenix.pkcs.pkcs7.SignedData;
import com.pribenix.pkcs.pkcs7.SignerInfos;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.wtls.Identifier;
import com.pribenix.wtls.TextualName;
import com.pribenix.wtls.WTLSCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class implements the conversion of a WML signed content to a PKCS signed
 * data object and vice versa.
 */
public class PKCS7SignedData extends SignedData {

  /**
   * This content info usage option indicates that only the data content of
   * the WML signed content should be stored in the data content of the PKCS
   * signed data content info.
   */
  private final static String USE_RAW_CONTENT = "raw_content";
  /**
   * This content info usage option indicates that the complete WML content
   * info should be stored in the data content of the PKCS signed data content
   * info.
   */
  private final static String USE_CONTENT_INFO = "content_info";

  /**
   * The property of the default content info usage option.
   */
  private final static String CONTENT_INFO_USAGE =
    "contentinfo.usage";
  /**
   * The property of the default content encoding.
   */
  private final static String DEFAULT_CONTENT_ENCODING =
    "default.content.encoding";

  /**
   * The system property naming the location of the content info usage file.
   */
  private final static String MAP_LOCATION = "pribenix.ContentInfoUsage";

  /**
   * The default location of the content info usage property file.
   */
  private final static String DEF_MAP_LOC = "com/pribenix/config/wml/ContentInfo.usage";

  /**
   * Shared by all instances and filled only by the static block. If the file is missing or
   * unreadable it stays empty, while the content info methods expect CONTENT_INFO_USAGE and
   * DEFAULT_CONTENT_ENCODING to be present.
   */
  private static Properties contentInfoUsage = new Properties();

  static {

    String loc;

    try {
      // A system property may point to another resource; without the rights to read it, the
      // bundled default path is used.
      loc = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION,
        DEF_MAP_LOC);
    }
    catch (SecurityException se) {
      // no special security rights, can't get system property
      loc = DEF_MAP_LOC;
    }

    try {

      // A null stream means the resource was not found; this is logged and the table stays empty.
      InputStream in = ApplicationUtils.getResource(loc);

      if (in == null) {
        StaticLog.write(WMLLogFacility.getFacility(), 2,
          "WML_ContentInfoUsageFileNotFound",
          new Object[]{loc});
      }
      else {
        // Any Throwable from loading is caught and logged below, so this block cannot make class
        // initialization fail.
        contentInfoUsage.load(in);
        in.close();
      }
    }
    catch (Throwable tr) {
      StaticLog.write(WMLLogFacility.getFacility(), 2,
        "WML_ErrorReadingContentInfoUsageFile", new Object[]{loc});
      StaticLog.write(WMLLogFacility.getFacility(), 2, tr);
    }
  }

  /**
   * Converts the WML authenticated attributes to a <code>Attributes</code>
   * object.
   */
  private Attributes getAuthenticatedAttributes(SignedContent sc) throws
    IOException, NullPointerException {

    Attributes act = new Attributes();

    // The WML authenticated attributes arrive as encoded bytes and are decoded into a PKCS
    // Attributes set; malformed bytes surface as IOException.
    act.decode(sc.getPKCS7AuthAttributes(), 2);
    return act;
  }

  /**
   * Returns the supported message digest algorithms.
   */
  private DigestAlgorithmIdentifiers getDigestAlgorithmIDs() {

    DigestAlgorithmIdentifiers daids = new DigestAlgorithmIdentifiers();

    // Only SHA1 is listed, matching the SHA1 digest identifier that getSignerInfos puts into the
    // single signer info.
    daids.addValue(new DigestAlgorithmIdentifier("SHA1", null));

    return daids;
  }

  /**
   * Converts the WML content info to a <code>ContentInfo</code> object by
   * storing the WML encoded content info in the data content of the PKCS7
   * content info.
   */
  private com.pribenix.pkcs.pkcs7.ContentInfo getContentInfo(SignedContent sc)
    throws IOException {

    ContentInfo ci = sc.getContentInfo();

    if (ci != null) {

      // In content_info mode the whole WML content info is encoded into the octet string.
      // Otherwise only the data content is carried, first decoded to a String and then encoded
      // again with the same configured charset.
      if (contentInfoUsage.getProperty(CONTENT_INFO_USAGE).trim().
        equalsIgnoreCase(USE_CONTENT_INFO)) {

        return new com.pribenix.pkcs.pkcs7.ContentInfo("Data",
          new AsnOctetString(ArrayUtils.encode(ci)));
      }
      else if (ci.isContentPresent()) {

        // The charset comes from parsing DEFAULT_CONTENT_ENCODING as an integer, so a non-numeric
        // value raises NumberFormatException. Bytes that are not valid in that charset change
        // during the String round trip.
        String str = new String(ci.getDataContent(), CharacterSets.
          getJavaConverterName(Integer.parseInt(contentInfoUsage.
          getProperty(DEFAULT_CONTENT_ENCODING))));

        return new com.pribenix.pkcs.pkcs7.ContentInfo("Data",
          new AsnOctetString(str.getBytes(CharacterSets.getJavaConverterName(Integer.
          parseInt(contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))))));
      }
      else {
        // Without content, a Data content info with no octet string is produced.
        return new com.pribenix.pkcs.pkcs7.ContentInfo("Data", null);
      }
    }
    else {
      // A missing WML content info is reported as NullPointerException with a localized message.
      throw new NullPointerException(WMLLogFacility.getString(
        "WML_ContentInfoIsNull"));
    }
  }

  /**
   * Returns the X.509 certificate of the first signer info, or
   * <code>null</code> if the first signer info holds no X.509 certificate.
   */
  private Certificate getCertificate(SignedContent sc) throws IOException {

    // Only the first signer info is examined. Type 3 is the case whose bytes decode as an X.509
    // Certificate, the same case getSignerInfos handles.
    Enumeration se = sc.getSignerInfo();

    if (se.hasMoreElements()) {

      SignerInfo si = (SignerInfo) se.nextElement();

      if (si.getSignerInfoType() == 3) {

        Certificate cert = new Certificate();

        cert.decode(si.getSignerInfo(), 2);
        return cert;
      }
    }
    return null;
  }

  /**
   * Returns a <code>SignerInfos</code> object that contains only one signer
   * info whose information is created from the WML signed content.
   */
  private SignerInfos getSignerInfos(SignedContent sc) throws IOException {

    // Builds exactly one PKCS signer info. Its issuer name and serial number are chosen by the WML
    // signer info type, and WTLS certificates travel as an unauthenticated attribute.
    SignerInfos sis;
    SignatureInfo sinfo = sc.getSignatureInfo();
    Enumeration se = sc.getSignerInfo();
    ContentInfo ci = sc.getContentInfo();
    Name in = null;
    BigInteger sn = null;
    Attribute attr = null;
    Attributes ua = new Attributes();
    AsnOctetString octstr = null;
    DigestAlgorithmIdentifier daid = new DigestAlgorithmIdentifier(
      "SHA1", null);
    Attributes aa = getAuthenticatedAttributes(sc);

    if (se.hasMoreElements()) {

      SignerInfo si = (SignerInfo) se.nextElement();

      switch (si.getSignerInfoType()) {
        // Type 0: if the content decodes as a WTLS certificate, the issuer is an empty RDN
        // sequence and the serial number is zero. If decoding fails, issuer and serial stay null.
        case 0:

          if ((ci.isContentPresent()) && (ci.getDataContent() != null)) {

            try {

              WTLSCertificate cert = (WTLSCertificate) ArrayUtils.decode(
                new WTLSCertificate(), ci.getDataContent());

              in = new Name(new RDNSequence());
              // A one-byte array holding 0 gives BigInteger zero.
              sn = new BigInteger(new byte[]{0});

              AsnSetOfAny aoa = new AsnSetOfAny();
              octstr = new AsnOctetString(ArrayUtils.encode(cert));
              aoa.addValue(octstr);
              attr = new Attribute("WTLSCertificate", aoa);
              ua.addValue(attr);
            }
            catch (IOException ioe) {
              // content is not a decodable WTLS certificate; go on without it
            }
          }
          break;

        // Type 2: the signer info bytes are a WTLS certificate, whose issuer identifier is turned
        // into a PKCS Name.
        case 2:

          ByteArrayInputStream in2 = new ByteArrayInputStream(si.
            getSignerInfo());
          WTLSCertificate cert = new WTLSCertificate(in2);

          if (cert != null) {

            Identifier id = cert.getIssuerName();

            // Identifier type 1 holds a textual name, which becomes a single cn attribute after
            // escaping separators. For example, A;B becomes cn="A//;B".
            if (id.getIdentifierType() == 1) {

              if (id.getIdentifierValue() != null) {

                String tns = ((TextualName) id.getIdentifierValue()).
                  toNameString();

                // the string object must be escaped if
                // it contains a separator character!
                tns = StringUtils.substitute(tns, ";", "//;");

                tns = new StringBuffer().append("cn=\"").append(tns).
                  append("\"").toString();

                X509Name x509name = new X509Name(tns);

                in = new Name(AsnTag.TagSequence, x509name);
              }
            }
            else if (id.getIdentifierType() == 255) {

              in = new Name(AsnTag.TagSequence, (X509Name) id.getIdentifierValue());
            }
            else {
              // Any other identifier type throws an Error, which the IOException declared here
              // does not cover.
              throw new Error(WMLLogFacility.getString(
                "WML_WtlsCertificateIsNull"));
            }

            // The certificate hash bytes are read as a two's-complement number, so a hash whose
            // first byte has the high bit set yields a negative serial number.
            sn = new BigInteger(cert.getCertificateHash());

            AsnSetOfAny aoa = new AsnSetOfAny();
            // The whole WTLS certificate is kept under the WTLSCertificate attribute, where
            // getSignedContent and verifySignature look for it.
            octstr = new AsnOctetString(ArrayUtils.encode(cert));
            aoa.addValue(octstr);
            attr = new Attribute("WTLSCertificate", aoa);
            ua.addValue(attr);
          }
          else {
            throw new IOException(WMLLogFacility.getString(
              "WML_WtlsCertificateIsNull"));
          }
          break;

        case 3:

          Certificate cert2 = new Certificate();

          // Type 3: issuer and serial come straight from the X.509 certificate. The certificate
          // itself goes into slot 3 through getCertificate, so no attribute is added.
          cert2.decode(si.getSignerInfo(), 2);
          in = cert2.getIssuerName();
          sn = new BigInteger(cert2.getSerialNumber());
          break;

        default:
          // Types other than 0, 2 and 3 are rejected.
          throw new IOException(WMLLogFacility.getString(
            "WML_SignerInfoTypeNotSupported",
            new Object[]{new Integer(si.getSignerInfoType())}));
      }

      if (sinfo != null) {

        int sigalg = sinfo.getSignatureAlgorithm();
        DigestEncryptionAlgorithmIdentifier deaid;
        byte[] signature;

        // RSA signatures are copied unchanged.
        if (sigalg == SignatureInfo.RSA_SHA_PKCS1) {
          deaid = new DigestEncryptionAlgorithmIdentifier("RSA", null);
          signature = sinfo.getSignature();
        }
        else if (sigalg == SignatureInfo.ECDSA_SHA_P1363) {
          deaid = new DigestEncryptionAlgorithmIdentifier("ECDSA", null);
          signature = sinfo.getSignature();
          // The P1363 ECDSA signature is converted to its ASN.1 form; getSignedContent converts it
          // back with getRawECDSASignature.
          signature = DSAAsnSignature.getAsnECDSASignature(signature);
        }
        else {
          // NO_SIGNATURE and unknown algorithm ids cannot be expressed as a PKCS signer info.
          throw new IOException(WMLLogFacility.getString(
            "WML_SignAlgorithmNotSupported",
            new Object[]{String.valueOf(sinfo.getSignatureAlgorithm())}));
        }

        sis = new SignerInfos();
        // aa holds the authenticated attributes decoded from the WML content, and ua holds the
        // collected WTLS certificate attribute, if any.
        sis.addValue(new com.pribenix.pkcs.pkcs7.SignerInfo(in, sn, daid,
          deaid, signature, aa, ua));
      }
      else {
        throw new NullPointerException(WMLLogFacility.getString(
          "WML_SignatureIsNull"));
      }
    }
    else {
      throw new NullPointerException(WMLLogFacility.getString(
        "WML_SignerInfoIsNull"));
    }
    return sis;
  }

  /**
   * Creates the empty signed data object.
   */
  public PKCS7SignedData() {
    super();
  }

  /**
   * Creates a PKCS signed data object from the WML signed content.
   *
   * @param wsc The WML signed content.
   */
  public PKCS7SignedData(SignedContent wsc) throws IOException {

    super();

    if (wsc != null) {

      // verify whether the WML signed content raw data is available
      wsc.getSignatureInfo();
      wsc.getSignerInfo();
      wsc.getContentInfo();

      // Read before the slots are set, so slot 3 is filled only when the first signer info holds
      // an X.509 certificate.
      Certificate cert = getCertificate(wsc);

      // Slots: 0 version 1, 1 digest algorithms, 2 content info, 3 optional certificates, 4 no
      // CRLs, 5 signer infos.
      setValue(0, new AsnInteger(1));
      setValue(1, getDigestAlgorithmIDs());
      setValue(2, getContentInfo(wsc));

      if (cert != null) {
        setValue(3,
          new ExtendedCertificatesAndCertificates(new Certificate[]{cert}));
      }
      setValue(4, null);
      // Built last. If it throws, the constructor fails, so the partly filled slots are never
      // returned.
      setValue(5, getSignerInfos(wsc));
    }
    else {
      throw new NullPointerException(WMLLogFacility.getString(
        "WML_SignedContentIsNull"));
    }
  }

  /**
   * Returns the content info that is stored inside the PKCS7 signed data
   * encapsulated content info.
   */
  public ContentInfo getContentInfo() throws IOException {

    ContentInfo ci = null;

    // Reverses the private getContentInfo: under the same option it either decodes a whole WML
    // content info, or wraps the data as a string together with the charset name.
    if (contentInfoUsage.getProperty(CONTENT_INFO_USAGE).trim().
      equalsIgnoreCase(USE_CONTENT_INFO)) {
      ci = (ContentInfo) ArrayUtils.decode(new ContentInfo(), super.getData());
    }
    else {

      String str = new String(super.getData(), CharacterSets.
        getJavaConverterName(Integer.parseInt(contentInfoUsage.
        getProperty(DEFAULT_CONTENT_ENCODING))));

      ci = new ContentInfo(CharacterSets.getJavaConverterName(Integer.parseInt(
        contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))), str);
    }
    return ci;
  }

  /**
   *
   * @return Returns the first <code>SignerInfo</code> object.
   */
  private final com.pribenix.pkcs.pkcs7.SignerInfo getSignerInfo() {
    // Expects slot 5 to hold a SignerInfos with at least one entry, as the constructor leaves it.
    return (com.pribenix.pkcs.pkcs7.SignerInfo) ((SignerInfos) getValue(
      5)).getValue(0);
  }

  /**
   * Converts the PKCS signed data object to a WML signed content object.
   */
  public SignedContent getSignedContent() throws IOException {

    ContentInfo ci = null;
    ExtendedCertificatesAndCertificates certs;
    AuthenticatedAttribute[] aa;
    SignerInfo[] si;
    SignatureInfo signinfo = null;
    // Always builds version 1 WML signed content.
    int version = 1;
    WTLSCertificate wcert;
    Certificate cert;

    try {

      // Same content info reconstruction as getContentInfo().
      if (contentInfoUsage.getProperty(CONTENT_INFO_USAGE).trim().
        equalsIgnoreCase(USE_CONTENT_INFO)) {
        ci = (ContentInfo) ArrayUtils.decode(new ContentInfo(), super.
          getData());
      }
      else {

        String str = new String(super.getData(), CharacterSets.
          getJavaConverterName(Integer.parseInt(contentInfoUsage.
          getProperty(DEFAULT_CONTENT_ENCODING))));

        ci = new ContentInfo(CharacterSets.getJavaConverterName(Integer.parseInt(
          contentInfoUsage.getProperty(DEFAULT_CONTENT_ENCODING))), str);
      }

      AsnSetOf aso = null;
      PublicKey pkeys = null;

      try {

        certs = (ExtendedCertificatesAndCertificates) getValue(3);

        // With a certificate in slot 3, the first one is re-encoded as a type 3 signer info.
        // Otherwise the WTLS certificate is taken from the unauthenticated attribute.
        if ((certs != null) && (certs.size() > 0)) {

          // retrieve the first certificate
          ExtendedCertificateOrCertificate exc =
            (ExtendedCertificateOrCertificate) certs.getValue(0);

          cert = exc.getCertificate();

          pkeys = cert.getPublicKey();

          byte[] cb = cert.encode(2);

          si = new SignerInfo[]{
                    new SignerInfo(3, cb)};
        }
        else {

          Attributes st = getSignerInfo().getUnauthAttributes();

          aso = st.findFirst("WTLSCertificate");

          if (aso.size() > 0) {

            AsnOctetString aos = (AsnOctetString) aso.getValue(0);

            wcert = (WTLSCertificate) ArrayUtils.decode(new WTLSCertificate(),
              aos.getValue());

            pkeys = wcert.getPublicKey();
            si = new SignerInfo[]{
                      new SignerInfo(wcert)};
          }
          else {
            // Without either certificate no WML signer info can be formed.
            throw new IOException(WMLLogFacility.getString(
              "WML_SignerInfoNotSupported"));
          }
        }
      }
      catch (NoSuchAlgorithmException nsae) {
        StaticLog.write(WMLLogFacility.getFacility(), 2, nsae);
        // A key algorithm without a provider is logged and rethrown as IOException.
        throw new IOException(nsae.toString());
      }

      int algid = 0;

      // The algorithm is matched by substring. If neither ECDSA nor RSA appears, signinfo stays
      // null.
      if (getSignerInfo().getEncryptionAlg().indexOf("ECDSA") >= 0) {

        // The ASN.1 ECDSA signature is turned back into raw P1363 form, using the curve point
        // order size taken from the public key.
        signinfo = new SignatureInfo(SignatureInfo.ECDSA_SHA_P1363,
          DSAAsnSignature.
          getRawECDSASignature(getSignerInfo().getSignature(),
          DSAAsnSignature.getPointOrderSize(pkeys)));
      }
      else if (getSignerInfo().getEncryptionAlg().indexOf("RSA") >= 0) {

        signinfo = new SignatureInfo(SignatureInfo.RSA_SHA_PKCS1,
          getSignerInfo().getSignature());
      }

      // SigningTime is used when present; otherwise the RandomNonce attribute is expected.
      if (getSignerInfo().getAuthAttributes().findFirst(
        "SigningTime") != null) {
        aa = new AuthenticatedAttribute[]{
                  new AuthenticatedAttribute(((Time) getSignerInfo().
                    getAuthAttributes().findFirst(
                      "SigningTime").getValue(0)).getTime())};
      }
      else {
        aa = new AuthenticatedAttribute[]{
                  new AuthenticatedAttribute(((AsnOctetString) getSignerInfo().
                    getAuthAttributes().findFirst("RandomNonce").
                    getValue(0)).getValue())};
      }
      return new SignedContent(version, signinfo, si, ci, aa);
    }
    catch (IllegalStateException ise) {
      StaticLog.write(WMLLogFacility.getFacility(), 2, ise);
      // IllegalStateException from the helpers is logged and turned into an IOException.
      throw new IOException(ise.toString());
    }
  }

  /**
   * Verifies the signature.
   */
  public boolean verifySignature() throws SignatureException {

    com.pribenix.pkcs.pkcs7.SignerInfo si = getSignerInfo();
    WTLSCertificate wcert;
    Certificate cert;
    PublicKey pub;

    try {

      // Finds the key the same way as getSignedContent: first X.509 certificate, else the WTLS
      // certificate attribute.
      ExtendedCertificatesAndCertificates certs =
        (ExtendedCertificatesAndCertificates) getValue(3);

      if ((certs != null) && (certs.size() > 0)) {

        // retrieve the first certificate
        ExtendedCertificateOrCertificate exc =
          (ExtendedCertificateOrCertificate) certs.getValue(0);

        cert = exc.getCertificate();

        pub = cert.getPublicKey();
      }
      else {

        Attributes st = si.getUnauthAttributes();

        AsnSetOf aso = st.findFirst("WTLSCertificate");
        AsnOctetString aos = (AsnOctetString) aso.getValue(0);

        wcert = (WTLSCertificate) ArrayUtils.decode(new WTLSCertificate(),
          aos.getValue());

        pub = wcert.getPublicKey();
      }
    }
    catch (Exception e) {
      StaticLog.write(WMLLogFacility.getFacility(), 2, e);
      // Any failure while finding the key becomes a SignatureException.
      throw new SignatureException(e.toString());
    }

    if (pub == null) {
      // A certificate without a usable public key gives false instead of an exception.
      return false;
    }
    else {
      // The inherited check is passed the found key and null as its second argument.
      return super.verifySignature(pub, null);
    }
  }
}
