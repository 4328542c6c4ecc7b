/*
 * Holds general CMP request information as a list of name/value entries, each stored as a
 * NameValuePair of two UTF-8 strings. Entries come in through the constructors or
 * addCertRequestInfo. They are read back by name with a linear scan that stops at the first match,
 * so if a name was added twice only its earliest value is seen.
 */
package com.pribenix.pkix.cmp;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnUTF8String;

import java.util.Enumeration;
import java.util.Properties;

public class GeneralRequestInfos extends CertRequestInfos {

	public static final AsnObjectId GENERAL_REQUEST_INFOS_OID = 
		(AsnObjectId)AsnIdentifierMap.getObjectIdentifier("CMPInformationTypes", 
				"General Request Info");

	/** 
	 * Name of the general request information entry.
	 */
	public static final String GENERAL_REQUEST_INFOS =
		"General Request Information";

	/**
	 * Name of the entry holding the user's password.
	 */
	public static final String USER_PASSWORD = "User Password";

	public static final String RETURN_URL = "Return Certificate URL";

	/*
	 * Name of the entry telling whether the key was generated internally.
	 */
	public static final String GENERATED_INTERNALLY = 
		"Generated Internally";

	public GeneralRequestInfos() {
		super();
	}

	/**
	 * Copies every key of the Properties in the table's enumeration order, which is not insertion
	 * order; a null argument leaves the list empty. Each key must be a String or the cast throws
	 * ClassCastException.
	 */
	public GeneralRequestInfos(Properties p) {
		super();
		if (p != null) {
			for (Enumeration e = p.keys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				this.addCertRequestInfo(key, p.getProperty(key));
			}
		}
	}

	public GeneralRequestInfos(NameValuePair nvp) {
		super(nvp);
	}

	public GeneralRequestInfos(NameValuePair[] nvp) {
		super(nvp);
	}

	/**
	 * Appends without checking for an existing entry of the same name, so duplicates are kept.
	 */
	public void addCertRequestInfo(String name, String value) {
		addValue(new NameValuePair(
			new AsnUTF8String(name), new AsnUTF8String(value)));
	}

	/**
	 * Returns null when no entry matches, including when name is null, because equals(null) is
	 * false.
	 */
	public String getCertRequestInfoValue(String name) {
		for (int i = 0; i < size(); i++) {
			if (getCertRequestInfo(i).getName().getValue().equals(name)) {
				return getCertRequestInfo(i).getValue().getValue();
			}
		}
		return null;
	}

	public boolean contains(String name) {
		for (int i = 0; i < size(); i++) {
			if (getCertRequestInfo(i).getName().getValue().equals(name)) {
				return true;
			}
		}
		return false;
	}

}
