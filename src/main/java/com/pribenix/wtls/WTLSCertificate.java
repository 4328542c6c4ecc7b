/*
 * Holds a WTLS certificate as its to-be-signed part plus a signature byte array, and moves it
 * between streams, signing engines and display text. decode and encode read and write the two
 * parts in the same order: the to-be-signed data first, then the signature with a two-byte length
 * prefix. Signing and verifying both work on the encoded to-be-signed data. For algorithm codes 1,
 * 3, 4 and 5 the signature is converted through DSAAsnSignature between the engine's ASN form and
 * the stored raw form. The hash, thumbprint and friendly-string methods all digest the full
 * encoding, so they depend on encode succeeding.
 */
package com.pribenix.wtls;

import com.pribenix.asn.AsnException;
import com.pribenix.security.DSAAsnSignature;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.DateFormat;

import java.security.interfaces.ECKey;

/**
 * A WTLS certificate: the to-be-signed certificate data and its signature.
 */
public class WTLSCertificate implements Encodable
{
  /**
   * The to-be-signed certificate data.
   */
  private ToBeSignedCertificate tbsCert = null;

  /**
   * The digital signature.
   */
  private byte[] signature = null;

  /** Short reference to the line separator. */
  private final static String nl = StringUtils.NL;

  /** Localized labels used by the friendly string. */
  private static final String ISSUER = WTLSLogFacility.getString("WTLS_Issuer").replace('.', ' ');
  /**
   * Each label has every '.' replaced by a space before it is placed in front of a value in
   * toFriendlyString.
   */
  private static final String SUBJECT = WTLSLogFacility.getString("WTLS_Subject").replace('.', ' ');
  private static final String SERIAL_NUMBER = WTLSLogFacility.getString("WTLS_SerialNumber").replace('.', ' ');
  private static final String VALIDITY = WTLSLogFacility.getString("WTLS_Validity").replace('.', ' ');
  private static final String KEY_TYPE = WTLSLogFacility.getString("WTLS_PublicKeyType").replace('.', ' ');
  private static final String SHA1_PRINT = WTLSLogFacility.getString("WTLS_Sha1Print").replace('.', ' ');
  private static final String MD5_PRINT = WTLSLogFacility.getString("WTLS_Md5Print").replace('.', ' ');
  private static final String FROM = WTLSLogFacility.getString("WTLS_From");
  private static final String TO = WTLSLogFacility.getString("WTLS_To");

  public WTLSCertificate()
  {
    this.tbsCert = null;
    this.signature = null;
  }

  /**
   * The signature stays null here, so encode throws until sign or setSignature supplies one.
   */
  public WTLSCertificate(ToBeSignedCertificate tbsCert)
  {
    this.tbsCert = tbsCert;
  }

  public WTLSCertificate(ToBeSignedCertificate tbsCert, byte[] signature)
  {
    this.tbsCert = tbsCert;
    this.signature = signature;
  }

  /**
   * Decodes at once, so a stream that fails to parse means no instance is returned.
   */
  public WTLSCertificate(InputStream is) throws EOFException, IOException
  {
    decode(is);
  }

  public long decode(InputStream is) throws EOFException, IOException
  {
    long byteCount = 0;

    TLSInputStream tlsInputStream = null;

    // An existing TLSInputStream is reused rather than wrapped again, so the caller keeps reading
    // from the same stream position after this certificate.
    if (is instanceof TLSInputStream)
    {
      tlsInputStream = (TLSInputStream)is;
    }
    else
    {
      tlsInputStream = new TLSInputStream(is);
    }

    this.tbsCert = new ToBeSignedCertificate();

    byteCount =
      this.tbsCert.decode(tlsInputStream);

    // The signature algorithm code read inside the to-be-signed part decides whether a signature
    // follows. Code 0 reads nothing and leaves the signature null. Codes 1 to 5 read a
    // length-prefixed array. Any other code throws after tbsCert has already been assigned.
    switch (this.tbsCert.getSignatureAlgorithm())
    {
      case 0:
        break;

      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        byte[] ru8Signature = tlsInputStream.readUInt16Array();

        this.signature = ru8Signature;

        // The two extra bytes count the length prefix, so a 40-byte signature adds 42 to the
        // total.
        byteCount += 2 + ru8Signature.length;

        break;

      default:
        throw new IOException
          (WTLSLogFacility.getString
           ("WTLS_SignatureAlgorithmNotSupported",
            new Object[]{
              new Integer(this.tbsCert.getSignatureAlgorithm())
            }));
    }

    return byteCount;
  }

