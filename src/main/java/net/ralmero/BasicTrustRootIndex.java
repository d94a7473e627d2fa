/*
 * Indexes CA certificates by subject name so that a certificate's issuer can be looked up. The
 * constructor groups the given certificates into insertion-ordered sets keyed by subject.
 * findByIssuerAndSignature takes the set stored under a certificate's issuer name and returns the
 * first member whose public key verifies that certificate's signature. Equality and hash code
 * follow the map.
 */
package net.ralmero;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class BasicTrustRootIndex implements TrustRootIndex {
    /**
     * Keys keep insertion order, and each set holds a certificate only once even if it was passed
     * twice.
     */
    public final LinkedHashMap<X500Principal, Set<X509Certificate>> issuersBySubject;

    public BasicTrustRootIndex(X509Certificate... caCerts) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : caCerts) {
            X500Principal subject = x509Certificate.getSubjectX500Principal();
            Set set = (Set) linkedHashMap.get(subject);
            if (set == null) {
                set = new LinkedHashSet();
                linkedHashMap.put(subject, set);
            }
            set.add(x509Certificate);
        }
        this.issuersBySubject = linkedHashMap;
    }

    @Override // okhttp3.internal.tls.TrustRootIndex
    public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Object next;
        X500Principal issuerX500Principal = cert.getIssuerX500Principal();
        Set<X509Certificate> set = this.issuersBySubject.get(issuerX500Principal);
        // No CA has a subject equal to this issuer name, so the index has no candidate issuer.
        if (set == null) {
            return null;
        }
        Iterator<X509Certificate> it = set.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            next = it.next();
            X509Certificate x509Certificate = (X509Certificate) next;
            // verify throws when the key does not match the signature, and that candidate is
            // skipped; null means none of the same-named CAs signed the certificate.
            try {
                cert.verify(x509Certificate.getPublicKey());
                return (X509Certificate) next;
            } catch (Exception unused) {
                continue;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof BasicTrustRootIndex) && Objects.equals(((BasicTrustRootIndex) obj).issuersBySubject, this.issuersBySubject));
    }

    @Override
    public final int hashCode() {
        return this.issuersBySubject.hashCode();
    }
}
