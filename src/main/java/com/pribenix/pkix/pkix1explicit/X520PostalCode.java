/*
 * Models a postal code as a choice among teletex, printable, UTF8 and BMP strings, each with a
 * size constraint from 1 to 40. The static info table pairs each alternative with four things: its
 * class, a public name constant, a false flag and that constraint. The class is loaded by name
 * through classForName and cached in a static Class field. All constructors give this shared table
 * to DirectoryString. The String constructor then stores its value through setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520PostalCode ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-postal-code)),
        printableString   PrintableString (SIZE (1..ub-postal-code)),
        utf8String        UTF8String      (SIZE (1..ub-postal-code)),
        bmpString         BMPString       (SIZE (1..ub-postal-code)) }

   ub-postal-code INTEGER ::= 40 -- Maximum number of characters
*/
public class
    X520PostalCode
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
                    X520PostalCode.t61StringClass    == null ? X520PostalCode.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520PostalCode.t61StringClass,
                    TELETEXT,
                    false,
                    new AsnSizeConstraint(1, 40)
                ),

            new AsnMember
                (
                    X520PostalCode.printableStringClass    == null ? X520PostalCode.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520PostalCode.printableStringClass,
                    PRINTABLE,
                    false,
                    new AsnSizeConstraint(1, 40)
                ),

            new AsnMember
                (
                    X520PostalCode.utf8StringClass    == null ? X520PostalCode.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520PostalCode.utf8StringClass,
                    UTF8,
                    false,
                    new AsnSizeConstraint(1, 40)
                ),

            new AsnMember
                (
                    X520PostalCode.bmpStringClass    == null ? X520PostalCode.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520PostalCode.bmpStringClass,
                    BMP,
                    false,
                    new AsnSizeConstraint(1, 40)
                )

        };

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These fields lack an initializer on purpose of order: info, declared above, already stored
     * the loaded classes here during class initialization, and any = null initializer would run
     * afterwards and erase them. The table reads them by class-qualified name because a
     * simple-name read before the declaration does not compile.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520PostalCode ()
    {
        // Passes the shared table, with its bound of 40 for every alternative, to DirectoryString.
        super (info);
    }

    //-----------------------------------------------------------

    public X520PostalCode
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        // Forwards the tag and object, together with the same table.
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520PostalCode
        (
            String value
        )
    {
        this ();
        // Comes after this() so the table is already set when setValue gets the string.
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
            // Loads and initializes the named class through this class's loader.
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException is checked and may not leave a static initializer, so an
            // unchecked Error with the same message is thrown instead; during the build of info it
            // makes this class fail to initialize.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
