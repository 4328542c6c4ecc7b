package com.pribenix.wtls;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnString;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.DirectoryString;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.RelativeDistinguishedName;
import com.pribenix.pkix.pkix1explicit.X509Name;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The TextualName class represents the notion of a textual name.
 */
public class TextualName
{
    /** The character set (MIB enum). */
    private int characterSet;
    /** The textual name. */
    private byte[] name;

    /** The textual name is made up of the subject fields
    *  separated with a ';'. */
    private String SEPARATOR = "; ";

    /** Location of the X509Name to TextualName conversion map. */
    private static final String MAP_LOCATION = "pribenix.X509NameConversion";
    /** The default X509Name to TextualName conversion map location. */
    private static final String DEF_MAP_LOC = "com/pribenix/config/wtls/x509NameConversion.map";
    /** The X509Name to TextualName conversion  map. */
    private static Properties attribTypeMap = new Properties();
    static
    {
        // get the name of the file that contains the
        // X509Name to TextualName conversion map
        // use the default location if not set in the environment
        String fileN = DEF_MAP_LOC;
        try
        {
            fileN = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
        }
        catch (SecurityException e) {}

        // try to open the file and read the X509Name to TextualName
        // conversion map
        try
        {

            InputStream i = ApplicationUtils.getResource(fileN);
            if (i == null)
            {
                StaticLog.write(WTLSLogFacility.getFacility(), 2,
                            "WTLS_X509NameConversionMapNotFound", new Object[] {fileN});
            }
            else
            {
                attribTypeMap.load(i);
                i.close();
            }
        }
        catch (Throwable t)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2,
                        "WTLS_ErrorReadingX509NameConversionMap", new Object[] {fileN});
            StaticLog.write(WTLSLogFacility.getFacility(), 2, t);
        }
    }

    /** The platform specific new line. */
    private static final String nl;
    static
    {
        nl = StringUtils.NL;
    }

    /**
     * Constructor to initialize fixed value.
     *
     * @param c Name.
     */
    public TextualName(String c)
    {
        try
        {
            characterSet = CharacterSets.getMIBValue("UTF8");
            name = c.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
        }
    }

    /**
    * Constructor which converts a X509Name into a
    * TextualName.
    */
    public TextualName(X509Name x509name)
    {
        String tempName = "";
        if (x509name != null)
        {
            // check for an organization unit, add it to the name
            if (x509name.countOrganizationUnits() > 0)
            {
                // The first org unit leads the name; any further org units are appended after the
                // common name.
                tempName = x509name.getOrganizationUnitName(0);
            }

            // add optional name elements in the order
            // OrganizationName, CountryName, CommonName
            // and OrganizationUnitName
            tempName = addName(x509name.getOrganizationName(), tempName, null);
            tempName = addName(x509name.getCountryName(), tempName, null);
            tempName = addName(x509name.getCommonName(), tempName, null);
            for (int i = 1; i < x509name.countOrganizationUnits(); i++)
            {
                tempName = addName(x509name.getOrganizationUnitName(i), tempName, null);
            }

            // the X509Name utility functions didn't
            // extract all of the optional name elements
            // so find the remaining elements
            // that may be in here
            String type = "";
            for (int i = 0; i < x509name.size(); i++)
            {
                // only the first set element of each
                // RDN is looked at
                AttributeTypeAndValue atav =
                        (AttributeTypeAndValue)((RelativeDistinguishedName)x509name.getValue(i)).getValue(0);

                // get the type of this element
                if (atav != null)
                {
                    // For a null first element type becomes empty, but the lookup below still
                    // dereferences atav when "" is not a key in the map.
                    type = ((AsnObjectId)atav.getValue(0)).getValue();
                }
                else
                {
                    type = "";
                }

                // check to see if this element can
                // be converted with the X509Name
                // to TextualName conversion map
                // if it can't then look it up in
                // the global Object Identifier map
                if (!attribTypeMap.containsKey(type))
                {
                    String names[] = AsnIdentifierMap.getNames("AttributeValueAssertions",
                            (AsnObjectId)atav.getValue(0));

                    // use the first short name for the element, if there is one
                    // short names are only one or two characters long
                    for (int k=0; names != null && k<names.length; k++)
                    {
                        // a short name is good
                        if (names[k].length() > 0 && names[k].length() < 3)
                        {
                            // get the value of the element
                            // and add it to the end of the name
                            AsnObject value;
                            value = atav.getValue(1);

                            String str = "";
                            // the value may be an ASN.1 string
                            // or a DirectoryString
                            if (value instanceof AsnString)
                            {
                                str = ((AsnString)value).getValue();
                            }
                            else
                            {
                                if (value instanceof DirectoryString)
                                {
                                    str = ((DirectoryString)value).getValue();
                                }
                            }
                            // An empty or non-string value adds nothing, not even a separator,
                            // since an id is passed to addName.
                            if (str.length() > 0)
                            {
                                // add the name
                                tempName = addName(str, tempName, names[k]);
                            }
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            // no name, but still create an empty name
            tempName = SEPARATOR + SEPARATOR + SEPARATOR + SEPARATOR;
        }

        setName(tempName);
    }


    /**
    * Adds the name element in str to the X509Name if
    * it is not an empty string.
    *
    * @param rdns the name elements
    * @param id the name element id in the X509Name
    * @param str the name element
    */
    private static void addRDN(RDNSequence rdns, String id, String str)
    {
        RelativeDistinguishedName rdn = new RelativeDistinguishedName();
        // Empty tokens are dropped, so positions are held by the token index in getX509Name, not
        // by the RDNs produced.
        if (!str.equals(""))
        {
            rdn.addValue(new AttributeTypeAndValue(id, str));
            rdns.addValue(rdn);
        }
    }

    /**
    * Returns the TextualName as an X509Name.
    *
    * @return the TextualName as an X509Name, or null on error.
    */
    public X509Name getX509Name()
    {
        int i=0;
        try
        {
            String tempName = toNameString();

            RDNSequence rdns = new RDNSequence();

            // the name in the TextualName type is of the form:
            // <org unit>; <org name>; <country>; <common name>; <type=value>;...;<type=value>
            // the first element must be an org unit name
            // the second element must be an org name
            // the third element must be a country
            // the fourth element must be a common name
            // the fifth element and later may be type=value
            // pairs or plain values
            // use the corresponding tokens from the string to build the X509Name
            String[] tokens = tempName.split(";", -1);
            while (i < tokens.length)
            {
                String str = tokens[i].trim();
                // Tokens 0 to 3 are fixed slots; any later token is a type=value pair or, lacking
                // '=', another org unit.
                switch (i)
                {
                    case 0:
                        // the first token is the org unit
                        addRDN(rdns, "OrganizationUnit", str);
                        break;
                    case 1:
                        // the second token is the org name
                        addRDN(rdns, "Organization", str);
                        break;
                    case 2:
                        // the third token is the country name
                        addRDN(rdns, "Country", str);
                        break;
                    case 3:
                        // the fourth token is the common name
                        addRDN(rdns, "CommonName", str);
                        break;
                    default:
                        // the rest can be of the form type=value
                        // or just value - if there isn't a type in
                        // the string assume that anything after the
                        // fourth token is not a customized X509Name
                        // type, but instead another org unit name
                        if (!str.equals(""))
                        {
                            // Only the first '=' splits, so a value may itself contain '='.
                            int index = str.indexOf("=");
                            String id = null;
                            if (index != -1)
                            {
                                id = str.substring(0,index);
                                str = str.substring(index+1);
                            }
                            else
                            {
                                id = "OrganizationUnit";
                            }
                            addRDN(rdns, id, str);
                        }
                }
                i++;
            }

            // Any exception, including an unknown type id or an unsupported character set, is logged
            // and null is returned.
            return new X509Name(rdns);
        }
        catch (Exception e)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
            return null;
        }
    }




    /**
    * Adds the String, prefixed by id and optional separator,
    * to the input String. If s is null or empty, just the
    * separator is added when there is no id, otherwise
    * nothing is added.
    *
    * @param s String to append to the input String
    * @param in input String
    * @param id optional id to prepend to s
    *
    * @return the input String with the String, and separator/id,
    *   appended to it.
    */
    private String addName(String s, String in, String id)
    {
        // With an id, an empty value adds nothing; without one, a bare separator is added to hold
        // the slot.
        if (s!=null && s.length()>0)
        {
            in += SEPARATOR +
                    ((id == null) ? s : id+"="+s);
        }
        else
        {
            if (id == null)
            {
                in += SEPARATOR;
            }
        }
        return in;
    }




     /**
     * Constructor to create a TextualName from name strings
     * and a Hashtable containing the other pieces of an X509Name.
     *
     * @param or Organization unit
     * @param o Organization
     * @param r Country
     * @param c Common name, optional
     * @param h Hashtable of optional type=value elements
     */
    public TextualName(String or, String o, String r, String c, Hashtable h)
    {
        StringBuffer b = new StringBuffer();
        // Null parts become empty but still get their separator, so "a", null, "c" gives "a; ; c".
        b.append((or == null) ? "" : or).append(SEPARATOR);
        b.append((o == null) ? "" : o).append(SEPARATOR);
        b.append((r == null) ? "" : r);
        // Without a common name or optional elements the fourth slot is left out; otherwise it is
        // kept, empty if need be, so getX509Name parses the optional elements after it.
        if (c != null || (h != null && !h.isEmpty()))
        {
            b.append(SEPARATOR).append((c == null) ? "" : c);
        }

        // Now add the optional elements key=value
        if (h != null && !h.isEmpty())
        {
            // Hashtable enumeration order is unspecified, so the order of optional elements in the
            // name can vary.
            for (Enumeration e = h.keys(); e.hasMoreElements(); )
            {
                Object k = e.nextElement();
                b.append(SEPARATOR).append(k).append("=").append(h.get(k));
            }
        }
        try
        {
            characterSet = CharacterSets.getMIBValue("UTF8");
            name = b.toString().getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
        }
    }

    /** Creates a new instance of TextualName.
    *
    * @param characterSet character set enum of string
    * @param name textual name data
    */
    public TextualName(int characterSet, byte[] name)
    {
        this.characterSet = characterSet;
        // The byte array is kept as given, not copied; changes by the caller show through getName.
        this.name = name;
    }

    /** Gets the character set enum of this TextualName.
    *
    * @return character set enum of this TextualName
    */
    public int getCharacterSet()
    {
        return characterSet;
    }

    /** Gets the name of this TextualName.
    *
    * @return name of this TextualName
    */
    public byte[] getName()
    {
        return name;
    }

    /** Sets a new value for the name of this TextualName.
    *
    * @param property new name for this TextualName
    */
    public void setName(String property)
    {
        try
        {
            characterSet = CharacterSets.getMIBValue("UTF8");
            name = property.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, e);
        }
    }

    /** Converts the name into a string interpreted in the
      * character set.
      *
      * @return name with the character set applied.
      */
    public String toNameString() throws UnsupportedEncodingException
    {
        // Decoding uses the stored character set, not always UTF-8, so names built from raw bytes
        // keep their own encoding.
        return new String(name, CharacterSets.getJavaConverterName(characterSet));
    }

    /** Returns a string representation of this TextualName.
    *
    * @param indent int indentation
    *
    * @return string representation of this TextualName
    */
    public String toString(int indent)
    {
        String indentStr = Indent.indent(indent);
        // The deeper indent is computed and discarded; the output uses only indentStr.
        Indent.indent(indent+2);

        StringBuffer ret = new StringBuffer();

        try
        {
            ret.append(indentStr).append("CharacterSet character_set (")
                .append(CharacterSets.getJavaConverterName(characterSet))
                .append("(").append(characterSet).append(")")
                .append(")").append(nl);
        }
        catch(java.io.UnsupportedEncodingException e)
        {
            ret.append(indentStr).append("CharacterSet character_set (")
                .append("Error: unsupported character set")
                .append("(").append(characterSet).append(")")
                .append(")").append(nl);
        }

        ret.append(indentStr).append("opaque name<1..2^8-1> (");
        if(name != null)
        {
            try
            {
                ret.append(toNameString());
            }
            catch(java.io.UnsupportedEncodingException e) {}
        }
        ret.append(")").append(nl);

        return ret.toString();
    }
}
