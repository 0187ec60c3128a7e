/*
 * Implements single DES and two- or three-key triple DES on 8-byte blocks, following the DES
 * standard. des_make_keys turns an 8-byte key into a 32-int round-key schedule. The block routines
 * take one or three such schedules and read the input block as two little-endian 32-bit halves.
 * Each block routine applies the initial permutation once, runs Feistel rounds through the Sboxp
 * lookup tables, then applies the final permutation and writes 8 bytes back. The triple-DES
 * routines chain three 16-round stages between a single initial and a single final permutation,
 * and one index runs up and down across the schedules.
 */
package com.evvitec.crypto.conv;


final class DesKernel
{
	/**
	 * Right-rotation count for each of the 16 rounds of the key schedule. The counts sum to 28, so
	 * both 28-bit halves are back where they started after the last round.
	 */
	static int Shift[] = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
	/**
	 * Each entry is 28 minus the matching Shift entry. Pairing the left shift by this amount with
	 * the right shift by Shift[i] rotates within a 28-bit half.
	 */
	static int Shift_28[] = { 27, 27, 26, 26, 26, 26, 26, 26, 
				  27, 26, 26, 26, 26, 26, 26, 27 };

	/**
	 * Reads only k[0..7]; a shorter array throws ArrayIndexOutOfBoundsException. Returns two ints
	 * per round in round order: K[2i] is a and K[2i+1] is b for round i. The block routines XOR
	 * the even entry into the half rotated by 16 and the odd entry into the half rotated left by
	 * 20, so they depend on this layout.
	 */
	public static int[] des_make_keys(byte[] k)
	{
		int K[] = new int[32];
		int a,b,c,d,t;

		c = (k[3]&0xff) << 24;
		c|= (k[2]&0xff) << 16;
		c|= (k[1]&0xff) << 8;
		c|=  k[0]&0xff;

		d = (k[7]&0xff) << 24;
		d|= (k[6]&0xff) << 16;
		d|= (k[5]&0xff) << 8;
		d|=  k[4]&0xff;

		// permuted choice 1
		t = ((d>>>4)^c)&0x0f0f0f0f;  
		// Each t step here is a delta swap. t marks the bit positions where the two masked groups
		// differ, and XOR-ing t back into both words exchanges those groups in place. The whole
		// sequence carries out permuted choice 1, which also drops the parity bits.
		c ^= t; 
		d ^= (t<<4);
		t = ((c<<18)^c)&0xcccc0000; 
		c ^= t ^ (t>>>18); 
		t = ((d<<18)^d)&0xcccc0000; 
		d ^= t ^ (t>>>18); 
		t = ((d>>>1)^c) &0x55555555; 
		c ^= t; 
		d ^= (t<<1); 
		t = ((c>>>8)^d) &0x00ff00ff; 
		d ^= t; 
		c ^= (t<<8); 
		t = ((d>>>1)^c) &0x55555555; 
		c ^= t; 
		d ^= (t<<1);
		// Rebuilds d as the second 28-bit half. Its low three bytes are reversed in order, and the
		// top nibble of c moves into bits 24 to 27.
		d = ((d & 0xff)<< 16) | ((d & 0x0000ff00)) | ((d & 0x00ff0000) >>> 16) 
			| ((c & 0xf0000000) >>> 4);
   	
		// Clears c's top nibble, which now lives in d, leaving two 28-bit halves.
		c = c & 0x0fffffff; 
		// k0 advances by two per round, so the 16 rounds fill all 32 entries of K.
		for(int k0 = 0, i = 0; i < 16; i++) 
		{ 
			// rotate the 28-bit halves, then permuted choice 2 via lookup tables
			c = (c>>>Shift[i]) | (c <<(Shift_28[i]));
			d = (d>>>Shift[i]) | (d <<(Shift_28[i]));      
    
			// Each 8-bit slice of c indexes Pc2b tables 0 to 3, and each slice of d indexes tables
			// 4 to 7. OR-ing the two words from every lookup assembles this round's
			// permuted-choice-2 output as the pair a, b.
			a =  (Pc2b.PC2b[0][(c     )&255][0]);
			b =  (Pc2b.PC2b[0][(c     )&255][1]);
			a |= (Pc2b.PC2b[4][(d     )&255][0]);
			b |= (Pc2b.PC2b[4][(d     )&255][1]);
			a |= (Pc2b.PC2b[1][(c >>> 8)&255][0]);
			b |= (Pc2b.PC2b[1][(c >>> 8)&255][1]);
			a |= (Pc2b.PC2b[5][(d >>> 8)&255][0]);
			b |= (Pc2b.PC2b[5][(d >>> 8)&255][1]);
			a |= (Pc2b.PC2b[2][(c>>>16)&255][0]);
			b |= (Pc2b.PC2b[2][(c>>>16)&255][1]);
			a |= (Pc2b.PC2b[6][(d>>>16)&255][0]);
			b |= (Pc2b.PC2b[6][(d>>>16)&255][1]);
			a |= (Pc2b.PC2b[3][(c>>>24)&255][0]);
			b |= (Pc2b.PC2b[3][(c>>>24)&255][1]);
			a |= (Pc2b.PC2b[7][(d>>>24)&255][0]);
			b |= (Pc2b.PC2b[7][(d>>>24)&255][1]);

			K[k0++] = a;
			K[k0++] = b;
		}
		return K;
	}

