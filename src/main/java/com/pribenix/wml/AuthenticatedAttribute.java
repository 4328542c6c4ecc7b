package com.pribenix.wml;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnUTCTime;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StreamUtils;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class that describes a base authenticated attribute.
 * 
 *
 */
public class AuthenticatedAttribute implements Encodable
{
  /** attributeType: utc_gmt_time */
  public final static int GMT_UTC_TIME = 1;
  /** attributeType: signer_nonce */
  public final static int SIGNER_NONCE = 2;
  
  /**
   * The type decides which class attributeValue holds: Calendar for GMT_UTC_TIME and byte[] for
   * SIGNER_NONCE.
   */
  private int attributeType = 1;
  private Object attributeValue = null;
  
  private static final String nl = StringUtils.NL;
  private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
  private static final String ATTRIBUTE_TYPE = WMLLogFacility.getString("WML_AttributeType");
  private static final String ATTRIBUTE_VALUE = WMLLogFacility.getString("WML_AttributeValue");
  
  /**
   * Returns the AsnUTCTime String value format.
   */
  private byte[] getTimeString(Calendar value) throws AsnException
  {
    // Takes the 12 time characters, YYMMDDHHMMSS, by skipping the 2-byte tag and length of the
    // encoded value. This assumes the encoding from AsnUTCTime has exactly that layout.
    AsnUTCTime asnTime = new AsnUTCTime(value);
    byte[] retval = asnTime.encode(2);
    return ArrayUtils.subarray(retval, 2, 12);
  }
  
  /**
   * Returns the Calendar value from the AsnUTCTime string representation.
   */
  private Calendar getTimeValue(byte[] value)
  {
    // Uses the platform default charset; the expected input is 12 ASCII digits.
    String timeString = new String(value);
  
    int year = Integer.parseInt(timeString.substring(0, 2));
    // Two-digit years 50 to 99 map to 1950 to 1999, and 00 to 49 map to 2000 to 2049.
    year += (year >= 50) ? 1900 : 2000;
    int month = Integer.parseInt(timeString.substring(2, 4));
    int day = Integer.parseInt(timeString.substring(4, 6));
    int hour = Integer.parseInt(timeString.substring(6, 8));
    int minute = Integer.parseInt(timeString.substring(8, 10));
    // Reads the rest of the string, which is 2 digits for a 12-byte value.
    int second = Integer.parseInt(timeString.substring(10));
    
    // The fields are set in UTC. The milliseconds keep the current instant's value because the
    // calendar is not cleared.
    Calendar retval = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // Calendar months are zero-based, while the encoding uses 1 to 12.
    retval.set(year, month - 1, day, hour, minute, second);
    return retval;
  }
  
  
  /** CONSTRUCTORS */
  
  /**
   * Creates a new <code>AuthenticatedAttribute</code> instance.
   */
  public AuthenticatedAttribute()
  {
    this.attributeType = GMT_UTC_TIME;
    // Uses the current time in the default time zone.
    this.attributeValue = Calendar.getInstance();
  }
  
  /**
   * Creates a new <code>AuthenticatedAttribute</code> instance for
   * attribute type utc_gmt_time.
   *  
   * @param value UTC_GMT_time attribute value
   */
  public AuthenticatedAttribute(Calendar value)
  {
    this.attributeType = GMT_UTC_TIME;
    // Clones the calendar so later changes by the caller do not change this attribute.
    this.attributeValue = (value != null) ? (Calendar)value.clone() : null;
  }
  
  /**
   * Creates a new <code>AuthenticatedAttribute</code> instance for
   * attribute type signer_nonce.
   * 
   * @param value signer_nonce attribute value.
   */
  public AuthenticatedAttribute(byte[] value)
  {
    this.attributeType = SIGNER_NONCE;
    // The array is stored as is, so later changes by the caller show up in the encoding. encode
    // requires exactly 8 bytes.
    this.attributeValue = value;
  }
  
  /**
   * Creates a new <code>AuthenticatedAttribute</code> instance for
   * attribute type signer_nonce.
   * 
   * @param value signer_nonce attribute value.
   */
  public AuthenticatedAttribute(String value)
  {
    this.attributeType = SIGNER_NONCE;
    // Uses the platform default charset. The result must be 8 bytes to encode.
    this.attributeValue = (value != null) ? value.getBytes() : null;
  }
  
  /**
   * Creates a new <code>AuthenticatedAttribute</code> instance by decoding it
   * from the specified InputStream.
   * 
   * @param in InputStream to be decoded
   * @throws IOException if an I/O error has occurred
   * @throws EOFException if the inputstream is closed before decoding is
   * completed
   */
  public AuthenticatedAttribute(InputStream in) throws IOException,
    EOFException
  {
    decode(in);
  }
  
