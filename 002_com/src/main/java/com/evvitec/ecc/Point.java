package com.evvitec.ecc;

import java.math.BigInteger;

/**
 * A point on an elliptic curve.
 */
public abstract class Point {
    public Point() {
    }

    public abstract boolean isOnCurve();

    public abstract boolean isInfinity();

    public abstract Point scalarMultiply(BigInteger k);

    public abstract BigInteger xtoBigInteger();

    /** @return the x-coordinate of this + T */
    public abstract BigInteger addXCoordstoBigInteger(Point T);

    public abstract Curve getCurve();

    /**
     * This overloads rather than overrides Object.equals, so collections do not use it.
     */
    public abstract boolean equals(Point Q);

    public abstract byte[] xToByteArray();

    /** @return the X9.62 encoding of the point */
    public abstract byte[] toByteArray();
}
