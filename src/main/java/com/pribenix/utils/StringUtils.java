package com.pribenix.utils;

import java.text.StringCharacterIterator;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Enhances the standard string capabilities.
 */
public class StringUtils
{

  /**
   * New line, formatted properly on all platforms.
   */
  public final static String NL =
    SystemAccess.getSystemAccess ().getProperty ("line.separator");

  /**
   * Private constructor prevents construction of this class.
   */
  private StringUtils ()
  {
  }

  private static Vector abbreviations = null;

  static {
    abbreviations = new Vector ();
    StringTokenizer abbrevs =
      new StringTokenizer (
        UtilsLogFacility.getString ("Utils_Abbreviations").toLowerCase ());
    while (abbrevs.hasMoreElements ())
    {
      String token = abbrevs.nextToken ().trim ();
      if (!(token.equals("")))
        abbreviations.addElement (token);
    }
  }

  /**
   * Returns a new string with all whitespace characters removed.
   *
   * @param old the original string
   *
   * @return the resulting string
   */
  public static String removeWhitespace (String old)
  {
    char[] from = old.toCharArray ();
    int fromIndex = 0;
    int toIndex = 0;
    while (fromIndex < from.length)
    {
      if (!Character.isWhitespace (from[fromIndex]))
      {
        from[toIndex] = from[fromIndex];
        toIndex++;
      }
      fromIndex++;
    }
    return new String (from, 0, toIndex);
  }

  /**
   * Pads the string with spaces up to a minimum length.
   *
   * @param base the string that is to be padded
   * @param length the minimum length of the result
   * @param prepend true to put the spaces before the string,
   *          false to put them after it
   *
   * @return the padded string
   */
  public static String padSpaces (String base, int length, boolean prepend)
  {
    if (base.length () >= length)
      return base;
    StringBuffer padding = new StringBuffer (length-base.length ());
    for (int i = 0; i < (length-base.length ()); i++)
      padding.append (' ');
    if (prepend)
      return padding.toString() + base;
    else
      return base + padding.toString();
  }

  /**
   * Turns a java identifier into a set of words.  For example,
   * the identifier "aString" becomes "a String".
   */
  public static String splitWords (String base)
  {
    StringBuffer result = new StringBuffer (base.length () * 2);
    StringCharacterIterator iterator = new StringCharacterIterator (base);
    String lastWord = "";
    char ch;
    for (ch = iterator.first (); ch != StringCharacterIterator.DONE;
      ch = iterator.next ())
    {
      if (result.length () != 0 && Character.isUpperCase (ch) &&
          lastWord.length () > 0 &&
          (!lastWord.toUpperCase ().equals (lastWord) || isAbbreviation(lastWord)))
      {
        if (result.charAt (result.length () - 1) != ' ')
          result.append (' ');
        lastWord = "";
      }
      result.append (ch);
      lastWord = lastWord + ch;
    }
    return result.toString ();
  }

  /**
   * Gets the capitalized string.
   *
   * @param base the string to be capitalized
   *
   * @return the capitalized string
   */
  public static String capitalize (String base)
  {
    if (base == null)
      return null;
    if (base.length () > 0)
    {
      char[] result = base.toCharArray ();
      result[0] = Character.toUpperCase (result[0]);
      return new String (result);
    }
    return "";
  }

  /**
   * Strips all instances of a particular character
   * from a string.
   *
   * @param original the original string
   * @param strip the character to be stripped
   *
   * @return the stripped string
   */
  public static String strip (String original, char strip)
  {
    StringBuffer result = new StringBuffer (original.length ());
    StringCharacterIterator iterator = new StringCharacterIterator (original);
    char ch;
    for (ch = iterator.first (); ch != StringCharacterIterator.DONE;
      ch = iterator.next ())
    {
      if (ch != strip)
        result.append (ch);
    }
    return result.toString ();
  }

  /**
   * Finds a character contained in an array of possible characters within
   * a string.
   *
   * @param original the original string
   * @param find the array of characters to find
   *
   * @return the index in the array of the first character of the string
   *         that is found in the array, or -1
   */
  public static int findAnyChar (String original, char[] find)
  {
    for (int i = 0; i < original.length (); i++)
    {
      char ch = original.charAt (i);
      for (int j = 0; j < find.length; j++)
        if (ch == find[j])
          return j;
    }
    return -1;
  }

