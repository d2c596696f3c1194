/*
 * Wraps an X.509 certificate as a string-keyed map that starts with one entry: the issuer's
 * distinguished name under a fixed key. The certificate itself stays available in cert.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

final class CertificateIssuerMap extends HashMap<String, Object> {
    final X509Certificate cert;
    private static final String issuerKey = decode("");

    CertificateIssuerMap(X509Certificate cert) {
        super();
        this.cert = cert;
        // A null certificate fails here with NullPointerException, after cert is assigned but
        // before any entry is added.
        put(issuerKey, cert.getIssuerX500Principal().getName());
    }

    // Undoes the XOR encoding of the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by index mod 5, so the same character maps
            // differently at different positions.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }
}
