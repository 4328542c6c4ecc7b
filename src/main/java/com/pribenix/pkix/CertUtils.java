package com.pribenix.pkix;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.ExtensionFactory;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.math.BigInteger;
import java.util.Vector;

/**
 * The <code>CertUtils</code> class provides utility functions used
 * to extract information from certificates, such as their unique subject
 * keys identifier. 
 * <p>
 *  This class also provides utility functions to find certificates 
 * by filtering them using different cryptographic identifiers 
 * or naming information.
 */

public class CertUtils
{
	//=====================
	//== Private methods ==
	//=====================
	
	private CertUtils () {}
	
	
	//====================
	//== Public methods ==
	//====================
	
	/**
		Returns the certificate's subject key identifier.
		@param cert the certificate.
		@return the certificate's subject key identifier or <code>null</code> if no key
				identifier is available.
	*/
	
	public static final byte[] getKeyId (Certificate cert)
	{
		return getKeyId (cert.getExtensions());
	}
	
	/**
		Returns the certificate request's subject key identifier.
		@param req the certificate request.
		@return the request's subject key identifier or <code>null</code> if no key
				identifier is available.
	*/
	
	public static final byte[] getKeyId (CertTemplate req)
	{
		return getKeyId (req.getExtensions());
	}
	
	/**
	 * Shared by the certificate and request overloads. A decoding failure is logged and reported
	 * as null, the same as an absent extension, so callers cannot tell the two cases apart.
	 */
	private static final byte[] getKeyId (Extensions exts)
	{
		try
		{
			ExtensionFactory extFactory = new ExtensionFactory (exts);
			AsnOctetString octets = (AsnOctetString) extFactory.getExtension ("Subject Key Identifier");
			return (octets != null) ? octets.getValue() : null;
		}
		catch (AsnException ex)
		{
			StaticLog.write (PKIXLogFacility.getFacility(), 3, ex);
			return null;
		}
	}
	
	
	/**
		Returns the certificate's unique subject names using either
		the subject directory name and/or the subject alternative
		names extension.
		@param cert the certificate.
		@param canonicalEmails also use the alternative names extension when a directory name is present
		@return the subject's unique names or <code>null</code> if no such names
				are available.
	*/
	
	public static final GeneralNames getSubjectNames (Certificate cert, boolean canonicalEmails)
	{
		return getNames (cert.getSubjectName(), cert.getExtensions(), "Subject Alternative Name", canonicalEmails);
	}
	
	/**
		Returns the certificate request's unique subject names using either
		the subject directory name and/or the subject alternative
		names extension.
		@param req the certificate request.
		@param canonicalEmails also use the alternative names extension when a directory name is present
		@return the request's unique subject names or <code>null</code> if no
				such names are available.
	*/
	
	public static final GeneralNames getSubjectNames (CertTemplate req, boolean canonicalEmails)
	{
		return getNames (req.getSubjectName(), req.getExtensions(), "Subject Alternative Name", canonicalEmails);
	}
	
	
	/**
		Returns the certificate's issuer names using either the issuer directory
		name and/or the issuer alternative names extension.
		@param cert the certificate.
		@param canonicalEmails also use the alternative names extension when a directory name is present
		@return the certificate's issuer names or <code>null</code> if no such names
				are available.
	*/
	
	public static final GeneralNames getIssuerNames (Certificate cert, boolean canonicalEmails)
	{
		return getNames (cert.getIssuerName(), cert.getExtensions(), "Issuer Alternative Name", canonicalEmails);
	}
	
	/**
		Returns the certificate request's issuer names using either the issuer directory
		name and/or the issuer alternative names extension.
		@param req the certificate request.
		@param canonicalEmails also use the alternative names extension when a directory name is present
		@return the request's issuer names or <code>null</code> if no such names
				are available.
	*/
	
	public static final GeneralNames getIssuerNames (CertTemplate req, boolean canonicalEmails)
	{
		return getNames (req.getIssuerName (), req.getExtensions(), "Issuer Alternative Name", canonicalEmails);
	}
	
