/*
 * Computes the RIPEMD-160 compression function, keeping the 20-byte chaining value in the
 * inherited state array. The constructor writes the five initial words into state and sets the
 * block and buffer sizes. Each hash call reads state into H1..H5 and mixes one 64-byte block
 * through two independent five-round lines. It then writes the combined words back into state, so
 * successive calls chain block after block. Padding is handed to HashPad through pad, and the
 * final state bytes are the 20-byte digest that hash_size announces.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * Holds no per-message data of its own beyond the inherited arrays; H1..H5 are scratch copies of
 * state that live only for the duration of one hash call.
 */
class StateRIPEMD160 extends HashState {

	/**
	 * Initial chaining words, copied into state by the constructor at offsets 0, 4, 8, 12 and 16
	 * in this order; changing any of them changes every digest.
	 */
	private static int h1 = 0x67452301;
	private static int h2 = 0xefcdab89;
	private static int h3 = 0x98badcfe;
	private static int h4 = 0x10325476;
	private static int h5 = 0xc3d2e1f0;
	/**
	 * Chaining value read from state at the start of hash and added back into both lines at the
	 * end; the writes at the end read these fields rather than state, so overwriting state in any
	 * order is harmless.
	 */
	private int H1;
	private int H2;
	private int H3;
	private int H4;
	private int H5;
	
	/**
	 * Sets up a fresh state for one message: block size, a two-block buffer, the 20-byte chaining
	 * value and the hash type.
	 */
	protected StateRIPEMD160(){		
		// Every compression call consumes exactly this many bytes, as sixteen 32-bit words.
		this.block_size = 64;
		// Sized as two blocks, 2*64 = 128 bytes.
		this.buffer = new byte[2*block_size];
		// Five 32-bit words of 4 bytes each give the 20 bytes that also become the output,
		// matching hash_size below.
		this.state = new byte[20];
		// The same Convert pair is used here and in hash to read and write state at identical
		// offsets, so each word round-trips unchanged between calls.
		Convert.lendian_int2byte(state, 0,  h1);
		Convert.lendian_int2byte(state, 4,  h2);
		Convert.lendian_int2byte(state, 8,  h3);
		Convert.lendian_int2byte(state, 12, h4);
		Convert.lendian_int2byte(state, 16, h5);
		this.hash_size = 20;
		hashtype = HashType.RIPEMD160;
	}
	
