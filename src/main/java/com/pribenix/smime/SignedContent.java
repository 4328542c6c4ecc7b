package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.cms.CertificateChoices;
import com.pribenix.cms.CertificateSet;
import com.pribenix.cms.EncapsulatedContentInfo;
import com.pribenix.cms.SignedData;
import com.pribenix.cms.SignerIdentifier;
import com.pribenix.cms.SignerInfo;
import com.pribenix.cms.SignerInfos;
import com.pribenix.pkcs.pkcs6.Attributes;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Time;
import com.pribenix.utils.StaticLog;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Calendar;

import javax.mail.Address;
import javax.mail.MessageContext;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

  /** Provides a simple implementation for a <code>CMSContent</code> that contains a Signed Data payload.
    * Signature verification and certificate extraction are performed automatically
    * when the <code>getContent()</code> method is first invoked.
    */
public class SignedContent extends CMSContent {
  private SignedData signData=null;
  private boolean sig_chkd=false;

    /** Initializes an empty structure. **/
  public SignedContent() {
    super(null, null);
  }

  public void addSignature(SMIMECapabilities smimeCap, PrivateKey signerKey, Certificate signerCert, Certificate[] _CACerts, Attribute[] signedAttrs, Attribute[] unsignedAttrs) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException {
    Attributes sgndAttrs = new Attributes(signedAttrs), unsgndAttrs = new Attributes(unsignedAttrs);
    // Adds a SigningTime holding the current local time only when the caller supplied none. A
    // caller-given time is kept as is.
    if(sgndAttrs.findFirst("SigningTime") == null) {
      AsnSetOfAny value = new AsnSetOfAny();
      value.addValue(new Time(Calendar.getInstance()));
      sgndAttrs.addValue(new Attribute("SigningTime", value));
    }
    addSignature(smimeCap, signerKey, signerCert, _CACerts, sgndAttrs, unsgndAttrs, null);
  }

    /** <i>Usage Note:</i>
      * Use this method to finish building and encode a Signed Data object.
      */
    public void addSignature(SMIMECapabilities smimeCap, PrivateKey signerKey, Certificate signerCert, Certificate[] _CACerts, Attributes signedAttrs, Attributes unsignedAttrs, Certificate CACert) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException {
    // Builds a name such as "SHA1withRSA" from the digest and encryption algorithm names picked
    // from the capabilities.
    addSignature((new StringBuffer()).append(SMIMESecurityContext.getDigestAlg(smimeCap).getName()).append("with").append(SMIMESecurityContext.getDigestEncryptionAlg(smimeCap).getName()).toString(), signerKey, signerCert, _CACerts, signedAttrs, unsignedAttrs, CACert);
  }

  public void addSignature(String sig_algorithm, PrivateKey signerKey, Certificate signerCert, Certificate[] _CACerts, Attribute[] signedAttrs, Attribute[] unsignedAttrs) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException {
    Attributes sgndAttrs = new Attributes(signedAttrs), unsgndAttrs = new Attributes(unsignedAttrs);
    if(sgndAttrs.findFirst("SigningTime") == null) {
      AsnSetOfAny value = new AsnSetOfAny();
      value.addValue(new Time(Calendar.getInstance()));
      sgndAttrs.addValue(new Attribute("SigningTime", value));
    }
    addSignature(sig_algorithm, signerKey , signerCert, _CACerts, sgndAttrs, unsgndAttrs, null);
  }

  /**
   * The first call creates the SignedData and makes it this part's data. Later calls add further
   * signers to the same structure, so the content is fixed by the first call.
   */
  public void addSignature(String sig_algorithm, PrivateKey signerKey, Certificate signerCert, Certificate[] _CACerts, Attributes sgndAttrs, Attributes unsgndAttrs, Certificate CACert) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, MessagingException, AsnException {
    if(signData == null) {
      // In receipt mode the encapsulated content is the shared receipt content rather than this
      // part's entity.
      if(!SMIMESecurityContext.receiptMode)
        signData = new SignedData(getEntity(), _CACerts);
      else
        signData = new SignedData(new EncapsulatedContentInfo("Receipt", SMIMESecurityContext.receiptContent), _CACerts);
      data = signData;
    }

    if(CACert != null)
      signData.addCert(CACert);
    signData.addSignature(sig_algorithm, signerKey, signerCert, null, sgndAttrs, unsgndAttrs);
  }

