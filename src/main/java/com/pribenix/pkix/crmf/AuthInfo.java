package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1implicit.GeneralName;

/**
   AuthInfo ::= CHOICE {
   sender   [0] GeneralName,
	    -- used only if an authenticated identity has been
	    -- established for the sender (e.g., a DN from a
	    -- previously-issued and currently-valid certificate)
   publicKeyMAC  PKMACValue
	    -- used if no authenticated GeneralName currently exists for
	    -- the sender; publicKeyMAC contains a password-based MAC
	    -- on the DER-encoded value of publicKey
   }
**/

public class AuthInfo extends AsnChoice {

    public static final String SENDER  	      = "Sender Name";
    public static final String KEY_MAC 	      = "Key Message Authentication Code";


    /**
     * Context tag [0] marks the sender alternative; PKMACValue carries no context tag, so its own
     * tag tells the two apart.
     */
    public static final AsnTag tagSender = new AsnTag(0L, false);


    protected static AsnMember info[] = {
	new AsnMember(AuthInfo.generalNameClass == null ? 
		      (generalNameClass = classForName("com.pribenix.pkix.pkix1implicit.GeneralName")) : AuthInfo.generalNameClass, SENDER, AuthInfo.tagSender,  false),
	new AsnMember(AuthInfo.pkmacValueClass == null ?
		      (pkmacValueClass = classForName("com.pribenix.pkix.crmf.PKMACValue")) : AuthInfo.pkmacValueClass, KEY_MAC, false)



    };

    static Class generalNameClass;
    static Class pkmacValueClass;

    public AuthInfo() {
	super(info);
    }

    /**
     * The choice is selected by the value's own tag, so value must not be null.
     */
    public AuthInfo(PKMACValue value) {
	super(info, value.getTag(), value);
    }

    /**
     * Selects the sender alternative through the explicit [0] tag.
     */
    public AuthInfo(GeneralName gname) {
	super(info, tagSender, gname);
    }

    static Class
    classForName(String name)
    {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }
}
