// Stand-in for com.certicom.ecc.jcae.X942PublicKey, the X9.42 Diffie-Hellman public key type of
// Certicom's provider (not on Maven Central): a DH public key whose domain parameters include the
// subgroup order q.
package com.certicom.ecc.jcae;

import com.certicom.ecc.spec.X942ParameterSpec;

import javax.crypto.interfaces.DHPublicKey;

public interface X942PublicKey extends DHPublicKey {

    X942ParameterSpec getX942Params();
}
