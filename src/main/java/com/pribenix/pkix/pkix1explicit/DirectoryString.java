/*
 * Represents a directory string as a choice among T61, printable, UTF8, BMP and IA5 alternatives,
 * each requiring at least one character, with IA5 flagged as illegal. Setting plain text picks the
 * alternative from the current year and from whether AsnPrintableString accepts the text, and
 * equality compares only the text. The current AsnCompliancePolicy decides on each call whether
 * illegal alternatives may be decoded, set or tagged; otherwise the superclass rules apply. A
 * static block loads length mappings into dnLengthConfig from a resource whose path can be
 * configured.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnChoice;
import com.pribenix.asn.AsnCompliancePolicy;
import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnLogger;
import com.pribenix.asn.AsnMember;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnPrintableString;
import com.pribenix.asn.AsnSizeConstraint;
import com.pribenix.asn.AsnString;
import com.pribenix.asn.AsnTag;
import com.pribenix.asn.AsnUTF8String;
import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.SystemAccess;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Properties;

public class DirectoryString extends AsnChoice
{

	/**
	 * Calendar year from which createNewDefaultString stops trying PrintableString and always
	 * produces a UTF8String.
	 */
	public static final int UTF8_LIMIT = 2004;
	public static final String TELETEXT = "Teletext Type";
	public static final String PRINTABLE = "Printable Type";
	public static final String UTF8 = "UTF8 Type";
	public static final String BMP = "BMP Type";
	public static final String IA5 = "IA5 Type";

	/**
	 * The DNLength location property name
	 */
	private static final String MAP_LOCATION = "pribenix.DNLength";

	/**
	 * The default DNLength mapping location
	 */
	private static final String DEF_MAP_LOC = "com/pribenix/config/pkix/pkix1explicit/DNLength.cfg";

	/**
	 * The DNLength mappings.
	 */
	protected static Properties dnLengthConfig = null;

	/**
	 * The resource path defaults to DEF_MAP_LOC but the pribenix.DNLength property can override
	 * it, and a SecurityException while reading that property keeps the default. A missing
	 * resource or any failure during loading is swallowed, which leaves dnLengthConfig empty or
	 * partly filled.
	 */
	static
	{
		if (dnLengthConfig == null)
		{
			dnLengthConfig = new Properties();
			String rsrc = DEF_MAP_LOC;
			try

			{
				SystemAccess system_access = SystemAccess.getSystemAccess();
				rsrc = system_access.getProperty(MAP_LOCATION, DEF_MAP_LOC);
			}

			catch (SecurityException e)
			{
				;
			}

			InputStream is = null;
			try
			{
				is = ApplicationUtils.getResource(rsrc);
				if (is != null)
				{
					dnLengthConfig.load(is);
					is.close();
				}
			}

			catch (Throwable t)
			{
				;
			}
		}
	}

	static Class t61StringClass;
	static Class printableStringClass;
	static Class utf8StringClass;
	static Class bmpStringClass;
	static Class ia5StringClass;
	/**
	 * The member order matters because allowIllegalDecode names the first entry's class as the
	 * preferred alternative in its log message.
	 */
	protected static AsnMember[] info = {
			new AsnMember(
					t61StringClass == null ? (t61StringClass = loadClass("com.pribenix.asn.AsnT61String")) : t61StringClass,
					TELETEXT, false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
			new AsnMember(
					printableStringClass == null
							? (printableStringClass = loadClass("com.pribenix.asn.AsnPrintableString"))
							: printableStringClass, PRINTABLE, false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
			new AsnMember(utf8StringClass == null ? (utf8StringClass = loadClass("com.pribenix.asn.AsnUTF8String"))
					: utf8StringClass, UTF8, false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
			new AsnMember(bmpStringClass == null ? (bmpStringClass = loadClass("com.pribenix.asn.AsnBMPString"))
					: bmpStringClass, BMP, false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)),
			new AsnMember(ia5StringClass == null ? (ia5StringClass = loadClass("com.pribenix.asn.AsnIA5String"))
					: ia5StringClass, IA5, false, new AsnSizeConstraint(1, AsnSizeConstraint.MAX)).flagIllegal() };

	public DirectoryString()
	{
		super(info);
	}

	protected DirectoryString(AsnMember[] def)
	{
		super(def);
	}

	protected DirectoryString(AsnMember[] def, AsnTag type, AsnObject value)
	{
		super(def, type, value);
	}

	public DirectoryString(AsnTag type, AsnObject value)
	{
		super(info, type, value);
	}

	public DirectoryString(String value)
	{
		this();
		setValue(value);
	}

	/**
	 * The choice tag is taken from the object that createNewDefaultString builds, so the selected
	 * alternative follows that method's year and printable rules.
	 */
	public void setValue(String value)
	{
		AsnObject obj = createNewDefaultString(value);
		setChoice(obj.getTag(), obj);
	}

	public String getValue()
	{
		return ((AsnString) getChoice()).getValue();
	}

	/**
	 * Any argument that is not a DirectoryString, null included, gives false. Otherwise only the
	 * text is compared, so a printable and a UTF8 choice holding the same characters are equal.
	 */
	public boolean equals(Object other)
	{
		if (other instanceof DirectoryString)
		{
			return equals((DirectoryString) other);
		}
		else
		{
			return false;
		}
	}

	public boolean equals(DirectoryString other)
	{
		return getValue().equals(other.getValue());
	}

	/**
	 * The policy is read on every call, so changing the current policy changes how existing
	 * instances decode and set values.
	 */
	protected boolean allowIllegalMembers()
	{
		AsnCompliancePolicy policy = AsnCompliancePolicy.getCurrentPolicy();
		return policy.allowIllegalDirectoryStringMembers();
	}

	/**
	 * When the policy allows illegal members, any decode is accepted; if discrepancy logging is
	 * on, the actual member class is logged beside the first declared member class. Otherwise the
	 * superclass decides.
	 */
	protected boolean allowIllegalDecode(AsnTag type, AsnMember member) throws AsnException
	{
		if (allowIllegalMembers())
		{
			AsnCompliancePolicy policy = AsnCompliancePolicy.getCurrentPolicy();
			if (policy.logEncodingDiscrepancies())
			{
				String msg = new StringBuffer().append("I am about to decode an illegal ASN Member {").append(
						member.getMemberClass()).append("} when i prefer {").append(getMemberInfo()[0].getMemberClass()).append("}")
						.toString();
				AsnLogger logger = AsnLogger.getCurrentLogger();
				logger.logEvent(2, this, msg);
			}
			return true;
		}
		else
		{
			return super.allowIllegalDecode(type, member);
		}
	}

	protected boolean allowIllegalSet(AsnMember member)
	{
		if (allowIllegalMembers())
		{
			AsnCompliancePolicy policy = AsnCompliancePolicy.getCurrentPolicy();
			if (policy.logEncodingDiscrepancies())
			{
				String msg = "I am about to allow the setting of an illegal ASN Member";
				AsnLogger logger = AsnLogger.getCurrentLogger();
				logger.logEvent(2, this, msg);
			}
			return true;
		}
		else
		{
			return super.allowIllegalSet(member);
		}
	}

	/**
	 * Unlike the decode and set overrides, this override never logs when it accepts an illegal
	 * tag.
	 */
	protected boolean allowIllegalTag(AsnMember member)
	{
		if (allowIllegalMembers())
		{
			return true;
		}
		else
		{
			return super.allowIllegalTag(member);
		}
	}

	/**
	 * Once the current year reaches UTF8_LIMIT, every text becomes a UTF8String. Before that year
	 * a PrintableString is tried first, and UTF8String is used only when AsnPrintableString throws
	 * IllegalArgumentException.
	 */
	protected AsnObject createNewDefaultString(String value)
	{
		Calendar cal = Calendar.getInstance();
		if (cal.get(Calendar.YEAR) >= UTF8_LIMIT)
		{
			return new AsnUTF8String(value);
		}
		else
		{
			try
			{
				return new AsnPrintableString(value);
			}
			catch (IllegalArgumentException ex)
			{
				return new AsnUTF8String(value);
			}
		}
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
