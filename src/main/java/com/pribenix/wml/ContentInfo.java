package com.pribenix.wml;

import com.pribenix.utils.ArrayUtils;
import com.pribenix.utils.CharacterSets;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.Indent;
import com.pribenix.utils.StringUtils;
import com.pribenix.utils.TLSInputStream;
import com.pribenix.utils.TLSOutputStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The ContentInfo object represents a ContentInfo structure.
 *
 *
 *<BLOCKQUOTE>
 *struct ContentInfo <BR>
 *{ <BR>
 *ContentType content_type; <BR>
 *uint16 content_encoding; <BR>
 *Boolean content_present; <BR>
 *case (content_present) <BR>
 *{ <BR>
 *    opaque content<0..2^16-1>; <BR>
 *} <BR>
 *} ContentInfo; <BR>
 *</BLOCKQUOTE>
 *
 *
 */
public class ContentInfo implements Encodable
{

    /**
     * Textual content type.
     */
    public static final int TEXT = 0x01;

    /**
     * Binary (data) content type.
     */
    public static final int DATA = 0x02;

    private int contentType = TEXT;
    /**
     * 106 is the default MIB value for the content encoding; it is used until an encoding is given
     * or decoded.
     */
    private int contentEncoding = 106;
    private boolean contentPresent = false;
    private byte[] content = null;

    private static final String nl = StringUtils.NL;
    private static final String NULL_VALUE = WMLLogFacility.getString("WML_Null");
    private static final String CONTENT_TYPE = WMLLogFacility.getString("WML_ContentType");
    private static final String CONTENT_ENCODING = WMLLogFacility.getString("WML_ContentEncoding");
    private static final String CONTENT_PRESENT = WMLLogFacility.getString("WML_ContentPresent");
    private static final String CONTENT = WMLLogFacility.getString("WML_Content");

    /**
     * Default constructor.
     */
    public ContentInfo()
    {
        // These repeat the field initializers so that chained constructors start from the same
        // defaults.
        contentType = TEXT;
        contentEncoding = 106;
        contentPresent = false;
        content = null;
    }

    /**
     * Creates a ContentInfo with the specified
     * data content type.
     *
     * @param data boolean whether this is a data content type.
     */
    public ContentInfo(boolean data)
    {
        this();
        this.contentType = data ? DATA : TEXT;
    }

    /**
     * Constructs a ContentInfo object with the specified
     * text content, encoded as UTF8.
     *
     * @param content the text content of this ContentInfo object.
     * @throws UnsupportedEncodingException if this ContentInfo object cannot
     *         be constructed using the UTF8 encoding.
     */
    public ContentInfo(String content)
        throws UnsupportedEncodingException
    {
        // This delegates with the encoding name "UTF8", which must be known both to CharacterSets
        // and to String.getBytes.
        this("UTF8", content);
    }

    /**
     * Constructs a ContentInfo object with the specified
     * content encoding and content.
     *
     * @param contentEncoding the desired content encoding.
     * @param content the text content of this ContentInfo object.
     * @throws UnsupportedEncodingException if this ContentInfo object cannot
     *         be constructed using the content encoding specified.
     */
    public ContentInfo(String contentEncoding, String content)
        throws UnsupportedEncodingException
    {
        this();

        // A null content keeps the defaults, including encoding 106 and contentPresent false,
        // ignoring the given encoding name.
        if (content != null)
        {
            this.contentEncoding = CharacterSets.getMIBValue(contentEncoding);
            this.contentPresent = true;
            // The byte length must fit the uint16 prefix (at most 65535) or encode will not
            // represent it.
            this.content = content.getBytes(contentEncoding);
        }
    }

    /**
     * Constructs a ContentInfo object with data content.
     *
     * @param content the data content of this ContentInfo object.
     */
    public ContentInfo(byte[] content)
    {
        // This constructor does not call this(), so it relies on the field initializers for the
        // encoding and the absent-content defaults. The array is stored without copying.
        contentType = DATA;

        if (content != null)
        {
            contentPresent = true;
            this.content = content;
        }
    }

    /**
     * Decodes ContentInfo from the specified InputStream.
     *
     * @param in the InputStream from which the ContentInfo will be decoded.
     * @throws IOException if the ContentInfo cannot be decoded from the InputStream.
     * @throws EOFException if EOF encountered while decoding data.
     */
    public ContentInfo(InputStream in)
        throws IOException, EOFException
    {
        decode(in);
    }

    /**
     * Decodes ContentInfo from the InputStream.
     *
     * @param stream is the InputStream from which this ContentInfo
     *        will be decoded.
     * @return the number of bytes decoded from the InputStream.
     * @throws IOException if the ContentInfo is not decoded properly.
     * @throws EOFException if EOF encountered while decoding data.
     */
    public long decode(InputStream stream) throws IOException, EOFException
    {
        TLSInputStream in = (stream instanceof TLSInputStream)?
                            (TLSInputStream)stream:new TLSInputStream(stream);
        long count = 0;

        contentType = in.readUInt8();
        count += 1;

        contentEncoding = in.readUInt16();
        count += 2;

        // Any nonzero byte counts as present.
        contentPresent = (in.readUInt8() == 0) ? false : true;
        count += 1;

        if (contentPresent)
        {
            // Content carries a 2-byte length prefix, so the count adds content.length + 2.
            content = in.readUInt16Array();
            count += content.length + 2;
        }

        // When content is absent, the total is always 4 bytes: type 1, encoding 2 and flag 1.
        return count;
    }

