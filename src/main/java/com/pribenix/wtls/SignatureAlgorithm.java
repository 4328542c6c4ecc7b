package com.pribenix.wtls;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SignatureAlgorithm class encapsulates the values for the handshake
 * protocol signature_algorithm field.
 */
public class SignatureAlgorithm
{
    /** The Anonymous signature algorithm. */
    public static final int ANONYMOUS = 0;
    /** The ECDSA_SHA signature algorithm. */
    public static final int ECDSA_SHA = 1;
    /** The RSA_SHA signature algorithm. */
    public static final int RSA_SHA = 2;
    /** The ECDSA_SHA1 signature algorithm. */
    public static final int ECDSA_SHA1 = 3;
    /** The ECDSA_SHA256 signature algorithm. */
    public static final int ECDSA_SHA256 = 4;
    /** The ECDSA_SHA384 signature algorithm. */
    public static final int ECDSA_SHA384 = 5;

    /** Location of the signature algorithms map. */
    private static final String MAP_LOCATION = "pribenix.SignatureAlgorithmsMap";
    /** The default signature algorithms map location. */
    private static final String DEF_MAP_LOC = "com/pribenix/config/wtls/signatureAlgorithms.map";
    /** The signature algorithms map. */
    private static Properties signAlgsMap = new Properties();

    static
    {
        // get the name of the file that contains the
        // signature algorithm name map
        // use the default location if not set in the environment
        String fileN = DEF_MAP_LOC;
        try
        {
            // A SecurityException leaves fileN at the default location rather than aborting class
            // loading.
            fileN = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
        }
        catch (SecurityException e) {}

        // try to open the file and read the signature algorithm
        // name map
        try
        {
            InputStream i = ApplicationUtils.getResource(fileN);
            // A missing map is only logged; signAlgsMap stays empty and every getName call returns
            // null.
            if (i == null)
            {
                StaticLog.write(WTLSLogFacility.getFacility(), 2,
                            "WTLS_SignatureAlgorithmsMapNotFound", new Object[] {fileN});
            }
            else
            {
                signAlgsMap.load(i);
                i.close();
            }
        }
        catch (Throwable t)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2,
                        "WTLS_ErrorReadingSignatureAlgorithmsMap", new Object[] {fileN});
            StaticLog.write(WTLSLogFacility.getFacility(), 2, t);
        }
    }

    /**
    * Returns the name of the specified signature algorithm
    * number
    *
    * @param i signature algorithm number
    * @return the mapped name, or null if there is none
    */
    public static String getName(int i)
    {
        // Keys in the map are the decimal form of the number, so 4 is looked up as "4"; an
        // unlisted number, or a map that failed to load, gives null.
        return (String)signAlgsMap.get(String.valueOf(i));
    }
}
