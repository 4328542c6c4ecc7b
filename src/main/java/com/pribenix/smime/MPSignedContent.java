package com.pribenix.smime;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.EncapsulatedContentInfo;
import com.pribenix.cms.SignedData;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.UUID;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessageAware;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

/**
 * S/MIME Signed Content implementation.
 */
public class MPSignedContent extends MimeMultipart {

  /**
   * Together with sig_ok, this caches the outcome of the first completed verifySignatures call.
   */
  private boolean verified = false;
  private boolean sig_ok = false;
  private SignedData signature = null;
  private SMIMEMessage sm_msg = null;
  private SMIMESecurityContext info = null;

  /**
   * Create an empty signed content object.
   */
  public MPSignedContent() {
    super("signed");

    // protocol and a unique boundary are set here; sign sets micalg. The type string is built from
    // constants, so a parse failure becomes an Error.
    try {
      ContentType ctype = new ContentType(contentType);
      ctype.setParameter("protocol", "application/x-pkcs7-signature");
      ctype.setParameter("boundary", "A-Boundary!" + UUID.randomUUID());
      contentType = ctype.toString();
    } catch (ParseException pe) {
      StaticLog.write(SMIMELogFacility.getFacility(), 6, pe);
      throw new Error(pe.toString());
    }
  }

  /**
   * Set the content body part for signing.
   * Note that no check is made to ensure only one part is in the multipart/signed.
   */
  public void setContent(MimeBodyPart part) {
    // Only part 0 is replaced. An existing signature part at index 1 stays in place.
    if (parts.isEmpty()) {
      parts.addElement(part);
    } else {
      parts.setElementAt(part, 0);
    }
  }

  /**
   * Convenience method to set a content data object.
   */
  public void setContent(Object content, String type) throws MessagingException {
    MimeBodyPart mbp;

    if (content instanceof MimeBodyPart) {
      mbp = (MimeBodyPart)content;
    } else {
      mbp = new MimeBodyPart();
      // A String with no type is set as plain text. Every other object needs an explicit type.
      if (content instanceof String && type == null) {
        mbp.setText((String)content);
      } else {
        mbp.setContent(content, type);
      }
    }
    setContent(mbp);
  }

