/*
 * Models the GeneralName CHOICE of nine alternatives, tagged 0 to 8, on top of the AsnChoice base
 * class, and adds a text form in both directions. The string constructor parses "Label:value" text
 * for six of the alternatives and stores the matching ASN.1 object with setChoice. toString(int)
 * writes those same six back in that form, and getDisplayString strips the label and, for
 * directory names, the attribute types. All three rely on the static info table, whose classes
 * must agree with the casts made when printing.
 */
package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnOctetString;
import com.pribenix.asn.AsnTag;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.utils.IPAddress;
import com.pribenix.utils.Indent;

import java.util.StringTokenizer;

/**
 * This ASN.1 class provides a representation of "GeneralName"
 * that is defined as follows:
 * <pre>
 * GeneralName ::= CHOICE {
 *     otherName                       [0]     AnotherName,
 *     rfc822Name                      [1]     IA5String,
 *     dNSName                         [2]     IA5String,
 *     x400Address                     [3]     ORAddress,
 *     directoryName                   [4]     Name,
 *     ediPartyName                    [5]     EDIPartyName,
 *     uniformResourceIdentifier       [6]     IA5String,
 *     iPAddress                       [7]     OCTET STRING,
 *     registeredID                    [8]     OBJECT IDENTIFIER }
 * </pre>
 */

public class GeneralName extends AsnChoice {

    public static final String		OTHER_NAME	= "Other";
    public static final String		RFC822_NAME	= "Mail";
    public static final String		DNS_NAME	= "DNS";
    public static final String		X400_NAME	= "X400";
    public static final String		DIRECTORY_NAME	= "Directory";
    public static final String		EDI_NAME	= "EDI";
    public static final String		URI_NAME	= "URI";
    public static final String		IP_ADDRESS	= "IP";
    public static final String		REGISTERED_ID	= "RegisteredID";

    public static final AsnTag		tagOther	= new AsnTag(0, false);
    public static final AsnTag		tagRFC822	= new AsnTag(1, false);
    public static final AsnTag		tagDNS		= new AsnTag(2, false);
    public static final AsnTag		tagX400		= new AsnTag(3, false);
    public static final AsnTag		tagDirectory	= new AsnTag(4, false);
    public static final AsnTag		tagEDI		= new AsnTag(5, false);
    public static final AsnTag		tagURI		= new AsnTag(6, false);
    public static final AsnTag		tagIP		= new AsnTag(7, false);
    public static final AsnTag		tagID		= new AsnTag(8, false);

    public GeneralName() {
        super(info);
    }

    /**
     * Splits at the first colon only, so a value may itself contain colons: "uri:a:b" gives label
     * "uri" and value "a:b". Both halves are trimmed and the label is matched case-insensitively,
     * so " dns : host " selects tagDNS with the IA5 string "host".
     */
    public GeneralName(String s) {
        this();
        int i =s.indexOf(':');
        // Text without any colon cannot name an alternative, so it is rejected with the whole
        // string in the message.
        if (i < 0)
            throw new IllegalArgumentException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidGeneralName", new Object[] {s}));
        String s1= s.substring(0, i).trim();
        String s2 = s.substring(i + 1).trim();
        // Only the Mail, Directory, DNS, URI, RegisteredID and IP labels are accepted; Other, X400
        // and EDI, like any unknown label, reach the final else and throw
        // IllegalArgumentException.
        if (RFC822_NAME.equalsIgnoreCase(s1))
            setChoice(tagRFC822, new AsnIA5String(s2));
        else
            if (DIRECTORY_NAME.equalsIgnoreCase(s1))
                setChoice(tagDirectory, new Name(new RDNSequence(s2)));
            else
                if (DNS_NAME.equalsIgnoreCase(s1))
                    setChoice(tagDNS, new AsnIA5String(s2));
                else
                    if (URI_NAME.equalsIgnoreCase(s1))
                        setChoice(tagURI, new AsnIA5String(s2));
                    else
                        if (REGISTERED_ID.equalsIgnoreCase(s1))
                            setChoice(tagID, new AsnObjectId(s2));
                        else
                            if (IP_ADDRESS.equalsIgnoreCase(s1))
                                setChoice(tagIP, new AsnOctetString(IPAddress.parseIpAddr(s2)));
                            else
                                throw new IllegalArgumentException(PKIX1ImplicitLogFacility.getString("PKIX1Implicit_InvalidGeneralName", new Object[] {
                                    s
                                }));
    }

    /**
     * Picks the alternative directly, and value must be of the class the info table gives for tag,
     * because toString(int) casts by tag.
     */
    public GeneralName(AsnTag tag, AsnObject value) {
        super(info, tag, value);
    }

