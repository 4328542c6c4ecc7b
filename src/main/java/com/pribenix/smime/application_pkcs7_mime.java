/*
 * Acts as a JavaBeans Activation content handler for application/pkcs7-mime bodies and their x-
 * variant. getContent decodes the stream as a CMS ContentInfo and reads its content type.
 * SignedData goes through SignedContent and EnvelopedData through EncryptedContent, and the
 * handler returns what those wrappers expose. getTransferData first checks that the requested
 * flavor is one of its own; for ContentInfo flavors it returns the decoded envelope itself
 * instead. writeTo works the other way, wrapping an ASN object, or the data of a signed or
 * encrypted wrapper, in a ContentInfo and encoding it.
 */
package com.pribenix.smime;

import com.pribenix.asn.AsnObject;
import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.EnvelopedData;
import com.pribenix.cms.SignedData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessageAware;
import javax.mail.MessageContext;
import javax.mail.MessagingException;

public class application_pkcs7_mime
    implements DataContentHandler {
  /**
   * Six flavors: ContentInfo, SignedContent and EncryptedContent, each paired with both the
   * standard and the x- MIME type. getTransferDataFlavors returns this array itself.
   */
  private final ActivationDataFlavor[] flavours = {
      new ActivationDataFlavor( ( (contentInfoClass == null) ?
                                 (contentInfoClass =
                                  classForName("com.pribenix.cms.ContentInfo")) :
                                 contentInfoClass), "application/pkcs7-mime",
                               "ContentInfo"),
      new ActivationDataFlavor( ( (contentInfoClass == null) ?
                                 (contentInfoClass =
                                  classForName("com.pribenix.cms.ContentInfo")) :
                                 contentInfoClass), "application/x-pkcs7-mime",
                               "ContentInfo"),
      new ActivationDataFlavor( ( (signedContentClass == null) ?
                                 (signedContentClass = classForName(
          "com.pribenix.smime.SignedContent")) :
                                 signedContentClass), "application/pkcs7-mime", "SignedMessage"),
      new ActivationDataFlavor( ( (signedContentClass == null) ?
                                 (signedContentClass = classForName(
          "com.pribenix.smime.SignedContent")) :
                                 signedContentClass), "application/x-pkcs7-mime", "SignedMessage"),
      new ActivationDataFlavor( ( (encryptedContentClass == null) ?
                                 (encryptedContentClass = classForName(
          "com.pribenix.smime.EncryptedContent")) :
                                 encryptedContentClass), "application/pkcs7-mime",
                               "EncryptedMessage"),
      new ActivationDataFlavor( ( (encryptedContentClass == null) ?
                                 (encryptedContentClass = classForName(
          "com.pribenix.smime.EncryptedContent")) :
                                 encryptedContentClass), "application/x-pkcs7-mime",
                               "EncryptedMessage")
  };
  static Class contentInfoClass;
  static Class signedContentClass;
  static Class encryptedContentClass;
  public application_pkcs7_mime() {
  }

  public Object getContent(DataSource ds)
      throws IOException {
    ContentInfo contentInfo = new ContentInfo();
    contentInfo.decode(ds.getInputStream(), 1);
    String contentType = contentInfo.getContentType();
    // When no type name is available, the error message reports the raw first member of the
    // ContentInfo instead.
    if (contentType == null) {
      throw new IOException(SMIMELogFacility.getString(
          "SMIME_UnknownContentType", new Object[] {contentInfo.getValue(0)}));
    }

    // Stays null unless the data source can supply its message context; either way it is passed to
    // the content wrappers.
    MessageContext mc = null;
    if (ds instanceof MessageAware) {
    mc = ( (MessageAware) ds).getMessageContext();
    }
    try {
      // Only SignedData and EnvelopedData are handled, compared without regard to case; any other
      // type falls past the try block to the exception at the end.
      if (contentType.equalsIgnoreCase("SignedData")) {
        return new SignedContent( (SignedData) contentInfo.getContent(), mc).getContent();
      }

      else if (contentType.equalsIgnoreCase("EnvelopedData")) {
        return new EncryptedContent( (EnvelopedData) contentInfo.getContent(), mc).getContent();
      }
    }
    catch (MessagingException e) {
      // The interface lets this method throw only IOException, so messaging failures are printed
      // and then rewrapped as one.
      e.printStackTrace();
      throw new IOException(e.toString());
    }
    throw new IOException(SMIMELogFacility.getString(
        "SMIME_UnknownContentType", new Object[] {contentType}));
  }

  public Object getTransferData(DataFlavor df, DataSource ds)
      throws UnsupportedFlavorException, IOException {

    // Go thru the list and see if our DF is in there.
    // If so, we can safely return the data.
    int i;
    // After the loop, i equals the array length only when no flavor matched.
    for (i = 0; i < flavours.length; i++) {
      if (df.equals(flavours[i])) {
        break;
      }
    }
    if (i == flavours.length) {
      throw new UnsupportedFlavorException(df);
    }

    // Compares Class objects by identity. ContentInfo flavors get the decoded envelope as is.
    // SignedContent and EncryptedContent flavors go through getContent, which unwraps the
    // envelope.
    if (df.getRepresentationClass() ==
        ( (contentInfoClass == null) ?
         (contentInfoClass = classForName("com.pribenix.cms.ContentInfo")) :
         contentInfoClass)) {
      ContentInfo contentInfo = new ContentInfo();
      contentInfo.decode(ds.getInputStream(), 1);
      return contentInfo;
    }
    return getContent(ds);
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavours;
  }

  public void writeTo(Object obj, String mimeType, OutputStream os)
      throws IOException {
    ContentInfo content;
    // AsnObject is tested first, so an AsnObject is wrapped directly even if it is also one of the
    // content wrappers; mimeType plays no part in choosing.
    if (obj instanceof AsnObject) {
      content = new ContentInfo( (AsnObject) obj);
    }
    else if (obj instanceof SignedContent || obj instanceof EncryptedContent) {
      // Both wrapper types are read through CMSContent, and their data field becomes the
      // ContentInfo's content.
      content = new ContentInfo( ( (CMSContent) obj).data);
    }
    else {
      throw new IOException(SMIMELogFacility.getString(
          "SMIME_UnrecognizedObject", new Object[] {obj}));
    }
    content.encode(os, 2);
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