    /**
     * Returns the content encoding (Java Character Converter Name) of this ContentInfo.
     *
     * @return the content encoding (Java Character Converter Name) of this ContentInfo.
     * @throws UnsupportedEncodingException if the content encoding is unsupported.
     */
    public String getContentEncoding()
        throws UnsupportedEncodingException
    {
        return CharacterSets.getJavaConverterName(this.contentEncoding);
    }

    /**
     * Returns the content type of this ContentInfo.
     *
     * @return the content type of this ContentInfo.
     */
    public int getContentType()
    {
        return contentType;
    }

    private String getContentTypeString(int type)
    {
        switch (type)
        {
            case TEXT:
                return WMLLogFacility.getString("WML_Text");

            case DATA:
                return WMLLogFacility.getString("WML_Data");

            default:
                return WMLLogFacility.getString("WML_Others", new Object[] {
                                                new Integer(type)});
        }
    }

    /**
     * Returns the raw content of this ContentInfo, or null
     * if no content is set.
     *
     * @return the data content (byte array) of this ContentInfo.
     */
    public byte[] getDataContent()
    {
        return content;
    }

    /**
     * Returns the content of this ContentInfo decoded as text
     * using its content encoding.
     *
     * @return the text content (String) of this ContentInfo.
     * @throws UnsupportedEncodingException if the content encoding is unsupported.
     */
    public String getTextContent()
        throws UnsupportedEncodingException
    {
        // This throws if content is null, i.e. when no content is present.
        return new String(content, CharacterSets.getJavaConverterName(this.contentEncoding));
    }

    /**
     * Returns whether the content is present.
     *
     * @return whether the content is present.
     */
    public boolean isContentPresent()
    {
        return contentPresent;
    }

    /**
     * Encodes this ContentInfo to the OutputStream.
     *
     * @param stream the OutputStream to which the ContentInfo will be encoded.
     * @returns the number of bytes encoded to the OutputStream.
     * @throws IOException if the ContentInfo cannot be encoded to the OutputStream.
     */
    public long encode(OutputStream stream)
        throws IOException
    {
        TLSOutputStream out = (stream instanceof TLSOutputStream)?
                            (TLSOutputStream)stream:new TLSOutputStream(stream);
        long count = 0;

        out.writeUInt8(contentType);
        count += 1;

        out.writeUInt16(contentEncoding);
        count += 2;

        out.writeUInt8(contentPresent ? 1 : 0);
        count += 1;

        if (contentPresent)
        {
            // The flag alone does not guarantee data; encoding refuses to write a present flag
            // without bytes. Note that the type, encoding and flag bytes are already written at
            // that point.
            if (content == null)
            {
                throw new IOException(WMLLogFacility.getString("WML_ContentIsNull"));
            }

            out.writeUInt16Array(content);
            count += content.length + 2;
        }

        return count;
    }

    /**
     * Returns the string representation of this ContentInfo
     * (in struct format) with the specified indent level.
     *
     * @param indent_level the indentation level.
     * @return the string representation of this ContentInfo
     *         (in struct format).
     * @see Indent
     */
    public String toString(int indent_level)
    {
        String indent = Indent.indent(indent_level);
        String indent2 = Indent.indent(indent_level+2);
        String indent4 = Indent.indent(indent_level+4);

        StringBuffer result = new StringBuffer();

        result.append(indent).append("struct (ContentInfo) {").append(nl);
        result.append(indent2).append("ContentType content_type (").append(getContentTypeString(contentType)).append("(").append(contentType).append("))").append(nl);

        try
        {
            // The MIB value is shown next to its Java converter name; an unknown value is reported
            // inline instead of failing the dump.
            result.append(indent2).append("uint16 content_encoding (").append(CharacterSets.getJavaConverterName(this.contentEncoding)).append("(").append(this.contentEncoding).append("))").append(nl);
        }
        catch (UnsupportedEncodingException e)
        {
            result.append(indent2).append("uint16 content_encoding (").append("Error: unsupported content encoding").append("(").append(this.contentEncoding).append(")").append(nl);
        }

        result.append(indent2).append("Boolean content_present (").append(contentPresent).append(")").append(nl);
        result.append(indent2).append("case (").append(contentPresent).append(") {").append(nl);

        // The hex dump is keyed on the flag, so a present flag with null content passes null to
        // toHex.
        if (contentPresent)
        {
            result.append(indent4).append("opaque content<0..2^16-1> (");
            result.append(ArrayUtils.toHex(indent_level+6, content)).append(nl);
            result.append(indent4).append(")").append(nl);
        }

        result.append(indent2).append("}").append(nl);

        result.append(indent).append("}").append(nl);

        return result.toString();
    }

    /**
     * Returns the user-friendly string representation of this ContentInfo
     * (in struct format) with the specified indent level.
     *
     * @param indent_level the indentation level.
     * @return the user-friendly string representation of this
     *         ContentInfo (in struct format).
     * @see Indent
     */
    public String toFriendlyString(int indent_level)
    {
        String indent = Indent.indent(indent_level);

        StringBuffer result = new StringBuffer();

        result.append(indent).append(CONTENT_TYPE).append(getContentTypeString(contentType)).append(nl);
        result.append(indent).append(CONTENT_ENCODING).append(this.contentEncoding).append(nl);
        result.append(indent).append(CONTENT_PRESENT).append(this.contentPresent).append(nl);
        result.append(indent).append(CONTENT);

        // The friendly form checks the array rather than the flag, so a null content prints
        // NULL_VALUE.
        if (content != null)
        {
            result.append(ArrayUtils.toHex(content, ' '));
        }
        else
        {
            result.append(NULL_VALUE);
        }

        result.append(nl);

        return result.toString();
    }

}
