package com.evvitec.crypto.conv;

/**
 * The permuted choice 2 table of conv.DesKernel: the same layout as the des package's kernel.
 */
final class Pc2b {
    /**
     * The des package's array itself, not a copy, so both DES kernels share one table.
     */
    static final int[][][] PC2b = com.evvitec.crypto.des.Pc2b.PC2b;
}
