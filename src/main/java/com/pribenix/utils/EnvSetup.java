package com.pribenix.utils;

import com.certicom.ecc.jcae.Certicom;
import com.pribenix.config.install.TPFIPSException;
import com.pribenix.config.install.PribenixFIPSManager;
import com.pribenix.security.RandomManager;
import com.pribenix.security.SecurityUtils;
import com.pribenix.security.pkixprovider.PribenixPKIXProvider;

import java.security.Provider;
import java.security.Security;

/**
 * <p>Sets up the required environment for executing the functional tests</p>
 */
public class EnvSetup {
    private static boolean isFIPSEnabled = false;
    
    /* Sets up the environment for FIPS enabled execution
       @throws TPFIPSException.
    */
    public static void fipssetup() throws TPFIPSException {
        // The FIPS manager is initialised and FIPS mode is enabled before the providers are
        // installed. The flag is set only after setup succeeds, so cleanup disables FIPS only
        // after a successful fipssetup.
        PribenixFIPSManager.getInstance();
        PribenixFIPSManager.enableFIPSMode();
        setup();
        isFIPSEnabled =true;
    }

    /* Sets up the environment for non-FIPS enabled execution
       It adds the PKIX provider and the Certicom provider.
       @throws TPFIPSException.
    */
    public static void setup() throws TPFIPSException {
        try {
            // The check for an existing provider makes repeated calls leave just one copy of each
            // provider.
            if (Security.getProvider("Certicom") == null) {
                Security.addProvider(new Certicom());
            }
            if (Security.getProvider("Pribenix PKIX Provider") == null) {
                Security.addProvider(new PribenixPKIXProvider());
            }
            // The trailing null is passed to setPreferredProviders without change.
            SecurityUtils.setPreferredProviders(new String[] {"Certicom", "Pribenix PKIX Provider", null});
		displayProviders();
        } catch (Exception ex) {
            // Any failure, including from provider construction, is rethrown as TPFIPSException
            // with only the message.
            throw new TPFIPSException(ex.getMessage());
        }
    }
    
    /*
    * The intended use is for functional tests
    * The environment to be set for the FIPS enabled or non-FIPS enabled
    * test setup is set by the system property GSETest.
    * If the property is not set. it defaults to non-FIPS
    */    
    public static void testsetup() throws Exception {
        // Only "yes", in any case, selects FIPS. When the property is unset it is set to "NO", so
        // later reads see a value.
        String isFIPSBuild = System.getProperty("GSETest");
        if ("yes".equalsIgnoreCase(isFIPSBuild)) {
            fipssetup();
        } else { 
            if (null == isFIPSBuild) {
                System.setProperty("GSETest","NO");
                System.err.println(UtilsLogFacility.getString("EnvSetup_DefaultingGSETest"));
            }
            setup();
        }
        // The dummy random callback is installed after either setup path.
        setDummySeedInternal();
    }
    
    /* Cleans up the provider setup created by either fipssetup or setup.
    */
    public static void cleanup() {
        
        // Undoes FIPS mode only if this class enabled it; providers are removed by name if
        // present.
        if (isFIPSEnabled) {
            PribenixFIPSManager.getInstance();
            PribenixFIPSManager.disableFIPSMode();
        }
        if (Security.getProvider("Pribenix PKIX Provider") != null)
           Security.removeProvider("Pribenix PKIX Provider");
        if (Security.getProvider("Certicom") != null)
        Security.removeProvider("Certicom");
        
        displayProviders();
    }
    
    /* debugging method to display all the installed providers in the system
     */
    public static void displayProviders() {
        System.out.println("Installed Providers : ");
        Provider[] providers = Security.getProviders();
        for (int i=0; i<providers.length; i++) {
            System.out.println(providers[i].getName());
        }     
    }
    
    /* Installs a RandomSetup instance as the random callback.
     */
    public static void setDummySeed() {
        setDummySeedInternal();
    }


    protected static void setDummySeedInternal() {
        RandomSetup dummyDatabackend = new RandomSetup();
        RandomManager.getInstance().setRandomCallback(dummyDatabackend);
    }

}
