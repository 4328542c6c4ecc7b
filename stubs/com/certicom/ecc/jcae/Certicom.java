// Stand-in for com.certicom.ecc.jcae.Certicom, the JCA provider of Certicom (not on Maven
// Central). It keeps the name "Certicom" that utils/EnvSetup installs and the code asks for, and
// offers each algorithm asked of it through a Bouncy Castle or JDK implementation class, listed in
// the table below (type.name -> class).
package com.certicom.ecc.jcae;

import java.security.Provider;

public final class Certicom extends Provider {

    private static final String BC = "org.bouncycastle.jcajce.provider.asymmetric.";

    private static final String[][] SERVICES = {
        {"KeyFactory.EC", BC + "ec.KeyFactorySpi$EC"},
        {"KeyPairGenerator.EC", BC + "ec.KeyPairGeneratorSpi$EC"},
        {"AlgorithmParameters.EC", BC + "ec.AlgorithmParametersSpi"},
        {"Signature.SHA1withECDSA", BC + "ec.SignatureSpi$ecDSA"},
        {"Signature.SHA224withECDSA", BC + "ec.SignatureSpi$ecDSA224"},
        {"Signature.SHA256withECDSA", BC + "ec.SignatureSpi$ecDSA256"},
        {"Signature.SHA384withECDSA", BC + "ec.SignatureSpi$ecDSA384"},
        {"Signature.SHA512withECDSA", BC + "ec.SignatureSpi$ecDSA512"},
        // CMS (cms.SignedData, KeyAgreeRecipientInfo, KEKRecipientInfo)
        {"Signature.SHA1withRSA", BC + "rsa.DigestSignatureSpi$SHA1"},
        {"Signature.SHA224withRSA", BC + "rsa.DigestSignatureSpi$SHA224"},
        {"Signature.SHA256withRSA", BC + "rsa.DigestSignatureSpi$SHA256"},
        {"Signature.SHA384withRSA", BC + "rsa.DigestSignatureSpi$SHA384"},
        {"Signature.SHA512withRSA", BC + "rsa.DigestSignatureSpi$SHA512"},
        {"Signature.SHA1withRSANoHash", "com.certicom.ecc.jcae.NoHashSignature$SHA1withRSA"},
        {"Signature.SHA224withRSANoHash", "com.certicom.ecc.jcae.NoHashSignature$SHA224withRSA"},
        {"Signature.SHA256withRSANoHash", "com.certicom.ecc.jcae.NoHashSignature$SHA256withRSA"},
        {"Signature.SHA384withRSANoHash", "com.certicom.ecc.jcae.NoHashSignature$SHA384withRSA"},
        {"Signature.SHA512withRSANoHash", "com.certicom.ecc.jcae.NoHashSignature$SHA512withRSA"},
        {"Signature.SHA1withECDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$ECDSA"},
        {"Signature.SHA224withECDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$ECDSA"},
        {"Signature.SHA256withECDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$ECDSA"},
        {"Signature.SHA384withECDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$ECDSA"},
        {"Signature.SHA512withECDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$ECDSA"},
        {"Signature.SHA1withDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$DSA"},
        {"Signature.SHA256withDSANoHash", "com.certicom.ecc.jcae.NoHashSignature$DSA"},
        {"KeyAgreement.ECDH", "com.certicom.ecc.jcae.ECKeyAgreement$DH"},
        {"KeyAgreement.ECMQV", "com.certicom.ecc.jcae.ECKeyAgreement$MQV"},
        {"KeyAgreement.ESDH", BC + "dh.KeyAgreementSpi"},
        {"Cipher.AESWrap-128", "org.bouncycastle.jcajce.provider.symmetric.AES$Wrap"},
        {"Cipher.AESWrap-192", "org.bouncycastle.jcajce.provider.symmetric.AES$Wrap"},
        {"Cipher.AESWrap-256", "org.bouncycastle.jcajce.provider.symmetric.AES$Wrap"},
        // hmac-sha1 of RFC 4210 D.2, the MAC of password-based MAC parameters (MACAlgorithms)
        {"Mac.HMAC-SHA1", "org.bouncycastle.jcajce.provider.digest.SHA1$HashMac"},
        {"SecretKeyFactory.AES", "org.bouncycastle.jcajce.provider.symmetric.AES$KeyFactory"},
        {"Cipher.AES-128", "org.bouncycastle.jcajce.provider.symmetric.AES$ECB"},
        {"Cipher.AES-192", "org.bouncycastle.jcajce.provider.symmetric.AES$ECB"},
        {"Cipher.AES-256", "org.bouncycastle.jcajce.provider.symmetric.AES$ECB"},
        // content keys of the size the AES-n content cipher names (pkcs7.BaseEnvelopedData)
        {"KeyGenerator.AES-128", "org.bouncycastle.jcajce.provider.symmetric.AES$KeyGen128"},
        {"KeyGenerator.AES-192", "org.bouncycastle.jcajce.provider.symmetric.AES$KeyGen192"},
        {"KeyGenerator.AES-256", "org.bouncycastle.jcajce.provider.symmetric.AES$KeyGen256"},
        // PKCS #12 (pkcs12.PKCS12, PBES2 path)
        {"Cipher.PBES2", "com.certicom.ecc.jcae.PBES2Cipher"},
        {"AlgorithmParameters.PBES2", "com.certicom.ecc.jcae.PBES2Cipher$Parameters"},
        // WML and WTLS (wtls.ECKeyCodec, ToBeSignedCertificate, wml.WapEnvelopedData)
        {"KeyFactory.ECDSA", "com.certicom.ecc.jcae.ECKeyFactory$ECDSA"},
        {"KeyFactory.ECDH", "com.certicom.ecc.jcae.ECKeyFactory$ECDH"},
        {"AlgorithmParameters.ECDSA", "com.certicom.ecc.jcae.ECAlgorithmParameters"},
        {"AlgorithmParameters.ECDH", "com.certicom.ecc.jcae.ECAlgorithmParameters"},
        {"Cipher.RC5", "org.bouncycastle.jcajce.provider.symmetric.RC5$CBC32"},
        // DESede whose parameters (the IV) also come and go in "RAW" form (WapEnvelopedData)
        {"Cipher.DESede", "org.bouncycastle.jcajce.provider.symmetric.DESede$ECB"},
        {"AlgorithmParameters.DESede", "org.bouncycastle.jcajce.provider.symmetric.util.IvAlgorithmParameters"},
    };

    public Certicom() {
        super("Certicom", "1.0", "Certicom stand-in on Bouncy Castle and the JDK");
        for (String[] s : SERVICES)
            put(s[0], s[1]);
    }
}
