package com.pribenix.asn;

/**
 * A class that defines the constructs that may or may not be enabled by default.
 * Each setting is delegated to the base policy if one is given; otherwise the
 * strict default is returned.
 */

public class AsnCompliancePolicy
{
    private static AsnCompliancePolicy defaultPolicy;
    /**
     * initialValue reads defaultPolicy on a thread's first get. A later setDefaultPolicy affects
     * only threads that have not yet called getCurrentPolicy or setCurrentPolicy; threads that
     * already have a value keep it.
     */
    private static ThreadLocal currentPolicy = new ThreadLocal()
                                                {
                                                    protected synchronized Object initialValue()
                                                    {
                                                        return defaultPolicy;
                                                    }
                                                };
    /**
     * Null means no delegate: every setting falls back to the strict default in this class.
     */
    private AsnCompliancePolicy base;

    static
    {
        defaultPolicy = new AsnCompliancePolicy();
    }


    public AsnCompliancePolicy()
    {
    }


    /**
     * Overriding one setting in a subclass and passing an existing policy as base keeps every
     * other setting from base. Chains of bases are followed until a policy with a null base is
     * reached.
     */
    public AsnCompliancePolicy(AsnCompliancePolicy base)
    {
        this.base = base;
    }


    /**
     * Sets the default compliance policy for all threads that have not
     * yet obtained or set another policy.
     * @param policy the new default policy
     */
    public static void setDefaultPolicy(AsnCompliancePolicy policy)
    {
        defaultPolicy = policy;
    }


    /**
     * Affects only the calling thread. Passing null makes getCurrentPolicy return null for this
     * thread rather than the default.
     */
    public static void setCurrentPolicy(AsnCompliancePolicy policy)
    {
        currentPolicy.set(policy);
    }


    /**
     * Returns the compliance policy for the current thread.
     * If the thread has not set the policy, the default policy is used.
     * @return the policy for the current thread.
     * @see #setCurrentPolicy
     */
    public static AsnCompliancePolicy getCurrentPolicy()
    {
        return (AsnCompliancePolicy) currentPolicy.get();
    }


    public static final AsnCompliancePolicy getDefaultPolicy()
    {
        return defaultPolicy;
    }


    /**
     * Indicates whether the exact tbsCertificate data should be saved
     * along with the result of the DER encoding.
     *
     * @return true if the raw certificate data is to be saved, false otherwise.
     * The default policy returns false.
     */
    public boolean tbsCertificateSavesRawData()
    {
        return base == null ? false : base.tbsCertificateSavesRawData();
    }


    /**
     * Indicates whether the encoded tbsCertificate should be checked for
     * changes against the saved raw data.
     *
     * @return true if the check should be made, false otherwise. Default returns false.
     */
    public boolean tbsCertificateChecksForChangesAgainstRaw()
    {
        return base == null ? false : base.tbsCertificateChecksForChangesAgainstRaw();
    }


    /**
     * Indicates whether discrepancies between the underlying byte values of
     * encoded and decoded values should be logged.
     *
     * @return true if discrepancies should be logged, false otherwise. Default returns false.
     */
    public boolean logEncodingDiscrepancies()
    {
        return base == null ? false : base.logEncodingDiscrepancies();
    }


    /**
     * Indicates whether to allow illegal characters in PrintableStrings.
     *
     * @return true to allow illegal PrintableStrings.  The default policy
     * returns false.
     */
    public boolean allowIllegalPrintableStringCharacters()
    {
        return base == null ? false : base.allowIllegalPrintableStringCharacters();
    }


    /**
     * Indicates whether to allow illegal members of a DIRECTORY STRING.
     * The default policy returns false.
     * @return true if illegal members of a DIRECTORYSTRING should be allowed
     */
    public boolean allowIllegalDirectoryStringMembers()
    {
        return base == null ? false : base.allowIllegalDirectoryStringMembers();
    }


    /**
     * Indicates whether illegal encodings are allowed in a CountryName field.
     * @return whether illegal encodings are allowed in a CountryName field
     */
    public boolean allowIllegalCountryNameEncodings()
    {
        return base == null ? false : base.allowIllegalCountryNameEncodings();
    }


    /**
     * Indicates whether illegal values are allowed in the length
     * of the CountryName field.
     * @return whether illegal values are allowed in the length
     * of the CountryName field.
     */
    public boolean allowIllegalCountryNameLength()
    {
        return base == null ? false : base.allowIllegalCountryNameLength();
    }


    /**
     * Returns an array of integers representing a range of values
     * for the permitted length of the CountryName string.  The default
     * policy returns <code>{2, 2}</code>, meaning that the CountryName
     * is required to be a two-char string.
     * @return an integer array of the range of valid lengths for CountryName
     */
    public int[] getIllegalCountryNameLengthRange()
    {
        // A fresh array is built on each call without a base, so callers may modify the returned
        // range without changing the default.
        return base == null ? new int[] {2,2} : base.getIllegalCountryNameLengthRange();
    }

}
