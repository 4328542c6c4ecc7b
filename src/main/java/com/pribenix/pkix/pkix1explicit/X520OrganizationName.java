/*
 * Models an organization name as a choice among teletex, printable, UTF8 and BMP strings that
 * share one configurable upper size bound. The static block first reads that bound from
 * dnLengthConfig into MAX_LENGTH. It then builds the info table, giving each alternative its
 * class, a name constant, a false flag and a constraint from 1 to MAX_LENGTH. Each class is loaded
 * by name through classForName and cached in a static Class field. Constructors pass that one
 * table to DirectoryString.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520OrganizationName ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-organization-name)),
        printableString   PrintableString (SIZE (1..ub-organization-name)),
        utf8String        UTF8String      (SIZE (1..ub-organization-name)),
        bmpString         BMPString       (SIZE (1..ub-organization-name)) }

   The maximum number of characters is read from the
   OrganizationName.length.max property (default 64).
*/
public class
    X520OrganizationName
        extends   DirectoryString

{

    /**
        Teletext String
    */
    public static final String
        TELETEXT = "Teletext Type";

    /**
        Printable String
    */
    public static final String
        PRINTABLE = "Printable Type";

    /**
        UTF8 String
    */
    public static final String
        UTF8 = "UTF8 Type";

    /**
        BMP String
    */
    public static final String
        BMP = "BMP Type";

    //-----------------------------------------------------------------

    private final static String
        ON_MAX_PROPERTY   = "OrganizationName.length.max";

    private final static String
        ON_MAX_DEFAULT    = "64";


    /**
     * Zero marks the limit as not yet read; this initializer runs before the static block below,
     * which replaces the value.
     */
    private static int
        MAX_LENGTH        = 0;

    //-----------------------------------------------------------

    protected static AsnMember[]
        info;

    static
    {
        if (MAX_LENGTH == 0)
        {
            // Set max length from property
            String property = dnLengthConfig.getProperty (ON_MAX_PROPERTY, ON_MAX_DEFAULT);
            try
            {
                // Integer.parseInt neither trims nor range-checks: " 70" throws and falls back to
                // 64, while "0" or "-1" parse and become the upper bound as given.
                MAX_LENGTH = Integer.parseInt (property);
            }
            catch (NumberFormatException e)
            {
                // Leave default value
                MAX_LENGTH = Integer.parseInt (ON_MAX_DEFAULT);
            }
        }
    
        // The table is built only after MAX_LENGTH is settled, so every constraint gets the
        // configured bound; the property is read once per class initialization, and later changes
        // to it leave the table as it is.
        info =
            new AsnMember[]
    
            {
    
                new AsnMember
                    (
                        X520OrganizationName.t61StringClass    == null ? X520OrganizationName.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520OrganizationName.t61StringClass,
                        TELETEXT,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    ),
    
                new AsnMember
                    (
                        X520OrganizationName.printableStringClass    == null ? X520OrganizationName.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520OrganizationName.printableStringClass,
                        PRINTABLE,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    ),
    
                new AsnMember
                    (
                        X520OrganizationName.utf8StringClass    == null ? X520OrganizationName.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520OrganizationName.utf8StringClass,
                        UTF8,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    ),
    
                new AsnMember
                    (
                        X520OrganizationName.bmpStringClass    == null ? X520OrganizationName.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520OrganizationName.bmpStringClass,
                        BMP,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    )
    
            };

    }

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These Class fields carry no initializer because the static block above has already filled
     * them. An initializer such as = null would run after that block and reset them. The block
     * names them through the class because a simple-name read before the declaration would not
     * compile.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520OrganizationName ()
    {
        // Uses the table built in the static block.
        super (info);
    }

    //-----------------------------------------------------------

    public X520OrganizationName
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520OrganizationName
        (
            String value
        )
    {
        this ();
        // Called after this() so setValue works on an object already given info.
        setValue (value);
    }

    //-----------------------------------------------------------

    static Class
        classForName
            (
                final String                          className
            )
    {
        try
        {
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // Converts the checked ClassNotFoundException, which a static block may not throw,
            // into an unchecked Error carrying the same message; thrown during the static block,
            // it stops this class from initializing.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
