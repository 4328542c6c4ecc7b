/*
 * Holds CRMF controls as a list of attribute type and value pairs and refuses to be empty. Decoded
 * elements come from a factory whose pairs tolerate unknown attribute types. For those types,
 * resolveAny yields null instead of failing.
 */
package com.pribenix.pkix.crmf;

import com.pribenix.asn.AsnAnyInterface;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectFactory;
import com.pribenix.asn.OIdNotFoundException;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValue;
import com.pribenix.pkix.pkix1explicit.AttributeTypeAndValues;

/**
 * The CRMF Controls object.
 */ 
public class Controls extends AttributeTypeAndValues{

  public Controls(){
    super();
    // Installing the factory makes decoding use the tolerant pair type below in place of the
    // default element.
    getMemberInfo().setFactory(new AttrFactory());
  }
  /**
   * Throws an exception if no Controls are present.
   */
  @Override
  protected void checkConstraint() throws AsnException{
      // A size of zero fails the constraint, so at least one control is required.
      if (this.size() < 1) 
          throw new AsnException(CRMFLogFacility.getString("Ctrls_NoElements"));
  }
  /**
   * Factory that creates the AttributeTypeAndValue instances when decoding.
   */
  private static class AttrFactory implements AsnObjectFactory {

    public AsnObject createObject() throws AsnException {
        return new AttributeTypeAndValue() {

            @Override
            protected AsnObject resolveAny(AsnAnyInterface src, int index,
                    AsnObject dst, String fileName, int line) throws AsnException {
                try {
                    // An OIdNotFoundException from the normal resolution means the type is not
                    // registered; returning null lets decoding continue.
                    return super.resolveAny(src, index, dst, fileName, line);
                } catch (OIdNotFoundException e) {
                    return null;
                }
            }
        };
    }
  }

}
