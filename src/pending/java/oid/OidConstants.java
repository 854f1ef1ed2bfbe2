package oid;

import asn1.Asn1Oid;

/**
 * Basic OID.
 */
public interface OidConstants {

  /**
   * Base arc 1.3.6.1.5.5.8.1
   */
  Asn1Oid baseOid = new Asn1Oid("1.3.6.1.5.5.8.1");
  
  /**
   * 1.3.6.1.5.5.8.1.1
   */
  Asn1Oid firstArc = new Asn1Oid(baseOid + ".1");
  
  /**
   * 1.3.6.1.5.5.8.1.2
   */
  Asn1Oid secondArc = new Asn1Oid(baseOid + ".2");
  
  /**
   * 1.3.6.1.5.5.8.1.3
   */
  Asn1Oid thirdArc = new Asn1Oid(baseOid + ".3");
  
  /**
   * 1.3.6.1.5.5.8.1.4
   */
  Asn1Oid fourthArc = new Asn1Oid(baseOid + ".4");
  
}
