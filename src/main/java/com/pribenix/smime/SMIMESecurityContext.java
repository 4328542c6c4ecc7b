package com.pribenix.smime;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnSetOfAny;
import com.pribenix.asn.AsnString;
import com.pribenix.cms.SignerIdentifier;
import com.pribenix.pkix.CertUtils;
import com.pribenix.pkix.pkix1explicit.Attribute;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.pkix.pkix1implicit.GeneralName;
import com.pribenix.pkix.pkix1implicit.GeneralNames;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Creator;
import com.pribenix.utils.CreatorException;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.ParseException;
import com.pribenix.utils.Regexp;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Contiene i certificati CA ed i certificati dei dichiarati destinatari.
 *
 */
public class SMIMESecurityContext
{
    /**
     * The sender's capability list, in preference order. The get...Alg methods return the first
     * entry of a type, so position decides which algorithm is chosen.
     */
    private SMIMECapabilities capabilities;
    private Certificate       encryptKeyCert;
    /**
     * CA certificates keyed by subject Name. A second CA with an equal subject replaces the first
     * one.
     */
    private Hashtable         caCerts;
    /**
     * Recipient certificates keyed by lower-cased email address. Each value is a Certificate[]
     * that only grows.
     */
    private Hashtable         recCerts;
    /**
     * Sender entries keyed by lower-cased email address. Each value is an Object[][] whose rows
     * are { PrivateKey, Certificate }.
     */
    private Hashtable         sndCerts;
    /**
     * Capabilities declared by each recipient, keyed by lower-cased address.
     */
    private Hashtable         recCaps;
    private Hashtable         signedAttrs;
    private Hashtable         unsignedAttrs;

    /**
     * Filled from the configuration file in the static block. It stays null if the file is
     * missing, or if loading fails before it is assigned.
     */
    private static       SMIMECapabilities defCapabilities;
    /**
     * Algorithms that are always advertised as common, whatever the sender and recipients declare.
     */
    private static final SMIMECapabilities minCapabilities;

    /**
     * System property that can point to a different capability configuration resource.
     */
    private static final String PROP_LOC  = "pribenix.smime.capability.config";
    private static final String PROPERTIES = "com/pribenix/config/smime/capability.cfg";
    /**
     * Configuration keys are numbered from 1, as in smimecapability.1, smimecapability.2, and so
     * on.
     */
    private static final String CAPABILITY_NAME = "smimecapability.";
    private static       Parameters params;


    static
    {
        // Capabilities obbligatorie
        minCapabilities = new SMIMECapabilities();
        minCapabilities.addValue(new SMIMECapability("SHA1", null));
        minCapabilities.addValue(new SMIMECapability("MD5", null));
        minCapabilities.addValue(new SMIMECapability("SHA1withRSA", null));
        minCapabilities.addValue(new SMIMECapability("MD5withRSA", null));
        minCapabilities.addValue(new SMIMECapability("DESede", null));
        minCapabilities.addValue(new SMIMECapability("AES-128", null));
        minCapabilities.addValue(new SMIMECapability("AES-192", null));
        minCapabilities.addValue(new SMIMECapability("AES-256", null));
        minCapabilities.addValue(new SMIMECapability("RSA", null));

        String propFile = PROPERTIES;
        try
        {
            // A SecurityException here only falls back to the built-in resource path.
            propFile = SystemAccess.getSystemAccess().getProperty(PROP_LOC, PROPERTIES);
        }
        catch (SecurityException e)
        {
            StaticLog.write(SMIMELogFacility.getFacility(), 5, e);
        }

        String arg = null;
        try
        {
            InputStream config = ApplicationUtils.getResource(propFile);
            if (config == null)
            {
                StaticLog.write(SMIMELogFacility.getFacility(), 3, "SMIME_PropsNotFound", new Object[] { propFile });
            }
            else
            {
                params = new Parameters();
                params.load(config);
                config.close();

                // recupero i dati
                defCapabilities = new SMIMECapabilities();
                // The loop runs once per property in the file, reading keys 1 to params.size().
                // Keys are read by number, so any other property in the file pushes the count past
                // the last numbered key.
                for(int i = 0; i < params.size(); i++)
                {
                    arg = CAPABILITY_NAME + Integer.toString(i + 1);
                    // Value format is "name[, class[, int, int...]]". For example, "AES-128,
                    // SomeClass, 128" builds SomeClass with a single Integer 128 argument.
                    String[] subargs = StringUtils.split(params.getProperty(arg), ",");
                    Object test = null;

                    switch(subargs.length)
                    {

                        // A name alone gives a capability with a null parameter object.
                        case 1: // Nessun argomento del costruttore
                        {
                            break;
                        }

                        case 0: // Errore nei parametri delle capabilities
						{
							StaticLog.write(SMIMELogFacility.getFacility(), 2, "SMIME_ArgsNotFound", new Object[] { arg });
							// An empty value is logged and skipped. Only this case continues to
							// the next key.
							continue;
						}

                        case 2: // Oggetto AsnObject creato senza argomenti
                        {
                            test = Creator.create(subargs[1].trim(), null);
                            break;
                        }

                        // Three or more fields: every field after the class name must parse as an
                        // Integer. A NumberFormatException ends up in the Throwable handler and
                        // stops loading the remaining keys.
                        default: // Parametri di costruttori sono numeri
                        {
                            Integer[] oc = new Integer[subargs.length - 2];
                            for(int j = 2; j < subargs.length; j++)
                            {
                                oc[j - 2] = new Integer(subargs[j].trim());
                            }
                            test = Creator.create(subargs[1].trim(), (Object[]) oc);
                        }
                    }


                    // A created object that is not an AsnObject is logged and left out. A null
                    // object is still added, as a capability without parameters.
                    if (test != null && (! (test instanceof AsnObject)))
                    {
                        StaticLog.write(SMIMELogFacility.getFacility(),
                                        2,
                                        "SMIME_ArgsNotAsnObject",
                                        new Object[] { arg, test.getClass().getName() });
                    }
                    else
					{
                        defCapabilities.addValue(new SMIMECapability(subargs[0], (AsnObject)test));
					}
                }
            }
        }
        catch(CreatorException e)
        {
            // A creation failure stops the loop. Capabilities added before it stay in
            // defCapabilities.
            StaticLog.write(SMIMELogFacility.getFacility(), 2, "SMIME_ErrCreateProp", new Object[] { propFile, arg });
            StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
        }
        catch(Throwable e)
        {
            StaticLog.write(SMIMELogFacility.getFacility(), 2, "SMIME_ErrLoadProps", new Object[] { propFile });
            StaticLog.write(SMIMELogFacility.getFacility(), 2, e);
        }
    }


