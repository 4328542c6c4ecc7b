// Stand-in for the OCSP responder this project talks to (RFC 6960 over HTTP POST): a loopback
// HTTP endpoint (JDK com.sun.net.httpserver) that decodes the posted OCSPRequest, answers with
// the project's own OCSPResponder.createResponse, signed by the given responder certificate and
// key, from a serial -> status map, and replies with the DER as application/ocsp-response.
// Usage: OCSPServer <port> <responder cert, DER> <responder key, PKCS#8 DER> <status.properties>
// where the properties map decimal serials to good or revoked; other serials are unknown.
package com.pribenix.server.ocsp;

import com.pribenix.asn.AsnAlgorithmMap;
import com.pribenix.pkix.ocsp.CertStatus;
import com.pribenix.pkix.ocsp.Certificates;
import com.pribenix.pkix.ocsp.OCSPRequest;
import com.pribenix.pkix.ocsp.OCSPResponder;
import com.pribenix.pkix.ocsp.OCSPResponse;
import com.pribenix.pkix.ocsp.OCSPResponseStatus;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.utils.EnvSetup;
import com.pribenix.utils.StreamUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class OCSPServer {

	/** Serves on 127.0.0.1:port (0 picks a free port); status maps serials to CertStatus tags. */
	public static HttpServer start(int port, final Certificate cert, PrivateKey key, Map status) throws Exception {
		final Map tags = new HashMap(status) {
			public Object get(Object serial) {
				return containsKey(serial) ? super.get(serial) : CertStatus.tagUnknown;
			}
		};
		String sigAlg = AsnAlgorithmMap.getName("PrivateKeyAlgorithms", "SignatureAlgorithms", key.getAlgorithm());
		final OCSPResponder responder = new OCSPResponder(new Certificates(new Certificate[] { cert }), key, tags,
			new Certificates(new Certificate[] { cert }), sigAlg);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			OCSPResponse rsp = new OCSPResponse();
			OCSPRequest req = new OCSPRequest();
			try {
				req.decode(StreamUtils.readAll(ex.getRequestBody()), 1);
				try {
					synchronized (responder) { rsp = responder.createResponse(req, cert, cert.getSubjectName()); }
				} catch (Exception e) {
					rsp.setValue(0, new OCSPResponseStatus(OCSPResponseStatus.INTERNAL_ERROR));
				}
			} catch (Exception e) {
				rsp.setValue(0, new OCSPResponseStatus(OCSPResponseStatus.ILLEGAL_CONFIRM));
			}
			byte[] der = rsp.encode(2);
			ex.getResponseHeaders().set("Content-Type", "application/ocsp-response");
			ex.sendResponseHeaders(200, der.length);
			ex.getResponseBody().write(der);
			ex.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		EnvSetup.setup();
		Certificate cert = new Certificate();
		cert.decode(Files.readAllBytes(Paths.get(args[1])), 1);
		PrivateKey key = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
			.generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(args[2]))));
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(args[3])) { p.load(in); }
		Map status = new HashMap();
		for (String s : p.stringPropertyNames())
			status.put(new BigInteger(s.trim()), p.getProperty(s).trim().equalsIgnoreCase("revoked")
				? CertStatus.tagRevokedInfo : CertStatus.tagGood);
		HttpServer server = start(Integer.parseInt(args[0]), cert, key, status);
		System.out.println("OCSP responder on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
