/*
 * Represents points of an elliptic curve over a binary field by pairing a PointElement, which
 * holds x and y, with the Curve that supplies the field C.F and the coefficient a. The point at
 * infinity is x = y = 0, so add and addXCoords test for it before using the chord or tangent
 * formula. Scalar multiplication runs a Montgomery ladder over a MontgomeryPointPair built from
 * the base point.
 */
package com.evvitec.ecc.gf2;

import com.evvitec.util.ByteArray;

import java.math.BigInteger;

/**
 * A point on EC.
 *
 */

public class Point extends com.evvitec.ecc.Point {
    public Curve C;
    public PointElement P;

    // constructors

    public Point(byte[] serialization, Curve C)
    {
	P = new PointElement(serialization, C.F);
	this.C = C;
    }

    public Point(FieldElement x, FieldElement y, Curve C)
    {
	P = new PointElement(x, y);
	this.C = C;
    }

    public Point(PointElement P, Curve C)
    {
	this.P = P;
	this.C = C;
    }

    /**
     * Shares P's PointElement object instead of building new coordinates, so the two points refer
     * to the same x and y objects.
     */
    public Point(Point P)
    {
	this.P = P.P;
	C = P.C;
    }

    public Point(String x, String y, Curve C)
    {
	this(new FieldElement(ByteArray.toByteArray(x), C.F),
	     new FieldElement(ByteArray.toByteArray(y), C.F),
	     C);
    }

    public PointElement getPointElement()
    {
	return P;
    }

    // static constructors

    public static Point Infinity(Curve C)
    {
	return new Point(FieldElement.Zero(C.F), FieldElement.Zero(C.F), C);
    }

    // static operations

    static public Point scalarMultiply(PointElement P, BigInteger a, Curve C) 
    {
	return Point.scalarMultiply(new Point(P,C), a);
    }

    static public Point scalarMultiply(Point P, BigInteger a) 
    {
	/* Montgomery scalar multiplication
	 */

	MontgomeryPointPair m = new MontgomeryPointPair(P);

	// Starts one bit below the top bit of a, so the top bit never drives a branch; if a is 0 or 1,
	// the loop body does not run.
	for (int i = a.bitLength() - 2; i >= 0; --i)
	    {
		// A set bit adds the pair into mP1 and doubles mP2, and a clear bit does the mirror image.
		// For a = 5 (binary 101), i = 1 takes the clear-bit branch and i = 0 takes the set-bit
		// branch.
		if (a.testBit(i))
		    {
			m.mP1.add(m.mP2, P);
			m.mP2.doubl();
		    }			
		else
		    {
			m.mP2.add(m.mP1, P);
			m.mP1.doubl();
		    }
	    }
	return m.toPoint();
    }

    // public overrides

    @Override
    public boolean isOnCurve()
    {
	return P.isOnCurve(C);
    }

    static public FieldElement addXCoords(Point P, Point Q) 
    {
	if (P.isInfinity()) 
	    {
		return new FieldElement(Q.getx());
	    }
	if (Q.isInfinity())
	    {
		return new FieldElement(P.getx());
	    }
	// In this curve form -P is (x, x + y), so equal x means Q is P or -P. A differing y, or x = 0
	// where P is its own negative, yields infinity's zero x.
	if (P.getx().equals(Q.getx()))
	    {
		if (P.getx().isZero() ||   // i.e. handling P+(-P)
		    !P.gety().equals(Q.gety()))
		    {
			return FieldElement.Zero(P.C.F);
		    }
		else
		    {
			// (x0 + (y0 / x0))^2 + x0 + (y0 / x0) + a
			FieldElement T1 = FieldElement.inverse(P.getx());
			T1.multiply(P.gety());
			T1.add(P.getx());

			FieldElement T2 = FieldElement.add(P.C.a, T1);
			T1.square();
			T2.add(T1);

			return T2;
		    }
	    }
	else
	    {			    
		FieldElement T1 = FieldElement.add(P.getx(), Q.getx());
		FieldElement T2 = FieldElement.add(P.gety(), Q.gety());
		T2.multiply(FieldElement.inverse(T1)); // T2 is the slope
		T1.add(T2);  // x0 + x1 + slope
		T2.square();
		T1.add(T2);  // slope^2 + slope + x0 + x1
		T1.add(P.C.a);

		return T1;
	    }
    }

    static public Point add(Point P, Point Q) 
    {
	if (P.isInfinity()) return new Point(Q);
	if (Q.isInfinity()) return new Point(P);
	FieldElement x3, y3, l;
	if (!P.getx().equals(Q.getx()))
	    {			    
		// Chord slope (y0 + y1)/(x0 + x1); the denominator is nonzero because the x values differ
		// here.
		l = FieldElement.inverse(FieldElement.add(P.getx(), Q.getx()));
		l = FieldElement.multiply(l, FieldElement.add(P.gety(), Q.gety()));
		x3 = FieldElement.square(l);
		x3.add(l);
		x3.add(P.getx());
		x3.add(Q.getx());
		x3.add(P.C.a);
	    }
	else
	    {			    
		// Equal x with a different y means Q = -P, so the sum is infinity.
		if (!P.gety().equals(Q.gety()))
		    return Infinity(P.C);

		if (P.getx().isZero())
		    return Infinity(P.C);
		
		l = FieldElement.add(P.getx(), 
				     FieldElement.multiply(
					   P.gety(), 
					   FieldElement.inverse(P.getx())));

		x3 = FieldElement.square(l);
		x3.add(l);
		x3.add(P.C.a);
	    }

	// A single y formula serves both branches, y3 = (x_Q + x3)·l + x3 + y_Q; in the doubling
	// branch Q has P's coordinates.
	y3 = FieldElement.add(Q.getx(), x3);
	y3.multiply(l);
	y3.add(x3);
	y3.add(Q.gety());

	return new Point(x3,y3,P.C);
    }
    
    // public overrides
    
    @Override
    public com.evvitec.ecc.Point scalarMultiply(BigInteger a)
    {
	return Point.scalarMultiply(this, a);
    }		

    // getters

    public FieldElement gety()
    {
	return P.y;
    }

    public FieldElement getx()
    {
	return P.x;
    }

    @Override
    public BigInteger xtoBigInteger()
    {
	return P.x.toBigInteger();
    }

    @Override
    public BigInteger addXCoordstoBigInteger(com.evvitec.ecc.Point T)
    {
	return Point.addXCoords(this, (Point)T).toBigInteger();
    }

    @Override
    public com.evvitec.ecc.Curve getCurve()
    {
	return C;
    }

    // tests

    @Override
    public boolean isInfinity()
    {
	return P.isInfinity();
    }

    @Override
    public boolean equals(com.evvitec.ecc.Point Q)
    {
	// Compares coordinates only, not curves; Q must be a gf2 Point, or the cast throws
	// ClassCastException.
	return P.equals(((Point)Q).P);
    }

    // utilities
    @Override
    public String toString()
    {
    	return getx().toString()+","+gety().toString();
    }

    @Override
    public byte[] xToByteArray()
    {
	return P.x.toByteArray();
    }

    @Override
    public byte[] toByteArray()
    {
	return P.toByteArray(C.F);
    }

} // class Point
