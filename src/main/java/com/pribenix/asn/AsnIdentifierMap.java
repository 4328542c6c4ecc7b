/*
 * Keeps a process-wide set of OID mapping tables, keyed by lowercased table name, filled once at
 * class load from a map resource and extendable at runtime through addOIDs. The static initializer
 * takes the resource path from a system property, parses tables one after another and registers
 * each through addTable. addOIDs reads numbered property entries, checks each for duplicate names
 * and OIDs, and appends the entry as a row. Lookups first resolve a table by name, then find a row
 * through the table's idMap (by identifier) or nameMap (by lowercased name), and return its names,
 * class name, mandatory flag or a copy of its identifier.
 */
package com.pribenix.asn;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Parameters;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps ASN.1 object identifiers to names and class names, kept in
 * named tables that are loaded from the OID map resource.
 */
public class AsnIdentifierMap {

	/**
	 * System property naming the map resource; DEF_MAP_LOC applies when the property is unset or
	 * cannot be read.
	 */
	private final static String MAP_LOCATION = "pribenix.oidMap";
	private final static String DEF_MAP_LOC = "com/pribenix/config/asn/oid.map";

	/**
	 * Prefix of the numbered keys read by addOIDs, starting at index 0: add_oid.0, add_oid.1 and
	 * so on.
	 */
	private final static String OID_PROP_STRING = "add_oid.";


	// Hashtable to hold all of the individual mapping tables
	private static Hashtable tableMap = new Hashtable();


	static {
	    // Parse the OID map file

	    String asnOIDMap = DEF_MAP_LOC;

	    // A SecurityException is swallowed so that the default location stays in effect.
	    try {
		asnOIDMap = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
	    } catch (SecurityException e) {}

	    try {
		AsnTable  t = null;
		InputStream mapStream = ApplicationUtils.getResource(asnOIDMap);
		// A missing resource is only logged, so the map starts with no tables and every lookup
		// returns null.
		if (mapStream == null) {
		    StaticLog.write(AsnLogFacility.getFacility(), 2, "Asn_Map", new Object[] {asnOIDMap});
		}
		else {
		    AsnIdentifierMapParser parser = new AsnIdentifierMapParser(mapStream);

		    // Insert the table(s) into the hashtable as long as
		    // more exist.  When we get null, there are no more
		    while ((t = parser.TableList()) != null) {
			addTable(t);
		    }

		    // Close the map file
		    mapStream.close();
		}
	    } catch (Throwable e) {
		// Catching Throwable keeps the class loadable when parsing fails, including an
		// AsnException from addTable on a repeated table name; tables added before the failure
		// stay registered.
		StaticLog.write(AsnLogFacility.getFacility(), 2, e);
		StaticLog.write(AsnLogFacility.getFacility(), 2, "Asn_Map", new Object[] {asnOIDMap});
	    }
	}


