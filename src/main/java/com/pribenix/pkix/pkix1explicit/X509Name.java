/*
 * Represents an X.509 distinguished name as an RDN sequence and keeps a per-attribute table of its
 * string values for lookup. The table is filled either straight from constructor arguments or by
 * fixValues. fixValues walks the RDNs after a string is parsed, another sequence is wrapped or a
 * stream is decoded, and it matches each attribute type OID against a fixed list of attribute
 * names. The getters read that table, and getDisplayString joins its values into one
 * comma-separated string. Only OrganizationUnit may repeat; a repeat of any other attribute makes
 * fixValues fail.
 */
package com.pribenix.pkix.pkix1explicit;

import com.pribenix.asn.AsnException;
import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObject;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.asn.AsnString;

import java.io.IOException;
import java.io.InputStream;

public class X509Name extends RDNSequence
{
  /**
   * Attribute names, one per index constant below; fixValues looks each one up in the
   * AttributeValueAssertions map to match a decoded type OID to its slot in values.
   */
  private static final String[] titles = {"Country", "StateOrProvince", "Locality", "Organization", "OrganizationUnit", "CommonName", "Title", "StreetAddress", "PostalCode", "PhoneNumber", "EmailAddress", "SerialNumber", "rfc822Mailbox", "Surname"};
  /**
   * The same names as titles but with OrganizationUnit four times, so the list lines up one-to-one
   * with the 17 strings passed by the multi-unit constructor.
   */
  private static final String[] allTitles = {"Country", "StateOrProvince", "Locality", "Organization", "OrganizationUnit", "OrganizationUnit", "OrganizationUnit", "OrganizationUnit", "CommonName", "Title", "StreetAddress", "PostalCode", "PhoneNumber", "EmailAddress", "SerialNumber", "rfc822Mailbox", "Surname"};

  /**
   * For each attribute, the values seen in order; a slot stays null until that attribute appears.
   */
  private String values[][] = new String[titles.length][];

  private static final int countryIdx           =  0;
  private static final int stateIdx             =  1;
  private static final int localityIdx          =  2;
  private static final int organizationIdx      =  3;
  private static final int organizationUnitIdx  =  4;
  private static final int commonIdx            =  5;
  private static final int titleIdx             =  6;
  private static final int streetIdx            =  7;
  private static final int zipIdx               =  8;
  private static final int phoneIdx             =  9;
  private static final int emailIdx             =  10;
  private static final int serialIdx            =  11;
  private static final int mailboxIdx           =  12;
  private static final int surnameIdx           =  13;
  private static final int MAX_ORGUNIT_LEN      =  4;

  public X509Name() {
  }

  /**
   * Parses the name through the superclass, then runs fixValues on this object to fill values from
   * the parsed RDNs.
   */
  public X509Name(String name) throws IOException{
    super(name);

    fixValues(this);
  }

  /**
   * Copies each RDN of param into this sequence at the same index and records, in values, the
   * string form of the first attribute of each RDN under its matching title. An RDN whose type
   * matches no title is still copied but not recorded. A second value for any attribute other than
   * OrganizationUnit raises IOException, as does adding an OrganizationUnit once the stored count
   * exceeds MAX_ORGUNIT_LEN.
   */
  private void fixValues(RDNSequence param) throws IOException
  {
    for (int i = 0; i< param.size(); i++)
    {
      RelativeDistinguishedName rdn = (RelativeDistinguishedName)param.getValue(i);
      setValue(i, rdn);
      // Only the first attribute-value pair of an RDN is read, so any further pairs in a
      // multi-valued RDN are not recorded.
      AttributeTypeAndValue av = ((AttributeTypeAndValue)rdn.getValue(0));
      AsnObjectId typeOid = (AsnObjectId)av.getValue(0);
      AsnObject objValue = av.getValue(1);
      String  value;
      // The text comes from an ASN.1 string, from a DirectoryString choice, or from the readable
      // form of an AttributeValue; any other value type is rejected.
      if (objValue instanceof AsnString)
      {
        value = ((AsnString)objValue).getValue();
      }
      else if (objValue instanceof DirectoryString)
      {
        value = ((DirectoryString)objValue).getValue();
      }
      else if (objValue instanceof AttributeValue)
      {
        value = ((AttributeValue)objValue).toReadableString();
      }
      else
      {
        throw new IllegalArgumentException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_InvalidAVAType", new Object[] {objValue.getClass().getName()}));
      }

      {
        for (int j = 0; j<titles.length; j++)
        {
          if (typeOid.equals(AsnIdentifierMap.getObjectIdentifier("AttributeValueAssertions", titles[j])))
          {
            if (values[j] != null)
            {
              if (j == organizationUnitIdx && values[j].length > MAX_ORGUNIT_LEN)
              {
                throw new IOException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_OrganizationUnitCount"));
              }
              else if (j != organizationUnitIdx)
              {
                throw new IOException(PKIX1ExplicitLogFacility.getString("PKIX1Explicit_SingleCompCount", new Object[] {titles[j]}));
              }

              // Grows the array by one and keeps the earlier entries; for example, a second
              // OrganizationUnit gives a length-2 array with the new value in slot 1.
              String[] tmp = new String[values[j].length + 1];
              System.arraycopy(values[j], 0, tmp, 0, values[j].length);
              values[j] = tmp;
            }
            else
            {
              values[j] = new String[1];
            }

            // Store the value in the last slot of this attribute's entries.
            values[j][values[j].length - 1] = value;
          }
        }
      }
    }
  }

