package com.evvitec.PKCS12;

import java.security.Provider;

/**
 * The provider of the PKCS#12 key store: KeyStore.getInstance("PKCS12", new PKCS12Provider()).
 */
public class PKCS12Provider extends Provider {
    public PKCS12Provider() {
        super("EvvitecPKCS12", "1.0", "PKCS#12 key store (SHA-1 PBE and MAC)");
        // Maps the KeyStore type "PKCS12" to this package's key store class, by class name.
        put("KeyStore.PKCS12", PKCS12KeyStore.class.getName());
    }
}
