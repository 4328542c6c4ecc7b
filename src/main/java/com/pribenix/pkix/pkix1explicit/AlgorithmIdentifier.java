/*
 * Models an algorithm identifier as an ASN.1 sequence of an OID and optional parameters, and
 * converts its parameters to and from JCA AlgorithmParameters. getTableName finds and caches the
 * AsnIdentifierMap table that holds the OID. The algorithm name, the mandatory-parameter rule and
 * the parameter class all come from that table, so member 0 must be set before any of them is
 * requested.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnNull;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnSequence;
import com.pribenix.asn.AsnTable;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.StaticLog;

import java.security.AlgorithmParameters;
import java.security.NoSuchProviderException;

/**
 * An <strong>AlgorithmIdentifier</strong> is used to identify an algorithm and it's parameters.
 *
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *                                  algorithm               AsnObjectIdentifier,
 *                                  parameters              ANY DEFINED BY algorithm OPTIONAL  }
 * </pre>
 */
public class AlgorithmIdentifier
				extends AsnSequence {

	// MEMBER NAMES

	public static final String ID = "Identifier";
	public static final String PARAMETERS = "Algorithm Parameters";

	// MEMBER INFO

	private static AsnMember[] generalInfo = {
		new
		AsnMember(AlgorithmIdentifier.AsnObjectIdClass == null ? AlgorithmIdentifier.AsnObjectIdClass = classForName("com.pribenix.asn.AsnObjectId") : AlgorithmIdentifier.AsnObjectIdClass, ID, false),
		new
		AsnMember(AlgorithmIdentifier.AsnAnyClass == null ? AlgorithmIdentifier.AsnAnyClass = classForName("com.pribenix.asn.AsnAny") : AlgorithmIdentifier.AsnAnyClass, PARAMETERS, true, null, 0)
		};

	// MEMBER CLASS

	static Class  AsnObjectIdClass;
	static Class  AsnAnyClass;

	// INSTANCE VARIABLES

	private
	String  table;

	// CONSTRUCTORS

	public
	AlgorithmIdentifier()
	{
		super(generalInfo);
	}

	public
	AlgorithmIdentifier(AsnObjectId id, AsnObject parameters)
	{
		this();
		if (id == null) {
			throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_IdNull"));
			}
		setValue(0, id);
		if (parameters != null) {
			setValue(1, parameters);
			}
		else {
			// When no parameters are given, the identifier's table decides whether an explicit
			// AsnNull fills slot 1; otherwise the optional member is left empty.
			if (AsnIdentifierMap.isParameterMandatory(getTableName(0), id)) {
				setValue(1, new AsnNull());
				}
			}
		}

	public
	AlgorithmIdentifier(AsnObjectId id, AlgorithmParameters parameters)
	{
		this();
		if (id == null) {
			throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_IdNull"));
			}
		setValue(0, id);
		if (parameters != null) {
			try {
				// Builds the ASN.1 object that the table associates with this OID, then decodes
				// the JCA encoding of the parameters into it. Any failure, including an
				// IOException from getEncoded, is printed, logged and rethrown as Error.
				AsnObject ob = AsnObject.create(id, getTableName(0));
				ob.decode(parameters.getEncoded(), 2);
				setValue(1, ob);
				}
			catch (Exception e) {
				e.printStackTrace();
				StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
				throw new Error(e.toString());
				}
			}
		else {

			if (AsnIdentifierMap.isParameterMandatory(getTableName(0), id)) {
				setValue(1, new AsnNull());
				}
			}
		}

	// ACCESSORS
	public String
	getTableName(int signature)
	{
		// Once found, the table name is cached here and returned without looking at member 0
		// again.
		if (table != null) {
			return table;
			}

		// Examining the AsnTable[] to extract the
		// table name which the ObjectIdentifier is contained in
		if (this.getValue(0) == null) {
			throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_IdNull"));
			}
		AsnTable[] tables = AsnIdentifierMap.getTables();
		// Tables are tried in the order getTables returns them, and the first one with a class
		// registered for the OID wins. If none has one, a NullPointerException carries the
		// TableNull message.
		for (int i = 0; i < tables.length; i++) {
			String classTmp = AsnIdentifierMap.getClass(tables[i].getName(), (AsnObjectId)(getValue(0)));
			if (classTmp != null) {
				table = tables[i].getName();
				return table;
				}
			}
		throw new NullPointerException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_TableNull"));

		}

	public String
	getObjectIdentifier()
	{
		return ((AsnObjectId)getValue(0)).getValue();
		}

	public String
	getAlgorithm()
	{
		return AsnIdentifierMap.getName(getTableName(0), (AsnObjectId)(this.getValue(0)));
		}

	public String
	getFormat()
	{
		return AsnIdentifierMap.getName("AlgorithmParametersFormats", (AsnObjectId)getValue(0));
		}

	public AlgorithmParameters
	getParameters()
	{
		try {
			// Calls the overload with a null provider; a NoSuchProviderException is logged and
			// rethrown as Error, so callers see no checked exception.
			return getParameters(null);
			}
		catch (NoSuchProviderException e) {
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
			}
		}

	public AlgorithmParameters
	getParameters(String provider) throws NoSuchProviderException
	{
		// An absent member and an explicit AsnNull both mean no parameters, so null is returned.
		if ((this.getValue(1) == null) || (this.getValue(1) instanceof AsnNull)) {
			return null;
			}
		try {
			String nameAlg = AsnAlgorithmMap.getName(getTableName(0), "AlgorithmParameters", getAlgorithm());
			if (nameAlg == null) {
				nameAlg = getAlgorithm();
				}

			// A name that contains both AES- and a slash is cut at the first slash, so AES-128/CBC
			// becomes AES-128.
			if (nameAlg.indexOf("AES-") != -1 && nameAlg.indexOf("/") != -1) {
				nameAlg = nameAlg.substring(0, nameAlg.indexOf("/"));
				}

			AlgorithmParameters params = SecurityUtils.getAlgorithmParameters(nameAlg,provider);

			String format = getFormat();
			// Member 1 is re-encoded and passed to init with the table's format. Every exception
			// in this block is logged and rethrown as Error.
			params.init(this.getValue(1).encode(2), format);
			return params;
			}
		catch (Exception e) {
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
			}
		}

	// DATA CONVERTION

	public
	AlgorithmIdentifier
	convert(Class classTo)
	{
		try {
			// classTo needs an accessible no-argument constructor and must be an
			// AlgorithmIdentifier; a failed instantiation or cast ends as Error.
			AlgorithmIdentifier algorithmTo = (AlgorithmIdentifier)classTo.newInstance();

			AsnObjectId objectId = (AsnObjectId) this.getValue(0);
			algorithmTo.setValue(0, objectId);

			AsnObject parameters = this.getValue(1);

			// The OID is set first because the target's getTableName reads it. Parameters are kept
			// only when their runtime class is assignable to the class the target's table
			// registers for the OID. Otherwise AsnNull is written if the target's parameter member
			// is mandatory or the table requires parameters, and in the remaining case the slot is
			// left empty.
			if (parameters != null &&
				Class.forName(AsnIdentifierMap.getClass(algorithmTo.getTableName(0), objectId)).isAssignableFrom(parameters.getClass())) {

				algorithmTo.setValue(1, parameters);
				}
			else if ((!algorithmTo.info[1].isOptional()) ||
				AsnIdentifierMap.isParameterMandatory(algorithmTo.getTableName(0), objectId)) {

				algorithmTo.setValue(1, new AsnNull());
				}

			return algorithmTo;
			}
		catch (Exception e) {
			StaticLog.write(PKIX1ExplicitLogFacility.getFacility(), 2, e);
			throw new Error(e.toString());
			}
		}

	// PROTECTED METHODS

	protected static AsnObjectId
	getOID(String name, String table)
				throws IllegalArgumentException
	{
		// Maps an algorithm name to its OID in the given table. If the pair is unknown, it throws
		// an IllegalArgumentException that names both.
		AsnObjectId id = (AsnObjectId)AsnIdentifierMap.getObjectIdentifier(table, name);
		if (id == null) {
			throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_NoSuchAlg", new Object[] { name, table}));
			}
		return id;
		}

	// INITIALIZATION

	static Class
	classForName(String className)
	{
		try {
			return	Class.forName(className);
			}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}
