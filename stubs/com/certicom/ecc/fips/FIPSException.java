// Stand-in for com.certicom.ecc.fips.FIPSException, thrown by Certicom's FIPS module (not
// published on Maven Central) when FIPS mode cannot be activated.
package com.certicom.ecc.fips;

public class FIPSException extends Exception {

    public FIPSException(String message) {
        super(message);
    }
}
