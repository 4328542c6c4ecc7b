/*
 * Models a sequence of an object identifier followed by a non-empty set of values, built on the
 * generic sequence base from one static member table. Constructors put the identifier in member 0
 * and the set in member 1, taken either as objects or by looking a name up in the "Attributes"
 * identifier table, which is also the table reported for every member.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSetOf;
import com.pribenix.asn.AsnSizeConstraint;

public class Attribute extends AsnSequence {


//////////////////// Constants ///////////////////////

    public static final String TABLE = "Attributes";

    public static final String ID        = "Attribute Identifier";
    public static final String ATTRIBUTE_VALUE = "Attribute Value";


//////////////////// Member Information //////////////////////

    private static AsnMember[] info = {
        new AsnMember( com.pribenix.pkix.pkix1explicit.Attribute.objectIdClass == null ?
                com.pribenix.pkix.pkix1explicit.Attribute.objectIdClass = com.pribenix.pkix.pkix1explicit.Attribute.loadClass( "com.pribenix.asn.AsnObjectId" ) : com.pribenix.pkix.pkix1explicit.Attribute.objectIdClass, Attribute.ID, false ),
        new AsnMember( com.pribenix.pkix.pkix1explicit.Attribute.setOfAnyClass == null ?
                com.pribenix.pkix.pkix1explicit.Attribute.setOfAnyClass = com.pribenix.pkix.pkix1explicit.Attribute.loadClass( "com.pribenix.asn.AsnSetOfAny" ) : com.pribenix.pkix.pkix1explicit.Attribute.setOfAnyClass, Attribute.ATTRIBUTE_VALUE, false, new AsnSizeConstraint( 1, AsnSizeConstraint.MAX ), 0 )
    };
    
    
///////////////////// Constructors ////////////////////////////////

    public Attribute() {
        // Every instance shares the one static info array, so its order fixes the indexes 0 and 1
        // used by setValue.
        super( com.pribenix.pkix.pkix1explicit.Attribute.info );
    }


    public Attribute( AsnObjectId id, AsnSetOf value ) {
        super( com.pribenix.pkix.pkix1explicit.Attribute.info );
        setValue( 0, id );
        setValue( 1, value );
    }


    public Attribute( String id, AsnSetOf value ) {
        // The name is resolved through the "Attributes" table before delegating, so a registered
        // name becomes its AsnObjectId and the rest runs as in the two-object constructor.
        this( (AsnObjectId) AsnIdentifierMap.getObjectIdentifier( com.pribenix.pkix.pkix1explicit.Attribute.TABLE, id ), value );
    }
    
    
    public String getTableName( int member ) {
        return  com.pribenix.pkix.pkix1explicit.Attribute.TABLE;
    }

    /**
     * Class caches filled while info is built; they carry no initializer, so the value stored
     * during info's initialization stays.
     */
    static Class objectIdClass;
    static Class setOfAnyClass;
    /**
     * Turns the checked ClassNotFoundException into an Error so the method can be called from a
     * static field initializer.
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