    /**
     * Imposta le capability di default
     *
     * @param capabilities capability di default
     */
    public static void setDefaultCapabilities(SMIMECapabilities capabilities)
    {
        // A copy is stored, so later changes to the argument do not affect the default. Contexts
        // built earlier keep the capabilities they already had.
        defCapabilities = (SMIMECapabilities)capabilities.clone();
    }

    /**
     * Costruttore.
     */
    public SMIMESecurityContext()
    {
        // This is the same object as the static default, not a copy. insertCapability,
        // appendCapability and removeCapability therefore change the default seen by other
        // contexts, until setSenderCapabilities installs a private copy.
        capabilities  = defCapabilities;
        encryptKeyCert = null;
        caCerts       = new Hashtable();
        recCerts      = new Hashtable();
        sndCerts      = new Hashtable();
        recCaps       = new Hashtable();
        signedAttrs   = new Hashtable();
        unsignedAttrs = new Hashtable();
    }

    /**
     * Imposta le capabilities.
     *
     * @param capabilities capability del mittente
     */
    public void setSenderCapabilities(SMIMECapabilities capabilities)
    {
        this.capabilities = (SMIMECapabilities)capabilities.clone();
    }

    /**
     * Aggiunge una chiave privata con il relativo certificato per firmare in nome del mittente.
     *
     * @param privateKey chiave privata associata al mittente
     * @param cert certificato associato al mittente
     */
    public void addSenderKeyAndCert(PrivateKey privateKey, Certificate cert)
    {
        // Addresses come from the subject email, or else from the rfc822 names in Subject
        // Alternative Name. A certificate with neither is rejected.
        String   addrs[] = getEmails(cert);

        if (addrs == null) throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_EMailMissing", new Object[] { cert }));

        for(int i = 0; i < addrs.length; i++)
        {
            // Keys are lower-cased so that lookups ignore case. Every getter lower-cases its
            // argument as well.
            String    addr   = addrs[i].toLowerCase();
            Object[][] entry = (Object[][])sndCerts.get(addr);
            if (entry == null)
            {
                entry = new Object[][] { { privateKey, cert } };
            }
            else
            {
                // Entries are appended in call order, and adding the same pair twice keeps both
                // copies. The same pair is stored under every address of the certificate.
                entry = (Object[][])ArrayUtils.expand(entry, entry.length + 1);
                entry[entry.length - 1] = new Object[] { privateKey, cert };
            }
            sndCerts.put(addr, entry);
        }
    }

    /**
     * Restiuisce l'insieme delle chiavi e certificati utilizzati per firmare.
     *
     * @param sender indirizzo del mittente
     * @return una matrice tale che ogni riga e' un vettore di due elementi Object[
     * private_key PrivateKey, certificate Certificate ].
     */
    public Object[][] getSenderKeysAndCerts(String sender)
    {
        // Returns null for an unknown sender. A null sender throws NullPointerException.
        return (Object[][])sndCerts.get(sender.toLowerCase());
    }

