/*
 * Holds a sequence of UTF-8 text strings that is built from one string, an array or appended
 * strings, and is read back by index. The single member descriptor, info, names AsnUTF8String as
 * the element class, which lookupClass resolves once.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;
import com.pribenix.asn.AsnUTF8String;

/**
 *     PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * 
 * <I>PKIFreeText allows different parts of a PKIMessage to have 
 * human-readable (and therefore user displayable and eventually
 * translatable) strings.</I>
 */
public class PKIFreeText extends AsnSequenceOf
{
    public static final String VALUE = "Text";

    /**
     * Reads the cache through the qualified name, because Java rejects a simple-name read of a
     * static field declared later.
     */
    protected static AsnMember info = 
        new AsnMember( PKIFreeText.asnUtf8StringClass == null ?
                       (asnUtf8StringClass = lookupClass(
                                "com.pribenix.asn.AsnUTF8String" ))
                                    : PKIFreeText.asnUtf8StringClass, VALUE, false );

    static Class asnUtf8StringClass;

    public PKIFreeText()
    {
        super( info );
    }
    
    public PKIFreeText( String pText )
    {
        this();
        
        // A null argument leaves the sequence empty.
        if ( pText == null )
            return;
        
        setValue( 0, new AsnUTF8String( pText ) );
    }
    
    public PKIFreeText( String [] pText )
    {
        this();
        
        if ( pText == null )
            return;
        
        // Fills positions 0 to length-1 in order; a null array leaves the sequence empty.
        for ( int i = 0; i < pText.length; i++ )
            setValue( i, new AsnUTF8String( pText[ i ] ) );
    }
    
    public void addText( String pText )
    {
        addValue( new AsnUTF8String( pText ) );
    }
    
    public String getText( int pIndex )
    {
        // The cast matches the AsnUTF8String elements that the constructors and addText store.
        return ( ( AsnUTF8String )getValue( pIndex ) ).getValue();
    }
    
    static Class lookupClass( String pClassName )
    {
        try
        {
            return Class.forName( pClassName );
        }
        catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
