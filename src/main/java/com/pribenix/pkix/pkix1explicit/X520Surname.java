/*
 * Models a surname as a choice among teletex, printable, UTF8 and BMP strings, each limited by a
 * size constraint from 1 to 40. The static info table gives every alternative its class, a name
 * constant, a false flag and that constraint. The classes are loaded by name through classForName
 * and cached in static Class fields. Each constructor passes this shared table to DirectoryString.
 * The String constructor then calls setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520Surname ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-surname)),
        printableString   PrintableString (SIZE (1..ub-surname)),
        utf8String        UTF8String      (SIZE (1..ub-surname)),
        bmpString         BMPString       (SIZE (1..ub-surname)) }

   ub-surname INTEGER ::= 40 -- Maximum number of characters
*/
public class
    X520Surname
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
                    X520Surname.t61StringClass    == null ? X520Surname.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520Surname.t61StringClass,
                    TELETEXT,
                    false,
                    new AsnSizeConstraint(1, 40)
                ),

            new AsnMember
                (
                    X520Surname.printableStringClass    == null ? X520Surname.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520Surname.printableStringClass,
                    PRINTABLE,
                    false,
                    new AsnSizeConstraint(1, 40)
                ),

            new AsnMember
                (
                    X520Surname.utf8StringClass    == null ? X520Surname.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520Surname.utf8StringClass,
                    UTF8,
                    false,
                    new AsnSizeConstraint(1, 40)
                ),

            new AsnMember
                (
                    X520Surname.bmpStringClass    == null ? X520Surname.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520Surname.bmpStringClass,
                    BMP,
                    false,
                    new AsnSizeConstraint(1, 40)
                )

        };

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These fields are left without an initializer so that the classes stored during info's
     * earlier initializer survive; an = null initializer would run after it and reset them. The
     * table refers to them by class-qualified name, as required for reads before the declaration.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520Surname ()
    {
        // Passes DirectoryString the shared table, where every alternative has the bound 40.
        super (info);
    }

    //-----------------------------------------------------------

    public X520Surname
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        // Forwards the tag and object along with the same table.
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520Surname
        (
            String value
        )
    {
        this ();
        // Comes after this(), so info is installed before setValue receives the string.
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
            // This forName overload initializes the class it loads and uses this class's loader.
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException is checked and not allowed out of a static initializer, so it
            // is rethrown as an unchecked Error with the same message; raised during info's build,
            // it halts initialization of this class.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