    /**
     * Restituisce la chiave privata ed il certificato di un mittente.
     *
     * @param sender indirizzo del mittente
     * @param asnAlgo l'algoritmo della chiave privata, è possibile utilizzare le metacaratteri * e ?
     * @return la prima occorrenza della chiave e certificato
     */
    public Object[] getSenderKeyAndCert(String sender, String asnAlgo)
    {
        Object[][] sndEntry = getSenderKeysAndCerts(sender);
        if (sndEntry == null) return null;

        Object[] res = null;
        Regexp regex;
        try
        {
            // asnAlgo is a wildcard pattern with * and ?, matched against the whole
            // PrivateKey.getAlgorithm() value. For example, "RS?" matches "RSA".
            regex = new Regexp(asnAlgo);
        }
        catch(ParseException e)
        {
            // An invalid pattern gives null, the same result as no match.
            e.printStackTrace();
            return null;
        }

        for(int i = 0; i < sndEntry.length; i++)
        {
            // The first matching row in insertion order wins.
            if (regex.exactMatch(((PrivateKey)sndEntry[i][0]).getAlgorithm()))
            {
                res = sndEntry[i];
                break;
            }
        }

        return res;
    }

    /**
     * Restituisce la chiave privata ed il certificato di un mittente.
     *
     * @param sender indirizzo del mittente
     *
     * @return una matrice private_key PrivateKey, certificate Certificate.
     */
    public Object[] getSenderKeyAndCert(SignerIdentifier sender)
    {
        Enumeration                    list   = sndCerts.elements();
        Object[][]                      crtKeys;
        AsnInteger                   serialNumber = null;
        Name                   issuer         = null;
        AsnOctetString                  ref     = null;

        // A SignerIdentifier carries either issuer plus serial number or a key reference. The
        // values that do not apply stay null when passed to certMatches.
        if (sender.isCertId())
        {
            issuer       = sender.getCertId().getIssuer();
            serialNumber = (AsnInteger)sender.getCertId().getValue(1);
        }
        else
        {
            ref = (AsnOctetString)sender.getChoice();
        }

        // Hashtable enumeration order is not defined. If a certificate is registered under several
        // addresses, the row returned can come from any of them.
        while(list.hasMoreElements())
        {
            crtKeys = (Object[][])list.nextElement();
            for(int i = 0; i < crtKeys.length; i++)
            {
                if (CertUtils.certMatches((Certificate)crtKeys[i][1], issuer, serialNumber, ref))
                {
                    return crtKeys[i];
                }
            }
        }

        return null;
    }

    /**
     * Aggiunge il certificato del destinatario di un massaggio.
     * I certificati sono raggruppati per indirizzo.
     *
     * @param cert certificato da aggiungere
     */
    public void addRecipientCert(Certificate cert)
    {
        String   addrs[] = getEmails(cert);

        if (addrs == null) throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_EMailMissing", new Object[] { cert }));

        for(int i = 0; i < addrs.length; i++)
        {
            String        addr  = addrs[i].toLowerCase();
            Certificate[] crts = (Certificate[])recCerts.get(addr);
            if (crts == null)
            {
                crts = new Certificate[] { cert };
            }
            else
            {
                // A certificate added twice for the same address is stored twice.
                crts = (Certificate[])ArrayUtils.expand(crts, crts.length + 1);
                crts[crts.length - 1] = cert;
            }
            recCerts.put(addr, crts);
        }
    }

    /**
     * Restituisce l'insieme di certificati per un indirizzo.
     *
     * @param addr indirizzo del destinatario
     * @return l'insieme di certificati per l'indirizzo
     */
     public Certificate[] getRecipientCerts(String addr)
     {
          return (Certificate[])recCerts.get(addr.toLowerCase());
     }

    /**
     * Restituisce l'insieme di certificati.
     *
     * @return l'insieme di certificati per l'indirizzo
     */
     public Certificate[] getRecipientCerts()
     {
          // Certificates are counted first, so the result array has exactly the right size. A
          // certificate stored under several addresses is counted, and copied, once per address.
          Enumeration list     = recCerts.elements();
          int           cntCert = 0;
          while (list.hasMoreElements())
          {
            cntCert += ((Certificate[])list.nextElement()).length;
          }
          // No recipients gives null, not an empty array.
          if (cntCert == 0) return null;
          Certificate[] allCerts = new Certificate[ cntCert ];
          list = recCerts.elements();
          int cnt = 0;
          while (list.hasMoreElements())
          {
            Certificate[] c = (Certificate[])list.nextElement();
            System.arraycopy(c, 0, allCerts, cnt, c.length);
            cnt += c.length;
            
          }
          return allCerts;
      }
     
