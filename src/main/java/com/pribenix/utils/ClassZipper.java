package com.pribenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *This class is a ZipOutputStream.  It will write in the compressed Class files into it.
 */

public class ClassZipper extends ZipOutputStream {
	
	/**
	 * Creates a new ClassZipper object with a given OutputStream to derive the initial output stream.
	 */
	public ClassZipper(OutputStream os) {
	    super(os);
	}
	
	/**
	 * Creates a new ClassZipper object with a given Filename to derive the initial output stream.
	 */
	public ClassZipper(String zipFile) throws IOException {
	    super(new FileOutputStream(zipFile));
	}
	
	/**
	 * This method will compress the given Vectors of Class objects in to a zip 
	 * file [OutputStream. At present we are writing the Class object as its
	 * entire name
	 */
	public void zip(Vector classVector) throws IOException {
		// Adds one entry per non-null Class, named by its path like a/b/C.class. Classes whose
		// bytes cannot be found as a resource are skipped.
		byte[] buf = new byte[10000];
		for (int i = 0; i < classVector.size(); i++) {
	    	Class cl = (Class) classVector.elementAt(i);
	    	if (cl != null) {
				// Set up the new entry in the .zip
				String entryName = cl.getName().replace('.', '/') + ".class";
				ClassLoader loader = cl.getClassLoader();
				InputStream in;
				// A null loader means the bootstrap loader, so the lookup falls back to the system
				// resource path.
				if (loader != null) {
					in = loader.getResourceAsStream(entryName);
				} else {
					in = ClassLoader.getSystemResourceAsStream(entryName);
				}
				// Transfer the .class data
				if (in != null) {
					// The input stream is never closed here.
					putNextEntry(new ZipEntry(entryName));
					for (int n; (n=in.read(buf)) > 0; ) {
						write(buf, 0, n);
					}
					closeEntry();
				}
			}
		}
	}
	
	/**
	 *	This method will compress the classes given in a Dictionary structure.
	 *	The keys are the entry names and the values are the byte arrays
	 *  of the class files. 
	 */
	public void zip(Hashtable classHashtable) throws IOException {
		byte[] buf = new byte[10000];
		
		// Entry names come from the keys and the entry data from the values. Two keys with the
		// same name make ZipOutputStream throw ZipException.
		for (Enumeration entryNames = classHashtable.keys(); entryNames.hasMoreElements();) {
			String entryName = (String) entryNames.nextElement();
			byte [] classValue = (byte[]) classHashtable.get(entryName);
			putNextEntry(new ZipEntry(entryName));
			write(classValue);
			closeEntry();
		}
	}
	
	/**
	 * This method will compress the given vector of classes into the 'zipFile' filename
	 * @param classVector The vector of classes to be compressed
	 * @param zipFile The name of the file in which the compressed data has to be written
	 * @param compressionLevel 0 to 9; a negative value keeps the default level
	 **/
	public static void zipIntoFile(Vector classVector, String zipFile, int compressionLevel) throws IOException{
		
		// close() in the finally block also finishes the archive and releases the file, even when
		// zipping fails.
		ClassZipper classZipper = new ClassZipper(zipFile);		
		
		try {
			if (compressionLevel >= 0) {
				classZipper.setLevel(compressionLevel);
			}
			classZipper.zip(classVector);
		} finally {
			classZipper.close();
		}
	}
	
	/**
	 * As above..with the classHashtable
	 */
	public static void zipIntoFile(Hashtable classHashtable, String zipFile, int compressionLevel) throws IOException{
		ClassZipper classZipper = new ClassZipper(zipFile);		
		
		try {
			if (compressionLevel >= 0) {
				classZipper.setLevel(compressionLevel);
			}
			classZipper.zip(classHashtable);
		} finally {
			classZipper.close();
		}
		
	}	
	
	/**
	 *	This method will return compressed classes into a byte array
	 *	@param classVector Vector of classes to be compressed 
	 *	@param compressionLevel 0 to 9; a negative value keeps the default level
	 **/
	public static byte[] zipIntoBuffer(Vector classVector, int compressionLevel) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ClassZipper classZipper = new ClassZipper(baos);
	    if (compressionLevel >= 0) {
	    	classZipper.setLevel(compressionLevel);
	    }
	    try {
	    	classZipper.zip(classVector);
	    	// finish() writes the central directory; without it the buffer would not be a complete
	    	// zip. The stream is not closed, and closing a ByteArrayOutputStream has no effect.
	    	classZipper.finish();
	    } catch (IOException e) {
	    	StaticLog.write(UtilsLogFacility.getFacility(), 2, e);
	    	// An IOException is logged and rethrown as an Error, so callers see no checked
	    	// exception.
	    	throw new Error(UtilsLogFacility.getString("Utils_UnexpExcptn",new Object []{e.toString()}));
	    }
	    return baos.toByteArray();
	}
	
	/**
	 *	As above..with the given byteArrayHashtable
	 */
	public static byte[] zipIntoBuffer(Hashtable classHashtable, int compressionLevel) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ClassZipper classZipper = new ClassZipper(baos);
	    if (compressionLevel >= 0) {
	    	classZipper.setLevel(compressionLevel);
	    }
	    try {
	    	classZipper.zip(classHashtable);
	    	classZipper.finish();
	    } catch (IOException e) {
	    	StaticLog.write(UtilsLogFacility.getFacility(), 2, e);
	    	throw new Error(UtilsLogFacility.getString("Utils_UnexpExcptn",new Object []{e.toString()}));
	    }
	    return baos.toByteArray();
	    
	}
}