	/**
	 * Each value holds four or five pipe-separated fields: table name, comma-separated aliases, a
	 * third field passed to the row as it is, an OID string that AsnObjectId must accept, and an
	 * optional mandatory flag.
	 */
	public static void addOIDs(InputStream oidStream) throws 
		IOException
	{
		if (oidStream == null)
			return;
		
		// load the parameter object from the file
		Parameters param = new Parameters();
		// The stream is closed here, so callers must not reuse it; an IOException from load
		// propagates before any entry is added.
		param.load(oidStream);
		oidStream.close();

		// Scanning stops at the first missing index, so with add_oid.0 and add_oid.2 but no
		// add_oid.1, the entry at index 2 is never read.
		for (int  i = 0; ; i++) {
			String propString = OID_PROP_STRING + i;
			String userParams = param.getStringProperty(propString, null);
			if (userParams == null) {
				// we're done
				break;
			}
				
			String[] userParamList = StringUtils.split(userParams, "|");
			// log error and continue if parameters are invalid
			if ((userParamList.length != 4) && (userParamList.length != 5)) {
				StaticLog.write(AsnLogFacility.getFacility(), 
					2, "Asn_AddInvalidArgsNum",
					new Object[] { propString, userParams });
				continue;
				}
			int  j;
			// trim
			for (j = 0; j < userParamList.length; j++)
				userParamList[j] = userParamList[j].trim();

			// get table
			AsnTable atable = getTable(userParamList[0]);
			// An unknown table is created and registered at once, so it stays even if this entry
			// is later rejected.
			if (atable == null) {
				// create new table
				atable = new AsnTable(userParamList[0]);
				addTable(atable);
			}

			String[] aliasList = StringUtils.split(userParamList[1], ",");

			boolean skip = false;
			// trim aliases
			for (j = 0; j < aliasList.length; j++) {
				aliasList[j] = aliasList[j].trim();
				// One alias already in the table rejects the whole entry, and none of its aliases
				// are added; each new alias also writes an Asn_NameMissing log line at level 4 as
				// a side effect of this lookup.
				String alias = AsnIdentifierMap.getName(userParamList[0], aliasList[j]);
				if (alias != null) {
					// log error and skip this entry
					StaticLog.write(AsnLogFacility.getFacility(), 
						2, "Asn_AddDuplicateName",
						new Object[] { propString, userParams,
						aliasList[j] });
					skip = true;
					break;
					}
				}
			if (skip)
				continue;
			// valid OID format ?
			try {
				// This parse only checks the format; the object is dropped and built again for the
				// duplicate check below.
				AsnObjectId oid = new AsnObjectId(userParamList[3]);
				} 
			catch (Exception e) {
				StaticLog.write(AsnLogFacility.getFacility(), 
					2, "Asn_AddInvalidOIDFormat",
					new Object[] { propString, userParams,
					userParamList[3] });
				continue;
				}
			// already defined OID ?
			if (AsnIdentifierMap.getName(userParamList[0], 
				new AsnObjectId(userParamList[3])) != null) {
				// An OID already in the table rejects the entry even when all its aliases are new.
				StaticLog.write(AsnLogFacility.getFacility(), 
					2, "Asn_AddDuplicateOID",
					new Object[] { propString, userParams,
					userParamList[3] });
				continue;
				}

			// add this oid to table
			boolean mand = true;
			// Without a fifth field the row is mandatory; with one, only text equal to "true",
			// ignoring case, gives true, so "yes" gives false.
			if (userParamList.length == 5)
				mand = (new Boolean(userParamList[4].toLowerCase())).booleanValue();

			// The row receives the untrimmed alias field, not the trimmed aliasList.
			atable.addRow(new AsnTableRow(userParamList[1], userParamList[2], userParamList[3], mand));
			}
		}

	private static String getNameFromTable(AsnTable table, AsnObject id) {
		// idMap is a Hashtable, so the lookup depends on the identifier's equals and hashCode.
		AsnTableRow row = (AsnTableRow) table.idMap.get(id);
		if (row == null) return null;
		return row.getName(0);
    }

	private static String[] getNamesFromTable(AsnTable table, AsnObject id) {
		AsnTableRow row = (AsnTableRow) table.idMap.get(id);
		if (row == null) return null;
		return row.getNames();
    }

	/**
	 * Tables come from Hashtable enumeration, which does not follow insertion order, so if an
	 * identifier exists in two tables, which one answers is not fixed.
	 */
	static String getName(AsnObject id) {
		String s = null;
	
		AsnTable tables[] = getTables();
		for (int i=0; i<tables.length; i++) {
			if ((s = getNameFromTable(tables[i], id)) != null) {
				// the first table that knows the identifier wins
				return s;
			}
		}
		return null;
	}

	private AsnIdentifierMap( ) {
		// This is necessary to prevent anyone from
		// instantiating AsnIdentifierMap
	}

	public static AsnTable[] getTables() {
		// The array is a snapshot; tables added or removed later do not change it.
		AsnTable[] tableArray = new AsnTable[tableMap.size()];
		Enumeration e = tableMap.elements();

		for (int i=0; e.hasMoreElements(); ++i) {
			tableArray[i] = (AsnTable) e.nextElement();
		}
		
		return tableArray;
	}

	public static AsnTable getTable(String tb) {
		// Keys are lowercased, so table names match regardless of case; a null name throws
		// NullPointerException.
		return (AsnTable) tableMap.get(tb.toLowerCase());
	}

