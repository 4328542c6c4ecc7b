/*
 * Derives key, IV or MAC bytes from a password and salt by iterated hashing. random fills a v-byte
 * block with the id, repeats salt and password to multiples of v, and hashes that block plus the
 * padded input iteration times. It appends output blocks until n bytes exist. setParameters must
 * come before random, since a null salt fails there, and one MessageDigest is shared by every call
 * on an instance.
 */
package com.pribenix.pkcs.pkcs12;

import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.BigIntegerUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PKCS12RandomNumberGenerator
{
    public static final int KEY_ID = 0x01;
    public static final int IV_ID = 0x02;
    public static final int MAC_ID = 0x03;
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final BigInteger TWO = BigInteger.valueOf(2);
    private MessageDigest digest;
    private int v;
    private byte[] password, salt;
    private int iteration;

    public PKCS12RandomNumberGenerator(String digest, int v) throws NoSuchAlgorithmException
    {
        this.digest = SecurityUtils.getMessageDigest(digest);
        this.v = v;
    }

    public void setParameters(byte[] password, byte[] salt, int iteration)
    {
        this.password = password;
        this.salt = salt;
        this.iteration = iteration;
    }

    public byte[] random(int id, int n)
    {
        byte[] md;
        byte[] D = new byte[v];
        for(int i = 0; i < D.length; i++) D[i] = (byte)id;
        // The length is rounded up to a multiple of v: an 8-byte salt with v=64 gives 64 bytes. An
        // empty salt or password gives an empty block, and the fill loop then never runs.
        byte[] S = new byte[v*((salt.length+v-1)/v)];
        for(int i = 0; i < S.length; i++) S[i] = salt[i%salt.length];
        byte[] P = new byte[v*((password.length+v-1)/v)];
        for(int i = 0; i < P.length; i++) P[i] = password[i%password.length];
        byte[] I = ArrayUtils.concatenate(S, P);
        byte[] rv = null;
        while(true)
        {
            digest.update(D);
            digest.update(I);
            md = digest.digest();
            for(int i = 1; i < iteration; i++)
            {
                digest.update(md);
                md = digest.digest();
            }
            rv = ArrayUtils.concatenate(rv, md);
            // With a 20-byte digest and n=24, two rounds give 40 bytes, which are trimmed to 24.
            if(rv.length >= n)
            {
                if(rv.length > n)
                    rv = ArrayUtils.trim(rv, n);
                return rv;
            }
            byte[] B = new byte[v];
            for(int i = 0; i < B.length; i++) B[i] = md[i%md.length];
            byte[] iNew = null;
            for(int i = 0; i < I.length; i+=v)
            {
                byte[] Ij = new byte[v];
                System.arraycopy(I, i, Ij, 0, v);
                Ij = BigIntegerUtils.byteArray(new BigInteger(1, Ij).add(new BigInteger(1, B)).add(ONE).mod(TWO.pow(v*8)), v);
                iNew = ArrayUtils.concatenate(iNew, Ij);
            }
            I = iNew;
        }
    }

}
