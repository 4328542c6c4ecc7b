/*
 * Maps ASN classes to their universal tags and answers subtype questions about them with
 * Class.isAssignableFrom. Static initialization loads each class by name through loadClass, caches
 * it in the static Class fields and registers primitive classes in primitiveTypeMap. getTag first
 * looks up the exact class in that map, then tests supertypes in a fixed order. The map and the
 * cache fields must therefore be filled before getTag runs, which class initialization ensures.
 */
package com.pribenix.asn;

import java.util.Hashtable;

/**
 * Static methods and values helpful in determining ASN1 objects and their classes
 */
class AsnClass
{

	
	
    /**
     * Keyed by the exact Class object, so a Hashtable lookup matches only the listed classes
     * themselves and never their subclasses; subclasses are left to the supertype checks in
     * getTag.
     */
    private static final Hashtable primitiveTypeMap = new Hashtable();
    /**
     * Static fields are initialized in textual order, so each of these constants runs before the
     * static block. It stores the loaded class in its cache field, and since the cache fields
     * further down have no initializer, that stored value is not reset afterwards.
     */
    private static final Class ASN_OBJECT = ((AsnClass.asnObjectClass == null) ?
           (AsnClass.asnObjectClass = AsnClass.loadClass("com.pribenix.asn.AsnObject")) : AsnClass.asnObjectClass);
    private static final Class PRIMITIVE = ((AsnClass.asnPrimitiveClass == null) ?
            (AsnClass.asnPrimitiveClass = AsnClass.loadClass("com.pribenix.asn.AsnPrimitive")) : AsnClass.asnPrimitiveClass);
    private static final Class ENUMERATED = ((AsnClass.asnEnumeratedClass == null) ?
            (AsnClass.asnEnumeratedClass = AsnClass.loadClass("com.pribenix.asn.AsnEnumerated")) : AsnClass.asnEnumeratedClass);
    private static final Class SEQUENCE = ((AsnClass.asnSequenceClass == null) ?
            (AsnClass.asnSequenceClass = AsnClass.loadClass("com.pribenix.asn.AsnSequence")) : AsnClass.asnSequenceClass);
    private static final Class SEQUENCE_OF = ((AsnClass.asnSequenceOfClass == null) ?
            (AsnClass.asnSequenceOfClass = AsnClass.loadClass("com.pribenix.asn.AsnSequenceOf")) : AsnClass.asnSequenceOfClass);
    private static final Class SET = ((AsnClass.asnSetClass == null) ?
            (AsnClass.asnSetClass = AsnClass.loadClass("com.pribenix.asn.AsnSet")) : AsnClass.asnSetClass);
    private static final Class SET_OF = ((AsnClass.asnSetOfClass == null) ?
            (AsnClass.asnSetOfClass = AsnClass.loadClass("com.pribenix.asn.AsnSetOf")) : AsnClass.asnSetOfClass);
    private static final Class CHOICE = ((AsnClass.asnChoiceClass == null) ?
            (AsnClass.asnChoiceClass = AsnClass.loadClass("com.pribenix.asn.AsnChoice")) : AsnClass.asnChoiceClass);
    private static final Class ANY = ((AsnClass.asnAnyClass == null) ?
            (AsnClass.asnAnyClass = AsnClass.loadClass("com.pribenix.asn.AsnAny")) : AsnClass.asnAnyClass);
	
	// Cached class references, loaded by name on first use
	static Class asnObjectClass;
	/**
	 * Each cache field is filled lazily by the same null check then loadClass pattern, so
	 * whichever of the static initializers or getTag reaches it first loads the class and later
	 * uses reuse it.
	 */
	static Class asnPrimitiveClass;
	static Class asnEnumeratedClass;
	static Class asnSequenceClass;
	static Class asnSequenceOfClass;
	static Class asnSetClass;
	static Class asnSetOfClass;
	static Class asnChoiceClass;
	static Class asnAnyClass;
	static Class asnUTF8StringClass;
	static Class asnPrintableStringClass;
	static Class asnIA5StringClass;
	static Class asnT61StringClass;
	static Class asnVisibleStringClass;
	static Class asnNumericStringClass;
	static Class asnBMPStringClass;
	static Class asnGeneralStringClass;
	static Class asnUTCTimeClass;
	static Class asnGeneralizedTimeClass;
	static Class asnBooleanClass;
	static Class asnIntegerClass;
	static Class asnOctetStringClass;
	static Class asnBitStringClass;
	static Class asnNullClass;
	static Class asnObjectIdClass;
	static Class asnRealClass;
			