  /**
   * Sign the body part of the multipart.
   * A new SignerInfo will be added to the signature.
   * If the content has not been signed yet SignedData will be created with null as the eContent
   * and attached as a detached signature part.
   */
  public void sign(String algo, PrivateKey key, Certificate cert, Certificate[] certs, 
                   Attributes signedAttrs, Attributes unsignedAttrs, Certificate encryptCert)
         throws MessagingException, SignatureException {
    // Signing is allowed in two states. With one part and no SignedData, this is a first
    // signature. With two parts and an existing SignedData, another SignerInfo is added. Every
    // other state throws.
    switch (getCount()) {
      case 1:
        if (signature == null) {
          break;
        }
        throw new IllegalStateException(SMIMELogFacility.getString("SMIME_NoContent"));
      case 2:
        // With two parts but no SignedData, control falls through to the default case on purpose.
        if (signature != null) {
          break;
        }
      default:
        throw new IllegalStateException(SMIMELogFacility.getString("SMIME_TooManyBodyParts"));

      case 0:
        throw new IllegalStateException(SMIMELogFacility.getString("SMIME_NoContent"));
    }
    if (signature == null) {
      // The static receiptMode flag picks Receipt or Data as the content type. A null eContent
      // makes the signature detached.
      if (!SMIMESecurityContext.receiptMode) {
        signature = new SignedData(new EncapsulatedContentInfo("Data", null), certs);
      } else {
        signature = new SignedData(new EncapsulatedContentInfo("Receipt", null), certs);
      }
      MimeBodyPart sig = new MimeBodyPart();
      sig.setContent(signature, "application/x-pkcs7-signature");
      sig.setDisposition("attachment");
      sig.setFileName("smime.p7s");
      sig.setDescription("S/MIME Cryptographic Signature");
      parts.addElement(sig);
    }

    try {
      Signature sig_eng = SecurityUtils.getSignature(algo);
      sig_eng.initSign(key);
      // micalg names this signature's digest as RFC 5751 3.4.3.2 does, e.g. SHA256 as sha-256.
      ContentType ctype = new ContentType(contentType);
      ctype.setParameter("micalg", AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", algo).toLowerCase().replace("sha", "sha-"));
      contentType = ctype.toString();

      // The extra certificate is added before the SignerInfo is computed.
      if (encryptCert != null) {
        signature.addCert(encryptCert);
      }
      // Passing true may rewrite the body's Content-Transfer-Encoding header before it is hashed.
      signature.addSignature(sig_eng, cert, getCanonicalizedEntity(true), signedAttrs, unsignedAttrs);

    } catch (Exception e) {
      e.printStackTrace();
      throw new SignatureException(SMIMELogFacility.getString("SMIME_SignatureError", new Object[] {e}));
    }
  }

  // MimeMultipart creation context
  public MPSignedContent(DataSource ds) throws MessagingException {
    super(ds);

    if (ds instanceof MessageAware) {
      Message msg = ((MessageAware)ds).getMessageContext().getMessage();
      if (msg instanceof SMIMEMessage) {
        sm_msg = (SMIMEMessage)msg;
      }
    }
  }

  /**
   * @param subj_certs This is an array containing all the certs found on the entire chain of trust.
   * @return True if the signature is fine.
   */
  public boolean verifySignatures(Certificate[] subj_certs) throws MessagingException,
                                                                 SignatureException {
    // The result is cached: later calls return the first outcome even if they pass different
    // certificates.
    if (verified) return sig_ok;

    Object mc;

    switch (getCount()) {
      case 2:
        if (signature == null) {
          try {
            // A parsed message has no SignedData yet, so part 1 is decoded. A raw stream is read
            // as ContentInfo, and its value at index 1 is the content.
            mc = getBodyPart(1).getContent();
          } catch (java.io.IOException ie) {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, ie);
            throw new MessagingException(SMIMELogFacility.getString("SMIME_IOException",
                                                                    new Object[] {ie}));
          }

          // raw signature stream: decode it as ContentInfo
          if (mc instanceof InputStream) {
            ContentInfo ci = new ContentInfo();
            try {
              ci.decode((InputStream)mc);
              mc = ci.getValue(1);
            } catch (IOException ee) {
              throw new IllegalStateException(SMIMELogFacility.getString("SMIME_IOException",
                                                                    new Object[] {ee}));
            }
          }
          if (mc instanceof SignedData) {
            signature = (SignedData)mc;
          } else {
            throw new IllegalStateException(SMIMELogFacility.getString("SMIME_InvalidSignatureContent",
                                                     new Object[] {getBodyPart(1).getContentType()}));
          }
        }
        // verify the signature
        sig_ok = signature.verifySignatures(subj_certs, getCanonicalizedEntity(false));
        // This is set only after verification returns, so an exception leaves verified false and a
        // later call verifies again.
        verified = true;
        return sig_ok;

      // Verification accepts exactly two parts: the body and the signature.
      default:
        throw new IllegalStateException(SMIMELogFacility.getString("SMIME_InvalidBodyCount",
                                                     new Object[] {new Integer(getCount())}));
    }
  }

  // Find the top level body part and return encoded ( ie just the headers and the content)
  // @param quote Determines whether the part should be quoted first.
  private byte[] getCanonicalizedEntity(final boolean quote) throws MessagingException {
    // Inserts a CR before every LF not already preceded by one. For example, "a\nb" (3 bytes)
    // becomes "a\r\nb" (4 bytes). An LF at index 0 is left unchanged because the loop starts at 1.
    ByteArrayOutputStream bs = new ByteArrayOutputStream() {
      // fix lone LF characters
      public byte[] toByteArray() {
        for (int i = 1; i < count; ++i) {
          if (buf[i] == '\n' && buf[i - 1] != '\r') {
            byte[] oldb = buf;
            // The buffer grows by 100 bytes only when it is full. Otherwise the tail shifts right
            // by one byte in place.
            if (count == buf.length) {
              buf = new byte[buf.length + 100];
              System.arraycopy(oldb, 0, buf, 0, i);
            }
            System.arraycopy(oldb, i, buf, i + 1, count - i);
            buf[i++] = '\r';
            ++count;
          }
        }
        return ArrayUtils.trim(buf, count);
      }
    };

    try {
      // switch 7bit content to quoted-printable when its lines would not survive transport
      MimeBodyPart tbp = (MimeBodyPart)getBodyPart(0);
      // Only signing rewrites headers. Verification hashes the part exactly as received.
      if (quote) {
        String enc = tbp.getEncoding();
        if (enc == null) {
          enc = MimeUtility.getEncoding(tbp.getDataHandler().getDataSource());
        }
        if (enc.equalsIgnoreCase("7bit")) {
          ContentType ctype = new ContentType(tbp.getContentType());
          if (needsQuoting(tbp.getInputStream(), ctype.getParameter("charset"))) {
            enc = "quoted-printable";
          }
        }
        // The encoding header is always written, even when unchanged, so the serialized headers
        // match what is hashed.
        tbp.setHeader("Content-Transfer-Encoding", enc);
        updateHeaders();
      }
      tbp.writeTo(bs);
    } catch (IOException ie) {
      throw new MessagingException(SMIMELogFacility.getString("SMIME_IOException",
                                                              new Object[] {ie}));
    }

    return bs.toByteArray();
  }

