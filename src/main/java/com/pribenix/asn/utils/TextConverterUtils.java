package com.pribenix.asn.utils;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.Base64;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This is a utility class for providing helper functions to
 * convert ASN.1 objects between DER and text formats.
 */
public class TextConverterUtils {

	private static final boolean printAllObjects = SystemAccess.getSystemAccess ().getBoolean ("pribenix.printallobjects");
	private static final boolean printBrokenObjects = SystemAccess.getSystemAccess ().getBoolean ("pribenix.printobjects");
	private static final String EOL = StringUtils.NL;
    private static int lineWidth = 64;
	
	/**
	 * Class constructor.
	 */
	private TextConverterUtils () {
	}

	/*
	 * Write an object out to the first unused file name objectN.extension.
	 */
	private static void writeObject (int i, byte[] der, String extension) throws IOException {
		File fi;
		int n = i;

		while (true) {
			// Numbering starts at i and moves up until an unused name is found, so earlier dumps
			// are never overwritten.
			fi = new File ("object" + n + "." + extension);

			if (!fi.exists ()) break;

			n++;
		}

		FileOutputStream out = new FileOutputStream (fi);
		out.write (der);
		out.close ();
	}
	
	/**
	 * Decode a text object.
	 *
	 * @param in the text stream with one or more objects in it
	 * @return the Decodable objects from text
	 * @exception IOException if the file can't be read properly
	 */
	public static Encodable [] decode (InputStream in) throws IOException {
		EncodableWithComments d = decodeWithComments (in);
		
		return d.getEncodables ();
	}
	
	/**
	 * Decode a text object.
	 *
	 * @param in the text stream with one or more objects in it
	 * @return the Decodable objects from text with their comments
	 * @exception IOException if the file can't be read properly
	 */
	public static EncodableWithComments decodeWithComments (InputStream in) throws IOException {
		Encodable [] objects = {};
		String [] comments = {};

        String className = null;
		String header = "";

		try {
		// The reader uses the platform default charset.
		BufferedReader uin = new BufferedReader (new InputStreamReader (in));
		StringBuffer contents = new StringBuffer ();

		String line, comment = "";

		while (true) {
			if ((line = uin.readLine ()) == null) 
				break;

			line = line.trim ();

			// An empty header means no object is open yet, so lines here are comment text until a
			// "-----" line is found.
			if (header.equals ("")) {
				// Comments extend to the next "-----" line.
				if (!line.startsWith ("-----")) {
					// Comment lines are joined with no separator, so line breaks inside a comment
					// are lost.
					comment += line;
				} else {

					header = line;

					// Find out what kind of Decodable object this is
					className = TextConverter.getClass (header);

					if (className == null)
						throw new IOException (
							AsnUtilsLogFacility.getString (
							"AsnUtils_UnknownHeader", new Object [] {header}));
				}
			} else {
				// This is the footer
				if (line.startsWith ("-----")) {
					// Any "-----" line closes the current object; its text is not checked against
					// the expected footer.
					Encodable decodable = 
						(Encodable) Class.forName (className).newInstance ();

					byte [] bytes = Base64.decode (contents.toString ());

					try {
						decodable.decode (new ByteArrayInputStream (bytes));
						if (printAllObjects)
							writeObject (objects.length, bytes, "dump");
					} catch (Exception ea) {

						// The broken bytes are dumped on a best-effort basis; a failure while
						// writing them is swallowed so that the original decode error is the one
						// thrown.
						try {
						if (printBrokenObjects)
							writeObject (objects.length, bytes, "broken");
						} catch (Exception ex) {
						}
						throw ea;
					}

					objects = (Encodable []) ArrayUtils.increment (objects, decodable);
					comments = (String []) ArrayUtils.increment (comments, comment.trim ());

					comment = "";
					contents.setLength (0);
					header = "";
					className = null;
				} else {
					
					// If this is a colon entry, it belongs
					// to the comments
					if (line.indexOf (":") == -1)
						contents.append (line);
					else
						comment += line;
				}
			}
		}
		} catch (Exception e) {
			StaticLog.write (AsnUtilsLogFacility.getFacility (), 2, e);

			throw new IOException (
				AsnUtilsLogFacility.getString (
					"AsnUtils_BadTextInput", new Object [] {header, e.toString ()}));
		}
		// Input with no complete header/footer pair gives empty arrays, and a trailing
		// unterminated object is silently dropped.
		return new EncodableWithComments (objects, comments);
	}

	/**
	 * The width is not checked; a zero or negative value makes the line-break loop in
	 * encodeWithComments misbehave.
	 */
	public static void setLineWidth (int width) {
		TextConverterUtils.lineWidth = width;
	}

	public static int getLineWidth () {
		return lineWidth;
	}

	/**
	 * Encode an array of Encodable objects to text.
	 *
	 * @param encs the objects to encode
	 * @return the text representation of these objects
	 * @exception IOException if the encodables can't be converted
	 */
	public static String encode (Encodable [] encs) throws IOException {
		return encodeWithComments (encs, null);
	}
	
	/**
	 * Encode an array of Encodable objects to text.
	 *
	 * @param encs the objects to encode
	 * @param comments if non-null, the comments to put in the output 
	 * @return the text representation of these objects
	 * @exception IOException if the encodables can't be converted
	 */
	public static String encodeWithComments (Encodable [] encs, String [] comments) throws IOException {
		StringBuffer out = new StringBuffer ();

		for (int i = 0; i < encs.length; i++) {
			String className = encs [i].getClass ().getName ();
			String header = TextConverter.getHeader (className);
			String footer = TextConverter.getFooter (className);

			// The comments array is indexed in step with encs, so when it is given it must be at
			// least as long as encs.
			if (comments != null && comments [i] != null && !comments [i].trim ().equals (""))
				out.append (EOL).append (EOL).append (comments [i]).append (EOL);

			if (header != null) {
				out.append (EOL).append (header).append (EOL);
			}

			ByteArrayOutputStream bout = new ByteArrayOutputStream ();
			encs [i].encode (bout);
			StringBuffer enc = new StringBuffer (Base64.encodeAsString (bout.toByteArray ()));
	
			// Insert lineWidth characters, then an EOL, then lineWidth chasracters, ...
			int size = enc.length ();
			int newLines = 0;
	
			if (size > lineWidth) {
				// The end bound grows by the EOL characters already inserted, and each step skips
				// a full line plus its EOL. For example, with width 64, a one-character EOL and
				// 130 characters, breaks go in at 64 and then 129.
				for (int j = lineWidth; j < size + EOL.length () * newLines; j += lineWidth + EOL.length ()) {
					enc.insert (j, EOL);
					newLines++;
				}
			}
		
			out.append (enc);
			
			if (footer != null) {
				// The footer string itself is passed to getFooter here, not the class name, so the
				// text appended comes from whichever entry contains the footer.
				out.append (EOL).append (TextConverter.getFooter (footer));
			}
		}
		
		return out.toString ();
	}
}
