package com.pribenix.asn;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.StaticLog;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Translates an algorithm name from one family to another, e.g. the SignatureAlgorithms name
 * "SHA1withRSA" to the DigestAlgorithms name "SHA1", or a PublicKeyAlgorithms name to the
 * KeyFactory name of the JCA. The pairs are read from the properties resource
 * com/pribenix/config/asn/algorithm.map, keyed by fromTable.toTable.name.
 */
public class AsnAlgorithmMap {

	private final static String MAP_LOC = "com/pribenix/config/asn/algorithm.map";

	// The translations, keyed by the lower-cased key, since names ignore case as in the OID map.
	private static Hashtable map = new Hashtable();

	static {
		try {
			InputStream in = ApplicationUtils.getResource(MAP_LOC);
			Properties p = new Properties();
			p.load(in);
			in.close();
			for (String key : p.stringPropertyNames())
				map.put(key.toLowerCase(), p.getProperty(key).trim());
		} catch (Throwable e) {
			// A missing or unreadable resource is only logged: the map stays empty and getName
			// returns null for every name, while the class still loads.
			StaticLog.write(AsnLogFacility.getFacility(), 2, e);
		}
	}

	private AsnAlgorithmMap() {
	}

	/**
	 * Returns the name in toTable of the algorithm called name in fromTable. A name that is
	 * an alias in the OID map table fromTable is also found through that row's first name.
	 *
	 * @return The translated name, or null when no translation is known.
	 */
	public static String getName(String fromTable, String toTable, String name) {
		if (fromTable == null || toTable == null || name == null)
			return null;
		// Example: SignatureAlgorithms, DigestAlgorithms and SHA1withRSA give the key
		// signaturealgorithms.digestalgorithms.sha1withrsa.
		String prefix = (fromTable + "." + toTable + ".").toLowerCase();
		String r = (String)map.get(prefix + name.toLowerCase());
		// The alias lookup applies only when fromTable is also an OID map table.
		if (r == null && AsnIdentifierMap.getTable(fromTable) != null) {
			String first = AsnIdentifierMap.getName(fromTable, name);
			if (first != null)
				r = (String)map.get(prefix + first.toLowerCase());
		}
		return r;
	}
}
