// Stand-in for com.certicom.ecc.fips.FIPSManager, the switch of Certicom's FIPS 140 module, which
// is not published on Maven Central. There is no validated module behind it: activation only
// refuses a missing or empty module signature and otherwise records that FIPS mode is on.
package com.certicom.ecc.fips;

public class FIPSManager {

    private static final FIPSManager instance = new FIPSManager();

    private boolean fipsMode;

    public static FIPSManager getInstance() {
        return instance;
    }

    public synchronized void activateFIPSMode(String signature) throws FIPSException {
        if (signature == null || signature.length() == 0)
            throw new FIPSException("FIPS module signature missing");
        fipsMode = true;
    }

    public synchronized void deactivateFIPSMode() {
        fipsMode = false;
    }
}
