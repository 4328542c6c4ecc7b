/*
 * Lets an ASN.1 object travel as a MIME body part. writeTo emits the ASN.1 encoding held in
 * `data`. getEntity and setEntity turn the inner MIME entity (headers plus body) into bytes and
 * back using the inherited MimeBodyPart serialization. EncryptedContent, for example, encrypts the
 * bytes from getEntity and passes decrypted bytes to setEntity. The constructor takes the
 * enclosing SMIMEMessage and a Multipart parent from the message context when a context is given.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnObject;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Message;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

public abstract class CMSContent extends MimeBodyPart {
  private static final byte[] empty = new byte[0];
  protected AsnObject data = null;
  protected SMIMEMessage sm_msg = null;

  protected CMSContent(AsnObject ao, MessageContext mc) {
    data = ao;
    if(mc != null) {
      final Part p = mc.getPart();
      Message msg = mc.getMessage();
      if(msg instanceof SMIMEMessage)
        sm_msg = (SMIMEMessage)msg;
      if(p instanceof Multipart)
      	parent = (Multipart)p;
      else {
        // Wrap a non-multipart parent so it can still be referenced as the parent
        parent = new Multipart() {
          {
            // The wrapper's own inherited parent field points at the enclosing part, so that part
            // stays reachable through getParent on the wrapper.
            parent=p;
          }
        	// A no-op, because the wrapper holds no body parts of its own.
        	public void writeTo(OutputStream os) { }
        };
      }
    }
  }

  /**
   * updateHeaders runs first so the headers match the current content. super.writeTo then writes
   * the MIME form (headers, blank line, body), not the ASN.1 form produced by this class's
   * writeTo.
   */
  protected byte[] getEntity() throws MessagingException {
    try {
      updateHeaders();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      super.writeTo(baos);
      return baos.toByteArray();
    }
    catch(IOException ioe) {
      StaticLog.write(SMIMELogFacility.getFacility(), 2, ioe);
      throw new MessagingException(SMIMELogFacility.getString("SMIME_IOException", new Object[]{ioe}));
    }
  }

  /**
   * Null input sets empty content and leaves the headers unchanged.
   */
  protected void setEntity(byte[] data) throws MessagingException {
    if(data == null) {
      content = empty;
      return;
    }
    ByteArrayInputStream inner_stream = new ByteArrayInputStream(data);
    // Reading InternetHeaders consumes the stream up to the blank line, so everything left in the
    // stream is the body.
    headers = new InternetHeaders(inner_stream);
    try {
      super.content = StreamUtils.readAll(inner_stream);
    }
    catch(IOException ioe) {
      throw new MessagingException(SMIMELogFacility.getString("SMIME_IOException", new Object[]{ioe}));
    }
  }

  /**
   * Requires `data` to be set; the MIME headers and body are not written here.
   */
  public void writeTo(OutputStream os) throws IOException {
    data.encode(os, 2);
  }
}
