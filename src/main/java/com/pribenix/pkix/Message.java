/*
 * Models a PKI certificate-management message as a header held in a positional PKIHeader, a body
 * supplied by subclasses, raw protection bytes and an optional list of extra certificates.
 * getInstance picks a concrete subclass from the body's tag and copies in the four parts of a
 * decoded PKIMessage, and getMessage puts them back together. Signatures and password MACs are
 * computed over a ProtectedPart built from the current header and body, and the integrity methods
 * recompute over the same current state. Any header or body change made after signing therefore
 * makes verification fail. Static predicates sort body tags into transaction start, middle and
 * end, and into requests and responses, and a marker entry in the header's general info flags
 * internally generated messages.
 */
package com.pribenix.pkix;

import com.pribenix.asn.AsnBitString;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.pkix.cmp.Certificates;
import com.pribenix.pkix.cmp.GeneralInfo;
import com.pribenix.pkix.cmp.InfoTypeAndValue;
import com.pribenix.pkix.cmp.PKIBody;
import com.pribenix.pkix.cmp.PKIFreeText;
import com.pribenix.pkix.cmp.PKIHeader;
import com.pribenix.pkix.cmp.PKIMessage;
import com.pribenix.pkix.cmp.ProtectedPart;
import com.pribenix.pkix.crmf.ProtectionAlgorithmIdentifier;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.PKIXGeneralizedTime;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.security.PBMParameter;
import com.pribenix.security.PBMParameterSpec;
import com.pribenix.security.PBMacKeySpec;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.StaticLog;

