/*
 * Holds the signer identification of a WML signed message: a one-byte type code plus a body whose
 * form depends on that type (nothing, a 20-byte hash, a WTLS certificate, length-prefixed
 * X.509/X9.68 certificate bytes, or a URL). Constructors fill the two fields directly or through
 * decode, and encode writes them back in the same layout, so decode and encode must agree case by
 * case. size encodes the whole object to measure it, and the two string methods render the same
 * fields for logs, with labels taken from WMLLogFacility.
 */
package com.pribenix.wml;

import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;
import com.pribenix.wtls.WTLSCertificate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SignerInfo implements Encodable {
  /**
   * Type code; after a successful decode it is one of the six constants below, but the int
   * constructor accepts any value.
   */
  private int signerInfoType = IMPLICIT;
  /**
   * Body bytes, whose meaning follows signerInfoType; it stays null for IMPLICIT.
   */
  private byte[] signerInfo = null;

  public static final int IMPLICIT = 0;
  public static final int SHA_KEY_HASH = 1;
  public static final int WTLS_CERTIFICATE = 2;
  public static final int X509_CERTIFICATE = 3;
  public static final int X968_CERTIFICATE = 4;
  public static final int CERTIFICATE_URL = 5;

  private static final String nl = StringUtils.NL;
  private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
  private static final String SIGNER_INFO_TYPE = WMLLogFacility.getString("WML_SignerInfoType");
  private static final String SIGNER_INFO_VALUE = WMLLogFacility.getString("WML_SignerInfoValue");

  public SignerInfo() {
    signerInfoType = IMPLICIT;
    signerInfo = null;
  }

  public SignerInfo(WTLSCertificate certificate) throws IOException {
    // A WTLSCertificate is sent as WTLS_CERTIFICATE;
    //  X509_CERTIFICATE denotes an ASN.1 DER encoded X.509 certificate.
    signerInfoType = WTLS_CERTIFICATE;
    // Stores the certificate already encoded, so encode can later write these bytes as they are.
    signerInfo = ArrayUtils.encode(certificate);
  }

  public SignerInfo(Certificate certificate) throws IOException {
    signerInfoType = X509_CERTIFICATE;
    signerInfo = ArrayUtils.encode(certificate);
  }

  public SignerInfo(String url) {
    signerInfoType = CERTIFICATE_URL;
    // Converts with the platform default charset, which is also what toString uses to turn the
    // bytes back into text.
    signerInfo = url.getBytes();
  }

  /**
   * No checks are made here; an unsupported type or a missing body is only reported when encode
   * runs.
   */
  public SignerInfo(int signerInfoType, byte[] signerInfo) {
    this.signerInfoType = signerInfoType;
    this.signerInfo = signerInfo;
  }

  public SignerInfo(InputStream in) throws IOException, EOFException {
    decode(in);
  }

  /**
   * Reads the type byte, then the body for that type, and returns the number of bytes consumed. A
   * stream that is already a TLSInputStream is reused rather than wrapped.
   */
  public long decode(InputStream in) throws IOException, EOFException {
    TLSInputStream tlsIn = null;
    if (in instanceof TLSInputStream) {
      tlsIn = (TLSInputStream)in;
    }
    else {
      tlsIn = new TLSInputStream(in);
    }

    long count = 0L;

    signerInfoType = tlsIn.readUInt8();
    count++;

    switch (signerInfoType) {
      case IMPLICIT:
        break;
      case SHA_KEY_HASH:
        byte[] hash = new byte[20];
        // A short read does not throw here; for example, reading 12 bytes leaves count at 13, and
        // the check below reports 12.
        count += tlsIn.read(hash);
        // type byte plus the full 20 byte hash
        if (count != 21L) throw new IOException(WMLLogFacility.getString("WML_InvalidHashValue", new Object[] { new Integer((int)count - 1) }));
        signerInfo = hash;
        break;
      case WTLS_CERTIFICATE:
        WTLSCertificate wtlsCertificate = new WTLSCertificate();
        count += wtlsCertificate.decode(tlsIn);
        // The decoded certificate is re-encoded, so signerInfo holds bytes in the same form the
        // WTLSCertificate constructor stores.
        signerInfo = ArrayUtils.encode(wtlsCertificate);
        break;
      case X509_CERTIFICATE:
      case X968_CERTIFICATE:
        byte[] tmpData = tlsIn.readUInt16Array();
        // Counts the 2-byte length prefix as well; a 300-byte certificate gives 1 + 2 + 300 = 303.
        count += tmpData.length + 2;
        signerInfo = tmpData;
        break;
      case CERTIFICATE_URL:
        tmpData = tlsIn.readUInt8Array();
        // Counts the 1-byte length prefix; a 20-byte URL gives 1 + 1 + 20 = 22.
        count += tmpData.length + 1;
        signerInfo = tmpData;
        break;
      default:
        // The type byte has already been consumed when this is thrown.
        throw new IOException(WMLLogFacility.getString("WML_SignerInfoTypeNotSupported", new Object[] { new Integer(signerInfoType) }));
    }
    return count;
  }

  public byte[] getSignerInfo() {
    return signerInfo;
  }

  public int getSignerInfoType() {
    return signerInfoType;
  }

  /**
   * Gives the display label for a type code; unknown codes get a generic label that includes the
   * number.
   */
  private String getSignerInfoTypeString(int opcode) {
    switch (opcode) {
      case IMPLICIT:
        return WMLLogFacility.getString("WML_Implicit");
      case SHA_KEY_HASH:
        return WMLLogFacility.getString("WML_ShaKeyHash");
      case WTLS_CERTIFICATE:
        return WMLLogFacility.getString("WML_WtlsCertificate");
      case X509_CERTIFICATE:
        return WMLLogFacility.getString("WML_X509Certificate");
      case X968_CERTIFICATE:
        return WMLLogFacility.getString("WML_X968Certificate");
      case CERTIFICATE_URL:
        return WMLLogFacility.getString("WML_CertificateUrl");
      default:
        return WMLLogFacility.getString("WML_Others", new Object[] {new Integer(opcode)});
    }
  }

  /**
   * Writes the exact layout that decode reads: the type byte, then the type-specific body. It
   * returns the number of bytes written.
   */
  public long encode(OutputStream out) throws IOException {
    TLSOutputStream tlsOut = null;
    if (out instanceof TLSOutputStream) {
      tlsOut = (TLSOutputStream)out;
    }
    else {
      tlsOut = new TLSOutputStream(out);
    }

    long count = 0L;

    tlsOut.writeUInt8(signerInfoType);
    count++;

    switch (signerInfoType) {
      case IMPLICIT:
        break;
      case SHA_KEY_HASH:
        // The hash has no length prefix, so its size must be exactly 20 for decode to read it
        // back.
        if ((signerInfo == null) || (signerInfo.length != 20)) throw new IOException(WMLLogFacility.getString("WML_InvalidHashValue", new Object[] { new Integer((signerInfo == null) ? 0 : signerInfo.length) }));
        tlsOut.write(signerInfo);
        count += 20L;
        break;
      case WTLS_CERTIFICATE:
        // Written with no length prefix, because the stored bytes are already the certificate's
        // own self-delimiting encoding that decode parses.
        count += signerInfo.length;
        tlsOut.write(signerInfo);
        break;
      case X509_CERTIFICATE:
      case X968_CERTIFICATE:
        if (signerInfo != null) {
          // Uses the 2-byte length prefix that decode expects through readUInt16Array.
          tlsOut.writeUInt16Array(signerInfo);
          count += signerInfo.length + 2;
        }
        else throw new IOException(WMLLogFacility.getString("WML_SignerInfoIsNull"));
        break;
      case CERTIFICATE_URL:
        if (signerInfo != null) {
          // Uses the 1-byte length prefix that decode expects through readUInt8Array.
          tlsOut.writeUInt8Array(signerInfo);
          count += signerInfo.length + 1;
        }
        else throw new IOException(WMLLogFacility.getString("WML_UrlIsNull"));
        break;
      default:
        throw new IOException(WMLLogFacility.getString("WML_SignerInfoTypeNotSupported", new Object[] { new Integer(signerInfoType) }));
    }
    return count;
  }

  /**
   * Measures the object by running a full encode, so it throws the same IOExceptions as encode for
   * a bad type or body.
   */
  public int size() throws IOException {
    byte[] data = ArrayUtils.encode(this);
    return ((data == null) ? 0 : data.length);
  }

  /**
   * Renders the structure in a notation of nested blocks, indented 0, 2 and 4 more spaces than
   * ind, with hex dumps indented by 6.
   */
  public String toString(int ind) {
    String ind1 = Indent.indent(ind);
    String ind2 = Indent.indent(ind + 2);
    String ind3 = Indent.indent(ind + 4);

    StringBuffer buf = new StringBuffer();
    buf.append(ind1).append("struct (SignerInfo) {").append(nl);
    buf.append(ind2).append("SignerInfoType signer_info_type (").append(getSignerInfoTypeString(signerInfoType)).append("(").append(signerInfoType).append("))").append(nl);
    buf.append(ind2).append("case (").append(getSignerInfoTypeString(signerInfoType)).append("(").append(signerInfoType).append(")) {").append(nl);

    switch (signerInfoType) {
      case IMPLICIT:
        break;
      case SHA_KEY_HASH:
        buf.append(ind3).append("opaque hash[20] (");
        buf.append(ArrayUtils.toHex(ind + 6, signerInfo));
        buf.append(ind3).append(")").append(nl);
        break;
      case WTLS_CERTIFICATE:
        buf.append(ind3).append("WTLSCertificate (");
        buf.append(ArrayUtils.toHex(ind + 6, signerInfo)).append(nl);
        buf.append(ind3).append(")").append(nl);
        break;
      case X509_CERTIFICATE:
        buf.append(ind3).append("opaque x509_certificate<0..2^16-1> (");
        buf.append(ArrayUtils.toHex(ind + 6, signerInfo)).append(nl);
        buf.append(ind3).append(")").append(nl);
        break;
      case X968_CERTIFICATE:
        buf.append(ind3).append("opaque x968_certificate<0..2^16-1> (");
        buf.append(ArrayUtils.toHex(ind + 6, signerInfo)).append(nl);
        buf.append(ind3).append(")").append(nl);
        break;
      case CERTIFICATE_URL:
        buf.append(ind3).append("opaque url<0..255> (");
        // A URL is shown both as hex and as text decoded with the default charset.
        buf.append(ArrayUtils.toHex(ind + 6, signerInfo)).append("(").append(new String(signerInfo)).append(")").append(nl);
        buf.append(ind3).append(")").append(nl);
        break;
      default:
        break;
    }
    buf.append(ind2).append("}").append(nl);
    buf.append(ind1).append("}").append(nl);
    return buf.toString();
  }

  /**
   * Gives a compact form: one line with the type label, then one line with the body as
   * space-separated hex, or the null label.
   */
  public String toFriendlyString(int ind) {
    String indent = Indent.indent(ind);

    StringBuffer buf = new StringBuffer();
    buf.append(indent).append(SIGNER_INFO_TYPE).append(getSignerInfoTypeString(signerInfoType)).append(nl);
    if (signerInfo != null) {
      buf.append(indent).append(SIGNER_INFO_VALUE);
      buf.append(ArrayUtils.toHex(signerInfo, ' ')).append(nl);
    }
    else {
      buf.append(NULL_VALUE).append(nl);
    }
    return buf.toString();
  }
}
