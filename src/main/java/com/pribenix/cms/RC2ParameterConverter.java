package com.pribenix.cms;

import com.pribenix.pkcs.pkcs7.KeyEncryptionAlgorithmIdentifier;
import com.pribenix.security.RC2CBCParameter;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * Algorithm Parameter Converter implementation for RC2 parameters.
 */
public class RC2ParameterConverter extends IntegerParameterConverter 
{
	/**
	 * Cached Class object for RC2ParameterSpec, filled on first use by genKEAlgId or addIV.
	 * Unsynchronized, so two threads may both load it; each gets the same Class, so the race is
	 * harmless.
	 */
	static Class rc2ParameterSpecClass;
		
	/**
	 * Generates a key encryption algorithm identifier carrying the RC2
	 * version that corresponds to the effective key length.
	 * @param kekOid The key encryption algorithm OID.
	 * @param kekKeyLength Effective key bits, used when parameters is null.
	 * @param parameters May be null.
	 * @return KeyEncryptionAlgorithmIdentifier
	 * @throws InvalidAlgorithmParameterException If the algorithm parameters
	 * do not hold an RC2 parameter spec.
	 */
	public KeyEncryptionAlgorithmIdentifier genKEAlgId (
		String kekOid,
		int kekKeyLength,
		AlgorithmParameters parameters)
	throws InvalidAlgorithmParameterException
	{
		int keyLength;
		
		// With parameters present, their effective key bits override kekKeyLength, which is then
		// ignored.
		if (parameters != null) 
		{
			try {
				keyLength = ((RC2ParameterSpec)
					parameters.getParameterSpec(rc2ParameterSpecClass == null
						? (rc2ParameterSpecClass = loadClass("javax.crypto.spec.RC2ParameterSpec"))
						: rc2ParameterSpecClass))
				.getEffectiveKeyBits();
			}
			catch (InvalidParameterSpecException e) {
				// The parse failure is logged at level 2 before being rethrown as the checked
				// exception callers expect.
				StaticLog.write(CMSLogFacility.getFacility(), 2,
					e);
				throw new InvalidAlgorithmParameterException(e.toString());
			}
		}
		else
			keyLength = kekKeyLength;
				
		// The RC2 version number, not the raw bit count, is what gets encoded in the identifier.
		return super.genKEAlgId (
			kekOid,
			RC2CBCParameter.getVersion (keyLength),
			parameters);
	}
	
	/**
	 * Gets the effective RC2 key length in bits from the version held in
	 * the given algorithm identifier.
	 * @param identifier The key encryption algorithm identifier.
	 * @return The effective key length in bits.
	 */
	public int getKEKeyLen (KeyEncryptionAlgorithmIdentifier identifier)
	{
		// The superclass reads the stored integer, which for RC2 is a version; it is mapped back
		// to effective key bits here.
		return RC2CBCParameter.getEffKeyLen (super.getKEKeyLen(identifier));
	}
	
        /**
         * Adds an initialization vector to a given set of algorithm parameters 
         * and returns the result.  The given parameters are cloned before the 
         * IV is added to the returned parameters.  The IV is obtained from the 
         * given parameter spec.  The vector must be an IV compatible with the 
         * algorithm for which the algorithm parameters were originally 
         * generated.  If not, or if the given parameters do not have a 
         * specification which is compatible, then an 
         * InvalidAlgorithmParameterException is thrown.
         * @param parameters The set of algorithm parameters.
         * @param vector The vector from which to extract the IV.  The IV must
         * be an RC2 IV.
         * @return An AlgorithmParameters instance
         * @throws java.security.InvalidAlgorithmParameterException
         * @see com.pribenix.cms.NullParameterConverter
         */
        public AlgorithmParameters addIV (
                AlgorithmParameters parameters, 
                IvParameterSpec vector)
        throws InvalidAlgorithmParameterException
        {
                RC2ParameterSpec currentSpec;
                RC2ParameterSpec newSpec;
                
                try {
                        // Fails with InvalidAlgorithmParameterException if parameters do not hold
                        // an RC2 spec; a null parameters argument throws NullPointerException
                        // instead.
                        currentSpec = (RC2ParameterSpec) parameters.getParameterSpec(
                                rc2ParameterSpecClass == null
                                        ? (rc2ParameterSpecClass = loadClass("javax.crypto.spec.RC2ParameterSpec"))
                                        : rc2ParameterSpecClass);
                        
                        // The effective key bits are carried over unchanged; only the IV is
                        // replaced.
                        newSpec = new RC2ParameterSpec (
                                currentSpec.getEffectiveKeyBits(), vector.getIV());
                }
                catch (InvalidParameterSpecException e) {
                        StaticLog.write(CMSLogFacility.getFacility(), 2,
					e);
                        throw new InvalidAlgorithmParameterException(e.toString());
                }
                
                // Cloned before init so the caller's parameters are left untouched; init would
                // otherwise overwrite them.
                parameters = NullParameterConverter.cloneAlgParams(parameters);
                
                try {
                        parameters.init(newSpec);
                }
                catch (InvalidParameterSpecException e) {
                        StaticLog.write(CMSLogFacility.getFacility(), 2,
					e);
                        throw new InvalidAlgorithmParameterException(e.toString());
                }
                        
                return parameters;
        }

	/**
	 * Converts the checked ClassNotFoundException into an Error so it can be called from field
	 * initializers and expressions.
	 */
	static Class loadClass (String className)
	{
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}

}