	public static void addTable(AsnTable tb) throws IOException {
		// A name already present, compared ignoring case, raises AsnException instead of replacing
		// the existing table.
		if (tableMap.containsKey(tb.getName().toLowerCase()))
			throw new AsnException(AsnLogFacility.getString("Asn_Exception17", new Object[] { tb.getName()}));
		tableMap.put(tb.getName().toLowerCase(), tb);
	}

	public static void removeTable(AsnTable tb) throws AsnException {
		// Removal goes by name only, so a different table object with the same name is removed
		// too.
		if ((AsnTable) tableMap.remove(tb.getName().toLowerCase()) == null) {
			throw new AsnException(AsnLogFacility.getString("Asn_Exception18", new Object[] { tb.getName()}));
		}
	}

	public static String getClass(String tableName, AsnObjectId oid) {
		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}
		
		// Unlike the name-based overload, a missing row here returns null without logging.
		AsnTableRow origRow = (AsnTableRow)atable.idMap.get(oid);
		if (origRow == null) {
			return null;
			}
		return origRow.getClassName();
	}

	public static String getClass(String tableName, String name) {
		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}

		AsnTableRow mapRow = (AsnTableRow)atable.nameMap.get(name.toLowerCase());
		// If we can't find the name, return null
		if (mapRow == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_NameMissing", new Object[] { name, tableName});
			return null;
			}
		return mapRow.getClassName();
	}

	public static boolean isParameterMandatory(String tableName, 
							AsnObjectId oid) 
	{
		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			// A missing table or row reads as not mandatory, after a level-4 log line.
			return false;
			}
		
		AsnTableRow origRow = (AsnTableRow)atable.idMap.get(oid);
		if (origRow == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_NoOidMapEntry", new Object[] { oid, tableName});
			return false;
			}
		return origRow.isMandatory();
	}

  	     public static String getName(String tableName, AsnObject id) {
 		 // A null table name returns null without logging, unlike an unknown one.
 		 if (tableName == null) return null;
		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}
		String ret = getNameFromTable(atable, id);
	
		return ret;
	}

  	     public static String[] getNames(String tableName, AsnObject id) {
 		 if (tableName == null) return null;
		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}
		String[] ret = getNamesFromTable(atable, id);
	
		return ret;
	}

	/**
	 * Returns every name of the row found through any one of its names, for example all aliases
	 * from a single alias.
	 */
	public static String[] getNames(String tableName, String name) {
		if (tableName == null || name == null)
			return null;

		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}
		AsnTableRow mapRow = (AsnTableRow)atable.nameMap.get(name.toLowerCase());
		// If we can't find the name, return null
		if (mapRow == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_NameMissing", new Object[] { name, tableName});
			return null;
			}
		return mapRow.getNames();
	}

	public static String getName(String tableName, String name) {
		String r = null;

		if (tableName == null || name == null)
			return null;

		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}
		AsnTableRow mapRow = (AsnTableRow)atable.nameMap.get(name.toLowerCase());
		// If we can't find the name, return null
		if (mapRow == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_NameMissing", new Object[] { name, tableName});
			return null;
			}
		// Index 0 is the row's first name, so any alias resolves to that same name.
		r = mapRow.getName(0);
		return r;
	}

	public static AsnObject getObjectIdentifier(String tableName, String name) {

		AsnObject r = null;
		AsnTable atable = getTable(tableName);
		if (atable == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_TableMissing", new Object[] { tableName});
			return null;
			}
		AsnTableRow mapRow = (AsnTableRow)atable.nameMap.get(name.toLowerCase());
		// If we can't find the name, return null
		if (mapRow == null) {
			StaticLog.write(AsnLogFacility.getFacility(), 4, 
				"Asn_NameMissing", new Object[] { name, tableName});
			return null;
			}
		// A clone is returned so callers cannot change the stored identifier; no null check guards
		// tableName here, so a null table name throws in getTable.
		r = (AsnObjectId)mapRow.getIdentifier().clone();
		return r;
	}
}
