package com.pribenix.pkix.pkix1explicit;

/**
 *  This makes it easy to write attributes that are not simple
 *  string attributes.
 **/

public interface AttributeValue {
   public String toReadableString();
   public void   setStringValue( String value );
}