    /**
     * Registers each concrete primitive class with its tag, and fills the remaining cache fields
     * as a side effect, before any static method can be called.
     */
    static
    {
        primitiveTypeMap.put(
            ((asnUTF8StringClass == null) ? (asnUTF8StringClass = AsnClass.loadClass("com.pribenix.asn.AsnUTF8String")) : asnUTF8StringClass),
            AsnTag.TagUTF8);		
        primitiveTypeMap.put(
            ((asnPrintableStringClass == null) ? (asnPrintableStringClass = AsnClass.loadClass("com.pribenix.asn.AsnPrintableString")) : asnPrintableStringClass),
            AsnTag.TagPrintableString);
        primitiveTypeMap.put(
            ((asnIA5StringClass == null) ? (asnIA5StringClass = AsnClass.loadClass("com.pribenix.asn.AsnIA5String")) : asnIA5StringClass),
            AsnTag.TagIA5String);  
        primitiveTypeMap.put(
            ((asnT61StringClass == null) ? (asnT61StringClass = AsnClass.loadClass("com.pribenix.asn.AsnT61String")) : asnT61StringClass),
            AsnTag.TagT61String);
        primitiveTypeMap.put(
            ((asnVisibleStringClass == null) ? (asnVisibleStringClass = AsnClass.loadClass("com.pribenix.asn.AsnVisibleString")) : asnVisibleStringClass),
            AsnTag.TagVisibleString);
        primitiveTypeMap.put(
            ((asnNumericStringClass == null) ? (asnNumericStringClass = AsnClass.loadClass("com.pribenix.asn.AsnNumericString")) : asnNumericStringClass),
            AsnTag.TagNumericString);
        primitiveTypeMap.put(
            ((asnBMPStringClass == null) ? (asnBMPStringClass = AsnClass.loadClass("com.pribenix.asn.AsnBMPString")) : asnBMPStringClass),
            AsnTag.TagBMPString);
        primitiveTypeMap.put(
            ((asnGeneralStringClass == null) ? (asnGeneralStringClass = AsnClass.loadClass("com.pribenix.asn.AsnGeneralString")) : asnGeneralStringClass),
            AsnTag.TagGeneralString);
        primitiveTypeMap.put(
            ((asnUTCTimeClass == null) ? (asnUTCTimeClass = AsnClass.loadClass("com.pribenix.asn.AsnUTCTime")) : asnUTCTimeClass),
            AsnTag.TagUTCTime);
        primitiveTypeMap.put(
            ((asnGeneralizedTimeClass == null) ? (asnGeneralizedTimeClass = AsnClass.loadClass("com.pribenix.asn.AsnGeneralizedTime")) : asnGeneralizedTimeClass),
            AsnTag.TagGeneralizedTime);
        primitiveTypeMap.put(
                ((asnBooleanClass == null) ? (asnBooleanClass = AsnClass.loadClass("com.pribenix.asn.AsnBoolean")) : asnBooleanClass),
                AsnTag.TagBoolean);
            primitiveTypeMap.put(
                ((asnIntegerClass == null) ? (asnIntegerClass = AsnClass.loadClass("com.pribenix.asn.AsnInteger")) : asnIntegerClass),
                AsnTag.TagInteger);
            primitiveTypeMap.put(
                ((asnOctetStringClass == null) ? (asnOctetStringClass = AsnClass.loadClass("com.pribenix.asn.AsnOctetString")) : asnOctetStringClass),
                AsnTag.TagOctetString);
            primitiveTypeMap.put(
                ((asnBitStringClass == null) ? (asnBitStringClass = AsnClass.loadClass("com.pribenix.asn.AsnBitString")) : asnBitStringClass),
                AsnTag.TagBitString);
            primitiveTypeMap.put(
                ((asnNullClass == null) ? (asnNullClass = AsnClass.loadClass("com.pribenix.asn.AsnNull")) : asnNullClass),
                AsnTag.TagNull);
            primitiveTypeMap.put(
                ((asnObjectIdClass == null) ? (asnObjectIdClass = AsnClass.loadClass("com.pribenix.asn.AsnObjectId")) : asnObjectIdClass),
                AsnTag.TagObjectId);
            primitiveTypeMap.put(
                ((asnRealClass == null) ? (asnRealClass = AsnClass.loadClass("com.pribenix.asn.AsnReal")) : asnRealClass),
                AsnTag.TagReal);            
    }

