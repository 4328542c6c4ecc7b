package com.pribenix.pkix;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnNamedBitString;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.CertOrEncCert;
import com.pribenix.pkix.cmp.CertResponse;
import com.pribenix.pkix.cmp.CertifiedKeyPair;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.crmf.EncryptedValue;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Bits;
import com.pribenix.utils.StaticLog;
import com.pribenix.wtls.WTLSCertificate;

import java.security.AlgorithmParameters;
import java.security.Key;

/**
 *  Representation of a response that contains a single certificate.
 *  This class is a convenience class that makes it easy to parse
 *  a certificate response.
 *
 */
public class CertificateResponse
{

	/**
	 * No certificate or encrypted certificate.
	 */
	public final static int NO_CERTIFICATE = -1;

	/**
	 * Certificate present.
	 */
	public final static int CERTIFICATE = 0;

	/**
	 * Encrypted certificate present.
	 */
	public final static int ENCRYPTED_CERTIFICATE = 1;

	/**
	 * WTLS certificate present.
	 */
	public final static int WTLS_CERTIFICATE = 2;

	/**
	 * URL for the certificate present.
	 */
	public final static int URL_CERTIFICATE = 3;

	/**
	 * Field 0 holds the response id, field 1 the status info and field 2 the optional certified
	 * key pair; every accessor below reads these positions.
	 */
	CertResponse response;

	/**
	 * Creates a new certificate response object.
	 *
	 * @param	responseId	The response id.
	 */
	public CertificateResponse(int responseId)
	{
		super();
		response = new CertResponse();
		// The status info starts empty, so getStatus throws until setStatus has stored a value in
		// its field 0.
		response.setValue(0, new AsnInteger(responseId));
		response.setValue(1, new PKIStatusInfo());
	}

