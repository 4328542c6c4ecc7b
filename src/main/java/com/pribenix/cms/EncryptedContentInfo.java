package com.pribenix.cms;

import com.pribenix.asn.AsnIdentifierMap;
import com.pribenix.asn.AsnObjectId;
import com.pribenix.io.InputSSLIO;
import com.pribenix.io.OutputSSLIO;
import com.pribenix.pkcs.pkcs7.ContentEncryptionAlgorithmIdentifier;

import java.security.AlgorithmParameters;

/**
 * The class that represents the CMS Encrypted content. It reuses the code of the
 * PKCS#7 encrypted content info, but looks up content types in the CMS table.
*/
public class EncryptedContentInfo extends com.pribenix.pkcs.pkcs7.EncryptedContentInfo
{
   /** 
    * The name of the table in the identifiers map that holds the content object identifiers.
    */
   public final static String TABLE = "CMSContentInfos";

   /**
    * Creates an EncryptedContentInfo that is prepared to decode bytes.
    */
   public EncryptedContentInfo()
   {
   }

   /**
    * Creates an EncryptedContentInfo that is lazy decoding a message.
    * @param dataPart the raw data stream used for decoding.
    */
   public EncryptedContentInfo(OutputSSLIO dataPart)
   {
      super(dataPart);
   }

   /**  
    * Creates an encrypted content info out of four primitives.
    * @param contType The object identifier represented as an X.690 encoding decided in the ASN.1 definition. This string is the map representation of the
    * object identifier in the table "CMSContentInfos" of AsnIdentifierMap.   
    * @param algName The object identifier represented as an X.690 encoding decided in the ASN.1 definition.  This string is the map representation of the
    *                object identifier of the content encryption algorithm.
    * @param algParams This is an encoded parameter of specific type associated with the content encryption algorithm specified.
    * @param eContent this is the actual bytes of content that will be contained.
    */
   public EncryptedContentInfo(String contType, String algName, AlgorithmParameters algParams, byte[] eContent)
   {
      this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, contType),
           new ContentEncryptionAlgorithmIdentifier(algName, algParams),
           eContent);
   }
   
   /**
    * Creates an encrypted content info with streamed content.
    * @param contType The object identifier represented as an X.690 encoding decided in the ASN.1 definition. This string is the map representation of the
    * object identifier in the table "CMSContentInfos" of AsnIdentifierMap.   
    * @param algName The object identifier represented as an X.690 encoding decided in the ASN.1 definition.  This string is the map representation of the
    *                object identifier of the content encryption algorithm.
    * @param algParams This is an encoded parameter of specific type associated with the content encryption algorithm specified.
    * @param eContent the source of the content that will be contained.
    */
   public EncryptedContentInfo(String contType, String algName, AlgorithmParameters algParams, InputSSLIO eContent)
   {
      this((AsnObjectId)AsnIdentifierMap.getObjectIdentifier(TABLE, contType),
           new ContentEncryptionAlgorithmIdentifier(algName, algParams),
           eContent);
   }
   
   /**  
    * The straight forward constructor.
    * @param type The object identifier of the content type.
    * @param encrAlg this is a sequence representation of the algorithm and parameters.
    * @param eContent this is the actual bytes of content that will be contained.
    */
   public EncryptedContentInfo(AsnObjectId type, ContentEncryptionAlgorithmIdentifier encrAlg, byte[] eContent)
   {
      super(type, encrAlg, eContent);
   }
   
   /**  
    * The straight forward constructor.
    * @param type The object identifier of the content type.
    * @param encrAlg this is a sequence representation of the algorithm and parameters.
    * @param eContent the source of the content that will be contained.
    */
   public EncryptedContentInfo(AsnObjectId type, ContentEncryptionAlgorithmIdentifier encrAlg, InputSSLIO eContent)
   {
      super(type, encrAlg, eContent);
   }

   /**
    * Content types are looked up in the CMS table, not the PKCS#7 one.
    */
   protected String getTableName()
   {
       return TABLE;
   }


}
