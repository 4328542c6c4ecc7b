/*
 * Models a directory name as a choice among teletex, printable, UTF8 and BMP strings, each with a
 * size constraint from 1 to 32768. The static info table gives each alternative four things: its
 * class, a public name constant, a false flag and the constraint. The class is loaded by name
 * through classForName and cached in a static Class field. Every constructor passes that one
 * shared table to DirectoryString. The String constructor then stores its value through setValue.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

/*
    X520Name ::= CHOICE {
        teletexString     TeletexString   (SIZE (1..ub-name)),
        printableString   PrintableString (SIZE (1..ub-name)),
        utf8String        UTF8String      (SIZE (1..ub-name)),
        bmpString         BMPString       (SIZE (1..ub-name)) }

   ub-name INTEGER ::= 32768 -- Maximum number of characters
*/
public class
    X520Name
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
                    X520Name.t61StringClass    == null ? X520Name.t61StringClass    = classForName ("com.pribenix.asn.AsnT61String")          : X520Name.t61StringClass,
                    TELETEXT,
                    false,
                    new AsnSizeConstraint(1, 32768)
                ),

            new AsnMember
                (
                    X520Name.printableStringClass    == null ? X520Name.printableStringClass    = classForName ("com.pribenix.asn.AsnPrintableString") : X520Name.printableStringClass,
                    PRINTABLE,
                    false,
                    new AsnSizeConstraint(1, 32768)
                ),

            new AsnMember
                (
                    X520Name.utf8StringClass    == null ? X520Name.utf8StringClass    = classForName ("com.pribenix.asn.AsnUTF8String")     : X520Name.utf8StringClass,
                    UTF8,
                    false,
                    new AsnSizeConstraint(1, 32768)
                ),

            new AsnMember
                (
                    X520Name.bmpStringClass    == null ? X520Name.bmpStringClass    = classForName ("com.pribenix.asn.AsnBMPString")      : X520Name.bmpStringClass,
                    BMP,
                    false,
                    new AsnSizeConstraint(1, 32768)
                )

        };

    //-----------------------------------------------------------

    static Class t61StringClass;
    /**
     * These Class fields have no initializer. They are declared after info, and info's initializer
     * has already stored the loaded classes in them. An initializer such as = null would run
     * later, in textual order, and clear them. The table reads them through the class name because
     * reading a static field by its simple name before its declaration does not compile.
     */
    static Class printableStringClass;
    static Class utf8StringClass;
    static Class bmpStringClass;

    //-----------------------------------------------------------

    public X520Name ()
    {
        // Passes the shared four-member table to DirectoryString.
        super (info);
    }

    //-----------------------------------------------------------

    public X520Name
        (
            AsnTag  tag,
            AsnObject object
        )
    {
        // Forwards the tag and object unchanged, along with the same table.
        super (info, tag, object);
    }

    //-----------------------------------------------------------

    public X520Name
        (
            String value
        )
    {
        this ();
        // Runs after this() so the object already holds info when setValue receives the string.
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
            // The one-argument forName loads and initializes the named class through the class
            // loader of this class.
            return  Class.forName
                        (
                            className
                        );

        }
        catch (ClassNotFoundException e)
        {
            // ClassNotFoundException is checked, and a static initializer may not throw it, so it
            // is rethrown as an unchecked Error with the same message; raised while info is built,
            // it aborts initialization of this class.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
