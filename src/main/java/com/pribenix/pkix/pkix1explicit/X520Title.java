/*
 * Models a title as a choice among teletex, printable, UTF8 and BMP strings, each with a size
 * constraint from 1 to 64. The static info table holds each alternative's class, a name constant,
 * a false flag and that constraint. The class is loaded by name through classForName and cached in
 * a static Class field. All constructors give this one table to DirectoryString. The String
 * constructor then stores its value with setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520Title ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-title)),
        printableString   PrintableString (SIZE (1..ub-title)),
        utf8String        UTF8String      (SIZE (1..ub-title)),
        bmpString         BMPString       (SIZE (1..ub-title)) }

   ub-title INTEGER ::= 64 -- Maximum number of characters
*/
public class
    X520Title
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
                    X520Title.t61StringClass    == null ? X520Title.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520Title.t61StringClass,
                    TELETEXT,
                    false,
                    new AsnSizeConstraint(1, 64)
                ),

            new AsnMember
                (
                    X520Title.printableStringClass    == null ? X520Title.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520Title.printableStringClass,
                    PRINTABLE,
                    false,
                    new AsnSizeConstraint(1, 64)
                ),

            new AsnMember
                (
                    X520Title.utf8StringClass    == null ? X520Title.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520Title.utf8StringClass,
                    UTF8,
                    false,
                    new AsnSizeConstraint(1, 64)
                ),

            new AsnMember
                (
                    X520Title.bmpStringClass    == null ? X520Title.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520Title.bmpStringClass,
                    BMP,
                    false,
                    new AsnSizeConstraint(1, 64)
                )

        };

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These fields have no initializer, since info's initializer, which runs first in textual
     * order, has already stored the loaded classes in them. An initializer such as = null would
     * later overwrite those values. The table reads them by class-qualified name because a
     * simple-name read before the declaration will not compile.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520Title ()
    {
        // Hands the shared table, bound 64 for each alternative, to DirectoryString.
        super (info);
    }

    //-----------------------------------------------------------

    public X520Title
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        // Forwards the tag and object with the same table.
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520Title
        (
            String value
        )
    {
        this ();
        // Follows this() so setValue works on an object that already has info.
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
            // Loads the class by name with this class's loader and initializes it.
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // A static initializer cannot throw the checked ClassNotFoundException, so an
            // unchecked Error with the same message is thrown instead; thrown while info is built,
            // it prevents this class from initializing.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
