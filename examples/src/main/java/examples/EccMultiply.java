package examples;

import java.math.BigInteger;
import java.util.HexFormat;

import com.evvitec.ecc.gf2.Curve;
import com.evvitec.ecc.gf2.Field;
import com.evvitec.ecc.gf2.FieldElement;
import com.evvitec.ecc.gf2.Point;
import com.evvitec.ecc.gf2.Polynomial;

/**
 * Example of the GF(2^m) elliptic-curve classes: multiplies the base point of the curve sect163k1
 * (y^2 + xy = x^3 + x^2 + 1 over GF(2^163)) by the number given on the command line and prints
 * the X9.62 encoding of the result.
 * Arguments: k (decimal)
 */
public class EccMultiply
{
	public static void main(String[] args)
	{
		HexFormat hex = HexFormat.of();
		// The reduction polynomial has degree 163, matching GF(2^163) in the class comment.
		Field F = new Field(new Polynomial(164, "x^163+x^7+x^6+x^3+1"));
		FieldElement one = new FieldElement(new byte[] { 1 }, F);
		// Both curve coefficients are 1, as in y^2 + xy = x^3 + x^2 + 1.
		Curve C = new Curve(F, one, one);
		Point G = new Point(new FieldElement(hex.parseHex("02fe13c0537bbc11acaa07d793de4e6d5e5c94eee8"), F),
				new FieldElement(hex.parseHex("0289070fb05d38ff58321f2e800536d538ccdaa3d9"), F), C);

		// k must be decimal; new BigInteger throws NumberFormatException on anything else.
		Point Q = (Point) G.scalarMultiply(new BigInteger(args[0]));
		System.out.println("k*G on curve: " + Q.isOnCurve());
		System.out.println("k*G: " + hex.formatHex(Q.toByteArray()));
	}
}
