package com.evvitec.ecc.gf2;

/**
 * The field GF(2^m) given by its reduction polynomial of degree m.
 */
public class Field {
    final Polynomial reduction;
    /** The exponents of the reduction polynomial below m. */
    final int[] low;
    private final int m;

    public Field(Polynomial reduction) {
        this.reduction = reduction;
        m = reduction.degree();
        int[] all = reduction.coefficients();
        // Drops the last entry, which low's comment takes to be m.
        low = java.util.Arrays.copyOf(all, all.length - 1);
    }

    public int degree() {
        return m;
    }

    /** @return p reduced modulo the reduction polynomial, as an element of m bits */
    Polynomial reduce(Polynomial p) {
        // Works from the top down, so bits set at or above m by an earlier step are reduced in
        // turn.
        for (int i = p.degree(); i >= m; i--) {
            if (p.get(i)) {
                p.clear(i);
                for (int e : low) {
                    // Uses x^i = x^(i-m) * x^m, with x^m replaced by the sum of x^e over low.
                    int j = i - m + e;
                    if (p.get(j)) p.clear(j); else p.set(j);
                }
            }
        }
        // All bits from m upward are now clear.
        p.truncate(m - 1);
        return p;
    }
}
