/*
 * Selects a public key's parameters either by a one-byte index into a table of assigned numbers
 * or, with index 255, by an explicit ParameterSet that follows on the wire. A static block loads
 * two property tables when the class is first used: one maps assigned numbers to OID strings, and
 * the other maps OID strings back to numbers. These tables back getOid, getOidFromParamIndex and
 * the OID constructor. decode and encode read and write the index and, when present, the set, and
 * return byte counts like the other structures.
 */
package com.pribenix.wtls;

import com.pribenix.utils.ApplicationUtils;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StaticLog;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.SystemAccess;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ParameterSpecifier
{
	private int paramIndex = 0;	//uint8
	private ParameterSet paramSet = null;
    private static final String MAP_LOCATION = "pribenix.assignedNumberToOidMap";
    private static final String DEF_MAP_LOC = "com/pribenix/config/wtls/assignedNumberToOid.map";

    private static final String OTA_MAP_LOCATION = "pribenix.oidToAssignedNumberMap";
    private static final String OTA_DEF_MAP_LOC = "com/pribenix/config/wtls/oidToAssignedNumber.map";

    /**
     * Keys are assigned numbers in decimal text, matching the String.valueOf form used in the
     * lookups.
     */
    private static Properties tableMap = new Properties(); //properties map
    private static Properties otaMap = new Properties(); //oid to assigned number properties map

    /**
     * Runs once when the class is loaded. Each table is loaded on its own, and any failure is
     * logged and leaves that table empty instead of stopping class initialisation.
     */
    static
    {
        String mapLoc = DEF_MAP_LOC;
        String otaMapLoc = OTA_DEF_MAP_LOC;

        try
        {
            // A system property may point at another resource; a SecurityException keeps the
            // default locations.
            mapLoc = SystemAccess.getSystemAccess().getProperty(MAP_LOCATION, DEF_MAP_LOC);
            otaMapLoc = SystemAccess.getSystemAccess().getProperty(OTA_MAP_LOCATION, OTA_DEF_MAP_LOC);
        }
        catch (SecurityException secex)
        {
        }

        //load the assignedNumber=oid map into memory
        try
        {
            InputStream in = ApplicationUtils.getResource(mapLoc);
            // A missing resource is only logged, so later lookups in that table return null.
            if (in == null)
                StaticLog.write(WTLSLogFacility.getFacility(), 2, "WTLS_OidMapNotFound", new Object[]{mapLoc});
            else
            {
                tableMap.load(in);
                in.close();
            }
        }
        catch (Throwable thr)
        {
            // Throwable is caught so that even an error raised while reading the table cannot make
            // the class load fail.
            StaticLog.write(WTLSLogFacility.getFacility(), 2, "WTLS_ErrorReadingOidMap", new Object[]{mapLoc});
            StaticLog.write(WTLSLogFacility.getFacility(), 2, thr);
        }

        //load the oid=assignedNumber map into memory
        try
        {
            InputStream in = ApplicationUtils.getResource(otaMapLoc);
            if (in == null)
                StaticLog.write(WTLSLogFacility.getFacility(), 2, "WTLS_OidMapNotFound", new Object[]{otaMapLoc});
            else
            {
                otaMap.load(in);
                in.close();
            }
        }
        catch (Throwable thr)
        {
            StaticLog.write(WTLSLogFacility.getFacility(), 2, "WTLS_ErrorReadingOidMap", new Object[]{otaMapLoc});
            StaticLog.write(WTLSLogFacility.getFacility(), 2, thr);
        }

    }

	public ParameterSpecifier()
	{
	}

	public ParameterSpecifier(int paramIndex)
	{
		this.paramIndex = paramIndex;
		this.paramSet = null;
	}

    /**
     * The OID must be a key of the reverse table. An unknown OID makes getProperty return null,
     * and Integer.parseInt then throws NumberFormatException, as it also does for a non-numeric
     * entry.
     */
    public ParameterSpecifier(String otaOid)
	{
		this.paramIndex = Integer.parseInt(otaMap.getProperty(otaOid));
		this.paramSet = null;
	}


	public ParameterSpecifier(int paramIndex, ParameterSet paramSet)
	{
		this.paramIndex = paramIndex;
		this.paramSet = paramSet;
	}

	public ParameterSpecifier(int publicKeyType, InputStream in) throws IOException, EOFException
	{
		decode(publicKeyType, in);
	}

	public long decode(int publicKeyType, InputStream in) throws IOException
	{
		long nBytes = 0;
		TLSInputStream wIn;
		if(in instanceof TLSInputStream)
			wIn = (TLSInputStream)in;
		else
			wIn = new TLSInputStream(in);
		paramIndex = wIn.readUInt8();
		nBytes++;
		// Index 255 means an explicit parameter set follows, decoded according to the public key
		// type; any other index refers to the table, and nothing more is read.
		if (paramIndex == 255)
		{
			paramSet = new ParameterSet();
			nBytes += paramSet.decode(publicKeyType, wIn);
		}
		else
			paramSet = null;
		return nBytes;
	}

    public String getOid()
    {
        // Returns null when the loaded table has no entry for the current index.
        return tableMap.getProperty(String.valueOf(paramIndex),null);
    }

    /**
     * Static form for callers with no instance, such as ECParameters.getAlgParamSpec.
     */
    public static String getOidFromParamIndex(int paramIndex)
    {
        return tableMap.getProperty(String.valueOf(paramIndex),null);
    }


	public int getParameterIndex()
	{
		return paramIndex;
	}

	public ParameterSet getParameterSet()
	{
		return paramSet;
	}

	public long encode(OutputStream out) throws IOException
	{
		long nBytes = 0;
		TLSOutputStream wOut;
		if(out instanceof TLSOutputStream)
			wOut = (TLSOutputStream)out;
		else
			wOut = new TLSOutputStream(out);

		wOut.writeUInt8(paramIndex);
		nBytes += 1;
		// The set is written whenever it is present, whatever the index, while decode reads one
		// back only after index 255.
		if (paramSet != null)
			nBytes += paramSet.encode(wOut);
		return nBytes;
	}

		private static final String nl = StringUtils.NL;

	public String toString(int indentDepth)
	{
		String outerIndent = Indent.indent(indentDepth);
		String innerIndent = Indent.indent(indentDepth+2);
		StringBuffer sb = new StringBuffer();

		sb.append(outerIndent).append("struct (ParameterSpecifier) {").append(nl);
		sb.append(innerIndent).append("ParameterIndex parameter_index (").append(paramIndex).append(")").append(nl);
		sb.append(innerIndent).append("case (").append(paramIndex).append(") {").append(nl);

		if (paramSet != null)
			sb.append(paramSet.toString(indentDepth + 4));
		sb.append(innerIndent).append("}").append(nl);
		sb.append(outerIndent).append("}").append(nl);
		return sb.toString();
	}
}