  public SignedContent(SignedData data, MessageContext sm_msg) {
    super(data, sm_msg);
    signData = data;
  }

    /** Returns structure's content, verifying the signatures on first access.
      */
    public Object getContent() throws MessagingException, IOException {
    // The flag is set before verify runs, so a failing or throwing verification is not retried on
    // later calls.
    if(!sig_chkd) {
      sig_chkd = true; verify();
    }
    // A signed receipt's content is the Receipt itself; it has no MIME entity.
    return signData.getContentType().equals("Receipt") ? signData.getContent() : super.getContent();
  }

  public void verify() throws MessagingException, AsnException {
    try {
      // Failures are recorded on the message through genError rather than thrown, when a message
      // context is present, so processing continues to the sender check.
      if(!verifySignatures(sm_msg.getSecurityInfo().getAllCerts()))
        genError(SMIMELogFacility.getString("SMIME_SignatureVerificationFailure"));
    }catch(SignatureException e) {
      StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
      genError(SMIMELogFacility.getString("SMIME_SignatureException", new Object[]{e}));
    }
    Certificate[] signerInfo = extractSignerInfo(sm_msg.getSecurityInfo());
    int i, j;
    Address[] from = sm_msg.getFrom();
    boolean ok = false;
    // Succeeds when any email in any signer certificate equals, ignoring case, any From address
    // that is an InternetAddress. Null signer entries or a null From list leave ok false.
    if(from != null && signerInfo != null)
    for(i=0; !ok && i<signerInfo.length; i++){
      String emails[] = SMIMESecurityContext.getEmails(signerInfo[i]);
      for(j=0; emails != null && !ok && j<emails.length; j++)
        for(int k=0; !ok && k<from.length; k++)
        if(from[k] instanceof InternetAddress && emails[j].equalsIgnoreCase(((InternetAddress)from[k]).getAddress()))ok = true;
    }

    if(!ok) genError(SMIMELogFacility.getString("SMIME_SenderMatchFailure", new Object[]{addrs(from), emails(signerInfo)}));
    // Signers are attached even when verification or the sender match failed. Those failures only
    // mark the message as unverified.
    sm_msg.addSigners(signerInfo);
  }

    /** Creates a comma-delimited string out of given certificates' email fields for logging purposes.
      * @param signerInfo certificates from which emails are to be extracted
      * @return comma delimited list of emails or "&lt;none&gt;"
      */
  public static String emails(Certificate[] signerInfo) {
    if(signerInfo == null || signerInfo.length == 0)
      return "<none>";
    StringBuffer buff = new StringBuffer(signerInfo.length*30);
    for(int i=0; i<signerInfo.length; i++){
	      String[] emails = SMIMESecurityContext.getEmails(signerInfo[i]);
      if(emails != null)
        for(int j=0; j<emails.length; j++)
          buff.append(emails[j]).append(", ");
    }
    if(buff.length() > 0){
      // Drops the trailing ", " left by the loop. For example, "a, b, " becomes "a, b".
      buff.setLength(buff.length()-2);
      return buff.toString();
    }
    return "<none>";
  }