    /**
     * Restituisce il certificato di un destinatario con il tipo algoritmo
     * per i messaggi destinati ad un indirizzo.
     *
     * @param addr indirizzo del destinatario
     * @param asnAlgo algoritmo che deve usare il destinatario
     * @return l'insieme di certificati per l'indirizzo
     */
     public Certificate getRecipientCert(String addr, String asnAlgo)
     {
          Certificate[] crts = getRecipientCerts(addr);
          if (crts == null)
          {
			  return null;
          }

          for(int i = 0; i < crts.length; i++)
          {
              // The comparison is exact, unlike the wildcard match used for sender keys. The first
              // certificate in insertion order wins.
              if (crts[i].getPublicKeyAlg().equals(asnAlgo))
              {
                return crts[i];
              }
          }
          return null;
     }

     /**
      * Restituisce il certificato di un destinatario.
      *
      * @param recipient destinatario
      *
      * @return il certificato del destinatario
      */
     public Certificate getRecipientCert(SignerIdentifier recipient)
     {
        Enumeration                    list     = recCerts.elements();
        Certificate[]                  crt;
        AsnInteger                   serialNumber = null;
        Name                   issuer         = null;
        AsnOctetString                  ref     = null;

        if (recipient.isCertId())
        {
            issuer       = recipient.getCertId().getIssuer();
            serialNumber = (AsnInteger)recipient.getCertId().getValue(1);
        }
        else
        {
            ref = (AsnOctetString)recipient.getChoice();
        }

        // Enumeration order is undefined, so which address's copy of a certificate is returned is
        // also undefined.
        while(list.hasMoreElements())
        {
            crt = (Certificate[])list.nextElement();
            for(int i = 0; i < crt.length; i++)
            {
                if (CertUtils.certMatches(crt[i], issuer, serialNumber, ref))
                {
                    return crt[i];
                }
            }
        }
        return null;
    }


    /**
     * Restiusce tutti i certificati (sia del mittente che dei
     * destinatari).
     *
     * @return tutti i certificati (sia del mittente che dei
     * destinatari)
     */
    public Certificate[] getAllCerts()
    {
		// get all addrs certificates
		
        Enumeration list     = recCerts.elements();
        int           cntCert = 0;
        while (list.hasMoreElements())
        {
			cntCert += ((Certificate[])list.nextElement()).length;
        }
        Enumeration sndList     = sndCerts.elements();
        int         sndCntCert  = 0;
        while (sndList.hasMoreElements())
        {
			sndCntCert += ((Object[][])sndList.nextElement()).length;
        }

        // The result is null when there are no recipient and no sender certificates.
        if (sndCntCert + cntCert == 0) return null;
        // Layout: all recipient certificates first, then sender certificates. Duplicates across
        // addresses, and between the two groups, are kept.
        Certificate[] allCerts = new Certificate[ sndCntCert + cntCert ];
        list = recCerts.elements();
        int cnt = 0;
        while (list.hasMoreElements())
        {
			Certificate[] c = (Certificate[])list.nextElement();
            
            System.arraycopy(c, 0, allCerts, cnt, c.length);
            cnt += c.length;
        }

		// get all sender certificates
		
        sndList = sndCerts.elements();
        while (sndList.hasMoreElements())
        {
			Object[][] entryes = (Object[][])sndList.nextElement();
            for(int j = 0; j < entryes.length; j++)
            {
				allCerts[cnt++] = (Certificate)entryes[j][1];
			}
        }

        return allCerts;
    }

    /**
     *  Aggiunge le capabilities del destinatario (in modo tale da
     *  trovare le capabilities comuni in fase di cifratura del messaggio).
     *
     * @param rec indirizzo del destinatario
     * @param recCapabilities capabilities del destinatario
     */
    public void setRecipientCapabilities(String rec, SMIMECapabilities recCapabilities)
    {
         // A later call for the same address replaces the earlier capabilities. The intersection
         // does not accumulate.
         recCaps.put(rec.toLowerCase(),  recCapabilities);
    }

