package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnSequenceOf;

/**
 * Wraps the sequence of messages in a transaction in a <code>PKIMessages</code> SEQUENCE OF
 * element.
 *
 */
public class PKIMessages extends AsnSequenceOf
{
  /** Strings as member names for the objects */
  public static final String VALUE              = "PKI Messages";

  /** Sequence info array. */
  private static AsnMember info =
    new AsnMember(PKIMessages.pkiMessageClass == null  ?
      (pkiMessageClass=loadClass("com.pribenix.pkix.cmp.PKIMessage")) : PKIMessages.pkiMessageClass,
      VALUE, false);

  /** Objects for constructing objects from a class name */
  static Class pkiMessageClass;

  /** Construct an empty PKIMessages sequence. */
  public PKIMessages()
  {
    // An empty sequence fails checkConstraint until at least one message is added.
    super(info);
  }

  /**
   * Construct a PKIMessages sequence with an initial value.
   *
   * @param message A <code>PKIMessage</code> to include in this sequence
   */
  public PKIMessages(PKIMessage message)
  {
    super(info);
    // This fills index 0, giving the one element the constraint requires.
    setValue(0, message);
  }

  /** Retrieve the <code>index</code>'th message in the sequence */
  public PKIMessage getMessage(int index)
  {
    // The cast assumes every element is a PKIMessage, the only type info declares.
    return (PKIMessage)getValue(index);
  }

  /**
   * This must have at least one element.
   *
   * @exception AsnException If this is checked and the sequence is empty.
   */
  protected void checkConstraint() throws AsnException
  {
    // SIZE (1..MAX) forbids an empty PKIMessages, so zero messages is an error.
    if (size() < 1) throw new AsnException(CMPLogFacility.getString("CMP_NoMessages"));
  }

  /**
   * A helper function to load classes during static initialization, rethrowing any
   * ClassNotFoundExceptions as Errors, since in order to do anything sensible or useful, we have
   * to have these classes available.
   *
   * @param name The name of a class to load that isn't available within this package
   * @return The Class object
   */
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
