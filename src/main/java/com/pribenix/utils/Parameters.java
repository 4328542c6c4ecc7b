package com.pribenix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Properties;

/**
* This class extends Properties to make handling of parameters simpler.
*
* @see UtilsLogFacility
* @see Base64
* @see StaticLog
*/
public class Parameters extends Properties {
   private static final long serialVersionUID = 1L;

  /**
  * Creates new, empty Parameters instance (no default)
  */
  public Parameters() {}

  /**
  * Creates new Parameters instance from given input file.
  * @param fileName name of file to read from
  * @exception IOException
  */
  public Parameters(String fileName) throws IOException {
    // The file name is logged before opening, so a missing file still leaves a trace of which path
    // was tried.
    StaticLog.write(UtilsLogFacility.getFacility(), 5, "Utils_Params", new Object[] {fileName});
    FileInputStream fIn = new FileInputStream (new File(fileName));
    // The stream is closed whether load succeeds or throws.
    try {
      load(fIn);
    } finally {
      fIn.close();
    }
  }

    /**
	* Creates new Parameters instance from given Properties object (as
    * default)
    * @param defs default values
    * @see Properties#Properties(Properties)
	*/
  public Parameters(Properties defs) { super(defs); }

  /**
  * Loads the specified byte array.
  * @param bytes  the data to load
  */
  public void load(byte[] bytes) {
    try {
      // A ByteArrayInputStream never fails on read, so an IOException here would mean load itself
      // is broken, which is why it is escalated to an Error rather than declared.
      load(new ByteArrayInputStream(bytes));
    } catch (IOException e) {
      throw new Error(e.toString());
    }
  }

  /**
  * Sets the property value for a <b>boolean</b> parameter.
  * @param key key for property
  * @param x value
  * @see #getBooleanProperty(String key)
  * @see #getBooleanProperty(String key, boolean def)
  */
  public void setBooleanProperty(String key, boolean x) {
    // Stored as the literal text "true" or "false" so the getters, which compare
    // case-insensitively after trimming, read it back unchanged.
    super.put(key, x ? "true" : "false");
  }

  /**
  * Gets the property value for a <b>boolean</b> parameter.
  * @param key key for property
  * @return value
  * @throws NullPointerException if the parameter is missing
  * @see #setBooleanProperty(String key, boolean x)
  * @see #getBooleanProperty(String key, boolean def)
  */
  public boolean getBooleanProperty(String key) {
    // Any value other than "true" (ignoring case and surrounding blanks) reads as false, including
    // "yes", "1" or an empty string; only a missing key throws.
    String x = getProperty(key);
    if (x != null)
      return "true".equalsIgnoreCase(x.trim());
    else
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
  }

  /**
  * Gets the property value for a <b>boolean</b> parameter using
  * a default value if the property is missing.
  * @param key key for property
  * @param def default
  * @return value
  * @see #setBooleanProperty(String key, boolean x)
  * @see #getBooleanProperty(String key)
  */
  public boolean getBooleanProperty(String key, boolean def) {
    // A present but unrecognised value yields false, not def; the default applies only when the
    // key is absent.
    String x = getProperty(key);
    if (x != null)
      return "true".equalsIgnoreCase(x.trim());
    else
      return def;
  }
  
  /**
  * Sets the property value for a <b>int</b> parameter.
  * @param key key for property
  * @param x value
  * @see #getIntProperty(String key)
  * @see #getIntProperty(String key, int def)
  */
  public void setIntProperty(String key, int x) {
    super.put(key, String.valueOf(x));
  }

  /**
  * Gets the property value for a <b>int</b> parameter using
  * a default value if the property is missing or not a number.
  * @param key key for property
  * @param def default
  * @return value
  * @see #setIntProperty(String key, int x)
  * @see #getIntProperty(String key)
  */
  public int getIntProperty(String key, int def) {
    String x = getProperty(key);
    int y;

    try {
      // Surrounding whitespace is trimmed, so " 42 " parses as 42; values outside the int range,
      // such as "3000000000", raise NumberFormatException and fall back to def.
      y = (x != null) ? Integer.parseInt(x.trim()) : def;
    } catch (NumberFormatException e) {
      y = def;
    }

    return y;
  }

