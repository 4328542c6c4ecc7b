package com.pribenix.asn;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**<P>An ASN table is a table of identifiers and names.</P>
 */
public class AsnTable implements java.io.Serializable, Cloneable {
  private String name;
  private Vector rows;
  Hashtable idMap;
  Hashtable nameMap;

  /**
  The constructor for this class.
  @param namep The name corresponding to the table.
  */
  public AsnTable(String namep) {
    name = namep;
    rows = new Vector();
    idMap = new Hashtable();
    nameMap = new Hashtable();
  }

  /** Adds a row to the current table.
    @param row Row to add. The row must not already be part of the current
    table, and its identifier and names must not conflict any rows already
    in the table. If the row is already in the table, the operation will
    have no effect.
   */
  public void addRow(AsnTableRow row) throws AsnException {
    // Adding the same row again does nothing; the row is stored in the list only after the
    // duplicate checks succeed.
    if (rows.contains(row)) {
      return;
    }
    if (idMap.containsKey(row.getIdentifier())) {
      throw new AsnException(AsnLogFacility.getString("Asn_DuplicateIdentifier", new Object[] { row.getIdentifier(), name }));
    } else {
      idMap.put(row.getIdentifier(), row);
    }
    for (int i = 0; i < row.getNameCount(); ++i) {
      // Names are keyed in lower case, so names that differ only in case conflict.
      String thisName = row.getName(i).toLowerCase();
      if (nameMap.containsKey(thisName)) {
        for (int j = 0; j < i; ++j) {
          nameMap.remove(row.getName(j).toLowerCase());
        }
        idMap.remove(row.getIdentifier());
        throw new AsnException(AsnLogFacility.getString("Asn_DuplicateName", new Object[] { thisName, name }));
      } else {
        nameMap.put(thisName, row);
      }
    }
    rows.addElement(row);
  }

  /**
  Removes a row from the table. If the row is not part of the table, the
  operation will have no effect.
  */
  public void removeRow(AsnTableRow row) {
    if (!rows.contains(row)) {
      return;
    }
    if (rows.removeElement(row)) {
      idMap.remove(row.getIdentifier());
      for (int i = 0; i < row.getNameCount(); ++i) {
        nameMap.remove(row.getName(i).toLowerCase());
      }
    }
  }

  /** Returns the name of the current table.
    @return Name of the table.
   */

  public String getName() {
    return name;
  }
    
  /** Returns an array of rows enumerated in this table.
    @see #addRow
    @see #removeRow
    @return An array of rows contained in the table.
   */

  public AsnTableRow[] getRows() {
    Object[] elementArray = new Object[rows.size()];
    for(int i = 0; i < elementArray.length; ++i){
      elementArray[i] = rows.elementAt(i);
    }
    AsnTableRow[] theRows = new AsnTableRow[elementArray.length];
    for (int i = 0; i < elementArray.length; ++i) {
      theRows[i] = (AsnTableRow)elementArray[i];
    } 
    return theRows;
  }

  /**
  Returns true if the name of obj is the same as the name of the table.
  @return true if the name of obj is the same as the name of the table.
  */
  public boolean equals(Object obj) {
    if (!(obj instanceof AsnTable)) {
      return false;
    }
    return this.equals((AsnTable)obj);
  }
  /**
  Returns true if the name of t is the same as the name of the table.
  @return true if the name of t is the same as the name of the table.
  */
  public boolean equals(AsnTable t) {
    return name.equals(t.name);
  }
  /**
  Returns a hash code for this table, which is the same as the hash code
  for the name of the table.
  @return The hash code of this table.
  */
  public int hashCode() {
    return name.hashCode();
  }
  /**
  Returns a string representation of this table.
  @return A string representation of this table.
  */
  public String toString() {
    return AsnLogFacility.getString("Asn_Table") + name + AsnObject.lineSeparator + rows.toString();
  }

  /** Returns a copy of this object with its own list of rows.
    @return A copy of this object.
   */
  public Object clone() {
    AsnTable t;
    try {
      t = (AsnTable)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new Error(e.toString());
    }
    // The row list, idMap and nameMap are copied so the clone does not share them with the original.
    t.rows = (Vector)rows.clone();
    t.idMap = (Hashtable)idMap.clone();
    t.nameMap = (Hashtable)nameMap.clone();
    return t;
  }
}
