/*
 * Turns a message/rfc822 body into a Message object and writes Message objects back out for the
 * JavaBeans Activation Framework. getContent uses the enclosing message's context when the data
 * source offers one. getTransferData accepts only the single declared flavour and then defers to
 * getContent. writeTo streams any Message in its own encoding. Mail errors are rethrown as
 * IOException carrying the exception's string form.
 */
package com.pribenix.smime;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.MessageAware;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Activation handler for message/rfc822. A message inside an S/MIME message is read as an
 * SMIMEMessage with the session and security context of the enclosing one, so its own layers are
 * verified and decrypted the same way; elsewhere it is read as a plain MimeMessage.
 */
public class message_rfc822
    implements DataContentHandler {
  /**
   * This is the only flavour offered; getTransferDataFlavors returns it and getTransferData checks
   * against it.
   */
  private final ActivationDataFlavor[] flavours = {
      new ActivationDataFlavor(Message.class, "message/rfc822", "Message")
  };

  public message_rfc822() {
  }

  public Object getContent(DataSource ds)
      throws IOException {
    try {
      Session session = null;
      Message outer = null;
      // Without a MessageAware source, session and outer stay null, so the result is a plain
      // MimeMessage on the default session.
      if (ds instanceof MessageAware) {
        MessageContext mc = ((MessageAware) ds).getMessageContext();
        session = mc.getSession();
        outer = mc.getMessage();
      }
      if (outer instanceof SMIMEMessage) {
        return new SMIMEMessage(session, ((SMIMEMessage) outer).getSecurityInfo(),
                                ds.getInputStream());
      }
      // When the context gives no session, the JVM-wide default session built from the system
      // properties is used.
      return new MimeMessage(session != null ? session :
                             Session.getDefaultInstance(System.getProperties(), null),
                             ds.getInputStream());
    }
    catch (MessagingException e) {
      throw new IOException(e.toString());
    }
  }

  public Object getTransferData(DataFlavor df, DataSource ds)
      throws UnsupportedFlavorException, IOException {
    // Any other flavour is refused before the data source's stream is opened.
    if (!df.equals(flavours[0])) {
      throw new UnsupportedFlavorException(df);
    }
    return getContent(ds);
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavours;
  }

  public void writeTo(Object obj, String mimeType, OutputStream os)
      throws IOException {
    if (!(obj instanceof Message)) {
      throw new IOException(SMIMELogFacility.getString(
          "SMIME_UnrecognizedObject", new Object[] {obj}));
    }
    try {
      ((Message) obj).writeTo(os);
    }
    catch (MessagingException me) {
      throw new IOException(me.toString());
    }
  }
}
