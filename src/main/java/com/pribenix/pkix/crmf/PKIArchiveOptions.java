/*
 * Represents a choice among three archive options, told apart by context tags 0, 1 and 2: an
 * EncryptedKey, key generation parameters as an octet string, or a boolean. The no-argument
 * constructor supplies only the member table. The two-argument constructor also hands AsnChoice a
 * tag and a value, which should pair one of these tags with the type listed for it.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnTag;

public class PKIArchiveOptions extends AsnChoice
{
    public static final String ENCRYPTED_KEY = "Encrypted Key";
    public static final String KEYGEN_PARAMETERS = "Key Generation Parameters";
    public static final String ARCHIVE_PRIVATE_KEY = "Archive Private Key";

    public static final AsnTag tagEncryptedKey = new AsnTag ( 0, false );
    public static final AsnTag tagKeyGenParameters = new AsnTag ( 1, false );
    public static final AsnTag tagArchivePrivateKey = new AsnTag ( 2, false );

    static Class encryptedKeyClass;
    static Class asnOctetStringClass;
    static Class asnBooleanClass;

    /**
     * Protected, so subclasses can reuse the same alternatives.
     */
    protected static AsnMember[] info =
    {
        new AsnMember ( encryptedKeyClass == null ? (encryptedKeyClass = loadClass ( "com.pribenix.pkix.crmf.EncryptedKey" )) : encryptedKeyClass, ENCRYPTED_KEY, tagEncryptedKey, false ),
        new AsnMember ( asnOctetStringClass == null ? (asnOctetStringClass = loadClass ( "com.pribenix.asn.AsnOctetString" )) : asnOctetStringClass, KEYGEN_PARAMETERS, tagKeyGenParameters, false ),
        new AsnMember ( asnBooleanClass == null ? (asnBooleanClass = loadClass ( "com.pribenix.asn.AsnBoolean" )) : asnBooleanClass, ARCHIVE_PRIVATE_KEY, tagArchivePrivateKey, false )
    };

    public PKIArchiveOptions ( )
    {
        super ( info );
    }

    public PKIArchiveOptions ( AsnTag tag, AsnObject data )
    {
        super ( info, tag, data );
    }

    /**
     * Resolves a member type by name, failing with NoClassDefFoundError if it is absent.
     */
    static Class loadClass ( String name )
    {
        try
        {
            return Class.forName ( name );
        } catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError ( e.getMessage() );
        }
    }
}
