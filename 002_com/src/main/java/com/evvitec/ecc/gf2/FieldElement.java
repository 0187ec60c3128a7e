package com.evvitec.ecc.gf2;

import java.math.BigInteger;

/**
 * An element of GF(2^m): a polynomial of degree below m. The static operations return new
 * elements; the others change this one.
 */
public class FieldElement {
    private Polynomial p;
    private final Field F;

    /** The bytes are a big-endian number below 2^m. */
    public FieldElement(byte[] bigEndian, Field F) {
        this.F = F;
        // Reduction keeps inputs wider than m bits valid.
        p = F.reduce(new Polynomial(8 * bigEndian.length, bigEndian));
    }

    public FieldElement(FieldElement e) {
        F = e.F;
        p = new Polynomial(e.p);
    }

    private FieldElement(Polynomial p, Field F) {
        this.F = F;
        this.p = F.reduce(p);
    }

    public static FieldElement Zero(Field F) {
        return new FieldElement(new Polynomial(F.degree() - 1), F);
    }

    public static FieldElement add(FieldElement a, FieldElement b) {
        // Works on a copy so that a stays unchanged.
        FieldElement res = new FieldElement(a);
        res.add(b);
        return res;
    }

    public static FieldElement multiply(FieldElement a, FieldElement b) {
        return new FieldElement(Polynomial.multiply(a.p, b.p), a.F);
    }

    public static FieldElement square(FieldElement a) {
        return new FieldElement(Polynomial.square(a.p), a.F);
    }

    /** @return a^(2^m - 2), the inverse of a non-zero a */
    public static FieldElement inverse(FieldElement a) {
        if (a.isZero()) {
            throw new ArithmeticException("Zero has no inverse");
        }
        FieldElement t = new FieldElement(a);
        FieldElement res = null;
        // Squaring m-1 times multiplies a^2, a^4 .. a^(2^(m-1)), whose exponents sum to 2^m - 2.
        // For m = 3 that is a^2 * a^4 = a^6.
        for (int i = 1; i < a.F.degree(); i++) {
            t.square();
            res = res == null ? new FieldElement(t) : multiply(res, t);
        }
        return res;
    }

    public void add(FieldElement x) {
        // Addition is XOR of coefficients; the degree stays below m, so no reduction is needed.
        p.add(x.p);
    }

    public void multiply(FieldElement x) {
        p = F.reduce(Polynomial.multiply(p, x.p));
    }

    public void square() {
        p = F.reduce(Polynomial.square(p));
    }

    /**
     * This overloads Object.equals rather than overriding it.
     */
    public boolean equals(FieldElement e) {
        return p.equals(e.p);
    }

    public boolean isZero() {
        return p.isZero();
    }

    public BigInteger toBigInteger() {
        return p.toBigInteger();
    }

    @Override
    public String toString() {
        return p.toString();
    }

    /** @return the big-endian bytes, exactly (m + 7) / 8 of them */
    public byte[] toByteArray() {
        return p.toByteArray();
    }
}