  /**
  * Gets the property value for a <b>int</b> parameter.
  * @param key key for property
  * @return value
  * @throws NullPointerException if the parameter is missing
  * @throws NumberFormatException if the parameter is not a number
  * @see #setIntProperty(String key, int x)
  * @see #getIntProperty(String key, int def)
  */
  public int getIntProperty(String key) {
    String x = getProperty(key);

    if (x != null) {
      try {
        // The original exception is replaced by one naming the key, so the offending text itself
        // does not appear in the message.
        return Integer.parseInt(x.trim());
      } catch (NumberFormatException e) {
        throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty", new Object[] {key}));
      }
    } else {
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
    }
  }

  /**
  * Sets the property value for a <b>long</b> parameter.
  * @param key key for property
  * @param x value
  * @see #getLongProperty(String key)
  * @see #getLongProperty(String key, long def)
  */
  public void setLongProperty(String key, long x) {
    super.put(key, String.valueOf(x));
  }

  /**
  * Gets the property value for a <b>long</b> parameter using
  * a default value if the property is missing or not a number.
  * @param key key for property
  * @param def default
  * @return value
  * @see #setLongProperty(String key, long x)
  * @see #getLongProperty(String key)
  */
  public long getLongProperty(String key, long def) {
    String x = getProperty(key);
    long y;

    try {
      // Same fallback rules as the int getter: missing, unparsable or out-of-range values all
      // return def.
      y = (x != null) ? Long.parseLong(x.trim()) : def;
    } catch (NumberFormatException e) {
      y = def;
    }

    return y;
  }

  /**
  * Gets the property value for a <b>long</b> parameter.
  * @param key key for property
  * @return value
  * @throws NullPointerException if the parameter is missing
  * @throws NumberFormatException if the parameter is not a number
  * @see #setLongProperty(String key, long x)
  * @see #getLongProperty(String key, long def)
  */
  public long getLongProperty(String key) {
    String x = getProperty(key);

    if (x != null) {
      try {
        return Long.parseLong(x.trim());
      } catch (NumberFormatException e) {
        throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty", new Object[] {key}));
      }
    } else {
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
    }
  }

  /**
  * Sets the property value for a <b>float</b> parameter.
  * @param key key for property
  * @param x value
  * @see #getFloatProperty(String key)
  * @see #getFloatProperty(String key, float def)
  */
  public void setFloatProperty(String key, float x) {
    super.put(key, String.valueOf(x));
  }

  /**
  * Gets the property value for a <b>float</b> parameter using
  * a default value if the property is missing or not a number.
  * @param key key for property
  * @param def default
  * @return value
  * @see #setFloatProperty(String key, float x)
  * @see #getFloatProperty(String key)
  */
  public float getFloatProperty(String key, float def) {
    String x = getProperty(key);
    float y;

    try {
      // Float.valueOf accepts forms such as "NaN", "Infinity" and a trailing "f", so these are
      // returned rather than replaced by def.
      y = (x != null) ? Float.valueOf(x.trim()).floatValue() : def;
    } catch (NumberFormatException e) {
      y = def;
    }

    return y;
  }

  /**
  * Gets the property value for a <b>float</b> parameter.
  * @param key key for property
  * @return value
  * @throws NullPointerException if the parameter is missing
  * @throws NumberFormatException if the parameter is not a number
  * @see #setFloatProperty(String key, float x)
  * @see #getFloatProperty(String key, float def)
  */
  public float getFloatProperty(String key) {
    String x = getProperty(key);

    if (x != null) {
      try {
        return Float.valueOf(x.trim()).floatValue();
      } catch (NumberFormatException e) {
        throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty", new Object[] {key}));
      }
    } else {
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
    }
  }

  /**
  * Sets the property value for a <b>double</b> parameter.
  * @param key key for property
  * @param x value
  * @see #getDoubleProperty(String key)
  * @see #getDoubleProperty(String key, double def)
  */
  public void setDoubleProperty(String key, double x) {
    // String.valueOf keeps full double precision, so a value read back through getDoubleProperty
    // compares equal to the one stored.
    super.put(key, String.valueOf(x));
  }

  /**
  * Gets the property value for a <b>double</b> parameter using
  * a default value if the property is missing or not a number.
  * @param key key for property
  * @param def default
  * @return value
  * @see #setDoubleProperty(String key, double x)
  * @see #getDoubleProperty(String key)
  */
  public double getDoubleProperty(String key, double def) {
    String x = getProperty(key);
    double y;

    try {
      y = (x != null) ? Double.valueOf(x.trim()).doubleValue() : def;
    } catch (NumberFormatException e) {
      y = def;
    }

    return y;
  }

