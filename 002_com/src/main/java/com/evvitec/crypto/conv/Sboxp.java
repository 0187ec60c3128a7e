package com.evvitec.crypto.conv;

/**
 * The DES S-box tables of conv.DesKernel: the same layout as the des package's kernel.
 */
final class Sboxp {
    /**
     * Each field is the des package's own array, not a copy. A change to one is seen by both DES
     * kernels.
     */
    static final int[] SBOX1 = com.evvitec.crypto.des.Sboxp.SBOX1;
    static final int[] SBOX2 = com.evvitec.crypto.des.Sboxp.SBOX2;
    static final int[] SBOX3 = com.evvitec.crypto.des.Sboxp.SBOX3;
    static final int[] SBOX4 = com.evvitec.crypto.des.Sboxp.SBOX4;
    static final int[] SBOX5 = com.evvitec.crypto.des.Sboxp.SBOX5;
    static final int[] SBOX6 = com.evvitec.crypto.des.Sboxp.SBOX6;
    static final int[] SBOX7 = com.evvitec.crypto.des.Sboxp.SBOX7;
    static final int[] SBOX8 = com.evvitec.crypto.des.Sboxp.SBOX8;
}
