package com.pribenix.wml;

import com.pribenix.utils.Encodable;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ContentEncryptionAlgorithmInfo object represents
 * the contentEncryptionAlgorithm and content encryption
 * initial vector.
 *
 *
 *
 *<BLOCKQUOTE>
 *struct ContentEncryptionAlgorithmInfo <BR>
 *{ <BR>
 *uint8 contentEncryptionAlgorithm; <BR>
 *opaque iv<0..256>; <BR>
 *} ContentEncryptionAlgorithmInfo; <BR>
 *</BLOCKQUOTE>
 *
 *
 */
public class ContentEncryptionAlgorithmInfo implements Encodable, Cloneable
{
    /**
     * Triple Data Encryption Algorithm
     * in Cypher Block Chaining Mode.
     */
    public static final int DES_EDE3_CBC = 0x01;

    /**
     * RC5 Algorithm in Cypher Block Chaining Mode.
     */
    public static final int RC5_CBC = 0x02;

    /**
     * Defaults to DES_EDE3_CBC with no IV until set or decoded.
     */
    private int contentEncryptionAlgorithm = DES_EDE3_CBC;
    private byte[] iv = null;


    /**
     * Default constructor.
     */
    public ContentEncryptionAlgorithmInfo()
    {
    }

    /**
     * Creates a ContentEncryptionAlgorithmInfo of the desired encryption
     * algorithm using the specified initial vector.
     *
     * @param contentEncryptionAlgorithm the desired encryption algorithm.
     * @param iv the initial vector to use with the encryption algorithm.
     */
    public ContentEncryptionAlgorithmInfo(int contentEncryptionAlgorithm,
                                          byte[] iv)
    {
        setContentEncryptionAlg(contentEncryptionAlgorithm);
        setInitialVector(iv);
    }

    /**
     * Decodes ContentEncryptionAlgorithmInfo from the specified InputStream.
     *
     * @param in the InputStream from which the ContentEncryptionAlgorithmInfo will be decoded.
     * @throws IOException if the ContentEncryptionAlgorithmInfo cannot be decoded from the InputStream.
     * @throws EOFException if EOF encountered while decoding data.
     */
    public ContentEncryptionAlgorithmInfo(InputStream in)
        throws IOException, EOFException
    {
        decode(in);
    }

    /**
     * Sets this ContentEncryptionAlgorithmInfo's
     * encryption algorithm to the desired value.
     *
     * @param contentEncryptionAlgorithm the desired
     *        encryption algorithm.
     * @throws IllegalArgumentException if the encryption
     *         algorithm is an unsupported or unknown id.
     */
    public void setContentEncryptionAlg(int contentEncryptionAlgorithm)
    {
        // Only the two known algorithm ids are accepted here. decode assigns the field directly,
        // so decoded values bypass this check.
        switch (contentEncryptionAlgorithm)
        {
            case DES_EDE3_CBC:
            case RC5_CBC:
                 this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
                 break;

            default:
                 throw new IllegalArgumentException(WMLLogFacility.getString("WML_InvalidContentEncryptionAlg",
                                                    new Object[] {
                                                    new Integer(contentEncryptionAlgorithm)}));
        }
    }

    /**
     * Returns the encryption algorithm for this
     * ContentEncryptionAlgorithmInfo object.
     *
     * @return the encryption algorithm.
     */
    public int getContentEncryptionAlg()
    {
        return this.contentEncryptionAlgorithm;
    }

    /**
     * Sets the initial vector for this ContentEncryptionAlgorithmInfo
     * to the desired initial vector by copying the specified
     * initial vector into this object.
     *
     * @param iv the desired initial vector.
     * @throws IllegalArgumentException if the initial vector
     *         is larger than the maximum allowed value.
     */
    public void setInitialVector(byte[] iv)
    {
        // A null IV is stored as null, and encode then writes it as an empty IV.
        if (iv == null)
        {
            this.iv = iv;
        }
        else if (iv.length <= 255)
        {
            // A copy is taken so that later changes to the caller's array do not alter this
            // object.
            this.iv = new byte[iv.length];

            for (int i=0; i<iv.length; i++)
            {
                this.iv[i] = iv[i];
            }
        }
        else
        {
            throw new IllegalArgumentException(WMLLogFacility.getString("WML_IVTooLong",
                                               new Object[] {
                                               new Integer(iv.length)}));
        }
    }

    /**
     * Returns a copy of the initial vector of this object.
     *
     * @return the initial vector value of this object.
     */
    public byte[] getInitialVector()
    {
        if (iv == null)
        {
            return null;
        }
        else
        {
            // A copy is returned so callers cannot mutate the stored IV.
            byte[] init_vector = new byte[iv.length];
            for (int i = 0; i < init_vector.length; i++)
            {
                init_vector[i] = iv[i];
            }

            return init_vector;
        }
    }

    /**
     * Returns a clone of this ContentEncryptionAlgorithmInfo object.
     *
     * @return a clone of this ContentEncryptionAlgorithmInfo object.
     */
    public Object clone()
    {
        try
        {
            // This is a shallow clone: the clone shares the same iv array as the original.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // will not happen.
            throw new Error(e.toString());
        }
    }

    /**
     * Decodes this ContentEncryptionAlgorithmInfo from the InputStream.
     *
     * @param stream is the InputStream from which this ContentEncryptionAlgorithmInfo
     *        will be decoded.
     * @return the number of bytes decoded from the InputStream.
     * @throws IOException if the ContentEncryptionAlgorithmInfo is not decoded properly.
     * @throws EOFException if EOF encountered while decoding data.
     */
    public long decode(InputStream stream) throws IOException, EOFException
    {
        TLSInputStream in;
        if (stream instanceof TLSInputStream)
        {
            in = (TLSInputStream)stream;
        }
        else
        {
            in = new TLSInputStream(stream);
        }

        long count = 0;
        // The algorithm byte is taken as read, without the validation done in
        // setContentEncryptionAlg.
        contentEncryptionAlgorithm = in.readUInt8();
        count += 1;

        iv = in.readUInt8Array();
        // One length byte plus the IV bytes, e.g. an 8-byte IV counts 9.
        count += iv.length + 1;

        return count;
    }

    /**
     * Encodes this ContentEncryptionAlgorithmInfo to the OutputStream.
     *
     * @param stream is the OutputStream to which this ContentEncryptionAlgorithmInfo
     *        will be encoded.
     * @return the number of bytes written to the OutputStream.
     * @throws IOException if the ContentEncryptionAlgorithmInfo is not encoded properly.
     */
    public long encode(OutputStream stream)
        throws IOException
    {
        TLSOutputStream out;
        if (stream instanceof TLSOutputStream)
        {
            out = (TLSOutputStream)stream;
        }
        else
        {
            out = new TLSOutputStream(stream);
        }

        long count = 0;
        out.writeUInt8(contentEncryptionAlgorithm);
        count += 1;
        byte[] ivOut = (iv == null) ? new byte[0] : iv;
        out.writeUInt8Array(ivOut);
        // This mirrors decode: one prefix byte plus the IV length.
        count += ivOut.length + 1;

        return count;
    }

}
