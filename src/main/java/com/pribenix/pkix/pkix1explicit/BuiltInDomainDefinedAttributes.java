/*
 * Sequence whose elements are all BuiltInDomainDefinedAttribute, described by one shared static
 * member descriptor. The descriptor is protected, so subclasses can pass the same one to this
 * base.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 *  A list of the particular "domain defined attributes" supported
 *  for a given country.
 **/

public class BuiltInDomainDefinedAttributes extends AsnSequenceOf {


//////////////////// Constants ///////////////////////

    public static final String VALUE  = "Attribute";


//////////////////// Member Information //////////////////////

    protected static AsnMember info =
        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes.builtInDomainDefinedAttributeClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes.builtInDomainDefinedAttributeClass = com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes.loadClass( "com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttribute" ) : com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes.builtInDomainDefinedAttributeClass,
                com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes.VALUE, false
         );


///////////////////// Constructors ////////////////////////////////

    public BuiltInDomainDefinedAttributes() {
        super( com.pribenix.pkix.pkix1explicit.BuiltInDomainDefinedAttributes.info );
    }


  /**
   * Set while info is built and declared without an initializer, so the stored Class is kept;
   * loadClass turns a missing class into NoClassDefFoundError for use in that static initializer.
   */
  static Class builtInDomainDefinedAttributeClass;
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
