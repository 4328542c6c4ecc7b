package com.pribenix.asn;

import com.pribenix.utils.CreatorException;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Describes one member of a structured ASN.1 type (SEQUENCE, SET, CHOICE, SEQUENCE OF, ...):
 * its class, its name, its tag (null for the class's own universal tag), whether it is
 * OPTIONAL or has a DEFAULT value, a constraint, and, for an ANY DEFINED BY member, the index
 * of the sibling member that holds the identifying object.
 *
 * @see AsnSequence
 * @see AsnChoice
 */
public class AsnMember implements Cloneable, Serializable {

    private Class memberClass;
    private String name;
    private AsnTag tag;
    private boolean optional;
    private AsnObject defaultValue;
    private AsnConstraint constraint;
    /**
     * -1 means there is no DEFINED BY sibling.
     */
    private int identifiedBy = -1;
    private AsnObjectFactory factory;
    private boolean legal = true;

    public AsnMember(Class memberClass, String name, boolean optional) {
        this(memberClass, name, null, optional, null, -1);
    }

    public AsnMember(Class memberClass, String name, AsnTag tag, boolean optional) {
        this(memberClass, name, tag, optional, null, -1);
    }

    public AsnMember(Class memberClass, String name, boolean optional, AsnConstraint constraint) {
        this(memberClass, name, null, optional, constraint, -1);
    }

    public AsnMember(Class memberClass, String name, AsnTag tag, boolean optional,
                     AsnConstraint constraint) {
        this(memberClass, name, tag, optional, constraint, -1);
    }

    /**
     * @param identifiedBy index of the sibling member holding the DEFINED BY object.
     */
    public AsnMember(Class memberClass, String name, boolean optional, AsnConstraint constraint,
                     int identifiedBy) {
        this(memberClass, name, null, optional, constraint, identifiedBy);
    }

    public AsnMember(Class memberClass, String name, AsnTag tag, boolean optional,
                     AsnConstraint constraint, int identifiedBy) {
        this.memberClass = memberClass;
        this.name = name;
        this.tag = tag;
        this.optional = optional;
        this.constraint = constraint;
        this.identifiedBy = identifiedBy;
    }

    /**
     * A member with a DEFAULT value; such a member is not optional: decoding fills in the default
     * when it is absent.
     */
    public AsnMember(Class memberClass, String name, AsnObject defaultValue) {
        this(memberClass, name, null, defaultValue, null);
    }

    public AsnMember(Class memberClass, String name, AsnTag tag, AsnObject defaultValue) {
        this(memberClass, name, tag, defaultValue, null);
    }

    public AsnMember(Class memberClass, String name, AsnTag tag, AsnObject defaultValue,
                     AsnConstraint constraint) {
        // A member with a default is never optional; decoding supplies the default instead.
        this(memberClass, name, tag, false, constraint, -1);
        // Set after the chained call, because that constructor takes no default value.
        this.defaultValue = defaultValue;
    }

    /**
     * A member whose instances the factory makes.
     */
    public AsnMember(Class memberClass, String name, boolean optional, AsnObjectFactory factory) {
        this(memberClass, name, null, optional, null, -1);
        this.factory = factory;
    }

    public Class getMemberClass() {
        return memberClass;
    }

    /** Changes the class, e.g. when an ANY member is resolved on a clone. */
    public void setMemberClass(Class memberClass) {
        this.memberClass = memberClass;
    }

    public String getName() {
        return name;
    }

    public AsnTag getTag() {
        return tag;
    }

    public boolean isOptional() {
        return optional;
    }

    public AsnObject getDefaultValue() {
        return defaultValue;
    }

    public AsnConstraint getConstraint() {
        return constraint;
    }

    /** @return the index of the identifying sibling, -1 if none. */
    public int getIdentifiedBy() {
        return identifiedBy;
    }

    public void setFactory(AsnObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * A value equal to the default is always left out of the encoding here.
     *
     * @return false.
     */
    public boolean isEncodeBad() {
        return false;
    }

    /** @return false for a CHOICE alternative that is recognised but not allowed. */
    public boolean isLegal() {
        return legal;
    }

    /**
     * Marks this CHOICE alternative as recognised but not allowed.
     *
     * @return this member.
     */
    public AsnMember flagIllegal() {
        // Returns this so it can be chained onto a new AsnMember(...) in a member list.
        legal = false;
        return this;
    }

    /**
     * Makes a new, empty instance of the member: by the factory if there is one, else by the
     * class's no-argument constructor.
     *
     * @exception CreatorException if no instance can be made.
     */
    public AsnObject instance() throws CreatorException {
        try {
            // A factory takes precedence over the class's constructor.
            if (factory != null)
                return factory.createObject();
            // getDeclaredConstructor with setAccessible also reaches a non-public no-argument
            // constructor. A class without one ends in a CreatorException.
            Constructor c = memberClass.getDeclaredConstructor();
            c.setAccessible(true);
            return (AsnObject)c.newInstance();
        }
        catch (Exception e) {
            // Any failure, from the factory or from reflection, is reported together with the
            // member's class name.
            throw new CreatorException(memberClass.getName() + ": " + e);
        }
    }

    public Object clone() {
        try {
            // A shallow copy: the clone shares the tag, default value, constraint and factory with
            // the original. setMemberClass on the clone leaves the original's class as it is.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof AsnMember))
            return false;
        AsnMember m = (AsnMember)o;
        // Classes are compared by identity. Constraint and factory take no part in equality.
        return memberClass == m.memberClass && optional == m.optional
            && identifiedBy == m.identifiedBy && legal == m.legal
            && (name == null ? m.name == null : name.equals(m.name))
            && (tag == null ? m.tag == null : tag.equals(m.tag))
            && (defaultValue == null ? m.defaultValue == null : defaultValue.equals(m.defaultValue));
    }

    public int hashCode() {
        // Uses only class and name, which equals also compares, so equal members hash alike.
        return (memberClass == null ? 0 : memberClass.hashCode()) ^ (name == null ? 0 : name.hashCode());
    }

    public String toString() {
        return name + " " + (memberClass == null ? "" : memberClass.getName());
    }
}
