/*
 * Fixed set of cipher mode constants, each holding a code and a name through Constant; ConvMech
 * picks its branches by comparing toInt() codes, so the codes must stay distinct.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.util.constant.Constant;

public class ConvMode extends Constant {
    private ConvMode(int num, String name) {
        super(num, name);
    }

    public static final ConvMode ECBE = new ConvMode(0, "ECBE");
    public static final ConvMode ECBD = new ConvMode(1, "ECBD");
    public static final ConvMode CBCE = new ConvMode(2, "CBCE");
    public static final ConvMode CBCD = new ConvMode(3, "CBCD");
    public static final ConvMode CFBE = new ConvMode(4, "CFBE");
    public static final ConvMode CFBD = new ConvMode(5, "CFBD");
    public static final ConvMode MAC = new ConvMode(8, "MAC");
    public static final ConvMode OFB = new ConvMode(12, "OFB");
}
