package com.pribenix.asn.utils;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* <b>TextConverter</b> maps classes to their respective
* certificate type names. 
* <p> Static methods are provided to add, remove and
* query this class-type mapping.
* <p> By default, the static methods in <b>TextConverter</b>
* operate on the set of classes defined in the map file
* <em>com/pribenix/config/asn/utils/text.format.map</em>.
* There is no need to execute the <em>add</em> and <em>remove</em>
* methods.
* <p>
* The map file can reside anywhere on the classpath, and may be
*  named anything. The system property <em>pribenix.text.format.map</em>
* defines the path and filename.
* <p> The map file has the following format:
* <pre>
*	# begin with .1. to set the first class-type mapping
*	class.1=<br>
*	header.1=<br>
*	footer.1=
*	
*
*	# begin with .2. to set the second class-type mapping
*	class.2=<br>
*	header.2=<br>
*	footer.2=
*
*	.
*	.
*	.
*	
*	# begin with .n. to set the nth class-type mapping
*	class.n=<br>
*	header.n=<br>
*	footer.n=
*
*</pre>
* For every class-type mapping, a <em>class.</em> entry must appear.
* <em>class.</em> entries must appear in order, i.e. there must
* be an entry class.1, then class.2, then class.3, up to the
* highest numbered class.n. For every <em>class.n</em>, a
* <em>header.n</em> and <em>footer.n</em> must also appear.
* <p>For example, the map file could be defined as follows:
* <pre>
*	#
*	# A Certificate
*	#
*	class.1=com.pribenix.asn.x509.DecodableX509Certificate 
*	header.1=-----BEGIN CERTIFICATE-----
*	footer.1=-----END CERTIFICATE-----
*
*	#
*	# A Qualified Certificate
*	#
*	class.2=com.pribenix.asn.x509.DecodableQualifiedX509Certificate
*	header.2=-----BEGIN QUALIFIED CERTIFICATE-----
*	footer.2=-----END QUALIFIED CERTIFICATE-----
*
*	#
*	# A Certificate Revocation List (CRL)
*	#
*	class.3=com.pribenix.asn.x509.DecodableX509CRL
*	header.3=-----BEGIN X509 CRL-----
*	footer.3=-----END X509 CRL-----
*
*	#
*	# A Server Certificate Request
*	#
*	class.4=com.pribenix.asn.security.DecodableServerCertificateRequest
*	header.4=-----BEGIN CERTIFICATE REQUEST-----
*	footer.4=-----END CERTIFICATE REQUEST-----
*
*</pre>
* <p>Invoking:
* <pre>
*	String header =
*	  TextConverter.getHeader("com.pribenix.asn.x509.DecodableX509CRL");
*</pre>
* would return the string: <em>"-----BEGIN X509 CRL-----"</em>,
* as defined for <em>header.3</em> in the map file.
* <p>Invoking:
* <pre>
*	String class =
*	  TextConverter.getClass("-----BEGIN QUALIFIED CERTIFICATE-----");
*</pre>
* would return the string: <em>"com.pribenix.asn.x509.DecodableQualifiedX509Certificate"</em>,
* as defined for <em>class.2</em> in the map file.
* <p> The map file is read during static initialization.
*/
public class TextConverter {

	/**
	System property defining name (with path) of
	map file containing class, header and footer attributes.
	*/
	private final static String MAP_LOCATION = 
		"pribenix.text.format.map";

	/**
	Default class map file name (will be loaded from the classpath).
	*/
	private final static String DEF_MAP_LOC = 
		"com/pribenix/config/asn/utils/text.format.map";
	
	/** This static hashtable contains class names, headers and footers as
	single <em>String</em> entries.
	*/
	private static Hashtable classes = new Hashtable ();

	/*
	* Static initializer for TextConverter class.
	*
	* Static initialization defines header / footer and 
	* class mapping info.
	*/
	static {

		// The default location stays in use if reading the property throws a SecurityException.
		String location = DEF_MAP_LOC;

		try {
			location = SystemAccess.getSystemAccess ().getProperty (MAP_LOCATION, DEF_MAP_LOC);
		} catch (SecurityException se) {}
		
		try {
			InputStream in = ApplicationUtils.getResource (location);

			// Create a properties object.
			// The properties will link text format mappings to labels.
			if (in != null) {
				Parameters params = new Parameters ();

				// Read the properties from the file
				params.load (in);
		
				// Retrieve the certificate type strings
				// These are indexed sequentially by class.n (beginning with class.1),
				// with the matching header.n and footer.n values.
				int n = 1;
				String value = null;
	
				// The entries are read in order from class.1 and stop at the first missing
				// class.n, so any entries after a gap are ignored.
				while (true) {
					// class.n is the key to the next class-type mapping
					String key = "class." + n;
					String className = (String) params.get (key);
					if (className == null)
						break;
				
					// header.n is the key to the corresponding
					// header...
					key = "header." + n;
					String header = (String) params.get (key);
					// A mapping with no header is logged and skipped, but numbering continues so
					// later mappings still load.
					if (header == null) {
						StaticLog.write (AsnUtilsLogFacility.getFacility (), 2, "AsnUtils_MissingHeader", 
							new Object [] {String.valueOf (n)});
						n++;
						continue;
					}
					
					// and the corresponding footer
					key = "footer." + n;
					String footer = (String) params.get (key);
					if (footer == null) {
						StaticLog.write (AsnUtilsLogFacility.getFacility (), 2, "AsnUtils_MissingFooter", 
							new Object [] {String.valueOf (n)});
						n++;
						continue;
					}
					
					// Concatenate the type objects into a single entity
					value = className + "," + header + "," + footer;

					// Multiple formats for a single class are allowed.
					addFormat (className, value);
					n++;							
				}
		
				// The stream is only closed when loading succeeds; if an exception is thrown
				// first, the catch below logs it and never closes the stream.
				in.close ();
			} else {
				StaticLog.write (AsnUtilsLogFacility.getFacility (), 2, "AsnUtils_TextFormatMap", new Object [] {location});			

			}
		} catch (Throwable iore) {
			StaticLog.write (AsnUtilsLogFacility.getFacility (), 2, iore);			
			StaticLog.write (AsnUtilsLogFacility.getFacility (), 2, "AsnUtils_TextFormatMap", new Object [] {location});			
		}
	}

