// Stand-in for com.certicom.ecc.util.JDKVersion of Certicom's provider (not on Maven Central):
// the Java version as a number ("17") and the translator between the JDK's EC key specs and the
// provider's own javax.security.spec ones.
package com.certicom.ecc.util;

import java.security.spec.KeySpec;

public class JDKVersion {

    private static final Translator translator = new Translator();

    public static String getVersion() {
        return System.getProperty("java.specification.version");
    }

    public static Translator getTranslator() {
        return translator;
    }

    public static class Translator {

        /** The JDK's EC keys serve as they are. */
        public Object translateECKey_1_5_to_1_3(Object key) {
            return key;
        }

        /** A JDK ECPublicKeySpec becomes a javax.security.spec.ECPublicKeySpec. */
        public Object translateECKeySpec_1_5_to_1_3(KeySpec spec) {
            if (!(spec instanceof java.security.spec.ECPublicKeySpec)
                || spec instanceof javax.security.spec.ECPublicKeySpec)
                return spec;
            java.security.spec.ECPublicKeySpec s = (java.security.spec.ECPublicKeySpec)spec;
            return new javax.security.spec.ECPublicKeySpec(s.getW(), s.getParams());
        }
    }
}
