/*
 * Bundles an elliptic-curve domain: curve, generator point, order, cofactor and seed, kept as
 * passed with the seed array not copied. Equality and hash use only curve and generator, so specs
 * that differ only in order, cofactor or seed are equal; XOR of the two hashes keeps hashCode
 * consistent with that.
 */
package app.crypto;

import ec.Curve;
import ec.Point2;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class EcDomainSpec implements AlgorithmParameterSpec {

    public Curve curve;
    public Point2 generator;
    public BigInteger order;
    public BigInteger cofactor;
    public byte[] seed;

    public EcDomainSpec(Curve curve, Point2 generator, BigInteger order, BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }

    public Curve getCurve() {
        return curve;
    }

    public Point2 getGenerator() {
        return generator;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EcDomainSpec)) return false;
        EcDomainSpec other = (EcDomainSpec) o;
        return this.getCurve().equals(other.getCurve()) && this.getGenerator().equals(other.getGenerator());
    }

    @Override
    public int hashCode() {
        return getCurve().hashCode() ^ getGenerator().hashCode();
    }
}
