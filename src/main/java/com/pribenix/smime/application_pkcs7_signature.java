/*
 * Acts as an Activation content handler for application/pkcs7-signature bodies. getContent decodes
 * the stream as a CMS ContentInfo and returns its SignedData content unchanged. Unlike the
 * pkcs7-mime handler, it wraps nothing. getTransferData accepts only its own flavors and returns
 * the whole ContentInfo for ContentInfo flavors. writeTo labels a SignedData as SignedData inside
 * a new ContentInfo and encodes it.
 */
package com.pribenix.smime;

import com.pribenix.cms.ContentInfo;
import com.pribenix.cms.SignedData;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

public class application_pkcs7_signature
    implements DataContentHandler {
  /**
   * Four flavors: ContentInfo under both pkcs7-mime types and SignedData under both
   * pkcs7-signature types. getTransferDataFlavors returns this array itself.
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
      new ActivationDataFlavor( ( (signedDataClass == null) ?
                                 (signedDataClass =
                                  classForName("com.pribenix.cms.SignedData")) :
                                 signedDataClass),
                               "application/pkcs7-signature", "PKCS7-Signature"),
      new ActivationDataFlavor( ( (signedDataClass == null) ?
                                 (signedDataClass =
                                  classForName("com.pribenix.cms.SignedData")) :
                                 signedDataClass),
                               "application/x-pkcs7-signature", "PKCS7-Signature")
  };
  static Class contentInfoClass;
  static Class signedDataClass;
  public application_pkcs7_signature() {
  }

  public Object getContent(DataSource ds)
      throws
      IOException {
    ContentInfo contentInfo = new ContentInfo();
    contentInfo.decode(ds.getInputStream(), 1);
    String contentType = contentInfo.getContentType();
    // With no type name, the message shows the raw first member of the ContentInfo.
    if (contentType == null) {
      throw new IOException(SMIMELogFacility.getString(
          "SMIME_UnknownContentType", new Object[] {contentInfo.getValue(0)}));
    }
    // return the SignedData object to the caller
    if (contentType.equalsIgnoreCase("SignedData")) {
      // The SignedData is returned as decoded; no signature check happens here.
      return contentInfo.getContent();
    }
    throw new IOException(SMIMELogFacility.getString(
        "SMIME_UnknownContentType", new Object[] {contentType}));
  }

  public Object getTransferData(DataFlavor df, DataSource ds)
      throws
      UnsupportedFlavorException, IOException {
    // Go thru the list and see if our DF is in there.
    // If so, we can safely return the data.
    int i;
    // i reaches the array length only when no flavor equals df.
    for (i = 0; i < flavours.length; i++) {
      if (df.equals(flavours[i])) {
        break;
      }
    }
    if (i == flavours.length) {
      throw new UnsupportedFlavorException(df);
    }

    // ContentInfo flavors return the envelope. SignedData flavors go through getContent, which
    // throws IOException for any content type other than SignedData.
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
      throws
      IOException {
    // For any object that is not a SignedData, nothing is written and no exception is thrown.
    if (obj instanceof SignedData) {
      ContentInfo content = new ContentInfo("SignedData", (SignedData) obj);
      content.encode(os, 2);
    }
  }

  /**
   * Converts the checked exception to an error so field initializers can call it.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
