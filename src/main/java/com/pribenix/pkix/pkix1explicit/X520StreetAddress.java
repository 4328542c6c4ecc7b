/*
 * Models a street address as a choice among teletex, printable, UTF8 and BMP strings, each given a
 * size constraint from 1 to 128. The static info table lists each alternative's class, a name
 * constant, a false flag and the constraint. Each class is loaded by name through classForName and
 * kept in a static Class field. Every constructor passes this same table to DirectoryString. The
 * String constructor follows up with setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520StreetAddress ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-street-address)),
        printableString   PrintableString (SIZE (1..ub-street-address)),
        utf8String        UTF8String      (SIZE (1..ub-street-address)),
        bmpString         BMPString       (SIZE (1..ub-street-address)) }

   ub-street-address INTEGER ::= 128 -- Maximum number of characters
*/
public class
    X520StreetAddress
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

    //-----------------------------------------------------------

    protected static AsnMember[]
        info =
            new AsnMember[]

        {

            new AsnMember
                (
                    X520StreetAddress.t61StringClass    == null ? X520StreetAddress.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520StreetAddress.t61StringClass,
                    TELETEXT,
                    false,
                    new AsnSizeConstraint(1, 128)
                ),

            new AsnMember
                (
                    X520StreetAddress.printableStringClass    == null ? X520StreetAddress.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520StreetAddress.printableStringClass,
                    PRINTABLE,
                    false,
                    new AsnSizeConstraint(1, 128)
                ),

            new AsnMember
                (
                    X520StreetAddress.utf8StringClass    == null ? X520StreetAddress.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520StreetAddress.utf8StringClass,
                    UTF8,
                    false,
                    new AsnSizeConstraint(1, 128)
                ),

            new AsnMember
                (
                    X520StreetAddress.bmpStringClass    == null ? X520StreetAddress.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520StreetAddress.bmpStringClass,
                    BMP,
                    false,
                    new AsnSizeConstraint(1, 128)
                )

        };

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These fields have no initializer because info, declared earlier, stores the loaded classes
     * in them first. An initializer such as = null, running later in textual order, would erase
     * them. Class-qualified names are used in the table because reading these fields by simple
     * name before their declaration does not compile.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520StreetAddress ()
    {
        // Supplies the shared table to DirectoryString.
        super (info);
    }

    //-----------------------------------------------------------

    public X520StreetAddress
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        // Forwards the tag and object unchanged, with the same table.
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520StreetAddress
        (
            String value
        )
    {
        this ();
        // Placed after this() so setValue runs only once info is in place.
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
            // Loads the named class with this class's loader and initializes it.
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // The checked ClassNotFoundException cannot propagate out of a static initializer, so
            // an unchecked Error with the same message replaces it; raised while info is built, it
            // stops this class from initializing.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
