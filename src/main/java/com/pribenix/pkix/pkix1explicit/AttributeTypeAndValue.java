/*
 * Models one type/value pair, an object identifier plus a value of any ASN.1 type, and converts it
 * to and from a "type=value" text form. Parsing resolves the type by name, or by an "oid." prefix,
 * in the "AttributeValueAssertions" table. It then has the table create the matching value object
 * and fills it from hex-encoded bytes or plain text. toString reverses this by choosing a name, a
 * readable text or a '#'-hex encoding, and quoteReserved guards text holding separators. Three
 * system properties switch between a full dump, the shortest alias and teletex display.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIA5String;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnT61String;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;

public class AttributeTypeAndValue extends AsnSequence {


//////////////////// Constants ///////////////////////

    public static final String TABLE = "AttributeValueAssertions";

    public static final String ID  = "Attribute Type";
    public final static String ANY = "Attribute Value";

    /**
     * These property names are read with Boolean.getBoolean in toString, so each takes effect only
     * when the system property is set to "true" in any letter case.
     */
    public static final String COMPACT_ATTRIBUTES =
            "pribenix.compact.attributes";

    public static final String FULL_ATTRIBUTES =
            "pribenix.display.full.attributes";

    public static final String DISPLAY_TELETEX_APPROXIMATION =
            "pribenix.display.teletex.approximation";


//////////////////// Member Information //////////////////////

    private static AsnMember[] info = {
        new AsnMember( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.objectIdClass == null ?
                com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.objectIdClass = com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.loadClass( "com.pribenix.asn.AsnObjectId" ) : com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.objectIdClass, AttributeTypeAndValue.ID, false ),
        new AsnMember( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.anyClass == null ?
                com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.anyClass = com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.loadClass( "com.pribenix.asn.AsnAny" ) : com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.anyClass, AttributeTypeAndValue.ANY, false, null, 0 )
    };