    /**
     * Prefixes the indent from Indent.indent(i) and returns "<null>" when no alternative is set.
     * The six labelled alternatives are written as label, colon and value. The directory form
     * prints the choice held inside Name, and the IP form turns the octets back into text with
     * IPAddress.ipAddrToString and puts a space after its colon. Other, X400 and EDI names fall
     * through to the base class rendering.
     */
    public String toString(int i) {
        String prefix = Indent.indent(i);
        if(this.getTag() == null) {
            return new StringBuffer().append(prefix).append("<null>").toString();
        }
        else {
            if(this.getTag().equals(tagRFC822)) {
                return new StringBuffer().append(prefix).append("Mail").append(":").append(((AsnIA5String)this.getChoice()).getValue()).toString();
            }
            if(this.getTag().equals(tagDirectory)) {
                return new StringBuffer().append(prefix).append("Directory").append(":").append(((Name)this.getChoice()).getChoice().toString()).toString();
            }
            if(this.getTag().equals(tagDNS)) {
                return new StringBuffer().append(prefix).append("DNS").append(":").append(((AsnIA5String)this.getChoice()).getValue()).toString();
            }
            if(this.getTag().equals(tagURI)) {
                return new StringBuffer().append(prefix).append("URI").append(":").append(((AsnIA5String)this.getChoice()).getValue()).toString();
            }
            if(this.getTag().equals(tagID)) {
                return new StringBuffer().append(prefix).append("RegisteredID").append(":").append(((AsnObjectId)this.getChoice()).getValue()).toString();
            }
            if(this.getTag().equals(tagIP)) {
                byte[] ipaddr = ((AsnOctetString)this.getChoice()).getValue();
                return new StringBuffer().append(prefix).append("IP").append(": ").append(IPAddress.ipAddrToString(ipaddr)).toString();
            }
            else {
                return super.toString(i);
            }
        }
    }

    /**
     * Takes the text after the first colon of toString(), and with no colon the result stays
     * empty. If that text holds no '=', it is returned as is, so an IP name keeps the space after
     * its colon. Otherwise it is split on commas, pieces without '=' are skipped, and the values
     * after each first '=' are joined in reverse order: "CN=a,O=b" gives "b,a".
     */
    public String getDisplayString() {
        String result = "";
        String value = toString();
        int index = value.indexOf(":");
        if (index != -1) {
            value = value.substring(index+1, value.length());
            if (value.indexOf("=") != -1) {
                StringTokenizer st = new StringTokenizer(value, ",");
                while(st.hasMoreElements()) {
                    String nstr = st.nextToken();
                    int nindex = nstr.indexOf("=");
                    if (nindex != -1) {
                        nstr = nstr.substring(nindex + 1, nstr.length());
                        // Putting each new value in front of the earlier ones is what reverses the
                        // order, and the comma is added only once result already holds something.
                        result = nstr + (result.equals("") ? "" : ",") + result;
                    }
                }
            }
            else {
                result = value;
            }
        }
        return result;
    }

    static Class anotherNameClass;
    static Class asnIA5StringClass;
    static Class orAddressClass;
    static Class nameClass;
    static Class ediPartyNameClass;
    static Class asnOctetStringClass;
    static Class asnObjectIdClass;
    /**
     * Lists the alternatives in the order and with the tags of the CHOICE. The AsnIA5String Class
     * is loaded for the Mail entry and reused from asnIA5StringClass by the DNS and URI entries.
     * The tag fields are declared above this table, so they are set when it is built.
     */
    protected static AsnMember		info[] = {
            new AsnMember (anotherNameClass == null ? anotherNameClass =
                    loadClass("com.pribenix.pkix.pkix1implicit.AnotherName") : anotherNameClass,
                    OTHER_NAME, tagOther, false),
            new AsnMember(asnIA5StringClass == null ? asnIA5StringClass  =
                    loadClass("com.pribenix.asn.AsnIA5String") : asnIA5StringClass,
                    RFC822_NAME, tagRFC822, false),
            new AsnMember(asnIA5StringClass ==null ? asnIA5StringClass =
                    loadClass("com.pribenix.asn.AsnIA5String") : asnIA5StringClass,
                    DNS_NAME, tagDNS, false),
            new AsnMember(orAddressClass == null ? orAddressClass =
                    loadClass("com.pribenix.pkix.pkix1explicit.ORAddress") : orAddressClass,
                    X400_NAME, tagX400, false),
            new AsnMember(nameClass ==null ? nameClass =
                    loadClass("com.pribenix.pkix.pkix1explicit.Name") : nameClass,
                    DIRECTORY_NAME, tagDirectory, false),
            new AsnMember(ediPartyNameClass == null ? ediPartyNameClass =
                    loadClass("com.pribenix.pkix.pkix1implicit.EDIPartyName") : ediPartyNameClass,
                    EDI_NAME, tagEDI, false),
            new AsnMember(asnIA5StringClass == null ? asnIA5StringClass =
                    loadClass("com.pribenix.asn.AsnIA5String") : asnIA5StringClass,
                    URI_NAME, tagURI, false),
            new AsnMember(asnOctetStringClass == null ? asnOctetStringClass =
                    loadClass("com.pribenix.asn.AsnOctetString") : asnOctetStringClass,
                    IP_ADDRESS, tagIP, false),
            new AsnMember(asnObjectIdClass == null ? asnObjectIdClass =
                    loadClass("com.pribenix.asn.AsnObjectId") : asnObjectIdClass,
                    REGISTERED_ID, tagID, false)
    };

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static table
     * initializers need no try block; if it is thrown, initialization of this class fails.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
