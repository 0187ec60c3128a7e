package com.evvitec.ecc.gf2;

/**
 * The two points of the Montgomery ladder (Lopez-Dahab), kept as projective x-coordinates X/Z;
 * their difference stays the base point P.
 */
public class MontgomeryPointPair {

    /** A point by its projective x-coordinate only. */
    public class XPoint {
        FieldElement X;
        FieldElement Z;

        XPoint(FieldElement X, FieldElement Z) {
            this.X = X;
            this.Z = Z;
        }

        /** this = this + other, where other - this is P. */
        public void add(XPoint other, Point P) {
            // Lopez-Dahab addition: Z = (X1 Z2 + X2 Z1)^2 and X = x Z + X1 Z2 X2 Z1, where x is
            // P's affine x.
            FieldElement t1 = FieldElement.multiply(X, other.Z);
            FieldElement t2 = FieldElement.multiply(other.X, Z);
            // Z is replaced by a new element, not changed in place, so other may share elements
            // with this.
            Z = FieldElement.add(t1, t2);
            Z.square();
            X = FieldElement.multiply(P.getx(), Z);
            X.add(FieldElement.multiply(t1, t2));
        }

        /** this = 2 this */
        public void doubl() {
            // Doubling: Z = X^2 Z^2 and X = X^4 + b Z^4.
            FieldElement x2 = FieldElement.square(X);
            FieldElement z2 = FieldElement.square(Z);
            Z = FieldElement.multiply(x2, z2);
            X = FieldElement.square(x2);
            z2.square();
            X.add(FieldElement.multiply(curve.b, z2));
        }
    }

    private final Point P;
    private final Curve curve;
    public XPoint mP1;
    public XPoint mP2;

    /** Starts the ladder at P and 2P. */
    public MontgomeryPointPair(Point P) {
        this.P = P;
        curve = P.C;
        FieldElement one = new FieldElement(new byte[] { 1 }, curve.F);
        // With Z = 1, X is the affine x.
        mP1 = new XPoint(new FieldElement(P.getx()), one);
        // A separate copy of one, so the two points share no element.
        mP2 = new XPoint(new FieldElement(P.getx()), new FieldElement(one));
        mP2.doubl();
    }

    /** @return mP1 in affine coordinates, its y recovered from mP2 and P */
    public Point toPoint() {
        // Z = 0 marks the point at infinity.
        if (mP1.Z.isZero()) {
            return Point.Infinity(curve);
        }
        FieldElement x = P.getx();
        FieldElement y = P.gety();
        // mP2 at infinity means mP1 is -P, which on this curve is (x, x + y).
        if (mP2.Z.isZero()) {
            return new Point(new FieldElement(x), FieldElement.add(x, y), curve);
        }
        FieldElement x1 = FieldElement.multiply(mP1.X, FieldElement.inverse(mP1.Z));
        FieldElement x2 = FieldElement.multiply(mP2.X, FieldElement.inverse(mP2.Z));
        // y1 = (x1 + x)((x1 + x)(x2 + x) + x^2 + y) / x + y
        FieldElement s = FieldElement.add(x1, x);
        FieldElement t = FieldElement.multiply(s, FieldElement.add(x2, x));
        t.add(FieldElement.square(x));
        t.add(y);
        t.multiply(s);
        // Throws ArithmeticException when P's x is zero.
        t.multiply(FieldElement.inverse(x));
        t.add(y);
        return new Point(x1, t, curve);
    }
}