    /**
     *  Restituisce l'insieme delle funzionalita' (capabilities) comuni
     *  tra il mittente e destinatari.
     *
     * @param recipients destinatari
     * @param minReqCapabilities le capabilities minime richieste
     * @return le capabilities comuni al mittente e destinatari
     */
    public SMIMECapabilities getCommonCapabilities(String recipients[], SMIMECapabilities minReqCapabilities)
    {
        SMIMECapabilities common;
        SMIMECapabilities recs;

        // The work is done on a copy, so the sender's list keeps its original contents and order.
        common = (SMIMECapabilities)capabilities.clone();
        // Each merge keeps only the entries also found in the other set. The sender's order is
        // preserved, so the sender's preference decides the first choice.
        if (minReqCapabilities != null) mergeCaps(common, minReqCapabilities);
        for(int i = 0; i < recipients.length; i++)
        {
            recs = (SMIMECapabilities)recCaps.get(recipients[i].toLowerCase());
            // Recipients with no declared capabilities do not narrow the result.
            if (recs != null) mergeCaps(common, recs);
        }
        // aggiungo le capabilities obbligatorie mancanti
        int idx = 0;
        // Mandatory algorithms that are missing are appended at the end. They never outrank the
        // common entries that came from the sender's order.
        while  (idx < minCapabilities.size())
        {
           SMIMECapability capab = (SMIMECapability) minCapabilities.getValue(idx);
           boolean foundCommon = false;
           for (int idxc = 0; idxc < common.size(); idxc++)
           {
              SMIMECapability tmpValue = (SMIMECapability) common.getValue(idxc);
              if (tmpValue.equals(capab)) 
              {
                foundCommon = true;
                break;
              }         
           }
           if (! foundCommon)
             common.addValue(capab);
           
           idx++;
        }
        
        return common;
    }

    /**
     * Toglie elementi dalla prima struttura SMIMECapabilities che non sono
     * contenute nella seconda struttura SMIMECapabilities.
     *
     * @param one una struttura SMIMECapabilities
     * @param two un'altra struttura SMIMECapabilities
     */
    private final static void mergeCaps(SMIMECapabilities one, SMIMECapabilities two)
    {
        SMIMECapability cap;

        for(int i = 0; i < one.size(); i++)
        {
            cap = (SMIMECapability)one.getValue(i);
            boolean isCommon = false;
            for(int j = 0; j < two.size(); j++)
            {
                if (two.getValue(j).equals(cap))
                {
                    isCommon = true;
                    break;
                }
            }
            if (! isCommon)
            {
                // Removing the entry shifts the later ones down, so i is decreased to examine the
                // element that now sits at the same index.
                one.deleteValue(i--);
            }
        }
    }

    /**
     * Restituisce l'algoritmo per la firma del digest.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo per la firma del digest
     */
    public static SMIMECapability getDigestAlg(SMIMECapabilities smimeCaps)
    {
        SMIMECapability[] algs = SMIMESecurityContext.getDigestAlgs(smimeCaps);
        // Index 0 is the most preferred match. getCaps throws if none exists, so this never
        // indexes an empty array.
        return algs[0];
    }

    /**
     * Restituisce l'insieme degli algoritmi per il digest.
     *
     * @param smimeCaps Capabilities
     * @return algoritmi per il digest
     */
    public static SMIMECapability[] getDigestAlgs(SMIMECapabilities smimeCaps)
    {
        return getCaps(smimeCaps, "DigestAlgorithms", "digest");
    }

    /**
     * Restituisce l'insieme degli algoritmi per la firma del digest.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo per la firma del digest
     */
    public static SMIMECapability[] getSignatureAlgs(SMIMECapabilities smimeCaps)
    {
        return getCaps(smimeCaps, "SignatureAlgorithms", "signature");
    }

    /**
     * Restituisce l'algoritmo per la firma del digest.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo per la firma del digest
     */
    public static SMIMECapability getSignatureAlg(SMIMECapabilities smimeCaps)
    {
        SMIMECapability[] resutls = getSignatureAlgs(smimeCaps);
        return resutls[0];
    }

    /**
     * Restituisce l'algoritmo di criptazione del digest.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo di criptazione del digest
     */
    public static SMIMECapability getDigestEncryptionAlg(SMIMECapabilities smimeCaps)
    {
        SMIMECapability[] results = getDigestEncryptionAlgs(smimeCaps);
        return results[0];
    }

    /**
     * Restituisce l'insieme di algoritmi di criptazione del digest.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo di criptazione del digest
     */
    public static SMIMECapability[] getDigestEncryptionAlgs(SMIMECapabilities smimeCaps)
    {
        return getCaps(smimeCaps, "DigestEncryptionAlgorithms", "digest encryption");
    }

    /**
     * Restituisce l'algoritmo di criptazione della chiave di sessione.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo di criptazione della chiave di sessione
     */
    public static SMIMECapability getKeyEncryptionAlg(SMIMECapabilities smimeCaps)
    {
        SMIMECapability[] results = getKeyEncryptionAlgs(smimeCaps);
        return results[0];
    }