	/**
	 * Encrypts input[ioffset..ioffset+7] into output[ooffset..ooffset+7] using a 32-entry schedule
	 * from des_make_keys. All eight input bytes are read before any output byte is written, so
	 * input and output may be the same array at the same offset.
	 */
	public static void des_encrypt(int[] K, byte[] input, int ioffset, byte[] output,int ooffset)
	{
		int eax, ebx, ecx, edx, edi;
		int kpt = 0;

			edx = (input[3+ioffset]&0xff) << 24;
			edx|= (input[2+ioffset]&0xff) << 16;
			edx|= (input[1+ioffset]&0xff) << 8;
			edx|= (input[0+ioffset]&0xff);

			edi = (input[7+ioffset]&0xff) << 24;
			edi|= (input[6+ioffset]&0xff) << 16;
			edi|= (input[5+ioffset]&0xff) << 8;
			edi|= (input[4+ioffset]&0xff);


			// initial permutation
			eax = edx;
			ecx = edi;
			// Initial permutation done as five delta swaps between the two halves.
			eax = ((ecx >>> 4)^eax) &0x0f0f0f0f;
			edx ^= eax;
			ecx ^= (eax<<4);
			eax = ((edx >>> 16)^ecx) &0x0000ffff;
			ecx ^= eax;
			edx ^= (eax<<16);
			eax = ((ecx >>> 2)^edx) &0x33333333;
			edx ^= eax;
			ecx ^= (eax<<2);
			eax = ((edx >>> 8)^ecx) &0x00ff00ff;
			ecx ^= eax;
			edx ^= (eax<<8);
			eax = ((ecx >>> 1)^edx) &0x55555555;
			edx ^= eax;
			ecx ^= (eax<<1);
			// Rotates both halves right by one bit so the rounds can cut every 6-bit S-box window
			// with one shift and mask. The left rotation after the rounds undoes this.
			edi = (ecx >>> 1) | (ecx << 31);
			edx = (edx >>> 1) | (edx << 31);

			// Each iteration runs two Feistel rounds: the first updates edi from edx and the
			// second updates edx from edi. Eight iterations therefore cover all 16 rounds and
			// consume K[0..31] in ascending order, with no copy between rounds.
			for(int i=0;i<8;i++)
			{
      				// The copies rotated by 16 and left by 20 each expose four 6-bit windows at
      				// shifts 2, 10, 18 and 26, eight overlapping groups in all. Each Sboxp table
      				// maps one subkey-mixed window to a 32-bit word, and the XOR of the eight
      				// words is the round function's output.
      				eax = (edx >>> 16) | (edx << 16);
				eax ^= K[kpt++];				
      				ebx = (edx << 20) | (edx >>> 12);
				ebx ^= K[kpt++];

      				edi ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];

      				eax = (edi >>> 16) | (edi << 16);
				eax ^= K[kpt++];
      				ebx = (edi << 20) | (edi >>> 12);
				ebx ^= K[kpt++];

      				edx ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];
		}
        	// Undoes the one-bit pre-rotation before the final permutation.
        	edi = (edi << 1) | (edi >>> 31);
		edx = (edx << 1) | (edx >>> 31);
			
		// final permutation
		eax = edi;
		ecx = edx;
		eax = ((ecx >>> 1)^eax) &0x55555555;
		edi ^= eax;
		ecx ^= (eax<<1);
		eax = ((edi >>> 8)^ecx) &0x00ff00ff;
		ecx ^= eax;
		edi ^= (eax<<8);
		eax = ((ecx >>> 2)^edi) &0x33333333;
		edi ^= eax;
		ecx ^= (eax<<2);
		eax = ((edi >>> 16)^ecx) &0x0000ffff;
		ecx ^= eax;
		edi ^= (eax<<16);
		eax = ((ecx >>> 4)^edi) &0x0f0f0f0f;
		edi ^= eax;
		ecx ^= (eax<<4);
		// Writes each half little-endian, edi first, mirroring how the input was read.
		output[ooffset++] = (byte)edi;
		output[ooffset++] = (byte)(edi >>> 8);
		output[ooffset++] = (byte)(edi >>> 16);
		output[ooffset++] = (byte)(edi >>> 24);
		output[ooffset++] = (byte)ecx;
		output[ooffset++] = (byte)(ecx >>> 8);
		output[ooffset++] = (byte)(ecx >>> 16);
		output[ooffset] = (byte)(ecx >>> 24);
	}

	/**
	 * Allocates a new 8-byte result and reads input[offs..offs+7].
	 */
	public static byte[] des_encrypt(int[] K, byte[] input, int offs)
	{
		byte[] output = new byte[8];
		des_encrypt(K, input, offs, output, 0);
		return output;
	}

	/**
	 * Inverts des_encrypt for the same K by running the rounds with subkeys from K[31] down to
	 * K[0]. The block layout and the same-array, same-offset behaviour match des_encrypt.
	 */
	public static void des_decrypt(int[] K, byte[] input, int ioffset, byte[] output, int ooffset)
	{
		int eax, ebx, ecx, edx, edi;
		// Starts past the end and pre-decrements, so the first round reads K[31] and then K[30].
		int kpt = 32;


			edx = (input[3+ioffset]&0xff) << 24;
			edx|= (input[2+ioffset]&0xff) << 16;
			edx|= (input[1+ioffset]&0xff) << 8;
			edx|= (input[0+ioffset]&0xff);

			edi = (input[7+ioffset]&0xff) << 24;
			edi|= (input[6+ioffset]&0xff) << 16;
			edi|= (input[5+ioffset]&0xff) << 8;
			edi|= (input[4+ioffset]&0xff);

		// initial permutation
		eax = edx;
		ecx = edi;
		eax = ((ecx >>> 4)^eax) &0x0f0f0f0f;
		edx ^= eax;
		ecx ^= (eax<<4);
		eax = ((edx >>> 16)^ecx) &0x0000ffff;
		ecx ^= eax;
		edx ^= (eax<<16);
		eax = ((ecx >>> 2)^edx) &0x33333333;
		edx ^= eax;
		ecx ^= (eax<<2);
		eax = ((edx >>> 8)^ecx) &0x00ff00ff;
		ecx ^= eax;
		edx ^= (eax<<8);
		eax = ((ecx >>> 1)^edx) &0x55555555;
		edx ^= eax;
		ecx ^= (eax<<1);
		edi = (ecx >>> 1) | (ecx << 31);
		edx = (edx >>> 1) | (edx << 31);

		 // rounds use the subkeys in reverse order
		 for(int i=0;i<8;i++)
		 {
		      // ebx still pairs with the odd index and eax with the even, as in encryption.
		      // Reading ebx first only follows the descending walk, and the order in which the
		      // S-box terms are XOR-ed does not change the result.
		      ebx = (edx << 20) | (edx >>> 12);
		      ebx ^=K[--kpt];
		      eax = (edx >>> 16) | (edx << 16);
		      eax ^= K[--kpt];				

      				edi ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];

		      ebx = (edi << 20) | (edi >>> 12);
		      ebx ^=K[--kpt];

		      eax = (edi >>> 16) | (edi << 16);
		      eax ^= K[--kpt];				

      				edx ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];
		}
        	edi = (edi << 1) | (edi >>> 31);
		edx = (edx << 1) | (edx >>> 31);
			
		// final permutation
		eax = edi;
		ecx = edx;
		eax = ((ecx >>> 1)^eax) &0x55555555;
		edi ^= eax;
		ecx ^= (eax<<1);
		eax = ((edi >>> 8)^ecx) &0x00ff00ff;
		ecx ^= eax;
		edi ^= (eax<<8);
		eax = ((ecx >>> 2)^edi) &0x33333333;
		edi ^= eax;
		ecx ^= (eax<<2);
		eax = ((edi >>> 16)^ecx) &0x0000ffff;
		ecx ^= eax;
		edi ^= (eax<<16);
		eax = ((ecx >>> 4)^edi) &0x0f0f0f0f;
		edi ^= eax;
		ecx ^= (eax<<4);
		output[ooffset++] = (byte)edi;
		output[ooffset++] = (byte)(edi >>> 8);
		output[ooffset++] = (byte)(edi >>> 16);
		output[ooffset++] = (byte)(edi >>> 24);
		output[ooffset++] = (byte)ecx;
		output[ooffset++] = (byte)(ecx >>> 8);
		output[ooffset++] = (byte)(ecx >>> 16);
		output[ooffset] = (byte)(ecx >>> 24);
	}

	/**
	 * Allocates a new 8-byte result and reads input[offs..offs+7].
	 */
	public static byte[] des_decrypt(int[] K, byte[] input, int offs)
	{
		byte[] output = new byte[8];
		des_decrypt(K, input, offs, output, 0);
		return output;
	}

	/**
	 * Two-key form: K1 is reused as the third schedule.
	 */
	public static void des3_encrypt(int[] K1, int[] K2, byte[] input, int ioffset, byte[] output,int ooffset)
	{
		des3_encrypt(K1, K2, K1, input, ioffset, output, ooffset);
	}

	/**
	 * Runs encrypt with K1, decrypt with K2, then encrypt with K3 on one block, with a single
	 * initial and a single final permutation. A final permutation followed by an initial
	 * permutation cancel, so none is applied between stages. Example: with K1, K2 and K3 all
	 * equal, the first two stages undo each other and the result equals des_encrypt with K1.
	 */
	public static void des3_encrypt(int[] K1, int[] K2, int[] K3, byte[] input, int ioffset, byte[] output,int ooffset)
	{
		int eax, ebx, ecx, edx, edi;
		// Shared by all three stages. It climbs from 0 to 32 over K1, falls back to 0 over K2,
		// then climbs to 32 again over K3, so each schedule is walked in the direction its stage
		// needs.
		int kpt = 0;


			edx = (input[3+ioffset]&0xff) << 24;
			edx|= (input[2+ioffset]&0xff) << 16;
			edx|= (input[1+ioffset]&0xff) << 8;
			edx|= (input[0+ioffset]&0xff);

			edi = (input[7+ioffset]&0xff) << 24;
			edi|= (input[6+ioffset]&0xff) << 16;
			edi|= (input[5+ioffset]&0xff) << 8;
			edi|= (input[4+ioffset]&0xff);


			// initial permutation
			eax = edx;
			ecx = edi;
			eax = ((ecx >>> 4)^eax) &0x0f0f0f0f;
			edx ^= eax;
			ecx ^= (eax<<4);
			eax = ((edx >>> 16)^ecx) &0x0000ffff;
			ecx ^= eax;
			edx ^= (eax<<16);
			eax = ((ecx >>> 2)^edx) &0x33333333;
			edx ^= eax;
			ecx ^= (eax<<2);
			eax = ((edx >>> 8)^ecx) &0x00ff00ff;
			ecx ^= eax;
			edx ^= (eax<<8);
			eax = ((ecx >>> 1)^edx) &0x55555555;
			edx ^= eax;
			ecx ^= (eax<<1);
			edi = (ecx >>> 1) | (ecx << 31);
			edx = (edx >>> 1) | (edx << 31);

			// encrypt with K1
			for(int i=0;i<8;i++)
			{
      				eax = (edx >>> 16) | (edx << 16);
				eax ^= K1[kpt++];				
      				ebx = (edx << 20) | (edx >>> 12);
				ebx ^= K1[kpt++];

      				edi ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];

      				eax = (edi >>> 16) | (edi << 16);
				eax ^= K1[kpt++];
      				ebx = (edi << 20) | (edi >>> 12);
				ebx ^= K1[kpt++];

      				edx ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];
			}

			// decrypt with K2
			for(int i=0;i<8;i++)
			{
			      // Here edi feeds the round function first and edx is updated first, the reverse
			      // of des_decrypt. The skipped permutation pair between stages would have
			      // exchanged the halves, so the registers swap roles instead.
			      ebx = (edi << 20) | (edi >>> 12);
			      ebx ^=K2[--kpt];
			      eax = (edi >>> 16) | (edi << 16);
			      eax ^= K2[--kpt];

      				edx ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];

			      ebx = (edx << 20) | (edx >>> 12);
			      ebx ^=K2[--kpt];
			      eax = (edx >>> 16) | (edx << 16);
			      eax ^= K2[--kpt];				

      				edi ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];
			}

			// encrypt with K3
			for(int i=0;i<8;i++)
			{
      				// The roles swap back after the K2 stage, so this stage has the same shape as
      				// the K1 stage.
      				eax = (edx >>> 16) | (edx << 16);
				eax ^= K3[kpt++];				
      				ebx = (edx << 20) | (edx >>> 12);
				ebx ^= K3[kpt++];

      				edi ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];

      				eax = (edi >>> 16) | (edi << 16);
				eax ^= K3[kpt++];
      				ebx = (edi << 20) | (edi >>> 12);
				ebx ^= K3[kpt++];

      				edx ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];
			}

        		// Undoes the one-bit pre-rotation once, for all three stages together.
        		edi = (edi << 1) | (edi >>> 31);
			edx = (edx << 1) | (edx >>> 31);
				
			// final permutation
			eax = edi;
			ecx = edx;
			eax = ((ecx >>> 1)^eax) &0x55555555;
			edi ^= eax;
			ecx ^= (eax<<1);
			eax = ((edi >>> 8)^ecx) &0x00ff00ff;
			ecx ^= eax;
			edi ^= (eax<<8);
			eax = ((ecx >>> 2)^edi) &0x33333333;
			edi ^= eax;
			ecx ^= (eax<<2);
			eax = ((edi >>> 16)^ecx) &0x0000ffff;
			ecx ^= eax;
			edi ^= (eax<<16);
			eax = ((ecx >>> 4)^edi) &0x0f0f0f0f;
			edi ^= eax;
			ecx ^= (eax<<4);
			output[ooffset++] = (byte)edi;
			output[ooffset++] = (byte)(edi >>> 8);
			output[ooffset++] = (byte)(edi >>> 16);
			output[ooffset++] = (byte)(edi >>> 24);
			output[ooffset++] = (byte)ecx;
			output[ooffset++] = (byte)(ecx >>> 8);
			output[ooffset++] = (byte)(ecx >>> 16);
			output[ooffset] = (byte)(ecx >>> 24);
	}

	/**
	 * Two-key form: K1 is reused as the third schedule.
	 */
	public static void des3_decrypt(int[] K1, int[] K2, byte[] input, int ioffset, byte[] output,int ooffset)
	{
		des3_decrypt(K1, K2, K1, input, ioffset, output, ooffset);
	}

	/**
	 * Inverts des3_encrypt for the same three schedules by decrypting with K3, encrypting with K2,
	 * then decrypting with K1. kpt runs from 32 down to 0, up to 32, and down to 0 again. Input is
	 * fully read before output is written.
	 */
	public static void des3_decrypt(int[] K1, int[] K2, int[] K3, byte[] input, int ioffset, byte[] output,int ooffset)
	{
		int eax, ebx, ecx, edx, edi;	
		int kpt = 32;

		edx = (input[3+ioffset]&0xff) << 24;
		edx|= (input[2+ioffset]&0xff) << 16;
		edx|= (input[1+ioffset]&0xff) << 8;
		edx|= (input[0+ioffset]&0xff);

		edi = (input[7+ioffset]&0xff) << 24;
		edi|= (input[6+ioffset]&0xff) << 16;
		edi|= (input[5+ioffset]&0xff) << 8;
		edi|= (input[4+ioffset]&0xff);

		// initial permutation
		eax = edx;
		ecx = edi;
		eax = ((ecx >>> 4)^eax) &0x0f0f0f0f;
		edx ^= eax;
		ecx ^= (eax<<4);
		eax = ((edx >>> 16)^ecx) &0x0000ffff;
		ecx ^= eax;
		edx ^= (eax<<16);
		eax = ((ecx >>> 2)^edx) &0x33333333;
		edx ^= eax;
		ecx ^= (eax<<2);
		eax = ((edx >>> 8)^ecx) &0x00ff00ff;
		ecx ^= eax;
		edx ^= (eax<<8);
		eax = ((ecx >>> 1)^edx) &0x55555555;
		edx ^= eax;
		ecx ^= (eax<<1);
		edi = (ecx >>> 1) | (ecx << 31);
		edx = (edx >>> 1) | (edx << 31);

		// decrypt with K3
		for(int i=0;i<8;i++)
		{
		      ebx = (edx << 20) | (edx >>> 12);
		      ebx ^=K3[--kpt];
		      eax = (edx >>> 16) | (edx << 16);
		      eax ^= K3[--kpt];				

      				edi ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];

		      ebx = (edi << 20) | (edi >>> 12);
		      ebx ^=K3[--kpt];

		      eax = (edi >>> 16) | (edi << 16);
		      eax ^= K3[--kpt];				

      				edx ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];
		}

		// encrypt with K2
		for(int i=0;i<8;i++)
		{
		      // edi feeds the round function first in this middle stage, the same role swap as in
		      // des3_encrypt.
		      eax = (edi >>> 16) | (edi << 16);
		      eax ^= K2[kpt++];				
      		      ebx = (edi << 20) | (edi >>> 12);
		      ebx ^=K2[kpt++];

      				edx ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];

      		      eax = (edx >>> 16) | (edx << 16);
		      eax ^= K2[kpt++];				
      		      ebx = (edx << 20) | (edx >>> 12);
		      ebx ^=K2[kpt++];

      				edi ^= Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f]
			      ^        Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f];
		}

		// decrypt with K1
		for(int i=0;i<8;i++)
		{
		      // Roles are back to normal for the last stage, matching the K3 stage's shape.
		      ebx = (edx << 20) | (edx >>> 12);
		      ebx ^=K1[--kpt];
		      eax = (edx >>> 16) | (edx << 16);
		      eax ^= K1[--kpt];				

      				edi ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];

		      ebx = (edi << 20) | (edi >>> 12);
		      ebx ^=K1[--kpt];

		      eax = (edi >>> 16) | (edi << 16);
		      eax ^= K1[--kpt];				

      				edx ^= Sboxp.SBOX5[(ebx >>>  2) & 0x3f]
			      ^        Sboxp.SBOX7[(ebx >>> 10) & 0x3f]
			      ^        Sboxp.SBOX1[(ebx >>> 18) & 0x3f]
			      ^        Sboxp.SBOX3[(ebx >>> 26) & 0x3f]
			      ^        Sboxp.SBOX6[(eax >>>  2) & 0x3f]
			      ^        Sboxp.SBOX8[(eax >>> 10) & 0x3f]
			      ^        Sboxp.SBOX2[(eax >>> 18) & 0x3f]
			      ^        Sboxp.SBOX4[(eax >>> 26) & 0x3f];
		}
		edi = (edi << 1) | (edi >>> 31);
		edx = (edx << 1) | (edx >>> 31);
			
		// final permutation
		eax = edi;
		ecx = edx;
		eax = ((ecx >>> 1)^eax) &0x55555555;
		edi ^= eax;
		ecx ^= (eax<<1);
		eax = ((edi >>> 8)^ecx) &0x00ff00ff;
		ecx ^= eax;
		edi ^= (eax<<8);
		eax = ((ecx >>> 2)^edi) &0x33333333;
		edi ^= eax;
		ecx ^= (eax<<2);
		eax = ((edi >>> 16)^ecx) &0x0000ffff;
		ecx ^= eax;
		edi ^= (eax<<16);
		eax = ((ecx >>> 4)^edi) &0x0f0f0f0f;
		edi ^= eax;
		ecx ^= (eax<<4);

		output[ooffset++] = (byte)edi;
		output[ooffset++] = (byte)(edi >>> 8);
		output[ooffset++] = (byte)(edi >>> 16);
		output[ooffset++] = (byte)(edi >>> 24);
		output[ooffset++] = (byte)ecx;
		output[ooffset++] = (byte)(ecx >>> 8);
		output[ooffset++] = (byte)(ecx >>> 16);
		output[ooffset++] = (byte)(ecx >>> 24);
	}
}