  /**
   * Decodes this object and returns its decoded size.
   * 
   * @return decoded size of this object
   * @throws IOException re-throws IOException
   * @throws EOFException re-throws EOFException
   */
  public long decode(InputStream in) throws IOException, EOFException
  {
    TLSInputStream tls = (in instanceof TLSInputStream) ?
                         ((TLSInputStream)in) : new TLSInputStream(in);

    long retval = 0;

    attributeType = tls.readUInt8();
    retval = retval + 1;
    switch (attributeType)
    {
      case GMT_UTC_TIME:
        byte[] timeArr = StreamUtils.readFully(tls, 12);
        if (timeArr.length != 12)
        {
          throw new IOException(WMLLogFacility.getString("WML_InvalidTimeValue",
              new Object[] {String.valueOf(timeArr.length)}));
        }
        retval = retval + timeArr.length;
        attributeValue = getTimeValue(timeArr);
        break;
      case SIGNER_NONCE:
        byte[] nonce = new byte[8];
        // A single read may return fewer than 8 bytes, or -1 at end of stream. Either makes the
        // total differ from 9 and raises an error.
        retval = retval + tls.read(nonce);
        if (retval != 9)
        {
          throw new IOException(WMLLogFacility.getString("WML_InvalidNonce",
              new Object[] {String.valueOf(retval - 1)}));
        }
        attributeValue = nonce;
        break;
      default:
        throw new IOException(WMLLogFacility.getString(
            "WML_AttributeTypeNotSupported",
            new Object[] {String.valueOf(attributeType)}));
    }
    
    return retval;
  }
  
  /**
   * Returns the attribute type of the AuthenticatedAttribute.
   * 
   * @return the attribute type of the AuthenticatedAttribute
   */
  public int getAttributeType()
  {
    return attributeType;
  }
  
  private String getAttributeTypeString(int attributeType)
  {
    switch (attributeType)
    {
      case GMT_UTC_TIME:
        return WMLLogFacility.getString("WML_UtcGmtTime");
      case SIGNER_NONCE:
        return WMLLogFacility.getString("WML_SignerNonce");
      default:
        return WMLLogFacility.getString("WML_Others", 
            new Object[] {new Integer(attributeType)});
    }
  }
  
  /**
   * Returns the signer_nonce attribute value.  Returns null if the attribute
   * type is not signer_nonce or if the attribute has not been set.
   * 
   * @return the signer_nonce attribute value
   */
  public byte[] getSignerNonce()
  {
    return ((attributeType == SIGNER_NONCE) &&
           (attributeValue instanceof byte[])) ?
           (byte[])attributeValue : null;
  }
  
  /**
   * Returns the utc_gmt_time attribute value.  Returns null if the attribute
   * type is not utc_gmt_time or if the attribute has not been set.
   * 
   * @return the utc_gmt_time attribute value
   */
  public Calendar getTime()
  {
    return ((attributeType == GMT_UTC_TIME) &&
           (attributeValue instanceof Calendar)) ?
           (Calendar)attributeValue : null;
  }
  
