/*
 * Checks each read against a stack of absolute end positions. currentPos counts the bytes actually
 * read, and addConstraint pushes currentPos plus a length only if the new end is no later than the
 * current top. Reads are then checked against the top alone, so each nested length must fit inside
 * the one that encloses it.
 */
package com.pribenix.io;

import java.io.IOException;
import java.util.Vector;

/**
  * This is an InputSSLIO that refuses reads going past the most recently
  * added length constraint.
  */
public class ConstraintInputSSLIO extends FilterInputSSLIO {
    public ConstraintInputSSLIO( InputSSLIO in ) {
        super(in);
        constraints = new Vector();
        currentPos = 0;
    }

    public int read( byte[] b ) throws IOException
    {
        // The check uses the requested length, not the bytes that arrive: at currentPos 10 with a
        // limit of 16, an 8-byte buffer fails even if only 6 bytes remain.
        if (!checkLastConstraint( currentPos + b.length ))
            throw new IOException("Read beyond limits set by length field");

        int read = super.read(b);
        if (read > 0)
            currentPos += read;

        return read;
    }

    public int read( byte[] b, int off, int len ) throws IOException
    {
        if (!checkLastConstraint( currentPos + len ))
            throw new IOException("Read beyond limits set by length field");

        int read = super.read(b, off, len);
        if (read > 0)
            currentPos += read;

        return read;
    }

    public void addConstraint( int bytes ) throws IOException
    {
        int newPos = currentPos + bytes;
        // For example, at currentPos 4 with top 20, addConstraint(10) pushes 14, but
        // addConstraint(20) would give 24 and is refused.
        if (checkLastConstraint( newPos ))
        {
            Constraint i = new Constraint( newPos );
            constraints.add(i);
        }
        else
        {
            throw new IOException("New constraint is less restrictive than last known one");
        }
    }

    public void removeLastConstraint()
    {
        // Throws when no constraint is set, so each call must pair with an earlier addConstraint.
        constraints.remove( constraints.size() - 1 );
    }

    protected boolean checkLastConstraint( int newPos )
    {
        // With no constraints, any read is allowed.
        if (constraints.size() == 0) return true;

        return 
            (newPos <= 
               ((Constraint)constraints.elementAt( constraints.size()-1 )).pos);
    }

    protected int currentPos;
    protected Vector constraints;

    private class Constraint
    {
        public Constraint( int pos )
        {
            this.pos = pos;
        }

        public int pos;
    }
}