	/**
	 *
	 * Creates a new certificate response object.
	 *
	 * @param	response	The PKI response message.
	 */
	public CertificateResponse(CertResponse response)
	{
		super();
		// A null response is rejected here so that the accessors never need their own null check
		// on it.
		if (response == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Response"));
		this.response = response;
	}

	/**
	 * Returns the PKI response message.
	 *
	 * @return	The PKI response message.
	 */
	public CertResponse getResponse()
	{
		return(response);
	}

	/**
	 * Set the status in the response.
	 *
	 * @param	status	The status for the response.
	 */
	public void setStatus(int status)
	{
		((PKIStatusInfo) response.getValue(1)).setValue(
			0,
			new AsnInteger(status));
	}

	/**
	 * Returns the status of the response.
	 *
	 * @return	The status.
	 */
	public int getStatus()
	{
		// Fails with a cast or null error if no status has been set; nothing here supplies a
		// default.
		return(((AsnInteger) ((PKIStatusInfo) response.getValue(
			1)).getValue(
			0)).getInt());
	}

	/**
	 * Adds a message to the status info.
	 *
	 * @param	text	A freetext string.
	 */
	public void addStatusMessage(String text)
	{
		if (text == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Message"));
		PKIStatusInfo        pkiStatus;
		PKIFreeText          freeText;
		pkiStatus = (PKIStatusInfo) response.getValue(1);
		freeText  = (PKIFreeText) pkiStatus.getValue(1);
		// The free text sequence is optional and is only created on the first message added.
		if (freeText == null)
		{
			freeText = new PKIFreeText();
			pkiStatus.setValue(1, freeText);
		}
		// Appending at index size() adds the text after the existing messages, so they keep the
		// order in which they were added.
		freeText.setValue(freeText.size(), new AsnUTF8String(text));
	}

	/**
	 * Returns the number of status messages in the response.
	 *
	 * @return	The number of status messages in the response.
	 */
	public int countStatusMessage()
	{
		PKIFreeText freeText;
		freeText = (PKIFreeText) ((PKIStatusInfo)
			response.getValue(1)).getValue(
			1);
		if (freeText == null) return(0);
		return(freeText.size());
	}

	/**
	 * Returns a status message.
	 *
	 * @param	index	The index of the status message.
	 *
	 * @return	The status message.
	 */
	public String getStatusMessage(int index)
	{
		PKIFreeText   freeText;
		AsnUTF8String text;
		freeText = (PKIFreeText) ((PKIStatusInfo)
			response.getValue(1)).getValue(
			1);
		if (freeText == null) return(null);
		// An index past the last message gives null here rather than an exception, as long as the
		// sequence reports null for it.
		text = (AsnUTF8String) freeText.getValue(index);
		if (text == null) return(null);
		return(text.getValue());
	}

	/**
	 * Sets the failure code in the response.
	 *
	 * @param	failure The failure code.
	 */
	public void setFailure(Bits failure)
	{
		if (failure == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Failure"));
		((PKIStatusInfo) response.getValue(1)).setValue(
			2,
			new AsnNamedBitString(failure));
	}

	/**
	 * Returns the failure in the response.
	 *
	 * @return	The failure in the response. <code>null</code> if no such
	 *		failure is present.
	 */
	public Bits getFailure()
	{
		AsnNamedBitString bits;
		bits = (AsnNamedBitString)
			   ((PKIStatusInfo) response.getValue(1)).getValue(
			   2);
		if (bits == null) return(null);
		return(bits.getValue());
	}

	/**
	 * Sets the PKI certificate for this response.
	 *
	 * @param	certificate	The PKI certificate.
	 */
	public void setCertificate(Certificate certificate)
	{
		if (certificate == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Certificate"));
		CertifiedKeyPair keyPair;
		keyPair = new CertifiedKeyPair();
		keyPair.setValue(
			0,
			new CertOrEncCert(
				CertOrEncCert.tagCert,
				certificate));
		// Replaces any earlier certificate, encrypted certificate or URL, because field 2 holds
		// only one key pair.
		response.setValue(2, keyPair);
	}

	/**
	 * Set a certificate response by directly adding data.
	 *
	 * @param	type	The type of message.
	 * @param	data	The data.
	 */
	public void setCertificate(AsnTag type, AsnObject data)
	{
		// The tag is not checked; getCertificateType raises an Error later if it is none of the
		// four known choices.
		if (data == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Certificate"));
		CertifiedKeyPair keyPair;
		keyPair = new CertifiedKeyPair();
		keyPair.setValue(0,
			new CertOrEncCert(type, data));
		response.setValue(2, keyPair);
	}

	/**
	 * Sets the encrypted PKI certificate for this response.
	 *
	 * @param	certificate		The certificate.
	 * @param	keyLength		The symmetric key length.
	 * @param	algorithm		The algorithm.
	 * @param	algParams		The algorithm parameters for the encryption key.
	 *
	 * @throws	MessageException	If this definite message conversion
	 * 		encounters an error.
	 */
	public void setEncryptedCertificate(Certificate certificate, int keyLength,
		String algorithm, AlgorithmParameters algParams) throws MessageException
	{
		try
		{
			if (certificate == null) throw new NullPointerException(PKIXLogFacility.getString("Null_Certificate"));
			SubjectPublicKeyInfo keyInfo;
			CertifiedKeyPair     keyPair;
			EncryptedValue       encValue;
			keyInfo = certificate.getPublicKeyInfo();
			keyPair = new CertifiedKeyPair();
			// Maps the certificate's public key algorithm to a key encryption algorithm; a key
			// type with no mapping is rejected before anything is encrypted.
			String encAlgOid = AsnAlgorithmMap.getName(
				"PublicKeyAlgorithms",
				"KeyEncryptionAlgorithms",
				keyInfo.getAlgorithm());
			if (encAlgOid == null)
				throw new MessageException(PKIXLogFacility.getString(
					"CR_NoEncAlg",new Object[]{keyInfo.getAlgorithm()}));

			try
			{
					// The certificate is encoded and encrypted for its own public key, so only the
					// holder of the matching private key can recover it.
					encValue = new EncryptedValue(keyLength, algorithm, algParams, encAlgOid,
										  null, keyInfo.getKey(),
										  certificate.encode(2));
					keyPair.setValue(0,
						new CertOrEncCert(CertOrEncCert.tagEncCert, encValue));
					// The response is only changed once encryption has succeeded; on failure field
					// 2 stays as it was.
					response.setValue(2, keyPair);
			}
			catch (Exception e)
			{
					StaticLog.write(
						PKIXLogFacility.getFacility(),
						2, e);
					// Every failure, including the null certificate check above, reaches the
					// caller as a MessageException and is logged first.
					throw new MessageException(e.toString());
			}
		}
		catch (AsnException e)
		{
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Returns the type of certificate present in this response.
	 *
	 * @return	The certificate type. <code>NO_CERTIFICATE</code> if no
	 *		certificate is present.
	 */
	public int getCertificateType()
	{
		CertifiedKeyPair keyPair;
		CertOrEncCert    choice;
		keyPair = (CertifiedKeyPair) response.getValue(2);
		if (keyPair == null) return(NO_CERTIFICATE);
		choice  = (CertOrEncCert) keyPair.getValue(0);
		     // Keep this chain in line with the public type constants; any other tag is treated as
		     // a programming error, not a message error.
		     if (choice.getTag().equals(CertOrEncCert.tagCert))    return(CERTIFICATE);
		else if (choice.getTag().equals(CertOrEncCert.tagEncCert)) return(ENCRYPTED_CERTIFICATE);
		else if (choice.getTag().equals(CertOrEncCert.tagWTLSCert)) return(WTLS_CERTIFICATE);
		else if (choice.getTag().equals(CertOrEncCert.tagCertURL)) return(URL_CERTIFICATE);
		throw new Error(PKIXLogFacility.getString("UnknownCertType",new Object[]{choice.getTag()}));
	}

	/**
	 * Returns the encrypted certificate from this response.
	 *
	 * @param	key		The private key to decrypt the symmetric key.
	 *
	 * @return	The encrypted certificate.
	 *
	 * @throws MessageException    If the decryption fails or no
	 *            certificate is present in the response.
	 */
	public Certificate getEncryptedCertificate(Key key) throws MessageException
	{
		CertifiedKeyPair keyPair;
		CertOrEncCert    choice;
		EncryptedValue   encValue;
		Certificate      certificate;
		keyPair = (CertifiedKeyPair) response.getValue(2);
		// A missing key pair throws NullPointerException, not the MessageException named in the
		// contract.
		if (keyPair == null) throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
		choice  = (CertOrEncCert) keyPair.getValue(0);
		// Only the plain choice is rejected; WTLS or URL choices fail on the cast below and are
		// reported as MessageException.
		if (choice.getTag().equals(CertOrEncCert.tagCert))
			throw new MessageException(PKIXLogFacility.getString("Certificate_NotEncrypted"));
		try
		{
			encValue    = (EncryptedValue) choice.getChoice();
			certificate = new Certificate();
			// The decrypted bytes must be the same encoding that setEncryptedCertificate produced
			// with certificate.encode(2).
			certificate.decode(encValue.getDecryptedValue(key),2);
			return(certificate);
		}
		catch (Exception e)
		{
			StaticLog.write(
				PKIXLogFacility.getFacility(),
				2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Returns the encryption key from this response.
	 *
	 * @param	key		The private key to decrypt the symmetric key.
	 *
	 * @return	The encryption key.
	 *
	 * @throws MessageException    If the decryption fails or no
	 *            certificate is present in the response.
	 */
	public byte[] getEncryptionKey(Key key) throws MessageException
	{
		CertifiedKeyPair keyPair;
		CertOrEncCert    choice;
		EncryptedValue   encValue;
		keyPair = (CertifiedKeyPair) response.getValue(2);
		if (keyPair == null) throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
		choice  = (CertOrEncCert) keyPair.getValue(
			0);
		if (choice.getTag().equals(CertOrEncCert.tagCert))
			throw new MessageException(PKIXLogFacility.getString("Certificate_NotEncrypted"));
		try
		{
			encValue = (EncryptedValue) choice.getChoice();
			return(encValue.getEncryptionKey(key));
		}
		catch (Exception e)
		{
			StaticLog.write(
				PKIXLogFacility.getFacility(),
				2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Returns the PKI certificate from this response.
	 *
	 * @return	The PKI certificate.
	 *
	 * @throws MessageException    If no plain
	 *            certificate is present in the response.
	 */
	public Certificate getCertificate() throws MessageException
	{
		CertifiedKeyPair keyPair;
		CertOrEncCert    choice;
		keyPair = (CertifiedKeyPair) response.getValue(2);
		if (keyPair == null) throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
		choice  = (CertOrEncCert) keyPair.getValue(0);
		// Any non-plain choice, including WTLS and URL, is reported with the "encrypted" message.
		if (choice.getTag().equals(CertOrEncCert.tagCert))
			return((Certificate) choice.getChoice());
		throw new MessageException(PKIXLogFacility.getString("Certificate_Encrypted"));
	}

	/**
	 * Returns the WTLS certificate from this response.
	 *
	 * @return The WTLS certificate.
	 *
	 * @throws MessageException If the decoding fails or wrong
	 *         certificate type is present in the response.
	 */
	public WTLSCertificate getWTLSCertificate()
			throws MessageException
	{
		CertifiedKeyPair	keyPair;
		CertOrEncCert		choice;
		WTLSCertificate		certificate = null;
		AsnOctetString		encodedCert;

		keyPair = (CertifiedKeyPair) response.getValue(2);
		if (keyPair == null) throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
		choice  = (CertOrEncCert) keyPair.getValue(0);
		if (choice.getTag().equals(CertOrEncCert.tagWTLSCert)) {

			encodedCert = (AsnOctetString) choice.getChoice();

			try
			{
				// The choice carries the WTLS certificate as raw octets, which are decoded here
				// into a fresh object.
				certificate = (WTLSCertificate) ArrayUtils.decode(new WTLSCertificate(),
														encodedCert.getValue() );
			}
			catch (Exception e)
			{
				StaticLog.write(
					PKIXLogFacility.getFacility(),
					2, e);
				throw new MessageException(e.toString());
			}
			return(certificate);
		}
		throw new MessageException(PKIXLogFacility.getString("Certificate_NotWTLS"));
	}

	/**
	 * Returns the certificate URL from this response.
	 *
	 * @return	The certificate URL.
	 *
	 * @throws MessageException If no certificate URL is present in the response.
	 */
	public String getCertificateURL() throws MessageException
	{
		CertifiedKeyPair keyPair;
		CertOrEncCert choice;

		keyPair = (CertifiedKeyPair) response.getValue(2);
		if (keyPair == null) throw new NullPointerException(PKIXLogFacility.getString("Null_KeyPair"));
		choice = (CertOrEncCert) keyPair.getValue(0);
		if (choice.getTag().equals(CertOrEncCert.tagCertURL))
		{
			// The URL is returned as stored; it is not parsed or checked.
			return(((AsnString)choice.getChoice()).getValue());
		}
		throw new MessageException(PKIXLogFacility.getString("Certificate_NotURL"));
	}
	/**
	 * Returns the response id in this certificate response.
	 *
	 * @return	The response id.
	 */
	public int getResponseId()
	{
		return(((AsnInteger) response.getValue(0)).getInt());
	}

}
