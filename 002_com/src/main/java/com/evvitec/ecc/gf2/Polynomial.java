package com.evvitec.ecc.gf2;

import com.evvitec.util.BitString;

import java.math.BigInteger;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  Elements of the polynomial ring `GF(2)[x]'.
  */

public class Polynomial {

    /**
     * Bit i is the coefficient of x^i, so addition is XOR and there are no carries.
     */
    private BitString bits; // Each bit represents a coefficient.
    // The i-th bit make up the i-th coefficient.
    // The degree of the polynomial may be smaller than the size of
    // the BitString (but not greater).

    private boolean precomputed_multiplytable = false;
    // Set when Bu holds the multiplication table for the current bits

    private BitString[] Bu;

    public static final int BITS_PER_UNIT = 64;
    
    public Polynomial(int deg){
	bits = new BitString(deg + 1);
    }

    public Polynomial(int deg, byte[] bytes){
	bits = new BitString(deg + 1, bytes);
    }

    public Polynomial(int deg, int low){
	bits = new BitString(deg + 1, low);
    }
    
    public Polynomial(Polynomial f){
        bits = new BitString(f.bits);
    }

    public Polynomial(BitString f){
        bits = f;
    }

    /**
     * The BitString holds deg bits here, not deg+1 as in the other constructors, so exponent deg
     * itself is out of range.
     */
    public Polynomial(int deg, int[] coefs){ 
	// Sets the bit of every exponent listed in coefs.
	// Caller must ensure that each exponent fits in the BitString.

        bits = new BitString(deg);
	for (int i = 0;i < coefs.length;i++)
            bits.set(coefs[i]);
    }

    public int[] coefficients()
    {
	return bits.bits();
    }

    /**
     * Parses terms such as "x^163+x^7+x^6+x^3+1"; "x" alone means exponent 1 and "1" means 0, and
     * terms may come in any order.
     */
    private static int[] stringToCoefs(String string)
    {
	// States for finite automate (DFA):
	// 0:  --- initial state
	// 1:  -x-
	// 2:  -x^-  (After this, a number must follows.)
	// 3: -x^n-

	// End states:
	// 1 OK (a trailing x term)
	// 3 OK (all done)
	// anything else: ERROR
	StringTokenizer tokenizer = new StringTokenizer(string, "+ x^", true);
	int state = 0;
	Vector coefs = new Vector();
	while (tokenizer.hasMoreTokens()) {
	    String token = tokenizer.nextToken();
	    // Spaces are delimiters returned as tokens, so skipping them lets "x ^ 3" and "x^3" parse
	    // alike.
	    if (token.equals(" ")) continue; // spaces may be ignored
	    switch (state) {
	    case 0:
		if (token.equals("1")) {
		    coefs.addElement(new Integer(0));
		    state = 3;
		} else if (token.equalsIgnoreCase("x")) {
		    state++;
		} else throw new IllegalArgumentException("Not a polynomial (expected 'x')");
		break;
	    // After an x, a '+' ends the term as exponent 1; a '^' must be followed by a number.
	    case 1:
		if (token.equals("+")) {
		    coefs.addElement(new Integer(1));
		    state = 0;
		} else if (token.equalsIgnoreCase("^")) {
		    state++;
		} else throw new IllegalArgumentException("Not a polynomial (expected '^')");
		break;
	    case 2:
		Integer exp;
		try {
		    // Negative or oversized exponents pass here; they are only rejected, if at all, when
		    // the bit is set.
		    exp = Integer.valueOf(token);
		} catch (NumberFormatException e) {
		    throw new IllegalArgumentException("Not a polynomial (expected number)");
		}
		coefs.addElement(exp);
		state++;
		break;
	    case 3:
		if (token.equalsIgnoreCase("+")) {
		    state = 0;
		} else throw new IllegalArgumentException("Not a polynomial  (expected '+')");
		break;
	    }
	}
	// Input ending in a bare x has not yet recorded its exponent 1.
	if (state==1) { // Add the exponent of a trailing x term
		    coefs.addElement(new Integer(1));
		    state = 3;
	}
	if (state != 3) 
	    throw new IllegalArgumentException("Not a polynomial (did not end in number)");
	int[] res = new int[coefs.size()];
        for (int i=0;i<coefs.size();i++)
	    res[i] = ((Integer)coefs.elementAt(i)).intValue();
	return res;
    }

    public Polynomial(int deg,String string){
	this(deg, stringToCoefs(string));
    }


    public boolean equals(Polynomial f) 
    {
	return bits.equals(f.bits);
    }

    public boolean isZero()
    {
	return bits.isZero();
    }

    public boolean isZeroOrOne()
    {
	return bits.isZeroOrOne();
    }

    public void assign(Polynomial f) 
    {
	// Can only be called when deg(f) <= maxdegree()

	bits.assign(f.bits);
        invalidate();
    }

    public int maxDegree()
    {
	return bits.bitLength() - 1;
    }

    public int degree()
    {
	return bits.topBit();
    }

    public void set(int n) 
    {
	// Can only be called when n <= maxdegree()
        bits.set(n);
        invalidate();
    }

    public void clear(int n) 
    {
	// Can only be called when n <= maxdegree()
	bits.clear(n);
        invalidate();
    }

    public void clearTopBits(int n)
	// Clear bits from maxDegree and down to n+1
    {
	// clearTopBits receives a count: maxDegree()-n bits are cleared from the top, leaving degrees
	// 0..n.
	bits.clearTopBits(maxDegree() - n);
        invalidate();
    }


    public boolean get(int n) 
    {
	// Can only be called when n <= maxdegree()
	return bits.get(n);
    }

    public void add(Polynomial p)
    {
        bits.xor(p.bits);
        invalidate();
    }

    public static Polynomial add(Polynomial a, Polynomial b)
    {
        // Copies a first, so the result has a's size; b must be no longer, or its extra bits are
        // not kept.
        Polynomial res=new Polynomial(a);
        res.bits.xor(b.bits);
        // No invalidate() call is needed: the copy constructor leaves the new table flag false.
        return res;
    }
    
    public void add(Polynomial p, int word) 
    {
	bits.xor(p.bits, word);
        invalidate();
    }

    public void shl(int n)
    {
        bits.shl(n);
        invalidate();
    }

    public void shr(int n)
    {
        bits.shr(n);
        invalidate();
    }

    /**
     * Clears first, then shrinks the storage to n+1 bits.
     */
    public void truncate(int n)
    // Keeps the coefficients of degree 0 to n.
    {
	clearTopBits(n);
	bits.truncate(n + 1);
    }

    private synchronized boolean isPrecomputed()
    {
        return precomputed_multiplytable;
    }

    private synchronized void invalidate()
    {
        precomputed_multiplytable = false;
    }
    
    /**
     * Entry k is this times the nibble k, built as XORs of x*this, x^2*this and x^3*this; for
     * example Bu[11] = (1+x+x^3)*this.
     */
    private synchronized void precompute_multiplytable()
    {
	// Builds the table of all 16 multiples of this polynomial by
	// the polynomials of degree below 4, used for multiplying
	// four bits at a time.  The table stays valid until the
	// polynomial is changed (see invalidate()).

	if (precomputed_multiplytable) return;

	Bu = new BitString[1<<4];
	Bu[0] = new BitString(maxDegree()+1);
	Bu[1] = new BitString(bits);
	// Three extra bits give room for shifts up to x^3 without losing top coefficients.
	BitString bs = new BitString(bits,bits.bitLength()+3);
	bs.shl(1);
	Bu[2] = new BitString(bs);
	Bu[3] = BitString.xor(Bu[1], Bu[2]);
	bs.shl(1);
	Bu[4] = new BitString(bs);
	Bu[5] = BitString.xor(Bu[1], Bu[4]);	
	Bu[6] = BitString.xor(Bu[2], Bu[4]);
	Bu[7] = BitString.xor(Bu[3], Bu[4]);
	bs.shl(1);
	Bu[8] = new BitString(bs);
	Bu[9] = BitString.xor(Bu[1], Bu[8]);
	Bu[10] = BitString.xor(Bu[2], Bu[8]);
	Bu[11] = BitString.xor(Bu[3], Bu[8]);
	Bu[12] = BitString.xor(Bu[4], Bu[8]);
	Bu[13] = BitString.xor(Bu[5], Bu[8]);
	Bu[14] = BitString.xor(Bu[6], Bu[8]);
	Bu[15] = BitString.xor(Bu[7], Bu[8]);

	precomputed_multiplytable = true;
    }

    private Polynomial domultiply(Polynomial a)
    { 
        //Return product of this and a, using the table of this.
        
        precompute_multiplytable();
        BitString c = bits.domultiply(a.bits, Bu);
        return new Polynomial(c);
    }

    /**
     * The table is built on a when neither has one, so repeated multiplications by the same second
     * operand only reuse it once it is cached.
     */
    public static Polynomial multiply(Polynomial a, Polynomial b)
    { 
        //Return product of a and b, reusing b's table if it already has one.

        if (b.isPrecomputed()) {
            return b.domultiply(a);
        } else {
            return a.domultiply(b);
        }
    }

    public static Polynomial shl(Polynomial a, int n)
    {
        Polynomial res = new Polynomial(a);
        res.shl(n);
        return res;
    }

    public Polynomial multiply(Polynomial a)
    {
	return multiply(this,a);
    }

    public static Polynomial square(Polynomial a)
    {
	// Squaring in GF(2)[x] spreads the bits out (bit i goes to bit 2i) with no cross terms, so no
	// table is needed.
	return new Polynomial(BitString.square(a.bits));
    }

    public Polynomial square()
    {
	return square(this);
    }

    @Override
    public String toString()
    {
	return bits.toString();
    }

    public String toString_pol() 
    {
	String res = new String(); 
	boolean first = true;

	for (int i = maxDegree(); i >= 0; i--)
	    {
		if (bits.get(i))
		    {
			if (!first)
			    res += "+";
			else
			    first = false;
			if (i > 1)
			    res += "x^" + i;
			else if (i == 1)
			    res += "x";
			else
			    res += "1";
		    }
	    }

	// The empty sum prints as "0".
	if (first) res = "0";

	return res;
    }

    public static Polynomial RandomPolynomial(int degree, Random rnd)
	// Return a random polynomial of at most the specified degree.
    {
        return new Polynomial(BitString.RandomBitString(degree+1, rnd));
    }

    public BigInteger toBigInteger()
    {
        return bits.toBigInteger();
    }

    public byte[] toByteArray()
    {
        return bits.toByteArray();
    }

}
