package com.pribenix.config.install;

import com.certicom.ecc.fips.FIPSException;
import com.certicom.ecc.fips.FIPSManager;

import java.io.IOException;
import java.io.InputStream;

/**
The FIPSManager class manages FIPS activation on behalf of Pribenix users.

@see com.pribenix.config.install.TPFIPSException
 */
public class PribenixFIPSManager
{

    /**
     * Lazily created without synchronization; the FIPS state itself is kept in a static flag
     * shared by all callers.
     */
    private static PribenixFIPSManager instance  = null;
    private static boolean               isFIPSMode;

    protected PribenixFIPSManager ()
    {
        // Creating the instance resets the shared static flag to not-in-FIPS-mode.
        isFIPSMode = false;
    }

   /**
    * Get the instance of this FIPS manager.
    * @return the PribenixFIPSManager instance.
    */
   public static PribenixFIPSManager getInstance()
    {
        // Concurrent first calls can each create an instance.
        if(instance == null)
        {
            instance = new PribenixFIPSManager();
        }
        return instance;
    } //getInstance


   /**
    * Activate FIPS mode.
    * @see com.certicom.ecc.fips.FIPSManager
    * @throws TPFIPSException Error message from FIPSManager
    */
  public static void enableFIPSMode ()
            throws TPFIPSException
    {
        /* Check to see if already in FIPS mode */
        if (isFIPSMode)
            return;

        // The class is loaded only to reach this package's class loader for the signature
        // resource.
        try
        {
            /* Open the input stream to the FIPS signature file  */
            ClassLoader cl = Class.forName("com.pribenix.config.install.TPFIPSException").getClassLoader();

            InputStream sigStream =
                            cl.getResourceAsStream("com/pribenix/config/install/FIPSSignature.txt");

            /* Keep reading in the input stream until there is no more data */

            /* get the signature of the module */
            String signature = "";
            // Reads to end of stream; the final -1 is skipped by the greater-than-32 test.
            int byteRead = 0;
            while (byteRead != -1)
            {
                // A missing resource gives a null stream, and this read then throws.
                byteRead = sigStream.read();

                /* byteRead values lower than 33 are non-signature values and are ignored */
                if (byteRead > 32)
                {
                    signature += (char) byteRead;
                }
            }

            /* Get the FIPSManager instance */
            FIPSManager fipsManager = FIPSManager.getInstance();

            // The flag is set only after activation succeeds, so a failure leaves the manager out
            // of FIPS mode.
            fipsManager.activateFIPSMode(signature);
            isFIPSMode = true;
        }//end of try
        catch(FIPSException fe)
        {
            throw new TPFIPSException(fe.toString());
        }
        catch(IOException ioe)
        {
             throw new TPFIPSException(ioe.toString());
        }
        catch (ClassNotFoundException cne)
        {
            throw new TPFIPSException(cne.toString());
        }
    }

    /**
     * Deactivate FIPS mode
     */
    public static void disableFIPSMode ()
    {
        // Deactivation is always passed on, even when the flag shows FIPS mode is already off.
        FIPSManager fipsManager = FIPSManager.getInstance();
        fipsManager.deactivateFIPSMode();
        isFIPSMode = false;
    } //disableFIPSMode

}//PribenixFIPSManager