  public X509Name(String country, String state, String locality, String organization, String organizationUnit, String commonName)
  {
    this(country, state, locality, organization, organizationUnit, commonName, null);
  }

  public X509Name(String country, String state, String locality, String organization, String organizationUnit, String commonName, String email)
  {
    this(country, state, locality, organization, organizationUnit, commonName, null, null, null, null, email);
  }

  public X509Name(String country, String state, String locality, String organization, String organizationUnit, String commonName, String title, String street, String  zip, String phone, String email)
  {
    // Passes the attribute names and a parallel array of their values to the superclass.
    super(titles, new String[]{country, state, locality, organization, organizationUnit, commonName, title, street, zip, phone, email, null, null});

    // Fills values directly instead of calling fixValues; each slot gets a one-element array even
    // when its string is null.
    values[countryIdx] = new String[]{country};
    values[stateIdx] = new String[]{state};
    values[localityIdx] = new String[]{locality};
    values[organizationIdx] = new String[]{organization};
    values[organizationUnitIdx] = new String[]{organizationUnit};
    values[commonIdx] = new String[]{commonName};
    values[titleIdx] = new String[]{title};
    values[streetIdx] = new String[]{street};
    values[zipIdx] = new String[]{zip};
    values[phoneIdx] = new String[]{phone};
    values[emailIdx] = new String[]{email};
  }

  public X509Name(String country, String state, String locality, String organization, String organizationUnit1, String organizationUnit2, String organizationUnit3, String organizationUnit4, String commonName, String title, String street, String zip, String phone, String email)
  {
    this(country, state, locality, organization, organizationUnit1, organizationUnit2, organizationUnit3, organizationUnit4, commonName, title, street, zip, phone, email, null, null);
  }

    public X509Name(String country, String state, String locality, String organization, String organizationUnit1, String organizationUnit2, String organizationUnit3, String organizationUnit4, String commonName, String title, String street, String  zip, String phone, String email, String serialNumber, String rfc822Mailbox, String surname)
  {
    // allTitles and this 17-value array line up index by index, including the four
    // OrganizationUnit entries.
    super(allTitles, new String[]{country, state, locality, organization, organizationUnit1, organizationUnit2, organizationUnit3, organizationUnit4, commonName, title, street, zip, phone, email, serialNumber, rfc822Mailbox, surname});

    values[countryIdx] = new String[]{country};
    values[stateIdx] = new String[]{state};
    values[localityIdx] = new String[]{locality};
    values[organizationIdx] = new String[]{organization};
    // All four units go into one slot, and trailing nulls here are where countOrganizationUnits
    // stops counting.
    values[organizationUnitIdx] = new String[]{organizationUnit1, organizationUnit2, organizationUnit3, organizationUnit4};
    values[commonIdx] = new String[]{commonName};
    values[titleIdx] = new String[]{title};
    values[streetIdx] = new String[]{street};
    values[zipIdx] = new String[]{zip};
    values[phoneIdx] = new String[]{phone};
    values[emailIdx] = new String[]{email};
    values[serialIdx] = new String[]{serialNumber};
    values[mailboxIdx] = new String[]{rfc822Mailbox};
    values[surnameIdx] = new String[]{surname};
  }


  public X509Name(String country, String state, String locality, String organization, String organizationUnit1, String organizationUnit2, String organizationUnit3, String organizationUnit4, String commonName, String title, String street, String  zip, String phone, String email, String serialNumber, String rfc822Mailbox)
  {
    this(country, state, locality, organization, organizationUnit1, organizationUnit2, organizationUnit3, organizationUnit4, commonName, title, street, zip, phone, email, serialNumber, rfc822Mailbox, null);
  }