  /**
  * Gets the property value for a <b>double</b> parameter.
  * @param key key for property
  * @return value
  * @throws NullPointerException if the parameter is missing
  * @throws NumberFormatException if the parameter is not a number
  * @see #setDoubleProperty(String key, double x)
  * @see #getDoubleProperty(String key, double def)
  */
  public double getDoubleProperty(String key) {
    String x = getProperty(key);

    if (x != null) {
      try {
        // The Double result is auto-unboxed to the primitive return type.
        return Double.valueOf(x.trim());
      } catch (NumberFormatException e) {
        throw new NumberFormatException(UtilsLogFacility.getString("Utils_NumberProperty", new Object[] {key}));
      }
    } else {
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
    }
  }

  /**
  * Sets the property value for a <b>String</b> parameter.
  * @param key key for property
  * @param x value
  * @see #getStringProperty(String key)
  * @see #getStringProperty(String key, String def)
  */
  public void setStringProperty(String key, String x) {
    super.put(key, x);
  }

  /**
  * Gets the property value for a <b>String</b> parameter.
  * @param key key for property
  * @param def default
  * @return value or default if missing
  * @see #setStringProperty(String key, String x)
  * @see #getStringProperty(String key)
  */
  public String getStringProperty(String key, String def) {
    // Unlike the numeric getters, the value is returned untrimmed, so leading and trailing blanks
    // are preserved.
    String x = getProperty(key);

    if (x != null)
      return x;
    else
      return def;
  }

  /**
  * Gets the property value for a <b>String</b> parameter.
  * @param key key for property
  * @return value of property
  * @throws NullPointerException if the parameter is missing
  * @see #setStringProperty(String key, String x)
  * @see #getStringProperty(String key, String def)
  */
  public String getStringProperty(String key) {
    String x = getProperty(key);

    if (x != null) {
      return x;
    } else {
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
    }
  }

  /**
  * Sets the property value for an <b>Object</b> parameter.
  * @param key key for property
  * @param obj value
  * @throws ObjectStreamException
  * @see #getObjectProperty(String key)
  * @see #getObjectProperty(String key, Object def)
  */
  public void setObjectProperty(String key, Serializable obj) throws ObjectStreamException {
    // The object is serialized and Base64-encoded so it can live as a text property and survive
    // store and load.
    super.put(key, Base64.encode(ArrayUtils.serialize(obj)));
  }

  /**
  * Gets the property value for an <b>Object</b> parameter using
  * a default value if the property is missing.
  * @param key key for property
  * @param def default
  * @return value
  * @throws ClassNotFoundException, ObjectStreamException
  * @see #setObjectProperty(String key, java.io.Serializable obj)
  * @see #getObjectProperty(String key)
  */
  public Object getObjectProperty(String key, Object def) throws ClassNotFoundException, ObjectStreamException {
    String x = getProperty(key);

    // The value is trimmed before decoding so blanks added when editing the file do not break the
    // Base64 text.
    if (x != null)
      return ArrayUtils.deserialize(com.pribenix.utils.Base64.decode(x.trim()));
    else
      return def;
  }

  /**
  * Gets the property value for an <b>Object</b> parameter.
  * @param key key for property
  * @return value
  * @throws NullPointerException if the parameter is missing
  * @throws ClassNotFoundException, ObjectStreamException
  * @see #setObjectProperty(String key, java.io.Serializable obj)
  * @see #getObjectProperty(String key, Object def)
  */
  public Object getObjectProperty(String key) throws ClassNotFoundException, ObjectStreamException {
    String x = getProperty(key);

    if (x != null) {
      return ArrayUtils.deserialize(com.pribenix.utils.Base64.decode(x.trim()));
    } else {
      throw new NullPointerException(UtilsLogFacility.getString("Utils_PropertyMissing", new Object[] {key}));
    }
  }

  /**
  * Returns the entire properties list in stored form
  * @return the stored properties as bytes
  */
  public byte[] list() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Writing to an in-memory stream cannot fail, so the IOException is ignored; a null comment
    // writes only the timestamp header.
    try { store(out, null); } catch (IOException e) {}
    return out.toByteArray();
  }
}