  /**
   * Returns the utc_gmt_time attribute value in its AsnUTCTime string format.
   * Returns null if the attribute type is not utc_gmt_time or if the attribute
   * has not been set.
   * 
   * @return the utc_gmt_time attribute value
   */
  public byte[] getUTCTimeString()
  {
    if ((attributeType == GMT_UTC_TIME) && (attributeValue instanceof Calendar))
    {
      try
      {
        return getTimeString((Calendar)attributeValue);
      }
      catch (AsnException ae)
      {
        StaticLog.write(WMLLogFacility.getFacility(), 2, ae);
        return null;
      }
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Encodes the AuthenticatedAttribute.
   * 
   * @param out OutputStream where the AuthenticatedAttribute is to be encoded
   * @return encoded size of the AuthenticatedAttribute
   * @throws IOException if an I/O error has occurred
   */
  public long encode(OutputStream out) throws IOException
  {
    TLSOutputStream tls = (out instanceof TLSOutputStream)
                          ? ((TLSOutputStream)out) : new TLSOutputStream(out);

    long retval = 0;
    
    /* attribute_type: uint8 */
    tls.writeUInt8(attributeType);
    retval = retval + 1;
    
    /* attribute_value: opaque */
    switch(attributeType)
    {
      case GMT_UTC_TIME:
        // Throws NullPointerException if the time value was null.
        byte[] timeArr = getTimeString(getTime());
        if ((timeArr != null) && (timeArr.length == 12))
        {
          tls.write(timeArr);
          retval = retval + 12;
        }
        else
        {
          if (timeArr == null)
          {
            throw new IOException(WMLLogFacility.getString("WML_TimeValueIsNull"));
          }
          else
          {
            throw new IOException(WMLLogFacility.getString("WML_InvalidTimeValue",
                new Object[] {String.valueOf(timeArr.length)}));
          }
        }
        break;
      case SIGNER_NONCE:
        byte[] arr = getSignerNonce();
        if ((arr != null) && (arr.length == 8))
        {
          tls.write(arr);
          retval = retval + 8;
        }
        else
        {
          if (arr == null)
          {
            throw new IOException(WMLLogFacility.getString("WML_SignerNonceIsNull"));
          }
          else
          {
            throw new IOException(WMLLogFacility.getString("WML_InvalidNonce",
                new Object[] {String.valueOf(arr.length)}));
          }
        }
        break;
      default:
        throw new IOException(WMLLogFacility.getString(
            "WML_AttributeTypeNotSupported",
            new Object[] {String.valueOf(attributeType)}));
    }
    return retval;
  }
  
  /**
   * Returns the encoded size of the AuthenticatedAttribute.
   * 
   * @throws IOException if an I/O error has occurred
   * @return encoded size of the AuthenticatedAttribute
   */
  public int size() throws IOException
  {
    // The size is found by encoding fully, which costs as much as encode.
    byte[] arr = ArrayUtils.encode(this);
    return (arr == null) ? 0 : arr.length;
  }
  
  /**
   * Returns the string representation of the AuthenticatedAttribute object.
   * 
   * <p>Example:<pre>
   * struct (AuthenticatedAttribute) {
   *   AttributeType attribute_type (utc_gmt_time(1))
   *   case (utc_gmt_time(1)) {
   *     uint8[12] (12/25/06 11:23 AM)
   *   }
   * }
   * </pre>
   * 
   * @param indent number of leading spaces to insert in front of the string
   * representation
   * @return the string representation of the AuthenticatedAttribute object
   */
  public String toString(int indent)
  {
    String ind = Indent.indent(indent);
    String ind2 = Indent.indent(indent+2);
    String ind3 = Indent.indent(indent+4);
    StringBuffer retval = new StringBuffer();
    
    // Formats in the JVM default zone and locale, not in UTC.
    DateFormat df = DateFormat.getInstance();
    
    retval.append(ind).append("struct (AuthenticatedAttribute) {").append(nl);
    retval.append(ind2).append("AttributeType attribute_type (").
      append(getAttributeTypeString(attributeType)).append("(").append(
      attributeType).append("))").append(nl);
    retval.append(ind2).append("case (").append(
        getAttributeTypeString(attributeType)).append("(").append(attributeType).
        append(")) {").append(nl);
    switch(attributeType)
    {
      case GMT_UTC_TIME:
        if (attributeValue instanceof Calendar)
        {
          retval.append(ind3).append("uint8[12] (").append(df.format(getTime().getTime())).append(")").append(nl);
        }
        break;
      case SIGNER_NONCE:
        if (attributeValue instanceof byte[])
        {
          retval.append(ind3).append("opaque signer_nonce[8] (").append(ArrayUtils.toHex(getSignerNonce())).append(")").append(nl);
        }
        break;
    }
    retval.append(ind2).append("}").append(nl);
    retval.append(ind).append("}").append(nl);
    return retval.toString();
  }
  
  public String toFriendlyString(int indent)
  {
    String ind = Indent.indent(indent);
    StringBuffer retval = new StringBuffer();
    
    DateFormat df = DateFormat.getInstance();
    
    retval.append(ind).append(ATTRIBUTE_TYPE).
      append(getAttributeTypeString(attributeType)).append(nl);
    
    retval.append(ind).append(ATTRIBUTE_VALUE);
    if (attributeValue != null)
    {
      if (attributeValue instanceof byte[])
      {
        // The byte[] branch assumes a nonce type. If the type and value disagree, getSignerNonce
        // returns null.
        retval.append(ArrayUtils.toHex(getSignerNonce(), ' '));
      }
      else if (attributeValue instanceof Calendar)
      {
        retval.append(df.format(getTime().getTime()));
      }
      else
      {
        retval.append(attributeValue.toString());
      }
    }
    else
    {
      retval.append(NULL_VALUE);
    }
    retval.append(nl);
    
    return retval.toString();
  }
}
