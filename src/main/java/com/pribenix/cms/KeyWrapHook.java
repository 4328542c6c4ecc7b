package com.pribenix.cms;

import java.security.InvalidKeyException;

/**
 * KeyWrapHook
 */
public interface KeyWrapHook {

    /**
     * code the key just prior to wrapping.
     *
     * @param key The key to be wrapped
     * @param wrapAlg The key wrapping algorithm
     *
     * @return The encoded key bytes
     *
     * @exception InvalidKeyException if the key is invalid
     */
    public byte[] prepareKey(byte[] key, String wrapAlg)
    throws InvalidKeyException;


    /**
     * decode the key returned from unwrapping.
     *
     * @param key The key after unwrapping
     * @param wrapAlg The key wrapping algorithm
     *
     * @return The decoded key bytes
     *
     * @exception InvalidKeyException if the key is invalid
     */
    public byte[] checkKey(byte[] key, String wrapAlg)
    throws InvalidKeyException;
}
