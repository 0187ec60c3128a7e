/*
 * Runs the RIPEMD-128 compression function on top of the HashState block machinery. The
 * constructor sets a 64-byte block size, a buffer of two blocks and a 16-byte chaining state. That
 * state holds the four start words in little-endian order. Each hash call decodes the state and
 * one 64-byte block into 32-bit words, then runs two independent four-round lines over the same
 * block. It writes the cross-combined sums back into state, so blocks must be fed in message
 * order. pad passes this object to HashPad for the final padding.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

class StateRIPEMD128 extends HashState { 
	/**
	 * Start chaining words; the constructor writes them into state, and the shown code reads them
	 * nowhere else.
	 */
	private static int /* 32 bit initial values */
	h1= 0x67452301, h2= 0xEFCDAB89, h3= 0x98BADCFE, h4= 0x10325476;

	/* During each block hash processing, these
	 * hold the chaining values the block started from */
	private int H1, H2, H3, H4;

	protected StateRIPEMD128() {
		block_size = 64;
		// Sized to two 64-byte blocks, 128 bytes in all.
		buffer = new byte[2 * block_size];

		// j is the write offset and steps 0, 4, 8, 12, ending at 16, which is exactly the length
		// of state.
		int j=0;
		/* IV initialization */
		state = new byte[16];
		Convert. lendian_int2byte(state, j, h1); j+=4;
		Convert. lendian_int2byte(state, j, h2); j+=4;
		Convert. lendian_int2byte(state, j, h3); j+=4;
		Convert. lendian_int2byte(state, j, h4); j+=4;
		// A 16-byte digest, the same length as the chaining state it is read from.
		hash_size = 16;
		this.hashtype = HashType.RIPEMD128;
	}
	
	/**
	 * Processes one 64-byte block starting at offset in mes and replaces state with the new
	 * chaining value. mes must hold the 64 bytes from offset on. state must already hold a
	 * chaining value, as the constructor or an earlier call leaves it.
	 */
	@Override
	protected void hash(byte [] mes, int offset) {
		// A fresh 16-word array on each call, so successive blocks share nothing through w.
		int [] w;

		/* the message words w[] of this block */
		w = new int[16];

		int j;
		// The lower-case registers run the left line and the upper-case registers run the right
		// line. Both lines start from the same chaining words and never read each other before the
		// merge.
		int eax, ebx, ecx, edx, EAX, EBX, ECX, EDX;
		int n;

		/* register the hash state */

		H1=Convert. lendian_byte2int(state, 0);
		H2=Convert. lendian_byte2int(state, 4);
		H3=Convert. lendian_byte2int(state, 8);
		H4=Convert. lendian_byte2int(state, 12);
		/* read the data block */
		for (n=0;n<16;n++) {
			// Word n is bytes 4n to 4n+3 after offset, read little-endian; for a block at offset
			// 64, w[0] comes from bytes 64 to 67.
			w[n]=Convert. lendian_byte2int(mes, (4*n) + offset);
		}

		eax=H1; ebx=H2; ecx=H3; edx=H4;
		EAX=H1; EBX=H2; ECX=H3; EDX=H4;
		/* rounds and parallel rounds */

		/* round 1 */

		eax+=(ebx^ecx^edx)+w[0];
		// Rotate left by 11. Additive operators bind tighter than shifts, so the right shift is by
		// 32-11 = 21. The >>> operator is required, because >> would copy the sign bit into the
		// freed bits. Example: 0x80000001 gives 0x00000800 | 0x00000400 = 0x00000C00.
		eax= (eax<<11)|(eax>>>32-11);
		// Steps update the registers in the order a, d, c, b. The register changed in one step
		// becomes the second argument of the next step's function, so reordering steps changes the
		// digest.
		edx+=(eax^ebx^ecx)+w[1];
		edx= (edx<<14)|(edx>>>32-14);
		ecx+=(edx^eax^ebx)+w[2];
		ecx= (ecx<<15)|(ecx>>>32-15);
		ebx+=(ecx^edx^eax)+w[3];
		ebx= (ebx<<12)|(ebx>>>32-12);

		eax+=(ebx^ecx^edx)+w[4];
		eax= (eax<<5)|(eax>>>32-5);
		edx+=(eax^ebx^ecx)+w[5];
		edx= (edx<<8)|(edx>>>32-8);
		ecx+=(edx^eax^ebx)+w[6];
		ecx= (ecx<<7)|(ecx>>>32-7);
		ebx+=(ecx^edx^eax)+w[7];
		ebx= (ebx<<9)|(ebx>>>32-9);

		eax+=(ebx^ecx^edx)+w[8];
		eax= (eax<<11)|(eax>>>32-11);
		edx+=(eax^ebx^ecx)+w[9];
		edx= (edx<<13)|(edx>>>32-13);
		ecx+=(edx^eax^ebx)+w[10];
		ecx= (ecx<<14)|(ecx>>>32-14);
		ebx+=(ecx^edx^eax)+w[11];
		ebx= (ebx<<15)|(ebx>>>32-15);

		eax+=(ebx^ecx^edx)+w[12];
		eax= (eax<<6)|(eax>>>32-6);
		edx+=(eax^ebx^ecx)+w[13];
		edx= (edx<<7)|(edx>>>32-7);
		ecx+=(edx^eax^ebx)+w[14];
		ecx= (ecx<<9)|(ecx>>>32-9);
		ebx+=(ecx^edx^eax)+w[15];
		ebx= (ebx<<8)|(ebx>>>32-8);

		/* round 2 */

		eax+=((ebx&ecx)|((~ebx)&edx))+w[7]+0x5A827999;
		eax= (eax<<7)|(eax>>>32-7);
		// Round 2 uses a bitwise choice: each bit comes from the second argument where the first
		// argument has a 1, and from the third where it has a 0. Words enter in a permuted order,
		// and every step adds the same round constant.
		edx+=((eax&ebx)|((~eax)&ecx))+w[4]+0x5A827999;
		edx= (edx<<6)|(edx>>>32-6);
		ecx+=((edx&eax)|((~edx)&ebx))+w[13]+0x5A827999;
		ecx= (ecx<<8)|(ecx>>>32-8);
		ebx+=((ecx&edx)|((~ecx)&eax))+w[1]+0x5A827999;
		ebx= (ebx<<13)|(ebx>>>32-13);

		eax+=((ebx&ecx)|((~ebx)&edx))+w[10]+0x5A827999;
		eax= (eax<<11)|(eax>>>32-11);
		edx+=((eax&ebx)|((~eax)&ecx))+w[6]+0x5A827999;
		edx= (edx<<9)|(edx>>>32-9);
		ecx+=((edx&eax)|((~edx)&ebx))+w[15]+0x5A827999;
		ecx= (ecx<<7)|(ecx>>>32-7);
		ebx+=((ecx&edx)|((~ecx)&eax))+w[3]+0x5A827999;
		ebx= (ebx<<15)|(ebx>>>32-15);

		eax+=((ebx&ecx)|((~ebx)&edx))+w[12]+0x5A827999;
		eax= (eax<<7)|(eax>>>32-7);
		edx+=((eax&ebx)|((~eax)&ecx))+w[0]+0x5A827999;
		edx= (edx<<12)|(edx>>>32-12);
		ecx+=((edx&eax)|((~edx)&ebx))+w[9]+0x5A827999;
		ecx= (ecx<<15)|(ecx>>>32-15);
		ebx+=((ecx&edx)|((~ecx)&eax))+w[5]+0x5A827999;
		ebx= (ebx<<9)|(ebx>>>32-9);

		eax+=((ebx&ecx)|((~ebx)&edx))+w[2]+0x5A827999;
		eax= (eax<<11)|(eax>>>32-11);
		edx+=((eax&ebx)|((~eax)&ecx))+w[14]+0x5A827999;
		edx= (edx<<7)|(edx>>>32-7);
		ecx+=((edx&eax)|((~edx)&ebx))+w[11]+0x5A827999;
		ecx= (ecx<<13)|(ecx>>>32-13);
		ebx+=((ecx&edx)|((~ecx)&eax))+w[8]+0x5A827999;
		ebx= (ebx<<12)|(ebx>>>32-12);

		/* round 3 */

		eax+=((ebx|(~ecx))^edx)+w[3]+0x6ED9EBA1;
		eax= (eax<<11)|(eax>>>32-11);
		// Round 3 mixes as (x | ~y) ^ z, with its own constant and its own word order and shift
		// amounts.
		edx+=((eax|(~ebx))^ecx)+w[10]+0x6ED9EBA1;
		edx= (edx<<13)|(edx>>>32-13);
		ecx+=((edx|(~eax))^ebx)+w[14]+0x6ED9EBA1;
		ecx= (ecx<<6)|(ecx>>>32-6);
		ebx+=((ecx|(~edx))^eax)+w[4]+0x6ED9EBA1;
		ebx= (ebx<<7)|(ebx>>>32-7);

		eax+=((ebx|(~ecx))^edx)+w[9]+0x6ED9EBA1;
		eax= (eax<<14)|(eax>>>32-14);
		edx+=((eax|(~ebx))^ecx)+w[15]+0x6ED9EBA1;
		edx= (edx<<9)|(edx>>>32-9);
		ecx+=((edx|(~eax))^ebx)+w[8]+0x6ED9EBA1;
		ecx= (ecx<<13)|(ecx>>>32-13);
		ebx+=((ecx|(~edx))^eax)+w[1]+0x6ED9EBA1;
		ebx= (ebx<<15)|(ebx>>>32-15);

		eax+=((ebx|(~ecx))^edx)+w[2]+0x6ED9EBA1;
		eax= (eax<<14)|(eax>>>32-14);
		edx+=((eax|(~ebx))^ecx)+w[7]+0x6ED9EBA1;
		edx= (edx<<8)|(edx>>>32-8);
		ecx+=((edx|(~eax))^ebx)+w[0]+0x6ED9EBA1;
		ecx= (ecx<<13)|(ecx>>>32-13);
		ebx+=((ecx|(~edx))^eax)+w[6]+0x6ED9EBA1;
		ebx= (ebx<<6)|(ebx>>>32-6);

		eax+=((ebx|(~ecx))^edx)+w[13]+0x6ED9EBA1;
		eax= (eax<<5)|(eax>>>32-5);
		edx+=((eax|(~ebx))^ecx)+w[11]+0x6ED9EBA1;
		edx= (edx<<12)|(edx>>>32-12);
		ecx+=((edx|(~eax))^ebx)+w[5]+0x6ED9EBA1;
		ecx= (ecx<<7)|(ecx>>>32-7);
		ebx+=((ecx|(~edx))^eax)+w[12]+0x6ED9EBA1;
		ebx= (ebx<<5)|(ebx>>>32-5);

		/* round 4 */

		eax+=((ebx&edx)|(ecx&(~edx)))+w[1]+0x8F1BBCDC;
		eax= (eax<<11)|(eax>>>32-11);
		// Round 4 chooses by the third argument: y where z has a 1, x where z has a 0. For
		// example, if edx is all ones, the first step adds ebx.
		edx+=((eax&ecx)|(ebx&(~ecx)))+w[9]+0x8F1BBCDC;
		edx= (edx<<12)|(edx>>>32-12);
		ecx+=((edx&ebx)|(eax&(~ebx)))+w[11]+0x8F1BBCDC;
		ecx= (ecx<<14)|(ecx>>>32-14);
		ebx+=((ecx&eax)|(edx&(~eax)))+w[10]+0x8F1BBCDC;
		ebx= (ebx<<15)|(ebx>>>32-15);

		eax+=((ebx&edx)|(ecx&(~edx)))+w[0]+0x8F1BBCDC;
		eax= (eax<<14)|(eax>>>32-14);
		edx+=((eax&ecx)|(ebx&(~ecx)))+w[8]+0x8F1BBCDC;
		edx= (edx<<15)|(edx>>>32-15);
		ecx+=((edx&ebx)|(eax&(~ebx)))+w[12]+0x8F1BBCDC;
		ecx= (ecx<<9)|(ecx>>>32-9);
		ebx+=((ecx&eax)|(edx&(~eax)))+w[4]+0x8F1BBCDC;
		ebx= (ebx<<8)|(ebx>>>32-8);

		eax+=((ebx&edx)|(ecx&(~edx)))+w[13]+0x8F1BBCDC;
		eax= (eax<<9)|(eax>>>32-9);
		edx+=((eax&ecx)|(ebx&(~ecx)))+w[3]+0x8F1BBCDC;
		edx= (edx<<14)|(edx>>>32-14);
		ecx+=((edx&ebx)|(eax&(~ebx)))+w[7]+0x8F1BBCDC;
		ecx= (ecx<<5)|(ecx>>>32-5);
		ebx+=((ecx&eax)|(edx&(~eax)))+w[15]+0x8F1BBCDC;
		ebx= (ebx<<6)|(ebx>>>32-6);

		eax+=((ebx&edx)|(ecx&(~edx)))+w[14]+0x8F1BBCDC;
		eax= (eax<<8)|(eax>>>32-8);
		edx+=((eax&ecx)|(ebx&(~ecx)))+w[5]+0x8F1BBCDC;
		edx= (edx<<6)|(edx>>>32-6);
		ecx+=((edx&ebx)|(eax&(~ebx)))+w[6]+0x8F1BBCDC;
		ecx= (ecx<<5)|(ecx>>>32-5);
		ebx+=((ecx&eax)|(edx&(~eax)))+w[2]+0x8F1BBCDC;
		ebx= (ebx<<12)|(ebx>>>32-12);

		/* parallel round 1 */

		EAX+=((EBX&EDX)|(ECX&(~EDX)))+w[5]+0x50A28BE6;
		EAX= (EAX<<8)|(EAX>>>32-8);
		// The right line opens with the left line's round-4 function, its own constant and a
		// different word order, so the two lines mix the same block differently.
		EDX+=((EAX&ECX)|(EBX&(~ECX)))+w[14]+0x50A28BE6;
		EDX= (EDX<<9)|(EDX>>>32-9);
		ECX+=((EDX&EBX)|(EAX&(~EBX)))+w[7]+0x50A28BE6;
		ECX= (ECX<<9)|(ECX>>>32-9);
		EBX+=((ECX&EAX)|(EDX&(~EAX)))+w[0]+0x50A28BE6;
		EBX= (EBX<<11)|(EBX>>>32-11);

		EAX+=((EBX&EDX)|(ECX&(~EDX)))+w[9]+0x50A28BE6;
		EAX= (EAX<<13)|(EAX>>>32-13);
		EDX+=((EAX&ECX)|(EBX&(~ECX)))+w[2]+0x50A28BE6;
		EDX= (EDX<<15)|(EDX>>>32-15);
		ECX+=((EDX&EBX)|(EAX&(~EBX)))+w[11]+0x50A28BE6;
		ECX= (ECX<<15)|(ECX>>>32-15);
		EBX+=((ECX&EAX)|(EDX&(~EAX)))+w[4]+0x50A28BE6;
		EBX= (EBX<<5)|(EBX>>>32-5);

		EAX+=((EBX&EDX)|(ECX&(~EDX)))+w[13]+0x50A28BE6;
		EAX= (EAX<<7)|(EAX>>>32-7);
		EDX+=((EAX&ECX)|(EBX&(~ECX)))+w[6]+0x50A28BE6;
		EDX= (EDX<<7)|(EDX>>>32-7);
		ECX+=((EDX&EBX)|(EAX&(~EBX)))+w[15]+0x50A28BE6;
		ECX= (ECX<<8)|(ECX>>>32-8);
		EBX+=((ECX&EAX)|(EDX&(~EAX)))+w[8]+0x50A28BE6;
		EBX= (EBX<<11)|(EBX>>>32-11);

		EAX+=((EBX&EDX)|(ECX&(~EDX)))+w[1]+0x50A28BE6;
		EAX= (EAX<<14)|(EAX>>>32-14);
		EDX+=((EAX&ECX)|(EBX&(~ECX)))+w[10]+0x50A28BE6;
		EDX= (EDX<<14)|(EDX>>>32-14);
		ECX+=((EDX&EBX)|(EAX&(~EBX)))+w[3]+0x50A28BE6;
		ECX= (ECX<<12)|(ECX>>>32-12);
		EBX+=((ECX&EAX)|(EDX&(~EAX)))+w[12]+0x50A28BE6;
		EBX= (EBX<<6)|(EBX>>>32-6);

		/* parallel round 2 */

		EAX+=((EBX|(~ECX))^EDX)+w[6]+0x5C4DD124;
		EAX= (EAX<<9)|(EAX>>>32-9);
		// The right line's second round reuses the (x | ~y) ^ z function from the left line's
		// round 3.
		EDX+=((EAX|(~EBX))^ECX)+w[11]+0x5C4DD124;
		EDX= (EDX<<13)|(EDX>>>32-13);
		ECX+=((EDX|(~EAX))^EBX)+w[3]+0x5C4DD124;
		ECX= (ECX<<15)|(ECX>>>32-15);
		EBX+=((ECX|(~EDX))^EAX)+w[7]+0x5C4DD124;
		EBX= (EBX<<7)|(EBX>>>32-7);

		EAX+=((EBX|(~ECX))^EDX)+w[0]+0x5C4DD124;
		EAX= (EAX<<12)|(EAX>>>32-12);
		EDX+=((EAX|(~EBX))^ECX)+w[13]+0x5C4DD124;
		EDX= (EDX<<8)|(EDX>>>32-8);
		ECX+=((EDX|(~EAX))^EBX)+w[5]+0x5C4DD124;
		ECX= (ECX<<9)|(ECX>>>32-9);
		EBX+=((ECX|(~EDX))^EAX)+w[10]+0x5C4DD124;
		EBX= (EBX<<11)|(EBX>>>32-11);

		EAX+=((EBX|(~ECX))^EDX)+w[14]+0x5C4DD124;
		EAX= (EAX<<7)|(EAX>>>32-7);
		EDX+=((EAX|(~EBX))^ECX)+w[15]+0x5C4DD124;
		EDX= (EDX<<7)|(EDX>>>32-7);
		ECX+=((EDX|(~EAX))^EBX)+w[8]+0x5C4DD124;
		ECX= (ECX<<12)|(ECX>>>32-12);
		EBX+=((ECX|(~EDX))^EAX)+w[12]+0x5C4DD124;
		EBX= (EBX<<7)|(EBX>>>32-7);

		EAX+=((EBX|(~ECX))^EDX)+w[4]+0x5C4DD124;
		EAX= (EAX<<6)|(EAX>>>32-6);
		EDX+=((EAX|(~EBX))^ECX)+w[9]+0x5C4DD124;
		EDX= (EDX<<15)|(EDX>>>32-15);
		ECX+=((EDX|(~EAX))^EBX)+w[1]+0x5C4DD124;
		ECX= (ECX<<13)|(ECX>>>32-13);
		EBX+=((ECX|(~EDX))^EAX)+w[2]+0x5C4DD124;
		EBX= (EBX<<11)|(EBX>>>32-11);

		/* parallel round 3 */

		EAX+=((EBX&ECX)|(~EBX&EDX))+w[15]+0x6D703EF3;
		EAX= (EAX<<9)|(EAX>>>32-9);
		// The right line's third round reuses the left line's round-2 choice function, keyed on
		// the first argument.
		EDX+=((EAX&EBX)|(~EAX&ECX))+w[5]+0x6D703EF3;
		EDX= (EDX<<7)|(EDX>>>32-7);
		ECX+=((EDX&EAX)|(~EDX&EBX))+w[1]+0x6D703EF3;
		ECX= (ECX<<15)|(ECX>>>32-15);
		EBX+=((ECX&EDX)|(~ECX&EAX))+w[3]+0x6D703EF3;
		EBX= (EBX<<11)|(EBX>>>32-11);

		EAX+=((EBX&ECX)|(~EBX&EDX))+w[7]+0x6D703EF3;
		EAX= (EAX<<8)|(EAX>>>32-8);
		EDX+=((EAX&EBX)|(~EAX&ECX))+w[14]+0x6D703EF3;
		EDX= (EDX<<6)|(EDX>>>32-6);
		ECX+=((EDX&EAX)|(~EDX&EBX))+w[6]+0x6D703EF3;
		ECX= (ECX<<6)|(ECX>>>32-6);
		EBX+=((ECX&EDX)|(~ECX&EAX))+w[9]+0x6D703EF3;
		EBX= (EBX<<14)|(EBX>>>32-14);

		EAX+=((EBX&ECX)|(~EBX&EDX))+w[11]+0x6D703EF3;
		EAX= (EAX<<12)|(EAX>>>32-12);
		EDX+=((EAX&EBX)|(~EAX&ECX))+w[8]+0x6D703EF3;
		EDX= (EDX<<13)|(EDX>>>32-13);
		ECX+=((EDX&EAX)|(~EDX&EBX))+w[12]+0x6D703EF3;
		ECX= (ECX<<5)|(ECX>>>32-5);
		EBX+=((ECX&EDX)|(~ECX&EAX))+w[2]+0x6D703EF3;
		EBX= (EBX<<14)|(EBX>>>32-14);

		EAX+=((EBX&ECX)|(~EBX&EDX))+w[10]+0x6D703EF3;
		EAX= (EAX<<13)|(EAX>>>32-13);
		EDX+=((EAX&EBX)|(~EAX&ECX))+w[0]+0x6D703EF3;
		EDX= (EDX<<13)|(EDX>>>32-13);
		ECX+=((EDX&EAX)|(~EDX&EBX))+w[4]+0x6D703EF3;
		ECX= (ECX<<7)|(ECX>>>32-7);
		EBX+=((ECX&EDX)|(~ECX&EAX))+w[13]+0x6D703EF3;
		EBX= (EBX<<5)|(EBX>>>32-5);

		/* parallel round 4 */

		EAX+=(EBX^ECX^EDX)+w[8]; EAX= (EAX<<15)|(EAX>>>32-15);
		// The right line's last round is plain XOR with no added constant, mirroring the left
		// line's round 1.
		EDX+=(EAX^EBX^ECX)+w[6]; EDX= (EDX<<5)|(EDX>>>32-5);
		ECX+=(EDX^EAX^EBX)+w[4]; ECX= (ECX<<8)|(ECX>>>32-8);
		EBX+=(ECX^EDX^EAX)+w[1]; EBX= (EBX<<11)|(EBX>>>32-11);

		EAX+=(EBX^ECX^EDX)+w[3]; EAX= (EAX<<14)|(EAX>>>32-14);
		EDX+=(EAX^EBX^ECX)+w[11]; EDX= (EDX<<14)|(EDX>>>32-14);
		ECX+=(EDX^EAX^EBX)+w[15]; ECX= (ECX<<6)|(ECX>>>32-6);
		EBX+=(ECX^EDX^EAX)+w[0]; EBX= (EBX<<14)|(EBX>>>32-14);

		EAX+=(EBX^ECX^EDX)+w[5]; EAX= (EAX<<6)|(EAX>>>32-6);
		EDX+=(EAX^EBX^ECX)+w[12]; EDX= (EDX<<9)|(EDX>>>32-9);
		ECX+=(EDX^EAX^EBX)+w[2]; ECX= (ECX<<12)|(ECX>>>32-12);
		EBX+=(ECX^EDX^EAX)+w[13]; EBX= (EBX<<9)|(EBX>>>32-9);

		EAX+=(EBX^ECX^EDX)+w[9]; EAX= (EAX<<12)|(EAX>>>32-12);
		EDX+=(EAX^EBX^ECX)+w[7]; EDX= (EDX<<5)|(EDX>>>32-5);
		ECX+=(EDX^EAX^EBX)+w[10]; ECX= (ECX<<15)|(ECX>>>32-15);
		EBX+=(ECX^EDX^EAX)+w[14]; EBX= (EBX<<8)|(EBX>>>32-8);

		/* merge H1..H4 */

		j=0;
		// Each new word sums one old chaining word, one left register and one right register,
		// taken from shifted positions; word 0 is H2+ecx+EDX. The order of these writes does not
		// matter, because every sum reads locals and the H fields rather than state. Int addition
		// wraps modulo 2^32, which is the arithmetic the merge needs.
		Convert.lendian_int2byte(state, j,H2+ecx+EDX); j+=4;
		Convert.lendian_int2byte(state, j,H3+edx+EAX); j+=4;
		Convert.lendian_int2byte(state, j,H4+eax+EBX); j+=4;
		Convert.lendian_int2byte(state, j,H1+ebx+ECX); j+=4;
	}

	/**
	 * Hands the final padding to HashPad.RIPEMD128Pad, passing this state object, and returns 1 in
	 * every case.
	 */
	@Override
	protected int pad(HashPadMode pmode) {
		HashPad.RIPEMD128Pad(this);
		return 1;
	}
}