  private static boolean needsQuoting(InputStream in, String charset) throws IOException {
    String line;

    // A missing charset defaults to us-ascii.
    if (charset == null) charset = "us-ascii";

    BufferedReader lr = new BufferedReader(new InputStreamReader(in, MimeUtility.javaCharset(charset)));
    while ((line = lr.readLine()) != null) {
      // A line needs quoting if it ends in whitespace, exceeds 70 characters, or starts with "From
      // ". A 71-character line returns true, and empty lines never do.
      if (line.length() > 0 && (Character.isWhitespace(line.charAt(line.length() - 1)) ||
                                line.length() > 70 || line.startsWith("From "))) {
        return true;
      }
    }

    return false;
  }

  /**
   * @return the MimeBodyPart that is being signed.
   */
  public MimeBodyPart getBody() throws MessagingException {
    return (MimeBodyPart)getBodyPart(0);
  }

  /**
   * Verifies the signatures first when this content belongs to an S/MIME message.
   */
  public Object getContent() throws IOException, MessagingException {
    // Content is verified only when it belongs to an SMIMEMessage. Otherwise it is returned
    // unverified.
    if (sm_msg != null) {
      verify();
    }
    return getBodyPart(0).getContent();
  }

  /**
   * Verifies the signatures and checks that a signer certificate matches one of the
   * sender addresses. Failures are recorded on the message, or thrown if there is none.
   */
  public void verify() throws MessagingException {
    // This requires sm_msg. Failures are recorded through genError, and the sender check still
    // runs.
    try {
      if (!verifySignatures(sm_msg.getSecurityInfo().getAllCerts())) {
        genError(SMIMELogFacility.getString("SMIME_SignatureVerificationFailure"));
      }
    } catch (java.security.SignatureException se) {
      StaticLog.write(SMIMELogFacility.getFacility(), 2, se);
      genError(SMIMELogFacility.getString("SMIME_SignatureException", new Object[] {se}));
    }

    Certificate[] csigners = extractSignerInfo(sm_msg.getSecurityInfo());
    Address[] senders = sm_msg.getFrom();

    // The author should be verified with the certificate subject accounts
    boolean senders_ok = false;

    // The check passes if any email of any signer certificate equals, ignoring case, any
    // InternetAddress sender. Null senders or null signers count as a mismatch.
    if (senders != null && csigners != null) {
      outer:
      for (int i = 0; i < csigners.length; ++i) {
        String[] emails = SMIMESecurityContext.getEmails(csigners[i]);
        if (emails != null) {
          for (int j = 0; j < emails.length; ++j) {
            for (int k = 0; k < senders.length; ++k) {
              if (senders[k] instanceof InternetAddress &&
                  emails[j].equalsIgnoreCase(((InternetAddress)senders[k]).getAddress())) {
                senders_ok = true;
                break outer;
              }
            }
          }
        }
      }
    }

    if (!senders_ok) {
      genError(SMIMELogFacility.getString("SMIME_SenderMatchFailure",
                              new Object[] {SignedContent.addrs(senders), SignedContent.emails(csigners)}));
    }

    // Signers are added even when the checks above failed, because those failures were recorded on
    // the message.
    sm_msg.addSigners(csigners);
  }

  private final void genError(String err) throws MessagingException {
    // With a message, the error is recorded and processing continues. Without one, it is thrown.
    if (sm_msg != null) {
      sm_msg.setSigsVerified(false);
      sm_msg.addError(err);
    } else {
      throw new MessagingException(err);
    }
  }

  /**
   * @return An array of Certificate objects representing the signing certificates.
   */
  public Certificate[] extractSignerInfo(SMIMESecurityContext status) {
    return SignedContent.extractSignerInfo(signature, status);
  }

}
