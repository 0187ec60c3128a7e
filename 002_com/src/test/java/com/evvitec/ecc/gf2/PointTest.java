/*
 * Compares the package's GF(2^m) field and point arithmetic with BouncyCastle on two named curves.
 * curve converts a BouncyCastle curve into Field, Curve and base Point objects and returns them
 * with the parameters in an untyped array that callers cast by index: field, curve, point,
 * parameters. Random operands come from a seeded generator, so failures repeat.
 */
package com.evvitec.ecc.gf2;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.Random;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.jupiter.api.Test;

/** Compares with BouncyCastle's sect163k1 and sect233r1. */
class PointTest
{
	private static final Random random = new Random(7);

	/** The curve and base point of a BouncyCastle F2m curve, in this package's classes. */
	private static Object[] curve(String name)
	{
		X9ECParameters parameters = CustomNamedCurves.getByName(name);
		ECCurve.AbstractF2m bc = (ECCurve.AbstractF2m) parameters.getCurve();
		int m = bc.getFieldSize();
		// Builds the reduction polynomial as text, for example "x^163+x^7+x^6+x^3+1" for
		// sect163k1; exponent m is written first and so skipped in the loop, and exponent 0 is
		// written as "+1".
		StringBuilder polynomial = new StringBuilder("x^" + m);
		for (int k : ((org.bouncycastle.math.field.PolynomialExtensionField) bc.getField()).getMinimalPolynomial().getExponentsPresent())
			if (k < m)
				polynomial.append(k == 0 ? "+1" : "+x^" + k);
		Field F = new Field(new Polynomial(m + 1, polynomial.toString()));
		Curve C = new Curve(F, element(bc.getA(), F), element(bc.getB(), F));
		ECPoint g = parameters.getG().normalize();
		Point G = new Point(element(g.getAffineXCoord(), F), element(g.getAffineYCoord(), F), C);
		return new Object[] { F, C, G, parameters };
	}

	private static FieldElement element(ECFieldElement e, Field F)
	{
		// Values pass through BigInteger bytes, which may carry a leading zero sign byte.
		return new FieldElement(e.toBigInteger().toByteArray(), F);
	}

	private static byte[] encoded(ECPoint p)
	{
		return p.getEncoded(false);
	}

	@Test
	void fieldArithmeticEqualsTheReference()
	{
		for (String name : new String[] { "sect163k1", "sect233r1" })
		{
			Object[] c = curve(name);
			Field F = (Field) c[0];
			ECCurve bc = ((X9ECParameters) c[3]).getCurve();
			for (int i = 0; i < 10; i++)
			{
				// Numbers of at most degree bits stay below 2^m, so both sides take them as field
				// elements.
				BigInteger x = new BigInteger(F.degree(), random), y = new BigInteger(F.degree(), random);
				FieldElement a = new FieldElement(x.toByteArray(), F), b = new FieldElement(y.toByteArray(), F);
				ECFieldElement ra = bc.fromBigInteger(x), rb = bc.fromBigInteger(y);
				assertEquals(ra.multiply(rb).toBigInteger(), FieldElement.multiply(a, b).toBigInteger(), name);
				assertEquals(ra.square().toBigInteger(), FieldElement.square(a).toBigInteger(), name);
				assertEquals(ra.add(rb).toBigInteger(), FieldElement.add(a, b).toBigInteger(), name);
				assertEquals(ra.invert().toBigInteger(), FieldElement.inverse(a).toBigInteger(), name);
				// The encoding has a fixed width: 21 bytes for m = 163 and 30 bytes for m = 233.
				assertEquals((F.degree() + 7) / 8, a.toByteArray().length);
			}
		}
	}

	@Test
	void pointArithmeticAndEncodingEqualTheReference()
	{
		for (String name : new String[] { "sect163k1", "sect233r1" })
		{
			Object[] c = curve(name);
			Curve C = (Curve) c[1];
			Point G = (Point) c[2];
			X9ECParameters parameters = (X9ECParameters) c[3];
			ECPoint g = parameters.getG();
			assertTrue(G.isOnCurve());

			BigInteger j = new BigInteger(100, random);
			Point Q = (Point) G.scalarMultiply(j);
			ECPoint q = g.multiply(j).normalize();
			// Points are compared in uncompressed form, 0x04 followed by x and y, each at field
			// width.
			assertArrayEquals(encoded(q), Q.toByteArray(), name);
			assertTrue(Q.isOnCurve());

			assertArrayEquals(encoded(g.add(q).normalize()), Point.add(G, Q).toByteArray(), name);
			// Adding G to itself runs the doubling case.
			assertArrayEquals(encoded(g.twice().normalize()), Point.add(G, G).toByteArray(), name);
			assertEquals(g.add(q).normalize().getAffineXCoord().toBigInteger(), G.addXCoordstoBigInteger(Q));
			for (BigInteger k : new BigInteger[] { BigInteger.ONE, BigInteger.TWO, BigInteger.valueOf(12345),
					new BigInteger(C.F.degree(), random), parameters.getN().subtract(BigInteger.ONE) })
			{
				assertArrayEquals(encoded(g.multiply(k).normalize()), G.scalarMultiply(k).toByteArray(), name + " k=" + k);
			}

			Point decoded = new Point(Q.toByteArray(), C);
			assertTrue(decoded.equals(Q));
			// n times G is the point at infinity, encoded as one zero byte, and that byte decodes
			// back to infinity.
			Point infinity = (Point) G.scalarMultiply(parameters.getN());
			assertTrue(infinity.isInfinity());
			assertArrayEquals(new byte[] { 0 }, infinity.toByteArray());
			assertTrue(new Point(new byte[] { 0 }, C).isInfinity());
			// On a binary curve the negative of (x, y) is (x, x + y), so this sum is infinity.
			assertTrue(Point.add(Q, new Point(Q.getx(), FieldElement.add(Q.getx(), Q.gety()), C)).isInfinity());
			// A compressed prefix 2 followed by a single byte is refused.
			assertThrows(IllegalArgumentException.class, () -> new Point(new byte[] { 2, 1 }, C));
		}
	}
}
