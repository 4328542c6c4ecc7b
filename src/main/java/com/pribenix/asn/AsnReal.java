package com.pribenix.asn;

import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class AsnReal extends AsnPrimitive {

  // The following constants are only relevant for the isBinary case.
  protected final static int ENCODED_PLUS_INFINITY = 64;
  protected final static int ENCODED_MINUS_INFINITY = 65;

  protected final static int BINARY_MASK = 0x80;
  protected final static int SIGN_MASK = 0x40;
  protected final static int BASE_MASK = 0x30;
  protected final static int F_MASK = 0x0c;
  protected final static int E_MASK = 0x03;

  protected final static int BASE_2 = 0x00;
  protected final static int BASE_8 = 0x10;
  protected final static int BASE_16 = 0x20;

  protected final static int SCALE_FACT_0 = 0x00;
  protected final static int SCALE_FACT_1 = 0x04;
  protected final static int SCALE_FACT_2 = 0x08;
  protected final static int SCALE_FACT_3 = 0x0c;

  protected final static int E_LEN_1 = 0x00;
  protected final static int E_LEN_2 = 0x01;
  protected final static int E_LEN_3 = 0x02;
  protected final static int E_LEN_LONG = 0x03;

  protected
  int getBase( int contentsOctet ) throws AsnException {
    switch( contentsOctet & BASE_MASK ) {
      case BASE_2:
        return 2;
      case BASE_8:
        return 8;
      case BASE_16:
        return 16;
      default:
        throw new AsnException(
                AsnLogFacility.getString("Asn_Exception32"));
    }
  }

  protected
  int getScaleFact( int contentsOctet ) {
    // Scale factor F occupies bits 3-2: for example 0x0c gives 3, which getMantissa uses as a left
    // shift of the mantissa.
    return (contentsOctet & F_MASK) >> 2;
  }

  protected
  BigInteger getExponent( int contentsOctet, long []numRead, InputStream in ) throws IOException {
    int exponentLength;
    switch( contentsOctet & E_MASK ) {
      case E_LEN_1:
        exponentLength = 1;
        break;

      case E_LEN_2:
        exponentLength = 2;
        break;

      case E_LEN_3:
        exponentLength = 3;
        break;

      default:
        // E_LEN_LONG: the exponent length is given in the next octet.
        exponentLength = in.read();
        if( exponentLength == -1 ) {
          throw new EOFException(
                  AsnLogFacility.getString("Asn_PrematureEOF"));
        }
        // The length octet itself counts against the remaining contents.
        numRead[0] -= 1;
        break;
    }

    // Now read the exponent.
    byte[] exponent = new byte[exponentLength];
    StreamUtils.readFully(in, exponent);

    // After this, numRead[0] holds the mantissa length, since the mantissa takes up the rest of
    // the contents.
    numRead[0] -= exponentLength;

    // The exponent is two's complement, so a single 0xff octet is -1.
    return new BigInteger(exponent);
  }


  protected
  BigInteger getMantissa( int signBit, int scaleFactor, long []numRead, 
          InputStream in )
    throws IOException
  {
    // Read the mantissa. Grab the remaining bytes.
    byte[] mantissa = StreamUtils.readFully(in, (int)numRead[0]);

    int signum = 1;
    if( signBit > 0 ) {
      signum = -1;
    }

    // The mantissa is unsigned, with the sign carried separately by the sign bit.
    return new BigInteger(signum, mantissa).shiftLeft(scaleFactor);
  }


  protected boolean have_dval = false;
  /** The double-valued representation of this number. Note that this field
   * is only valid once calc_dval or setValue(double) has been called.
   */
  protected double dval;

  protected BigInteger mantissa;
  protected int base;
  protected BigInteger exponent;

  protected int type;
  protected static final int NORMAL = 0;
  protected static final int POS_INF = 1;
  protected static final int NEG_INF = 2;
  
    public AsnReal() {
    super(AsnTag.TagReal);
  }


  public AsnReal( double arg_d ) {
    this();
    setValue(arg_d);
  }


  public AsnReal(long arg_mantissa, int arg_base, long arg_exponent) throws NumberFormatException {
    this();
    setValue(arg_mantissa, arg_base, arg_exponent);
  }


  public AsnReal(BigInteger arg_mantissa, int arg_base,
                 BigInteger arg_exponent) throws NumberFormatException {
    this();
    setValue(arg_mantissa, arg_base, arg_exponent);
  }


  protected long decodeContents(InputStream in, AsnTag tag, AsnLen len,
                                int scheme)
    throws IOException 
  {
    if( len.length() == -1 ) {
      throw new AsnException(
          AsnLogFacility.getString("Asn_PrimCantUseIndef"));
    }
    if( len.length() == 0 ) {
      // Zero-length is special, encoded to 0.
      setValue(0, 2, 0);
      // Returns 1 even though no contents bytes were read.
      return 1;
    }
    long ret = 0;
    int cO = in.read();
    ret++;
    if( cO == -1 ) {
      throw new AsnException(
          AsnLogFacility.getString("Asn_PrematureEOF"));
    }
    
    // Bit 8 clear means a decimal or special encoding; only the one-octet special values are
    // accepted, and any longer non-binary form throws.
    if( (cO & BINARY_MASK) == 0x00 && len.length() != 1 ) {
      // This is a decimal encoding (base-10)
      throw new AsnException(
          AsnLogFacility.getString("Asn_Exception33"));

    }

    // A single content octet encodes a special value
    if( len.length() == 1 ) {
      if( cO == ENCODED_PLUS_INFINITY ) {
        type = POS_INF;
        return ret;
      }
      else if( cO == ENCODED_MINUS_INFINITY ) {
        type = NEG_INF;
        return ret;
      }

      throw new AsnException(
          AsnLogFacility.getString("Asn_Exception34"));
    }

    // This is a binary encoding
    base = getBase(cO);
    long []numRead = new long[1];
    numRead[0] = len.length() - 1;
    exponent = getExponent(cO, numRead, in);
    int scaleFact = getScaleFact(cO);
    mantissa = getMantissa(cO & SIGN_MASK, scaleFact, numRead, in);
    
    // Base 8 and base 16 exponents are converted to base 2: for example 8^e equals 2^(3e), so the
    // base is set to 2 afterwards.
    switch( base ) {
      case 2 : break;
      case 8 :
        exponent = exponent.multiply(BigInteger.valueOf(3));
        break;
      case 16 :
        exponent = exponent.multiply(BigInteger.valueOf(4));
        break;
    }
    base = 2;
    return len.length();
  }


  long encodeContents( OutputStream out, int scheme )
    throws IOException 
  {
    ByteArrayOutputStream v = new ByteArrayOutputStream();

    // Zero has no contents octets, which matches the zero-length case in decodeContents.
    if( type == NORMAL && mantissa.signum() == 0 ) {
      // Zero is encoded with no content octets.
    }
    else {
      if( type == POS_INF ) {
        v.write(ENCODED_PLUS_INFINITY);
      }
      else if( type == NEG_INF ) {
        v.write(ENCODED_MINUS_INFINITY);
      }
      else {
        // Must be base 2
        if( base != 2 ) {
          throw new AsnException(
                  AsnLogFacility.getString("Asn_Exception35",
                                           new Object[] { new Integer(
            base) } ));
        }
        // Trailing zero bits move from the mantissa into the exponent, giving an odd mantissa:
        // 12*2^0 becomes 3*2^2. This changes the stored fields.
        int twos = mantissa.getLowestSetBit();
        if( twos > 0 ) {
          mantissa = mantissa.shiftRight(twos);
          exponent = exponent.add(BigInteger.valueOf(twos));
        }
        byte[] exponentBytes = exponent.toByteArray();
        // The long form stores the exponent length in a single octet, so 255 bytes is the limit.
        if( exponentBytes.length > 255 ) {
          throw new AsnException(
                  AsnLogFacility.getString("Asn_Exception36",
                                           new Object[] { new Integer(
            exponentBytes.length) } ));
        }

        int cO = BINARY_MASK | BASE_2 | SCALE_FACT_0;

        cO |= ( (mantissa.signum() > 0) ? 0x00 : SIGN_MASK );
        if( exponentBytes.length == 1 )
          cO |= E_LEN_1;
        else if( exponentBytes.length == 2 )
          cO |= E_LEN_2;
        else if( exponentBytes.length == 3 )
          cO |= E_LEN_3;
        else
          cO |= E_LEN_LONG;

        v.write(cO);
        
        if( exponentBytes.length > 3 )
          v.write(exponentBytes.length);
        
        v.write(exponentBytes);

        v.write(mantissa.abs().toByteArray());
      } /* Infinite vs finite number */
    }

    byte[] bytes = v.toByteArray();

    out.write(bytes);

    return bytes.length;
  }


  public long contentsLength( int scheme ) throws AsnException {
    ByteArrayOutputStream encoded = new ByteArrayOutputStream();
    try {
      encodeContents(encoded, scheme);
    }
    catch( AsnException x ) {
      throw x;
    }
    catch( IOException x ) {
      StaticLog.write(AsnLogFacility.getFacility(), 2, x);
      throw new Error(x.toString());
    }

    return encoded.toByteArray().length;
  }


  public double getDouble() {
    // Calculate the double-valued representation.
    calc_dval();

    return dval;
  }
  public void setValue(double dbl) throws NumberFormatException {
    if( dbl == Double.POSITIVE_INFINITY )
      type = POS_INF;
    else if( dbl == Double.NEGATIVE_INFINITY )
      type = NEG_INF;
    else if( Double.isNaN(dbl) )
      // There is no way of registering not-a-number with this class. 
      throw new NumberFormatException(AsnLogFacility.getString("Asn_Exception37"));
    else {
      long bits = Double.doubleToLongBits(dbl);
      int sign = (bits & 0x8000000000000000L) == 0 ? 1 : -1;
      // 1075 is the bias of 1023 plus the 52 fraction bits, so the value is the integer mantissa
      // times 2^exponent.
      long exponent = ( (bits >> 52) & 0x7ffL ) - 1075;
      long mant;

      // A biased exponent field of zero (zero or subnormal) gives -1075 here; that fraction is
      // shifted left by one instead of having the implicit bit added.
      if( exponent == -1075 )
        mant = ( (bits & 0x000fffffffffffffL) << 1 );
      else
        mant = ( (bits & 0x000fffffffffffffL) | 0x0010000000000000L );

      // Strips trailing zeros so the mantissa is odd: 1.0 gives mant 2^52 and exponent -52, which
      // reduce to 1 and 0. An input of 0.0 gives a mantissa of zero, which is left as it is.
      while( mant != 0 && (mant & 1) == 0 ) {
        mant >>>= 1;
        exponent++;
      }
      // Sets type to NORMAL and clears have_dval, and the following lines restore the exact
      // double.
      setValue(sign * mant, 2, mant == 0 ? 0 : exponent);
    }
    dval = dbl;
    have_dval = true;
  }

  /** Get the mantissa of this floating-point number */
  public BigInteger getMantissa() {
    return mantissa;
  }

  /** Get the base of this floating-point number. */
  public int getBase() {
    return base;
  }

  /** Get the exponent of this floating-point number. */
  public BigInteger getExponent() {
    return exponent;
  }

  /** Replace the mantissa, base and exponent by the given long-valued
   * arguments. Also, resets the floating-point
   * representation of this number.
   */
  public void setValue(long arg_mantissa, int arg_base, long arg_exponent)
      throws NumberFormatException {
    setValue(BigInteger.valueOf(arg_mantissa), arg_base,
                          BigInteger.valueOf(arg_exponent));
  }

  /**  Replace the mantissa, exponent and base with the arguments.
   * Also, resets the floating-point
   * representation of this number.
   */
  public void setValue(BigInteger arg_mantissa, int arg_base,
                          BigInteger arg_exponent) throws NumberFormatException {
    // Base 10 is accepted here but is refused by encodeContents.
    if( arg_base != 2 && arg_base != 10 ) {
      throw new NumberFormatException(
              AsnLogFacility.getString("Asn_Exception38",
                                       new Object[] { new Integer(
        arg_base) } ));
    }
    mantissa = arg_mantissa;
    base = arg_base;
    exponent = arg_exponent;

    have_dval = false;

    type = NORMAL;
  }

  protected void calc_dval() {
    if( have_dval ) return;

    if( type == POS_INF ) {
      dval = Double.POSITIVE_INFINITY;
    }
    else if( type == NEG_INF ) {
      dval = Double.NEGATIVE_INFINITY;
    }
    else if( base == 10 ) {
      dval = new Double( mantissa + "E" + exponent ).doubleValue();
    }
    else if( base == 2 ) {
      int signum = mantissa.signum();

      if( signum == 0 ) {
        dval = 0;
      }
      else {
        // We want to approximately represent the 53 most significant
        // bits in the bignum Mantissa as a long, for subsequent
        // conversion to double:
        int shiftBy = mantissa.bitLength() - 53;
        // Keeps 54 bits, adds one and shifts once, rounding the lowest kept bit half-up to 53
        // bits.
        long fbits =
                ( mantissa.shiftRight(shiftBy - 1).longValue() + 1 ) >> 1;

        // Rounding can carry into bit 53 (for example all ones become 2^53), so shift back and
        // raise the exponent.
        if( (fbits & 0x0020000000000000L) > 0 ) {
          // Rounding above up to the next power of two.
          fbits >>= 1;
          shiftBy += 1;
        }

        // The biased IEEE exponent of the leading bit: the true exponent plus the bits dropped,
        // plus 52 fraction bits, plus the bias 1023.
        int bits = exponent.intValue() + shiftBy + 1023 + 52;

        // Check for too large exponent.
        if( ( exponent.signum() > 0 && exponent.bitLength() > 11 )
                || ( bits >= 0x7fe ) ) {
          // Register positive or negative infinity.
          if( signum > 0 )
            dval = Double.POSITIVE_INFINITY;
          else
            dval = Double.NEGATIVE_INFINITY;
        }
          // Very small exponent.
        else if( ( exponent.signum() < 0 && exponent.bitLength() > 11 )
                || ( bits < -52 ) ) {
          dval = 0;
        }
        else {
          // The exponent is not-too-large and not-too-small.

          // A non-positive biased exponent gives a denormal number:
          // shift the fraction bits down accordingly.
          if( bits <= 0 ) {
            // Denormals have no implicit bit; shifting by 1-bits also drops the leading bit into
            // the fraction.
            fbits = fbits >> ( 1 - bits );
            bits = 0;
          }
          else {
            // Otherwise, just remove the implicit leading bit:
            fbits = fbits & 0x000fffffffffffffL;
          }

          long dbits = ( ( (long)bits ) << 52 ) | fbits;
          if( signum < 0 )
            dbits |= 0x8000000000000000L;

          dval = Double.longBitsToDouble(dbits);
        }
      }
    }
    else {
      throw new Error(
              AsnLogFacility.getString("Asn_Exception39",
                                       new Object[] { new Integer(base) } ));
    }

    have_dval = true;
  }


  public String toString( int indentLevel ) {
    String ret = AsnTag.TagReal.toString(indentLevel);

    // Make sure dval is up to date.
    calc_dval();

    if( Double.isInfinite(dval) )
      ret = ret + "(" + dval + ")";
    else if( type == POS_INF )
      ret = ret + "(+"
              + AsnLogFacility.getString("Asn_Infinity") + ")";
    else if( type == NEG_INF )
      ret = ret + "(-"
              + AsnLogFacility.getString("Asn_Infinity") + ")";
    else
      ret = ret + "(" + mantissa + "*" + base + "^" + exponent
              + ")";

    return ret;
  }


  public boolean equals( Object o ) {
    if( !(o instanceof AsnReal) )
      return false;

    return equals((AsnReal)o);
  }

  public boolean equals( AsnReal x ) {
    // Compares the representation, not the value: 2*2^0 and 1*2^1 are not equal. Infinities are
    // compared by type.
    if( type != x.type )
      return false;
    if( type != NORMAL )
      return true;
    return mantissa.equals(x.mantissa) && base == x.base
            && exponent.equals(x.exponent);
  }


  public int hashCode() {
    if( type != NORMAL )
      return type;
    return mantissa.hashCode() * 31 + exponent.hashCode();
  }
}