    /**
     * Restituisce l'insieme di algoritmi di criptazione della chiave di sessione.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo di criptazione della chiave di sessione
     */
    public static SMIMECapability[] getKeyEncryptionAlgs(SMIMECapabilities smimeCaps)
    {
        return getCaps(smimeCaps, "KeyEncryptionAlgorithms", "key encryption");
    }

    /**
     * Restituisce l'algoritmo di criptazione del contenuto.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo di criptazione del contenuto
     */
    public static SMIMECapability getContentEncryptionAlg(SMIMECapabilities smimeCaps)
    {
        SMIMECapability[] results = getContentEncryptionAlgs(smimeCaps);
        return results[0];
    }

    /**
     * Restituisce l'insieme di algoritmi di criptazione del contenuto.
     *
     * @param smimeCaps Capabilities
     * @return algoritmo di criptazione del contenuto
     */
    public static SMIMECapability[] getContentEncryptionAlgs(SMIMECapabilities smimeCaps)
    {
        return getCaps(smimeCaps, "ContentEncryptionAlgorithms", "content encryption");
    }

    /**
     * Seleziona dalle capabilities quelle del tipo specificato.
     *
     * @param smimeCaps Capabilities
     * @param type tipo delle capabilities
     * @param desc descrizione delle capabilities
     * @return le capabilities del tipo specificato
     */
    final private static SMIMECapability[] getCaps(SMIMECapabilities smimeCaps, String type, String desc)
    {
        SMIMECapability cap;
        Vector         vector = new Vector();

        for(int j = 0; j < smimeCaps.size(); j++)
        {
            cap = (SMIMECapability)smimeCaps.getValue(j);
            // An entry belongs to the type when its OID, value 0, has a name in that
            // AsnIdentifierMap table. Entries keep the order they had in smimeCaps.
            if (AsnIdentifierMap.getName(type, cap.getValue(0)) != null)
            {
                vector.addElement(cap);
            }
        }
        // No capability of the requested type is an error, not an empty result.
        if (vector.size() == 0)
        {
            throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_MissingCapabilityType", new Object[] { desc, smimeCaps }));
        }

        SMIMECapability[] results = new SMIMECapability[vector.size()];
        vector.copyInto(results);
        return results;
    }

    /**
     * Restituisce l'attributo contenente le funzionalita' del mittente.
     *
     * @return l'attributo SmimeCapabilities
     */
    public Attribute getCapabilitiesAttribute()
    {
        // Mandatory algorithms are removed from a copy before advertising, because every peer is
        // assumed to support them. Only the first equal entry is removed for each one.
        SMIMECapabilities smimeCaps = (SMIMECapabilities)capabilities.clone();

        for(int i = 0; i < minCapabilities.size(); i++)
        {
            SMIMECapability min = (SMIMECapability)minCapabilities.getValue(i);
            for(int j = 0; j < smimeCaps.size(); j++)
            {
                if (smimeCaps.getValue(j).equals(min))
                {
                    smimeCaps.deleteValue(j);
                    break;
                }
            }
        }

        AsnSetOfAny val = new AsnSetOfAny();
        // The attribute value is a SET holding the whole SMIMECapabilities sequence as its single
        // element.
        val.addValue(smimeCaps);
        return new Attribute("SmimeCapabilities", val);
    }

    /**
     * Aggiunge al mittente un insieme di attributi per un certo indirizzo.
     * Gli attributi possono essere firmati o meno.
     *
     * @param attr attributi da aggiungere
     * @param mittenteCert certificato del mittente
     * @param signed true => attributi firmati
     */
    public void addAttributes(Attribute[] attr, Certificate mittenteCert, boolean signed)
    {
        String addrs[] = getEmails(mittenteCert);

        if (addrs == null) throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_EMailMissing", new Object[] { mittenteCert }));

        // The new batch is checked on its own first, so duplicates are rejected before anything is
        // stored.
        checkAttributes(attr);

        Attribute[] entry = null;
        for(int i = 0; i < addrs.length; i++)
        {
            String         addr = addrs[i].toLowerCase();
            if (signed)
            {
                entry = (Attribute[]) signedAttrs.get(addr);
                if (entry == null)
                {
                    // On first use the caller's array itself is stored, not a copy.
                    signedAttrs.put(addr, attr);
                }
                else
                {
                    entry = (Attribute[]) ArrayUtils.expand(entry, entry.length + attr.length);
                    for(int j = 0; j < attr.length; j++)
                    {
                        entry[entry.length - attr.length + j] = attr[j];
                    }
                    // The merged list is checked again, so an attribute type already stored for
                    // the address is refused. If that happens on a later address, the earlier
                    // addresses in this call have already been updated.
                    checkAttributes(entry);
                    signedAttrs.put(addr, entry);
                }
            }
            else
            {
                entry = (Attribute[])unsignedAttrs.get(addr);
                if (entry == null)
                {
                    unsignedAttrs.put(addr, attr);
                }
                else
                {
                    entry = (Attribute[])ArrayUtils.expand(entry, entry.length + attr.length);
                    for(int j = 0; j < attr.length; j++)
                    {
                        entry[entry.length - attr.length + j] = attr[j];
                    }
                    checkAttributes(entry);
                    unsignedAttrs.put(addr, entry);
                }
            }

        }
    }