  public X509Name(Name alternativeName) throws IOException
  {
    // Delegates to the RDNSequence constructor, using the sequence held by the Name.
    this(alternativeName.getRDNSequence());
  }

  public long decode(InputStream is, int constructorOptions) throws AsnException, IOException
  {
    // After the superclass decodes the RDNs into this object, fixValues rebuilds values from them
    // so the getters reflect the decoded name.
    long bytesRead = super.decode(is, constructorOptions);
    fixValues(this);
    return bytesRead;
  }

  public X509Name(RDNSequence param) throws IOException
  {
    // The implicit superclass constructor leaves this sequence empty; fixValues then copies
    // param's RDNs in and fills values.
    fixValues(param);
  }

  public String getCountryName()
  {
    // Like the other single-valued getters, returns the first entry, or null when the attribute
    // never appeared.
    if (values[countryIdx] == null) return null;
    return values[countryIdx][0];
  }

  public String getStateName()
  {
    if (values[stateIdx] == null) return null;
    return values[stateIdx][0];
  }

  public String getLocalityName()
  {
    if (values[localityIdx] == null) return null;
    return values[localityIdx][0];
  }

  public String getOrganizationName()
  {
    if (values[organizationIdx] == null) return null;
    return values[organizationIdx][0];
  }

  public int countOrganizationUnits()
  {
    // Counts the entries up to the first null, so {"A","B",null,null} from the multi-unit
    // constructor gives 2; with no nulls the count is the array length.
    if (values[organizationUnitIdx] == null) return 0;
    for (int i = 0; i<values[organizationUnitIdx].length; i++)
      if (values[organizationUnitIdx][i] == null)
        return i;

    return values[organizationUnitIdx].length;
  }

  public String getOrganizationUnitName(int idx)
  {
    // Returns null for an index at or past the array length, and a null padding slot also comes
    // back as null.
    if (values[organizationUnitIdx] != null && values[organizationUnitIdx].length > idx)
      return values[organizationUnitIdx][idx];
    return null;
  }

  public String getOrganizationUnitName()
  {
    return getOrganizationUnitName(0);
  }

  public String getCommonName()
  {
    if (values[commonIdx] == null) return null;
    return values[commonIdx][0];
  }

  public String getTitle()
  {
    if (values[titleIdx] == null) return null;
    return values[titleIdx][0];
  }

  public String getStreetName()
  {
    if (values[streetIdx] == null) return null;
    return values[streetIdx][0];
  }

  public String getPostalCode()
  {
    if (values[zipIdx] == null) return null;
    return values[zipIdx][0];
  }

  public String getPhoneNumber()
  {
    if (values[phoneIdx] == null) return null;
    return values[phoneIdx][0];
  }

  public String getEmail()
  {
    if (values[emailIdx] == null) return null;
    return values[emailIdx][0];
  }

  /**
   * Retrieves the value for x509 attribute "serialNumber".
   */
  public String getSerialNumber()
  {
    if (values[serialIdx] == null) return null;
    return values[serialIdx][0];
  }

  /**
   * Retrieves the value for x509 attribute "rfc822Mailbox".
   */
  public String getMailbox()
  {
    if (values[mailboxIdx] == null) return null;
    return values[mailboxIdx][0];
  }

  /**
   * Retrieves the value for x509 attribute "surname".
   */
  public String getSurname()
  {
    if (values[surnameIdx] == null) return null;
    return values[surnameIdx][0];
  }

  public String getDisplayString()
  {
    StringBuffer display = new StringBuffer(size() * 20);   // Approximately 20 characters per RDN

    // Lists only the values, without attribute names, walking titles from last to first so Surname
    // comes first and Country last. For example, CommonName "Bob" and Country "US" give "Bob,US".
    // Null entries are skipped, and each value goes through quoteReserved.
    for (int i = titles.length - 1; i>=0; i--)
    {
      if (values[i] != null && values[i].length > 0)
      {
        for (int j = 0; j< values[i].length; j++)
        {
          if (values[i][j] != null)
          {
            display.append(AttributeTypeAndValue.quoteReserved(values[i][j])).append(",");
          }
        }
      }
    }

    // Guards the empty case, where nothing was appended and there is no trailing comma to drop.
    if (display.length() > 0)
    {
      display.setLength(display.length()-1);    // Nuke the last "," character
    }

    return display.toString();
  }
}
