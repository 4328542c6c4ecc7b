// Stand-in for com.certicom.ecc.jcae.jdk1_5.JDK1_5Translator of Certicom's provider (not on Maven
// Central), which turned the provider's own EC keys into the JDK 1.5 EC key types and back. Here
// the keys of both forms are the same JDK (or Bouncy Castle) key types, so it hands them on as
// they are.
package com.certicom.ecc.jcae.jdk1_5;

public class JDK1_5Translator {

    private static final JDK1_5Translator instance = new JDK1_5Translator();

    public static JDK1_5Translator getInstance() {
        return instance;
    }

    public Object translateECKey_1_5_to_1_3(Object key) {
        return key;
    }

    public Object translateECKey_1_3_to_1_5(Object key) {
        return key;
    }
}
