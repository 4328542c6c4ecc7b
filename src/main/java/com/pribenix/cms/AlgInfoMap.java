package com.pribenix.cms;

import com.pribenix.asn.AsnIdentifierMap;

import java.security.spec.ECParameterSpec;

import javax.crypto.spec.DHParameterSpec;

/**
 * Static look-ups of what the CMS key management needs to know about an algorithm. Names are
 * those of the table "KeyEncryptionAlgorithms" (any alias of a row may be given).
 */
public class AlgInfoMap {

    private static final String TABLE = "KeyEncryptionAlgorithms";

    /**
     * The key wrap algorithms: name, parameter converter and the key encryption key length in
     * bits.
     */
    private static final Object[][] WRAP_ALGS = {
	{"AESWrap-128", new AESWrapParameterConverter(), Integer.valueOf(128)},
	{"AESWrap-192", new AESWrapParameterConverter(), Integer.valueOf(192)},
	{"AESWrap-256", new AESWrapParameterConverter(), Integer.valueOf(256)},
	{"DESede/CBC/NoPadding", new NullParameterConverter(), Integer.valueOf(192)},
	{"RC2/CBC/NoPadding", new RC2ParameterConverter(), Integer.valueOf(128)}
    };

    private AlgInfoMap() {
    }

    /**
     * @return the row of the key wrap algorithm, or null if it isn't one.
     */
    private static Object[] findWrapAlg(String prmName) {
	// An alias is first mapped to its table name; a name the table does not know is tried as
	// given. Null finds no row.
	String name = prmName == null ? null : AsnIdentifierMap.getName(TABLE, prmName);
	if (name == null) name = prmName;
	// Case is ignored, so "aeswrap-128" finds the first row.
	for (int i = 0; name != null && i < WRAP_ALGS.length; i++)
	    if (name.equalsIgnoreCase((String)WRAP_ALGS[i][0])) return WRAP_ALGS[i];
	return null;
    }

    /**
     * @param prmWrapAlg the key wrap algorithm.
     * @return its parameter converter, or null if there is none.
     */
    public static AlgParameterConverter getAlgParamConverter(String prmWrapAlg) {
	Object[] row = findWrapAlg(prmWrapAlg);
	// Column 1 of every row holds an AlgParameterConverter.
	return row == null ? null : (AlgParameterConverter)row[1];
    }

    /**
     * @param prmKeyAlg the algorithm of the key to be wrapped.
     * @return the hook that codes the key around the wrap, or null: no key algorithm here needs
     * one.
     */
    public static KeyWrapHook getKeyWrapHook(String prmKeyAlg) {
	// Always null; the key algorithm is not looked at.
	return null;
    }

    /**
     * Whether the wrapped key is preceded by its length, as the RC2 key wrap (RFC 3217) does.
     * @param prmKeyAlg the algorithm of the key to be wrapped.
     * @param prmWrapAlg the key wrap algorithm.
     */
    public static boolean needsPadding(String prmKeyAlg, String prmWrapAlg) {
	// The key algorithm is not looked at; only the RC2 row, told by its converter class, gives
	// true.
	Object[] row = findWrapAlg(prmWrapAlg);
	return row != null && row[1] instanceof RC2ParameterConverter;
    }

    /**
     * @param prmWrapAlg the key wrap algorithm.
     * @return the length in bits of its key encryption key.
     * @exception IllegalArgumentException if it is no known key wrap algorithm.
     */
    public static int getKeyLength(String prmWrapAlg) {
	Object[] row = findWrapAlg(prmWrapAlg);
	// Null and unknown names both end here; the message carries the name and the table.
	if (row == null)
	    throw new IllegalArgumentException(CMSLogFacility.getString("KARI_NoSuchWrapAlg",
		new Object[] {prmWrapAlg, TABLE}));
	// E.g. "DESede/CBC/NoPadding" gives 192.
	return ((Integer)row[2]).intValue();
    }

    /**
     * @param prmKpgAlg the key pair generator algorithm.
     * @return the class of the parameter spec to initialise it with, or null.
     */
    public static Class getParamSpec(String prmKpgAlg) {
	// Matched directly, ignoring case, without the table; any other name gives null.
	if ("EC".equalsIgnoreCase(prmKpgAlg) || "ECDSA".equalsIgnoreCase(prmKpgAlg))
	    return ECParameterSpec.class;
	if ("DH".equalsIgnoreCase(prmKpgAlg) || "DiffieHellman".equalsIgnoreCase(prmKpgAlg))
	    return DHParameterSpec.class;
	return null;
    }

    /**
     * @param prmAgreeAlg the key agreement algorithm: "ESDH", "ECDH" or "ECMQV".
     * @return a new generator of the key encryption key, or null.
     */
    public static KEKGenerator getKEKGenerator(String prmAgreeAlg) {
	// Aliases resolve as in findWrapAlg. Each call returns a new generator.
	String name = prmAgreeAlg == null ? null : AsnIdentifierMap.getName(TABLE, prmAgreeAlg);
	if (name == null) name = prmAgreeAlg;
	if ("ESDH".equalsIgnoreCase(name)) return new DHKEKGenerator();
	if ("ECDH".equalsIgnoreCase(name)) return new ECDHKEKGenerator();
	if ("ECMQV".equalsIgnoreCase(name)) return new ECMQVKEKGenerator();
	return null;
    }
}
