/*
 * Indexes a set of Extensions by object identifier and decodes each one into its registered ASN.1
 * type only when it is asked for. setExtensions fills one Hashtable with the raw Extension
 * objects. getExtension looks there, decodes through getExtensionObject and caches successful
 * results in a second Hashtable. setExtensions replaces both tables together, so decoded results
 * never outlive the extensions they came from.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnTable;
import com.pribenix.asn.AsnTableRow;
import com.pribenix.utils.StaticLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ExtensionFactory {

  private Hashtable extensions = new Hashtable();
  private Hashtable decodedExtensions = new Hashtable();

  public ExtensionFactory() {
	}

  public ExtensionFactory(Extensions extensions) 
	{
    this();
		setExtensions(extensions);
  }

  public static AsnObjectId[] getSupportedExtensions() {
    AsnTable table = AsnIdentifierMap.getTable(Extension.TABLE);
    // Returns an empty array, not null, when no "Extensions" table is registered; otherwise it
    // returns one identifier per table row, in row order.
    if (table == null) return new AsnObjectId[0];
    AsnTableRow[] rows = table.getRows();
    AsnObjectId[] objectIds = new AsnObjectId[rows.length];
    for (int index = 0; index < objectIds.length; index++)
      objectIds[index] = (AsnObjectId)rows[index].getIdentifier();
    return objectIds;
  }

  public void setExtensions(Extensions extensions) 
  {
		this.extensions = new Hashtable();
		this.decodedExtensions = new Hashtable();
		if (extensions != null) {
			extensions.size();
			for (int i = 0; i < extensions.size(); i++) {
          Extension extension = (Extension)extensions.getValue(i);
          AsnObjectId id = (AsnObjectId)extension.getValue(0);
				// Hashtable.put replaces an earlier entry, so when identifiers repeat, the last
				// extension wins.
				this.extensions.put(id, extension);
				}
			}
    }

	public AsnObjectId[] getObjectIds() {
    AsnObjectId[] objIds = new AsnObjectId[this.extensions.size()];
    // Keys come out in Hashtable enumeration order, not in the order of the input sequence.
    Enumeration objIdsEnu = this.extensions.keys();
    int j = 0;
    while (objIdsEnu.hasMoreElements()) {
			objIds[j++]= (AsnObjectId)objIdsEnu.nextElement();
			}
    return objIds;
    }

	public AsnObject getExtension(String name) throws AsnException {
    AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(Extension.TABLE, name);
		if (id == null) return null;
		return getExtension(id);
		}

	public AsnObject getExtension(AsnObjectId id) throws AsnException {
		// Check cache
    AsnObject ext = (AsnObject)decodedExtensions.get(id);
		if (ext != null) return ext;
		// Decode extension
    Extension extension = (Extension)extensions.get(id);
		if (extension==null) return null;
		// A failed decode returns null without caching it, so each later call decodes again.
		if ((ext = getExtensionObject(extension)) == null) return null; 
		decodedExtensions.put(id, ext);
		return ext;
		}

  public static AsnObject getExtensionObject(Extension extension) throws AsnException
	{
    AsnObject    extensionValue = null;
    AsnObjectId  id = (AsnObjectId)extension.getValue(0);
		byte[] value = extension.getValue();
		try {
      extensionValue = AsnObject.create(id, Extension.TABLE, 
                                       new ByteArrayInputStream(value), 2);
			}
		catch (AsnException e) {
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 5, e);
			// Only a critical extension turns a decode failure into an exception; a non-critical
			// one is logged and returned as null.
			if (extension.isCritical()) throw new AsnException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_CriticalExtension", new Object[] {id}));
			return null;
			}
		catch (IOException e) {
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			// An IOException while reading the in-memory byte stream is rethrown as an Error.
			throw new Error(e.toString());
			}
    return extensionValue;
		}
}
