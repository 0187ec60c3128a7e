package com.evvitec.ecc;

/**
 * An elliptic curve.
 */
public abstract class Curve {
}
