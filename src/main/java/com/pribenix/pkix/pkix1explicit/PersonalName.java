/*
 * Models a personal name as an ASN.1 set of up to four printable strings, each under its own
 * context tag [0] to [3] and with its own length range. The static member table info drives the
 * AsnSet superclass, and constructors and getters address members through the tag constants while
 * the string constants label them. The no-argument constructor yields an empty set, and the
 * four-argument one fills every member at once.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSet;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnTag;

public class PersonalName extends AsnSet {
    public static final String SURNAME="Surname";
    public static final String GIVEN_NAME="Given Name";
    public static final String INITIALS="Initials";
    public static final String QUALIFIER="Generation Qualifier";

    public static final AsnTag tagSurname = new AsnTag(0,true);
    public static final AsnTag tagGivenName = new AsnTag(1,true);
    public static final AsnTag tagInitials = new AsnTag(2,true);
    public static final AsnTag tagQualifier = new AsnTag(3,true);
    /**
     * Entries follow tag order. Surname is flagged false and the other three true, and only the
     * getters for the true ones check for an absent value. Lengths are limited to 1–40, 1–16, 1–5
     * and 1–3 characters. The first entry loads and caches the class, and the later ones reuse it.
     */
    protected static AsnMember info[] = {
	new AsnMember(PersonalName.asnPrintableStringClass == null ?
		      (PersonalName.asnPrintableStringClass=loadClass("com.pribenix.asn.AsnPrintableString")) :
		      PersonalName.asnPrintableStringClass, SURNAME,tagSurname,false,new AsnSizeConstraint(1,40)),
	new AsnMember(PersonalName.asnPrintableStringClass == null ?
		      (PersonalName.asnPrintableStringClass=loadClass("com.pribenix.asn.AsnPrintableString")) :
		      PersonalName.asnPrintableStringClass, GIVEN_NAME,tagGivenName,true,new AsnSizeConstraint(1,16)),
	new AsnMember(PersonalName.asnPrintableStringClass == null ?
		      (PersonalName.asnPrintableStringClass=loadClass("com.pribenix.asn.AsnPrintableString")) :
		      PersonalName.asnPrintableStringClass, INITIALS,tagInitials,true,new AsnSizeConstraint(1,5)),
	new AsnMember(PersonalName.asnPrintableStringClass == null ?
		      (PersonalName.asnPrintableStringClass=loadClass("com.pribenix.asn.AsnPrintableString")) :
		      PersonalName.asnPrintableStringClass, QUALIFIER,tagQualifier,true,new AsnSizeConstraint(1,3))};

    /**
     * Declared after info with no initializer, so the class cached while info is built keeps its
     * value instead of being reset.
     */
    static Class asnPrintableStringClass;

    public PersonalName() {
	super(info);
    }

    /**
     * Every argument is wrapped and stored, so all four members are set, not just the surname.
     */
    public PersonalName(String surname, String givenName,
			String initials, String qualifier) {
	this();
	setValue(tagSurname,new AsnPrintableString(surname));
	setValue(tagGivenName,new AsnPrintableString(givenName));
	setValue(tagInitials,new AsnPrintableString(initials));
	setValue(tagQualifier,new AsnPrintableString(qualifier));
    }

    public String getSurname() {
	return ((AsnPrintableString)getValue(tagSurname)).getValue();
    }
    public String getGivenName() {
	AsnPrintableString pstr = ((AsnPrintableString)getValue(tagGivenName));
	if ( pstr != null )
	    return pstr.getValue();
	else
	    return null;
    }
    public String getInitials() {
	AsnPrintableString pstr = ((AsnPrintableString)getValue(tagInitials));
	if ( pstr != null )
	    return pstr.getValue();
	else
	    return null;
    }
    public String getQualifier() {
	AsnPrintableString pstr = ((AsnPrintableString)getValue(tagQualifier));
	if ( pstr != null )
	    return pstr.getValue();
	else
	    return null;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the static initializers
     * above can call it without a try block.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