    public Attribute[] getAttributes(String email, boolean signed)
    {
        if (signed)
        {
            return (Attribute[]) signedAttrs.get(email.toLowerCase());
        }
        else
        {
            return (Attribute[])unsignedAttrs.get(email.toLowerCase());
        }
    }

    private void checkAttributes(Attribute attributes[])
    {
        for(int i = 0; i < attributes.length ; i++)
        {
            // Uniqueness is by attribute OID string, value 0. Comparing every pair costs O(n²) for
            // n attributes.
            String type = ((AsnObjectId)attributes[i].getValue(0)).getValue();
            for(int j = i + 1; j < attributes.length; j++)
            {
                if (type.equals(((AsnObjectId)attributes[j].getValue(0)).getValue()))
                {
                    throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_DuplicatedAttributes", new Object[] { type }));
                }
            }
        }
    }
    /**
     * Aggiunge un certificato di una CA.
     *
     * @param rec certificato di una CA
     */
    public synchronized void addCACert(Certificate rec)
    {
        // Only certificates with a Basic Constraints extension that has cA set are accepted.
        if (! isCACert(rec))  throw new IllegalArgumentException(SMIMELogFacility.getString("SMIME_NotCACert", new Object[] { rec }));
        caCerts.put(getSubject(rec), rec);
    }

    /**
     * Restituisce i certificati associati al context(CA).
     *
     * @return i certificati CA associati al context
     */
    public synchronized Certificate[] getCACerts()
    {
        // Order follows Hashtable enumeration, which is not defined.
        Certificate[] results = new Certificate[caCerts.size()];
        Enumeration   elmts   = caCerts.elements();
        for(int i = 0; i < results.length; i++)
        {
            results[i] = (Certificate)elmts.nextElement();
        }
        return results;
    }

    /**
     * Restituisce la catena di certificati (gli issuers) di un certificato.
     *
     * @param cert certificato di cui si vuole costruire la catena
     * @return la catena di certificati (gli issuers)
     */
    public synchronized Certificate[] getCertChain(Certificate cert)
    {
        // The chain starts with the issuer of cert and does not include cert itself. It is ordered
        // from the nearest issuer upward and ends at the first issuer name that has no CA
        // certificate stored.
        Vector             ret = new Vector();
        Name subj;
        while(true)
        {
            subj = getIssuer(cert);
            // The lookup uses Name equality between the issuer field and the stored subject keys.
            cert = (Certificate)caCerts.get(subj);
            if (cert == null || ret.contains(cert)) break;
            ret.addElement(cert);
        }

        Certificate[] res = new Certificate[ret.size()];
        ret.copyInto(res);
        return res;
    }

    /**
     * Restituisce l'email associato con un certificato.
     *
     * @param cert certificato
     * @return l'email associato con un certificato
     */
    public static String[] getEmails(Certificate cert)
    {
        String  email     = null;
        X509Name name;
        try
        {
            // TBSCertificate element 5 is the subject. A subject that cannot be decoded is treated
            // as having no email.
            name = new X509Name((RDNSequence)((Name)((TBSCertificate)cert.getValue(0)).getValue(5)).getChoice());
            email = name.getEmail();
        }
        catch (IOException ex)
        {
            email = null;
        }
        // A subject email takes priority, and only that single address is returned. SAN addresses
        // are then ignored.
        if (email != null)
        {
            String[] results = new String[] { email };
            return results;
        }

        // email=null: recupero da Subject Alternative Names
        Extensions      extsAll    = ( (Extensions) ( (TBSCertificate) cert.
                                      getValue(0)).getValue(9));
        AsnObject       oidSlt     = null;
        int             maxNumbExt = 0;
        if (extsAll != null)
        {
            oidSlt = AsnIdentifierMap.getObjectIdentifier("Extensions",
                "Subject Alternative Name");
            maxNumbExt = extsAll.size();
            for (int j = 0; j < maxNumbExt; j++)
            {
                Extension ext1 = ( (Extension) extsAll.getValue(j));
                if ( ext1.getValue(0).equals(oidSlt))
                {
                  GeneralNames gn = new GeneralNames();
                    try     
                    {
                        // Extension element 2 is the DER-encoded extnValue. A decoding failure
                        // becomes an Error rather than a null result.
                        gn.decode( ( (AsnOctetString) ext1.getValue(2)).getValue(), 2);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        throw new Error(e.toString());
                    }   
                    Vector emails = new Vector();
                    for(int i = 0; i < gn.size(); i++)
                    {
                        GeneralName gName = (GeneralName)gn.getValue(i);
                        if (gName.getTag().equals(GeneralName.tagRFC822))
                        {
                            emails.addElement( ( (AsnString)gName.getChoice()).getValue());
                        }
                    }
                    // Only the first SAN extension is examined. If it has no rfc822 names the
                    // result is null, the same as having no address.
                    if (emails.size() == 0)
                    {
                        return null;
                    }
                    String[] results = new String[emails.size()];
                    emails.copyInto(results);
                    return results;
                }
            }
        }
        return null;
    }