  /**
   * Substitutes some substrings for another.
   *
   * @param target the string in which to substitute characters
   * @param substitute the substring to be replaced
   * @param replacement the new substring
   *
   * @return the resulting string.
   */
  public static String substitute (
    String target, String substitute, String replacement)
  {
    StringBuffer result = new StringBuffer ();
    String buffer = target;

    int position = buffer.indexOf (substitute);
    int substituteLen = substitute.length ();

    if (position < 0 || substituteLen == 0)
         return buffer;

    while (position >= 0)
    {

      if (position == 0)
        result.append (replacement);
      else
        result.append (buffer.substring (0,position)).append (replacement);
      buffer = buffer.substring (position+substituteLen);
      position = buffer.indexOf (substitute);

    }

    if (buffer.length () > 0)
      result.append (buffer);

    return result.toString ();
  }

  /**
   * Substitutes some substrings for another within a substring
   * of a longer string, leaving the rest of the string unchanged.
   * If the range is invalid, the substitution is made in the
   * whole string.
   *
   * @param target the string in which to substitute characters
   * @param substitute the substring to be replaced
   * @param replacement the new substring
   * @param begin index of the first character to use for substitution
   * @param end index after the last character to use for substitution
   *
   * @return the resulting string.
   */
  public static String substitute (
    String target, String substitute, String replacement,
    int begin, int end)
  {
    if (begin < 0 || end > target.length () || begin >= end)
      return substitute(target, substitute, replacement);

    String firstPart = target.substring (0, begin);
    String secondPart = target.substring (begin, end);
    String thirdPart = target.substring (end, target.length ());
    return firstPart +
           substitute (secondPart, substitute, replacement) + thirdPart;
  }

  /**
   * Splits a string into fields separated by a set of
   * delimiters.
   *
   * @param base the string to split
   * @param delimiters the set of field delimiters (whitespace if null)
   *
   * @return the resulting array of fields
   */
  public final static String[] split (String base, String delimiters)
  {
    if (base == null)
      return new String[0];
    if (delimiters == null)
      delimiters = " \t\f\r\n\u000B";
    Vector result = new Vector ();
    StringTokenizer fields = new StringTokenizer (base, delimiters);
    while (fields.hasMoreTokens ())
      result.addElement (fields.nextToken ());
    String[] array = new String[result.size ()];
    result.copyInto (array);
    return array;
  }

  /**
   * Concatenates an array of strings, separating them with a
   * string delimiter.
   *
   * @param array the array of strings
   * @param delim the delimiter (a comma and a space if null)
   *
   * @return the resulting string
   */
  public final static String join (String[] array, String delim)
  {
    return join(array, 0, array.length, delim);
  }

  /**
   * Concatenates an array of strings, separating them with a
   * string delimiter.
   *
   * @param array the array of strings
   * @param begin the position within the array at which to begin
   * @param length the number of strings to join
   * @param delim the delimiter (a comma and a space if null)
   *
   * @return the resulting string
   */
  public final static String join (
    String[] array, int begin, int length, String delim)
  {
    if (array == null || array.length == 0 || length == 0)
      return "";
    if (delim == null)
      delim = ", ";
    StringBuffer result = new StringBuffer (array.length*(delim.length()+15));
    for (int i = 0; i < length; i++)
      result.append (array[begin+i]).append (delim);
    result.setLength (result.length () - delim.length ());
    return result.toString ();
  }

  /**
   * Returns <CODE>true</CODE> if the specified string matches one of
   * the known abbreviations, ignoring case.
   */
  public static boolean isAbbreviation(String base)
  {
      Enumeration abbrevStrings = abbreviations.elements();
      while (abbrevStrings.hasMoreElements())
      {
          String abbrev = (String) abbrevStrings.nextElement();
          if (base.equalsIgnoreCase(abbrev))
              return true;
    }
      return false;
  }

  /**
   * Returns true if this string starts with the specified prefix,
   * otherwise false.  This comparison is not case sensitive.
   *
   * @param source the string to check
   * @param prefix the prefix to look for
   */
  public static boolean startsWithIgnoreCase(String source, String prefix)
  {
      return source.toLowerCase().startsWith(prefix.toLowerCase());
  }

  /**
   * Returns true if this string ends with the specified suffix,
   * otherwise false.  This comparison is not case sensitive.
   *
   * @param source the string to check
   * @param suffix the suffix to look for
   */
  public static boolean endsWithIgnoreCase(String source, String suffix)
  {
      return source.toLowerCase().endsWith(suffix.toLowerCase());
  }

  /**
   * Returns the index within this string of the first occurrence of
   * the specified substring, or -1 if it does not occur.  This
   * comparison is not case sensitive.
   *
   * @param source the string to search in
   * @param ch the substring to match
   */
  public static int indexOfIgnoreCase(String source, String ch)
  {
      return source.toLowerCase().indexOf(ch.toLowerCase());
  }
}
