// Stand-in for com.certicom.ecc.util.ConversionException of Certicom's provider (not on Maven
// Central): thrown when an integer does not fit the octet string asked for.
package com.certicom.ecc.util;

public class ConversionException extends Exception {

    public ConversionException(String msg) {
        super(msg);
    }
}
