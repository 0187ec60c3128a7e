/*
 * Sets up SHA-224 on top of the StateSha256 class. The state is replaced with the eight SHA-224
 * initial words, and the digest length is reported as 28 bytes.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

public class StateSha224 extends StateSha256  {
	
	private static int h0 = 0xc1059ed8;
	
	private static int h1 = 0x367cd507;
	
	private static int h2 = 0x3070dd17;
	
	private static int h3 = 0xf70e5939;
	
	private static int h4 = 0xffc00b31;
	
	private static int h5 = 0x68581511;
	
	private static int h6 = 0x64f98fa7;
	
	private static int h7 = 0xbefa4fa4;

	protected StateSha224() {

		// Java runs StateSha256's no-arg constructor first, so these assignments replace whatever
		// it set.
		block_size = 64; 
		buffer = new byte[2*block_size];
		state = new byte[32];
		//set the state of the algorithm to the initial value
		Convert.bendian_int2byte(state, 0, h0);
		Convert.bendian_int2byte(state, 4, h1);
		Convert.bendian_int2byte(state, 8, h2);
		Convert.bendian_int2byte(state, 12, h3);
		Convert.bendian_int2byte(state, 16, h4);
		Convert.bendian_int2byte(state, 20, h5);
		Convert.bendian_int2byte(state, 24, h6);
		Convert.bendian_int2byte(state, 28, h7);
		
		// The state keeps all eight words for compression, and only hash_size drops to 28 bytes.
		hash_size = 28;
		hashtype = HashType.SHA224;	
	}
}
