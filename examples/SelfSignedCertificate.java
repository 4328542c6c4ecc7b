/*
 * Generates a 2048-bit RSA key pair and builds a certificate that uses one name as both subject
 * and issuer. It signs the certificate with the private key, checks the signature with the public
 * key, and prints the result as text and as PEM. Setup runs first, and cleanup sits in finally so
 * it runs even when a step throws.
 */
import com.pribenix.asn.AsnInteger;
import com.pribenix.asn.utils.TextConverterUtils;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.security.SecurityUtils;
import com.pribenix.utils.Encodable;
import com.pribenix.utils.EnvSetup;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Example: sets the toolkit up, makes an RSA key pair, builds, signs and verifies a
 * self-signed X.509 certificate, prints it as text and as PEM, and cleans up.
 */
public class SelfSignedCertificate {

  public static void main(String[] args) throws Exception {
    EnvSetup.setup();
    try {
      KeyPairGenerator kpg = SecurityUtils.getKeyPairGenerator("RSA");
      kpg.initialize(2048);
      KeyPair keys = kpg.generateKeyPair();

      Name name = new Name(new RDNSequence("CN=Example Self-Signed,O=Pribenix"));
      SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
      // The JCA public-key encoding is decoded with scheme 2, the DER scheme that AsnLen uses.
      spki.decode(keys.getPublic().getEncoded(), 2);
      // The current time in milliseconds serves as the serial number.
      BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());
      TBSCertificate tbs = new TBSCertificate(new AsnInteger(serial), null, name, new Validity(1), name, spki);

      Certificate cert = new Certificate(tbs);
      // The certificate must be signed before it is verified or printed.
      cert.sign("SHA256withRSA", null, keys.getPrivate());
      System.out.println("Signature verifies: " + cert.verify(keys.getPublic()));
      System.out.println(cert.toFriendlyString(0));
      System.out.println(TextConverterUtils.encode(new Encodable[] { cert }));
    }
    finally {
      EnvSetup.cleanup();
    }
  }

}
