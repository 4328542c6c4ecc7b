/*
 * Holds a sequence of type/value pairs and searches it by attribute name. Each lookup first turns
 * the name into an object identifier through the type/value pair table. It then compares that
 * identifier with member 0 of each element in order and returns either the matching element's
 * value or its index.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequenceOf;

public class AttributeTypeAndValues extends AsnSequenceOf {


//////////////////// Constants ///////////////////////

    public static final String VALUE  = "Attribute Type and Value";


//////////////////// Member Information //////////////////////

    private static AsnMember info =
        new AsnMember( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues.attributeTypeAndValueClass == null ?
                com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues.attributeTypeAndValueClass = com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues.loadClass( "com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue" ) : com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues.attributeTypeAndValueClass,
                com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues.VALUE, false
        );


///////////////////// Constructors ////////////////////////////////

    public  AttributeTypeAndValues() {
        super( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues.info );
    }


    /**
     * Returns null if no match is found.
     **/
    public AsnObject findFirst( String type ) {
        // An unknown name ends the search at once with null.
        final AsnObjectId id = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, type );

        if( id == null ) {
            return null;
        }

        // Linear scan from index 0; when several elements share the identifier, only the first
        // one's value is returned.
        for( int i = 0; i < size(); i++ ) {
            if( id.equals( ((AttributeTypeAndValue) getValue( i )).getValue( 0 )  ) ) {
                return getAttributeValue( i );
            }
        }

        return null;
     }


    /**
     * Returns -1 if no match is found.
     **/
    public int find( String type, int start ) {
        // The name is resolved as in findFirst; callers can visit each match by passing the last
        // index plus one as start, e.g. with matches at 1 and 4, find(t, 0) = 1, find(t, 2) = 4
        // and find(t, 5) = -1.
        final AsnObjectId id = (AsnObjectId) AsnIdentifierMap.getObjectIdentifier( com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue.TABLE, type );

        if( id == null ) {
            return -1;
        }

        // A start at or beyond size() skips the loop and returns -1.
        for( int i = start; i < size(); i++ ) {
            if( id.equals( ((AttributeTypeAndValue) getValue( i )).getValue( 0 )  ) ) {
                return i;
            }
        }

        return -1;
     }


     /**
      * Each element is cast to AttributeTypeAndValue, and member 1 of it is the value.
      */
     public AsnObject getAttributeValue( int index ) {
         return ((AttributeTypeAndValue) getValue( index )).getValue( 1 );
     }


  /**
   * Class cache filled while info is built; loadClass turns a missing class into
   * NoClassDefFoundError so it can run in a static initializer.
   */
  static Class attributeTypeAndValueClass;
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
