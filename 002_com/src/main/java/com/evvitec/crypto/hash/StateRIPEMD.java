/*
 * Runs a RIPEMD compression over 64-byte blocks and keeps a 16-byte chaining value in state as
 * four little-endian words. hash reads the chaining words into H1..H4 and runs two parallel lines
 * of three 16-step rounds over the same message words. It then writes the combined words back into
 * state, so each call advances the digest by one block. pad applies RIPEMD padding from HashPad
 * whatever mode is requested.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

class StateRIPEMD extends HashState {
    /**
     * Initial chaining words, which the constructor writes into state in little-endian order.
     */
    private static int h1 = 0x67452301;
    private static int h2 = 0xEFCDAB89;
    private static int h3 = 0x98BADCFE;
    private static int h4 = 0x10325476;
    /**
     * Chaining words read from state at the start of each hash call and used again in the final
     * combination.
     */
    private int H1;
    private int H2;
    private int H3;
    private int H4;
    protected StateRIPEMD() {
        block_size = 64;
        buffer = new byte[2*block_size];
        state = new byte[16];
        Convert.lendian_int2byte(state, 0, h1);
        Convert.lendian_int2byte(state, 4, h2);
        Convert.lendian_int2byte(state, 8, h3);
        Convert.lendian_int2byte(state, 12, h4);
        hash_size = 16;
        hashtype = HashType.RIPEMD;
    }
    protected void hash(byte [] mes, int offset) {
	int [] w = new int[16];
        int a;
        int b;
        int c;
        int d;
        int aa;
        int bb;
        int cc;
        int dd;
	// Bytes are little-endian, so state[0..3] forms H1 with state[0] as its low byte.
	H1 = Convert.lendian_byte2int(state,0);
	H2 = Convert.lendian_byte2int(state,4); 
        H3 = Convert.lendian_byte2int(state,8);
	H4 = Convert.lendian_byte2int(state,12); 
	// Loads sixteen little-endian words from the block at offset, so the caller must supply at
	// least 64 bytes from there.
	for (int i=0; i<16; i++) {
            w[i] = Convert.lendian_byte2int(mes, 4*i+offset);
	}
	a = H1;
	b = H2;
	c = H3;
	d = H4;

	// Left line, round one: each step adds the select function (bits of c where b is 1, of d where
	// b is 0) and a message word, then rotates left. Registers update in the order a, d, c, b, and
	// each source line finishes one step's rotation before starting the next. Java int addition
	// wraps modulo 2^32, so no masking is needed.
	a += ((b&c)|((~b)&d))+w[0];
	// The rotate uses >>> so the bits shifted in from the top are zeros; with >>, 0x80000001
	// rotated by 11 would give 0xFFFFFC00 instead of 0x00000C00.
	a = (a<<11)|(a>>>(32-11)); d += ((a&b)|((~a)&c))+w[1];
	d = (d<<14)|(d>>>(32-14)); c += ((d&a)|((~d)&b))+w[2];
	c = (c<<15)|(c>>>(32-15)); b += ((c&d)|((~c)&a))+w[3];
	b = (b<<12)|(b>>>(32-12)); a += ((b&c)|((~b)&d))+w[4];
	a = (a<<5)|(a>>>(32-5)); d += ((a&b)|((~a)&c))+w[5];
	d = (d<<8)|(d>>>(32-8)); c += ((d&a)|((~d)&b))+w[6];
	c = (c<<7)|(c>>>(32-7)); b += ((c&d)|((~c)&a))+w[7];
	b = (b<<9)|(b>>>(32-9)); a += ((b&c)|((~b)&d))+w[8];
	a = (a<<11)|(a>>>(32-11)); d += ((a&b)|((~a)&c))+w[9];
	d = (d<<13)|(d>>>(32-13)); c += ((d&a)|((~d)&b))+w[10];
	c = (c<<14)|(c>>>(32-14)); b += ((c&d)|((~c)&a))+w[11];
	b = (b<<15)|(b>>>(32-15)); a += ((b&c)|((~b)&d))+w[12];
	a = (a<<6)|(a>>>(32-6)); d += ((a&b)|((~a)&c))+w[13];
	d = (d<<7)|(d>>>(32-7)); c += ((d&a)|((~d)&b))+w[14];
	c = (c<<9)|(c>>>(32-9)); b += ((c&d)|((~c)&a))+w[15];
	b = (b<<8)|(b>>>(32-8));
	// Round two adds the bitwise majority of three registers plus 0x5A827999 and takes words in
	// the order 7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 14, 2, 11, 8.
	a += ((b&c)|(b&d)|(c&d))+w[7]+0x5A827999;
	a = (a<<7)|(a>>>(32-7)); d += ((a&b)|(a&c)|(b&c))+w[4]+0x5A827999;
	d = (d<<6)|(d>>>(32-6)); c += ((d&a)|(d&b)|(a&b))+w[13]+0x5A827999;
	c = (c<<8)|(c>>>(32-8)); b += ((c&d)|(c&a)|(d&a))+w[1]+0x5A827999;
	b = (b<<13)|(b>>>(32-13)); a += ((b&c)|(b&d)|(c&d))+w[10]+0x5A827999;
	a = (a<<11)|(a>>>(32-11)); d += ((a&b)|(a&c)|(b&c))+w[6]+0x5A827999;
	d = (d<<9)|(d>>>(32-9)); c += ((d&a)|(d&b)|(a&b))+w[15]+0x5A827999;
	c = (c<<7)|(c>>>(32-7)); b += ((c&d)|(c&a)|(d&a))+w[3]+0x5A827999;
	b = (b<<15)|(b>>>(32-15)); a += ((b&c)|(b&d)|(c&d))+w[12]+0x5A827999;
	a = (a<<7)|(a>>>(32-7)); d += ((a&b)|(a&c)|(b&c))+w[0]+0x5A827999;
	d = (d<<12)|(d>>>(32-12)); c += ((d&a)|(d&b)|(a&b))+w[9]+0x5A827999;
	c = (c<<15)|(c>>>(32-15)); b += ((c&d)|(c&a)|(d&a))+w[5]+0x5A827999;
	b = (b<<9)|(b>>>(32-9)); a += ((b&c)|(b&d)|(c&d))+w[14]+0x5A827999;
	a = (a<<7)|(a>>>(32-7)); d += ((a&b)|(a&c)|(b&c))+w[2]+0x5A827999;
	d = (d<<11)|(d>>>(32-11)); c += ((d&a)|(d&b)|(a&b))+w[11]+0x5A827999;
	c = (c<<13)|(c>>>(32-13)); b += ((c&d)|(c&a)|(d&a))+w[8]+0x5A827999;
	b = (b<<12)|(b>>>(32-12));
	// Round three adds the XOR of the three registers plus 0x6ED9EBA1, with word order 3, 10, 2,
	// 4, 9, 15, 8, 1, 14, 7, 0, 6, 13, 11, 5, 12.
	a += (b^c^d)+w[3]+0x6ED9EBA1;
	a = (a<<11)|(a>>>(32-11)); d += (a^b^c)+w[10]+0x6ED9EBA1;
	d = (d<<13)|(d>>>(32-13)); c += (d^a^b)+w[2]+0x6ED9EBA1;
	c = (c<<14)|(c>>>(32-14)); b += (c^d^a)+w[4]+0x6ED9EBA1;
	b = (b<<7)|(b>>>(32-7)); a += (b^c^d)+w[9]+0x6ED9EBA1;
	a = (a<<14)|(a>>>(32-14)); d += (a^b^c)+w[15]+0x6ED9EBA1;
	d = (d<<9)|(d>>>(32-9)); c += (d^a^b)+w[8]+0x6ED9EBA1;
	c = (c<<13)|(c>>>(32-13)); b += (c^d^a)+w[1]+0x6ED9EBA1;
	b = (b<<15)|(b>>>(32-15)); a += (b^c^d)+w[14]+0x6ED9EBA1;
	a = (a<<6)|(a>>>(32-6)); d += (a^b^c)+w[7]+0x6ED9EBA1;
	d = (d<<8)|(d>>>(32-8)); c += (d^a^b)+w[0]+0x6ED9EBA1;
	c = (c<<13)|(c>>>(32-13)); b += (c^d^a)+w[6]+0x6ED9EBA1;
	b = (b<<6)|(b>>>(32-6)); a += (b^c^d)+w[11]+0x6ED9EBA1;
	a = (a<<12)|(a>>>(32-12)); d += (a^b^c)+w[13]+0x6ED9EBA1;
	d = (d<<5)|(d>>>(32-5)); c += (d^a^b)+w[5]+0x6ED9EBA1;
	c = (c<<7)|(c>>>(32-7)); b += (c^d^a)+w[12]+0x6ED9EBA1;
	b = (b<<5)|(b>>>(32-5));
	// parallel line
	aa = H1;
        // The right line restarts from the same chaining words and repeats the same functions,
        // word orders and rotations. Only the added constants differ: 0x50A28BE6 in round one,
        // none in round two and 0x5C4DD124 in round three.
        bb = H2;
        cc = H3;
        dd = H4;

	aa += ((bb&cc)|((~bb)&dd))+w[0]+0x50A28BE6;
	aa = (aa<<11)|(aa>>>(32-11)); dd += ((aa&bb)|((~aa)&cc))+w[1]+0x50A28BE6;
	dd = (dd<<14)|(dd>>>(32-14)); cc += ((dd&aa)|((~dd)&bb))+w[2]+0x50A28BE6;
	cc = (cc<<15)|(cc>>>(32-15)); bb += ((cc&dd)|((~cc)&aa))+w[3]+0x50A28BE6;
	bb = (bb<<12)|(bb>>>(32-12)); aa += ((bb&cc)|((~bb)&dd))+w[4]+0x50A28BE6;
	aa = (aa<<5)|(aa>>>(32-5)); dd += ((aa&bb)|((~aa)&cc))+w[5]+0x50A28BE6;
	dd = (dd<<8)|(dd>>>(32-8)); cc += ((dd&aa)|((~dd)&bb))+w[6]+0x50A28BE6;
	cc = (cc<<7)|(cc>>>(32-7)); bb += ((cc&dd)|((~cc)&aa))+w[7]+0x50A28BE6;
	bb = (bb<<9)|(bb>>>(32-9)); aa += ((bb&cc)|((~bb)&dd))+w[8]+0x50A28BE6;
	aa = (aa<<11)|(aa>>>(32-11)); dd += ((aa&bb)|((~aa)&cc))+w[9]+0x50A28BE6;
	dd = (dd<<13)|(dd>>>(32-13)); cc += ((dd&aa)|((~dd)&bb))+w[10]+0x50A28BE6;
	cc = (cc<<14)|(cc>>>(32-14)); bb += ((cc&dd)|((~cc)&aa))+w[11]+0x50A28BE6;
	bb = (bb<<15)|(bb>>>(32-15)); aa += ((bb&cc)|((~bb)&dd))+w[12]+0x50A28BE6;
	aa = (aa<<6)|(aa>>>(32-6)); dd += ((aa&bb)|((~aa)&cc))+w[13]+0x50A28BE6;
	dd = (dd<<7)|(dd>>>(32-7)); cc += ((dd&aa)|((~dd)&bb))+w[14]+0x50A28BE6;
	cc = (cc<<9)|(cc>>>(32-9)); bb += ((cc&dd)|((~cc)&aa))+w[15]+0x50A28BE6;
	bb = (bb<<8)|(bb>>>(32-8));
	aa += ((bb&cc)|(bb&dd)|(cc&dd))+w[7];
	aa = (aa<<7)|(aa>>>(32-7)); dd += ((aa&bb)|(aa&cc)|(bb&cc))+w[4];
	dd = (dd<<6)|(dd>>>(32-6)); cc += ((dd&aa)|(dd&bb)|(aa&bb))+w[13];
	cc = (cc<<8)|(cc>>>(32-8)); bb += ((cc&dd)|(cc&aa)|(dd&aa))+w[1];
	bb = (bb<<13)|(bb>>>(32-13)); aa += ((bb&cc)|(bb&dd)|(cc&dd))+w[10];
	aa = (aa<<11)|(aa>>>(32-11)); dd += ((aa&bb)|(aa&cc)|(bb&cc))+w[6];
	dd = (dd<<9)|(dd>>>(32-9)); cc += ((dd&aa)|(dd&bb)|(aa&bb))+w[15];
	cc = (cc<<7)|(cc>>>(32-7)); bb += ((cc&dd)|(cc&aa)|(dd&aa))+w[3];
	bb = (bb<<15)|(bb>>>(32-15)); aa += ((bb&cc)|(bb&dd)|(cc&dd))+w[12];
	aa = (aa<<7)|(aa>>>(32-7)); dd += ((aa&bb)|(aa&cc)|(bb&cc))+w[0];
	dd = (dd<<12)|(dd>>>(32-12)); cc += ((dd&aa)|(dd&bb)|(aa&bb))+w[9];
	cc = (cc<<15)|(cc>>>(32-15)); bb += ((cc&dd)|(cc&aa)|(dd&aa))+w[5];
	bb = (bb<<9)|(bb>>>(32-9)); aa += ((bb&cc)|(bb&dd)|(cc&dd))+w[14];
	aa = (aa<<7)|(aa>>>(32-7)); dd += ((aa&bb)|(aa&cc)|(bb&cc))+w[2];
	dd = (dd<<11)|(dd>>>(32-11)); cc += ((dd&aa)|(dd&bb)|(aa&bb))+w[11];
	cc = (cc<<13)|(cc>>>(32-13)); bb += ((cc&dd)|(cc&aa)|(dd&aa))+w[8];
	bb = (bb<<12)|(bb>>>(32-12));
	aa += (bb^cc^dd)+w[3]+0x5C4DD124;
	aa = (aa<<11)|(aa>>>(32-11)); dd += (aa^bb^cc)+w[10]+0x5C4DD124;
	dd = (dd<<13)|(dd>>>(32-13)); cc += (dd^aa^bb)+w[2]+0x5C4DD124;
	cc = (cc<<14)|(cc>>>(32-14)); bb += (cc^dd^aa)+w[4]+0x5C4DD124;
	bb = (bb<<7)|(bb>>>(32-7)); aa += (bb^cc^dd)+w[9]+0x5C4DD124;
	aa = (aa<<14)|(aa>>>(32-14)); dd += (aa^bb^cc)+w[15]+0x5C4DD124;
	dd = (dd<<9)|(dd>>>(32-9)); cc += (dd^aa^bb)+w[8]+0x5C4DD124;
	cc = (cc<<13)|(cc>>>(32-13)); bb += (cc^dd^aa)+w[1]+0x5C4DD124;
	bb = (bb<<15)|(bb>>>(32-15)); aa += (bb^cc^dd)+w[14]+0x5C4DD124;
	aa = (aa<<6)|(aa>>>(32-6)); dd += (aa^bb^cc)+w[7]+0x5C4DD124;
	dd = (dd<<8)|(dd>>>(32-8)); cc += (dd^aa^bb)+w[0]+0x5C4DD124;
	cc = (cc<<13)|(cc>>>(32-13)); bb += (cc^dd^aa)+w[6]+0x5C4DD124;
	bb = (bb<<6)|(bb>>>(32-6)); aa += (bb^cc^dd)+w[11]+0x5C4DD124;
	aa = (aa<<12)|(aa>>>(32-12)); dd += (aa^bb^cc)+w[13]+0x5C4DD124;
	dd = (dd<<5)|(dd>>>(32-5)); cc += (dd^aa^bb)+w[5]+0x5C4DD124;
	cc = (cc<<7)|(cc>>>(32-7)); bb += (cc^dd^aa)+w[12]+0x5C4DD124;
	bb = (bb<<5)|(bb>>>(32-5));
	// combine both lines with the previous chaining value
	aa += d;
	bb += a;
	cc += b;
	dd += c;
        // Written back little-endian, so the next hash call reads these words in the same layout
        // the constructor used.
        Convert.lendian_int2byte(state, 0, dd+H2);
        Convert.lendian_int2byte(state, 4, aa+H3);
        Convert.lendian_int2byte(state, 8, bb+H4);
        Convert.lendian_int2byte(state, 12, cc+H1);
    }
    /**
     * Ignores pmode, always pads with the RIPEMD rule and returns 1.
     */
    protected int pad(HashPadMode pmode) {
        HashPad.RIPEMDPad(this);
        return 1;
    }
}
