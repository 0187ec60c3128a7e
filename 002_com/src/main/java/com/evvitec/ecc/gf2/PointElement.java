/*
 * Holds the affine x and y of a binary-curve point and converts them to and from the uncompressed
 * form: a leading 0x04, then x and y at (degree + 7) / 8 bytes each. Infinity is the pair (0, 0)
 * and is encoded as one 0x00 byte.
 */
package com.evvitec.ecc.gf2;

class PointElement{
    public FieldElement x, y;

    
    // constructors

    public PointElement(FieldElement x, FieldElement y)
    {
	this.x = x;
	this.y = y;
    }

    public PointElement(PointElement P)
    {
	this.x = new FieldElement(P.x);
	this.y = new FieldElement(P.y);
    }

    public PointElement(byte[] serialization, Field F)
    {
	// Coordinate width in bytes, rounded up. A degree-163 field gives len = 21, so a 1-byte input
	// is infinity, a 43-byte input is uncompressed, and the 22-byte compressed length is rejected.
	int len = (F.degree() + 7) / 8;
	if (serialization.length == 1)
	    {
		// the point at infinity is serialized as a single 0x0 byte
		if (serialization[0] != 0x0)
		    throw new IllegalArgumentException("Bad serialization");
		x = FieldElement.Zero(F);
		y = FieldElement.Zero(F);
	    }
	else if (serialization.length == len + 1)
	    {
		throw new IllegalArgumentException("Point compression not supported");
	    }
	else
	    {
		// else decode serialization
		if (serialization.length != 2 * len + 1)
		    throw new IllegalArgumentException("Bad serialization");

		if (serialization[0] != 0x4)
		    throw new IllegalArgumentException("Bad serialization");
 
		byte[] X = new byte[len];
		System.arraycopy(serialization, 1, X, 0, len);
		x = new FieldElement(X, F);

		byte[] Y = new byte[len];
		System.arraycopy(serialization, 1 + len, Y, 0, len);
		y = new FieldElement(Y, F);	    
	    }
     }

    /**
     * The uncompressed X9.62 encoding; infinity is the single zero byte.
     */
    public byte[] toByteArray(Field f)
    {
        if (isInfinity())
            return new byte[] { 0x0 };
        int len = 2 * ((f.degree() + 7) / 8) + 1;
	byte[] bytes = new byte[len];
	bytes[0] = 0x4;
	byte[] xs = x.toByteArray();
	for (int i = 0; i < xs.length; ++i)
	    bytes[i + 1] = xs[i];

	byte[] ys = y.toByteArray();
	for (int i = 0; i < ys.length; ++i)
	    bytes[i + 1 + xs.length] = ys[i];

	return bytes;
    }

    // tests

    public boolean isInfinity()
    {
	// Both coordinates zero counts as infinity, so a 0x04 encoding of (0, 0) also decodes to
	// infinity.
	return x.isZero() && y.isZero();
    }

    public boolean equals(PointElement P)
    {
	return x.equals(P.x) && y.equals(P.y);
    }

    public static PointElement Infinity(Field F)
    {
	return new PointElement(FieldElement.Zero(F), FieldElement.Zero(F));
    }

    public boolean isOnCurve(Curve C)
    {
        // Tests y^2 + xy = x^3 + a·x^2 + b in the field, computing x^2 once for both right-hand
        // terms.
        FieldElement left = FieldElement.add(FieldElement.square(y),
                                             FieldElement.multiply(x, y));
        FieldElement x2 = FieldElement.square(x);
        FieldElement right = FieldElement.multiply(x, x2);
        right.add(FieldElement.multiply(C.a, x2));
        right.add(C.b);
	return left.equals(right);
    }

    @Override
    public String toString()
    {
	return x.toString() + ',' + y.toString();
    }

} // class PointElement
