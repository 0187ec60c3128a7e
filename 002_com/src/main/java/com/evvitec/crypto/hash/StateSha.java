/*
 * Implements the SHA-1 compression step for the block-hashing framework in HashState. The
 * constructor fixes a 64-byte block, a buffer of two blocks and a 20-byte big-endian state that
 * starts at the five SHA-1 initial words. Each call to hash decodes the state into H0..H4, expands
 * the 16 words of one 64-byte block to 80, runs 80 unrolled rounds and adds the result back into
 * the same state bytes. Final padding is handed to HashPad.SHAPad through pad.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

class StateSha extends HashState {
	
	/*
	 * SHA-1 initial sequence.
	 */
	private static int h0 = 0x67452301;
	
	private static int h1 = 0xefcdab89;

	private static int h2 = 0x98badcfe;

	private static int h3 = 0x10325476;

	private static int h4 = 0xc3d2e1f0;

	/**
	 * H0..H4 are scratch copies of the five state words. hash loads them from state at its start
	 * and needs them again at its end for the feed-forward addition. Their values do not matter
	 * between calls, because each call reloads them.
	 */
	private int H0;
	
	private int H1;
	
	private int H2;

	private int H3;

	private int H4;
		
	/**
	 * Initializes the buffer and sets the state to the SHA-1 initial values.
	 */
	protected StateSha() {
		block_size = 64; 
		// The buffer has room for two 64-byte blocks. SHA padding of a tail longer than 55 bytes
		// fills two blocks.
		buffer = new byte[2*block_size];
		// Twenty bytes hold five 32-bit words in big-endian order. hash reads and writes exactly
		// this layout, so the two must stay in step.
		state = new byte[20];
		//set the state of the algorithm to the initial value
		Convert.bendian_int2byte(state, 0, h0);
		Convert.bendian_int2byte(state, 4, h1);
		Convert.bendian_int2byte(state, 8, h2);
		Convert.bendian_int2byte(state, 12, h3);
		Convert.bendian_int2byte(state, 16, h4);
		// hash_size equals the state length, so the digest is the full five-word state.
		hash_size = 20;		
		hashtype = HashType.SHA;		
	}

	/**
	 * Compresses one 64-byte block of mes, starting at offset, into the state.
	 */
	@Override
	protected void hash(byte[] mes, int offset) {	
		// w is the 80-word message schedule. It is allocated fresh on each call, so no block's
		// words leak into the next.
		int[] w = new int[80];
		
		// The state lives only as bytes. Each block therefore decodes the words here and
		// re-encodes them at the end.
		H0 = Convert.bendian_byte2int(state,0);
		H1 = Convert.bendian_byte2int(state,4);
		H2 = Convert.bendian_byte2int(state,8);
		H3 = Convert.bendian_byte2int(state,12);
		H4 = Convert.bendian_byte2int(state,16);

		int i = 0;
		// The first 16 schedule words are the block's bytes offset..offset+63 read big-endian, so
		// mes must hold 64 bytes from offset.
		for(; i < 16; i++) {
			w[i] = Convert.bendian_byte2int(mes,4*i+offset);
		}

		for(; i<80; i++) {
			// Each later word XORs the words 3, 8, 14 and 16 places back and is then rotated left
			// by 1. The rotation uses >>> so the sign bit wraps round instead of spreading ones.
			// For example, 0x80000000 becomes 0x00000001.
			w[i] = w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16];
					//rotate left by 1
			w[i] = (w[i]<<1) | (w[i]>>>31);
		}

		// a..e are working copies. The originals in H0..H4 are kept for the addition after round
		// 79.
		int a = H0;
		int b = H1;
		int c = H2;
		int d = H3;
		int e = H4;
		int tmp;
				
		//80 rounds in four groups of 20:
		//K0 := 0x5A827999, using F= (B & C) | (~B & D) (Ch)
		//K1 := 0x6ED9EBA1, using F= (B ^ C ^ D) (Parity)
		//K2 := 0x8F1BBCDC, using F= (B & C) | (B & D) | (C & D) (Maj)
		//K3 := 0xCA62C1D6, using F= (B ^ C ^ D) (Parity)
		//the variables rotate roles instead of being moved each round

		//0x5A827999
		tmp = (a << 5) | (a >>> 27);
		// The constant carries an L suffix, so the sum is computed as a long. Casting to int keeps
		// the low 32 bits, which is the same as adding modulo 2^32. d ^ (b & (c ^ d)) picks c
		// where b is 1 and d where b is 0, which equals (b & c) | (~b & d) with one fewer
		// operation.
		e = (int) (e + tmp + (d ^ (b & (c ^ d))) + 0x5A827999L + w[0]);
		// Rotating left by 30 equals rotating right by 2. For example, 0x00000001 becomes
		// 0x40000000.
		b = (b << 30) | (b >>> 2);
		// tmp is the newest value rotated left by 5. For example, 0x80000001 becomes 0x00000030,
		// because bit 31 wraps to bit 4 and bit 0 moves to bit 5.
		tmp = (e << 5) | (e >>> 27);
		// Each round writes its result into the variable that held the oldest value, so the target
		// cycles e, d, c, b, a. The pattern repeats every five rounds. Because 80 is a multiple of
		// five, a..e end in the positions that match H0..H4.
		d = (int) (d + tmp + (c ^ (a & (b ^ c))) + 0x5A827999L + w[1]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (b ^ (e & (a ^ b))) + 0x5A827999L + w[2]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (a ^ (d & (e ^ a))) + 0x5A827999L + w[3]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (e ^ (c & (d ^ e))) + 0x5A827999L + w[4]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (d ^ (b & (c ^ d))) + 0x5A827999L + w[5]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (c ^ (a & (b ^ c))) + 0x5A827999L + w[6]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (b ^ (e & (a ^ b))) + 0x5A827999L + w[7]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (a ^ (d & (e ^ a))) + 0x5A827999L + w[8]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (e ^ (c & (d ^ e))) + 0x5A827999L + w[9]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (d ^ (b & (c ^ d))) + 0x5A827999L + w[10]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (c ^ (a & (b ^ c))) + 0x5A827999L + w[11]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (b ^ (e & (a ^ b))) + 0x5A827999L + w[12]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (a ^ (d & (e ^ a))) + 0x5A827999L + w[13]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (e ^ (c & (d ^ e))) + 0x5A827999L + w[14]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (d ^ (b & (c ^ d))) + 0x5A827999L + w[15]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (c ^ (a & (b ^ c))) + 0x5A827999L + w[16]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (b ^ (e & (a ^ b))) + 0x5A827999L + w[17]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (a ^ (d & (e ^ a))) + 0x5A827999L + w[18]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (e ^ (c & (d ^ e))) + 0x5A827999L + w[19]);
		c = (c << 30) | (c >>> 2);

		//0x6ED9EBA1L
		tmp = (a << 5) | (a >>> 27);
		// Rounds 20..39 use the plain XOR of the three other words. The target and the rotated
		// variable keep cycling exactly as in the first group.
		e = (int) (e + tmp + (b ^ c ^ d) + 0x6ED9EBA1L + w[20]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0x6ED9EBA1L + w[21]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0x6ED9EBA1L + w[22]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0x6ED9EBA1L + w[23]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0x6ED9EBA1L + w[24]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (b ^ c ^ d) + 0x6ED9EBA1L + w[25]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0x6ED9EBA1L + w[26]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0x6ED9EBA1L + w[27]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0x6ED9EBA1L + w[28]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0x6ED9EBA1L + w[29]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (b ^ c ^ d) + 0x6ED9EBA1L + w[30]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0x6ED9EBA1L + w[31]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0x6ED9EBA1L + w[32]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0x6ED9EBA1L + w[33]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0x6ED9EBA1L + w[34]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (b ^ c ^ d) + 0x6ED9EBA1L + w[35]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0x6ED9EBA1L + w[36]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0x6ED9EBA1L + w[37]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0x6ED9EBA1L + w[38]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0x6ED9EBA1L + w[39]);
		c = (c << 30) | (c >>> 2);
		
		//0x8F1BBCDCL
		tmp = (a << 5) | (a >>> 27);
		// (b & c) | (d & (b | c)) is the bitwise majority of b, c and d. For example, with bits
		// b=1, c=0, d=1 it gives 1. This is equivalent to (b & c) | (b & d) | (c & d).
		e = (int) (e + tmp + ((b & c) | (d & (b | c))) + 0x8F1BBCDCL + w[40]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + ((a & b) | (c & (a | b))) + 0x8F1BBCDCL + w[41]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + ((e & a) | (b & (e | a))) + 0x8F1BBCDCL + w[42]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + ((d & e) | (a & (d | e))) + 0x8F1BBCDCL + w[43]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + ((c & d) | (e & (c | d))) + 0x8F1BBCDCL + w[44]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + ((b & c) | (d & (b | c))) + 0x8F1BBCDCL + w[45]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + ((a & b) | (c & (a | b))) + 0x8F1BBCDCL + w[46]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + ((e & a) | (b & (e | a))) + 0x8F1BBCDCL + w[47]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + ((d & e) | (a & (d | e))) + 0x8F1BBCDCL + w[48]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + ((c & d) | (e & (c | d))) + 0x8F1BBCDCL + w[49]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + ((b & c) | (d & (b | c))) + 0x8F1BBCDCL + w[50]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + ((a & b) | (c & (a | b))) + 0x8F1BBCDCL + w[51]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + ((e & a) | (b & (e | a))) + 0x8F1BBCDCL + w[52]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + ((d & e) | (a & (d | e))) + 0x8F1BBCDCL + w[53]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + ((c & d) | (e & (c | d))) + 0x8F1BBCDCL + w[54]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + ((b & c) | (d & (b | c))) + 0x8F1BBCDCL + w[55]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + ((a & b) | (c & (a | b))) + 0x8F1BBCDCL + w[56]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + ((e & a) | (b & (e | a))) + 0x8F1BBCDCL + w[57]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + ((d & e) | (a & (d | e))) + 0x8F1BBCDCL + w[58]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + ((c & d) | (e & (c | d))) + 0x8F1BBCDCL + w[59]);
		c = (c << 30) | (c >>> 2);
		
		//0xCA62C1D6
		tmp = (a << 5) | (a >>> 27);
		// Rounds 60..79 reuse the XOR function of rounds 20..39, and only the constant differs.
		// Round 79 writes into a, which closes the fifth cycle of five.
		e = (int) (e + tmp + (b ^ c ^ d) + 0xCA62C1D6L + w[60]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0xCA62C1D6L + w[61]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0xCA62C1D6L + w[62]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0xCA62C1D6L + w[63]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0xCA62C1D6L + w[64]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (b ^ c ^ d) + 0xCA62C1D6L + w[65]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0xCA62C1D6L + w[66]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0xCA62C1D6L + w[67]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0xCA62C1D6L + w[68]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0xCA62C1D6L + w[69]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (b ^ c ^ d) + 0xCA62C1D6L + w[70]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0xCA62C1D6L + w[71]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0xCA62C1D6L + w[72]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0xCA62C1D6L + w[73]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0xCA62C1D6L + w[74]);
		c = (c << 30) | (c >>> 2);
		tmp = (a << 5) | (a >>> 27);
		e = (int) (e + tmp + (b ^ c ^ d) + 0xCA62C1D6L + w[75]);
		b = (b << 30) | (b >>> 2);
		tmp = (e << 5) | (e >>> 27);
		d = (int) (d + tmp + (a ^ b ^ c) + 0xCA62C1D6L + w[76]);
		a = (a << 30) | (a >>> 2);
		tmp = (d << 5) | (d >>> 27);
		c = (int) (c + tmp + (e ^ a ^ b) + 0xCA62C1D6L + w[77]);
		e = (e << 30) | (e >>> 2);
		tmp = (c << 5) | (c >>> 27);
		b = (int) (b + tmp + (d ^ e ^ a) + 0xCA62C1D6L + w[78]);
		d = (d << 30) | (d >>> 2);
		tmp = (b << 5) | (b >>> 27);
		a = (int) (a + tmp + (c ^ d ^ e) + 0xCA62C1D6L + w[79]);
		c = (c << 30) | (c >>> 2);
		
		//add the round result to the previous state
		Convert.bendian_int2byte(state, 0, H0 + a);
		// Each sum wraps modulo 2^32 through int overflow. Writing the sums back into state lets
		// the next call continue from this block's result.
		Convert.bendian_int2byte(state, 4, H1 + b);
		Convert.bendian_int2byte(state, 8, H2 + c);
		Convert.bendian_int2byte(state, 12, H3 + d);
		Convert.bendian_int2byte(state, 16, H4 + e);
		
	}
	
	@Override
	protected int pad(HashPadMode pmode) {
		// Padding is delegated to HashPad.SHAPad with this object. pmode is not consulted, and the
		// method always returns 1.
		HashPad.SHAPad(this);
		return 1;
	}

}