    /**
     * Private constructor: the class holds only static members and is never instantiated.
     */
    private AsnClass() {}

    public static final boolean isInstance(Class type, Object value)
    {
        // Returns false for a null value instead of throwing.
        return type.isInstance(value);
    }

    /**
     * Argument order matters: this asks whether subtype can be assigned to type, for example
     * isType(AsnIntegerSubclass, AsnInteger) is true but the reverse is false.
     */
    public static final boolean isType(Class subtype, Class type)
    {
        return type.isAssignableFrom(subtype);
    }

    public static final boolean isChoice(Class type)
    {
        // True for the choice class itself and for any subclass of it.
        return CHOICE.isAssignableFrom(type);
    }

    public static final boolean isAny(Class type)
    {
        return ANY.isAssignableFrom(type);
    }

    /**
     * Returns the universal tag for an ASN class, or null for a primitive with no known base and
     * for an ASN object type outside the sequence and set families. It throws
     * IllegalArgumentException for a class that is not an ASN object at all, and a null type
     * throws NullPointerException from isAssignableFrom.
     */
    public static final AsnTag getTag(Class type)
    {
        AsnTag tag = null;
        // Primitives are handled first, so a primitive subtype never falls through to the sequence
        // or set checks below.
        if (PRIMITIVE.isAssignableFrom(type))
        {
            // Exact match only: AsnInteger itself hits here, while a class extending AsnInteger
            // misses and goes on to the supertype chain.
            tag = (AsnTag) primitiveTypeMap.get(type);
            if (tag == null)
            {
                // The enumerated class is not in the map, so every enumerated subtype is resolved
                // here. It is tested before the other bases, so it wins even if it also inherits
                // from one of them.
                if (ENUMERATED.isAssignableFrom(type))
                {
                    tag = AsnTag.TagEnumerated;
                }
                else if (isType(type, asnBooleanClass==null ? (asnBooleanClass=AsnClass.loadClass("com.pribenix.asn.AsnBoolean")) : asnBooleanClass))
                {
                    tag = AsnTag.TagBoolean;
                }
                else if (isType(type, asnIntegerClass==null ? (asnIntegerClass=AsnClass.loadClass("com.pribenix.asn.AsnInteger")) : asnIntegerClass))
                {
                    // Worked case: a class extending AsnInteger misses the map, is not enumerated
                    // and fails the boolean test, then matches here and gets the integer tag. The
                    // first matching base in this chain decides the tag.
                    tag = AsnTag.TagInteger;
                }
                else if (isType(type, asnBitStringClass==null ? (asnBitStringClass=AsnClass.loadClass("com.pribenix.asn.AsnBitString")) : asnBitStringClass))
                {
                    tag = AsnTag.TagBitString;
                }
                else if (isType(type, asnOctetStringClass==null ? (asnOctetStringClass=AsnClass.loadClass("com.pribenix.asn.AsnOctetString")) : asnOctetStringClass))
                {
                    tag = AsnTag.TagOctetString;
                }
                else if (isType(type, asnNullClass==null ? (asnNullClass=AsnClass.loadClass("com.pribenix.asn.AsnNull")) : asnNullClass))
                {
                    tag = AsnTag.TagNull;
                }
                else if (isType(type, asnObjectIdClass==null ? (asnObjectIdClass=AsnClass.loadClass("com.pribenix.asn.AsnObjectId")) : asnObjectIdClass))
                {
                    tag = AsnTag.TagObjectId;
                }
                else if (isType(type, asnRealClass==null ? (asnRealClass=AsnClass.loadClass("com.pribenix.asn.AsnReal")) : asnRealClass))
                {
                    tag = AsnTag.TagReal;
                }
				else if (isType(type, asnUTF8StringClass==null ? (asnUTF8StringClass=AsnClass.loadClass("com.pribenix.asn.AsnUTF8String")) : asnUTF8StringClass))
				{
					tag = AsnTag.TagUTF8;
				}
				else if (isType(type, asnNumericStringClass==null ? (asnNumericStringClass=AsnClass.loadClass("com.pribenix.asn.AsnNumericString")) : asnNumericStringClass))
				{
					tag = AsnTag.TagNumericString;
				}
                else if (isType(type, asnPrintableStringClass==null ? (asnPrintableStringClass=AsnClass.loadClass("com.pribenix.asn.AsnPrintableString")) : asnPrintableStringClass))
                {
                    tag = AsnTag.TagPrintableString;
                }
                else if (isType(type, asnIA5StringClass==null ? (asnIA5StringClass=AsnClass.loadClass("com.pribenix.asn.AsnIA5String")) : asnIA5StringClass))
                {
                    tag = AsnTag.TagIA5String;
                }
                else if (isType(type, asnT61StringClass==null ? (asnT61StringClass=AsnClass.loadClass("com.pribenix.asn.AsnT61String")) : asnT61StringClass))
                {
                    tag = AsnTag.TagT61String;
                }             
                else if (isType(type, asnBMPStringClass==null ? (asnBMPStringClass=AsnClass.loadClass("com.pribenix.asn.AsnBMPString")) : asnBMPStringClass))
                {
                    tag = AsnTag.TagBMPString;
                }              
                else if (isType(type, asnVisibleStringClass==null ? (asnVisibleStringClass=AsnClass.loadClass("com.pribenix.asn.AsnVisibleString")) : asnVisibleStringClass))
                {
                    tag = AsnTag.TagVisibleString;
                }        
                else if (isType(type, asnGeneralStringClass==null ? (asnGeneralStringClass=AsnClass.loadClass("com.pribenix.asn.AsnGeneralString")) : asnGeneralStringClass))
                {
                    tag = AsnTag.TagGeneralString;
                }  
                else if (isType(type, asnUTCTimeClass==null ? (asnUTCTimeClass=AsnClass.loadClass("com.pribenix.asn.AsnUTCTime")) : asnUTCTimeClass))
                {
                    tag = AsnTag.TagUTCTime;
                }        
                else if (isType(type, asnGeneralizedTimeClass==null ? (asnGeneralizedTimeClass=AsnClass.loadClass("com.pribenix.asn.AsnGeneralizedTime")) : asnGeneralizedTimeClass))
                {
                    // A primitive subtype that extends none of the bases tested above leaves tag
                    // as null.
                    tag = AsnTag.TagGeneralizedTime;
                }

            }
        }
        else
        if (SEQUENCE.isAssignableFrom(type))
        {
            // Sequence is tested before sequence-of and set before set-of, so a class related to
            // both would get the first of each pair.
            tag = AsnTag.TagSequence;
        }
        else if (SEQUENCE_OF.isAssignableFrom(type))
        {
            tag = AsnTag.TagSequenceOf;
        }
        else if (SET.isAssignableFrom(type))
        {
            tag = AsnTag.TagSet;
        }
        else if (SET_OF.isAssignableFrom(type))
        {
            tag = AsnTag.TagSetOf;
        }
        else if (!ASN_OBJECT.isAssignableFrom(type))
        {
            // Reached only when the type is not an ASN object. An ASN object type that matches
            // none of the four collection bases skips this branch and returns null.
            throw new IllegalArgumentException(AsnLogFacility.getString("Asn_Exception11"));
        }
        return tag;
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error the static
     * initializers can throw without a catch. If it is raised while the class initializes,
     * initialization fails and AsnClass cannot be used.
     */
    static Class loadClass(String cl) { try {return Class.forName(cl);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());} }
}
