package com.pribenix.pkcs.pkcs7;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This object maps digest and encryption algorithms used with
 * PKCS#7 [RFC2315] to signature algorithms.
 * Instead of looking up the given algorithm labels, the signer
 * takes the codes given in PKCS#7 and translates them to the
 * corresponding signature algorithms.  Clearly this is dependent
 * on the pairing being correct and the user must beware.
 * By default, the system looks at the map named "algorithm.map"
 * but that can be user assigned by setting the system property
 * "pribenix.signatureMap" to the user map.  This overrides any
 * and all previous maps.
 */
class SignatureAlgorithmMap
{
///////////////////////////////////////////////////////////////////////////////
//
//  MEMBERS
//
///////////////////////////////////////////////////////////////////////////////

    ///// Constants

    /** Name of the system property holding the map location. */
    private static final String MAP_LOCATION = "pribenix.signatureMap";

    /** The default location of the signature/digest/key map.  The
        variable "pribenix.signatureMap" can be set to a user map
        and overrides the prior values. */
    private static final String DEF_MAP_LOC = "com/pribenix/config/pkcs7/algorithm.map";

    /** The actual map. */
    private static Properties tableMap = new Properties();

    /// Static Init
    static
    {
        // Starts at the default location so the catch below still has a name to log if reading the
        // property fails.
        String mapName = DEF_MAP_LOC;
        // Remains null when the resource is not found, which is logged and leaves the map empty.
        InputStream is = null;
        // A security manager may refuse property access; the default location is then used.
        try
        { mapName = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC); }
        catch (SecurityException se)
        { mapName = DEF_MAP_LOC; }

        try
        {
            is = ApplicationUtils.getResource(mapName);
            // A missing map is only logged, not fatal: the class still loads and every lookup
            // returns null.
            if (is == null)
            { StaticLog.write(PKCS7LogFacility.getFacility(), 2, "AM_MapNotFound", new Object [] {mapName}); }
            else
            {
                // The map holds keys of the form digest.encryption, for example "X.Y" for digest X
                // and encryption Y, looked up by getSigAlg.
                tableMap.load(is);
                // The stream is closed only on a successful load; if load throws, it stays open.
                is.close();
            }
        }
        catch (Throwable t)
        {
            // Any failure, including an Error, is caught and logged so that a bad map never
            // prevents the class from initializing.
            StaticLog.write(PKCS7LogFacility.getFacility(), 2, "AM_ErrorReadingMap", new Object [] {mapName});
            // Entries read before the failure stay in the map.
            StaticLog.write(PKCS7LogFacility.getFacility(), 2, t);
        }
    }

///////////////////////////////////////////////////////////////////////////////
//
//  CONSTRUCTORS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of this class
     */
    private SignatureAlgorithmMap ()
    { super(); }

///////////////////////////////////////////////////////////////////////////////
//
//  PUBLIC FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Fetch the appropriate signature algorithm for the given
     * digest and encryption algorithms.
     *
     * @param digest    the digest algorithm to use.
     * @param encrypt   the encryption algorithm to use.
     *
     * @return  the required signature algorithm.
     */
    public static String getSigAlg (String digest, String encrypt)
    { return tableMap.getProperty(digest+"."+encrypt); }

///////////////////////////////////////////////////////////////////////////////
//
//  SUPPORT FUNCTIONS
//
///////////////////////////////////////////////////////////////////////////////

    /**
     * Prints the keys of the loaded map.
     *
     * @param args  command line parms (not used).
     */
    public static void main (String [] args)
    {
        // Prints only keys, not values, in the hashtable's order.
        Enumeration e = tableMap.keys();
        while (e.hasMoreElements())
        { System.out.println(e.nextElement().toString()); }
    }
}
