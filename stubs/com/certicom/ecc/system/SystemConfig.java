// Stand-in for com.certicom.ecc.system.SystemConfig of Certicom's provider (not on Maven
// Central): the global conformance setting. The stand-in algorithms don't depend on it, so it
// is only stored.
package com.certicom.ecc.system;

public class SystemConfig {

    private static final SystemConfig config = new SystemConfig();

    private volatile int conformance;

    public static SystemConfig getConfig() {
        return config;
    }

    public int getConformance() {
        return conformance;
    }

    public void setConformance(int value) {
        conformance = value;
    }
}
