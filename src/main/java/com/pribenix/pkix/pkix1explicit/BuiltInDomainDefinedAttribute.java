/*
 * Pairs two printable strings, a domain type and a domain value, as a two-member sequence. The
 * two-string constructor wraps plain Java strings, and the getters unwrap members 0 and 1 back to
 * strings.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSequence;

public class BuiltInDomainDefinedAttribute extends AsnSequence {


//////////////////// Constants ///////////////////////

    /**
     * The type is the particular kind of attribute
     * defined for a given country.
     **/
    public static final String TYPE   = "Domain Type";
    public static final String VALUE  = "Domain Value";


//////////////////// Member Information //////////////////////

    protected static AsnMember[] info = {
        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.printableStringClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.printableStringClass = com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.loadClass( "com.pribenix.asn.AsnPrintableString" ) : com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.printableStringClass, TYPE, false ),
        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.printableStringClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.printableStringClass = com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.loadClass( "com.pribenix.asn.AsnPrintableString" ) : com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.printableStringClass, VALUE, false )
    };


///////////////////// Constructors ////////////////////////////////

    public BuiltInDomainDefinedAttribute() {
        super( com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.info );
    }


    /**
     * Member order follows info: the type goes to index 0 and the value to index 1.
     */
    public BuiltInDomainDefinedAttribute( String type, String value ) {
        super( com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute.info );
        setValue( 0, new AsnPrintableString( type  ) );
        setValue( 1, new AsnPrintableString( value ) );
    }

    /**
     * The cast holds because info declares member 0 as AsnPrintableString; the same applies to
     * member 1 in getDomainValue.
     */
    public    String getDomainType() {
        return ((AsnPrintableString) getValue( 0 )).getValue();
    }


    public    String getDomainValue() {
        return ((AsnPrintableString) getValue( 1 )).getValue();
    }


  /**
   * One cache serves both info entries: the first entry loads the class and the second finds it
   * already set and reuses it. loadClass turns a missing class into NoClassDefFoundError.
   */
  static Class printableStringClass;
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