	/*
	* Disable TextConverter construction.
	*/
	private TextConverter () {
	}

	/**
	* Add class/text format association to this utility.
	* @param className canonical name of Decodable class	
	* @param header text representation of objects of class <em>className</em>
	* @param footer text representation of objects of class <em>className</em>
	*/
	public static void add (String className, String header, String footer) {
		// Multiple formats for a single class are allowed.
		String value = className + "," + header + "," + footer;
		addFormat (className, value);
	}
	
	/*
	* Add class/text format association to this utility.
	* @param className canonical name of Decodable class	
	* @param entry text presentation of objects of type <em>className</em>
	*/
	private static void addFormat (String className, String entry) {
		// Each class maps to an array of entries, and a new entry is appended to any entries the
		// class already has.
		String [] strings = new String [0];

		// If there is more than one text format defined for this class
		// append the format to the end of the array.
		if (classes.get (className) != null) {
			strings = (String []) classes.get (className);
		}

		// Append the text format.
		strings = (String []) ArrayUtils.increment (strings, entry);
				
		// Store the entry
		classes.put (className, strings);
	}

	/**
	* Remove class/text format association from this utility.
	* <b>Not Recommended</b>.
	* @param className representative Decodable canonical name
	*/
	public static void remove (String className) {
		// This removes every format registered for the class.
		classes.remove (className);
	}

	/**
	* Class representation of text format.
	* @param header text representation of objects of class <em>className</em>
	* @return the class representing encodables	with format <em>header</em>. 
	*/
	public static String getClass (String header) {
		return getFormat (header,  0);
	}

	/**
	* Header representation of class.
	* @param className the class that has this header
	* @return the header representing encodables of class <em>className</em>. 
	*/
	public static String getHeader (String className) {
		return getFormat (className, 1);
	}

	/**
	* Footer representation of class.
	* @param className the class that has this footer
	* @return the footer representing encodables of class <em>className</em>. 
	*/
	public static String getFooter (String className) {
		return getFormat (className, 2);
	}

	/*
	* Retrieve class, header or footer from text format.
	* @param in - text to look for within the entries of format <em>class,header,footer</em>
	* @param token - index of token to extract, starting at <em>0</em>
	* @return - requested token
	*/
	private static String getFormat (String in, int token) {
		String ret = null;

		// Iterate over the text formats
		Enumeration e = classes.elements ();
		while (e.hasMoreElements ()) {
			// If there is more than one text format defined for this class
			String [] formats = (String []) e.nextElement ();
			for (int i = 0; i < formats.length; i++) {
				// Look for requested class / format
				if (("," + formats [i] + ",").indexOf ("," + in + ",") != -1) {
					// The first matching format wins, and token 0, 1 or 2 picks the class, header
					// or footer from it.
					return extractToken (formats [i], token);
				}
			}
		}

		return ret;
	}

	
	/*
	* Extract a sub-token from the main token.
	* @param in main token in form: className,header,footer
	* @param token requested sub-token to return.
	* @return if found the requested sub-token, or if not found null.
	*/
	private static String extractToken (String in, int token) {
		int i = 0;
		
		// Split the entry on commas
		StringTokenizer t = new StringTokenizer (in, ",");
		// StringTokenizer skips empty fields, so an empty header shifts the footer into field 1.
		while (t.hasMoreTokens ()) {
			String ret = t.nextToken ();
			if (i++ == token) {
				return ret.trim ();
			}
		}

		// A null result means the entry had fewer fields than the requested index.
		return null;
	}

	/**
	* TextConverter usage
	*<br><br><code>java TextConverter</code>
	* <p> Prints class formats from the static initializer
	* in TextConverter.
	*/
	public static void main (String [] args) {
		
		StaticLog.setLevel (9);
		
		System.out.println ("Text Formats: " + classes);
		Enumeration e = classes.elements ();
		while (e.hasMoreElements ()) {
			String [] formats = (String []) e.nextElement ();
			for (int i = 0; i < formats.length; i++) {
				// Begin at delimiter and extract attribute value
				String name = extractToken (formats [i], 0);
				
				System.out.println ("-----"); 
				System.out.println ("Class = " + name); 

				// Print associated header
				String header = getHeader (name);
				System.out.println ("  header = " + header); 
				String footer = getFooter (name);
				System.out.println ("  footer = " + footer); 

				// Print class given header
				String classn = getClass (header);
				System.out.println ("  class = " + classn); 
				System.out.println ("-----"); 
			}
		}
	}
}