	/**
	 * Builds the name list for either the subject or the issuer. When a non-empty directory name
	 * exists and canonicalEmails is false, the extension is never read and the result holds only
	 * that directory name. Otherwise the named alternative-names extension is preferred, and the
	 * directory name is appended to it when canonicalEmails is true.
	 */
	private static final GeneralNames getNames (Name name, Extensions exts, String extName, boolean canonicalEmails)
	{
		GeneralName dirName = null;
		GeneralNames genNames = null;

		//= Only add the directory name if the name isn't empty.
		
		if ((name != null) && (name.getRDNSequence().size() > 0))
		{
			dirName = new GeneralName (GeneralName.tagDirectory, name);
		}
		
		// The extension is consulted only when there is no usable directory name or the caller
		// asked for both.
		if ((dirName == null) || canonicalEmails)
		{
			try
			{
				ExtensionFactory extFactory = new ExtensionFactory (exts);
				genNames = (GeneralNames) extFactory.getExtension (extName);
				
				if (genNames != null)
				{
					if ((dirName != null) && canonicalEmails)
					{
						// This appends to the GeneralNames object returned by the extension
						// factory, so the directory name ends up after the alternative names.
						genNames.addValue (dirName);
					}
					return genNames;
				}
			}
			catch (AsnException ex)
			{
				// A malformed extension is logged and then ignored. The method falls through to
				// return the directory name alone, or null.
				StaticLog.write (PKIXLogFacility.getFacility(), 3, ex);
			}
		}
		// Returns null only when there was no non-empty directory name and no alternative-names
		// extension could be read.
		return (dirName != null) ? new GeneralNames (dirName) : null;
	}
	
	/**
		Searches the given certificates array for all certificates that contain a matching
		subject key identifier.
		@param certs the certificates.
		@param keyId the subject key identifier.
		@return the certificates that match the given subject key identifier, or 
		 			<code>null</code> if no such certificates are found.
	*/
	
	public static final Certificate[] findByKeyId (Certificates certs, byte[] keyId)
	{
		if ((certs == null))
		{
			return null;
		}
		Vector vector = new Vector ();
		
		for (int i = 0; i < certs.size(); i++)
		{
			Certificate cert = (Certificate) certs.getValue (i);
			byte[] certId = getKeyId (cert);
			
			// Certificates without a key identifier are skipped rather than compared against
			// keyId.
			if ((certId != null) && ArrayUtils.areEqual (certId, keyId))
			{
				vector.addElement (cert);
			}
		}
		// An empty result is reported as null rather than as a zero-length array, and this holds
		// in every finder here.
		if (vector.size() == 0)
		{
			return null;
		}
		Certificate[] result = new Certificate[vector.size()];
		vector.copyInto (result);
		
		return result;
	}
	
	/**
		Searches the given certificates for all certificates that contain
		a matching subject key identifier.
		@param certs the certificates.
		@param keyId the subject key identifier.
		@return the certificates that match the given key identifier or 
		 			<code>null</code> if no such certificates are found.
	*/
	
	public static final Certificate[] findByKeyId (Certificate[] certs, byte[] keyId)
	{
		if (certs == null)
		{
			return null;
		}
		Vector vector = new Vector ();
		
		for (int i = 0; i < certs.length; i++)
		{
			byte[] certId = getKeyId (certs[i]);
			
			// Same rule as the Certificates overload: entries with no key identifier never match.
			if ((certId != null) && ArrayUtils.areEqual (certId, keyId))
			{
				vector.addElement (certs[i]);
			}
		}
		if (vector.size() == 0)
		{
			return null;
		}
		Certificate[] result = new Certificate[vector.size()];
		vector.copyInto (result);
		
		return result;
	}
	
	
	/**
		Searches the given certificates array for all certificates that contain a matching
		subject name.
		@param certs the certificates.
		@param name the subject name.
		@param canonicalEmails also use the alternative names extension when a directory name is present
		@return the certificates that match the given subject name, or <code>null</code>
					if no such certificates are found.
	*/
	
	public static final Certificate[] findByName (Certificates certs, GeneralName name, boolean canonicalEmails)
	{
		if ((certs == null))
		{
			return null;
		}
		Vector vector = new Vector ();
		
		for (int i = 0; i < certs.size(); i++)
		{
			Certificate cert = (Certificate) certs.getValue (i);
			GeneralNames genNames = getSubjectNames (cert, canonicalEmails);
			
			if (genNames != null)
			{
				for (int j = 0; j < genNames.size(); j++)
				{
					// The break records each certificate at most once, even when several of its
					// names equal the given name.
					if (name.equals (genNames.getName (j)))
					{
						vector.addElement (cert);
						break;
					}
				}
			}
		}
		if (vector.size() == 0)
		{
			return null;
		}
		Certificate[] result = new Certificate[vector.size()];
		vector.copyInto (result);
		
		return result;
	}
	
	/**
		Searches the given certificates array for all certificates that contain a matching
		subject name.
		@param certs the certificates.
		@param name the subject name.
		@param canonicalEmails also use the alternative names extension when a directory name is present
		@return the certificates that match the given subject name, or <code>null</code>
					if no such certificates are found.
	*/
	