  /**
   * Get a certificate's hash.
   *
   * @return A MD5 hash of the certificate.
   */
  public byte[] getCertificateHash()
  {
    try
    {
      MessageDigest messageDigest =
        SecurityUtils.getMessageDigest("MD5");

      // The digest covers the whole encoding, signature included, so it changes whenever the
      // signature does.
      return messageDigest.digest
        (ArrayUtils.encode(this));
    }
    catch (Exception e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);
    }

    // Any failure, including an encoding failure, is logged and ends here with an empty array.
    return new byte[0];
  }

  public ToBeSignedCertificate getCertificateInformation()
  {
    return this.tbsCert;
  }

  public Identifier getIssuerName()
  {
    if (this.tbsCert != null)
      return this.tbsCert.getIssuer();
    else
      return null;
  }

  /**
   * Unlike getSubjectNameString, this returns null rather than an empty string when there is no
   * to-be-signed part.
   */
  public String getIssuerNameString()
  {
    if (this.tbsCert != null)
      return this.tbsCert.getIssuerString();
    else
      return null;
  }

  public PublicKey getPublicKey()
  {
    if (this.tbsCert != null)
      return this.tbsCert.getPublicKey();
    else
      return null;
  }

  public byte[] getSignature()
  {
    return this.signature;
  }

  public int getSignatureAlgorithm()
  {
    // -1 marks a missing to-be-signed part and matches none of the codes that decode accepts.
    if (this.tbsCert != null)
      return this.tbsCert.getSignatureAlgorithm();
    else
      return -1;
  }

  public byte[] getSubjectKeyIdentifier()
  {
    if (this.tbsCert != null)
      return this.tbsCert.getSubjectKeyIdentifier();
    else
      return new byte[0];
  }

  public Identifier getSubjectName()
  {
    if (this.tbsCert != null)
      return this.tbsCert.getSubject();
    else
      return null;
  }

  public String getSubjectNameString()
  {
    if (this.tbsCert != null)
      return this.tbsCert.getSubjectString();
    else
      return "";
  }

  public String getThumbprint(String sSignatureAlgorithm)
  {
    try
    {
      MessageDigest messageDigest =
        SecurityUtils.getMessageDigest(sSignatureAlgorithm);

      // The digest bytes are written as hex with ':' between them. A lookup or encoding failure
      // yields an empty string instead.
      return ArrayUtils.toHex
        (messageDigest.digest(ArrayUtils.encode(this)),
         ':');
    }
    catch (Exception e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);
    }

    return "";
  }

  public long encode(OutputStream os) throws IOException
  {
    long byteCount = 0;

    TLSOutputStream tlsOutputStream = null;

    if (os instanceof TLSOutputStream)
    {
      tlsOutputStream = (TLSOutputStream)os;
    }
    else
    {
      tlsOutputStream = new TLSOutputStream(os);
    }

    // A missing to-be-signed part or a missing signature both throw, so only fully signed
    // certificates can be encoded.
    if (this.tbsCert != null)
    {
      byteCount =
        this.tbsCert.encode(tlsOutputStream);

      if (this.signature != null)
      {
        tlsOutputStream.writeUInt16Array
          (this.signature);

        // The returned count mirrors decode: the to-be-signed bytes, plus 2 for the length prefix,
        // plus the signature length.
        byteCount += 2 + this.signature.length;
      }
      else
      {
        throw new IOException
          (WTLSLogFacility.getString
           ("WTLS_SignatureIsNull"));
      }
    }
    else
    {
      throw new IOException
        (WTLSLogFacility.getString
         ("WTLS_ToBeSignedCertificateIsNull"));
    }

    return byteCount;
  }

  public void setSignature(byte[] signature)
  {
    this.signature = signature;
  }

  /** Generate a signature. */
  public void sign(Signature signEngine, int orderSize) throws IOException
  {
    try
    {
      if (this.tbsCert != null)
      {
        switch (this.getSignatureAlgorithm())
        {
          case 1:
          case 3:
          case 4:
          case 5:
            generateECDSASignature(signEngine, orderSize);
            break;

          default:
            // Only the to-be-signed encoding is signed; the signature field is never part of the
            // signed data.
            signEngine.update(ArrayUtils.encode(this.tbsCert));
            this.signature = signEngine.sign();
            break;
        }
      }
      else
      {
        throw new IOException
          (WTLSLogFacility.getString
           ("WTLS_ToBeSignedCertificateIsNull"));
      }
    }
    catch (SignatureException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      // Only SignatureException is converted here. An IOException thrown while encoding the
      // to-be-signed part passes straight through.
      throw new IOException(e.toString());
    }
  }

  public void sign(String sSignatureAlgorithm, PrivateKey signingKey)
    throws IOException
  {
    this.sign(sSignatureAlgorithm, signingKey, null);
  }

  public void sign(String sSignatureAlgorithm, PrivateKey signingKey, String sProvider)
    throws IOException
  {
    try
    {
      Signature signEngine = null;

      // A named provider uses the standard JCA lookup; without one, the lookup goes through
      // SecurityUtils.
      if (sProvider != null)
      {
        signEngine =
          Signature.getInstance(sSignatureAlgorithm, sProvider);
      }
      else
      {
        signEngine =
          SecurityUtils.getSignature(sSignatureAlgorithm);
      }

      // initSign has to run before the engine is passed on, because sign(Signature, int) calls
      // update and sign directly.
      signEngine.initSign(signingKey);

      // An EC key gives the order size of r and s; other keys pass 21, which only ECDSA codes use.
      if (signingKey instanceof ECKey)
      {
        sign(signEngine, DSAAsnSignature.getPointOrderSize((ECKey)signingKey));
      }
      else
      {
        sign(signEngine, 21);
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
    catch (InvalidKeyException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
    catch (NoSuchProviderException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
  }

  /**
   * The first line carries no indent, so the caller places it; later lines get sIndent. Without a
   * to-be-signed part the method returns null.
   */
  public String toFriendlyString(int indentLevel)
  {
    String sIndent = Indent.indent(indentLevel);

    // DateFormat.getInstance uses the default locale's short date and time style, so validity text
    // differs between machines.
    DateFormat df = DateFormat.getInstance();

    if (this.tbsCert != null)
    {
      StringBuffer sbBuffer = new StringBuffer();

      sbBuffer
        .append(ISSUER)
        .append(this.tbsCert.getIssuerString())
        .append(nl);

      sbBuffer
        .append(sIndent)
        .append(SUBJECT)
        .append(this.tbsCert.getSubjectString())
        .append(nl);

      // The displayed serial number is derived from the MD5 certificate hash, not read from the
      // certificate. Signum 1 makes the value non-negative: a digest starting with byte 0x80 still
      // gives a positive number. An empty hash from a failed encoding shows as 0.
      BigInteger bi = new BigInteger(1, getCertificateHash()).abs();

      sbBuffer
        .append(sIndent)
        .append(SERIAL_NUMBER)
        .append(bi.toString())
        .append(nl);

      sbBuffer
        .append(sIndent)
        .append(VALIDITY)
        .append(FROM)
        .append(" ")
        .append(df.format(this.tbsCert.getBeginValidityDate().getTime()));

      sbBuffer
        .append(" ")
        .append(TO)
        .append(" ")
        .append(df.format(this.tbsCert.getEndValidityDate().getTime()))
        .append(nl);

      sbBuffer
        .append(sIndent)
        .append(KEY_TYPE)
        .append(PublicKeyType.getName(this.tbsCert.getPublicKeyType()))
        .append(nl);

      // Both thumbprints hash the full encoding, so an unsigned certificate shows empty prints
      // here.
      sbBuffer
        .append(sIndent)
        .append(SHA1_PRINT)
        .append(getThumbprint("SHA1"))
        .append(nl);

      sbBuffer
        .append(sIndent)
        .append(MD5_PRINT)
        .append(getThumbprint("MD5"))
        .append(nl);

      return sbBuffer.toString();
    }

    return null;
  }

  public String toString(int indentLevel)
  {
    String sIndent = Indent.indent(indentLevel);
    String sIndent2 = Indent.indent(indentLevel+2);

    StringBuffer sbBuffer = new StringBuffer();

    sbBuffer
      .append(sIndent)
      .append("struct (WTLSCertificate) {")
      .append(nl);

    sbBuffer
      .append(sIndent2)
      .append("ToBeSignedCertificate to_be_signed_certificate (")
      .append(nl);

    // The to-be-signed text is indented four levels deeper than the struct header, two deeper than
    // its own label.
    if (this.tbsCert != null)
    {
      sbBuffer
        .append(this.tbsCert.toString(indentLevel+4));
    }

    sbBuffer
      .append(sIndent2)
      .append(")")
      .append(nl);

    sbBuffer
      .append(sIndent2)
      .append("Signature signature (");

    // With a null signature nothing is added, so the closing parenthesis ends up on the same line
    // as the label.
    if (this.signature != null)
    {
      sbBuffer
        .append(ArrayUtils.toHex(indentLevel+4, this.signature))
        .append(nl);
    }

    sbBuffer
      .append(sIndent2)
      .append(")")
      .append(nl);

    sbBuffer
      .append(sIndent)
      .append("}")
      .append(nl);

    return sbBuffer.toString();
  }

  public boolean verify() throws IOException
  {
    try
    {
      // The algorithm name comes from the certificate's own code, and the key comes from its own
      // to-be-signed part. The certificate is therefore checked against the key it carries.
      Signature signEngine =
        SecurityUtils.getSignature
        (SignatureAlgorithm.getName
         (this.getSignatureAlgorithm()));

      signEngine.initVerify(this.getPublicKey());

      return verify(signEngine);
    }
    catch (NoSuchAlgorithmException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
    catch (InvalidKeyException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
  }

  public boolean verify(String sSignatureAlgorithm, PublicKey publicKey)
    throws IOException
  {
    return verify(sSignatureAlgorithm, publicKey, null);
  }

  public boolean verify(String sSignatureAlgorithm, PublicKey publicKey, String sProvider)
    throws IOException
  {
    try
    {
      Signature signEngine = null;

      if (sProvider != null)
      {
        signEngine =
          Signature.getInstance(sSignatureAlgorithm, sProvider);
      }
      else
      {
        signEngine =
          SecurityUtils.getSignature(sSignatureAlgorithm);
      }

      // The engine is initialised for verification here because verify(Signature) expects it
      // ready.
      signEngine.initVerify(publicKey);

      return verify(signEngine);
    }
    catch (NoSuchAlgorithmException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
    catch (NoSuchProviderException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
    catch (InvalidKeyException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
  }

  /** Verify a signature. */
  public boolean verify(Signature signEngine) throws IOException
  {
    if (this.tbsCert != null)
    {
      switch (this.tbsCert.getSignatureAlgorithm())
      {
        case 1:
        case 3:
        case 4:
        case 5:
          return verifyECDSASignature(signEngine);
      }
    }
    else
    {
      throw new IOException
        (WTLSLogFacility.getString
         ("WTLS_ToBeSignedCertificateIsNull"));
    }

    try
    {
      signEngine.update(ArrayUtils.encode(this.tbsCert));
      // The stored signature is passed as it is, matching how the default branch of sign stored
      // it.
      return signEngine.verify(this.signature);
    }
    catch (SignatureException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
  }

  private void generateECDSASignature(Signature signEngine, int orderSize)
    throws IOException
  {
    try
    {
      signEngine.update(ArrayUtils.encode(this.tbsCert));

      DSAAsnSignature dsaSignature = new DSAAsnSignature();
      byte[] signature = signEngine.sign();

      try
      {
        // Decoding the engine output is used only as a test. If it parses as ASN, the raw form is
        // built for the given order size. Otherwise the output is kept unchanged.
        dsaSignature.decode(signature, 2);
        this.signature = DSAAsnSignature.getRawECDSASignature(signature, orderSize);
      }
      catch (AsnException asne)
      {
        this.signature = signature;
      }
    }
    catch (SignatureException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
  }

  private boolean verifyECDSASignature(Signature signEngine)
    throws IOException
  {
    try
    {
      signEngine.update(ArrayUtils.encode(this.tbsCert));
      // The stored raw form is turned back into ASN before the check, mirroring the conversion
      // done when signing. A conversion failure becomes an IOException.
      return signEngine.verify(DSAAsnSignature.getAsnECDSASignature(this.signature));
    }
    catch (SignatureException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
    catch (AsnException e)
    {
      StaticLog.write
        (WTLSLogFacility.getFacility(),
         2,
         e);

      throw new IOException(e.toString());
    }
  }

}
