/*
 * Compresses 8-byte message blocks into a 16-byte chaining value held in state. Each half of the
 * state keys a DES encryption of the block, and bytes 4..7 of the two results are swapped. Those
 * results then key DES encryptions of the old state halves, with a second swap. hash rewrites
 * state in place, and pad applies one of two HashPad routines or none.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.des.DesKernel;

class StateMDC4 extends HashState {
    protected StateMDC4() {
        block_size = 8;
        buffer = new byte [2*block_size];
        // The left half starts as eight 0x52 bytes and the right half as eight 0x25 bytes.
        state = new byte [16];
        for (int i=0; i<8; i++) {
            state[i] = 0x52;
            state[i+8] = 0x25;
        }
        hash_size = 16;
        hashtype = HashType.MDC4;
    }
    protected void hash(byte [] mes, int offset) {
        int [] key;
        byte [] H0 = new byte [8];
        byte [] H1 = new byte [8];
        byte [] T0;
        byte [] T1;
        int  j;
        System.arraycopy(state, 0, H0, 0, 8);
        System.arraycopy(state, 8, H1, 0, 8);
        // Clears bits 0x60 of the first key byte, then sets 0x40 for H0 and 0x20 for H1, so the
        // two keys always differ in those bits; the start byte 0x52 becomes 0x12|0x40 = 0x52,
        // unchanged.
        H0[0] = (byte)((H0[0]&0xff&~0x60)|0x40);
        H1[0] = (byte)((H1[0]&0xff&~0x60)|0x20);
	key = DesKernel.des_make_keys(H0);
        T0 = DesKernel.des_encrypt(key, mes, offset);
        // XORing the block back in gives T0 = E_H0(m) xor m, which hides the encryption output.
        for (j=0; j<8; j++) T0[j] ^= mes[j+offset];
	key = DesKernel.des_make_keys(H1);
        T1 = DesKernel.des_encrypt(key, mes, offset);
        for (j=0; j<8; j++) T1[j] ^= mes[j+offset];
        // XOR-swaps bytes 4..7 between T0 and T1 so each half carries part of the other.
        j = 4;
        while(j<8){
            T0[j] ^= T1[j];
            T1[j] ^= T0[j];
            T0[j] ^= T1[j];
            j++;
        }
        // Reloads the state because H0[0] and H1[0] were changed above, and the second pass needs
        // the original halves as plaintexts.
        System.arraycopy(state, 0, H0, 0, 8);
        System.arraycopy(state, 8, H1, 0, 8);
        T0[0] = (byte)((T0[0]&0xff&~0x60)|0x40);
        T1[0] = (byte)((T1[0]&0xff&~0x60)|0x20);
	key = DesKernel.des_make_keys(T0);
        T0 = DesKernel.des_encrypt(key, H1, 0);
        for (j=0; j<8; j++) T0[j] ^= H1[j];
	key = DesKernel.des_make_keys(T1);
        T1 = DesKernel.des_encrypt(key, H0, 0);
        for (j=0; j<8; j++) T1[j] ^= H0[j];
        j = 4;
        while(j<8){
            T0[j] ^= T1[j];
            T1[j] ^= T0[j];
            T0[j] ^= T1[j];
            j++;
        }
        System.arraycopy(T0, 0, state, 0, 8);
        System.arraycopy(T1, 0, state, 8, 8);
    }

    /**
     * Returns 0 for NOPAD and 1 after MDC or MDCFF16 padding; any other mode throws HashException.
     */
    protected int pad(HashPadMode pmode) throws HashException {
        int res = 0;
        if(pmode.toInt()!=HashPadMode.NOPAD.toInt()) {
            int ref = pmode.toInt();
            if(ref==HashPadMode.MDC.toInt()) HashPad.MDCPad(this);
            else if(ref==HashPadMode.MDCFF16.toInt()) HashPad.MDCPadFF16(this);
            else throw new HashException("MDC");
            res = 1;
        }
        return res;
    }
}
