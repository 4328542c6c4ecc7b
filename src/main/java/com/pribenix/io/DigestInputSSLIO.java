package com.pribenix.io;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;

/**
  * This is an InputSSLIO that also computes a digest as it passes data along
  * to the next one in the chain.
  */
public class DigestInputSSLIO extends FilterInputSSLIO {    
    public DigestInputSSLIO( InputSSLIO in ) {
        super(in);
    }

    public void setMessageDigests( MessageDigest[] digs )
    {
        this.digs = digs;
    }

    public void addSignature( Signature sig )
    {
        if (sigs == null)
            sigs = new ArrayList();

        sigs.add( sig );
    }

    public int read(byte[] b) throws IOException {
        int read = super.read(b);
        if (read > 0)
        {
            // Digests and signatures are updated only with the bytes actually read.
            if (digs != null)
                for (int i=0;i<digs.length;i++)
                    digs[i].update( b, 0, read );

            updateSignatures( b, 0, read );
        }

        return read;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int read = super.read( b, off, len );
        // This overload updates the digests and signatures, and it needs the digests to be set.
        if (read > 0)
        {
            for (int i=0;i<digs.length;i++)
                digs[i].update( b, off, read );

            updateSignatures( b, off, read );
        }

        return read;
    }

    private void updateSignatures(byte[] b, int off, int read) throws IOException {
        try
        {
            if (sigs != null)
            {
                for (int i=0;i<sigs.size();i++)
                {
                    ((Signature)sigs.get(i)).update( b, off, read );
                }
            }
        }
        catch (SignatureException se)
        {
            throw new IOException(se.getMessage());
        }
    }

    private MessageDigest[] digs;
    private ArrayList sigs;
}
