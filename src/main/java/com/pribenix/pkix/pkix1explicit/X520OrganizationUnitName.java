/*
 * Models an organizational unit name as a choice among teletex, printable, UTF8 and BMP strings
 * whose common maximum size comes from configuration. The static block resolves that maximum into
 * MAX_LENGTH before it builds the info table. In that table each alternative carries its class, a
 * name constant, a false flag and a constraint from 1 to MAX_LENGTH. The classes are loaded by
 * name through classForName and cached in static Class fields. Every constructor hands the same
 * table to DirectoryString.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520OrganizationUnitName ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-organizational-unit-name)),
        printableString   PrintableString (SIZE (1..ub-organizational-unit-name)),
        utf8String        UTF8String      (SIZE (1..ub-organizational-unit-name)),
        bmpString         BMPString       (SIZE (1..ub-organizational-unit-name)) }

   The maximum number of characters is read from the
   OrganizationUnitName.length.max property (default 64).
*/
public class
    X520OrganizationUnitName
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
        OU_MAX_PROPERTY   = "OrganizationUnitName.length.max";

    private final static String
        OU_MAX_DEFAULT    = "64";


    /**
     * Starts at zero, meaning not yet configured; this initializer runs first in textual order,
     * and the static block then overwrites it.
     */
    private static int
        MAX_LENGTH        = 0;

    //-----------------------------------------------------------

    protected static AsnMember[]
        info;

    static
    {
        // The property is looked up on dnLengthConfig, which is not declared here, with "64"
        // passed as the fallback.
        if (MAX_LENGTH == 0)
        {
            // Set max length from property
            String property = dnLengthConfig.getProperty (OU_MAX_PROPERTY, OU_MAX_DEFAULT);
            try
            {
                // A value that parses is used as is, so "200" allows up to 200 and "0" gives a
                // constraint from 1 to 0; text such as "abc" or "64 " throws and is replaced by
                // 64.
                MAX_LENGTH = Integer.parseInt (property);
            }
            catch (NumberFormatException e)
            {
                // Leave default value
                MAX_LENGTH = Integer.parseInt (OU_MAX_DEFAULT);
            }
        }

        // This must follow the lookup above, or each AsnSizeConstraint would be built with zero;
        // the bound is fixed once the class is initialized.
        info =
            new AsnMember[]

            {

                new AsnMember
                    (
                        X520OrganizationUnitName.t61StringClass    == null ? X520OrganizationUnitName.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520OrganizationUnitName.t61StringClass,
                        TELETEXT,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    ),

                new AsnMember
                    (
                        X520OrganizationUnitName.printableStringClass    == null ? X520OrganizationUnitName.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520OrganizationUnitName.printableStringClass,
                        PRINTABLE,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    ),

                new AsnMember
                    (
                        X520OrganizationUnitName.utf8StringClass    == null ? X520OrganizationUnitName.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520OrganizationUnitName.utf8StringClass,
                        UTF8,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    ),

                new AsnMember
                    (
                        X520OrganizationUnitName.bmpStringClass    == null ? X520OrganizationUnitName.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520OrganizationUnitName.bmpStringClass,
                        BMP,
                        false,
                        new AsnSizeConstraint(1, MAX_LENGTH)
                    )

            };

    }

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These fields have no initializer, so the values the static block already stored stay in
     * place; adding = null would reset them after the block ran. The block reaches them by
     * class-qualified name, which the language requires for reads before the declaration.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520OrganizationUnitName ()
    {
        // Passes the configured four-member table to DirectoryString.
        super (info);
    }

    //-----------------------------------------------------------

    public X520OrganizationUnitName
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520OrganizationUnitName
        (
            String value
        )
    {
        this ();
        // Follows this() so the table is installed before setValue handles the string.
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
            // Class.forName's checked exception cannot escape a static block, so it becomes an
            // unchecked Error with the original message, which ends initialization of this class.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
