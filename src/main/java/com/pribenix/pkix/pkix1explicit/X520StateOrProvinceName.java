/*
 * Models a state or province name as a choice among teletex, printable, UTF8 and BMP strings, each
 * constrained to sizes 1 through 128. The static info table describes each alternative by its
 * class, a name constant, a false flag and that constraint. Each class is loaded by name via
 * classForName and cached in a static Class field. Constructors pass this one table to
 * DirectoryString. The String form then sets its value through setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520StateOrProvinceName ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-state-name)),
        printableString   PrintableString (SIZE (1..ub-state-name)),
        utf8String        UTF8String      (SIZE (1..ub-state-name)),
        bmpString         BMPString       (SIZE (1..ub-state-name)) }

   ub-state-name INTEGER ::= 128 -- Maximum number of characters
*/
public class
    X520StateOrProvinceName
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
                    X520StateOrProvinceName.t61StringClass    == null ? X520StateOrProvinceName.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520StateOrProvinceName.t61StringClass,
                    TELETEXT,
                    false,
                    new AsnSizeConstraint(1, 128)
                ),

            new AsnMember
                (
                    X520StateOrProvinceName.printableStringClass    == null ? X520StateOrProvinceName.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520StateOrProvinceName.printableStringClass,
                    PRINTABLE,
                    false,
                    new AsnSizeConstraint(1, 128)
                ),

            new AsnMember
                (
                    X520StateOrProvinceName.utf8StringClass    == null ? X520StateOrProvinceName.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520StateOrProvinceName.utf8StringClass,
                    UTF8,
                    false,
                    new AsnSizeConstraint(1, 128)
                ),

            new AsnMember
                (
                    X520StateOrProvinceName.bmpStringClass    == null ? X520StateOrProvinceName.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520StateOrProvinceName.bmpStringClass,
                    BMP,
                    false,
                    new AsnSizeConstraint(1, 128)
                )

        };

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * No initializer is given for these Class fields because info's initializer, which runs
     * earlier in textual order, has already filled them. An initializer such as = null would clear
     * them after that. The table uses class-qualified names for them, since a simple-name read
     * ahead of the declaration is a compile error.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520StateOrProvinceName ()
    {
        // Hands DirectoryString the shared table, whose four alternatives all use the bound of
        // 128.
        super (info);
    }

    //-----------------------------------------------------------

    public X520StateOrProvinceName
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        // Forwards the tag and object together with the same table.
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520StateOrProvinceName
        (
            String value
        )
    {
        this ();
        // Must follow this(), so that setValue acts on an object that already holds info.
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
            // The single-argument forName initializes the loaded class and uses the loader that
            // defined this class.
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // Wraps the checked ClassNotFoundException, which a static initializer cannot throw,
            // as an unchecked Error with the same message; thrown while info is built, it leaves
            // this class uninitialized.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
