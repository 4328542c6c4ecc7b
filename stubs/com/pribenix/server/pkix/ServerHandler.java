/*
 * Stand-in for the CA behind the PKI line protocol, which this project talks to but does not
 * hold (PKIMessageHandler.DEFAULT_HANDLER). It makes its CA key and self-signed certificate at
 * init and answers with the project's own CMP classes: ir/cr/kur/p10cr get a certificate it
 * issues for the requested subject and key, certConf a confirm, rr a revocation response, anything
 * else an error message. With the setting DEFER (seconds) it first answers with a PKIPollResponse
 * and hands the final message on the PKIPollRequest with that reference.
 */
package com.pribenix.server.pkix;

import com.pribenix.asn.AsnInteger;
import com.pribenix.pkcs.pkcs10.CertificationRequest;
import com.pribenix.pkix.CertificateConfirmMessage;
import com.pribenix.pkix.CertificateReplyMessage;
import com.pribenix.pkix.CertificateRequestMessage;
import com.pribenix.pkix.CertificateRequestMessages;
import com.pribenix.pkix.CertificateResponse;
import com.pribenix.pkix.CertificationReplyMessage;
import com.pribenix.pkix.CertificationRequestMessage;
import com.pribenix.pkix.ConfirmMessage;
import com.pribenix.pkix.ErrorMessage;
import com.pribenix.pkix.InitializationReplyMessage;
import com.pribenix.pkix.InitializationRequestMessage;
import com.pribenix.pkix.KeyUpdateReplyMessage;
import com.pribenix.pkix.KeyUpdateRequestMessage;
import com.pribenix.pkix.Message;
import com.pribenix.pkix.PKCS10RequestMessage;
import com.pribenix.pkix.RevocationDetail;
import com.pribenix.pkix.RevocationRequestMessage;
import com.pribenix.pkix.RevocationResponseMessage;
import com.pribenix.pkix.RevocationStatus;
import com.pribenix.pkix.cmp.PKIStatusInfo;
import com.pribenix.pkix.crmf.CertTemplate;
import com.pribenix.pkix.pkix1explicit.Certificate;
import com.pribenix.pkix.pkix1explicit.Extension;
import com.pribenix.pkix.pkix1explicit.Extensions;
import com.pribenix.pkix.pkix1explicit.Name;
import com.pribenix.pkix.pkix1explicit.RDNSequence;
import com.pribenix.pkix.pkix1explicit.SubjectPublicKeyInfo;
import com.pribenix.pkix.pkix1explicit.TBSCertificate;
import com.pribenix.pkix.pkix1explicit.Validity;
import com.pribenix.pkix.pkix1explicit.Version;
import com.pribenix.pkix.pkix1implicit.BasicConstraints;
import com.pribenix.protocols.pkix.PKIClientInfo;
import com.pribenix.protocols.pkix.PKIErrorMessageResponse;
import com.pribenix.protocols.pkix.PKIFinalMessageResponse;
import com.pribenix.protocols.pkix.PKIMessageHandler;
import com.pribenix.protocols.pkix.PKIMessageRequest;
import com.pribenix.protocols.pkix.PKIPollRequest;
import com.pribenix.protocols.pkix.PKIPollResponse;
import com.pribenix.protocols.pkix.PKIRequest;
import com.pribenix.protocols.pkix.PKIResponse;
import com.pribenix.utils.Bits;
import com.pribenix.utils.Parameters;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerHandler implements PKIMessageHandler {

    /** Seconds a client is told to wait; above 0 every message request is answered by polling. */
    public static final String DEFER = "com.pribenix.server.pkix.defer";
    /** The shared secret that password-MAC protected requests are checked with. */
    public static final String SECRET = "com.pribenix.server.pkix.secret";

    private static final String ALG = "SHA256withRSA";

    private KeyPair caKeys;
    private Certificate caCert;
    private int defer;
    private byte[] secret;
    private final AtomicInteger serial = new AtomicInteger(1), pollRef = new AtomicInteger();
    private final Set<BigInteger> issued = ConcurrentHashMap.newKeySet();
    private final Map<Integer, PKIResponse> pending = new ConcurrentHashMap<>();

    public void init(Parameters p) {
        defer = p.getIntProperty(DEFER, 0);
        String s = p.getStringProperty(SECRET, null);
        secret = s == null ? null : s.getBytes();
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            caKeys = kpg.generateKeyPair();
            Name name = new Name(new RDNSequence("CN=Pribenix Stand-in CA"));
            Extensions exts = new Extensions();
            exts.addValue(new Extension("Basic Constraint", true, new BasicConstraints(true)));
            caCert = issue(name, spki(caKeys.getPublic()), exts, name);
        }
        catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** The CA certificate, which signs what this CA issues and answers. */
    public Certificate getCACertificate() { return caCert; }

    public PKIResponse handleMessage(PKIRequest requ, PKIClientInfo clientInfo) {
        if (requ instanceof PKIPollRequest) {
            int ref = ((PKIPollRequest)requ).getReference();
            PKIResponse rsp = pending.remove(ref);
            return rsp != null ? rsp : PKIErrorMessageResponse.invalidPollId(ref);
        }
        PKIResponse rsp = new PKIFinalMessageResponse(answer(((PKIMessageRequest)requ).getMessage()));
        if (defer <= 0) return rsp;
        int ref = pollRef.incrementAndGet();
        pending.put(ref, rsp);
        return new PKIPollResponse(ref, defer);
    }

    public void stop() { pending.clear(); }

    /** The signed reply to a CMP message; an ErrorMessage when the request fails or is not served. */
    private com.pribenix.pkix.cmp.PKIMessage answer(com.pribenix.pkix.cmp.PKIMessage msg) {
        Message reply;
        try {
            Message req = Message.getInstance(msg);
            PublicKey key = null;
            if (req instanceof CertificateRequestMessages && ((CertificateRequestMessages)req).size() > 0)
                key = ((CertificateRequestMessages)req).getRequest(0).getPublicKey();
            else if (req instanceof PKCS10RequestMessage)
                key = ((PKCS10RequestMessage)req).getRequest().getPublicKey();
            if (req.getNumberCertificates() > 0) {
                Certificate c = req.getCertificate(0);
                key = c.verify(caKeys.getPublic()) ? c.getPublicKey() : null;
            }
            if (!protectionValid(req, key))
                reply = new ErrorMessage(new int[] {PKIStatusInfo.FAILURE_BAD_INTEGRITY}, "protection not valid");
            else if (req instanceof CertificateRequestMessages || req instanceof PKCS10RequestMessage)
                reply = certify(req);
            else if (req instanceof CertificateConfirmMessage)
                reply = new ConfirmMessage();
            else if (req instanceof RevocationRequestMessage)
                reply = revoke((RevocationRequestMessage)req);
            else
                reply = new ErrorMessage(new int[] {PKIStatusInfo.FAILURE_BAD_REQUEST}, "message type not served");
            reply.setHeader(req);
        }
        catch (Exception e) {
            reply = new ErrorMessage(e);
        }
        try {
            reply.sign(ALG, null, caKeys.getPrivate());
        }
        catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        return reply.getMessage();
    }

    private boolean protectionValid(Message req, PublicKey key) throws Exception {
        switch (req.getIntegrityType()) {
            case Message.INTEGRITY_MAC: return secret != null && req.integrity(secret);
            case Message.INTEGRITY_SIGNATURE: return key != null && req.integrity(key);
            default: return true;
        }
    }

    private Message certify(Message req) throws Exception {
        CertificateReplyMessage rep = req instanceof InitializationRequestMessage ? new InitializationReplyMessage()
            : req instanceof KeyUpdateRequestMessage ? new KeyUpdateReplyMessage()
            : req instanceof CertificationRequestMessage || req instanceof PKCS10RequestMessage ? new CertificationReplyMessage()
            : null;
        if (rep == null)
            return new ErrorMessage(new int[] {PKIStatusInfo.FAILURE_BAD_REQUEST}, "message type not served");
        if (req instanceof PKCS10RequestMessage) {
            CertificationRequest p10 = ((PKCS10RequestMessage)req).getRequest();
            rep.addCertificateResponse(response(0, p10.verify(p10.getPublicKey()),
                new Name(p10.getSubjectName()), p10.getKeyInfo(), null));
        }
        else {
            CertificateRequestMessages reqs = (CertificateRequestMessages)req;
            for (int i = 0; i < reqs.size(); i++) {
                CertificateRequestMessage r = reqs.getRequest(i);
                CertTemplate t = r.getCertificateTemplate();
                rep.addCertificateResponse(response(r.getCertReqId(), r.verify(),
                    r.getSubjectName(), (SubjectPublicKeyInfo)t.getValue(6), r.getExtensions()));
            }
        }
        rep.addCACertificate(caCert);
        return rep;
    }

    private CertificateResponse response(int id, boolean pop, Name subject, SubjectPublicKeyInfo key, Extensions exts) throws Exception {
        CertificateResponse rsp = new CertificateResponse(id);
        if (!pop || subject == null || key == null) {
            rsp.setStatus(PKIStatusInfo.STATUS_REJECTED);
            rsp.setFailure(new Bits(new int[] {pop ? PKIStatusInfo.FAILURE_BAD_CERT_TEMPLATE : PKIStatusInfo.FAILURE_BAD_POP}));
            return rsp;
        }
        rsp.setStatus(PKIStatusInfo.STATUS_GRANTED);
        Certificate c = issue(subject, key, exts, caCert.getSubjectName());
        issued.add(new BigInteger(c.getSerialNumber()));
        rsp.setCertificate(c);
        return rsp;
    }

    private Certificate issue(Name subject, SubjectPublicKeyInfo key, Extensions exts, Name issuer) throws Exception {
        BigInteger sn = BigInteger.valueOf(serial.getAndIncrement());
        Certificate c = new Certificate(new TBSCertificate(new Version(2), new AsnInteger(sn), null,
            issuer, new Validity(1), subject, key, null, null, exts));
        c.sign(ALG, null, caKeys.getPrivate());
        Certificate d = new Certificate();
        d.decode(c.encode(2), 2);
        return d;
    }

    private Message revoke(RevocationRequestMessage req) {
        RevocationResponseMessage rep = new RevocationResponseMessage();
        for (int i = 0; i < req.size(); i++) {
            RevocationDetail d = req.getRevocation(i);
            byte[] sn = d.getCertificateSerialNumber();
            boolean ours = d.getIssuerName() == null || d.getIssuerName().equals(caCert.getSubjectName());
            if (sn != null && ours && issued.remove(new BigInteger(sn)))
                rep.addStatus(new RevocationStatus(PKIStatusInfo.STATUS_GRANTED, "revoked", null));
            else
                rep.addStatus(new RevocationStatus(PKIStatusInfo.STATUS_REJECTED, "unknown certificate",
                    new Bits(new int[] {PKIStatusInfo.FAILURE_BAD_CERTIFICATE_ID})));
        }
        return rep;
    }

    private static SubjectPublicKeyInfo spki(PublicKey key) throws Exception {
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.decode(key.getEncoded(), 2);
        return spki;
    }
}
