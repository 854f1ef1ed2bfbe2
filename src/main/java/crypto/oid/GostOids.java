/*
 * Declares dotted object identifiers from one shared arc as constants; fields of an interface are
 * implicitly public, static and final, so each ObjectIdentifier is built once when the interface
 * initializes.
 */
package crypto.oid;

import oid2.ObjectIdentifier;

public interface GostOids {
    static ObjectIdentifier signAlgorithmOid = new ObjectIdentifier("1.2.643.2.2.9");
    static ObjectIdentifier hashAlgorithmOid = new ObjectIdentifier("1.2.643.2.2.21");
    static ObjectIdentifier keyExchangeOid = new ObjectIdentifier("1.2.643.2.2.20");
    static ObjectIdentifier signatureOid = new ObjectIdentifier("1.2.643.2.2.19");
    static ObjectIdentifier digestOid = new ObjectIdentifier("1.2.643.2.2.4");
    static ObjectIdentifier cipherOid = new ObjectIdentifier("1.2.643.2.2.3");
    /**
     * paramSetOidA sits under arc 30 while B through E sit under arc 32; the kdf, mac and wrap
     * groups use arcs 33, 35 and 36.
     */
    static ObjectIdentifier paramSetOidA = new ObjectIdentifier("1.2.643.2.2.30.1");
    static ObjectIdentifier paramSetOidB = new ObjectIdentifier("1.2.643.2.2.32.2");
    static ObjectIdentifier paramSetOidC = new ObjectIdentifier("1.2.643.2.2.32.3");
    static ObjectIdentifier paramSetOidD = new ObjectIdentifier("1.2.643.2.2.32.4");
    static ObjectIdentifier paramSetOidE = new ObjectIdentifier("1.2.643.2.2.32.5");
    static ObjectIdentifier kdfOidA = new ObjectIdentifier("1.2.643.2.2.33.1");
    static ObjectIdentifier kdfOidB = new ObjectIdentifier("1.2.643.2.2.33.2");
    static ObjectIdentifier kdfOidC = new ObjectIdentifier("1.2.643.2.2.33.3");
    static ObjectIdentifier macOidA = new ObjectIdentifier("1.2.643.2.2.35.1");
    static ObjectIdentifier macOidB = new ObjectIdentifier("1.2.643.2.2.35.2");
    static ObjectIdentifier macOidC = new ObjectIdentifier("1.2.643.2.2.35.3");
    static ObjectIdentifier wrapOidA = new ObjectIdentifier("1.2.643.2.2.36.0");
    static ObjectIdentifier wrapOidB = new ObjectIdentifier("1.2.643.2.2.36.1");
    /**
     * wrapOidC holds the same dotted string as wrapOidA, and wrapOidD the same as wrapOidB.
     */
    static ObjectIdentifier wrapOidC = new ObjectIdentifier("1.2.643.2.2.36.0");
    static ObjectIdentifier wrapOidD = new ObjectIdentifier("1.2.643.2.2.36.1");
}
