package com.evvitec.ecc.gf2;

/**
 * The curve y^2 + xy = x^3 + ax^2 + b over the field F.
 */
public class Curve extends com.evvitec.ecc.Curve {
    public Field F;
    public FieldElement a;
    public FieldElement b;

    /**
     * The field and coefficients are stored as given, not copied.
     */
    public Curve(Field F, FieldElement a, FieldElement b) {
        this.F = F;
        this.a = a;
        this.b = b;
    }
}
