package com.pribenix.asn;

import com.pribenix.utils.ArrayUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

/// ****************************************************************************
/// Model
/// ****************************************************************************
/**
An AsnTableRow instance represents a row in the AsnTable table. In essence,
it models the command NAMES CLASS IDENTIFIER MANDATORY.

<p>An AsnTableRow instance is immutable. Instance-equals is only equal if the
object is equal. In particular, "the same" command with different NAMES is not
"equal" to the existing command.

@see	AsnTable
@module	ASN1
*/
public class AsnTableRow implements Serializable, Cloneable {
	// Variables -------------------------------------------------------------
	private String[] names;
	private String className;
	private AsnObject identifier;
	private boolean mandatory;

	// Methods --------------------------------------------------------------
	//--AsnTableRow
	/**
	Private method. Initialize instance variable names from a comma-separated
	list, trimming each name.

	@param names Comma-separated names of the field.
	*/
	private void initializeNames(String names) {
		// StringTokenizer skips empty tokens, so "a,,b" yields two names and an empty or all-comma
		// string yields a zero-length array. Tokens are trimmed but not checked, so " , " keeps
		// one empty name.
		StringTokenizer tokenizer = new StringTokenizer(names, ",");
		this.names = new String[tokenizer.countTokens()];
		for(int i = 0; tokenizer.hasMoreTokens(); ++i)
			this.names[i] = tokenizer.nextToken().trim();
	}

	//--AsnTableRow
	/**
	Construct AsnTableRow instance. All of the AsnTableRow instance information
	is supplied in the constructor; it is completely immutable.

	@param names Comma-separated names of field.
	@param className Class name associated with field.
	@param identifier Identifier associated with field.
	*/
	public AsnTableRow(String names, String className, AsnObject identifier){
		initializeNames(names);

		this.className = className;
		// The identifier is required because equals, hashCode and clone dereference it without a
		// null check.
		if(identifier != null)	this.identifier = identifier;
		else
			throw new NullPointerException(AsnLogFacility.getString("Asn_Exception43"));

		// This constructor always marks the row mandatory; only the String-oid constructor lets
		// the caller choose.
		mandatory = true;
	}

	//--AsnTableRow
	/**
	Construct AsnTableRow instance. All of the AsnTableRow instance information
	is supplied in the constructor; it is completely immutable.

	@param names Comma-separated names of field.
	@param className Class name associated with field.
	@param oid Integer, or Object Identifier in String form.
	@param mandatory Is mandatory flag.
	@exception RuntimeException oid has no dot and is not an integer.
	*/
	public AsnTableRow(String names, String className, String oid, boolean mandatory) {
		initializeNames(names);
		this.className = className;

		if(oid.indexOf('.') < 0) {
			try{
				// Integer.valueOf accepts a leading sign, so "-1" is taken as an integer
				// identifier.
				identifier = new AsnInteger(Integer.valueOf(oid));
			} catch(NumberFormatException e) {
				throw new RuntimeException(AsnLogFacility.getString("Asn_Exception50", new Object[]{oid}));
			}
		} else	identifier = new AsnObjectId(oid);

		this.mandatory = mandatory;
	}

	//--AsnTableRow
	/**
	Get number of names associated with a field.

	@return Number of names field has.
	*/
	public int getNameCount() {
		return names.length;
	}

	//--AsnTableRow
	/**
	Get a particular name associated with a field.

	@param index Index of names associated with the field.
	@return Name of field at index.
	*/
	public String getName(int index) {
		return names[index];
	}

	//--AsnTableRow
	/**
	Get a list of names associated with a field.

	@return List of names field has.
	*/
	public String[] getNames() {
		// return null for no names
		String[] s = new String[getNameCount()];

		// Zero names gives null rather than an empty array, so callers must check for null.
		if(s.length == 0)	return null;

		for(int i = 0; i < s.length; ++i)
			s[i] = getName(i);

		return s;
	}

	//--AsnTableRow
	/**
	Get the class name associated with a field.

	@return Class name field has.
	*/
	public String getClassName() {
		return className;
	}

	//--AsnTableRow
	/**
	Get the Object Identifier associated with a field.

	@return Object Identifier field has.
	*/
	public AsnObject getIdentifier() {
		return identifier;
	}

	//--AsnTableRow
	/**
	Get the mandatory, or is required field information.

	@return True if the field is mandatory.
	*/
	public boolean isMandatory() {
		return mandatory;
	}

	//--AsnTableRow
	/**
	Instance method. Convert this object instance to its string representation.

	@return The string representation of this object instance.
	*/
	public String toString() {
		String s = "";
		for(int i = 0; i < names.length; ++i)
			s += names[i]+",";

		// This drops the trailing comma, so names {"a","b"} print as "a,b".
		if(names.length > 0)	s = s.substring(0, s.length() - 1);
		return AsnLogFacility.getString("Asn_Name") + s + ", " +
				AsnLogFacility.getString("Asn_Class") + className + ", " +
				AsnLogFacility.getString("Asn_Identifier") + identifier + ", " +
				AsnLogFacility.getString("Asn_Mandatory") + mandatory;
	}

	//--AsnTableRow
	/**
	Instance method. According to type objects need an equals method.

	@see Object
	*/
	public boolean equals(Object o) {
		if(o instanceof AsnTableRow)
			return equals((AsnTableRow)o);
		return false;
	}

	//--AsnTableRow
	/**
	Instance method. According to type objects need an equals method.

	@see Object
	*/
	public boolean equals(AsnTableRow o) {
		// Names are compared in order, so the same names in another order are not equal. A null
		// className throws here.
		return	(ArrayUtils.areEqual(names, o.names)) &&
				(className.equals(o.className)) &&
				(identifier.equals(o.identifier)) &&
				(mandatory == o.mandatory);
	}

	//--AsnTableRow
	/**
	Instance method. According to type objects need an hash method.

	@see Object
	*/
	public int hashCode() {
		// mandatory is left out of the hash, which stays consistent with equals, since equal rows
		// also agree on the other three fields.
		return Arrays.hashCode(names) + className.hashCode() + identifier.hashCode();
	}

	//--AsnTableRow
	/**
	Instance method. According to type objects need a clone method.

	@see Object
	*/
	public Object clone() {
		AsnTableRow me;
		try{
			// The names array is shared with the clone, which holds because the array is never
			// modified after construction.
			me = (AsnTableRow)super.clone();
		} catch(CloneNotSupportedException e) {
			throw new Error(e.toString());
		}
		me.identifier = (AsnObject)identifier.clone();

		return me;
	}
}
