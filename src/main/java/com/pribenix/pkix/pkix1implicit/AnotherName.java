package com.pribenix.pkix.pkix1implicit;

import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTag;

/** The other name for the subject.  <b>Changes to this object require
  * corresponding changes to <code>PKIX1ImplicitLogFacility</code> and the
  * <code>.properties</code> files.</b>
  *
  * @see com.pribenix.pkix.pkix1implicit.TableContextName
  * @see com.pribenix.pkix.pkix1implicit.PKIX1ImplicitLogFacility
  * @see com.pribenix.logging.LogFacility
  */
public class AnotherName extends AsnSequence {
  /** Name of table for tools.
    */
  public static final String TABLE = "OtherNames";

  /** Identifier for the <code>ID</code> <code>AsnMember</code>.  A suitable
    * description for the identifier should be provided.
    */
  public static final String ID = "Identifier";

  /** Identifier for the <code>VALUE</code> <code>AsnMember</code>.  A
    * suitable description for the name value should be provided.
    */
  public static final String VALUE = "Name Value";

  /**
   * Context tag 0 with true wraps the value in its own tag, so any type can be carried under tag
   * [0].
   */
  public static final AsnTag tagAny = new AsnTag(0L, true);

  private static AsnMember info[] = {
    new AsnMember(AnotherName.objectIdClass == null ? AnotherName.objectIdClass = AnotherName.loadClass("com.pribenix.asn.AsnObjectId") : AnotherName.objectIdClass, ID, false),
    new AsnMember(AnotherName.anyClass == null ? AnotherName.anyClass = AnotherName.loadClass("com.pribenix.asn.AsnAny") : AnotherName.anyClass, VALUE, AnotherName.tagAny, false, null, 0)
  };
  static Class objectIdClass;
  static Class anyClass;

  public AnotherName() {
    super(info);
  }

  public AnotherName(AsnObjectId id, AsnObject value) {
    super(info);

    // Index 0 is the identifier and index 1 is the value, matching the order in info.
    setValue(0, id);
    setValue(1, value);
  }

  /**
   * Every tag maps to the same table, so the tag argument is ignored.
   */
  public String getTableName(int tag) {
    return TABLE;
  }

  static Class loadClass(String toMake) {
    try {
      return Class.forName(toMake);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
