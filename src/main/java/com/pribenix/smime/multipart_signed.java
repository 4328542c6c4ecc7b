/*
 * Acts as an Activation content handler for multipart/signed bodies. getContent builds an
 * MPSignedContent from the whole data source and returns its content. writeTo hands serialization
 * to MPSignedContent. Any MessagingException from either path is rethrown as IOException, the only
 * checked exception these interface methods declare apart from the flavor error.
 */
package com.pribenix.smime;

import com.pribenix.cms.ContentInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;

public class multipart_signed
    implements DataContentHandler {
  /**
   * A single flavor whose representation class is MPSignedContent; getTransferDataFlavors returns
   * this array itself.
   */
  private final ActivationDataFlavor[] flavours = {
      new ActivationDataFlavor( ( (mpSignedContentClass == null) ?
                                 (mpSignedContentClass =
                                  classForName("com.pribenix.smime.MPSignedContent")) :
                                 mpSignedContentClass),
                               "multipart/signed", "SignedMessage")
  };
    static Class mpSignedContentClass;
    /**
     * Loaded on first use, only for the representation-class comparison in getTransferData.
     */
    static Class contentInfoClass;

    public multipart_signed()
  {
  }

  public Object getContent(DataSource ds)
  throws IOException
  {
      try {
    MPSignedContent mpSigned = new MPSignedContent(ds);
    return mpSigned.getContent();
      }
      catch (MessagingException e) {
    throw new IOException(e.toString());
      }
  }

  public Object getTransferData(DataFlavor df, DataSource ds)
  throws UnsupportedFlavorException, IOException
  {
    // Go thru the list and see if our DF is in there.
    // If so, we can safely return the data.
    int i;
    // A flavor not found here causes UnsupportedFlavorException before any data is read.
    for (i = 0; i < flavours.length; i++) {
      if (df.equals(flavours[i]))
        break;
    }
    if (i == flavours.length) {
      throw new UnsupportedFlavorException(df);
    }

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

  public DataFlavor[] getTransferDataFlavors()
  {
    return flavours;
  }

  public void writeTo(Object obj, String mimeType, OutputStream os)
  throws IOException
  {
    // Objects of any other type leave the stream untouched without error.
    if (obj instanceof MPSignedContent) {
      try {
        ((MPSignedContent) obj).writeTo(os);
      }
      catch (MessagingException me) {
        throw new IOException(me.toString());
      }
    }
  }
  /**
   * Wraps a missing class in NoClassDefFoundError so field initializers need no checked-exception
   * handling.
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