	/**
	 * Mixes one block starting at message[offset] into state; the caller must supply at least
	 * offset+64 readable bytes, since w[15] reads bytes offset+60 to offset+63.
	 */
	@Override
	protected void hash(byte[] message, int offset){
	
		// Message words, indexed in a different fixed order by every round of both lines; the
		// block is read once here and never touched again.
		int[] w = new int[16];
		//Set A,B,C,D,E
		H1 = Convert.lendian_byte2int(state, 0);
		H2 = Convert.lendian_byte2int(state, 4);
		H3 = Convert.lendian_byte2int(state, 8);
		H4 = Convert.lendian_byte2int(state, 12);
		H5 = Convert.lendian_byte2int(state, 16);

		//Loading w with requested offset
		for(int i=0;i<16; i++)
			w[i] = Convert.lendian_byte2int(message, 4*i+offset);

		// left line (l) and parallel right line (r)
		int al = H1, bl = H2, cl = H3, dl = H4, el = H5, 
			ar = H1, br = H2, cr = H3, dr = H4, er = H5;
		
		// Left line, round 1 (function b^c^d, no constant). Each step adds f, a message word and a
		// constant to one register, rotates it left, adds the fifth register, then rotates another
		// register left by 10. Java int addition wraps mod 2^32 as the algorithm needs. Roles
		// shift every step (a, e, d, c, b) so no values are ever copied. Rotation uses (x << n) |
		// (x >>> 32-n): for 0x80000001 by 11 this gives 0x800 | 0x400 = 0xC00, whereas a signed >>
		// would smear the sign bit into the result.
		al += (bl^cl^dl) + w[0];					al = ((al << 11) | (al >>> 21)) + el;					cl = (cl << 10) | (cl >>> 22);
		el += (al^bl^cl) + w[1];					el = ((el << 14) | (el >>> 18)) + dl;					bl = (bl << 10) | (bl >>> 22);
		dl += (el^al^bl) + w[2];					dl = ((dl << 15) | (dl >>> 17)) + cl;					al = (al << 10) | (al >>> 22);
		cl += (dl^el^al) + w[3];					cl = ((cl << 12) | (cl >>> 20)) + bl;					el = (el << 10) | (el >>> 22);
		bl += (cl^dl^el) + w[4];					bl = ((bl << 5) | (bl >>> 27)) + al;					dl = (dl << 10) | (dl >>> 22);
		al += (bl^cl^dl) + w[5];					al = ((al << 8) | (al >>> 24)) + el;					cl = (cl << 10) | (cl >>> 22);
		el += (al^bl^cl) + w[6];					el = ((el << 7) | (el >>> 25)) + dl;					bl = (bl << 10) | (bl >>> 22);
		dl += (el^al^bl) + w[7];					dl = ((dl << 9) | (dl >>> 23)) + cl;					al = (al << 10) | (al >>> 22);
		cl += (dl^el^al) + w[8];					cl = ((cl << 11) | (cl >>> 21)) + bl;					el = (el << 10) | (el >>> 22);
		bl += (cl^dl^el) + w[9];					bl = ((bl << 13) | (bl >>> 19)) + al;					dl = (dl << 10) | (dl >>> 22);
		al += (bl^cl^dl) + w[10];					al = ((al << 14) | (al >>> 18)) + el;					cl = (cl << 10) | (cl >>> 22);
		el += (al^bl^cl) + w[11];					el = ((el << 15) | (el >>> 17)) + dl;					bl = (bl << 10) | (bl >>> 22);
		dl += (el^al^bl) + w[12];					dl = ((dl << 6) | (dl >>> 26)) + cl;					al = (al << 10) | (al >>> 22);
		cl += (dl^el^al) + w[13];					cl = ((cl << 7) | (cl >>> 25)) + bl;					el = (el << 10) | (el >>> 22);
		bl += (cl^dl^el) + w[14];					bl = ((bl << 9) | (bl >>> 23)) + al;					dl = (dl << 10) | (dl >>> 22);
		al += (bl^cl^dl) + w[15];					al = ((al << 8) | (al >>> 24)) + el;					cl = (cl << 10) | (cl >>> 22);
		
		// Left round 2, selection function (x&y)|(~x&z): each bit comes from y where x is 1 and
		// from z where x is 0, with word order 7, 4, 13, 1, and so on.
		el += (al&bl | ~al&cl) + w[7] + 0x5a827999;	el = ((el << 7) | (el >>> 25)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el&al | ~el&bl) + w[4] + 0x5a827999;	dl = ((dl << 6) | (dl >>> 26)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl&el | ~dl&al) + w[13] + 0x5a827999;cl = ((cl << 8) | (cl >>> 24)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl&dl | ~cl&el) + w[1] + 0x5a827999;	bl = ((bl << 13) | (bl >>> 19)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl&cl | ~bl&dl) + w[10] + 0x5a827999;al = ((al << 11) | (al >>> 21)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al&bl | ~al&cl) + w[6] + 0x5a827999;	el = ((el << 9) | (el >>> 23)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el&al | ~el&bl) + w[15] + 0x5a827999;dl = ((dl << 7) | (dl >>> 25)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl&el | ~dl&al) + w[3] + 0x5a827999;	cl = ((cl << 15) | (cl >>> 17)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl&dl | ~cl&el) + w[12] + 0x5a827999;bl = ((bl << 7) | (bl >>> 25)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl&cl | ~bl&dl) + w[0] + 0x5a827999;	al = ((al << 12) | (al >>> 20)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al&bl | ~al&cl) + w[9] + 0x5a827999;	el = ((el << 15) | (el >>> 17)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el&al | ~el&bl) + w[5] + 0x5a827999;	dl = ((dl << 9) | (dl >>> 23)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl&el | ~dl&al) + w[2] + 0x5a827999;	cl = ((cl << 11) | (cl >>> 21)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl&dl | ~cl&el) + w[14] + 0x5a827999;bl = ((bl << 7) | (bl >>> 25)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl&cl | ~bl&dl) + w[11] + 0x5a827999;al = ((al << 13) | (al >>> 19)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al&bl | ~al&cl) + w[8] + 0x5a827999;	el = ((el << 12) | (el >>> 20)) + dl;	bl = (bl << 10) | (bl >>> 22);
		
		// Left round 3, function (x|~y)^z, constant 0x6ed9eba1, continuing the same register
		// rotation from where round 2 stopped.
		dl += ((el | ~al)^bl) + w[3] + 0x6ed9eba1;	dl = ((dl << 11) | (dl >>> 21)) + cl;	al = (al << 10) | (al >>> 22);
		cl += ((dl | ~el)^al) + w[10] + 0x6ed9eba1;cl = ((cl << 13) | (cl >>> 19)) + bl;	el = (el << 10) | (el >>> 22);
		bl += ((cl | ~dl)^el) + w[14] + 0x6ed9eba1;bl = ((bl << 6) | (bl >>> 26)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += ((bl | ~cl)^dl) + w[4] + 0x6ed9eba1;	al = ((al << 7) | (al >>> 25)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += ((al | ~bl)^cl) + w[9] + 0x6ed9eba1;	el = ((el << 14) | (el >>> 18)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += ((el | ~al)^bl) + w[15] + 0x6ed9eba1;dl = ((dl << 9) | (dl >>> 23)) + cl;	al = (al << 10) | (al >>> 22);
		cl += ((dl | ~el)^al) + w[8] + 0x6ed9eba1;	cl = ((cl << 13) | (cl >>> 19)) + bl;	el = (el << 10) | (el >>> 22);
		bl += ((cl | ~dl)^el) + w[1] + 0x6ed9eba1;	bl = ((bl << 15) | (bl >>> 17)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += ((bl | ~cl)^dl) + w[2] + 0x6ed9eba1;	al = ((al << 14) | (al >>> 18)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += ((al | ~bl)^cl) + w[7] + 0x6ed9eba1;	el = ((el << 8) | (el >>> 24)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += ((el | ~al)^bl) + w[0] + 0x6ed9eba1;	dl = ((dl << 13) | (dl >>> 19)) + cl;	al = (al << 10) | (al >>> 22);
		cl += ((dl | ~el)^al) + w[6] + 0x6ed9eba1;	cl = ((cl << 6) | (cl >>> 26)) + bl;	el = (el << 10) | (el >>> 22);
		bl += ((cl | ~dl)^el) + w[13] + 0x6ed9eba1;bl = ((bl << 5) | (bl >>> 27)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += ((bl | ~cl)^dl) + w[11] + 0x6ed9eba1;	al = ((al << 12) | (al >>> 20)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += ((al | ~bl)^cl) + w[5] + 0x6ed9eba1;	el = ((el << 7) | (el >>> 25)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += ((el | ~al)^bl) + w[12] + 0x6ed9eba1;dl = ((dl << 5) | (dl >>> 27)) + cl;	al = (al << 10) | (al >>> 22);
		
		// Left round 4, function (x&z)|(y&~z), which selects by the third argument. Subtracting
		// 0x70e44324 equals adding 0x8F1BBCDC mod 2^32, because 0x70E44324 + 0x8F1BBCDC =
		// 0x100000000; the int arithmetic wraps the same way either form is written.
		cl += (dl&al | el&~al) + w[1] - 0x70e44324;	cl = ((cl << 11) | (cl >>> 21)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl&el | dl&~el) + w[9] - 0x70e44324;	bl = ((bl << 12) | (bl >>> 20)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl&dl | cl&~dl) + w[11] - 0x70e44324;al = ((al << 14) | (al >>> 18)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al&cl | bl&~cl) + w[10] - 0x70e44324;el = ((el << 15) | (el >>> 17)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el&bl | al&~bl) + w[0] - 0x70e44324;	dl = ((dl << 14) | (dl >>> 18)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl&al | el&~al) + w[8] - 0x70e44324;	cl = ((cl << 15) | (cl >>> 17)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl&el | dl&~el) + w[12] - 0x70e44324;bl = ((bl << 9) | (bl >>> 23)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl&dl | cl&~dl) + w[4] - 0x70e44324;	al = ((al << 8) | (al >>> 24)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al&cl | bl&~cl) + w[13] - 0x70e44324;el = ((el << 9) | (el >>> 23)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el&bl | al&~bl) + w[3] - 0x70e44324;	dl = ((dl << 14) | (dl >>> 18)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl&al | el&~al) + w[7] - 0x70e44324;	cl = ((cl << 5) | (cl >>> 27)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl&el | dl&~el) + w[15] - 0x70e44324;bl = ((bl << 6) | (bl >>> 26)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl&dl | cl&~dl) + w[14] - 0x70e44324;al = ((al << 8) | (al >>> 24)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al&cl | bl&~cl) + w[5] - 0x70e44324;	el = ((el << 6) | (el >>> 26)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el&bl | al&~bl) + w[6] - 0x70e44324;	dl = ((dl << 5) | (dl >>> 27)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl&al | el&~al) + w[2] - 0x70e44324;	cl = ((cl << 12) | (cl >>> 20)) + bl;	el = (el << 10) | (el >>> 22);
		
		// Left round 5, function x^(y|~z). Subtracting 0x56ac02b2 is the same as adding 0xA953FD4E
		// mod 2^32. After this round bl, cl, dl, el and al hold the left line's output.
		bl += (cl^(dl|~el)) + w[4] - 0x56ac02b2;	bl = ((bl << 9) | (bl >>> 23)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl^(cl|~dl)) + w[0] - 0x56ac02b2;	al = ((al << 15) | (al >>> 17)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al^(bl|~cl)) + w[5] - 0x56ac02b2;	el = ((el << 5) | (el >>> 27)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el^(al|~bl)) + w[9] - 0x56ac02b2;	dl = ((dl << 11) | (dl >>> 21)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl^(el|~al)) + w[7] - 0x56ac02b2;	cl = ((cl << 6) | (cl >>> 26)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl^(dl|~el)) + w[12] - 0x56ac02b2;	bl = ((bl << 8) | (bl >>> 24)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl^(cl|~dl)) + w[2] - 0x56ac02b2;	al = ((al << 13) | (al >>> 19)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al^(bl|~cl)) + w[10] - 0x56ac02b2;	el = ((el << 12) | (el >>> 20)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el^(al|~bl)) + w[14] - 0x56ac02b2;	dl = ((dl << 5) | (dl >>> 27)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl^(el|~al)) + w[1] - 0x56ac02b2;	cl = ((cl << 12) | (cl >>> 20)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl^(dl|~el)) + w[3] - 0x56ac02b2;	bl = ((bl << 13) | (bl >>> 19)) + al;	dl = (dl << 10) | (dl >>> 22);
		al += (bl^(cl|~dl)) + w[8] - 0x56ac02b2;	al = ((al << 14) | (al >>> 18)) + el;	cl = (cl << 10) | (cl >>> 22);
		el += (al^(bl|~cl)) + w[11] - 0x56ac02b2;	el = ((el << 11) | (el >>> 21)) + dl;	bl = (bl << 10) | (bl >>> 22);
		dl += (el^(al|~bl)) + w[6] - 0x56ac02b2;	dl = ((dl << 8) | (dl >>> 24)) + cl;	al = (al << 10) | (al >>> 22);
		cl += (dl^(el|~al)) + w[15] - 0x56ac02b2;	cl = ((cl << 5) | (cl >>> 27)) + bl;	el = (el << 10) | (el >>> 22);
		bl += (cl^(dl|~el)) + w[13] - 0x56ac02b2;	bl = ((bl << 6) | (bl >>> 26)) + al;	dl = (dl << 10) | (dl >>> 22);
		
		// Right line, round 1. It starts from the same H1..H5 and uses only the r variables, so it
		// is independent of the left line and could run before or alongside it. It applies the
		// five boolean functions in the reverse order of the left line, beginning with x^(y|~z),
		// with its own word order and rotation amounts.
		ar += (br^(cr|~dr)) + w[5] + 0x50a28be6;	ar = ((ar << 8) | (ar >>> 24)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar^(br|~cr)) + w[14] + 0x50a28be6;	er = ((er << 9) | (er >>> 23)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er^(ar|~br)) + w[7] + 0x50a28be6;	dr = ((dr << 9) | (dr >>> 23)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr^(er|~ar)) + w[0] + 0x50a28be6;	cr = ((cr << 11) | (cr >>> 21)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr^(dr|~er)) + w[9] + 0x50a28be6;	br = ((br << 13) | (br >>> 19)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br^(cr|~dr)) + w[2] + 0x50a28be6;	ar = ((ar << 15) | (ar >>> 17)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar^(br|~cr)) + w[11] + 0x50a28be6;	er = ((er << 15) | (er >>> 17)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er^(ar|~br)) + w[4] + 0x50a28be6;	dr = ((dr << 5) | (dr >>> 27)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr^(er|~ar)) + w[13] + 0x50a28be6;	cr = ((cr << 7) | (cr >>> 25)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr^(dr|~er)) + w[6] + 0x50a28be6;	br = ((br << 7) | (br >>> 25)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br^(cr|~dr)) + w[15] + 0x50a28be6;	ar = ((ar << 8) | (ar >>> 24)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar^(br|~cr)) + w[8] + 0x50a28be6;	er = ((er << 11) | (er >>> 21)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er^(ar|~br)) + w[1] + 0x50a28be6;	dr = ((dr << 14) | (dr >>> 18)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr^(er|~ar)) + w[10] + 0x50a28be6;	cr = ((cr << 14) | (cr >>> 18)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr^(dr|~er)) + w[3] + 0x50a28be6;	br = ((br << 12) | (br >>> 20)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br^(cr|~dr)) + w[12] + 0x50a28be6;	ar = ((ar << 6) | (ar >>> 26)) + er;	cr = (cr << 10) | (cr >>> 22);
		
		// Right round 2, function (x&z)|(y&~z), constant 0x5c4dd124, word order starting 6, 11, 3,
		// 7.
		er += (ar&cr | br&~cr) + w[6] + 0x5c4dd124;	er = ((er << 9) | (er >>> 23)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er&br | ar&~br) + w[11] + 0x5c4dd124;dr = ((dr << 13) | (dr >>> 19)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr&ar | er&~ar) + w[3] + 0x5c4dd124;	cr = ((cr << 15) | (cr >>> 17)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr&er | dr&~er) + w[7] + 0x5c4dd124;	br = ((br << 7) | (br >>> 25)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br&dr | cr&~dr) + w[0] + 0x5c4dd124;	ar = ((ar << 12) | (ar >>> 20)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar&cr | br&~cr) + w[13] + 0x5c4dd124;er = ((er << 8) | (er >>> 24)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er&br | ar&~br) + w[5] + 0x5c4dd124;	dr = ((dr << 9) | (dr >>> 23)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr&ar | er&~ar) + w[10] + 0x5c4dd124;cr = ((cr << 11) | (cr >>> 21)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr&er | dr&~er) + w[14] + 0x5c4dd124;br = ((br << 7) | (br >>> 25)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br&dr | cr&~dr) + w[15] + 0x5c4dd124;ar = ((ar << 7) | (ar >>> 25)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar&cr | br&~cr) + w[8] + 0x5c4dd124;	er = ((er << 12) | (er >>> 20)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er&br | ar&~br) + w[12] + 0x5c4dd124;dr = ((dr << 7) | (dr >>> 25)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr&ar | er&~ar) + w[4] + 0x5c4dd124;	cr = ((cr << 6) | (cr >>> 26)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr&er | dr&~er) + w[9] + 0x5c4dd124;	br = ((br << 15) | (br >>> 17)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br&dr | cr&~dr) + w[1] + 0x5c4dd124;	ar = ((ar << 13) | (ar >>> 19)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar&cr | br&~cr) + w[2] + 0x5c4dd124;	er = ((er << 11) | (er >>> 21)) + dr;	br = (br << 10) | (br >>> 22);
		
		// Right round 3, function (x|~y)^z with constant 0x6d703ef3, the same shape as left round
		// 3 but with a different word order and different shifts.
		dr += ((er|~ar)^br) + w[15] + 0x6d703ef3;	dr = ((dr << 9) | (dr >>> 23)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += ((dr|~er)^ar) + w[5] + 0x6d703ef3;	cr = ((cr << 7) | (cr >>> 25)) + br;	er = (er << 10) | (er >>> 22);
		br += ((cr|~dr)^er) + w[1] + 0x6d703ef3;	br = ((br << 15) | (br >>> 17)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += ((br|~cr)^dr) + w[3] + 0x6d703ef3;	ar = ((ar << 11) | (ar >>> 21)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += ((ar|~br)^cr) + w[7] + 0x6d703ef3;	er = ((er << 8) | (er >>> 24)) + dr;	br = (br << 10) | (br >>> 22);
		dr += ((er|~ar)^br) + w[14] + 0x6d703ef3;	dr = ((dr << 6) | (dr >>> 26)) + cr;	ar = (ar << 10) | (ar >>> 22);						
		cr += ((dr|~er)^ar) + w[6] + 0x6d703ef3;	cr = ((cr << 6) | (cr >>> 26)) + br;	er = (er << 10) | (er >>> 22);
		br += ((cr|~dr)^er) + w[9] + 0x6d703ef3;	br = ((br << 14) | (br >>> 18)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += ((br|~cr)^dr) + w[11] + 0x6d703ef3;	ar = ((ar << 12) | (ar >>> 20)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += ((ar|~br)^cr) + w[8] + 0x6d703ef3;	er = ((er << 13) | (er >>> 19)) + dr;	br = (br << 10) | (br >>> 22);
		dr += ((er|~ar)^br) + w[12] + 0x6d703ef3;	dr = ((dr << 5) | (dr >>> 27)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += ((dr|~er)^ar) + w[2] + 0x6d703ef3;	cr = ((cr << 14) | (cr >>> 18)) + br;	er = (er << 10) | (er >>> 22);
		br += ((cr|~dr)^er) + w[10] + 0x6d703ef3;	br = ((br << 13) | (br >>> 19)) + ar;	dr = (dr << 10) | (dr >>> 22);						
		ar += ((br|~cr)^dr) + w[0] + 0x6d703ef3;	ar = ((ar << 13) | (ar >>> 19)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += ((ar|~br)^cr) + w[4] + 0x6d703ef3;	er = ((er << 7) | (er >>> 25)) + dr;	br = (br << 10) | (br >>> 22);
		dr += ((er|~ar)^br) + w[13] + 0x6d703ef3;	dr = ((dr << 5) | (dr >>> 27)) + cr;	ar = (ar << 10) | (ar >>> 22);
		
		// Right round 4, selection (x&y)|(~x&z), constant 0x7a6d76e9.
		cr += (dr&er | ~dr&ar) + w[8] + 0x7a6d76e9;	cr = ((cr << 15) | (cr >>> 17)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr&dr | ~cr&er) + w[6] + 0x7a6d76e9;	br = ((br << 5) | (br >>> 27)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br&cr | ~br&dr) + w[4] + 0x7a6d76e9;	ar = ((ar << 8) | (ar >>> 24)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar&br | ~ar&cr) + w[1] + 0x7a6d76e9;	er = ((er << 11) | (er >>> 21)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er&ar | ~er&br) + w[3] + 0x7a6d76e9;	dr = ((dr << 14) | (dr >>> 18)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr&er | ~dr&ar) + w[11] + 0x7a6d76e9;cr = ((cr << 14) | (cr >>> 18)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr&dr | ~cr&er) + w[15] + 0x7a6d76e9;br = ((br << 6) | (br >>> 26)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br&cr | ~br&dr) + w[0] + 0x7a6d76e9;	ar = ((ar << 14) | (ar >>> 18)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar&br | ~ar&cr) + w[5] + 0x7a6d76e9;	er = ((er << 6) | (er >>> 26)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er&ar | ~er&br) + w[12] + 0x7a6d76e9;dr = ((dr << 9) | (dr >>> 23)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr&er | ~dr&ar) + w[2] + 0x7a6d76e9;	cr = ((cr << 12) | (cr >>> 20)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr&dr | ~cr&er) + w[13] + 0x7a6d76e9;br = ((br << 9) | (br >>> 23)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br&cr | ~br&dr) + w[9] + 0x7a6d76e9;	ar = ((ar << 12) | (ar >>> 20)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar&br | ~ar&cr) + w[7] + 0x7a6d76e9;	er = ((er << 5) | (er >>> 27)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er&ar | ~er&br) + w[10] + 0x7a6d76e9;	dr = ((dr << 15) | (dr >>> 17)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr&er | ~dr&ar) + w[14] + 0x7a6d76e9;cr = ((cr << 8) | (cr >>> 24)) + br;	er = (er << 10) | (er >>> 22);
		
		// Right round 5 uses b^c^d with no constant, mirroring left round 1. Once it ends, both
		// lines are complete and only the final merge below remains.
		br += (cr^dr^er) + w[12];					br = ((br << 8) | (br >>> 24)) + ar;		dr = (dr << 10) | (dr >>> 22);
		ar += (br^cr^dr) + w[15];					ar = ((ar << 5) | (ar >>> 27)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar^br^cr) + w[10];					er = ((er << 12) | (er >>> 20)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er^ar^br) + w[4];					dr = ((dr << 9) | (dr >>> 23)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr^er^ar) + w[1];					cr = ((cr << 12) | (cr >>> 20)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr^dr^er) + w[5];					br = ((br << 5) | (br >>> 27)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br^cr^dr) + w[8];					ar = ((ar << 14) | (ar >>> 18)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar^br^cr) + w[7];					er = ((er << 6) | (er >>> 26)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er^ar^br) + w[6];					dr = ((dr << 8) | (dr >>> 24)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr^er^ar) + w[2];					cr = ((cr << 13) | (cr >>> 19)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr^dr^er) + w[13];					br = ((br << 6) | (br >>> 26)) + ar;	dr = (dr << 10) | (dr >>> 22);
		ar += (br^cr^dr) + w[14];					ar = ((ar << 5) | (ar >>> 27)) + er;	cr = (cr << 10) | (cr >>> 22);
		er += (ar^br^cr) + w[0];					er = ((er << 15) | (er >>> 17)) + dr;	br = (br << 10) | (br >>> 22);
		dr += (er^ar^br) + w[3];					dr = ((dr << 13) | (dr >>> 19)) + cr;	ar = (ar << 10) | (ar >>> 22);
		cr += (dr^er^ar) + w[9];					cr = ((cr << 11) | (cr >>> 21)) + br;	er = (er << 10) | (er >>> 22);
		br += (cr^dr^er) + w[11];					br = ((br << 11) | (br >>> 21)) + ar;	dr = (dr << 10) | (dr >>> 22);
		
		// combine both lines with the previous chaining value
		Convert.lendian_int2byte(state, 0, H2 + cl + dr);
		// Word positions are rotated in the merge. Slot 0 takes H2 + cl + dr, slot 4 takes H3 + dl
		// + er, and so on, ending with slot 16 taking H1 + bl + cr. Each new word mixes a
		// different chaining word with one register from each line, and all sums wrap mod 2^32.
		Convert.lendian_int2byte(state, 4, H3 + dl + er);
		Convert.lendian_int2byte(state, 8, H4 + el + ar);
		Convert.lendian_int2byte(state, 12, H5 + al + br);
		Convert.lendian_int2byte(state, 16, H1 + bl + cr);
	}
	
	/**
	 * Finishes the message by delegating to HashPad.RIPEMD160Pad with this whole state object,
	 * then reports 1 to the caller.
	 */
	@Override
	protected int pad(HashPadMode pmode) {
		// The padding routine gets this instance, so it can reach the inherited buffer and state
		// fields set in the constructor.
		HashPad.RIPEMD160Pad(this);
		return 1;
	}

}
