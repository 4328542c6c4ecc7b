/*
 * Models a CMP key recovery response as an ASN.1 sequence. It holds a status followed by a new
 * certificate, CA certificates and a key history, which are OPTIONAL in CMP and carry context tags
 * 0, 1 and 2. The first member is built with false and the other three with true, in the same way
 * the document's other files mark required and optional members. Only a default constructor
 * exists, so members are set later through the inherited sequence methods. The protected info
 * template lets subclasses reuse the layout.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

public class KeyRecRepContent extends AsnSequence {

    public static final String STATUS = "Status";

    public static final String NEW_CERTIFICATE = "New Certificate";

    public static final String CA_CERTIFICATES = "CA Certificates";

    public static final String KEY_HISTORY = "Key History";

    /**
     * The tag numbers must stay distinct. All three tagged members are optional and adjacent, so a
     * decoder can tell which ones are present only by their tags.
     */
    public static final AsnTag tagCert = new AsnTag(0L, true);

    public static final AsnTag tagCACerts = new AsnTag(1L, true);

    public static final AsnTag tagKeyHistory = new AsnTag(2L, true);

    /**
     * Member order fixes the indexes: 0 is the status, and 1 to 3 follow tags 0 to 2.
     */
    protected static AsnMember [] info = {
        new AsnMember(KeyRecRepContent.pkiStatusInfoClass == null
            ? (KeyRecRepContent.pkiStatusInfoClass =
                classForName("com.pribenix.pkix.cmp.PKIStatusInfo"))
            : KeyRecRepContent.pkiStatusInfoClass,    
            STATUS, false),
        new AsnMember(KeyRecRepContent.certificateClass == null
            ? (KeyRecRepContent.certificateClass =
                classForName("com.pribenix.pkix.pkix1explicit.Certificate"))
            : KeyRecRepContent.certificateClass,
            NEW_CERTIFICATE, tagCert, true),    
        new AsnMember(KeyRecRepContent.certificatesClass == null
            ? (KeyRecRepContent.certificatesClass =
                classForName("com.pribenix.pkix.cmp.Certificates"))
            : KeyRecRepContent.certificatesClass,
            CA_CERTIFICATES, tagCACerts, true),    
        new AsnMember(KeyRecRepContent.certifiedKeyPairsClass == null
            ? (KeyRecRepContent.certifiedKeyPairsClass =
                classForName("com.pribenix.pkix.cmp.CertifiedKeyPairs"))
            : KeyRecRepContent.certifiedKeyPairsClass,
            KEY_HISTORY, tagKeyHistory, true)
    };

    /**
     * Without initializers, these keep the Class objects stored while info is built; until then
     * each is null.
     */
    static Class pkiStatusInfoClass;
    static Class certificateClass;
    static Class certificatesClass;
    static Class certifiedKeyPairsClass;

    public KeyRecRepContent() {
        super(info);
    }

    static Class classForName(String name) {
	    try {
	        return Class.forName(name);
	    } catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}