    /**
     * Restituisce l'issuer di un certificato.
     *
     * @param cert certificato
     * @return l'issuer associato con un certificato
     */
    private static Name getIssuer(Certificate cert)
    {
        // Element 3 of the TBSCertificate is the issuer Name.
        return (Name)((TBSCertificate)cert.getValue(0)).getValue(3);
    }

    /**
     * Restituisce il Subject di un certificato.
     *
     * @param cert certificato
     * @return il Subject associato con un certificato
     */
    private static Name getSubject(Certificate cert)
    {
        return (Name)((TBSCertificate)cert.getValue(0)).getValue(5);
    }

    /**
     * Indica se un certificato e' un certificato CA.
     *
     * @param cert certificato da valutare
     * @return true=> il certificato e' di una CA
     */
    public static boolean isCACert(Certificate cert)
    {
        Extensions                  extsAll    = (Extensions)((TBSCertificate) cert.getValue(0)).getValue(9);
        // A certificate without extensions or without Basic Constraints is not treated as a CA.
        if (extsAll == null) return false;

        AsnObject oidSlt     = AsnIdentifierMap.getObjectIdentifier("Extensions", "Basic Constraint");
        for(int i = 0; i < extsAll.size(); i++)
        {
            Extension ext1  = (Extension)extsAll.getValue(i);
            if (ext1.getValue(0).equals(oidSlt))
            {
                BasicConstraints bc = new BasicConstraints();
                try
                {
                    bc.decode(((AsnOctetString)ext1.getValue(2)).getValue(), 2);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    throw new Error( e.toString());
                }
                // The result comes from the first Basic Constraints extension found.
                return (bc.isCA());
            }
        }
        return false;
    }

    /**
     * Imposta il certificato preferito dal mittente per la cifratura.
     *
     * @param pref certificate to use
     */
    public void setEncryptionKeyPreference(Certificate pref)
    {
        encryptKeyCert = pref;
    }

    /**
     * Restituisce l'attributo Smime contenente il certificato preferito
     * per la cifratura.
     *
     * @return l'attributo SmimeEncryptionKeyPreference
     * @throws AsnException in caso di problemi nella costruzione della struttura dati
     */
    public Attribute getEncryptionKeyPrefAttribute()
    throws AsnException
    {
        // null means no preference attribute is added.
        if (encryptKeyCert == null) return null;

        AsnSetOfAny val = new AsnSetOfAny();
        val.addValue(new SMIMEEncryptionKeyPreference(encryptKeyCert, false ));
        return new Attribute("SmimeEncryptionKeyPreference", val);
    }

    public Certificate getEncryptionKeyPrefCert()
    {
        return encryptKeyCert;
    }

    /* restituisce la lista delle capabilities come stringa */
    public String listCapabilities()
    {
		return capabilities.toString();
    }

    public void insertCapability(int posizione, SMIMECapability capab)
    {
		capabilities.insert(posizione,capab);
    }

    public void appendCapability(SMIMECapability capab)
    {
		// Writing at index size() appends at the end.
		capabilities.setValue(capabilities.size(),capab);
    }

    public void removeCapability(int posizione)
    {
		capabilities.deleteValue(posizione);
    }	

    /**
     * These fields are static, so receipt state is shared by every context. setReceiptContent(null)
     * clears it.
     */
    protected static boolean receiptMode = false;
    protected static byte[] receiptContent = null;

    public boolean getReceiptMode()
    {
        return receiptMode;
    }

    public void setReceiptContent(byte[] receipt)
    {
        // A null receipt switches receipt mode off.
        receiptMode = receipt != null;
        receiptContent = receipt;
    }

    public void setReceiptContent(Receipt receipt)
    throws AsnException
    {
        // The receipt is encoded before any state changes, so an AsnException leaves the previous
        // receipt state unchanged.
        byte[] content = receipt.encode(2);
        receiptMode = true;
        receiptContent = content;
    }

    public byte[] getReceiptContent()
    {
        return receiptContent;
    }
}