	public static final Certificate[] findByName (Certificate[] certs, GeneralName name, boolean canonicalEmails)
	{
		if (certs == null)
		{
			return null;
		}
		Vector vector = new Vector ();
		
		for (int i = 0; i < certs.length; i++)
		{
			GeneralNames genNames = getSubjectNames (certs[i], canonicalEmails);
			
			if (genNames != null)
			{
				for (int j = 0; j < genNames.size(); j++)
				{
					// The break stops the same certificate being added twice when more than one of
					// its names matches.
					if (name.equals (genNames.getName (j)))
					{
						vector.addElement (certs[i]);
						break;
					}
				}
			}
		}
		if (vector.size() == 0)
		{
			return null;
		}
		Certificate[] result = new Certificate[vector.size()];
		vector.copyInto (result);
		
		return result;
	}
	
	
	/**
		Searches the given certificates for all that contain the given
		issuer name and serial number.
		@param certs the certificates.
		@param issuerName the issuer name.
		@param serialNumber the serial number.
		@return the certificates that meet the criteria or <code>null</code>.
	*/
	
	public static final Certificate[] findByIssuerAndSerial (Certificates certs, Name issuerName, BigInteger serialNumber)
	{
		if (certs == null)
		{
			return null;
		}
		Vector vector = new Vector ();
		AsnInteger serialNum = new AsnInteger (serialNumber);
		
		for (int i = 0; i < certs.size(); i++)
		{
			Certificate cert = (Certificate) certs.getValue (i);
			
			// Index 1 of the TBSCertificate sequence is the serial number. The serial is compared
			// as an AsnInteger, which is why the BigInteger is wrapped once before the loop.
			if (cert.getTBSCertificate().getValue (1 /* serialNumber */).equals (serialNum) &&
				 cert.getIssuerName().equals (issuerName))
			{
				vector.addElement (cert);
			}
		}
		if (vector.size() == 0)
		{
			return null;
		}
		Certificate[] result = new Certificate[vector.size()];
		vector.copyInto (result);
		
		return result;
	}
	
	/**
		Searches the given certificates for all that contain the given
		issuer name and serial number.
		@param certs the certificates.
		@param issuerName the issuer name.
		@param serialNumber the serial number.
		@return the certificates that meet the criteria or <code>null</code>.
	*/
	
	public static final Certificate[] findByIssuerAndSerial (Certificate[] certs, Name issuerName, BigInteger serialNumber)
	{
		if (certs == null)
		{
			return null;
		}
		Vector vector = new Vector ();
		AsnInteger serialNum = new AsnInteger (serialNumber);
	
		for (int i = 0; i < certs.length; i++)
		{
			Certificate cert = certs[i];
			
			// The serial is compared first, and the issuer name is read only when the serial
			// matches.
			if (cert.getTBSCertificate().getValue (1 /* serialNumber */).equals (serialNum) &&
				 cert.getIssuerName().equals (issuerName))
			{
				vector.addElement (cert);
			}
		}
		if (vector.size() == 0)
		{
			return null;
		}
		Certificate[] result = new Certificate[vector.size()];
		vector.copyInto (result);
		
		return result;
	}
	
	
	/**
		Verifies if the given certificate matches the given certificate information.
		@param cert the certificate.
		@param name the name or <code>null</code>.
		@param serial the serial number or <code>null</code>.
		@param keyId the key identifier or <code>null</code>.
		@return <code>true</code> if the certificate matches the given name and serial
				number or given key identifier.
	*/
	
	public static final boolean certMatches (Certificate cert, Name name, AsnInteger serial, AsnOctetString keyId)
	{
		// A non-null name selects issuer-and-serial matching, and keyId is then ignored. Only a
		// null name falls back to the subject key identifier.
		if (name != null)
		{
			TBSCertificate tbsCert = cert.getTBSCertificate();
			// Index 3 of the TBSCertificate sequence is the issuer and index 1 is the serial
			// number.
			return tbsCert.getValue (3 /* issuer */).equals (name) &&
					 tbsCert.getValue (1 /* serialNumber */).equals (serial);
		}
		else
		{
			try
			{
				ExtensionFactory extFactory = new ExtensionFactory (cert.getExtensions());
				AsnOctetString certId = (AsnOctetString) extFactory.getExtension ("Subject Key Identifier");
				
				return (certId != null) && certId.equals (keyId);
			}
			catch (AsnException ex)
			{
				StaticLog.write (PKIXLogFacility.getFacility(), 3, ex);
				// An unreadable extension list counts as no match, not as an error.
				return false;
			}
		}
	}

}
