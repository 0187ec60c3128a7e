package com.evvitec.crypto.util.constant;

/**
 * Base of the named integer constants (modes, types); constants are compared by their codes.
 */
public class Constant {
    private final int num;
    private final String name;

    /**
     * Nothing enforces unique codes; subclasses assign distinct ones.
     */
    protected Constant(int num, String name) {
        this.num = num;
        this.name = name;
    }

    public int toInt() {
        return num;
    }

    public String toString() {
        return name;
    }
}