  public static final String addrs(Address[] addrs) {
    if(addrs == null || addrs.length == 0)
      return "<none>";
    StringBuffer buff = new StringBuffer(addrs.length*30);
    for(int i=0; i<addrs.length; i++){
      if(addrs[i] instanceof InternetAddress)
      buff.append(((InternetAddress)addrs[i]).getAddress()).append(", ");
    }
    if(buff.length() > 0){
      buff.setLength(buff.length()-2);
      return buff.toString();
    }
    return "<none>";
  }

/**
 * With no message context there is nowhere to record the error, so it is thrown instead.
 */
private final void genError(String errMsg) throws MessagingException {
  if(sm_msg != null){
    sm_msg.setSigsVerified(false);
    sm_msg.addError(errMsg);
  }
  else
    throw new MessagingException(errMsg);
}

public boolean verifySignatures(Certificate _CACerts[]) throws MessagingException, SignatureException, AsnException {
    if(signData == null) throw new IllegalStateException();
    boolean res = signData.verifySignatures(_CACerts);
    // For receipt content the entity is left unchanged. Otherwise it is replaced with the signed
    // payload.
    if(!signData.getContentType().equals("Receipt")) setEntity(signData.getData());
    return res;
  }

  /** Extracts signer certificates from SignedData structure and associates them with senders in given session context.
    * For each certificate mentioned in SignerInfo for which private key was found in current security context,
    * recipient's certificate is set to that one found in SignerInfo.
    * For all others, Signer's non-CA certificates are added to current session;
    * CA certificates carried in the message are not added.
    * @return certificates of Signers that created signatures, with <code>null</code> entries where none was found.
    * @exception IllegalStateException if no Signed Data is present.
    */
  public Certificate[] extractSignerInfo(SMIMESecurityContext sec_cntx) {
    return extractSignerInfo(signData, sec_cntx);
  }

  public static Certificate[] extractSignerInfo(SignedData signData, SMIMESecurityContext sec_cntx) {
    if(signData == null) throw new IllegalStateException();
    Certificate[] senderCerts=null;
        //Extract Signer info
    SignerInfos signExt = (SignerInfos)signData.getValue(5);
    senderCerts = new Certificate[signExt.size()];
    for(int i=0; i<signExt.size(); i++){
      SignerInfo signExtInfo = (SignerInfo)signExt.getValue(i);
      // Lookup order: known recipient certificate, then this context's own signer key pair, then a
      // certificate carried in the SignedData. Only the last one is added to the context.
      senderCerts[i] = sec_cntx.getRecipientCert((SignerIdentifier)signExtInfo.getValue(1));
      if(senderCerts[i] == null) {
        Object[] passed = sec_cntx.getSenderKeyAndCert((SignerIdentifier)signExtInfo.getValue(1));
        if(passed != null) senderCerts[i] = (Certificate)passed[1];
      }
      if(senderCerts[i] == null && (senderCerts[i] = signData.findCert((SignerIdentifier)signExtInfo.getValue(1), null)) != null){
        if(!SMIMESecurityContext.isCACert(senderCerts[i])) sec_cntx.addRecipientCert(senderCerts[i]);
      }
      if(senderCerts[i] != null){
        Attributes attrs = (Attributes)signExtInfo.getValue(3);
        if(attrs != null){
          AsnSetOf crtAttr = attrs.findFirst("SmimeCapabilities");
          // Only the first SmimeCapabilities value is used, and it is stored under every email in
          // the signer certificate.
          if(crtAttr != null && crtAttr.size() > 0){
            String[] crtEmail = SMIMESecurityContext.getEmails(senderCerts[i]);
            if(crtEmail != null)
            for(int j=0; j<crtEmail.length; j++)
              sec_cntx.setRecipientCapabilities(crtEmail[j], (SMIMECapabilities)crtAttr.getValue(0));
          }
        }
      }
    }

    //Now extract Certificates
    CertificateSet certificates = (CertificateSet)signData.getValue(3);
    // All carried non-CA certificates are added to the context, including ones that do not belong
    // to any signer. Carried CA certificates are not added as trusted CAs.
    if(certificates != null){
      for(int i=0; i<certificates.size(); i++) {
        Certificate crt = ((CertificateChoices)certificates.getValue(i)).getCertificate();
        if(!SMIMESecurityContext.isCACert(crt)) sec_cntx.addRecipientCert(crt);
      }
    }
    return senderCerts;
  }

}