import java.io.Serializable;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class Message implements Serializable, Cloneable
{
	/**
	 * Default sender and recipient set by the constructor, built once from the literal in the
	 * static block and shared by all instances.
	 */
	private static final GeneralName NULL_DN;
	static
	{
		String s = "directory:";
		NULL_DN = new GeneralName(s);
	}

	/**
	 * Return codes of getIntegrityType.
	 */
	public static final int INTEGRITY_NONE = -1;
	public static final int INTEGRITY_MAC = 0;
	public static final int INTEGRITY_SIGNATURE = 1;

    /**
     * Header slots used by this class: 0 version, 1 sender, 2 recipient, 3 time, 4 protection
     * algorithm, 5 sender key id, 6 recipient key id, 7 transaction id, 8 sender nonce, 9
     * recipient nonce, 10 free text, 11 general info. Field initializers run before the
     * constructor body, so the constructor's setters find it non-null.
     */
    protected PKIHeader header = new PKIHeader();
    /**
     * Raw signature or MAC bytes; null means the message carries no protection.
     */
    protected byte[] protection;
    /**
     * Extra certificates sent with the message; stays null until addCertificate or setCertificates
     * supplies a list.
     */
    protected Certificates certificates;

	/**
	 * Info type of the general-info entry that marks a message as internally generated, looked up
	 * by name in the identifier map.
	 */
	private static final AsnObjectId INTERNAL = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes","Internally Generated");

    /**
     * Fills every mandatory header slot: version 2, the current time, NULL_DN for both parties and
     * a random 16-byte sender nonce. No transaction id is set here; callers add one with
     * setTransactionIdentifier or by copying a request's through setHeader(Message).
     */
    public Message()
    {
        super();
		setVersion(2);
		setTime(new PKIXGeneralizedTime());
		setSender(NULL_DN);
		setRecipient(NULL_DN);
		setSenderNonce();
    }

    /**
     * Reads the body at index 1 of the PKIMessage and compares its tag against the chain below,
     * where the first match decides the subclass. A tag outside the chain, such as tagKeyRecReq,
     * leaves result null and ends in IllegalArgumentException.
     */
    public static Message getInstance(PKIMessage message)
    {
		Message result = null;

		PKIBody type = (PKIBody)message.getValue(1);
		AsnTag tag = type.getTag();
		if (tag.equals(PKIBody.tagInitReq))
        {
            result = new InitializationRequestMessage();
		}
		else if (tag.equals(PKIBody.tagInitResp))
        {
            result = new InitializationReplyMessage();
		}
		else if (tag.equals(PKIBody.tagCertReq))
        {
            result = new CertificationRequestMessage();
		}
		else if (tag.equals(PKIBody.tagCertResp))
        {
            result = new CertificationReplyMessage();
		}
		else if (tag.equals(PKIBody.tagKeyUpdReq))
        {
            result = new KeyUpdateRequestMessage();
		}
		else if (tag.equals(PKIBody.tagKeyUpdResp))
        {
            result = new KeyUpdateReplyMessage();
		}
		else if (tag.equals(PKIBody.tagCrossCertReq))
        {
            result = new CrossCertificationRequestMessage();
		}
		else if (tag.equals(PKIBody.tagCrossCertResp))
        {
            result = new CrossCertificationReplyMessage();
		}
		else if (tag.equals(PKIBody.tagPKCS10Req))
		{
			result = new PKCS10RequestMessage();
		}
		else if (tag.equals(PKIBody.tagCertConfirm))
		{
			result = new CertificateConfirmMessage();
		}
		else if (tag.equals(PKIBody.tagPKIConfirm))
		{
			result = new ConfirmMessage();
		}
		else if (tag.equals(PKIBody.tagInfoReq))
		{
			result = new GeneralRequestMessage();
		}
		else if (tag.equals(PKIBody.tagInfoResp))
		{
			result = new GeneralReplyMessage();
		}
		else if (tag.equals(PKIBody.tagRevReq))
		{
			result = new RevocationRequestMessage();
		}
		else if (tag.equals(PKIBody.tagRevResp))
		{
			result = new RevocationResponseMessage();
		}
		else if (tag.equals(PKIBody.tagNested))
		{
			result = new NestedMessage();
		}
		else if (tag.equals(PKIBody.tagError))
		{
			result = new ErrorMessage();
		}
		else if (tag.equals(PKIBody.tagCertConfirm))
		{
			result = new CertificateConfirmMessage();
		}
		else if (tag.equals(PKIBody.tagPollReq))
		{
			result = new PollRequestMessage();
		}
		else if (tag.equals(PKIBody.tagPollResp))
		{
			result = new PollResponseMessage();
		}
		else if (tag.equals(PKIBody.tagWAPServerCertReq))
		{
			result = new WAPServerRequestMessage();
		}
		else if (tag.equals(PKIBody.tagWTLSRegUserReq))
		{
			result = new WTLSRegUserRequestMessage();
		}
		else if (tag.equals(PKIBody.tagWAPServerCertResp))
		{
			result = new WAPServerReplyMessage();
		}
		else if (tag.equals(PKIBody.tagWAPClientCertReq))
		{
			result = new WAPClientRequestMessage();
		}
		else if (tag.equals(PKIBody.tagWAPClientCertResp))
		{
			result = new WAPClientReplyMessage();
		}
		else if (tag.equals(PKIBody.tagNoResp))
		{
			result = new NoResponseMessage();
		}
		else if (tag.equals(PKIBody.tagTransPollReq))
		{
			result = new TransportPollRequestMessage();
		}
		else if (tag.equals(PKIBody.tagTransPollRsp))
		{
			result = new TransportPollResponseMessage();
		}
		
		if (result == null)
        {
            throw new IllegalArgumentException(PKIXLogFacility.getString("Unsupported_PKIMessage"));
        }

		// The four parts are copied only after the subclass exists. A null header throws
		// NullPointerException in setHeader, and a null protection is ignored, so the new instance
		// keeps protection null.
		result.setHeader((PKIHeader)message.getValue(0));
		result.setBody(type);
		result.setProtection((AsnBitString)message.getValue(2));
		result.setCertificates((Certificates)message.getValue(3));

		return result;
    }

	/**
	 * True for body types that open a new transaction.
	 */
	public static boolean startsTransaction(Message message)
	{
        return startsTransaction(message.getType());
	}

	public static boolean startsTransaction(PKIMessage message)
	{
        return startsTransaction(((PKIBody)message.getValue(1)).getTag());
	}

	/**
	 * A tag may sit in several of these sets: tagCertConfirm is in both transaction and isRequest,
	 * for example, so callers should not treat the predicates as exclusive.
	 */
	private static final boolean startsTransaction(AsnTag type)
	{
        return (type.equals(PKIBody.tagInitReq)
			||  type.equals(PKIBody.tagCertReq)
			||  type.equals(PKIBody.tagKeyUpdReq)
			||  type.equals(PKIBody.tagCrossCertReq)
			||  type.equals(PKIBody.tagPKCS10Req)
			||  type.equals(PKIBody.tagKeyRecReq)
			||  type.equals(PKIBody.tagRevReq)
			||  type.equals(PKIBody.tagCAUpdAnn)
			||  type.equals(PKIBody.tagCertAnn)
			||  type.equals(PKIBody.tagRevAnn)
			||  type.equals(PKIBody.tagCRLAnn)
			||  type.equals(PKIBody.tagNested)
			||  type.equals(PKIBody.tagInfoReq)
			||  type.equals(PKIBody.tagWAPServerCertReq)
			||  type.equals(PKIBody.tagWAPClientCertReq)
			);
	}

	/**
	 * True for body types exchanged in the middle of a transaction, after it has started and
	 * before its final message.
	 */
	public static boolean transaction(Message message)
	{
        return transaction(message.getType());
	}

	public static boolean transaction(PKIMessage message)
	{
        return transaction(((PKIBody)message.getValue(1)).getTag());
	}

	private static final boolean transaction(AsnTag type)
	{
        return (type.equals(PKIBody.tagInitResp)
			||  type.equals(PKIBody.tagCertResp)
			||  type.equals(PKIBody.tagKeyUpdResp)
			||  type.equals(PKIBody.tagCrossCertResp)
			||  type.equals(PKIBody.tagPOPReq)
			||  type.equals(PKIBody.tagPOPResp)
			||  type.equals(PKIBody.tagPollReq)
			||  type.equals(PKIBody.tagPollResp)
			||  type.equals(PKIBody.tagTransPollReq)
			||  type.equals(PKIBody.tagTransPollRsp)
			||  type.equals(PKIBody.tagCertConfirm)
			);
	}

	public static boolean endsTransaction(Message message)
	{
        return endsTransaction(message.getType());
	}

	public static boolean endsTransaction(PKIMessage message)
	{
        return endsTransaction(((PKIBody)message.getValue(1)).getTag());
	}

	/**
	 * True for body types that close a transaction.
	 */
	private static final boolean endsTransaction(AsnTag type)
	{
        return (type.equals(PKIBody.tagPKIConfirm)
			||  type.equals(PKIBody.tagKeyRecResp)
			||  type.equals(PKIBody.tagRevResp)
			||  type.equals(PKIBody.tagInfoResp)
			||  type.equals(PKIBody.tagNoResp)
			||  type.equals(PKIBody.tagWAPServerCertResp)
			||  type.equals(PKIBody.tagWAPClientCertResp)
			);
	}

	public static final boolean isRequest(PKIMessage message)
	{
        return isRequest(((PKIBody)message.getValue(1)).getTag());
	}

	public static final boolean isRequest(Message message)
	{
        return isRequest(message.getType());
	}

	/**
	 * Broader than startsTransaction: tagPOPResp, tagCertConfirm and tagPollReq count as requests
	 * here but do not open a transaction.
	 */
	private static final boolean isRequest(AsnTag type)
	{
        return (type.equals(PKIBody.tagInitReq)
			||  type.equals(PKIBody.tagCertReq)
			||  type.equals(PKIBody.tagKeyUpdReq)
			||  type.equals(PKIBody.tagCrossCertReq)
			||  type.equals(PKIBody.tagPKCS10Req)
			||  type.equals(PKIBody.tagKeyRecReq)
			||  type.equals(PKIBody.tagRevReq)
			||  type.equals(PKIBody.tagPOPResp)
			||  type.equals(PKIBody.tagCertConfirm)
			||  type.equals(PKIBody.tagPollReq)
			||  type.equals(PKIBody.tagCAUpdAnn)
			||  type.equals(PKIBody.tagCertAnn)
			||  type.equals(PKIBody.tagRevAnn)
			||  type.equals(PKIBody.tagCRLAnn)
			||  type.equals(PKIBody.tagNested)
			||  type.equals(PKIBody.tagInfoReq)
			);
	}

	public static final boolean isResponse(PKIMessage message)
	{
        return isResponse(((PKIBody)message.getValue(1)).getTag());
	}

	public static final boolean isResponse(Message message)
	{
        return isResponse(message.getType());
	}

    /**
     * tagPOPReq counts as a response because it is sent back to a requester, while tagPollResp
     * appears here and in transaction.
     */
    private static final boolean isResponse(AsnTag type)
    {
        return ((type.equals(PKIBody.tagInitResp)
            ||  type.equals(PKIBody.tagCertResp)
            ||  type.equals(PKIBody.tagKeyUpdResp)
            ||  type.equals(PKIBody.tagCrossCertResp)
            ||  type.equals(PKIBody.tagKeyRecResp)
            ||  type.equals(PKIBody.tagRevResp)
			||  type.equals(PKIBody.tagPOPReq)
			||  type.equals(PKIBody.tagPollResp)
			||  type.equals(PKIBody.tagNoResp)
			||  type.equals(PKIBody.tagInfoResp)
            ));
    }

    /**
     * Turns this message into a reply to request. It copies the version, swaps sender and
     * recipient, keeps the request's transaction id when it has one, and puts the request's sender
     * nonce in the recipient nonce slot. For example, a request from A to B with sender nonce N
     * yields a header from B to A whose recipient nonce is N.
     */
    public void setHeader(Message request)
    {
		setVersion(request.getVersion());
		setSender(request.getRecipient());
		setRecipient(request.getSender());
		if (request.getTransactionIdentifier() != null)
		{
			setTransactionIdentifier(request.getTransactionIdentifier());
		}
		// The request's recipient nonce is reused as this sender nonce only when the request has
		// one and its version is below 2; in every other case a fresh random nonce is drawn.
		if (request.getRecipientNonce() != null && request.getVersion() < 2)
		{
			setSenderNonce(request.getRecipientNonce());
		}
		else
		{
			setSenderNonce();
		}
		setRecipientNonce(request.getSenderNonce());
    }

    /**
     * Decodes through getInstance first, so a request with an unsupported body tag throws
     * IllegalArgumentException.
     */
    public void setHeader(PKIMessage request)
    {
        setHeader(getInstance(request));
    }

    /**
     * Builds a new PKIMessage from the current fields on each call, wrapping the protection bytes
     * in a new bit string or passing null when there are none.
     */
    public PKIMessage getMessage()
    {
        return new PKIMessage(header, getBody(), protection != null ? new AsnBitString(protection) : null, certificates);
    }

    public PKIHeader getHeader()
    {
        return header;
    }

    public void setHeader(PKIHeader header)
    {
        if (header == null)
        {
            throw new NullPointerException(PKIXLogFacility.getString("Header_Null"));
        }

        this.header = header;
    }

	/**
	 * A null value is ignored and leaves any earlier protection in place; otherwise only the raw
	 * bytes are kept.
	 */
	public void setProtection(AsnBitString value)
	{
		if (value == null) return;

		protection = value.getRawValue();
	}

	/**
	 * Returns a new wrapper around the stored bytes on each call, or null when unprotected.
	 */
	public AsnBitString getProtection()
	{
		if (protection == null) return null;
		return new AsnBitString(protection);
	}

	public void setCertificates(Certificates certificates)
	{
		this.certificates = certificates;
	}

	public Certificates getCertificates()
	{
		return certificates;
	}

    /**
     * Rejects anything below 1; the constructor starts every message at 2.
     */
    public void setVersion(int version)
    {
		if (version < 1)
		{
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Version"));
		}
		header.setValue(0,new AsnInteger(version));
    }

    public int getVersion()
    {
		return ((AsnInteger)header.getValue(0)).getInt();
    }

    /**
     * A sender with no chosen alternative is rejected, and a null sender throws
     * NullPointerException at getChoice.
     */
    public void setSender(GeneralName sender)
	{
		if (sender.getChoice() == null)
		{
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Sender"));
		}
		header.setValue(1, sender);
	}

    public GeneralName getSender()
	{
		return (GeneralName)header.getValue(1);
	}

    /**
     * Same rules as setSender, applied to slot 2.
     */
    public void setRecipient(GeneralName recipient)
	{
		if (recipient.getChoice() == null)
		{
            throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Recipient"));
		}
		header.setValue(2,recipient);
	}

    public GeneralName getRecipient()
	{
		return (GeneralName)header.getValue(2);
	}

    /**
     * The time is mandatory, so null is rejected rather than clearing slot 3.
     */
    public void setTime(PKIXGeneralizedTime time)
    {
		if (time == null)
		{
			throw new NullPointerException(PKIXLogFacility.getString("Time_Null"));
		}
		header.setValue(3, time);
    }

    public PKIXGeneralizedTime getTime()
    {
		return (PKIXGeneralizedTime)header.getValue(3);
    }

    /**
     * Passing null clears slot 5. The same null-clears pattern holds for the key id, transaction
     * id and nonce setters below.
     */
    public void setSenderKeyIdentifier(byte[] keyid)
    {
		if (keyid != null)
        {
            header.setValue(5, new AsnOctetString(keyid));
        }
        else
        {
            header.setValue(5, null);
        }
    }

    /**
     * Returns null when slot 5 is empty.
     */
    public byte[] getSenderKeyIdentifier()
    {
        AsnOctetString keyid = (AsnOctetString)header.getValue(5);
		if (keyid != null)
        {
            return keyid.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores or clears slot 6.
     */
    public void setRecipientKeyIdentifier(byte[] keyid)
    {
		if (keyid != null)
        {
            header.setValue(6, new AsnOctetString(keyid));
        }
        else
        {
            header.setValue(6, null);
        }
    }

    public byte[] getRecipientKeyIdentifier()
    {
        AsnOctetString keyid = (AsnOctetString)header.getValue(6);
		if (keyid != null)
        {
            return keyid.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores or clears slot 7; setHeader(Message) copies the request's value through here.
     */
    public void setTransactionIdentifier(byte[] transactionid)
    {
		if (transactionid != null)
        {
            header.setValue(7, new AsnOctetString(transactionid));
        }
        else
        {
            header.setValue(7, null);
        }
    }

	/**
	 * Draws 16 random bytes for a new transaction id. It locks the instance returned by
	 * RandomManager so that callers sharing that instance take their draws one at a time.
	 */
	public void setTransactionIdentifier()
	{
		SecureRandom random = RandomManager.getInstance().getRandomInstance();
		byte[] bytes = new byte[16];

		synchronized (random)
		{
			random.nextBytes(bytes);
		}

		setTransactionIdentifier(bytes);
	}

    public byte[] getTransactionIdentifier()
    {
        AsnOctetString transactionid = (AsnOctetString)header.getValue(7);
		if (transactionid != null)
        {
            return transactionid.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores or clears slot 8; signing does not touch this slot.
     */
    public void setSenderNonce(byte[] nonce)
    {
		if (nonce != null)
        {
            header.setValue(8,new AsnOctetString(nonce));
        }
        else
        {
            header.setValue(8,null);
        }
    }

	/**
	 * Same 16-byte random draw as setTransactionIdentifier, stored as the sender nonce; the
	 * constructor and setHeader(Message) call it.
	 */
	public void setSenderNonce()
	{
		SecureRandom random = RandomManager.getInstance().getRandomInstance();
		byte[] bytes = new byte[16];

		synchronized (random)
		{
			random.nextBytes(bytes);
		}

		setSenderNonce(bytes);
	}

    public byte[] getSenderNonce()
    {
        AsnOctetString nonce = (AsnOctetString)header.getValue(8);
		if (nonce != null)
        {
            return nonce.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores or clears slot 9, which setHeader(Message) fills from the request's sender nonce.
     */
    public void setRecipientNonce(byte[] nonce)
    {
		if (nonce != null)
        {
            header.setValue(9,new AsnOctetString(nonce));
        }
        else
        {
            header.setValue(9,null);
        }
    }

    public byte[] getRecipientNonce()
    {
        AsnOctetString nonce = (AsnOctetString)header.getValue(9);
		if (nonce != null)
        {
            return nonce.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates the free-text list in slot 10 on first use and appends the text at index size(), so
     * texts keep the order they were added.
     */
    public void addFreeText(String text)
    {
		PKIFreeText tmp = (PKIFreeText)header.getValue(10);
		if (tmp == null)
		{
			tmp = new PKIFreeText();
			header.setValue(10,tmp);
		}
		tmp.setValue(tmp.size(), new AsnUTF8String(text));
    }

    /**
     * Returns 0 when slot 10 is empty, so loops over getFreeText never run on a missing list.
     */
    public int getNumberFreeText()
    {
		PKIFreeText tmp = (PKIFreeText)header.getValue(10);
        if (tmp == null)
        {
            return 0;
        }
        return tmp.size();
    }

    /**
     * Throws MessageException when no free text exists; bounds handling for idx is left to
     * PKIFreeText.
     */
    public String getFreeText(int idx) throws MessageException
    {
		PKIFreeText tmp = (PKIFreeText)header.getValue(10);
		if (tmp == null)
		{
			throw new MessageException(PKIXLogFacility.getString("Missing_FreeText"));
		}
		return ((AsnUTF8String)tmp.getValue(idx)).getValue();
    }

    /**
     * Creates the general-info list in slot 11 on first use and appends without checking for an
     * existing entry of the same type.
     */
    public void addGeneralInfo(InfoTypeAndValue infotypeandvalue)
    {
		GeneralInfo tmp = (GeneralInfo)header.getValue(11);
		if (tmp == null)
		{
			tmp = new GeneralInfo();
			header.setValue(11,tmp);
		}
		tmp.addValue(infotypeandvalue);
    }

    /**
     * Returns 0 when slot 11 is empty.
     */
    public int getNumberGeneralInfo()
    {
		GeneralInfo tmp = (GeneralInfo)header.getValue(11);
        if (tmp == null)
        {
            return 0;
        }
        return tmp.size();
    }

    /**
     * Unlike the lookup by id, a missing list here throws MessageException instead of returning
     * null.
     */
    public InfoTypeAndValue getGeneralInfo(int idx) throws MessageException
    {
		GeneralInfo tmp = (GeneralInfo)header.getValue(11);
		if (tmp != null)
		{
			return(InfoTypeAndValue)tmp.getValue(idx);
		}

		throw new MessageException(PKIXLogFacility.getString("GeneralInfo_Missing"));
    }

	/**
	 * Returns the first entry whose info type equals id, or null when there is no match or no
	 * list.
	 */
	public InfoTypeAndValue getGeneralInfo(AsnObjectId id)
	{
		return getEntry((GeneralInfo)header.getValue(11), id);
	}

	/**
	 * Linear scan in list order, so with duplicate types only the earliest entry is found.
	 */
	private static final InfoTypeAndValue getEntry(GeneralInfo generalinfo,AsnObjectId id)
	{
		if (generalinfo == null) return null;

		for (int i = 0; i < generalinfo.size(); i++)
		{
			InfoTypeAndValue tmp = (InfoTypeAndValue)generalinfo.getValue(i);
			if (tmp.getInfoType().equals(id)) return tmp;
		}

		return null;
	}

	/**
	 * Creates the certificate list on first use and appends at the end.
	 */
	public void addCertificate(Certificate certificate)
	{
		if (certificates == null)
		{
			certificates = new Certificates();
		}
		certificates.setValue(certificates.size(),certificate);
	}

	/**
	 * Returns 0 when no certificate list exists.
	 */
	public int getNumberCertificates()
	{
		if (certificates == null)
		{
			return 0;
		}
		return certificates.size();
	}

	/**
	 * Throws MessageException when no list exists; index bounds are left to Certificates.
	 */
	public Certificate getCertificate(int index) throws MessageException
	{
		if (certificates == null)
		{
			throw new MessageException(PKIXLogFacility.getString("Missing_Certificates"));
		}
		return(Certificate)certificates.getValue(index);
	}

	/**
	 * Return the kind of protection used on this Message
	 * @return		INTEGRITY_NONE, INTEGRITY_MAC, INTEGRITY_SIGNATURE
	 */
	public int getIntegrityType()
	{
		// The result depends only on slot 4, not on whether protection bytes exist.
		ProtectionAlgorithmIdentifier alg = (ProtectionAlgorithmIdentifier)header.getValue(4);

		if (alg == null) return INTEGRITY_NONE;

		if (alg.isMacAlg()) return INTEGRITY_MAC;
		return INTEGRITY_SIGNATURE;
	}

	/**
	 * Maps algid to an algorithm name through the SignatureAlgorithms table and initializes the
	 * Signature with the private key and the random source. MessageException passes through
	 * unchanged; any other failure is logged and rewrapped.
	 */
	public void sign(String algid, AlgorithmParameters params, PrivateKey signingKey)
		throws MessageException
	{
		try
		{

			SecureRandom random = RandomManager.getInstance().getRandomInstance();
			Signature sig = SecurityUtils.getSignature(AsnIdentifierMap.getName("SignatureAlgorithms",algid));
			sig.initSign(signingKey,random);

			sign(sig,params);
		}
		catch (MessageException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * sig must already be initialized for signing. The header's algorithm identifier is built from
	 * sig's own algorithm name plus params.
	 */
	public void sign(Signature sig, AlgorithmParameters params) throws MessageException
	{
		sign(sig, new ProtectionAlgorithmIdentifier(sig.getAlgorithm(), params));
	}

	/**
	 * Creates a signature of this object and sets the protection info
	 * in the header
	 */
	public void sign(Signature sig, ProtectionAlgorithmIdentifier protectionAlg) throws MessageException
	{
		// The algorithm goes into slot 4 before encoding, so the identifier is covered by the
		// signature. If signing fails afterwards, slot 4 holds the new algorithm while protection
		// keeps its previous value.
		header.setValue(4, protectionAlg);

		try
		{
			ProtectedPart part = new ProtectedPart(header, getBody());
			// Every sign and integrity path encodes the ProtectedPart with this same call, so
			// signer and verifier process identical bytes.
			byte[] encoding = part.encode(2);
			sig.update(encoding, 0, encoding.length);
			protection = sig.sign();
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Needs both the protection bytes and the algorithm in slot 4. It builds a Signature from that
	 * algorithm name and verifies with key, returning false on a mismatch and throwing
	 * MessageException for missing parts or setup errors.
	 */
	public boolean integrity(PublicKey key) throws MessageException
	{
		if (protection == null)
		{
			throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
		}

		ProtectionAlgorithmIdentifier alg = (ProtectionAlgorithmIdentifier)header.getValue(4);
		if (alg == null)
		{
			throw new MessageException(PKIXLogFacility.getString("ProtectionAlgorithm_Missing"));
		}

		try
		{
			Signature sig = SecurityUtils.getSignature(alg.getAlgorithm());
			sig.initVerify(key);
			return integrity(sig);
		}
		catch (MessageException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException (e.toString());
		}
	}


	/**
	 * sig must already be initialized for verification; slot 4 is not consulted, so the caller
	 * decides the algorithm.
	 */
	public boolean integrity(Signature sig) throws MessageException
	{
		if (protection == null)
		{
			throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
		}

		try
		{
			ProtectedPart part = new ProtectedPart(header, getBody());
			byte[] encoding = part.encode(2);
			sig.update(encoding, 0, encoding.length);
			return sig.verify(protection);
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * Creates a password mac of this object and sets the protection info
	 * in the header
	 */
	public void sign(byte[] password, String digestAlg, String macAlg) throws MessageException
	{
		// Draws a 32-byte random salt and uses 1024 iterations; the values are recorded in the
		// header, so a verifier reads them from there.
		SecureRandom random = RandomManager.getInstance().getRandomInstance();
		byte[] salt = new byte[32];

		synchronized(random)
		{
			random.nextBytes(salt);
		}

		sign(password,salt,1024,digestAlg,macAlg);
	}

	/**
	 * Creates a password mac of this object and sets the protection info
	 * in the header
	 */
	public void sign(byte[] password, byte[] salt, int iterations, String digestAlg, String macAlg)
		throws MessageException
	{
		// A null or empty password is rejected before any header change. Null digest and MAC names
		// default to SHA1 and HmacSHA1.
		if (password == null || password.length == 0)
			throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_Password"));

		// The outer algorithm is fixed to this name, while macAlg is only the inner MAC carried
		// inside the parameters; the two variables differ only in case.
		String macalg = "PKIXPasswordMac";
		if (macAlg == null) macAlg = "HmacSHA1";
		if (digestAlg == null) digestAlg = "SHA1";

		try
		{
			AlgorithmParameters params = SecurityUtils.getAlgorithmParameters(macalg);
			params.init(new PBMParameterSpec(salt, digestAlg, iterations, macAlg));
			// Slot 4 is set before the ProtectedPart is built, so the salt, digest, iteration
			// count and inner MAC are covered by the MAC.
			header.setValue(4, new ProtectionAlgorithmIdentifier(macalg, params));
			ProtectedPart part = new ProtectedPart(header, getBody());
			Mac mac = SecurityUtils.getMac(macalg);
			// The password bytes become the key, and the parameter spec read back from params
			// gives the Mac the same salt and counts that were written into the header.
			mac.init(new SecretKeySpec(password, macalg), params.getParameterSpec(PBMParameterSpec.class));
			protection = mac.doFinal(part.encode(2));
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}


	/**
	 * Creates a password mac of this object and sets the protection info
	 * in the header
	 */
	public void sign(byte[] password, PBMacKeySpec spec) throws MessageException
	{
		// Same flow as the salt-based overload, but the parameters come from spec's PBMParameter,
		// and spec itself is passed to Mac.init.
		if (spec == null) throw new IllegalArgumentException(PKIXLogFacility.getString("Invalid_MacKeySpec"));

		String macalg = "PKIXPasswordMac";

		try
		{
			AlgorithmParameters params = SecurityUtils.getAlgorithmParameters(macalg);
			params.init(new PBMParameterSpec(spec.getPBMParameter().getSalt(), spec.getPBMParameter().getDigestAlg(), spec.getPBMParameter().getIterationCount(), spec.getPBMParameter().getMacAlg()));
			header.setValue(4, new ProtectionAlgorithmIdentifier(macalg, params));
			ProtectedPart part = new ProtectedPart(header, getBody());
			Mac mac = SecurityUtils.getMac(macalg);
			mac.init(new SecretKeySpec(password, macalg), spec);
			protection = mac.doFinal(part.encode(2));
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}



    /**
     * Accepts only a slot-4 algorithm whose identifier equals the literal below. The caller's spec
     * is used only when its PBMParameter equals the one in the header; otherwise a new
     * PBMacKeySpec is built from the password and the header's parameters, so a stale spec cannot
     * change the result.
     */
    public boolean integrity(byte[] password, PBMacKeySpec spec) throws MessageException
	{
		if (protection == null)
		{
			throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
		}

		ProtectionAlgorithmIdentifier alg = (ProtectionAlgorithmIdentifier)header.getValue(4);
		if (alg == null)
		{
			throw new MessageException(PKIXLogFacility.getString("ProtectionAlgorithm_Missing"));
		}

		try
		{
			if (alg.getObjectIdentifier().equals("1.2.840.113533.7.66.13"))
			{
				PBMParameter pbmparams = (PBMParameter)alg.getValue(1);
				ProtectedPart part = new ProtectedPart(header, getBody());
				Mac mac = SecurityUtils.getMac(alg.getAlgorithm());
				if (spec == null || !spec.getPBMParameter().equals(pbmparams))
				{
					spec = new PBMacKeySpec(password,pbmparams);
				}
				mac.init(new SecretKeySpec(password, alg.getAlgorithm()), spec);
				byte[] newmac = mac.doFinal(part.encode(2));
				// Returns true only when the recomputed MAC matches the stored bytes; a wrong
				// password gives false, not an exception.
				return ArrayUtils.areEqual(protection,newmac);
			}
			else
			{
				// The MessageException thrown here is caught by the catch below and rewrapped, so
				// callers receive a MessageException whose text is this exception's toString.
				String id = alg.getAlgorithm();
				if (id == null) id = alg.getObjectIdentifier();
				throw new MessageException(PKIXLogFacility.getString("Unexpected_ProtectionAlgorithm",new Object[] { id }));
			}
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * When the identifier matches, the header's PBMParameter is encoded and fed through
	 * AlgorithmParameters to get a PBMParameterSpec. For any other identifier spec stays null, and
	 * the Mac is initialized with no parameters under the header's algorithm name.
	 */
	public boolean integrity(byte[] password) throws MessageException
	{
		if (protection == null)
		{
			throw new MessageException(PKIXLogFacility.getString("Protection_Missing"));
		}

		ProtectionAlgorithmIdentifier alg = (ProtectionAlgorithmIdentifier)header.getValue(4);
		if (alg == null)
		{
			throw new MessageException(PKIXLogFacility.getString("ProtectionAlgorithm_Missing"));
		}

		try
		{
			AlgorithmParameterSpec spec = null;
			if (alg.getObjectIdentifier().equals("1.2.840.113533.7.66.13"))
			{
				PBMParameter pbmparams = (PBMParameter)alg.getValue(1);
				AlgorithmParameters params = SecurityUtils.getAlgorithmParameters(alg.getAlgorithm());
				params.init(pbmparams.encode(2));
				spec = params.getParameterSpec(PBMParameterSpec.class);
			}
			ProtectedPart part = new ProtectedPart(header, getBody());
			Mac mac = SecurityUtils.getMac(alg.getAlgorithm());
			mac.init(new SecretKeySpec(password, alg.getAlgorithm()), spec);
			byte[] newmac = mac.doFinal(part.encode(2));
			return ArrayUtils.areEqual(protection,newmac);
		}
		catch (Exception e)
		{
			StaticLog.write(PKIXLogFacility.getFacility(), 2, e);
			throw new MessageException(e.toString());
		}
	}

	/**
	 * True when the general info holds an entry with the INTERNAL type, whatever its value.
	 */
	public boolean wasGeneratedInternally()
	{
		return(getGeneralInfo(INTERNAL) != null);
	}

	/**
	 * Adds the marker only if absent, so repeated calls leave a single entry.
	 */
	public void setGeneratedInternally()
	{
		if ( getGeneralInfo(INTERNAL) == null )
		{
			addGeneralInfo(new InfoTypeAndValue(INTERNAL, null));
		}
	}

	/**
	 * Static form for a raw PKIMessage that edits its header in place, creating slot 11 if needed,
	 * with the same at-most-one-marker rule.
	 */
	public static void setGeneratedInternally(PKIMessage message)
	{
		PKIHeader header = (PKIHeader)message.getValue(0);
		GeneralInfo generalinfo = (GeneralInfo)header.getValue(11);
		if (generalinfo == null)
		{
			header.setValue(11,generalinfo = new GeneralInfo());
		}

		if ( getEntry(generalinfo,INTERNAL) == null )
		{
			generalinfo.addValue(new InfoTypeAndValue(INTERNAL, null));
		}
	}


	/**
	 * Removes every INTERNAL entry from the header in place. After a deletion, i-- makes the loop
	 * check the element that moved into the freed index. For example, in [A, INTERNAL, INTERNAL,
	 * B] the entries at 1 and then the new 1 are removed, leaving [A, B].
	 */
	public static void ensureNotInternal(PKIMessage message)
	{
		PKIHeader header = (PKIHeader)message.getValue(0);
		GeneralInfo generalinfo = (GeneralInfo)header.getValue(11);
		if (generalinfo == null)
		{
			return;
		}

		if (generalinfo.size() == 0)
		{
			return;
		}

		for (int i = 0; i < generalinfo.size(); i++)
		{
			InfoTypeAndValue infotypeandvalue = (InfoTypeAndValue)generalinfo.getValue(i);
			if (infotypeandvalue.getInfoType().equals(INTERNAL))
			{
				generalinfo.deleteValue(i--);
			}
		}
	}

	/**
	 * Prints the header, then the body on the next line; a subclass returning a null body would
	 * throw here.
	 */
	public String toString()
	{
        return new StringBuffer().append(header.toString()).append("\n").append(getBody().toString()).toString();
	}

	/**
	 * Subclasses report their body tag and own the body; getInstance calls setBody with the
	 * decoded body.
	 */
	public abstract AsnTag getType();
	public abstract PKIBody getBody();
	public abstract void setBody(PKIBody body);

	/**
	 * Copies by round-tripping through getMessage, PKIMessage.clone and getInstance, so the copy's
	 * class comes from the body tag and unsupported tags throw IllegalArgumentException.
	 */
	public Object clone()
	{
		return getInstance((PKIMessage)getMessage().clone());
	}
}