///////////////////// Constructors ////////////////////////////////

    public AttributeTypeAndValue() {
        super( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.info );
    }


    public AttributeTypeAndValue( AsnObjectId id, AsnObject value ) {
        this();
        setValue( 0, id );
        setValue( 1, value );
    }


    public AttributeTypeAndValue( String id, AsnObject value ) {
        this( (AsnObjectId) AsnIdentifierMap.getObjectIdentifier( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, id ), value );
    }


    /**
     * Parses a textual pair whose id and value are already split apart; both must be non-null
     * because trim and startsWith are called on them.
     */
    public AttributeTypeAndValue( String  id, String value ) {
        this();

        // Leading and trailing blanks are dropped, so " cn" and "cn" resolve the same way.
        id   = id.trim();

        AsnObjectId type;

        // The check ignores case, so "oid.", "OID." and "Oid." all take the numeric path, and the
        // rest, e.g. "1.2.3", is parsed as a dotted identifier.
        if( id.regionMatches( true, 0, "oid.", 0, 4 ) ) {
            type = new AsnObjectId( id.substring( 4 ) );

            // A numeric identifier is accepted only when the table maps it to a value class,
            // because AsnObject.create below needs that class.
            if(    AsnIdentifierMap.getClass( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, type ) == null ) {
                throw new IllegalArgumentException( PKIX1ExplicitLogFacility.getString( "PKIX1Explicit_OidUnknown", new Object[] { id.substring( 4 ), com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE } ) );
            }
        }
        else {
            // Any other id is treated as a registered name; an unknown name gives null and is
            // rejected just below.
            type = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, id );

            if( type == null ) {
                throw new IllegalArgumentException( PKIX1ExplicitLogFacility.getString( "PKIX1Explicit_NoSuchElemName", new Object[] { id, com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE } ) );
            }
        }

        AsnObject  val;

        try {
            // Builds an empty value object of the class the table registers for this identifier;
            // any failure here becomes an Error, not an argument error.
            val = AsnObject.create( type, com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE );
        }
        catch( Exception e ) {
            throw new Error( e.toString() );
        }

        // A leading '#' marks the rest as hex of an encoded value: the digits after it are turned
        // into bytes and decoded into val, and a decoding failure is logged and rethrown as
        // IllegalArgumentException.
        if( value.startsWith( "#" ) ) {
            try {
                val.decode( ArrayUtils.fromHex( value.substring( 1 ) ), 1 );
            }
            catch( AsnException e ) {
                StaticLog.write( PKIX1ExplicitLogFacility.getFacility(), 5, e );
                throw new IllegalArgumentException( PKIX1ExplicitLogFacility.getString( "PKIX1Explicit_InvalidAVAValue", new Object[] { value.substring( 1 ), val.getClass().getName(), e } ) );
            }
        }
        else {
            // Plain text is accepted only by these string-like value classes, tested in this
            // order; any other class is rejected.
            if( val instanceof AsnString ) {
                ((AsnString) val ).setValue( value );
            }
            else if( val instanceof DirectoryString ) {
                ((DirectoryString) val ).setValue( value );
            }
            else if( val instanceof AttributeValue ) {
                ((AttributeValue) val).setStringValue( value );
            }
            else {
                throw new IllegalArgumentException( PKIX1ExplicitLogFacility.getString( "PKIX1Explicit_InvalidAVAType", new Object[] { val.getClass().getName() } ) );
            }
        }

        setValue( 0, type  );
        setValue( 1, val   );
    }


    /**
     * @param depth What level of this structure do you want? (0=very top level)
     **/
    public String toString( int depth ) {
         // With the full-attributes property set, the generic sequence dump is returned and none
         // of the text rules below apply.
         if( Boolean.getBoolean( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.FULL_ATTRIBUTES  ) ) {
            return super.toString( depth );
         }

        // The default label is the table's name for the identifier, or null when the identifier
        // has no name.
        String  type = AsnIdentifierMap.getName( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, getValue( 0 ) );

        // Compact mode scans all aliases and keeps the shortest; since the test is strictly
        // shorter, the earliest of equally short names wins, e.g. {"commonName", "CN", "cn"} gives
        // "CN".
        if( Boolean.getBoolean( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.COMPACT_ATTRIBUTES  ) ) {
            String[] names = AsnIdentifierMap.getNames( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, getValue( 0 ) );

            if( names != null ) {
                type = names[ 0 ];

                for( int i = 0; i < names.length; i++) {
                    if( names[ i ].length() < type.length() ) {
                        type = names[ i ];
                    }
                }
            }
        }

        // Unnamed identifiers fall back to "OID." plus the dotted value, the prefix form the
        // string constructor accepts.
        if( type == null ) {
            type = "OID." + ((AsnObjectId) getValue( 0 )).getValue();
        }

        String  text = null;

        // Only values with readable text set text; DirectoryString choices outside the listed
        // string classes leave it null, and so does teletex unless its property is set.
        if( getValue( 1 ) instanceof AsnString ) {
            text = ((AsnString) getValue( 1 )).getValue();
        }
        else if( getValue( 1 ) instanceof DirectoryString ) {
            AsnString value = (AsnString) ((DirectoryString) getValue( 1 )).getChoice();

            if(    (value instanceof AsnIA5String )
                || (value instanceof AsnPrintableString )
                || (value instanceof AsnPrintableString )
                || (value instanceof AsnUTF8String )
                || (    Boolean.getBoolean( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.DISPLAY_TELETEX_APPROXIMATION  )
                        && (value instanceof AsnT61String ) ) ) {
                text = value.getValue();
            }
        }
        else if( getValue( 1 ) instanceof AttributeValue ) {
            text = ((AttributeValue) getValue( 1 )).toReadableString();
        }

        // Values without readable text are written as '#' plus the hex of their encoding, the form
        // the string constructor decodes; this form is not quoted.
        if( text == null ) {
            try {
                text = '#' + ArrayUtils.toHex( getValue( 1 ).encode( 1 ) );
            }
            catch( AsnException e ) {
                StaticLog.write( PKIX1ExplicitLogFacility.getFacility(), 5, e );
                throw new IllegalArgumentException( PKIX1ExplicitLogFacility.getString( "PKIX1Explicit_ErrEncAVAValue", new Object[] { getValue( 1 ), getValue( 1 ).getClass().getName(), e } ) );
            }
        }
        else {
            text = com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.quoteReserved( text );
        }

        // For example, depth 0, type "CN" and text a,b give CN="a,b".
        return Indent.indent( depth ) + type + '=' + text;
    }
    
    
    /**
     * Lookup table indexed by char with '\\' + 1 entries; any char above the backslash falls
     * outside it and is never reserved.
     */
    private static final boolean[] RESERVED = new boolean[ '\\' + 1 ];

    static {
        RESERVED[ ',' ] = true;
        RESERVED[ '=' ] = true;
        RESERVED[ '\r' ] = true;
        RESERVED[ '+' ] = true;
        RESERVED[ '<' ] = true;
        RESERVED[ '>' ] = true;
        RESERVED[ '#' ] = true;
        RESERVED[ ';' ] = true;
        RESERVED[ '\\' ] = true;
        RESERVED[ '"' ] = true;
    };
    
    /**
     * Wraps the text in double quotes when it starts or ends with whitespace or holds any reserved
     * char, and puts a backslash before every double quote; e.g. a"b becomes "a\"b", while abc
     * comes back unchanged. Empty text is returned unchanged because the whitespace test requires
     * length > 0.
     */
    static final String quoteReserved( String text ) {
        boolean quote = false;

        if( (text.length() > 0) &&
            (    Character.isWhitespace( text.charAt( 0               ) )
              || Character.isWhitespace( text.charAt( text.length() -1 ) ) ) ) {
            quote = true;
        }

        for( int i = 0; i < text.length(); i++ ) {
            final char ch = text.charAt( i );

            if( (ch < RESERVED.length ) && RESERVED[ ch ] ) {
                quote = true;
            }

            if( ch == '"' ) {
                // After the insert the quote sits at i+1; the i++ here plus the loop's own step
                // move past it, so it is not escaped twice.
                text = text.substring( 0, i ) + "\\" + text.substring( i++ );
            }
        }

        return quote ? ('"' + text + '"') : text;
    }

    /**
     * The same table is returned for every member index.
     */
    public String getTableName( int member ) {
        return  com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE;
    }

    /**
     * Class caches filled while info is built; they have no initializer, so the stored values
     * remain.
     */
    static Class objectIdClass;
    static Class anyClass;
    /**
     * Turns ClassNotFoundException into an Error so the method can be used inside static
     * initializers.
     */
    static Class loadClass( String name ) {
        try
        {
            return Class.forName( name );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
