/*
 * Models the ASN.1 sequence for a characteristic-two field as three members: an integer field
 * size, an object identifier choosing the basis, and an open-typed value. AsnSequence works from
 * the static member table, whose order fixes the indexes 0, 1 and 2. The full constructor fills
 * those indexes, and getTableName returns the same fixed name for every index.
 */
package com.pribenix.ecc;

import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;

/**
     * Representation of the ASN.1 type CharacteristicTwo
     */
public class CharacteristicTwo extends AsnSequence {

   /** Object Identifier */
   public final static AsnObjectId GNBASIS = new AsnObjectId ("1.2.840.10045.1.2.3.1");

   /** Object Identifier */
   public final static AsnObjectId TPBASIS = new AsnObjectId ("1.2.840.10045.1.2.3.2");

   /** Object Identifier */
   public final static AsnObjectId PPBASIS = new AsnObjectId ("1.2.840.10045.1.2.3.3");

   public static final String TABLE = "ECCharacteristicTwo";

   /** Name of the Field Size member */
   private static final String  FIELD_SIZE = "Field Size";

   /** Name of the Basis member */
   private static final String  BASIS = "Basis";

   /** Name of the Value member */
   private static final String  VALUE = "Value";

   /**
    * Default constructor
    */
   public CharacteristicTwo ()
   {
       super (info);
   }

   /**
    * basis 1 selects GNBASIS and 2 selects TPBASIS; any other number, such as 0 or 3, falls
    * through to PPBASIS.
    */
   public CharacteristicTwo (AsnInteger fieldSize,
			     int         basis,
			     AsnObject   nullOrParameter)
   {
       // The default constructor runs first so the member table is installed before any value is
       // set by index.
       this ();
       setValue (0, fieldSize);
       if (basis == 1)
	   setValue (1, GNBASIS);
       else if (basis == 2)
	   setValue (1, TPBASIS);
       else 
	   setValue (1, PPBASIS);
       // nullOrParameter is stored as given; this code does not check it against the chosen basis.
       setValue (2, nullOrParameter);
   }

   public String getTableName (int index)
   {
      return TABLE;    
   }

   private static AsnMember[] info =
   {
       new AsnMember
       (CharacteristicTwo.asnIntegerClass
        == null ?
        CharacteristicTwo.asnIntegerClass = classForName ("com.pribenix.asn.AsnInteger")
        : CharacteristicTwo.asnIntegerClass,
        FIELD_SIZE,
        false),    
       new AsnMember
       (CharacteristicTwo.asnObjectIdClass
        == null ?
        CharacteristicTwo.asnObjectIdClass = classForName ("com.pribenix.asn.AsnObjectId")
        : CharacteristicTwo.asnObjectIdClass,
        BASIS,
        false),
       new AsnMember
       (CharacteristicTwo.asnAnyClass
        == null ?
        CharacteristicTwo.asnAnyClass = classForName ("com.pribenix.asn.AsnAny")
        : CharacteristicTwo.asnAnyClass,
        VALUE, false,
	null, 1)
   };
   
   /**
    * These fields have no initializer, so the Class objects stored into them while the info table
    * is built earlier in static initialization are kept.
    */
   static Class asnObjectIdClass;
   static Class asnIntegerClass;
   static Class asnAnyClass;
   
   static Class classForName (String nm)
   {
       try
       {
	   return Class.forName (nm);
       }
       catch (ClassNotFoundException cnfe)
       {
	   // Rethrown as an Error because the static initializer that builds the table cannot throw a
	   // checked exception.
	   throw new NoClassDefFoundError (cnfe.getMessage ());
       }
   }
    
}
