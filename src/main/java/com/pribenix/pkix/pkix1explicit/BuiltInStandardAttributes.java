/*
 * Describes a fixed nine-member sequence of standard addressing attributes through one static
 * member table shared by every instance. The first two members, country and administration domain,
 * carry no tag of their own. Each of the seven that follow has its own tag, and several have
 * length limits. Member classes are loaded by name and cached in static fields, and members of the
 * same class share one cache.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class BuiltInStandardAttributes extends AsnSequence {


//////////////////// Constants ///////////////////////

    public static final String COUNTRY      = "Country";
    public static final String ADMD         = "Administration Management Domain";
    public static final String NETWORK_ID   = "Network ID";
    public static final String TERMINAL_ID  = "Terminal ID";
    public static final String PRMD         = "Private Management Domain";
    public static final String ORGANIZATION = "Organization";
    public static final String NUMERIC_ID   = "Numeric ID";
    public static final String PERSONAL_NAME= "PERSONAL NAME";
    public static final String ORG_UNIT     = "Organization Unit";

    /**
     * Tags for the seven members after country and ADMD, in info order; they differ only in their
     * second argument, 0 through 6, so each tagged member has a tag of its own.
     */
    public static final AsnTag tagNetwork  = new AsnTag( 128,  0, true );
    public static final AsnTag tagTerminal = new AsnTag( 128,  1, true );
    public static final AsnTag tagPrmd     = new AsnTag( 128,  2, true );
    public static final AsnTag tagOrg      = new AsnTag( 128,  3, true );
    public static final AsnTag tagNumeric  = new AsnTag( 128,  4, true );
    public static final AsnTag tagPersonal = new AsnTag( 128,  5, true );
    public static final AsnTag tagOrgUnit  = new AsnTag( 128,  6, true );


//////////////////// Member Information //////////////////////

    protected static AsnMember[] info =
    {
        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.countryNameClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.countryNameClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.pkix.pkix1explicit.CountryName" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.countryNameClass, BuiltInStandardAttributes.COUNTRY, true ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.administrationDomainNameClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.administrationDomainNameClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.pkix.pkix1explicit.AdministrationDomainName" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.administrationDomainNameClass, BuiltInStandardAttributes.ADMD, true ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.numericStringClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.numericStringClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.asn.AsnNumericString" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.numericStringClass, BuiltInStandardAttributes.NETWORK_ID, tagNetwork, true, new AsnSizeConstraint( 1, 16 ) ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.printableStringClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.printableStringClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.asn.AsnPrintableString" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.printableStringClass, BuiltInStandardAttributes.TERMINAL_ID, tagTerminal, true, new AsnSizeConstraint( 1, 24 ) ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.privateDomainNameClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.privateDomainNameClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.pkix.pkix1explicit.PrivateDomainName" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.privateDomainNameClass, BuiltInStandardAttributes.PRMD, tagPrmd, true ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.printableStringClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.printableStringClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.asn.AsnPrintableString" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.printableStringClass, BuiltInStandardAttributes.ORGANIZATION, tagOrg, true, new AsnSizeConstraint( 1, 64 ) ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.numericStringClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.numericStringClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.asn.AsnNumericString" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.numericStringClass, BuiltInStandardAttributes.NUMERIC_ID, tagNumeric, true, new AsnSizeConstraint( 1, 32 ) ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.personalNameClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.personalNameClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.pkix.pkix1explicit.PersonalName" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.personalNameClass, BuiltInStandardAttributes.PERSONAL_NAME, tagPersonal, true ),

        new AsnMember( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.organizationUnitNamesClass == null ?
                com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.organizationUnitNamesClass = com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.loadClass( "com.pribenix.pkix.pkix1explicit.OrganizationUnitNames" ) : com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.organizationUnitNamesClass, BuiltInStandardAttributes.ORG_UNIT, tagOrgUnit, true, new AsnSizeConstraint( 1, 4 ) )
    };


///////////////////// Constructors ////////////////////////////////

    public BuiltInStandardAttributes() {
        // Every instance uses the same info array, so indexes follow its order: 0 country, 1 ADMD,
        // 2 network ID, 3 terminal ID, 4 private domain, 5 organization, 6 numeric ID, 7 personal
        // name, 8 organization unit names. The size limits given there are: network ID 1 to 16,
        // terminal ID 1 to 24, organization 1 to 64, numeric ID 1 to 32 and organization unit
        // names 1 to 4; country, ADMD, private domain and personal name have none.
        super( com.pribenix.pkix.pkix1explicit.BuiltInStandardAttributes.info );
    }


  /**
   * numericStringClass serves both the network ID and numeric ID entries, and printableStringClass
   * both terminal ID and organization, so each class is loaded once. These fields have no
   * initializers, so values stored while info is built remain.
   */
  static Class countryNameClass;
  static Class administrationDomainNameClass;
  static Class numericStringClass;
  static Class printableStringClass;
  static Class privateDomainNameClass;
  static Class personalNameClass;
  static Class organizationUnitNamesClass;
  /**
   * Turns a checked ClassNotFoundException into NoClassDefFoundError, so a missing member class
   * fails class initialization with an Error.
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
